/*
 * Fills the expanded ongoing-workout notification layout from the snapshot taken by the base
 * class. initViews is called after construction. It shows either resume, or pause and lap,
 * depending on the recording state, and tints the icons with the notification primary color. It
 * also shows up to four live data cells, wires the buttons to the base-class PendingIntents,
 * writes the profile name and formatted workout duration, and shows a connected-devices marker.
 * Each call only queues RemoteViews actions; the system applies them when the notification is
 * shown.
 */
package com.ralrevio.fitness.ui.notification

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.ralrevio.fitness.R
import com.ralrevio.support.resources.ApiResources

import java.util.Locale

class WFWorkoutNotificationLayoutLarge(context: Context) :
    WFWorkoutNotificationLayout(context, R.layout.workout_state_notification_large) {

    /**
     * Returns this after queuing every action, so the result can be handed straight to a
     * notification builder.
     */
    override fun initViews(context: Context): WFWorkoutNotificationLayout {
        // Control buttons: states 3 and 4 show resume, all others show pause and lap
        when (this.workoutState) {
            // States 3 and 4 hide the lap button as well as pause, so a lap can be marked from the
            // notification only outside those states.
            3, 4
            -> {
                setViewVisibility(R.id.wsnl_workout_resume, View.VISIBLE)
                setViewVisibility(R.id.wsnl_workout_pause, View.GONE)
                setViewVisibility(R.id.wsnl_workout_lap, View.GONE)
            }

            else
            -> {
                setViewVisibility(R.id.wsnl_workout_resume, View.GONE)
                setViewVisibility(R.id.wsnl_workout_pause, View.VISIBLE)
                setViewVisibility(R.id.wsnl_workout_lap, View.VISIBLE)
            }
        }

        // Profile data
        setImageViewResource(R.id.wsnl_workout_type_image, ApiResources.getProfileIconResourceForWorkoutType(workoutType))
        // setColorFilter is called by name on the ImageView when the system applies the views. The
        // same primary color tints the workout type image and the devices, lap and pause icons.
        setInt(R.id.wsnl_workout_type_image, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))
        setInt(R.id.wsnl_workout_devices, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))
        setInt(R.id.wsnl_workout_lap, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))
        setInt(R.id.wsnl_workout_pause, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))

        // Live data
        for ((index, workoutValue) in workoutLiveData.withIndex()) {
            // Only indices 0 to 3 have cells, so a fifth value from the base list matches no
            // branch and is not shown. Cells without a value keep the visibility defined in the
            // layout file. For example, with three values, cells 1 to 3 are made visible and cell
            // 4 is left untouched.
            when (index) {
                0 -> {
                    setViewVisibility(R.id.wsnl_live_data_1_container, View.VISIBLE)
                    // Units are uppercased with the device's default locale.
                    setTextViewText(
                        R.id.wsnl_live_data_1_units,
                        workoutValue.formattedUnits.uppercase(Locale.getDefault())
                    )
                    setTextViewText(R.id.wsnl_live_data_1_value, workoutValue.formattedValue)
                }

                1 -> {
                    setViewVisibility(R.id.wsnl_live_data_2_container, View.VISIBLE)
                    setTextViewText(
                        R.id.wsnl_live_data_2_units,
                        workoutValue.formattedUnits.uppercase(Locale.getDefault())
                    )
                    setTextViewText(R.id.wsnl_live_data_2_value, workoutValue.formattedValue)
                }

                2 -> {
                    setViewVisibility(R.id.wsnl_live_data_3_container, View.VISIBLE)
                    setTextViewText(
                        R.id.wsnl_live_data_3_units,
                        workoutValue.formattedUnits.uppercase(Locale.getDefault())
                    )
                    setTextViewText(R.id.wsnl_live_data_3_value, workoutValue.formattedValue)
                }

                3 -> {
                    setViewVisibility(R.id.wsnl_live_data_4_container, View.VISIBLE)
                    setTextViewText(
                        R.id.wsnl_live_data_4_units,
                        workoutValue.formattedUnits.uppercase(Locale.getDefault())
                    )
                    setTextViewText(R.id.wsnl_live_data_4_value, workoutValue.formattedValue)
                }
            }
        }

        // Actions
        setOnClickPendingIntent(R.id.wsnl_workout_resume, this.getPendingIntentAction(context))
        // Resume and pause share getPendingIntentAction, which already picks the resume or pause
        // broadcast by state. Whichever button is visible therefore sends the matching broadcast.
        setOnClickPendingIntent(R.id.wsnl_workout_pause, this.getPendingIntentAction(context))
        setOnClickPendingIntent(R.id.wsnl_workout_lap, this.getPendingIntentLap(context))
        setOnClickPendingIntent(
            R.id.wsnl_workout_devices,
            this.getPendingIntentShowDevices(context)
        )
        setTextViewText(R.id.wsnl_workout_name, workoutName)
        // The duration is formatted with the formatter session for the profile's workout group.
        setTextViewText(R.id.wsnl_workout_duration, workoutDuration.fmtValue(fmtSession()))

        // Connected devices indicator
        if (connectedSensorCount > 0) {
            // Any connected sensor shows the marker; a count of 0 hides it.
            setViewVisibility(R.id.wsnl_workout_devices_connected, View.VISIBLE)
        } else {
            setViewVisibility(R.id.wsnl_workout_devices_connected, View.GONE)
        }

        return this
    }
}
