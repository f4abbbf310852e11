/*
 * Models a user's cloud subscription record decoded from JSON with kotlinx.serialization, and
 * fetches it through an authenticated GET to the user's subscriptions endpoint. The raw status
 * string and update timestamp are converted through computed properties on each read rather than
 * stored.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooCloudSubscriptionStatus
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import io.ktor.client.call.body
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KCloudSubscription(
    @SerialName("id") val clId: Long?,
    @SerialName("user_id") val userClId: Long?,
    @SerialName("status") val statusString: String?,
    @SerialName("created_at") val createdAt: String?,
    @SerialName("updated_at") val updatedAt: String?
) {
    /**
     * Recomputed on every access from the raw updatedAt string.
     */
    val updateTimeMs get() = KTimeInstant.cloudStrToMs(updatedAt)
    /**
     * Re-parsed on every read, so it always reflects statusString.
     */
    val status get() = parseStatus()

    companion object {
        /**
         * Fetch the KCloudSubscription of the user of the given auth
         */
        internal suspend fun fetch(
            cloudAuth: KCloudAuth,
            logTag: String
        ): KNetResult<KCloudSubscription?> {
            val request = KCloudRequest(
                KCloudEndpoint.getUserSubscriptionsUrl(cloudAuth.userClId, cloudAuth.cloudServerType),
                KNetRequestMethod.GET,
                cloudAuth.accessToken,
                logTag)

            val response = request.execute()
            // Only decoded when a response exists; without one, contents stays null.
            val contents: KCloudSubscription? = response.response?.body()
            // Returns the raw response together with the decoded body, so callers can check both.
            return KNetResult(response.response, contents)
        }
    }

    private fun parseStatus(): KCruxWahooCloudSubscriptionStatus {
        // Matching is exact and case-sensitive, so "Active" falls through to UNKNOWN.
        return when (statusString) {
            "trialing" -> KCruxWahooCloudSubscriptionStatus.TRIALING
            "active" -> KCruxWahooCloudSubscriptionStatus.ACTIVE
            "expired" -> KCruxWahooCloudSubscriptionStatus.EXPIRED
            "cancelled" -> KCruxWahooCloudSubscriptionStatus.CANCELLED
            "failed_payment" -> KCruxWahooCloudSubscriptionStatus.FAILED_PAYMENT
            else -> {
                // A null or empty status means NOT_SUBSCRIBED, while any other unmatched value,
                // such as "paused", gives UNKNOWN.
                if (statusString.isNullOrEmpty()) {
                    KCruxWahooCloudSubscriptionStatus.NOT_SUBSCRIBED
                } else {
                    KCruxWahooCloudSubscriptionStatus.UNKNOWN
                }
            }
        }
    }
}
