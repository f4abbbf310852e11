/*
 * Connects a bike power meter, reached through the ANT+ AntPlusBikePowerPcc plugin, to the app's
 * crank-length and manual-zero calibration capabilities. The public send methods put commands on a
 * CmdQueue, which exists only from device connect until disconnecting or disconnect. When the
 * queue runs a command, its sendReq calls the pcc with this class's callbacks. Those callbacks
 * then report back to the queue's outstanding command, which decides when it is complete. Shared
 * state is kept in one CrankState object and guarded by its monitor. Results reach listeners
 * through posts to handler.
 */
package com.ralrevio.connector.conn.characteristics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.ralrevio.common.datatypes.Length;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.log.Logger2Util;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CrankCalibrationCapability;
import com.ralrevio.connector.capabilities.CrankLengthCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.CmdQueue;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Takes the crank-length capability's data from crank parameter callbacks and the calibration
 * capability's data from calibration callbacks. Both capabilities share one queue, so only one
 * command is outstanding at a time.
 */
public class CPMCPA_Helper2 extends BaseCapability implements CrankCalibrationCapability, CrankLengthCapability {

    /**
     * Each command passes its CmdType, together with CMD_KEY, to its constructor. It passes the
     * same pair to state.queue.onCmdResponse when it finishes.
     */
    private enum CmdType {
        GET_CRANK, SET_CRANK, MAN_ZERO
    }

    /**
     * Ten seconds, handed to every command constructor.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    @NonNull
    private final Logger2 log;

    @NonNull
    private final CrankState state = new CrankState();

    /**
     * Receives the request-finished status for all three command kinds. Any status other than
     * RequestStatus.SUCCESS counts as a failure.
     */
    @NonNull
    private final AntPlusCommonPcc.e requestCallback = new AntPlusCommonPcc.e() {
        @Override
        public void a(final RequestStatus rs) {
            synchronized (state) {
                // A status that arrives after stopQueue has cleared the queue is logged and
                // dropped.
                if (state.queue == null) {
                    log.error("<< PCC onNewRequestFinished no queue", rs);
                    return;
                }

                final CmdQueue.Cmd cmd = state.queue.getOutstandingCmd();
                if (cmd == null) {
                    log.error("<< PCC onNewRequestFinished no outstanding cmd", rs);
                    return;
                }

                final boolean success = rs == RequestStatus.SUCCESS;
                log.errorResult(success, "<< PCC onNewRequestFinished", cmd, rs);

                // GetCrankLengthCmd and ManualZeroCmd each need this status and a separate data
                // callback before they finish. SetCrankLengthCmd finishes on this status alone.
                if (cmd instanceof GetCrankLengthCmd) {
                    ((GetCrankLengthCmd)cmd).setResponseReceived(success);
                } else if (cmd instanceof ManualZeroCmd) {
                    ((ManualZeroCmd)cmd).setResponseReceived(success);
                } else if (cmd instanceof SetCrankLengthCmd) {
                    ((SetCrankLengthCmd)cmd).onRequestFinished(success);
                } else {
                    log.error("onNewRequestFinished unexpected cmd", cmd);
                }
            }
        }
    };

    /**
     * Shared by all command kinds, so CmdType is the only thing that tells their responses apart.
     */
    @NonNull
    private static final Object CMD_KEY = new Object();

