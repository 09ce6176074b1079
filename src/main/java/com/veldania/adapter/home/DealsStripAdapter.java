/*
 * Shows deals as a horizontal strip of banners, one deal per item. The constructor fixes the item
 * width from the deal count and converts the paddings once. Each bind chooses padding by position,
 * takes the height from a per-style width-to-height ratio, loads the banner through HomeActivity
 * and attaches a click listener that the activity builds. deals must be non-null, because the
 * constructor and getItemCount call size() on it.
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

public class DealsStripAdapter extends RecyclerView.Adapter<DealsStripAdapter.StripViewHolder> {

    private Activity activity;
    private List<DealsBean> deals;
    /**
     * Full item width: block width with divisor 1.02 when there is more than one deal, and 1.0 for
     * a single deal.
     */
    private int itemWidth;
    /**
     * Both paddings are converted from 0 dp, and every width subtraction in onBindViewHolder uses
     * these converted values.
     */
    private int rightPadding;
    private int leftPadding;
    private int styleId;
    private int sectionId;
    private String sourceName;
    private String sourceTitle;
    private String sourceUrl;

    public DealsStripAdapter(Activity activity, List<DealsBean> deals, int styleId, int sectionId,
                             String sourceName, String sourceTitle, String sourceUrl) {
        this.activity = activity;
        this.deals = deals;
        this.styleId = styleId;
        this.sectionId = sectionId;
        this.sourceName = sourceName;
        this.sourceTitle = sourceTitle;
        this.sourceUrl = sourceUrl;
        this.rightPadding = AppUtils2.dpToPx(activity, 0);
        this.leftPadding = AppUtils2.dpToPx(activity, 0);

        if (deals.size() > 1) {
            itemWidth = AppUtils.getBlockWidth(activity, 1.02f);
        } else {
            itemWidth = AppUtils.getBlockWidth(activity, 1.0f);
        }
    }

    @Override
    public void onBindViewHolder(StripViewHolder holder, int position) {

        int correctedWidth;

        // When there are several deals, padding depends on position; position 0 cannot also be the
        // last item here, because there are at least two deals.
        if (deals.size() > 1) {

            // The first item is padded on both sides, so its image block loses both paddings from
            // its width.
            if (position == 0) {
                holder.rowLayout.setPadding(leftPadding, 0, rightPadding, 0);
                correctedWidth = itemWidth - (leftPadding + rightPadding);
            } else if (position + 1 == deals.size()) {
                holder.rowLayout.setPadding(0, 0, leftPadding, 0);
                correctedWidth = itemWidth - leftPadding;
            } else {
                // Middle items have padding on the right only.
                holder.rowLayout.setPadding(0, 0, rightPadding, 0);
                correctedWidth = itemWidth - rightPadding;
            }

        } else {
            // A single deal is padded on both sides with leftPadding, so its width loses twice
            // that value.
            correctedWidth = itemWidth - leftPadding * 2;
            holder.rowLayout.setPadding(leftPadding, 0, leftPadding, 0);
        }
        // width-to-height ratio of the strip, chosen by its style
        double mOffset;

        // Example: style 3 with an itemWidth of 1080 gives a row height of 1080 / 3.01 = 358 after
        // truncation. Styles not listed fall back to 4.5.
        if (styleId == 1001) {
            mOffset = 5.31;
        } else if (styleId == 2) {
            mOffset = 4.52;
        } else if (styleId == 3) {
            mOffset = 3.01;
        } else if (styleId == 4) {
            mOffset = 2.26;
        } else if (styleId == 17) {
            mOffset = 1.8;
        } else if (styleId == 92) {
            mOffset = 8.0;
        } else {
            mOffset = 4.5;
        }

        // The row height uses the full item width, while blockWidth, which is used as the image
        // block's height, uses the padded width, so the image keeps the same ratio inside the
        // padding.
        int layoutHeight = (int) (itemWidth / mOffset);
        int blockWidth = (int) (correctedWidth / mOffset);
        holder.rowLayout.getLayoutParams().height = layoutHeight;
        holder.rowLayout.getLayoutParams().width = itemWidth;
        holder.imageBlock.getLayoutParams().height = blockWidth;
        holder.imageBlock.getLayoutParams().width = correctedWidth;

        // The fourth argument of the description is the deal's group id.
        String alt = AppUtils2.buildProductDescription(String.valueOf(deals.get(position).getObjectId()),
                position, deals.get(position).getTitle(), String.valueOf(deals
                        .get(position).getGroupId()));

        ((HomeActivity) activity).loadImageWithCallback(deals.get(position).getBannerUrl(), holder.image, alt, sourceUrl,
                sourceTitle, holder.defaultImage, null);

        // The listener takes the tracking URL and the product zone, and it is attached to the
        // image, not to the row.
        View.OnClickListener clickListener = ((HomeActivity) activity).createObjectClickListener(deals.get(position).getObjectType(),
                deals.get(position).getObjectId(), deals.get(position).getTrackingUrl(activity), sectionId, sourceName, position,
                deals.get(position).getTitle(), sourceTitle, sourceUrl, deals.get(position).getProductZone());

        holder.image.setOnClickListener(clickListener);
    }

    @Override
    public StripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium, parent, false);
        return new StripViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // One strip item per deal.
        return deals.size();
    }

    /**
     * Holds the row, the sized image block, the banner image and the placeholder shown during
     * loading.
     */
    protected static class StripViewHolder extends RecyclerView.ViewHolder {
        private View rowLayout;
        private ImageView defaultImage;
        private ImageView image;
        private View imageBlock;

        StripViewHolder(View root) {
            super(root);
            defaultImage = root.findViewById(R.id.image_default);
            image = root.findViewById(R.id.image);
            rowLayout = root.findViewById(R.id.rl_main);
            imageBlock = root.findViewById(R.id.rl_image_block);
        }
    }
}
