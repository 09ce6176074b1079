/*
 * Shows price-band deal images in a horizontal strip whose item size depends on the deal type. The
 * constructor derives a base width from AppUtils.getBlockWidth. Each bind sets the item width to
 * that base width and the height to it divided by a per-type ratio. It then toggles the
 * out-of-stock overlay, and loads the banner and sets the click listener through the hosting
 * activity, which must be a HomeActivity.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.home.DealsBean;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class ShopByPriceAdapter extends RecyclerView.Adapter<ShopByPriceAdapter.ShopByPriceViewHolder> {

    private Activity activity;
    private List<DealsBean> deals;
    private int dealType;
    private int sectionId;
    private String sectionName, sectionTitle, sourceTag;
    private int imageWidth;

    public ShopByPriceAdapter(Activity activity, List<DealsBean> deals, int dealType, int sectionId, String sectionName, String sectionTitle, String sourceTag) {
        this.activity = activity;
        this.deals = deals;
        this.dealType = dealType;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        this.sectionTitle = sectionTitle;
        this.sourceTag = sourceTag;

        // Types 53 and 54 share the divisor 2.5, type 55 uses 5.3 and type 89 uses 3.3.
        switch (dealType) {
            case 53:
            case 54:
                imageWidth = AppUtils.getBlockWidth(activity, 2.5f);
                break;
            case 55:
                imageWidth = AppUtils.getBlockWidth(activity, 5.3f);
                break;
            case 89:
                imageWidth = AppUtils.getBlockWidth(activity, 3.3f);
                break;
        }
    }

    @Override
    public void onBindViewHolder(ShopByPriceViewHolder holder, int position) {
        // The height ratios are 0.85 for type 55, 0.92 for 53, 0.79 for 54 and 1.0 for 89, so type
        // 89 items are square. For example, type 55 with a base width of 120 gives (int)(120 /
        // 0.85) = 141.
        if (dealType == 55) {
            holder.rootLayout.getLayoutParams().height = (int) (imageWidth / 0.85);
        } else if (dealType == 53) {
            holder.rootLayout.getLayoutParams().height = (int) (imageWidth / 0.92);
        } else if (dealType == 54) {
            holder.rootLayout.getLayoutParams().height = (int) (imageWidth / 0.79);
        } else if (dealType == 89) {
            holder.rootLayout.getLayoutParams().height = (int) (imageWidth / 1.0);
        }
        holder.rootLayout.getLayoutParams().width = imageWidth;

        // The overlay appears only for a non-empty stock string that parseIntOrZero turns into 0.
        // Otherwise GONE is set, so a recycled holder loses any earlier overlay.
        if (AppUtils2.isNotEmpty(deals.get(position).getStock()) && NumberUtils.parseIntOrZero(deals.get(position).getStock()) == 0) {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
        } else {
            holder.outOfStockLayout.setVisibility(View.GONE);
        }

        String productDescription = AppUtils2.buildProductDescription(String.valueOf(deals.get(position).getObjectId()),
                position, deals.get(position).getTitle(),
                String.valueOf(deals.get(position).getGroupId()));
        ((HomeActivity) activity).loadImageWithCallback(deals.get(position).getBannerUrl(), holder.image, productDescription, sourceTag, sectionTitle, holder.defaultImage, null);
        // The listener is rebuilt on each bind, so it carries the current deal's object type, id,
        // tracking URL, product zone and this position.
        holder.image.setOnClickListener(((HomeActivity) activity).createObjectClickListener(deals.get(position).getObjectType(),
                deals.get(position).getObjectId(),
                deals.get(position).getTrackingUrl(activity),
                sectionId, sectionName, position,
                deals.get(position).getTitle(), sectionTitle, sourceTag,
                deals.get(position).getProductZone()));
    }

    @Override
    public ShopByPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent only
        // supplies the layout params.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_gallery_shop_by_price, parent, false);
        return new ShopByPriceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    protected static class ShopByPriceViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View rootLayout;
        private ImageView defaultImage;
        private FrameLayout outOfStockLayout;

        ShopByPriceViewHolder(View view) {
            super(view);
            defaultImage = (ImageView) view.findViewById(R.id.image_default);
            image = (ImageView) view.findViewById(R.id.image);
            outOfStockLayout = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            rootLayout = view.findViewById(R.id.rl_main);
        }

    }
}
