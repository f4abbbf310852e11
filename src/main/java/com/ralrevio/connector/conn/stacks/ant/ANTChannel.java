/*
 * Wraps one AntChannel and turns the channel's RemoteException and AntCommandFailedException
 * failures into logged results: enum values, booleans, null or ChannelState.INVALID, so callers
 * never handle those exceptions themselves. Most commands time the channel call with TimeUtil and
 * log the elapsed milliseconds at verbose level. getChannelState and isTracking build on
 * requestChannelStatus, and getAntVersionString builds on requestAntVersion. The wrapped channel
 * is fixed at construction and exposed through getChannel; the wrapper keeps no other per-instance
 * state.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.AntCommandFailureReason;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.message.ChannelState;
import com.dsi.ant.message.fromant.AntVersionMessage;
import com.ralrevio.common.util.TimeUtil;
import com.ralrevio.common.log.Logger2;

/**
 * Lifecycle {@link #ANTChannel(com.dsi.ant.channel.AntChannel)} -> {@link #open(com.dsi.ant.message.b)}<br>
 * <br>
 * Handy Commands
 * <ul>
 * <li>{@link #release()}
 * </ul>
 */
public class ANTChannel {

    /**
     * Static, so every instance logs under the same "ANTChannel" tag.
     */
    @NonNull
    private final static Logger2 log = new Logger2("ANTChannel");

    @NonNull
    private final AntChannel channel;

    /**
     * Extends both library callback interfaces, so any one implementation is usable as either
     * type.
     */
    public interface AntChannelEvents extends com.dsi.ant.channel.c, com.dsi.ant.channel.d {
    }

    /**
     * Outcome of open; only SUCCESS counts as success. BACKGROUND_SCAN_IN_USE is split out from
     * COMMAND_FAILED, and it is logged as a warning where other failures are logged as errors.
     */
    public enum ANTChannelOpenResult {

        REMOTE_EXCEPTION,
        COMMAND_FAILED,
        BACKGROUND_SCAN_IN_USE,
        SUCCESS;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * @param channel - must not be null
     */
    public ANTChannel(@NonNull AntChannel channel) {
        this.channel = channel;
    }

    /**
     * Opens the channel.
     *
     * @param channelConfig - {@link com.dsi.ant.message.b} to open the channel with
     * @return {@link ANTChannelOpenResult#SUCCESS} if the open commands were sent successfully
     * @see AntChannel#a(com.dsi.ant.message.b)
     */
    @NonNull
    public ANTChannelOpenResult open(@NonNull com.dsi.ant.message.b channelConfig) {
        // Both channel calls share one try block, so if the first throws, the second is never made
        // and the result reflects the first failure.
        try {
            long start = TimeUtil.nowMs();

            channel.a(channelConfig);
            channel.b();

            log.verbose("open took", TimeUtil.elapsedMs(start), "ms");
            // SUCCESS only means that both calls returned without throwing.
            return ANTChannelOpenResult.SUCCESS;
        } catch (RemoteException e) {
            log.error("open RemoteException", e);
            e.printStackTrace();
            return ANTChannelOpenResult.REMOTE_EXCEPTION;
        } catch (AntCommandFailedException e) {
            AntCommandFailureReason reason = e.a();
            // A failed command that carries no reason still maps to COMMAND_FAILED rather than
            // throwing.
            if (reason == null) {
                log.error("open failureReason null");
                return ANTChannelOpenResult.COMMAND_FAILED;
            }

            // Only BACKGROUND_SCAN_IN_USE gets its own result; every other reason becomes
            // COMMAND_FAILED with an error log and stack trace.
            switch (reason) {
                case BACKGROUND_SCAN_IN_USE:
                    log.warning("open", AntDevice.describe(e));
                    return ANTChannelOpenResult.BACKGROUND_SCAN_IN_USE;

                default:
                    log.error("open", AntDevice.describe(e));
                    e.printStackTrace();
                    return ANTChannelOpenResult.COMMAND_FAILED;
            }
        }
    }

    @NonNull
    public AntChannel getChannel() {
        return channel;
    }

    /**
     * Releases the underlying channel; to be sent when finished using the channel.
     */
    @SuppressWarnings("unused")
    public void release() {
        log.debug("release");
        // Unlike the other commands, this call is not wrapped in a try block.
        channel.q();
    }

