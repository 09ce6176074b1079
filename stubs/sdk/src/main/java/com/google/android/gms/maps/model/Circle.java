// Stand-in for Google Maps' Circle (play-services-maps), not the real SDK; the app only keeps a field of it.
package com.google.android.gms.maps.model;

public final class Circle {
}
