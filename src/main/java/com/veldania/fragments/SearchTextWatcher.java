/*
 * Refilters the factory outlet's brand list after each edit of the box, using the whole text as
 * the query and no letter.
 */
package com.veldania.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The factory outlet's brand search box: the brand list follows its text as it is typed.
 */
class SearchTextWatcher implements TextWatcher {
    private final FactoryOutlet fragment;

    SearchTextWatcher(FactoryOutlet fragment) {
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
        // Each keystroke rebuilds the adapter, and emptying the box lists every brand again.
        FactoryOutletLoadTask.showBrands(fragment, "", s.toString());
    }
}
