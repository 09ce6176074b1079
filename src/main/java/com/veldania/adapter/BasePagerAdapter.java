/*
 * Holds the context given at construction for subclasses; it is final and set once.
 */
package com.veldania.adapter;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the app's view pager adapters, made with the context that inflates their pages.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context context;

    public BasePagerAdapter(Context context) {
        this.context = context;
    }
}
