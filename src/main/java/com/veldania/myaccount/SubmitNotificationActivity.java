/*
 * Confirmation screen shown after a return request is submitted. It reads the result from the
 * "json_data" string inside the "data" bundle extra and shows the return id from its "return_info"
 * object. Continue shopping sends a local "action_place_order" broadcast and closes; track return
 * opens ReturnDetailActivity for that id and closes. displayPage separately fetches a content
 * page, and DisplayPageResponse extracts its first HTML block for doAfterGetData to show in a
 * WebView.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitNotificationActivity extends VeldaniaBaseActivity {

    private TextView continueShoppingTextView;
    private TextView trackReturn;
    /**
     * Stays null when the extra is absent or is not valid JSON, and return_id is then left null as
     * well.
     */
    private JSONObject jsonObj = null;
    private String return_id;
    private TextView returnIdTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar color is set before super.onCreate and setContentView run.
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);

        try {
            if (getIntent().getBundleExtra("data") != null) {
                Bundle bundle = getIntent().getBundleExtra("data");
                jsonObj = new JSONObject(bundle.getString("json_data"));
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (jsonObj != null) {
            // The id lives under the nested "return_info" object, not at the top level of the
            // JSON.
            JSONObject returnJSONObject = JsonUtils.getJsonObject("return_info", jsonObj);
            return_id = JsonUtils.optString("return_id", returnJSONObject, "");
        }

        this.setContentView(R.layout.activity_return_complete);

        trackReturn = (TextView) findViewById(R.id.track_return);
        continueShoppingTextView = (TextView) findViewById(R.id.continue_shopping);
        continueShoppingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("action_place_order");
                LocalBroadcastManager.getInstance(SubmitNotificationActivity.this.getApplicationContext()).sendBroadcast(intent);
                SubmitNotificationActivity.this.finish();
            }
        });
        returnIdTextView = (TextView) findViewById(R.id.return_id);
        trackReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnDetails = new Intent(SubmitNotificationActivity.this, ReturnDetailActivity.class);
                // The id is passed even when null, in which case ReturnDetailActivity shows its
                // invalid-id message.
                returnDetails.putExtra("return_id", return_id);
                SubmitNotificationActivity.this.startActivity(returnDetails);
                SubmitNotificationActivity.this.finish();
            }
        });
        setToolBar("Return Request");
        // Built by string concatenation, so a missing id is shown as the text "null".
        returnIdTextView.setText("Your return ID is " + return_id);
        displayPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Analytics failures are logged and never stop the screen.
            GoogleTracker.trackScreen(this, "SubmitReturnRequest");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Sets the fixed message text, then requests the URL held as the second entry of row 8 of
     * ServiceUrls.pageLinks; the first entry of that same row is the JSON key read back in
     * DisplayPageResponse.
     */
    public void displayPage() {
        try {

            JsonUtils.optString("message", jsonObj, "");
            JsonUtils.optString("return_id", jsonObj, "");
            TextView messageTextView = (TextView) findViewById(R.id.message);
            messageTextView.setText(R.string.message);
            NetworkRequest<String> networkRequest = new NetworkRequest<String>(this, String.class, new DisplayPageResponse());
            networkRequest.setRequestMethod(Request.Method.GET);
            networkRequest.execute(ServiceUrls.pageLinks[8][1]);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Unwraps the object under the row-8 key, then the "block_text" of the first "page_content"
     * element. If any step is missing, it ends quietly with no WebView content, and request errors
     * are ignored.
     */
    class DisplayPageResponse implements NetworkRequest.ResponseListener<String> {

        @Override
        public void onResponse(String retValue) {
            if (retValue != null) {
                try {
                    JSONObject wholeJSONObject = new JSONObject(retValue);
                    JSONObject pageJSONObject = JsonUtils.getJsonObject(ServiceUrls.pageLinks[8][0], wholeJSONObject);
                    if (pageJSONObject != null) {
                        JSONArray contentJSONArray = JsonUtils.getJsonArray("page_content", pageJSONObject);
                        if (contentJSONArray != null && contentJSONArray.length() > 0) {
                            JSONObject contentJSONObject = contentJSONArray.getJSONObject(0);
                            String page_content = contentJSONObject.getString("block_text");
                            if (page_content != null) {
                                doAfterGetData(page_content);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            //do nothing
        }

        @Override
        public String parseData(String response) {
            // Passes the raw body through unchanged so that onResponse does its own JSON parsing.
            return response;
        }
    }

    /**
     * Renders the fetched HTML block with JavaScript enabled; any failure is only logged.
     */
    private void doAfterGetData(String page_content) {
        try {
            WebView webView1 = (WebView) findViewById(R.id.webView1);
            webView1.getSettings().setJavaScriptEnabled(true);
            // History, form data and cache are cleared before each load, so nothing from an
            // earlier page carries over.
            webView1.clearHistory();
            webView1.clearFormData();
            webView1.clearCache(true);
            // The HTML comes from the string itself rather than from a URL, as UTF-8 text.
            webView1.loadDataWithBaseURL("", page_content, "text/html", "UTF-8", null);

            webView1.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The bar is looked up on every callback, and nothing happens if the layout
                    // lacks it. It is shown on every update and hidden only when progress reaches
                    // 100.
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    if (progressBar == null) return;
                    progressBar.setVisibility(View.VISIBLE);

                    if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
