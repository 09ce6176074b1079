/*
 * Maps a tapped row of the category screen to its subcategory and opens it, logging a "Category
 * Item" click with the category's name first.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.CommonUtils;

/**
 * A subcategory row of the category screen (past the banner header, if any): opens its product
 * list.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    private final CategoryList fragment;
    private final ListView listView;

    CategoryItemClickListener(CategoryList fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so with one banner header position 3 is row 2 of
        // metaCategories.
        int row = position - listView.getHeaderViewsCount();
        // Taps on a header or on a footer fall outside metaCategories and are ignored.
        if (row < 0 || row >= fragment.metaCategories.size()) {
            return;
        }
        MetacategoriesBean category = fragment.metaCategories.get(row);
        GoogleTracker.trackEvent("Category Item", "Click", category.categoryName, fragment.activity);
        CommonUtils.openCategory(fragment.activity, category.id);
    }
}
