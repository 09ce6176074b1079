/*
 * Shows a paged, searchable list of orders and routes each row action from the list adapter to a
 * screen, dialog or network request. onCreateView wires the RecyclerView, the search controls and
 * the scroll listener, then asks for the first page. Each response passes through parseOrders,
 * which also refreshes the server total and the cancel reasons, and then onOrdersLoaded, which
 * either replaces the list (item request) or appends to it (page request). The fields page,
 * hasMore and totalItems are shared between the scroll listener and the load callbacks. Searching,
 * clearing, the reset after a refund and a cancelled result for request 9002 all reload with page
 * 0; the last of these then resumes the return flow for the order handed back.
 */
package com.veldania.fragments.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.myaccount.OrderListAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.dialog.order.CancelDisabledDialog;
import com.veldania.dialog.order.CancelTrueBalanceDialog;
import com.veldania.dialog.order.OrderDeliveryConfirmDialog;
import com.veldania.dialog.order.RefundDetailsDialog;
import com.veldania.dialog.order.RefundNeftDialog;
import com.veldania.dialog.order.RefundOriginalSourceDialog;
import com.veldania.dialog.order.RefundProductsDialog;
import com.veldania.dialog.order.ReturnProductDialog;
import com.veldania.dialog.OutOfStockSheet;
import com.veldania.network.TokenRequester;
import com.veldania.parser.OrderParser2;
import com.veldania.tracking.OrderTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.OrderNavigator;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ViewAnimations;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.OrderApi;
import com.veldania.utils.ui.OrderUiHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrdersFragment extends Fragment {
	/**
	 * Holds the rows on screen; loadedOrders and both empty-state checks read its list.
	 */
	private OrderListAdapter ordersAdapter;
	private OrderNavigator orderActionHelper;
	private LinearLayoutManager layoutManager;

	private ProgressBar progressBar;
	/**
	 * Shown only for a new non-empty search; onOrdersLoaded and onOrdersError both dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shown by onSearchClear and closed by either load callback.
	 */
	private LoadingDialog loadingHelper;

	/**
	 * The scroll listener clears this when it sends a page request. Only a non-empty response or a
	 * failed page request sets it again, so one page load is in flight at a time and an empty page
	 * stops paging.
	 */
	private boolean hasMore = true;
	private int page = 1;
	/**
	 * -1 until a response has been parsed, and while it is -1 the scroll listener never asks for
	 * another page. Page responses leave it alone, so it keeps the total reported for the query
	 * that last replaced the list.
	 */
	private int totalItems = -1;

	/**
	 * Replaced from every parsed response and passed to the track and cancel screens.
	 */
	private ArrayList<ReasonItem> cancelReasons = new ArrayList<>();

	/**
	 * Tracks whether searchLayout is expanded, so the search menu item can toggle it.
	 */
	private boolean searchVisible = false;
	private View searchLayout;
	private String searchQuery = "";

	private ImageButton clearButton;
	/**
	 * Created in onActivityResult and dismissed by whichever load callback runs next.
	 */
	private LoadingDialog searchLoadingHelper;
	/**
	 * Set with pendingItem in onActivityResult; onOrdersLoaded clears it once the return flow has
	 * resumed.
	 */
	private boolean awaitingResult = false;
	private OrderItemBean pendingItem;

	/**
	 * The adapter reports the tapped order, its row position and an action code; onItemAction maps
	 * the codes 0 to 16.
	 */
	public interface ItemActionListener {
		void onItemAction(OrderItemBean orderItem, int position, int action);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so this fragment's menu callbacks below are called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_myorder, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_orders, container,
				false);
		orderActionHelper = new OrderNavigator(getActivity());
		layoutManager = new LinearLayoutManager(getContext());
		progressDialog = new ProgressDialog(getContext());
		loadingHelper = new LoadingDialog(getContext());
		progressBar = view.findViewById(R.id.pb_loading);
		RecyclerView ordersRecyclerView = view
				.findViewById(R.id.rv_my_orders);
		ordersRecyclerView.setLayoutManager(layoutManager);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		ordersRecyclerView.setItemAnimator(itemAnimator);
		// The adapter starts empty and receives this fragment; rows arrive only through
		// onOrdersLoaded.
		ordersAdapter = new OrderListAdapter(new ArrayList<>(), getActivity(), this);
		ordersRecyclerView.setAdapter(ordersAdapter);

		// First load uses page 1, an empty query and an item request, so its response replaces the
		// list.
		loadOrders(page, searchQuery, false);

		searchLayout = view.findViewById(R.id.searchlay);

		// Search stuffs
		final ImageButton searchButton = searchLayout.findViewById(R.id.ibtn_search);
		final AutoCompleteTextView searchInput = searchLayout
                .findViewById(R.id.actv_search);
		clearButton = view.findViewById(R.id.ibtn_search_clear);

		// Enter on the keyboard searches straight away, without the duplicate check done by the
		// search button.
		searchInput
                .setOnKeyListener((v, keyCode, event) ->
                        onSearchKey(searchInput, v, keyCode, event));

		searchButton
                .setOnClickListener(v -> onSearchClick(searchInput, v));

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Blank text only hides the clear button; it is shown again only by a
				// search-button search.
				if (searchInput.getText().toString().trim().length() == 0) {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		clearButton
                .setOnClickListener(v -> onSearchClear(searchInput, v));
		// Search End

		ordersRecyclerView.addOnScrollListener(new PageScrollListener());

		// Routes every row action into onItemAction.
		ordersAdapter.setListener((orderItem, position, action) -> onItemAction(orderItem, position, action));
		return view;
	}

	private class PageScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// check for scroll down
			if (dy > 0) {
				if (hasMore) {
					// Example: 10 rows, 4 on screen and the first visible at index 6 gives 4 + 6
					// >= 10, so the last row is on screen.
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					int firstVisibleItemPosition = layoutManager
							.findFirstVisibleItemPosition();

					// LOAD MORE ITEMS IF (totalItemCount - visibleItemCount) <= firstVisibleItemPosition
					if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        // Another page exists only while fewer orders are loaded than the server
                        // total.
                        if(totalItems != -1 && loadedOrders() < totalItems){
                            // The refresh is posted so that notifyDataSetChanged runs after this
                            // scroll callback, because RecyclerView rejects adapter notifications
                            // while it is scrolling or computing a layout.
                            if(ordersAdapter!=null) {
                                ordersAdapter.showFooter();
                                recyclerView.post(()->refreshItems());
                            }
                            hasMore = false;
                            // onError undoes this increment if the request fails.
                            page++;
                            if(ordersAdapter!=null)
                                ordersAdapter.showFooter();
                            loadOrders(page, searchQuery, true);
                        }else{
                            // Everything is loaded, or no total is known yet; hasMore stays true,
                            // so each further downward scroll at the end repeats this branch.
                            if(ordersAdapter!=null) {
                                ordersAdapter.hideFooter();
                                recyclerView.post(() -> refreshMore());
                            }
                        }
					}
				}
			}
		}

        /**
         * Both helpers only notify the adapter; they exist to be posted from the listener.
         */
        private void refreshItems(){
            ordersAdapter.notifyDataSetChanged();
        }

        private void refreshMore(){
            ordersAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_search) {
			// Collapses or expands the search bar and keeps searchVisible in step with it.
			if (searchVisible) {
				ViewAnimations.collapse(searchLayout);
				searchVisible = false;
			} else {
				OrderUiHelper.getInstance().expandView(getActivity(), searchLayout);
				searchVisible = true;
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// These activity menu items stay hidden while this list is shown.
		menu.findItem(R.id.action_search_bar).setVisible(false);
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_bell_notification).setVisible(false);
	}

	private void loadOrders(int requestPage, String requestQuery,
			boolean isPageRequest) {
		// Only page-0 calls hide the bar here: search, clear, reset and onActivityResult. The
		// first load uses page 1 and leaves the bar visible until a callback hides it.
		if (requestPage == 0)
			progressBar.setVisibility(View.GONE);
		// Show the progress dialog for a new search query
		if (!"".equalsIgnoreCase(requestQuery) && !isPageRequest) {
			progressDialog.setMessage("Searching for " + requestQuery);
			progressDialog.show();
		}

        // Tells the callbacks whether to replace or append the rows and whether to refresh
        // totalItems.
        final String requestType = isPageRequest?"pageRequest":"itemRequest";

		TokenRequester.Listener<List<OrderItemBean>> callback = new TokenRequester.Listener<List<OrderItemBean>>() {
			@Override
			public void onSuccess(List<OrderItemBean> data) {
				onOrdersLoaded(data, requestType);
			}

			@Override
			public List<OrderItemBean> parseResponse(String rawData) {
				return parseOrders(rawData, requestType);
			}

			@Override
			public void onError(VolleyError error) {
				// Example: a failing request for page 3 puts page back to 2 and re-enables paging,
				// so the next scroll asks for page 3 again.
				if (isPageRequest) {
					// Let the next scroll request the same page again.
					page--;
					hasMore = true;
					ordersAdapter.hideFooter();
					ordersAdapter.notifyDataSetChanged();
				}
				onOrdersError(error);
			}
		};
		// Ten orders are requested per page.
		OrderApi.getInstance().fetchOrders(getActivity(), requestPage, 10, requestQuery, callback);
		// Saved only for non-page requests, so later scroll pages keep using the query that
		// replaced the list.
		if (!isPageRequest)
			searchQuery = requestQuery;
	}

	private void onOrdersLoaded(List<OrderItemBean> orderList, String requestType) {
		// The view may be gone by the time the response arrives; nothing below runs then.
		if (getView() == null)
			return;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		LoadingDialog.dismiss(loadingHelper);
		progressBar.setVisibility(View.GONE);
		// Example: an empty list plus an empty response shows the no-orders text. A search with no
		// match while rows are shown keeps those rows and shows a toast instead.
		if (ordersAdapter.getOrders().isEmpty()) {
			if (orderList.isEmpty()) {
				TextView noOrdersTextView = getView().findViewById(
						R.id.tv_noReturns);
				noOrdersTextView.setText(getString(R.string.you_have_not_placed_any_order));
				noOrdersTextView.setVisibility(View.VISIBLE);
			}
		} else if (orderList.isEmpty()) {
			Toast.makeText(getActivity(),
					getString(R.string.no_order_found), Toast.LENGTH_SHORT).show();
			clearButton.setVisibility(View.GONE);
		}

		if (AppUtils2.isNotEmpty(orderList)) {
			getView().findViewById(R.id.tv_noReturns).setVisibility(View.GONE);
			// An item request replaces the rows and sets page back to 1, so the next scroll asks
			// for page 2.
			if (requestType.equalsIgnoreCase(
                "itemRequest")) {
				resetPageToFirst();
				ordersAdapter.setOrders(orderList);
				hasMore = true;
			} else {
				// A page request appends; resetting hasMore lets the next scroll fetch the
				// following page.
				ordersAdapter.addOrders(orderList);
				hasMore = true;
			}
		}

		LoadingDialog.dismiss(searchLoadingHelper);
		// Continue the return flow for the item handed back in onActivityResult
		if (AppUtils2.isNotEmpty(pendingItem) && awaitingResult) {
			// Runs only after a successful load. An order with fewer than two products goes
			// straight to the return request for its first product, otherwise a product picker
			// opens. Clearing the flag makes it run once.
			if (pendingItem.products.size() < 2)
				orderActionHelper.openReturnRequest(pendingItem, pendingItem.products
						.get(0));
			else
				showReturnProductDialog(pendingItem, pendingItem.products);

			awaitingResult = false;
		}
	}

	private void onOrdersError(VolleyError error) {
		// The dialogs are closed before the view check, so they do not stay open when the view is
		// gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		LoadingDialog.dismiss(loadingHelper);
		LoadingDialog.dismiss(searchLoadingHelper);
		progressBar.setVisibility(View.GONE);
		LogUtils.logException(error);
		if (getView() == null)
			return;
		// With rows already shown, a failure only shows a toast; with none, the no-orders text is
		// shown.
		if (ordersAdapter.getOrders().size() > 0) {
			if (getActivity() != null) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.error_server), Toast.LENGTH_SHORT).show();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			TextView noOrdersTextView = getView().findViewById(
					R.id.tv_noReturns);
			noOrdersTextView.setText(getString(R.string.you_have_not_placed_any_order));
			noOrdersTextView.setVisibility(View.VISIBLE);
		}
	}

	private List<OrderItemBean> parseOrders(String rawData, String requestType) {
		try {
			OrderParser2 parser = new OrderParser2();
			JSONObject root = new JSONObject(rawData);

			// The total is read on the first response and on every item request.
			if (totalItems == -1 || requestType.equalsIgnoreCase("itemRequest"))
				totalItems = parser.parseTotalCount(root);

			cancelReasons.clear();

			// Each response replaces the cancel reasons passed to later actions.
			cancelReasons = parser.parseReasons(root);
			// The order rows are parsed from a second JSONObject built from the same raw text.
			return parser.parseOrderItems(new JSONObject(rawData));
		} catch (Exception ex) {
			// Any parse failure logs and yields an empty list, which onOrdersLoaded treats as a
			// response with no orders.
			LogUtils.logException(ex);
		}
		return new ArrayList<>();
	}

	/** Orders loaded so far: the cross-sell block the adapter puts between rows is no order. */
	private int loadedOrders() {
		// Example: 11 adapter rows with one cross-sell block count as 10 orders, so with
		// totalItems 25 the scroll listener still requests another page.
		int count = 0;
		for (OrderItemBean order : ordersAdapter.getOrders())
			if (!"crossSell".equalsIgnoreCase(order.orderId)) count++;
		return count;
	}

	private void resetPageToFirst() {
		page = 1;
	}

	private void onItemAction(OrderItemBean orderItem, int position, int action) {
		// Drops callbacks whose position no longer points into the adapter's list.
		if (position < 0 || position >= ordersAdapter.getOrders().size())
			return;

		List<OrderProductBean> productList;

		// Codes outside 0 to 16 are ignored.
		switch (action) {
			case 0:
				orderActionHelper.openOrderDetails(orderItem);
                break;

			case 1:
				orderActionHelper.openTrackOrder(orderItem, cancelReasons);
                break;

			case 2:
                // The cancellation is tracked first. Gift orders then get the reason dialog, and
                // all other orders open the cancel screen.
                OrderTracker.trackOrderCancellation(getActivity(), orderItem);
                if (orderItem.isGift)
					OrderUiHelper.getInstance().showCancelReasonDialog(getActivity(), orderItem, cancelReasons);
				else
                	OrderUiHelper.getInstance().openCancelOrder(getActivity(), orderItem, cancelReasons);
                break;

			case 3:
				productList = orderItem.products;
                // Case 3 starts the QR or return flow in handleItemTap.
                handleItemTap(orderItem, productList);
                break;

			case 4:
				orderActionHelper.openCustomerSupport(orderItem, true);
                break;

			case 5:
				orderActionHelper.openRateProduct(orderItem);
				break;

			case 6:
				orderActionHelper.openProductDetailFragment(orderItem);
				break;

			case 7:
				orderActionHelper.handleOrderAction(orderItem);
				break;

			case 8:
				showReasonDialog(orderItem);
				break;

			case 9:
				new CancelDisabledDialog().showCancelDisabled(getActivity(), orderItem);
				break;

			case 10:
				orderActionHelper.openEditOrder(orderItem, true);
                break;

			case 11:
				showRefundDialog(false);
                break;

			case 12:
				showRefundDialog(true);
                break;

			case 13:
				checkPaymentStatus(orderItem);
                break;

			case 14:
				new CancelTrueBalanceDialog().showTrueBalanceCancel(getActivity(), orderItem.trackingStatus);
				break;

			case 15:
				handleStatusAction(orderItem);
				break;

			case 16:
				OrderUiHelper.getInstance().openQrScanner(getActivity(), orderItem);
				break;
		}
	}

	private void handleStatusAction(OrderItemBean orderItem) {
		// Coupon code "6" goes to the refund screen when payment infos exist, or to bank details
		// by refund id when they do not; any other code goes to showActionDialog.
		if (orderItem.couponCode.equals("6")
				&& orderItem.paymentInfos != null)
			OrderUiHelper.getInstance().openRefund(getActivity(), orderItem);
		else if (orderItem.couponCode.equals("6"))
			orderActionHelper
					.openRefundBankDetailsWithId(orderItem.refundId);
		else
			showActionDialog(orderItem);
	}

	private void handleItemTap(OrderItemBean orderItem, List<OrderProductBean> productList) {
		// The QR path needs the preference on, a promoted order and a front camera;
		// findFrontCameraId returns -1 when there is none.
		if (PrefsHelper.getBoolean(getActivity(), "qr_code_enabled", false)
				&& AppUtils2.isNotEmpty(orderItem)
				&& orderItem.isPromoted
				&& OrderUiHelper.getInstance().findFrontCameraId() != -1) {
			int count = PrefsHelper.getInt(getActivity(),
					"qr_help_screen", 0);
			// The stored counter makes the help screen appear on the first two such taps (0 to 1,
			// then 1 to 2); from the third tap on, camera permission is requested.
			if (count < 2) {
				count++;
				PrefsHelper.putInt(getActivity(),
						"qr_help_screen", count);
				OrderUiHelper.getInstance().openQrCodeHelper(getActivity(), orderItem);
			} else {
				((BaseActivity) getActivity())
                        .checkPermissions(
							(status)-> onQrResult(orderItem, status),
								false, 107);
			}
		} else {
			// A shipped order asks for delivery confirmation first; its callback, openOrderItems,
			// branches on product count the same way as the two lines below.
			if ("shipped".equalsIgnoreCase(orderItem.statusName
                    .trim()))
				showShippedDialog(orderItem);
			else if (productList.size() < 2)
				orderActionHelper.openReturnRequest(orderItem, orderItem.products.get(0));
			else
				showReturnProductDialog(orderItem, productList);
		}
	}

	private void onQrResult(OrderItemBean orderItem, boolean data) {
		if (data)
			OrderUiHelper.getInstance().openQrScanner(getActivity(), orderItem);
	}

	private void checkPaymentStatus(OrderItemBean orderItem) {
		CartApi2 cartApi2 = new CartApi2();
		// The payment result is decided from the extended cart fetched for this order id.
		cartApi2.fetchExtendedOrderCart(getContext(), orderItem.orderId, (cartBean,status) -> onPaymentResult(orderItem, cartBean, status));
	}

	private void onPaymentResult(OrderItemBean orderItem, CartBean cartBean, int messageCode) {
		// A message code of 0 opens payment mode with the fetched cart; any other code shows a
		// retry toast.
		if (messageCode == 0) {
			OrderUiHelper.getInstance().openPaymentMode(getActivity(), orderItem, cartBean);
		} else {
			Toast.makeText(getContext(), getString(R.string.error_retry_payment), Toast.LENGTH_SHORT).show();
		}
	}

	private void showShippedDialog(final OrderItemBean orderItem) {
		new OrderDeliveryConfirmDialog().showDeliveryConfirm(
                getActivity(),
                orderItem,
                view -> openOrderItems(orderItem, view));
	}
	private void openOrderItems(final OrderItemBean orderItem, View view) {
        if (orderItem.products.size() < 2)
            orderActionHelper
                    .openReturnRequest(orderItem, orderItem.products
                                .get(0));
        else
            showReturnProductDialog(orderItem, orderItem.products);
    }

	private void showReturnProductDialog(OrderItemBean orderItem, List<OrderProductBean> productList) {
		// This is also called from onOrdersLoaded after an asynchronous load, so it returns if the
		// fragment is no longer attached.
		if (!isAdded() || getContext() == null)
			return;
		// Only products kept by filterEligibleProducts are offered for return.
		List<OrderProductBean> list = OrderUiHelper.getInstance().filterEligibleProducts(productList);
        new ReturnProductDialog().showReturnProduct(
                getActivity(),
                list,
                orderItem,
                orderActionHelper);
	}

	private void showReasonDialog(OrderItemBean orderItem) {
		if (getActivity() != null) {
			OutOfStockSheet sheet = OutOfStockSheet.newInstance(orderItem);
			sheet.show(getActivity().getSupportFragmentManager(),
					OutOfStockSheet.TAG);
		}
	}

	private void showActionDialog(OrderItemBean orderItem) {
		// Checks run in order. A clone always gets the cancel dialog. An ogi other than the text
		// "null" gets it only when non-blank, and a blank ogi shows nothing.
		if (orderItem.isClone) {
			showCancelDialog(orderItem);
		} else if (!orderItem.ogi.equals("null")) {
			if (!orderItem.ogi.trim().isEmpty())
				showCancelDialog(orderItem);
		} else if (!orderItem.parentOrderId.equals("0")
				&& orderItem.returnedItems == 0
				&& orderItem.giftMessage == null)
			showCancelDialog(orderItem);
		else
            new RefundProductsDialog().showRefundProducts(
                    getActivity(),
                    orderItem,
                    view -> onReturnClick(orderItem, view));
	}

	private void onReturnClick(OrderItemBean orderItem, View view) {
		// Both confirmation dialogs send request type "0" through requestOrderAction.
		requestOrderAction(orderItem, "0");
	}

	private void showRefundDialog(boolean show) {
		new RefundNeftDialog().showRefundNeft(
                getActivity(),
                show,
                view -> onCancelAllClick(view));
	}

	private void onCancelAllClick(View view) {
		orderActionHelper.openRefundBankDetails();
	}

	private void showCancelDialog(final OrderItemBean orderItem) {
        new RefundOriginalSourceDialog().showRefundToOriginalSource(
                getActivity(),
                orderItem,
                view -> onCancelClick(orderItem, view));
	}

	private void onCancelClick(OrderItemBean orderItem, View view) {
		requestOrderAction(orderItem, "0");
	}

	private void showCbNeftDialog(OrderItemBean orderItem) {
		try {
			// A failing analytics call is only logged, so the refund details dialog below still
			// opens.
			new AnalyticsTracker.PageEventBuilder()
					.setPage("CB to NEFT End");
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		new RefundDetailsDialog().showRefundDetails(
                getActivity(),
                orderItem,
                view -> onResetClick(view));
	}

	private void onResetClick(View view) {
		resetOrders();
	}

	private void resetOrders() {
		// Clears the rows and reloads page 0 with the current query as an item request; the
		// response sets page back to 1.
		page = 0;
		ordersAdapter.setOrders(new ArrayList<>());
		ordersAdapter.notifyDataSetChanged();
		loadOrders(page, searchQuery, false);
	}

	private void requestOrderAction(final OrderItemBean orderItem,
			final String requestType) {
		OrderApi.getInstance().requestRefund(
				getActivity(), orderItem, requestType,
				(response, status) -> onRequestAction(orderItem, response, status));
	}

	private void onRequestAction(OrderItemBean item, String rawData, int messageCode) {
		// The refund details dialog opens whatever response text or message code came back.
		showCbNeftDialog(item);
	}

	private boolean onSearchKey(AutoCompleteTextView searchInput, View v, int keyCode, KeyEvent event) {
		// Only the key-down Enter event searches. The untrimmed text is sent, and returning true
		// stops the key from reaching the field.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

			loadOrders(0, searchInput.getText().toString(), false);

			return true;
		}

		return false;
	}

	private void onSearchClick(AutoCompleteTextView searchInput, View view) {
		// A trimmed, case-insensitive match with the current query skips the request. Example:
		// with query "Shoes", typing " shoes " does nothing.
		if (searchInput.getText().toString().trim()
				.equalsIgnoreCase(searchQuery))
			return;
		clearButton.setVisibility(View.VISIBLE);
		loadOrders(0, searchInput.getText().toString(), false);
		AppUtils2.hideKeyboard(getActivity());
	}

	private void onSearchClear(AutoCompleteTextView searchInput, View view) {
		// Reloads with an empty query; loadingHelper is shown after the request starts and is
		// closed by either callback.
		loadOrders(0, "", false);
		searchInput.setText("");
		clearButton.setVisibility(View.GONE);
		AppUtils2.hideKeyboard(getActivity());
		loadingHelper.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		OrderTracker.trackMyOrdersPage(getActivity());
	}

	public static MyOrdersFragment newInstance() {
		return new MyOrdersFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancelled result for request 9002 that carries data resumes the return flow.
		if (requestCode == 9002 && resultCode == Activity.RESULT_CANCELED && data != null) {
			// Set before the reload so that onOrdersLoaded continues the return flow; if that load
			// fails, the flag stays set until a later successful load.
			awaitingResult = true;
			try{
				loadOrders(0, "", false);
			} catch (Exception e){
				e.printStackTrace();
			}
			searchLoadingHelper = LoadingDialog.show(
					getActivity(), "", "");
			// The order read here is what onOrdersLoaded opens the return request or product
			// picker for.
			pendingItem = data.getParcelableExtra("ORDER_ITEM");
		}
	}

}
