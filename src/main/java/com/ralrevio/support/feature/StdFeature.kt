package com.ralrevio.support.feature

/**
 * Represents a Feature that can be enabled or disabled
 */
interface StdFeature {
    /**
     * Key identifying the feature
     */
    val key: String

    /**
     * Any type of value encoded in a key/value pair configuration
     */
    val configValue: Any?

    val stdFeatureType: Int

    /**
     * A flag read without device or app context.
     */
    var isEnabled: Boolean
    val defaultEnabledState: Boolean


    /**
     * A context-aware check; wahooAppType may be omitted.
     */
    fun isEnabled(
        wahooProductType: Int,
        appProfileType: Int,
        versionCode: Int?,
        wahooAppType: Int? = null
    ): Boolean

    fun isSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int
    ): Boolean

    /**
     * Combines the firmware support check with the enabled check for one device.
     */
    fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int,
        appType: Int? = null,
    ): Boolean

    /**
     * Crux bolt feature used to check firmware or software support
     */
    val cruxBoltFeature: Int?
}
