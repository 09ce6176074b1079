/*
 * Inflates its layout once and caches it. The map loads only when Play services are available and
 * a config flag is on; onMapReady then wires the map listeners and centres the camera on the
 * stored coordinates. Typing in the search field draws suggestions from SearchSuggestionAdapter,
 * and picking one bumps a stored search count and starts an asynchronous place lookup. The Deliver
 * button writes the shown label and coordinates into AppConfig and runs SaveLocationTask, or shows
 * a not-serviceable dialog. A global layout listener detects the soft keyboard and swaps map
 * controls, the Deliver button and the recent-search list accordingly.
 */
package com.veldania.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.properties.AppConfig;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Map screen for choosing a delivery neighbourhood. It builds a short label from geocoded
 * coordinates, finds places through autocomplete and opens merchants from marker info windows. The
 * host views it updates are passed in through the constructor; a recreated fragment has none.
 */
@SuppressLint("NewApi") 
public class MapMerchantsFragment extends Fragment implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, GoogleMap.InfoWindowAdapter,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback {
	/**
	 * Bounds passed to the suggestion adapter to bias autocomplete results; the corners are
	 * south-west then north-east.
	 */
	private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
			new LatLng(7.492671, 67.760258), new LatLng(38.513374, 97.73096));
	ProgressBar progressBar;
	Double latitude, longitude;
	public String locationLabel = "";
	String filter;
	ArrayList<String> searchHistory;
	/**
	 * Merchant ids and ratings keyed by marker id; they are read in onInfoWindowClick and
	 * getInfoContents, which treat a null map as no data.
	 */
	HashMap<String, String> merchantIds;
	HashMap<String, Double> merchantRatings;
	LatLng location;
	Marker marker;
	ListView suggestionList;
	TextView suggestionItemText;
	AutoCompleteTextView locationInput;
	SearchSuggestionAdapter suggestionAdapter;
	MarkerOptions markerOptions;
	/**
	 * Copy of the stored search count, read just before it is incremented.
	 */
	int searchCount;
	Button deliverButton;
	GoogleMap googleMap;
	Circle circle;
	Geocoder geocoder;
	Activity hostActivity;
	Bundle savedState;
	LinearLayout container;
	Fragment parentFragment;
	ListView listView;
	TextView currentLocationText;
	TextView titleText, subtitleText;
	GridView gridView;
	private SupportMapFragment mapFragment;
	ImageView clearIcon;
	Context appContext;
	View mapOverlay;
	ArrayList<Address> addresses;
	View rootView, anchorView;
	/**
	 * coordinates holds a "lat,lng" string as kept in AppConfig.locationCoordinates and is saved
	 * together with the label on Deliver.
	 */
	String coordinates = "", pendingQuery = "";
	private RelativeLayout mapLayout;
	/**
	 * Marker whose info window is currently open, or null; onMarkerClick uses it to toggle
	 * windows.
	 */
	private Marker selectedMarker = null;
	/**
	 * One callback instance receives every place lookup started in onItemClick.
	 */
	private ResultCallback<PlaceBuffer> placeCallback = new PlaceResultCallback(
			this);

	/**
	 * The framework recreates the fragment through this one after a rotation or process restore;
	 * the host views stay unset and the activity is taken in onAttach.
	 */
	public MapMerchantsFragment() {
	}

	/**
	 * Stores the caller's views for later updates; appContext is taken from the application
	 * context rather than the activity.
	 */
	public MapMerchantsFragment(Activity mContext, Bundle savedInstanceState,
			Fragment fragMent, TextView titleText, TextView subtitleText,
			LinearLayout container, ListView listView, GridView gridView,
			String filter, View anchorView) {
		this.hostActivity = mContext;
		this.savedState = savedInstanceState;
		this.parentFragment = fragMent;
		appContext = mContext.getApplicationContext();
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.container = container;
		this.listView = listView;
		this.gridView = gridView;
		this.filter = filter;
		this.hostActivity = mContext;
		this.anchorView = anchorView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Refreshes both contexts on every attach, so a fragment built with the no-argument
		// constructor still has them.
		hostActivity = getActivity();
		appContext = context.getApplicationContext();
	}

	// Return am icon corresponding to merchant category

	final BitmapDescriptor getMerchantIcon(int categoryId) {
		// Looks up a drawable named "merchant_map_" plus the category id, e.g. category 7 gives
		// merchant_map_7; getIdentifier returns 0 when none exists, so the caller receives null
		// and must cope with a marker without a custom icon.
		@SuppressWarnings("deprecation")
		int resId = hostActivity.getResources().getIdentifier(
				"merchant_map_" + (categoryId), "drawable",
				hostActivity.getPackageName());
		if (resId != 0)
			return BitmapDescriptorFactory.fromResource(resId);
		return null;
	}

	/**
	 * Reverse-geocodes a single English result and shapes a short label by how many address lines
	 * it has; it returns "" when no geocoder or result exists, and whatever was built so far if an
	 * exception is thrown.
	 */
	final String getAddressFromLatLng(double lat, double lng) {
		String address = "";
		try {
			geocoder = new Geocoder(appContext, Locale.ENGLISH);

			if (geocoder.isPresent()) {
				addresses = new ArrayList<Address>();
				addresses = (ArrayList<Address>) geocoder.getFromLocation(lat,
						lng, 1);
				if (addresses != null && addresses.size() > 0) {
					if (addresses.get(0) != null) {
						// Highest line index 0 or 1: the first line is used unchanged.
						if (addresses.get(0).getMaxAddressLineIndex() < 2) {
							address += addresses.get(0).getAddressLine(0);
						} else if (addresses.get(0).getMaxAddressLineIndex() == 2) {
							// Exactly three lines: the first line plus the text before the first
							// comma of the second, so "12 Main Road" and "Park Street, Central"
							// give "12 Main Road Park Street".
							LogUtils.logDebugTag("tier2",addresses.get(0).getMaxAddressLineIndex()+"");
							address += addresses.get(0).getAddressLine(0) + " ";
							String[] addressSplitArray = addresses.get(0)
									.getAddressLine(1).split(",");
							address += addressSplitArray[0];
						} else if (addresses.get(0).getMaxAddressLineIndex() >= 3) {
							// Four or more lines: the piece after the last comma of the second
							// line plus the locality; "Block C, Green Park" with locality
							// "Springfield" gives " Green Park Springfield", keeping the space
							// left by the split.
							LogUtils.logDebugTag("tier1",addresses.get(0).getMaxAddressLineIndex()+"");
							
							if (addresses.get(0).getAddressLine(1).contains(",")) {
								String[] addressSplitArray = addresses.get(0)
										.getAddressLine(1).split(",");
								if (addressSplitArray != null
										&& addressSplitArray.length > 1)
									address += addressSplitArray[addressSplitArray.length - 1]
											+ " "
											+ addresses.get(0).getLocality();
								else
									address += addresses.get(0).getAddressLine(
											1)
											+ " "
											+ addresses.get(0).getLocality();
							} else {
								address += addresses.get(0).getAddressLine(1)
										+ " " + addresses.get(0).getLocality();
							}

						}
						// An empty label comes back as "" instead of falling through to the outer
						// return.
						if (!address.equals(""))
							return address + "";
						else
							return "";
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	private void initMap() {
		// The map container is made visible before the map itself has loaded.
		mapLayout.setVisibility(View.VISIBLE);
		try {

			// Loading starts at most once per instance; the map arrives in onMapReady through this
			// fragment's OnMapReadyCallback.
			if (mapFragment == null) {
				mapFragment = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.fragment_map));
				if (mapFragment != null)
					mapFragment.getMapAsync(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void showNotServiceableDialog() {
		// The message begins with the configured promotion text, empty when unset; both buttons
		// delegate to listeners holding this fragment.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(AppConfig.preferences.getString(
				"configNeighourhoodPromotionText", "")
				+ " not servicable in the selected area.");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "See all\n products",
				new SeeAllClickListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Change location",new ChangeLocationClickListener(this));
		alertDialog.show();
	}

	/**
	 * Builds the body of a marker's info window: the title is underlined, the snippet is hidden
	 * when empty, and the rating row is hidden unless the ratings map holds a non-zero value for
	 * the marker id; the default window frame wraps it because getInfoWindow returns null.
	 */
	@Override
	public View getInfoContents(final Marker marker) {
		// custom marker infowindow here
		@SuppressLint("InflateParams")
		final View v = getActivity().getLayoutInflater().inflate(
				R.layout.marker_text, null);
		try {
			if (v != null) {

				TextView mMarkerTitle = (TextView) v
						.findViewById(R.id.tv_map_marker_title);
				TextView mMarkerSubtitle = (TextView) v
						.findViewById(R.id.tv_map_marker_metacat);
				TextView mMarkerRatingsValue = (TextView) v
						.findViewById(R.id.tv_map_merchants_ratings_value);
				RelativeLayout mMarkerRatings = (RelativeLayout) v
						.findViewById(R.id.rl_map_merchant_ratingbar);
				RatingBar mRatingBar = (RatingBar) v
						.findViewById(R.id.map_merchants_ratings);
				mRatingBar.setFocusable(false);
				if (marker != null) {
					mMarkerTitle.setText(marker.getTitle());
					mMarkerTitle.setPaintFlags(mMarkerTitle.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
					if (!marker.getSnippet().equalsIgnoreCase("")) {
						mMarkerSubtitle.setVisibility(View.VISIBLE);
						mMarkerSubtitle.setText(marker.getSnippet());
					} else
						mMarkerSubtitle.setVisibility(View.GONE);

					// A missing map, id or entry all count as 0.0, which hides the rating row; a
					// stored 4.5 shows the text "4.5" and a bar rating of 4.5.
					double rating = merchantRatings != null && marker != null
							&& marker.getId() != null
							&& merchantRatings.get(marker.getId()) != null ? merchantRatings
							.get(marker.getId()) : 0.0;
					if (rating == 0.0)
						mMarkerRatings.setVisibility(View.GONE);
					else {
						mMarkerRatings.setVisibility(View.VISIBLE);
						mMarkerRatingsValue.setText(rating + "");
						mRatingBar.setRating((float) rating);
					}
					// The info-window click listener is set again each time a window body is
					// drawn.
					googleMap.setOnInfoWindowClickListener(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map keep its default window frame and ask getInfoContents for
		// the body.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clear icon: hides the history list and the keyboard, then empties the search text.
		case R.id.iv_cross_icon:
			if (suggestionList != null
					&& suggestionList.getVisibility() == View.VISIBLE)
				suggestionList.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			if (locationInput != null && !locationInput.getText().equals(""))
				locationInput.setText("");
			break;
		// Deliver: records an analytics action, hides the keyboard, then saves the label only when
		// it is non-empty and the area counts as serviceable.
		case R.id.btn_deliver_here:
			// simply set the neighbourhood and goto products
			if (currentLocationText != null) {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("cat.appCTA", "Neighbourhood:Edit:Deliver Here");
				AnalyticsTracker.trackAction(getActivity(), "Neighbourhood Started", params);
				InputMethodManager mgr = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mgr != null)
					mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);

				// With the map feature off, serviceability is forced to true, so only an empty
				// label leads to the dialog.
				if (!AppConfig.preferences.getBoolean("configShowMapNeighborhood", false)) {
					AppConfig.neighbourhoodServiceable = true; // Neigbouhood Supporting
				}
				if (!currentLocationText.getText().toString()
						.equalsIgnoreCase("")
						&& AppConfig.neighbourhoodServiceable) {
					if (!currentLocationText.getText().toString()
							.equalsIgnoreCase("")) {
						try {
							if (!AppConfig.neighbourhoodServiceable) {
								showNotServiceableDialog();
							} else {
								// The shown label and current coordinates become the app-wide
								// location before SaveLocationTask runs.
								AppConfig.locationName = currentLocationText
										.getText().toString();
								AppConfig.locationCoordinates = coordinates;
								new SaveLocationTask(this).execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// An empty label or an unserviceable area both end in the not-serviceable
					// dialog.
					try {
						showNotServiceableDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			break;
		// Tapping the search field lists recent queries stored under "mapSearchQueriesString_1" up
		// to the stored count.
		case R.id.textview_autocomplete_newlocation:
			try {
				// Show the History of Last 3 search queries
				if (AppConfig.preferences.getInt(AppConfig.mapSearchCountKey, -1) > 0) {
					int index_history = AppConfig.preferences.getInt(AppConfig.mapSearchCountKey,
							-1);
					searchHistory = new ArrayList<String>();
					// Keys start at 1, so query i of a count N sits at index i-1 before any
					// reversing.
					for (int i = 1; i <= index_history; i++) {
						searchHistory.add(AppConfig.preferences.getString(
								"mapSearchQueriesString_" + i, ""));
					}
					Collections.reverse(searchHistory);
					// With more than three, the second reverse restores oldest-first order and the
					// last three are taken newest first, so a count of 5 shows queries 5, 4, 3;
					// with three or fewer, the reversed list is shown whole, also newest first.
					if (index_history > 3) {
						Collections.reverse(searchHistory);
						ArrayList<String> history = new ArrayList<String>(3);
						history.add(0, searchHistory.get(index_history - 1));
						history.add(1, searchHistory.get(index_history - 2));
						history.add(2, searchHistory.get(index_history - 3));
						ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
								appContext, R.layout.listview_map_search,
								history);
						suggestionList.setAdapter(myAdapter);
					} else {
						ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
								appContext, R.layout.listview_map_search,
								searchHistory);
						suggestionList.setAdapter(myAdapter);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once, without a parent, and reused, so a later call returns the
		// same map, text and listeners.
		if (rootView == null) {
			try {
				rootView = inflater.inflate(R.layout.myfragment, null);

				if (rootView != null) {
					clearIcon = (ImageView) rootView
							.findViewById(R.id.iv_cross_icon);
					deliverButton = (Button) rootView
							.findViewById(R.id.btn_deliver_here);
					mapOverlay = (View) rootView.findViewById(R.id.mapOverlay);
					currentLocationText = (TextView) rootView
							.findViewById(R.id.et_currentlocation);
					// The location text starts from the stored location name.
					currentLocationText.setText(AppConfig.locationName);
					mapLayout = (RelativeLayout) rootView
							.findViewById(R.id.map_layout);
					// The map loads only when Play services report SUCCESS and the config flag is
					// on; otherwise stored coordinates are copied so that Deliver still saves
					// them.
					if (GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(hostActivity) == ConnectionResult.SUCCESS
							&& AppConfig.preferences.getBoolean(
									"configShowMapNeighborhood", false)) {
						initMap();
					} else {
						if (AppUtils2.isNotEmpty(AppConfig.locationCoordinates))
							coordinates = AppConfig.locationCoordinates;
					}

					// get locationInput view
					locationInput = (AutoCompleteTextView) rootView
							.findViewById(R.id.textview_autocomplete_newlocation);
					suggestionList = (ListView) rootView
							.findViewById(R.id.listview_map_searchsuggestion);
					suggestionItemText = (TextView) rootView
							.findViewById(R.id.tv_map_listview_item);
					// Autocomplete suggestions start after two typed characters.
					locationInput.setThreshold(2);
					suggestionAdapter = new SearchSuggestionAdapter(this,
							appContext, AppConfig.googleApiClient, BOUNDS_INDIA, null);
					if (suggestionAdapter != null) {
						locationInput.setAdapter(suggestionAdapter);
					}
					// Start the search count at 0 if it was never stored
					AppConfig.editor = AppConfig.preferences.edit();
					// -1 marks a count never stored; writing 0 here lets the first pick in
					// onItemClick store 1 instead of 0.
					if (AppConfig.preferences.getInt(AppConfig.mapSearchCountKey, -1) == -1) {
						AppConfig.editor.putInt(AppConfig.mapSearchCountKey, 0);
						AppConfig.editor.commit();
					}
					// Add listeners
					rootView.getViewTreeObserver().addOnGlobalLayoutListener(
							this);
					locationInput
							.addTextChangedListener(new SearchTextWatcher2(
									this));
					locationInput.setOnItemClickListener(this);
					locationInput.setOnClickListener(this);
					clearIcon.setOnClickListener(this);
					deliverButton.setOnClickListener(this);
					suggestionList
							.setOnItemClickListener(new SuggestionItemClickListener(
									this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		try {
			// Markers and shapes are cleared before the view is torn down.
			if (googleMap != null) {
				googleMap.clear();
			}
			// The map fragment is detached here, paired with the attach in onResume.
			SupportMapFragment f = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_map);
			getFragmentManager().getFragments();
			if (f != null)
				getFragmentManager().beginTransaction().detach(f).commit();
			getFragmentManager().getFragments();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		try {
			// r receives the visible window area, whose bottom moves up when the keyboard shows.
			rootView.getWindowVisibleDisplayFrame(r);
			int screenHeight = rootView.getRootView().getHeight();
			// r.bottom is the position above soft keypad or device
			// button.
			// if keypad is shown, the r.bottom is smaller than
			// that before.
			int keypadHeight = screenHeight - r.bottom;
			// More than 15% of the root height hidden counts as keyboard open: a 2000 px root with
			// r.bottom 1200 gives 800/2000 = 0.4, which is open; a 100 px bar gives 0.05, which is
			// closed.
			if (((double) keypadHeight / (double) screenHeight) > 0.15) {
				// keyboard is opened
				deliverButton.setVisibility(View.GONE);
				if (googleMap != null) {
					googleMap.getUiSettings().setZoomControlsEnabled(false);
					googleMap.getUiSettings()
							.setMyLocationButtonEnabled(false);
				}
				clearIcon.setVisibility(View.VISIBLE);
				// The history list shows only while the field is empty; typed text is left to
				// autocomplete.
				if (locationInput.getText().toString().trim()
						.equalsIgnoreCase(""))
					suggestionList.setVisibility(View.VISIBLE);
				else
					suggestionList.setVisibility(View.GONE);
			} else {
				// keyboard is closed
				deliverButton.setVisibility(View.VISIBLE);
				if (googleMap != null) {
					googleMap.getUiSettings().setZoomControlsEnabled(true);
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				}
				clearIcon.setVisibility(View.GONE);
				suggestionList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cat.appCTA", "Neighbourhood:Edit:Merchant Selected");
		AnalyticsTracker.trackAction(getActivity(), "Neighbourhood Started", params);
		// The flag stays true until the next onMapReady resets it.
		AppConfig.mapMerchantSelected = true; // Map Merchants Clicked/Pressed/Selected
		try {
			// Opens the merchant only when the marker id maps to a stored merchant id, passing
			// this fragment and fixed options to the deep-link handler.
			if (merchantIds != null && marker != null && marker.getId() != null
					&& merchantIds.get(marker.getId()) != null) {
				new DeepLinkHandler(getActivity()).handleDeepLink(merchantIds
						.get(marker.getId()), this,
						true, "", false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Autocomplete Listener
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		try {

			// Picking a suggestion hides the history, raises the stored search count by one, hides
			// the keyboard, then asks Places for the chosen place.
			if (suggestionList.getVisibility() == View.VISIBLE)
				suggestionList.setVisibility(View.GONE);
			// Increase Search Count
			searchCount = AppConfig.preferences.getInt(AppConfig.mapSearchCountKey, -1);
			AppConfig.editor = AppConfig.preferences.edit();
			AppConfig.editor.putInt(AppConfig.mapSearchCountKey, searchCount + 1);
			AppConfig.editor.commit();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			if (adapterView != null) {
				// The position indexes suggestionAdapter rather than adapterView; the lookup
				// result arrives asynchronously in placeCallback.
				final String placeId = String
						.valueOf(suggestionAdapter.getSuggestion(position).placeId);
				Places.GeoDataApi.getPlaceById(AppConfig.googleApiClient, placeId)
						.setResultCallback(placeCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// A tap on the map only dismisses the history list.
		if (suggestionList != null
				&& suggestionList.getVisibility() == View.VISIBLE)
			suggestionList.setVisibility(View.GONE);

	}

	@Override
	public void onMapReady(GoogleMap map) {
		// A malformed coordinate string ends up in the catch blocks below. The listeners after
		// that point are then left unset.
		try {
			// Each newly delivered map clears the merchant-selected flag.
			AppConfig.mapMerchantSelected = false; // Map Merchants not pressed
			if (map != null) {
				googleMap = map;
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.setOnMapClickListener(this);
				try {
					// The location layer needs a runtime permission; without it the
					// SecurityException is printed and setup continues.
					googleMap.setMyLocationEnabled(true);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				googleMap.setOnMarkerClickListener(this);
				googleMap.setInfoWindowAdapter(this);
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setTiltGesturesEnabled(false);
				googleMap.getUiSettings().setScrollGesturesEnabled(true);
				// Stored coordinates are "lat,lng", so "12.9,77.6" moves the camera to that point
				// at zoom 11.5.
				if (AppUtils2.isNotEmpty(AppConfig.locationCoordinates)) {
					coordinates = AppConfig.locationCoordinates;
					String[] latlngs = coordinates.split(",");
					if (latlngs != null && AppUtils2.isNotEmpty(latlngs[0])
							&& AppUtils2.isNotEmpty(latlngs[1])) {
						googleMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(
										new LatLng(Double
												.parseDouble(latlngs[0]), Double
												.parseDouble(latlngs[1])), 11.5f));
					}
				}
				// The Deliver button is shown and the camera listener attached only after the map
				// is set up.
				deliverButton.setVisibility(View.VISIBLE);
				googleMap
						.setOnCameraChangeListener(new CameraChangeListener(
								this, googleMap));
			}
		}

		catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("cat.appCTA", "Neighbourhood:Edit:Locate Merchant");
		AnalyticsTracker.trackAction(getActivity(), "Neighbourhood Started", params);
		// Tapping the marker that is already open closes it and clears the selection; any other
		// tap closes the previous window and opens the new one.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
			if (selectedMarker.equals(marker)) {
				selectedMarker = null;
				return true;
			}
		}
		// Open infoWindow
		marker.showInfoWindow();
		selectedMarker = marker;
		// Returning true consumes the tap, so the map skips its default camera move and info
		// window.
		return true;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Reattaches the map fragment detached in onDestroyView.
			SupportMapFragment f = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.fragment_map);
			if (f != null)
				getFragmentManager().beginTransaction().attach(f).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
