/*
 * Two entry points: onButtonClick receives a view id and onReferClick receives a position.
 */
package com.veldania.listener;

/**
 * Clicks on the My Account header: the sign-in / sign-up buttons (by view id) and the
 * refer-and-earn card.
 */
public interface HeaderButtonClickListener {
    void onButtonClick(int btnId);

    void onReferClick(int position);
}
