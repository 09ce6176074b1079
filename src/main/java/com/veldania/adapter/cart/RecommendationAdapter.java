/*
 * Shows recommended products as fixed-width cards and lets a user add one to the cart in place.
 * Binding a card loads its image, name and prices and computes a discount badge; tapping the info
 * area opens product detail. Buy now checks the network and fetches the product's variants. It
 * then either shows a variant popup, whose choice is sent as the cart extras, or adds the product
 * directly with no extras. The adapter passes itself to CartApi2 as the CartItemListener. The
 * result therefore comes back to onCartError or onCartUpdated, which clear the card's
 * isAddingToCart flag, redraw, dismiss the shared loading dialog and, on success, notify the outer
 * listener.
 */
package com.veldania.adapter.cart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.plp.ProductBean;
import com.veldania.dialog.ProductVariantPopup;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ItemViewHolder;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, CartItemListener {

    // Prices of the item bound last, used for the discount badge
    private int firstPrice;

    private int secondPrice;

    private int thirdPrice;

    private Activity activity;

    private ArrayList<WishlistBean> items;

    /**
     * Each add stores its dialog here, replacing the previous reference, and both result callbacks
     * dismiss whichever dialog it holds at that time.
     */
    private LoadingDialog loadingDialog;

    /**
     * Outer listener, told only about successful adds and always with position -1.
     */
    private CartItemListener listener;

    /**
     * Width from AppUtils.getBlockWidth with factor 2.5, applied to each card's parent layout in
     * onBindViewHolder.
     */
    private int imageWidth;

    public RecommendationAdapter(final Activity activity, ArrayList<WishlistBean> items, CartItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        imageWidth = AppUtils.getBlockWidth(activity, 2.5f);
    }

    static class RecommendationViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        TextView name;

        TextView firstPrice;

        TextView secondPrice;

        TextView thirdPrice;

        TextView offerPercent;

        LinearLayout infoLayout;

        TextView buyNow;

        View extraDiscount;

        TextView discountAmount;

        TextView expireText;

        RelativeLayout parent;

        RecommendationViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_product_image);
            name = (TextView) itemView.findViewById(R.id.tv_product_name);
            firstPrice = (TextView) itemView.findViewById(R.id.tv_first_price);
            secondPrice = (TextView) itemView.findViewById(R.id.tv_second_price);
            thirdPrice = (TextView) itemView.findViewById(R.id.tv_third_price);
            offerPercent = (TextView) itemView.findViewById(R.id.tv_offer_percent);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_product_info);
            buyNow = (TextView) itemView.findViewById(R.id.tv_buy_now);
            extraDiscount = itemView.findViewById(R.id.ll_extra_discount);
            discountAmount = (TextView) itemView.findViewById(R.id.tv_discount_amount);
            expireText = (TextView) itemView.findViewById(R.id.tv_text_expire);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);

        }
    }

    /**
     * A popup is shown only when the first variant group itself has a non-empty variants list;
     * otherwise the product is added straight away with null extras. Any exception here is printed
     * and nothing is added.
     */
    private void onVariantsLoaded(final WishlistBean bean, int position, final ProductVariants variants, int sizeNo) {

        ProductBean pdpBean;

        try {
            if (AppUtils2.isNotEmpty(variants) && AppUtils2.isNotEmpty(variants.variants) && variants.variants.size() > 0 && AppUtils2.isNotEmpty(variants.variants.get(0)) &&
                    AppUtils2.isNotEmpty(variants.variants.get(0).variants)) {

                pdpBean = new ProductBean();
                pdpBean.productId = bean.productId;
                pdpBean.productName = bean.productName;
                pdpBean.listPrice = bean.listPrice;
                pdpBean.price = bean.price;
                pdpBean.thirdPrice = bean.thirdPrice;

                // A missing image only leaves imageUrl unset; the popup is still shown.
                try {
                    pdpBean.imageUrl = bean.image.url;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                pdpBean.productVariants = variants;

                // The popup's callback supplies the chosen variant as a JSONObject, which becomes
                // the cart line's extras.
                ProductVariantPopup popup = new ProductVariantPopup(activity, pdpBean, (variantsObj, index) -> addWhenObjectLoaded(bean, position, variantsObj, index));

                popup.showAddToCartPopup(pdpBean.productVariants);

            } else {
                loadingDialog = LoadingDialog.show(activity, "", "");
                addToCart(bean, position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty selection adds nothing and shows no dialog.
     */
    private void addWhenObjectLoaded(final WishlistBean bean, int position, final JSONObject object, int sizeNo) {

        if (AppUtils2.isNotEmpty(object)) {
            loadingDialog = LoadingDialog.show(activity, "", "");
            addToCart(bean, position, object);
        }
    }

    /**
     * Always adds quantity 1. isAddingToCart is set before the request and cleared in either
     * callback, and position is passed through so the callback can find the same item.
     */
    private void addToCart(WishlistBean item, int position, JSONObject jsonObject) {
        CartProductBean bean = new CartProductBean();
        bean.productId = item.productId;
        bean.quantity = 1;
        bean.extras = jsonObject;

        item.isAddingToCart = true;

        CartApi2.addToCart(activity, this, bean, null, true, position, false, 0, "Product List - Cart Addition", AppConfig.ViewMode.GRID_VIEW.name());
    }

    @Override
    public void onCartError(int position) {
        // If the list has changed and position is out of range, the exception is logged and the
        // redraw and dismiss still run.
        try {
            items.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();
        LoadingDialog.dismiss(loadingDialog);
    }

    private void onProductClick(final WishlistBean bean, final View v) {
        openProductDetail(bean);
    }

    /**
     * position is the one captured when the card was bound, while the product itself is read from
     * the tag set on the button.
     */
    private void onBuyNowClick(final int position, View view) {

        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        WishlistBean wishlistBean = (WishlistBean) view.getTag();

        // onVariantsLoaded continues the flow with the fetched variants and the same bean and
        // position.
        if (AppUtils2.isNotEmpty(wishlistBean)) {
            PlpApiClient.getInstance().fetchProductVariants(activity, wishlistBean.productId, (variants, sizeNo) -> onVariantsLoaded(wishlistBean, position, variants, sizeNo));

        } else {
            Toast.makeText(activity, "Product NULL", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity must be a BaseActivity; the detail fragment is added under tag default with the
     * product's name and id.
     */
    private void openProductDetail(WishlistBean scWishlistProduct) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("product_name", scWishlistProduct.productName);
        args.putString("product_id", scWishlistProduct.productId);
        fragment.setArguments(args);
        ((BaseActivity) activity).addFragmentUnique(fragment, "default");
    }

    /**
     * Each price is reset to 0 and parsed only when its string is non-null and non-empty, so the
     * fields never keep a value from the previous card. E.g. listPrice 999, price 799 and an empty
     * thirdPrice give 999, 799 and 0.
     */
    private void bindPrices(final WishlistBean bean, RecyclerView.ViewHolder viewHolder) {
        firstPrice = 0;
        RecommendationViewHolder holder = (RecommendationViewHolder) viewHolder;

        if (bean != null && (bean.listPrice != null) && !bean.listPrice.equals("")) {
            try {
                firstPrice = NumberUtils.parseIntOrZero(bean.listPrice);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        secondPrice = 0;

        if (bean != null && (bean.price != null) && !bean.price.equals("")) {
            try {
                secondPrice = NumberUtils.parseIntOrZero(bean.price);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        thirdPrice = 0;

        if (bean != null && (bean.thirdPrice != null) && !bean.thirdPrice.equals("")) {
            try {
                thirdPrice = NumberUtils.parseIntOrZero(bean.thirdPrice);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        AppUtils2.setPriceTexts(activity, firstPrice, secondPrice, thirdPrice, holder.firstPrice, holder.secondPrice, holder.thirdPrice);

        // INVISIBLE keeps the hidden second price's layout space instead of collapsing it as GONE
        // does.
        if (holder.secondPrice.getVisibility() == View.GONE) {
            holder.secondPrice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // The width is set before the bean check, so even a card with an empty bean gets the
            // fixed width.
            if (viewHolder instanceof RecommendationViewHolder) {
                ((RecommendationViewHolder) viewHolder).parent.getLayoutParams().width = imageWidth;

                final WishlistBean bean = items.get(position);

                // An empty bean returns before any content is bound.
                if (!AppUtils2.isNotEmpty(bean))
                    return;

                RecommendationViewHolder holder = (RecommendationViewHolder) viewHolder;

                String imageUrl = "";

                try {
                    if (bean.image != null && bean.image.url != null) {
                        imageUrl = bean.image.url.trim();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Cleared first so a recycled holder does not keep showing the previous product's
                // image while the new one loads.
                holder.image.setImageDrawable(null);
                holder.image.setTag(bean);
                RequestManager.loadImageWithPlaceholder(activity, imageUrl, holder.image, R.drawable.loading_icon, R.drawable.loading_icon);
                try {
                    holder.name.setText(bean.productName);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                holder.infoLayout.setOnClickListener(view -> onProductClick(bean, view));

                // bindPrices must run before the discount line, which reads the price fields it
                // writes.
                bindPrices(bean, viewHolder);

                // Uses the second element of calculateDiscount's result truncated to int; the
                // badge shows only for values above 0.
                int discount = (int) (AppUtils2.calculateDiscount(firstPrice, secondPrice, thirdPrice)[1]);
                if (discount > 0) {
                    holder.offerPercent.setText(discount + "% Off");
                    holder.offerPercent.setVisibility(View.VISIBLE);
                } else {
                    holder.offerPercent.setVisibility(View.GONE);
                }

                holder.buyNow.setTag(bean);

                // The bound position is captured in the listener and handed to onBuyNowClick.
                holder.buyNow.setOnClickListener(view -> onBuyNowClick(position, view));
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only a view with id img_product_image is handled, opening detail for the WishlistBean in
        // its tag; every other id falls to default and does nothing.
        switch (view.getId()) {
            default:
                break;

            case R.id.img_product_image:
                openProductDetail((WishlistBean) view.getTag());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflation fails, a placeholder ItemViewHolder wrapping an empty View is returned, and
        // onBindViewHolder's instanceof check skips it.
        try {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart_recommendation, parent, false);
            return new RecommendationViewHolder(itemView);
        } catch (Exception e) {
            LogUtils.logException(e);
            return new ItemViewHolder(new View(activity));
        }
    }

    @Override
    public void onCartUpdated(CartBean bean, int position, boolean isReloadPage, boolean isError) {
        try {
            items.get(position).isAddingToCart = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        notifyDataSetChanged();
        LoadingDialog.dismiss(loadingDialog);

        // Errors are not forwarded; successes reach the outer listener with position -1 and
        // isReloadPage false.
        if (!isError) {
            listener.onCartUpdated(bean, -1, false, false);
        }
    }
}
