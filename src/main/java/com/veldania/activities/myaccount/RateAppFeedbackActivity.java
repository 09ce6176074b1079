/*
 * Shows an app feedback form whose issue list comes from a JSON array stored in preferences,
 * checks the phone, issue and message fields, and posts them as JSON to the feedback service.
 * onClick runs validateInput first. validateInput stores the chosen issue in the concern field,
 * and onClick then puts it into the payload, so the two must run in that order. submitFeedback
 * shows a blocking dialog that the nested listener dismisses on success or error, and a "success"
 * status shows a thank-you and leaves the screen.
 */
package com.veldania.activities.myaccount;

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
import com.veldania.activities.BaseActivity;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateAppFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private LoadingDialog progressDialog;
	private EditText contactField;
	private EditText orderIdField;
	private EditText messageField;
	private Spinner concernSpinner;
	/**
	 * Selected spinner text, written by validateInput and read by onClick when building the
	 * payload; it stays null until validation reaches the issue check.
	 */
	private String concern;

	private TextInputLayout issueLayout;
	private TextInputLayout messageLayout;
	private TextInputLayout mobileLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setTransparentStatusBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_app_feedback);
		setupDrawerToolbar("Share Your Feedback");
		
		// Initializing EditText fields
		EditText emailField = (EditText) findViewById(R.id.feedback_emailid);
		contactField = (EditText) findViewById(R.id.feedback_contactno);
		orderIdField = (EditText) findViewById(R.id.feedback_orderid);
		concernSpinner = (Spinner) findViewById(R.id.feedback_select_issue);
		messageField = (EditText) findViewById(R.id.feedback_mainmessage);
		TextView btnSubmit = (TextView) findViewById(R.id.feedback_submit);

		// Initializing layout view
		issueLayout = (TextInputLayout) findViewById(R.id.til_rateapp_issuespinner);
		messageLayout = (TextInputLayout) findViewById(R.id.til_rateapp_message);
		mobileLayout = (TextInputLayout) findViewById(R.id.til_rateapp_mobileno);

		// The email comes from stored preferences (empty string if none), and the field is made
		// non-focusable so it is shown rather than typed.
		String userData = PrefsHelper.getString(this, "email", "");
		emailField.setText(userData);
		emailField.setFocusable(false);

		// If reading the preference throws, this stays null, and the JSONArray parse below then
		// fails into its catch.
		String configFeedbackMailerConcernBucket = null;
		try {
			configFeedbackMailerConcernBucket = PrefsHelper.getPrefs(this).getString(
					"configFeedbackMailerConcernBucket", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ArrayList<String> spinnerConcernList = new ArrayList<>();
		try {
			// The placeholder is added before parsing so it survives a bad or empty config: with
			// the default empty string the parse throws and the spinner holds only this entry.
			// validateInput rejects a selection equal to this text, so the two strings must match
			// apart from case.
			spinnerConcernList.add("Select Issue Type*");
			JSONArray arr = new JSONArray(configFeedbackMailerConcernBucket);
			for (int i = 0; i < arr.length(); i++) {
				spinnerConcernList.add(arr.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// R.layout.spinner renders the closed spinner, and the stock dropdown layout renders the
		// open list.
		ArrayAdapter<String> concernAdapter = new ArrayAdapter<>(this, R.layout.spinner, spinnerConcernList);
		concernAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		concernSpinner.setAdapter(concernAdapter);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Nothing is sent when validation fails, because validateInput has already shown the error
		// and focused the field.
		if (validateInput()) {
			JSONObject postData = new JSONObject();

			try {
				postData.put("order_id", orderIdField.getText().toString());
				// User id and email come from preferences (empty string if missing), while order
				// id, phone, concern and message come from the form. The email sent is read under
				// the "userN" key, not the "email" key used to fill the visible field.
				postData.put("user_id", PrefsHelper.getPrefs(this).getString("user_id", ""));
				postData.put("email", PrefsHelper.getPrefs(this).getString("userN", ""));
				postData.put("phone", contactField.getText().toString());
				postData.put("concern", concern);
				postData.put("suggestion", messageField.getText().toString());
				postData.put("key", "YOUR_API_KEY");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			submitFeedback(postData);
		}
	}

	/**
	 * Checks phone, then issue, then message, and stops at the first failure. Each failure sets
	 * the error on its TextInputLayout and focuses the view, and each pass clears that layout's
	 * error.
	 */
	private boolean validateInput() {
		// The length test decides: a trimmed 10-character value is non-empty and so clears the
		// first clause. For example "9876543210" passes, while an empty field (length 0) or
		// "12345" (length 5) fails.
		if (!(AppUtils2.isNotEmpty(contactField.getText().toString().trim()) || contactField.getText().toString().trim().matches("[0-9]+")) // mobileNo
				|| !(contactField.getText().toString().trim().length() == 10)) {
			mobileLayout.setError("Enter valid mobile number");
			focusAndShowKeyboard(contactField);
			return false;
		} else {
			mobileLayout.setErrorEnabled(false);
		}
		
		// getSelectedItem is non-null here because the adapter holds at least the placeholder.
		concern = concernSpinner.getSelectedItem().toString();
		if (concern.equalsIgnoreCase("Select Issue Type*")) {
			issueLayout.setError("Select valid issue");
			focusAndShowKeyboard(concernSpinner);
			return false;
		} else {
			issueLayout.setErrorEnabled(false);
		}
		
		// Whitespace-only messages count as empty because of the trim.
		if (!AppUtils2.isNotEmpty(messageField.getText().toString().trim())) {
			messageLayout.setError("Enter feedback etMessage details");
			focusAndShowKeyboard(messageField);
			return false;
		} else {
			messageLayout.setErrorEnabled(false);
		}

		return true;
	}

	private void submitFeedback(JSONObject postData) {
		// The dialog is non-cancelable, so the user waits for one of the listener callbacks, which
		// dismiss it.
		progressDialog = LoadingDialog.show(this, "", "");
		progressDialog.setCancelable(false);
		
		FeedbackResponseListener responseListener = new FeedbackResponseListener();
		TokenRequester<String> requestFeedback = new TokenRequester<>(this, responseListener);
		requestFeedback.setMethod(Request.Method.POST);
		requestFeedback.setRequestBody(postData.toString());
		requestFeedback.fetch(ServiceUrls.feedbackEmailUrl);
	}

	/**
	 * Handles the feedback POST result: parseResponse passes the body through unchanged, and
	 * onSuccess reads its status field.
	 */
	class FeedbackResponseListener implements TokenRequester.Listener<String> {
		@Override
		public void onSuccess(String response) {
			LoadingDialog.dismiss(progressDialog);
			if (response != null) {
				try {
					// Only a status of "success" (any case) shows the thank-you and closes via
					// onBackPressed. Any other status just dismisses the dialog and leaves the
					// form as is; an unparsable body does the same, and its error goes to
					// LogUtils.
					if ("success".equalsIgnoreCase(JsonUtils.optString("status", new JSONObject(response)))) {
						Toast.makeText(RateAppFeedbackActivity.this, "Thanks, We shall get back to you soon.", Toast.LENGTH_SHORT).show();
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
		public String parseResponse(String response) {
			return response;
		}

		@Override
		public void onError(VolleyError error) {
			LoadingDialog.dismiss(progressDialog);
			// The message depends on connectivity at the time of failure: a server error when a
			// network is available, the no-connection text otherwise.
			if (AppUtils2.isNetworkAvailable(RateAppFeedbackActivity.this)) {
				Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RateAppFeedbackActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The soft input mode is changed only when the view actually took focus; it is set on the
	 * window and not reset in this class.
	 */
	private void focusAndShowKeyboard(View v) {
		if (v.requestFocus()) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AccountTracker.trackAccountPage(this, "Home:My Account:App Feedback");
	}
}
