/*
 * Drives a display device over two BTLE characteristics: a display control point for settings such
 * as backlight, color inversion, date, page index, sounds and notifications, and a data transfer
 * control point for uploading a configuration and pushing live element updates. Incoming packets
 * reach processPacket, which caches device settings in the lock-guarded HelperState, feeds raw
 * button samples to per-button press detectors, and routes transfer responses into a five-state
 * machine run by handleEvent and a one-second state timer. An upload first sends the configuration
 * hash and streams the encoded data only when the device reports a mismatch. After a load,
 * property setters queue changed elements per page, and a 200 ms update timer sends them out in
 * small batches. Listener callbacks are never called inline; every notify method posts them to the
 * handler.
 */
package com.ralrevio.connector.conn.characteristics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.display.DisplayButton;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.display.DisplaySound;
import com.ralrevio.common.display.DisplayString;
import com.ralrevio.common.display.DisplayUpdateType;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.ByteUtils;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.data.DataDigest;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.DCP_DisplayStatePacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_AutoPageScrollPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_BacklightPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_ColorInvertedPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_ConfigVersionsPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_DatePacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDateFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayTimeFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle;
import com.ralrevio.connector.packets.dcp.response.DCPR_NotificationDisplayPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_PagePacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_PlaySoundPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_SleepOnDisconnectPacket;
import com.ralrevio.connector.packets.dtcp.response.DTCPR_ConfigHashPacket;
import com.ralrevio.connector.packets.dtcp.response.DTCPR_EndTransferPacket;
import com.ralrevio.connector.packets.dtcp.response.DTCPR_InitDataTransferPacket;
import com.ralrevio.connector.packets.general.DeviceNamePacket;
import com.ralrevio.connector.util.stats.LoadConfigStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Every public getter reads HelperState under its lock, and every method that talks to the device
 * builds one request and returns only whether queuing the write succeeded; the device's answer
 * arrives later through processPacket, which updates the cache and notifies listeners.
 */
public class RFLKT_Helper extends CharacteristicHelper implements Rflkt {
    
    /**
     * Serves as the log tag and as the owner key passed to requestExclusiveMode and
     * releaseExclusiveMode, so the two calls must keep using the same value.
     */
    private static final String TAG = "RFLKT_Helper";

    @NonNull
    private static final Logger2 LOG = new Logger2(TAG);
    
    /**
     * READY is idle; a load goes to SENDING_HASH and, only on a hash mismatch, through
     * WAIT_INIT_TRANSFER_RSP, SENDING_DATA and WAIT_END_TRANSFER_RSP; every way out of a load ends
     * in READY through goToReady.
     */
    private enum State {
        READY, SENDING_DATA, SENDING_HASH, WAIT_END_TRANSFER_RSP, WAIT_INIT_TRANSFER_RSP
    }
    
    /**
     * Each timeout is compared with the state timer's elapsed time, which setState restarts on
     * each change into a non-ready state; SENDING_DATA also restarts it for every acknowledged
     * packet, so only there does the limit apply to each packet rather than to the whole state.
     */
    private static final long DATA_TIMEOUT_MS = 10000;
    
    private static final long END_TIMEOUT_MS = 10000;
    
    private static final long INIT_TIMEOUT_MS = 10000;

    private static final long HASH_TIMEOUT_MS = 10000;
    
    /**
     * A hash request buffer holds two leading bytes plus 16 hash bytes; encodeDataPacket also uses
     * this as the most hash bytes one data packet carries, which is exactly what is left of
     * DATA_PACKET_SIZE after its two header bytes.
     */
    private static final int HASH_PACKET_SIZE = 18;

    /**
     * Every data transfer packet buffer is allocated at this size, and sendNextDataPacket writes
     * the whole backing array, so shorter packets go out padded with zero bytes.
     */
    private static final int DATA_PACKET_SIZE = 20;

    /**
     * Provides page scrolling for product types whose firmware does not do it: each tick moves to
     * the next visible page through isDirty. Only setDisplayMode starts it, replacing this 1000 ms
     * period with the requested delay.
     */
    @NonNull
    private final Poller autoScrollTimer = Poller.create(1000, "RFLKT_Helper.AutoScroll", new Runnable() {
        @Override
        public void run() {
            isDirty();
        }
    });

    /**
     * Used only to record load result statistics in notifyLoadComplete.
     */
    @NonNull
    private final Context context;
    
    @NonNull
    private final BTLECharacteristic.Type displayControlType;
    
    @NonNull
    private final BTLECharacteristic.Type dataTransferControlType;
    
    /**
     * Copy-on-write, so runnables posted to the handler can iterate the set while other threads
     * add or remove listeners.
     */
    @NonNull
    private final CopyOnWriteArraySet<RflktListener> listeners = new CopyOnWriteArraySet<>();
    
    /**
     * PRESSED means held with the long-press timing running; PRESSED_COMPLETE means a long press
     * was already reported; RELEASED_WAITING_FOR_DOUBLE means released after a short press and
     * waiting up to 500 ms for another press; RELEASED_READY is idle.
     */
    private enum ButtonState {
        PRESSED, PRESSED_COMPLETE, RELEASED_READY, RELEASED_WAITING_FOR_DOUBLE
    }

    /**
     * Turns raw pressed and released samples for one button into SINGLE, DOUBLE and LONG events.
     * Example: press at 0 ms and release at 300 ms; with no new press by 800 ms SINGLE is
     * reported, a press at 600 ms instead gives DOUBLE, and holding past 2000 ms gives LONG with a
     * silent release afterwards.
     */
    private class Button2 {

        final int buttonId;

        /**
         * Used only as the log prefix for this button.
         */
        final String name;

        /**
         * When false, a raw false sample from the device counts as pressed; when true, the raw
         * sample is used as is.
         */
        final boolean invert;
        
        /**
         * Polls every 100 ms while a press or a release is being timed; each timed state stops the
         * timer once it resolves, and a tick that finds the button idle just stops it.
         */
        @NonNull
        final Poller timer = Poller.create(100, "RFLKT_Helper.Button", new Runnable() {

            @Override
            public void run() {
                switch (buttonState) {
                case PRESSED:
                    // Held for 2000 ms since the press: LONG is reported right away rather than on
                    // release, and PRESSED_COMPLETE makes the later release return to idle without
                    // another event.
                    if (timer.getElapsedMs() >= 2000) {
                        LOG.info(name, "timeout in", buttonState);
                        buttonState = ButtonState.PRESSED_COMPLETE;
                        notifyButtonPressed(buttonId, Rflkt.ButtonPressType.LONG);
                        timer.stop();
                    }
                    break;
                case RELEASED_WAITING_FOR_DOUBLE:
                    // No second press arrived within 500 ms of the release, so the earlier press
                    // is reported as a single press.
                    if (timer.getElapsedMs() >= 500) {
                        LOG.info(name, "timeout in", buttonState);
                        buttonState = ButtonState.RELEASED_READY;
                        notifyButtonPressed(buttonId, Rflkt.ButtonPressType.SINGLE);
                        timer.stop();
                    }
                    break;
                case RELEASED_READY:
                    timer.stop();
                    break;
                default:
                    break;
                }
            }
            
        });
        
        @NonNull
        ButtonState buttonState = ButtonState.RELEASED_READY;

        Button2(int buttonId, boolean invert) {
            this.buttonId = buttonId;
            this.name = "Button-" + buttonId;
            this.invert= invert;
        }

        int getButtonId() {
            return buttonId;
        }

        /**
         * @param pressed2 raw pressed state reported by the device
         * @return true if state changed
         */
        boolean setPressed(final boolean pressed2) {
            // Compared with the state derived from the state machine, not with the previous raw
            // sample, so repeated identical samples leave everything unchanged and return false.
            final boolean pressed1 = isPressed();
            
            final boolean pressed = invert ? pressed2 : !pressed2;
            
            if (pressed == pressed1) {
                return false;
            }
            
            if (pressed) {
                handlePress();
            } else {
                handleRelease();
            }
            
            return true;
        }
        
        /**
         * A press inside the double-press window completes a DOUBLE and returns the button to idle
         * without starting long-press timing; a press while already in a pressed state is treated
         * as a duplicate and ignored.
         */
        void handlePress() {
            LOG.info(name, "handlePress in", buttonState);
            switch (buttonState) {
            case PRESSED_COMPLETE:
                break;
            case PRESSED:
                break;
            case RELEASED_WAITING_FOR_DOUBLE:
                buttonState = ButtonState.RELEASED_READY;
                notifyButtonPressed(buttonId, Rflkt.ButtonPressType.DOUBLE);
                timer.stop();
                break;
            case RELEASED_READY:
                buttonState = ButtonState.PRESSED;
                // Starts timing from this press; the timer tick compares the elapsed time against
                // 2000 ms.
                timer.start(); 
                break;
            }
        }
        
        /**
         * Only the release of a short press opens the 500 ms double-press window; releasing after
         * LONG was reported just returns to idle, and releases while already released are ignored.
         */
        void handleRelease() {
            LOG.info(name, "handleRelease in", buttonState);
            switch (buttonState) {
            case PRESSED_COMPLETE:
                buttonState = ButtonState.RELEASED_READY;
                break;
            case PRESSED:
                buttonState = ButtonState.RELEASED_WAITING_FOR_DOUBLE;
                // Restart rather than start, because the timer is still running from the press and
                // the 500 ms window must be measured from the release.
                timer.restart();
                break;
            case RELEASED_READY:
                break;
            case RELEASED_WAITING_FOR_DOUBLE:
                break;
            }
        }

        boolean isPressed() {
            return buttonState == ButtonState.PRESSED || buttonState == ButtonState.PRESSED_COMPLETE;
        }
    }
    
    /**
     * Tracks one upload: dataOffset and hashOffset are read positions into data and hash, sequence
     * numbers the data packets, and bytesSent counts the bytes of written data packets, headers
     * included, for progress reporting.
     */
    private static class ConfigTransfer {
        
        final byte[] data;
        
        final int checksum;
        
        final byte[] hash;
        
        final int totalSize;
        
        int dataOffset = 0;
        
