/*
 * Opens the tapped product of the picker dialog, taking its id from the dialog's itemIds at the
 * same position and its title from the adapter item's text.
 */
package com.veldania.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.veldania.utils.AppUtils2;

/**
 * A product of the picker dialog: closes the dialog and opens the product page.
 */
class PickerItemClickListener implements AdapterView.OnItemClickListener {
    private final PickerDialog dialog;

    PickerItemClickListener(PickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils2.openProductDetail(dialog.getActivity(), dialog.itemIds.get(position),
                String.valueOf(parent.getItemAtPosition(position)), "", "Picker");
        // The activity is read from the dialog for the launch before the dialog is dismissed.
        dialog.dismiss();
    }
}
