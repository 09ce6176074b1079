/*
 * Backs an ExpandableListView from a list of group titles and a map from each title to its child
 * strings. Child lookups go through the group's title, so every title in groups must be a key in
 * childrenMap, or getChild and getChildrenCount throw. Views are reused through convertView and
 * only have their text and the header arrow rewritten.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.veldania.R;

import java.util.HashMap;
import java.util.List;

public class GroupedExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> childrenMap;

    public GroupedExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> childrenMap) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group's title, then indexes that title's list. For groups ["A","B"] with B
        // mapped to ["x","y"], getChild(1, 1) returns "y".
        return this.childrenMap.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position, so it is unique within a group but not across
        // groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // Inflates only when there is no recycled child view. Otherwise the existing row just gets
        // new text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.childs, parent, false);
        }

        TextView tvChild = (TextView) convertView.findViewById(R.id.child);

        tvChild.setText(childText);
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the children listed under the group's title in the map.
        return this.childrenMap.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Like child ids, group ids are plain positions. This matches hasStableIds returning
        // false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.header, parent,
                    false);
        }

        TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
        tvHeader.setText(headerTitle);
        // Both branches set the typeface and an arrow, so a recycled header never keeps the
        // previous group's arrow. The up arrow means expanded and the down arrow means collapsed.
        if (isExpanded) {
            tvHeader.setTypeface(null, Typeface.NORMAL);
            tvHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
        } else {
            tvHeader.setTypeface(null, Typeface.NORMAL);
            tvHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the lists change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click and selection events.
        return true;
    }
}
