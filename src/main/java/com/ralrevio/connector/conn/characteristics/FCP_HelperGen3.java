/*
 * Drives a firmware upgrade of a connected device as a state machine. It downloads or reuses a
 * firmware file, asks the device to enter DFU mode and waits for it to reboot. It then streams the
 * image over the DFU packet characteristic and validates it, and finally resets or recovers the
 * device. Timer ticks, download callbacks, connection changes and control-point responses all
 * become Event values. dispatchEvent hands each one to the current UpgradeState while holding the
 * lock on `shared`, so events are handled one at a time. Each state reacts by sending commands and
 * building the next state, which setState installs. Public getters read progress and the last
 * result under the same lock.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.HexUtils;
import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_InitDfuParamsPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_RecieveFirmwareImagePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ReportRevievedSizePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_StartDfuPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.firmware.response.FCP_Packet;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.DownloadTask;
import com.ralrevio.connector.util.stats.UpgradeStats;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles upgrade firmware for DFU
 */
class FCP_HelperGen3 extends CharacteristicHelper2 {

    /**
     * While this is true, every `!ASSERTIONS_OFF && ...` check below short-circuits and never
     * throws, so those null checks have no effect at run time.
     */
    private static final boolean ASSERTIONS_OFF = true;

    // Firmware data is sent CHUNK_SIZE bytes at a time
    private static final int CHUNK_SIZE = 20;
    // Timer poll interval while flashing
    private static final int FLASH_POLL_MS = 8;
    // Timer poll interval
    private static final int TIMER_INTERVAL_MS = 1000;
    // Every 5 secs
    private static final int LOG_INTERVAL_TICKS = 5;
    // 30 seconds
    private static final long COMMAND_TIMEOUT_TICKS = 30;
    // 60 seconds
    private static final long DFU_TIMEOUT_TICKS = 60;

    /**
     * DFU-phase commands go to the control-point characteristic, while the image size, CRC and
     * firmware chunks go to the packet characteristic. The go-to-DFU and reboot commands instead
     * use the writeCommand overload that names no characteristic.
     */
    @NonNull private static final BTLECharacteristic.Type CONTROL_POINT_CHAR = BTLECharacteristic.Type.NORDIC_DFU_CONTROL_POINT;
    @NonNull private static final BTLECharacteristic.Type DATA_CHAR = BTLECharacteristic.Type.NORDIC_DFU_PACKET;

    /**
     * The logger's prefix is reset to the state name by every UpgradeState constructor, so log
     * lines show which state produced them.
     */
    @NonNull private static final Logger LOG = new Logger("FCP_HelperGen3");

    /**
     * Each poll turns into a timer_tick event for whatever state is current. Every UpgradeState
     * constructor starts the timer at TIMER_INTERVAL_MS, FlashingState shortens the interval to
     * FLASH_POLL_MS, and ReadyState stops it. Timeouts in the states are counted in these ticks:
     * at 1000 ms, 30 ticks is about 30 seconds.
     */
    @NonNull private final Poller timer = Poller.create(TIMER_INTERVAL_MS, "FCP_HelperGen4", new Runnable() {
        @Override
        public void run() {
            dispatchEvent(Event.timer_tick);
        }
    });
    /**
     * This is the Android Context, used to locate the firmware file, run the download and record
     * stats. It is distinct from the UpgradeContext field that the inner states also call
     * `context`, which is why they write FCP_HelperGen3.this.context to reach this one.
     */
    @NonNull private final Context context;
    /**
     * This object is both the lock and the holder of the current state. dispatchEvent keeps it
     * locked for the whole handleEvent call, so events from the timer, download and BLE threads
     * are serialized. The nested synchronized blocks in setState and the state constructors
     * re-enter the same monitor, which Java allows.
     */
    @NonNull private final FCP_HelperGen3.SharedState shared = new FCP_HelperGen3.SharedState();
    /**
     * The counter is incremented before every data-packet write and passed along with it, so the
     * first packet gets 1. This class never resets it, so numbering continues across upgrades.
     */
    @NonNull private final AtomicInteger packetCounter = new AtomicInteger(0);

    public FCP_HelperGen3(@NonNull Context context, @NonNull CharacteristicHost host) {
        super(host, BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT);
        this.context = context;
    }

    /**
     * Cancel a firmware upgrade in progress.
     *
     * Ignored unless a firmware upgrade is in progress.
     */
    @Override
    public void cancelFirmwareUpgrade() {
        // The outcome depends on the current state. ReadyState only logs the cancel,
        // RestartingState and DownloadingState go straight to READY, and the states that are
        // waiting on or talking to the device go through RecoveringState first.
        LOG.debug("cancelFirmwareUpgrade");
        dispatchEvent(Event.user_cancel);
    }

    /**
     * Returns the current DOWNLOAD progress percent.
     *
     * Will be -1 if not currently upgrading firmware, 100 once the download is done.
     *
     * @return 0-100% or -1
     */
    @Override
    public int getDownloadPercent() {
        // The value comes from the current state: DownloadingState reports its last progress,
        // ReadyState reports -1, and every later state reports 100.
        synchronized (shared) {
            return shared.state.getDownloadPercent();
        }
    }

    /**
     * Returns the current FLASH progress percent.
     *
     * Will be -1 if DOWNLOADING or not currently upgrading firmware.
     *
     * @return 0-100% or -1
     */
    @Override
    public int getFlashPercent() {
        // The value comes from the current state: ReadyState and DownloadingState report -1, the
        // restart and wait states report 0, FlashingState reports chunk progress, and
        // RecoveringState reports 100.
        synchronized (shared) {
            return shared.state.getFlashPercent();
        }
    }

    /**
     * Returns the outcome of the last firmware upgrade, or null while an upgrade is in progress or none has run.
     *
     * @return @nullable outcome of the last firmware upgrade.
     */
    @Override
    public FirmwareUpgradeResult getUpgradeResult() {
        synchronized (shared) {
            return shared.upgradeResult;
        }
    }

    /**
     * Returns true while a firmware upgrade is in progress.
     *
     * @return true while a firmware upgrade is in progress
     */
    @Override
    public boolean isUpgrading() {
        // ReadyState is the only state that overrides isBusy to return false, so any other current
        // state counts as upgrading.
        synchronized (shared) {
            return shared.state.isBusy();
        }
    }

    @Override
    protected void onDeviceConnected() {
        dispatchEvent(Event.device_connected);
    }

    @Override
    protected void onDeviceDisconnected() {
        LOG.debug("onDeviceNotConnected");
        dispatchEvent(Event.device_disconnected);
    }

    @Override
    protected void onReset() {
    }

