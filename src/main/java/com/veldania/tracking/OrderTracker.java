/*
 * Reports order screens to AnalyticsTracker. One method sends the first order-cancellation step
 * for an order and its first product, and the other records the My Orders page view and writes a
 * log line. Both catch their own exceptions.
 */
package com.veldania.tracking;

import android.app.Activity;

import com.veldania.bean.order.OrderItemBean;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;

public class OrderTracker {

    public static void trackOrderCancellation(Activity activity, OrderItemBean mOrderList){
        try{
            // Hashtable rejects null values, so a null orderId or productId throws here and the
            // catch prints it; no event is sent.
            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            tracking_data.put("myapp.cancelStep1", "1");
            tracking_data.put("order.purchaseid", mOrderList.orderId);
            // Only the first product is reported, wrapped as ";id;;", so product id 123 becomes
            // ";123;;". An empty products list throws IndexOutOfBoundsException before anything is
            // sent.
            tracking_data.put("&&products", ";"+mOrderList.products.get(0).productId+";;");
            AnalyticsTracker.trackAction(activity, "myapp.orderCancellationStep1", tracking_data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackMyOrdersPage(Activity ctx){
        try {
            Hashtable<String, Object> tracking_data = new Hashtable<String, Object>();
            tracking_data.put("pageName.page", "Home:My Account:My Orders");
            tracking_data.put("cat.pageType", "My Orders");
            tracking_data.put("cat.subLevProp", "My Orders");
            tracking_data.put("cat.metaLevProp", "My Account: My Orders");
            tracking_data.put("cat.leafLevProp", "My Orders");
            // The log line is written only after trackState returns without throwing.
            AnalyticsTracker.trackState(ctx, "Home:My Account:My Orders", tracking_data);
            LogUtils.logCrashlytics("Order History Fragment Opened.");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