    /**
     * Runs whenever crank parameters arrive, whether requested by GetCrankLengthCmd or not. It
     * updates the stored length and the set permission, registers the CrankLength capability, and
     * may complete the outstanding get.
     */
    @NonNull
    private final AntPlusBikePowerPcc.h crankParamsCallback = new AntPlusBikePowerPcc.h() {
        @Override
        public void a(long estTimestamp, EnumSet<EventFlag> eventFlags,
                              AntPlusBikePowerPcc.CrankParameters crankParameters) {

            // A null parameter object, status or length is rejected before the lock is taken, so a
            // partial update never reaches state.
            if (crankParameters == null) {
                log.error("<< PCC onNewCrankParameters crankParameters null");
                return;
            }

            final AntPlusBikePowerPcc.CrankLengthStatus crankLengthStatus = crankParameters.b();
            if (crankLengthStatus == null) {
                log.error("<< PCC onNewCrankParameters crankLengthStatus null");
                return;
            }

            final BigDecimal crankLengthBigDec = crankParameters.a();

            if (crankLengthBigDec == null) {
                log.error("<< PCC onNewCrankParameters crankLengthBigDec null");
                return;
            }

            synchronized (state) {
                // A negative reported length is clamped to 0 mm before it is stored.
                final double len = Math.max(0.0, crankLengthBigDec.doubleValue());
                state.crankLength = Length.fromMillimeters(len);

                // Setting is allowed for three of the statuses. For SET_AUTOMATICALLY, the result
                // of crankParameters.f() decides. Once any status has been seen, setAllowed is no
                // longer null.
                switch (crankLengthStatus) {
                    case INVALID_CRANK_LENGTH:
                        state.setAllowed = true;
                        break;
                    case DEFAULT_USED:
                        state.setAllowed = true;
                        break;
                    case SET_MANUALLY:
                        state.setAllowed = true;
                        break;
                    case SET_AUTOMATICALLY:
                        if (crankParameters.f()) {
                            state.setAllowed = true;
                        } else {
                            state.setAllowed = false;
                        }
                        break;
                }
                log.debug("<< PCC onNewCrankParameters", crankLengthStatus, "crankLength=" + state.crankLength,
                        "setAllowed=" + state.setAllowed);

                // Called on every parameter update, not only the first one.
                registerCapability(Capability.CapabilityType.CrankLength);

                if (state.queue != null) {
                    final CmdQueue.Cmd cmd = state.queue.getOutstandingCmd();
                    // Only an outstanding GetCrankLengthCmd is completed here. If a different
                    // command is pending, or none, an error is logged and the stored values still
                    // stand.
                    if (cmd instanceof GetCrankLengthCmd) {
                        ((GetCrankLengthCmd)cmd).setCrankLengthReceived(state.crankLength != null);
                    } else {
                        log.error("onNewCrankParameters unexpected cmd", cmd);
                    }
                
                } else {
                    log.error("onNewCrankParameters no queue");
                }

                // Listeners are told on every update once setAllowed is known, even when the value
                // has not changed.
                if (state.setAllowed != null) {
                    notifySetCrankLengthSupport(state.setAllowed);
                }
            }
        }
    };

    /**
     * Feeds the data half of ManualZeroCmd. The request status half arrives separately through
     * requestCallback.
     */
    @NonNull
    private final AntPlusBikePowerPcc.g calibrationCallback = new AntPlusBikePowerPcc.g() {
        @Override
        public void a(long estTimestamp, EnumSet<EventFlag> eventFlags,
                              AntPlusBikePowerPcc.CalibrationMessage calibrationMessage) {

            // Both the message and its b field must be non-null to go further.
            if (calibrationMessage == null || calibrationMessage.b == null) {
                log.error("<< PCC onNewCalibrationMessage calibrationMessage null");
                return;
            }
            Integer data;
            // Only three message kinds affect the command. Any other kind returns before the lock
            // is taken, so the pending ManualZeroCmd keeps waiting.
            switch (calibrationMessage.b) {
                // Reads calibrationMessage.c. If it is null, 0 is used, so this case still counts
                // as a success.
                case GENERAL_CALIBRATION_SUCCESS:
                    if (calibrationMessage.c != null) {
                        data = calibrationMessage.c;
                        log.debug("<< PCC onNewCalibrationMessage GENERAL_CALIBRATION_SUCCESS data=" + data);
                    } else {
                        log.warn("<< PCC onNewCalibrationMessage GENERAL_CALIBRATION_SUCCESS no calibrationData, using 0");
                        data = 0;
                    }
                    break;
                // Reads calibrationMessage.d, with the same fallback to 0.
                case CTF_ZERO_OFFSET:
                    if (calibrationMessage.d != null) {
                        data = calibrationMessage.d;
                        log.debug("<< PCC onNewCalibrationMessage CTF_ZERO_OFFSET data=" + data);
                    } else {
                        log.warn("<< PCC onNewCalibrationMessage CTF_ZERO_OFFSET no ctfOffset, using 0");
                        data = 0;
                    }
                    break;
                case GENERAL_CALIBRATION_FAIL:
                    data = null;
                    log.error("<< PCC onNewCalibrationMessage FAILED", calibrationMessage.b);
                    break;
                default:
                    log.debug("<< PCC onNewCalibrationMessage not supported ignoring", calibrationMessage.b);
                    return;
            }
            
            // Only the FAIL case leaves data null. On failure, the previous calibrationResult is
            // kept rather than cleared.
            final boolean success = data != null;
            
            synchronized (state) {
                if (success) {
                    state.calibrationResult = new CalibrationData(data);
                }

                if (state.queue != null) {
                    final CmdQueue.Cmd cmd = state.queue.getOutstandingCmd();
                    // Only an outstanding ManualZeroCmd is informed. Otherwise the message is
                    // logged as unexpected.
                    if (cmd instanceof ManualZeroCmd) {
                        ((ManualZeroCmd)cmd).setManualZeroResult(success);
                    } else {
                        log.error("onNewCalibrationMessage unexpected cmd", cmd);
                    }
                } else {
                    log.error("onNewCalibrationMessage queue null");
                }
            }
        }
    };

