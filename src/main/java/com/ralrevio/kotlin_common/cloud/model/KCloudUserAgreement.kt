/*
 * Models the cloud user-agreement JSON record. It also sends a PUT that marks terms, privacy and
 * CCPA as accepted and stores the mailing-list choice. The companion's put builds the request from
 * the auth's user id, server type and access token, then sends it. It decodes the response body
 * only when the call succeeds.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import io.ktor.client.call.body
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KCloudUserAgreement(
    @SerialName("terms_accepted") val termsAccepted: String,
    @SerialName("privacy_accepted") val privacyAccepted: String,
    @SerialName("ccpa_accepted") val ccpaAccepted: String,
    @SerialName("mailing_list") val keepMeUpdated: Boolean,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
) {

    /**
     * Converted with cloudStrToMs on every read, since a custom getter stores no value.
     */
    val updateTimeMs get() = KTimeInstant.cloudStrToMs(updatedAt)

    companion object {

        internal suspend fun put(
            keepMeUpdated: Boolean,
            cloudAuth: KCloudAuth,
            logTag: String,
        ): KNetResult<KCloudUserAgreement?> {
            val request = KCloudRequest(
                KCloudEndpoint.getUserAgreementsUrl(
                    userClId = cloudAuth.userClId,
                    cloudServerType = cloudAuth.cloudServerType
                ),
                KNetRequestMethod.PUT,
                cloudAuth.accessToken,
                logTag
            )
            // One timestamp is taken once and written to all three acceptance fields, so they
            // always match.
            val timestamp = KTimeInstant.now().formatForCloud()

            val jsonObject = KJsonObject().apply {
                setStr("terms_accepted", timestamp)
                setStr("privacy_accepted", timestamp)
                setBoolean("mailing_list", keepMeUpdated)
                setStr("ccpa_accepted", timestamp)
            }
            // The fields are nested under a "user_agreement" key, not sent at the top level.
            request.setJson("user_agreement", jsonObject)

            val result = request.execute()
            // On failure, content is null but the raw response is still passed through.
            return KNetResult(
                response = result.response,
                content = if (result.success) result.response?.body<KCloudUserAgreement?>() else null
            )
        }
    }

}
