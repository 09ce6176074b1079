/*
 * Drives the shipping-address step of checkout inside a parent BaseControllerFragment. onCreate
 * turns the CheckoutBean arguments into checkout JSON and an address array. onResume then either
 * fills the single address form through fillAddressForm, when loggedIn is true, or builds a
 * selectable list of saved addresses through populateAddressList. Selection state is shared across
 * list builds through selectedAddressIndex, pendingSelectionIndex, selectionPending and
 * pendingProfileName, and each continue listener captures the address line, city line and pin code
 * current when it is built. When no address exists, the new-address form is opened and
 * returnTarget makes the next onResume pop the cart container's back stack.
 */
package com.veldania.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.bean.CheckoutBean;
import com.veldania.fragmentbasecontroller.BaseControllerFragment;
import com.veldania.fragmentcontainer.CartContainerFragment;
import com.veldania.fragments.AddNewAddress;
import com.veldania.fragments.Shoppingcart;
import com.veldania.utils.AddressCallback;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of checkout: choosing a saved shipping address or filling
 * the shipping address form.
 */
@SuppressLint("InflateParams")
public class SecondStage extends Fragment implements AddressCallback {

	/**
	 * Set from CheckoutBean.isAnonymous() in onCreate. When true, the second_stage layout and
	 * fillAddressForm are used; otherwise new_second_stage and the address list are used.
	 */
	boolean loggedIn = false;
	CheckoutBean checkoutBean;
	/** selected checkout type **/
	String checkoutType = "";
	/**
	 * Profile name that populateAddressList looks for, ignoring case, while selectionPending is
	 * set; selectProfile sets it.
	 */
	String pendingProfileName = "";
	int stepIndex = 0;
	LinearLayout addressContainer;
	FragmentActivity activity;
	/**
	 * Parsed from the bean's checkout JSON; the list build reads user_info and
	 * shipping_info.profile_id from it.
	 */
	JSONObject checkoutInfo = null;
	/**
	 * A second, separate parse of the same checkout JSON string, which onResume passes to
	 * fillAddressForm.
	 */
	private JSONObject shippingInfo = null;
	/** this holds the address array when checkout request returned. */
	JSONArray addresses = null;
	String profileId = "";
	String profileName = "";
	String userId = "";
	private String email = "";
	/**
	 * Parallel to stateNames by index: position 0 is the placeholder and each code sits at the
	 * same index as its state name, e.g. "KL" at 18 matches "Kerala" at 18. Both lists hold 37
	 * entries, so indexOf on one list gives the spinner position for the other.
	 */
	final ArrayList<String> stateCodes = new ArrayList<String>(
			Arrays.asList("", "AN", "AP", "AC", "AS", "BH", "CH", "CG", "DN",
					"DD", "NCR", "GA", "GJ", "HR", "HP", "J&K", "JR", "KR",
					"KL", "LD", "MP", "MH", "MN", "MG", "MR", "NG", "OR", "PD",
					"PB", "RJ", "SK", "TN", "TL", "TR", "UP", "UK", "WB"));
	/**
	 * Backing data of the state spinner; index 0 is the "Select State*" prompt, which validateForm
	 * treats as no choice.
	 */
	ArrayList<String> stateNames = new ArrayList<String>(Arrays.asList(
			"Select State*", "Andaman & Nicobar", "Andhra Pradesh",
			"Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chattisgarh",
			"Dadar & Nagar Haveli", "Daman & Diu", "Delhi", "Goa", "Gujarat",
			"Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Jharkhand",
			"Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh",
			"Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland",
			"Orissa", "Pondichery", "Punjab", "Rajasthan", "Sikkim",
			"Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh",
			"Uttarakhand", "West Bengal"));
	String orderId = "";
	String sessionToken = "";
	/**
	 * Array position of the chosen row; -1 means none has been chosen yet, which lets the
	 * shipping_info profile_id decide.
	 */
	int selectedAddressIndex = -1;
	/**
	 * Array position to force-select on the next list build; 0 means none, so this path cannot
	 * request position 0. It is reset to 0 once applied.
	 */
	int pendingSelectionIndex = 0;
	/**
	 * True from selectProfile until populateAddressList finds the row whose profile_name matches
	 * pendingProfileName.
	 */
	boolean selectionPending = false;
	/**
	 * Set by markNoAddress; it switches the empty-address case from opening the new-address form
	 * to showing the inline no-address view.
	 */
	boolean noAddressFound = false;
	/**
	 * Holds "cart" after the new-address form was opened for a missing address, making the next
	 * onResume pop back; empty otherwise.
	 */
	String returnTarget = "";
	View rootView = null;
	/**
	 * True when onCreateView reuses an existing rootView, which tells onResume not to refill the
	 * views.
	 */
	boolean viewRecreated = false;
	/**
	 * addressLine, cityLine and zipCode are scratch values rewritten per row or per form fill and
	 * captured by createContinueListener. After a list build they hold the values of the last
	 * array row, and stay empty if that row was skipped.
	 */
	String addressLine = "";
	String cityLine = "";
	private String zipCode = "";
	/**
	 * Passed to PageTracker in onStart. It is set in onAttach and onDestroyView and cleared after
	 * each onStart, so it is true only on the first start after an attach or a destroyed view.
	 */
	private boolean needsTracking = false;

