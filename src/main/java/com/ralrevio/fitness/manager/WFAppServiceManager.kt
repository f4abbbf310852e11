/*
 * Customises the shared app-service notification: while a workout is in progress and a LOCAL live
 * workout id exists, it shows a workout-status notification that opens WFPlayrActivity and
 * refreshes on every update check; otherwise it defers to StdAppServiceManager and opens
 * WFMainActivity. Content text and small icon are chosen per state, and updates stop while
 * location permissions are missing.
 */
package com.ralrevio.fitness.manager

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.ralrevio.fitness.R
import com.ralrevio.fitness.notification.WFWorkoutStatusNotificationChannel
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.support.managers.StdAppServiceManager
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager

class WFAppServiceManager(context: Context) : StdAppServiceManager(context, WFMainActivity::class.java) {

    override fun onStartForeground() {
        super.onStartForeground()
        // Creates the workout-status notification channel that getNotification uses for local
        // workouts.
        WFWorkoutStatusNotificationChannel.createChannel(context)
    }

    override fun shouldUpdateState(prevStdAppServiceState: StdAppServiceState): Boolean {
        // Without the required location permissions no state change triggers an update.
        if (!hasRequiredLocationPermissions()) return false

        // For a local workout the answer is true even when prevStdAppServiceState equals the
        // current state.
        if (state == StdAppServiceState.WORKOUT_IN_PROGRESS && !isRemoteWorkoutInProgress) {
            return true // in case workout duration etc changes
        } else {
            return super.shouldUpdateState(prevStdAppServiceState)
        }
    }

    override fun getNotification(state: StdAppServiceManager.StdAppServiceState): Notification {

        if (state == StdAppServiceManager.StdAppServiceState.WORKOUT_IN_PROGRESS && !isRemoteWorkoutInProgress) {
            return WFWorkoutStatusNotificationChannel.createStdAppServiceNotification(context, notifPendingIntent)
        } else {
            return super.getNotification(state)
        }
    }

    override fun getNotifPendingIntent(): PendingIntent {
        // Uses the same local-workout test as getNotification, so a tap on the workout-status
        // notification opens WFPlayrActivity and any other tap opens WFMainActivity.
        val activityClass = if (state == StdAppServiceManager.StdAppServiceState.WORKOUT_IN_PROGRESS && !isRemoteWorkoutInProgress) {
            WFPlayrActivity::class.java
        } else {
            WFMainActivity::class.java
        }
        val intent = Intent(context, activityClass)
        with(intent) {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent per target and replaces
        // its extras; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    override fun getNotifContentText(state: StdAppServiceManager.StdAppServiceState): CharSequence {
        // Both connecting states share one string; any state not listed throws
        // NoWhenBranchMatchedException.
        return when (state) {
            StdAppServiceManager.StdAppServiceState.FWU_INSTALLING           -> context.getString(R.string.Sensor_installing)
            StdAppServiceState.ONE_CONNECTING ,
            StdAppServiceState.ONE_CONNECTED_BACKGROUND                      -> context.getString(R.string.Sensor_connecting)
            StdAppServiceManager.StdAppServiceState.ALL_CONNECTED            -> context.getString(R.string.Sensor_connected)
            StdAppServiceManager.StdAppServiceState.WORKOUT_IN_PROGRESS      -> context.getString(R.string.Workout_in_progress)
            else                                                             -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getNotifSmallIcon(state: StdAppServiceManager.StdAppServiceState): Int {
        // ONE_CONNECTED_BACKGROUND shares the connected icon while its text says connecting;
        // unlisted states throw here too.
        return when (state) {
            StdAppServiceManager.StdAppServiceState.FWU_INSTALLING           -> R.drawable.ic_system_update_white_48dp
            StdAppServiceManager.StdAppServiceState.ONE_CONNECTING           -> R.drawable.ic_bluetooth_searching_white_48dp
            StdAppServiceManager.StdAppServiceState.ONE_CONNECTED_BACKGROUND,
            StdAppServiceManager.StdAppServiceState.ALL_CONNECTED,
            StdAppServiceManager.StdAppServiceState.WORKOUT_IN_PROGRESS      -> R.drawable.ic_bluetooth_connected_white_48dp
            else                                                             -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getNotifContentTitle(state: StdAppServiceManager.StdAppServiceState): CharSequence {
        return context.getString(R.string.app_name)
    }

    /**
     * True whenever no LOCAL live workout id exists, so the workout-specific branches above run
     * only when a LOCAL live workout id is present.
     */
    private val isRemoteWorkoutInProgress: Boolean
        get() = StdWorkoutLiveStateManager.get().getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.LOCAL) == null
}
