/*
 * Supplies the Android KStringUtils, creating a new instance on each call.
 */
package com.ralrevio.kotlin_common.platform

fun getStringUtils(): KStringUtils {
    return KAStringUtils()
}
