/*
 * Makes a ViewPager appear to loop, assuming the adapter repeats a page at each end. The caller
 * must register it as the pager's page change listener, since the constructor does not. It then
 * jumps silently from an end page to the matching inner page and forwards events to an optional
 * listener, with positions shifted down by one.
 */
package com.veldania.helpers;

import androidx.viewpager.widget.ViewPager;

public class CircularViewPagerHelper implements ViewPager.OnPageChangeListener {

    public static final int SET_ITEM_DELAY = 300;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public CircularViewPagerHelper(ViewPager viewPager) {
        mViewPager = viewPager;
        // Starts on the first real page; index 0 is the end copy.
        mViewPager.setCurrentItem(1, false);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageSelected(final int position) {
        handleSetCurrentItemWithDelay(position);
        invokeOnPageSelected(position);
    }

    private void handleSetCurrentItemWithDelay(final int position) {
        // The jump is posted 300 ms later instead of being made inside the selection callback.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSetCurrentItem(position);
            }
        }, SET_ITEM_DELAY);
    }

    private void handleSetCurrentItem(final int position) {
        // Example: with 5 pages, selecting 0 jumps to 3 and selecting 4 jumps to 1, while inner
        // pages stay. An adapter must be set.
        final int lastPosition = mViewPager.getAdapter().getCount() - 1;
        if (position == 0) {
            mViewPager.setCurrentItem(lastPosition - 1, false);
        } else if (position == lastPosition) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    private void invokeOnPageSelected(int position) {
        if (mListener != null) {
            // The shift makes the first real page 0; selecting the leading copy reports -1.
            mListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invokeOnPageScrollStateChanged(state);
    }

    private void invokeOnPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}
