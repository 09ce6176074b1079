/*
 * Draws a horizontal row of checkpoint markers joined by a track, each with a ring marker, a
 * wrapped title above it and a smaller grey subtitle below. setChecksPoints stores the points and
 * calls buildLayout, which turns them into CheckPointItem and TrackSegment objects with fixed
 * pixel positions; onDraw only paints those cached objects. While items are built they raise the
 * shared maxLabelHeight and contentHeight; buildLayout then uses maxLabelHeight to align the
 * circles, and onMeasure uses contentHeight as the height. setSelectedCount only stores its value,
 * so call it before setChecksPoints for the colours to change.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;

import java.util.ArrayList;
import java.util.List;

public class BazookaFirst extends View {


    private List<CheckPointItem> labels = new ArrayList<>();

    private List<CheckPoint> checkPoints = new ArrayList<>();
    private List<TrackSegment> segments = new ArrayList<>();

    private int textSize = 12;
    private int circleRadius = 30;
    /**
     * Largest item height seen; only ever raised, so it keeps values from earlier builds.
     */
    private int contentHeight = 0;
    /**
     * buildLayout places points only when the list has exactly this many entries.
     */
    private int checkPointCount = 4;
    private int selectedCount = 0;

    /**
     * Tallest title layout height seen; like contentHeight it is only raised, never lowered.
     */
    private int maxLabelHeight = 0;

    public BazookaFirst(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BazookaFirst(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context,
                                AttributeSet attrs, int defStyle) {


        // Runs before the attributes below are read, and with the empty starting list it only
        // clears and returns, so the styled textSize and circleRadius are first used on the next
        // buildLayout call.
        buildLayout();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MyBazooka,
                0, 0
        );

        // Reads by styleable position, index 1 for text size and index 0 for radius, keeping each
        // field's default when the attribute is unset.
        textSize = a.getDimensionPixelSize(1, textSize);
        circleRadius = a.getDimensionPixelSize(0, circleRadius);
    }

    private void buildLayout() {

        // Spacing comes from the full screen width in system display metrics, not from this view's
        // measured width.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // With a 1080 px screen, four points and no padding, w is 1080 - 270 = 810, giving a step
        // of 810 / 3 = 270 between item starts.
        int w = (int) (width - (width / checkPointCount) - (getPaddingRight() + getPaddingLeft()));
        int labelWidth = 180;

        labels.clear();
        segments.clear();

        // Any other size leaves both lists empty, so nothing is drawn.
        if (checkPoints.size() != checkPointCount)
            return;


        for (int i = 0; i < checkPointCount; i++) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#53C358"));


            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The <= makes the point at selectedCount green too; with selectedCount 2, points 0, 1
            // and 2 are green and point 3 is grey.
            if (i <= selectedCount) {
                paint.setColor(Color.parseColor("#53c358"));
            } else {
                paint.setColor(Color.GRAY);
            }

            CheckPointItem item;
            // The last item starts circleRadius further left, for example 810 - 30 = 780 instead
            // of 810.
            if(i == checkPointCount -1){
                item = new CheckPointItem(((w / (checkPointCount - 1)) * i)-circleRadius, labelWidth, circleRadius, textPaint, paint, checkPoints.get(i).title, checkPoints.get(i).subtitle);
            }else{
                item = new CheckPointItem(((w / (checkPointCount - 1)) * i), labelWidth, circleRadius, textPaint, paint, checkPoints.get(i).title, checkPoints.get(i).subtitle);
            }


            labels.add(item);
        }

        for (int i = 0; i < checkPointCount; i++) {
            // Each item first set its circle from its own title height; this puts every circle on
            // one line below the tallest title.
            labels.get(i).circle.centerY = maxLabelHeight + labels.get(i).circle.radius + 50;
        }


        Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelected.setColor(Color.parseColor("#53c358"));

        Paint paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground.setColor(Color.GRAY);
        if (labels.size() > 1) {
            for (int i = 0; i < labels.size() - 1; i++) {
                // A strict < because segment i joins point i to point i + 1; with selectedCount 2,
                // segments 0 and 1 are green and end at green point 2.
                if (i < selectedCount) {
                    // A 6 px tall bar from one circle centre to the next, centred on the shared
                    // circle line.
                    RectF shape = new RectF(
                            (float) labels.get(i).getCircle().centerX,
                            (float) labels.get(i).getCircle().centerY - 3,
                            (float) labels.get(i + 1).getCircle().centerX,
                            (float) labels.get(i).getCircle().centerY + 3);

                    segments.add(
                            new TrackSegment(
                                    shape,
                                    paintSelected)
                    );
                } else {
                    RectF shape = new RectF(
                            (float) labels.get(i).getCircle().centerX,
                            (float) labels.get(i).getCircle().centerY - 3,
                            (float) labels.get(i + 1).getCircle().centerX,
                            (float) labels.get(i).getCircle().centerY + 3);
                    segments.add(
                            new TrackSegment(shape,
                                    paintBackground)
                    );
                }

            }
        }

    }

    private int measureHeight(int measureSpec) {
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        int result = contentHeight + paddingVertical;

        // Returns the spec size when it is exact and the smaller of the two under an at-most
        // limit.
        return resolveSizeAndState(
                result,
                measureSpec,
                0
        );
    }

    private int measureWidth(int measureSpec) {
        // Width asks only for padding, so wrap_content gives a view as wide as its padding.
        int result = 0;

        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        result += paddingHorizontal;


        return resolveSizeAndState(
                result,
                measureSpec,
                0
        );
    }

    public static class CheckPoint {
        public String title;
        public String subtitle;

        @Override
        public String toString() {
            return title;
        }

    }

    /**
     * Returns the live list; edits to it are not laid out until setChecksPoints runs again.
     */
    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    abstract static class BaseDrawable {
    }

    private static class TrackSegment {
        RectF bounds;
        Paint paint;

        TrackSegment(RectF bounds, Paint paint) {
            this.bounds = bounds;
            this.paint = paint;
        }

        void draw(Canvas canvas) {
            // Zero corner radii draw a plain rectangle.
            canvas.drawRoundRect(bounds, 0, 0, paint);
        }
    }

    private static class CircleMarker extends BaseDrawable {

        int radius;
        int centerX;
        int centerY;
        Paint paint;
        Paint paintBter;

        CircleMarker(int centerX, int centerY, int radius, Paint paint) {
            this.radius = radius;
            this.centerX = centerX;
            this.centerY = centerY;
            this.paint = paint;

            this.paintBter = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paintBter.setColor(Color.parseColor("#ffffff"));

        }

        /**
         * Outer disc, white disc at 80 % and inner disc at 65 % form a ring with a dot; radius 30
         * gives 30, 24 and 19.5.
         */
        void draw(Canvas canvas) {
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.drawCircle(centerX, centerY, radius * 8 / 10.0f, paintBter);
            canvas.drawCircle(centerX, centerY, radius * 65 / 100.0f, paint);
        }

        @Override
        public String toString() {
            return "Circle[" + centerX + ", " + centerY + ", " + radius + "]";
        }
    }


    /**
     * Not static, because building an item updates the view's maxLabelHeight and contentHeight.
     */
    class CheckPointItem extends BaseDrawable {
        private CircleMarker circle;

        private StaticLayout titleLayout;
        private StaticLayout subtitleLayout;

        private String title, subtitle;

        private TextPaint textPaint;

        private int left, labelWidth, radius;


        CheckPointItem(int start, int labelWidth, int radius, TextPaint textPaint, Paint paint
                , String title, String subtitle) {
            super();

            this.textPaint = textPaint;
            this.title = title;
            this.subtitle = subtitle;
            this.labelWidth = labelWidth;
            this.radius = radius;

            this.left = start;


            // The title is as wide as its text but at most labelWidth, so longer titles wrap
            // inside the StaticLayout.
            int titleWidth = (int) textPaint.measureText(title) < labelWidth ? (int) textPaint.measureText(title) : labelWidth;

            titleLayout = new StaticLayout("" + title, this.textPaint, titleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (maxLabelHeight < titleLayout.getHeight())
                maxLabelHeight = titleLayout.getHeight();

            // The circle is centred under the title; its centerY here is replaced by the shared
            // value in buildLayout.
            circle = new CircleMarker(
                    (start + titleWidth / 2),
                    titleLayout.getHeight() + radius + 50,
                    radius,
                    paint
            );


            TextPaint textPaintSub = new TextPaint(this.textPaint);
            // The subtitle uses a copy of the title paint at 90 % size in grey, so the title paint
            // stays unchanged.
            textPaintSub.setTextSize(this.textPaint.getTextSize() * 90 / 100);
            textPaintSub.setColor(Color.parseColor("#555555"));
            // the subtitle is no wider than the title layout
            int subtitleWidth = (int) textPaintSub.measureText(subtitle) < titleWidth ? (int) textPaintSub.measureText(subtitle) : titleWidth;

            subtitleLayout = new StaticLayout("" + subtitle, textPaintSub, subtitleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            // Title, subtitle, circle diameter and 70 px of gaps; the largest item sets
            // contentHeight.
            int itemHeight = titleLayout.getHeight() + subtitleLayout.getHeight() + (radius * 2) + 70;

            if (contentHeight < itemHeight)
                contentHeight = itemHeight;


        }

        void draw(Canvas canvas) {
            circle.draw(canvas);
            //Main Title
            canvas.save();
            // Places the title's bottom 10 px above the circle top; with radius 30 and centerY
            // 120, a 40 px and a 20 px title both end at y 80.
            canvas.translate(left, circle.centerY - titleLayout.getHeight() - radius - 10);
            titleLayout.draw(canvas);
            canvas.restore();


            //SubTitle

            canvas.save();
            // The subtitle is centred on the circle's x, and its top sits its own height plus 10
            // px below the centre.
            canvas.translate(circle.centerX - subtitleLayout.getWidth() / 2.0f, circle.centerY + subtitleLayout.getHeight() + 10);
            subtitleLayout.draw(canvas);
            canvas.restore();
        }

        CircleMarker getCircle() {
            return circle;
        }


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Segments are painted first so the circles cover the track ends.
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).draw(canvas);
        }

        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).draw(canvas);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec)
        );
    }

    public void setChecksPoints(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
        buildLayout();
        // Layout is requested because the rebuild may have raised contentHeight.
        requestLayout();
        invalidate();
    }

    public void setSelectedCount(int count) {
        // Does not rebuild or redraw; the value only affects the next buildLayout.
        selectedCount = count;
    }

}
