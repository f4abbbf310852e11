/*
 * Relays phone-call, message, email and media notifications to connected Elemnt devices and
 * manages the Android permissions those features need. Call events arrive through handleIntent,
 * which passes phone-state intents to a call helper whose callbacks build StdElemntNotification
 * objects and pass them to onNotification. onNotification keeps a ten-minute history of recent
 * notifications under a lock, then offers each notification to the notification processor of every
 * connected device. The permission checks all depend on the telephony feature or on this app being
 * an enabled notification listener, and the request methods open either the runtime permission
 * prompt or the notification-listener settings screen.
 */
package com.ralrevio.support.elemnt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.R;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManagerBackground;
import com.ralrevio.support.stdprocessors.StdBoltNotifProcessor;
import com.ralrevio.support.stdsensors.StdSensorBgRival;
import com.ralrevio.support.stdsensors.StdSensorBgRivalManager;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.view.UserRequest;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A background manager whose single instance is found through opt(). The lifecycle hooks only log,
 * except onAllStarted.
 */
public class StdElemntNotificationManager extends StdManagerBackground {

    private static final String TAG = "StdElemntNotificationManager";

    /**
     * Cached by opt() once StdApp returns a non-null manager.
     */
    private static StdElemntNotificationManager sInstance;

    /**
     * Lock object that also owns the shared recent-notification list, so every read or write of
     * that list must hold ML.
     */
    protected final MustLock ML = new MustLock();

    /**
     * Turns each call event from the phone-state handler into a StdElemntNotification and sends it
     * through onNotification, the same path used by other notification sources.
     */
    protected final StdElemntCallHelper mStdElemntCallHelper = new StdElemntCallHelper() {
        @Override
        protected void onCallAnswered(int updId) {
            Log.v(TAG, "<< StdElemntCallHelper onCallAnswered", updId);
            StdElemntNotification notification = StdElemntNotification.createCallAnswered(updId);
            onNotification(notification, TAG);
        }

        @Override
        protected void onCallEnded(int updId) {
            Log.v(TAG, "<< StdElemntCallHelper onCallEnded", updId);
            StdElemntNotification notification = StdElemntNotification.createCallEnded(updId);
            onNotification(notification, TAG);
        }

        @Override
        protected void onCallIncoming(int updId, String phoneNumber, String callerName) {
            Log.v(TAG, "<< StdElemntCallHelper onCallIncoming", updId);
            StdElemntNotification notification = StdElemntNotification.createCallIncoming(updId, phoneNumber, callerName);
            onNotification(notification, TAG);
        }

        @Override
        protected void onCallMissed(int updId) {
            Log.v(TAG, "<< StdElemntCallHelper onCallMissed", updId);
            StdElemntNotification notification = StdElemntNotification.createCallMissed(updId);
            onNotification(notification, TAG);
        }
    };

    public StdElemntNotificationManager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Uses the sensor manager's device list and adds the background watch when the optional rival
     * manager exists and has one, so notifications also reach that watch.
     */
    protected Collection<StdSensorElemnt> getConnectedElemnts() {
        Collection<StdSensorElemnt> elemnts = StdSensorManager.get().getElemnts(true);

        StdSensorBgRivalManager bgRivalMgr = StdSensorBgRivalManager.opt();

        StdSensorBgRival bcBgWatch = (bgRivalMgr != null) ? bgRivalMgr.getBCBgWatch() : null;

        if (bcBgWatch != null) {
            elemnts.add(bcBgWatch);
        }

        return elemnts;
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();

        StdSensorBgRivalManager bgRivalMgr = StdSensorBgRivalManager.opt();

        // A missing rival manager counts as no background watch, so the wake-up alarm is only
        // registered when a manager reports one.
        boolean hasBgWatchAdv = (bgRivalMgr != null) ? bgRivalMgr.hasBgWatchCp() : false;

        if (hasBgWatchAdv) {
            StdElemntBroadcastReceiver.registerWakeUpAlarm(getContext());
        }
    }

    @Override
    protected void onStartForeground() {
        Log.v(TAG, "onStartForeground");
    }

    @Override
    protected void onStopForeground() {
        Log.v(TAG, "onStopForeground");
    }

    @Override
    protected void onStartBackground() {
        Log.v(TAG, "onStartBackground");
    }

