/*
 * Drives a firmware upgrade over the firmware control point as a state machine that moves from
 * ready through download, restart, connection reconfirmation, flash initialisation and flash, then
 * back to ready. User calls, connection changes, routed response packets, download callbacks,
 * confirmation callbacks and a periodic poller all become Event values. handleEvent passes each
 * one to the current UpgradeState while holding the lock on the shared UpgradeData. States move on
 * through setState, and every return to ready goes through gotoReadyState, which clears the
 * firmware and download, stores the result and releases exclusive characteristic access.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLETimer;
import com.ralrevio.connector.firmware.Firmware;
import com.ralrevio.connector.firmware.FirmwareLocation;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.firmware.WBFirmwarePackage;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.firmware.response.FirmwareDeviceInfoPacket;
import com.ralrevio.connector.packets.firmware.response.FirmwareEndTransferResponsePacket;
import com.ralrevio.connector.packets.firmware.response.FirmwareInitTransferResponsePacket;
import com.ralrevio.connector.packets.info.FirmwareRevisionPacket;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.FirmwareDownload;
import com.ralrevio.connector.util.stats.UpgradeStats;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Gen2 Firmware Control Point Firmware upgrade helper.
 */
class FCP_HelperGen2 extends CharacteristicHelper2 {

    @NonNull
    private static final String TAG = "FCP_HelperGen2";

    /**
     * Its prefix is switched to the new state's name on each state change, so log lines show which
     * state wrote them.
     */
    @NonNull
    private final Logger2 log = new Logger2(TAG);

    /**
     * Capacity of the buffer each data packet is built in; sendDataPacket sends only the bytes the
     * firmware wrote, so a packet carries at most 20 bytes.
     */
    public static final int PACKET_SIZE = 20;

    //--------------------------------------------------------------------------------------------
    // Data members
    //--------------------------------------------------------------------------------------------

    @NonNull
    private final Context context;

    /**
     * Shared mutable upgrade state. Its monitor is the single lock for every read and write of it,
     * and handleEvent holds it while a state runs.
     */
    @NonNull
    private final UpgradeData state = new UpgradeData();

    /**
     * Started only after a successful end of transfer in the flash state.
     */
    @NonNull
    private final BTLETimer btleTimer;

    /**
     * setState starts this poller on entering any state whose isInProgress is true and stops it on
     * entering ready. Its tick count drives the every-fifth-tick progress logs and the restart
     * timeout, and its elapsed time is recorded as the upgrade duration.
     */
    @NonNull
    private final Poller timer = Poller.create(1000, TAG, new Runnable() {

        @Override
        public void run() {
            // Ticks go through handleEvent like any other event, so they take the state lock and
            // reach whichever state is current.
            handleEvent(Event.timer_tick);
        }
    });

    //--------------------------------------------------------------------------------------------
    // USER METHODS
    //--------------------------------------------------------------------------------------------

    /**
     * Requests that a new firmware upgrade install starts.
     *
     * @return FirmwareUpgradeResult
     */
    @Override
    @NonNull
    public FirmwareUpgradeResult startUpgrade(FirmwareVersion version) {
        // Every state answers user_upgrade with a non-null result, so result is never null here.
        FirmwareUpgradeResult result = handleEvent(Event.user_upgrade, version);
        // A successful start clears any result left from the previous run. A failure such as BUSY
        // or UPGRADE_ALREADY_IN_PROGRESS is stored so that getResult reports it, even though no
        // state change wrote it.
        if (result.isSuccess()) {
            setResult(null);
        } else {
            setResult(result);
        }
        return result;
    }

    /**
     * Requests that the current firmware upgrade procedure stops.
     */
    @Override
    public void cancelUpgrade() {
        log.debug("cancelFirmwareUpgrade");
        // The effect depends on the state: ready ignores a cancel, download cancels the transfer,
        // and the init, flash and reconfirm states also send the reboot opcode before returning to
        // ready.
        handleEvent(Event.user_cancel);
    }

    /**
     * Returns the current firmware upgrade progress percent.
     *
     * @return percent 0-100, -1 if there is no procedure in progress
     */
    @Override
    public int getProgressPercent() {
        // Reads under the state lock so the value matches the state current at that moment. Ready
        // returns -1, download returns its download percent, and every later state returns 100.
        synchronized (state) {
            return state.currentState.getProgressPercent();
        }
    }

    /**
     * Returns the current firmware progress detail.
     *
     * @return int -1 if N/A
     */
    @Override
    public int getProgressDetail() {
        // Ready and download return -1, flash returns the percent from the last progress-bearing
        // packet, and the init, restart and reconfirm states return 0.
        synchronized (state) {
            return state.currentState.getProgressDetail();
        }
    }

    /**
     * Returns the current firmware status.
     *
     * @return FirmwareUpgradeResult
     */
    @Override
    public FirmwareUpgradeResult getResult() {
        // Cleared by a successful startUpgrade, set by a failed start and by gotoReadyState when a
        // run ends, so it can be null while a run is going.
        synchronized (state) {
            return state.result;
        }
    }

