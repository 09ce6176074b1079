// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), not the real SDK: names a drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

}
