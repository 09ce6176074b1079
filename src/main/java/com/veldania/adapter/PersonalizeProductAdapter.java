/*
 * Binds a horizontal row of personalized product cards in a RecyclerView, each with image, name,
 * prices and badge icons, and routes a tap to a product detail screen. The constructor scans every
 * product's badges once and sets two flags. setIcons then reads those flags on each bind, so a
 * badge slot collapses on all cards when no product uses it. onBindViewHolder fills a card, calls
 * setIcons and starts a Volley image load whose container is kept in the image view's tag, which
 * lets a recycled card cancel it. A tap is tracked through the shared tracker bean, then either
 * opens a fragment in HomeActivity or finishes the host activity and broadcasts "open_pdp".
 */
package com.veldania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.plp.BadgesInfo;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeProductBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.network.GlobalShopping;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><h1>Class description</h1><br>
 * <ul>
 * <li>The purpose of this class to create the adapter for personalize products</li>
 * </ul>
 * </p>
 *
 */
public class PersonalizeProductAdapter extends RecyclerView.Adapter<PersonalizeProductAdapter.PersonalizeProductVH> {

    private Context mContext;
    /**
     * Source of all rows; getItemCount and onBindViewHolder both read its product list, so a
     * change to that list needs a notify call before the next bind.
     */
    private PersonalizeParentBean personalizeParentBean;
    /**
     * Card width in pixels from CommonUtils with the 2.2f factor, computed once per adapter and
     * applied to every bound card.
     */
    private int screenWidth;
    /**
     * Set by checkSurety when any product has a badge at position "1"; while false, setIcons
     * removes the position-one icon from every card.
     */
    private boolean isHasPostionOne;
    /**
     * Set when any badge position parses above 1, so 2, 3 and higher all count; while false,
     * setIcons hides the whole feature icon row.
     */
    private boolean isHasPostionTwo;
    /**
     * Overwritten on each tracked click: its clicked product id and abFlag take the tapped
     * product's values before tracking.
     */
    private PersonalizeTrackerBean personalizeTrackerBean;
    /**
     * Only the blockType constructor sets this; the value "global_shopping" sends HomeActivity
     * taps to the global shopping flow.
     */
    private String blockType;

    /**
     * blockType stays null here, and "global_shopping".equalsIgnoreCase(null) is false, so taps in
     * HomeActivity always open the product detail fragment.
     */
    public PersonalizeProductAdapter(Context context, PersonalizeParentBean personalizeParentBean, PersonalizeTrackerBean personalizeTrackerBean) {
        mContext = context;
        this.personalizeParentBean = personalizeParentBean;
        this.personalizeTrackerBean = personalizeTrackerBean;
        screenWidth = CommonUtils.getHomePageBlockWidth(context, 2.2f);
        checkSurety();
    }

    /**
     * personalizeTrackerBean is left unset by this constructor, unlike the tracker constructor.
     */
    public PersonalizeProductAdapter(Context context, PersonalizeParentBean personalizeParentBean, String blockType) {
        mContext = context;
        this.personalizeParentBean = personalizeParentBean;
        this.blockType = blockType;
        screenWidth = CommonUtils.getHomePageBlockWidth(context, 2.2f);
        checkSurety();
    }

