/*
 * Exposes a single flag that tells whether cloud sync is permitted.
 */
package com.ralrevio.kotlin_common.cloud.manager

/**
 * Sync permissions.
 */
interface KCloudSyncPermission {

    val isPermitted: Boolean
}
