/*
 * Lets the user pick one product from an order to return, then opens the return request for it
 * through OrderNavigator. The list adapter holds the selected position: a row tap stores it and
 * redraws the list, and continue reads it back to choose the product. Continue, cancel and the
 * close icon all dismiss the dialog. Only continue with a position inside the product list
 * navigates.
 */
package com.veldania.dialog.order;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.OrderNavigator;

import java.util.List;

public class ReturnProductDialog {
    public void showReturnProduct(Activity activityContext, List<OrderProductBean> products, OrderItemBean orderItemBean, OrderNavigator orderNavigator) {
        if (AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            View view = View.inflate(activityContext, R.layout.dialog_return_product, null);
            ListView products_list = (ListView) view.findViewById(R.id.product_names);
            TextView tv_continue = (TextView) view.findViewById(R.id.tv_continue);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            View close_icon = view.findViewById(R.id.iv_close_return_dialog);

            // The adapter and the continue handler share the same products list, so a position
            // stored by the adapter indexes straight into it.
            final OrderDetailsActivity.ReturnProductAdapter adapter = new OrderDetailsActivity.ReturnProductAdapter(products,activityContext);
            products_list.setAdapter(adapter);
            products_list.setOnItemClickListener((parent, itemView, position, id) -> onProductSelected(adapter, parent, itemView, position, id));
            builder.setView(view);
            final AlertDialog dialog = builder.show();

            tv_continue.setOnClickListener(v -> confirmReturnProduct(adapter, products, orderNavigator, orderItemBean, dialog, v));
            tv_cancel.setOnClickListener(v -> dismissOnCancel(dialog, v));
            close_icon.setOnClickListener(v -> dismissOnClose(dialog, v));
        }
    }

    private static void confirmReturnProduct(OrderDetailsActivity.ReturnProductAdapter adapter, List<OrderProductBean> products, OrderNavigator orderNavigator, OrderItemBean orderItemBean, AlertDialog dialog, View v) {

        // The bounds check guards against an unset or out-of-range selection. With three products,
        // only positions 0 to 2 navigate; anything else just closes the dialog.
        if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < products.size()) {
            orderNavigator.openReturnRequest(orderItemBean, products.get(adapter.getSelectedPosition()));
        }
        // The dialog is dismissed whether or not a product was chosen.
        dialog.dismiss();
    }

    private static void dismissOnClose(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissOnCancel(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onProductSelected(OrderDetailsActivity.ReturnProductAdapter adapter, AdapterView<?> parent, View itemView, int position, long id) {
        adapter.setSelectedPosition(position);
        // notifyDataSetChanged rebinds every row, so each row reflects the new selected position.
        adapter.notifyDataSetChanged();
    }
}