    /**
     * Passed as the third callback to the pcc call in ManualZeroCmd.sendReq. Its body does
     * nothing.
     */
    @NonNull
    private final AntPlusBikePowerPcc.j noOpCallback = new AntPlusBikePowerPcc.j() {
        @Override
        public void a(long estTimestamp, EnumSet<EventFlag> eventFlags, int manufId,
                              int version, BigDecimal manTime, BigDecimal swMinor) {
        }
    };

    /**
     * Copy-on-write sets let handler posts iterate over a snapshot. Listeners can therefore be
     * added or removed from any thread during a notification without a
     * ConcurrentModificationException.
     */
    @NonNull
    private final Set<CrankLengthListener> crankListeners = new CopyOnWriteArraySet<CrankLengthListener>();

    @NonNull
    private final Set<CalibrationListener> calibrationListeners = new CopyOnWriteArraySet<CalibrationListener>();

    public CPMCPA_Helper2(int cpmCtfCalibrationCapabilityFlags, @NonNull CapabilityHost host) {
        super(host);
        // The flags value only tags the logger name.
        log = new Logger2("CPMCPA_Helper2:" + cpmCtfCalibrationCapabilityFlags);
    }

    @Override
    public void addCrankLengthListener(@NonNull CrankLengthListener listener) {
        crankListeners.add(listener);
    }

    @Override
    public void addCalibrationListener(@NonNull CalibrationListener listener) {
        calibrationListeners.add(listener);
    }
    
    @Override
    public Length getCrankLength() {
        synchronized (state) {
            return state.crankLength;
        }
    }

    /**
     * Lengths are counted in half-millimetre units, so 220 units is 110 mm and 473 units is 236.5
     * mm. These bounds are checked in sendSetCrankLength.
     */
    public static final int MIN_CRANK_LENGTH_UNITS = 220; // 110mm

    public static final int MAX_CRANK_LENGTH_UNITS = 473; // 236.5 mm

    @Override
    public CalibrationResult getCalibrationResult() {
        synchronized (state) {
            return state.calibrationResult;
        }
    }

    /**
     * Of all packet types, only CpmCtfCalibrationRequiredPacket has an effect. It queues a manual
     * zero, and the result is only logged.
     */
    @Override
    public void processPacket(@NonNull Packet packet) {
        final Packet.Type type = packet.getType();

        switch (type) {
            case CpmCtfCalibrationRequiredPacket:
                log.warn("processPacket", type);
                boolean sent = sendStartManualZeroCalibration();
                log.debugResult(sent, "processPacket sendStartManualZeroCalibration",
                        Logger2Util.resultString(Boolean.valueOf(sent)));
                break;

            default:
                break;
        }
    }

    @Override
    public void removeCalibrationListener(@NonNull CalibrationListener listener) {
        calibrationListeners.remove(listener);
    }

    @Override
    public void removeCrankLengthListener(@NonNull CrankLengthListener listener) {
        crankListeners.remove(listener);
    }

    /**
     * Returns false only when no queue exists, that is, while disconnected. A true result means
     * the command was queued, not that a length was read.
     */
    @Override
    public boolean sendGetCrankLength() {
        synchronized (state) {
            if (state.queue != null) {
                log.debug(">> QUEUE sendGetCrankLength");
                state.queue.add(true, new GetCrankLengthCmd());
                return true;
            } else {
                log.error("sendGetCrankLength no queue");
                return false;
            }
        }
    }

