package com.ralrevio.kotlin_common.cloud.manager

/**
 * Distinct subscribable events.
 *
 * @see KCloudSyncManager
 */
enum class KCloudSyncEventType {
    /**
     * [KCloudSyncStateChangedEvent]
     *
     * Event triggered when [KCloudSyncType] state changes.
     */
    SYNC_STATE_CHANGED,
}
