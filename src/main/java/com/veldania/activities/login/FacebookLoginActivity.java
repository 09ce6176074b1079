/*
 * Starts a Facebook login that requests the email read permission and, on success, passes the
 * access token and a Base64-encoded Android ID to SocialLoginHandler, together with the caller's
 * cart and navigation flags. Subclasses call startFacebookLogin. The login result comes back
 * through onActivityResult, which forwards it to the static callbackManager so that the registered
 * callback runs. Every callback outcome clears callbackManager and dismisses the loading dialog,
 * so later activity results are no longer forwarded. onStop releases any googleApiClient that has
 * been assigned.
 */
package com.veldania.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SocialLoginHandler;
import com.veldania.view.LoadingDialog;

import java.util.Collections;

import org.json.JSONObject;

public abstract class FacebookLoginActivity extends BaseActivity {
    /**
     * Not assigned in this class; when it is non-null, onStop ends its auto-management and clears
     * it, so it is released at most once.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Static, so every instance shares it. It is null while no login is pending, and
     * onActivityResult uses that to decide whether to forward a result.
     */
    private static CallbackManager callbackManager;
    private static final String logTag = FacebookLoginActivity.class.getName();
    private LoadingDialog loadingDialog;

    protected FacebookLoginActivity() {
    }

    protected void startFacebookLogin(final int loginType, final boolean fromCart, final boolean openCart,
                                      final CartBean cartBean, final boolean afterPayment, final boolean openAddress,
                                      final boolean fromC2b, final boolean fromCBonCart, final boolean isTryandBuy) {
        // Do facebook login
        loadingDialog = LoadingDialog.show(this);
        // A new manager is made for each attempt. It has to exist before the Facebook screen
        // returns, because onActivityResult routes the result through it.
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered just after the login starts; the outcome only arrives later,
        // through onActivityResult, so that ordering still works.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Cleared before anything else, so a repeated activity result is not
                        // forwarded into this finished attempt.
                        callbackManager = null;
                        LoadingDialog.dismiss(loadingDialog);
                        if (loginResult != null) {
                            JSONObject params = new JSONObject();
                            try {
                                String fbPassword = "YOUR_API_KEY";
                                params.put("key", fbPassword);
                                params.put("token", loginResult.getAccessToken().getToken());
                                // The Android ID is sent Base64-encoded under android_id, next to
                                // the request key and the Facebook access token.
                                params.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(FacebookLoginActivity.this)));
                            } catch (Exception e) {
                                // A JSON failure is only logged; SocialLoginHandler still runs
                                // with whatever fields were put before the failure.
                                LogUtils.logException(e);
                            }
                            new SocialLoginHandler(FacebookLoginActivity.this, params, AppConfig.LoginType.FACEBOOK, loginType, fromCart, cartBean, openCart, false, "", afterPayment, openAddress, fromC2b, fromCBonCart, isTryandBuy);

                            String type = "";
                            // loginType 1 tracks "Fb Login complete" and 2 tracks "Fb Registration
                            // complete"; any other value tracks an empty event name.
                            if (loginType == 1) {
                                type = "Fb Login complete";
                            } else if (loginType == 2) {
                                type = "Fb Registration complete";
                            }

                            try {
                                AppsFlyerTracker.trackEventWithValue(FacebookLoginActivity.this, type, "");
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        callbackManager = null;
                        LoadingDialog.dismiss(loadingDialog);
                        Toast.makeText(FacebookLoginActivity.this, "Facebook login cancelled.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        callbackManager = null;
                        LoadingDialog.dismiss(loadingDialog);
                        Toast.makeText(FacebookLoginActivity.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A failure in the superclass handler is logged, so the Facebook forwarding below
            // still runs.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LogUtils.logCrashlytics(logTag + " onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // Only forwards while a login started by startFacebookLogin is pending; after any callback
        // has fired, results are ignored here.
        if (AppUtils2.isNotEmpty(callbackManager)) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebugTag(logTag, "oncreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (googleApiClient != null) {
                // stop google apiclient
                LogUtils.logDebugTag(logTag, "onStop");
                // Stops the client's auto-management for this activity before the reference is
                // dropped.
                googleApiClient.stopAutoManage(this);
                googleApiClient = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
