/*
 * Upload event kinds, each with a fixed integer code from 2 to 5.
 */
package com.ralrevio.kotlin_common.cloud.model

enum class KCloudWorkoutFileUploadEventType(val code: Int) {

    WORKOUT_FILE_UPLOAD_STARTED(2),

    WORKOUT_FILE_UPLOAD_SUCCESS(3),

    WORKOUT_FILE_UPLOAD_FAILED(4),

    CLOUD_WORKOUT_FILE_UPLOAD_PROCESSED(5);

    companion object {
        /**
         * Scans all values in turn. An unknown code such as 1 gives null, and the overload below
         * returns def instead.
         */
        fun fromCode(code: Int) = values().firstOrNull { it.code == code }
        fun fromCode(code: Int, def: KCloudWorkoutFileUploadEventType) =
            fromCode(code) ?: def
    }
}
