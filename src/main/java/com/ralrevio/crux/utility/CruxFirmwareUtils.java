/*
 * Makes an independent native copy of a firmware version record and wraps it, giving null when the
 * source pointer is zero or the copy fails.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

public class CruxFirmwareUtils {

    private static final String TAG = "CruxFirmwareUtils";

    // Helper functions...

    public static CruxSensorFirmwareVersion cloneFirmwareVersion(long ptr) {
        if (ptr == 0) return null;

        // The clone gives the wrapper its own instance, so it does not share ownership with
        // whoever holds ptr.
        final long ownedPtr = CruxSensorFirmwareVersion.clone(ptr);

        if (ownedPtr == 0) {
            Log.e(TAG, "cloneFirmwareVersion clone FAILED");
            return null;
        }

        // The wrapper takes ownership of ownedPtr.
        return CruxSensorFirmwareVersion.createWrapperFromOwnedInstance(ownedPtr);
    }

}
