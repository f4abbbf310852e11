package com.ralrevio.kotlin_common

/**
 * Holds information about this Apps Version.
 */
public data class KAppInfo(
    /**
     * App Version Name
     */
    val appVersionName: String,
    /**
     * App Version Code
     */
    val appVersionCode: String,
    /**
     * Is Debug Build
     */
    val isDebugBuild: Boolean,
) {

    /**
     * Get combined App Version
     *
     * @return appVersionName (appVersionCode)
     */
    public val appVersion: String
        get() = "$appVersionName ($appVersionCode)"
}
