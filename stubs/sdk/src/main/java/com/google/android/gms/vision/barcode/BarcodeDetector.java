// Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision), not the real SDK.
// The camera and the barcode decoder are not rebuilt: the detector is never operational, as the
// real one is before its native parts are downloaded, and so it reports no barcode.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public boolean isOperational() {
        return false;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
