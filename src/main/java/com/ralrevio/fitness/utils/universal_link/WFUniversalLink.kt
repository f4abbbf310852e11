/*
 * Represents an in-app link as a stored URI string, parsed query parameters, a path kind and an
 * optional path-specific extra value. Links are made by create from a path kind and an id, by
 * fromPath or fromUri from a parsed URI, or by fromIntent from a share intent or intent data.
 * Equality and hashing use the derived uri rather than the stored string. notifyListeners sends
 * the link's URI string in a local broadcast, and each Listener re-parses it with fromPath before
 * handing it on.
 */
package com.ralrevio.fitness.utils.universal_link

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.net.toUri
import com.ralrevio.common.log.Log
import com.ralrevio.support.intents.LocalIntentListener

data class WFUniversalLink(
        val uriString: String,
        val queryParams: WFUniversalLinkQueryParams,
        val path: WFUniversalLinkPath,
        val subPath: Any?
) {
    constructor(uri: Uri, queryParams: WFUniversalLinkQueryParams, path: WFUniversalLinkPath, subPath: Any?) : this(uri.toString(),
            queryParams,
            path,
            subPath)

    val uri: Uri
        get() = when (path) {
            WFUniversalLinkPath.IMPORT_ACTIVITY -> uriString.replace("activity://", "content://").toUri()
            WFUniversalLinkPath.IMPORT_ROUTE -> uriString.replace("route://", "content://").toUri()
            else -> uriString.toUri()
        }

    val source: WFUniversalLinkSource
        get() = queryParams.source

    /**
     * Only uri is compared, so two links that differ only in queryParams or subPath are equal;
     * hashCode uses the same value to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is WFUniversalLink) {
            return uri == other.uri
        } else {
            return super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    /**
     * Prints the derived uri, not the stored uriString.
     */
    override fun toString(): String {
        return "WFUniversalLink(uri=$uri, queryParams=$queryParams, path=$path, subPath=$subPath)"
    }

    fun notifyListeners(context: Context) {
        Listener.notifyNewUniversalLink(context, this)
    }

    /**
     * Subclasses register for one local broadcast action and receive each announced link after it
     * has been re-parsed.
     */
    abstract class Listener : LocalIntentListener() {
        companion object {
            private const val PREFIX = "WFUniversalLinkHandlerViewModelListener"

            private const val FEATURE_UNIVERSAL_LINK = "$PREFIX.UNIVERSAL_LINK"

            fun notifyNewUniversalLink(context: Context, link: WFUniversalLink) {
                val intent = Intent(FEATURE_UNIVERSAL_LINK)
                intent.putExtra("link", link.uri.toString())
                sendLocalBroadcast(context, intent)
            }
        }

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(FEATURE_UNIVERSAL_LINK)
        }

        override fun onReceive(action: String, intent: Intent) {
            when (action) {
                FEATURE_UNIVERSAL_LINK -> {
                    // A broadcast without the extra, or with a string that fromPath cannot
                    // resolve, is dropped without calling the subclass.
                    val linkString = intent.getStringExtra("link") ?: return
                    val link = fromPath(linkString) ?: return
                    onNewUniversalLinkDetected(link)
                }
            }
        }

        abstract fun onNewUniversalLinkDetected(link: WFUniversalLink)
    }

    companion object {
        fun create(
                path: WFUniversalLinkPath,
                id: Any,
                hardwareVersion: Int? = null,
                source: String = WFUniversalLinkSource.fromLocal().raw
        ): WFUniversalLink {
            var pathSource: String? = source
            val prefix = "wahooapp://"
            var uriStr = prefix + path

            val hardwareVersionStr = hardwareVersion?.toString()

            // Import paths are built from the id alone, so their source is cleared and no source
            // parameter is produced for them.
            when (path) {
                WFUniversalLinkPath.IMPORT_FILE,
                WFUniversalLinkPath.IMPORT_ACTIVITY,
                WFUniversalLinkPath.IMPORT_ROUTE -> pathSource = null
                else -> {
                }
            }

            val queryParams = WFUniversalLinkQueryParams.fromInfo(
                    hardwareVersion = hardwareVersionStr,
                    source = pathSource
            )

            when (path) {
                // The id's string becomes the whole URI, so no query parameters are attached.
                WFUniversalLinkPath.IMPORT_FILE -> uriStr = id.toString()
                WFUniversalLinkPath.IMPORT_ACTIVITY -> uriStr = id.toString().replace("content://", "activity://")
                WFUniversalLinkPath.IMPORT_ROUTE -> uriStr = id.toString().replace("content://", "route://")
                WFUniversalLinkPath.IMPORT_ROUTE_FROM_ACTIVITY -> uriStr = "$uriStr/${id}${queryParams.asQueryParamsString()}"
                WFUniversalLinkPath.OUT_OF_BOX -> uriStr += queryParams.asQueryParamsString()
                WFUniversalLinkPath.WORKOUT_SUMMARIES -> uriStr += "/${id}${queryParams.asQueryParamsString()}"
                WFUniversalLinkPath.WORKOUTS -> uriStr += "/${id}${queryParams.asQueryParamsString()}"
                WFUniversalLinkPath.QUICK_START -> uriStr += "/${id}${queryParams.asQueryParamsString()}"
                WFUniversalLinkPath.FIRMWARE_UPDATES -> uriStr += queryParams.asQueryParamsString()
                WFUniversalLinkPath.SETTINGS -> when (id) {
                    is String -> {
                        uriStr += (if (id.startsWith("/") || id.isEmpty()) id else "/$id")
                    }
                    else -> {}
                }
                WFUniversalLinkPath.PLANS -> uriStr += "/${id}${queryParams.asQueryParamsString()}"
                else -> uriStr += queryParams.asQueryParamsString()
            }

            val uri = uriStr.toUri()
            // The parameters are parsed again from the finished URI, so they reflect only what was
            // actually written into it.
            val usableQueryParams = WFUniversalLinkQueryParams.fromUri(uri)

            val subPath = deriveSubPath(path, uri)
            return WFUniversalLink(
                    uri,
                    usableQueryParams,
                    path,
                    subPath
            )
        }

        fun fromPath(path: String): WFUniversalLink? {
            val uri = path.toUri()
            return fromUri(uri)
        }

        fun fromUri(uri: Uri): WFUniversalLink? {
            // The path kind is resolved from the full URI string; if it cannot be resolved, the
            // link is logged and rejected.
            val path = WFUniversalLinkPath.fromPath(uri.toString())
            if (path == null) {
                Log.e("WFUniversalLink", "fromUniversalLink", "unable to determine path", uri)
                return null
            }

            val queryParams = WFUniversalLinkQueryParams.fromUri(uri)

            val subPath = deriveSubPath(path, uri)
            val universalLink = WFUniversalLink(
                    uri,
                    queryParams,
                    path,
                    subPath
            )

            Log.d("WFUniversalLink", "fromUniversalLink", universalLink)

            return universalLink
        }

        fun fromIntent(intent: Intent): WFUniversalLink? {
            // A send action or a plain-text type counts as a share, and the text extra is
            // required. Any other intent is parsed from its data URI, and a missing data URI gives
            // null.
            if (Intent.ACTION_SEND == intent.action || intent.type == "text/plain") {
                val location = intent.getStringExtra(Intent.EXTRA_TEXT) ?: run {
                    Log.e("WFUniversalLink", "fromIntent missing location")
                    return null
                }
                // we are just using the toUri as a way to transmit our location
                val fakeUri = intent.toUri(0)
                return WFUniversalLink(
                        fakeUri,
                        WFUniversalLinkQueryParams(),
                        WFUniversalLinkPath.IMPORT_ROUTE_FROM_MAP,
                        location)
            } else {
                return intent.data?.let { fromUri(it) }
            }
        }

        /**
         * For SETTINGS the extra value is a settings path parsed from the URI. For
         * IMPORT_ROUTE_FROM_MAP the URI is turned back into an Intent, reversing toUri(0) in
         * fromIntent, and its text extra is read. parseUri throws URISyntaxException on a
         * malformed string, and that exception is not caught here. Every other path gets null.
         */
        private fun deriveSubPath(path: WFUniversalLinkPath, uri: Uri): Any? {
            val subPath: Any?
            when (path) {
                WFUniversalLinkPath.SETTINGS -> subPath = WFUniversalLinkSettingsPath.fromPath(uri.toString())
                WFUniversalLinkPath.IMPORT_ROUTE_FROM_MAP -> {
                    val intent = Intent.parseUri(uri.toString(), 0)
                    subPath = when {
                        Intent.ACTION_SEND == intent.action || intent.type == "text/plain" -> {
                            intent.getStringExtra(Intent.EXTRA_TEXT)
                        }
                        else -> {
                            null
                        }
                    }
                }
                else -> subPath = null
            }
            return subPath

        }
    }
}
