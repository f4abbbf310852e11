/*
 * Forwards HID events from the sensor to the HID capability's listeners. onCruxEvent keeps only
 * events with id 30 and a non-null payload. It unpacks the payload's id and state through
 * CruxSensorHidEventData and posts one onHIDEvent call per listener on mCallbackHandler, passing
 * the event subtype through unchanged. The HID capability is registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.HID;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorHidEventData;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxHidHelper extends CruxHelper implements HID {

    /**
     * Copy-on-write, so the posted runnable can iterate while listeners are added or removed.
     */
    private final CopyOnWriteArraySet<Listener> mListeners;

    public CruxHidHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxHIDHelper");
        mListeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onCruxEvent(int eventId, final int eventSubType, Object eventObject) {
        super.onCruxEvent(eventId, eventSubType, eventObject);
        // Every other event id gets only the base handling.
        if (eventId != 30) {
            return;
        }

        if (eventObject == null) {
            // A null payload is logged and dropped, so notifyHIDEvent never casts and unboxes a
            // null Long.
            Log.e(TAG, "onCruxEvent eventObject is null for ", eventId, eventSubType);
            return;
        }

        notifyHIDEvent(eventSubType, eventObject);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.HID);
    }

    private void notifyHIDEvent(final int eventSubType, Object eventObject) {
        Log.v(TAG, "notifyHIDEvent");
        if (mListeners.isEmpty()) return;

        // The payload must be a Long, and any other type throws ClassCastException here.
        Long eventData = (Long) eventObject;
        // id and state are extracted on the event thread before posting, so the runnable carries
        // only plain ints and never touches eventData later.
        final int id = CruxSensorHidEventData.get_id(eventData);
        final int state = CruxSensorHidEventData.get_state(eventData);
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onHIDEvent(eventSubType, id, state);
                }
            }
        });
    }
}
