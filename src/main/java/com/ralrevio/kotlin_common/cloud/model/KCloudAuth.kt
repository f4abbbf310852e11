package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.manager.KCloudAuthManager
import com.ralrevio.kotlin_common.manager.KDeviceIdManager

/** The current app user's authorization data. */
data class KCloudAuth(val userClId: Long,
                      val accessToken: String,
                      val cloudServerType: KCloudServerType) {

    companion object {

        /** Get the current app user's authorization data (or null if not logged in). */
        @JvmStatic
        val current : KCloudAuth?
            get() = KCloudAuthManager.opt()?.cloudAuth

        /**
         * Get the request properties required to authenticate with the given accessToken.
         */
        internal fun getRequestProperties(accessToken : String?) : Map<String, String> {
            val properties : MutableMap<String, String> = mutableMapOf()

            // A null token still yields a map, just without WF-USER-TOKEN, so the request goes out
            // unauthenticated.
            if (accessToken != null) {
                properties["WF-USER-TOKEN"] = accessToken
            }

            // With no device id manager, the app id and User-Agent headers are left out, so the
            // map can come back empty.
            KDeviceIdManager.opt()?.let {
                properties["WF-FITNESS-APP-ID"] = "${it.wahooAppType.code}"
                properties["User-Agent"] = it.userAgent
            }

            return properties
        }
    }

    /**
     * Prints only the user id and server type and leaves out accessToken.
     */
    override fun toString(): String {
        return "KCloudAuth[userClId=$userClId $cloudServerType]"
    }

}
