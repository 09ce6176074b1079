/*
 * Collects a four-digit order OTP, one digit per field, and sends it to CartApi2 for verification.
 * The order, cart and payment values are read from the launching intent in onCreate and passed
 * unchanged to verify, resend and the return to PaymentGatewayActivity. Text watchers move focus
 * forward as digits are typed. Key listeners move focus backward on a double backspace, sharing
 * one backspaceArmed flag. A countdown keeps the resend link hidden until it finishes.
 */
package com.veldania.activities.cart;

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

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.ui.CartHelper;

public class GenerateOTPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled left to right: each of the first three fields forwards focus to the next one, and the
     * fourth hides the keyboard.
     */
    private EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4;
    private CartBean cartBean;
    /**
     * Copied from the intent in onCreate and reused as-is by onClick and onBackPressed.
     */
    private String productId,orderId, userProfileId, pincode, phone;
    private String selectedPaymentOption,selectedPaymentOptionName, paymentOptionId;

    /**
     * Page-view analytics; any exception is only printed, so a tracking failure never stops the
     * screen from opening.
     */
    private void trackPageView() {
        try {
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder();
            String userEmail = PrefsHelper.getString(this, "email", "");

            pageEventBuilder.setPageType("OTP Page")
                    .setPage("Home:Checkout:Enter OTP")
                    .setMetaCategory("Checkout")
                    .setSubCategory("Checkout:Enter OTP")
                    .setLeafCategory("Checkout:Enter OTP")
                    .setEvents("event35")
                    .setEmail(userEmail).track(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the resend link and shows the error text and a countdown; onFinish reverses those
     * three visibilities once the time runs out.
     */
    public void startResendTimer() {
        findViewById(R.id.tv_resend_otp).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        final TextView timerView = (TextView) findViewById(R.id.tv_timer);
        timerView.setVisibility(View.VISIBLE);

        // The limit is in seconds, 900 unless the preference holds another value; with 900,
        // millisInFuture is 900000 and the first text is "15m 0s".
        int limitVal = PrefsHelper.getInt(this, "cod_otp_limit_timer_value", 900);

        long millisInFuture = limitVal * 1000;
        long time = millisInFuture / 1000;
        long minutes = time / 60;
        long seconds = time % 60;

        // Set before start() so the full time shows at once instead of waiting for the first tick.
        timerView.setText(minutes + "m " + seconds + "s");
        new CountDownTimer(millisInFuture, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    // Whole seconds left, split into minutes and seconds; for example, 61500 ms
                    // gives 61, which shows "1m 1s".
                    long difference = millisUntilFinished / 1000;
                    long minutes = difference / 60;
                    long seconds = difference % 60;
                    timerView.setText(minutes + "m " + seconds + "s");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            public void onFinish() {
                timerView.setVisibility(View.GONE);
                findViewById(R.id.tv_error).setVisibility(View.GONE);
                findViewById(R.id.tv_resend_otp).setVisibility(View.VISIBLE);
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back, and the close icon through onClick, reopen PaymentGatewayActivity with the same
        // order and payment extras, with verify_otp_type set to 0, then finish this screen.
        Intent intent = new Intent(this, PaymentGatewayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("selected_payment_option", selectedPaymentOption);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("selected_payment_option_name",selectedPaymentOptionName);
        intent.putExtra("payment_option_id", paymentOptionId);
        intent.putExtra("verify_otp_type", 0);
        startActivity(intent);
        finish();
        // Runs after finish(), which only schedules teardown, so this activity is still a usable
        // context for the call.
        CartHelper.getInstance().broadcastPlaceOrder(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.tv_verify:
                // verify the entered OTP
                if (otpDigit1.getText().length() == 0 || otpDigit2.getText().length() == 0 || otpDigit3.getText().length() == 0 || otpDigit4.getText().length() == 0) {
                    Toast.makeText(this, getString(R.string.plz_enter_otp), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Digits are joined in field order, so "1", "2", "3", "4" become "1234".
                String otpValue = otpDigit1.getText().toString() + otpDigit2.getText().toString() + otpDigit3.getText().toString()+ otpDigit4.getText().toString();
                new CartApi2().verifyOtp(GenerateOTPActivity.this, orderId, otpValue, productId, cartBean, selectedPaymentOption,selectedPaymentOptionName,paymentOptionId);
                break;


            case R.id.tv_resend_otp:
                // Clearing the fields fires the watchers with empty text, and empty text never
                // moves focus.
                otpDigit1.setText("");
                otpDigit2.setText("");
                otpDigit3.setText("");
                otpDigit4.setText("");
                CartTracker.trackResendOtp(this, cartBean);
                // Resends with the flag true and the same order, profile, pincode, phone and
                // payment values given to this screen.
                new CartApi2().sendOtpForOrder(this, orderId, productId, true, userProfileId, pincode, cartBean, phone, selectedPaymentOption,selectedPaymentOptionName, paymentOptionId);
                break;
        }
    }
    // set by a backspace on an empty field; a second backspace moves to the previous field
    boolean backspaceArmed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_generate_otp);
        findViewById(R.id.tv_resend_otp).setOnClickListener(this);
        findViewById(R.id.tv_verify).setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);


        TextView otpText = (TextView) findViewById(R.id.tv_otp_txt);

        phone = getIntent().getStringExtra("extra_phone");
        if (phone == null) {
            otpText.setText(getString(R.string.sent_otp_msg));
        } else {
            otpText.setText(Html.fromHtml("An OTP has been sent to <b>" + phone + "</b> \nto verify this order"));
        }

        otpDigit1 = (EditText) findViewById(R.id.et_otp_1);
        otpDigit2 = (EditText) findViewById(R.id.et_otp_2);
        otpDigit3 = (EditText) findViewById(R.id.et_otp_3);
        otpDigit4 = (EditText) findViewById(R.id.et_otp_4);

        orderId = getIntent().getStringExtra("orderId");
        productId = getIntent().getStringExtra("product_id");
        userProfileId = getIntent().getStringExtra("user_profile_id");
        pincode = getIntent().getStringExtra("pincode");
        phone = getIntent().getStringExtra("extra_phone");
        cartBean = (CartBean) getIntent().getParcelableExtra("extra_cart");
        selectedPaymentOption = getIntent().getStringExtra("selected_payment_option");
        selectedPaymentOptionName = getIntent().getStringExtra("selected_payment_option_name");
        paymentOptionId = getIntent().getStringExtra("payment_option_id");

        // Each watcher gets the field that should take focus next; null marks the last field.
        otpDigit1.addTextChangedListener(new OtpTextWatcher(otpDigit2));
        otpDigit2.addTextChangedListener(new OtpTextWatcher(otpDigit3));
        otpDigit3.addTextChangedListener(new OtpTextWatcher(otpDigit4));
        otpDigit4.addTextChangedListener(new OtpTextWatcher(null));

        // Backspace on the last field: the first press on an empty field sets backspaceArmed, and
        // the next one moves focus to field 3 and clears it. Returning false lets the normal
        // delete still run.
        otpDigit4.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.d("APP","setOnKeyListener");

                EditText et=(EditText)v;

                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    // A backspace while the field still has text resets the flag, so deleting a
                    // digit never also jumps back.
                    if(et.length()==0){
                        if(backspaceArmed){
                            otpDigit3.requestFocus();
                            otpDigit3.setText("");
                            backspaceArmed=false;
                        }else
                        {
                            backspaceArmed=true;

                        }
                    }else
                    {
                        backspaceArmed=false;
                    }
                }
                return false;
            }
        });

        // Same double-backspace rule as field 4, moving back to field 2.
        otpDigit3.setOnKeyListener(new View.OnKeyListener()
        {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    EditText et = (EditText) v;
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et.length() == 0) {
                            if (backspaceArmed) {
                                otpDigit2.requestFocus();
                                otpDigit2.setText("");
                                backspaceArmed = false;
                            } else {
                                backspaceArmed = true;

                            }
                        } else {
                            backspaceArmed = false;
                        }
                    }

                    return false;
                }
        });

        // Same rule again, moving back to field 1; field 1 has no key listener because nothing
        // lies before it.
        otpDigit2.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                EditText et=(EditText)v;
                if (keyCode == KeyEvent.KEYCODE_DEL)
                {
                    if(et.length()==0){
                        if(backspaceArmed){
                            otpDigit1.requestFocus();
                            otpDigit1.setText("");
                            backspaceArmed=false;
                        }else
                        {
                            backspaceArmed=true;

                        }
                    }else
                    {
                        backspaceArmed=false;
                    }
                }

                return false;
            }
        });


        trackPageView();
    }


    /**
     * Watches one digit field and acts only after its text has changed.
     */
    class OtpTextWatcher implements TextWatcher {

        EditText nextField;

        OtpTextWatcher(EditText nextField) {
            this.nextField = nextField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text moves focus to nextField; in the last field it hides the keyboard.
            // Empty text, from a delete or a clear, does nothing.
            if (nextField != null) {
                if (s.length() > 0) {
                    nextField.requestFocus();
                }
            } else {
                if (s.length() > 0) {
                    AppUtils2.hideKeyboard(GenerateOTPActivity.this);
                }
            }
        }
    }
}
