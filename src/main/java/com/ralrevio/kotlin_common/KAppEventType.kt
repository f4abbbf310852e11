package com.ralrevio.kotlin_common

/**
 * An enumeration of the app event types that are provided to subscribers
 */
public enum class KAppEventType {
    /**
     * Each constant is a map key in KAppEventBus with its own subscriber list.
     */
    POLL,
    CLOUD_AUTH,
    CLOUD_PUB_SUB_MESSAGE_RECEIVED,
    CLOUD_USER,
    CLOUD_DEVICE_REGISTRATION,
    CLOUD_WORKOUT_FILE_UPLOAD,
    CLOUD_ENTITY_CHANGED,
    CLOUD_SYNC,
    CLOUD_ENTITY_CACHE_CHANGED,
    LIVE_TRACK,
}
