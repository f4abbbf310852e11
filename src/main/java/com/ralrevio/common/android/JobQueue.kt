/*
 * Runs submitted suspend blocks one at a time in submission order: submit emits a lazily started
 * job into a shared flow, and a collector joins each job in turn, which starts it. cancel cancels
 * the scope together with all pending jobs.
 */
package com.ralrevio.common.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class JobQueue {

    private val scope = MainScope()

    // Unbounded buffer so tryEmit() always succeeds and submit() never has to suspend
    private val queue = MutableSharedFlow<Job>(extraBufferCapacity = Integer.MAX_VALUE)

    init {
        // Undispatched start subscribes before the constructor returns, so early emits are not
        // dropped.
        scope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            queue.collect { job -> job.join() }
        }
    }

    fun submit(
            context: CoroutineContext = EmptyCoroutineContext,
            block: suspend CoroutineScope.() -> Unit
    ) {
        val job = scope.launch(context, CoroutineStart.LAZY, block)
        queue.tryEmit(job)
    }

    fun cancel() {
        scope.cancel()
    }
}
