/*
 * Binds a tree of CategoryModel nodes into a category list. Each row is indented by its node's id,
 * taken from getItemViewType. Level-1 rows get a divider and larger vertical padding, expanded
 * rows are bold, and a row whose name matches selectedCategory is coloured teal. The arrow appears
 * only for nodes with children, pointing up when expanded. When no inflater is available an empty
 * ItemViewHolder is used, and binding leaves it blank.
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
import com.veldania.utils.AppUtils2;
import com.veldania.utils.ItemViewHolder;

import java.util.List;

public class CategoryAdapter2 extends BaseItemListAdapter {

    private Context context;
    /**
     * This is the same list that is handed to the base class. Binding casts each entry to
     * CategoryModel, so every item must be one.
     */
    private List<TreeNode> items3;
    /**
     * Compared with each model name, ignoring case. When null or empty, no row is highlighted.
     */
    private String selectedCategory;

    public CategoryAdapter2(Context context, List<TreeNode> items) {
        super(items);
        this.items3 = items;
        this.context = context;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.multilevel_recyclerview_item, parent, false);
                return new CategoryViewHolder(view);
            }
        }
        // Fallback used when the context or inflater is missing. onBindViewHolder skips it because
        // it is not a CategoryViewHolder.
        return new ItemViewHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        if (holder instanceof CategoryViewHolder) {

            CategoryModel model = (CategoryModel) items3.get(position);
            // Converts the unit constants to pixels. At density 2.0, a node with id 2 gets a left
            // padding of 20*2*2 = 80 px.
            float scale = context.getResources().getDisplayMetrics().density;

            // Level-1 rows without hideDivider show the divider and get 10-unit vertical padding.
            // All other rows hide it and use 5 units. Both branches apply the same left indent.
            if(model.level==1 && !model.hideDivider) {
                ((CategoryViewHolder) holder).dividerText.setVisibility(View.VISIBLE);
                ((CategoryViewHolder) holder).heading.setPadding((int) (20 * getItemViewType(position) * scale), 0, 0, 0);
                ((CategoryViewHolder) holder).header.setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
            }else{
                ((CategoryViewHolder) holder).dividerText.setVisibility(View.GONE);
                ((CategoryViewHolder) holder).heading.setPadding((int) (20 * getItemViewType(position) * scale), 0, 0, 0);
                ((CategoryViewHolder) holder).header.setPadding(0, (int) (5 * scale), 0, (int) (5 * scale));
            }

            ((CategoryViewHolder) holder).heading.setText(model.name);

            if(model.isExpanded())
                ((CategoryViewHolder) holder).heading.setTypeface(Typeface.DEFAULT_BOLD);
            else
                ((CategoryViewHolder) holder).heading.setTypeface(Typeface.DEFAULT);

            ((CategoryViewHolder) holder).heading.setTextColor(context.getResources().getColor(R.color.black_primary));

            // The colour was reset to black just above. A recycled row that was highlighted
            // therefore turns teal again only if its name still matches.
            try{
                if(AppUtils2.isNotEmpty(selectedCategory) && selectedCategory.equalsIgnoreCase(model.name)){
                    ((CategoryViewHolder) holder).heading.setTextColor(context.getResources().getColor(R.color.teal_primary));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            ((CategoryViewHolder) holder).countText.setVisibility(View.GONE);
            // The arrow is hidden when the node has no children or the lookup fails.
            if(isItemEnabled(position)){
                if(model.isExpanded())
                    ((CategoryViewHolder) holder).arrowIcon.setImageResource(R.drawable.ic_up_arrow);
                else
                    ((CategoryViewHolder) holder).arrowIcon.setImageResource(R.drawable.ic_down_arrow);

                ((CategoryViewHolder) holder).arrowIcon.setVisibility(View.VISIBLE);
            }else{
              ((CategoryViewHolder) holder).arrowIcon.setVisibility(View.GONE);
            }
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView heading;
        TextView countText;
        TextView dividerText;
        ImageView arrowIcon;

        CategoryViewHolder(View view) {
            super(view);

            header = (RelativeLayout) view.findViewById(R.id.header);
            heading = (TextView) view.findViewById(R.id.tv_heading);
            countText = (TextView) view.findViewById(R.id.tv_count);
            dividerText = (TextView) view.findViewById(R.id.tv_divider);
            arrowIcon = (ImageView) view.findViewById(R.id.img_arrow);
        }
    }

}
