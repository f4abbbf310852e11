package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Temperature;

/**
 * Provides the temperature measured by a device.
 */
public interface TemperatureCapability extends Capability {

    interface Listener {
        void onTemperatureData(Data data);
    }

    interface Data extends Capability.Data {
        Temperature getTemperature();

        /**
         * @return the {@link System#nanoTime()} of the reading
         */
        long getTimeNs();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return the latest reading, or null before the first one
     */
    Data getTemperatureData();
}
