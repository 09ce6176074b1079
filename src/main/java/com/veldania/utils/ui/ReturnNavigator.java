/*
 * Opens the return-detail screen or the courier-upload screen for one return item, passing its
 * fields as intent extras, through one lazily created shared instance.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;

import com.veldania.activities.myaccount.UploadCourierActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.bean.order.ReturnItemBean;

/**
 * Navigation helpers for the Return flow.
 * All methods do nothing when {@code activity} is null.
 */
public class ReturnNavigator {
    private static ReturnNavigator instance;

    private ReturnNavigator() { }

    public static ReturnNavigator getInstance() {
        if (instance == null) {
            instance = new ReturnNavigator();
        }
        return instance;
    }

    /**
     * Opens the {@link ReturnDetailActivity} for the given return item.
     */
    public void openReturnDetail(final Activity activity, final ReturnItemBean bean) {
        // Only activity is null-checked; a null bean throws when its fields are read.
        if (activity != null) {
            Intent intentReturnDetail = new Intent(activity, ReturnDetailActivity.class);
            intentReturnDetail.putExtra("return_id", bean.returnId);
            intentReturnDetail.putExtra("imagePath", bean.imagePath);
            // The "items" extra carries amount.
            intentReturnDetail.putExtra("items", bean.amount);
            activity.startActivity(intentReturnDetail);
        }
    }

    /**
     * Opens the {@link UploadCourierActivity} for the given return item.
     */
    public void openUploadCourier(final Activity activity, final ReturnItemBean bean) {
        if (activity != null) {
            Intent intentReturnDetail = new Intent(activity, UploadCourierActivity.class);
            intentReturnDetail.putExtra("return_id", bean.returnId);
            // Unlike openReturnDetail, this also sends order_id; the other three extras are the
            // same.
            intentReturnDetail.putExtra("order_id", bean.orderId);
            intentReturnDetail.putExtra("imagePath", bean.imagePath);
            intentReturnDetail.putExtra("items", bean.amount);
            activity.startActivity(intentReturnDetail);
        }
    }
}
