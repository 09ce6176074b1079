/*
 * Binds a flat list of tree nodes, each treated as a CategoryModel, into an expandable multi-level
 * category list shown by a MultiLevelRecyclerView. Indentation grows with the item view type
 * supplied by the base adapter. Divider, padding, bold text, teal highlight, count visibility and
 * arrow direction follow each model's level, its expanded state and the recycler's deepest
 * expanded level. Holders come from one layout, with a blank fallback when no inflater is
 * available.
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
import com.veldania.bean.TreeNode;
import com.veldania.utils.ItemViewHolder;
import com.veldania.view.MultiLevelRecyclerView;

import java.util.List;

public class CategoryAdapter extends BaseItemListAdapter{
    /**
     * onBindViewHolder looks up rows by adapter position directly in this list.
     */
    private List<TreeNode> items2;

    private MultiLevelRecyclerView recyclerView;
    private Context context;


    public CategoryAdapter(Context context, List<TreeNode> items, MultiLevelRecyclerView recyclerView) {
        super(items);

        items2 = items;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            // Every bound item is cast to CategoryModel, so another TreeNode type at this position
            // throws ClassCastException.
            CategoryModel multiLevelModel = (CategoryModel) items2.get(position);

            // Converts dp to pixels. At density 2.0, view type 2 gives 20 * 2 * 2 = 80 px of left
            // padding, and 10 dp of vertical padding becomes 20 px.
            float scale = context.getResources().getDisplayMetrics().density;

            // Collapsed level-1 rows get a divider and 10 dp vertical padding. Every other row
            // gets 5 dp and no divider, and both branches indent the title the same way.
            if(multiLevelModel.level == 1 && ! multiLevelModel.isExpanded() ) {
                ((CategoryViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
                ((CategoryViewHolder)holder).titleView.setPadding((int) (20 * getItemViewType(position) * scale),0,0,0);
                ((CategoryViewHolder) holder).header.setPadding(0,(int)(10 *scale), 0, (int)(10 * scale));
            } else {
                ((CategoryViewHolder) holder).dividerView.setVisibility(View.GONE);
                ((CategoryViewHolder)holder).titleView.setPadding((int) (20 * getItemViewType(position) * scale),0,0,0);
                ((CategoryViewHolder) holder).header.setPadding(0,(int)(5 *scale), 0, (int)(5 * scale));
            }


            ((CategoryViewHolder)holder).titleView.setText(multiLevelModel.name);

            // Expanded rows are bold, so a recycled holder must be reset to the default typeface
            // in the other branch.
            if(multiLevelModel.isExpanded()) {
                ((CategoryViewHolder)holder).titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                ((CategoryViewHolder)holder).titleView.setTypeface(Typeface.DEFAULT);
            }



            ((CategoryViewHolder)holder).countView.setText("(" + multiLevelModel.count + ")");

            // Only an expanded row at the recycler's deepest expanded level is colored teal, so a
            // single level of the open path stands out.
            if(multiLevelModel.isExpanded() && multiLevelModel.level == recyclerView.getMaxExpendedLevel()) {
                ((CategoryViewHolder)holder).titleView.setTextColor(context.getResources().getColor(R.color.teal_primary));
                ((CategoryViewHolder)holder).countView.setTextColor(context.getResources().getColor(R.color.teal_primary));
            } else {
                ((CategoryViewHolder)holder).titleView.setTextColor(context.getResources().getColor(R.color.black_primary));
                ((CategoryViewHolder)holder).countView.setTextColor(context.getResources().getColor(R.color.light_gray));
            }

            // INVISIBLE keeps the count's layout space even when the count is zero or negative.
            if(multiLevelModel.count > 0) {
                ((CategoryViewHolder)holder).countView.setVisibility(View.VISIBLE);
            } else {
                ((CategoryViewHolder)holder).countView.setVisibility(View.INVISIBLE);
            }

            // The arrow shows only for rows the base adapter reports as enabled, pointing up when
            // the row is expanded and down when it is collapsed.
            if (isItemEnabled(position)) {
                if(multiLevelModel.isExpanded()) {
                    ((CategoryViewHolder)holder).arrowView.setImageResource(R.drawable.ic_up_arrow);
                } else {
                    ((CategoryViewHolder)holder).arrowView.setImageResource(R.drawable.ic_down_arrow);
                }

                ((CategoryViewHolder)holder).arrowView.setVisibility(View.VISIBLE);
            } else {
                ((CategoryViewHolder)holder).arrowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the service returns null, a blank ItemViewHolder is returned, and onBindViewHolder
        // skips it through its instanceof check.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.multilevel_recyclerview_item, parent, false);
            return new CategoryViewHolder(view);
        }
        return new ItemViewHolder(new View(context));
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView titleView;
        TextView countView;
        TextView dividerView;
        ImageView arrowView;

        CategoryViewHolder(View view) {
            super(view);

            header = view.findViewById(R.id.header);
            titleView = view.findViewById(R.id.tv_heading);
            countView = view.findViewById(R.id.tv_count);
            dividerView = view.findViewById(R.id.tv_divider);
            arrowView =  view.findViewById(R.id.img_arrow);
        }
    }
}
