// Stand-in for MoEngage's MoEPushHelper, not the real SDK. A payload marked
// push_from=moengage is shown as a notification (gcm_title, gcm_alert) whose tap opens the
// activity named in gcm_activityName, else the app's launcher, with every payload key as an extra.
// Of the push-permission calls (updatePushPermissionRequestCount, pushPermissionResponse,
// setUpNotificationChannels, requestPushPermission) only the counts and answers are kept.
package com.moengage.pushbase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.moengage.core.Logger;

import java.util.Map;

public class MoEPushHelper {

    private static final MoEPushHelper INSTANCE = new MoEPushHelper();
    private static final String CHANNEL = "moe_default_channel";

    private int permissionRequestCount;
    private Boolean permissionGranted;

    public static MoEPushHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void updatePushPermissionRequestCount(Context context, int count) {
        permissionRequestCount += count;
    }

    public synchronized void pushPermissionResponse(Context context, boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Only logs here: the one channel is made in handlePushPayload when a push is shown, whereas
     * the SDK creates its notification channels in this call.
     */
    public void setUpNotificationChannels(Activity activity) {
        Logger.v("notification channels set up");
    }

    public void requestPushPermission(Activity activity) {
        Logger.v("push permission requested");
    }

    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }

    public void handlePushPayload(Context context, Map<String, String> payload) {
        Logger.v("push payload " + payload);
        if (!isFromMoEngagePlatform(payload)) return;
        String target = payload.get("gcm_activityName");
        Intent open = target != null ? new Intent().setClassName(context, target)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) return;
        for (Map.Entry<String, String> entry : payload.entrySet()) open.putExtra(entry.getKey(), entry.getValue());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The small icon is a fixed platform drawable and no colour or large icon is set, whereas
        // the SDK draws its notifications with the icons and colour given in NotificationConfig.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(payload.get("gcm_title"))
                .setContentText(payload.get("gcm_alert"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
