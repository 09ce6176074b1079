/*
 * Lists the user's saved addresses and lets them add, edit or delete one. onActivityCreated starts
 * FetchAddressesTask when the network is up. populateAddresses then builds one row per address
 * from the addresses array and tags each edit and delete icon with its index for the click
 * listeners. confirmDelete asks for confirmation before a ConfirmDeleteListener acts on an index,
 * and openAddressForm opens AddNewAddress through the parent container, blank for a new address or
 * prefilled for an edit.
 */
package com.veldania.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBook extends Fragment {

	LinearLayout addressContainer;
	/**
	 * Set outside this class before populateAddresses runs; while it is null, no rows are built.
	 */
	JSONArray addresses = null;
	/**
	 * Reused for every row, so after populateAddresses it holds the last address read.
	 */
	JSONObject currentAddress = null;
	private int selectedIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.address_book, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// With no network nothing is fetched, and only a toast is shown.
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			new FetchAddressesTask(this).execute();
		} else {
			Toast.makeText(getActivity(),
					"Please check your internet connection", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Package-private so the task and listener classes can call it. It does nothing once the view
	 * is gone, and it appends rows to whatever the container already holds.
	 */
	final void populateAddresses() {

		if (getView() != null) {

			((TextView) getView().findViewById(R.id.add_new_address))
					.setOnClickListener(new AddAddressClickListener(this));

			addressContainer = (LinearLayout) getView().findViewById(
					R.id.addressdetails);

			if (addresses != null) {

				for (int i = 0; i < addresses.length(); ++i) {

					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View rowView = inflater.inflate(
							R.layout.stage_second_row, null);
					rowView.findViewById(R.id.layout_address_info)
							.setBackgroundColor(
									getResources().getColor(R.color.grey_bg));

					AddressViewHolder viewHolder = new AddressViewHolder();

					viewHolder.headerView = (TextView) rowView
							.findViewById(R.id.text_header);
					viewHolder.address1View = (TextView) rowView
							.findViewById(R.id.address1);
					viewHolder.address2View = (TextView) rowView
							.findViewById(R.id.address2);
					viewHolder.nameView = (TextView) rowView
							.findViewById(R.id.name);
					viewHolder.phoneView = (TextView) rowView
							.findViewById(R.id.phone);
					viewHolder.cityView = (TextView) rowView
							.findViewById(R.id.city);
					viewHolder.pincodeView = (TextView) rowView
							.findViewById(R.id.pincode);
					viewHolder.editView = (ImageView) rowView
							.findViewById(R.id.editaddress);
					// The index tag tells the edit and delete listeners which entry of addresses
					// this row shows.
					viewHolder.editView.setTag(i);
					viewHolder.editView.setVisibility(View.VISIBLE);
					viewHolder.deleteView = (ImageView) rowView
							.findViewById(R.id.deleteaddress);
					viewHolder.deleteView.setTag(i);
					viewHolder.deleteView.setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.change_country).setVisibility(
							View.GONE);
					rowView.findViewById(R.id.name).setVisibility(View.GONE);
					rowView.findViewById(R.id.phone)
							.setVisibility(View.VISIBLE);

					// Fill in the address fields; rows without a name are
					// skipped
					try {
						// A skipped row hits continue before its listeners and addView, so an
						// address with both names empty never appears, and the later rows still
						// carry their own array indexes.
						currentAddress = addresses.getJSONObject(i);
						if (currentAddress.getString("s_firstname").equals("")
								&& currentAddress.getString("s_lastname")
										.equals("")) {
							continue;
						}

						viewHolder.headerView.setText(currentAddress
								.getString("profile_name"));
						viewHolder.address1View.setText(currentAddress
								.getString("s_address").trim());
						viewHolder.address2View.setText(currentAddress
								.getString("s_address_2").trim());
						viewHolder.cityView
								.setText(currentAddress.getString("s_city")
										.trim()
										+ " "
										+ currentAddress
												.getString("s_state")
												.trim());
						viewHolder.phoneView.setText(currentAddress
								.getString("s_phone"));
						viewHolder.pincodeView
								.setText("Pincode: "
										+ currentAddress
												.getString("s_zipcode"));
						viewHolder.setProfileId(currentAddress
								.getString("profile_id"));

						// Rows of profile type "P" cannot be deleted from here: the delete icon is
						// hidden, and the edit icon takes its layout params so it sits in the
						// delete icon's place.
						if (currentAddress.getString("profile_type")
								.equalsIgnoreCase("P")) {
							viewHolder.deleteView
									.setVisibility(View.GONE);

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.deleteView
									.getLayoutParams();
							viewHolder.editView.setLayoutParams(params);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					viewHolder.editView
							.setOnClickListener(new EditAddressClickListener(
									this));
					viewHolder.deleteView
							.setOnClickListener(new DeleteAddressClickListener(
									this));

					rowView.setTag(viewHolder);
					addressContainer.addView(rowView);
				}

			}

		}
	}
    
    /**
     * The parameter hides the selectedIndex field; the chosen index goes straight to
     * ConfirmDeleteListener, and cancel goes to CancelDeleteListener.
     */
    final void confirmDelete(int selectedIndex) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.return_popup, null);
		((TextView)dialogLayout.findViewById(R.id.textView_return_message)).setText("Are you sure you want to delete the address");
		builder.setView(dialogLayout);
    	builder.setPositiveButton("DELETE", new ConfirmDeleteListener(this, selectedIndex));
    	builder.setNegativeButton("CANCEL", new CancelDeleteListener(this));
    	
    	AlertDialog dialogBox = builder.create();
    	dialogBox.show();
    }

	/**
	 * A null object gives an empty "json_data", which AddNewAddress treats as a blank form. The
	 * parent must be a BaseControllerFragment, and the form is put on the back stack so back
	 * returns to this list.
	 */
	final void openAddressForm(JSONObject objectToPass, String requestType) {

		Bundle bundle = new Bundle();

		bundle.putString("json_data", objectToPass != null ? objectToPass
				.toString() : "");
		bundle.putString("requestType", requestType);

		AddNewAddress newAddressFragment = new AddNewAddress();
		newAddressFragment.setArguments(bundle);
		((BaseControllerFragment) getParentFragment()).showFragment(
				newAddressFragment, true);

	}

	@Override
	public void onStart() {
		super.onStart();

		try {

			// The session start is logged before page tracking and is paired with activityStop in
			// onStop.
			SessionTracker.activityStart(getActivity());

			Hashtable<String, Object> contextData = new Hashtable<String, Object>();
			contextData.put("pageName.page", "Home:My Address Book");
			contextData.put("cat.metaLevProp", "My Address Book");
			contextData.put("cat.subLevProp", "My Address Book");
			contextData.put("cat.leafLevProp", "My Address Book");
			contextData.put("cat.pageType", "My Address Book");
			PageTracker.trackPage("Home:My Address Book", contextData);
			EventTracker.getInstance(getActivity()).trackEvent("My Address Book", "", 0.0f);

			Map<String, Object> pairs = new HashMap<String, Object>();
			pairs.put("action_type", "My Address Book");
			ActionTracker.getInstance(getActivity()).trackAction(pairs);

			LogTracker.log("Address Book fragment onStart");

			GoogleTracker.trackScreen(getActivity(), "AddressBook");
			SessionTracker.logEvent("address book opened");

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
		} catch (NullPointerException npe) {
		} catch (Exception e) {
		}

	}

}
