/*
 * Extends ScrollView so that each scroll position change is also passed to one registered
 * ScrollListener, along with the new and old x and y.
 */
package com.veldania.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its ScrollListener of every scroll.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Only one listener is held. Setting another one replaces it, and setting null stops the
     * callbacks.
     */
    private ScrollListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, so the view's state is already updated when the listener is
        // told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