    /**
     * @return {@link BurstState} or null on RemoteException
     */
    @Nullable
    public BurstState getBurstState() {
        try {
            long start = TimeUtil.nowMs();
            //noinspection UnnecessaryLocalVariable
            BurstState burstState = channel.n();
            log.verbose("getBurstState took", TimeUtil.elapsedMs(start), "ms");
            return burstState;
        } catch (RemoteException e) {
            log.error("getBurstState RemoteException", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request and return the current Channel State
     *
     * @return {@link ChannelState} or INVALID
     */
    @NonNull
    public ChannelState getChannelState() {
        // Two failure points both end in INVALID: no status message at all, or a message whose
        // state is null. INVALID therefore also stands for a failed request, not only for a state
        // the channel reports.
        com.dsi.ant.message.fromant.h ant = requestChannelStatus();
        if (ant == null) {
            log.error("getChannelState getChannelStatusMessage FAILED");
            return ChannelState.INVALID;
        }

        ChannelState channelState = ant.h();
        if (channelState == null) {
            log.error("getChannelState getChannelState FAILED");
            return ChannelState.INVALID;
        }

        return channelState;
    }

    /**
     * @return the ANT version string - or null on error
     */
    @Nullable
    public String getAntVersionString() {
        AntVersionMessage avm = requestAntVersion();
        // Null whenever requestAntVersion failed with either exception.
        return avm != null ? avm.g() : null;
    }

    /**
     * @return true if current {@link ChannelState} is {@link ChannelState#TRACKING}
     */
    public boolean isTracking() {
        // Any request failure yields INVALID, so a failed status query reads as not tracking.
        return getChannelState() == ChannelState.TRACKING;
    }

    @Nullable
    public AntVersionMessage requestAntVersion() {
        // Both exception types collapse to null, so callers cannot tell which one occurred.
        try {
            return channel.f();
        } catch (RemoteException e) {
            log.error("requestAntVersion RemoteException", e);
            e.printStackTrace();
        } catch (AntCommandFailedException e) {
            log.error("requestAntVersion AntCommandFailedException", e);
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private com.dsi.ant.message.fromant.h requestChannelStatus() {
        try {
            long start = TimeUtil.nowMs();
            //noinspection UnnecessaryLocalVariable
            com.dsi.ant.message.fromant.h ant = channel.d();
            log.verbose("getChannelStatusMessage requestChannelStatus took", TimeUtil.elapsedMs(start), "ms");
            return ant;
        } catch (RemoteException e) {
            log.error("getChannelStatusMessage RemoteException", e);
            e.printStackTrace();
        } catch (AntCommandFailedException e) {
            log.error("getChannelStatusMessage AntCommandFailedException", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set what data is to be broadcasted on this channel
     *
     * @param data - what data to broadcast
     * @return true if the command was sent successfully
     */
    public boolean setBroadcastData(@NonNull byte[] data) {
        // True only means the call returned without a RemoteException.
        try {
            long start = TimeUtil.nowMs();
            channel.a(data);
            log.verbose("setBroadcastData took", TimeUtil.elapsedMs(start), "ms");
            return true;
        } catch (RemoteException e) {
            log.error("setBroadcastData RemoteException", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param acknowledgedData - what data to broadcast
     * @return {@link ANTChannelManagerDevice.ANTSendAcknowledgedDataResult}
     *         success if the command was sent successfully
     * @see AntChannel#b(byte[])
     */
    @NonNull
    public ANTChannelManagerDevice.ANTSendAcknowledgedDataResult startSendAcknowledgedData(@NonNull byte[] acknowledgedData) {
        // Translates the outcome of the send into ANTSendAcknowledgedDataResult, which
        // sendAcknowledgedData then uses to decide whether to mark a send pending or release
        // access.
        try {
            long start = TimeUtil.nowMs();
            channel.b(acknowledgedData);
            log.verbose("startSendAcknowledgedData took", TimeUtil.elapsedMs(start), "ms");
            return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.SUCCESS;
        } catch (RemoteException e) {
            log.error("startSendAcknowledgedData RemoteException", e);
            // A RemoteException is treated as a lost connection, the same as most command
            // failures.
            return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
        } catch (AntCommandFailedException e) {
            log.error("startSendAcknowledgedData AntCommandFailedException", e);

            AntCommandFailureReason reason = e.a();
            if (reason == null) {
                return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
            }

            // CANCELLED maps to CANCELLED and TRANSFER_IN_PROGRESS to FAIL_BUSY; every other
            // listed reason maps to FAIL_NOT_CONNECTED. For example, TRANSFER_IN_PROGRESS returns
            // FAIL_BUSY, which the caller passes back without releasing access.
            switch (reason) {
                case CANCELLED:
                    return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.CANCELLED;

                case BACKGROUND_SCAN_IN_USE:
                case CHANNEL_RESPONSE:
                case IO_ERROR:
                    return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;

                case TRANSFER_IN_PROGRESS:
                    return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_BUSY;

                case CHANNEL_RELEASING:
                case INVALID_REQUEST:
                case UNKNOWN:
                case TRANSFER_FAILED:
                    return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;

                // Catches reason values not listed above; they are reported through
                // unexpectedValue and treated as a lost connection.
                default:
                    Logger2.unexpectedValue(reason);
                    return ANTChannelManagerDevice.ANTSendAcknowledgedDataResult.FAIL_NOT_CONNECTED;
            }
        }
    }
}
