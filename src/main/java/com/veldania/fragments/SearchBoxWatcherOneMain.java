/*
 * On a tap, refilters the brand list by the in-page search box's text with no letter filter, just
 * as the top box's icon does.
 */
package com.veldania.fragments;

import android.view.View;

/**
 * The icon of the factory outlet's in-page brand search box: lists the brands holding its text.
 */
class SearchBoxWatcherOneMain implements View.OnClickListener {
    private final FactoryOutlet fragment;

    SearchBoxWatcherOneMain(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FactoryOutletLoadTask.showBrands(fragment, "", fragment.searchBoxMain.getText().toString());
    }
}