    @Override
    public void onControlPointPacketReceived(@NonNull final Packet packet) {
        // Only these response types reach the state machine. Any other control-point packet is
        // dropped here without being logged.
        @NonNull Packet.Type type = packet.getPacketType();
        switch (type) {
            case FCPR_GoToDfuModePacket:
            case DFUCPR_StartDfuPacket:
            case DFUCPR_InitDfuParamsPacket:
            case DFUCPR_ReportReceivedSizePacket:
            case DFUCPR_RecieveFirmwareImagePacket:
            case DFUCPR_ValidateFirmwarePacket:
                LOG.debug("processPacket", packet);
                dispatchEvent(Event.command_response_received, packet);
                break;
        }
    }

    /**
     * Called when the NORDIC_DFU_PACKET and NORDIC_DFU_CONTROL_POINT chars have been delivered.
     */
    public void onDfuCharacteristicsReceived() {
        // The event is acted on only by WaitDfuCharsState, which records it in
        // shared.charsDelivered. Most other states log it, and some also send an exit-DFU command.
        LOG.debug("setDfuCharacteristicsRcvd");
        dispatchEvent(Event.dfu_characteristics_received);
    }

    /**
     * Upgrade firmware. Nonblocking.
     *
     * Returns UPGRADE_ALREADY_IN_PROGRESS if a firmware upgrade is in progress.
     *
     * @return SUCCESS IFF the firmware upgrade has started, the failure otherwise.
     */
    @Override
    @NonNull
    public FirmwareUpgradeResult upgradeFirmware(@NonNull FirmwareVersion version) {
        // Only ReadyState returns a non-null result for user_upgrade; every other state answers
        // UPGRADE_ALREADY_IN_PROGRESS.
        LOG.debug("upgradeFirmware", version);

        // If a firmware upgrade has not been started then handleEvent() is guaranteed to return a non null result.
        FirmwareUpgradeResult result = dispatchEvent(Event.user_upgrade, version);
        // With ASSERTIONS_OFF true this check is skipped, and the isSuccess call below relies on
        // the current state having returned a result.
        if (!ASSERTIONS_OFF && result == null) throw new AssertionError();

        // A failed start may already have stored a result through the ReadyState constructor. For
        // example, an unreadable cached file records FIRMWARE_PARSE_ERROR there, and this block
        // then overwrites it with the FILE_ERROR that handleEvent returned. A successful start
        // clears whatever the previous attempt left behind.
        synchronized (shared) {
            // Clear the upgradeResult when the upgrade has started, record it otherwise.
            if (result.isSuccess()) {
                shared.upgradeResult = null;
            } else {
                shared.upgradeResult = result;
            }
            return result;
        }
    }


    private void logUnexpectedEvent(Event event) {
        LOG.error("Unexpected event",event);
    }

    private void logUnexpectedPacket(Packet packet) {
        LOG.error("Unexpected packet",packet);
    }

    private CharacteristicHost getHelper() {
        return getHost();
    }

    /**
     * Passes the event to the current state.
     *
     * @return the state's result, null for most events.
     */
    @Nullable
    private FirmwareUpgradeResult dispatchEvent(@NonNull Event event, @NonNull Object... args) {
        // Timer ticks are left out of this log because they arrive every second, or every 8 ms
        // while flashing.
        if (event != Event.timer_tick) {
            LOG.verbose("handleEvent", event);
        }

        // The current state is read and run under the lock, so a transition made by one event is
        // in place before the next event is dispatched.
        synchronized (shared) {
            return shared.state.handleEvent(event, args);
        }
    }

    private void ignoreEvent(Event event) {
        LOG.info("Ignoring event",event);
    }

    /**
     * DFUCP_ActivateAndResetPacket
     */
    private boolean sendActivateAndReset() {
        LOG.debug("sendActivateAndReset");
        // Sends opcode 5 on the control point. RecoveringState uses it only after validation
        // succeeds, and marks the characteristic change as imminent before sending.
        BTLEQueueResult result = writeCommand(CONTROL_POINT_CHAR, (byte) 5, Packet.Type.DFUCP_ActivateAndResetPacket);
        boolean success = result.isSuccess();
        LOG.debugOrError(success, "sendActivateAndReset",result);
        return success;
    }

    // Sends a data payload on the DFU packet characteristic
    private boolean sendDfuDataPacket(@NonNull byte[] dataPayload) {
        // Each chunk is written with the next counter value. The boolean result is only logged by
        // the callers, and FlashingState paces itself by checking the device's packet queue
        // instead.
        @NonNull BTLEQueueResult bTLEQueueResult = writeData(DATA_CHAR, dataPayload,
                Packet.Type.DFU_DataPacket, packetCounter.incrementAndGet());
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendDfuDataPacket",bTLEQueueResult);
        return success;
    }

    private boolean sendExitDfu() {
        LOG.debug("sendExitDfu");
        // Sends opcode 49 on the control point. It is used when DFU characteristics appear in a
        // state that does not expect them, and by RecoveringState after a failure once DFU
        // characteristics have been delivered.
        return writeCommand(CONTROL_POINT_CHAR, (byte) 49, Packet.Type.DFUCP_ExitDfuPacket).isSuccess();
    }

    // Core firmware upgrade actions

    private boolean sendGoToDfuModeRequest() {
        LOG.debug("sendGoToDfuModeRequest");
        // Starts the DFU handshake. It is called after a download completes, when a cached file is
        // used, and from WaitDfuCharsState when the device reconnects without DFU characteristics.
        // Each caller then waits in WaitCommandRspState for FCPR_GoToDfuModePacket.
        return writeCommand((byte) -128, Packet.Type.FCP_GoToDfuModePacket).isSuccess();
    }

    // Image size as 4 little-endian bytes
    private boolean sendImageSize(long imageLength) {
        LOG.debug("sendImageSize", imageLength);
        // Only the low 32 bits of imageLength are sent, least significant byte first. For example,
        // 70000 (0x00011170) becomes 0x70, 0x11, 0x01, 0x00.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (imageLength);
        bytes[1] = (byte) (imageLength >> 8);
        bytes[2] = (byte) (imageLength >> 16);
        bytes[3] = (byte) (imageLength >> 24);
        // The size is written right after the start-DFU command, before the start-DFU response is
        // awaited.
        return writeData(DATA_CHAR, bytes, Packet.Type.DFU_SizePacket).isSuccess();
    }