    /**
     * Proceeds only when setAllowed is exactly true. A null value (no crank parameters seen yet)
     * and a false value both fall through to the warning at the end.
     */
    @Override
    public boolean sendSetCrankLength(@NonNull Length length) {
        synchronized(state) {
            if (state.setAllowed != null && state.setAllowed) {

                // Rounds to the nearest half millimetre. For example, 172.4 mm gives 344.8, which
                // rounds to 345 units and becomes 172.5 mm. Also, 109.7 mm gives 219 units and is
                // rejected, while 236.7 mm gives 473 units and becomes 236.5 mm.
                double units2 = length.asMillimeters();

                // Make sure its within range
                long fix_units2 = Math.round(units2*2);

                if (fix_units2 < MIN_CRANK_LENGTH_UNITS || fix_units2 > MAX_CRANK_LENGTH_UNITS) {
                    log.error("sendSetCrankLength too big or too small", units2);
                    return false;
                }

                if (state.queue != null) {
                    double fixed_units2 = fix_units2/2.0;
                    log.debug("sendSetCrankLength", units2, "fixed to", fixed_units2);

                    // fixed_units2 is a multiple of 0.5, which a double holds exactly. So new
                    // BigDecimal(double) gives a value like 172.5 with no binary tail.
                    BigDecimal fixed_length = new BigDecimal(fixed_units2);
                    log.debug(">> QUEUE sendSetCrankLength");
                    state.queue.add(true, new SetCrankLengthCmd(fixed_length));
                    return true;
                } else {
                    log.error("sendSetCrankLength no queue");
                    return false;
                }
            }
        }
        // Reached only when setAllowed is null or false. The range and queue failures return
        // earlier.
        log.warn("sendSetCrankLength not allowed");
        return false;
    }

    /*
     * Returns true if we can call sendSetCrankLength
     */
    @Override
    public Boolean isSetCrankLengthAllowed() {
        // Returns null until the first crank parameters arrive, and reflects the latest status
        // after that.
        synchronized(state) {
            return state.setAllowed;
        }
    }

    /**
     * Also called by processPacket when a calibration-required packet arrives. It queues a
     * ManualZeroCmd without checking whether one is already pending.
     */
    @Override
    public boolean sendStartManualZeroCalibration() {
        synchronized (state) {
            if (state.queue != null) {
                log.debug(">> QUEUE sendStartManualZeroCalibration");
                state.queue.add(true, new ManualZeroCmd());
                return true;
            } else {
                log.error("sendStartManualZeroCalibration no queue");
                return false;
            }
        }
    }

    /**
     * Every command's sendReq reads state.pcc. While it is null, each send fails with
     * SEND_FAIL_DONE instead of calling the plugin.
     */
    public void setAntPlusBikePowerPcc(@Nullable AntPlusBikePowerPcc pcc) {
        log.debug("setAntPlusBikePowerPcc", pcc);
        synchronized (state) {
            state.pcc = pcc;
        }
    }

