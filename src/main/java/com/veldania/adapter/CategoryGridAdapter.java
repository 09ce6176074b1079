/*
 * Feeds a grid with meta-category tiles, each showing a capitalised category name and an image
 * loaded through the shared Volley ImageLoader, and reuses recycled views through a ViewHolder
 * kept in the view's tag.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.WordUtils;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

	Activity activity = null;
	List<MetacategoriesBean> arrays = null;
	LayoutInflater inflater = null;
	ImageLoader imageLoader;

	public CategoryGridAdapter(Activity activity,
			List<MetacategoriesBean> arrays) {

		this.activity = activity;
		this.arrays = arrays;
		imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list reports 10 tiles; getItem then throws for each of them, getView swallows the
		// exception, and the tiles come back unfilled.
		return arrays == null ? 10 : arrays.size();
	}

	@Override
	public MetacategoriesBean getItem(int pos) {
		return arrays.get(pos);
	}

	@Override
	public long getItemId(int position) {

		// Every tile has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		// A new view is inflated only when none is offered for reuse; otherwise the holder stored
		// in its tag is taken back.
		if (view == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the layout params set on the item layout's root.
			view = inflater.inflate(R.layout.category_grid_item, null);
			holder = new ViewHolder();

			holder.product_image = (ImageView) view
					.findViewById(R.id.product_image);
			holder.product_name = (TextView) view
					.findViewById(R.id.product_name);

			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		// Any exception, such as a null image URL or category, is swallowed, and the tile keeps
		// whatever a recycled view last showed.
		try {
			MetacategoriesBean metacategoriesBean = getItem(position);
			String image_url = metacategoriesBean.getImageUrl().trim();

			holder.product_name.setText(WordUtils
					.capitalize(metacategoriesBean.getCategory().trim()
							.toLowerCase()));
			imageLoader.get(
					image_url,
					ImageLoader.getImageListener(holder.product_image,
							R.drawable.logo_metacategory_drawer1,
							R.drawable.logo_metacategory_drawer1));

		} catch (Exception e) {

		}
		return view;
	}

	private class ViewHolder {
		ImageView product_image;
		TextView product_name;
	}
}
