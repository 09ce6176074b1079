/*
 * Bound service that takes its work as Messenger messages and starts a MoETask for each one,
 * picking the task by the message's integer code and pairing it with one of the TaskCallback
 * fields. Instance flags keep server sync, the in-app check, the install trigger and the
 * self-handled query from being started again while they are set. currentActivityName is written
 * by the activity-start message and read when choosing an in-app to show. Helper methods broadcast
 * nudge add or remove intents, pre-load widget images, and report advertising id changes as user
 * attribute events.
 */
package com.moe.pushlibrary.internal;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.moe.imageLib.ImageCacheConfig;
import com.moe.imageLib.ImageLoader;
import com.moe.pushlibrary.PushHelper;
import com.moe.pushlibrary.utils.CommonUtils;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.models.InAppMessage;
import com.moengage.config.AdvertisingInfoProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Service that runs the tasks sent to it through its Messenger:
 * activity start/stop, event tracking, in-app messages,
 * notification clicks and device registration
 * </p>
 */
public class MoEService extends Service {

    /**
     * Set by message code 7 and cleared by resetState; while it is null, selectInAppToShow returns
     * no regular in-app and only sends nudge broadcasts.
     */
    private String currentActivityName = null;
    /**
     * Set when code 5 starts a sync; while it is set, further code 5 messages are only logged, and
     * resetState is the only place in this class that clears it.
     */
    boolean serverSyncInProgress = false;
    /**
     * Set by the first code 13 message; resetState leaves it set, so later install messages start
     * no task.
     */
    boolean installTriggered = false;
    /**
     * Guards code 11 so that a second check is not started while the flag is set; resetState does
     * not clear it.
     */
    boolean inAppCheckInProgress = false;
    /**
     * Guards code 16 so that the self-handled query runs once while the flag is set; resetState
     * does not clear it.
     */
    boolean selfHandledQueried = false;


    static boolean debugEnabled = CommonUtils.isDebugEnabled();
    static int sessionCount = 0;
    /**
     * Static, so every instance shares it; syncAdvertisingInfo clears it at the start and sets it
     * again in some branches, and resetState forces it back to true.
     */
    static boolean syncReady = true;

    /**
     * onBind hands this Messenger's binder to clients, and the messages they send are handled by
     * RegisterClickListener, which is given this service.
     */
    final Messenger messenger = new Messenger(new RegisterClickListener(this));

    /**
     * Each callback holds this service, and handleTask wraps it in a new MoETask per message, with
     * the callback's first type parameter as the task input.
     */
    TaskCallback<Event, Void> trackEventCallback = new TrackEventCallback(this);
    TaskCallback<Event, InAppMessage> autoTriggerCallback = new AutoTriggerCallback(this);
    TaskCallback<String, Void> activityStartCallback = new ActivityStartCallback(this);
    TaskCallback<String, Void> activityStopCallback = new ActivityStopCallback(this);
    TaskCallback<Void, InAppMessage> inAppCheckCallback = new InAppCheckCallback(this);
    TaskCallback<Void, InAppMessage> inAppSyncCallback = new InAppSyncCallback(this);
    TaskCallback<Void, Boolean> interactionSyncCallback = new InteractionSyncCallback(this);
    TaskCallback<Long, Void> notificationClickCallback = new LogoClickListener(this);
    TaskCallback<InAppMessage, Void> inAppClickCallback = new CloseDialogListener(this);
    TaskCallback<Void, Boolean> deviceAddCallback = new DeviceAddCallback(this);
    TaskCallback<InAppMessage, Void> inAppShownCallback = new InAppShownCallback(this);
    TaskCallback<GeoLocation, Void> geoFenceCallback = new GeoFenceCallback(this);
    TaskCallback<Void, InAppMessage> installCallback = new InstallCallback(this);
    TaskCallback<String, Void> uboxItemClickCallback = new UboxItemClickCallback(this);
    TaskCallback<Void, InAppMessage> selfHandledCallback = new SelfHandledCallback(this);


