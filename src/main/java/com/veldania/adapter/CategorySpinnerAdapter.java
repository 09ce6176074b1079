/*
 * Renders a list of FilterMetacategoriesBean entries as an indented category tree for a spinner,
 * with one rendering for both the closed view and each dropdown row. Each call inflates a new row,
 * adds a parenthesised count when it is non-zero, and then styles the row by its position and
 * is_selected flag.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.FilterMetacategoriesBean;

import java.util.ArrayList;

/**
 * Spinner of nested categories. Row 0 is a heading. Rows flagged "0" are bold and indented by
 * their position. Other rows are indented one step past the nearest "0" row above them.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<FilterMetacategoriesBean> {

    private ArrayList<FilterMetacategoriesBean> araylist;
    private LayoutInflater inflater;
    int countPosition = 0;

    public CategorySpinnerAdapter(Activity activity, int textViewResourceId, ArrayList<FilterMetacategoriesBean> data) {
        super(activity, textViewResourceId, data);
        araylist = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and the dropdown share one rendering, so the selected item also shows
        // its indent and style.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; a new row is inflated each time, so a style set on one row
        // never carries over to another.
        View row = inflater.inflate(R.layout.layout_spinner_productist, parent, false);
        MyHolder holder = new MyHolder();
        holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
        holder.tv_count = (TextView) row.findViewById(R.id.tv_count);
        row.setTag(holder);


        int count = araylist.get(position).getCount();
        String cat_selected = araylist.get(position).getIs_selected();
        // A zero count leaves the count view with whatever text its layout gives it.
        if (count != 0) {
            holder.tv_count.setText("(" + count + ")");
        }

        if (position == 0) {
            holder.tv_name.setTypeface(null, Typeface.BOLD);
            holder.tv_name.setTextColor(Color.WHITE);
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tv_name.setText(araylist.get(position).getCat_name());
            row.setBackgroundColor(Color.parseColor("#16a6b1"));
        } else {
            row.setBackgroundColor(Color.parseColor("#ffffff"));
            // Rows with a null flag get only the background and count; their name text is never
            // set.
            if (cat_selected != null) {
                if (cat_selected.equalsIgnoreCase("0")) {
                    holder.tv_name.setTypeface(null, Typeface.BOLD);


                    String temp = "";
                    // Example: a "0" row at position 3 gets 3 steps, or 6 spaces.
                    for (int i = 0; i < position; i++) {
                        temp += "  ";
                    }

                    countPosition = temp.length();
                    holder.tv_name.setText(temp + araylist.get(position).getCat_name());

                }
                else {
                    String temp = "";
                    // One step past the nearest "0" row above this one, found in list order.
                    // Example: that row at position 3 gives 4 steps, or 8 spaces.
                    int parentPosition = 0;
                    // The search stops above position 0, so a row with no "0" row above it falls
                    // back to a single step.
                    for (int p = position - 1; p > 0; p--) {
                        if ("0".equalsIgnoreCase(araylist.get(p).getIs_selected())) {
                            parentPosition = p;
                            break;
                        }
                    }
                    for (int i = 0; i < (parentPosition + 1); i++) {
                        temp += "  ";
                    }
                    holder.tv_name.setTypeface(null, Typeface.NORMAL);
                    holder.tv_name.setText(temp + araylist.get(position).getCat_name());


                }
            }

        }


        return row;
    }

    class MyHolder {
        TextView tv_name;
        TextView tv_count;
    }
}
