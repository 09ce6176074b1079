/*
 * Draws a horizontal row of check points, each a ringed circle with a title above and a smaller
 * detail text below, joined to the next point by a thin bar. setChecksPoints stores the list and
 * calls buildLayout, which turns it into CheckPointItem nodes and RoundRectBar segments, but only
 * when the list holds exactly pointCount entries. onDraw paints the bars first and the nodes over
 * them. Points up to selectedCount are green and the rest grey. Each CheckPointItem constructor
 * writes the shared maxLabelHeight and contentHeight fields, and onMeasure reads contentHeight for
 * the view's height.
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
import android.util.DisplayMetrics;
import android.view.View;

import com.veldania.R;

import java.util.ArrayList;
import java.util.List;

public class MyBazooka extends View {

    /**
     * Built by buildLayout, one per check point in left-to-right order, and cleared on every
     * rebuild.
     */
    private List<CheckPointItem> nodes = new ArrayList<>();

    private List<CheckPoint> checkPoints = new ArrayList<>();

    /**
     * One bar between each pair of neighbouring nodes, so one fewer than the nodes.
     */
    private List<RoundRectBar> bars = new ArrayList<>();

    /**
     * Pixel sizes whose defaults the theme attributes read in init can replace.
     */
    private int labelTextSize = 12, circleRadius = 30;

    /**
     * Tallest node height in pixels; each CheckPointItem constructor can raise it and nothing here
     * lowers it, and measureHeight adds padding to it.
     */
    private int contentHeight = 0;

    private int pointCount = 4;

    /**
     * Node i is green when i <= selectedCount, and bar i when i < selectedCount.
     */
    private int selectedCount = 0;

    /**
     * Tallest title layout seen so far, used to put every circle on the same row.
     */
    private int maxLabelHeight = 0;

    public MyBazooka(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MyBazooka(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Runs before the attributes are read, and with the initial empty list it only clears
        // nodes and bars and returns.
        buildLayout();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyBazooka, 0, 0);

        // Index 1 is read as the label text size and index 0 as the circle radius. An unset
        // attribute keeps the field default.
        labelTextSize = a.getDimensionPixelSize(1, labelTextSize);

        circleRadius = a.getDimensionPixelSize(0, circleRadius);
    }

    private void buildLayout() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int disPlayWidth = dm.widthPixels;
        // Uses the whole display width, not the view's. With a 1080 px display and no padding,
        // 1080 - 1080/4 = 810, so neighbouring nodes sit 810/3 = 270 px apart.
        int width = disPlayWidth - (disPlayWidth / pointCount) - getPaddingRight() - getPaddingLeft();
        nodes.clear();
        bars.clear();
        // Any other size, including an empty list, leaves nothing to draw.
        if (checkPoints.size() != pointCount)
            return;

        for (int i = 0; i < pointCount; i++) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(labelTextSize);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#353535"));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (i <= selectedCount) {
                paint.setColor(Color.parseColor("#53c358"));
            } else {
                paint.setColor(Color.GRAY);
            }

            // The last node is pulled left by circleRadius, so in the 810 px example it starts at
            // 810 - 30 = 780 instead of 810.
            if (i == pointCount - 1) {
                CheckPointItem node = new CheckPointItem((width / (pointCount - 1)) * i - circleRadius, 180, circleRadius, textPaint, paint, checkPoints.get(i).label, checkPoints.get(i).detail);
                nodes.add(node);
            } else {
                // 180 is passed as w, the widest a title or detail may be before it wraps.
                CheckPointItem node = new CheckPointItem((width / (pointCount - 1)) * i, 180, circleRadius, textPaint, paint, checkPoints.get(i).label, checkPoints.get(i).detail);
                nodes.add(node);
            }
        }

        // Needs a second pass after every constructor has run, because maxLabelHeight is only
        // final once all titles are laid out; this puts every circle at the same centre y.
        for (int i = 0; i < pointCount; i++) {
            nodes.get(i).getCircle().centerY = maxLabelHeight + nodes.get(i).getCircle().radius + 50;
        }

        Paint greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.parseColor("#53c358"));
        Paint greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint.setColor(Color.GRAY);

        // Bar i runs from the centre x of node i to that of node i+1 and is 6 px tall around the
        // shared centre y. With selectedCount 2 and four nodes, bars 0 and 1 are green and bar 2
        // is grey.
        for (int i = 0; i < nodes.size() - 1; i++) {
            if (i < selectedCount) {
                RectF rec = new RectF(nodes.get(i).getCircle().centerX, nodes.get(i).getCircle().centerY - 3, nodes.get(i + 1).getCircle().centerX, nodes.get(i).getCircle().centerY + 3);
                bars.add(new RoundRectBar(rec, greenPaint));
            } else {
                RectF rec = new RectF(nodes.get(i).getCircle().centerX, nodes.get(i).getCircle().centerY - 3, nodes.get(i + 1).getCircle().centerX, nodes.get(i).getCircle().centerY + 3);
                bars.add(new RoundRectBar(rec, greyPaint));
            }
        }
    }

    /**
     * Asks for contentHeight plus vertical padding, which an exact or at-most parent spec can
     * override.
     */
    private int measureHeight(int measureSpec) {
        int result = contentHeight + getPaddingTop() + getPaddingBottom();

        result = View.resolveSizeAndState(result, measureSpec, 0);

        return result;
    }

    /**
     * Only the padding is requested, so the width comes from the parent's spec; under an
     * unspecified spec it is just the padding.
     */
    private int measureWidth(int measureSpec) {
        int result = getPaddingLeft() + getPaddingRight();

        result = View.resolveSizeAndState(result, measureSpec, 0);

        return result;
    }

    /**
     * Returns the view's own list, and changes to it are not drawn until setChecksPoints rebuilds
     * the nodes.
     */
    public List<CheckPoint> getCheckPoints() {
        return checkPoints;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).draw(canvas);
        }

        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Keeps the given list itself, which must hold exactly pointCount entries to be drawn;
     * requestLayout lets the new contentHeight reach onMeasure.
     */
    public void setChecksPoints(List<CheckPoint> checkPoint) {
        this.checkPoints = checkPoint;
        buildLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Only stored, so colours change at the next buildLayout; call this before setChecksPoints.
     */
    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    private static class Circle extends BaseNode {

        int radius;

        int centerX;

        int centerY;

        Paint paint;

        Paint innerPaint;

        Circle(int centerX, int centerY, int radius, Paint paint) {
            this.radius = radius;
            this.centerX = centerX;
            this.centerY = centerY;
            this.paint = paint;
            this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerPaint.setColor(Color.parseColor("#ffffff"));
        }

        void draw(Canvas canvas) {
            canvas.drawCircle(centerX, centerY, radius, paint);
            // With radius 30 the outer disc is 30, the white disc 24 and the coloured core 19.5,
            // leaving a white ring between 19.5 and 24.
            canvas.drawCircle(centerX, centerY, radius * 8 / 10.0F, innerPaint);
            canvas.drawCircle(centerX, centerY, radius * 65 / 100.0F, paint);
        }

        @Override
        public String toString() {
            return "Circle[" + centerX + ", " + centerY + ", "
                    + radius + "]";
        }

    }


    /**
     * Not static, because its constructor updates the view's maxLabelHeight and contentHeight.
     */
    class CheckPointItem extends BaseNode {

        int w, x, radius;

        StaticLayout titleLayout, subtitleLayout;

        private Circle circle;

        private TextPaint textPaint;

        private String title, subtitle;

        CheckPointItem(int Newx, int w, int radius, TextPaint paint, Paint checkPointPaint, String title, String subtitle) {
            textPaint = paint;
            this.title = title;
            this.subtitle = subtitle;
            this.w = w;
            this.radius = radius;
            this.x = Newx;

            // Shrinks only the local w to the title's measured width, so this.w keeps 180 while
            // the layout and the circle centre use the smaller value; a 100 px title gives a
            // circle centred at x + 50.
            if (paint.measureText(title) < w)
                w = (int) textPaint.measureText(title);
            titleLayout = new StaticLayout("" + title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            if (maxLabelHeight < titleLayout.getHeight()) {
                maxLabelHeight = titleLayout.getHeight();
            }

            // buildLayout's second pass replaces this centre y once maxLabelHeight is known.
            this.circle = new Circle(x + w / 2, titleLayout.getHeight() + radius + 50, radius, checkPointPaint);

            TextPaint subTextPaint = new TextPaint(textPaint);
            // Detail text is 90% of the title size, so 12 px becomes 10.8 px.
            subTextPaint.setTextSize(textPaint.getTextSize() * 90 / 100);

            // Capped by the possibly shrunk w, so a detail wider than its title wraps at the
            // title's width.
            int subW = w;
            if (subTextPaint.measureText(subtitle) < w) {
                subW = (int) subTextPaint.measureText(subtitle);
            }

            subtitleLayout = new StaticLayout("" + subtitle, subTextPaint, subW, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            // Title, detail and the circle's diameter plus 70 px of gaps; contentHeight keeps the
            // largest over all nodes.
            int height = (titleLayout.getHeight() + subtitleLayout.getHeight() + (radius * 2)) + 70;
            if (contentHeight < height)
                contentHeight = height;
        }

        void draw(Canvas canvas) {

            circle.draw(canvas);

            canvas.save();
            // Puts the title's bottom 10 px above the circle's top edge.
            canvas.translate(x, circle.centerY - titleLayout.getHeight() - radius - 10);
            titleLayout.draw(canvas);
            canvas.restore();

            canvas.save();
            // Centres the detail on the circle horizontally, with its top one detail height plus
            // 10 px below the circle's centre.
            canvas.translate(circle.centerX - subtitleLayout.getWidth() / 2.0F, circle.centerY + subtitleLayout.getHeight() + 10);
            subtitleLayout.draw(canvas);
            canvas.restore();
        }

        Circle getCircle() {
            return circle;
        }
    }

    private static class RoundRectBar {

        RectF rect;

        Paint paint;

        RoundRectBar(RectF rect, Paint paint) {
            this.rect = rect;
            this.paint = paint;
        }

        void draw(Canvas canvas) {
            // Corner radii of 0 draw a plain rectangle.
            canvas.drawRoundRect(rect, 0, 0, paint);
        }
    }

    abstract static class BaseNode {

    }

    /**
     * Label becomes a point's title and detail the smaller text beneath it.
     */
    public static class CheckPoint {
        public String label;
        public String detail;

        @Override
        public String toString() {
            return label;
        }
    }
}
