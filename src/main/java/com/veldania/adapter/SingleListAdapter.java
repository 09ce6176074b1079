/*
 * Backs a ListView of filter values; each row shows the value's name with its count in brackets, a
 * checkbox and an optional separator. Selection is kept in each FilterValues item, and getView
 * copies it into the checkbox, the text colour and the ListView's own checked state. The
 * constructor counts how many items at the start of the list are top brands, and getView uses that
 * count to draw a separator under the last of them.
 */
package com.veldania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.utils.FilterValues;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class SingleListAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater lInflater;
    private List<FilterValues> data;
    private ListView listView;
    /**
     * Length of the leading run of items whose getTopBrand() is 1; it is computed once, in the
     * constructor.
     */
    private int totalBrandCount = 0;

    public SingleListAdapter(Context context, List<FilterValues> fv,
                             ListView listView) {

        ctx = context;
        data = fv;
        this.listView = listView;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkTotalBrandProducts();
    }

    /**
     * Stops at the first item that is not a top brand, so only the leading group counts. For
     * example, top-brand values 1, 1, 0, 1 give a count of 2. An item that throws is logged and
     * skipped without ending the loop.
     */
    private void checkTotalBrandProducts() {
        if (AppUtils2.isNotEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                try {
                    if (data.get(i).getTopBrand() == 1) {
                        totalBrandCount++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = lInflater.inflate(R.layout.single_choice_items, parent,
                    false);
        }

        ((TextView) view.findViewById(R.id.singleitemId)).setText(data
                .get(position).getName()
                + " (" + data.get(position).count + ")");

        try {
            // For a name equal to n or y ignoring case, a lowercase n is replaced with No and a
            // lowercase y with Yes, and the count stays after it.
            if (data.get(position).getName().equalsIgnoreCase("n") || data.get(position).getName().equalsIgnoreCase("y")) {
                ((TextView) view.findViewById(R.id.singleitemId)).setText(data
                        .get(position).getName().trim().replaceAll("n", "No").replaceAll("y", "Yes")
                        + " (" + data.get(position).count + ")");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The row itself is made non-focusable so that taps go to the ListView's item handling
        // rather than to the row view.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        if (data.get(position).isSelected()) {

            // Setting the ListView's checked state on every bind, in both branches, keeps it
            // matching the item's flag whatever the reused row showed before.
            listView.setItemChecked(position, true);
            ((TextView) view.findViewById(R.id.singleitemId)).setTextColor(Color.parseColor("#000000"));
            ((CheckBox) view.findViewById(R.id.singleitemCheckBox))
                    .setChecked(true);
        } else {
            listView.setItemChecked(position, false);
            ((TextView) view.findViewById(R.id.singleitemId)).setTypeface(null,Typeface.NORMAL);
            ((TextView) view.findViewById(R.id.singleitemId)).setTextColor(Color.parseColor("#767676"));
            ((CheckBox) view.findViewById(R.id.singleitemCheckBox))
                    .setChecked(false);
        }
        try {
            // The separator shows only under the row at index totalBrandCount - 1; with a count of
            // 2 it appears under row 1. With a count of 0 no row matches, and every other row
            // hides the separator so a recycled view does not keep it.
            if (totalBrandCount == position + 1) {
                view.findViewById(R.id.view_seperator).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.view_seperator).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return view;
    }

    public boolean isEnabled(int position) {
        return true;
    }
}
