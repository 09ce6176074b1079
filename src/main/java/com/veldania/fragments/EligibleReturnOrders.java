/*
 * Lists the orders that can be returned, one inflated row each, from the "response" array of the
 * "json_data" argument. onCreate parses the array, onCreateView inflates the layout and prepares
 * the image loader, and onActivityCreated calls loadOrders, which hands the array to
 * populateOrders. For each order, populateOrders reads the JSON, builds a ReturnOrderHolder with
 * bindViewHolder and fills it with bindOrder. It then tags the row with a map of order details,
 * which showConfirmDialog reads later. The fields price, itemId, statusName and orderStatus are
 * shared between these methods and rewritten for every row, so their values depend on the order of
 * the calls.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EligibleReturnOrders extends Fragment implements OnClickListener{
	
	private Bundle arguments;
	public int page = 1;
	private JSONObject responseJson = null;
	JSONArray eligibleOrders = null;
	JSONArray pendingOrders = null;
	private int itemLimit = 40;
	String statusName = "";
	String orderStatus = "";
	/**
	 * itemId and price are overwritten by populateOrders for pending rows and by bindOrder from an
	 * order's summary; the latest values go into each row's map.
	 */
	String itemId = "";
	String price = "";
	ImageView closeSupport;
	TextView customerSupportLink;
	/**
	 * Created in onCreateView, before onActivityCreated binds any row, and reused for every image
	 * shown.
	 */
	DisplayImageOptions imageOptions = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			arguments = savedInstanceState;
		}
		try {
			loadOrders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		if(arguments != null) {
			
				try {
					responseJson = new JSONObject(arguments.getString("json_data"));
				
					// A missing or non-array "response" leaves eligibleOrders null, which
					// loadOrders treats like an empty list.
					eligibleOrders = responseJson.getJSONArray("response");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container nothing is inflated, and the image options and loader are not prepared
		// either.
		if (container == null) {
			return null;
		}
		
		view = inflater.inflate(R.layout.eligible_order_list, container, false);
		orderHistoryContainer = (LinearLayout) view.findViewById(R.id.order_history_main);
		imageOptions = new Builder().showImageOnLoading(R.drawable.loading_icon)
				.showImageForEmptyUri(R.drawable.ic_error_transparent).showImageOnFail(R.drawable.ic_error_transparent).cacheOnDisk(true)
        		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Set up with the default configuration from the activity's base context; the displayImage
		// calls in bindOrder rely on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getBaseContext()));
		return view;
	}

	private View inflateRow(int layout) {
		LayoutInflater view = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowLayout = view.inflate(layout, null);
		return rowLayout; 
	}
	
	final void populateOrders(int rowLayout, JSONArray orders, 
			LinearLayout container, boolean isPending, TextView viewPendingTxt, String orderdate) {
		// Null or empty input adds no rows. The try wraps the whole loop, so a JSON or
		// number-format error on one order stops the rows after it, while the rows already added
		// stay.
		if(orders != null && orders.length() > 0) {
			try {
				JSONObject iobj = null;
				ReturnOrderHolder holder;
				String orderId = "";
				for(int i = 0; i < orders.length(); i++){
					iobj = orders.getJSONObject(i);
					orderId = "";
					String imgpath = "";
					String p_name = "";
					JSONObject summaryObj = null;
					JSONObject pdd_edd_Obj = null;
					// Pending entries are flat item objects; other entries nest the order id under
					// "order" and carry a timestamp, status fields and a "summary" of items.
					if(isPending) {
						orderId = iobj.getString("order_id");
						price = iobj.getString("price");
						
						// Only the first image path of the item is used.
						imgpath = iobj.getJSONObject("image").getJSONArray("image_path").getString(0);
						p_name = iobj.getString("product");
						itemId = iobj.getString("item_id");
					}else {
						JSONObject temp_obj = iobj.getJSONObject("order");
						orderId = temp_obj.getString("order_id");
						orderdate = iobj.getString("timestamp");
						statusName = iobj.getString("status_name");
						orderStatus=iobj.optString("order_status");
						summaryObj = iobj.getJSONObject("summary");
						// pdd_edd may be present but not an object; it is then left null and no
						// delivery estimate text is set.
						if(iobj.has("pdd_edd") && iobj.get("pdd_edd") instanceof JSONObject )
							pdd_edd_Obj = iobj.getJSONObject("pdd_edd");
					}
					
					View row = inflateRow(rowLayout);
					holder = bindViewHolder(row);
					HashMap<String, String> ordersMap = new HashMap<String, String>(); 
					
					// bindOrder runs before itemId is stored in the map, so for orders with a
					// summary the map gets the item_id that bindOrder just read.
					bindOrder(holder, orderId, orderdate, price, statusName, orderStatus,
								summaryObj, pdd_edd_Obj, isPending, imgpath, p_name, row, ordersMap);
					ordersMap.put("orderid", orderId);
					ordersMap.put("itemId", itemId);
					if(isPending){
						// Pending rows store a formatted date, while other rows keep the raw
						// timestamp string.
						ordersMap.put("orderdate", CommonUtils.formatDate(Long.valueOf(orderdate)));
						ordersMap.put("quantity", iobj.getString("amount"));
					}else ordersMap.put("orderdate", orderdate);
					row.setTag(ordersMap);
					row.setOnClickListener(rowClickListener);
					container.addView(row);
					
								
					if(isPending) {
						// After the last pending row, a centred arrow strip is appended; its
						// ExpandClickListener receives the container, the pending-items text and
						// the strip itself.
						if(i == orders.length()-1) {
							LinearLayout expandLayout = new LinearLayout(getActivity());
							android.widget.LinearLayout.LayoutParams params = new LinearLayout.
									LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.CENTER;
							expandLayout.setLayoutParams(params);
							expandLayout.setBackgroundColor(getResources().getColor(R.color.bg_light));
							ImageView arrow = new ImageView(getActivity());
							arrow.setLayoutParams(params);
							arrow.setImageResource(R.drawable.up_arrow_blue);
							arrow.setPadding(10, 15, 10, 15);
							expandLayout.addView(arrow);
							expandLayout.setOnClickListener(new ExpandClickListener(EligibleReturnOrders.this, container, viewPendingTxt,
									expandLayout));
							
							container.addView(expandLayout);
						}
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For return rows, the track and details buttons are hidden and the product image is shown.
	 */
	public ReturnOrderHolder bindViewHolder(View row) {
		ReturnOrderHolder holder = new ReturnOrderHolder(this);
		holder.orderDate = ((TextView) row.findViewById(R.id.order_date));
		holder.orderNo = ((TextView) row.findViewById(R.id.order_no));
		holder.amountPaid = ((TextView) row.findViewById(R.id.amnt_paid));
		holder.status = ((TextView) row.findViewById(R.id.status));
		holder.name = ((TextView) row.findViewById(R.id.name));
		holder.edd = (TextView) row.findViewById(R.id.edd);
		holder.tv1 = ((TextView) row.findViewById(R.id.tv1));
		holder.tv2 =((TextView) row.findViewById(R.id.tv2)); 
		holder.tv3 = ((TextView) row.findViewById(R.id.tv3));
		holder.tv4 = ((TextView) row.findViewById(R.id.tv4));
		holder.tv5 = ((TextView) row.findViewById(R.id.tv5));
		holder.viewMoreItems = ((TextView) row.findViewById(R.id.viewMoreItemsReturn));
		holder.arrowImage = ((ImageView) row.findViewById(R.id.arrowImage));
		holder.buttonDetails = ((TextView) row.findViewById(R.id.buttonDetails));
		holder.buttonTrack = ((TextView) row.findViewById(R.id.buttonTrack));
		holder.productImage = ((ImageView) row.findViewById(R.id.product_image));
		holder.tableRow = (TableRow) row.findViewById(R.id.tableRow);
		holder.buttonTrack.setVisibility(View.GONE);
		holder.buttonDetails.setVisibility(View.GONE);
		holder.productImage.setVisibility(View.VISIBLE);
		return holder;
	}
	
	LinearLayout orderHistoryContainer;  
	
	public void loadOrders() {
		
		customerSupportLink = (TextView) getView().findViewById(R.id.customer_support);
		closeSupport = (ImageView) getView().findViewById(R.id.close_support);
		closeSupport.setOnClickListener(EligibleReturnOrders.this);
		
		
		if(eligibleOrders != null && eligibleOrders.length() > 0) {
			populateOrders(R.layout.eligible_order_history, eligibleOrders, orderHistoryContainer, false, null, "");
			
		}else {
			TextView msg = (TextView) getView().findViewById(R.id.msg);
			msg.setVisibility(View.VISIBLE);
			msg.setText("You have no order eligible for return");
			Toast.makeText(getActivity(), "No Order list.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * One OrderClickListener instance serves every row; rows are told apart by the map set as
	 * their tag.
	 */
	OnClickListener rowClickListener = new OrderClickListener(EligibleReturnOrders.this);
			
	public void bindOrder(ReturnOrderHolder holder, String orderId, String orderdate, String amount,
							String status, String orderStatus, JSONObject summaryObj, JSONObject pdd_edd_Obj,
							boolean isPending, String imgpath, String p_name, View row, HashMap<String, String> ordersMap) 
								throws JSONException {
		// orderdate must parse as a long; otherwise the NumberFormatException leaves this method
		// and ends the loop in populateOrders.
		holder.orderDate.setText(CommonUtils.formatDate(Long.parseLong(orderdate)));
		holder.orderNo.setText(orderId);
		holder.status.setText(status);
		
		// Any status containing "Cancel" is red, one containing "Incomplete" is grey, and every
		// other status is teal.
		if(status.contains("Cancel")) holder.status.setTextColor(Color.RED);
		else {
			if(status.contains("Incomplete")) holder.status.setTextColor(getActivity().getResources().getColor(R.color.text_grey));
			else holder.status.setTextColor(getActivity().getResources().getColor(R.color.teal_color));
		}
		
		if(summaryObj != null) {
			
			// l counts the summary's items and h records whether the first one has been shown.
			// With three items, the first item the iterator returns fills the row and the other
			// two go into restItems, giving "View 2 more item in this order".
			Iterator<String> iocc = summaryObj.keys();
			int l = summaryObj.length();
			int h = 0;
			JSONArray restItems = new JSONArray();
			
			while(iocc.hasNext()) {
				JSONObject itemObj = summaryObj.getJSONObject(iocc.next());
				
				if(l > 1) {
					
					if(h == 0) {
						p_name = itemObj.getString("product");
						ordersMap.put("productname", p_name);
						ordersMap.put("quantity", itemObj.getString("amount"));
						holder.name.setText(p_name);
						itemId = itemObj.getString("item_id");
			
						String price2 = itemObj.getString("price");
						price = price2;
						String imgpath2 = itemObj.getJSONObject("image").getJSONArray("image_path").getString(0);
						imageLoader.displayImage(imgpath2, holder.productImage, imageOptions);
						h++;
					}else {
						restItems.put(itemObj);
					}
					
				}else {
					p_name = itemObj.getString("product");
					holder.name.setText(p_name);
					ordersMap.put("productname", p_name);
					ordersMap.put("quantity", itemObj.getString("amount"));
					itemId = itemObj.getString("item_id");
					price = itemObj.getString("price");
					String imgpath2 = itemObj.getJSONObject("image").getJSONArray("image_path").getString(0);
					imageLoader.displayImage(imgpath2, holder.productImage, imageOptions);
				}
			}
			// Shows the price of the displayed item, kept in the shared price field.
			holder.amountPaid.setText(price);
			if(l > 1) {
				holder.viewMoreItems.setVisibility(View.VISIBLE);
				holder.viewMoreItems.setText("View "+(l-1)+" more item in this order");
				holder.viewMoreItems.setOnClickListener(new ViewMoreItemsListener(EligibleReturnOrders.this, row, restItems, orderdate, holder));
			}
		}else {
			// Without a summary, non-pending rows show "Not available", while pending rows use the
			// name, amount and image read from the flat item.
			holder.name.setText("Not available");
			if(isPending) {
				ordersMap.put("productname", p_name);
				holder.amountPaid.setText(amount);
				holder.name.setText(p_name);
				imageLoader.displayImage(imgpath, holder.productImage, imageOptions);
			}
		}
		
		try {
			// Visibility starts on. A status outside the list below, or any exception such as a
			// pdd_edd without "edd1", hides the row.
			holder.tableRow.setVisibility(View.VISIBLE);
		// The estimated delivery row is only shown for these order statuses
		if (orderStatus.equals("A")   
				|| orderStatus.equals("E") || orderStatus.equals("P")
				|| orderStatus.equals("L") || orderStatus.equals("Q")
				|| orderStatus.equals("O")
				|| orderStatus.equals("G")
				|| orderStatus.equals("92")
				|| orderStatus.equals("28")
				|| orderStatus.equals("86")
				|| orderStatus.equals("87")
				|| orderStatus.equals("88")
				|| orderStatus.equals("89")
				|| orderStatus.equals("33")
				|| orderStatus.equals("27")
				|| orderStatus.equals("27"))
			{
				// A matching status without a pdd_edd object keeps the row visible with whatever
				// text the layout holds.
				if(null != pdd_edd_Obj) {
					holder.edd.setText(pdd_edd_Obj.getString("edd1"));
				}
			}else {
				
				holder.tableRow.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.tableRow.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the dialog from the orderid, orderdate, productname and quantity keys that
	 * populateOrders and bindOrder put into a row's map. The continue button gets the checkbox,
	 * map and dialog, and ContinueClickListener handles the next step.
	 */
	public void showConfirmDialog(HashMap<String, String> ordersMap) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_shipped_confirm_dialog); 

		LinearLayout close = (LinearLayout) dialog.findViewById(R.id.cross_popup);
		
		TextView orderNo = (TextView) dialog.findViewById(R.id.order_no);
		TextView date = (TextView) dialog.findViewById(R.id.order_date);
		TextView product = (TextView) dialog.findViewById(R.id.product_name);
		TextView quantity = (TextView) dialog.findViewById(R.id.quantity);
		TextView continueBtn = (TextView) dialog.findViewById(R.id.continue_btn);
		CheckBox check = (CheckBox) dialog.findViewById(R.id.check);
		
		orderNo.setText(ordersMap.get("orderid"));
		date.setText(ordersMap.get("orderdate"));
		product.setText(ordersMap.get("productname"));
		quantity.setText(ordersMap.get("quantity"));
		
		close.setOnClickListener(new DialogDismissListener(EligibleReturnOrders.this, dialog));
		continueBtn.setOnClickListener(new ContinueClickListener(EligibleReturnOrders.this, check,
				ordersMap, dialog));
		
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is handled: it hides the support banner.
		switch(v.getId()) {
			case R.id.close_support:
				getView().findViewById(R.id.support_lay).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Copies the arguments into the saved state so that onActivityCreated can take them from
		// there after recreation.
		if (AppUtils2.isNotEmpty(getArguments())) {
			savedInstanceState.putAll(getArguments());
		}
	}

	@Override
	public void onStart(){
        super.onStart();

        // Exceptions from screen tracking are swallowed so a tracking failure does not interrupt
        // onStart.
        try{
            GoogleTracker.trackScreen(getActivity(), "EligibleReturns");
        }catch (NullPointerException e){
        }catch (Exception e){
        }
    }

	@Override
    public void onStop(){
        super.onStop();

        // Ends the analytics session when the screen stops; failures are ignored as in onStart.
        try{
            SessionTracker.endSession(getActivity());
        }catch (NullPointerException e){
        }catch (Exception e){
        }
    }
	
}
