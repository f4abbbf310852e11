package com.ralrevio.kotlin_common.cloud.manager

/**
 * [KCloudSyncManager] sync state changed event.
 */
data class KCloudSyncStateChangedEvent internal constructor(

        /**
         * The type of sync that changed state.
         */
        val type: KCloudSyncType,

        /**
         * The new state.
         */
        val state: KCloudSyncState,

        /**
         * The reason for the change.
         */
        val reason: String) {
}
