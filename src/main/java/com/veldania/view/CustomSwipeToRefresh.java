/*
 * Keeps the x of each touch-down in downX and compares later moves against it, so the check
 * depends on ACTION_DOWN arriving before the moves.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that does not intercept touch events once the horizontal
 * movement exceeds the touch slop, so horizontal scrolling of child views is not
 * taken as a refresh gesture.
 */

public class CustomSwipeToRefresh extends SwipeRefreshLayout
{
    private int touchSlop;
    private float downX;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Touch slop is scaled to screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x 100, slop 24, move to 130 gives 30 > 24, so the move is not
                // intercepted.
                final float xDiff = Math.abs(ev.getX() - downX);
                if (xDiff > touchSlop) {
                    return false;
                }
        }

        // Downs, small moves and all other actions go to SwipeRefreshLayout's own decision.
        return super.onInterceptTouchEvent(ev);
    }
}
