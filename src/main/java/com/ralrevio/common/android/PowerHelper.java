package com.ralrevio.common.android;

import android.content.Context;
import android.os.PowerManager;

/**
 * Get power state information from system.
 */
public class PowerHelper {

    /**
     * @return true if the device is in doze (idle) mode.
     */
    public static boolean isDozeMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (pm != null) && pm.isDeviceIdleMode();
    }
}
