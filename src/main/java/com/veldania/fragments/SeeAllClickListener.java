/*
 * Dismisses the dialog and pops the map screen off its parent's back stack without saving any
 * location.
 */
package com.veldania.fragments;

import android.content.DialogInterface;

/**
 * "See all products" of the map screen's not-served dialog: back to the products, with the
 * neighbourhood left as it was.
 */
class SeeAllClickListener implements DialogInterface.OnClickListener {
    private final MapMerchantsFragment fragment;

    SeeAllClickListener(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The pop is skipped once the fragment is detached, as it then has no parent manager to
        // use.
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().popBackStack();
        }
    }
}
