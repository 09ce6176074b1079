package com.veldania.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veldania.R;
import com.veldania.utils.AppUtils2;

/*
*
* This class is for showing alert/text messages
*
*
* **/
public class AlertMessageDialog {

    /*
     * To show alert message
     *
     * @param activityContext = context of the activity
     * @param title = title of the alert
     * @param message = text needs to be shown
     *
     ***/
    public void showAlert(Activity activityContext, String title, String message, DialogInterface.OnClickListener listener) {

        // Nothing is shown unless AppUtils2 reports the activity alive, because a dialog cannot be
        // attached to a finished activity.
        if(AppUtils2.isContextAlive(activityContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            // A null title leaves the title out, so the dialog shows only the message.
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setPositiveButton(activityContext.getString(R.string.okay), listener);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);
            // Turning on outside-touch cancel also makes the dialog cancelable again, so back
            // press and outside touch both close it without calling the listener.
            dialog.setCanceledOnTouchOutside(true);
        }
    }

}
