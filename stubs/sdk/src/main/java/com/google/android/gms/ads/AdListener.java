// Stand-in for Google Mobile Ads' AdListener (play-services-ads), not the real SDK. The ad service
// is not rebuilt: ad views of this stand-in always report onAdFailedToLoad.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
