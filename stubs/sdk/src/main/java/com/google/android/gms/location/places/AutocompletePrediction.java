// Stand-in for Google Play services' AutocompletePrediction (play-services-places), not the real
// SDK: one place that an autocomplete query suggests.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    CharSequence getFullText(CharacterStyle matchStyle);
}
