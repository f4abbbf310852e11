/*
 * Maps integer codes to cloud device registration event types. fromCode scans all values linearly
 * and returns null, or the caller's default, when no code matches.
 */
package com.ralrevio.kotlin_common.cloud.model

enum class KCloudDeviceRegistrationEventType(val code: Int) {

    SYNCED_CLOUD_DEVICE(1);

    companion object {
        fun fromCode(code: Int, def: KCloudDeviceRegistrationEventType): KCloudDeviceRegistrationEventType {
            return fromCode(code) ?: def
        }

        fun fromCode(code: Int): KCloudDeviceRegistrationEventType? {
            for (value in KCloudDeviceRegistrationEventType.values()) {
                if (value.code == code) {
                    return value
                }
            }
            return null
        }
    }
}
