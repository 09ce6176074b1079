/*
 * Shows a horizontal strip of shop-by-price tiles from a DealsBean list supplied by the caller,
 * using the item_gallery_shop_by_price layout. Only types 53, 54, 55 and 89 are sized: the
 * constructor picks the width and onBindViewHolder the height divisor. Each bind also shows an
 * overlay on out-of-stock items. Image loading and clicks go through the hosting HomeActivity.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CustomRVShopByPriceAdapter extends RecyclerView.Adapter<CustomRVShopByPriceAdapter.CustomViewHolder> {

    private Activity activity = null;
    /**
     * Held by reference. getItemCount and binding read it directly, so any change to it needs a
     * notify call on this adapter.
     */
    private List<DealsBean> newDealsList;
    private int type = 0;
    private int indexPosition = 0;
    private int screenWidth;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public CustomRVShopByPriceAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // Width count per type: 3.3 for 89, 2.2 for 53 and 54, and 5.3 for 55. Any other type
        // leaves screenWidth at 0.
        if (type == 89) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3.3f);
        } else if (type == 54 || type == 53) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        } else if (type == 55) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 5.3f);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_shop_by_price, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Height is width divided by the type's ratio. Type 54 with width 158 gives 200, and type
        // 89 gives a square. Other types keep the inflated height.
        if (type == 55) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.85);
        } else if (type == 53) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.92);
        } else if (type == 54) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.79);
        } else if (type == 89) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 1.0);
        }

        // Applied on every bind. For a type the constructor does not size, this width is 0.
        holder.viewMain.getLayoutParams().width = screenWidth;

        // The out-of-stock overlay appears only when the stock value is non-empty and parses to 0.
        if (AppUtils2.isNotEmpty(newDealsList.get(position).getStock()) && NumberUtils.parseIntOrZero(newDealsList.get(position).getStock()) == 0) {
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.flOutOfStock.setVisibility(View.GONE);
        }

        // Image description built from the object id, 0-based position, title and group id.
        String logData = AppUtils2.buildProductDescription(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
        ((HomeActivity)activity).loadImageWithCallback(newDealsList.get(position).getBanner_url(), holder.imageView, logData, pageName, categoryName, holder.ivDefaultImage, null);
        // The hosting activity must be a HomeActivity. The click goes through its createObjectClickListener with
        // this widget's indexPosition and the item's 0-based position.
        holder.imageView.setOnClickListener(((HomeActivity)activity).createObjectClickListener(newDealsList.get(position).getObject_type(),
                newDealsList.get(position).getObject_id(), newDealsList.get(position).getLinkURL(activity), indexPosition,
                title,
                position,
                newDealsList.get(position).getTitle(),
                categoryName, pageName, newDealsList.get(position).getProductZone()));
    }

    @Override
    public int getItemCount() {
        return newDealsList.size();
    }

    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views from item_gallery_shop_by_price, looked up once per holder.
         */
        private ImageView ivDefaultImage, imageView;
        private FrameLayout flOutOfStock;
        private View viewMain;

        public CustomViewHolder(final View view) {
            super(view);
            ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
            imageView = (ImageView) view.findViewById(R.id.image);
            flOutOfStock = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            viewMain = view.findViewById(R.id.rl_main);
        }
    }
}
