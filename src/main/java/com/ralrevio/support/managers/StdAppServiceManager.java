/*
 * Decides which single state the app's foreground service should show, and keeps that service and
 * its notification in step with it. While the manager is in the foreground, four listeners (live
 * workout state, sensor connection and firmware status, sensor pairing, and discovery) each call
 * refreshState. refreshState recomputes the state from the live workout count and from the sensors
 * that match QUERY. setState then starts the service with the new state, or stops it on null.
 * getNotification turns a state into the running notification through getNotifContentText,
 * getNotifSmallIcon and getNotifPendingIntent, and a broadcast receiver lets test intents force
 * any state directly.
 */
package com.ralrevio.support.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.support.R;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.util.Objects;

/**
 * Maintains the StdAppService on/off state and its notification icon
 *
 * @see StdAppService
 */
public abstract class StdAppServiceManager extends StdManagerBackground {

    private static final String TAG = "StdAppServiceManager";

    /**
     * Used both when the channel is created in onStartForeground and when each notification is
     * built, so the two uses must keep the same id for notifications to land on that channel.
     */
    public static final String NOTIF_CHANNEL_ID = "StdAppServiceManager";

    /**
     * Only sensors on these network types count in refreshState; sensors on any other network
     * neither keep the service running nor affect its state.
     */
    private static final StdSensorQuery QUERY = new StdSensorQuery()
            .allow(HardwareConnectorTypes.NetworkType.ANT, HardwareConnectorTypes.NetworkType.ANT_SHIMANO,
                    HardwareConnectorTypes.NetworkType.ANT_PIONEER, HardwareConnectorTypes.NetworkType.BTLE,
                    HardwareConnectorTypes.NetworkType.TNP);

    private static StdAppServiceManager sInstance;

