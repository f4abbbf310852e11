package com.ralrevio.kotlin_common.cloud.manager

/**
 * Possible [KCloudSyncType] states.
 *
 * @see KCloudSyncStateChangedEvent
 */
enum class KCloudSyncState(val key: String) {
    /**
     * Each key spells its constant's name.
     */
    READY("READY"),
    SYNCING("SYNCING"),
    SCHEDULED("SCHEDULED"),
}
