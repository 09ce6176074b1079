/*
 * Serves as a MultiProcessor factory: Mobile Vision calls create once for each newly tracked
 * barcode. The tracker it returns owns a fresh BarcodeGraphic, which it adds to the overlay in
 * onNewItem and removes in onDone.
 */
package com.veldania.view.qrcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker per detected barcode: the tracker shows the barcode on the overlay while it is
 * in view and hands each new barcode to the listener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    public interface BarcodeUpdateListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeUpdateListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeUpdateListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Each tracker has its own graphic, so each barcode's entry is added and removed on its
        // own.
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
                overlay.add(graphic);
                // Called after the add, so the overlay already holds the graphic when the listener
                // runs.
                listener.onBarcodeDetected(item);
            }

            @Override
            public void onDone() {
                overlay.remove(graphic);
            }
        };
    }
}
