/*
 * Builds a "WorkoutProfileChanged" analytics event holding the name and workout type StdCfgProfile
 * reports for the given profile id, looked up once at construction.
 */
package com.ralrevio.fitness.analytics

import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.database.StdCfgProfile

class StdAnalyticsEvent_WorkoutProfileChanged(profileId : Int) : StdAnalyticsEvent("WorkoutProfileChanged") {
    private val NAME = "name"
    private val WORKOUT_TYPE = "workoutType"

    init{
        putProperty(NAME,StdCfgProfile.getProfileName(null, profileId))
        putProperty(WORKOUT_TYPE,StdCfgProfile.getWorkoutType(null, profileId))
    }
}
