/*
 * Displays the user's saved cards in a WebView. It first posts the stored user ID to a service,
 * takes "myaccount_iframe_url" from the response, and loads that URL. The WebView keeps every
 * navigation in-app, enables JavaScript and DOM storage, and turns JavaScript confirm prompts into
 * native yes/no dialogs. The progress bar stays until a page finishes loading or the URL lookup
 * fails.
 */
package com.veldania.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import org.json.JSONObject;

/**
 * Saved Card activity shows list of card linked by user
 */
public class SavedCardActivity extends VeldaniaBaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.changeStatusBarColor(this);
		setContentView(R.layout.activity_saved_card);
		setToolBar("Saved Cards");
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each non-null URL is loaded in this same WebView and true is returned, so
				// navigation stays in the app; a null URL is consumed without loading anything.
				if (url != null) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Fires for each finished page, so the loader hides after the first one completes.
				progressBar.setVisibility(View.GONE);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				// The page's confirm() waits on result, so every dialog path must resolve it: yes
				// confirms, while no and a back-button cancel both cancel.
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).show();
				// Returning true tells the WebView the app handles the prompt and will call
				// confirm or cancel itself.
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setDomStorageEnabled(true);
		// Hardware layers are used from KitKat on; older versions render in software.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		progressBar = (ProgressBar) findViewById(R.id.loader);
		getMomoeUser(new NetworkRequestListener<String>() {
			@Override
			public void onResponse(String response, int requestStatus) {
				// The URL is loaded only on success. On failure the loader hides and a message shows.
				if (requestStatus == 0 && response != null) {
					webView.loadUrl(response);
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(SavedCardActivity.this, "Unable to load saved cards. Please try again.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Fetches the card page URL and reports it through requestListener. Status 0 comes with the
	 * URL. Status 1 comes with null when the body is empty or unparseable or the request fails.
	 * With a null listener the result is dropped.
	 */
	private void getMomoeUser(final NetworkRequestListener<String> requestListener) {
		NetworkRequest.ResponseListener<String> responseListener = new NetworkRequest.ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (requestListener != null) {
					// This receives parseData's result, so null from a parse failure and an empty
					// string both take the failure branch.
					if (AppUtils2.isNotEmpty(response)) {
						requestListener.onResponse(response, 0);
					} else {
						requestListener.onResponse(null, 1);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (requestListener != null) {
					requestListener.onResponse(null, 1);
				}
			}

			@Override
			public String parseData(String response) {
				// A JSON error while reading the body is logged and yields null, which onResponse
				// reports as status 1.
				try {
					JSONObject responseData = new JSONObject(response);
					JSONObject result = JsonUtils.getJsonObject("response", responseData);
					return JsonUtils.optString("myaccount_iframe_url", result);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				return null;
			}
		};
		// Body: the stored user ID (empty when absent), platform "A" and getUser as the string
		// "0".
		JSONObject params = new JSONObject();
		try {
			params.put("user_id", PrefsHelper.getString(SavedCardActivity.this, "user_id", ""));
			params.put("platform", "A");
			params.put("getUser", "0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		NetworkRequest<String> request = new NetworkRequest<String>(SavedCardActivity.this, String.class, responseListener);
		request.setSecureRequest(true);
		request.setBody(params.toString());
		request.setRequestMethod(Request.Method.POST);
		request.execute(ServiceUrls.momoeUserUrl);
	}
	
}
