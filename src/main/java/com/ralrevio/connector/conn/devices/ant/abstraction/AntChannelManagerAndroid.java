/*
 * Manages one ANT channel for a device: it acquires the channel from the default adapter, opens it
 * with the device number, type and transmission type from its AntChannelCfg, and releases it
 * again. requestAccess acquires and opens under the lock, then registers the config in
 * AntChannelCfg's shared set. releaseAccess releases and clears the channel under the lock, then
 * deregisters the config. Adapter callbacks feed the subclass hooks for data and channel events
 * and count collisions and RX failures. Background scan changes and channel death are posted to
 * the given Handler.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.os.Handler;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.ExtendedData;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.message.fromant.AcknowledgedDataMessage;
import com.dsi.ant.message.fromant.BroadcastDataMessage;
import com.dsi.ant.message.fromant.BurstTransferDataMessage;
import com.dsi.ant.message.fromant.ChannelEventMessage;
import com.dsi.ant.message.fromant.ChannelStatusMessage;
import com.dsi.ant.message.fromant.DataMessage;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;

import java.io.IOException;

/**
 * Channel interface to ANT.
 * Logs messages from ANT to highlight common problems encountered with ANT devices.
 */
public abstract class AntChannelManagerAndroid implements JsonWriter.IJsonWriter {

    /**
     * Holds the ANT channel; only accessed while synchronized on this object.
     */
    protected static class MustLock {
        // This will be null if the channel is not acquired or has been released
        AntChannelAndroid antChannel;
    }

    /**
     * Supplied by the caller; every read and write of its antChannel in this class happens inside
     * synchronized (ML).
     */
    protected final MustLock ML;

    private final AntChannelCfg mAntChannelCfg;

    /**
     * Handler that runs the posted background-scan changes and channel-death releases. Data
     * messages and channel events are not posted, so they reach the hooks on the callback's own
     * thread.
     */
    protected final Handler mThread;

    private final LogCounter mCollisionCounter;

    private final LogCounter mRxFailCounter;

    public AntChannelManagerAndroid(AntChannelCfg antChannelCfg, Handler thread,
            MustLock mustLock) {
        ML = mustLock;
        mAntChannelCfg = antChannelCfg;
        mThread = thread;

        // Counter names combine the sensor type name and the device number, so the counters of
        // different devices carry different names in the logs.
        int antSensorType = CruxAntSensorTypeUtils.fromDeviceType(antChannelCfg.getAntNetworkType(),
                antChannelCfg.getDeviceType());
        String channelName = "AntChannelManagerAndroid:" +
                CruxAntSensorTypeUtils.toString(antSensorType) +
                ":" + antChannelCfg.getDeviceNumber();

        String collisionCounterName = channelName + ":COLLISION";
        mCollisionCounter = new LogCounter(collisionCounterName, 20);

        String rxFailCounterName = channelName + ":RX_FAIL";
        mRxFailCounter = new LogCounter(rxFailCounterName, 20);
    }

    protected abstract Log.LogTag TAG();

    public AntChannelCfg getAntChannelCfg() {
        return mAntChannelCfg;
    }

    public final void releaseAccess() {
        releaseAccess("releaseAccess");
    }

    /**
     * Releases the channel, if one is held, and then deregisters it; reason is for the log.
     */
    protected final void releaseAccess(String reason) {
        // Because antChannel is cleared inside the lock, a second call, such as one from
        // onChannelDeath after an earlier release, logs and returns without releasing twice.
        synchronized (ML) {
            if (ML.antChannel == null) {
                Log.v(TAG(), "releaseAccess no channel [" + reason + "]");
                return;
            }
            Log.v(TAG(), "releaseAccess [" + reason + "]");
            ML.antChannel.release();
            ML.antChannel = null;
        }
        // Called outside the lock, and only when a channel was actually released.
        onReleaseAccess();
    }

    /**
     * Returns true when a channel is already held, without opening it again or registering the
     * config. Returns false when ANT is not supported, acquisition fails or the open fails.
     */
    public final boolean requestAccess(Context context) {
        final long startTimeMs = TimePeriod.upTimeMs();
        boolean openChannel;
        synchronized (ML) {
            if (ML.antChannel != null) {
                Log.e(TAG(), "requestAccess already requested");
                return true;
            }
            AntStatus status = AntAdapterAndroid.getAntStatus(context);
            if (status != AntStatus.SUPPORTED) {
                Log.e(TAG(), "requestAccess not supported", status);
                return false;
            }
            Log.v(TAG(), "requestAccess");
            AntAdapter antAdapter = AntAdapterFactory.getDefaultAdapter();
            // The callback passed here is the one that later drives the hooks, the counters and
            // the background re-open.
            ML.antChannel = antAdapter.acquireChannel(context, mAntChannelCfg, mAntChannelCallback);
            if (ML.antChannel == null) {
                Log.e(TAG(), "requestAccess acquireChannel FAILED");
                return false;
            }
            // Runs while still holding ML. A failed open calls releaseAccess, which re-enters the
            // same monitor, clears antChannel and deregisters the config, and then no register
            // follows.
            openChannel = openChannel("requestAccess");
            // The elapsed time covers the support check, the acquisition and the open.
            final String timeInStage = TimePeriod.upTimeElapsedMs(startTimeMs) + "ms";
            Log.v(TAG(), "requestAccess took", timeInStage);
        }
        // Registration happens outside the lock and only when openChannel returned true. That
        // means either a successful open or BACKGROUND_SCAN_IN_USE on a background channel.
        if (openChannel) {
            onRequestAccess();
        }
        return openChannel;
    }

