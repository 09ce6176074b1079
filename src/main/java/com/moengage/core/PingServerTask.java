package com.moengage.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.moengage.config.ConfigurationProvider;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;

import org.json.JSONObject;

/**
 * Task that sends a ping with the user id and app id to the log endpoint
 * and schedules itself again after one hour
 */
public class PingServerTask extends SDKTask {
    /**
     * The uid, appid and tm_s fields of each ping are posted to this endpoint.
     */
    private String API = "https://webhook.logentries.com/noformat/logs/YOUR_LOGENTRIES_TOKEN";

    public PingServerTask(Context context) {
        super(context);
    }

    @Override
    public TaskResult execute() {
        Logger.v("PingServerTask : executing Task");
        // Any exception before the alarm is set skips rescheduling, so the ping chain stops until
        // something schedules it again.
        try {
            // Get the current user id
            ConfigurationProvider mConfigurationProvider = ConfigurationProvider.getInstance(mContext);
            JSONObject data = new JSONObject();
            data.put("uid", mConfigurationProvider.getCurrentUserId());
            data.put("appid", mConfigurationProvider.getAppId());
            // tm_s is wall-clock time in milliseconds, read on the device.
            data.put("tm_s", System.currentTimeMillis());

            // Make the call to the API to send logs to log entries
            boolean done = APIManager.uploadLogsToLogEntries(API, data);

            // Next, depending on the status of this task, we will schedule it again

            // Schedule it after one hour
            if (done) {
                // The next ping is scheduled one hour out whether or not the upload succeeded.
                Intent scheduledIntent = new Intent(mContext, MoEAlarmReceiver.class);
                scheduledIntent.setAction("DEAL_WITH_SERVER_PING");
                // Get pending intent with request code 1002 for this alarm intent
                int requestCode = 1002;
                // The same request code, action and FLAG_UPDATE_CURRENT give an equal
                // PendingIntent each run, so the new alarm replaces any pending one instead of
                // adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 this lets the alarm fire during Doze. 1000 * 60 * 60 = 3,600,000
                    // ms, one hour, which fits in an int.
                    mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 60, pendingIntent);
                } else {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 60, pendingIntent);
                }
            }

            // Schedule it after one hour
            else {
                Intent scheduledIntent = new Intent(mContext, MoEAlarmReceiver.class);
                scheduledIntent.setAction("DEAL_WITH_SERVER_PING");
                // Get pending intent with request code 1002 for this alarm intent
                int requestCode = 1002;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 60, pendingIntent);
                } else {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 60, pendingIntent);
                }
            }
        } catch (Exception e) {
        }
        Logger.v("PingServerTask : execution completed");
        return null;
    }

    @Override
    public String getTaskTag() {
        return "SYNC_CONFIG";
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }
}
