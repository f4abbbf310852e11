/*
 * Exposes a CruxSensor's light functions through the BikeLight interface. Getters and setters pass
 * straight through to the sensor's light_ methods, so the light state lives in the sensor, not
 * here. The only event handled is a light STATES_CHANGED, which posts onStateChanged to the
 * registered listeners on mCallbackHandler; listeners then read the new state through the getters.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.BikeLight;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorLight;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxBikeLightHelper extends CruxHelper implements BikeLight {

    /**
     * Copy-on-write, so the posted loop iterates a snapshot and a listener may unregister during
     * its own callback.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxBikeLightHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxBikeLightHelper");
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // Capability registration follows the base class connect handling.
        registerCapability(Capability.CapabilityType.BikeLight);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void onCruxEvent(int cruxEvtType, int target, Object value) {
        switch (cruxEvtType) {
            // Only LIGHT with target STATES_CHANGED is acted on. Other types and targets are
            // ignored, and the base class is not called.
            case CruxSensorEvent.LIGHT:
                switch (target) {
                    case CruxSensorProcessorLight.CruxSensorLightEvent.STATES_CHANGED:
                        notifyStateChanged();
                        break;
                }
                break;
        }
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getAutoOffDurationMs() {
        return getCruxSensor().light_getAutoOffDurationMs();
    }

    @Override
    public int getCruxSensorLightMode() {
        return getCruxSensor().light_getLightMode();
    }

    @Override
    public int getCruxSensorLightType() {
        return getCruxSensor().light_getLightType();
    }

    @Override
    public int getNextLightMode() {
        return getCruxSensor().light_getNextLightMode();
    }

    @Override
    public int getNextLightModeFromMode(int lightMode) {
        // Computes the successor of the given mode rather than of the current one.
        return getCruxSensor().light_getNextLightModeFromMode(lightMode);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void sendSetCruxSensorLightMode(int lightMode) {
        getCruxSensor().light_sendSetLightMode(lightMode);
    }

    @Override
    public void setAutoOffDurationMs(int autoOffDurationMs) {
        getCruxSensor().light_setAutoOffDurationMs(autoOffDurationMs);
    }

    @Override
    public void setHasRadarTargets(boolean hasRadarTargets) {
        // Only forwarded to the sensor; this class keeps no copy of the flag.
        getCruxSensor().light_setHasRadarTargets(hasRadarTargets);
    }

    private void notifyStateChanged() {
        Log.v(TAG, "notifyStateChanged");

        // No runnable is posted when nobody is listening.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // The callback carries no data, so listeners must call the getters, which read
                    // the sensor at that moment.
                    listener.onStateChanged();
                }
            }
        });
    }

}
