/*
 * Calls onPoll repeatedly on a coroutine scope, waiting delayCountMs before the first call and
 * between calls. start launches a cold flow in the scope and keeps its job; stop cancels that job.
 * pollCountMs adds up the poll time, and pollCountS gives it in whole seconds; neither start nor
 * stop resets it.
 */
package com.ralrevio.kotlin_common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn

/**
 * Usage: Declare a poller, then start and stop it as required.
 *
 * val poller = KPoller(60_000) { pollCountS ->
 *     KLog.d(TAG, "every minute")
 * }
 *
 * poller.start()
 */
class KPoller(
    val delayCountMs: Long,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
    private val onPoll: suspend (pollCountS: Long) -> Unit
) {

    private var job: Job? = null

    private val poller = flow {
        if (currentCoroutineContext().isActive) {
            delay(delayCountMs)

            while (true) {
                // The count grows before each call; with a 1500 ms delay, the third poll sees 4500
                // ms, so pollCountS is 4.
                pollCountMs += delayCountMs
                onPoll.invoke(pollCountS)
                emit(Unit)
                // Ends the loop once the job is cancelled instead of waiting again.
                if (currentCoroutineContext().isActive) {
                    delay(delayCountMs)
                } else {
                    break
                }
            }
        }
    }

    var pollCountMs = 0L
        internal set
    val pollCountS get() = pollCountMs / 1000

    val isPolling get() = job?.isActive == true

    fun start() {
        job = poller.launchIn(coroutineScope)
    }

    fun stop() {
        job?.cancel()
    }

}
