/*
 * Runs an entry step: it reads an inbound deep link, requests a marketing id for the device's
 * Android id, and forwards to SplashActivity with the link in "fb_linkurl". The forward happens on
 * success and on a network error alike. A usable id that is not from the configured test device is
 * stored in app preferences and in the APP_MEASUREMENT_CACHE preferences. Otherwise
 * IS_TRACKING_FIRST_LAUNCH is set to true.
 */
package com.veldania.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.veldania.SplashActivity;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import org.json.JSONObject;

public class VeldaniaActivity extends BaseActivity {

    /**
     * Holds the link read in onCreate, or an empty string, until it is passed on to
     * SplashActivity.
     */
    private String deepLinkUrl;
    private void fetchMarketingId() {
        TokenRequester.Listener<String> listener =
                new TokenRequester.Listener<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // A null result from parseResponse, or a matching test device, skips
                        // storing and sets IS_TRACKING_FIRST_LAUNCH to true instead.
                        if (AppUtils2.isNotEmpty(result) && !isTestDevice()) {
                            try {
                                PrefsHelper.putString(VeldaniaActivity.this, "omniture_visiter_marketing_id", result);

                                SharedPreferences preferences = getApplicationContext().getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE);
                                if (preferences != null) {
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString("ADBMOBILE_PERSISTED_MID", result);
                                    edit.apply();
                                }

                                // IS_MCID_RETAINED is set only when AppUtils.consumeNewInstall
                                // returns true.
                                if (AppUtils.consumeNewInstall(VeldaniaActivity.this))
                                    PrefsHelper.putBoolean(VeldaniaActivity.this, "IS_MCID_RETAINED", true);

                                PrefsHelper.putBoolean(VeldaniaActivity.this, "IS_TRACKING_FIRST_LAUNCH", false);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else {
                            PrefsHelper.putBoolean(VeldaniaActivity.this, "IS_TRACKING_FIRST_LAUNCH", true);
                        }
                        // Navigation happens after the preference writes, whether or not they
                        // succeeded.
                        Intent intent = new Intent(VeldaniaActivity.this, SplashActivity.class);
                        intent.putExtra("fb_linkurl", deepLinkUrl);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }

                    @Override
                    public String parseResponse(String raw) {
                        try {
                            if (AppUtils2.isNotEmpty(raw)) {
                                JSONObject json = new JSONObject(raw);
                                if (json.getString("msg").equalsIgnoreCase("success")) {
                                    if (json.has("response"))
                                        return json.getJSONObject("response").getString("mcid");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    // A failed request still moves on to the splash screen, with the same deep
                    // link.
                    @Override
                    public void onError(VolleyError error) {
                        Intent intent = new Intent(VeldaniaActivity.this, SplashActivity.class);
                        intent.putExtra("fb_linkurl", deepLinkUrl);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }                };
        new TokenRequester<>(this, listener)
                .fetch(ServiceUrls.mcidUrl + "&android_id=" + AppUtils2.getAndroidId(this));
    }

    /**
     * If the lookup throws or returns null, the toString call fails and the catch returns an empty
     * string.
     */
    private String readDeepLink() {
        try {
            return bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent()).toString();
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Logs the Android id, then reports a match against one fixed id, and only while
     * AppConfig.testDeviceCheckEnabled is true.
     */
    private boolean isTestDevice() {
        LogUtils.logDebugTag("Veldania", "Android Id = " + AppUtils2.getAndroidId(this));
        return AppConfig.testDeviceCheckEnabled && "cc73a77681fb846f".equalsIgnoreCase(AppUtils2.getAndroidId(this));
    }

    protected void onCreate(Bundle bundle) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(bundle);
        deepLinkUrl = readDeepLink();
        fetchMarketingId();
    }
}
