/*
 * Shows search suggestions in an ArrayAdapter-backed list and filters them by label. items is the
 * visible list and originalItems the full one. SuggestionFilter collects the options whose label
 * contains the typed text, ignoring case, and publishResults swaps that list into items and
 * notifies the view. Rows render the label as HTML. An icon, shown only for options with a
 * non-empty value, copies the option's code into the search box.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.SelectableOption;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends ArrayAdapter<SelectableOption> implements Filterable {
    private List<SelectableOption> items;
    /**
     * Starts as the same list object as items. Filtering only replaces items and never edits this
     * list, so the full set stays available.
     */
    private List<SelectableOption> originalItems;
    private LayoutInflater inflater;
    private EditText searchEditText;
    private Filter filter;

    public SearchSuggestionAdapter(Activity context, List<SelectableOption> items, EditText searchEditText) {
        super(context, R.layout.search_suggestion_row1, items);
        this.searchEditText = searchEditText;
        this.items = items;
        this.originalItems = items;
        // Sets the shared AppConfig.isFirstRun flag every time an adapter is constructed.
        AppConfig.isFirstRun = true;
        inflater = context.getLayoutInflater();
    }

    /**
     * getCount and getItem read items, not ArrayAdapter's own list, so they reflect the latest
     * filter result.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectableOption getItem(int position) {
        return items.get(position);
    }

    private void fillSearchText(int pos, View view) {
        if (searchEditText != null) {
            // Zero-width spaces are removed before the code goes into the box, and the cursor is
            // moved to the end.
            searchEditText.setText(items.get(pos).code.replaceAll("\u200B", ""));
            searchEditText.setSelection(searchEditText.getText().length());
        }
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        SuggestionViewHolder viewHolder;
        // A new row gets a holder stored in its tag, and a reused row reads that holder back.
        if (view == null) {
            view = inflater.inflate(R.layout.search_suggestion_row1, parent, false);
            viewHolder = new SuggestionViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.text1);
            viewHolder.icon = (ImageView) view.findViewById(R.id.imageView1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SuggestionViewHolder) view.getTag();
        }
        String title = items.get(pos).label;
        viewHolder.title.setText(Html.fromHtml(title));

        if (AppUtils2.isNotEmpty(items.get(pos).value)) {
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }

        // The listener is reattached on each call, so a reused row fills in its current position.
        viewHolder.icon.setOnClickListener(v -> fillSearchText(pos, v));

        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SuggestionFilter();
        return filter;
    }

    static class SuggestionViewHolder {
        TextView title;
        ImageView icon;
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Reached only when originalItems is null; it then snapshots the current items.
            if (originalItems == null)
                originalItems = new ArrayList<SelectableOption>(items);

            FilterResults results = new FilterResults();
            List<SelectableOption> nlist = null;
            // Matching is a lowercase substring test anywhere in the label. For example, "sh"
            // keeps both "Shoes" and "Flash". A null or empty prefix returns a copy of the full
            // list.
            if (prefix != null && prefix.length() > 0) {
                nlist = new ArrayList<SelectableOption>();
                for (int i = 0; i < originalItems.size(); i++) {
                    if (prefix.length() > 0) {
                        if (originalItems.get(i).label.toLowerCase()
                                .contains(prefix.toString().toLowerCase())) {
                            nlist.add(originalItems.get(i));
                        }
                    }
                }
            } else
                nlist = new ArrayList<SelectableOption>(originalItems);

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            try {
                // results.values is always the ArrayList built in performFiltering.
                items = (ArrayList<SelectableOption>) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

}
