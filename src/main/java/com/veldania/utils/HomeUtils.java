/*
 * Looks up the zone code for a device location through an SOA request and stores it in preferences
 * under Constants.currentZoneCode.
 */
package com.veldania.utils;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtils {

	public static void getUserZone(final Context context, final Location location) {

		NetworkRequest<String> networkRequest = new NetworkRequest<String>(context, new NetworkRequest.ResponseListener<String>() {
			@Override
			public String parseData(String json) throws JSONException {
				try {
					JSONObject data = JsonUtils.getJsonObject("data", new JSONObject(json));
					return JsonUtils.optString("zone", data);
				} catch (Exception e) {
					LogUtils.logException(e);
					// Any parse failure yields null, so onResponse leaves the previously stored
					// zone untouched; request errors are likewise ignored.
					return null;
				}
			}

			@Override
			public void onResponse(String zoneCode) {
				if (AppUtils2.isNotEmpty(zoneCode)) {
					PrefsHelper.putString(context, Constants.currentZoneCode, zoneCode);
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
		networkRequest.setSoaRequest(true);
		networkRequest.setRequestMethod(Request.Method.GET);
		// location must be non-null, since its coordinates are read before the request is sent.
		networkRequest.execute(new SOAUrlBuilder(). getZoneApiURL(location.getLatitude(), location.getLongitude()));
	}
}