    /**
     * Returns the current firmware procedure in progress status.
     *
     * @return boolean - false if no firmware procedures in progress or pending.
     */
    @Override
    public boolean isInProgress() {
        // True in every state except ready.
        synchronized (state) {
            return state.currentState.isInProgress();
        }
    }

    //--------------------------------------------------------------------------------------------
    // DEVICE METHODS
    //--------------------------------------------------------------------------------------------

    public FCP_HelperGen2(@NonNull Context context,
                          @NonNull CharacteristicHelper2.CharacteristicHost host,
                          FirmwareDeviceInfoPacket infoPacket,
                          FirmwareRevisionPacket revisionPacket) {

        // Binds this helper to the firmware control point type, which is also the characteristic
        // that requestExclusiveMode locks.
        super(host, BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT);

        this.context = context;
        // Built with 1000 and the tag; it is separate from the poller that drives state ticks.
        this.btleTimer = new BTLETimer(context, 1000, TAG);

        // The packets given at construction seed the cache, and processPacket replaces them when
        // newer ones arrive.
        state.infoPacket = infoPacket;
        state.revisionPacket = revisionPacket;

        // currentState already holds a ReadyState from its initializer, so setState sees the same
        // class, keeps that instance and leaves the poller alone. It only delivers entry, which
        // ready ignores.
        setState(new ReadyState());
    }

    @Override
    protected void onRelease() {
        // Nothing to do
    }

    /**
     * Called when the device is connected.
     */
    @Override
    protected void onDeviceConnected() {
        log.debug("onDeviceConnected");
        // Only the restart state acts on a connect; the other states ignore it or log it as
        // unexpected.
        handleEvent(Event.device_connected);
    }

    /**
     * Called when the device is disconnected.
     */
    @Override
    protected void onDeviceDisconnected() {
        log.debug("onDeviceNotConnected");
        // The download, init, flash and reconfirm states fail with DEVICE_CONNECTION_ERROR on a
        // disconnect. Ready ignores it, and restart ignores it while waiting for the device to
        // come back.
        handleEvent(Event.device_disconnected);
    }

    /**
     * Called to process any new packets received and routed to this characteristic.
     */
    @Override
    public void processPacket(@NonNull Packet packet) {

        // Response packets become events for the current state. Revision and device-info packets
        // are only cached for later requests and never reach a state, and any other packet type is
        // ignored.
        switch (packet.getType()) {

            case FCP_PacketResponsePacket:
                log.trace("processPacket", packet);
                handleEvent(Event.data_packet_req_rsp, packet);
                break;
            case FCPR_InitDataTansferPacket:
                log.trace("processPacket", packet);
                handleEvent(Event.init_transfer_req_rsp, packet);
                break;
            case FCPR_EndTransferPacket:
                log.trace("processPacket", packet);
                handleEvent(Event.end_transfer_req_rsp, packet);
                break;
            case FirmwareRevisionPacket:
                // The cached revision packet is what getCurrentFirmwareLocation reads to choose
                // the A or B side image.
                synchronized (state) {
                    state.revisionPacket = (FirmwareRevisionPacket) packet;
                }
                break;
            case FCPR_ReadDeviceInfoPacket:
                // The cached info packet is sent inside each init transfer request.
                synchronized (state) {
                    state.infoPacket = (FirmwareDeviceInfoPacket) packet;
                }
                break;
        }
    }

    //--------------------------------------------------------------------------------------------
    // INTERNAL
    //--------------------------------------------------------------------------------------------

    private enum Event {
        // generated by user
        user_upgrade, user_cancel,
        // generated internally
        timer_tick,
        // device notifications
        device_connected, device_disconnected,
        // move to state notifications
        entry,
        // download events
        download_progress, download_complete, download_failed,
        // device responses
        init_transfer_req_rsp, data_packet_req_rsp, end_transfer_req_rsp,
        // connection events
        confirmation_accepted, confirmation_failed,
    }

    /**
     * Holds everything shared between threads: the current state, the last result, the init retry
     * count, the running download, the cached device packets and the firmware being sent. firmware
     * and download act as single-slot reservations: each is filled only when null and cleared by
     * gotoReadyState, and download is also cleared on completion.
     */
    private class UpgradeData {
        FCP_HelperGen2.UpgradeState currentState = new ReadyState();
        FirmwareUpgradeResult result = null;
        /**
         * Counts failed init transfer responses in the current run and is reset only by
         * gotoReadyState.
         */
        int retryCount = 0;

        FirmwareDownload download = null;
        FirmwareDeviceInfoPacket infoPacket = null;
        FirmwareRevisionPacket revisionPacket = null;
        Firmware firmware = null;
    }

    /**
     * Every event passes through here, so state transitions never interleave. States call setState
     * and gotoReadyState from inside this lock, which works because Java monitors are re-entrant.
     * A callback therefore runs state code on its own thread while other events wait.
     */
    private FirmwareUpgradeResult handleEvent(Event event, Object... params) {
        synchronized (state) {
            // Ticks are not logged, since one arrives on every poller cycle.
            if (event != Event.timer_tick) log.trace("handleEvent", event, "in", state.currentState);
            return state.currentState.handleEvent(event, params);
        }
    }

