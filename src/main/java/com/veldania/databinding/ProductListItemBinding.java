/*
 * Binds a product list row with a LinearLayout root. It holds two images, a price row, image and
 * price containers, and texts for discount, prices and product name. bind checks ten children by
 * id in a fixed order and throws when the first is absent. It reuses the root as contentLayout and
 * passes everything to a private constructor. Every public field is therefore non-null after
 * binding.
 */
package com.veldania.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.veldania.R;

/**
 * Stores only references to views owned by the bound layout, and holds no other state.
 */
public final class ProductListItemBinding {
    private final LinearLayout rootView;
    public final ImageView image;
    public final ImageView defaultImage;
    public final LinearLayout contentLayout;
    public final LinearLayout priceLayout;
    public final RelativeLayout imageLayout;
    public final RelativeLayout priceContainer;
    public final TextView discountText;
    public final TextView finalPriceText;
    public final TextView firstPriceText;
    public final TextView productNameText;
    public final TextView superPriceText;


    /**
     * Call this with a view already inflated from the matching layout. If a required child is
     * absent, it throws instead of returning a partial result.
     */
    public static ProductListItemBinding bind(View rootView) {
        int id;
        // A break from any of the ten checks leaves this block with id set to the failed lookup's
        // id. That id is used for the error message below.
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // image_default is required just like image, so a row without it cannot be bound at
            // all.
            id = R.id.image_default;
            ImageView imageDefault = ViewBindings.findChildViewById(rootView, id);
            if (imageDefault == null) {
                break missingId;
            }
            // This reuses the root cast to LinearLayout rather than finding a child, so it never
            // breaks to the error path. A different root type throws ClassCastException instead.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.ll_price;
            LinearLayout llPrice = ViewBindings.findChildViewById(rootView, id);
            if (llPrice == null) {
                break missingId;
            }

            id = R.id.rl_image;
            RelativeLayout rlImage = ViewBindings.findChildViewById(rootView, id);
            if (rlImage == null) {
                break missingId;
            }

            id = R.id.rl_price;
            RelativeLayout rlPrice = ViewBindings.findChildViewById(rootView, id);
            if (rlPrice == null) {
                break missingId;
            }

            id = R.id.tv_discount;
            TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
            if (tvDiscount == null) {
                break missingId;
            }

            id = R.id.tv_finalPrice;
            TextView tvFinalPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvFinalPrice == null) {
                break missingId;
            }

            id = R.id.tv_firstPrice;
            TextView tvFirstPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvFirstPrice == null) {
                break missingId;
            }

            id = R.id.tv_productName;
            TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
            if (tvProductName == null) {
                break missingId;
            }

            id = R.id.tv_superPrice;
            TextView tvSuperPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvSuperPrice == null) {
                break missingId;
            }

            // The root is passed twice, as rootView and as contentLayout. The remaining arguments
            // follow lookup order and must line up with the constructor's parameter order, since
            // same-typed views are interchangeable to the compiler.
            return new ProductListItemBinding((LinearLayout) rootView, image, imageDefault,
                    contentLayout, llPrice, rlImage, rlPrice, tvDiscount, tvFinalPrice,
                    tvFirstPrice, tvProductName, tvSuperPrice);
        }
        // For example, if tv_superPrice is the only absent view, all nine earlier checks pass, id
        // equals R.id.tv_superPrice, and its resource name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Stores each argument unchanged. Every field is non-null because bind only calls this after
     * all ten checks pass.
     */
    private ProductListItemBinding(LinearLayout rootView, ImageView image, ImageView defaultImage,
                                  LinearLayout contentLayout, LinearLayout priceLayout,
                                  RelativeLayout imageLayout, RelativeLayout priceContainer,
                                  TextView discountText, TextView finalPriceText,
                                  TextView firstPriceText, TextView productNameText,
                                  TextView superPriceText) {
        this.rootView = rootView;
        this.image = image;
        this.defaultImage = defaultImage;
        this.contentLayout = contentLayout;
        this.priceLayout = priceLayout;
        this.imageLayout = imageLayout;
        this.priceContainer = priceContainer;
        this.discountText = discountText;
        this.finalPriceText = finalPriceText;
        this.firstPriceText = firstPriceText;
        this.productNameText = productNameText;
        this.superPriceText = superPriceText;
    }
}
