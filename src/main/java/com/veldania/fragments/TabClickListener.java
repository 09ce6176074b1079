/*
 * Passes every tab click unchanged to FactoryOutlet.onClick, so the fragment's own click handling
 * decides what the view means.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * Hands a factory outlet tab's click on to the screen, which switches between categories and
 * brands.
 */
class TabClickListener implements View.OnClickListener {
    private final FactoryOutlet fragment;

    TabClickListener(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onClick(v);
    }
}