    @Override
    public void toJson(JsonWriter writer, boolean diagnostic) throws IOException {
        writer.put("collisions", mCollisionCounter, diagnostic);
        writer.put("rxFail", mRxFailCounter, diagnostic);
        writer.put("cfg", mAntChannelCfg, diagnostic);
    }

    protected AntChannelAndroid getAntChannel() {
        synchronized (ML) {
            return ML.antChannel;
        }
    }

    protected int getAntNetworkType() {
        return mAntChannelCfg.getAntNetworkType();
    }

    /**
     * Override to handle releaseAccess.
     */
    protected void onReleaseAccess() {
        // An override that does not call this leaves the config in AntChannelCfg's shared set
        // after release.
        AntChannelCfg cfg = getAntChannelCfg();

        AntChannelCfg.deregister(cfg);
    }

    /**
     * Override to handle updates after the channel has been opened.
     */
    protected void onRequestAccess() {
        // An override that does not call this leaves the config out of the shared set and out of
        // its JSON.
        AntChannelCfg cfg = getAntChannelCfg();

        AntChannelCfg.register(cfg);
    }

    /**
     * Empty by default; it receives every channel event code after the counting and logging in
     * onReceiveMessage.
     */
    protected void onAntReceiveChannelEvent(EventCode eventCode) {
    }

    protected void onAntReceiveDataMessage(DataMessage dataMessage) {
    }

