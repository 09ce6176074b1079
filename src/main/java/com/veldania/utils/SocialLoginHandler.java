/*
 * Runs a social sign-in or sign-up against the backend and then decides where the user goes next.
 * The constructor stores the caller's navigation flags and shows a loading dialog. It then picks
 * an endpoint from the LoginType and posts the request body through TokenRequester. The inner
 * LoginResponseListener turns the raw reply into either "success" or a message to show, saving
 * user details along the way. The emailRequired field is set while parsing and read later in
 * onSuccess. Both onSuccess and onError dismiss the dialog opened by the constructor.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.moengage.core.Properties;
import com.veldania.R;
import com.veldania.activities.login.FbLinkEmailActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.network.TokenRequester;
import com.veldania.parser.UserParser;
import com.veldania.properties.AppConfig.LoginType;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHandler {

    /**
     * Shown in the constructor before the request goes out, and dismissed at the start of both
     * onSuccess and onError.
     */
    private LoadingDialog progressDialog;
    private Activity activity;
    private LoginType loginType;
    /**
     * fromCart picks the finish-with-RESULT_OK route after a successful login. fromCart,
     * isFromLogin and cart are also forwarded to FbLinkEmailActivity when a FACEBOOK login fails
     * for lack of an email.
     */
    private boolean fromCart, isFromLogin;
    private boolean fromOrder;
    private String orderId;
    /**
     * onSuccess checks these flags in a fixed order: isC2bLogin, fromOrder, fromCart,
     * returnsResult, then fromProfile/fromCheckout/fromAccount. The first true one decides, so
     * with fromOrder and fromCart both set, only the order details screen opens.
     */
    private boolean isC2bLogin, returnsResult, fromCheckout, fromProfile, fromAccount;
    private CartBean cart;
    /**
     * Set only while parsing a failed FACEBOOK reply whose errors contain key "email" with value
     * "null". Nothing resets it, so once true it stays true for the life of this handler.
     */
    private boolean emailRequired;

    /**
     * loginMode 1 means login and 2 means registration. The listener uses it for its error text
     * and analytics labels. body must not be null, because its toString() becomes the request
     * body.
     */
    public SocialLoginHandler(Activity activity, JSONObject body, LoginType loginType, int loginMode, boolean fromCart, CartBean cart, boolean isFromLogin, boolean fromOrder, String orderId, boolean isC2bLogin, final boolean returnsResult, final boolean fromCheckout, boolean fromProfile, boolean fromAccount) {
        this.loginType = loginType;
        this.activity = activity;
        progressDialog = LoadingDialog.show(activity, "", "", false);
        this.fromCart = fromCart;
        this.cart = cart;
        this.isFromLogin = isFromLogin;
        this.fromOrder = fromOrder;
        this.orderId = orderId;
        this.isC2bLogin = isC2bLogin;
        this.returnsResult = returnsResult;
        this.fromCheckout = fromCheckout;
        this.fromProfile = fromProfile;
        this.fromAccount = fromAccount;

        // Only GOOGLE, FACEBOOK and TRUE_CALLER are given an endpoint; any other loginType leaves
        // url null.
        String url = null;
        if (loginType == LoginType.GOOGLE) {
            url = new ApiUrls().gLoginUrl();
        } else if (loginType == LoginType.FACEBOOK) {
            url = new ApiUrls().fbLoginUrl();
        } else if (loginType == LoginType.TRUE_CALLER) {
            url = new ApiUrls().tcLoginUrl();
        }

        // the login request is sent as soon as the handler is created
        LoginResponseListener mListener = new LoginResponseListener(loginMode);
        TokenRequester<String> requester = new TokenRequester<>(activity, mListener);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(body.toString());
        requester.setNetworkRetryAllowed(true);
        requester.setTokenAuth(true);
        requester.fetch(url);
    }

    /**
     * Sends a link event named "failure" carrying the given login/register label. Any exception
     * from analytics is logged and swallowed, so tracking cannot interrupt the login flow.
     */
    private void trackFailure(String event) {
        try {
            new AnalyticsTracker.LinkEventBuilder().setLoginRegister(event).setLinkName("failure").trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same as trackFailure, but the link name is the provider's short name, such as "FB", "Gmail"
     * or "TC".
     */
    private void trackEvent(String action, String loginType) {
        try {
            new AnalyticsTracker.LinkEventBuilder().setLoginRegister(action).setLinkName(loginType).trackLink(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An inner class, so it reads and writes the handler's fields (activity, loginType,
     * emailRequired and the navigation flags) directly.
     */
    class LoginResponseListener implements TokenRequester.Listener<String> {

        int loginMode;
        /**
         * Starts as "Error". loginMode 1 turns it into the login text and 2 into the registration
         * text; any other mode keeps "Error". parseResponse returns it when the body is null or
         * unparsable, or when parsing yields null.
         */
        String errorMessage = "Error";

        LoginResponseListener(int loginMode) {
            this.loginMode = loginMode;
            if (loginMode == 1) {
                errorMessage = "Error in Login";
            } else if (loginMode == 2) {
                errorMessage = "Error in Registeration";
            }
        }

        /**
         * Returns "success" only when status is "success" and a data object is present. Otherwise
         * it returns the top-level message, which a "fail" with errors replaces by the first
         * error's message. Example: with FACEBOOK,
         * {"status":"fail","message":"x","extra":{"errors":[{"message":"Email
         * missing","key":"email","value":"null"}]}} returns "Email missing" and sets
         * emailRequired.
         */
        private String parseSocialResponse(String result) throws JSONException {
            try {
                // The attempt is logged with the provider name before parsing, so it is recorded
                // even if parsing then throws.
                String loginMethod = (loginType != null && loginType == LoginType.FACEBOOK) ? "Facebook" : (loginType != null && loginType == LoginType.GOOGLE) ? "Google" : (loginType != null && loginType == LoginType.TRUE_CALLER) ? "TC" : "";
                LogUtils.sendErrorLog(activity, "my_account", "SocialLogin", 200, "", "SocialLogin-" + loginMethod, "", "", "INFO", "", "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // An invalid body throws JSONException here, and it propagates to parseResponse, which
            // logs it.
            JSONObject jsonObject = new JSONObject(result);
            String status = JsonUtils.optString("status", jsonObject);
            String response = JsonUtils.optString("message", jsonObject);
            // The status is compared case-sensitively; any status other than "fail" or "success"
            // simply returns the message.
            if ("fail".equals(status)) {
                JSONObject extraObj = JsonUtils.getJsonObject("extra", jsonObject);
                if (extraObj != null) {
                    JSONArray errorsArray = JsonUtils.getJsonArray("errors", extraObj);
                    if (errorsArray != null && errorsArray.length() > 0) {
                        // If the first error lacks "message", getString throws, and parseResponse
                        // falls back to errorMessage.
                        response = errorsArray.getJSONObject(0).getString("message");

                        if (loginType != null && loginType == LoginType.FACEBOOK) {
                            // For FACEBOOK every error entry is scanned, not only the first one
                            // whose message is shown.
                            for (int j = 0; j < errorsArray.length(); j++) {
                                JSONObject errorObj = JsonUtils.optJsonObjectAt(j, errorsArray);
                                String key = JsonUtils.optString("key", errorObj);
                                if ("".equals(key)) {
                                    // fall back to the alternative key name
                                    key = JsonUtils.optString("ke_getUserDetailsUsingFbIdy", errorObj);
                                }
                                String value = JsonUtils.optString("value", errorObj);

                                // Matches the literal text "null", ignoring case, as the email
                                // value.
                                if ("email".equalsIgnoreCase(key) && "null".equalsIgnoreCase(value)) {
                                    emailRequired = true;
                                } else if ("userdata".equalsIgnoreCase(key)) {
                                    // The "userdata" value holds JSON text. When it parses to an
                                    // object, those details are saved even though the login itself
                                    // failed.
                                    JSONObject userData = JsonUtils.parseJsonObject(value);
                                    if (userData != null) {
                                        UserParser.saveUserDetails(userData, activity);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("success".equals(status)) {
                JSONObject dataObj = JsonUtils.getJsonObject("data", jsonObject);
                if (dataObj != null) {
                    // If status is "success" but "data" is missing, response stays as the server
                    // message, and onSuccess treats that as a failure unless the message itself
                    // reads "success".
                    UserParser.saveUserDetails(dataObj, activity);
                    response = "success";
                }
            }
            return response;
        }

        @Override
        public void onSuccess(String response) {
            // Dismissed first, so the dialog closes whichever branch follows.
            LoadingDialog.dismiss(progressDialog);
            // Compared ignoring case; any other string, including errorMessage, goes to the
            // failure branch.
            if ("success".equalsIgnoreCase(response)) {
                PrefsHelper.putString(activity, "last_login_type", loginType.toString());
                PrefsHelper.putBoolean(activity, "login_status_new", true);

                // Each branch builds a "Login | Success | …" or "Registration | Success | …"
                // label. For a loginMode other than 1 or 2 the label stays empty, but trackEvent
                // still fires. GOOGLE sends no MoEngage event, only the link event.
                String loginedWith = "";
                if (loginType != null && loginType == LoginType.FACEBOOK) {
                    if (loginMode == 1) {
                        loginedWith = "Login | Success | FB | New";
                        try {
                            Properties properties = new Properties();
                            properties.addAttribute("social_login", "facebook");
                            MoEngageTracker.sendMoeEvent("login", properties, activity);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } else if (loginMode == 2) {
                        loginedWith = "Registration | Success | FB";
                        try {
                            Properties properties = new Properties();
                            properties.addAttribute("social_login", "facebook");
                            MoEngageTracker.sendMoeEvent("register", properties, activity);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    trackEvent(loginedWith, "FB");
                } else if (loginType != null && loginType == LoginType.GOOGLE) {
                    if (loginMode == 1) {
                        loginedWith = "Login | Success | Gmail | New";
                    } else if (loginMode == 2) {
                        loginedWith = "Registration | Success | Gmail";
                    }
                    trackEvent(loginedWith, "Gmail");
                } else if (loginType != null && loginType == LoginType.TRUE_CALLER) {
                    if (loginMode == 1) {
                        loginedWith = "Login | Success | TC | New";
                        try {
                            Properties properties = new Properties();
                            properties.addAttribute("social_login", "truecaller");
                            MoEngageTracker.sendMoeEvent("login", properties, activity);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } else if (loginMode == 2) {
                        loginedWith = "Registration | Success | TC";
                        try {
                            Properties properties = new Properties();
                            properties.addAttribute("social_login", "truecaller");
                            MoEngageTracker.sendMoeEvent("register", properties, activity);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    trackEvent(loginedWith, "TC");
                }
                //call for user Info
                try {
                    // The two posts sit in separate try blocks, so a failure in the first does not
                    // skip the second. The first catches only IllegalStateException.
                    EventBus.getInstance().post("request_profile_data", null);
                } catch (IllegalStateException e) {
                    LogUtils.logException(e);
                }
                try {
                    EventBus.getInstance().post("LOGIN_CHANGE", null);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                if (isC2bLogin) {
                    activity.finish();
                    EventBus.getInstance().post("c2blogin", "");
                } else if (fromOrder) {
                    Intent orderIntent = new Intent(activity, OrderDetailsActivity.class);
                    orderIntent.putExtra("orderId", orderId);
                    activity.startActivity(orderIntent);
                    // Passing 0, 0 turns off the transition animation into the order screen.
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                } else if (fromCart) {
                    try {
                        activity.setResult(Activity.RESULT_OK, null);
                        activity.finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (returnsResult) {
                    try {
                        activity.setResult(Activity.RESULT_OK, null);
                        activity.finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else {
                    if (fromProfile || fromCheckout || fromAccount) {
                        try {
                            activity.setResult(Activity.RESULT_OK, null);
                            activity.finish();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } else {
                        // Fallback route: the activity is finished only when it is the login or
                        // registration screen. Any other host stays open.
                        if (activity instanceof LoginActivity || activity instanceof RegistrationActivity) {
                            activity.finish();
                        }
                    }
                }
            } else {
                // On failure, socialType stays empty when loginType is null, and the event label
                // stays empty for modes other than 1 and 2.
                String socialType = "";
                if (loginType != null && loginType == LoginType.FACEBOOK) {
                    socialType = "FB";
                } else if (loginType != null && loginType == LoginType.GOOGLE) {
                    socialType = "Gmail";
                } else if (loginType != null && loginType == LoginType.TRUE_CALLER) {
                    socialType = "TC";
                }
                String event = "";
                if (loginMode == 1) {
                    event = "Login | failure | " + socialType;
                } else if (loginMode == 2) {
                    event = "Registration | failure | " + socialType;
                }
                trackFailure(event);
                // Shows either the server's message or errorMessage, depending on how parsing
                // went.
                Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();

                if (loginType != null && loginType == LoginType.FACEBOOK) {
                    // The Facebook SDK session is logged out on every FACEBOOK failure, before
                    // deciding whether to open the email-linking screen.
                    LoginManager.getInstance().logOut();
                    if (emailRequired) {
                        Intent intent = new Intent(activity, FbLinkEmailActivity.class);
                        intent.putExtra("extra_is_from_cart", fromCart);
                        intent.putExtra("is_from_login", isFromLogin);
                        intent.putExtra("extra_cart", cart);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        activity.finish();
                    }
                }
            }
        }

        @Override
        public String parseResponse(String result) {
            String response;
            if (result != null) {
                try {
                    response = parseSocialResponse(result);
                    return response != null ? response : errorMessage;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return errorMessage;
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);

            if (AppUtils2.isNetworkAvailable(activity)) {
                Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

            if (loginType != null && loginType == LoginType.FACEBOOK) {
                LoginManager.getInstance().logOut();
            }

        }
    }
}
