/*
 * Lists the products of an order with name, price, a variant and quantity line, and an image. The
 * variant line uses the ready-made variantTxt when present; otherwise it is built from the options
 * map, skipping options with no variant name. Images load through the shared Volley ImageLoader,
 * and each image view is tagged with its url so late responses for recycled rows are dropped.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Map;

public class CancelOrderAdapter extends RecyclerView.Adapter<CancelOrderAdapter.MyViewHolder> {

    ArrayList<OrderProductBean> ProductItems;
    /**
     * Overwritten on every bind, so it holds the entry bound last.
     */
    OrderProductBean orderProductBean;
    private Context mContext;

    public CancelOrderAdapter(ArrayList<OrderProductBean> ProductItems, Context mContext) {
        this.ProductItems = ProductItems;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        orderProductBean = ProductItems.get(position);
        holder.name.setText(orderProductBean.productName);
        // The price is shown as the rupee sign followed by the raw price value.
        holder.price.setText("₹" + orderProductBean.price);
        String count = orderProductBean.amount;
        if (AppUtils2.isNotEmpty(orderProductBean.variantTxt)) {

            holder.variant.setText(orderProductBean.variantTxt + " | " + "Qty: " + count);
        } else {
            // Options are joined in the map's iteration order. With amount 2, an option size with
            // variant M and an option colour with an empty variant name, colour is skipped and the
            // line reads "size: M | Qty: 2". Later options are joined with a bar followed by two
            // spaces.
            Map<String, ProductVariant> mapVariants = orderProductBean.options;
            String variants = "";
            if ((mapVariants != null) && (mapVariants.size() > 0)) {
                for (Map.Entry<String, ProductVariant> map : mapVariants.entrySet()) {
                    ProductVariant productVariant = map.getValue();
                    if (variants.length() > 0) {
                        if (AppUtils2.isNotEmpty(productVariant.variantName))
                            variants = variants + " |  " + productVariant.optionName + ": " + productVariant.variantName;
                    } else {
                        if (AppUtils2.isNotEmpty(productVariant.variantName))
                            variants = productVariant.optionName + ": " + productVariant.variantName;
                    }
                }
            }
            // If no option had a variant name, only the quantity is shown.
            if (AppUtils2.isNotEmpty(variants)) {
                holder.variant.setText(variants + " | " + "Qty: " + count);
            } else {
                holder.variant.setText("Qty: " + count);
            }
        }

        loadImage(holder.imageView, orderProductBean.productImage);
    }

    @Override
    public int getItemCount() {
        return ProductItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, price, variant;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.tv_product_name);
            imageView = (ImageView) itemView.findViewById(R.id.iv_product_image);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            variant = (TextView) itemView.findViewById(R.id.tv_variants);
        }
    }

    private void loadImage(final ImageView imageView, String url) {
        // Clears the recycled view's previous image so the old product's picture does not stay
        // while the new one loads.
        imageView.setImageDrawable(null);

        // Tag the view with its url so a late response for a recycled view is ignored
        imageView.setTag(url);
        ImageLoader imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean b) {
                // The url comparison ignores case. A matching immediate response with no cached
                // bitmap sets a null bitmap, which leaves the view empty until the loaded one
                // arrives.
                if (((String) imageView.getTag()).equalsIgnoreCase(imageContainer.getRequestUrl())) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the view keeps no image; the failure is only logged.
                LogUtils.logException(volleyError);
            }
        });
    }
}
