/*
 * Starts SearchActivity from the factory outlet fragment when the icon is tapped;
 * SearchIconMainListener reuses this behaviour.
 */
package com.veldania.fragments;

import android.content.Intent;
import android.view.View;

import com.veldania.activities.SearchActivity;

/**
 * The factory outlet's search icon (top bar copy): opens the app's search.
 */
class SearchIconListener implements View.OnClickListener {
    private final FactoryOutlet fragment;

    SearchIconListener(FactoryOutlet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The activity is started through the fragment, so the fragment must be attached.
        fragment.startActivity(new Intent(fragment.activity, SearchActivity.class));
    }
}
