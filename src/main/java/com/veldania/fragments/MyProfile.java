/*
 * Fills an edit-profile form from a JSON string in the "json_data" argument and records analytics
 * while the screen is shown. onCreate keeps the arguments and onCreateView inflates the layout.
 * onActivityCreated then calls populateProfile, which needs that view, to copy user and shipping
 * fields into the text views and attach the save and password-change listeners. onStart opens a
 * tracker session and logs page, event and action records, and onStop closes that session.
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
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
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

public class MyProfile extends Fragment{
	
	private JSONObject profileJson = null;
	private Bundle arguments = null;

	/**
	 * getJSONObject throws unless both "user_data" and "shipping_address" are objects, and in that
	 * case no text is set. A missing field throws part way and leaves the views filled so far. The
	 * listeners are attached after the catch, so they are wired even when parsing fails.
	 */
	private void populateProfile() {
		if(arguments != null) {
			try {
				profileJson=new JSONObject(arguments.getString("json_data"));
				JSONObject user_data=profileJson.getJSONObject("user_data");
				JSONObject shipping_address=profileJson.getJSONObject("shipping_address");
				
				((TextView) getView().findViewById(R.id.firstName)).setText(user_data.getString("firstname"));
				((TextView) getView().findViewById(R.id.lastName)).setText(user_data.getString("lastname"));
				((TextView) getView().findViewById(R.id.phone)).setText(shipping_address.getString("s_phone"));
				((TextView) getView().findViewById(R.id.email)).setText(user_data.getString("email"));
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		((TextView) getView().findViewById(R.id.save)).setOnClickListener(new SaveProfileClickListener(this));
		((TextView) getView().findViewById(R.id.password_change)).setOnClickListener(new PasswordChangeClickListener(this));
	}

	/**
	 * The cast requires the parent fragment to be a BaseControllerFragment; otherwise it throws
	 * ClassCastException.
	 */
	final void openChangePassword() {
		((BaseControllerFragment) getParentFragment()).showFragment(new Changepassword(), true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState != null)
			arguments = getArguments();
		
		// When onCreateView returned null for a missing container, getView() is null and
		// populateProfile throws; the exception is printed here instead of crashing.
		try {
			populateProfile();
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

		return inflater.inflate(R.layout.profile, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The host activity's intent extras are copied into the saved state only when
		// AppUtils2.isNotEmpty accepts them.
		if(AppUtils2.isNotEmpty(getActivity().getIntent().getExtras())){
			outState.putAll(getActivity().getIntent().getExtras());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics failures, including null pointers, are printed and never stop the fragment
		// from starting.
		try{
			SessionTracker.startSession(getActivity());
			Hashtable<String, Object> attr = new Hashtable<String, Object>();
			attr.put("pageName.page","Home:Edit Profile");
			attr.put("cat.metaLevProp","Edit Profile");
			attr.put("cat.subLevProp","Edit Profile");
			attr.put("cat.leafLevProp","Edit Profile");
			attr.put("cat.pageType","Edit Profile");
			PageTracker.trackPage("Home:Edit Profile",attr);
			EventTracker.getInstance(getActivity()).trackEvent("Edit Profile", "", Float.valueOf("0"));

			Map<String,Object> actionAttrb = new HashMap<String,Object>();             
			actionAttrb.put("action_type","Edit Profile"); 
			ActionTracker.getInstance(getActivity()).trackAction(actionAttrb); 
			LogTracker.log("Edit Profile fragment onStart");
		}catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart; any failure here is ignored.
		try{
			SessionTracker.stopSession(getActivity());
		}catch (Exception ne) {

		}
	}
}
