/*
 * Started by WalletLinkDialog for 15 seconds after the first OTP request. When it runs out, it
 * shows the resend layout and hides the status text so the user can ask again. Ticks do nothing.
 */
package com.veldania.dialog;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

class OtpSentTimer extends CountDownTimer {
    final WalletLinkDialog walletLinkDialog;
    final View resendLayout;
    final TextView otpSentView;

    OtpSentTimer(WalletLinkDialog walletLinkDialog, long millisInFuture, long countDownInterval, View resendLayout, TextView otpSentView) {
        super(millisInFuture, countDownInterval);
        this.walletLinkDialog = walletLinkDialog;
        this.resendLayout = resendLayout;
        this.otpSentView = otpSentView;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        resendLayout.setVisibility(View.VISIBLE);
        otpSentView.setVisibility(View.GONE);
    }
}
