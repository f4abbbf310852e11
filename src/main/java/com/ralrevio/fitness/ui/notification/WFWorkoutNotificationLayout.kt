/*
 * Base for the RemoteViews layouts of the ongoing workout notification. The constructor takes a
 * one-time snapshot of the session. It records the recording state, the selected profile's name
 * and type, workout and lap durations, the lap number, up to five live values from the current
 * workout type's data sources, and how many paired sensors are connected. Because the values are
 * fixed at construction, a refreshed notification needs a new instance. Subclasses implement
 * initViews to write the snapshot into their own layout. They use the helpers here for the
 * formatter session, the pause/resume, lap and open-app PendingIntents, and the profile icons.
 */
package com.ralrevio.fitness.ui.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.widget.RemoteViews

import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSource
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSourceManager
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.managers.StdAppWorkoutNotificationListener
import com.ralrevio.support.resources.ApiResources
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdFormatter
import com.ralrevio.support.stdworkout.StdValue
import com.ralrevio.wsm.manager.WFValue
import com.ralrevio.wsm.manager.WFWorkoutSessionManager

/**
 * This class allows a custom layout for ongoing workout notifications.
 */
abstract class WFWorkoutNotificationLayout(context: Context, layoutId: Int)
    : RemoteViews(context.packageName, layoutId) {
    /**
     * Recording state read from the session manager; the values 3 and 4 are treated as the states
     * that offer resume.
     */
    protected val workoutState: Int
    /**
     * Id of the selected profile; the profile name and workout type below are looked up with it.
     */
    protected val profileId: Int
    protected val workoutName: String
    protected val workoutType: Int
    /**
     * Kept as unformatted StdValue objects; subclasses format them, for example with fmtSession.
     */
    protected val workoutDuration: StdValue
    protected val lapDuration: StdValue
    protected val lapNumber: StdValue
    /**
     * Holds at most five entries, in the order the data sources are returned.
     */
    protected val workoutLiveData: List<WFValue>
    /**
     * Number of sensors from the default paired-sensor query whose isConnected is true.
     */
    protected val connectedSensorCount: Int

    init {
        val sensorManager = StdSensorManager.get()
        val wsm = WFWorkoutSessionManager.get()
        workoutState = wsm.recordingState

        profileId = StdCfgProfile.getSelectedProfileId(null)
        workoutName = StdCfgProfile.getProfileName(null, profileId)
        workoutType = StdCfgProfile.getWorkoutType(null, profileId)
        // Crux data type ids for workout time, lap time and lap number
        workoutDuration = wsm.getValue(32).value
        lapDuration = wsm.getValue(34).value
        lapNumber = wsm.getValue(154).value

        // Live data
        val liveData: MutableList<WFValue> = mutableListOf()

        // Data sources are built for the current workout type with the arguments 0 and true. Only
        // the CDT entries carry a crux definition that can be queried, so all other kinds are
        // dropped by the filter below.
        val profileDataSources = WFWorkoutProfileDataSourceManager.get()
            .buildCdtDataSourcesForCurrentWorkoutType(0, true)

        for (profileDataSource: WFWorkoutProfileDataSource.CDT in profileDataSources.filterIsInstance<WFWorkoutProfileDataSource.CDT>()) {
            // Caps the list at five entries. With eight CDT sources, the first five values are
            // added and the other three are skipped, although the loop still visits them.
            if (liveData.size < 5) {
                liveData.add(wsm.getValue(profileDataSource.cruxDefn))
            }
        }

        workoutLiveData = liveData

        connectedSensorCount =
            sensorManager.getSensors(WFApplication.defaultPairedSensorQuery(true)).count { it.isConnected }
    }

    /**
     * Reads the workout type from the profile again instead of using the workoutType field. It
     * maps that type to its group and returns the formatter session for that group.
     */
    protected fun fmtSession(): StdFormatter.StdFormatterSession {
        var sdk_workout_type = StdCfgProfile.getWorkoutType(null, profileId)
        val sdk_group = CruxWorkoutType_.get_group_from_workout(sdk_workout_type)

        return StdFormatter.getSession(sdk_group)
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused and
     * its extras are updated. FLAG_IMMUTABLE satisfies the platform rule, from API level S on,
     * that every PendingIntent declares its mutability.
     */
    protected fun getPendingIntentAction(context: Context): PendingIntent {
        // States 3 and 4 offer resume, all others offer pause
        return when (workoutState) {
            3, 4
            -> PendingIntent.getBroadcast(
                context, 0,
                StdAppWorkoutNotificationListener.createResumeWorkoutIntent(),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            else -> PendingIntent.getBroadcast(
                context, 0,
                StdAppWorkoutNotificationListener.createPauseWorkoutIntent(),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Lap broadcast, created with the same request code and flags as the pause/resume one.
     */
    protected fun getPendingIntentLap(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context, 0,
            StdAppWorkoutNotificationListener.createLapWorkoutIntent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Opens WFPlayrActivity with a launcher-style VIEW intent. NEW_TASK is added because the
     * activity is started from the notification rather than from an activity.
     */
    protected fun getPendingIntentShowDevices(context: Context): PendingIntent {
        val startMainWorkoutIntent = Intent(context, WFPlayrActivity::class.java)
        startMainWorkoutIntent.action = Intent.ACTION_VIEW
        startMainWorkoutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        startMainWorkoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        return PendingIntent.getActivity(
            context, 0,
            startMainWorkoutIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Returns the icon resource for the profile's workout type; the method is open so subclasses
     * can supply a different one.
     */
    open fun smallIcon(): Int {
        return ApiResources.getProfileIconResourceForWorkoutType(workoutType)
    }

    /**
     * Wraps the same resource that smallIcon returns in an Icon.
     */
    open fun largeIcon(context: Context): Icon {
        return Icon.createWithResource(context, ApiResources.getProfileIconResourceForWorkoutType(workoutType))
    }

    /**
     * Subclasses fill their layout from the snapshot and return the layout; the large layout
     * returns itself.
     */
    abstract fun initViews(context: Context): WFWorkoutNotificationLayout
}
