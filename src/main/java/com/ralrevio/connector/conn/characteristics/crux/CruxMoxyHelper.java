/*
 * Connects Moxy device requests to listeners and passes app-side workout and clock actions to the
 * CruxSensor. onWorkoutEvent and setUtcTime call straight into the sensor's moxy_ methods.
 * onCruxEvent turns MOXY event sub-code 0 into a UTC time request and sub-code 1 into an ambient
 * light error, each posted to listeners on mCallbackHandler; other sub-codes are ignored.
 * onDeviceConnected registers the Moxy capability.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxMoxyHelper extends CruxHelper implements Moxy {

    private final CopyOnWriteArraySet<Moxy.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxMoxyHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxMoxyHelper");
    }

    @Override
    public void addListener(Moxy.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Moxy.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onWorkoutEvent(int workoutEvent) {
        // Passes the raw workout event code through unchanged; its meaning is defined by the
        // sensor.
        getCruxSensor().moxy_handleWorkoutEventChanged(workoutEvent);
    }

    @Override
    public void setUtcTime() {
        getCruxSensor().moxy_setUtcTime();
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Moxy);
    }

    @Override
    public void onCruxEvent(int cruxEvent, int cruxEventArg1, Object cruxEventArg2) {
        // Only MOXY events are handled, and the payload argument is not used for either sub-code.
        switch (cruxEvent) {
            case CruxSensorEvent.MOXY:
                switch (cruxEventArg1) {
                    case 0: notifyUtcTimeRequired(); break;
                    case 1: notifyAmbientLightError(); break;
                }
                break;
        }
    }

    private void notifyUtcTimeRequired() {
        Log.v(TAG, "notifyUtcTimeRequired");

        // Each notify method returns early when no listener is registered. Otherwise it posts one
        // runnable that walks the set at run time.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {@Override public void run() {
            for (Moxy.Listener listener : mListeners) {
                listener.onUtcTimeRequested();
            }
        }});
    }

    private void notifyAmbientLightError() {
        Log.v(TAG, "notifyAmbientLightError");

        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {@Override public void run() {
            for (Moxy.Listener listener : mListeners) {
                listener.onAmbientLightError();
            }
        }});
    }
}
