/*
 * Stores the camera source given to start and releases it in release. stop keeps it, so release is
 * the call that frees the detector. Every child is laid out over the full area, which stacks the
 * overlay on top of the preview.
 */
package com.veldania.view.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the running camera source and its overlay while the scanner is shown.
 */
public class CameraSourcePreview extends ViewGroup {

    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
    }

    /**
     * No camera frames to pause; the source stays until release.
     */
    public void stop() {
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            // Cleared so that a second release call does nothing.
            cameraSource = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
