/*
 * Supplies KAPlatform as the Android KPlatform implementation.
 */
package com.ralrevio.kotlin_common.platform

fun getPlatform(): KPlatform = KAPlatform()
