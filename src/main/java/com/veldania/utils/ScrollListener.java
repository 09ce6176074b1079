/*
 * The callback that ObservableScrollView calls after each scroll, with the view and its new and
 * old offsets.
 */
package com.veldania.utils;

/**
 * Told of each scroll of an ObservableScrollView.
 */
public interface ScrollListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
