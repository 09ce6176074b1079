/*
 * Shows one static content page inside a WebView, choosing the page by a position index passed in
 * the arguments, and routes taps on its links to the dialer, mail and other apps, the support
 * chat, the orders and returns screens, or the deep-link handler. Unless the arguments hold a
 * "data" HTML string, onCreateView starts fetchHtmlData. onViewCreated then calls displayListView
 * with whatever HTML is present, and the fetch callback calls displayListView again once the page
 * body arrives. The position in pagePosition indexes both the local ALL table (for the title) and
 * ServiceUrls.pageLinks (for the page key and request URL).
 */
package com.veldania.fragments;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Aes128;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebClassFragment extends Fragment {
	/**
	 * Column indexes into each ALL row: 0 is the page name and 1 the request URL; setTitle reads
	 * column 2, the action-bar title. CUSTOMER_SUPPORT is 5, the row index of
	 * "customer-support-android".
	 */
	public final static int OPTION_NAME = 0;
	public final static int OPTION_URL = 1;
	public final static int CUSTOMER_SUPPORT = 5;
	/**
	 * setTitle reads this table with the same pagePosition that fetchHtmlData uses to index
	 * ServiceUrls.pageLinks.
	 */
	protected final static String[][] ALL = new String[][] {
			new String[] { "buyer_central", ServiceUrls.baseUrl +"/pages?page=buyer_central&key=PAGES_API_KEY", "Buyer Centrral" },
			new String[] { "about_us", ServiceUrls.baseUrl + "/pages?page=about_us&key=PAGES_API_KEY", "About Us" },
			new String[] { "contact_us", ServiceUrls.baseUrl + "/pages?page=contact_us&key=PAGES_API_KEY", "Contact Us" },
			new String[] { "privacy_policy", ServiceUrls.baseUrl + "/pages?page=privacy_policy&key=PAGES_API_KEY", "Privacy Policy" },
			new String[] { "user_agreement", ServiceUrls.baseUrl +"/pages?page=user_agreement&key=PAGES_API_KEY", "User Agreement" },
			new String[] { "customer-support-android", ServiceUrls.baseUrl + "/pages?page=customer-support-android&key=PAGES_API_KEY", "Customer Support" },
			new String[] { "sell_with_us", ServiceUrls.baseUrl + "/pages?page=sell_with_us&key=PAGES_API_KEY", "Sell With Us" },
			new String[] { "help_topic", ServiceUrls.baseUrl + "/pages?page=help_topic&key=PAGES_API_KEY", "Help Topic" },
			new String[] { "help_topic", ServiceUrls.baseUrl + "/pages?page=app-return-confirmation&key=PAGES_API_KEY",
					"Help Topic" }, new String[] { "return_faq", ServiceUrls.baseUrl +"/pages?page=return_faq&key=PAGES_API_KEY", "Return Faq" },
			new String[] { "return_policy", ServiceUrls.baseUrl + "/pages?page=return_policy&key=PAGES_API_KEY", "Return Policy" } };

   /**
    * Set only for links that fall through every special case in doAfterShouldOverrideUrl and go to
    * the deep-link handler.
    */
   private String clickedUrl = "";
    private String htmlData ="";
	/**
	 * Stays -1 if the fragment has no arguments, and both setTitle and fetchHtmlData use it as an
	 * array index.
	 */
	private int pagePosition=-1;

	 /**
	  * Null until displayListView has run; openMyAccount checks for null before loading a URL into
	  * it.
	  */
	 private WebView view;
	private Activity activity;
	public String getClickedUrl() {
		return clickedUrl;
	}


	/**
	 * Puts only "pagePosition" in the arguments, so onCreate reads no "data" string, htmlData ends
	 * up null and onCreateView fetches the page.
	 */
	public static MyWebClassFragment newInstance(int pagePosition){

		Bundle bundle = new Bundle();
		bundle.putInt("pagePosition",pagePosition);

		MyWebClassFragment myWebClassFragment = new MyWebClassFragment();
		myWebClassFragment.setArguments(bundle);
		return myWebClassFragment;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle  bundle = getArguments();
		if(bundle != null)
		{
			// Bundle.getString returns null for an absent key, which onCreateView treats the same
			// as an empty string.
			htmlData = bundle.getString("data");
			pagePosition = bundle.getInt("pagePosition");
		}

	}

	/**
	 * Sets the action bar title from column 2 of the ALL row at pagePosition, and only when the
	 * host activity is present and has a support action bar.
	 */
	public void setTitle() {
		if(getActivity()!=null) {
			ActionBar actionBar=((AppCompatActivity)getActivity()).getSupportActionBar();
			if (actionBar != null) {
				try {
					AppUtils2.setTitleSpan(actionBar, ALL[pagePosition][2]);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				AppUtils2.setTitleSpan(actionBar, ALL[pagePosition][2]);
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{
			activity=getActivity();
			final View view = inflater.inflate(R.layout.web, container, false);
			// Starts the fetch only when no HTML came in the arguments; the response later calls
			// displayListView itself.
			if(htmlData==null|| "".equalsIgnoreCase(htmlData)) {
				fetchHtmlData();
			}
			return view;
		}catch (Exception e){
			LogUtils.logException(e);
		}
		// Reached only if inflation or the fetch setup throws, so the fragment then has no view.
		return null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On this first call htmlData may still be null or empty while the fetch is running, so
		// the page stays blank until the response reloads it.
		displayListView();
	}

	/**
	 * Called from onViewCreated and again from the fetch callback. Each call sets up the WebView
	 * again, loads the current htmlData and attaches fresh clients.
	 */
	private void displayListView() {
		try {
			if(getView()==null)
				return;
		view= getView().findViewById(R.id.webView);
        view.getSettings().setJavaScriptEnabled(true);

        // Clearing history, form data and cache before each load keeps an earlier page's state
        // from showing under the new HTML.
        view.clearHistory();
        view.clearFormData();
        view.clearCache(true);
        // The HTML loads with an empty base URL, so relative links in the page have no base to
        // resolve against.
        view.loadDataWithBaseURL(
				"",htmlData,
				"text/html", "UTF-8",
								null);
        view.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                doAfterProgressChange(progress);
            }
        });
        // Returning true from the override keeps the WebView from navigating by itself. Only
        // doAfterShouldOverrideUrl decides what a tapped link does.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return doAfterShouldOverrideUrl(url);
            }
        });

	}catch (Exception e){
		LogUtils.logException(e);
	}

	}

	/**
	 * Drives the progress bar from WebView progress. For example, 40 shows the bar at 40, and 100
	 * hides it.
	 */
	private void doAfterProgressChange(int progress) {
		try{
			if(getView()==null)
				return;
			final ProgressBar Pb = getView().findViewById(R.id.progressBar);
			if(Pb==null)
				return;

			if (progress < 100) {
				Pb.setVisibility(View.VISIBLE);
				Pb.setProgress(progress);
			} else {
				Pb.setVisibility(View.GONE);
			}
	}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * Routes a tapped URL by substring, checked in a fixed order: "tel:", "mailto:", "whatsapp",
	 * "myorders", "myreturns", then everything else. A URL holding two of these goes to the first
	 * match. Every path, including an exception, returns true.
	 */
	private boolean doAfterShouldOverrideUrl(String url) {
		try {
			LogUtils.logDebugTag("url",url);
			if (url.contains("tel:")) {
				try {
					HashMap<String, Object> hashMap = new HashMap<>();
					hashMap.put("appAttribution", "call button clicked");
					OmnitureTrackingHelper.trackAction(getActivity(), "call button clicked", hashMap, true);
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
				String user_idString = PrefsHelper.getString(getActivity(), "user_id", "");
				// A chat_threshold of 0 always dials. Otherwise a logged-in user whose
				// chat_timestamp_threshold is at most chat_threshold gets the chat, for example
				// timestamp 2 with threshold 3. A timestamp of 5 falls through to dialing.
				if (PrefsHelper.getInt(activity, "chat_threshold", 0) == 0) {
					//Dialing a number if the url is tel
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else if (AppUtils2.isNotEmpty(user_idString) && PrefsHelper.getInt(activity, "chat_timestamp_threshold", 0) <= PrefsHelper.getInt(activity, "chat_threshold", 0)) {
					// open the support chat instead of dialing
					Aes128 aesObj = new Aes128();
					// The user id is AES-encrypted and hex-encoded before it is put into the chat
					// URL query.
					String encryptedUserIdString = Aes128.bytesToHex(aesObj.encrypt(user_idString));
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("to_open_url", true);
					intent.putExtra("page_name", "Customer Support");
					intent.putExtra("value", "https://chat.example/customerchat" + "?uid=" + encryptedUserIdString + "&src=" + "A");
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}

				return true;
			} else if (url.contains("mailto:")) {
				//open mail intent
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setData(Uri.parse(url));
				startActivity(emailIntent);
				return true;
			} else if (url.contains("whatsapp")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

				return true;
			} else if (url.contains("myorders")) {

				// A user who is not logged in is sent to the login screen instead of the orders
				// screen, and the tapped link is not replayed after login.
				if (!PrefsHelper.getBoolean(getContext(), "login_status_new", false)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("extra_is_from_cart", false);
					startActivity(intent);
					if (getActivity() != null) {
						getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
					}


				} else {
					if (getActivity() != null) {
						((VeldaniaBaseActivity) getActivity()).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
					}
				}
				return true;
			} else if (url.contains("myreturns")) {

				if (!PrefsHelper.getBoolean(getContext(), "login_status_new", false)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("extra_is_from_cart", false);
					startActivity(intent);
					if (getActivity() != null) {
						getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
					}

				} else {
					// The same orders fragment opens with "select_return" set, which separates
					// this branch from the "myorders" branch.
					Bundle bundle=new Bundle();
					bundle.putBoolean("select_return",true);
					MyOrdersReturnFragment ordersReturnFragment=new MyOrdersReturnFragment();
					ordersReturnFragment.setArguments(bundle);
					if (getActivity() != null) {
						((VeldaniaBaseActivity) getActivity()).addFragment(ordersReturnFragment, MyOrdersReturnFragment.class.getName(), true, 1);
					}
				}
				return true;
			}else {
				// Stored so the host can read the last link that went to deep-link handling
				// through getClickedUrl.
				this.clickedUrl = url;
				openMyAccount(this.clickedUrl);
				return true;
			}
		}catch (Exception e){
			LogUtils.logException(e);
		}

		// Returning true here too means a failure in routing never lets the WebView follow the
		// link.
		return  true;
	}

	/**
	 * The URL loads in this WebView only when DeepLinkHandler2 returns true for it; otherwise the
	 * handler alone deals with the link.
	 */
	public void openMyAccount(String mStartUrl) {
		boolean b = new DeepLinkHandler2(activity).handleDeepLink(mStartUrl,this);
		if(b ){
			if(view!=null)
				view.loadUrl(mStartUrl);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleTracker.trackScreen(getActivity(), "MoreWebView");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}


	/**
	 * Fetches the page body for pagePosition. The JSON response must hold an object keyed by
	 * column 0 of the pageLinks row, with a "page_content" array; the "block_text" of its first
	 * element is the HTML. A missing key throws JSONException in parseData.
	 */
	private void fetchHtmlData() {
		NetworkRequest<String> networkRequest=new NetworkRequest<String>(getContext(), String.class,
				new NetworkRequest.ResponseListener<String>() {
			@Override
			public String parseData(String response) throws JSONException {
				JSONObject jsonObject=new JSONObject(response);
				jsonObject=jsonObject.getJSONObject(ServiceUrls.pageLinks[pagePosition][0]);
				JSONArray jsonArray = jsonObject.getJSONArray("page_content");
				return jsonArray.getJSONObject(0).getString("block_text");
			}

			@Override
			public void onResponse(String response) {
				// Stores the HTML before calling displayListView, because that method reads the
				// field and not the response.
				htmlData=response;
				 displayListView();
			}

			@Override
			public void onError(VolleyError error) {
				// On failure the error is only logged, and the WebView keeps the HTML it already
				// loaded.
				LogUtils.logException(error);
			}
		});
		networkRequest.setSecureRequest(false);
		networkRequest.execute(ServiceUrls.pageLinks[pagePosition][1]);
	}
}
