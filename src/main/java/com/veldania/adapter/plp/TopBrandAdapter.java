/*
 * Shows shop category chips in a RecyclerView, where at most one chip is highlighted at a time.
 * The highlight comes from selectedIndexes, a list of adapter positions holding zero or one entry,
 * and not from the bean's flag. A click calls toggleSelection, which updates that list and the
 * clicked bean's isSelected, tells the fragment's ShopCategoryListener and then redraws every row.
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
import com.veldania.bean.plp.ShopCategoryBean;
import com.veldania.fragments.plp.ProductListFragment;

import java.util.ArrayList;

public class TopBrandAdapter extends RecyclerView.Adapter<TopBrandAdapter.BrandViewHolder> {

    private ArrayList<ShopCategoryBean> items;
    private ProductListFragment.ShopCategoryListener listener;
    /**
     * Positions of highlighted chips; toggleSelection keeps this at zero or one entry.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public TopBrandAdapter(ArrayList<ShopCategoryBean> items) {
        this.items = items;
    }

    /**
     * Ignored while no listener is set. Tapping the highlighted chip empties the list, and tapping
     * another chip replaces the entry, so with position 2 stored, a tap on 5 leaves only 5. Only
     * the tapped bean's isSelected is written.
     */
    private void toggleSelection(ShopCategoryBean topBrand, int pos) {
        if (listener != null) {
            if (selectedIndexes.contains(pos)) {
                selectedIndexes.clear();
                topBrand.isSelected = false;
            } else {
                topBrand.isSelected = true;
                if (selectedIndexes.size()>0){
                    selectedIndexes.clear();
                    selectedIndexes.add(pos);
                }else {
                    selectedIndexes.add(pos);
                }
            }

            listener.onSelect(topBrand);
            notifyDataSetChanged();
        }
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false);
        return new BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {

        final ShopCategoryBean item = items.get(position);
        float density = Resources.getSystem().getDisplayMetrics().density;

        holder.name.setText(item.catName);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time. The notifyDataSetChanged after each toggle
                // rebinds every row, so the listeners get current positions.
                toggleSelection(item, position);
            }
        });

        if (selectedIndexes.contains(position)) {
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
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ProductListFragment.ShopCategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list but keeps selectedIndexes, so a stored position then highlights whatever
     * item sits at that index in the new list.
     */
    public void setItems(ArrayList<ShopCategoryBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class BrandViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        BrandViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
        }
    }
}
