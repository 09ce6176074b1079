/*
 * Lists the user's return requests and loads more pages as the user scrolls. onCreate parses the
 * "return_requests" array from the "json_data" argument into ReturnsListBean objects. setupViews
 * then either attaches a ReturnsListAdapter or shows an empty-list message. onScroll requests the
 * next page through LoadMoreReturnsTask when the last loaded row comes into view. The fields page,
 * pageSize, loadingMore and the footer's visibility together decide whether a request is started.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.adapter.ReturnsListAdapter;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.SessionTracker;
import com.veldania.bean.ReturnsListBean;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnsFiled extends Fragment implements AbsListView.OnScrollListener {
	private Bundle arguments;
	ListView orderList = null;
	ReturnsListAdapter adapter;
	/**
	 * page is the last page requested and counts from 1. page × pageSize is the number of rows
	 * expected once that page is full.
	 */
	public int page = 1;
	public int pageSize = 10;
	private JSONObject jsonData = null;
	JSONArray returnRequests = null;
	JSONArray returnsArray = null;
	ArrayList<ReturnsListBean> returnsList = null;
	JSONObject rawJson = null;
	JSONArray rawArray = null;
	RelativeLayout loadMoreFooter;
	TextView addReturnButton;
	private ImageView previousButton;
	private ImageView nextButton;
	/**
	 * Alpha out of 255, so 40 gives roughly 16% black over the next button when the list is empty.
	 */
	private int backgroundAlpha = 40;
	boolean loadingMore = false;

	/**
	 * Entries that throw JSONException are skipped, not added as empty beans, so the result can be
	 * shorter than the input array.
	 */
	final ArrayList<ReturnsListBean> parseReturns(JSONArray returnsRequests) {
		ArrayList<ReturnsListBean> returnsList = new ArrayList<ReturnsListBean>();
		for (int c = 0; c < returnsRequests.length(); c++) {
			JSONObject returnRequest;
			try {
				returnRequest = returnsRequests.getJSONObject(c);
				ReturnsListBean returnsListBean = new ReturnsListBean();
				// optString returns an empty string for missing keys. Only the product_image
				// lookup below uses throwing getters.
				returnsListBean.setReturnId(returnRequest.optString("product"));
				returnsListBean.setReturnDate(returnRequest.optString("amount"));
				returnsListBean.setShipmentId(returnRequest.optString("return_id"));
				returnsListBean.setTrackingNumber(returnRequest.optString("order_id"));
				returnsListBean.setRefundAmount(returnRequest.optString("status_text"));
				returnsListBean.setReturnType(returnRequest.optString("timestamp"));
				// Takes the first element of product_image.image_path. A missing object or an
				// empty array throws and drops the entry.
				returnsListBean.setReturnReason(returnRequest.getJSONObject("product_image").getJSONArray("image_path").getString(0));
				returnsList.add(returnsListBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return returnsList;
	}

	private void setupViews(){
		previousButton = (ImageView) getView().findViewById(R.id.previous);
		nextButton = (ImageView) getView().findViewById(R.id.next);
		previousButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);

		TextView orderName = (TextView) getView().findViewById(R.id.myOrders);
		orderName.setText("RETURNS REQUESTED");
		loadMoreFooter = (RelativeLayout)getView().findViewById(R.id.load_more_footer);
		addReturnButton = (TextView)getView().findViewById(R.id.addReturn);
		addReturnButton.setVisibility(View.VISIBLE);
		addReturnButton.setOnClickListener(new AddReturnClickListener(this));

		orderList = (ListView) getView().findViewById(R.id.order_list);
		// returnsList is null when there were no arguments or onCreate's parsing threw, and then
		// the empty message is shown.
		if(returnsList != null && returnsList.size() > 0){
			adapter = new ReturnsListAdapter(getActivity(), this, returnsList);
			orderList.setAdapter(adapter);
			orderList.setCacheColorHint(0);
		}
		else{
			nextButton.setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
			TextView msg = (TextView)getView().findViewById(R.id.msg);
			msg.setVisibility(View.VISIBLE);
			msg.setText("You have no order requested for return");
			Toast.makeText(getActivity(), "No Order list.", Toast.LENGTH_LONG).show();
		}
		// The click and scroll listeners are attached even when no adapter was set.
		orderList.setOnItemClickListener(new ReturnItemClickListener(this));
		orderList.setOnScrollListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null){
			arguments = savedInstanceState;
		}
		try {
			setupViews();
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
		arguments =  getArguments();
		if(arguments!=null){
			try {
				// Parsing happens here, before any view exists, so setupViews finds returnsList
				// ready.
				jsonData = new JSONObject(arguments.getString("json_data"));
				returnRequests = jsonData.getJSONObject("response").getJSONArray("return_requests");
				returnsList = parseReturns(returnRequests);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) { return null; }

		View ordersView = inflater.inflate(R.layout.my_returns, container, false);

		return ordersView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(CommonUtils.isValidBundle(getArguments())){
			// Saves the whole argument bundle, including "json_data", when CommonUtils accepts it.
			outState.putAll(getArguments());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// More rows are requested only while every requested page came back full. With 10 per page
		// and 15 rows after page 2, 2 × 10 = 20 is more than 15, so no further page is requested.
		if(page*pageSize<=totalItemCount){
			if(totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) >= totalItemCount)){
				// A visible footer marks a request still in progress. No new page is requested
				// until the footer is GONE again.
				if(loadMoreFooter.getVisibility() == View.GONE ){
					if(AppUtils2.isNetworkAvailable((Context) getActivity())){
						if (page > 0) {
							((ListView)view).setEnabled(false);
							page = page + 1;
							loadMoreFooter.setVisibility(View.VISIBLE);
							loadingMore = true;
							new LoadMoreReturnsTask(ReturnsFiled.this, "&page="+page, visibleItemCount).execute();
						} else {
							// This branch runs only when page is not positive. loadingMore makes
							// the toast show once.
							if(loadingMore){
								loadingMore = false;
								Toast.makeText(getActivity(), "Listed all products in this category", Toast.LENGTH_SHORT).show();
							}
						}
					}
					else{
						Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleTracker.trackScreen(getActivity(), "ReturnsRequested");
		} catch (NullPointerException e1) {
		} catch (Exception e1) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Session-tracking errors are ignored so that onStop always completes.
			SessionTracker.endSession(getActivity());
		} catch (NullPointerException e1) {
		} catch (Exception e1) {
		}
	}
}
