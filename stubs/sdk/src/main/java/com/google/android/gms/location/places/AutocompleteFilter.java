// Stand-in for Google Play services' AutocompleteFilter (play-services-places), not the real SDK:
// the kinds of place an autocomplete query asks for.
package com.google.android.gms.location.places;

/**
 * Holds no place types here, so it narrows nothing.
 */
public class AutocompleteFilter {
}