    /**
     * Acts only on the first call. A later call, or a first call when a length is already known,
     * does nothing.
     */
    public void onCrankLengthSupportConfirmed() {
        synchronized(state) {
            if (state.supportConfirmed) {
                return;
            }
            state.supportConfirmed = true;

            if (state.crankLength != null) {
                log.trace("onCrankLengthSupportConfirmed crankLength already known");
                return;
            }

            // Start with a delayed get crank length
            log.trace(">> HANDLER sendGetCrankLength in onCrankLengthSupportConfirmed");
            // The first get is posted to run two seconds later through handler. It goes through
            // sendGetCrankLength, so it is still dropped with a logged error if no queue exists by
            // then.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                log.trace("<< HANDLER sendGetCrankLength in onCrankLengthSupportConfirmed");
                sendGetCrankLength();
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void clearListeners() {
        crankListeners.clear();
        calibrationListeners.clear();
    }

    /**
     * Creates and starts the command queue that all send methods depend on. A second connect
     * without a disconnect in between keeps the existing queue.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        synchronized (state) {
            if (state.queue != null) {
                log.error("onDeviceConnected queue already exists");
            } else {
                log.debug("onDeviceConnected creating queue");
                state.queue = new CmdQueue("CPMCPA_Helper2");
                state.queue.start();
            }
            // ManualZeroCalibration is registered on connect. CrankLength is only registered once
            // crank parameters have arrived.
            registerCapability(Capability.CapabilityType.ManualZeroCalibration);
        }
    }

    @Override
    protected void onDeviceConnecting() {
        super.onDeviceConnecting();
    }

    @Override
    protected void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // Both disconnecting and disconnected stop the queue. Whichever runs second finds it null
        // and does nothing.
        stopQueue("onDeviceDisconnected");
    }

    @Override
    protected void onDeviceDisconnecting() {
        super.onDeviceDisconnecting();
        stopQueue("onDeviceDisconnecting");
    }

    /**
     * After this runs, pending callbacks and checkComplete calls find no queue and only log.
     */
    private void stopQueue(@NonNull String src) {
        synchronized (state) {
            if (state.queue != null) {
                log.debug("stopQueue cleaning up queue", src);
                state.queue.stop();
                state.queue = null;
            }
        }
    }

    /**
     * Called under the state lock. The listener loop is posted to handler instead of being run in
     * place.
     */
    private void notifySetCrankLengthSupport(final boolean supported) {
        log.trace("notifySetCrankLengthSupport", supported);
        if (crankListeners.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                for (CrankLengthListener listener : crankListeners) {
                    listener.onSetCrankLengthSupport(supported);
                }
            }
        });
    }

    /**
     * Holds only the single integer from a calibration message. The zero offset and temperature
     * are reported as -1.
     */
    private static class CalibrationData implements CalibrationResult {
        private final int calibrationData;

        public CalibrationData(int data) {
            this.calibrationData = data;
        }
        
        public int getData() {
            return calibrationData;
        }
        
        @Override
        public String toString() {
            return "MyManualZeroCalibrationResult [mCalibrationData=" + calibrationData + "]";
        }

        @Override
        public int getCalibrationData() {
            return calibrationData;
        }

        @Override
        public int getZeroOffset() {
            return -1;
        }

        @Override
        public int getTemperature() {
            return -1;
        }
    }

    /**
     * Completes only after both the request status and a calibration message have arrived, in
     * either order. Each arrival is recorded in its own field, and checkComplete is run again.
     */
    private class ManualZeroCmd extends CmdQueue.Cmd {

        /**
         * A null field means that half has not arrived yet. A non-null field is that half's
         * success flag.
         */
        @Nullable Boolean responseReceived = null;
        @Nullable Boolean zeroResult = null;

        ManualZeroCmd() {
            // Unlike the other two commands, this one passes CmdType.MAN_ZERO for the third
            // constructor argument as well.
            super(CMD_KEY, CmdType.MAN_ZERO, CmdType.MAN_ZERO, null, TIMEOUT_MS, 1);
        }

        synchronized void setManualZeroResult(boolean success) {
            zeroResult = success;
            checkComplete();
        }

        /**
         * Holds the command's monitor and then the state monitor. It does nothing once the queue
         * has been stopped.
         */
        synchronized void checkComplete() {
            synchronized (state) {
                if (state.queue == null) {
                    log.error("ManualZeroCmd checkComplete queue null");
                    return;
                }

                if (responseReceived != null && zeroResult != null) {
                    log.debug("ManualZeroCmd checkComplete both response and manual zero result received");
                    // Both halves must succeed and a stored calibrationResult must exist. That
                    // result may come from the current message or from an earlier one.
                    final boolean success = responseReceived && zeroResult && state.calibrationResult != null;
                    state.queue.onCmdResponse(CMD_KEY, CmdType.MAN_ZERO, success);
                } else if (zeroResult == null) {
                    log.debug("ManualZeroCmd checkComplete waiting on manual zero result");
                } else {
                    log.debug("ManualZeroCmd checkComplete waiting on response");
                }
            }
        }

        synchronized void setResponseReceived(boolean success) {
            responseReceived = success;
            checkComplete();
        }

