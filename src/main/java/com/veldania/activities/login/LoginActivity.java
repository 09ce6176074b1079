/*
 * Runs the sign-in screen. It reads caller flags from the launching intent, takes a mobile number
 * or email, and chooses between OTP, password, guest checkout, Facebook and Truecaller sign-in.
 * Local checks come first, then sendLoginRequest or sendForgotPasswordRequest posts JSON through
 * TokenRequester. LoginResponseListener.parseResponse runs parseLoginResponse, which writes side
 * results into PrefsHelper and into the toastMessage and profileId fields. onSuccess reads those
 * values back and calls openNextScreen, whose step number picks OTP verification, password
 * recovery, finished login, registration, guest address entry or phone update. Child screens
 * report back through onActivityResult by request code, and setLoginStep's password-area
 * visibility decides what back does.
 */
package com.veldania.activities.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.network.TokenRequester;
import com.veldania.parser.UserParser;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.AuthTracker;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.EncryptionUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.SocialLoginHandler;
import com.veldania.view.LoadingDialog;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FacebookLoginActivity implements View.OnClickListener, ITrueCallback {

    /**
     * Tag for debug logs and for the Crashlytics breadcrumbs written in onActivityResult.
     */
    private static final String LOG_TAG = "com.veldania.activities.login.LoginActivity";
    /**
     * Email picked in the account picker dialog. showEmailAccountPicker resets it to empty,
     * onEmailOptionSelected fills it from the chosen index, and confirmEmailSelection requires the
     * typed email to equal it before resending the login. It is also forwarded as link_email to
     * the OTP screens.
     */
    private String linkEmail = "";
    /**
     * Taken from the "return_id" extra and passed on to registration and back inside every OK
     * result of requests 101, 102, 104 and 105.
     */
    private String returnId;
    /**
     * isResolving and isRequesting survive recreation through onSaveInstanceState. mobileLogin is
     * true when the identifier is all digits; it is set by the validation methods and the
     * identifier watcher, and it selects tracking labels and which buttons onSuccess shows.
     */
    private boolean isResolving, isRequesting, mobileLogin;
    /**
     * Cart parcel from the "extra_cart" extra, forwarded untouched to registration, Facebook
     * login, Truecaller login, phone update and guest address entry.
     */
    private CartBean cart;
    /**
     * Together with fromBuyNow and guestLoginDisabled, decides whether the login-without-password
     * option appears. It also picks the "Login | Checkout" tracking label and sends a finished
     * login back to the caller as a result instead of opening home.
     */
    private boolean fromCart;
    private boolean fromCommunity;
    private String orderId;
    private String action;
    private boolean fromBuyNow;
    private boolean fromC2b;
    /**
     * True while the guest option is offered or chosen; the OTP, login and password buttons clear
     * it. When true, sendLoginRequest posts to the signup URL with guest_checkout and onSuccess
     * opens guest address entry (step 4).
     */
    private boolean guestLogin;
    /**
     * Both flags are read in onCreate with a default of true, so password login and guest login
     * stay hidden unless the stored config says false.
     */
    private boolean loginViaPasswordDisabled;
    private boolean guestLoginDisabled;
    private boolean fromRegisterNowAndEarn;
    private boolean fromDeeplinkFlag = false;
    private boolean fromFriendsLikerList;
    private boolean fromFriendsLikeInvite;
    private boolean fromFriendsLikeNow;
    private boolean fromHomeLikeNow;
    private boolean fromInsurance;

    /**
     * Caller page marker. getStringExtra can overwrite it with null, which is why request 105
     * checks for null before comparing it with "2".
     */
    private String selectedPage = "";

    /*Email and Password Login*/
    private EditText mobileOrEmailField, passwordField;
    private TextView forgotPasswordView;
    private ImageView passwordToggle;
    private TextInputLayout mobileOrEmailLayout, passwordLayout;
    private RelativeLayout passwordContainer;
    private LinearLayout otpPasswordLayout;
    /**
     * Flips on each toggle click. It becomes true on the click that applies
     * PasswordTransformationMethod and false on the click that applies
     * HideReturnsTransformationMethod.
     */
    private boolean passwordVisible;
    /**
     * The one shared progress dialog. Each request replaces it, and onSuccess, onError and
     * onActivityResult all dismiss whatever it currently holds.
     */
    private LoadingDialog loadingDialog2;
    /**
     * Only picks between the smartlock and plain variants of the tracking labels in step 1 and in
     * the failure tracking call.
     */
    private boolean passwordSmartLock = false;
    /**
     * Written by parseLoginResponse and returned as the parse result. On the success path it is
     * overwritten with the literal "success", which is the value onSuccess compares against; on
     * failure it keeps the server's message for the toast.
     */
    private String toastMessage;
    private boolean fromPaymentResult;
    /**
     * profile_id from the last successful response's data object. Step 4 uses it as the id of the
     * new guest Address.
     */
    private String profileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar styling is applied before setContentView so the layout is inflated under the
        // transparent bar.
        AppUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_login);
        // The back arrow hides the keyboard and then goes through onBackPressed, so an open
        // password step collapses before the screen closes. Each call has its own try, so a
        // keyboard failure cannot block going back.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils2.hideKeyboard(LoginActivity.this);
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
        // initTruecallerSdk must run here, before TruecallerSDK.getInstance().isUsable() is
        // checked further down and before the Truecaller button can be clicked.
        LogUtils.logDebugTag(LOG_TAG, "oncreate");
        /*Truecaller Sdk*/
        initTruecallerSdk();
        guestLoginDisabled = PrefsHelper.getBoolean(this, "disable_guest_login", true);
        loginViaPasswordDisabled = PrefsHelper.getBoolean(this, "disable_login_via_password", true);
        // Only with Play Services present. If password login is enabled, the loading dialog is
        // stored in loadingDialog2, which the dismiss calls in onActivityResult and the listener
        // read.
        if (AppUtils.isPlayServicesAvailable(this)) {
            if (!loginViaPasswordDisabled) {
                loadingDialog2 = LoadingDialog.show(this);
            } else {
                setupPasswordDisabled();
            }
        }

        // Restores the two flags saved in onSaveInstanceState after the activity is recreated.
        if (savedInstanceState != null) {
            isResolving = savedInstanceState.getBoolean("is_resolving");
            isRequesting = savedInstanceState.getBoolean("is_requesting");
        }

        // Copies the caller's context into fields. Boolean extras default to false, while the
        // string and parcel extras may be null and are forwarded as such.
        if (getIntent() != null) {
            fromBuyNow = getIntent().getBooleanExtra("is_from_buy_now", false);
            fromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            fromCommunity = getIntent().getBooleanExtra("is_from_community", false);
            cart = getIntent().getParcelableExtra("extra_cart");
            fromPaymentResult = getIntent().getBooleanExtra("extra_from_payment_result", false);
            orderId = getIntent().getStringExtra("orderId");
            returnId = getIntent().getStringExtra("return_id");
            action = getIntent().getStringExtra("action");
            fromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            fromRegisterNowAndEarn = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            selectedPage = getIntent().getStringExtra("selected_page");
            fromDeeplinkFlag = getIntent().getBooleanExtra("is_from_deeplink", false);
            fromFriendsLikeInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            fromFriendsLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            fromFriendsLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            fromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            fromInsurance = getIntent().getBooleanExtra("is_from_insurance", false);
        }
        // Clears the continue-without-password flag on every open; only openNextScreen step 4 sets
        // it true again.
        PrefsHelper.putBoolean(this, "is_continue_without_password", false);
        TextView textView;
        textView = findViewById(R.id.tv_register_now);
        // Html.fromHtml renders markup held in the string resource, so the register link can mix
        // styles in one TextView.
        textView.setText(Html.fromHtml(getString(R.string.CreateNewAccount)));
        textView.setOnClickListener(this);

        /*Login using password inputs*/
        passwordToggle = findViewById(R.id.iv_show_hide_password);
        mobileOrEmailField = findViewById(R.id.et_mobile_number_or_emailid);
        passwordField = findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_via_otp).setOnClickListener(this);
        TextView mobileNoLoginPlusPassword = findViewById(R.id.tv_login_via_password);
        mobileNoLoginPlusPassword.setOnClickListener(this);
        forgotPasswordView = findViewById(R.id.tv_forgot_password);
        forgotPasswordView.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        mobileOrEmailLayout = findViewById(R.id.til_mobile_or_emailid);
        mobileOrEmailLayout.setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black_secondary)));
        passwordLayout = findViewById(R.id.til_password);
        passwordLayout.setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black_secondary)));
        // Field type 1 is the identifier and 2 the password. Both clear errors on edit, but only
        // type 1 updates mobileLogin.
        mobileOrEmailField.addTextChangedListener(new LoginTextWatcher(1));
        passwordField.addTextChangedListener(new LoginTextWatcher(2));
        passwordContainer = findViewById(R.id.rl_password);
        otpPasswordLayout = findViewById(R.id.ll_login_via_otp_password);

        LinearLayout facebookLoginView, tcLoginView;
        facebookLoginView = findViewById(R.id.view_facebook);
        tcLoginView = findViewById(R.id.view_truecaller);
        facebookLoginView.setOnClickListener(this);
        tcLoginView.setOnClickListener(this);
        // Facebook is shown by default and Truecaller hidden by default when these config keys are
        // absent.
        boolean isFBlogin = PrefsHelper.getBoolean(this, "configFbLogin", true);
        boolean isTClogin = PrefsHelper.getBoolean(this, "configTCeLogin", false);
        if (loginViaPasswordDisabled) {
            mobileNoLoginPlusPassword.setVisibility(View.GONE);
        } else {
            mobileNoLoginPlusPassword.setVisibility(View.VISIBLE);
        }
        // The guest option appears only for a cart checkout that is not buy-now and has guest
        // login allowed. guestLogin is switched on up front, and the gap above the OTP/password
        // row shrinks from 22dp to 17dp to fit the extra button.
        if (fromCart && !fromBuyNow && !guestLoginDisabled) {
            findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_without_password).setOnClickListener(this);
            guestLogin = true;
            otpPasswordLayout.setPadding(0, AppUtils2.dpToPx(this, 17), 0, 0);
        } else {
            findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
            otpPasswordLayout.setPadding(0, AppUtils2.dpToPx(this, 22), 0, 0);
        }
        if (!isFBlogin) {
            facebookLoginView.setVisibility(View.GONE);
        }
        // With Facebook off, the whole social login container is hidden too, whatever the
        // Truecaller visibility set below.
        if (!(isFBlogin)) {
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);
        }
        // Truecaller is offered only when the config flag is on and the SDK reports itself usable
        // on this device.
        boolean isT4 = TruecallerSDK.getInstance().isUsable();
        if (isTClogin && isT4) {
            findViewById(R.id.view_truecaller).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_truecaller).setVisibility(View.GONE);
        }
        String loginType;
        // Tracks an incomplete login as soon as the screen opens, labelled by whether it came from
        // the cart.
        loginType = (fromCart) ? "Login | Checkout" : "Login | Standard";
        AuthTracker.getInstance().trackLoginIncomplete(this, loginType, fromCart);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.logDebugTag(LOG_TAG, "onSaveInstancestate");
        // Saves the flags before calling super so they go into the same bundle onCreate reads
        // back.
        outState.putBoolean("is_resolving", isResolving);
        outState.putBoolean("is_requesting", isRequesting);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Leaves a breadcrumb with request code, result code and intent so crashes in result
        // handling can be traced.
        LogUtils.logCrashlytics(LOG_TAG + " onActivityResult:" + requestCode + ":" + resultCode + ":" + intent);
        // Any returning child closes the shared progress dialog first, whatever the request code.
        LoadingDialog.dismiss(loadingDialog2);
        try {
            // Truecaller profile share result
            if (requestCode == 100) {
                try {
                    TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, intent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            // 104 comes from the OTP screens (steps 0 and 3) and 101 from registration (step 2);
            // 102 is handled the same way. A child result with status "success" gets orderId,
            // return_id, action and the caller's data bundle added, is passed up as this screen's
            // OK result, and this screen finishes.
            if (requestCode == 104 || requestCode == 101 || requestCode == 102) {
                if (intent != null) {
                    if ("success".equalsIgnoreCase(intent.getStringExtra("status"))) {
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("return_id", returnId);
                        intent.putExtra("action", action);
                        intent.putExtra("data", getIntent().getBundleExtra("data"));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
            // 105 comes from UpdatePhoneNoActivity (step 5) and closes this screen for any result
            // code. With selectedPage "2", the caller gets a fresh intent holding only
            // selected_page; otherwise it gets the child's intent, or a new one, with orderId,
            // return_id and action added.
            if (requestCode == 105) {
                if (selectedPage != null && selectedPage.equalsIgnoreCase("2")) {
                    Intent homeIntent = new Intent();
                    homeIntent.putExtra("selected_page", selectedPage);
                    setResult(Activity.RESULT_OK, homeIntent);
                    finish();
                } else {
                    // The child may finish without data, so an empty intent stands in to carry the
                    // extras.
                    if (intent == null)
                        intent = new Intent();
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("return_id", returnId);
                    intent.putExtra("action", action);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            // On OK with is_from_register_now_n_earn set true, a LOGOUT event is posted. Any
            // non-OK or data-less result only logs.
            if (requestCode == 108) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    if (intent.hasExtra("is_from_register_now_n_earn") && intent.getBooleanExtra("is_from_register_now_n_earn", false)) {
                        try {
                            EventBus.getInstance().post("LOGOUT", null);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                } else {
                    LogUtils.logDebugTag(LOG_TAG, "Hint Read: failed");
                }
            }
            // Reached after every handled result, so isResolving is reset even when no branch
            // matched.
            isResolving = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With the password area open, back returns to the OTP step through setLoginStep(2),
            // which also clears the typed password. Only a second back leaves the screen.
            if (passwordContainer.getVisibility() == View.VISIBLE) {
                setLoginStep(2);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons run the same validation. Whether a password or OTP login is sent
            // depends on the password area's visibility and contents, not on which button was
            // pressed. The stored email list is cleared so a picker from an earlier attempt cannot
            // reappear.
            case R.id.tv_login_via_otp:
            case R.id.tv_login:
                PrefsHelper.putString(this, "email_account_list", "");
                guestLogin = false;
                validateAndLogin();
                break;
            case R.id.tv_forgot_password:
                onForgotPasswordClicked();
                break;
            case R.id.iv_show_hide_password:
                togglePasswordVisibility();
                break;
            case R.id.tv_register_now:
                // Step 2 opens registration and finishes this screen.
                openNextScreen(2);
                break;
            case R.id.view_facebook:
                // The parent activity runs the Facebook flow and receives the caller flags, so a
                // Facebook login returns to the same destination as a password login.
                startFacebookLogin(1, fromCart, true, cart, fromC2b, fromRegisterNowAndEarn, fromFriendsLikeInvite, fromFriendsLikeNow, fromFriendsLikerList);
                break;
            case R.id.view_truecaller:
                /*Truecaller login*/
                TruecallerSDK.getInstance().getUserProfile(LoginActivity.this);
                break;
            case R.id.tv_login_via_password:
                // Switching to password mode drops guest mode and the smartlock flag before
                // showing the password field.
                PrefsHelper.putString(LoginActivity.this, "email_account_list", "");
                guestLogin = false;
                passwordSmartLock = false;
                setLoginStep(1);
                break;
            case R.id.tv_login_without_password:
                // Turns guest mode on before validation so the signup URL is chosen in
                // sendLoginRequest.
                guestLogin = true;
                onLoginWithoutPasswordClicked();
                break;
        }
    }

    private void setupPasswordDisabled() {
    }

    /**
     * Local check before asking for a recovery code. Empty input is rejected. An all-digit entry
     * must have exactly 10 digits, so "98765" fails and "9876543210" passes. Anything else must
     * pass the email check. mobileLogin is set here because step 3 forwards it.
     */
    private void onForgotPasswordClicked() {
        AppUtils2.hideKeyboard(this);
        String userLogin = mobileOrEmailField.getText().toString().trim();

        if (userLogin.length() == 0) {
            mobileOrEmailLayout.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));
            return;
        } else if (userLogin.matches("^[0-9]*$")) {
            mobileLogin = true;
            if (userLogin.matches("[0-9]{10}")) {
                sendForgotPasswordRequest();
            } else {
                mobileOrEmailLayout.setError(getString(R.string.error_invalid_emailid_or_mobile));
                return;
            }
        } else {
            mobileLogin = false;
            if (AppUtils2.isInvalidEmail(userLogin)) {
                mobileOrEmailLayout.setError(getString(R.string.error_invalid_emailid_or_mobile));
                return;
            } else {
                sendForgotPasswordRequest();
            }
        }
    }

    /**
     * Guest checkout needs an email. Every all-digit entry is rejected, even a 10-digit one. A
     * valid email is sent as a type 2 request, which in guest mode goes to the signup URL with
     * guest_checkout set.
     */
    private void onLoginWithoutPasswordClicked() {
        AppUtils2.hideKeyboard(this);
        String userLogin = mobileOrEmailField.getText().toString().trim();
        if (userLogin.length() == 0) {
            mobileOrEmailLayout.setError(getString(R.string.error_email_cannot_be_empty_without_password));
            return;
        } else if (userLogin.matches("^[0-9]*$") || AppUtils2.isInvalidEmail(userLogin)) {
            mobileOrEmailLayout.setError(getString(R.string.error_invalid_email_without_password));
            return;
        } else {
            sendLoginRequest(2, userLogin, "");
        }
    }

    /**
     * Swaps the field's transformation method and the icon, then moves the cursor back to the end
     * of the text. Only the click that applies HideReturnsTransformationMethod is tracked.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            passwordToggle.setImageResource(R.drawable.ic_visibility);
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.getText().length());
            AuthTracker.getInstance().trackShowPassword(this, "Login");
        } else {
            passwordVisible = true;
            passwordToggle.setImageResource(R.drawable.ic_visibility_pass_off);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.getText().length());
        }
    }

    /**
     * Shared by the OTP and login buttons. Mobile entries must have exactly 10 digits and emails
     * must pass the email check. With the password area visible, an empty password stops with an
     * error; otherwise the request is sent. With the area hidden, the request is sent at once, and
     * because setLoginStep(2) cleared the password, sendLoginRequest uses the OTP URL.
     */
    private void validateAndLogin() {
        AppUtils2.hideKeyboard(this);
        String userLoginId = mobileOrEmailField.getText().toString().trim();

        if (userLoginId.length() == 0) {
            mobileOrEmailLayout.setError(getString(R.string.error_mobile_or_email_cannot_be_empty));

        } else if (userLoginId.matches("^[0-9]*$")) { // mobile number
            mobileLogin = true;
            String password = passwordField.getText().toString().trim();
            if (userLoginId.matches("[0-9]{10}")) {
                if (passwordContainer.getVisibility() == View.VISIBLE) {
                    if (password.length() == 0) {
                        passwordLayout.setError(getString(R.string.error_password_cannot_be_empty));
                    } else {
                        // No password is passed here; sendLoginRequest reads and hashes the field
                        // itself.
                        sendLoginRequest(2, userLoginId, "");
                    }
                } else {
                    sendLoginRequest(2, userLoginId, "");
                }
            } else {
                mobileOrEmailLayout.setError(getString(R.string.error_invalid_emailid_or_mobile));
            }
        } else {// email
            mobileLogin = false;
            String password = passwordField.getText().toString().trim();
            if (AppUtils2.isInvalidEmail(userLoginId)) {
                mobileOrEmailLayout.setError(getString(R.string.error_invalid_emailid_or_mobile));
            } else {
                if (passwordContainer.getVisibility() == View.VISIBLE) {
                    if (password.length() == 0) {
                        passwordLayout.setError(getString(R.string.error_password_cannot_be_empty));
                    } else {
                        sendLoginRequest(2, userLoginId, "");
                    }
                } else {
                    sendLoginRequest(2, userLoginId, "");
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog so the user cannot start another action mid-request. The
     * listener is tagged "forgot_password" with type 2, so a "success" result makes onSuccess open
     * step 3 (recovery OTP).
     */
    private void sendForgotPasswordRequest() {
        try {
            loadingDialog2 = LoadingDialog.show(this);
            if (loadingDialog2 != null) {

                loadingDialog2.setCancelable(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        LoginResponseListener loginResponseListener = new LoginResponseListener("forgot_password", 2);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("key", "YOUR_API_KEY");
            // The identifier is read from the field again instead of being passed in, so it
            // matches what onForgotPasswordClicked validated only as long as the field is
            // unchanged.
            jsonObj.put("user_login", mobileOrEmailField.getText().toString().trim());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester tokenRequester = new TokenRequester(this, loginResponseListener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(jsonObj.toString());
        tokenRequester.setNetworkRetryAllowed(true);
        tokenRequester.setTokenAuth(true);
        tokenRequester.fetch(new ApiUrls().forgotPasswordUrl());
    }

    /**
     * Builds the SDK scope with this activity as both context and ITrueCallback, so shared
     * profiles arrive at onSuccessProfileShared. TruecallerSDK.init must run before any
     * getInstance() call in this class.
     */
    private void initTruecallerSdk() {
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(this, this)
                .consentMode(128)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .footerType(64)
                .consentTitleOption(0)
                .sdkOptions(16)
                .build();

        TruecallerSDK.init(trueScope);
    }

    @Override
    public void onSuccessProfileShared(TrueProfile trueProfile) {
        loginWithTrueProfile(trueProfile);
    }

    @Override
    public void onFailureProfileShared(TrueError trueError) {

    }

    @Override
    public void onVerificationRequired(TrueError trueError) {

    }

    /**
     * A null profile is ignored. The profile fields and the Base64 Android id go in one try, and
     * the encrypted phone in a separate try, so an encryption failure still leaves the rest of the
     * body. The body goes to SocialLoginHandler with the TRUE_CALLER type and the same caller
     * flags a password login would use.
     */
    private void loginWithTrueProfile(TrueProfile trueProfile) {
        if (trueProfile != null) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("key", "YOUR_API_KEY");
                jsonObj.put("email", trueProfile.email);
                jsonObj.put("phone", trueProfile.phoneNumber);
                jsonObj.put("firstname", trueProfile.firstName);
                jsonObj.put("lastname", trueProfile.lastName);
                jsonObj.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(this)));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                String encSignup_mobile = new EncryptionUtils().encrypt(trueProfile.phoneNumber);
                jsonObj.put("tc_encrypt_string", encSignup_mobile);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            SocialLoginHandler socialLoginHandler = new SocialLoginHandler(this, jsonObj, AppConfig.LoginType.TRUE_CALLER,
                    1, fromCart, cart, true, fromPaymentResult,
                    orderId, fromC2b, fromRegisterNowAndEarn, fromFriendsLikeInvite,
                    fromFriendsLikeNow, fromFriendsLikerList);
        }
    }

    /**
     * Shared watcher for both input fields. Every edit clears the inline errors and brings back
     * the login options that onSuccess may have hidden.
     */
    private class LoginTextWatcher implements TextWatcher {
        private int fieldType;

        private LoginTextWatcher(int fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Errors are cleared on every change so a stale message never stays next to corrected
            // input.
            mobileOrEmailLayout.setError(null);
            passwordLayout.setError(null);
            findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
            // The password option returns only if password login is enabled, and the guest option
            // only while guest mode is on and allowed.
            if (!loginViaPasswordDisabled) {
                findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
            }
            if (guestLogin && !guestLoginDisabled) {
                findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
            }
            // Only the identifier field updates mobileLogin, and only ever to true. The validation
            // methods are what set it back to false for emails.
            if (fieldType == 1) {
                if (mobileOrEmailField.getText().toString().trim().matches("^[0-9]*$")) {
                    mobileLogin = true;
                }
            }
        }
    }

    /**
     * Callback for every login request. requestTag is "signin" or "forgot_password". requestType 2
     * is a login, signup or recovery call, and type 1 is the user-exists check sendLoginRequest
     * sends to checkUserExistsUrl. parseResponse turns the body into a string, and onSuccess
     * routes on it.
     */
    class LoginResponseListener implements TokenRequester.Listener<String> {

        private String requestTag;
        private int requestType;

        LoginResponseListener(String requestTag, int type) {
            this.requestTag = requestTag;
            this.requestType = type;
        }

        /**
         * Reads toastMessage only when it runs, so it shows whatever parseLoginResponse stored
         * last.
         */
        private void showMessageToast() {
            Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
        }

        private void showToast(final String message) {
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String result) {
            // The dialog is closed before the liveness check so it never outlives the request,
            // even on a finishing screen.
            LoadingDialog.dismiss(loadingDialog2);
            if (!AppUtils2.isContextAlive(LoginActivity.this)) {
                return;
            }
            if (requestType == 2) {
                // The result equals "success" only when parseLoginResponse reached a success
                // status with a data object. Guests are tracked and sent to address entry (step
                // 4). Other users get their identifier stored; a typed password leads to
                // handleLoginSuccess and an empty one to OTP verification (step 0).
                if (requestTag.equalsIgnoreCase("signin") && result.equals("success")) {
                    if (guestLogin) {
                        AuthTracker.getInstance().trackGuestLogin(LoginActivity.this);
                        trackLoginDetails();
                        openNextScreen(4);
                    } else {
                        // Resets the stored welcome-rewards time to 0 before moving on.
                        PrefsHelper.putLong(LoginActivity.this, "extra_welcome_rewards_time", 0);
                        PrefsHelper.putString(LoginActivity.this, "extra_email", mobileOrEmailField.getText().toString().trim());
                        if (passwordField.getText().toString().trim().length() > 0) {
                            handleLoginSuccess();
                        } else {
                            openNextScreen(0);
                        }
                    }
                } else if (requestTag.equalsIgnoreCase("forgot_password") && result.equals("success")) {
                    openNextScreen(3);
                } else {
                    // Failure path. phone_verify and Key were saved by parseLoginResponse from the
                    // last error entry. For sign-in, Key "otp_sms" opens OTP, phone_verify "0"
                    // opens phone verification, and otherwise a stored list of several emails
                    // opens the account picker.
                    String strPhoneVerify = PrefsHelper.getString(LoginActivity.this, "phone_verify", "");
                    if (requestTag.equalsIgnoreCase("signin")) {
                        String strOtpKey = PrefsHelper.getString(LoginActivity.this, "Key", "0");
                        if (strOtpKey.length() > 0 && strOtpKey.equalsIgnoreCase("otp_sms")) {
                            openNextScreen(0);
                        } else if ((strPhoneVerify != null && strPhoneVerify.equals("0"))) {
                            Intent in = new Intent(LoginActivity.this, VerifyPhoneNoActivity.class);
                            in.putExtra("extra_email", mobileOrEmailField.getText().toString());
                            startActivity(in);
                        } else {
                            // parseLoginResponse clears this list before every parse and fills it
                            // only with more than one email. So the picker reflects the current
                            // response only, and a malformed list is just logged.
                            String emailArray = PrefsHelper.getString(LoginActivity.this, "email_account_list", "");
                            if (emailArray.length() > 0) {
                                try {
                                    JSONArray jsonEmailArray = new JSONArray(emailArray);
                                    if (jsonEmailArray.length() > 0) {
                                        showEmailAccountPicker(jsonEmailArray);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            }
                        }
                    } else {
                        // Non-signin failures, which are recovery requests here, are tracked as
                        // login failures with the smartlock flag.
                        AuthTracker.getInstance().trackLoginFailure(LoginActivity.this, passwordSmartLock);
                    }
                }
            } else if (requestType == 1) {
                if (requestTag.equalsIgnoreCase("signin") && result.equals("success")) {
                    /*update the visibility of login buttons in case user enter email or phone not exists into the database*/
                    int userVerified = PrefsHelper.getInt(LoginActivity.this, "user_verified", 0);
                    int userExists = PrefsHelper.getInt(LoginActivity.this, "user_exists", 0);
                    // Reset the display time of Signup welcome screen
                    PrefsHelper.putLong(LoginActivity.this, "extra_welcome_rewards_time", 0);
                    // Known user. In guest mode, an email can go on as guest or with a password,
                    // while a mobile number loses the guest option. In both modes, an unverified
                    // number is cleared with an error and a verified one gets the password option.
                    if (userExists == 1) {
                        if (guestLogin) {
                            findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                            if (!mobileLogin) {
                                if (!guestLoginDisabled) {
                                    findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
                                }
                                if (!loginViaPasswordDisabled) {
                                    findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                                }
                            } else {
                                findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                                if (userVerified == 0) {
                                    mobileOrEmailField.getText().clear();
                                    mobileOrEmailLayout.setError(getString(R.string.unverified_mobile_no));
                                } else {
                                    findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (userVerified == 0) {
                                mobileOrEmailField.getText().clear();
                                mobileOrEmailLayout.setError(getString(R.string.unverified_mobile_no));
                            } else {
                                findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                            }
                        }


                    } else {
                        // Unknown user, guest mode only. OTP and password options show, and the
                        // guest option stays only for emails and only if guest login is allowed.
                        if (guestLogin) {
                            findViewById(R.id.tv_login_via_otp).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_login_via_password).setVisibility(View.VISIBLE);
                            if (mobileLogin) {
                                findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                            } else {
                                if (!guestLoginDisabled) {
                                    findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
            try {
                // Posted after every success callback, including those carrying a failure status,
                // so listeners re-read the login state each time.
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public String parseResponse(String response) {
            String msg = "";
            if ("signin".equalsIgnoreCase(requestTag)) {
                msg = "Error in Login";
            } else if ("forgot_password".equalsIgnoreCase(requestTag)) {
                msg = "Error in Forgot Password";
            }
            if (response != null) {
                try {
                    return parseLoginResponse(response, requestType);
                } catch (Exception e) {
                    return msg;
                }
            }
            return msg;
        }

        @Override
        public void onError(VolleyError error) {
            String errorMsg = null;
            if (error != null) {
                if (!(error instanceof com.android.volley.NoConnectionError)) {
                    LogUtils.logCrashlytics("Login Error");
                    if (error.networkResponse != null && error.networkResponse.statusCode == 406) {
                        errorMsg = PrefsHelper.getString(LoginActivity.this, "max_login_attempt_msg", null);
                    }
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // The response body is decoded as UTF-8 just for the breadcrumb; a
                            // decoding failure is printed and skipped.
                            String errorData = new String(error.networkResponse.data, "utf-8");
                            if (AppUtils2.isNotEmpty(errorData)) {
                                LogUtils.logCrashlytics("Login Error Data: " + errorData);
                            }
                        } else {
                            if (error.getMessage() != null) {
                                LogUtils.logCrashlytics("Login Error Message: " + error.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }

            // Dismissed after logging and before the liveness check, so the dialog closes even
            // when the screen is gone.
            LoadingDialog.dismiss(loadingDialog2);
            if (!AppUtils2.isContextAlive(LoginActivity.this)) {
                return;
            }
            if (AppUtils2.isNetworkAvailable(LoginActivity.this)) {
                if (AppUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }

        /**
         * Logs an INFO event, clears the stored email list and reads status and message. On
         * "fail", the last entry of extra.errors supplies the message, p_verify, the email list
         * (value) and Key. With 3 errors, index 2 is used, and no toast is shown because only a
         * single error triggers one. On "success" with data, profile_id is stored and the result
         * becomes "success".
         */
        private String parseLoginResponse(String response, int requestType) throws JSONException {
            try {
                LogUtils.sendErrorLog(LoginActivity.this, "my_account", "Login",
                        200, "", "Login", "", "", "INFO", "", "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            PrefsHelper.putString(LoginActivity.this, "email_account_list", "");
            JSONObject jsonObj = new JSONObject(response);
            String status = JsonUtils.optString("status", jsonObj);

            toastMessage = JsonUtils.optString("message", jsonObj);

            if ("fail".equals(status)) {
                JSONObject extraJsonObj = JsonUtils.getJsonObject("extra", jsonObj);

                if (extraJsonObj != null) {
                    JSONArray jsonArr = JsonUtils.getJsonArray("errors", extraJsonObj);
                    if (jsonArr != null && jsonArr.length() > 0) {
                        int errorArrayLen = jsonArr.length();
                        // The last error wins. Earlier entries in the array are ignored for
                        // message, phone flag, email list and key.
                        toastMessage = jsonArr.getJSONObject(errorArrayLen - 1).getString("message");

                        try {
                            String phoneVerify = jsonArr.getJSONObject(errorArrayLen - 1).getJSONObject("data").getString("p_verify");
                            // An empty or missing p_verify leaves the previous stored value, so an
                            // old phone_verify can carry into this attempt.
                            if (AppUtils2.isNotEmpty(phoneVerify)) {
                                PrefsHelper.putString(LoginActivity.this, "phone_verify", phoneVerify);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (errorArrayLen == 1) {
                            // Posted to the UI thread because a toast needs it. Multi-error
                            // responses get no toast here.
                            runOnUiThread(this::showMessageToast);
                        }

                        try {
                            String emailIdArray = jsonArr.getJSONObject(errorArrayLen - 1).getString("value");
                            JSONArray jsonArray = new JSONArray(emailIdArray);
                            // A single email is not stored, so the picker only opens when there is
                            // an actual choice of two or more accounts.
                            if (jsonArray.length() > 1) {
                                PrefsHelper.putString(LoginActivity.this, "email_account_list", emailIdArray);
                            }

                        } catch (Exception e) {
                        }
                        try {
                            // Stores the last error's key, which onSuccess compares with "otp_sms"
                            // to decide on OTP. If the key is missing the old value stays and the
                            // error is logged.
                            PrefsHelper.putString(LoginActivity.this, "Key", jsonArr.getJSONObject(errorArrayLen - 1).getString("key"));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            } else if ("success".equals(status)) {
                // A success status without a data object leaves toastMessage as the server text.
                // For example {"status":"success","message":"OK"} returns "OK", so onSuccess
                // treats it as a failure.
                JSONObject dataJsonObj = JsonUtils.getJsonObject("data", jsonObj);
                if (dataJsonObj != null) {
                    // Save profile id
                    profileId = JsonUtils.optString("profile_id", dataJsonObj);
                    if (requestType == 2) {
                        if (requestTag.equalsIgnoreCase("signin")) {
                            // User details are saved only for sign-in; a recovery success stores
                            // nothing. Only the first misc_data message is toasted.
                            UserParser.saveUserDetails(dataJsonObj, LoginActivity.this);
                        }
                        JSONArray miscDataJsonArr = JsonUtils.getJsonArray("misc_data", dataJsonObj);
                        if (miscDataJsonArr != null && miscDataJsonArr.length() > 0) {
                            final String message = miscDataJsonArr.getJSONObject(0).getString("message");
                            runOnUiThread(() -> showToast(message));
                        }
                        LoginActivity.this.toastMessage = "success";
                    } else if (requestType == 1) {
                        UserParser.saveUserDetails(dataJsonObj, LoginActivity.this);
                        LoginActivity.this.toastMessage = "success";
                    }
                }
            }
            return toastMessage;
        }

        /**
         * Shows a no-title dialog with one radio button per email, each masked. Picking one sets
         * linkEmail and reveals the email field. Confirm then needs the full address typed out,
         * which must equal the pick, before the login is resent with it as link_email.
         */
        void showEmailAccountPicker(final JSONArray jsonArray) {
            linkEmail = "";
            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_update_account);
            dialog.show();
            RadioGroup radioGroup = dialog.findViewById(R.id.rg_email_id);
            View cancelView = dialog.findViewById(R.id.tv_cancel);
            View updateView = dialog.findViewById(R.id.tv_confirm);
            TextInputLayout emailIdTextLayout = dialog.findViewById(R.id.til_emailid);
            final EditText emailId = dialog.findViewById(R.id.et_emailid);
            emailId.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears the dialog's error as soon as the user types again.
                    emailIdTextLayout.setError(null);
                }
            });

            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    //Attach Radio Button
                    View radioButtonView = getLayoutInflater().inflate(R.layout.layout_login_radio_button, radioGroup, false);
                    RadioButton radioButton = radioButtonView.findViewById(R.id.rb_email_account);
                    // The radio id is set to the array index, so checkedId in
                    // onEmailOptionSelected indexes straight back into the JSON array.
                    radioButton.setId(index);
                    String emailString = jsonArray.get(index).toString();
                    radioButton.setText(emailString.replaceAll("(?<=.{2}).(?=.*@)", "*"));
                    radioGroup.addView(radioButtonView);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            cancelView.setOnClickListener(view -> dismissDialog(dialog, view));
            updateView.setOnClickListener(view -> confirmEmailSelection(emailId, emailIdTextLayout, dialog, view));
            // Selection only records the email; nothing is sent until confirm.
            radioGroup.setOnCheckedChangeListener((radioGroup12, checkedId) -> onEmailOptionSelected(jsonArray, emailId, radioGroup12, checkedId));
        }

        /**
         * Requires a picked account, then a non-empty, well-formed typed email that exactly equals
         * the pick; case must match because equals is used. On a match the dialog closes and a
         * type 2 login is resent with the current identifier and that email.
         */
        private void confirmEmailSelection(EditText emailId, TextInputLayout emailIdTextLayout, Dialog dialog, View view) {
            if (linkEmail.length() > 0) {
                String enteredEmail = emailId.getText().toString().trim();
                if (AppUtils2.isNotEmpty(enteredEmail)) {
                    if (AppUtils2.isInvalidEmail(enteredEmail)) {
                        emailIdTextLayout.setError(getString(R.string.error_invalid_email));
                        emailIdTextLayout.requestFocus();
                    } else {
                        if (linkEmail.equals(enteredEmail)) {
                            dialog.dismiss();
                            sendLoginRequest(2, mobileOrEmailField.getText().toString().trim(), enteredEmail);
                        } else {
                            emailIdTextLayout.setError(getString(R.string.error_invalid_email));
                            emailIdTextLayout.requestFocus();
                        }
                    }
                } else {
                    emailIdTextLayout.setError(getString(R.string.error_email_cannot_be_empty));
                    emailIdTextLayout.requestFocus();
                }
            } else {
                // Shown when confirm is pressed before any radio is picked, since linkEmail is
                // still empty.
                Toast.makeText(LoginActivity.this, "Please select your email id.", Toast.LENGTH_SHORT).show();
            }
        }

        private void onEmailOptionSelected(JSONArray jsonArray, EditText emailId, RadioGroup radioGroup, int checkedId) {
            // Any JSONException is logged and linkEmail keeps its earlier value; the email field
            // is still revealed.
            Log.e("checkid", "" + checkedId);
            try {
                linkEmail = jsonArray.getString(checkedId);
            } catch (JSONException e) {
                LogUtils.logException(e);
            }

            emailId.setVisibility(View.VISIBLE);
        }

        private void dismissDialog(Dialog dialog, View view) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the stored name, email and phone and splits the name. The last token is the last name,
     * and all earlier tokens are joined as the first name, so "aa bb cc dd" gives "aa bb cc" and
     * "dd". One token gives an empty last name. Repeated spaces give empty tokens that join in as
     * extra spaces.
     */
    private void trackLoginDetails() {
        String firstname = "", lastname = "", email = null, mobile = null;
        try {
            String userName = PrefsHelper.getString(this, "user_name", "").trim();
            email = PrefsHelper.getString(this, "email", "").trim();
            mobile = PrefsHelper.getString(this, "phone", "").trim();
            // Split the stored user name into first name and last name
            if (userName.length() > 0) {
                String[] tokens = userName.split(" ");
                firstname = tokens[0];
                lastname = "";
                if (tokens.length > 1) {
                    lastname = tokens[tokens.length - 1];
                }
                if (tokens.length > 2) {
                    for (int i = 1; i < tokens.length - 1; i++) {
                        firstname = firstname.concat(" ").concat(tokens[i]);
                    }
                }
            }
            AuthTracker.sendUserProfile(this, firstname, lastname, email, mobile, "login");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void openNextScreen(int step) {
        // Every step starts by clearing the continue-without-password flag; step 4 turns it back
        // on.
        PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", false);
        // OTP login (verify type 4) and recovery (step 3, type 2) both start VerifyOtpActivity for
        // request 104, whose success result onActivityResult passes up. Recovery also forwards
        // mobileLogin as is_forgot_with_email.
        if (step == 0) { // OTP verification
            AuthTracker.getInstance().trackLoginOtpSuccess(this, mobileLogin);
            Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
            intent.putExtra("user_login", mobileOrEmailField.getText().toString().trim());
            intent.putExtra("verify_otp_type", 4);
            intent.putExtra("extra_is_from_cart", fromCart);
            intent.putExtra("is_from_community", fromCommunity);
            intent.putExtra("is_from_login", true); // To check from which class it is called
            intent.putExtra("is_from_c2b", fromC2b);
            intent.putExtra("link_email", linkEmail);
            intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
            intent.putExtra("is_from_get_friends_liker_list", fromFriendsLikerList);
            intent.putExtra("is_from_get_friends_like_invite", fromFriendsLikeInvite);
            intent.putExtra("is_from_get_friends_like_now", fromFriendsLikeNow);
            intent.putExtra("is_from_home_like_now", fromHomeLikeNow);
            intent.putExtra("is_from_insurance", fromInsurance);
            startActivityForResult(intent, 104);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (step == 3) { // Recover password
            Intent intent = new Intent(LoginActivity.this, VerifyOtpActivity.class);
            intent.putExtra("user_login", mobileOrEmailField.getText().toString().trim());
            intent.putExtra("verify_otp_type", 2);// For Forgot Password
            intent.putExtra("extra_is_from_cart", fromCart);
            intent.putExtra("is_from_community", fromCommunity);
            intent.putExtra("is_from_login", true); // To check from which class it is called
            intent.putExtra("is_from_c2b", fromC2b);
            intent.putExtra("link_email", linkEmail);
            intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
            intent.putExtra("is_forgot_with_email", mobileLogin);
            intent.putExtra("is_from_get_friends_liker_list", fromFriendsLikerList);
            intent.putExtra("is_from_get_friends_like_invite", fromFriendsLikeInvite);
            intent.putExtra("is_from_get_friends_like_now", fromFriendsLikeNow);
            intent.putExtra("is_from_home_like_now", fromHomeLikeNow);
            intent.putExtra("is_from_insurance", fromInsurance);
            startActivityForResult(intent, 104);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        } else if (step == 1) { // Login completed
            PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", false);
            PrefsHelper.putBoolean(LoginActivity.this, "login_status_new", true);
            PrefsHelper.putString(LoginActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
            String loginType;
            if (mobileLogin) {
                if (passwordSmartLock) {
                    loginType = "Login | success | Mobile password-smartlock | Old";
                } else {
                    loginType = "Login | success | Mobile password | Old";
                }
            } else {
                if (passwordSmartLock) {
                    loginType = "Login | success | Email password-smartlock | Old";
                } else {
                    loginType = "Login | success | Email password | Old";
                }
            }
            AuthTracker.getInstance().trackLogin(this, loginType);
            try {
                EventBus.getInstance().post("request_profile_data", "");
            } catch (IllegalStateException e) {
                LogUtils.logException(e);
            }
            if (fromPaymentResult) {
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
                startActivity(intent);
                finish();
            } else if (fromCommunity) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", getIntent().getBundleExtra("data"));
                returnIntent.putExtra("is_from_community", fromCommunity);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else if (fromCart || fromRegisterNowAndEarn || fromDeeplinkFlag || fromFriendsLikerList || fromFriendsLikeInvite || fromFriendsLikeNow || fromHomeLikeNow || fromInsurance) {
                if (fromFriendsLikerList || fromFriendsLikeInvite || fromFriendsLikeNow || fromHomeLikeNow || fromInsurance) {
                    // These callers get an empty OK intent, while cart, referral and deeplink
                    // callers get their own launching intent echoed back.
                    setResult(Activity.RESULT_OK, new Intent());
                } else {
                    Intent intent = getIntent();
                    if (intent == null)
                        intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            } else {
                Intent in = new Intent(LoginActivity.this, HomeActivity.class);
                in.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
                startActivity(in);
                finish();
            }
            finish();
        } else if (step == 2) { // Create account
            Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("is_from_c2b", fromC2b);
            intent.putExtra("extra_is_from_cart", fromCart);
            intent.putExtra("extra_from_payment_result", fromPaymentResult);
            intent.putExtra("is_from_referral_screen", fromRegisterNowAndEarn);
            intent.putExtra("is_from_get_friends_liker_list", fromFriendsLikerList);
            intent.putExtra("is_from_get_friends_like_invite", fromFriendsLikeInvite);
            intent.putExtra("is_from_get_friends_like_now", fromFriendsLikeNow);
            intent.putExtra("is_from_home_like_now", fromHomeLikeNow);
            intent.putExtra("is_from_insurance", fromInsurance);
            intent.putExtra("orderId", orderId);
            intent.putExtra("return_id", returnId);
            intent.putExtra("action", action);
            startActivityForResult(intent, 101);
            finish();
        } else if (step == 5) { // Update phone number
            PrefsHelper.putBoolean(LoginActivity.this, "login_status_new", true);
            PrefsHelper.putString(LoginActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
            String loginType = mobileLogin ? "Login | success | Mobile password | Old" : "Login | success | Email password | Old";
            AuthTracker.getInstance().trackLogin(this, loginType);
            if (fromPaymentResult) {
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
                startActivity(intent);
                finish();
            } else if (fromCommunity) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", getIntent().getBundleExtra("data"));
                returnIntent.putExtra("is_from_community", fromCommunity);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                Intent intent = new Intent(LoginActivity.this, UpdatePhoneNoActivity.class);
                intent.putExtra("extra_is_from_cart", fromCart);
                intent.putExtra("is_from_login", true);
                intent.putExtra("is_from_c2b", fromC2b);
                intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
                intent.putExtra("extra_cart", cart);
                intent.putExtra("is_from_get_friends_liker_list", fromFriendsLikerList);
                intent.putExtra("is_from_get_friends_like_invite", fromFriendsLikeInvite);
                intent.putExtra("is_from_get_friends_like_now", fromFriendsLikeNow);
                startActivityForResult(intent, 105);
            }
        } else if (step == 4) { // Guest checkout
            PrefsHelper.putBoolean(LoginActivity.this, "is_continue_without_password", true);
            Intent intent = new Intent(this, AddAddressActivity.class);
            Address address = new Address();
            address.id = profileId;
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_is_guest_login", guestLogin);
            intent.putExtra("extra_is_from_checkout", fromCart);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("is_from_c2b", fromC2b);
            intent.putExtra("is_from_register_now_n_earn", fromRegisterNowAndEarn);
            intent.putExtra("is_from_get_friends_liker_list", fromFriendsLikerList);
            intent.putExtra("is_from_get_friends_like_invite", fromFriendsLikeInvite);
            intent.putExtra("is_from_get_friends_like_now", fromFriendsLikeNow);
            intent.putExtra("is_from_home_like_now", fromHomeLikeNow);
            intent.putExtra("is_from_insurance", fromInsurance);
            intent.putExtra("extra_email", PrefsHelper.getString(this, "extra_email", ""));
            startActivity(intent);
            finish();
        }
    }

    /**
     * A phone_verify of "0" saved from a response sends the user to phone update (step 5).
     * Otherwise profile details are tracked and the login finishes (step 1).
     */
    private void handleLoginSuccess() {

        String strPhoneVerify = PrefsHelper.getString(this, "phone_verify", "");
        if (strPhoneVerify != null && strPhoneVerify.equals("0")) {
            openNextScreen(5);
        } else {
            trackLoginDetails();
            openNextScreen(1);
        }
    }

    /**
     * Step 1 shows the password field, forgot link and login button, and hides the OTP/password
     * row and, for cart callers, the guest option. Step 2 reverses this and clears the password.
     * Any UI failure is logged rather than thrown.
     */
    private void setLoginStep(int step) {
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            if (step == 1) { // Login Via Password
                if (fromCart) {
                    findViewById(R.id.tv_login_without_password).setVisibility(View.GONE);
                }
                forgotPasswordView.setVisibility(View.VISIBLE);
                passwordContainer.setVisibility(View.VISIBLE);
                otpPasswordLayout.setVisibility(View.GONE);
                // The identifier's keyboard action moves to the password field in step 1 and
                // finishes input in step 2.
                mobileOrEmailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                findViewById(R.id.tv_login).setVisibility(View.VISIBLE);
            } else if (step == 2) {
                if (fromCart && !fromBuyNow) {
                    if (!guestLoginDisabled) {
                        findViewById(R.id.tv_login_without_password).setVisibility(View.VISIBLE);
                    }
                }
                // Clearing here matters: sendLoginRequest sends a hashed password whenever the
                // field is non-empty, so a leftover password would bypass the OTP route.
                passwordField.getText().clear();
                forgotPasswordView.setVisibility(View.GONE);
                passwordContainer.setVisibility(View.GONE);
                otpPasswordLayout.setVisibility(View.VISIBLE);
                mobileOrEmailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                findViewById(R.id.tv_login).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends a "signin" request and picks the URL from guest mode, request type and password. Guest
     * type 2 posts to signup with email and guest_checkout. A non-guest type 2 with a password
     * sends its MD5 hex to the login URL; with none it sends "" to the OTP URL. Type 1 resets the
     * stored existence flags and posts to the user-exists check.
     */
    private void sendLoginRequest(int requestType, String userLogin, String link_email) {

        try {
            loadingDialog2 = LoadingDialog.show(this);
            // If the dialog cannot be shown, no request is sent, so a call here never leaves a
            // request running with no progress dialog.
            loadingDialog2.setCancelable(false);
        } catch (Exception e) {
            return;
        }
        JSONObject jsonObj = new JSONObject();

        String url = new ApiUrls().loginUrl();
        try {
            // Tags later crash reports with the identifier being logged in; a failure here only
            // prints and does not stop the request.
            FirebaseCrashlytics.getInstance().setUserId(userLogin);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                LogUtils.logException(ee);
            }
        }
        try {
            jsonObj.put("key", "YOUR_API_KEY");
            jsonObj.put("user_login", userLogin);
            jsonObj.put("link_email", link_email);
            jsonObj.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(this)));
            jsonObj.put("handle_multiple_mobile", 1);
            if (guestLogin) {
                if (requestType == 2) {
                    jsonObj.put("email", userLogin);
                    jsonObj.put("guest_checkout", 1);
                    url = new ApiUrls().signupUrl();
                } else if (requestType == 1) {
                    PrefsHelper.putInt(this, "user_verified", 0);
                    PrefsHelper.putInt(this, "user_exists", 0);
                    url = new ApiUrls().checkUserExistsUrl();
                }
            } else {
                if (requestType == 2) {
                    // Only the MD5 hex of the trimmed password is sent; an empty field switches
                    // the endpoint to OTP login instead.
                    if (passwordField.getText().toString().trim().length() > 0) {
                        jsonObj.put("password", AppUtils2.md5Hex(passwordField.getText().toString().trim()));
                    } else {
                        jsonObj.put("password", "");
                        url = new ApiUrls().loginViaOtpUrl();
                    }
                } else if (requestType == 1) {
                    PrefsHelper.putInt(this, "user_verified", 0);
                    PrefsHelper.putInt(this, "user_exists", 0);
                    url = new ApiUrls().checkUserExistsUrl();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // All requests from here use the "signin" tag, so onSuccess routes them by requestType and
        // the parsed result.
        LoginResponseListener loginResponseListener = new LoginResponseListener("signin", requestType);
        TokenRequester tokenRequester = new TokenRequester(this, loginResponseListener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(jsonObj.toString());
        tokenRequester.setNetworkRetryAllowed(true);
        // Caching is turned off for login calls, unlike the recovery request, so each attempt
        // reaches the server.
        tokenRequester.setUseCache(false);
        tokenRequester.setTokenAuth(true);

        tokenRequester.fetch(url);
    }
}
