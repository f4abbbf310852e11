/*
 * Runs a multi-step check on a connected trainer as an event-driven state machine. It reads the
 * device info and may ask the user for a serial, which it writes with a self-test command. It then
 * reads the brake strength factor and writes back a factor taken from the device, from the user or
 * from an advanced spindown, and waits for a reboot if a serial was written in this check. User
 * calls, parsed response packets, spindown callbacks and the one-second poll timer all become
 * Event values, which go to the current BaseState while the session lock is held. Each state
 * ignores or rejects an event, or answers it by sending a command and installing the next state
 * through setState, which also starts or stops the poll timer. The check must begin from the ready
 * state through start(); errors and timeouts notify listeners and return there.
 */
package com.ralrevio.connector.conn.characteristics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.LogUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.PeriodicTask;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrSerialCheck;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.deviceinfo.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.ReadDeviceInfoResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerReadBrakeStrengthFactorResponse;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.TrainerSetBrakeStrengthFactorResponse;
import com.ralrevio.connector.packets.firmware.response.SelfTestCommandResponse;
import com.ralrevio.connector.util.Features;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Helper/controller for KickrSerialCheck capability.
 */
public class KickrSerialCheckHelper extends CharacteristicBase implements KickrSerialCheck {

    /**
     * Poll interval passed to the PeriodicTask, so each timeout below is a count of these
     * intervals, about one second each.
     */
    private static final int MS_PER_POLL = 1000;
    /**
     * Passed unchanged to ReadDeviceInfoResponse.encodeRequest as the device info request id.
     */
    private static final int DEVICE_INFO_REQUEST_ID = 64748;

    /**
     * A waiting state times out once the poll count is above this value, so a count of 301 fails
     * and 300 does not.
     */
    private static final int SERIAL_TIMEOUT_POLLS = 300;

    //@formatter:off
    private static final int BRAKE_TIMEOUT_POLLS        = SERIAL_TIMEOUT_POLLS;
    /**
     * Not read by any state here; AdvSpindownState expects no response, so the poll timer is
     * stopped while a spindown runs.
     */
    private static final int SPINDOWN_TIMEOUT_POLLS     = 300;
    /**
     * Used by WaitRebootState, which reports ERROR_REBOOTING_DEVICE rather than TIMEOUT when the
     * limit is passed.
     */
    private static final int REBOOT_TIMEOUT_POLLS       = 300;
    /**
     * Used by WaitSetBrakeState while it waits for the reply to a brake factor write.
     */
    private static final int BRAKE_SET_TIMEOUT_POLLS    = 300;
    //@formatter:on

    private enum Event {
        /**
         * Raised by start(); only ReadyState acts on it, and every other state logs it as
         * unexpected.
         */
        user_begin,

        /**
         * Carries the timer's poll count, which handlers cast to Long and compare with the timeout
         * constants.
         */
        on_poll,

        /**
         * Carries the serial number from the device info response, which WaitGetSerialState casts
         * to Long.
         */
        get_serial_rsp_ok,
        get_serial_rsp_failed,

        /**
         * Carries the raw String from setSerial; parsing and validation happen in
         * WaitUserSerialState.
         */
        user_entered_serial,
        set_serial_rsp_ok,
        set_serial_rsp_failed,

        /**
         * Carries the factor read from the device, which WaitGetBrakeState casts to Double and
         * compares with exactly 0.0 and 1.0.
         */
        get_device_brake_strength_rsp_ok,
        get_device_brake_strength_rsp_failed,
        /**
         * Carries the value given to setBrakeStrength, boxed to Double when it is passed through
         * the varargs.
         */
        input_brake_strength_value,

        /**
         * Raised from the spindown listener's onBrakeFactorCalculated, with the calculated factor
         * as its argument.
         */
        advanced_spindown_complete_success,
        advanced_spindown_complete_failed,

        set_brake_strength_rsp_ok,
        set_brake_strength_rsp_failed,

        /**
         * Raised by abort(); the ready and reboot states ignore it, and the others leave to ready
         * or to the reboot wait.
         */
        user_cancel
    }

    /**
     * Its prefix is set to the current state's name on every transition, so log lines show which
     * state produced them.
     */
    private static final Logger2 LOG = new Logger2("KickrSerialCheckHelper");

    /**
     * Copy-on-write, so listeners can be added or removed while a notify loop is iterating without
     * disturbing that loop.
     */
    private final CopyOnWriteArraySet<KickrSerialCheckListener> listeners = new CopyOnWriteArraySet<>();

    @NonNull
    private final Session session = new Session();

