/*
 * Collects app feedback from a signed-in user and posts it as JSON to the feedback mail service.
 * onCreate fills a read-only email field from preferences and builds the issue spinner from a JSON
 * array stored in preferences, with a placeholder entry at the top. Tapping submit runs
 * isFormValidated, which stops at the first bad field. onClick then builds the request body, and
 * postRequestEvent sends it behind a loading dialog the user cannot cancel. PostFeedbackResponse
 * dismisses that dialog on every outcome and closes the screen only when the server reports
 * success.
 */
package com.veldania.myaccount;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.tracking.AccountTracker;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateAppFeedbackActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    private EditText etContactNo;
    private EditText etMainMessage;
    private EditText etOrderId;
    Spinner spinnerSelectIssue;
    TextView tvSubmit;
    EditText etEmailAddress;
    private LoadingDialog progressDialog;
    private TextInputLayout tilIssueSpinner;
    TextInputLayout tilOrderId;
    TextInputLayout tilMobileNo;
    TextInputLayout tilMessage;
    private final Request.Priority priority = Request.Priority.LOW;
    private String issueType;

    private View convertView;
    ArrayList<String> issuesArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(RateAppFeedbackActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app_feedback);
        setToolBar("Share Your Feedback");
        etEmailAddress = (EditText) findViewById(R.id.feedback_emailid);
        etContactNo = (EditText) findViewById(R.id.feedback_contactno);
        etOrderId = (EditText) findViewById(R.id.feedback_orderid);
        spinnerSelectIssue = (Spinner) findViewById(R.id.feedback_select_issue);
        etMainMessage = (EditText) findViewById(R.id.feedback_mainmessage);
        tvSubmit = (TextView) findViewById(R.id.feedback_submit);
        tilIssueSpinner = (TextInputLayout) findViewById(R.id.til_rateapp_issuespinner);
        tilMessage = (TextInputLayout) findViewById(R.id.til_rateapp_message);
        tilMobileNo = (TextInputLayout) findViewById(R.id.til_rateapp_mobileno);

        String email = PrefsHelper.getString(this, "email", "");
        etEmailAddress.setText(email);
        // The stored email is shown for reference only; making the field non-focusable keeps the
        // user from editing it.
        etEmailAddress.setFocusable(false);
        // Stays null if reading the preference throws, which the JSON parsing below then treats
        // like any unparseable value.
        String array = null;
        try {
            array = PrefsHelper.getPrefs(this).getString("configFeedbackMailerConcernBucket", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        issuesArrayList = new ArrayList<String>();
        try {
            // Index 0 is a placeholder, and isFormValidated rejects any selection whose text
            // equals this exact string, so the two literals must change together.
            issuesArrayList.add("Select Issue Type*");
            // A null or non-JSON value makes this constructor throw. The catch then leaves only
            // the placeholder in the list, so no issue can be picked and validation can never
            // pass.
            JSONArray issuesList = new JSONArray(array);
            for (int i = 0; i < issuesList.length(); i++) {
                issuesArrayList.add(issuesList.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, issuesArrayList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSelectIssue.setAdapter(spinnerArrayAdapter);

        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFormValidated()) {
            // Safe to read directly because isFormValidated has already rejected the placeholder
            // entry.
            issueType = spinnerSelectIssue.getSelectedItem().toString();
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("order_id", etOrderId.getText().toString());
                requestBody.put("user_id", PrefsHelper.getPrefs(this).getString("user_id", ""));
                requestBody.put("email", PrefsHelper.getPrefs(this).getString("userN", ""));
                requestBody.put("phone", etContactNo.getText().toString());
                requestBody.put("concern", issueType);
                requestBody.put("suggestion", etMainMessage.getText().toString());
                requestBody.put("key", "YOUR_API_KEY");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even if a put above threw, sending whatever keys were added before the
            // exception.
            postRequestEvent(requestBody);
        }
    }

    /**
     * Moves focus to the offending field, and forces the soft keyboard open only when the view
     * actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean isFormValidated() {
        // Passes only when the trimmed number has exactly 10 characters, because a 10-character
        // string is never empty. For example, "98765" fails on length and sets the mobile error.
        if (!(AppUtils2.isNotEmpty(etContactNo.getText().toString().trim()) || etContactNo.getText().toString().trim().matches("[0-9]+"))
                || etContactNo.getText().toString().trim().length() != 10) {
            tilMobileNo.setError("Enter valid mobile number");
            requestFocus(etContactNo);
            return false;
        } else {
            // Turning the error off clears any message left from an earlier failed submit, along
            // with the space it reserved.
            tilMobileNo.setErrorEnabled(false);
        }
        String selectedIssue = spinnerSelectIssue.getSelectedItem().toString();
        if (selectedIssue.equalsIgnoreCase("Select Issue Type*")) {
            tilIssueSpinner.setError("Select valid issue");
            requestFocus(spinnerSelectIssue);
            return false;
        } else {
            tilIssueSpinner.setErrorEnabled(false);
        }
        // The message is checked only after the phone and issue checks pass, so at most one field
        // shows an error at a time.
        if (!AppUtils2.isNotEmpty(etMainMessage.getText().toString().trim())) {
            tilMessage.setError("Enter feedback etMessage details");
            requestFocus(etMainMessage);
            return false;
        } else {
            tilMessage.setErrorEnabled(false);
        }

        return true;
    }

    void postRequestEvent(JSONObject body) {
        // Non-cancelable so the user cannot resubmit while the post is in flight; both listener
        // callbacks dismiss it.
        progressDialog = LoadingDialog.show(this, "", "");
        progressDialog.setCancelable(false);
        NetworkRequest<String> request = new NetworkRequest<String>(this, String.class,
                new PostFeedbackResponse());
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());

        String url = ServiceUrls.feedbackEmailUrl;
        request.execute(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen records the page view again.
        AccountTracker.trackAccountPage(this, "Home:My Account:App Feedback");
    }


    /**
     * Receives the raw response text; parseData passes it through unchanged, and onResponse parses
     * the JSON itself.
     */
    class PostFeedbackResponse implements NetworkRequest.ResponseListener<String> {
        @Override
        public String parseData(String data) {
            return data;
        }

        @Override
        public void onResponse(String result) {
            LoadingDialog.dismiss(progressDialog);
            // A null result shows the server error toast. A body that is not JSON, or any status
            // other than "success", dismisses the dialog and leaves the form open without a
            // message.
            if (result != null) {

                try {
                    final String status = JsonUtils.optString("status", new JSONObject(result));
                    if (status != null && status.equalsIgnoreCase("success")) {
                        Toast.makeText(RateAppFeedbackActivity.this, "Thanks, We shall get back to you soon.", Toast.LENGTH_SHORT).show();
                        // Closes the screen after the thank-you toast, so the user cannot post the
                        // same feedback twice.
                        onBackPressed();
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(progressDialog);
            // Picks the toast by connectivity: with a network the failure is reported as a server
            // error, otherwise as no internet.
            if (AppUtils2.isNetworkAvailable(RateAppFeedbackActivity.this)) {
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
