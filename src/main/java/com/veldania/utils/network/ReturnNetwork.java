/*
 * Sends two order-return requests over GET. One acts on a single return, showing a loading dialog
 * and reporting the outcome in toasts. The other loads one page of the current user's return
 * requests. Each method builds its URL from a ServiceUrls base plus query parameters and registers
 * a TokenRequester listener. In that listener, parseResponse reduces the body to a status string
 * or a list, and onSuccess or onError hands the result to the caller. No state is shared between
 * calls.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.order.ReturnItemBean;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnNetwork {

    /**
     * When offline, a toast is shown and the method returns without calling the listener.
     * Otherwise a loading dialog opens before the request and is dismissed in both onSuccess and
     * onError. The listener is called only when the parsed string is "success". Any other text is
     * shown to the user as a toast.
     */
    public void submitReturnAction(final Activity activity, String orderId, String returnId, final GenericItemListener<String> listener) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingDialog dialog = LoadingDialog.show(activity, "", "");
        TokenRequester.Listener<String> requestListener = new TokenRequester.Listener<String>() {

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = JsonUtils.optString("status", jsonObject);

                    if (!"fail".equalsIgnoreCase(status)) {
                        return status;
                    } else {
                        JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                        if (responseObj != null) {
                            status = JsonUtils.optString("error_msg", responseObj);
                            return status;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return activity.getString(R.string.error_server);
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(dialog);
                if ("success".equalsIgnoreCase(response)) {
                    listener.onResult(response, 0);
                } else {
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss(dialog);
                // The loading dialog is closed first, so a network failure does not leave it on
                // screen.
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };
        TokenRequester<String> requester = new TokenRequester<>(activity, requestListener);
        requester.setMethod(Request.Method.GET);
        requester.fetch(ServiceUrls.cancelReturnUrl + "&orderid=" + orderId + "&returnid=" + returnId);
    }

    /**
     * Parse problems give an empty list, while a network error gives null. Both arrive with code
     * 0, so callers can tell them apart only by null versus empty.
     */
    public void fetchReturnRequests(final Activity activity, int startIndex, int pageSize, final GenericItemListener<List<ReturnItemBean>> listener) {
        TokenRequester.Listener<List<ReturnItemBean>> requestListener = new TokenRequester.Listener<List<ReturnItemBean>>() {

            @Override
            public void onSuccess(List<ReturnItemBean> response) {
                listener.onResult(response, 0);
            }

            @Override
            public List<ReturnItemBean> parseResponse(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                    JSONArray jsonArray = JsonUtils.getJsonArray("return_requests", responseObj);
                    return ReturnItemBean.parseList(jsonArray);
                } catch (Exception e) {
                    // Any failure, whether bad JSON, a missing "response" or missing
                    // "return_requests", is logged and leads to the empty-list return below.
                    LogUtils.logException(e);
                }

                return new ArrayList<>();
            }

            @Override
            public void onError(VolleyError volleyError) {
                listener.onResult(null, 0);
            }
        };

        TokenRequester<List<ReturnItemBean>> requester = new TokenRequester<>(activity, requestListener);
        requester.setUseTokenParams(true);
        requester.setMethod(Request.Method.GET);

        // The user id comes from preferences and defaults to "", which sends an empty user_id
        // parameter.
        String userId = PrefsHelper.getString(activity, "user_id", "");

        // startIndex is sent as the page number as-is, and pageSize as the limit. For example,
        // startIndex 2 with pageSize 10 gives "&page=2&limit=10". Results come newest first by
        // return_id.
        String url = ServiceUrls.returnRequestListUrl + "&user_id=" + userId
                + "&page=" + startIndex + "&limit=" + pageSize + "&sort_by=return_id&sort_order=desc";
        requester.fetch(url);

    }
}
