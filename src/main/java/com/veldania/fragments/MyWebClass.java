/*
 * Displays an HTML string in a WebView with JavaScript enabled. onCreate takes the string from the
 * "data" argument, and onActivityCreated may replace it from saved state. onActivityCreated then
 * calls loadWebContent, which needs the inflated view. onStart and onStop open and close a tracker
 * session around the screen.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.AppUtils2;

public class MyWebClass extends Fragment {

	private String htmlData = "";
	/**
	 * Set in onAttach and used by onSaveInstanceState to reach the host activity's intent extras.
	 */
	Activity hostActivity;

	private void loadWebContent() {
		WebView view = (WebView) getView().findViewById(R.id.webView);
		view.getSettings().setJavaScriptEnabled(true);
		// History, form data and cache are cleared before the load; clearCache(true) also removes
		// disk-cached files.
		view.clearHistory();
		view.clearFormData();
		view.clearCache(true);
		view.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", null);

		view.setWebChromeClient(new WebChromeListener(this));
		view.setWebViewClient(new WebViewListener(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After a restore, htmlData comes from the saved bundle, which onSaveInstanceState fills
		// with the activity's intent extras. If that bundle has no "data" key, the value becomes
		// null.
		if(savedInstanceState != null)
			htmlData = savedInstanceState.getString("data");
		
		try {
			loadWebContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here, or onCreate throws.
		htmlData = getArguments().getString("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container == null)
			return null;

		return inflater.inflate(R.layout.web, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(AppUtils2.isNotEmpty(hostActivity.getIntent().getExtras())){
			outState.putAll(hostActivity.getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		try{
			SessionTracker.startSession(getActivity());
			GoogleTracker.trackScreen(getActivity(), "MoreWebView");
			SessionTracker.log("more web view opened");
		}catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			SessionTracker.stopSession(getActivity());
		} catch (NullPointerException h) {
		}catch (Exception e) {
		}
	}
}
