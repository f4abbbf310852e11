/*
 * Supplies the Android KSynchronizer, creating a new instance on each call.
 */
package com.ralrevio.kotlin_common.platform

fun getSynchronizer(): KSynchronizer {
    return KASynchronizer()
}
