/*
 * Builds and shows a spinner dialog through the static show overloads. They store the message
 * before the first show, and onCreate, which runs on that show, uses it to decide whether to add a
 * text line under the spinner. dismiss is the matching close call. Both show and dismiss catch and
 * log any exception instead of passing it to the caller.
 */
package com.veldania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldania.utils.LogUtils;

/**
 * Blocking progress dialog shown while a request runs: a spinner and an optional message.
 * show(...) creates and shows one; dismiss(dialog) closes it when it is still showing and
 * its window can still be closed.
 */
public class LoadingDialog extends Dialog {

    /**
     * Read only in onCreate, so setting it after the first show changes nothing on screen. A null
     * or empty value means no text row.
     */
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; at density 2.0 this gives 48 px on each side.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(getContext());
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        setContentView(layout);
        // The window background is made transparent, so only the padded column of spinner and
        // white text shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoadingDialog show(Context context) {
        return show(context, null, null, false);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.message = message;
        dialog.setCancelable(cancelable);
        try {
            // An Activity that is finishing gets the dialog back without it being shown. Any other
            // context is always tried.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
