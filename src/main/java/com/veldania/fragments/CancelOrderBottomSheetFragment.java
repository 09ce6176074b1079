/*
 * Bottom sheet offering two actions for an order: cancelling it, or changing its delivery address
 * or phone number. onCreateView reads the order bean and reasons list from the fragment arguments,
 * so callers must attach arguments with the keys "orderItemBean" and "reasons_list" before showing
 * the sheet. Each click dismisses the sheet, sends an analytics action for the first product of
 * the order, then opens the matching activity; tracking failures are swallowed so navigation still
 * happens. Address edits use request code 118, and onActivityResult keeps the returned address
 * when that request comes back with RESULT_OK.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.CancelOrderActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.bean.myaccount.Address;

import java.util.ArrayList;
import java.util.Hashtable;

public class CancelOrderBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = CancelOrderBottomSheetFragment.class.getName();
    private RelativeLayout changeOrder, changeAddresPhoneNumber;
    private OrderItemBean orderItemBean;
    private ArrayList<ReasonItem> reasons_list = new ArrayList<>();
    private Address address;

    /**
     * Only makes the sheet dismissible by back press or an outside touch; no arguments are
     * attached here, so the caller must add them.
     */
    public static CancelOrderBottomSheetFragment newInstance() {
        CancelOrderBottomSheetFragment fragment = new CancelOrderBottomSheetFragment();
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootview = inflater.inflate(R.layout.cancel_order_bottomsheet_layout, container, false);
        changeOrder = (RelativeLayout) rootview.findViewById(R.id.cancel_order_rl);
        changeAddresPhoneNumber = (RelativeLayout) rootview.findViewById(R.id.change_address_or_phone_rl);

        Bundle bundle = getArguments();
        orderItemBean = bundle.getParcelable("orderItemBean");
        reasons_list = bundle.getParcelableArrayList("reasons_list");
        changeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                // Guarded because productItems may be null or empty, and index 0 would then throw;
                // the cancel screen must still open either way.
                try {
                    trackCancleButtonClick(orderItemBean.orderId, orderItemBean.productItems.get(0).productId);
                } catch (Exception e) {
                }
                Intent cancelIntent = new Intent(getActivity(), CancelOrderActivity.class);
                cancelIntent.putExtra("orderItemBean", orderItemBean);
                // The reasons list is forwarded unchanged so the cancel screen receives the same
                // choices passed to this sheet.
                cancelIntent.putExtra("reasons_list", reasons_list);
                startActivity(cancelIntent);
            }
        });
        changeAddresPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                try {
                    trackUpdateButtonClick(orderItemBean.orderId, "Change Address/Phone Number", orderItemBean.productItems.get(0).productId);
                } catch (Exception e) {
                }
                Intent intent = new Intent(getActivity(), AddressBookActivity.class);
                intent.putExtra("orderId", orderItemBean.orderId);
                // Passes the order id together with a flag marking this launch as coming from
                // order editing.
                intent.putExtra("extra_is_from_edit_order", true);
                if (getActivity() != null) {
                    // The request is started on the host activity with code 118, the same code
                    // onActivityResult checks.
                    getActivity().startActivityForResult(intent, 118);
                }
            }
        });
        return rootview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 118) {
                // The key "extra_address" must match what the address screen returns; data is read
                // only for an OK result.
                address = data.getParcelableExtra("extra_address");
            }
        }
    }

    private void trackCancleButtonClick(String orderId, String productID) {
        try {
            Hashtable<String, String> contextData = new Hashtable<String, String>();
            contextData.put("myapp.cancelStep2", "1");
            contextData.put("order.purchaseid", orderId);
            StringBuilder sb = new StringBuilder();
            // Builds the products string as ";id;;", for example productID "P42" gives ";P42;;"; a
            // null id is appended as the text "null".
            sb.append(";").append(productID).append(";").append(";");
            contextData.put("&&products", sb.toString());
            OmnitureTrackingHelper.trackAction(getContext(), "myapp.orderCancellationStep2", contextData);
        } catch (Exception e) {
        }
    }

    private void trackUpdateButtonClick(String orderId, String label, String productID) {
        try {
            Hashtable<String, String> contextData = new Hashtable<String, String>();
            // The caller's label, here always "Change Address/Phone Number", goes out as the
            // cancellation reason alongside the update flag.
            contextData.put("myapp.cancellationReason", label);
            contextData.put("myapp.update", "1");
            // Hashtable rejects null values, so a null orderId throws here and the catch drops the
            // whole event.
            contextData.put("order.purchaseid", orderId);
            StringBuilder sb = new StringBuilder();
            sb.append(";").append(productID).append(";").append(";");
            contextData.put("&&products", sb.toString());
            OmnitureTrackingHelper.trackAction(getContext(), "myapp.updateOrder", contextData);
        } catch (Exception e) {
        }
    }
}
