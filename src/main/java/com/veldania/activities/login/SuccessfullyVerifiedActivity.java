/*
 * Shows a confirmation screen after an OTP, password or other verification step. The title,
 * tracked page name and message text are chosen from the "whichScreen" extra and a set of boolean
 * origin flags read in onCreate. The Continue button and the back key both call goToNextScreen. It
 * either returns a success result to the caller (cart or c2b origin) or opens HomeActivity, and in
 * both cases finishes this screen. Before leaving, it posts a profile refresh event when the
 * login_status_new preference is set.
 */
package com.veldania.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

public class SuccessfullyVerifiedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Origin flags, all false unless the launching intent sets them; onCreate fills them, and
     * goToNextScreen reads only isFromCart and isFromC2b.
     */
    private boolean isFromCart, isFromLogin, isFromUpdatePhone, isFromFbEmailLink, isFromC2b, isFromReferralScreen;

    /**
     * Stays null when the intent has no extras, which sends onCreate to the generic "Success"
     * branch.
     */
    private String screenName;

    /**
     * Analytics failures are logged and swallowed so that tracking cannot stop the screen from
     * being built.
     */
    private void trackEvent(String pageName) {
        try {
            new AnalyticsTracker.PageEventBuilder().setPage(pageName).track(this);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Both exits call finish, so this screen is not left on the back stack. Example: isFromCart
     * true gives the caller RESULT_OK with status "success"; both flags false starts HomeActivity
     * with a fade transition instead.
     */
    private void goToNextScreen() {
        // An IllegalStateException from the bus is logged, and the navigation below still runs.
        if (PrefsHelper.getBoolean(this, "login_status_new", false)) {
            try {
                //update user profile data
                EventBus.getInstance().post("request_profile_data", "");
            } catch (IllegalStateException ex) {
                LogUtils.logException(ex);
            }
        }

        if (isFromCart || isFromC2b) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(new Intent(SuccessfullyVerifiedActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        }
    }

    /**
     * Back does the same as Continue, so leaving this screen always completes the flow rather than
     * returning to the verification screens.
     */
    @Override
    public void onBackPressed() {

        goToNextScreen();
    }

    @Override
    public void onClick(View view) {
        // Only the continue view is handled; any other view using this listener does nothing.
        switch (view.getId()) {
            case R.id.tv_continue:
                goToNextScreen();
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(SuccessfullyVerifiedActivity.this);
        setContentView(R.layout.activity_successfully_verified);

        TextView tv_msg1 = (TextView) findViewById(R.id.tv_message1);
        TextView tv_msg2 = (TextView) findViewById(R.id.tv_message2);

        // A missing "whichScreen" key defaults to "OTPVerified", while an intent without any
        // extras leaves screenName null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            screenName = getIntent().getExtras().getString("whichScreen", "OTPVerified");
        }

        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
            isFromUpdatePhone = getIntent().getBooleanExtra("is_from_update_phone", false);
            isFromFbEmailLink = getIntent().getBooleanExtra("is_from_fb_email_link", false);
            isFromC2b = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromReferralScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
        }

        // The flags are checked in a fixed order and the first true one wins: update phone, then
        // Facebook email link, then referral, then login, else plain registration. Example:
        // isFromUpdatePhone and isFromLogin both true show the phone-updated text.
        if ("OTPVerified".equals(screenName)) {
            if (isFromUpdatePhone) {
                trackEvent("Phone Updated");

                setupDrawerToolbar("Phone Updated");

                // Only this branch makes the second message view visible.
                tv_msg2.setVisibility(View.VISIBLE);
                tv_msg1.setText(getString(R.string.phone_updated_successfully));
                tv_msg2.setText(getString(R.string.account_successfully_loggedin_continue_password));

            } else if (isFromFbEmailLink) {
                trackEvent("Successfully Verified");

                setupDrawerToolbar("Email Successfully Linked");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
                }
                tv_msg1.setText(getString(R.string.you_are_now_logged_in));
            } else if (isFromReferralScreen) {
                trackEvent("Successfully Verified");

                setupDrawerToolbar("Successfully Verified");
                // The reward amount comes from the invite_referral_cb_new preference and is shown
                // even when it is 0; Html.fromHtml renders the <b> part in bold.
                String register = "You have successfully registered & claimed <b>"
                        + PrefsHelper.getInt(this, "invite_referral_cb_new", 0) + " CluesBucks+</b>"
                        + " that can be used in next order";
                tv_msg1.setText(Html.fromHtml(register));
            } else if (isFromLogin) {
                trackEvent("Successfully Verified");

                setupDrawerToolbar("Successfully Verified");

                tv_msg1.setText(getString(R.string.account_successfully_loggedin));
            } else {
                trackEvent("Successfully Registered");

                setupDrawerToolbar("Successfully Registered");

                // register success screen
                int cb_on_register = PrefsHelper.getInt(this, "cb_onregister", 0);
                // A positive stored amount yields a message naming it, and is_cb_onregister picks
                // the label without the trailing plus sign. Example: 50 with the flag true shows
                // 50 in bold followed by the plain label; 0 shows only the short registered text.
                if (cb_on_register > 0) {

                    if (PrefsHelper.getBoolean(this, "is_cb_onregister", false)) {
                        String register = "You have successfully registered & claimed <b>" + cb_on_register + " CluesBucks </b>"
                                + " that can be used in next order";
                        tv_msg1.setText(Html.fromHtml(register));
                    } else {
                        String register = "You have successfully registered & claimed <b>" + cb_on_register + " CluesBucks+</b>"
                                + " that can be used in next order";
                        tv_msg1.setText(Html.fromHtml(register));
                    }

                } else {
                    String register = "You have successfully registered.";
                    tv_msg1.setText(Html.fromHtml(register));
                }

                PrefsHelper.getBoolean(SuccessfullyVerifiedActivity.this, "is_continue_without_password", false);
            }
        } else if ("SuccessfullyChangesPassword".equals(screenName)) {
            trackEvent("Password Reset Successfully");

            setupDrawerToolbar("Password Reset Successfully");

            // change password success screen
            tv_msg1.setText(getString(R.string.your_password_successfully_updated));
            // Runs each time the password-reset variant of this screen is built, after its message
            // is set.
            AppUtils.clearUserData(SuccessfullyVerifiedActivity.this);

        } else {
            trackEvent("Success");

            setupDrawerToolbar("Success");

            // other success screens
            tv_msg1.setText(R.string.success);
        }

        findViewById(R.id.tv_continue).setOnClickListener(this);
    }

}
