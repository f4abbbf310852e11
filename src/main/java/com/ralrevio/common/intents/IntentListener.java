package com.ralrevio.common.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

/**
 * Receives the intents whose actions a subclass puts in the filter, between start and stop. A
 * subclass says how the receiver is registered (globally or locally); the static helpers put
 * values in an intent and take them out again.
 */
public abstract class IntentListener {

    private static final String EXTRA_VALUES = "IntentListener.values";

    private Context mStartContext;

    protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                IntentListener.this.onReceive(action, intent);
            }
        }
    };

    /**
     * Registers the receiver for the actions of {@link #populateFilter}. A listener already started
     * stays as it is, so it is never registered twice.
     */
    public void start(Context context) {
        if (mStartContext != null) {
            return;
        }
        mStartContext = context;
        refreshState(context);
        IntentFilter filter = new IntentFilter();
        populateFilter(filter);
        registerReceiver(filter);
    }

    public void stop() {
        if (mStartContext != null) {
            unregisterReceiver();
            mStartContext = null;
        }
    }

    public boolean isRunning() {
        return mStartContext != null;
    }

    /** The context given to start, null when stopped. */
    protected Context getStartContext() {
        return mStartContext;
    }

    /** Called by start before registering, to read the current state; does nothing by default. */
    public void refreshState(Context context) {
    }

    protected abstract void onReceive(String action, Intent intent);

    protected abstract void populateFilter(IntentFilter filter);

    protected abstract void registerReceiver(IntentFilter filter);

    protected abstract void unregisterReceiver();

    protected static Intent createIntegerIntent(String action, int... values) {
        return new Intent(action).putExtra(EXTRA_VALUES, values);
    }

    protected static Intent createStringIntent(String action, String... values) {
        return new Intent(action).putExtra(EXTRA_VALUES, values);
    }

    protected static Intent createBooleanIntent(String action, boolean... values) {
        return new Intent(action).putExtra(EXTRA_VALUES, values);
    }

    protected static Intent createBitmapIntent(String action, Bitmap... values) {
        return new Intent(action).putExtra(EXTRA_VALUES, values);
    }

    protected static int[] extractIntegers(Intent intent) {
        return intent.getIntArrayExtra(EXTRA_VALUES);
    }

    protected static String[] extractStrings(Intent intent) {
        return intent.getStringArrayExtra(EXTRA_VALUES);
    }

    protected static boolean[] extractBooleans(Intent intent) {
        return intent.getBooleanArrayExtra(EXTRA_VALUES);
    }
}
