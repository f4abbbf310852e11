package com.ralrevio.fitness.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Waits [delayMs] on the IO dispatcher, then runs the block on the given context
 */
suspend fun <T> withContextAsync(context: CoroutineContext = Dispatchers.Main, delayMs: Long, block: suspend CoroutineScope.() -> T) {
    // The call suspends the caller through the delay and the block, and the block's result is
    // dropped.
    withContext(Dispatchers.IO) {
        delay(delayMs)
        withContext(context, block)
    }
}