    private boolean sendInitDfuParams() {
        LOG.debug("sendInitDfuParams");
        // The request opcode comes from the matching response packet class, so the request and the
        // expected response stay paired.
        byte dfuParam = DFUCPR_InitDfuParamsPacket.getRequestOpCode();
        BTLEQueueResult bTLEQueueResult = writeCommand(CONTROL_POINT_CHAR, dfuParam, Packet.Type.DFUCPR_InitDfuParamsPacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendEndInitDfuParams", bTLEQueueResult);
        return success;
    }

    private boolean sendRebootRequest() {
        LOG.debug("sendRebootRequest");
        // Sends opcode 8. RestartingState sends it on entry and again on cancel, and
        // RecoveringState sends it when the device never delivered DFU characteristics.
        BTLEQueueResult bTLEQueueResult = writeCommand((byte) 8, Packet.Type.FCP_RebootPacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendRebootRequest", bTLEQueueResult);
        return success;
    }

    private boolean sendReceiveFirmwareImage() {
        LOG.debug("sendReceiveFirmwareImage");
        // The same request is resent every LOG_INTERVAL_TICKS ticks while WaitCommandRspState
        // waits for this response.
        byte rspCode = DFUCPR_RecieveFirmwareImagePacket.getRequestOpCode();
        BTLEQueueResult bTLEQueueResult = writeCommand(CONTROL_POINT_CHAR, rspCode, Packet.Type.DFUCPR_RecieveFirmwareImagePacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendReceiveFirmwareImage", bTLEQueueResult);
        return success;
    }

    private boolean sendReportReceivedSize() {
        LOG.debug("sendReportReceivedSize");
        byte rspCode = DFUCPR_ReportRevievedSizePacket.getRequestOpCode();
        BTLEQueueResult bTLEQueueResult = writeCommand(DATA_CHAR, rspCode, Packet.Type.DFUCPR_ReportReceivedSizePacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendReportReceivedSize", bTLEQueueResult);
        return success;
    }

    private boolean sendStartDfu() {
        LOG.debug("sendStartDFU");
        // The start-DFU request is followed by sendImageSize in WaitDfuCharsState.
        byte rspCode = DFUCPR_StartDfuPacket.getRequestOpCode();
        BTLEQueueResult bTLEQueueResult = writeCommand(CONTROL_POINT_CHAR, rspCode, Packet.Type.DFUCPR_StartDfuPacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendStartDFU", bTLEQueueResult);
        return success;
    }

    private boolean sendValidateFirmware() {

        LOG.debug("sendValidateFirmware");
        // Sent after the device accepts the whole image. The response decides whether
        // RecoveringState runs with SUCCESS or with one of the validate failures.
        byte rspCode = DFUCPR_ValidateFirmwarePacket.getRequestOpCode();
        BTLEQueueResult bTLEQueueResult = writeCommand(CONTROL_POINT_CHAR, rspCode, Packet.Type.DFUCPR_ValidateFirmwarePacket);
        boolean success = bTLEQueueResult.isSuccess();
        LOG.debugOrError(success, "sendValidateFirmware", bTLEQueueResult);
        return success;
    }

    private void setState(@NonNull UpgradeState newState) {
        // Only the reference changes here. The new state's constructor has already run by the time
        // this is called, so its side effects (writes, timer changes, stats) happen before it
        // becomes current. Any event dispatched after that goes to the new state.
        synchronized (this.shared) {
            this.shared.state = newState;
        }
    }

    @NonNull
    private Result startDownload(@NonNull String url, @NonNull File file, @NonNull final UpgradeContext ctx) {
        LOG.debug("startDownload", url, file);
        
        // Each callback becomes an event that is handled by whichever state is current when it
        // arrives, not necessarily by the state that started the download.
        DownloadTask download = new DownloadTask(url, file, context, new DownloadTask.Listener() {
            @Override
            public void onDownloadComplete(@NonNull DownloadTask download, @NonNull final File file) {
                LOG.debug("onDownloadComplete", file);
                dispatchEvent(Event.download_complete, file);
            }

            @Override
            public void onDownloadFailed(@NonNull DownloadTask download, @NonNull final AsyncDownload.AsyncDownloadError error) {
                LOG.debug("onDownloadFailed", error);

                // Connection errors and timeouts share DOWNLOAD_CONNECTION_ERR, and server errors
                // map to DOWNLOAD_SERVER_ERR. DownloadingState turns either one into its READY
                // result.
                switch (error) {
                    case CONNECTION_ERROR:
                    case CONNECTION_TIMEOUT:
                        dispatchEvent(Event.download_failed, Result.DOWNLOAD_CONNECTION_ERR);
                        break;
                    case SERVER_ERROR:
                        dispatchEvent(Event.download_failed, Result.DOWNLOAD_SERVER_ERR);
                        break;
                    // A cancelled download produces no event. Cancellation is requested by the
                    // ReadyState constructor, which has already recorded the outcome.
                    case CANCELLED:
                        // Do nothing
                        break;
                    default:
                        throw new AssertionError("Unexpected enum constant " + error);
                }
            }

            @Override
            public void onDownloadProgressChanged(@NonNull DownloadTask download, final int progress) {
                LOG.debug("onDownloadProgressChanged", progress);
                dispatchEvent(Event.download_progress, progress);
            }
        });

        // The task is stored so that the ReadyState constructor can cancel it if the upgrade ends
        // while the download is still running. An existing task is not replaced.
        if (ctx.download == null) {
            ctx.download = download; // Set before the download is started
        }
        
        Result result;

        // If start fails, the caller goes to READY with DOWNLOAD_START_FAILED, which reports
        // DOWNLOAD_CONNECTION_ERROR to the user.
        if (download.start().isSuccess()) {
            result = Result.SUCCESS;
        } else {
            LOG.error("startDownload the request to start download FAILED");
            result = Result.DOWNLOAD_START_FAILED;
        }

        return result;
    }

    /**
     * Gives the detailed reason an upgrade ended. The constant's name is the code passed to
     * UpgradeStats, and upgradeResult is the public outcome. Several constants share one outcome:
     * CANCEL_DOWNLOADING and CANCEL_FLASHING both report USER_CANCELLED, but the stats can still
     * tell them apart.
     */
    private static enum Result {
        SUCCESS(FirmwareUpgradeResult.SUCCESS),

        CANCEL_DOWNLOADING(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_FLASHING(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_RESTARTING(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_WAITING_DFU(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_WAITING_RSP(FirmwareUpgradeResult.USER_CANCELLED),

        DOWNLOAD_CONNECTION_ERR(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),
        DOWNLOAD_SERVER_ERR(FirmwareUpgradeResult.DOWNLOAD_SERVER_ERROR),
        DOWNLOAD_START_FAILED(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),

        FW_FILE_ERROR(FirmwareUpgradeResult.FIRMWARE_PARSE_ERROR), // Failed to read CRC or bytes from file

        DISCON_DOWNLOADING(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),
        DISCON_WAITING_RSP(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),
        DISCON_FLASHING(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),

        CMD_GOTODFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_GOTODFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),

        DFU_MODE_TIMEOUT(FirmwareUpgradeResult.DEVICE_NO_DFU_MODE),
        DFU_MODE_FAILED(FirmwareUpgradeResult.DEVICE_NO_DFU_MODE),

        CMD_STARTDFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_STARTDFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_STARTDFU_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR),

        CMD_INITDFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_INITDFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),

        CMD_RECFWIMG_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_RECFWIMG_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_RECFWIMG_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR),

        CMD_REPORTSIZE_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),

        CMD_VALIDATE_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_VALIDATE_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_VALIDATE_CRC_FAILED(FirmwareUpgradeResult.DEVICE_ERROR);

        @NonNull
        private final FirmwareUpgradeResult upgradeResult;

        private Result(@NonNull FirmwareUpgradeResult upgradeResult) {
            this.upgradeResult = upgradeResult;
        }

        @NonNull
        FirmwareUpgradeResult getUpgradeResult() {
            return upgradeResult;
        }

        /**
         * Only SUCCESS counts as success. ReadyState uses this to choose between reporting full
         * flash progress and reporting an error.
         */
        boolean isSuccess() {
            return this == SUCCESS;
        }
    };

    @Nullable
    private static FirmwareImage readFirmwareData(@NonNull File file) {
        LOG.debug("readFirmwareData", file);

        // The last two bytes of the file are taken as the CRC and the rest as the image. For a
        // 10-byte file, crcIdx is 8, the CRC is bytes 8 and 9, and the image is bytes 0 to 7. A
        // missing file or one of two bytes or fewer yields null, so every returned image has at
        // least one data byte.
        byte bytes[] = FileHelper.readBytes(file);
        if (bytes == null || bytes.length <= 2) {
            LOG.error("readFirmwareData file read failed or file empty");
            return null;
        }
        //Read the end 2 bytes before removing them from the array
        int crcIdx = bytes.length - 2;
        byte crc[] = {bytes[crcIdx], bytes[crcIdx + 1]};
        LOG.debug("readFirmwareData CRC", HexUtils.toHexString(crc));

        // The CRC bytes are cut off, so the length later sent by sendImageSize covers only the
        // image.
        bytes = Arrays.copyOfRange(bytes, 0, bytes.length - 2);

        return new FirmwareImage(bytes, crc);
    }

    /**
     * Every handleEvent switch lists all these constants. An unlisted constant reaches a default
     * branch that throws AssertionError.
     */
    private enum Event {
        // User actions
        user_upgrade,
        user_cancel,

        // Download related
        download_progress,
        download_complete,
        download_failed,

        // Timers
        timer_tick,

        // Device connection events
        device_connected,
        device_disconnected,
        dfu_characteristics_received,

        // Command responses
        command_response_received,
    }

    /**
     * charsDelivered is set by WaitDfuCharsState, read there and in RecoveringState, and cleared
     * by the ReadyState constructor that takes a result. The initial ReadyState is built with a
     * fresh UpgradeContext and stops the timer that UpgradeState started.
     */
    private class SharedState {
        @Nullable
        private FirmwareUpgradeResult upgradeResult;
        private boolean charsDelivered = false;
        @NonNull
        private UpgradeState state = new ReadyState(new UpgradeContext());
    }

    /**
     * Holds the data for one attempt, handed from state to state. The ReadyState constructor that
     * ends an attempt gives itself a new instance, so the firmware, the download task and
     * dfuMisses do not carry over into the next upgrade.
     */
    private static class UpgradeContext {
        @Nullable
        private FirmwareImage firmware;
        @Nullable
        private DownloadTask download;
        /**
         * Counts reconnections in which no DFU characteristics had been delivered. The count
         * limits retries in WaitDfuCharsState and is recorded in the stats when the attempt ends.
         */
        private int dfuMisses = 0;
    }

    /**
     * offset plus remaining always equals data.length: FlashingState moves both by the same chunk
     * size. data excludes the two CRC bytes, which are kept separately in crc.
     */
    private static class FirmwareImage {
        @NonNull
        private byte[] data;
        private int offset = 0;
        private int remaining;
        @NonNull
        private byte[] crc;

        FirmwareImage(@NonNull byte[] data, @NonNull byte[] crc) {
            this.data = data;
            this.remaining = data.length;
            this.crc = crc;
        }
    }

    /**
     * Each subclass answers every Event and reports its own progress values. Changing state means
     * building a new subclass instance and passing it to setState.
     */
    private abstract class UpgradeState {
        @NonNull
        final UpgradeContext context;

        /**
         * Each new state restarts the timer and sets the interval back to TIMER_INTERVAL_MS. That
         * is how leaving FlashingState drops from the 8 ms poll back to one second. ReadyState
         * stops the timer again after this.
         */
        public UpgradeState(@NonNull UpgradeContext context, @NonNull String name) {
            LOG.debug("goto", name);
            LOG.setPrefix(name);
            this.context = context;
            timer.start();
            timer.setPollTimeMs(TIMER_INTERVAL_MS);
        }

        /**
         * @return the result for user_upgrade, null otherwise
         */
        @Nullable
        abstract FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args);

        /**
         * Overridden only by ReadyState, so every other state reports an upgrade in progress.
         */
        public boolean isBusy() {
            return true;
        }
        
        abstract int getDownloadPercent();

        abstract int getFlashPercent();
    }

    /**
     * Active while the firmware file is downloading. A completed download leads to the go-to-DFU
     * handshake, and a failure, cancel or disconnect leads to READY.
     */
    private class DownloadingState extends UpgradeState {

        private int progress = 0;

        public DownloadingState(@NonNull UpgradeContext context) {
            super(context, "DOWNLOADING");
        }

        @Override
        public int getDownloadPercent() {
            return progress;
        }

        @Override
        public int getFlashPercent() {
            return -1;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    // A download cancel goes straight to READY. Its constructor cancels the task
                    // still held in the context.
                    setState(new ReadyState(Result.CANCEL_DOWNLOADING, context));
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related

                case download_progress: {
                    // The argument is the Integer passed by onDownloadProgressChanged.
                    Integer percent = (Integer) args[0];
                    if (!ASSERTIONS_OFF && percent == null) throw new AssertionError();

                    // Listeners are notified only when the percent changes, so repeated callbacks
                    // with the same value are not forwarded.
                    if (percent != progress) {
                        progress = percent;
                        FCP_HelperGen3.this.notifyDownloadProgress(progress, false);
                    }
                    return null;
                }
                case download_complete: {
                    File file = (File) args[0];
                    if (!ASSERTIONS_OFF && file == null) throw new AssertionError();

                    // On success the download reference is cleared so the later ReadyState does
                    // not cancel a finished task. The image is stored, download 100 and flash 0
                    // are reported, and the go-to-DFU request is sent before waiting for its
                    // response.
                    FirmwareImage firmwareImage = readFirmwareData(file);
                    if (firmwareImage != null) {
                        context.download = null;
                        context.firmware = firmwareImage;
                        FCP_HelperGen3.this.notifyDownloadProgress(100, true);
                        FCP_HelperGen3.this.notifyFlashProgress(0, false);

                        sendGoToDfuModeRequest();
                        setState(new WaitCommandRspState(Packet.Type.FCPR_GoToDfuModePacket, context));
                    } else {
                        LOG.error("failed to read bytes from", file);
                        setState(new ReadyState(Result.FW_FILE_ERROR, context));
                    }
                    return null;
                }
                // The argument is the Result that the download listener picked from the error
                // type.
                case download_failed: {
                    Result result = (Result) args[0];
                    if (!ASSERTIONS_OFF && result == null) throw new AssertionError();

                    setState(new ReadyState(result, context));
                    return null;
                }

                // Timers

                case timer_tick: {
                    // The download itself has no timeout in this state. Ticks only log progress
                    // every fifth tick, about every five seconds.
                    long elapsed = timer.getPollCount();
                    if (elapsed % LOG_INTERVAL_TICKS == 0) {
                        LOG.debug("Still DOWNLOADING...");
                    }
                    return null;
                }

                // Device connection events

                case device_connected: {
                    logUnexpectedEvent(event);
                    return null;
                }
                case device_disconnected: {
                    setState(new ReadyState(Result.DISCON_DOWNLOADING, context));
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    // DFU characteristics are not expected here, so the device is told to leave
                    // DFU mode.
                    sendExitDfu();
                    return null;
                }

                // Command responses
                case command_response_received: {
                    logUnexpectedEvent(event);
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    /**
     * The idle state: the only one that accepts user_upgrade, and the one every attempt ends in.
     */
    private class ReadyState extends UpgradeState {

        /**
         * The state itself gets a fresh UpgradeContext, while the old context passed in is used
         * only to cancel its download and read dfuMisses. Steps in order: store the public result
         * and clear charsDelivered, cancel any download, record stats, stop the timer, then notify
         * listeners.
         */
        public ReadyState(@NonNull Result result, @NonNull UpgradeContext context) {
            super(new UpgradeContext(), "READY");
            LOG.infoOrError(result.isSuccess(), "goto READY", result);
            
            synchronized (shared) {
                shared.upgradeResult = result.getUpgradeResult();
                shared.charsDelivered = false;
            }

            if (context.download != null) {
                context.download.cancel();
            }

            String code = result.name();
            if (!ASSERTIONS_OFF && code == null) throw new AssertionError();

            LOG.debug("goto READY dfuMisses=", context.dfuMisses);
            // The stats record the product type, the Result name as the code, the number of DFU
            // misses and a constant 0.
            UpgradeStats.recordResult(FCP_HelperGen3.this.context, getHost().getProductType(), code, context.dfuMisses, 0);

            timer.stop();

            // Success is announced as final flash progress of 100. Any other result is reported
            // through notifyUpgradeResult.
            if (result.isSuccess()) {
                FCP_HelperGen3.this.notifyFlashProgress(100, true);
            } else {
                FCP_HelperGen3.this.notifyUpgradeResult(result.getUpgradeResult());
            }
        }

        /**
         * Used only for the initial state. Nothing is recorded or announced, and the timer started
         * by UpgradeState is stopped.
         */
        public ReadyState(@NonNull UpgradeContext context) {
            super(context, "READY");
            timer.stop();
        }

        @Override
        public boolean isBusy() {
            return false;
        }
        
        @Override
        int getDownloadPercent() {
            return -1;
        }

        @Override
        public int getFlashPercent() {
            return -1;
        }

        @Nullable
        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_upgrade: {
                    // If a firmware upgrade has not been started then handleEvent() is guaranteed to return a non null result.
                    FirmwareVersion firmwareVersion = (FirmwareVersion) args[0];
                    if (!ASSERTIONS_OFF && firmwareVersion == null) throw new AssertionError();
                    
                    // Check to see if we have already downloaded the firmware
                    File firmwareFile = firmwareVersion.getFile(FCP_HelperGen3.this.context, FirmwareVersion.FirmwareFileType.BIN);
                    // A file already on disk skips the download. If it parses, the handshake
                    // starts at once and SUCCESS is returned. If it does not parse, the attempt
                    // ends with FW_FILE_ERROR and FILE_ERROR is returned.
                    if (firmwareFile.isFile()) {
                        FirmwareImage firmwareImage = readFirmwareData(firmwareFile);
                        if (firmwareImage != null) {
                            context.firmware = firmwareImage;
                            FCP_HelperGen3.this.notifyDownloadProgress(100, true);
                            FCP_HelperGen3.this.notifyFlashProgress(0, false);
                            sendGoToDfuModeRequest();
                            setState(new WaitCommandRspState(Packet.Type.FCPR_GoToDfuModePacket, context));
                            return FirmwareUpgradeResult.SUCCESS;
                        } else {
                            LOG.error("failed to read bytes from",firmwareFile);
                            setState(new ReadyState(Result.FW_FILE_ERROR, context));
                            return FirmwareUpgradeResult.FILE_ERROR;
                        }
                    }

                    // Start download
                    String url = firmwareVersion.getUrl(FirmwareVersion.FirmwareFileType.BIN);
                    // The download writes to the same file path that was just checked, so a later
                    // upgrade of this version can reuse it.
                    Result result = startDownload(url, firmwareFile, context);

                    // DownloadingState will either receive download_complete or download_failed
                    if (result.isSuccess()) {
                        setState(new DownloadingState(context));
                    } else {
                        LOG.error("startDownload FAILED", result);
                        setState(new ReadyState(result, context));
                    }
                    // The returned value is SUCCESS when the download started and
                    // DOWNLOAD_CONNECTION_ERROR when it did not.
                    return result.getUpgradeResult();
                }
                case user_cancel: {
                    ignoreEvent(event); // No upgrade in progress
                    return null;
                }

                // Download related
                case download_progress:
                case download_complete:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    logUnexpectedEvent(event);
                    return  null;
                }

                // Device connection events

                case device_disconnected: {
                    ignoreEvent(event);
                    return null;
                }
                case device_connected: {
                    ignoreEvent(event);
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    // A device that shows DFU characteristics while no upgrade is running is told
                    // to leave DFU mode.
                    sendExitDfu();
                    return null;
                }

                // Command responses
                case command_response_received: {
                    logUnexpectedEvent(event);
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }



    /**
     * The last stage of an attempt. The device is brought back to normal operation, and the state
     * moves to READY with the stored result once the device connects or disconnects, or after a
     * timeout.
     */
    private class RecoveringState extends UpgradeState {

        @NonNull
        private final Result result;

        /**
         * The device is marked as about to change characteristics before any command is written.
         * After success it is activated and reset. After a failure it gets exit-DFU if DFU
         * characteristics were delivered, and a plain reboot otherwise.
         */
        public RecoveringState(@NonNull Result result, @NonNull UpgradeContext context) {
            super(context, "RECOVERING-" + result);
            this.result = result;

            LOG.debug("State6_RECOVERING setCharChangeImminent");
            getHost().getDevice().setCharChangeImminent("FWU COMPLETE"); // set before sending reset packet

            if (result.isSuccess()) {
                LOG.debug("State6_RECOVERING", result, "sendActivateAndReset");
                sendActivateAndReset();
                return;
            }

            boolean dfuCharsRcvd;
            synchronized (shared) {
                dfuCharsRcvd = shared.charsDelivered;
            }

            if (dfuCharsRcvd) {
                LOG.warning("State6_RECOVERING", result, "DFU chars rcvd, sendExitDfu");
                sendExitDfu();
                return;
            }

            LOG.warning("State6_RECOVERING", result, "no DFU chars, sendRebootRequest");
            sendRebootRequest();
        }

        @Override
        int getDownloadPercent() {
            return 100;
        }

        @Override
        public int getFlashPercent() {
            return 100;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    ignoreEvent(event); // Already recovering
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related
                case download_complete:
                case download_progress:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    // At tick 20 the connection is interrupted. At DFU_TIMEOUT_TICKS (60) the
                    // state gives up and goes to READY with the stored result. Both tests are
                    // exact equalities, so each fires for only one poll-count value; at one second
                    // per tick that is about 20 and 60 seconds.
                    long elapsed = timer.getPollCount();
                    if (elapsed == DFU_TIMEOUT_TICKS) {
                        LOG.error("TIMEOUT, recovering");
                        setState(new ReadyState(result, context));
                    } else if (elapsed == 20) {
                        LOG.error("TIMEOUT waiting for disconnect, interrupt", elapsed);
                        // Wait 20 secs to disconnect then kill connection
                        getHost().getDevice().interrupt("FWU RECOVERY TIMEOUT");
                    } else if (elapsed % LOG_INTERVAL_TICKS == 0) {
                        LOG.verbose("still waiting for disconnect");
                    }
                    return null;
                }

                // Device connection events

                case device_connected: {
                    // Any connection change ends recovery, and READY records the result kept from
                    // the constructor.
                    setState(new ReadyState(result, context));
                    return null;
                }
                case device_disconnected: {
                    // Expected - Wrap up this phase of the firmware upgrade
                    setState(new ReadyState(result, context));
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    sendExitDfu();
                    return null;
                }

                // Command responses
                case command_response_received: {
                    logUnexpectedEvent(event);
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }

    }

    // RestartingState

    private class RestartingState extends UpgradeState {

        /**
         * Entered once the device accepts the go-to-DFU request. The characteristic change is
         * marked as imminent, a reboot is requested, and the state waits for the device to
         * disconnect.
         */
        public RestartingState(@NonNull UpgradeContext context) {
            super(context, "RESTARTING");

            LOG.debug("State3_RESTARTING setCharChangeImminent");
            getHost().getDevice().setCharChangeImminent("FWU STARTING"); // set before sending command packet

            LOG.debug("State3_RESTARTING sendRebootRequest");
            sendRebootRequest();
        }

        @Override
        int getDownloadPercent() {
            return 100;
        }

        @Override
        public int getFlashPercent() {
            return 0;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    // A cancel here requests another reboot and goes straight to READY, without
                    // passing through RecoveringState.
                    sendRebootRequest();
                    setState(new ReadyState(Result.CANCEL_RESTARTING, context));
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related
                case download_complete:
                case download_progress:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    // If no disconnect arrives, the connection is interrupted at tick 20. At tick
                    // 60 the attempt moves to RecoveringState with DFU_MODE_FAILED.
                    long elapsed = timer.getPollCount();
                    if (elapsed == DFU_TIMEOUT_TICKS) {
                        LOG.error("TIMEOUT, recovering");
                        setState(new RecoveringState(Result.DFU_MODE_FAILED, context));
                    } else if (elapsed == 20) {
                        LOG.error("TIMEOUT waiting for disconnect, interrupt", elapsed);
                        // Wait 20 secs to disconnect then kill connection
                        getHost().getDevice().interrupt("FWU RESTART TIMEOUT");
                    } else if (elapsed % LOG_INTERVAL_TICKS == 0) {
                        LOG.verbose("still waiting for disconnect");
                    }
                    return null;
                }

                // Device connection events

                case device_connected: {
                    ignoreEvent(event);
                    return null;
                }
                // The expected disconnect leads to waiting for the device to come back with DFU
                // characteristics.
                case device_disconnected: {
                    // Expected - Wrap up this phase of the firmware upgrade
                    setState(new WaitDfuCharsState(context));
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Command responses
                case command_response_received: {
                    logUnexpectedEvent(event);
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }

    }



    // WaitDfuCharsState

    private class WaitDfuCharsState extends UpgradeState {

        /**
         * Waits for the rebooted device. dfu_characteristics_received only records the flag, and
         * device_connected then decides between starting DFU and retrying the handshake.
         */
        public WaitDfuCharsState(@NonNull UpgradeContext context) {
            super(context, "WAIT_DFU_CHARS");
        }

        @Override
        int getDownloadPercent() {
            return 100;
        }

        @Override
        public int getFlashPercent() {
            return 0;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    setState(new RecoveringState(Result.CANCEL_WAITING_DFU, context));
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related
                case download_complete:
                case download_progress:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    long elapsed = timer.getPollCount();
                    if (elapsed % LOG_INTERVAL_TICKS == 0) {
                        LOG.debug("Still waiting...");
                    }
                    // The test uses >=, so it still fires if the exact tick value was missed. The
                    // first firing installs RecoveringState, so it runs only once.
                    if (elapsed >= DFU_TIMEOUT_TICKS) {
                        LOG.error("TIMEOUT");
                        setState(new RecoveringState(Result.DFU_MODE_TIMEOUT, context));
                    }
                    return null;
                }

                // Device connection events

                case device_connected: {
                    boolean dfuCharsDelivered;
                    long firmwareSize;

                    // The context's firmware is set by both paths into the handshake before this
                    // state can be reached. Its length excludes the two CRC bytes.
                    synchronized (shared) {
                        dfuCharsDelivered = shared.charsDelivered;
                        firmwareSize = context.firmware.data.length;
                    }

                    LOG.infoOrError(dfuCharsDelivered,"dfuCharsDelivered",dfuCharsDelivered);

                    // The start command and the image size are both written before the start-DFU
                    // response is awaited.
                    if (dfuCharsDelivered) {
                        sendStartDfu();
                        sendImageSize(firmwareSize);
                        setState(new WaitCommandRspState(Packet.Type.DFUCPR_StartDfuPacket, context));
                    } else {
                        // Misses 1 to 5 resend the go-to-DFU request and repeat the handshake. The
                        // sixth reconnection without DFU characteristics ends the attempt with
                        // DFU_MODE_FAILED.
                        context.dfuMisses += 1;
                        if (context.dfuMisses <= 5) {
                            LOG.error("not in DFU mode, restart procedure", context.dfuMisses);
                            sendGoToDfuModeRequest();
                            setState(new WaitCommandRspState(Packet.Type.FCPR_GoToDfuModePacket, context));
                        } else {
                            LOG.error("not in DFU mode, max retries reached", context.dfuMisses);
                            setState(new ReadyState(Result.DFU_MODE_FAILED, context));
                        }
                    }
                    return null;
                }
                case device_disconnected: {
                    ignoreEvent(event);
                    return null;
                }
                case dfu_characteristics_received: {
                    // Only the flag changes here. The state waits for device_connected before
                    // sending anything.
                    synchronized (shared) {
                        shared.charsDelivered = true;
                    }
                    LOG.debug("handleEvent", event, "wait for device_connected");
                    return null;
                }

                // Command responses
                case command_response_received: {
                    logUnexpectedEvent(event);
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }


    }

    // WaitCommandRspState

    private class WaitCommandRspState extends UpgradeState {

        /**
         * The response type this instance waits for. Responses of any other type are logged and do
         * not change state.
         */
        @NonNull
        private final Packet.Type commandType;

        public WaitCommandRspState(@NonNull Packet.Type commandType, @NonNull UpgradeContext context) {
            super(context, "WAIT_COMMAND_RSP-" + commandType);
            this.commandType = commandType;
        }

        @Override
        int getDownloadPercent() {
            return 100;
        }

        @Override
        public int getFlashPercent() {
            return 0;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    // A cancel while waiting on any known command goes through RecoveringState, so
                    // the device is reset or rebooted rather than left in DFU mode.
                    switch (commandType) {
                        case DFUCPR_StartDfuPacket:
                        case DFUCPR_InitDfuParamsPacket:
                        case DFUCPR_RecieveFirmwareImagePacket:
                        case DFUCPR_ReportReceivedSizePacket:
                        case DFUCPR_ValidateFirmwarePacket:
                        case FCPR_GoToDfuModePacket:
                            setState(new RecoveringState(Result.CANCEL_WAITING_RSP, context));
                            break;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related
                case download_complete:
                case download_progress:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    // While waiting for the receive-firmware-image response, the request is resent
                    // every fifth tick. After COMMAND_TIMEOUT_TICKS (30) ticks the wait ends in
                    // RecoveringState, with a timeout result chosen per command type.
                    long elapsed = timer.getPollCount();
                    if (elapsed % LOG_INTERVAL_TICKS == 0) {
                        LOG.debug("Still WAIT_COMMAND_RSP",commandType,"...");

                        if (commandType == Packet.Type.DFUCPR_RecieveFirmwareImagePacket) {
                            sendReceiveFirmwareImage();
                        }
                    }
                    if (elapsed >= COMMAND_TIMEOUT_TICKS) {
                        LOG.error("TIMEOUT");
                        switch (commandType) {
                            case DFUCPR_StartDfuPacket:                 setState(new RecoveringState(Result.CMD_STARTDFU_TIMEOUT, context)); break;
                            case DFUCPR_ReportReceivedSizePacket:       setState(new RecoveringState(Result.CMD_REPORTSIZE_TIMEOUT, context)); break;
                            case DFUCPR_InitDfuParamsPacket:            setState(new RecoveringState(Result.CMD_INITDFU_TIMEOUT, context)); break;
                            case DFUCPR_RecieveFirmwareImagePacket:     setState(new RecoveringState(Result.CMD_RECFWIMG_TIMEOUT, context)); break;
                            case DFUCPR_ValidateFirmwarePacket:         setState(new RecoveringState(Result.CMD_VALIDATE_TIMEOUT, context)); break;
                            case FCPR_GoToDfuModePacket:                setState(new RecoveringState(Result.CMD_GOTODFU_TIMEOUT, context)); break;
                            default:
                                throw new AssertionError("Unexpected command response");
                        }
                    }
                    return null;
                }

                // Device connection events

                case device_connected: {
                    logUnexpectedEvent(event); // not expected yet
                    return null;
                }
                // A disconnect while waiting goes directly to READY with DISCON_WAITING_RSP; no
                // recovery command is sent.
                case device_disconnected: {
                    switch (commandType) {
                        case DFUCPR_StartDfuPacket:
                        case DFUCPR_InitDfuParamsPacket:
                        case DFUCPR_RecieveFirmwareImagePacket:
                        case DFUCPR_ReportReceivedSizePacket:
                        case DFUCPR_ValidateFirmwarePacket:
                        case FCPR_GoToDfuModePacket:
                            setState(new ReadyState(Result.DISCON_WAITING_RSP, context));
                            break;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Command responses
                case command_response_received: {
                    Packet packet = (Packet) args[0];
                    if (!ASSERTIONS_OFF && packet == null) throw new AssertionError();

                    // Only a response matching commandType advances the handshake. Anything else
                    // is logged while the timer keeps counting toward the timeout.
                    if (packet.isType(commandType)) {
                        switch (commandType) {
                            // An accepted go-to-DFU request moves on to rebooting the device. A
                            // rejected one ends the attempt in READY, with no recovery step.
                            case FCPR_GoToDfuModePacket: {
                                FCP_Packet rsp = (FCP_Packet) args[0];
                                if (rsp.isSuccess()) {
                                    setState(new RestartingState(context));
                                } else {
                                    setState(new ReadyState(Result.CMD_GOTODFU_FAILED, context));
                                }
                                break;
                            }
                            // After DFU starts, the init-params command is sent and the two CRC
                            // bytes follow on the packet characteristic. The next wait is for the
                            // init-params response.
                            case DFUCPR_StartDfuPacket: {
                                DFUCPR_StartDfuPacket startDfuPacket = (DFUCPR_StartDfuPacket) args[0];
                                if (startDfuPacket.isSuccess()) {
                                    sendInitDfuParams();
                                    byte[] crc = context.firmware.crc;
                                    sendDfuDataPacket(crc);
                                    setState(new WaitCommandRspState(Packet.Type.DFUCPR_InitDfuParamsPacket, context));
                                } else {
                                    LOG.error("startDfuPacket failed");
                                    setState(new RecoveringState(Result.CMD_STARTDFU_FAILED, context));
                                }
                                break;
                            }
                            // Once the init parameters are accepted, the receive-image command is
                            // sent and streaming begins in FlashingState.
                            case DFUCPR_InitDfuParamsPacket: {
                                DFUCPR_InitDfuParamsPacket rsp = (DFUCPR_InitDfuParamsPacket) packet;
                                if (rsp.isSuccess()) {
                                    sendReceiveFirmwareImage();
                                    setState(new FlashingState(context));
                                } else {
                                    LOG.error("initDfuParamsPacket failed");
                                    setState(new RecoveringState(Result.CMD_INITDFU_FAILED, context));
                                }
                                break;
                            }
                            // A successful response means the device has received the whole image,
                            // so validation is requested next.
                            case DFUCPR_RecieveFirmwareImagePacket: {
                                DFUCPR_RecieveFirmwareImagePacket rsp = (DFUCPR_RecieveFirmwareImagePacket) packet;
                                if (rsp.isSuccess()) {
                                    LOG.debug("receiveFirmwarePacket OK");
                                    sendValidateFirmware();
                                    setState(new WaitCommandRspState(Packet.Type.DFUCPR_ValidateFirmwarePacket, context));
                                } else {
                                    LOG.error("receiveFirmwarePacket failed");
                                    setState(new RecoveringState(Result.CMD_RECFWIMG_FAILED, context));
                                }
                                break;
                            }
                            // The received-size report is only logged. The state stays as it is,
                            // so it keeps waiting for this command type until the timeout.
                            case DFUCPR_ReportReceivedSizePacket: {
                                DFUCPR_ReportRevievedSizePacket receivedSizePacket = (DFUCPR_ReportRevievedSizePacket) packet;
                                LOG.debug(receivedSizePacket);
                                break;
                            }
                            // A successful validation leads to RecoveringState with SUCCESS, which
                            // activates and resets the device. A CRC error gets its own Result so
                            // the stats can separate it from other validation failures.
                            case DFUCPR_ValidateFirmwarePacket: {
                                DFUCPR_ValidateFirmwarePacket rsp = (DFUCPR_ValidateFirmwarePacket) packet;
                                if (rsp.isSuccess()) {
                                    setState(new RecoveringState(Result.SUCCESS, context));
                                } else {
                                    LOG.error(rsp);
                                    DFUCPR_Packet.DFUCPR_RspCode rspCode = rsp.getRspCode();
                                    if (rspCode == DFUCPR_Packet.DFUCPR_RspCode.CRC_ERROR) {
                                        setState(new RecoveringState(Result.CMD_VALIDATE_CRC_FAILED, context));
                                    } else {
                                        setState(new RecoveringState(Result.CMD_VALIDATE_FAILED, context));
                                    }
                                }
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
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }


    }

    // FlashingState

    private class FlashingState extends UpgradeState {

        /**
         * Integer percent of the image sent so far. It is updated only when it changes, so
         * listeners see each value once.
         */
        private int progress;

        /**
         * super has just set the poll back to one second. It is shortened here so chunks go out
         * every 8 ms, as fast as the device's packet queue drains.
         */
        public FlashingState(@NonNull UpgradeContext context) {
            super(context, "FLASHING");

            LOG.debug("setPollTimeMs", FLASH_POLL_MS);
            timer.setPollTimeMs(FLASH_POLL_MS);
        }

        @Override
        int getDownloadPercent() {
            return 100;
        }

        @Override
        public int getFlashPercent() {
            return progress;
        }

        @Override
        FirmwareUpgradeResult handleEvent(@NonNull Event event, @NonNull Object[] args) {
            switch (event) {
                // User actions

                case user_cancel: {
                    setState(new RecoveringState(Result.CANCEL_FLASHING, context));
                    return null;
                }
                case user_upgrade: {
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;
                }

                // Download related
                case download_complete:
                case download_progress:
                case download_failed: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Timers

                case timer_tick: {
                    FirmwareImage fh = context.firmware;

                    if (fh == null) {
                        LOG.error("handleEvent", event, "no flashHelper");
                        return null;
                    }

                    // At most one chunk is in flight: if a data packet is still queued, the tick
                    // does nothing and the next tick tries again.
                    if (FCP_HelperGen3.this.getHost().getDevice().isPacketQueued(Packet.Type.DFU_DataPacket)) {
                        LOG.verbose("handleEvent wait for DFU_DataPacket send");
                        return null;
                    }

                    // For a 1000-byte image, each tick sends 20 bytes, and progress after the
                    // first chunk is 20 × 100 / 1000 = 2. The 50th chunk brings offset to 1000 and
                    // progress to 100. The last chunk is shorter whenever remaining is under
                    // CHUNK_SIZE.
                    if (fh.remaining > 0) {
                        // Send the next data chunk
                        int chunk = (fh.remaining > CHUNK_SIZE) ? CHUNK_SIZE : fh.remaining;
                        byte[] nextToSend = Arrays.copyOfRange(fh.data, fh.offset, fh.offset + chunk);
                        fh.offset += chunk;
                        fh.remaining -= chunk;
                        sendDfuDataPacket(nextToSend);

                        int newProgress = (fh.offset * 100) / fh.data.length;
                        if (newProgress != progress) {
                            progress = newProgress;
                            FCP_HelperGen3.this.notifyFlashProgress(progress, false);
                        }
                    }

                    // Checked in the same tick as the last chunk, so the state moves to waiting
                    // for the receive-image response as soon as the final chunk is queued.
                    if (fh.remaining == 0) {
                        setState(new WaitCommandRspState(Packet.Type.DFUCPR_RecieveFirmwareImagePacket, context));
                    }

                    return null;
                }

                // Device connection events

                case device_connected: {
                    logUnexpectedEvent(event);
                    return null;
                }
                // Unlike the wait states, a disconnect during flashing goes through
                // RecoveringState. Recovery then reboots the device or sends exit-DFU, depending
                // on whether DFU characteristics were delivered.
                case device_disconnected: {
                    setState(new RecoveringState(Result.DISCON_FLASHING, context));
                    return null;
                }
                case dfu_characteristics_received: {
                    logUnexpectedEvent(event);
                    return null;
                }

                // Command responses
                case command_response_received: {
                    Packet packet = (Packet) args[0];
                    if (!ASSERTIONS_OFF && packet == null) throw new AssertionError();

                    // A successful response arriving in this state is only logged. A failed
                    // start-DFU or receive-image response stops flashing and starts recovery with
                    // a flash-specific Result.
                    Packet.Type type = packet.getPacketType();
                    switch (type) {
                        case DFUCPR_StartDfuPacket:
                            DFUCPR_StartDfuPacket startDfuPacket = (DFUCPR_StartDfuPacket) packet;
                            if (startDfuPacket.isSuccess()) {
                                logUnexpectedPacket(packet);
                            } else {
                                LOG.error("startDfuPacket failed");
                                setState(new RecoveringState(Result.CMD_STARTDFU_FAILED_FLASH, context));
                            }
                            break;
                        case DFUCPR_RecieveFirmwareImagePacket:
                            DFUCPR_RecieveFirmwareImagePacket rsp = (DFUCPR_RecieveFirmwareImagePacket) packet;
                            if (rsp.isSuccess()) {
                                logUnexpectedPacket(packet);
                            } else {
                                LOG.error("recieveFirmwareImage failed");
                                setState(new RecoveringState(Result.CMD_RECFWIMG_FAILED_FLASH, context));
                            }
                            break;
                        default:
                            logUnexpectedPacket(packet);
                            break;
                    }
                    return null;
                }
                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }



    }
}
