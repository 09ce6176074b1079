/*
 * Scrolls a top seller row forward by one visible width, limited to the distance left before the
 * end of its items.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The right arrow of a top seller section: scrolls its items on by one width of the scroller, no
 * further than the end of the items.
 */
class ScrollRightClickListener implements View.OnClickListener {
    private final HorizontalScrollView scroller;
    private final LinearLayout items;

    ScrollRightClickListener(TopSeller fragment, HorizontalScrollView scroller, LinearLayout items) {
        this.scroller = scroller;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        // rest is what remains off-screen on the right: items 1200 wide, scrolled 500, with a
        // 400-wide scroller, leave 300.
        int rest = items.getWidth() - scroller.getScrollX() - scroller.getWidth();
        // The step is the smaller of the width and rest, never below 0, so 300 in that case.
        scroller.smoothScrollBy(Math.max(0, Math.min(scroller.getWidth(), rest)), 0);
    }
}
