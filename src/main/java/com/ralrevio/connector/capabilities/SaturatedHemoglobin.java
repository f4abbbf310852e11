/*
 * Declares a deprecated capability that exposes a saturated hemoglobin reading, both on demand
 * through getSaturatedHemoglobinData and pushed to registered listeners when a new value is
 * received.
 */
package com.ralrevio.connector.capabilities;

@Deprecated
public interface SaturatedHemoglobin extends Capability {

    public interface Data extends Capability.Data {

        @Deprecated
        double getSaturatedHemoglobinPercent();

    }

    public interface Listener {

        /**
         * The current saturated hemoglobin value has been received.
         */
        public void onSaturatedHemoglobinData(SaturatedHemoglobin.Data data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public SaturatedHemoglobin.Data getSaturatedHemoglobinData();

}
