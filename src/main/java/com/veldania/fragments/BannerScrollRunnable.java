/*
 * Advances the category screen's banner pager one page per run, reading the current page and count
 * from the fragment; it runs on the thread of the handler it is posted to.
 */
package com.veldania.fragments;

/**
 * Slides the category banner on by one, from the last to the first; posted by its timer.
 */
class BannerScrollRunnable implements Runnable {
    private final CategoryList fragment;

    BannerScrollRunnable(CategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int current = fragment.viewPager.getCurrentItem();
        // With three banners the pages go 0, 1, 2, 0.
        fragment.viewPager.setCurrentItem(current < fragment.bannerCount - 1 ? current + 1 : 0);
    }
}
