/*
 * Asks each connected app that can import this requester's entity type to start an import, then
 * waits for status events to mark those imports complete. execute resets the shared state, queries
 * connected apps, registers with the pub/sub manager, sends one request per candidate app and
 * polls the shared map until every import is done or time runs out. onConnAppImportEvent also
 * writes that map and may run alongside execute's polling, so every read and write goes through
 * the ML lock.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubCloudStatus
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

import kotlinx.coroutines.delay

class KCloudImportRequester(private val entityType: KEntityType, logTag: String) {
    private val TAG: String = "$logTag:ImportRequester"

    /**
     * State shared by execute, onConnAppImportEvent and getConnAppImportStates; touch these fields
     * only inside ML.lock. A key mapped to false means a request was sent and no success status
     * has arrived yet.
     */
    private val ML = object : KMustLock() {
        var durationSec = 0
        val connAppImportStates = HashMap<Long, Boolean>()  // [connAppClId, completed]
    }

    suspend fun execute(cloudAuth: KCloudAuth) {
        // After this reset, an event is accepted only once its app's request has been sent,
        // because only keys already present in the map are updated.
        ML.lock {
            ML.connAppImportStates.clear()
            ML.durationSec = 0
        }

        // The linked set keeps query order and holds each id once, so each app gets at most one
        // request per run.
        val candidateConnAppIds = LinkedHashSet<Long>()

        val connectedApps = KCloudConnectedAppUser.Remote.queryAll(cloudAuth)
        connectedApps?.forEach {
            val supportsImport = when (entityType) {
                KEntityType.PLAN -> {
                    it.isImportPlans().apply {
                        if (this) candidateConnAppIds.add(it.getConnAppClId())
                    }
                }
                KEntityType.ROUTE -> it.isImportRoutes()
                KEntityType.SEGMENT -> it.isImportSegments()
                else -> false
            }
            if (supportsImport) {
                candidateConnAppIds.add(it.getConnAppClId())
            }
        }

        if (candidateConnAppIds.isEmpty()) {
            KLog.v(TAG, "execute no connApps support $entityType")
            return
        }

        val kPubSubManager = KCloudPubSubManager.opt()
        try {
        kPubSubManager?.registerAndWaitForConnected(TAG, TIMEOUT_SEC)   // ensure registered

        var complete: Map<Long, Boolean> = mapOf()
        var remaining: Map<Long, Boolean> = mapOf()

        candidateConnAppIds.forEach { connAppClId ->
            val ok = when (entityType) {
                KEntityType.PLAN -> KCloudPlan.Remote.sendImportRequest(cloudAuth, connAppClId)
                KEntityType.ROUTE -> KCloudRoute.Remote.sendImportRequest(cloudAuth, connAppClId)
                KEntityType.SEGMENT -> KCloudSegment.Remote.sendImportRequest(cloudAuth, connAppClId)
                else -> false
            }
            KLog.ve(TAG, ok, "execute sendImportRequest", connAppClId, KStringify.ok(ok))
            // Failed sends are not tracked, so they never hold up the loop; if every send fails,
            // the map stays empty and the loop exits after the first wait.
            if (ok) {
                ML.lock { ML.connAppImportStates[connAppClId] = false }
            }
        }

        // Poll until every requested import completed or the timeout is reached
        while (true) {
            delay(POLL_WAIT_SEC * 1_000L)

            var durationSec = 0

            ML.lock {
                complete = ML.connAppImportStates.filterValues { it }
                remaining = ML.connAppImportStates.filterValues { !it }
                // Elapsed time is counted in poll passes, not wall-clock time: 3 seconds per pass,
                // so the tenth pass reaches 30 and ends the loop.
                ML.durationSec = ML.durationSec + POLL_WAIT_SEC
                durationSec = ML.durationSec
            }

            // Because the timeout check comes first, the tenth pass is logged as a timeout even if
            // every import has finished.
            if (durationSec >= TIMEOUT_SEC) {
                KLog.e(TAG, "execute poll TIMEOUT complete=${complete.keys} incomplete=${remaining.keys}")
                break
            } else {
                KLog.v(TAG, "execute poll complete=${complete.keys} incomplete=${remaining.keys} durationSec=$durationSec")
                if (remaining.isEmpty()) break
            }
        }

        } finally {
            kPubSubManager?.deregister(TAG)
        }

        // This clear runs only after a normal return, so getConnAppImportStates then returns an
        // empty map.
        ML.lock {
            ML.connAppImportStates.clear()
        }
    }

    fun onConnAppImportEvent(connAppClId: Long, status: KPubSubCloudStatus?) {
        if (status == null) return
        var expected = false
        ML.lock {
            // Events for ids not requested in the current run are only logged. Statuses other than
            // SUCCESS or COMPLETE leave the entry false, so that app's import stays incomplete
            // until the timeout.
            if (ML.connAppImportStates[connAppClId] != null) {
                when (status) {
                    KPubSubCloudStatus.SUCCESS,
                    KPubSubCloudStatus.COMPLETE -> ML.connAppImportStates[connAppClId] = true
                    else -> {}
                }
                expected = true
            }
        }
        KLog.v(TAG, "onConnAppImportEvent [$connAppClId:$status] expected=$expected")
    }

    fun getConnAppImportStates(): Map<Long, Boolean> {
        var cst = mapOf<Long, Boolean>()
        // Copying under the lock gives callers a snapshot that later updates cannot change.
        ML.lock { cst = HashMap(ML.connAppImportStates) }
        return cst
    }

    companion object {
        private const val POLL_WAIT_SEC = 3
        private const val TIMEOUT_SEC = 30
    }
}
