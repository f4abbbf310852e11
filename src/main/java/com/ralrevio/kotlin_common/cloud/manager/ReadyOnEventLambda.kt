/*
 * Handles an event for the ready state by checking, in order, for a live track token, a next
 * workout, current cloud auth and the enabled feature; the first missing one ends the call, logged
 * only when okToLog is set. When all are present it moves the manager into the session creation
 * state with those three values.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth

internal class ReadyOnEventLambda(
    private val manager: KCloudLiveTrackManager,
    private val okToLog: Boolean,
    private val ready: KCloudLiveTrackManager.State_READY,
    private val eventType: KCloudLiveTrackManager.EventType,
) : () -> Unit {

    override fun invoke() {
        val ltToken = manager.ML.ltToken
        if (ltToken == null) {
            if (okToLog) ready.logv(eventType, "LT disabled, no ltToken")
            return
        }

        val workoutInfo = manager.getNextWorkoutInfo()
        if (workoutInfo == null) {
            if (okToLog) ready.logv(eventType, "still waiting for outdoor workout")
            return
        }

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            if (okToLog) ready.logv(eventType, "no cloudAuth to start workout $workoutInfo")
            return
        }

        if (!manager.isFeatureEnabled()) {
            if (okToLog) ready.logv(eventType, "feature not enabled")
            return
        }

        ready.logv(eventType, "workout found $workoutInfo")
        manager.state = manager.State_CREATING_SESSION(workoutInfo, cloudAuth, ltToken)
    }
}
