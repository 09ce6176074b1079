/*
 * Binds cart products into simple rows for a move-to-wishlist dialog. Each row shows the product's
 * first image, its sku in the name field and its deliveryDate in the variant field. The list is
 * kept by reference and read on each bind.
 */
package com.veldania.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.LogUtils;

import java.util.List;

public class MoveToWishlistAdapter extends RecyclerView.Adapter<MoveToWishlistAdapter.CartItemViewHolder> {

    private List<CartProductBean> items;

    public MoveToWishlistAdapter(Context context, List<CartProductBean> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, int position) {
        final CartProductBean bean = items.get(position);

        // A product with no images, or a null first image, gets no image request. A failure while
        // loading is only logged, and the text fields below are still set.
        try {
            if (bean.images != null && bean.images.size() > 0) {
                final ImageBean image = bean.images.get(0);
                if (image != null)
                    RequestManager.loadImageWithPlaceholder(holder.image.getContext(), image.url, holder.image, R.drawable.loading_icon,
                            R.drawable.loading_icon);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        holder.name.setText(bean.sku);
        holder.variant.setText(bean.deliveryDate);
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_movetowishlist_row, viewGroup, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return items == null ? 0 : items.size();
    }

    static class CartItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        TextView name;

        TextView variant;

        CartItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            image = (ImageView)itemView.findViewById(R.id.img_item_image);
            name = (TextView)itemView.findViewById(R.id.txt_item_name);
            variant = (TextView)itemView.findViewById(R.id.txt_item_variant);
        }
    }
}
