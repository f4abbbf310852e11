package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Usage...
 * <p>
 * new Poller(1000, "name") {
 *         protected void onPoll() {
 *         final long pollCountMs = getPollCountMs();
 *         }
 *         };
 * <p>
 */
public abstract class Poller {
    private static final String TAG = "Poller";

    /**
     * Tags of every running poller in the process, for dumpStats. Pollers sharing a name share one
     * entry, so stopping one removes it while the other may still run.
     */
    private final static CopyOnWriteArraySet<String> sPollers = new CopyOnWriteArraySet<>();

    private final MustLock ML = new MustLock();
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // The count is raised and the next poll scheduled before onPoll, so a slow onPoll does
            // not stretch the interval and a throwing one does not stop the schedule.
            boolean shouldPoll = false;
            synchronized (ML) {
                // A run already dequeued when stop() was called does nothing.
                if (ML.running) {
                    ML.pollCount++;
                    schedulePoll();
                    shouldPoll = true;
                }
            }
            // onPoll is called outside ML, so it may call stop(), restart() or the getters on this
            // poller.
            if (shouldPoll) {
                onPoll();
            }
        }
    };
    private final Handler mPollHandler;

    public Poller(int intervalMillis, @NonNull String name) {
        ML.pollTimeMs = intervalMillis;
        // Uses the looper of the constructing thread; Android throws if that thread has no looper.
        mPollHandler = new Handler(name);
    }

    public Poller(int intervalMillis, @NonNull Looper looper, @NonNull String name) {
        ML.pollTimeMs = intervalMillis;
        mPollHandler = new Handler(looper, name);
    }

    public synchronized long getPollCount() {
        synchronized (ML) {
            return ML.pollCount;
        }
    }

    public synchronized long getPollCountMs() {
        synchronized (ML) {
            // Elapsed time since the last start, e.g. 5 polls at 1000 ms gives 5000 ms.
            return ML.pollCount * ML.pollTimeMs;
        }
    }

    public synchronized long getPollCountSec() {
        // Integer division truncates: 2500 ms gives 2.
        return getPollCountMs() / 1000;
    }

    public synchronized boolean isPolling() {
        synchronized (ML) {
            return ML.running;
        }
    }

    public synchronized void resetPollCount() {
        synchronized (ML) {
            ML.pollCount = 0;
        }
    }

    /**
     * Stops the poller and restarts at the next polling interval
     */
    public synchronized void restart() {
        restart(false);
    }

    /**
     * Stops the poller and restarts.
     *
     * @param immediately true = the next poll occurs immediately (and then every poll interval thereafter)
     */
    public synchronized void restart(boolean immediately) {
        // Stop and start run under one ML lock, so no other thread sees the poller stopped in
        // between.
        synchronized (ML) {
            stop();
            start(immediately);
        }
    }

    public synchronized void setPollTimeMs(int milliseconds) {
        synchronized (ML) {
            ML.pollTimeMs = milliseconds;
            // The new interval applies through restart(), which resets the count and waits one
            // full interval.
            restart();
        }
    }

    /**
     * Starts the poller, the first poll occurs at the polling interval
     *
     * @return true = started, false = already started
     */
    public synchronized boolean start() {
        return start(false);
    }

    /**
     * Starts the poller.
     *
     * @return true = started, false = already started
     * @param immediately true = the first poll occurs immediately (and then every poll interval thereafter)
     * false = the first poll occurs at the polling interval (and then every poll interval thereafter)
     */
    public synchronized boolean start(boolean immediately) {
        synchronized (ML) {
            if (!ML.running) {
                ML.running = true;
                // The count restarts at zero on every start.
                ML.pollCount = 0;
                if (immediately) {
                    // The immediate run raises the count to 1 and schedules the following poll
                    // itself.
                    mPollHandler.post(mPollRunnable);
                } else {
                    schedulePoll();
                }
                String tag = mPollHandler.getLogTag();
                // add() returns false when another running poller already uses the same tag.
                if (sPollers.add(tag)) {
                    Log.v(TAG, "start", tag, sPollers.size(), "pollers running");
                } else {
                    Log.v(TAG, "start", tag, "duplicate name", sPollers.size(), "pollers running");
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stops all polling
     *
     * @return true if the poller was running
     */
    public synchronized boolean stop() {
        synchronized (ML) {
            boolean running = ML.running;
            ML.running = false;
            // Removed even when not running, so a stray pending run cannot fire later.
            mPollHandler.removeCallbacks(mPollRunnable);
            if (running) {
                sPollers.remove(mPollHandler.getLogTag());
                Log.v(TAG, "stop", sPollers.size(), "pollers running");
            }
            return running;
        }
    }

    //
    // LISTENER
    //

    /**
     * Called on the poll handler's thread every poll interval
     */
    protected abstract void onPoll();

    //
    // The rest...
    //

    private void schedulePoll() {
        synchronized (ML) {
            // Removing first keeps at most one pending poll on the handler.
            mPollHandler.removeCallbacks(mPollRunnable);
            mPollHandler.postDelayed(mPollRunnable, ML.pollTimeMs);
        }
    }

    //
    // STATIC DEBUG
    //

    public static void dumpStats(StringBuilder sb) {
        sb.append(sPollers.size()).append(" pollers running\n");
        for (String name : sPollers) {
            sb.append(name).append("\n");
        }
    }

    //
    // MUST LOCK
    //

    private static class MustLock {
        int pollTimeMs;
        long pollCount = 0;
        boolean running = false;
    }

}
