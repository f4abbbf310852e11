/*
 * Lets callers read, stage and commit numbered configuration values on a radar processor object
 * supplied at construction, and relays that processor's config-changed events to listeners.
 * getValue and setValue go straight to the processor by key, and applyValues commits staged values
 * stamped with the current uptime in milliseconds. onCruxEvent reacts only to MAGENE_RADAR events
 * with the CFG_VALUE_CHANGED sub-type, and onDeviceConnected registers the MageneRadar capability.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.MageneRadar;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorMageneRadar;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxMageneRadarHelper extends CruxHelper implements MageneRadar {

    /**
     * Fixed at construction and used by every value call with no null check, so the constructor
     * must receive a non-null processor.
     */
    private final CruxSensorProcessorMageneRadar mProcessor;

    private final CopyOnWriteArraySet<MageneRadar.Listener> mListeners = new CopyOnWriteArraySet<>();


    public CruxMageneRadarHelper(CruxSensor cruxSensor, CruxSensorProcessorMageneRadar processor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxMageneRadarHelper");

        mProcessor = processor;
    }

    // PUBLIC

    @Override
    public void addListener(MageneRadar.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(MageneRadar.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean applyValues() {
        // Stamps the commit with TimePeriod.upTimeMs(), the same clock the KICKR helper passes to
        // apply_values.
        return mProcessor.applyValues(TimePeriod.upTimeMs());
    }

    @Override
    public float getValue(int key) {
        return mProcessor.getValue(key);
    }

    @Override
    public boolean setValue(int key, float value) {
        return mProcessor.setValue(key, value);
    }

    // CruxHelper

    @Override
    public CruxSensorProcessorMageneRadar getCruxProcessor() {
        return mProcessor;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.MageneRadar);
    }

    @Override
    public void onCruxEvent(int cruxEvent, int cruxEventArg1, Object cruxEventArg2) {
        switch (cruxEvent) {
            case CruxSensorEvent.MAGENE_RADAR:
                switch (cruxEventArg1) {
                    case CruxSensorProcessorMageneRadar.CruxSensorMageneRadarEventType.CFG_VALUE_CHANGED:
                        // Listeners are called directly on the thread that delivers the event, not
                        // posted to mCallbackHandler as in the other helpers, so their work runs
                        // on that thread.
                        for (MageneRadar.Listener listener : mListeners) {
                            listener.onMageneRadarCfgValueChanged();
                        }
                        break;
                }
                break;
        }
    }
}
