/*
 * Runs a sign-up screen that takes an email, a mobile number and an optional password, checks
 * them, and posts them as JSON to the sign-up endpoint through NetworkRequest. The nested
 * MyNetworkResponse turns the reply into "success" or an error message. On success with a
 * password, it first tries to store the email and password with the Google Credentials API; the
 * save outcome, or the lack of a Google client, leads to replaceScreen. replaceScreen passes the
 * mobile number to VerifyOtpActivity and closes this screen. Other ways out are Facebook login, a
 * Truecaller profile handed to SocialLoginHandler, and the login screen. onActivityResult routes
 * the results of the hint picker, the credential save and child screens, while intent flags choose
 * which panels show and are forwarded onward.
 */
package com.veldania.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.adapter.RegistrationPagerAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.NameValue;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the Truecaller profile callbacks; startFacebookLoginProcess
 * and connectGoogleApiClient are not defined here, so they come from the superclass.
 */
public class RegistrationActivity extends FacebookAndGoogleLoginActivity implements View.OnClickListener, ITrueCallback {
    private final static String TAG = RegistrationActivity.class.getName();
    /**
     * Request codes for the credential-save resolution (1) and the hint picker (2);
     * onActivityResult also switches on 100, 102, 104 and 105, so new codes must avoid all six
     * values.
     */
    private static final int RC_SAVE = 1;
    private static final int RC_HINT = 2;
    /**
     * Bundle keys under which onSaveInstanceState stores the two resolve flags and onCreate reads
     * them back.
     */
    private static final String IS_RESOLVING = "is_resolving";
    private static final String IS_REQUESTING = "is_requesting";
    /**
     * Starts false, so the first tap on the eye icon takes the else branch of
     * checkPasswordTransformation and applies masking; each later tap flips between masked and
     * plain text.
     */
    private boolean isShowPasswordChecked;
    private ImageView ivShowHidePassword;
    private EditText etEmailId;
    private EditText etPassword;
    private EditText etMobileNumber;
    private boolean isFromCart;
    private CartBean cartBean;
    private TextInputLayout tilEmailId;
    private TextInputLayout tilPassword;
    private TextInputLayout tilMobileNumber;
    private TextView tvRegisterationMessage;
    private ViewPager viewPager;
    private LinearLayout llViewPagerIndicator;
    /**
     * Number of promo slides (3 from getViewPagerData), which sets how many indicator dots
     * setDefaultPageIndicator and onPageSelected inflate.
     */
    private int sizeOfViewPagerData;
    private RelativeLayout rlViewPager;

