/*
 * Converts between integer subscription status codes and enum entries: each entry holds its code,
 * and the companion indexes all entries by code once so both fromCode overloads resolve a raw
 * value.
 */
package com.ralrevio.kotlin_common.crux.gen

@Suppress("EnumEntryName", "unused")
enum class KCruxWahooCloudSubscriptionStatus(val code: Int) {
    TRIALING(0),
    ACTIVE(1),
    EXPIRED(2),
    CANCELLED(3),
    FAILED_PAYMENT(4),
    NOT_SUBSCRIBED(254),
    UNKNOWN(255);

    companion object {
        val VALUES: HashMap<Int, KCruxWahooCloudSubscriptionStatus> = HashMap()

        init {
            for (e in values()) {
                VALUES[e.code] = e
            }
        }

        @JvmStatic
        fun fromCode(code: Int?): KCruxWahooCloudSubscriptionStatus? {
            if (code == null) return null
            return VALUES[code]
        }

        @JvmStatic
        fun fromCode(
            code: Int?,
            def: KCruxWahooCloudSubscriptionStatus
        ): KCruxWahooCloudSubscriptionStatus {
            if (code == null) return def
            // A code with no entry, such as 5, yields def rather than UNKNOWN.
            return VALUES[code] ?: def
        }
    }
}
