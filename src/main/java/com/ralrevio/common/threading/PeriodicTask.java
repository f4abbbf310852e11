package com.ralrevio.common.threading;

import androidx.annotation.NonNull;

/**
 * A {@link Poller} under the names its callers use: a subclass overrides onPoll, onTick or onRun,
 * whichever it calls its periodic work.
 */
public abstract class PeriodicTask extends Poller {

    public PeriodicTask(int intervalMillis, @NonNull String name) {
        super(intervalMillis, name);
    }

    @Override
    protected void onPoll() {
        onTick();
    }

    protected void onTick() {
        onRun();
    }

    protected void onRun() {
    }

    public long getTickCount() {
        return getPollCount();
    }

    public long getCount() {
        return getPollCount();
    }

    public long getElapsedMs() {
        return getPollCountMs();
    }

    public void reset() {
        resetPollCount();
    }
}
