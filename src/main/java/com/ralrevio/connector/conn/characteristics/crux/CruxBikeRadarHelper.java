/*
 * Adapts a CruxSensor's radar to the BikeRadar interface. RADAR events arrive through onCruxEvent,
 * where one target rebuilds the list of approaching vehicles, one relays a device state change,
 * and one runs error handling that may clear or rebuild that list. The target list is held in ML
 * under its lock and copied out to callers, while listener callbacks are posted to
 * mCallbackHandler. Device state and error values, wake locks and shutdown requests go straight to
 * the sensor.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxBikeRadarHelper extends CruxHelper implements BikeRadar {

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Guards radarTargets: the event handlers replace or clear it and getBikeRadarTargets copies
     * it, all under this lock.
     */
    private final MustLock ML = new MustLock();

    private static class MustLock {
        final Array<CruxBikeRadarTarget> radarTargets = new Array<>();
    }

    public CruxBikeRadarHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxBikeRadarHelper");
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.BikeRadar);
    }

    @Override
    public void onCruxEvent(int cruxEvtType, int target, Object value) {
        // Other event types and targets are ignored, and the base class onCruxEvent is not called.
        switch (cruxEvtType) {
            case CruxSensorEvent.RADAR:
                switch (target) {
                    case 0:
                        handleTargetStartChanged();
                        break;
                    case 1:
                        notifyDeviceStateChanged();
                        break;
                    case 2:
                        handleErrorStateChange();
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
    public void deregisterWakeLock(String wakeLockName) {
        Log.v(TAG, "deregisterWakeLock", wakeLockName);
        getCruxSensor().radar_deregisterWakeLock(wakeLockName);
    }

    @Override
    public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
        synchronized (ML) {
            // Returns a copy, so the caller's array does not change when the next event rebuilds
            // the list.
            return new Array<>(ML.radarTargets);
        }
    }

    @Override
    public int getDeviceState() {
        // Read from the sensor on each call, with the index passed as is.
        return getCruxSensor().getValueInt(0);
    }

    @Override
    public int getErrorCode() {
        return getCruxSensor().getValueInt(1);
    }

    @Override
    public int getErrorLevel() {
        return getCruxSensor().getValueInt(2);
    }

    @Override
    public void registerWakeLock(String wakeLockName) {
        Log.v(TAG, "registerWakeLock", wakeLockName);
        getCruxSensor().radar_registerWakeLock(wakeLockName);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void sendRequestShutdown() {
        Log.v(TAG, "sendRequestShutdown");
        getCruxSensor().radar_sendRequestShutdown();
    }

    private void handleErrorStateChange() {
        // The error callback is queued before any target callback that this method triggers.
        notifyErrorStateChanged();

        int errorCode = getErrorCode();
        // Codes 1, 2 and 255 drop the targets, 0 rebuilds them from the sensor, and any other code
        // leaves them as they are.
        switch (errorCode) {
            case 1:
            case 2:
            case 255:
                // On an error the current targets are no longer valid
                synchronized (ML) {
                    // Clearing an empty list notifies nobody, so repeated errors do not send
                    // repeated target callbacks.
                    if (ML.radarTargets.isNotEmpty()) {
                        ML.radarTargets.clear();
                        // This only posts a runnable, so holding the lock here does not run
                        // listener code under it.
                        notifyTargetStateChanged();
                    }
                }
                break;
            case 0:
                handleTargetStartChanged();
                break;
        }
    }

    private void handleTargetStartChanged() {
        // The new list is built outside the lock and swapped in afterwards, so readers see either
        // the old list or the full new one, never a partial list.
        Array<CruxBikeRadarTarget> latest = new Array<>();
        CruxSensor cruxSensor = getCruxSensor();
        // Polls slots 0 to 7; slots that return null are skipped.
        for (int i = 0; i < 8; i++) {
            CruxBikeRadarTarget target = cruxSensor.radar_getBikeRadarTarget(i);
            if (target == null) continue;

            int threatLevel = target.getThreatLevel();
            // Only approaching and fast approaching vehicles are kept. For example, if slot 0
            // holds an approaching vehicle and slot 3 a target with another threat level, the list
            // ends with one entry.
            if ((threatLevel == CruxBikeRadarTarget.CruxBikeRadarTargetThreatLevel.VEHICLE_APPROACH) || (threatLevel == CruxBikeRadarTarget.CruxBikeRadarTargetThreatLevel.VEHICLE_FAST_APPROACH)) {
                latest.add(target);
                Log.v(TAG, "handleTargetStartChanged", i, target);
            }
        }

        synchronized (ML) {
            ML.radarTargets.clear();
            ML.radarTargets.addAll(latest);
        }

        // Sent even when the new list equals the old one.
        notifyTargetStateChanged();
    }

    private void notifyDeviceStateChanged() {
        Log.v(TAG, "notifyDeviceStateChanged");

        // Skips posting when no listener is registered.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDeviceStateChanged();
                }
            }
        });
    }

    private void notifyErrorStateChanged() {
        Log.v(TAG, "notifyErrorStateChanged");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onErrorStateChanged();
                }
            }
        });
    }

    private void notifyTargetStateChanged() {
        Log.v(TAG, "notifyTargetStateChanged");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // The callback carries no targets; listeners fetch a copy with
                    // getBikeRadarTargets.
                    listener.onTargetStateChanged();
                }
            }
        });
    }

}
