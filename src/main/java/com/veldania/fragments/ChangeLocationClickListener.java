/*
 * Dismisses the dialog, then empties the map screen's location box and gives it focus so a new
 * place can be typed.
 */
package com.veldania.fragments;

import android.content.DialogInterface;

/**
 * "Change location" of the map screen's not-served dialog: an empty location box to search again.
 */
class ChangeLocationClickListener implements DialogInterface.OnClickListener {
    private final MapMerchantsFragment fragment;

    ChangeLocationClickListener(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.locationInput.setText("");
        // Focus is requested after the text is cleared, once the dialog is gone.
        fragment.locationInput.requestFocus();
    }
}
