/*
 * Shows recommended products from an up-sell response as fixed-width cards with prices, a discount
 * tag, name, badges and image, and handles a tap on a card. The constructor computes one card
 * width and scans every product once to set two list-wide badge flags. bindBadges later reads
 * these flags to collapse badge slots that no product uses. onBindViewHolder parses the price
 * strings into ints and picks the plain or super-price display. A tap updates the shared tracker
 * bean and sends tracking, then opens product detail in a way that depends on the hosting screen.
 */
package com.veldania.adapter;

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
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellResBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.List;

public class ProductCarouselAdapter2 extends RecyclerView.Adapter<ProductCarouselAdapter2.ProductViewHolder> {

    private Context context;
    private PersonalizeUpSellResBean upSellResBean;
    /**
     * Shared by all cards; each tracked click overwrites its clickedProductId and abFlag before it
     * is sent.
     */
    private PersonalizeTrackerBean trackerBean;
    /**
     * Set once by scanBadges; while false, bindBadges removes the position-one badge slot from
     * every card instead of leaving blank space.
     */
    private boolean hasFirstBadge;
    /**
     * True when any badge position parses above 1; while false, featureIconLayout is removed from
     * every card.
     */
    private boolean hasSecondBadge;
    /**
     * Computed once here and applied to every card's root layout on each bind, so all cards share
     * one width.
     */
    private int itemWidth;

    public ProductCarouselAdapter2(Context context,
                                   PersonalizeUpSellResBean upSellResBean,
                                   PersonalizeTrackerBean trackerBean) {
        this.context = context;
        this.upSellResBean = upSellResBean;
        this.trackerBean = trackerBean;
        this.itemWidth = AppUtils.getBlockWidth(context, 2.5f);
        // Must run after upSellResBean is assigned, because it reads the product list from it.
        scanBadges();
    }

