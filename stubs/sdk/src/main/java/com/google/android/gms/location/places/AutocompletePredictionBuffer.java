// Stand-in for Google Play services' AutocompletePredictionBuffer (play-services-places), not the
// real SDK: the predictions of one autocomplete query and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class AutocompletePredictionBuffer implements Result {

    private final Status status;
    /**
     * Nothing fills this list, so getCount() is always 0, unlike the real buffer.
     */
    private final List<AutocompletePrediction> predictions = new ArrayList<>();

    public AutocompletePredictionBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }

    public void release() {
        predictions.clear();
    }
}
