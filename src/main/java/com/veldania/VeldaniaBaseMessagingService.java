package com.veldania;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.Logger;
import com.moengage.push.PushManager;
import com.moengage.pushbase.MoEPushHelper;

import java.util.Map;

/**
 * Base class for handling FCM messages.
 * <p>
 * MoEngage payloads are passed on to the MoEngage SDK; AppsFlyer uninstall-tracking
 * messages are ignored.
 */
@SuppressWarnings("unused")
public class VeldaniaBaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = VeldaniaBaseMessagingService.class
			.getSimpleName();
	
	/**
	 * Hands MoEngage messages to the MoEngage SDK, skips AppsFlyer uninstall-tracking messages.
	 *
	 * @param remoteMessage FCM message
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Any exception is logged and swallowed here, so a malformed payload never escapes the
		// callback.
		try {
			if (remoteMessage == null) {
				Logger.e("VeldaniaBaseMessagingService:onMessageReceived : RemoteMessage Null");
				return;
			}
			// The uninstall-tracking check runs before the MoEngage check, so these messages
			// return early and never reach the MoEngage SDK.
			if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
				Logger.e("VeldaniaBaseMessagingService:onMessageReceived : RemoteMessage af-uinstall-tracking");
				return;
			}

            Map<String, String> remoteMessageDataMap = remoteMessage.getData();
            /*
             * Check if the push is from MoEngage platform. If not, handle it accordingly.
             * */
            if (MoEPushHelper.getInstance()
                    .isFromMoEngagePlatform(remoteMessageDataMap)) {
                Logger.v("VeldaniaBaseMessagingService onMessageReceived() : MoEngage Push Received, Will try to show notification.");
                MoEPushHelper.getInstance()
                        .handlePushPayload(getApplicationContext(),
                                remoteMessageDataMap);
            } else {
                // Non-MoEngage payloads are only logged and otherwise dropped.
                Logger.v("VeldaniaBaseMessagingService onMessageReceived() : Not a MoEngage Payload, will try to trigger the callback if required.");
            }

		} catch (Exception e) {
			Logger.e(TAG + ": onMessageReceived() : Exception ", e);
		}
	}
	
	/**
	 * Called when the FCM token is refreshed; passes the new token to MoEngage and AppsFlyer.
	 *
	 * @param token current FCM token
	 */
	@Override
	public void onNewToken(String token)
	{
		try {
			Logger.v(TAG + ": onNewToken() : Push Token " + token);
			// Both token updates share one try block, so if the MoEngage refresh throws, the
			// AppsFlyer update is skipped for this token.
			PushManager.getInstance().refreshToken(getApplicationContext(), token);
			Logger.v(TAG + ":AppsFlyerLib: onNewToken() : Push Token " + token);
			AppsFlyerLib.getInstance().updateServerUninstallToken(
                    getApplicationContext(), token);
		}
		catch (Exception e) {
			Logger.f(TAG + ": onNewToken() : Exception ", e);
		}
	}
}
