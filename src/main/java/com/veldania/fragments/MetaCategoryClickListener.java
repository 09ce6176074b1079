/*
 * Opens the category behind a tapped grid cell after logging an "AllCategories Grid" click with
 * the category's name.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.CommonUtils;

/**
 * A cell of the all-categories grid: opens the category's product list.
 */
class MetaCategoryClickListener implements AdapterView.OnItemClickListener {
    private final GridViewForCategories fragment;

    MetaCategoryClickListener(GridViewForCategories fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes metaCategories directly, with no header offset, so the adapter
        // must list exactly these categories in the same order.
        MetacategoriesBean category = fragment.metaCategories.get(position);
        GoogleTracker.trackEvent("AllCategories Grid", "Click", category.categoryName, fragment.activity);
        CommonUtils.openCategory(fragment.activity, category.id);
    }
}
