/*
 * After each edit of the map screen's location box, toggles the clear icon and the suggestion list
 * by whether the trimmed text is empty.
 */
package com.veldania.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The map screen's location box: the clear icon shows while it holds text, and the search history
 * only while it is empty (typed text gets the place suggestions instead).
 */
class SearchTextWatcher2 implements TextWatcher {
    private final MapMerchantsFragment fragment;

    SearchTextWatcher2(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text of spaces only counts as empty, so "  " hides the clear icon.
        boolean empty = s.toString().trim().length() == 0;
        fragment.clearIcon.setVisibility(empty ? View.GONE : View.VISIBLE);
        // suggestionList shows when the box is empty and hides otherwise, the reverse of the clear
        // icon.
        fragment.suggestionList.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
