/*
 * Contract for page indicators: attach them to a ViewPager and pass the pager's page-change events
 * on to one listener.
 */
package com.veldania.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * A page indicator bound to a ViewPager (CirclePageIndicator); it hands the pager's page events on
 * to the listener set on it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
