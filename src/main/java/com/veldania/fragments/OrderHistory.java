/*
 * Shows a paged list of the user's orders, seeded from a "json_data" argument whose "summary" and
 * "details" arrays are copied into two parallel lists, so index i in orderSummaries and
 * orderDetails describes the same order. onCreate parses the argument, onActivityCreated calls
 * bindViews to wire the paging buttons, filter tabs, search and list adapter, and user actions
 * start an OrderListTask with the page number to load. The reloads that go back to page 1 replace
 * both lists with new empty ones and set currentPage to 1 before starting their task. Tapping an
 * order goes through onOrderAction to a shipped-confirmation dialog, a single item, or a picker
 * dialog when the order holds several items.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.ClueBucksAdapter;
import com.veldania.adapter.OrderActionListener;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends Fragment implements View.OnClickListener, OrderActionListener {
	private Bundle arguments;
	ListView orderListView = null;
	/**
	 * Page number of the most recent request, starting at 1; next pre-increments it, previous
	 * pre-decrements it, and reloads set it back to 1.
	 */
	public int currentPage = 1;
	/**
	 * Used only by loadMoreOrders to work out how many rows the pages loaded so far should hold.
	 */
	public int pageSize = 10;
	JSONObject jsonData = null;
	/**
	 * Parallel to orderDetails: both are filled in index order, and a position from the adapter
	 * indexes into both.
	 */
	ArrayList<JSONObject> orderSummaries = new ArrayList<JSONObject>();
	ArrayList<JSONObject> orderDetails = new ArrayList<JSONObject>();
	JSONArray summaryArray = null;
	JSONArray detailsArray = null;
	JSONObject detailsObject = null;
	JSONArray itemsArray = null; 
	ClueBucksAdapter orderAdapter;
	ImageView searchButton;
	EditText searchEdit;
	View footerView;
	View rootView;
	ImageView previousButton;
	ImageView nextButton;
	/**
	 * Alpha out of 255 for the black overlay on dimmed buttons, so 40 gives a faint grey.
	 */
	private int dimAlpha = 40; 
	ImageView searchIcon;
	String searchQuery = "";
	/**
	 * hasMorePages is set when a scroll-triggered page load starts and cleared when the end toast
	 * is shown.
	 */
	boolean hasMorePages = false, loadingFlag = false, completeFlag = false, incompleteFlag = false;
	TextView completeTab, incompleteTab, incompleteOrderTab;
	/**
	 * A dimmed button also loses its click listener, so it ignores taps until highlightView
	 * attaches this fragment again.
	 */
	private void dimView(View view) {
		view.setBackgroundColor(Color.argb(dimAlpha, 0, 0, 0));
		view.setOnClickListener(null);
	}

	/**
	 * Tag 1 marks the tab as selected; the R.id.incomplete click case reads this tag to decide
	 * whether to select or deselect. Selecting always comes with a reload from page 1, so the
	 * previous button is dimmed here.
	 */
	private void selectFilterTab(TextView tab) {
		tab.setTag(1);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		tab.setTextColor(getResources().getColor(R.color.white));
		if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			tab.setBackgroundResource(R.drawable.order_history_filter_selected);
		} else {
			tab.setBackgroundResource(R.drawable.order_history_filter_selected);
		}
		tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
		dimView(previousButton);
		
	}

	/**
	 * Lists one row per entry in the order's details object. Names and item ids are collected in
	 * the same iteration order, so the row at position n belongs to itemArray entry n, which
	 * ProductPickListener receives together with the dialog. A JSONException ends the loop and is
	 * only logged, and the dialog still shows the rows read before it.
	 */
	private void showProductPicker(JSONObject json, Activity act,
			Fragment frag, String orderNo) {
		
		ArrayList<String> itemArray = new ArrayList<String>();
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_dialog);

		ListView listView = (ListView) dialog.findViewById(R.id.product_names);
		List<String> optionArray = new ArrayList<String>();
		try {
			Iterator<String> iterator = json.keys() ;
			while (iterator.hasNext()) {
				JSONObject thisitem = json.getJSONObject(iterator.next());
				optionArray.add(thisitem.getString("product_name"));
				itemArray.add(thisitem.getString("item_id"));
			} 
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.return_itemselection_row, optionArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listView.setAdapter(spinnerArrayAdapter);
		listView.setOnItemClickListener(new ProductPickListener(this, itemArray, frag, orderNo, dialog));
		dialog.show();
	}

	/**
	 * Needs getView() to be non-null, which is why it runs from onActivityCreated.
	 */
	private void bindViews() {
		getView().findViewById(R.id.divider_header).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.header_val).setVisibility(View.VISIBLE);
			previousButton = (ImageView) rootView.findViewById(R.id.previous);
			nextButton = (ImageView) rootView.findViewById(R.id.next);
			searchButton = (ImageView) rootView.findViewById(R.id.search_btn);
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setOnClickListener(new SearchButtonListener(this));
			searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
			searchEdit.setOnKeyListener(new SearchKeyListener(this));
			searchIcon = (ImageView) rootView.findViewById(R.id.imageView1);
			searchIcon.setOnClickListener(this);
			
			incompleteTab = (TextView) rootView.findViewById(R.id.incomplete);
			completeTab = (TextView) rootView.findViewById(R.id.complete_order);
			incompleteOrderTab = (TextView) rootView.findViewById(R.id.incomplete_order);
			// The tag is set to 0 only when none is present, so a rootView reused across view
			// recreation keeps its selected or deselected state.
			if (incompleteTab.getTag() == null) {
				incompleteTab.setTag(0);
			}
			
			incompleteTab.setOnClickListener(this);
			completeTab.setOnClickListener(this);
			incompleteOrderTab.setOnClickListener(this);
			
			// Both buttons are first made active, and the page rules below then dim them again.
			highlightView(nextButton);
			highlightView(previousButton);
			
				// Previous is dimmed on page 1. Next is dimmed when the last details batch had
				// fewer than 10 entries, so a short page counts as the last one. For example, 7
				// orders on page 1 leave both buttons dimmed.
				if (currentPage <= 1) {
					dimView(previousButton);
					
				}
				if (detailsArray != null && detailsArray.length() < 10) {
					dimView(nextButton);
				}
			
			orderListView = (ListView) rootView.findViewById(R.id.order_list);
			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflator.inflate(R.layout.footer_progress_dialog, null, false);
			// The adapter is built only when at least one summary exists. Otherwise the empty
			// message and a toast are shown and the next button is greyed.
			if (summaryArray != null && orderDetails != null && orderSummaries.size() > 0) {
				orderAdapter = new ClueBucksAdapter(getActivity(), OrderHistory.this,
						orderSummaries, orderDetails, 1);
				// Adding the footer before setAdapter and then removing it lets the list accept
				// the footer again later, which loadMoreOrders relies on when it adds it during
				// scrolling.
				orderListView.addFooterView(footerView);
				orderListView.setAdapter(orderAdapter);
				orderListView.removeFooterView(footerView);
				orderListView.setCacheColorHint(0);
			} else {
				nextButton.setBackgroundColor(Color.argb(dimAlpha, 0, 0, 0));
				TextView messageText = (TextView)getView().findViewById(R.id.msg);
				messageText.setVisibility(View.VISIBLE);
				messageText.setText("You have no orders in the list.");
				Toast.makeText(getActivity(), "No Order list.", Toast.LENGTH_LONG).show();
			}
			// The scroll listener gets this fragment and the search layout view.
			orderListView.setOnScrollListener(new OrderListScrollListener(this, getView().findViewById(R.id.search_lay)));
		
	}

	/**
	 * Reverses dimView: an opaque black background and this fragment as the click listener again.
	 */
	private void highlightView(View view) {
		view.setBackgroundColor(Color.argb(255, 0, 0, 0));
		view.setOnClickListener(this);
	}
	/**
	 * Tag 0 marks the tab as deselected, with grey text and a bullet icon. As in selectFilterTab,
	 * the previous button is dimmed because a reload from page 1 follows.
	 */
	private void deselectFilterTab(TextView tab) {
		tab.setTag(0);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		tab.setTextColor(getResources().getColor(R.color.text_grey));
		if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			tab.setBackgroundResource(R.drawable.order_history_filter_normal);
		} else {
			tab.setBackgroundResource(R.drawable.order_history_filter_normal);
		}
		tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet, 0, 0, 0);
		dimView(previousButton);
	}
	
	/**
	 * A blank or whitespace-only query does nothing. A non-empty query is kept in searchQuery,
	 * which goBack checks to decide whether back should clear the search.
	 */
	final void performSearch() {
		searchQuery = searchEdit.getText().toString().trim();
		if (!searchQuery.equals("")) {
			GoogleTracker.trackEvent("OrderList", "Search", searchQuery, getActivity());
			reloadOrders();
		}
	}

	/**
	 * Counts the keys of the order's details object and keeps the last one seen. With exactly one
	 * key, for example {"x":{"item_id":"5",...}}, the count is 1 and item 5 opens directly. Any
	 * other count, including zero, goes to the picker. A bad index or a missing item_id is only
	 * logged, so nothing opens.
	 */
	final void openOrderDetails(int i, String orderNo) {
		try {
			JSONObject orderItems = orderDetails.get(i);
			int keyCount = 0;
			String key = "";
			for (Iterator<?> iterator = orderItems.keys(); iterator.hasNext();) {
				keyCount++ ;
				key = (String)iterator.next();  
			}
			if (keyCount == 1) {
				String itemId = orderItems.getJSONObject(key).getString("item_id");
				CommonUtils.openOrderItem(getActivity(), OrderHistory.this, orderNo, itemId);
			} else {
				showProductPicker(orderItems, getActivity(), OrderHistory.this, orderNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a network only a toast is shown, and the current lists and page are left as they
	 * are.
	 */
	private void reloadOrders() {
		if(AppUtils2.isNetworkAvailable(getActivity())) {
			try {
				AppUtils2.hideKeyboard(getActivity());
				orderSummaries = new ArrayList<JSONObject>();
				orderDetails = new ArrayList<JSONObject>();
				loadingFlag = true;
				OrderListTask task = new OrderListTask(OrderHistory.this, true);
				// The assignment inside the call resets the field and passes 1 to the task in one
				// step. Reload and tab paths pass true to the task, and paging passes false.
				task.execute(currentPage = 1);
				dimView(previousButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With a search active, the first back press only clears it and reloads the full list. With no
	 * search active, it casts the host to HomeActivity and navigates back.
	 */
	public void goBack() {
		if (!searchQuery.equals("")) {
			searchQuery = "";
			searchEdit.setText("");
			reloadOrders();
		} else {
			((HomeActivity) getActivity()).navigateBack();
		}
	}

	/**
	 * The order's status_name is compared without regard to case. "Shipped" orders show the
	 * confirmation dialog first, and the rest open directly. A missing key or a bad position is
	 * only logged.
	 */
	@Override
	public void onOrderAction(int orderPosition, String orderNo) { 
		try {
			JSONObject orderSummary = orderSummaries.get(orderPosition);
			if (orderSummary.getString("status_name").equalsIgnoreCase("shipped")) {
				showShippedConfirm(orderPosition, orderNo);
			} else {
				openOrderDetails(orderPosition, orderNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the next page when the list holds at least currentPage*pageSize rows and the last
	 * visible row is within 5 of the end. With page 1, size 10 and tIC 10, both sides are 5, so
	 * fVI+vIC of 5 or more fetches page 2. With tIC 8, 5 <= 3 fails and no request is made.
	 */
	public void loadMoreOrders(final AbsListView list, int fVI, int vIC,int tIC) {
		int thighold = (currentPage) * pageSize;
		thighold = thighold - 5;
		int tIC1 = tIC - 5;
		if (thighold <= tIC1 && tIC > 0 && fVI + vIC >= tIC1)
		{
			if (AppUtils2.isNetworkAvailable(getActivity())) {
				if (currentPage > 0) {
					currentPage += 1;
					hasMorePages = true;
					orderListView.addFooterView(footerView);
					new OrderListTask(OrderHistory.this, false).execute(currentPage);
				} else if (hasMorePages) {
					hasMorePages = false;
					Toast.makeText(getActivity(),
							"Listed all products in this category", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Fills the order number, the date from the summary's "timestamp" parsed as milliseconds for
	 * formatTimestamp, and the "product" of the first key the details iterator returns. A parse or
	 * JSON failure is logged and leaves the remaining fields empty. The quantity views are hidden.
	 */
	public void showShippedConfirm(final int position, final String orderNo) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_shipped_confirm_dialog);
		LinearLayout crossPopup = (LinearLayout) dialog.findViewById(R.id.cross_popup);
		TextView tv1 = (TextView) dialog.findViewById(R.id.order_no);
		TextView tv2 = (TextView) dialog.findViewById(R.id.order_date);
		TextView tv3 = (TextView) dialog.findViewById(R.id.product_name);
		TextView tv4 = (TextView) dialog.findViewById(R.id.quantity);
		TextView continue_btn = (TextView) dialog.findViewById(R.id.continue_btn);
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.check);
		tv1.setText(orderNo);
		try {
			tv2.setText(CommonUtils.formatTimestamp(Long.parseLong( orderSummaries.get(position).getString("timestamp"))));
			JSONObject orderItems = orderDetails.get(position);
			if (orderItems != null) {
				for (Iterator<?> iterator = orderItems.keys(); iterator.hasNext();) {
					String key = (String) iterator.next(); // First key in your json object
					JSONObject itemObj = orderItems.getJSONObject(key);
					tv3.setText(itemObj.getString("product"));
					break;
				}
			} else {
				tv3.setText("Not available");
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tv4.setVisibility(View.GONE);
		dialog.findViewById(R.id.tv4).setVisibility(View.GONE);
		
		// Both listeners receive the dialog so they can close it, and continue also gets the
		// checkbox, position and order number.
		crossPopup.setOnClickListener(new ShippedDialogCloseListener(this, dialog));

		continue_btn.setOnClickListener(new ShippedContinueListener(this,
				checkBox, position, orderNo, dialog));
		dialog.show();
	}

	/**
	 * A saved state replaces the arguments. Exceptions from bindViews are only logged, which can
	 * leave the screen partly wired.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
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
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.next:
				// Paging requires the "login_status" preference. Pre-incrementing sends the new
				// page number to the task, and previous is re-enabled because the list has moved
				// past page 1.
				if (AppConfig.preferences.getBoolean("login_status", false)) {
					OrderListTask task = new OrderListTask(OrderHistory.this, false);
					task.execute(++currentPage);
					highlightView(previousButton);
				} else {
					Toast.makeText(getActivity(), "Please login again to access this information", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.imageView1:
				performSearch();
				break;
			case R.id.previous:
				if (AppConfig.preferences.getBoolean("login_status", false)) {
				// Previous is dimmed when stepping down to page 1, for example from page 2. On
				// page 1 nothing happens.
				if (currentPage > 1) {
					if (currentPage - 1 == 1) {
						dimView(previousButton);
					}
					OrderListTask task = new OrderListTask(OrderHistory.this, false);
					task.execute(--currentPage);
				}
				} else {
					Toast.makeText(getActivity(), "Please login again to access this information", Toast.LENGTH_SHORT).show();
				}
				break;
			// Switches the tab colors, clears both lists, deselects the incomplete filter and
			// reloads from page 1.
			case R.id.incomplete_order:
				completeTab.setTextColor(getResources().getColor(R.color.teal_color));
				incompleteOrderTab.setTextColor(getResources().getColor(R.color.white));
				completeTab.setBackgroundColor(getResources().getColor(R.color.bg_light));
				incompleteOrderTab.setBackgroundColor(getResources().getColor(R.color.teal_color));
				orderSummaries = new ArrayList<JSONObject>();
				orderDetails = new ArrayList<JSONObject>();
				deselectFilterTab(incompleteTab);
				incompleteFlag = true;
				OrderListTask incompleteOrderTask = new OrderListTask(OrderHistory.this, true);
				incompleteOrderTask.execute(currentPage = 1); 
				
				break; 
				
				
			// Restores the complete-tab colors and marks incompleteTab as selected with tag 1
			// before reloading from page 1.
			case R.id.complete_order:
				completeTab.setTextColor(getResources().getColor(R.color.white));
				incompleteOrderTab.setTextColor(getResources().getColor(R.color.teal_color));
				completeTab.setBackgroundColor(getResources().getColor(R.color.teal_color));
				incompleteOrderTab.setBackgroundColor(getResources().getColor(R.color.bg_light));
				orderSummaries = new ArrayList<JSONObject>();
				orderDetails = new ArrayList<JSONObject>();
				completeFlag = false;
				loadingFlag = true;
				incompleteFlag = false;
				selectFilterTab(incompleteTab);
				OrderListTask completeOrderTask = new OrderListTask(OrderHistory.this, true);
				completeOrderTask.execute(currentPage = 1);
				break;
			// Toggles on the stored tag: 0 selects the filter and 1 deselects it. Both branches
			// clear the lists and reload from page 1.
			case R.id.incomplete:
				if ((Integer)incompleteTab.getTag() == 0) {
				orderSummaries = new ArrayList<JSONObject>();
				orderDetails = new ArrayList<JSONObject>();
				completeFlag = false;
				loadingFlag = true;
				selectFilterTab(incompleteTab);
				OrderListTask task = new OrderListTask(OrderHistory.this, true);
				task.execute(currentPage = 1);
				} else {
					orderSummaries = new ArrayList<JSONObject>();
					orderDetails = new ArrayList<JSONObject>();
					deselectFilterTab(incompleteTab);
					OrderListTask task = new OrderListTask(OrderHistory.this, true);
					task.execute(currentPage = 1);
				}
				break;
			default:
				break;

		}
	}

	/**
	 * A JSON error is only logged, which can leave the lists empty or partly filled. bindViews
	 * then shows the empty message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		if (arguments != null) {
			try {
				jsonData = 
						new JSONObject(arguments.getString("json_data"));
				summaryArray = jsonData.getJSONArray("summary");
				detailsArray = jsonData.getJSONArray("details");
				// Details and summaries are appended in array order, which keeps the two lists
				// aligned by index.
				for (int i = 0; i < detailsArray.length(); i++) {
					orderDetails.add(detailsArray.getJSONObject(i));
				}
				for (int i = 0; i < summaryArray.length(); i++) {
					orderSummaries.add(summaryArray.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The inflated rootView is kept and reused across view recreation. Before it is returned, it
	 * is detached from any previous parent so the framework can attach it again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.order_history, container, false);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			} else {
				((ViewGroup) rootView).removeView(rootView);
			}
		}
		return rootView; 
	}

	/**
	 * Copies the arguments into the saved state so onActivityCreated can use them as arguments
	 * after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (CommonUtils.hasData(getArguments())) {
			outState.putAll(getArguments());
		}
	}

	/**
	 * Records screen and session analytics. Any exception is swallowed so a tracking failure does
	 * not affect the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			SessionTracker.startSession(getActivity());
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("pageName.page", "Home:Order List");
			data.put("cat.metaLevProp", "Order List");
			data.put("cat.subLevProp", "Order List");
			data.put("cat.leafLevProp", "Order List");
			data.put("cat.pageType", "Order List");
			PageTracker.trackPage("Home:Order List", data);
			EventTracker.getInstance(getActivity()).trackEvent("Order List", "", 0.0F);//Order List
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("action_type", "Order List");
			ActionTracker.getInstance(getActivity()).track(properties);//Order List
			LogTracker.log("Order History fragment onStart");
			GoogleTracker.trackScreen(getActivity(),"OrderList");
			SessionTracker.logEvent("order history opened");
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the session opened in onStart, ignoring any error.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			SessionTracker.endSession(getActivity());
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

}
