/*
 * Builds and shows a modal alert dialog listing bulk price tiers, with one inflated row per
 * PriceInfoBean showing its quantity, price and shipping cost, the last two prefixed by the rupee
 * symbol string resource. Nothing is shown when the list is empty, when the context is not a
 * HomeActivity, or when AppUtils2 reports the context as not alive.
 */
package com.veldania.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class BulkDiscountDialog {
    public void showBulkDiscountDialog(Context context, List<PriceInfoBean> list) {

        if (!AppUtils2.isNotEmpty(list)) {
            return;
        }

        // The row inflater is taken only from a HomeActivity, and any other context makes the
        // method return silently without a dialog.
        LayoutInflater inflater = null;
        if (context instanceof HomeActivity) {
            inflater = ((HomeActivity) context).getLayoutInflater();
        } else {
            return;
        }
        if (!AppUtils2.isContextAlive(context))
            return;
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Bulk Discount");

        View dialogView = View.inflate(context, R.layout.dialog_bulkdiscount, null);

        LinearLayout bulkDiscountLl = (LinearLayout) dialogView.findViewById(R.id.ll_bulk_discount_table);

        for (int i = 0; i < list.size(); i++) {
            // Inflated with attachToRoot false, so the row gets the table's layout params but
            // joins the table only after its fields are filled.
            View rowView = inflater.inflate(R.layout.row_bulkdiscount_row, bulkDiscountLl, false);
            // Each row has its own try, so a row whose views or data throw is logged and left out
            // while the remaining tiers still show.
            try {
                TextView qtyTv = (TextView) rowView.findViewById(R.id.tv_qty);
                TextView priceTv = (TextView) rowView.findViewById(R.id.tv_price);
                TextView shppingCostTv = (TextView) rowView.findViewById(R.id.tv_shipping_cost);

                qtyTv.setTypeface(Typeface.DEFAULT);
                priceTv.setTypeface(Typeface.DEFAULT);
                shppingCostTv.setTypeface(Typeface.DEFAULT);

                qtyTv.setText(list.get(i).quantity);
                priceTv.setText(context.getString(R.string.rupee_symbol) + " " + list.get(i).price);

                // A null shipping cost is shown as the rupee symbol followed by 0.
                if (list.get(i).shippingCost != null) {
                    shppingCostTv.setText(context.getString(R.string.rupee_symbol) + " " + list.get(i).shippingCost);
                } else {
                    shppingCostTv.setText(context.getString(R.string.rupee_symbol) + " " + "0");

                }
                bulkDiscountLl.addView(rowView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a null listener, the OK button only dismisses the dialog.
        adb.setPositiveButton("OK", null);
        adb.setView(dialogView);

        adb.show();
    }
}
