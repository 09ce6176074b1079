/*
 * Shows one page from the "push_data" argument in a WebView, either as inline campaign HTML or as
 * a URL, and reports each shown page to analytics through trackState. onCreate keeps the activity
 * and arguments, onCreateView builds the WebView with its clients and a JavaScript bridge, and
 * onViewCreated then calls displayData, which needs both. MyWebViewClient handles every navigation
 * itself: the account URL opens LoginActivity, PDFs go to an external viewer, home URLs pop the
 * fragment, and the rest pass through DeepLinkHandler2. onPageStarted records currentPageUrl,
 * which the bridge's user-data getters check through isTrustedPage.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.home.PushBean;
import com.veldania.utils.Constants;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Common web view fragment for different Webpages/URL's
 */
public class WebViewFragment extends Fragment {

    public static final int WEB_FRAGMENT = 1293;
    /**
     * Static, so every instance shares it; onPageFinished scrolls the element with this id into
     * view, and onDetach clears it.
     */
    public static String scrollContentId;
    private WebView wv;
    private Activity mActivity;
    private ProgressBar progressBar;
    /**
     * Taken from getArguments in onCreate; displayData reads it with no null check, so the
     * fragment must be created with arguments holding "push_data".
     */
    private Bundle webViewBundle = null;
    /**
     * Replaced by the name prefix of a campaign payload and used as the page name in every
     * campaign tracking value.
     */
    private String pageName = "Campaign Landing Page";
    /**
     * Read in onCreateView before displayData replaces the agent, so the custom agent is always
     * built from the WebView's own default.
     */
    private String defaultUserAgent = "";
    private String url;
    /**
     * Volatile because onPageStarted writes it on the UI thread while the bridge methods read it
     * on the WebView's JavaScript thread.
     */
    private volatile String currentPageUrl;

    public WebViewFragment() {
    }

    /**
     * Delegates to BrowserFragment.isTrustedUrl with the URL of the page that last started
     * loading, which is null until the first page starts.
     */
    private boolean isTrustedPage() {
        return BrowserFragment.isTrustedUrl(currentPageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        webViewBundle = getArguments();
    }

    public String getUrl() {
        return url;
    }

    public String getPageName() {
        // Callers get an empty string rather than null.
        if (pageName == null) {
            return "";
        }
        return pageName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null) {
            try {
                View view = inflater.inflate(R.layout.browser, container, false);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                // Kept in its own try, so a failure to enable cookies is logged and the WebView is
                // still set up.
                try {
                    CookieManager.getInstance().setAcceptCookie(true);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                wv = (WebView) view.findViewById(R.id.WebView_browser);
                WebSettings set = wv.getSettings();
                set.setJavaScriptEnabled(true);
                set.setDomStorageEnabled(true);
                defaultUserAgent = set.getUserAgentString();

                wv.setWebViewClient(new MyWebViewClient());
                wv.setWebChromeClient(new WebviewclienCustom());
                // Page scripts reach the bridge methods through the name "app", for example
                // app.getUserID().
                wv.addJavascriptInterface(new WebViewJavaScriptInterface(mActivity), "app");
                // Back first walks the WebView history. With no history it returns false and the
                // activity handles the key.
                wv.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
                            wv.goBack();
                            return true;
                        }
                        return false;
                    }
                });

