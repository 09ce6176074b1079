/*
 * Runs a bottom sheet for one ordered item that is out of stock, offering to reorder that item's
 * whole order. The item comes in through newInstance or the constructor and is shared by the list
 * adapter and the buy-again button. showButton reveals that button with a message. Clicking it
 * sends a reorder request, and a status of 200 leads to goCartScreen. goCartScreen opens the cart
 * in a way that depends on the hosting activity, then closes the sheet.
 */
package com.veldania.fragments;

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
import com.veldania.adapter.ReorderOutOfStockAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.eventbus.EventBus;
import com.veldania.activities.myaccount.CustomerSupportActivity;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReorderOutofStockBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = ReorderOutofStockBottomSheetFragment.class.getName();
    private ImageView cancelButton, productImage;
    private TextView productName, availablityStatus, buyItAgainButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ReorderOutOfStockAdapter reorderOutOfStockAdapter;
    private OrderItemBean orderItemBean;

    /**
     * The item is kept only in this field, not in the fragment arguments.
     */
    public ReorderOutofStockBottomSheetFragment(OrderItemBean orderItemBean) {
        this.orderItemBean = orderItemBean;
    }

    public static ReorderOutofStockBottomSheetFragment newInstance(OrderItemBean orderItemBean) {
        ReorderOutofStockBottomSheetFragment fragment = new ReorderOutofStockBottomSheetFragment(orderItemBean);
        // Because the sheet is not cancelable, back presses and outside touches leave it open.
        // Only the cancel icon or goCartScreen dismisses it.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Shows the button with the given message.
     */
    public void showButton(String message) {
        // This works only after onCreateView has assigned the button. The message is trimmed
        // before display.
        buyItAgainButton.setVisibility(View.VISIBLE);
        buyItAgainButton.setText(message.trim());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_out_of_stock_bottomsheet, container, false);

        // Initializing the view
        cancelButton = (ImageView) view.findViewById(R.id.cancel_button);
        productImage = (ImageView) view.findViewById(R.id.iv_product_image);
        productName = (TextView)view.findViewById(R.id.tv_product_name);
        availablityStatus = (TextView)view.findViewById(R.id.product_status);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        recyclerView = view.findViewById(R.id.recycler_view);
        buyItAgainButton = (TextView)view.findViewById(R.id.buy_it_again_btn);

        buyItAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reOrder(orderItemBean);
            }
        });

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives this fragment as well as the item.
        reorderOutOfStockAdapter = new ReorderOutOfStockAdapter(getContext(), orderItemBean, this);
        recyclerView.setAdapter(reorderOutOfStockAdapter);

        return view;
    }

    /**
     * ReOrder the item by making api call using OrderItemBean
     */
    private void reOrder(OrderItemBean orderItemBean) {
        // The dialog is dismissed in both onResponse and onError, so it never outlives the
        // request.
        final LoadingDialog customProgressDialog = new LoadingDialog(getContext());
        customProgressDialog.show();
        // The query carries the stored user id (empty if missing), the item's order id, the
        // device's Android id as the session, platform A and return_cart=0.
        String url = ServiceUrls.reorderUrl + "&user_id=" + PrefsHelper.getString(getContext(), "user_id", "")
                + "&order_id=" + orderItemBean.orderId + "&session_id=" + AppUtils2.getAndroidId(getContext()) + "&platform=A&return_cart=0";

        NetworkRequest reOrderRequest = new NetworkRequest(
                getContext(), new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String response) throws JSONException {
                return new JSONObject(response);
            }

            @Override
            public void onResponse(JSONObject response) {
                LoadingDialog.dismiss(customProgressDialog);
                try {
                    // A status of 200 goes to the cart. Any other status shows the server's
                    // message if there is one, and otherwise only closes the dialog. A missing
                    // "status" throws, which is logged and leads to the generic toast when the
                    // fragment is still attached.
                    if (response.getInt("status") == 200) {
                        goCartScreen(getActivity());
                    } else if (response.has("message")) {
                        Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Something Went Wrong..!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                LoadingDialog.dismiss(customProgressDialog);
            }
        });

        reOrderRequest.setSecureRequest(true);
        reOrderRequest.execute(url);
    }

    /**
     * Action on Reorder from order history
     */
    public void goCartScreen(Activity context) {
        try {
            OmnitureTrackingHelper.trackAction(context, "Reorder from order history", new Hashtable<String, String>());
            LogUtils.logException("Reorder from order history");
            // HomeActivity adds the cart fragment directly. OrderDetailsActivity posts
            // open_cart_screen and finishes. CustomerSupportActivity also posts close_this_page
            // and refresh_this_page, but only when something is registered for them. Any other
            // host only tracks the action and dismisses the sheet.
            if (context instanceof HomeActivity) {
                ((HomeActivity) context).addFragment(new CartFragment(), "cart");
            } else if (context instanceof OrderDetailsActivity) {
                EventBus.getInstance().post("open_cart_screen", null);
                context.finish();
            } else if (context instanceof CustomerSupportActivity) {
                EventBus.getInstance().post("open_cart_screen", null);
                if (EventBus.getInstance().hasEvent("close_this_page")) {
                    EventBus.getInstance().post("close_this_page", null);
                }
                if (EventBus.getInstance().hasEvent("refresh_this_page")) {
                    EventBus.getInstance().post("refresh_this_page", null);
                }
            }
            // If an exception occurs before this line, it is logged and the sheet stays open.
            dismiss();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
