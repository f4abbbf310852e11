/*
 * Keeps the signed-in user's cloud profile and related settings in step with the server. A sync
 * first fetches the remote user. Only when that fetch succeeds does it go on to mirror heart rate,
 * power and speed zones into local storage, and then fetch display preferences and the
 * subscription. Each result is published to app subscribers under the CLOUD_USER event type. The
 * fetched user is cached behind a lock for readers on other threads; logging off clears it,
 * pub-sub messages on user-related channels schedule another sync, and avatar updates replace it
 * before requesting a sync.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudDisplayPreferences
import com.ralrevio.kotlin_common.cloud.model.KCloudSubscription
import com.ralrevio.kotlin_common.cloud.model.KCloudUser
import com.ralrevio.kotlin_common.cloud.model.KCloudUserEventType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone
import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone
import com.ralrevio.kotlin_common.database.entity.KCloudSpeedZone
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KLogTable
import com.ralrevio.kotlin_common.utils.KStringify

class KCloudUserSyncManager : KCloudSyncManager() {

	/**
	 * Holder for the cached user; the field is only read or written inside this object's lock
	 * block.
	 */
	private val cloudUserLock = object : KMustLock() {
		var cloudUser: KCloudUser? = null
	}

	/**
	 * The getter copies the reference out inside the lock and returns it afterwards, so callers
	 * get one consistent value rather than touching the shared field directly.
	 */
	var cloudUser: KCloudUser?
		get() {
			var lockedUser: KCloudUser? = null
			cloudUserLock.lock { lockedUser = cloudUserLock.cloudUser }
			return lockedUser
		}
		set(new) {
			cloudUserLock.lock { cloudUserLock.cloudUser = new }
		}

	override val syncType: KCloudSyncType
		get() = KCloudSyncType.USER

	/**
	 * Returns null on every path. A missing auth ends the sync without registering a retry. A
	 * failed user fetch registers a retry and skips all zone, preference and subscription syncs.
	 */
	override suspend fun onSync(reason: String): Any? {
		val cloudAuth = KCloudAuth.current

		if (cloudAuth == null) {
			KLog.v(TAG, "onSync [$reason] - no cloudAuth")
			return null
		}

		KLog.v(TAG, "onSync [$reason]")

		val upTimeMs = KTimePeriod.upTimeMs()
		val remoteUser = KCloudUser.Remote.fetch(cloudAuth, TAG)
		val fetched = remoteUser != null
		KLog.ve(TAG, fetched, "onSync KCloudUser fetch " + KStringify.ok(fetched), remoteUser)

		// Assigned before the null check, so a failed fetch also clears any previously cached
		// user.
		cloudUser = remoteUser

		if (remoteUser == null) {
			registerRetryReason("KCloudUserFetchFailed")
			return null
		}

		// The user event goes out before the sub-syncs, which run one after another; a failed zone
		// query only skips that one category.
		notifySubscribers(KCloudUserEventType.SYNCED_USER, remoteUser)
		syncCloudHeartRateZones(reason, cloudAuth)
		syncCloudPowerZones(reason, cloudAuth)
		syncCloudSpeedZones(reason, cloudAuth)
		syncCloudDisplayPreferences(reason, cloudAuth)
		syncCloudSubscription(reason, cloudAuth)

		KLog.v(TAG, "onSync took", KTimePeriod.upTimeElapsedMs(upTimeMs), "ms")
		return null
	}

	override fun TAG(): String = TAG

	/**
	 * Only logging off acts here; logging on does not trigger a sync from this method.
	 */
	override fun onCloudAuthChanged(isLoggedOn: Boolean) {
		if (!isLoggedOn) {
			KLog.v(TAG, "onCloudAuthChanged clearing cloudUser")
			cloudUser = null
		}
	}

	/**
	 * Every zone, user, display-preference and share-settings channel schedules a sync with the
	 * same delay argument; messages on other channels are ignored.
	 */
	override fun onPubSubMessageReceived(event: KPubSubMessage) {
		when (event.channel) {
			KPubSubChannelType.USER,
			KPubSubChannelType.DISPLAY_PREFERENCES, KPubSubChannelType.POWER_ZONES, KPubSubChannelType.SPEED_ZONES,
			KPubSubChannelType.HR_ZONES -> syncSoon(
				"onPubSubMessageReceived-${event.channel}", -1)

			KPubSubChannelType.SHARE_SETTINGS -> syncSoon(
				"onPubSubMessageReceived-${event.channel}", -1)

			else -> Unit
		}
	}

	/**
	 * Public entry point that passes straight to syncSoonInternal; also used after an avatar
	 * update.
	 */
	fun syncSoon(reason: String, syncSoonDelayMs: Int) {
		syncSoonInternal(reason, syncSoonDelayMs)
	}

	/**
	 * Reconciles local heart rate zones against the server by clId. Example: local {1,2} and
	 * remote {2,3} gives 2 updated, 3 created and 1 flagged deleted. A null remote list returns
	 * before any change. A non-null empty list flags every local zone deleted.
	 */
	private suspend fun syncCloudHeartRateZones(reason: String, cloudAuth: KCloudAuth) {
		val user_cl_id = cloudAuth.userClId;
		val localHeartRateZones = KCloudHeartRateZone.Local.queryAll(user_cl_id)
		// The local list is read before any remote rows are written, so zones created below are
		// never candidates for deletion.
		val remoteHeartRateZones = KCloudHeartRateZone.Remote.queryAll(cloudAuth)

		if (remoteHeartRateZones == null) {
			KLog.v(TAG, "syncCloudHeartRateZones no remotes")
			return
		}

		KLog.v(TAG, "syncCloudHeartRateZones",
			"<< startSync [$reason] - ${remoteHeartRateZones.size} remoteHeartRateZones")
		KLog.v(TAG, "syncCloudHeartRateZones",
			"<< startSync [$reason] - ${localHeartRateZones.size} localHeartRateZones")

		val table = KLogTable("Type", "ID", "Name")
		val presentRemoteClIds = mutableListOf<Long>()
		remoteHeartRateZones.forEach { remoteHeartRateZone ->
			val remote_clid = remoteHeartRateZone.clId
			// Looked up by clId alone, not by user, so an existing row with this clId is updated
			// in place.
			val localHeartRateZone = KCloudHeartRateZone.Local.queryClId(remote_clid)
			presentRemoteClIds.add(remote_clid)

			val localDbHrZone: KCloudHeartRateZone

			if (localHeartRateZone == null) {
				table.addRow("Creating", remote_clid, remoteHeartRateZone.name)
				localDbHrZone = KCloudHeartRateZone.Local.create(remoteHeartRateZone.json())
			} else {
				localDbHrZone = localHeartRateZone
				table.addRow("Updating", remote_clid, remoteHeartRateZone.name)
				localDbHrZone.updateFrom(remoteHeartRateZone.json())
			}

			// Committed with the server's update time, whereas deletions below commit with -1.
			localDbHrZone.commitLocal(remoteHeartRateZone.updateTimeMs, TAG)
		}
		table.log(TAG, "syncCloudHeartRateZones")

		// Local zones no longer present remotely are marked deleted
		for (localDbHrZone in localHeartRateZones) {
			if (!presentRemoteClIds.contains(localDbHrZone.clId)) {
				localDbHrZone.deleted = true
				localDbHrZone.commitLocal(-1, TAG)
			}
		}
		notifySubscribers(KCloudUserEventType.SYNCED_HEART_RATE_ZONES, remoteHeartRateZones)
	}

	/**
	 * Same reconcile as heart rate zones, for power zones. A null remote list leaves local rows
	 * untouched. Local rows whose clId is absent remotely are flagged deleted and committed with
	 * -1.
	 */
	private suspend fun syncCloudPowerZones(reason: String, cloudAuth: KCloudAuth) {
		val user_cl_id = cloudAuth.userClId;
		val localPowerZones = KCloudPowerZone.Local.queryAll(user_cl_id)
		val remotePowerZones = KCloudPowerZone.Remote.queryAll(cloudAuth)

		if (remotePowerZones == null) {
			KLog.v(TAG, "syncCloudPowerZones no remotes")
			return
		}

		KLog.v(TAG, "syncCloudPowerZones",
			"<< startSync [$reason] - ${remotePowerZones.size} remoteHeartRateZones")
		KLog.v(TAG, "syncCloudPowerZones",
			"<< startSync [$reason] - ${localPowerZones.size} localHeartRateZones")

		val table = KLogTable("Type", "ID", "Name")
		val presentRemoteClIds = mutableListOf<Long>()
		remotePowerZones.forEach { remoteZone ->
			val remote_clid = remoteZone.clId
			presentRemoteClIds.add(remote_clid)

			// var so the created row can replace the null lookup result before the shared commit
			// below.
			var localZone = KCloudPowerZone.Local.queryClId(remote_clid)
			if (localZone == null) {
				table.addRow("Creating", remote_clid, remoteZone.name)
				localZone = KCloudPowerZone.Local.create(remoteZone.json())
			} else {
				table.addRow("Updating", remote_clid, remoteZone.name)
				localZone.updateFrom(remoteZone.json())
			}

			localZone.commitLocal(remoteZone.updateTimeMs, TAG)
		}
		table.log(TAG, "syncCloudPowerZones")

		for (localDbHrZone in localPowerZones) {
			if (!presentRemoteClIds.contains(localDbHrZone.clId)) {
				localDbHrZone.deleted = true
				localDbHrZone.commitLocal(-1, TAG)
			}
		}

        notifySubscribers(KCloudUserEventType.SYNCED_POWER_ZONES, remotePowerZones)
    }

    /**
     * Same reconcile as heart rate zones, for speed zones, including early return on a null remote
     * list and deletion of local rows absent from the server.
     */
    private suspend fun syncCloudSpeedZones(reason: String, cloudAuth: KCloudAuth) {
        val user_cl_id = cloudAuth.userClId;
        val localSpeedZones = KCloudSpeedZone.Local.queryAll(user_cl_id)
        val remoteSpeedZones = KCloudSpeedZone.Remote.queryAll(cloudAuth)

        if (remoteSpeedZones == null) {
            KLog.v(TAG, "syncCloudSpeedZones no remotes")
            return
        }

        KLog.v(TAG, "syncCloudSpeedZones",
            "<< startSync [$reason] - ${remoteSpeedZones.size} remoteHeartRateZones")
        KLog.v(TAG, "syncCloudSpeedZones",
            "<< startSync [$reason] - ${localSpeedZones.size} localHeartRateZones")

        val table = KLogTable("Type", "ID", "Name")
        val presentRemoteClIds = mutableListOf<Long>()
        remoteSpeedZones.forEach { remoteZone ->
            val remote_clid = remoteZone.clId
            presentRemoteClIds.add(remote_clid)

            var localZone = KCloudSpeedZone.Local.queryClId(remote_clid)
            if (localZone == null) {
                table.addRow("Creating", remote_clid, remoteZone.name)
                localZone = KCloudSpeedZone.Local.create(remoteZone.json())
            } else {
                table.addRow("Updating", remote_clid, remoteZone.name)
                localZone.updateFrom(remoteZone.json())
            }

            localZone.commitLocal(remoteZone.updateTimeMs, TAG)
        }
        table.log(TAG, "syncCloudSpeedZones")

        for (localDbHrZone in localSpeedZones) {
            if (!presentRemoteClIds.contains(localDbHrZone.clId)) {
                localDbHrZone.deleted = true
                localDbHrZone.commitLocal(-1, TAG)
            }
        }

        notifySubscribers(KCloudUserEventType.SYNCED_SPEED_ZONES, remoteSpeedZones)
    }

	/**
	 * Publishes even when the fetch returns null, so subscribers must handle a null preferences
	 * object. No retry is registered on failure.
	 */
	private suspend fun syncCloudDisplayPreferences(reason: String, cloudAuth: KCloudAuth) {
		val cloudDisplayPreferences = KCloudDisplayPreferences.Remote.fetch(cloudAuth)
		KLog.ve(TAG, cloudDisplayPreferences != null, "syncCloudDisplayPreferences [$reason]", cloudDisplayPreferences)
		notifySubscribers(KCloudUserEventType.SYNCED_DISPLAY_PREFERENCES, cloudDisplayPreferences)
	}

	/**
	 * The content is published whatever the success flag says; the flag only chooses the log
	 * level.
	 */
	private suspend fun syncCloudSubscription(reason: String, cloudAuth: KCloudAuth) {
		val cloudSubscription = KCloudSubscription.fetch(cloudAuth, TAG)
		KLog.ve(TAG, cloudSubscription.success, "syncCloudSubscription [$reason]", cloudSubscription)
		notifySubscribers(KCloudUserEventType.SYNCED_SUBSCRIPTION, cloudSubscription.content)
	}

	/**
	 * Returns false without a network call when there is no auth or no cached user, since the
	 * commit goes through the cached user object. On success the cache takes the returned user and
	 * a sync is requested with a delay of 0.
	 */
	suspend fun updateUserAvatar(avatarBase64: String): Boolean {
		val cloudAuth = KCloudAuth.current
		if (cloudAuth == null) {
			KLog.v(TAG, "updateUserAvatar - no cloudAuth")
			return false
		}

		val user = cloudUser
		if (user == null) {
			KLog.v(TAG, "updateUserAvatar - no user")
			return false
		}

		val updatedUser = user.commitAvatar(cloudAuth, avatarBase64)

		if (updatedUser == null) {
			KLog.e(TAG, "updateUserAvatar - failed to commitAvatar")
			return false
		}

		cloudUser = updatedUser
		syncSoon("updateUserAvatar", 0)
		return true
	}

	/**
	 * All events share the CLOUD_USER type; subType tells subscribers which part of the sync
	 * produced eventObject.
	 */
	private fun notifySubscribers(
		subType: KCloudUserEventType,
		eventObject: Any?
	) {
		KApp.get().notifySubscribers(KAppEventType.CLOUD_USER, subType, eventObject)
	}

	companion object {
		private const val TAG = "KCloudUserSyncManager"

		@JvmStatic
		fun get(): KCloudUserSyncManager {
			return KApp.get().getManager(KCloudUserSyncManager::class) as KCloudUserSyncManager?
				?: throw IllegalStateException("KCloudUserSyncManager not registered")
		}

		@JvmStatic
		fun opt(): KCloudUserSyncManager? {
			return KApp.get().getManager(KCloudUserSyncManager::class) as KCloudUserSyncManager?
		}
	}
}
