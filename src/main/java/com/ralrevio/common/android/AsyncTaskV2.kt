/*
 * Runs a task through coroutines: start launches on the main dispatcher, which records the
 * scheduled time and calls onPreExecute, then onBackground runs on the default dispatcher and its
 * result returns to main for onComplete. Uptime stamps taken at scheduling, background start and
 * completion feed verbose logs and the TaskStatsTracker registration and deregistration.
 * Subclasses implement onBackground and may override the hooks, and publishProgress posts progress
 * values to the main thread.
 */
package com.ralrevio.common.android

import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.LogCounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AsyncTaskV2<Params, Progress, Result>(private val mParentTag: String, private val mTaskName: String) {

    private var mTag: String = ""

    private var mNumOfThreads = 6

    /**
     * Set in execute; if it is still zero when doComplete runs, the assertion there fires.
     */
    private var mScheduledStartTimeMs: Long = 0

    private var mRunStartTimeMs: Long = 0

    init {
        this.mTag = "$mParentTag-$mTaskName"
    }

    fun setNumOfThreads(numOfThreads: Int): AsyncTaskV2<Params, Progress, Result> {
        mNumOfThreads = numOfThreads
        return this
    }

    /**  Executes the task on a background thread and completes it on the main thread */
    fun start(vararg params: Params) {
        // Each call creates a new main-dispatcher scope, and start returns nothing, so callers get
        // no Job to await or cancel.
        CoroutineScope(Dispatchers.Main).launch {
            execute(params)
        }
    }

    abstract fun onBackground(params: Array<out Params>): Result

    open fun onPreExecute() {}

    open fun onProgressUpdate(progress: Progress) {}

    open fun onComplete(result: Result, wasCancelled: Boolean) {}

    fun publishProgress(progress: Progress) {
        CoroutineScope(Dispatchers.Main).launch {
            onProgressUpdate(progress)
        }
    }

    internal fun doComplete(result: Result) {
        if (mScheduledStartTimeMs == 0L) {
            Log.assert_("Must be started with start/startSerial")
        }
        val completedAtMs = TimePeriod.upTimeMs()
        // Example: scheduled at 1000, run start at 1040 and completed at 1100 give 40 ms waited,
        // 60 ms execution and 100 ms total for the tracker.
        val executionTimeMs = completedAtMs - mRunStartTimeMs
        Log.v(mParentTag, "<< AsyncTaskV2", mTaskName, "onComplete waited", (mRunStartTimeMs - mScheduledStartTimeMs).toString() + " took " + executionTimeMs + "ms")
        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(mTag, executionTimeMs, completedAtMs - mScheduledStartTimeMs)
        onComplete(result, false)
    }

    private fun doInBackground(params: Array<out Params>): Result {
        mRunStartTimeMs = TimePeriod.upTimeMs()

        // log how long the task waited before being run
        val waitingTimeMs = mRunStartTimeMs - mScheduledStartTimeMs
        Log.v(mParentTag, "<< AsyncTaskV2", mTaskName, "onBackground waited", "$waitingTimeMs" + "ms")
        sLogCounter.increment()
        TaskStatsTracker.ASYNC.registerTask("AsyncTaskV2", mTag)
        return onBackground(params)
    }

    private suspend fun execute(params: Array<out Params>) {
        Log.v(mParentTag, ">> AsyncTaskV2", mTaskName, "start")
        mScheduledStartTimeMs = TimePeriod.upTimeMs()
        onPreExecute()
        withContext(Dispatchers.Default) {
            val result = doInBackground(params)
            // The result is handed back to main so onComplete runs on the main thread;
            // wasCancelled is always false on this path.
            withContext(Dispatchers.Main) {
                doComplete(result)
            }
        }
    }

    companion object {
        private val sLogCounter = LogCounter("AsyncTaskV2", 20)
    }
}
