/*
 * Formats a double with a fixed number of decimal places using String.format.
 */
package com.ralrevio.kotlin_common.platform

class KAStringUtils : KStringUtils {

    override fun formatDouble(value: Double, decimalPlaces: Int): String {
        return "%.${decimalPlaces}f".format(value)
    }
}
