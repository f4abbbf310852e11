/*
 * Drives one ANT device on top of AntDevice, tracking a DeviceState and at most one pending
 * acknowledged send, and reports changes to a DeviceListener. Base-class callbacks move the state:
 * an access request sets SEARCHING, each data message sets TRACKING, and release sets CLOSED and
 * clears the pending flag. Channel events and data messages are handled by posting to handler.
 * Both AccessState fields are guarded by locking the accessState object, and listener calls from
 * setDeviceState and the transfer events are made while that lock is held. Each real state change,
 * and each burst-state change, re-checks the channel and may call onCanSendAcknowledgedData.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dsi.ant.channel.BurstState;
import com.dsi.ant.message.EventCode;
import com.dsi.ant.message.Rssi;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.ralrevio.common.log.Logger2;

import java.util.Arrays;

public final class ANTChannelManagerDevice extends AntDevice {

    /**
     * The accessState instance also serves as the lock for both of its fields.
     */
    private class AccessState {
        @NonNull
        DeviceState deviceState = DeviceState.CLOSED;

        /**
         * Set only when a send starts successfully. In this class it is cleared by the
         * TRANSFER_TX_COMPLETED or TRANSFER_TX_FAILED event, or when access is released.
         */
        boolean ackPending = false;
    }

    @NonNull
    private final DeviceListener listener;

    @NonNull
    private final AccessState accessState = new AccessState();

    /**
     * Per-instance logger tagged with the device name, handed to the base class through getLogger.
     */
    @NonNull
    private final Logger2 logger;

    public ANTChannelManagerDevice(@NonNull Context context, @NonNull AntAdapter adapter,
                                   @NonNull DeviceListener listener, @NonNull String name, @NonNull Handler handler) {
        super(context, adapter, handler);
        this.listener = listener;
        this.logger = new Logger2("ANTChannelManagerDevice-" + name);
    }

    /**
     * Shared result type of sendAcknowledgedData and ANTChannel.startSendAcknowledgedData; only
     * SUCCESS counts as success.
     */
    public enum ANTSendAcknowledgedDataResult {
        SUCCESS,
        FAIL_NOT_CONNECTED,
        FAIL_BUSY,
        CANCELLED;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    //
    // External Interface
    //

    public interface DeviceListener {

        //
        // Callbacks
        //

        void onDeviceStateChanged(@NonNull DeviceState deviceState);

        void onCanSendAcknowledgedData();

        void onDataReceived(@NonNull com.dsi.ant.message.fromant.i msg);

        void onRssi(int dBm);

        void onBurstTransferResult(boolean success);
    }

    //
    // Properties
    //

    @NonNull
    public DeviceState getDeviceState() {
        // Reads under the same lock as the writers, so it sees the latest state set by
        // setDeviceState.
        synchronized (accessState) {
            return accessState.deviceState;
        }
    }

    //
    // Command
    //

    @NonNull
    public ANTSendAcknowledgedDataResult sendAcknowledgedData(@NonNull byte[] acknowledgedData) {
        // The whole check-and-send runs under the lock, so two callers cannot both pass the
        // ackPending check and start two sends.
        synchronized (accessState) {
            // A send that is still unresolved makes any new request fail as busy without
            // contacting the channel.
            if (accessState.ackPending) {
                return ANTSendAcknowledgedDataResult.FAIL_BUSY;
            }

            ANTChannel channel = getAntChannel();
            if (channel == null) {
                logger.error("queueAckCmd", "no channel");
                return ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
            }

            // isTracking issues a status request; a failed request also lands here as
            // FAIL_NOT_CONNECTED.
            if (!channel.isTracking()) {
                logger.error("queueAckCmd", "channel not tracking");
                return ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
            }

            // Check Burst State before doing cmd
            BurstState burstState = channel.getBurstState();
            if (burstState == null) {
                logger.error("queueAckCmd", "getBurstState FAILED");
                return ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
            }
            // Unlike the earlier checks, this one reports FAIL_BUSY, and it leaves access held.
            if (burstState.b()) {
                logger.error("queueAckCmd", "channel transmitting");
                return ANTSendAcknowledgedDataResult.FAIL_BUSY;
            }

            ANTSendAcknowledgedDataResult index = channel.startSendAcknowledgedData(acknowledgedData);
            logger.debugOrError(index.isSuccess(), "queueAckCmd", index);

            // Only SUCCESS marks a send as pending, and only FAIL_NOT_CONNECTED releases access.
            // For example, a TRANSFER_IN_PROGRESS failure arrives as FAIL_BUSY, is returned as is,
            // and ackPending stays false.
            switch (index) {
                case SUCCESS:
                    accessState.ackPending = true;
                    return ANTSendAcknowledgedDataResult.SUCCESS;

                case FAIL_BUSY:
                case CANCELLED:
                    return index;

                case FAIL_NOT_CONNECTED:
                    releaseAccess("queueAckCmd");
                    return index;

                default:
                    Logger2.unexpectedValue(index);
                    return index;
            }
        }
    }

    /**
     * Runs without the lock and without an ackPending check; a failed call releases access and
     * gives the caller no result.
     */
    public void setBroadcastData(@NonNull byte[] broadcastData) {
        ANTChannel channel = getAntChannel();
        if (channel == null) {
            logger.error("setBroadcastData", "no channel");
            return;
        }

        boolean success = channel.setBroadcastData(broadcastData);

        logger.debugOrError(success, "setBroadcastData", Arrays.toString(broadcastData));

        if (!success) {
            releaseAccess("setBroadcastData");
        }
    }

    //
    // Overrides
    //

    @NonNull
    @Override
    protected Logger2 getLogger() {
        return logger;
    }

    //
    // Callbacks
    //

    @Override
    protected void onRequestAccess() {
        // Requesting access moves the state to SEARCHING, which also notifies the listener if the
        // state changed.
        setDeviceState(DeviceState.SEARCHING, "onRequestAccess");
    }

    @Override
    protected void onReleaseAccess() {
        // The flag is cleared before the state goes to CLOSED, so a pending send never carries
        // over into a later access. A transfer event that arrives late then logs an error instead
        // of reporting a result.
        synchronized (accessState) {
            accessState.ackPending = false;
        }
        setDeviceState(DeviceState.CLOSED, "onReleaseAccess");
    }

    @Override
    protected void onBurstStateChanged(@NonNull BurstState burstState) {
        notifyCanSendAcknowledgedData("onAntAdapterBurstStateChange");
    }

    @Override
    protected void onChannelEvent(@NonNull EventCode eventCode) {
        // Only CHANNEL_CLOSED, RX_FAIL_GO_TO_SEARCH and the two transfer events are acted on, each
        // by posting to handler; every other code is logged and ignored.
        final String mName = "onAntReceiveChannelEventMessage " + eventCode;
        switch (eventCode) {
            case CHANNEL_CLOSED:
                logger.debug(">> Thread releaseAccess in", mName);
                // Posted so that releaseAccess runs on the handler's thread rather than on the
                // thread delivering the event.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("<< Thread releaseAccess in", mName);
                        releaseAccess(mName);
                    }
                });
                break;

            case RX_FAIL_GO_TO_SEARCH:
                logger.debug(">> Thread setDeviceState SEARCHING in", mName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("<< Thread setDeviceState SEARCHING in", mName);
                        setDeviceState(DeviceState.SEARCHING, mName);
                    }
                });
                break;

            case TRANSFER_TX_COMPLETED:
                logger.verbose(">> Thread notify callback in", mName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.verbose("<< Thread notify callback in", mName);
                        synchronized (accessState) {
                            // Checking and clearing under the lock means each successful send
                            // yields at most one onBurstTransferResult. A completion with no send
                            // pending only logs an error.
                            if (accessState.ackPending) {
                                accessState.ackPending = false;
                                listener.onBurstTransferResult(true);
                            } else {
                                logger.error(mName, "Burst Transfer finished, but bursting not handled");
                            }
                        }
                    }
                });
                break;

            case TRANSFER_TX_FAILED:
                logger.verbose(">> Thread notify callback in", mName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.verbose("<< Thread notify callback in", mName);
                        synchronized (accessState) {
                            // The failure path follows the same guard as completion but reports
                            // false.
                            if (accessState.ackPending) {
                                accessState.ackPending = false;
                                listener.onBurstTransferResult(false);
                            } else {
                                logger.error(mName, "Burst Transfer finished, but bursting not handled");
                            }
                        }
                    }
                });
                break;

            default:
                logger.verbose(mName, "ignored");
                break;
        }
    }

    @Override
    protected void onDataMessage(@NonNull final com.dsi.ant.message.fromant.i message) {
        // The message's values are read later on the handler thread, inside the posted task.
        final String mName = "onAntReceiveDataMessage " + message.e();
        handler.post(new Runnable() {

            @Override
            public void run() {
                byte[] data = message.j();
                // Only checked when assertions are enabled; the data array is not otherwise used
                // here.
                assert (data != null);

                // Any data message moves the state to TRACKING; once already tracking, this call
                // is a no-op.
                setDeviceState(DeviceState.TRACKING, mName);

                listener.onDataReceived(message);

                // RSSI is forwarded only when present and measured in dBm; other measurement types
                // are dropped.
                Rssi rssi = AntDevice.getRssi(message);
                if (rssi != null) {
                    if (rssi.b() == Rssi.RssiMeasurementType.DBM) {
                        listener.onRssi(rssi.c());
                    }
                }
            }
        });
    }

    //
    // Impl
    //

    private void notifyCanSendAcknowledgedData(@NonNull String source) {
        // Unlike sendAcknowledgedData, this does not look at ackPending, and a failed burst-state
        // read releases access instead of just returning. When called from setDeviceState, it runs
        // while the accessState lock is held.
        final String mName = source + " notifyCanSendAcknowledgedData";

        ANTChannel channel = getAntChannel();
        if (channel == null) {
            logger.error(mName, "no channel");
            return;
        }

        // isTracking queries the channel, so this reflects the channel's reported state rather
        // than accessState.deviceState.
        if (!channel.isTracking()) {
            logger.verbose(mName, "not tracking");
            return; // Not tracking
        }

        // Check Burst State before doing cmd
        BurstState bs = channel.getBurstState();
        if (bs == null) {
            logger.error(mName, "getBurstState FAILED");
            releaseAccess(mName);
            return;
        }

        boolean transmitInProgress = bs.b();
        logger.verbose(mName, "isTransmitInProgress=" + transmitInProgress, "burstState=" + bs);

        if (!transmitInProgress) {
            listener.onCanSendAcknowledgedData();
        }
    }

    private void setDeviceState(@NonNull DeviceState deviceState, @NonNull String source) {
        final String mName = source + " setDeviceState";
        synchronized (accessState) {
            // A repeated state returns early, so the listener sees only real transitions. For
            // example, every data message asks for TRACKING, but only the first one after
            // SEARCHING notifies the listener.
            if (accessState.deviceState == deviceState) {
                return;
            }
            logger.info(mName, accessState.deviceState, "to", deviceState);
            accessState.deviceState = deviceState;
            listener.onDeviceStateChanged(deviceState);
            // Runs after onDeviceStateChanged and still under the lock, so the listener learns the
            // new state before any onCanSendAcknowledgedData call.
            notifyCanSendAcknowledgedData(mName);
        }
    }
}
