/*
 * Maps a stored integer code to a cloud server environment and its base URL. fromCode scans
 * values() in order and returns null for an unknown code, or the caller's default in the
 * two-argument form.
 */
package com.ralrevio.kotlin_common.cloud.request

enum class KCloudServerType(val code: Int) {
    PRODUCTION(0),

    STAGING(1);

    /**
     * The base Url for this cloud server type.
     */
    val baseUrl: String
        get() = when (this) {
            PRODUCTION -> "https://www.cloud-service.example"
            STAGING -> "https://staging.cloud-service.example"
        }

    override fun toString(): String = when (this) {
        PRODUCTION -> "PRODUCTION"
        STAGING -> "STAGING"
    }

    companion object {

        fun fromCode(code: Int): KCloudServerType? {
            for (serverType in values()) {
                if (serverType.code == code) {
                    return serverType
                }
            }
            return null
        }

        /**
         * For example, fromCode(5, PRODUCTION) yields PRODUCTION because no entry has code 5.
         */
        fun fromCode(code: Int, def: KCloudServerType): KCloudServerType {
            return fromCode(code) ?: def
        }
    }
}
