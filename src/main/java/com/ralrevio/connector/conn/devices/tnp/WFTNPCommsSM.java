/*
 * Drives one TNP service connection through a lock-guarded state machine and exposes it through
 * the BTLE GATT state-machine interface. Public calls, a roughly 1 Hz poller, discovery results
 * and client callbacks all become Events fed to handleEvent. handleEvent runs the current State's
 * handler under lock and reports any net SensorConnectionState change to the Parent on a worker
 * thread. States change only through gotoState, which swaps the state, starts or stops the poller,
 * sets the wake lock and then delivers STATE_EXIT to the old state and STATE_ENTRY to the new one.
 * A static queue shared by every instance lets one service at a time past the waiting stage, and
 * reads, writes and notification setup reach the connected client via the worker thread.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEGattSM;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPConnectionState;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessage;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.util.PowerPartialWakeLock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance owns one worker thread, started in its constructor, which carries client
 * callbacks, Parent notifications, discovery calls and queued client commands; the
 * CONNECTION_REFUSED and DISCONNECTED states stop it 3000 ms after entry.
 */
public class WFTNPCommsSM implements BaseBTLEGattSM {

    /**
     * Parent is notified of important events via this interface.
     */
    public interface Parent {

        /**
         * Used for the wake lock and passed to the service's connect call.
         */
        Context getContext();

        /**
         * Read when tracking discovery outcomes and when choosing which characteristics need
         * notifications.
         */
        ProductType getProductType();

        boolean isDiscovering();

        /**
         * Called on the worker thread when WAIT_CONNECT is entered, with the listener that turns
         * results for this service into DISCOVERY_RESULT_RCVD.
         */
        DiscoveryResult startDiscovery(DiscoveryListener dl);

        void stopDiscovery(DiscoveryListener dl);

        /**
         * Called only when at least one characteristic type is known, right after read and
         * notification setup has been posted.
         */
        void onCharacteristicsDiscovered(Set<Integer> foundCharTypes);

        void onSetNotifResult(boolean success, int charType);

        void onCharacteristicChanged(int charType, byte[] value);

        void onCharacteristicRead(boolean success, int charType, byte[] value);

        void onReadRemoteRssi(int rssi);

        /**
         * Invoked on the worker thread, after the event that changed the state has been fully
         * handled.
         */
        void onDeviceConnectionStateChanged(SensorConnectionState sensorConnectionState);

        /**
         * Called from the RECOVERING and REFUSED state constructors, so it runs on the thread that
         * raised the event, with the state lock held and before the new state is installed.
         */
        void onSensorConnectionError(SensorConnectionError sensorConnectionError);

        /**
         * Receives the number of polls spent in the connected state so far, starting at 1.
         */
        void onPollConnected(long timeInStateSec);
    }

    /**
     * Shared by all instances: services waiting to connect, in arrival order. A service leaves
     * WAIT_CONNECT only when it is at the head or the queue is empty; every access synchronizes on
     * the queue itself.
     */
    private static final Array<WFTNPService> CONNECT_QUEUE = new Array<>();

    /**
     * Poll count in CONNECTING at which a service gives up its queue place so the next service can
     * start, while its own attempt keeps running.
     */
    private static final long CONNECT_QUEUE_TIMEOUT_SEC = 10;

    /**
     * Polls in CONNECTING before the attempt is abandoned with a connect timeout and the machine
     * recovers.
     */
    private static final long CONNECTING_TIMEOUT_SEC = 60;

    /**
     * Polls in DISCONNECTING before DISCONNECTED is forced without waiting for the client's
     * callback.
     */
    private static final long DISCONNECTING_TIMEOUT_SEC = 10;

    /**
     * With no discovery result, WAIT_CONNECT stops waiting once its poll count reaches this value;
     * at the tenth poll 10 < 10 fails and it moves on to the queue check.
     */
    private static final long WAIT_FOR_DISCOVERY_RESULT_TIMEOUT_SEC = CONNECT_QUEUE_TIMEOUT_SEC;

    /**
     * Default number of polls spent in RECOVERING before the next connection attempt.
     */
    private static final int RECOVERY_TIMEOUT_SEC = 6;

    /**
     * Shorter recovery period used after interrupt(); it is placed in shared state and picked up
     * by the next State_RECOVERING constructor.
     */
    private static final int RECOVERY_TIME_INTERRUPT_SEC = 2;

    // INTERNAL STATE MACHINE LOGIC ///////////////////////////////////////////

    private enum Event {
        /** TNP connection established */
        TNP_CONNECTED,
        
        /**
         * Raised for any client connection state other than connected or refused.
         */
        TNP_DISCONNECTED,

        /** TNP connection refused */
        TNP_CONNECTION_REFUSED,

        /** Result of a service discovery request */
        TNP_SERVICES_DISCOVERED,

        /** Request from Parent to start connecting to the device */
        REQUEST_CONNECT,

        /** Request from Parent to disconnect */
        REQUEST_DISCONNECT,
        
        /** Asked to release as soon as possible. */
        REQUEST_INTERRUPT,

        /** Expect this to happen at about 1Hz */
        POLL,

        /** Discovery result received for this service */
        DISCOVERY_RESULT_RCVD,

        // WARNING internal events not for use by Parent
        STATE_ENTRY,
        
        /**
         * STATE_ENTRY and STATE_EXIT are raised only by gotoState, exit to the outgoing state
         * before entry to the incoming one.
         */
        STATE_EXIT,
    }

