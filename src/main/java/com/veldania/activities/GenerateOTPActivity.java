/*
 * Runs the order-verification step: a code is typed into four one-character boxes and submitted
 * together with the order, cart and payment details received from the launching intent. The text
 * watchers move focus from box to box. Verify joins the boxes and passes them to
 * CartUtils.sendOTP, while resend clears the boxes and calls CartUtils.generateOtp with the same
 * details. doAfterOtpLimitReached locks resending behind a countdown whose length comes from
 * preferences. Back and the close icon both return to PaymentGatewayActivity with the order and
 * payment extras and close the cart screen.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

public class GenerateOTPActivity extends VeldaniaBaseActivity implements View.OnClickListener {
	private EditText etOtp1, etOtp2, etOtp3, etOtp4;
	private String orderId;
	private String productId;
	private String userProfilId;
	private String pincode;
	private String phoneNumber;
	private TextView tvOtpTxt;
	private CartBean cartBean;
	private String selectedPaymentOption;
	private String paymentOptionId;
	private String selectedPaymentOptionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_generate_otp);
		findViewById(R.id.tv_resend_otp).setOnClickListener(this);
		findViewById(R.id.tv_verify).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
        tvOtpTxt = (TextView) findViewById(R.id.tv_otp_txt);
        phoneNumber = getIntent().getStringExtra("extra_phone");
        // With no phone extra a plain message is shown; otherwise the number is embedded in HTML
        // so Html.fromHtml renders it in bold.
        if(phoneNumber == null){
            tvOtpTxt.setText("An OTP has been sent to Shipping Address contact no. to verify this order");
        } else {
            tvOtpTxt.setText(Html.fromHtml("An OTP has been sent to <b>" + phoneNumber + "</b> \nto verify this order"));
        }
		etOtp1 = (EditText) findViewById(R.id.et_otp_1);
		etOtp2 = (EditText) findViewById(R.id.et_otp_2);
		etOtp3 = (EditText) findViewById(R.id.et_otp_3);
		etOtp4 = (EditText) findViewById(R.id.et_otp_4);
		// All extras are read once here and reused unchanged for resend, verify and the intent
		// built in onBackPressed.
		orderId = getIntent().getStringExtra("orderId");
		productId = getIntent().getStringExtra("product_id");
		userProfilId = getIntent().getStringExtra("user_profile_id");
		pincode = getIntent().getStringExtra("pincode");
		phoneNumber = getIntent().getStringExtra("extra_phone");
		cartBean = getIntent().getParcelableExtra("extra_cart");
		selectedPaymentOption = getIntent().getStringExtra("selected_payment_option");
		selectedPaymentOptionName = getIntent().getStringExtra("selected_payment_option_name");
		paymentOptionId = getIntent().getStringExtra("payment_option_id");
		// Focus advances only when the box has text after the edit, so clearing a box, including
		// the setText("") calls on resend, leaves focus where it is.
		etOtp1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					etOtp2.requestFocus();
				}
			}
		});
		etOtp2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					etOtp3.requestFocus();
				}
			}
		});
		etOtp3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					etOtp4.requestFocus();
				}
			}
		});
		etOtp4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The last box hides the keyboard after any change, including clearing it.
				AppUtils2.hideKeyboard(GenerateOTPActivity.this);
			}
		});

		trackOTPScreen();
	}

	private void timerResend() {
		findViewById(R.id.tv_resend_otp).setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.tv_resend_otp).setVisibility(View.VISIBLE);
			}
		},30000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_close:
				onBackPressed();
				break;
			case R.id.tv_resend_otp:
				// Clearing all four boxes makes the user type the new code from scratch after a
				// resend.
				etOtp1.setText("");
				etOtp2.setText("");
				etOtp3.setText("");
				etOtp4.setText("");
				// The tracking call sits in its own try block, so an exception there, such as a
				// null cartBean when its product list is read, is only printed and the code is
				// still requested again.
				try {
					OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
					OmnitureTrackingHelper.OmnituereDataBuilderTrackAction omnitureDataBuilderTrackAction = omnitureTrackingHelper.new OmnituereDataBuilderTrackAction();
					omnitureDataBuilderTrackAction.setLinkName("Checkout:Resend OTP")
							.setLinkPageName("Checkout:Resend OTP")
							.setEvent("event36")
							.setProducts(cartBean.cartProductList)
							.omniTrackAction(GenerateOTPActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				new CartUtils().generateOtp(GenerateOTPActivity.this,orderId, productId, true,userProfilId,pincode,cartBean, phoneNumber
						,selectedPaymentOption,selectedPaymentOptionName,paymentOptionId);

				break;
			case R.id.tv_verify:

				// Verify is blocked with a toast while any box is empty; the request is sent only
				// when all four hold text.
				if(etOtp1.getText().length() == 0 || etOtp2.getText().length() == 0 || etOtp3.getText().length() == 0 || etOtp4.getText().length() == 0){
					Toast.makeText(GenerateOTPActivity.this,getString(R.string.plz_enter_otp),Toast.LENGTH_SHORT).show();
				}
				else {
					// The boxes are joined in on-screen order, so "4", "7", "0" and "2" become
					// "4702".
					String otpEnterd = etOtp1.getText().toString() + etOtp2.getText().toString() + etOtp3.getText().toString() + etOtp4.getText().toString();
					new CartUtils().sendOTP(GenerateOTPActivity.this,orderId,otpEnterd,productId,cartBean,selectedPaymentOption,selectedPaymentOptionName,paymentOptionId);
				}
				break;

		}
	}

	public void doAfterOtpLimitReached() {
		// INVISIBLE rather than GONE keeps the resend link's space in the layout while it is
		// locked.
		findViewById(R.id.tv_resend_otp).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
		final TextView timer = (TextView) findViewById(R.id.tv_timer);
		timer.setVisibility(View.VISIBLE);
		// The preference holds seconds and defaults to 900, so by default millis is 900 × 1000 =
		// 900000.
		long millis = PrefsHelper.getInt(this,"cod_otp_limit_timer_value",900) * 1000;
		// get remaining minutes and seconds from miliseconds
		long secs = millis / 1000L;
		// The initial label is set before the timer starts, so it shows at once; 900000 ms gives
		// 900 s, which is 15 minutes and 0 seconds, shown as "15m 0s".
		long minutes = secs / 60L;
		secs = secs % 60L;
		String text = minutes + "m " + secs + "s";
		timer.setText(text);

		// Ticks every 1000 ms and rewrites the label from millisUntilFinished, using the same
		// minute and second split as above.
		new CountDownTimer(millis, 1000) {

			public void onTick(long millisUntilFinished) {
				try{
					long secs = (millisUntilFinished / 1000L);
					long minutes = secs / 60L;
					secs = secs % 60L;
					String text = minutes + "m " + secs + "s";
					timer.setText(text);
				}catch(Exception e){
					LogUtils.logException(e);
				}
			}

			// When the countdown ends, the timer and error text are hidden and the resend link is
			// shown again, so one more code can be requested.
			public void onFinish() {
				timer.setVisibility(View.GONE);
				findViewById(R.id.tv_error).setVisibility(View.GONE);
				findViewById(R.id.tv_resend_otp).setVisibility(View.VISIBLE);
			}
		}.start();

	}

	@Override
	public void onBackPressed() {
		// Only the order, product, cart and payment extras are passed back, with verify_otp_type
		// set to 0; the pincode, profile id and phone number are not included.
		Intent intent = new Intent(this, PaymentGatewayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("product_id", productId);
		intent.putExtra("selected_payment_option", selectedPaymentOption);
		intent.putExtra("extra_cart", cartBean);
		intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
		intent.putExtra("payment_option_id", paymentOptionId);
		intent.putExtra("verify_otp_type", 0);
		startActivity(intent);
		finish();
		// Besides finishing this screen, the cart screen is closed through CartUtils, so going
		// back leads to the payment screen rather than the cart.
		new CartUtils().finishCartScreen(this);
	}

	/**
	 * Tracks the Omniture State
	 */
	private void trackOTPScreen(){
		try {
			OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
			OmnitureTrackingHelper.OmnituereDataBuilder omnitureDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
			// An empty string is sent as the email when none is stored in preferences.
			String email = PrefsHelper.getString(GenerateOTPActivity.this, "email", "");
			omnitureDataBuilder.setPageType("OTP Page")
					.setPageName("Home:Checkout:Enter OTP")
					.metaLevProp("Checkout")
					.subLevpPop("Checkout:Enter OTP")
					.leafLevpPop("Checkout:Enter OTP")
					.setEvents("event35")
					.seEmailId(email)
					.omniTrackState(GenerateOTPActivity.this);
		} catch (Exception e) {
			// Tracking errors are printed and swallowed so that opening the screen never fails
			// because of analytics.
			e.printStackTrace();
		}
	}
}
