/*
 * Shows shipment tracking for one order from a "json_data" argument whose "response" object holds
 * "shipments", "order_info" and an optional "tracking" section. bindViews fills the header fields
 * and shows the carrier link row only when a URL exists. It then reads the tracking array keyed by
 * the tracking number, sorts it with TrackingComparator and inflates one row per event through
 * addTrackingRows. Failing to read the core objects swaps the scroll layout for a no-data view,
 * while a missing tracking section hides only the tracking area. The click listeners for the
 * tracking number and link are created with the fragment.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackShipping extends Fragment {
	JSONObject trackingJson = null;
	JSONObject shipmentsJson = null;
	JSONObject orderInfoJson = null;
	/**
	 * Filled in bindViews before the tracking lookup, which uses it as the key into the tracking
	 * object.
	 */
	String trackingNumber = ""; 
	private Bundle arguments = null;
	
	
	/**
	 * Rewrites a "yyyy-MM-dd hh:mm:ss" string as "dd-MMMyyyy", with month names in the default
	 * locale. Input that does not parse is logged and returned unchanged.
	 */
	private String formatDate(String date) {
		DateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
		DateFormat writeFormat = new SimpleDateFormat( "dd-MMMyyyy");
		Date dateObject = null;
		try {
			dateObject = readFormat.parse( date );
			date = writeFormat.format( dateObject );
		} catch ( ParseException e ) {
		   e.printStackTrace();
		}
		return date;
	}
	/**
	 * Runs from onActivityCreated. Any exception that escapes here, for example when getView() is
	 * null, is logged there.
	 */
	private void bindViews() {
		JSONObject response = null;
		TextView noData = (TextView)getView().findViewById(R.id.no_data);
		ScrollView mainLayout = (ScrollView)getView().findViewById(R.id.mainLayout);
		try {
			JSONObject mainJsonObj = new JSONObject(arguments.getString("json_data"));
			response = mainJsonObj.getJSONObject("response");
			shipmentsJson = response.getJSONObject("shipments");
			orderInfoJson = response.getJSONObject("order_info");
		} catch (JSONException e) {
			mainLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
		
		TextView orderNo, status, orderDate,
		trackingLinkTv, carrierTv1,  trackingNoTv, trackingForTv;
		orderNo = (TextView)getView().findViewById(R.id.orderNo);
		status = (TextView)getView().findViewById(R.id.status);
		orderDate = (TextView)getView().findViewById(R.id.orderDate);
		trackingLinkTv = (TextView)getView().findViewById(R.id.tracking_link);
		TableRow shippingLinkRow = (TableRow)getView().findViewById(R.id.table_row);
		carrierTv1 = (TextView)getView().findViewById(R.id.carrier);
		trackingNoTv = (TextView)getView().findViewById(R.id.tracking_no);
		trackingForTv = (TextView)getView().findViewById(R.id.tracking_for);
		LinearLayout trackingDetailsLayout = (LinearLayout)getView().findViewById(R.id.tracking_details);
		try {
			orderNo.setText(orderInfoJson.getString("order_id"));
			status.setText(shipmentsJson.getString("order_status"));
			orderDate.setText(CommonUtils.formatTimestamp(Long.parseLong(shipmentsJson.getJSONObject("shipments_main_details").getString("timestamp"))));
			trackingNumber = shipmentsJson.getJSONObject("shipments_main_details").getString("tracking_number");
			trackingNoTv.setText(trackingNumber);
			carrierTv1.setText(shipmentsJson.getString("carrier_name").trim());
			String linkString = null;
			// A missing "shipping_information_details" or "carrier_url" leaves linkString null,
			// which hides the link row below.
			try {
				linkString = shipmentsJson.getJSONObject("shipping_information_details").getString("carrier_url");
				
			} catch (Exception e) {

			}
			
			if (linkString != null && linkString.length() > 0) {
				trackingLinkTv.setText(linkString);
				trackingLinkTv.setPaintFlags(trackingLinkTv.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
			} else {
				shippingLinkRow.setVisibility(View.GONE);
			}
			trackingLinkTv.setOnClickListener(carrierLinkListener);
			trackingNoTv.setOnClickListener(trackingNumberListener);
			// Appended, so the tracking number follows the label text from the layout.
			trackingForTv.append(trackingNumber);
			
			// A missing "tracking" object, no array for this tracking number, or a failing sort
			// hides all four tracking views together.
			try {
				trackingJson = response.getJSONObject("tracking");
				{
					JSONArray trackingDetailsArray = trackingJson.getJSONArray(trackingNumber);
					List<JSONObject> arrayList = new ArrayList<JSONObject>();
					for (int j=0;j<trackingDetailsArray.length();j++) {
						 arrayList.add(trackingDetailsArray.getJSONObject(j));
					}
					Collections.sort(arrayList, new TrackingComparator(this));  
					addTrackingRows(trackingDetailsLayout, arrayList);
				}
			} catch (Exception e) {
				trackingForTv.setVisibility(View.GONE);
				getView().findViewById(R.id.tracking_details_top).setVisibility(View.GONE);
				getView().findViewById(R.id.tracking_details_lower).setVisibility(View.GONE);
				trackingDetailsLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			mainLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Numbers rows from 1, for example "1. ". Location, receiver name and contact are hidden when
	 * the key is absent or holds the text "null", and "To" plus the destination is appended only
	 * when a start location is shown. A JSONException on one event is logged, and its row is still
	 * added with whatever fields were set.
	 */
	private void addTrackingRows(LinearLayout layout, List<JSONObject> trackings) {
		LayoutInflater trackingInflater = getActivity().getLayoutInflater();
		for (int i=0;i<trackings.size();i++) {
			View shipmentItem = trackingInflater.inflate(R.layout.shipment_item_view, null);
			TextView countTv, carrierStatusTv, statusUpdateDateTv, scStatusTv, fromLocationTv, receiverNameTv, receiverContactTv;
			countTv = (TextView)shipmentItem.findViewById(R.id.count);
			carrierStatusTv = (TextView)shipmentItem.findViewById(R.id.carrier_status);
			statusUpdateDateTv = (TextView)shipmentItem.findViewById(R.id.status_update_date);
			scStatusTv = (TextView)shipmentItem.findViewById(R.id.sc_status);
			fromLocationTv = (TextView)shipmentItem.findViewById(R.id.from_location);
			receiverNameTv = (TextView)shipmentItem.findViewById(R.id.receiver_name);
			receiverContactTv = (TextView)shipmentItem.findViewById(R.id.receiver_contact);
			
			countTv.setText((i+1)+". ");
			try {
				JSONObject thistracking = trackings.get(i);
				carrierStatusTv.setText(thistracking.getString("carrier_status"));
				statusUpdateDateTv.setText(formatDate(thistracking.getString("status_update_date")));
				scStatusTv.setText(thistracking.getString("sc_status"));
				
				if (thistracking.has("from_location") && !thistracking.getString("from_location").equalsIgnoreCase("null")) {
					fromLocationTv.setText(thistracking.getString("from_location") );
					if (thistracking.has("to_location") && !thistracking.getString("to_location").equalsIgnoreCase("null")) {
						fromLocationTv.append(" To "+thistracking.getString("to_location"));
					}
				} else {
					fromLocationTv.setVisibility(View.GONE);
				}
				
				if (thistracking.has("receiver_name") && !thistracking.getString("receiver_name").equalsIgnoreCase("null")) {
					// Html.fromHtml renders the label in bold in front of the plain value.
					receiverNameTv.setText(Html.fromHtml("<b>Received by:</b> " + thistracking.getString("receiver_name")));
				} else {
					receiverNameTv.setVisibility(View.GONE);
				}
				
				if (thistracking.has("receiver_contact") && !thistracking.getString("receiver_contact").equalsIgnoreCase("null")) {
					receiverContactTv.setText(Html.fromHtml("<b>Receiver Contact:</b> " + thistracking.getString("receiver_contact")));
				} else {
					receiverContactTv.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			layout.addView(shipmentItem);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if ( savedInstanceState != null ) {
			arguments = savedInstanceState;
		}
		try {
			bindViews();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container no view is created, so getView() is null when bindViews runs and the
		// failure is only logged.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.order_track_shipping, container, false);
		return view;
	}
	
	/**
	 * Created at field initialisation with this fragment, before bindViews attaches them.
	 */
	View.OnClickListener trackingNumberListener = new TrackingNumberClickListener(this);
	
	View.OnClickListener carrierLinkListener = new CarrierLinkClickListener(this);
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the host activity's intent extras instead of the fragment arguments. After a
		// restore, onActivityCreated uses that bundle as arguments, and bindViews reads
		// "json_data" from it.
		if ( CommonUtils.hasData( getActivity().getIntent().getExtras() ) ) {
			outState.putAll( getActivity().getIntent().getExtras() );
		}
	}
	/**
	 * Records screen analytics and opens a session. Errors are printed and do not stop the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			SessionTracker.startSession(getActivity());
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pageName.page", "Home:Track Order");
			data.put("cat.metaLevProp", "Track Order");
			data.put("cat.subLevProp", "Track Order");
			data.put("cat.leafLevProp", "Track Order");
			data.put("cat.pageType", "Track Order");
			PageTracker.trackPage("Home:Track Order", data);
			EventTracker.getInstance(getActivity()).trackEvent("Track Order", "", 0.0F);//Track Order
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("action_type", "Track Order");
			ActionTracker.getInstance(getActivity()).track(properties);//Track Order
			LogTracker.log( "Order track shipping fragment onStart" );
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends the session opened in onStart, ignoring any error.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			SessionTracker.endSession(getActivity());
		} catch ( NullPointerException npe ) {
		} catch ( Exception e ) {
		}
	}
}
