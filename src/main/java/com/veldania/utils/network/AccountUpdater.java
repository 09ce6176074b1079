/*
 * Asks the server to send an OTP so the signed-in user's phone number can be changed. updatePhone
 * shows a loading dialog, builds a POST body from the stored user_id, the new number and the
 * encoded Android id, and sends it with token auth. parseResponse reduces the reply to "success"
 * or an error message and saves the number on success. onSuccess and onError then close the dialog
 * and either call the listener or show a toast.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's phone number: asks the server to send an OTP to the new number.
 * Once it is sent, the number is stored as "phone" (the OTP screen verifies it from there) and the
 * listener gets it with code 0; a refusal is shown as a toast.
 */
public class AccountUpdater {

    public void updatePhone(final Activity activity, final String phone, final GenericItemListener<String> listener) {
        // The dialog is shown before the request and closed in both callbacks. A failure inside
        // parseResponse goes to whatever path TokenRequester takes, not to these two callbacks.
        final LoadingDialog loadingDialog = LoadingDialog.show(activity);
        JSONObject body = new JSONObject();
        try {
            body.put("key", "YOUR_API_KEY");
            // With no stored user_id, an empty string is sent.
            body.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            body.put("phone", phone);
            body.put("passwordmandatory", "0");
            body.put("password", "");
            body.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(activity)));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester<String> requester = new TokenRequester<>(activity, new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) throws JSONException {
                JSONObject root = new JSONObject(response);
                if ("success".equals(JsonUtils.optString("status", root))) {
                    // The number is saved during parsing, so it is already stored when onSuccess
                    // runs.
                    PrefsHelper.putString(activity, "phone", phone);
                    return "success";
                }
                JSONArray errors = JsonUtils.getJsonArray("errors", JsonUtils.getJsonObject("extra", root));
                // The message of the first entry in extra.errors wins, and the top-level message
                // is the fallback. For {"extra":{"errors":[{"message":"taken"}]}} the toast reads
                // "taken".
                return errors != null && errors.length() > 0 ? errors.getJSONObject(0).getString("message") : JsonUtils.optString("message", root);
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss(loadingDialog);
                if ("success".equals(result)) {
                    // Code 0 tells the listener the OTP was sent to the given number.
                    listener.onResult(phone, 0);
                } else {
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                // The toast text depends on connectivity at the time of the error: a server error
                // when a network is available, otherwise a no-connection message.
                Toast.makeText(activity, activity.getString(AppUtils2.isNetworkAvailable(activity) ? R.string.error_server : R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        });
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(body.toString());
        requester.setTokenAuth(true);
        requester.fetch(new ApiUrls().updatePhoneSendOtpUrl());
    }
}
