/*
 * Lets the user mark a circular sample region and several calibration regions on a bitmap shown in
 * an image view. It then plots the mean blue, green and red of each calibration region beside the
 * sample's red, green and blue in a scatter chart. Buttons move miMode between picking the sample,
 * picking calibration spots and showing the chart. onTouch drags or pinch-resizes the circle in
 * view coordinates, or grows a calibration region from a tapped pixel in bitmap coordinates with
 * myMagicWand. scale_x/scale_y and unscale_x/unscale_y convert between the two spaces, and doDraw
 * paints both kinds of region onto a canvas it is given.
 */
package edu.veltenix.colordetector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Serves as the touch listener for the image view and the change listener for the seek bar;
 * setupViews registers both.
 */
public class Activity_Analysis extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	// Constants
	public final static String ANALYSIS_MODE_KEY = "ANALYSIS_MODE";
	public final static int ANALYSIS_MODE_IMAGE = 1;
	public final static int ANALYSIS_MODE_SAVED = 2;
	/**
	 * Values of miMode. set_mode applies each one to the layout, and onTouch and doDraw branch on
	 * it.
	 */
	public final static int MODE_ROOT = 0;
	public final static int MODE_PICK_ANALYTE = 1;
	public final static int MODE_PICK_CAL = 2;
	public final static int MODE_CALCULATE = 3;
	/**
	 * Values of miSubMode, read only by onTouch in MODE_PICK_ANALYTE: no gesture, a one-finger
	 * drag, or a two-finger pinch.
	 */
	public final static int MODE_PICK_ANALYTE_NONE = 0;
	public final static int MODE_PICK_ANALYTE_MOVECIRCLE = 1;
	public final static int MODE_PICK_ANALYTE_PINCH = 2;
	/**
	 * Capacity of mipppCalSpots; onTouch stops storing new spots once miNumCalSpots reaches it.
	 */
	public final static int MAX_CAL_SPOTS = 20;
	/**
	 * Directions for grow_direction. LEFT and RIGHT change x; UP increases y and DOWN decreases
	 * it, so in bitmap coordinates, where y grows downward, UP walks toward the bottom.
	 */
	public final static int DIRECTION_LEFT = 1;
	public final static int DIRECTION_RIGHT = 2;
	public final static int DIRECTION_UP = 3;
	public final static int DIRECTION_DOWN = 4;
	public final static String TAG = "Activity_Analysis";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			savedInstanceState.getInt(ANALYSIS_MODE_KEY);
		} catch(Exception e) {
		}
		// setupViews must run first: it sets the content view that setupInput searches for
		// buttons, and it loads the image view and bitmap that the click handlers use.
		this.setupViews();
		this.setupInput();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The anonymous click listeners each hold a reference to this activity, so they are
		// detached here.
		mButton1.setOnClickListener(null);
		mButton2.setOnClickListener(null);
		mButton3.setOnClickListener(null);
		if (mButton4 != null)
			mButton4.setOnClickListener(null);
		mButton5.setOnClickListener(null);
		mButton6.setOnClickListener(null);
		mButton7.setOnClickListener(null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The view holds this activity only between onStart and onStop, which passes null back.
		mvuAnalyteImage.setActivity(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mvuAnalyteImage.setActivity(null);
	}
	
	Button 	mButton1=null, mButton2=null, mButton3=null, mButton4=null, mButton5=null, mButton6=null, mButton7=null ;
	/**
	 * Overlay paints built in setupViews. doDraw picks between them by mode, though setupViews
	 * configures both the same way.
	 */
	Paint	mActivePaint=null;
	Paint	mInactivePaint=null;
	myImageView mvuAnalyteImage = null;
	/**
	 * Drawable and bitmap of the image view. Every pixel read and every scale factor compares this
	 * bitmap's size with the view's size.
	 */
	BitmapDrawable mBmd = null;
	Bitmap  mImageViewBitmap = null;
	/**
	 * Built once by set_mode(MODE_CALCULATE) and then reused until button6 removes it and sets it
	 * back to null.
	 */
	GraphicalView mvuGraphView = null;


	void setupViews() {
		setContentView(R.layout.main); 
        
        mvuAnalyteImage = (myImageView) findViewById(R.id.AnalyteImage);
        mvuAnalyteImage.setOnTouchListener(this);
        // The image view's drawable must be a BitmapDrawable, or this cast fails.
        mBmd = (BitmapDrawable) mvuAnalyteImage.getDrawable();
        mImageViewBitmap = mBmd.getBitmap();
        
        mActivePaint = new Paint();
        mActivePaint.setAntiAlias(false);
        mActivePaint.setColor(0x88000000);
        mActivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint = new Paint();
        mInactivePaint.setAntiAlias(false);
        mInactivePaint.setColor(0x88000000);
        mInactivePaint.setStyle(Paint.Style.STROKE);
        
        mvuSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar1);
        mvuSeekBar.setOnSeekBarChangeListener(this);
        // Starts the slider at the default wand threshold held in miWandSensitivity.
        mvuSeekBar.setProgress(miWandSensitivity);
	}

	int miMode = MODE_ROOT;
	int miSubMode = MODE_PICK_ANALYTE_NONE;
	/**
	 * Squared distance between the first two pointers, stored when a pinch starts and after each
	 * pinch move; it is -1 before the first pinch.
	 */
	float mfPinchDist2 = -1;

	
	/**
	 * Shows the views each mode needs. Root and analyte picking show the image and controls1,
	 * calibration picking shows the image with controls2 and controls3, and MODE_CALCULATE swaps
	 * the image for the chart. Any other value only changes miMode.
	 */
	private void set_mode(int iNewMode) {
		// Get references to "control" LinearLayouts
		LinearLayout llc1, llc2, llc3;
		llc1 = (LinearLayout) findViewById(R.id.controls1);
		llc2 = (LinearLayout) findViewById(R.id.controls2);
		llc3 = (LinearLayout) findViewById(R.id.controls3);
		switch(iNewMode) {
			case MODE_ROOT: {
				mvuAnalyteImage.setVisibility(View.VISIBLE);
				if (mvuGraphView != null)
					mvuGraphView.setVisibility(View.GONE);
				llc1.setVisibility(View.VISIBLE);
				llc2.setVisibility(View.GONE);
				llc3.setVisibility(View.GONE);
				break;
			}
		
			case MODE_PICK_ANALYTE: {
				mvuAnalyteImage.setVisibility(View.VISIBLE);
				if (mvuGraphView != null)
					mvuGraphView.setVisibility(View.GONE);
				llc1.setVisibility(View.VISIBLE);
				llc2.setVisibility(View.GONE);
				llc3.setVisibility(View.GONE);
				break;
			}
			case MODE_PICK_CAL: {
				mvuAnalyteImage.setVisibility(View.VISIBLE);
				if (mvuGraphView != null)
					mvuGraphView.setVisibility(View.GONE);
				llc1.setVisibility(View.GONE);
				llc2.setVisibility(View.VISIBLE);
				llc3.setVisibility(View.VISIBLE);
				break;
			}
			case MODE_CALCULATE: {
				llc1.setVisibility(View.VISIBLE);
				llc2.setVisibility(View.GONE);
				llc3.setVisibility(View.GONE);
				mvuAnalyteImage.setVisibility(View.GONE);
				// An existing chart is shown exactly as it was built. Spots added or deleted since
				// then are not plotted until button6 discards the chart.
				if (mvuGraphView != null)
					mvuGraphView.setVisibility(View.VISIBLE);
				else {					
					// With no spots the chart is not built, so the frame shows neither the image
					// nor a chart while miMode still becomes MODE_CALCULATE.
					if (miNumCalSpots == 0)
						break;	// nothing to calculate
					XYMultipleSeriesDataset oMSeries = new XYMultipleSeriesDataset();
					// First three series are cal data
					XYSeries oSeries1 = new XYSeries("blue");
					XYSeries oSeries2 = new XYSeries("green");
					XYSeries oSeries3 = new XYSeries("red");
					// Next three series are sample data
					XYSeries oSeries4 = new XYSeries("analyteR");
					XYSeries oSeries5 = new XYSeries("analyteG");
					XYSeries oSeries6 = new XYSeries("analyteB");
					
					// In an Android ARGB pixel, byte 0 is blue, byte 1 green and byte 2 red, which
					// matches the series names.
					float[] blue_points = makePoints(mipppCalSpots, 0);
					for(int i=0;i<blue_points.length;i++)
						oSeries1.add(i, blue_points[i]);
					oMSeries.addSeries(oSeries1);
					float[] green_points = makePoints(mipppCalSpots, 1);
					for(int i=0;i<green_points.length;i++)
						oSeries2.add(i, green_points[i]);
					oMSeries.addSeries(oSeries2);
					float[] red_points = makePoints(mipppCalSpots, 2);
					for(int i=0;i<red_points.length;i++)
						oSeries3.add(i, red_points[i]);
					oMSeries.addSeries(oSeries3);
					
					// The sample's three channels share one x position, n, just past the n
					// calibration spots plotted at 0 to n-1.
					float[] analyte_points = makeAnalytePoint(mfAnalyteX, mfAnalyteY, mfAnalyteR);
					oSeries4.add(red_points.length, analyte_points[0]);
					oSeries5.add(red_points.length, analyte_points[1]);
					oSeries6.add(red_points.length, analyte_points[2]);
					oMSeries.addSeries(oSeries4);
					oMSeries.addSeries(oSeries5);
					oMSeries.addSeries(oSeries6);

					// Colors and styles line up with the six series by index, because setRenderer
					// adds one series renderer per entry in order.
					int[] colors = {Color.BLUE, Color.GREEN, Color.RED, Color.RED, Color.GREEN, Color.BLUE};
					PointStyle[] styles = {PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE, PointStyle.TRIANGLE, PointStyle.DIAMOND, PointStyle.CIRCLE};
					XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
					
					// These settings override several that setRenderer applied, including the
					// margins.
					renderer.setChartTitle("my title");
					renderer.setChartTitleTextSize(20);
					renderer.setGridColor(Color.GRAY);
					renderer.setShowGrid(true);
					renderer.setLabelsColor(Color.LTGRAY);
					renderer.setLabelsTextSize(15);
					renderer.setLegendTextSize(15);
					renderer.setMargins(new int[] { 25, 65, 25, 10 });
					renderer.setPointSize(5f);
					renderer.setAxesColor(Color.GRAY);
					renderer.setAxisTitleTextSize(16);
					// Numeric x labels are turned off and replaced with one text label per spot
					// and one for the sample, placed at the same x values as the points.
					renderer.setXLabels(0);
					renderer.setXTitle("x-axis");
					renderer.clearXTextLabels();
					int i;
					for(i=0;i<miNumCalSpots;i++) {
						renderer.addXTextLabel(i, "cal #"+(i+1));
					}
					renderer.addXTextLabel(i,"sample");
					renderer.setYLabels(10);
		        	renderer.setYLabelsAlign(Paint.Align.RIGHT);
		        	renderer.setYTitle("y-title");
		        	renderer.setYAxisMin(0);
		        	renderer.setYAxisMax(255);
		        	// The x range from -1 to n+1 keeps the first spot at 0 and the sample at n
		        	// inside the axes; y spans 0 to 255, the range of one channel byte.
		        	renderer.setXAxisMin(-1);
		        	renderer.setXAxisMax(miNumCalSpots+1f);
		        	
					ScatterChart oSChart = new ScatterChart(oMSeries, renderer);
					FrameLayout lay_frame;
					lay_frame = (FrameLayout) findViewById(R.id.AnalyteFrame); 
					mvuGraphView = new GraphicalView(this, oSChart);
					lay_frame.addView(mvuGraphView);
				}
				break;
			}
		}
		miMode = iNewMode;
	}
    /**
     * Wires each button either to a mode change or to edits of the calibration list; the listeners
     * read and write the activity's fields directly.
     */
    void setupInput() {
    	mButton1 = (Button) findViewById(R.id.button1);
    	mButton1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				set_mode(MODE_PICK_ANALYTE);
			}
		});

    	mButton2 = (Button) findViewById(R.id.button2);
    	mButton2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				set_mode(MODE_PICK_CAL);
			}
		});
    	
    	mButton3 = (Button) findViewById(R.id.button3);
    	mButton3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				set_mode(MODE_CALCULATE);
				// Uses the same clamp and scale as scale_x and scale_y: for a 1000-pixel-wide
				// bitmap in a 500-pixel-wide view, a circle at x=250 reads bitmap column 500. The
				// pixel is only logged.
				float fX = Tools.clamp(0, mfAnalyteX, mvuAnalyteImage.getWidth()-1);
				float fY = Tools.clamp(0, mfAnalyteY, mvuAnalyteImage.getHeight()-1);
				
				Log.d(TAG, "before: " + fX + "," + fY);
				float scaleX = (float)mImageViewBitmap.getWidth()/mvuAnalyteImage.getWidth();
				float scaleY = (float)mImageViewBitmap.getHeight()/mvuAnalyteImage.getHeight();
				fX *= scaleX;
				fY *= scaleY;
				int iPixel = mImageViewBitmap.getPixel((int) fX, (int) fY);
				Log.d(TAG, "after: " + fX + "," + fY);
				Log.d(TAG, "iPixel: 0x" + Integer.toHexString(iPixel));
				Log.d(TAG, "-----------------------------------------------------");
			}
		});


    	// Removes only the newest spot; a chart that is already built keeps showing it.
    	mButton5 = (Button) findViewById(R.id.button5);
    	mButton5.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// delete last calibration spot
				if(miNumCalSpots > 0)
					mipppCalSpots[--miNumCalSpots] = null;
			}
		});
    	// Besides emptying the list, this drops the chart so the next MODE_CALCULATE rebuilds it
    	// from current data.
    	mButton6 = (Button) findViewById(R.id.button6);
    	mButton6.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// clear all calibration spots
				for(int i=0; i<miNumCalSpots; i++)
					mipppCalSpots[i]=null;
				miNumCalSpots=0;
				((FrameLayout) findViewById(R.id.AnalyteFrame)).removeView(mvuGraphView);
				mvuGraphView = null;
				set_mode(MODE_ROOT);
			}
		});
    	// Counts the slot at miNumCalSpots only when it holds a spot and room remains. Testing the
    	// bound first keeps index MAX_CAL_SPOTS from being read.
    	mButton7 = (Button) findViewById(R.id.button7);
    	mButton7.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// accept calibration spot and return home
				if(miNumCalSpots < MAX_CAL_SPOTS && mipppCalSpots[miNumCalSpots] != null)
					miNumCalSpots++;
				set_mode(MODE_ROOT);
			}
		});
    }

	/**
	 * Converts a view x to a bitmap x: Tools.clamp with bounds 0 and width-1, then a multiply by
	 * bitmap width over view width. For a view 500 wide and a bitmap 1000 wide, 250 becomes 500.
	 */
	float scale_x(float fX) {
		float scale;
		float f_ret_X;
		
		f_ret_X = Tools.clamp(0, fX, mvuAnalyteImage.getWidth()-1);
		scale = (float)mImageViewBitmap.getWidth()/mvuAnalyteImage.getWidth();
		f_ret_X *= scale;
		return f_ret_X;
	}
	/**
	 * Same conversion as scale_x for the vertical axis, using heights.
	 */
	float scale_y(float fY) {

		float scale;
		float f_ret_Y;
		
		f_ret_Y = Tools.clamp(0, fY, mvuAnalyteImage.getHeight()-1);
		scale = (float)mImageViewBitmap.getHeight()/mvuAnalyteImage.getHeight();
		f_ret_Y *= scale;
		return f_ret_Y;
	}
	/**
	 * Inverse of scale_x without the clamp, so 500 in a 1000-wide bitmap shown 500 wide maps back
	 * to 250. Calibration spots are stored in bitmap coordinates and drawn through these methods.
	 */
	float unscale_x(float fX) {
		float scale;
		float f_ret_X;
		
		scale = (float)mvuAnalyteImage.getWidth()/mImageViewBitmap.getWidth();
		f_ret_X = fX * scale;
		return f_ret_X;
	}
	float unscale_y(float fY) {

		float scale;
		float f_ret_Y;
		
		scale = (float)mvuAnalyteImage.getHeight()/mImageViewBitmap.getHeight();
		f_ret_Y = fY * scale;
		return f_ret_Y;
	}
	
	/**
	 * For each stored spot, returns the mean of one channel byte over the inside of the region
	 * myMagicWand recorded. A spot's boundary values are the first non-matching pixels, so reading
	 * starts one column in at x_min and one row in at y_min and stops before x_max and y_max.
	 */
	float[] makePoints(int[][][] ipppCalSpots, int iWhichByte) {
		float[] retval;
		if(iWhichByte < 0 || iWhichByte > 3)
			return null;
		retval = new float[miNumCalSpots];

		for(int z=0;z<miNumCalSpots;z++) {
			long iColorVal = 0;
			long iNumColorVals = 0;
			int x_min, x_max, y_min, y_max, delta_y, delta_x;
			x_min = ipppCalSpots[z][0][0]+1;
			x_max = ipppCalSpots[z][0][1];
			delta_x = x_max - x_min;
			// Array entry i+1 is bitmap column x_min+i, because entry 0 is the left boundary
			// column. With iL=6 and iR=13, columns 7 to 12 are read; a column with lower edge 20
			// and upper edge 14 contributes rows 15 to 19.
			for(int i=0;i<delta_x;i++) {
				y_max = ipppCalSpots[z][1][i+1];
				y_min = ipppCalSpots[z][2][i+1]+1;
				delta_y = y_max - y_min;
				for(int j=0;j<delta_y;j++) {
					// Masks out the chosen byte and shifts it down; for byte 1, a pixel whose
					// green byte is 0x80 adds 128.
					iColorVal += (mImageViewBitmap.getPixel(x_min+i, y_min+j) & (0xff << (iWhichByte * 8)))>>(iWhichByte * 8);
					iNumColorVals ++;
				}
			}
			// For spots from myMagicWand, every inner column includes the tapped row, so each spot
			// has at least one pixel and the division is defined.
			retval[z] = (float)iColorVal/iNumColorVals;
			Log.d(TAG, z + " iColorVa: " + iColorVal + "iNumColorVal: " + iNumColorVals + "retval: " + (float)iColorVal/iNumColorVals);
		}
		
		return retval;
	}
	
	/**
	 * Averages R, G and B over the same 2r columns that fill_bounds_circle draws. The centre is
	 * converted to bitmap pixels; r is used as given. Pixels off the bitmap are left out. It
	 * returns {R, G, B}.
	 */
	float[] makeAnalytePoint(float x, float y, float r) {
		int iAnalyteX = (int) scale_x(x);
		int iAnalyteY = (int) scale_y(y);
		int iAnalyteR = (int) r;
		int[] yoffsets = calculateBounds(iAnalyteR);
		long iColorValR=0, iColorValG=0, iColorValB=0;
		long iNumColorVals = 0;
		int i, j;
		
		//left half
		for(i=0;i<iAnalyteR;i++) {
			for(j=iAnalyteY-yoffsets[i];j<=yoffsets[i]+iAnalyteY;j++) {
				// The left half lies at or left of the centre column, so only x below 0 is tested
				// here; the right half below tests only x at or beyond the width.
				if(iAnalyteX - (iAnalyteR-1) + i < 0 || j < 0 || j >= mImageViewBitmap.getHeight())
					continue;	// off the bitmap
				int iColor = mImageViewBitmap.getPixel(iAnalyteX - (iAnalyteR-1) + i, j);
				// Android packs pixels as ARGB: bits 0 to 7 hold blue, 8 to 15 green and 16 to 23
				// red.
				iColorValB += (iColor & 0xff) >> 0;
				iColorValG += (iColor & 0xff00) >> 8;
				iColorValR += (iColor & 0xff0000) >> 16;
				iNumColorVals++;
			}
		}
		//right half
		for(i=iAnalyteR;i>0;i--) {
			for(j=iAnalyteY-yoffsets[iAnalyteR-i];j<=yoffsets[iAnalyteR-i]+iAnalyteY;j++) {
				if(iAnalyteX + i >= mImageViewBitmap.getWidth() || j < 0 || j >= mImageViewBitmap.getHeight())
					continue;	// off the bitmap
				int iColor = mImageViewBitmap.getPixel(iAnalyteX + i, j);
				iColorValB += (iColor & 0xff) >> 0;
				iColorValG += (iColor & 0xff00) >> 8;
				iColorValR += (iColor & 0xff0000) >> 16;
				iNumColorVals++;
			}
		}
		float[] retval = new float[3];
		retval[0] = (float)iColorValR/iNumColorVals;
		retval[1] = (float)iColorValG/iNumColorVals;
		retval[2] = (float)iColorValB/iNumColorVals;
		
		return retval;
	}
	
	/**
	 * Draws the overlays onto the given canvas in view coordinates. In root and both picking modes
	 * it draws the circle and every calibration rectangle; in MODE_CALCULATE both paints stay
	 * null, so nothing is drawn.
	 */
	void doDraw(Canvas canvas) {
		// TODO - If offscreen drawing is needed, do it here
		
		// Draw the analyte circle, if this is the right mode
        Paint analytePaint = null;
        Paint calibrationStripPaint = null;
		switch (miMode) {
		case MODE_ROOT:
		case MODE_PICK_ANALYTE:
			analytePaint = mActivePaint;
			calibrationStripPaint = mInactivePaint;

			break;
		case MODE_PICK_CAL:
			analytePaint = mInactivePaint;
			calibrationStripPaint = mInactivePaint;
			break;
		}
		
		if(analytePaint != null) { 
			canvas.drawCircle(mfAnalyteX, mfAnalyteY, mfAnalyteR, analytePaint);
			// fill_bounds_circle shades the disc with vertical lines whose heights come from
			// calculateBounds, always using mActivePaint.
			fill_bounds_circle((int)mfAnalyteX, (int)mfAnalyteY, (int)mfAnalyteR, calculateBounds((int)mfAnalyteR), canvas);
		}
		if(calibrationStripPaint != null) { 
			for(int i=0; i<miNumCalSpots; i++) {
				if(mipppCalSpots[i] != null)
					fill_bounds_wand2(mipppCalSpots[i], canvas);
			}
		}
		// postInvalidate schedules another redraw of the image view, so circle and spot changes
		// that onTouch stores without invalidating appear on the next pass.
		mvuAnalyteImage.postInvalidate();
	}

	/** Show an event in the LogCat view, for debugging */
	  private void dumpEvent(MotionEvent event) {
	    String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
	        "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	    StringBuilder sb = new StringBuilder();
	    int action = event.getAction();
	    // The low byte holds the action code, which indexes names.
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    sb.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	        || actionCode == MotionEvent.ACTION_POINTER_UP) {
	      // The bits above ACTION_POINTER_ID_SHIFT hold the index of the pointer going down or up.
	      sb.append("(pid " ).append(
	      action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	      sb.append(")" );
	    }
	    sb.append("[" );
	    for (int i = 0; i < event.getPointerCount(); i++) {
	      sb.append("#" ).append(i);
	      sb.append("(pid " ).append(event.getPointerId(i));
	      sb.append(")=" ).append((int) event.getX(i));
	      sb.append("," ).append((int) event.getY(i));
	      if (i + 1 < event.getPointerCount())
	        sb.append(";" );
	    }
	    sb.append("]" );
	    Log.d(TAG, sb.toString());
	  }
	  
	/**
	 * The analyte circle in view coordinates. onTouch moves and resizes it, and it is converted to
	 * bitmap pixels only when its colour is averaged.
	 */
	float mfAnalyteX = 250, mfAnalyteY = 250, mfAnalyteR = 25;
	/**
	 * Last finger position during a drag. A value of -1 makes the next move only record the
	 * position, so the circle does not jump to the finger.
	 */
	float fOldX=-1,fOldY=-1;
	/**
	 * Each spot is {{iL, iR}, edges found with increasing y, edges found with decreasing y} in
	 * bitmap coordinates; the first miNumCalSpots slots are the accepted spots.
	 */
	int[][][] mipppCalSpots = new int[MAX_CAL_SPOTS][][];
	int miNumCalSpots = 0;
	/**
	 * Per-channel difference that grow_direction allows. It is read at each new tap, so stored
	 * spots keep the threshold they were grown with.
	 */
	int miWandSensitivity = 20;
	VerticalSeekBar mvuSeekBar = null;
	
	/**
	 * Returning true for every event keeps this listener receiving the rest of each gesture. Only
	 * MODE_PICK_ANALYTE and MODE_PICK_CAL act on touches.
	 */
	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch called, miMode: " + miMode + " miSubMode: " + miSubMode + " MotionEvent: " + event.getAction());
		dumpEvent(event);
		
		int iActionCode = event.getAction() & MotionEvent.ACTION_MASK;
		
		switch (miMode) {
		case MODE_PICK_ANALYTE: {
			switch(iActionCode) { 
			case MotionEvent.ACTION_DOWN: 
				miSubMode = MODE_PICK_ANALYTE_MOVECIRCLE;
				break; 
			case MotionEvent.ACTION_UP: 
				fOldX = -1; fOldY =-1;
				miSubMode =  MODE_PICK_ANALYTE_NONE;
				break;               
			case MotionEvent.ACTION_MOVE:
				if(miSubMode == MODE_PICK_ANALYTE_MOVECIRCLE) {
					if(fOldX == -1) { fOldX = event.getX();  fOldY = event.getY();  }
					// The circle moves by the finger's displacement, not to the finger's position.
					mfAnalyteX+=event.getX()-fOldX;
					mfAnalyteY+=event.getY()-fOldY;
					fOldX = event.getX();
					fOldY = event.getY();
					} else if(miSubMode == MODE_PICK_ANALYTE_PINCH) {
						// Distances stay squared, so the radius scales by the square of the spread
						// ratio. Fingers moving from 100 to 110 pixels apart give 12100/10000 =
						// 1.21, which goes through Tools.clamp with 0.2 and 5.0 and then
						// Tools.floor with 4.0.
						float fPinchDist2_new = (event.getX(0) - event.getX(1))*(event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))*(event.getY(0) - event.getY(1));
						Log.d(TAG, "old radius: " + mfAnalyteR + " new radius: " + (mfAnalyteR * Tools.clamp(0.2f, fPinchDist2_new/mfPinchDist2, 5.0f)));
						Log.d(TAG, "old pinch: " + mfPinchDist2 + " new pinch: " + fPinchDist2_new);
						mfAnalyteR = Tools.floor(4.0f, mfAnalyteR * Tools.clamp(0.2f, fPinchDist2_new/mfPinchDist2, 5.0f));
						// Storing the new distance makes each move scale against the previous
						// event, not against the start of the pinch.
						mfPinchDist2 = fPinchDist2_new;
					}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // Two fingers
				if(miSubMode != MODE_PICK_ANALYTE_PINCH) {
					miSubMode = MODE_PICK_ANALYTE_PINCH;
					// A third finger going down does not reset the baseline, because the sub-mode
					// is already a pinch.
					mfPinchDist2 = (event.getX(0) - event.getX(1))*(event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))*(event.getY(0) - event.getY(1));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: // Two fingers to one finger
				// getPointerCount still includes the lifting finger. More than 2 means the pinch
				// continues with a new pair of pointers and needs a fresh baseline; otherwise one
				// finger remains and dragging resumes.
				if(event.getPointerCount() > 2) {
					mfPinchDist2 = (event.getX(0) - event.getX(1))*(event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))*(event.getY(0) - event.getY(1));
				} else {
					miSubMode =  MODE_PICK_ANALYTE_MOVECIRCLE;
				}
				break;
			}
			break;
		}
		
		case MODE_PICK_CAL: {
			// Tap on a calibration spot
			if(event.getAction() == MotionEvent.ACTION_UP && miNumCalSpots < MAX_CAL_SPOTS) {
				// The tap is converted to bitmap pixels because the wand reads the bitmap
				// directly.
				mipppCalSpots[miNumCalSpots] = myMagicWand((int) scale_x(event.getX()), (int) scale_y(event.getY()), mImageViewBitmap, miWandSensitivity);
				Log.d(TAG, "added cal spot #" + miNumCalSpots);
				if(mipppCalSpots[miNumCalSpots] != null && miNumCalSpots < MAX_CAL_SPOTS)
					miNumCalSpots ++;
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Draws 2r vertical lines around x. Columns x-r+1 to x use yoffsets[0] to yoffsets[r-1], and
	 * columns x+1 to x+r use them in reverse, each line spanning y-offset to y+offset. yoffsets
	 * needs r entries, as calculateBounds(r) returns.
	 */
	public void fill_bounds_circle(int x, int y, int r, int[] yoffsets, Canvas canvas)
	{
		int i;
		//left half
		for(i=0;i<r;i++)
			canvas.drawLine(x - (r-1) + i, y-yoffsets[i], x - (r-1) + i, yoffsets[i]+y, mActivePaint);
		//right half
		for(i=r;i>0;i--)
			canvas.drawLine(x + i, y - yoffsets[r-i], x + i, yoffsets[r-i]+y, mActivePaint);
	}


	/**
	 * Returns the half-height of each of r columns of a disc, leftmost first, so the last entry,
	 * for the centre column, is r. It steps through a quadrant using integer arithmetic scaled by
	 * four and drops j when the scaled height falls below y_scale2_m1, writing each step into both
	 * retval[r-i-1] and retval[r-j]. Tracing r=4 gives {2, 2, 3, 4}; r of zero or less returns
	 * null.
	 */
	public int[] calculateBounds(int r) {
	    if(r <= 0)
	        return null;  // Error condition
	    int i, j;
	    int[] retval = new int[r];
	    int r_scale2 = (r*r)*4, x_scale2 = 0, y_scale2_m1 = r_scale2 - ((r-0)*2) + 1, y_c_scale2;
	    
	    retval[r-0-1]=r;
	    retval[r-r]=0;
	    
	    // Trace the top right quadrant
	    for(i=0,j=r;i<=j;) {
	        // For each column, determine if the point should be y or y-1
	        x_scale2 += 8*i + 4;
	        i++;
	        
	        // Move start point to the left
	        y_c_scale2 = r_scale2 - x_scale2;
	        if(y_c_scale2 < y_scale2_m1) {
	            y_scale2_m1 += -8*j + 4;
	            j--;
	        }
	        retval[r-i-1]=j;
	        retval[r-j]=i;
	    }
	    return retval;
	}
	
	/**
	 * Draws one vertical line per stored column, from its lower edge to its upper edge, shifting
	 * each point one pixel left and up before converting to view coordinates.
	 */
	void fill_bounds_wand(int[][] ippCalSpot, Canvas canvas) {
		float x1,y1,y2;
		int i, iNumLines = ippCalSpot[0][1] - ippCalSpot[0][0];
		
		for(i=0; i<iNumLines; i++)
		{
			x1 = ippCalSpot[0][0] + i - 1;
			y1 = ippCalSpot[1][i] - 1;
			y2 = ippCalSpot[2][i] - 1;
			canvas.drawLine(unscale_x(x1), unscale_y(y1), unscale_x(x1), unscale_y(y2), mInactivePaint);
		}
	}

	/**
	 * Draws one rectangle for a spot: horizontally from the first to the last inner column, and
	 * vertically between the largest sorted lower edge minus one and the smallest sorted upper
	 * edge plus one.
	 */
	void fill_bounds_wand2(int[][] ippCalSpot, Canvas canvas) {
		float x1,x2,y1,y2;

		x1 = unscale_x(ippCalSpot[0][0]+1);
		x2 = unscale_x(ippCalSpot[0][1]-1);
		// The sort works on copies, so the stored spot keeps its columns. The first and last
		// entries are left out of the sort.
		int[] ipYNeg = ippCalSpot[1].clone(), ipYPos = ippCalSpot[2].clone();
		Arrays.sort(ipYNeg, 1, ipYNeg.length-1);
		Arrays.sort(ipYPos, 1, ipYPos.length-1);
		y1 = unscale_y(ipYNeg[ipYNeg.length-2]-1);
		y2 = unscale_y(ipYPos[1]+1);
		canvas.drawRect(x1, y1, x2, y2, mInactivePaint);
	}

	/**
	 * Walks from (x, y) one pixel at a time while red, green and blue each stay within iThreshold
	 * of iOrigColor. It returns the coordinate of the first pixel that fails or lies off the
	 * bitmap: walking right from x=10 where columns 10 to 12 match returns 13. An unknown
	 * direction logs and returns -1.
	 */
	int grow_direction(int x, int y, Bitmap bitmap, int iOrigColor, int iThreshold, int iDirection)
	{
		boolean bGo = true;
		while(bGo)
		{
			try {
				// Bitmap.getPixel throws IllegalArgumentException for coordinates outside the
				// bitmap. The test comes before the step, so the start pixel itself can be the
				// returned boundary.
				int iColor=bitmap.getPixel(x, y);
				if(Math.abs(((iColor & 0x00ff0000) >> 16) - ((iOrigColor & 0x00ff0000) >> 16)) > iThreshold) 
					bGo = false;
				else if(Math.abs(((iColor & 0x0000ff00) >> 8) - ((iOrigColor & 0x0000ff00) >> 8)) > iThreshold) 
					bGo = false;					
				else if(Math.abs(((iColor & 0x000000ff) >> 0) - ((iOrigColor & 0x000000ff) >> 0)) > iThreshold) 
					bGo = false;					
				else {
					switch (iDirection) {
					case DIRECTION_LEFT:
						x--;
						break;
					case DIRECTION_RIGHT:
						x++;
						break;
					case DIRECTION_UP:
						y++;
						break;
					case DIRECTION_DOWN:
						y--;
						break;
					default:
						Log.e(TAG, "wrong direction constant");
						return -1;
					}
				}
			} catch (IllegalArgumentException e) {
				// ran off the edge of the bitmap
				bGo = false;
			}
		}
		switch (iDirection) {
		case DIRECTION_LEFT:
		case DIRECTION_RIGHT:
			return x;
		case DIRECTION_UP:
		case DIRECTION_DOWN:
			return y;
		default:
			Log.e(TAG, "wrong direction constant");
			return -1;
		}
	}
	
	/**
	 * Grows a region from a tapped bitmap pixel. A horizontal walk along row y finds the boundary
	 * columns, then each column from iL to iR-1 gets one walk each way vertically. Tapping x=10
	 * where columns 7 to 12 match gives iL=6 and iR=13, so 7 columns are stored, with entry 0
	 * being boundary column 6. The result is never null.
	 */
	int[][] myMagicWand(int x, int y, Bitmap bitmap, int iThreshold) {
		int ipXMinMax[] = null, ipYNeg[] = null, ipYPos[] = null;
		int ippRetVal[][] = null;
		int i, iL, iR, iColor;
		
		iColor = bitmap.getPixel(x, y);
		
		//left edge (going negative)
		iL = grow_direction(x-1, y, bitmap, iColor, iThreshold, DIRECTION_LEFT);
		
		//right edge (going positive)
		iR = grow_direction(x, y, bitmap, iColor, iThreshold, DIRECTION_RIGHT);

		ipXMinMax = new int[2];
		ipXMinMax[0] = iL;
		ipXMinMax[1] = iR;
		
		int iNumColumns = iR - iL;
		ipYNeg = new int[iNumColumns];
		ipYPos = new int[iNumColumns];
		
		
		for(i=0;i<iNumColumns;i++) {
			ipYNeg[i] = grow_direction(iL+i, y, bitmap, iColor, iThreshold, DIRECTION_UP); // edge with increasing y
			// This walk starts at y-1 because the walk with increasing y already covers row y.
			ipYPos[i] = grow_direction(iL+i, y-1, bitmap, iColor, iThreshold, DIRECTION_DOWN); // edge with decreasing y
		}
		ippRetVal = new int[3][];
		ippRetVal[0] = ipXMinMax;
		ippRetVal[1] = ipYNeg;
		ippRetVal[2] = ipYPos;
		return ippRetVal;
	}
	
	 /**
	   * Builds an XY multiple series renderer.
	   * @param colors the series rendering colors
	   * @param styles the series point styles
	   * @return the XY multiple series renderers
	   */
	  private XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    setRenderer(renderer, colors, styles);
	    return renderer;
	  }

	  /**
	   * Adds one XYSeriesRenderer per color, in order, so colors[i] and styles[i] style the i-th
	   * series in the dataset; styles needs at least as many entries as colors.
	   */
	  private void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
	    renderer.setAxisTitleTextSize(16);
	    renderer.setChartTitleTextSize(20);
	    renderer.setLabelsTextSize(15);
	    renderer.setLegendTextSize(15);
	    renderer.setPointSize(5f);
	    renderer.setMargins(new int[] { 20, 30, 15, 20 });

	    int length = colors.length;
	    for (int i = 0; i < length; i++) {
	      XYSeriesRenderer r = new XYSeriesRenderer();
	      r.setColor(colors[i]);
	      r.setPointStyle(styles[i]);
	      renderer.addSeriesRenderer(r);
	    }
	  }

	/**
	 * Each reported change becomes the threshold for the next calibration tap; spots already
	 * stored are not regrown.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		miWandSensitivity = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
