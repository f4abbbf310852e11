/*
 * Turns a JSON payload posted by the web app into a WFShareSiteData, with the message task
 * deciding which keys are read. The three authorization and status tasks read a type, a status and
 * an optional capabilities array. REQUEST_WORKOUT_SHARE_STATUS reads an id and a metadata object,
 * parsing its start time as GMT. SHARE_WORKOUT accepts either an id with a top-level url or a
 * metadata object. Top-level keys come from WFShareSiteStatusPayloadKeys and nested ones from
 * WFShareSiteMetadataPayloadKeys; an unknown type, an unhandled task or missing metadata gives
 * null.
 */
package com.ralrevio.fitness.utils.webView

import com.ralrevio.common.datatypes.TimeInstant
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Data model for a share site with WFWebView capabilities
 *
 * @property type The share site type
 * @property status The status of the share site
 * @property metadata The metadata for the share site corresponding to the status
 * @property id The identifier returned upon successful share
 */
data class WFShareSiteData(
        val type: WFWebViewNativeShareSites,
        val status: WFWebViewNativeShareSiteAuthStatus? = null,
        /** id returned upon successful share of workout session to share site */
        val id: Int? = null,
        val metadata: WFShareSiteMetadata? = null,
        val capabilities: List<String>? = null
) {
    companion object {

        /** Base format of ISO8601 date string; a new instance on each access */
        private val DATE_FMT: SimpleDateFormat
            get() {
                // The quoted 'Z' is matched as literal text, not parsed as a zone, so the caller
                // must set the time zone itself, as decode does before parsing.
                val regex = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                // Locale.US keeps digits and field parsing independent of the device locale, and a
                // fresh instance means the time zone set at parse time cannot affect later users
                // of this getter.
                return SimpleDateFormat(regex, Locale.US)
            }

        /**
         * Returns null for any task outside the three branches, and for any payload whose type
         * string is not recognized by WFWebViewNativeShareSites.fromString.
         */
        fun decode(
                task: WFWebViewPostMessageTask,
                payload: JSONObject
        ): WFShareSiteData? {
            when (task) {
                WFWebViewPostMessageTask.AUTHORIZE_SHARE_SERVICE,
                WFWebViewPostMessageTask.DEAUTHORIZE_SHARE_SERVICE,
                WFWebViewPostMessageTask.REQUEST_SHARE_SERVICE_STATUS -> {
                    // A missing type key yields an empty string from optString, and decode stops
                    // with null whenever fromString returns null.
                    val typeStr = payload.optString(WFShareSiteStatusPayloadKeys.TYPE.key)
                    val type = WFWebViewNativeShareSites.fromString(typeStr) ?: return null
                    // Whatever fromString returns for this string, including null, is stored
                    // unchanged as the status.
                    val statusStr = payload.optString(WFShareSiteStatusPayloadKeys.STATUS.key)
                    val arr =
                            payload.optJSONArray(WFShareSiteStatusPayloadKeys.CAPABILITIES.key)
                    // Stays null when the payload has no capabilities array. An array with no
                    // elements gives an empty list instead, so callers can tell an absent array
                    // from an empty one.
                    var capabilities: MutableList<String>? = null
                    arr?.run {
                        capabilities = mutableListOf()
                        for (i in 0 until arr.length()) {
                            capabilities?.add(arr.getString(i))
                        }
                    }
                    return WFShareSiteData(
                            type = type,
                            status = WFWebViewNativeShareSiteAuthStatus.fromString(statusStr),
                            capabilities = capabilities
                    )
                }
                WFWebViewPostMessageTask.REQUEST_WORKOUT_SHARE_STATUS -> {
                    val typeStr = payload.optString(WFShareSiteStatusPayloadKeys.TYPE.key)
                    val type = WFWebViewNativeShareSites.fromString(typeStr) ?: return null
                    // optString returns the id in string form, so a JSON number 42 becomes "42"
                    // and then 42, while a missing or non-numeric id becomes a null id without
                    // failing the decode.
                    val idStr = payload.optString(WFShareSiteStatusPayloadKeys.ID.key)
                    val id = idStr.toIntOrNull()
                    // Without a metadata object this branch produces nothing and control falls
                    // through to the final return null.
                    payload.optJSONObject(WFShareSiteStatusPayloadKeys.METADATA.key)?.run {
                        val pUrl =
                                optString(
                                        WFShareSiteMetadataPayloadKeys.URL.key
                                )
                        val pStartTime =
                                optString(
                                        WFShareSiteMetadataPayloadKeys.START_TIME.key
                                )
                        // optDouble yields NaN rather than null when the key is absent, so
                        // durationSeconds can hold NaN.
                        val pDurationSeconds =
                                optDouble(
                                        WFShareSiteMetadataPayloadKeys.DURATION_SECONDS.key
                                )
                        val pSummaryToken =
                                optString(
                                        WFShareSiteMetadataPayloadKeys.SUMMARY_TOKEN.key
                                )
                        val dateFmt = DATE_FMT
                        // Setting GMT makes the literal Z suffix be read as UTC instead of the
                        // device's default zone.
                        dateFmt.timeZone = TimeZone.getTimeZone("GMT")

                        return WFShareSiteData(
                                type = type,
                                id = id,
                                metadata =
                                WFShareSiteMetadata(
                                        url = pUrl,
                                        startTime =
                                        TimeInstant.fromString(
                                                dateFmt,
                                                pStartTime
                                        ),
                                        durationSeconds = pDurationSeconds,
                                        summaryToken = pSummaryToken
                                )
                        )
                    }
                }
                WFWebViewPostMessageTask.SHARE_WORKOUT -> {
                    val typeStr = payload.optString(WFShareSiteStatusPayloadKeys.TYPE.key)
                    val type = WFWebViewNativeShareSites.fromString(typeStr) ?: return null
                    val idStr = payload.optString(WFShareSiteStatusPayloadKeys.ID.key)
                    val id = idStr.toIntOrNull()
                    val urlInPayload =
                            payload.optString(WFShareSiteStatusPayloadKeys.URL.key)
                    // This check runs before the metadata lookup, so a payload with both a valid
                    // id and a non-empty url uses the top-level url and ignores any metadata
                    // object.
                    if (id != null && urlInPayload.isNotEmpty()) {
                        // An id and a top-level url come without a metadata object
                        return WFShareSiteData(
                                type = type,
                                id = id,
                                metadata = WFShareSiteMetadata(urlInPayload)
                        )
                    }

                    // This path is reached when the id is missing or non-numeric, or when the url
                    // is empty, and it keeps the id even when it is null.
                    payload.optJSONObject(WFShareSiteStatusPayloadKeys.METADATA.key)?.run {
                        val pUrl =
                                optString(
                                        WFShareSiteMetadataPayloadKeys.URL.key
                                )
                        val pSummaryToken =
                                optString(
                                        WFShareSiteMetadataPayloadKeys.SUMMARY_TOKEN.key
                                )

                        return WFShareSiteData(
                                type = type,
                                id = id,
                                metadata =
                                WFShareSiteMetadata(
                                        url = pUrl,
                                        summaryToken = pSummaryToken
                                )
                        )
                    }
                }
                else -> return null
            }
            // Reached only by the two workout branches when their metadata object is absent.
            return null
        }
    }
}