    /**
     * Internal state must be kept under lock.
     */
    private class MustLock {
        /**
         * Replaced only by gotoState; it starts as NULL so handlers and queries never see a null
         * state.
         */
        State state = new State_NULL(); // NOT NULL
        /**
         * Set by setCharChangeImminent, then read and cleared when a DISCOVERING_SERVICES state is
         * constructed.
         */
        boolean charChangeImminent = false;
        /**
         * Consumed by each State_RECOVERING constructor, which then resets it to the default.
         */
        int recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
    }

    /**
     * Base for every state. A new instance is created for each stay in a state, so its counters
     * start from zero on every entry; handlers run with the lock held and move on by calling
     * gotoState.
     */
    private abstract class State {
        /**
         * Number of POLL events seen in this state; with polls at about 1 Hz this approximates the
         * seconds spent here.
         */
        int polls = 0;

        abstract SensorConnectionState getSensorConnectionState();
        
        /**
         * The base handler only logs; POLL is skipped to keep the once-per-second event out of the
         * log.
         */
        void handleEvent(Event event, Object ... args) {
            if (event != Event.POLL) {
                Log.v(TAG, "<< handleEvent", event, "in", this);
            }
        }
        
        abstract boolean hasWakeLock();

        final boolean isConnected() {
            return getSensorConnectionState().isConnected();
        }

        final boolean isDisconnected() {
            return getSensorConnectionState().isDisconnected();
        }

        @Override
        public abstract String toString();

        /**
         * Pre-increments, so the first POLL in a state returns 1 and the tenth returns 10; the
         * timeout comparisons rely on this.
         */
        long iterateStateTime() {
            return ++polls;
        }

        /**
         * Returns the client that commands may be sent to; states without a usable client keep
         * this null default, which makes the queue methods return QUEUE_DISABLED.
         */
        WFTNPCommsClient getConnectedClient() {
            return null;
        }

        /**
         * Returns a fresh empty set rather than null when no connected client exists.
         */
        final Set<Integer> getCharTypes() {
            WFTNPCommsClient bc = getConnectedClient();
            if (bc != null) {
                return bc.getCharTypes();
            } else {
                return new HashSet<>();
            }
        }
    }

    /** Initial state before any connection process has begun */
    private class State_NULL extends State {

        @Override
        public String toString() {
            return "NULL";
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        /**
         * Only REQUEST_CONNECT leaves this state; events that need an existing connection are
         * reported as assertions.
         */
        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            case TNP_CONNECTED:
            case TNP_DISCONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_CONNECTION_REFUSED:
            case REQUEST_DISCONNECT:
            case REQUEST_INTERRUPT:
                Log.assert_("Unexpected event " + event + " in " + this);
                break;

            case POLL:
                iterateStateTime();
                break;

            case REQUEST_CONNECT:
                gotoState(new State_WAIT_CONNECT());
                break;

            case DISCOVERY_RESULT_RCVD:
            case STATE_ENTRY:
            case STATE_EXIT:
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }
    }

    /** Waiting for an opportunity to connect (because discovery is in progress or someone else's turn to connect) */
    private class State_WAIT_CONNECT extends State {

        /**
         * Set on entry after discovery is started and never cleared while in this state, so exit
         * posts a matching stop request.
         */
        boolean isPreDiscovering = false;

        /**
         * Count of discovery results matching this service's name since entering the state.
         */
        int discoveryResults = 0;

        @Override
        public String toString() {
            return "WAIT_CONNECT";
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);

            switch (event) {

            case REQUEST_CONNECT:
            case TNP_CONNECTED:
            case TNP_DISCONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_CONNECTION_REFUSED:
            case REQUEST_INTERRUPT:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;

            case REQUEST_DISCONNECT:
                gotoState(new State_DISCONNECTED(null));
                break;

            case DISCOVERY_RESULT_RCVD:
                discoveryResults++;
                Log.v(TAG, "handleEvent DISCOVERY_RESULT_RCVD discoveryResults=" + discoveryResults);
                postPoll(); // Check ASAP if currently waiting for a discovery result
                break;

            case POLL:
                long iterateStateTime = iterateStateTime();

                // While no matching discovery result has arrived, wait for up to
                // WAIT_FOR_DISCOVERY_RESULT_TIMEOUT_SEC polls. Once one has arrived, or the wait
                // expires, go on to the queue check.
                if (isPreDiscovering) {
                    Log.v(TAG, "handleEvent POLL discoveryResults=" + discoveryResults);
                    if (discoveryResults == 0) {
                        // No discovery results yet
                        if (iterateStateTime < WAIT_FOR_DISCOVERY_RESULT_TIMEOUT_SEC) {
                            Log.d(TAG, "handleEvent POLL waiting discovery result");
                            return; // Wait to give discovery some time
                        } else {
                            Log.d(TAG, "handleEvent POLL timeout waiting for discovery result");
                            // on to next step
                        }
                    }
                }

                // Proceeds only when this service is at the head of the shared queue, compared
                // with equals; an empty queue is logged but also lets it proceed.
                synchronized (CONNECT_QUEUE) {
                    WFTNPService availableBcs = CONNECT_QUEUE.getFirst();
                    if (availableBcs == null) {
                        Log.e(TAG, "handleEvent POLL unexpected empty connect queue");
                        // on to next step
                    } else if (!availableBcs.equals(mService)) {
                        Log.d(TAG, "handleEvent POLL waiting for", availableBcs.getName(), "to connect");
                        return;
                    }
                }

                // Leaving here raises STATE_EXIT, which stops the discovery started on entry.
                gotoState(new State_CONNECTING());
                break;

            case STATE_ENTRY:
                // Removing and then adding moves this service to the tail without duplicates:
                // queue [A, B] with B re-entering stays [A, B], and with A re-entering becomes [B,
                // A].
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService);
                    CONNECT_QUEUE.add(mService);
                }

