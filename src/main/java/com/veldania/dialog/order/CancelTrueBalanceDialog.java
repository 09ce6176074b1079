/*
 * Shows an informational dialog whose text is the given extraKey string, closed by its OK button.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

public class CancelTrueBalanceDialog {
    public void showTrueBalanceCancel(Activity activityContext, String extraKey) {

        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.dialog_truebalance_cancel_order, null);
            builder.setView(view);
            // builder.show() both creates and displays the dialog, so the views below are found in
            // a layout that is already attached.
            final AlertDialog dialog = builder.show();
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            tv_info.setText(extraKey);
            view.findViewById(R.id.tv_ok).setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
