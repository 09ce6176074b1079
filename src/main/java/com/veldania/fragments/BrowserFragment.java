/*
 * Hosts a WebView that shows one push-driven page, either campaign HTML or a URL, taken from the
 * "push_data" PushBean in the fragment arguments. The lifecycle order matters: onCreate captures
 * the activity and arguments, onCreateView builds and configures the WebView, and onViewCreated
 * calls loadContent, which chooses a load path from the bean's message and reports an analytics
 * state. PageClient routes each navigation to an app screen, an external activity or a reload of
 * this view. It also sets trustedPage for every page start. JsBridge reads trustedPage to decide
 * whether page script may read the signed-in user's details.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.PushBean;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BrowserFragment extends Fragment {
    private Bundle arguments = null;
    private WebView webView;
    /**
     * Written on the UI thread in onPageStarted and read by JsBridge methods, which WebView calls
     * on its own background thread; volatile makes each new value visible there.
     */
    private volatile boolean trustedPage = false;
    private Activity activity;
    private String content;
    private String pageTitle = "Campaign Landing Page";

    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance; onPageFinished uses it to scroll the loaded page
     * to the element with this id, and onDetach clears it.
     */
    public static String scrollTargetId = null;

    public String getPageTitle() {
        if (pageTitle == null)
            return "";
        return pageTitle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // WEB_FRAGMENT is the request code openLoginPage passes, so returning from the login
        // screen reloads the page in its new signed-in state.
        if (requestCode == WebViewFragment.WEB_FRAGMENT) {
            webView.reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();

        // loadContent reads "push_data" and "CATEGORY_INFO" from these arguments, so they must be
        // captured before onViewCreated runs.
        arguments = getArguments();
    }

    private String userAgent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while building the view is logged and null is returned, leaving the fragment
        // without a view.
        try {
            View v = inflater.inflate(R.layout.browser, container, false);

            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            try {
                CookieManager.getInstance().setAcceptCookie(true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            webView = (WebView) v.findViewById(R.id.WebView_browser);
            webView.getSettings().setJavaScriptEnabled(true);
            // Enable Local Storage
            webView.getSettings().setDomStorageEnabled(true);
            // This static switch applies to every WebView in the process and turns remote
            // debugging on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((v.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            // Get the user agent that is currently set by default
            userAgent = webView.getSettings().getUserAgentString();
            webView.setWebViewClient(new PageClient());
            webView.setWebChromeClient(new ChromeClient());
            // Page script reaches the JsBridge methods as window.app.
            webView.addJavascriptInterface(new JsBridge(activity), "app");

            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Back steps through the WebView's history while there is any; returning false
                    // at the first page lets the host activity handle the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                    return false;
                }
            });
            return v;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static id here keeps a scroll target from being applied to the next page
        // this fragment class shows.
        scrollTargetId = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // loadContent runs first because it may replace pageTitle, and the padding check below
            // reads that title.
            loadContent();
            View llWebview = view.findViewById(R.id.ll_webview);
            // Padding is removed for every title except "all-categories", compared ignoring case.
            if (!"all-categories".equalsIgnoreCase(getPageTitle())) {
                llWebview.setPadding(0, 0, 0, 0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A missing "push_data" parcelable throws here, and onViewCreated catches and logs it.
     */
    public void loadContent() {
        PushBean bean = arguments.getParcelable("push_data");

        content = bean.getImageUrl();
        String type = bean.getMessage();

        try {
            // Resulting format is "Storefront Android App " + default agent + "sc_z=" + zone, with
            // "0000" when no zone is stored; e.g. zone 1234 gives "...sc_z=1234".
            webView.getSettings().setUserAgentString("Storefront Android App " + userAgent + "sc_z=" + PrefsHelper.getString(getActivity(), "currentZone", "0000"));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if ("CAMP".equalsIgnoreCase(type)) {
            // Campaign content may carry "title@@@#@@@html": "Sale@@@#@@@<p>x</p>" gives pageTitle
            // "Sale" and content "<p>x</p>". Without the separator the title stays "Campaign
            // Landing Page". With "Sale@@@#@@@", split drops the trailing empty piece, so only the
            // title changes and content is left whole.
            if (content.contains("@@@#@@@")) {
                String contents[] = content.split("@@@#@@@");
                if (contents.length > 0) {
                    pageTitle = contents[0];
                }
                if (contents.length > 1) {
                    content = content.split("@@@#@@@")[1];
                }
            }

            try {
                // The HTML is given the storefront origin as base and history URL, so relative
                // links and the origin seen by page script resolve against that host.
                webView.loadDataWithBaseURL("https://m.storefront.example", content, "text/html", "utf-8", "https://m.storefront.example");
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            HashMap<String, Object> map = new HashMap<>();


            try {
                String pinCode = PrefsHelper.getString(getActivity(), "pinCodeForZone", "");
                String zoneCode = PrefsHelper.getString(getActivity(), "currentZone", "0000");
                // A stored pin code marks the zone as chosen by hand: zone "1234" with any pin
                // gives "1234|Manual", and an empty pin gives "1234|Auto".
                String locationAttribute = pinCode.length() > 0 ? zoneCode + "|Manual" : zoneCode + "|Auto";
                map.put("Loc.Attr", locationAttribute);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            String r_meta_level = "NA", r_sub_level = "NA", r_leaf_level = "NA";
            boolean showCategoryInBannerRollOver = false;
            try {
                String categoryInfo = arguments.getString("CATEGORY_INFO");

                if (AppUtils2.isNotEmpty(categoryInfo)) {
                    JSONObject jsonCategoryInfo = new JSONObject(categoryInfo);
                    // getString throws if any of the three keys is absent, so the flag below stays
                    // false and every category prop falls back to pageTitle, even if some levels
                    // were already read.
                    if (AppUtils2.isNotEmpty(jsonCategoryInfo)) {
                        r_meta_level = AppUtils2.isNotEmpty(jsonCategoryInfo.getString("sub_section1")) ? jsonCategoryInfo.getString("sub_section1") : "NA";
                        r_sub_level = AppUtils2.isNotEmpty(jsonCategoryInfo.getString("sub_section2")) ? jsonCategoryInfo.getString("sub_section2") : "NA";
                        r_leaf_level = AppUtils2.isNotEmpty(jsonCategoryInfo.getString("sub_section3")) ? jsonCategoryInfo.getString("sub_section3") : "NA";

                        // Set only after all three levels were read, so the levels are used only
                        // as a complete set; an empty value in any of them becomes "NA".
                        showCategoryInBannerRollOver = true;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            if (showCategoryInBannerRollOver) {
                map.put("cat.metalevprop", r_meta_level);
                map.put("cat.sublevprop", r_sub_level);
                map.put("cat.leaflevprop", r_leaf_level);
            } else {
                map.put("cat.metalevprop", pageTitle);
                map.put("cat.sublevprop", pageTitle);
                map.put("cat.leaflevprop", pageTitle);
            }

            map.put("cat.pageType", pageTitle);
            map.put("pageName.page", "Home:" + pageTitle);
            map.put("cat.intcamp", "Campaign-" + pageTitle);

            AnalyticsTracker.trackState(getActivity(), "Home:" + pageTitle, map);
        } else {
            if (content.startsWith("http")) {
                try {
                    webView.loadUrl(content);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    webView.loadUrl("https://" + content);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("cat.metaLevProp", content);
            map.put("cat.subLevProp", content);
            map.put("cat.leafLevProp", content);
            map.put("cat.pageType", content);

            map.put("pageName.page", "Home:" + content);
            AnalyticsTracker.trackState(getActivity(), "Home:" + content, map);
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including redirects and back navigation, so the JsBridge
            // user getters always reflect the host of the page now loading.
            trustedPage = isTrustedUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // inject javascript to scroll to a particular position
            if (AppUtils2.isNotEmpty(scrollTargetId)) {
                // JSONObject.quote turns the id into a quoted, escaped JavaScript string literal,
                // so quotes or backslashes in it stay inside the getElementById argument.
                view.loadUrl("javascript:document.getElementById(" + JSONObject.quote(scrollTargetId) + ").scrollIntoView();");
            }

            progressBar.setVisibility(View.GONE);
        }

        /**
         * Every branch returns true, so the WebView never follows a link by itself; a URL is shown
         * here only through the explicit loadUrl after a deep-link match. Checks run in order:
         * account URL, intent scheme, PDF, home URL, deep link.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equalsIgnoreCase("https://smo.storefront.example/account")) {
                // Opening the account page from the web is replaced by the native flow: a toast if
                // already logged in, otherwise the login screen.
                if (PrefsHelper.getBoolean(getContext(), "login_status_new", false)) {
                    Toast.makeText(getActivity(), "Already logged in", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    openLoginPage();
                    return true;
                }
            }
            final Uri uri = Uri.parse(url);

            if ("intent".equalsIgnoreCase(uri.getScheme())) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the system resolves the intent only
                    // from its action, data and categories. The added BROWSABLE category limits
                    // matches to activities that declare it.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        String fragmentUrl = Uri.parse(url).getFragment();
                        Map<String, String> queryParamMap = new HashMap<>();
                        // If no activity takes the intent, the URL fragment is split into
                        // key=value pairs on ';'. For "Intent;scheme=x;package=com.a.b;end" the
                        // map becomes {scheme=x, package=com.a.b}.
                        String queryParams[] = fragmentUrl.split(";");
                        for (String queryParam : queryParams) {
                            String keyValue[] = queryParam.split("=");
                            try {
                                // Parts without '=' (such as "Intent" or "end") throw
                                // ArrayIndexOutOfBounds on keyValue[1] and are skipped.
                                queryParamMap.put(keyValue[0], keyValue[1]);
                            } catch (Exception j) {
                                //not handling
                            }
                        }

                        String packageName = "";
                        if (!queryParamMap.containsKey("package")) {
                            //url not appropriate
                        } else {
                            packageName = queryParamMap.get("package");
                        }

                        //check for packagename
                        if (!"".equalsIgnoreCase(packageName)) {
                            // With a package name, the store app's details page opens; if no
                            // activity handles market URIs, the Play Store web page is opened
                            // instead.
                            try {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException m) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    } catch (Exception k) {
                        //Url not handled
                    }
                }
                return true;
            }

            // Only URLs whose text ends exactly in ".pdf" go to an external viewer; a URL with a
            // query after the extension falls through to the checks below.
            if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }
            // A link to the storefront root closes this fragment by popping it from the host's
            // back stack instead of loading the site's home page.
            if (isHomeUrl(url)) {
                try {
                    ((BaseActivity) activity).popLastFragment();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return true;
            }

            DeepLinkHandler2 deepLinkHandler = new DeepLinkHandler2(activity);
            // When handleDeepLink returns true, the URL is loaded in this same view and tracked
            // like a page load in loadContent. Otherwise the WebView does not navigate and nothing
            // further happens here.
            if (deepLinkHandler.handleDeepLink(url, BrowserFragment.this)) {
                view.loadUrl(url);
                HashMap<String, Object> map = new HashMap<>();
                map.put("cat.metaLevProp", url);
                map.put("cat.subLevProp", url);
                map.put("cat.leafLevProp", url);
                map.put("cat.pageType", url);

                map.put("pageName.page", "Home:" + url);
                AnalyticsTracker.trackState(getActivity(), "Home:" + url, map);
            }
            return true;
        }
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.logDebugTag("BROWSER", consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            progressBar.setProgress(progress);
        }
    }

    private boolean isHomeUrl(String url) {
        // Matches only the bare www or m hosts over http or https, with or without one trailing
        // slash; any path or query makes it false.
        return url != null && (url.equalsIgnoreCase("http://m.storefront.example")
                || url.equalsIgnoreCase("https://m.storefront.example")
                || url.equalsIgnoreCase("http://www.storefront.example")
                || url.equalsIgnoreCase("https://www.storefront.example")
                || url.equalsIgnoreCase("http://m.storefront.example/")
                || url.equalsIgnoreCase("https://m.storefront.example/")
                || url.equalsIgnoreCase("http://www.storefront.example/")
                || url.equalsIgnoreCase("https://www.storefront.example/"));
    }

    static boolean isTrustedUrl(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        return host != null && "https".equalsIgnoreCase(uri.getScheme())
                && (host.equalsIgnoreCase("storefront.example") || host.toLowerCase(Locale.ROOT).endsWith(".storefront.example"));
    }

    private void openLoginPage() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        i.putExtra("extra_is_from_cart", false);
        // Started for a result so onActivityResult can reload the page once the login screen
        // returns.
        startActivityForResult(i, WebViewFragment.WEB_FRAGMENT);
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Its methods run on a WebView background thread, not the UI thread, so they only read stored
     * preferences and the volatile trustedPage flag.
     */
    class JsBridge {
        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getCookies() {
            return "ANDROID_COOKIES";
        }

        @JavascriptInterface
        public String getLastViewedId() {
            return AppConfig.database.getLastProductId();
        }

        @JavascriptInterface
        public String getUserEmail() {
            // User details are returned only while the current page passed isTrustedUrl and the
            // stored login flag is set; in every other case script gets an empty string.
            if (trustedPage && PrefsHelper.getBoolean(getContext(), "login_status_new", false))
                return PrefsHelper.getString(context, "email", "");
            else
                return "";
        }

        @JavascriptInterface
        public String getUserID() {
            if (trustedPage && PrefsHelper.getBoolean(getContext(), "login_status_new", false))
                return PrefsHelper.getString(context, "user_id", "");
            else
                return "";
        }

        @JavascriptInterface
        public String getUserName() {
            if (trustedPage && PrefsHelper.getBoolean(getContext(), "login_status_new", false))
                return PrefsHelper.getString(context, "user_name", "");
            else
                return "";
        }

        @JavascriptInterface
        public void trackGameFinishEvent(String name) {
            try {
                new AnalyticsTracker();
                // Reports the finished game under the fixed link name with the page-supplied name;
                // failures are printed and not passed back to script.
                new AnalyticsTracker.LinkEventBuilder().setLinkName("Game finish event").setHomeNotification(name).trackLink(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
