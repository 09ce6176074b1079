/*
 * Shows the products of a tracked order, one row each. Every row shows the name, the quantity as
 * "Qty: n" and the product image. An options line and divider appear only when the item has
 * options.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.TrackingGetOrderBeanItem;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class TrackingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TrackingGetOrderBeanItem> items;
    /**
     * Replaced by the parent's context whenever a holder is created, so image loads use the
     * RecyclerView's context.
     */
    private Context context;

    public TrackingItemAdapter(List<TrackingGetOrderBeanItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    private static class TrackingViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView size;
        private TextView qty;
        private ImageView image;
        private View divider;

        TrackingViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tv_product_name);
            size = view.findViewById(R.id.size);
            divider = view.findViewById(R.id.view);
            qty = view.findViewById(R.id.qty);
            image = (ImageView) view.findViewById(R.id.iv_product_image);
        }

    }


    private void loadImage(ImageView image, String url){
        RequestManager.loadImage(context, url, image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        // The cast relies on onCreateViewHolder, which only creates TrackingViewHolder instances.
        TrackingViewHolder holder = (TrackingViewHolder) viewHolder;
        holder.name.setText(items.get(i).product_name);
        holder.qty.setText("Qty: "+items.get(i).product_qty);
        // Empty options hide both the size text and the divider, and clear the text so a recycled
        // row shows nothing stale.
        if (AppUtils2.isNotEmpty(items.get(i).product_options)) {
            holder.size.setText(items.get(i).product_options);
            holder.size.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        else {
            holder.divider.setVisibility(View.GONE);
            holder.size.setVisibility(View.GONE);
            holder.size.setText("");
        }
        loadImage(holder.image, items.get(i).product_image);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context is the one loadImage passes to RequestManager for every later bind.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tracking_item_view, parent, false);
        return new TrackingViewHolder(view);
    }
}
