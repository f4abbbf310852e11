package com.ralrevio.connector.capabilities;

import com.ralrevio.common.util.Array;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;

/**
 * Provides use access to the data produced by a {@link BikeRadar}
 */
public interface BikeRadar extends Capability {
    /**
     * Used to handle events raised when state changes on a {@link BikeRadar}
     */
    interface Listener {

        /**
         * Called when number of targets in range changes
         */
        void onTargetStateChanged();

        /**
         * Called when the device errors
         */
        void onErrorStateChanged();

        /**
         * Called when the device state changes
         */
        void onDeviceStateChanged();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Returns the current target set; onTargetStateChanged signals when it changes.
     */
    Array<CruxBikeRadarTarget> getBikeRadarTargets();

    /**
     * State, error level and error code are raw ints with no enum here to check them.
     */
    int getDeviceState();

    int getErrorLevel();

    int getErrorCode();

    void sendRequestShutdown();


    /**
     * Keyed by a caller-chosen tag; pair each register with a deregister using the same tag.
     */
    void registerWakeLock(String tag);

    void deregisterWakeLock(String tag);
}
