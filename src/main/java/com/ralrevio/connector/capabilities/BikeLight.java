/*
 * Controls a bike light through integer Crux light types and modes. getNextLightModeFromMode works
 * from a given mode, while getNextLightMode takes no argument.
 */
package com.ralrevio.connector.capabilities;

public interface BikeLight extends Capability {

    interface Listener {

        void onStateChanged();

    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getCruxSensorLightType();

    int getCruxSensorLightMode();

    int getNextLightMode();

    int getNextLightModeFromMode(int mode);

    void sendSetCruxSensorLightMode(int mode);

    void setHasRadarTargets(boolean has);

    int getAutoOffDurationMs();

    void setAutoOffDurationMs(int durationMs);
}
