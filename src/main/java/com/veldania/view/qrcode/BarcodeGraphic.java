/*
 * Holds the latest barcode of one tracked item. updateItem replaces it and asks the overlay to
 * redraw.
 */
package com.veldania.view.qrcode;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * The overlay entry of one tracked barcode.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    /**
     * Volatile, so a read on another thread sees the latest update.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        overlay.postInvalidate();
    }
}
