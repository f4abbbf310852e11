/*
 * Runs a trainer calibration as a state machine. The steps are an optional warm-up in a resistance
 * mode, a spindown with the brake off, a spindown with the brake on, then a brake factor computed
 * from the two spindown times and written back to the trainer. Public calls (start, abort, reset)
 * and incoming packets in processPacket become Event values, which go to the current SpinDownState
 * object while holding the stateData monitor. Each state either rejects the event as unexpected,
 * sends the next request and moves on through gotoState, or fails back to ReadyState. A one-second
 * Poller runs while the state is busy and feeds poll events with elapsed time and wheel speed;
 * these drive the timeouts and speed thresholds. Listeners receive state changes, both spindown
 * results, the determined factor and any failure.
 */
package com.ralrevio.connector.conn.characteristics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Circumference;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerInitBrakeOnSpindownResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerInitSpindownResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerReadCalibrationCapabilitiesResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerReadModelBrakeStrengthResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerSetBrakeStrengthFactorResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerSetResistanceModeResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerSpindownResultPacket;
import com.ralrevio.connector.util.Features;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Spindown progress lives in stateData and is read or changed only while holding its monitor.
 * Listeners sit in a copy-on-write set, so the notify loops can iterate without that monitor.
 */
public class SpinDownAdvancedHelper extends CharacteristicHelper implements SpinDownAdvanced {

    @NonNull
    private static final Logger LOG = new Logger("SpinDownAdvancedHelper");

    // ///////////////////////////////////////////////////////////////////////
    // Private Data
    // ///////////////////////////////////////////////////////////////////////

    private static final int brakeOffStartTimeoutMs = 60000;

    /**
     * Shared by both spinup states: 360000 ms (six minutes) for the wheel to reach TARGET_SPEED
     * before the spinup fails with its timeout code.
     */
    private static final int spinupTimeoutMs = 360000;

    /**
     * Shared by both spindown states: how long they wait for the spindown result packet before
     * failing.
     */
    private static final int spindownTimeoutMs = 180000;

    /**
     * Used by WaitStartWarmUpState and WaitStartBrakeOnState as the limit for their start
     * responses.
     */
    private static final int startResponseTimeoutMs = 60000;

    /**
     * Limit in FinalizingState for the response to the brake-strength-factor write.
     */
    private static final int finalizingTimeoutMs = 120000;

    /**
     * In WaitDetermineModelState, polls up to and including this time only wait. Later polls
     * either resend the read request or, for the directly checked product type, compute the legacy
     * model.
     */
    private static final int readModelTimeoutMs = 45000;

    /**
     * Fixed 2.096 m circumference that getSpeed uses to turn wheel RPM into speed. The
     * TARGET_SPEED comparisons therefore assume this circumference, whatever wheel is fitted.
     */
    @NonNull
    private static final Circumference wheelCircumference = Circumference.fromDistance(Distance.fromMeters(2.096));

    /**
     * Intercept of the linear temperature model used in the legacy path: strength = temperature ×
     * slope + intercept.
     */
    private static final double brakeModelIntercept = 0.0819;

    /**
     * Slope of that model. At temperature 25 the model gives 25 × -0.0006676 + 0.0819 = 0.0819 -
     * 0.01669 = 0.06521.
     */
    private static final double brakeModelSlope = -0.0006676;

    /**
     * Cast to int (30) and sent as the argument of every read-model-brake-strength request.
     */
    private static final double legacyBrakeStrength = 30;

    // ///////////////////////////////////////////////////////////////////////
    // Classes
    // ///////////////////////////////////////////////////////////////////////

    private enum Event {
        /**
         * Event arguments: start carries a Boolean includeWarmup in args[0]; poll carries a Long
         * poll time and a Speed; spindown_result carries a SpinDownResultImpl;
         * read_brake_model_strength_ok carries a Double strength.
         */
        start,

        /**
         * Raised by processPacket from the resistance-mode response. Only WaitStartWarmUpState
         * acts on it.
         */
        start_warmup_mode_set,
        start_warmup_mode_failed,

        /**
         * Raised for both the brake-off init response and the brake-on init response. The state
         * that receives it decides which phase it confirms.
         */
        start_spindown_rsp_ok,
        start_spindown_rsp_failed,

        /**
         * Never raised by processPacket. A spinup state's poll handler feeds it back to the
         * current state once speed reaches TARGET_SPEED.
         */
        on_speed,

        /**
         * Only the two spindown states accept it. Elsewhere a late result packet is logged and
         * dropped.
         */
        spindown_result,

        /**
         * These also answer the write sent by reset_brake_strength. ReadyState treats them as
         * unexpected, so that reply is only logged.
         */
        set_brake_strength_factor_result_ok,
        set_brake_strength_factor_result_failed,
        read_brake_model_strength_ok,
        read_brake_model_strength_failed,

        /**
         * Every busy state fails with ABORTED on this event. In ReadyState it is rejected.
         */
        abort,

        /**
         * Accepted only in ReadyState, where it writes a factor of 1.0.
         */
        reset_brake_strength,

        // Fired at 1Hz while a spindown is in progress.
        poll
    }

    ;

    /**
     * One object per phase. Each transition creates a new instance, so per-phase fields such as
     * retryCount start fresh. handleEvent returns true to keep going and false on error, an
     * unexpected event or completion. The public methods pass that value back; onPoll and
     * processPacket drop it.
     */
    private abstract class SpinDownState {

