/*
 * Shows the user's support tickets in a scrolling list built from the JSON passed in the
 * "json_data" argument. onCreate parses the "response.complaints" array into ticket beans,
 * onCreateView inflates or reuses one root view, and onActivityCreated then wires the search box,
 * adapter and scroll listener. Pressing enter in the search box, or going back while a search is
 * active, starts a PageLoadTask for page 1, while scrolling to the bottom requests the next page.
 * The fields page and orderNumber and the footer's visibility are the shared state that decides
 * which request runs.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.TicketListAdapter;
import com.veldania.bean.SupportTicketBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportTickets extends Fragment {
	/**
	 * Holds the fragment arguments, or the saved-state bundle after recreation, which
	 * onSaveInstanceState fills with a copy of the same arguments.
	 */
	private Bundle arguments;
	
	ListView ticketsList = null;
	TicketListAdapter adapter;
	/**
	 * Last page requested; with pageSize it tells loadMoreOnScroll whether the previous page came
	 * back full.
	 */
	public int page = 1; 
	public int pageSize = 10;
	private JSONObject responseJson = null;
	JSONArray complaints = null;
	ArrayList<SupportTicketBean> tickets = null;
	RelativeLayout loadMoreFooter;
	boolean loading = false;
	View rootView;
	LinearLayout searchHeader;
	EditText searchEdit;
	/**
	 * Order number of the active search; empty means no search, which changes both the list header
	 * and what handleBack does.
	 */
	String orderNumber = "";
	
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
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A JSONException anywhere in this chain is caught before tickets is set, so it stays null
		// and initViews shows the empty message.
		arguments = getArguments();
		if(arguments != null) {
		
			try {
				responseJson = new JSONObject(arguments.getString("json_data"));
				JSONObject r = responseJson.getJSONObject("response");
				complaints = r.getJSONArray("complaints");
				tickets = CommonUtils.parseTickets(complaints);	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept when the view is recreated; a reused one is first detached from
		// its old parent, because Android refuses to add a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.customer_support_tickets, container, false);
			}
		else if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (AppUtils2.isNotEmpty(getArguments())) {
			Bundle bundle = getArguments();
			savedInstanceState.putAll(bundle);
		}
	}

	private void initViews() {
		searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
		searchEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				    (keyCode == KeyEvent.KEYCODE_ENTER)) {
				  // Perform action on key press
					search();
				  return true;
				}
				return false;
			}
		});
		loadMoreFooter = (RelativeLayout) rootView.findViewById(R.id.load_more_footer);
		ticketsList = ((ListView)rootView.findViewById(R.id.tickets_list)) ;
		
		searchHeader = (LinearLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.ticket_list_search_header, null,false);
		// A null or empty ticket list shows the empty message and a toast instead of an adapter;
		// the scroll listener is attached in both cases.
		if(tickets != null && tickets.size() > 0) {
			
			if(!orderNumber.equals("")) {
				((TextView) searchHeader.findViewById(R.id.order_no)).setText("Order Number: " + orderNumber);
				
				// The header count check keeps a repeated call from stacking a second search
				// header.
				if(ticketsList.getHeaderViewsCount() == 0) ticketsList.addHeaderView(searchHeader);
			}
			
			adapter = new TicketListAdapter(getActivity(), CustomerSupportTickets.this, tickets);
			ticketsList.setAdapter(adapter);
			ticketsList.setCacheColorHint(Color.TRANSPARENT);
		}else {
			
			TextView msg = (TextView) rootView.findViewById(R.id.msg);
			msg.setVisibility(View.VISIBLE);
			msg.setText("You have no tickets created.");
			Toast.makeText(getActivity(), "No Tickets list.", Toast.LENGTH_LONG).show();
		}
		
		ticketsList.setOnScrollListener(new ListScrollListener(CustomerSupportTickets.this, rootView.findViewById(R.id.search_lay)));
		
	}
	
	final void search() {
		// Blank input is ignored, so a search made only of spaces starts no request.
		orderNumber = searchEdit.getText().toString().trim();
		if(!orderNumber.equals("")) {
			loadTickets();
		}
	}
	
	private void loadTickets() {
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			try {
				AppUtils2.hideKeyboard(getActivity());
				// A new search restarts paging from the first page.
				page = 1;
				PageLoadTask task = new PageLoadTask(CustomerSupportTickets.this, "&page="+page, 0, true);
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
		}
	
	}

	public void handleBack() {
		// With a search active, back clears it and reloads the unfiltered list instead of leaving
		// the screen.
		if(!orderNumber.equals("")) {
			orderNumber = "";
			searchEdit.setText("");
			tickets.clear();
			loadTickets();
		}else {
			((HomeActivity)getActivity()).goBack();
		}
		
	}
	
	public void loadMoreOnScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Loads more only when the last page was full: with page 1 and pageSize 10, a total of 10
		// items passes, but 7 items returns here because 10 <= 7 is false.
		if(!(page*pageSize <= totalItemCount)) {
			return;
		}
		if(totalItemCount <= 0) {
			return;
		}
		// Continues only when the last item is on screen, for example first 4 plus 6 visible
		// reaching a total of 10.
		if((firstVisibleItem + visibleItemCount) < totalItemCount) {
			return;
		}
		// A visible footer means a page load is still running, so no second request is started.
		if(loadMoreFooter.getVisibility() != View.GONE){
			return;
		}
		
		if (AppUtils2.isNetworkAvailable(getActivity())) {
			if(page > 0){
				((ListView)view).setEnabled(false);
				page +=1;
				loadMoreFooter.setVisibility(View.VISIBLE);
				loading = true;
				PageLoadTask task = new PageLoadTask(CustomerSupportTickets.this, "&page="+page, 
						visibleItemCount, false);
				task.execute();
				
			}else if(loading){
				loading = false;
				Toast.makeText(getActivity(), "Listed all products in this category",
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
		}
	}
}
