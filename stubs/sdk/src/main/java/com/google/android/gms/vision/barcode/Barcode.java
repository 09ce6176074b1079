// Stand-in for Google Mobile Vision's Barcode (play-services-vision), not the real SDK.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    public String displayValue;

    public Barcode() {
    }
}
