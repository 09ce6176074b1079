/*
 * On a tap, refilters the factory outlet's brand list by the top search box's text and clears any
 * letter filter.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * The icon of the factory outlet's brand search box: lists the brands holding the box's text.
 */
class SearchBoxWatcherOne implements View.OnClickListener {
    private final FactoryOutlet fragment;

    SearchBoxWatcherOne(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FactoryOutletLoadTask.showBrands(fragment, "", fragment.searchBox.getText().toString());
    }
}