    /**
     * Reserves the firmware control point under this helper's tag, plus the display control point
     * on devices with a display. With assertWithoutMutex true, a refused request throws
     * AssertionError instead of returning false. Ready passes false and turns a refusal into BUSY,
     * while reconfirm passes true when it retakes the lock after confirmation.
     */
    private boolean requestExclusiveMode(boolean assertWithoutMutex) {
        @NonNull
        CharacteristicHost host = getHelperHost();
        boolean requestedOk;
        if (host.getDeviceInfo().hasDisplay()) {
            requestedOk = requestExclusive(FCP_HelperGen2.TAG, BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT, BTLECharacteristic.Type.DISPLAY_CONTROL_POINT);
        } else {
            requestedOk = requestExclusive(FCP_HelperGen2.TAG, BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT);
        }
        log.debugOrError(requestedOk, "requestExclusiveMode assert=", assertWithoutMutex, "ok=", requestedOk);
        if (assertWithoutMutex && !requestedOk) throw new AssertionError();
        return requestedOk;
    }

    /**
     * Releases everything held under the tag. gotoReadyState passes false because it also runs
     * after the lock was already given up, for example when reconfirm fails after restart released
     * it for confirmation. The restart state passes true because the lock taken in ready is still
     * held at that point.
     */
    private boolean releaseExclusiveMode(boolean assertWithoutMutex) {
        boolean releaseOk = releaseExclusive(FCP_HelperGen2.TAG);
        log.debugOrError(releaseOk, "releaseExclusiveMode assert=", assertWithoutMutex, "ok=", releaseOk);
        if (assertWithoutMutex && !releaseOk) throw new AssertionError();
        return releaseOk;
    }

    private CharacteristicHelper2.CharacteristicHost getHelperHost() {
        return getHost();
    }

    /**
     * Replaces the current state only when the new one is of a different class, so re-entering the
     * same kind of state keeps the existing instance and its progress fields. On a real change the
     * poller follows isInProgress of the new state. entry is delivered to newState in both cases.
     */
    private void setState(FCP_HelperGen2.UpgradeState newState) {
        synchronized (state) {
            FCP_HelperGen2.UpgradeState oldState = state.currentState;
            final boolean changedState;
            if (oldState.getClass().equals(newState.getClass())) {
                changedState = false;
            } else {
                changedState = true;
                state.currentState = newState;
            }
            if (changedState) {
                log.debug("setState", oldState, ">>", newState);
                // From here on, log lines carry the new state's name.
                log.setPrefix(newState.toString());

                if (newState.isInProgress()) {
                    timer.start();
                } else {
                    timer.stop();
                }
            }
            newState.handleEvent(Event.entry);
        }
    }

    //--------------------------------------------------------------------------------------------
    // INSTALL AND RESTART
    //--------------------------------------------------------------------------------------------

    private FirmwareUpgradeResult prepareRestart(File file) {
        // Builds the firmware to send from a file already on disk and stores it in state.firmware.
        // It needs a connection and an A or B location, because the package is built for the side
        // given by the current location: A_SIDE calls create(file, true) and B_SIDE calls
        // create(file, false). Each failure maps to its own result, and nothing is stored unless
        // SUCCESS is returned.
        log.debug("prepareRestart", file);

        if (getHelperHost().isConnected()) {
            FirmwareLocation fl = getCurrentFirmwareLocation();

            // The cached location, which is UNKNOWN when no revision packet was seen, is resolved
            // before the A/B check. Anything that does not resolve to A_SIDE or B_SIDE gives
            // INVALID_TARGET_LOCATION_AB.
            fl = fl.resolve();

            if (fl == FirmwareLocation.A_SIDE || fl == FirmwareLocation.B_SIDE) {
                WBFirmwarePackage fp = WBFirmwarePackage.create(file, fl == FirmwareLocation.A_SIDE);
                if (fp != null) {
                    log.debug("upgradeFirmware package creation from file OK", fl);

                    // The encrypted image is preferred; the plain one is used only when the
                    // package has no encrypted image.
                    Firmware firmware = fp.getEncryptedFirmware();

                    if (firmware == null) {
                        log.error("prepareRestart encrypted not found, using plain");
                        firmware = fp.getPlainFirmware();
                    }

                    FirmwareUpgradeResult result;

                    if (firmware != null) {
                        boolean firmwareSet;

                        // Checks and fills the firmware slot in one locked step, so a second
                        // preparation while one image is held fails with
                        // UPGRADE_ALREADY_IN_PROGRESS instead of replacing the image in use.
                        synchronized (state) {
                            firmwareSet = state.firmware == null;
                            if (firmwareSet) state.firmware = firmware;
                        }

                        if (firmwareSet) {
                            // reset() is called only on the image just stored, before any init
                            // request reads its size and CRC.
                            firmware.reset();
                            result = FirmwareUpgradeResult.SUCCESS;
                        } else {
                            log.error("prepareRestart firmware procedure already in progress");
                            result = FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                        }

                    } else {
                        log.error("prepareRestart neither encrypted not plain firmware found");
                        result = FirmwareUpgradeResult.FIRMWARE_MISSING_ERROR;
                    }

                    return result;

                } else {
                    log.error("prepareRestart package creation from file FAILED", file);
                    return FirmwareUpgradeResult.FIRMWARE_PARSE_ERROR;
                }

            } else {
                log.error("prepareRestart invalid target firmware location", fl);
                return FirmwareUpgradeResult.INVALID_TARGET_LOCATION_AB;
            }

        } else {
            log.error("prepareRestart device is not connected");
            return FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR;
        }
    }

