/*
 * Keeps a local copy of every fitness app that local routes, plans or connected apps refer to.
 * onSync gathers those app ids, drops ids already stored locally (except on the sync where
 * syncCount is 0, when they are refreshed too), then fetches each remaining one. It creates or
 * updates a local copy, commits it and downloads its thumbnail. Cloud change events for any of
 * those four entity types, other than the ones this class commits itself, schedule another sync.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KLog

/**
 * Makes DAO copies of required KCloudFitnessApp.
 */
class KCloudFitnessAppSyncManager : KCloudSyncManager() {

    override fun TAG() = TAG

    override val syncType = KCloudSyncType.FITNESS_APP

    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]]")

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val startMs = KTimePeriod.upTimeMs()
        // Read once before the loop. While it is 0, existing local copies stay in the set, so they
        // are fetched again and updated rather than skipped.
        val callCount = syncCount

        // Makes copies of required KCloudFitnessApp.
        val fitAppClIdsOfInterest = getFitAppClIdsOfInterest()
        KLog.v(TAG, "onSync fitAppClIdsOfInterest=", fitAppClIdsOfInterest)

        val fitApps = KCloudFitnessApp.Local.queryAll()

        // An explicit iterator lets remove() drop ids during the walk. For example, ids {5, 7}
        // with 5 stored locally and callCount 1 leave only 7 to fetch.
        fitAppClIdsOfInterest.iterator().apply {
            while (hasNext()) {
                val clId = next()

                val exFitApp = fitApps.find { it.clId == clId }
                if (exFitApp != null) {
                    if (callCount == 0) {
                        KLog.v(TAG, "onSync dao exists, but allowing a once-per-boot update from cloud", exFitApp)
                    } else {
                        KLog.v(TAG, "onSync dao already exists", exFitApp)
                        remove() // copy not required as already in DAO
                    }
                }
            }
        }

        KLog.v(TAG, "onSync", fitAppClIdsOfInterest.size, "fitApps to fetch")

        // Fetches run one after another. A failed fetch is only logged, so the remaining ids are
        // still processed.
        fitAppClIdsOfInterest.forEach { clId ->
            val netFitApp = KCloudFitnessApp.Remote.queryClId(cloudAuth, clId)
            if (netFitApp == null) {
                KLog.e(TAG, "onSync fetch FAILED", clId)
            } else {
                val pfx = "$clId:${netFitApp.displayName}"

                var changed: String
                val localFitApp: KCloudFitnessApp

                // Checks the same snapshot taken before the loop to choose between updating the
                // stored object in place and creating a new one.
                val exFitApp = fitApps.find { it.clId == clId }
                if (exFitApp != null) {
                    exFitApp.updateFrom(netFitApp.json())
                    changed = "update"
                    localFitApp = exFitApp
                } else {
                    changed = "create"
                    localFitApp = KCloudFitnessApp.Local.create(netFitApp.json())
                }

                // TAG is passed with the commit, and onCloudEntityChanged compares an event's
                // intentTag with TAG to ignore its own changes.
                localFitApp.commitLocal(-1, TAG)

                KLog.v(TAG, "onSync", changed, "changed", pfx)

                // Fetch the thumbnail from the cloud
                val thumbnailUrl = localFitApp.icon?.thumb?.url
                if (thumbnailUrl != null) {
                    // The request writes the downloaded file to the app's thumbnailFile and
                    // authenticates with the access token captured at the start of this sync.
                    val netRequest = object : KNetRequest(
                        KNetRequestMethod.GET, thumbnailUrl, KNetRequestType.REQ_FILE, "KNetRequest"
                    ) {
                        override val outputFile: KFile? get() {
                            return localFitApp.thumbnailFile
                        }

                        override val requestHeaders: Map<String, String> get() {
                            return KCloudAuth.getRequestProperties(cloudAuth.accessToken)
                        }
                    }

                    val result = netRequest.executeFile()
                    // Logs the outcome with the success flag. A failed thumbnail download does not
                    // change what onSync returns.
                    KLog.ve(TAG, result != null && result.success, "onSync fetch thumbnail", pfx, result)
                } else {
                    KLog.v(TAG, "onSync no thumbnailUrl", pfx)
                }
            }
        }

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startMs), "ms")

        // Returns true even when some fetches failed. It returns false only when there is no cloud
        // auth.
        return true
    }

    fun syncSoon(delayMs: Int?, reason: String) {
        syncSoonInternal(reason, delayMs)
    }

    /**
     * Events tagged with TAG come from this class's own commits and are skipped. Any other fitness
     * app, route, plan or connected app change schedules a sync with a null delay.
     */
    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
        } else {
            when (event.entityType) {
                KEntityType.FITNESS_APP,
                KEntityType.ROUTE,
                KEntityType.PLAN,
                KEntityType.CONNECTED_APP -> syncSoon(null, "onCloudEntityChanged $event")
                else -> {}
            }
        }
    }

//---------------------------------------------------------------------------------------------

    // The fitAppClIds referenced by routes, plans and connected apps
    private suspend fun getFitAppClIdsOfInterest(): MutableSet<Long> {
        // Deduplicates ids shared by several entities. Fetches follow the order routes, then
        // plans, then connected apps.
        val result = LinkedHashSet<Long>() // keeps insertion order

        val cache = KDatabaseCache.opt()

        // Uses the database cache when one is available and otherwise queries the local store
        // directly. The same choice is made for plans and connected apps.
        val routes = cache?.queryRoutes() ?: KCloudRoute.Local.queryAll()
        routes.forEach { result.add(it.getFitAppClId()) }

        val plans = cache?.queryPlans() ?: KCloudPlan.Local.queryAll()
        plans.forEach { result.add(it.fitAppClId) }

        val connApps = cache?.queryConnApps() ?: KCloudConnectedApp.Local.queryAll()
        connApps.forEach { result.add(it.fitAppClId) }

        // Removes the UNKNOWN app code so that no fetch is made for it.
        result.remove(KCruxWahooAppType.UNKNOWN.code.toLong())

        return result
    }

//---------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "KCloudFitnessAppSyncManager[FITAPP]"

        /**
         * get throws if the manager is not registered, while opt returns null instead.
         */
        @JvmStatic
        fun get() = KApp.get().getManager(KCloudFitnessAppSyncManager::class)
            ?: throw IllegalStateException("$TAG not registered")

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudFitnessAppSyncManager::class)
    }
}
