// Stand-in for Google Play services' Places API (play-services-places, long retired), not the real
// SDK. There is no place service here: every lookup answers an empty buffer with a failed status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Places {

    public static final GeoData GeoDataApi = new GeoData();

    private Places() {
    }

    public static final class GeoData {
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<>(new PlaceBuffer(
                    new Status(CommonStatusCodes.ERROR, "The place service is not available")));
        }

        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(CommonStatusCodes.ERROR, "The place service is not available")));
        }
    }
}
