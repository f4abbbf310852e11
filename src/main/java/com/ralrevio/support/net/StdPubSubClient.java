/*
 * Keeps a Faye publish/subscribe connection matching what callers ask for. request() stores the
 * channel list and sets a requested flag, release() clears the flag, and both then call
 * refreshState. refreshState compares that flag with the current connection state and starts a
 * connect or disconnect only from a settled state. The listener callbacks move the state to
 * CONNECTED, after subscribing every stored channel, or to DISCONNECTED, and onPoll10Sec re-runs
 * refreshState so pending work is retried. All shared state sits in the MustLock instance and
 * every read or write of it happens while holding that lock; received messages go to onMessageRcvd
 * for subclasses to handle.
 */
package com.ralrevio.support.net;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.elirex.fayeclient.FayeClient;
import com.elirex.fayeclient.FayeClientListener;
import com.elirex.fayeclient.MetaMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class StdPubSubClient  {

    private static final String TAG = "StdPubSubClient";
    
    // Extension sent with the handshake and with each publish
    private final static String FAY_EXT = "{ faye_token: 'FAYE_TOKEN_PLACEHOLDER' }";
    
    /**
     * Groups the fields that may only be read or written while holding this object's monitor.
     */
    private static class MustLock {
        
        /**
         * True from request() until release(); refreshState drives the connection toward this
         * wish.
         */
        boolean requested;
        
        /**
         * Channels subscribed each time the server reports connected; request() replaces the whole
         * list.
         */
        final List<String> subscriptionChannels = new ArrayList<>();

        /**
         * Starts DISCONNECTED, so the first request() goes straight to connectServer.
         */
        int connectionState = StdPubSubConnectionState.DISCONNECTED;
    }

    private final MustLock ML = new MustLock();
    
    private final FayeClient mFayeClient;

    @SuppressWarnings("unused")
    public StdPubSubClient(@NonNull String fayeUrl) {
        MetaMessage mm = new MetaMessage();
        mm.setHandshakeExt(FAY_EXT);
        mFayeClient = new FayeClient(fayeUrl, mm);
        // Instance field initializers run before the constructor body, so mFayeClientListener is
        // already built here even though it is declared further down.
        mFayeClient.setListener(mFayeClientListener);
    }
    
    public boolean isConnected() {
        synchronized (ML) {
            return ML.connectionState == StdPubSubConnectionState.CONNECTED;
        }
    }
    
    /**
     * Re-running refreshState picks up a connectServer that threw, leaving the state DISCONNECTED,
     * and a request or release that arrived while CONNECTING or DISCONNECTING and was only logged.
     */
    public void onPoll10Sec() {
        refreshState();
    }
    
    /**
     * Returns false without sending unless the state is CONNECTED; a client exception is logged
     * and also gives false. The lock is held during the send, so the state cannot change
     * mid-publish.
     */
    public boolean publish(@NonNull String channel, @NonNull JSONObject msg) {
        synchronized (ML) {
            if (!StdPubSubConnectionState.isConnected(ML.connectionState)) {
                Log.e(TAG, "publish FAILED", StdPubSubConnectionState.toString(ML.connectionState));
                return false;
            }

            try {
                mFayeClient.publish(channel, msg, FAY_EXT, null);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "publish Exception", e);
                return false;
            }
        }
    }
    
    public void release() {
        long startTimeMs = TimePeriod.upTimeMs();
        logv("release");
        synchronized (ML) {
            // Only the flag changes here; the stored channel list is kept until the next request()
            // replaces it.
            ML.requested = false;

            refreshState();
        }
        logv("release took " + TimePeriod.upTimeElapsedMs(startTimeMs) + "ms");
    }
    
    /**
     * The new channel list is used only at the next onConnectedServer; when already CONNECTED,
     * refreshState does nothing, so added channels are not subscribed until a reconnect.
     */
    public void request(@NonNull Collection<String> channels) {
        long startTimeMs = TimePeriod.upTimeMs();
        logv("request");
        synchronized (ML) {
            ML.requested = true;
            ML.subscriptionChannels.clear();
            ML.subscriptionChannels.addAll(channels);
            
            refreshState();
        }
        logv("request took " + TimePeriod.upTimeElapsedMs(startTimeMs) + "ms");
    }
    
    /**
     * Prefix shows wish and state, for example "[REQ-CONNECTING]"; the monitor is reentrant, so
     * calling this from inside other synchronized blocks is fine.
     */
    private void logv(String msg) {
        synchronized (ML) {
            String rl = ML.requested ? "REQ" : "REL";
            String state = StdPubSubConnectionState.toString(ML.connectionState);
            Log.v(TAG, "[" + rl + "-" + state + "]", msg);
        }
    }
    
    /**
     * Acts only when wish and state disagree and the state is settled; transitional states wait
     * for a listener callback to settle them.
     */
    private void refreshState() {
        synchronized (ML) {
            if (ML.requested) {
                switch (ML.connectionState) {
                    case StdPubSubConnectionState.CONNECTED:
                        break;
                    case StdPubSubConnectionState.CONNECTING:
                        logv("still here");
                        break;
                    case StdPubSubConnectionState.DISCONNECTED:
                        logv("refreshState connectServer");

                        // If connectServer throws, the state stays DISCONNECTED and the next poll
                        // tries again.
                        try {
                            mFayeClient.connectServer();
                        } catch (Exception e) {
                            Log.e(TAG, "request Exception", e);
                            break;
                        }

                        setConnectionState(StdPubSubConnectionState.CONNECTING);
                        break;
                    case StdPubSubConnectionState.DISCONNECTING:
                        logv("still here");
                        break;
                }

            } else {
                switch (ML.connectionState) {
                    case StdPubSubConnectionState.CONNECTED:
                        logv("refreshState disconnectServer");

                        // A failed disconnect leaves the state CONNECTED, so the next refresh
                        // retries it.
                        try {
                            mFayeClient.disconnectServer();
                        } catch (Exception e) {
                            Log.e(TAG, "refreshState Exception", e);
                            break;
                        }

                        setConnectionState(StdPubSubConnectionState.DISCONNECTING);
                        break;
                    case StdPubSubConnectionState.CONNECTING:
                    case StdPubSubConnectionState.DISCONNECTING:
                        logv("still here");
                        break;
                    case StdPubSubConnectionState.DISCONNECTED:
                        break;
                }
            }
        }
    }
    
    /**
     * Returns early on an unchanged value, so only real transitions are logged.
     */
    private void setConnectionState(int connectionState) {
        synchronized (ML) {
            if (ML.connectionState == connectionState) {
                return;
            }
            ML.connectionState = connectionState;
            logv("setConnectionState");
        }
    }

    private final FayeClientListener mFayeClientListener = new FayeClientListener() {
        
        @Override
        public void onConnectedServer(FayeClient fayeClient) {
            logv("<< Faye connected");

            synchronized (ML) {
                // Subscribing and marking CONNECTED happen under one lock, so request() cannot
                // swap the channel list during the loop.
                for (String channel : ML.subscriptionChannels) {
                    mFayeClient.subscribeChannel(channel);
                }
                setConnectionState(StdPubSubConnectionState.CONNECTED);
            }
        }
        
        @Override
        public void onDisconnectedServer(FayeClient fayeClient) {
            logv("<< Faye disconnected");
            // Any disconnect, asked for or not, lands here; if requested is still true, the next
            // refreshState reconnects.
            setConnectionState(StdPubSubConnectionState.DISCONNECTED);
        }
        
        @Override
        public void onReceivedMessage(FayeClient fayeClient, String channel, String msg) {
            // Messages with a null channel or body are dropped, which keeps the NonNull contract
            // of onMessageRcvd.
            if (channel != null && msg != null) {
                onMessageRcvd(channel, msg);
            }
        }
    };
    
    // override this method to get the message
    @SuppressWarnings("WeakerAccess")
    protected void onMessageRcvd(@SuppressWarnings("unused") @NonNull String channel,
                                 @SuppressWarnings("unused") @NonNull String msg) {
    }
    
    /**
     * Plain int constants; the IntDef lets lint check that arguments are one of the four values.
     */
    static class StdPubSubConnectionState {
        
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                CONNECTING,
                CONNECTED,
                DISCONNECTING,
                DISCONNECTED
        })
        public @interface StdPubSubConnectionStateEnum {}
        static final int CONNECTING = 0;
        static final int CONNECTED = 1;
        static final int DISCONNECTING = 2;
        static final int DISCONNECTED = 3;
        
        public static String toString(@StdPubSubConnectionStateEnum int connectionState) {
            switch (connectionState) {
                case CONNECTING:
                    return "CONNECTING";
                case CONNECTED:
                    return "CONNECTED";
                case DISCONNECTING:
                    return "DISCONNECTING";
                case DISCONNECTED:
                    return "DISCONNECTED";
                default:
                    // Values outside the four constants are shown with their number, for example 7
                    // gives "UNKNOWN_7".
                    return "UNKNOWN_" + connectionState;
            }
        }

        static boolean isConnected(@StdPubSubConnectionStateEnum int connectionState) {
            return connectionState == CONNECTED;
        }
    }
    
}
