// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), not the
// real SDK. There is no fused provider here: requests go to Android's LocationManager, the
// passive provider for PRIORITY_NO_POWER, GPS for high accuracy, else the network provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    @SuppressLint("MissingPermission")
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        if (client == null || !client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        LocationManager manager = manager(client);
        removeFrom(manager, listener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER
                : request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            // Updates always come on the main looper, and the request's fastest interval is never
            // passed on; the real call without a Looper argument delivers on the calling thread's
            // looper and honours the fastest interval.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            return new PendingResult<>(new Status(CommonStatusCodes.ERROR, e.getMessage()));
        }
        listeners.put(listener, relay);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        removeFrom(manager(client), listener);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private void removeFrom(LocationManager manager, LocationListener listener) {
        android.location.LocationListener relay = listeners.remove(listener);
        if (relay != null) manager.removeUpdates(relay);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
