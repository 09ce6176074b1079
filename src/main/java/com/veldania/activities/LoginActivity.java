/*
 * Runs the sign-in screen. One field takes either a 10-digit mobile number or an email, and the
 * screen offers OTP, password, guest-checkout, Facebook and TrueClient paths. Taps are validated,
 * then signin or forgotPassword posts JSON through NetworkRequest. MyNetworkResponse parses the
 * reply, stores flags in PrefsHelper, and onResponse picks the next screen through replaceScreen.
 * After a password login the credential is offered to the Google Credentials API, and
 * proceedAfterSavingCredentials moves on only once that step ends. When the Google client
 * connects, saved credentials are read to fill and submit the form, with a hint picker as
 * fallback. Results of launched screens and resolutions come back through onActivityResult.
 */
package com.veldania.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.EncryptionUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.SocialLoginHandler;
import com.veldania.parser.UserParser;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.AppUtils2;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITrueCallback so the TrueClient SDK can hand a shared profile back to
 * onSuccesProfileShared. Builds on FacebookAndGoogleLoginActivity, which supplies the Facebook
 * flow, mGoogleApiClient and connectGoogleApiClient used below.
 */
public class LoginActivity extends FacebookAndGoogleLoginActivity implements View.OnClickListener, ITrueCallback {
    private static final String TAG = LoginActivity.class.getName();
    private static final String SCREEN_NAME = "Login to Veldania";
    private static final String SIGNIN = "signin";
    private static final String FORGOT_PASSWORD = "forgot_password";
    /**
     * Target codes for replaceScreen. LOGIN_VIA_OTP and LOGIN_VIA_PASSWORD also select the two
     * layouts in setViewVisibilityForLoginViaPassword. REGISTERATION (2) is used in two ways:
     * passed to replaceScreen it opens the registration screen, and passed to signin as the
     * request type it means a normal login or guest sign-up call.
     */
    private static final int UPDATE_PHONE_NO = 5;
    private static final int LOGIN_EXISTING_USER = 2;
    private static final int LOGIN_FORGOT_PASSWORD = 3;
    private static final int LOGIN_WITHOUT_PASSWORD = 4;
    private static final int LOGIN_VIA_OTP = 0;
    private static final int LOGIN_VIA_PASSWORD = 1;
    private static final int REGISTERATION = 2;
    /**
     * Request type for signin that hits the check-user-exists endpoint; onResponse treats it
     * separately from REGISTERATION.
     */
    private static final int CHECK_USER_EXISTS = 1;
    /**
     * Request codes for the Credentials API flows. They share numeric values with the signin types
     * above but are only compared against requestCode in onActivityResult.
     */
    private static final int RC_SAVE = 1;
    private static final int RC_HINT = 2;
    private static final int RC_READ = 3;
    /**
     * Bundle keys under which onSaveInstanceState keeps the resolution flags across activity
     * recreation.
     */
    private static final String IS_RESOLVING = "is_resolving";
    private static final String IS_REQUESTING = "is_requesting";


    private EditText etMobileOrEmailId, etPassword;
    private ImageView ivShowHidePassword;
    private TextInputLayout tilMobileOrEmailId, tilPassword;
    /**
     * isGuestlogin decides in signin whether an email-only guest sign-up is sent instead of a
     * login. isShowPasswordChecked is the toggle state read by checkPasswordTransformation.
     */
    private boolean isGuestlogin, isShowPasswordChecked, isFromHomeLikeNow;
    private RelativeLayout rlPassword;
    private CartBean cartBean;
    /**
     * Shared by every request and Credentials API step; each path that ends a step dismisses it
     * through LoadingDialog.dismiss.
     */
    private LoadingDialog progressDialog;
    /**
     * Holds the message from the last parsed response. It becomes the "success" marker or the
     * error text that parseData returns to onResponse.
     */
    private String toastMessage;
    /**
     * True when the id field holds only digits. It picks the mobile or email wording in the
     * tracking labels and is forwarded to the OTP screen.
     */
    private boolean isEnteredMobileNo;
    private TextView tvForgotPassword;
    private boolean isFromCart;
    private boolean isFromResale;
    /**
     * profile_id from the last successful response; replaceScreen puts it in the Address handed to
     * the address screen for guest checkout.
     */
    private String profileId;
    private String orderId, returnId, action;
    private boolean isFromPaymentResult;
    private boolean isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikerList, isFromPDPGetLikeNow, isForInsurance;
    private LinearLayout llLoginViaOTPPassword;
    /**
     * Email picked in the multiple-account dialog. It is sent as link_email and forwarded to the
     * OTP screen; empty means nothing was picked.
     */
    private String emailAccountSelected = "";
    /**
     * Set when the form was filled from a stored credential, so success and failure tracking
     * labels carry the smartlock suffix.
     */
    private boolean isLoggedInViaSmartLock = false;
    private boolean isFromBuyNow;
    /**
     * mIsResolving stops resolveResult from starting a second resolution while one is open;
     * onActivityResult clears it.
     */
    private boolean mIsResolving;
    private boolean mIsRequesting;
    private boolean isFromDeepLink = false;
    /**
     * Page value passed in by the caller; when it equals "2", a return from the phone update
     * screen sends back only this value.
     */
    private String leaderBoardPage = "";

    /**
     * Stays null unless TrueClient login is enabled in prefs and the button reports itself usable;
     * onClick and onActivityResult check for null before using it.
     */
    private TrueClient trueClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(LoginActivity.this);


        setContentView(R.layout.activity_login);

        setToolBar(SCREEN_NAME);
        LogUtils.logDebugTag(TAG, "oncreate");

        // The loading dialog is shown up front only when Play Services is present, because the
        // credential lookup that dismisses it runs only then.
        if(CommonUtils.isGooglePlayServicesAvailable(LoginActivity.this)) {
            progressDialog = LoadingDialog.show(LoginActivity.this);
        }

