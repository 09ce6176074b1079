package com.veldania.receivers;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.veldania.services.FusedLocationService;
import com.veldania.services.SendUserLocationToServerDBService;

/**
 * 
 * @receiver StartLocationReceiver
 * 
 *           to start requesting location when this receiver is triggered.
 *
 */
public class StartLocationReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// Starts the plain mode, which stores coordinates rather than resolving an address.
			// Any exception is printed and swallowed.
			FusedLocationService.getInstance(context).startLocationProcess();
			// Each tick also uploads the points stored since the last one.
			startWakefulService(context, new Intent(context, SendUserLocationToServerDBService.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
