/*
 * Binds a list of products to grid rows, each showing the product's name and loaded thumbnail. A
 * null list counts as zero rows. The fragment and list view passed to the constructor are not
 * kept.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.bean.ProductBean;
import com.veldania.network.RequestManager;

import java.util.List;

/**
 * Rows of products, each with its image and name. placeholders, when given, holds the image shown
 * in each row until its own has loaded.
 */
public class ProductAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ProductBean> products;
    private final int[] placeholders;

    public ProductAdapter(Activity activity, List<ProductBean> products, int[] placeholders, Fragment fragment, ListView listView) {
        this.activity = activity;
        this.products = products;
        this.placeholders = placeholders;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public ProductBean getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow row positions, not products, so a row's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new one only otherwise.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.category_grid_item, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.product_image);
        // Only positions within the placeholder array get a placeholder; with three placeholders,
        // for example, the fourth row gets none.
        if (placeholders != null && position < placeholders.length) {
            image.setImageResource(placeholders[position]);
        }
        ((TextView) view.findViewById(R.id.product_name)).setText(getItem(position).getTitle());
        // Started after the placeholder is set, so the loaded image replaces it.
        RequestManager.loadImage(activity, getItem(position).getThumbnailUrl(), image);
        return view;
    }
}
