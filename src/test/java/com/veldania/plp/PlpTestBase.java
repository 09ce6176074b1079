/*
 * Shared set-up for product-list tests. Before each test a HomeActivity is built and taken through
 * its lifecycle. The helpers then read the product names from the list of whichever fragment
 * AppUtils2 reports as current.
 */
package com.veldania.plp;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.ServerTestBase;
import com.veldania.adapter.plp.ProductListAdapter;
import com.veldania.bean.plp.ProductBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Product-list tests start on the home screen and read the names the current list shows. */
abstract class PlpTestBase extends ServerTestBase {

    protected HomeActivity home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    protected Fragment current() {
        return AppUtils2.getCurrentFragment(home);
    }

    protected static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Every adapter entry is included, so a row that is not a product (such as the chips row
        // counted in ProductListTest) adds an entry too, possibly with a null name.
        for (ProductBean p : ((ProductListAdapter) list.getAdapter()).getProducts()) out.add(p.productName);
        return out;
    }

    protected List<String> shownProducts() {
        // The current fragment must already have its view, or getView() returns null here.
        return names(current().getView().findViewById(R.id.rv_list));
    }
}