    /**
     * Loads every non-empty widget imageUrl into parsedMessage.image and returns the message, or
     * null as soon as one image fails to load; each image overwrites the one before, so the last
     * widget's image is kept.
     */
    private InAppMessage cacheWidgetImages(InAppMessage parsedMessage, Context context) {
        // HTML in-apps (type 3) have no widget images to pre-cache
        if (parsedMessage != null && parsedMessage.type != 3) {
            JSONObject payload = parsedMessage.payload;
            if (payload != null && payload.has("widgets")) {
                try {
                    JSONArray widgets = payload.getJSONArray("widgets");
                    if (widgets != null) {
                        int widgetsLength = widgets.length();
                        for (int i = 0; i < widgetsLength; i++) {
                            JSONObject widgetPayload = widgets.getJSONObject(i);
                            if (widgetPayload.has("imageUrl")) {
                                String imageUrl = widgetPayload.getString("imageUrl");

                                //download the image
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    //set the image cache config
                                    ImageCacheConfig config = new ImageCacheConfig(context, "moe_images");
                                    config.setMemoryCachePercentage(0.25f);
                                    //create image loader
                                    ImageLoader imageLoader = new ImageLoader(context, -1);
                                    imageLoader.setCacheConfig(config);
                                    // A failed load discards the whole message even if earlier
                                    // widgets loaded, and break stops the loop, so no later widget
                                    // is tried.
                                    parsedMessage.image = imageLoader.load(imageUrl);
                                    if (parsedMessage.image == null) {
                                        imageLoader.display(imageUrl, null);
                                        if (debugEnabled)
                                            Log.e(PushHelper.TAG, "MoEService:callbackCheckInApp: Failed to download image.. so skip");
                                        parsedMessage = null;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error the message is still returned, with whatever image was set
                    // before the error.
                    if (debugEnabled)
                        Log.e(PushHelper.TAG, "MoEService:callbackCheckInApp: preCaching", e);
                }

            }
        }
        return parsedMessage;
    }

    /**
     * Example: with the list [nudge A for this activity, B eligible but its image fails, C
     * eligible], A gets an add broadcast, B is dropped by cacheWidgetImages, and C is returned,
     * because a null result lets the next eligible message be tried.
     */
    private InAppMessage selectInAppToShow(ArrayList<InAppMessage> parsedInAppMessages, Context context) {
        if (parsedInAppMessages == null || parsedInAppMessages.size() == 0)
            return null;


        if (debugEnabled)
            Log.d(PushHelper.TAG, "MoEService: Number of in app messages found : " + parsedInAppMessages.size());

        InAppMessage parsedMessage = null;
        for (InAppMessage inAppMessage : parsedInAppMessages) {
            if (inAppMessage != null) {
                if (inAppMessage.isNudge()) {
                    if (InAppUtils.isNudgeForActivity(inAppMessage, currentActivityName)) {
                        Intent intent = new Intent("com.moengage.widget.nudge.REGISTER_INAPP");
                        intent.putExtra("payload_inapp", inAppMessage);
                        intent.putExtra("NUDGE_ADD", true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        if (debugEnabled)
                            Log.d(PushHelper.TAG, "MoEService: parseAndReturnInAppToShow found nudge sending broadcast for : " + inAppMessage.cid);
                    } else {
                        Intent intent = new Intent("com.moengage.widget.nudge.REGISTER_INAPP");
                        intent.putExtra("payload_inapp", inAppMessage);
                        intent.putExtra("NUDGE_REMOVE", true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        if (debugEnabled)
                            Log.d(PushHelper.TAG, "MoEService: parseAndReturnInAppToShow REMOVING nudge sending broadcast for : " + inAppMessage.cid);

                    }
                    // A nudge never becomes the returned message; it is only registered or removed
                    // through a local broadcast.
                    continue;
                }
                if (currentActivityName != null && InAppUtils.canShowInApp(inAppMessage, context, currentActivityName)) {
                    // continue rather than break, so that nudges later in the list still get their
                    // broadcasts after a message has been chosen.
                    if (parsedMessage != null) {
                        continue;
                    }
                    if (debugEnabled)
                        Log.d(PushHelper.TAG, "MoEService:parseAndReturnInAppToShow--> Found in app message to show");
                    parsedMessage = cacheWidgetImages(inAppMessage, context);
                }
            }
        }

        return parsedMessage;
    }


    /**
     * syncReady stays false only on an early return or when both the id and the limit-ad-tracking
     * value changed; for example, a new id with an unchanged LAT value sends MOE_GAID, and then
     * the else branch of the second check sets syncReady back to true.
     */
    private void syncAdvertisingInfo(Context context) {
        syncReady = false;
        AdvertisingInfoProvider advertisingInfoProvider = AdvertisingInfoProvider.getInstance();

        // Opting out returns before any id is read or saved, and leaves syncReady false.
        if (advertisingInfoProvider.isOptedOut(context)) {
            if (debugEnabled) {
                Log.e(PushHelper.TAG, "Opted out of GAID Collection");
            }
            return;
        }

        if (!CommonUtils.isPlayServicesAvailable(context)) {
            if (debugEnabled) {
                Log.e(PushHelper.TAG, "Google Play Services is NOT Available");
            }
            return;
        }

        String existingAdvertisingId = advertisingInfoProvider.getAdvertisingId(context);
        int existingIdType = advertisingInfoProvider.getAdvertisingIdType(context);

        AdvertisingInfo advertisingInfo = InAppUtils.getAdvertisingInfo(context);

        if (advertisingInfo != null) {
            // True when the new id is non-empty and the stored id is empty or different; the
            // stored id must not be null, because calling equals on null throws.
            if ((!TextUtils.isEmpty(advertisingInfo.getId()) && (existingAdvertisingId.equals("") || !advertisingInfo
                    .getId().equals(existingAdvertisingId)))) {
                setUserAttribute("MOE_GAID", advertisingInfo.getId(), context);
                advertisingInfoProvider.saveAdvertisingId(context, advertisingInfo.getId());
            } else {
                syncReady = true;
            }

            // The new LAT value is compared with the stored id type and, when they differ, is sent
            // as a string attribute and then saved.
            if (advertisingInfo.getLimitAdTracking() != existingIdType) {
                setUserAttribute("MOE_ISLAT", Integer.toString(advertisingInfo.getLimitAdTracking()), context);
                advertisingInfoProvider.saveAdvertisingIdType(context, advertisingInfo.getLimitAdTracking());
            } else {
                syncReady = true;
            }
        } else {
            syncReady = true;
        }
    }

    /**
     * Each case reads msg.obj as the type its task expects, so a sender must pair every code with
     * an object of that type, or the cast throws ClassCastException.
     */
    private void handleTask(Message msg) {
        switch (msg.what) {
            case 7:
                // Stored before the start task runs, so later in-app selection in this service
                // uses the new activity.
                currentActivityName = (String) msg.obj;
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# performing task related to activity start mCount: " + PushHelper.activityCount + " mCurrentActivityName: " + currentActivityName);
                MoETask<String, Void> startTask = new MoETask<>(activityStartCallback, currentActivityName, getApplicationContext());
                startTask.execute();
                break;

            case 8:
                String stoppedActivityName = (String) msg.obj;
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# activity stopped, mCount: " + PushHelper.activityCount + " stoppedActivity: " + stoppedActivityName);
                MoETask<String, Void> stopTask = new MoETask<>(activityStopCallback, stoppedActivityName, getApplicationContext());
                stopTask.execute();
                break;

            case 5:
                // Logged without the debug check, so repeated sync requests always show up in the
                // log.
                if (serverSyncInProgress) {
                    Log.e(PushHelper.TAG, "MoEService:TASK# Server sync is already in progress");
                } else {
                    serverSyncInProgress = true;
                    if (debugEnabled)
                        Log.d(PushHelper.TAG, "MoEService:TASK# sync in app messages event & get geo fences wifh required");
                    MoETask<Void, InAppMessage> inAppMessageMoETask = new MoETask<>(inAppSyncCallback, null, getApplicationContext());
                    inAppMessageMoETask.execute();

                    // The geofence task runs with a null location, and only when the app holds the
                    // fine location permission; otherwise only the in-app sync runs.
                    if (CommonUtils.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (debugEnabled) {
                            Log.d(PushHelper.TAG, "MoEService:TASK# has fine location permission ");
                        }
                        new MoETask<>(geoFenceCallback, null, getApplicationContext()).execute();
                    } else {
                        if (debugEnabled) {
                            Log.d(PushHelper.TAG, "MoEService: serversync -> no fine location permission");
                        }
                    }
                }
                break;

            case 2:
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# device ADD: " + msg.what);
                MoETask<Void, Boolean> addDeviceTask = new MoETask<>(deviceAddCallback, null, getApplicationContext());
                addDeviceTask.execute();
                break;

            case 9:
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# perfomring task related to notification clicked");

                // obj must be a String holding a decimal long; for example "123" becomes 123L,
                // while a non-numeric string throws NumberFormatException.
                Long logoId = Long.parseLong((String) msg.obj);
                MoETask<Long, Void> notificationClickTask = new MoETask<>(notificationClickCallback, logoId, getApplicationContext());
                notificationClickTask.execute();
                break;

            case 10:
                if (debugEnabled) {
                    Log.d(PushHelper.TAG, "MoEService:TASK# Sending interaction data because the controller asked me to");
                }
                new MoETask<>(interactionSyncCallback, null, getApplicationContext()).execute();
                break;

            case 3:
                Event event = (Event) msg.obj;
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# track event: " + event.details);
                new MoETask<>(trackEventCallback, event, getApplicationContext()).execute();
                break;

            case 4:
                InAppMessage shownMessage = (InAppMessage) msg.obj;
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# in app shown: " + shownMessage.cid);
                new MoETask<>(inAppShownCallback, shownMessage, getApplicationContext()).execute();
                break;

            case 6:
                // Reuses the event variable declared in case 3, which is allowed because all the
                // cases share the switch block's scope.
                event = (Event) msg.obj;
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# autro trigger event: " + event.details);
                new MoETask<>(autoTriggerCallback, event, getApplicationContext()).execute();
                break;

            case 11:
                // A code 11 message that arrives while the flag is set is ignored with no log.
                if (!inAppCheckInProgress) {
                    inAppCheckInProgress = true;
                    if (debugEnabled)
                        Log.d(PushHelper.TAG, "MoEService:TASK# Checking in app messages to show");
                    new MoETask<>(inAppCheckCallback, null, getApplicationContext()).execute();
                }
                break;

            case 12:
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# Get geo fences for the supplied geo location");
                // Unlike code 5, this passes the caller's GeoLocation to the geofence task and
                // checks no permission.
                GeoLocation location = (GeoLocation) msg.obj;
                MoETask<GeoLocation, Void> geoFenceMoeTask = new MoETask<>(geoFenceCallback, location, getApplicationContext());
                geoFenceMoeTask.execute();
                break;

            case 13:
                // The flag is set before the task starts, so only the first code 13 message
                // reaches the install callback.
                if (!installTriggered) {
                    if (debugEnabled)
                        Log.d(PushHelper.TAG, "MoEService:TASK# Install triggerred");
                    installTriggered = true;
                    MoETask<Void, InAppMessage> installTask = new MoETask<>(installCallback, null, getApplicationContext());
                    installTask.execute();
                }
                break;

            case 14:
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# Inapp message clicked");

                InAppMessage message = (InAppMessage) msg.obj;
                MoETask<InAppMessage, Void> inAppClickedTask = new MoETask<>(inAppClickCallback, message, getApplicationContext());
                inAppClickedTask.execute();
                break;

            case 15:
                if (debugEnabled)
                    Log.d(PushHelper.TAG, "MoEService:TASK# Ubox item clicked");

                String ampId = (String) msg.obj;
                MoETask<String, Void> uboxItemClickTask = new MoETask<>(uboxItemClickCallback, ampId, getApplicationContext());
                uboxItemClickTask.execute();
                break;

            case 16:
                // The flag is set before the task starts, so only the first code 16 message
                // reaches the self-handled callback.
                if (!selfHandledQueried) {
                    selfHandledQueried = true;
                    if (debugEnabled)
                        Log.d(PushHelper.TAG, "MoEService:TASK# Query Self-handled inapps");

                    MoETask<Void, InAppMessage> selfHandledQueryTask = new MoETask<>(selfHandledCallback, null, getApplicationContext());
                    selfHandledQueryTask.execute();
                }
                break;

            default:
                // Unknown codes are logged even when debugging is off, and they start no task.
                Log.d(PushHelper.TAG, "Unknown messages");
        }
    }


    /**
     * The attribute is sent as an EVENT_ACTION_USER_ATTRIBUTE event whose JSON has the one key;
     * for example, ("MOE_ISLAT", "1") becomes {"MOE_ISLAT":"1"}.
     */
    private void setUserAttribute(String attributeKey, String value, Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put(attributeKey, value);
            trackEvent("EVENT_ACTION_USER_ATTRIBUTE", object, context);
        } catch (JSONException e) {
            Log.e(PushHelper.TAG, "MoEService:setUserAttribute", e);
        }
    }

    /**
     * Wraps the tag and JSON in an Event and passes it to the EventTracker singleton for the given
     * context.
     */
    private void trackEvent(String tag, JSONObject obj, Context context) {
        Event event = new Event(tag, obj);
        EventTracker.getInstance(context).trackEvent(event, context);
    }


    /**
     * Clears only the activity name and the sync state; the install, in-app check and self-handled
     * flags keep their values, and because syncReady is static, this resets it for every instance.
     */
    final void resetState() {
        currentActivityName = null;
        syncReady = true;
        serverSyncInProgress = false;
    }

    /**
     * Sends the activity name under ACTIVITY_NAME as an event tagged with the given action; a JSON
     * error is logged and no event is sent.
     */
    final void trackActivityState(String action, String activityName, Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("ACTIVITY_NAME", activityName);
            trackEvent(action, object, context);
        } catch (JSONException e) {
            Log.e(PushHelper.TAG, "MoEService:trackActivityStates", e);
        }
    }

    public MoEService() {
        super();
    }

    /**
     * Every bound client gets the same Messenger binder, so all clients' messages go to the one
     * handler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (debugEnabled)
            Log.d(PushHelper.TAG, "MoEService:bindService called with mCount=" + PushHelper.activityCount);
        return messenger.getBinder();
    }


    @Override
    public void onDestroy() {
        if (debugEnabled)
            Log.d(PushHelper.TAG, "MoEService: service destroyed");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (debugEnabled)
            Log.d(PushHelper.TAG, "MoEService:Unbinding service");
        // Returns the superclass result unchanged.
        return super.onUnbind(intent);
    }


}
