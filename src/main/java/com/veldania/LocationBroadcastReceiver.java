/*
 * Switches between a day and a night repeating alarm, each of which fires StartLocationReceiver,
 * based on the current hour. Each broadcast reads the day and night intervals in minutes from
 * preferences and converts them to milliseconds. It then cancels the other period's alarm by its
 * request code (101 for day, 102 for night) and registers an inexact repeating RTC_WAKEUP alarm
 * for the current period. The two cancel helpers are public static and need only a Context,
 * because they rebuild the same intent and request code the alarm was set with.
 */
package com.veldania;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.veldania.receivers.StartLocationReceiver;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocationBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Interval in milliseconds, recomputed on every onReceive; it stays 0 until the first
     * computation.
     */
    private int DAY_LOCATION_REFRESH_FREQUENCY = 0;
    private int NIGHT_LOCATION_REFRESH_FREQUENCY = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Date present = new Date();
            SimpleDateFormat hour24 = new SimpleDateFormat("HH", Locale.ENGLISH);
            // "HH" gives the hour as 00–23, so 14:30 yields 14.
            int currentHour = Integer.parseInt(hour24.format(present));

            // The preference is in minutes, and a stored empty string falls back to 120; for
            // example "30" becomes 30 * 60000 = 1,800,000 ms. A non-numeric value throws
            // NumberFormatException before any alarm is touched, so nothing changes.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "getuserlocationdayinterval", "120")))
                DAY_LOCATION_REFRESH_FREQUENCY = 60000 * Integer.parseInt(PrefsHelper.getString(context, "getuserlocationdayinterval", "120"));
            else
                DAY_LOCATION_REFRESH_FREQUENCY = 120 * 60000;

            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "getuserlocationnightinterval", "240")))
                NIGHT_LOCATION_REFRESH_FREQUENCY = 60000 * Integer.parseInt(PrefsHelper.getString(context, "getuserlocationnightinterval", "240"));
            else
                NIGHT_LOCATION_REFRESH_FREQUENCY = 240 * 60000;

            // Day covers hours 9 through 22; from 23:00 to 08:59 the night branch runs.
            if (9 <= currentHour && currentHour < 23) {
                // Cancelling the night alarm first means only the day alarm keeps repeating.
                cancelNightRepeatingAlarms(context);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);

                Intent locationIntent = new Intent(context, StartLocationReceiver.class);
                // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with request code 101
                // before the alarm is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // A trigger time of 0 is already past, so the first fire comes as soon as the
                // system allows, then roughly every DAY_LOCATION_REFRESH_FREQUENCY ms. The system
                // may shift fires because the alarm is inexact.
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, DAY_LOCATION_REFRESH_FREQUENCY, pendingIntent);
            } else {
                cancelDayRepeatingAlarms(context);
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 0);

                Intent locationIntent = new Intent(context, StartLocationReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Same scheduling as the day branch, using request code 102 and the night
                // interval.
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, NIGHT_LOCATION_REFRESH_FREQUENCY, pendingIntent);
            }
        } catch (Exception e) {
            // Any failure, including a bad interval preference, is logged and swallowed, so the
            // receiver returns normally.
            LogUtils.logException(e);
        }
    }

    /**
     * AlarmManager matches the alarm to cancel by the receiver intent and request code, which is
     * 102 here, the code the night alarm is set with.
     */
    public static void cancelNightRepeatingAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent locationIntent = new Intent(context, StartLocationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Same matching rule as the night cancel, using the day alarm's request code 101.
     */
    public static void cancelDayRepeatingAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent locationIntent = new Intent(context, StartLocationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, locationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
