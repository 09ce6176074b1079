/*
 * Edits the signed-in user's profile. The screen is prefilled from a JSON string passed in the
 * launching intent, checked when Save is tapped, and sent as a PUT to the profile details service.
 * onCreate binds the views and fills the fields. onSaveClicked runs the three validators and then
 * submitProfile, whose listener reduces the reply to its status string and passes it to
 * onProfileUpdated. On success the names, email and gender are written to shared preferences and
 * the activity finishes with RESULT_OK. The gender field is shared state: it is set from the
 * intent data, the stored preference and the radio group, and read on submit and on save.
 */
package com.veldania.activities.myaccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.properties.ServiceUrls;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.view.LoadingDialog;

import java.util.Hashtable;

import org.json.JSONObject;

public class UpdateMyProfileActivity extends BaseActivity {

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText phoneInput;
    /**
     * Gender code sent in the request. It defaults to "M", is overwritten in onCreate first by the
     * intent data and then by the stored preference, and later changes with the radio group.
     */
    private String gender = "M";
    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilPhone;
    /**
     * Read from the "edit_phone_allowed" extra, which defaults to true when absent. When false,
     * the phone field is locked, the email field is made editable and the email is added to the
     * request body.
     */
    private boolean editPhoneAllowed = true;

    /**
     * Receives the status string from parseResponse, which is "failed" when the reply could not be
     * parsed. Any other non-null status counts as success and becomes the toast text.
     */
    private void onProfileUpdated(String response) {
        try {
            if (response != null && !"failed".equalsIgnoreCase(response)) {
                SharedPreferences.Editor editor = PrefsHelper.getPrefs(this).edit();
                // The stored display name joins the untrimmed field texts with one space, so "A"
                // and "B" give "A B". The firstname and lastname entries below are trimmed.
                editor.putString("user_name", firstNameInput.getText() + " " + lastNameInput.getText());
                editor.putString("email", emailInput.getText().toString());
                editor.putString("firstname", firstNameInput.getText().toString().trim());
                editor.putString("lastname", lastNameInput.getText().toString().trim());
                // Gender is stored as 1 for "M" (any case) and 2 for any other value. onCreate
                // maps these numbers back to letters.
                if (gender.equalsIgnoreCase("M"))
                    editor.putInt("Gender", 1);
                else
                    editor.putInt("Gender", 2);
                editor.apply();
                Toast.makeText(UpdateMyProfileActivity.this, response,
                        Toast.LENGTH_SHORT).show();
                // The caller can detect an update through RESULT_OK together with the IS_UPDATED
                // extra.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("IS_UPDATED", true);
                setResult(RESULT_OK,returnIntent);
                finish();
            } else {
                Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connectivity is checked before any validation, so no field errors appear while offline. The
     * && chain stops at the first failing validator, so an empty first name leaves the last name
     * and phone unchecked and only one error is shown.
     */
    private void onSaveClicked(View view) {
        if (AppUtils2.isNetworkAvailable(this)) {
            if (validateFirstName(firstNameInput) && validateLastName(lastNameInput)
                    && validatePhone(phoneInput)) {
                LogUtils.logCrashlytics("Save tapped on Edit profile");
                submitProfile();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any checked id other than the male button, including the female one, sets "F".
     */
    private void onGenderChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_male) {
            gender = "M";
        } else {
            gender = "F";
        }
    }

    /**
     * Shows a loading dialog, builds the JSON body from stored credentials and the current field
     * values, and issues a PUT to the profile details URL. The dialog is dismissed in both the
     * success and the error callback.
     */
    private void submitProfile() {

        final LoadingDialog loadingDialog = LoadingDialog.show(this, null, null);

        TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String response) {
                // onProfileUpdated runs before the dismiss, so on success finish() has already
                // been called when the dialog closes.
                onProfileUpdated(response);
                LoadingDialog.dismiss(loadingDialog);
            }

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject object = JsonUtils.parseJsonObject(response);
                    return JsonUtils.optString("status", object);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return "failed";
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                LoadingDialog.dismiss(loadingDialog);
            }
        };

        // A failing put is only printed, so the request is still sent with whatever fields were
        // added before the failure.
        JSONObject object = new JSONObject();
        try {
            // Missing preference values become empty strings in the body rather than nulls.
            String userId = PrefsHelper.getString(this, "user_id", "");
            String ttl = PrefsHelper.getString(this, "ttl", "");
            String token = PrefsHelper.getString(this, "token", "");
            object.put("user_id", userId);
            object.put("gender", gender);
            object.put("firstname", firstNameInput.getText().toString());
            object.put("lastname", lastNameInput.getText().toString().trim());
            object.put("phone", phoneInput.getText().toString().trim());
            object.put("key", "YOUR_API_KEY");
            object.put("ttl", ttl);
            object.put("token", token);
            object.put("platform", "A");
            // The email is sent only when phone editing is disallowed, which is also the case in
            // which onCreate explicitly enables the email field.
            if (!editPhoneAllowed) {
                object.put("email", emailInput.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<String> request = new TokenRequester<>(this, listener);
        request.setUseTokenParams(true);
        request.setRequestBody(object.toString());
        request.setAppendToParams(true);
        request.setSendJsonContentType(false);
        request.setMethod(Request.Method.PUT);
        request.fetch(ServiceUrls.profileDetailsUrl);
    }

    /**
     * Any EditText other than the last-name field passes without checks. Otherwise the trimmed
     * text must be non-empty and contain no space: " Lee " passes, but "Van Lee" fails. The error
     * is shown on, or cleared from, tilLastName.
     */
    private boolean validateLastName(EditText editText) {
        if (editText.getId() == R.id.lastName) {
            if (editText.getText().toString().trim().isEmpty()) {
                tilLastName.setError("Last name should not be empty");
                return false;
            } else if (editText.getText().toString().trim().contains(" ")) {
                tilLastName.setError("Last name should be a single word");
                return false;
            } else {
                tilLastName.setError(null);
            }
        }
        return true;

    }

    /**
     * Applies the same rules as validateLastName, but to the first-name field and tilFirstName.
     */
    private boolean validateFirstName(EditText editText) {
        if (editText.getId() == R.id.firstName) {
            if (editText.getText().toString().trim().isEmpty()) {
                tilFirstName.setError("First name should not be empty");
                return false;
            } else if (editText.getText().toString().trim().contains(" ")) {
                tilFirstName.setError("First name should be a single word");
                return false;
            } else {
                tilFirstName.setError(null);
            }
        }
        return true;
    }

    /**
     * Length is checked on the untrimmed text and must be exactly 10 characters, so "9876543210 "
     * (11 characters) fails. The trimmed text must then not begin with "0". Any other field passes
     * unchecked.
     */
    private boolean validatePhone(EditText editText) {
        if (editText.getId() == R.id.phone) {
            if (editText.getText().toString().trim().isEmpty()) {
                tilPhone.setError("Mobile Number should not be empty");
                return false;
            } else if (editText.getText().toString().length() != 10) {
                tilPhone.setError("Please enter correct mobile number");
                return false;
            } else if (editText.getText().toString().trim().startsWith("0")) {
                tilPhone.setError(getString(R.string.mobile_not_start_with_zero));
                return false;
            } else {
                tilPhone.setError(null);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // "json_data" inside the "json_bundle" extra should hold an object with a "personal"
        // object. A missing string, invalid JSON or a missing "personal" leaves personalInfo null,
        // so no field is prefilled.
        BaseBundle bundle = getIntent().getBundleExtra("json_bundle");
        editPhoneAllowed = getIntent().getBooleanExtra("edit_phone_allowed", true);

        JSONObject personalInfo;
        setupDrawerToolbar("Update Profile");
        if (bundle != null) {
            try {
                String jsonData = bundle.getString("json_data");
                if (jsonData != null) {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    personalInfo = jsonObject.getJSONObject("personal");
                } else {
                    personalInfo = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                personalInfo = null;
            }

            tilFirstName = (TextInputLayout) findViewById(R.id.til_first_name);
            tilLastName = (TextInputLayout) findViewById(R.id.til_last_name);
            tilPhone = (TextInputLayout) findViewById(R.id.til_phone);

            firstNameInput = (EditText) findViewById(R.id.firstName);
            firstNameInput.addTextChangedListener(new ProfileTextWatcher(firstNameInput));
            firstNameInput.requestFocus();

            lastNameInput = (EditText) findViewById(R.id.lastName);
            lastNameInput.addTextChangedListener(new ProfileTextWatcher(lastNameInput));

            emailInput = (EditText) findViewById(R.id.email);

            phoneInput = (EditText) findViewById(R.id.phone);
            // When phone editing is disallowed, the phone field is dimmed and made unfocusable and
            // unclickable, and the email field is explicitly enabled in its place.
            if (!editPhoneAllowed) {
                phoneInput.setFocusable(false);
                phoneInput.setFocusableInTouchMode(false);
                phoneInput.setClickable(false);
                phoneInput.setAlpha(0.4f);

                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.setClickable(true);
                emailInput.setAlpha(1f);
                emailInput.setEnabled(true);
                emailInput.setCursorVisible(true);
            }
            phoneInput.addTextChangedListener(new ProfileTextWatcher(phoneInput));

            // Each field is filled inside its own try, so one bad value does not stop the others
            // from loading.
            if (personalInfo != null) {
                try {
                    if (personalInfo.has("firstname")) {
                        firstNameInput.setText(personalInfo.getString("firstname"));
                    }
                    // Puts the cursor at the end of the prefilled first name before the keyboard
                    // opens.
                    firstNameInput.setSelection(firstNameInput.getText().length(), firstNameInput.getText().length());
                    AppUtils2.showKeyboard(this, firstNameInput);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (personalInfo.has("lastname")) {
                        lastNameInput.setText(personalInfo.getString("lastname"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (personalInfo.has("email")) {
                        emailInput.setText(personalInfo.getString("email"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (personalInfo.has("gender")) {
                        gender = personalInfo.getString("gender");
                    }
                    // An empty gender from the intent data falls back to "M".
                    if (gender.equalsIgnoreCase("")) {
                        gender = "M";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (personalInfo.has("phone")) {
                        phoneInput.setText(personalInfo.getString("phone"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        TextView save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(view -> onSaveClicked(view));
        // A stored gender of 1 or 2 overrides the value from the intent data. 0, the default when
        // nothing is stored, keeps that value.
        int gender = PrefsHelper.getInt(this, "Gender", 0);
        if (gender == 1) {
            this.gender = "M";
        } else if (gender == 2) {
            this.gender = "F";
        }
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_gender);
        // The matching button is checked before the listener is attached, so this initial check
        // does not call onGenderChanged. A value other than M or F leaves both buttons unchecked.
        if (this.gender.equalsIgnoreCase("M"))
            radioGroup.check(R.id.rb_male);
        else if (this.gender.equalsIgnoreCase("F"))
            radioGroup.check(R.id.rb_female);
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> onGenderChanged(radioGroup1, i));
    }

    /**
     * Reports an analytics page state for the edit profile screen each time the activity starts.
     * Failures are only printed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Hashtable<String, Object> state = new Hashtable<>();
            state.put("pageName.page", "Home:Edit Profile");
            state.put("cat.metaLevProp", "My Account:My Profile: Edit Profile");
            state.put("cat.subLevProp", "My Profile:Edit Profile");
            state.put("cat.leafLevProp", "My Profile:Edit Profile");
            state.put("cat.pageType", "My Profile:Edit Profile");
            AnalyticsTracker.trackState(this, "Home:Edit Profile", state);
            LogUtils.logCrashlytics("Edit Profile fragment onStart");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the error of the field it is attached to after every edit, so a validation message
     * disappears as soon as the user starts correcting it.
     */
    class ProfileTextWatcher implements TextWatcher {
        private View view;

        private ProfileTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.firstName:
                    tilFirstName.setError(null);
                    break;
                case R.id.lastName:
                    tilLastName.setError(null);
                    break;
                case R.id.phone:
                    tilPhone.setError(null);
                    break;

            }

        }
    }
}
