/*
 * Feeds an ExpandableListView of filter groups, where each FilterKeyBean is a group and its
 * filterItemList holds the child entries. Group rows show the filter name and an up or down arrow
 * matching the expanded state. Child rows show the category name, a bracketed count when it is
 * above zero, and a blue or white dot with dark or grey text for the selected state. Both row
 * kinds reuse recycled views through a holder kept in the view tag.
 */
package com.veldania.adapter.plp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.plp.FilterKeyBean;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private Activity			activity;
	private LayoutInflater		inflater;
	private ArrayList<FilterKeyBean>	groups;

	public CategoryExpandableAdapter(Activity activity, ArrayList<FilterKeyBean> groups) {
		this.activity = activity;
		this.groups = groups;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the activity, groups and inflater but does not call notifyDataSetChanged, so the
	 * list keeps its rows until it is refreshed.
	 */
	public void updateData(Activity activity, ArrayList<FilterKeyBean> groups) {
		this.activity = activity;
		this.groups = groups;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the group list, the group or its child list fails
		// AppUtils2.isNotEmpty, instead of indexing into it.
		if (AppUtils2.isNotEmpty(groups) &&	AppUtils2.isNotEmpty(groups.get(groupPosition)) &&
				AppUtils2.isNotEmpty(groups.get(groupPosition).filterItemList)){
			return groups.get(groupPosition).filterItemList.get(childPosition);
		}else
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View row = convertView;
		ChildViewHolder holder = null;
		if (row == null) {
			row = inflater.inflate(R.layout.categoryfilter_child_row, parent, false);
			// A left inset of 20 raw pixels, not dp, applied only when the row is first inflated.
			row.setPadding(20, 0, 0, 0);
			holder = new ChildViewHolder();
			holder.name = (TextView) row.findViewById(R.id.tv_filter_name);
			holder.count = (TextView) row.findViewById(R.id.tv_filter_item_count);
			holder.dot = (ImageView)row.findViewById(R.id.img_dot);
			row.setTag(holder);
		}else{
			holder = (ChildViewHolder)row.getTag();
		}

		// The child is cast to MetacategoriesBean, so every filterItemList entry must be one.
		MetacategoriesBean filterBean = (MetacategoriesBean) getChild(groupPosition, childPosition);
		// Failures while filling in the name and count are printed, and the row still gets its dot
		// and colours below.
		try {
			String cName = filterBean.categoryName;
			holder.name.setText(cName);
			if (filterBean.count > 0) {
				holder.count.setText("(" + filterBean.count + ")");
				holder.count.setVisibility(View.VISIBLE);
			}else{
				holder.count.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (filterBean.isSelected) {
			holder.dot.setImageResource(R.drawable.blue_dot);
			holder.name.setTextColor(Color.parseColor("#000000"));
		} else {
			holder.dot.setImageResource(R.drawable.white_dot);
			holder.name.setTextColor(Color.parseColor("#767676"));
		}
		return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same emptiness checks as getChild, so an empty group reports zero children.
		if (AppUtils2.isNotEmpty(groups) &&	AppUtils2.isNotEmpty(groups.get(groupPosition)) &&
				AppUtils2.isNotEmpty(groups.get(groupPosition).filterItemList)){
			return groups.get(groupPosition).filterItemList.size();
		}else
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (AppUtils2.isNotEmpty(groups)){
			return groups.get(groupPosition);
		}else
		return null;
	}

	@Override
	public int getGroupCount() {
		if (AppUtils2.isNotEmpty(groups)){
			return groups.size();
		}else
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		View row = convertView;
		GroupViewHolder holder = null;
		if (row == null) {
			// Group rows get an inflater from the activity on each inflation, not from the field.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.categoryfilter_group_row, parent, false);
			holder = new GroupViewHolder();
			holder.title = (TextView) row.findViewById(R.id.tv_filter_name);
			holder.arrow = (ImageView) row.findViewById(R.id.img_arrow);
			// The title colour is set once at inflation, and recycled rows keep it.
			holder.title.setTextColor(Color.parseColor("#444444"));
			row.setTag(holder);
		}else{
			holder = (GroupViewHolder)row.getTag();
		}
		// The group is cast to FilterKeyBean, so every entry in groups must be one.
		FilterKeyBean filterBean = (FilterKeyBean) getGroup(groupPosition);
		holder.title.setText(filterBean.filterName);
		if (isExpanded) {
			holder.arrow.setImageResource(R.drawable.leftdrawer_uparrow);
		} else {
			holder.arrow.setImageResource(R.drawable.ic_leftdrawer_downarrow);
		}
		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupViewHolder {
		TextView		title;
		ImageView		arrow;
	}

	private static class ChildViewHolder {
		TextView		name;
		TextView		count;
		ImageView			dot;
	}
}