    // Records whether any product has a badge at position one or at a later position.
    private void scanBadges() {
        if (!AppUtils2.isNotEmpty(upSellResBean)) {
            return;
        }

        List<PersonalizeProductBean> products = upSellResBean.products;
        if (!AppUtils2.isNotEmpty(products)) {
            return;
        }

        for (PersonalizeProductBean product : products) {
            List<BadgesInfo> badges = product.badgesInfo;
            if (badges == null) {
                continue;
            }
            for (BadgesInfo badge : badges) {
                // The position is compared as the string "1", while the next check parses it, so a
                // single product with positions "1" and "3" sets both flags.
                if ("1".equalsIgnoreCase(badge.position)) {
                    hasFirstBadge = true;
                }
                if (NumberUtils.parseIntOrZero(badge.position) > 1) {
                    hasSecondBadge = true;
                }
            }
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // getItemCount returns the list size only when the response and its list are non-empty, so
        // position is always in range here.
        PersonalizeProductBean productBean = upSellResBean.products.get(position);

        if (productBean != null) {
            // Reset on every bind because holders are recycled across products.
            holder.mainLayout.getLayoutParams().width = itemWidth;
            holder.categoryText.setVisibility(View.GONE);

            // Each price falls back to 0 when its string is empty, so missing values reach the
            // price and discount helpers as zero.
            int mrp = 0;
            if (AppUtils2.isNotEmpty(productBean.price)) {
                mrp = NumberUtils.parseIntOrZero(productBean.price);
            }

            int finalPrice = 0;
            if (AppUtils2.isNotEmpty(productBean.sellingPrice)) {
                finalPrice = NumberUtils.parseIntOrZero(productBean.sellingPrice);
            }

            int tpv = 0;
            if (AppUtils2.isNotEmpty(productBean.secondPrice)) {
                tpv = NumberUtils.parseIntOrZero(productBean.secondPrice);
            }

            int superSaverPrice = 0;
            if (AppUtils2.isNotEmpty(productBean.superPrice)) {
                superSaverPrice = NumberUtils.parseIntOrZero(productBean.superPrice);
            }

            // Placeholder cards named "view all" or "view more" (any case) get no prices and an
            // empty discount text.
            if ("view all".equalsIgnoreCase(productBean.productName) ||
                    "view more".equalsIgnoreCase(productBean.productName)) {
                holder.discountText.setText("");
            } else {
                AppUtils2.setPriceTexts(context, mrp, finalPrice, tpv, holder.firstPriceText, null, holder.finalPriceText);

                // With super price enabled, the super price is shown and the regular final price
                // is struck through in normal weight; otherwise the final price is the bold
                // headline.
                if (productBean.isSuperPriceEnabled == 1) {
                    holder.superPriceText.setText("₹" + AppUtils2.formatThousands(superSaverPrice));
                    holder.superPriceText.setVisibility(View.VISIBLE);
                    holder.finalPriceText.setTypeface(null, Typeface.NORMAL);
                    holder.finalPriceText.setPaintFlags(
                            holder.finalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.superPriceText.setVisibility(View.GONE);
                    holder.finalPriceText.setTypeface(null, Typeface.BOLD);
                }

                // Element [1] of the helper's result is used as the percentage and truncated to
                // int; the override variant takes the super price into account.
                int discountPercent = (int) (productBean.isSuperPriceEnabled == 1
                        ? AppUtils2.calculateDiscountWithOverride(mrp, finalPrice, tpv, superSaverPrice)[1]
                        : AppUtils2.calculateDiscount(mrp, finalPrice, tpv)[1]);

                // A flagged super price of 0 or an unparsable one reads as "100% off".
                if (productBean.isSuperPriceEnabled == 1 && superSaverPrice <= 0) {
                    holder.discountText.setText("100% off");
                    holder.discountText.setVisibility(View.VISIBLE);
                } else if (discountPercent > 0) {
                    holder.discountText.setText(discountPercent + "% off");
                    holder.discountText.setVisibility(View.VISIBLE);
                } else {
                    holder.discountText.setVisibility(View.GONE);
                }
            }

            // The name is written only when non-empty.
            if (AppUtils2.isNotEmpty(productBean.productName)) {
                holder.productNameText.setText(productBean.productName);
            }

            bindBadges(holder, productBean);

            // Only the home screen has loadImageWithCallback. Another host, such as the
            // payment-result screen, loads the image directly and drops the placeholder.
            if (context instanceof HomeActivity) {
                ((HomeActivity) context).loadImageWithCallback(productBean.imageUrl,
                        holder.image, null, null, null, holder.imageDefault, null);
            } else {
                RequestManager.loadImage(context, productBean.imageUrl, holder.image);
                holder.imageDefault.setVisibility(View.GONE);
            }

            // The lambda captures this bind's product and holder; the position used for tracking
            // is read from the holder when the tap happens.
            holder.mainLayout.setOnClickListener(v -> onProductClick(productBean, holder, v));
        }
    }

    @Override
    public int getItemCount() {
        if (AppUtils2.isNotEmpty(upSellResBean) && AppUtils2.isNotEmpty(upSellResBean.products)) {
            return upSellResBean.products.size();
        }
        return 0;
    }

    /**
     * Builds the detail arguments, optionally tracks the click, then opens detail according to the
     * host; with any host other than the two checked, only tracking happens.
     */
    private void onProductClick(PersonalizeProductBean productBean,
                                ProductViewHolder holder, View v) {

        Bundle bundle = new Bundle();
        bundle.putString("product_name", productBean.productName);
        bundle.putString("product_id", productBean.productId);

        // Tracking needs both a tracker bean and a block name; the id written into the bean must
        // also be non-empty before the request goes out.
        if (AppUtils2.isNotEmpty(trackerBean) && AppUtils2.isNotEmpty(trackerBean.blockName)) {
            trackerBean.clickedProductId = productBean.productId;
            trackerBean.abFlag = productBean.abFlag;

            if (AppUtils2.isNotEmpty(trackerBean.clickedProductId)) {
                PersonalizeNetwork.getInstance().trackRecommendation(
                        context, holder.getAdapterPosition(), trackerBean);
            }
        }

        // On the home screen the detail fragment is added through addFragmentUnique under the tag
        // "product_detail".
        if (context instanceof HomeActivity) {
            ProductDetailFragment productDetailFragment = new ProductDetailFragment();
            productDetailFragment.setArguments(bundle);
            ((BaseActivity) context).addFragmentUnique(
                    productDetailFragment, "product_detail");

        } else if (context instanceof PaymentResultActivity) {
            // On the payment-result screen, the activity finishes itself and then sends a local
            // "open_pdp" broadcast carrying the same bundle, instead of opening detail itself.
            PaymentResultActivity resultActivity = (PaymentResultActivity) context;
            resultActivity.finish();

            Intent intent = new Intent("open_pdp");
            // The source page name is added only on this path, so the home-screen fragment's
            // arguments never carry it.
            bundle.putString("pdp_source_page_name", "ThankYou");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Both slots are first reset to INVISIBLE, so a recycled holder never keeps the previous
     * product's badge. Each badge at position 1 then fills the first slot, and each at position 2
     * or 3 fills the second, with a later badge in the list overwriting an earlier one for the
     * same slot. Last, slots that no product in the whole list uses are set to GONE. INVISIBLE
     * keeps a slot's space whenever some other card shows that badge, so rows stay aligned.
     */
    private void bindBadges(ProductViewHolder holder, PersonalizeProductBean productBean) {
        setFirstBadge(holder, false, null);
        setSecondBadge(holder, false, null);

        if (AppUtils2.isNotEmpty(productBean) && AppUtils2.isNotEmpty(productBean.badgesInfo)) {
            for (int j = 0; j < productBean.badgesInfo.size(); j++) {
                BadgesInfo badge = productBean.badgesInfo.get(j);
                if (NumberUtils.parseIntOrZero(badge.position) == 1) {
                    setFirstBadge(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 2
                        || NumberUtils.parseIntOrZero(badge.position) == 3) {
                    setSecondBadge(holder, true, badge.imageIdentifier);
                }
            }
        }

        // Any exception while hiding the slots is logged and the bind goes on.
        try {
            if (!hasFirstBadge) {
                holder.positionOneImage.setVisibility(View.GONE);
            }
            if (!hasSecondBadge) {
                holder.featureIconLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE so the slot keeps its space; the image comes from the
     * badge identifier through FilterUrlBuilder.
     */
    private void setFirstBadge(ProductViewHolder holder,
                               boolean show,
                               String identifier) {
        if (show) {
            holder.positionOneImage.setVisibility(View.VISIBLE);
            holder.positionOneImage.setImageResource(
                    FilterUrlBuilder.getBadgeResource(identifier));
        } else {
            holder.positionOneImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows or hides the image and label as a pair; both the label text and the image are looked
     * up from the same identifier.
     */
    private void setSecondBadge(ProductViewHolder holder,
                                boolean show,
                                String identifier) {
        if (show) {
            holder.positionTwoImage.setVisibility(View.VISIBLE);
            holder.positionTwoText.setVisibility(View.VISIBLE);
            holder.positionTwoText.setText(
                    FilterUrlBuilder.getBadgeLabel(identifier));
            holder.positionTwoImage.setImageResource(
                    FilterUrlBuilder.getBadgeResource(identifier));
        } else {
            holder.positionTwoImage.setVisibility(View.INVISIBLE);
            holder.positionTwoText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up each card's child views once when the item layout is inflated, so binds reuse them.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private ImageView image;
        private ImageView imageDefault;
        private LinearLayout featureIconLayout;
        private TextView discountText;
        private TextView categoryText;
        private TextView firstPriceText;
        private TextView finalPriceText;
        private TextView superPriceText;
        private TextView productNameText;
        private ImageView positionOneImage;
        private ImageView positionTwoImage;
        private TextView positionTwoText;

        ProductViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.rl_main);
            image = itemView.findViewById(R.id.image);
            imageDefault = itemView.findViewById(R.id.image_default);
            featureIconLayout = itemView.findViewById(R.id.rl_feature_icon);
            discountText = itemView.findViewById(R.id.tv_discount);
            categoryText = itemView.findViewById(R.id.tv_categoryMessage);
            firstPriceText = itemView.findViewById(R.id.tv_firstPrice);
            finalPriceText = itemView.findViewById(R.id.tv_finalPrice);
            superPriceText = itemView.findViewById(R.id.tv_superPrice);
            productNameText = itemView.findViewById(R.id.tv_productName);
            positionOneImage = itemView.findViewById(R.id.img_position_one);
            positionTwoImage = itemView.findViewById(R.id.img_position_two);
            positionTwoText = itemView.findViewById(R.id.tv_position_two);
        }
    }
}
