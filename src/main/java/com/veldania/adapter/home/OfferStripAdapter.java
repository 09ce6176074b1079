/*
 * Binds a single row of offer strip blocks, one DealsBean per item, each showing a title, a banner
 * image and an out-of-stock overlay. Every item is sized to one full block width set in the
 * constructor. Image loading and the click listener both come from the hosting activity, which is
 * cast to HomeActivity on each bind.
 */
package com.veldania.adapter.home;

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
import com.veldania.bean.home.DealsBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

/**
 * <p>Purpose: Adapter class for offer strip blocks</p>
 *
 */
public class OfferStripAdapter extends RecyclerView.Adapter<OfferStripAdapter.OfferViewHolder>{

    private Activity activity;
    private int itemWidth;
    private List<DealsBean> deals;
    private int sourceCode;
    private String pageName, listName, sectionName;
    public OfferStripAdapter(Activity activity, List<DealsBean> deals, int layoutType, int sourceCode, String pageName, String listName, String sectionName) {
        this.activity = activity;
        this.deals = deals;
        this.sourceCode = sourceCode;
        this.pageName = pageName;
        this.listName = listName;
        this.sectionName = sectionName;
        // Each strip spans one full block width, using a factor of 1.0 for AppUtils.getBlockWidth.
        this.itemWidth = AppUtils.getBlockWidth(activity, 1.0f);
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_offer_strip_block, parent, false);
        return new OfferViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, final int position) {
        // The overlay gets the same width as the strip so it covers it exactly.
        holder.stripContainer.getLayoutParams().width = itemWidth;
        holder.outOfStockLayout.getLayoutParams().width = itemWidth;
        holder.productNameText.setText(deals.get(position).getTitle());
        // The description uses the adapter position as the item index alongside object id, title
        // and group id.
        String description = AppUtils2.buildProductDescription(String.valueOf(deals.get(position).getObjectId()), position, deals.get(position).getTitle(), String.valueOf(deals.get(position).getGroupId()));
        (((HomeActivity)activity)).loadImageWithCallback(deals.get(position).getBannerUrl(), holder.productImage, description, sectionName, listName, holder.defaultImage, null);
        // The listener is built by HomeActivity from the deal's object type, id, tracking URL and
        // the adapter's page, list and section names, plus the position.
        holder.stripContainer.setOnClickListener(( (HomeActivity)activity).createObjectClickListener(
                deals.get(position).getObjectType(), deals.get(position).getObjectId(),
                deals.get(position).getTrackingUrl(activity), sourceCode, pageName, position,
                deals.get(position).getTitle(), listName, sectionName, deals.get(position).getProductZone()));

        // The overlay shows when the stock string is present and its parsed value is 0.
        if(AppUtils2.isNotEmpty(deals.get(position).getStock())&& NumberUtils.parseIntOrZero(deals.get(position).getStock()) == 0) {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
        } else {
            holder.outOfStockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is read without a null check, so a null list fails here.
        return deals.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type; RecyclerView pools holders per
        // view type, so a holder is only reused for the same position.
        return position;
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {
        private View stripContainer;
        private FrameLayout outOfStockLayout;
        private ImageView productImage, defaultImage;
        private TextView productNameText;

        OfferViewHolder(View v) {
            super(v);
            productImage = (ImageView) v.findViewById(R.id.image);
            defaultImage = (ImageView) v.findViewById(R.id.image_default);
            productNameText = (TextView) v.findViewById(R.id.tv_productName);
            stripContainer = (View) v.findViewById(R.id.ll_main);
            outOfStockLayout = (FrameLayout) v.findViewById(R.id.fl_outOfStock);
        }
    }
}
