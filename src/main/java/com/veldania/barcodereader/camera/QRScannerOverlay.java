/*
 * Draws a barcode-scanning overlay: it dims everything outside a centred framing rectangle, marks
 * the rectangle's corners with short brackets, and slides a drawable strip down inside it.
 * onSizeChanged calls updateFramingRect, which sizes the rectangle from the view size and the
 * display's orientation. onDraw draws nothing until that rectangle exists. It then draws the mask,
 * the border and the strip, in that order. drawBitmap calls invalidate on every frame, so drawing
 * repeats continuously, and topNew carries the strip's position from one frame to the next.
 */
package com.veldania.barcodereader.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.veldania.R;

public class QRScannerOverlay extends View {

	private int laserColor;
	private int outerLayerColor;
	private int borderColor;
	/**
	 * Null until the first onSizeChanged; onDraw returns early while it is null.
	 */
	private Rect scannerRect;
	/**
	 * Index into SCANNER_ALPHA, advanced by drawLaser and wrapped with modulo, so it stays in 0 to
	 * 7.
	 */
	private int scannerAlpha;

	protected int mBorderLineLength;
	private final int rectBorderWidth;
	private final int rectLineLength;

	/**
	 * Y of the strip's top edge; 0 means the next frame restarts the strip at the framing
	 * rectangle's top.
	 */
	int topNew = 0;
	private Drawable drawable;
	/**
	 * Built from drawable on the first drawBitmap call, then reused on every later frame.
	 */
	private Bitmap drawBitmap;

	protected Paint mlaserPaint, outerLayerPaint, rectBorderPaint;

	// if mSquareViewFinder is true then it will draw square view Finder
	protected boolean mSquareViewFinder;

	/**
	 * Alpha rises to 255 and falls back, so cycling through it makes the laser pulse.
	 */
	private final static int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	
	/**
	 * Milliseconds between drawLaser redraws.
	 */
	private final static long ANIMATION_DELAY = 80l;

	/**
	 * Pixels of padding added around the framing rectangle when drawLaser invalidates only that
	 * area.
	 */
	private final static int POINT_SIZE = 10;

	/**
	 * Ratios used by updateFramingRect to size the rectangle from the view's width or height.
	 */
	private final static float LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.4f;
	private final static float PORTRAIT_WIDTH_HEIGHT_RATIO = 0.75f;
	private final static float LANDSCAPE_HEIGHT_RATIO = 5f / 8;
	private final static float PORTRAIT_WIDTH_RATIO = 3f / 4;
	/**
	 * Subtracted from the view's width or height when a computed dimension would be larger than
	 * the view.
	 */
	private final static int MIN_DIMENSION_DIFF = 70;
	private final static float SQUARE_DIMENSION_RATIO = 0.625f;

	private Context mContext;


	public QRScannerOverlay(Context context) {
		super(context);
		mContext = context;

		laserColor = getResources().getColor(R.color.laser_color);
		outerLayerColor = getResources().getColor(R.color.outer_layer_color);
		borderColor = getResources().getColor(R.color.border_color);
		rectBorderWidth = getResources().getInteger(
				R.integer.qr_scanner_border_width);
		rectLineLength = getResources().getInteger(
				R.integer.qr_scanner_border_length);
		drawable = getResources().getDrawable(R.drawable.rect_shape);
		init();
	}

	public QRScannerOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		laserColor = getResources().getColor(R.color.laser_color);
		outerLayerColor = getResources().getColor(R.color.outer_layer_color);
		borderColor = getResources().getColor(R.color.border_color);
		rectBorderWidth = getResources().getInteger(
				R.integer.qr_scanner_border_width);
		rectLineLength = getResources().getInteger(
				R.integer.qr_scanner_border_length);
		drawable = getResources().getDrawable(R.drawable.rect_shape);

