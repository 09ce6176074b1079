/*
 * Shows metacategory filters as toggle chips. Each chip's state lives on its bean's isSelected, so
 * several chips can be on at once. A tap flips the flag, calls the MetacategoryListener, and
 * restyles the tapped view directly without notifying the adapter. A later bind repaints from the
 * same flag, so the two paths agree.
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

public class TopFilterAdapter extends RecyclerView.Adapter<TopFilterAdapter.TopFilterHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<MetacategoriesBean> topFilterList;
    private ProductListFragment.MetacategoryListener onClickTopFilterListener;

    public static class TopFilterHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public TopFilterHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
        }
    }

    public TopFilterAdapter(List<MetacategoriesBean> topFilterList) {
        this.topFilterList = topFilterList;
    }

    public void setTopFilterList(List<MetacategoriesBean> topFilterList) {
        this.topFilterList = topFilterList;
        notifyDataSetChanged();
    }

    public void setOnClickTopFilterListener(ProductListFragment.MetacategoryListener onClickTopFilterListener) {
        this.onClickTopFilterListener = onClickTopFilterListener;
    }


    @Override
    public TopFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopFilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false));
    }

    @Override
    public void onBindViewHolder(TopFilterHolder holder, int position) {
        float fScale = Resources.getSystem().getDisplayMetrics().density;
        // The chip text spans two lines: the filter key followed by " : ", then the category name
        // on the next line.
        holder.tvName.setText(topFilterList.get(position).filterKey + " : \n" + topFilterList.get(position).categoryName);
        // The listener captures this row's bean at bind time, and toggles and reports that bean
        // when tapped.
        holder.tvName.setOnClickListener(onClickListener(topFilterList.get(position), position));

        if (topFilterList.get(position).isSelected) {
            holder.tvName.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            holder.tvName.setTextColor(Color.parseColor("#ffffff"));
        } else {

            holder.tvName.setBackgroundResource(R.drawable.bg_rounded_border_outline);
            holder.tvName.setTextColor(Color.parseColor("#777777"));
        }

        // The padding is recomputed on every bind from the system density. At a density of 3.0,
        // 14/5/16/5 dp becomes 42/15/48/15 px.
        holder.tvName.setPadding((int) (14 * fScale), (int) (5 * fScale), (int) (16 * fScale), (int) (5 * fScale));
    }

    @Override
    public int getItemCount() {
        return topFilterList != null ? topFilterList.size() : 0;
    }

    public View.OnClickListener onClickListener(final MetacategoriesBean metacategoriesBean, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener a tap changes neither the flag nor the chip's style.
                if (onClickTopFilterListener != null) {

                    if (!metacategoriesBean.isSelected) {
                        metacategoriesBean.isSelected = true;
                        // The flag is set before the callback, so the listener already sees the
                        // bean as selected.
                        onClickTopFilterListener.onSelect(metacategoriesBean);
                        ((TextView) v).setBackgroundResource(R.drawable.bg_btn_teal_rounded);
                        ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        metacategoriesBean.isSelected = false;
                        // When a chip is deselected, the callback receives the bean with
                        // isSelected false and filterKey emptied. The key is put back after
                        // the callback returns.
                        String filterKey = metacategoriesBean.filterKey;
                        metacategoriesBean.filterKey = "";
                        onClickTopFilterListener.onSelect(metacategoriesBean);
                        metacategoriesBean.filterKey = filterKey;
                        ((TextView) v).setBackgroundResource(R.drawable.bg_rounded_border_outline);
                        ((TextView) v).setTextColor(Color.parseColor("#777777"));
                    }
                }
            }
        };
    }
}
