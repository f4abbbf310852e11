package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.HandlerThreadPoster;

import java.io.IOException;

/**
 * Base class for managers, started and stopped by the application.
 */
public abstract class StdManager implements JsonWriter.IJsonWriter {

    /**
     * One handler shared by all managers; every StdRunnable.onComplete() is posted here.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler("StdManager");
    private final Context mContext;

    /**
     * Makes start() and stop() idempotent, so onStart() and onStop() each run once per start/stop
     * pair.
     */
    private boolean mStarted;

    protected StdManager(@NonNull Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected String getString(@StringRes int stringResId) {
        return getContext().getString(stringResId);
    }

    protected String getString(@StringRes int stringResId, @Nullable Object... formatParams) {
        return getContext().getString(stringResId, formatParams);
    }

    protected void post(@NonNull StdRunnable<?> runnable) {
        getThread().post(runnable);
    }

    protected void postDelayed(@NonNull StdRunnable<?> runnable, int delayMs) {
        getThread().postDelayed(runnable, delayMs);
    }

    /**
     * Called to start a manager - this will call onStart()
     */
    final void start() {
        if (!mStarted) {
            onStart();
            // Set only after onStart() returns. If onStart() throws, the flag stays false and the
            // next start() calls it again.
            mStarted = true;
        }
    }

    /**
     * Called to stop a manager - this will call onStop()
     */
    final void stop() {
        if (mStarted) {
            onStop();
            mStarted = false;
        }

        // The worker thread is stopped on every stop(), even if the manager was never started. A
        // later post() creates a new one.
        synchronized (ML) {
            if (ML.thread != null) {
                ML.thread.stop();
                ML.thread = null;
            }
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();

    //
    /// Poll
    //

    /**
     * Called when the manager is polled.
     */
    public void onPoll(long pollNum) {
    }

    /**
     * Background-thread counterpart of onPoll().
     */
    protected void onPollBg(long pollNum) {
    }

    /**
     * Called with the current StdSystemMemoryLevel when memory is low.
     */
    public void onLowMemory(int memLevel) {
    }

    /**
     * Called when all managers have been started.
     */
    public void onAllStarted() {
    }

    /**
     * Guards the lazily created worker thread of this manager.
     */
    private static class MustLock {

        @Nullable
        HandlerThreadPoster thread;
    }

    private final MustLock ML = new MustLock();

    /**
     * Returns the tag that identifies this manager
     */
    protected abstract String TAG();

    /**
     * The thread is created on the first post(), not at construction, so managers that never post
     * never own a thread.
     */
    @NonNull
    private HandlerThreadPoster getThread() {
        synchronized (ML) {
            if (ML.thread == null) {
                Log.v(TAG(), "getThread creating HandlerThreadPoster");
                ML.thread = new HandlerThreadPoster(TAG());
                ML.thread.start();
            }
            return ML.thread;
        }
    }

    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
    }

    @Override
    public void toJson(@NonNull JsonWriter out,
                       boolean verbose) throws IOException {
    }

    //
    /// StdRunnable
    //

    /**
     * Runs onBackground() on the manager thread, then onComplete() on the main thread handler.
     */
    public abstract static class StdRunnable<T> implements Runnable {

        private final String taskId;

        /**
         * Captured at construction, so the time spent queued before run() is included in the task
         * stats.
         */
        private final long scheduledUpTimeMs;

        public StdRunnable(@NonNull String taskId) {
            this.taskId = taskId;
            this.scheduledUpTimeMs = TimePeriod.upTimeMs();
        }

        @Override
        public final void run() {
            final long startedMs = TimePeriod.upTimeMs();

            final long runStartUpTimeMs = TimePeriod.upTimeMs();
            TaskStatsTracker.ASYNC.registerTask("StdManager", taskId);
            final T result = onBackground();
            // Runs on the manager thread, before onComplete() is queued on the main handler.
            onPreComplete(result);
            MAIN_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Deregistration happens when the main handler runs, so the tracked span
                    // includes the wait for the main thread.
                    TaskStatsTracker.ASYNC.deregisterTaskWithStartUpTimes(taskId, runStartUpTimeMs, scheduledUpTimeMs);
                    onComplete(result);
                }
            });

            // This duration excludes onComplete(), which has only been posted at this point.
            Log.v("StdRunnable", taskId, "took", TimePeriod.upTimeElapsedMs(startedMs), "ms");
        }

        /**
         * Stuff to do in the background thread..
         */
        @Nullable
        protected abstract T onBackground();

        /**
         * The task has completed (in the background thread).
         * This call allows verification the task did something even though we have not got back onto the MAIN_THREAD_HANDLER
         */
        protected void onPreComplete(@Nullable T result) {
        }

        /**
         * Called back in the MAIN_THREAD_HANDLER thread with the result of the task.
         */
        protected void onComplete(@Nullable T result) {
        }
    }
}
