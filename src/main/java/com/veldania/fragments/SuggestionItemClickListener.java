/*
 * Puts the tapped history entry into the map screen's location input and hides the suggestion
 * list. The listener reads the fragment's fields directly, so they must exist before any click
 * arrives.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * A past search of the map screen's history: it goes back into the location box, which suggests
 * its places again.
 */
class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final MapMerchantsFragment fragment;

    SuggestionItemClickListener(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // String.valueOf never returns null, so a null item becomes the text "null" rather than
        // failing.
        String query = String.valueOf(parent.getItemAtPosition(position));
        fragment.suggestionList.setVisibility(View.GONE);
        fragment.locationInput.setText(query);
        // Puts the cursor after the last character so typing continues the restored query.
        fragment.locationInput.setSelection(query.length());
    }
}
