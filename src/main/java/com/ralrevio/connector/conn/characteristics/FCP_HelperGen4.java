/*
 * Runs a firmware upgrade of a connected Bluetooth LE device as a state machine. The image comes
 * from a local file or a download, and dual-bank devices are first rebooted into DFU mode. The
 * image is then streamed in 20-byte packets and validated. Every input (user calls, download
 * callbacks, response packets, connection changes and pollTimer ticks) becomes an Event for
 * handleEvent, which runs the current FirmwareState's handler under the sharedState lock. Handlers
 * queue requests through the send helpers and move on by building the next state and passing it to
 * setState. Each state constructor restarts pollTimer, and an UpgradeSession carries the download,
 * image and retry count from state to state.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.ByteHelper;
import com.ralrevio.connector.capabilities.BatteryCapability;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_InitDfuParamsPacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_RecieveFirmwareImagePacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_ReportReceivedSizePacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_StartDfuPacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToDfuModePacket;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.connector.util.stats.FirmwareUpgradeStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The singleBank flag splits the flow in two. Single-bank devices go straight to the DFU start
 * command from ReadyState or DownloadingState. Dual-bank devices first get a go-to-DFU request,
 * then RestartingState reboots them, and WaitDfuCharsState waits for the DFU characteristics
 * before the same DFU start command is sent.
 */
class FCP_HelperGen4 extends CharacteristicHelper2 {

    /**
     * Control commands and opcodes go to this control-point characteristic. The image size, init
     * data and image chunks go to the packet characteristic below (see sendImageSize and
     * sendDfuDataPacket).
     */
    @NonNull
    private static final BTLECharacteristic.Type dfuControlPointCharacteristic = BTLECharacteristic.Type.WAHOO_DFU_CONTROL_POINT;
    @NonNull
    private static final BTLECharacteristic.Type dfuPacketCharacteristic = BTLECharacteristic.Type.WAHOO_DFU_PACKET;

    @NonNull
    private static final Logger2 log = new Logger2("FCP_HelperGen4");

    /**
     * Field initializers, including pollTimer, run before this body. That order is what lets the
     * SharedState built here create its initial ReadyState, whose base constructor restarts and
     * then stops the timer.
     */
    public FCP_HelperGen4(@NonNull Context context, boolean singleBank,
                          @NonNull CharacteristicHost host) {
        // The base helper is bound to the DFU control point in single-bank mode and to the
        // firmware control point otherwise. The one-byte write overloads used for the go-to-DFU
        // and reboot requests carry no characteristic argument.
        super(host, singleBank ? dfuControlPointCharacteristic
                : BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT);
        this.context = context;
        this.singleBank = singleBank;
        this.sharedState = new SharedState();
    }

    @Override
    protected void onDeviceConnected() {
        // Connection changes drive several transitions. RestartingState and RecoveringState wait
        // for them, and WaitDfuCharsState uses device_connected to decide whether DFU mode was
        // reached.
        handleEvent(Event.device_connected);
    }

    @Override
    protected void onDeviceNotConnected() {
        log.debug("onDeviceNotConnected");
        handleEvent(Event.device_disconnected);
    }

    @Override
    protected void onFirmwareReset() {
    }


    /**
     * These timeouts are counted in pollTimer ticks. At the 1000 ms pollIntervalMs, 60, 20 and 30
     * ticks are roughly 60, 20 and 30 seconds. FlashingState shortens the interval, but the next
     * state's constructor restores pollIntervalMs before any of these limits are checked.
     */
    private static final long dfuModeTimeoutTicks = 60;
    private static final int disconnectTimeoutTicks = 20;
    private static final long commandTimeoutTicks = 30;
    private static final int pollIntervalMs = 1000;

    /**
     * At most one 20-byte chunk is queued per tick, so the send rate is capped at about 2500 bytes
     * per second. For example, a 100000-byte image needs 5000 chunks, which takes at least 40
     * seconds of flashing.
     */
    private static final int flashPollMs = 8;

    /**
     * Status logging happens every fifth tick in several states. WaitCommandResponseState also
     * uses this period to re-send the receive-firmware-image request.
     */
    private static final int statusLogTicks = 5;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // State

    @NonNull
    private final Poller pollTimer = Poller.create(pollIntervalMs, "FCP_HelperGen4", new Runnable() {
        // This runs on the poller's own thread. Each tick becomes a timer_tick event, serialized
        // with every other event by the sharedState lock taken in handleEvent.
        @Override
        public void run() {
            handleEvent(Event.timer_tick);
        }
    });

    /**
     * The context is needed to locate the cached firmware file, to construct the Downloader and to
     * record upgrade statistics.
     */
    @NonNull
    private final Context context;

    private final boolean singleBank;

    /**
     * It is incremented once before every DFU data packet, so the first packet gets 1. It is never
     * reset in this code, so numbering continues across later upgrades on the same helper.
     */
    @NonNull
    private final AtomicInteger packetSequence = new AtomicInteger(0);

    /**
     * Arguments travel in handleEvent's varargs by event. user_upgrade carries a FirmwareVersion,
     * download_progress an Integer, download_complete a File, download_failed a Result and
     * command_response_received a Packet. The other events carry nothing.
     */
    private enum Event {
        user_cancel, user_upgrade, dfu_characteristics_received, device_connected, device_disconnected, download_progress, download_complete, download_failed, timer_tick, command_response_received
    }

    /**
     * Result records exactly where an upgrade ended and maps that onto the coarser
     * FirmwareUpgradeResult reported to callers. Its name() becomes the statistics tag in
     * ReadyState, so distinct constants stay distinguishable there even when they share a
     * FirmwareUpgradeResult. For example, all five CANCEL_* constants map to USER_CANCELLED.
     */
    private enum Result {
        INSUFFICIENT_BATTERY(FirmwareUpgradeResult.INSUFFICIENT_BATTERY),
        SUCCESS(FirmwareUpgradeResult.SUCCESS),

        FW_FILE_ERROR(FirmwareUpgradeResult.FIRMWARE_PARSE_ERROR),

        DOWNLOAD_SERVER_ERR(FirmwareUpgradeResult.DOWNLOAD_SERVER_ERROR),

        DOWNLOAD_CONNECTION_ERR(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),

        DOWNLOAD_START_FAILED(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),

        CANCEL_DOWNLOADING(FirmwareUpgradeResult.USER_CANCELLED), CANCEL_FLASHING(
                FirmwareUpgradeResult.USER_CANCELLED), CANCEL_RESTARTING(
                FirmwareUpgradeResult.USER_CANCELLED), CANCEL_WAITING_DFU(
                FirmwareUpgradeResult.USER_CANCELLED), CANCEL_WAITING_RSP(
                FirmwareUpgradeResult.USER_CANCELLED),

        DFU_MODE_FAILED(FirmwareUpgradeResult.DEVICE_NO_DFU_MODE), DFU_MODE_TIMEOUT(
                FirmwareUpgradeResult.DEVICE_NO_DFU_MODE),

        DISCON_DOWNLOADING(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR), DISCON_FLASHING(
                FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR), DISCON_WAITING_RSP(
                FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),

