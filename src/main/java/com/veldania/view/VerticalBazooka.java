/*
 * Draws a vertical order-tracking timeline in which each tracking entry gets a circle marker, a
 * wrapped label of its date and description, and a thin bar joining its marker to the next.
 * setOrderTrackingList stores the entries and runs initCheckPoints, which fills three parallel
 * lists (circles, text layouts, connector rectangles) and computes the total content height.
 * onDraw walks those lists by index, and onMeasure reports the stored height plus padding. Drawing
 * and measuring read only these precomputed results, so they reflect the entries only after
 * initCheckPoints has run.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;
import com.veldania.myaccount.TrackOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class VerticalBazooka extends View {
    public static final int MAIN_CHECKPOINT = 1;
    public static final int SUB_CHECKPOINT = 2;
	public static final int MAIN_CHECKPOINT_GRAY = 3;
    public static final int SUB_CHECKPOINT_GRAY = 4;
    /**
     * height is the content height set by initCheckPoints. width starts as the full display width,
     * which sets the label wrap width. offset shifts every circle and connector down, and init
     * overwrites the textSize and radius defaults.
     */
    private int height	= 0,width = 0,textSize = 35,offset=50,radius=25;
    private Paint circlePaint;
    private Paint labelPaint;
    private Paint barBasePaint;
    private List<CircleArea> circleAreas;
    private List<BazookaText> bazookaTexts;
    private List<Connector> connectors;
    private List<TrackOrderActivity.OrderTrackingBean> orderTrackingList;
    private TextPaint textPaint;
    private float rTop = 0,rLeft=0,rRight=0,rBottom=0;
    private float density=1;
    private int checkPoints = 6;

    /**
     * The list is kept by reference. An empty list returns before the layout is rebuilt or a new
     * layout and redraw are requested.
     */
    public void setOrderTrackingList(List<TrackOrderActivity.OrderTrackingBean> orderTrackingList) {
        this.orderTrackingList = orderTrackingList;
        checkPoints = orderTrackingList.size();
        if (orderTrackingList.isEmpty()){
            return;
        }
        // This must run before requestLayout, so that onMeasure reads the new height.
        initCheckPoints();
        requestLayout();
        invalidate();
    }


    public VerticalBazooka(Context context) {
        super(context);
        init(context,null,0);
    }

    public VerticalBazooka(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    public VerticalBazooka(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VerticalBazooka, 0, 0);
        // This is the screen width, not the view's own width.
        width = Resources.getSystem().getDisplayMetrics().widthPixels;
		// Only on API 19 and below does density take the display density; otherwise it stays 1. It
		// divides the ring insets in CircleArea.draw, so density 2 turns a 5 px inset into 2.5 px.
		if (Build.VERSION.SDK_INT <= 19)
		{
			density= Resources.getSystem().getDisplayMetrics().density;
		}
        // These are indices into R.styleable.VerticalBazooka, and each falls back to 0 when the
        // attribute is absent.
        textSize = a.getDimensionPixelSize(1, 0);
        radius = a.getDimensionPixelSize(0, 0);

        orderTrackingList = new ArrayList<>();

        checkPoints = orderTrackingList.size();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#53C358"));

        // Label paint, also the base for textPaint
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(Color.parseColor("#353535"));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // The copy takes the size, color, alignment and typeface already set on labelPaint, so it
        // must come after them.
        textPaint = new TextPaint(labelPaint);

        barBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barBasePaint.setColor(Color.parseColor("#53C358"));

        circleAreas = new ArrayList<>();
        bazookaTexts = new ArrayList<>();
        connectors = new ArrayList<>();
    }

    private class BazookaText {
        private CharSequence text;
        private StaticLayout staticLayout;
        private StaticLayout staticLayout2;

        BazookaText(CharSequence text, TextPaint textPaint, int width) {
            this.text = text;
            // Both layouts share the width and 1.2 line spacing, so the gray prefix lines up over
            // the start of the full text. Row spacing uses this layout's height.
            this.staticLayout = new StaticLayout(this.text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
            // Redraws the first 18 characters (all of a shorter text) in gray
            TextPaint textPaint2 = new TextPaint(textPaint);
            textPaint2.setStrokeWidth(4);
            textPaint2.setColor(Color.parseColor("#787878"));
            this.staticLayout2 = new StaticLayout(this.text.toString().substring(0, Math.min(18, this.text.length())), textPaint2, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        }

        @Override
        public String toString() {
            return text.toString();
        }

        void draw(Canvas canvas) {
            this.staticLayout.draw(canvas);
            // The gray layout is drawn second, so it paints over the matching characters.
            this.staticLayout2.draw(canvas);
        }
    }

    private class CircleArea {
        private int radius, centerX, centerY, type = 0;
        private Paint circlePaint, whitePaint;

        /**
         * The pointType value picks the drawing style in draw.
         */
        CircleArea(int x, int y, int r, Paint paint, int pointType) {
            this.radius = r;
            this.centerX = x;
            this.centerY = y;
            this.circlePaint = paint;
            this.whitePaint = new Paint();
            this.type = pointType;
            this.whitePaint.setColor(Color.parseColor("#efefef"));
        }

        public void setCirclePaint(Paint circlePaint) {
            this.circlePaint = circlePaint;
        }

        @Override
        public String toString() {
            return "Circle[" + centerX + ", " + centerY + ", " + radius + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CircleArea)) return false;
            CircleArea circleArea = (CircleArea) o;

            return circleArea.centerX == this.centerX &&
                    circleArea.centerY == this.centerY &&
                    circleArea.radius == this.radius;
        }

        /**
         * MAIN_CHECKPOINT draws three concentric circles: filled, a light ring inset by 5/density,
         * then a filled core inset by 10/density. With radius 25 and density 1, that gives 25, 20
         * and 15. Every other type draws 10 px lower as a hollow ring of radius-10 filled and
         * radius-15 light, which gives 15 and 10.
         */
        void draw(Canvas canvas) {
            switch (type) {
                case MAIN_CHECKPOINT:
                    canvas.drawCircle(centerX, centerY + offset, radius, circlePaint);
                    canvas.drawCircle(centerX, centerY + offset, radius - (5 / density), whitePaint);
                    canvas.drawCircle(centerX, centerY + offset, radius - (10 / density), circlePaint);
                    break;
                default:
                    canvas.drawCircle(centerX, centerY + offset + 10, radius - (10 / density), circlePaint);
                    canvas.drawCircle(centerX, centerY + offset + 10, radius - (15 / density), whitePaint);
                    break;
            }
        }
    }

    private class Connector{
        RectF rectF;
        Connector(RectF rectF){
            this.rectF = rectF;
        }
        void draw(Canvas canvas){
            // Zero corner radii make this a plain rectangle.
            canvas.drawRoundRect(rectF,0,0,barBasePaint);
        }
    }

    private void initCheckPoints(){
        // A new list replaces what the last one drew.
        circleAreas.clear();
        bazookaTexts.clear();
        connectors.clear();
        // All circles share x = 50, and the first sits at the top padding.
        int startX = 50, startY = getPaddingTop(),lastHeight = 0;
        BazookaText bazookaText;
        CircleArea circleArea;
        int errorPatch = 200;
        for(int i=1;i<=checkPoints;i++){
            // Labels read "(" + changedDate + ") " + description.
            CharSequence text = "("+orderTrackingList.get(i - 1).changedDate+") "+orderTrackingList.get(i - 1).description;
            bazookaText = new BazookaText(text,textPaint,width-errorPatch);
            // Each circle gets its own Paint, so recoloring one circle leaves the others alone.
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.parseColor("#53C358"));
            circleArea = new CircleArea(startX,startY,radius,circlePaint,orderTrackingList.get(i-1).type);
            // A layout shorter than 120 px gives a 160 px step; otherwise the step is its height +
            // 20. So 90 gives 160, 150 gives 170, and 130 gives 150.
            lastHeight = (120>bazookaText.staticLayout.getHeight())?160: bazookaText.staticLayout.getHeight()+20;
            // The next circle sits one step below this one.
            startY += lastHeight;
            circleAreas.add(circleArea);
            bazookaTexts.add(bazookaText);
        }
        //Initialize Connector Areas
        for(int i=0;i<checkPoints-1;i++){
            int currX = circleAreas.get(i).centerX, currY = circleAreas.get(i).centerY, currR = circleAreas.get(i).radius,
                    nextY = circleAreas.get(i + 1).centerY;
            RectF rectangle = new RectF(currX - 2, currY + offset + currR, currX + 2, nextY + offset);
            connectors.add(new Connector(rectangle));
        }
        // This is the height of the last row's top plus its text. For example, centerY 320, offset
        // 50 and text height 60 give 430. The guard skips an empty list.
        if(circleAreas.size()>0) {
            int x = circleAreas.get(circleAreas.size() - 1).centerY + offset;
            BazookaText bazookaText1 = bazookaTexts.get(bazookaTexts.size()-1);
            this.height = x+ bazookaText1.staticLayout.getHeight();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        for(CircleArea circleArea:circleAreas){
            circleArea.draw(canvas);
            canvas.save();
            // The label origin moves to x = radius + offset + 20 (95 for radius 25) and y =
            // centerY + 30. save/restore keeps this translation out of the circle and connector
            // draws, which use absolute coordinates.
            canvas.translate(circleArea.radius+offset+20,circleArea.centerY+30);
            bazookaTexts.get(i).draw(canvas);
            canvas.restore();
            // This bound is needed because connectors has one entry fewer than circleAreas.
            if(i<checkPoints-1) {
                connectors.get(i).draw(canvas);
            }
            i+=1;
        }
        barBasePaint.setStrokeWidth(30);
        if(rLeft!=0 && rTop !=0)
            canvas.drawLine(rLeft,rTop,rRight,rBottom,barBasePaint);
    }

    private int measureHeight(int measureSpec) {
        // height is 0 until a non-empty list has been laid out.
        int k = getPaddingTop()+getPaddingBottom()+height;
        return resolveSizeAndState(k, measureSpec, 0);
    }

    private int measureWidth(int measureSpec){
        // Only the padding is requested, so the width comes from the parent's spec; under an
        // unspecified spec the view is just its padding wide.
        return resolveSizeAndState(getPaddingLeft()+getPaddingRight(), measureSpec,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
    }
}
