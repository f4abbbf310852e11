/*
 * Declares a capability that forwards firmware events from a sensor processor to registered
 * listeners, and also exposes the underlying processor object through getCruxProcessor.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorSensorManagedFwu;

public interface SensorManagedFwu extends Capability {

    public interface Listener {

        /**
         * A firmware event was reported from the sensor processor.
         */
        public void onSensorManagedFwuEvent(int type, int aiCode, String appStr, String sysStr);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public CruxSensorProcessorSensorManagedFwu getCruxProcessor();

}
