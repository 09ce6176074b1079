/*
 * Lists one filter's values in a ListView as dot-marked rows. Each MetacategoriesBean gives a
 * name, a bracketed count, a selected dot, an optional letter header and an optional colour
 * swatch. selectedPosition is set from outside and reset to -1 by the constructor and updateData;
 * it only decides which row shows the separator. Rows are recycled through a holder in the view
 * tag, so each bind sets every view's content and visibility again.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;

public class SingleChoiceFilterAdapter extends BaseAdapter {

	private Activity					activity;
	private LayoutInflater				inflater;
	private ArrayList<MetacategoriesBean>	items;
	/**
	 * -1 means no row is marked. Otherwise the row directly above this index shows the separator.
	 */
	private int selectedPosition;

	public SingleChoiceFilterAdapter(Activity activity, ArrayList<MetacategoriesBean> filters) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = filters;
		selectedPosition = -1;
	}

	public void updateData(Activity activity, ArrayList<MetacategoriesBean> list) {
		this.activity = activity;
		this.items = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPosition = -1;
		// Resets the separator marker and redraws the list.
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw, so the caller must refresh the list for the separator to move.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		if (AppUtils2.isNotEmpty(items)) { return items.size(); }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SingleChoiceViewHolder holder = null;
		View row = convertView;
		MetacategoriesBean item = items.get(position);
		if (row == null) {
			holder = new SingleChoiceViewHolder();
			row = inflater.inflate(R.layout.single_choice_filter_item, parent, false);

			holder.name = (TextView) row.findViewById(R.id.tv_filter_item_name);
			holder.count = (TextView) row.findViewById(R.id.tv_filter_item_count);
			holder.dot = (ImageView)row.findViewById(R.id.img_dot);
			holder.row = (LinearLayout)row.findViewById(R.id.ll_single_item_row);
			holder.header = (TextView)row.findViewById(R.id.tv_headerAlpha);
			holder.palette = (ImageView)row.findViewById(R.id.iv_color_palette);
			row.setTag(holder);
		}else{
			holder = (SingleChoiceViewHolder)row.getTag();
		}

		holder.name.setText(item.categoryName);
		int count = item.count;
		// The count is shown in both branches; being above zero only decides whether the row
		// container is enabled. For example, a count of 0 shows "(0)" on a disabled row.
		if (count > 0) {
			holder.count.setText("(" + count + ")");
			holder.count.setVisibility(View.VISIBLE);
			holder.row.setEnabled(true);
		} else {
			holder.count.setText("(" + count + ")");
			holder.count.setVisibility(View.VISIBLE);
			holder.row.setEnabled(false);
		}

		if (item.isSelected) {
			holder.dot.setImageResource(R.drawable.blue_dot);
			holder.name.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.dot.setImageResource(R.drawable.white_dot);
			holder.name.setTextColor(Color.parseColor("#767676"));
		}
		// The header letter is the first character of categoryName, so a header row needs a
		// non-empty name.
		if(item.isHeaderAlpha){
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText("" + item.categoryName.charAt(0));
		}else {
			holder.header.setVisibility(View.GONE);
		}
				try {
			// With selectedPosition 4, the separator appears on row 3, directly above the selected
			// row.
			if(selectedPosition == position+1){
				row.findViewById(R.id.view_seperator).setVisibility(View.VISIBLE);
			}else{
				row.findViewById(R.id.view_seperator).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			LogUtils.logException(e);
		}
		try {
			// The swatch is shown only when hexColorCode is non-empty and is hidden otherwise.
			if(AppUtils2.isNotEmpty(item.hexColorCode)){
				holder.palette.setVisibility(View.VISIBLE);
				// a hex colour tints the swatch, anything else shows the multicolour icon
				if (item.hexColorCode.trim().length()>0 &&item.hexColorCode.contains("#")) {
					// Tints the layer2 shape inside color_filter_drawable and shows that single
					// layer. A string that Color.parseColor rejects throws into the catch below,
					// which hides the swatch.
					LayerDrawable layers = (LayerDrawable) activity.getResources().getDrawable(R.drawable.color_filter_drawable);
					GradientDrawable shape = (GradientDrawable)layers.findDrawableByLayerId(R.id.layer2);
					shape.setColor(Color.parseColor(item.hexColorCode));
					holder.palette.setImageDrawable(shape);
				}else{
					Drawable myFabSrc = activity.getResources().getDrawable(R.drawable.multicolor_icon);
					holder.palette.setImageDrawable(myFabSrc);
				}
			}else{
				holder.palette.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			holder.palette.setVisibility(View.GONE);
		}
		return row;
	}

	private static class SingleChoiceViewHolder {
		LinearLayout	row;
		TextView		name;
		TextView		count;
		TextView		header;
		ImageView		dot;
		ImageView			palette;

	}
}
