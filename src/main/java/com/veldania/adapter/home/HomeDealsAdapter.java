/*
 * Lays out a flat list of deals as rows of square image tiles, three per row or four for category
 * type 56. The constructor fixes the tile width and height from the type, and getItemCount turns
 * the list size into a row count. onBindViewHolder maps each row index back to consecutive list
 * indices and fills up to four slots of the item_gallery_clp_category layout. Image loading and
 * click handling go through HomeActivity, and each slot reports the deal's absolute index in the
 * list.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.home.DealsBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

/**
 * The Activity must be a HomeActivity, since every bound slot casts to it.
 */
public class HomeDealsAdapter extends RecyclerView.Adapter<HomeDealsAdapter.DealsViewHolder> {

    private Activity activity;
    private List<DealsBean> deals;
    private int itemWidth, itemHeight, categoryType, sectionIndex;
    private String sectionName, pageName, sourceName;

    public HomeDealsAdapter(Activity activity, List<DealsBean> itemList, int categoryType, int sectionIndex,
                            String sectionName, String pageName, String sourceName) {
        this.activity = activity;
        this.deals = itemList;
        this.categoryType = categoryType;
        this.sectionIndex = sectionIndex;
        this.sectionName = sectionName;
        this.pageName = pageName;
        this.sourceName = sourceName;

        // Tile width depends on the layout type of the section
        switch (categoryType) {
            case 31 -> itemWidth = AppUtils.getBlockWidth(activity, 3.0f);
            case 56 -> itemWidth = AppUtils.getBlockWidth(activity, 4.0f);
            default -> itemWidth = AppUtils.getBlockWidth(activity, 2.5f);
        }
        // Dividing by 1.0 makes the height equal to the width, truncated to int, so every tile is
        // square; a width of 270 gives a height of 270.
        itemHeight = (int) (itemWidth / 1.0);
    }

    /**
     * Holds the four slot containers of one row with their image and placeholder views; slot 4 is
     * only filled for type 56.
     */
    protected static class DealsViewHolder extends RecyclerView.ViewHolder {
        private View rl_main1, rl_main2, rl_main3, rl_main4;
        private ImageView iv_image1, iv_image2, iv_image3, iv_image4, image_default1, image_default2, image_default3, image_default4;

        DealsViewHolder(View itemView) {
            super(itemView);
            iv_image1 = itemView.findViewById(R.id.iv_image1);
            iv_image2 = itemView.findViewById(R.id.iv_image2);
            iv_image3 = itemView.findViewById(R.id.iv_image3);
            iv_image4 = itemView.findViewById(R.id.iv_image4);
            image_default1 = itemView.findViewById(R.id.image_default1);
            image_default2 = itemView.findViewById(R.id.image_default2);
            image_default3 = itemView.findViewById(R.id.image_default3);
            image_default4 = itemView.findViewById(R.id.image_default4);
            rl_main1 = itemView.findViewById(R.id.rl_main1);
            rl_main2 = itemView.findViewById(R.id.rl_main2);
            rl_main3 = itemView.findViewById(R.id.rl_main3);
            rl_main4 = itemView.findViewById(R.id.rl_main4);
        }
    }

