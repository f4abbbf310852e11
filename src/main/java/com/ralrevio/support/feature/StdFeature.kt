package com.ralrevio.support.feature

/**
 * Represents a Feature that can be enabled or disabled
 */
interface StdFeature {
    /**
     * Key identifying the feature
     */
    fun getKey(): String

    /**
     * Any type of value encoded in a key/value pair configuration
     */
    fun getConfigValue(): Any?

    fun getStdFeatureType(): Int

    /**
     * A flag read without device or app context.
     */
    fun isEnabled(): Boolean
    fun setEnabled(isEnabled: Boolean)
    fun getDefaultEnabledState(): Boolean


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
    fun getCruxBoltFeature(): Int?
}
