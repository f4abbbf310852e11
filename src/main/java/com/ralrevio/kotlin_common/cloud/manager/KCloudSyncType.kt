/*
 * Lists each kind of cloud sync. The key of every constant is the same text as its name, so a
 * lookup by key and a lookup by name find the same constant.
 */
package com.ralrevio.kotlin_common.cloud.manager

/**
 * Distinct cloud sync types.
 *
 * @see KCloudSyncManager
 */
enum class KCloudSyncType(val key: String) {
    APP("APP"),
    BIKING_PROFILE("BIKING_PROFILE"),
    CONNECTED_APP("CONNECTED_APP"),
    DEVICE_AGREEMENT("DEVICE_AGREEMENT"),
    DEVICE_ODOMETER_LOG("DEVICE_ODOMETER_LOG"),
    DEVICE_REGISTRATION("DEVICE_REGISTRATION"),
    FITNESS_APP("FITNESS_APP"),
    FITNESS_PROFILE("FITNESS_PROFILE"),
    FWU_RESULT("FWU_RESULT"),
    LOG("LOG"),
    PLAN("PLAN"),
    PRODUCT_CONFIG("PRODUCT_CONFIG"),
    PUBLIC_ROUTE("PUBLIC_ROUTE"),
    ROUTE("ROUTE"),
    SAVED_LOCATION("SAVED_LOCATION"),
    SEGMENT("SEGMENT"),
    /**
     * KCloudSpindownResultSyncManager reports SPINDOWN_RESULT as its syncType.
     */
    SPINDOWN_RESULT("SPINDOWN_RESULT"),
    SUMMARY("SUMMARY"),
    USER("USER"),
    WORKOUT("WORKOUT"),
    WORKOUT_FILE("WORKOUT_FILE"),
    WORKOUT_PROFILE("WORKOUT_PROFILE"),
}
