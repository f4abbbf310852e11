/*
 * Sends one batch of live track data while tracking: it first commits a changed route to the cloud
 * session, then publishes JSON built from the provisional values and fit delta files to the
 * ltToken pubsub topic, and refreshes link expiry at most hourly. The provisional values are
 * reported back to the manager as send_fit_deltas_complete only if publishing succeeded, otherwise
 * null.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.cloud.model.KCloudLiveTrackLink
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KStringify

internal suspend fun KCloudLiveTrackManager.State_TRACKING.trackingSendOnEvent(
    provisional: KCloudLiveTrackManager.TrackingValues,
    eventType: KCloudLiveTrackManager.EventType,
    manager: KCloudLiveTrackManager,
    fitDeltaFiles: List<KFile>,
) {
    // Only a route differing from the confirmed values triggers a remote commit; its result is
    // only logged and publishing proceeds either way.
    if (confirmed.routeCId != provisional.routeCId) {
        logv(
            eventType,
            "routeClId changed to ${provisional.routeCId}, update ltSession in cloud"
        )
        ltSession.routeClId = provisional.routeCId
        val commitResponse = ltSession.commitRemote(cloudAuth)
        logve(eventType, commitResponse, "ltSession commitRemote ${KStringify.ok(commitResponse)}")
    }

    logv(eventType, "start pubsub publish")
    val json = manager.getPublishJson(cloudAuth.userClId, provisional, fitDeltaFiles)
    val pubSub = KCloudPubSubManager.get()
    val published = pubSub.publish("/livetrack/$ltToken", json)
    logve(eventType, published, "pubsub publish complete ${KStringify.ok(published)}")

    run link@{
        // Skip if the links have been refreshed in the past hour
        if (workoutInfo.lastLinkRefreshUpTimeMs >= 0 &&
            !KTimePeriod.upTimeHasElapsed(workoutInfo.lastLinkRefreshUpTimeMs, 3600000L)
        ) return@link

        logv(eventType, "start setAllExpiryTimes")
        // +12 hours from now
        val newExpireTime = KTimeInstant.nowMs() + 43200000L
        val setAllExpiryTimesOk =
            KCloudLiveTrackLink.Remote.setAllExpiryTimes(cloudAuth, newExpireTime)
        logv(eventType, "setAllExpiryTimes, ${KStringify.ok(setAllExpiryTimesOk)}")
        // Stamped even if setAllExpiryTimes failed, so a failed refresh waits about an hour before
        // retrying.
        workoutInfo.lastLinkRefreshUpTimeMs = KTimePeriod.upTimeMs()
    }

    manager.handleEvent(
        KCloudLiveTrackManager.EventType.send_fit_deltas_complete,
        if (published) provisional else null
    )
}
