/*
 * Runs the app's launch sequence. onCreate resets a few stored values and applies any stored API
 * base URL. It then takes the deep-link target from the App Links data, or from the "fb_linkurl"
 * extra if there is none. On first launch it also starts an asynchronous install-referrer lookup,
 * then calls doAfterMCIDCall directly. doAfterMCIDCall sets up analytics, reuses the stored
 * marketing ID or creates one on a worker thread, and acts on push-notification extras. It
 * finishes with executeDealParshing, which passes the fblinkurl saved by onCreate on to
 * NetworkRequests.openFbLinkActivity. onResume separately reports a "Direct" marketing channel
 * once stored hour stamps have passed.
 */
package com.veldania;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.Window;

import bolts.AppLinks;

import com.adobe.mobile.Visitor;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.moe.pushlibrary.MoEHelper;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.network.NetworkRequests;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends VeldaniaBaseActivity {
	
	/**
	 * Application context, captured in onCreate before any later step of the launch runs.
	 */
	private Context	appContext;
	/**
	 * Deep-link target set in onCreate and read later by executeDealParshing; it can be empty or
	 * null when the launch carries no link.
	 */
	private String	fblinkurl;
	/**
	 * Held in a field so the anonymous listener can query the referrer and close the connection
	 * from inside its callback.
	 */
	private InstallReferrerClient mReferrerClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		CommonUtils.changeStatusBarColor(SplashActivity.this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		CommonUtils.setUpdateAvailable(this, false);
		// a guest cart is kept under this id until login
		AppUtils2.initSessionId(this);
		PrefsHelper.putString(this, "app_install_utm_source", "");
		PrefsHelper.putString(this, "platform", "");

		String soa_api_base_url = PrefsHelper.getString(this,
				"soa_api_url", null);
		// The preference default is null, so without a stored non-empty override
		// ServiceUrls.soaApiUrl keeps its existing value.
		if (AppUtils2.isNotEmpty(soa_api_base_url)) {
			ServiceUrls.soaApiUrl = soa_api_base_url;
		}

		CommonUtils.resetLikerDetails(this);
		
		appContext = getApplicationContext();
		
		// get fb deeplink url
		fblinkurl = getTargetUrl();
		// getTargetUrl returns an empty string when the intent has no App Links target, so only
		// then is the plain "fb_linkurl" extra tried, and that extra may itself be absent.
		if (!AppUtils2.isNotEmpty(fblinkurl)) {
			fblinkurl = getIntent().getStringExtra("fb_linkurl");
		}
		
		// On first launch, read the install referrer to pick up the UTM source
		if (PrefsHelper.getBoolean(this, "is_frist_launch", true)) {
			try {
				mReferrerClient = InstallReferrerClient.newBuilder(this).build();
				mReferrerClient.startConnection(new InstallReferrerStateListener() {
					@Override
					public void onInstallReferrerSetupFinished(int responseCode) {
						switch (responseCode) {
						// Only the OK response reads the referrer URL; the unsupported and
						// unavailable cases leave the stored UTM source as it is.
						case InstallReferrerClient.InstallReferrerResponse.OK:
							// Connection established.
							try {
								ReferrerDetails response = mReferrerClient.getInstallReferrer();
								String referrerUrl = response.getInstallReferrer();
								CommonUtils.checkForUtmSource(SplashActivity.this, referrerUrl);
								mReferrerClient.endConnection(); 
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
							// API not available on the current Play Store app.
							break;
						case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
							// Connection couldn't be established.
							break;
						}
					}

					@Override
					public void onInstallReferrerServiceDisconnected() {

					}
				});
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		
		doAfterMCIDCall();
	}
	
	/**
	 * Fetches the marketing cloud ID from the service. parseData returns the "mcid" field only
	 * when "msg" equals "success" and a "response" object exists, and returns null otherwise. Both
	 * onResponse and onError go on to doAfterMCIDCall, so a failed request does not stop the
	 * launch.
	 */
	private void getMCID() {
		new NetworkRequest<String>(this, String.class, new NetworkRequest.ResponseListener<String>() {

			@Override
			public String parseData(String response) {
				try {
					if (AppUtils2.isNotEmpty(response)) {
						JSONObject object = new JSONObject(response);
						if (object.getString("msg").equalsIgnoreCase("success")) {
							if (object.has("response")) {
								return object.getJSONObject("response").getString("mcid");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResponse(String response) {
				if(AppUtils2.isNotEmpty(response)){
					try {
						PrefsHelper.putString(SplashActivity.this, "omniture_visiter_marketing_id", response);

						CommonUtils.setAlsoViewedNum(SplashActivity.this, response);

						// Writes the same ID into the "APP_MEASUREMENT_CACHE" preferences under
						// the "ADBMOBILE_PERSISTED_MID" key, next to the app's own copy.
						SharedPreferences sp = getApplicationContext().getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE);
						if (sp != null) {
							SharedPreferences.Editor ed = sp.edit();
							ed.putString("ADBMOBILE_PERSISTED_MID", response);
							ed.apply();
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
				doAfterMCIDCall();
			}

			@Override
			public void onError(VolleyError error) {
				doAfterMCIDCall();
			}
		}).execute(ServiceUrls.mcidUrl + "&android_id="+AppUtils2.getAndroidId(this));
	}
	
	/**
	 * Continues the launch after the ID step. Each part is wrapped on its own, so an exception
	 * while handling extras still lets the hand-off in executeDealParshing run.
	 */
	private void doAfterMCIDCall() {
		
		OmnitureTrackingHelper.init(getApplicationContext());
		OmnitureTrackingHelper.collectLifecycleData(this);
		
		final String omniture_visiter_marketing_id = PrefsHelper.getString(SplashActivity.this, "omniture_visiter_marketing_id", "");
		// A stored ID is reused directly; otherwise generateVisitorId runs on a new thread, and
		// the launch carries on without waiting for it.
		if(AppUtils2.isNotEmpty(omniture_visiter_marketing_id)){
			CommonUtils.setAlsoViewedNum(SplashActivity.this, omniture_visiter_marketing_id);
			MoEHelper.getInstance(this).setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", omniture_visiter_marketing_id);
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						generateVisitorId();
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					
				}
			}).start();
		}
		
		PrefsHelper.putInt(SplashActivity.this, "zettata_value", -1);
		
		//Handle an intent from a notification click
		Intent intent = getIntent();
		// The field is static, so it is cleared on every pass; otherwise extras from an earlier
		// push launch would carry over into this one.
		AppConfig.savedState = null;
		if (intent != null) {
			try {
				Bundle extras = intent.getExtras();
				// Only extras with a "view" key count as a push landing; every other launch takes
				// the one-time cache cleanup branch below.
				if (AppUtils2.isNotEmpty(extras) && extras.containsKey("view")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("tracking_code", "PushNotification");
					PrefsHelper.putString(this, "tracking_code", "PushNotification");
					map.put("myapp.channelvalue7", "Push Notification");
					map.put("myapp.channeldetail7", "Splash Push");
					
					map.put("myapp.channelvalue1", "Push Notification");
					map.put("myapp.channeldetail1", "Splash Push");
					
					OmnitureTrackingHelper.trackAction(this, "Push Notification Landing", map);
					
					// "order_details" and "favourite" extras are kept whole in
					// AppConfig.savedState. "clear_category" and "clear_marketingchannel" delete
					// the matching cache file. Any other view leaves the filename empty and
					// deletes nothing.
					if(extras.getString("view").equalsIgnoreCase("order_details") || extras.getString("view").equalsIgnoreCase("favourite")){
						AppConfig.savedState = extras;
					}else{
						// clear a cache file on request from the push
						String filename = "";
						if(extras.getString("view").equalsIgnoreCase("clear_category")){
							filename = "category_cache_items_v2.cache";
						}else if(extras.getString("view").equalsIgnoreCase("clear_marketingchannel")){
							filename = "marketing_channel_v1.cache";
						}
						
						if(AppUtils2.isNotEmpty(filename)){
							try {
								File cacheFile = new File(getCacheDir(), filename);
								if (cacheFile.exists()) {
									cacheFile.delete();
								}	
							} catch (Exception e) {
								LogUtils.logException(e);
							}	
						}
					}
					
				}else{
					// delete the category cache file once
					boolean clear_category = PrefsHelper.getBoolean(SplashActivity.this, "clear_category_cache_file",true);
					if(clear_category){
						try {
							File cacheFile = new File(getCacheDir(), "category_cache_items_v2.cache");
							if (cacheFile.delete()) {
								PrefsHelper.putBoolean(SplashActivity.this, "clear_category_cache_file",false);
							}
						} catch (Exception e) {
							LogUtils.logException(e);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		
		AppsFlyerTracker.init(getApplication());
		
		try{
			executeDealParshing();
		}catch(Exception e){
			LogUtils.logException(e);
		}
		
		// Lifts every StrictMode thread-policy check for the current thread on API levels above
		// Gingerbread; this happens after the hand-off call above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}
	
	/**
	 * Runs on the worker thread started by doAfterMCIDCall. It does nothing when the returned ID
	 * is empty. Otherwise it stores the ID, then posts the AppsFlyer, Google and MoEngage updates
	 * to the main looper.
	 */
	private void generateVisitorId() {
		String marketingId = Visitor.getMarketingCloudId();
	
		if(AppUtils2.isNotEmpty(marketingId)){
			
			try {
				LogUtils.logDebugTag("mcid", "Generate Marketing ID: "+marketingId);
				PrefsHelper.putString(SplashActivity.this, "omniture_visiter_marketing_id", marketingId);
				
				CommonUtils.setAlsoViewedNum(SplashActivity.this, marketingId);
				
				// run on ui thread
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						
						try {
							AppsFlyerTracker.init(getApplication());
							AppsFlyerLib.getInstance().setCustomerUserId(marketingId);
							// Sends the ID as custom dimension index 8.
							GoogleTracker.trackCustomDimensionOmnitureId(getApplication(), marketingId, 8);
							
							MoEHelper.getInstance(SplashActivity.this).setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", marketingId);
						} catch (Exception e) {
							LogUtils.logException(e);
						}
						
					}
				});
				
						
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// Both thresholds default to 0, so on a fresh install the current yyyyMMddHH stamp is
			// greater than both. In that case "Direct"/"Home" is reported for both channel 7 and
			// channel 1.
			int sevendaysUpdatetime = PrefsHelper.getInt(SplashActivity.this, "marketingchannel_sevendaysupdatetime", 0);
			int oneDayUpdatetime = PrefsHelper.getInt(SplashActivity.this, "marketingchannel_onedaysupdatetime", 0);
			
			int hourDateFormat = NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 0));
			if(hourDateFormat>sevendaysUpdatetime){
				map.put("myapp.channelvalue7", "Direct");
				map.put("myapp.channeldetail7", "Home");
			}
			
			if(hourDateFormat>oneDayUpdatetime){
				map.put("myapp.channelvalue1", "Direct");
				map.put("myapp.channeldetail1", "Home");
			}
			
			// The action is tracked only when at least one threshold has passed, so an empty map
			// sends nothing.
			if(map.size()>0){
				OmnitureTrackingHelper.trackAction(this, "Marketing Channel", map);
			}
			
			AppEventsLogger.activateApp(getApplicationContext(), getResources().getString(R.string.facebook_app_id));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}
	
	/**
	 * Calls openFbLinkActivity exactly once in either branch. Without a network connection the
	 * call is posted to the main looper 500 ms later, with no further check.
	 */
	private void executeDealParshing() {
		if(AppUtils2.isNetworkAvailable(this)){
			NetworkRequests.openFbLinkActivity(SplashActivity.this, "General", fblinkurl);
		}else{
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					NetworkRequests.openFbLinkActivity(SplashActivity.this, "General", fblinkurl);
				}
			}, 500);
		}
	}

	/**
	 * Any exception here, including a null Uri on toString, is swallowed and yields an empty
	 * string, which onCreate treats as "no link".
	 */
	private String getTargetUrl() {
		String targetUrl = "";
		try {
			Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
			targetUrl = targetUri.toString();
		} catch (Exception e) {
		}
		return targetUrl;
	}
	
}