        /**
         * Notifies every listener of the error first, then switches to ReadyState. That stops the
         * poller, clears both samples and sends a state-change notification if the public state
         * differs. It always returns false, so handlers can return its result directly.
         */
        boolean failAndGoToReady(@NonNull ErrorCode errorCode) {
            LOG.error("handleFailureGoToReady", errorCode);
            for (SpinDownAdvanced.Listener listener : listeners) {
                listener.onSpinDownFailed(errorCode);
            }
            gotoState(new ReadyState());
            return false; // Abort further processing
        }

        /**
         * Only WarmingUpState overrides this. Every other phase reports null, which
         * getWarmupTimeRemaining passes through.
         */
        @Nullable
        TimePeriod getTimeRemaining() {
            return null;
        }

        /**
         * @return true == continue polling, false == error occured or complete
         */
        abstract boolean handleEvent(Event event, Object... args);

        @NonNull
        abstract State getState();

        /**
         * Every phase except ReadyState is busy. This keeps the poller running in gotoState and
         * makes isSpindownInProgress true.
         */
        boolean isBusy() {
            return true;
        }

        public abstract String toString();
    }

    /**
     * Idle phase: the initial state, and the end of every run whether it succeeds or fails. It
     * accepts only start and reset_brake_strength.
     */
    private class ReadyState extends SpinDownState {

        @Override
        public boolean isBusy() {
            return false;
        }

        @NonNull
        @Override
        public State getState() {
            return State.READY;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            LOG.verbose("handleEvent", event);

            // Every other event is logged and rejected with false. This includes responses that
            // arrive after an abort or failure has already returned to Ready.
            switch (event) {
                case abort:
                case poll:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case start:
                    // Unboxes the Boolean that startSpindown passes as the single argument of
                    // start.
                    boolean includeWarmup = (Boolean) args[0];
                    LOG.debug("handleEvent", event, "includeWarmup=" + includeWarmup);
                    // With warm-up, the run begins by setting a resistance mode and waiting for
                    // its response. Without it, the run goes straight to the brake-off spindown
                    // init request.
                    if (includeWarmup) {
                        if (sendStartWarmupRequest()) {
                            LOG.debug("handleEvent", event, "sendStartWarmupReq OK");
                            // gotoState always returns true, so a successful start reports true to
                            // startSpindown.
                            return gotoState(new WaitStartWarmUpState());
                        } else {
                            LOG.debug("handleEvent", event, "sendStartWarmupReq FAILED");
                            return failAndGoToReady(ErrorCode.START_WARMUP_REQUEST_FAILED);
                        }
                    } else {
                        if (sendStartBreakOffRequest()) {
                            LOG.debug("handleEvent", event, "sendStartBrakeOffReq OK");
                            return gotoState(new WaitStartBrakeOffState());
                        } else {
                            LOG.error("handleEvent", event, "sendStartBrakeOffReq FAILED");
                            return failAndGoToReady(ErrorCode.START_BRAKE_OFF_REQUEST_FAILED);
                        }
                    }
                case reset_brake_strength:
                    // Writes a factor of 1.0 and returns whether sendRequest reported OK. The
                    // trainer's later reply reaches ReadyState as an unexpected event.
                    byte[] buffer = TrainerSetBrakeStrengthFactorResponse.encode(1.0);
                    return sendRequest(buffer, Packet.Type.CPMCPWR_SetBrakeStrengthFactorPacket).isOk();
                default:
                    // Every Event constant is listed above, so this branch is reached only if a
                    // constant is added without updating this switch. The same holds in every
                    // state.
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "READY";
        }
    }

    /**
     * Waits for the resistance-mode response. It reports WARMING_UP, the same as WarmingUpState,
     * so the move between them sends no state-change notification.
     */
    private class WaitStartWarmUpState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.WARMING_UP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case start_warmup_mode_set:
                    LOG.debug("handleEvent", event);
                    return gotoState(new WarmingUpState());

                case start_warmup_mode_failed:
                    return failAndGoToReady(ErrorCode.START_WARMUP_RSP_FAILED);

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    // Re-entering the monitor is harmless here: every handleEvent call already
                    // holds it, and Java monitors are reentrant.
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        // A poll time of exactly 60000 still waits; the first poll past it fails
                        // the run.
                        if (pollTimeUnits > startResponseTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.START_WARMUP_RSP_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_WARM_UP";
        }
    }

    /**
     * Holds the trainer in the warm-up mode until the poll time reaches WARMUP_DURATION, then
     * starts the brake-off spindown. Speed is not checked during warm-up.
     */
    private class WarmingUpState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.WARMING_UP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case start:
                case reset_brake_strength:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    long pollTimeUnits = (Long) args[0];

                    // Uses greater-or-equal, so warm-up ends at the first poll that reaches the
                    // duration. Both outcomes of the init request leave this state.
                    if (pollTimeUnits >= SpinDownAdvanced.WARMUP_DURATION.getMs()) {
                        LOG.error("handleEvent", event, "State_3_WarmingUp, warmup complete, poll time: "
                                + pollTimeUnits);
                        if (sendStartBreakOffRequest()) {
                            LOG.debug("handleEvent", event, "sendStartBreakOffReq OK");
                            return gotoState(new WaitStartBrakeOffState());
                        } else {
                            LOG.error("handleEvent", event, "sendStartBreakOffReq FAILED");
                            return failAndGoToReady(ErrorCode.START_BRAKE_OFF_REQUEST_FAILED);
                        }
                    } else if (pollTimeUnits % 5000 == 0) {
                        LOG.verbose("handleEvent", event, "still waiting");
                        return true;
                    } else {
                        return true;
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        TimePeriod getTimeRemaining() {
            // Uses the poller's elapsed time rather than the poll time passed to handleEvent, and
            // clamps at zero. If the duration were 60000 ms and 45000 ms had elapsed, this returns
            // 15000 ms; past the duration it returns 0.
            long elapsed = pollTimer.getElapsedMs();
            return TimePeriod.fromMs((double) Math.max((long) (SpinDownAdvanced.WARMUP_DURATION.asMs() - elapsed), 0L));
        }

        @Override
        public String toString() {
            return "WARMING_UP";
        }
    }

