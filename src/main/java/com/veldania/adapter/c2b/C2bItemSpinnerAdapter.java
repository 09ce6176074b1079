/*
 * Both the closed spinner and its dropdown rows are built by one method, which writes each item's
 * question into a text view. Every call inflates a fresh platform simple_spinner_dropdown_item
 * view, whatever resourceId was given to the superclass. The context must be an Activity, because
 * the constructor casts it to get its layout inflater.
 */
package com.veldania.adapter.c2b;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.bean.c2b.QuestionAnswer;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each item's text in both the
 * spinner view and its dropdown items.
 */
public class C2bItemSpinnerAdapter extends ArrayAdapter {

    private ArrayList<QuestionAnswer> items;
    private Activity activity;

    public C2bItemSpinnerAdapter(Context context,
                                 int resourceId,
                                 ArrayList<QuestionAnswer> items) {
        super(context, resourceId, items);
        this.items = items;
        activity = (Activity) context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }

    /**
     * The position indexes the same list given to the superclass, so it must be within that list's
     * size.
     */
    private View createItemView(int position, ViewGroup parent) {
        View view = activity.getLayoutInflater()
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(items.get(position).question);
        return view;
    }
}
