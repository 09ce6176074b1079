// Stand-in for Google Play services' PlaceBuffer (play-services-places), not the real SDK:
// the places of one lookup and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {

    private final Status status;
    /**
     * Nothing fills this list, so getCount() is always 0, unlike the real buffer.
     */
    private final List<Place> places = new ArrayList<>();

    public PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
        places.clear();
    }
}