    /**
     * Reads the cached revision packet. Without one the location is UNKNOWN, which prepareRestart
     * then rejects unless resolve maps it to a side.
     */
    private FirmwareLocation getCurrentFirmwareLocation() {
        synchronized (state) {
            if (state.revisionPacket != null) {
                return state.revisionPacket.getFirmwareLocation();
            } else {
                log.error("getCurrentFirmwareLocation FirmwareRevisionPacket not found");
                return FirmwareLocation.UNKNOWN;
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // CONFIRMATION
    //--------------------------------------------------------------------------------------------

    private final ConfirmConnection.Listener confirmationListener = new ConfirmConnection.Listener() {

        // A timeout raises no event, and the reconfirm state has no timeout of its own, so it
        // waits for a state change callback, a disconnect or a cancel.
        @Override
        public void onConfirmationTimeout() {
            // Ignore
        }

        @Override
        public void onConfirmationProcedureStateChange(ConfirmConnection.State cstate, ConfirmConnection.Error cerror) {
            log.debug("onConfirmationProcedureStateChange", cstate, cerror);
            // Only final outcomes become events: ACCEPTED resumes the upgrade, while REJECTED and
            // FAILED both become confirmation_failed, and intermediate states are ignored. Only
            // the reconfirm state acts on these events; ready ignores an accepted one and logs a
            // failed one, and the other states log both as unexpected.
            switch (cstate) {

                case ACCEPTED: // State before starting firmware upgrade
                    handleEvent(Event.confirmation_accepted);
                    break;

                case REJECTED: // Aborting firmware upgrade
                    handleEvent(Event.confirmation_failed);
                    break;

                case FAILED:
                    handleEvent(Event.confirmation_failed);
                    break;

                case READY:
                    break;  // Ignored

                case WAITING_SETUP:
                    break;  // Ignored

                case WAITING_USER_CONFIRMATION:
                    break;  // Ignored

            }
        }

    };

    //--------------------------------------------------------------------------------------------
    // NETWORK
    //--------------------------------------------------------------------------------------------

    private FirmwareUpgradeResult startDownload(String url, File file) {
        // Creates a download of url into file whose listener feeds progress, completion and
        // failure back as events, then reserves state.download for it. If a download is already
        // held, the new one is never started and UPGRADE_ALREADY_IN_PROGRESS is returned. If
        // start() fails, the download stays in the slot, and the caller's gotoReadyState clears
        // and cancels it.
        log.debug("startDownload", url, file);

        FirmwareDownload download = new FirmwareDownload(url, file, context,
                new FirmwareDownload.Listener() {

                    @Override
                    public void onDownloadComplete(@NonNull FirmwareDownload download, @NonNull File file) {
                        log.debug("onDownloadComplete", file);
                        handleEvent(Event.download_complete, file);
                    }

                    @Override
                    public void onDownloadFailed(@NonNull FirmwareDownload download, @NonNull AsyncDownload.AsyncDownloadError result) {
                        log.debug("onDownloadFailed", result);

                        // CANCELLED raises no event, because every path that cancels a download
                        // has already left the download state or is leaving it through
                        // gotoReadyState. Timeouts and connection errors share
                        // DOWNLOAD_CONNECTION_ERROR, and any other error value raises nothing.
                        switch (result) {
                            case CANCELLED:
                                break;

                            case CONNECTION_TIMEOUT:
                            case CONNECTION_ERROR:
                                handleEvent(Event.download_failed, FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR);
                                break;

                            case SERVER_ERROR:
                                handleEvent(Event.download_failed, FirmwareUpgradeResult.DOWNLOAD_SERVER_ERROR);
                                break;
                        }
                    }

                    @Override
                    public void onDownloadProgressChanged(@NonNull FirmwareDownload download, int percent) {
                        log.debug("onDownloadProgressChanged", percent);
                        // The percent is boxed into the event arguments, and the download state
                        // reads it back as an Integer.
                        handleEvent(Event.download_progress, percent);
                    }

                });

        final boolean downloadStartedOk;

        synchronized (state) {
            downloadStartedOk = state.download == null;
            if (downloadStartedOk) state.download = download;
        }

        if (downloadStartedOk) {
            // A start() that reports failure is returned as DOWNLOAD_SERVER_ERROR, whatever the
            // cause.
            boolean requestedOk = download.start().isSuccess();

            if (requestedOk) {
                return FirmwareUpgradeResult.SUCCESS;
            } else {
                log.error("startDownload the request to start download FAILED");
                return FirmwareUpgradeResult.DOWNLOAD_SERVER_ERROR;
            }

        } else {
            log.error("startDownload download already in progress");
            return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
        }
    }

    /**
     * Ends a run with any outcome. The state switches first, so the poller stops and later events
     * see ready. Then, in one locked step, the firmware and download slots are cleared, the result
     * is stored and the retry count is reset. The taken download is cancelled, the result name is
     * recorded in the upgrade stats and exclusive access is released without asserting. In the
     * download and later states, callers send notifyUpgradeFailed themselves before calling this.
     */
    private void gotoReadyState(FirmwareUpgradeResult result) {
        log.debugOrError(result.isSuccess(), "gotoReadyState", result);
        setState(new ReadyState());

        FirmwareDownload download = null;

        synchronized (state) {
            state.firmware = null;
            download = state.download;
            state.download = null;
            state.result = result;
            state.retryCount = 0;
        }

        // A download already cleared on completion is null here, so only a running one is
        // cancelled, and its CANCELLED callback raises no event.
        if (download != null) download.cancel();

        UpgradeStats.recordResult(context, getHost().getDeviceInfo(), result.name());
        releaseExclusiveMode(false);
    }

    //--------------------------------------------------------------------------------------------
    // DATA PACKET
    //--------------------------------------------------------------------------------------------

    @Nullable
    private Integer sendDataPacket(Firmware firmware) {
        // Builds one data packet: the firmware writes its next chunk into a 20-byte buffer and
        // returns the opcode. Opcodes 4 to 7 are sent; any other value logs an error, sends
        // nothing and returns null. Only opcode 5 yields the firmware's progress percent and the
        // others return null, so null means either no new progress or nothing sent.
        ByteBuffer dataPacketBuffer = ByteBuffer.allocate(PACKET_SIZE);
        assert dataPacketBuffer != null;

        assert firmware != null;

        byte dataPacketType = firmware.nextDataPacket(dataPacketBuffer);

        // Opcodes 4 to 7 are data packets, only opcode 5 reports a new progress value
        switch(dataPacketType) {
            case 4:
            case 5:
            case 6:
            case 7:
                break;

            default:
                log.error("sendDataPacket unexpected opcode", (int) dataPacketType, dataPacketType);
                return null;
        }

        final Integer newProgress;

        if (dataPacketType == 5) {
            newProgress = firmware.getProgressPercent();
        } else {
            newProgress = null;
        }

        // Copies exactly the bytes written: if the firmware wrote 17 bytes, position is 17 and a
        // 17-byte array is sent, not the full 20. The rewind goes through the Buffer type, which
        // keeps the call bound to Buffer.position(int) rather than to ByteBuffer's covariant
        // override found only on newer Java runtimes.
        final byte[] dataPacketBytes = new byte[dataPacketBuffer.position()];
        ((Buffer) dataPacketBuffer).position(0);
        for (int ii = 0; ii < dataPacketBytes.length; ++ii) dataPacketBytes[ii] = dataPacketBuffer.get();

        sendPacket(dataPacketBytes, Packet.Type.FCP_DataPacket);

        return newProgress;
    }

    //--------------------------------------------------------------------------------------------
    // MESSAGES
    //--------------------------------------------------------------------------------------------

    private void sendInitTransferRequest() {
        // Sends the init request built from the prepared firmware's size and CRC and the cached
        // device info packet. state.firmware must already be set by prepareRestart, and every
        // state that calls this is reached only after that has succeeded.
        log.debug("sendInitTransferRequest");

        FirmwareDeviceInfoPacket infoPacket;
        Firmware firmware;
        synchronized (state) {
            infoPacket = state.infoPacket;
            firmware = state.firmware;
        }
        sendPacket(FirmwareInitTransferResponsePacket.encodeRequest(firmware.getSize(), firmware.getCrc(), infoPacket), Packet.Type.FCPR_InitDataTansferPacket);
    }

    private void sendRebootRequest() {
        log.debug("sendRebootRequest");
        // Sends the single opcode 8 as a reboot packet; it is used on cancel from the
        // device-facing states and after every end transfer response.
        sendOpcode((byte) 8, Packet.Type.FCP_RebootPacket);
    }

    //--------------------------------------------------------------------------------------------
    // PROGRESS / STATUS
    //--------------------------------------------------------------------------------------------

    private void setResult(FirmwareUpgradeResult result) {
        // Written only by startUpgrade; run outcomes are stored by gotoReadyState directly.
        synchronized (state) {
            state.result = result;
        }
    }

    //--------------------------------------------------------------------------------------------
    // INTERNAL UPGRADE STATES
    //--------------------------------------------------------------------------------------------

    private abstract class UpgradeState {
        /**
         * Each state answers every event. The return value matters only for user_upgrade and the
         * download state's cancel, and is null otherwise.
         */
        abstract FirmwareUpgradeResult handleEvent(Event event, Object... args);

        abstract int getProgressPercent();

        abstract int getProgressDetail();

        /**
         * Only ready overrides this to false, so the poller runs in every other state.
         */
        boolean isInProgress() {
            return true;
        }

        ;

        public abstract String toString();
    }

    private class ReadyState extends UpgradeState {

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {
                // Starts a run by taking exclusive access first, and refuses with BUSY, without
                // any state change, when that access is held elsewhere. If the version's file
                // already exists, the firmware is prepared from it at once; otherwise it is first
                // downloaded to that same path.
                case user_upgrade: {
                    FirmwareUpgradeResult result;

                    boolean requestedOk = requestExclusiveMode(false);
                    if (requestedOk) {

                        FirmwareVersion version = (FirmwareVersion) args[0];
                        File file = version.getFile(context, FirmwareVersion.FirmwareFileType.WFFIRMWARE);
                        // A file already present at the version's path skips the download.
                        boolean restartRequired = file.isFile();

                        if (restartRequired) {
                            result = prepareRestart(file);
                            if (result.isSuccess()) {
                                // Download progress is reported as complete at once, since nothing
                                // has to be fetched.
                                notifyDownloadProgress(100, true);

                                // Devices with a display start the transfer on the current link.
                                // Others have their connection reset, and the transfer starts from
                                // the restart state once they reconnect.
                                if (getHost().getDeviceInfo().hasDisplay()) {
                                    sendInitTransferRequest();
                                    setState(new InitFlashState());
                                } else {
                                    resetConnection(TAG + " DOWNLOAD NOT NEEDED");
                                    notifyUpgradeProgress(0, false);
                                    setState(new RestartState());
                                }
                            } else {
                                log.error("prepareRestart FAILED", result);
                                gotoReadyState(result);
                            }

                        } else {
                            String url = version.getUrl(FirmwareVersion.FirmwareFileType.WFFIRMWARE);
                            result = startDownload(url, file);
                            if (result.isSuccess()) {
                                setState(new DownloadState());
                            } else {
                                log.error("startDownload FAILED", result);
                                gotoReadyState(result);
                            }
                        }

                    } else {
                        result = FirmwareUpgradeResult.BUSY;
                    }
                    return result;
                }

                // Events that can arrive harmlessly while idle are ignored, and those that imply a
                // run in progress are logged as errors; neither changes the state.
                case user_cancel:
                case device_connected:
                case device_disconnected:
                case confirmation_accepted:
                    log.verbose("Ignoring event", event, "in state", this);
                    break;

                case download_progress:
                case download_complete:
                case download_failed:
                case timer_tick:
                case init_transfer_req_rsp:
                case data_packet_req_rsp:
                case end_transfer_req_rsp:
                case confirmation_failed:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case entry:
                    break;
            }

            return null;
        }

        @Override
        int getProgressPercent() {
            return -1;
        } // -1 = not started

        @Override
        int getProgressDetail() {
            return -1;
        } // -1 = not started

        @Override
        boolean isInProgress() {
            return false;
        }

        @Override
        public String toString() {
            return "READY";
        }
    }

    private class DownloadState extends UpgradeState {

        /**
         * Last percent reported by the download, read by getProgressPercent.
         */
        private int progress = 0;

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {
                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                // Returns USER_CANCELLED directly, whereas the other states' cancel returns null.
                case user_cancel: {
                    FirmwareDownload download;
                    synchronized (state) {
                        download = state.download;
                    }
                    download.cancel();
                    notifyUpgradeFailed(FirmwareUpgradeResult.USER_CANCELLED);
                    gotoReadyState(FirmwareUpgradeResult.USER_CANCELLED);
                    return FirmwareUpgradeResult.USER_CANCELLED;
                }

                case timer_tick:
                    // Logs on every fifth tick as a heartbeat while waiting; the later states use
                    // the same pattern.
                    if (timer.getTickCount() % 5 == 0) {
                        log.debug("Still DOWNLOADING...");
                    }
                    break;

                case download_progress:
                    // Notifies only on change: callbacks of 10, 10 and 11 produce notifications
                    // for 10 and 11.
                    int newProgress = (Integer) args[0];
                    if (newProgress != progress) {
                        progress = newProgress;
                        notifyDownloadProgress(progress, false);
                    }
                    break;

                case download_complete:
                    File file = (File) args[0];

                    // Clears the slot before preparing the firmware, so a later gotoReadyState
                    // does not cancel a download that has already finished.
                    synchronized (state) {
                        state.download = null;
                    }

                    // Follows the same path as the local-file case in ready, except that failures
                    // are also reported to the listener.
                    FirmwareUpgradeResult result = prepareRestart(file);

                    if (result.isSuccess()) {
                        progress = 100;
                        notifyDownloadProgress(progress, true);

                        if (getHost().getDeviceInfo().hasDisplay()) {
                            sendInitTransferRequest();
                            setState(new InitFlashState());
                        } else {
                            resetConnection(TAG + " DOWNLOAD COMPLETE");
                            notifyUpgradeProgress(0, false);
                            setState(new RestartState());
                        }
                    } else {
                        log.error("prepareRestart FAILED", result);
                        notifyUpgradeFailed(result);
                        gotoReadyState(result);
                    }
                    break;

                case download_failed:
                    // The argument is the result that the listener in startDownload mapped from
                    // the download error.
                    result = (FirmwareUpgradeResult) args[0];
                    notifyUpgradeFailed(result);
                    gotoReadyState(result);
                    break;

                case device_connected:
                    log.verbose("Ignoring event", event, "in state", this);
                    break;

                case device_disconnected:
                    notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    break;

                case init_transfer_req_rsp:
                case data_packet_req_rsp:
                case end_transfer_req_rsp:
                case confirmation_accepted:
                case confirmation_failed:
                    log.error("Unexpected event", event, "in state", this);
                    break;
            }

            return null;
        }

        @Override
        int getProgressPercent() {
            return progress;
        }

        @Override
        int getProgressDetail() {
            return -1;
        }

        @Override
        public String toString() {
            return "DOWNLOAD";
        }
    }

    private class InitFlashState extends UpgradeState {

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {
                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                case user_cancel:
                    // Once the device is involved, a cancel sends the reboot opcode before
                    // returning to ready.
                    sendRebootRequest();
                    notifyUpgradeFailed(FirmwareUpgradeResult.USER_CANCELLED);
                    gotoReadyState(FirmwareUpgradeResult.USER_CANCELLED);
                    break;

                case timer_tick:
                    if (timer.getTickCount() % 5 == 0) {
                        log.debug("Still INITIALIZING FLASH...");
                    }
                    break;

                case device_disconnected:
                    notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    break;

                case init_transfer_req_rsp:
                    // Handles the device's answer to the init request. On success it applies any
                    // bootload command version to the firmware, checks encryption support, and
                    // sends the first data packet before switching to flash.
                    FirmwareInitTransferResponsePacket response = (FirmwareInitTransferResponsePacket) args[0];

                    Firmware firmware;
                    synchronized (state) {
                        firmware = state.firmware;
                    }

                    if (response.isSuccess()) {
                        log.debug("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket OK");

                        if (response.hasBootloadCommandVersion()) {
                            log.debug("setBootloadCommandVersion", response.getBootloadCommandVersion());
                            firmware.setBootloadCommandVersion(response.getBootloadCommandVersion());
                        }

                        // A device that asks for encryption but reports no support ends the run
                        // with ENCRYPTED_NOT_SUPPORTED after its connection is reset.
                        if (response.isEncryptedRequested() && !response.isEncryptionSupported()) {
                            log.error("device does not support encrypted firmware");
                            resetConnection(TAG + " ENCRYPTED_NOT_SUPPORTED");

                            notifyUpgradeFailed(FirmwareUpgradeResult.ENCRYPTED_NOT_SUPPORTED);
                            gotoReadyState(FirmwareUpgradeResult.ENCRYPTED_NOT_SUPPORTED);

                        } else {
                            // The first packet is sent here; FlashState sends each following one
                            // as data_packet_req_rsp responses arrive.
                            sendDataPacket(firmware);
                            setState(new FlashState());
                        }

                    } else {
                        synchronized (state) {
                            // The pre-increment allows two resends: failures one and two resend
                            // the request, and the third makes retryCount 3, which is above 2, so
                            // the run ends with DEVICE_ERROR.
                            if (++state.retryCount > 2) {
                                log.error("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket FAILED - done");
                                notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_ERROR);
                                gotoReadyState(FirmwareUpgradeResult.DEVICE_ERROR);
                            } else {
                                log.warning("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket FAILED - retry");
                                sendInitTransferRequest();
                                timer.start();
                            }
                        }
                    }
                    break;

                case data_packet_req_rsp:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case end_transfer_req_rsp:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case download_progress:
                case download_complete:
                case download_failed:
                case device_connected:
                case confirmation_accepted:
                case confirmation_failed:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case entry:
                    break;
            }

            return null;
        }

