/*
 * Handles push messages delivered through the GCM client library. Registration stores the id in a
 * static field and in preferences, then reports the device through NetworkRequests. Messages that
 * MoEngage recognises are passed to its push handler. Other messages are shown only while the
 * "show_push_for_chat" preference is on (default true). Their "m" extra is parsed as JSON and
 * appended to a per-merchant history kept in preferences under "chat_notification_holder". That
 * history then sets the title, text and launch extras of one notification with id 0.
 */
package com.veldania.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.moengage.push.MoEngageNotificationUtils;
import com.moengage.push.PushManager;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.bean.home.PushBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCM";
	public static final String SENDER_ID = "805385061627";
	/**
	 * Set on each registration callback and left unchanged on unregistration.
	 */
	public static String Registration_ID = "";
	public static boolean isMessage = false;
	private Intent notificationIntent;
	PushBean pushObj;
	boolean isMoEngageNotification = false;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {

		try {

			LogUtils.logInfoTag(TAG, "Regsited: registrationId=" + registrationId);
			// The id is kept in the static field and also persisted under "reg_id" before
			// NetworkRequests.sendDeviceRegistration runs.
			Registration_ID = registrationId;

			/** Getting android_id of device **/
			PrefsHelper.putString(this, "reg_id", registrationId);
			// device_id is only logged; the registration request is sent by NetworkRequests
			// without it being passed in.
			String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			LogUtils.logErrorTag("device_id", device_id);
			NetworkRequests.sendDeviceRegistration(context);

		} catch (Exception e) {
		}

	}

	/**
	 * Method called on device un registered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LogUtils.logInfoTag(TAG, "onUnregistered: registrationId=" + registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {

			if (!MoEngageNotificationUtils.isFromMoEngagePlatform(intent)) {
				// When the preference is off, the message is dropped: nothing is stored in the
				// history and nothing is shown.
				if (PrefsHelper.getBoolean(this, "show_push_for_chat", true)) {
					this.isMoEngageNotification = false;
					String message = intent.getStringExtra("m");
					genrateGCMNotification(this, message);
				}

			} else {

				PushManager.getInstance().getPushHandler()
						.handlePushPayload(getApplicationContext(), intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The holder is a JSON array of single-key objects, each mapping an hbId to that merchant's
	 * messages in arrival order, for example [{"a":[m1]},{"b":[m2,m3]}]. If an entry for hbId
	 * exists, the message is appended to it. Otherwise a new entry is added at the end. The
	 * updated holder is saved and returned, so its length is the number of distinct merchants.
	 */
	private JSONArray manageGCMPushnotification(Context context, JSONObject jsonObject, String hbId) {
		JSONArray holderArray = null;
		GoogleTracker googleTracker = new GoogleTracker();
		String holder_json = PrefsHelper.getString(context, "chat_notification_holder", null);
		if (holder_json != null && holder_json.length() > 0) {
			try {
				holderArray = new JSONArray(holder_json);
				for (int i = 0; i < holderArray.length(); i++) {
					JSONObject object = holderArray.getJSONObject(i);
					// Stops at the first matching entry, so an hbId appears in at most one entry
					// once this method has added it.
					if (object.has(hbId)) {
						holderArray.getJSONObject(i).getJSONArray(hbId).put(jsonObject);
						PrefsHelper.putString(this, "chat_notification_holder", holderArray.toString());
						return holderArray;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			holderArray = new JSONArray();
		}

		// Reached when there is no stored holder or no entry for hbId. For example, [{"a":[m1]}]
		// with hbId "b" becomes [{"a":[m1]},{"b":[m2]}].
		JSONObject entry = new JSONObject();
		JSONArray array = new JSONArray();
		array.put(jsonObject);

		try {
			entry.put(hbId, array);
			holderArray.put(entry);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PrefsHelper.putString(this, "chat_notification_holder", holderArray.toString());

		return holderArray;
	}

	/* generates custom Notification */
	public void genrateGCMNotification(Context context, String message) {
		PendingIntent pIntent = null;
		Notification notification = null;
		// Starts with a leading space so that a merchant count or merchant name can be prefixed
		// directly.
		String title = " replied to your queries";
		String tempMsg = null;

		JSONArray currentArray = null;
		JSONObject jObj = null;

		try {
			jObj = new JSONObject(message);
			// The message must contain hbId and mName; launch extras also need cId. If the JSON
			// can't be parsed, jObj stays null and no notification is shown.
			currentArray = manageGCMPushnotification(context, jObj, jObj.getString("hbId"));
			int size = currentArray.length();
			// With two merchants in the holder the title becomes "2 Merchants replied to your
			// queries" and tempMsg stays null, so the notification has no body text.
			if (size > 1) {
				title = currentArray.length() + " Merchants" + title;
			} else if (currentArray.length() == 1) {
                // With one merchant, every stored message for that hbId is joined with newlines,
                // so the body shows the whole conversation history, not only the newest message.
                JSONArray array = currentArray.getJSONObject(0).getJSONArray(jObj.getString("hbId"));
                title = jObj.getString("mName") + title;
                for (int i = 0; i < array.length(); i++) {
                    if (tempMsg == null) {
                        tempMsg = array.getJSONObject(i).getString("msg");
                    } else {
                        tempMsg = tempMsg + "\n" + array.getJSONObject(i).getString("msg");
                    }
                }

            } else {
                title = jObj.getString("mName") + title;
            }
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (jObj != null) {
			try {
				Intent notificationIntent = new Intent(context, HomeActivity.class);

				if (currentArray != null) {
					try {
						notificationIntent.putExtra("COUNT", currentArray.length());
						notificationIntent.putExtra("bName", jObj.getString("mName"));
						notificationIntent.putExtra("bId", jObj.getString("hbId"));
						// If any of these keys is missing, the method returns before building or
						// posting anything.
						notificationIntent.putExtra("cId", jObj.getString("cId"));
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}

				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 and FLAG_CANCEL_CURRENT make each new message replace the
				// previous pending intent. The activity therefore always opens with the latest
				// COUNT and ids.
				pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				int icon = R.drawable.app_icon;
				long when = System.currentTimeMillis();
				int largeIcon = R.drawable.app_icon;
                // From Lollipop on, the small icon uses a separate notification drawable; the
                // large icon is always the app icon.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    icon =  R.drawable.notification_logo_icon;
                }

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "merchant_replies");
				notification = builder
						.setContentTitle(title)
						.setContentText(tempMsg)
						.setSmallIcon(icon)
						.setContentIntent(pIntent)
						.setLargeIcon(
								BitmapFactory.decodeResource(context.getResources(), largeIcon))
						.setAutoCancel(true)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(tempMsg))
						.setWhen(when).build();

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The "merchant_replies" channel must exist before notify, since the builder posts
				// to that channel id.
				AppUtils2.createNotificationChannel(notificationManager, "merchant_replies", "Replies");

				// A fixed id of 0 means each message replaces the previously shown notification
				// rather than adding another.
				notificationManager.notify(0, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method called on Error
	 * */
	@Override
	protected void onError(Context context, String errorId) {

		LogUtils.logErrorTag(TAG, "onError: errorId=" + errorId);

	}

}
