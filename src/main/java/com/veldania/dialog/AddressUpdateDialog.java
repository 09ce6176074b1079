/*
 * Reports the result of an address update request. A status of 200 in the JSON response opens a
 * non-cancelable dialog showing the new address; any other status shows a toast with the response
 * message, or a fallback text when that message is empty. The dialog's OK button hands the address
 * back to the calling activity as its result and finishes that activity. On success it also posts
 * EventBus events, each only when that event name is already registered.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.R;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import org.json.JSONObject;

public class AddressUpdateDialog {
    public void showAddressUpdateResult(final Activity activityContext, JSONObject jsonObject, final Address address) {

        // Nothing is shown when the activity context is no longer alive, so a response that
        // arrives after the screen has closed is dropped.
        if(AppUtils2.isContextAlive(activityContext)) {
            // A missing status reads as 0 through the default value, so it falls into the error
            // branch.
            if(JsonUtils.optInt("status", jsonObject, 0) == 200) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                View dialogView = View.inflate(activityContext, R.layout.dialog_after_address_or_phonenumber_update, null);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.show();

                TextView textView = (TextView) dialogView.findViewById(R.id.tv_info);
                String newAddress = address.firstName + " " + address.lastName + ", " + address.address1;
                // With an empty address2 the bold text reads, for example, 'Ann Lee, 12 Main St,
                // Springfield, 12345'. A non-empty address2 is inserted after address1.
                textView.setText(Html.fromHtml("Your address has been updated to <b>" + (AppUtils2.isNotEmpty(address.address2) ? (newAddress + ", " + address.address2 + ", " + address.city + ", " + address.zipcode) : newAddress + ", " + address.city + ", " + address.zipcode ) + "</b>"));
                dialogView.findViewById(R.id.tv_ok).setOnClickListener(v -> returnAddressResult(address, activityContext, dialog, v));
                // Back and outside taps are blocked, so the OK handler, which sets the result, is
                // the only way out of the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                if(EventBus.getInstance().hasEvent("return_filed")) {
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post("refresh_this_page", null);
                }

                if(EventBus.getInstance().hasEvent("finish_this_page")) {
                    EventBus.getInstance().post("finish_this_page", null);
                }

            } else {
                String message = JsonUtils.optString("message", jsonObject);
                if(AppUtils2.isNotEmpty(message)) {
                    Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activityContext, "Unable to update your address.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static void returnAddressResult(Address address, Activity activityContext, AlertDialog dialog, View v) {

        Intent intent = new Intent();
        intent.putExtra("extra_address", address);
        // setResult must come before finish() for the caller to receive RESULT_OK with the address
        // under extra_address.
        activityContext.setResult(Activity.RESULT_OK, intent);
        activityContext.finish();
        dialog.dismiss();

    }
}
