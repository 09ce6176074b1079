/*
 * Lets the user edit first name, last name, phone and gender, and email when phone editing is
 * locked. The fields are prefilled from a "personal" JSON object passed in the launching intent.
 * Tapping Save checks the network and validates the fields, then updateProfile sends a PUT built
 * from the fields plus the session values in preferences. parseData reduces the reply to a status
 * string, and doAfterUpdateProfile stores the new name, email and gender code and finishes with
 * RESULT_OK. The gender field is shared state: set from the JSON, overridden by the stored code,
 * changed by the radio group, and read on submit and after success.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class UpdateMyProfileActivity extends VeldaniaBaseActivity {
    /**
     * Starts as "M" and is overwritten in onCreate by the JSON value, then by the stored Gender
     * code, then by radio selection. It is sent in the request and mapped back to code 1 or 2
     * after success.
     */
    private String gender = "M";
    private EditText etFName, lName;
    private EditText phone, email_id;
    private TextInputLayout tilFirstName, tilLastName, tilPhone;
    /**
     * Read from the "edit_phone_allowed" extra, defaulting to true. When false, the phone field is
     * locked and the email value is added to the request body.
     */
    private boolean isPhoneEditAllow=true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // The bundle's "json_data" string must hold a "personal" object; if parsing fails, json
        // stays null, the views are still bound and the fields stay empty.
        Bundle bundle=getIntent().getBundleExtra("json_bundle");
        isPhoneEditAllow=getIntent().getBooleanExtra("edit_phone_allowed",true);
        setToolBar("Update Profile");

        JSONObject json = null;
        if (bundle != null) {

            try {
                json = (new JSONObject(bundle.getString("json_data"))).getJSONObject("personal");

            } catch (Exception e) {
                e.printStackTrace();
            }
            tilFirstName = (TextInputLayout) findViewById(R.id.til_first_name);
            tilLastName = (TextInputLayout) findViewById(R.id.til_last_name);
            tilPhone = (TextInputLayout) findViewById(R.id.til_phone);
            etFName = (EditText) findViewById(R.id.firstName);
            etFName.addTextChangedListener(new MyTextWatcher(etFName));
            etFName.requestFocus();

            lName = (EditText) findViewById(R.id.lastName);
            lName.addTextChangedListener(new MyTextWatcher(lName));
            email_id = (EditText) findViewById(R.id.email);
            phone = (EditText) findViewById(R.id.phone);
            // With phone editing locked, the phone field is made unfocusable, unclickable and
            // dimmed to 40% alpha. The email field is explicitly made focusable, enabled, fully
            // opaque and given a cursor, so the email can be edited instead.
            if(!isPhoneEditAllow){
                phone.setFocusable(false);
                phone.setFocusableInTouchMode(false);
                phone.setClickable(false);
                phone.setAlpha(0.4f);
                email_id.setFocusable(true);
                email_id.setFocusableInTouchMode(true);
                email_id.setClickable(true);
                email_id.setAlpha(1.0f);
                email_id.setEnabled(true);
                email_id.setCursorVisible(true);
            }
            phone.addTextChangedListener(new MyTextWatcher(phone));



            // Each key is read in its own try block, so a bad or missing value for one field does
            // not stop the others from being filled.
            if (json != null) {
                try {
                    if (json.has("firstname"))
                        etFName.setText(json.getString("firstname"));
                    // Moves the cursor to the end of any prefilled first name before the keyboard
                    // is shown.
                    etFName.setSelection(etFName.getText().length(), etFName.getText().length());
                    AppUtils2.showKeyboard(this, etFName);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (json.has("lastname"))
                        lName.setText(json.getString("lastname"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has("email"))
                        email_id.setText(json.getString("email"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has("gender"))
                        gender = json.getString("gender");
                    // An empty gender string from the JSON falls back to "M".
                    if (gender.equalsIgnoreCase(""))
                        gender = "M";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has("phone"))
                        this.phone.setText(json.getString("phone"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        TextView textViewSave = (TextView) findViewById(R.id.save);
        textViewSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation runs only when online, and the && chain stops at the first failure.
                // For example, an empty first name shows only its error on that tap, and the last
                // name and phone are not checked.
                if (!AppUtils2.isNetworkAvailable(UpdateMyProfileActivity.this)) {
                    Toast.makeText(UpdateMyProfileActivity.this, getString(R.string.error_network_issue), Toast.LENGTH_LONG)
                            .show();
                } else if (validateName(etFName) && validateLastName(lName) && validatePhoneNumber(phone)) {
                    LogUtils.logException("Save tapped on Edit profile");


                    updateProfile();
                }

            }
        });
        // A stored code overrides the JSON value: 1 gives "M" and 2 gives "F", while 0 (the
        // default when unset) keeps the JSON value. For example, JSON "F" with a stored 1 ends as
        // "M".
        int genderCode = PrefsHelper.getInt(UpdateMyProfileActivity.this, "Gender", 0);
        if (genderCode == 1)
            gender = "M";   // male
        else if (genderCode == 2)
            gender = "F";   // female

        RadioGroup rgGender = (RadioGroup) findViewById(R.id.rg_gender);


        // The button is checked before the listener is attached, so this initial selection does
        // not pass through the listener. A gender other than M or F leaves neither button checked
        // and keeps its value until the user picks one.
        if (gender.equalsIgnoreCase("M"))
            rgGender.check(R.id.rb_male);
        else if (gender.equalsIgnoreCase("F"))
            rgGender.check(R.id.rb_female);
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any checked id other than rb_male is treated as female.
                if (checkedId == R.id.rb_male)
                    gender = "M";
                else
                    gender = "F";

            }
        });

    }


    private void updateProfile() {


        // The dialog is dismissed in both onResponse and onError, so every completed request
        // closes it.
        final LoadingDialog progressDialog = LoadingDialog.show(this, null, null);
        NetworkRequest.ResponseListener<String> listener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String response) {
                try {
                    // Only the "status" field of the reply is kept; any parse exception yields
                    // "failed", which doAfterUpdateProfile treats as a failure.
                    return JsonUtils.optString("status", JsonUtils.parseJsonObject(response));
                } catch (Exception e) {
                    LogUtils.logException(e);
                    return "failed";
                }
            }

            @Override
            public void onResponse(String response) {
                doAfterUpdateProfile(response);
                LoadingDialog.dismiss(progressDialog);
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                LoadingDialog.dismiss(progressDialog);
            }
        };
        JSONObject json = new JSONObject();
        try {
            // Session values come from preferences and default to empty strings when absent.
            String userId = PrefsHelper.getString(UpdateMyProfileActivity.this, "user_id", "");
            String ttl = PrefsHelper.getString(UpdateMyProfileActivity.this, "ttl", "");
            String token = PrefsHelper.getString(UpdateMyProfileActivity.this, "token", "");
            json.put("user_id", userId);
            json.put("gender", gender);
            // The first name is sent untrimmed, while the last name, phone and email are trimmed.
            json.put("firstname", etFName.getText().toString());
            json.put("lastname", lName.getText().toString().trim());
            json.put("phone", phone.getText().toString().trim());
            json.put("key", "YOUR_API_KEY");
            json.put("ttl", ttl);
            json.put("token", token);
            json.put("platform", "A");
            // Email is included only when phone editing is locked, matching the case where the
            // email field was made editable.
            if(!isPhoneEditAllow)
                json.put("email", email_id.getText().toString().trim());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is a PUT to profileDetailsUrl with the JSON serialized as the body; the
        // listener above handles its outcome.
        NetworkRequest request = new NetworkRequest<String>(UpdateMyProfileActivity.this, String.class, listener);
        request.setSecureRequest(true);
        request.setBody(json.toString());
        request.setSecureParam(true);
        request.setBodyContentType(false);
        request.setRequestMethod(Request.Method.PUT);
        request.execute(ServiceUrls.profileDetailsUrl);


    }

    private void doAfterUpdateProfile(String jsonStr) {
        try {

            // Any non-null status other than "failed" (compared case-insensitively) counts as
            // success, and that status text is what the toast shows.
            if (jsonStr != null && !"failed".equalsIgnoreCase(jsonStr)) {
                SharedPreferences.Editor edit = PrefsHelper.getPrefs(UpdateMyProfileActivity.this).edit();
                // The stored display name is the first and last name joined by one space, taken as
                // typed.
                edit.putString("user_name", etFName.getText() + " " + lName.getText());
                edit.putString("email", this.email_id.getText().toString());
                // Gender is mapped back to the same codes onCreate reads: "M" gives 1 and anything
                // else gives 2.
                if (gender.equalsIgnoreCase("M"))
                    edit.putInt("Gender", 1);
                else
                    edit.putInt("Gender", 2);
                edit.apply();
                Toast.makeText(UpdateMyProfileActivity.this, jsonStr, Toast.LENGTH_SHORT).show();
                // The result carries IS_UPDATED=true so the caller can tell that a save succeeded.
                Intent intent=new Intent();
                intent.putExtra("IS_UPDATED",true);
                setResult(RESULT_OK,intent);
                finish();


            } else {
                Toast.makeText(UpdateMyProfileActivity.this, "Error in updating profile. Please try again.", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        try {

            // Reports a page-view state and a remarketing event each time the activity starts.
            // Exceptions are only printed, so tracking problems do not stop the screen.
            Hashtable<String, Object> myHashtable = new Hashtable<String, Object>();
            myHashtable.put("pageName.page", "Home:Edit Profile");
            myHashtable.put("cat.metaLevProp", "My Account:My Profile: Edit Profile");
            myHashtable.put("cat.leafLevProp", "My Profile:Edit Profile");
            myHashtable.put("cat.subLevProp", "My Profile:Edit Profile");
            myHashtable.put("cat.pageType", "My Profile:Edit Profile");
            OmnitureTrackingHelper.trackState(this, "Home:Edit Profile", myHashtable);
            Map<String, Object> event_map = new HashMap<>();
            event_map.put("action_type", "Edit Profile");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(this).reportWithConversionId(event_map);
            LogUtils.logException("Edit Profile fragment onStart");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks only when given the first-name field; any other field returns true. The trimmed text
     * must be non-empty and contain no space: "Ann Marie" fails with the single-word error, while
     * " Ann " passes and clears the error.
     */
    private boolean validateName(EditText et) {
        if (et.getId() == R.id.firstName) {
            if (et.getText().toString().trim().isEmpty()) {
                tilFirstName.setError("First name should not be empty");
                return false;
            } else if (et.getText().toString().trim().contains(" ")) {
                tilFirstName.setError("First name should be a single word");
                return false;
            } else {
                tilFirstName.setError(null);
            }

        }
        return true;
    }

    /**
     * Same rules as validateName, applied to the last-name field and reporting on tilLastName.
     */
    private boolean validateLastName(EditText et) {
        if (et.getId() == R.id.lastName) {
            if (et.getText().toString().trim().isEmpty()) {
                tilLastName.setError("Last name should not be empty");
                return false;
            } else if (et.getText().toString().trim().contains(" ")) {
                tilLastName.setError("Last name should be a single word");
                return false;
            } else {
                tilLastName.setError(null);
            }

        }
        return true;
    }

    /**
     * For the phone field, the trimmed text must be non-empty, the untrimmed length must be
     * exactly 10, and the trimmed text must not start with "0". For example, "987654321" fails on
     * length, "0987654321" fails the zero rule, and "9876543210" passes.
     */
    private boolean validatePhoneNumber(EditText et) {
        if (et.getId() == R.id.phone) {
            if (et.getText().toString().trim().isEmpty()) {
                tilPhone.setError("Mobile Number should not be empty");
                return false;
            } else if (et.getText().toString().length() != 10) {

                tilPhone.setError("Please enter correct mobile number");
                return false;
            } else if (et.getText().toString().trim().startsWith("0")) {

                tilPhone.setError(getString(R.string.mobile_not_start_with_zero));
                return false;
            } else {
                tilPhone.setError(null);
            }

        }

        return true;
    }

    /**
     * Watches one input and clears that field's error after each edit, so a validation message
     * stays shown only until the user changes the text.
     */
    public class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The switch on the watched view's id selects which layout loses its error; ids not
            // listed leave all errors in place.
            switch (view.getId()) {
                case R.id.firstName:
                    tilFirstName.setError(null);
                    break;
                case R.id.lastName:
                    tilLastName.setError(null);
                    break;
                case R.id.phone:
                    tilPhone.setError(null);
            }
        }
    }


}
