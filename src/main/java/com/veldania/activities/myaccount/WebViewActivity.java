/*
 * Displays either a remote page or fetched HTML in a WebView, chosen by the to_open_url extra.
 * With the extra set, showContent loads the value extra as an address. Without it, loadPageContent
 * fetches JSON from that address and passes block_text of the first page_content entry under the
 * key_name object to showContent as HTML. showContent binds the webView and progressBar fields, so
 * both are null until it has run. Link taps go through shouldOverrideUrlLoading: dial and mail
 * links are handed to other apps, and in HTML mode other links open outside this screen.
 */
package com.veldania.activities.myaccount;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.network.TokenRequester;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url, pageKey, pageName;
    /**
     * True when the value extra is an address to load in place rather than a JSON endpoint.
     */
    private boolean openUrl = false;


    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history. Before showContent runs, webView is null and
        // back leaves the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent;

        intent = getIntent();
        try {
            pageName = intent.getStringExtra("page_name");
            url = intent.getStringExtra("value");
            pageKey = intent.getStringExtra("key_name");
            openUrl = intent.getBooleanExtra("to_open_url", false);
            // Any exception while reading extras or setting up is logged, leaving the screen open
            // but possibly empty.
            setupDrawerToolbar(pageName);
            if (openUrl) {
                showContent("");
                // progressBar is bound inside showContent, so this line must come after that call.
                progressBar.setVisibility(View.GONE);
            } else {
                loadPageContent();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadPageContent() {
        TokenRequester<String> tokenRequester = new TokenRequester<String>(this, new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reads key_name, then page_content, then element 0, then block_text. A
                    // missing step throws JSONException, which is printed, and the spinner stays
                    // visible.
                    showContent(jsonObject.getJSONObject(pageKey).getJSONArray("page_content").getJSONObject(0).getString("block_text"));
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        tokenRequester.setMethod(Request.Method.GET);
        tokenRequester.fetch(url);
    }

    /**
     * Rebinds the fields and reconfigures the WebView on every call, clearing history, form data
     * and cache, and turning caching off.
     */
    private void showContent(String response) {
        try {
            webView = (WebView) findViewById(R.id.webView);
            progressBar = (ProgressBar) findViewById(R.id.progressBarMain);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if(openUrl){
                // Any value not starting with "http" gets the https scheme prefixed before
                // loading.
                if(url.startsWith("http")){
                    webView.loadUrl(url);
                }else {
                    webView.loadUrl("https://" + url);
                }
            }else {
                webView.loadDataWithBaseURL("", response, "text/html", "UTF-8", null);
            }
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Uses a different id from progressBarMain and looks it up on each callback,
                    // returning when the layout lacks it.
                    ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progressBar));
                    if (progressBar == null) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    if (progress < 90) {
                        if (progressBar.getVisibility() == ProgressBar.GONE) {
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                        }
                    }
                    progressBar.setProgress(progress);
                    // Hidden only above 90: 95 hides the bar, while exactly 90 leaves it visible.
                    if (progress > 90) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Reaching the store home page closes the activity, but the checks below still
                    // run and decide the return value.
                    if (url.equalsIgnoreCase("http://www.store.example/")
                            || url.equalsIgnoreCase("https://www.store.example")) {
                        WebViewActivity.this.finish();
                    }

                    // A tel: appearing anywhere in the address opens the dialer. Returning true
                    // stops the WebView from navigating even if no dialer exists.
                    if (url.contains("tel:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anf) {
                            LogUtils.logException(anf);
                        }
                        return true;
                    }

                    if (url.contains("mailto:")) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    // In HTML mode, returning true keeps every remaining link out of the WebView.
                    // In address mode, false lets the WebView load it in place.
                    if (!openUrl) {
                        try {
                            if(url.contains("http://")||url.contains("https://")){
                                Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(home);
                            }else {
                                // Addresses without an http or https scheme are treated as paths
                                // on the store host.
                                Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example" + url));
                                startActivity(home);
                            }

                        } catch (ActivityNotFoundException anf) {
                            LogUtils.logException(anf);
                            Toast.makeText(WebViewActivity.this, "Sorry No Page Exist for your request.", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, labelled with the page_name extra; a missing extra makes the
        // label end in "null".
        AccountTracker.trackAccountPage(this, "Home:My Account:" + pageName);
    }
}