		init();
	}

	/**
	 * Must run after the constructors have loaded the colours and border sizes, because the paints
	 * copy those values.
	 */
	private void init() {
		mlaserPaint = new Paint();
		mlaserPaint.setColor(laserColor);
		mlaserPaint.setStyle(Paint.Style.FILL);

		outerLayerPaint = new Paint();
		outerLayerPaint.setColor(outerLayerColor);

		rectBorderPaint = new Paint();
		rectBorderPaint.setColor(borderColor);
		rectBorderPaint.setStyle(Paint.Style.STROKE);
		rectBorderPaint.setStrokeWidth(rectBorderWidth);
		mBorderLineLength = rectLineLength;
	}

	/**
	 * Returns null before the view has been sized.
	 */
	public Rect getFramingRect() {
		return scannerRect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (getFramingRect() == null) {
			return;
		}
		drawViewFinderMask(canvas);
		drawViewFinderBorder(canvas);
		drawBitmap(canvas);
	}

	/**
	 * Fills four bands: above, left of, right of and below the rectangle. Bands start one pixel
	 * past right and bottom, so a frame spanning x 100 to 300 leaves columns 100 to 300 uncovered.
	 */
	public void drawViewFinderMask(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Rect framingRect = getFramingRect();
		canvas.drawRect(0, 0, width, framingRect.top, outerLayerPaint);
		canvas.drawRect(0, framingRect.top, framingRect.left,
				framingRect.bottom + 1, outerLayerPaint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, width,
				framingRect.bottom + 1, outerLayerPaint);
		canvas.drawRect(0, framingRect.bottom + 1, width, height,
				outerLayerPaint);
	}

	/**
	 * Each corner gets two lines of mBorderLineLength, starting one pixel outside the rectangle.
	 * For example, the top-left pair starts at (left-1, top-1) and runs down and right.
	 */
	public void drawViewFinderBorder(Canvas canvas) {
		Rect framingRect = getFramingRect();
		// Top-left corner
		canvas.drawLine(framingRect.left - 1, framingRect.top - 1,
				framingRect.left - 1, framingRect.top - 1 + mBorderLineLength,
				rectBorderPaint);
		canvas.drawLine(framingRect.left - 1, framingRect.top - 1,
				framingRect.left - 1 + mBorderLineLength, framingRect.top - 1,
				rectBorderPaint);

		// Bottom-left corner
		canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1,
				framingRect.left - 1, framingRect.bottom + 1
						- mBorderLineLength, rectBorderPaint);
		canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1,
				framingRect.left - 1 + mBorderLineLength,
				framingRect.bottom + 1, rectBorderPaint);

		// Top-right corner
		canvas.drawLine(framingRect.right + 1, framingRect.top - 1,
				framingRect.right + 1, framingRect.top - 1 + mBorderLineLength,
				rectBorderPaint);
		canvas.drawLine(framingRect.right + 1, framingRect.top - 1,
				framingRect.right + 1 - mBorderLineLength, framingRect.top - 1,
				rectBorderPaint);

		// Bottom-right corner
		canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1,
				framingRect.right + 1, framingRect.bottom + 1
						- mBorderLineLength, rectBorderPaint);
		canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1,
				framingRect.right + 1 - mBorderLineLength,
				framingRect.bottom + 1, rectBorderPaint);
	}

	public void drawBitmap(Canvas canvas) {
		// moves the scan line down by 2px per frame and restarts from the top once it reaches the bottom
		boolean isDown=true;
		Rect framingRect = getFramingRect();
		// Last top position at which the whole strip still fits. With frame top 200, bottom 600
		// and strip height 20 this is 580.
		int length = framingRect.bottom-drawable.getIntrinsicHeight();
		// A first frame, or a frame after a reset, starts at the frame top. Later frames add 2
		// until topNew+2 reaches the limit. For example, at 578 it snaps to 580, draws there, and
		// then resets.
		if(topNew==0){
			topNew = framingRect.top;	
		}else{
			if((topNew+2)>=length){
				topNew = length;
				isDown=false;
			}else{
			topNew=topNew+2;
			}
		}
				
		if (drawBitmap == null) {
			drawBitmap = drawableToBitmap(drawable, framingRect);
		}
		canvas.drawBitmap(drawBitmap, framingRect.left, topNew, mlaserPaint);
		// Resetting after drawing shows the bottom position once before the strip jumps back to
		// the top.
		if(!isDown){
			topNew=0;
		}
		// Requests another onDraw straight away, which keeps the animation running without a
		// timer.
		invalidate();
	}
	

	/**
	 * Draws a 3px line across the vertical middle of the frame, using the next alpha in the cycle.
	 * It then schedules a redraw after ANIMATION_DELAY that covers only the frame plus POINT_SIZE
	 * on each side.
	 */
	public void drawLaser(Canvas canvas) {
		Rect framingRect = getFramingRect();
		mlaserPaint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
		scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
		int middle = framingRect.height() / 2 + framingRect.top;
		canvas.drawRect(framingRect.left + 2, middle - 1,
				framingRect.right - 1, middle + 2, mlaserPaint);

		postInvalidateDelayed(ANIMATION_DELAY, framingRect.left
				- POINT_SIZE, framingRect.top - POINT_SIZE,
				framingRect.right + POINT_SIZE, framingRect.bottom
						+ POINT_SIZE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateFramingRect();
	}

	/**
	 * Stretches the drawable to the framing width and to its own intrinsic height.
	 * Bitmap.createBitmap throws if either size is zero or negative.
	 */
	public Bitmap drawableToBitmap(Drawable drawable, Rect framingRect) {

		Bitmap bitmap = Bitmap.createBitmap(framingRect.width(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	 /**
	  * Compares the default display's width and height, not the view's size. It returns 3 for a
	  * square display, otherwise the Configuration portrait or landscape constant.
	  */
	 public static int getScreenOrientation(Context context) {
	        int orientation = 0;

	        WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        if(display.getWidth() == display.getHeight()) {
	            orientation = 3; // square
	        } else {
	            if(display.getWidth() < display.getHeight()) {
	                orientation = Configuration.ORIENTATION_PORTRAIT;
	            } else {
	                orientation = Configuration.ORIENTATION_LANDSCAPE;
	            }
	        }
	        return orientation;
	    }

	/**
	 * A square display, as well as a landscape one, takes the non-portrait branch. Example,
	 * portrait view 1080x1920, non-square: width 0.75*1080=810, height (int)607.5=607, left
	 * (1080-810)/2=135, top (1920-607)/2=656. Landscape view 1920x1080: height 1080*0.625=675,
	 * width 1.4*675=945.
	 */
	public synchronized void updateFramingRect() {
		Point viewResolution = new Point(getWidth(), getHeight());
		int width;
		int height;
		int orientation =getScreenOrientation(getContext());

		if (mSquareViewFinder) {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (getHeight() * SQUARE_DIMENSION_RATIO);
				width = height;
			} else {
				width = (int) (getWidth() * SQUARE_DIMENSION_RATIO);
				height = width;
			}
		} else {
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (getHeight() * LANDSCAPE_HEIGHT_RATIO);
				width = (int) (LANDSCAPE_WIDTH_HEIGHT_RATIO * height);
			} else {
				width = (int) (PORTRAIT_WIDTH_RATIO * getWidth());
				height = (int) (width * PORTRAIT_WIDTH_HEIGHT_RATIO);
			}
		}

		// Clamps oversized dimensions to the view size minus MIN_DIMENSION_DIFF, which keeps both
		// offsets below non-negative.
		if (width > getWidth()) {
			width = getWidth() - MIN_DIMENSION_DIFF;
		}

		if (height > getHeight()) {
			height = getHeight() - MIN_DIMENSION_DIFF;
		}

		int leftOffset = (viewResolution.x - width) / 2;
		int topOffset = (viewResolution.y - height) / 2;
		scannerRect = new Rect(leftOffset, topOffset, leftOffset + width,
				topOffset + height);
	}
	
	
}
