/*
 * Bottom sheet that offers two actions on an order: cancel it, or change its address or phone
 * number. When the view is created, the order and the cancellation reasons are read from the
 * fragment arguments and kept in fields for the click handlers. Each handler dismisses the sheet,
 * logs an analytics action with the order id and first product id, and then opens the next screen.
 * CancelOrderActivity receives both the order and the reasons, while AddressBookActivity is
 * started for result by the host activity.
 */
package com.veldania.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.order.CancelOrderActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.ReasonItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class CancelOrderBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "com.veldania.dialog.CancelOrderBottomSheet";
    /**
     * Starts empty but is replaced by the arguments' list, which is null when the arguments lack
     * the reasons_list key.
     */
    private ArrayList<ReasonItem> reasons = new ArrayList<>();
    /**
     * Must come from the orderItemBean argument before either row is tapped, because both handlers
     * read its orderId.
     */
    private OrderItemBean orderItem;

    /**
     * The returned sheet carries no arguments. onCreateView expects them to hold orderItemBean as
     * a parcelable and reasons_list as a parcelable list.
     */
    public static CancelOrderBottomSheet newInstance() {
        CancelOrderBottomSheet cancelOrderBottomSheet = new CancelOrderBottomSheet();
        cancelOrderBottomSheet.setCancelable(true);
        return cancelOrderBottomSheet;
    }

    /**
     * A null order or product id makes Hashtable.put throw. That, like any other failure while
     * building or sending the event, is logged and swallowed, so tracking never stops the cancel
     * flow.
     */
    private void trackCancelStep2(String orderId, String productId) {
        try {
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("myapp.cancelStep2", "1");
            params.put("order.purchaseid", orderId);
            // Products are formatted as ;id;; so a product id P1 becomes ;P1;;.
            params.put("&&products", ";" + productId + ";;");
            AnalyticsTracker.trackAction(getContext(), "myapp.orderCancellationStep2", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void trackUpdateOrder(String orderId, String productId) {
        try {
            Hashtable<String, String> params = new Hashtable<String, String>();
            // The reason is fixed text because this event only follows the change address or phone
            // row.
            params.put("myapp.cancellationReason", "Change Address/Phone Number");
            params.put("myapp.update", "1");
            params.put("order.purchaseid", orderId);
            params.put("&&products", ";" + productId + ";;");
            AnalyticsTracker.trackAction(getContext(), "myapp.updateOrder", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCancelOrderClicked(View v) {
        dismiss();
        // An order with no products makes get(0) throw. It is caught here so the cancel screen
        // still opens.
        try {
            trackCancelStep2(orderItem.orderId, orderItem.products.get(0).productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), CancelOrderActivity.class);
        intent.putExtra("orderItemBean", orderItem);
        intent.putExtra("reasons_list", reasons);
        // The reasons list travels on to the cancel screen as the same reasons_list key it arrived
        // under.
        startActivity(intent);
    }

    private void onChangeAddressClicked(View v) {
        dismiss();
        try {
            trackUpdateOrder(orderItem.orderId, orderItem.products.get(0).productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order id and the edit flag tell the address screen it is editing this order rather
        // than picking a fresh address.
        Intent intent = new Intent(getActivity(), AddressBookActivity.class);
        intent.putExtra("orderId", orderItem.orderId);
        intent.putExtra("extra_is_from_edit_order", true);
        // The sheet is already dismissed, so the host activity starts the address screen with
        // request code 118 and receives its result, not this fragment.
        if (getActivity() != null)
            getActivity().startActivityForResult(intent, 118);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.cancel_order_bottomsheet_layout, container, false);

        RelativeLayout cancelOrderRl = (RelativeLayout) v.findViewById(R.id.cancel_order_rl);
        RelativeLayout changeAddressOrPhoneRl = (RelativeLayout) v.findViewById(R.id.change_address_or_phone_rl);

        // Arguments are read again on every view creation, so the fields follow the latest
        // arguments.
        Bundle bundle = getArguments();

        if (bundle != null) {
            orderItem = bundle.getParcelable("orderItemBean");
            reasons = bundle.getParcelableArrayList("reasons_list");
        }

        cancelOrderRl.setOnClickListener(v1 -> onCancelOrderClicked(v1));
        changeAddressOrPhoneRl.setOnClickListener(v12 -> onChangeAddressClicked(v12));

        return v;
    }
}
