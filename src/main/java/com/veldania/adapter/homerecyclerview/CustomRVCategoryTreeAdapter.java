/*
 * Lays out a flat category list as a RecyclerView grid of rows holding two tiles each.
 * getItemCount halves the list size, rounding up, and onBindViewHolder maps row n to list indexes
 * 2n and 2n+1, hiding a tile whose index runs past the list. Each tile gets a background colour
 * cycled by list index from a fixed eight-entry palette, an icon drawable looked up by category
 * id, and a click listener built by the hosting activity. Binding casts the activity to
 * HomeActivity, so any other Activity fails on the first visible tile.
 */
package com.veldania.adapter.homerecyclerview;

import android.app.Activity;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.CategoryBean;
import com.veldania.utils.NumberUtils;

import java.util.List;

public class CustomRVCategoryTreeAdapter extends RecyclerView.Adapter<CustomRVCategoryTreeAdapter.CustomViewHolder> {
    private List<CategoryBean> categoryList;
    private LayoutInflater inflater;
    /**
     * Indexed by list position modulo 8, so list index 9 uses the second entry.
     */
    private static final String[] COLOR_CODE_CATEGORY_TREE = {"#a2c513", "#f38111", "#edb82a", "#32b7e2", "#f38111", "#a2c513", "#32b7e2", "#edb82a"};
    private String pageName;
    private Activity activity;
    private static final String DRAWABLE_FOLDER="drawable";
    /**
     * Passed unchanged, together with categoryName, headerText and pageName, into every tile's
     * click listener.
     */
    private int indexPosition = 0;
    private String categoryName = null;
    private String headerText = null;

    public CustomRVCategoryTreeAdapter(Activity activity, List<CategoryBean> categoryList, int pos, String catname, String headerText, LayoutInflater layoutInflater, String pageName) {
        this.activity = activity;
        indexPosition = pos;
        categoryName = catname;
        this.headerText = headerText;
        this.pageName = pageName;
        this.inflater = layoutInflater;
        this.categoryList = categoryList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_gallery_category_tree, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Each row shows two categories side by side
        int position1 = (2 * position);
        // Row 2, for example, covers list indexes 4 and 5.
        int position2 = (2 * position) + 1;

        CategoryBean categoryBean1 = null;
        CategoryBean categoryBean2 = null;

        // With 5 categories, row 2 gets index 4 only and its second tile is hidden.
        if (position1 < categoryList.size()) {
            categoryBean1 = categoryList.get(position1);
        }
        if (position2 < categoryList.size()) {
            categoryBean2 = categoryList.get(position2);
        }

        String color1;
        // Below 8 both branches pick the same entry; index 10 wraps to 10 % 8 = 2.
        if (position1 < COLOR_CODE_CATEGORY_TREE.length)
            color1 = COLOR_CODE_CATEGORY_TREE[position1];
        else
            color1 = COLOR_CODE_CATEGORY_TREE[position1%COLOR_CODE_CATEGORY_TREE.length];

        String color2;
        if (position2 < COLOR_CODE_CATEGORY_TREE.length)
            color2 = COLOR_CODE_CATEGORY_TREE[position2];
        else
            color2 = COLOR_CODE_CATEGORY_TREE[position2%COLOR_CODE_CATEGORY_TREE.length];

        if (categoryBean1 != null) {
            customViewHolder.llCategory1.setBackgroundColor(Color.parseColor(color1));
            customViewHolder.tvCategoryName1.setText(categoryBean1.getCategory());

            // With category id 42 this looks up cat_white_42; getIdentifier returns 0 when no such
            // drawable exists, which triggers the default icon.
            int resId = activity.getResources().getIdentifier("cat_white_" + categoryBean1.getCategoryId(), DRAWABLE_FOLDER, activity.getPackageName());
            if (resId == 0)
                resId = activity.getResources().getIdentifier("cat_default_white", DRAWABLE_FOLDER, activity.getPackageName());
            customViewHolder.ivCategoryIcon1.setImageResource(resId);
            // Set explicitly because a recycled holder may carry GONE from an earlier binding.
            customViewHolder.llCategory1.setVisibility(View.VISIBLE);

            // The listener receives the tile's list index (position1), not the row position.
            customViewHolder.llCategory1.setOnClickListener(((HomeActivity) activity).onClickCategory("C", NumberUtils.parseIntOrZero(categoryBean1.getCategoryId()),
                    categoryBean1.getCategory(), position1, indexPosition, categoryName, headerText, pageName));
        } else {
            // GONE removes the empty tile from layout instead of leaving a blank gap.
            customViewHolder.llCategory1.setVisibility(View.GONE);
        }

        if (categoryBean2 != null) {
            customViewHolder.llCategory2.setBackgroundColor(Color.parseColor(color2));
            customViewHolder.tvCategoryName2.setText(categoryBean2.getCategory());

            int resId = activity.getResources().getIdentifier("cat_white_" + categoryBean2.getCategoryId(), DRAWABLE_FOLDER, activity.getPackageName());
            if (resId == 0)
                resId = activity.getResources().getIdentifier("cat_default_white", DRAWABLE_FOLDER, activity.getPackageName());
            customViewHolder.ivCategoryIcon2.setImageResource(resId);
            customViewHolder.llCategory2.setVisibility(View.VISIBLE);

            customViewHolder.llCategory2.setOnClickListener(((HomeActivity) activity).onClickCategory("C", NumberUtils.parseIntOrZero(categoryBean2.getCategoryId()),
                    categoryBean2.getCategory(), position2, indexPosition, categoryName, headerText, pageName));
        } else {
            customViewHolder.llCategory2.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // 5 categories give 5/2 + 5%2 = 3 rows; a null list gives 0.
        return (null != categoryList ? ((categoryList.size() / 2) + categoryList.size() % 2) : 0);
    }

    /**
     * Fields ending in 1 belong to the first tile and those ending in 2 to the second. The view
     * ids are offset: the first tile uses tv_categoryName and imgview_icon, the second
     * tv_categoryName1 and imgview_icon1.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivCategoryIcon1;
        protected TextView tvCategoryName1;
        protected LinearLayout llCategory1;
        protected TextView tvCategoryName2;
        protected ImageView ivCategoryIcon2;
        protected LinearLayout llCategory2;

        public CustomViewHolder(View view) {
            super(view);
            this.tvCategoryName1 = (TextView) view.findViewById(R.id.tv_categoryName);
            this.tvCategoryName2 = (TextView) view.findViewById(R.id.tv_categoryName1);
            this.ivCategoryIcon1 = (ImageView) view.findViewById(R.id.imgview_icon);
            this.ivCategoryIcon2 = (ImageView) view.findViewById(R.id.imgview_icon1);
            this.llCategory1 = (LinearLayout) view.findViewById(R.id.ll_category1);
            this.llCategory2 = (LinearLayout) view.findViewById(R.id.ll_category2);
        }
    }

}
