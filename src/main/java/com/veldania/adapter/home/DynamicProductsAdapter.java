/*
 * Shows a horizontal strip of product cards from a ProductGroupBean, each with price, discount,
 * name, badges and image. When the adapter is built it scans the whole product list once to set
 * two flags saying whether any product carries an icon badge or a text badge; every bind then uses
 * those flags to collapse the badge areas for the entire strip. A click builds a bundle with the
 * product name and id, may report the click through PersonalizeNetwork, and then opens the product
 * detail either in place or by closing the payment result screen and broadcasting "open_pdp".
 */
package com.veldania.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.ProductGroupBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.List;

/**
 * Binding reads productData on every call, and getItemCount returns 0 when the group or its
 * product list is empty.
 */
public class DynamicProductsAdapter extends RecyclerView.Adapter<DynamicProductsAdapter.ProductViewHolder> {

    private ProductGroupBean productData;
    private int itemWidth;
    private Context context;
    /**
     * One tracker instance is shared by all cards; a click writes that product's id into it before
     * reporting.
     */
    private PersonalizeTrackerBean trackerBean;
    /**
     * Set once by getBadgeFlag from the list as it was at construction; later changes to
     * productData do not update them.
     */
    private boolean hasIconBadge, hasTextBadge;


    public DynamicProductsAdapter(Context context, ProductGroupBean productData, PersonalizeTrackerBean trackerBean) {
        this.context = context;
        this.productData = productData;
        this.trackerBean = trackerBean;
        // Card width from AppUtils.getBlockWidth with a factor of 2.5, applied to every card's
        // root layout at bind time.
        itemWidth = AppUtils.getBlockWidth(context, 2.5f);
        getBadgeFlag();
    }

    /**
     * Walks every badge of every product, skipping null items and null badge lists; a flag once
     * set to true is never cleared.
     */
    private void getBadgeFlag() {
        if (AppUtils2.isNotEmpty(productData)) {
            List<ProductGroupBean.ProductItemBean> products = productData.products;
            if (AppUtils2.isNotEmpty(products)) {
                for (ProductGroupBean.ProductItemBean item : products) {
                    if (item == null || item.badges == null) {
                        continue;
                    }
                    List<BadgesInfo> badgesInfo = item.badges;
                    for (BadgesInfo badge : badgesInfo) {
                        // A position of exactly "1" marks an icon badge; the text comparison
                        // matches only that string.
                        if ("1".equalsIgnoreCase(badge.position)) {
                            hasIconBadge = true;
                        }
                        // Any position parsing above 1, such as "2" or "3", counts as a text
                        // badge.
                        if (NumberUtils.parseIntOrZero(badge.position) > 1) {
                            hasTextBadge = true;
                        }
                    }
                }
            }
        }
    }


