/*
 * Shows trending products as fixed-width cards, filling in prices, name, image and badge icons
 * from a TrendingProductsBean, and opens the product detail when a card is tapped. The constructor
 * computes the card width and scans every badge once through checkSurety. setIcons reads the two
 * resulting flags on every bind to hide badge slots that no product in the list uses. A tap first
 * records the clicked product on the shared PersonalizeTrackerBean and reports it. It then either
 * adds a ProductDetailFragment or finishes the payment result screen and broadcasts an open_pdp
 * request.
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class TrendingProductAdapter extends RecyclerView.Adapter<TrendingProductAdapter.PersonalizeProductVH> {

    private TrendingProductsBean trendingProductsBean;
    private Context mContext;
    /**
     * Card width in pixels, returned by CommonUtils.getHomePageBlockWidth with 2.2f and applied to
     * each card's root layout on bind.
     */
    private int screenWidth;
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * Badge flags that apply to the whole list, set by checkSurety. They reflect only the products
     * present when the adapter was built.
     */
    private boolean isHasPostionOne, isHasPostionTwo;

    public TrendingProductAdapter(Context mContext, TrendingProductsBean trendingProductsBean, PersonalizeTrackerBean personalizeTrackerBean) {
        this.mContext = mContext;
        this.trendingProductsBean = trendingProductsBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        screenWidth = CommonUtils.getHomePageBlockWidth(mContext, 2.2f);
        // Must run after trendingProductsBean is assigned, because it scans that bean.
        checkSurety();
    }

    /**
     * Scans every badge of every product. isHasPostionOne becomes true if any badge's position
     * equals "1". isHasPostionTwo becomes true if any parsed position is above 1, so a position of
     * 3 also sets it. Neither flag is ever reset to false. Null products and null badge lists are
     * skipped.
     */
    private void checkSurety() {

        if (AppUtils2.isNotEmpty(trendingProductsBean)){
            List<TrendingProductsBean.Products> productsList = trendingProductsBean.productsList;
            if (AppUtils2.isNotEmpty(productsList)){
                for (TrendingProductsBean.Products products : productsList) {
                    if (products == null || products.badgesInfo == null) {
                        continue;
                    }
                    for (BadgesInfo badgesInfo : products.badgesInfo) {
                        if ("1".equalsIgnoreCase(badgesInfo.position)) {
                            isHasPostionOne = true;
                        }
                        if (NumberUtils.parseIntOrZero(badgesInfo.position) > 1) {
                            isHasPostionTwo = true;
                        }
                    }
                }
            }
        }

    }

    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new PersonalizeProductVH(v);
    }

    @Override
    public void onBindViewHolder(PersonalizeProductVH holder, int position) {

        if (AppUtils2.isNotEmpty(trendingProductsBean) && AppUtils2.isNotEmpty(trendingProductsBean.productsList)) {
            // position indexes productsList directly, and getItemCount returns that list's size,
            // so positions stay in range while the list is unchanged. A null entry leaves the
            // holder untouched.
            final TrendingProductsBean.Products productBean = trendingProductsBean.productsList.get(position);
            if (productBean != null) {
                // Width is written into the existing layout params. The category message view is
                // hidden on every card.
                holder.rlMain.getLayoutParams().width = screenWidth;
                holder.tvCategoryMessage.setVisibility(View.GONE);

                // Missing prices default to 0 before the three values and price views go to
                // Utils.discountSetting. A product with only price 499 is passed as (0, 499, 0).
                int listPrice = 0, price = 0, thirdPrice = 0;

                if (AppUtils2.isNotEmpty(productBean.listPrice)) {
                    listPrice = productBean.listPrice;
                }

                if (AppUtils2.isNotEmpty(productBean.price)) {
                    price = productBean.price;
                }

                if (AppUtils2.isNotEmpty(productBean.thirdPrice)) {
                    thirdPrice = productBean.thirdPrice;
                }

                Utils.discountSetting(listPrice, price, thirdPrice, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvdiscount);

                if (AppUtils2.isNotEmpty(productBean.productName)) {
                    holder.tvProductName.setText(productBean.productName);
                }


                //set Icons
                setIcons(holder, productBean);
                // Images load only through HomeActivity's loader. In any other context the image
                // views are not touched.
                if (mContext instanceof HomeActivity) {
                    ((HomeActivity) mContext).loadImageWithCallback(productBean.imageUrl, holder.imageView, null, null, null, holder.ivDefaultImage, null);
                }

                // The listener captures productBean, so a tap uses the product bound at that time.
                // The position reported to tracking is read at tap time through
                // getAdapterPosition.
                holder.rlMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (trendingProductsBean != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("product_name", productBean.productName);
                            bundle.putString("product_id", productBean.productId);


                            // Tracking needs a tracker with a non-empty blockName and a non-empty
                            // product id. The id is written into the shared tracker bean first, so
                            // that bean keeps the last clicked product.
                            if (AppUtils2.isNotEmpty(personalizeTrackerBean) && AppUtils2.isNotEmpty(personalizeTrackerBean.blockName)) {
                                personalizeTrackerBean.clickedProductId = productBean.productId;
                                if (AppUtils2.isNotEmpty(personalizeTrackerBean.clickedProductId)) {
                                    PersonalizeProductsUtils.getInstance().trackPersonalizeBlockClick(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                                }
                            }

                            // HomeActivity is cast to VeldaniaBaseActivity to add the detail
                            // fragment under the tag product_detail, with the bundle carrying
                            // product_name and product_id.
                            if (mContext instanceof HomeActivity) {
                                ProductDetailFragment productDetailsFragment = new ProductDetailFragment();
                                productDetailsFragment.setArguments(bundle);
                                ((VeldaniaBaseActivity) mContext).addFragment(productDetailsFragment, "product_detail");
                            } else if (mContext instanceof PaymentResultActivity) {
                                ((PaymentResultActivity) mContext).finish();
                                // On the payment result screen the activity finishes first. The
                                // same bundle, plus pdp_source_page_name set to ThankYou, is then
                                // sent as a local open_pdp broadcast. Any other context opens
                                // nothing.
                                Intent intent1 = new Intent("open_pdp");
                                bundle.putString("pdp_source_page_name", "ThankYou");
                                intent1.putExtras(bundle);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                            }

                        }
                    }
                });

            }
        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 when the bean or its product list is null or empty, so nothing is bound for
        // such data.
        if (AppUtils2.isNotEmpty(trendingProductsBean) && AppUtils2.isNotEmpty(trendingProductsBean.productsList)) {
            return trendingProductsBean.productsList.size();
        } else {
            return 0;
        }
    }

    /*
     *  icon update
     * */


    private void setIcons(final PersonalizeProductVH holder, final TrendingProductsBean.Products productBean) {

        //set all icons hide
        setPositionOne(holder, false, null);
        // Both slots are hidden first so a recycled holder drops its previous product's badges.
        // Only matching badges turn them back on.
        setPositionTwo(holder, false, null);

        //set icons visible
        if (AppUtils2.isNotEmpty(productBean) && AppUtils2.isNotEmpty(productBean.badgesInfo)) {
            // Badges at position 1 fill the first slot and badges at position 2 fill the second;
            // other positions are ignored here. A later badge with the same position replaces the
            // earlier one's icon and heading.
            for (int i = 0; i < productBean.badgesInfo.size(); i++) {
                BadgesInfo badge = productBean.badgesInfo.get(i);

                if (NumberUtils.parseIntOrZero(badge.position) == 1) {
                    setPositionOne(holder, true, badge.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badge.position) == 2) {
                    setPositionTwo(holder, true, badge.imageIdentifier);
                }

            }
        }

        // The flags cover the whole list and are fixed at construction. So this step hides the
        // first slot, or the whole llFeatureIcon container, on every card whenever no product in
        // the list set the matching flag.
        try {
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if (!isHasPostionTwo) {
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }


    }

    private void setPositionOne(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {
        // The drawable is found by name: PLPUtils.getDrawableName maps the identifier to a
        // resource name, and getIdentifier looks that name up among this app's drawables,
        // returning 0 when none exists.
        if (isVisible) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            holder.imgPositionOne.setImageResource(
                    mContext.getResources().getIdentifier(
                            PLPUtils.getDrawableName(imageIdentifier), "drawable",
                            mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.GONE);
        }
    }

    private void setPositionTwo(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {
        // Works like setPositionOne but also shows the text from PLPUtils.getHeadingName beside
        // the icon, and shows or hides the icon and text together.
        if (isVisible) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionTwo.setImageResource(
                    mContext.getResources().getIdentifier(
                            PLPUtils.getDrawableName(imageIdentifier), "drawable",
                            mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.GONE);
            holder.txtPositionTwo.setVisibility(View.GONE);
        }
    }

    private void setPositionThree(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {
        if (isVisible) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionThree.setImageResource(
                    mContext.getResources().getIdentifier(
                            PLPUtils.getDrawableName(imageIdentifier), "drawable",
                            mContext.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of item_gallery_dynamic_products_category. As an inner class, each holder
     * keeps a reference to its adapter.
     */
    protected class PersonalizeProductVH extends RecyclerView.ViewHolder {

        private RelativeLayout rlMain;
        private ImageView imageView;
        private TextView tvFinalPrice;
        private TextView tvFirstPrice;
        private TextView tvdiscount;
        private TextView tvProductName;

        private ImageView ivDefaultImage;
        private TextView tvCategoryMessage;

        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private LinearLayout llFeatureIcon;

        private TextView txtPositionTwo;
        private TextView txtPositionThree;

        PersonalizeProductVH(View v) {
            super(v);
            rlMain = (RelativeLayout) v.findViewById(R.id.rl_main);
            imageView = (ImageView) v.findViewById(R.id.image);
            ivDefaultImage = (ImageView) v.findViewById(R.id.image_default);
            llFeatureIcon = (LinearLayout) v.findViewById(R.id.rl_feature_icon);
            tvCategoryMessage = (TextView) v.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) v.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) v.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) v.findViewById(R.id.tv_productName);
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
            tvdiscount = (TextView) v.findViewById(R.id.tv_discount);
        }
    }

}
