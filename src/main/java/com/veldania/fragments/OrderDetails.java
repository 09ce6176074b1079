/*
 * Shows one order's details on a fragment, built from JSON strings passed in its arguments bundle.
 * onCreate stores the arguments and onAttach stores the activity. onActivityCreated may swap the
 * arguments for saved state, then calls loadOrderDetails. That method parses the JSON into the
 * shared fields and fills the layout section by section: shipment, refunds, cancel reasons,
 * estimated delivery, totals, address and product list. The integer position selects the matching
 * entry in both the summary and detail arrays. onStart sends analytics from summaryArray and
 * relies on the load having run; the click listeners and showCancelDialog rely on the fields it
 * filled.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.adapter.ProductListAdapter;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends Fragment{
	String text = "";
	/**
	 * One JSON object per key of the selected detail entry, handed to ProductListAdapter; stays
	 * null if parsing fails before the list is built.
	 */
	ArrayList<JSONObject> productList;
	JSONArray summaryArray = null;
	JSONObject orderJson = null;
	JSONObject orderInfo = null;
	/**
	 * Index into both summaryArray and the detail array, read from the "position" argument;
	 * Bundle.getInt gives 0 when the key is absent.
	 */
	int position = 0;
	
	/**
	 * Parallel with cancelReasonIds: index i of one matches index i of the other, and the spinner
	 * in showCancelDialog lists them in the same order. Filled only when allow_cancellation is 1.
	 */
	String[] cancelReasons = null;

	int[] cancelReasonIds = null;
	/**
	 * The fragment arguments, or the saved-state bundle after recreation.
	 */
	Bundle arguments = null;
	JSONObject extraDetails = null;

	Activity activity;
	
	/**
	 * Needs getView() and activity to be set. Most sections have their own try block, so a missing
	 * or bad field hides or skips only that section.
	 */
	private void loadOrderDetails() {
		JSONArray detailArray = null;
		JSONObject jObj = null;
		// Cleared first so that, if parsing fails, later sections see null and fall into their
		// catch blocks instead of reusing data from an earlier load.
		summaryArray = null;
		
		position = arguments.getInt("position");
		
		try {
			
			orderJson = new JSONObject(arguments.getString("jsonObjectAddress"));
			orderInfo = orderJson.getJSONObject("order_info");
			
			summaryArray = new JSONArray(arguments.getString("json_data_summary"));
			detailArray = new JSONArray(arguments.getString("json_data_detail"));
			// The detail entry is an object whose values are product objects; each value is
			// appended to productList in iterator order.
			jObj = detailArray.getJSONObject(position);
			if (jObj != null) {
				productList = new ArrayList<JSONObject>();
				Iterator<String> jIterator = jObj.keys();
				// Reset here so that after the loop jObj holds the last product object the
				// iterator returned, which the summary block below reads for order_id and
				// subtotal. An entry with no keys leaves it null and skips that block.
				jObj = null;
				
				while (jIterator.hasNext()) {
					String key = jIterator.next();
					jObj = detailArray.getJSONObject(position).getJSONObject(key);
					productList.add(jObj);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
		  String extraInfo = arguments.getString("extraDetails");
		  // On failure extraDetails keeps its previous value, null on a first load, which skips
		  // the refund section and hides the status description.
		  extraDetails = new JSONObject(extraInfo);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		LinearLayout firstShipmentInfo = (LinearLayout) getView().findViewById(R.id.first_shipment_info);
		LinearLayout secondShipmentInfo = (LinearLayout) getView().findViewById(R.id.second_shipment_info);
		
		View v = activity.getLayoutInflater().inflate(R.layout.shipment_nformation_part, null, false);
		
		try {
			
			// The shipment panel goes in the first container only for status_name "shipped" (any
			// case); any other status, or a failure to read it, puts it in the second.
			if(summaryArray.getJSONObject(position).getString("status_name").equalsIgnoreCase("shipped")) {
				firstShipmentInfo.addView(v);
			}
			else {
				secondShipmentInfo.addView(v);
			}
			
		}
		catch (Exception e) {
			secondShipmentInfo.addView(v);
		}
		
		TextView orderNo = (TextView) getView().findViewById(R.id.orderNo);
		TextView orderDate = (TextView) getView().findViewById(R.id.orderDate);
		TextView status = (TextView) getView().findViewById(R.id.status);
		TextView email = (TextView) getView().findViewById(R.id.email_tv);
		TextView payment_method = (TextView) getView().findViewById(R.id.payment_method_tv);
		TextView sub_total = (TextView) getView().findViewById(R.id.sub_total_tv);
		TextView shiping_cost = (TextView) getView().findViewById(R.id.shiping_cost_tv);
		TextView total = (TextView) getView().findViewById(R.id.total_tv);
		TextView orderDescriptionText=(TextView) getView().findViewById(R.id.OrderDescriptionText);
		TextView OrderDescriptionValue=(TextView) getView().findViewById(R.id.OrderDescriptionValue);
		TextView trackingNumber = (TextView) getView().findViewById(R.id.tracking_number);
		TextView timestamp = (TextView) getView().findViewById(R.id.timestamp);
		TextView carrierName = (TextView) getView().findViewById(R.id.carrier_name);
		TextView firstName = (TextView) getView().findViewById(R.id.first_name_ship);
		TextView lastName = (TextView) getView().findViewById(R.id.last_name_ship);
		TextView address1 = (TextView) getView().findViewById(R.id.address1_ship);
		TextView address2 = (TextView) getView().findViewById(R.id.address2_ship);
		TextView city = (TextView) getView().findViewById(R.id.city_ship);
		TextView state = (TextView) getView().findViewById(R.id.state_ship);
		TextView zipCode = (TextView) getView().findViewById(R.id.pincode_ship);
		
		TextView mobileNo = (TextView) getView().findViewById(R.id.mobileNo_ship);
		
		TextView cancelButton = (TextView) getView().findViewById(R.id.cancelButton);
		
		TextView support = (TextView) getView().findViewById(R.id.support);
		TextView traceOrder = (TextView) getView().findViewById(R.id.traceOrder);
		traceOrder.setText("TRACK SHIPMENT");
		TableRow eddRow = (TableRow) getView().findViewById(R.id.tableRow);
		TextView eddTv = (TextView) getView().findViewById(R.id.edd);
		TextView codfeeText = (TextView) getView().findViewById(R.id.cod_fee);
		
		LinearLayout shipmentInfo = (LinearLayout) getView().findViewById(R.id.shipment_info);
		
		// Reads response keys "0", "1", "2" and so on until one is missing, adding a refund_info
		// view for each. For example, with keys "0" and "1" two views are added, and the lookup of
		// "2" throws, so the outer catch ends the loop.
		if(extraDetails != null) {
			
			JSONObject refundDetail = null;
			for(int i=0;; i++) {

				try {
					// getString returns the JSON text of a nested object, so the entry may be
					// stored as an object or as a string of JSON.
					refundDetail = new JSONObject(extraDetails.getJSONObject("response").getString(String.valueOf(i)));
					LinearLayout refundParent = (LinearLayout) getView().findViewById(R.id.refundDetailsParent);
					if(refundParent.getVisibility() == View.GONE) {
						refundParent.setVisibility(View.VISIBLE);
					}
					View refundView = activity.getLayoutInflater().inflate(R.layout.refund_info, null, false);
					refundParent.addView(refundView);
					
					LinearLayout container = (LinearLayout) refundView.findViewById(R.id.refundDetails);
					View discardLine = getView().findViewById(R.id.refundInfoLine);
					LinearLayout refundInfoLayout = (LinearLayout) refundView.findViewById(R.id.refundInfo);
					
					TextView refundAmountValue = (TextView) refundView.findViewById(R.id.refundAmountValue);
					TextView expectedDateValue = (TextView) refundView.findViewById(R.id.expectedDateRefundValue);
					TextView refundStatusValue = (TextView) refundView.findViewById(R.id.refundStatusValue);
					TextView refundIdValue = (TextView) refundView.findViewById(R.id.refundIdValue);
					TextView refundModeValue = (TextView) refundView.findViewById(R.id.refundModeValue);
					TextView expectedDateTextForShowAccountField = (TextView) refundView.findViewById(R.id.expectedDateRefundShowAccountText);
					TextView expectedDateValueForShowAccountField = (TextView) refundView.findViewById(R.id.expectedDateRefundShowAccountValue);
					
					try {
						// A total_refund of zero or less hides this entry's sections. A missing
						// field or an unparsable number also hides them, and the inner catch then
						// breaks the loop, so later entries are not added.
						if(Double.parseDouble(refundDetail.getString("total_refund")) > 0) {
							String refundStatus = refundDetail.getString("refund_status");
							
							refundAmountValue.setText(refundDetail.getString("total_refund"));
							String refundProcessingTimestamp = refundDetail.getString("refund_processing_date");
							// Timestamps arrive as strings, are parsed as long and then formatted
							// by CommonUtils.formatDate.
							expectedDateValue.setText(CommonUtils.formatDate(Long.parseLong(refundProcessingTimestamp)));
							
							refundStatusValue.setText(refundStatus);
							refundIdValue.setText(refundDetail.getString("refund_id"));
							refundModeValue.setText(refundDetail.getString("refund_mode"));
							
							// The completion date is shown only for these four statuses, compared
							// ignoring case; any other status hides both its label and its value.
							if(refundStatus.equalsIgnoreCase("Approved") || refundStatus.equalsIgnoreCase("Processed") 
									|| refundStatus.equalsIgnoreCase("Credited") || refundStatus.equalsIgnoreCase("Requested")) {
								String completionTimestamp = refundDetail.getString("completion_date");
								expectedDateValueForShowAccountField.setText(CommonUtils.formatDate(Long.parseLong(completionTimestamp)));
							}
							else {
								expectedDateValueForShowAccountField.setVisibility(View.GONE);
								expectedDateTextForShowAccountField.setVisibility(View.GONE);
							}
						}
						else {
							container.setVisibility(View.GONE);
							discardLine.setVisibility(View.GONE);
							refundInfoLayout.setVisibility(View.GONE);
						}
					}
					catch (Exception e) {
						container.setVisibility(View.GONE);
						discardLine.setVisibility(View.GONE);
						refundInfoLayout.setVisibility(View.GONE);
						e.printStackTrace();
						break;
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		
		try {
			// Only shipment "0" is shown. carrier_name is read from the shipments object itself,
			// not from entry "0".
			if(orderJson.getJSONObject("shipments").has("0")) {
				trackingNumber.setText(orderJson.getJSONObject("shipments").getJSONObject("0").getString("tracking_number"));
			    timestamp.setText(CommonUtils.formatDate(Long.parseLong(orderJson.getJSONObject("shipments").getJSONObject("0").getString("timestamp"))));
			    carrierName.setText(orderJson.getJSONObject("shipments").getString("carrier_name"));
			}
			else {
				traceOrder.setVisibility(View.GONE);
				shipmentInfo.setVisibility(View.GONE);
			}

	
		}catch (JSONException e1) {
			// A JSON failure here hides only the track button and leaves the shipment panel
			// visible.
			traceOrder.setVisibility(View.GONE);
		    e1.printStackTrace();
		}
		try {
			JSONObject orderBasicInfo = orderInfo;
			 
			//cancel the order
				if( orderBasicInfo!=null && orderBasicInfo.has("allow_cancellation")){
					//cancellation is not allowed
					if(orderBasicInfo.getInt("allow_cancellation") !=1)
						cancelButton.setVisibility(View.GONE);
					else
					{ 
						JSONArray reasons=orderBasicInfo.getJSONArray("reasons");
	
						cancelReasons = new String[reasons.length()];
						cancelReasonIds = new int[reasons.length()];
	
						for(int i=0; i<cancelReasons.length; i++)
						{
							cancelReasons[i] = reasons.getJSONObject(i).getString("reason");
							cancelReasonIds[i] = reasons.getJSONObject(i).getInt("reason_id");
						}
					}
				}
		    
		}catch(JSONException e){
			e.printStackTrace();
		}

		try {
			// optString yields an empty string when "status" is missing, so it matches no code and
			// the row is hidden.
			String statusCode = summaryArray.getJSONObject(position).optString("status");
			if(statusCode.equals("A") || statusCode.equals("E") || statusCode.equals("P") || statusCode.equals("L") || statusCode.equals("Q") || statusCode.equals("O")
					|| statusCode.equals("G") || statusCode.equals("C") || statusCode.equals("92") || statusCode.equals("28") || statusCode.equals("86") || statusCode.equals("87") ||
					statusCode.equals("88") || statusCode.equals("89") || statusCode.equals("33") || statusCode.equals("27") ) {
				
				// Shows the range as "edd1 - edd2"; with edd1 "X" and edd2 "Y" the row reads "X -
				// Y". A missing pdd_edd throws, and the catch hides the row.
				eddTv.setText(summaryArray.getJSONObject(position).getJSONObject("pdd_edd").getString("edd1")+" - " + summaryArray.getJSONObject(position).getJSONObject("pdd_edd").getString("edd2"));
				eddRow.setVisibility(View.VISIBLE);
				
			}
			else {
				eddRow.setVisibility(View.GONE);
			}
			
		}
		catch (Exception e) {
			eddRow.setVisibility(View.GONE);
			e.printStackTrace();
		}
		
		
		if(jObj != null) {
			try {
				orderNo.setText(jObj.getString("order_id").toString());
				orderDate.setText(CommonUtils.formatDate(Long.parseLong(summaryArray.getJSONObject(position).getString("timestamp"))));
				
				status.setText(summaryArray.getJSONObject(position).getString("status_name"));
				
				// The key is spelled status_defination exactly as the data carries it.
				if(extraDetails != null && extraDetails.getJSONObject("response").has("status_defination")) {
					OrderDescriptionValue.setText(extraDetails.getJSONObject("response").getString("status_defination"));
				}
				else {
				    orderDescriptionText.setVisibility(View.GONE);
				    OrderDescriptionValue.setVisibility(View.GONE);
				}
				
				shiping_cost.setText(orderInfo.getString("shipping_cost").toString());
				
				String codFee = null;
    			try {
    				codFee = orderInfo.getString("cod_fee");
    			  	// An empty fee or "0.00" hides the COD fee row, and any other value shows it.
    			  	// A failure leaves the row's visibility as the layout set it.
    			  	if(codFee.equalsIgnoreCase("")  || codFee==null || codFee.equalsIgnoreCase("0.00")) {
    			  		 getView().findViewById(R.id.cod_fee_layout).setVisibility(View.GONE);
    			 	 }
    				else
    				{
    					codfeeText.setText(codFee);
    					getView().findViewById(R.id.cod_fee_layout).setVisibility(View.VISIBLE);
    				}

    		  }catch (Exception e) {
    			e.printStackTrace();
    		  }
				
				payment_method.setText(orderInfo.getJSONObject("payment_method").getString("method").toString());
				sub_total.setText(jObj.getString("subtotal").toString());
				total.setText(summaryArray.getJSONObject(position).getString("total"));
				
				// The email comes from the shared preferences key "userN" and is empty when unset.
				email.setText(AppConfig.preferences.getString("userN", ""));
				firstName.setText(orderInfo.getString("s_firstname"));
				lastName.setText(orderInfo.getString("s_lastname"));
				address1.setText(orderInfo.getString("s_address"));
				address2.setText(orderInfo.getString("s_address_2"));
				city.setText(orderInfo.getString("s_city"));
				state.setText(orderInfo.getString("s_state"));
				zipCode.setText(orderInfo.getString("s_zipcode"));
				mobileNo.setText(orderInfo.getString("s_phone"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ListView listView = null;
		listView = (ListView) getView().findViewById(R.id.listViewProduct);
		
		// productList may be null here if the detail JSON failed to parse.
		ProductListAdapter adapter = new ProductListAdapter(activity, productList);
		listView.setAdapter(adapter);
		listView.setEnabled(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new ProductItemClickListener2(this));
		// Must run after setAdapter, because resizeListView measures the adapter's rows.
		resizeListView(listView);
		
		traceOrder.setOnClickListener(new TrackShipmentClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		support.setOnClickListener(new SupportClickListener(this));
	}
	

	
	/**
	 * Builds the spinner from cancelReasons, so it needs a load in which allow_cancellation was 1.
	 * It then hands the dialog, spinner and text field to SubmitReasonClickListener.
	 */
	public void showCancelDialog() {
		final Dialog reasonDialog = new Dialog(activity);
        reasonDialog.setContentView(R.layout.ask_reason);
        reasonDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnYes = (Button) reasonDialog.findViewById(R.id.submitAskReson);
        final EditText editReason = (EditText) reasonDialog.findViewById(R.id.askReason) ;
        final Spinner mSpinner = (Spinner) reasonDialog.findViewById(R.id.reason_select);
		
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cancelReasons);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
        
        btnYes.setOnClickListener(new SubmitReasonClickListener(this, reasonDialog, mSpinner, editReason));
        
        reasonDialog.setTitle("Reason for canceling");
        reasonDialog.show();
	}
	
	/**
	 * Sets a fixed height so the list shows every row without scrolling itself. The height is the
	 * sum of each row measured without constraint, plus one divider and 35 pixels per row. For
	 * example, 3 rows of 100 px with a 2 px divider give 300 + 6 + 105 = 411.
	 */
	public void resizeListView(ListView listView) {
	    ListAdapter adapter = listView.getAdapter(); 

	    if (adapter == null)
	        return;

	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < adapter.getCount(); i++) {
	        view = adapter.getView(i, null, listView);
	        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
	        totalHeight += view.getMeasuredHeight();
	    }
	    
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();

	    params.height = totalHeight+ (listView.getDividerHeight() * adapter.getCount()) + (adapter.getCount() * 35);

	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState)
	 {
		 super.onActivityCreated(savedInstanceState);
		 
		 // Saved state replaces the arguments. onSaveInstanceState stores the activity's intent
		 // extras, not the fragment arguments, so after recreation the JSON keys are read from
		 // those extras.
		 if (savedInstanceState != null)
		 {
			arguments = savedInstanceState;
		 }
		 
		 try {
			 // Any exception that escapes loadOrderDetails is caught here, leaving whatever part
			 // of the screen was already filled.
			 loadOrderDetails();
		 }
		 catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 
	 
	 @Override
	 public void onAttach(Activity _activity)
	 {
	     super.onAttach(_activity);
	     // Kept for inflating views, building the dialog and calling the analytics trackers.
	     this.activity = _activity;
	 }

	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	     super.onCreate(savedInstanceState);
	     // May be replaced by saved state in onActivityCreated.
	     arguments = getArguments();
	 }

	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // With no container no view is created; getView() then returns null in loadOrderDetails,
	    // and the exception is caught in onActivityCreated.
	    if (container == null)
	        return null;
	    return inflater.inflate(R.layout.track_information_information, container, false);
	 }



	 @Override
	 public void onSaveInstanceState(Bundle outState)
	 {
		 super.onSaveInstanceState(outState);

		 // Copies the activity's intent extras only when AppUtils2.isNotEmpty accepts them.
		 if (AppUtils2.isNotEmpty(activity.getIntent().getExtras()))
		     outState.putAll(activity.getIntent().getExtras());

	 }

	@Override
	public void onStart() {
		// The same order_id is sent to the page, event and action trackers. If any step throws,
		// for example when summaryArray is null, the remaining trackers are skipped.
		super.onStart();
		 
		 try {
			 SessionTracker.startSession(activity);
			 
			 Hashtable<String, Object> page = new Hashtable<String, Object>();
				page.put("order.id", summaryArray.getJSONObject(position).getString("order_id"));
				page.put("order.status", summaryArray.getJSONObject(position).getString("status_name"));
			page.put("pageName.page", "Home:Order Detail");

				page.put("cat.metaLevProp", "Order Detail");
				page.put("cat.subLevProp", "Order Detail");
				page.put("cat.leafLevProp", "Order Detail");
				page.put("cat.pageType", "Order Detail");
			
				PageTracker.trackPage("Home:Order Detail", page);
				
				EventTracker.getInstance(activity).trackEvent("Order Detail", summaryArray.getJSONObject(position).getString("order_id"), 0);
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action_type", "Order Detail");
				params.put("action_value",summaryArray.getJSONObject(position).getString("order_id"));
				
				ActionTracker.getInstance(activity).trackAction(params);
				LogTracker.log("Order details fragment onStart");

				
			 GoogleTracker.trackScreen(activity, "OrderDetails");
			 SessionTracker.logEvent("order details opened");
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
			// Ends the session started in onStart; any exception is ignored.
			SessionTracker.stopSession(activity);
		} catch (NullPointerException e) {} catch (Exception e) {}
	}

}