    /**
     * Looks the manager up from StdApp on first use and caches it in sInstance, so later calls
     * skip the lookup.
     */
    public static StdAppServiceManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdAppServiceManager.class);
        }
        return sInstance;
    }

    /**
     * Each value picks the notification text, icon, priority and progress style; refreshState
     * chooses among all values except ONE_CONNECTED_BACKGROUND.
     */
    public enum StdAppServiceState {
        WORKOUT_IN_PROGRESS,
        FWU_INSTALLING,
        ONE_CONNECTING,
        ALL_CONNECTED,
        ONE_CONNECTED_BACKGROUND,
    }

    /**
     * Activity opened when the user taps the body of the notification, via getNotifPendingIntent.
     */
    private final Class<? extends StdActivity> mMainActivityClass;

    /**
     * Current service state; null means no service is requested, and it starts as null so the
     * first non-null setState starts the service.
     */
    private StdAppServiceState mState;

    //
    // Ctor
    //

    public StdAppServiceManager(
            @NonNull Context context,
            @NonNull Class<? extends StdActivity> mainActivityClass
    ) {
        super(context);
        mMainActivityClass = mainActivityClass;
    }

    /**
     * Return true if a location permission allows it and the new state differs from the current one
     */
    protected boolean shouldUpdateState(@NonNull StdAppServiceState newState) {
        // The permission check comes first, so without location permission the state stays where
        // it is even when the sensors or workouts have changed.
        if (!hasRequiredLocationPermissions())
            return false;

        // Objects.equals also treats two nulls as equal, so callers skip setState when nothing
        // would change.
        if (Objects.equals(mState, newState))
            return false;

        return true;
    }

    /**
     * Builds the default notification (i.e. no custom layout) from getNotifSmallIcon, getNotifContentText and getNotifPendingIntent
     *
     * @return the running service notification
     * @see #getNotifSmallIcon
     * @see #getNotifContentText
     * @see #getNotifPendingIntent
     */
    @NonNull
    protected Notification getNotification(@NonNull StdAppServiceState state) {
        Context context = getContext();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_ID);

        notificationBuilder.clearActions();

        // The exit action appears for every state except ONE_CONNECTED_BACKGROUND.
        if (state != StdAppServiceState.ONE_CONNECTED_BACKGROUND) {
            // Exit Action intent
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast across rebuilds
            // and updates it, instead of creating a new one each time.
            PendingIntent exitIntent = PendingIntent.getBroadcast(context, 0, StdAppExitListener.createExitIntent(), flags);

            notificationBuilder.addAction(
                    R.drawable.ic_action_remove,
                    getString(R.string.EXIT),
                    exitIntent);
        }

        // Main
        notificationBuilder.setContentText(getNotifContentText(state));
        notificationBuilder.setSmallIcon(getNotifSmallIcon(state));
        notificationBuilder.setContentIntent(getNotifPendingIntent());

        // Only ONE_CONNECTING shows an indeterminate progress bar; setProgress(0, 0, false) clears
        // any bar for the connected and workout states. FWU_INSTALLING leaves progress untouched
        // at LOW priority, and WORKOUT_IN_PROGRESS keeps the builder's default priority.
        switch (state) {
            case ONE_CONNECTING:
                notificationBuilder.setProgress(0, 0, true);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                break;
            case ONE_CONNECTED_BACKGROUND:
            case ALL_CONNECTED:
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                break;
            case FWU_INSTALLING:
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                break;
            case WORKOUT_IN_PROGRESS:
                notificationBuilder.setProgress(0, 0, false);
                break;
        }

        return notificationBuilder.build();
    }

    @NonNull
    public PendingIntent getNotifPendingIntent() {
        Context context = getContext();

        // Launcher action and category make a tap open the app as a launcher start would; NEW_TASK
        // is needed because the activity is started from outside an activity context.
        Intent notificationIntent = new Intent(context, mMainActivityClass);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(context, 0, notificationIntent, flags);
    }

    @DrawableRes
    public int getNotifSmallIcon(StdAppServiceState state) {
        // Every current constant has its own case, so the default branch only logs and falls back
        // for a constant without one.
        switch (state) {
            case ONE_CONNECTING:
                return R.drawable.ic_bluetooth_searching_white_48dp;
            case ONE_CONNECTED_BACKGROUND:
            case ALL_CONNECTED:
                return R.drawable.ic_bluetooth_connected_white_48dp;
            case FWU_INSTALLING:
                return R.drawable.ic_system_update_white_48dp;
            case WORKOUT_IN_PROGRESS:
                return R.drawable.ic_bluetooth_connected_white_48dp;
            default:
                Log.e(TAG, "getNotifSmallIcon std app service state unknown state: " + state);
                return R.drawable.ic_bluetooth_connected_white_48dp;
        }
    }

    public StdAppServiceState getState() {
        return mState;
    }

    protected void setState(StdAppServiceState state) {
        // Without this early return, each refresh that ends on the same state would start the
        // service again.
        if (Objects.equals(mState, state))
            return;

        Log.v(TAG, "setState", mState, "to", state);
        mState = state;

        // A non-null state starts the service, or passes it the new state; null stops it.
        if (mState != null) {
            StdAppService.startService(getContext(), mState);
        } else {
            StdAppService.stopService(getContext());
        }
    }

    @NonNull
    protected CharSequence getNotifContentText(@NonNull StdAppServiceState state) {
        switch (state) {
            case ONE_CONNECTING:
                return getContext().getString(R.string.Connecting);
            case ONE_CONNECTED_BACKGROUND:
            case ALL_CONNECTED:
                return getContext().getString(R.string.Connected);
            case FWU_INSTALLING:
                return getContext().getString(R.string.Installing);
            case WORKOUT_IN_PROGRESS:
                return getContext().getString(R.string.Workout_in_progress);
            default:
                Log.e(TAG, "getNotifContentText std app service state unknown state: " + state);
                // Unknown states fall back to empty text rather than failing the notification
                // build.
                return "";
        }
    }

    @NonNull
    protected CharSequence getNotifContentTitle(StdAppServiceState state) {
        // The same fixed title is returned whatever the state.
        return "Wahoo Fitness";
    }

    //
    // StdManagerBackground
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStartForeground() {
        // Listeners are started before the channel is made; from here on their callbacks drive
        // refreshState. Creating a channel whose id already exists does not reset it, so this runs
        // safely on every foreground start.
        Log.v(TAG, "onStartForeground");

        Context context = getContext();

        mStdWorkoutLiveStateManagerListener.start(context);
        mStdSensorListener.start(context);
        mStdSensorProfileManagerListener.start(context);
        mStdDiscoveryManagerListener.start(context);

        mTestReceiver.start(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID, "Wahoo Fitness", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    protected void onStartBackground() {

    }

    @Override
    protected void onStopBackground() {

    }

    @Override
    protected void onStopForeground() {
        // Listeners stop first, so that no callback can run refreshState and start the service
        // again after the setState(null) below.
        Log.v(TAG, "onStopForeground");

        mStdWorkoutLiveStateManagerListener.stop();
        mStdSensorListener.stop();
        mStdSensorProfileManagerListener.stop();
        mStdDiscoveryManagerListener.stop();

        mTestReceiver.stop();

        setState(null); // ensures notification cancelled
    }

    //
    // Permissions
    //

    /**
     * Ensure at least one location permission is granted when required
     */
    protected boolean hasRequiredLocationPermissions() {
        // Permission is enforced only when both the device and the app's target SDK are at API 34
        // or above. For example, a device on 34 running an app that targets 33 returns true with
        // no location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Context context = getContext();
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                boolean fine = PermissionHelper.hasAccessFineLocation(context);
                boolean coarse = PermissionHelper.hasAccessCoarseLocation(context);
                // Either fine or coarse location alone is enough to pass.
                if (!fine && !coarse) {
                    return false;
                }
            }
        }
        return true;
    }

    //
    // StdSensor
    //

    protected void refreshState() {

        int liveWorkouts = StdWorkoutLiveStateManager.get().getLiveWorkoutCount();

        // A live workout outranks every sensor state. The return runs even when shouldUpdateState
        // refuses, so sensor states cannot replace the workout state.
        if (liveWorkouts > 0) {
            if (shouldUpdateState(StdAppServiceState.WORKOUT_IN_PROGRESS))
                setState(StdAppServiceState.WORKOUT_IN_PROGRESS);
            return;
        }

        Array<StdSensor> sensors = StdSensorManager.get().getSensors(QUERY);

        // With no matching sensors the service is stopped, and this step skips the permission gate
        // in shouldUpdateState.
        if (sensors.isEmpty()) {
            setState(null);
            return;
        }

        boolean fwuInstalling = false;
        boolean sensorConnecting = false;

        // Flags are ORed across all sensors, so a single sensor is enough to set either one.
        for (StdSensor sensor : sensors) {
            fwuInstalling |= (sensor.getFwuStatus().getUpgradeState() == CruxBoltUpgradeState.INSTALLING);
            sensorConnecting |= sensor.getConnectionState().isConnecting();
        }

        // Priority is firmware install, then connecting, then all connected. Example: of three
        // sensors, one installing and one connecting gives FWU_INSTALLING; with only the
        // connecting one it gives ONE_CONNECTING.
        if (fwuInstalling) {
            if (shouldUpdateState(StdAppServiceState.FWU_INSTALLING))
                setState(StdAppServiceState.FWU_INSTALLING);
        } else if (sensorConnecting) {
            if (shouldUpdateState(StdAppServiceState.ONE_CONNECTING))
                setState(StdAppServiceState.ONE_CONNECTING);
        } else {
            if (shouldUpdateState(StdAppServiceState.ALL_CONNECTED))
                setState(StdAppServiceState.ALL_CONNECTED);
        }
    }

    /**
     * Any connection or firmware change recomputes the whole state from scratch; the sensor id is
     * only logged.
     */
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState connectionState) {
            Log.v(TAG, "<< StdSensor onConnectionStateChanged", sensorId, connectionState);
            StdAppServiceManager.this.refreshState();
        }

        @Override
        protected void onFwuStatusChanged(int sensorId) {
            Log.v(TAG, "<< StdSensor onFwuStatusChanged", sensorId);
            StdAppServiceManager.this.refreshState();
        }
    };

    //
    // StdWorkoutLiveState
    //

    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {

        // Both a change and the end of a live workout recompute the state. After onNotLive the
        // live count can reach zero, and sensor-based states take over.
        @Override
        protected void onLiveWorkoutStateChanged(StdWorkoutId stdWorkoutId, StdWorkoutLiveStateManager.StdWorkoutLiveState stdWorkoutLiveState, StdWorkoutLiveStateManager.StdWorkoutLiveSource stdWorkoutLiveSource) {
            Log.d(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", stdWorkoutId, stdWorkoutLiveSource);
            StdAppServiceManager.this.refreshState();
        }

        @Override
        protected void onNotLive(StdWorkoutId stdWorkoutId) {
            Log.d(TAG, "<< StdWorkoutLiveStateManager onNotLive", stdWorkoutId);
            StdAppServiceManager.this.refreshState();
        }
    };

    //
    // StdSensorProfileManager
    //

    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener = new StdSensorProfileManager.Listener() {

        // Pairing and unpairing recompute the state; the profile type and pairing key are only
        // logged.
        @Override
        protected void onSensorPaired(int profileType, int sensorType, String pairingKey) {
            Log.v(TAG, "<< StdSensorProfileManager onSensorPaired", profileType, pairingKey);
            StdAppServiceManager.this.refreshState();
        }

        @Override
        protected void onSensorUnpaired(int profileType, int sensorType, String pairingKey) {
            Log.v(TAG, "<< StdSensorProfileManager onSensorUnpaired", profileType, pairingKey);
            StdAppServiceManager.this.refreshState();
        }
    };

    //
    // StdDiscoverManagerListener
    //

    private final StdDiscoveryManager.Listener mStdDiscoveryManagerListener = new StdDiscoveryManager.Listener() {

        // Starting or stopping discovery recomputes the state; the flag is only logged.
        @Override
        protected void onDiscoveryStateChanged(boolean isDiscovering) {
            Log.v(TAG, "<< StdDiscoveryManager onDiscoveryStateChanged isDiscovering=" + isDiscovering);
            StdAppServiceManager.this.refreshState();
        }
    };

    //
    // Test intents
    //

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Actions are namespaced with the class name so they do not clash with other broadcasts.
        public static final String PREFIX = "com.ralrevio.support.managers.StdAppServiceManager.";

        public static final String WORKOUT_IN_PROGRESS = PREFIX + "WORKOUT_IN_PROGRESS";
        public static final String FWU_INSTALLING = PREFIX + "FWU_INSTALLING";
        public static final String ONE_CONNECTING = PREFIX + "ONE_CONNECTING";
        public static final String ALL_CONNECTED = PREFIX + "ALL_CONNECTED";
        public static final String ONE_CONNECTED_BACKGROUND = PREFIX + "ONE_CONNECTED_BACKGROUND";
        public static final String TOGGLE = PREFIX + "TOGGLE";
        public static final String NULL = PREFIX + "NULL";

        // Test actions call setState directly, bypassing both the permission gate and the priority
        // rules in refreshState. The next listener event can replace the forced state.
        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case WORKOUT_IN_PROGRESS:
                    setState(StdAppServiceState.WORKOUT_IN_PROGRESS);
                    break;
                case FWU_INSTALLING:
                    setState(StdAppServiceState.FWU_INSTALLING);
                    break;
                case ONE_CONNECTING:
                    setState(StdAppServiceState.ONE_CONNECTING);
                    break;
                case ALL_CONNECTED:
                    setState(StdAppServiceState.ALL_CONNECTED);
                    break;
                case ONE_CONNECTED_BACKGROUND:
                    setState(StdAppServiceState.ONE_CONNECTED_BACKGROUND);
                    break;
                // Sends a start request then a stop back to back. If the state is already
                // ALL_CONNECTED, the first call does nothing and only the stop takes effect.
                case TOGGLE:
                    setState(StdAppServiceState.ALL_CONNECTED);
                    setState(null);
                    break;
                case NULL:
                    setState(null);
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(WORKOUT_IN_PROGRESS);
            intentFilter.addAction(FWU_INSTALLING);
            intentFilter.addAction(ONE_CONNECTING);
            intentFilter.addAction(ALL_CONNECTED);
            intentFilter.addAction(ONE_CONNECTED_BACKGROUND);
            intentFilter.addAction(TOGGLE);
            intentFilter.addAction(NULL);
        }
    };
}
