/*
 * Runnable that asks an UnboxingMediaAdapter2 to rebind one item position when it runs, typically
 * posted to the UI thread.
 */
package com.veldania.adapter;

class NotifyItemRunnable implements Runnable {
    private final UnboxingMediaAdapter2 adapter;
    private final int position;
    NotifyItemRunnable(UnboxingMediaAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void run() { adapter.notifyItemChanged(position); }
}
