/*
 * Wraps a lazily created HandlerThread together with a plain Handler on its looper, so callers can
 * queue Runnables to run on that background thread. `start` must come before `post` and
 * `postDelayed` can succeed; before that, or after `stop`, they log and return false.
 * `startPolling` attaches a Poller on the same looper that calls the overridable `onPoll` with the
 * elapsed milliseconds. All mutable state lives in the MustLock object and is read or written only
 * while holding its monitor. A shared static counter rises on each real start and falls on each
 * real stop, across all instances.
 */
package com.ralrevio.common.threading;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;

/**
 * A queue for executing Runnables
 * Runnables will be executed on this handler's HandlerThread
 */
public class HandlerThreadPoster {
    /**
     * Shared by every instance: incremented only when `start` creates a thread and decremented
     * only when `stop` tears one down.
     */
    private static final LogCounter STARTED_COUNTER = new LogCounter("HandlerThreadPoster", 1);

    /**
     * Serves both as the lock and as the holder of the thread, handler and poller, so those three
     * always change together under one monitor.
     */
    private final MustLock ML = new MustLock();

    private final String mName;
    private final String TAG;
    private final int mPriority;

    public HandlerThreadPoster(@NonNull String name) {
        mName = name;
        TAG = "HandlerThreadPoster-" + name;
        mPriority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    public HandlerThreadPoster(@NonNull String name, int priority) {
        mName = name;
        TAG = "HandlerThreadPoster-" + name;
        mPriority = priority;
    }

    @Nullable
    public android.os.Handler getHandler() {
        synchronized (ML) {
            return ML.handler;
        }
    }

    @Nullable
    public Looper getLooper() {
        synchronized (ML) {
            // `HandlerThread.getLooper` waits until the thread has prepared its looper, so this
            // call may block briefly right after `start`.
            return (ML.handlerThread != null) ? ML.handlerThread.getLooper() : null;
        }
    }

    public boolean isStarted() {
        synchronized (ML) {
            return ML.handlerThread != null;
        }
    }

    /**
     * Runs Runnable on poster thread
     *
     * @return true if the Runnable was successfully placed in the message queue.
     * Returns false on failure, usually because the looper processing the message queue is exiting.
     */
    public boolean post(@NonNull Runnable runnable) {
        synchronized (ML) {
            if (ML.handler != null) {
                // `Handler.post` returns false once the looper is quitting.
                return ML.handler.post(runnable);
            } else {
                Log.e(TAG, "post no handler");
                return false;
            }
        }
    }

    /**
     * Runs Runnable on poster thread
     *
     * @return true if the Runnable was successfully placed in the message queue.
     * Returns false on failure, usually because the looper processing the message queue is exiting.
     */
    public boolean postDelayed(@NonNull Runnable runnable, long delayMillis) {
        synchronized (ML) {
            if (ML.handler != null) {
                return ML.handler.postDelayed(runnable, delayMillis);
            } else {
                Log.e(TAG, "post no handler");
                return false;
            }
        }
    }

    @NonNull
    public HandlerThreadPoster start() {
        synchronized (ML) {
            // Makes `start` idempotent: a second call keeps the existing thread and just returns
            // this.
            if (ML.handlerThread == null) {
                ML.handlerThread = new HandlerThread(mName, mPriority);
                ML.handlerThread.start();
                // Blocks until the new thread's looper exists, so the handler is never built on a
                // null looper.
                final Looper looper = ML.handlerThread.getLooper();
                ML.handler = new android.os.Handler(looper);
                STARTED_COUNTER.increment();
            }
            return this;
        }
    }

    public void startPolling(int intervalMs) {
        // The looper is read once outside the lock and read again inside it. If `stop` ran in
        // between, the two differ and polling is not started on a dead thread.
        final Looper looper = getLooper();
        if (looper == null) {
            Log.assert_("Forget to call start()");
        } else {
            synchronized (ML) {
                if (looper != getLooper()) {
                    Log.v(TAG, "startPolling", intervalMs, "stopped");
                } else if (ML.poller != null) {
                    Log.v(TAG, "startPolling", intervalMs, "already enabled");
                } else {
                    Log.v(TAG, "startPolling", intervalMs);
                    // The Poller runs on the poster's own looper, so `onPoll` runs on the poster
                    // thread. With a 500 ms interval, the third poll passes 3 × 500 = 1500.
                    ML.poller = new Poller(intervalMs, looper, mName) {
                        @Override
                        protected void onPoll() {
                            HandlerThreadPoster.this.onPoll(getPollCountMs());
                        }
                    };
                    // Uses the non-immediate start, so the first poll comes one interval after
                    // this call.
                    ML.poller.start();
                }
            }
        }
    }

    public void stop() {
        synchronized (ML) {
            // The poller is stopped first, which removes its pending poll runnable before the
            // shared looper quits.
            stopPolling();

            if (ML.handlerThread != null) {
                // Quitting the looper discards messages that have not yet run. The handler's own
                // queue is then cleared and both references are nulled, so `isStarted` reports
                // false and later posts fail.
                ML.handlerThread.quit();
                ML.handlerThread = null;
                ML.handler.removeCallbacksAndMessages(null);
                ML.handler = null;
                STARTED_COUNTER.decrement();
            }
        }
    }

    public void stopPolling() {
        synchronized (ML) {
            // A no-op when polling was never started or was already stopped.
            if (ML.poller == null) return;

            ML.poller.stop();
            ML.poller = null;
        }
    }

    //
    // LISTENER
    //

    /**
     * Called on poller thread
     *
     * @param elapsedMs poll count in milliseconds
     */
    protected void onPoll(long elapsedMs) {
    }

    //
    // MustLock
    //

    private static class MustLock {
        /**
         * Null until `start` and again after `stop`. The handler below follows the same lifetime,
         * and the poller exists only between `startPolling` and `stopPolling` or `stop`.
         */
        HandlerThread handlerThread;
        android.os.Handler handler;
        Poller poller;
    }
}
