/*
 * Lets the user confirm their identity with either a one-time code or their account password and,
 * on success, opens AddBankAccountFragment with the arguments this fragment received. The radio
 * group picks the mode, and each mode change reconfigures the single input field. Choosing OTP
 * immediately sends a code request. The verify button checks the field and then calls either the
 * OTP check or the password login. The progress dialog field and the input views are shared
 * between the network callbacks and the click handlers.
 */
package com.veldania.fragments.myaccount;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankingDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup radioGroup;
    private EditText inputField;
    private TextInputLayout inputLayout;
    private TextView resendOtpView;
    private ImageView showPassIcon;
    private LoadingDialog progressDialog;
    /**
     * Arguments captured in onCreate and passed unchanged to AddBankAccountFragment after either
     * verification path succeeds.
     */
    private Bundle savedArguments;
    /**
     * Toggle state for the show/hide icon; it is flipped on each icon tap and is not reset when
     * the mode changes.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedArguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banking_details_login_otp, container, false);
        radioGroup = rootView.findViewById(R.id.radio_grp_banking_details);
        inputField = rootView.findViewById(R.id.et_banking_details_enter_pwd);
        inputLayout = rootView.findViewById(R.id.til_banking_details_enter_pwd);
        resendOtpView = rootView.findViewById(R.id.tv_banking_details_resend_otp);
        TextView verifyBtn = rootView.findViewById(R.id.btn_banking_details_verify);

        radioGroup.setOnCheckedChangeListener(this);
        resendOtpView.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);

        showPassIcon = rootView.findViewById(R.id.img_show_pass);
        showPassIcon.setOnClickListener(this);
        inputField.addTextChangedListener(new ErrorClearingTextWatcher());

        // The preference defaults to true, so when it was never stored the password option is
        // hidden and OTP is forced.
        boolean disablePassword = PrefsHelper.getBoolean(getActivity(), "disable_login_via_password", true);
        if (disablePassword) {
            rootView.findViewById(R.id.rg_banking_details_pwd).setVisibility(View.GONE);
            // performClick checks the OTP radio button, which fires onCheckedChanged because the
            // listener was attached above; this sends an OTP request as soon as the view is
            // created.
            rootView.findViewById(R.id.rg_banking_details_otp).performClick();
        }
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Masks the field on every mode switch, whatever the eye icon last did.
        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance()); // Reset the transformation method.
        if (checkedId == R.id.rg_banking_details_otp) {
            inputLayout.setError(null);
            inputLayout.setHint("Enter OTP");
            // Numeric-only input for the code, while the password branch uses masked text input.
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            resendOtpView.setVisibility(View.VISIBLE);
            showPassIcon.setVisibility(View.GONE);
            // An OTP is requested on every switch to OTP mode, not only on the first.
            requestOtp();
            // Clearing the text fires ErrorClearingTextWatcher, which removes any error; the
            // OTP-sent notice arrives later from the response callback, so it is not wiped by this
            // line.
            inputField.setText("");
        } else if (checkedId == R.id.rg_banking_details_pwd) {
            inputLayout.setError(null);
            inputLayout.setHint("Enter Password");
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            resendOtpView.setVisibility(View.GONE);
            showPassIcon.setVisibility(View.VISIBLE);
            inputField.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The three view checks are independent ifs, so exactly one branch applies per click
        // because each view has its own id.
        if (v.getId() == R.id.tv_banking_details_resend_otp) {
            requestOtp();
        }

        if (v.getId() == R.id.btn_banking_details_verify) {
            AppUtils2.hideKeyboard(getActivity());
            // Verification follows the currently checked radio button; if neither is checked,
            // nothing is sent.
            if (radioGroup.getCheckedRadioButtonId() == R.id.rg_banking_details_otp) {
                // Whitespace-only input counts as empty, so "  " shows the error instead of
                // calling the server.
                if (inputField.getText().toString().trim().length() == 0) {
                    inputLayout.setError(getString(R.string.error_otp_cannot_be_empty));
                } else {
                    verifyOtp();
                }
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.rg_banking_details_pwd) {
                if (inputField.getText().toString().trim().length() == 0) {
                    inputLayout.setError(getString(R.string.error_password_cannot_be_empty));
                } else {
                    submitPassword();
                }
            }
        }

        if (v.getId() == R.id.img_show_pass) {
            // When the flag is true the text is shown plainly and the flag is cleared; when false
            // the text is masked and the flag is set, with the icon swapped to match.
            if (passwordVisible) {
                passwordVisible = false;
                showPassIcon.setImageResource(R.drawable.ic_visibility);
                // show password...
                inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                inputField.setSelection(inputField.getText().length());
            } else {
                passwordVisible = true;
                showPassIcon.setImageResource(R.drawable.ic_visibility_pass_off);
                // hide password...
                inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputField.setSelection(inputField.getText().length());
            }
        }
    }

    private void requestOtp() {
        // Each call replaces the shared progressDialog field, and the callbacks read that field
        // when they run, so they dismiss whichever dialog it holds at that moment.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();
        progressDialog.setCancelable(false);
        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public String parseResponse(String response) {
                try {
                    // A status of "200", compared case-insensitively, is the only outcome that
                    // shows the sent notice; any other status or unparsable body is ignored apart
                    // from logging.
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        String status = JsonUtils.optString("status", obj);

                        if ("200".equalsIgnoreCase(status)) {
                            if (getActivity() != null) {
                                // The notice touches views, so it is posted with runOnUiThread,
                                // and it is skipped when the fragment is no longer attached to an
                                // activity.
                                getActivity().runOnUiThread(this::showOtpSentMessage);
                            }
                        }
                    }
                } catch (final Exception e) {
                    LogUtils.logException(e);
                }
                return response;
            }

            private void showOtpSentMessage() {
                try {
                    final String mailId = PrefsHelper.getString(getActivity(), "email", "");
                    final String contactNum = PrefsHelper.getString(getActivity(), "phone", "");

                    // Uses the error slot as a black-text hint; with email "a@b" and phone "123"
                    // it reads "a@b/123", and with an empty phone only the email is shown.
                    if (AppUtils2.isNotEmpty(contactNum)) {
                        inputLayout.setError(Html.fromHtml("<font color='black'>Please enter the OTP sent to <b>" + "" + mailId + "/" + contactNum + "" + "</b></font>"));
                    } else {
                        inputLayout.setError(Html.fromHtml("<font color='black'>Please enter the OTP sent to <b>" + "" + mailId + "" + "</b></font>"));
                    }
                } catch (final Exception e) {
                    LogUtils.logException(e);
                }
            }
        };

        // The request targets the stored user id, and the stored email and phone are nested under
        // "email.to" and "sms.phone"; missing preferences become empty strings.
        JSONObject params = new JSONObject();
        final String mailId = PrefsHelper.getString(getActivity(), "email", "");
        final String phone = PrefsHelper.getString(getActivity(), "phone", "");
        final String uid = PrefsHelper.getString(getActivity(), "user_id", "");
        try {
            params.put("domain", "user");
            params.put("module", "bank");
            params.put("type", "user_id");
            params.put("value", uid);
            params.put("platform", "A");
            params.put("otp_length", 4);
            params.put("otp_expiry", 3600);

            JSONObject emailJson = new JSONObject();
            emailJson.put("to", mailId);

            params.put("email", emailJson);
            JSONObject phoneJson = new JSONObject();
            phoneJson.put("phone", phone);
            params.put("sms", phoneJson);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester<String> tokenRequester = new TokenRequester<>(getActivity(), responseListener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(params.toString());
        tokenRequester.setUseTokenParams(true);
        tokenRequester.fetch(ServiceUrls.sendOtpUrl);
    }

    private void verifyOtp() {
        // This dialog is local to the call, unlike the shared field used by requestOtp and
        // submitPassword.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), "", "Verifying Please wait...");
        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                String status = "";
                String message = "";
                try {
                    if (response != null) {
                        JSONObject object = new JSONObject(response);
                        status = JsonUtils.optString("status", object);
                        message = JsonUtils.optString("message", object);
                        // A status of "200" hides the keyboard and stacks AddBankAccountFragment
                        // on top of this one; any other status shows a toast.
                        if (status.equalsIgnoreCase("200")) {
                            AppUtils2.hideKeyboard(getActivity());
                            Fragment f = new AddBankAccountFragment();
                            f.setArguments(savedArguments);
                            if (getActivity() != null) {
                                // add keeps this fragment underneath, and the back-stack entry
                                // lets Back return here; commitAllowingStateLoss does not throw if
                                // the activity state has already been saved.
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, f)
                                        .addToBackStack(AddBankAccountFragment.class.getName()).commitAllowingStateLoss();
                            }

                        } else if (AppUtils2.isNotEmpty(message)) {
                            Toast.makeText(getActivity(), "Please enter the correct OTP.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                // Stops before getString, which needs the fragment to be attached to a context.
                if (!isAdded())
                    return;
                // The message depends on the current connectivity check, not on the contents of
                // the VolleyError.
                if (AppUtils2.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String parseResponse(String response) {
                return response;
            }
        };
        // Stays empty for blank input, although onClick only calls this method when the trimmed
        // field is non-empty.
        String otpString = "";
        if (!inputField.getText().toString().trim().isEmpty()) {
            otpString = inputField.getText().toString().trim();
        }
        // The body uses the same module, type and value as requestOtp, so the server can match the
        // code to the request that sent it.
        final String uid = PrefsHelper.getString(getActivity(), "user_id", "");
        JSONObject params = new JSONObject();
        try {
            params.put("platform", "A");
            params.put("otp", otpString);
            params.put("module", "bank");
            params.put("type", "user_id");
            params.put("value", uid);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<String> tokenRequester = new TokenRequester<>(getActivity(), responseListener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(params.toString());
        tokenRequester.setUseTokenParams(true);
        tokenRequester.fetch(ServiceUrls.otpVerificationUrl);
    }

    private void submitPassword() {
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();
        progressDialog.setCancelable(false);

        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss(progressDialog);
                // Navigates only on the exact string "success", which parseResponse below returns
                // when the server status is "success".
                if ("success".equals(result)) {
                    Fragment f = new AddBankAccountFragment();
                    f.setArguments(savedArguments);
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, f)
                                .addToBackStack(AddBankAccountFragment.class.getName()).commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only close the dialog; no message is shown to the user.
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public String parseResponse(String response) {
                // Stays "fail" if parsing throws before the message is read, so a non-JSON body
                // never equals "success".
                String message = "fail";
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = JsonUtils.optString("status", obj);
                    message = JsonUtils.optString("message", obj);

                    if ("fail".equals(status)) {
                        JSONObject extraObject = JsonUtils.getJsonObject("extra", obj);
                        if (extraObject != null) {
                            // The message is taken from the last entry of "errors", and it is
                            // shown only when the array has exactly one entry; with two entries
                            // nothing is shown, but "fail" is still returned.
                            JSONArray array = JsonUtils.getJsonArray("errors", extraObject);

                            if (array != null && array.length() > 0) {
                                int length = array.length();
                                JSONObject json = array.getJSONObject(length - 1);
                                String msgFromServer = json.getString("message");

                                if (length == 1 && getActivity() != null) {
                                    // The lambda posts the message to the UI thread, and it is
                                    // skipped when the fragment has no activity.
                                    getActivity().runOnUiThread(() -> showError(msgFromServer));
                                }
                            }
                        }
                        // Any "fail" status returns "fail", whether or not an error message was
                        // displayed.
                        return "fail";
                    } else if ("success".equals(status)) {
                        return "success";
                    }
                } catch (final Exception e) {
                    LogUtils.logException(e);
                }
                // Any other status returns the server's message text, so onSuccess navigates only
                // if that text is exactly "success".
                return message;
            }

            private void showError(final String msg) {
                try {
                    inputLayout.setError(msg);
                } catch (final Exception e) {
                    LogUtils.logException(e);
                }
            }
        };

        JSONObject params = new JSONObject();
        ApiUrls apiUrls = new ApiUrls();
        String url = apiUrls.loginUrl();
        try {
            // The login body uses the stored email as the login name, the trimmed password after
            // AppUtils2.md5Hex, and the device's Android id after Base64 encoding.
            params.put("key", "YOUR_API_KEY");
            params.put("user_login", PrefsHelper.getString(getActivity(), "email", ""));
            params.put("password", AppUtils2.md5Hex(inputField.getText().toString().trim()));
            params.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(getActivity())));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<String> tokenRequester = new TokenRequester<>(getActivity(), responseListener);
        tokenRequester.setMethod(Request.Method.POST);
        tokenRequester.setRequestBody(params.toString());
        // This request is configured with setNetworkRetryAllowed and setTokenAuth, while the two
        // OTP requests use setUseTokenParams instead.
        tokenRequester.setNetworkRetryAllowed(true);
        tokenRequester.setTokenAuth(true);
        tokenRequester.fetch(url);
    }

    /**
     * Clears the input error whenever the text changes.
     */
    private class ErrorClearingTextWatcher implements TextWatcher {

        /**
         * Required by TextWatcher; only afterTextChanged does any work.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including setText(""), so typing also removes the black OTP-sent
            // notice that shares this error slot.
            inputLayout.setError(null);
        }
    }
}
