/*
 * Writes AppConfig's location name and coordinates to the preferences off the main thread, then on
 * the main thread updates the title and leaves the map screen.
 */
package com.veldania.fragments;

import android.os.AsyncTask;

import com.veldania.properties.AppConfig;

/**
 * Keeps the neighbourhood picked on the map screen (its name and coordinates) in the preferences,
 * shows its name in the host screen's title and goes back to the host's products.
 */
class SaveLocationTask extends AsyncTask<Void, Void, Void> {
    private final MapMerchantsFragment fragment;

    SaveLocationTask(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // commit writes synchronously, which is why it runs in doInBackground; AppConfig's fields
        // must be set before execute.
        AppConfig.preferences.edit().putString("locationName", AppConfig.locationName)
                .putString("locationCoordinates", AppConfig.locationCoordinates).commit();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.titleText != null) {
            fragment.titleText.setText(AppConfig.locationName);
        }
        // The pop happens only while the fragment is attached, since a detached fragment has no
        // parent manager to use.
        if (fragment.isAdded()) {
            fragment.getParentFragmentManager().popBackStack();
        }
    }
}
