/*
 * Forwards LEV error events from the CruxSensor to Lev listeners and answers a travel-assist-level
 * query straight from a sensor integer value. onCruxEvent accepts only LEV events with sub-code 0,
 * unboxes the Integer payload and hands it to notifyErrorMsgCodeChanged, which posts the listener
 * loop onto mCallbackHandler. Listeners sit in a copy-on-write set emptied by clearListeners, and
 * onDeviceConnected registers the Lev capability.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxLevHelper extends CruxHelper implements Lev {

    private final CopyOnWriteArraySet<Lev.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxLevHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxLevHelper");
    }

    @Override
    public void addListener(Lev.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getNumberTravelAssistLevelsSupported() {
        return getCruxSensor().getValueInt(3);
    }

    @Override
    public void removeListener(Lev.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Lev);
    }

    @Override
    public void onCruxEvent(int cruxEvent, int cruxEventArg1, Object cruxEventArg2) {
        switch (cruxEvent) {
            case CruxSensorEvent.LEV:
                switch (cruxEventArg1) {
                    case (0): /* ERROR_CODE = ERROR_MSG */
                        // The payload is unboxed from Integer on the next call, which would throw
                        // NullPointerException on null, so a null payload is logged and dropped.
                        if (cruxEventArg2 == null) {
                            Log.e(TAG, "onCruxEvent eventObject is null for ",cruxEvent, cruxEventArg1);
                            return;
                        }
                        notifyErrorMsgCodeChanged(((Integer)cruxEventArg2));
                        break;
                }
                break;
        }
    }

    private void notifyErrorMsgCodeChanged(final int errorMsgCode) {
        Log.v(TAG, "notifyErrorMsgCodeChanged");

        // Nothing is posted when no one is listening. Otherwise the set is iterated when the
        // runnable runs, so listeners added or removed in between are honoured.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {@Override public void run() {
            for (Lev.Listener listener : mListeners) {
                listener.onErrorMsgCodeChanged(errorMsgCode);
            }
        }});
    }
}