    private boolean isFromResale;
    private boolean isFromHomeLikeNow;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromPDPGetLikerList;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromReferalScreen;
    private boolean isFromRegisterAndEarn;
    private boolean isFromPaymentResult;
    private String orderId;
    /**
     * Static, so its value is shared by every instance of this screen and outlives a recreated
     * activity within the same process; the password-row touch listener flips it on each call.
     */
    private static boolean isRegisterPasswordChecked;
    private RelativeLayout rlLiker;
    /**
     * The visibility of this row is the single switch for password versus password-less sign-up:
     * onClick, checkValidation and trackRegistrationSuccess all read it, with GONE meaning no
     * password.
     */
    private View rlPassword;
    /**
     * One dialog reference is reused by signInHint, signUpWithRegister, onResponse and
     * saveCredential; a new show overwrites the old reference, so each flow dismisses before or as
     * it finishes.
     */
    private LoadingDialog progressDialog;
    /**
     * Stays null unless remote config enables Truecaller and its button reports usable, which is
     * why onClick and onActivityResult test it before use.
     */
    private TrueClient trueClient;
    private String returnId;
    private String action;
    /**
     * Set true once a save-resolution dialog has been launched, so resolveResult will not start a
     * second one; it is kept across recreation through the saved-state bundle.
     */
    private boolean mIsResolving;
    private boolean mIsRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_registration);
        setToolBar("Registration");
        // Clears the "continue without password" preference each time the screen opens;
        // checkValidation writes it again on every register attempt.
        PrefsHelper.putBoolean(this, "is_continue_without_password", false);
        // Each boolean extra defaults to false when absent, so a bare launch gives the standard
        // registration layout.
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromRegisterAndEarn = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            orderId = getIntent().getStringExtra("orderId");
            returnId = getIntent().getStringExtra("return_id");
            action = getIntent().getStringExtra("action");
        }
        // Restores the resolve flags after recreation so a credential dialog that is still open is
        // not launched twice.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(IS_RESOLVING);
            mIsRequesting = savedInstanceState.getBoolean(IS_REQUESTING);
        }
        TextView tvLoginNow = (TextView) findViewById(R.id.tv_login_now);
        tvLoginNow.setText(Html.fromHtml(getString(R.string.LoginNow)));
        tvLoginNow.setOnClickListener(this);
        ivShowHidePassword = (ImageView) findViewById(R.id.iv_show_hide_password);
        etEmailId = (EditText) findViewById(R.id.et_email_id);
        etPassword = (EditText) findViewById(R.id.et_password);
        etMobileNumber = (EditText) findViewById(R.id.et_mobile_number);
        findViewById(R.id.tv_register).setOnClickListener(this);
        ivShowHidePassword.setOnClickListener(this);
        tilEmailId = (TextInputLayout) findViewById(R.id.til_email_id);
        tilPassword = (TextInputLayout) findViewById(R.id.til_password);
        tilMobileNumber = (TextInputLayout) findViewById(R.id.til_mobile_number);
        tvRegisterationMessage = (TextView) findViewById(R.id.tv_registeration_message);
        // One watcher is attached per field, and any edit in any of the three fields clears the
        // errors on all of them.
        etMobileNumber.addTextChangedListener(new MyTextWatcher());
        etPassword.addTextChangedListener(new MyTextWatcher());
        etEmailId.addTextChangedListener(new MyTextWatcher());
        viewPager = findViewById(R.id.view_pager);
        rlLiker = findViewById(R.id.rl_liker);
        rlViewPager = findViewById(R.id.rl_viewpager);
        llViewPagerIndicator = findViewById(R.id.ll_pager_indicator);
        // getViewPagerData builds a fresh list on each call, so the count taken here and the list
        // given to the adapter both have three items.
        sizeOfViewPagerData = getViewPagerData().size();
        RegistrationPagerAdapter mAdapter = new RegistrationPagerAdapter(getViewPagerData(), this);
        viewPager.setAdapter(mAdapter);
        // One page is kept alive on each side of the visible slide; together with the three
        // slides, this means at most three pages exist at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(createOnPageChangeListener());
        setDefaultPageIndicator();
        rlPassword = findViewById(R.id.rl_password);
        final Button btnFB = (Button) findViewById(R.id.btn_facebook);
        Button btnTruecaller = (Button) findViewById(R.id.btn_truecaller);

        btnFB.setOnClickListener(this);
        btnTruecaller.setOnClickListener(this);
        // Without stored values, Facebook login is on and Truecaller login is off.
        final boolean fbLoginConfig = PrefsHelper.getBoolean(this, "configFbLogin",
                true);
        final boolean tCLoginConfig = PrefsHelper.getBoolean(this, "configTCeLogin",
                false);

        final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_register_with_password);
        // The whole checkbox row is watched through a touch listener, not a check listener. When
        // the static flag is false, the listener sets it true, unchecks the box and hides the
        // password row; when the flag is true, it does the reverse. Returning false lets the row
        // go on handling the event normally.
        findViewById(R.id.ll_checkbox_password).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (isRegisterPasswordChecked) {
                    isRegisterPasswordChecked = false;
                    checkBox.setChecked(true);
                    rlPassword.setVisibility(View.VISIBLE);
                } else {
                    isRegisterPasswordChecked = true;
                    checkBox.setChecked(false);
                    rlPassword.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Touching the email field expands the compact form through setViewVisibility; returning
        // false still lets the EditText take focus and place the cursor.
        etEmailId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setViewVisibility();
                return false;
            }
        });
        // This and the next check both depend on the Facebook config; the visibility calls further
        // down in onCreate run afterwards and decide the social row's final state.
        if (!fbLoginConfig) {
            btnFB.setVisibility(View.GONE);
        }

        if (!fbLoginConfig) {
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);
        }

        // Truecaller setup sits in a try so that a failure in the SDK is only logged and the rest
        // of the screen still builds.
        try {
            final TrueButton truebutton = (TrueButton) findViewById(R.id.com_truecaller_android_sdk_truebutton);
            final boolean isTcUsable = truebutton.isUsable();
            if (tCLoginConfig && isTcUsable) {
                findViewById(R.id.view_truecaller).setVisibility(View.VISIBLE);
                trueClient = new TrueClient(this, this);
                truebutton.setTrueClient(trueClient);
            } else {
                findViewById(R.id.view_truecaller).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // INVISIBLE, unlike GONE, keeps the social row's space in the layout for the
        // register-and-earn entry.
        if (isFromRegisterAndEarn) {
            findViewById(R.id.ll_social_login).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ll_social_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.VISIBLE);
        }
        // The analytics page name depends only on whether the user came from the cart:
        // "Registration | Checkout" or "Registration | Standard".
        trackRegisterationState(isFromCart ? "Registration | Checkout" : "Registration | Standard");
        // Because this block runs last, its visibility calls on ll_social_login and tv_signup_with
        // override the earlier ones. Home like-now entry shows the liker panel and the mobile
        // field at once and skips the hint picker. Every other entry shows the slides, keeps the
        // mobile field hidden until the email field is touched, and opens the email hint picker.
        if (isFromHomeLikeNow) {
            rlViewPager.setVisibility(View.GONE);
            rlLiker.setVisibility(View.VISIBLE);
            tilMobileNumber.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);
            findViewById(R.id.tv_signup_with).setVisibility(View.GONE);
        } else {
            rlViewPager.setVisibility(View.VISIBLE);
            rlLiker.setVisibility(View.GONE);
            tilMobileNumber.setVisibility(View.GONE);
            findViewById(R.id.ll_social_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.VISIBLE);
            signInHint();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two resolve flags are saved; field contents rely on the views' own state
        // saving.
        outState.putBoolean(IS_RESOLVING, mIsResolving);
        outState.putBoolean(IS_REQUESTING, mIsRequesting);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the dots from scratch, making dot 0 the selected one to match the ViewPager's
     * starting page.
     */
    private void setDefaultPageIndicator() {
        if (llViewPagerIndicator != null) {
            llViewPagerIndicator.removeAllViews();
        }
        for (int i = 0; i < sizeOfViewPagerData; i++) {
            if (i == 0) {
                llViewPagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), i);
            } else {
                llViewPagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), i);
            }
        }
    }

    /**
     * NameValue is reused as a slide model: count holds a drawable resource id, name the title and
     * value the subtitle.
     */
    private List<NameValue> getViewPagerData() {
        List<NameValue> mList = new ArrayList<>();

        NameValue mViewPagerBeanOne = new NameValue();
        mViewPagerBeanOne.count = R.drawable.loyalty_slide_1;
        mViewPagerBeanOne.name = "Loyalty Points";
        mViewPagerBeanOne.value = "Earn CluesBucks on prepaid orders";

        NameValue mViewPagerBeanTwo = new NameValue();
        mViewPagerBeanTwo.count = R.drawable.loyalty_slide_2;
        mViewPagerBeanTwo.name = "Instant Checkout";
        mViewPagerBeanTwo.value = "Hassle-Free Payment";

        NameValue mViewPagerBeanThree = new NameValue();
        mViewPagerBeanThree.count = R.drawable.loyalty_slide_3;
        mViewPagerBeanThree.name = "Exclusive Offers";
        mViewPagerBeanThree.value = "Notification about Special offers and Value Deals";

        mList.add(mViewPagerBeanOne);
        mList.add(mViewPagerBeanTwo);
        mList.add(mViewPagerBeanThree);
        return mList;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the page state is sent from both onCreate and here, and again on every
        // return to the screen.
        trackRegisterationState(isFromCart ? "Registration | Checkout" : "Registration | Standard");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                if (checkValidation()){
                    // A hidden password row sends 0 (password-less sign-up), a visible one sends
                    // 1; validation must pass first, and it has already shown every field error.
                    if (rlPassword.getVisibility() == View.GONE) {
                        signUpWithRegister(0);
                    } else {
                        signUpWithRegister(1);
                    }
                }

                break;
            case R.id.iv_show_hide_password:
                checkPasswordTransformation();
                break;
            case R.id.tv_login_now:

                // Cart, payment and order context is forwarded so login can continue the same
                // flow; this screen finishes straight away, so the login screen replaces it rather
                // than stacking on it.
                final Intent intentLogin = new Intent(this, LoginActivity.class);
                intentLogin.putExtra("extra_cart", cartBean);
                intentLogin.putExtra("extra_is_from_cart", isFromCart);
                intentLogin.putExtra("extra_from_payment_result", isFromPaymentResult);
                intentLogin.putExtra("orderId", orderId);
                intentLogin.putExtra("return_id", returnId);
                intentLogin.putExtra("action", action);
                startActivityForResult(intentLogin, 100);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
                break;
            case R.id.btn_facebook:
                // All entry flags are passed through to the inherited Facebook flow so it can
                // route the user the same way a normal sign-up would.
                startFacebookLoginProcess(2, isFromCart, false, cartBean, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
                break;
            case R.id.btn_truecaller:
                // The profile arrives later through onSuccesProfileShared or
                // onFailureProfileShared, possibly after a round trip through onActivityResult.
                if (trueClient != null) {
                    trueClient.getTruecallerUserProfile(this);
                }
                break;
        }
    }

    /**
     * In the standard layout, this collapses the slideshow into a text message and reveals the
     * mobile field and the password checkbox row. The LinearLayout params set second are the ones
     * the view keeps, so the first RelativeLayout params have no lasting effect.
     */
    void setViewVisibility() {
        if (isFromHomeLikeNow) {
            rlViewPager.setVisibility(View.GONE);
            rlLiker.setVisibility(View.VISIBLE);
        } else {
            rlViewPager.setVisibility(View.VISIBLE);
            rlLiker.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            llViewPagerIndicator.setVisibility(View.GONE);
            tvRegisterationMessage.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_viewpager).setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            findViewById(R.id.rl_viewpager).setLayoutParams(mLayoutParams);
            tilMobileNumber.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_checkbox_password).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every field is checked without stopping early, so all errors show at once. Values are
     * trimmed first: " 9876543210 " passes, but "98765 43210" or "+919876543210" fail the exact
     * ten-digit pattern. The password is checked only while its row is visible, so "abc12" (5
     * characters) gets the minimum-length error.
     */
    boolean checkValidation() {
        AppUtils2.hideKeyboard(this);
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        final String email = etEmailId.getText().toString().trim();
        boolean isNoErrorFound = true;
        if (rlPassword.getVisibility() == View.GONE) {
            // The preference is written before validation, so a failed attempt still records the
            // current password mode.
            PrefsHelper.putBoolean(this, "is_continue_without_password", true);
        } else {
            PrefsHelper.putBoolean(this, "is_continue_without_password", false);
        }
        if (email.length() == 0) {
            tilEmailId.setError(getString(R.string.error_email_cannot_be_empty));
            isNoErrorFound = false;
        } else if (!CommonUtils.isValidEmail(email)) {
            tilEmailId.setError(getString(R.string.error_invalid_email));
            isNoErrorFound = false;
        }
        if (mobileNumber.length() == 0) {
            tilMobileNumber.setError(getString(R.string.error_mobile_cannot_be_empty));
            isNoErrorFound = false;
        } else if (!mobileNumber.matches("[0-9]{10}")) {
            tilMobileNumber.setError(getString(R.string.error_invalid_mobile));
            isNoErrorFound = false;
        }

        if (rlPassword.getVisibility() == View.VISIBLE) {
            String password = etPassword.getText().toString().trim();
            if (password.length() == 0) {
                tilPassword.setError(getString(R.string.error_password_cannot_be_empty));
                isNoErrorFound = false;
            } else if (password.length() < 6) {
                tilPassword.setError(getString(R.string.password_min_length));
                isNoErrorFound = false;
            }
        }
        return isNoErrorFound;

    }

    /**
     * registerWithPassword is 0 or 1 and is copied into both the request body and the response
     * handler.
     */
    private void signUpWithRegister(final int registerWithPassword) {
        try {
            // If the dialog cannot be shown, for example because the activity is being torn down,
            // the method returns without sending anything.
            progressDialog = LoadingDialog.show(this);
            if (progressDialog != null) {
                progressDialog.setCancelable(false);
            }
        } catch (Exception e) {
            LogUtils.logException("Registration Activity killed " + e.getMessage());
            return;
        }
        MyNetworkResponse mRes = new MyNetworkResponse(registerWithPassword);
        final JSONObject mainJsonObject = new JSONObject();
        try {
            // A JSON error here is only logged and the request is still sent with whatever fields
            // were already put.
            mainJsonObject.put("key", "YOUR_API_KEY");
            mainJsonObject.put("phone", etMobileNumber.getText().toString().trim());
            mainJsonObject.put("email", etEmailId.getText().toString().trim());
            mainJsonObject.put("register_with_password", String.valueOf(registerWithPassword));
            mainJsonObject.put("firstname", "");
            mainJsonObject.put("lastname", "");
            // The device's Android id is sent Base64-encoded via CommonUtils.
            mainJsonObject.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(this)));
            // The stored inviter referral code is included only when it is non-empty.
            if (!PrefsHelper.getString(this, "inviter_referral_code", "").isEmpty()) {
                mainJsonObject.put("referral_code", PrefsHelper.getString(this, "inviter_referral_code", ""));
            }
            // For password sign-up, the MD5 hex of the trimmed password is sent; otherwise the
            // password field is an empty string.
            if (registerWithPassword == 1) {
                mainJsonObject.put("password", AppUtils2.md5Hex(etPassword.getText().toString().trim()));
            } else {
                mainJsonObject.put("password", "");
            }
        } catch (Exception mException) {
            LogUtils.logException(mException);
        }
        NetworkRequest<String> mNetworkRequest = new NetworkRequest<>(this, String.class, mRes);
        mNetworkRequest.setRequestMethod(Request.Method.POST);
        mNetworkRequest.setBody(mainJsonObject.toString());
        mNetworkRequest.setRetry(true);
        mNetworkRequest.setSoaRequest(true);
        // The response comes back through mRes, which parses it in parseData and then acts on it
        // in onResponse or onError.
        mNetworkRequest.execute(new SOAUrlBuilder().getSignUpApiUrl());
    }

    /**
     * Keeps the password mode of the request, so that after success it knows whether to save
     * credentials before moving on to OTP verification.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        private int registerWithPassword;

        MyNetworkResponse(final int registerWithPassword) {
            this.registerWithPassword = registerWithPassword;
        }

        /**
         * Returns "success", the server's message, or the fixed "Error in registration" when the
         * response is null, parsing throws, or no message is found.
         */
        @Override
        public String parseData(final String response) {
            if (null != response) {
                try {
                    String message = parseNetworkResponse(response);
                    if (null != message) {
                        return message;
                    }
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in registration";

        }

        @Override
        public void onResponse(String registerResource) {
            LoadingDialog.dismiss(progressDialog);
            // Only the exact string produced by parseNetworkResponse on a successful parse counts
            // as success; any other string is shown to the user as the error text.
            if (registerResource.equals("success")) {
                // The welcome-rewards timestamp is reset to 0 after a successful sign-up.
                PrefsHelper.putLong(RegistrationActivity.this, "extra_welcome_rewards_time", 0L);
                if (isFromCart) {
                    PrefsHelper.putString(RegistrationActivity.this, "extra_email", etEmailId.getText().toString().trim());
                }
                // Password sign-ups show the dialog again and try to save the email and password
                // with the Credentials API; saveCredential then calls replaceScreen in each of its
                // outcomes. Password-less sign-ups go straight to OTP.
                if (registerWithPassword == 1) {
                    progressDialog = LoadingDialog.show(RegistrationActivity.this);
                    Credential mCredential = new Credential.Builder(etEmailId.getText().toString().trim())
                            .setPassword(etPassword.getText().toString().trim())
                            .build();
                    saveCredential(mCredential);
                } else {
                    replaceScreen();
                }
            } else {
                trackRegistrationFailure();
                Toast.makeText(RegistrationActivity.this, registerResource, Toast.LENGTH_SHORT).show();
            }
            try {
                // The login-change event is posted on failure as well as on success.
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            // The toast tells a server failure apart from lost connectivity by checking the
            // network at the time of the error.
            if (AppUtils2.isNetworkAvailable(RegistrationActivity.this)) {
                Toast.makeText(RegistrationActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RegistrationActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT)
                        .show();
            }

        }

        /**
         * Trace for a failure reply
         * {"status":"fail","message":"Bad","extra":{"errors":[{"message":"Email exists"}]}}: it
         * returns "Email exists", because the first entry in extra.errors overrides the top-level
         * message. A success reply that has a data object returns "success". A success reply
         * without data keeps the top-level message, which onResponse then treats as failure.
         */
        private String parseNetworkResponse(final String response) throws JSONException {
            String message = null;
            try {
                // An INFO log is sent for every parsed reply, before the status is read.
                LogUtils.sendErrorLog(RegistrationActivity.this, "my_account", "Registration", 200, "", "Registration", "", "", "INFO", "", "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            final JSONObject jsonObject = new JSONObject(response);
            final String status = JsonUtils.optString("status",
                    jsonObject);
            message = JsonUtils.optString("message", jsonObject);
            if (null != status && "fail".equals(status)) {
                final JSONObject extra = JsonUtils.getJsonObject("extra", jsonObject);
                if (null != extra) {
                    final JSONArray errorArray = JsonUtils.getJsonArray("errors", extra);
                    if (null != errorArray && errorArray.length() > 0) {
                        final JSONObject statusObject = errorArray.getJSONObject(0);
                        // getString throws JSONException when the first error has no message; the
                        // exception reaches parseData, which falls back to the generic error text.
                        message = statusObject.getString("message");
                    }
                }
            } else if (null != status && "success".equals(status)) {
                JSONObject data = JsonUtils.getJsonObject("data", jsonObject);
                if (null != data) {
                    try {
                        String user_email = JsonUtils.optString("email", data, "");
                        String user_first_name = JsonUtils.optString("firstname", data, "");
                        String user_last_name = JsonUtils.optString("lastname", data, "");
                        CommonUtils.sendDataToMoengage(RegistrationActivity.this, user_first_name, user_last_name, user_email);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // The user details are stored before "success" is set, so onResponse can rely
                    // on them when it moves to OTP verification.
                    UserParser.saveUserDetails(data, RegistrationActivity.this);
                    message = "success";
                }
                // misc_data is an optional array inside data; only its first entry's message is
                // shown.
                final JSONArray data2 = JsonUtils.getJsonArray("misc_data", data);
                if (null != data2 && data2.length() > 0) {
                    //get json object at index 0
                    JSONObject jSubObj = data2.getJSONObject(0);
                    //get message  string value
                    final String message1 = jSubObj.getString("message");

                    // The toast is posted with runOnUiThread so it appears on the main thread
                    // whichever thread parseData runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RegistrationActivity.this, message1, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
            return message;
        }
    }

    /**
     * Clears all three field errors after any edit, so stale messages disappear as soon as the
     * user types.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            tilMobileNumber.setError(null);
            tilPassword.setError(null);
            tilEmailId.setError(null);
        }
    }

    /**
     * Swaps between plain and masked text and the matching eye icon; the analytics click is sent
     * only when switching to plain text.
     */
    private void checkPasswordTransformation() {
        if (isShowPasswordChecked) {
            isShowPasswordChecked = false;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            trackShowPasswordClick();
        } else {
            isShowPasswordChecked = true;
            ivShowHidePassword.setImageResource(R.drawable.ic_visibility_pass_off);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // The cursor is put back at the end of the text after the transformation is swapped.
        etPassword.setSelection(etPassword.getText().length());
    }

    /**
     * Marks the user as logged in with the app's own login type and records a success event, then
     * opens OTP verification. The trimmed mobile number, OTP type 1 and all entry flags are passed
     * along, and this screen is finished.
     */
    private void replaceScreen() {
        PrefsHelper.putBoolean(RegistrationActivity.this, "login_status_new", true);
        PrefsHelper.putString(RegistrationActivity.this, "last_login_type", AppConfig.LoginType.VELDANIA.toString());
        trackRegistrationSuccess();
        Intent intent = new Intent(this, VerifyOtpActivity.class);
        intent.putExtra("user_login", etMobileNumber.getText().toString().trim());
        intent.putExtra("verify_otp_type", 1);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("extra_is_from_cart", isFromCart);
        intent.putExtra("is_from_c2b", isFromResale);
        intent.putExtra("is_from_referral_screen", isFromReferalScreen);
        intent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        intent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        intent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        intent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        startActivityForResult(intent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Truecaller gets the first chance at every result that carries data; if it consumes
            // the result, nothing else here runs.
            if (data != null && trueClient != null) {
                if (trueClient.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            switch (requestCode) {
                case 104:
                case 102:
                case 100:
                    // Results from login (100), OTP (104) and 102 are passed up only when their
                    // status extra is "success"; a missing status extra throws inside the try and
                    // is only logged.
                    if (null != data) {
                        if (data.getStringExtra("status").equalsIgnoreCase("success")) {
                            setResult(RESULT_OK, data);
                            finish();
                        }

                    }
                    break;
                case 105:
                    // Request 105 is always passed up as RESULT_OK with whatever data came back,
                    // including null.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case RC_HINT:
                    // Closes the dialog that signInHint opened before launching the picker.
                    LoadingDialog.dismiss(progressDialog);
                    if (resultCode == RESULT_OK) {
                        // A chosen hint fills in the email and expands the form, just as touching
                        // the email field would.
                        if (data != null && data.hasExtra(Credential.EXTRA_KEY)) {
                            Credential mCredential = data.getParcelableExtra(Credential.EXTRA_KEY);
                            if (AppUtils2.isNotEmpty(mCredential)) {
                                etEmailId.setText(mCredential.getId());
                                setViewVisibility();
                            }

                        }
                    } else {
                        LogUtils.logDebugTag(TAG, "Hint Read: failed");
                    }
                    break;
                case RC_SAVE:
                    LogUtils.logDebugTag(TAG, "Result code: " + resultCode);
                    if (resultCode == RESULT_OK) {
                        LogUtils.logDebugTag(TAG, "Credential Save: OK");
                    } else {
                        LogUtils.logDebugTag(TAG, "Credential Save Failed");
                    }
                    // Whether the save was accepted or declined, the user moves on to OTP
                    // verification.
                    replaceScreen();

                    break;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onSuccesProfileShared(final TrueProfile trueProfile) {
        // A shared Truecaller profile leads straight into the social sign-in request.
        loginTrueCaller(trueProfile);
    }

    @Override
    public void onFailureProfileShared(TrueError trueError) {
        Toast.makeText(this, "Error in Registration", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the social-login payload from the profile and does nothing when the profile is null.
     */
    private void loginTrueCaller(TrueProfile trueProfile) {
        if (trueProfile != null) {
            final JSONObject mainObject = new JSONObject();
            try {
                mainObject.put("key", "YOUR_API_KEY");
                mainObject.put("email", trueProfile.email);
                mainObject.put("phone", trueProfile.phoneNumber);
                mainObject.put("firstname", trueProfile.firstName);
                mainObject.put("lastname", trueProfile.lastName);
                mainObject.put("android_id",
                        CommonUtils.encodeToBase64(AppUtils2.getAndroidId(RegistrationActivity.this)));
            } catch (Exception mException) {
                LogUtils.logException(mException);
            }
            try {
                // The phone number is encrypted in its own try, so an encryption failure still
                // sends the rest of the payload, just without tc_encrypt_string.
                EncryptionUtils mCrypt = new EncryptionUtils();
                final String mCryptString = mCrypt.encrypt(trueProfile.phoneNumber);
                mainObject.put("tc_encrypt_string", mCryptString);
            } catch (Exception mException) {
                LogUtils.logException(mException);
            }
            // Creating the SocialLoginHandler is the only action taken; no reference to it is kept
            // here.
            new SocialLoginHandler(RegistrationActivity.this, mainObject, AppConfig.LoginType.TRUE_CALLER, 2, isFromCart,
                    cartBean, false, isFromPaymentResult, orderId, isFromResale, isFromReferalScreen, isFromPDPGetLikesInvite, isFromPDPGetLikeNow, isFromPDPGetLikerList);
        }

    }

    /**
     * Only page selection matters; scroll progress and scroll state are ignored.
     */
    ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds every dot on each selection. For position 2 of 3 slides, this gives
                // unselected, unselected, selected.
                llViewPagerIndicator.removeAllViews();
                for (int i = 0; i < sizeOfViewPagerData; i++) {
                    if (i == position) {
                        llViewPagerIndicator.addView(LayoutInflater.from(RegistrationActivity.this).
                                inflate(R.layout.selected_view_pager_indicator, llViewPagerIndicator, false), i);
                    } else {
                        llViewPagerIndicator.addView(LayoutInflater.from(RegistrationActivity.this).
                                inflate(R.layout.unselected_view_pager_indicator, llViewPagerIndicator, false), i);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing

            }
        };
    }

    /**
     * Each analytics method wraps its work in try/catch so that a tracking failure is logged and
     * never interrupts registration.
     */
    private void trackRegisterationState(String pageId) {
        try {
            OmnitureTrackingHelper mOmnitureTrackingHelper = new OmnitureTrackingHelper();
            mOmnitureTrackingHelper.new OmnituereDataBuilder()
                    .setPageName(pageId)
                    .setLogReg("Registration Incomplete")
                    .omniTrackState(RegistrationActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackShowPasswordClick() {
        try {
            OmnitureTrackingHelper mOmnitureTrackingHelper = new OmnitureTrackingHelper();
            mOmnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setAppClick("Show password")
                    .setLinkName("Register")
                    .omniTrackAction(RegistrationActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackRegistrationSuccess() {
        try {
            // The success label follows the same password-row switch as the request: a hidden row
            // reports "Email OTP", a visible one "Email password".
            if (rlPassword.getVisibility() == View.GONE) {
                OmnitureTrackingHelper mOmnitureTrackingHelper = new OmnitureTrackingHelper();
                mOmnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                        .setLogReg("Registration | success | Email OTP")
                        .setLinkName("Register")
                        .omniTrackAction(RegistrationActivity.this);
            } else {
                OmnitureTrackingHelper mOmnitureTrackingHelper = new OmnitureTrackingHelper();
                mOmnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                        .setLogReg("Registration | success | Email password")
                        .setLinkName("Register")
                        .omniTrackAction(RegistrationActivity.this);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void trackRegistrationFailure() {
        try {
            OmnitureTrackingHelper mOmnitureTrackingHelper = new OmnitureTrackingHelper();
            mOmnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setLogReg("Registration | failure | Email")
                    .setLinkName("Register")
                    .omniTrackAction(RegistrationActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows the dialog before building the request. The picker offers only Google-account email
     * identifiers and has a cancel button. Without a connected client, the dialog is closed at
     * once and no picker opens.
     */
    private void signInHint() {

        progressDialog = LoadingDialog.show(this);
        HintRequest hintRequest = new com.google.android.gms.auth.api.credentials.HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes("https://accounts.google.com")
                .build();
        if (connectGoogleApiClient() != null) {

            PendingIntent pendingIntent = Auth.CredentialsApi.getHintPickerIntent(
                    connectGoogleApiClient(), hintRequest);
            try {
                // The chosen hint returns through onActivityResult under RC_HINT.
                startIntentSenderForResult(pendingIntent.getIntentSender(), RC_HINT, null, 0, 0, 0);

            } catch (Exception e) {
                LogUtils.logDebugTag(TAG, "Could not start hint picker Intent" + e);
            }

        } else {
            LoadingDialog.dismiss(progressDialog);
        }
    }

    /**
     * Every path either reaches replaceScreen directly or hands off to resolveResult. A missing
     * client or any exception closes the dialog and goes straight to OTP verification, so a failed
     * save never blocks sign-up.
     */
    protected void saveCredential(Credential credential) {
        try {
            if (connectGoogleApiClient() != null) {
                // Use the Credentials API to save the user's credential
                Auth.CredentialsApi.save(connectGoogleApiClient(), credential).setResultCallback(
                        new ResultCallback<Status>() {

                            @Override
                            public void onResult(Status status) {
                                // Dismissed before either branch runs, so the dialog is gone
                                // whether the save worked or needs user action.
                                LoadingDialog.dismiss(progressDialog);
                                if (status.isSuccess()) {
                                    LogUtils.logDebugTag(TAG, "Credential saved");
                                    replaceScreen();
                                    LogUtils.logException("Credential saved");
                                    return;
                                } else {
                                    LogUtils.logDebugTag(TAG, "Attempt to save credential failed " + status.getStatusMessage() + " " + status.getStatusCode());
                                    // A failed save may need the user to confirm in a system
                                    // dialog, whose answer arrives as RC_SAVE in onActivityResult.
                                    resolveResult(status, RC_SAVE);
                                    LogUtils.logException("Attempt to save credential failed");
                                }
                            }
                        });
            } else {
                LoadingDialog.dismiss(progressDialog);
                replaceScreen();
                LogUtils.logException("Unable to connect to google client");
            }
        } catch (Exception e) {
            LoadingDialog.dismiss(progressDialog);
            replaceScreen();
            LogUtils.logException("Unable to connect to google client - Exception");
        }
    }

    /**
     * If a resolution is already in progress, this returns with no further step. If the status can
     * be resolved, it launches the system dialog and marks it as resolving. Otherwise it moves
     * straight on to OTP verification.
     */
    private void resolveResult(Status status, int requestCode) {
        LoadingDialog.dismiss(progressDialog);
        if (mIsResolving) {
            LogUtils.logDebugTag(TAG, "resolveResult: already resolving.");
            return;
        }
        LogUtils.logDebugTag(TAG, "Resolving: " + status);
        if (status.hasResolution()) {
            LogUtils.logDebugTag(TAG, "STATUS: RESOLVING");
            try {
                status.startResolutionForResult(RegistrationActivity.this, requestCode);
                // The flag is set only after the launch succeeds; if sending throws, the flag
                // stays false and the error is only logged.
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                LogUtils.logDebugTag(TAG, "STATUS: Failed to send resolution." + e);
            }
        } else {
            replaceScreen();
        }
    }
}