    /**
     * check product badges for icons
     */
    private void checkSurety() {
        // Flags only ever turn on. One product with badges at "1" and "3" sets both flags for the
        // whole list. Position "1" sets the first flag through the string match, and only numeric
        // values above 1 set the second.
        if (AppUtils2.isNotEmpty(personalizeParentBean)) {
            List<PersonalizeProductBean> personalizeProductBeans = personalizeParentBean.getPersonalizeProductBeanArrayList();
            if (AppUtils2.isNotEmpty(personalizeProductBeans)) {
                for (PersonalizeProductBean personalizeProductBean : personalizeProductBeans) {
                    ArrayList<BadgesInfo> badgesInfo = personalizeProductBean.badgesInfo;
                    if (badgesInfo != null) {
                        for (BadgesInfo badgesInfo1 : badgesInfo) {
                            if ("1".equalsIgnoreCase(badgesInfo1.position)) {
                                isHasPostionOne = true;
                            }
                            int position = NumberUtils.parseIntOrZero(badgesInfo1.position);
                            if (position > 1) {
                                isHasPostionTwo = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public PersonalizeProductVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_dynamic_products_category, parent, false);
        return new PersonalizeProductVH(view);
    }

    @Override
    public void onBindViewHolder(final PersonalizeProductVH holder, int position) {
        // Index comes from the parent bean's list; getItemCount returned that list's size, so the
        // index is in range while the list is unchanged.
        final PersonalizeProductBean personalizeProductBean = personalizeParentBean.getPersonalizeProductBeanArrayList().get(position);
        if (personalizeProductBean != null) {
            // Width is set on each bind so every card in the row has the same size, whatever the
            // layout's default is.
            holder.rlMain.getLayoutParams().width = screenWidth;
            holder.tvCategoryMessage.setVisibility(View.GONE);
            // Each price stays 0 when its field is empty. For example, price "999", sellingPrice
            // "749" and no secondPrice pass 999, 749 and 0 to discountSetting.
            int price = 0;
            int sellingPrice = 0;
            int secondPrice = 0;

            if (AppUtils2.isNotEmpty(personalizeProductBean.price)) {
                price = NumberUtils.parseIntOrZero(personalizeProductBean.price);
            }

            if (AppUtils2.isNotEmpty(personalizeProductBean.sellingPrice)) {
                sellingPrice = NumberUtils.parseIntOrZero(personalizeProductBean.sellingPrice);
            }

            if (AppUtils2.isNotEmpty(personalizeProductBean.secondPrice)) {
                secondPrice = NumberUtils.parseIntOrZero(personalizeProductBean.secondPrice);
            }

            // Cards named "view all" or "view more", in any letter case, act as links rather than
            // products, so their price block is hidden and the discount text cleared.
            if ("view all".equalsIgnoreCase(personalizeProductBean.productName) || "view more".equalsIgnoreCase(personalizeProductBean.productName)) {
                holder.tvDiscount.setText("");
                holder.rlPrice.setVisibility(View.GONE);
            } else {
                holder.rlPrice.setVisibility(View.VISIBLE);
                Utils.discountSetting(price, sellingPrice, secondPrice, holder.tvFirstPrice, holder.tvFinalPrice, holder.tvDiscount);
            }


            if (AppUtils2.isNotEmpty(personalizeProductBean.productName)) {
                holder.tvProductName.setText(personalizeProductBean.productName);
            }

            // Gravity is set in both branches because holders are reused, and a recycled card
            // would otherwise keep a view-all tile's centered alignment.
            if ("view all".equalsIgnoreCase(personalizeProductBean.productName) || "view more".equalsIgnoreCase(personalizeProductBean.productName)) {
                holder.tvProductName.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                holder.tvProductName.setGravity(Gravity.START);
            }
            setIcons(holder, personalizeProductBean);

            if (personalizeProductBean.fullImageUrl != null) {
                imageLoaderDisplayImage(personalizeProductBean.fullImageUrl, holder.imageView, holder.ivDefaultImage);
            }

            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Carries the name and id that the detail screen reads, and is reused by
                    // whichever route below is taken.
                    Bundle bundle = new Bundle();
                    bundle.putString("product_name", personalizeProductBean.productName);
                    bundle.putString("product_id", personalizeProductBean.productId);

                    // Tracking needs a tracker with a block name and a tapped product with an id;
                    // the holder's current adapter position is sent as the clicked index.
                    if (AppUtils2.isNotEmpty(personalizeTrackerBean) && AppUtils2.isNotEmpty(personalizeTrackerBean.blockName)) {
                        personalizeTrackerBean.clickedProductId = personalizeProductBean.productId;
                        personalizeTrackerBean.abFlag = personalizeProductBean.abFlag;
                        if (AppUtils2.isNotEmpty(personalizeTrackerBean.clickedProductId)) {
                            PersonalizeProductsUtils.getInstance().trackPersonalizeBlockClick(mContext, holder.getAdapterPosition(), personalizeTrackerBean);
                        }
                    }

                    // Route depends on the host. In HomeActivity the detail screen is added as a
                    // fragment. The other three activities finish themselves and request the
                    // detail screen through a local broadcast tagged with the source page.
                    if (mContext instanceof HomeActivity) {
                        if (AppUtils2.isNotEmpty(blockType) && "global_shopping".equalsIgnoreCase(blockType)) {
                            // Logged-in users get a global shopping token fetched for their stored
                            // user id with the seo name; other users have the seo name opened
                            // directly in Chrome.
                            boolean loginStatus = PrefsHelper.getBoolean(mContext, "login_status_new", false);
                            if (loginStatus) {
                                String userId = PrefsHelper.getString(mContext, "user_id", "");
                                GlobalShopping.getInstance().getGlobalToken(userId, mContext, personalizeProductBean.seoName);
                            } else {
                                String expandedSeoName = personalizeProductBean.seoName;
                                AppUtils2.openInChrome(expandedSeoName, mContext);
                            }
                        } else {
                            ProductDetailFragment productDetailsFragment = new ProductDetailFragment();
                            try {
                                // If the current fragment is the orders tab, the detail screen
                                // gets MyOrders as its source page. A failed lookup is printed and
                                // the fragment still opens.
                                if (AppUtils2.getCurrentFragment((HomeActivity) mContext) instanceof OrdersTabsFragment) {
                                    bundle.putString("pdp_source_page_name", "MyOrders");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            productDetailsFragment.setArguments(bundle);
                            ((VeldaniaBaseActivity) mContext).addFragment(productDetailsFragment, "product_detail");
                        }
                    } else if (mContext instanceof PaymentResultActivity) {
                        ((PaymentResultActivity) mContext).finish();
                        // Finish runs before the broadcast, so the detail screen is left to a
                        // receiver of "open_pdp" registered elsewhere in the process.
                        Intent localBroadcast = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name", "ThankYou");
                        localBroadcast.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(localBroadcast);
                    } else if (mContext instanceof OrderDetailsActivity) {
                        ((OrderDetailsActivity) mContext).finish();
                        Intent localBroadcast = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name", "OrderDetail");
                        localBroadcast.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(localBroadcast);
                    } else if (mContext instanceof ReturnDetailActivity) {
                        ((ReturnDetailActivity) mContext).finish();
                        Intent localBroadcast = new Intent("open_pdp");
                        bundle.putString("pdp_source_page_name", "ReturnDetail");
                        localBroadcast.putExtras(bundle);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(localBroadcast);
                    }


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the parent bean or its list is empty, so a block with no products shows
        // no cards.
        if (AppUtils2.isNotEmpty(personalizeParentBean)) {
            if (AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
                return personalizeParentBean.getPersonalizeProductBeanArrayList().size();
            }
        }

        return 0;
    }

    /**
     * Caches every view a card binds, so the id lookups happen once per inflated card rather than
     * on every bind.
     */
    class PersonalizeProductVH extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView ivDefaultImage;
        private RelativeLayout rlMain;
        private TextView tvFinalPrice;
        private TextView tvProductName;
        private TextView tvDiscount;
        private View rlPrice;
        private TextView tvCategoryMessage;
        private TextView tvFirstPrice;
        private LinearLayout llFeatureIcon;
        private ImageView imgPositionOne;
        private ImageView imgPositionTwo;
        private ImageView imgPositionThree;
        private TextView txtPositionTwo;
        private TextView txtPositionThree;

        public PersonalizeProductVH(View itemView) {
            super(itemView);
            rlPrice = itemView.findViewById(R.id.rl_price);
            rlMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            ivDefaultImage = (ImageView) itemView.findViewById(R.id.image_default);
            llFeatureIcon = (LinearLayout) itemView.findViewById(R.id.rl_feature_icon);
            tvCategoryMessage = (TextView) itemView.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) itemView.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) itemView.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_productName);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);
            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);
        }
    }

    private void setIcons(PersonalizeProductVH holder, PersonalizeProductBean personalizeProductBean) {

        // Both slots are hidden first and only the product's own badges turn them back on, so a
        // recycled card never keeps the previous product's icons; INVISIBLE still reserves their
        // space.
        setPositionOne(holder, false, null);
        setPositionTwo(holder, false, null);
        if (AppUtils2.isNotEmpty(personalizeProductBean) && AppUtils2.isNotEmpty(personalizeProductBean.badgesInfo)) {
            for (int i = 0; i < personalizeProductBean.badgesInfo.size(); i++) {
                BadgesInfo badgesInfo = personalizeProductBean.badgesInfo.get(i);
                // Position 1 fills the first slot, and positions 2 and 3 share the second slot, so
                // when a product has both, the later badge in its list wins. Any other value
                // leaves the slots hidden.
                if (NumberUtils.parseIntOrZero(badgesInfo.position) == 1) {
                    setPositionOne(holder, true, badgesInfo.imageIdentifier);
                } else if (NumberUtils.parseIntOrZero(badgesInfo.position) == 2 || NumberUtils.parseIntOrZero(badgesInfo.position) == 3) {
                    setPositionTwo(holder, true, badgesInfo.imageIdentifier);
                }
            }
        }
        try {
            // List-wide flags replace the per-card INVISIBLE with GONE, which frees that space on
            // every card when no product uses the slot. Any exception here is printed and the bind
            // goes on.
            if (!isHasPostionOne) {
                holder.imgPositionOne.setVisibility(View.GONE);
            }
            if (!isHasPostionTwo) {
                holder.llFeatureIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPositionOne(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {

        if (isVisible) {
            holder.imgPositionOne.setVisibility(View.VISIBLE);
            // Drawable is looked up by name at run time from PLPUtils' name for the identifier;
            // getIdentifier returns 0 when no drawable has that name.
            holder.imgPositionOne.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionOne.setVisibility(View.INVISIBLE);
        }
    }

    private void setPositionTwo(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {
        if (isVisible) {
            holder.imgPositionTwo.setVisibility(View.VISIBLE);
            holder.txtPositionTwo.setVisibility(View.VISIBLE);
            // Heading text and icon both come from the same identifier, so the two always describe
            // one badge.
            holder.txtPositionTwo.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionTwo.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionTwo.setVisibility(View.INVISIBLE);
            holder.txtPositionTwo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works like the second slot, but an empty third slot uses GONE and takes no space.
     */
    private void setPositionThree(PersonalizeProductVH holder, boolean isVisible, String imageIdentifier) {
        if (isVisible) {
            holder.imgPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setVisibility(View.VISIBLE);
            holder.txtPositionThree.setText(PLPUtils.getHeadingName(imageIdentifier));
            holder.imgPositionThree.setImageResource(mContext.getResources().getIdentifier(PLPUtils.getDrawableName(imageIdentifier), "drawable", mContext.getPackageName()));
        } else {
            holder.imgPositionThree.setVisibility(View.GONE);
            holder.txtPositionThree.setVisibility(View.GONE);
        }
    }

    private void imageLoaderDisplayImage(String imageUrlString, ImageView imageView, ImageView ivDefaultImageView) {
        if (imageView != null) {
            // Clearing the drawable and cancelling the request stored in the tag stops a slow load
            // for this view's earlier product from landing on the new one.
            imageView.setImageDrawable(null);
            Object previousRequest = imageView.getTag(R.id.image);
            if (previousRequest instanceof ImageLoader.ImageContainer) {
                ((ImageLoader.ImageContainer) previousRequest).cancelRequest();
            }
        }

        if (imageUrlString == null)
            return;
        try {

            // Volley's ImageLoader may call the listener at once with a cached bitmap or a null
            // bitmap on a cache miss, and again when the network load ends.
            ImageLoader.ImageContainer imageContainer = VolleySingleton.getInstance(mContext)
                    .getImageLoader()
                    .get(imageUrlString,
                            new MyImageListener(imageView, ivDefaultImageView));
            if (imageView != null) {
                // Container is stored under the R.id.image key so that the next bind of this view
                // can cancel it.
                imageView.setTag(R.id.image, imageContainer);
            }
        } catch (Exception e) {
            // A failure to start the request is logged, and the card keeps showing its
            // placeholder.
            LogUtils.logException(e);
        }
    }

    /**
     * Holds one card's real and placeholder image views; once a bitmap arrives, it shows the real
     * image and removes the placeholder.
     */
    private class MyImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;
        private ImageView imageViewDefault;

        MyImageListener(ImageView imageView, ImageView imageViewDefault) {
            this.imageView = imageView;
            this.imageViewDefault = imageViewDefault;
        }

        /**
         * On an error nothing changes, so the placeholder stays visible.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

        @Override
        public void onResponse(
                ImageLoader.ImageContainer imageContainer, boolean b) {
            if (imageContainer != null) {
                Bitmap bmp = imageContainer.getBitmap();
                // Null check skips the immediate cache-miss callback, so the placeholder stays
                // until a real bitmap arrives.
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    imageView.setVisibility(View.VISIBLE);
                    //Hide default ImageView
                    imageViewDefault.setVisibility(View.GONE);
                }
            }
        }
    }
}
