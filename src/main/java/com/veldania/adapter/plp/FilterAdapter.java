/*
 * Lists filter keys in a ListView, one row per FilterKeyBean showing its name and a count. A
 * selected row is drawn on white with teal text and hides its count. Other rows are transparent
 * with black text. Rows are recycled through a holder kept in the view tag, so each bind sets the
 * colours and visibility again.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldania.R;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

	private Activity				activity;
	private LayoutInflater			inflater;
	private ArrayList<FilterKeyBean>	filters;

	public FilterAdapter(Activity activity, ArrayList<FilterKeyBean> filters) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.filters = filters;
	}

	/**
	 * Swaps the data and the inflater without notifying the list.
	 */
	public void updateData(Activity activity, ArrayList<FilterKeyBean> filters) {
		this.activity = activity;
		this.filters = filters;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (AppUtils2.isNotEmpty(filters)) { return filters.size(); }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null or empty list.
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterViewHolder holder = null;
		View row = convertView;
		FilterKeyBean filterBean = filters.get(position);
		if (row == null) {
			holder = new FilterViewHolder();
			row = inflater.inflate(R.layout.filter_row, parent, false);
			holder.name = (TextView) row.findViewById(R.id.tv_filter_name);
			holder.count = (TextView) row.findViewById(R.id.tv_filter_count);
			row.setTag(holder);
		}else{
			holder = (FilterViewHolder)row.getTag();
		}

		holder.name.setText(filterBean.filterName);

		// A zero count is shown as empty text, not as "0".
		if (filterBean.filterCount == 0) {
			holder.count.setText("");
		} else {
			holder.count.setText(filterBean.filterCount + "");
		}
		if (filterBean.isSelected) {
			row.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.name.setTextColor(ContextCompat.getColor(activity, R.color.teal_primary));
			// Selected rows hide the count whatever its value.
			holder.count.setVisibility(View.GONE);
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
			holder.name.setTextColor(Color.BLACK);

			// Unselected rows show the count unless its text reads "0". A zero count was already
			// blanked above, so that row gets a visible but empty count view.
			if(holder.count.getText().toString().equalsIgnoreCase("0")){
				holder.count.setVisibility(View.GONE);
			}
			else {
				holder.count.setVisibility(View.VISIBLE);
			}
		}

		return row;
	}

	private static class FilterViewHolder {
		TextView		name;
		TextView		count;
	}

}
