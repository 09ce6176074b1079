/*
 * Shows wishlist products as a horizontal strip of cards with name, price, discount and image. The
 * constructor picks the card width from the panel type; onBindViewHolder hides the card fields
 * this strip does not use, parses the bean's price strings and fills the rest. Tapping a card
 * opens ProductDetailFragment through the hosting BaseActivity.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;

/**
 * <p>Purpose: Adapter class for wishlist products</p>
 */

class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.WishlistViewHolder> {
    private Activity activity;
    private Wishlist wishlist;
    private int itemWidth;


    /**
     * Of the extra arguments, only panelType is read; it selects the card width.
     */
    WishlistAdapter(Activity activity, Wishlist wishlist, int panelType, int actionCode, String pageName, String pageSource, String blockName) {
        this.activity = activity;
        this.wishlist = wishlist;
        // Panel type 102 uses a block factor of 2.0 and any other type 2.5, giving wider cards for
        // 102.
        if(panelType == 102) {
            itemWidth = AppUtils.getBlockWidth(activity, 2.0f);
        } else {
            itemWidth = AppUtils.getBlockWidth(activity, 2.5f);
        }
    }


    @Override
    public void onBindViewHolder(final WishlistViewHolder holder,final int position) {
        // Items are read straight from wishlist.items by position, so the list must match
        // getItemCount.
        final WishlistBean bean = wishlist.items.get(position);
        holder.container.getLayoutParams().width = itemWidth;
        // The shared card layout carries category, stock and super-price fields that this strip
        // never shows, so they are hidden on each bind.
        holder.catNameText.setVisibility(View.GONE);
        holder.categoryMessage.setVisibility(View.GONE);
        holder.outOfStockText.setVisibility(View.GONE);
        holder.superPrice.setVisibility(View.GONE);
        holder.discountText.setVisibility(View.GONE);

        if (AppUtils2.isNotEmpty(bean.productName)) {
            holder.productName.setVisibility(View.VISIBLE);
            holder.productName.setText(bean.productName);
        } else {
            holder.productName.setVisibility(View.GONE);
        }

        double inRate, finalPrice, listPrice = 0;
        // Prices arrive as strings; Double.parseDouble throws NumberFormatException for
        // non-numeric text and NullPointerException for null, failing the bind.
        inRate = Double.parseDouble(bean.price);
        finalPrice = Double.parseDouble(bean.thirdPrice);
        listPrice = Double.parseDouble(bean.listPrice);

        // Prices are truncated to ints before formatting, so "499.99" is shown as 499.
        AppUtils2.setPriceTexts(activity, (int) inRate, (int) listPrice, (int) finalPrice, holder.firstPrice, null, holder.finalPrice);
        // Only the second element of the result, truncated, is used as the discount percentage; a
        // value of 0 or below hides the label.
        float[] vals = AppUtils2.calculateDiscount((int) inRate, (int) listPrice, (int) finalPrice);
        int discount = (int) vals[1];
        if (discount > 0) {
            holder.discountText.setText(discount + "% off");
            holder.discountText.setVisibility(View.VISIBLE);
        } else {
            holder.discountText.setVisibility(View.GONE);
        }

        // With an image URL the placeholder is hidden and the image loaded; otherwise the
        // placeholder is shown.
        if(bean.image != null && AppUtils2.isNotEmpty(bean.image.url)) {
            holder.imageDefault.setVisibility(View.GONE);
            showImage(bean.image.url, holder.image);
        } else {
            holder.imageDefault.setVisibility(View.VISIBLE);
        }

        // The bean is captured per bind, so each click opens the product bound to that card at the
        // time.
        holder.container.setOnClickListener(view -> onItemClicked(bean, view));
    }
    private void onItemClicked(WishlistBean bean, View v) {

            openProductDetail(bean);
    }

    private void showImage(final String url, final ImageView image) {
            image.setVisibility(View.VISIBLE);
            RequestManager.loadImage(activity, url, image);
    }

    /**
     * Passes name and id in the same bundle keys that the dynamic products strip uses for
     * ProductDetailFragment.
     */
    private void openProductDetail(WishlistBean bean) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle b = new Bundle();
        b.putString("product_name", bean.productName);
        b.putString("product_id", bean.productId);
        fragment.setArguments(b);
        ((BaseActivity) activity).addFragmentUnique(fragment, "default");
    }

    @Override
    public int getItemCount() {
        // Reads the item list without a null check.
        return wishlist.items.size();
    }

    @Override
    public WishlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the dynamic products card layout, which is why several of its fields are hidden
        // at bind time.
        View inflatedView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new WishlistViewHolder(inflatedView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    protected static class WishlistViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView outOfStockText, categoryMessage, catNameText, firstPrice, finalPrice, productName, superPrice, discountText;
        private ImageView image, imageDefault;

        WishlistViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.rl_main);
            outOfStockText = (TextView) v.findViewById(R.id.tv_out_of_stock);
            image = (ImageView) v.findViewById(R.id.image);
            imageDefault = (ImageView) v.findViewById(R.id.image_default);
            catNameText = (TextView) v.findViewById(R.id.tv_catName);
            categoryMessage = (TextView) v.findViewById(R.id.tv_categoryMessage);
            firstPrice = (TextView) v.findViewById(R.id.tv_firstPrice);
            finalPrice = (TextView) v.findViewById(R.id.tv_finalPrice);
            productName = (TextView) v.findViewById(R.id.tv_productName);
            superPrice = (TextView) itemView.findViewById(R.id.tv_superPrice);
            discountText = (TextView) v.findViewById(R.id.tv_discount);

        }
    }
}
