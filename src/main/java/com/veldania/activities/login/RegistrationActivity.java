/*
 * Runs the sign-up screen, where a user registers with a mobile number and email, optionally with
 * a password, or hands off to the Facebook or Truecaller paths. onCreate copies the caller's
 * intent extras into isFrom flags, cart, orderId, returnId and action, builds the slide pager and
 * sets which options are visible. A register tap goes through validateInput, then registerUser,
 * which posts JSON through TokenRequester; RegistrationResponseListener turns the reply into
 * either "success" or a message to show. Whether a password is used is decided in several places
 * by the visibility of passwordLayout. On success openVerifyOtpActivity forwards the flags to the
 * OTP screen and finishes this one.
 */
package com.veldania.activities.login;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.adapter.RegistrationPagerAdapter;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.NameValue;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.EncryptionUtils;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.SocialLoginHandler;
import com.veldania.tracking.AuthTracker;
import com.veldania.eventbus.EventBus;
import com.veldania.parser.UserParser;
import com.veldania.properties.AppConfig.LoginType;
import com.veldania.view.LoadingDialog;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends FacebookLoginActivity implements View.OnClickListener, ITrueCallback {

    /**
     * Each TextInputLayout shows the errors for its matching EditText; validateInput sets these
     * errors and ErrorClearingWatcher clears them.
     */
    private TextInputLayout mobileInputLayout, emailInputLayout, passwordInputLayout;
    private EditText mobileNumberInput, passwordInput, emailInput;
    /**
     * Shown by registerUser before the request goes out and dismissed by both onSuccess and
     * onError of the response listener.
     */
    private LoadingDialog loadingDialog3;

    private ImageView showHidePasswordIcon;
    /**
     * Starts false by Java default, so the first tap on the eye icon moves the field to the masked
     * state.
     */
    private boolean isPasswordHidden;
    /**
     * Number of pager slides, taken from buildLoyaltySlides, so it is 3; both indicator builders
     * draw this many dots.
     */
    private int pageCount;
    private LinearLayout pagerIndicator;
    private ViewPager viewPager;
    /**
     * These isFrom flags are read once from the launching intent in onCreate and passed on
     * unchanged to the login, social and OTP screens so the flow can return to where it began.
     */
    private boolean isFromCart;
    private boolean isFromC2b;
    private boolean isFromRegisterNowAndEarn;
    private boolean isFromReferralScreen;
    private boolean isFromHomeLikeNow;
    /**
     * Defaults to true when the preference is missing, which keeps the register-with-password
     * checkbox row in its layout state.
     */
    private boolean loginViaPasswordDisabled;
    private TextView registrationMessageView;
    private RelativeLayout likerLayout;
    private RelativeLayout viewPagerLayout;
    private CartBean cart;
    private View passwordLayout;
    /**
     * Static, so the toggle state outlives this instance and carries over to the next time the
     * screen is created.
     */
    private static boolean passwordOptionHidden;
    private String orderId;
    private String returnId;
    private String action;

    /**
     * The constants below are the JSON keys of the sign-up and Truecaller request bodies; KEY is
     * sent paired with API_KEY as its value.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String ANDROID_ID = "android_id";
    private static final String MOBILE_NUMBER = "phone";
    private static final String REGISTER_USER1 = "register_with_password";
    private static final String EMAIL = "email";

    private static final String FIRST_NAME = "firstname";
    private static final String LAST_NAME = "lastname";
    private static final String PASSWORD = "password";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String KEY = "key";
    /**
     * Saved in onSaveInstanceState and restored in onCreate; nothing else in this class reads or
     * changes them.
     */
    private boolean isResolving = false;
    private boolean isRequesting = false;
    private boolean isFromGetFriendsLikeInvite;
    private boolean isFromGetFriendsLikerList;
    private boolean isFromGetFriendsLikeNow;

    /**
     * Flips the password field between plain and masked text and swaps the eye icon to match; only
     * the change to plain text is reported to AuthTracker.
     */
    private void togglePasswordVisibility() {
        if (isPasswordHidden) {
            isPasswordHidden = false;
            showHidePasswordIcon.setImageResource(R.drawable.ic_visibility);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            AuthTracker.getInstance().trackShowPassword(RegistrationActivity.this, "Register");
        } else {
            isPasswordHidden = true;
            showHidePasswordIcon.setImageResource(R.drawable.ic_visibility_pass_off);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the typed text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once;
     * returns false if any check fails.
     */
    private boolean validateInput() {
        boolean result = true;
        // Also records whether the user is registering without a password, based on whether the
        // password row is GONE at the moment of submit.
        AppUtils2.hideKeyboard(RegistrationActivity.this);
        String username = mobileNumberInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        if (passwordLayout.getVisibility() == View.GONE) {
            PrefsHelper.putBoolean(this, "is_continue_without_password", true);
        } else {
            PrefsHelper.putBoolean(this, "is_continue_without_password", false);
        }

        if (email.length() == 0) {
            emailInputLayout.setError(getString(R.string.error_email_cannot_be_empty));
            result = false;
        } else if (AppUtils2.isInvalidEmail(email)) {
            emailInputLayout.setError(getString(R.string.error_invalid_email));
            result = false;
        }

        if (username.length() == 0) {
            mobileInputLayout.setError(getString(R.string.error_mobile_cannot_be_empty));
            result = false;
        } else if (!username.matches("[0-9]{10}")) {
            mobileInputLayout.setError(getString(R.string.error_invalid_mobile));
            result = false;
        }
        // The password is only checked when its row is visible; for example, "abc12" has 5
        // characters and gets the minimum-length error, while "abc123" passes.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            String password = passwordInput.getText().toString().trim();
            if (password.length() == 0) {
                passwordInputLayout.setError(getString(R.string.error_password_cannot_be_empty));
                result = false;
            } else if (password.length() < 6) {
                passwordInputLayout.setError(getString(R.string.password_min_length));
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onVerificationRequired(TrueError error) {

    }

    /**
     * One instance is attached to each of the three fields, and any edit in any field clears the
     * errors on all three, so stale messages go away as soon as the user types.
     */
    private class ErrorClearingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mobileInputLayout.setError(null);
            passwordInputLayout.setError(null);
            emailInputLayout.setError(null);
        }
    }

    /**
     * Redraws the dot row on each page change: with 3 pages and page 1 selected, it inflates
     * unselected, selected, unselected, at indexes 0, 1, 2.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int count) {
                // The row is emptied first so the dots are rebuilt from scratch and never pile up
                // across page changes.
                pagerIndicator.removeAllViews();
                for (int i = 0; i < pageCount; i++) {
                    if (i == count) {
                        pagerIndicator.addView(LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), i);
                    } else {
                        pagerIndicator.addView(LayoutInflater.from(RegistrationActivity.this).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), i);
                    }

                }
            }
        };
    }

    /**
     * Builds the three pager slides; each NameValue carries a drawable resource id in count, a
     * title in name and a caption in value, for RegistrationPagerAdapter to show.
     */
    private List<NameValue> buildLoyaltySlides() {
        List<NameValue> loyaltySlides = new ArrayList<>();
        NameValue loyaltySlide = new NameValue();
        loyaltySlide.count = R.drawable.loyalty_slide_1;
        loyaltySlide.name = "Loyalty Points";
        loyaltySlide.value = "Earn CluesBucks on prepaid orders";
        loyaltySlides.add(loyaltySlide);
        NameValue loyaltySlide2 = new NameValue();
        loyaltySlide2.count = R.drawable.loyalty_slide_2;
        loyaltySlide2.name = "Instant Checkout";
        loyaltySlide2.value = "Hassle-Free Payment";
        loyaltySlides.add(loyaltySlide2);
        NameValue loyaltySlide3 = new NameValue();
        loyaltySlide3.count = R.drawable.loyalty_slide_3;
        loyaltySlide3.name = "Exclusive Offers";
        loyaltySlide3.value = "Notification about Special offers and Value Deals";
        loyaltySlides.add(loyaltySlide3);
        return loyaltySlides;
    }


    /**
     * Registers this activity as the ITrueCallback for the Truecaller SDK; it must run before the
     * usability check in onCreate and before a Truecaller click calls getUserProfile.
     */
    private void initTruecallerSdk() {
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(RegistrationActivity.this, this)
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

    /**
     * Called by the Truecaller SDK when profile sharing fails; the user only sees a short toast
     * and stays on this screen.
     */
    @Override
    public void onFailureProfileShared(TrueError trueError) {
        Toast.makeText(this, "Error in Registration", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires every view and listener, then chooses which sections to show from the intent flags and
     * the stored preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_registration);

        // The keyboard hide and the back press are each wrapped on their own, so a failure in the
        // first does not stop the second.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppUtils2.hideKeyboard(RegistrationActivity.this);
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

        initTruecallerSdk();

        // Reset on every launch; validateInput later stores the real choice when the user submits.
        PrefsHelper.putBoolean(this, "is_continue_without_password", false);
        // Every extra has a fallback, so missing booleans read as false and missing strings or
        // cart as null.
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cart = getIntent().getParcelableExtra("extra_cart");
            isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromRegisterNowAndEarn = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromReferralScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
            isFromGetFriendsLikeInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromGetFriendsLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromGetFriendsLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow = getIntent().getBooleanExtra("is_from_home_like_now", false);
            orderId = getIntent().getStringExtra("orderId");
            returnId=getIntent().getStringExtra("return_id");
           action=getIntent().getStringExtra("action");
        }
        if (savedInstanceState != null) {
            isResolving = savedInstanceState.getBoolean("is_resolving");
            isRequesting = savedInstanceState.getBoolean("is_requesting");
        }

        loginViaPasswordDisabled = PrefsHelper.getBoolean(this, "disable_login_via_password", true);
        TextView loginNowView = (TextView) findViewById(R.id.tv_login_now);
        loginNowView.setText(Html.fromHtml(getString(R.string.LoginNow)));
        loginNowView.setOnClickListener(this);
        showHidePasswordIcon = (ImageView) findViewById(R.id.iv_show_hide_password);
        emailInput = (EditText) findViewById(R.id.et_email_id);
        passwordInput = (EditText) findViewById(R.id.et_password);
        mobileNumberInput = (EditText) findViewById(R.id.et_mobile_number);
        findViewById(R.id.tv_register).setOnClickListener(this);
        showHidePasswordIcon.setOnClickListener(this);
        emailInputLayout = (TextInputLayout) findViewById(R.id.til_email_id);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.til_password);
        mobileInputLayout = (TextInputLayout) findViewById(R.id.til_mobile_number);
        emailInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black_secondary)));
        mobileInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black_secondary)));
        passwordInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black_secondary)));
        registrationMessageView = (TextView) findViewById(R.id.tv_registeration_message);
        mobileNumberInput.addTextChangedListener(new ErrorClearingWatcher());
        passwordInput.addTextChangedListener(new ErrorClearingWatcher());
        emailInput.addTextChangedListener(new ErrorClearingWatcher());
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        likerLayout = (RelativeLayout) findViewById(R.id.rl_liker);
        viewPagerLayout = (RelativeLayout) findViewById(R.id.rl_viewpager);
        pagerIndicator = (LinearLayout) findViewById(R.id.ll_pager_indicator);
        // The slide count is taken from the list itself, so the indicator loops stay in step with
        // the adapter.
        List<NameValue> adImages = buildLoyaltySlides();
        pageCount = adImages.size();
        RegistrationPagerAdapter adapter = new RegistrationPagerAdapter(adImages, this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(createPageChangeListener());
        // Draws the first dots with page 0 selected, because the page listener only fires on a
        // later page change.
        setupPagerIndicators();

        passwordLayout = findViewById(R.id.rl_password);
        LinearLayout facebookLogin = (LinearLayout) findViewById(R.id.view_facebook);
        LinearLayout truecallerLogin = (LinearLayout) findViewById(R.id.view_truecaller);
        facebookLogin.setOnClickListener(this);
        truecallerLogin.setOnClickListener(this);

        // Facebook sign-in defaults to on and Truecaller defaults to off when their preferences
        // are missing.
        boolean fbLoginConfig = PrefsHelper.getBoolean(this, "configFbLogin", true);
        boolean truecallerLoginConfig = PrefsHelper.getBoolean(this, "configTCeLogin", false);
        final CheckBox passwordCheckBox = (CheckBox) findViewById(R.id.cb_register_with_password);
        // Toggles registering with a password on each touch of the checkbox row
        findViewById(R.id.ll_checkbox_password).setOnTouchListener((v, event) -> {
            if (passwordOptionHidden) {
                passwordOptionHidden = false;
                passwordCheckBox.setChecked(true);
                passwordLayout.setVisibility(View.VISIBLE);
            } else {
                passwordOptionHidden = true;
                passwordCheckBox.setChecked(false);
                passwordLayout.setVisibility(View.GONE);
            }
            // Returning false leaves the touch unconsumed, so the row still handles it as normal;
            // the checkbox state is set here to match the password row rather than by its own
            // click.
            return false;
        });

        // Touching the email field switches the screen to the full form, and returning false lets
        // the field still take focus and the typed text.
        emailInput.setOnTouchListener((v, event) -> {
            showRegistrationForm();
            return false;
        });


        // Turning off Facebook hides both the Facebook button and the whole social row, though the
        // blocks further down change the social row again.
        if (!fbLoginConfig) {
            facebookLogin.setVisibility(View.GONE);
        }

        if (!fbLoginConfig) {
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);
        }

        // The Truecaller button is shown only when the remote flag is on and the SDK reports it
        // usable; if the check throws, the error is logged and the view keeps its layout state.
        try {

            boolean isValidPlatform = TruecallerSDK.getInstance().isUsable();
            if (truecallerLoginConfig && isValidPlatform)
                findViewById(R.id.view_truecaller).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.view_truecaller).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The register-and-earn entry hides the social row with INVISIBLE, so it still takes up
        // its space in the layout.
        if (isFromRegisterNowAndEarn) {
            findViewById(R.id.ll_social_login).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ll_social_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.VISIBLE);
        }

        // For example, arriving from the cart reports "Registration | Checkout"; any other entry
        // reports "Registration | Standard".
        String registration = isFromCart ? "Registration | Checkout" : "Registration | Standard";
        AuthTracker.getInstance().trackRegistrationIncomplete(RegistrationActivity.this, registration);

        // This block runs last, so its settings for the social row and the sign-up-with label are
        // the ones that take effect over the earlier blocks; both branches hide the pager and
        // liker sections.
        if (isFromHomeLikeNow) {
            viewPagerLayout.setVisibility(View.GONE);
            likerLayout.setVisibility(View.GONE);
            mobileInputLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_social_login).setVisibility(View.GONE);
            findViewById(R.id.tv_signup_with).setVisibility(View.GONE);
        } else {
            viewPagerLayout.setVisibility(View.GONE);
            likerLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_social_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_signup_with).setVisibility(View.VISIBLE);
            onRegistrationSetup();
        }
    }

    /**
     * Reports the same incomplete-registration event each time the screen comes back to the
     * foreground, using the same label rule as onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String registration = isFromCart ? "Registration | Checkout" : "Registration | Standard";
        AuthTracker.getInstance().trackRegistrationIncomplete(RegistrationActivity.this, registration);
    }

    private void onRegistrationSetup() {
    }

    /**
     * Switches from the slide view to the input form; the password checkbox row only appears when
     * password login is enabled in preferences.
     */
    private void showRegistrationForm() {
        if (isFromHomeLikeNow) {
            viewPagerLayout.setVisibility(View.GONE);
            likerLayout.setVisibility(View.GONE);
        } else {
            viewPagerLayout.setVisibility(View.GONE);
            likerLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.GONE);
            registrationMessageView.setVisibility(View.VISIBLE);
            // The layout params of the pager container are set twice, and the second call, with
            // LinearLayout params, is the one left in effect.
            findViewById(R.id.rl_viewpager).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            findViewById(R.id.rl_viewpager).setLayoutParams(params);
            mobileInputLayout.setVisibility(View.VISIBLE);
            if (!loginViaPasswordDisabled) {
                findViewById(R.id.ll_checkbox_password).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the starting indicator state with dot 0 selected; the null check lets it be called
     * before the row is bound without a crash.
     */
    private void setupPagerIndicators() {
        if (pagerIndicator != null) {
            pagerIndicator.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                if (i == 0) {
                    pagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.selected_view_pager_indicator, pagerIndicator, false), i);
                } else {
                    pagerIndicator.addView(LayoutInflater.from(this).inflate(R.layout.unselected_view_pager_indicator, pagerIndicator, false), i);
                }

            }
        }
    }


    /**
     * Only these two flags are kept across recreation; form fields rely on the views' own saved
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_resolving", isResolving);
        outState.putBoolean("is_requesting", isRequesting);
        super.onSaveInstanceState(outState);
    }


    /**
     * Called by the Truecaller SDK once the user agrees to share a profile, after onActivityResult
     * has passed the result to the SDK.
     */
    @Override
    public void onSuccessProfileShared(final TrueProfile trueProfile) {
        registerWithTruecallerProfile(trueProfile);
    }

    /**
     * Builds a sign-up body from the shared profile and passes it, with this screen's flags, to
     * SocialLoginHandler under the TRUE_CALLER login type; a null profile does nothing.
     */
    private void registerWithTruecallerProfile(TrueProfile trueProfile) {
        if (trueProfile != null) {
            TrueProfile profile = trueProfile;
            JSONObject loginObject = new JSONObject();
            // All profile fields sit in one try, so if one put throws, the fields after it are
            // left out and the error is only logged.
            try {
                loginObject.put(KEY, API_KEY);
                loginObject.put(EMAIL, profile.email);
                loginObject.put(MOBILE_NUMBER, profile.phoneNumber);
                loginObject.put(FIRST_NAME, profile.firstName);
                loginObject.put(LAST_NAME, profile.lastName);
                loginObject.put(ANDROID_ID, AppUtils.encodeBase64(AppUtils2.getAndroidId(RegistrationActivity.this)));
            } catch (Exception jsonException) {
                LogUtils.logException(jsonException);
            }

            // The encrypted phone number is added in its own try, so if encryption fails the
            // profile fields above are still sent.
            try {
                EncryptionUtils encryptionUtils = new EncryptionUtils();
                String encryptedPhoneNumber = encryptionUtils.encrypt(profile.phoneNumber);
                loginObject.put("tc_encrypt_string", encryptedPhoneNumber);
            } catch (Exception jsonException) {
                LogUtils.logException(jsonException);
            }

            SocialLoginHandler loginHandler = new SocialLoginHandler(RegistrationActivity.this, loginObject, LoginType.TRUE_CALLER, 2, isFromCart, cart, false, false, orderId, isFromC2b, isFromReferralScreen, isFromGetFriendsLikeInvite, isFromGetFriendsLikeNow, isFromGetFriendsLikerList);
        }
    }

    @Override
    public void onClick(View v) {

        // Sends each tap to its action by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_register:
                if (validateInput()) {
                    // A GONE password row sends mode 0 with an empty password, and a visible row
                    // sends mode 1 with the hashed password.
                    if (passwordLayout.getVisibility() == View.GONE) {
                        registerUser(0);
                    } else {
                        registerUser(1);
                    }
                }
                break;

            // Opens the login screen with the same cart and order context, then finishes this one
            // so back does not return here.
            case R.id.tv_login_now:
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                intent.putExtra("extra_cart", cart);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("extra_from_payment_result", false);
                intent.putExtra("orderId", orderId);
                intent.putExtra("return_id",returnId);
                intent.putExtra("action",action);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
                break;

            case R.id.view_facebook:
                startFacebookLogin(2, isFromCart, false, cart, isFromC2b, isFromReferralScreen, isFromGetFriendsLikeInvite, isFromGetFriendsLikeNow, isFromGetFriendsLikerList);
                break;

            case R.id.view_truecaller:
                // Starts the Truecaller consent flow; the outcome comes back through
                // onActivityResult and then onSuccessProfileShared or onFailureProfileShared.
                TruecallerSDK.getInstance().getUserProfile(RegistrationActivity.this);
                break;

            case R.id.iv_show_hide_password:
                togglePasswordVisibility();
                break;

            default:
                break;
        }
    }

    /**
     * Request code 100 is first passed to the Truecaller SDK; then codes 100, 102 and 104 close
     * this screen with RESULT_OK only when the returned status is "success", and 105 always does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Truecaller
        try {
            if (requestCode == 100)
                TruecallerSDK.getInstance().onActivityResultObtained(RegistrationActivity.this, requestCode, resultCode, data);
        } catch (Exception e) {
            // The logging call is wrapped again so that a failure while logging cannot escape from
            // onActivityResult.
            try {
                LogUtils.logException(e);
            } catch (Exception e1) {
                LogUtils.logException(e1);
            }
        }

        try {
            if (requestCode == 104 || requestCode == 102 || requestCode == 100) {
                if (data != null) {
                    // Any status other than "success", including a missing one, returns without
                    // finishing, so the user stays on this screen.
                    if ("success".equalsIgnoreCase(data.getStringExtra("status"))) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    return;
                }
            } else if (requestCode == 105) {
                // For code 105 the data is passed up even when it is null.
                setResult(RESULT_OK, data);
                finish();
                return;
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sends the sign-up request; registerWithPassword is 1 when the password row is visible and 0
     * when it is not, and it is written as a string value.
     */
    private void registerUser(int registerWithPassword) {
        // If the loading dialog cannot be shown, the failure is logged and no request is sent.
        try {
            loadingDialog3 = LoadingDialog.show(RegistrationActivity.this);
            if (loadingDialog3 != null)
                loadingDialog3.setCancelable(false);
        } catch (Exception e) {
            LogUtils.logCrashlytics("Registration Activity killed " + e.getMessage());
            return;
        }
        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put(KEY, API_KEY);
            loginObject.put(MOBILE_NUMBER, mobileNumberInput.getText().toString().trim());
            loginObject.put(EMAIL, emailInput.getText().toString().trim());
            loginObject.put(REGISTER_USER1, String.valueOf(registerWithPassword));
            loginObject.put(FIRST_NAME, "");
            loginObject.put(LAST_NAME, "");
            loginObject.put(ANDROID_ID, AppUtils.encodeBase64(AppUtils2.getAndroidId(RegistrationActivity.this)));
            // The referral code is only added when one was stored earlier and it is not empty.
            if (!PrefsHelper.getString(RegistrationActivity.this, "inviter_referral_code", "").isEmpty())
                loginObject.put(REFERRAL_CODE, PrefsHelper.getString(RegistrationActivity.this, "inviter_referral_code", ""));
            // In password mode the trimmed password is sent as its md5Hex digest; otherwise the
            // key is still sent, with an empty string.
            if (registerWithPassword == 1)
                loginObject.put(PASSWORD, AppUtils2.md5Hex(passwordInput.getText().toString().trim()));
            else
                loginObject.put(PASSWORD, "");

        } catch (Exception jsonException) {
            LogUtils.logException(jsonException);
        }
        // The listener keeps the mode so each response is handled with the mode it was sent with;
        // the request is a token-authorized POST with network retries allowed.
        TokenRequester.Listener<String> listener = new RegistrationResponseListener(registerWithPassword);
        TokenRequester<String> tokenRequester = new TokenRequester<>(RegistrationActivity.this, listener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(loginObject.toString());
        tokenRequester.setNetworkRetryAllowed(true);
        tokenRequester.setTokenAuth(true);
        ApiUrls apiUrls = new ApiUrls();
        String url = apiUrls.signupUrl();
        tokenRequester.fetch(url);
    }

    /**
     * Turns the raw server reply into one string: "success" when user data came back, or a message
     * to show, which onSuccess then acts on.
     */
    class RegistrationResponseListener implements TokenRequester.Listener<String> {

        private int registerWithPassword;

        RegistrationResponseListener(int registerWithPassword) {
            this.registerWithPassword = registerWithPassword;
        }

        private void showToast(String message) {
            Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * On "fail" the first entry of extra.errors, when present, replaces the top-level message.
         * On "success" with a data object, the user details are saved and the result becomes
         * "success". With no data object the top-level message is returned unchanged.
         */
        private String parseRegistrationResponse(String rawResponse) throws JSONException {
            try {
                // Sends an info-level log line for every reply before parsing, and a failure here
                // never stops the parsing.
                LogUtils.sendErrorLog(RegistrationActivity.this, "my_account", "Registration", 200, "", "Registration", "", "", "INFO", "", "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            JSONObject jsonObject = new JSONObject(rawResponse);
            String responseStatus = JsonUtils.optString("status", jsonObject);
            String response = JsonUtils.optString("message", jsonObject);
            if ("fail".equals(responseStatus)) {
                JSONObject extraJson = JsonUtils.getJsonObject("extra", jsonObject);
                if (extraJson != null) {
                    JSONArray jsonArray = JsonUtils.getJsonArray("errors", extraJson);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        response = jsonArray.getJSONObject(0).getString("message");
                    }
                }
            } else if ("success".equals(responseStatus)) {
                JSONObject dataJson = JsonUtils.getJsonObject("data", jsonObject);
                if (dataJson != null) {
                    try {
                        String email = JsonUtils.optString("email", dataJson, "");
                        String firstName = JsonUtils.optString("firstname", dataJson, "");
                        String lastName = JsonUtils.optString("lastname", dataJson, "");
                        // The phone number comes from preferences, not from the form, so it is
                        // whatever value was stored there before this reply.
                        String phoneNo = PrefsHelper.getString(RegistrationActivity.this, "phone", "").trim();
                        AuthTracker.sendUserProfile(RegistrationActivity.this, firstName, lastName, email, phoneNo, "register");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Runs after the profile tracking and outside its try, so the details are
                    // saved even when the tracking call fails.
                    UserParser.saveUserDetails(dataJson, RegistrationActivity.this);
                    response = "success";
                }
                JSONArray miscJsonArray = JsonUtils.getJsonArray("misc_data", dataJson);
                if (miscJsonArray != null && miscJsonArray.length() > 0) {

                    String message = miscJsonArray.getJSONObject(0).getString("message");
                    // The toast is posted with runOnUiThread so it shows on the main thread
                    // whichever thread runs the parsing.
                    runOnUiThread(() -> showToast(message));
                }
            }
            return response;
        }

        /**
         * Any parse failure, or a null reply or null result, becomes the fixed text "Error in
         * registration", which onSuccess then shows as a failure toast.
         */
        @Override
        public String parseResponse(String rawResponse) {
            if (rawResponse != null) {
                try {
                    String response = parseRegistrationResponse(rawResponse);
                    if (response != null) {
                        return response;
                    }
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in registration";
        }

        /**
         * Tells the user whether the device is offline or the server failed, using the current
         * network state.
         */
        @Override
        public void onError(VolleyError volleyError) {
            LoadingDialog.dismiss(loadingDialog3);
            if (AppUtils2.isNetworkAvailable(RegistrationActivity.this)) {
                Toast.makeText(RegistrationActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegistrationActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Only the exact string "success" counts as a registration; any other text is tracked as a
         * failure and shown as a toast.
         */
        @Override
        public void onSuccess(String result) {
            LoadingDialog.dismiss(loadingDialog3);
            if (result.equals("success")) {
                // Clears the welcome-rewards time to 0 after a successful sign-up, and in the cart
                // flow stores the entered email for checkout.
                PrefsHelper.putLong(RegistrationActivity.this, "extra_welcome_rewards_time", 0L);
                if(isFromCart)
                    PrefsHelper.putString(RegistrationActivity.this,"extra_email",emailInput.getText()
                            .toString().trim());
                openVerifyOtpActivity();
            } else {
                AuthTracker.getInstance().trackRegistrationFailure(RegistrationActivity.this);
                Toast.makeText(RegistrationActivity.this, result, Toast.LENGTH_SHORT).show();
            }
            // LOGIN_CHANGE is posted on both success and failure, so listeners refresh in either
            // case.
            try {
                EventBus.getInstance().post("LOGIN_CHANGE", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Marks the user as not yet logged in and records the login type, then opens OTP verification
     * for the entered mobile number with type 1. It forwards every entry flag and the cart, and
     * finishes this screen; request code 104 is one of the codes onActivityResult handles.
     */
    private void openVerifyOtpActivity() {
        PrefsHelper.putBoolean(RegistrationActivity.this, "login_status_new", false);
        PrefsHelper.putString(RegistrationActivity.this, "last_login_type", LoginType.VELDANIA.toString());
        // Reports whether the user signed up without a password, again based on the visibility of
        // the password row.
        AuthTracker.getInstance().trackRegistrationSuccess(RegistrationActivity.this, passwordLayout.getVisibility() == View.GONE);
        Intent verifyOtpIntent = new Intent(RegistrationActivity.this, VerifyOtpActivity.class);
        verifyOtpIntent.putExtra("user_login", mobileNumberInput.getText().toString().trim());
        verifyOtpIntent.putExtra("verify_otp_type", 1);
        verifyOtpIntent.putExtra("extra_cart", cart);
        verifyOtpIntent.putExtra("extra_is_from_cart", isFromCart);
        verifyOtpIntent.putExtra("is_from_c2b", isFromC2b);
        verifyOtpIntent.putExtra("is_from_referral_screen", isFromReferralScreen);
        verifyOtpIntent.putExtra("is_from_get_friends_liker_list", isFromGetFriendsLikerList);
        verifyOtpIntent.putExtra("is_from_get_friends_like_invite", isFromGetFriendsLikeInvite);
        verifyOtpIntent.putExtra("is_from_get_friends_like_now", isFromGetFriendsLikeNow);
        verifyOtpIntent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        startActivityForResult(verifyOtpIntent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }
}
