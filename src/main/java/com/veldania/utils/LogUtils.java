/*
 * Gathers the app's logging paths. The plain log methods write to logcat only while
 * AppConfig.isLoginPending is set. logException sends exceptions to Crashlytics, and
 * logCrashlytics adds breadcrumbs there. sendErrorLog builds a structured JSON report of a failed
 * call and posts it to the logger URL through TokenRequester, without waiting for the result. All
 * methods are static and keep no state of their own.
 */
package com.veldania.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veldania.network.TokenRequester;
import com.veldania.network.TokenRequester.Listener;
import com.veldania.properties.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to handle error logging
 */
public class LogUtils {

	/**
	 * Log an error
	 */
	public static void logError(final String logStr) {
		// Each plain log method writes to logcat only while AppConfig.isLoginPending is true. A
		// null message is always dropped rather than passed to Log.
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.e("StoreApp", logStr);
			}
		}
	}

	/**
	 * Log an error with a tag
	 */
	public static void logErrorTag(final String tag, final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.e(tag, logStr);
			}
		}
	}

	/**
	 * Log a verbose message
	 */
	public static void logVerbose(final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.v("StoreApp", logStr);
			}
		}
	}

	/**
	 * Log a verbose message with a tag
	 */
	public static void logVerboseTag(final String tag, final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.v(tag, logStr);
			}
		}
	}

	/**
	 * Log an info message
	 */
	public static void logInfoTag(final String tag, final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.i(tag, logStr);
			}
		}
	}

	/**
	 * Log an debug
	 */
	public static void logDebug(final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.d("StoreApp", logStr);
			}
		}
	}

	/**
	 * Log an debug info message
	 */
	public static void logDebugTag(final String tag, final String logStr) {
		if (AppConfig.isLoginPending) {
			if (logStr != null) {
				Log.d(tag, logStr);
			}
		}
	}

	/**
	 * Log an exception
	 */
	public static void logException(final Exception e) {
		try {
			// VolleyError is never reported. Any other non-null exception goes to Crashlytics only
			// when isDebugMode is set, and is printed only when isLoginPending is set.
			if((e!=null)&&!(e instanceof VolleyError)){
			if (AppConfig.isDebugMode) {
				// An exception is recorded only while isDebugMode is set, so with that flag off
				// nothing reaches Crashlytics from here.
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			if (AppConfig.isLoginPending) {
				e.printStackTrace();
			}
		}}catch(Exception ex){
			// Failures while reporting are swallowed, so logging never throws back into the
			// caller.
			ex.printStackTrace();
		}

	}

	/**
	 * An error the caller describes in words: kept as a crash-report breadcrumb and written like
	 * logError.
	 */
	public static void logException(final String message) {
		// The breadcrumb is written before the logcat line. The breadcrumb does not depend on
		// isLoginPending, so it is kept even when logcat output is off.
		logCrashlytics(message);
		logError(message);
	}

	/**
	 * Unlike logException(Exception), this is not gated by any AppConfig flag. Every call adds a
	 * log line to the next crash report.
	 */
	public static  void logCrashlytics(String logStr) {
		try {
			FirebaseCrashlytics.getInstance().log(logStr);
		}catch(Exception ex){
			ex.printStackTrace();

		}
	}

	/**
	 * Builds a log payload and posts it with token auth without waiting on the result, since the
	 * listener ignores both success and error. domain must be non-null because equalsIgnoreCase is
	 * called on it below and only JSONException is caught.
	 */
	public static void sendErrorLog(final Context appContext, String domain, String apiName, int httpcode, final String errorName, String url, String request_params, String crash_logs, final String grayLogLevel, String errorReason, String keyword){
		JSONObject jsonObject = new JSONObject();
		try {
			// The top-level domain is always the same fixed value. The caller's domain argument
			// goes into "module" instead.
			jsonObject.put("domain","buyer_android_app");
			jsonObject.put("module",domain);

			JSONObject dataObject = new JSONObject();
			dataObject.put("field1","apiname:"+apiName);
			// The version field is a fixed value and does not change with the app version sent in
			// field4.
			dataObject.put("field2","version:v11");
			dataObject.put("field4","appversion:"+AppUtils2.getAppVersionName(appContext));
			dataObject.put("field5","name:"+url);

			// Only indexes 1 (carrier) and 2 (network type) are read, so the array must have at
			// least three entries.
			String networkDetails[]=AppUtils2.getNetworkDetails(appContext);
			dataObject.put("field6","nettype:"+networkDetails[2]);
			// The carrier name is added only for a non-empty, non-WIFI network type. A null type
			// still yields "nettype:null" in field6 from the concatenation above.
			if(networkDetails[2]!=null && (!networkDetails[2].equalsIgnoreCase("WIFI")) && !networkDetails[2].equalsIgnoreCase(""))
				dataObject.put("field7","netprovider:"+networkDetails[1]);


			dataObject.put("field8","errorreason:"+errorReason);
			// field9 is set only for these three modules, with a prefix naming what keyword holds.
			if(domain.equalsIgnoreCase("category")) {
				dataObject.put("field9","category:"+keyword);
			} else if(domain.equalsIgnoreCase("product_detail")) {
				dataObject.put("field9","PID:"+keyword);
			}else if(domain.equalsIgnoreCase("home")){
				dataObject.put("field9","Keyword:"+keyword);
			}
			// field3 is never set, so the numbered fields skip from field2 to field4.
			dataObject.put("field10","android_id:"+AppUtils2.getAndroidId(appContext));
			dataObject.put("error_name",errorName);

			JSONObject other_data_object = new JSONObject();
			try {
				// With JSONObject.put, a null value removes the key, so a null url, params or logs
				// leave that key out instead of failing.
				other_data_object.put("url",url);
				other_data_object.put("request_params",request_params);
				other_data_object.put("crash_logs",crash_logs);
				// httpcode is an int, so unlike the string entries it is always present, 0
				// included.
				other_data_object.put("httpcode",httpcode);
			}catch (Exception e){
				e.printStackTrace();
			}

			dataObject.put("other_data",other_data_object);
			jsonObject.put("data",dataObject);
			// level is taken as the caller gives it. A null level leaves the key out.
			jsonObject.put("level",grayLogLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both callbacks are empty, so neither success nor failure of the report is seen by
		// anyone. parseResponse hands back the raw body unchanged.
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onSuccess(String response) {

			}

			@Override
			public String parseResponse(String response) throws JSONException {
				return response;
			}

			@Override
			public void onError(VolleyError error) {

			}
		};

		// Posts the error report to the logging service
		TokenRequester<String> tokenRequester = new TokenRequester<String>(appContext, listener);
		tokenRequester.setMethod(Method.POST);
		// If building the payload threw, the catch above still lets the partly filled object be
		// sent.
		tokenRequester.setRequestBody(jsonObject.toString());
		// Retries on network failure are allowed, so one error can be posted more than once if a
		// retry follows a send that did go through.
		tokenRequester.setNetworkRetryAllowed(true);
		tokenRequester.setTokenAuth(true);
		// The URL is built fresh from a new ApiUrls on each call.
		tokenRequester.fetch(new ApiUrls().loggerUrl());
	}
}
