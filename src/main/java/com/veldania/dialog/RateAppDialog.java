/*
 * Shows a custom alert that asks the user to rate the app, built from a layout with its own two
 * buttons. The positive button closes the alert and opens the app's store listing: it tries the
 * market scheme first, then the web address, then shows a toast. The negative button closes the
 * alert, records a tracking event and opens the feedback activity with a fade transition. Only
 * show is public.
 */
package com.veldania.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldania.R;
import com.veldania.activities.myaccount.RateAppFeedbackActivity;
import com.veldania.tracking.AccountTracker;
import com.veldania.utils.AppUtils2;

public class RateAppDialog {

    // Opens the Google Play Store page for the current app
    private void openPlayStore(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        // The market scheme works only if some app handles it; if none does, the same intent is
        // retried with the web address.
        boolean failed = startIntentSafely(activity, intent);
        if (failed) {
            // Google Play couldn't be found, open web browser
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + activity.getPackageName()));
            // A toast is shown only after both the market and the web intents find no handler.
            failed = startIntentSafely(activity, intent);
            if (failed) {
                Toast.makeText(
                        activity,
                        "Could not open Google Play Store, please install the Google Play app.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void show(final Activity activity) {
        // If the activity is no longer alive, nothing is built or shown.
        if(!AppUtils2.isContextAlive(activity))
            return;
        AlertDialog.Builder b = new AlertDialog.Builder((activity));

        final View dialogLayout = View.inflate(activity,
                R.layout.rate_the_app_custom_alert_box, null);

        Button btnPositive = (Button) dialogLayout.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialogLayout.findViewById(R.id.btnNegative);

        b.setView(dialogLayout);
        // The buttons belong to the custom layout rather than to the builder, so each click
        // handler has to close the dialog itself.
        final Dialog dialog = b.create();

        btnPositive.setOnClickListener(v -> onPositiveClick(dialog,activity,v));
        btnNegative.setOnClickListener(v -> openFeedback(dialog,activity,v));
        dialog.show();
    }

    private void onPositiveClick(Dialog dialog, Activity activity, View view) {
        // The alert is closed before the store opens, so it is gone when the user comes back.
        dialog.cancel();
        openPlayStore(activity);
    }

    private static void openFeedback(Dialog dialog, Activity activity, View view) {
        dialog.cancel();
        // The event is recorded before the feedback activity starts, so it is logged even if the
        // start fails.
        AccountTracker.trackMenuItemClick(activity, false, "Home:My Account:Rate the app:Feedback");
        activity.startActivity(new Intent(activity, RateAppFeedbackActivity.class));
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    // Returns true when no activity could handle the intent
    private boolean startIntentSafely(Activity activity, Intent intent) {
        boolean failed;
        try {
            // Only ActivityNotFoundException is caught here; any other exception goes on to the
            // click handler.
            activity.startActivity(intent);
            failed = false;
        } catch (ActivityNotFoundException e) {
            failed = true;
        }
        return failed;
    }
}
