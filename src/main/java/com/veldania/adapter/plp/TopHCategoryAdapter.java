/*
 * Shows categories as toggle chips whose state lives on each CategoryModel's isSelected flag. A
 * tap flips the flag, calls the CategoryListener, and restyles the tapped view directly without
 * notifying the adapter. The display density is cached when the adapter is built and refreshed
 * whenever the list is replaced, and binds use it for padding.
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
import com.veldania.bean.CategoryModel;
import com.veldania.fragments.plp.ProductListFragment;

import java.util.List;

public class TopHCategoryAdapter extends RecyclerView.Adapter<TopHCategoryAdapter.TopFilterHolder> {

    private List<CategoryModel> categoryModelList;
    private ProductListFragment.CategoryListener onClickTopFilterListener;
    /**
     * The cached system display density turns the 14/5/16/5 dp padding into pixels; at 2.0 this is
     * 28, 10, 32 and 10 px.
     */
    private float dp;

    public static class TopFilterHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public TopFilterHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
        }
    }

    public TopHCategoryAdapter(List<CategoryModel> categoryModelList ) {
        this.categoryModelList = categoryModelList;
        dp = Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Replaces the list, refreshes the cached density and rebinds all rows.
     */
    public void setTopHCategoryList(List<CategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList;
        dp = Resources.getSystem().getDisplayMetrics().density;
        notifyDataSetChanged();
    }

    public void setOnClickTopFilterListener(ProductListFragment.CategoryListener onClickTopFilterListener) {
        this.onClickTopFilterListener = onClickTopFilterListener;
    }


    @Override
    public TopFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopFilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false));
    }

    @Override
    public void onBindViewHolder(TopFilterHolder holder, int position) {
        holder.tvName.setText(categoryModelList.get(position).name);
        holder.tvName.setOnClickListener(onClickListener(categoryModelList.get(position)));

        if (categoryModelList.get(position).isSelected) {
            holder.tvName.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            holder.tvName.setTextColor(Color.parseColor("#ffffff"));
        } else {

            holder.tvName.setBackgroundResource(R.drawable.bg_rounded_border_outline);
            // Unselected chips bound here get #212121 text, while a chip deselected by a tap is
            // painted #777777 until it is next rebound.
            holder.tvName.setTextColor(Color.parseColor("#212121"));
        }

        holder.tvName.setPadding((int) (14 * dp), (int) (5 * dp), (int) (16 * dp), (int) (5 * dp));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return categoryModelList != null ? categoryModelList.size() : 0;
    }

    public View.OnClickListener onClickListener(final CategoryModel categoryModel) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener a tap changes neither the flag nor the chip's style.
                if (onClickTopFilterListener != null) {
                    // A null list entry is passed straight to the callback, with no flag change
                    // and no restyle.
                    if (categoryModel ==null){
                        onClickTopFilterListener.onSelect(categoryModel);
                    }else
                    if (!categoryModel.isSelected) {
                        categoryModel.isSelected = true;
                        // The flag is set before the callback in both branches, so the listener
                        // reads the new state from the model.
                        onClickTopFilterListener.onSelect(categoryModel);
                        ((TextView) v).setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                        ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        categoryModel.isSelected = false;
                        onClickTopFilterListener.onSelect(categoryModel);
                        ((TextView) v).setBackgroundResource(R.drawable.bg_rounded_border_outline);
                        ((TextView) v).setTextColor(Color.parseColor("#777777"));
                    }
                }
            }
        };
    }
}
