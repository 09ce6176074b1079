/*
 * Shows selectable meta-category chips in a RecyclerView, each labelled with its group name and
 * category name on two lines. On bind, the chip style mirrors the bean's isSelected flag. A click
 * flips that flag on the bean, notifies the fragment's MetacategoryListener and restyles the
 * tapped view directly, without a rebind. Deselecting also blanks groupName before the listener is
 * told.
 */
package com.veldania.adapter.plp;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.fragments.plp.ProductListFragment;

import java.util.List;

public class MetaCategoryAdapter extends RecyclerView.Adapter<MetaCategoryAdapter.MetaCategoryViewHolder> {

    private List<MetacategoriesBean> items;
    private ProductListFragment.MetacategoryListener listener;

    public MetaCategoryAdapter(List<MetacategoriesBean> items) {
        this.items = items;
    }

    /**
     * Does nothing until setListener is called. Deselecting clears groupName before the listener
     * sees the bean, so the listener gets it blank, and a later rebind labels the chip " : " above
     * the category name.
     */
    private View.OnClickListener createClickListener(final MetacategoriesBean item, final int pos) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (!item.isSelected) {
                        item.isSelected = true;
                        listener.onSelect(item);
                        v.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                        ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        item.isSelected = false;
                        item.groupName="";
                        listener.onSelect(item);
                        v.setBackgroundResource(R.drawable.bg_rounded_border_outline);
                        ((TextView) v).setTextColor(Color.parseColor("#777777"));
                    }
                }
            }
        };
    }


    @Override
    public void onBindViewHolder(MetaCategoryViewHolder holder, int position) {
        // Density is read on each bind. At 3.0, the padding below becomes 42, 15, 48 and 15 px.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // For group "Size" and category "M", the label reads "Size : " with "M" on the next line.
        holder.name.setText(items.get(position).groupName+" : \n"+items.get(position).categoryName);
        holder.name.setOnClickListener(createClickListener(items.get(position), position));
        if (items.get(position).isSelected) {
            holder.name.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            holder.name.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.name.setBackgroundResource(R.drawable.bg_rounded_border_outline);
            holder.name.setTextColor(Color.parseColor("#777777"));
        }
        // Padding is set after the background because setting a background resource can replace
        // the view's padding.
        holder.name.setPadding((int)(14 * density),(int)(5 * density),(int)(16 * density),(int)(5 * density));
    }

    @Override
    public MetaCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false);
        return new MetaCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void setListener(ProductListFragment.MetacategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setItems(List<MetacategoriesBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class MetaCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        MetaCategoryViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
        }
    }
}