    /**
     * Badges are first hidden so a recycled holder starts clean, then each badge at position 1 or
     * 2 is shown; if two badges share a position, the later one in the list wins.
     */
    private void updateBadgesInfo(ProductViewHolder holder, ProductGroupBean.ProductItemBean item) {
        showPositionOneBadge(holder, false, null);
        showPositionTwoBadge(holder, false, null);
        if (AppUtils2.isNotEmpty(item) && AppUtils2.isNotEmpty(item.badges)) {
            for (int i = 0; i < item.badges.size(); i++) {
                BadgesInfo info = item.badges.get(i);
                if (NumberUtils.parseIntOrZero(info.position) == 1) {
                    showPositionOneBadge(holder, true, info.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(info.position) == 2) {
                    showPositionTwoBadge(holder, true, info.imageIdentifier);
                }
            }
        }

        // Strip-wide flags override the per-item result, hiding the icon slot or the whole feature
        // layout when no product in the list has that badge kind; exceptions here are logged and
        // not thrown.
        try {
            if (!hasIconBadge) {
                holder.positionOneIcon.setVisibility(View.GONE);
            }
            if (!hasTextBadge) {
                holder.featureIconLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showPositionOneBadge(ProductViewHolder holder, boolean isShow, String url) {
        if (isShow) {
            holder.positionOneIcon.setVisibility(View.VISIBLE);
            // The badge identifier is mapped to a drawable resource by FilterUrlBuilder.
            holder.positionOneIcon.setImageResource(FilterUrlBuilder.getBadgeResource(url));
        } else {
            holder.positionOneIcon.setVisibility(View.GONE);
        }
    }

    private void showPositionTwoBadge(ProductViewHolder holder, boolean isShow, String iconUrl) {
        if (isShow) {
            holder.positionTwoIcon.setVisibility(View.VISIBLE);
            holder.positionTwoText.setVisibility(View.VISIBLE);
            // Position two shows both a label and an icon, each derived from the same identifier.
            holder.positionTwoText.setText(FilterUrlBuilder.getBadgeLabel(iconUrl));
            holder.positionTwoIcon.setImageResource(FilterUrlBuilder.getBadgeResource(iconUrl));
        } else {
            holder.positionTwoIcon.setVisibility(View.GONE);
            holder.positionTwoText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return AppUtils2.isNotEmpty(productData) && AppUtils2.isNotEmpty(productData.products) ? productData.products.size() : 0;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        if (AppUtils2.isNotEmpty(productData) && AppUtils2.isNotEmpty(productData.products)) {
            // The list is indexed directly by adapter position, so it must not shrink without
            // notifying the adapter.
            final ProductGroupBean.ProductItemBean item = productData.products.get(position);
            if (item != null) {
                holder.rootLayout.getLayoutParams().width = itemWidth;
                holder.categoryMessage.setVisibility(View.GONE);
                // Missing prices default to 0 before being handed to the price formatter and
                // discount calculation.
                int inRate = 0, listPrice = 0, finalPrice = 0;
                if (AppUtils2.isNotEmpty(item.inRate)) {
                    inRate = item.inRate;
                }
                if (AppUtils2.isNotEmpty(item.listPrice)) {
                    listPrice = item.listPrice;
                }
                if (AppUtils2.isNotEmpty(item.finalPrice)) {
                    finalPrice = item.finalPrice;
                }
                AppUtils2.setPriceTexts(context, inRate, listPrice, finalPrice, holder.firstPrice, null, holder.finalPrice);
                // With a super price, it is shown with the rupee sign and the final price is drawn
                // plain and struck through; otherwise the final price is bold.
                if (item.superPriceFlag == 1) {
                    holder.superPrice.setText("\u20b9" + AppUtils2.formatPrice(item.superPrice));
                    holder.superPrice.setVisibility(View.VISIBLE);
                    holder.finalPrice.setTypeface(null, Typeface.NORMAL);
                    holder.finalPrice.setPaintFlags(holder.finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.superPrice.setVisibility(View.GONE);
                    holder.finalPrice.setTypeface(null, Typeface.BOLD);
                    // The strike flag is cleared explicitly because a recycled holder may still
                    // carry it from a super-price product.
                    holder.finalPrice.setPaintFlags(holder.finalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                int discount = 0;
                if (item.superPriceFlag == 1) {
                    // The discount is the second element of the returned array, truncated to an
                    // int; with a super price the parsed super price is passed as an override.
                    float[] vals = AppUtils2.calculateDiscountWithOverride(inRate, listPrice, finalPrice, NumberUtils.parseIntOrZero(item.superPrice));
                    discount = (int) vals[1];
                } else {
                    float[] vals = AppUtils2.calculateDiscount(inRate, listPrice, finalPrice);
                    discount = (int) vals[1];
                }

                // A super price that parses to 0 or less always reads "100% off", whatever
                // discount was computed.
                if (item.superPriceFlag == 1 && NumberUtils.parseIntOrZero(item.superPrice) <= 0) {
                    holder.discount.setText("100%" + " " + "off");
                    holder.discount.setVisibility(View.VISIBLE);
                } else if (discount > 0) {
                    holder.discount.setText(discount + "% off");
                    holder.discount.setVisibility(View.VISIBLE);
                } else {
                    holder.discount.setVisibility(View.GONE);
                }
                if (AppUtils2.isNotEmpty(item.productName)) {
                    holder.productName.setText(item.productName);
                }
                // Badges are refreshed before the image load so their visibility is final for this
                // bind.
                updateBadgesInfo(holder, item);
                ((HomeActivity) context).loadImageWithCallback(item.imageUrl, holder.image, null, null, null, holder.imageDefault, null);

                //set click
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (productData != null) {
                            Bundle b = new Bundle();
                            b.putString("product_name", item.productName);
                            b.putString("product_id", item.productId);
                            // Only groups with a block name are tracked; the clicked id is stored
                            // on the shared tracker before the network call reads it.
                            if (AppUtils2.isNotEmpty(trackerBean) && AppUtils2.isNotEmpty(trackerBean.blockName)) {
                                trackerBean.clickedProductId = item.productId;
                                if(AppUtils2.isNotEmpty(trackerBean.clickedProductId)){
                                    // Uses the holder's position at click time, not the position
                                    // captured at bind, so moves after binding are reflected.
                                    PersonalizeNetwork.getInstance().trackRecommendation(context, holder.getAdapterPosition(), trackerBean);
                                }
                            }
                            // A HomeActivity host opens the detail fragment directly; a
                            // PaymentResultActivity host closes itself and broadcasts "open_pdp"
                            // with the same bundle plus a source page name of "ThankYou".
                            if (context instanceof HomeActivity) {
                                ProductDetailFragment fragment = new ProductDetailFragment();
                                fragment.setArguments(b);
                                ((BaseActivity) context).addFragmentUnique(fragment, "product_detail");
                            }else if(context instanceof PaymentResultActivity){
                                ((PaymentResultActivity) context).finish();
                                Intent intent = new Intent("open_pdp");
                                b.putString("pdp_source_page_name", "ThankYou");

                                intent.putExtras(b);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, while binding uses the adapter's own context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new ProductViewHolder(view);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView image, imageDefault, positionOneIcon, positionTwoIcon, positionThreeIcon;
        private LinearLayout featureIconLayout;
        private TextView categoryMessage, firstPrice, finalPrice, productName, positionTwoText, positionThreeText, discount, superPrice;

        ProductViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(R.id.rl_main);
            image = (ImageView) v.findViewById(R.id.image);
            imageDefault = (ImageView) v.findViewById(R.id.image_default);
            featureIconLayout = (LinearLayout) v.findViewById(R.id.rl_feature_icon);
            categoryMessage = (TextView) v.findViewById(R.id.tv_categoryMessage);
            firstPrice = (TextView) v.findViewById(R.id.tv_firstPrice);
            finalPrice = (TextView) v.findViewById(R.id.tv_finalPrice);
            productName = (TextView) v.findViewById(R.id.tv_productName);
            // itemView is the same view v passed to super, so these lookups search the same
            // hierarchy as the others.
            positionOneIcon = (ImageView) itemView.findViewById(R.id.img_position_one);
            positionTwoIcon = (ImageView) itemView.findViewById(R.id.img_position_two);
            positionThreeIcon = (ImageView) itemView.findViewById(R.id.img_position_three);
            positionTwoText = (TextView) itemView.findViewById(R.id.tv_position_two);
            positionThreeText = (TextView) itemView.findViewById(R.id.tv_position_three);
            discount = (TextView) v.findViewById(R.id.tv_discount);
            superPrice = (TextView) v.findViewById(R.id.tv_superPrice);

        }
    }
}
