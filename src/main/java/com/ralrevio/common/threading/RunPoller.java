package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

/** A {@link Poller} that runs a given Runnable at each poll. */
public class RunPoller extends Poller {

    @NonNull
    private final Runnable mRunnable;

    public RunPoller(int intervalMillis, @NonNull Looper looper, @NonNull String name, @NonNull Runnable runnable) {
        super(intervalMillis, looper, name);
        mRunnable = runnable;
    }

    /** A poller on the main thread. */
    @NonNull
    public static RunPoller main(int intervalMillis, @NonNull String name, @NonNull Runnable runnable) {
        return new RunPoller(intervalMillis, Looper.getMainLooper(), name, runnable);
    }

    @Override
    protected void onPoll() {
        mRunnable.run();
    }
}
