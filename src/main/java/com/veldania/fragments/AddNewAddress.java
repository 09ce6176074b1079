/*
 * Shows an address form that is either empty or prefilled from a JSON address passed in the
 * arguments. onCreate reads requestType, action and reason. onActivityCreated swaps in the saved
 * state after recreation, hooks a back-key listener and calls bindViews, which fills the fields,
 * the state spinner and the done button's listener. When the pincode-check preference is on, a
 * PincodeWatcher is attached, and onCityDataReceived later sets the city and state from the lookup
 * result. stateNames and stateCodes are parallel lists that map spinner positions to state codes.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.AddressCallback;
import com.veldania.utils.AppConfig;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddress extends Fragment implements AddressCallback {
	
	int mode = 0;
	String profileId = "";
	String requestType = "";
	private Bundle arguments = null;
	String action="";
	String reason="";
	EditText cityField;
	Spinner stateSpinner;
	
	/**
	 * Index-aligned with stateNames: position 0 is the empty code for the "Select State*"
	 * placeholder, and code "KL", for example, sits at 18, the same position as "Kerala".
	 */
	final ArrayList<String> stateCodes = new ArrayList<String>(Arrays.asList("", 
			"AN", 
			"AP", 
			"AC", 
			"AS", 
			"BH", 
			"CH", 
			"CG", 
			"DN", 
			"DD", 
			"NCR",
			"GA", 
			"GJ", 
			"HR", 
			"HP", 
			"J&K", 
			"JR", 
			"KR", 
			"KL", 
			"LD", 
			"MP", 
			"MH", 
			"MN", 
			"MG", 
			"MR", 
			"NG", 
			"OR", 
			"PD", 
			"PB", 
			"RJ", 
			"SK", 
			"TN", 
			"TL", 
			"TR", 
			"UP", 
			"UK", 
			"WB"));
	
	/**
	 * Backs the spinner, so a spinner position is an index into this list and into stateCodes.
	 */
	ArrayList<String> stateNames =  
			new ArrayList<String> 
	(Arrays.asList("Select State*",
		"Andaman & Nicobar",
		"Andhra Pradesh",
		"Arunachal Pradesh",
		"Assam",
		"Bihar",
		"Chandigarh",
		"Chattisgarh",
		"Dadar & Nagar Haveli",
		"Daman & Diu",
		"Delhi",
		"Goa",
		"Gujarat",
		"Haryana",
		"Himachal Pradesh",
		"Jammu & Kashmir",
		"Jharkhand",
		"Karnataka",
		"Kerala",
		"Lakshadweep",
		"Madhya Pradesh",
		"Maharashtra",
		"Manipur",
		"Meghalaya",
		"Mizoram",
		"Nagaland",
		"Orissa",
		"Pondichery",
		"Punjab",
		"Rajasthan",
		"Sikkim",
		"Tamil Nadu",
		"Telangana",
		"Tripura",
		"Uttar Pradesh",
		"Uttarakhand",
		"West Bengal"));
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A null container means there is no parent view to place the form in, so no view is made.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.add_new_address, container,
				false);
		return view;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
    	// requestType is read outside the try, so the arguments bundle and its "requestType" key
    	// must both be present.
    	requestType = arguments.getString("requestType").trim();
    	
    	try {
    		// Both keys are read in one try: a missing "action" throws before "reason" is read, so
    		// both keep their empty defaults.
    		action = arguments.getString("action").trim();
        	reason = arguments.getString("reason").trim();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// After recreation, the saved state replaces the arguments. It holds the activity
			// intent extras and the original fragment arguments written in onSaveInstanceState.
			arguments = savedInstanceState;
			requestType = arguments.getString("requestType").trim();
		}
		
		try {
			
			// The root view must be focusable and focused before the key listener can receive key
			// events.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener( new BackKeyListener(this) );
			this.bindViews();
			
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void bindViews() {
		
		final EditText firstName = (EditText)getView().findViewById(R.id.firstName);
		final EditText lastName = (EditText)getView().findViewById(R.id.lastName);
		final EditText address1 = (EditText)getView().findViewById(R.id.address1);
		final EditText address2 = (EditText)getView().findViewById(R.id.address2);
		cityField = (EditText)getView().findViewById(R.id.city);
		final EditText pincode = (EditText)getView().findViewById(R.id.pincode);
		final EditText contact = (EditText)getView().findViewById(R.id.contact);
		final CheckBox primary = (CheckBox)getView().findViewById(R.id.primary);
		// The box is checked by default and is made visible only for PUT requests.
		primary.setChecked(true);
		
		if(requestType.equalsIgnoreCase("PUT")) {
			primary.setVisibility(View.VISIBLE);
		}
		stateSpinner = (Spinner)getView().findViewById(R.id.state_select);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, stateNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		stateSpinner.setAdapter(dataAdapter);
		
		// Prefill the form from the address passed in
		if(arguments != null && !arguments.getString("json_data").trim().equalsIgnoreCase("")) {
            try {
                // "json_data" must be present, since the check above trims it; an empty value
                // skips prefill. A missing key inside the JSON throws, which stops filling at that
                // key and leaves the later fields blank.
                JSONObject profile = new JSONObject(arguments.getString("json_data"));
                profileId = profile.getString("profile_id");
                firstName.setText(profile.getString("s_firstname"));
                lastName.setText(profile.getString("s_lastname"));
                address1.setText(profile.getString("s_address"));
                address2.setText(profile.getString("s_address_2"));
                cityField.setText(profile.getString("s_city"));
                pincode.setText(profile.getString("s_zipcode"));
                contact.setText(profile.getString("s_phone"));
                
                // Maps the stored state code to a spinner position: "KL" gives 18 and selects
                // "Kerala", while an unknown code gives -1.
                stateSpinner.setSelection(stateCodes.indexOf(profile.getString("s_state")));
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		
		// Reads the preferences object stored in AppConfig; if the flag is absent it defaults to
		// false, and no pincode lookup is attached.
		if(AppConfig.preferences.getBoolean("configPrefPinCodeCheckEnabled", false)) {
			pincode.addTextChangedListener(new PincodeWatcher(this));
		}
		
		
		final TextView done = (TextView)getView().findViewById(R.id.done);

		// The done listener receives the field views it reads on click; the city field and state
		// spinner are kept in fields of this class.
		done.setOnClickListener(new DoneClickListener(this,
				firstName,
				lastName,
				address1,
				address2,
				pincode,
				contact,
				primary));
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(AppUtils2.isNotEmpty(getActivity().getIntent().getExtras())) {
        	outState.putAll(getActivity().getIntent().getExtras());
        }
        if(arguments != null) {
        	// The fragment arguments are saved last, so their values take precedence.
        	outState.putAll(arguments);
        }
        
    }
	
	@Override
	public void onStart() {
		super.onStart();
		try {

			// Page and category values for the analytics trackers; any failure here is caught and
			// printed, so it cannot stop the screen from starting.
			final Hashtable<String, Object> contextData = new Hashtable<String, Object>();
			contextData.put("pageName.page", "Home:Add Address");
			contextData.put("cat.metaLevProp", "Add Address");
			contextData.put("cat.subLevProp", "Add Address");
			contextData.put("cat.leafLevProp", "Add Address");
			contextData.put("cat.pageType", "Add Address");
			PageTracker.trackPage("Home:Add Address", contextData);
			EventTracker.getInstance(getActivity()).trackEvent("Add Address", "", 0.0f);
			
			Map<String, Object> pairs = new HashMap<String, Object>();
			pairs.put("action_type", "Add Address");
			ActionTracker.getInstance(getActivity()).trackAction(pairs);
			
			GoogleTracker.trackScreen(getActivity(), "AddNewAddress");
			SessionTracker.logEvent("add new address opened");
			// Paired with SessionTracker.activityStop in onStop.
			SessionTracker.activityStart(getActivity());
			
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Any failure while stopping the session is dropped without logging.
		try {
			SessionTracker.activityStop(getActivity());
		} catch(NullPointerException npe) {
		} catch(Exception e) {
		}

	}

	/**
	 * Receives a city lookup result, and only the first entry of its "data" array is used.
	 */
	@Override
	public void onCityDataReceived(JSONObject data) {
		try {

			// The view may be gone by the time the result arrives, and in that case the result is
			// ignored.
			if(getView() != null) {
				// Populate with fetched data
				JSONObject cityObj = data.getJSONArray("data").getJSONObject(0);
				String cityName = cityObj.getString("city_name");
				String stateName = cityObj.getString("state_name");
				String stateCode = cityObj.getString("state_code");
				cityField.setText(cityName);
				
				// The state name is matched first and the code second; if neither is listed, the
				// spinner keeps its current selection.
				if(stateNames.contains(stateName)) {
					stateSpinner.setSelection(stateNames.indexOf(stateName));
				} else if(stateCodes.contains(stateCode)) {
					stateSpinner.setSelection(stateCodes.indexOf(stateCode));
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
}
