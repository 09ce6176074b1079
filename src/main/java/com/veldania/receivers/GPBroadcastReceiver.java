/*
 * Handles a broadcast that may carry a "referrer" string extra: when the extra is present, it
 * stores the value, logs it and passes the intent to Adobe Analytics, and any exception from these
 * steps is printed and not thrown.
 */
package com.veldania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;

public class GPBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			String referrer = intent.getStringExtra("referrer");
			if(referrer!=null){
				AppUtils.saveInstallReferrer(context,referrer);
				LogUtils.logCrashlytics("Adobe SDK OFM "+referrer);
				Analytics.processReferrer(context,intent);
			}
		}catch(Exception e){e.printStackTrace();}
	}

}
