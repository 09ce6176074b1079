/*
 * Network calls for the orders screen: a paged list of the user's orders, and switching an order's
 * refund to a bank account id. Both send GET requests through TokenRequester with token params.
 * fetchOrders returns parsed results to the caller's own listener. requestRefund reduces the reply
 * to a status code for a GenericItemListener.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Order-list calls of the orders screen: one page of the user's orders, and moving an order's
 * refund to another mode.
 */
public class OrderApi {
    /**
     * Created lazily on first use. The class holds no per-call state, so one instance serves every
     * caller.
     */
    private static OrderApi instance;

    public static OrderApi getInstance() {
        if (instance == null) {
            instance = new OrderApi();
        }
        return instance;
    }

    /**
     * One page of the user's orders, newest first; a non-empty query searches the ordered products.
     */
    public void fetchOrders(Activity activity, int page, int limit, String query, TokenRequester.Listener<List<OrderItemBean>> listener) {
        TokenRequester<List<OrderItemBean>> requester = new TokenRequester<>(activity, listener);
        requester.setUseTokenParams(true);
        // Caching is off so that a fresh page is fetched each time, for example after an order
        // changes.
        requester.setShouldCache(false);
        requester.setMethod(Request.Method.GET);
        // Parameters are added with '&', so ordersUrl must already contain a query string. page
        // and limit go into the URL exactly as given.
        String url = ServiceUrls.ordersUrl + "&user_id=" + PrefsHelper.getString(activity, "user_id", "")
                + "&page=" + page + "&limit=" + limit + "&sort_by=order_id&sort_order=desc";
        // A blank or whitespace-only query adds no search parameter. A real query is URL-encoded,
        // so spaces and '&' in it cannot break the URL.
        if (query != null && !query.trim().isEmpty()) {
            url += "&orderedproductsearch=" + Uri.encode(query);
        }
        requester.fetch(url);
    }

    /**
     * Moves the order's refund to the given user NEFT id; the listener gets the raw answer and 0
     * when the server accepted it, 1 otherwise.
     */
    public void requestRefund(Activity activity, OrderItemBean orderItem, String userNeftId, final GenericItemListener<String> listener) {
        TokenRequester<String> requester = new TokenRequester<>(activity, new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onSuccess(String response) {
                // The status starts as failure and becomes 0 only when both checks below pass.
                int status = 1;
                try {
                    JSONObject json = new JSONObject(response);
                    // Both the top-level status 200 and response.success 1 are needed.
                    // {"status":200,"response":{"success":0}} still gives 1.
                    if (JsonUtils.optInt("status", json) == 200
                            && JsonUtils.optInt("success", JsonUtils.getJsonObject("response", json)) == 1) {
                        status = 0;
                    }
                } catch (Exception e) {
                    status = 1;
                }
                listener.onResult(response, status);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error, the listener gets a null body with code 1, so it must handle
                // null.
                listener.onResult(null, 1);
            }
        });
        requester.setUseTokenParams(true);
        requester.setMethod(Request.Method.GET);
        // refundId and userNeftId are added without encoding, so they must already be safe to
        // place in a URL.
        requester.fetch(ServiceUrls.changeRefundModeUrl + "&refund_id=" + orderItem.refundId + "&user_neft_id=" + userNeftId);
    }
}
