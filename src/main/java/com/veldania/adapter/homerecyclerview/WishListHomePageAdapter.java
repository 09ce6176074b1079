/*
 * Feeds a horizontal RecyclerView of wishlist product cards, one card per entry of
 * wishlist.wishlistList. Each card gets a fixed width chosen in the constructor from type.
 * onBindViewHolder hides parts of the card, fills in the name and prices, and passes the prices to
 * Utils.discountSetting when all three are present. It also starts loading the image through the
 * shared Volley ImageLoader. Tapping a card opens ProductDetailsFragment for that product through
 * the hosting VeldaniaBaseActivity. Because getItemViewType returns the position, every position
 * has its own view type, so a holder is only reused for the same position.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.Utils;
import com.veldania.utils.AppUtils2;

public class WishListHomePageAdapter extends RecyclerView.Adapter<WishListHomePageAdapter.CustomViewHolder> {

    private Activity activity;
    private Wishlist wishlist;
    /**
     * screenWidth holds the width of one card, set once in the constructor from type.
     */
    private int type, screenWidth;
    private int indexPosition = 0;
    private boolean isHasPostionOne, isHasPostionTwo;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public WishListHomePageAdapter(Activity activity, Wishlist wishlist, int
            type, final int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.wishlist = wishlist;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;

        isHasPostionOne = false;
        isHasPostionTwo = false;

        // Two blocks per screen for type 102, otherwise a partial third block peeks in
        if (type == 102) {
            this.screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2f);
        } else {
            this.screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        }
    }

    @Override
    public WishListHomePageAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns its argument, so layout equals viewType, which is the adapter
        // position. The same layout file is inflated for every type.
        int layout = getItemViewType(viewType);
        View view = LayoutInflater.from(activity)
                .inflate(R.layout
                        .item_gallery_dynamic_products_category, parent, false);
        return new CustomViewHolder(view, layout);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // wishlist and its wishlistList must be non-null, and position indexes the list directly.
        final WishlistBean wishlistBean = wishlist.wishlistList.get(position);

        // Applied on every bind before layout, so each card takes the width chosen in the
        // constructor.
        holder.rlMain.getLayoutParams().width = screenWidth;
        // These views belong to the shared card layout and are hidden on every bind. tvdiscount is
        // hidden here before the discount step further down.
        holder.tvCatName.setVisibility(View.GONE);
        holder.tvCategoryMessage.setVisibility(View.GONE);
        holder.tvOutOfStock.setVisibility(View.GONE);
        holder.tvSuperPrice.setVisibility(View.GONE);
        holder.tvdiscount.setVisibility(View.GONE);

        if (AppUtils2.isNotEmpty(wishlistBean.name)) {
            holder.tvProductName.setVisibility(View.VISIBLE);
            holder.tvProductName.setText(wishlistBean.name);
        } else {
            holder.tvProductName.setVisibility(View.GONE);
        }

        if (AppUtils2.isNotEmpty(wishlistBean.price)) {
            holder.tvFirstPrice.setVisibility(View.VISIBLE);
            // Float.parseFloat throws on a non-numeric price. Math.round rounds to the nearest
            // whole number, so "499.50" is shown as 500 after the rupee sign.
            holder.tvFirstPrice.setText("\u20B9" + Math.round(Float.parseFloat(wishlistBean
                    .price)));
        } else {
            holder.tvFirstPrice.setVisibility(View.GONE);
        }

        if (AppUtils2.isNotEmpty(wishlistBean.third_price)) {
            holder.tvFinalPrice.setVisibility(View.VISIBLE);
            // When a third price exists, the first price is struck through by combining the strike
            // flag with the final price view's current paint flags.
            holder.tvFirstPrice.setPaintFlags(holder.tvFinalPrice.getPaintFlags() | Paint
					.STRIKE_THRU_TEXT_FLAG);
            holder.tvFinalPrice.setText("\u20B9" + Math.round(Float.parseFloat(wishlistBean
                    .third_price)));
        } else {
            holder.tvFinalPrice.setVisibility(View.GONE);
        }

        // These parses run only when list_price, third_price and price are all present, and each
        // must then be a numeric string. The (int) cast truncates, so "499.50"
        // becomes 499, unlike the rounded display above. mrp comes from list_price and listPrice
        // comes from third_price.
        if (AppUtils2.isNotEmpty(wishlistBean.list_price) && AppUtils2.isNotEmpty(wishlistBean.third_price)
                && AppUtils2.isNotEmpty(wishlistBean.price)) {
            int mrp = (int) Double.parseDouble(wishlistBean.list_price);
            int listPrice = (int) Double.parseDouble(wishlistBean.third_price);
            int offerPrice = (int) Double.parseDouble(wishlistBean.price);

            // Receives the three truncated values together with the first price, final price and
            // discount views.
            Utils.discountSetting(mrp, offerPrice, listPrice, holder.tvFirstPrice, holder.tvFinalPrice,
                    holder.tvdiscount);
        }

        // imageBean must be non-null here. When it has a path, the placeholder is hidden, and the
        // image view itself is shown only once a bitmap arrives.
        if (AppUtils2.isNotEmpty(wishlistBean.imageBean.iconImagePath)) {
            holder.ivDefaultImage.setVisibility(View.GONE);
            loadImage(wishlistBean.imageBean.iconImagePath, holder.imageView);
        } else {
            holder.ivDefaultImage.setVisibility(View.VISIBLE);
        }

        // The listener captures this position's bean, so a tap opens the product bound here.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPDP(wishlistBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Needs the same non-null wishlist and list as onBindViewHolder.
        return wishlist.wishlistList.size();
    }


    private void loadImage(String url, final ImageView toImageView) {

        // ImageLoader.get may call onResponse at once with no bitmap when the image is not cached,
        // then again when it loads. The null check skips that first call.
        VolleySingleton.getInstance(activity).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load is only logged, and the image view is left as it was.
                LogUtils.logException(error);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    toImageView.setVisibility(View.VISIBLE);
                    toImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }


    /**
     * Opens the product details page for the given wishlist item, passing its name and id.
     */
    private void openPDP(WishlistBean wishlistBean) {
        // The cast below requires the activity to be a VeldaniaBaseActivity.
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        // The product's name and id go to the fragment as arguments under these keys.
        bundle.putString("product_name", wishlistBean.name);
        bundle.putString("product_id", wishlistBean.product_id);
        productDetailsFragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(productDetailsFragment, "default");
    }

    /**
     * Holds references to the card's views, looked up once for each inflated card from
     * item_gallery_dynamic_products_category.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private View viewMain;
        private ImageView imageView;
        private LinearLayout llFeatureIcon;
        private ImageView ivDefaultImage;
        private RelativeLayout rlPrice;
        private TextView tvProductName, tvOutOfStock, tvFirstPrice, tvFinalPrice, tvCatName, tvCategoryMessage, tvdiscount;
        private ImageView imgPositionOne, imgPositionTwo, imgPositionThree;
        private TextView txtPositionTwo, txtPositionThree, tvSuperPrice;

        /**
         * viewType is accepted, but the same lookups run for every type.
         */
        public CustomViewHolder(View view, final int viewType) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
            tvOutOfStock = (TextView) view.findViewById(R.id.tv_out_of_stock);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            viewMain = view.findViewById(R.id.ll_main);

            llFeatureIcon = (LinearLayout) view.findViewById(R.id.rl_feature_icon);
            rlPrice = (RelativeLayout) view.findViewById(R.id.rl_price);
            tvCatName = (TextView) view.findViewById(R.id.tv_catName);
            tvCategoryMessage = (TextView) view.findViewById(R.id.tv_categoryMessage);
            tvFirstPrice = (TextView) view.findViewById(R.id.tv_firstPrice);
            tvFinalPrice = (TextView) view.findViewById(R.id.tv_finalPrice);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);

            // itemView is the view passed to super, so these lookups search the same card as the
            // ones above.
            imgPositionOne = (ImageView) itemView.findViewById(R.id.img_position_one);
            imgPositionTwo = (ImageView) itemView.findViewById(R.id.img_position_two);
            imgPositionThree = (ImageView) itemView.findViewById(R.id.img_position_three);

            txtPositionTwo = (TextView) itemView.findViewById(R.id.tv_position_two);
            txtPositionThree = (TextView) itemView.findViewById(R.id.tv_position_three);

            tvSuperPrice = (TextView) itemView.findViewById(R.id.tv_superPrice);
            tvdiscount = (TextView) view.findViewById(R.id.tv_discount);
        }
    }

    /**
     * Returning the position makes every index a separate view type. onCreateViewHolder passes
     * viewType back through here and gets the same number.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
