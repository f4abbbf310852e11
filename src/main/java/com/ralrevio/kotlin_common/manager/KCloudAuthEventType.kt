package com.ralrevio.kotlin_common.manager

enum class KCloudAuthEventType(val code: Int) {
    /**
     * The current logged in user changed.
     */
    CLOUD_AUTH_CHANGED(0),

    /**
     * An error occurred during cloud authentication.
     */
    CLOUD_AUTH_ERROR(1),

    /**
     * The logged in user password needs to be updated.
     */
    CLOUD_AUTH_PASSWORD_UPDATE_REQUIRED(2);

    companion object {
        /**
         * Returns null for an unknown code; if codes repeat, the first declared entry wins.
         */
        fun fromCode(code: Int) = entries.firstOrNull { it.code == code }

        /**
         * Unknown codes give def instead of null.
         */
        fun fromCode(code: Int, def : KCloudAuthEventType): KCloudAuthEventType {
            return entries.firstOrNull { it.code == code } ?: def
        }
    }
}
