/*
 * Names sync events for the user, three zone kinds, display preferences and subscription.
 */
package com.ralrevio.kotlin_common.cloud.model

enum class KCloudUserEventType {
    SYNCED_USER,

    SYNCED_HEART_RATE_ZONES,

    SYNCED_POWER_ZONES,

    SYNCED_SPEED_ZONES,

    SYNCED_DISPLAY_PREFERENCES,

    SYNCED_SUBSCRIPTION
}