        int hashOffset = 0;

        int sequence = 0;
        
        int bytesSent = 0;
        
        public ConfigTransfer(@NonNull byte[] data, @NonNull byte[] hash) {
            this.data = data;
            // Computed once here and sent with the end transfer packet after all data has gone
            // out.
            this.checksum = DataDigest.checksum(data);
            this.hash = hash;
            this.totalSize = data.length + hash.length;
        }

        /**
         * Integer percent of bytesSent against data plus hash size, capped at 100 because
         * bytesSent also counts two header bytes per packet. Example: 300 data bytes and a 32-byte
         * hash give totalSize 332; after 100 bytes sent, 100 * 100 / 332 = 30.
         */
        public int progressPercent() {
            return Math.min(100, bytesSent * 100 / totalSize);
        }
    }

    /**
     * Inputs to handleEvent: the response events come from processPacket, timer_tick from
     * stateTimer, and the two user events from loadConfig2.
     */
    private enum Event {
        config_hash_rsp_rcvd,
        data_packet_rsp_rcvd,
        end_transfer_rsp_rcvd,
        init_transfer_rsp_rcvd,
        timer_tick,
        user_delete_config,
        user_load_config
    }

    /**
     * All mutable helper data; the enclosing class synchronizes on its single instance, so every
     * read and write of these fields happens under that one lock.
     */
    private static class HelperState {
        int[] configVersions;
        
        DisplayDateFormat dateFormat;
        DisplayWatchFaceStyle watchFaceStyle;
        boolean colorInverted;
        DisplayTimeFormat timeFormat;
        DisplayDayOfWeek dayOfWeek;
        int backlightPercent;
        int autoScrollDelay = 0;
        
        /**
         * Keyed by button id and filled once by initButtons; processPacket feeds every entry on
         * each display state packet.
         */
        @SuppressLint("UseSparseArrays")
        @NonNull
        final Map<Integer,Button2> buttons = new HashMap<>();
        /**
         * setName refuses to play a sound while this is false; initButtons sets it per product
         * type.
         */
        boolean buttonsAvailable;

        /**
         * Set as soon as a load starts, before the device accepts anything, and cleared by a
         * delete; the property setters throw while it is null.
         */
        DisplayConfiguration displayConfig;
        ConfigTransfer configTransfer;
        /**
         * Stays null until the first load ends through goToReady.
         */
        Rflkt.LoadConfigResult loadResult = null;
        
        /**
         * -1 until the device reports a page index.
         */
        int pageIndex = -1;
        
        /**
         * One queue per page of the loaded configuration, in getPages order; the update code
         * indexes this list directly with the device's page index.
         */
        @NonNull
        List<PageQueue> pageQueues = new ArrayList<>();
        
        /**
         * Page-hidden changes queued by setOption; the update timer sends them only once no
         * element update is pending.
         */
        Queue<PageHiddenUpdate> pendingPageUpdates = new LinkedList<>();
        
        @NonNull
        State currentState = State.READY; 
    }
    
    @NonNull
    private final HelperState state = new HelperState();