        @NonNull
        @Override
        public CmdQueue.CmdSendResult sendReq() {
            final long startMs = TimeUtil.nowMs();
            synchronized (state) {
                if (state.pcc == null) {
                    log.error("ManualZeroCmd sendReq no pcc");
                    return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                }

                log.debug(">> PCC requestManualCalibration in ManualZeroCmd sendReq");
                // Calls the pcc with all three callbacks. A false return ends the command with
                // SEND_FAIL_DONE.
                final boolean sent = state.pcc.a(requestCallback, calibrationCallback, noOpCallback);
                final String sentStr = Logger2Util.successString(sent);
                final long elapsed = TimeUtil.elapsedMs(startMs);
                log.errorResult(sent, "ManualZeroCmd sendReq requestManualCalibration", sentStr,
                        "took", elapsed, "ms");

                return sent ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL_DONE;
            }
        }

        /**
         * Failure still passes the last stored calibrationResult, which can be non-null from an
         * earlier calibration.
         */
        @Override
        protected void onCmdFail() {
            log.error("<< QUEUE ManualZeroCmd onCmdFail");
            synchronized (state) {
                notifyManualZeroCalibrationResult(false, state.calibrationResult);
            }
        }

        @Override
        protected void onCmdRspOk(Object response) {
            log.debug("<< QUEUE ManualZeroCmd onCmdRspOk");
            synchronized (state) {
                notifyManualZeroCalibrationResult(true, state.calibrationResult);
            }
        }

        void notifyManualZeroCalibrationResult(final boolean success, @Nullable final CalibrationResult result) {
            log.errorResult(success, "notifyManualZeroCalibrationResult", result);

            if (calibrationListeners.isEmpty()) {
                return;
            }

            handler.post(new Runnable() {
                public void run() {
                    for (CalibrationListener listener : calibrationListeners) {
                        listener.onManualZeroCalibrationResult(success, result);
                    }
                }
            });
        }
    }

    /**
     * Finished by requestCallback alone. No crank parameter read-back is needed.
     */
    private class SetCrankLengthCmd extends CmdQueue.Cmd {

        @NonNull private final BigDecimal requestedLength; 

        SetCrankLengthCmd(@NonNull BigDecimal length) {
            // Its last constructor argument is 3, while the get and manual zero commands pass 1.
            super(CMD_KEY, CmdType.SET_CRANK, null, null, TIMEOUT_MS, 3);
            requestedLength = length;
        }

        synchronized void onRequestFinished(boolean success) {
            synchronized (state) {
                if (state.queue == null) {
                    log.error("SetCrankLengthCmd onRequestFinished queue null");
                    return;
                }
                log.debug("SetCrankLengthCmd onRequestFinished");
                // The request status alone decides success for this command.
                state.queue.onCmdResponse(CMD_KEY, CmdType.SET_CRANK, success);
            }
        }

        @NonNull
        @Override
        public CmdQueue.CmdSendResult sendReq() {
            synchronized (state) {
                if (state.pcc == null) {
                    log.error("SetCrankLengthCmd sendReq pcc null");
                    return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                }

                final long startMs = TimeUtil.nowMs();
                log.debug(">> PCC requestSetCrankParameters in SetCrankLengthCmd sendReq");
                // Always sends MANUAL_CRANK_LENGTH with the already rounded half-millimetre value.
                final boolean sent = state.pcc.a(AntPlusBikePowerPcc.CrankLengthSetting.MANUAL_CRANK_LENGTH,
                        requestedLength, requestCallback);
                final String sentStr = Logger2Util.successString(sent);
                final long elapsed = TimeUtil.elapsedMs(startMs);
                log.errorResult(sent, "SetCrankLengthCmd sendReq requestSetCrankParameters", sentStr, "took", elapsed, "ms");

                return sent ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL_DONE;
            }
        }

        @Override
        protected void onCmdFail() {
            log.error("<< QUEUE sendSetCrankLength onCmdFail");
            synchronized(state) {
                notifySetCrankLengthResponse(false, state.crankLength);
            }
        }

        @Override
        protected void onCmdRspOk(Object response) {
            log.debug("<< QUEUE sendSetCrankLength onCmdRspOk");
            synchronized (state) {
                // On success, the requested value becomes the stored length without waiting for
                // the device to report it back. getCrankLength returns it at once.
                state.crankLength = Length.fromMillimeters(requestedLength.doubleValue());
                notifySetCrankLengthResponse(true, state.crankLength);
            }
        }

