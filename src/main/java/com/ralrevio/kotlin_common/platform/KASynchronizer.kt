/*
 * Runs blocks while holding the lock object's monitor, and drives suspend blocks with runBlocking,
 * so the calling thread waits until they finish.
 */
package com.ralrevio.kotlin_common.platform

import kotlinx.coroutines.runBlocking

class KASynchronizer : KSynchronizer {

    override fun synchronize(lock: KMustLock, block: () -> Unit) {
        synchronized(lock) { block() }
    }

    override fun suspended(lock: KMustLock, checkDataProtection: Boolean, block: suspend () -> Unit) {
        synchronized(lock) { runBlocking { block() } }
    }
}
