/*
 * Parses the json_data argument into a JSON object in onCreate; once the view exists, it shows the
 * object's message field as HTML and loads a second block of HTML into a WebView. That block comes
 * from a synchronous HttpClient.request call inside showMessage and is read from the first
 * page_content entry under the key AppConfig.PAGE_ENDPOINTS[8][0]. Errors are printed to the log
 * and not shown on screen.
 */
package com.veldania.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.network.HttpClient;
import com.veldania.utils.AppConfig;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitNotification extends Fragment {
	Bundle arguments = null;
	JSONObject messageJson = null;

	public void showMessage() {
		try {
			// A missing message key throws a JSONException, caught at the end, so neither text nor
			// WebView content is set; a null messageJson throws up to onActivityCreated's catch
			// instead.
			String message = messageJson.getString("message");
			TextView successMsg = (TextView) getView().findViewById(
					R.id.message);
			successMsg.setText(Html.fromHtml(message));
			String privacyPolicyData = "";
			try {
				// Index 1 of the returned array holds the parsed JSON. Any fetch or parse failure
				// leaves privacyPolicyData empty, and the WebView still loads, just with no
				// content.
				Object[] data = HttpClient
						.request(AppConfig.PAGE_ENDPOINTS[8][1], "", "GET",
								new Hashtable<String, String>());
				JSONObject resultJson = (JSONObject) data[1];

				privacyPolicyData = resultJson.getJSONObject(
						AppConfig.PAGE_ENDPOINTS[8][0]).getJSONArray("page_content")
						.getJSONObject(0).getString("block_text");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			WebView webView = (WebView) getView().findViewById(R.id.webView1);

			webView.getSettings().setJavaScriptEnabled(true);
			// History, form data and cache are cleared before loading, so nothing from earlier
			// content carries over.
			webView.clearHistory();
			webView.clearFormData();
			webView.clearCache(true);
			// The HTML string is rendered directly as UTF-8 text/html, with an empty base URL and
			// no history URL.
			webView.loadDataWithBaseURL("", privacyPolicyData, "text/html",
					"UTF-8", null);
			webView.setWebChromeClient(new NotificationChromeClient(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			showMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		if (arguments != null) {
			try {
				// Invalid JSON is caught and leaves messageJson null.
				messageJson = new JSONObject(arguments.getString("json_data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.submit_notification, container,
				false);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen is reported under the name SubmitReturnRequest; tracking errors are ignored.
		try {
            GoogleTracker.trackScreen(getActivity(), "SubmitReturnRequest");

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}
}
