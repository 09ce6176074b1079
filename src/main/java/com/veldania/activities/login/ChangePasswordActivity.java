/*
 * Lets the user set a new password, either as a reset after a forgot-password flow or, when opened
 * with the profile flag, as an update that also asks for the current password. onCreate reads the
 * launch extras into flags that decide which fields and buttons show. The submit button runs
 * checkPasswordValidation, then validation, then changePassword, which sends an MD5-hashed request
 * to one of two endpoints. MyNetworkResponse turns the server JSON into either "success" or a
 * message to show. On success the profile flow logs the user out and finishes, while the reset
 * flow opens SuccessfullyVerifiedActivity and relays its result back; Skip and back lead to
 * takeToHome, which returns a result, opens HomeActivity or just finishes.
 */
package com.veldania.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.parser.UserParser;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three show/hide icons, the submit button and Skip, and
 * onClick dispatches on the view id.
 */
public class ChangePasswordActivity extends VeldaniaBaseActivity implements
        View.OnClickListener {

    /**
     * Codes passed to checkPasswordTransformation to pick which field to toggle: 0 is the new
     * password, 1 its confirmation and 2 the current password.
     */
    private static final int CONFIRM_RESET_PASSWORD = 1;
    private static final int RESET_PASSWORD = 0;
    private static final int CURRENT_PASSWORD = 2;


    private EditText etConfirmResetPassword, etResetPassword, etCurrentPassword;
    private TextInputLayout tilConfirmResetPassword, tilResetPassword,
            tilCurrentPassword;
    /**
     * Per-field toggle state, all false at start. A click while the flag is false masks the field
     * and sets the flag to true; a click while it is true reveals the text and clears the flag.
     */
    private boolean isShowCurrentPasswordChecked,
            isShowConfirmResetPasswordChecked,
            isShowResetPasswordChecked;
    private ImageView ivShowHideCurrentPassword,
            ivShowHideResetPassword,
            ivShowHideConfirmResetPassword;
    private String screenName;
    private LoadingDialog progressDialog;
    private CartBean cartBean;
    /**
     * Where the screen was opened from, read from the launch extras in onCreate; all stay false
     * when the intent has no extras. Only isFromMyProfile, isFromCart and isFromReferalScreen
     * change behavior here, and replaceScreen forwards the rest to SuccessfullyVerifiedActivity.
     */
    private boolean isFromMyProfile, isFromCart, isFromLogin, isFromPDPGetLikerList, isFromPDPGetLikesInvite,
            isFromHomeLikeNow, isFromReferalScreen, isFromHomeLikeVerifyPhone, isFromPDPGetLikeNow, isFromResale;
    private TextView tvSkip;
    /**
     * Decides which stored login value the reset request sends as user_login: true sends the saved
     * "phone" preference and false sends the saved "email" one.
     */
    private boolean isForgotPasswordWithEmail;

    //--------------------------------------------------------------------------------------------
// onCreate()
//--------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.changeStatusBarColor(ChangePasswordActivity.this);
        setContentView(R.layout.activity_change_password);
        setToolBar("Change Your Password");

        // Without extras, screenName stays null and every flag stays false; the null check on
        // screenName further down depends on this.
        if (getIntent() != null && getIntent().getExtras() != null) {
            screenName = getIntent().getExtras().getString("whichScreen", "");
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            // This screen never reads cartBean; it only passes it on in replaceScreen.
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
            isFromMyProfile = getIntent().getBooleanExtra("is_from_my_profile", false);
            isForgotPasswordWithEmail = getIntent().getBooleanExtra("is_forgot_with_email", false);
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }
        etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
        etConfirmResetPassword = (EditText) findViewById(R.id.et_confirm_password_reset);
        etResetPassword = (EditText) findViewById(R.id.et_password_reset);

        // Each field has its own watcher, but every watcher clears the errors of all three
        // layouts, so typing anywhere removes every shown error.
        etCurrentPassword.addTextChangedListener(new MyTextWatcher());
        etConfirmResetPassword.addTextChangedListener(new MyTextWatcher());
        etResetPassword.addTextChangedListener(new MyTextWatcher());

        tilCurrentPassword = (TextInputLayout) findViewById(R.id.til_current_password);
        tilConfirmResetPassword = (TextInputLayout) findViewById(R.id.til_confirm_password_reset);
        tilResetPassword = (TextInputLayout) findViewById(R.id.til_password_reset);

        ivShowHideCurrentPassword = (ImageView) findViewById(R.id.iv_show_hide_current_password);
        ivShowHideConfirmResetPassword = (ImageView) findViewById(R.id.iv_show_hide_confirm_password_reset);
        ivShowHideResetPassword = (ImageView) findViewById(R.id.iv_show_hide_password_reset);


        TextView btnResetPassword = (TextView) findViewById(R.id.tv_reset_password);
        btnResetPassword.setOnClickListener(this);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);

        ivShowHideCurrentPassword.setOnClickListener(this);
        ivShowHideResetPassword.setOnClickListener(this);
        ivShowHideConfirmResetPassword.setOnClickListener(this);
        // The current-password row is shown only in the profile flow, which is also the only flow
        // where changePassword sends that value.
        if (isFromMyProfile) {
            findViewById(R.id.rl_current_password).setVisibility(View.VISIBLE);
            btnResetPassword.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
            btnResetPassword.setText("Update Password");
        }

        // Skip appears only when the screen is reached from forgot password outside the profile
        // flow, and it leaves without sending any request.
        if (screenName != null && screenName.equalsIgnoreCase("ForgotPassword")) {
            if (!isFromMyProfile) {
                tvSkip.setVisibility(View.VISIBLE);
            }
        }
    }


    //--------------------------------------------------------------------------------------------
