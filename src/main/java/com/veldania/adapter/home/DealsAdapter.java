/*
 * Lays out home-screen deal banners in a RecyclerView, packing several DealsBean entries into each
 * row: three slots per row when layoutType is 21, two otherwise. The constructor derives pixel
 * widths from layoutType once, onCreateViewHolder picks the row layout by the same type, and
 * onBindViewHolder sizes the slots, maps the row position to list indices and fills or hides each
 * slot. Image loading and click listeners come from the hosting activity, which is cast to
 * HomeActivity on every bind, so the Activity passed in must be one.
 */
package com.veldania.adapter.home;

import android.app.Activity;
import android.util.TypedValue;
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

import java.util.List;

/**
 * <p>Purpose: Adapter class for Deals</p>
 *
 */
public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealsViewHolder>{

    private Activity activity;
    /**
     * itemWidth is the base block width; subItemWidth and mainItemWidth are only set for layout
     * type 21 and stay 0 otherwise.
     */
    private int itemWidth , subItemWidth = 0, mainItemWidth = 0;
    /**
     * Gap in pixels, only read for layout type 108 to narrow each slot.
     */
    private int gapPx;
    private final List<DealsBean> deals;
    /**
     * layoutType selects one of the handled types 21, 23, 26 or 108; any other value leaves
     * itemWidth at 0 and skips slot heights at bind time.
     */
    private int sourceCode, layoutType;
    private String pageName, listName, sectionName;
    public DealsAdapter(Activity activity, List<DealsBean> deals, int layoutType, int sourceCode, String pageName, String listName, String sectionName) {
        this.activity = activity;
        this.deals = deals;
        this.layoutType = layoutType;
        this.sourceCode = sourceCode;
        this.pageName = pageName;
        this.listName = listName;
        this.sectionName = sectionName;
        // Converts 2.5dp to pixels and truncates; at a density of 3.0 this is 7.5, stored as 7.
        gapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, activity.getResources().getDisplayMetrics());
        // Type 21 splits one full block between a main slot and two sub slots; e.g. a block width
        // of 1000 gives 500 for both main and sub widths.
        if(layoutType == 21) {
            itemWidth = AppUtils.getBlockWidth(activity, 1.0f);
            subItemWidth = itemWidth / 2;
            mainItemWidth = itemWidth /2;
        } else if(layoutType == 26 || layoutType == 23) {
            // Types 23 and 26 share one width; their heights differ and are set at bind time.
            itemWidth = AppUtils.getBlockWidth(activity, 2.0f);
        } else if(layoutType == 108) {
            // Two columns from the cached screen width less 24px; a 1080px screen gives (1080 -
            // 24) / 2 = 528.
            itemWidth = (AppUtils.cacheScreenWidth(activity) - 24) / 2;
        }


    }

    @Override
    public DealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = null;
        // Only type 21 inflates the three-slot layout; the view holder looks up third-slot views
        // under the same condition, so both checks must stay in step.
        if(layoutType == 21) {
            inflatedView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_new_launches, parent, false);
        } else {
            inflatedView = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium2x2, parent, false);
        }
        return new DealsViewHolder((inflatedView));
    }

    @Override
    public int getItemCount() {
        if(layoutType == 21) {
            // One row per three deals plus the remainder; 7 deals give 7/3 = 2 plus 7%3 = 1, so 3
            // rows, with indices 7 and 8 hidden in the last row.
            return deals == null ? 0 : (deals.size()/3 )+ (deals.size()%3);
        } else {
            // Other types always report two rows of two slots, whatever the list size; slots whose
            // index falls past the list are hidden in onBindViewHolder.
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(DealsViewHolder holder, int position) {
        DealsBean dealBean1 = null;
        DealsBean dealBean2 = null;
        DealsBean dealBean3 = null;

        int position1;
        int position2;
        int position3;
        if(layoutType == 21) {
            // Row r covers list indices 3r, 3r+1 and 3r+2; e.g. row 2 reads indices 6, 7 and 8.
            position1 = position*3;
            position2 = (position*3) + 1;
            position3 = (position*3) + 2;
            holder.row1Container.getLayoutParams().width = mainItemWidth;
            // The main slot is taller than wide, width divided by 0.6; a 500px width gives a
            // height of 833px.
            holder.row1Container.getLayoutParams().height = (int) (mainItemWidth / 0.6);
            holder.outOfStockLayout1.getLayoutParams().width = mainItemWidth;
            holder.outOfStockLayout1.getLayoutParams().height = (int) (mainItemWidth / 0.6);
            holder.row2Container.getLayoutParams().width = subItemWidth;
            // Each sub slot gets half the main slot's height, computed before truncation; with a
            // 500px main width this is 833.33 / 2, stored as 416.
            holder.row2Container.getLayoutParams().height = (int) (((mainItemWidth /0.6)/2));
            holder.outOfStockLayout2.getLayoutParams().width = subItemWidth;
            holder.outOfStockLayout2.getLayoutParams().height = (int) (((mainItemWidth /0.6)/2));
            holder.row3Container.getLayoutParams().width = subItemWidth;
            holder.row3Container.getLayoutParams().height = (int) (((mainItemWidth /0.6)/2));
            holder.outOfStockLayout3.getLayoutParams().width = subItemWidth;
            holder.outOfStockLayout3.getLayoutParams().height = (int) (((mainItemWidth /0.6)/2));
        } else {
            // Two slots per row, so row r reads indices 2r and 2r+1; position3 is computed here
            // but only read in the type 21 branch.
            position1 = position*2;
            position2 = (position*2) + 1;
            position3 = (position*2) + 2;
            holder.row1Container.getLayoutParams().width = itemWidth;
            holder.row2Container.getLayoutParams().width = itemWidth;
            if(layoutType == 23) {
                // Type 23 is a wide, short strip; a 500px width gives 500 / 3.88 = 128.87, stored
                // as 128.
                holder.row1Container.getLayoutParams().height = (int) (itemWidth / 3.88);
                holder.row2Container.getLayoutParams().height = (int) (itemWidth / 3.88);
                holder.outOfStockLayout1.getLayoutParams().height = (int) (itemWidth / 3.88);
                holder.outOfStockLayout2.getLayoutParams().height = (int) (itemWidth / 3.88);
            } else if(layoutType == 26) {
                // Type 26 uses width / 1.24; 500px gives a height of 403.
                holder.row1Container.getLayoutParams().height = (int) (itemWidth / 1.24);
                holder.row2Container.getLayoutParams().height = (int) (itemWidth / 1.24);
                holder.outOfStockLayout1.getLayoutParams().height = (int) (itemWidth / 1.24);
                holder.outOfStockLayout2.getLayoutParams().height = (int) (itemWidth / 1.24);
            }  else if(layoutType == 108) {
                // Type 108 slots are square before the gap is removed, so the height keeps the
                // full itemWidth.
                holder.row1Container.getLayoutParams().height = (int) (itemWidth / 1.0);
                holder.row2Container.getLayoutParams().height = (int) (itemWidth / 1.0);
                holder.outOfStockLayout1.getLayoutParams().height = (int) (itemWidth / 1.0);
                holder.outOfStockLayout2.getLayoutParams().height = (int) (itemWidth / 1.0);
                // Width shrinks by a gap on each side; with itemWidth 528 and gapPx 7 the slot is
                // 528 - 14 = 514px wide and 528px tall.
                holder.row1Container.getLayoutParams().width = itemWidth- (gapPx*2);
                holder.row2Container.getLayoutParams().width = itemWidth- (gapPx*2);
            }
        }

        // Indices past the end of the list yield null, which hides that slot below instead of
        // reading out of range.
        dealBean1 = position1 < deals.size() ? deals.get(position1) : null;
        dealBean2 = position2 < deals.size() ? deals.get(position2) : null;
        dealBean3 = position3 < deals.size() ? deals.get(position3) : null;

        // Each branch sets visibility both ways so a recycled holder never keeps a slot or
        // out-of-stock overlay from its previous row.
        if(dealBean1 != null) {
            holder.row1Container.setVisibility(View.VISIBLE);
            // The description combines object id, absolute list index, title and group id, and is
            // handed with the section and list names to the image loader.
            String description = AppUtils2.buildProductDescription(String.valueOf(dealBean1.getObjectId()), position1, dealBean1.getTitle(), String.valueOf(dealBean1.getGroupId()));
            (((HomeActivity) activity)).loadImageWithCallback(dealBean1.getBannerUrl(), holder.image1, description, sectionName, listName, holder.defaultImage1, null);
            holder.image1.setOnClickListener(( (HomeActivity)activity).createObjectClickListener(dealBean1.getObjectType(), dealBean1.getObjectId(),
                    dealBean1.getTrackingUrl(activity), sourceCode, pageName, position1,
                    dealBean1.getTitle(), listName, sectionName, dealBean1.getProductZone()));

            // The overlay appears only when the stock string equals exactly "0"; values such as
            // "00" or " 0" leave it hidden.
            if (AppUtils2.isNotEmpty(dealBean1.getStock()) && "0".equals(dealBean1.getStock())) {
                holder.outOfStockLayout1.setVisibility(View.VISIBLE);
            } else {
                holder.outOfStockLayout1.setVisibility(View.GONE);
            }
        } else {
            holder.row1Container.setVisibility(View.GONE);
            holder.outOfStockLayout1.setVisibility(View.GONE);
        }


        if(dealBean2 != null) {
            holder.row2Container.setVisibility(View.VISIBLE);
            String description = AppUtils2.buildProductDescription(String.valueOf(dealBean2.getObjectId()), position2, dealBean2.getTitle(), String.valueOf(dealBean2.getGroupId()));
            (((HomeActivity) activity)).loadImageWithCallback(dealBean2.getBannerUrl(), holder.image2, description, sectionName, listName, holder.defaultImage2, null);
            holder.image2.setOnClickListener(( (HomeActivity)activity).createObjectClickListener(
                    dealBean2.getObjectType(), dealBean2.getObjectId(),
                    dealBean2.getTrackingUrl(activity), sourceCode, pageName, position2,
                    dealBean2.getTitle(), listName, sectionName, dealBean2.getProductZone()));
            if (AppUtils2.isNotEmpty(dealBean2.getStock()) && "0".equals(dealBean2.getStock())) {
                holder.outOfStockLayout2.setVisibility(View.VISIBLE);
            } else {
                holder.outOfStockLayout2.setVisibility(View.GONE);
            }
        } else {
            holder.row2Container.setVisibility(View.GONE);
            holder.outOfStockLayout2.setVisibility(View.GONE);
        }

        // The third slot exists only for type 21; for other types row3Container and its siblings
        // are never looked up and stay null, so they must not be touched outside this check.
        if(layoutType == 21) {
            if(dealBean3 != null) {
                holder.row3Container.setVisibility(View.VISIBLE);
                String description = AppUtils2.buildProductDescription(String.valueOf(dealBean3.getObjectId()), position3, dealBean3.getTitle(), String.valueOf(dealBean3.getGroupId()));
                (((HomeActivity) activity)).loadImageWithCallback(dealBean3.getBannerUrl(), holder.image3, description, sectionName, listName, holder.defaultImage3, null);
                holder.image3.setOnClickListener(( (HomeActivity)activity).createObjectClickListener(
                        dealBean3.getObjectType(), dealBean3.getObjectId(),
                        dealBean3.getTrackingUrl(activity), sourceCode, pageName, position3,
                        dealBean3.getTitle(), listName, sectionName, dealBean3.getProductZone()));
                if (AppUtils2.isNotEmpty(dealBean3.getStock()) && "0".equals(dealBean3.getStock())) {
                    holder.outOfStockLayout3.setVisibility(View.VISIBLE);
                } else {
                    holder.outOfStockLayout3.setVisibility(View.GONE);
                }
            } else {
                holder.row3Container.setVisibility(View.GONE);
                holder.outOfStockLayout3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Non-static so the constructor can read the enclosing adapter's layoutType when deciding
     * which views to look up.
     */
    protected class DealsViewHolder extends RecyclerView.ViewHolder {
        private View row1Container, row2Container, row3Container;
        private ImageView image1, image2, image3, defaultImage1, defaultImage2, defaultImage3;
        private FrameLayout outOfStockLayout1, outOfStockLayout2, outOfStockLayout3;

        DealsViewHolder(View v) {
            super(v);
            row1Container = (View) v.findViewById(R.id.rl_main1);
            row2Container = (View) v.findViewById(R.id.rl_main2);
            image1 = (ImageView) v.findViewById(R.id.image1);
            image2 = (ImageView) v.findViewById(R.id.image2);
            defaultImage1 = (ImageView) v.findViewById(R.id.image_default1);
            defaultImage2 = (ImageView) v.findViewById(R.id.image_default2);
            outOfStockLayout1 = (FrameLayout) v.findViewById(R.id.fl_outOfStock1);
            outOfStockLayout2 = (FrameLayout) v.findViewById(R.id.fl_outOfStock2);
            // Third-slot views are looked up only for the three-slot layout inflated for type 21.
            if(layoutType == 21) {
                row3Container = (View) v.findViewById(R.id.rl_main3);
                image3 = (ImageView) v.findViewById(R.id.image3);
                defaultImage3 = (ImageView) v.findViewById(R.id.image_default3);
                outOfStockLayout3 = (FrameLayout) v.findViewById(R.id.fl_outOfStock3);
            }
        }
    }
}