        void notifySetCrankLengthResponse(final boolean success, @Nullable final Length fixedLength) {
            log.errorResult(success, "notifySetCrankLengthResponse", fixedLength);
            if (crankListeners.isEmpty()) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    for (CrankLengthListener listener : crankListeners) {
                        listener.onSetCrankLengthResponse(success, fixedLength);
                    }
                }
            });
        }
    }

    /**
     * Completes only after both the request status and crank parameters have arrived, in either
     * order.
     */
    private class GetCrankLengthCmd extends CmdQueue.Cmd {

        @Nullable Boolean responseReceived = null;
        @Nullable Boolean crankLengthReceived = null;

        GetCrankLengthCmd() {
            super(CMD_KEY, CmdType.GET_CRANK, null, null, TIMEOUT_MS,1);
        }

        synchronized void setCrankLengthReceived(boolean success) {
            crankLengthReceived = success;
            checkComplete();
        }

        synchronized void checkComplete() {
            synchronized (state) {
                if (state.queue == null) {
                    log.error("GetCrankLengthCmd checkComplete queue null");
                    return;
                }

                if (responseReceived != null && crankLengthReceived != null) {
                    log.debug("GetCrankLengthCmd checkComplete both response and crank length received");
                    // Requires both halves to succeed and a stored crankLength to exist.
                    final boolean success = responseReceived && crankLengthReceived && state.crankLength != null;
                    state.queue.onCmdResponse(CMD_KEY, CmdType.GET_CRANK, success);
                } else if (crankLengthReceived == null) {
                    log.debug("GetCrankLengthCmd checkComplete waiting on crank length");
                } else {
                    log.debug("GetCrankLengthCmd checkComplete waiting on response");
                }
            }
        }

        synchronized void setResponseReceived(boolean success) {
            responseReceived = success;
            checkComplete();
        }

        @NonNull
        @Override
        public CmdQueue.CmdSendResult sendReq() {
            final long startMs = TimeUtil.nowMs();
            synchronized (state) {
                if (state.pcc == null) {
                    log.error("GetCrankLengthCmd sendReq no pcc");
                    return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                }

                log.debug(">> PCC requestCrankParameters in GetCrankLengthCmd sendReq");
                // Calls the pcc with requestCallback and crankParamsCallback. The second callback
                // supplies the length half.
                final boolean sent = state.pcc.a(requestCallback, crankParamsCallback);
                final String sentStr = Logger2Util.successString(sent);
                final long elapsed = TimeUtil.elapsedMs(startMs);
                log.errorResult(sent, "GetCrankLengthCmd sendReq requestCrankParameters", sentStr, "took", elapsed, "ms");

                return sent ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL_DONE;
            }
        }

        /**
         * A failed get reports a null length rather than the last stored one, and it does not take
         * the state lock.
         */
        @Override
        protected void onCmdFail() {
            log.error("<< QUEUE GetCrankLengthCmd onCmdFail");
            notifyGetCrankLengthResponse(false, null);
        }

        @Override
        protected void onCmdRspOk(Object response) {
            log.debug("<< QUEUE GetCrankLengthCmd onCmdRspOk");
            synchronized (state) {
                notifyGetCrankLengthResponse(true, state.crankLength);
            }
        }

        /**
         * Called under the state lock on success. The listener loop runs later through handler.
         */
        void notifyGetCrankLengthResponse(final boolean success, @Nullable final Length crankLength) {
            log.errorResult(success, "notifyGetCrankLengthResponse", Logger2Util.successString(success), crankLength);
            if (crankListeners.isEmpty()) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    for (CrankLengthListener listener : crankListeners) {
                        listener.onGetCrankLengthResponse(success, crankLength);
                    }
                }
            });
        }
    }

    /**
     * Guarded by its own monitor. Every access in the outer class and its commands uses
     * synchronized (state).
     */
    private static class CrankState {
        /**
         * Non-null only between onDeviceConnected and stopQueue.
         */
        @Nullable CmdQueue queue;
        @Nullable Length crankLength;
        @Nullable CalibrationResult calibrationResult;

        @Nullable AntPlusBikePowerPcc pcc = null;
        /**
         * Null means no crank parameters have been seen yet. The outer class uses this to refuse
         * sets and to skip the support notification.
         */
        @Nullable Boolean setAllowed = null;

        /**
         * Set once by onCrankLengthSupportConfirmed and never cleared, so the delayed first get
         * happens at most once per instance.
         */
        boolean supportConfirmed = false;
    }


}
