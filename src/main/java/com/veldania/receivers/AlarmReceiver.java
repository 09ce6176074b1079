package com.veldania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("Offline", "onReceive AlarmReceiver");
		// Defaults to true, so if the flag was never stored no reminder is shown; only an explicit
		// false triggers the notification.
		boolean isPaymentDone = PrefsHelper.getBoolean(context, "is_payment_done", true);
    	
		// Remind the user about the items left in the cart when the payment was not completed
		if (!isPaymentDone) {
    		AppUtils2.showNotification(context, "Make them yours now!", "Items in your Cart. Shop Now!", (int)System.currentTimeMillis()/1000);
    	}
	}

}
