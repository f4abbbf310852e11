package com.ralrevio.connector.capabilities;

/**
 * Turns the debug output of a device's firmware on and off, and passes on what it sends.
 */
public interface FirmwareDebug extends Capability {

    interface Data extends Capability.Data {
        byte[] getData();
    }

    interface Listener {
        void onFirmwareDebugData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return the latest debug data, or null before the first
     */
    Data getFirmwareDebugData();

    boolean sendEnableDebug();

    boolean sendDisableDebug();
}
