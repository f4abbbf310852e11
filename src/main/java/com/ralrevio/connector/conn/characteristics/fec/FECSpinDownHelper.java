/*
 * Runs a trainer spin-down calibration as a four-state machine (ready, waiting for target speed,
 * spin up, spin down) driven by incoming packets, public calls and a periodic poll. Packets from
 * processPacket update the shared snapshot of the latest general and calibration data and raise
 * events. startSpinDown moves the machine out of ready and writes the calibration request. Once
 * running, the poll timer feeds elapsed time so each active state can time out. Every state read
 * and change happens under the sharedData monitor, and listeners are notified while that lock is
 * held.
 */
package com.ralrevio.connector.conn.characteristics.fec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.PeriodicTask;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.conn.characteristics.BaseCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.fec.FECCalibrationInProgressPacket;
import com.ralrevio.connector.packets.fec.FECCalibrationRequestResponsePacket;
import com.ralrevio.connector.packets.fec.FECGeneralDataPacket;
import com.ralrevio.connector.packets.fec.FECSpecificTrainerDataPacket;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implementation of the FEC SpinDown capability.
 */
public abstract class FECSpinDownHelper extends BaseCapability implements SpinDown {
    
    /**
     * Poll events compare elapsed time against these limits with a strict greater-than, so exactly
     * 60000 ms elapsed does not yet fail.
     */
    private static final long WAIT_TOP_SPEED_TIMEOUT_MS = 60000;      // 1 minute

    private static final long SPIN_UP_TIMEOUT_MS        = 360000;     // 6 minutes

    private static final long SPIN_DOWN_TIMEOUT_MS      = 180000;     // 3 minutes
    
    @NonNull
    private static final Logger2 logger = new Logger2("FECSpinDownHelper");
    
    @NonNull
    private final CopyOnWriteArraySet<SpinDown.Listener> listeners = new CopyOnWriteArraySet<>();
    
    /**
     * Groups all mutable state so one object serves as the lock for state, packets and result; the
     * machine starts in ReadyState and the poll timer is not running.
     */
    private class SpinDownData {
        
        @NonNull
        private State currentState = new ReadyState();

        /**
         * Latest general data, the source of current speed; null until one arrives, and cleared
         * when a run in spin up or spin down is aborted or when spin down completes.
         */
        @Nullable
        FECGeneralDataPacket generalPacket;
        
        /**
         * Latest calibration-in-progress data holding the target speed; cleared together with
         * generalPacket.
         */
        @Nullable
        FECCalibrationInProgressPacket calibrationPacket;
        
        /**
         * Last successful calibration response; it is not cleared between runs, so it may describe
         * an earlier run.
         */
        @Nullable
        SpinDown.Result result;
        
    }
    
    @NonNull
    private final SpinDownData sharedData = new SpinDownData();
    
    public FECSpinDownHelper(@NonNull BaseCapability.CapabilityHost host) {
        super(host);
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC ACCESS
    // ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void addListener(@NonNull SpinDown.Listener listener) {
        listeners.add(listener);
    }
    
    @Override
    public boolean abortSpinDown() {
        // Every state returns true for abort, either by switching to ReadyState or by ignoring it
        // when already ready, so this always returns true. Only local state changes; no bytes are
        // written to the device.
        return handleEvent(Event.abort);
    }
    
    @Override
    public void removeListener(@NonNull SpinDown.Listener listener) {
        listeners.remove(listener);
    }
    
    @Override
    public boolean startSpinDown() {
        // The state change is made before the request is written, and its result is ignored. The
        // return value reflects only whether writeBytes succeeded.
        handleEvent(Event.start);
        return sendStartSpinDownRequest();
    }
    
    @Override
    @Nullable
    public SpinDown.Result getSpinDownResult() {
        synchronized (sharedData) {
            return sharedData.result;
        }
    }
    
    @Override
    @Nullable
    public Speed getCurrentSpeed() {
        synchronized (sharedData) {
            // Both checks are needed: the packet may be absent or may carry no speed. The raw
            // value is treated as metres per second.
            if (sharedData.generalPacket == null)   return null;
            if (sharedData.generalPacket.getSpeed() == null)  return null;
            return Speed.fromMps(sharedData.generalPacket.getSpeed());
        }
    }

    @Override
    @Nullable
    public Speed getTargetSpeed() {
        synchronized (sharedData) { 
            if (sharedData.calibrationPacket == null) return null;
            if (sharedData.calibrationPacket.getTargetSpeed() == null) return null;
            return Speed.fromMps(sharedData.calibrationPacket.getTargetSpeed());         
        }
    }

    @Override
    public boolean isSpinDownInProgress() {
        synchronized (sharedData) {
            // Reports true in WaitTopSpeedState, SpinUpState and SpinDownState, and false only in
            // ReadyState.
            return sharedData.currentState.isActive();
        }
    }
    
