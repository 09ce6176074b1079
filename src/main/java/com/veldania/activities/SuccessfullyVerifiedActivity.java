/*
 * Shows the confirmation screen after OTP verification, a password reset or another success, and
 * picks the toolbar title, message text and analytics page name from intent extras and stored
 * preferences. onCreate reads the "whichScreen" value and the entry-flow flags into fields,
 * because replaceScreen needs them later. The continue button and the back button both go through
 * replaceScreen. It requests a profile refresh when the user is logged in, then either returns a
 * success result to the caller or opens the home screen.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

public class SuccessfullyVerifiedActivity extends VeldaniaBaseActivity implements View.OnClickListener {

	private boolean isFromCart;
	private String screenName;
	private boolean isFromLogin;
	private boolean isFromUpdatePhone;
	private boolean isFromFbLinkEmail;
	private boolean isFromResale;
	private boolean isFromReferralScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_successfully_verified);

		TextView tvMessage1 = (TextView) findViewById(R.id.tv_message1);
		TextView tvMessage2 = (TextView) findViewById(R.id.tv_message2);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The "OTPVerified" default applies only when extras exist but lack the key. With no
			// extras at all, screenName stays null and falls through to the generic "Success"
			// branch.
			screenName = getIntent().getExtras().getString("whichScreen", "OTPVerified");
		}
		

		if (getIntent() != null) {
			isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
			isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
			isFromUpdatePhone = getIntent().getBooleanExtra("is_from_update_phone", false);
			isFromFbLinkEmail = getIntent().getBooleanExtra("is_from_fb_email_link", false);
			isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
			isFromReferralScreen = getIntent().getBooleanExtra("is_from_referral_screen", false);
		}

		// The flags are tested in a fixed order and the first true one wins. An intent with both
		// is_from_update_phone and is_from_login therefore shows the phone-updated text.
		if ("OTPVerified".equals(screenName)) {
			if (isFromUpdatePhone) {
				trackSuccessPageState("Phone Updated");
				setToolBar("Phone Updated");
				tvMessage2.setVisibility(View.VISIBLE);
				tvMessage1.setText(getString(R.string.phone_updated_successfully));
				tvMessage2.setText(getString(R.string.account_successfully_loggedin_continue_password));
			} else if (isFromFbLinkEmail) {
				trackSuccessPageState("Successfully Verified");
				setToolBar("Email Successfully Linked");
				if (getSupportActionBar() != null) {
					getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
				}

				tvMessage1.setText(getString(R.string.you_are_now_logged_in));
				
			} else if (isFromReferralScreen) {
				trackSuccessPageState("Successfully Verified");
				setToolBar("Successfully Verified");
				// The amount comes from preference "invite_referral_cb_new" with default 0, so an
				// unset value displays as 0. Unlike the registration branch, there is no check
				// that it is positive.
				tvMessage1.setText(Html.fromHtml("You have successfully registered & claimed <b>"
						+ PrefsHelper.getInt(SuccessfullyVerifiedActivity.this, "invite_referral_cb_new", 0) + " CluesBucks+</b> that can be used in next order"));
				
			}else if (isFromLogin) {
				trackSuccessPageState("Successfully Verified");
				setToolBar("Successfully Verified");
				tvMessage1.setText(getString(R.string.account_successfully_loggedin));
			} else {
				trackSuccessPageState("Successfully Registered");
				setToolBar("Successfully Registered");
				int cbOnRegister = PrefsHelper.getInt(SuccessfullyVerifiedActivity.this, "cb_onregister", 0);
				// Only a positive stored amount produces the claim text; 0 or a negative value
				// shows the plain registration message.
				if (cbOnRegister > 0) {
					// This flag only chooses between the two label spellings, without or with the
					// trailing "+".
					if (PrefsHelper.getBoolean(SuccessfullyVerifiedActivity.this, "is_cb_onregister", false)) {
						tvMessage1.setText(Html.fromHtml("You have successfully registered & claimed <b>"
								+ cbOnRegister + " CluesBucks </b> that can be used in next order"));
					} else {
						tvMessage1.setText(Html.fromHtml("You have successfully registered & claimed <b>"
								+ cbOnRegister
								+ " CluesBucks+</b> that can be used in next order"));
					}
				} else {
					tvMessage1.setText(Html.fromHtml("You have successfully registered."));
				}
				// The second message view's text is not set here, so it shows whatever the layout
				// gives it.
				if (PrefsHelper.getBoolean(
						SuccessfullyVerifiedActivity.this,
						"is_continue_without_password", false)) {
					findViewById(R.id.tv_message2).setVisibility(View.VISIBLE);
				}
			}

		} else if ("SuccessfullyChangesPassword".equals(screenName)) {
			trackSuccessPageState("Password Reset Successfully");
			setToolBar("Password Reset Successfully");
			tvMessage1.setText(getString(R.string.your_password_successfully_updated));
			// Logout runs when the screen is built, before the user taps continue or back.
			CommonUtils.logoutUser(this);
		} else {
			trackSuccessPageState("Success");
			setToolBar("Success");
			tvMessage1.setText(R.string.success);
		}

		findViewById(R.id.tv_continue).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_continue) {
			replaceScreen();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen; it takes the same exit as the continue
		// button.
		replaceScreen();
	}

	private void replaceScreen() {
		if (PrefsHelper.getBoolean(SuccessfullyVerifiedActivity.this, "login_status_new", false)) {
			try {
				// A refresh is requested only when the login flag is set. An IllegalStateException
				// from the event bus is logged so that navigation still happens.
				EventBus.getInstance().post("request_profile_data", "");
			} catch (IllegalStateException e) {
				LogUtils.logException(e);
			}
		}
		// Cart and resale callers receive RESULT_OK with status "success" and resume their own
		// flow; every other entry path is sent to the home screen.
		if (isFromCart||isFromResale) {
			Intent intent = new Intent();
			intent.putExtra("status", "success");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intentNavigation = new Intent(this, HomeActivity.class);
			startActivity(intentNavigation);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			finish();

		}
	}

	/**
	 * Any tracking failure is logged and swallowed, so analytics can never stop the screen from
	 * being set up.
	 */
	private void trackSuccessPageState(String pageName) {
		try {
			OmnitureTrackingHelper.OmnituereDataBuilder dataBuilder = new OmnitureTrackingHelper().new OmnituereDataBuilder()
					.setPageName(pageName);
			dataBuilder.omniTrackState(SuccessfullyVerifiedActivity.this);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
