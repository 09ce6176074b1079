/*
 * Opens the product page for a tapped featured product row, passing the product's id and title
 * with the "Featured Product" label.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.veldania.bean.ProductBean;
import com.veldania.utils.AppUtils2;

/**
 * A product row of the featured products list: opens the product page.
 */
class ProductItemClickListener implements AdapterView.OnItemClickListener {
    private final FeaturedProduct fragment;

    ProductItemClickListener(FeaturedProduct fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the fragment's products directly, so the list must have no header
        // views and follow the adapter's order.
        ProductBean product = fragment.products.get(position);
        AppUtils2.openProductDetail(fragment.activity, product.getId(), product.getTitle(), "", "Featured Product");
    }
}
