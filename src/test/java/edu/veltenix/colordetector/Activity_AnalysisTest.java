/*
 * Robolectric tests drive Activity_Analysis through its buttons and built touch events on the
 * image view, then check its mode, fields and which control rows are shown. Each test gets a fresh
 * activity from start(). Tests that need known pixels put in a background-coloured bitmap with
 * useBitmap, paint shapes with fill and tap bitmap pixels through tap, which converts them to view
 * coordinates. Drawing is checked by drawing a view onto a throwaway canvas and reading the calls
 * its shadow recorded.
 */
package edu.veltenix.colordetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class Activity_AnalysisTest {
	/**
	 * The four colours differ in every channel, so each shape makes its own region when spots are
	 * picked; SAMPLE's 30, 40, 220 is what the analyte reading is later expected to return.
	 */
	static final int BACKGROUND = Color.rgb(235, 235, 235), SQUARE = Color.rgb(200, 60, 60), DISC = Color.rgb(40, 160, 90), SAMPLE = Color.rgb(30, 40, 220);

	Intent mLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("edu.veltenix.colordetector");
	Activity_Analysis mActivity;

	@Before
	public void start() {
		mActivity = Robolectric.buildActivity(Activity_Analysis.class, mLaunch).setup().get();
	}

	@Test
	public void startsFromLauncherInRootMode() {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(mLaunch, 0);
		assertEquals(Activity_Analysis.class.getName(), info.activityInfo.name);
		assertEquals(Activity_Analysis.MODE_ROOT, mActivity.miMode);
		assertEquals(View.VISIBLE, mActivity.mvuAnalyteImage.getVisibility());
		assertVisibility(View.VISIBLE, View.GONE, View.GONE);
		// The starting progress of 20 is also the wand tolerance that the spot widths in the
		// calibration test depend on.
		assertEquals(20, mActivity.mvuSeekBar.getProgress());
	}

	@Test
	public void pickAnalyteDragsAndPinchesTheCircle() {
		click(R.id.button1);
		touchImage(MotionEvent.ACTION_DOWN, 100, 100);
		touchImage(MotionEvent.ACTION_MOVE, 100, 100);
		touchImage(MotionEvent.ACTION_MOVE, 130, 120);
		touchImage(MotionEvent.ACTION_UP, 130, 120);
		// The circle's centre is expected to follow the finger's move of 30 across and 20 down.
		assertEquals(280, mActivity.mfAnalyteX, 0);
		assertEquals(270, mActivity.mfAnalyteY, 0);

		touchImage(MotionEvent.ACTION_DOWN, 100, 100);
		touchImage(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		// The second pointer's gap grows from 100 to 110, a factor of 1.1, which is meant to grow
		// the radius.
		touchImage(MotionEvent.ACTION_MOVE, 100, 100, 210, 100);
		assertEquals(30.25f, mActivity.mfAnalyteR, 1e-4f);
		ShadowCanvas.CirclePaintHistoryEvent circle = draw().getDrawnCircle(0);
		assertEquals(280, circle.centerX, 0);
		assertEquals(270, circle.centerY, 0);
		assertEquals(mActivity.mfAnalyteR, circle.radius, 0);
		touchImage(MotionEvent.ACTION_MOVE, 100, 100, 110, 100);
		touchImage(MotionEvent.ACTION_MOVE, 100, 100, 101, 100);
		// A gap shrunk to 10 and then to 1 pixel is expected to stop the radius at 4, a lower
		// bound rather than a scaled value.
		assertEquals(4, mActivity.mfAnalyteR, 0);
	}

	@Test
	public void pickCalibrationSpotsWithTheSeekBarsTolerance() {
		Bitmap bitmap = useBitmap(200, 200);
		fill(bitmap, SQUARE, 40, 50, 40, false);
		// Red rises by 4 per column, from 10 at x 100 to 246 at x 159, so a red tolerance takes in
		// a predictable number of columns.
		for (int x = 100; x < 160; x++)
			for (int y = 120; y < 180; y++)
				bitmap.setPixel(x, y, Color.rgb(4 * (x - 100) + 10, 0, 0));
		click(R.id.button2);
		assertEquals(Activity_Analysis.MODE_PICK_CAL, mActivity.miMode);
		assertVisibility(View.GONE, View.VISIBLE, View.VISIBLE);

		tap(bitmap, 60, 70);
		int[][] spot = mActivity.mipppCalSpots[0];
		// The square covers x 40 to 79 and y 50 to 89, so 39, 80, 90 and 49 are the first pixels
		// outside it on each side.
		assertArrayEquals(new int[] { 39, 80 }, spot[0]);
		assertEquals(90, spot[1][1]);
		assertEquals(49, spot[2][1]);
		assertEquals(1, draw().getRectPaintHistoryCount());

		tap(bitmap, 130, 150);
		// At the default sensitivity of 20, columns 125 to 135 (red 110 to 150) lie within 20 of
		// the tapped 130; those 11 columns give outside bounds 124 and 136, which are 12 apart.
		assertEquals(12, mActivity.mipppCalSpots[1][0][1] - mActivity.mipppCalSpots[1][0][0]);
		VerticalSeekBar seekBar = mActivity.mvuSeekBar;
		seekBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, seekBar.getHeight() * 0.95f));
		assertEquals(seekBar.getProgress(), mActivity.miWandSensitivity);
		tap(bitmap, 130, 150);
		// After the lower sensitivity set by the seek bar, a width of 4 means only three columns
		// around x 130 still match.
		assertEquals(4, mActivity.mipppCalSpots[2][0][1] - mActivity.mipppCalSpots[2][0][0]);
		touchImage(MotionEvent.ACTION_UP, mActivity.mvuAnalyteImage.getWidth(), mActivity.mvuAnalyteImage.getHeight());
		// A lone UP with no DOWN still adds a spot; the background reaches both sides of the
		// 200-pixel bitmap, so its x bounds are one pixel outside each edge.
		assertArrayEquals(new int[] { -1, 200 }, mActivity.mipppCalSpots[3][0]);
		assertEquals(4, mActivity.miNumCalSpots);
	}

	@Test
	public void deleteLastClearAllAndDone() {
		Bitmap bitmap = useBitmap(200, 200);
		fill(bitmap, SQUARE, 40, 50, 40, false);
		click(R.id.button2);
		for (int i = 0; i < 3; i++)
			tap(bitmap, 60, 70);
		click(R.id.button5);
		click(R.id.button5);
		click(R.id.button7);
		assertEquals(Activity_Analysis.MODE_ROOT, mActivity.miMode);
		assertEquals(1, mActivity.miNumCalSpots);

		click(R.id.button2);
		click(R.id.button5);
		// This second delete finds no spot left, and the count is expected to stay at 0 rather
		// than go negative.
		click(R.id.button5);
		assertEquals(0, mActivity.miNumCalSpots);

		tap(bitmap, 60, 70);
		tap(bitmap, 60, 70);
		click(R.id.button6);
		assertEquals(0, mActivity.miNumCalSpots);
		// Clear all is expected to drop the spot arrays as well as reset the count.
		assertNull(mActivity.mipppCalSpots[0]);
		assertNull(mActivity.mipppCalSpots[1]);
		assertEquals(Activity_Analysis.MODE_ROOT, mActivity.miMode);
		assertVisibility(View.VISIBLE, View.GONE, View.GONE);
	}

	@Test
	public void calculateChartsTheSpotsAndSample() {
		Bitmap bitmap = useBitmap(300, 300);
		fill(bitmap, SQUARE, 100, 0, 60, false);
		fill(bitmap, DISC, 35, 175, 51, true);
		fill(bitmap, SAMPLE, 200, 150, 100, false);
		FrameLayout frame = mActivity.findViewById(R.id.AnalyteFrame);
		click(R.id.button3);
		assertNull(mActivity.mvuGraphView);

		click(R.id.button1);
		touchImage(MotionEvent.ACTION_DOWN, 100, 100);
		touchImage(MotionEvent.ACTION_MOVE, 100, 100);
		touchImage(MotionEvent.ACTION_MOVE, 160, 100);
		touchImage(MotionEvent.ACTION_UP, 160, 100);
		assertEquals(310, mActivity.mfAnalyteX, 0);	// past the image's right edge
		click(R.id.button2);
		tap(bitmap, 130, 30);
		tap(bitmap, 60, 200);
		draw();
		// makePoints gives index 0 each spot's blue, 1 its green and 2 its red, as the fill
		// colours show: the square's blue is 60 and the disc's is 90.
		assertArrayEquals(new float[] { 60, 90 }, mActivity.makePoints(mActivity.mipppCalSpots, 0), 0);
		assertArrayEquals(new float[] { 60, 160 }, mActivity.makePoints(mActivity.mipppCalSpots, 1), 0);
		assertArrayEquals(new float[] { 200, 40 }, mActivity.makePoints(mActivity.mipppCalSpots, 2), 0);
		// The analyte reading comes back in red, green, blue order, unlike the channel index of
		// makePoints.
		assertArrayEquals(new float[] { 30, 40, 220 }, mActivity.makeAnalytePoint(mActivity.mfAnalyteX, mActivity.mfAnalyteY, mActivity.mfAnalyteR), 0);
		click(R.id.button3);
		assertEquals(Activity_Analysis.MODE_CALCULATE, mActivity.miMode);
		assertEquals(View.GONE, mActivity.mvuAnalyteImage.getVisibility());
		assertNotNull(mActivity.mvuGraphView);
		assertSame(frame, mActivity.mvuGraphView.getParent());
		// Runs the main looper's pending work, such as laying out the newly added chart, before it
		// is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		Canvas canvas = new Canvas(Bitmap.createBitmap(296, 353, Bitmap.Config.ARGB_8888));
		mActivity.mvuGraphView.draw(canvas);
		// Circles are the blue points: the two spots' at 60 and 90, then the sample's at 220
		ShadowLegacyCanvas chart = Shadow.extract(canvas);
		float y60 = chart.getDrawnCircle(0).centerY, y90 = chart.getDrawnCircle(1).centerY;
		// This holds only if blue maps linearly to chart y: the 60-to-90 step is extended by
		// 160/30 to reach 220.
		assertEquals(y60 + (220 - 60) * (y90 - y60) / 30, chart.getDrawnCircle(2).centerY, 0.01f);

		click(R.id.button2);
		click(R.id.button6);
		// Clearing all spots is expected to take the chart out of the frame again and leave only
		// the frame's one other child.
		assertEquals(1, frame.getChildCount());
	}

	void click(int id) {
		mActivity.findViewById(id).performClick();
	}

	void assertVisibility(int controls1, int controls2, int controls3) {
		assertEquals(controls1, mActivity.findViewById(R.id.controls1).getVisibility());
		assertEquals(controls2, mActivity.findViewById(R.id.controls2).getVisibility());
		assertEquals(controls3, mActivity.findViewById(R.id.controls3).getVisibility());
	}

	/** Draws the image view once and returns what it drew. */
	ShadowLegacyCanvas draw() {
		// A fresh canvas on each call means the shadow's history holds only this draw's calls.
		Canvas canvas = new Canvas(Bitmap.createBitmap(296, 353, Bitmap.Config.ARGB_8888));
		mActivity.mvuAnalyteImage.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** Puts a bitmap of the background colour in place of the image's. */
	Bitmap useBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BACKGROUND);
		// The colour checks depend on the activity reading pixels from this field.
		mActivity.mImageViewBitmap = bitmap;
		return bitmap;
	}

	/** Fills a square, or the disc within it, of the given size whose top left corner is at (left, top). */
	static void fill(Bitmap bitmap, int color, int left, int top, int size, boolean disc) {
		// The centre is offset by half a pixel and the radius is size / 2, so for size 51 the
		// centre is 25 and the radius 25.5, and the disc reaches all four sides of its square.
		float centre = (size - 1) / 2f;
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				if (!disc || Math.hypot(x - centre, y - centre) <= size / 2f)
					bitmap.setPixel(left + x, top + y, color);
	}

	/** Taps the image view where it shows bitmap pixel (x, y). */
	void tap(Bitmap bitmap, int x, int y) {
		View image = mActivity.mvuAnalyteImage;
		// Adding 0.5 aims at the pixel's centre, and the scaling assumes the bitmap is stretched
		// over the whole view: pixel 60 of a 200-wide bitmap in a 400-wide view lands at x 121.
		float viewX = (x + 0.5f) * image.getWidth() / bitmap.getWidth(), viewY = (y + 0.5f) * image.getHeight() / bitmap.getHeight();
		touchImage(MotionEvent.ACTION_DOWN, viewX, viewY);
		touchImage(MotionEvent.ACTION_UP, viewX, viewY);
	}

	void touchImage(int action, float... xy) {
		mActivity.mvuAnalyteImage.dispatchTouchEvent(touch(action, xy));
	}

	/** A touch event with one pointer for each x, y pair. */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer ids run 0 to count - 1 in argument order; down and event times are 0, with no
		// meta state or flags.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
