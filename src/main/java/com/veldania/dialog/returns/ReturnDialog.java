/*
 * Shows a return confirmation dialog for one ordered item, built from a ReturnItemBean, and
 * submits the return over the network when the user confirms. show inflates the layout, fills in
 * the order id, formatted date and product name, then wires Continue and No. Continue checks
 * connectivity and passes the order and return ids to ReturnNetwork. Its callback switches the
 * same dialog into a success state and then notifies the caller's listener.
 */
package com.veldania.dialog.returns;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.bean.order.ReturnItemBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.network.ReturnNetwork;

public class ReturnDialog {
    /**
     * Views are looked up through the dialog, which works only after show() has attached the
     * inflated layout. The No button keeps its dismiss listener, so the relabelled OK button
     * closes the dialog.
     */
    private void showSuccessState(Activity activity, Dialog dialog) {
        TextView tvContinue = dialog.findViewById(R.id.continue_btn);
        TextView tvNo = dialog.findViewById(R.id.no_btn);
        CheckBox checkBox = dialog.findViewById(R.id.check);
        TextView tvSuccess = dialog.findViewById(R.id.success_text);

        tvContinue.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        tvNo.setText(activity.getString(R.string.ok));
        tvSuccess.setVisibility(View.VISIBLE);
    }

    private void submitReturn(Activity activity, String orderId, String returnableId, Dialog dialog, View.OnClickListener listener) {
        new ReturnNetwork().submitReturnAction(activity, orderId, returnableId, (response, platform) -> onSubmitResponse(activity, dialog, listener, response, platform));
    }

    private void onSubmitResponse(Activity activity, Dialog dialog, View.OnClickListener listener, String response, int platform) {
        showSuccessState(activity, dialog);
        // The listener gets null as its View argument, so callers must not dereference it.
        listener.onClick(null);
    }

    private void onContinueClicked(Activity activity, ReturnItemBean itemBean, AlertDialog dialog, View.OnClickListener listener, View view) {
        // With no network, only a long toast is shown. The dialog stays open and no request is
        // made.
        if (AppUtils2.isNetworkAvailable(activity)) {
            submitReturn(activity, itemBean.orderId, itemBean.returnId, dialog, listener);
        } else {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public void show(Activity activity, ReturnItemBean itemBean, View.OnClickListener listener) {
        // Nothing is built or shown when AppUtils2.isContextAlive reports false for the activity.
        if (!AppUtils2.isContextAlive(activity))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_shpping_confirm, null);
        TextView tvOrderNo = view.findViewById(R.id.order_no);
        TextView tvOrderDate = view.findViewById(R.id.order_date);
        TextView tvProductName = view.findViewById(R.id.product_name);
        TextView tvContinue = view.findViewById(R.id.continue_btn);
        TextView tvNo = view.findViewById(R.id.no_btn);

        tvOrderNo.setText("Order ID: " + itemBean.orderId);
        tvOrderDate.setText("Order Date: " + AppUtils2.formatUnixDate(itemBean.timestamp));
        tvProductName.setText(itemBean.productName);

        builder.setView(view);
        final AlertDialog dialog = builder.show();

        // The click listeners are attached after builder.show() because they need the AlertDialog
        // reference it returns.
        tvContinue.setOnClickListener(v -> onContinueClicked(activity, itemBean, dialog, listener, v));
        tvNo.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }
}
