/*
 * Models a cloud user account decoded from JSON with kotlinx.serialization, and sends the HTTP
 * calls that read, create, authenticate and update such accounts. Each call builds a KCloudRequest
 * against a URL from KCloudEndpoint and executes it. The response must succeed, have content, and
 * parse to a JSON object, and the object must be non-empty on success paths. Only then is the
 * typed result decoded from the ktor response with body(). Zone and share-setting data stay as raw
 * JSON and are converted on every property read. Remote holds the calls that need no existing user
 * instance, while commitAvatar sends the field values of the instance it is called on.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.KCloudRequest
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone
import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.utils.KLog
import io.ktor.client.call.body
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Properties with no default are required under kotlinx.serialization's default configuration. The
 * zone and share-setting objects are nullable but have no default, so their keys must still appear
 * in the JSON, though possibly as null.
 */
@Serializable
data class KCloudUser(
    @SerialName("id"              ) val clId                 : Long,
    val               first                  : String?        = null,
    val               last                   : String?        = null,
    val               email                  : String,
    val               token                  : String,
    @SerialName("livetrack_token" ) val livetrackToken       : String?        = null,
    val               mobile                 : String?        = null,
    @SerialName("display_name"    ) val displayName          : String?        = null,
    @SerialName("opt_out"         ) val optOut               : Boolean,
    @SerialName("created_at"      ) val createdAt            : String,
    @SerialName("updated_at"      ) val updatedAt            : String,
    val               avatar                 : KCloudAvatar?        = null,
    val               height                 : Float?         = null,
    val               weight                 : Float?         = null,
    val               gender                 : Int?           = null,
    val               birth                  : String?        = null,
    val               profile                : String,
    @SerialName("team_sky"        ) val teamSky              : Boolean,
    val               locale                 : String?        = null,
    val               country                : String?        = null,
    @SerialName("user_advanced_setting") val userAdvancedSetting  : KCloudUserAdvancedSetting?     = null,
    @SerialName("display_preference") val displayPreference      : KCloudDisplayPreferences?      = null,
    @SerialName("heart_rate_zone") private val _heartRateZone      : JsonObject?,
    @SerialName("heart_rate_zones") private val _heartRateZones     : JsonArray?         = null,
    @SerialName("power_zone"     ) private val _powerZone           : JsonObject?,
    @SerialName("power_zones"    ) private val _powerZones          : JsonArray?         = null,

    @SerialName("share_setting")  private val shareSettings   : JsonObject?,
    val               roles                  : List<String>,
) {
    companion object {
        /**
         * Used for the error logs below and as the request log tag everywhere except fetch, which
         * passes the caller's logTag to its request but still logs failures under this tag.
         */
        private const val TAG = "KCloudUser"
    }

    // Each read builds a new zone object from the stored JSON, so repeated reads repeat the
    // conversion.
    val heartRateZone       : KCloudHeartRateZone?      get() = _heartRateZone?.let  { KCloudHeartRateZone.Local.create(it)     }
    // A missing array gives an empty list, and mapNotNull drops entries for which create returns
    // null. An element that is not a JSON object makes jsonObject throw rather than being skipped.
    val heartRateZones      : List<KCloudHeartRateZone> get() = _heartRateZones?.mapNotNull { KCloudHeartRateZone.Local.create(it.jsonObject) } ?: listOf()
    val powerZone           : KCloudPowerZone?          get() = _powerZone?.let      { KCloudPowerZone.Local.create(it)          }
    val powerZones          : List<KCloudPowerZone>     get() = _powerZones?.mapNotNull     { KCloudPowerZone.Local.create(it.jsonObject)     } ?: listOf()

    // Recomputed from the updatedAt string on every read.
    val updateTimeMs: Long get() = KTimeInstant.cloudStrToMs(updatedAt)

    // Yields false when share_setting is absent or JSON null, when the key is missing, or when the
    // value is not a boolean literal. A value that is an object or array makes jsonPrimitive
    // throw.
    val isLiveTrackEnabled: Boolean get() = shareSettings?.get("livetrack_enabled")?.jsonPrimitive?.booleanOrNull ?: false

    // Pairs this user's id and token with the given server type, giving the auth that commitAvatar
    // and the Remote calls expect.
    fun getCloudAuth(cloudServerType: KCloudServerType) = KCloudAuth(clId, token, cloudServerType)

    /** Commit local UserProfile values to cloud */
    internal suspend fun commitAvatar(cloudAuth: KCloudAuth, avatarBase64: String): KCloudUser? {
        // PUT to this user's URL, authorized with the auth's access token rather than the
        // instance's own token field.
        val request = KCloudRequest(KCloudEndpoint.getUserUrl(cloudAuth.userClId, cloudAuth.cloudServerType), KNetRequestMethod.PUT, cloudAuth.accessToken, TAG)
        // The instance's current profile fields are re-sent together with the avatar, so whatever
        // this object holds is written back to the server.
        request.setStr( "first", this.first)
        request.setStr( "last", this.last)
        request.setFloat("height", this.height)
        request.setFloat("weight", this.weight)
        request.setInt("gender", this.gender)
        request.setStr( "birth", this.birth)

        // The data-URI prefix is added only when it is missing. For example, "abc" is sent as
        // "data:image/jpg;base64,abc", while an already-prefixed string goes unchanged. Any other
        // prefix still gets the jpg one put in front of it.
        if (avatarBase64.startsWith("data:image/jpg;base64,")) {
            request.setStr("avatar", avatarBase64)
        } else {
            request.setStr("avatar", "data:image/jpg;base64," + avatarBase64)
        }
        request.setStr("locale", this.locale)
        request.setStr("country", this.country)

        val result = request.execute()
        if (!result.success) {
            KLog.e(TAG, "commitAvatar FAILED", result)
            return null
        }

        if (result.content == null) {
            KLog.e(TAG, "commitAvatar no content", result)
            return null
        }

        // The parse only checks that the content is a non-empty object. The returned user is
        // decoded separately from the response below.
        val jsonObject = KJsonObject.parseJsonElement(result.content!!)
        if (jsonObject !is JsonObject || jsonObject.isEmpty()) {
            KLog.e(TAG, "commitAvatar no json", result)
            return null
        }

        // Decoding target is inferred from the return type. A null response or call yields null.
        return result.response?.call?.body()
    }

    // Calls that work from credentials or an auth value instead of a decoded user.
    object Remote {
        internal suspend fun fetch(cloudAuth: KCloudAuth, logTag: String): KCloudUser? {
            // GET of the same user URL that commitAvatar writes to.
            val request = KCloudRequest(KCloudEndpoint.getUserUrl(cloudAuth.userClId, cloudAuth.cloudServerType), KNetRequestMethod.GET, cloudAuth.accessToken, logTag)
            val result = request.execute()
            if (!result.success) {
                KLog.e(TAG, "fetch FAILED", result)
                return null
            }

            if (result.content == null) {
                KLog.e(TAG, "fetch no content", result)
                return null
            }

            val jsonObject = KJsonObject.parseJsonElement(result.content!!)
            if (jsonObject !is JsonObject || jsonObject.isEmpty()) {
                KLog.e(TAG, "fetch no json", result)
                return null
            }

            // Reached only after the same three checks as commitAvatar: success, content present,
            // non-empty JSON object.
            return result.response?.call?.body()
        }

        /**
         * Keeps only the user part of the V2 result, so any server error body is dropped and a
         * failure is just null.
         */
        internal suspend fun createSession(email: String, password: String, cloudServerType: KCloudServerType): KCloudUser? {
            return createSessionV2(email, password, cloudServerType).user
        }

        /**
         * POST to the sessions URL with no access token, since this is the login that produces
         * one. The first constructor argument of the result is filled only on failure and the
         * second only on success, so at most one is non-null.
         */
        internal suspend fun createSessionV2(email: String, password: String, cloudServerType: KCloudServerType): KCloudUserAuthWithError {
            val request = KCloudRequest(KCloudEndpoint.getSessionsUrl(cloudServerType), KNetRequestMethod.POST, logTag = TAG)
            request.setStr( "email", email)
            request.setStr("password", password)

            val result = request.execute()
            return if (result.success) {
                // Missing content or content that is not a non-empty object gives a result with
                // both parts null, which callers cannot tell apart from other empty outcomes.
                if (result.content == null) {
                    KLog.e(TAG, "createSession no content", result)
                    KCloudUserAuthWithError(null, null)
                } else {
                    val jsonObject = KJsonObject.parseJsonElement(result.content!!)
                    if (jsonObject !is JsonObject || jsonObject.isEmpty()) {
                        KLog.e(TAG, "createSession no json", result)
                        KCloudUserAuthWithError(null, null)
                    } else {
                        KCloudUserAuthWithError(null, result.response?.call?.body())
                    }
                }
            } else {
                KLog.e(TAG, "createSession FAILED", result)

                if (result.content == null) {
                    KCloudUserAuthWithError(null, null)
                } else {
                    // On failure the body is decoded into the error slot whenever it is any JSON
                    // object, including an empty one, unlike the success branch, which rejects an
                    // empty object.
                    val jsonObject = KJsonObject.parseJsonElement(result.content!!)
                    if (jsonObject !is JsonObject) {
                        KCloudUserAuthWithError(null, null)
                    } else {
                        KCloudUserAuthWithError(result.response?.call?.body(), null)
                    }
                }
            }
        }

        /**
         * Like createSession, this discards the error half of the V2 result.
         */
        internal suspend fun createAccount(email: String, password: String, firstName: String = "",
                                  lastName: String = "", country: String, locale: String, keepMeUpdated: Boolean,
                                  fitnessAppId: KCruxWahooAppType, cloudServerType: KCloudServerType): KCloudUser? {
            return createAccountV2(email, password, firstName, lastName, country, locale, keepMeUpdated, fitnessAppId,
                cloudServerType).user
        }

        internal suspend fun createAccountV2(email: String, password: String, firstName: String = "",
                                  lastName: String = "", country: String, locale: String, keepMeUpdated: Boolean,
                                  fitnessAppId: KCruxWahooAppType, cloudServerType: KCloudServerType): KCloudUserAuthWithError {

            // Unauthenticated POST to the users collection. The account fields are nested under a
            // "user" key rather than sent at the top level.
            val request = KCloudRequest(KCloudEndpoint.getUsersUrl(cloudServerType), KNetRequestMethod.POST, logTag = TAG)

            val request_user = KJsonObject()
            request_user.setStr("email", email)
            request_user.setStr("password", password)
            request_user.setStr("first", firstName)
            request_user.setStr("last", lastName)
            request_user.setStr("country", country)
            request_user.setStr("locale", locale)
            request_user.setBoolean("mailingList", keepMeUpdated)
            // Sends the numeric code of the app type, not its name.
            request_user.setInt("fitness_app_id", fitnessAppId.code)
            request.setJson("user", request_user)

            // Success and failure are split exactly as in createSessionV2, including the looser
            // object check on the error path.
            val result = request.execute()
            return if (result.success) {
                if (result.content == null) {
                    KLog.e(TAG, "createAccount no content", result)
                    KCloudUserAuthWithError(null, null)
                } else {
                    val jsonObject = KJsonObject.parseJsonElement(result.content!!)
                    if (jsonObject !is JsonObject || jsonObject.isEmpty()) {
                        KLog.e(TAG, "createAccount no json", result)
                        KCloudUserAuthWithError(null, null)
                    } else {
                        KCloudUserAuthWithError(null, result.response?.call?.body())
                    }
                }
            } else {
                KLog.e(TAG, "createAccount FAILED", result)

                if (result.content == null) {
                    KCloudUserAuthWithError(null, null)
                } else {
                    val jsonObject = KJsonObject.parseJsonElement(result.content!!)
                    if (jsonObject !is JsonObject) {
                        KCloudUserAuthWithError(null, null)
                    } else {
                        KCloudUserAuthWithError(result.response?.call?.body(), null)
                    }
                }
            }
        }

        /**
         * The raw network result is returned unparsed, so callers inspect its success and content
         * themselves.
         */
        internal suspend fun requestPasswordReset(email: String, cloudServerType: KCloudServerType): KNetResult<String> {
            val request = KCloudRequest(KCloudEndpoint.getRecoverPasswordUrl(cloudServerType), KNetRequestMethod.POST, logTag = TAG)
            request.setStr("email", email)
            return request.execute()
        }

        internal suspend fun sendUserAgreement(cloudAuth: KCloudAuth, keepMeUpdated: Boolean): KNetResult<String> {
            // PUT to this user's agreements URL, authorized with the auth's access token.
            val request = KCloudRequest(KCloudEndpoint.getUserAgreementsUrl(cloudAuth.userClId, cloudAuth.cloudServerType), KNetRequestMethod.PUT, cloudAuth.accessToken, TAG)
            // A single timestamp is taken once and reused, so terms, privacy and CCPA acceptance
            // all record the same instant.
            val now: String = KTimeInstant.now().formatForCloud()
            val user_agreement = KJsonObject()
            user_agreement.setStr("terms_accepted", now)
            user_agreement.setStr("privacy_accepted", now)
            user_agreement.setStr("ccpa_accepted", now)
            user_agreement.setBoolean("mailing_list", keepMeUpdated)
            request.setJson("user_agreement", user_agreement)

            // As with the password reset, the raw result goes back to the caller without being
            // checked or logged here.
            return request.execute()
        }
    }
}
