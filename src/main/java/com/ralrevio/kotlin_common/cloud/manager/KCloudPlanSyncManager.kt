/*
 * Pulls plans for the signed-in account from the cloud and mirrors them into the local plan table,
 * keeping only non-premium plans of the built-in provider type. onSync reads a lock-guarded last
 * sync time and collects allowed remotes changed since then; locals are collected only when that
 * time is zero, a full sync. syncPlans then pulls each remote into its local row and soft-deletes
 * the locals left over. The sync time advances to the newest update time unless a download failed.
 * Auth changes reset the time to force a full sync, and plan change events from other sources
 * schedule an incremental one.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncUtils
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Syncs built-in, non-premium plans from the cloud into the local plan table.
 */
class KCloudPlanSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudPlanSyncManager[PLANS]"

        @JvmStatic
        fun get(): KCloudPlanSyncManager {
            // Throws if the manager is not registered with KApp; opt() returns null in that case
            // instead.
            return KApp.get().getManager(KCloudPlanSyncManager::class) ?: throw IllegalStateException("$TAG not registered")
        }

        @JvmStatic
        fun opt(): KCloudPlanSyncManager? {
            return KApp.get().getManager(KCloudPlanSyncManager::class)
        }
    }

    /*
     * SyncManager Implementation
     **********************************************************************************************/

    override val syncType: KCloudSyncType = KCloudSyncType.PLAN

    override fun TAG() = TAG

    /*
     * SyncManager
     **********************************************************************************************/

    override fun onPreSync(reason: String): Boolean {
        // Returns false for every reason.
        KLog.v(TAG, "onPreSync disabling for now")
        return false
    }

    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]")

        /*******************************************************************************
         * bail out if no cloudAuth
         *******************************************************************************/

        val cloudAuth = KCloudAuth.current

        // Returning here leaves the last sync time untouched, so the next signed-in sync starts
        // from the same point.
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        /*******************************************************************************
         * determine the sync range
         *******************************************************************************/

        val t0 = KTimePeriod.upTimeMs()

        // Zero marks a full sync: queryLocalPlans then collects locals, and on any other value its
        // map stays empty.
        val lastSyncTimeMs = getLastSyncTimeMs()

        val locals  = queryLocalPlans(cloudAuth, lastSyncTimeMs)
        val remotes = queryRemotePlans(cloudAuth, lastSyncTimeMs)

        // A null result means the remote query failed, which is not the same as an empty map.
        // Returning before syncPlans means a failed query on a full sync cannot soft-delete every
        // local.
        if (remotes == null) {
            KLog.w(TAG, "onSync no remotes")
            return false
        }

        KLog.v(TAG, "onSync locals=${locals.size} remotes=${remotes.size}")

        /*******************************************************************************
         * sync remotes into locals
         *******************************************************************************/

        syncPlans(
            cloudAuth = cloudAuth,
            locals    = locals,
            remotes   = remotes
        )

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(t0), "ms")
        // True is returned even when some downloads failed inside syncPlans; those failures only
        // hold back the last sync time.
        return true
    }

    /*******************************************************************************
     * query the allowed plans updated since the last sync; locals only on a full sync
     *******************************************************************************/

    private suspend fun queryLocalPlans(cloudAuth: KCloudAuth, lastSyncTimeMs: Long): MutableMap<Long, KCloudPlan> {

        // Keyed by clId so syncPlans can find each remote's local and remove it, leaving only the
        // unmatched ones.
        val plansMap = mutableMapOf<Long, KCloudPlan>()

        KCloudPlan.Local.queryAll(cloudAuth.userClId).forEach { cloudPlan ->
            // An incremental remote query returns only the plans changed since the last sync, so
            // an unchanged local would look like a leftover; only a full sync collects locals.
            if (lastSyncTimeMs > 0L) return@forEach
            // Disallowed locals are never added, so they are never soft-deleted as leftovers
            // either.
            if (isAllowed(cloudPlan).not()) return@forEach
            plansMap[cloudPlan.clId] = cloudPlan
        }

        return plansMap
    }

    private suspend fun queryRemotePlans(cloudAuth: KCloudAuth, lastSyncTimeMs: Long): Map<Long, KCloudPlan>? {

        val plansMap = mutableMapOf<Long, KCloudPlan>()

        // The null is passed up so onSync can tell a failed query from one with no changes.
        val remotePlans = KCloudPlan.Remote.queryAll(cloudAuth, lastSyncTimeMs) ?: return null

        remotePlans.forEach { cloudPlan ->
            if (isAllowed(cloudPlan).not()) return@forEach
            // If two remotes share a clId, the later one replaces the earlier.
            plansMap[cloudPlan.clId] = cloudPlan
        }

        return plansMap
    }

    /*******************************************************************************
     * resolve each remote against its local
     * soft-delete the locals left over
     *******************************************************************************/

    private suspend fun syncPlans(
        cloudAuth: KCloudAuth,
        locals: MutableMap<Long, KCloudPlan>,
        remotes: Map<Long, KCloudPlan>) {

        // One row is added per remote and per deleted leftover, then logged once at the end.
        val table = KLogTable(
            "Action", "ID", "Name", "PlanId", "Ms", "Notes")

        KLog.v(TAG, "syncPlans ${locals.size} locals ${remotes.size} remotes")

        // updateTimesMs gets every remote's time, and pullUpdateTimesMs gets the time of each row
        // committed locally. The pulled times take priority when the new sync time is chosen.
        val updateTimesMs = mutableListOf<Long>()
        val pullUpdateTimesMs = mutableListOf<Long>()
        var downloadFailed = false

        /*******************************************************************************
         * loop through the remote plans
         *******************************************************************************/

        remotes.values.forEach { remote ->
            val t0 = KTimePeriod.upTimeMs()

            val clId     = remote.clId
            val planId   = remote.planId
            // A matching local may be missing from the map because the sync is incremental or it
            // is filtered out. Querying by clId updates that row rather than creating a
            // second one.
            val local    = locals[clId] ?: KCloudPlan.Local.queryClId(clId)
            var notes    = ""

            // Recorded before the download; a failed download keeps the last sync time from
            // advancing at all.
            updateTimesMs.add(remote.updateTimeMs)

            // A push or pull action leads to the download-and-write path. Any other action only
            // takes the local out of the leftover set.
            val action = KCloudSyncUtils.resolveLoop1(local, remote, false, TAG, "syncPlans")

            if (action.isPush() || action.isPull()) {

                // This manager only pulls, so a push is still handled as a pull: the remote
                // overwrites the local.
                if (action.isPush()) {
                    KLog.w(TAG, "syncPlans PUSH unexpected", planId)
                    notes += "PushUnexpected, "
                }

                // Removed before the download, so a failed download never causes this local to be
                // soft-deleted below.
                locals.remove(clId)

                if (remote.downloadFile(cloudAuth).not()) {
                    KLog.e(TAG, "syncPlans downloadFile FAILED", planId)
                    downloadFailed = true
                    // Only this plan is skipped. The flag then keeps setLastSyncTimeMs from
                    // running at the end.
                    return@forEach
                }

                val localPlan = if (local == null) {
                    notes += "Create, "
                    KCloudPlan.Local.create(remote.json())
                } else {
                    notes += "Update, "
                    local.updateFrom(remote.json())
                    local
                }

                // Every pulled plan is stored with this type and as not deleted, so a plan that
                // returns from the cloud revives a soft-deleted local row.
                localPlan.setPlanType(KCruxPlanType.STRUCTURED_WORKOUT)
                localPlan.deleted  = false

                localPlan.commitLocal(remote.updateTimeMs, TAG)

                // The committed row's own updateTimeMs is what counts toward the new sync time.
                pullUpdateTimesMs.add(localPlan.updateTimeMs)

                table.addRow("$action", clId, remote.name, planId, KTimePeriod.upTimeElapsed(t0), notes.trim())

            } else {

                // Actions that need no write still drop the local from the leftovers, so it
                // survives a full sync.
                locals.remove(clId)

                // A soft-deleted remote is only noted in the log. The local row is left as it is.
                if (remote.deleted) {
                    notes += "RemoteIsSoftDel, "
                }

                table.addRow("$action", clId, remote.name, planId, KTimePeriod.upTimeElapsed(t0), notes.trim())
            }
        }

        /*******************************************************************************
         * delete any other locals
         *******************************************************************************/

        KLog.v(TAG, "syncPlans deleting ${locals.size} locals")
        // On a full sync, any allowed local that the remote query did not return is soft-deleted
        // here.
        locals.values.forEach { local ->
            val t0 = KTimePeriod.upTimeMs()

            // The row is kept with its deleted flag set, not removed from the table.
            local.deleted = true // Soft local delete

            // Passes null where the pull path passes the remote's update time.
            local.commitLocal(null, TAG)

            pullUpdateTimesMs.add(local.updateTimeMs)

            table.addRow(KCloudSyncAction.PULL_DELETION, local.clId, local.name, local.planId, KTimePeriod.upTimeElapsed(t0), "")
        }

        /*******************************************************************************
         * store the last sync time
         *******************************************************************************/

        table.log(TAG, "syncPlans")

        // Example: committed rows at 100 and 250 give 250. If nothing was committed but remotes
        // had 90 and 120, the result is 120. With no remotes and no leftovers it is null and the
        // time stays unchanged.
        val maxUpdateTimeMs = pullUpdateTimesMs.maxOrNull() ?: updateTimesMs.maxOrNull()

        KLog.v(TAG, "maxUpdateTimeMs=$maxUpdateTimeMs")

        // Keeping the old time after a failed download makes the next incremental query return
        // that plan again.
        if (maxUpdateTimeMs != null && !downloadFailed) setLastSyncTimeMs(maxUpdateTimeMs)
    }

    /*
     * Raw Sync Commands
     **********************************************************************************************/

    /** DEPRECATED - please use [KCloudPlan.Remote.saveToLocal] instead.  */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Prefer KCloudPlan.Remote.saveToLocal()")
    suspend fun syncPlan(clId: Long): KCloudPlan? {
        // Kept only as a pass-through to the replacement call.
        return KCloudPlan.Remote.saveToLocal(clId)
    }

    /**
     * Schedules a sync; if [full], the last sync time is reset first so all plans are pulled.
     */
    fun syncSoon(full: Boolean, delayMs: Int?, reason: String) {
        // The reset happens before scheduling, so the scheduled run reads zero and syncs in full.
        if (full) resetLastSyncTimeMs()
        syncSoonInternal(reason, delayMs)
    }

    /*
     * Notifications
     **********************************************************************************************/

    override fun onCloudAuthChanged(isLoggedOn: Boolean) {
        KLog.v(TAG, "onCloudAuthChanged isLoggedOn=$isLoggedOn")
        // Any login or logout clears the sync time, so the next sync under the new account is a
        // full one.
        resetLastSyncTimeMs()
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        if (event.entityType == KEntityType.PLAN) {
            // syncPlans passes this TAG to commitLocal, so events carrying it come from this
            // manager's own writes. Ignoring them stops each sync from scheduling another.
            if (event.intentTag == TAG) {
                KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
            } else {
                syncSoon(false, null, "onCloudEntityChanged $event")
            }
        }
    }

    /*
     * Last Sync Time
     * - tracks when the last sync occurred so we can sync incrementally rather than full
     **********************************************************************************************/

    private val ML = object : KMustLock() {
        // Zero means no sync yet, or a forced full sync. Read and written only under the ML lock
        // through the helpers below.
        var lastSyncTimeMs: Long = 0
    }

    private fun getLastSyncTimeMs(): Long {
        // The value is copied out inside the lock and returned after it is released.
        var value = 0L
        ML.lock {
            value = ML.lastSyncTimeMs
        }
        return value
    }

    private fun setLastSyncTimeMs(lastSyncTimeMs: Long) {
        ML.lock {
            ML.lastSyncTimeMs = lastSyncTimeMs
        }
    }

    fun resetLastSyncTimeMs() {
        KLog.v(TAG, "resetLastSyncTimeMs")
        setLastSyncTimeMs(0)
    }

    /*
     * Filtering
     **********************************************************************************************/

    private fun isAllowed(plan: KCloudPlan): Boolean {
        // Both conditions must hold: the built-in provider type and not premium.
        return (plan.providerType == KCruxBoltPlanProviderType.WAHOO_BUILT_IN) && !plan.isPremium
    }
}
