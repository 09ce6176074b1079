/*
 * Clicks the given radio button when run, as a user tap would, so a click can be queued as a
 * Runnable.
 */
package com.veldania.activities.cart;

import android.widget.RadioButton;

class RadioClickRunnable implements Runnable {
    final PaymentModeActivity activity;
    final RadioButton button;

    RadioClickRunnable(PaymentModeActivity paymentModeActivity, RadioButton radioButton) {
        this.activity = paymentModeActivity;
        this.button = radioButton;
    }

    @Override
    public void run() {
        this.button.performClick();
    }
}
