/*
 * Asks the user to confirm that an order was delivered, showing the first product's name, the
 * order id and the placed date. Continue goes through only when the confirmation checkbox is
 * ticked: it then calls the caller's listener with the continue view and dismisses. Otherwise a
 * toast asks for confirmation and the dialog stays open. Cancel just dismisses.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.utils.AppUtils2;

public class OrderDeliveryConfirmDialog {

    public void showDeliveryConfirm(Activity activityContext, OrderItemBean orderItemBean, View.OnClickListener listener) {
        if(AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.dialog_order_confirm, null);

            TextView orderId = (TextView) view.findViewById(R.id.tv_orderId);
            TextView orderDate = (TextView) view.findViewById(R.id.tv_orderDate);
            TextView productName = (TextView) view.findViewById(R.id.tv_productName);
            TextView cancelDialog = (TextView) view.findViewById(R.id.tv_cancel);
            TextView positiveBtnText = (TextView) view.findViewById(R.id.tv_continue);
            CheckBox cbConfirmDelivery = (CheckBox) view.findViewById(R.id.cb_confirmDelivery);

            // Only the first product is shown, so products must hold at least one entry.
            productName.setText(orderItemBean.products.get(0).productName);
            // For example, orderId 1234 displays 'Order Id: 1234'.
            orderId.setText("Order Id: " + orderItemBean.orderId);
            orderDate.setText("Order Placed on " + orderItemBean.placedDate);

            builder.setView(view);
            AlertDialog dialog = builder.show();
            cancelDialog.setOnClickListener(v -> dismissDialog(dialog, v));
            positiveBtnText.setOnClickListener(v -> confirmDelivery(cbConfirmDelivery, activityContext, listener, dialog, v));
        }
    }


    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void confirmDelivery(CheckBox cbConfirmDelivery, Activity activityContext, View.OnClickListener listener, AlertDialog dialog, View v) {
        // An unticked box leaves the dialog open, so the user can tick it and press continue
        // again.
        if (!cbConfirmDelivery.isChecked()) {
            Toast.makeText(activityContext, "Please confirm the order delivery", Toast.LENGTH_LONG).show();
        } else {
            // The listener runs before dismiss, so it sees the dialog still showing.
            listener.onClick(v);
            dialog.dismiss();
        }
    }
}
