/*
 * A settings record decoded from JSON with snake_case keys; the raw timestamp strings are kept,
 * and the update time is also offered as milliseconds.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KCloudUserAdvancedSetting(

    @SerialName("id")
    val clId: Long,

    @SerialName("todays_plan_world_tour")
    val todaysPlanWorldTour: Boolean,

    @SerialName("created_at")
    val createdAt: String,

    @SerialName("updated_at")
    val updatedAt: String,
) {
    /**
     * This is recomputed from updatedAt on every read and has no backing field, so
     * kotlinx.serialization does not write it.
     */
    val updateTimeMs: Long
        get() = KTimeInstant.cloudStrToMs(updatedAt)
}
