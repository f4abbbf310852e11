/*
 * Fills the small workout notification layout from the workout fields inherited from the base
 * layout. It shows resume in one state group and pause plus lap otherwise, tints icons, wires
 * click intents, and sets the name and formatted duration. The heads-up flag is applied last so it
 * can override earlier visibility choices.
 */
package com.ralrevio.fitness.ui.notification

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.ralrevio.fitness.R

class WFWorkoutNotificationLayoutSmall(context: Context, private val isHeadsUp: Boolean = false)
    : WFWorkoutNotificationLayout(context, R.layout.workout_state_notification_small) {

    /**
     * Reads workoutState, workoutName, workoutDuration and connectedSensorCount when called, then
     * returns this so calls can chain.
     */
    override fun initViews(context: Context): WFWorkoutNotificationLayout {

        // Workout states 3 and 4 show resume instead of pause and lap
        if (workoutState == 4 || workoutState == 3) {
            setViewVisibility(R.id.wsns_workout_resume, View.VISIBLE)
            setViewVisibility(R.id.wsns_workout_pause, View.GONE)
            setViewVisibility(R.id.wsns_workout_lap, View.GONE)
        } else {
            setViewVisibility(R.id.wsns_workout_resume, View.GONE)
            setViewVisibility(R.id.wsns_workout_pause, View.VISIBLE)
            setViewVisibility(R.id.wsns_workout_lap, View.VISIBLE)
        }
        // Color
        setInt(R.id.wsns_workout_devices, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))
        setInt(R.id.wsns_workout_lap, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))
        setInt(R.id.wsns_workout_pause, "setColorFilter", ContextCompat.getColor(context, R.color.notification_primary_color))


        // Click intents
        setOnClickPendingIntent(R.id.wsns_workout_resume, getPendingIntentAction(context))
        // Resume and pause share one action intent; only one of them is visible after the state
        // branch above.
        setOnClickPendingIntent(R.id.wsns_workout_pause, getPendingIntentAction(context))
        setOnClickPendingIntent(R.id.wsns_workout_lap, getPendingIntentLap(context))
        setOnClickPendingIntent(R.id.wsns_workout_devices, getPendingIntentShowDevices(context))

        setTextViewText(R.id.wsns_workout_name, workoutName)
        setTextViewText(R.id.wsns_workout_duration, workoutDuration.fmtValue(fmtSession()))

        // Connected Sensors State
        if (connectedSensorCount > 0) {
            setViewVisibility(R.id.wsns_workout_devices_connected, View.VISIBLE)
        } else {
            setViewVisibility(R.id.wsns_workout_devices_connected, View.GONE)
        }

        // Must follow the state branch to override its pause visibility; INVISIBLE keeps the
        // button's space, unlike GONE, so in states 3 and 4 pause turns from GONE to INVISIBLE.
        if (isHeadsUp) {
            setViewVisibility(R.id.wsns_workout_pause, View.INVISIBLE)
        }
        return this
    }
}
