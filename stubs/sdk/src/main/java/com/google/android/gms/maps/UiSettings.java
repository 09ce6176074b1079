// Stand-in for Google Maps' UiSettings (play-services-maps), not the real SDK: the flags only.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * The flags are only stored; no getter reads them back, unlike the real UiSettings.
     */
    private boolean zoomControls, myLocationButton = true, rotateGestures = true, tiltGestures = true,
            scrollGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

}
