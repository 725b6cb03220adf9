/*
 * An ImageView that, once setActivity has been called, lets the analysis activity paint its marks
 * over the image on every draw; with no activity set, it draws as a plain ImageView.
 */
package edu.veltenix.colordetector;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The analysis image. While an activity is set, it draws the activity's marks over the image. */
public class myImageView extends ImageView {
	Activity_Analysis mActivity = null;

	public myImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity_Analysis activity) {
		mActivity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mActivity != null)
			mActivity.doDraw(canvas);
	}
}
