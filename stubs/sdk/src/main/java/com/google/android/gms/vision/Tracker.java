// Stand-in for Google Mobile Vision's Tracker (play-services-vision), not the real SDK: follows one
// detected item; the callbacks are for subclasses.
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onDone() {
    }
}
