/*
 * Bridges a java.util.Timer thread to the UI: each tick only posts the screen's slide runnable to
 * the screen's handler, so the pager is never touched from the timer thread.
 */
package com.veldania.fragments;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs on the banner timer's thread and posts the screen's banner slide to its main-thread handler.
 */
class BannerTimerTask extends TimerTask {
    private final Handler handler;
    private final Runnable slide;

    BannerTimerTask(FactoryOutlet fragment) {
        // Handler and runnable are read once here, so the fragment must have created both before
        // this task is built.
        this.handler = fragment.handler;
        this.slide = fragment.refreshTask;
    }

    BannerTimerTask(CategoryList fragment) {
        this.handler = fragment.handler;
        this.slide = fragment.scrollTask;
    }

    @Override
    public void run() {
        handler.post(slide);
    }
}
