/*
 * Shows a dialog asking for an email address. The close and cancel buttons dismiss it and hide the
 * keyboard 200 ms later. A valid submit dismisses it, makes the caller's layoutContainer visible
 * and then hides the keyboard the same way. The finish-named helpers only hide the keyboard and
 * leave the activity open.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

public class OutOfStockDialog {

	public void showOutOfStockDialog(final Activity activity, final View layoutContainer) {

		if (!AppUtils2.isContextAlive(activity))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View popUpView = View.inflate(activity, R.layout.layout_out_of_stock_dialog, null);

		final EditText mEmailAddress = (EditText) popUpView.findViewById(R.id.email_address);
		final TextView mBtnCancel = (TextView) popUpView.findViewById(R.id.btn_cancel);
		final TextView mBtnSubmit = (TextView) popUpView.findViewById(R.id.btn_submit);
		final ImageView ivClose = (ImageView) popUpView.findViewById(R.id.close_btn);

		builder.setView(popUpView);
		Dialog dialog = builder.create();
		// With cancelable off, the back key does not close the dialog; only its buttons do.
		dialog.setCancelable(false);
		dialog.show();

		ivClose.setOnClickListener(v -> onCloseClick(dialog, activity, v));

		mBtnCancel.setOnClickListener(v -> onCancelClick(dialog, activity, v));

		mBtnSubmit.setOnClickListener(v -> onSubmitClick(mEmailAddress, activity, dialog, layoutContainer, v));
	}

	private static void onCloseClick(Dialog dialog, Activity activity, View v) {
		dialog.dismiss();
		// new Handler() uses the calling thread's looper, here the UI thread, so the keyboard is
		// hidden on that thread 200 ms after the dismiss.
		new Handler().postDelayed(() -> finishActivityDelayed(activity), 200L);
	}

	private static void finishActivityDelayed(Activity activity) {
		AppUtils2.hideKeyboard(activity);
	}

	private static void onCancelClick(Dialog dialog, Activity activity, View v) {
		dialog.dismiss();
		new Handler().postDelayed(() -> finishActivityOnCancel(activity), 200);
	}

	private static void finishActivityOnCancel(Activity activity) {
		AppUtils2.hideKeyboard(activity);
	}

	private static void onSubmitClick(EditText mEmailAddress, Activity activity, Dialog dialog, View layoutContainer, View v) {
		try {
			// The empty check uses the untrimmed text, so "  " passes it and is then trimmed to ""
			// for the email check.
			if (mEmailAddress.getText().toString().length() == 0) {
				Toast.makeText(activity, "Enter email first", Toast.LENGTH_SHORT).show();
			} else if (AppUtils2.isInvalidEmail(mEmailAddress.getText().toString().trim())) {
				// The error is shown on the field itself and the dialog stays open.
				mEmailAddress.setError(activity.getString(R.string.error_invalid_emailid_or_mobile));
			} else {
				dialog.dismiss();
				// layoutContainer is a view owned by the caller, shown only after a valid email.
				layoutContainer.setVisibility(View.VISIBLE);
				new Handler().postDelayed(() -> finishActivityOnSubmit(activity), 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void finishActivityOnSubmit(Activity activity) {
		AppUtils2.hideKeyboard(activity);
	}
}
