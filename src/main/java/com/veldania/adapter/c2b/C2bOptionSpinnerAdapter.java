/*
 * Builds both the closed spinner view and each dropdown row through one method that writes the
 * form field's label into a text view. Every call inflates a new platform
 * simple_spinner_dropdown_item view, so the layout passed as resourceId does not shape these rows.
 * The context is cast to Activity in the constructor to reach its layout inflater, so another kind
 * of context fails there.
 */
package com.veldania.adapter.c2b;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.bean.c2b.FormField;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each item's label.
 * Used in both the spinner view and the dropdown popup.
 */
public class C2bOptionSpinnerAdapter extends ArrayAdapter {

    private ArrayList<FormField> items;
    private Activity activity;

    public C2bOptionSpinnerAdapter(Context context,
                                   int resourceId,
                                   ArrayList<FormField> items) {
        super(context, resourceId, items);
        this.items = items;
        activity = (Activity) context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * The position indexes the list given to the constructor, which is also the superclass's
     * backing list.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater()
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(items.get(position).label);
        return view;
    }
}