    /**
     * Polls once a second while a response is awaited; the poll count drives the timeouts.
     */
    @NonNull
    private final PeriodicTask pollTimer = new PeriodicTask(MS_PER_POLL, "KickrSerialCheckHelper") {

        @Override
        protected void onTick() {
            // Goes through dispatchEvent, so the tick takes the session lock and is handled by
            // whichever state is current at that moment.
            dispatchEvent(Event.on_poll, pollTimer.getCount());
        }
    };

    @NonNull
    SpinDownAdvanced.Listener spinDownListener = new SpinDownAdvanced.Listener() {

        @Override
        public void onStateChanged(@NonNull SpinDownAdvanced.State state) {
            // Not used
        }

        @Override
        public void onStatsUpdated(@NonNull SpinDownAdvanced.Stats spinDownStats) {
            // Not used
        }

        @Override
        public void onStatsReceived(@NonNull SpinDownAdvanced.Stats spinDownStats) {
            // Not used
        }

        // The spindown capability calls these methods from outside, so each one takes the session
        // lock itself before handing its event to the state.
        @Override
        public void onSpindownFailed(@NonNull SpinDownAdvanced.ErrorCode errorCode) {
            LOG.d("<< SpinDownAdvanced onSpindownFailed", errorCode);
            synchronized (session) {
                // Only AdvSpindownState reacts to this event, by moving to ready or to the reboot
                // wait; all other states log it as unexpected.
                session.state.handleEvent(Event.advanced_spindown_complete_failed);
            }
        }

        @Override
        public void onBrakeFactorCalculated(double brakeStrength) {
            LOG.d("<< SpinDownAdvanced onBrakeFactorCalculated", brakeStrength);
            synchronized (session) {
                // The calculated factor goes along as the event argument, although
                // AdvSpindownState moves on without reading it.
                session.state.handleEvent(Event.advanced_spindown_complete_success, brakeStrength);
            }
        }
    };

    /**
     * Only passes the connection and the transmit characteristic type to the base class; the
     * capability is registered later, in onDeviceConnected.
     */
    public KickrSerialCheckHelper(@NonNull BTLEConnection btleConnection, @NonNull BTLECharacteristic.Type txCharType) {
        super(btleConnection, txCharType);
    }

    //
    // KickrSerialCheck implementation ⤴
    //

    @Override
    public void start() {
        LOG.d("begin");
        // Only ReadyState acts on this, so calling start while a check is already running is just
        // logged as unexpected.
        dispatchEvent(Event.user_begin);
    }

    @Override
    public void abort() {
        LOG.d("cancel");
        synchronized (session) {
            // The reboot and ready states ignore a cancel; a state that can follow a written
            // serial leaves through advanceToReadyOrReboot, so the device is still rebooted.
            session.state.handleEvent(Event.user_cancel);
        }
    }

    @Override
    public void setSerial(@NonNull String serial) {
        // The serial is counted as an attempt only when the current state is WaitUserSerialState;
        // in every other state it is logged as unexpected.
        LOG.d("setSerialCheckInputSerial", serial);
        synchronized (session) {
            session.state.handleEvent(Event.user_entered_serial, serial);
        }
    }

    @Override
    public void setBrakeStrength(double inputBrakeStrength) {
        LOG.d("setSerialCheckInputBrakeStrength", inputBrakeStrength);
        synchronized (session) {
            // A value of zero or less, whether negative or exactly 0.0, makes WaitInputBrakeState
            // start the advanced spindown instead of writing a factor.
            session.state.handleEvent(Event.input_brake_strength_value, inputBrakeStrength);
        }
    }

    @Override
    @NonNull
    public KickrSerialCheckState getState() {
        synchronized (session) {
            // Maps the internal state object to the public enum, so several internal states appear
            // as PROCESSING.
            return session.state.getState();
        }
    }

    @Override
    public void startSpindown() {
        // Dispatches the spindown failure event, which only AdvSpindownState acts on, moving to
        // ready or to the reboot wait.
        LOG.d("rejectAdvSpindown");
        synchronized (session) {
            session.state.handleEvent(Event.advanced_spindown_complete_failed);
        }
    }

    @Override
    public void addListener(@NonNull KickrSerialCheckListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull KickrSerialCheckListener listener) {
        listeners.remove(listener);

        // Also detaches this helper's own spindown listener, which WaitInputBrakeState attached
        // when the check fell back to an advanced spindown.
        SpinDownAdvanced sda = (SpinDownAdvanced) getHost().getCapability(Capability.CapabilityType.SpinDownAdvanced);
        if (sda != null) {
            sda.removeListener(spinDownListener);
        }
    }

