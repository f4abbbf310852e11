package com.ralrevio.connector.capabilities;

/**
 * Counts the taps a device detects, one accumulated count per {@link TapType}.
 */
public interface DeviceTap extends Capability {

    enum TapType {
        DOUBLE
    }

    interface Listener {
        void onDeviceTapData(Data data);

        void onDeviceTapDataReset(TapType tapType);
    }

    interface Data extends Capability.Data {
        TapType getTapType();

        long getAccumulatedTaps();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return the latest count for this tap type, or null if none since the last reset
     */
    Data getDeviceTapData(TapType tapType);

    void resetDeviceTapData(TapType tapType);
}
