/*
 * Lets a user enter a 10-digit phone number, prefilled from the stored "phone" preference, and
 * posts it to the update-phone OTP endpoint. When the server reports success, the number is saved
 * and VerifyOtpActivity starts with request code 104 and the entry-flow flags. A "success" status
 * coming back is forwarded as this screen's result and the screen finishes. Skip and back both
 * leave through takeToHome, which sets a result that depends on the entry flags. The flags are
 * read once in onCreate and kept in fields for both exits.
 */
package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.cart.CartBean;
import com.veldania.eventbus.EventBus;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneNoActivity extends VeldaniaBaseActivity implements View.OnClickListener {
    private EditText etUpdatePhone;
    private TextInputLayout tilUpdatePhone;
    private boolean isFromCart;
    private CartBean cartBean;
    private LoadingDialog progressDialog;
    private boolean isFromLogin;

    private boolean isFromResale;
    private TextView tvSkip;
    private boolean isFromReferalScreen;
    private boolean isFromPDPGetLikerList;
    private boolean isFromHomeLikeNow;
    private boolean isFromPDPGetLikesInvite;
    private boolean isFromPDPGetLikeNow;
    private boolean isFromHomeLikeVerifyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_update_phone);

        setToolBar("Update Your Phone");

        // Flags are read only when extras exist; otherwise every flag stays false and cartBean
        // stays null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
            isFromResale = getIntent().getBooleanExtra("is_from_c2b", false);
            isFromReferalScreen = getIntent().getBooleanExtra("is_from_register_now_n_earn", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromPDPGetLikesInvite = getIntent().getBooleanExtra("is_from_get_friends_like_invite", false);
            isFromPDPGetLikerList = getIntent().getBooleanExtra("is_from_get_friends_liker_list", false);
            isFromPDPGetLikeNow = getIntent().getBooleanExtra("is_from_get_friends_like_now", false);
            isFromHomeLikeNow= getIntent().getBooleanExtra("is_from_home_like_now", false);
            isFromHomeLikeVerifyPhone= getIntent().getBooleanExtra("is_from_home_like_verify_phone", false);
        }

        tilUpdatePhone = (TextInputLayout) findViewById(R.id.til_update_phone);
        etUpdatePhone = (EditText) findViewById(R.id.et_update_phone);

        // The watcher clears any validation error as soon as the text changes.
        etUpdatePhone.addTextChangedListener(new MyTextWatcher());
        String phoneNumber = PrefsHelper.getString(this, "phone", "").trim();
        if (phoneNumber.length() > 0) {
            etUpdatePhone.setText(phoneNumber);
            // Puts the cursor after the prefilled number.
            etUpdatePhone.setSelection(etUpdatePhone.getText().length());
        }

        findViewById(R.id.tv_update_phone).setOnClickListener(this);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackUpdateMobileState("Update mobile");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_update_phone) {
            checkValidation();
        } else if (id == R.id.tv_skip) {
            takeToHome();
        }
    }

    private void takeToHome() {
        try {
            AppUtils2.hideKeyboard(UpdatePhoneNoActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Asks for a profile refresh only when logged in; any exception from the bus is logged so
        // the screen can still close.
        if (PrefsHelper.getBoolean(UpdatePhoneNoActivity.this, "login_status_new", false)) {
            try {
                EventBus.getInstance().post("request_profile_data", "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The first matching flag decides the result. Cart, resale and referral callers each get
        // RESULT_OK with status "success", and the resale path also posts a "c2blogin" event.
        if (isFromCart) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
        } else if (isFromResale) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
            EventBus.getInstance().post("c2blogin", "");
        } else if (isFromReferalScreen) {
            Intent intent = new Intent();
            intent.putExtra("status", "success");
            setResult(RESULT_OK, intent);
        }else if (isFromPDPGetLikerList || isFromPDPGetLikesInvite || isFromPDPGetLikeNow) {
            Intent intent = new Intent();
            if (isFromPDPGetLikerList)
                setResult(111, intent);
            else if (isFromPDPGetLikesInvite) {
                setResult(110, intent);
            } else if (isFromPDPGetLikeNow) {
                setResult(112, intent);
            }


        }
        else {
            // Unlike the branches above no status extra is attached.
            setResult(RESULT_OK);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }


        // Every branch ends here, so skipping always closes this screen.
        finish();
    }

    /**
     * An empty entry gets the empty-field error. Otherwise the trimmed text must be exactly ten
     * ASCII digits: "9876543210" passes, while "98765 43210" or "+919876543210" gets the
     * invalid-number error.
     */
    private void checkValidation() {
        AppUtils2.hideKeyboard(UpdatePhoneNoActivity.this);
        String userLogin = etUpdatePhone.getText().toString().trim();
        if (userLogin.length() == 0) {
            tilUpdatePhone.setError(getString(R.string.error_mobile_cannot_be_empty));
        } else {
            if (userLogin.matches("^[0-9]*$") && userLogin.matches("[0-9]{10}")) {
                updatePhoneNumber();

            } else {
                tilUpdatePhone.setError(getString(R.string.error_invalid_mobile));
            }
        }
    }

    private void updatePhoneNumber() {
        // The dialog cannot be cancelled, so the user waits for either onResponse or onError, both
        // of which dismiss it.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        JSONObject jsonUpdatePhoneObject = new JSONObject();

        String url = new SOAUrlBuilder().getUpdatePhoneSendOTPUrl();

        try {
            // The body sends the stored user id, the trimmed phone text, passwordmandatory "0" and
            // an empty password field.
            jsonUpdatePhoneObject.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            jsonUpdatePhoneObject.put("phone", etUpdatePhone.getText().toString().trim());
            jsonUpdatePhoneObject.put("passwordmandatory", "0");
            jsonUpdatePhoneObject.put("password", "");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest<String> networkRequest = new NetworkRequest<>(this, String.class, new MyNetworkResponse());
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(jsonUpdatePhoneObject.toString());
        networkRequest.setSoaRequest(true);
        // Handling continues in MyNetworkResponse.
        networkRequest.execute(url);
    }

    /**
     * parseData turns the raw body into either the sentinel "success" or a message to show.
     * onResponse branches on that string, and onError covers transport failures.
     */
    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        @Override
        public String parseData(String data) {
            // A null body, a JSON error or a null message all produce the fallback "Error in
            // Update Phone".
            if (data != null) {
                try {
                    String message = parseNetworkResponse(data);
                    if (message != null) return message;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error in Update Phone";
        }

        @Override
        public void onResponse(String data) {
            LoadingDialog.dismiss(progressDialog);

            // "success" is the sentinel set by parseNetworkResponse. Any other text is shown
            // verbatim in a toast and the user stays on this screen.
            if (data.equals("success")) {
                trackUpdateMobileSuccess();
                replaceScreen();
            } else {
                Toast.makeText(UpdatePhoneNoActivity.this, data, Toast.LENGTH_SHORT).show();
            }

        }


        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);

            // The toast text depends on connectivity: a server error if the network is up, a
            // no-connection message if not.
            if (AppUtils2.isNetworkAvailable(UpdatePhoneNoActivity.this)) {
                Toast.makeText(UpdatePhoneNoActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UpdatePhoneNoActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * For status "fail", the message comes from the first entry of extra.errors when present,
         * otherwise the top-level message. For example,
         * {"status":"fail","extra":{"errors":[{"message":"Invalid"}]}} yields "Invalid". If that
         * first entry lacks "message", getString throws, and parseData falls back.
         */
        private String parseNetworkResponse(String networkResponse) throws JSONException {
            JSONObject responseObj = new JSONObject(networkResponse);

            String status = JsonUtils.optString("status", responseObj);
            String message = JsonUtils.optString("message", responseObj);

            if (status != null && "fail".equals(status)) {
                JSONObject extraObject = JsonUtils.getJsonObject("extra", responseObj);
                if (extraObject != null) {
                    JSONArray errorArray = JsonUtils.getJsonArray("errors", extraObject);

                    if (errorArray != null && errorArray.length() > 0) {
                        JSONObject errorObject = errorArray.getJSONObject(0);
                        message = errorObject.getString("message");
                    }
                }
            } else if (status != null && "success".equals(status)) {
                message = "success";
                // The number is stored during parsing, before onResponse starts the OTP screen.
                PrefsHelper.putString(UpdatePhoneNoActivity.this, "phone", etUpdatePhone.getText().toString().trim());
            }
            return message;
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            tilUpdatePhone.setError(null);
        }
    }

    /**
     * is_from_update_phone and is_from_login are always true here and verify_otp_type is always 3.
     * The other flags and the cart are passed through as received.
     */
    private void replaceScreen() {

        AppUtils2.hideKeyboard(UpdatePhoneNoActivity.this);
        Intent verifyOTPIntent = new Intent(UpdatePhoneNoActivity.this, VerifyOtpActivity.class);
        verifyOTPIntent.putExtra("user_login", etUpdatePhone.getText().toString().trim());
        verifyOTPIntent.putExtra("verify_otp_type", 3);
        verifyOTPIntent.putExtra("extra_is_from_cart", isFromCart);
        verifyOTPIntent.putExtra("extra_cart", cartBean);
        verifyOTPIntent.putExtra("is_from_update_phone", true);
        verifyOTPIntent.putExtra("is_from_login", true);
        verifyOTPIntent.putExtra("is_from_register_now_n_earn", isFromReferalScreen);

        verifyOTPIntent.putExtra("is_from_get_friends_liker_list", isFromPDPGetLikerList);
        verifyOTPIntent.putExtra("is_from_get_friends_like_invite", isFromPDPGetLikesInvite);
        verifyOTPIntent.putExtra("is_from_get_friends_like_now", isFromPDPGetLikeNow);
        verifyOTPIntent.putExtra("is_from_home_like_now", isFromHomeLikeNow);
        verifyOTPIntent.putExtra("is_from_home_like_verify_phone", isFromHomeLikeVerifyPhone);

        startActivityForResult(verifyOTPIntent, 104);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    /**
     * requestCode is not checked. Any returned intent with status "success" (case-insensitive) is
     * forwarded unchanged as RESULT_OK, and the screen closes; otherwise it stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String status = data.getStringExtra("status");
            if ("success".equalsIgnoreCase(status)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit as the skip button.
        takeToHome();
    }

    /**
     * Runs from onResume, so the page state is tracked again each time the screen returns from the
     * OTP screen. Failures are only logged.
     */
    private void trackUpdateMobileState(String pageState) {
        try {
            OmnitureTrackingHelper.OmnituereDataBuilder dataBuilder = new OmnitureTrackingHelper().new OmnituereDataBuilder()
                    .setPageName(pageState);
            dataBuilder.omniTrackState(UpdatePhoneNoActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Records the success action; tracking exceptions are logged so the move to the OTP screen
     * still happens.
     */
    private void trackUpdateMobileSuccess() {
        try {
            OmnitureTrackingHelper.OmnituereDataBuilderTrackAction dataBuilderTrackAction = new OmnitureTrackingHelper().new OmnituereDataBuilderTrackAction()
                    .setAppClick("mobile update success")
                    .setLinkName("Update phone");
            dataBuilderTrackAction.omniTrackAction(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


}
