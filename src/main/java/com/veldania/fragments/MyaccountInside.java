/*
 * Read-only profile screen. It parses the "json_data" argument, shows the name and email, shows
 * the shipping phone and address when present, and attaches an edit listener. openEditProfile
 * passes the parsed JSON on to a MyProfile screen in the parent controller, so populateDetails
 * must have parsed profileJson first. onStart records page, event, action and screen analytics
 * inside a tracker session that onStop closes.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyaccountInside extends Fragment {

	/**
	 * Set by populateDetails and serialized by openEditProfile, so it must be non-null when the
	 * edit action runs.
	 */
	private JSONObject profileJson = null;
	private Bundle arguments = null;

	/**
	 * "user_data" is required: if it, or its name or email fields, is missing, the JSONException
	 * skips the rest, though the edit listener is still attached after the catch. The name view
	 * joins first and last name with one space, so "A" and "B" give "A B".
	 */
	private void populateDetails() {
		if(arguments != null) {
			try {
				profileJson = new JSONObject(arguments.getString("json_data"));
				JSONObject userData = profileJson.getJSONObject("user_data");
				JSONObject shippingAddress = null;

				// "shipping_address" may be some other JSON type, and then the phone and address
				// views are left as they are. If the key is missing entirely, the same applies.
				if(profileJson.opt("shipping_address") instanceof JSONObject) {
					shippingAddress = profileJson.getJSONObject("shipping_address");
				}

				((TextView) getView().findViewById(R.id.name)).setText(userData.getString("firstname") + " " + userData.getString("lastname"));
				((TextView) getView().findViewById(R.id.email)).setText(userData.getString("email"));

				if(shippingAddress != null) {
					((TextView) getView().findViewById(R.id.mobile)).setText(shippingAddress.getString("s_phone"));

					// The address view gets three lines, each appended after a newline: s_address,
					// then s_city, then s_zipcode.
					TextView street = (TextView) getView().findViewById(R.id.street_address);
					street.setText(shippingAddress.getString("s_address"));
					street.append("\n" + shippingAddress.getString("s_city"));
					street.append("\n" + shippingAddress.getString("s_zipcode"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		((ImageView) getView().findViewById(R.id.edit_button)).setOnClickListener(new EditProfileClickListener(this));
	}

	final void openEditProfile() {
		Bundle args = new Bundle();
		// Throws NullPointerException if profileJson was never parsed, as when the arguments were
		// null.
		args.putString("json_data", profileJson.toString());

		MyProfile tab = new MyProfile();
		tab.setArguments(args);
		
		((BaseControllerFragment) getParentFragment()).showFragment(tab, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// arguments is already set in onCreate; this repeats the read only after a restore.
		if(savedInstanceState != null)
			arguments = getArguments();
		
		// Exceptions, such as a null getView() when no container was given, are printed rather
		// than crashing.
		try {
			populateDetails();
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

		arguments = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container == null)
			return null;

		return inflater.inflate(R.layout.my_account_inside, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Puts the activity's intent extras into the saved state when AppUtils2.isNotEmpty accepts
		// them.
		if(AppUtils2.isNotEmpty(getActivity().getIntent().getExtras())){
			outState.putAll(getActivity().getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// All tracker calls share one try block, so a failure skips the calls after it and is only
		// printed.
		try{
			SessionTracker.startSession(getActivity());

			Hashtable<String, Object> attr = new Hashtable<String, Object>();
			attr.put("pageName.page","Home:My Profile");
			attr.put("cat.metaLevProp","My Profile");
			attr.put("cat.subLevProp","My Profile");
			attr.put("cat.leafLevProp","My Profile");
			attr.put("cat.pageType","My Profile");
			PageTracker.trackPage("Home:My Profile",attr);
			EventTracker.getInstance(getActivity()).trackEvent("My Profile", "", Float.valueOf("0"));

			Map<String,Object> actionAttrb = new HashMap<String,Object>();             
			actionAttrb.put("action_type","My Profile"); 
			ActionTracker.getInstance(getActivity()).trackAction(actionAttrb); 
			LogTracker.log("My Profile fragment onStart");
			GoogleTracker.trackScreen(getActivity(), "MyProfile");
			SessionTracker.log("my profile opened");
			SessionTracker.log("My account screen opened");

		}catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try{
			SessionTracker.stopSession(getActivity());
		}catch (Exception e) {

		}
	}
}
