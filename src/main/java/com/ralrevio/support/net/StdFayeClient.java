package com.ralrevio.support.net;

import android.support.annotation.NonNull;

import com.elirex.fayeclient.FayeClient;
import com.elirex.fayeclient.FayeClientListener;
import com.elirex.fayeclient.MetaMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger2;

import org.json.JSONObject;

/**
 * This acts as a wrapper to FayeClient, synchronizing state.
 */
public class StdFayeClient {

    /**
     * connect() moves to CONNECTING, the connect callback to CONNECTED, disconnect() to
     * DISCONNECTING, and the disconnect callback to DISCONNECTED; the callback still owed to a
     * session that disconnect() ended leaves a connect made since then alone.
     */
    public enum StdFayeClientState {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED;

        public boolean isConnected() {
            return this == CONNECTED;
        }

        public boolean isConnectingOrConnected() {
            return (this == CONNECTED) || (this == CONNECTING);
        }
    }

    @NonNull
    private static final String fayeToken = "{ faye_token: 'YOUR_FAYE_TOKEN' }";

    @NonNull
    private static final Logger2 LOG = new Logger2("StdFayeClient");

    /**
     * Transitions lock on this holder, so the check-then-act steps in connect, disconnect,
     * publish and the client callbacks see a consistent state.
     */
    private static class StateHolder {
        @NonNull
        StdFayeClientState state = StdFayeClientState.DISCONNECTED;

        /** Disconnect callbacks still to come for sessions that disconnect() ended. */
        int disconnectsOwed;
    }

    @NonNull
    private final StateHolder holder = new StateHolder();

    @NonNull
    private final FayeClientListener listener = new FayeClientListener() {

        @Override
        public void onConnectedServer(FayeClient fayeClient) {
            synchronized (holder) {
                // A connect callback counts only while a connect is pending or active.
                if (holder.state.isConnectingOrConnected()) {
                    LOG.debug("<< FayeClientListener onConnectedServer");
                    setState(StdFayeClientState.CONNECTED);
                } else {
                    // request was cancelled
                    LOG.error("<< FayeClientListener onConnectedServer unexpected");
                    try {
                        client.disconnectServer();
                    } catch (Exception ex) {
                        LOG.error("release Exception", ex);
                    }
                }
            }
        }

        @Override
        public void onDisconnectedServer(FayeClient fayeClient) {
            synchronized (holder) {
                // An ended session's late callback leaves a connect made since then alone.
                if (holder.disconnectsOwed > 0) {
                    holder.disconnectsOwed--;
                    if (holder.state.isConnectingOrConnected()) {
                        LOG.debug("<< FayeClientListener onDisconnectedServer of an ended session");
                        return;
                    }
                }
                if (holder.state.isConnectingOrConnected()) {
                    LOG.error("<< FayeClientListener onDisconnectedServer unexpected");
                } else {
                    LOG.debug("<< FayeClientListener onDisconnectedServer");
                }
                setState(StdFayeClientState.DISCONNECTED);
            }
        }

        @Override
        public void onReceivedMessage(FayeClient fayeClient, String channel, String message) {
            LOG.debug("<< FayeClientListener onReceivedMessage", message);
        }
    };

    @NonNull
    private final String url;

    @NonNull
    private final FayeClient client;

    public StdFayeClient(@NonNull String url) {
        this.url = url;

        MetaMessage options = new MetaMessage();
        options.setHandshakeExt(fayeToken);

        client = new FayeClient(this.url, options);
        client.setListener(listener);
    }

    @NonNull
    public StdFayeClientState getState() {
        return holder.state;
    }

    /**
     * A repeat of the current state is dropped, so onStateChanged fires only on a real change.
     * From connect, disconnect or the client callbacks, the holder lock is still held while the
     * hook runs.
     */
    private void setState(@NonNull StdFayeClientState state) {
        synchronized (holder) {
            if (holder.state == state) {
                return;
            }
            holder.state = state;
        }
        onStateChanged(state);
    }

    protected void onStateChanged(@NonNull StdFayeClientState state) {
    }

    public boolean isConnected() {
        synchronized (holder) {
            return holder.state.isConnected();
        }
    }

    /**
     * Returns false when not CONNECTED or when the send throws. The lock is held for the whole
     * send.
     */
    public boolean publish(@NonNull String chan, @NonNull JSONObject data) {
        synchronized (holder) {
            if (!holder.state.isConnected()) {
                LOG.error("publish not connected", holder.state);
                return false;
            }

            LOG.verbose("publish");
            try {
                client.publish(chan, data, fayeToken, null);
                return true;
            } catch (Exception ex) {
                LOG.error("publish Exception", ex);
                return false;
            }
        }
    }

    /**
     * Ends in DISCONNECTING; DISCONNECTED comes only from the disconnect callback. A failing
     * client call is logged and the state still changes.
     */
    public void disconnect() {

        final long startTime = TimePeriod.upTimeMs();

        synchronized (holder) {
            if (!holder.state.isConnectingOrConnected()) {
                LOG.debug("release already released");
                return;
            }

            LOG.debug("release");

            try {
                client.disconnectServer();
                holder.disconnectsOwed++;
            } catch (Exception ex) {
                LOG.error("release Exception", ex);
            }

            setState(StdFayeClientState.DISCONNECTING);
        }

        LOG.debug("release took", TimePeriod.upTimeElapsedMs(startTime), "ms");
    }

    /**
     * Allowed from DISCONNECTED or DISCONNECTING. If the client call throws, no callback follows,
     * so the state goes back to DISCONNECTED and a later connect() tries again.
     */
    public void connect() {
        long startTime = TimePeriod.upTimeMs();

        synchronized (holder) {
            if (holder.state.isConnectingOrConnected()) {
                LOG.debug("request already requested");
                return;
            }

            LOG.debug("start");

            setState(StdFayeClientState.CONNECTING);

            try {
                client.connectServer();
            } catch (Exception ex) {
                LOG.error("request Exception", ex);
                setState(StdFayeClientState.DISCONNECTED);
            }
        }

        LOG.debug("request took", TimePeriod.upTimeElapsedMs(startTime), "ms");
    }
}
