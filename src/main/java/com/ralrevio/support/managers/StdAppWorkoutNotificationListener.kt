/*
 * Turns three broadcast actions, for resuming, pausing and lapping a workout, into overridable
 * callbacks. The companion builds Intents carrying these actions, populateFilter registers the
 * same three actions, and onReceive dispatches each one to its empty hook, so subclasses override
 * only the hooks they need.
 */
package com.ralrevio.support.managers

import android.content.Intent
import android.content.IntentFilter

import com.ralrevio.common.intents.GlobalIntentListener

open class StdAppWorkoutNotificationListener : GlobalIntentListener() {

    companion object {

        private const val RESUME_WORKOUT = "com.ralrevio.fitness.managers.WFAppWorkoutNotificationListener.RESUME_WORKOUT"

        private const val PAUSE_WORKOUT = "com.ralrevio.fitness.managers.WFAppWorkoutNotificationListener.PAUSE_WORKOUT"

        private const val LAP_WORKOUT = "com.ralrevio.fitness.managers.WFAppWorkoutNotificationListener.LAP_WORKOUT"

        /**
         * The returned Intent carries only the action string, with no extras.
         */
        fun createResumeWorkoutIntent() : Intent {
            return Intent(RESUME_WORKOUT)
        }

        fun createPauseWorkoutIntent() : Intent {
            return Intent(PAUSE_WORKOUT)
        }

        fun createLapWorkoutIntent() : Intent {
            return Intent(LAP_WORKOUT)
        }
    }

    open fun onResumeWorkout() {}

    open fun onPauseWorkout() {}

    open fun onLapWorkout() {}

    override fun populateFilter(filter: IntentFilter) {
        filter.addAction(RESUME_WORKOUT)
        filter.addAction(PAUSE_WORKOUT)
        filter.addAction(LAP_WORKOUT)
    }

    override fun onReceive(action: String, intent: Intent) {
        // An action matching none of the three branches falls through without effect.
        when (action) {
            RESUME_WORKOUT -> onResumeWorkout()
            PAUSE_WORKOUT -> onPauseWorkout()
            LAP_WORKOUT -> onLapWorkout()
        }
    }
}
