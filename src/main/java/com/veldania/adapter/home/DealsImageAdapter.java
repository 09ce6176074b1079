/*
 * Shows a horizontal strip of deal banner images whose item size depends on the deal type. The
 * constructor turns dealType into one base size through AppUtils.getBlockWidth. Each bind uses
 * that size as the item width and divides it by a per-type ratio to get the height. Binding also
 * toggles the out-of-stock overlay, loads the banner through the hosting activity and sets a click
 * listener that the activity builds from the deal's fields. The activity passed in must be a
 * HomeActivity, because binding casts it.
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

public class DealsImageAdapter extends RecyclerView.Adapter<DealsImageAdapter.DealsImageViewHolder> {

    private Activity activity;
    private List<DealsBean> deals;
    private int dealType;
    private int sectionId;
    private String sectionName, sectionTitle, sourceTag;
    /**
     * Base item size, fixed once in the constructor; onBindViewHolder uses it as the item width
     * and also derives the height from it.
     */
    private int imageHeight;

    public DealsImageAdapter(Activity activity, List<DealsBean> deals, int dealType, int sectionId, String sectionName, String sectionTitle, String sourceTag) {
        this.activity = activity;
        this.deals = deals;
        this.dealType = dealType;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        this.sectionTitle = sectionTitle;
        this.sourceTag = sourceTag;

        // Chooses the divisor passed to AppUtils.getBlockWidth: 1 for types 96 and 98, 1.4 for 97,
        // 2 for 8, 20 and 95, 3 for 7, 15, 16 and 94, and 2.5 for 5, 6, 22, 53 and any type not
        // listed.
        switch (dealType) {
            case 5:
                imageHeight = AppUtils.getBlockWidth(activity, 2.5f);
                break;

            case 6:
                imageHeight = AppUtils.getBlockWidth(activity, 2.5f);
                break;

            case 7:
                imageHeight = AppUtils.getBlockWidth(activity, 3f);
                break;

            case 8:
                imageHeight = AppUtils.getBlockWidth(activity, 2f);
                break;

            case 15:
                imageHeight = AppUtils.getBlockWidth(activity, 3f);
                break;

            case 16:
                imageHeight = AppUtils.getBlockWidth(activity, 3f);
                break;
            case 20:
                imageHeight = AppUtils.getBlockWidth(activity, 2f);
                break;

            case 22:
                imageHeight = AppUtils.getBlockWidth(activity, 2.5f);
                break;

            case 53:
                imageHeight = AppUtils.getBlockWidth(activity, 2.5f);
                break;

            case 94:
                imageHeight = AppUtils.getBlockWidth(activity, 3f);
                break;

            case 95:
                imageHeight = AppUtils.getBlockWidth(activity, 2f);
                break;

            case 96:
                imageHeight = AppUtils.getBlockWidth(activity, 1f);
                break;

            case 97:
                imageHeight = AppUtils.getBlockWidth(activity, 1.4f);
                break;

            case 98:
                imageHeight = AppUtils.getBlockWidth(activity, 1f);
                break;

            default:
                imageHeight = AppUtils.getBlockWidth(activity, 2.5f);
                break;
        }
    }

    @Override
    public void onBindViewHolder(DealsImageAdapter.DealsImageViewHolder holder, int position) {

        // Height is the base size divided by a per-type ratio and truncated to int, so a ratio
        // below 1 makes the item taller than it is wide. For a base size of 300, type 5 gives
        // (int)(300 / 0.75) = 400 and type 16 gives (int)(300 / 1.85) = 162. Types 7 and 8 keep
        // height equal to width, and unlisted types use 0.75, the same as type 5.
        if (dealType == 53) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.92);
        } else if (dealType == 5) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.75);
        } else if (dealType == 6) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.62);
        } else if (dealType == 22) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 1.33);
        } else if (dealType == 15) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.82);
        } else if (dealType == 16) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 1.85);
        } else if (dealType == 7 || dealType == 8) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 1.0);
        } else if (dealType == 20) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.81);
        } else if (dealType == 96) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 1.41);
        } else if (dealType == 98) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.99);
        } else if (dealType == 95) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.73);
        } else if (dealType == 97) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.85);
        } else if (dealType == 94) {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.71);
        } else {
            holder.rootLayout.getLayoutParams().height = (int) (imageHeight / 0.75);
        }
        // The width is the unscaled base size, so each item's shape is set only by the ratio
        // chosen above.
        holder.rootLayout.getLayoutParams().width = imageHeight;

        // The overlay shows only when the stock string is non-empty and parseIntOrZero turns it
        // into 0. Otherwise GONE is set, which also removes an overlay left on a recycled holder.
        if (AppUtils2.isNotEmpty(deals.get(position).getStock()) && NumberUtils.parseIntOrZero(deals.get(position).getStock()) == 0) {
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
        } else {
            holder.outOfStockLayout.setVisibility(View.GONE);
        }

        // The description built from object id, position, title and group id is passed with the
        // banner URL, sourceTag, sectionTitle and the defaultImage placeholder to
        // HomeActivity.loadImageWithCallback.
        String productDescription = AppUtils2.buildProductDescription(String.valueOf(deals.get(position).getObjectId()),
                position, deals.get(position).getTitle(),
                String.valueOf(deals.get(position).getGroupId()));
        ((HomeActivity) activity).loadImageWithCallback(deals.get(position).getBannerUrl(), holder.image, productDescription, sourceTag, sectionTitle, holder.defaultImage, null);
        // The listener is replaced on every bind, so a recycled holder always opens the deal now
        // at this position, with the current section fields.
        holder.image.setOnClickListener(((HomeActivity) activity).createObjectClickListener(deals.get(position).getObjectType(),
                deals.get(position).getObjectId(),
                deals.get(position).getTrackingUrl(activity),
                sectionId, sectionName, position,
                deals.get(position).getTitle(), sectionTitle, sourceTag,
                deals.get(position).getProductZone()));
    }

    @Override
    public DealsImageAdapter.DealsImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds item views itself; the parent is passed
        // only so the root's layout params come from it.
        View v = LayoutInflater.from(activity).inflate(R.layout.layout_item_image, parent, false);
        return new DealsImageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Holds the views looked up once per inflated item; rootLayout is the view whose LayoutParams
     * are resized on each bind.
     */
    protected static class DealsImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View rootLayout;
        private ImageView defaultImage;
        private FrameLayout outOfStockLayout;

        DealsImageViewHolder(View view) {
            super(view);
            defaultImage = (ImageView) view.findViewById(R.id.image_default);
            image = (ImageView) view.findViewById(R.id.image);
            outOfStockLayout = (FrameLayout) view.findViewById(R.id.fl_outOfStock);
            rootLayout = view.findViewById(R.id.rl_main);
        }

    }
}
