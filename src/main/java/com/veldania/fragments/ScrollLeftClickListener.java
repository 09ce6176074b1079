/*
 * Scrolls a top seller row back by one visible width on each tap of its left arrow.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The left arrow of a top seller section: scrolls its items back by one width of the scroller.
 */
class ScrollLeftClickListener implements View.OnClickListener {
    private final HorizontalScrollView scroller;

    ScrollLeftClickListener(TopSeller fragment, HorizontalScrollView scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onClick(View v) {
        // HorizontalScrollView clamps the negative offset at the start, so near the left edge the
        // row stops at 0.
        scroller.smoothScrollBy(-scroller.getWidth(), 0);
    }
}
