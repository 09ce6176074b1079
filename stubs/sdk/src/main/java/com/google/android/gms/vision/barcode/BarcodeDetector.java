// Stand-in for Google Mobile Vision's BarcodeDetector (play-services-vision), not the real SDK.
// The camera and the barcode decoder are not rebuilt: the detector is never operational, as the
// real one is before its native parts are downloaded. scan() stands in for a code held up to the
// camera: it hands the code to the detector built last.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {

    private static BarcodeDetector last;

    private BarcodeDetector() {
        last = this;
    }

    /** The camera stand-in: the detector built last finds a code with this value. */
    public static void scan(String value) {
        Barcode barcode = new Barcode();
        barcode.displayValue = value;
        if (last != null) last.deliver(barcode);
    }

    @Override
    public boolean isOperational() {
        return false;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            // The formats are ignored; scan() reaches the last detector whatever formats it was
            // built with.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
