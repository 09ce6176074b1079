/*
 * Reads responses from the contact-sync and SMS-invite calls and reduces each one to the string
 * "success" or "failed". Both readers parse the text as JSON and report success only when a
 * "status" field reads as 200. The invite reader also shows the server's response.message as a
 * long toast through the view's context. Callers reach it through a lazily created shared
 * instance, which is the class's only state.
 */
package com.veldania.parser;

import android.app.Activity;
import android.widget.Toast;

import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import org.json.JSONObject;

public class UserContactsSynServerJsonParser {

    private static UserContactsSynServerJsonParser INSTANCE;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserContactsSynServerJsonParser getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (UserContactsSynServerJsonParser.class) {
                INSTANCE = new UserContactsSynServerJsonParser();
            }
        }
        return INSTANCE;
    }

    public String getSynAllContactParserResponse(String apiResponse) {
        // Starts as failed; empty text, invalid JSON, a missing "status" or any code other than
        // 200 leave it that way.
        String status = "failed";
        if (AppUtils2.isNotEmpty(apiResponse)) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                if (jsonObject.has("status")) {
                    int statusCode = JsonUtils.optInt("status", jsonObject);
                    if (statusCode == 200) {
                        status = "success";
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return status;
    }

    public String getSynSMSInviteParserResponse(final ContactListFragmentContracter.Views v_, String apiResponse) {
        // Same default and status rules as getSynAllContactParserResponse.
        String status = "failed";
        if (AppUtils2.isNotEmpty(apiResponse)) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                if (jsonObject.has("status")) {
                    int statusCode = JsonUtils.optInt("status", jsonObject);
                    if (statusCode == 200) {
                        // Status becomes success before the toast work, so a failure while reading
                        // the message or casting the context to Activity is logged and success is
                        // still returned.
                        status = "success";
                        final JSONObject jsonObjectResponse = JsonUtils.getJsonObject("response", jsonObject);
                        if (AppUtils2.isNotEmpty(jsonObjectResponse)) {
                            final String mes = JsonUtils.optString("message", jsonObjectResponse);
                            // runOnUiThread posts the toast to the main thread, since this method
                            // may run off it; the cast needs the view's context to be an Activity.
                            if (AppUtils2.isNotEmpty(mes)) {
                                ((Activity) v_.getContextValue()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(v_.getContextValue(), mes, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        status = "success";
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return status;
    }
}
