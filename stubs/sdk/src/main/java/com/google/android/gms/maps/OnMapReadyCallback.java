// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), not the real SDK.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
