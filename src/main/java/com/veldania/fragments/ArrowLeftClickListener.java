/*
 * Steps the factory outlet's banner pager back one page on each arrow tap, reading the current
 * page and the banner count from the fragment every time.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * The factory outlet banner's left arrow: one banner back, from the first to the last.
 */
class ArrowLeftClickListener implements View.OnClickListener {
    private final FactoryOutlet fragment;

    ArrowLeftClickListener(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int current = fragment.bannerPager.getCurrentItem();
        // With four banners, page 0 goes to 3 and page 2 goes to 1.
        fragment.bannerPager.setCurrentItem(current > 0 ? current - 1 : fragment.bannerCount - 1);
    }
}
