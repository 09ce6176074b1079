/*
 * Started by WalletLinkDialog.resendOtp for 15 seconds after an OTP is sent again. When it
 * finishes, it hides the green status text and shows the resend layout again so the user can ask
 * once more. Ticks do nothing.
 */
package com.veldania.dialog;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

class ResendTimer extends CountDownTimer {
    final WalletLinkDialog walletLinkDialog;
    final TextView statusView;
    final View resendLayout;

    ResendTimer(WalletLinkDialog walletLinkDialog, long millisInFuture, long countDownInterval, TextView statusView, View resendLayout) {
        super(millisInFuture, countDownInterval);
        this.walletLinkDialog = walletLinkDialog;
        this.statusView = statusView;
        this.resendLayout = resendLayout;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        statusView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
    }
}