        /**
         * The percent stays at 100 from the download phase, and the detail stays at 0 until
         * flashing reports progress.
         */
        @Override
        int getProgressDetail() {
            return 0;
        }

        @Override
        int getProgressPercent() {
            return 100;
        }

        @Override
        public String toString() {
            return "INIT_FLASH";
        }
    }

    private class FlashState extends UpgradeState {

        /**
         * Last progress-bearing percent reported during flashing, exposed as the progress detail.
         */
        private int progress = 0;

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                case user_cancel:
                    sendRebootRequest();
                    notifyUpgradeFailed(FirmwareUpgradeResult.USER_CANCELLED);
                    gotoReadyState(FirmwareUpgradeResult.USER_CANCELLED);
                    break;

                case timer_tick:
                    if (timer.getTickCount() % 5 == 0) {
                        log.debug("Still FLASHING...");
                    }
                    break;

                case device_disconnected:
                    notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    break;

                case data_packet_req_rsp: {
                    Firmware firmware;
                    synchronized (state) {
                        firmware = state.firmware;
                    }

                    // Sending is paced by the device: one packet goes out per data_packet_req_rsp.
                    // After the last one, nothing is sent and the state waits for
                    // end_transfer_req_rsp.
                    if (firmware.hasMoreData()) {
                        Integer newProgress = sendDataPacket(firmware);
                        // Progress changes only on opcode 5 packets, and the listener is told only
                        // when it differs from the last value.
                        if (newProgress != null && newProgress != progress) {
                            progress = newProgress;
                            notifyUpgradeProgress(progress, false);
                        }
                    } else {
                        log.debug("firmware has no more data");
                    }
                    break;
                }

                case end_transfer_req_rsp:
                    FirmwareEndTransferResponsePacket response = (FirmwareEndTransferResponsePacket) args[0];
                    // The reboot request is sent whether the end transfer succeeded or failed.
                    sendRebootRequest();

                    if (response.isSuccess()) {
                        // On success, the poller's elapsed time is recorded as the upgrade
                        // duration, 100 percent complete is reported and the BTLE timer is started
                        // before returning to ready with SUCCESS.
                        UpgradeStats.recordDuration(context, getHost().getDeviceInfo(), timer.getElapsedMs());
                        notifyUpgradeProgress(100, true);
                        btleTimer.start(1000);
                        gotoReadyState(FirmwareUpgradeResult.SUCCESS);
                    } else {
                        log.error("FCPR_EndTransferPacket failed");
                        notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_ERROR);
                        gotoReadyState(FirmwareUpgradeResult.DEVICE_ERROR);
                    }
                    break;

                case init_transfer_req_rsp:
                case download_progress:
                case download_complete:
                case download_failed:
                case device_connected:
                case confirmation_accepted:
                case confirmation_failed:
                    log.error("Unexpected event", event, "in state", this);
                    break;

            }

            return null;
        }

        @Override
        int getProgressDetail() {
            return progress;
        }

        @Override
        int getProgressPercent() {
            return 100;
        }

        @Override
        public String toString() {
            return "FLASH";
        }
    }

    /**
     * Restart timeout counted in poller ticks and compared with the tick count in the restart
     * state.
     */
    private static final long RESTART_TIMEOUT = 30;

    private class RestartState extends UpgradeState {

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {

                case user_cancel:
                    notifyUpgradeFailed(FirmwareUpgradeResult.USER_CANCELLED);
                    gotoReadyState(FirmwareUpgradeResult.USER_CANCELLED);
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                case timer_tick: {

                    // With RESTART_TIMEOUT at 30, tick 25 only logs, while tick 30 reaches the
                    // limit and ends the run with DEVICE_CONNECTION_ERROR if the device has not
                    // reconnected.
                    long elapsed = timer.getTickCount();

                    if (elapsed % 5 == 0) {
                        log.debug("Still RESTARTING...");
                    }

                    if (elapsed >= RESTART_TIMEOUT) {
                        log.error("TIMEOUT");
                        notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                        gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    }
                    break;
                }

                case device_connected:
                    // On reconnect, a device without a ConfirmConnection capability goes straight
                    // to the init request. Otherwise exclusive access is released, with an
                    // assertion that the release worked, this helper listens for the confirmation
                    // outcome, and the reconfirm state waits for it.
                    ConfirmConnection cc = (ConfirmConnection) getHelperHost().getCapability(Capability.CapabilityType.ConfirmConnection);

                    if (cc == null) {
                        sendInitTransferRequest();
                        setState(new InitFlashState());
                    } else {
                        releaseExclusiveMode(true);
                        cc.addListener(confirmationListener);
                        cc.startConfirmation();
                        setState(new ReconfirmState());
                    }
                    break;

                case device_disconnected:
                    // Only a connect, a cancel or the timeout moves this state on; disconnects are
                    // ignored.
                    log.verbose("Ignoring event", event, "in state", this);
                    break;

                case download_progress:
                case download_complete:
                case download_failed:
                case data_packet_req_rsp:
                case init_transfer_req_rsp:
                case end_transfer_req_rsp:
                case confirmation_accepted:
                case confirmation_failed:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case entry:
                    break;
            }

            return null;
        }

        @Override
        int getProgressDetail() {
            return 0;
        }

        @Override
        int getProgressPercent() {
            return 100;
        }

        @Override
        public String toString() {
            return "RESTART";
        }
    }

    /**
     * Waits for the connection confirmation started by the restart state. It has no timeout of its
     * own, so it leaves only on a confirmation outcome, a disconnect or a cancel.
     */
    private class ReconfirmState extends UpgradeState {

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object... args) {
            switch (event) {

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                case timer_tick:
                    if (timer.getTickCount() % 5 == 0) {
                        log.debug("Still RECONFIRMING_CONNECTION...");
                    }
                    break;

                case device_connected:
                case download_progress:
                case download_complete:
                case download_failed:
                case init_transfer_req_rsp:
                case data_packet_req_rsp:
                case end_transfer_req_rsp:
                    log.error("Unexpected event", event, "in state", this);
                    break;

                case confirmation_accepted:
                    // Retakes the exclusive access released for confirmation, throwing
                    // AssertionError if it is refused, then starts the init transfer.
                    requestExclusiveMode(true);
                    sendInitTransferRequest();
                    setState(new InitFlashState());
                    break;

                case confirmation_failed:
                    // Rejection and failure of the confirmation both end the run as
                    // DEVICE_CONNECTION_ERROR.
                    notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    break;

                case device_disconnected:
                    notifyUpgradeFailed(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    gotoReadyState(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR);
                    break;

                case user_cancel:
                    sendRebootRequest();
                    notifyUpgradeFailed(FirmwareUpgradeResult.USER_CANCELLED);
                    gotoReadyState(FirmwareUpgradeResult.USER_CANCELLED);
                    break;

                case entry:
                    break;
            }

            return null;
        }

        @Override
        int getProgressDetail() {
            return 0;
        }

        @Override
        int getProgressPercent() {
            return 100;
        }

        @Override
        public String toString() {
            return "CONF_CONN";
        }
    }
}
