/*
 * Shows a horizontal row of recommended products on the product page, followed by a final "View
 * More" card. The constructor appends an empty ProductBean to the caller's list, so the last index
 * is always the View More tile. Binding, clicks and analytics all test position + 1 == size to
 * tell the two kinds apart. Badge layout is decided for the whole row: markBadgeFlags scans every
 * product once, and binding then collapses badge slots no card uses so all cards share one height.
 * A product tap opens its detail page by id, while View More hands sourceName to the deep-link
 * handler.
 */
package com.veldania.adapter.pdp;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.plp.ProductBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {

    //#region private fields
    private List<ProductBean> products;
    private Context context;
    /**
     * Feature number embedded in every analytics attribution string.
     */
    private int featureId;
    /**
     * Deep-link source opened when the View More card is tapped.
     */
    private String sourceName;
    /**
     * Computed once by AppUtils.getBlockWidth with 2.5f and applied to each bound card.
     */
    private int cardWidth;
    /**
     * True when any product has a badge at position "1"; decides GONE versus INVISIBLE for the
     * first badge slot on every card.
     */
    private boolean hasSuretyBadge;
    /**
     * True when any product has a badge whose position parses above 1; decides whether the badge
     * container is collapsed on every card.
     */
    private boolean hasDiscountBadge;
//#endregion

    public RecommendationAdapter(Context context, List<ProductBean> products, int featureId, String sourceName) {
        this.context = context;
        this.products = products;
        this.featureId = featureId;
        this.sourceName = sourceName;
        // Mutates the list passed in: 4 products become 5 entries and index 4 is the View More
        // card. This runs before markBadgeFlags and before any count is reported.
        products.add(new ProductBean());
        cardWidth = AppUtils.getBlockWidth(context, 2.5f);
        markBadgeFlags();
    }

    /**
     * Flags are only ever set, never cleared, so they reflect the list as it stood at
     * construction; products added later are not scanned.
     */
    private void markBadgeFlags() {
        if (AppUtils2.isNotEmpty(products)) {
            for (ProductBean product : products) {
                if (product.badgesInfo != null) {
                    for (BadgesInfo badgesInfo : product.badgesInfo) {
                        if ("1".equalsIgnoreCase(badgesInfo.position)) {
                            hasSuretyBadge = true;
                        }
                        // A position that cannot be parsed counts as 0 and sets neither flag.
                        if (NumberUtils.parseIntOrZero(badgesInfo.position) > 1) {
                            hasDiscountBadge = true;
                        }
                    }

                }
            }
        }
    }


    //#region viewholder class for Feature Product containing references of UI elements
    static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        //UI elements
        private RelativeLayout mainLayout;
        private ImageView productImage;
        private ImageView defaultImage;
        private View rootLayout;
        private LinearLayout badgeContainer;
        private RelativeLayout priceLayout;
        private TextView firstPriceText;
        private TextView finalPriceText;
        private TextView superPriceText;
        private TextView productNameText;
        private TextView discountText;
        private ImageView badgeOne;
        private ImageView badgeTwo;
        private ImageView badgeThree;
        private TextView badgeTwoText;
        private TextView badgeThreeText;

        RecommendationViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.rl_main);
            productImage = itemView.findViewById(R.id.image);
            defaultImage = itemView.findViewById(R.id.image_default);
            rootLayout = itemView.findViewById(R.id.ll_main);
            badgeContainer = itemView.findViewById(R.id.rl_feature_icon);
            priceLayout = itemView.findViewById(R.id.rl_price);
            firstPriceText = itemView.findViewById(R.id.tv_firstPrice);
            finalPriceText = itemView.findViewById(R.id.tv_finalPrice);
            superPriceText = itemView.findViewById(R.id.tv_superPrice);
            productNameText = itemView.findViewById(R.id.tv_productName);
            discountText = itemView.findViewById(R.id.tv_discount);
            badgeOne = itemView.findViewById(R.id.img_position_one);
            badgeTwo = itemView.findViewById(R.id.img_position_two);
            badgeThree = itemView.findViewById(R.id.img_position_three);
            badgeTwoText = itemView.findViewById(R.id.tv_position_two);
            badgeThreeText = itemView.findViewById(R.id.tv_position_three);
        }

    }
    //#endregion

    //#region private methods handling UI interaction for different product cards
    private void onProductClick(int position, View v) {
        try {
            trackItemView(position);
            // The last index is the View More card; every other index opens the product page by
            // numeric id, which becomes 0 if productId cannot be parsed. Any exception during
            // tracking or navigation is logged rather than crashing the tap.
            if ((position + 1) == products.size()) {
                new DeepLinkHandler((Activity) context).handleDeepLink(sourceName, AppUtils2.getCurrentFragment((Activity) context), true, "A", false, false);
            } else {
                String productId = products.get(position).productId;
                DeepLinkRouter.openByType("P", (Activity) context, NumberUtils.parseIntOrZero(productId), "", "");
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private View.OnClickListener createClickListener(final int position) {
        return v -> onProductClick(position, v);
    }

    /**
     * Every slot is reset first because the holder may carry a previous card's badges: slot one
     * follows productBadge, slots two and three start hidden. Entries at position 1 then fill slot
     * one and entries at positions 2 or 3 both fill slot two, so a later entry overwrites an
     * earlier one; slot three is only ever hidden here.
     */
    private void bindBadges(RecommendationViewHolder holder, ProductBean product) {
        bindBadgeOne(holder, product.productBadge > 0, "plp_badge_surety");
        bindBadgeTwo(holder, false, null);
        bindBadgeThree(holder, false, null);
        if (AppUtils2.isNotEmpty(product.badgesInfo)) {
            for (int index = 0; index < product.badgesInfo.size(); index++) {
                BadgesInfo badgesInfo = product.badgesInfo.get(index);
                if (NumberUtils.parseIntOrZero(badgesInfo.position) == 1) {
                    bindBadgeOne(holder, true, badgesInfo.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badgesInfo.position) == 2 || NumberUtils.parseIntOrZero(badgesInfo.position) == 3) {
                    bindBadgeTwo(holder, true, badgesInfo.imageIdentifier);
                }
            }
        }

        // The row-wide flags override the per-card result: when no product in the list has a badge
        // of that kind, the slot is collapsed with GONE so all cards lose the empty space
        // together.
        try {
            if (!hasSuretyBadge) {
                holder.badgeOne.setVisibility(View.GONE);
            }

            if (!hasDiscountBadge) {
                holder.badgeContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindBadgeOne(RecommendationViewHolder holder, boolean active, String badgeKey) {
        if (active) {
            holder.badgeOne.setVisibility(View.VISIBLE);
            holder.badgeOne.setImageResource(FilterUrlBuilder.getBadgeResource(badgeKey));
        } else {
            // INVISIBLE keeps the slot's space so cards with and without this badge stay aligned.
            holder.badgeOne.setVisibility(View.INVISIBLE);
        }
    }

    private void bindBadgeThree(RecommendationViewHolder holder, boolean active, String badgeKey) {
        if (active) {
            holder.badgeThree.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setVisibility(View.VISIBLE);
            holder.badgeThreeText.setText(FilterUrlBuilder.getBadgeLabel(badgeKey));
            holder.badgeThree.setImageResource(FilterUrlBuilder.getBadgeResource(badgeKey));
        } else {
            // Unlike the other two slots, slot three uses GONE and gives up its space entirely.
            holder.badgeThree.setVisibility(View.GONE);
            holder.badgeThreeText.setVisibility(View.GONE);
        }
    }

    private void bindBadgeTwo(RecommendationViewHolder holder, boolean active, String badgeKey) {
        if (active) {
            holder.badgeTwo.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setVisibility(View.VISIBLE);
            holder.badgeTwoText.setText(FilterUrlBuilder.getBadgeLabel(badgeKey));
            holder.badgeTwo.setImageResource(FilterUrlBuilder.getBadgeResource(badgeKey));
        } else {
            holder.badgeTwo.setVisibility(View.INVISIBLE);
            holder.badgeTwoText.setVisibility(View.INVISIBLE);
        }
    }
    //#endregion

    //#region private helper method to track clicks on recommendation items on pdp screen
    private void trackItemView(int position) {
        try {
            Map<String, Object> attributes = new HashMap<>();
            // Attribution uses the 1-based card number: with featureId 7, position 0 gives
            // "Recommendations|Feature_7Product|PDP|1". The View More card sends "View More" and
            // no myapp.reco key.
            if ((position + 1) == products.size()) {
                attributes.put("appAttribution", "Recommendations|Feature_" + featureId + "Product|PDP|View More");
            } else {
                attributes.put("appAttribution", "Recommendations|Feature_" + featureId + "Product|PDP|" + (position + 1));
                attributes.put("myapp.reco", "Recommendations|Feature_" + featureId + "Product|PDP|" + (position + 1));
            }
            AnalyticsTracker.trackFirebaseEvent(context, "Recommendations", attributes, true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    //#endregion

    //#region overriding methods from recyclerview adapter
    @Override
    public void onBindViewHolder(RecommendationViewHolder holder, int position) {
        // Clearing the image stops a recycled card from briefly showing the previous product.
        holder.mainLayout.getLayoutParams().width = cardWidth;
        holder.productImage.setImageDrawable(null);

        if ((position + 1) == products.size()) {
            holder.productImage.setImageResource(R.drawable.ic_view_more);
            holder.productNameText.setText(context.getString(R.string.view_more));
            // Gravity, price visibility and badge visibility are set on both branches because
            // holders are reused between the View More card and product cards.
            holder.productNameText.setGravity(Gravity.CENTER);
            holder.priceLayout.setVisibility(View.INVISIBLE);
            // Badge slots follow the row flags: GONE when no product uses them, INVISIBLE
            // otherwise so the View More card keeps the same height as its neighbours.
            try {
                if (!hasSuretyBadge) {
                    holder.badgeOne.setVisibility(View.GONE);
                } else {
                    holder.badgeOne.setVisibility(View.INVISIBLE);
                }
                if (!hasDiscountBadge) {
                    holder.badgeContainer.setVisibility(View.GONE);
                } else {
                    holder.badgeContainer.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.discountText.setText("");
        } else {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.productNameText.setGravity(Gravity.START);
            holder.badgeContainer.setVisibility(View.VISIBLE);
            ProductBean productBean = products.get(position);
            if (productBean != null) {

                if (AppUtils2.isNotEmpty(productBean.productName))
                    holder.productNameText.setText(productBean.productName);

                // Each price stays 0 when its field is empty and also when parsing fails.
                int listPrice = 0;
                if (AppUtils2.isNotEmpty(productBean.listPrice))
                    listPrice = NumberUtils.parseIntOrZero(productBean.listPrice);

                int ourPrice = 0;
                if (AppUtils2.isNotEmpty(productBean.price))
                    ourPrice = NumberUtils.parseIntOrZero(productBean.price);

                int finalPrice = 0;
                if (AppUtils2.isNotEmpty(productBean.thirdPrice))
                    finalPrice = NumberUtils.parseIntOrZero(productBean.thirdPrice);

                AppUtils2.isNotEmpty(productBean.superPrice);
                AppUtils2.isNotEmpty(productBean.superPercentage);

                AppUtils2.setPriceTexts(context, listPrice, ourPrice, finalPrice, holder.firstPriceText, null, holder.finalPriceText);

                //for discount
                int discountPercentage = (int) AppUtils2.calculateDiscount(listPrice, ourPrice, finalPrice)[1];
                if (discountPercentage > 0) {
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText(((int) AppUtils2.calculateDiscount(listPrice, ourPrice, finalPrice)[1] + "% off"));
                } else
                    holder.discountText.setVisibility(View.INVISIBLE);

                ((HomeActivity) context).loadImageWithCallback(productBean.imageUrl200, holder.productImage, "", "", "", holder.defaultImage, null);
            }
            bindBadges(holder, productBean);
        }
        // Each bind installs a fresh listener capturing this card's position.
        holder.rootLayout.setOnClickListener(createClickListener(position));
    }

    @Override
    public int getItemCount() {
        // The count includes the appended View More entry.
        if (AppUtils2.isNotEmpty(products)) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_rv_feature_recommendation, parent, false);
        return new RecommendationViewHolder(v);
    }
    //#endregion
}