// onResume()
//--------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Page view is tracked on every resume, including returns from
        // SuccessfullyVerifiedActivity.
        trackResetPasswordState("Reset Password");
    }

    //--------------------------------------------------------------------------------------------
// onClick()
//--------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_show_hide_password_reset:
                checkPasswordTransformation(RESET_PASSWORD);
                break;

            case R.id.iv_show_hide_confirm_password_reset:
                checkPasswordTransformation(CONFIRM_RESET_PASSWORD);
                break;

            case R.id.iv_show_hide_current_password:
                checkPasswordTransformation(CURRENT_PASSWORD);
                break;

            case R.id.tv_reset_password:
                checkPasswordValidation();
                break;

            // The skip event is recorded before takeToHome, because takeToHome finishes the
            // activity.
            case R.id.tv_skip:
                trackResetPasswordSkip();
                takeToHome();
                break;
        }
    }

    /**
     * Leaves the screen without changing the password. If the "login_status_new" preference says
     * the user is logged in, it first posts "request_profile_data" on the event bus. An
     * IllegalStateException from posting is logged and ignored, so the exit still happens.
     */
    private void takeToHome() {

        if (PrefsHelper.getBoolean(ChangePasswordActivity.this, "login_status_new", false)) {
            try {
                EventBus.getInstance().post("request_profile_data", "");
            } catch (IllegalStateException e) {
                LogUtils.logException(e);
            }
        }

        AppUtils2.hideKeyboard(ChangePasswordActivity.this);

        // Cart and referral callers get RESULT_OK with status "success", the same shape that
        // onActivityResult relays. Every other caller outside the profile flow is sent to
        // HomeActivity, and the profile flow just finishes back to its caller.
        if (isFromCart || isFromReferalScreen) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(Activity.RESULT_OK, intent);

        } else if (!isFromMyProfile) {
            startActivity(new Intent(ChangePasswordActivity.this, HomeActivity.class));
            (ChangePasswordActivity.this).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        finish();
    }


    //--------------------------------------------------------------------------------------------
