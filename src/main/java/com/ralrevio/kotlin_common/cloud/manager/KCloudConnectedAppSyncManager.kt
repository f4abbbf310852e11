/*
 * Keeps the local Connected App rows in step with the cloud for the signed-in user. onSync needs a
 * current cloud auth, then fetches every remote connected app (shared by all users) and the
 * authorized apps for the user's clId. It runs two passes of the same shape: create or update each
 * local row from the remote row with the same clId, commit it with the remote update time, then
 * hard-delete local rows whose clId no remote row has. Each pass logs a table of its actions. A
 * pub/sub message on the connected-app-user channel schedules another sync through syncSoon.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * An FeatureManager which syncs the pending cloud Connected Apps type with the cloud.
 */
class KCloudConnectedAppSyncManager : KCloudSyncManager() {
    companion object {
        private const val TAG = "KCloudConnectedAppSyncManager"

        /**
         * Return the manager for this feature.
         */
        @JvmStatic
        fun get() = KApp.get().getManager(KCloudConnectedAppSyncManager::class)
                ?: throw IllegalStateException("KCloudConnectedAppSyncManager not registered")

        /**
         * @return the manager for this feature or null;
         */
        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudConnectedAppSyncManager::class)
    }

    override fun TAG() = TAG

    /**
     * Tells the base sync manager which kind of data this manager syncs.
     */
    override val syncType = KCloudSyncType.CONNECTED_APP

    override suspend fun onSync(reason: String): Boolean {
        KLog.v(TAG, "onSync [$reason]]")

        // With no signed-in cloud auth nothing is fetched, and the sync reports failure.
        val cloudAuth = KCloudAuth.current ?: run {

            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val userClId = cloudAuth.userClId

        val start = KTimePeriod.upTimeMs()

        // Connected Apps are not specific to any user

        val localConnApps = KCloudConnectedApp.Local.queryAll()
        val remoteConnApps = KCloudConnectedApp.Remote.queryAll(cloudAuth)
        // A null remote list counts as a failed fetch, so sync returns before either delete pass.
        // An empty list would instead delete every local row.
        if (remoteConnApps == null) {
            KLog.v(TAG, "onSync no remoteConnApps")
            return false
        }
        KLog.v(TAG, "onSync localConnApps=${localConnApps.size} remoteConnApps=${remoteConnApps.size}")

        // Local and remote Connected App Users are specific to the user

        val remoteAuthApps =
            KCloudConnectedAppUser.Remote.getAuthApps(remoteConnApps, userClId)
        // Local authorized apps are read only for this user's clId, so the delete pass never
        // touches other users' rows.
        val localAuthApps = KCloudConnectedAppUser.Local.queryAll(userClId)
        KLog.v(TAG, "onSync localAuthApps=${localAuthApps.size} remoteAuthApps=${remoteAuthApps.size}")

        // The second pass runs even when the first fails, and the result is true only when both
        // passes return true.
        val connOk = syncConnApps(remoteConnApps, localConnApps)
        if (!connOk) {
            KLog.e(TAG, "onSync syncConnApps FAILED")
        }

        val authOk = syncAuthApps(remoteAuthApps, localAuthApps)
        if (!authOk) {
            KLog.e(TAG, "onSync syncAuthApps FAILED")
        }

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(start), "ms")
        return connOk && authOk
    }

    //==============================================================================================
    // ConnApps

    private suspend fun syncConnApps(
        remotes: List<KCloudConnectedApp>,
        locals: List<KCloudConnectedApp>
    ): Boolean {
        // Collects every remote clId so the delete pass can find local rows with no remote match.
        val foundClIds = mutableListOf<Long>()

        val table = KLogTable("ClId", "Name", "Action", "Notes")

        // Create or Update existing from remote...
        for (remoteApp in remotes) {
            val clId = remoteApp.clId
            foundClIds.add(clId)

            // Rows are matched by clId, and only the first local row with that clId is updated.
            var localApp = locals.firstOrNull() { it.clId == clId }
            var action = ""
            var prevPicture: String? = null
            if (localApp == null) {
                action = "create"
                localApp = KCloudConnectedApp.Local.create(remoteApp.json())
            } else {
                action = "update"
                // The old thumbnail url is read before updateFrom overwrites the row, so
                // checkDownloadThumbnail can compare old and new. A newly created row passes null
                // as the previous url.
                prevPicture = localApp.getIcon()?.thumb?.url
                localApp.updateFrom(remoteApp.json())
            }

            val thumbnail = remoteApp.getIcon()?.thumb
            localApp.checkDownloadThumbnail(prevPicture, thumbnail?.url)

            // Commits the local row with the remote row's update time.
            localApp.commitLocal(remoteApp.updateTimeMs, TAG)

            table.addRow(clId, remoteApp.name, action, "")
        }

        // Delete removed locals...
        for (localApp in locals) {
            val clId = localApp.clId
            // Example: with local clIds 1, 2, 3 and remote clIds 2, 3, 4, the first loop creates 4
            // and updates 2 and 3, and this loop deletes 1.
            if (!foundClIds.contains(clId)) {
                table.addRow(clId, localApp.name, "delete", "")
                localApp.hardDelete(TAG)
            }
        }

        table.log(TAG, "syncConnApps")

        return true
    }

    //==============================================================================================
    // AuthApps

    private suspend fun syncAuthApps(
        remotes: List<KCloudConnectedAppUser>,
        locals: List<KCloudConnectedAppUser>
    ): Boolean {
        val foundClIds = mutableListOf<Long>()

        val table = KLogTable("ClId", "Name", "Action", "Notes")

        // Create or Update existing from remote...
        for (remoteApp in remotes) {
            val clId = remoteApp.clId
            foundClIds.add(clId)

            // Same clId matching as in the connected-app pass, against rows already limited to
            // this user.
            var localApp = locals.firstOrNull() { it.clId == clId }

            val action: String
            if (localApp == null) {
                action = "create"
                localApp = KCloudConnectedAppUser.Local.create(remoteApp.json())
            } else {
                action = "update"
                localApp.updateFrom(remoteApp.json())
            }

            // Copies the link to the parent connected app from the remote row on both the create
            // and the update path.
            localApp.connectedAppClId = remoteApp.connectedAppClId

            localApp.commitLocal(remoteApp.updateTimeMs, TAG)

            table.addRow(clId, remoteApp.getName(), action, "")
        }

        // Delete removed locals...
        for (localApp in locals) {
            val clId = localApp.clId
            if (!foundClIds.contains(clId)) {
                table.addRow(clId, localApp.getName(), "delete", "")
                localApp.hardDelete(TAG)
            }
        }

        table.log(TAG, "syncAuthApps")

        return true
    }

    /**
     * Sync with the cloud as soon as possible.
     */
    fun syncSoon(reason: String, syncSoonDelayMs: Int = -1) {
        // When the caller gives no delay, -1 is passed on, and syncSoonInternal decides what that
        // means.
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        // Only the connected-app-user channel starts a sync, and the channel name goes into the
        // reason. All other channels are ignored.
        when (val channel = event.channel) {
            KPubSubChannelType.CONNECTED_APP_USER -> {
                syncSoon("onPubSubMessageReceived-$channel")
            }
            else -> { }
        }
    }
}
