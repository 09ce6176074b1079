/*
 * Binds a flat list of tree nodes to the rows of a multilevel category list, treating each node as
 * a CategoryModel. setSelectedCategory stores a name, and later binds compare it with each row's
 * name to highlight the match in teal. Each bind works out the row's indentation from its view
 * type and the screen density. It also makes expanded rows bold and picks an up or down arrow for
 * rows that isItemEnabled accepts.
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
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class TreeCategoryAdapter extends BaseItemListAdapter {

    private Context context;
    private MultiLevelRecyclerView multiLevelRecyclerView;
    /**
     * This is the same list given to the base adapter. onBindViewHolder casts each element to
     * CategoryModel, so every element must be one.
     */
    private List<TreeNode> list = new ArrayList<>();
    /**
     * Compared with each row's name, ignoring case, to choose the teal highlight. A null or empty
     * value turns highlighting off.
     */
    private String selectedcatName;

    public TreeCategoryAdapter(Context context, List<TreeNode> list,
                               MultiLevelRecyclerView multiLevelRecyclerView) {
        super(list);
        this.list = list;
        this.context = context;
        this.multiLevelRecyclerView = multiLevelRecyclerView;
    }

    /**
     * Only stores the name. Rows already on screen keep their colors until they are bound again.
     */
    public void setSelectedCategory(String categoryString){
        this.selectedcatName=categoryString;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null, and is returned as null, when context is null or the inflater service is
        // unavailable.
        Holder mHolder = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return null;
            } else {
                mHolder = new Holder(inflater.inflate(R.layout.multilevel_recyclerview_item, parent, false));
            }
        }
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryModel categoryModel = (CategoryModel) list.get(position);
        // Display density converts the dp values below into pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Level-1 rows that are not headers get the divider and 10dp of vertical padding; all
        // other rows get 5dp. Left padding is 20dp times the view type, so view type 2 on a
        // 3.0-density screen gives 20*2*3 = 120 px.
        if (categoryModel.level==1&&!categoryModel.isHeader){
            ((Holder) holder).tvDivider.setVisibility(View.VISIBLE);
            ((Holder) holder).tvHeading.setPadding((int) (20 * getItemViewType(position) * scale), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
        }else {
            ((Holder) holder).tvDivider.setVisibility(View.GONE);
            ((Holder) holder).tvHeading.setPadding((int) (20 * getItemViewType(position) * scale), 0, 0, 0);
            ((Holder) holder).rlRow.setPadding(0, (int) (5 * scale), 0, (int) (5 * scale));
        }

        ((Holder) holder).tvHeading.setText(categoryModel.name);

        // The typeface is set in both branches so a recycled holder never keeps the previous row's
        // weight.
        if (categoryModel.isExpanded()) {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((Holder) holder).tvHeading.setTypeface(Typeface.DEFAULT);
        }

        ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.black_primary));
        // The black set just above is the default. Teal replaces it only when selectedcatName is
        // non-empty and equals the row name ignoring case, so a recycled row does not keep an
        // earlier item's highlight.
        try{
            if (AppUtils2.isNotEmpty(this.selectedcatName)){
                if (this.selectedcatName.equalsIgnoreCase(categoryModel.name)){
                    ((Holder) holder).tvHeading.setTextColor(context.getResources().getColor(R.color.teal_primary));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        ((Holder) holder).tvCount.setVisibility(View.GONE);
        // The arrow appears only when isItemEnabled holds for the position, pointing up for an
        // expanded row and down otherwise. tvCount is hidden for every row.
        if (isItemEnabled(position)) {
            if (categoryModel.isExpanded()) {
                ((Holder) holder).imgArrow.setImageResource(R.drawable.ic_up_arrow);
            } else {
                ((Holder) holder).imgArrow.setImageResource(R.drawable .ic_down_arrow);
            }
            ((Holder) holder).imgArrow.setVisibility(View.VISIBLE);
        } else {
            ((Holder) holder).imgArrow.setVisibility(View.GONE);

        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        RelativeLayout rlRow;
        TextView tvHeading;
        TextView tvCount;
        TextView tvDivider;
        ImageView imgArrow;

        /**
         * Looks up the row views once per holder. rlRow is the view with id header and receives
         * the vertical padding set on bind.
         */
        public Holder(View itemView) {
            super(itemView);
            rlRow = (RelativeLayout) itemView.findViewById(R.id.header);

            tvHeading = (TextView) itemView.findViewById(R.id.tv_heading);

            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvDivider = (TextView) itemView.findViewById(R.id.tv_divider);

            imgArrow = itemView.findViewById(R.id.img_arrow);


        }
    }

}
