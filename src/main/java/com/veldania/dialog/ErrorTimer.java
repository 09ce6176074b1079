/*
 * Counts down once. When it finishes, it hides the callback's OTP status text and shows the resend
 * layout again; OtpVerifyCallback starts it for 15 seconds after an invalid OTP.
 */
package com.veldania.dialog;

import android.os.CountDownTimer;
import android.view.View;

class ErrorTimer extends CountDownTimer {
    final OtpVerifyCallback otpVerifyCallback;

    ErrorTimer(OtpVerifyCallback otpVerifyCallback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.otpVerifyCallback = otpVerifyCallback;
    }

    /**
     * Ticks do nothing; only the final onFinish changes the views.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        otpVerifyCallback.otpSentView.setVisibility(View.GONE);
        otpVerifyCallback.resendLayout.setVisibility(View.VISIBLE);
    }
}
