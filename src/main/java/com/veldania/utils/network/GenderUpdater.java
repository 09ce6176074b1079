/*
 * Sends the user's gender to the backend as a POST. The listener ignores both the reply and any
 * error, so callers get no result or confirmation either way.
 */
package com.veldania.utils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;

import org.json.JSONObject;

public class GenderUpdater {

    /**
     * gId 1 maps to "M", and every other value, including 0 and negatives, maps to "F". Any
     * exception while building or sending the request is logged rather than thrown.
     */
    public void updateGender(Context context, int gId) {
        try {
            JSONObject body = new JSONObject();
            String gender = gId == 1 ? "M" : "F";
            body.put("gender", gender);

            TokenRequester<String> requester = new TokenRequester<>(context, new TokenRequester.Listener<String>() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public String parseResponse(String s) {
                    return null;
                }

                @Override
                public void onError(VolleyError volleyError) {

                }
            });

            requester.setMethod(Request.Method.POST);
            requester.setUseTokenParams(true);
            requester.setAppendToBody(true);
            requester.setRequestBody(body.toString());
            requester.fetch(ServiceUrls.genderUrl);
        }  catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
