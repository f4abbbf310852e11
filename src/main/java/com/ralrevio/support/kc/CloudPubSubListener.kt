/*
 * Forwards connected-app import completions for plans, routes and segments from
 * StdCloudPubSubManager to the matching sync manager, converting the raw status string with
 * KPubSubCloudStatus.fromString. Each handler returns early when KCloudPubSubManager.opt() is
 * non-null, so these events reach the sync managers through this listener only while no pub/sub
 * manager is available.
 */
package com.ralrevio.support.kc

import com.ralrevio.kotlin_common.cloud.manager.KCloudPubSubManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSegmentSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.support.cloud.StdCloudPubSubManager

class CloudPubSubListener : StdCloudPubSubManager.Listener() {
    override fun onConnectedAppPlanImportComplete(connAppClId: Long, status: String?) {
        if (KCloudPubSubManager.opt() != null) return
        // When the sync manager's opt() returns null, the event is dropped without any error.
        KCloudWorkoutSyncManager.opt()?.onConnAppImportEvent(connAppClId, KPubSubCloudStatus.fromString(status))
    }

    override fun onConnectedAppRouteImportComplete(connAppClId: Long, status: String?) {
        if (KCloudPubSubManager.opt() != null) return
        KCloudRouteSyncManager.opt()?.onConnAppImportEvent(connAppClId, KPubSubCloudStatus.fromString(status))
    }

    override fun onConnectedAppSegmentImportComplete(connAppClId: Long, status: String?) {
        if (KCloudPubSubManager.opt() != null) return
        KCloudSegmentSyncManager.opt()?.onConnAppImportEvent(connAppClId, KPubSubCloudStatus.fromString(status))
    }
}
