// Stand-in for the camera feed (a device, not rebuilt): no camera is opened and no frame is read.
// The codes reach the detector through the Mobile Vision stand-in in stubs/sdk.
package com.veldania.view.qrcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Keeps only the detector; release frees it, and nothing else is held.
 */
public class CameraSource {

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public void release() {
        // Passes release on to the detector that was given to the builder.
        detector.release();
    }

    /**
     * No camera, so no zoom: the zoom level stays 0.
     */
    public int zoom(float scale) {
        return 0;
    }

    public static class CameraSourceBuilder {
        private final Detector<?> detector;

        /**
         * The context is not kept; only the detector reaches the built source.
         */
        public CameraSourceBuilder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * Each setter returns the builder unchanged, so chained calls compile but have no effect
         * on the built source.
         */
        public CameraSourceBuilder setFacing(int facing) {
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            return this;
        }

        public CameraSourceBuilder setFocusMode(String mode) {
            return this;
        }

        public CameraSourceBuilder setFlashMode(String mode) {
            return this;
        }

        public CameraSource build() {
            // Every build wraps the same detector, so releasing one built source releases the
            // detector for all of them.
            return new CameraSource(detector);
        }
    }
}