        // Restoring the flags keeps a recreated activity from launching a second credential
        // resolution while the first is still open.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(IS_RESOLVING);
            mIsRequesting = savedInstanceState.getBoolean(IS_REQUESTING);
        }
        // Reads every caller flag once; they decide where replaceScreen goes after login and are
        // forwarded unchanged to the OTP, registration and address screens.
        if (getIntent() != null) {
            isFromBuyNow = getIntent().getBooleanExtra("is_from_buy_now", false);
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromPaymentResult = getIntent().getBooleanExtra("extra_from_payment_result", false);
            orderId = getIntent().getStringExtra("orderId");
            returnId = getIntent().getStringExtra("return_id");
            action = getIntent().getStringExtra("action");
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            leaderBoardPage = getIntent().getStringExtra("selected_page");
            // This one read is wrapped on its own, so a failure leaves isFromDeepLink false
            // without stopping the remaining extras from being read.
            try {
                isFromDeepLink = getIntent().getBooleanExtra("is_from_deeplink", false);
            } catch (Exception  e){

            }
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            isForInsurance = getIntent().getBooleanExtra("is_from_insurance", false);
        }
        // Clears the guest-checkout marker so a value left from an earlier session does not carry
        // into this login.
        PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", false);

        TextView tvRegisterNow = (TextView) findViewById(R.id.tv_register_now);
        tvRegisterNow.setText(Html.fromHtml(getString(R.string.RegisterNow)));
        tvRegisterNow.setOnClickListener(this);


        ivShowHidePassword = (ImageView) findViewById(R.id.iv_show_hide_password);

        etMobileOrEmailId = (EditText) findViewById(R.id.et_mobile_number_or_emailid);
        etPassword = (EditText) findViewById(R.id.et_password);

        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_via_otp).setOnClickListener(this);
        findViewById(R.id.tv_login_via_password).setOnClickListener(this);

        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvForgotPassword.setOnClickListener(this);

        ivShowHidePassword.setOnClickListener(this);


        tilMobileOrEmailId = (TextInputLayout) findViewById(R.id.til_mobile_or_emailid);
        tilPassword = (TextInputLayout) findViewById(R.id.til_password);
        etMobileOrEmailId.addTextChangedListener(new MyTextWatcher(1));
        etPassword.addTextChangedListener(new MyTextWatcher(2));

        rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
        llLoginViaOTPPassword = (LinearLayout) findViewById(R.id.ll_login_via_otp_password);

        Button facebook = (Button) findViewById(R.id.btn_facebook);
        Button truecaller = (Button) findViewById(R.id.btn_truecaller);

        facebook.setOnClickListener(this);
        truecaller.setOnClickListener(this);

        // Remote config flags cached in prefs. Facebook defaults to shown and TrueClient to hidden
        // when no value was stored.
        boolean isFbVisible = PrefsHelper.getBoolean(LoginActivity.this, "configFbLogin", true);
        boolean isTrueCallerVisible = PrefsHelper.getBoolean(LoginActivity.this, "configTCeLogin", false);

        // Guest checkout ("login without password") is offered only when arriving from the cart
        // and not from buy-now. The padding above the OTP/password row is 17 dp with that button
        // and 22 dp without it.
        if (isFromCart && !isFromBuyNow) {
            findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_without_password).setOnClickListener(this);
            isGuestlogin = true;
            llLoginViaOTPPassword.setPadding(0, AppUtils2.dpToPxTyped(LoginActivity.this, 17.0F), 0, 0);
        } else {
            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
            llLoginViaOTPPassword.setPadding(0, AppUtils2.dpToPxTyped(LoginActivity.this, 22.0F), 0, 0);

        }

        // When Facebook is disabled the whole social row is hidden too, since Facebook is the only
        // button in it handled here apart from TrueClient, which has its own view.
        if (!isFbVisible) {
            facebook.setVisibility(View.GONE);
        }

        if (!isFbVisible)
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);

        // TrueClient is created only when prefs enable it and the SDK button reports itself
        // usable; otherwise its view is hidden and trueClient stays null.
        TrueButton mTrueLoginButton = (TrueButton) findViewById(R.id.com_truecaller_android_sdk_truebutton);
        final boolean isUsable = mTrueLoginButton.isUsable();
        if (isTrueCallerVisible && isUsable) {
            findViewById(R.id.view_truecaller).setVisibility(View.VISIBLE);
            trueClient = new TrueClient(this, this);
            mTrueLoginButton.setTrueClient(trueClient);
        } else {

            findViewById(R.id.view_truecaller).setVisibility(View.GONE);
        }

        // Checkout entry is tracked under a separate page name; trackLoginState also adds the
        // checkout event flag in that case.
        trackLoginState(isFromCart ? "Login | Checkout" : "Login | Standard");

    }

    /**
     * Saves both Credentials API flags before the superclass writes its state, so onCreate can
     * restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtils.logDebugTag(TAG, "onSaveInstancestate");
        savedInstanceState.putBoolean(IS_RESOLVING, mIsResolving);
        savedInstanceState.putBoolean(IS_REQUESTING, mIsRequesting);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Central click dispatcher for the screen's buttons. Both login buttons first clear the stored
     * multi-account list, so a dialog from an earlier failure is not reused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Guest checkout accepts only an email. checkGuestLoginValidation enforces that before
            // signin sends a sign-up with guest_checkout set.
            case R.id.tv_login_without_password:
                isGuestlogin = true;
                checkGuestLoginValidation();
                break;
            case R.id.tv_register_now:
                replaceScreen(REGISTERATION);
                break;
            case R.id.iv_show_hide_password:
                checkPasswordTransformation();
                break;

            // Hands every caller flag to the Facebook flow in the base class, which performs the
            // login and the later navigation.
            case R.id.btn_facebook:

                startFacebookLoginProcess(1, isFromCart, true, cartBean, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);

                break;

            // trueClient is null when TrueClient login is not enabled, and the tap then does
            // nothing.
            case R.id.btn_truecaller:

                if (null != trueClient) {
                    trueClient.getTruecallerUserProfile(this);
                }

                break;

            case R.id.tv_forgot_password:

                checkForgotPasswordValidation();
                break;
            // The OTP link and the login button share one path. checkValidation decides OTP or
            // password by whether the password panel is showing and whether a password was typed.
            case R.id.tv_login_via_otp:
            case R.id.tv_login:
                PrefsHelper.putString(LoginActivity.this, "email_account_list", "");
                isGuestlogin = false;
                checkValidation();
                break;

            // Only switches the layout to show the password field; no request is sent until the
            // login button is tapped.
            case R.id.tv_login_via_password:
                PrefsHelper.putString(LoginActivity.this, "email_account_list", "");

                isGuestlogin = false;
                isLoggedInViaSmartLock = false;
                setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);
                break;

        }
    }

    /**
     * Switches the form between the password layout and the OTP layout. Any failure is logged, so
     * a missing view never breaks a click.
     */
    private void setViewVisibilityForLoginViaPassword(int code) {
        try {
            AppUtils2.hideKeyboard(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Password mode hides the guest button and the OTP/password links, and shows the
            // password row, forgot-password link and login button. The keyboard's action moves to
            // the next field.
            if (code == LOGIN_VIA_PASSWORD) {

                if (isFromCart)
                    findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);

                tvForgotPassword.setVisibility(View.VISIBLE);
                rlPassword.setVisibility(View.VISIBLE);
                llLoginViaOTPPassword.setVisibility(View.GONE);
                etMobileOrEmailId.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            } else if (code == LOGIN_VIA_OTP) {

                // Returning to OTP mode clears the typed password. Otherwise signin would still
                // see a non-empty password and send a password login.
                if (isFromCart && !isFromBuyNow)
                    findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);

                etPassword.getText().clear();
                tvForgotPassword.setVisibility(View.GONE);
                rlPassword.setVisibility(View.GONE);
                llLoginViaOTPPassword.setVisibility(View.VISIBLE);
                etMobileOrEmailId.setImeOptions(EditorInfo.IME_ACTION_DONE);
                findViewById(R.id.tv_login).setVisibility(View.GONE);

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Toggles password masking. When the flag was set, the text is revealed and the click tracked;
     * otherwise the text is masked.
     */
    private void checkPasswordTransformation() {
        if (isShowPasswordChecked) {
            isShowPasswordChecked = false;

            ivShowHidePassword.setImageResource(R.drawable.ic_visibility);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end after the transformation method is swapped.
            etPassword.setSelection(etPassword.getText().length());
            trackShowPasswordClick();
        } else {
            isShowPasswordChecked = true;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility_pass_off);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * Validates the id field before asking for a password reset. An empty field is rejected first,
     * because the digits-only pattern also matches an empty string.
     */
    private void checkForgotPasswordValidation() {

        AppUtils2.hideKeyboard(LoginActivity.this);

        String mobileOrEmail = etMobileOrEmailId.getText().toString().trim();

        if (mobileOrEmail.length() == 0) {
            tilMobileOrEmailId.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));
        } else
        if (mobileOrEmail.matches("^[0-9]*$")) {
            isEnteredMobileNo = true;
            if (!mobileOrEmail.matches("[0-9]{10}")) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else {
                forgotPassword();
            }
        } else {
            isEnteredMobileNo = false;
            if (!CommonUtils.isValidEmail(mobileOrEmail)) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else {
                forgotPassword();
            }
        }
    }

    /**
     * Validates the login form and calls signin with REGISTERATION. signin itself then picks a
     * password or OTP login from whether the password field has text.
     */
    void checkValidation() {
        AppUtils2.hideKeyboard(LoginActivity.this);
        String mobileOrEmail = etMobileOrEmailId.getText().toString().trim();
        if (mobileOrEmail.length() == 0) {
            tilMobileOrEmailId.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));
        } else if (mobileOrEmail.matches("^[0-9]*$")) {

            // Same 10-digit rule as forgot-password. When the password panel is visible, an empty
            // password is reported on its own field instead of sending the request.
            isEnteredMobileNo = true;
            String password = etPassword.getText().toString().trim();
            if (!mobileOrEmail.matches("[0-9]{10}")) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else if (rlPassword.getVisibility() == View.VISIBLE) {
                if (password.length() == 0) {
                    tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                } else {
                    signin(REGISTERATION, mobileOrEmail, "");
                }
            } else {
                signin(REGISTERATION, mobileOrEmail, "");
            }
        } else {
            isEnteredMobileNo = false;
            String password = etPassword.getText().toString().trim();
            // Email branch follows the same steps: invalid email is rejected, and an empty
            // password is rejected only while the password panel is visible.
            if (!CommonUtils.isValidEmail(mobileOrEmail)) {
                tilMobileOrEmailId.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else if (rlPassword.getVisibility() == View.VISIBLE) {
                if (password.length() == 0) {
                    tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                } else {
                    signin(REGISTERATION, mobileOrEmail, "");
                }
            } else {
                signin(REGISTERATION, mobileOrEmail, "");
            }
        }

    }

    /**
     * Guest checkout needs an email: an empty field, a digits-only value or an invalid email each
     * show the email-without-password error.
     */
    private void checkGuestLoginValidation() {
        AppUtils2.hideKeyboard(LoginActivity.this);
        String mobileOrEmail = etMobileOrEmailId.getText().toString().trim();
        if (mobileOrEmail.length() == 0) {
            tilMobileOrEmailId.setError(getString(R.string.error_email_cannot_be_empty_without_password));
        } else if (mobileOrEmail.matches("^[0-9]*$")) {
            // A numeric entry gets the same message as an invalid email, since a mobile number
            // cannot be used for guest checkout.
            tilMobileOrEmailId.setError(getString(R.string.error_invalid_email_without_password));
        } else if (!CommonUtils.isValidEmail(mobileOrEmail)) {
            tilMobileOrEmailId.setError(getString(R.string.error_invalid_email_without_password));
        } else {
            signin(REGISTERATION, mobileOrEmail, "");
        }
    }

    /**
     * Builds and posts the login or sign-up JSON. type is REGISTERATION for a login or guest
     * sign-up, or CHECK_USER_EXISTS; linkEmail is the account picked in the multi-email dialog, or
     * empty.
     */
    private void signin(int type, String mobileOrEmail, String linkEmail) {
        // If the loading dialog cannot be shown, no request is sent at all.
        try {
            progressDialog = LoadingDialog.show(LoginActivity.this);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            return;
        }

        JSONObject object = new JSONObject();
        // Password login is the default endpoint; the branches below replace it for guest sign-up,
        // OTP login and the existence check.
        String url = new SOAUrlBuilder().getLoginWithPasswordUrl();

        try {
            object.put("key", "YOUR_API_KEY");
            object.put("user_login", mobileOrEmail);
            object.put("link_email", linkEmail);
            // The Android id is sent base64-encoded with each login request.
            object.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(LoginActivity.this)));

            // Guest with REGISTERATION posts to the sign-up endpoint with the id as email and
            // guest_checkout 1. CHECK_USER_EXISTS first resets the stored user_verified and
            // user_exists flags to 0, so onResponse reads only values from this reply.
            if (isGuestlogin) {
                if (type == REGISTERATION) {
                    object.put("email", mobileOrEmail);
                    object.put("guest_checkout", 1);
                    url = new SOAUrlBuilder().getSignUpApiUrl();
                } else if (type == CHECK_USER_EXISTS) {
                    PrefsHelper.putInt(LoginActivity.this, "user_verified", 0);
                    PrefsHelper.putInt(LoginActivity.this, "user_exists", 0);

                    url = new SOAUrlBuilder().getCheckUserExistsUrl();
                }
            } else {
                if (type == REGISTERATION) {

                    // A typed password is sent through AppUtils2.md5Hex. An empty one goes as ""
                    // and switches the endpoint to OTP login, so the same button serves both
                    // paths.
                    if (etPassword.getText().toString().trim().length() > 0) {
                        object.put("password", AppUtils2.md5Hex(etPassword.getText().toString().trim()));
                    } else {
                        object.put("password", "");
                        url = new SOAUrlBuilder().getLoginViaOTPUrl();
                    }

                } else if (type == CHECK_USER_EXISTS) {
                    PrefsHelper.putInt(LoginActivity.this, "user_verified", 0);
                    PrefsHelper.putInt(LoginActivity.this, "user_exists", 0);

                    url = new SOAUrlBuilder().getCheckUserExistsUrl();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }


        // The listener carries SIGNIN and the type, and parseData and onResponse branch on both.
        MyNetworkResponse listener = new MyNetworkResponse(SIGNIN, type);
        NetworkRequest request = new NetworkRequest<>(LoginActivity.this, String.class, listener);

        // Every call here is a POST with retry enabled and flagged as an SOA request.
        request.setRequestMethod(Request.Method.POST);
        request.setBody(object.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(url);
    }

    /**
     * Requests a password reset for the entered mobile number or email id.
     */
    void forgotPassword() {
        // The request is still sent if the dialog cannot be shown; only the exception is logged.
        try {
            progressDialog = LoadingDialog.show(LoginActivity.this);
            if (progressDialog != null)
                progressDialog.setCancelable(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Uses signin type 2 (REGISTERATION) so onResponse takes its first branch, where
        // FORGOT_PASSWORD success opens the OTP screen in reset mode.
        MyNetworkResponse listener = new MyNetworkResponse(FORGOT_PASSWORD, 2);
        JSONObject object = new JSONObject();
        try {
            object.put("key", "YOUR_API_KEY");
            object.put("user_login", etMobileOrEmailId.getText().toString().trim());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest request = new NetworkRequest<>(LoginActivity.this, String.class, listener);

        request.setRequestMethod(Request.Method.POST);
        request.setBody(object.toString());
        request.setRetry(true);
        request.setSoaRequest(true);
        request.execute(new SOAUrlBuilder().getForgotPasswordApiUrl());
    }

    /**
     * Splits the stored user name into first and last name for CommonUtils.sendDataToMoengage.
     * Failures are only logged.
     */
    private void sendDataToMoengage() {
        try {
            String firstName = "", lastName = "";
            String name = PrefsHelper.getString(LoginActivity.this, "user_name", "").trim();

            String email = PrefsHelper.getString(LoginActivity.this, "email", "").trim();

            // The last word becomes the last name and all earlier words the first name. "A B C D"
            // gives first "A B C" and last "D"; a single word "A" gives first "A" and last "".
            if (name.length() > 0) {
                String names[] = name.split(" ");

                firstName = names[0];
                if (names.length > 1)
                    lastName = names[names.length - 1];

                if (names.length > 2) {
                    for (int i = 1; i < (names.length - 1); i++) {
                        firstName = firstName.concat(" ").concat(names[i]);
                    }
                }
            }
            LogUtils.logDebugTag("name", "firstname: " + firstName + " last name: " + lastName);
            CommonUtils.sendDataToMoengage(LoginActivity.this, firstName, lastName, email);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Chooses the next screen after a login step. It clears the guest-checkout marker first, and
     * the LOGIN_WITHOUT_PASSWORD branch sets it again.
     */
    private void replaceScreen(int which) {
        PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", false);

        // OTP login opens VerifyOtpActivity with type 4, the entered id, any linked email and all
        // caller flags. Its result comes back as 104.
        if (which == LOGIN_VIA_OTP) {

            trackLoginSuccessOTP();
            Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
            intent.putExtra("user_login", etMobileOrEmailId.getText().toString().trim());
            intent.putExtra("verify_otp_type", 4);
            intent.putExtra("extra_is_from_cart", isFromCart);
            intent.putExtra("is_from_login", true);
            intent.putExtra("is_from_c2b", isFromResale);
            intent.putExtra("link_email", emailAccountSelected);
            intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
            intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
            intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
            intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
            intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
            intent.putExtra("is_from_insurance", isForInsurance);

            startActivityForResult(intent, 104);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        } else if (which == LOGIN_FORGOT_PASSWORD) {
            // Password reset reuses VerifyOtpActivity with type 2, also under request code 104,
            // and passes isEnteredMobileNo under is_forgot_with_email.
            Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
            intent.putExtra("user_login", etMobileOrEmailId.getText().toString().trim());
            intent.putExtra("verify_otp_type", 2);
            intent.putExtra("extra_is_from_cart", isFromCart);
            intent.putExtra("is_from_login", true);
            intent.putExtra("is_from_c2b", isFromResale);
            intent.putExtra("link_email", emailAccountSelected);
            intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
            intent.putExtra("is_forgot_with_email", isEnteredMobileNo);
            intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
            intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
            intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
            intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
            intent.putExtra("is_from_insurance", isForInsurance);
            startActivityForResult(intent, 104);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        } else if (which == LOGIN_VIA_PASSWORD) {


            // Marks the session as logged in with the app's own login type before navigating, and
            // picks one of four success labels from mobile-or-email and smartlock.
            PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", false);
            PrefsHelper.putBoolean(LoginActivity.this, "login_status_new", true);
            PrefsHelper.putString(LoginActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());

            trackLoginActionLogReg(
                    isEnteredMobileNo ? (isLoggedInViaSmartLock ? "Login | success | Mobile password-smartlock | Old" : "Login | success | Mobile password | Old" ) :
                            (isLoggedInViaSmartLock ? "Login | success | Email password-smartlock | Old" : "Login | success | Email password | Old" ));

            // Asks other components to reload profile data; an IllegalStateException from the
            // event bus is logged and navigation continues.
            try {
                EventBus.getInstance().post("request_profile_data", "");
            } catch (IllegalStateException e) {
                LogUtils.logException(e);
            }


            // After a payment result the user goes straight to that order's details.
            if (isFromPaymentResult) {
                Intent intent = new Intent(LoginActivity.this, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                startActivity(intent);
                finish();
            } else {
                // With no caller flag set the user goes home. Otherwise the activity finishes with
                // RESULT_OK so the calling screen continues its own flow.
                if (!isFromCart && !isFromReferalScreen && !isFromDeepLink & !isFromPDPGetLikerList && !isFromPDPGetLikesInvite && !isFromPDPGetLikeNow && !isFromHomeLikeNow && !isForInsurance) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                    startActivity(intent);
                    finish();
                } else {
                    // Friend-like and insurance callers get an empty result intent. Other callers
                    // get their original launch intent back, so extras such as the cart come with
                    // it.
                    if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow || isFromHomeLikeNow || isForInsurance) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        Intent intent =  getIntent();
                        setResult(RESULT_OK, intent ==null? new Intent(): intent);
                    }
                }
                finish();
            }

        } else if (which == REGISTERATION) {
            // Forwards the cart, caller flags and order/return/action values so registration can
            // finish the same journey. This activity finishes right after launching it.
            Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
            intent.putExtra("extra_cart", cartBean);
            intent.putExtra("is_from_c2b", isFromResale);
            intent.putExtra("extra_is_from_cart", isFromCart);
            intent.putExtra("extra_from_payment_result", isFromPaymentResult);
            intent.putExtra("is_from_referral_screen", isFromReferalScreen);
            intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
            intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
            intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
            intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
            intent.putExtra("is_from_insurance", isForInsurance);
            intent.putExtra("orderId", orderId);
            intent.putExtra("return_id", returnId);
            intent.putExtra("action", action);

            startActivityForResult(intent, 101);
            finish();
        } else if (which == LOGIN_WITHOUT_PASSWORD) {
            // Guest checkout sets the marker again and opens the address form with profileId from
            // the sign-up reply as the address id, plus the stored extra_email.
            PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", true);
            Intent intent = new Intent(this, AddAddressActivity.class);
            Address address = new Address();
            address.id = profileId;
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_is_guest_login", isGuestlogin);
            intent.putExtra("extra_is_from_checkout", isFromCart);
            intent.putExtra("extra_cart", cartBean);
            intent.putExtra("is_from_c2b", isFromResale);
            intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
            intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
            intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
            intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
            intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
            intent.putExtra("is_from_insurance", isForInsurance);
            intent.putExtra("extra_email", PrefsHelper.getString(LoginActivity.this, "extra_email", ""));
            startActivity(intent);
            finish();
        } else if (which == UPDATE_PHONE_NO) {

            // Reached when the server marks the phone as unverified ("phone_verify" is "0"). The
            // login is recorded, then the user updates the phone number unless coming from a
            // payment result.
            PrefsHelper.putBoolean(LoginActivity.this, "login_status_new", true);
            PrefsHelper.putString(LoginActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
            trackLoginActionLogReg(isEnteredMobileNo ? "Login | success | Mobile password | Old" : "Login | success | Email password | Old");

            if (isFromPaymentResult) {
                Intent intent = new Intent(LoginActivity.this, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                startActivity(intent);
                finish();
            } else {
                // The phone update screen returns under request code 105, and onActivityResult
                // then ends this activity.
                Intent intent = new Intent(LoginActivity.this, UpdatePhoneNoActivity.class);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_login", true);
                intent.putExtra("is_from_c2b", isFromResale);
                intent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
                intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
                intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
                startActivityForResult(intent, 105);
            }
        }

    }

    /**
     * Handles every result returned to this screen. The loading dialog is dismissed first, since
     * any pending step has ended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.logException(TAG + " "  + "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        LoadingDialog.dismiss(progressDialog);

        // Let Truecaller handle its own result first.
        try {
            // TrueClient gets the result first and returns true when it consumed it, so its codes
            // never reach the checks below.
            if (null != data && null != trueClient){
                if (trueClient.onActivityResult(requestCode, resultCode, data)){
                    return;
                }
            }
        } catch (Exception e){
            try{
                LogUtils.logException(e);
            } catch (Exception TrueError){
                LogUtils.logException(TrueError);
                return;
            }
        }

        try {
            // Codes 101, 102 and 104 come back from the OTP and registration flows. Only a
            // "success" status finishes this activity with RESULT_OK and the order, return and
            // action values added.
            if (requestCode == 104 || requestCode == 102 || requestCode == 101) {
                if (null != data && data.getStringExtra("status").equalsIgnoreCase("success")) {

                    Intent intent = data == null ? new Intent() : data;
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("return_id", returnId);
                    intent.putExtra("action", action);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            } else if (requestCode == 105) {

                // When the caller asked for page "2", only that page is returned. Otherwise the
                // result carries the order, return and action values like the other flows.
                if (null != leaderBoardPage && leaderBoardPage.equalsIgnoreCase("2")){
                    Intent intent = new Intent();
                    intent.putExtra ("selected_page", leaderBoardPage);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = data == null ? new Intent() : data;
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("return_id", returnId);
                    intent.putExtra("action", action);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == RC_READ) {
                // A credential picked in the Smart Lock dialog fills the form, switches to
                // password mode and submits it. A missing credential or any cancel falls back to
                // the hint picker.
                if (resultCode == RESULT_OK) {
                    isGuestlogin = false;
                    if(data != null && data.hasExtra("com.google.android.gms.credentials.Credential")){
                        Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                        etMobileOrEmailId.setText(credential.getId());
                        etPassword.setText(credential.getPassword());
                        isLoggedInViaSmartLock = true;
                        setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);
                        processRetrievedCredential(credential);
                    } else {
                        signInHint();
                        LogUtils.logDebugTag(TAG, "Credential Read: NOT OK");
                    }


                } else {
                    signInHint();
                    LogUtils.logDebugTag(TAG, "Credential Read: NOT OK");
                }
            } else if (requestCode == RC_SAVE) {
                // Whether the save was accepted or refused, login continues: the save prompt never
                // blocks sign-in.
                LogUtils.logDebugTag(TAG, "Result code: " + resultCode);
                if (resultCode == RESULT_OK) {
                    LogUtils.logDebugTag(TAG, "Credential Save: OK");
                } else {
                    LogUtils.logDebugTag(TAG, "Credential Save Failed");
                }
                proceedAfterSavingCredentials();
            } else if (requestCode == RC_HINT) {
                // An account was selected from the hint picker
                if (resultCode == RESULT_OK && data != null) {
                    // The hint picker only fills the id field; the user still has to choose OTP or
                    // password.
                    if( data.hasExtra("com.google.android.gms.credentials.Credential")) {
                        Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");

                        if (AppUtils2.isNotEmpty(cred)) {
                            etMobileOrEmailId.setText(cred.getId());
                        }
                    }
                } else {
                    LogUtils.logDebugTag(TAG, "Hint Read: failed");
                }
            }
            // Cleared after any handled result so resolveResult can start a new resolution; an
            // exception above skips this reset.
            mIsResolving = false;
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    // Continue the login flow once the credential save step is over
    private void proceedAfterSavingCredentials() {
        // Defaults to "1", so without a stored flag the user counts as verified and goes through
        // the normal password-login navigation.
        String phone_verify = PrefsHelper.getString(LoginActivity.this, "phone_verify", "1");

        // "0" sends the user to update the phone number; any other value sends the profile to the
        // analytics helper and completes the login.
        if (phone_verify != null && phone_verify.equals("0")) {
            replaceScreen(UPDATE_PHONE_NO);
        } else {
            sendDataToMoengage();
            replaceScreen(LOGIN_VIA_PASSWORD);
        }
    }

    /**
     * TrueClient returns the shared profile here and it is passed straight to the social login
     * request.
     */
    @Override
    public void onSuccesProfileShared(TrueProfile trueProfile) {

        loginTrueCaller(trueProfile);

    }

    /**
     * A failed or declined share is ignored and the screen stays as it is.
     */
    @Override
    public void onFailureProfileShared(TrueError trueError) {

    }

    /**
     * Builds the social login payload from a TrueClient profile and hands it to
     * SocialLoginHandler. A null profile sends nothing.
     */
    private void loginTrueCaller(TrueProfile profile) {

        if (null != profile) {
            JSONObject object = new JSONObject();
            try {

                object.put("key", "YOUR_API_KEY");
                object.put("email", profile.email);
                object.put("phone", profile.phoneNumber);
                object.put("firstname", profile.firstName);
                object.put("lastname", profile.lastName);
                object.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(LoginActivity.this)));

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // The phone number is also put through EncryptionUtils.encrypt into tc_encrypt_string.
            // If that throws, the field is left out and the request is still built.
            try {
                EncryptionUtils mCrypt = new EncryptionUtils();
                String data = mCrypt.encrypt(profile.phoneNumber);

                object.put("tc_encrypt_string", data);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // SocialLoginHandler gets the payload and every caller flag; this activity keeps no
            // reference to it.
            SocialLoginHandler task = new SocialLoginHandler(this, object, AppConfig.LoginType.TRUE_CALLER, 1, isFromCart, cartBean,
                    true, isFromPaymentResult, orderId, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);

        }
    }

    /**
     * While the password panel is open, back returns to the OTP layout instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (rlPassword.getVisibility() == View.VISIBLE) {
                setViewVisibilityForLoginViaPassword(LOGIN_VIA_OTP);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Records the login page view as incomplete; the checkout entry also sends event10.
     */
    private void trackLoginState(String screenName) {
        try {
            if (isFromCart) {
                new OmnitureTrackingHelper().new OmnituereDataBuilder()
                        .setPageName(screenName)
                        .setLogReg("Login Incomplete")
                        .setEvents("event10")
                        .omniTrackState(LoginActivity.this);
            } else {
                new OmnitureTrackingHelper().new OmnituereDataBuilder()
                        .setPageName(screenName)
                        .setLogReg("Login Incomplete")
                        .omniTrackState(LoginActivity.this);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends one tracking action with the given login result label under the "Login" link name;
     * errors are logged only.
     */
    private void trackLoginActionLogReg(String log_reg) {

        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(log_reg)
                    .setLinkName("Login")
                    .omniTrackAction(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Tracked only when the password is revealed, not when it is hidden again.
     */
    private void trackShowPasswordClick() {

        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setAppClick("Show password")
                    .setLinkName("Login")
                    .omniTrackAction(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackLoginSuccessGuest() {

        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg("Login | Success | Guest | New")
                    .setLinkName("Login")
                    .omniTrackAction(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The label gets the smartlock suffix when the failing attempt came from a stored credential.
     */
    private void trackLoginFailureEmail() {

        String data = isLoggedInViaSmartLock ? "Login | failure | Email-smartlock" : "Login | failure | Email";

        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(data)
                    .setLinkName("Login")
                    .omniTrackAction(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Mobile or email wording follows isEnteredMobileNo as set by the last validation.
     */
    private void trackLoginSuccessOTP() {

        String data = isEnteredMobileNo ? "Login | success | Mobile OTP | Old" : "Login | success | Email OTP | Old";

        try {
            new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setLogReg(data)
                    .setLinkName("Login")
                    .omniTrackAction(LoginActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Listener shared by the login, existence-check and forgot-password requests. parseData turns
     * the body into "success" or an error message, and onResponse acts on that string.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        /**
         * type is SIGNIN or FORGOT_PASSWORD; signinType is the signin type (REGISTERATION or
         * CHECK_USER_EXISTS), which decides how the data block is stored.
         */
        private String type;
        private int signinType;

        public MyNetworkResponse(String type, int signinType) {
            this.type = type;
            this.signinType = signinType;
        }

        /**
         * Starts from a request-specific error text, and keeps it when the body is null or parsing
         * throws.
         */
        @Override
        public String parseData(String response) {

            String result = "";
            if (SIGNIN.equalsIgnoreCase(type)) {

                result = "Error in Login";

            } else if (FORGOT_PASSWORD.equalsIgnoreCase(type)) {
                result = "Error in Forgot Password";
            }

            if (response != null) {
                try {
                    result = parseNetworkResponse(response, signinType);
                } catch (Exception e) {
                }
            }

            return result;
        }

        /**
         * Gets the string from parseData. Only the exact value "success" counts as success; any
         * other string is an error message.
         */
        @Override
        public void onResponse(String response) {
            LoadingDialog.dismiss(progressDialog);
            // For REGISTERATION, success branches on guest or not, and failure branches on the
            // error key stored by parseNetworkResponse.
            if (signinType == REGISTERATION) {

                if (type.equalsIgnoreCase(SIGNIN) && response.equals("success")) {


                    // Guest sign-up goes straight to the address form without saving a credential.
                    if (isGuestlogin) {
                        trackLoginSuccessGuest();
                        sendDataToMoengage();
                        replaceScreen(LOGIN_WITHOUT_PASSWORD);
                    } else {
                        // The entered id is kept as extra_email for the screens that follow.
                        PrefsHelper.putLong(LoginActivity.this, "extra_welcome_rewards_time", 0L);

                        PrefsHelper.putString(LoginActivity.this, "extra_email", etMobileOrEmailId.getText().toString().trim());

                        // A password login first offers the credential to the Credentials API. The
                        // next screen opens from the save callback or the RC_SAVE result through
                        // proceedAfterSavingCredentials. An empty password means an OTP login, so
                        // the OTP screen opens directly.
                        if((etPassword.getText().toString().trim().length() > 0)) {

                            progressDialog = LoadingDialog.show(LoginActivity.this);

                            Credential credential = new Credential.Builder(etMobileOrEmailId.getText().toString().trim())
                                    .setPassword(etPassword.getText().toString().trim())
                                    .build();
                            saveCredential(credential);

                        } else {
                            replaceScreen(LOGIN_VIA_OTP);
                        }
                    }
                } else if (type.equalsIgnoreCase(FORGOT_PASSWORD) && response.equals("success")) {

                    // A successful reset request opens the OTP screen in reset mode.
                    replaceScreen(LOGIN_FORGOT_PASSWORD);
                } else if (type.equalsIgnoreCase(SIGNIN)) {

                    // "key" holds the key of the last error saved by parseNetworkResponse.
                    // "otp_sms" sends the user to the OTP screen even though the call reported
                    // failure.
                    String key = PrefsHelper.getString(LoginActivity.this, "key", "");

                    if (key.length() > 0 && key.equalsIgnoreCase("otp_sms")) {

                        replaceScreen(LOGIN_VIA_OTP);
                    } else {
                        // A stored account list exists only when the id matched more than one
                        // email. The user then picks one and signin is sent again with link_email.
                        String emailList = PrefsHelper.getString(LoginActivity.this, "email_account_list", "");
                        if (emailList.length() > 0) {
                            try {
                                JSONArray jsonArray = new JSONArray(emailList);
                                if (jsonArray.length() > 0) {
                                    showDialogForMultipleEmailAccount(jsonArray);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                } else {
                    // Unsuccessful forgot-password replies end here and are tracked as an email
                    // login failure.
                    trackLoginFailureEmail();
                }
            } else if (signinType == CHECK_USER_EXISTS && type.equalsIgnoreCase(SIGNIN) && response.equals("success")) {
                // Reads the flags written by UserParser.saveUserDetails during parsing; signin
                // reset both to 0 before the request, so a missing field reads as 0.
                int userVerified = PrefsHelper.getInt(LoginActivity.this, "user_verified", 0);
                int userExists = PrefsHelper.getInt(LoginActivity.this, "user_exists", 0);

                PrefsHelper.putLong(LoginActivity.this, "extra_welcome_rewards_time", 0L);

                // Existing user: unverified mobile numbers are rejected by clearing the field with
                // an error. Otherwise the password link is shown, and guests with an email also
                // keep the guest button.
                if (userExists == 1) {

                    if (isGuestlogin) {
                        //show password and otp
                        findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                        if (isEnteredMobileNo) {
                            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                            if (userVerified == 0) {
                                etMobileOrEmailId.getText().clear();
                                tilMobileOrEmailId.setError(getString(R.string.unverified_mobile_no));
                            } else {
                                findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        }

                    } else {
                        //show password
                        if (userVerified == 0) {
                            etMobileOrEmailId.getText().clear();
                            tilMobileOrEmailId.setError(getString(R.string.unverified_mobile_no));
                        } else {
                            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // Unknown user: only guests get the links back, with the guest button hidden
                    // for a mobile number because guest checkout needs an email.
                    if (isGuestlogin) {
                        //show password and otp
                        findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                        if (isEnteredMobileNo)
                            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                        else {
                            findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Posted after every response, success or not, so other screens refresh their login
            // state.
            try {
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        /**
         * Network failures only dismiss the dialog and show a toast; the wording depends on
         * whether a connection is available.
         */
        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);


            if (AppUtils2.isNetworkAvailable(LoginActivity.this)) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Parses the server JSON and stores side results in prefs and fields. Returns "success",
         * or the message to show, which becomes toastMessage.
         */
        private String parseNetworkResponse(String response, int signinType) throws JSONException {

            try {
                LogUtils.sendErrorLog(LoginActivity.this, "my_account", "Login", 200, "", "Login", "", "", "INFO", "", "");
            }catch (Exception e){
                LogUtils.logException(e);
            }

            // The account list is cleared for each reply, so onResponse only sees a list from this
            // reply.
            PrefsHelper.putString(LoginActivity.this, "email_account_list", "");
            JSONObject jsonObject = new JSONObject(response);

            String status = JsonUtils.optString("status", jsonObject);
            toastMessage = JsonUtils.optString("message", jsonObject);

            // On "fail" the last entry of extra.errors supplies the message, list and key. With
            // three errors, index 2 is used.
            if (null != status && "fail".equals(status)) {
                JSONObject extraJSON = JsonUtils.getJsonObject("extra", jsonObject);

                if (extraJSON != null) {
                    JSONArray errorArray = JsonUtils.getJsonArray("errors", extraJSON);

                    if (errorArray != null) {
                        if (errorArray.length() > 0) {
                            int lasErrorMsg = errorArray.length() - 1;
                            toastMessage = errorArray.getJSONObject(lasErrorMsg).getString("message");

                            // A toast is shown only when there is exactly one error; it is posted
                            // through runOnUiThread to reach the main thread.
                            if(errorArray.length() == 1)
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                                    }
                                });


                            try {
                                // The error's value is parsed as a JSON array of emails and stored
                                // only when it has more than one entry; a single email or a
                                // non-array value is ignored.
                                String email_account_list = errorArray.getJSONObject(lasErrorMsg).getString("value");
                                JSONArray array = new JSONArray(email_account_list);
                                if (array.length() > 1) {
                                    PrefsHelper.putString(LoginActivity.this, "email_account_list", email_account_list);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Saved for onResponse, where "otp_sms" routes to the OTP screen.
                                PrefsHelper.putString(LoginActivity.this, "key", errorArray.getJSONObject(lasErrorMsg).getString("key"));
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                    }

                }

            } else if (null != status && "success".equals(status)) {

                // On success a missing data object leaves toastMessage as the server message, so
                // onResponse treats the reply as a failure.
                JSONObject dataObject = JsonUtils.getJsonObject("data", jsonObject);
                if (dataObject != null) {
                    profileId = JsonUtils.optString("profile_id", dataObject);
                    if (signinType == REGISTERATION) {

                        // User details are saved only for logins; a forgot-password reply uses
                        // this branch too but stores nothing.
                        if (type.equalsIgnoreCase(SIGNIN)) {
                            UserParser.saveUserDetails(dataObject, LoginActivity.this);
                        }

                        // Only the first misc_data message is shown, as a toast posted to the main
                        // thread.
                        JSONArray miscDataJsonArray = JsonUtils.getJsonArray("misc_data", dataObject);

                        if (miscDataJsonArray != null) {
                            if (miscDataJsonArray.length() > 0) {
                                final String message = miscDataJsonArray.getJSONObject(0).getString("message");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                        toastMessage = "success";
                    } else if (signinType == CHECK_USER_EXISTS) {
                        UserParser.saveUserDetails(dataObject, LoginActivity.this);
                        toastMessage = "success";
                    }
                }
            }

            // For a status other than "fail" or "success", this is the raw message field.
            return toastMessage;
        }


        /**
         * Shows a dialog listing the masked emails linked to the entered id. The user picks one
         * and must retype it in full before signin is sent again with it as link_email.
         */
        void showDialogForMultipleEmailAccount(final JSONArray array) {
            // Cleared so a choice from an earlier dialog cannot pass the confirm check.
            emailAccountSelected = "";
            final Dialog dialogSelectAccount = new Dialog(LoginActivity.this);
            dialogSelectAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectAccount.setContentView(R.layout.layout_update_account);
            dialogSelectAccount.show();
            RadioGroup rg = (RadioGroup) dialogSelectAccount.findViewById(R.id.rg_email_id);
            TextView tvCancel = (TextView) dialogSelectAccount.findViewById(R.id.tv_cancel);
            TextView tvConfirm = (TextView) dialogSelectAccount.findViewById(R.id.tv_confirm);
            final TextInputLayout textEmailInput = (TextInputLayout) dialogSelectAccount.findViewById(R.id.til_emailid);
            final EditText etEmailId = (EditText) dialogSelectAccount.findViewById(R.id.et_emailid);

            // Typing clears the email error; the other watcher methods are left empty.
            etEmailId.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    textEmailInput.setError(null);
                }
            });


            // A failing entry is skipped after logging, so the remaining accounts are still
            // listed.
            for (int i = 0; i < array.length(); i++) {
                try {
                    View view = getLayoutInflater().inflate(R.layout.layout_radio_button, null);
                    RadioButton rb = (RadioButton) view.findViewById(R.id.rb_email_account);
                    // The button id is the array index, so onCheckedChanged can read the email
                    // with array.getString(checkedId).
                    rb.setId(i);
                    // Masks every character that has at least two characters before it and an @
                    // after it. A five-letter local part keeps its first two letters and shows
                    // three asterisks; the domain is left intact.
                    rb.setText(array.get(i).toString().replaceAll("(?<=.{2}).(?=.*@)", "*"));
                    rg.addView(view);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSelectAccount.dismiss();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Confirm requires a selected account and a typed email that is valid and
                    // exactly equal to the selection, so the masked list alone cannot be used to
                    // link an account.
                    if (emailAccountSelected.length() > 0) {
                        String emailid = etEmailId.getText().toString().trim();

                        if (AppUtils2.isNotEmpty(emailid)) {
                            if (!CommonUtils.isValidEmail(emailid)) {
                                textEmailInput.setError(getString(R.string.error_invalid_email));
                                textEmailInput.requestFocus();
                            } else if (emailAccountSelected.equals(emailid)) {
                                // The dialog closes before the new login request with the
                                // confirmed email as link_email.
                                dialogSelectAccount.dismiss();
                                signin(REGISTERATION, etMobileOrEmailId.getText().toString().trim(), emailid);
                            } else {
                                textEmailInput.setError(getString(R.string.error_invalid_email));
                                textEmailInput.requestFocus();
                            }
                        } else {
                            textEmailInput.setError(getString(R.string.error_email_cannot_be_empty));
                            textEmailInput.requestFocus();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Please select your email id.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Log.e("checkid", checkedId + "");
                    RadioButton rb = (RadioButton) dialogSelectAccount.findViewById(checkedId);

                    try {
                        // Stores the unmasked email for the confirm check and reveals the field
                        // where it must be retyped.
                        emailAccountSelected = array.getString(checkedId);
                    } catch (JSONException e) {
                        LogUtils.logException(e);
                    }
                    etEmailId.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Watcher for the id field (type 1) and the password field (type 2). Any edit clears both
     * errors and brings back the OTP and password links hidden by the existence check.
     */
    private class MyTextWatcher implements TextWatcher {

        private int type;


        private MyTextWatcher(int type) {
            this.type = type;
        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both fields' errors are cleared on any edit, whichever field changed.
            tilMobileOrEmailId.setError(null);
            tilPassword.setError(null);
            findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
            // The guest button comes back only in guest mode.
            if (isGuestlogin) {
                findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
            }
            // Digits-only input sets the mobile flag; clearing it is left to the validators, which
            // set it again from the full value.
            if (type == 1) {
                if (etMobileOrEmailId.getText().toString().trim().matches("^[0-9]*$")) {
                    isEnteredMobileNo = true;
                }
            }
        }
    }

    /**
     * Called once the Google API client connects; the stored credential lookup starts from here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        LogUtils.logDebugTag(TAG, "onConnected");

        requestCredentials();
    }

    /**
     * A suspended connection ends the lookup, so the loading dialog shown in onCreate is
     * dismissed.
     */
    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.logDebugTag(TAG, "onConnectionSuspended: " + i);
        LoadingDialog.dismiss(progressDialog);
    }

    // Request credentials that were saved previously
    private void requestCredentials() {
        // Asks only for password credentials.
        mIsRequesting = true;
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();
        // Without a client the lookup is skipped and the dialog shown in onCreate is dismissed.
        if (connectGoogleApiClient() != null) {
            Auth.CredentialsApi.request(connectGoogleApiClient(), mCredentialRequest).
                    setResultCallback(new ResultCallback<CredentialRequestResult>() {
                        @Override
                        public void onResult(CredentialRequestResult credentialRequestResult) {
                            Status status = credentialRequestResult.getStatus();
                            // A credential read with no prompt fills the form, switches to
                            // password mode and submits at once through
                            // processRetrievedCredential.
                            if (credentialRequestResult.getStatus().isSuccess()) {
                                isGuestlogin = false;
                                // The credential was read without any user interaction.
                                Credential mCredential = credentialRequestResult.getCredential();
                                etMobileOrEmailId.setText(mCredential.getId());
                                etPassword.setText(mCredential.getPassword());
                                isLoggedInViaSmartLock = true;
                                setViewVisibilityForLoginViaPassword(LOGIN_VIA_PASSWORD);
                                processRetrievedCredential(mCredential);
                            } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                // RESOLUTION_REQUIRED means several credentials or a confirmation;
                                // the picker's result returns as RC_READ.
                                resolveResult(status, RC_READ);
                            } else if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                // With nothing stored, the hint picker offers device accounts
                                // instead.
                                signInHint();
                                LogUtils.logDebugTag(TAG, "Sign in required");
                            } else {
                                signInHint();
                                LogUtils.logDebugTag(TAG, "Unrecognized status code: " + status.getStatusCode());
                            }
                        }
                    });
        } else {
            LoadingDialog.dismiss(progressDialog);
        }
    }

    /**
     * Signs in with a retrieved credential: a password credential (null account type) is
     * submitted, and a Google credential starts a silent Google sign-in.
     */
    private void processRetrievedCredential(Credential credential) {
        LoadingDialog.dismiss(progressDialog);

        String accountType = credential.getAccountType();
        // A null account type means a password credential, and the form already holds its id and
        // password.
        if (accountType == null) {

            // Sign the user in with information from the Credential.
            if (AppUtils2.isNotEmpty(credential)) {
                // Type 2 is REGISTERATION, the normal login request; signin reads the password
                // from the field filled just before.
                signin(2, etMobileOrEmailId.getText().toString().trim(), "");
            } else {
                LogUtils.logDebugTag(TAG, "Retrieved credential invalid, so delete retrieved credential.");
                Toast.makeText(this,"Retrieved credentials are invalid, so will be deleted." , Toast.LENGTH_LONG).show();
                // An empty credential is removed from storage and the lookup runs again.
                deleteCredential(credential);
                requestCredentials();

            }
        } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            // The user has previously signed in with Google Sign-In. Silently
            // sign in the user with the same ID.
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The Google client is rebuilt with the stored account name, so the silent sign-in
            // targets that account.
            mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .setAccountName(credential.getId())
                    .build();

            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        }
    }

    /**
     * Starts the system resolution for a failed Credentials API call, or continues the login when
     * none is possible. requestCode routes the answer in onActivityResult.
     */
    private void resolveResult(Status status, int requestCode) {
        LoadingDialog.dismiss(progressDialog);

        // Only one resolution may be open. The flag is set after a successful start and cleared in
        // onActivityResult.
        if (mIsResolving) {
            LogUtils.logDebugTag(TAG, "resolveResult: already resolving.");
            return;
        }

        LogUtils.logDebugTag(TAG, "Resolving: " + status);
        if (status.hasResolution()) {
            LogUtils.logDebugTag(TAG, "STATUS: RESOLVING");
            try {
                status.startResolutionForResult(LoginActivity.this, requestCode);
                // Set only once the resolution actually started; a failed start leaves it false
                // and the login does not move on here.
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                LogUtils.logDebugTag(TAG, "STATUS: Failed to send resolution." + e);
            }
        } else if(status.isCanceled()){

            // An identical status message means the user has blocked the save prompt for this app,
            // and a dialog explains how to undo that before continuing.
            if(status.getStatusMessage() != null && "The save prompt is disabled for the current app. To restore, remove this app from the \"Never save\" list in the Smart Lock for Passwords settings for all accounts on this device.".matches(status.getStatusMessage())){

                showRemoveAppInfo();
            } else {
                proceedAfterSavingCredentials();
            }
        } else {
            proceedAfterSavingCredentials();
        }
    }

    // Save a Credential to the Credentials API
    protected void saveCredential(Credential credential) {
        // Every failure path (no client, exception) still calls proceedAfterSavingCredentials, so
        // navigation after login does not depend on the save.
        try {
            if (connectGoogleApiClient() != null) {
                Auth.CredentialsApi.save(connectGoogleApiClient(), credential).
                        setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {

                                LoadingDialog.dismiss(progressDialog);

                                // A successful save continues at once. A failure goes through
                                // resolveResult with RC_SAVE, and the answer lands in
                                // onActivityResult, which continues either way.
                                if (status.isSuccess()) {
                                    LogUtils.logDebugTag(TAG, "Credential saved");
                                    proceedAfterSavingCredentials();
                                    LogUtils.logException("Credential saved");

                                } else {
                                    LogUtils.logDebugTag(TAG, "Attempt to save credential failed " + status.getStatusMessage()
                                    + " " + status.getStatusCode());
                                    resolveResult(status, RC_SAVE);
                                    LogUtils.logException("Attempt to save credential failed");
                                }
                            }
                        });
            } else {
                LoadingDialog.dismiss(progressDialog);
                proceedAfterSavingCredentials();
                LogUtils.logException("Unable to connect to google client");
            }
        } catch (Exception e){
            LoadingDialog.dismiss(progressDialog);
            proceedAfterSavingCredentials();
            LogUtils.logException("Unable to connect to google client - Exception");

        }
    }

    // Delete a Credential from the Credentials API
    private void deleteCredential(Credential credential) {
        // Removes an unusable credential; the result is only logged. Without a client nothing is
        // deleted.
        if (connectGoogleApiClient() != null) {
            Auth.CredentialsApi.delete(connectGoogleApiClient(), credential).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                LogUtils.logDebugTag(TAG, "Credential successfully deleted.");
                            } else {
                                LogUtils.logDebugTag(TAG, "Credential not deleted successfully.");
                            }
                        }
                    });
        }
    }

    // Prompt the user to pick an account from the hint picker
    private void signInHint() {


        // Offers Google accounts and email addresses in a picker with a cancel button; the pick
        // returns under RC_HINT and only fills the id field.
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE)
                .build();
        if (connectGoogleApiClient() != null) {
            PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(connectGoogleApiClient(), hintRequest);
            try {
                // Launched through the PendingIntent's IntentSender so its result comes back to
                // onActivityResult.
                startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                LogUtils.logDebugTag(TAG, "Could not start hint picker Intent" + e);
            }
        } else {
            LoadingDialog.dismiss(progressDialog);
        }
    }

    /**
     * Explains how to re-enable the save prompt. The dialog cannot be cancelled, so the user must
     * tap OK, which continues the login; if the dialog fails to build, the login continues at
     * once.
     */
    private void showRemoveAppInfo() {
        try {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            String info = getAlertBoxTitleMessage();
            alertDlg.setTitle(getString(R.string.access_smartlock));
            alertDlg.setMessage(Html.fromHtml(info));
            alertDlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    proceedAfterSavingCredentials();
                }
            });
            Dialog dialog = alertDlg.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
            proceedAfterSavingCredentials();
        }
    }

    /**
     * Builds the HTML body for the save-prompt dialog: a grey title paragraph, a blank line and a
     * grey instruction paragraph.
     */
    private String getAlertBoxTitleMessage() {
        StringBuilder infoHTML = new StringBuilder();

        try {
            infoHTML.append("<br><font color='#707070'>");
            infoHTML.append(getString(R.string.remove_app_from_never_list));
            infoHTML.append("</font></br>");
            infoHTML.append("<br></br>");
            infoHTML.append("<br><font color='#707070'>");
            infoHTML.append(getString(R.string.remove_app_from_never_list_message_above_lolipop));
            infoHTML.append("</font></br>");
            // Below Lollipop the builder is emptied and rebuilt with the other instruction string,
            // so only one version reaches the dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                infoHTML.setLength(0);
                infoHTML.append("<br><font color='#707070'>");
                infoHTML.append(getString(R.string.remove_app_from_never_list));
                infoHTML.append("</font></br>");
                infoHTML.append("<br></br>");
                infoHTML.append("<br><font color='#707070'>");
                infoHTML.append(getString(R.string.remove_app_from_never_list_message));
                infoHTML.append("</font></br>");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return infoHTML.toString().trim();
    }
}
