/*
 * Shows a dialog where the user types a pincode. On submit, the input is trimmed and
 * length-checked, then passed to NetworkRequests.applyPincode. Cancel closes the dialog and hides
 * the keyboard, and tapping outside the dialog does not close it.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.network.NetworkRequests;

public class LocationUpdateDialog {

	public void showUpdateLocationDialog(final Activity activity) {

		// No dialog is built for an activity that is no longer alive.
		if (!AppUtils2.isContextAlive(activity))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View dialogView = View.inflate(activity, R.layout.layout_dialog_update_location, null);
		final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		final TextView tvSubmit = (TextView) dialogView.findViewById(R.id.tv_submit);
		final EditText etPincode = (EditText) dialogView.findViewById(R.id.et_pincode);

		// Each touch switches the field to its selected underline background.
		etPincode.setOnTouchListener((v, event) -> onPincodeTouch(etPincode, v, event));

		builder.setView(dialogView);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		tvCancel.setOnClickListener(v -> onCancelClick(dialog, activity, v));

		tvSubmit.setOnClickListener(v -> onSubmitClick(etPincode, activity, dialog, v));

		dialog.show();
	}

	private static boolean onPincodeTouch(EditText etPincode, View v, MotionEvent event) {
		etPincode.setBackgroundResource(R.drawable.bg_bottom_line_selected);
		// Returning false lets the EditText still handle the touch itself, for focus and cursor
		// placement.
		return false;
	}

	private static void onCancelClick(Dialog dialog, Activity activity, View v) {
		dialog.cancel();
		AppUtils2.hideKeyboard(activity);
	}

	private static void onSubmitClick(EditText etPincode, Activity activity, Dialog dialog, View v) {
		try {
			String pincode = etPincode.getText().toString().trim();
			// Only the length is checked here: "" asks for a pincode, "56001" is too short, and
			// any six or more characters pass.
			if (pincode.length() == 0) {
				Toast.makeText(activity, "Please enter pincode", Toast.LENGTH_SHORT).show();
			} else if (pincode.length() < 6) {
				Toast.makeText(activity, "Enter correct pincode", Toast.LENGTH_SHORT).show();
			} else {

				// The dialog closes and the keyboard hides before the request is sent.
				dialog.cancel();
				AppUtils2.hideKeyboard(activity);

				NetworkRequests.applyPincode(activity, pincode, false, null);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