    @Override
    public void processPacket(@NonNull Packet packet) {
                
        switch (packet.getType()) {
            
            case FECGeneralDataPacket:
                FECGeneralDataPacket generalPacket = (FECGeneralDataPacket)packet;
                synchronized (sharedData) {
                    sharedData.generalPacket = generalPacket;
                }
                break;
                
            case FECSpecificTrainerDataPacket: 
                FECSpecificTrainerDataPacket specifigTrainerData = (FECSpecificTrainerDataPacket)packet;
                if (specifigTrainerData.supportsSpinDown()) {
                    // Registration runs for each trainer data packet that reports spin-down
                    // support, not only the first one.
                    registerCapability(Capability.CapabilityType.SpinDown);
                }
                break;
            
            case FECCalibrationInProgressPacket:
                FECCalibrationInProgressPacket calibrationPacket = (FECCalibrationInProgressPacket)packet;
                synchronized (sharedData) {
                    // The packet is stored before the event fires, so SpinUpState can later
                    // compare this target against the general packet's speed.
                    sharedData.calibrationPacket = calibrationPacket;
                    if ((calibrationPacket.getTargetSpeed() != null) && (sharedData.calibrationPacket != null)) {
                        // Called while holding the lock; this is safe because synchronized
                        // monitors are reentrant and handleEvent locks the same object.
                        handleEvent(Event.top_speed_received, calibrationPacket.getTargetSpeed());
                    }
                }
                break;
                
            case FECCalibrationRequestResponsePacket: 
                
                FECCalibrationRequestResponsePacket response = (FECCalibrationRequestResponsePacket)packet;
                if (response.isSuccess()) {
                    
                    // Missing fields default to zero. The time field is converted from
                    // milliseconds to seconds, so 2500 ms becomes 2.5.
                    int   offset  = (response.getOffset() != null) ? response.getOffset().intValue() : 0;
                    float temp    = (response.getTemperature() != null) ? response.getTemperature().floatValue() : 0; 
                    float time    = (response.getTimeMs() != null) ? response.getTimeMs().floatValue() / 1000f : 0;
                    
                    synchronized (sharedData) {
                        sharedData.result = new SpinDownResult(offset, temp, time, null, null);
                        logger.debug("processPacket", sharedData.result);
                    }
                    
                    synchronized (sharedData) {
                        // An active run reports its own outcome from the state machine.
                        if (!sharedData.currentState.isActive()) {
                            if ((time == 0f) && (temp == 0f)) {
                                notifySpinDownFailed(SpinDown.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                            } else {
                                notifySpinDownComplete(sharedData.result);
                            }
                        }
                        
                        // Sent in every state after a successful response. In ReadyState it is
                        // logged as unexpected. WaitTopSpeed and SpinUp report CONNECTION_ERROR.
                        // SpinDown reports success or failure from the stored result.
                        handleEvent(Event.response_received);
                    }
                }
                
                break;
                
            default:
                break;
        }
        
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // BaseCapability abstract methods
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    @Override 
    protected void clearListeners() {
        listeners.clear();
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // State machine
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    private enum Event {
        /**
         * poll carries one Long attachment with the elapsed milliseconds; the other events carry
         * none.
         */
        start, top_speed_received, response_received, abort, poll;
    }
    
    private abstract class State {
        
        abstract boolean isActive();

        /**
         * Returns true when the event was handled or deliberately ignored, and false when it was
         * unexpected in this state.
         */
        abstract boolean handleEvent(@NonNull Event event, @NonNull Object... attachments);

        boolean ignoreEvent(@NonNull Event event) {
            logger.debug("handleEvent ignore", event);
            // Returns true because an ignored event is a normal outcome.
            return true;
        }

        boolean unexpectedEvent(@NonNull Event event) {
            logger.debug("handleEvent unexpected", event);
            return false;
        }
        
        @NonNull
        @Override
        public abstract String toString();
    }
    
    /**
     * State 1
     */
    private class ReadyState extends State {

        @Override
        boolean isActive() {
            return false;
        }
        
        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... attachments) {
            switch (event) {
                case start:               return setState(new WaitTopSpeedState());
                
                case top_speed_received: 
                case response_received:   return unexpectedEvent(event);
                    
                case abort: 
                case poll:                return ignoreEvent(event);
            }
            // Every Event constant is handled by the switch above, so this runs only if none of
            // the cases matched.
            Logger2.assertUnexpected(event);
            return false;
        }
        
        @NonNull
        @Override 
        public String toString() {
            return("STATE 1: READY");
        }
    }

    /**
     * State 2
     */
    private class WaitTopSpeedState extends State {

        @Override
        boolean isActive() {
            return true;
        }
        
        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... attachments) {
            switch (event) {
                case top_speed_received: {
                    
                    // Listeners hear that the run has started only after the device reports a
                    // target speed, not when startSpinDown is called.
                    notifySpinDownStarted();
                    return setState(new SpinUpState());
                }
                // A response before the target speed arrives ends the run as a connection error.
                case response_received: {
                    notifySpinDownFailed(SpinDown.ErrorCode.CONNECTION_ERROR);
                    return setState(new ReadyState());
                }
                case abort:               return setState(new ReadyState());
                case start:               return unexpectedEvent(event);
                case poll: {
                    
                    // Casts the attachment supplied by pollTimer; a null value skips the timeout
                    // check.
                    Long elapsed = (Long) attachments[0];
                    if ((elapsed != null) && (elapsed > WAIT_TOP_SPEED_TIMEOUT_MS)) {
                        notifySpinDownFailed(SpinDown.ErrorCode.WAIT_TARGET_SPEED_TIMEOUT);
                        return setState(new ReadyState());
                    }
                    
                    return ignoreEvent(event);
                }
            }
            Logger2.assertUnexpected(event);
            return false;
        }
        
        @NonNull
        @Override 
        public String toString() {
            return("STATE 2: WAIT GET TOP SPEED");
        }
    }
    
    /**
     * State 3
     */
    private class SpinUpState extends State {

        @NonNull
        @Override 
        public String toString() {
            return("STATE 3: SPIN UP");
        }
        
        @Override
        boolean isActive() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... attachments) {
            switch (event) {
                case response_received:   {
                    notifySpinDownFailed(SpinDown.ErrorCode.CONNECTION_ERROR);
                    return setState(new ReadyState());
                }
                
                // Clears both packets so speeds from this run are not reused; the stored result is
                // kept.
                case abort: {
                    
                    synchronized (sharedData) {
                        sharedData.calibrationPacket = null;
                        sharedData.generalPacket = null;
                    }
                    
                    return setState(new ReadyState());
                }
                
                case start:
                case top_speed_received:  return unexpectedEvent(event);
                case poll: {
                    
                    // Example: elapsed 360001 exceeds SPIN_UP_TIMEOUT_MS of 360000, so the run
                    // fails with SPIN_UP_TIMEOUT.
                    Long elapsed = (Long) attachments[0];
                    if ((elapsed != null) && (elapsed > SPIN_UP_TIMEOUT_MS)) {
                        notifySpinDownFailed(SpinDown.ErrorCode.SPIN_UP_TIMEOUT);
                        return setState(new ReadyState());
                    }

                    synchronized (sharedData) {
                        // SpinUpState is entered only after a calibration packet with a target
                        // speed, but abort elsewhere can clear it, so this is an assertion, not a
                        // check.
                        assert(sharedData.calibrationPacket != null);
                        if (sharedData.generalPacket != null) {
                            Double currentSpeed = sharedData.generalPacket.getSpeed();
                            Double topSpeed     = sharedData.calibrationPacket.getTargetSpeed(); 
                            // Spin down begins once the rider reaches the target. For example, a
                            // current speed of 11.2 m/s against a target of 11.0 m/s moves to
                            // SpinDownState; 10.9 m/s keeps spinning up.
                            if ((currentSpeed != null) && (topSpeed != null) && (currentSpeed >= topSpeed)) {
                                
                                notifySpinDownStateChanged();
                                return setState(new SpinDownState()); 
                            }
                        }
                    }
                    
                    return ignoreEvent(event);
                }
            }
            Logger2.assertUnexpected(event);
            return false;
        }
        
    }

