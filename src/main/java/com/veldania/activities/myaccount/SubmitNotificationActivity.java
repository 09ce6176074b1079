/*
 * Confirms a submitted return request. onCreate parses json_data from the intent's data bundle and
 * takes return_id from its return_info object. It also wires two buttons: continue broadcasts
 * action_place_order locally and closes the screen, and track opens ReturnDetailActivity with the
 * return id. loadReturnMessage then shows a default message and fetches page content through
 * PageContentListener. On success, the first page_content entry's block_text is passed to
 * showReturnPage for display in a WebView.
 */
package com.veldania.activities.myaccount;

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
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitNotificationActivity extends BaseActivity {
    private String returnId;
    private JSONObject returnData = null;

    /**
     * Handles the page-content response. parseResponse passes the raw body through unchanged, and
     * onError does nothing, so the default message stays in place.
     */
    class PageContentListener implements TokenRequester.Listener<String> {
        public void onError(VolleyError error) {
        }

        @Override
        public void onSuccess(String response) {
            if (response != null) {
                try {
                    JSONObject pageLinks = new JSONObject(response);
                    // The key comes from row 8 of ServiceUrls.pageLinks, and loadReturnMessage
                    // fetches the url at index 1 of that same row, so the two entries must stay
                    // paired.
                    JSONObject pageObject = JsonUtils.getJsonObject(ServiceUrls.pageLinks[8][0], pageLinks);
                    if (pageObject != null) {
                        JSONArray pageNames = JsonUtils.getJsonArray("page_content", pageObject);
                        if(pageNames != null && pageNames.length() > 0) {
                            String returnMessage = pageNames.getJSONObject(0).getString("block_text");
                            showReturnPage(returnMessage);
                        }
                    }
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }
    }

    private void loadReturnMessage() {
        try {
            ((TextView) findViewById(R.id.message)).setText(R.string.return_message);
            PageContentListener listener = new PageContentListener();
            TokenRequester requester = new TokenRequester<>(this, listener);
            requester.setMethod(Request.Method.GET);
            requester.fetch(ServiceUrls.pageLinks[8][1]);
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
    }

    private void showReturnPage(String content) {
        try {
            WebView webView = (WebView) findViewById(R.id.webView1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.clearHistory();
            webView.clearFormData();
            // History, form data and cache are cleared before the new HTML is loaded into the
            // view.
            webView.clearCache(true);
            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                // The bar is made visible on every progress update and hidden once progress
                // reaches 100.
                public void onProgressChanged(WebView view, int progress) {
                    ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar);
                    if (mProgress != null) {
                        mProgress.setVisibility(View.VISIBLE);
                        if (progress < 100 && mProgress.getVisibility() == View.GONE) {
                            mProgress.setVisibility(View.VISIBLE);
                        }
                        mProgress.setProgress(progress);
                        if (progress == 100) {
                            mProgress.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
    }

    private void onContinueShopping(View view) {
        // A local broadcast lets receivers registered elsewhere in the app react to
        // action_place_order before this screen finishes.
        Intent intent = new Intent("action_place_order");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        finish();
    }

    private void onTrackReturn(View view) {
        Intent intent = new Intent(this, ReturnDetailActivity.class);
        // returnId is null if no return data arrived, and ReturnDetailActivity then gets a null
        // extra.
        intent.putExtra("return_id", returnId);
        startActivity(intent);
        finish();
    }

    public void onCreate(Bundle bundle) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(bundle);
        try {
            Bundle intentData = getIntent().getBundleExtra("data");
            if (intentData != null) {
                String jsonData = intentData.getString("json_data");
                if (jsonData != null) {
                    returnData = new JSONObject(jsonData);
                }
            }
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
        if (returnData != null) {
            // An empty string is the default passed to optString for the return id.
            returnId = JsonUtils.optString("return_id", JsonUtils.getJsonObject("return_info", returnData), "");
        }
        setContentView(R.layout.activity_return_complete);
        View refundButton = (TextView) findViewById(R.id.track_return);
        ((TextView) findViewById(R.id.continue_shopping)).setOnClickListener(clickedView -> onContinueShopping(clickedView));
        TextView returnIdText = (TextView) findViewById(R.id.return_id);
        refundButton.setOnClickListener(clickedView -> onTrackReturn(clickedView));
        setupDrawerToolbar("Return Request");
        // Without return data, returnId is null and the text reads "Your return ID is null".
        returnIdText.setText("Your return ID is " + returnId);
        loadReturnMessage();
    }

    public void onStart() {
        super.onStart();
        try {
            GoogleTracker.trackScreen(this, "SubmitReturnRequest");
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
    }
}
