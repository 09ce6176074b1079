/*
 * Places children left to right and wraps to a new row when the next child would pass the right
 * padding. onMeasure measures every visible child, works out the total height and stores the
 * tallest child-plus-margin in rowHeight; onLayout then uses that one value as the step between
 * all rows, so rows are spaced evenly by the tallest child. Children must carry FlowLayoutParams,
 * and any params supplied are replaced with the default spacing.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Set only by onMeasure's path for a non-unspecified width; onLayout reads it.
     */
    private int rowHeight;

    public FlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(final LayoutParams p) {
        // Rejecting other params makes the framework convert them through generateLayoutParams,
        // which drops them.
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(FlowLayoutParams.DEFAULT_HORIZONTAL_PADDING, FlowLayoutParams.DEFAULT_VERTICAL_PADDING);
    }

    @Override
    protected LayoutParams generateLayoutParams(final LayoutParams p) {
        // The given params are ignored; the result always has default spacing and zero width and
        // height.
        return new FlowLayoutParams(FlowLayoutParams.DEFAULT_HORIZONTAL_PADDING, FlowLayoutParams.DEFAULT_VERTICAL_PADDING);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int count = getChildCount();
        final int width = r - l;

        int curWidth;
        int curHeight;
        int curLeft;
        int curTop;
        View child;

        curLeft = getPaddingLeft();
        curTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            curWidth = child.getMeasuredWidth();
            curHeight = child.getMeasuredHeight();
            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // Example: width 500, no padding, curLeft 450 and a child 80 wide gives 530 > 500, so
            // the child starts a new row.
            if (curLeft + curWidth > width - getPaddingRight()) {
                curLeft = getPaddingLeft();
                curTop += rowHeight;
            }

            child.layout(curLeft, curTop, curLeft + curWidth, curTop + curHeight);
            // Horizontal spacing follows each child; vertical spacing is already included in
            // rowHeight.
            curLeft += curWidth + lp.horizontalMargin;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Falls back to the inherited measurement, which does not measure the children and
            // leaves rowHeight from any previous pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        int lineHeight = 0;
        int xPos = getPaddingLeft();
        int yPos = 0;

        final int childHeightMeasureSpec;
        // An at-most height caps each child; otherwise, including an exact height, children
        // measure with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            final int childW = child.getMeasuredWidth();
            // A running maximum across all children, not reset per row; heights 30, 50 and 30 with
            // margin 1 give 51 from the second child on.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalMargin);

            if (xPos + childW > getPaddingLeft() + width) {
                xPos = getPaddingLeft();
                yPos += lineHeight;
            }

            xPos += childW + lp.horizontalMargin;
        }
        this.rowHeight = lineHeight;

        // With no height limit the result is the content height, e.g. two wraps at 51 give yPos
        // 102 plus 51 = 153.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = yPos + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            final int result = yPos + lineHeight;
            if (result < height) {
                height = result;
            }
        }
        // Width always fills the whole spec size.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Fixed spacing in pixels after each child and under each row, both 1 by default.
     */
    static class FlowLayoutParams extends ViewGroup.LayoutParams {

        static final int DEFAULT_HORIZONTAL_PADDING = 1;
        static final int DEFAULT_VERTICAL_PADDING = 1;

        final int horizontalMargin;
        final int verticalMargin;

        FlowLayoutParams(final int horizontalMargin, final int verticalMargin) {
            super(0, 0);
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }
}