                // Discovery is started on the worker thread, outside the state lock held during
                // this handler.
                postStartDiscovery();
                isPreDiscovering = true;
                break;

            case STATE_EXIT:
                if (isPreDiscovering) {
                    postStopDiscovery();
                }
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        /**
         * Posts the Parent discovery call to the worker thread; its result is only logged.
         */
        void postStartDiscovery() {
            Log.v(TAG, ">> Handler post in postStartDiscovery");
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postStartDiscovery");
                    DiscoveryResult result = mParent.startDiscovery(mDiscoveryListener);
                    Log.v(TAG, "postStartDiscovery", result);
                }
            });
        }

        void postStopDiscovery() {
            Log.v(TAG, ">> Handler post in postStopDiscovery");
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postStopDiscovery");
                    mParent.stopDiscovery(mDiscoveryListener);
                }
            });
        }

        /**
         * Feeds a POLL back through the outer dispatcher on the worker thread. The extra POLL also
         * advances this state's poll count, which the discovery wait is measured against.
         */
        void postPoll() {
            Log.v(TAG, ">> Handler post in postPoll");
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run in postPoll");
                    WFTNPCommsSM.this.handleEvent(Event.POLL);
                }
            });
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }
    }

    /** Attempting to connect to the TNP service */
    private class State_CONNECTING extends State {
        /**
         * Holds the client created on entry; each handler reads it before passing it on, so the
         * next state can disconnect it.
         */
        final AtomicReference<WFTNPCommsClient> clientRef = new AtomicReference<>();

        @Override
        public String toString() {
            return "CONNECTING";
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);

            switch (event) {

            case TNP_SERVICES_DISCOVERED:
            case REQUEST_CONNECT:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;

            // A connected callback with no stored client cannot continue to service discovery, so
            // the machine recovers instead.
            case TNP_CONNECTED: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                if (client == null) {
                    Log.e(TAG, "handleEvent no client");
                    gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                } else {
                    gotoState(new State_DISCOVERING_SERVICES(client));
                }
                break;
            }

            case TNP_DISCONNECTED: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                // The client, possibly null, is handed to RECOVERING, which disconnects it on
                // entry.
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                break;
            }

            case TNP_CONNECTION_REFUSED: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                // Refusal skips recovery: the REFUSED state reports DISCONNECTED and accepts no
                // further connect requests.
                gotoState(new State_CONNECTION_REFUSED(client));
                break;
            }

            case REQUEST_DISCONNECT: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                gotoState(new State_DISCONNECTING(client));
                break;
            }

            case REQUEST_INTERRUPT: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                break;
            }

            case POLL: {
                WFTNPCommsClient client;
                synchronized (clientRef) {
                    client = clientRef.get();
                }
                long iterateStateTime = iterateStateTime();

                // At exactly the tenth poll this service leaves the shared queue, letting another
                // instance's WAIT_CONNECT proceed while this attempt continues. Polls 11 to 59
                // only log every fifth, and the sixtieth times out.
                if (iterateStateTime == CONNECT_QUEUE_TIMEOUT_SEC) {
                    synchronized (CONNECT_QUEUE) {
                        Log.w(TAG, "handleEvent releasing connect lock");
                        CONNECT_QUEUE.removeAll(mService);
                    }
                } else if (iterateStateTime >= CONNECTING_TIMEOUT_SEC) {
                    Log.e(TAG, "handleEvent TIMEOUT");
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECT_GATT_TIMEOUT));
                } else if (iterateStateTime % 5 == 0) {
                    Log.v(TAG, "handleEvent still connecting...");
                }
                break;
            }

            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            case STATE_ENTRY:
                // Connecting needs the worker thread's handler. A missing handler or a null client
                // from connect leads straight to RECOVERING from inside this entry handler, so
                // gotoState runs nested within the current transition.
                Handler handler = mWorkerThread.getHandler();
                WFTNPCommsClient client = null;

                if (handler != null) {
                    synchronized (clientRef) {
                        // The new client is stored in clientRef before any later event handler
                        // reads it.
                        client = mService.connect(mParent.getContext(), handler, mWFTNPCommsClientCallback, mLogTag);
                        clientRef.set(client);
                    }
                } else {
                    Log.e(TAG, "handleEvent forgot to start mWorkerThread");
                }

                if (client != null) {
                    Log.v(TAG, ">> WFTNPCommsSM connect OK");
                } else {
                    Log.e(TAG, ">> WFTNPCommsSM connect FAILED");
                    gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                }
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }
    }

    /** Discovering services after a successful connect. When this completes successfully we are truely connected. */
    private class State_DISCOVERING_SERVICES extends State {

        /**
         * The client handed over from CONNECTING, which checks it for null before switching here.
         */
        final WFTNPCommsClient client;

        /**
         * Discovery attempt number appended to tracked events: 1 for the first request, 2 after
         * the request is reissued at the tenth poll.
         */
        int phase = 1;

        /**
         * Consumes the char-change flag so the next discovery starts clear; here the value is only
         * logged.
         */
        State_DISCOVERING_SERVICES(WFTNPCommsClient client) {
            this.client = client;

            boolean charChangeImminent;
            synchronized (lock) {
                charChangeImminent = lock.charChangeImminent;
                lock.charChangeImminent = false;
            }
            Log.v(TAG, "State_DISCOVERING_SERVICES charChangeImminent=" + charChangeImminent);
        }

        @Override
        public String toString() {
            return "DISCOVERING";
        }

        /**
         * Reports the client only once it knows at least one characteristic type, so the queue
         * methods refuse work until discovery has produced something.
         */
        @Override
        WFTNPCommsClient getConnectedClient() {
            if (client.getCharTypes().isEmpty()) {
                return null;
                
            } else {
                return client;
            }
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            case REQUEST_CONNECT:
            case TNP_CONNECTED:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;

            case TNP_SERVICES_DISCOVERED:
                // args[0] carries the boolean from onServicesDiscovered, unboxed here.
                Boolean success = (Boolean) args[0];
                if (success) {
                    Set<Integer> charTypes = client.getCharTypes();
                    int size = charTypes.size();
                    Log.v(TAG, "handleEvent", size, "characteristics found in", this);
                    
                    // setupReadAndNotifications runs while this state is still current and finds
                    // the client through getConnectedClient, which needs a non-empty type set.
                    // With zero types the machine still moves to CONNECTED, but nothing is set up
                    // or reported.
                    if (size > 0) {
                        setupReadAndNotifications();
                        
                        mParent.onCharacteristicsDiscovered(charTypes);
                    }
                    
                    gotoState(new State_CONNECTED(client));
                    // trackEvent runs after the switch and still reads this state's phase.
                    trackEvent("success");
                    
                } else {
                    // Not a timeout
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                    trackEvent("rspFailed");
                }
                break;

            case TNP_DISCONNECTED:
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECTION_LOST));
                trackEvent("disconnected");
                break;

            case TNP_CONNECTION_REFUSED:
                gotoState(new State_CONNECTION_REFUSED(client));
                trackEvent("refused");
                break;

            case REQUEST_DISCONNECT:
                gotoState(new State_DISCONNECTING(client));
                trackEvent("disconnect");
                break;

            case REQUEST_INTERRUPT:
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                trackEvent("interrupt");
                break;

            case STATE_ENTRY:
                Set<Integer> charTypes = client.getCharTypes();
                int size = charTypes.size();
                // If the client already knows characteristic types, the discovery request is
                // skipped and the known set is replayed as if just discovered.
                if (size > 0) {
                    // Services have been discovered before, make as if we just found the services "again"
                    Log.w(TAG, "handleEvent", size, "chars already found in", this);
                    setupReadAndNotifications();
                    mParent.onCharacteristicsDiscovered(charTypes);
                    gotoState(new State_CONNECTED(client));
                    trackEvent("charsExist");
                    
                } else {
                    // A failed request recovers immediately; a successful one waits for
                    // TNP_SERVICES_DISCOVERED or the poll timeouts.
                    success = client.discoverServices();
                    Log.ve(TAG, success, ">> WFTNPCommsSM discoverServices", ToString.ok(success));
                    if (!success) {
                        gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        trackEvent("reqFailed");
                    }
                }
                
                break;

            case POLL:
                // Two-stage timeout: at the tenth poll discovery is requested again and phase
                // becomes 2. At the twentieth poll, still without a result, the machine recovers
                // with a discover-services timeout. The second request's result is only logged.
                long iterateStateTime = iterateStateTime();
                if (iterateStateTime >= 20) {
                    Log.e(TAG, "handleEvent TIMEOUT in", this);
                    gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_DISCOVER_SERVICES_TIMEOUT));
                    trackEvent("timeout20");
                    
                } else if (iterateStateTime == 10) {
                    // Refresh phase timed out
                    Log.e(TAG, "handleEvent refresh TIMEOUT, revert to normal discovery in", this);
                    success = client.discoverServices();
                    Log.ve(TAG, success, ">> WFTNPCommsSM discoverServices refresh=false", ToString.ok(success));
                    phase = 2;
                    
                } else if (iterateStateTime % 5 == 0) {
                    Log.v(TAG, "handleEvent still discovering...");
                }
                break;

            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        /**
         * Sends one analytics event named "BTLE-DiscoverServices" whose single extra maps the
         * sensor type's string form to the outcome and phase, e.g. "success-1" or "timeout20-2".
         */
        private void trackEvent(String event) {
            ProductType productType = mParent.getProductType();
            String deviceType = productType.getSensorType() + "";
            String eventValue = event + "-" + phase;
            Log.v(TAG, "trackEvent", eventValue, "in", this);

            List<PairNonNull<String, String>> extras = new ArrayList<>();
            extras.add(new PairNonNull<>(deviceType, eventValue));
            Log.trackEvent("BTLE-DiscoverServices", extras);
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }
    }

    /** Tracks a successful connection */
    private class State_CONNECTED extends State {
        /**
         * The client whose characteristic types were discovered; returned unchanged for queue
         * commands.
         */
        final WFTNPCommsClient client;

        /**
         * Separate counter used only for the periodic log, incremented once per POLL alongside the
         * state's own count.
         */
        long pollCount = 0;

        @Override
        public String toString() {
            return "CONNECTED";
        }

        State_CONNECTED(WFTNPCommsClient client) {
            this.client = client;
        }

        @Override
        WFTNPCommsClient getConnectedClient() {
            return client;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTED;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            case REQUEST_CONNECT:
            case TNP_CONNECTED:
            case TNP_SERVICES_DISCOVERED:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;

            case TNP_DISCONNECTED:
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_CONNECTION_LOST));
                break;

            case TNP_CONNECTION_REFUSED:
                gotoState(new State_CONNECTION_REFUSED(client));
                break;

            case REQUEST_DISCONNECT:
                gotoState(new State_DISCONNECTING(client));
                break;

            case REQUEST_INTERRUPT:
                gotoState(new State_RECOVERING(client, SensorConnectionError.BTLE_INTERUPTED));
                break;

            case STATE_ENTRY:
                // Clears this service's queue entry in case CONNECTING reached this state before
                // its tenth poll released it.
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService); // May have been added
                }
                break;

            case POLL:
                long iterateStateTime = iterateStateTime();
                // Forwarded synchronously on the thread that raised the POLL, with the state lock
                // held.
                mParent.onPollConnected(iterateStateTime);
                if (++pollCount % 60 == 0) {
                    Log.v(TAG, "handleEvent connected for", pollCount, "sec");
                }
                break;

            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }
    }

    /** Waiting for a recovery period before trying to connect again */
    private class State_RECOVERING extends State {
        
        /**
         * Null when recovery starts before any client existed.
         */
        final WFTNPCommsClient deadClient; // Optional
        
        /**
         * Copied from shared state at construction, so an interrupt's shorter period applies only
         * to this one recovery.
         */
        final int recoveryTimeSec;
        
        @Override
        public String toString() {
            return "RECOVERING";
        }
        
        /**
         * Reads and resets the shared recovery period under the lock, then reports the error to
         * the Parent before this state is installed.
         */
        State_RECOVERING(WFTNPCommsClient deadClient, SensorConnectionError error) {
            this.deadClient = deadClient;

            synchronized (lock) {
                recoveryTimeSec = lock.recoveryTimeSec;
                lock.recoveryTimeSec = RECOVERY_TIMEOUT_SEC;
            }
            
            mParent.onSensorConnectionError(error);
        }
        
        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }
        
        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {
            case REQUEST_CONNECT:
            case TNP_CONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_CONNECTION_REFUSED:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;
                
            // Losing the connection or a further interrupt here changes nothing; the countdown
            // continues.
            case TNP_DISCONNECTED:
            case REQUEST_INTERRUPT:
                // Ignore
                break;
                
            case REQUEST_DISCONNECT:
                gotoState(new State_DISCONNECTED(null));
                break;
                
            case STATE_ENTRY:
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService); // May have been added
                }
                // The previous client is disconnected on entry; a new one is created when
                // CONNECTING is next entered.
                if (deadClient != null) {
                    deadClient.disconnect();
                }
                break;
                
            case POLL:                
                // After recoveryTimeSec polls, for example 6 normally or 2 after interrupt(), the
                // machine rejoins the connect queue through WAIT_CONNECT.
                long pollCount = iterateStateTime();
                if (pollCount >= recoveryTimeSec) {
                    Log.v(TAG, "handleEvent RECOVERY COMPLETE");
                    gotoState(new State_WAIT_CONNECT());
                }
                break;
                
            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;
                
            default:
                Log.assert_(event);
                break;
            }
        }
        
        @Override
        boolean hasWakeLock() {
            return true;
        }
    }

    /** The remote device is refusing connections */
    private class State_CONNECTION_REFUSED extends State {
        /**
         * Held only until entry, where the reference is dropped.
         */
        WFTNPCommsClient deadClient;

        @Override
        public String toString() {
            return "REFUSED";
        }

        /**
         * Reports TNP_CONNECTION_REFUSED to the Parent from the constructor, before the state is
         * installed.
         */
        State_CONNECTION_REFUSED(WFTNPCommsClient deadClient) {
            this.deadClient = deadClient;

            mParent.onSensorConnectionError(SensorConnectionError.TNP_CONNECTION_REFUSED);
        }

        /**
         * Reporting DISCONNECTED makes gotoState stop the poller for this state.
         */
        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            case REQUEST_DISCONNECT:
            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            case STATE_ENTRY:
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService); // May have been added
                }

                if (deadClient != null) {
                    deadClient = null;
                }

                Log.v(TAG, ">> WORKER handleEvent postDelayed in STATE_ENTRY");
                // The worker thread is stopped after 3000 ms, leaving time for work already
                // posted, such as the state-change callback, to run.
                mWorkerThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "<< WORKER handleEvent run in STATE_ENTRY, stopping thread");
                        mWorkerThread.stop();
                    }
                }, 3000);
                break;

            // No event handled here leads to another state; connect requests are only logged.
            case REQUEST_CONNECT:
            case TNP_CONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_DISCONNECTED:
            case TNP_CONNECTION_REFUSED:
            case POLL:
            case REQUEST_INTERRUPT:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }
    }

    /** Just asked to disconnect */
    private class State_DISCONNECTING extends State {

        /**
         * Null when disconnect is requested before CONNECTING stored a client.
         */
        final WFTNPCommsClient client;

        @Override
        public String toString() {
            return "DISCONNECTING";
        }

        State_DISCONNECTING(WFTNPCommsClient client) {
            this.client = client;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTING;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            case REQUEST_CONNECT:
            case TNP_CONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_CONNECTION_REFUSED:
            case REQUEST_INTERRUPT:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;
                
            case REQUEST_DISCONNECT:
            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            // Entry asks the client to disconnect; completion arrives as TNP_DISCONNECTED, or the
            // poll timeout takes over.
            case STATE_ENTRY:
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService); // May have been added
                }
                if (client != null) {
                    client.disconnect();
                }
                break;

            case TNP_DISCONNECTED:
                // Passing the client on makes DISCONNECTED call disconnect on it once more during
                // its entry.
                gotoState(new State_DISCONNECTED(client));
                break;

            case POLL:
                long iterateStateTime = iterateStateTime();
                // With no callback, the tenth poll forces DISCONNECTED.
                if (iterateStateTime >= DISCONNECTING_TIMEOUT_SEC) {
                    Log.e(TAG, "handleEvent TIMEOUT");
                    gotoState(new State_DISCONNECTED(client));
                } else if (iterateStateTime % 5 == 0) {
                    Log.v(TAG, "handleEvent still disconnecting...");
                }
                break;

            default:
                Log.assert_(event);
                break;
            }

        }

        @Override
        boolean hasWakeLock() {
            return false;
        }
    }

    /** Disconnected; the worker thread is stopped shortly after entry */
    private class State_DISCONNECTED extends State {

        /**
         * Cleared once it has been disconnected on entry.
         */
        WFTNPCommsClient deadClient;

        @Override
        public String toString() {
            return "DISCONNECTED";
        }

        State_DISCONNECTED(WFTNPCommsClient deadClient) {
            this.deadClient = deadClient;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        void handleEvent(Event event, Object ... args) {
            super.handleEvent(event, args);
            switch (event) {

            // No event handled here leads to another state; connect requests are only logged.
            case POLL:
            case TNP_CONNECTED:
            case TNP_SERVICES_DISCOVERED:
            case TNP_DISCONNECTED:
            case TNP_CONNECTION_REFUSED:
            case REQUEST_CONNECT:
            case REQUEST_INTERRUPT:
                Log.e(TAG, "Unexpected event", event, "in", this);
                break;
                
            case REQUEST_DISCONNECT:
            case DISCOVERY_RESULT_RCVD:
            case STATE_EXIT:
                break;

            case STATE_ENTRY:
                synchronized (CONNECT_QUEUE) {
                    CONNECT_QUEUE.removeAll(mService); // May have been added
                }

                if (deadClient != null) {
                    deadClient.disconnect();
                    deadClient = null;
                }

                Log.v(TAG, ">> WORKER handleEvent postDelayed in STATE_ENTRY");
                // Stops the worker thread 3000 ms after entry, giving the state-change callback
                // posted by handleEvent time to run.
                mWorkerThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "<< WORKER handleEvent run in STATE_ENTRY, stopping thread");
                        mWorkerThread.stop();
                    }
                }, 3000);
                break;

            default:
                Log.assert_(event);
                break;
            }
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }
    }

    // END INTERNAL STATE MACHINE LOGIC //////////////////////////////////////////////////////////

    private final WFTNPService mService;
    /**
     * logName with spaces removed; used to build TAG and passed to the service's connect call.
     */
    private final String mLogTag;
    private final String TAG;

    private final Parent mParent;

    /**
     * Single worker thread that runs client callbacks, Parent notifications, discovery calls and
     * client commands in posting order.
     */
    private final HandlerThreadPoster mWorkerThread;

    /**
     * Guards the current state and the shared flags; it is also held while any state handler runs.
     */
    private final MustLock lock = new MustLock();

    /**
     * Set on every state change according to the new state's hasWakeLock.
     */
    private final PowerPartialWakeLock mWakeLock;
    
    /**
     * Raises POLL through the main dispatcher at the 1000 period given here, the roughly 1 Hz the
     * POLL event expects. After each poll it stops itself if the state reports disconnected.
     */
    private final RunPoller mPoller = RunPoller.main(1000, "WFTNPCommsSM-poll", new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.POLL, new Object[0]);

            synchronized (lock) {
                if (lock.state.isDisconnected()) {
                    Log.e(TAG, "run unexpected poll");
                    mPoller.stop();
                }
            }
        }
    });

    /**
     * Forwards found or changed devices to handleDiscoveryResult; only WAIT_CONNECT counts the
     * resulting events, and other states ignore them.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDeviceDiscovered(ConnectionParams discoveredConnectionParams) {
            handleDiscoveryResult(discoveredConnectionParams);
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
            // Ignore
        }

        @Override
        public void onDiscoveredDeviceChanged(ConnectionParams cp) {
            handleDiscoveryResult(cp);
        }

        @Override
        public String toString() {
            return "DiscoveryListener [" + TAG + "]";
        }

        // Results that are not TNP connection params are dropped, and the rest are matched by
        // service name only. A match raises DISCOVERY_RESULT_RCVD on whichever thread delivered
        // the result.
        private void handleDiscoveryResult(ConnectionParams cp) {
            if (!(cp instanceof WFTNPConnectionParams)) {
                return;
            }
            WFTNPConnectionParams wftnp = (WFTNPConnectionParams) cp;
            WFTNPService service = wftnp.getService();
            if (service.getName().equals(mService.getName())) {
                Log.v(TAG, "<< DiscoveryListener handleDiscoveryResult");
                handleEvent(Event.DISCOVERY_RESULT_RCVD);
            }
        }

    };

    /*
     * WFTNPCommsClient callbacks - CAREFUL this is called on an arbitrary thread e.g. the worker thread.
     */
    private final WFTNPCommsClientCallback mWFTNPCommsClientCallback = new WFTNPCommsClientCallback() {
        
        @Override
        public void onCharacteristicChanged(final int charType, final byte[] value) {
            // Each callback below logs, then hands its work to the worker thread, so Parent
            // methods and state events run there rather than on the caller's thread.
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicChanged", charType,
                    WFTNPMessage.encodedHexStringFromByteArray(value, true));

            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    mParent.onCharacteristicChanged(charType, value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final boolean success, final int charType, final byte[] value) {
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicRead", ToString.ok(success), charType,
                    WFTNPMessage.encodedHexStringFromByteArray(value, true));

            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParent.onCharacteristicRead(success, charType, value);                    
                }
            }, 0);
        }

        @Override
        public void onCharacteristicWrite(boolean success, int charType) {
            // Write completions are only logged; nothing is reported to the Parent.
            Log.d(TAG, "<< WFTNPCommsSM onCharacteristicWrite", charType);
        }

        @Override
        public void onConnectionStateChanged(final boolean success, final int connectionState) {
            Log.ve(TAG, success, "<< WFTNPCommsSM onConnectionStateChanged", ToString.ok(success), "connectionState="
                    + WFTNPConnectionState.toString(connectionState));

            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // CONNECTED and REFUSED have their own events, and every other connection
                    // state becomes TNP_DISCONNECTED. The success flag is only logged and does not
                    // affect the mapping.
                    if (connectionState == WFTNPConnectionState.CONNECTED) {
                        handleEvent(Event.TNP_CONNECTED);
                        
                    } else if (connectionState == WFTNPConnectionState.REFUSED) {
                        handleEvent(Event.TNP_CONNECTION_REFUSED);
                        
                    } else {
                        handleEvent(Event.TNP_DISCONNECTED);
                    }
                }
            }, 0);
        }

        @Override
        public void onDescriptorWrite(final boolean success, final int charType, final int status) {
            Log.d(TAG, "<< WFTNPCommsSM onDescriptorWrite", ToString.ok(success), charType, status);

            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParent.onSetNotifResult(success, charType);
                }
            }, 0);
        }

        @Override
        public void onReadRemoteRssi(final boolean success, final int rssi) {
            Log.d(TAG, "<< WFTNPCommsSM onReadRemoteRssi", success, rssi);

            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The success flag is only logged; the Parent receives the RSSI value either
                    // way.
                    mParent.onReadRemoteRssi(rssi);
                }
            }, 0);
        }

        @Override
        public void onServicesDiscovered(final boolean success) {
            Log.d(TAG, "<< WFTNPCommsSM onServicesDiscovered", ToString.ok(success));
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    // Boxed into the varargs array and read back as args[0] by
                    // DISCOVERING_SERVICES; other states log or ignore it.
                    handleEvent(Event.TNP_SERVICES_DISCOVERED, success);                    
                }
            });
        }
    };

    /*====================================================================================================
     * CONSTRUCTION
     *==================================================================================================*/

    /**
     * @param parent - Various events will call Parent interface methods.
     * @param service - the TNP service to connect to.
     * @param logName - used when logging errors
     */
    public WFTNPCommsSM(Parent parent, WFTNPService service, String logName) {
        // Spaces are stripped for the tag and the client log name; the wake lock still receives
        // the original name.
        mLogTag = logName.replaceAll(" ", "");
        
        TAG = "WFTNPCommsSM-" + mLogTag;
        mService = service;
        mParent = parent;
        mWakeLock = new PowerPartialWakeLock(logName);

        // The worker thread starts here, before connect(); CONNECTING needs its handler on entry.
        mWorkerThread = new HandlerThreadPoster(TAG + "-CallbackThread").start();
    }

    /*====================================================================================================
     * PUBLIC
     *==================================================================================================*/

    /**
     * Request the TNP connection
     */
    @Override
    public void connect() {

        Log.v(TAG, "connect");

        // Only the NULL state acts on this, moving to WAIT_CONNECT; other states log it.
        handleEvent(Event.REQUEST_CONNECT);
    }

    /**
     * Request disconnection
     */
    @Override
    public void disconnect() {

        Log.v(TAG, "disconnect");

        // From WAIT_CONNECT and RECOVERING this goes straight to DISCONNECTED. From CONNECTING,
        // DISCOVERING_SERVICES and CONNECTED it goes through DISCONNECTING so the client can close
        // first; NULL treats it as an assertion.
        handleEvent(Event.REQUEST_DISCONNECT);
    }

    @Override
    public SensorConnectionState getSensorConnectionState() {
        synchronized (lock) {
            return lock.state.getSensorConnectionState();
        }
    }

    @Override
    public boolean isConnected() {
        synchronized (lock) {
            return lock.state.isConnected();
        }
    }

    @Override
    public void interrupt(String info) {
        Log.v(TAG, "interrupt ", info);
        synchronized (lock) {
            // Setting the period and dispatching within one lock hold means the RECOVERING state
            // created by this event reads the 2-poll value. If the current state does not move to
            // RECOVERING, the value stays until a later recovery consumes it.
            lock.recoveryTimeSec = RECOVERY_TIME_INTERRUPT_SEC;
            handleEvent(Event.REQUEST_INTERRUPT);
        }
    }
    
    @Override
    public void setCharChangeImminent(String reason) {
        Log.v(TAG, "setCharChangeImminent [" + reason + "]");
        // Picked up and cleared by the next State_DISCOVERING_SERVICES constructor.
        synchronized (lock) {
            lock.charChangeImminent = true;
        }
    }

    @Override
    public Set<Integer> getCharTypes() {
        synchronized (lock) {
            // Empty unless the current state holds a client with known characteristic types.
            return lock.state.getCharTypes();
        }
    }
    
    /**
     * The bonded flag does not change the result.
     */
    public int getMaxPacketSize(boolean isBonded) {
        return getMaxPacketSize();
    }

    public int getMaxPacketSize() {
        // Fixed size, independent of the connection or device.
        return 200;
    }
    
    @Override
    public boolean queueReadRssi() {
        final WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        
        // Returns false when no connected client exists; otherwise it returns the client's own
        // result, called directly on this thread rather than via the worker.
        if (client == null) {
            return false;
        } else {
            return client.readRemoteRssi();
        }
    }
    
    @Override
    public int clearCmdsWithPacketType(int packetType) {
        Log.v(TAG, "clearCmdsWithPacketType", packetType);
        // Commands go straight to the worker thread and no per-packet-type queue is kept here, so
        // nothing is cleared or reported as queued.
        return 0;
    }
    
    @Override
    public boolean isPacketTypeQueued(int packetType) {
        return false;
    }
    
    @Override
    public BTLEQueueResult queueWrite(final int charType, final byte[] data, int writeMode, int packetType) {   
        
        final WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        
        // QUEUE_COMMAND_OK means the write was posted to the worker thread, not that it completed;
        // the client captured here is used even if the state changes before the post runs.
        if (client == null) {
            return BTLEQueueResult.QUEUE_DISABLED;
            
        } else {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    client.writeCharacteristic(charType, data);
                }
            });
            
            return BTLEQueueResult.QUEUE_COMMAND_OK;
        }
    }
    
    @Override
    public BTLEQueueResult queueRead(final int charType) {
        final WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        
        // Same pattern as queueWrite: the client is captured under the lock and the read is posted
        // to the worker thread.
        if (client == null) {
            return BTLEQueueResult.QUEUE_DISABLED;
            
        } else {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    client.readCharacteristic(charType);
                }
            });
            
            return BTLEQueueResult.QUEUE_COMMAND_OK;
        }
    }
    
    public WFTNPService getService() {
        return mService;
    }
    
    @Override
    public BTLEQueueResult queueSetupNotification(final int charType, final int notificationType) {
        final WFTNPCommsClient client;
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        
        // notificationType follows setupReadAndNotifications: 0 requests indications, 1
        // notifications; the setup result arrives later through onDescriptorWrite as
        // onSetNotifResult.
        if (client == null) {
            return BTLEQueueResult.QUEUE_DISABLED;
            
        } else {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    client.setupNotification(charType, notificationType);
                }
            });
            
            return BTLEQueueResult.QUEUE_COMMAND_OK;
        }
    }
    
    /*====================================================================================================
     * INTERNAL
     *==================================================================================================*/

    private void gotoState(State nextState) {
        // Every caller already holds the lock through handleEvent, so the whole transition,
        // including any nested gotoState from an entry handler, happens in one lock hold. If
        // CONNECTING's entry fails, for example, RECOVERING is installed and entered before this
        // outer call returns.
        State prevState;
        synchronized (lock) {
            prevState = lock.state;
            lock.state = nextState;
            Log.v(TAG, "gotoState", prevState, ">>", nextState);
        }
        
        if (!nextState.isConnected()) {
            Log.v(TAG, "gotoState", nextState, "cmds removed from queue");
        }

        // Disconnected states stop polling; any other state restarts the poller, so the poll
        // schedule restarts on every transition.
        if (nextState.isDisconnected()) {
            mPoller.stop();
        } else {
            mPoller.restart(false);
        }

        boolean hasWakeLock = nextState.hasWakeLock();
        mWakeLock.acquire(mParent.getContext(), hasWakeLock);

        // Exit runs before entry so the old state can undo its work, such as WAIT_CONNECT stopping
        // discovery, before the new state starts its own.
        prevState.handleEvent(Event.STATE_EXIT);
        nextState.handleEvent(Event.STATE_ENTRY);
    }

    /**
     * Main dispatch for events.
     */
    private void handleEvent(Event event, Object ... args) {
        // The connection state is read before and after the handler under the same lock hold, so
        // only the net change is reported. WAIT_CONNECT to CONNECTING posts nothing, since both
        // report CONNECTING, while DISCOVERING_SERVICES to CONNECTED posts CONNECTED.
        SensorConnectionState changedState = null;

        // Decide if connection state has changed atomically
        synchronized (lock) {
            State currentState = lock.state;
            SensorConnectionState prevSensorConnectionState = currentState.getSensorConnectionState();

            currentState.handleEvent(event, args);

            State nextState = lock.state;
            SensorConnectionState sensorConnectionState = nextState.getSensorConnectionState();

            if (prevSensorConnectionState != sensorConnectionState) {
                changedState = sensorConnectionState;
            }
        }

        // Do any connection state callbacks on the workerThread
        if (changedState != null) {
            Log.v(TAG, ">> Handler post state changed in handleEvent");
            final SensorConnectionState finalChangedState = changedState;

            // The Parent callback is posted to the worker thread after the lock is released.
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "<< Handler run state changed in handleEvent");
                    mParent.onDeviceConnectionStateChanged(finalChangedState);
                    Log.v(TAG, "handleEvent state changed", finalChangedState);
                }
            });
        }
    }

    /**
     * Called from DISCOVERING_SERVICES while it is still the current state. Each found type gets
     * an indication or notification setup and, where both client and type allow, a read; an RSSI
     * read follows. All of it goes through the queue methods onto the worker thread.
     */
    private void setupReadAndNotifications() {
        ProductType productType = mParent.getProductType();
        final WFTNPCommsClient client;
        
        synchronized (lock) {
            client = lock.state.getConnectedClient();
        }
        
        if (client == null) {
            Log.e(TAG, "setupReadAndNotifications no client");
            return;
        }
        
        Set<Integer> foundCharTypes = client.getCharTypes();
        
        for (Integer charType : foundCharTypes) {
            // Null entries in the set are skipped.
            if (charType != null) {
                // Notification type: 0 = indication, 1 = notification
                if (BluetoothCharacteristicType.requiresIndicate(charType)) {
                    queueSetupNotification(charType, 0);

                } else if (BluetoothCharacteristicType.requiresNotification(charType, productType)) {
                    queueSetupNotification(charType, 1);
                }

                if (client.supportsRead(charType) && BluetoothCharacteristicType.supportsRead(charType)) {
                    queueRead(charType);
                }
            }
        }

        queueReadRssi();
    }

}