// checkPasswordTransformation()
//--------------------------------------------------------------------------------------------
    private void checkPasswordTransformation(int edittext) {

        // In each branch the caret is moved to the end after the transformation method is swapped,
        // so the cursor stays after the last character in either mode. Only the reveal path
        // records the show-password analytics event.
        if (edittext == RESET_PASSWORD) {
            if (isShowResetPasswordChecked) {
                isShowResetPasswordChecked = false;
                ivShowHideResetPassword.setImageResource(R.drawable.ic_visibility);
                etResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etResetPassword.setSelection(etResetPassword.getText().length());

                trackShowPasswordClick();
            } else {
                isShowResetPasswordChecked = true;
                ivShowHideResetPassword.setImageResource(R.drawable.ic_visibility_pass_off);
                etResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etResetPassword.setSelection(etResetPassword.getText().length());
            }
        } else if (edittext == CONFIRM_RESET_PASSWORD) {
            if (isShowConfirmResetPasswordChecked) {
                isShowConfirmResetPasswordChecked = false;
                ivShowHideConfirmResetPassword.setImageResource(R.drawable.ic_visibility);
                etConfirmResetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etConfirmResetPassword.setSelection(etConfirmResetPassword.getText().length());
                trackShowPasswordClick();
            } else {
                isShowConfirmResetPasswordChecked = true;
                ivShowHideConfirmResetPassword.setImageResource(R.drawable.ic_visibility_pass_off);
                etConfirmResetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etConfirmResetPassword.setSelection(etConfirmResetPassword.getText().length());

            }
        } else if (edittext == CURRENT_PASSWORD) {
            if (isShowCurrentPasswordChecked) {
                isShowCurrentPasswordChecked = false;
                ivShowHideCurrentPassword.setImageResource(R.drawable.ic_visibility);
                etCurrentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etCurrentPassword.setSelection(etCurrentPassword.getText().length());
                trackShowPasswordClick();
            } else {
                isShowCurrentPasswordChecked = true;
                ivShowHideCurrentPassword.setImageResource(R.drawable.ic_visibility_pass_off);
                etCurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etCurrentPassword.setSelection(etCurrentPassword.getText().length());
            }
        }
    }


    //--------------------------------------------------------------------------------------------
// checkPasswordValidation()
//--------------------------------------------------------------------------------------------
    private void checkPasswordValidation() {

        // The keyboard is hidden on every submit, whether or not the checks pass.
        AppUtils2.hideKeyboard(ChangePasswordActivity.this);

        String passwordCurrent = etCurrentPassword.getText().toString().trim();
        // The current password is required only in the profile flow. If it is empty after
        // trimming, its error is set and nothing else runs, so the new-password checks happen only
        // once it is filled in.
        if (isFromMyProfile) {
            if (passwordCurrent.length() == 0) {
                tilCurrentPassword.setError(getString(R.string.error_current_password_cannot_be_empty));
            } else {
                validation();
            }
        } else {
            validation();
        }
    }

    private void validation() {
        String password = etResetPassword.getText().toString().trim();
        String confirmPassword = etConfirmResetPassword.getText().toString().trim();

        // Checks run in order and stop at the first failure, so at most one error shows. Example:
        // "abc12" has 5 characters and fails the minimum of 6, while "abc123" with confirmation
        // "abc124" passes the length check and fails the equality check. Values are trimmed, so "
        // abc12 " also counts as 5.
        if (password.length() == 0) {
            tilResetPassword.setError(getString(R.string.error_password_cannot_be_empty));
        } else if (password.length() < 6) {
            tilResetPassword.setError(getString(R.string.password_min_length));
        } else if (confirmPassword.length() == 0) {

            tilConfirmResetPassword.setError(getString(R.string.error_confirm_password_reset_cannot_be_empty));
        } else if (!password.equals(confirmPassword)) {
            tilConfirmResetPassword.setError(getString(R.string.error_confirm_password_doesnot_match));
        } else {
            changePassword();
        }
    }

    //--------------------------------------------------------------------------------------------
