/*
 * Fetches the category tree through the PLP API client, parses it into the factory outlet's
 * categories and inflates their rows into the category container at the given level.
 */
package com.veldania.fragments;

import com.veldania.parser.CategoryParser2;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.network.PlpApiClient;

import java.util.ArrayList;

/**
 * Loads the category tree for the factory outlet's category tab, adds its rows (at the given
 * level) and then shows the tab.
 */
class CategoryLoadTask {
    private final FactoryOutlet fragment;
    private final int level;

    CategoryLoadTask(FactoryOutlet fragment, int level) {
        this.fragment = fragment;
        this.level = level;
    }

    void execute() {
        PlpApiClient.getInstance().fetchCategoryTree(fragment.activity, "", (response, status) -> {
            // A nonzero status, or a fragment whose view is gone, ends the callback, so no rows
            // are built after the screen is torn down.
            if (status != 0 || fragment.getView() == null) {
                return;
            }
            // The parsed categories are copied into a fresh ArrayList held by the fragment.
            fragment.categories = new ArrayList<>(new CategoryParser2().parseCategories(response));
            CommonUtils.addCategoryViews(fragment.activity, fragment, fragment.categories, fragment.categoryList, false, level, true);
            // The tab is selected through the fragment's click handler with the tab view, and only
            // when at least one row was added.
            if (fragment.categoryList.getChildCount() > 0) {
                fragment.onClick(fragment.shopByCat);
            }
        });
    }
}
