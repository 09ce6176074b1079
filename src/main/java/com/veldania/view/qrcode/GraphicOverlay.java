/*
 * Holds the shown graphics in the order they were added. Every access to the list is synchronized
 * on the overlay, and each change posts a redraw, so add and remove can be called from any thread.
 */
package com.veldania.view.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that holds one graphic per item the detector is tracking.
 */
public class GraphicOverlay<T> extends View {

    private final List<T> graphics = new ArrayList<>();

    /**
     * One tracked item shown on the overlay.
     */
    public abstract static class Graphic {
        protected final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void add(T graphic) {
        // Duplicates are not checked: adding the same graphic twice keeps two entries, and one
        // remove takes out only the first.
        graphics.add(graphic);
        postInvalidate();
    }

    public synchronized void remove(T graphic) {
        graphics.remove(graphic);
        postInvalidate();
    }

    /**
     * The oldest graphic still shown, or null when nothing is tracked.
     */
    public synchronized T getFirstGraphic() {
        return graphics.isEmpty() ? null : graphics.get(0);
    }
}