// changePassword()
//--------------------------------------------------------------------------------------------
    private void changePassword() {

        // The dialog cannot be cancelled while the request runs; MyNetworkResponse dismisses it in
        // both onResponse and onError.
        progressDialog = new LoadingDialog(ChangePasswordActivity.this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        String url;
        // Falls back to an empty string when no user id is saved, and the request is still sent
        // with that value.
        String userId = PrefsHelper.getString(ChangePasswordActivity.this, "user_id", "");
        NetworkRequest<String> request = new NetworkRequest<>(ChangePasswordActivity.this, String.class, new MyNetworkResponse());
        // The profile flow sends the current, new and confirm passwords as form params over PUT to
        // ServiceUrls.passwordUrl. The reset flow sends a JSON body over POST to the SOA
        // change-password URL.
        if (isFromMyProfile) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            // All three values are trimmed before AppUtils2.md5Hex, the same way validation()
            // trimmed them, so what is checked is what is sent.
            params.put("passwordc", AppUtils2.md5Hex(etCurrentPassword.getText().toString().trim()));
            params.put("password1", AppUtils2.md5Hex(etResetPassword.getText().toString().trim()));
            params.put("password2", AppUtils2.md5Hex(etConfirmResetPassword.getText().toString().trim()));
            params.put("key", "YOUR_PASSWORD_API_KEY");
            // The secure, secure-param and no-token settings are applied only to this PUT request;
            // what they do is handled inside NetworkRequest.
            request.setSecureRequest(true);
            request.setSecureParam(true);
            request.setParams(params);
            request.setRequestMethod(Method.PUT);
            request.setIsTokenRequired(false);
            url = ServiceUrls.passwordUrl;
        } else {
            JSONObject body = new JSONObject();
            SOAUrlBuilder soaUrlBuilder = new SOAUrlBuilder();
            url = soaUrlBuilder.getChangePasswordUrl();
            try {
                // If building the body throws, the exception is logged and the request still goes
                // out with whatever keys were added before the failure.
                String phone = null;
                if (isForgotPasswordWithEmail)
                    phone = PrefsHelper.getString(ChangePasswordActivity.this, "phone", "");
                else
                    phone = PrefsHelper.getString(ChangePasswordActivity.this, "email", "");
                body.put("key", "YOUR_SOA_API_KEY");
                body.put("user_login", phone);
                body.put("user_id", userId);
                // Hashes the confirmation field; validation has already required it to equal the
                // new password, so this is the new password's hash.
                body.put("password", AppUtils2.md5Hex(etConfirmResetPassword.getText().toString().trim()));

            } catch (Exception e) {
                LogUtils.logException(e);
            }
            request.setRequestMethod(Method.POST);
            request.setBody(body.toString());
            // This branch sets no secure or token flags and marks the request as an SOA request
            // instead.
            request.setSoaRequest(true);
        }
        // Both branches reach this line with url set, and the response goes to the
        // MyNetworkResponse created above.
        request.execute(url);
    }


    //--------------------------------------------------------------------------------------------
