/*
 * Receives the buffer of a place lookup for the map screen; on success it takes the first place,
 * stores it on the fragment, saves its name in the preferences and moves the camera to it.
 */
package com.veldania.fragments;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.veldania.properties.AppConfig;

/**
 * The place picked from the map screen's suggestions: it becomes the location shown (name and
 * "lat,lng"), is kept as the latest of the search history, and the map moves to it.
 */
class PlaceResultCallback implements ResultCallback<PlaceBuffer> {
    private final MapMerchantsFragment fragment;

    PlaceResultCallback(MapMerchantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(PlaceBuffer places) {
        // A failed status or an empty buffer changes nothing, but the buffer is still released
        // below.
        if (places.getStatus().isSuccess() && places.getCount() > 0) {
            Place place = places.get(0);
            fragment.location = place.getLatLng();
            fragment.coordinates = place.getLatLng().latitude + "," + place.getLatLng().longitude;
            fragment.currentLocationText.setText(place.getName());
            // The key's suffix is the stored search count, so count 3 writes
            // mapSearchQueriesString_3; the count is not changed here, so a repeat overwrites that
            // slot.
            AppConfig.preferences.edit().putString("mapSearchQueriesString_"
                    + AppConfig.preferences.getInt(AppConfig.mapSearchCountKey, 0), place.getName().toString()).apply();
            // With no map yet, the location is stored without moving the camera.
            if (fragment.googleMap != null) {
                fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 11.5f));
            }
        }
        // The buffer is released on every path, including failure.
        places.release();
    }
}
