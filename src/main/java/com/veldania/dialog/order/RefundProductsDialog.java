/*
 * Lists the order's payment entries in a RecyclerView inside the shared prepaid-order refund
 * layout, with the text line hidden. OK calls the caller's listener and then dismisses. The close
 * icon, the back key and outside taps only dismiss.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.RefundConfirmationAdapter;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.utils.AppUtils2;

public class RefundProductsDialog {
    public void showRefundProducts(Activity activityContext, OrderItemBean orderItemBean, View.OnClickListener listener) {

        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.layout_refund__dialog_prepaid_order, null);
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            dialog.setCancelable(true);
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
            RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(activityContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // paymentInfos goes straight to RefundConfirmationAdapter, so what an empty or null
            // list shows is up to that adapter.
            recyclerView.setAdapter(new RefundConfirmationAdapter(orderItemBean.paymentInfos));
            // Visibility here is the inverse of RefundDetailsDialog and
            // RefundOriginalSourceDialog, which use the same layout but show only the text.
            recyclerView.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.GONE);

            // Close skips the listener, so the caller hears only about OK presses.
            ivClose.setOnClickListener(v -> dismissDialog(dialog, v));
            // OK notifies the listener first and then dismisses, so the listener sees the dialog
            // still showing.
            view.findViewById(R.id.tv_ok).setOnClickListener(v -> notifyAndDismiss(listener, dialog, v));
            dialog.show();
        }
    }

    private static void notifyAndDismiss(View.OnClickListener listener, AlertDialog dialog, View v) {
        listener.onClick(v);
        dialog.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
