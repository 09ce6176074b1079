// Stand-in for Google Mobile Vision's MultiProcessor (play-services-vision), not the real SDK:
// holds the app's factory that would make one Tracker per detected item.
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private final Factory<T> factory;

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void release() {
    }

    private int nextId;

    /** Each item gets a new tracker, told of the item; the item stays in view. */
    @Override
    public void receiveItem(T item) {
        Tracker<T> tracker = factory.create(item);
        // Trackers never get onDone(), not even on release(); the real MultiProcessor finishes a
        // tracker when its item is gone.
        tracker.onNewItem(nextId++, item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
