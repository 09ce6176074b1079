/*
 * Follows the map camera: each change stores the new centre on the map fragment, both as a LatLng
 * and as "lat,lng" text, and shows the looked-up address in the location label.
 */
package com.veldania.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * The map screen's map moved: its centre becomes the location, named by the geocoder's address.
 */
class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
    private final MapMerchantsFragment fragment;

    CameraChangeListener(MapMerchantsFragment fragment, GoogleMap map) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        fragment.location = position.target;
        fragment.coordinates = position.target.latitude + "," + position.target.longitude;
        // The address lookup runs inside the callback, once for every camera change, and whatever
        // it returns is shown as is.
        fragment.locationLabel = fragment.getAddressFromLatLng(position.target.latitude, position.target.longitude);
        fragment.currentLocationText.setText(fragment.locationLabel);
    }
}
