/*
 * Steps the factory outlet's banner pager on one page on each arrow tap, reading the current page
 * and the banner count from the fragment every time.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * The factory outlet banner's right arrow: one banner on, from the last to the first.
 */
class ArrowRightClickListener implements View.OnClickListener {
    private final FactoryOutlet fragment;

    ArrowRightClickListener(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int current = fragment.bannerPager.getCurrentItem();
        // With four banners, page 3 wraps to 0 and page 1 goes to 2.
        fragment.bannerPager.setCurrentItem(current < fragment.bannerCount - 1 ? current + 1 : 0);
    }
}
