/*
 * Shows wishlist products as cards with name, prices, image and a discount badge. How a tap opens
 * product detail depends on the type of the context passed in. Inside HomeActivity the detail
 * fragment is added directly, while from PaymentResultActivity that activity is finished and a
 * local broadcast carries the request. Any other context makes the tap do nothing. The item list
 * is held by reference and replaced through setItems.
 */
package com.veldania.adapter.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.ProductViewHolder> {

    private Context context;

    private List<WishlistBean> items;

    public WishlistAdapter(List<WishlistBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;

        TextView name;

        TextView price;

        TextView cutPrice;

        TextView offerBadge;

        ImageView image;

        ProductViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.rl_product);
            name = (TextView)itemView.findViewById(R.id.tv_product_name);
            price = (TextView)itemView.findViewById(R.id.product_price);
            cutPrice = (TextView)itemView.findViewById(R.id.tv_product_cut_price);
            offerBadge = (TextView)itemView.findViewById(R.id.tv_offer_percent);
            image = (ImageView)itemView.findViewById(R.id.img_product_image);
        }
    }

    /**
     * Both branches send product_name, product_id and pdp_source_page_name, with source Cart or
     * ThankYou respectively.
     */
    private void openProduct(final WishlistBean product, final View v) {
        Bundle args = new Bundle();
        args.putString("product_name", product.productName);
        args.putString("product_id", product.productId);

        //open pdp
        if (context instanceof HomeActivity) {
            // The HomeActivity context is cast to BaseActivity to add the fragment under tag
            // product_detail.
            ProductDetailFragment pdp = new ProductDetailFragment();
            args.putString("pdp_source_page_name", "Cart");
            pdp.setArguments(args);
            ((BaseActivity)context).addFragmentUnique(pdp, "product_detail");

        } else if (context instanceof PaymentResultActivity) {
            PaymentResultActivity activity = (PaymentResultActivity)context;
            // The activity is finished before the open_pdp broadcast is sent with the arguments as
            // extras; LocalBroadcastManager delivers it only within this app's process.
            activity.finish();
            Intent intent = new Intent("open_pdp");
            args.putString("pdp_source_page_name", "ThankYou");
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Each price stays 0 unless its string is non-null and non-empty; e.g. listPrice 1299 and an
     * empty price give 1299 and 0.
     */
    private void bindPrices(final WishlistBean bean, ProductViewHolder holder) {
        int firstPrice = 0;
        if (bean != null && (bean.listPrice != null) && !bean.listPrice.equals("")) {
            try {
                firstPrice = NumberUtils.parseIntOrZero(bean.listPrice);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        int secondPrice = 0;
        if (bean != null && (bean.price != null) && !bean.price.equals("")) {
            try {
                secondPrice = NumberUtils.parseIntOrZero(bean.price);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        int thirdPrice = 0;
        if (bean != null && (bean.thirdPrice != null) && !bean.thirdPrice.equals("")) {
            try {
                thirdPrice = NumberUtils.parseIntOrZero(bean.thirdPrice);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The first price goes to cutPrice and the third to price. The second is written into a
        // new TextView that is never attached, so it is not shown.
        AppUtils2.setPriceTexts(context, firstPrice, secondPrice, thirdPrice, holder.cutPrice, new TextView(context), holder.price);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int i) {
        // Binding happens only for a non-empty list, and a null entry returns before any view is
        // set.
        if (AppUtils2.isNotEmpty(items)) {
            final WishlistBean bean = items.get(i);
            if (bean == null)
                return;

            holder.name.setText(bean.productName);

            // Only the badge's visibility depends on discountPercent; its text is not set here.
            if (AppUtils2.isNotEmpty(bean.discountPercent)) {
                holder.offerBadge.setVisibility(View.VISIBLE);
            } else {
                holder.offerBadge.setVisibility(View.GONE);
            }

            bindPrices(bean, holder);

            holder.container.setOnClickListener(view -> openProduct(bean, view));

            try {
                // A missing image skips the request; a failure while loading is printed and does
                // not affect the fields already bound.
                if (bean.image != null) {
                    ImageBean image = bean.image;
                    RequestManager.loadImageWithPlaceholder(context, image.url, holder.image, R.drawable.loading_icon,
                            R.drawable.loading_icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_product_horizontal, viewGroup, false);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list reference without redrawing; callers must notify the adapter themselves.
     */
    public void setItems(List<WishlistBean> items) {
        this.items = items;
    }
}
