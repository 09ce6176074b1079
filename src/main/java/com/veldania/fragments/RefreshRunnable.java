/*
 * Moves the factory outlet's banner pager to the next page on each run, reading the page and the
 * count fresh from the fragment.
 */
package com.veldania.fragments;

/**
 * Slides the factory outlet banner on by one, from the last to the first; posted by its timer.
 */
class RefreshRunnable implements Runnable {
    private final FactoryOutlet fragment;

    RefreshRunnable(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int current = fragment.bannerPager.getCurrentItem();
        // With three banners the pages go 0, 1, 2, 0.
        fragment.bannerPager.setCurrentItem(current < fragment.bannerCount - 1 ? current + 1 : 0);
    }
}
