/*
 * Robolectric tests cover the category bar over a product list. The tree picker is opened from a
 * category list and the full-screen picker from a search, a subcategory is reached from a top
 * category, and the list is checked to narrow to it. opened taps the bar until home starts the
 * wanted picker, since the picker's data arrives after the list. The picker is then built from
 * that intent, and its rows are found by their text with rowWithText. Two more tests hand a filter
 * string with an hcat_id back to the list and expect the bar to name that category.
 */
package com.veldania.plp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.SplashActivity;
import com.veldania.activities.plp.CategoryFilterActivity;
import com.veldania.activities.plp.TreeCategoryActivity;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.bean.plp.ProductBean;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ui.DeepLinkRouter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking a category from the full category tree over a product list, against the replacement server. */
public class CategoryPickerTest extends PlpTestBase {

    /**
     * Depth-first search for a view whose text equals the given text; it returns the direct child
     * of parent that holds the match, so inside a RecyclerView it gives the whole row to click.
     */
    private static View rowWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup && rowWithText((ViewGroup) child, text) != null) return child;
        }
        // Null when no view under parent shows the text.
        return null;
    }

    /** Taps the list's category bar until it opens the picker; other starts (links) are passed over. */
    private Intent opened(Class<?> picker) {
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The bar is tapped again on each poll, because a tap made before the picker's data
            // arrives does not start the picker.
            current().getView().findViewById(R.id.rl_select_category).performClick();
            // All started intents are drained; only one whose component class is the picker is
            // kept, and others such as link starts are dropped.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && picker.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void treePickerNarrowsTheListToTheChosenSubcategory() {
        // Category 100 is opened as link type C, and its list shows five products before any
        // narrowing.
        DeepLinkRouter.openByType("C", home, 100, "", "");
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        assertEquals(5, shownProducts().size());
        Intent next = opened(TreeCategoryActivity.class); // the tree arrives after the list

        // The picker is built from the very intent home started, so it gets the same extras.
        TreeCategoryActivity tree = Robolectric.buildActivity(TreeCategoryActivity.class, next).setup().get();
        RecyclerView rows = tree.findViewById(R.id.rv_category_filter);
        waitFor(() -> rowWithText(rows, "Mobiles & Tablets") != null);
        rowWithText(rows, "Mobiles & Tablets").performClick(); // opens its subcategories
        waitFor(() -> rowWithText(rows, "Mobile Accessories") != null);
        rowWithText(rows, "Mobile Accessories").performClick();
        // Picking a leaf category finishes the picker, and the list then reloads with that
        // subcategory's two products.
        assertTrue(tree.isFinishing());

        waitFor(() -> shownProducts().size() == 2);
        assertEquals("Zento 20W Fast Charger", shownProducts().get(0));
    }

    @Test
    public void fullScreenPickerNarrowsASearchToTheChosenCategory() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        // Home is built from the intent the splash screen started, not from a bare intent.
        home = Robolectric.buildActivity(HomeActivity.class, homeStartedBy(splash)).setup().get(); // the start config turns on a search's hierarchy
        // A typed search reaches home as the result of request 1001, with search_string set and
        // auto_suggest_pos -1.
        home.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("search_string", "nokta").putExtra("auto_suggest_pos", -1));
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        // The search for "nokta" shows three products before narrowing and one after.
        assertEquals(3, shownProducts().size());
        Intent next = opened(CategoryFilterActivity.class); // a search's category hierarchy arrives after the list

        CategoryFilterActivity picker = Robolectric.buildActivity(CategoryFilterActivity.class, next).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_category_filter);
        waitFor(() -> rowWithText(rows, "Mobiles & Tablets") != null);
        rowWithText(rows, "Mobiles & Tablets").performClick(); // opens its subcategories
        waitFor(() -> rowWithText(rows, "Mobile Accessories") != null);
        rowWithText(rows, "Mobile Accessories").performClick();
        assertTrue(picker.isFinishing());

        waitFor(() -> shownProducts().size() == 1);
        assertEquals("Nokta Silicone Back Cover for N5", shownProducts().get(0));
    }

    @Test
    public void aFilterWithACategoryShowsThatCategoryOverTheList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, homeStartedBy(splash)).setup().get();
        home.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("search_string", "nokta").putExtra("auto_suggest_pos", -1));
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        Bundle filter = new Bundle();
        filter.putString("filter_string", "&hcat_id=102"); // as the filter screen hands it back
        // The filter reaches the list fragment as an OK result of request 6162, with the filter
        // string holding hcat_id 102 inside the data bundle.
        current().onActivityResult(6162, Activity.RESULT_OK, new Intent().putExtra("data", filter));
        // the category's hierarchy comes back and the bar names the category in force
        waitFor(() -> "Mobile Accessories".contentEquals(((TextView) current().getView().findViewById(R.id.tv_select_category)).getText()));
    }

    @Test
    public void aFilterWithACategoryShowsThatCategoryOverACategoryList() {
        // The same check, here over a list opened as link type C instead of from a search.
        DeepLinkRouter.openByType("C", home, 100, "", "");
        waitFor(() -> current() instanceof ProductListFragment && current().getView() != null);
        Bundle filter = new Bundle();
        filter.putString("filter_string", "&hcat_id=102");
        current().onActivityResult(6162, Activity.RESULT_OK, new Intent().putExtra("data", filter));
        // a category list reloads its category tree, and the bar names the category in force
        waitFor(() -> "Mobile Accessories".contentEquals(((TextView) current().getView().findViewById(R.id.tv_select_category)).getText()));
    }
}
