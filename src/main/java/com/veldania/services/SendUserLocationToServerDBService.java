/*
 * Sends queued user location points to the server in a background IntentService. When a user_id is
 * stored, it reads all lat/lon rows from SQLite and wraps them with source "app_geo" and the uid.
 * It POSTs them to the SOA location URL with retry enabled. Rows are deleted only when the
 * response's message field equals "success", ignoring case. With no user_id the stored rows are
 * deleted without being sent.
 */
package com.veldania.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.db.SQLiteDbHelper;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.SOAUrlBuilder;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendUserLocationToServerDBService extends IntentService{
	private static final String TAG=SendUserLocationToServerDBService.class.getSimpleName();

	public SendUserLocationToServerDBService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		JSONObject postData = null;
		JSONArray arrLatLon = null;
		String userId = PrefsHelper.getString(SendUserLocationToServerDBService.this, "user_id", "");

		if (userId.length() > 0) {
			try {
				arrLatLon = SQLiteDbHelper.getInstance(SendUserLocationToServerDBService.this).getUserLatLonData();
				// AppUtils2.isNotEmpty decides together with the length check whether the database
				// is closed here when no points were read.
				if (AppUtils2.isNotEmpty(arrLatLon) && arrLatLon.length() == 0) {
					SQLiteDbHelper.getInstance(SendUserLocationToServerDBService.this).close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				arrLatLon = null;
			}

			// A failed read or an empty table leaves postData null, so no request is made.
			if (arrLatLon != null && arrLatLon.length() > 0) {
				try {
					postData = new JSONObject();
					postData.put("geoPoint", arrLatLon);
					postData.put("source", "app_geo");
						postData.put("uid", userId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (postData != null) {
				NetworkRequest.ResponseListener<String> responseInterface = new NetworkRequest.ResponseListener<String>() {

					@Override
					public void onResponse(String response) {

					}

					@Override
					public void onError(VolleyError error) {
						// On a network error the queued rows are kept, so they are sent again on a
						// later run.
						stopService();
					}

					@Override
					public String parseData(String response) {
						if (response != null) {
							try {

								JSONObject mainObject = new JSONObject(response);
								String msg = JsonUtils.optString("message", mainObject);
								// Deletion happens while parsing the response, so rows are removed
								// only after the server confirms. A missing or different message
								// leaves them queued.
								if (msg != null && msg.equalsIgnoreCase("success")) {
									clearUserLatLonHistoryFromDB();
								}

							} catch (Exception e) {
								LogUtils.logException(e);
							}
						}
						return response;
					}
				};

				// The server takes an array of payloads. For example the body is
				// [{"geoPoint":[...],"source":"app_geo","uid":"42"}].
				String body = "[" + postData.toString() + "]";

				NetworkRequest<String> networkRequest = new NetworkRequest<String>(getApplicationContext(), String.class, responseInterface);

				// POST
				networkRequest.setRequestMethod(Request.Method.POST);
				networkRequest.setBody(body);
				networkRequest.setRetry(true);
				networkRequest.setSoaRequest(true);

				String url = new SOAUrlBuilder().getUrlForUserLocationToServer();

				networkRequest.execute(url);
			}
		} else {
			clearUserLatLonHistoryFromDB();
		}
	}

	/**
	 * Deletes all stored points, closes the database and stops the service. An SQLException is
	 * only printed and skips the stop.
	 */
	private void clearUserLatLonHistoryFromDB() {
		try {
			SQLiteDbHelper.getInstance(SendUserLocationToServerDBService.this).deleteUserLatLonData();
			SQLiteDbHelper.getInstance(SendUserLocationToServerDBService.this).close();
			stopService();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    private void stopService() {
        try {
            stopSelf();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
	
}
