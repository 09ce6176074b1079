package com.veldania.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.veldania.services.FusedLocationService;
import com.veldania.utils.LogUtils;

/**
 * @service LocationProviderChangedReceiver
 * 
 *          LocationProviderChangedReceiver receiver class which is triggered
 *          when the location providers change; starts the location process
 *          once GPS is enabled
 */
public class LocationProviderChangedReceiver extends BroadcastReceiver {

	private static final String TAG = LocationProviderChangedReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// matches takes a regex. The exact action string still matches itself, so only
		// provider-change broadcasts get through.
		if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {

			try {

				PackageManager pm = context.getPackageManager();
				// Nothing is started without fine-location permission, so the service never runs
				// its checks without it.
				int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());

				if (hasPerm == PackageManager.PERMISSION_GRANTED) {

					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

					// Only GPS being enabled triggers an address lookup. Changes that leave GPS
					// off are ignored.
					if (isGpsEnabled) {
						LogUtils.logInfoTag(TAG, "location provider change GPS " + isGpsEnabled);
						FusedLocationService.getInstance(context).startLocationProcessWithFindingAddress();
					}
				}

			} catch (Exception e) {
				// Errors are logged and not rethrown, so the broadcast always completes.
				LogUtils.logCrashlytics("LocationPRoviderchange " + e.getMessage());
			}
		}

	}

}
