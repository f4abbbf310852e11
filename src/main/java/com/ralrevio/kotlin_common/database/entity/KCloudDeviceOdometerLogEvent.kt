/*
 * Holds one odometer event and maps its fields to the snake_case keys used in the log's events
 * array.
 */
package com.ralrevio.kotlin_common.database.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KCloudDeviceOdometerLogEvent(
    @SerialName("time_since_boot") val timeSinceBoot: Long,
    @SerialName("startup_count") val startupCount: Int,
    @SerialName("event_code") val eventCode: Int,
    @SerialName("event_data") val eventData: Long
)
