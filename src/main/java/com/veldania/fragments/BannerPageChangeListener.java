/*
 * Sends an analytics event each time a banner page becomes selected, for either the factory outlet
 * or the category screen. Only the host activity is kept, taken once at construction.
 */
package com.veldania.fragments;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.veldania.analytics.GoogleTracker;

/**
 * Tracks each banner swiped to, as the category landing screen does.
 */
class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final Activity activity;

    BannerPageChangeListener(FactoryOutlet fragment) {
        this.activity = fragment.activity;
    }

    BannerPageChangeListener(CategoryList fragment) {
        this.activity = fragment.activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The label is the zero-based page index as text, so the third banner reports "2".
        GoogleTracker.trackEvent("HomeScreen Top Banner", "Swipe", "" + position, activity);
    }
}
