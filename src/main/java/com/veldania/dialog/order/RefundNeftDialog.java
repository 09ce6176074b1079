/*
 * Shows a refund-to-bank dialog. Its heading asks the user to add a bank account when none is
 * saved, and otherwise names the refund to bank. OK calls the caller's listener with the OK view
 * and then dismisses.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

public class RefundNeftDialog {
    public void showRefundNeft(Activity activityContext, boolean isAccountSaved, View.OnClickListener listener) {
        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.dialog_refund_cb_neft, null);
            builder.setView(view);
            final AlertDialog dialog = builder.show();

            TextView tv_heading = (TextView) view.findViewById(R.id.tv_heading);
            if (!isAccountSaved) {

                // isAccountSaved false selects the add-account heading; true selects the
                // refund-to-bank heading.
                tv_heading.setText(activityContext.getString(R.string.add_bank_account));
            } else {
                tv_heading.setText(activityContext.getString(R.string.refund_to_bank));
            }
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            // The info text is the same refund_info_msg resource whichever way isAccountSaved
            // goes.
            if (!isAccountSaved) {
                tv_info.setText(activityContext.getString(R.string.refund_info_msg));
            } else {
                tv_info.setText(activityContext.getString(R.string.refund_info_msg));
            }

            // Back or outside taps close the dialog without calling the listener, since cancelable
            // stays at its default.
            view.findViewById(R.id.tv_ok).setOnClickListener(v -> notifyAndDismiss(listener, dialog, v));
            dialog.show();
        }
    }

    private static void notifyAndDismiss(View.OnClickListener listener, AlertDialog dialog, View v) {
        listener.onClick(v);
        dialog.dismiss();
    }

}
