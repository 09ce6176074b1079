/*
 * Four callbacks: two report clicks, and two tell the host whether the adapter has content to
 * show.
 */
package com.veldania.listener;

/**
 * Callbacks of the account menu adapter to the screen that hosts it.
 */
public interface ItemActionListener {
    void onItemClick(int position);

    void onHeaderButtonClick(int buttonId);

    void onContentReady();

    void onContentEmpty();
}
