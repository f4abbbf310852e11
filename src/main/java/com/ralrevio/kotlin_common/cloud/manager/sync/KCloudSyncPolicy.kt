package com.ralrevio.kotlin_common.cloud.manager.sync

/**
 * ONE_WAY values only bring cloud data to the local device. The TWO_WAY values also send local
 * changes up.
 */
enum class KCloudSyncPolicy {
    ONE_WAY_FULL_WITH_HARD_DELETE,              // cloud to local only
    ONE_WAY_FULL_WITH_SOFT_DELETE,              // cloud to local only
    ONE_WAY_FULL_WITH_NO_DELETE,                // cloud to local only, no deletion
    ONE_WAY_OPTIMIZED_WITH_NO_DELETE,           // cloud to local only, optimized

    TWO_WAY_FULL_WITHOUT_SOFT_DELETE,           // two way sync, full resolution
    TWO_WAY_OPTIMIZED_WITH_SOFT_DELETE          // two way sync, optimized with soft deletion
}
