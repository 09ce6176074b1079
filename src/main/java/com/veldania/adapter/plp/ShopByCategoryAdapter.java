/*
 * Shows categories as tappable chips and keeps at most one of them selected. The selection is
 * stored as positions in selectedIndex. A tap clears and refills that list, sets the tapped bean's
 * isSelected, informs the ShopCategoryListener and rebinds every row, so onBindViewHolder repaints
 * each chip from selectedIndex. Taps have no effect until a listener is set.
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

public class ShopByCategoryAdapter extends RecyclerView.Adapter<ShopByCategoryAdapter.ShopByViewHolder> {

    private ArrayList<ShopCategoryBean> shopCategoryList;
    private ProductListFragment.ShopCategoryListener shopBycategoryListener;
    /**
     * Holds adapter positions rather than beans. setShopByList does not clear it, so a selected
     * position carries over to a new list.
     */
    private ArrayList<Integer> selectedIndex = new ArrayList<>();

    public static class ShopByViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public ShopByViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
        }
    }

    public ShopByCategoryAdapter(ArrayList<ShopCategoryBean> shopCategoryList) {
        this.shopCategoryList = shopCategoryList;
    }

    public void setShopByList(ArrayList<ShopCategoryBean> shopCategoryList) {
        this.shopCategoryList = shopCategoryList;
        notifyDataSetChanged();
    }

    public void setOnShopByCategoryLisners(ProductListFragment.ShopCategoryListener shopBycategoryListener) {
        this.shopBycategoryListener = shopBycategoryListener;
    }


    @Override
    public int getItemCount() {
        // There is no null check here, so the list must be non-null whenever the RecyclerView asks
        // for a count.
        return shopCategoryList.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ShopByViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_brand, parent, false);
        return new ShopByViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ShopByViewHolder holders, final int i) {
        final ShopCategoryBean shopCategoryBean = shopCategoryList.get(i);
        // The system display density converts the 14/5/16/5 dp padding to pixels. At a density of
        // 2.0 this gives 28, 10, 32 and 10 px.
        float fScale = Resources.getSystem().getDisplayMetrics().density;
        holders.tvName.setText(shopCategoryBean.catName);
        holders.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShopByCategoryClick(shopCategoryBean, i);

            }
        });

        // The chip's look comes from selectedIndex, not from the bean's isSelected flag.
        if (selectedIndex.contains(i)) {
            holders.tvName.setBackgroundResource(R.drawable.bg_btn_teal_rounded);
            holders.tvName.setTextColor(Color.parseColor("#ffffff"));
        } else {

            holders.tvName.setBackgroundResource(R.drawable.bg_rounded_border_outline);
            holders.tvName.setTextColor(Color.parseColor("#777777"));
        }
        holders.tvName.setPadding((int) (14 * fScale), (int) (5 * fScale), (int) (16 * fScale), (int) (5 * fScale));
    }


    private void onShopByCategoryClick(ShopCategoryBean shopCategoryBean, int pos) {
        if (shopBycategoryListener != null) {
            // Tapping the selected chip clears the selection. Tapping another chip replaces it.
            // For example, with [2] selected, tapping 5 leaves [5]. Only the tapped bean's
            // isSelected is changed, so bean 2 keeps its flag.
            if (selectedIndex.contains(pos)) {
                selectedIndex.clear();
                shopCategoryBean.isSelected = false;
            } else {
                shopCategoryBean.isSelected = true;
                if (selectedIndex.size() > 0) {
                    selectedIndex.clear();
                    selectedIndex.add(pos);
                } else {
                    selectedIndex.add(pos);
                }
            }
            // The listener gets the bean in both cases, and its isSelected tells whether the chip
            // was turned on or off.
            shopBycategoryListener.onSelect(shopCategoryBean);
            notifyDataSetChanged();
        }
    }
}
