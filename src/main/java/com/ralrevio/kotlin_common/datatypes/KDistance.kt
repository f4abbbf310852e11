/*
 * Converts kilometres, miles and yards to metres as plain doubles with no rounding.
 */
package com.ralrevio.kotlin_common.datatypes

object KDistance {

    fun km_to_m(km: Double): Double {
        return km * 1000.0
    }

    fun mi_to_m(miles: Double): Double {
        return miles * 1609.344
    }

    fun yds_to_m(yards: Double): Double {
        // Divides by yards per metre instead of multiplying.
        return yards / 1.09361
    }
}
