/*
 * Forwards checked-state changes of a compound button to PaymentModeActivity.handleGiftCertToggle,
 * together with the activity, scroll view, radio button and two layouts captured when the listener
 * was made. The listener keeps no other state, so each instance works only on its own set of
 * views.
 */
package com.veldania.activities.cart;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.widget.NestedScrollView;

public final class PaymentModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PaymentModeActivity activity;
    public final NestedScrollView scrollView;
    public final RadioButton radioButton;
    public final LinearLayout primaryLayout;
    public final LinearLayout secondaryLayout;

    public PaymentModeCheckListener(PaymentModeActivity paymentModeActivity, NestedScrollView nestedScrollView, RadioButton radioButton, LinearLayout primaryLayout, LinearLayout secondaryLayout) {
        this.activity = paymentModeActivity;
        this.scrollView = nestedScrollView;
        this.radioButton = radioButton;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
    }

    /**
     * Every change, to checked or unchecked, is forwarded; isChecked tells the handler which.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PaymentModeActivity.handleGiftCertToggle(this.activity, this.scrollView, this.radioButton, this.primaryLayout, this.secondaryLayout, compoundButton, isChecked);
    }
}
