/*
 * Runs a block under a KMustLock, plainly or as suspending code.
 */
package com.ralrevio.kotlin_common.platform

interface KSynchronizer {
    fun synchronize(lock: KMustLock, block: () -> Unit)
    fun suspended(lock: KMustLock, checkDataProtection: Boolean, block: suspend () -> Unit)
}