// MyNetworkResponse()
//--------------------------------------------------------------------------------------------
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        /**
         * Maps the raw response to the string that onResponse acts on: the parsed result when it
         * is non-null, otherwise the fixed "Error in Change Password". A null response or
         * malformed JSON also ends in that fixed text.
         */
        @Override
        public String parseData(String response) {

            if (response != null) {
                try {
                    String msgErrorFromServer = parseNetworkResponse(response);
                    if (msgErrorFromServer != null)
                        return msgErrorFromServer;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in Change Password";
        }

        @Override
        public void onResponse(String msgErrorFromServer) {
            // The dialog is dismissed first, so it closes on every outcome. Only the exact string
            // "success" counts as success; any other value, including a server message, is shown
            // as a toast.
            LoadingDialog.dismiss(progressDialog);

            if (msgErrorFromServer.equals("success")) {
                // In the profile flow the user is logged out and the activity finishes with
                // RESULT_OK, using its own launch intent as the data. In the reset flow the
                // success event is tracked and SuccessfullyVerifiedActivity opens.
                if (isFromMyProfile) {
                    CommonUtils.logoutUser(ChangePasswordActivity.this);
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                } else {
                    trackResetPasswordSuccess();
                    replaceScreen();
                }
            } else
                Toast.makeText(ChangePasswordActivity.this, msgErrorFromServer, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(VolleyError error) {
            // A transport failure shows the server-error text when a network is available and the
            // no-connection text otherwise.
            LoadingDialog.dismiss(progressDialog);
            if (AppUtils2.isNetworkAvailable(ChangePasswordActivity.this)) {
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Profile responses use "fail" and "Successful." as status values and put their text under
         * "msg". Reset responses use "fail" and "success", with text under "message" and field
         * errors under extra.errors. Toasts go through runOnUiThread so they show whichever thread
         * calls this method.
         */
        private String parseNetworkResponse(String jsonObject) throws JSONException {
            final JSONObject jsonObjectData = new JSONObject(jsonObject);
            String message;
            String status = JsonUtils.optString("status", jsonObjectData);
            String msgErrorFromServer = "";
            // In the profile flow, a status other than "fail" or "Successful." reaches the final
            // return with the empty initial value.
            if (isFromMyProfile) {

                // A profile "fail" shows the server's msg and returns "fail"; since that is not
                // "success", onResponse also shows it as a toast.
                if (status != null && "fail".equals(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(ChangePasswordActivity.this, JsonUtils.optString("msg", jsonObjectData), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }

                        }
                    });
                    return "fail";
                } else if (status != null && "Successful.".equals(status)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(ChangePasswordActivity.this, "Password updated successfully. Please login again.", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
                    return "success";
                }
            } else {
                message = JsonUtils.optString("message", jsonObjectData);

                if (status != null && "fail".equals(status)) {

                    // For a reset failure, the first entry of extra.errors supplies the message.
                    // getString throws a JSONException when that entry has no "message", and
                    // parseData turns that into its fixed error text. Without extra or errors, the
                    // top-level message is used instead.
                    JSONObject extra = JsonUtils.getJsonObject("extra", jsonObjectData);

                    if (extra != null) {
                        JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                        if (errors != null && errors.length() > 0)
                            return errors.getJSONObject(0).getString("message");
                    }
                } else if (status != null && "success".equals(status)) {

                    // Any user data in the response is saved through UserParser before success is
                    // reported.
                    JSONObject temp = JsonUtils.getJsonObject("data", jsonObjectData);
                    if (temp != null) {
                        UserParser.saveUserDetails(temp, ChangePasswordActivity.this);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(ChangePasswordActivity.this, "Password updated successfully. Please login again.", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
                    return "success";
                }
                // Reached on a reset "fail" with no usable errors, or on any other reset status;
                // if message is null, parseData substitutes its fixed text.
                msgErrorFromServer = message;
            }
            return msgErrorFromServer;
        }
    }

    //--------------------------------------------------------------------------------------------
// replaceScreen()
//--------------------------------------------------------------------------------------------
    private void replaceScreen() {
        AppUtils2.hideKeyboard(ChangePasswordActivity.this);

        // Forwards every source flag and the cart so SuccessfullyVerifiedActivity can route
        // onward; its answer comes back through onActivityResult with request code 104.
        Intent intent = new Intent(ChangePasswordActivity.this, SuccessfullyVerifiedActivity.class);
        intent.putExtra("whichScreen", "SuccessfullyChangesPassword");
        intent.putExtra("is_from_login", isFromLogin);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("is_from_my_profile", isFromMyProfile);
        intent.putExtra("is_from_c2b", isFromResale);
        intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
        startActivityForResult(intent, 104);
        (ChangePasswordActivity.this).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning activity whose data has status
        // "success", matched ignoring case, makes this screen pass that data up as RESULT_OK and
        // finish. A result without data leaves the screen open.
        if (data != null) {
            if (data.getStringExtra("status").equalsIgnoreCase("success")) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }


    //--------------------------------------------------------------------------------------------
// MyTextWatcher()
//--------------------------------------------------------------------------------------------
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clears all three errors no matter which field changed.
            tilConfirmResetPassword.setError(null);
            tilResetPassword.setError(null);
            tilCurrentPassword.setError(null);
        }
    }

    //--------------------------------------------------------------------------------------------
// onBackPressed()
//--------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Outside the profile flow, back works like Skip without its tracking: takeToHome sets any
        // result, may open HomeActivity and calls finish, and then the default back handling runs.
        if (!isFromMyProfile)
            takeToHome();
        super.onBackPressed();
    }


    /**
     * Every analytics call is wrapped, so any exception is logged and never interrupts the screen.
     */
    private void trackResetPasswordState(String title) {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilder().setPageName(title).omniTrackState(ChangePasswordActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sent only when a field is switched to showing plain text.
     */
    private void trackShowPasswordClick() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("Show password").setLinkName("Change password").omniTrackAction(ChangePasswordActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The skip event and the success event share the "Change password" link name and differ only
     * in the click label.
     */
    private void trackResetPasswordSkip() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("Login | Success | Forgot password OTP | Old").setLinkName("Change password").omniTrackAction(ChangePasswordActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sent only from the reset flow's success path, just before replaceScreen.
     */
    private void trackResetPasswordSuccess() {
        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction().setAppClick("Login | Success | Forgot password reset | Old").setLinkName("Change password").omniTrackAction(ChangePasswordActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
