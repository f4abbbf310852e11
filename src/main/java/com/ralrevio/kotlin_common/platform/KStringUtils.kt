package com.ralrevio.kotlin_common.platform

interface KStringUtils {
    /**
     * decimalPlaces sets how many digits follow the decimal point.
     */
    fun formatDouble(value: Double, decimalPlaces: Int) : String
}

/** The string helper of this platform, made on first use. */
val stringUtils: KStringUtils by lazy { getStringUtils() }
