/*
 * Shows the tracking page for one order, whose details are fetched by posting the query fields of
 * the "url" argument, together with the user's cluesbucks balance and a list of recommended
 * home-page items below. onCreateView binds the views and starts the order, recommended-items and
 * balance requests. The order response fills the header views, swaps in a product adapter, reveals
 * the main layout and asks for the balance again with the user id it carried. Recommended items
 * arrive as a JSON string that MyThreadRunnable parses on a worker thread and MainThreadRunnable
 * hands back to the UI thread. Swipe-to-refresh and a one-time post after layout both go through
 * updateData, which issues the three requests again.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.adapter.TrackingProductItemAdapter;
import com.veldania.bean.CluesBucksBalanceDetails;
import com.veldania.bean.CluesBucksBalanceInfo;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.TrackingGetOrderBean;
import com.veldania.bean.TrackingGetOrderBeanItem;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.ServiceUrls;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.view.CustomSwipeToRefresh;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the empty view, the see-more text and the track sheet trigger, and for
 * pulls on the refresh layout.
 */
public class NewTrackingFragment extends Fragment implements View.OnClickListener,
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Starts true once per fragment instance, so the posted SwipeRefreshLayout runnable calls
	 * updateData only on the first view this instance creates, not on later recreated views.
	 */
	private boolean isAutoupdateTrackingDataCalled = true;
	private Activity mActivity;


	private TextView order_date_textView;
	private TextView order_no_textView;
	private TextView tracking_partner_textView;
	private TextView delivery_status_txt;
	private TextView customer_facing_name_txt;
	private TextView tracking_no_textView;
	private TextView total_amount_textView;
	private TextView seeMoreTextView;
	private TextView tvDeliveryAddress;
	/**
	 * Stays null until parseGetOrderData builds it from the order number; showBottomSheet depends
	 * on it.
	 */
	private TrackBazookaFragment trackBazookaFragment;
	private RelativeLayout extended_detail_rl;
	private RelativeLayout rlParent;
	private View separator_view;

	private LinearLayoutManager linearLayoutManager;
	private TrackingProductItemAdapter trackingProductItemAdapter;
	private RecyclerView productViewRecyclerView;
	private LoadingDialog progressDialog;
	private TextView cluebucks_expiry_date_and_amount_txt;
	private TextView cluesbuck_amount_txt;
	private LinkedHashMap<String, String> prodDetail;
	private String order_id;
	/**
	 * Backs only the placeholder adapter set in onCreateView; the order response installs a new
	 * adapter over its own parsed list.
	 */
	private List<TrackingGetOrderBeanItem> getOrderBeanList = new ArrayList<TrackingGetOrderBeanItem>();
	private CustomSwipeToRefresh swipeRefreshLayout;
	private NewHomeAdapter newHomeAdapter;
	private View viewNavBottom;
	private static final String HOME_PAGE_SOURCE = "home_page_source";
	/**
	 * Appended directly after ServiceUrls.mobilePageUrl when building the recommended-items url.
	 */
	private String mType = "T";
	/**
	 * Written on the UI thread inside MainThreadRunnable after the worker thread has parsed the
	 * array.
	 */
	private List<NewHomeBean> newHomeDataList;
	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;
	private View viewNoInternet;
	private ImageView ivIconEmptyView;
	private TextView tvMessageEmptyView;
	private TextView tvTryAgainEmptyView;

	/**
	 * Task types that tell MainThreadRunnable whether to bind parsed data or show the empty view.
	 */
	private static final int SHOW_RESULT_DATA = 0;
	private static final int SHOW_NO_INTERNET_LAYOUT = 1;
	public static final String EVENT_LOGIN_CHANGE = "LOGIN_CHANGE";
	/**
	 * tokenUrl comes from the "url" argument; userId is null until an order response is parsed,
	 * and getCluebucksPlusData concatenates it into the url as is.
	 */
	String tokenUrl, userId;


	/**
	 * Binds every view before any request is started, because the callbacks write to these fields.
	 * rlParent is hidden at the end and shown only by a non-null order response.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// The host must be an AppCompatActivity with a support action bar, or the cast or the
		// subtitle call throws.
		AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Track Order");
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
		View rootView = inflater.inflate(R.layout.fragment_new_tracking, container, false);

		tokenUrl = getArguments().getString("url");
		cluesbuck_amount_txt = (TextView) rootView.findViewById(R.id.cluesbuck_amount);
		productViewRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		productViewRecyclerView.setLayoutManager(linearLayoutManager);
		trackingProductItemAdapter = new TrackingProductItemAdapter(getOrderBeanList, getActivity());
		productViewRecyclerView.setAdapter(trackingProductItemAdapter);

		extended_detail_rl = (RelativeLayout) rootView.findViewById(R.id.extended_detail);
		cluebucks_expiry_date_and_amount_txt = (TextView) rootView.findViewById(R.id.cluebucks_expiry_date_and_amount);
		mActivity = getActivity();
		separator_view = rootView.findViewById(R.id.view);
		seeMoreTextView = (TextView) rootView.findViewById(R.id.see_more_txt);
		delivery_status_txt = (TextView) rootView.findViewById(R.id.delivery_status);
		customer_facing_name_txt = (TextView) rootView.findViewById(R.id.customer_facing_name);
		order_date_textView = (TextView) rootView.findViewById(R.id.order_date_txt);
		order_no_textView = (TextView) rootView.findViewById(R.id.order_no_txt);
		tracking_partner_textView = (TextView) rootView.findViewById(R.id.tracking_partner_txt);
		tracking_no_textView = (TextView) rootView.findViewById(R.id.tracking_no_txt);
		total_amount_textView = (TextView) rootView.findViewById(R.id.total_amount_txt);
		tvDeliveryAddress = (TextView) rootView.findViewById(R.id.tv_delivery_address);
		viewNoInternet = rootView.findViewById(R.id.ll_empty);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(mActivity);
		recyclerView.setLayoutManager(layoutManager);
		viewNoInternet = rootView.findViewById(R.id.ll_empty);
		ivIconEmptyView = (ImageView) rootView.findViewById(R.id.iv_icon_empty_view);
		tvMessageEmptyView = (TextView) rootView.findViewById(R.id.tv_message_empty_view);
		tvTryAgainEmptyView = (TextView) rootView.findViewById(R.id.tv_try_again_empty_view);

		// The listener enables pull-to-refresh only at the top of the list and toggles the bottom
		// bar by scroll direction.
		recyclerView.addOnScrollListener(new MyRecyclerviewScrollListener());

		swipeRefreshLayout = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipe_refresh_layout);
		// Sets the colors used in the progress animation
		swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
		// Setup refresh listener which triggers new data loading
		swipeRefreshLayout.setOnRefreshListener(this);
		// The post runs once the view is attached; the runnable is this file's inner class, not
		// the widget of the same name.
		swipeRefreshLayout.post(new SwipeRefreshLayout());

		viewNoInternet.setOnClickListener(this);
		seeMoreTextView.setOnClickListener(this);

		rootView.findViewById(R.id.trackBazookaClick).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.trackBazookaClick).setOnClickListener(this);



		// Only the start of the request is guarded; a failed request just dismisses the loading
		// dialog.
		if (AppUtils2.isNetworkAvailable(getActivity()))
			getOrderDetailsFromToken(getActivity(), tokenUrl);
		else {
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
		}

		// Runs without a network check; a failure reaches MyNetworkResponse.onError and shows the
		// empty view.
		getRecommededProducts();

		//fetching cluesbucks data here
		if (AppUtils2.isNetworkAvailable(getActivity()))
			getCluebucksPlusData(userId);
		else {
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
		}
		rlParent = (RelativeLayout) rootView.findViewById(R.id.rl_main);
		rlParent.setVisibility(View.GONE);
		return rootView;
	}

	/**
	 * Shares its name with the widget, which is why the class declaration spells the widget's full
	 * package name.
	 */
	class SwipeRefreshLayout implements Runnable {
		public void run() {
			if (isAutoupdateTrackingDataCalled) {
				isAutoupdateTrackingDataCalled = false;
				updateData(false);
			}
		}
	}

	/**
	 * A user pull passes true, so updateData keeps the spinner on and MainThreadRunnable rebuilds
	 * the adapter.
	 */
	@Override
	public void onRefresh() {
		updateData(true);
	}

	/**
	 * Carries the worker thread's outcome to the UI thread, where views may be touched.
	 */
	class MainThreadRunnable implements Runnable {
		private int taskType;
		private JSONArray jsonArray;
		private boolean isFromSwipeRefresh;

		MainThreadRunnable(int taskType, JSONArray jsonArray, boolean isFromSwipeRefresh) {
			this.taskType = taskType;
			this.jsonArray = jsonArray;
			this.isFromSwipeRefresh = isFromSwipeRefresh;
		}

		@Override
		public void run() {
			if (taskType == SHOW_RESULT_DATA) {
				// A null or empty array leaves the list, the empty view and the spinner as they
				// are.
				if (jsonArray != null && jsonArray.length() > 0) {
					// The same map is handed to both the parser and the adapter.
					Map<String, String> map = AppUtils2.getAbResultMap(mActivity);
					newHomeDataList = Utils.doParseNewHomeBean(jsonArray, map);
					// Covers both a null and an empty parse result by showing the empty view.
					if (!AppUtils2.isNotEmpty(newHomeDataList) || newHomeDataList.isEmpty()) {
						setNoInternetConnectionLayout();
					} else {
						setRecyclerViewAdapter(newHomeDataList, isFromSwipeRefresh, map);
					}//if end
				}
			} else if (taskType == SHOW_NO_INTERNET_LAYOUT) {
				setNoInternetConnectionLayout();
			}
		}//run end

		private void setRecyclerViewAdapter(List<NewHomeBean> homeDataList, boolean isFromSwipeRefresh, Map<String, String> map) {
			// A new adapter is built only when the list has no children or on a swipe refresh;
			// otherwise the existing adapter is kept and notified. MyNetworkResponse is built with
			// true while the refresh spinner is running.
			if (recyclerView.getChildCount() <= 0 || isFromSwipeRefresh) {
				newHomeAdapter = new NewHomeAdapter(mActivity, homeDataList, NewTrackingFragment.this,
						0, isFromSwipeRefresh, "", false, 0, "Tracking", true, map);
				recyclerView.setAdapter(newHomeAdapter);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				// Handler() binds to the current looper, the main one here, and the list is put
				// back at its first item 1000 ms later.
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							recyclerView.scrollToPosition(0);
						}
					}, 1000);
				} catch (Exception e) {
					LogUtils.logException(e);
				}

			}
			// Stops the spinner whether the adapter was rebuilt or kept.
			swipeRefreshLayout.setRefreshing(false);
			newHomeAdapter.notifyDataSetChanged();
			newHomeAdapter.notifySalesBoosterData();
		}
	}

	/**
	 * Parses the raw response off the main thread; mActivity must still be set when it finishes.
	 */
	class MyThreadRunnable extends Thread {
		private String result;
		private boolean isFromSwipeRefresh;

		MyThreadRunnable(String s, boolean isFromSwipeRefresh) {
			this.result = s;
			this.isFromSwipeRefresh = isFromSwipeRefresh;
		}

		@Override
		public void run() {
			try {
				// For a body of "[]" the array parses with length 0, so SHOW_RESULT_DATA is posted
				// but nothing changes; a body that is a JSON object throws here and the empty view
				// is shown.
				JSONArray jsonArray = new JSONArray(result);
				mActivity.runOnUiThread(new MainThreadRunnable(SHOW_RESULT_DATA, jsonArray, isFromSwipeRefresh));
			} catch (Exception e) {
				mActivity.runOnUiThread(new MainThreadRunnable(SHOW_NO_INTERNET_LAYOUT, null, isFromSwipeRefresh));
				LogUtils.logException(e);
			}
		}
	}//run end


	public void getOrderDetailsFromToken(Context context, String url) {
		// A call made while the dialog from an earlier call is still showing is dropped. This
		// keeps the call from updateData from sending a second request while onCreateView's
		// request is pending. The dialog is dismissed when the request responds or fails.
		if (progressDialog != null && progressDialog.isShowing())
			return;
		// Dismissed in both onResponse and onError, which is what reopens the guard above.
		progressDialog = LoadingDialog.show(getActivity(), "", "");

		NetworkRequest.ResponseListener<TrackingGetOrderBean> listener = new NetworkRequest.ResponseListener<TrackingGetOrderBean>() {

			@Override
			public TrackingGetOrderBean parseData(String data) {
				JSONObject object = null;
				try {
					object = new JSONObject(data);
					JSONObject responseObject = JsonUtils.getJsonObject("response", object);
					return parseGetOrderData(responseObject);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void onResponse(final TrackingGetOrderBean response) {
				LoadingDialog.dismiss(progressDialog);
				// A null bean leaves the main layout hidden and sends no balance request.
				if (response != null) {

					// Replaces the placeholder adapter with one over the parsed items.
					trackingProductItemAdapter = new TrackingProductItemAdapter(response.trackingGetOrderBeanItemList, getActivity());
					productViewRecyclerView.setAdapter(trackingProductItemAdapter);
					trackingProductItemAdapter.notifyDataSetChanged();

					// A failure while filling the header is only logged, so userId and the layout
					// visibility are still updated.
					try {
						showGetOrderData(response);
					} catch (Exception e) {
						LogUtils.logException(e);
					}


					userId = response.user_id;

					rlParent.setVisibility(View.VISIBLE);

					//fetching cluesbucks data here
					getCluebucksPlusData(userId);
				}

			}

			@Override
			public void onError(VolleyError volleyError) {
				LoadingDialog.dismiss(progressDialog);
			}
		};
		JSONObject postData = new JSONObject();

		String encoding = "UTF-8";
		try {
			// Query parameters of the token url are posted as JSON fields
			Uri uri = Uri.parse(url);
			String query = uri.getEncodedQuery();

			// A url without a query makes split throw, and a field without "=" makes substring
			// throw; either is caught, later fields and "platform" are skipped, and the request is
			// still sent with what was put.
			String q[] = query.split("&");
			for (String field : q) {
				int idx = field.indexOf("=");
				String key = URLDecoder.decode(field.substring(0, idx), encoding);
				String value = URLDecoder.decode(field.substring(idx + 1), encoding);
				postData.put(key, value);
			}
			postData.put("platform", "A");

		} catch (Exception e) {
			LogUtils.logException(e);
		}


		NetworkRequest request = new NetworkRequest(context, String.class, listener);
		request.setBody(postData.toString());
		// 1 is Volley's Request.Method.POST, needed for the JSON body.
		request.setRequestMethod(1);
		request.execute(ServiceUrls.orderDetailByTokenUrl);

	}

	@Override
	public void onClick(View view) {
		// A tap on the empty view retries only the recommended items.
		if (view.getId() == R.id.ll_empty) {
			getRecommededProducts();
		} else if (view.getId() == R.id.see_more_txt) {
			// Toggles the extra details; an INVISIBLE state matches neither branch and is left as
			// it is.
			if (extended_detail_rl.getVisibility() == View.VISIBLE) {
				extended_detail_rl.setVisibility(View.GONE);
				Drawable img = getResources().getDrawable(R.drawable.ic_down_arrow);
				seeMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				seeMoreTextView.setText(getString(R.string.see_more_details));

			} else if (extended_detail_rl.getVisibility() == View.GONE) {
				extended_detail_rl.setVisibility(View.VISIBLE);
				Drawable img = getResources().getDrawable(R.drawable.ic_up_arrow);
				seeMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
				seeMoreTextView.setText(getString(R.string.see_less_details));
			}
		} else if (view.getId() == R.id.trackBazookaClick) {
			showBottomSheet();
		}
	}

	/**
	 * When the sheet is already added, or anything throws, including while trackBazookaFragment is
	 * still unset, the host activity is finished instead of showing it.
	 */
	public void showBottomSheet() {
		try {
			if (trackBazookaFragment.isAdded()) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				trackBazookaFragment.show(getFragmentManager(), "ActionBottomDialog");
			}
		} catch (Exception e) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}


	/**
	 * Appends "&user_id=" directly, so ServiceUrls.userCbPlusInfoUrl must already carry a query.
	 * Errors are ignored and the previous balance stays on screen.
	 */
	public void getCluebucksPlusData(final String user_id) {
		NetworkRequest.ResponseListener<CluesBucksBalanceDetails> listener = new NetworkRequest.ResponseListener<CluesBucksBalanceDetails>() {
			@Override
			public CluesBucksBalanceDetails parseData(String data) {
				JSONObject object;
				try {
					object = new JSONObject(data);
					JSONObject responseObject = JsonUtils.getJsonObject("response", object);
					// Any exception while parsing makes parseData return null, which
					// showCluesbucksPlusData ignores.
					return parseCluesbucksData(responseObject);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}

			@Override
			public void onResponse(final CluesBucksBalanceDetails response) {
				try {
					showCluesbucksPlusData(response);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}

			@Override
			public void onError(VolleyError volleyError) {

			}
		};

		NetworkRequest request = new NetworkRequest(getActivity(), String.class, listener);
		String url = ServiceUrls.userCbPlusInfoUrl + "&user_id=" + user_id;

		Log.i("Cluesbucks Url", url);
		request.execute(url);
	}

	/**
	 * Reads only the first expiry entry, so cbInfo holds zero or one element. For
	 * {"cb_plus_total":150,"datewise_cb_expiry_data":{"cb_plus_expiry_data":[{"expiring_cb":"50","expiring_date":"d"}]}}
	 * the result has cbPlus 150 and one entry.
	 */
	private CluesBucksBalanceDetails parseCluesbucksData(JSONObject responseObject) {
		CluesBucksBalanceDetails cbDetails = new CluesBucksBalanceDetails();
		cbDetails.cbPlus = JsonUtils.optInt("cb_plus_total", responseObject);

		List<CluesBucksBalanceInfo> cbInfos = new ArrayList<CluesBucksBalanceInfo>();
		CluesBucksBalanceInfo cbInfo = new CluesBucksBalanceInfo();

		JSONObject data = JsonUtils.getJsonObject("datewise_cb_expiry_data", responseObject);
		JSONArray expiryDataArray = JsonUtils.getJsonArray("cb_plus_expiry_data", data);

		if (expiryDataArray != null && expiryDataArray.length() > 0) {
			JSONObject plusObject = JsonUtils.optJsonObjectAt(0, expiryDataArray);
			cbInfo.expiryCb = JsonUtils.optString("expiring_cb", plusObject);
			cbInfo.expiryCbDate = JsonUtils.optString("expiring_date", plusObject);

			cbInfos.add(cbInfo);
		}

		cbDetails.cbInfo = cbInfos;
		return cbDetails;
	}

	/**
	 * The response can arrive after the fragment is detached, so nothing is bound unless it is
	 * still added.
	 */
	private void showCluesbucksPlusData(CluesBucksBalanceDetails cluesbucksData) {
		if (!isAdded() || getActivity() == null || cluesbucksData == null)
			return;
		// With no expiry entry the amount reads as 0 whatever cbPlus holds, and the expiry line is
		// hidden.
		if (cluesbucksData.cbInfo.size() > 0) {
			cluebucks_expiry_date_and_amount_txt.setVisibility(View.VISIBLE);
			cluesbuck_amount_txt.setText(getActivity().getString(R.string.rupee_symbol) + cluesbucksData.cbPlus);

			cluebucks_expiry_date_and_amount_txt.setText(cluesbucksData.cbInfo.get(0).getCbPlusInfo());
		} else {
			cluesbuck_amount_txt.setText(getActivity().getString(R.string.rupee_symbol) + " 0");
			cluebucks_expiry_date_and_amount_txt.setVisibility(View.GONE);
		}
	}


	public void getRecommededProducts() {
		// Hiding the empty view first lets setNoInternetConnectionLayout, which acts only when
		// that view is GONE, refill and show it again on failure.
		viewNoInternet.setVisibility(View.GONE);
		String mUrl = null;
		// The zone defaults to "0000" and the city to "" when the preferences hold none.
		mUrl = ServiceUrls.mobilePageUrl + mType + "&sc_z=" + PrefsHelper.getString(getActivity(), Constants.currentZoneCode, "0000") + "&sc_p=" + PrefsHelper.getString(getActivity(), Constants.currentCityId, "");
		// Results count as a swipe refresh while the refresh spinner is running.
		MyNetworkResponse myNetworkResponse = new MyNetworkResponse(swipeRefreshLayout.isRefreshing());
		NetworkRequest networkRequest = new NetworkRequest(mActivity, myNetworkResponse);
		networkRequest.setRequestMethod(Request.Method.GET);
		networkRequest.setIsFromHomeSwipeToRefresh(false);
		networkRequest.setApiCacheAllowed(true);
		networkRequest.execute(mUrl);
	}

	/**
	 * Keeps the raw body as a string so the worker thread can parse it as a JSON array.
	 */
	private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {
		private boolean isFromSwipRefresh;

		MyNetworkResponse(boolean isFromSwipRefresh) {
			this.isFromSwipRefresh = isFromSwipRefresh;
		}

		@Override
		public void onResponse(String response) {
			if (response != null) {
				// Shown again before parsing, since an earlier empty view may have hidden the
				// list.
				recyclerView.setVisibility(View.VISIBLE);
				new MyThreadRunnable(response, isFromSwipRefresh).start();
			} else {
				setNoInternetConnectionLayout();
			}

		}

		@Override
		public void onError(VolleyError volleyError) {
			setNoInternetConnectionLayout();
		}

		@Override
		public String parseData(String data) {
			return data;
		}
	}//MyResponse end

	/**
	 * Besides building the bean, this sets the userId and trackBazookaFragment fields. A "status"
	 * that is missing is caught here; one that is not a string throws ClassCastException, which
	 * parseData catches and turns into null.
	 */
	private TrackingGetOrderBean parseGetOrderData(JSONObject responseObject) {
		userId = JsonUtils.optString("user_id", responseObject);
		TrackingGetOrderBean trackingGetOrderBean = new TrackingGetOrderBean();
		List<TrackingGetOrderBeanItem> getOrderBeanList = new ArrayList<TrackingGetOrderBeanItem>();

		trackingGetOrderBean.user_id = userId;
		try {
			trackingGetOrderBean.status = (String) responseObject.get("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prodDetail = new LinkedHashMap<String, String>();

		trackingGetOrderBean.isShipped = JsonUtils.optBoolean("is_shipped", responseObject);

		JSONObject shipment_trackingDetailObject = JsonUtils.getJsonObject("shipment_tracking_details", responseObject);
		trackingGetOrderBean.delivery_status = JsonUtils.optString("customer_facing_name", responseObject);
		trackingGetOrderBean.delivery_heading = JsonUtils.optString("deliveryHeading", responseObject);
		trackingGetOrderBean.delivery_subheading = JsonUtils.optString("deliverySubHeading", responseObject);
		trackingGetOrderBean.delivery_class = JsonUtils.optString("deliveryClass", responseObject);

		trackingGetOrderBean.tracking_no = JsonUtils.optString("tracking_number", shipment_trackingDetailObject);
		trackingGetOrderBean.tracking_partner = JsonUtils.optString("carrier_name", shipment_trackingDetailObject);

		JSONObject productObject = JsonUtils.getJsonObject("products", responseObject);
		// Each product is a child object under its own key, visited in the order JSONObject.keys
		// returns them.
		Iterator keys = productObject.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			JSONObject dataObject = JsonUtils.getJsonObject(key, productObject);
			TrackingGetOrderBeanItem getOrderBean = new TrackingGetOrderBeanItem();
			getOrderBean.product_name = JsonUtils.optString("product_name", dataObject);
			getOrderBean.product_image = JsonUtils.optString("product_image_path", dataObject);

			// The quantity is read from "amount" and the price from "price".
			getOrderBean.product_qty = JsonUtils.optString("amount", dataObject);
			getOrderBean.product_prize = JsonUtils.optString("price", dataObject);
			getOrderBean.product_options = JsonUtils.optString("product_options", dataObject);

			getOrderBeanList.add(getOrderBean);
		}

		JSONObject deliveryObject = JsonUtils.getJsonObject("order_delivery_info", responseObject);

		SimpleDateFormat sdf = null;
		Date date = null;

		// Dates come either as epoch seconds or as "yyyy-MM-dd HH:mm:ss"
		try {
			// A numeric edd is taken as epoch seconds and multiplied by 1000; a text edd fails
			// parseLong and is read as "yyyy-MM-dd HH:mm:ss"; anything else gives "". A missing
			// edd defaults to "0" and so formats epoch zero.
			long delivery_time = Long.parseLong(JsonUtils.optString("edd", deliveryObject, "0"));
			sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
			date = new Date(delivery_time * 1000);
			trackingGetOrderBean.delivery_time = sdf.format(date);
		} catch (NumberFormatException e) {
			try {
				sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				trackingGetOrderBean.delivery_time = sdf.format(inputFormat.parse(JsonUtils.optString("edd", deliveryObject, "")));
			} catch (NumberFormatException | ParseException ex) {
				trackingGetOrderBean.delivery_time = "";
			}
		}
		// Joins the parts as "address, address 2, city, state name pincode, phone", skipping each
		// empty part; the pincode follows a space, not a comma.
		try {
			String addressString = JsonUtils.optString("s_address", responseObject);
			String address2String = JsonUtils.optString("s_address_2", responseObject);
			if (AppUtils2.isNotEmpty(address2String))
				addressString += ", " + address2String;
			String cityString = JsonUtils.optString("s_city", responseObject);
			if (AppUtils2.isNotEmpty(cityString))
				addressString += ", " + cityString;
			String state = JsonUtils.optString("s_state", responseObject);
			if (AppUtils2.isNotEmpty(state)) {
				// The state code is matched in AppConfig.stateCodes and its name is taken from the
				// same index of stateNames; an unknown code gives index -1, get throws, and the
				// address stays unset.
				int position = AppConfig.stateCodes.indexOf(state);
				String stateName = (String) AppConfig.stateNames.get(position);
				addressString += ", " + stateName;
			}
			String pincode = JsonUtils.optString("s_zipcode", responseObject);
			if (AppUtils2.isNotEmpty(pincode))
				addressString += " " + pincode;
			String phoneString = JsonUtils.optString("s_phone", responseObject);
			if (AppUtils2.isNotEmpty(phoneString))
				addressString += ", " + phoneString;
			trackingGetOrderBean.address = addressString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		trackingGetOrderBean.total_amount = JsonUtils.optString("total", responseObject);
		// The order number comes from order_delivery_info, not from the top-level object.
		trackingGetOrderBean.order_no = JsonUtils.optString("order_id", deliveryObject);
		try {
			// The order timestamp follows the same two formats and the same "0" default as edd
			// above.
			long orderDate = Long.parseLong(JsonUtils.optString("timestamp", responseObject, "0"));
			sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
			date = new Date(orderDate * 1000);
			trackingGetOrderBean.order_date = sdf.format(date);
		} catch (NumberFormatException e) {
			try {
				sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				trackingGetOrderBean.order_date = sdf.format(inputFormat.parse(JsonUtils.optString("timestamp", responseObject, "")));
			} catch (NumberFormatException | ParseException ex) {
				trackingGetOrderBean.order_date = "";
			}
		}
		// Rebuilt on every parse, so the sheet always carries the latest order number.
		trackBazookaFragment = TrackBazookaFragment.newInstance(trackingGetOrderBean.order_no);

		trackingGetOrderBean.setTrackingGetOrderBeanItemList(getOrderBeanList);
		return trackingGetOrderBean;
	}

	/**
	 * Fills the empty view only when it is hidden, so repeated failures do not rebind it; the
	 * spinner is stopped in every case.
	 */
	private void setNoInternetConnectionLayout() {
		if (viewNoInternet.getVisibility() == View.GONE) {
			EmptyViewBean emptyViewBean = CommonUtils.getEmptyViewData(mActivity);
			// A null bean still shows the empty view with whatever content it held.
			if (emptyViewBean != null) {
				ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
				tvMessageEmptyView.setText(emptyViewBean.getTextName());
				tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
				tvTryAgainEmptyView.setVisibility(View.VISIBLE);
			}
			viewNoInternet.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private void showGetOrderData(TrackingGetOrderBean getOrderdata) {
		// The order response can arrive after the fragment is detached, when getResources and
		// getActivity would fail.
		if (!isAdded()) {
			return;
		}

		order_date_textView.setText(getOrderdata.order_date);
		order_no_textView.setText(getOrderdata.order_no);

		if (getOrderdata.tracking_partner == null || getOrderdata.tracking_partner.isEmpty()) {
			tracking_partner_textView.setText("Not Available");
		} else {
			tracking_partner_textView.setText(getOrderdata.tracking_partner);
		}


		if (getOrderdata.tracking_no == null || getOrderdata.tracking_no.isEmpty()) {
			tracking_no_textView.setText("Not Available");
			// The color is changed only in the missing case; a real tracking number keeps the
			// layout's color.
			tracking_no_textView.setTextColor(getResources().getColor(R.color.black_primary));
		} else {
			tracking_no_textView.setText(getOrderdata.tracking_no);

		}
		// The total is converted by NumberUtils.parseIntOrZero before the rupee symbol is
		// prepended.
		total_amount_textView.setText(getActivity().getString(R.string.rupee_symbol) + NumberUtils.parseIntOrZero(getOrderdata.total_amount));
		delivery_status_txt.setText(getOrderdata.delivery_heading);
		tvDeliveryAddress.setText(getOrderdata.address);
		customer_facing_name_txt.setText(getOrderdata.delivery_subheading);
		// "success" turns the heading green, "error" red, any other non-empty class gray; a null
		// or empty class leaves the color unchanged.
		if (getOrderdata.delivery_class != null && !getOrderdata.delivery_class.isEmpty()) {
			if (getOrderdata.delivery_class.equalsIgnoreCase("success")) {
				delivery_status_txt.setTextColor(getResources().getColor(R.color.new_green));
			} else if (getOrderdata.delivery_class.equalsIgnoreCase("error")) {
				delivery_status_txt.setTextColor(getResources().getColor(R.color.new_red));
			} else
				delivery_status_txt.setTextColor(getResources().getColor(R.color.new_gray));

		}
	}

	/**
	 * Uses the shared Volley ImageLoader, which can call onResponse at once with a null bitmap on
	 * a cache miss; hence the null check before setting it.
	 */
	private void loadImage(String url, final ImageView toImageView) {
		VolleySingleton.getInstance(getContext()).getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.logException(error);

			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {

				if (response.getBitmap() != null) {
					toImageView.setImageBitmap(response.getBitmap());
				}

			}
		});
	}

	public class MyRecyclerviewScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Set by the scroll direction in onScrolled and applied when the scroll state changes.
		 */
		boolean isShow;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			try {
				// Scrolling up or not moving shows the bottom navigation through CommonUtils;
				// scrolling down hides the bar and its separator; a missing view throws and is
				// only logged.
				if (isShow) {
					CommonUtils.changeBottomNavigationIcon(getActivity(), true);
				} else {
					mActivity.findViewById(R.id.bottombar).setVisibility(View.GONE);
					mActivity.findViewById(R.id.view_layout_seperator_upward).setVisibility(View.GONE);

				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Pull-to-refresh is enabled only while item 0 is fully visible; -1, returned when no
			// item is fully visible, also disables it.
			swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
			if (dy > 0) {
				isShow = false;
			} else if (dy <= 0) {
				isShow = true;
			}
		}
	}

	/**
	 * Called by the first-layout runnable with false and by a pull with true. With false and no
	 * spinner running, the else branch turns the spinner on; with false while it is already
	 * running it is turned off.
	 */
	public void updateData(boolean isFromSwipeRefresh) {
		try {
			viewNoInternet.setVisibility(View.GONE);

			// Clears a shared static flag in Constants before the reload.
			Constants.isFromCatOmniture = false;
			if ((!isFromSwipeRefresh) && ((swipeRefreshLayout == null) || swipeRefreshLayout.isRefreshing()))
				swipeRefreshLayout.setRefreshing(false);
			else
				swipeRefreshLayout.setRefreshing(true);

			// Must follow the spinner change, because getRecommededProducts reads isRefreshing to
			// mark results as a refresh.
			getRecommededProducts();

			if (AppUtils2.isNetworkAvailable(getActivity()))
				getOrderDetailsFromToken(getActivity(), tokenUrl);
			else {
				Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
			}
			// Uses the userId from the last parsed order; a new order response sends its own
			// balance request.
			if (AppUtils2.isNetworkAvailable(getActivity()))
				getCluebucksPlusData(userId);
			else {
				Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