    /**
     * Reached from Ready (no warm-up) or from WarmingUpState. It shares BRAKE_OFF_SPINUP with
     * BrakeOffSpinupState, so moving on after the response sends no notification.
     */
    private class WaitStartBrakeOffState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_OFF_SPINUP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                // The init request was accepted, so the state now watches speed through the
                // poller.
                case start_spindown_rsp_ok:
                    return gotoState(new BrakeOffSpinupState());

                case start_spindown_rsp_failed:
                    return failAndGoToReady(ErrorCode.START_BRAKE_OFF_RSP_FAILED);

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > brakeOffStartTimeoutMs) {
                            LOG.error("handleEvent", event, "State_4_WaitStartBrakeOffRsp timeout, poll time: "
                                    + pollTimeUnits);
                            return failAndGoToReady(ErrorCode.START_BRAKE_OFF_RSP_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_BRAKE_OFF_RESPONSE";
        }
    }

    /**
     * Waits for the wheel to reach TARGET_SPEED with the brake off, then moves to
     * BrakeOffSpindownState to wait for the trainer's result.
     */
    private class BrakeOffSpinupState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_OFF_SPINUP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case on_speed:
                    return gotoState(new BrakeOffSpindownState());

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > spinupTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.BRAKE_OFF_SPINUP_TIMEOUT);
                        }
                        // onPoll substitutes Speed.ZERO for an unknown speed, so this null branch
                        // is not reached from the poller. A missing speed instead runs into the
                        // spinup timeout.
                        Speed speed = (Speed) args[1];
                        if (speed == null) {
                            return failAndGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);
                        }
                        // Hands on_speed back to the current state, which here is this state and
                        // moves to BrakeOffSpindownState. The nested result is dropped and true is
                        // returned.
                        if (speed.getValue() >= SpinDownAdvanced.TARGET_SPEED.getValue()) {
                            stateData.state.handleEvent(Event.on_speed);
                            return true;
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "BRAKE_OFF_SPIN_UP";
        }
    }

    /**
     * Waits for the trainer's brake-off spindown result, then starts the brake-on phase.
     */
    private class BrakeOffSpindownState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_OFF_SPINDOWN;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case spindown_result:

                    // processPacket always builds a fresh result object for this event, so args[0]
                    // is not null on that path.
                    SpinDownResultImpl result = (SpinDownResultImpl) args[0];

                    // A result with both time and temperature exactly zero fails the run with
                    // CONTINUED_SPEEDUP_DURING_SPINDOWN. Any other pair is accepted.
                    if ((result.getSpindownTime() == 0.0f) && (result.getTemperature() == 0.0f)) {
                        return failAndGoToReady(ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                    }
                    synchronized (stateData) {
                        // Stored as the public brake-off result and as startSample, the first term
                        // of the brake factor. Entering Ready clears startSample but keeps
                        // brakeOffResult.
                        stateData.brakeOffResult = result;
                        stateData.startSample = result;
                    }
                    // Listeners get the brake-off result before the brake-on init request is sent,
                    // so they receive it even if that request fails.
                    sendBrakeOffSpindownResult(result);

                    if (sendStartBrakeOnRequest()) {
                        LOG.debug("handleEvent", event, "sendStartBrakeOffReq OK");
                        return gotoState(new WaitStartBrakeOnState());
                    } else {
                        LOG.error("handleEvent", event, "sendStartBrakeOffReq FAILED");
                        return failAndGoToReady(ErrorCode.START_BRAKE_ON_REQUEST_FAILED);
                    }

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > spindownTimeoutMs) {
                            LOG.error("handleEvent", event,
                                    "State_6_BrakeOffSpinDown timeout, poll time: " + pollTimeUnits);
                            return failAndGoToReady(ErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "BRAKE_OFF_SPIN_DOWN";
        }
    }

    /**
     * Waits for the brake-on init response. It shares BRAKE_ON_SPINUP with BrakeOnSpinupState, so
     * the move after the response is silent.
     */
    private class WaitStartBrakeOnState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_ON_SPINUP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case start_spindown_rsp_ok:
                    return gotoState(new BrakeOnSpinupState());

                case start_spindown_rsp_failed:
                    return failAndGoToReady(ErrorCode.START_BRAKE_ON_RSP_FAILED);

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > startResponseTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.START_BRAKE_ON_RSP_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "WAIT_START_BRAKE_ON_RESPONSE";
        }
    }

    /**
     * Same speed check as the brake-off spinup, but success leads to BrakeOnSpindownState.
     */
    private class BrakeOnSpinupState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_ON_SPINUP;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case on_speed:
                    return gotoState(new BrakeOnSpindownState());

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > spinupTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.BRAKE_ON_SPINUP_TIMEOUT);
                        }
                        Speed speed = (Speed) args[1];
                        if (speed == null) {
                            return failAndGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);
                        }
                        if (speed.getValue() >= SpinDownAdvanced.TARGET_SPEED.getValue()) {
                            // Unlike the brake-off spinup, this returns the nested on_speed
                            // result, which is true because gotoState always returns true.
                            return stateData.state.handleEvent(Event.on_speed);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "BRAKE_ON_SPIN_UP";
        }
    }

    /**
     * Waits for the brake-on spindown result, then asks the trainer for its model brake strength.
     */
    private class BrakeOnSpindownState extends SpinDownState {

        @NonNull
        @Override
        State getState() {
            return State.BRAKE_ON_SPINDOWN;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case spindown_result:

                    synchronized (stateData) {
                        SpinDownResultImpl result = (SpinDownResultImpl) args[0];
                        // processPacket never passes null. A null would skip the zero check,
                        // storage and notification, but the model read would still be requested.
                        if (result != null) {

                            if ((result.getSpindownTime() == 0.0f) && (result.getTemperature() == 0.0f)) {
                                return failAndGoToReady(ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
                            }

                            // endSample (brake-on) is paired with startSample (brake-off) in the
                            // factor formula.
                            stateData.brakeOnResult = result;
                            stateData.endSample = result;
                            sendBrakeOnSpindownResult(result);
                        }

                        // The read request goes out here. WaitDetermineModelState then waits for
                        // the reply, resending after the timeout if needed.
                        if (sendReadBrakeModelStrengthRequest()) {
                            LOG.debug("handleEvent", event, "sendReadBrakeModelStrengthReq OK");
                            return gotoState(new WaitDetermineModelState());
                        } else {
                            LOG.error("handleEvent", event, "sendReadBrakeModelStrengthReq FAILED");
                            return failAndGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED);
                        }
                    }

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        if (pollTimeUnits > spindownTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "BRAKE_ON_SPIN_DOWN";
        }
    }

    /**
     * Turns the two samples into a brake factor. The strength comes either from the trainer's
     * read-model reply or, for the directly checked product type after the timeout, from the
     * temperature model. It reports FINALIZING, like FinalizingState, so the move to that state is
     * silent.
     */
    private class WaitDetermineModelState extends SpinDownState {

        /**
         * Counts resends of the read request after the timeout. It starts at zero because each
         * entry to this phase creates a new instance.
         */
        private int retryCount;

        WaitDetermineModelState() {
            retryCount = 0;
        }

        @NonNull
        @Override
        State getState() {
            return State.FINALIZING;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {

            switch (event) {
                case reset_brake_strength:
                case start:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case spindown_result:
                case set_brake_strength_factor_result_ok:
                case set_brake_strength_factor_result_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        // Until 45000 ms of poll time, this state only waits for a
                        // read_brake_model_strength reply.
                        if (pollTimeUnits <= readModelTimeoutMs) {
                            return true;
                        }

                        // The SNAP uses a fixed brake model derived from the temperature
                        if (getDevice().getProductType() == ProductType.WAHOO_KICKR_SNAP) {
                            LOG.debug("using legacy default values for SNAP");

                            // deltaPower = 1/endTime - 1/startTime, computed in float and then
                            // widened. With a brake-off time of 10 and a brake-on time of 5, it is
                            // 1/5 - 1/10 = 0.1.
                            double deltaPower = (double) (1.0f / stateData.endSample.getSpindownTime())
                                    - 1.0f / stateData.startSample.getSpindownTime();
                            // -1 marks "no model". It stays -1 when device info is absent or the
                            // hardware revision is none of the three strings listed.
                            double kickrBrakeStrength = -1;

                            DeviceInfo deviceInfo = (DeviceInfo) getDevice().getCurrentCapability(
                                    Capability.CapabilityType.DeviceInfo);

                            if (deviceInfo != null) {
                                String hwVersion = deviceInfo.getValue(DeviceInfo.Type.HARDWARE_REVISION);
                                if (hwVersion.equals("DX") || hwVersion.equals("1")
                                        || hwVersion.equals("2")) {
                                    // Uses the brake-on sample's temperature. At 25 this gives
                                    // 0.06521, as worked out at the constants.
                                    kickrBrakeStrength = stateData.endSample.getTemperature() * brakeModelSlope
                                            + brakeModelIntercept;
                                }
                            }

                            // Without a model value the run fails with the not-providing-data
                            // code. Otherwise the factor is computed as in the reply path.
                            if (kickrBrakeStrength == -1) {
                                return failAndGoToReady(ErrorCode.KICKR_NOT_PROVIDING_DATA);
                            } else {
                                // Continuing the example: 0.1 / 0.06521 ≈ 1.53.
                                double brakeFactor = deltaPower / kickrBrakeStrength;
                                stateData.brakeFactor = brakeFactor;

                                // Listeners get the factor as soon as the write request is
                                // accepted, before the trainer's reply is handled in
                                // FinalizingState.
                                if (sendSetBrakeFactor(brakeFactor)) {
                                    LOG.debug("handleEvent", event, "sendSetBrakeFactor OK");
                                    sendDeterminedBrakeFactor(brakeFactor);
                                    return gotoState(new FinalizingState());
                                } else {
                                    LOG.debug("handleEvent", event, "sendSetBrakeFactor FAILED");
                                    return failAndGoToReady(ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED);
                                }
                            }
                        } else {
                            // Each poll past the timeout resends the read request, up to two
                            // resends. The poll after the second resend fails the run with the
                            // read-response-failed code.
                            if (retryCount >= 2) {
                                LOG.error("retrying sendReadModelBrakeStrengthReq timed out twice");
                                return failAndGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED);
                            }
                            if (sendReadBrakeModelStrengthRequest()) {
                                LOG.debug("handleEvent", event, "sendReadBrakeModelStrengthReq OK");
                                retryCount++;
                                return true;
                            } else {
                                LOG.error("handleEvent", event, "sendReadBrakeModelStrengthReq FAILED");
                                return failAndGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED);
                            }
                        }
                    }

                case read_brake_model_strength_ok:
                    synchronized (stateData) {
                        // Samples are cleared whenever Ready is entered and set only by accepted
                        // spindown results. A missing sample ends the run as ABORTED.
                        if (stateData.startSample == null || stateData.endSample == null) {
                            LOG.error("handleEvent", event, "");
                            return failAndGoToReady(ErrorCode.ABORTED);
                        }

                        double deltaPower = (double) (1.0f / stateData.endSample.getSpindownTime())
                                - 1.0f / stateData.startSample.getSpindownTime();
                        // The strength arrives as a Double from the reply packet. With deltaPower
                        // 0.1 and strength 0.05, the factor is 0.1 / 0.05 = 2.0.
                        double brakeModelStrength = (Double) args[0];
                        double brakeFactor = deltaPower / brakeModelStrength;

                        // Stored before the write is attempted. getBrakeFactor therefore returns
                        // this value even if the write or its reply later fails, because nothing
                        // resets it.
                        stateData.brakeFactor = brakeFactor;

                        if (sendSetBrakeFactor(brakeFactor)) {
                            LOG.debug("handleEvent", event, "sendSetBrakeFactor OK");
                            sendDeterminedBrakeFactor(brakeFactor);
                            return gotoState(new FinalizingState());
                        } else {
                            LOG.debug("handleEvent", event, "sendSetBrakeFactor FAILED");
                            return failAndGoToReady(ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED);
                        }

                    }
                case read_brake_model_strength_failed:
                    return failAndGoToReady(ErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED);

                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "WAIT_DETERMINE_DEVICE_MODEL_VALUES";
        }
    }

    /*
     * Waits for the brake strength factor response and then goes to the ready state.
     */
    private class FinalizingState extends SpinDownState {

        @NonNull
        @Override
        public State getState() {
            return State.FINALIZING;
        }

        @Override
        boolean handleEvent(@NonNull Event event, Object... args) {
            switch (event) {
                case start:
                case reset_brake_strength:
                case start_warmup_mode_set:
                case start_warmup_mode_failed:
                case start_spindown_rsp_ok:
                case start_spindown_rsp_failed:
                case on_speed:
                case spindown_result:
                case read_brake_model_strength_ok:
                case read_brake_model_strength_failed:
                    LOG.error("handleEvent", event, "unexpected");
                    return false;

                // Only a successful write reply completes the run. gotoState to ReadyState stops
                // the poller and clears the samples; both results and brakeFactor stay readable.
                case set_brake_strength_factor_result_ok:
                    return gotoState(new ReadyState());

                case set_brake_strength_factor_result_failed:
                    return failAndGoToReady(ErrorCode.SET_BRAKE_STRENGTH_RSP_FAILED);

                case abort:
                    return failAndGoToReady(ErrorCode.ABORTED);

                case poll:
                    synchronized (stateData) {
                        long pollTimeUnits = (Long) args[0];
                        // A poll time of exactly 120000 still waits. The run fails on the first
                        // poll past it.
                        if (pollTimeUnits > finalizingTimeoutMs) {
                            LOG.error("handleEvent", event, "TIMEOUT");
                            return failAndGoToReady(ErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT);
                        } else if (pollTimeUnits % 5000 == 0) {
                            LOG.verbose("handleEvent", event, "still waiting");
                            return true;
                        } else {
                            return true;
                        }
                    }
                default:
                    throw new AssertionError(event.name());
            }
        }

        @Override
        public String toString() {
            return "FINALIZING";
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Methods - SpinDownAdvancedCapability
    // ///////////////////////////////////////////////////////////////////////

    @NonNull
    private final CopyOnWriteArraySet<SpinDownAdvanced.Listener> listeners = new CopyOnWriteArraySet<>();

    public SpinDownAdvancedHelper(@NonNull HandlerRef handlerRef, @NonNull BTLECharacteristic.Type type) {
        super(handlerRef, type);
    }

    /**
     * The copy-on-write set ignores duplicates. The notify loops iterate a snapshot, so a listener
     * added or removed during a callback does not disturb that loop.
     */
    @Override
    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Kept across runs and replaced only when the next brake-off result is accepted. It is null
     * until the first one.
     */
    @Nullable
    @Override
    public SpinDownResult getLastSpinDownResultBrakeOff() {
        synchronized (stateData) {
            return stateData.brakeOffResult;
        }
    }

    @Nullable
    @Override
    public SpinDownResult getLastSpinDownResultBrakeOn() {
        LOG.debug("getLastSpinDownResult_BrakeOn");
        synchronized (stateData) {
            return stateData.brakeOnResult;
        }
    }

    /**
     * True in every phase except Ready, including the waits for trainer responses.
     */
    @Override
    public boolean isSpindownInProgress() {
        LOG.debug("isSpindownInProgress");
        synchronized (stateData) {
            return stateData.state.isBusy();
        }
    }

    /**
     * Ready rejects abort with false. Every busy state fails the run with ABORTED, which also
     * returns false. So this method returns false in both cases, and only the listeners see
     * whether a run was stopped.
     */
    @Override
    public boolean abortSpindown() {
        LOG.debug("abortSpindown");
        synchronized (stateData) {
            return stateData.state.handleEvent(Event.abort);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Methods - Internal
    // ///////////////////////////////////////////////////////////////////////

    @NonNull
    private final StateData stateData = new StateData();

    /**
     * Shared by all states and getters. The results and the factor outlive a run; the two samples
     * are reset to null on each entry to Ready.
     */
    private class StateData {

        @NonNull
        SpinDownState state;

        @Nullable
        SpinDownResultImpl brakeOffResult;

        @Nullable
        SpinDownResultImpl brakeOnResult;

        @Nullable
        SpinDownResultImpl startSample;

        @Nullable
        SpinDownResultImpl endSample;

        /**
         * Last computed factor, written before the trainer confirms it. It is 0 until the first
         * computation.
         */
        double brakeFactor;

        /**
         * Holds the last successful calibration-capabilities response from processPacket.
         */
        @Nullable
        CalibrationStatus.CalibrationCapabilities calibrationStatus;

        /**
         * Starts in Ready directly, without gotoState, so no notification goes out and the poller
         * is not started.
         */
        StateData() {
            state = new ReadyState();
            brakeFactor = 0;
        }
    }

    /**
     * Maps the current phase object to the public State. Several phases share one value, as the
     * states describe.
     */
    @NonNull
    @Override
    public State getSpinDownState() {
        synchronized (stateData) {
            return stateData.state.getState();
        }
    }

    @Override
    public double getBrakeFactor() {
        synchronized (stateData) {
            return stateData.brakeFactor;
        }
    }

    /**
     * Non-null only in WarmingUpState. During the wait for the warm-up response it is null, even
     * though the state reports WARMING_UP.
     */
    @Nullable
    @Override
    public TimePeriod getWarmupTimeRemaining() {
        synchronized (stateData) {
            return stateData.state.getTimeRemaining();
        }
    }

    /**
     * Polls every 1000 ms while a busy state is current. gotoState starts and stops it, and
     * WarmingUpState reads its elapsed time.
     */
    @NonNull
    private final Poller pollTimer = new Poller(1000, "SpinDownAdvancedHelper") {

        @Override
        protected void onPoll() {
            synchronized (stateData) {
                // Read through getSpeed while holding the lock. An unknown speed is replaced by
                // zero, so the spinup states keep waiting instead of failing at once.
                Speed speed = getSpeed();
                if (speed == null) {
                    LOG.warn("onPoll KICKR speed unknown");
                    speed = Speed.ZERO;
                }
                // Passes the poll time and speed that every poll handler casts from args[0] and
                // args[1]. The return value is ignored, so a state ends polling only by moving to
                // Ready.
                stateData.state.handleEvent(Event.poll, pollTimer.getPollTimeMs(), speed);
            }
        }
    };

    /**
     * Converts the latest wheel RPM from the device's WheelRevs capability using the fixed
     * circumference. Returns null if the capability or its data is absent.
     */
    @Nullable
    @Override
    public Speed getSpeed() {
        WheelRevs wheelRevs = (WheelRevs) getDevice().getCurrentCapability(Capability.CapabilityType.WheelRevs);
        if (wheelRevs != null) {
            WheelRevs.Data data = wheelRevs.getWheelRevsData();
            if (data != null) {
                return Speed.fromRpm(data.getWheelRpm(), wheelCircumference);
            }
        }
        return null;
    }

    /**
     * Works only in Ready. Every busy state rejects reset_brake_strength with false, so a run in
     * progress is never interrupted by a reset.
     */
    @Override
    public boolean resetBrakeStrength() {
        synchronized (stateData) {
            return stateData.state.handleEvent(Event.reset_brake_strength);
        }
    }

    /**
     * Only Ready accepts start, so a second call while busy returns false and cannot restart a
     * run. In Ready this returns true once the first request is sent, and false after notifying
     * listeners of a send failure.
     */
    @Override
    public boolean startSpindown(boolean includeWarmup) {
        LOG.debug("startSpindown includeWarmup=" + includeWarmup);
        synchronized (stateData) {
            return stateData.state.handleEvent(Event.start, includeWarmup);
        }
    }

    /**
     * Maps each response packet type to one event for whichever state is current, without checking
     * the phase. A state that does not expect the event logs and drops it. Packet types not listed
     * are ignored.
     */
    @Override
    public void processPacket(@NonNull Packet packet) {
        switch (packet.getPacketType()) {
            // Registers the capability when the trainer reports brake-strength spindown as
            // supported or, with feature flag 21 on, as available. A failed response changes
            // nothing.
            case CPMCPWR_ReadTrainerCalibrationCapabilitiesPacket:
                TrainerReadCalibrationCapabilitiesResponse trainerCalibRsp =
                        (TrainerReadCalibrationCapabilitiesResponse) packet;
                if (trainerCalibRsp.isSuccess()) {
                    synchronized (stateData) {
                        stateData.calibrationStatus = trainerCalibRsp;
                    }
                    if (trainerCalibRsp.isSupported(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN)) {
                        registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                    } else if (Features.isEnabled(21)) {
                        if (trainerCalibRsp.isAvailable(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN)) {
                            registerCapability(Capability.CapabilityType.SpinDownAdvanced);
                        }
                    }

                }
                break;
            // Brake-off init replies feed the same pair of events as brake-on init replies below.
            case CPMCPWR_InitSpindownPacket:
                TrainerInitSpindownResponse trainerSpinDownRsp =
                        (TrainerInitSpindownResponse) packet;
                synchronized (stateData) {
                    if (trainerSpinDownRsp.isSuccess()) {
                        stateData.state.handleEvent(Event.start_spindown_rsp_ok);
                    } else {
                        stateData.state.handleEvent(Event.start_spindown_rsp_failed);
                    }
                }
                break;
            case CPMCPW_SpindownResultPacket:
                TrainerSpindownResultPacket resultSpinDownPacket =
                        (TrainerSpindownResultPacket) packet;
                synchronized (stateData) {
                    // Attach the serial number and firmware version to the result
                    String swVersion = null;
                    String serial = null;
                    DeviceInfo deviceInfo = (DeviceInfo) getDevice().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
                    if (deviceInfo != null) {
                        serial = deviceInfo.getValue(DeviceInfo.Type.SERIAL_NUMBER);
                        swVersion = deviceInfo.getValue(DeviceInfo.Type.FIRMWARE_REVISION);
                    }
                    // Argument order is offset, temperature, spindown time, which matches the
                    // constructor. The constructor stores the time as elapsedTime.
                    SpinDownResultImpl result =
                            new SpinDownResultImpl(resultSpinDownPacket.getOffset(),
                                    resultSpinDownPacket.getTemperature(), resultSpinDownPacket.getSpindownTime(),
                                    swVersion, serial);
                    stateData.state.handleEvent(Event.spindown_result, result);
                }
                break;
            case CPMCPWR_SetBrakeStrengthFactorPacket:
                TrainerSetBrakeStrengthFactorResponse trainerSetBrakeStrengthFactorRsp =
                        (TrainerSetBrakeStrengthFactorResponse) packet;
                synchronized (stateData) {
                    if (trainerSetBrakeStrengthFactorRsp.isSuccess()) {
                        stateData.state.handleEvent(Event.set_brake_strength_factor_result_ok);
                    } else {
                        stateData.state.handleEvent(Event.set_brake_strength_factor_result_failed);
                    }
                }
                break;
            case CPMCPWR_ReadModelBrakeStrengthPacket:
                TrainerReadModelBrakeStrengthResponse trainerModelBrakeStrengthRsp =
                        (TrainerReadModelBrakeStrengthResponse) packet;
                synchronized (stateData) {
                    if (trainerModelBrakeStrengthRsp.isSuccess()) {
                        stateData.state.handleEvent(Event.read_brake_model_strength_ok,
                                trainerModelBrakeStrengthRsp.getBrakeStrength());
                    } else {
                        stateData.state.handleEvent(Event.read_brake_model_strength_failed);
                    }
                }
                break;
            case CPMCPWR_InitSpindownBrakeOnPacket:
                TrainerInitBrakeOnSpindownResponse trainerBrakeOnSpinDownRsp =
                        (TrainerInitBrakeOnSpindownResponse) packet;
                synchronized (stateData) {
                    if (trainerBrakeOnSpinDownRsp.isSuccess()) {
                        stateData.state.handleEvent(Event.start_spindown_rsp_ok);
                    } else {
                        stateData.state.handleEvent(Event.start_spindown_rsp_failed);
                    }
                }
                break;
            // Any resistance-mode reply is treated as the warm-up mode result. Outside
            // WaitStartWarmUpState it is logged as unexpected.
            case CPMCPWR_SetModeResPacket:
                TrainerSetResistanceModeResponse setModeResponse =
                        (TrainerSetResistanceModeResponse) packet;
                synchronized (stateData) {
                    if (setModeResponse.isSuccess()) {
                        stateData.state.handleEvent(Event.start_warmup_mode_set);
                    } else {
                        stateData.state.handleEvent(Event.start_warmup_mode_failed);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearListeners() {
        LOG.debug("clearListeners");
        listeners.clear();
    }

    /**
     * Registers the capability for the one product type checked here without waiting for
     * calibration capabilities. Other types rely on processPacket to register it.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        ProductType productType = getDevice().getProductType();
        if (productType == ProductType.WAHOO_KICKR_SNAP) {
            registerCapability(Capability.CapabilityType.SpinDownAdvanced);
        } else {
            LOG.debug("onDeviceConnected", productType, "does not support SpinDownAdvanced");
        }
    }

    /**
     * Swaps the phase object. Busy phases start the poller; Ready stops it and clears both
     * samples. Listeners are notified only when the public State differs. For example,
     * WAIT_START_WARM_UP to WARMING_UP is silent (both WARMING_UP), while WARMING_UP to
     * WAIT_START_BRAKE_OFF_RESPONSE notifies BRAKE_OFF_SPINUP. Always returns true.
     */
    private boolean gotoState(@NonNull SpinDownState newState) {
        boolean stateChanged;
        synchronized (stateData) {
            stateChanged = (stateData.state.getState() != newState.getState());
            LOG.debug("gotoState from", stateData.state, "to", newState);
            LOG.trace("" + newState.toString());
            stateData.state = newState;
            if (newState.isBusy()) {
                pollTimer.start();
            } else {
                pollTimer.stop();
                stateData.startSample = null;
                stateData.endSample = null;
            }
        }

        // Every caller reaches here from handleEvent while holding the stateData monitor, so
        // listener callbacks run with that monitor held.
        if (stateChanged) {
            notifySpinDownStateChanged(newState.getState());
        }

        return true;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Methods - Notifications
    // ///////////////////////////////////////////////////////////////////////

    private void notifySpinDownStateChanged(@NonNull State state) {
        LOG.debug("notifySpinDownStateChanged", state);
        for (Listener listener : listeners) {
            listener.onSpinDownStateChanged(state);
        }
    }

    /**
     * Only notifies listeners; nothing is sent to the device.
     */
    private void sendBrakeOffSpindownResult(@NonNull SpinDownResult result) {
        LOG.debug("sendBrakeOffSpindownResult", result);
        for (Listener listener : listeners) {
            listener.onBrakeOffSpinDownResult(result);
        }
    }

    /**
     * Called only for a non-null brake-on result after the zero check, before the read-model
     * request.
     */
    private void sendBrakeOnSpindownResult(@NonNull SpinDownResult result) {
        LOG.debug("sendBrakeOnSpindownResult", result);
        for (Listener listener : listeners) {
            listener.onBrakeOnSpinDownResult(result);
        }
    }

    /**
     * Listener notification only. The factor has already been handed to sendSetBrakeFactor.
     */
    private void sendDeterminedBrakeFactor(double brakeFactor) {
        LOG.debug("sendDeterminedBrakeFactor", brakeFactor);
        for (Listener listener : listeners) {
            listener.onBrakeFactorDetermined(brakeFactor);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Methods - Requests
    // ///////////////////////////////////////////////////////////////////////

    private boolean sendStartWarmupRequest() {
        // Encodes a resistance-mode request with the fixed argument 0.3 and reports whether
        // sendRequest returned OK. The trainer's answer arrives later as a SetModeResPacket.
        LOG.debug("sendStartWarmupReq");
        byte[] buffer = TrainerSetResistanceModeResponse.encode(0.3f);
        return sendRequest(buffer, Packet.Type.CPMCPWR_SetModeResPacket).isOk();
    }

    /**
     * Takes no argument. The answer comes back as an InitSpindownPacket and becomes
     * start_spindown_rsp_ok or _failed.
     */
    private boolean sendStartBreakOffRequest() {
        LOG.debug("sendStartBreakOffReq");
        byte[] buffer = TrainerInitSpindownResponse.encode();
        return sendRequest(buffer, Packet.Type.CPMCPWR_InitSpindownPacket).isOk();
    }

    /**
     * Encodes the brake-on init with the fixed argument 0.3. Its reply is the
     * InitSpindownBrakeOnPacket, handled like the brake-off one.
     */
    private boolean sendStartBrakeOnRequest() {
        LOG.debug("sendStartBrakeOnReq");
        byte[] buffer = TrainerInitBrakeOnSpindownResponse.encode(0.3f);
        return sendRequest(buffer, Packet.Type.CPMCPWR_InitSpindownBrakeOnPacket).isOk();
    }

    /**
     * Sends the int form of legacyBrakeStrength. The reply carries the strength used by the
     * read_brake_model_strength_ok branch.
     */
    private boolean sendReadBrakeModelStrengthRequest() {
        LOG.debug("sendReadBrakeModelStrengthReq");
        byte[] buffer = TrainerReadModelBrakeStrengthResponse.encode((int) legacyBrakeStrength);
        return sendRequest(buffer, Packet.Type.CPMCPWR_ReadModelBrakeStrengthPacket).isOk();
    }

    /**
     * Used for both a computed factor and a reset to 1.0. The reply is acted on only in
     * FinalizingState.
     */
    private boolean sendSetBrakeFactor(double brakeValue) {
        LOG.debug("sendSetBrakeFactor");
        byte[] buffer = TrainerSetBrakeStrengthFactorResponse.encode(brakeValue);
        return sendRequest(buffer, Packet.Type.CPMCPWR_SetBrakeStrengthFactorPacket).isOk();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Classes
    // ///////////////////////////////////////////////////////////////////////

    private static class SpinDownResultImpl implements SpinDownAdvanced.SpinDownResult {

        /**
         * Carried through from the result packet and exposed through getOffset; nothing here uses
         * it in the factor.
         */
        final int offset;

        /**
         * Returned by getSpindownTime and used as a reciprocal in the factor formula.
         */
        final float elapsedTime;

        /**
         * Checked against zero along with the time, and fed to the temperature model in the legacy
         * path.
         */
        final float temperature;

        @Nullable
        final String firmwareVersion;

        @Nullable
        final String serialNumber;

        /**
         * Temperature comes before elapsed time here, unlike the field order. processPacket passes
         * them in this order.
         */
        private SpinDownResultImpl(int offset, float temperature, float elapsedTime,
                                   @Nullable String firmwareVersion, @Nullable String serialNumber) {
            this.offset = offset;
            this.temperature = temperature;
            this.elapsedTime = elapsedTime;
            this.firmwareVersion = firmwareVersion;
            this.serialNumber = serialNumber;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public float getTemperature() {
            return temperature;
        }

        @Override
        public float getSpindownTime() {
            return elapsedTime;
        }

        @Nullable
        @Override
        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        @Nullable
        @Override
        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String toString() {
            // Used by the debug logs when results are sent to listeners.
            return "SpinDownResultImplem [offset=" + offset + ", temp=" + temperature + ", time="
                    + elapsedTime + ", version=" + firmwareVersion + ", serial=" + serialNumber
                    + "]";
        }

    }

}