                return view;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView because displayData uses wv, which is created there.
        try {
            displayData();
            View llWebview = view.findViewById(R.id.ll_webview);
            // Runs after displayData, so a page name taken from a campaign payload counts here
            // too. Padding is cleared for every page except "all-categories", in any case.
            if (!"all-categories".equalsIgnoreCase(getPageName())) {
                llWebview.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * The push bean's image URL holds either a URL or a campaign payload, and its message holds
     * the type. "CAMP", in any case, loads the text as inline HTML; any other type loads it as a
     * URL.
     */
    public void displayData() {
        PushBean pushData = webViewBundle.getParcelable("push_data");
        url = pushData.getImageUrl();
        String url_type = pushData.getMessage();

        try {
            // The default agent is followed directly by "sc_z=" and the zone code. With default
            // agent "X" and zone "1234" the result is "Storefront Android App Xsc_z=1234".
            wv.getSettings().setUserAgentString("Storefront Android App " + defaultUserAgent + "sc_z=" + PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000"));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if ("CAMP".equalsIgnoreCase(url_type)) {

            // Campaign payload is "<page name>@@@#@@@<html content>"
            if (url.contains("@@@#@@@")) {
                // "Sale@@@#@@@<p>Hi</p>" gives pageName "Sale" and url "<p>Hi</p>". For
                // "Sale@@@#@@@", split drops the trailing empty string, so the length is 1 and url
                // keeps the whole payload.
                pageName = url.split("@@@#@@@")[0];
                if (url.split("@@@#@@@").length > 1) {
                    url = url.split("@@@#@@@")[1];
                }
            }


            try {
                wv.loadDataWithBaseURL("http://", url, "text/html", "utf-8", null);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            //Omniture tracking for campaigns.
            HashMap<String, Object> s = new HashMap<>();

            try {
                // A stored pincode marks the location as manual, otherwise auto. With zone "1234"
                // and a pincode the value is "1234|Manual".
                String locationAttribute = PrefsHelper.getString(getActivity(), Constants.pincodeForZone, "");
                final String curZoneOmniture = PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000");
                if (locationAttribute.length() > 0) {
                    locationAttribute = curZoneOmniture + "|" + "Manual";
                } else {
                    locationAttribute = curZoneOmniture + "|" + "Auto";
                }
                s.put("Loc.Attr", locationAttribute);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            String metaProp = "NA";
            String subProp = "NA";
            String leadProp = "NA";
            boolean isCategoryFound = false;
            try {
                // Optional JSON. getString throws if any of the three keys is missing, and the
                // catch then leaves isCategoryFound false. In that case all three levels fall back
                // to pageName, even if earlier keys had been read.
                String categoryInfo = webViewBundle.getString("CATEGORY_INFO");
                if (AppUtils2.isNotEmpty(categoryInfo)) {
                    JSONObject jsonObject = new JSONObject(categoryInfo);
                    if (AppUtils2.isNotEmpty(jsonObject)) {
                        if (AppUtils2.isNotEmpty(jsonObject.getString("sub_section1"))) {
                            metaProp = jsonObject.getString("sub_section1");
                        }
                        if (AppUtils2.isNotEmpty(jsonObject.getString("sub_section2"))) {
                            subProp = jsonObject.getString("sub_section2");
                        }
                        if (AppUtils2.isNotEmpty(jsonObject.getString("sub_section3"))) {
                            leadProp = jsonObject.getString("sub_section3");
                        }
                        isCategoryFound = true;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            if (isCategoryFound) {
                s.put("cat.metalevprop", metaProp);
                s.put("cat.sublevprop", subProp);
                s.put("cat.leaflevprop", leadProp);
            } else {
                s.put("cat.metalevprop", pageName);
                s.put("cat.sublevprop", pageName);
                s.put("cat.leaflevprop", pageName);
            }
            s.put("cat.pageType", pageName);
            s.put("pageName.page", "Home:" + pageName);
            s.put("cat.intcamp", "Campaign-" + pageName);
            OmnitureTrackingHelper.trackState(getActivity(), "Home:" + pageName, s);
        } else {
            if (url.startsWith("http")) {
                try {
                    wv.loadUrl(url);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    wv.loadUrl("https://" + url);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            //Omniture tracking for the loaded URL.
            HashMap<String, Object> s = new HashMap<>();
            // The whole URL is used for every category level and for the page type.
            s.put("cat.metaLevProp", url);
            s.put("cat.subLevProp", url);
            s.put("cat.leafLevProp", url);
            s.put("cat.pageType", url);
            s.put("pageName.page", "Home:" + url);
            OmnitureTrackingHelper.trackState(getActivity(), "Home:" + url, s);


        }

    }

    /**
     * Started with request code WEB_FRAGMENT so that onActivityResult reloads the page when login
     * returns.
     */
    private void openLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        startActivityForResult(intent, WEB_FRAGMENT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, so the page re-renders after the login screen closes
        // whether or not a login happened.
        if (requestCode == WEB_FRAGMENT) {
            wv.reload();
        }
    }

    /**
     * Matches only the site's bare home URLs, on either host, over http or https, with or without
     * a trailing slash, ignoring case. Any path or query fails to match.
     */
    private boolean isRedirectToHome(String url) {
        if (url != null && (url.equalsIgnoreCase("http://m.storefront.example")
                || url.equalsIgnoreCase("https://m.storefront.example")
                || url.equalsIgnoreCase("http://www.storefront.example")
                || url.equalsIgnoreCase("https://www.storefront.example")
                || url.equalsIgnoreCase("http://m.storefront.example/")
                || url.equalsIgnoreCase("https://m.storefront.example/")
                || url.equalsIgnoreCase("http://www.storefront.example/")
                || url.equalsIgnoreCase("https://www.storefront.example/"))) {
            return true;
        }
        return false;
    }

    public class WebViewJavaScriptInterface {

        /**
         * The activity passed in onCreateView, used for the preference reads. The login flag is
         * read through the fragment's current context instead.
         */
        private Context context;

        /**
         * Instantiate the interface and set the context
         */
        public WebViewJavaScriptInterface(Context c) {
            context = c;
        }

        /**
         * Returns the logged-in user's id, or an empty string
         */
        @JavascriptInterface
        public String getUserID() {
            // Returns the stored id only while isTrustedPage holds and the login flag is set.
            // Otherwise it returns an empty string, as do the email and name getters below.
            if (isTrustedPage() && PrefsHelper.getBoolean(WebViewFragment.this.getContext(), "login_status_new", false)) {
                return PrefsHelper.getString(context, "user_id", "");
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public String getUserEmail() {
            if (isTrustedPage() && PrefsHelper.getBoolean(WebViewFragment.this.getContext(), "login_status_new", false)) {
                return PrefsHelper.getString(context, "email", "");
            } else {
                return "";
            }

        }

        @JavascriptInterface
        public String getUserName() {
            if (isTrustedPage() && PrefsHelper.getBoolean(WebViewFragment.this.getContext(), "login_status_new", false)) {
                return PrefsHelper.getString(context, "user_name", "");
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void trackGameFinishEvent(String gameFinishData) {
            try {
                OmnitureTrackingHelper ot = new OmnitureTrackingHelper();
                ot.new OmnituereDataBuilderTrackAction().setLinkName("Game finish event").setGameFinishData(gameFinishData).omniTrackAction(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getLastViewedId() {
            // Reads the last product id through the static AppConfig.database, with no page or
            // login check.
            return com.veldania.properties.AppConfig.database.getLastProductId();
        }

        @JavascriptInterface
        public String getCookies() {
            return "ANDROID_COOKIES";
        }

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Every branch returns true, so the WebView never follows a link by itself. Allowed URLs
         * are loaded explicitly with view.loadUrl after the deep-link check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Exact match, ignoring case. When already logged in, it only shows a toast, and the
            // navigation is dropped either way.
            if (url.equalsIgnoreCase("https://smo.storefront.example/account")) {
                if (PrefsHelper.getBoolean(WebViewFragment.this.getContext(), "login_status_new", false)) {
                    Toast.makeText(WebViewFragment.this.getActivity(), "Already logged in", Toast.LENGTH_SHORT).show();
                } else {
                    openLoginActivity();
                }
                return true;
            }

            // The ".pdf" suffix test is case-sensitive. Matching URLs go to whatever app handles
            // ACTION_VIEW.
            if (url.endsWith(".pdf")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            }

            if (!isRedirectToHome(url)) {
                // Only when the handler returns true is the URL loaded here and tracked. Otherwise
                // this WebView drops the navigation.
                Boolean isValidUrl = new DeepLinkHandler2(mActivity).handleDeepLink(url, WebViewFragment.this);
                if (isValidUrl) {
                    view.loadUrl(url);
                    HashMap<String, Object> s = new HashMap<>();
                    s.put("cat.metaLevProp", url);
                    s.put("cat.subLevProp", url);
                    s.put("cat.leafLevProp", url);
                    s.put("cat.pageType", url);
                    s.put("pageName.page", "Home:" + url);
                    OmnitureTrackingHelper.trackState(getActivity(), "Home:" + url, s);
                }
            } else {
                // Home URLs close this fragment instead of loading. A ClassCastException is logged
                // if the activity is not a VeldaniaBaseActivity.
                try {
                    ((VeldaniaBaseActivity) mActivity).popFragment();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before the page loads, so bridge calls from the new page are checked against its
            // own URL.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // JSONObject.quote turns the id into an escaped script string literal. For example,
            // the id a"b becomes "a\"b".
            if (AppUtils2.isNotEmpty(scrollContentId)) {
                view.loadUrl("javascript:document.getElementById(" + JSONObject.quote(scrollContentId) + ").scrollIntoView();");
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Copies page console messages into the error log under "BROWSER" and feeds load progress into
     * the progress bar.
     */
    public class WebviewclienCustom extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            LogUtils.logErrorTag("BROWSER", cm.message());
            return super.onConsoleMessage(cm);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the next instance does not scroll to an id left over from this one.
        scrollContentId = null;
    }


}
