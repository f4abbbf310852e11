/*
 * Declares a diagnostic capability that sends lists of integer message types to a sensor and
 * passes raw received bytes to listeners.
 */
package com.ralrevio.connector.capabilities;

import java.util.List;

public interface WahooSensorDiagnostic {

    public interface Listener {

        public void onClmMessage(byte[] rdata);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public boolean sendEnableClmTypes(List<Integer> sensorClmTypes);

    public boolean sendSetEnabledClmTypes(List<Integer> sensorClmTypes);
}
