/*
 * Asks a user whose phone is not verified for a ten-digit number. It posts the number, with the
 * email from the "extra_email" extra, to the login-via-OTP endpoint, and on a success reply opens
 * VerifyOtpActivity with request code 104. The cart, origin flags and linkEmail come from the
 * launching intent and are forwarded to the OTP screen. VerifyPhoneCallback parses the JSON reply,
 * stores the number on success and dismisses the shared progressDialog. The update-phone layout is
 * reused with a new title and a hidden Skip view, so back is the only way out without verifying,
 * and it goes through finishWithResult.
 */
package com.veldania.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.network.TokenRequester;
import com.veldania.tracking.AuthTracker;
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

public class VerifyPhoneNoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows validation errors; PhoneTextWatcher clears them on each edit.
     */
    private TextInputLayout phoneLayout;
    private EditText phoneInput;
    /**
     * Origin flags from the launching intent; they are forwarded to the OTP screen and choose the
     * result in finishWithResult.
     */
    private boolean isFromCart, isFromC2b, isFromRegisterNowNEarn;
    private boolean isFromGetFriendsLikeInvite, isFromGetFriendsLikerList, isFromGetFriendsLikeNow, isFromHomeLikeNow, isFromHomeLikeVerifyPhone;
    /**
     * Cart parcel from the intent, passed on to the OTP screen; null when absent.
     */
    private CartBean cart;
    /**
     * Replaced on each submit and dismissed by the callback that fires.
     */
    private LoadingDialog progressDialog;
    /**
     * Email from the "extra_email" extra, null when absent; it is sent both in the request body
     * and to the OTP screen.
     */
    private String linkEmail;

    /**
     * Only a trimmed string of exactly ten digits 0-9 is submitted. Example: "" gives the empty
     * error, while "12345" or "123456789x" gives the invalid error.
     */
    private void validatePhoneInput() {
        AppUtils2.hideKeyboard(this);

        String phone = phoneInput.getText().toString().trim();
        if (phone.length() == 0) {
            phoneLayout.setError(getString(R.string.error_mobile_cannot_be_empty));
        } else if (phone.matches("^[0-9]*$") && phone.matches("[0-9]{10}")) {
            submitPhoneVerification();
        } else {
            phoneLayout.setError(getString(R.string.error_invalid_mobile));
        }
    }

    /**
     * Sends verify_otp_type 4 and the link_email extra, and always sets is_from_update_phone and
     * is_from_login to true; the other flags are copied from this screen.
     */
    private void openVerifyOtp() {
        AppUtils2.hideKeyboard(this);

        Intent i = new Intent(VerifyPhoneNoActivity.this, VerifyOtpActivity.class);
        i.putExtra("user_login", phoneInput.getText().toString().trim());
        i.putExtra("verify_otp_type", 4);
        i.putExtra("extra_is_from_cart", isFromCart);
        i.putExtra("extra_cart", cart);
        i.putExtra("is_from_update_phone", true);
        i.putExtra("is_from_login", true);
        i.putExtra("is_from_register_now_n_earn", isFromRegisterNowNEarn);

        i.putExtra("is_from_get_friends_liker_list", isFromGetFriendsLikerList);
        i.putExtra("is_from_get_friends_like_invite", isFromGetFriendsLikeInvite);
        i.putExtra("is_from_get_friends_like_now", isFromGetFriendsLikeNow);
        i.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        i.putExtra("link_email",linkEmail);
        i.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);

        // The returned status is handled in onActivityResult.
        startActivityForResult(i, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Reached by the back key, since the Skip view is hidden in onCreate. The keyboard hide and
     * the profile refresh are each guarded, so their failures are logged and finish still runs.
     */
    private void finishWithResult() {
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (PrefsHelper.getBoolean(this, "login_status_new", false)) {
            try {
                //update user profile data
                EventBus.getInstance().post("request_profile_data", "");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        // Cart, c2b and register-now-and-earn origins return RESULT_OK with status "success"; the
        // c2b case also posts "c2blogin".
        if (isFromCart) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
        } else if (isFromC2b) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
            EventBus.getInstance().post("c2blogin", "");
        }else if (isFromRegisterNowNEarn) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
        } else if (isFromGetFriendsLikerList || isFromGetFriendsLikeInvite || isFromGetFriendsLikeNow) {
            Intent intent = new Intent();
            if (isFromGetFriendsLikerList) {
                setResult(111, intent);
            } else if (isFromGetFriendsLikeInvite) {
                setResult(110, intent);
            } else if (isFromGetFriendsLikeNow) {
                setResult(112, intent);
            }
        } else {
            // Every other origin, including the home-like flags, returns plain RESULT_OK without
            // data and a fade transition.
            setResult(RESULT_OK);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

        finish();
    }

    /**
     * Non-cancelable dialog, so the user must wait for a callback to dismiss it.
     */
    private void submitPhoneVerification() {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        JSONObject objPhoneUpdate = new JSONObject();
        String url = new ApiUrls().loginViaOtpUrl();

        // The body holds the trimmed phone as user_login and the link_email. With org.json,
        // putting a null linkEmail removes that key, so the body then carries only user_login. A
        // put failure is logged and the body is sent as built.
        try {
            objPhoneUpdate.put("user_login", phoneInput.getText().toString().trim());
            objPhoneUpdate.put("link_email", linkEmail);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        VerifyPhoneCallback callback = new VerifyPhoneCallback();

        // Method, body and auth flag are set before fetch; the reply is handled by
        // VerifyPhoneCallback.
        TokenRequester<String> tok = new TokenRequester<>(this, callback);
        tok.setMethod(Request.Method.POST);
        tok.setRequestBody(objPhoneUpdate.toString());
        tok.setTokenAuth(true);
        tok.fetch(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. Data with status "success", in any letter case, is
        // forwarded with RESULT_OK and the screen finishes; anything else keeps it open.
        if (data != null && "success".equalsIgnoreCase(data.getStringExtra("status"))) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onBackPressed() {

        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_update_phone:
                validatePhoneInput();
                break;
            case R.id.tv_skip:
                finishWithResult();
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(VerifyPhoneNoActivity.this);
        setContentView(R.layout.activity_update_phone);

        setupDrawerToolbar("Verify Email and Phone");

        // Absent extras leave each flag false and linkEmail and cart null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            linkEmail = getIntent().getStringExtra("extra_email");
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cart = getIntent().getParcelableExtra("extra_cart");
            isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromRegisterNowNEarn = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromGetFriendsLikeInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromGetFriendsLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromGetFriendsLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromGetFriendsLikeInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromGetFriendsLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromGetFriendsLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }

        // The title is replaced at runtime because the update-phone layout is reused here.
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("Your phone number is not verified. Please enter your phone for verification");

        // Skip is hidden, so its click case in onClick is not reachable from the screen.
        TextView tv_skip=(TextView)findViewById(R.id.tv_skip);
        tv_skip.setVisibility(View.GONE);

        phoneLayout = (TextInputLayout) findViewById(R.id.til_update_phone);
        phoneInput = (EditText) findViewById(R.id.et_update_phone);
        phoneInput.addTextChangedListener(new PhoneTextWatcher());

        PrefsHelper.getString(this, "phone", "").trim().length();

        findViewById(R.id.tv_update_phone).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_skip)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, including the return from the OTP screen.
        AuthTracker.getInstance().trackUpdateMobile(VerifyPhoneNoActivity.this);
    }

    /**
     * Only afterTextChanged acts, removing the error as soon as the text changes.
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            phoneLayout.setError(null);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Both callback paths dismiss progressDialog first; onSuccess receives the string built by
     * parseResponse.
     */
    class VerifyPhoneCallback implements TokenRequester.Listener<String> {

        @Override
        public void onSuccess(String message) {
            final LoadingDialog loader = progressDialog;
            LoadingDialog.dismiss(loader);

            // Only the exact "success" string moves on to OTP entry; other text is shown in a
            // toast.
            if (message.equals("success")) {
            	AuthTracker.getInstance().trackMobileUpdateSuccess(VerifyPhoneNoActivity.this);
            	openVerifyOtp();
            } else {
                Toast.makeText(VerifyPhoneNoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A null response or a JSONException leaves message null, which becomes the fixed "Error
         * in Update Phone" text, so onSuccess never gets null.
         */
        @Override
        public String parseResponse(String response) {
            String message = null;

            try {
                if (response != null) {
                    message = parseVerifyResponse(response);
                }
            } catch (JSONException e) {
                LogUtils.logException(e);
            }

            return (message != null) ? message : "Error in Update Phone";
        }

        private String parseVerifyResponse(String response)
                throws JSONException {
            String message = null;

            JSONObject json = new JSONObject(response);

            String status = JsonUtils.optString("status", json);
            String msg = JsonUtils.optString("message", json);

            // On "fail", the first errors entry under extra supplies the message, else the
            // top-level message is used. Example: errors [{"message":"Invalid number"}] yields
            // "Invalid number". An entry lacking message throws, which leads to the fixed
            // fallback.
            if ("fail".equals(status)) {
                JSONObject extra = JsonUtils.getJsonObject("extra", json);

                if (extra != null) {
                    JSONArray errArr = JsonUtils.getJsonArray("errors", extra);

                    if (errArr != null && errArr.length() > 0) {
                        JSONObject jObj0 = errArr.getJSONObject(0);
                        message = jObj0.getString("message");
                    } else {
                        message = msg;
                    }
                } else {
                    message = msg;
                }
            } else if ("success".equals(status)) {
                // The number is stored in preferences during parsing, before the OTP screen opens.
                PrefsHelper.putString(VerifyPhoneNoActivity.this, "phone", phoneInput.getText().toString().trim());
                message = "success";
            } else {
                // For an unrecognised status the top-level message is returned, or the fixed
                // fallback when it is null.
                message = msg;
            }

            return message;
        }

        @Override
        public void onError(VolleyError error) {
            final LoadingDialog loader = progressDialog;
            LoadingDialog.dismiss(loader);

            // The toast shows a server error when a network is available and a no-connection text
            // otherwise.
            if (AppUtils2.isNetworkAvailable(VerifyPhoneNoActivity.this)) {
                Toast.makeText(VerifyPhoneNoActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(VerifyPhoneNoActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
