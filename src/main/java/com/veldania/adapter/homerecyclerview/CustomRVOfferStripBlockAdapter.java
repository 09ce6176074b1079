/*
 * Shows one offer card per deal in a horizontal home-page strip. Every card and its out-of-stock
 * overlay take the block width computed once in the constructor. Binding sets the deal title and
 * passes banner loading and click handling to the hosting HomeActivity, so the activity must be
 * one. The overlay marks deals whose stock parses to 0.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CustomRVOfferStripBlockAdapter extends RecyclerView.Adapter<CustomRVOfferStripBlockAdapter.CustomViewHolder> {

    private Activity activity = null;
    private List<DealsBean> newDealsList = null;
    private int type = 0;
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;
    private int screenWidth;
    private int imageWidth;

    public CustomRVOfferStripBlockAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;

        // Computed once with factor 1; onBindViewHolder applies it to each card and its overlay.
        screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_offer_strip_block, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        holder.llMain.getLayoutParams().width = screenWidth;
        holder.flOutOfStock.getLayoutParams().width = screenWidth;

        holder.tvProductName.setText(newDealsList.get(position).getTitle());
        // Identifies this image load by object id, position, title and group id. The same position
        // is passed to the click listener as the item index.
        String request_id = AppUtils2.buildProductDescription(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
        ((HomeActivity) activity).loadImageWithCallback(newDealsList.get(position).getBanner_url(), holder.imageView, request_id, pageName, categoryName, holder.ivDefaultImage, null);
        holder.llMain.setOnClickListener(((HomeActivity) activity).createObjectClickListener(newDealsList.get(position).getObject_type(), newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), this.indexPosition, this.title, position, newDealsList.get(position).getTitle(), categoryName, pageName, newDealsList.get(position).getProductZone()));

        // Stock is parsed as a number here, so both "0" and "00" show the overlay. A null or empty
        // stock hides it.
        if (AppUtils2.isNotEmpty(newDealsList.get(position).getStock()) && NumberUtils.parseIntOrZero(newDealsList.get(position).getStock()) == 0) {
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.flOutOfStock.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read directly here and onBindViewHolder
        // indexes it directly.
        return newDealsList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView ivDefaultImage;
        private TextView tvProductName;
        private View llMain;
        private FrameLayout flOutOfStock;
        private View rlImage;

        public CustomViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            tvProductName = (TextView) view.findViewById(R.id.tv_productName);
            llMain = view.findViewById(R.id.ll_main);
            flOutOfStock = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            rlImage = view.findViewById(R.id.rl_image);
        }
    }
}
