/*
 * Shows one category's products in a pull-to-refresh list. onCreate reads the arguments into
 * fields, and onCreateView builds the views and posts a RefreshRunnable that starts the first
 * load. loadCategories writes its parameters back to those fields, sends analytics and starts
 * NetworkRequests.loadHomeItems. Its callback, showCategories, either installs a HomeAdapter over
 * the list plus a category block or shows a retryable empty view. The swipe gesture and a tap on
 * the empty view both come back through onRefresh, which reloads from the stored fields with
 * refresh set to true.
 */
package com.veldania.fragments;

import com.veldania.analytics.GoogleTracker;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.home.ProductDetail;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.view.CustomSwipeToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener{

	// layout
	private RecyclerView recyclerView;
	/**
	 * Shared with ScrollListener, which asks it for the first completely visible position.
	 */
	private LinearLayoutManager layoutManager;

	// init
	private Activity activity;
	private int groupPosition;
	private CustomSwipeToRefresh swipeRefresh;
	/**
	 * Starts as "H" from the constructor. When an arguments bundle exists, onCreate replaces it
	 * with that bundle's "type" value.
	 */
	private String type;
	/**
	 * Keeps "CAT" unless the arguments carry a non-empty "page". It is passed on to HomeAdapter.
	 */
	private String page;
	private String categoryName;
	/**
	 * Decides which analytics branch trackCategoryPage takes: with no child name, all category
	 * levels are the category name alone.
	 */
	private String childName;
	private boolean fromHomeFragment = false;
	/**
	 * Parsed from a string argument in onCreate and sent as a string again in the request.
	 */
	private int categoryId;

	// handling empty view
	private View emptyView;
	private ImageView emptyIcon;
	private TextView emptyMessageText;
	private TextView emptyTryAgainText;


	public CategoryListFragment() {
		page = "CAT";
		type = "H";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// init layout
		View view = inflater.inflate(R.layout.fragment_new_home, container,
				false);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		// Uses the activity cached in onCreate, which runs before onCreateView.
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);

		swipeRefresh = (CustomSwipeToRefresh) view
				.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE,
				Color.CYAN);

		swipeRefresh.setOnRefreshListener(this);
		// Posting defers the first load until after onCreateView returns. A direct call here would
		// reach loadCategories before emptyView is assigned below and fail at its setVisibility
		// call.
		swipeRefresh.post(new RefreshRunnable());

		recyclerView.addOnScrollListener(new ScrollListener());

		emptyView = view.findViewById(R.id.ll_empty);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_icon_empty_view);
		emptyMessageText = (TextView) view.findViewById(R.id.tv_message_empty_view);
		emptyTryAgainText = (TextView) view.findViewById(R.id.tv_try_again_empty_view);
		// A tap anywhere on the empty view goes to onClick, which retries through onRefresh.
		emptyView.setOnClickListener(this);

		return view;
	}

	/**
	 * Runs the initial load with the argument values stored in onCreate and refresh set to false.
	 */
	class RefreshRunnable implements Runnable {
		public void run() {
			loadCategories(type, groupPosition, categoryName ,categoryId,false, fromHomeFragment);
		}
	}

	/**
	 * Pull-to-refresh is enabled only while item 0 is fully visible, so a downward drag in the
	 * middle of the list scrolls instead of reloading. An empty list reports no position, which
	 * also leaves refresh disabled.
	 */
	class ScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			boolean enabled = false;
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (pos == 0) {
				enabled = true;
			}
			swipeRefresh.setEnabled(enabled);
		}

		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
			groupPosition = NumberUtils.parseIntOrZero(bundle.getString("groupposition"));
			categoryName = bundle.getString("category");
			categoryId = NumberUtils.parseIntOrZero(bundle.getString("category_id"));
			fromHomeFragment =bundle.getBoolean("isFromHomeFragment");

			// An absent or empty "page" argument leaves the constructor default "CAT" in place.
			if(AppUtils2.isNotEmpty(bundle.getString("page"))) {
				page = bundle.getString("page");
			}
			childName = bundle.getString("childName");
		}
		try {
			JSONObject json = new JSONObject();
			json.put("category_id", categoryId);
		} catch (Exception e) {
			LogUtils.logException(e);
		}


	}


	/**
	 * Stores every parameter in its field first, so a later onRefresh or empty-view tap repeats
	 * this same request. Each call, refresh included, also sends the category page analytics
	 * again.
	 */
	private void loadCategories(String type, int groupPosition, String categoryName, int categoryId, boolean refresh, boolean fromHomeFrag){
		AppConfig.isSmartLockEnabled = false;
		AppConfig.savedEmail = "";
		this.groupPosition = groupPosition;
		this.type = type;
		this.categoryName= categoryName;
		this.categoryId = categoryId;
		this.fromHomeFragment = fromHomeFrag;
			LogUtils.logDebugTag("category id ", categoryId+" "+fromHomeFrag);
			trackCategoryPage();



		emptyView.setVisibility(View.GONE);

		// Shows the spinner only if it is not already running, for example when the swipe gesture
		// has already started it.
		if (swipeRefresh != null && !swipeRefresh.isRefreshing())
			swipeRefresh.setRefreshing(true);

		// The same map goes to the request and, through showCategories, to HomeAdapter.
		Map paramMap =  AppUtils2.getAbResultMap(activity);

		// The category id is sent as a string, for example 42 becomes "42". The result arrives in
		// showCategories.
		NetworkRequests.loadHomeItems(getActivity(), type, categoryId + "", null, paramMap,refresh, (productList, status) -> showCategories(refresh, paramMap, productList, status));
	}

	/**
	 * The isAdded check drops responses that arrive after the fragment has left its activity. A
	 * null or empty list shows the empty view. Otherwise the augmented list goes to a new adapter.
	 */
	private void showCategories(boolean refresh,Map paramMap, List<ProductDetail> prodotituList, int toIndex) {
		if (isAdded()) {
			if ((prodotituList != null) && (prodotituList.size() > 0)) {

				List<ProductDetail> productDetailList = buildCategoryList(prodotituList);
				recyclerView.setVisibility(View.VISIBLE);
				setupAdapter(productDetailList, refresh, groupPosition, paramMap);
			} else {
				showEmptyView();
			}
		}
	}
	/**
	 * Builds a synthetic item with fixed field values (seller key "999", image URL "134", stock
	 * "FindFromFile") and carries the category name in its discount field. The input list is
	 * copied, never modified. For example, seller keys "12","77" give the copy unchanged, while
	 * "12","30" also get the block placed by insertCategoryBlock.
	 */
	private List<ProductDetail> buildCategoryList(List<ProductDetail> prodotituList){
		List<ProductDetail> putTopCategoryBlockNow = new ArrayList<>();
		ProductDetail categoryBlock = new ProductDetail();
		categoryBlock.setSeller(new ProductDetail.SellerInfo("999", "category Block"));
		categoryBlock.setImageUrl("134");
		categoryBlock.setStock("FindFromFile");
		categoryBlock.setDiscount(categoryName);
		if(prodotituList == null || prodotituList.isEmpty()){
			putTopCategoryBlockNow.add(categoryBlock);
			return putTopCategoryBlockNow;
		}

		// the category block is only inserted when no item of type 77 is present
		boolean bannerFound = false;
		for(int i=0; i < prodotituList.size(); i++){
			// An item without a seller (no display_type) is not of type 77. The check compares
			// against the string "77", not the number.
			if(prodotituList.get(i).getSeller() != null && prodotituList.get(i).getSeller().getKey().equals(String.valueOf(77))){
				bannerFound = true;
				break;
			}
		}
		// Copies before inserting, so the caller's list keeps its original order and size.
		putTopCategoryBlockNow.addAll(prodotituList);
		if(!bannerFound){
			insertCategoryBlock(putTopCategoryBlockNow, categoryBlock);
		}
		return putTopCategoryBlockNow;
	}
	/**
	 * Fills in the views only when the empty view is hidden, so repeated empty results don't reset
	 * it. If no bean is returned, the previous icon and texts stay but the view is still shown.
	 * The spinner is stopped in both cases.
	 */
	private void showEmptyView() {
		if(emptyView.getVisibility() == View.GONE) {
			EmptyViewBean emptyViewBean = AppUtils.getEmptyViewBean(activity);
			if (emptyViewBean != null) {
				emptyIcon.setImageResource(emptyViewBean.getIconId());
				emptyMessageText.setText(emptyViewBean.getTitle());
				emptyTryAgainText.setText(emptyViewBean.getMessage());
				emptyTryAgainText.setVisibility(View.VISIBLE);
			}
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

		if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
	}
	public void trackCategoryPage(){
		try {
			GoogleTracker.trackScreen(activity, "CategoryList/");


			// Builds the location attribute from the stored zone, "0000" when none is saved. Any
			// saved pin code marks it Manual, otherwise Auto. For example, zone "Z1" with a pin
			// code gives "Z1|Manual".
			String zoneInState = PrefsHelper.getString(getActivity(),
					"currentZone", "0000");
			String locAttr;

			String pinAlt  =PrefsHelper.getString(getActivity(), "pinCodeForZone", "");
			if(pinAlt.length() >0){
				locAttr = zoneInState + "|Manual";
			}else{
				locAttr = zoneInState + "|Auto";
			}
			Map<String, Object> variableOverrides1 = new HashMap<>();
			if (!AppUtils2.isNotEmpty(childName)) {
				variableOverrides1.put("pageName.page", "Home:" +categoryName +":CLP");
				variableOverrides1
						.put("cat.metaLevProp", categoryName);
				variableOverrides1.put(
						"cat.subLevProp", categoryName);
				variableOverrides1.put(
						"cat.leafLevProp", categoryName);
				variableOverrides1
						.put("cat.pageType", "CLP" +":" + categoryName);
				variableOverrides1.put("Loc.Attr", locAttr);

				variableOverrides1
						.put("cat.intcamp", "Campaign-Other");
				if(AppUtils2.isNotEmpty(categoryId)) {
					variableOverrides1.put("cat.category_id", categoryId);
				}

				AnalyticsTracker.trackState(getActivity(), "Home:"+categoryName,
						variableOverrides1);
			} else {
				// With category "Men" and child "Shoes", the page name is "Home:Men:Shoes:CLP" and
				// the sub and leaf levels are "Men:Shoes". The meta level and page type keep only
				// "Men".
				variableOverrides1.put("pageName.page", "Home:" +categoryName +":"+ childName +":CLP");
				variableOverrides1
						.put("cat.metaLevProp", categoryName);
				variableOverrides1.put(
						"cat.subLevProp",categoryName +":"+ childName);
				variableOverrides1.put(
						"cat.leafLevProp",categoryName +":"+ childName);
				variableOverrides1
						.put("cat.pageType", "CLP" + ":" + categoryName);
				variableOverrides1.put("Loc.Attr", locAttr);
				variableOverrides1
						.put("cat.intcamp", "Campaign-Other");
				if(AppUtils2.isNotEmpty(categoryId)) {
					variableOverrides1.put("cat.category_id", categoryId);
				}
				AnalyticsTracker.trackState(getActivity(), "Home:"+categoryName, variableOverrides1);
			}


		} catch (Exception e) {
			// Analytics errors are logged and swallowed, so loadCategories still goes on to
			// request the items.
			LogUtils.logException(e);
		}
	}

	/**
	 * Does nothing for a category named "Category Cluster", in any letter case. Otherwise it
	 * inserts the block before the first item whose parsed color value is 5 or more. For example,
	 * colors "1","3","5","2" put the block at index 2, just before "5".
	 */
	private void insertCategoryBlock(List<ProductDetail> productList, ProductDetail catblock) {

		if ("Category Cluster".equalsIgnoreCase(categoryName)) {
			return;
		}
		boolean blockAdded = false;
		for (int i = 0; i < productList.size(); i++) {
			int productSeq = NumberUtils.parseIntOrZero(productList.get(i).getColor());

			if (productSeq >= 5) {
				productList.add(i, catblock);
				blockAdded = true;
				break;
			}
		}

		// no item with seq >= 5: append the block at the end
		if (!blockAdded) {
			productList.add(catblock);
		}
	}

	/**
	 * Creates a new HomeAdapter on every load, replacing the previous one with its scroll state.
	 * The seller flag is always false here. The spinner is stopped once the adapter is set.
	 */
	private void setupAdapter(List<ProductDetail> productDetailList, boolean refresh, int groupposition,Map<String, String> paramMap) {
		boolean isSeller = false;

		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new HomeAdapter(activity, productDetailList, this, groupposition, refresh,categoryName, fromHomeFragment,categoryId,page,isSeller,paramMap);
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter.notifyDataSetChanged();
		if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Lets outside callers stop the spinner. It assumes the view has been created, since
	 * swipeRefresh is only assigned in onCreateView.
	 */
	public void onBack() {
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * Called by the swipe gesture and by a tap on the empty view. It reloads with the stored
	 * fields and refresh set to true.
	 */
	@Override
	public void onRefresh() {
		loadCategories(type, groupPosition, categoryName,categoryId,true,fromHomeFragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_empty){
			onRefresh();
		}
	}
}
