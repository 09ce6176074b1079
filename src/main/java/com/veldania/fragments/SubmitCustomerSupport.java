/*
 * Shows the string passed as json_data on the submit text view and wires the continue button.
 * onCreate reads the argument, and onActivityCreated applies it once the view exists.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.GoogleTracker;

public class SubmitCustomerSupport extends Fragment {
	Activity activity;
	String jsonData;
	TextView submitButton;
	TextView continueButton;

	public void setupViews() {
		submitButton = (TextView) getView().findViewById(R.id.submit);
		continueButton = (TextView) getView().findViewById(R.id.continueshopping);
		submitButton.setText(jsonData);
		continueButton.setOnClickListener(new SupportContinueClickListener(this));
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Missing arguments throw here and are caught, leaving jsonData null; setText(null)
			// then shows empty text.
			jsonData = getArguments().getString("json_data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is inflated.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.submit_customer_support, container,
				false);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking errors are ignored so the screen still starts.
		try {
            GoogleTracker.trackScreen(getActivity(), "SubmitCustomerSupportForm");

		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}
}
