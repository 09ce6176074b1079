/*
 * Shows an email field and a forgot-password button. Once the view exists, onActivityCreated
 * attaches ForgotPasswordClickListener with the email EditText so that the listener can read the
 * entered address on tap. onStart opens an analytics session and records the page, event, action,
 * log line and screen; onStop closes the session.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.CommonUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ForgotPassword extends Fragment {

	private void setupForgotButton() {
		// Both views must exist in the forgot_p layout; a failed lookup surfaces as an exception
		// that onActivityCreated catches and logs.
		EditText editText = (EditText) getView().findViewById(R.id.email_id);
		TextView forgot_password = (TextView) getView().findViewById(
				R.id.forgot_password);
		forgot_password.setOnClickListener(new ForgotPasswordClickListener(this,
				editText));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			setupForgotButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no view, so setupForgotButton's getView() call fails and is
		// caught.
		if (container == null) {
			return null;
		}
		return inflater
				.inflate(R.layout.forgot_p, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the intent extras are copied; the fragment adds no state of its own.
		if (CommonUtils.isBundleValid(getActivity().getIntent()
				.getExtras())) {
			outState.putAll(getActivity().getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// All tracker calls share one try, so an exception in one skips those after it; it is
		// logged, not rethrown.
		try {
		
			SessionTracker.startSession(getActivity());
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pageName.page", "Home:Forget Password");
			// Levels
			data.put("cat.metaLevProp", "Forget Password");
			data.put("cat.subLevProp", "Forget Password");
			data.put("cat.leafLevProp", "Forget Password");
			data.put("cat.pageType", "Forget Password");
			PageTracker.trackPage("Home:Forget Password", data);
			EventTracker.getInstance(getActivity()).trackEvent("Forget Password", "",
					0.0f);
			Map<String, Object> actionMap = new HashMap<String, Object>();
			actionMap.put("action_type", "Forget Password");
			ActionTracker.getInstance(getActivity()).trackAction(actionMap);
			
			LogTracker.log("Forgot password fragment onStart");
			GoogleTracker.trackScreen(getActivity(), "ForgotPassword");
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			
			// Failures while closing the session are ignored.
			SessionTracker.endSession(getActivity());
		} catch (Exception e) {

		}
	}
}