    @Override
    protected void onStopBackground() {
        Log.v(TAG, "onStopBackground");
    }

    /**
     * Phone, message and email support all reduce to the telephony feature check below, so a
     * device without telephony reports every one of them as unsupported.
     */
    public boolean isPhoneSupported() {
        return isTelephonySupported();
    }

    public boolean isTelephonySupported() {
        PackageManager pm = getContext().getPackageManager();

        return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Checks only READ_PHONE_STATE, although requestPhonePermission also asks for the call-log and
     * contacts permissions that isPhoneExtrasPermitted checks.
     */
    public boolean isPhonePermitted() {
        if (!isPhoneSupported())
            return false;

        if (!PermissionHelper.hasAllPermissions(getContext(),
                Manifest.permission.READ_PHONE_STATE))
            return false;

        return true;
    }

    public boolean isPhoneExtrasPermitted() {
        if (!isPhoneSupported())
            return false;

        if (!PermissionHelper.hasAllPermissions(getContext(),
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG))
            return false;

        return true;
    }

    /**
     * Messages, email and media are not runtime permissions. They depend on this app being an
     * enabled notification listener, checked by isNotificationsPermitted.
     */
    public boolean isMsgSupported() {
        return isTelephonySupported();
    }

    public boolean isMsgPermitted() {
        if (!isMsgSupported())
            return false;

        if (!isNotificationsPermitted(getContext()))
            return false;

        return true;
    }

    public boolean isEmailSupported() {
        return isTelephonySupported();
    }

    public boolean isEmailPermitted() {
        if (!isEmailSupported())
            return false;

        if (!isNotificationsPermitted(getContext()))
            return false;

        return true;
    }

    public boolean isMediaPermitted() {
        if (!isNotificationsPermitted(getContext()))
            return false;

        return true;
    }

    /**
     * Reads the per-device alert settings for the given serial and prompts only for features that
     * are turned on but not yet permitted.
     */
    public void checkRequestElemntPermissions(String activeWahooBTSN, Activity activity) {
        boolean xfrPhoneMsg = StdCfgElemnt.isAlertPhoneMsg(activeWahooBTSN);
        boolean xfrPhoneCall = StdCfgElemnt.isAlertPhoneCall(activeWahooBTSN);
        boolean xfrPhoneEMail = StdCfgElemnt.isAlertPhoneEmail(activeWahooBTSN);

        if (xfrPhoneCall && !isPhonePermitted()) {
            requestPhonePermission(activity);
        }

        // Message and email requests both open the same notification-listener dialog, so the
        // else-if shows it at most once per call.
        if (xfrPhoneMsg && !isMsgPermitted()) {
            requestMsgPermission(activity);
        } else if (xfrPhoneEMail && !isEmailPermitted()) {
            requestEmailPermission(activity);
        }
    }

    public void checkRequestMediaControl(Activity activity) {
        if (isMediaPermitted())
            return;

        requestMediaPermission(activity);
    }

    public void requestPhonePermission(Activity activity) {
        if (!isPhoneSupported()) {
            Log.e(TAG, "requestPhonePermission not supported");
            return;
        }

        // Request code 0, with the call-log and contacts permissions asked for alongside phone
        // state.
        PermissionHelper.checkRequestPermissions(activity, 0,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS);
    }

    public void requestMsgPermission(Activity activity) {
        if (!isMsgSupported()) {
            Log.e(TAG, "requestMsgPermission not supported");
            return;
        }

        requestNotificationManagerPermission(activity);
    }

    public void requestEmailPermission(Activity activity) {
        if (!isEmailSupported()) {
            Log.e(TAG, "requestEmailPermission not supported");
            return;
        }

        requestNotificationManagerPermission(activity);
    }

    public void requestMediaPermission(Activity activity) {
        requestNotificationManagerPermission(activity);
    }

    /**
     * Entry point for every notification source. It records the notification, then sends it to
     * each connected device that has a notification processor.
     */
    public void onNotification(@NonNull StdElemntNotification notification, @NonNull String source) {
        Log.v(TAG, "<< " + source + " onNotification", notification);

        StdSensorBgRivalManager bgRivalMgr = StdSensorBgRivalManager.opt();

        // Called before any notification is sent, whenever the optional rival manager is present.
        if (bgRivalMgr != null) {
            bgRivalMgr.skipPreBackgroundState();
        }

        synchronized (ML) {
            // Entries are pruned by uptime. For example, a notification stored at uptime 1,000,000
            // ms is dropped by the first onNotification call after about 1,600,000 ms. Pruning
            // only happens here, so older entries can remain until the next notification arrives.
            long elapsedMs = TimeUnit.MINUTES.toMillis(10); // recent notifications are kept for 10 minutes

            for (Iterator<StdElemntNotification> iter = ML.recentNotifications.iterator(); iter.hasNext(); ) {
                StdElemntNotification sent = iter.next();


                if (TimePeriod.upTimeHasElapsed(sent.getUpTimeMs(), elapsedMs)) {
                    Log.v(TAG, "onNotification removing stale", notification);
                    iter.remove();
                }
            }

            // A duplicate is logged and not stored again, but it is still sent to the devices
            // below.
            if (!ML.recentNotifications.addUnique(notification)) {
                Log.e(TAG, "onNotification duplicate", notification);
            }
        }

        // The device list is fetched after the lock is released, so sending never happens while ML
        // is held.
        Collection<StdSensorElemnt> elemnts = getConnectedElemnts();

        for (StdSensorElemnt elemnt : elemnts) {
            Log.v(TAG, "onNotification sendNotification", elemnt);

            StdBoltNotifProcessor procBoltNotif = elemnt.getProcessor(StdBoltNotifProcessor.class);

            // Devices without a notification processor are skipped.
            if (procBoltNotif != null)
                procBoltNotif.sendNotification(notification);
        }
    }

    /**
     * Returns a new Array built from the list while ML is held, so callers never iterate the
     * shared list directly.
     */
    public Array<StdElemntNotification> getRecentNotifications() {
        synchronized (ML) {
            return new Array<>(ML.recentNotifications);
        }
    }

    /**
     * Phone-state intents are passed to the call helper, whose callbacks end in onNotification.
     * The listed system and alarm actions are only logged, and any other action is ignored.
     */
    public void handleIntent(@NonNull String action, @NonNull Intent intent) {
        Context context = getContext();

        switch (action) {
            case "android.intent.action.PHONE_STATE":
                Log.v(TAG, "<< handleIntent", action);
                mStdElemntCallHelper.handleIntent(context, intent);
                break;

            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_TIME_CHANGED:
            case "com.ralrevio.boltcompanion.BCBgWatchWakeupAlarm":
                Log.v(TAG, "<< handleIntent", action, "(ignore)");
                break;
        }
    }

    /**
     * Matching is by substring: an enabled listener entry counts if it contains this app's package
     * name anywhere. An empty listener set gives false.
     */
    public static boolean isNotificationsPermitted(@NonNull Context context) {
        String packageName = context.getPackageName();
        Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(context);

        for (String enabledListener : enabledListeners) {
            if (enabledListener.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holder for the state guarded by ML.
     */
    protected static class MustLock {
        final Array<StdElemntNotification> recentNotifications = new Array<>();
    }

    /**
     * Synchronized so concurrent first calls resolve one instance. A null result is not cached, so
     * later calls ask StdApp again.
     */
    public static synchronized StdElemntNotificationManager opt() {
        if (sInstance == null)
            sInstance = StdApp.optManager(StdElemntNotificationManager.class);

        return sInstance;
    }

    /**
     * Shows a confirmation dialog and opens the notification-listener settings screen only after
     * the user confirms.
     */
    protected static void requestNotificationManagerPermission(final Activity activity) {
        Log.v(TAG, "requestNotificationManagerPermission");

        final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

        // Returns early when nothing on the device resolves the settings intent, so the dialog is
        // never shown for a screen that cannot open.
        if (!AppEnv.isActivityAvailable(activity, intent)) {
            Log.e(TAG, "requestNotificationManagerPermission isActivityAvailable() FAILED");
            return;
        }

        UserRequest.confirm(activity, 0,
                AppEnv.getAppName(activity), null, R.string.notification_permissions_needed, null, null,
                R.string.Take_me_there, null, null, R.string.Cancel, null, false, new UserRequest.ConfirmationListener() {
                    @Override
                    protected void onConfirmation() {
                        // Any exception from starting the settings activity is logged rather than
                        // passed to the dialog.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "requestNotificationManagerPermission Exception", e);
                            e.printStackTrace();
                        }
                    }
                });
    }

}
