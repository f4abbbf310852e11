/*
 * Base class whose instances serve as their own lock, handing this object and the block to a
 * platform synchronizer.
 */
package com.ralrevio.kotlin_common.platform

abstract class KMustLock {
    private val synchronizer: KSynchronizer = getSynchronizer()

    fun lock(block: () -> Unit) {
        synchronizer.synchronize(this, block)
    }

    fun suspendedLock(
        checkDataProtection: Boolean,
        block: suspend () -> Unit,
    ) {
        synchronizer.suspended(this, checkDataProtection, block)
    }
}
