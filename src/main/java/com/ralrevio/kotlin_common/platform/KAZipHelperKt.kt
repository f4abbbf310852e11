/*
 * Supplies the Android KZipHelper, creating a new instance on each call.
 */
package com.ralrevio.kotlin_common.platform

fun getZipHelper(): KZipHelper {
    return KAZipHelper()
}
