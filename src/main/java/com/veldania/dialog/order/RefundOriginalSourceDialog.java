/*
 * Tells the user the refund will go to the original payment source and reports the acknowledgment
 * through the caller's listener. It reuses the prepaid-order refund layout, binding the order's
 * payment list to the RecyclerView but hiding it, so only the fixed message shows. OK notifies the
 * listener and then dismisses.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.RefundConfirmationAdapter;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.utils.AppUtils2;

public class RefundOriginalSourceDialog {
    public void showRefundToOriginalSource(Activity activityContext, OrderItemBean orderItemBean, View.OnClickListener listener) {
        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.layout_refund__dialog_prepaid_order, null);
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            // The dialog is cancelable, so back or an outside tap closes it without calling the
            // listener; only OK reports.
            dialog.setCancelable(true);
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(activityContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new RefundConfirmationAdapter(orderItemBean.paymentInfos));
            // The list is hidden and the text shown, the same split as in RefundDetailsDialog.
            recyclerView.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(activityContext.getString(R.string.refund_will_be_made_to_orignal_source));
            view.findViewById(R.id.tv_ok).setOnClickListener(v -> notifyAndDismiss(listener, dialog, v));
            dialog.show();
        }
    }

    private static void notifyAndDismiss(View.OnClickListener listener, AlertDialog dialog, View v) {
        // The listener runs before dismiss, while the dialog is still showing.
        listener.onClick(v);
        dialog.dismiss();
    }
}