	/** {@link View#OnClickListener} passed to the step header setup **/
	OnClickListener clickListener = new StageNavigationClickListener(this);

	/** {@link View#OnClickListener} for the continue button when no address is saved. **/
	OnClickListener noAddressClickListener = new NoAddressClickListener(this);

	/**
	 * utility method to create object
	 * of {@link View#OnClickListener}. method requires some attributes.
	 * 
	 * @param addrsLine
	 * @param ccityLine
	 * @param zcode
	 * @return {@link View#OnClickListener}
	 */
	public OnClickListener createContinueListener(final String addrsLine,
			final String ccityLine, final String zcode) {

		// The three strings are captured when the listener is created, so each row's button keeps
		// its own address even though the fields are overwritten for the next row.
		return new ContinueClickListener(this, addrsLine, ccityLine, zcode);
	}

	/**
	 * sets the no address flag and clears the return target.
	 */
	public void markNoAddress() {
		// Clearing returnTarget keeps onResume from popping back to the cart. The flag makes the
		// next populateAddressList show the inline no-address view instead of reopening the form.
		noAddressFound = true;
		returnTarget = "";
	}

	@SuppressWarnings("unused")
	public void showErrorPopup(Activity activity, String exception) {
		// Dialog with no title bar that shows the given message; its close control only dismisses
		// it.
		final Dialog popup = new Dialog(activity);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.error_popup);
		((TextView) popup.findViewById(R.id.content)).setText(exception);
		TextView popupOkButton = (TextView) popup
				.findViewById(R.id.close_popup);
		popupOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		popup.show();
	}

	/**
	 * @param name
	 *            {@link String} profile name of the address to select
	 *            once the address list is reloaded.
	 */
	public void selectProfile(final String name) {
		// The flag and name are set before the refresh task starts, so the rebuilt list selects
		// the matching profile. While selectionPending stays true, onResume does not rebuild the
		// views itself.
		selectionPending = true;
		noAddressFound = false;
		pendingProfileName = name;
		returnTarget = "";
		new AddressRefreshTask(this, 1).execute();
	}

	/**
	 * utility method to mark default show as selcted.
	 * 
	 * @param parentView
	 * @param toggleText
	 * @param divider
	 */
	private void markSelected(View parentView, View toggleText, View divider) {
		TextView textView = (TextView) toggleText;
		// Selected state: the check_selected icon on the right only, a divider 5 high (unselected
		// uses 1) and the detail section shown.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.check_selected, 0);
		LayoutParams params = divider.getLayoutParams();
		params.height = 5;
		parentView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param addressJSON
	 * @param requestType
	 *            method opens address for for corresponding json. just stack
	 *            it.
	 */
	private void openAddressForm(JSONObject addressJSON, String requestType) {
		Bundle args = new Bundle();
		// A null address becomes an empty json_data string. requestType and action are passed to
		// AddNewAddress, which the parent controller shows.
		args.putString("json_data", ((addressJSON != null) ? addressJSON
				.toString() : ""));
		args.putString("requestType", requestType);
		args.putString("action", "checkout");
		Fragment fragment = new AddNewAddress();
		fragment.setArguments(args);
		((BaseControllerFragment) getParentFragment()).showFragment(
				fragment, true);
	}

	/**
	 * method populates address container, it also calls utility method of
	 * creating address.
	 */
	final void populateAddressList() {
		// Stays true until any rule below selects a row; if it is still true after the loop, the
		// first displayed row is selected.
		boolean firstAddressSelected = true;
		TextView nextButton = (TextView) rootView
				.findViewById(R.id.continueButtonforScreen2);
		nextButton.setTag(2);
		try {
			// userId is taken from user_info when present; a parse failure is only logged and the
			// list is still built.
			JSONObject tempJSON = checkoutInfo.getJSONObject("user_info");
			if (tempJSON.has("user_id")) {
				userId = tempJSON.getString("user_id");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		TextView add = (TextView) rootView.findViewById(R.id.newaddress);
		add.setOnClickListener(new NewAddressClickListener(this));
		addressContainer = (LinearLayout) rootView
				.findViewById(R.id.addressdetails);

		// The container is cleared first so that a rebuild, e.g. after selectProfile, does not
		// duplicate rows.
		addressContainer.removeAllViews();
		try {
			if (addresses != null) {
				JSONArray addressarr = addresses;
				int addrsLength = addressarr.length();
				// An empty array throws here. The exception goes to the outer catch, which leaves
				// the container empty and also skips the local-address row.
				JSONObject jsonObject = addressarr.getJSONObject(0);
				// A single address with every shipping field empty counts as no saved address.
				if (addrsLength == 1
						&& jsonObject.getString("s_firstname").equals("")
						&& jsonObject.getString("s_lastname").equals("")
						&& jsonObject.getString("s_address").equals("")
						&& jsonObject.getString("s_address_2").equals("")
						&& jsonObject.getString("s_city").equals("")
						&& jsonObject.getString("s_state").equals("")
						&& jsonObject.getString("s_country").equals("")
						&& jsonObject.getString("s_zipcode").equals("")
						&& jsonObject.getString("s_phone").equals("")) {
					// On the first pass, the list is hidden and the new-address form opened, which
					// sets returnTarget so the user lands back in the cart on return. After
					// markNoAddress, the no-address view is shown instead and the continue button
					// uses noAddressClickListener.
					if (!noAddressFound) {
						addressContainer.setVisibility(View.GONE);
						openNewAddressWithReason("no address");
						return;
					} else {
						addressContainer.setVisibility(View.GONE);
						rootView.findViewById(R.id.noaddress).setVisibility(
								View.VISIBLE);
						nextButton.setOnClickListener(noAddressClickListener);
					}

				} else {
					addressContainer.setVisibility(View.VISIBLE);

					rootView.findViewById(R.id.noaddress).setVisibility(
							View.GONE);

					View firstRow = null;
					// Rows whose first and last names are both empty are skipped, so the pos tag
					// on the header and edit button is the array index, not the displayed
					// position.
					for (int pos = 0; pos < addrsLength; pos++) {
						addressLine = "";
						cityLine = "";
						zipCode = "";
						LayoutInflater inflator = activity.getLayoutInflater();

						View listContainer = inflator.inflate(
								R.layout.stage_second_row, null);
						View changeLink = listContainer
								.findViewById(R.id.change_country);
						changeLink.setVisibility(View.GONE);
						JSONObject addressRow = addressarr.getJSONObject(pos);
						if (!(addressRow.getString("s_firstname").equals("") && addressRow
								.getString("s_lastname").equals(""))) {
							// Remembers the first displayed row for the fallback selection after
							// the loop.
							firstRow = firstRow == null ? listContainer : firstRow;
							AddressViewHolder holder = new AddressViewHolder(
									SecondStage.this);
							holder.nameText = (TextView) listContainer
									.findViewById(R.id.name);
							holder.phoneText = (TextView) listContainer
									.findViewById(R.id.phone);
							holder.addressLine1Text = (TextView) listContainer
									.findViewById(R.id.address1);
							holder.addressLine2Text = (TextView) listContainer
									.findViewById(R.id.address2);
							holder.headerText = (TextView) listContainer
									.findViewById(R.id.text_header);
							holder.headerText.setTag(pos);
							holder.cityText = (TextView) listContainer
									.findViewById(R.id.city);
							holder.pincodeText = (TextView) listContainer
									.findViewById(R.id.pincode);
							holder.editButton = (ImageView) listContainer
									.findViewById(R.id.editaddress_new);

							holder.editButton.setVisibility(View.VISIBLE);
							holder.editButton.setTag(pos);

							holder.headerText.setText(addressRow
									.getString("profile_name"));
							holder.addressLine1Text.setText(addressRow.getString("s_address")
									+ ",");
							holder.addressLine2Text.setText(addressRow
									.getString("s_address_2") + ",");
							String name = addressRow.getString("s_firstname")
									+ " " + addressRow.getString("s_lastname");
							holder.nameText.setText(name);
							String contactNumber = addressRow
									.getString("s_phone");
							holder.phoneText.setText(contactNumber);
							String city = addressRow.getString("s_city") + ", "
									+ addressRow.getString("s_state");
							holder.cityText.setText(city);
							holder.pincodeText.setText("Pincode: "
									+ addressRow.getString("s_zipcode"));
							// Format is address2,city, state,zip: "Main Rd", "Pune", "MH",
							// "411001" gives "Main Rd,Pune, MH,411001", and cityLine becomes
							// "Pune, MH,411001".
							addressLine = addressRow.getString("s_address_2")
									+ "," + city + ","
									+ addressRow.getString("s_zipcode");
							cityLine = city + ","
									+ addressRow.getString("s_zipcode");
							zipCode = addressRow.getString("s_zipcode");

							// The edit listener gets the whole address array; the row index is
							// available from the button's pos tag.
							holder.editButton.setOnClickListener(new EditAddressClickListener(this, addressarr));
							// If the row layout lacks this button, the resulting exception is
							// caught here so the row is still added.
							try {
								holder.continueButton = (TextView) listContainer
										.findViewById(R.id.continueButtonforScreen2);
								holder.continueButton.setOnClickListener(createContinueListener(
										addressLine, cityLine, zipCode));
								holder.continueButton.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}

							listContainer.setTag(holder);
							addressContainer.addView(listContainer);

							View vw = listContainer
									.findViewById(R.id.layout_address_info);
							View div = listContainer
									.findViewById(R.id.div_address_info);
							// Every row starts collapsed; the rules below then decide which rows
							// to expand.
							markUnselected(vw, holder.headerText, div);
							// Selection priority: a pending profile name from selectProfile, then
							// a previously chosen index, then the profile_id in the checkout's
							// shipping_info. Only the first rule whose condition holds is checked
							// for each row.
							if (selectionPending) {
								if (pendingProfileName
										.equalsIgnoreCase(addressRow
												.getString("profile_name")
												.toString())) {
									// Clearing the flag on a match means later rows fall through
									// to the index rule, which now points at this row.
									selectionPending = false;
									selectedAddressIndex = pos;
									vw = listContainer
											.findViewById(R.id.layout_address_info);
									div = listContainer
											.findViewById(R.id.div_address_info);
									markSelected(vw, holder.headerText, div);
									firstAddressSelected = false;
								}
							} else if (selectedAddressIndex != -1) {
								if (pos == selectedAddressIndex) {
									firstAddressSelected = false;
									vw = listContainer
											.findViewById(R.id.layout_address_info);
									div = listContainer
											.findViewById(R.id.div_address_info);
									markSelected(vw, holder.headerText, div);
								}
							} else if (checkoutInfo.has("shipping_info")
									&& checkoutInfo
											.getJSONObject("shipping_info")
											.has("profile_id")) {
								// The comparison is trimmed and ignores case; the match is stored
								// in selectedAddressIndex so later builds use the index rule.
								if (addressRow.getString("profile_id").trim()
										.equalsIgnoreCase(
												checkoutInfo
														.getJSONObject(
																"shipping_info")
														.getString("profile_id")
														.trim())) {
									selectedAddressIndex = pos;
									firstAddressSelected = false;
									vw = listContainer
											.findViewById(R.id.layout_address_info);
									div = listContainer
											.findViewById(R.id.div_address_info);
									markSelected(vw, holder.headerText, div);
								}

							}

							try {
								// A nonzero pendingSelectionIndex overrides the choice above. Each
								// row is collapsed again and only the row at that array index is
								// expanded, after which the index resets to 0 and later rows are
								// left alone.
								if (pendingSelectionIndex != 0) {
									vw = listContainer
											.findViewById(R.id.layout_address_info);
									div = listContainer
											.findViewById(R.id.div_address_info);
									markUnselected(vw, holder.headerText, div);
									if (pendingSelectionIndex == pos) {
										firstAddressSelected = false;
										vw = listContainer
												.findViewById(R.id.layout_address_info);
										div = listContainer
												.findViewById(R.id.div_address_info);
										markSelected(vw, holder.headerText, div);
										pendingSelectionIndex = 0;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Header taps go to AddressHeaderClickListener with the row view and
							// its holder.
							holder.headerText
									.setOnClickListener(new AddressHeaderClickListener(this,
											listContainer, holder));

						}

					}
					// nothing matched a saved or pending selection, so select the first address
					if (firstAddressSelected) {
						// If every row was skipped for empty names, firstRow is null here and the
						// exception falls to the outer catch.
						markSelected(firstRow.findViewById(R.id.layout_address_info),
								firstRow.findViewById(R.id.text_header),
								firstRow.findViewById(R.id.div_address_info));
					}
				}
			} else {
				// addresses is null when onCreate did not parse it, as for the "Without Password"
				// checkout type, or when parsing failed before it was assigned.
				Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
			}
			if (loggedIn) {
				// The string "nofile" is treated as no stored address. Otherwise the content is
				// parsed as JSON with fname, lname, address, address2, city, state and pincode
				// keys.
				String content = CommonUtils.readFile(activity,
						"localAddress.txt");
				if (!content.equalsIgnoreCase("nofile")) {

					JSONObject addressObject = new JSONObject(content);
					LayoutInflater inflator = activity.getLayoutInflater();
					View listContainer = inflator.inflate(
							R.layout.stage_second_row, null);
					AddressViewHolder holder = new AddressViewHolder(
							SecondStage.this);
					View changeLink = listContainer
							.findViewById(R.id.change_country);
					changeLink.setVisibility(View.GONE);
					holder.addressLine1Text = (TextView) listContainer
							.findViewById(R.id.address1);
					holder.addressLine2Text = (TextView) listContainer
							.findViewById(R.id.address2);
					holder.headerText = (TextView) listContainer
							.findViewById(R.id.text_header);
					// This extra row is always drawn with the selected icon and gets no click
					// listeners or continue button.
					holder.headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.check_selected, 0);
					holder.cityText = (TextView) listContainer
							.findViewById(R.id.city);
					holder.pincodeText = (TextView) listContainer
							.findViewById(R.id.pincode);

					holder.headerText.setText(addressObject.getString("fname") + " "
							+ addressObject.getString("lname"));
					holder.addressLine1Text.setText(addressObject.getString("address") + ",");
					holder.addressLine2Text
							.setText(addressObject.getString("address2") + ",");
					String city = addressObject.getString("city") + ", "
							+ addressObject.getString("state");
					holder.cityText.setText(city);
					holder.pincodeText.setText("Pincode: "
							+ addressObject.getString("pincode"));
					listContainer.setTag(holder);
					addressContainer.addView(listContainer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param vw
	 * @param holder
	 * @param div
	 *            utility method to mark default state of address.
	 */
	final void markUnselected(View vw, View holder, View div) {
		// Collapsed state: a plus icon on the left, a check icon on the right, a divider 1 high
		// and the detail section hidden.
		TextView toggleText = (TextView) holder;
		toggleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus, 0,
				R.drawable.check, 0);
		LayoutParams params = div.getLayoutParams();
		params.height = 1;
		vw.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	private void openNewAddressWithReason(final String reason) {
		try {
			Bundle args = new Bundle();
			args.putString("json_data", "");
			args.putString("requestType", "POST");
			// With loggedIn set, the form also receives the checkout email, user_id and
			// anonymous=true.
			if (loggedIn) {
				args.putString("email", email);
				args.putBoolean("anonymous", true);
				args.putString("user_id", userId);
			}
			args.putString("action", "checkout");
			args.putString("reason", reason);
			Fragment fragment = new AddNewAddress();
			fragment.setArguments(args);

			((BaseControllerFragment) getParentFragment()).showFragment(
					fragment, true);
			// Only the "no address" reason sets returnTarget, so the next onResume of this
			// fragment pops back to the cart.
			if (reason.equals("no address")) {
				returnTarget = "cart";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * method to fill address form field.
	 * 
	 * @param checkoutInfo
	 */
	private void fillAddressForm(JSONObject checkoutInfo) {

		// The checkoutInfo parameter hides the field of the same name; onResume passes
		// shippingInfo, a separate parse of the same checkout JSON.
		try {
			TextView nextButton = (TextView) rootView
					.findViewById(R.id.continueButtonforScreen2);
			nextButton.setTag(2);

			final Spinner addressSpinner = (Spinner) rootView
					.findViewById(R.id.select_address);
			final EditText fname = (EditText) rootView
					.findViewById(R.id.firstname);
			final EditText lname = (EditText) rootView
					.findViewById(R.id.lastname);
			final EditText phone = (EditText) rootView
					.findViewById(R.id.s_phone);
			final EditText email = (EditText) rootView
					.findViewById(R.id.email);
			final EditText sAddress = (EditText) rootView
					.findViewById(R.id.s_address);
			final EditText sAddress2 = (EditText) rootView
					.findViewById(R.id.s_address_2);
			final EditText sCity = (EditText) rootView
					.findViewById(R.id.s_city);
			final Spinner sState = (Spinner) rootView
					.findViewById(R.id.s_state);
			final EditText sZipcode = (EditText) rootView
					.findViewById(R.id.s_zipcode);
			// Fill order decides which value wins: the stored pin_code preference, then the
			// user_info names, then shipping_info, then the local address file, each later source
			// overwriting the earlier one.
			String pinCode = AppConfig.preferences.getString(
					"pin_code", "");
			if (!pinCode.equalsIgnoreCase("")) {
				sZipcode.setText(pinCode);
			}
			TextView text = (TextView) rootView.findViewById(R.id.addaddress);
			text.setVisibility(View.GONE);
			View shippingaddresstxt = rootView
					.findViewById(R.id.ShippingAddress_view);
			shippingaddresstxt.setVisibility(View.GONE);
			// The email field is hidden but still filled from user_info, and validateForm requires
			// it to be non-empty.
			email.setVisibility(View.GONE);
			JSONObject userInfo = checkoutInfo.getJSONObject("user_info");
			if (userInfo.has("firstname")) {
				fname.setText(userInfo.getString("firstname"));
			}
			if (userInfo.has("lastname")) {
				lname.setText(userInfo.getString("lastname"));
			}
			if (userInfo.has("email")) {
				email.setText(userInfo.getString("email"));
			}

			if (userInfo.has("user_id")) {
				userId = userInfo.getString("user_id");
			}
			// The adapter is set only once, because rootView and its spinner survive view
			// recreation.
			if (sState.getAdapter() == null) {
				ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(
						activity, android.R.layout.simple_spinner_item,
						stateNames);
				stateAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sState.setAdapter(stateAdapter);
			}
			if (checkoutInfo.has("shipping_info")) {
				try {
					JSONObject shippingInfo = checkoutInfo
							.getJSONObject("shipping_info");
					if (shippingInfo.has("s_phone")) {
						phone.setText(shippingInfo.getString("s_phone"));
					}
					if (shippingInfo.has("s_address")) {
						sAddress.setText(shippingInfo.getString("s_address"));
					}
					if (shippingInfo.has("s_address_2")) {
						String addResstwString = shippingInfo
								.getString("s_address_2");
						sAddress2.setText(addResstwString);
					}
					if (shippingInfo.has("s_city")) {
						String cityName = shippingInfo.getString("s_city");
						sCity.setText(cityName);

					}
					if (shippingInfo.has("s_zipcode")) {
						sZipcode.setText(shippingInfo.getString("s_zipcode"));
					}
					if (shippingInfo.has("profile_id")) {
						profileId = shippingInfo.getString("profile_id");
					}
					if (shippingInfo.has("profile_name")) {
						profileName = shippingInfo.getString("profile_name");
					}
					if (shippingInfo.has("s_state")) {
						// Maps the stored state code to a spinner position through the parallel
						// lists; a code missing from stateCodes gives -1.
						sState.setSelection(stateCodes.indexOf(shippingInfo
								.getString("s_state")));
					}
					// If any of these keys is missing, the call throws and the exception is caught
					// below, leaving addressLine, cityLine and zipCode at their earlier values.
					addressLine = shippingInfo.getString("s_address_2") + ","
							+ shippingInfo.getString("s_city") + ","
							+ shippingInfo.getString("s_zipcode");
					cityLine = shippingInfo.getString("s_city") + ","
							+ shippingInfo.getString("s_zipcode");
					zipCode = shippingInfo.getString("s_zipcode");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (loggedIn) {
				try {
					String content = CommonUtils.readFile(activity,
							"localAddress.txt");
					// The local file is used only when FirstStage.loginEnabled is also true.
					if (!content.equalsIgnoreCase("nofile")
							&& FirstStage.loginEnabled) {
						JSONObject addressObject = new JSONObject(content);

						fname.setText(addressObject.getString("fname"));
						lname.setText(addressObject.getString("lname"));
						phone.setText(addressObject.getString("phone"));

						sState.setSelection(stateCodes.indexOf(addressObject
								.getString("state")));
						sAddress.setText(addressObject.getString("address"));
						sAddress2.setText(addressObject.getString("address2"));
						sCity.setText(addressObject.getString("city"));
						sZipcode.setText(addressObject.getString("pincode"));

						addressLine = addressObject.getString("address2") + ","
								+ addressObject.getString("city") + ","
								+ addressObject.getString("pincode");
						cityLine = addressObject.getString("city") + ","
								+ addressObject.getString("pincode");
						zipCode = addressObject.getString("pincode");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The listener is built after all sources are applied, so it carries the final address
			// line, city line and pin code.
			nextButton.setOnClickListener(createContinueListener(addressLine,
					cityLine, zipCode));

			// Pin code handling while typing is wired only when the configPrefPinCodeCheckEnabled
			// preference is true.
			if (AppConfig.preferences.getBoolean("configPrefPinCodeCheckEnabled",
					false)) {
				sZipcode.addTextChangedListener(new PinCodeTextWatcher(this));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Runs even when the JSON reading above failed. The hidden input box is shown only while
		// the checkbox is neither checked nor selected, and CheckBoxClickListener handles later
		// taps.
		final CheckBox checkBox = (CheckBox) rootView
				.findViewById(R.id.checkBox);
		checkBox.setOnClickListener(new CheckBoxClickListener(this, checkBox));
		{
			if (checkBox.isChecked() || checkBox.isSelected()) {
				rootView.findViewById(R.id.hidenn_inputBox).setVisibility(
						View.GONE);
			} else {
				rootView.findViewById(R.id.hidenn_inputBox).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/** <p><b>method to make validation of form of page. checks validation of mobile number
	 * and pincode</b></p>
	 * @return {@link boolean} to notify validation to invoking method. */
	final boolean validateForm() {
		// Both lines are reset first, so a failed validation leaves them empty; zipCode is not
		// touched.
		boolean returnValue = true;
		addressLine = "";
		cityLine = "";
		try {
			final EditText fname = (EditText) rootView
					.findViewById(R.id.firstname);
			final EditText lname = (EditText) rootView
					.findViewById(R.id.lastname);
			final EditText phone = (EditText) rootView
					.findViewById(R.id.s_phone);
			final EditText email = (EditText) rootView
					.findViewById(R.id.email);
			final EditText sAddress = (EditText) rootView
					.findViewById(R.id.s_address);
			final EditText sAddress2 = (EditText) rootView
					.findViewById(R.id.s_address_2);
			final EditText sCity = (EditText) rootView
					.findViewById(R.id.s_city);
			final Spinner sState = (Spinner) rootView
					.findViewById(R.id.s_state);
			final EditText sZipcode = (EditText) rootView
					.findViewById(R.id.s_zipcode);

			// The trimmed text of every field must be non-empty, and the state spinner must be
			// past the placeholder at position 0.
			if (fname.getText().toString().trim().equalsIgnoreCase("")
					|| lname.getText().toString().trim().equalsIgnoreCase("")
					|| phone.getText().toString().trim().equalsIgnoreCase("")
					|| email.getText().toString().trim().equalsIgnoreCase("")
					|| sAddress.getText().toString().trim()
							.equalsIgnoreCase("")
					|| sAddress2.getText().toString().trim()
							.equalsIgnoreCase("")
					|| sCity.getText().toString().trim().equalsIgnoreCase("")
					|| sState.getSelectedItemPosition() <= 0
					|| sZipcode.getText().toString().trim()
							.equalsIgnoreCase("")) {

				returnValue = false;
				Toast.makeText(activity, "All fields are mandatory", Toast.LENGTH_SHORT).show();
			} else if (phone.getText().toString().length() != 10
					|| !Patterns.PHONE.matcher(phone.getText().toString())
							.matches()) {
				// Reached when the untrimmed phone text is not exactly 10 characters or does not
				// match Patterns.PHONE; e.g. a 9-digit number fails the length check.
				returnValue = false;
				Toast.makeText(activity, "The mobile number entered is not a valid number", Toast.LENGTH_LONG).show();
			} else if (sZipcode.getText().toString().length() != 6) {
				// Only the length is checked: exactly 6 characters, counted before trimming.
				returnValue = false;
				Toast.makeText(activity, "Pin code is not valid", Toast.LENGTH_LONG).show();
			} else {

				// Same layout as the list rows but without the state: "Main Rd", "Pune", "411001"
				// gives "Main Rd,Pune,411001".
				addressLine = sAddress2.getText().toString().trim()
						+ ("," + sCity.getText().toString().trim()) + ","
						+ sZipcode.getText().toString().trim();
				cityLine = sCity.getText().toString().trim() + ","
						+ sZipcode.getText().toString().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a view missing from the current layout, counts as invalid
			// input.
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * fills city and state of the form from the pin code lookup response.
	 */
	@Override
	public void onPinCodeDetails(JSONObject response) {
		try {
			if (getView() != null) {
				// Expects data[0] to hold city_name, state_name and state_code. A null getView()
				// means the view is gone, so nothing is touched.
				JSONObject data = response.getJSONArray("data").getJSONObject(0);
				String cityName = data.getString("city_name");
				String stateName = data.getString("state_name");
				String stateCode = data.getString("state_code");
				EditText sCity = (EditText) rootView
						.findViewById(R.id.s_city);
				Spinner sState = (Spinner) rootView
						.findViewById(R.id.s_state);
				sCity.setText(cityName);
				// The name match is tried first, then the code. For example, state_name "Kerala"
				// selects 18, and an unknown name with code "KL" also selects 18; if neither
				// matches, the state selection stays as it was.
				if (stateNames.contains(stateName)) {
					sState.setSelection(stateNames.indexOf(stateName));
				} else if (stateCodes.contains(stateCode)) {
					sState.setSelection(stateCodes.indexOf(stateCode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {@link Fragment#onActivityCreated(Bundle)} callback
	 * to make the root view focusable and assign its key listener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The root view needs focus to receive the key events handled by BackKeyListener.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new BackKeyListener(this));
	}

	/**
	 * {@link Fragment#onAttach(Activity)} callback
	 * to set mechanism of showing tracker.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		needsTracking = true;
	}
	
	/** {@link Fragment#onCreate(Bundle)} callback method 
	 * to read the checkout data from the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			try {
				checkoutBean = args.getParcelable("result");
				if (checkoutBean != null) {
					JSONArray addressarr;
					// loggedIn takes the bean's isAnonymous() value as is.
					loggedIn = checkoutBean.isAnonymous();
					checkoutType = checkoutBean.getCheckoutType();
					this.email = checkoutBean.getEmail();
					// Stores the checkout email in slot 0 of the shared AppConfig.userDetails.
					AppConfig.userDetails[0] = email;
					sessionToken = checkoutBean.getSessionToken();
					orderId = checkoutBean.getOrderId();
					// The JSON is parsed twice into two independent objects, so changes to one do
					// not affect the other.
					checkoutInfo = new JSONObject(
							checkoutBean.getCheckoutJson());
					shippingInfo = new JSONObject(
							checkoutBean.getCheckoutJson());
					
					// For "Without Password" checkouts the address array is not parsed and
					// addresses stays null.
					if (!checkoutType.equals("Without Password")) {
						addressarr = new JSONArray(checkoutBean.getAddresses());
						addresses = addressarr;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/** {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} callback method
	 *  to inflate the specific layout of page. Also it sets whether the page is opened first time or
	 *  not, by the variable viewRecreated. */
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The view is inflated once and kept in rootView. On return from the back stack, the old
		// view is detached from its previous parent and reused, and viewRecreated tells onResume
		// to leave it as is.
		if (rootView == null) {
			int layout = R.layout.second_stage;
			if (loggedIn) {
				layout = R.layout.second_stage;
			} else {
				layout = R.layout.new_second_stage;
			}
			rootView = inflater.inflate(layout, container, false);
			viewRecreated = false;
		} else {
			viewRecreated = true;
			ViewParent parent = rootView.getParent();
			if (parent != null) {
				ViewGroup p = (ViewGroup) parent;
				p.removeView(rootView);
			} else {
				ViewGroup p = (ViewGroup) rootView;
				p.removeView(rootView);
			}
		}
		// The step header is set up on every call, with step 2 and clickListener.
		CommonUtils.setupStepHeader(2, rootView, activity, clickListener);
		return rootView;
	}

	/** {@link Fragment#onDestroyView()} callback method
	 *  to set flag true that tracker needs to be changed.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		needsTracking = true;

	}

	/** {@link Fragment#onResume()} callback method.
	 * Returns to the cart when the new address screen was opened for a missing
	 * address, otherwise fills the form or the address list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		super.onResume();
		try {

			// After the no-address form closes, the child back stack of the container fragment is
			// popped once per entry, which returns to the cart.
			if (returnTarget.equals("cart")) {
				BaseControllerFragment fragment = (BaseControllerFragment) activity
						.getSupportFragmentManager().findFragmentById(
								R.id.container_fragment);
				int count = fragment.getChildFragmentManager()
						.getBackStackEntryCount();
				while (count > 0) {
					((CartContainerFragment) fragment).popChildFragment();
					count--;
				}
			} else if (!selectionPending) {
				// Views are filled only on first creation; a reused view keeps its current state.
				if (!viewRecreated) {
					if (loggedIn) {
						fillAddressForm(shippingInfo);
					} else {
						populateAddressList();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** {@link Fragment#onSaveInstanceState(Bundle)} callback method 
	 */
	@Override
	public void onSaveInstanceState(Bundle saveinstancestate) {
		super.onSaveInstanceState(saveinstancestate);
		// Copies the activity intent's extras into the saved state when CommonUtils accepts them.
		if (CommonUtils.isValidBundle((activity.getIntent()
				.getExtras()))) {
			saveinstancestate.putAll(activity.getIntent().getExtras());
		}

	}

	/**
	 * {@link Fragment#onStart()} callback method
	 * prepares hash table for analytics tracking and reports the page view.
	 * */
	@Override
	public void onStart() {
		super.onStart();

		Hashtable<String, Object> contextDataOb = new Hashtable<String, Object>();
		// The tracked user.loggedInUser value is the inverse of the loggedIn field.
		if (loggedIn) {
			contextDataOb.put("user.loggedInUser", false);
		} else {
			contextDataOb.put("user.loggedInUser", true);
		}
		contextDataOb.put("co.step2", 1);
		contextDataOb.put("pageName.page", "Home:CheckoutStep 2");
		contextDataOb.put("cat.metaLevProp", "Checkout Step 2");
		contextDataOb.put("cat.subLevProp", "Checkout Step 2");
		contextDataOb.put("cat.leafLevProp", "Checkout Step 2");
		contextDataOb.put("cat.pageType", "Checkout Step 2");
		contextDataOb.put("cat.productName", Shoppingcart.productName);
		contextDataOb.put(AppConfig.cartTrackingKey, Shoppingcart.cartTrackingValue);
		// needsTracking is passed before it is cleared, so only the first start after an attach or
		// a destroyed view passes true.
		PageTracker.trackPage("Home:CheckoutStep 2", contextDataOb, needsTracking);

		needsTracking = false;

		// Besides the page view, a named event, an action map and a screen name are reported on
		// every start.
		EventTracker.getInstance(getActivity()).trackEvent(
				"Checkout Step 2", "", 0.0f);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action_type", "Checkout Step 2");
		ActionTracker.getInstance(getActivity()).trackAction(map);

		GoogleTracker
				.trackScreen(activity, "CheckOutStep2");
		LogTracker.log("Checkout Second Stage fragment onStart");

	}
	
	/** {@link Fragment#onStop()} callback method
	 */
	@Override
	public void onStop() {
		super.onStop();

	}

}
