package com.ralrevio.common.threading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// Primarily the same as a runnable, but takes a parameter
public abstract class DelayedRunnable<T> {

    private final Handler mHandler;

    @Nullable private T mLastValue;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            DelayedRunnable.this.run(mLastValue);
        }
    };

    protected DelayedRunnable(@NonNull String name) {
        // Callbacks always run on the main looper, whichever thread created this object or posts
        // to it.
        mHandler = Handler.main(name);
    }

    public void reset() {
        mHandler.reset();
    }

    public void resetAndPostDelayed(long delay) {
        // Cleared so the delayed run receives null, not a value left over from an earlier post.
        mLastValue = null;
        mHandler.resetAndPostDelayed(mRunnable, delay);
    }

    public void resetAndPostDelayed(@NonNull T value, long delay) {
        mLastValue = value;
        mHandler.resetAndPostDelayed(mRunnable, delay);
    }

    public void post(@NonNull T value) {
        mLastValue = value;
        // Cancels any pending delayed run, so only this value is delivered.
        mHandler.reset();
        mHandler.post(mRunnable);
    }

    /**
     * Called on the main thread with the last posted value.
     *
     * @param value passed into resetAndPostDelayed or post, null if none was given
     */
    public abstract void run(@Nullable T value);
}
