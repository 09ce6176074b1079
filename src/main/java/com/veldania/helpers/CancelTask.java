/*
 * Handles the server's reply to an order cancellation request made through NetworkRequest, which
 * calls parseData and then either onResponse or onError. On a "Successful" status, the
 * OrderItemBean passed in is changed in place to a cancellation-requested look, and the caller is
 * told through OnCancelTaskListener. Failures and non-success replies only dismiss the loading
 * dialog and show a toast, so the listener is not called for them.
 */
package com.veldania.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the dialog, activity and order given to the constructor, so one instance serves one
 * request.
 */
public class CancelTask implements NetworkRequest.ResponseListener<String> {

    private Activity activity;
    private LoadingDialog progressDialog;
    private OnCancelTaskListener onCancelTaskListener;

    private OrderItemBean orderItemBean;

    public CancelTask(LoadingDialog progressDialog, Activity activity, OrderItemBean orderItemBean, OnCancelTaskListener onCancelTaskListener) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.orderItemBean = orderItemBean;
        this.onCancelTaskListener = onCancelTaskListener;
    }

    @Override
    public String parseData(String response) throws JSONException {
        // Returns the body unchanged; decoding happens in onResponse, where a JSON error is caught
        // and logged.
        return response;
    }

    @Override
    public void onResponse(String result) {
        // Dismissed before any branch, so the dialog closes whatever the outcome.
        LoadingDialog.dismiss(progressDialog);

        // When the login flag is missing or false, the reply body is ignored and the user is asked
        // to log in.
        if (PrefsHelper.getBoolean(activity, "login_status_new", false) == false) {
            if (null != onCancelTaskListener) {
                onCancelTaskListener.onCancelListener(false, orderItemBean.isCODOrder);
            }
            Toast.makeText(activity, activity.getString(R.string.plz_login_or_register), Toast.LENGTH_LONG).show();
        } else {
            if (null != result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String Status = JsonUtils.optString("status", jsonObject);
                    String msg = JsonUtils.optString("msg", jsonObject, "");
                    // Status is compared case-insensitively, so "successful" also counts; any
                    // other status falls through to the message toast.
                    if (Status != null && Status.equalsIgnoreCase("Successful")) {

                        if (!orderItemBean.isCODOrder) {
                            orderItemBean.statusName = "Refund Requested";
                            // Both order types get status "41"; only the label and colours differ.
                            orderItemBean.status = "41";
                            orderItemBean.textColor = Color.parseColor("#777777");
                            orderItemBean.strokeColor = Color.parseColor("#f1675b");
                            orderItemBean.backgroundColor = Color.parseColor("#00ffffff");
                        } else {
                            // cod order cancellation msg
                            orderItemBean.statusName = "Order on Hold - Cancellation Requested by Customer";
                            orderItemBean.status = "41";
                            orderItemBean.strokeColor = Color.parseColor("#f1675b");
                            orderItemBean.backgroundColor = Color.parseColor("#00ffffff");
                        }
                        // Clears cancellation, COD eligibility, editing and toShowEddPdd for
                        // either order type.
                        orderItemBean.isCancellationAllowed = 0;
                        orderItemBean.isECodEligible = false;
                        orderItemBean.isOrderEditable = false;
                        orderItemBean.toShowEddPdd = false;
                        orderItemBean.textColor = Color.parseColor("#f1675b");
                        if (null != onCancelTaskListener) {
                            // The caller gets isProcessFailed false and decides how to show the
                            // changed bean.
                            onCancelTaskListener.onCancelListener(false, orderItemBean.isCODOrder);
                        }
                    } else if (msg != null && !msg.isEmpty()) {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A malformed body is only logged; the dialog is already closed and no toast
                    // appears.
                    LogUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        LoadingDialog.dismiss(progressDialog);
        // Chooses the toast by connectivity: a server error when a network is available, otherwise
        // no connection.
        if (AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnCancelTaskListener {
        /**
         * Every call in this class passes false for isProcessFailed.
         */
        public void onCancelListener(boolean isProcessFailed, boolean isCODOrder);
    }
}
