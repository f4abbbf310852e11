/*
 * Maps view id strings from posted payloads to constants. fromId returns the exact, case-sensitive
 * match or null, so an unknown id leaves viewId null without failing the payload.
 */
package com.ralrevio.fitness.utils.webView

enum class WFWebViewPostMessageViewId(val id: String) {
    WORKOUT_PROFILES("workoutProfiles"),
    BIKE_FITTING("bikeFitting"),
    ACTIVITY_DETAILS("activityDetails"),
    TRAINING_PREFERENCES("trainingPreferences"),
    ONBOARDING("onboarding");

    companion object {
        fun fromId(viewId: String): WFWebViewPostMessageViewId? {
            entries.forEach {
                if (viewId == it.id) { return it }
            }
            return null
        }
    }
}
