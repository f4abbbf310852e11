/*
 * Holds one Pub/Sub message payload decoded with kotlinx.serialization, where each snake_case JSON
 * key maps to a property. The action string is required, while status and every id may be null.
 * Action and status stay as raw strings and are turned into their typed forms through fromString.
 * toString builds a short log line that shows only the values that are present.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KPubSubMessageData(
    @SerialName("action")
    internal val actionString: String,
    @SerialName("status")
    internal val statusString: String?,
    @SerialName("sleep_summary_id")
    val sleepSummaryId: Long?,
    @SerialName("user_daily_summary_id")
    val userDailySummaryId: Long?,
    @SerialName("connected_app_id")
    val connectedAppId: Long?,
    @SerialName("workout_file_upload_id")
    val workoutFileUploadId: Long?,
    @SerialName("product_configuration_id")
    val productConfigurationId: Long?,
    @SerialName("workout_profile_id")
    val workoutProfileId: Long?,
    @SerialName("route_id")
    val routeId: Long?,
) {
    /**
     * Worked out again on each read rather than stored, so the serialized form keeps the raw
     * string.
     */
    val action: KPubSubCloudAction get() = KPubSubCloudAction.fromString(actionString)
    val status: KPubSubCloudStatus? get() = KPubSubCloudStatus.fromString(statusString)

    override fun toString(): String {
        val actionStr = "action=$actionString"
        val statusStr = if (statusString != null) "status=$statusString" else ""
        val sleepIdStr = if (sleepSummaryId != null) "sleepId=$sleepSummaryId" else ""
        val dataSummaryIdStr = if (userDailySummaryId != null) "daySummId=$userDailySummaryId" else ""
        val connAppIdStr = if (connectedAppId != null) "connAppId=$connectedAppId" else ""
        val woUploadIdStr = if (workoutFileUploadId != null) "woUploadId=$workoutFileUploadId" else ""
        val prodCfgIdStr = if (productConfigurationId != null) "prodCfgId=$productConfigurationId" else ""
        val woProfIdStr = if (workoutProfileId != null) "woProfId=$workoutProfileId" else ""
        val routeIdStr = if (routeId != null) "routeId=$routeId" else ""

        // Empty parts leave runs of spaces, which the regex collapses. For example, with only
        // action x and routeId 5, the eight separators between them become one:
        // KPubSubMessageData[action=x routeId=5].
        return "KPubSubMessageData[$actionStr $statusStr $sleepIdStr $dataSummaryIdStr $connAppIdStr $woUploadIdStr $prodCfgIdStr $woProfIdStr $routeIdStr]"
            .replace("\\s{2,}".toRegex(), " ") // replace double space with single
    }
}
