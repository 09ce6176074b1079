/*
 * Shows a horizontal strip of image banners from a DealsBean list supplied by the caller, sized by
 * a widget type code. The constructor picks one card width from the type. onBindViewHolder derives
 * each card's height from that width with a per-type divisor and shows an overlay on out-of-stock
 * items. Image loading and click handling go to the hosting HomeActivity. The list is held by
 * reference, so after changing it the caller has to use this adapter's notify methods.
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

public class CustomRVShopByCategoryAdapter extends RecyclerView.Adapter<CustomRVShopByCategoryAdapter.CustomViewHolder> {

    private Activity activity = null;
    /**
     * Held by reference, not copied. getItemCount and every bind read it directly.
     */
    private List<DealsBean> newDealsList;
    /**
     * Widget type code. It selects both the width count in the constructor and the height divisor
     * in onBindViewHolder.
     */
    private int type = 0;
    private int indexPosition = 0;
    private int screenWidth;
    private String title = null;
    private String categoryName = null;
    private String pageName;

    public CustomRVShopByCategoryAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // block width depends on how many items of the widget type fit on screen
        if (type == 7 || type == 15 || type == 16) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3);
        } else if (type == 8) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2);
        } else if (type == 20) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2);
        } else if (type == 94) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 3);
        } else if (type == 95) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2);
        } else if (type == 96 || type == 98) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1);
        } else if (type == 97) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.4f);
        } else {
            // Unlisted types, including 5, 6, 22 and 53, fall back to a count of 2.2.
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2.2f);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_image, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Height is width divided by a type-specific ratio: ratios under 1 give tall cards and
        // ratios over 1 give wide ones. For example, width 300 gives 400 for type 5 (0.75) and 225
        // for type 22 (1.33, 225.56 truncated to int).
        if (type == 53) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.92);
        } else if (type == 5) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.75);
        } else if (type == 6) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.62);
        } else if (type == 22) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 1.33);
        } else if (type == 15) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.82);
        } else if (type == 16) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 1.85);
        } else if (type == 7 || type == 8) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 1.0);
        } else if (type == 20) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.81);
        } else if (type == 96) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 1.41);
        } else if (type == 98) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.99);
        } else if (type == 95) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.73);
        } else if (type == 97) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.85);
        } else if (type == 94) {
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.71);
        } else {
            // Any type not listed uses the same 0.75 ratio as type 5.
            holder.viewMain.getLayoutParams().height = (int) (screenWidth / 0.75);
        }

        // Set on every bind so a reused holder takes this strip's card size.
        holder.viewMain.getLayoutParams().width = screenWidth;

        // The overlay shows only when the stock value is non-empty and parses to 0. A null or
        // empty stock value counts as in stock.
        if (AppUtils2.isNotEmpty(newDealsList.get(position).getStock()) && NumberUtils.parseIntOrZero(newDealsList.get(position).getStock()) == 0) {
            holder.flOutOfStock.setVisibility(View.VISIBLE);
        } else {
            holder.flOutOfStock.setVisibility(View.GONE);
        }

        // Description for the image loader, built from the object id, 0-based position, title and
        // group id.
        String logData = AppUtils2.buildProductDescription(String.valueOf(newDealsList.get(position).getObject_id()), position, newDealsList.get(position).getTitle(), String.valueOf(newDealsList.get(position).getGroup_id()));
        ((HomeActivity)activity).loadImageWithCallback(newDealsList.get(position).getBanner_url(), holder.imageView, logData, pageName, categoryName, holder.ivDefaultImage, null);
        // The click is handled by HomeActivity.createObjectClickListener. Nothing here catches a failed cast, so the
        // hosting activity must be a HomeActivity.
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

    /**
     * Looks up the four views of layout_item_image once per holder.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView ivDefaultImage;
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
