/*
 * Keeps product configurations in step between the local store and the cloud for the signed-in
 * user, one product type at a time. onSync loads the locals and remotes for each type, keyed by
 * clId, and hands both to syncProductConfigurations. That method first settles each remote against
 * its local with a sync action, removing from the local map every entry it pulls or leaves alone.
 * It then pushes, confirms deletion of, or hard-deletes whatever locals remain. Syncs are
 * scheduled through syncSoon from pub/sub messages and entity change events, and changes tagged
 * with this manager's TAG are ignored.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.cloud.manager.sync.KCloudSyncAction
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable

/**
 * Product types are synced in list order, each with its own queries and log table.
 */
class KCloudProductConfigurationSyncManager(
    private val productTypes: List<KCruxWahooProductType> = listOf(
        KCruxWahooProductType.KICKR_BIKE, KCruxWahooProductType.KICKR_BIKE_SHIFT
    )
) : KCloudSyncManager() {

    companion object {
        private const val TAG = "KCloudProductConfigurationSyncManager"

        @JvmStatic
        fun get(): KCloudProductConfigurationSyncManager {
            // get throws when the manager is not registered with the app, while opt returns null.
            return KApp.get().getManager(KCloudProductConfigurationSyncManager::class)
                ?: throw IllegalStateException("$TAG not registered")
        }

        @JvmStatic
        fun opt(): KCloudProductConfigurationSyncManager? {
            return KApp.get().getManager(KCloudProductConfigurationSyncManager::class)
        }
    }

    override fun TAG(): String = TAG

    override val syncType = KCloudSyncType.PRODUCT_CONFIG

    override suspend fun onSync(reason: String): Boolean {

        KLog.v(TAG, "onSync [$reason]]")

        val cloudAuth = KCloudAuth.current
        // Without auth, nothing is touched and the result is false; otherwise the result is true
        // even when remotes were missing or commits failed.
        if (cloudAuth == null) {
            KLog.v(TAG, "onSync no cloudAuth")
            return false
        }

        val startTimeMs = KTimePeriod.upTimeMs()

        for (wahooProductType in productTypes) {

            // Locals come back as a mutable map because the sync removes the entries it has
            // settled.
            val locals = queryLocals(cloudAuth, wahooProductType)
            val remotes = queryRemotes(cloudAuth, wahooProductType)

            // A null remote result skips the product type entirely, so no local is pushed or
            // deleted. An empty map would instead send every local to the push loop.
            if (remotes == null) {
                KLog.v(TAG, "onSync [$wahooProductType] no remotes")
            } else {
                KLog.v(TAG, "onSync [$wahooProductType] locals=${locals.size} remotes=${remotes.size}")
                syncProductConfigurations(cloudAuth, wahooProductType, locals, remotes)
            }
        }

        KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(startTimeMs), "ms")

        return true
    }

    private suspend fun queryRemotes(
        cloudAuth: KCloudAuth, wahooProductType: KCruxWahooProductType
    ): Map<Long, KCloudProductConfiguration>? {

        val remotes = KCloudProductConfiguration.Remote.queryAll(cloudAuth, wahooProductType)

        // associateBy keeps the last remote when two share a clId.
        return remotes?.associateBy { it.clId }
    }

    private suspend fun queryLocals(
        cloudAuth: KCloudAuth, wahooProductType: KCruxWahooProductType
    ): MutableMap<Long, KCloudProductConfiguration> {

        val locals =
            KCloudProductConfiguration.Local.queryAll(cloudAuth.userClId, wahooProductType)

        return locals.associateBy { it.clId }.toMutableMap()
    }

    private suspend fun syncProductConfigurations(
        cloudAuth: KCloudAuth,
        wahooProductType: KCruxWahooProductType,
        locals: MutableMap<Long, KCloudProductConfiguration>,
        remotes: Map<Long, KCloudProductConfiguration>
    ) {

        val logTable = KLogTable(
            "Action", "ID", "Name", "Ms", "Notes"
        )

        // Records the action chosen for each remote clId so the push loop can log it; a newly
        // created local is added under its clId as read after commitRemote.
        val actions = mutableMapOf<Long, KCloudSyncAction>()

        for (remote in remotes.values) {
            val start = KTimePeriod.upTimeMs()
            val clId = remote.clId
            var local = locals[clId]
            val action = getSyncAction(local, remote)
            actions[clId] = action
            if (action.isPush()) {
                // left in locals, pushed in the loop below
            } else if (action.isPull()) {
                // Dropping the entry keeps the push loop from sending this configuration back to
                // the cloud.
                locals.remove(clId)
                if (local == null) local = KCloudProductConfiguration.Local.create(remote.json())
                else local.updateFrom(remote.json())
                // Committing with the remote's update time makes both sides carry the same time,
                // so the next sync compares them as NONE_MATCH.
                local.commitLocal(remote.updateTimeMs, TAG)

                val elapsed = KTimePeriod.upTimeElapsed(start)
                logTable.addRow(action.toString(), clId, remote.profileName, elapsed, "")
            } else {
                // Any other action leaves the local untouched and also keeps it out of the push
                // loop.
                locals.remove(clId)

                val elapsed = KTimePeriod.upTimeElapsed(start)
                logTable.addRow(action.toString(), clId, remote.profileName, elapsed, "")
            }
        }

        KLog.v(TAG, "syncProductConfigurations[$wahooProductType] pushing ${locals.size} locals")

        // What remains here is either a local whose remote called for a push, or a local that has
        // no remote at all.
        for (local in locals.values) {
            val start = KTimePeriod.upTimeMs()
            var notes = ""
            val action: KCloudSyncAction

            if (remotes.containsKey(local.clId)) {
                if (local.deleted) { // local to confirm remote deletion
                    // The local is hard-deleted only once the cloud accepts the deletion; on
                    // failure it stays marked deleted and is tried again on the next sync.
                    if (local.commitDelete(cloudAuth)) {
                        local.hardDelete(TAG)
                        notes += "local/remote-del "
                    } else {
                        notes += "commitDelete=FAILED "
                    }
                } else {
                    if (local.commitRemote(cloudAuth)) {
                        local.commitLocal(local.updateTimeMs, TAG)
                    } else {
                        KLog.e(TAG, "syncProductConfigurations[$wahooProductType] commitRemote FAILED")
                        notes += "commitRemote=FAILED "
                    }
                }
            } else {
                // A non-deleted local with clId 0 has no cloud copy yet, so it is created
                // remotely. Any other local without a remote is either deleted locally or has a
                // clId the cloud no longer returns, so it is removed.
                if (!local.deleted && local.clId == 0L) {
                    if (local.commitRemote(cloudAuth)) {
                        local.commitLocal(local.updateTimeMs, TAG)
                        actions[local.clId] = KCloudSyncAction.PUSH_CREATE
                    } else {
                        KLog.e(TAG, "syncProductConfigurations[$wahooProductType] commitRemote FAILED")
                        notes += "commitRemote=FAILED "
                    }
                } else {
                    local.hardDelete(TAG)
                    notes += "local-del "
                }
            }

            // Locals with no recorded action, such as a failed create or a local-only deletion,
            // are logged as NONE_ERROR.
            action = actions[local.clId] ?: KCloudSyncAction.NONE_ERROR

            val elapsed = KTimePeriod.upTimeElapsed(start)
            logTable.addRow(action.toString(), local.clId, local.profileName, elapsed, notes)
        }

        logTable.log(TAG, "syncProductConfigurations[$wahooProductType]")
    }

    fun syncSoon(reason: String) {
        syncSoon(reason, syncSoonDelayMs)
    }

    fun syncSoon(reason: String, syncSoonDelayMs: Int) {
        syncSoonInternal(reason, syncSoonDelayMs)
    }

    override fun onPubSubMessageReceived(event: KPubSubMessage) {
        val channel = event.channel
        when (channel) {
            KPubSubChannelType.PRODUCT_CONFIGURATIONS -> {
                // Other channels are ignored; a product configuration message requests a sync with
                // zero delay.
                syncSoon("onPubSubMessageReceived-" + channel, 0)
            }
            else -> {}
        }
    }

    override fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {

        if (event.entityType != KEntityType.PRODUCT_CONFIGURATION) return

        // Writes made by this manager's own commitLocal carry TAG, so they do not trigger another
        // sync.
        if (event.intentTag == TAG) {
            KLog.v(TAG, "<< onCloudEntityChanged $event (ignore mine)")
        } else {
            syncSoon("onCloudEntityChanged $event", -1)
        }
    }

    private fun getSyncAction(
        local: KCloudProductConfiguration?, remote: KCloudProductConfiguration
    ): KCloudSyncAction {
        return if (local == null) {
            KCloudSyncAction.PULL_CREATE
        } else if (local.deleted) {
            KCloudSyncAction.PUSH_DELETION
        } else {

            val localUpdateTimeMs = local.updateTimeMs
            // Times are compared in whole seconds. For example, a local at 12999 ms and a remote
            // at 12001 ms both give 12 s and count as a match.
            val localTimeS = localUpdateTimeMs / 1000
            val remoteTimeS = remote.updateTimeMs / 1000
            if (localTimeS > remoteTimeS) {
                val lastPushTimeMs = local.getLong("#LastPushTimeMs", 0L)
                // A stored last-push time equal to the local update time means this version was
                // already pushed, so it is not sent again.
                if (lastPushTimeMs == localUpdateTimeMs) {
                    KCloudSyncAction.NONE_SKIP_DUP_PUSH
                } else {
                    KCloudSyncAction.PUSH_UPDATE_TIME
                }
            } else if (localTimeS < remoteTimeS) {
                KCloudSyncAction.PULL_UPDATE_TIME
            } else {
                KCloudSyncAction.NONE_MATCH
            }
        }
    }
}
