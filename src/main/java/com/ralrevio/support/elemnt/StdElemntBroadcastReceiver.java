/*
 * Receives broadcasts, including a repeating wake-up alarm it schedules for itself, and passes
 * each action with a non-empty name to StdElemntNotificationManager when that manager is
 * available. registerWakeUpAlarm arms the alarm so that WAKEUP_ALARM_ACTION arrives here, and
 * isEnabled reports whether the notification listener service component is switched on.
 */
package com.ralrevio.support.elemnt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

/**
 * Forwards received broadcasts to the StdElemntNotificationManager
 */
public class StdElemntBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "StdElemntNotificationBroadcastReceiver";


    /**
     * Action set on the alarm intent in registerWakeUpAlarm; onReceive forwards it like any other
     * action.
     */
    public static final String WAKEUP_ALARM_ACTION = "com.ralrevio.boltcompanion.BCBgWatchWakeupAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent, or a missing or empty action, ends the call quietly, so the
        // manager only ever sees a usable action name.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null || action.isEmpty()) {
            return;
        }

        Log.v(TAG, "<< onReceive", action);

        // When opt() returns null the broadcast is dropped.
        StdElemntNotificationManager m = StdElemntNotificationManager.opt();
        if (m != null) {
            m.handleIntent(action, intent);
        }
    }

    /**
     * @param context -
     * @return true if the NotificationListenerService is enabled
     */
    public static boolean isEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        ComponentName componentName = new ComponentName(context, StdElemntNotificationListenerService.class);
        int status = pm.getComponentEnabledSetting(componentName);
        // DEFAULT, meaning no runtime override, counts as enabled alongside ENABLED; any other
        // state, such as DISABLED, gives false.
        return status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    public static void registerWakeUpAlarm(Context context) {
        Log.v(TAG, "registerWakeUpAlarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "registerWakeUpAlarm no alarmManager");
        } else {
            // Triggering every time we reach the next quarter day, every 6 hours
            long nextQuarterDayMs = TimeInstant.now().getNextQuarterDay().asMs();
            Intent intent = new Intent(context, StdElemntBroadcastReceiver.class);
            intent.setAction(WAKEUP_ALARM_ACTION);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
            // so AlarmManager replaces the previous alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // RTC alarms fire at wall-clock times but do not wake a sleeping device; inexact
            // repeating lets the system batch the 6-hour repeats, so delivery may drift from the
            // quarter-day marks.
            alarmManager.setInexactRepeating(AlarmManager.RTC, nextQuarterDayMs,
                    TimePeriod.fromHours(6.0).asMs(), pendingIntent);
        }
    }
}
