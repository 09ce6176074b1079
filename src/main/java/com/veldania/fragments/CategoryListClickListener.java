/*
 * Forwards every click it receives to the category screen's own onClick, passing the clicked view
 * unchanged.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * Hands a click on the category screen on to the screen (the banner arrows).
 */
class CategoryListClickListener implements View.OnClickListener {
    private final CategoryList fragment;

    CategoryListClickListener(CategoryList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onClick(v);
    }
}
