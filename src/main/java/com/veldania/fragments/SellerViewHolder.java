/*
 * Holds the views of one top seller item plus its category and index, and is set as the item
 * view's tag. TopSellerClickListener reads category and index back without any checks, so they
 * must match a list in sellersByCategory.
 */
package com.veldania.fragments;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one top seller item, and the category and index of its product in the screen's
 * data, which a click reads back from the view's tag.
 */
class SellerViewHolder {
    /**
     * Views are assigned directly by the code that inflates the item; the holder only stores them.
     */
    ImageView productImage;
    TextView marginOff;
    RelativeLayout rightImage;
    RatingBar ratings;
    TextView productName;
    TextView mrpText;
    TextView currentPrice;
    private String category;
    private int index;

    SellerViewHolder(TopSeller fragment) {
    }

    void setCategory(String category) {
        this.category = category;
    }

    void setIndex(int index) {
        this.index = index;
    }

    String getCategory() {
        return category;
    }

    int getIndex() {
        return index;
    }
}
