/*
 * Shows a dialog that links a payment wallet through a phone OTP. showLinkWalletDialog builds the
 * views, styles option "316" differently (bottom placement, no dimming, wallet images), and wires
 * the cross, resend and main buttons. The main button's label acts as its state: verifyOtp reads
 * it to choose between requesting an OTP, verifying one through CartApi2.generateToken with an
 * OtpVerifyCallback, or reporting "place" to the listener. mobileNumber is the one field shared
 * across calls: it is set when the dialog opens, replaced by the typed number on "Get OTP", and
 * reused by resend and verify. Timers bring back the resend option after 15 seconds.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.CartApi2;

public class WalletLinkDialog {
    /**
     * Holds the phone number. The input field later holds the OTP instead, so resend and verify
     * read the number from here.
     */
    private String mobileNumber;

    /**
     * Requests a new OTP for the stored number, not the field contents. It hides the resend
     * layout, shows a green confirmation, and starts a 15-second ResendTimer that restores resend.
     */
    private void resendOtp(Context context, final PaymentOption paymentOption, final View ll_resend_otp, TextView tv_otp_sent, View tv_resend_otp) {
        CartApi2 cartApi2 = new CartApi2();
        cartApi2.requestOtp(context, mobileNumber, paymentOption.optionId);
        ll_resend_otp.setVisibility(View.GONE);
        tv_otp_sent.setVisibility(View.VISIBLE);
        tv_otp_sent.setText(context.getString(R.string.otp_has_been_sent_again_successfully));
        tv_otp_sent.setTextColor(context.getResources().getColor(R.color.green));
        new ResendTimer(this, 15000, 1000, tv_otp_sent, ll_resend_otp).start();
    }

    /**
     * The label of tv_get_otp picks the branch, and each branch changes that label for the next
     * tap.
     */
    private void verifyOtp(final TextView tv_get_otp, final EditText et_mobile, final Context context, final PaymentOption paymentOption, final View tv_sufix, final TextView tv_msg, final View ll_resend_otp, final TextView tv_otp_sent, final boolean isWalletLoyalty, final int price, final View ll_linking_done, final View ll_dialog, final TextView tv_sub_heading, final GenericItemListener otpListener, final AlertDialog alertDialog, View view) {
        if (tv_get_otp.getText().toString().equalsIgnoreCase("Get OTP")) {
            // The number is captured before the field is cleared for OTP entry.
            mobileNumber = et_mobile.getText().toString();
            CartApi2 cartApi2 = new CartApi2();
            cartApi2.requestOtp(context, mobileNumber, paymentOption.optionId);
            // The next branch matches the labels only by the literals "VERIFY OTP" and "verify and
            // place order", so verify_otp and verify_and_place_order must read the same for
            // verification to run.
            if (!paymentOption.optionId.equalsIgnoreCase("316"))
                tv_get_otp.setText(context.getString(R.string.verify_otp));
            else
                tv_get_otp.setText(context.getString(R.string.verify_and_place_order));
            // The text watcher compares this hint with "enter otp" to drop the 10-character
            // minimum in OTP mode.
            et_mobile.setHint(context.getString(R.string.enter_otp));
            et_mobile.setText("");
            tv_sufix.setVisibility(View.GONE);
            tv_msg.setText(Html.fromHtml("OTP has been sent to your mobile: <b>" + mobileNumber + "</b>"));
            et_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            new OtpSentTimer(this, 15000, 1000, ll_resend_otp, tv_otp_sent).start();
        } else if (tv_get_otp.getText().toString().equalsIgnoreCase("VERIFY OTP") || tv_get_otp.getText().toString().equalsIgnoreCase("verify and place order")) {
            // Sends the field text, which is now the OTP, together with the stored number.
            // OtpVerifyCallback receives the dialog's views to update them with the result.
            new CartApi2().generateToken(context, isWalletLoyalty, et_mobile.getText().toString(), mobileNumber, paymentOption.optionId, price,
                    new OtpVerifyCallback(this, paymentOption, ll_linking_done, ll_dialog, tv_get_otp, context, price, tv_sub_heading, otpListener, alertDialog, et_mobile, tv_otp_sent, ll_resend_otp));
            // The cast requires an Activity context.
            AppUtils2.hideKeyboard((Activity) context);
        } else {
            // Any other label, such as the place-order text set by OtpVerifyCallback, reports
            // "place" with code 0 and closes the dialog.
            otpListener.onResult("place", 0);
            alertDialog.dismiss();
        }
    }

    /**
     * Does nothing when AppUtils2.isContextAlive rejects the context. Option "316" gets
     * DialogTheme1, bottom placement and wallet images; other options get a plain dialog.
     */
    public void showLinkWalletDialog(final Context context, final boolean isWalletLoyalty, String mobileNumber, final PaymentOption paymentOption, final int price, final GenericItemListener<String> otpVerifyListener) {
        if (AppUtils2.isContextAlive(context)) {
            this.mobileNumber = mobileNumber;
            AlertDialog.Builder builder = null;
            if (paymentOption.optionId.equalsIgnoreCase("316"))
                builder = new AlertDialog.Builder(context, R.style.DialogTheme1);
            else
                builder = new AlertDialog.Builder(context);
            View view = View.inflate(context, R.layout.dialog_link_wallet, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            final TextView tv_msg = view.findViewById(R.id.tv_msg);
            ImageView iv_wallet = view.findViewById(R.id.iv_wallet);
            ImageView iv_wallet_linked = view.findViewById(R.id.iv_wallet_linked);
            final View ll_resend_otp = view.findViewById(R.id.ll_resend_otp);
            final View ll_linking_done = view.findViewById(R.id.ll_linking_done);
            final View ll_dialog = view.findViewById(R.id.ll_dialog);
            View tv_resend_otp = view.findViewById(R.id.tv_resend_otp);
            final EditText et_mobile = view.findViewById(R.id.et_mobile);
            final TextView tv_otp_sent = view.findViewById(R.id.tv_otp_sent);
            final TextView tv_sub_heading = view.findViewById(R.id.tv_sub_heading);

            //set existing mobile number if any
            if (this.mobileNumber != null) {
                et_mobile.setText(this.mobileNumber);
                et_mobile.setSelection(this.mobileNumber.length());//set cursor on end
            }
            tv_msg.setText(String.format(context.getString(R.string.wallet_lonk_msg), paymentOption.displayName));
            tv_title.setText(String.format(context.getString(R.string.link_your_wallet), paymentOption.displayName));
            final View tv_sufix = view.findViewById(R.id.tv_sufix);

            final TextView tv_get_otp = view.findViewById(R.id.tv_get_otp);

            // Other options get a full-width button with 20 dp margins on all sides and no wallet
            // images. Option "316" loads both images from bankCode, but only when bankCode is
            // present.
            if (!paymentOption.optionId.equalsIgnoreCase("316")) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The cast requires an Activity context here as well.
                int pixel = AppUtils2.dpToPxTyped((Activity) context, 20f);
                layoutParams.setMargins(pixel, pixel, pixel, pixel);
                tv_get_otp.setLayoutParams(layoutParams);

                //set visibility gone
                iv_wallet.setVisibility(View.GONE);
                iv_wallet_linked.setVisibility(View.GONE);
            } else {
                if (paymentOption.bankCode != null) {
                    RequestManager.loadImage(context, paymentOption.bankCode, iv_wallet);
                    RequestManager.loadImage(context, paymentOption.bankCode, iv_wallet_linked);
                }
            }
            View iv_cross = view.findViewById(R.id.iv_cross);

            builder.setView(view);
            final AlertDialog alertDialog = builder.create();

            // Button rule: an empty field disables the button at alpha 0.4. In OTP mode any input
            // enables it. In phone mode it needs at least 10 characters, so "12345" keeps it
            // disabled. Any edit also hides the status text.
            et_mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        tv_get_otp.setEnabled(false);
                        tv_get_otp.setAlpha(0.4f);
                    } else {
                        if (et_mobile.getHint().toString().equalsIgnoreCase("enter otp") || s.length() >= 10) {
                            tv_get_otp.setEnabled(true);
                            tv_get_otp.setAlpha(1f);
                        } else {
                            tv_get_otp.setEnabled(false);
                            tv_get_otp.setAlpha(0.4f);
                        }
                    }
                    tv_otp_sent.setVisibility(View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            iv_cross.setOnClickListener(v -> onDismissClick(alertDialog, v));

            tv_resend_otp.setOnClickListener(v -> invokeResendOtp(this, context, paymentOption, ll_resend_otp, tv_otp_sent, v));

            tv_get_otp.setOnClickListener(v -> verifyOtp(tv_get_otp, et_mobile, context, paymentOption, tv_sufix, tv_msg, ll_resend_otp, tv_otp_sent, isWalletLoyalty, price, ll_linking_done, ll_dialog, tv_sub_heading, otpVerifyListener, alertDialog, v));

            // Outside taps do not close the dialog; the cross button or a finished flow does.
            alertDialog.setCanceledOnTouchOutside(false);

            if (paymentOption.optionId.equalsIgnoreCase("316")) {
                Window window = alertDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    // Clears only the dim bit and keeps the other flags, so the screen behind
                    // stays undimmed.
                    params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(params);
                }
            }
            alertDialog.show();
        }
    }

    /**
     * Static bridge that the resend lambda uses to reach the instance method resendOtp.
     */
    public static void invokeResendOtp(WalletLinkDialog walletLinkDialog, Context context, PaymentOption paymentOption, View ll_resend_otp, TextView tv_otp_sent, View tv_resend_otp) {
        walletLinkDialog.resendOtp(context, paymentOption, ll_resend_otp, tv_otp_sent, tv_resend_otp);
    }

    private static void onDismissClick(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }
}
