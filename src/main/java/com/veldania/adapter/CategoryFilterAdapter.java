/*
 * Binds a list of tree nodes, each cast to CategoryModel, into the rows of a multi-level category
 * filter. The left indent comes from the row's view type, and the vertical spacing and divider
 * come from the model's level and header flag. Bold text and arrow direction follow the expanded
 * state. The highlight colour depends on comparing the level with the MultiLevelRecyclerView's
 * deepest expanded level, and isItemEnabled decides whether an arrow is shown at all.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.CategoryModel;
import com.veldania.adapter.BaseItemListAdapter;
import com.veldania.view.MultiLevelRecyclerView;
import com.veldania.bean.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterAdapter extends BaseItemListAdapter {
    private Context context;
    private MultiLevelRecyclerView multiLevelRecyclerView;
    /**
     * The same list that is handed to the base adapter, so both index the same rows; every entry
     * must be a CategoryModel or binding throws.
     */
    private List<TreeNode> list = new ArrayList<>();

    public CategoryFilterAdapter(Context context, List<TreeNode> list, MultiLevelRecyclerView multiLevelRecyclerView) {
        super(list);
        this.list = list;
        this.context = context;
        this.multiLevelRecyclerView = multiLevelRecyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null when no context was given or the inflater service is missing.
        Holder vh = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return null;
            vh = new Holder(inflater.inflate(R.layout.multilevel_recyclerview_item, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CategoryModel categoryModel = (CategoryModel) list.get(position);
        // Density converts the dp values below to pixels.
        float density = context.getResources().getDisplayMetrics().density;

        // Level-1 rows that are not headers get the divider and 10 dp above and below; all other
        // rows get 5 dp and no divider. The left indent is view type × 20 dp, so type 2 on a
        // density-2 screen gives 80 px.
        if (categoryModel.level == 1 && !categoryModel.isHeader) {
            ((Holder) holder).tvDivider.setVisibility(View.VISIBLE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) *
                    20 * density), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (density * 10),
                    0, (int) (density * 10));
        } else {
            ((Holder) holder).tvDivider.setVisibility(View.GONE);
            ((Holder) holder).tvHeading.setPadding((int) (getItemViewType(position) *
                    20 * density), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (density * 5),
                    0, (int) (density * 5));
        }
        ((Holder) holder).tvHeading.setText(categoryModel.name);
        if (categoryModel.isExpanded()) {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT);
        }
        ((Holder) holder).tvCount.setText("(" + categoryModel.count + ")");

        // Only a header at the deepest expanded level is drawn in teal; every other row uses a
        // black heading and a light gray count.
        if (categoryModel.isHeader && categoryModel.level == multiLevelRecyclerView.getMaxExpendedLevel()) {
            ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.teal_primary));
            ((Holder) holder).tvCount.setTextColor(context.getResources().getColor(R.color.teal_primary));
        } else {
            ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.black_primary));
            ((Holder) holder).tvCount.setTextColor(context.getResources().getColor(R.color.light_gray));
        }


        // A count of zero or less is made INVISIBLE rather than GONE, so the row keeps its layout.
        if (categoryModel.count > 0) {
            ((Holder) holder).tvCount.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).tvCount.setVisibility(View.INVISIBLE);
        }

        // Rows the base adapter reports as not enabled show no arrow; enabled rows show an up
        // arrow when expanded and a down arrow otherwise.
        if (isItemEnabled(position)) {
            if (categoryModel.isExpanded()) {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_up_arrow);
            } else {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_down_arrow);
            }
            ((Holder) holder).imgArrow.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).imgArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the row's views by id; rlRow is the R.id.header layout whose padding the binder sets.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        TextView tvHeading;
        TextView tvCount;
        RelativeLayout rlRow;
        TextView tvDivider;
        ImageView imgArrow;

        public Holder(View view) {
            super(view);

            rlRow = (RelativeLayout) view.findViewById(R.id.header);
            tvHeading = (TextView) view.findViewById(R.id.tv_heading);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvDivider = (TextView) view.findViewById(R.id.tv_divider);
            imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
        }
    }
}