    private final AntChannelCallback mAntChannelCallback = new AntChannelCallback() {

        @Override
        public void onBackgroundScanStateChange(final BackgroundScanState backgroundScanState) {
            // A null state is dropped here, so onAntBackgroundScanStateChange never receives null.
            if (backgroundScanState == null)
                return;
            mThread.post(new Runnable() {

                @Override
                public void run() {
                    onAntBackgroundScanStateChange(backgroundScanState);
                }
            });
        }

        @Override
        public void onBurstStateChange(BurstState burstState) {
            Log.w(TAG(), "onBurstStateChange unexpected", burstState);
        }

        @Override
        public void onChannelDeath() {
            Log.v(TAG(), ">> Thread releaseAccess in onChannelDeath");
            // The release is posted rather than run inline, so it runs on mThread in order with
            // the other posted work.
            mThread.post(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG(), "<< Thread releaseAccess in onChannelDeath");
                    releaseAccess("onChannelDeath");
                }
            });
        }

        @Override
        public void onEventBufferSettingsChange(EventBufferSettings eventBufferSettings) {
            Log.v(TAG(), "<< ANT onEventBufferSettingsChange pre", eventBufferSettings);
        }

        @Override
        public void onLibConfigChange(LibConfig libConfig) {
            Log.v(TAG(), "<< ANT onLibConfigChange pre", libConfig);
        }

        @Override
        public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antParcel) {
            // Nulls are dropped, and message types with no case below are ignored.
            if ((messageType == null) || (antParcel == null))
                return;

            switch (messageType) {
                case BROADCAST_DATA:
                    // Broadcast data is passed on without logging, unlike acknowledged and burst
                    // data.
                    onAntReceiveDataMessage(new BroadcastDataMessage(antParcel));
                    break;

                case ACKNOWLEDGED_DATA:
                    Log.v(TAG(), "<< ANT onReceiveMessage ACKNOWLEDGED_DATA");
                    onAntReceiveDataMessage(new AcknowledgedDataMessage(antParcel));
                    break;

                case BURST_TRANSFER_DATA:
                    Log.v(TAG(), "<< ANT onReceiveMessage BURST_TRANSFER_DATA");
                    onAntReceiveDataMessage(new BurstTransferDataMessage(antParcel));
                    break;

                case CHANNEL_EVENT: {
                    EventCode eventCode = new ChannelEventMessage(antParcel).getEventCode();
                    // Only collisions and RX failures are counted, and the other listed codes are
                    // logged. Every code, counted or not, then goes to onAntReceiveChannelEvent.
                    switch (eventCode) {
                    case CHANNEL_COLLISION:
                        mCollisionCounter.increment();
                        break;
                    case RX_FAIL:
                        mRxFailCounter.increment();
                        break;
                    case RX_SEARCH_TIMEOUT:
                    case TX:
                    case TRANSFER_RX_FAILED:
                    case TRANSFER_TX_COMPLETED:
                    case TRANSFER_TX_FAILED:
                    case CHANNEL_CLOSED:
                    case RX_FAIL_GO_TO_SEARCH:
                    case TRANSFER_TX_START:
                    case UNKNOWN:
                        Log.v(TAG(), "<< ANT onReceiveMessage CHANNEL_EVENT", eventCode);
                        break;
                    }
                    onAntReceiveChannelEvent(eventCode);
                    break;
                }

                // Channel status is only logged, and no hook receives it.
                case CHANNEL_STATUS: {
                    ChannelStatusMessage m = new ChannelStatusMessage(antParcel);
                    ChannelState state = m.getChannelState();
                    Log.v(TAG(), "<< ANT ChannelStatusMessage", state);
                    break;
                }
            }
        }
    };

    /**
     * Runs on mThread, and foreground configs ignore scan changes. When the background scan is
     * neither configured nor in progress, the channel is opened again. This is the step the
     * BACKGROUND_SCAN_IN_USE case in openChannel waits for.
     */
    private void onAntBackgroundScanStateChange(BackgroundScanState abss) {
        if (!mAntChannelCfg.isBackground())
            return; // No longer interested in background scan
        if (abss.isConfigured() || abss.isInProgress()) {
            Log.v(TAG(), "onAntBackgroundScanStateChange backgroundScanState=" + toHrString(abss), "ignore");
        }
        else {
            openChannel("onAntBackgroundScanStateChange");
        }
    }

    /**
     * Reads the channel through getAntChannel, so it works both inside requestAccess, which
     * already holds ML, and from mThread. SUCCESS gives true, while REMOTE_EXCEPTION or
     * COMMAND_FAILED release the channel and give false. BACKGROUND_SCAN_IN_USE gives true and
     * waits on a background config, but releases and gives false on a foreground one.
     */
    private boolean openChannel(String msg) {
        Log.v(TAG(), "openChannel [" + msg + "]");
        AntChannelAndroid antChannel = getAntChannel();
        if (antChannel == null) {
            Log.e(TAG(), "openChannel no channel [" + msg + "]");
            return false;
        }
        int deviceNumber = mAntChannelCfg.getDeviceNumber();
        int deviceType = mAntChannelCfg.getDeviceType();
        int transmissionType = mAntChannelCfg.getTransmissionType();

        int openResult = antChannel.open(deviceNumber, deviceType, transmissionType);
        switch (openResult) {
            case AntChannelOpenResult.SUCCESS: {
                Log.v(TAG(), "openChannel openResult=SUCCESS");
                return true;
            }

            case AntChannelOpenResult.REMOTE_EXCEPTION:
            case AntChannelOpenResult.COMMAND_FAILED: {
                String hrOpenResult = AntChannelOpenResult.toString(openResult);
                Log.e(TAG(), "openChannel openResult=" + hrOpenResult);
                releaseAccess(msg + " openChannel");
                return false;
            }

            case AntChannelOpenResult.BACKGROUND_SCAN_IN_USE: {
                if (mAntChannelCfg.isBackground()) {
                    // Wait for onAntBackgroundScanStateChange to re-open the channel
                    Log.w(TAG(), "openChannel openResult=BACKGROUND_SCAN_IN_USE");
                    return true;
                }
                else {
                    Log.e(TAG(), "openChannel openResult=BACKGROUND_SCAN_IN_USE for foreground channel unexpected");
                    releaseAccess(msg + " openChannel");
                    return false;
                }
            }

            // An unlisted result is passed to Log.assert_ and returns false, without releasing the
            // channel.
            default: {
                Log.assert_(openResult);
                return false;
            }
        }
    }

    /**
     * Returns null when the message has no extended data or the extended data object is null, so
     * callers must handle null.
     */
    protected static Rssi extractRssiFromDataMessage(DataMessage dataMessage) {
        if (!dataMessage.hasExtendedData())
            return null;
        ExtendedData extendedData = dataMessage.getExtendedData();
        if (extendedData == null)
            return null;
        return extendedData.getRssi();
    }

    /*
     * Background
     */

    static String toHrString(BackgroundScanState backgroundScanState) {
        // In-progress is checked first, so a state that is both configured and in progress reads
        // as PROGRESS.
        if (backgroundScanState == null)
            return "null";
        if (backgroundScanState.isInProgress())
            return "PROGRESS";
        if (backgroundScanState.isConfigured())
            return "CFG";
        return "NONE";
    }

}