        CMD_GOTODFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR), CMD_INITDFU_FAILED(
                FirmwareUpgradeResult.DEVICE_ERROR), CMD_RECFWIMG_FAILED(
                FirmwareUpgradeResult.DEVICE_ERROR), CMD_RECFWIMG_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR), CMD_STARTDFU_FAILED(
                FirmwareUpgradeResult.DEVICE_ERROR), CMD_STARTDFU_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR), CMD_VALIDATE_FAILED(
                FirmwareUpgradeResult.DEVICE_ERROR), CMD_VALIDATE_CRC_FAILED(
                FirmwareUpgradeResult.DEVICE_ERROR),

        CMD_GOTODFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT), CMD_INITDFU_TIMEOUT(
                FirmwareUpgradeResult.DEVICE_TIMEOUT), CMD_RECFWIMG_TIMEOUT(
                FirmwareUpgradeResult.DEVICE_TIMEOUT), CMD_REPORTSIZE_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT), CMD_STARTDFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT), CMD_VALIDATE_TIMEOUT(
                FirmwareUpgradeResult.DEVICE_TIMEOUT);

        @NonNull
        private final FirmwareUpgradeResult firmwareResult;

        private Result(@NonNull FirmwareUpgradeResult firmwareResult) {
            this.firmwareResult = firmwareResult;
        }

        @NonNull
        FirmwareUpgradeResult getFirmwareResult() {
            return firmwareResult;
        }

        /**
         * Only SUCCESS counts. ReadyState uses this to choose between the 100-percent progress
         * notification and a failure notification.
         */
        boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * FirmwareState handlers touch this only with the sharedState lock held. FlashingState
     * advances offset and reduces remaining by the same chunk length, so offset plus remaining
     * always equals data.length. The crc holds the two trailing file bytes split off by
     * readFirmwareData.
     */
    private static class FirmwareImage {
        @NonNull
        byte[] data;
        int offset = 0;
        int remaining;
        @NonNull
        byte[] crc;

        FirmwareImage(@NonNull byte[] data, @NonNull byte[] crc) {
            this.data = data;
            this.remaining = data.length;
            this.crc = crc;
        }
    }

    /**
     * Holds state between stopping and starting operation.
     */
    private static class UpgradeSession {
        @Nullable
        Downloader download;
        @Nullable
        FirmwareImage image;
        /**
         * The count goes up each time the device reconnects in WaitDfuCharsState without DFU
         * characteristics having been seen. It survives state changes because the same session
         * object is handed on. A ReadyState created with a Result starts a fresh UpgradeSession,
         * so the count restarts at zero for the next upgrade.
         */
        int dfuMisses = 0;
    }

    /**
     * Shared state between thread calling upgradeFirmware() and internal handler thread.
     */
    private class SharedState {

        /**
         * This is null while an upgrade that started successfully is still running. ReadyState's
         * result constructor stores the final value, and upgradeFirmware stores any immediate
         * failure.
         */
        @Nullable
        FirmwareUpgradeResult result;

        /**
         * Only WaitDfuCharsState sets this flag. That state reads it on reconnect, and
         * RecoveringState reads it to choose between exit-DFU and reboot. The ReadyState result
         * constructor clears it only for dual-bank devices.
         */
        boolean dfuCharsReceived = false;

        @NonNull
        FirmwareState state;

        SharedState() {
            // The one-argument ReadyState constructor records no result, sends no notification and
            // writes no statistics, so construction leaves getResult at null.
            state = new ReadyState(new UpgradeSession());
        }
    }

    @NonNull
    private final SharedState sharedState;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods

    /**
     * Cancel any DFU in progress.
     */
    @Override
    public void cancelUpgrade() {
        log.debug("cancelFirmwareUpgrade");
        // Each state treats the cancel differently. ReadyState and RecoveringState ignore it,
        // DownloadingState ends directly in ReadyState, the waiting and flashing states move to
        // RecoveringState, and RestartingState sends another reboot and returns to ReadyState.
        handleEvent(Event.user_cancel);
    }

    /**
     * @return Whether firmware upgrade is in progress.
     */
    @Override
    public boolean isUpgradeInProgress() {
        synchronized (sharedState) {
            // ReadyState is the only state whose isActive returns false. Downloading, waiting,
            // flashing, restarting and recovering all count as in progress.
            return sharedState.state.isActive();
        }
    }

    /**
     * @return The DFU progress for display, otherwise -1.
     */
    @Override
    public int getProgress() {
        synchronized (sharedState) {
            // ReadyState returns -1 and DownloadingState returns its download percent. Every later
            // state returns 100, meaning the download part is finished, while getSubProgress
            // tracks the device side.
            return sharedState.state.getProgress();
        }
    }

    @Override
    public int getSubProgress() {
        synchronized (sharedState) {
            // This is -1 in ReadyState and DownloadingState, 0 while restarting or waiting,
            // lastPercent while flashing, and 100 while recovering.
            return sharedState.state.getSubProgress();
        }
    }

    /**
     * @return The most recent firmware upgrade result, otherwise null;
     */
    @Override
    public FirmwareUpgradeResult getResult() {
        synchronized (sharedState) {
            return sharedState.result;
        }
    }

    /**
     * @param firmwareVersion The firmware version to be downloaded
     * @return Normally {@link FirmwareUpgradeResult#SUCCESS} to indicate upgrade procedure has started.
     */
    @Override
    @NonNull
    public FirmwareUpgradeResult upgradeFirmware(@NonNull FirmwareVersion firmwareVersion) {
        log.debug("upgradeFirmware", firmwareVersion);

        // Every state answers user_upgrade with a non-null value. ReadyState returns the outcome
        // of starting, and every other state returns UPGRADE_ALREADY_IN_PROGRESS, which is why the
        // assertion holds.
        FirmwareUpgradeResult upgradeResult = handleEvent(Event.user_upgrade, firmwareVersion);
        assert (upgradeResult != null) : "unexpected null FirmwareUpgradeResult";

        synchronized (sharedState) {
            // SUCCESS only means the procedure started, so the previous result is cleared until
            // ReadyState stores the final one. On failure, the returned value replaces whatever
            // the ReadyState constructor stored. For example, an unreadable cached file is stored
            // as FIRMWARE_PARSE_ERROR there and then overwritten with FILE_ERROR here.
            if (upgradeResult.isSuccess()) {
                sharedState.result = null;
            } else {
                sharedState.result = upgradeResult;
            }
            return upgradeResult;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Packet Processing

    @Override
    public void onPacketReceived(@NonNull Packet packet) {
        // Only the six DFU and firmware-control-point response types reach the state machine. Each
        // state still checks the type it expects, and anything else here is dropped silently.
        switch (packet.getPacketType()) {

            case DFU4CPR_StartDfuPacket:
            case DFU4CPR_RecieveFirmwareImagePacket:
            case FCPR_GoToDfuModePacket:
            case DFU4CPR_InitDfuParamsPacket:
            case DFU4CPR_ValidateFirmwarePacket:
            case DFU4CPR_ReportReceivedSizePacket:
                log.debug("processPacket", packet);
                handleEvent(Event.command_response_received, packet);
                break;

            default:
                // Ignore
                break;
        }
    }

    public void setDfuCharacteristicsRcvd() {
        log.debug("setDfuCharacteristicsRcvd");
        // The flag itself is set only when WaitDfuCharsState receives this event. ReadyState,
        // DownloadingState and RecoveringState react by sending exit-DFU, except ReadyState in
        // single-bank mode.
        handleEvent(Event.dfu_characteristics_received);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // State handling

    @Nullable
    private FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object... args) {
        // Ticks are left out of the verbose log because they arrive every second, and every 8 ms
        // while flashing.
        if (event != Event.timer_tick) {
            log.verbose("handleEvent", event);
        }
        synchronized (sharedState) {
            // The lock is held for the whole state handler, including packet writes and the next
            // state's constructor. The nested synchronized blocks inside the states re-enter this
            // same monitor. The result is non-null only for user_upgrade.
            return sharedState.state.handleEvent(event, args);
        }
    }

    /**
     * Subclasses must return a non-null result for user_upgrade and may return null for every
     * other event. They change state only by passing a newly constructed state to setState.
     */
    private abstract class FirmwareState {

        @NonNull
        final UpgradeSession session;

        /**
         * @param session Can be reused between stopping and restarting
         */
        public FirmwareState(@NonNull UpgradeSession session, @NonNull String name) {
            // Construction has side effects. It switches the log prefix to the state name,
            // restarts pollTimer so tick thresholds count from entry into the new state, and
            // resets the interval that FlashingState may have shortened.
            log.debug("goto", name);
            log.setPrefix(name);
            this.session = session;
            pollTimer.restart();
            pollTimer.setPollTimeMs(pollIntervalMs);
        }

        /**
         * Handle the incoming firmware event - may cause state change.
         *
         * @param event The event to be handled
         * @param args  Extra args for the event.
         * @return null or FirmwareUpgradeResult when used internally.
         */
        @Nullable
        abstract FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args);

        //////////////////////////////////////////////////////////////////////////////////////////
        // Methods can be overridden by classes of state.

        public boolean isActive() {
            return true;
        }

        abstract int getProgress();

        abstract int getSubProgress();
    }

    private class ReadyState extends FirmwareState {

        /**
         * The timer is stopped right after the base constructor restarted it, so an idle helper
         * receives no ticks.
         */
        public ReadyState(@NonNull UpgradeSession session) {
            super(session, "READY");
            pollTimer.stop();
        }

        public ReadyState(@NonNull Result result, @NonNull UpgradeSession session) {
            // The new state deliberately gets a fresh UpgradeSession. The session parameter
            // belongs to the finished run and is used only to cancel its download and report its
            // dfuMisses count.
            super(new UpgradeSession(), "READY");
            log.errorUnless(result.isSuccess(), "goto READY", result);
            // The result is stored before the notifications below, so a listener that calls
            // getResult from inside the callback sees the new value.
            synchronized (sharedState) {
                sharedState.result = result.getFirmwareResult();
                if (!singleBank) {
                    sharedState.dfuCharsReceived = false;
                }
            }
            // This stops a download still running when the upgrade ends by cancel or disconnect.
            // The Downloader's CANCELLED callback raises no event, so the cancelled download
            // cannot trigger a second ReadyState.
            if (session.download != null) {
                session.download.cancel();
            }

            String resultTag = result.name();
            assert resultTag != null : "FCP_HelperGen4.goto(READY) unexpected null resultTag";
            log.debug("goto READY dfuMisses=", session.dfuMisses);
            // The tag is the Result constant's name, for example CANCEL_FLASHING, recorded
            // together with the session's DFU miss count.
            FirmwareUpgradeStats.record(context, getHost().getProductType(),
                    resultTag, session.dfuMisses, 0);

            pollTimer.stop();
            if (result.isSuccess()) {
                notifyUpgradeProgress(100, true);
            } else {
                notifyUpgradeFailed(result.getFirmwareResult());
            }
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    logUnexpectedEvent(event);
                    return null;
                }

                case dfu_characteristics_received:
                    // Single-bank devices already expose the DFU characteristics, so the event is
                    // ignored. On a dual-bank device that shows them while idle, exit-DFU is sent
                    // to reset it out of DFU mode.
                    if (singleBank) {
                        log.verbose("handleEvent", event, "recovery mode, ignore");
                    } else {
                        logUnexpectedEvent(event);
                        sendExitDfu();
                    }
                    return null;

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case command_response_received:
                    logUnexpectedEvent(event);
                    return null;

                case device_connected:
                    ignoreEvent(event);
                    return null;

                case device_disconnected: {
                    ignoreEvent(event);
                    return null;
                }

                case user_cancel: {
                    ignoreEvent(event); // No upgrade in progress
                    return null;
                }

                case user_upgrade: {
                    ProductType productType = getConnection().getProductType();
                    // The battery check comes before any file or network work. A failure still
                    // passes through a ReadyState with a Result, so it is recorded and notified
                    // like any other outcome.
                    if (!isBatteryOkFor(productType)) {
                        log.warn("upgradeFirmware insufficient battery", productType);
                        setState(new ReadyState(Result.INSUFFICIENT_BATTERY, session));
                        return FirmwareUpgradeResult.INSUFFICIENT_BATTERY;
                    }

                    FirmwareVersion firmwareVersion = (FirmwareVersion) args[0];
                    assert firmwareVersion != null : "upgradeFirmware() unexpected null firmwareVersion";

                    File file = firmwareVersion.getFile(context, FirmwareVersion.FirmwareFileType.BIN);
                    // A cached BIN file skips downloading. Download progress is reported complete
                    // and flash progress starts at 0. Single-bank devices then get the DFU start
                    // and image size back to back without waiting, while dual-bank devices get the
                    // go-to-DFU request.
                    if (file.isFile()) {
                        FirmwareImage image = readFirmwareData(file);
                        if (image != null) {
                            session.image = image;
                            notifyDownloadProgress(100, true);
                            notifyUpgradeProgress(0, false);

                            if (singleBank) {
                                long imageSize;
                                synchronized (sharedState) {
                                    imageSize = session.image.data.length;
                                }
                                sendStartDfu();
                                sendImageSize(imageSize, 0, 0);
                                setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_StartDfuPacket, session));
                            } else {
                                sendGoToDfuModeRequest();
                                setState(new WaitCommandResponseState(Packet.Type.FCPR_GoToDfuModePacket, session));
                            }
                            return FirmwareUpgradeResult.SUCCESS;
                        } else {
                            log.error("failed to read bytes from", file);
                            setState(new ReadyState(Result.FW_FILE_ERROR, session));
                            return FirmwareUpgradeResult.FILE_ERROR;
                        }
                    } else {
                        // The download targets the same path getFile returned, so a later upgrade
                        // of the same version finds the cached file. The returned SUCCESS only
                        // means the download began.
                        String url = firmwareVersion.getUrl(FirmwareVersion.FirmwareFileType.BIN);
                        Result result = startDownload(url, file, session);
                        if (result.isSuccess()) {
                            setState(new DownloadingState(session));
                        } else {
                            log.error("startDownload FAILED", result);
                            setState(new ReadyState(result, session));
                        }
                        return result.getFirmwareResult();
                    }
                }
            } // end switch
            // Every case above returns, so this is reached only if an Event constant is added
            // without a matching case.
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        int getProgress() {
            return -1;
        }

        @Override
        int getSubProgress() {
            return -1;
        }
    }

    private class DownloadingState extends FirmwareState {

        /**
         * getProgress reports this value. It starts at 0 and changes only through
         * download_progress events.
         */
        private int downloadPercent = 0;

        public DownloadingState(@NonNull UpgradeSession session) {
            super(session, "DOWNLOADING");
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick:
                    // DownloadingState has no tick timeout. It ends only through a download
                    // callback, a disconnect or a cancel.
                    if (pollTimer.getTickCount() % statusLogTicks == 0) {
                        log.debug("Still DOWNLOADING...");
                    }
                    return null;

                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    // A device showing DFU characteristics mid-download is sent exit-DFU, while
                    // the download keeps running.
                    sendExitDfu();
                    return null;
                }

                case command_response_received:
                    logUnexpectedEvent(event);
                    return null;

                case device_connected:
                    logUnexpectedEvent(event);
                    return null;

                case device_disconnected: {
                    // ReadyState's result constructor cancels session.download, so a disconnect
                    // during download also stops the transfer.
                    setState(new ReadyState(Result.DISCON_DOWNLOADING, session));
                    return null;
                }

                case download_progress: {
                    Integer progress = (Integer) args[0];
                    assert progress != null : "unexpected null arg";
                    // Repeated values are dropped. For example, callbacks of 42, 42 and 43 produce
                    // notifications for 42 and 43 only.
                    if (progress != downloadPercent) {
                        downloadPercent = progress;
                        notifyDownloadProgress(downloadPercent, false);
                    }
                    return null;
                }

                case download_complete: {
                    File file = (File) args[0];
                    assert file != null : "unexpected null file";

                    FirmwareImage image = readFirmwareData(file);

                    if (image != null) {
                        // The finished download is cleared from the session so that a later
                        // ReadyState does not cancel it. From here the flow matches the
                        // cached-file branch of ReadyState.
                        session.download = null;
                        session.image = image;
                        notifyDownloadProgress(100, true);
                        notifyUpgradeProgress(0, false);

                        if (singleBank) {
                            long imageSize;
                            synchronized (sharedState) {
                                imageSize = session.image.data.length;
                            }
                            sendStartDfu();
                            sendImageSize(imageSize, 0, 0);
                            setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_StartDfuPacket, session));
                        } else {
                            sendGoToDfuModeRequest();
                            setState(new WaitCommandResponseState(Packet.Type.FCPR_GoToDfuModePacket, session));
                        }
                    } else {
                        log.error("failed to read bytes from", file);
                        setState(new ReadyState(Result.FW_FILE_ERROR, session));
                    }
                    return null;
                }

                case download_failed: {
                    // The callback supplies only DOWNLOAD_CONNECTION_ERR or DOWNLOAD_SERVER_ERR,
                    // depending on the download error kind.
                    Result result = (Result) args[0];
                    assert result != null : "unexpected null arg";
                    setState(new ReadyState(result, session));
                    return null;
                }

                case user_cancel: {
                    setState(new ReadyState(Result.CANCEL_DOWNLOADING, session));
                    return null;
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        public int getProgress() {
            return downloadPercent;
        }

        @Override
        int getSubProgress() {
            return -1;
        }
    }

    private class WaitDfuCharsState extends FirmwareState {

        /**
         * WaitDfuCharsState is entered from RestartingState once the rebooting dual-bank device
         * disconnects. It expects the DFU characteristics to be reported first and the connection
         * afterwards.
         */
        public WaitDfuCharsState(@NonNull UpgradeSession session) {
            super(session, "WAIT_DFU_CHARS");
            if (singleBank) {
                Logger2.assertFail("Unexpected wait wahoo char state");
            }
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    long ticks = pollTimer.getTickCount();
                    if (ticks % statusLogTicks == 0) {
                        log.debug("Still waiting...");
                    }

                    // If neither arrives within 60 ticks (about a minute), the upgrade goes
                    // through recovery rather than straight to ReadyState, so the device is told
                    // to reboot or exit DFU.
                    if (ticks >= dfuModeTimeoutTicks) {
                        log.error("TIMEOUT");
                        setState(new RecoveringState(Result.DFU_MODE_TIMEOUT, session));
                    }
                    return null;
                }

                case command_response_received:
                    logUnexpectedEvent(event);
                    return null;

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case dfu_characteristics_received:
                    synchronized (sharedState) {
                        // Nothing is sent yet. The flag is acted on only when device_connected
                        // arrives.
                        sharedState.dfuCharsReceived = true;
                    }
                    log.debug("handleEvent", event, "wait for device_connected");
                    return null;

                case device_disconnected: {
                    ignoreEvent(event);
                    return null;
                }

                case device_connected: {
                    boolean dfuCharsReceived;
                    long imageSize;

                    synchronized (sharedState) {
                        dfuCharsReceived = sharedState.dfuCharsReceived;
                        // session.image is never null here. Every path into WaitDfuCharsState
                        // passes through code that stored the image before the go-to-DFU request
                        // was sent.
                        imageSize = session.image.data.length;
                    }

                    log.errorUnless(dfuCharsReceived, "dfuCharsDelivered", dfuCharsReceived);

                    if (dfuCharsReceived) {
                        sendStartDfu();
                        sendImageSize(imageSize, 0, 0);
                        setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_StartDfuPacket, session));
                    } else {
                        // A reconnect without DFU characteristics counts as a miss and restarts
                        // the go-to-DFU cycle. Misses 1 to 5 retry, and the sixth ends in
                        // ReadyState with DFU_MODE_FAILED, skipping recovery.
                        session.dfuMisses++;
                        if (session.dfuMisses <= 5) {
                            log.error("not in DFU mode, restart procedure", session.dfuMisses);
                            sendGoToDfuModeRequest();
                            setState(new WaitCommandResponseState(Packet.Type.FCPR_GoToDfuModePacket, session));
                        } else {
                            log.error("not in DFU mode, max retries reached", session.dfuMisses);
                            setState(new ReadyState(Result.DFU_MODE_FAILED, session));
                        }
                    }
                    return null;
                }

                case user_cancel: {
                    setState(new RecoveringState(Result.CANCEL_WAITING_DFU, session));
                    return null;
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        int getProgress() {
            return 100;
        }

        @Override
        int getSubProgress() {
            return 0;
        }
    }

    private class WaitCommandResponseState extends FirmwareState {

        /**
         * This is the response type being waited for. The pseudo-type
         * DFU4CPR_InitDfuParamsPacketWait marks a pause that expects no packet and only times the
         * end-of-init command.
         */
        @NonNull
        final Packet.Type packetType;

        public WaitCommandResponseState(@NonNull Packet.Type packetType, @NonNull UpgradeSession session) {
            super(session, "WAIT_COMMAND_RSP-" + packetType);
            this.packetType = packetType;
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    long ticks = pollTimer.getTickCount();

                    // In the pause, the first even tick sends end-of-init-params and switches to
                    // waiting for the real init-params response. End-of-init is therefore queued
                    // at least one tick after the init data packet.
                    if (packetType == Packet.Type.DFU4CPR_InitDfuParamsPacketWait) {
                        log.debug("Waiting in intermediate state");
                        if (ticks % 2 == 0) {
                            log.debug("Transitioned from intermediate state");
                            sendEndInitDfuParams();
                            setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_InitDfuParamsPacket, session));
                        }
                    }

                    if (ticks % statusLogTicks == 0) {
                        log.debug("Still WAIT_COMMAND_RSP", packetType, "...");
                        // With the 30-tick limit, the receive-image request is re-sent on ticks 5,
                        // 10, 15, 20, 25 and 30, the last one just before the timeout fires.
                        if (packetType == Packet.Type.DFU4CPR_RecieveFirmwareImagePacket) {
                            sendReceiveFirmwareImage();
                        }
                    }
                    if (ticks >= commandTimeoutTicks) {
                        log.error("TIMEOUT");
                        // The timeout Result names the command that went unanswered, and every
                        // branch enters RecoveringState. Single-bank mode never sends the
                        // go-to-DFU command, so a timeout on its response only logs an assertion
                        // failure.
                        switch (packetType) {
                            case DFU4CPR_StartDfuPacket:
                                setState(new RecoveringState(Result.CMD_STARTDFU_TIMEOUT, session));
                                break;
                            case DFU4CPR_RecieveFirmwareImagePacket:
                                setState(new RecoveringState(Result.CMD_RECFWIMG_TIMEOUT, session));
                                break;
                            case FCPR_GoToDfuModePacket:
                                if (singleBank) {
                                    Logger2.assertFail("FCPR not valid in single bank");
                                } else {
                                    setState(new RecoveringState(Result.CMD_GOTODFU_TIMEOUT, session));
                                }
                                break;
                            case DFU4CPR_InitDfuParamsPacket:
                                setState(new RecoveringState(Result.CMD_INITDFU_TIMEOUT, session));
                                break;
                            case DFU4CPR_ValidateFirmwarePacket:
                                setState(new RecoveringState(Result.CMD_VALIDATE_TIMEOUT, session));
                                break;
                            case DFU4CPR_ReportReceivedSizePacket:
                                setState(new RecoveringState(Result.CMD_REPORTSIZE_TIMEOUT, session));
                                break;
                            default:
                                throw new AssertionError("Unexpected command response");
                        }
                    }
                    return null;
                }

                case command_response_received: {
                    Packet packet = (Packet) args[0];
                    assert packet != null : "unexpected null packet";

                    // A response of any other type is logged and leaves the state and its timeout
                    // untouched.
                    if (packet.isType(packetType)) {
                        switch (packetType) {
                            case DFU4CPR_StartDfuPacket:
                                if (((DFU4CPR_StartDfuPacket) args[0]).isSuccess()) {
                                    // After a successful DFU start, the init-params start command
                                    // goes to the control point. The init data then goes out on
                                    // the packet characteristic before the pause state begins.
                                    sendStartInitDfuParams();

                                    //TODO: check this data is right
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                                    //TODO: what do these 8 values in the DFU_DATA packet mean?
                                    byte[] a0 = {-1, -1, -1, -1};
                                    byte[] a1 = {1, 0, -2, -1};

                                    // The init data is the a0 block twice, then a1, then the
                                    // image's 2-byte CRC, making 14 bytes in all.
                                    byte[] crc16 = session.image.crc;

                                    // ByteArrayOutputStream writes into memory. The catches exist
                                    // only because OutputStream.write(byte[]) declares
                                    // IOException.
                                    try {
                                        outputStream.write(a0);
                                    } catch (IOException ignored) {}
                                    try {
                                        outputStream.write(a0);
                                    } catch (IOException ignored) {}
                                    try {
                                        outputStream.write(a1);
                                    } catch (IOException ignored) {}
                                    try {
                                        outputStream.write(crc16);
                                    } catch (IOException ignored) {}

                                    byte[] dfuData = outputStream.toByteArray();
                                    assert dfuData != null : "unexpected null packetBytes";
                                    sendDfuDataPacket(dfuData);
                                    setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_InitDfuParamsPacketWait, session));
                                } else {
                                    log.error("startDfuPacket failed");
                                    setState(new RecoveringState(Result.CMD_STARTDFU_FAILED, session));
                                }
                                break;
                            case DFU4CPR_InitDfuParamsPacket:
                                if (((DFU4CPR_InitDfuParamsPacket) packet).isSuccess()) {
                                    // The receive-image request is queued before FlashingState
                                    // starts sending chunks on its ticks.
                                    sendReceiveFirmwareImage();
                                    setState(new FlashingState(session));
                                } else {
                                    log.error("initDfuParamsPacket failed");
                                    setState(new RecoveringState(Result.CMD_INITDFU_FAILED, session));
                                }
                                break;
                            case DFU4CPR_RecieveFirmwareImagePacket:
                                if (((DFU4CPR_RecieveFirmwareImagePacket) packet).isSuccess()) {
                                    log.debug("receiveFirmwarePacket OK");
                                    // This response arrives only after every chunk has been sent.
                                    // Validation is the last command before recovery activates the
                                    // new image.
                                    sendValidateFirmware();
                                    setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_ValidateFirmwarePacket, session));
                                } else {
                                    log.error("receiveFirmwarePacket failed");
                                    setState(new RecoveringState(Result.CMD_RECFWIMG_FAILED, session));
                                }
                                break;
                            case FCPR_GoToDfuModePacket:
                                // On a successful go-to-DFU response, RestartingState sends the
                                // reboot. A refusal ends directly in ReadyState, since the device
                                // never left its application.
                                if (((FCPR_GoToDfuModePacket) args[0]).isSuccess()) {
                                    setState(new RestartingState(session));
                                } else {
                                    setState(new ReadyState(Result.CMD_GOTODFU_FAILED, session));
                                }
                                break;
                            case DFU4CPR_ValidateFirmwarePacket: {
                                DFU4CPR_ValidateFirmwarePacket validateFirmwarePkt = (DFU4CPR_ValidateFirmwarePacket) packet;
                                if (validateFirmwarePkt.isSuccess()) {
                                    setState(new RecoveringState(Result.SUCCESS, session));
                                } else {
                                    log.error(validateFirmwarePkt);
                                    // A CRC error gets its own Result, so statistics can separate
                                    // checksum mismatches from other validation failures.
                                    if (validateFirmwarePkt.getRspCode() == DFU4CPR_Packet.DFU4CPR_RspCode.CRC_ERROR) {
                                        setState(new RecoveringState(Result.CMD_VALIDATE_CRC_FAILED, session));
                                    } else {
                                        setState(new RecoveringState(Result.CMD_VALIDATE_FAILED, session));
                                    }
                                }
                                break;
                            }
                            case DFU4CPR_ReportReceivedSizePacket: {
                                // A size report changes nothing. The state keeps waiting and its
                                // timeout still runs.
                                DFU4CPR_ReportReceivedSizePacket reportSizePacket = (DFU4CPR_ReportReceivedSizePacket) packet;
                                log.error("Unexpected", reportSizePacket);
                                break;
                            }
                            default:
                                throw new AssertionError("Unexpected command response");
                        }
                    } else {
                        logUnexpectedPacket(packet);
                    }
                    return null;
                }

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case dfu_characteristics_received:
                    logUnexpectedEvent(event);
                    return null;

                case device_connected:
                    logUnexpectedEvent(event);
                    return null;

                case device_disconnected: {
                    // A disconnect here goes straight to ReadyState without recovery, because no
                    // command can reach a device that is gone.
                    switch (packetType) {
                        case DFU4CPR_StartDfuPacket:
                        case DFU4CPR_RecieveFirmwareImagePacket:
                        case FCPR_GoToDfuModePacket:
                        case DFU4CPR_InitDfuParamsPacket:
                        case DFU4CPR_ValidateFirmwarePacket:
                        case DFU4CPR_ReportReceivedSizePacket:
                        case DFU4CPR_InitDfuParamsPacketWait:
                            setState(new ReadyState(Result.DISCON_WAITING_RSP, session));
                            return null;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                }

                case user_cancel: {
                    // A cancel goes through RecoveringState, which sends exit-DFU or reboot so
                    // that a device left mid-procedure is reset.
                    switch (packetType) {
                        case DFU4CPR_StartDfuPacket:
                        case DFU4CPR_RecieveFirmwareImagePacket:
                        case FCPR_GoToDfuModePacket:
                        case DFU4CPR_InitDfuParamsPacket:
                        case DFU4CPR_ValidateFirmwarePacket:
                        case DFU4CPR_ReportReceivedSizePacket:
                        case DFU4CPR_InitDfuParamsPacketWait:
                            setState(new RecoveringState(Result.CANCEL_WAITING_RSP, session));
                            return null;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        int getProgress() {
            return 100;
        }

        @Override
        int getSubProgress() {
            return 0;
        }
    }

    private class FlashingState extends FirmwareState {

        /**
         * getSubProgress reports this value. It starts at 0 and is updated only when the integer
         * percent changes.
         */
        private int lastPercent;

        public FlashingState(@NonNull UpgradeSession session) {
            super(session, "FLASHING");
            log.debug("setPollTimeMs", flashPollMs);
            // The interval is shortened here after the base constructor set it to pollIntervalMs.
            // The next state's constructor restores it.
            pollTimer.setPollTimeMs(flashPollMs);
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    FirmwareImage image = session.image;
                    // An image missing from the session only logs an error on every tick; the
                    // state neither advances nor times out.
                    if (image == null) {
                        log.error("handleEvent", event, "no flashHelper");
                        return null;
                    }

                    // Make sure we have sent the last DFU packet.
                    if (getHost().getDevice().isQueued(Packet.Type.DFU_DataPacket)) {
                        log.verbose("handleEvent wait for DFU_DataPacket send");
                        return null;
                    }

                    // Send next DFU data packet
                    if (image.remaining > 0) {
                        // Chunks are at most 20 bytes. For example, a 45-byte image goes out as
                        // 20, 20 and 5 bytes on three ticks, and each tick first checks that the
                        // previous chunk has left the queue.
                        int packetLen = (image.remaining > 20) ? 20 : image.remaining;
                        byte[] packetBytes = Arrays.copyOfRange(image.data, image.offset, image.offset + packetLen);
                        image.offset += packetLen;
                        image.remaining -= packetLen;
                        sendDfuDataPacket(packetBytes);
                        // The percent uses integer division on the bytes sent so far. For the
                        // 45-byte image, the chunks report 2000/45 = 44, 4000/45 = 88 and 4500/45
                        // = 100.
                        int percent = image.offset * 100 / image.data.length;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyUpgradeProgress(lastPercent, false);
                        }
                    }
                    // This check follows the send, so the last chunk and the move to waiting for
                    // the receive-image response happen on the same tick.
                    if (image.remaining == 0) {
                        setState(new WaitCommandResponseState(Packet.Type.DFU4CPR_RecieveFirmwareImagePacket, session));
                    }

                    return null;
                }

                case command_response_received: {
                    Packet packet = (Packet) args[0];
                    assert packet != null : "unexpected null packet";

                    Packet.Type packetType = packet.getPacketType();
                    switch (packetType) {
                        // A success reply during flashing is only logged, whereas a failure reply
                        // aborts into recovery.
                        case DFU4CPR_RecieveFirmwareImagePacket:
                            if (((DFU4CPR_RecieveFirmwareImagePacket) packet).isSuccess()) {
                                logUnexpectedPacket(packet);
                            } else {
                                log.error("recieveFirmwareImage failed");
                                setState(new RecoveringState(Result.CMD_RECFWIMG_FAILED_FLASH, session));
                            }
                            break;
                        case DFU4CPR_StartDfuPacket:
                            if (((DFU4CPR_StartDfuPacket) packet).isSuccess()) {
                                logUnexpectedPacket(packet);
                            } else {
                                log.error("startDfuPacket failed");
                                setState(new RecoveringState(Result.CMD_STARTDFU_FAILED_FLASH, session));
                            }
                            break;
                        default:
                            logUnexpectedPacket(packet);
                            break;
                    }
                    return null;
                }

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case dfu_characteristics_received:
                    logUnexpectedEvent(event);
                    return null;

                case device_connected:
                    logUnexpectedEvent(event);
                    return null;

                case device_disconnected: {
                    // Unlike the waiting states, a disconnect while flashing goes through
                    // RecoveringState. That state then ends on the next connection change or after
                    // 60 ticks.
                    setState(new RecoveringState(Result.DISCON_FLASHING, session));
                    return null;
                }

                case user_cancel: {
                    setState(new RecoveringState(Result.CANCEL_FLASHING, session));
                    return null;
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        int getProgress() {
            return 100;
        }

        @Override
        public int getSubProgress() {
            return lastPercent;
        }
    }

    private class RecoveringState extends FirmwareState {

        /**
         * This Result is kept for the ReadyState created once recovery ends, whichever way it
         * ends.
         */
        @NonNull
        final Result result;

        public RecoveringState(@NonNull Result result, @NonNull UpgradeSession session) {
            super(session, "RECOVERING-" + result);

            this.result = result;

            log.debug("State6_RECOVERING setCharChangeImminent");
            getHost().getDevice().setCharChangeImminent("FWU COMPLETE");

            // A successful validation sends activate-and-reset. Any other result resets the device
            // without activating an image.
            if (result.isSuccess()) {
                log.debug("State6_RECOVERING", result, "sendActivateAndReset");
                sendActivateAndReset();
            } else {
                boolean dfuCharsReceived;
                synchronized (sharedState) {
                    dfuCharsReceived = sharedState.dfuCharsReceived;
                }

                // The exit-DFU command is sent only if the DFU characteristics were seen, and the
                // reboot request otherwise. The flag is set only in the dual-bank
                // WaitDfuCharsState, so single-bank failures always take the reboot branch.
                if (dfuCharsReceived) {
                    log.warn("State6_RECOVERING", result, "DFU chars rcvd, sendExitDfu");
                    sendExitDfu();
                } else {
                    log.warn("State6_RECOVERING", result, "no DFU chars, sendRebootRequest");
                    sendRebootRequest();
                }
            }
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    long ticks = pollTimer.getTickCount();

                    // The thresholds are exact tick matches counted from entering this state. At
                    // tick 20 the device connection is interrupted to force a disconnect, and at
                    // tick 60 recovery gives up and reports the stored result anyway.
                    if (ticks == dfuModeTimeoutTicks) {
                        log.error("TIMEOUT, recovering");
                        setState(new ReadyState(result, session));
                    } else if (ticks == disconnectTimeoutTicks) {
                        log.error("TIMEOUT waiting for disconnect, interrupt", ticks);
                        getHost().getDevice().interrupt("FWU RECOVERY TIMEOUT");
                    } else if (ticks % statusLogTicks == 0) {
                        log.verbose("still waiting for disconnect");
                    }
                    return null;
                }

                case command_response_received:
                    logUnexpectedEvent(event);
                    return null;

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    sendExitDfu();
                    return null;
                }

                case device_disconnected: {
                    // A disconnect or a reconnect counts as the device having reset, and either
                    // one ends recovery with the stored result, including SUCCESS.
                    setState(new ReadyState(result, session));
                    return null;
                }

                case device_connected: {
                    setState(new ReadyState(result, session));
                    return null;
                }

                case user_cancel: {
                    ignoreEvent(event); // already in recovery mode
                    return null;
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        int getProgress() {
            return 100;
        }

        @Override
        int getSubProgress() {
            return 100;
        }
    }

    private class RestartingState extends FirmwareState {

        public RestartingState(@NonNull UpgradeSession session) {
            // The constructor itself sends the reboot into DFU mode, so entering RestartingState
            // is what triggers the restart.
            super(session, "RESTARTING");

            log.debug("State3_RESTARTING setCharChangeImminent");
            getHost().getDevice().setCharChangeImminent("FWU STARTING");

            log.debug("State3_RESTARTING sendRebootRequest");
            sendRebootRequest();
        }

        @Override
        @Nullable
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {

                case timer_tick: {
                    long ticks = pollTimer.getTickCount();

                    // The timeline matches RecoveringState. Tick 20 interrupts the connection, and
                    // tick 60 enters recovery with DFU_MODE_FAILED.
                    if (ticks == dfuModeTimeoutTicks) {
                        log.error("TIMEOUT, recovering");
                        setState(new RecoveringState(Result.DFU_MODE_FAILED, session));
                    } else if (ticks == disconnectTimeoutTicks) {
                        log.error("TIMEOUT waiting for disconnect, interrupt", ticks);
                        getHost().getDevice().interrupt("FWU RESTART TIMEOUT");
                    } else if (ticks % statusLogTicks == 0) {
                        log.verbose("still waiting for disconnect");
                    }
                    return null;
                }

                case command_response_received:
                    logUnexpectedEvent(event);
                    return null;

                case download_progress:
                case download_complete:
                case download_failed:
                    logUnexpectedEvent(event);
                    return null;

                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    return null;
                }

                case device_disconnected: {
                    // The expected disconnect after the reboot hands the same session to
                    // WaitDfuCharsState, which then waits for DFU characteristics.
                    setState(new WaitDfuCharsState(session));
                    return null;
                }

                case device_connected: {
                    ignoreEvent(event);
                    return null;
                }

                case user_cancel: {
                    // Cancelling while restarting sends another reboot and goes straight to
                    // ReadyState, skipping the recovery state.
                    sendRebootRequest();
                    setState(new ReadyState(Result.CANCEL_RESTARTING, session));
                    return null;
                }

                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }

        @Override
        int getProgress() {
            return 100;
        }

        @Override
        int getSubProgress() {
            return 0;
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers

    private void logUnexpectedEvent(Event event) {
        log.error("Unexpected event", event);
    }

    private void ignoreEvent(Event event) {
        log.info("Ignoring event", event);
    }

    private void logUnexpectedPacket(Packet packet) {
        log.error("Unexpected packet", packet);
    }

    private CharacteristicHost getConnection() {
        return getHost();
    }

    private void setState(@NonNull FirmwareState state) {
        // setState is called from inside state handlers, which already hold this monitor, so the
        // lock is simply re-entered. By the time the new state is assigned, its constructor has
        // already queued its requests.
        synchronized (sharedState) {
            sharedState.state = state;
        }
    }

    private boolean isBatteryPercentAbove(int percent) {
        BatteryCapability batteryCapability = (BatteryCapability) getConnection().getCapability(
                Capability.CapabilityType.BatteryPercent);
        // Missing battery data counts as too low. For a product type that requires a minimum, this
        // blocks the upgrade with INSUFFICIENT_BATTERY.
        if (batteryCapability == null) {
            log.verbose("isBatteryPercentAbove no cap");
            return false;
        }

        BatteryCapability.BatteryData batteryData = batteryCapability.getBatteryData();

        if (batteryData == null) {
            log.verbose("isBatteryPercentAbove no data");
            return false;
        }

        int actualPercent = batteryData.getPercent();
        log.verbose("isBatteryPercentAbove actual=" + actualPercent, "required=" + percent);

        // The comparison is inclusive, so a device at exactly 20 percent passes the 20 percent
        // requirement.
        return actualPercent >= percent;
    }

    private boolean isBatteryOkFor(@NonNull ProductType productType) {
        switch (productType) {
            // Only this product type has a battery threshold. Every other product type passes
            // without a battery reading.
            case WAHOO_TICKR_FIT:
                return isBatteryPercentAbove(20);
            default:
                return true;
        }
    }

    private boolean sendActivateAndReset() {
        log.debug("sendActivateAndReset");
        DFU4CP_Packet.DFU4CP_OpCode opCode = DFU4CP_Packet.DFU4CP_OpCode.ACTIVATE_AND_RESET;
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, opCode.getCode(), Packet.Type.DFU4CP_ActivateAndResetPacket);
        // The result says only whether the write was queued. The device's reply, if any, arrives
        // later through onPacketReceived.
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendActivateAndReset", queueResult);
        return success;
    }

    private boolean sendDfuDataPacket(@NonNull byte[] packetBytes) {
        // Every chunk and the init data go out as DFU_DataPacket writes on the packet
        // characteristic, each with the next sequence number. FlashingState polls the queue for
        // this packet type before sending the next chunk.
        BTLEQueueResult queueResult = write(dfuPacketCharacteristic, packetBytes, Packet.Type.DFU_DataPacket, packetSequence.incrementAndGet());
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendDfuDataPacket", queueResult);
        return success;
    }

    private boolean sendEndInitDfuParams() {
        log.debug("sendEndInitDfuParams");
        // This is the same init-params request that sendStartInitDfuParams encodes with 0, sent
        // here with 1. It closes the phase that the start call opened.
        byte[] packetBytes = DFU4CPR_InitDfuParamsPacket.encodeRequest((byte) 1);
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_InitDfuParamsPacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendEndInitDfuParams", queueResult);
        return success;
    }

    private boolean sendExitDfu() {
        log.debug("sendExitDfu");
        // The exit goes out as the RESET_SYSTEM opcode on the DFU control point. It is used by
        // recovery and by states that see DFU characteristics when they should not.
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, DFU4CP_Packet.DFU4CP_OpCode.RESET_SYSTEM.getCode(), Packet.Type.DFU4CP_ExitDfuPacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendExitDfu", queueResult);
        return success;
    }

    private boolean sendGoToDfuModeRequest() {
        log.debug("sendGoToDfuModeRequest");
        // This one-byte request uses the base helper's characteristic. Its queue result is
        // returned without being logged.
        BTLEQueueResult queueResult = write((byte) -128, Packet.Type.FCP_GoToDfuModePacket);
        return queueResult.isSuccess();
    }

    private boolean sendImageSize(long imageSize, long imageSizeHigh, long imageCrc) {
        // Three little-endian 32-bit values: imageSizeHigh, imageCrc, then imageSize
        log.debug("sendImageSize", imageSize);

        // For example, imageSize 70000 (0x00011170) fills the last four bytes with 0x70, 0x11,
        // 0x01 and 0x00. Callers pass 0 for imageSizeHigh and imageCrc, so the first eight bytes
        // are zero.
        byte[] imageSizeBytes = {(byte) (imageSizeHigh), (byte) (imageSizeHigh >> 8),
                (byte) (imageSizeHigh >> 16), (byte) (imageSizeHigh >> 24), (byte) (imageCrc),
                (byte) (imageCrc >> 8), (byte) (imageCrc >> 16), (byte) (imageCrc >> 24),
                (byte) (imageSize), (byte) (imageSize >> 8), (byte) (imageSize >> 16),
                (byte) (imageSize >> 24),};

        BTLEQueueResult queueResult = write(dfuPacketCharacteristic, imageSizeBytes, Packet.Type.DFU_SizePacket);
        return queueResult.isSuccess();
    }

    private boolean sendRebootRequest() {
        log.debug("sendRebootRequest");
        // Like the go-to-DFU request, the reboot is a single byte through the base helper. Both
        // the restart into DFU and the non-DFU recovery path send it.
        BTLEQueueResult queueResult = write((byte) 8, Packet.Type.FCP_RebootPacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendRebootRequest", queueResult);
        return success;
    }

    private boolean sendReceiveFirmwareImage() {
        log.debug("sendReceiveFirmwareImage");
        // WaitCommandResponseState may send this request again every fifth tick while waiting for
        // its response.
        byte packetBytes = DFU4CPR_RecieveFirmwareImagePacket.encodeRequest();
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_RecieveFirmwareImagePacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendReceiveFirmwareImage", queueResult);
        return success;
    }

    private boolean sendReportReceivedSize() {
        log.debug("sendReportReceivedSize");
        byte packetBytes = DFU4CPR_ReportReceivedSizePacket.encodeRequest();
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_ReportReceivedSizePacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendReportReceivedSize", queueResult);
        return success;
    }

    private boolean sendStartDfu() {
        log.debug("sendStartDFU");
        // The request code asks the bootloader to accept an application image. The response is
        // handled by WaitCommandResponseState and, if it arrives late, by FlashingState.
        byte[] packetBytes = DFU4CPR_StartDfuPacket.encodeRequest(DFU4CP_Packet.DFU4CP_ReqCode.REQ_OP_CODE_APP);
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_StartDfuPacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendStartDFU", queueResult);
        return success;
    }

    private boolean sendStartInitDfuParams() {
        log.debug("sendStartInitDfuParams");
        byte[] packetBytes = DFU4CPR_InitDfuParamsPacket.encodeRequest((byte) 0);
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_InitDfuParamsPacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendStartInitDfuParams", queueResult);
        return success;
    }

    private boolean sendValidateFirmware() {
        log.debug("sendValidateFirmware");
        byte packetBytes = DFU4CPR_ValidateFirmwarePacket.encodeRequest();
        BTLEQueueResult queueResult = write(dfuControlPointCharacteristic, packetBytes, Packet.Type.DFU4CPR_ValidateFirmwarePacket);
        boolean success = queueResult.isSuccess();
        log.debugOrError(success, "sendValidateFirmware", queueResult);
        return success;
    }

    @NonNull
    private Result startDownload(@NonNull String url, @NonNull File file, @NonNull UpgradeSession session) {
        log.debug("startDownload", url, file);

        // The callbacks run on the downloader's side and only turn outcomes into events, so all
        // state changes still happen under the sharedState lock.
        class CB implements Downloader.DownloadCB {

            @Override
            public void onDownloadComplete(@NonNull Downloader download, @NonNull File file) {
                log.debug("onDownloadComplete", file);
                handleEvent(Event.download_complete, file);
            }

            @Override
            public void onDownloadFailed(@NonNull Downloader download, @NonNull AsyncDownload.AsyncDownloadError error) {
                log.debug("onDownloadFailed", error);

                switch (error) {
                    case CONNECTION_ERROR:
                    case CONNECTION_TIMEOUT:
                        handleEvent(Event.download_failed, Result.DOWNLOAD_CONNECTION_ERR);
                        break;
                    case SERVER_ERROR:
                        handleEvent(Event.download_failed, Result.DOWNLOAD_SERVER_ERR);
                        break;
                    // No event is raised for a cancellation. ReadyState's result constructor
                    // cancels downloads and has already recorded the outcome.
                    case CANCELLED:
                        break;
                    default:
                        throw new AssertionError("Unexpected enum constant " + error);
                }
            }

            @Override
            public void onDownloadProgressChanged(@NonNull Downloader download, int progress) {
                log.debug("onDownloadProgressChanged", progress);
                handleEvent(Event.download_progress, progress);
            }
        }

        Downloader download = new Downloader(url, file, context, new CB());

        // The first Downloader created for a session is kept. Sessions start with no download,
        // because each ReadyState created with a Result makes a fresh one.
        if (session.download == null) {
            session.download = download;
        }

        // The DownloadingState transition depends only on whether start() reports success. Later
        // failures come through onDownloadFailed.
        if (download.start().isSuccess()) {
            return Result.SUCCESS;
        } else {
            log.error("startDownload the request to start download FAILED");
            return Result.DOWNLOAD_START_FAILED;
        }
    }

    @Nullable
    private static FirmwareImage readFirmwareData(@NonNull File file) {
        log.debug("readFirmwareData", file);

        byte[] fullBytes = FileHelper.readBytes(file);

        // A file of two bytes or fewer is rejected, so any returned image has at least one data
        // byte.
        if (fullBytes == null || fullBytes.length <= 2) {
            log.error("readFirmwareData file read failed or file empty");
            return null;
        }

        // The last two bytes of the file are the CRC
        int crcLocation = fullBytes.length - 2;
        // For example, a 1002-byte file yields a 1000-byte image and a CRC made of file bytes 1000
        // and 1001, in file order.
        byte[] crcBytes = {fullBytes[crcLocation], fullBytes[crcLocation + 1]};
        log.debug("readFirmwareData CRC", ByteHelper.format(crcBytes));
        byte[] imageBytes = Arrays.copyOfRange(fullBytes, 0, fullBytes.length - 2);

        return new FirmwareImage(imageBytes, crcBytes);
    }
}
