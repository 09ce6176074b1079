/*
 * Shows a list of strings in both the closed view and each drop-down row. Every call inflates a
 * fresh view from the given layout resource and writes the string at that position into the
 * TextView with id tv_name. A recycled convertView is never reused.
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

public class DropDownTextAdapter extends ArrayAdapter<String> {
    private final int resourceId;
    private final List<String> items;
    private final LayoutInflater inflater;


    public DropDownTextAdapter(Context context, int resourceId, List<String> items) {
        // The 0 passed as the text view id is not used for display, because both view methods are
        // overridden and bind tv_name themselves.
        super(context, resourceId, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.resourceId = resourceId;
        this.items = items;
    }

    /**
     * Inflates with attachToRoot false, so the AdapterView adds the row itself. The layout must
     * contain tv_name, or findViewById returns null and setText throws.
     */
    private View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(resourceId, parent, false);
        TextView text = (TextView) view.findViewById(R.id.tv_name);
        text.setText(items.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

}
