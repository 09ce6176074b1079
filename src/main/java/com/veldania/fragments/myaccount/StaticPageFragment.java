/*
 * Shows one static HTML page in a WebView and routes the links tapped inside it. The page index
 * arrives in the arguments. When the arguments carry no "data" HTML, onCreateView fetches the page
 * over the network, and the success callback rebuilds the WebView with that content. Lifecycle
 * order matters: onCreate reads the arguments, onCreateView captures the activity and starts the
 * fetch, and onViewCreated builds the WebView with whatever content exists (empty while fetching).
 * Each tapped link goes through handleUrl, which handles phone, mail, chat and order links
 * natively and passes the rest to the deep-link handler.
 */
package com.veldania.fragments.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.fragments.order.MyOrdersFragment;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AesCipher;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticPageFragment extends Fragment {

    /**
     * Null until setupWebView finds it in the inflated layout, so openUrl loads nothing before
     * then.
     */
    private WebView webView;
    /**
     * Captured in onCreateView and used for preference reads in handleUrl and by the deep-link
     * handler in openUrl.
     */
    private Activity activity;
    /**
     * Replaced by the "data" argument in onCreate, which is null when absent, and later by the
     * fetched block text.
     */
    private String pageContent = "";
    /**
     * Stays -1 until onCreate reads the arguments. It indexes both pageTable and
     * ServiceUrls.pageLinks, so the two tables must keep rows in the same order.
     */
    private int pagePosition = -1;
    /**
     * Only links that fall through handleUrl's special cases are recorded here; a direct call to
     * openUrl leaves it unchanged.
     */
    private String currentUrl = "";
    // Each row: page key, page url, action bar title
    private static final String[][] pageTable = {
            {"buyer_central", ServiceUrls.baseUrl + "/pages?page=buyer_central&key=YOUR_PAGES_API_KEY", "Buyer Centrral"},
            {"about_us", ServiceUrls.baseUrl + "/pages?page=about_us&key=YOUR_PAGES_API_KEY", "About Us"},
            {"contact_us", ServiceUrls.baseUrl + "/pages?page=contact_us&key=YOUR_PAGES_API_KEY", "Contact Us"},
            {"privacy_policy", ServiceUrls.baseUrl + "/pages?page=privacy_policy&key=YOUR_PAGES_API_KEY", "Privacy Policy"},
            {"user_agreement", ServiceUrls.baseUrl + "/pages?page=user_agreement&key=YOUR_PAGES_API_KEY", "User Agreement"},
            {"customer-support-android", ServiceUrls.baseUrl + "/pages?page=customer-support-android&key=YOUR_PAGES_API_KEY", "Customer Support"},
            {"sell_with_us", ServiceUrls.baseUrl + "/pages?page=sell_with_us&key=YOUR_PAGES_API_KEY", "Sell With Us"},
            {"help_topic", ServiceUrls.baseUrl + "/pages?page=help_topic&key=YOUR_PAGES_API_KEY", "Help Topic"},
            {"help_topic", ServiceUrls.baseUrl+"/pages?page=app-return-confirmation&key=YOUR_PAGES_API_KEY", "Help Topic"},
            {"return_faq", ServiceUrls.baseUrl+"/pages?page=return_faq&key=YOUR_PAGES_API_KEY", "Return Faq"},
            {"return_policy", ServiceUrls.baseUrl+"/pages?page=return_policy&key=YOUR_PAGES_API_KEY", "Return Policy"},
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * travels in the arguments set by newInstance.
     */
    public StaticPageFragment() {

    }

    /**
     * May run twice: once from onViewCreated and again after a fetch succeeds. Each run clears
     * history, form data and cache before loading the current pageContent with an empty base URL.
     * Exceptions are logged rather than thrown.
     */
    private void setupWebView() {
        try {
            if (getView() == null) {
                return;
            }
            webView = (WebView) getView().findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.loadDataWithBaseURL("", pageContent, "text/html", "UTF-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView wv, int prog) {
                    updateProgress(prog);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                    return handleUrl(url);
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Shows the bar with the current value below 100 and hides it at 100. For example, 40 shows 40
     * percent, and 100 hides the bar.
     */
    private void updateProgress(int progress) {
        try {
            if (getView() == null) {
                return;
            }
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

            if (progressBar == null) {
                return;
            }
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Always returns true, so the WebView never follows a link by itself; other pages load only
     * through openUrl's loadUrl. The checks are substring matches tried in order, so the first
     * match wins. For example, a URL containing both "mailto:" and "myorders" takes the mail
     * branch.
     */
    private boolean handleUrl(String mUrl) {
        try {
            LogUtils.logDebugTag("url", mUrl);
            if (mUrl.contains("tel:")) {
                try {
                    HashMap<String, Object> attributeMap = new HashMap<>();
                    attributeMap.put("appAttribution", "call button clicked");
                    AnalyticsTracker.trackFirebaseEvent(getActivity(), "call button clicked", attributeMap, true);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Reads use both getActivity() and the cached activity field. Example: with
                // chat_threshold 5, chat_timestamp_threshold 3 and a stored user id, chat opens.
                // With a timestamp value of 7, or a threshold of 0, the dialer opens.
                String userId = PrefsHelper.getString(getActivity(), "user_id", "");
                // Logged-in users are sent to the support chat while within the chat threshold; others dial
                if (PrefsHelper.getInt(activity, "chat_threshold", 0) == 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(mUrl));
                    startActivity(callIntent);
                } else if (AppUtils2.isNotEmpty(userId) && PrefsHelper.getInt(activity, "chat_timestamp_threshold", 0) <= PrefsHelper.getInt(activity, "chat_threshold", 0)) {
                    // The user id is encrypted and hex-encoded before it becomes the uid query
                    // parameter of the chat page.
                    AesCipher aesCipher = new AesCipher();
                    byte[] encryptedBytes = aesCipher.encrypt(userId);
                    String uid = AesCipher.toHex(encryptedBytes);
                    Intent loWebActivity = new Intent(getActivity(), WebViewActivity.class);
                    loWebActivity.putExtra("to_open_url", true);
                    loWebActivity.putExtra("page_name", "Customer Support");
                    loWebActivity.putExtra("value", "https://chatbot.store.example/customerchat?uid=" + uid + "&src=A");
                    startActivity(loWebActivity);
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(mUrl));
                    startActivity(callIntent);
                }
                return true;
            } else if (mUrl.contains("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                startActivity(intent);
                return true;
            } else if (mUrl.contains("whatsapp")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                startActivity(intent);
                return true;
            } else if (mUrl.contains("myorders")) {
                // Users who are not logged in get the login screen with a fade transition instead
                // of their orders.
                if (!PrefsHelper.getBoolean(getContext(), "login_status_new", false)) {
                    Intent openAccountsIntent = new Intent(getActivity(), LoginActivity.class);
                    openAccountsIntent.putExtra("extra_is_from_cart", false);
                    startActivity(openAccountsIntent);
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                } else {
                    // The cast assumes a BaseActivity host. Any other host throws, and the
                    // outer catch logs it.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).addFragmentWithAnimation(new MyOrdersFragment(), MyOrdersFragment.class.getName(), true, 1);
                    }
                }
                return true;
            } else if (mUrl.contains("myreturns")) {
                // Same login gate as the orders branch. Logged-in users get MyOrdersFragment with
                // "select_return" set in its arguments.
                if (!PrefsHelper.getBoolean(getContext(), "login_status_new", false)) {
                    Intent openAccountsIntent = new Intent(getActivity(), LoginActivity.class);
                    openAccountsIntent.putExtra("extra_is_from_cart", false);
                    startActivity(openAccountsIntent);
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("select_return", true);
                    Fragment fragment = new MyOrdersFragment();
                    fragment.setArguments(bundle);
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).addFragmentWithAnimation(fragment, MyOrdersFragment.class.getName(), true, 1);
                    }
                }
                return true;
            }
            // Any URL not claimed above is recorded and then offered to the deep-link handler.
            currentUrl = mUrl;
            openUrl(mUrl);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return true;
    }

    /**
     * Requests the page without token parameters. parseResponse reads the object keyed by the page
     * key in ServiceUrls.pageLinks, then the block_text of the first page_content entry. A missing
     * key or an empty array throws JSONException. Errors are only logged, so the WebView keeps its
     * earlier content.
     */
    private void fetchPageContent() {
        TokenRequester<String> requester = new TokenRequester<>(getContext(), new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                pageContent = response;
                setupWebView();
            }

            @Override
            public String parseResponse(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject mainObj = jsonObject.getJSONObject(ServiceUrls.pageLinks[pagePosition][0]);
                return mainObj.getJSONArray("page_content").getJSONObject(0).getString("block_text");
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
            }
        });
        requester.setUseTokenParams(false);
        requester.fetch(ServiceUrls.pageLinks[pagePosition][1]);
    }

    /**
     * Stores only the position, so a fragment built here always fetches its content.
     */
    public static StaticPageFragment newInstance(final int pagePosition) {
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        StaticPageFragment fragment = new StaticPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the last URL recorded by handleUrl, or "" before any link is tapped.
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * The page loads in this WebView only when handleDeepLink returns true and the WebView already
     * exists.
     */
    public void openUrl(String url) {
        DeepLinkHandler2 deepLinkHandler2 = new DeepLinkHandler2(activity);
        if (deepLinkHandler2.handleDeepLink(url, this)) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Takes the title from the third column of the pageTable row at pagePosition. The cast assumes
     * an AppCompatActivity host.
     */
    public void setActionBarTitle() {
        if (getActivity() != null) {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                try {
                    AppUtils2.setTitleSpan(ab, pageTable[pagePosition][2]);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                AppUtils2.setTitleSpan(ab, pageTable[pagePosition][2]);
            }
        }
    }

    /**
     * getInt falls back to 0 when "pagePosition" is missing, so a fragment with arguments but no
     * position shows the first page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            pageContent = bundle.getString("data");
            pagePosition = bundle.getInt("pagePosition");
        }
    }

    /**
     * A fetch starts only when pageContent is null or empty. On an exception this returns no view,
     * so onViewCreated does not run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            activity = getActivity();
            View view = inflater.inflate(R.layout.web, container, false);
            if (pageContent == null || "".equalsIgnoreCase(pageContent)) {
                fetchPageContent();
            }
            return view;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return null;
    }

    /**
     * The screen is reported under one shared name whatever page is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            GoogleTracker.trackScreen(getActivity(), "MoreWebView");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Runs before any fetch started in onCreateView can finish, so the first load is usually empty
     * and the fetch callback reloads the WebView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
    }
}
