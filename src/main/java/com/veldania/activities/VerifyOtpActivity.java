/*
 * Runs an OTP entry screen that reads its mode (verify_otp_type) and a set of entry flags from the
 * launching Intent, shows a 90 second countdown before offering resend, and posts the typed code
 * to the server URL picked by that mode. One response class, tagged as either verify or resend,
 * parses the JSON reply. On a successful verify it stores the user details and then either opens
 * the next screen or returns a result code, chosen from the entry flags. An event-bus listener
 * lives from onStart to onStop and, while the screen is resumed, submits an OTP that was stored
 * under the "otp" preference. A side dialog lets the user change the phone number, then relaunches
 * this activity in mode 3 for that number.
 */
package com.veldania.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.activities.login.ChangePasswordActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.parser.UserParser;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.AppUtils2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every flag is fixed in onCreate except isFromReferalScreen, which a successful referral reply
 * can switch on. The single progressDialog field is reassigned by the verify, resend and
 * phone-update requests, so each callback dismisses whichever dialog was created last.
 */
public class VerifyOtpActivity extends VeldaniaBaseActivity implements
        View.OnClickListener {

    /**
     * Listeners only check that the posted payload is non-null. The code itself is always read
     * from the "otp" preference, never from the payload.
     */
    public static final String EVENT_AUTO_VERIFY_OTP = "AUTO_VERIFY_OTP";
    /**
     * Set to null by cancelCountDownTimer. The verify click tests for null to decide whether a new
     * timer has to be started.
     */
    private CountDownTimer countDownTimer;

    private boolean isFromCart;
    private CartBean cartBean;


    private boolean isFromReferalScreen;
    /**
     * Tags passed to MyNetworkResponse so that one callback class can tell a verify reply from a
     * resend reply.
     */
    private static final int VERIFY_OTP = 1;
    private static final int RESEND_OTP = 2;


    private LoadingDialog progressDialog;
    private String userLogin;
    /**
     * Picks the URL and the request fields in verifyOTP and resendOtp. Only 1 to 5 map to a URL.
     * The default 0, or any other value, leads to the "Something went wrong" toast and no request.
     */
    private int verifyOtpType;
    private TextInputLayout tilOTP;
    private EditText etOTP;
    private TextView tvOTPOnCall;
    private TextView tvResendOTP;
    private TextView tvVerifyOtp;
    private TextView tvOTPTimer;
    /**
     * Milliseconds given to each new CountDownTimer. onTick takes 1000 off it, so the timer that
     * onStart rebuilds goes on from about where the old one stopped. After 30 ticks it restarts
     * near 60000 instead of 90000.
     */
    private int timerTimerLeft;
    private boolean isFromLoginScreen;
    private String linkedEmailId = "";
    /**
     * True only between onResume and onPause. The auto-verify listener ignores events while it is
     * false.
     */
    private boolean isActivityRunning = false;
    /**
     * 90 * 1000 = 90000 ms, which is 90 seconds. resendOtp puts timerTimerLeft back to this value.
     */
    private int defaultTimerValue = 90*1000;
    private boolean isForgotPasswordWithEmail;
    private boolean isFromFbEmailLink;
    private boolean isFromResale;
    private boolean isFromUpdatePhone;
    private boolean isFromPDPGetLikerList;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromPDPGetLikeVerifyPhone;
    private boolean isFromProfileScreen;
    private boolean isFromHomeLikeNow;
    private boolean isFromHomeLikeVerifyPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_verify_otp);
        setToolBar("Verification");
        // Each boolean extra defaults to false when it is absent, so a flag that the caller does
        // not send leaves that routing branch switched off.
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            isFromUpdatePhone = getIntent().getBooleanExtra("is_from_update_phone", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            verifyOtpType = getIntent().getIntExtra("verify_otp_type", 0);
            isFromLoginScreen = getIntent().getBooleanExtra("is_from_login", false);
            // getStringExtra returns null when the extra is missing, so this can replace the ""
            // initial value with null before the field goes into the link_email request fields.
            linkedEmailId = getIntent().getStringExtra("link_email");
            isForgotPasswordWithEmail = getIntent().getBooleanExtra("is_forgot_with_email", false);
            isFromFbEmailLink = getIntent().getBooleanExtra("is_from_fb_email_link", false);
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromProfileScreen = getIntent().getBooleanExtra("is_verify_otp_from_profile", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromPDPGetLikeVerifyPhone = getIntent().getBooleanExtra("is_from_get_friends_verify_phone", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone = getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }

        // Left null when the extra is absent. verifyOTP and resendOtp then fall back to the stored
        // "phone" preference for user_login in most modes.
        if (getIntent() != null && getIntent().getStringExtra("user_login") != null) {
            userLogin = getIntent().getStringExtra("user_login");
        }

        // Mode 5 changes the title and the up indicator. Every other mode keeps the plain title.
        if (verifyOtpType == 5) {
            setToolBar("Email Verification");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
        } else {
            setToolBar("Verification");
        }

        tilOTP = findViewById(R.id.til_otp);
        etOTP = findViewById(R.id.et_otp);
        tvOTPOnCall = findViewById(R.id.tv_otp_on_call);
        tvResendOTP = findViewById(R.id.tv_resend_otp);
        tvOTPTimer = findViewById(R.id.tv_otp_left_time);

        etOTP.addTextChangedListener(new MyTextWatcher());
        tvOTPOnCall.setOnClickListener(this);
        tvResendOTP.setOnClickListener(this);
        tvVerifyOtp = findViewById(R.id.tv_verify_otp);
        tvVerifyOtp.setOnClickListener(this);

       // For the two verify-phone entries the stored phone overrides any user_login extra. It
       // defaults to "", not null, so with no stored phone the message line and the requests carry
       // an empty string.
       if(isFromPDPGetLikeVerifyPhone || isFromHomeLikeVerifyPhone){
           userLogin= PrefsHelper.getString(VerifyOtpActivity.this, "phone", "");

       }

        if (userLogin != null) {
            ((TextView) findViewById(R.id.tv_otp_message)).setText(getString(R.string.please_enter_otp) +
                    "  " + userLogin);
        }
        // Only prepares the duration. The countdown itself begins in onStart, which runs after
        // onCreate.
        timerTimerLeft = defaultTimerValue;

        // These entries send a fresh OTP as soon as the screen opens instead of waiting for the
        // user to press resend.
        if (isFromProfileScreen || isFromPDPGetLikeVerifyPhone || isFromHomeLikeVerifyPhone) {
            resendOtp();
        }
        // The liker panel and the edit-phone link are shown only for the two home entries. The
        // link opens updatePhoneNumber.
        if(isFromHomeLikeNow ||isFromHomeLikeVerifyPhone){
            findViewById(R.id.rl_liker).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_edit_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePhoneNumber();

                }
            });
        }else{
            findViewById(R.id.tv_edit_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_liker).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onStart and is paired with the unregister in onStop, so at most one listener
     * from this screen is registered while it is visible.
     */
    private void registerEvents() {
         EventBus.getInstance().createEvent(EVENT_AUTO_VERIFY_OTP);

         EventBus.getInstance().register(EVENT_AUTO_VERIFY_OTP, new EventListener() {
            @Override
            protected void onEvent(Object data) {
                // Both checks must pass. An event that arrives while the screen is paused is
                // skipped, and onResume later picks up the stored code through afterReceivingOTP.
                if(data!=null){
                    if(isActivityRunning) {
                        afterReceivingOTP();
                    }
                }
            }

        });
    }

    /**
     * Called from both the event listener and onResume, so a code stored while the screen was in
     * the background is used when it returns. It calls verifyOTP directly, skipping the length
     * checks and button disabling in validateOTP.
     */
    private void afterReceivingOTP(){
        try{
            // The value is trimmed, so a preference holding only spaces counts as no pending code.
            String otp = PrefsHelper.getString(VerifyOtpActivity.this, "otp", "").trim();
            if (!otp.equalsIgnoreCase("")) {
                etOTP.setText(otp);
                // The preference is cleared before the request goes out, so the next onResume does
                // not submit the same code again.
                PrefsHelper.putString(VerifyOtpActivity.this, "otp", "");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                verifyOTP();

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Each time the screen becomes visible, the listener is registered and a timer is built from
     * timerTimerLeft. onStop undoes both.
     */
    @Override
    public void onStart() {

        super.onStart();
        registerEvents();
        startCountDownTimer();
    }

    /**
     * The running flag is set before the stored code is checked, so events posted from this point
     * on are handled as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackVerifyOTPState("OTP verification");
        isActivityRunning = true;
        afterReceivingOTP();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
    }

    /**
     * Hides the resend link and shows the countdown. onFinish reverses this and also hides the
     * call option. The displayed seconds come from millisUntilFinished, so 89999 ms shows as 89.
     */
    private void startCountDownTimer() {
        tvResendOTP.setVisibility(View.GONE);
        tvOTPTimer.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(timerTimerLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down apart from millisUntilFinished, and only to let a timer rebuilt in
                // onStart resume.
                timerTimerLeft = timerTimerLeft - 1000;
                String timeleft = String.valueOf(millisUntilFinished / 1000);
                String formatedStrings = String.format(getResources().getString(R.string.seconds_left), timeleft);

                tvOTPTimer.setText(formatedStrings);
            }

            @Override
            public void onFinish() {
                String formatedStrings = String.format(getResources().getString(R.string.seconds_left), "0");
                tvOTPTimer.setText(formatedStrings);
                tvOTPTimer.setVisibility(View.GONE);
                tvOTPOnCall.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            // onFinish is called by hand before cancel so the UI switches straight to its resend
            // state. cancel alone would not run onFinish.
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * All three clickable views are handled by this one listener, keyed on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only restarts the timer and shows a toast. No request is sent from this branch.
            case R.id.tv_otp_on_call:
                cancelCountDownTimer();
                startCountDownTimer();
                Toast.makeText(VerifyOtpActivity.this, "OTP on call", Toast.LENGTH_SHORT).show();
                break;
            // Cancelling first shows the resend link until the reply comes back. The countdown is
            // restarted in MyNetworkResponse.onResponse for the RESEND_OTP tag.
            case R.id.tv_resend_otp:
                AppUtils2.hideKeyboard(VerifyOtpActivity.this);
                cancelCountDownTimer();
                resendOtp();
                break;
            // After a resend or onStop the timer can be null, so one is started again before
            // validation.
            case R.id.tv_verify_otp:
                if (countDownTimer == null) {
                    startCountDownTimer();
                }
                validateOTP();
                break;

        }
    }

    private void validateOTP() {
        AppUtils2.hideKeyboard(VerifyOtpActivity.this);
        String otp = etOTP.getText().toString().trim();
        // An empty code gives the empty-code error and a code shorter than 4 characters gives the
        // invalid error. For example "123" is rejected and "1234" is sent. There is no upper limit
        // or digit check here.
        if (otp.length() == 0) {
            tilOTP.setErrorEnabled(true);
            tilOTP.setError(getString(R.string.error_otp_cannot_be_empty));
        } else if (otp.length() < 4) {
            tilOTP.setErrorEnabled(true);
            tilOTP.setError(getString(R.string.error_invalid_otp));
        } else {
            // The button stays disabled until onResponse or onError enables it again, which blocks
            // repeated submits while a verify request is in flight.
            tvVerifyOtp.setEnabled(false);
            tvVerifyOtp.setTextColor(getResources().getColor(R.color.white));
            verifyOTP();
        }
    }

    /**
     * Builds the request fields for the current mode, picks that mode's verify URL and posts it as
     * a retrying POST. The reply goes to MyNetworkResponse with the VERIFY_OTP tag.
     */
    private void verifyOTP() {
        try {
            // If the progress dialog cannot be shown, the method returns before any request is
            // made.
            progressDialog = LoadingDialog.show(VerifyOtpActivity.this, "Verifying Otp", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", "YOUR_SOA_API_KEY");
            requestBody.put("otp", etOTP.getText().toString().trim());
            // Mode 1 adds referral_code only when a non-empty inviter code is stored, and always
            // adds the stored user_id.
            if (verifyOtpType == 1) {
                if (userLogin != null) {
                    requestBody.put("user_login", userLogin);
                } else {
                    requestBody.put("user_login", PrefsHelper.getString(VerifyOtpActivity.this, "phone", ""));
                }
                if (!PrefsHelper.getString(VerifyOtpActivity.this, "inviter_referral_code", "").isEmpty()) {
                    requestBody.put("referral_code", PrefsHelper.getString(VerifyOtpActivity.this, "inviter_referral_code", ""));
                }
                requestBody.put("user_id", PrefsHelper.getString(VerifyOtpActivity.this, "user_id", ""));
            }else if(verifyOtpType == 3){
                requestBody.put("phone", PrefsHelper.getString(VerifyOtpActivity.this, "phone", ""));
                requestBody.put("user_id", PrefsHelper.getString(VerifyOtpActivity.this, "user_id", ""));
                requestBody.put("link_email", linkedEmailId);
            } else if (verifyOtpType == 5) {
                requestBody.put("email", userLogin);
                requestBody.put("firstname", PrefsHelper.getString(VerifyOtpActivity.this, "firstname", ""));
                requestBody.put("lastname", PrefsHelper.getString(VerifyOtpActivity.this, "lastname", ""));
                requestBody.put("fb_id", PrefsHelper.getString(VerifyOtpActivity.this, "fb_id", ""));
                requestBody.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(VerifyOtpActivity.this)));
            } else if (verifyOtpType == 2 ||
                    verifyOtpType == 4) {
                 // Modes 2 and 4 send the same fields. They differ only in the URL chosen below.
                 requestBody.put("link_email", linkedEmailId);
                if (userLogin != null) {
                    requestBody.put("user_login", userLogin);
                } else {
                    requestBody.put("user_login", PrefsHelper.getString(VerifyOtpActivity.this, "phone", ""));
                }
            }
        } catch (Exception e) {
            // A failing put is logged and the request still goes out with whatever fields were
            // added before the failure.
            LogUtils.logException(e);
        }
        // Stays null for any mode outside 1 to 5, which sends control to the error toast below.
        String loginViaOTPVerifyOTPUrl = null;
        if (verifyOtpType == 4) {
            loginViaOTPVerifyOTPUrl = new SOAUrlBuilder().getLoginViaOTPVerifyOTPUrl();
        } else if (verifyOtpType == 2) {
            loginViaOTPVerifyOTPUrl = new SOAUrlBuilder().getForgotPasswordViaVerifyOtpUrl();
        } else if (verifyOtpType == 3) {
            loginViaOTPVerifyOTPUrl = new SOAUrlBuilder().getUpdatePhoneViaVerifyOtpUrl();
        } else if (verifyOtpType == 1) {
            loginViaOTPVerifyOTPUrl = new SOAUrlBuilder().getSignUpVerifyOTPApiUrl();
        } else if (verifyOtpType == 5) {
            loginViaOTPVerifyOTPUrl = new SOAUrlBuilder().getFbLinkEmailOTPVeriyUrl();
        }

        if (loginViaOTPVerifyOTPUrl != null) {
            // setRetry and setSoaRequest are set the same way as in resendOtp. What they change is
            // decided inside NetworkRequest.
            NetworkRequest<String> myReq = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new MyNetworkResponse(VERIFY_OTP));
            myReq.setRequestMethod(com.android.volley.Request.Method.POST);
            myReq.setBody(requestBody.toString());
            myReq.setRetry(true);
            myReq.setSoaRequest(true);
            myReq.execute(loginViaOTPVerifyOTPUrl);
        } else {
            Toast.makeText(VerifyOtpActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss(progressDialog);
        }
    }

    /**
     * Resets the countdown to 90 seconds before the request. The timer itself is started only once
     * the reply arrives.
     */
    private void resendOtp() {
        timerTimerLeft = defaultTimerValue;
        trackResendOTP();
        progressDialog = new LoadingDialog(VerifyOtpActivity.this);
        progressDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("key", "YOUR_SOA_API_KEY");
            requestBody.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(VerifyOtpActivity.this)));
            // Mode 3 sends userLogin as the phone number, with passwordmandatory "0" and an empty
            // password. updatePhoneNumber(EditText) sends the same field pattern.
            if (verifyOtpType == 3) {
                requestBody.put("user_id", PrefsHelper.getString(VerifyOtpActivity.this, "user_id", ""));
                requestBody.put("phone", userLogin);
                requestBody.put("passwordmandatory","0");
                requestBody.put("password","");
            } else if (verifyOtpType == 5) {
                requestBody.put("email", userLogin);
            } else {
                // Modes 1, 2 and 4 send user_login, using the stored phone when no login was
                // passed in. Only mode 4 adds link_email.
                if (userLogin != null) {
                    requestBody.put("user_login", userLogin);
                } else {
                    requestBody.put("user_login", PrefsHelper.getString(VerifyOtpActivity.this, "phone", ""));
                }
                if (verifyOtpType == 4) {
                    requestBody.put("link_email", linkedEmailId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The resend URLs follow the same mode numbers as the verify URLs, but each mode has a
        // separate send endpoint.
        String resendOtpApiUrl = null;
        if (verifyOtpType == 4) {
            resendOtpApiUrl = new SOAUrlBuilder().getLoginViaOTPUrl();
        } else if (verifyOtpType == 2) {
            resendOtpApiUrl = new SOAUrlBuilder().getForgotPasswordApiUrl();
        } else if (verifyOtpType == 3) {
            resendOtpApiUrl = new SOAUrlBuilder().getUpdatePhoneSendOTPUrl();
        } else if (verifyOtpType == 1) {
            resendOtpApiUrl = new SOAUrlBuilder().getSignUpResendOTPApiUrl();
        } else if (verifyOtpType == 5) {
            resendOtpApiUrl = new SOAUrlBuilder().getFbLinkEmailUrl();
        }

        if (resendOtpApiUrl != null) {
            NetworkRequest<String> myReq = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new MyNetworkResponse(RESEND_OTP));
            myReq.setRequestMethod(com.android.volley.Request.Method.POST);
            myReq.setBody(requestBody.toString());
            myReq.setRetry(true);
            myReq.setSoaRequest(true);
            myReq.execute(resendOtpApiUrl);
        } else {
            Toast.makeText(VerifyOtpActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
            LoadingDialog.dismiss(progressDialog);
        }
    }

    /*
   * Call back function and response parsing in one
   * */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        /**
         * RESEND_OTP or VERIFY_OTP. It steers both parsing and the UI handling of the reply.
         */
        int type;

       public MyNetworkResponse(int type) {
            this.type = type;
        }

        /**
         * A null body, invalid JSON or a null parsed message all lead to the fixed fallback text.
         * For resend replies that text is never shown, because onResponse ignores the string.
         */
        @Override
        public String parseData(String responseSOA) {
            if (responseSOA != null) {
                try {
                    String message = parseNetworkResponse(responseSOA, type);
                    if (message != null) {
                        return message;
                    }
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in Verifying OTP";
        }

        /**
         * Every path dismisses the progress dialog first. Only the exact string "success" counts
         * as a verified code, and anything else is shown to the user as the reason.
         */
        @Override
        public void onResponse(String response) {
            LoadingDialog.dismiss(progressDialog);
            if (type == VERIFY_OTP) {
                tvVerifyOtp.setEnabled(true);
                if (response.equals("success")) {
                    trackOTPSuccess();
                    replaceScreen();
                } else {
                    trackOTPFail();
                    Toast.makeText(VerifyOtpActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            } else if (type == RESEND_OTP) {
                // For resend, the countdown restarts whatever the reply says.
                startCountDownTimer();
            }
        }


        /**
         * Only the verify path had disabled the button, so only that path enables it again. The
         * toast depends on whether a network connection is currently available.
         */
        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            if (type == VERIFY_OTP) {
                tvVerifyOtp.setEnabled(true);
            }
            if (AppUtils2.isNetworkAvailable(VerifyOtpActivity.this)) {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /*
   * This funtion is used to parse the data that we have got in form of json from server
   * */
        private String parseNetworkResponse(String response, int type) throws JSONException {
            // The top-level message is the default result. A "fail" status replaces it with the
            // first entry of extra.errors, if that exists. A "success" status on a verify reply
            // stores login state and, when data is present, turns the result into "success". Any
            // other status returns the top-level message unchanged.
            JSONObject jsonObject = new JSONObject(response);
            String status = JsonUtils.optString("status", jsonObject);
            String message = JsonUtils.optString("message", jsonObject);
            if (status != null && "fail".equals(status)) {
                JSONObject extra = JsonUtils.getJsonObject("extra", jsonObject);
                if (null != extra) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                    if (errors != null && errors.length() > 0) {
                        message = errors.getJSONObject(0).getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                // data can be null. The verify path below only changes the message when data is
                // present.
                JSONObject data = JsonUtils.getJsonObject("data", jsonObject);
                if (type == VERIFY_OTP) {
                    // In mode 3 userLogin holds a phone number, so the "email" preference is left
                    // alone.
                    if (verifyOtpType != 3) {
                        PrefsHelper.putString(VerifyOtpActivity.this, "email", userLogin);
                    }
                    PrefsHelper.putBoolean(VerifyOtpActivity.this, "login_status_new", true);
                    PrefsHelper.putString(VerifyOtpActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
                    // Without data, the result stays the top-level message. Outside mode 3, a
                    // success status with no data is therefore treated as a failure in onResponse,
                    // unless that message is literally "success".
                    if (data != null) {
                        try {
                            String email = JsonUtils.optString("email", data, "");
                            String firstName = JsonUtils.optString("firstname", data, "");
                            String lastName = JsonUtils.optString("lastname", data, "");
                            CommonUtils.sendDataToMoengage(VerifyOtpActivity.this, firstName, lastName, email);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        UserParser.saveUserDetails(data, VerifyOtpActivity.this);
                        JSONObject referralObj = JsonUtils.getJsonObject("referral", data);

                        // A referral status of "success", in any case, sets isFromReferalScreen.
                        // That can send replaceScreen into its referral branch and changes what
                        // onBackPressed returns.
                        if(null != referralObj) {
                            JsonUtils.optString("message", referralObj);
                            String status1 = JsonUtils.optString("status", referralObj);
                            if (status1 != null && status1.equalsIgnoreCase("success")) {
                                isFromReferalScreen = true;
                                CommonUtils.genrateLocalNotofication(VerifyOtpActivity.this);
                                CommonUtils.clearReferralCode(VerifyOtpActivity.this);
                            }

                        }
                        message = "success";
                    }
                }
                // Mode 3 reports success whenever the status is success, with or without data, for
                // both verify and resend tags.
                if(verifyOtpType == 3){
                    message = "success";
                }else {
                    // Only the first misc_data message is shown. It is posted with runOnUiThread
                    // so the toast is made on the main thread whichever thread runs parseData.
                    JSONArray errors = JsonUtils.getJsonArray("misc_data", data);
                    if (errors != null && errors.length() > 0) {
                        final String miscMessage = errors.getJSONObject(0).getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VerifyOtpActivity.this, miscMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            return message;
        }

        /**
         * The first matching branch wins, so the order matters. For example, a resale flow that
         * also comes from login skips the login-to-home branch, because of its !isFromResale
         * check, and returns 102. A cart flow from login returns 104 before the resale check is
         * reached.
         */
        private void replaceScreen() {
            // Mode 2 always goes on to the change-password screen first, whatever flags are set.
            if (verifyOtpType == 2) {
                Intent intent = new Intent(VerifyOtpActivity.this, ChangePasswordActivity.class);
                intent.putExtra("whichScreen", "ForgotPassword");
                intent.putExtra("is_from_login", isFromLoginScreen);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_c2b", isFromResale);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent.putExtra("is_forgot_with_email", isForgotPasswordWithEmail);
                intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                // Whatever ChangePasswordActivity returns, onActivityResult then closes this
                // screen with RESULT_OK.
                startActivityForResult(intent, 103);
            } else if (isFromCart && isFromLoginScreen) {
                // The profile refresh is posted only if the verify parse set the login flag. An
                // IllegalStateException from the bus is logged rather than stopping the redirect.
                if (PrefsHelper.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                    try {
                        EventBus.getInstance().post("request_profile_data", "");
                    } catch (IllegalStateException e) {
                        LogUtils.logException(e);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                setResult(104, intent);
                finish();
            } else if (isFromLoginScreen && !isFromUpdatePhone && !isFromFbEmailLink && !isFromResale && !isFromReferalScreen) {
                // Same profile refresh as the cart branch. This branch then opens HomeActivity
                // without calling finish.
                if (PrefsHelper.getBoolean(VerifyOtpActivity.this, "login_status_new", false)) {
                    try {
                        EventBus.getInstance().post("request_profile_data", "");
                    } catch (IllegalStateException e) {
                        LogUtils.logException(e);
                    }
                }
                Intent intent = new Intent(VerifyOtpActivity.this, HomeActivity.class);
                startActivity(intent);
            } else if (isFromResale) {
                // Tells bus listeners that a resale login finished, then returns 102.
                EventBus.getInstance().post("c2blogin", "");
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                setResult(102, intent);
                finish();
            } else if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromPDPGetLikeVerifyPhone || isFromHomeLikeNow || isFromHomeLikeVerifyPhone) {

                // All the product-page and home like entries return RESULT_OK with status success.
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                setResult(RESULT_OK,intent);
                finish();

            } else if (isFromReferalScreen && isFromLoginScreen) {
                // Reached only when none of the like flags is set. Returns 108, the same code
                // onBackPressed uses for referral flows.
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                setResult(108, intent);
                finish();
            } else {
                // The fallback opens the success screen and passes on every entry flag. Its result
                // returns through onActivityResult.
                Intent intent = new Intent(VerifyOtpActivity.this, SuccessfullyVerifiedActivity.class);
                intent.putExtra("whichScreen", "OTPVerified");
                intent.putExtra("is_from_login", isFromLoginScreen);
                intent.putExtra("is_from_update_phone", isFromUpdatePhone);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_c2b", isFromResale);
                intent.putExtra("is_from_fb_email_link", isFromFbEmailLink);
                intent.putExtra("is_from_referral_screen", isFromReferalScreen);
                intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
                intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
                startActivityForResult(intent, 104);
            }
            // The fade is applied after every branch, including those that have already called
            // finish.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Any child result, from request 103 or 104, is passed back with RESULT_OK in place of the
     * child's own code, and this screen closes. That lets a chain of relaunched screens close back
     * to the original caller one step at a time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Resale flows post c2blogin even when backing out. Referral flows return 108 with status
     * success and post LOGOUT. All other flows return RESULT_OK with no data.
     */
    @Override
    public void onBackPressed() {
        if (isFromResale) {
            EventBus.getInstance().post("c2blogin", "");
        }
        if (isFromReferalScreen) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(108, intent);
            EventBus.getInstance().post("LOGOUT", null);
        } else {
            setResult(RESULT_OK, null);
        }
        super.onBackPressed();
    }


    /**
     * All four tracking helpers catch and log every exception, so an analytics failure cannot
     * break the verification flow.
     */
    private void trackVerifyOTPState(String pageName) {

        try {
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilder().setPageName(pageName).omniTrackState(this);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackResendOTP() {

        try {
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilderTrackAction().setAppClick("Resend OTP").setLinkName("Verify OTP").omniTrackAction(this);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackOTPSuccess() {

        try {
            // The extra context data from AppUtils2 is attached only to the success event.
            Map<String, Object> pii = AppUtils2.getAdobePiiParams(VerifyOtpActivity.this);
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilderTrackAction().setAppClick("OTP Success").setLinkName("Verify OTP").setContextData(pii).omniTrackAction(this);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackOTPFail() {

        try {
            OmnitureTrackingHelper helper = new OmnitureTrackingHelper();
            helper.new OmnituereDataBuilderTrackAction().setAppClick("OTP Fail").setLinkName("Verify OTP").omniTrackAction(this);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This also runs onFinish, so the resend link shows until onStart builds a new timer.
        cancelCountDownTimer();
        // Removing the listener here means an OTP stored while the screen is stopped waits for
        // onResume instead of being submitted at once.
        EventBus.getInstance().unregister(EVENT_AUTO_VERIFY_OTP);
    }

    /**
     * Builds a dialog that cannot be dismissed by touching outside it. Cancel hides the keyboard,
     * and Submit checks the number before calling the one-argument overload.
     */
    private void updatePhoneNumber() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(VerifyOtpActivity.this);
        View view = getLayoutInflater().inflate(R.layout.update_phone_dialog, null, false);
        final TextView tvCancelDialog = view.findViewById(R.id.tv_cancel);
        final TextView tvSubmitDialog = view.findViewById(R.id.tv_submit);
        final EditText etPhone = view.findViewById(R.id.et_pincode);
        // Only switches the underline to its selected look. Returning false lets the EditText
        // still handle the touch and take focus.
        etPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPhone.setBackgroundResource(R.drawable.bg_bottom_line_selected);
                return false;
            }
        });
        builder.setView(view);

        final Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        tvCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvSubmitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String phone = etPhone.getText().toString().trim();

                    // An empty entry and one under 10 characters get separate toasts. Longer input
                    // falls through to the digit checks below.
                    if (phone.length() == 0) {
                        Toast.makeText(VerifyOtpActivity.this, "Please enter phone number", Toast.LENGTH_SHORT).show();

                    } else if (phone.length() < 10) {
                        Toast.makeText(VerifyOtpActivity.this, "Enter correct phone number", Toast.LENGTH_SHORT).show();
                    } else if (phone.matches("^[0-9]*$") && phone.matches("[0-9]{10}")) {
                        alertDialog.cancel();
                        try {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the EditText itself, not the string, so the response callback can
                        // read the number again later.
                        updatePhoneNumber(etPhone);
                    } else {
                        Toast.makeText(VerifyOtpActivity.this, "Enter correct phone number", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        alertDialog.show();
    }
    /**
     * Sends the new phone with the stored user_id. Unlike verify and resend, retry is not set
     * here.
     */
    private void updatePhoneNumber(EditText etUpdatePhone) {
        progressDialog = new LoadingDialog(VerifyOtpActivity.this);
        progressDialog.show();
        // The dialog cannot be cancelled, so the user cannot act until the callback dismisses it.
        progressDialog.setCancelable(false);

        JSONObject requestBody = new JSONObject();
        String accountActivationOTPApiUrl = new SOAUrlBuilder().getUpdatePhoneSendOTPUrl();

        try {
            requestBody.put("user_id", PrefsHelper.getString(VerifyOtpActivity.this, "user_id", ""));
            requestBody.put("phone", etUpdatePhone.getText().toString().trim());
            requestBody.put("passwordmandatory","0");
            requestBody.put("password","");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The callback keeps the EditText so that it can store and forward the same number after a
        // success.
        NetworkRequest<String> myReq = new NetworkRequest<>(VerifyOtpActivity.this, String.class, new UpdatePhoneNetworkResponse(etUpdatePhone));
        myReq.setRequestMethod(com.android.volley.Request.Method.POST);
        myReq.setBody(requestBody.toString());
        myReq.setSoaRequest(true);
        myReq.execute(accountActivationOTPApiUrl);
    }

    /*
    * Call back function and response parsing in one
    * */
    class UpdatePhoneNetworkResponse implements NetworkRequest.ResponseListener<String> {
        /**
         * Read twice after a success: once to store the "phone" preference and once to build the
         * relaunch intent.
         */
        private final EditText etUpdatePhone;

        public UpdatePhoneNetworkResponse(EditText etUpdatePhone) {
            this.etUpdatePhone = etUpdatePhone;
        }

        /**
         * A null body, invalid JSON or a null message all produce the fixed "Error in Update
         * Phone" text.
         */
        @Override
        public String parseData(String responseSOA) {

            if (responseSOA != null) {

                try {
                    String message = parseNetworkResponse(responseSOA);
                    if (message != null) {
                        return message;
                    }
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in Update Phone";
        }

        @Override
        public void onResponse(String response) {

            LoadingDialog.dismiss(progressDialog);
            // Only "success" relaunches the screen. Any other string, including the server's own
            // error message, is shown as a toast.
            if (response.equals("success")) {
                replaceScreen(etUpdatePhone);
            } else {
                Toast.makeText(VerifyOtpActivity.this, response, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Mirrors the verify callback's error handling, minus the button re-enable.
         */
        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            if (AppUtils2.isNetworkAvailable(VerifyOtpActivity.this)) {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VerifyOtpActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /*
   * This funtion is used to parse the data that we have got in form of json from server
   * */
        private String parseNetworkResponse(String response) throws JSONException {
            // Same fail handling as the verify parser. On success it only stores the new phone and
            // reports "success", reading nothing from data.
            JSONObject jsonObject = new JSONObject(response);
            String status = JsonUtils.optString("status", jsonObject);
            String message = JsonUtils.optString("message", jsonObject);
            if (status != null && "fail".equals(status)) {
                JSONObject extra = JsonUtils.getJsonObject("extra", jsonObject);
                if (null != extra) {
                    JSONArray errors = JsonUtils.getJsonArray("errors", extra);
                    if (errors != null && errors.length() > 0) {
                        message = errors.getJSONObject(0).getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                // Stored before the relaunch, so mode 3 in the new instance finds this number
                // under "phone" when building its verify request.
                PrefsHelper.putString(VerifyOtpActivity.this, "phone", etUpdatePhone.getText().toString().trim());
                message = "success";


            }
            return message;
        }
    }

    /**
     * Relaunches this activity in mode 3 for the new number with is_from_login set. When that
     * child finishes, onActivityResult closes this instance as well.
     */
    private void replaceScreen(EditText etUpdatePhone) {
        AppUtils2.hideKeyboard(VerifyOtpActivity.this);
        // A child that carries a home verify-phone flag reads the newly stored "phone" in onCreate
        // and sends itself an OTP for it straight away.
        Intent intent = new Intent(VerifyOtpActivity.this, VerifyOtpActivity.class);
        intent.putExtra("user_login", etUpdatePhone.getText().toString().trim());
        intent.putExtra("verify_otp_type", 3);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("is_from_update_phone", true);
        intent.putExtra("is_from_login", true);
        intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        intent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);
        // Request code 104 matches the success-screen launch. onActivityResult treats every code
        // the same way.
        startActivityForResult(intent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Any edit clears the error that validateOTP set on the input layout.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every change, so typing a single character already removes the error.
         */
        @Override
        public void afterTextChanged(Editable s) {
            tilOTP.setErrorEnabled(false);
            tilOTP.setErrorEnabled(false);

        }
    }
}
