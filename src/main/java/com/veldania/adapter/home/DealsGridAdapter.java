/*
 * Shows a list of deals where each adapter position binds one layout with four tile slots, of
 * which four are used when the layout type is 56 and three otherwise. Tiles are square, with a
 * size computed once in the constructor. Each deal is either a normal tile or a toggle tile. A
 * normal tile's image is loaded through HomeActivity, and tapping it opens the object the deal
 * points to. A toggle tile switches between the collapsed and the full list. The toggle does not
 * change this adapter's data: it builds a new adapter over the other list and installs it on the
 * same RecyclerView, carrying every field over through the constructor.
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

public class DealsGridAdapter extends RecyclerView.Adapter<DealsGridAdapter.DealsViewHolder> {
    private Activity activity;
    private int layoutType, sourceId;
    private String sourceName, listTitle, trackingSource;
    /**
     * allDeals is the full list and collapsedDeals the shortened one. visibleDeals refers to one
     * of them, and it is what binding and counting read. Both lists are passed unchanged to any
     * replacement adapter.
     */
    private List<DealsBean> allDeals, collapsedDeals, visibleDeals;
    private RecyclerView recyclerView;
    /**
     * Fixed at construction from the size of visibleDeals. It picks the toggle tile's icon: the
     * expand icon when four or fewer deals are shown, the collapse icon otherwise.
     */
    private boolean isShortList;
    /**
     * Pixel width of one tile, also used as its height so every shown tile is square.
     */
    private int itemWidth;

    public DealsGridAdapter(Activity activity, int layoutType, int sourceId, String sourceName,
                            String listTitle, String trackingSource, List<DealsBean> deals,
                            List<DealsBean> collapsedDeals, RecyclerView recyclerView, boolean isExpanded) {
        this.activity = activity;
        this.layoutType = layoutType;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.listTitle = listTitle;
        this.trackingSource = trackingSource;
        this.allDeals = deals;
        this.collapsedDeals = collapsedDeals;
        this.recyclerView = recyclerView;
        // isExpanded only chooses which list is shown. The chosen list must be non-null, because
        // the next line reads its size.
        this.visibleDeals = isExpanded ? deals : collapsedDeals;
        this.isShortList = this.visibleDeals.size() <= 4;

        // layout type 56 shows four blocks per row, the others three
        if (layoutType == 56) {
            itemWidth = AppUtils.getBlockWidth(activity, 4f);
        } else {
            itemWidth = AppUtils.getBlockWidth(activity, 2.5f);
        }
    }

    /**
     * Replaces this adapter instead of changing its data, deciding the new state from the current
     * size. With four or fewer deals showing, the replacement shows allDeals; otherwise it shows
     * collapsedDeals. For example, a collapsed list of 4 yields an adapter over all deals. Tapping
     * its toggle with 9 deals showing then yields a collapsed one again. The clicked view itself
     * is not used.
     */
    private void refreshAdapter(View v) {
        boolean isExpanded = visibleDeals.size() <= 4;
        DealsGridAdapter adapter = new DealsGridAdapter(
                activity, layoutType, sourceId, sourceName,
                listTitle, trackingSource,
                allDeals, collapsedDeals,
                recyclerView, isExpanded
        );
        // Installing a new adapter makes the RecyclerView discard this one and bind every position
        // again.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Every toggle tile gets a listener of this kind, so all of them perform the same switch
     * whichever tile is tapped.
     */
    private View.OnClickListener createMoreClickListener() {
        return this::refreshAdapter;
    }

    @Override
    public DealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout always holds four tile slots; binding hides the ones that have no
        // deal.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_clp_category, parent, false);
        return new DealsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DealsViewHolder holder, int position) {
        // Converts the adapter position to the index of its first deal. Example: in layout 56,
        // position 2 covers deals 8 to 11; in other layouts, position 2 covers deals 6 to 8.
        int itemIndex = (layoutType == 56) ? position * 4 : position * 3;

        int index1 = itemIndex;
        int index2 = itemIndex + 1;
        int index3 = itemIndex + 2;
        int index4 = itemIndex + 3;

        // An index past the end gives null, which hides that slot. This happens in the last cell
        // when the deal count is not a multiple of the tiles per cell.
        DealsBean dealsBean1 = (index1 < visibleDeals.size()) ? visibleDeals.get(index1) : null;
        DealsBean dealsBean2 = (index2 < visibleDeals.size()) ? visibleDeals.get(index2) : null;
        DealsBean dealsBean3 = (index3 < visibleDeals.size()) ? visibleDeals.get(index3) : null;
        // The fourth slot is filled only for layout 56, so in three-tile layouts rowMain4 always
        // ends up hidden.
        DealsBean dealsBean4 = (layoutType == 56 && index4 < visibleDeals.size()) ? visibleDeals.get(index4) : null;

        if (dealsBean1 != null) {
            holder.rowMain1.getLayoutParams().width = itemWidth;
            // Height equals width, which makes the tile square; dividing by 1d leaves the value
            // unchanged.
            holder.rowMain1.getLayoutParams().height = (int) (itemWidth / 1d);

            // getListExpandable decides the tile kind: 0 is a deal tile, 1 is the toggle tile, and
            // any other value hides the slot.
            if (dealsBean1.getListExpandable() == 0) {
                // The index given for tracking is the deal's place in visibleDeals, not the
                // adapter position.
                String productInfo = AppUtils2.buildProductDescription(String.valueOf(dealsBean1.getObjectId()), index1, dealsBean1.getTitle(), String.valueOf(dealsBean1.getGroupId()));
                ((HomeActivity) activity).loadImageWithCallback(dealsBean1.getBannerUrl(), holder.image1, productInfo, trackingSource, listTitle, holder.defaultImage1, null);
                // A deal tile listens for taps on its image, whereas a toggle tile listens on its
                // container rowMain1.
                holder.image1.setOnClickListener(((HomeActivity) activity).createObjectClickListener(
                        dealsBean1.getObjectType(),
                        dealsBean1.getObjectId(),
                        dealsBean1.getTrackingUrl(activity),
                        sourceId,
                        sourceName,
                        index1,
                        dealsBean1.getTitle(),
                        listTitle,
                        trackingSource,
                        dealsBean1.getProductZone()));
                holder.rowMain1.setVisibility(View.VISIBLE);
            } else if (dealsBean1.getListExpandable() == 1) {
                holder.rowMain1.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);

                // Uses isShortList from construction; after a toggle, the replacement adapter
                // computes its own value.
                if (isShortList) {
                    holder.image1.setImageResource(R.drawable.ic_more_categories_expand);
                } else {
                    holder.image1.setImageResource(R.drawable.ic_more_categories_collapse);
                }

                // The placeholder image is hidden for the toggle tile, which shows a local
                // drawable instead of a loaded banner.
                holder.defaultImage1.setVisibility(View.GONE);
                holder.rowMain1.setOnClickListener(createMoreClickListener());
            } else {
                // Slots with an unknown tile kind are hidden, like slots with no deal.
                holder.rowMain1.setVisibility(View.GONE);
            }
        } else {
            holder.rowMain1.setVisibility(View.GONE);
        }

        // Slots two to four repeat slot one's steps with their own index, bean and views.
        if (dealsBean2 != null) {
            holder.rowMain2.getLayoutParams().width = itemWidth;
            holder.rowMain2.getLayoutParams().height = (int) (itemWidth / 1d);

            if (dealsBean2.getListExpandable() == 0) {
                String productInfo = AppUtils2.buildProductDescription(String.valueOf(dealsBean2.getObjectId()), index2, dealsBean2.getTitle(), String.valueOf(dealsBean2.getGroupId()));
                ((HomeActivity) activity).loadImageWithCallback(dealsBean2.getBannerUrl(), holder.image2, productInfo, trackingSource, listTitle, holder.defaultImage2, null);
                holder.image2.setOnClickListener(((HomeActivity) activity).createObjectClickListener(
                        dealsBean2.getObjectType(),
                        dealsBean2.getObjectId(),
                        dealsBean2.getTrackingUrl(activity),
                        sourceId,
                        sourceName,
                        index2,
                        dealsBean2.getTitle(),
                        listTitle,
                        trackingSource, dealsBean2.getProductZone()));
                holder.rowMain2.setVisibility(View.VISIBLE);
            } else if (dealsBean2.getListExpandable() == 1) {
                holder.rowMain2.setVisibility(View.VISIBLE);
                holder.image2.setVisibility(View.VISIBLE);

                if (isShortList) {
                    holder.image2.setImageResource(R.drawable.ic_more_categories_expand);
                } else {
                    holder.image2.setImageResource(R.drawable.ic_more_categories_collapse);
                }

                holder.defaultImage2.setVisibility(View.GONE);
                holder.rowMain2.setOnClickListener(createMoreClickListener());

            } else {
                holder.rowMain2.setVisibility(View.GONE);
            }
        } else {
            holder.rowMain2.setVisibility(View.GONE);
        }

        if (dealsBean3 != null) {
            holder.rowMain3.getLayoutParams().width = itemWidth;
            holder.rowMain3.getLayoutParams().height = (int) (itemWidth / 1d);

            if (dealsBean3.getListExpandable() == 0) {
                String productInfo = AppUtils2.buildProductDescription(String.valueOf(dealsBean3.getObjectId()), index3, dealsBean3.getTitle(), String.valueOf(dealsBean3.getGroupId()));
                ((HomeActivity) activity).loadImageWithCallback(dealsBean3.getBannerUrl(), holder.image3, productInfo, trackingSource, listTitle, holder.defaultImage3, null);
                holder.image3.setOnClickListener(((HomeActivity) activity).createObjectClickListener(
                        dealsBean3.getObjectType(),
                        dealsBean3.getObjectId(),
                        dealsBean3.getTrackingUrl(activity),
                        sourceId,
                        sourceName,
                        index3,
                        dealsBean3.getTitle(),
                        listTitle,
                        trackingSource, dealsBean3.getProductZone()));
                holder.rowMain3.setVisibility(View.VISIBLE);
            } else if (dealsBean3.getListExpandable() == 1) {
                holder.rowMain3.setVisibility(View.VISIBLE);
                holder.image3.setVisibility(View.VISIBLE);

                if (isShortList) {
                    holder.image3.setImageResource(R.drawable.ic_more_categories_expand);
                } else {
                    holder.image3.setImageResource(R.drawable.ic_more_categories_collapse);
                }

                holder.defaultImage3.setVisibility(View.GONE);
                holder.rowMain3.setOnClickListener(createMoreClickListener());

            } else {
                holder.rowMain3.setVisibility(View.GONE);
            }
        } else {
            holder.rowMain3.setVisibility(View.GONE);
        }

        // A non-null bean reaches this branch only when layoutType is 56.
        if (dealsBean4 != null) {
            holder.rowMain4.getLayoutParams().width = itemWidth;
            holder.rowMain4.getLayoutParams().height = (int) (itemWidth / 1d);

            if (dealsBean4.getListExpandable() == 0) {
                String productInfo = AppUtils2.buildProductDescription(String.valueOf(dealsBean4.getObjectId()), index4, dealsBean4.getTitle(), String.valueOf(dealsBean4.getGroupId()));
                ((HomeActivity) activity).loadImageWithCallback(dealsBean4.getBannerUrl(), holder.image4, productInfo, trackingSource, listTitle, holder.defaultImage4, null);
                holder.image4.setOnClickListener(((HomeActivity) activity).createObjectClickListener(
                        dealsBean4.getObjectType(),
                        dealsBean4.getObjectId(),
                        dealsBean4.getTrackingUrl(activity),
                        sourceId,
                        sourceName,
                        index4,
                        dealsBean4.getTitle(),
                        listTitle,
                        trackingSource,
                        dealsBean4.getProductZone()));
                holder.rowMain4.setVisibility(View.VISIBLE);
            } else if (dealsBean4.getListExpandable() == 1) {
                holder.rowMain4.setVisibility(View.VISIBLE);
                holder.image4.setVisibility(View.VISIBLE);

                if (isShortList) {
                    holder.image4.setImageResource(R.drawable.ic_more_categories_expand);
                } else {
                    holder.image4.setImageResource(R.drawable.ic_more_categories_collapse);
                }

                holder.defaultImage4.setVisibility(View.GONE);
                holder.rowMain4.setOnClickListener(createMoreClickListener());

            } else {
                holder.rowMain4.setVisibility(View.GONE);
            }
        } else {
            holder.rowMain4.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Rounds the deal count up to whole cells by adding tiles-per-cell minus one before
        // integer division. Example: 10 deals give (10+2)/3 = 4 cells in three-tile layouts and
        // (10+3)/4 = 3 cells in layout 56. A list of 0 deals, like a null list, gives 0.
        return (visibleDeals == null) ? 0 : (visibleDeals.size() + ((layoutType == 56) ? 3 : 2)) / ((layoutType == 56) ? 4 : 3);
    }

    // --------------------------- ViewHolder Class --------------------------- //
    static class DealsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Slot n of a cell shows deal index first + n - 1. Each slot's default image is handed to
         * the image loader together with its banner.
         */
        private View rowMain1, rowMain2, rowMain3, rowMain4;
        private ImageView image1, image2, image3, image4;
        private ImageView defaultImage1, defaultImage2, defaultImage3, defaultImage4;

        DealsViewHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.iv_image1);
            image2 = itemView.findViewById(R.id.iv_image2);
            image3 = itemView.findViewById(R.id.iv_image3);
            image4 = itemView.findViewById(R.id.iv_image4);
            defaultImage1 = itemView.findViewById(R.id.image_default1);
            defaultImage2 = itemView.findViewById(R.id.image_default2);
            defaultImage3 = itemView.findViewById(R.id.image_default3);
            defaultImage4 = itemView.findViewById(R.id.image_default4);
            rowMain1 = itemView.findViewById(R.id.rl_main1);
            rowMain2 = itemView.findViewById(R.id.rl_main2);
            rowMain3 = itemView.findViewById(R.id.rl_main3);
            rowMain4 = itemView.findViewById(R.id.rl_main4);
        }
    }
}
