/*
 * Shows sponsored products as fixed-width cards in the same layout used for recommendations, with
 * the sponsored label turned on and every badge slot hidden. Each bind fills name and prices and
 * picks either a normal discount display or a "super price" display with the final price struck
 * through. It then loads the image through HomeActivity. A tap opens the product detail page and,
 * when the adapter was built with pdpAdzone set, also sends an "Adzone" analytics event tagged
 * with the zone saved in preferences.
 */
package com.veldania.adapter.pdp;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.ArrayList;
import java.util.Hashtable;

public class SponsoredProductsAdapter extends RecyclerView.Adapter<SponsoredProductsAdapter.SponsoredViewHolder> {

    private Activity activity;
    private ArrayList<SponseredProductsBean> sponsoredProducts;
    /**
     * Same width rule as the recommendation row (AppUtils.getBlockWidth with 2.5f), so both rows
     * size their cards alike.
     */
    private int cardWidth;
    /**
     * Fixed at construction; gates the Adzone analytics event on tap.
     */
    private final boolean adzoneEnabled;

    private boolean hasSuretyBadge = false, hasDiscountBadge = false; // unused

    public SponsoredProductsAdapter(Activity activity, ArrayList<SponseredProductsBean> products, boolean pdpAdzone) {
        this.activity = activity;
        this.sponsoredProducts = products;
        cardWidth = AppUtils.getBlockWidth(activity, 2.5f);
        adzoneEnabled = pdpAdzone;
    }

    /**
     * Hides all three slots whatever the product holds, so sponsored cards never show badges.
     */
    private void hideBadges(SponsoredViewHolder holder, SponseredProductsBean other) {
        bindBadgeOne(holder, false, null);
        bindBadgeTwo(holder, false, null);
        bindBadgeThree(holder, false, null);
    }

    private void bindBadgeOne(SponsoredViewHolder holder, boolean visible, String imageKey) {
        if (visible) {
            holder.badgeOne.setVisibility(View.VISIBLE);
            holder.badgeOne.setImageResource(FilterUrlBuilder.getBadgeResource(imageKey));
        } else {
            // INVISIBLE keeps the slot's space so the card height matches recommendation cards.
            holder.badgeOne.setVisibility(View.INVISIBLE);
        }
    }

    private void bindBadgeThree(SponsoredViewHolder holder, boolean visible, String imageKey) {
        if (visible) {
            holder.badgeThree.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setText(FilterUrlBuilder.getBadgeLabel(imageKey));
            holder.badgeThree.setImageResource(FilterUrlBuilder.getBadgeResource(imageKey));
        } else {
            holder.badgeThree.setVisibility(View.GONE);
            holder.badgeThreeText.setVisibility(View.GONE);
        }
    }