    /**
     * Ticks every second while the state machine is outside READY; setState starts and stops it,
     * and its elapsed time is what every timeout check reads.
     */
    @NonNull
    private final Poller stateTimer = Poller.create(1000, 
            "RFLKT_Helper.SM",
            new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.timer_tick);
        }
    });
    
    /**
     * Each 200 ms tick sends at most one batch, element updates before page-hidden updates, and
     * the timer stops itself once both are empty; setProperty and setOption start it again when
     * they queue something.
     */
    @NonNull
    private final Poller updateTimer = Poller.create(200, "RFLKT_Helper.UpdateElement",
            new Runnable() {
        @Override
        public void run() {
            if (sendNextPacketForPage()) {
                // There is still another packet to send. Keep the timer running.
                return;
            }
            if (sendPendingPageUpdates()) {
                // There is still another packet to send. Keep the timer running.
                return;
            }
            LOG.verbose("onPoll no more element updates. Stop polling");
            updateTimer.stop();
        }
    });

    /**
     * Both characteristic types must be exactly the expected control points or an AssertionError
     * is thrown. Buttons are created from the product type known now; a later device name packet
     * can create them only if none were made here.
     */
    public RFLKT_Helper(@NonNull HandlerRef handlerRef,
                            @NonNull BTLECharacteristic.Type displayControlPointType,
                            @NonNull BTLECharacteristic.Type dataTransferControlPointType,
                            @NonNull Context context) {
        super(handlerRef, displayControlPointType);
        
        if (!displayControlPointType.equals(BTLECharacteristic.Type.DISPLAY_CONTROL_POINT)) {
            throw new AssertionError("Unexpected characteristic " + displayControlPointType);
        }
        
        if (!dataTransferControlPointType.equals(BTLECharacteristic.Type.DATA_TRANSFER_CONTROL_POINT)) {
            throw new AssertionError("Unexpected characteristic " + dataTransferControlPointType);
        }
            
        this.displayControlType = displayControlPointType;
        this.dataTransferControlType = dataTransferControlPointType;
        this.context = context;
        
        initButtons(handlerRef.getProductType());

        // Has no effect at construction: currentState already starts as READY and setState acts
        // only on a change, so the state timer is not started.
        setState(State.READY);
    }
    
    @Override
    public void addListener(@NonNull RflktListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the auto scroll delay last passed to setDisplayMode, or 0 before any call.
     */
    @Override
    public int getVersion() {
        synchronized (state) {
            return state.autoScrollDelay;
        }
    }
    
    /**
     * Returns the backlight percent from the last successful backlight response, or 0 before one
     * arrives.
     */
    @Override
    public int getMode() {
        synchronized (state) {
            return state.backlightPercent;
        }
    }
    
    /**
     * Returns a copy of the versions from the last successful versions response, or null before
     * one, so callers cannot change the cached array.
     */
    @Override
    @Nullable
    public int[] getValues() {
        synchronized (state) {
            return state.configVersions != null ? Arrays.copyOf(state.configVersions, state.configVersions.length) : null;
        }
    }
    
    @Override
    public DisplayDateFormat getDateFormat() {
        synchronized (state) {
            return state.dateFormat;
        }
    }
    
    @Override
    @Nullable
    public DisplayConfiguration getCurrentConfig() {
        synchronized (state) {
            return state.displayConfig;
        }
    }
    
    @Override
    public LoadConfigResult getLoadResult() {
        synchronized (state) {
            return state.loadResult;
        }
    }
    
    /**
     * Returns a non-negative progress percent [0-100] if the RFLKT is currently loading a configuration.
     * Returns -1 otherwise.
     * @return Non-negative progress percent [0-100] if the RFLKT is currently loading a configuration. -1 otherwise.
     * */
    @Override
    public int getFirmwareVersion() {
        synchronized (state) {
            if (state.configTransfer != null) {
                return state.configTransfer.progressPercent();
            } else {
                return -1;
            }
        }
    }
    
    /**
     * Get the current visible page
     * @return current visible page
     */
    @Override
    public DisplayPage getUnits() {
        // Null while no configuration is loaded or the page index is still unknown; the cached
        // index is passed to getPage unchanged.
        synchronized (state) {
            if (state.displayConfig != null && state.pageIndex >= 0) {
                return state.displayConfig.getPage(state.pageIndex);
            } else {
                return null;
            }
        }
    }
    
    /**
     * Returns the raw cached page index, -1 while the device has not reported one.
     */
    @Override
    public int getMaxLevel() {
        synchronized (state) {
            return state.pageIndex;
        }
    }
    
    @Override
    public DisplayDayOfWeek getDayOfWeek() {
        synchronized (state) {
            return state.dayOfWeek;
        }
    }

    @Override
    public DisplayTimeFormat getTimeFormat() {
        synchronized (state) {
            return state.timeFormat;
        }
    }

    @Override
    public DisplayWatchFaceStyle getWatchFace() {
        synchronized (state) {
            return state.watchFaceStyle;
        }
    }
    
    /**
     * Looks up the button map with buttonRef and reports whether that entry is in one of the two
     * pressed states; with no matching entry the result is false.
     */
    @Override
    public boolean setConfig(DisplayButton buttonRef) {
        synchronized (state) {
            final Button2 button = state.buttons.get(buttonRef);
            if (button != null) {
                return button.isPressed();
            } else {
                return false;
            }
        }
    }
    
    /**
     * Returns the cached color-inverted flag from the last successful response.
     */
    @Override
    public boolean isActive() {
        synchronized (state) {
            return state.colorInverted;
        }
    }

    /**
     * True from the moment a load creates its ConfigTransfer until goToReady clears it.
     */
    @Override
    public boolean isPaired() {
        synchronized (state) {
            return state.configTransfer != null;
        }
    }
    
    /**
     * A null configuration means delete. For a load, SUCCESS only means the upload started; the
     * final outcome arrives through notifyLoadComplete and getLoadResult. While a load runs, both
     * requests return LOAD_ALREADY_IN_PROGRESS.
     */
    @Override
    public Rflkt.LoadConfigResult loadConfig2(DisplayConfiguration displayConfig) {
        LOG.debug("loadConfig", displayConfig != null ? "load" : "delete");
        if (displayConfig != null) {
            return handleEvent(Event.user_load_config, displayConfig);
        } else {
            return handleEvent(Event.user_delete_config);
        }
    }
    
    /**
     * On each connection the helper registers its capability, then queues requests for config
     * versions and the page index, sets the device clock to now, and reapplies the stored scroll
     * delay. The versions response fills configVersions, which preferredVersion reads when a load
     * starts; without it the version falls back to the product type.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        
        registerCapability(Capability.CapabilityType.Rflkt);
        
        sendGetConfigVersions();
        setTime(Calendar.getInstance());
        isRunning();
        // getVersion returns the stored delay, so this resends the last setting, or 0 on the first
        // connection, which also keeps the local scroll timer stopped.
        setDisplayMode(getVersion());
    }
    
    /**
     * Works in two phases: display control responses update cached values under the lock and post
     * listener notifications, then data transfer responses are passed to handleEvent once the lock
     * is released. A response whose success flag is false is logged and leaves the cache
     * unchanged.
     */
    @Override
    public void processPacket(@NonNull Packet packet) {
        synchronized (state) {
            switch (packet.getPacketType()) {

            case DCP_DisplayStatePacket:
                final DCP_DisplayStatePacket displayStateResponsePacket = (DCP_DisplayStatePacket)packet;
                
                int pageIndex = displayStateResponsePacket.getPageIndex();
                
                // Page changes from display state packets are reported only when the index differs
                // from the cached one, while the explicit page index response further down always
                // notifies.
                if (state.pageIndex != pageIndex) {
                    state.pageIndex = pageIndex;
                    notifyPageIndexReceived(pageIndex);
                }

                // Every known button gets this packet's raw state; Button2 ignores samples that
                // match its current state, so this stream of packets is what drives the press
                // timers.
                for (final Button2 button : state.buttons.values()) {
                    button.setPressed(displayStateResponsePacket.isButtonPressed(button.getButtonId()));
                }
                break;
            case DCPR_BacklightPacket:
                final DCPR_BacklightPacket backlightPacket = (DCPR_BacklightPacket)packet;
                if (backlightPacket.isSuccess()) {
                    int mode = backlightPacket.getBacklightPercent();
                    state.backlightPercent = mode;
                    notifyBacklightPercentReceived(mode);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_ColorInvertedPacket:
                final DCPR_ColorInvertedPacket colorInvertedResponsePacket = (DCPR_ColorInvertedPacket)packet;
                if (colorInvertedResponsePacket.isSuccess()) {
                    boolean colorInverted = colorInvertedResponsePacket.isColorInverted();
                    state.colorInverted = colorInverted;
                    notifyColorInvertedReceived(colorInverted);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            // pageIndex here reuses the local declared in the display state case, since all cases
            // of a switch share one scope.
            case DCPR_PageIndexPacket:
                final DCPR_PagePacket displayPageResponsePacket = (DCPR_PagePacket)packet;
                if (displayPageResponsePacket.isSuccess()) {
                    pageIndex = displayPageResponsePacket.getPageIndex();
                    state.pageIndex = pageIndex;
                    notifyPageIndexReceived(pageIndex);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_DateDisplayOptionsPacket:
                final DCPR_DateDisplayOptionsPacket dateDisplayOptionsResponsePacket = (DCPR_DateDisplayOptionsPacket)packet;
                if (dateDisplayOptionsResponsePacket.isSuccess()) {
                    DisplayDateFormat dateFormat = dateDisplayOptionsResponsePacket.getDateFormat();
                    state.dateFormat = dateFormat;
                    DisplayTimeFormat timeFormat = dateDisplayOptionsResponsePacket.getTimeFormat();
                    state.timeFormat = timeFormat;
                    DisplayDayOfWeek displayDayOfWeek = dateDisplayOptionsResponsePacket.getStartDayOfWeek();
                    state.dayOfWeek = displayDayOfWeek;
                    DisplayWatchFaceStyle watchFaceStyle = dateDisplayOptionsResponsePacket.getWatchFaceStyle();
                    state.watchFaceStyle = watchFaceStyle;
                    notifyDisplayOptionsReceived(dateFormat, timeFormat, displayDayOfWeek, watchFaceStyle);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_ConfigVersionsPacket:
                final DCPR_ConfigVersionsPacket versionResponsePacket = (DCPR_ConfigVersionsPacket)packet;
                if (versionResponsePacket.isSuccess()) {
                    int[] configVersions = versionResponsePacket.getConfigVersions();
                    state.configVersions = configVersions;
                    notifyConfigVersionsReceived(configVersions);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_AutoPageScrollPacket:
                final DCPR_AutoPageScrollPacket autoPageScrollResponsePacket = (DCPR_AutoPageScrollPacket)packet;
                if (autoPageScrollResponsePacket.isSuccess()) {
                    notifyAutoPageScrollReceived();
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_SleepOnDisconnectPacket:
                final DCPR_SleepOnDisconnectPacket sleepOnDisconnectResponsePacket = (DCPR_SleepOnDisconnectPacket)packet;
                if (sleepOnDisconnectResponsePacket.isSuccess()) {
                    LOG.info("processPacket OK", packet);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            case DCPR_PlaySoundPacket:
                final DCPR_PlaySoundPacket playSoundResponsePacket = (DCPR_PlaySoundPacket)packet;
                // logResult takes the success flag, so success and failure are both logged and
                // nothing is cached for a sound response.
                LOG.logResult(playSoundResponsePacket.isSuccess(), packet);
                break;
            case DCPR_NotificationDisplayPacket:
                final DCPR_NotificationDisplayPacket notificationTypePacket = (DCPR_NotificationDisplayPacket)packet;
                if (notificationTypePacket.isSuccess()) {
                    boolean vibration = notificationTypePacket.isEnabled();
                    notifyNotificationDisplayReceived(vibration);
                } else {
                    LOG.error("processPacket invalid packet", packet);
                }
                break;
            // The device name decides the product type; initButtons does nothing once buttons
            // exist, so this matters only when the type known at construction produced no buttons.
            case DeviceNamePacket:
                final DeviceNamePacket deviceNamePacket = (DeviceNamePacket) packet;
                final ProductType productType = ProductType.fromCode(deviceNamePacket.getDeviceName());
                initButtons(productType);
                break;
           default:
                // Just ignore everything else
                break;
            }
        }
        
        // Handled outside the lock
        switch (packet.getPacketType()) {
        // An acknowledgement of this type becomes data_packet_rsp_rcvd in whatever state is
        // current; only SENDING_DATA acts on it, and every other state logs it as unexpected.
        case DTCP_PacketResponsePacket:
            handleEvent(Event.data_packet_rsp_rcvd);
            break;
        case DTCPR_ConfigHashPacket:
            handleEvent(Event.config_hash_rsp_rcvd, (DTCPR_ConfigHashPacket) packet);
            break;
        case DTCPR_EndTransferPacket:
            handleEvent(Event.end_transfer_rsp_rcvd, (DTCPR_EndTransferPacket) packet);
            break;
        case DTCPR_InitDataTransferPacket:
            handleEvent(Event.init_transfer_rsp_rcvd, (DTCPR_InitDataTransferPacket) packet);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void removeListener(@NonNull RflktListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Queues a backlight query; the percent comes back through processPacket and is cached for
     * getMode.
     */
    @Override
    public boolean isCharging() {
        LOG.debug("sendGetBacklightPercent");
        byte[] data = DCPR_BacklightPacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_BacklightPacket);
        return result.isSuccess();
    }

    /**
     * Queues a color-inverted query; the answer is cached for isActive and sent to listeners.
     */
    @Override
    public boolean isVisible() {
        LOG.debug("sendGetColorInverted");
        byte[] data = DCPR_ColorInvertedPacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_ColorInvertedPacket);
        return result.isSuccess();
    }
    
    /**
     * Queues a config versions query; the answer is cached for getValues and for preferredVersion.
     */
    public boolean sendGetConfigVersions() {
        LOG.debug("sendGetConfigVersions");
        byte[] data = DCPR_ConfigVersionsPacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_ConfigVersionsPacket);
        return result.isSuccess();
    }

    
    /**
     * Queues a date query; processPacket has no case for the date response, so its answer is not
     * cached.
     */
    @Override
    public boolean hasAlarm() {
        LOG.debug("sendGetDate");
        byte[] data = DCPR_DatePacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_DatePacket);
        return result.isSuccess();
    }

    /**
     * Queues a display options query; the four options in the answer are cached together for their
     * getters.
     */
    @Override
    public boolean isSynced() {
        LOG.debug("sendGetDisplayOptions");
        byte[] output = DCPR_DateDisplayOptionsPacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, output, Packet.Type.DCPR_DateDisplayOptionsPacket);
        return result.isSuccess();
    }
    
    /**
     * Queues a page index query; the answer always updates the cached index and notifies
     * listeners.
     */
    @Override
    public boolean isRunning() {
        LOG.debug("sendGetPageIndex");
        byte[] data = DCPR_PagePacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_PageIndexPacket);
        return result.isSuccess();
    }

    /**
     * Queues a notification display query; the answer goes to listeners only and is not cached.
     */
    @Override
    public boolean isLocked() {
        LOG.debug("sendGetNotificationDisplay");
        byte[] data = DCPR_NotificationDisplayPacket.buildGetRequest();
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_NotificationDisplayPacket);
        return result.isSuccess();
    }

    /**
     * Plays a named sound from the current configuration. It returns false when the product's
     * buttons are marked unavailable, when no configuration is loaded, or when no sound has that
     * name; the last two cases are also logged as errors.
     */
    @Override
    public boolean setName(String displaySoundName) {
        synchronized (state) {
            if (!state.buttonsAvailable) {
                return false;
            }
        }
        LOG.debug("sendPlaySound", displaySoundName);
        DisplayConfiguration displayConfiguration = getCurrentConfig();
        if (displayConfiguration != null) {
            DisplaySound displaySound = displayConfiguration.findSound(displaySoundName);
            if (displaySound != null) {
                byte[] data = DCPR_PlaySoundPacket.buildPlayRequest(displaySound.getSoundId(), displaySound.getSoundLength(), 0);
                BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_PlaySoundPacket);
                return result.isSuccess();
            } else {
                LOG.error("sendPlaySound DisplaySound not found", displaySoundName);
            }
        } else {
            LOG.error("sendPlaySound DisplayConfiguration null");
        }
        return false;
    }
    
    @Override
    public boolean setDisplayMode(int delayMs) {
        // The delay must fit in 16 bits and is checked before anything else, so an invalid value
        // throws even for products that only use the local timer.
        if (delayMs < 0 || delayMs > 65535) {
            throw new IllegalArgumentException("delayMs must be between 0 and 0xFFFF");
        }
        boolean autoScrollSupported = false;
        
        // Three product types scroll pages in firmware and get the delay written to the device;
        // for every other type the helper emulates scrolling with autoScrollTimer.
        switch (getConnectionParams().getProductType()) {
        case WAHOO_RFLKT:
            autoScrollSupported = false;
            break;
        case WAHOO_RFLKT_PLUS:
            autoScrollSupported = false;
            break;
        case MAGELLAN_ECHO:
            autoScrollSupported = true;
            break;
        case MAGELLAN_BOISE:
            autoScrollSupported = true;
            break;
        case TIMEX_M054:
            autoScrollSupported = true;
            break;
        default:
            autoScrollSupported = false;
            break;
        }
        
        // Stored before any write, so getVersion returns the new delay even if sending it fails.
        synchronized (state) {
            state.autoScrollDelay = delayMs;
        }

        LOG.info("sendSetAutoPageScrollDelay autoScrollSupported", autoScrollSupported, delayMs);
        
        if (autoScrollSupported) {
            byte[] data = DCPR_AutoPageScrollPacket.buildSetRequest(delayMs);
            BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_AutoPageScrollPacket);
            return result.isSuccess();
        } else {
            // Zero turns local scrolling off; any other value becomes the timer period, so 5000
            // advances one visible page every 5 s.
            if (delayMs == 0) {
                autoScrollTimer.stop();
            } else {
                autoScrollTimer.setPeriodMs(delayMs);
                autoScrollTimer.restart(false);
            }
            return true;
        }
    }
    
    /**
     * Sends a backlight set request; the device's response is what updates the cached percent.
     */
    @Override
    public boolean isModeSet(int percent) {
        LOG.debug("sendSetBacklightPercent", percent);
        byte[] data = DCPR_BacklightPacket.buildSetRequest(percent);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_BacklightPacket);
        return result.isSuccess();
    }

    @Override
    public boolean setEnabled(boolean colorInverted) {
        LOG.debug("sendSetColorInverted", colorInverted);
        byte[] data = DCPR_ColorInvertedPacket.buildSetRequest(colorInverted);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_ColorInvertedPacket);
        return result.isSuccess();
    }

    @Override
    public boolean setTime(Calendar calendar) {
        LOG.debug("sendSetDate", calendar);
        byte[] data = DCPR_DatePacket.buildSetRequest(calendar);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_DatePacket);
        return result.isSuccess();
    }

    @Override
    public boolean setDisplayOptions(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat, DisplayDayOfWeek startDayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
        LOG.debug("sendSetDisplayOptions", dateFormat, timeFormat, startDayOfWeek, watchFaceStyle);
        byte[] output = DCPR_DateDisplayOptionsPacket.buildSetRequest(dateFormat, timeFormat, startDayOfWeek, watchFaceStyle);
        BTLEQueueResult result = executeWriteCommand(displayControlType, output, Packet.Type.DCPR_DateDisplayOptionsPacket);
        return result.isSuccess();
    }
    
    /**
     * Flushes every pending element update of the target page before switching, so the page shows
     * current values as soon as it appears.
     */
    @Override
    public boolean setAlert(int pageIndex) {
        LOG.debug("sendSetPageIndex", pageIndex);
        sendAllPacketsForPageQueue(pageIndex);
        byte[] data = DCPR_PagePacket.buildSetRequest(pageIndex);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_PageIndexPacket);
        return result.isSuccess();
    }
    
    /**
     * Same flush as setAlert for the first index; both indexes go into the page request.
     */
    @Override
    public boolean setRange(int affinePageIndex, int yIndex) {
        LOG.debug("sendSetPageIndex", affinePageIndex, yIndex);
        sendAllPacketsForPageQueue(affinePageIndex);
        byte[] data = DCPR_PagePacket.buildSetRequest(affinePageIndex, yIndex);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_PageIndexPacket);
        return result.isSuccess();
    }
    
    /**
     * The request is built from the loaded configuration under the lock; when the builder returns
     * null nothing is written and the method returns false.
     */
    @Override
    public boolean setVibration(boolean notificationDisplay) {
        LOG.debug("sendSetNotificationDisplay", notificationDisplay);
        byte data[] = null;
        synchronized (state) {
            data = DCPR_NotificationDisplayPacket.buildSetRequest(notificationDisplay, state.displayConfig);
        }
        if (data != null) {
            BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_NotificationDisplayPacket);
            return result.isSuccess();
        } else {
            return false;
        }
    }
    
    /**
     * Used only after a successful load, where it is always called with false.
     */
    private boolean sendSetSleepOnDisconnect(boolean sleepOnDisconnect) {
        LOG.warn("sendSetSleepOnDisconnect", sleepOnDisconnect);
        byte[] data = DCPR_SleepOnDisconnectPacket.buildSetRequest(sleepOnDisconnect);
        BTLEQueueResult result = executeWriteCommand(displayControlType, data, Packet.Type.DCPR_SleepOnDisconnectPacket);
        return result.isSuccess();
    }
    
    /**
     * Moves to the next visible page, wrapping from the last to the first. Example: visible pages
     * with indexes 0, 2 and 5 and page 5 shown gives list position 2, the last, so page 0 is
     * shown. It fails when fewer than two pages are visible or when the shown page is hidden,
     * since indexOf then returns -1.
     */
    @Override
    public boolean isDirty() {
        DisplayPage page = getUnits();
        if (page == null) {
            LOG.error("sendShowNextPage getPage() returned null");
            return false;
        }
        // getUnits returned a page, so a configuration was loaded when it was read.
        List<DisplayPage> pages = getCurrentConfig().getVisiblePages();
        if (pages.size() > 1) {
            final int index = pages.indexOf(page);
            if (0 <= index && index < pages.size() - 1) {
                return setAlert(pages.get(index + 1).getPageIndex());
            } else if (index == pages.size() - 1) {
                return setAlert(pages.get(0).getPageIndex());
            } else {
                LOG.error("sendShowNextPage invalid visible page index", index);
                return false;
            }
        } else {
            LOG.info("sendShowNextPage not enough visible pages");
            return false;
        }
    }
    
    /**
     * Mirror of isDirty: moves to the previous visible page, wrapping from the first to the last;
     * with visible pages 0, 2 and 5 and page 0 shown, page 5 is shown next.
     */
    @Override
    public boolean isReady() {
        DisplayPage page1 = getUnits();
        if (page1 == null) {
            LOG.error("sendShowPreviousPage getPage() returned null");
            return false;
        }
        List<DisplayPage> visiblePages = getCurrentConfig().getVisiblePages();
        if (visiblePages.size() > 1) {
            int index = visiblePages.indexOf(page1);
            if (index > 0) {
                return setAlert(visiblePages.get(index - 1).getPageIndex());
            } else if (index == 0) {
                return setAlert(visiblePages.get(visiblePages.size() - 1).getPageIndex());
            } else {
                LOG.error("sendShowPreviousPage invalid visible page index", index);
                return false;
            }
        } else {
            LOG.info("sendShowPreviousPage not enough visible pages");
            return false;
        }
    }

    /**
     * Sets the flag of every element with this key on every page; invalid keys throw rather than
     * return false.
     */
    @Override
    public boolean setNamedFlag(String key, boolean value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("setProperty updateKey cannot be null nor empty");
        }
        // 9: boolean property
        return setProperty(key, 9, value);
    }
    
    /**
     * String values are limited to 14 characters and to ASCII once U+2212 minus signs become ASCII
     * hyphens; invalid input throws rather than returning false.
     */
    @Override
    public boolean setNameAndValue(String key, String value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("setProperty updateKey cannot be null nor empty");
        }
        if (value == null) {
            throw new IllegalArgumentException("setProperty value cannot be null " + key);
        }
        if (value.length() > 14) {
            throw new IllegalArgumentException("setProperty value can't be more than 14 chars " + key + " " + value);
        }
        // The replacement swaps one char for one char, so the length check above still holds for
        // the converted value.
        final String value2 = value.replace("\u2212", "-");
        if (!value2.matches("\\A\\p{ASCII}*\\z")) {
            throw new IllegalArgumentException("setProperty value can only include ASCII chars " + key + " " + value2);
        }
        // 0: string property
        return setProperty(key, 0, value2);
    }

    /**
     * Applies the value to matching items in every page queue; each item whose value changed joins
     * its page's pending queue. Returns whether any element carries the key, even when nothing
     * changed, and throws when no configuration is loaded.
     */
    private boolean setProperty(String key, int type, Object value) {
        LOG.verbose("setProperty", type, key, value);
        synchronized (state) {
            if (state.displayConfig == null) {
                throw new IllegalStateException("Must call loadConfig() before setProperty()");
            }
        
            boolean found = false;
            boolean foundOneChanged = false;
            for (PageQueue pageQueue : state.pageQueues) {
                Boolean changed = pageQueue.applyProperty(key, type, value);
                if (changed != null) {
                    // PageQueue found an element with key
                    if (changed == Boolean.TRUE) {
                        // The element value changed
                        foundOneChanged = true;
                    }
                    found = true;
                }
            }
            
            // When the key was found but no value changed, neither branch runs and nothing new is
            // sent.
            if (foundOneChanged && !updateTimer.isRunning()) {
                updateTimer.start(true);
            } else if (!found) {
                LOG.error("setProperty element not found", key);
            }
            return found;
        }
    }

    /**
     * Hides or shows a page in the loaded configuration and queues a page-hidden update for the
     * device; every successful call adds an entry, including repeats of the same change, since the
     * queue does no merging.
     */
    @Override
    public boolean setOption(int page, boolean hidden) {
        LOG.verbose("setPageHiddenProperty", page, hidden);
        synchronized (state) {
            if (state.displayConfig == null) {
                throw new IllegalStateException("Must call loadConfig() before setProperty()");
            }
            
            boolean found = state.displayConfig.setPageHidden(page, hidden);

            if (found) {
                state.pendingPageUpdates.add(new PageHiddenUpdate(page, hidden));
            }
            
            if (found && !updateTimer.isRunning()) {
                updateTimer.start(true);
            } else if (!found) {
                LOG.error("setPageHiddenProperty page not found", page);
            }
            return found;
        }
    }
    
    /**
     * Pairs an element with one update type, 0 for its string and 9 for its flag. Equality is
     * element id plus update type, which the pending queue's contains check in PageQueue relies on
     * to avoid queueing an item twice.
     */
    private static class PageQueueItem {
        @NonNull
        final DisplayElement element;
        final int updateType;
        final int elementId;

        PageQueueItem(@NonNull DisplayElement element, int updateType) {
            this.updateType = updateType;
            this.element = element;
            this.elementId = element.getId();
        }
        
        /**
         * Encodes the element's value at send time, not when it was queued, so several changes
         * before a send go out as the latest value only. Any exception is logged and null
         * returned.
         */
        @Nullable
        ByteArrayOutputStream encode() {
            try {
                return element.encodeUpdate(updateType);
            } catch (Exception ex) {
                LOG.error("getUpdateData", ex.getMessage());
                return null;
            }
        }
        
        @NonNull
        String getUpdateKey() {
            return element.getUpdateKey();
        }
        
        /**
         * Key and update type must both match, so a flag update never touches the string item of
         * the same element.
         */
        boolean matches(String updateKey, int propertyType) {
            return element.getUpdateKey().equals(updateKey) && updateType == propertyType;
        }

        /**
         * Uses only elementId; equal items always share the hash, and an element's string and flag
         * items share it too but stay unequal through updateType.
         */
        @Override
        public final int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + elementId;
            result = prime * result;
            return result;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            PageQueueItem other = (PageQueueItem) obj;
            if (elementId != other.elementId) {
                return false;
            }
            if (updateType != other.updateType) {
                return false;
            }
            return true;
        }
        
        /**
         * Writes the value only when it differs and reports whether it did. A string value for a
         * non-string element is logged and counts as unchanged, and any type other than 0 or 9
         * throws.
         */
        boolean applyProperty(int propertyType, @NonNull Object value) {
            boolean changed;
            
            switch (propertyType) {
            default:
                throw new AssertionError(DisplayUpdateType.toString(propertyType));
            case 0:
                // String property
                if (element instanceof DisplayString) {
                    String valueStr = (String)value;
                    DisplayString displayString = (DisplayString)element;
                    changed = !displayString.getValue().equals(valueStr);
                    if (changed) {
                        displayString.setValue(valueStr);
                    }
                } else {
                    changed = false;
                    LOG.error("setProperty trying to set string value for a non string element");
                }
                break;
            case 9:
                // Boolean property
                Boolean flag = (Boolean)value;
                changed = element.getFlag() == flag ? false : true;
                if (changed) {
                    element.setFlag(flag);
                }
                break;
            }
            
            return changed;
        }

        @Override
        public String toString() {
            return "PageQueueItem [updateType=" + updateType + ", getUpdateKey()=" + getUpdateKey() + "]";
        }
    }

    /**
     * One page-hidden change waiting to be sent to the device.
     */
    private static class PageHiddenUpdate {
        private final boolean hidden;
        private final int page;
        
        public PageHiddenUpdate(int page, boolean hidden) {
            this.page = page;
            this.hidden = hidden;
        }
        
        /**
         * Two bytes: the page index, of which ByteArrayOutputStream.write keeps only the low 8
         * bits, then 1 for hidden or 0 for shown.
         */
        public ByteArrayOutputStream encode() {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(page);
            output.write(hidden == true ? 0x01 : 0x00);
            return output;
        }
    }
    
    /**
     * items lists every update item of one page for key lookup, while pending is the FIFO of items
     * waiting to be sent.
     */
    private static class PageQueue {
        private final int pageIndex;
        @NonNull
        private final String name;
        @NonNull
        private final List<PageQueueItem> items = new ArrayList<>();
        
        @NonNull
        private final Queue<PageQueueItem> pending = new LinkedList<>();

        PageQueue(@NonNull DisplayPage page) {
            this.pageIndex = page.getPageIndex();
            this.name = "PageQueue-" + page.getPageIndex();
            // Elements without an update key cannot be addressed by setProperty, so they get no
            // items at all.
            for (DisplayElement element : page.getElements()) {
                String updateKey = element.getUpdateKey();
                if (updateKey == null || updateKey.isEmpty()) {
                    continue;
                }
                if (element instanceof DisplayString) {
                    // Strings get an additional string update item
                    DisplayString displayString = (DisplayString)element;
                    // Non-static strings are queued at once, so their initial values go out with
                    // the first batch or page flush after the load.
                    if (!displayString.isStatic()) {
                        PageQueueItem item = new PageQueueItem(displayString, 0);
                        items.add(item);
                        pending.add(item);
                    }
                }
                // Every keyed element, strings included, gets a flag item, which joins pending
                // only when its flag actually changes.
                PageQueueItem item = new PageQueueItem(element, 9);
                items.add(item);
            }
        }
        
        public int getPageIndex() {
            return pageIndex;
        }

        public boolean hasPending() {
            return pending.size() > 0;
        }
        
        @Nullable
        public PageQueueItem peekPending() {
            return pending.peek();
        }
        
        /**
         * Queue.remove throws on an empty queue, so callers check hasPending first.
         */
        @Nullable
        public PageQueueItem popPending() {
            PageQueueItem item = pending.remove();
            LOG.verbose(name, "pop", item);
            return item;
        }
        
        /**
         * Tri-state result: null when no item has this key and type, false when found but every
         * value was already set, true when at least one item changed and was queued.
         */
        @Nullable
        Boolean applyProperty(@NonNull String updateKey, int propertyType, @NonNull Object value) {
            boolean found = false;
            boolean changed = false;
            
            for (PageQueueItem item : items) {
                if (item.matches(updateKey, propertyType)) {
                    found = true;
                    
                    boolean changed2 = item.applyProperty(propertyType, value);

                    if (changed2) {
                        LOG.verbose(name, "setProperty", propertyType, updateKey, value);
                        if (!pending.contains(item)) {
                            pending.add(item);
                        }
                        changed = true;
                    }
                }
            }
            
            if (found && changed) {
                return true;
            } else if (found) {
                return false;
            } else {
                return null;
            }
        }

        public void clearPending() {
            pending.clear();
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    @Override
    protected void clearListeners() {
        listeners.clear();
    }
    
    /**
     * Only the local auto scroll timer is stopped here.
     */
    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        LOG.info("onDeviceNotConnected stopping autoscroll");
        autoScrollTimer.stop();
    }
    
    //
    // Private
    //
    
    private boolean sendNextPacketForPage() {
        // Chooses the page queue to serve next, preferring the shown page and then moving outward
        // in both directions with wraparound. Example with 5 pages and page 3 shown: delta 0
        // checks 3; delta 1 checks 3, 4, 2; delta 2 checks 3, 0, 1. An unknown index counts as 0
        // and one past the end as the last page.
        PageQueue pageQueue;
        
        synchronized (state) {
            int pageIndex = state.pageIndex;
            final int maxLevel = state.pageQueues.size();
            
            // The index comes from device reports and may not fit this configuration's page count,
            // so it is clamped into range instead of failing.
            if (pageIndex < 0) {
                LOG.info("pageIndex unknown using index 0");
                pageIndex = 0;
            } else if (pageIndex >=  maxLevel) {
                LOG.error("sendNextPacketForPageQueue IndexOutOfBounds pageIndex=", pageIndex, "pageCount=", maxLevel);
                pageIndex = maxLevel - 1;
            }

            pageQueue = null;
            // With no queues the loop does not run, pageQueue stays null, and
            // sendNextPacketForPageQueue returns false.
            for (int delta = 0; delta < maxLevel; delta++) {
                // check for page of interest first
                PageQueue candidate = state.pageQueues.get(pageIndex);
                if (candidate.hasPending()) {
                    pageQueue = candidate;
                    break;
                }
                
                // then check for pages above
                int i = pageIndex + delta;
                // pageIndex + delta stays below 2 * maxLevel - 1, so subtracting maxLevel once
                // brings it back into range; the downward index mirrors this.
                if (i >= maxLevel) {
                    i -= maxLevel;
                }
                candidate = state.pageQueues.get(i);
                if (candidate.hasPending()) {
                    pageQueue = candidate;
                    break;
                }
                
                // finally check for pages below
                i = pageIndex - delta;
                if (i < 0) {
                    i += maxLevel;
                }
                candidate = state.pageQueues.get(i);
                if (candidate.hasPending()) {
                    pageQueue = candidate;
                    break;
                }
            }
            
            // The send happens inside the lock, so property setters on other threads wait until
            // the batch is written.
            return sendNextPacketForPageQueue(pageQueue);
        }
    }
    
    /**
     * Packs as many two-byte page-hidden updates as fit into 17 payload bytes, which is 8 per
     * batch since a ninth would need 18. Items are removed under the lock and sent once it is
     * released.
     */
    private boolean sendPendingPageUpdates() {
        
        List<ByteArrayOutputStream> packets = new ArrayList<>();
        
        synchronized (state) {
            // Payload bytes available in one update packet
            int freeSpace = 17;
            
            while (!state.pendingPageUpdates.isEmpty()) {
                PageHiddenUpdate item = state.pendingPageUpdates.peek();
                
                ByteArrayOutputStream packet = item.encode();
                
                if (freeSpace >= packet.size()) {
                    state.pendingPageUpdates.remove();
                    packets.add(packet);
                    freeSpace -= packet.size();
                } else {
                    // An item bigger than an empty batch would stay at the head of the queue
                    // forever, so it throws at once.
                    if (freeSpace == 17) {
                        throw new AssertionError("PageQueueItem too big " + Arrays.toString(packet.toByteArray()));
                    }
                    break;
                }
            }
        }
        if (packets.size() > 0) {
            LOG.verbose("SendPageUpdates sending", packets.size());
            sendPageUpdates(packets);
            return true;
        }
        
        LOG.trace("SendPageUpdates nothing to send");
        return false;
    }
    
    /**
     * Fills output with either the next data packet or, once all data has been placed, the end
     * transfer packet carrying the checksum, and returns which it was. A data packet is two header
     * bytes, remaining hash up to 18 bytes, then data to fill 20. Example with a 32-byte hash:
     * packet one holds 18 hash bytes and no data, packet two 14 hash and 4 data bytes, then 18
     * data bytes each.
     */
    private Packet.Type encodeDataPacket(ByteBuffer output) {
        synchronized (state) {
            final byte[] data = state.configTransfer.data;
            final byte[] hash = state.configTransfer.hash;
            final ByteBuffer dataPacketBytes = ByteBuffer.allocate(DATA_PACKET_SIZE);
        
            // Measured before any hash is placed, so packets holding only hash bytes still take
            // the data branch while data remains.
            final int bytesLeft = data.length - state.configTransfer.dataOffset;
            
            Packet.Type packetType;
            
            if (bytesLeft > 0) {
                // Send data packet
                LOG.debug("encodeDataPacket. bytesLeft=" + bytesLeft);
                packetType = Packet.Type.DTCPR_DataPacket;
                if (state.configTransfer.dataOffset == 0 && state.configTransfer.hashOffset == 0) {
                    // Reset the sequence counter at the start of the transfer
                    state.configTransfer.sequence = 0;
                }
                dataPacketBytes.put((byte) 0x05);
                // Only the low 8 bits of the sequence fit in the byte, so numbers repeat after 256
                // packets.
                dataPacketBytes.put((byte) state.configTransfer.sequence++);
                
                // Try to fill packet with hash information first
                if (state.configTransfer.hashOffset < hash.length) {
                    LOG.debug("encode hash packet");
                    int size = Math.min(HASH_PACKET_SIZE, hash.length - state.configTransfer.hashOffset);
                    for (int i = 0; i < size; i++) {
                        byte b = hash[state.configTransfer.hashOffset + i];
                        dataPacketBytes.put(b);
                    }
                    state.configTransfer.hashOffset += size;
                }
                
                // Fill remainder with data
                int spaceLeft = dataPacketBytes.remaining();
                if (spaceLeft > 0) {
                    int size = Math.min(spaceLeft, bytesLeft);
                    for (int i = 0; i < size; i++) {
                        byte b = data[state.configTransfer.dataOffset + i];
                        dataPacketBytes.put(b);
                    }
                    state.configTransfer.dataOffset += size;
                }
            } else {
                // Send end packet
                LOG.debug("encodeDataPacket no bytes left");
                byte[] endPacketBytes = DTCPR_EndTransferPacket.buildRequest(state.configTransfer.checksum);
                for (byte b : endPacketBytes) {
                    output.put(b);
                }
                packetType = Packet.Type.DTCPR_EndTransferPacket;
            }
            // In the end packet case nothing was put into dataPacketBytes, its position is 0, and
            // this loop adds nothing.
            if (dataPacketBytes.hasArray()) {
                int size = dataPacketBytes.position();
                for (int i = 0; i < size; i++) {
                    byte b = dataPacketBytes.get(i);
                    output.put(b);
                }
            }
            return packetType;
        }
    }

    @NonNull
    private State getState() {
        synchronized (state) {
            return state.currentState;
        }
    }

    /**
     * Common exit of an upload: clears the transfer so progress reads -1, stores and broadcasts
     * the result, stops the state timer by entering READY, and releases the exclusive use of
     * characteristics taken when the load started.
     */
    private void goToReady(LoadConfigResult result, String reason) {
        LOG.log(result.isSuccess(), "goto_READY", result, reason);
        synchronized (state) {
            state.configTransfer = null;
        }
        notifyLoadComplete(result);
        setState(State.READY);
        LOG.info("releaseExclusiveMode");
        releaseExclusiveMode(TAG);
    }
    
    /**
     * Reads the current state once and passes the event to that state's handler, which takes the
     * lock itself; the local name state shadows the field and holds the enum. User events return a
     * result, while responses and ticks return null.
     */
    @Nullable
    private LoadConfigResult handleEvent(@NonNull Event event, @NonNull Object ... args) {

        final State state = getState();
        // Ticks arrive every second and are not logged.
        if (event != Event.timer_tick) {
            LOG.verbose("handleEvent", event, "in", state);
        }
        
        LoadConfigResult result = null;
        
        switch (state) {
        case READY:
            result = handleReadyEvent(event, args);
            break;
        case SENDING_HASH:
            result = handleSendingHashEvent(event, args);
            break;
        case WAIT_INIT_TRANSFER_RSP:
            result = handleWaitInitTransferEvent(event, args);
            break;
        case SENDING_DATA:
            result = handleSendingDataEvent(event);
            break;
        case WAIT_END_TRANSFER_RSP:
            result =  handleWaitEndTransferEvent(event);
            break;
        default:
            throw new AssertionError("Unexpected enum constant " + state);
        }
        
        return result;
    }

    /**
     * From idle, a delete is carried out at once and a load starts the upload; transfer events
     * cannot belong to any upload here, so they are only logged.
     */
    @NonNull
    private LoadConfigResult handleReadyEvent(@NonNull Event event, @NonNull Object[] args) {
        
        synchronized (state) {
            switch (event) {
            case user_delete_config:
                state.displayConfig = null;
                state.pageQueues.clear();
                state.configTransfer = null;
                // A single byte on the data transfer characteristic requests the delete; local
                // configuration, queues and transfer are cleared first whatever the write result
                // is.
                BTLEQueueResult result = executeWriteCommand(dataTransferControlType, (byte)0x0C, Packet.Type.DTCP_DeleteConfigPacket);
                if (result.isSuccess()) {
                    return LoadConfigResult.SUCCESS;
                } else {
                    return LoadConfigResult.CONNECTION_ERROR;
                }
            case user_load_config:
                state.displayConfig = (DisplayConfiguration)args[0];
                // Cannot be null here, because loadConfig2 routes a null configuration to the
                // delete event.
                if (state.displayConfig == null) {
                    throw new AssertionError();
                }
                state.pageQueues.clear();
                for (DisplayPage page : state.displayConfig.getPages()) {
                    state.pageQueues.add(new PageQueue(page));
                }

                // Chooses the encoding version from the versions the device reported, or from the
                // product type; see preferredVersion.
                int version = preferredVersion(state.configVersions, getConnectionParams().getProductType());
                
                try {
                    byte[] data = state.displayConfig.encode(version);

                    byte[] hash = DataDigest.hash(data);

                    state.configTransfer = new ConfigTransfer(data, hash);
                    boolean result2 = false;
                    // One product type also needs the connection control point held exclusively
                    // for the transfer.
                    if (getConnectionParams().getProductType() == ProductType.TIMEX_M054) {
                        result2 = requestExclusiveMode(TAG, BTLECharacteristic.Type.DATA_TRANSFER_CONTROL_POINT, BTLECharacteristic.Type.DISPLAY_CONTROL_POINT, BTLECharacteristic.Type.WAHOO_CONNECTION_CONTROL_POINT);
                    } else {
                        result2 = requestExclusiveMode(TAG, BTLECharacteristic.Type.DATA_TRANSFER_CONTROL_POINT, BTLECharacteristic.Type.DISPLAY_CONTROL_POINT);
                    }
                    if (result2) {
                        LOG.info("requestExclusiveMode OK");
                        // The first hash chunk is written before the state changes, but the lock
                        // is held across both calls, so a response processed on another thread
                        // cannot read the state until it is SENDING_HASH.
                        sendNextHashPacket();
                        setState(State.SENDING_HASH);
                        return LoadConfigResult.SUCCESS;
                    } else {
                        LOG.error("requestExclusiveMode FAILED");
                        // Dropping the transfer makes isPaired false again; the new configuration
                        // and page queues stay loaded and the state stays READY.
                        state.configTransfer = null;
                        return LoadConfigResult.BUSY;
                    }
                } catch (Exception ex) {
                    LOG.error(ex.getMessage());
                    ex.printStackTrace();
                    return LoadConfigResult.CONFIG_ERROR;
                }
            case timer_tick:
            case config_hash_rsp_rcvd:
            case init_transfer_rsp_rcvd:
            case data_packet_rsp_rcvd:
            case end_transfer_rsp_rcvd:
                LOG.error("Unexpected event", event, "in state", getState());        
                return null;
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }
    }

    /**
     * Each acknowledged data packet triggers the next one and restarts the timeout, so the 10 s
     * limit applies per packet. When the data runs out the end packet is sent and the state waits
     * for its response; a failed write ends the load with CONNECTION_ERROR.
     */
    private LoadConfigResult handleSendingDataEvent(Event event) {
        synchronized (state) {
            switch (event) {
            case user_delete_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case user_load_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case timer_tick:
                long ticks = stateTimer.getElapsedMs();
                // Logs only when the elapsed time is an exact multiple of 5000 ms, which depends
                // on when the ticks land.
                if (ticks % 5000 == 0) {
                    LOG.info("Still ", getState());
                }
                if (ticks >= DATA_TIMEOUT_MS) {
                    goToReady(LoadConfigResult.TIMEOUT, "data packet response timout");
                }
                return null;
            case data_packet_rsp_rcvd:
                Boolean result = sendNextDataPacket();
                if (result != null) {
                    if (result == Boolean.TRUE) {
                        stateTimer.restart();
                    } else {
                        setState(State.WAIT_END_TRANSFER_RSP);
                    }
                } else {
                    goToReady(LoadConfigResult.CONNECTION_ERROR, "sendNextDataPacket FAILED");
                }
                return null;
            case config_hash_rsp_rcvd:
            case init_transfer_rsp_rcvd:
            case end_transfer_rsp_rcvd:
                LOG.error("Unexpected event", event, "in state", getState());
                return null;
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }
    }

    /**
     * The hash goes out in 16-byte chunks, each answered with a match flag. A match on the last
     * chunk means the device already holds this configuration, so the load succeeds without
     * sending data; any mismatch starts a full transfer. The timer is not restarted between
     * chunks, so the 10 s limit covers the whole hash phase.
     */
    @Nullable
    private LoadConfigResult handleSendingHashEvent(@NonNull Event event, @NonNull Object[] args) {
        synchronized (state) {
            switch (event) {
            case user_delete_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case user_load_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case timer_tick:
                long ticks = stateTimer.getElapsedMs();
                if (ticks % 5000 == 0) {
                    LOG.info("Still ", getState());
                }
                if (ticks >= HASH_TIMEOUT_MS) {
                    goToReady(LoadConfigResult.TIMEOUT, "hash packet response timout");
                }
                return null;
            case config_hash_rsp_rcvd:
                DTCPR_ConfigHashPacket responsePacket = (DTCPR_ConfigHashPacket) args[0];
                if (responsePacket.isHashMatch()) {
                    // Hash matches
                    LOG.debug("DTCPR_ConfigHashPacket OK");
                    if (state.configTransfer.hashOffset == state.configTransfer.hash.length) {
                        // No more hash to send
                        goToReady(LoadConfigResult.SUCCESS, "Hash check match");
                        // After success the page index is requested again and sleep on disconnect
                        // is turned off, the same steps as after a full transfer.
                        isRunning();
                        sendSetSleepOnDisconnect(false);
                        return null;
                    } else {
                        sendNextHashPacket();
                        return null;
                    }
                } else {
                    // Hash does not match. Send data
                    LOG.debug("DTCPR_ConfigHashPacket NOK");
                    // Both offsets reset so encodeDataPacket sends the hash again from its start
                    // inside the data packets and restarts the sequence at 0.
                    state.configTransfer.dataOffset = 0;
                    state.configTransfer.hashOffset = 0;
                    byte data[] = DTCPR_InitDataTransferPacket.buildRequest(state.configTransfer.data);
                    executeWriteCommand(dataTransferControlType, data, Packet.Type.DTCPR_InitDataTransferPacket);
                    setState(State.WAIT_INIT_TRANSFER_RSP);
                    return null;
                }
            case init_transfer_rsp_rcvd:
            case data_packet_rsp_rcvd:
            case end_transfer_rsp_rcvd:
                LOG.error("Unexpected event", event, "in state", getState());        
                return null;
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }
    }
        
    /**
     * The end transfer response completes the load as SUCCESS; this handler does not read any of
     * its fields.
     */
    private LoadConfigResult handleWaitEndTransferEvent(Event event) {
        synchronized (state) {
            switch (event) {
            case user_delete_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case user_load_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case timer_tick:
                long ticks = stateTimer.getElapsedMs();
                if (ticks % 5000 == 0) {
                    LOG.info("Still ", getState());
                }
                if (ticks >= END_TIMEOUT_MS) {
                    goToReady(LoadConfigResult.TIMEOUT, "end transfer response timout");
                }
                return null;
            case end_transfer_rsp_rcvd:
                goToReady(LoadConfigResult.SUCCESS, "Transfer complete");
                isRunning();
                sendSetSleepOnDisconnect(false);
                return null;
            case config_hash_rsp_rcvd:
            case init_transfer_rsp_rcvd:
            case data_packet_rsp_rcvd:
                LOG.error("Unexpected event", event, "in state", getState());
                return null;
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }
    }

    /**
     * On acceptance the first data packet is sent and the state becomes SENDING_DATA; a rejection
     * ends the load with DEVICE_ERROR and a failed write with CONNECTION_ERROR.
     */
    private LoadConfigResult handleWaitInitTransferEvent(Event event, Object [] args) {
        synchronized (state) {
            switch (event) {
            case user_delete_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case user_load_config:
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            case timer_tick:
                long ticks = stateTimer.getElapsedMs();
                if (ticks % 5000 == 0) {
                    LOG.info("Still ", getState());
                }
                if (ticks >= INIT_TIMEOUT_MS) {
                    goToReady(LoadConfigResult.TIMEOUT, "init transfer response timout");
                }
                return null;
            case init_transfer_rsp_rcvd:
                DTCPR_InitDataTransferPacket responsePacket = (DTCPR_InitDataTransferPacket) args[0];
                // A failed init transfer response is ignored on API 18 and below
                boolean ignoreMinimumSpaceError = Build.VERSION.SDK_INT <= 18;
                if (ignoreMinimumSpaceError || responsePacket.isAccepted()) {
                    Boolean result = sendNextDataPacket();
                    if (result != null) {
                        if (result) {
                            setState(State.SENDING_DATA);
                        } else {
                            // An encoded configuration with no data bytes would make the first
                            // packet the end packet and reach this throw.
                            throw new AssertionError("Only data packet should have been sent");
                        }
                        return null;
                    } else {
                        goToReady(LoadConfigResult.CONNECTION_ERROR, "sendNextDataPacket FAILED");
                        return null;
                    }
                } else {
                    goToReady(LoadConfigResult.DEVICE_ERROR, "DTCPR_InitDataTransferPacket FAILED");
                    return null;
                }
            case config_hash_rsp_rcvd:
            case data_packet_rsp_rcvd:
            case end_transfer_rsp_rcvd:
                LOG.error("Unexpected event", event, "in state", getState());
                return null;
            }
            throw new AssertionError("Unexpected enum constant " + event);
        }
    }

    /**
     * Creates the button table once, keyed by button id, using the powers of two 1, 2, 4, 8 and,
     * for one product pair, 16. One pair gets four buttons and buttonsAvailable false, another
     * pair five buttons, one type four inverted buttons. Unknown types leave the map empty, so a
     * later call can still fill it.
     */
    private void initButtons(ProductType productType) {
        synchronized (state) {
            
            if (state.buttons.size() == 0) {
                
                if (productType == ProductType.WAHOO_RFLKT || productType == ProductType.WAHOO_RFLKT_PLUS) {
                    LOG.info("initButtons", productType);
                    state.buttons.put(1,  new Button2(1, false));
                    state.buttons.put(2,  new Button2(2, false));
                    state.buttons.put(4, new Button2(4,  false));
                    state.buttons.put(8, new Button2(8,  false));
                    state.buttonsAvailable = false;
                } else if (productType == ProductType.MAGELLAN_ECHO || productType == ProductType.MAGELLAN_BOISE) {
                    LOG.info("initButtons", productType);
                    state.buttons.put(1,  new Button2(1, false));
                    state.buttons.put(2,  new Button2(2, false));
                    state.buttons.put(4, new Button2(4,  false));
                    state.buttons.put(8, new Button2(8,  false));
                    state.buttons.put(16, new Button2(16,  false));
                    state.buttonsAvailable = true;
                } else if (productType == ProductType.TIMEX_M054) {
                    LOG.info("initButtons", productType);
                    state.buttons.put(1,  new Button2(1, true));
                    state.buttons.put(2,  new Button2(2, true));
                    state.buttons.put(4, new Button2(4,  true));
                    state.buttons.put(8, new Button2(8,  true));
                    state.buttonsAvailable = true;
                } else {
                    LOG.error("initButtons unexpected display device", productType);
                }
            }
        }
    }
    
    /**
     * Each notify method returns early when no listener is registered and otherwise posts one
     * runnable that calls every listener on the handler's thread; this one calls onComplete after
     * a successful scroll delay response.
     */
    private void notifyAutoPageScrollReceived() {
        LOG.verbose("notifyAutoPageScrollRecieved");
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onComplete();
                }
            }
        });
        
    }
    
    /**
     * Forwards a successful backlight response to onValue.
     */
    private void notifyBacklightPercentReceived(final int percent) {
        LOG.verbose("notifyBacklightPercentReceived", percent);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onValue(percent);
                }
            }
        });
        
    }
    
    /**
     * Called from Button2 state changes, both on packet processing and on timer ticks; forwards to
     * onButtonPress.
     */
    private void notifyButtonPressed(final int buttonId, final Rflkt.ButtonPressType buttonPressType) {
        LOG.verbose("notifyButtonPressed", buttonId, buttonPressType);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onButtonPress(buttonId, buttonPressType);
                }
            }
        });
        
    }
    
    /**
     * Forwards a successful color-inverted response to onStateChanged.
     */
    private void notifyColorInvertedReceived(final boolean colorInverted) {
        LOG.verbose("notifyColorInvertedReceived", colorInverted);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onStateChanged(colorInverted);
                }
            }
        });
        
    }
    
    /**
     * Forwards a successful notification display response to onEnabled.
     */
    private void notifyNotificationDisplayReceived(final boolean notificationDisplay) {
        LOG.verbose("notifyNotificationDisplayReceived", notificationDisplay);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onEnabled(notificationDisplay);
                }
            }
        });
        
    }
    
    /**
     * Each listener gets its own copy, so none can change what another receives or the array
     * cached in HelperState.
     */
    private void notifyConfigVersionsReceived(final int[] currentConfigVersion) {
        LOG.verbose("notifyConfigVersionsReceived", Arrays.toString(currentConfigVersion));
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onValues(Arrays.copyOf(currentConfigVersion, currentConfigVersion.length));
                }
            }
        });
        
    }
       
    /**
     * Forwards all four options from one response in a single onDisplayOptions call.
     */
    private void notifyDisplayOptionsReceived(final DisplayDateFormat dateFormat, final DisplayTimeFormat timeFormat, final DisplayDayOfWeek dayOfWeek, final DisplayWatchFaceStyle watchFaceStyle) {
        LOG.verbose("notifyDisplayOptionsReceived", dateFormat, timeFormat, dayOfWeek, watchFaceStyle);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onDisplayOptions(dateFormat, timeFormat, dayOfWeek, watchFaceStyle);
                }
            }
        });
        
    }
    
    /**
     * Stores the result before the listener check, so getLoadResult reflects it even with no
     * listeners, while statistics are recorded only when listeners exist. Success goes to onStart
     * and any other result to onLoadResult.
     */
    private void notifyLoadComplete(final LoadConfigResult result) {
        LOG.info("notifyLoadComplete", result);
        
        synchronized (state) {
            state.loadResult = result;
        }
        
        if (listeners.isEmpty()) {
            return;
        }
        
        // Record the load result
        LoadConfigStats.record(context, getConnectionParams().getProductType(), result);
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    for (RflktListener listener: listeners) {
                        listener.onStart();
                    }
                } else {
                    for (RflktListener listener: listeners) {
                        listener.onLoadResult(result);
                    }
                }
            }
        });

    }
    
    /**
     * Called after each successful data packet write with the capped percent; forwards to onAlarm.
     */
    private void notifyLoadProgressChanged(final int progressPercent) {
        LOG.info("notifyLoadProgressChanged", progressPercent);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onAlarm(progressPercent);
                }
            }
        });
        
    }
    
    /**
     * Forwards the page index to onMode.
     */
    private void notifyPageIndexReceived(final int pageIndex) {
        LOG.verbose("notifyPageIndexReceived", pageIndex);
        
        if (listeners.isEmpty()) {
            return;
        }
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RflktListener listener: listeners) {
                    listener.onMode(pageIndex);
                }
            }
        });
        
    }
    
    /**
     * Frames page-hidden updates as a fixed leading byte, a count byte and the concatenated
     * two-byte entries; two updates give 2 + 2 * 2 = 6 bytes. The count is cast to a byte, and
     * sendPendingPageUpdates keeps it at 8 or fewer.
     */
    private boolean sendPageUpdates(List<ByteArrayOutputStream> elementUpdatePackets) {
        LOG.verbose("sendPageUpdates ", elementUpdatePackets.size());
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(0x0D);
        output.write((byte)elementUpdatePackets.size());
        for (ByteArrayOutputStream packet : elementUpdatePackets) {
            try {
                output.write(packet.toByteArray());
            } catch (IOException ex) {
                LOG.error("sendPageUpdates", ex.getMessage());
                return false;
            }
        }
        byte data[] = output.toByteArray();
        BTLEQueueResult result = executeWriteCommand(dataTransferControlType, data, Packet.Type.DTCP_PacketResponsePacket);
        return result.isSuccess();
    }
    
    /**
     * Returns TRUE after a data packet write, FALSE after the end packet write, and null when a
     * write fails; the state handlers map these to keep sending, wait for the end response, and
     * end with CONNECTION_ERROR.
     */
    private Boolean sendNextDataPacket() {
        LOG.debug("sendNextDataPacket");
        final ByteBuffer output = ByteBuffer.allocate(DATA_PACKET_SIZE);
        final Packet.Type packetType = encodeDataPacket(output);

        LOG.debug("sendNextDataPacket sending", packetType);
        
        switch (packetType) {
        case DTCPR_DataPacket:
            BTLEQueueResult result = executeWriteCommand(dataTransferControlType, output.array(), packetType);
            if (result.isSuccess()) {
                final int progress;
                synchronized (state) {
                    // output.position() counts the two header bytes as well, which is why
                    // progressPercent caps at 100; the min here repeats that cap.
                    state.configTransfer.bytesSent += output.position();
                    progress =  Math.min(100, state.configTransfer.progressPercent());
                }
                notifyLoadProgressChanged(progress);
                return Boolean.TRUE;
            } else {
                LOG.error("sendNextDataPacket failed to send DTCPR_DataPacket");
                return null;
            }
        case DTCPR_EndTransferPacket:
            result = executeWriteCommand(dataTransferControlType, output.array(), packetType);
            if (result.isSuccess()) {
                // Wait for the end transfer response
                return Boolean.FALSE;
            } else {
                LOG.error("sendNextDataPacket failed to send DTCPR_EndTransferPacket");
                return null;
            }
        default:
            throw new AssertionError();
        }
    }

    /**
     * Logs bytes as hex, eight per line, then one last line for the remainder, which is empty when
     * the count is a multiple of 8.
     */
    @SuppressWarnings("unused")
    private static void logBytes(final String prefix, final byte[] hash1) {
        StringBuilder digits = new StringBuilder();
        long digitsAdded = 0;
        
        for (byte b : hash1) {
            digits.append(ByteUtils.toHexString(b)).append(" ");
            digitsAdded++;
            if (digitsAdded == 8) {
                LOG.info(prefix, digits.toString().trim());
                digits = new StringBuilder();
                digitsAdded = 0;
            }
        }
        LOG.info(prefix, digits.toString().trim());
    }

    /**
     * Writes an 18-byte hash request: a fixed first byte, a second byte that is 0 for the first
     * chunk and 1 for later ones, then the next 16 hash bytes. Throws when no configuration is
     * loaded or the whole hash has already been sent.
     */
    private boolean sendNextHashPacket() {
        LOG.debug("sendNextHashPacket");
        synchronized (state) {
            if (state.displayConfig == null) {
                throw new AssertionError("sendNextHashPacket displayConfiguration null");
            }
            
            if (state.configTransfer.hashOffset == state.configTransfer.hash.length) {
                throw new AssertionError("sendNextHashPacket hash finished");
            }
            
            ByteBuffer hashPacketBytes = ByteBuffer.allocate(HASH_PACKET_SIZE);
            hashPacketBytes.put((byte)0x0A);
            hashPacketBytes.put((byte)(state.configTransfer.hashOffset == 0 ? 0x00 : 0x01));
            
            for (int i = 0; i < 16; i++) {
                hashPacketBytes.put(state.configTransfer.hash[state.configTransfer.hashOffset + i]);
            }
            // Advanced by 16 whatever the write result; the return value reports only the write.
            state.configTransfer.hashOffset += 16;
            return executeWriteCommand(dataTransferControlType, hashPacketBytes.array(), Packet.Type.DTCPR_ConfigHashPacket).isSuccess();
        }
    }

    /**
     * Swaps the state under the lock and acts outside it only on a real change: READY stops the
     * state timer, and any other state restarts it, resetting the elapsed time the timeouts read.
     * Setting the current state again does nothing.
     */
    private void setState(State newState) {
        final State state1;
        final boolean result; 
        synchronized (state) {
            state1 = state.currentState;
            if (state.currentState != newState) {
                state.currentState = newState;
                result = true;
            } else {
                result = false;
            }
        }
        if (result) {
            LOG.info("setState", state1, ">>", newState);
            LOG.setPrefix(newState.toString());
            if (newState == State.READY) {
                stateTimer.stop();
            } else {
                stateTimer.restart();
            }
        }
    }
    
    /**
     * Takes the largest reported version and uses it only when it lies between 1 and 3; otherwise
     * the product type decides. Example: versions 1 and 2 give 2, while 1 and 4 give a maximum of
     * 4, which is out of range, so the fallback decides. A null or empty array, which leaves
     * Integer.MIN_VALUE, also falls back.
     */
    private static int preferredVersion(int[] supportedVersions, ProductType productType) {

        int version;
        if (supportedVersions != null) {
            version = Integer.MIN_VALUE;
            for (int i : supportedVersions) {
                if (i > version) {
                    // use the highest supported version
                    version = i;
                }
            }
        } else {
            version = -1;
        }
        
        if (version >= 1 && version <= 3) {
            return version;
        } else {
            LOG.info("preferredVersion supported config versions unknown or invalid. Using device name to determine version", version);

            // Only one product pair defaults to version 3; every other type, known or not,
            // defaults to 1.
            if (productType == ProductType.WAHOO_RFLKT || productType == ProductType.WAHOO_RFLKT_PLUS) {
                return 1;
            } else if (productType == ProductType.TIMEX_M054) {
                return 1;
            }else if (productType == ProductType.MAGELLAN_ECHO || productType == ProductType.MAGELLAN_BOISE) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    /**
     * Stops the update timer, then discards the pending element updates of every page; queued
     * page-hidden updates are kept.
     */
    public void clearUpdateQueue() {
        LOG.info("clearUpdateQueue");
        updateTimer.stop();
        synchronized (state) {
            for (PageQueue pageQueue : state.pageQueues) {
                pageQueue.clearPending();
            }
        }
    }
    
    /**
     * Sends batches for one page back to back until its pending queue is empty, all under the lock
     * and without the update timer's 200 ms spacing.
     */
    private void sendAllPacketsForPageQueue(int pageIndex) {
        synchronized (state) {
            PageQueue pageQueue = state.pageQueues.get(pageIndex);
            
            if (pageQueue != null) {
                while (sendNextPacketForPageQueue(pageQueue)) {
                    LOG.info("sendAllPacketsForPageQueue sendNextPacketForPageQueue OK");
                }
            } else {
                LOG.error("sendAllPacketsForPageQueue no page queue found", pageIndex);
            }
        }
    }
    
    /**
     * Pops items while they fit into 17 payload bytes and sends them as one element update:
     * command 11, page index, item count, then the encoded items. Example: pending items of 6, 6
     * and 6 bytes; the first two fit (17 to 11 to 5) and the third waits for the next call.
     * Returns true whenever a batch was built, even if the write failed.
     */
    private boolean sendNextPacketForPageQueue(PageQueue pageQueue) {
        
        if (pageQueue == null) {
            return false;
        }
        
        List<ByteArrayOutputStream> packets = new ArrayList<>();
        
        // Payload bytes available in one element update packet
        int freeSpace = 17;
        while (pageQueue.hasPending()) {
            PageQueueItem nextItem = pageQueue.peekPending();

            ByteArrayOutputStream packet = nextItem.encode();
            
            if (freeSpace >= packet.size()) {
                pageQueue.popPending();
                packets.add(packet);
                freeSpace -= packet.size();
            } else {
                // An item larger than an empty batch can never fit, so it throws instead of
                // blocking this page's queue.
                if (freeSpace == 17) {
                    throw new AssertionError("PageQueueItem too big " + nextItem + " " + Arrays.toString(packet.toByteArray()));
                }
                break;
            }
        }

        if (packets.isEmpty()) {
            LOG.verbose("sendNextPacketForPageQueue nothing to send");
            return false;
        }

        int pageIndex = pageQueue.getPageIndex();
        
        LOG.verbose("sendNextPacketForPageQueue sending", packets.size(), "items for page", pageIndex);
        
        Encoder codec = new Encoder();
        // Element update command
        codec.putUint8(11);
        codec.putUint8(pageIndex);
        codec.putUint8(packets.size());
        for (ByteArrayOutputStream packet : packets) {
            codec.putBytes(packet.toByteArray());
        }
        byte[] data = codec.toByteArray();
        BTLEQueueResult result = executeWriteCommand(dataTransferControlType, data, Packet.Type.DTCP_ElementUpdatePacket);
        if (!result.isSuccess()) {
            LOG.error("sendNextPacketForPageQueue executeWriteCommand FAILED", result);
        }
        return true;
    }
    
    /**
     * Always returns null.
     */
    @Override
    @Deprecated
    public Calendar getTime() {
        return null;
    }
}
