/*
 * Adapts a CruxSensor's advanced trainer functions to the KickrAdvanced interface. Getters read
 * config values from the sensor on each call and turn the not-available marker into null. Setters
 * stage one value with advancedTrainer_setValue and then call advancedTrainer_applyValues. Sensor
 * events enter through onCruxEvent and are routed by target in onCruxSensorAdvancedTrainerEvent;
 * the notify methods then post listener callbacks to mCallbackHandler. Auto spindown result
 * packets are kept in a list guarded by the ML lock, and a static flag decides whether results are
 * requested when the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticsDataType;
import com.ralrevio.crux.product_specific.advanced_trainer.CruxAutoSpindownResultsPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.sensor.CruxSensorAdvancedTrainerDataType;
import com.ralrevio.crux.sensor.CruxSensorAdvancedTrainerEventType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CruxAdvancedTrainerHelper extends CruxHelper implements KickrAdvanced {

    // Value reported by the sensor when a config value is not available
    private static final float VALUE_NONE = 1.1754944e-38F;

    /**
     * Serves as both lock and holder: every access to autoSpindownResults synchronizes on ML. This
     * keeps the list consistent between the event path that appends to it and the callers that
     * copy it.
     */
    private final MustLock ML = new MustLock();

    private static class MustLock {
        List<AutoSpindownResult> autoSpindownResults = new ArrayList<>();
    }

    /**
     * A copy-on-write set, so adding the same listener twice keeps one entry. The posted loops
     * iterate a snapshot, so a listener may add or remove listeners during a callback without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxAdvancedTrainerHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxAdvancedTrainerHelper");
    }

    @Override
    protected void onDeviceConnected() {
        // The base class runs its connect handling before the capability is registered and any
        // request is sent.
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.KickrAdvanced);
        // The static flag is read only here, so changing it affects later connections, not one
        // already made. The results come back through AUTO_SPINDOWN_RESULTS or
        // NO_AUTO_SPINDOWN_RESULTS events.
        if (sRequestAutoSpindownResults) sendGetAutoSpindownResults();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public List<AutoSpindownResult> getAutoSpindownResults() {
        synchronized (ML) {
            // Returns a copy made under the lock, so callers can iterate it while new results are
            // appended.
            return new ArrayList<>(ML.autoSpindownResults);
        }
    }

    @Override
    public Integer getHubHeight() {
        // Each call queries the sensor; nothing is cached here.
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.HUB_HEIGHT);
        // The comparison is exact: only the marker value itself maps to null.
        if (value == VALUE_NONE) return null;
        // The cast truncates toward zero, so a reading of 612.9 gives 612.
        return (int) value;
    }

    @Override
    public Double getTargetTilt() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.TARGET_TILT);
        if (value == VALUE_NONE) return null;
        return (double) value;
    }

    @Override
    public Double getTilt() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.CURRENT_TILT);
        if (value == VALUE_NONE) return null;
        return (double) value;
    }

    @Override
    public Double getTiltLimitMaximum() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.TILT_LIMIT_MAXIMUM);
        if (value == VALUE_NONE) return null;
        return (double) value;
    }

    @Override
    public Double getTiltLimitMinimum() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.TILT_LIMIT_MINIMUM);
        if (value == VALUE_NONE) return null;
        return (double) value;
    }

    @Override
    public TiltMode getTiltMode() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.TILT_MODE);
        if (value == VALUE_NONE) return null;
        // fromCode decides the mapping. notifyCfgValueChanged also drops TiltMode.UNKNOWN, but
        // this getter returns whatever fromCode gives.
        return TiltMode.fromCode((int) value);
    }

    @Override
    public Integer getWheelBase() {
        final float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.WHEEL_BASE);
        if (value == VALUE_NONE) return null;
        return (int) value;
    }

    @Override
    public Float getZeroTiltOffset() {
        // Unlike the other getters, the float is returned without conversion, boxed as a Float.
        float value = getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.ZERO_TILT_OFFSET);
        if (value == VALUE_NONE) return null;
        return value;
    }

    @Override
    public void onCruxEvent(int cruxEvtType, int target, Object value) {
        super.onCruxEvent(cruxEvtType, target, value);
        // Only ADVANCED_TRAINER carries advanced trainer updates, and the base class sees every
        // event first.
        if (cruxEvtType == CruxSensorEvent.ADVANCED_TRAINER) onCruxSensorAdvancedTrainerEvent(target, value);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetAutoSpindownResults() {
        // The result is not read here. It arrives later as an event, and true only means the
        // request was issued.
        getCruxSensor().advancedTrainer_sendGetAutoSpindownResults();
        return true;
    }

    @Override
    public boolean sendGetHubHeight() {
        // This and the next six sendGet methods return false without contacting the sensor.
        // Current values are read through the getters or pushed by CFG_VALUE_CHANGED events.
        return false;
    }

    @Override
    public boolean sendGetTargetTilt() {
        return false;
    }

    @Override
    public boolean sendGetTilt() {
        return false;
    }

    @Override
    public boolean sendGetTiltLimits() {
        return false;
    }

    @Override
    public boolean sendGetTiltMode() {
        return false;
    }

    @Override
    public boolean sendGetWheelBase() {
        return false;
    }

    @Override
    public boolean sendGetZeroTiltOffset() {
        return false;
    }

    @Override
    public boolean sendSetHubHeight(int hubHeightMm) {
        // The value is staged under index 0 and takes effect only when applyValues runs, so the
        // return value reports the apply step, not the staging.
        getCruxSensor().advancedTrainer_setValue(0, hubHeightMm);
        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override
    public boolean sendSetTargetTilt(double targetTiltDegrees) {
        // Narrowing the double to float can lose precision before the value is staged.
        getCruxSensor().advancedTrainer_setValue(4, (float) targetTiltDegrees);
        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override
    public boolean sendSetWheelBase(int wheelBaseMm) {
        getCruxSensor().advancedTrainer_setValue(1, wheelBaseMm);
        // Each setter applies at once, so setting two values means two apply calls.
        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override
    public boolean sendSetZeroTiltOffset(float degrees) {
        getCruxSensor().advancedTrainer_setValue(7, degrees);
        return getCruxSensor().advancedTrainer_applyValues();
    }

    @Override
    public boolean sendGetDiagnosticsData() {
        // True means only that the request was sent; DIAGNOSTICS_DATA_AVAILABLE signals when
        // getDiagnosticsData has something to read.
        getCruxSensor().advancedTrainer_sendGetDiagnosticsData();
        return true;
    }

    @Override
    public Object getDiagnosticsData() {
        // The float is truncated to int. Data is returned only for diagnostics types KICKR,
        // KICKR_BIKE or KICKR_BIKE_SHIFT; any other type gives null.
        final int diagnosticsType = (int) getCruxSensor().advancedTrainer_getValue(CruxSensorAdvancedTrainerDataType.DIAGNOSTICS_TYPE);
        if (diagnosticsType != CruxAdvancedTrainerDiagnosticsDataType.KICKR && diagnosticsType != CruxAdvancedTrainerDiagnosticsDataType.KICKR_BIKE && diagnosticsType != CruxAdvancedTrainerDiagnosticsDataType.KICKR_BIKE_SHIFT)
            return null;

        // The result is typed as Object, so callers must cast it themselves.
        return getCruxSensor().advancedTrainer_getDiagnosticsData();
    }

    @Override
    protected void clearListeners() {
        // Only the listener set is cleared; stored auto spindown results stay.
        mListeners.clear();
    }

    private void onCruxSensorAdvancedTrainerEvent(int target, Object value) {
        // Targets other than the four handled here are ignored.
        switch (target) {
            case CruxSensorAdvancedTrainerEventType.CFG_VALUE_CHANGED:
                // The value must be an Integer for this target, or the cast throws
                // ClassCastException. A null passes through and is dropped in
                // notifyCfgValueChanged.
                Integer cfgType = (Integer) value;
                notifyCfgValueChanged(cfgType);
                break;
            case CruxSensorAdvancedTrainerEventType.AUTO_SPINDOWN_RESULTS:
                Integer resultNumber = (Integer) value;
                // A null index cannot be looked up, so the event is logged and dropped without
                // notifying listeners.
                if (resultNumber == null) {
                    Log.e(TAG, "onCruxSensorAdvancedTrainerEvent ASR with no provided index");
                    return;
                }
                notifyAutoSpindownResults(resultNumber);
                break;
            case CruxSensorAdvancedTrainerEventType.NO_AUTO_SPINDOWN_RESULTS:
                notifyNoAutoSpindownResults();
                break;
            case CruxSensorAdvancedTrainerEventType.DIAGNOSTICS_DATA_AVAILABLE:
                notifyDiagnosticsDataAvailable();
                break;
        }
    }

    private void notifyCfgValueChanged(final Integer cfgType) {
        Log.v(TAG, "notifyCfgValueChanged", cfgType);

        // A null type is logged above and then ignored.
        if (cfgType == null) return;

        // With no listeners nothing is posted, and the sensor is not read at all.
        if (mListeners.isEmpty()) return;

        // The value is read inside the runnable on the handler's thread, when the callback runs
        // rather than when the event arrived, so a later change may already be reflected.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // Each listener triggers its own sensor read, so two listeners could see
                    // different values if the sensor updates between them. Types not listed
                    // produce no callback.
                    switch (cfgType) {
                        case CruxSensorAdvancedTrainerDataType.HUB_HEIGHT:
                            final Integer hubHeight = getHubHeight();
                            // Every listener callback that takes a leading int gets 0 in this
                            // class.
                            if (hubHeight != null) listener.onHubHeight(0, hubHeight);
                            break;
                        case CruxSensorAdvancedTrainerDataType.WHEEL_BASE:
                            final Integer wheelBase = getWheelBase();
                            if (wheelBase != null) listener.onWheelBase(0, wheelBase);
                            break;
                        case CruxSensorAdvancedTrainerDataType.TILT_MODE:
                            final TiltMode tiltMode = getTiltMode();
                            if (tiltMode != null && tiltMode != TiltMode.UNKNOWN)
                                listener.onTiltMode(0, tiltMode);
                            break;
                        case CruxSensorAdvancedTrainerDataType.CURRENT_TILT:
                            final Double tilt = getTilt();
                            if (tilt != null) listener.onTilt(0, tilt);
                            break;
                        case CruxSensorAdvancedTrainerDataType.TARGET_TILT:
                            final Double targetTilt = getTargetTilt();
                            if (targetTilt != null) listener.onTargetTilt(0, targetTilt);
                            break;
                        case CruxSensorAdvancedTrainerDataType.TILT_LIMIT_MINIMUM:
                        // A change to either limit reports both, and only when both are available.
                        // If one still reads as the marker, listeners hear nothing.
                        case CruxSensorAdvancedTrainerDataType.TILT_LIMIT_MAXIMUM:
                            final Double tiltLimitMaximum = getTiltLimitMaximum();
                            final Double tiltLimitMinimum = getTiltLimitMinimum();
                            if (tiltLimitMaximum != null && tiltLimitMinimum != null) {
                                listener.onTiltLimits(0, tiltLimitMaximum, tiltLimitMinimum);
                            }
                            break;
                        case CruxSensorAdvancedTrainerDataType.ZERO_TILT_OFFSET:
                            final Float zeroTiltOffset = getZeroTiltOffset();
                            if (zeroTiltOffset != null) {
                                listener.onZeroTiltOffset(0, zeroTiltOffset);
                            }
                            break;
                    }
                }
            }
        });
    }

    private void notifyAutoSpindownResults(int resultNumber) {
        Log.v(TAG, "notifyAutoSpindownResults");

        // This return comes before the packet is fetched, so results that arrive while no listener
        // is registered are not added to the stored list either.
        if (mListeners.isEmpty()) return;

        //may be null
        final CruxAutoSpindownResultsPacket autoSpindownResultsPacket = getCruxSensor()
                .advancedTrainer_getAutoSpindownResult(resultNumber);

        if (autoSpindownResultsPacket == null) return;
        // Each packet is appended without a duplicate check, so a repeated result number adds
        // another entry.
        synchronized (ML) {
            ML.autoSpindownResults.add(autoSpindownResultsPacket);
        }

        // Listeners receive the same packet object that was stored in the list.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onAutoSpindownResult(0, autoSpindownResultsPacket);
                }
            }
        });
    }

    private void notifyNoAutoSpindownResults() {
        Log.v(TAG, "notifyNoAutoSpindownResults");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // A null packet tells listeners that the trainer reported no results.
                    listener.onAutoSpindownResult(0, null);
                }
            }
        });
    }

    private void notifyDiagnosticsDataAvailable() {
        Log.v(TAG, "notifyDiagnosticsDataAvailable");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDiagnosticDataAvailable();
                }
            }
        });
    }

    /**
     * Shared by all instances of this class. It is read in onDeviceConnected, so set it before a
     * device connects.
     */
    public static boolean sRequestAutoSpindownResults;

    public static void setRequestAutoSpindownResults(boolean requestASR) {
        sRequestAutoSpindownResults = requestASR;
    }
}
