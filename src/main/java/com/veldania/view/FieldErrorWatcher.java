/*
 * A TextWatcher to attach to a form field. On any text change it empties the linked error label
 * and removes it from the layout.
 */
package com.veldania.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Clears and hides a form field's error label as soon as the field's text changes.
 */
public class FieldErrorWatcher implements TextWatcher {
    private final TextView errorView;

    public FieldErrorWatcher(TextView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every change, even when the label is already hidden. The label is both
        // emptied and set to GONE, so it frees its space in the layout.
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
