/*
 * Adapts a list of strings for a spinner, drawing both the closed spinner and its drop-down rows
 * with the same layout and putting each string in that layout's tv_name view. createItemView
 * inflates a new view on every call and does not reuse convertView.
 */
package com.veldania.adapter.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.R;

import java.util.List;

public class LBSpinner extends ArrayAdapter<String> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;
    private final List<String> items;

    public LBSpinner(final Context context, final int resource, List items) {
        // Text view id 0 goes to the parent, whose own view building is never used since both view
        // methods are overridden here.
        super(context, resource, 0, items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate(mResource, parent, false);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);

        tvName.setText(items.get(position));

        return view;
    }
}
