/*
 * Binds a list of personalized product cards into a RecyclerView, each card set to a width
 * computed once in the constructor. The constructor also scans every product's badges once to set
 * hasFirstBadge and hasMultiBadge, and bindBadges reads those flags on every bind to collapse
 * badge slots that no product in the list uses. onBindViewHolder fills prices, discount, name,
 * badges and image for one product and attaches a click handler. onProductClick records the click
 * on the shared tracker and reports it. It then opens the product detail, either as a fragment in
 * HomeActivity or by finishing the current activity and sending an open_pdp local broadcast.
 */
package com.veldania.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.ui.FilterUrlBuilder;

import java.util.List;

public class PersonalizedProductAdapter extends RecyclerView.Adapter<PersonalizedProductAdapter.ProductViewHolder> {
    private Context                   context;
    /**
     * Its getProducts() list is read by getItemCount for the size and by position in
     * onBindViewHolder.
     */
    private PersonalizeParentBean     personalizeParent;
    /**
     * Shared with the caller and changed on each click: clickedProductId and abFlag are
     * overwritten before the tracking call.
     */
    private PersonalizeTrackerBean    tracker;
    private int                       itemWidth;
    /**
     * Set only by checkBadges in the constructor and never reset, so later changes to the products
     * do not update it; the same holds for hasMultiBadge.
     */
    private boolean hasFirstBadge;
    private boolean hasMultiBadge;

    public PersonalizedProductAdapter(Context context, PersonalizeParentBean personalizeParent, PersonalizeTrackerBean tracker) {
        this.context = context;
        this.personalizeParent = personalizeParent;
        this.tracker = tracker;
        // Computed once here; every bound card's root layout is given this width.
        this.itemWidth = AppUtils.getBlockWidth(context, 2.5f);
        checkBadges();
    }

