// Stand-in for PayU CustomBrowser's CustomBrowser, not the real SDK. The payment gateway is not
// rebuilt: addCustomBrowser opens a web view over the activity, hands it to setCBProperties, posts
// the config's form to its post URL itself (on a background thread, following no redirect) and hands
// the result URL of the answer to the web view's client as a loading page would, then reports
// onPaymentSuccess or onPaymentFailure on the main thread. The server at the post URL decides
// whether the order is paid; an unreachable server is reported through onCBErrorReceived.
package com.payu.custombrowser;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.payu.custombrowser.bean.CustomBrowserConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomBrowser {

    private static final Pattern REFRESH = Pattern.compile("(?i)content=\"\\d*;\\s*url=([^\"]+)\"");

    public void addCustomBrowser(Activity activity, final CustomBrowserConfig config,
            final PayUCustomBrowserCallback callback) {
        final WebView webView = new WebView(activity);
        // The web view is laid over the calling activity in this stub, whereas the SDK opens its
        // own browser activity for the payment.
        activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        callback.setCBProperties(webView, new Bank());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String resultUrl;
            try {
                resultUrl = post(config.getPostURL(), config.getPayuPostData());
            } catch (Exception e) {
                main.post(() -> callback.onCBErrorReceived(-1, String.valueOf(e.getMessage())));
                return;
            }
            main.post(() -> {
                WebViewClient client = webView.getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(webView, resultUrl)) {
                    webView.loadUrl(resultUrl);
                }
                // Both callbacks get only this built JSON of the transaction id and result URL,
                // plus the transaction id, whereas the SDK passes the gateway's response and the
                // merchant's response.
                String response = "{\"txnid\":\"" + config.getTransactionID() + "\",\"url\":\"" + resultUrl + "\"}";
                if ("P".equals(Uri.parse(resultUrl).getQueryParameter("status"))) {
                    callback.onPaymentSuccess(response, config.getTransactionID());
                } else {
                    callback.onPaymentFailure(response, config.getTransactionID());
                }
            });
        }).start();
    }

    /** Posts the form and returns where the answer sends the browser: its Location, or its refresh page's URL. */
    private static String post(String postUrl, String postData) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(postUrl).openConnection();
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(postData.getBytes(StandardCharsets.UTF_8));
        }
        int code = http.getResponseCode();
        if (code / 100 == 3 && http.getHeaderField("Location") != null) {
            return http.getHeaderField("Location");
        }
        try (InputStream in = http.getInputStream()) {
            Matcher m = REFRESH.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) {
                return m.group(1);
            }
        } finally {
            http.disconnect();
        }
        throw new IllegalStateException("HTTP " + code + ": the gateway sent no result page");
    }
}
