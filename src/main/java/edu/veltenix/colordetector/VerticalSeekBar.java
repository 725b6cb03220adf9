/*
 * Stands a stock SeekBar on its side: sizes and measures are handed to the parent with width and
 * height swapped, drawing is rotated a quarter turn, and touches set the progress directly from
 * their y.
 */
package edu.veltenix.colordetector;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar laid out, drawn and dragged vertically; its top is the maximum. */
public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing h as the width makes the parent lay its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Progress runs from getMax at the top to 0 at the bottom: with max 100 and height
			// 400, y 100 gives 100 - 25 = 75; a touch past either end is bounded by setProgress
			// itself.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// The track is laid out along the height, so the thumb is placed anew
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		}
		return true;
	}
}
