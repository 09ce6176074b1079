/*
 * Shows a dialog whose message is the order item's statusLabel, with an OK button that only
 * dismisses it.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.utils.AppUtils2;

public class CancelDisabledDialog {
    public void showCancelDisabled(Activity activityContext, OrderItemBean orderItemBean) {

        // Skips everything when the activity is no longer alive.
        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View cancelDisableView = View.inflate(activityContext, R.layout.dialog_cancel_disabled, null);

            TextView tvDisableText = (TextView) cancelDisableView.findViewById(R.id.tv_disableText);
            TextView tvOk = (TextView) cancelDisableView.findViewById(R.id.tv_ok);

            // The label comes straight from the order item, so orderItemBean must not be null.
            tvDisableText.setText(orderItemBean.statusLabel);

            builder.setView(cancelDisableView);
            AlertDialog dialog = builder.show();

            // The handler is attached after show() and closes the dialog already on screen. Back
            // or outside taps can also close it, since cancelable is left at its default.
            tvOk.setOnClickListener(view -> dismissDialog(dialog, view));
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
