/*
 * Combines a ViewPager page-change listener with setters for a ViewPager and a further page-change
 * listener.
 */
package com.veldania.adapter;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerHost extends ViewPager.OnPageChangeListener {
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void setViewPager(ViewPager pager);
}
