// Stand-in for Google Mobile Vision's Detector (play-services-vision), not the real SDK.
package com.google.android.gms.vision;

public abstract class Detector<T> {

    public interface Processor<T> {
        void release();

        /** Takes one item the detector found. */
        void receiveItem(T item);
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public abstract boolean isOperational();

    /** Hands a found item to the processor, as a frame holding it would. */
    protected void deliver(T item) {
        // Items arrive singly here, not as one frame's batch of detections as in the real SDK.
        if (processor != null) processor.receiveItem(item);
    }

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }
}
