/*
 * Shows the user's saved cards in a WebView page whose address comes from the server. onCreate
 * configures the WebView, then loadCardPage posts the user id and reads myaccount_iframe_url from
 * the response object. The result reaches loadCardUrl as a url plus a status, where 0 means the
 * url is usable. The progress bar is hidden when the page finishes loading or when no url could be
 * obtained. JavaScript confirm prompts from the page are answered through a native dialog.
 */
package com.veldania.activities.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.veldania.activities.BaseActivity;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import org.json.JSONObject;

public class SavedCardActivity extends BaseActivity {
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Reports through listener: a non-empty url with status 0, or null with status 1. Status 1
     * covers both an empty or unparseable response and a network error, so the caller handles
     * every failure the same way.
     */
    private void loadCardPage(GenericItemListener<String> listener) {
        TokenRequester.Listener tokenListener = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                    if (listener != null) {
                        if (AppUtils2.isNotEmpty(response)) {
                            listener.onResult(response, 0);
                        } else {
                            listener.onResult(null, 1);
                        }
                    }
            }

            @Override
            public String parseResponse(String response) {
                try {
                    // The url is read from the response object's myaccount_iframe_url. A parse
                    // exception yields null, which onSuccess turns into status 1.
                    return JsonUtils.optString("myaccount_iframe_url", JsonUtils.getJsonObject("response", new JSONObject(response)));
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                    return null;
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(this, "user_id", ""));
            object.put("platform", "A");
            object.put("getUser", "0");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        TokenRequester requester = new TokenRequester<>(this, tokenListener);
        requester.setUseTokenParams(true);
        requester.setRequestBody(object.toString());
        requester.setMethod(Request.Method.POST);
        requester.fetch(ServiceUrls.momoeUserUrl);
    }

    /**
     * Loads the URL for status 0. Otherwise hides the loader and shows an error.
     */
    private void loadCardUrl(String url, int status) {
        if (url == null || status != 0) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Unable to load saved cards", Toast.LENGTH_SHORT).show();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_saved_card);
        setupDrawerToolbar("Saved Cards");

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView. Returning true stops the system
                // from handling the url elsewhere.
                if (url != null) {
                    view.loadUrl(url);
                }
                return true;
            }

            // Load errors are ignored, so the progress bar is hidden only by onPageFinished once a
            // url was loaded.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            private static void confirmJs(JsResult result, DialogInterface dialog, int which) {
                result.confirm();
            }

            private static void cancelJs(JsResult result, DialogInterface dialog, int which) {
                result.cancel();
            }

            // Returning true makes the page's confirm wait on this dialog. Yes confirms, while No
            // and cancelling the dialog both cancel, so each way of closing it settles the
            // JsResult.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext()).setMessage(message)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> confirmJs(result, dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> cancelJs(result, dialog, which))
                        .setOnCancelListener(dialog -> result.cancel()).show();
                return true;
            }
        });
        // The card page needs JavaScript and DOM storage. Pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Bound before loadCardPage runs, because the failure path of the callback hides it.
        progressBar = (ProgressBar) findViewById(R.id.loader);
        loadCardPage((url, status) -> loadCardUrl(url, status));
    }
}
