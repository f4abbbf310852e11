/*
 * Supplies KADateUtils as the Android KDateUtils implementation.
 */
package com.ralrevio.kotlin_common.platform

fun getDateUtils(): KDateUtils = KADateUtils()
