/*
 * Supplies place suggestions for a dropdown by sending the typed text, with fixed bounds and a
 * place filter, to the Places autocomplete API from the filter's worker thread, turning each
 * prediction into a Suggestion. publishResults then swaps in the list that getCount, getItem and
 * getSuggestion read, bypassing ArrayAdapter's own item storage.
 */
package com.veldania.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for the map screen's location box, from the Places autocomplete of what is
 * typed, within bounds.
 */
class SearchSuggestionAdapter extends ArrayAdapter<SearchSuggestionAdapter.Suggestion> implements Filterable {

    /** One suggested place: its Places id and its text. */
    static class Suggestion {
        final CharSequence placeId;
        final CharSequence description;

        Suggestion(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString in the text1 view, so the description is
            // what the user sees.
            return description.toString();
        }
    }

    private final GoogleApiClient client;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Starts empty, so the count is zero until a query finishes; publishResults replaces the whole
     * list rather than editing it.
     */
    private ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();

    SearchSuggestionAdapter(MapMerchantsFragment fragment, Context context, GoogleApiClient client, LatLngBounds bounds,
                            AutocompleteFilter placeFilter) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        this.client = client;
        this.bounds = bounds;
        this.placeFilter = placeFilter;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    /**
     * Returns the same object as getItem, typed as a Suggestion so the place id can be read.
     */
    Suggestion getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Suggestion> found = new ArrayList<Suggestion>();
                // A null constraint skips the query and publishes an empty list.
                if (constraint != null) {
                    // Blocking for up to 60 seconds is possible here because performFiltering runs
                    // off the UI thread.
                    AutocompletePredictionBuffer predictions = Places.GeoDataApi
                            .getAutocompletePredictions(client, constraint.toString(), bounds, placeFilter)
                            .await(60, TimeUnit.SECONDS);
                    // On a failed status nothing is added, so the result has count zero.
                    if (predictions.getStatus().isSuccess()) {
                        for (int i = 0; i < predictions.getCount(); i++) {
                            found.add(new Suggestion(predictions.get(i).getPlaceId(), predictions.get(i).getFullText(null)));
                        }
                    }
                    // The buffer is released on both the success and failure paths, after its
                    // entries have been read.
                    predictions.release();
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so the adapter's reads and the list swap never overlap.
                suggestions = (ArrayList<Suggestion>) results.values;
                // For example, three predictions give count 3 and a change notice, while zero
                // results invalidate the list.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
