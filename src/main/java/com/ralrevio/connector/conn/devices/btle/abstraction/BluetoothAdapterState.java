/*
 * Maps between the connector's own adapter-state integers and the platform BluetoothAdapter
 * STATE_* values, and names the states for logging. fromRawState and toRawState are inverses for
 * the four real states. UNKNOWN comes out of fromRawState only for an unrecognized raw value, and
 * toRawState sends it back as STATE_OFF, so a round trip starting from UNKNOWN ends as DISABLED.
 * Values outside the set are logged through Log.assert_ and mapped to a fallback instead of
 * throwing.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothAdapterState {

    @IntDef({DISABLED, DISABLING, ENABLED, ENABLING, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothAdapterStateEnum {}

    public static final int DISABLED = 0;
    public static final int DISABLING = 1;
    public static final int ENABLED = 2;
    public static final int ENABLING = 3;
    /**
     * 255 lies well outside the 0..3 range of the real states, so it cannot collide with them.
     */
    public static final int UNKNOWN = 255;

    public static int fromRawState(int rawState) {
        switch (rawState) {

            case android.bluetooth.BluetoothAdapter.STATE_OFF:
                return DISABLED;
            case android.bluetooth.BluetoothAdapter.STATE_TURNING_ON:
                return ENABLING;
            case android.bluetooth.BluetoothAdapter.STATE_ON:
                return ENABLED;
            case android.bluetooth.BluetoothAdapter.STATE_TURNING_OFF:
                return DISABLING;

            default:
                Log.assert_(rawState);
                return UNKNOWN;
        }
    }

    public static int toRawState(int state) {
        switch (state) {

            case DISABLED:
                return android.bluetooth.BluetoothAdapter.STATE_OFF;
            case DISABLING:
                return android.bluetooth.BluetoothAdapter.STATE_TURNING_OFF;
            case ENABLED:
                return android.bluetooth.BluetoothAdapter.STATE_ON;
            case ENABLING:
                return android.bluetooth.BluetoothAdapter.STATE_TURNING_ON;

            // UNKNOWN has no raw counterpart and is sent back as the raw off value, STATE_OFF.
            case UNKNOWN:
                return android.bluetooth.BluetoothAdapter.STATE_OFF;

            default:
                Log.assert_(state);
                return UNKNOWN;
        }
    }

    public static String toString(int state) {
        switch (state) {

            case DISABLED:
                return "DISABLED";
            case ENABLED:
                return "ENABLED";
            case ENABLING:
                return "ENABLING";
            case DISABLING:
                return "DISABLING";

            case UNKNOWN:
                return "UNKNOWN";

            default:
                Log.assert_(state);
                // Example: toString(7) logs an assertion and returns "UNKNOWN_7", which keeps the
                // bad value visible in logs.
                return "UNKNOWN_" + state;
        }
    }

    public static boolean isEnabled(int state) {
        // Only ENABLED counts as enabled; ENABLING returns false.
        return state == ENABLED;
    }
}
