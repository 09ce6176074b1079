/*
 * Shows the products of an order as list rows, each with a name, a rupee price, a
 * variants-and-quantity line and an image. The adapter keeps the list and context it is given: the
 * list supplies rows by position, and the context is passed to RequestManager for image loading.
 * ProductViewHolder looks up its four views once per inflated row, and onBindViewHolder fills them
 * again each time a row is reused.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Map;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ProductViewHolder> {

    private ArrayList<OrderProductBean> products;
    private Context context;

    public OrderProductAdapter(ArrayList<OrderProductBean> products, Context context) {
        this.products = products;
        this.context = context;
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        TextView priceView;
        TextView variantsView;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_product_name);
            imageView = itemView.findViewById(R.id.iv_product_image);
            priceView = itemView.findViewById(R.id.tv_price);
            variantsView = itemView.findViewById(R.id.tv_variants);
        }
    }

    /**
     * The old drawable is cleared first so a recycled row does not keep the previous product's
     * picture while the new one loads, and the tag records the url this view was last bound to.
     */
    private void loadProductImage(ImageView imageView, String url) {
        imageView.setImageDrawable(null);
        imageView.setTag(url);
        RequestManager.loadImage(context, url, imageView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        OrderProductBean item = products.get(position);
        holder.nameView.setText(item.productName);
        holder.priceView.setText("₹" + AppUtils2.formatPrice(item.displaySubtotal));
        String quantity = item.amount;

        // A non-empty optionSummary is used as given; otherwise the summary is built from
        // variantMap.
        if(AppUtils2.isNotEmpty(item.optionSummary)){
            holder.variantsView.setText(item.optionSummary + " | Qty: " + quantity);
        } else {
            StringBuilder temp = new StringBuilder();
            // Entries with an empty variantName are skipped. The first usable entry starts the
            // text and later ones are joined with " |  ", in the map's iteration order. For
            // example Size→M and Color→Red with amount "2" give "Size: M |  Color: Red | Qty: 2".
            if (item.variantMap != null && item.variantMap.size() > 0) {
                for (Map.Entry<String, ProductVariant> entry : item.variantMap.entrySet()) {
                    ProductVariant value = entry.getValue();
                    if (temp.length() > 0) {
                        if (AppUtils2.isNotEmpty(value.variantName)) {
                            temp.append(" |  ");
                            temp.append(value.optionName);
                            temp.append(": ");
                            temp.append(value.variantName);
                        }
                    } else {
                        if (AppUtils2.isNotEmpty(value.variantName)) {
                            temp = new StringBuilder(value.optionName + ": " + value.variantName);
                        }
                    }
                }
            }
            // When no entry had a variantName, only the quantity is shown, e.g. "Qty: 2".
            if (AppUtils2.isNotEmpty(temp.toString())) {
                holder.variantsView.setText(temp + " | Qty: " + quantity);
            } else {
                holder.variantsView.setText("Qty: " + quantity);
            }
        }

        loadProductImage(holder.imageView, item.imagePath);
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read directly.
        return products.size();
    }
}
