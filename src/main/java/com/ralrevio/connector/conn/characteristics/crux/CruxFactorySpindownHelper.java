/*
 * Drives a factory spindown through a Crux sensor's native spindown processor and reports its
 * progress to listeners. API calls look up the processor handle on each call and pass it to native
 * functions. onCruxEvent receives spindown events, converts native states, error codes and result
 * handles into SpinDownAdvanced values, and posts them to every listener through the callback
 * handler. The only Java-side state is the listener set and the last bike speed taken from
 * rate-accumulation packets, which sits behind its own lock. The capability is registered on
 * connect.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorFactorySpindownEventObject;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorFactorySpindown;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorSpindownResult;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxFactorySpindownHelper
    extends CruxHelper
    implements SpinDownAdvanced {

    /**
     * Copy-on-write set shared by the public add and remove methods and the notifiers; duplicates
     * are kept once, and each posted task iterates a snapshot, so changes made from inside a
     * callback don't disturb that loop.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();
    
    /**
     * Holds the last bike speed in metres per second, and the object is also the monitor, so the
     * packet path and getCurrentBikeSpeed both touch the field under the same lock. The starting
     * -1 marks that no speed has arrived yet.
     */
    private static class MustLock {
        double speedBikeMps = -1;
    }
    private final MustLock lock = new MustLock();
    
    public CruxFactorySpindownHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
        super(sensor, observer, "CruxFactorySpindownHelper");
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // Wiring
    // ///////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onDeviceConnected() {
        // Calls the base connection handling first and then advertises SpinDownAdvanced, so the
        // capability appears only after a connection.
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.SpinDownAdvanced);
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets feed only the speed cache: any non-rate-accumulation packet, or one whose
        // instant value is of a type other than SPEED_BIKE, is ignored, and nothing is forwarded
        // to listeners here.
        if (packet.getPacketType() == Packet.PacketType.CruxRateAccumPacket) {
            CruxRateAccumPacket cruxRateAccumPacket = (CruxRateAccumPacket) packet;
            if (cruxRateAccumPacket.getInstantType() == CruxDataType.SPEED_BIKE) {
                synchronized (lock) {
                    lock.speedBikeMps = cruxRateAccumPacket.getInstantValue();
                }
            }
        }
    }
    
    @Override
    public void onCruxEvent(int event_id, int event_type, Object event_data) {
        // The base class handles the event first; the switch below then reacts only to factory
        // spindown events and ignores other ids and unknown event types.
        super.onCruxEvent(event_id, event_type, event_data);
        
        switch (event_id) {
            case CruxSensorEvent.FACTORY_SPINDOWN:
                switch (event_type) {
                    case CruxSensorProcessorFactorySpindown.CruxSensorFactorySpindownEventType.SPIN_DOWN_STATE_CHANGED:
                        // The event data is expected to be a Long native handle; any other
                        // payload, null included, skips the notification. A state with no mapping
                        // converts to null and is then dropped by the notifier with an error log.
                        if (event_data instanceof Long) {
                            int stateCrux = CruxSensorFactorySpindownEventObject.get_state((Long) event_data);
                            SpinDownAdvanced.State stateAdv = convertCruxStateToAdvSpindownState(stateCrux);
                            notifySpindownStateChange(stateAdv);
                        }
                        break;
                        
                    case CruxSensorProcessorFactorySpindown.CruxSensorFactorySpindownEventType.BRAKE_ON_SPINDOWN_RESULT:
                        if (event_data instanceof Long) {
                            // The result handle is wrapped, not read, here, so the listener's
                            // later getter calls read through this same handle.
                            Long ptr = (Long) event_data;
                            SpinDownAdvanced.SpinDownResult result = convertCruxSpindownResultToAdvSpindownResult(ptr);
                            notifyBrakeOnSpindownResult(result);
                        }
                        break;
                        
                    case CruxSensorProcessorFactorySpindown.CruxSensorFactorySpindownEventType.BRAKE_OFF_SPINDOWN_RESULT:
                        if (event_data instanceof Long) {
                            // Same wrapping as the brake-on case; only the notifier differs.
                            Long ptr = (Long) event_data;
                            SpinDownAdvanced.SpinDownResult result = convertCruxSpindownResultToAdvSpindownResult(ptr);
                            notifyBrakeOffSpindownResult(result);
                        }
                        break;
                        
                    case CruxSensorProcessorFactorySpindown.CruxSensorFactorySpindownEventType.DETERMINED_BRAKE_FACTOR:
                        if (event_data instanceof Long) {
                            // The factor is read from the event object behind the handle before
                            // posting, so listeners receive a plain double.
                            double determined_brake_factor = CruxSensorFactorySpindownEventObject.get_determined_brake_factor((Long) event_data);
                            notifyDeterminedBrakeStrengthFactor(determined_brake_factor);
                        }
                        break;
                        
                    case CruxSensorProcessorFactorySpindown.CruxSensorFactorySpindownEventType.SPINDOWN_FAILED:
                        if (event_data instanceof Long) {
                            // An error code with no mapping becomes null, which
                            // notifySpindownFailed logs and drops, so listeners never see an
                            // unmapped failure.
                            int error_code = CruxSensorFactorySpindownEventObject.get_error_code((Long) event_data);
                            SpinDownAdvanced.ErrorCode error_code_adv = convertCruxErrorCodeToAdvSpindownErrorCode(error_code);
                            notifySpindownFailed(error_code_adv);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    // ///////////////////////////////////////////////////////////////////////
    // SpinDownAdvanced API
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public boolean startSpindown(boolean enableClutch) {
        // Returns whatever the native start call reports; state changes and results are reported
        // separately through onCruxEvent.
        return CruxSensorProcessorFactorySpindown.start_spindown(getProcessor(), enableClutch);
    }

    @Override
    public boolean resetBreakStrengthToDefault() {
        // Like the other API calls, it returns the native call's boolean and changes no Java-side
        // state.
        return CruxSensorProcessorFactorySpindown.reset_break_strength_to_default(getProcessor());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);

    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public SpinDownResult getLastBrakeOffSpinDownResult() {
        // The returned wrapper reads through this handle each time one of its getters runs, so its
        // values come from the handle at that moment, not at the time of this call.
        long cruxResultPtr = CruxSensorProcessorFactorySpindown.get_last_brake_off_spindown_result(getProcessor());
        return convertCruxSpindownResultToAdvSpindownResult(cruxResultPtr);
    }

    @Override
    public SpinDownResult getLastBrakeOnSpinDownResult() {
        long cruxResultPtr = CruxSensorProcessorFactorySpindown.get_last_brake_on_spindown_result(getProcessor());
        return convertCruxSpindownResultToAdvSpindownResult(cruxResultPtr);
    }

    @Override
    public State getSpindownState() {
        int cruxState = CruxSensorProcessorFactorySpindown.get_spindown_state(getProcessor());
        State state = convertCruxStateToAdvSpindownState(cruxState);
        // Unknown native states map to null, and this getter reports READY instead so callers
        // never receive null; for example, a native value outside the seven mapped cases yields
        // READY.
        return state != null ? state : State.READY;
    }

    /**
     * Maps the seven native spindown states one-to-one by name. Any other value returns null,
     * which callers must handle: getSpindownState substitutes READY and the state notifier drops
     * it.
     */
    private static State convertCruxStateToAdvSpindownState(int cruxState) {
        switch (cruxState) {
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.READY:
                return SpinDownAdvanced.State.READY;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.WARMING_UP:
                return SpinDownAdvanced.State.WARMING_UP;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.BRAKE_OFF_SPINUP:
                return SpinDownAdvanced.State.BRAKE_OFF_SPINUP;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.BRAKE_OFF_SPINDOWN:
                return SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.BRAKE_ON_SPINUP:
                return SpinDownAdvanced.State.BRAKE_ON_SPINUP;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.BRAKE_ON_SPINDOWN:
                return SpinDownAdvanced.State.BRAKE_ON_SPINDOWN;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownState.FINALIZING:
                return SpinDownAdvanced.State.FINALIZING;
        }
        return null;
    }

    /**
     * One-to-one mapping of the native error codes onto the public enum; any value outside these
     * cases returns null.
     */
    private static ErrorCode convertCruxErrorCodeToAdvSpindownErrorCode(int cruxErrorCode) {
        switch (cruxErrorCode) {
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.KICKR_NOT_PROVIDING_DATA:
                return SpinDownAdvanced.ErrorCode.KICKR_NOT_PROVIDING_DATA;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.ABORTED:
                return SpinDownAdvanced.ErrorCode.ABORTED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN:
                return SpinDownAdvanced.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_WARMUP_REQUEST_FAILED:
                return SpinDownAdvanced.ErrorCode.START_WARMUP_REQUEST_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_OFF_REQUEST_FAILED:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_REQUEST_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_ON_REQUEST_FAILED:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_ON_REQUEST_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED:
                return SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED:
                return SpinDownAdvanced.ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_WARMUP_RSP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_OFF_RSP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_RSP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_ON_RSP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_ON_RSP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_WARMUP_RSP_FAILED:
                return SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_OFF_RSP_FAILED:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_RSP_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.START_BRAKE_ON_RSP_FAILED:
                return SpinDownAdvanced.ErrorCode.START_BRAKE_ON_RSP_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.SET_BRAKE_STRENGTH_RSP_FAILED:
                return SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_RSP_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED:
                return SpinDownAdvanced.ErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.BRAKE_OFF_SPINUP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINUP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.BRAKE_ON_SPINUP_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINUP_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT;
            case CruxSensorProcessorFactorySpindown.CruxSensorProcessorFactorySpindownErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT:
                return SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT;
        }
        return null;
    }

    @Override
    public double getLastBrakeFactor() {
        // Read from the native processor on each call; no value is cached here.
        return CruxSensorProcessorFactorySpindown.get_last_brake_factor(getProcessor());
    }

    @Override
    public Speed getCurrentBikeSpeed() {
        synchronized (lock) {
            // A negative stored value, including the initial -1 before any SPEED_BIKE packet,
            // yields null; for example, a stored 8.5 yields Speed.fromMps(8.5).
            if (lock.speedBikeMps < 0) {
                return null;
            }
            return Speed.fromMps(lock.speedBikeMps);
        }
    }

    @Override
    public TimePeriod getWarmupTimeRemaining() { // In seconds
        // The native value is taken as whole seconds, and every value other than 255 passes
        // through unchanged; for example, 42 becomes a 42-second period.
        long warmupRemainingSeconds = CruxSensorProcessorFactorySpindown.get_warmup_time_remaining_s(getProcessor());
        if (warmupRemainingSeconds == 255) {
            // A reading of 255 is reported as 180 seconds
            warmupRemainingSeconds = 180;
        }
        return TimePeriod.fromSeconds(warmupRemainingSeconds);
    }

    @Override
    public boolean isSpindownInProgress() {
        return CruxSensorProcessorFactorySpindown.is_spindown_in_progress(getProcessor());
    }

    @Override
    public boolean abortSpindown() {
        return CruxSensorProcessorFactorySpindown.abort_spindown(getProcessor());
    }

    /**
     * Looks up the factory spindown processor handle from the sensor on every call; every native
     * call in this class that takes a processor gets it from here.
     */
    private long getProcessor() {
        return getCruxSensor().getProcessor(CruxSensorProcessorType.FACTORY_SPINDOWN);
    }

    /**
     * Builds a SpinDownResult view over a native result handle. Offset, temperature and time are
     * read through the handle each time their getter runs. Serial number and firmware revision are
     * looked up from the device-info capability at that moment. Nothing is snapshotted when the
     * wrapper is created.
     */
    private SpinDownResult convertCruxSpindownResultToAdvSpindownResult(final long cruxResultPtr) {
        return new SpinDownResult() {

            @Override
            public int getResultOffset() {
                return CruxSensorSpindownResult.get_zero_offset(cruxResultPtr);
            }

            @Override
            public float getResultTemp() {
                return CruxSensorSpindownResult.get_temperature_deg_c(cruxResultPtr);
            }

            @Override
            public float getResultTime() {
                return CruxSensorSpindownResult.get_spindown_time_sec(cruxResultPtr);
            }

            @Override
            public String getSerialNumber() {
                return CruxFactorySpindownHelper.this.getSerialNumber();
            }

            @Override
            public String getFirmwareVersion() {
                return CruxFactorySpindownHelper.this.getFirmwareRevision();
            }
        };
    }

    private String getSerialNumber() {
        // Falls back to an empty string both when no DeviceInfo capability is currently available
        // and when it has no serial number, so the result is never null.
        DeviceInfo deviceInfo = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
        if (deviceInfo == null) {
            return "";
        }
        String serialNumber = deviceInfo.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        return (serialNumber == null) ? "" : serialNumber;
    }

    private String getFirmwareRevision() {
        // Same fallback as getSerialNumber: a missing capability or a missing revision both give
        // an empty string.
        DeviceInfo deviceInfo = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
        if (deviceInfo == null) {
            return "";
        }
        String firmwareRevision = deviceInfo.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
        return (firmwareRevision == null) ? "" : firmwareRevision;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Listeners notifiers
    // ///////////////////////////////////////////////////////////////////////

    private void notifySpindownStateChange(final SpinDownAdvanced.State state) {
        // Null arrives here when the native state had no mapping; it is logged and dropped before
        // any task is posted.
        if (state == null) {
            Log.e(TAG, "notifySpindownStateChange parameter is null");
            return;
        }
        // No task is posted when nobody listens; the set is read again when the task runs, so
        // listeners changed in between follow the later state.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpinDownStateChanged(state);
                }
            }
        });
    }

    private void notifyBrakeOffSpindownResult(final SpinDownAdvanced.SpinDownResult spinDownResult) {
        // Both result notifiers share this shape: a null result is logged and dropped, and an
        // empty listener set skips posting.
        if (spinDownResult == null) {
            Log.e(TAG, "notifyBrakeOffSpindownResult parameter is null");
            return;
        }
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeOffSpindownComplete(spinDownResult);
                }
            }
        });
    }

    private void notifyBrakeOnSpindownResult(final SpinDownAdvanced.SpinDownResult spinDownResult) {
        if (spinDownResult == null) {
            Log.e(TAG, "notifyBrakeOnSpindownResult parameter is null");
            return;
        }
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeOnSpindownComplete(spinDownResult);
                }
            }
        });
    }

    private void notifyDeterminedBrakeStrengthFactor(final double brakeFactor) {
        // The brake factor is a primitive, so unlike the other notifiers there is no null check;
        // the posted task captures the value as it was when the event arrived.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBrakeFactorCalculated(brakeFactor);
                }
            }
        });
    }

    private void notifySpindownFailed(final SpinDownAdvanced.ErrorCode errorCode) {
        // Null comes from an unmapped native error code; it is logged so the failure leaves a
        // trace, but no listener is told.
        if (errorCode == null) {
            Log.e(TAG, "notifySpindownFailed parameter is null");
            return;
        }
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpindownFailed(errorCode);
                }
            }
        });
    }

}
