/*
 * Looks up the tapped top seller item by its holder tag and opens that product's detail page.
 */
package com.veldania.fragments;

import android.view.View;

import com.veldania.bean.TopSellerBean;
import com.veldania.utils.AppUtils2;

/**
 * A top seller item: opens the page of its product, found by the category and index in the item's
 * SellerViewHolder tag.
 */
class TopSellerClickListener implements View.OnClickListener {
    private final TopSeller fragment;

    TopSellerClickListener(TopSeller fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SellerViewHolder holder = (SellerViewHolder) v.getTag();
        // The holder's category must be a key of sellersByCategory and its index must lie within
        // that list, because both lookups run unchecked.
        TopSellerBean seller = fragment.sellersByCategory.get(holder.getCategory()).get(holder.getIndex());
        // Passes an empty string in the fourth slot and "TopSeller" as the source label.
        AppUtils2.openProductDetail(fragment.activity, seller.getProductId(), seller.getName(), "", "TopSeller");
    }
}
