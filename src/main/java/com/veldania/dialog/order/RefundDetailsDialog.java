/*
 * Shows a refund confirmation message for an order. The payment list is bound to the RecyclerView,
 * but that view is hidden, so only the text line is seen. When couponCode equals "6", the message
 * inserts orderItemBean.trackingUrl before the word Cluesbucks; otherwise it says CluesBucks go
 * back to the original payment source. OK dismisses the dialog and then notifies the caller's
 * listener, while the close icon only dismisses.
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

public class RefundDetailsDialog {
    public void showRefundDetails(Activity activityContext, OrderItemBean orderItemBean, View.OnClickListener listener) {
        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.layout_refund__dialog_prepaid_order, null);
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            ImageView ivClose=(ImageView)view.findViewById(R.id.iv_close);
            RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(activityContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives paymentInfos even though the list is hidden below. paymentInfos
            // may be null here, as the checks further down allow.
            recyclerView.setAdapter(new RefundConfirmationAdapter(orderItemBean.paymentInfos));
            recyclerView.setVisibility(View.GONE);
            tv_info.setVisibility(View.VISIBLE);
            // couponCode is dereferenced, so it must not be null. Both "6" branches set the same
            // text, whether paymentInfos is null or not.
            if(orderItemBean.couponCode.equals("6") && orderItemBean.paymentInfos!=null) {
                tv_info.setText("Thank you, We will refund "+ orderItemBean.trackingUrl +" Cluesbucks in the bank detail provided by you.");
            } else if(orderItemBean.couponCode.equals("6") && orderItemBean.paymentInfos==null) {
                tv_info.setText("Thank you, We will refund "+ orderItemBean.trackingUrl +" Cluesbucks in the bank detail provided by you.");
            } else {
                tv_info.setText("Thank you,CluesBucks will be refunded to the original payment source");
            }
            ivClose.setOnClickListener(v -> dismissDialog(dialog, v));
            // Unlike the close icon, OK also reports to the listener.
            view.findViewById(R.id.tv_ok).setOnClickListener(v -> confirmAndDismiss(dialog, listener, v));
            dialog.show();
        }
    }

    private static void confirmAndDismiss(AlertDialog dialog, View.OnClickListener listener, View v) {
        // Dismissing before the callback means the listener runs while the dialog is already
        // closing.
        dialog.dismiss();
        listener.onClick(v);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