    @Override
    protected void clearListeners() {
        LOG.d("clearListeners");
        // Clears only the check listeners; the spindown listener stays registered on the spindown
        // capability, if one is present.
        listeners.clear();
    }

    @Nullable
    public DeviceInfo getDeviceInfo() {
        // Holds the last successful device info response, or null if none has arrived since this
        // helper was created.
        synchronized (session) {
            return session.deviceInfo;
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // The capability is registered only when feature flag 20 is enabled and the product type
        // passes both checks below; otherwise it only logs why.
        if (Features.isEnabled(20)) {
            ProductType productType = getHost().getProductType();
            if (productType.isKickr()) {
                // Product types that pass isKickr are registered, apart from the one type excluded
                // here, which only gets a warning.
                if (productType != ProductType.WAHOO_KICKR_CORE) {
                    registerCapability(Capability.CapabilityType.KickrSerialCheck);
                } else {
                    LOG.w("onDeviceConnected", productType, "core doesn't support KickrSerialCheck");
                }
            } else {
                LOG.w("onDeviceConnected", productType, "not a kickr");
            }
        } else {
            LOG.d("onDeviceConnected feature not enabled");
        }
    }

    @Override
    public void handlePacket(@NonNull Packet packet) {
        // Runs under the session lock, so packet handling cannot interleave with user calls or
        // timer ticks.
        synchronized (session) {

            switch (packet.getPacketType()) {
            // Turns the response packet types into events; any other packet type falls to default
            // and is ignored.
            case CPMCPWR_ReadDeviceInfoPacket: {

                ReadDeviceInfoResponse rdir = (ReadDeviceInfoResponse) packet;
                if (rdir.isSuccess()) {
                    // The response is stored before dispatching, so that a later
                    // WaitUserSerialState can read the device id from it.
                    session.deviceInfo = rdir;
                    // The serial number is passed as the event argument and must be a Long,
                    // because WaitGetSerialState casts it to that type.
                    session.state.handleEvent(Event.get_serial_rsp_ok, rdir.getSerialNumber());
                } else {
                    session.state.handleEvent(Event.get_serial_rsp_failed);
                }

                break;
            }

            // Trainer force calibration/brake strength
            case CPMCPWR_ReadBrakeStrengthFactorPacket: {

                // Only the factor value is passed on; the response object itself is not kept.
                TrainerReadBrakeStrengthFactorResponse trbsfr = (TrainerReadBrakeStrengthFactorResponse) packet;
                if (trbsfr.isSuccess()) {
                    session.state.handleEvent(Event.get_device_brake_strength_rsp_ok, trbsfr.getBrakeStrengthFactor());
                } else {
                    session.state.handleEvent(Event.get_device_brake_strength_rsp_failed);
                }

                break;
            }

            case CPMCPWR_SetBrakeStrengthFactorPacket: {

                TrainerSetBrakeStrengthFactorResponse tsbsfr = (TrainerSetBrakeStrengthFactorResponse) packet;
                if (tsbsfr.isSuccess()) {
                    session.state.handleEvent(Event.set_brake_strength_rsp_ok);
                } else {
                    session.state.handleEvent(Event.set_brake_strength_rsp_failed);
                }

                break;
            }

            // The self-test command carries the user's serial, so its reply counts as the result
            // of setting the serial.
            case FCPR_SelfTestCommandPacket: {

                SelfTestCommandResponse sscr = (SelfTestCommandResponse) packet;
                if (sscr.isSuccess()) {
                    session.state.handleEvent(Event.set_serial_rsp_ok);
                } else {
                    session.state.handleEvent(Event.set_serial_rsp_failed);
                }

                break;
            }

            // Packets of other types are ignored here without logging.
            default:
                break;
            }
        }
    }

    /**
     * State of the current check. Not thread safe; synchronize on the instance when using it.
     */
    private class Session {
        /**
         * Replaced only through setState; a new session starts in ReadyState.
         */
        @NonNull
        BaseState state = new ReadyState();

        @Nullable
        DeviceInfo deviceInfo;

        /**
         * Becomes true when the device accepts the serial, and is set back to false when a new
         * check begins. After that, every path through advanceToReadyOrReboot in the same check
         * requests a reboot, including a cancel or a failed brake read.
         */
        boolean serialSet = false;
    }

    /**
     * One subclass per step of the check. Each one maps every Event to a transition or a log line,
     * and each switch lists all the enum values.
     */
    private abstract class BaseState {
        /**
         * When true, setState starts the poll timer so that on_poll can time the wait out; when
         * false, the timer is stopped.
         */
        abstract boolean expectsResponse();

        @NonNull
        abstract KickrSerialCheckState getState();

        /**
         * Callers must hold the session lock. The returned boolean says whether the event was
         * handled, with false for unexpected events and errors.
         */
        abstract boolean handleEvent(@NonNull Event event, @NonNull Object... args);

        @NonNull
        @Override
        abstract public String toString();

        @SuppressWarnings("unused")
        boolean handleError(@NonNull Event event,
                            @NonNull KickrSerialCheck.KickrSerialCheckErrorCode kickrSerialCheckErrorCode) {

            // Listeners hear about the failure first, and the state is then reset to ready with
            // the poll timer stopped.
            LOG.d("handleEvent error", event, kickrSerialCheckErrorCode);
            notifyFailed(kickrSerialCheckErrorCode);
            // The session goes back to ready even after the serial was written, so an error path
            // never requests a reboot by itself.
            setState(new ReadyState());

            // Returns false so that callers such as start() see the error, although the state has
            // already been reset.
            return false;
        }

        /**
         * Returns true because the event is expected in this state and needs no action, unlike
         * handleUnexpected.
         */
        @SuppressWarnings("unused")
        boolean handleIgnored(@NonNull Event event) {
            LOG.d("handleEvent ignore", event);
            return true;
        }

        /**
         * Shared ending for the later steps: after a written serial the device is told to reboot
         * and the check waits for that, otherwise it simply returns to ready.
         */
        @SuppressWarnings("unused")
        boolean advanceToReadyOrReboot() {
            synchronized (session) {
                // serialSet is set only in WaitSetSerialState on a successful reply, and cleared
                // at each user_begin.
                if (session.serialSet) {
                    sendRebootRequest();
                    // The result of sendRebootRequest is not checked, so the reboot wait starts
                    // even if the request failed to send; its timeout then reports the error.
                    return setState(new WaitRebootState());
                } else {
                    return setState(new ReadyState());
                }
            }
        }

        /**
         * Only logs the event and returns false; the current state stays unchanged.
         */
        @SuppressWarnings("unused")
        boolean handleUnexpected(@NonNull Event event) {
            LOG.d("handleEvent unexpected", event);
            return false;
        }
    }

    /**
     * Waits for the device to reboot after the serial was set.
     */
    private class WaitRebootState extends BaseState {
        /**
         * Set once a poll finds the host disconnected; sawBusy is only checked on polls after
         * that, so the device must go down before it can count as back up.
         */
        private boolean sawIdle = false;
        private boolean sawBusy = false;

        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.REBOOTING;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_DEVICE_REBOOT";
        }

        @Override
        boolean expectsResponse() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case on_poll: {
                // The count comes from pollTimer.getCount(), passed through dispatchEvent as a
                // Long.
                Long pollCount = (Long) args[0];
                assert pollCount != null;
                // The timeout check runs before the connection checks, so a device that comes back
                // after the limit still gets the reboot error.
                if (pollCount > REBOOT_TIMEOUT_POLLS) {
                    return handleError(event, KickrSerialCheckErrorCode.ERROR_REBOOTING_DEVICE);
                }

                CapabilityHost host = getHost();

                // At least two polls are needed: one that sees the host disconnected, then a later
                // one that sees it connected again.
                if (!sawIdle) {
                    // First wait for the device to go down for the reboot
                    if (!host.isConnected()) {
                        this.sawIdle = true;
                    }
                } else {
                    // then for it to come back up
                    if (host.isConnected()) {
                        this.sawBusy = true;
                    }
                }

                // Success is reported only after both transitions have been seen, and the check
                // then ends in ready with the timer stopped.
                if (sawIdle && sawBusy) {
                    notifyComplete();
                    return setState(new ReadyState());
                }

                return handleIgnored(event);
            }

            // Any response or user input that arrives during the reboot wait is logged as
            // unexpected and does not change the state.
            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case user_begin: {
                return handleUnexpected(event);
            }

            // A cancel cannot stop the reboot wait; only the reconnect or the timeout ends it.
            case user_cancel: {
                return handleIgnored(event);
            }
            }