    /**
     * A badge whose position equals "1" sets hasFirstBadge, and one whose position parses above 1
     * sets hasMultiBadge. A non-numeric position parses to 0 and sets neither. Null products and
     * null badge lists are skipped.
     */
    private void checkBadges(){
        if (AppUtils2.isNotEmpty(personalizeParent)){
            List<PersonalizeProductBean> products = personalizeParent.getProducts();
            if (AppUtils2.isNotEmpty(products)){
                for (PersonalizeProductBean productBean : products){
                    if (productBean == null || productBean.badges == null) {
                        continue;
                    }
                    List<BadgesInfo> badgesInfo = productBean.badges;
                    for (BadgesInfo badge : badgesInfo) {
                        if ("1".equalsIgnoreCase(badge.position)){
                            hasFirstBadge = true;
                        }
                        if (NumberUtils.parseIntOrZero(badge.position)> 1){
                            hasMultiBadge = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the product image and hides the placeholder once it is ready
     *
     * @param URLImages - product image url
     */

    private void loadImage(String URLImages, final ImageView imageView, final ImageView placeholderImage) {

        // Clearing the drawable first keeps a reused view from showing the previous product's
        // image while the new one loads; a null URL returns right after this step.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(null);
        }

        if (URLImages == null) {
            return;
        }

        try {
            RequestManager.loadImageWithListener(context, URLImages, imageView, new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                        com.bumptech.glide.request.target.Target<Drawable> target,
                                               com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // The placeholder is hidden only once an image has arrived; on failure it
                    // stays visible. Returning false in both callbacks lets Glide go on and set
                    // the result on the target as usual.
                    placeholderImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                        com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Tracking runs only when the tracker has a block name and the product has an id, and it
     * reports the holder's current adapter position. Navigation then depends on the host.
     * HomeActivity adds a ProductDetailFragment. PaymentResultActivity, OrderDetailsActivity and
     * ReturnDetailActivity finish and broadcast open_pdp. Any other host gets only the tracking.
     */
    private void onProductClick(PersonalizeProductBean productBean, ProductViewHolder productViewHolder, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", productBean.productName);
        bundle.putString("product_id", productBean.productId);
        if (AppUtils2.isNotEmpty(tracker) && AppUtils2.isNotEmpty(tracker.blockName)) {
            tracker.clickedProductId = productBean.productId;
            tracker.abFlag = productBean.abFlag;
            if (AppUtils2.isNotEmpty(tracker.clickedProductId)) {
                PersonalizeNetwork.getInstance()
                        .trackRecommendation(context, productViewHolder.getAdapterPosition(), tracker);
            }
        }
        if (context instanceof HomeActivity) {
            Fragment fragment = new ProductDetailFragment();
            try {
                // Marks the source as MyOrders when the current fragment is the orders tabs; if
                // that lookup throws, the fragment still opens, without a source name.
                if (AppUtils2.getCurrentFragment((HomeActivity) context) instanceof OrdersTabsFragment) {
                    bundle.putString("pdp_source_page_name", "MyOrders");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fragment.setArguments(bundle);
            ((BaseActivity) context).addFragmentUnique(fragment, "product_detail");
        } else if (context instanceof PaymentResultActivity) {
            ((PaymentResultActivity) context).finish();
            // The product name, product id and source page name all travel in this intent's
            // extras; the activity has already been finished at this point.
            Intent pdpIntent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "ThankYou");
            pdpIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(pdpIntent);
        } else if (context instanceof OrderDetailsActivity) {
            ((OrderDetailsActivity) context).finish();
            Intent pdpIntent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "OrderDetail");
            pdpIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(pdpIntent);
        } else if (context instanceof ReturnDetailActivity) {
            ((ReturnDetailActivity) context).finish();
            Intent pdpIntent = new Intent("open_pdp");
            bundle.putString("pdp_source_page_name", "ReturnDetail");
            pdpIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(pdpIntent);
        }
    }

    /**
     * Both slots are reset to INVISIBLE first because holders are reused. Each badge then fills
     * the top slot for position 1 or the bottom slot for position 2 or 3, in list order. A later
     * badge for the same slot overwrites an earlier one, and positions 4 and up are not shown.
     */
    private void bindBadges(ProductViewHolder holder, PersonalizeProductBean personalizeProductBean) {
        setTopBadge(holder, false, null);
        setBottomBadge(holder, false, null);
        if (AppUtils2.isNotEmpty(personalizeProductBean ) && AppUtils2.isNotEmpty(personalizeProductBean.badges)) {
            for (int i = 0; i < personalizeProductBean.badges.size(); i++) {
                BadgesInfo item = personalizeProductBean.badges.get(i);
                if (NumberUtils.parseIntOrZero(item.position) == 1) {  // check if badge has position 1
                    setTopBadge(holder, true, item.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(item.position) == 2 || NumberUtils.parseIntOrZero(item.position) == 3) { // check if badge has position 2 or 3
                    setBottomBadge(holder, true, item.imageIdentifier); // if yes, then set bottom badge
                }
            }
        }
		try{
			// Slots that no product in the list uses are set to GONE rather than left INVISIBLE,
			// so they take no space. For example, if no product has a position-1 badge, the top
			// icon is removed on every card.
			if(!hasFirstBadge){
				holder.positionOneIcon.setVisibility(View.GONE);
			}
			if(!hasMultiBadge){
				holder.featureIconLayout.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

    }

    private void setTopBadge(ProductViewHolder holder, boolean hasBadge, String imageName) {
        if (hasBadge) { // if yes then add image and set visibility to visible, else set visibility to invisible
            holder.positionOneIcon.setVisibility(View.VISIBLE);
            holder.positionOneIcon.setImageResource(FilterUrlBuilder.getBadgeResource(imageName));
        } else {
            holder.positionOneIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setBottomBadge(ProductViewHolder holder, boolean hasBadge, String imageName) {
        if (hasBadge) { // if yes then add image and set visibility to visible, else set visibility to invisible
            holder.positionTwoIcon.setVisibility(View.VISIBLE);
			holder.positionTwoText.setVisibility(View.VISIBLE);
            // The bottom slot shows both an icon and a label, each looked up from the same image
            // identifier.
            holder.positionTwoText.setText(FilterUrlBuilder.getBadgeLabel(imageName));
            holder.positionTwoIcon.setImageResource(FilterUrlBuilder.getBadgeResource(imageName));
        } else {
            holder.positionTwoIcon.setVisibility(View.INVISIBLE);
			holder.positionTwoText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when the parent or its product list is empty.
        return (AppUtils2.isNotEmpty(personalizeParent) && AppUtils2.isNotEmpty(personalizeParent.getProducts())) ? personalizeParent.getProducts().size() : 0;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holderProducts, final int pos) {

        // For a null entry, nothing is set on the holder and no click handler is attached.
        PersonalizeProductBean productBean = personalizeParent.getProducts().get(pos);
        if (productBean != null) {
            holderProducts.rootLayout.getLayoutParams().width = itemWidth;
            holderProducts.categoryMessage.setVisibility(View.GONE);

            // Missing or unparseable prices become 0, so a product without prices renders zero
            // values instead of failing.
            int firstPrice = AppUtils2.isNotEmpty(productBean.firstPrice) ? NumberUtils.parseIntOrZero(productBean.firstPrice) : 0;
            int finalPrice = AppUtils2.isNotEmpty(productBean.finalPrice) ? NumberUtils.parseIntOrZero(productBean.finalPrice) : 0;
            int thirdPrice = AppUtils2.isNotEmpty(productBean.thirdPrice) ? NumberUtils.parseIntOrZero(productBean.thirdPrice) : 0;
            int superPrice = AppUtils2.isNotEmpty(productBean.superPrice) ? NumberUtils.parseIntOrZero(productBean.superPrice) : 0;

            AppUtils2.setPriceTexts(context, firstPrice, finalPrice, thirdPrice,
                    holderProducts.firstPrice, null, holderProducts.finalPrice);

            // Show the super price and strike through the final price
            if (productBean.superPriceStatus == 1) {
                holderProducts.superPrice.setText("\u20B9" + AppUtils2.formatThousands(superPrice));
                holderProducts.superPrice.setVisibility(View.VISIBLE);
                // Both branches set the typeface and the strike-through bit explicitly, since a
                // reused TextView keeps the flags from the product it showed before.
                holderProducts.finalPrice.setTypeface(null, Typeface.NORMAL);
                holderProducts.finalPrice.setPaintFlags(holderProducts.finalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holderProducts.superPrice.setVisibility(View.GONE);
                holderProducts.finalPrice.setTypeface(null, Typeface.BOLD);
                holderProducts.finalPrice.setPaintFlags(holderProducts.finalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Index 1 of the returned array is read as the percentage and truncated to int; the
            // override variant also takes superPrice when superPriceStatus is 1.
            int discountPercent = (int) (productBean.superPriceStatus == 1
                    ? AppUtils2.calculateDiscountWithOverride(firstPrice, finalPrice, thirdPrice, superPrice)[1]
                    : AppUtils2.calculateDiscount(firstPrice, finalPrice, thirdPrice)[1]);

            // With superPriceStatus 1 and a super price of zero or less, the label always reads
            // 100% off, ahead of the computed value. Otherwise a positive percentage is shown, so
            // 25 gives "25% off", and 0 or less hides the label.
            if (productBean.superPriceStatus == 1 && superPrice <= 0) {
                holderProducts.discount.setText("100% off");
                holderProducts.discount.setVisibility(View.VISIBLE);
            } else if (discountPercent > 0) {
                holderProducts.discount.setText(discountPercent + "% off");
                holderProducts.discount.setVisibility(View.VISIBLE);
            } else {
                holderProducts.discount.setVisibility(View.GONE);
            }

            if (AppUtils2.isNotEmpty(productBean.productName)) {
                holderProducts.productName.setText(productBean.productName);
            }

            bindBadges(holderProducts, productBean);

            if (productBean.imageUrl != null) {
                loadImage(productBean.imageUrl, holderProducts.image, holderProducts.imageDefault);
            }

            // The lambda captures this bind's productBean, so a rebind replaces the listener with
            // one for the new product.
            holderProducts.rootLayout.setOnClickListener(view -> PersonalizedProductAdapter.this.onProductClick(productBean, holderProducts, view));
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, since RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, viewGroup, false);
        ProductViewHolder pvh = new ProductViewHolder(v);
        return pvh;
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout  rootLayout;
        private ImageView       image;
        private ImageView       imageDefault;
        private TextView        categoryMessage;
        private TextView        firstPrice;
        private TextView        finalPrice;
        private TextView        discount;
        private ImageView       positionOneIcon;
        private ImageView       positionTwoIcon;
        private ImageView       positionThreeIcon;
		private TextView        positionTwoText;
		private TextView        positionThreeText;
        private TextView        productName;
        private TextView        superPrice;
		private LinearLayout    featureIconLayout;

        /**
         * Looks up each child view once so that binds avoid repeated findViewById calls; the casts
         * require each layout id to be that widget type.
         */
        ProductViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageDefault = (ImageView) itemView.findViewById(R.id.image_default);
			featureIconLayout = (LinearLayout) itemView.findViewById(R.id.rl_feature_icon);
            categoryMessage = (TextView) itemView.findViewById(R.id.tv_categoryMessage);
            firstPrice = (TextView) itemView.findViewById(R.id.tv_firstPrice);
            finalPrice = (TextView) itemView.findViewById(R.id.tv_finalPrice);
            productName = (TextView) itemView.findViewById(R.id.tv_productName);
            discount = (TextView) itemView.findViewById(R.id.tv_discount);
            positionOneIcon = (ImageView)itemView.findViewById(R.id.img_position_one);
            positionTwoIcon = (ImageView)itemView.findViewById(R.id.img_position_two);
			positionTwoText = (TextView)itemView.findViewById(R.id.tv_position_two);
            positionThreeIcon = (ImageView)itemView.findViewById(R.id.img_position_three);
			positionThreeText = (TextView)itemView.findViewById(R.id.tv_position_three);
            superPrice = (TextView) itemView.findViewById(R.id.tv_superPrice);
        }
    }

}
