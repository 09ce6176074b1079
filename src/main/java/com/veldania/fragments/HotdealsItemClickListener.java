/*
 * Maps a tapped row of the hot deals list to its category, logs a "HotDeals Category" click with
 * the category's name and opens it.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.CommonUtils;

/**
 * A category row of the hot deals list: opens its product list.
 */
class HotdealsItemClickListener implements AdapterView.OnItemClickListener {
    private final Hotdeals fragment;
    private final ListView listView;

    HotdealsItemClickListener(Hotdeals fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views take the first positions, so with two headers position 2 is the first
        // category.
        int row = position - listView.getHeaderViewsCount();
        // Taps on a header or a footer land outside metaCategories and do nothing.
        if (row < 0 || row >= fragment.metaCategories.size()) {
            return;
        }
        MetacategoriesBean category = fragment.metaCategories.get(row);
        GoogleTracker.trackEvent("HotDeals Category", "Click", category.categoryName, fragment.activity);
        CommonUtils.openCategory(fragment.activity, category.id);
    }
}
