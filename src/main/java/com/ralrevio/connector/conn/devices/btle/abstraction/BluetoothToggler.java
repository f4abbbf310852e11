/*
 * Turns the Bluetooth adapter off and then on again. toggleOffOn starts a listener for adapter
 * state broadcasts, asks the adapter to disable, and marks a toggle as in progress. When the
 * listener sees DISABLED, a handler waits mToggleDelayMs and then enables the adapter. When it
 * sees ENABLED, the in-progress flag is cleared and the listener is stopped. The flag is read and
 * written only under the lock, so a second request is refused while a toggle is running.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;

public class BluetoothToggler {

    private final Context mContext;

    private final int mToggleDelayMs;

    private final String TAG;

    /**
     * Serves as both the monitor and the holder of the in-progress flag, so the flag is only
     * touched inside synchronized (lock).
     */
    private static class MustLock {
        boolean isToggling;
    }

    private final MustLock lock = new MustLock();

    public BluetoothToggler(@NonNull Context context, int toggleDelayMs, String tag) {
        this.mContext = context;
        this.mToggleDelayMs = toggleDelayMs;
        this.TAG = tag;
    }

    /**
     * Schedules the no-argument toggle after delayMs on mHandler. Its boolean result is discarded,
     * so a refused toggle shows up only in the log.
     */
    public void toggleOffOn(int delayMs) {
        Log.v(TAG, "toggleOffOn offDelayMs=" + delayMs);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleOffOn();
            }
        }, delayMs);
    }

    public boolean toggleOffOn() {
        Log.v(TAG, "toggleOffOn");

        // Refuses to start while another toggle is running or while the adapter is already off. In
        // either case no new DISABLED-to-ENABLED sequence of this toggle's own would follow.
        synchronized (lock) {
            if (lock.isToggling) {
                Log.e(TAG, "toggleOffOn called whilst already toggling");
                return false;
            }
            BluetoothAdapter btAdapter = BluetoothAdapterFactory.getDefaultAdapter();
            if (!btAdapter.isEnabled(mContext)) {
                Log.e(TAG, "toggleOffOn called whilst BT is off");
                return false;
            }
            // The listener is started before disable() so the DISABLED broadcast cannot be missed.
            // If disable() fails, stop() removes the listener again and the flag stays false.
            start();
            if (btAdapter.disable()) {
                Log.v(TAG, "toggleOffOn disabling bluetooth");
                lock.isToggling = true;
                return true;
            } else {
                Log.e(TAG, "toggleOffOn btAdapter.disable() returned false");
                stop();
                return false;
            }

        }
    }

    /**
     * Runs for each DISABLED broadcast while listening. After the delay it checks the adapter
     * again and only enables it if it is still off; if something else turned it on meanwhile, this
     * only logs.
     */
    private void onBluetoothAdapterStateDisabled() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter btAdapter = BluetoothAdapterFactory.getDefaultAdapter();
                if (!btAdapter.isEnabled(mContext)) {
                    if (btAdapter.enable(mContext)) {
                        Log.v(TAG, "onBluetoothAdapterStateDisabled enabling");
                    } else {
                        Log.e(TAG, "onBluetoothAdapterStateDisabled enable FAILED");
                    }
                } else {
                    Log.e(TAG, "onBluetoothAdapterStateDisabled unexpected disabled after delay");
                }
            }
        }, mToggleDelayMs);
    }

    /**
     * Clears the flag under the lock first, so a new toggleOffOn can start, and then stops
     * listening until the next toggle.
     */
    private void onBluetoothAdapterStateEnabled() {
        synchronized (lock) {
            lock.isToggling = false;
        }
        stop();
    }

    private void start() {
        Log.v(TAG, "start");
        mBluetoothIntentListener.start(mContext);
    }

    private void stop() {
        Log.v(TAG, "stop");
        mBluetoothIntentListener.stop();
    }


    /**
     * Used by both delayed steps: the scheduled toggle and the delayed re-enable.
     */
    private final Handler mHandler = Handler.main("BluetoothToggler");

    /**
     * Gets adapter state changes only between start() and stop(), so broadcasts outside a toggle
     * never reach the handlers below.
     */
    private final BluetoothIntentListener mBluetoothIntentListener = new BluetoothIntentListener() {
        @Override
        protected void onBluetoothAdapterStateChanged(int newAdapterState, int oldAdapterState) {
            Log.v(TAG, "<< BluetoothIntentListener onBluetoothAdapterStateChanged",
                    BluetoothAdapterState.toString(oldAdapterState), "to", BluetoothAdapterState.toString(newAdapterState));
            switch (newAdapterState) {
                // Only DISABLED and ENABLED drive the toggle: the first schedules re-enable, the
                // second ends the toggle. All other states are ignored.
                case BluetoothAdapterState.DISABLED:
                    onBluetoothAdapterStateDisabled();
                    break;
                case BluetoothAdapterState.ENABLED:
                    onBluetoothAdapterStateEnabled();
                    break;
                default:
            }
        }
    };
}
