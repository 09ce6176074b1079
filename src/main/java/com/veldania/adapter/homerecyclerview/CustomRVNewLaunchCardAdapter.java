/*
 * Binds deal banners from a shared list into a horizontal home-page strip whose row layout depends
 * on the block type code. The constructor turns the type into pixel widths once.
 * onCreateViewHolder inflates the three-card layout for type 21 and the 2x2 strip layout for any
 * other type, and the holder looks up the third slot only for 21. onBindViewHolder maps a row
 * position to consecutive list indexes, sizes each slot, then fills or hides it. Image loading and
 * click handling go to the hosting HomeActivity, so the activity passed in must be one, or the
 * casts throw.
 */
package com.veldania.adapter.homerecyclerview;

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
import com.veldania.bean.DealsBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class CustomRVNewLaunchCardAdapter extends RecyclerView.Adapter<CustomRVNewLaunchCardAdapter.CustomViewHolder> {

    private Activity activity = null;
    private final List<DealsBean> newDealsList;
    /**
     * Block type code: 21, 23, 26 and 108 each get their own sizing, and only 21 puts three cards
     * in a row.
     */
    private int type = 0;
    /**
     * Position of this block on the home page, passed with the title to every click listener this
     * adapter creates.
     */
    private int indexPosition = 0;
    private String title = null;
    private String categoryName = null;
    private String pageName;
    /**
     * For type 21 this is the full block width, which gets halved. For 23, 26 and 108 it is the
     * width of one slot. Any other type leaves it 0.
     */
    private int screenWidth;
    /**
     * 2.5dp converted to pixels; only type 108 uses it, taking it off twice from each card width.
     */
    private int unitInDp;
    /**
     * Half the block width each, set only for type 21: one for the tall left card and one for the
     * two short right cards.
     */
    private int widthRight = 0;
    private int widthLeft = 0;


    public CustomRVNewLaunchCardAdapter(Activity activity, List<DealsBean> newDealsList, int type, int indexPosition, String title, String categoryName, String pageName) {
        this.activity = activity;
        this.newDealsList = newDealsList;
        this.type = type;
        this.indexPosition = indexPosition;
        this.title = title;
        this.categoryName = categoryName;
        this.pageName = pageName;
        // applyDimension scales by screen density and the cast truncates: 2.5dp at density 3.0 is
        // 7.5, which becomes 7 px.
        unitInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, activity.getResources().getDisplayMetrics());

        // 21: new launches layout with three cards, the others use the 2x2 strip layout
        if (this.type == 21) {
            // With a 600 px block both halves are 300. Integer division drops an odd pixel, so a
            // 601 px block also gives 300 each.
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 1.0f);
            widthRight = screenWidth / 2;
            widthLeft = screenWidth / 2;
        } else if (this.type == 23 || this.type == 26) {
            screenWidth = CommonUtils.getHomePageBlockWidth(activity, 2);
        } else if (this.type == 108) {
            // Screen width less 24, halved: a value of 1080 gives 528.
            screenWidth = (CommonUtils.getScreenWidthDimension(activity) - 24) / 2;
        }
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only type 21 inflates the layout with a third slot; the holder constructor uses the same
        // test to decide whether to look those views up.
        if (type == 21) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_new_launches, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_strip_medium2x2, parent, false);
        }
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // i, j and k are the list indexes of this row's first, second and third slots.
        int i = 0, j = 0, k = 0;

        if (this.type == 21) {
            // Three deals per row, so row 2 reads indexes 6, 7 and 8.
            i = position * 3;
            j = i + 1;
            k = i + 2;

            holder.rlMain1.getLayoutParams().width = widthLeft;
            // Left card height is width / 0.6, so widthLeft 300 gives 500 px. The out-of-stock
            // overlay gets the same size so that it covers the card.
            holder.rlMain1.getLayoutParams().height = (int) (widthLeft / 0.6);
            holder.flOutOfStock1.getLayoutParams().width = widthLeft;
            holder.flOutOfStock1.getLayoutParams().height = (int) (widthLeft / 0.6);

            holder.rlMain2.getLayoutParams().width = widthRight;
            // Right cards are half the left card's height, still computed from widthLeft: 300
            // gives 250, so two of them add up to the left card's 500.
            holder.rlMain2.getLayoutParams().height = (int) (widthLeft / 0.6 / 2);
            holder.flOutOfStock2.getLayoutParams().width = widthRight;
            holder.flOutOfStock2.getLayoutParams().height = (int) (widthLeft / 0.6 / 2);

            holder.rlMain3.getLayoutParams().width = widthRight;
            holder.rlMain3.getLayoutParams().height = (int) (widthLeft / 0.6 / 2);
            holder.flOutOfStock3.getLayoutParams().width = widthRight;
            holder.flOutOfStock3.getLayoutParams().height = (int) (widthLeft / 0.6 / 2);
        } else {
            // Two deals per row, so row 1 reads indexes 2 and 3. k is computed here too, but only
            // the type 21 branch below shows a third slot.
            i = position * 2;
            j = i + 1;
            k = i + 2;
            holder.rlMain1.getLayoutParams().width = screenWidth;
            holder.rlMain2.getLayoutParams().width = screenWidth;
            if (type == 23) {
                // Type 23 is a wide banner: a 388 px width gives a 100 px height.
                holder.rlMain1.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.rlMain2.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.flOutOfStock1.getLayoutParams().height = (int) (screenWidth / 3.88);
                holder.flOutOfStock2.getLayoutParams().height = (int) (screenWidth / 3.88);
            } else if (type == 26) {
                // Type 26 height is width / 1.24, e.g. 620 gives 500.
                holder.rlMain1.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.rlMain2.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.flOutOfStock1.getLayoutParams().height = (int) (screenWidth / 1.24);
                holder.flOutOfStock2.getLayoutParams().height = (int) (screenWidth / 1.24);
            } else if (type == 108) {
                // Type 108 height equals the width. Afterwards only the two card widths are
                // trimmed by 2 x unitInDp, e.g. 528 - 14 = 514 at density 3, while the overlays
                // are not.
                holder.rlMain1.getLayoutParams().height = (int) (screenWidth / 1.0);
                holder.rlMain2.getLayoutParams().height = (int) (screenWidth / 1.0);
                holder.flOutOfStock1.getLayoutParams().height = (int) (screenWidth / 1.0);
                holder.flOutOfStock2.getLayoutParams().height = (int) (screenWidth / 1.0);

                holder.rlMain1.getLayoutParams().width = screenWidth - (unitInDp * 2);
                holder.rlMain2.getLayoutParams().width = screenWidth - (unitInDp * 2);
            }
        }

        DealsBean deal1 = null;
        DealsBean deal2 = null;
        DealsBean deal3 = null;

        // An index past the list end leaves the deal null, and the slot is hidden below. With 7
        // deals in type 21, row 2 gets only index 6.
        if (i < newDealsList.size()) deal1 = newDealsList.get(i);
        if (j < newDealsList.size()) deal2 = newDealsList.get(j);
        if (k < newDealsList.size()) deal3 = newDealsList.get(k);

        // Each slot sets both card and overlay visibility in every branch, so a recycled holder
        // never shows another row's state.
        if (deal1 != null) {
            holder.rlMain1.setVisibility(View.VISIBLE);
            // Identifies this image load by object id, list index, title and group id. The
            // activity's loader also receives the page and category names.
            String request_id = AppUtils2.buildProductDescription(String.valueOf(deal1.getObject_id()), i, deal1.getTitle(), String.valueOf(deal1.getGroup_id()));
            ((HomeActivity) activity).loadImageWithCallback(deal1.getBanner_url(), holder.imageView1, request_id, pageName, categoryName, holder.ivDefaultImage1, null);
            holder.imageView1.setOnClickListener(((HomeActivity) activity).createObjectClickListener(deal1.getObject_type(), deal1.getObject_id(), deal1.getLinkURL(activity), indexPosition, this.title, i, deal1.getTitle(), categoryName, pageName, deal1.getProductZone()));

            // The overlay shows only when the stock string is exactly "0". A null or empty stock,
            // or another spelling such as "00", leaves it hidden.
            if (AppUtils2.isNotEmpty(deal1.getStock()) && "0".equals(deal1.getStock())) {
                holder.flOutOfStock1.setVisibility(View.VISIBLE);
            } else {
                holder.flOutOfStock1.setVisibility(View.GONE);
            }

        } else {
            holder.rlMain1.setVisibility(View.GONE);
            holder.flOutOfStock1.setVisibility(View.GONE);
        }

        if (deal2 != null) {
            holder.rlMain2.setVisibility(View.VISIBLE);
            String request_id = AppUtils2.buildProductDescription(String.valueOf(deal2.getObject_id()), j, deal2.getTitle(), String.valueOf(deal2.getGroup_id()));
            ((HomeActivity) activity).loadImageWithCallback(deal2.getBanner_url(), holder.imageView2, request_id, pageName, categoryName, holder.ivDefaultImage2, null);
            holder.imageView2.setOnClickListener(((HomeActivity) activity).createObjectClickListener(deal2.getObject_type(), deal2.getObject_id(), deal2.getLinkURL(activity), indexPosition, this.title, j, deal2.getTitle(), categoryName, pageName, deal2.getProductZone()));

            if (AppUtils2.isNotEmpty(deal2.getStock()) && "0".equals(deal2.getStock())) {
                holder.flOutOfStock2.setVisibility(View.VISIBLE);
            } else {
                holder.flOutOfStock2.setVisibility(View.GONE);
            }
        } else {
            holder.rlMain2.setVisibility(View.GONE);
            holder.flOutOfStock2.setVisibility(View.GONE);
        }

        // The third slot exists only in the type 21 layout. For other types its views were never
        // looked up and stay null, so this guard is required.
        if (this.type == 21) {
            if (deal3 != null) {
                holder.rlMain3.setVisibility(View.VISIBLE);
                String request_id = AppUtils2.buildProductDescription(String.valueOf(deal3.getObject_id()), k, deal3.getTitle(), String.valueOf(deal3.getGroup_id()));
                ((HomeActivity) activity).loadImageWithCallback(deal3.getBanner_url(), holder.imageView3, request_id, pageName, categoryName, holder.ivDefaultImage3, null);
                holder.imageView3.setOnClickListener(((HomeActivity) activity).createObjectClickListener(deal3.getObject_type(), deal3.getObject_id(), deal3.getLinkURL(activity), indexPosition, this.title, k, deal3.getTitle(), categoryName, pageName, deal3.getProductZone()));

                if (AppUtils2.isNotEmpty(deal3.getStock()) && "0".equals(deal3.getStock())) {
                    holder.flOutOfStock3.setVisibility(View.VISIBLE);
                } else {
                    holder.flOutOfStock3.setVisibility(View.GONE);
                }
            } else {
                holder.rlMain3.setVisibility(View.GONE);
                holder.flOutOfStock3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The type 21 row count is size / 3 + size % 3, e.g. 7 deals give 2 + 1 = 3 rows, and a
        // null list gives 0. Every other type always has 2 rows, so at most indexes 0 to 3 are
        // shown.
        if (type == 21)
            return newDealsList == null ? 0 : newDealsList.size() / 3 + newDealsList.size() % 3;
        else
            return 2;
    }

    /**
     * Holds one row's views. The slot 3 fields are filled only when the outer adapter's type is
     * 21.
     */
    protected class CustomViewHolder extends RecyclerView.ViewHolder {
        private View rlMain1;
        private View rlMain2;
        private ImageView imageView1;
        private ImageView imageView2;
        private ImageView ivDefaultImage1;
        private ImageView ivDefaultImage2;
        private FrameLayout flOutOfStock1;
        private FrameLayout flOutOfStock2;

        private View rlMain3;
        private ImageView imageView3;
        private ImageView ivDefaultImage3;
        private FrameLayout flOutOfStock3;

        public CustomViewHolder(View view) {
            super(view);
            rlMain1 = view.findViewById(R.id.rl_main1);
            rlMain2 = view.findViewById(R.id.rl_main2);
            imageView1 = (ImageView) view.findViewById(R.id.image1);
            imageView2 = (ImageView) view.findViewById(R.id.image2);
            ivDefaultImage1 = (ImageView) view.findViewById(R.id.image_default1);
            ivDefaultImage2 = (ImageView) view.findViewById(R.id.image_default2);
            flOutOfStock1 = (FrameLayout) view.findViewById(R.id.fl_outOfStock1);
            flOutOfStock2 = (FrameLayout) view.findViewById(R.id.fl_outOfStock2);
            if (type == 21) {
                rlMain3 = view.findViewById(R.id.rl_main3);
                imageView3 = (ImageView) view.findViewById(R.id.image3);
                ivDefaultImage3 = (ImageView) view.findViewById(R.id.image_default3);
                flOutOfStock3 = (FrameLayout) view.findViewById(R.id.fl_outOfStock3);
            }
        }
    }
}
