/*
 * Runs the screen where the user enters a four-digit one-time code, submits it to the endpoint
 * chosen by verifyType, and then either opens the next screen or returns a result to its caller.
 * onCreate reads the intent flags and phone, wires the digit fields, and may request a first code;
 * onStart starts the resend countdown and subscribes to the auto-verify event, and onStop undoes
 * both. A code reaches verifyOtp either from the four digit fields through submitOtp or from the
 * saved "otp" preference through autoFillOtp. Each network call gets a VerifyResponseListener
 * whose parseResponse turns the JSON into a message string, which onSuccess compares with
 * "success" before navigateAfterVerify picks a destination from the first matching flag. The
 * countdown keeps its remaining time in timeLeftMs, so it carries on across restarts instead of
 * starting over.
 */
package com.veldania.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.dialog.login.PhoneNumberDialog;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.UserParser;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.AuthTracker;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.AccountUpdater;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the lifecycle methods, it is the click listener for the call, resend and verify views;
 * the back arrow and the edit-phone view use their own listeners.
 */
public class VerifyOtpActivity extends BaseActivity implements View.OnClickListener {

    private TextView errorView;
    private boolean isFromCommunity;
    private boolean isFromCart;
    private boolean isFromUpdatePhone;
    private boolean isFromLogin;
    /**
     * Chooses both the send and the verify endpoint: 1 uses the signup URLs, 2 forgot-password, 3
     * update-phone, 4 login-via-OTP and 5 the fb link URLs. It defaults to 0, which matches no
     * branch, so both calls then show "Something went wrong" instead of sending anything.
     */
    private int verifyType;
    /**
     * Set in onResume and cleared in onPause, so an AUTO_VERIFY_OTP event fills and submits the
     * code only while the screen is in the foreground.
     */
    private boolean isResumed = false;
    private boolean isForgotWithEmail;
    private String linkEmail = "";
    private boolean isFromFbEmailLink;
    private boolean isFromC2b;
    private boolean isVerifyOtpFromProfile;
    private CartBean cartBean;

    private TextInputLayout otpInputLayout;
    private EditText otpEditText;
    private TextView otpOnCallView;
    private TextView resendView;

    private TextView timerView;
    private CountDownTimer resendTimer;
    /**
     * Milliseconds left on the resend countdown. It is set to 90000 in onCreate and sendOtp and
     * reduced by 1000 on each tick, so a timer rebuilt in onStart resumes from what is left. For
     * example, after 30 ticks it holds 60000 and a restart counts 60 seconds.
     */
    private int timeLeftMs;
    private LoadingDialog loadingDialog;
    private String phone;
    private TextView verifyButton;
    private boolean isFromReferralScreen;
    private boolean isFromRegisterNowNEarn;
    private boolean isFromGetFriendsLikeInvite;
    private boolean isFromGetFriendsLikerList;
    private boolean isFromGetFriendsLikeNow;
    private boolean isFromGetFriendsVerifyPhone;
    private boolean isFromHomeLikeNow;
    private boolean isFromHomeLikeVerifyPhone;

    private TextView toolbarTitleView;

    private EditText otpDigit1;
    private EditText otpDigit2;
    private EditText otpDigit3;
    private EditText otpDigit4;

