/*
 * Receives the result of CartApi2.generateToken, which WalletLinkDialog.verifyOtp starts, and
 * updates that dialog's views. A non-empty result counts as success: for option "316" the dialog
 * switches to the linked layout and compares the result, read as an integer, with the order
 * amount; other options close the dialog. Success results are also forwarded to the caller's
 * listener. An empty result marks the OTP invalid, shows an error and starts ErrorTimer. That
 * timer later reads otpSentView and resendLayout from this object to offer resend again.
 */
package com.veldania.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.listener.GenericItemListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

class OtpVerifyCallback implements GenericItemListener<String> {
    final WalletLinkDialog walletLinkDialog;
    final PaymentOption option;
    final View linkingDoneLayout;
    final View dialogLayout;
    final TextView actionButton;
    final Context context;
    final int amount;
    final TextView subHeadingView;
    final GenericItemListener listener;
    final AlertDialog dialog;
    final EditText otpInput;
    final TextView otpSentView;
    final View resendLayout;

    OtpVerifyCallback(WalletLinkDialog walletLinkDialog, PaymentOption option, View linkingDoneLayout, View dialogLayout, TextView actionButton, Context context, int amount, TextView subHeadingView, GenericItemListener listener, AlertDialog dialog, EditText otpInput, TextView otpSentView, View resendLayout) {
        this.walletLinkDialog = walletLinkDialog;
        this.option = option;
        this.linkingDoneLayout = linkingDoneLayout;
        this.dialogLayout = dialogLayout;
        this.actionButton = actionButton;
        this.context = context;
        this.amount = amount;
        this.subHeadingView = subHeadingView;
        this.listener = listener;
        this.dialog = dialog;
        this.otpInput = otpInput;
        this.otpSentView = otpSentView;
        this.resendLayout = resendLayout;
    }

    @Override
    public void onResult(String otp, int responseCode) {
        if (AppUtils2.isNotEmpty(otp)) {
            if (option.optionId.equalsIgnoreCase("316")) {
                linkingDoneLayout.setVisibility(View.VISIBLE);
                dialogLayout.setVisibility(View.GONE);
                actionButton.setText(context.getString(R.string.place_order));
                if (NumberUtils.parseIntOrZero(otp) < amount) {
                    subHeadingView.setText(Html.fromHtml("Add <font color='#000000'>" + context.getString(R.string.rupee_symbol) + (amount - NumberUtils.parseIntOrZero(otp)) + "</font> in your Paytm Wallet to place the Order."));
                    actionButton.setText("Add " + context.getString(R.string.rupee_symbol) + (amount - NumberUtils.parseIntOrZero(otp)) + " and Place Order");
                    listener.onResult(otp, responseCode);
                } else {
                    actionButton.setText(String.format(context.getString(R.string.place_order_for_ruppee), context.getString(R.string.rupee_symbol) + amount));
                    listener.onResult(otp, responseCode);
                    // The programmatic click sends control back into WalletLinkDialog.verifyOtp
                    // with the label set just above.
                    actionButton.performClick();
                }
            } else {
                dialog.dismiss();
                listener.onResult(otp, responseCode);
            }
        } else {
            // Clears the input so a new OTP can be typed, and hides resend until ErrorTimer
            // finishes 15 seconds later.
            otpInput.setText("");
            otpSentView.setVisibility(View.VISIBLE);
            otpSentView.setText(context.getString(R.string.error_invalid_otp));
            resendLayout.setVisibility(View.GONE);
            otpSentView.setTextColor(context.getResources().getColor(R.color.error_color));
            new ErrorTimer(this, 15000, 1000).start();
        }
    }
}
