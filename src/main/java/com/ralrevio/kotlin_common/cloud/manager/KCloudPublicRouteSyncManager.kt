/*
 * Keeps the local store of public cloud routes in step with the public routes offered near the
 * device's last known location, and lets the user copy one of them as their own route. onSync
 * loads local and remote routes into maps keyed by clId, creates or updates and downloads routes
 * that are missing or stale, and marks leftover locals as deleted. When anything changed, it asks
 * the fitness app sync manager to sync at once. importPublicRoute copies a stored public route and
 * its file into a new route owned by the current user.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.KLocationAdapter
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

class KCloudPublicRouteSyncManager : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudPublicRouteSyncManager[ROUTES]"

        /**
         * Throws if the manager is not registered with KApp; opt() returns null in that case
         * instead.
         */
        @JvmStatic
        fun get() : KCloudPublicRouteSyncManager = KApp.get().getManager(KCloudPublicRouteSyncManager::class) ?: error("$TAG not registered")

        @JvmStatic
        fun opt() : KCloudPublicRouteSyncManager? = KApp.get().getManager(KCloudPublicRouteSyncManager::class)
    }

    override fun TAG() = TAG

    override val syncType: KCloudSyncType
        get() = KCloudSyncType.PUBLIC_ROUTE

    override var syncOnAllStarted = false

    /**
     * Returns false when there is no current auth, or when remotes cannot be fetched. Otherwise it
     * returns null, whether or not anything changed.
     */
    override suspend fun onSync(reason: String): Boolean? {
        val kCloudAuth: KCloudAuth = KCloudAuth.current ?: run {
            KLog.w(TAG, "onSync no kCloudAuth")
            return false
        }

        val locals = queryLocals()

        val remotes = queryRemotes(kCloudAuth) ?: run {
            KLog.w(TAG, "onSync no remotes")
            return false
        }

        KLog.v(TAG, "onSync ${locals.size} locals ${remotes.size} remotes")

        val table = KLogTable("ID", "Action", "Name", "DownloadOk")

        var atLeastOneChange = false

        for (remote in remotes.values) {
            val clId = remote.clId
            val name = remote.getName()

            // Each matched clId is removed from locals, so after this loop locals holds only
            // routes the remote query no longer returned.
            val local = locals[clId]
            locals.remove(clId)

            KLog.v(TAG, "onSync local=$local remote=$remote")

            val action: String
            val route: KCloudRoute
            if (local != null) {
                route = local
                val fileOk = local.localFile?.isFile() ?: false
                val timeOk = local.updateTimeMs == remote.updateTimeMs
                // A route counts as up to date only if its file exists and both update times
                // match. For example, equal times with a missing file still leads to an "update"
                // with a fresh download.
                if (fileOk && timeOk) {
                    table.addRow(clId, "up-to-date", name)
                    continue
                }

                KLog.v(TAG, "onSync fileOk=$fileOk ${local.localFile}")
                KLog.v(TAG, "onSync loc=${local.updateTimeMs}")
                KLog.v(TAG, "onSync rem=${remote.updateTimeMs}")

                action = "update"
                // The existing local record is kept and refreshed from the remote JSON, rather
                // than being replaced by the remote object.
                route.updateFrom(remote.jsonStr)
            } else {
                action = "create"
                route = remote
            }

            route.setProviderType(KCruxBoltRouteProviderType.WAHOO_TMP)
            val downloadOk = route.downloadFile(kCloudAuth)

            table.addRow(clId, action, name, downloadOk)
            if (downloadOk) {
                atLeastOneChange = true
                // Storing the remote update time makes the timeOk check pass on the next sync. On
                // a failed download nothing is committed, so the next sync tries that route again.
                route.commitLocalSync(remote.updateTimeMs, TAG)
            } else {
                KLog.e(TAG, "onSync downloadFile FAILED", route)
            }
        }

        // Locals left over are no longer offered remotely, so mark them deleted
        for (local in locals.values) {
            table.addRow(local.clId, "delete", local.getName(), "na")
            // The route is committed only when setDeleted2 reports a change, so locals that are
            // already deleted are not committed again.
            val change = local.setDeleted2(true)
            if (change) {
                atLeastOneChange = true
                local.commitLocalSync(null, TAG)
            }
        }
        table.log(TAG, "onSync")

        if (atLeastOneChange) {
            // Passes a delay of 0, so the follow-up sync is requested right away.
            KCloudFitnessAppSyncManager.opt()?.syncSoon(0, TAG)
        }

        return null
    }

    /**
     * Returns null when there is no last known location or the public query returns null. If clIds
     * repeat, the later route overwrites the earlier one in the map.
     */
    private suspend fun queryRemotes(kCloudAuth: KCloudAuth): MutableMap<Long, KCloudRoute>? {
        val loc = KLocationAdapter.get().getLastKnownLocation()
        if (loc == null) {
            KLog.w(TAG, "onSync no location")
            return null
        }

        val kCloudRoutes = KCloudRoute.Remote.queryPublic(kCloudAuth, loc.latDeg, loc.lonDeg, 10_000) ?: return null

        val retVal = mutableMapOf<Long, KCloudRoute>()
        for (kCloudRoute in kCloudRoutes) {
            retVal[kCloudRoute.clId] = kCloudRoute
        }
        return retVal
    }

    private suspend fun queryLocals(): MutableMap<Long, KCloudRoute> {
        val kCloudRoutes = KCloudRoute.Local.queryPublic()

        val retVal = mutableMapOf<Long, KCloudRoute>()
        for (kCloudRoute in kCloudRoutes) {
            retVal[kCloudRoute.clId] = kCloudRoute
        }
        return retVal
    }

    /**
     * Public entry point that passes straight through to the inherited syncSoonInternal.
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        this.syncSoonInternal(reason, syncSoonDelayMs)
    }

    /**
     * Returns null without creating anything if there is no signed-in user, no local route with
     * this clId, or no file for it.
     */
    suspend fun importPublicRoute(routeClId: Long): KCloudRoute? {
        KLog.v(TAG, "importPublicRoute routeClId=$routeClId")
        val userClId = KCloudAuth.current?.userClId
        if (userClId == null) {
            KLog.e(TAG, "importPublicRoute no userClId $routeClId")
            return null
        }

        KLog.v(TAG, "importPublicRoute userClId=$userClId")
        val srcRoute = KCloudRoute.Local.queryClId(routeClId)
        if (srcRoute == null) {
            KLog.e(TAG, "importPublicRoute no srcRoute $routeClId")
            return null
        }
        KLog.v(TAG, "importPublicRoute srcRoute=$srcRoute")

        val srcFile = srcRoute.localFile
        if (srcFile == null) {
            KLog.e(TAG, "importPublicRoute no srcFile $srcRoute")
            return null
        }
        KLog.v(TAG, "importPublicRoute srcFile=$srcFile")

        // The copy keeps the source JSON but takes the current user's id, a clId of 0 and a fresh
        // UUID as provider id. Its public share expiry is also reset to 0.
        val dstRoute = KCloudRoute.Local.create(srcRoute.jsonStr).apply {
            setUserClId2(userClId) // Update userClId
            setClId2(0) // Reset clId
            setProviderType(KCruxBoltRouteProviderType.WAHOO_IMPORTED)
            setProviderId(KApp.get().createUuid())
            setPublicShareExpiryTimeMs(0) // Reset publicShareExpiryTimeMs
        }
        KLog.v(TAG, "importPublicRoute dstRoute=$dstRoute")

        // The destination file is read only after the setters above have run.
        val dstFile = dstRoute.localFile
        if (dstFile == null) {
            KLog.e(TAG, "importPublicRoute no dstFile $dstRoute")
            return null
        }
        KLog.v(TAG, "importPublicRoute dstFile=$dstFile")

        val copyOk = KFileManager.get().copyFile(srcFile, dstFile)

        // The new route is committed only after its file copy succeeds. If the copy fails,
        // dstRoute is never committed.
        if (copyOk) {
            dstRoute.commitLocal(null, TAG)
            return dstRoute
        }

        KLog.e(TAG, "importPublicRoute copyFile FAILED $srcFile $dstFile")
        return null
    }
}
