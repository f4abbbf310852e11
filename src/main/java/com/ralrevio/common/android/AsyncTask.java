/*
 * Wraps the platform background task so every run goes through start or startSerial, which stamp a
 * schedule time and move execution onto the main thread if needed. The background step stamps the
 * run start, counts the run, registers it with the shared async stats tracker and then calls the
 * subclass's onBackground. Completion and cancellation both work out wait and run times from those
 * two stamps, deregister the task and end in one onComplete call that says whether it was
 * cancelled.
 */
package com.ralrevio.common.android;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.ThreadChecker;

/**
 * A safer AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    private static final String TAG = "AsyncTask";

    /**
     * Shared by every instance and incremented once per background run.
     */
    private static final LogCounter sLogCounter = new LogCounter(TAG, 20);

    private final String mParentTag;

    private final String mTaskName;

    private final String mTag;

    private final Handler mHandler = Handler.main("AsyncTask");

    /**
     * Set only by start or startSerial, so zero in a completion hook means the task was executed
     * some other way, which triggers the assertion there.
     */
    private long mScheduledStartTimeMs;

    /**
     * Stays zero until doInBackground runs, which lets onCancelled tell a task cancelled before
     * running from one cancelled mid-run.
     */
    private long mRunStartTimeMs;

    public AsyncTask(String parentTag, String taskName) {
        mParentTag = parentTag;
        mTaskName = taskName;
        // For example parentTag "Sync" and taskName "Fetch" give "Sync-Fetch", the key the stats
        // tracker registers and deregisters.
        mTag = parentTag + "-" + taskName;
    }

    /**
     * Executes the task with the specified parameters on the thread pool executor.
     * If not called on the main thread, execution is posted to the main thread.
     *
     * @param params The parameters of the task.
     *
     * @return AsyncTask
     */
    @SuppressWarnings("UnusedDeclaration")
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> start(final Params... params) {
        Log.v(mParentTag, ">> AsyncTask", mTaskName, "start");
        mScheduledStartTimeMs = TimePeriod.upTimeMs();
        // The platform requires execution to begin on the main thread; when posted, the task
        // starts later, and that delay counts toward the measured wait because the schedule time
        // is already stamped.
        if (ThreadChecker.isOnMainThread()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            Log.d(TAG, "start posting executeOnExecutor to main thread", mTaskName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    executeOnExecutor(THREAD_POOL_EXECUTOR, params);
                }
            });
        }
        return this;
    }

    /**
     * Executes the task with the specified parameters using a single thread executor.
     * If not called on the main thread, execution is posted to the main thread.
     *
     * @param params The parameters of the task.
     *
     * @return AsyncTask
     */
    @SuppressWarnings("UnusedDeclaration")
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> startSerial(final Params... params) {
        Log.v(mParentTag, ">> AsyncTask", mTaskName, "start");
        mScheduledStartTimeMs = TimePeriod.upTimeMs();
        if (ThreadChecker.isOnMainThread()) {
            // The platform's default executor runs these tasks one at a time, in order.
            execute(params);
        } else {
            Log.w(TAG, "start posting execute to main thread", mTaskName);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    execute(params);
                }
            });
        }
        return this;
    }

    //---------------------------------------------------------------------------------------------
    // AsyncTask
    //---------------------------------------------------------------------------------------------

    protected final String TAG() {
        return mTag;
    }

    @Override
    @SafeVarargs
    protected final Result doInBackground(Params... params) {
        mRunStartTimeMs = TimePeriod.upTimeMs();
        // Scheduled at 1000 ms uptime and running at 1250 ms gives a 250 ms wait.
        long waitMs = mRunStartTimeMs - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onBackground waited", waitMs + "ms");
        sLogCounter.increment();
        // Each registration here is matched by a deregistration in onPostExecute or, if the task
        // ran, in onCancelled.
        TaskStatsTracker.ASYNC.registerTask(TAG, mTag);
        return onBackground(params);
    }

    protected abstract Result onBackground(Params[] params);

    protected void onComplete(Result result, boolean cancelled){}

    @Override
    protected final void onPostExecute(Result result) {
        if (mScheduledStartTimeMs == 0) {
            Log.assert_("Must be started with start/startSerial");
        }

        long upTimeMs = TimePeriod.upTimeMs();
        // Continuing the example, finishing at 1400 ms gives 150 ms taken and a 400 ms total since
        // scheduling.
        long takenMs = upTimeMs - mRunStartTimeMs;
        long waitMs = mRunStartTimeMs - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onComplete waited", waitMs + " took " + takenMs + "ms");

        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(
                mTag, takenMs, upTimeMs - mScheduledStartTimeMs);
        onComplete(result, false);
    }

    @Override
    protected final void onCancelled(Result result) {
        if (mScheduledStartTimeMs == 0) {
            Log.assert_("Must be started with start/startSerial");
        }

        long upTimeMs = TimePeriod.upTimeMs();
        boolean ran = mRunStartTimeMs != 0;
        long takenMs = ran ? upTimeMs - mRunStartTimeMs : 0;
        // Cancelled before running, the task reports zero time taken and a wait that runs up to
        // now.
        long waitMs = (ran ? mRunStartTimeMs : upTimeMs) - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onComplete (cancelled) waited", waitMs + " took " + takenMs + "ms");

        // Only a task that reached doInBackground was registered, so only that one is
        // deregistered.
        if (ran) {
            TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(
                    mTag, takenMs, upTimeMs - mScheduledStartTimeMs);
        }
        onComplete(result, true);
    }
}
