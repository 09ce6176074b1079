package com.veldania;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.veldania.utils.LogUtils;

/**
 * Receives cloud messages from the GCM server and logs their arrival.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the C2DM RECEIVE action is logged. Any other action reaching this receiver is
        // ignored.
        if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
            LogUtils.logInfoTag("TAG","message recieved");
        }
    }
}
