/*
 * Reports page views to Google's App Indexing API through one GoogleApiClient owned by a
 * singleton. start connects the client and begins a view action for a page. stop ends the matching
 * action and disconnects, so each start should be paired with a stop that uses the same title and
 * path. Both methods build the web URI and the app URI by appending the same path to the base URIs
 * in GoogleAppIndexingConstants.
 */
package com.veldania.analytics;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleAppIndexing {
	
	static GoogleAppIndexing googleAppIndexing;
	private GoogleApiClient mClient;

	private GoogleAppIndexing(Context context) {
		mClient = new GoogleApiClient.Builder(context).addApi(AppIndex.APP_INDEX_API).build();
	}

	/**
	 * The context from the first call builds the client; contexts passed on later calls are
	 * ignored.
	 */
	public static GoogleAppIndexing get(Context context) {
		if (googleAppIndexing == null) {
			googleAppIndexing = new GoogleAppIndexing(context);
		}
		return googleAppIndexing;
	}

	public void start(String title, String webUrl) {
		Uri APP_URI = Uri.parse(
				GoogleAppIndexingConstants.APP_BASE_URI 
				+ webUrl);
		Uri WEB_URL = Uri.parse(
				GoogleAppIndexingConstants.WEB_BASE_URI 
				+ webUrl);
		mClient.connect();
		Action viewAction = Action.newAction("http://schema.org/ViewAction", title, WEB_URL, APP_URI);
		AppIndex.AppIndexApi.start(mClient, viewAction);
		printLogs(title, WEB_URL, APP_URI);
	}

	public void stop(String title, String webUrl) {
		Uri APP_URI = Uri.parse(
				GoogleAppIndexingConstants.APP_BASE_URI 
				+ webUrl);
		Uri WEB_URL = Uri.parse(
				GoogleAppIndexingConstants.WEB_BASE_URI 
				+ webUrl);
		Action viewAction = Action.newAction("http://schema.org/ViewAction", title, WEB_URL, APP_URI);
		AppIndex.AppIndexApi.end(mClient, viewAction);
		mClient.disconnect();
	}
	
	void printLogs(String title, Uri WEB_URL, Uri APP_URI){
	}
}
