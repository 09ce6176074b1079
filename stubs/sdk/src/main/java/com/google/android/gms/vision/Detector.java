// Stand-in for Google Mobile Vision's Detector (play-services-vision), not the real SDK.
package com.google.android.gms.vision;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public abstract boolean isOperational();

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }
}
