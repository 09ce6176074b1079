/*
 * Runs Facebook sign-in for the activities that extend it, and keeps a Google API client for the
 * Credentials API tied to the activity's lifecycle. A subclass calls startFacebookLoginProcess,
 * which stores the caller's flags, shows a loading dialog, creates a new callback manager and
 * starts the login. The login result comes back through onActivityResult, which passes it to the
 * callback manager. The callback then builds a request for SocialLoginHandler and records an
 * analytics event. The callback manager is a static field that each callback clears, and the
 * Google client is built in onCreate and released in onStop.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SocialLoginHandler;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookAndGoogleLoginActivity extends VeldaniaBaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = FacebookAndGoogleLoginActivity.class.getName();
    private static final int GOOGLE_SIGN_IN = 909;

    protected GoogleApiClient mGoogleApiClient;

    private LoadingDialog customProgressDialog;

    /**
     * Static, so it is shared by every instance of this class; startFacebookLoginProcess sets it
     * and each of onSuccess, onCancel and onError sets it back to null.
     */
    private static CallbackManager callbackManager;
    /**
     * These flags are copied from startFacebookLoginProcess arguments so the callback's request to
     * SocialLoginHandler carries the context the login was started from.
     */
    private boolean isFromCart, isFromLogin, isFromResale, isFromPaymentResult, isFromReferralScreen, isFromPDPGetLikeNow, isFromPDPGetLikerList, isFromPDPGetLikesInvite;
    private CartBean cartBean;
    private String orderId;

    /**
     * Values for the FROM argument of startFacebookLoginProcess; they only choose which analytics
     * event name onSuccess records.
     */
    public interface FACEBOKLOGIN {
        int THROUGH_LOGIN_SCREEN = 1;
        int THROUGH_REGISTRATION_SCREEN = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebugTag(TAG, "oncreate");
        connectGoogleApiClient();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call is wrapped so that an exception there still lets the result reach the
        // Facebook callback manager below.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LogUtils.logException(TAG + " onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        // The Facebook SDK fires the registered FacebookCallback only when the login activity's
        // result is handed to the same CallbackManager it was registered with.
        if (AppUtils2.isNotEmpty(callbackManager)) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Starts the Facebook login flow and hands the obtained token to SocialLoginHandler.
     */

    protected void startFacebookLoginProcess(final int FROM, final boolean isFromCart, final boolean isFromLogin, final CartBean cartBean, boolean isFromResale, final boolean isFromReferralScreen, final boolean isFromPDPGetLikesInvite, final boolean isFromPDPGetLikeNow, final boolean isFromPDPGetLikerList) {
        this.isFromCart = isFromCart;
        this.isFromLogin = isFromLogin;
        this.cartBean = cartBean;
        this.isFromResale = isFromResale;
        this.isFromReferralScreen = isFromReferralScreen;
        this.isFromPDPGetLikeNow = isFromPDPGetLikeNow;
        this.isFromPDPGetLikerList = isFromPDPGetLikerList;
        this.isFromPDPGetLikesInvite = isFromPDPGetLikesInvite;
        // The dialog is dismissed in each of the three Facebook callbacks, and also in
        // onConnectionFailed.
        customProgressDialog = LoadingDialog.show(FacebookAndGoogleLoginActivity.this);
        // A new manager is created for each attempt, replacing any earlier one in the static
        // field.
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered after the login starts; it still receives the result, because
        // that result only arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callbackManager = null;
                LoadingDialog.dismiss(customProgressDialog);
                if (loginResult != null) {
                    // The body holds the key, the Facebook access token and the Base64-encoded
                    // Android ID; if a put throws, the error is logged and the partly filled
                    // object is still sent.
                    JSONObject reqObj = new JSONObject();
                    try {
                        reqObj.put("key", "YOUR_API_KEY");
                        reqObj.put("token", loginResult.getAccessToken().getToken());
                        reqObj.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(FacebookAndGoogleLoginActivity.this)));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // The handler is built only for what its constructor does; no reference to it
                    // is kept.
                    new SocialLoginHandler(FacebookAndGoogleLoginActivity.this, reqObj, AppConfig.LoginType.FACEBOOK, FROM, isFromCart, cartBean, isFromLogin, isFromPaymentResult, orderId, isFromResale, isFromReferralScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);

                    // Example: FROM 1 gives "Fb Login complete", FROM 2 gives "Fb Registration
                    // complete", and any other value tracks an empty event name.
                    String appsFlyerEventToTrack = "";
                    if (FROM == FACEBOKLOGIN.THROUGH_LOGIN_SCREEN) {
                        appsFlyerEventToTrack = "Fb Login complete";
                    } else if (FROM == FACEBOKLOGIN.THROUGH_REGISTRATION_SCREEN) {
                        appsFlyerEventToTrack = "Fb Registration complete";
                    }
                    // Tracking errors are logged and swallowed, so they cannot undo a login that
                    // has already been handed off.
                    try {
                        AppsFlyerTracker.trackEventWithValue(FacebookAndGoogleLoginActivity.this, appsFlyerEventToTrack, "");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onCancel() {
                callbackManager = null;
                LoadingDialog.dismiss(customProgressDialog);
                Toast.makeText(FacebookAndGoogleLoginActivity.this, "Facebook login cancelled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                callbackManager = null;
                LoadingDialog.dismiss(customProgressDialog);
                Toast.makeText(FacebookAndGoogleLoginActivity.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the client only once while the field is non-null and returns the existing one
     * otherwise; if building throws, the field stays null and null is returned. enableAutoManage
     * lets the activity's lifecycle connect and disconnect the client.
     */
    protected GoogleApiClient connectGoogleApiClient() {
        if (mGoogleApiClient == null) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
                LogUtils.logDebugTag(TAG, "connectGoogleApiClient new builder");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return mGoogleApiClient;
    }


    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LoadingDialog.dismiss(customProgressDialog);
    }

    /**
     * Stops auto-management and drops the client. onCreate is the only caller shown, so after a
     * stop the field stays null until connectGoogleApiClient is called again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mGoogleApiClient != null) {
                LogUtils.logDebugTag(TAG, "onStop");
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
