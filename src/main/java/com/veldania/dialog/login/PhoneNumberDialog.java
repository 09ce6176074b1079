/*
 * Shows a dialog asking for a phone number and passes it to the caller's click listener once it is
 * exactly ten digits. The input field switches to its selected background when touched, and cancel
 * closes the dialog and asks for the soft keyboard to be hidden. Submit runs the validation: on
 * bad input it shows a toast and leaves the dialog open; on good input it closes the dialog, hides
 * the keyboard and calls the listener with the EditText, so the caller can read the number from
 * it.
 */
package com.veldania.dialog.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

public class PhoneNumberDialog {

    public void showUpdatePhoneDialog(final Activity activityContext, final View.OnClickListener listener) {

        if(AppUtils2.isContextAlive(activityContext)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View updatePhoneView = View.inflate(activityContext, R.layout.update_phone_dialog, null);

            final TextView cancel = (TextView) updatePhoneView.findViewById(R.id.tv_cancel);
            final TextView submit = (TextView) updatePhoneView.findViewById(R.id.tv_submit);

            final EditText pincodeEt = (EditText) updatePhoneView.findViewById(R.id.et_pincode);
            pincodeEt.setOnTouchListener((v, event) -> highlightInputOnTouch(pincodeEt, v, event));

            builder.setView(updatePhoneView);
            final Dialog updatePinCodeDialog = builder.create();
            // Outside taps don't close the dialog, but the back key still cancels it because it
            // stays cancelable.
            updatePinCodeDialog.setCanceledOnTouchOutside(false);

            cancel.setOnClickListener(view -> cancelAndHideKeyboard(updatePinCodeDialog, activityContext, view));
            submit.setOnClickListener(view -> validateAndSubmitPhone(pincodeEt, activityContext, updatePinCodeDialog, listener, view));

            updatePinCodeDialog.show();

        }

    }

    /**
     * Returns false so the touch isn't consumed and the EditText still handles focus and the
     * cursor. The background is set again on every touch event.
     */
    private static boolean highlightInputOnTouch(EditText pincodeEt, View v, MotionEvent event) {
        pincodeEt.setBackgroundResource(R.drawable.bg_bottom_line_selected);
        return false;
    }

    private static void cancelAndHideKeyboard(Dialog updatePinCodeDialog, Activity activityContext, View view) {
        updatePinCodeDialog.cancel();

        try {
            // Hiding is applied to the host activity's window. Any failure is only printed, so
            // cancelling still completes.
            activityContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    private static void validateAndSubmitPhone(EditText pincodeEt, Activity activityContext, Dialog updatePinCodeDialog, View.OnClickListener listener, View view) {
        try {

            // The input is trimmed first, so surrounding spaces don't count toward the length, but
            // inner spaces do.
            String editTextInputString = pincodeEt.getText().toString().trim();
            if (editTextInputString.length() == 0) {
                Toast.makeText(activityContext, "Please enter phone number", Toast.LENGTH_SHORT).show();
            } else if (editTextInputString.length() < 10) {
                Toast.makeText(activityContext, "Enter correct phone number", Toast.LENGTH_SHORT).show();
            } else if (editTextInputString.matches("^[0-9]*$")) {
                if (editTextInputString.matches("[0-9]{10}")) {

                    updatePinCodeDialog.cancel();

                    try {
                        activityContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }

                    // The listener gets the EditText itself as its view, after the dialog has
                    // already been cancelled.
                    listener.onClick(pincodeEt);

                } else {
                    Toast.makeText(activityContext, "Enter correct phone number", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activityContext, "Enter correct phone number", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception pe) {
            // Any exception during validation or inside the listener is logged and swallowed,
            // leaving the dialog in whatever state it had reached.
            LogUtils.logException(pe);
        }
    }

}