    private void bindBadgeTwo(SponsoredViewHolder holder, boolean visible, String imageKey) {
        if (visible) {
            holder.badgeTwo.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setText(FilterUrlBuilder.getBadgeLabel(imageKey));
            holder.badgeTwo.setImageResource(FilterUrlBuilder.getBadgeResource(imageKey));
        } else {
            holder.badgeTwo.setVisibility(View.INVISIBLE);
            holder.badgeTwoText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(SponsoredViewHolder holder, int position) {
        final SponseredProductsBean product = sponsoredProducts.get(position);
        if (product != null) {
            holder.mainLayout.getLayoutParams().width = cardWidth;

            if (AppUtils2.isNotEmpty(product.productName))
                holder.productNameText.setText(product.productName);

            // Bean values reach setPriceTexts in the order price, salePrice, discountPerc; each
            // stays 0 when its field is empty.
            int ourPrice = 0;
            if (AppUtils2.isNotEmpty(product.price))
                ourPrice = product.price;

            int listPrice = 0;
            if (AppUtils2.isNotEmpty(product.salePrice))
                listPrice = product.salePrice;

            int finalPrice = 0;
            if (AppUtils2.isNotEmpty(product.discountPerc))
                finalPrice = product.discountPerc;

            // Super price and super percentage both fall back to 0 when empty or unparsable.
            final int superPrice = AppUtils2.isNotEmpty(product.superPrice) ? NumberUtils.parseIntOrZero(product.superPrice) : 0;

            final int superPricePercentage = AppUtils2.isNotEmpty(product.superPercentage) ? NumberUtils.parseIntOrZero(product.superPercentage) : 0;

            AppUtils2.setPriceTexts(activity, ourPrice, listPrice, finalPrice, holder.firstPriceText, null, holder.finalPriceText);
            // Super price mode shows the rupee-prefixed super price and strikes through the final
            // price. The discount text uses superPercentage when non-zero, otherwise
            // calculateDiscountWithOverride; a superPercentage of "12" shows "12% off" with no
            // calculation.
            if(product.isSuperPriceFeature == 1) {
                holder.superPriceText.setText(activity.getString(R.string.rupee_symbol) + AppUtils2.formatThousands(superPrice));
                holder.superPriceText.setVisibility(View.VISIBLE);
                if(superPricePercentage == 0)
                    holder.discountText.setText(((int) AppUtils2.calculateDiscountWithOverride(ourPrice, listPrice, finalPrice, superPrice)[1] + "% off"));
                else
                    holder.discountText.setText(superPricePercentage + "% off");
                // OR-ing keeps the view's other paint flags and only adds strike-through.
                holder.finalPriceText.setPaintFlags(holder.finalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.finalPriceText.setTypeface(null, Typeface.NORMAL);

            } else {
                holder.superPriceText.setVisibility(View.GONE);
                // Normal mode uses index 1 of calculateDiscount as the percentage.
                holder.discountText.setText(((int) AppUtils2.calculateDiscount(ourPrice, listPrice, finalPrice)[1] + "% off"));
                // AND with the inverted flag clears strike-through left by a recycled super-price
                // card while keeping the other flags.
                holder.finalPriceText.setPaintFlags(holder.finalPriceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            // Image loading requires a HomeActivity; a failed cast or load is logged so the rest
            // of the card still binds.
            try {
                ((HomeActivity) activity).loadImageWithCallback(product.imageUrl, holder.productImage, "", "", "", holder.defaultImage, null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (product != null) {

                        Bundle bun = new Bundle();
                        bun.putString("product_name", product.productName);
                        bun.putString("product_id", product.productId);

                        // Navigation and the Adzone event happen only inside a HomeActivity; in
                        // any other activity the tap does nothing.
                        if (activity instanceof HomeActivity) {

                            AppUtils2.openProductDetail(activity, product.productId, product.productName, product.targetUrl, "PDP");

                            if (adzoneEnabled) {
                                try {
                                    Hashtable hashtable = new Hashtable();
                                    // Attribution is "<zone>|Adzone-PDP|<id>|<name>", with the
                                    // zone read from the "currentZone" preference and "0000" when
                                    // it is absent.
                                    String string = PrefsHelper.getString(activity, "currentZone", "0000");
                                    hashtable.put("appAttribution", string + "|Adzone-PDP|" + product.productId + "|" + product.productName);
                                    AnalyticsTracker.trackFirebaseEvent(activity, "Adzone", hashtable, true);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            }
                        }
                    }
                }
            });
            try {
                hideBadges(holder, product);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            // The shared layout's sponsored label is turned on for every bound card.
            holder.sponsoredText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SponsoredViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the recommendation card layout; the holder also reads the sponsored_txt view
        // from it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new SponsoredViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no cards.
        if (AppUtils2.isNotEmpty(sponsoredProducts)) {
            return sponsoredProducts.size();
        } else {
            return 0;
        }
    }

    static class SponsoredViewHolder extends RecyclerView.ViewHolder {
        //UI elements
        private RelativeLayout mainLayout;
        private ImageView productImage;
        private ImageView defaultImage;
        private View rootLayout;
        private TextView firstPriceText;
        private TextView finalPriceText;
        private TextView discountText;
        private TextView superPriceText;
        private TextView productNameText;
        private ImageView badgeOne;
        private ImageView badgeTwo;
        private ImageView badgeThree;
        private TextView badgeTwoText;
        private TextView badgeThreeText;
        private TextView sponsoredText;

        SponsoredViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.rl_main);
            productImage = itemView.findViewById(R.id.image);
            defaultImage = itemView.findViewById(R.id.image_default);
            rootLayout = itemView.findViewById(R.id.ll_main);
            firstPriceText = itemView.findViewById(R.id.tv_firstPrice);
            finalPriceText = itemView.findViewById(R.id.tv_finalPrice);
            discountText = itemView.findViewById(R.id.tv_discount);
            superPriceText = itemView.findViewById(R.id.tv_superPrice);
            productNameText = itemView.findViewById(R.id.tv_productName);
            badgeOne = itemView.findViewById(R.id.img_position_one);
            badgeTwo = itemView.findViewById(R.id.img_position_two);
            badgeThree = itemView.findViewById(R.id.img_position_three);
            badgeTwoText = itemView.findViewById(R.id.tv_position_two);
            badgeThreeText = itemView.findViewById(R.id.tv_position_three);
            sponsoredText = itemView.findViewById(R.id.sponsored_txt);
        }
    }
}
