/*
 * Supplies string rows to a list widget, with a type code that picks both the row layout and how
 * the text is filled in. getView inflates a row only when no recycled view is offered and caches
 * its three child views in a RowViewHolder tag. On every call it then fills the text for type 2 or
 * type 8.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

/**
 * Adapter for a list of strings, shown either as sort options or as account rows.
 */

public class StringListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> items;
    private LayoutInflater inflater;
    /**
     * Any value other than 2 or 8 inflates the home layout but never sets the row text.
     */
    private int type;

    public StringListAdapter(Activity activity, ArrayList<String> items,
                             int type) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.type = type;// 8 uses the sort row layout, 2 styles rows as account entries
    }

    @Override
    public int getCount() {
        if (null != items)
            return items.size();
        else
            return 0;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowViewHolder rowViewHolder;

        // Both layouts must contain the leftimage, text and rightimage ids, since the same holder
        // fields are filled from either one.
        if (null == convertView) {
            if (type == 8) {
                convertView = inflater.inflate(
                        R.layout.row_list_on_sort, parent,
                        false);
                rowViewHolder = new RowViewHolder();
                rowViewHolder.leftImage = (ImageView) convertView
                        .findViewById(R.id.leftimage);
                rowViewHolder.text = (TextView) convertView
                        .findViewById(R.id.text);
                rowViewHolder.rightImage = (ImageView) convertView
                        .findViewById(R.id.rightimage);
                convertView.setTag(rowViewHolder);
            } else {
                convertView = inflater.inflate(
                        R.layout.row_list_on_home, parent,
                        false);
                rowViewHolder = new RowViewHolder();
                rowViewHolder.leftImage = (ImageView) convertView
                        .findViewById(R.id.leftimage);
                rowViewHolder.text = (TextView) convertView
                        .findViewById(R.id.text);
                rowViewHolder.rightImage = (ImageView) convertView
                        .findViewById(R.id.rightimage);
                convertView.setTag(rowViewHolder);
            }
        } else {
            // A recycled view is taken to come from this adapter with the same type, because its
            // tag is cast to RowViewHolder without checking which layout it holds.
            rowViewHolder = (RowViewHolder) convertView.getTag();
        }
        try {
            if (type == 2) {
                rowViewHolder.text.setText(items.get(position));
                rowViewHolder.text.setPadding(
                        AppUtils2.dpToPx(activity, 20.0F), 5, 0, 5);
                rowViewHolder.rightImage.setImageResource(R.drawable.ic_arrow_grey);
                // Nothing here makes the left image visible again. Because type is fixed per
                // adapter, recycled type 2 rows stay consistent.
                rowViewHolder.leftImage.setVisibility(View.GONE);
            } else if (type == 8) {
                // Each item is used as a format pattern with the placeholder string as its only
                // argument, so an item "Sort by %s" gets %s replaced. A pattern that does not
                // match that argument throws, and the catch below leaves the row's previous text.
                String text = String.format(items.get(position), activity.getString(R.string.msg_place_holder));
                rowViewHolder.text.setText(text);
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }

        return convertView;
    }

    private static class RowViewHolder {

        ImageView leftImage, rightImage;
        TextView text;

    }
}