    /**
     * Reads a code saved in the "otp" preference, copies its first four characters into the digit
     * fields and submits it at once. A value shorter than four characters throws inside the try,
     * and the exception is only printed, so nothing is submitted.
     */
    private void autoFillOtp() {

        try {
            String autoFillOtp = PrefsHelper.getString(this, "otp", "").trim();
            if(!autoFillOtp.equalsIgnoreCase("")){
                otpDigit1.setText(String.valueOf(autoFillOtp.toCharArray()[0]));
                otpDigit2.setText(String.valueOf(autoFillOtp.toCharArray()[1]));
                otpDigit3.setText(String.valueOf(autoFillOtp.toCharArray()[2]));
                otpDigit4.setText(String.valueOf(autoFillOtp.toCharArray()[3]));
                otpEditText.setText(autoFillOtp);
                // The saved code is cleared before verifying, so the call from the next onResume
                // finds it empty and does not submit the same code again.
                PrefsHelper.putString(this, "otp", "");
                // A code is being submitted, so the countdown is stopped without running onFinish
                // and the resend option is not brought up.
                if(resendTimer!=null){
                    resendTimer.cancel();
                }
                // Uses the trimmed preference string as it is, so any characters after the fourth
                // are sent too.
                verifyOtp(autoFillOtp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls onFinish by hand before cancelling, which switches the views to the resend state
     * (timer hidden, call option hidden, resend shown); cancel on its own would leave the timer
     * view frozen. The field is then nulled so the verify click knows to start a new timer.
     */
    private void cancelResendTimer() {

        if(resendTimer!=null){
            // CountDownTimer.cancel does not call onFinish, so this direct call is the only place
            // the view reset happens here.
            resendTimer.onFinish();
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    private void onEditPhoneClicked(View v) {

        showPhoneEditDialog();
    }

    private void onPhoneDialogSelected(View view) {

        requestPhoneChange((EditText)view);
    }

    private void onPhoneChangeResult(String result, int requestCode) {

        openUpdatePhoneScreen(result);

    }

    /**
     * Called from every onStart and paired with the unregister in onStop, so only one listener is
     * attached while the screen is visible. The event payload is only checked for null; the code
     * itself comes from the "otp" preference.
     */
    private void registerAutoVerifyEvent() {

        EventBus.getInstance().createEvent("AUTO_VERIFY_OTP");
        EventBus.getInstance().register("AUTO_VERIFY_OTP", new EventListener() {

            @Override
            protected void onEvent(Object data) {

                if (data != null) {
                    // An event that arrives while paused is dropped, but the code stays in
                    // preferences and onResume picks it up through its own autoFillOtp call.
                    if (isResumed) {
                        autoFillOtp();
                    }
                }
            }
        });
    }

    /**
     * Starts a new instance of this same activity in update-phone mode for the number returned by
     * the phone-change request, carrying over the cart and entry flags.
     */
    private void openUpdatePhoneScreen(String phone) {
        AppUtils2.hideKeyboard(this);
        Intent intent = new Intent(this, VerifyOtpActivity.class);
        intent.putExtra("user_login", phone);
        // Type 3 makes the new screen use the update-phone send and verify URLs.
        intent.putExtra("verify_otp_type", 3);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("extra_cart", cartBean);
        // Both flags are set, so a later verify in the new screen that reaches navigateAfterVerify
        // meets the isFromLogin checks with isFromUpdatePhone already true.
        intent.putExtra("is_from_update_phone", true);
        intent.putExtra("is_from_login", true);
        // The referral-screen flag is passed under the register-now-n-earn key, so the child
        // screen reads it as isFromRegisterNowNEarn.
        intent.putExtra("is_from_register_now_n_earn", isFromReferralScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromGetFriendsLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromGetFriendsLikeInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromGetFriendsLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
        // The child's result comes back to onActivityResult, which finishes this screen and passes
        // the child's data on.
        this.startActivityForResult(intent, 104);

        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Requests a new code from the server and resets the countdown budget to 90 seconds. The
     * countdown is started only when the response succeeds, in onSuccess for request type 2; on an
     * error the resend view stays visible, because cancelResendTimer already ran onFinish.
     */
    private void sendOtp() {

        // Reset before the request, so the timer started on success runs the full 90 seconds.
        timeLeftMs = 90 * 1000;
        AuthTracker.getInstance().trackResendOtp(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        JSONObject postData = new JSONObject();

        try {
            postData.put("key", "YOUR_API_KEY");
            postData.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(this)));
            // For update-phone the request carries the account id and the number from the intent,
            // with an empty password marked as not mandatory.
            if(verifyType == 3){
                postData.put("user_id", PrefsHelper.getString(this,"user_id",""));
                postData.put("phone", phone);
                postData.put("passwordmandatory", "0");
                postData.put("password", "");
            }else {
                if (phone != null) {
                    postData.put("user_login", phone);
                } else {
                    postData.put("user_login", PrefsHelper.getString(this, "phone", ""));
                }
                if (verifyType == 4) {
                    postData.put("link_email", linkEmail);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Endpoints are chosen by verifyType; type 0 and any other value leave url null.
        String url = null;
        if (verifyType == 4) {
            url = new ApiUrls().loginViaOtpUrl();
        } else if (verifyType == 2) {
            url = new ApiUrls().forgotPasswordUrl();
        } else if(verifyType == 3){
            url = new ApiUrls().updatePhoneSendOtpUrl();
        } else if (verifyType == 1) {
            url = new ApiUrls().signupResendOtpUrl();
        } else if (verifyType == 5) {
            url = new ApiUrls().fbLinkEmailUrl();
        }
        // The listener is built with type 2, so a success only restarts the timer and never
        // navigates.
        if (url != null) {
            TokenRequester<String> requester = new TokenRequester<>(this, new VerifyResponseListener(2));
            requester.setMethod(Request.Method.POST);
            requester.setRequestBody(postData.toString());
            requester.setNetworkRetryAllowed(true);
            requester.setTokenAuth(true);
            requester.fetch(url);
        } else {
            // Reached when verifyType has no matching endpoint; the dialog opened above is
            // dismissed here, since no response will arrive to dismiss it.
            Toast.makeText(VerifyOtpActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss(loadingDialog);
        }
    }

    /**
     * Shows the countdown in place of the resend view and creates a fresh timer over the remaining
     * timeLeftMs with one-second ticks. It does not cancel an existing timer, so callers either
     * cancel first or check for null.
     */
    private void startResendTimer() {

        resendView.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        // When onFinish fires on its own at the end, the call option is hidden and resend is
        // shown.
        resendTimer = new CountDownTimer(timeLeftMs, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the shared budget in step with the timer so a restart after onStop
                // continues rather than starting again at 90 seconds.
                timeLeftMs = timeLeftMs - 1000;
                // Shows whole seconds in bold; integer division turns 45500 ms into "45 sec".
                String time = "<b>" + String.valueOf(millisUntilFinished / 1000) + " sec</b>";
                String read = "Resend OTP in " + time;

                timerView.setText((Html.fromHtml(read)));
            }

            @Override
            public void onFinish() {

                // Formats the seconds-left resource with "0" just before hiding the view, so it
                // does not hold a stale count when it is shown again.
                String text = String.format(getResources().getString(R.string.seconds_left), "0");
                timerView.setText(text);
                timerView.setVisibility(View.GONE);
                otpOnCallView.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void showPhoneEditDialog() {

        PhoneNumberDialog dialog = new PhoneNumberDialog();
        dialog.showUpdatePhoneDialog(this, view -> onPhoneDialogSelected(view));
    }

    /**
     * Sends the trimmed number from the dialog field; the callback opens the update-phone screen
     * with the result string as the new phone.
     */
    private void requestPhoneChange(EditText phoneEditText) {

        AccountUpdater updatePhone = new AccountUpdater();
        updatePhone.updatePhone(this, phoneEditText.getText().toString().trim(), (result, requestCode) -> onPhoneChangeResult(result, requestCode));
    }

    /**
     * Hides the keyboard and checks that all four digit fields are filled, then joins them into
     * one code and disables the verify button until a response arrives.
     */
    private void submitOtp() {

        AppUtils2.hideKeyboard(this);
        // A single empty field blocks submission and shows the "enter OTP" message both inline and
        // as a toast.
        if (otpDigit1.getText().length() == 0 || otpDigit2.getText().length() == 0 || otpDigit3.getText().length() == 0 || otpDigit4.getText().length() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(R.string.plz_enter_otp));
            Toast.makeText(VerifyOtpActivity.this, getString(R.string.plz_enter_otp), Toast.LENGTH_SHORT).show();
        } else {
            // Fields are joined in order, so digits 1, 2, 3, 4 give "1234"; the full otpEditText
            // is not read here.
            String otp = otpDigit1.getText().toString() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString();
            // Re-enabled in onSuccess or onError for request type 1, which stops double
            // submissions while a request is in flight.
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(getResources().getColor(R.color.white));
            verifyOtp(otp);
        }
    }

    /**
     * Shows a progress dialog, builds the verify payload for the current verifyType and posts it
     * with a type 1 listener. If the dialog cannot be shown, it returns before any request is
     * made.
     */
    private void verifyOtp(String otp) {

        try {
            loadingDialog = LoadingDialog.show(this, "Verifying Otp", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("key", "YOUR_API_KEY");
            postData.put("otp", otp);
            // Signup sends the login phone, the user id and, only when one is saved, the inviter's
            // referral code.
            if (verifyType == 1) {
                if (phone != null) {
                    postData.put("user_login", phone);
                } else {
                    postData.put("user_login", PrefsHelper.getString(this, "phone", ""));
                }
                if(!PrefsHelper.getString(this, "inviter_referral_code", "").isEmpty()){
                    postData.put("referral_code", PrefsHelper.getString(this, "inviter_referral_code", ""));
                }
                postData.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            } else if (verifyType == 3) {
                postData.put("phone", PrefsHelper.getString(this, "phone", ""));
                postData.put("user_id", PrefsHelper.getString(this, "user_id", ""));
                postData.put("link_email", linkEmail);
            } else if (verifyType == 5) {
                postData.put("email", phone);
                postData.put("firstname", PrefsHelper.getString(this, "firstname", ""));
                postData.put("lastname", PrefsHelper.getString(this, "lastname", ""));
                postData.put("fb_id", PrefsHelper.getString(this, "fb_id", ""));
                postData.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(this)));
            } else if (verifyType == 2 || verifyType == 4) {
                postData.put("handle_multiple_mobile", "1");
                postData.put("link_email", linkEmail);
                if(phone != null){
                    postData.put("user_login", phone);
                }else {
                    postData.put("user_login", PrefsHelper.getString(this, "phone", ""));
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Same type-to-endpoint mapping as sendOtp but with the verify URLs; an unknown type falls
        // through to the toast below.
        String url = null;
        if (verifyType == 4) {
            url = new ApiUrls().loginViaOtpVerifyUrl();
        } else if (verifyType == 2) {
            url = new ApiUrls().forgotPasswordVerifyOtpUrl();
        } else if (verifyType == 3) {
            url = new ApiUrls().updatePhoneVerifyOtpUrl();
        } else if (verifyType == 1) {
            url = new ApiUrls().signupVerifyOtpUrl();
        } else if (verifyType == 5) {
            url = new ApiUrls().fbLinkVerifyOtpUrl();
        }
        if (url != null) {
            // Type 1 tells the listener to treat a "success" parse result as a finished
            // verification and navigate.
            TokenRequester<String> requester = new TokenRequester<>(this, new VerifyResponseListener(1));
            requester.setMethod(Request.Method.POST);
            requester.setRequestBody(postData.toString());
            requester.setNetworkRetryAllowed(true);
            requester.setTokenAuth(true);
            requester.fetch(url);
        } else {
            Toast.makeText(VerifyOtpActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss(loadingDialog);
        }
    }


    /**
     * Every child started here (change password with 103, the success screen or a nested
     * update-phone screen with 104) ends this screen as well, forwarding the child's data with
     * RESULT_OK whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        setResult(Activity.RESULT_OK, data);

        this.finish();
    }

    /**
     * The result depends on how the screen was entered: the referral flow reports 108 with a
     * success status and posts LOGOUT, and the rest report RESULT_OK with no data. The c2b event
     * is posted before that choice.
     */
    @Override
    public void onBackPressed() {
        if (isFromC2b) {
            EventBus.getInstance().post("c2blogin", "");
        }
        // This flag can also turn true during verification when the server reports a successful
        // referral, which then changes what a later back press returns.
        if(isFromReferralScreen){
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(108, intent);
            EventBus.getInstance().post("LOGOUT", null);
        }else {
            setResult(Activity.RESULT_OK, null);
        }
        super.onBackPressed();
    }

    /**
     * Attached to the single full-width OTP field so that typing there removes any error shown on
     * its layout.
     */
    private class ErrorResetWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //ignore
        }

        /**
         * Runs after every edit, so the error is cleared on the first key typed.
         */
        @Override
        public void afterTextChanged(Editable s) {
            otpInputLayout.setErrorEnabled(false);
            otpInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Handles the call, resend and verify views; all three were registered with this activity as
     * listener in onCreate.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Ends the current countdown through onFinish, then starts a new one from the
            // remaining timeLeftMs, which is not reset here.
            case R.id.tv_otp_on_call:
                cancelResendTimer();
                startResendTimer();
                Toast.makeText(this, "OTP on call", Toast.LENGTH_SHORT).show();
                break;
            // Starts a countdown only if none is running (resendTimer is null after
            // cancelResendTimer), so resend is hidden while the code is checked.
            case R.id.tv_verify_otp:
                if(resendTimer == null){
                    startResendTimer();
                }
                submitOtp();
                break;
            // Clears all four digits before requesting a new code so an old code cannot be
            // submitted with the new one.
            case R.id.tv_resend_otp:
                otpDigit1.setText("");
                otpDigit2.setText("");
                otpDigit3.setText("");
                otpDigit4.setText("");
                AppUtils2.hideKeyboard(this);
                cancelResendTimer();
                sendOtp();
                break;
        }
    }

    /**
     * Reads the intent, sets the title and wires the views and listeners. The request for a first
     * code is made here only for the profile and verify-phone entry flags.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_verify_otp);
        toolbarTitleView = findViewById(R.id.tv_toolbar);
        toolbarTitleView.setText("Verification");
        // Every flag defaults to false and verifyType to 0 when its extra is missing.
        if (getIntent() != null) {
            isFromCommunity = getIntent().getBooleanExtra("is_from_community", false);
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            isFromUpdatePhone = getIntent().getBooleanExtra("is_from_update_phone", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            verifyType = getIntent().getIntExtra("verify_otp_type", 0);
            isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
            linkEmail = getIntent().getStringExtra("link_email");
            isForgotWithEmail = getIntent().getBooleanExtra("is_forgot_with_email", false);
            isFromFbEmailLink = getIntent().getBooleanExtra("is_from_fb_email_link", false);
            isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            isVerifyOtpFromProfile = getIntent().getBooleanExtra("is_verify_otp_from_profile", false);
            isFromReferralScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromRegisterNowNEarn= getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromGetFriendsLikeInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromGetFriendsLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromGetFriendsLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromGetFriendsVerifyPhone = getIntent().getBooleanExtra("is_from_get_friends_verify_phone", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }

        // phone stays null unless user_login is present; later code falls back to the "phone"
        // preference in that case.
        if(getIntent() != null && getIntent().getStringExtra("user_login") != null){
            phone = getIntent().getStringExtra("user_login");
        }

        // Type 5 is the email link flow, so the title reads Email Verification.
        if(verifyType == 5){
            toolbarTitleView.setText("Email Verification");
            if(getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
            }
        }else {
            toolbarTitleView.setText("Verification");
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils2.hideKeyboard(VerifyOtpActivity.this);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                try {
                    onBackPressed();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        otpInputLayout = findViewById(R.id.til_otp);
        otpEditText = findViewById(R.id.et_otp);
        otpOnCallView = findViewById(R.id.tv_otp_on_call);
        resendView = findViewById(R.id.tv_resend_otp);
        timerView = findViewById(R.id.tv_otp_left_time);

        otpEditText.addTextChangedListener(new ErrorResetWatcher());

        otpOnCallView.setOnClickListener(this);
        resendView.setOnClickListener(this);

        verifyButton = (TextView)findViewById(R.id.tv_verify_otp);
        verifyButton.setOnClickListener(this);

        // These two entry points override any intent phone with the saved one, since they verify
        // the number already on the account.
        if(isFromGetFriendsVerifyPhone || isFromHomeLikeVerifyPhone){
            phone = PrefsHelper.getString(this,"phone","");
        }

        // Writes the prompt with the number appended; it is skipped when no phone is known.
        if (phone != null) {
            TextView messageText = findViewById(R.id.tv_otp_message);
            messageText.setText(getString(R.string.please_enter_otp) + "  " + Html.fromHtml("<b>" + phone + "</b>"));
        }

        // Sets a full 90-second budget before onStart builds the first timer from it.
        timeLeftMs = 90 * 1000;

        // sendOtp is called before the digit fields and errorView are looked up; it does not touch
        // them, so this order is allowed.
        if(isVerifyOtpFromProfile || isFromGetFriendsVerifyPhone || isFromHomeLikeVerifyPhone) {
            sendOtp();
        }
        // The edit-phone link and liker section are shown only for the two home like entry points.
        if(isFromHomeLikeNow || isFromHomeLikeVerifyPhone){
            findViewById(R.id.rl_liker).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setOnClickListener(v -> onEditPhoneClicked(v));
        }else {
            findViewById(R.id.tv_edit_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_liker).setVisibility(View.GONE);
        }

        errorView = (TextView) findViewById(R.id.tv_error);

        otpDigit1 = (EditText) findViewById(R.id.et_otp_1);
        otpDigit2 = (EditText) findViewById(R.id.et_otp_2);
        otpDigit3 = (EditText) findViewById(R.id.et_otp_3);
        otpDigit4 = (EditText) findViewById(R.id.et_otp_4);

        // Each watcher moves focus to the next digit once its field holds text; the last one gets
        // null and hides the keyboard instead.
        otpDigit1.addTextChangedListener(new OtpFocusWatcher(otpDigit2));
        otpDigit2.addTextChangedListener(new OtpFocusWatcher(otpDigit3));
        otpDigit3.addTextChangedListener(new OtpFocusWatcher(otpDigit4));
        otpDigit4.addTextChangedListener(new OtpFocusWatcher(null));


        //Backspace Listener
        otpDigit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("APP", "setOnKeyListener");
                // DEL on an empty last field first only arms backspacePending; the next DEL while
                // it is still empty moves focus to the third field and clears it. DEL on a
                // non-empty field disarms the flag. Returning false lets the field still handle
                // the key.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(((EditText) v).length()==0) {
                        if (backspacePending) {
                            otpDigit3.requestFocus();
                            otpDigit3.setText("");
                            backspacePending = false;
                        } else {
                            backspacePending = true;
                        }
                    }else {
                        backspacePending = false;
                    }
                }
                return false;
            }
        });

        //Backspace Listener
        otpDigit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Same two-step back-delete as the fourth field, moving to and clearing the second
                // digit; the backspacePending flag is shared by all three listeners.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(((EditText) v).length()==0) {
                        if (backspacePending) {
                            otpDigit2.requestFocus();
                            otpDigit2.setText("");
                            backspacePending = false;
                        } else {
                            backspacePending = true;
                        }
                    }else {
                        backspacePending = false;
                    }
                }
                return false;
            }
        });

        //Backspace Listener
        otpDigit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Same pattern for the second field, moving to and clearing the first digit; the
                // first field has no listener, since there is nothing before it.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if(((EditText) v).length()==0) {
                        if (backspacePending) {
                            otpDigit1.requestFocus();
                            otpDigit1.setText("");
                            backspacePending = false;
                        } else {
                            backspacePending = true;
                        }
                    }else {
                        backspacePending = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Cleared here so auto-verify events that arrive while paused do not submit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Tracks a view of the verification step on each resume, then checks for a code saved while
     * the screen was away.
     */
    @Override
    protected void onResume() {

        super.onResume();
        AuthTracker.getInstance().trackOtpVerification(this);
        isResumed = true;
        // Covers a code saved to preferences while the screen was paused, when the event listener
        // skipped it.
        autoFillOtp();
    }

    /**
     * Register and timer start are paired with the cancel and unregister in onStop, so each
     * visible period has one listener and one timer.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerAutoVerifyEvent();
        // Built from timeLeftMs, so returning to the screen resumes the countdown where it
        // stopped.
        startResendTimer();
    }

    /**
     * Runs the timer's onFinish through cancelResendTimer, so the resend view is showing when
     * onStart builds the next timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the countdown from ticking into views that are off screen.
        cancelResendTimer();
        EventBus.getInstance().unregister("AUTO_VERIFY_OTP");
    }

    /**
     * Moves focus forward through the digit fields as each one is filled and hides the inline
     * error once any text is typed.
     */
    class OtpFocusWatcher implements TextWatcher {

        EditText nextDigitField;

        OtpFocusWatcher(EditText nextDigitField) {
            this.nextDigitField = nextDigitField;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Only non-empty text acts; clearing a field neither moves focus nor touches the error.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() > 0) {
                errorView.setVisibility(View.GONE);
            }
            // A null next field marks the last digit, where the keyboard is hidden so the verify
            // button is reachable.
            if (nextDigitField != null) {
                if (editable.length() > 0){
                    nextDigitField.requestFocus();
                }
            } else {
                if (editable.length() > 0){
                    AppUtils2.hideKeyboard(VerifyOtpActivity.this);
                }
            }
        }
    }

    /**
     * One instance per request; requestType decides whether success navigates (verify) or restarts
     * the countdown (send).
     */
    class VerifyResponseListener implements TokenRequester.Listener<String> {

        // 1 = verify OTP, 2 = send OTP
        int requestType;

        VerifyResponseListener(int requestType) {
            this.requestType = requestType;
        }

        private void showToast(String message) {
            Toast.makeText(VerifyOtpActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Reduces the response to one string. On "fail" it returns the first entry of extra.errors
         * when present, else the top-level message. On "success" for a verify request it saves the
         * login state and user details and returns "success" when data is present. Any other
         * status returns the top-level message unchanged.
         */
        private String parseVerifyResponse(String jsonString, int requestType) throws JSONException {

            JSONObject root = new JSONObject(jsonString);

            String status = JsonUtils.optString("status", root);
            String message = JsonUtils.optString("message", root);
            // Field errors take precedence over the general message when the server lists at least
            // one.
            if ("fail".equals(status)) {
                JSONObject errorJson = JsonUtils.getJsonObject("extra", root);
                if (errorJson != null) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", errorJson);
                    if (errors != null && errors.length() > 0) {
                        message = errors.getJSONObject(0).getString("message");
                    }
                }
            } else if ("success".equals(status)) {
                // May be null; the verify branch below checks for it before reading user fields.
                JSONObject dataJson = JsonUtils.getJsonObject("data", root);
                // A passed verification marks the user as logged in with the VeldaNia login type.
                if (requestType == 1) {
                    // For types other than update-phone the login string from the intent is stored
                    // under "email".
                    if(verifyType != 3) {
                        PrefsHelper.putString(VerifyOtpActivity.this, "email", phone);
                    }
                    // Set before the data check, so login is recorded even when data is missing;
                    // navigateAfterVerify reads this flag to decide whether to request profile
                    // data.
                    PrefsHelper.putBoolean(VerifyOtpActivity.this, "login_status_new", true);
                    PrefsHelper.putString(VerifyOtpActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
                    if (dataJson != null) {
                        try {
                            String email = JsonUtils.optString("email", dataJson,"");
                            String firstName = JsonUtils.optString("firstname", dataJson,"");
                            String lastName = JsonUtils.optString("lastname", dataJson,"");
                            String phone = PrefsHelper.getString(VerifyOtpActivity.this, "phone", "").trim();
                            AuthTracker.sendUserProfile(VerifyOtpActivity.this, firstName, lastName, email, phone, "login");
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        UserParser.saveUserDetails(dataJson, VerifyOtpActivity.this);
                        // A successful referral turns isFromReferralScreen on, which makes
                        // navigateAfterVerify return result 108 when the user came from login.
                        JSONObject referral = JsonUtils.getJsonObject("referral", dataJson);
                        if (referral != null) {
                            if("success".equalsIgnoreCase(JsonUtils.optString("status", referral))){
                                // Shows the reward notification and clears stored referral data so
                                // the same code is not sent with a later signup.
                                isFromReferralScreen = true;
                                AppUtils.showCluesBucksNotification(VerifyOtpActivity.this);
                                AppUtils.clearReferralData(VerifyOtpActivity.this);
                            }
                        }
                        // Without data the server's message is returned instead, and onSuccess
                        // shows it as an error unless it reads "success" in any letter case.
                        message = "success";
                    }
                }
                // Update-phone always returns "success" on a success status, for send and verify
                // requests alike.
                if(verifyType == 3){
                    message = "success";
                }else {
                    // The first misc_data message is toasted through runOnUiThread; the returned
                    // message is unaffected.
                    JSONArray jsonArray = JsonUtils.getJsonArray("misc_data", dataJson);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        String messageNew = jsonArray.getJSONObject(0).getString("message");
                        runOnUiThread(() -> showToast(messageNew));
                    }
                }
            }
            return message;
        }

        /**
         * Picks the next step by checking the flags in a fixed order, and the first match wins.
         * Forgot-password always goes to change password. For example, isFromLogin together with
         * isFromCart returns 104 and finishes, while isFromLogin alone opens the home screen
         * without finishing this one.
         */
        private void navigateAfterVerify() {

            // Opens change password with request 103; its result reaches onActivityResult, which
            // finishes this screen too.
            if (verifyType == 2) {
                Intent intent = new Intent(VerifyOtpActivity.this, ChangePasswordActivity.class);
                intent.putExtra("whichScreen", "ForgotPassword");
                intent.putExtra("is_from_login", isFromLogin);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_c2b", isFromC2b);
                intent.putExtra("is_from_register_now_n_earn", isFromReferralScreen);
                intent.putExtra("is_forgot_with_email", isForgotWithEmail);
                intent.putExtra("is_from_get_friends_liker_list", isFromGetFriendsLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromGetFriendsLikeInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromGetFriendsLikeNow);
                intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                VerifyOtpActivity.this.startActivityForResult(intent, 103);
            } else if ((isFromCart || isFromCommunity) && isFromLogin) {
                if (PrefsHelper.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                    try {
                        EventBus.getInstance().post("request_profile_data", "");
                    } catch (IllegalStateException e) {
                        LogUtils.logException(e);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                VerifyOtpActivity.this.setResult(104, intent);
                VerifyOtpActivity.this.finish();
            } else if (isFromLogin && !isFromUpdatePhone && !isFromFbEmailLink && !isFromC2b && !isFromReferralScreen && !isFromRegisterNowNEarn) {
                if (PrefsHelper.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                    try {
                        EventBus.getInstance().post("request_profile_data", "");
                    } catch (IllegalStateException e) {
                        LogUtils.logException(e);
                    }
                }
                // Launched with startActivity, so onActivityResult is not called for this path.
                Intent intent = new Intent(VerifyOtpActivity.this, HomeActivity.class);
                VerifyOtpActivity.this.startActivity(intent);
            }else if(isFromC2b) {
                EventBus.getInstance().post("c2blogin", "");
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                VerifyOtpActivity.this.setResult(102, intent);
                VerifyOtpActivity.this.finish();
            } else if (isFromGetFriendsLikerList || isFromGetFriendsLikeInvite || isFromGetFriendsLikeNow || isFromGetFriendsVerifyPhone || isFromHomeLikeNow || isFromHomeLikeVerifyPhone) {
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                VerifyOtpActivity.this.setResult(Activity.RESULT_OK, intent);
                VerifyOtpActivity.this.finish();
            }else if(isFromReferralScreen && isFromLogin) {
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                VerifyOtpActivity.this.setResult(108, intent);
                VerifyOtpActivity.this.finish();
            }else if(isFromRegisterNowNEarn && isFromLogin) {
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                VerifyOtpActivity.this.setResult(108, intent);
                VerifyOtpActivity.this.finish();
            } else {
                // Fallback: opens the success screen with request 104, forwarding all entry flags
                // so it can route onward.
                Intent intent = new Intent(VerifyOtpActivity.this, SuccessfullyVerifiedActivity.class);
                intent.putExtra("whichScreen", "OTPVerified");
                intent.putExtra("is_from_login", isFromLogin);
                intent.putExtra("is_from_update_phone", isFromUpdatePhone);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_c2b", isFromC2b);
                intent.putExtra("is_from_fb_email_link", isFromFbEmailLink);
                intent.putExtra("is_from_referral_screen", isFromReferralScreen);
                intent.putExtra("is_from_get_friends_liker_list", isFromGetFriendsLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromGetFriendsLikeInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromGetFriendsLikeNow);
                intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                VerifyOtpActivity.this.startActivityForResult(intent, 104);
            }

            // Runs after every branch, including those that call finish.
            VerifyOtpActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

        /**
         * Always dismisses the dialog first. For a verify request it re-enables the button and
         * either navigates or shows the returned message as the error. For a send request it
         * starts a new countdown.
         */
        @Override
        public void onSuccess(String result) {

            LoadingDialog.dismiss(loadingDialog);
            // Only verify requests disabled the button, so only they re-enable it here.
            if (requestType == 1) {
                verifyButton.setEnabled(true);
                // Compared without regard to letter case, so a server message that reads "Success"
                // also counts as a pass.
                if ("success".equalsIgnoreCase(result)) {
                    AuthTracker.getInstance().trackOtpSuccess(VerifyOtpActivity.this);
                    navigateAfterVerify();
                } else {
                    errorView.setText(result);
                    errorView.setVisibility(View.VISIBLE);
                    AuthTracker.getInstance().trackOtpFailure(VerifyOtpActivity.this);
                    Toast.makeText(VerifyOtpActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            } else if (requestType == 2) {
                // A fresh countdown runs on the full 90 seconds that sendOtp set before the
                // request.
                startResendTimer();
            }
        }

        /**
         * A null body or malformed JSON both turn into "Error in Verifying OTP", which onSuccess
         * then treats as a failure.
         */
        @Override
        public String parseResponse(String s) {
            String result = null;
            if(s != null) {
                try {
                    result = parseVerifyResponse(s, this.requestType);
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            // Also catches a message that is null because the response had no "message" field.
            if (result == null) {
                result = "Error in Verifying OTP";
            }
            return result;
        }

        /**
         * Dismisses the dialog and re-enables verify for verify requests. It then logs any error
         * other than a lost connection and picks the toast: the saved max-attempt message for HTTP
         * 406 if one is stored, the generic server error otherwise, or the no-internet text when
         * the device is offline.
         */
        @Override
        public void onError(VolleyError volleyError) {

            LoadingDialog.dismiss(loadingDialog);
            // Send requests never disabled the button, so it is left alone.
            if(requestType == 1) {
                verifyButton.setEnabled(true);
            }
            String errorMessage = null;
            if (volleyError != null && !(volleyError instanceof com.android.volley.NoConnectionError)) {
                // Only a 406 status uses the saved max-attempt text; a missing preference leaves
                // errorMessage null and the generic text is shown.
                if (null != volleyError && null != volleyError.networkResponse && volleyError.networkResponse.statusCode == 406) {
                    errorMessage = PrefsHelper.getString(VerifyOtpActivity.this, "max_login_attempt_msg", null);
                }
                try {
                    // Logs the raw body decoded as UTF-8 when there is one, else the error
                    // message; a decoding failure is only printed.
                    if(volleyError.networkResponse!=null && volleyError.networkResponse.data!=null) {
                        String responseBody = new String(volleyError.networkResponse.data, "utf-8");
                        if (AppUtils2.isNotEmpty(responseBody))
                            LogUtils.logCrashlytics("Login Error Data: " + responseBody);
                    } else {
                        if(volleyError.getMessage()!=null) {
                            LogUtils.logCrashlytics("Login Error Message: " + volleyError.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records every error except NoConnectionError, which the outer check skips.
                FirebaseCrashlytics.getInstance().recordException(volleyError);
            }
            // Connectivity is checked at the time of the error, so a device that has gone offline
            // gets the no-internet text even when the server sent a 406 message.
            if (AppUtils2.isNetworkAvailable(VerifyOtpActivity.this)) {
                if (AppUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(VerifyOtpActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(VerifyOtpActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by the three backspace listeners: it is armed by a DEL on an empty digit field and
     * disarmed by the move back or by a DEL on a non-empty field.
     */
    boolean backspacePending = false;
}