            // Reached only if the enum gains a value that the switch does not handle, since every
            // case above returns.
            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the response to setting the brake strength factor.
     */
    private class WaitSetBrakeState extends BaseState {

        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.PROCESSING;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_SET_BRAKE_STRENGTH";
        }

        @Override
        boolean expectsResponse() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case on_poll: {
                // The timer was started by setState when this state was entered, because
                // expectsResponse returns true.
                Long pollCount = (Long) args[0];
                assert pollCount != null;
                // On timeout handleError returns to ready, so a serial that was already written is
                // not followed by a reboot on this path.
                if (pollCount > BRAKE_SET_TIMEOUT_POLLS) {
                    return handleError(event, KickrSerialCheckErrorCode.TIMEOUT);
                }
                return handleIgnored(event);
            }

            // A successful write and a cancel end the same way, in ready or in the reboot wait,
            // depending on serialSet.
            case set_brake_strength_rsp_ok:
            case user_cancel: {
                return advanceToReadyOrReboot();
            }

            // handleError notifies the failure and sets ready, then advanceToReadyOrReboot may
            // replace that with the reboot wait if the serial was written.
            case set_brake_strength_rsp_failed: {
                handleError(event, KickrSerialCheckErrorCode.BLUETOOTH_ERROR);
                // Returns the result of advanceToReadyOrReboot, which is true, rather than
                // handleError's false.
                return advanceToReadyOrReboot();
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Performing and waiting on the Advanced Spindown process.
     */
    private class AdvSpindownState extends BaseState {

        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.ADV_SPINDOWN;
        }

        @Override
        @NonNull
        public String toString() {
            return "PERFORMING_ADV_SPINDOWN";
        }

        @Override
        boolean expectsResponse() {
            return false;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            // Success and failure of the spindown, and a cancel, all lead on in the same way; the
            // calculated factor is not written from this state.
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case user_cancel: {
                return advanceToReadyOrReboot();
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case on_poll:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the user to enter a brake strength; a missing or non-positive value falls back to the advanced
     * spindown.
     */
    private class WaitInputBrakeState extends BaseState {

        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.AWAITING_BRAKE_STRENGTH_INPUT;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_INPUT_BRAKE_STRENGTH";
        }

        @Override
        boolean expectsResponse() {
            return false;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case input_brake_strength_value: {
                // The value comes from setBrakeStrength as a boxed double, so it is normally not
                // null when it arrives that way.
                Double inputBrakeFactor = (Double) args[0];
                // For example, an input of 0.0 or -2.5 takes the spindown path, while 1.2 is
                // written straight to the device.
                if (inputBrakeFactor == null || inputBrakeFactor <= 0) {
                    SpinDownAdvanced sda = (SpinDownAdvanced) getHost()
                            .getCapability(Capability.CapabilityType.SpinDownAdvanced);
                    // The spindown capability is looked up each time, and if it is missing the
                    // check cannot get a factor this way.
                    if (sda != null) {
                        notifyRequireAdvancedSpindown();

                        // The listener is attached before the state change, so that spindown
                        // results can reach AdvSpindownState through the session lock.
                        sda.addListener(spinDownListener);

                        return setState(new AdvSpindownState());
                    } else {
                        // The failure is reported, but the session still ends through
                        // advanceToReadyOrReboot, so a written serial still leads to a reboot.
                        notifyFailed(KickrSerialCheckErrorCode.SPINDOWN_UNAVAILABLE);
                        return advanceToReadyOrReboot();
                    }
                } else {
                    // The send result is not checked here; WaitSetBrakeState's timeout catches a
                    // reply that never arrives.
                    sendSetBrakeFactor(inputBrakeFactor);
                    return setState(new WaitSetBrakeState());
                }
            }

            case user_cancel: {
                return advanceToReadyOrReboot();
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case on_poll:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the user to enter a serial, allowing up to three attempts, then sends it to the device.
     */
    private class WaitUserSerialState extends BaseState {
        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.AWAITING_SERIAL_INPUT;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_USER_ENTER_SERIAL";
        }

        @Override
        boolean expectsResponse() {
            return false;
        }

        /**
         * Invalid serials counted in this state instance; a new WaitUserSerialState starts again
         * from zero.
         */
        int errorCount = 0;

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case user_entered_serial: {
                String serial = (String) args[0];
                assert serial != null;
                // parseSerial returns -1 for any input that does not leave a positive number, and
                // that case counts as a failed attempt.
                long lser = parseSerial(serial);
                if (lser != -1) {

                    // -1 stays as the id when no device info is stored, and isValidSerial then
                    // rejects it, so a random id is used.
                    int id = -1;
                    synchronized (session) {
                        if (session.deviceInfo != null) {
                            id = session.deviceInfo.getDeviceId();
                        }
                    }

                    // The device id is kept only if it lies between 1 and 65535; for example 70000
                    // or 0 are replaced by generateRandomId.
                    if (!isValidSerial(id)) {
                        id = generateRandomId();
                    }

                    // The parsed serial and the chosen id go in one self-test command on the
                    // firmware control point.
                    sendSerialSelfTest(lser, id);
                    return setState(new WaitSetSerialState());
                } else {
                    // First bad input makes errorCount 1 and second makes 2, and both re-prompt;
                    // the third makes 3 and ends the check.
                    errorCount += 1;
                    if (errorCount < 3) {
                        notifyRequireUserSerialInput();
                        // The timer is reset before returning, and the state stays in place so
                        // that the user can try again.
                        pollTimer.reset();
                        return false;
                    } else {
                        // handleError resets to ready; nothing was written yet in this state, so
                        // no reboot is needed.
                        return handleError(event, KickrSerialCheckErrorCode.INVALID_SERIAL_INPUT);
                    }
                }
            }

            // Goes straight to ready, since the serial has not been written before this point.
            case user_cancel: {
                return setState(new ReadyState());
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case on_poll:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the response to the serial self-test command, then reads the brake strength.
     */
    private class WaitSetSerialState extends BaseState {

        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.PROCESSING;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_SET_SERIAL";
        }

        @Override
        boolean expectsResponse() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case on_poll: {
                Long pollCount = (Long) args[0];
                assert pollCount != null;
                if (pollCount > SERIAL_TIMEOUT_POLLS) {
                    return handleError(event, KickrSerialCheckErrorCode.TIMEOUT);
                }
                return handleIgnored(event);
            }

            // Recorded before the brake read is sent, so every later ending of this check goes
            // through a reboot.
            case set_serial_rsp_ok: {
                synchronized (session) {
                    session.serialSet = true;
                }

                // The brake read result is not checked; a missing reply is caught by
                // WaitGetBrakeState's timeout.
                sendGetBrakeStrengthFactor();
                return setState(new WaitGetBrakeState());
            }

            // The serial is not recorded as set, so handleError's return to ready is final and no
            // reboot is requested.
            case set_serial_rsp_failed: {
                return handleError(event, KickrSerialCheckErrorCode.ERROR_SETTING_SERIAL);
            }

            // A cancel before the self-test reply skips the reboot, even though the command may
            // already have reached the device.
            case user_cancel: {
                return setState(new ReadyState());
            }

            case user_entered_serial:
            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the device's brake strength factor; 0 or 1 asks the user for a value, anything else is written back.
     */
    private class WaitGetBrakeState extends BaseState {
        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.PROCESSING;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_GET_BRAKE_STRENGTH";
        }

        @Override
        boolean expectsResponse() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case on_poll: {
                Long pollCount = (Long) args[0];
                assert pollCount != null;
                if (pollCount > BRAKE_TIMEOUT_POLLS) {
                    return handleError(event, KickrSerialCheckErrorCode.TIMEOUT);
                }
                return handleIgnored(event);
            }

            case get_device_brake_strength_rsp_ok: {
                // The value comes from getBrakeStrengthFactor in handlePacket, passed as a Double.
                Double brakeStrength = (Double) args[0];
                assert brakeStrength != null;
                // Exact comparison: 0.0 and 1.0 lead to user input, while a value such as 0.98 is
                // sent back unchanged by sendSetBrakeFactor.
                if (brakeStrength == 1.0 || brakeStrength == 0.0) {
                    notifyRequireInputBrakeStrength();
                    return setState(new WaitInputBrakeState());
                } else {
                    // Writes the same factor back, so that the write step and its ending are the
                    // same as for a value the user gives.
                    sendSetBrakeFactor(brakeStrength);
                    return setState(new WaitSetBrakeState());
                }
            }

            // A failed read is not reported as an error; the check just ends, with a reboot if a
            // serial was written.
            case get_device_brake_strength_rsp_failed: {
                return advanceToReadyOrReboot();
            }

            case user_cancel: {
                return advanceToReadyOrReboot();
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    /**
     * Waits for the device info response and decides whether the user has to enter a serial.
     */
    private class WaitGetSerialState extends BaseState {
        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.PROCESSING;
        }

        @Override
        @NonNull
        public String toString() {
            return "WAIT_GET_SERIAL";
        }

        @Override
        boolean expectsResponse() {
            return true;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case on_poll: {
                Long pollCount = (Long) args[0];
                assert pollCount != null;
                if (pollCount > SERIAL_TIMEOUT_POLLS) {
                    return handleError(event, KickrSerialCheckErrorCode.TIMEOUT);
                }
                return handleIgnored(event);
            }

            case get_serial_rsp_ok: {
                // Comes from getSerialNumber in the device info response.
                Long serial = (Long) args[0];
                assert serial != null;
                // For example, an excluded serial value or a product type other than the two
                // accepted ones makes needsSerialCheck false, so the user is asked for a serial.
                if (!needsSerialCheck(serial)) {
                    notifyRequireUserSerialInput();
                    setState(new WaitUserSerialState());
                } else {
                    sendGetBrakeStrengthFactor();
                    setState(new WaitGetBrakeState());
                }
                // Returns true on both branches, since setState always returns true.
                return true;
            }

            case get_serial_rsp_failed: {
                return handleError(event, KickrSerialCheckErrorCode.BLUETOOTH_ERROR);
            }

            case user_cancel: {
                return setState(new ReadyState());
            }

            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case user_begin: {
                return handleUnexpected(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }
    }

    private class ReadyState extends BaseState {
        @NonNull
        @Override
        KickrSerialCheckState getState() {
            return KickrSerialCheckState.READY;
        }

        @Override
        @NonNull
        public String toString() {
            return "READY";
        }

        @Override
        boolean expectsResponse() {
            return false;
        }

        @Override
        boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
            switch (event) {
            case user_begin: {
                // Written without its own synchronized block because every caller of handleEvent
                // already holds the session lock.
                session.serialSet = false;
                // The state changes only if the request was sent; on failure the session stays
                // ready and start() can be called again.
                boolean success = sendGetDeviceInfo();
                LOG.debugOrError(success, "handleEvent", event, "sendGetDeviceInfo", LogUtil.format(success));
                if (success) {
                    setState(new WaitGetSerialState());
                }
                // Passed back to dispatchEvent; start() itself does not return this result.
                return success;
            }

            case get_serial_rsp_ok:
            case get_serial_rsp_failed:
            case user_entered_serial:
            case set_serial_rsp_ok:
            case set_serial_rsp_failed:
            case get_device_brake_strength_rsp_ok:
            case get_device_brake_strength_rsp_failed:
            case input_brake_strength_value:
            case advanced_spindown_complete_success:
            case advanced_spindown_complete_failed:
            case set_brake_strength_rsp_ok:
            case set_brake_strength_rsp_failed:
            case on_poll: {
                return handleUnexpected(event);
            }

            // A cancel with no check running needs no action and is not treated as an error.
            case user_cancel: {
                return handleIgnored(event);
            }
            }

            Logger2.invalidEnum(event);
            return false;
        }

    }

    //
    // Private methods ⤵
    //

    private int generateRandomId() {
        // random id from 1 to 65535
        Random r = new Random();
        // For example, a nextInt of 131071 gives 131071 % 65535 = 1, plus 1 = 2; a non-negative
        // draw gives a value from 1 to 65535.
        return Math.abs(r.nextInt()) % 65535 + 1;
    }

    /**
     * Removes "TRNR" and "TR20" and parses the rest as a positive number; returns -1 if that fails.
     */
    private long parseSerial(@NonNull String serial) {
        // replaceAll removes every occurrence anywhere in the string, so "TRNR12345" becomes
        // "12345" and "12TR2034" becomes "1234".
        serial = serial.replaceAll("TRNR", "");
        assert serial != null;
        serial = serial.replaceAll("TR20", "");
        // Any text that is left and is not a plain long, for example "ABC12" or an empty string,
        // throws NumberFormatException and gives -1.
        long value = -1;
        try {
            value = Long.parseLong(serial);
        } catch (NumberFormatException ex) {
            return -1;
        }
        // Zero and negative numbers give -1, so "0" and "-5" count as invalid in the same way as
        // text that cannot be parsed.
        return (value > 0) ? value : -1;
    }

    private boolean dispatchEvent(@NonNull Event event, @NonNull Object... args) {
        synchronized (session) {
            // Entry point for the user-begin event and the poll timer; the other entry points take
            // the lock and call the state directly.
            return session.state.handleEvent(event, args);
        }
    }

    /**
     * True if the device is a KICKR or KICKR SNAP and the serial is neither 94967295 nor 4294967295.
     */
    private boolean needsSerialCheck(long serial) {

        // Asked each time the device info response arrives, so it uses the host's current product
        // type.
        ProductType pt = getHost().getProductType();
        boolean snpOrKickr = (pt.equals(ProductType.WAHOO_KICKR) || pt.equals(ProductType.WAHOO_KICKR_SNAP));
        // Either listed value makes this false, and the user is then asked to enter a serial even
        // on an accepted product type.
        boolean serialIsSafe = (serial != 94967295L && serial != 4294967295L);

        return (snpOrKickr && serialIsSafe);
    }

    /**
     * Checks that the value is in the range 1 to 65535.
     */
    private boolean isValidSerial(long serial) {
        // Used on the device id to pick it or a random one; for example 65535 passes, while 65536,
        // 0 and -1 fail.
        return (serial > 0) && (serial < 0x10000);
    }

    private void notifyComplete() {
        LOG.d("notifyComplete");
        // Runs while the session lock is held, so a listener that calls back into this helper on
        // the same thread re-enters the lock, and other threads wait.
        for (KickrSerialCheckListener l : listeners) {
            l.onSerialAccepted();
        }
    }

    private void notifyFailed(@NonNull KickrSerialCheck.KickrSerialCheckErrorCode kickrSerialCheckErrorCode) {
        LOG.d("notifyFailed");
        for (KickrSerialCheckListener l : listeners) {
            // Each listener gets the same error code, and this runs before the state goes back to
            // ready.
            l.onError(kickrSerialCheckErrorCode);
        }
    }

    private void notifyRequireAdvancedSpindown() {
        LOG.d("notifyRequireAdvancedSpindown");
        for (KickrSerialCheckListener l : listeners) {
            // Fired when the advanced spindown starts; it calls each listener's
            // onBrakeStrengthRequested.
            l.onBrakeStrengthRequested();
        }
    }

    private void notifyRequireInputBrakeStrength() {
        LOG.d("notifyRequireInputBrakeStrength");
        for (KickrSerialCheckListener l : listeners) {
            // Fired when the device factor is 0 or 1; it calls each listener's onSpindownComplete.
            l.onSpindownComplete();
        }
    }

    private void notifyRequireUserSerialInput() {
        LOG.d("notifyRequireUserSerialInput");
        for (KickrSerialCheckListener l : listeners) {
            // Fired when a serial is needed or a retry is allowed; it calls each listener's
            // onRebooting.
            l.onRebooting();
        }
    }

    private void sendGetBrakeStrengthFactor() {
        LOG.d("sendGetBrakeStrengthFactor");
        // The reply comes back through handlePacket as a ReadBrakeStrengthFactor packet, which
        // raises one of the two brake read events.
        sendCommand(TrainerReadBrakeStrengthFactorResponse.encodeRequest(),
                Packet.Type.CPMCPWR_ReadBrakeStrengthFactorPacket);
    }

    private boolean sendGetDeviceInfo() {
        LOG.d("sendGetDeviceInfo");
        // Only this send reports success to its caller, because ReadyState stays put when the
        // first request cannot be sent.
        return sendCommand(ReadDeviceInfoResponse.encodeRequest(DEVICE_INFO_REQUEST_ID),
                Packet.Type.CPMCPWR_ReadDeviceInfoPacket).success();
    }

    private boolean sendRebootRequest() {
        LOG.d("sendRebootRequest");
        // 8 is the reboot op code
        return sendOpCode(BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT, (byte) 8, Packet.Type.FCP_RebootPacket)
                .success();
    }

    private void sendSetBrakeFactor(double inputBrakeFactor) {
        LOG.d("sendSetBrakeFactor");
        // The factor goes as given by the caller, either the value read from the device or the
        // value entered by the user.
        sendCommand(TrainerSetBrakeStrengthFactorResponse.encodeRequest(inputBrakeFactor),
                Packet.Type.CPMCPWR_SetBrakeStrengthFactorPacket);
    }

    private void sendSerialSelfTest(long serial, long deviceId) {
        // The reply arrives as an FCPR_SelfTestCommandPacket, which handlePacket turns into a
        // set-serial result event.
        byte[] data = SelfTestCommandResponse.encodeRequest(serial, deviceId);
        sendToCharacteristic(BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT, data,
                Packet.Type.FCPR_SelfTestCommandPacket);
    }

    /**
     * Switch to the provided state and return true.
     */
    private boolean setState(@NonNull BaseState newState) {
        synchronized (session) {
            LOG.d("setState", session.state, "to", newState);
            session.state = newState;
            LOG.setPrefix(newState.toString());

            // Moving between two waiting states calls start again on the running timer; each
            // timeout then relies on how PeriodicTask treats that call and its count.
            if (newState.expectsResponse()) {
                pollTimer.start();
            } else {
                pollTimer.stop();
            }
            // Always true, so that handlers can return setState(...) directly as a handled result.
            return true;
        }
    }

}
