/*
 * Shows a list of deals in a RecyclerView as rows of up to two tiles, pairing neighbouring list
 * entries. getItemCount halves the list and rounds up. onBindViewHolder maps a row position to
 * list indexes position*2 and position*2+1, and hides any tile whose index falls past the end of
 * the list. Each visible tile gets the width set once in the constructor, a height derived from
 * that width, an image loaded through the host activity, a click listener built by that activity
 * from the section fields, and an out-of-stock overlay. The activity is cast to HomeActivity on
 * every bind, so it must be one.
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

public class DealsGridAdapter2 extends RecyclerView.Adapter<DealsGridAdapter2.GridViewHolder> {

    private Activity activity;
    private List<DealsBean> deals;
    /**
     * Tile width in pixels, taken from AppUtils.getBlockWidth with divisor 2 for style 20 and 2.5
     * for any other style; each tile's height is derived from it.
     */
    private int circleSize;
    /**
     * Picks the width divisor in the constructor, and only the value 20 takes the two-per-row
     * branch in onBindViewHolder.
     */
    private int styleId;
    /**
     * Passed unchanged to every tile's click listener, together with sourceName; sourceTitle and
     * sourceUrl also go to every image load.
     */
    private int sectionId;
    private String sourceName;
    private String sourceTitle;
    private String sourceUrl;

    public DealsGridAdapter2(Activity activity, List<DealsBean> deals, int styleId, int sectionId,
                             String sourceName, String sourceTitle, String sourceUrl) {
        this.activity = activity;
        this.deals = deals;
        this.styleId = styleId;
        this.sectionId = sectionId;
        this.sourceName = sourceName;
        this.sourceTitle = sourceTitle;
        this.sourceUrl = sourceUrl;
        if (styleId == 20) {
            circleSize = AppUtils.getBlockWidth(activity, 2);
        } else {
            circleSize = AppUtils.getBlockWidth(activity, 2.5f);
        }
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {

        int firstProductIndex, secondProductIndex;
        // secondProduct starts as null so that it stays null when the row has no second entry.
        DealsBean firstProduct, secondProduct = null;

        if (styleId == 20) {

            // each row shows two deals
            firstProductIndex = position * 2;
            // Example: row 3 reads indexes 6 and 7; with 7 deals, index 7 is out of range, so the
            // second tile is hidden.
            secondProductIndex = firstProductIndex + 1;

            // Returns null past the end of the list so the tile is hidden instead of get throwing
            // IndexOutOfBoundsException.
            firstProduct = firstProductIndex < deals.size() ? deals.get(firstProductIndex) : null;

            // Example: 5 deals give 3 rows; row 2 reads index 4 and finds no index 5, so
            // secondProduct stays null.
            if (secondProductIndex < deals.size()) {
                secondProduct = deals.get(secondProductIndex);
            }

            if (firstProduct != null) {
                holder.firstRow.getLayoutParams().width = circleSize;
                // Height is the width divided by 0.81, truncated; for example a width of 400 gives
                // 493 (400 / 0.81 = 493.8).
                holder.firstRow.getLayoutParams().height = (int) (circleSize / 0.81);
                // The description passes the list index, not the row position, so each tile in a
                // row gets its own index.
                String alt = AppUtils2.buildProductDescription(String.valueOf(firstProduct.getObjectId()), firstProductIndex,
                        firstProduct.getTitle(), String.valueOf(firstProduct.getValue()));

                ((HomeActivity) activity).loadImageWithCallback(firstProduct.getImageUrl(), holder.firstImage,
                        alt, sourceUrl, sourceTitle, holder.firstDefaultImage, null);

                // The host activity builds the listener from the deal's type, id and URL, the
                // section fields, the list index and the extra params.
                View.OnClickListener clickListener = ((HomeActivity) activity).createObjectClickListener(firstProduct.getObjectType(),
                        firstProduct.getObjectId(), firstProduct.getObjectUrl(activity), sectionId, sourceName, firstProductIndex, firstProduct
                                .getTitle(), sourceTitle, sourceUrl, firstProduct.getExtraParams());

                holder.firstRow.setOnClickListener(clickListener);
                // Set back to VISIBLE because a recycled holder may have been hidden while it
                // showed an odd last row.
                holder.firstRow.setVisibility(View.VISIBLE);

                // The overlay shows only when the quantity string is non-empty and parses to 0, so
                // an empty quantity never marks the tile out of stock.
                if (AppUtils2.isNotEmpty(firstProduct.getStockQuantity()) && 0 == NumberUtils.parseIntOrZero(firstProduct.getStockQuantity())) {
                    holder.firstOutOfStock.setVisibility(View.VISIBLE);
                } else {
                    // Reset explicitly so a recycled holder does not keep an overlay from an
                    // earlier deal.
                    holder.firstOutOfStock.setVisibility(View.GONE);
                }

            } else {
                // With positions below getItemCount the first index is always in range, so this
                // branch runs only if the list and the count disagree.
                holder.firstRow.setVisibility(View.GONE);
            }

            // Same steps as the first tile, using the second tile's views and index.
            if (secondProduct != null) {
                holder.secondRow.getLayoutParams().width = circleSize;
                holder.secondRow.getLayoutParams().height = (int) (circleSize / 0.81);
                String alt = AppUtils2.buildProductDescription(String.valueOf(secondProduct.getObjectId()), secondProductIndex,
                        secondProduct.getTitle(), String.valueOf(secondProduct.getValue()));
                ((HomeActivity) activity).loadImageWithCallback(secondProduct.getImageUrl(), holder.secondImage,
                        alt, sourceUrl, sourceTitle, holder.secondDefaultImage, null);
                View.OnClickListener clickListener = ((HomeActivity) activity).createObjectClickListener(secondProduct.getObjectType(),
                        secondProduct.getObjectId(), secondProduct.getObjectUrl(activity), sectionId, sourceName, secondProductIndex, secondProduct
                                .getTitle(), sourceTitle, sourceUrl, secondProduct.getExtraParams());
                holder.secondRow.setOnClickListener(clickListener);
                holder.secondRow.setVisibility(View.VISIBLE);

                if (AppUtils2.isNotEmpty(secondProduct.getStockQuantity()) && 0 == NumberUtils.parseIntOrZero(secondProduct.getStockQuantity())) {
                    holder.secondOutOfStock.setVisibility(View.VISIBLE);
                } else {
                    holder.secondOutOfStock.setVisibility(View.GONE);
                }

            } else {
                // Hit on the last row when the deal count is odd.
                holder.secondRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_gallery_store_circle_2by2, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Rows needed for two deals each, rounded up: 5 deals give 5 / 2 + 5 % 2 = 2 + 1 = 3. A
        // null list gives 0 rows.
        return deals == null ? 0 : (deals.size() / 2 + deals.size() % 2);
    }

    /**
     * Holds the two tile slots of one row. Each slot has an image, a placeholder image, an
     * out-of-stock overlay and a root view whose size, visibility and click are set on every bind.
     */
    protected static class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView firstDefaultImage;
        private ImageView secondDefaultImage;
        private FrameLayout firstOutOfStock;
        private FrameLayout secondOutOfStock;
        private View firstRow;
        private View secondRow;

        GridViewHolder(View root) {
            super(root);

            firstImage = root.findViewById(R.id.image1);
            secondImage = root.findViewById(R.id.image2);
            firstDefaultImage = root.findViewById(R.id.image_default1);
            secondDefaultImage = root.findViewById(R.id.image_default2);
            firstOutOfStock = root.findViewById(R.id.fl_outOfStock1);
            secondOutOfStock = root.findViewById(R.id.fl_outOfStock2);
            firstRow = root.findViewById(R.id.rl_main1);
            secondRow = root.findViewById(R.id.rl_main2);
        }
    }
}
