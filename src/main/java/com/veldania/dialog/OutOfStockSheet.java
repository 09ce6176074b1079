/*
 * A non-cancelable bottom sheet that lists a past order's items through OutOfStockAdapter, with a
 * "buy it again" button. The adapter receives this sheet and may call setMessage to reveal and
 * label that button. Tapping it sends a reorder request through TokenRequester. A body status of
 * 200 leads to navigateAfterReorder, which opens the cart in a way that depends on the host
 * activity; any other status shows the server message. The order item is held in a field set by
 * newInstance and used by both the adapter and the reorder request.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.myaccount.CustomerSupportActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.adapter.OutOfStockAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class OutOfStockSheet extends BottomSheetDialogFragment {

    public static final String TAG = "com.veldania.dialog.OutOfStockSheet";

    private OrderItemBean orderItem;

    private TextView buyItAgainButton;
    /**
     * The order item lives in a field, not in fragment arguments; newInstance is the way callers
     * create the sheet.
     */
    private OutOfStockSheet(OrderItemBean orderItem){
        this.orderItem = orderItem;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onBuyItAgainClick(View view) {
        reorder(orderItem);
    }

    public static OutOfStockSheet newInstance(OrderItemBean orderItem){
        OutOfStockSheet fragment = new OutOfStockSheet(orderItem);
        // Back presses and outside taps do not close the sheet; only the cancel button or a
        // successful reorder does.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * The query carries the user id from preferences, the order id, the Android ID as session id,
     * platform=A and return_cart=0. The loading dialog is dismissed on both success and error.
     */
    private void reorder(OrderItemBean orderItem) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        String params = ServiceUrls.reorderUrl+"&user_id="+ PrefsHelper.getString(getContext(),"user_id","")+"&order_id="+orderItem.orderId+"&session_id="+ AppUtils2.getAndroidId(getContext())+"&platform=A&return_cart=0";
        TokenRequester tokenRequester = new TokenRequester<JSONObject>(getContext(), new TokenRequester.Listener<JSONObject>(){

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismiss(loadingDialog);
                try {
                    // Checks the "status" field in the JSON body. A missing field throws, which
                    // falls to the catch and its toast.
                    if (response.getInt("status")== 200) {
                        navigateAfterReorder(getActivity());
                    } else {
                        if (response.has("message")) {
                            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    // The context is checked because the response can arrive after the sheet has
                    // been detached.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Something Went Wrong..!!", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public JSONObject parseResponse(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                LoadingDialog.dismiss(loadingDialog);
            }
        });
        tokenRequester.setUseTokenParams(true);
        tokenRequester.fetch(params);
    }

    /**
     * HomeActivity gets a CartFragment. OrderDetailsActivity posts "open_cart_screen" and
     * finishes. CustomerSupportActivity posts "open_cart_screen", then "close_this_page" and
     * "refresh_this_page", each only if it is registered. Other activities only see the sheet
     * dismissed. An exception skips the dismiss and is logged.
     */
    private void navigateAfterReorder(Activity acitivity){
        try{
            AnalyticsTracker.trackAction(acitivity, "Reorder from order history", new Hashtable<>());
            LogUtils.logCrashlytics("Reorder from order history");
            if (acitivity instanceof HomeActivity) {
                ((HomeActivity)acitivity).addFragmentUnique(new CartFragment(), "cart");
            }
            else if (acitivity instanceof OrderDetailsActivity) {
                EventBus.getInstance().post("open_cart_screen", null);
                acitivity.finish();
            }
            else if (acitivity instanceof CustomerSupportActivity){
                EventBus.getInstance().post("open_cart_screen", null);
                if (EventBus.getInstance().hasEvent("close_this_page")) {
                    EventBus.getInstance().post("close_this_page", null);
                }
                if (EventBus.getInstance().hasEvent("refresh_this_page")) {
                    EventBus.getInstance().post("refresh_this_page", null);
                }
            }
            dismiss();
        }catch(Exception e){
            LogUtils.logException(e);
        }
    }
    /**
     * Needs onCreateView to have run, because buyItAgainButton is assigned there. The text is
     * trimmed before display.
     */
    public void setMessage(String msg) {
        buyItAgainButton.setVisibility(View.VISIBLE);
        buyItAgainButton.setText(msg.trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        View outOfStockView = inflater.inflate(R.layout.fragment_out_of_stock_bottomsheet,view,false);

        ImageView cancelButton = outOfStockView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> onCancelClick(v));

        RecyclerView recyclerView = outOfStockView.findViewById(R.id.recycler_view);

        buyItAgainButton = outOfStockView.findViewById(R.id.buy_it_again_btn);
        buyItAgainButton.setOnClickListener(v -> onBuyItAgainClick(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Passes this sheet so the adapter can call setMessage.
        recyclerView.setAdapter(new OutOfStockAdapter(getContext(),orderItem,this));

        return outOfStockView;
    }
}
