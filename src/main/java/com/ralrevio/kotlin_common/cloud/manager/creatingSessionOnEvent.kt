/*
 * Registers with pubsub, waiting for a connection, creates the cloud live track session for the
 * chosen workout, then passes the response to the manager as a create_lt_session_complete event,
 * whatever its outcome.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.cloud.model.KCloudLiveTrackSession
import com.ralrevio.kotlin_common.utils.KStringify

internal suspend fun KCloudLiveTrackManager.State_CREATING_SESSION.creatingSessionOnEvent(
    eventType: KCloudLiveTrackManager.EventType,
    manager: KCloudLiveTrackManager,
) {
    logv(eventType, "register to pubsub")
    val pubSub = KCloudPubSubManager.get()
    pubSub.registerAndWaitForConnected("KCloudLiveTrackManager", 30)

    // The token is appToken:workoutNum, so appToken abc and workout 3 give abc:3.
    val ltToken = "${workoutInfo.appToken}:${workoutInfo.workoutNum}"
    logv(eventType, "creating ltSession in cloud token=$ltToken")
    val ltSessionResponse = KCloudLiveTrackSession.Remote.create(cloudAuth, ltToken)
    logv(eventType, "KCloudLiveTrackSession.Remote.create ${KStringify.ok(ltSessionResponse)}")

    manager.handleEvent(
        KCloudLiveTrackManager.EventType.create_lt_session_complete,
        ltSessionResponse
    )
}
