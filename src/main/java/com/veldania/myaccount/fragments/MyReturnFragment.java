/*
 * Lists the user's return requests page by page and lets them open, cancel or add courier details
 * to a return. onCreateView builds the list and the scroll listener, then requests page 1. Each
 * reply goes through parseData and onResponse, which either append the page or end paging. The
 * loading flag and toLoadMore together decide whether a scroll to the end fetches the next page.
 * Cancelling goes from the adapter's option callback through showDialog and executeCancelReturn to
 * CancelReturnTask. CancelReturnTask reuses the open confirmation dialog to show the result and
 * edits the list entry in place.
 */
package com.veldania.myaccount.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.myaccount.MyReturnListAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.ReturnItemBean;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.activities.myaccount.UploadCourierActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.tracking.AccountTracker;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReturnFragment extends Fragment implements NetworkRequest.ResponseListener<List<ReturnItemBean>> {
    /**
     * Option codes that the adapter's OnOptionClick callback passes, chosen in the switch inside
     * onCreateView.
     */
    public static final int OPTION_GOTO_DETAILS = 0;
    public static final int OPTION_CANCEL_RETURN = 1;
    public static final int OPTION_UPLOAD_COURIER = 2;
    /**
     * Page name that trackPage reports to analytics.
     */
    public static final String OMNI_PAGE_NAME = "Home:My Account:My Orders:Returns";
    RecyclerView recyclerView;
    private MyReturnListAdapter myReturnAdapter;
    private List returnList;

    /**
     * Page number of the last requested page; it starts at 1 and is increased just before each
     * further fetch.
     */
    private int pageNum = 1;

    /**
     * True only while no page request is in flight. fetchData clears it and onResponse sets it
     * again. onError does not reset it, so after a failed request scrolling fetches nothing more.
     */
    private boolean loading = true;
    /**
     * Snapshot of the layout manager, taken on each downward scroll to detect the end of the list.
     */
    private int visibleItemCount = 0;
    private int totalLoadedItemCount = 0;
    private int pastVisibleItems = 0;
    private int totalItems = -1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Cleared once a response repeats an already shown return or is empty. After that, scrolling to the end
     * only hides the footer.
     */
    public boolean toLoadMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the toolbar items.
        setHasOptionsMenu(true);
    }

    public static MyReturnFragment newInstance() {
        return new MyReturnFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_my_orders);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; pages are added through addOrdersList as they arrive.
        myReturnAdapter = new MyReturnListAdapter(new ArrayList(), getContext());
        recyclerView.setAdapter(myReturnAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls while no request is pending are checked. For example, with
                // 5 rows visible, the first visible at position 5 and 10 items loaded, 5 + 5 >= 10
                // counts as the end. Page 2 is then requested with the loading footer shown, or
                // the footer is hidden when toLoadMore is false.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalLoadedItemCount = linearLayoutManager.getItemCount();
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisibleItems) >= totalLoadedItemCount) {
                                if (toLoadMore) {
                                    loading = false;
                                    pageNum++;
                                    myReturnAdapter.showLoadingFooter();
                                    fetchData(pageNum);
                                } else if (myReturnAdapter != null) {
                                    myReturnAdapter.hideLoadingFooter();
                                    myReturnAdapter.notifyDataSetChanged();
                                }
                            }
                    }
                }
            }
        });
        // Handles the adapter's option taps. A position of -1 is ignored before any option is
        // handled.
        myReturnAdapter.setOnOptionClick(new OnOptionClick() {
            @Override
            public void onOptionClicked(ReturnItemBean returnItem, int position, int option) {
                if(position == -1){
                    return;
                }
                switch (option) {
                    case OPTION_GOTO_DETAILS:
                        Intent intent_return = new Intent(getActivity(), ReturnDetailActivity.class);
                        intent_return.putExtra("return_id", returnItem.returnId);
                        intent_return.putExtra("imagePath", returnItem.productImage);
                        intent_return.putExtra("items",returnItem.amount);
                        startActivity(intent_return);
                        break;
                    case OPTION_CANCEL_RETURN:
                        // Keys here are the ones showDialog and its continue button read. The date
                        // is formatted from the item's unix timestamp.
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("orderid", returnItem.orderId);
                        temp.put("orderdate", AppUtils2.formatUnixDate(returnItem.timestamp));
                        temp.put("productname", returnItem.productName);
                        temp.put("returnid", returnItem.returnId);
                        showDialog(temp, position);
                        AccountTracker.trackMenuItemClick(getContext(), false, "Home:My Return: Cancel");
                        break;
                    case OPTION_UPLOAD_COURIER:
                        Intent intent = new Intent(getActivity(), UploadCourierActivity.class);
                        intent.putExtra("return_id", returnItem.returnId);
                        intent.putExtra("order_id", returnItem.orderId);
                        intent.putExtra("imagePath", returnItem.productImage);
                        intent.putExtra("items",returnItem.amount);
                        startActivity(intent);
                        break;
                }
            }
        });
        fetchData(pageNum);
        return view;
    }

    /**
     * Clears loading and sends a secure GET for ten returns per page, newest return id first, for
     * the stored "user_id". For example, page 2 adds "&page=2&limit=10" to the URL. The reply
     * arrives in parseData and then onResponse.
     */
    private void fetchData(int pageNum) {
        loading = false;
        NetworkRequest makeRequest = new NetworkRequest<>(getContext(), this);
        makeRequest.setSecureRequest(true);
        makeRequest.setRequestMethod(Request.Method.GET);
        String userId = PrefsHelper.getString(getContext(), "user_id", "");
        makeRequest.execute(ServiceUrls.returnRequestListUrl+"&user_id="+userId+"&page="+pageNum+"&limit=10&sort_by=return_id&sort_order=desc");
    }



    @Override
    public List<ReturnItemBean> parseData(String response) throws JSONException {
        try{
            JSONObject res = new JSONObject(response);
            res = res.getJSONObject("response");
            return ReturnItemBean.parseData(res.getJSONArray("return_requests"));
        }
        catch(Exception e){
            LogUtils.logException(e);
            return new ArrayList<>();
        }
    }


    @Override
    public void onResponse(List<ReturnItemBean> response) {
        // Re-enables the scroll check before the result is examined, so even a page that is
        // ignored allows the next scroll test.
        loading = true;
        // If the fragment's view is gone, the reply is dropped after loading is reset.
        if (getView() != null) {
            getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
            // The new page is compared with loaded items by return id, ignoring case. The outer
            // loop exits as soon as a match is found, so paging stops once a page repeats any
            // loaded return.
            for(int i=0;i<myReturnAdapter.getReturnItemList().size();i++)
            {
                for(int j=0;j<response.size();j++)
                {
                    if(((ReturnItemBean) myReturnAdapter.getReturnItemList().get(i)).returnId.equalsIgnoreCase(response.get(j).returnId))
                    {
                        toLoadMore = false;
                        break;
                    }
                }
                if(!toLoadMore)
                {
                    break;
                }
            }
            if(toLoadMore) {
                // A page with no repeated ids is appended. For example, with R10 to R1 loaded, a
                // page holding R1 stops paging and adds nothing from that page.
                if (response != null && !response.isEmpty() && response.get(0) instanceof ReturnItemBean) {
                    myReturnAdapter.addOrdersList(response);
                } else {
                    // An empty page ends paging and hides the footer. It shows "no returns" only
                    // when nothing was loaded before. Otherwise the list stays as it is.
                    toLoadMore = false;
                    myReturnAdapter.hideLoadingFooter();
                    myReturnAdapter.notifyDataSetChanged();
                    if (getView() != null && myReturnAdapter.getReturnItemList().isEmpty()) {
                        getView().findViewById(R.id.tv_noReturns).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
            }
            else {
                // A repeated id only removes the footer and redraws the current list.
                myReturnAdapter.hideLoadingFooter();
                myReturnAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        LogUtils.logException(error);
        if (getView() != null) {
            getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_noReturns).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it can report the returns page with only a context. The page state and the log
     * call are both inside the try, and any exception is logged.
     */
    public static void trackPage(Context context) {
        try {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("pageName.page", OMNI_PAGE_NAME);
            OmnitureTrackingHelper.trackState(context, OMNI_PAGE_NAME, hashtable);
            LogUtils.logException("My Returns Fragment Opened.");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showDialog(Map<String, String> dataToSet, int position) {

        AlertDialog.Builder dialouge_Builder = new AlertDialog.Builder(getContext());
        // The fragment's view is passed only for layout parameters; with false the dialog view is
        // not added to it.
        View mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_shpping_confirm, (ViewGroup) getView(), false);
        TextView order_no = (TextView) mDialogView.findViewById(R.id.order_no);
        TextView order_date = (TextView) mDialogView.findViewById(R.id.order_date);
        TextView product_name = (TextView) mDialogView.findViewById(R.id.product_name);
        TextView continue_button = (TextView) mDialogView.findViewById(R.id.continue_btn);
        TextView nobutton = (TextView) mDialogView.findViewById(R.id.no_btn);

        order_no.setText("Order ID: " + dataToSet.get("orderid"));
        order_date.setText("Order Date: " + dataToSet.get("orderdate"));
        product_name.setText(dataToSet.get("productname"));
        dialouge_Builder.setView(mDialogView);
        // The same dialog object is kept so the continue button can pass it on, and the task can
        // later change its contents.
        final AlertDialog dialog = dialouge_Builder.show();

        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel request is sent only when a network is available; otherwise a toast
                // is shown and the dialog stays open.
                if (AppUtils2.isNetworkAvailable(getActivity())) {
                    executeCancelReturn(dataToSet.get("orderid"), dataToSet.get("returnid"), position, dialog);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Dismisses the dialog; after a successful cancel this same button is relabelled "OK" and
        // keeps this behaviour.
        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancellable loading dialog, then sends a GET with the order and return ids. The
     * loader and the confirmation dialog are handed to CancelReturnTask, which dismisses the
     * loader on both success and error.
     */
    public void executeCancelReturn(String orderId, String returnId, int position, Dialog dialog) {
        LoadingDialog pDialog = LoadingDialog.show(getActivity(), "", "");
        pDialog.setCancelable(false);
        CancelReturnTask cancelReturnTask = new CancelReturnTask(orderId, returnId, position, dialog, pDialog);
        NetworkRequest request = new NetworkRequest<String>(getActivity(), String.class, cancelReturnTask);
        request.setRequestMethod(Request.Method.GET);
        request.execute(ServiceUrls.cancelReturnUrl + "&orderid=" + orderId + "&returnid=" + returnId);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Handles the cancel reply for one return. It holds the ids, the adapter position captured
     * when the option was tapped, the confirmation dialog to update and the loader to dismiss.
     */
    class CancelReturnTask implements NetworkRequest.ResponseListener<String> {
        private String orderId, returnId;
        private Dialog popup;
        private int position;
        private LoadingDialog dialog = null;
        private LoadingDialog pDialog = null;

        public CancelReturnTask(String orderId, String returnId, int position, Dialog popup, LoadingDialog pDialog) {
            this.orderId = orderId;
             this.returnId = returnId;
            this.position=position;
            this.popup = popup;
            this.pDialog = pDialog;
        }


        @Override
        public void onResponse(String result) {
            LoadingDialog.dismiss(pDialog);
            if (result != null) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    String status = JsonUtils.optString("status", mainJson);
                    if (status != null && status.equalsIgnoreCase("success")) {
                        // On success the confirmation dialog becomes a result view: the continue
                        // button and checkbox are hidden, "No" turns into "OK" and the success
                        // text is shown. The entry at the captured position is then marked not
                        // cancellable, with status "4" and the cancelled text. This relies on that
                        // position still pointing at the same return.
                        TextView continueBtn = (TextView) popup.findViewById(R.id.continue_btn);
                        TextView noBtn = (TextView) popup.findViewById(R.id.no_btn);
                        CheckBox checkBox = (CheckBox) popup.findViewById(R.id.check);
                        TextView success_txt = (TextView) popup.findViewById(R.id.success_text);
                        continueBtn.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                        noBtn.setText("OK");
                        success_txt.setVisibility(View.VISIBLE);
                        ((ReturnItemBean) myReturnAdapter.getReturnItemList().get(position)).isReturnCancellable=false;
                        ((ReturnItemBean) myReturnAdapter.getReturnItemList().get(position)).status="4";
                        ((ReturnItemBean) myReturnAdapter.getReturnItemList().get(position)).statusText="Return Cancelled By Customer";
                         myReturnAdapter.notifyDataSetChanged();
                    } else if (status != null && status.equalsIgnoreCase("fail")) {
                        JSONObject response = JsonUtils.getJsonObject("response", mainJson);
                        if (response != null) {
                            String errorMsg = JsonUtils.optString("error_msg", response);
                            if (errorMsg != null) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            LoadingDialog.dismiss(pDialog);
            if (AppUtils2.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String parseData(String response) {
            return response;
        }
    }


    /**
     * The second int is the item's adapter position, as the handler in onCreateView uses it;
     * option is one of the OPTION_ constants.
     */
    public interface OnOptionClick
    {
        void onOptionClicked(ReturnItemBean item, int returnItem, int option);
    }
}