    @Override
    public void onBindViewHolder(DealsViewHolder holder, int position) {
        // Each row shows four tiles for layout 56, otherwise three
        int step = (categoryType == 56) ? 4 : 3;
        // The row index times step gives the first list index: with step 3, row 2 covers indices
        // 6, 7 and 8. pos4 is computed for every type but only used for type 56.
        int pos1 = position * step;
        int pos2 = pos1 + 1;
        int pos3 = pos1 + 2;
        int pos4 = pos1 + 3;

        // Indices past the end yield null, so the matching slot is hidden; with 7 deals and step
        // 3, row 2 shows only index 6 and hides slots 2 and 3.
        DealsBean item1 = (pos1 < deals.size()) ? deals.get(pos1) : null;
        DealsBean item2 = (pos2 < deals.size()) ? deals.get(pos2) : null;
        DealsBean item3 = (pos3 < deals.size()) ? deals.get(pos3) : null;
        DealsBean item4 = (pos4 < deals.size()) ? deals.get(pos4) : null;

        if (item1 != null) {
            // Width and height are reapplied on every bind, so recycled rows keep the adapter's
            // tile size.
            holder.rl_main1.getLayoutParams().width = itemWidth;
            holder.rl_main1.getLayoutParams().height = itemHeight;
            // The metadata carries the absolute list index pos1, not the row position, along with
            // the object id, title and group id.
            String metadata = AppUtils2.buildProductDescription(String.valueOf(item1.getObjectId()), pos1, item1.getTitle(), String.valueOf(item1.getGroupId()));
            ((HomeActivity) activity).loadImageWithCallback(item1.getBannerUrl(), holder.iv_image1, metadata, sourceName, pageName, holder.image_default1, null);
            // The listener goes on the image view rather than the container and is rebuilt on each
            // bind, so a recycled row points at its new deal.
            holder.iv_image1.setOnClickListener(((HomeActivity) activity).createObjectClickListener(item1.getObjectType(), item1.getObjectId(), item1.getTrackingUrl(activity), sectionIndex, sectionName, pos1, item1.getTitle(), pageName, sourceName, item1.getProductZone()));
            holder.rl_main1.setVisibility(View.VISIBLE);
        } else {
            holder.rl_main1.setVisibility(View.GONE);
        }

        if (item2 != null) {
            holder.rl_main2.getLayoutParams().width = itemWidth;
            holder.rl_main2.getLayoutParams().height = itemHeight;
            String metadata = AppUtils2.buildProductDescription(String.valueOf(item2.getObjectId()), pos2, item2.getTitle(), String.valueOf(item2.getGroupId()));
            ((HomeActivity) activity).loadImageWithCallback(item2.getBannerUrl(), holder.iv_image2, metadata, sourceName, pageName, holder.image_default2, null);
            holder.iv_image2.setOnClickListener(((HomeActivity) activity).createObjectClickListener(item2.getObjectType(), item2.getObjectId(), item2.getTrackingUrl(activity), sectionIndex, sectionName, pos2, item2.getTitle(), pageName, sourceName, item2.getProductZone()));
            holder.rl_main2.setVisibility(View.VISIBLE);
        } else {
            holder.rl_main2.setVisibility(View.GONE);
        }

        if (item3 != null) {
            holder.rl_main3.getLayoutParams().width = itemWidth;
            holder.rl_main3.getLayoutParams().height = itemHeight;
            String metadata = AppUtils2.buildProductDescription(String.valueOf(item3.getObjectId()), pos3, item3.getTitle(), String.valueOf(item3.getGroupId()));
            ((HomeActivity) activity).loadImageWithCallback(item3.getBannerUrl(), holder.iv_image3, metadata, sourceName, pageName, holder.image_default3, null);
            holder.iv_image3.setOnClickListener(((HomeActivity) activity).createObjectClickListener(item3.getObjectType(), item3.getObjectId(), item3.getTrackingUrl(activity), sectionIndex, sectionName, pos3, item3.getTitle(), pageName, sourceName, item3.getProductZone()));
            holder.rl_main3.setVisibility(View.VISIBLE);
        } else {
            holder.rl_main3.setVisibility(View.GONE);
        }

        // The type check matters: with step 3, pos4 is the first index of the next row, so showing
        // it here would repeat that deal in two rows.
        if (item4 != null && categoryType == 56) {
            holder.rl_main4.getLayoutParams().width = itemWidth;
            holder.rl_main4.getLayoutParams().height = itemHeight;
            String metadata = AppUtils2.buildProductDescription(String.valueOf(item4.getObjectId()), pos4, item4.getTitle(), String.valueOf(item4.getGroupId()));
            ((HomeActivity) activity).loadImageWithCallback(item4.getBannerUrl(), holder.iv_image4, metadata, sourceName, pageName, holder.image_default4, null);
            holder.iv_image4.setOnClickListener(((HomeActivity) activity).createObjectClickListener(item4.getObjectType(), item4.getObjectId(), item4.getTrackingUrl(activity), sectionIndex, sectionName, pos4, item4.getTitle(), pageName, sourceName, item4.getProductZone()));
            holder.rl_main4.setVisibility(View.VISIBLE);
        } else {
            holder.rl_main4.setVisibility(View.GONE);
        }
    }

    @Override
    public DealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same four-slot layout whatever the category type.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_clp_category, parent, false);
        return new DealsViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Number of rows needed for groups of three (or four) tiles
        if (categoryType != 56) {
            // Adding step minus one before dividing rounds up: 7 deals give (7 + 2) / 3 = 3 rows,
            // and 8 deals under type 56 give (8 + 3) / 4 = 2. A null list gives 0 rows.
            return (deals != null) ? (deals.size() + 2) / 3 : 0;
        } else {
            return (deals != null) ? (deals.size() + 3) / 4 : 0;
        }
    }
}