    /**
     * State 4
     */
    private class SpinDownState extends State {

        @NonNull
        @Override 
        public String toString() {
            return("STATE 4: SPIN DOWN");
        }
        
        @Override
        boolean isActive() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... attachments) {
            switch (event) {
                case response_received: {
                    
                    SpinDown.Result result; 

                    synchronized (sharedData) {
                        // processPacket stores the result before raising response_received, so a
                        // result is present here.
                        result = sharedData.result;
                        assert(result != null);
                        
                        // Uses the same zero time and zero temperature rule as the inactive path
                        // in processPacket. For example, time 0 and temperature 0 fail with
                        // CONTINUED_SPEEDUP_DURING_SPINDOWN, while time 4.2 and temperature 0
                        // complete.
                        if ((result.getTime() == 0f) && (result.getTemperature() == 0f)) {
                            notifySpinDownFailed(SpinDown.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                        } else {
                            notifySpinDownComplete(result);
                        }
                        
                        // Both packets are cleared after notifying, so listeners can still read
                        // current and target speed during their callback.
                        sharedData.calibrationPacket = null;
                        sharedData.generalPacket = null;
                    }
                    
                    return setState(new ReadyState());
                }
                
                case abort: {
                    
                    synchronized (sharedData) {
                        sharedData.calibrationPacket = null;
                        sharedData.generalPacket = null;
                    }
                    
                    return setState(new ReadyState());
                }
                
                case poll: {
                    
                    // The spin-down limit is 180000 ms; a value over it fails with
                    // SPIN_DOWN_TIMEOUT before the response arrives.
                    Long elapsed = (Long) attachments[0];
                    if ((elapsed != null) && (elapsed > SPIN_DOWN_TIMEOUT_MS)) {
                        notifySpinDownFailed(SpinDown.ErrorCode.SPIN_DOWN_TIMEOUT);
                        return setState(new ReadyState());                        
                    }
                    
                    return ignoreEvent(event);
                }
                
                case start: 
                case top_speed_received:  return unexpectedEvent(event);
            }
            Logger2.assertUnexpected(event);
            return false;
        }
        
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // State machine transitions
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    private boolean handleEvent(@NonNull Event event, @NonNull Object... attachments) {        
        // Every event, from packets, public calls or the poll thread, is dispatched under one
        // lock, so transitions never interleave.
        synchronized (sharedData) {
            return sharedData.currentState.handleEvent(event, attachments);
        }
    }
    
    private boolean setState(@NonNull State toState) {
        synchronized (sharedData) {
            
            logger.debug("setState", sharedData.currentState, "to", toState);
            // The new state is assigned before the timer is started or stopped, so a poll that
            // runs next dispatches to the new state.
            sharedData.currentState = toState;
            logger.info(toState.toString()); 
            // Active states are polled for their timeouts
            if (toState.isActive()) {
                // The timer is started on every move into an active state, including moves between
                // two active states.
                pollTimer.start();
            } else {
                // Returning to ReadyState stops polling, so no timeouts fire while idle.
                pollTimer.stop();
            }

            // Always returns true, which lets each transition case return setState directly as a
            // handled result.
            return true;
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Helper methods
    // ///////////////////////////////////////////////////////////////////////////////////////

    private void notifySpinDownComplete(@NonNull SpinDown.Result result) {
        logger.debug("notifySpindownComplete", result);
        // The loop runs on the caller's thread while the sharedData lock is held, as do the other
        // notify methods.
        for (SpinDown.Listener listener : listeners) {
            listener.onSpinDownComplete(result);
        }
    }

    private void notifySpinDownFailed(@NonNull ErrorCode code) {
        logger.debug("notifySpindownFailed", code);
        for (SpinDown.Listener listener : listeners) {
            listener.onSpinDownFailed(code);
        }
    }

    private void notifySpinDownStarted() {
        logger.debug("notifySpindownStarted");
        for (SpinDown.Listener listener : listeners) {
            listener.onSpinDownStarted();
        }
    }

    private void notifySpinDownStateChanged() {
        logger.debug("notifySpindownStateChanged");
        for (SpinDown.Listener listener : listeners) {
            listener.onSpinDownStateChanged();
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Internal methods
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    protected abstract boolean writeBytes(@NonNull Object data, @NonNull byte[] bytes);
    
    private boolean sendStartSpinDownRequest() {
        // The method name is passed as the data tag together with the encoded calibration request.
        return writeBytes("sendStartSpinDownRequest", FECCalibrationRequestResponsePacket.encodeRequest(false, true));
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Poll
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    @NonNull
    private final PeriodicTask pollTimer = new PeriodicTask(1000, "FECSpinDownHelper") {
        
        @Override
        protected void onRun() {
            // Runs on the timer's thread and takes the same lock as packet handling. ReadyState
            // ignores polls, but setState stops the timer there anyway.
            FECSpinDownHelper.this.handleEvent(Event.poll, Long.valueOf(pollTimer.getElapsedMs()));
        }
    };
    
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Implementation of SpinDownResult
    // ///////////////////////////////////////////////////////////////////////////////////////

    private static class SpinDownResult implements SpinDown.Result {
        
        /**
         * Instances are built in this class from the calibration response, with temperature, time
         * in seconds, and null version and serial.
         */
        final int offset;
        
        final float temperature;
        
        final float time;

        @Nullable
        final String version;
        
        @Nullable
        final String serial;
        
        private SpinDownResult(int offset, float temperature, float time, @Nullable String version, @Nullable String serial) {
            this.offset = offset;
            this.temperature = temperature;
            this.time = time;
            this.version = version;
            this.serial = serial;
        }

        // SpinDown.Result implementation
        
        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public float getTemperature() {
            return temperature;
        }

        @Override
        public float getTime() {
            return time;
        }

        @Nullable  
        @Override
        public String getVersion() {
            return version;
        }
                
        @Override
        public String getSerial() {
            return serial;
        }
        
        @Override 
        public String toString() {
            return "SpinDownResultImplem [offset=" + offset + " temp=" + temperature + " time=" + time + " version=" + version + " serial=" + serial + "]";
        }
        
    }
    
}
