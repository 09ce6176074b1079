/*
 * Asks for an email address to link to a Facebook sign-in, checks it, posts it to the server and,
 * on success, opens OTP verification. The Continue click runs checkValidation, then verifyEmailId,
 * whose NetworkRequest reports back to MyNetworkResponse. parseData turns the reply into either
 * "success" or a message, and onResponse opens VerifyOtpActivity only for "success". When that
 * screen returns a success status, this one forwards the result to its own caller and finishes.
 * The cart and login flags read from the launching intent are passed along unchanged.
 */
package com.veldania.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbLinkEmailActivity extends VeldaniaBaseActivity implements View.OnClickListener {
    private static final String SCREEN_NAME = "FB Link Email";
    private EditText etEmailId;
    private TextInputLayout tilEmailId;
    private LoadingDialog progressDialog;
    /**
     * emailId is set in checkValidation and reused in onResponse as the user_login extra;
     * toastMessage is shared between parseNetworkResponse and the UI-thread Runnable that shows
     * it.
     */
    private String emailId, toastMessage;
    private boolean isFromCart, isFromLogin;
    private CartBean cartBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_link_email);

        // Extras that are missing leave the flags false and cartBean null.
        if (getIntent() != null) {
            isFromCart = getIntent().getBooleanExtra("extra_is_from_cart", false);
            cartBean = getIntent().getParcelableExtra("extra_cart");
            isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
        }
        // Toolbar setup is wrapped so a missing action bar is only logged and does not stop the
        // screen from loading.
        try {
            setToolBar("Email Required");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_fb);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        etEmailId = findViewById(R.id.et_emailid);
        tilEmailId = findViewById(R.id.til_emailid);
        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        etEmailId.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                checkValidation();
                break;
        }
    }

    private void checkValidation() {
        AppUtils2.hideKeyboard(this);
        emailId = etEmailId.getText().toString().trim();
        if (emailId.length() == 0) {
            tilEmailId.setError(getString(R.string.error_email_cannot_be_empty));
        } else if (!CommonUtils.isValidEmail(emailId)) {
            tilEmailId.setError(getString(R.string.error_invalid_emailid));
        } else {
            verifyEmailId(emailId);
        }
    }

    private void verifyEmailId(String emailId) {
        // Not cancelable, so the user cannot dismiss it while the request runs; onResponse or
        // onError dismisses it.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        JSONObject reqObj = new JSONObject();
        SOAUrlBuilder urlBuilder = new SOAUrlBuilder();
        String url = urlBuilder.getFbLinkEmailUrl();
        try {
            reqObj.put("key", "YOUR_API_KEY");
            reqObj.put("email", emailId);
            reqObj.put("android_id", CommonUtils.encodeToBase64(AppUtils2.getAndroidId(FbLinkEmailActivity.this)));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The request is a POST with the JSON body, retry enabled and the SOA flag set;
        // MyNetworkResponse receives both the parsed result and any error.
        NetworkRequest<String> alertNow = new NetworkRequest<>(this, String.class, new MyNetworkResponse());
        alertNow.setRequestMethod(Request.Method.POST);
        alertNow.setBody(reqObj.toString());
        alertNow.setRetry(true);
        alertNow.setSoaRequest(true);
        alertNow.execute(url);
    }

    class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
        private String type;

        /**
         * A null result or malformed JSON yields the fixed text "Error In Verifying Email".
         * onResponse ignores that text because it is not "success". parseNetworkResponse posts its
         * toasts through runOnUiThread, so this method can run off the UI thread.
         */
        @Override
        public String parseData(String result) {
            if (result != null) {
                try {
                    return parseNetworkResponse(result);
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
            }
            return "Error In Verifying Email";
        }

        @Override
        public void onResponse(String data) {
            LoadingDialog.dismiss(progressDialog);
            // Only the exact string "success" moves on; any other returned message leaves the user
            // on this screen, after any toast shown during parsing.
            if (data.equals("success")) {
                Intent intent = new Intent(FbLinkEmailActivity.this, VerifyOtpActivity.class);
                // Type 5 and the link flag are passed to the OTP screen; onActivityResult here
                // does not check request code 106.
                intent.putExtra("verify_otp_type", 5);
                intent.putExtra("is_from_fb_email_link", true);
                intent.putExtra("extra_is_from_cart", isFromCart);
                intent.putExtra("is_from_login", isFromLogin);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("user_login", emailId);
                startActivityForResult(intent, 106);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            // The toast tells the user whether the failure looks like a server problem or a lost
            // connection.
            if (AppUtils2.isNetworkAvailable(FbLinkEmailActivity.this))
                Toast.makeText(FbLinkEmailActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(FbLinkEmailActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }

        /**
         * Trace: status "fail" with extra.errors [{message:"A"},{message:"B"}] shows and returns
         * "B". Status "success" with a data object shows misc_data[0].message if there is one and
         * returns "success". Any other case returns the top-level message.
         */
        private String parseNetworkResponse(String result) throws JSONException {
            JSONObject jsonObjBase = new JSONObject(result);
            String responseStatus = JsonUtils.optString("status", jsonObjBase);
            toastMessage = JsonUtils.optString("message", jsonObjBase);
            if (responseStatus != null && "fail".equals(responseStatus)) {
                JSONObject jsonObjextra = JsonUtils.getJsonObject("extra", jsonObjBase);
                if (jsonObjextra != null) {
                    JSONArray jsonArrayErr = JsonUtils.getJsonArray("errors", jsonObjextra);
                    if (jsonArrayErr != null && jsonArrayErr.length() > 0) {
                        int arrLen = jsonArrayErr.length();
                        // Only the last entry's message is used when the server sends several
                        // errors.
                        toastMessage = jsonArrayErr.getJSONObject(arrLen - 1).getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FbLinkEmailActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } else if (responseStatus != null && "success".equals(responseStatus)) {
                JSONObject jsonObjdata = JsonUtils.getJsonObject("data", jsonObjBase);
                if (jsonObjdata != null) {
                    JSONArray jsonArrayMiscData = JsonUtils.getJsonArray("misc_data", jsonObjdata);
                    if (jsonArrayMiscData != null && jsonArrayMiscData.length() > 0) {
                        JSONObject jsonObjMiscData = jsonArrayMiscData.getJSONObject(0);
                        final String message = jsonObjMiscData.getString("message");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(FbLinkEmailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Success is reported whenever a data object exists, even with no misc_data to
                    // show.
                    toastMessage = "success";
                }
            }
            return toastMessage;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only a "status" extra equal to "success", ignoring case,
        // passes the OTP screen's intent back as RESULT_OK and closes this screen.
        if (data != null && data.getStringExtra("status").equalsIgnoreCase("success")) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clears the validation error as soon as the user edits the field.
            tilEmailId.setError(null);
        }
    }
}
