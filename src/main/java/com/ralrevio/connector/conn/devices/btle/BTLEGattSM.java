package com.ralrevio.connector.conn.devices.btle;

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
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDeviceBondState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDeviceType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClient;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClientCallback;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.CmdQueue.Cmd;
import com.ralrevio.connector.util.CmdQueue.CmdSendResult;
import com.ralrevio.connector.util.PowerPartialWakeLock;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance serves the one BTLEConnectionParams given to its constructor and can be used once:
 * after DISCONNECTED is reached, a later connect() is only logged as unexpected and the worker
 * thread has been stopped.
 */
public class BTLEGattSM implements BaseBTLEGattSM {

    /**
     * Receives the results of the state machine. State changes, characteristic values, reads,
     * RSSI, notification setup results and pre-discovery hits are posted to the worker thread.
     * onSensorConnectionError and onCharacteristicsDiscovered are called directly from inside a
     * state transition, with mustLock held.
     */
    public interface Parent {

        /**
         * @return The ProductType of the sensor.
         */
        ProductType getProductType();

        /**
         * Used for the Bluetooth adapter enabled checks, for the wake lock and for opening the
         * GATT client.
         */
        Context getContext();

        /**
         * Called when pre-discovery finds a device matching this sensor.
         */
        void onPreDiscoveryResultReceived(BTLEConnectionParams btleConnectionParams);

        boolean isDiscovering();

        /**
         * Called on the worker thread when WAIT_PRE_DISCOVERY starts a scan; matching hits come
         * back through mDiscoveryListener.
         */
        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener);

        /**
         * Called on the worker thread when WAIT_PRE_DISCOVERY exits, and only if that instance
         * started discovery.
         */
        void stopDiscovery(DiscoveryListener discoveryListener);

        // Called with the characteristic types found once services have been discovered.
        void onCharacteristicsDiscovered(Set<Integer> charTypes);

        /**
         * Posted to the worker thread by handleEvent only when an event leaves the machine in a
         * state that reports a different SensorConnectionState than before.
         */
        void onDeviceConnectionStateChanged(SensorConnectionState sensorConnectionState);

        // An error has occurred during connecting/discovery
        void onSensorConnectionError(SensorConnectionError sensorConnectionError);

        /**
         * Posted to the worker thread for every value change the GATT client reports; these values
         * do not pass through the state machine.
         */
        void onCharacteristicChanged(int charType, byte[] value);

        /**
         * Posted from queued read commands: true with the value read, or false with a null value
         * once the command fails.
         */
        void onCharacteristicRead(boolean success, int charType, byte[] value);

        /**
         * Posted only when a queued RSSI read succeeds; a failed RSSI read is only logged.
         */
        void onReadRemoteRssi(int rssiDbm);

        /**
         * Posted when a queued descriptor write that sets up notifications or indications succeeds
         * or finally fails.
         */
        void onSetNotifResult(boolean success, int charType);

        /**
         * Called on the poller's thread right after each POLL event has been handled.
         */
        void onPoll();
    }

    /**
     * Inputs to State.handleEvent. STATE_ENTRY and STATE_EXIT come from gotoState, POLL from the
     * poller and from posts in WAIT_PRE_DISCOVERY, and REQUEST_* from the public methods.
     * GATT_CONNECTED, GATT_DISCONNECTED, GATT_SERVICES_DISCOVERED and GATT_MTU_RSP_RCVD come from
     * mBluetoothGattClientCallback, and DISCOVERY_RESULT_RCVD from mDiscoveryListener.
     */
    private enum Event {

        // Gatt Events
        GATT_CONNECTED,
        GATT_DISCONNECTED,

        POLL,

        // User Requests
        REQUEST_CONNECT,
        REQUEST_DISCONNECT,
        REQUEST_INTERRUPT,

        // Callbacks
        STATE_ENTRY,
        STATE_EXIT,


        GATT_SERVICES_DISCOVERED,
        GATT_BOND_RSP_RCVD,
        GATT_MTU_RSP_RCVD,

        DISCOVERY_RESULT_RCVD;
    }

    /**
     * Number of polls DISCONNECTING waits for GATT_DISCONNECTED before moving on to DISCONNECTED
     * anyway. All timeouts named in seconds count POLL events, one per poller tick.
     */
    private static final long DISCONNECTING_TIMEOUT_SEC = 10;
    /**
     * CONNECTING gives up after this many polls. With integer division, CHECK_REQUEST_BOND and
     * CHECK_REQUEST_MTU wait half of it (30), DISCOVERING_SERVICES a third (20), and its refresh
     * fallback fires at a sixth (10).
     */
    private static final long CONNECTING_TIMEOUT_SEC = 60;
    /**
     * Default number of polls RECOVERING waits before starting over. mustLock is set back to this
     * value each time a RECOVERING instance reads its wait.
     */
    private static final int RECOVERY_TIMEOUT_SEC = 6;
    /**
     * Shorter recovery wait that interrupt() installs for the next RECOVERING state only.
     */
    private static final int RECOVERY_TIME_INTERRUPT_SEC = 2;

    /**
     * Poll count at which a sensor still in CONNECTING leaves the connect queue while it keeps
     * trying, so the next queued sensor can begin.
     */
    private static final long CONNECT_QUEUE_TIMEOUT_SEC = 10;

    /**
     * Static, so shared by every instance in the process. Sensors in WAIT_CONNECT_QUEUE take turns
     * in the order they registered, and the head is the one allowed into CONNECTING. Access is
     * guarded by synchronizing on the queue object itself.
     */
    private static final Array<BTLEConnectionParams> CONNECT_QUEUE = new Array<>();

    /**
     * Removes any earlier entry equal to bscp before appending, so a connection appears at most
     * once and a re-registration moves it to the tail.
     */
    private static void registerConnectQueue(BTLEConnectionParams bscp) {
        synchronized (CONNECT_QUEUE) {
            CONNECT_QUEUE.removeAll(bscp);
            CONNECT_QUEUE.add(bscp);
        }
    }

    /**
     * Called when CONNECTING exits, at CONNECTING's connect-queue timeout, and on a disconnect
     * request in WAIT_CONNECT_QUEUE.
     */
    private static void deregisterConnectQueue(BTLEConnectionParams bscp) {
        synchronized (CONNECT_QUEUE) {
            CONNECT_QUEUE.removeAll(bscp);
        }
    }

    /**
     * Set by requestLargeMtu and read only on entry to CHECK_REQUEST_MTU. Nothing in this class
     * clears it, so once it is set, every later pass through that state calls requestMtu(512).
     */
    private final AtomicBoolean mRequestMtu = new AtomicBoolean(false);

    /**
     * Set by requestBond and read only on entry to CHECK_REQUEST_BOND. Nothing in this class
     * clears it, so once it is set, every later pass through that state requests a bond.
     */
    private final AtomicBoolean mRequestBond = new AtomicBoolean(false);

    /**
     * Command ids must match between a queued command and the GATT callback that answers it.
     * queueWrite and onCharacteristicWrite both build this id, so write responses are paired by
     * characteristic type alone: WRITE- followed by the type's name.
     */
    private static String createWriteId(int charType) {
        return "WRITE-" + BluetoothCharacteristicType.toString(charType);
    }

    /**
     * Used by queueSetupNotification with descriptor 10498 and rebuilt by onDescriptorWrite from
     * the descriptor the callback reports. The two ids pair only when that callback also reports
     * 10498.
     */
    private static String createDescriptorWriteId(int charType, int descriptor) {
        return "WRITE-" + BluetoothCharacteristicType.toString(charType) + "-" + descriptor;
    }

    /**
     * Pairs queueRead with onCharacteristicRead: READ- followed by the characteristic type's name.
     */
    private static String createReadId(int charType) {
        return "READ-" + BluetoothCharacteristicType.toString(charType);
    }

    /**
     * A fixed id shared by every RSSI read of this connection, rebuilt by onReadRemoteRssi to pair
     * the response.
     */
    private static String createReadRssiId() {
        return "RSSI";
    }

    private final Parent mParent;

    /**
     * Its second prefix is set to the current state's name on every transition, so each log line
     * shows the state it came from.
     */
    private final Log.LogTag TAG;
    /**
     * Supplies the gatt refresh mode for service discovery and the delay applied after a
     * successful connect.
     */
    private final BTLEGattCfg mCfg;
    /**
     * Identifies this connection in BTLECmdQueue and in the connect queue. Its device is only the
     * starting value of mustLock.device.
     */
    private final BTLEConnectionParams mBTLEConnectionParams;
    /**
     * Started in the constructor and stopped 3000 ms after DISCONNECTED is entered. Its handler is
     * given to the GATT client, and it runs the posted Parent callbacks.
     */
    private final HandlerThreadPoster mWorkerThread;

    /**
     * Held or released on each transition by gotoState, according to the new state's hasWakeLock.
     */
    private final PowerPartialWakeLock mWakeLock;
    /**
     * Monitor and holder of the state shared by the caller's thread, the poller and the worker
     * thread. Every read and write of its fields in this class happens inside
     * synchronized(mustLock).
     */
    private final MustLock mustLock;

    /**
     * Every caller already runs inside handleEvent's lock, and the monitor is reentrant. Because
     * the new state's STATE_ENTRY can call gotoState itself, transitions nest. For example,
     * CHECK_REQUEST_BOND with no bond needed moves to CHECK_REQUEST_MTU from inside its own entry,
     * and that state may move on again before the outer call returns.
     */
    private void gotoState(State state) {
        State oldState;
        synchronized (mustLock) {
            oldState = mustLock.state;
            mustLock.state = state;
            TAG.setPrefix2(state.toString());
            Log.v(TAG, "gotoState", oldState, ">>", state);
        }

        // A transition into any state that does not report connected drops this connection's
        // pending commands from BTLECmdQueue. Commands queued during DISCOVERING_SERVICES survive,
        // because the transition that follows them is into CONNECTED.
        if (!state.isConnected()) {
            int removed = BTLECmdQueue.clearClient(mBTLEConnectionParams);
            if (removed > 0) {
                Log.v(TAG, "gotoState", state, removed, "cmds removed from queue");
            }
        }

        // The poller runs in every state not reported as disconnected and is restarted on each
        // transition into one of those states.
        if (state.isDisconnected()) {
            mPoller.stop();
        } else {
            mPoller.restart(false);
        }

        // NULL, DISCONNECTING and DISCONNECTED pass false here; every other state passes true.
        mWakeLock.acquire(mParent.getContext(), state.hasWakeLock());

        // Exit runs before entry. For example, CONNECTING leaves the connect queue before
        // CHECK_REQUEST_BOND or RECOVERING starts its own work.
        oldState.handleEvent(Event.STATE_EXIT);
        state.handleEvent(Event.STATE_ENTRY);
    }

    /**
     * Compares the SensorConnectionState before and after the event, including any nested
     * transitions the event caused, and tells Parent only about a change. The walk from
     * WAIT_PRE_DISCOVERY through DISCOVERING_SERVICES reports CONNECTING throughout, so a connect
     * produces one CONNECTING and one later CONNECTED notification. Because the notification is
     * posted to the worker thread, Parent's code runs after the lock has been released.
     */
    private void handleEvent(Event event, Object... args) {
        SensorConnectionState sensorConnectionState = null;

        synchronized (mustLock) {
            SensorConnectionState before = mustLock.state.getSensorConnectionState();
            mustLock.state.handleEvent(event, args);
            SensorConnectionState after = mustLock.state.getSensorConnectionState();

            if (before != after) {
                sensorConnectionState = after;
            }
        }

        if (sensorConnectionState != null) {
            final SensorConnectionState newStateIfChanged = sensorConnectionState;
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    mParent.onDeviceConnectionStateChanged(newStateIfChanged);
                    Log.v(TAG, "handleEvent state changed", newStateIfChanged);
                }
            });
        }
    }

    /**
     * Drives the per-state timers. Each tick delivers POLL to the current state, whose counter
     * starts over with every new State object, and then calls Parent.onPoll.
     */
    private final RunPoller mPoller = RunPoller.main(1000, "BTLEGattSM-poll", new Runnable() {

        @Override
        public void run() {
            handleEvent(Event.POLL);
            mParent.onPoll();

            // gotoState already stops the poller on entering a disconnected state, so a tick that
            // still finds one logs an error and stops the poller again.
            synchronized (mustLock) {
                if (mustLock.state.isDisconnected()) {
                    Log.e(TAG, "run unexpected poll");
                    mPoller.stop();
                }
            }
        }
    });

    /**
     * Starts the worker thread at once, so CONNECTING can later obtain its handler. The machine
     * itself stays in NULL until connect() is called, and mustLock starts with the device from
     * btleConnectionParams, which pre-discovery may replace later.
     */
    public BTLEGattSM(Parent parent, BTLEGattCfg cfg,
                      BTLEConnectionParams btleConnectionParams) {
        String prefix = btleConnectionParams.getLogPrefix();
        TAG = new Log.LogTag("BTLEGattSM", prefix);
        mParent = parent;
        mCfg = cfg;
        mBTLEConnectionParams = btleConnectionParams;
        mustLock = new MustLock(btleConnectionParams.getBluetoothDevice());
        mWakeLock = new PowerPartialWakeLock(prefix);
        mWorkerThread = new HandlerThreadPoster(TAG + "-CallbackThread").start();
    }

    /**
     * @return The BTLEConnectionParams associated with this state machine.
     */
    public BTLEConnectionParams getBTLEConnectionParams() {
        return mBTLEConnectionParams;
    }

    /**
     * Reads the bond state of the device held in mustLock. After pre-discovery this can be a
     * different device object from the one in the connection params.
     */
    public int getBluetoothDeviceBondState() {
        return getBluetoothDevice().getBluetoothDeviceBondState();
    }

    /**
     * @return The Sensor's BluetoothDevice when connecting/connected.
     */
    private BluetoothDevice getBluetoothDevice() {
        synchronized (mustLock) {
            return mustLock.device;
        }
    }

    /**
     * @return The characteristic types of the connected gatt, or an empty set when not connected.
     */
    public Set<Integer> getCharTypes() {
        // Comes from the connected gatt and not from mustLock.charTypes, so it is empty in every
        // state except CONNECTED, even when an earlier discovery filled mustLock.charTypes.
        synchronized (mustLock) {
            return mustLock.state.getCharTypes();
        }
    }

    /**
     * @return The max packet size or 20 if not known.
     */
    public int getMaxPacketSize() {
        // A validated size of 0 (the initial value) or any negative value counts as unknown.
        synchronized (mustLock) {
            if (mustLock.validatedMaxPacketSize > 0)
                return mustLock.validatedMaxPacketSize;
            else
                return 20;
        }
    }

    /**
     * With overridePreviouslySetValue true, the validated size is returned as stored, which is 0
     * if it was never set, with no fallback to 20. With false, the live gatt value is used in
     * CONNECTED and 20 in any other state.
     */
    public int getMaxPacketSize(boolean overridePreviouslySetValue) {
        synchronized (mustLock) {
            if (overridePreviouslySetValue) {
                return mustLock.validatedMaxPacketSize;
            } else {
                BluetoothGattClient gatt = mustLock.state.getConnectedGatt();
                if (gatt != null) {
                    return gatt.getMaxPacketSize();
                } else {
                    Log.e(TAG, "getMaxPacketSize no gatt");
                    return 20;
                }
            }
        }
    }

    public SensorConnectionState getSensorConnectionState() {
        synchronized (mustLock) {
            return mustLock.state.getSensorConnectionState();
        }
    }

    /**
     * Takes effect only at the next entry into CHECK_REQUEST_MTU. If the current connect has
     * already passed that state, this means the next pass, for example after a recovery.
     */
    public void requestLargeMtu() {
        Log.v(TAG, "requestLargeMtu");
        mRequestMtu.set(true);
    }

    /**
     * Takes effect only at the next entry into CHECK_REQUEST_BOND. If the current connect has
     * already passed that state, this means the next pass, for example after a recovery.
     */
    public void requestBond() {
        Log.v(TAG, "requestBond");
        mRequestBond.set(true);
    }

    /**
     * Marks a characteristic change as imminent. Depending on the configured gatt refresh mode, the next service
     * discovery then refreshes the gatt cache. The flag is cleared when the next service discovery starts.
     */
    public void setCharChangeImminent(String imminentCharChangeDescription) {
        Log.v(TAG, "setCharChangeImminent [" + imminentCharChangeDescription + "]");
        synchronized (mustLock) {
            // Only the REFRESH_ON_DFU_IMMINENT_CONNECT mode looks at this value. With
            // REFRESH_EVERY_CONNECT or any other mode, the flag is still consumed by the next
            // discovery but changes nothing.
            mustLock.charChangeImminent = true;
        }
    }

    /**
     * Sets the validated max packet size.
     */
    public void setValidatedMaxPacketSize(int maxPacketSize) {
        Log.v(TAG, "setValidatedMaxPacketSize MTU", maxPacketSize);
        synchronized (mustLock) {
            // Stored as given; getMaxPacketSize() returns it only when it is positive.
            mustLock.validatedMaxPacketSize = maxPacketSize;
        }
    }

    public void disconnect() {
        Log.v(TAG, "disconnect");
        // In NULL this only raises an assertion log. WAIT_PRE_DISCOVERY, WAIT_CONNECT_QUEUE and
        // RECOVERING go straight to DISCONNECTED, and the states holding a gatt go through
        // DISCONNECTING. DISCONNECTING and DISCONNECTED ignore it.
        handleEvent(Event.REQUEST_DISCONNECT);
    }

    public void connect() {
        Log.v(TAG, "connect");
        // Acts only in NULL, where it starts the connect sequence. Every other state logs it as
        // unexpected.
        handleEvent(Event.REQUEST_CONNECT);
    }

    /**
     * Causes the currently connected device to go through the recovery state and attempt to reconnect.
     */
    public void interrupt(String reason) {
        Log.v(TAG, "interrupt ", reason);
        synchronized (mustLock) {
            // Set before the event so that the RECOVERING state the event creates reads 2 polls
            // instead of 6. NULL, WAIT_PRE_DISCOVERY, WAIT_CONNECT_QUEUE, RECOVERING,
            // DISCONNECTING and DISCONNECTED do not enter RECOVERING on REQUEST_INTERRUPT, so in
            // those states the shortened value stays pending for the next recovery.
            mustLock.recoveryTimeSec = RECOVERY_TIME_INTERRUPT_SEC; // We want to reinitiate connection asap
            handleEvent(Event.REQUEST_INTERRUPT);
        }
    }

    public boolean isConnected() {
        synchronized (mustLock) {
            return mustLock.state.isConnected();
        }
    }

    public boolean isPacketTypeQueued(int cmdTag) {
        // cmdTag uses queueWrite's encoding, packetType * 10000 + subPacketType.
        return BTLECmdQueue.containsTag(mBTLEConnectionParams, cmdTag);
    }

    /**
     * Removes all pending commands with the given cmdTag.
     */
    public int clearCmdsWithPacketType(int cmdTag) {
        return BTLECmdQueue.clearTag(mBTLEConnectionParams, cmdTag);
    }

    /**
     * Adds a Queue Read operation to the command queue.
     *
     * @return The result of the operation.
     */
    public BTLEQueueResult queueRead(final int charType) {

        // mustLock.charTypes holds the types of the latest discovery that found any, so a read can
        // pass this check while not connected; its sendReq then ends with SEND_FAIL_DONE. Before
        // any discovery the set is empty, and every read is refused.
        synchronized (mustLock) {
            if (!mustLock.charTypes.contains(charType)) {
                String charDesc = BluetoothCharacteristicType.toString(charType);
                Log.w(TAG, "queueRead cannot send, char " + charDesc + " not found");
                return BTLEQueueResult.QUEUE_DISABLED;
            }
        }

        final String cmdId = createReadId(charType);

        // The 20000 and 1 sit in the positions that queueSetupNotification fills with timeoutMs
        // and maxAttempts. The read id is also passed as the third argument.
        BTLECmdQueue.add(2, new Cmd(mBTLEConnectionParams, cmdId, cmdId, null, 20000, 1) {

            @Override
            public CmdSendResult sendReq() {
                // Only CONNECTED returns a gatt here, so in any other state the command ends with
                // SEND_FAIL_DONE. A false return from the client gives SEND_FAIL instead.
                BluetoothGattClient gatt;
                synchronized (mustLock) {
                    gatt = mustLock.state.getConnectedGatt();
                }
                if (gatt == null)
                    return CmdSendResult.SEND_FAIL_DONE;

                if (gatt.readCharacteristic(charType)) {
                    return CmdSendResult.SENT_OK;
                } else {
                    return CmdSendResult.SEND_FAIL;
                }
            }

            @Override
            public String toString() {
                return TAG.getPrefix1() + ":" + cmdId;
            }

            @Override
            protected void onCmdFail() {
                mWorkerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "<< GATT readCharacteristic FAILED", BluetoothCharacteristicType.toString(charType));
                        mParent.onCharacteristicRead(false, charType, null);
                    }
                });
            }

            @Override
            protected void onCmdRspOk(Object rspObj) {
                // The response object is the byte array that onCharacteristicRead passed to
                // BTLECmdQueue.onCmdRsp.
                final byte[] value = (byte[]) rspObj;
                mWorkerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "<< GATT readCharacteristic OK", BluetoothCharacteristicType.toString(charType));
                        mParent.onCharacteristicRead(true, charType, value);
                    }
                });
            }
        });

        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * Unlike queueRead, this performs no characteristic check and returns true once the command is
     * queued.
     */
    public boolean queueReadRssi() {
        final String cmdId = createReadRssiId();

        BTLECmdQueue.add(2, new Cmd(mBTLEConnectionParams, cmdId, null, null, 20000, 1) {

            @Override
            public CmdSendResult sendReq() {
                BluetoothGattClient gatt;
                synchronized (mustLock) {
                    gatt = mustLock.state.getConnectedGatt();
                }
                if (gatt == null)
                    return CmdSendResult.SEND_FAIL_DONE;

                if (gatt.readRemoteRssi()) {
                    return CmdSendResult.SENT_OK;
                } else {
                    return CmdSendResult.SEND_FAIL;
                }
            }

            @Override
            public String toString() {
                return TAG.getPrefix1() + ":" + cmdId;
            }

            @Override
            protected void onCmdFail() {
                Log.e(TAG, "<< GATT readRemoteRssi FAILED");
            }

            @Override
            protected void onCmdRspOk(Object rspObj) {
                // The response object is the rssi that onReadRemoteRssi passed to
                // BTLECmdQueue.onCmdRsp.
                final Integer rssi = (Integer) rspObj;
                mWorkerThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "<< GATT readRemoteRssi OK", rssi);
                        mParent.onReadRemoteRssi(rssi);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Queues the setup of notifications or indications for the given characteristic. The result is reported through
     * {@link Parent#onSetNotifResult(boolean, int)}.
     */
    public BTLEQueueResult queueSetupNotification(final int charType,
                                                  final int setupFlags) {

        // 10498 (0x2902) is the client characteristic configuration descriptor
        final String cmdId = createDescriptorWriteId(charType, 10498);

        // Overridable by subclasses. All three attempts use the same response timeout.
        int timeoutMs = getSetupNotificationRspTimeoutMs();

        int maxAttempts = 3;

        BTLECmdQueue.add(1,
                new Cmd(mBTLEConnectionParams, cmdId, null, null, timeoutMs, maxAttempts) {

                    @Override
                    public CmdSendResult sendReq() {
                        BluetoothGattClient gatt;
                        synchronized (mustLock) {
                            gatt = mustLock.state.getConnectedGatt();
                        }
                        if (gatt == null)
                            return CmdSendResult.SEND_FAIL_DONE;

                        // The client's own CmdSendResult is returned unchanged.
                        return gatt.setupNotification(charType, setupFlags);
                    }

                    @Override
                    public String toString() {
                        return TAG.getPrefix1() + ":" + cmdId;
                    }

                    @Override
                    protected void onCmdFail() {
                        mWorkerThread.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "<< GATT setupNotification FAILED", BluetoothCharacteristicType.toString(charType));
                                mParent.onSetNotifResult(false, charType);
                            }
                        });
                    }

                    @Override
                    protected void onCmdRspOk(Object rspObj) {
                        mWorkerThread.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "<< GATT setupNotification OK", BluetoothCharacteristicType.toString(charType));
                                mParent.onSetNotifResult(true, charType);
                            }
                        });
                    }
                });

        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * @return The number of millis to wait for a descriptor write in {@link #queueSetupNotification(int, int)}.
     */
    protected int getSetupNotificationRspTimeoutMs() {
        return 20000;
    }

    /**
     * Queues a write of value to the given characteristic. The command is tagged with packetType and
     * subPacketType.
     *
     * @return The result of the operation.
     */
    public BTLEQueueResult queueWrite(int charType, final byte[] value,
                                      final int packetType, final int subPacketType) {

        synchronized (mustLock) {
            if (!mustLock.charTypes.contains(charType)) {
                String charDesc = BluetoothCharacteristicType.toString(charType);
                Log.w(TAG, "queueWrite cannot send, char " + charDesc + " not found");
                return BTLEQueueResult.QUEUE_DISABLED;
            }
        }

        final String cmdId = createWriteId(charType);

        // BNotifReqPacket is queued at priority 0
        int queuePriority = 0;
        // For BOLT_FILE the first byte of value is read, so value must hold at least one byte.
        // The START_FILE_TRANSFER_REQ*, STOP_FILE_TRANSFER and FILE_DATA* opcodes get priority 2
        // and all other writes get 1. Reads and RSSI reads are queued at 2 and notification setup
        // at 1.
        if (packetType != Packet.PacketType.BNotifReqPacket) {
            if (charType == BluetoothCharacteristicType.BOLT_FILE) {
                switch (value[0]) {
                    case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.START_FILE_TRANSFER_REQ:
                    case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.START_FILE_TRANSFER_REQ_LAST:
                    case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.STOP_FILE_TRANSFER:
                    case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_DATA:
                    case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_DATA_LAST:
                        queuePriority = 2;
                        break;

                    default:
                        queuePriority = 1;
                        break;
                }
            } else {
                queuePriority = 1;
            }
        }

        // Packs both types into one tag for isPacketTypeQueued and clearCmdsWithPacketType. For
        // example, packetType 3 with subPacketType 7 gives 30007. Tags stay distinct only while
        // subPacketType is within 0..9999.
        final int cmdTag = packetType * 10000 + subPacketType;

        // 20000 ms timeout with three attempts. Write results are not reported to Parent, because
        // both completion hooks below are empty.
        BTLECmdQueue.add(queuePriority, new Cmd(mBTLEConnectionParams, cmdId, cmdTag, packetType, 20000, 3) {

            @Override
            public CmdSendResult sendReq() {
                BluetoothGattClient gatt;
                synchronized (mustLock) {
                    gatt = mustLock.state.getConnectedGatt();
                }
                if (gatt == null)
                    return CmdSendResult.SEND_FAIL_DONE;

                // Returns the client's CmdSendResult directly, as the notification setup does.
                return gatt.writeCharacteristic(charType, value);
            }

            @Override
            public String toString() {
                return TAG.getPrefix1() + ":" + cmdId;
            }

            @Override
            protected void onCmdFail() {
            }

            @Override
            protected void onCmdRspOk(Object rspObj) {
            }
        });

        return BTLEQueueResult.QUEUE_COMMAND_OK;
    }

    /**
     * A new State object is created for every transition, so fields such as polls and the stored
     * gatt start fresh each time a state is entered. This is what makes the per-state timeouts
     * restart.
     */
    private abstract static class State {

        /**
         * Counts the POLL events this instance has received.
         */
        int polls = 0;

        /**
         * Pre-increments, so the first POLL returns 1. In CONNECTING, the 60th POLL returns 60 and
         * triggers the timeout.
         */
        long iterateStateTime() {
            return ++polls;
        }

        abstract void handleEvent(Event event, Object... args);

        abstract boolean hasWakeLock();

        /**
         * @return The current state of the network connection to the sensor.
         */
        abstract SensorConnectionState getSensorConnectionState();

        /**
         * Only CONNECTED overrides this. It is therefore the only state in which queued commands
         * reach the client and in which getCharTypes can be non-empty.
         */
        BluetoothGattClient getConnectedGatt() {
            return null;
        }

        /**
         * Returns the connected gatt's types, or a new empty set when there is no connected gatt.
         */
        final Set<Integer> getCharTypes() {
            BluetoothGattClient gatt = getConnectedGatt();
            if (gatt != null)
                return gatt.getCharTypes();
            else
                return new HashSet<>();
        }

        /**
         * Both checks rest on the SensorConnectionState that the subclass reports.
         */
        final boolean isConnected() {
            return getSensorConnectionState().isConnected();
        }

        final boolean isDisconnected() {
            return getSensorConnectionState().isDisconnected();
        }

        @Override
        public abstract String toString();
    }

    /**
     * Initial state held in mustLock until connect(), and only REQUEST_CONNECT leaves it. It
     * reports DISCONNECTED, so gotoState never starts the poller for it and no wake lock is held.
     */
    private class State_NULL extends State {

        @Override
        public String toString() {
            return "NULL";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[NULL << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    iterateStateTime();
                    break;

                // Entering WAIT_PRE_DISCOVERY starts the connect sequence.
                case REQUEST_CONNECT:
                    Log.d(TAG, asrt);
                    gotoState(new State_WAIT_PRE_DISCOVERY());
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case GATT_CONNECTED:
                case GATT_DISCONNECTED:
                case REQUEST_DISCONNECT:
                case REQUEST_INTERRUPT:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                    Log.assert_(asrt + " unexpected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Optionally scans for the sensor before connecting, so that the device used for the GATT
     * connection can be replaced by a fresh discovery hit. It then hands over to
     * WAIT_CONNECT_QUEUE.
     */
    private class State_WAIT_PRE_DISCOVERY extends State {

        /**
         * 0 skips the scan. HARD's Integer.MAX_VALUE means waiting for a hit, because the poll
         * count would need that many ticks to time out. SOFT with an unknown device type gives the
         * scan ten polls.
         */
        int preDiscoveryTimeoutSec;

        /**
         * Hits accepted by this instance; one hit is enough to end the wait.
         */
        int preDiscoveryResults = 0;

        @Override
        public String toString() {
            return "WAIT_PRE_DISCOVERY";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[WAIT_PRE_DISCOVERY << " + event + "]";

            switch (event) {

                case STATE_ENTRY:
                    // With Bluetooth off, the state goes straight to RECOVERING, which reports
                    // BTLE_DISABLED and tries again after its recovery wait.
                    if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled(mParent.getContext())) {
                        Log.w(TAG, asrt, "Bluetooth not enabled");
                        gotoState(
                                new State_RECOVERING(null, SensorConnectionError.BTLE_DISABLED));
                        return;
                    }

                    // For example, with SOFT_IF_NO_DEVICE_TYPE, a device in the params whose type
                    // is still UNKNOWN gets a 10-poll scan, while a device of known type connects
                    // without scanning.
                    int preDiscoveryMode = mBTLEConnectionParams.getBTLEPreDiscoveryMode();
                    switch (preDiscoveryMode) {
                        case BTLEPreDiscoveryMode.NONE:
                            Log.d(TAG, asrt, "preDiscovery=NONE, no pre-discovery");
                            preDiscoveryTimeoutSec = 0;
                            break;
                        case BTLEPreDiscoveryMode.HARD:
                            Log.d(TAG, asrt, "preDiscovery=HARD, do pre-discovery");
                            preDiscoveryTimeoutSec = Integer.MAX_VALUE;
                            break;
                        case BTLEPreDiscoveryMode.SOFT_IF_NO_DEVICE_TYPE:
                            int deviceType = mBTLEConnectionParams.getBluetoothDevice().getBluetoothDeviceType();
                            String deviceTypeName = BluetoothDeviceType.toString(deviceType);
                            if (deviceType == BluetoothDeviceType.UNKNOWN) {
                                Log.v(TAG, asrt, "preDiscovery=SOFT_IF_NO_DEVICE_TYPE deviceType=UNKNOWN, do pre-discovery");
                                preDiscoveryTimeoutSec = 10;
                            } else {
                                Log.v(TAG, asrt, "preDiscovery=SOFT_IF_NO_DEVICE_TYPE deviceType=" + deviceTypeName
                                        + ", no pre-discovery");
                                preDiscoveryTimeoutSec = 0;
                            }
                            break;
                        default:
                            Log.assert_("preDiscoveryMode=" + preDiscoveryMode);
                            preDiscoveryTimeoutSec = 0;
                            break;

                    }

                    // Without a scan, a POLL is posted at once so that the state moves on without
                    // waiting for a poller tick.
                    if (preDiscoveryTimeoutSec > 0) {
                        postStartDiscovery();
                    } else {
                        postPoll();
                    }
                    break;

                case STATE_EXIT:
                    Log.v(TAG, asrt);
                    if (preDiscoveryTimeoutSec > 0) {
                        postStopDiscovery();
                    }
                    break;

                case POLL:
                    long sec = iterateStateTime();

                    if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled(mParent.getContext())) {
                        Log.w(TAG, asrt, "Bluetooth not enabled");
                        gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_DISABLED));
                        return;
                    }

                    // For a SOFT scan with no hits, polls 1 to 9 return here and poll 10 gives up.
                    // A hit at any time ends the wait at the next POLL, which the hit handler
                    // posts at once.
                    if (preDiscoveryTimeoutSec > 0) {
                        if (preDiscoveryResults == 0) {
                            if (sec < preDiscoveryTimeoutSec) {
                                if (sec % 10 == 0) {
                                    Log.d(TAG, asrt, "pre-discovery: still waiting", sec, "sec");
                                }
                                return;
                            } else {
                                Log.d(TAG, asrt, "pre-discovery: TIMEOUT");
                            }
                        } else {
                            Log.d(TAG, asrt, "pre-discovery: found", preDiscoveryResults);
                        }
                    } else {
                        Log.d(TAG, asrt, "pre-discovery: disabled");
                    }

                    gotoState(new State_WAIT_CONNECT_QUEUE());
                    break;

                case DISCOVERY_RESULT_RCVD:
                    // args[0] is the matching BTLEConnectionParams that mDiscoveryListener passed
                    // in.
                    final BTLEConnectionParams connConnectionParams = (BTLEConnectionParams) args[0];
                    BluetoothDevice bluetoothDevice = connConnectionParams.getBluetoothDevice();
                    // From here on CONNECTING connects to this device, and
                    // getBluetoothDeviceBondState reads it too. A later hit replaces it again.
                    synchronized (mustLock) {
                        Log.d(TAG, asrt, "promoting device from", mustLock.device.getBtAddress(), "to", bluetoothDevice.getBtAddress());
                        mustLock.device = bluetoothDevice;
                    }

                    mWorkerThread.post(new Runnable() {
                        @Override
                        public void run() {
                            mParent.onPreDiscoveryResultReceived(connConnectionParams);
                        }
                    });

                    preDiscoveryResults++;
                    Log.v(TAG, asrt, "discoveryResults=" + preDiscoveryResults);
                    // Posted rather than handled inline, so the move to WAIT_CONNECT_QUEUE happens
                    // on the worker thread after this event has returned.
                    postPoll();
                    break;

                case REQUEST_DISCONNECT:
                    Log.v(TAG, asrt);
                    gotoState(new State_DISCONNECTED(null));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_DISCONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, asrt, "unexpected event");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }

        /**
         * Parent's discovery call runs on the worker thread, outside mustLock.
         */
        void postStartDiscovery() {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    DiscoveryResult lastDiscoveryResult = mParent.startDiscovery(mDiscoveryListener);
                    Log.v(TAG, "postStartDiscovery", lastDiscoveryResult);
                }
            });
        }

        void postStopDiscovery() {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    mParent.stopDiscovery(mDiscoveryListener);
                }
            });
        }

        /**
         * BTLEGattSM.this is needed because an unqualified handleEvent would resolve to this
         * state's own method. The POLL reaches whatever state is current when the post runs.
         */
        void postPoll() {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    BTLEGattSM.this.handleEvent(Event.POLL);
                }
            });
        }
    }

    /**
     * Waits until this connection is at the head of the static connect queue before any GATT
     * client is opened.
     */
    private class State_WAIT_CONNECT_QUEUE extends State {

        @Override
        public String toString() {
            return "WAIT_CONNECT_QUEUE";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[WAIT_CONNECT_QUEUE << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    // Registration appends to the tail, so a sensor coming back from RECOVERING
                    // lines up behind the sensors already waiting.
                    registerConnectQueue(mBTLEConnectionParams);
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    iterateStateTime();

                    // Unlike the neighbouring states, Bluetooth being off here does not lead to
                    // RECOVERING. The state keeps waiting and checks again on each POLL.
                    if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled(mParent.getContext())) {
                        Log.w(TAG, asrt, "Bluetooth not enabled");
                        return;
                    }

                    boolean ourTurn;
                    synchronized (CONNECT_QUEUE) {
                        // An empty queue is treated as this connection's turn, so the state does
                        // not wait with nothing ahead of it.
                        BTLEConnectionParams next = CONNECT_QUEUE.getFirst();
                        if (next == null) {
                            Log.e(TAG, asrt, "connect-queue: unexpected empty");
                            ourTurn = true;

                        } else if (next.equals(mBTLEConnectionParams)) {
                            ourTurn = true;
                            Log.d(TAG, asrt, "connect-queue: our turn");

                        } else {
                            ourTurn = false;
                            Log.d(TAG, asrt, "connect-queue: waiting on", next.getName());
                        }
                    }

                    if (ourTurn) {
                        // The queue entry stays in place while connecting; CONNECTING removes it
                        // at its tenth poll or when it exits.
                        gotoState(new State_CONNECTING());
                    }
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.v(TAG, asrt);
                    // Leaves the queue so that it does not hold up the sensors behind it.
                    deregisterConnectQueue(mBTLEConnectionParams);
                    gotoState(new State_DISCONNECTED(null));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_DISCONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, asrt, "unexpected event");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Opens the GATT client and waits for its connection callback. gattRef is guarded by its own
     * monitor, separate from mustLock.
     */
    private class State_CONNECTING extends State {

        final AtomicReference<BluetoothGattClient> gattRef = new AtomicReference<>();

        @Override
        public String toString() {
            return "CONNECTING";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[CONNECTING << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);

                    BluetoothGattClient gatt = null;
                    // Without the worker thread's handler no client is opened, and the null gatt
                    // below leads to RECOVERING with BTLE_CONNECT_GATT_FAILURE.
                    Handler handler = mWorkerThread.getHandler();
                    if (handler != null) {
                        BluetoothDevice device = getBluetoothDevice();
                        synchronized (gattRef) {
                            // The handler and mBluetoothGattClientCallback passed here feed
                            // connection, discovery and MTU results back into handleEvent.
                            gatt = device.connectGattClient(mParent.getContext(), handler, mBluetoothGattClientCallback, TAG.getPrefix1());
                            gattRef.set(gatt);
                        }
                    } else {
                        Log.e(TAG, asrt, "forgot to start mWorkerThread");
                    }

                    if (gatt != null) {
                        Log.v(TAG, asrt, ">> GATT connect OK");
                    } else {
                        Log.e(TAG, asrt, ">> GATT connect FAILED");
                        gotoState(new State_RECOVERING(null, SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                    }
                    break;

                case STATE_EXIT:
                    Log.d(TAG, asrt);
                    // Leaving the state by any path frees the connect queue for the next sensor.
                    deregisterConnectQueue(mBTLEConnectionParams);
                    break;

                case POLL:
                    BluetoothGattClient connectingGatt;
                    synchronized (gattRef) {
                        connectingGatt = gattRef.get();
                    }

                    if (!BluetoothAdapterFactory.getDefaultAdapter().isEnabled(mParent.getContext())) {
                        Log.e(TAG, asrt, "Bluetooth is off");
                        // The gatt may still be null if no client was opened; RECOVERING accepts
                        // null.
                        gotoState(new State_RECOVERING(connectingGatt, SensorConnectionError.BTLE_DISABLED));
                        return;
                    }

                    long sec = iterateStateTime();
                    // Poll 10 leaves the connect queue but keeps connecting. Polls 11 to 59 keep
                    // waiting, logging on every fifth poll, and poll 60 goes to RECOVERING with
                    // BTLE_CONNECT_GATT_TIMEOUT.
                    if (sec == CONNECT_QUEUE_TIMEOUT_SEC) {
                        Log.w(TAG, asrt, "CONNECT_QUEUE timeout, let another sensor connect");
                        deregisterConnectQueue(mBTLEConnectionParams);

                    } else if (sec < CONNECTING_TIMEOUT_SEC) {
                        if (sec % 5 == 0) {
                            Log.v(TAG, asrt, "still connecting...");
                        }

                    } else {
                        Log.e(TAG, asrt, "state timeout");
                        gotoState(
                                new State_RECOVERING(connectingGatt,
                                        SensorConnectionError.BTLE_CONNECT_GATT_TIMEOUT));
                    }
                    break;

                case GATT_CONNECTED:
                    synchronized (gattRef) {
                        gatt = gattRef.get();
                    }
                    // A connect event without a stored client is reported as
                    // BTLE_DISCOVER_SERVICES_FAILURE.
                    if (gatt == null) {
                        Log.e(TAG, asrt, "no gatt");
                        gotoState(
                                new State_RECOVERING(null,
                                        SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        return;
                    }

                    Log.d(TAG, asrt);
                    gotoState(new State_CHECK_REQUEST_BOND(gatt));
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    synchronized (gattRef) {
                        gatt = gattRef.get();
                    }
                    // A disconnect before the connection completes is reported as a GATT connect
                    // failure and is retried through RECOVERING.
                    gotoState(
                            new State_RECOVERING(gatt,
                                    SensorConnectionError.BTLE_CONNECT_GATT_FAILURE));
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    synchronized (gattRef) {
                        gatt = gattRef.get();
                    }
                    // gatt can be null here. DISCONNECTING then skips disconnect() and waits for
                    // its own timeout.
                    gotoState(new State_DISCONNECTING(gatt));
                    break;

                case REQUEST_INTERRUPT:
                    Log.d(TAG, asrt);
                    synchronized (gattRef) {
                        gatt = gattRef.get();
                    }
                    gotoState(
                            new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                case REQUEST_CONNECT:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Optional bonding step between the GATT connect and the MTU request. Every outcome except a
     * disconnect or an interrupt continues to CHECK_REQUEST_MTU.
     */
    private class State_CHECK_REQUEST_BOND extends State {

        final BluetoothGattClient gatt;

        State_CHECK_REQUEST_BOND(BluetoothGattClient gatt) {
            this.gatt = gatt;
        }

        @Override
        public String toString() {
            return "CHECK_REQUEST_BOND";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[BOND << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    // A refused request moves on without waiting. An accepted one is then watched
                    // through the device's bond state on each POLL.
                    if (mRequestBond.get()) {
                        boolean ok = gatt.requestBond();
                        Log.de(TAG, ok, asrt, ">> GATT requestBond", ToString.ok(ok));
                        if (!ok) {
                            gotoState(new State_CHECK_REQUEST_MTU(gatt));
                        }
                    } else {
                        Log.d(TAG, asrt, "no BOND needed");
                        gotoState(new State_CHECK_REQUEST_MTU(gatt));
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    long seconds = iterateStateTime();
                    // Gives up after 30 polls.
                    if (seconds >= CONNECTING_TIMEOUT_SEC / 2) {
                        Log.e(TAG, asrt, "TIMEOUT");
                        gotoState(new State_CHECK_REQUEST_MTU(gatt));
                    } else if (seconds % 5 == 0) {
                        Log.v(TAG, asrt, "still requesting bond...");
                    }

                    // The device is the current mustLock.device, which may be the one promoted by
                    // pre-discovery. BONDING keeps waiting. BONDED is logged as success and any
                    // other value as failure; both move on to the MTU step.
                    int bondState = getBluetoothDeviceBondState();
                    if (bondState != BluetoothDeviceBondState.BONDING) {
                        if (bondState == BluetoothDeviceBondState.BONDED) {
                            Log.v(TAG, "Bonding successful!");
                        } else {
                            Log.e(TAG, "Bonding failed");
                        }
                        gotoState(new State_CHECK_REQUEST_MTU(gatt));
                    }
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCONNECTING(gatt));
                    break;

                case REQUEST_INTERRUPT:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt,
                                    SensorConnectionError.BTLE_CONNECTION_LOST));
                    break;

                // A bond response event moves straight on to the MTU step.
                case GATT_BOND_RSP_RCVD:
                    Log.d(TAG, asrt);
                    gotoState(new State_CHECK_REQUEST_MTU(gatt));
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Optional MTU request. The response, a refused request or a 30-poll timeout all continue to
     * service discovery, so a larger MTU is never needed to connect.
     */
    private class State_CHECK_REQUEST_MTU extends State {

        final BluetoothGattClient gatt;

        State_CHECK_REQUEST_MTU(BluetoothGattClient gatt) {
            this.gatt = gatt;
        }

        @Override
        public String toString() {
            return "CHECK_REQUEST_MTU";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[MTU << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    if (mRequestMtu.get()) {
                        // The resulting size is not stored here. onMaxPacketSizeChanged only turns
                        // the callback into GATT_MTU_RSP_RCVD, and validatedMaxPacketSize changes
                        // only through setValidatedMaxPacketSize.
                        boolean ok = gatt.requestMtu(512);
                        Log.de(TAG, ok, asrt, ">> GATT requestMtu", ToString.ok(ok));
                        if (!ok) {
                            gotoState(new State_DISCOVERING_SERVICES(gatt));
                        }
                    } else {
                        Log.d(TAG, asrt, "no MTU needed");
                        gotoState(new State_DISCOVERING_SERVICES(gatt));
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    long seconds = iterateStateTime();
                    if (seconds >= CONNECTING_TIMEOUT_SEC / 2) {
                        Log.e(TAG, asrt, "TIMEOUT");
                        gotoState(new State_DISCOVERING_SERVICES(gatt));
                    } else if (seconds % 5 == 0) {
                        Log.v(TAG, asrt, "still requesting mtu...");
                    }
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCONNECTING(gatt));
                    break;

                case REQUEST_INTERRUPT:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case GATT_SERVICES_DISCOVERED:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt,
                                    SensorConnectionError.BTLE_CONNECTION_LOST));
                    break;

                case GATT_BOND_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                // Delivered whether or not the MTU change succeeded, because the callback does not
                // pass success on.
                case GATT_MTU_RSP_RCVD:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCOVERING_SERVICES(gatt));
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Finds the characteristics, records them in mustLock.charTypes, queues the notification
     * setups and reads, tells Parent, and moves to CONNECTED.
     */
    private class State_DISCOVERING_SERVICES extends State {

        final BluetoothGattClient gatt;
        /**
         * Fixed at construction from the configured refresh mode and the charChangeImminent flag.
         */
        final boolean refreshGattCache;

        /**
         * 1 for the first discovery request and 2 after the refresh fallback; used only in the
         * tracked event label.
         */
        int phase = 1;

        State_DISCOVERING_SERVICES(BluetoothGattClient gatt) {
            this.gatt = gatt;

            BTLEGattCfg.BTLEGattCfgGattRefreshMode mode;
            boolean charChangeImminent;

            // The flag is read and cleared together under the lock, so a concurrent
            // setCharChangeImminent call is either consumed here or kept for the next discovery.
            synchronized (mustLock) {
                charChangeImminent = mustLock.charChangeImminent;
                mustLock.charChangeImminent = false; // Applies to this one refresh only
            }
            mode = mCfg.getBtleGattRefreshMode();

            Log.v(TAG, "State_DISCOVERING_SERVICES charChangeImminent=" + charChangeImminent, "refreshGattCacheMode=" + mode);

            // REFRESH_ON_DFU_IMMINENT_CONNECT with the flag set gives true. The same mode without
            // the flag, and any mode not listed, gives false.
            switch (mode) {
                default:
                    refreshGattCache = false;
                    break;

                case REFRESH_EVERY_CONNECT:
                    refreshGattCache = true;
                    break;

                case REFRESH_ON_DFU_IMMINENT_CONNECT:
                    refreshGattCache = charChangeImminent;
                    break;
            }
        }

        @Override
        public String toString() {
            return "DISCOVERING";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[DISCOVERING << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);

                    // Has already been discovered so don't need to prompt a re-discover
                    Set<Integer> charTypes = gatt.getCharTypes();
                    // Types already known to the client skip discoverServices entirely and reach
                    // CONNECTED within this entry.
                    int charTypesSize = charTypes.size();

                    if (charTypesSize > 0) {
                        Log.w(TAG, asrt, charTypesSize, "chars already found in", this);

                        // mustLock.charTypes is filled before queuing, because queueRead refuses
                        // types missing from it. The queued commands survive the following
                        // transition because its target is CONNECTED.
                        synchronized (mustLock) {
                            mustLock.charTypes.clear();
                            mustLock.charTypes.addAll(charTypes);
                        }

                        setupReadAndNotifications(gatt, charTypes);

                        // Called directly, not posted, and before the move to CONNECTED, so Parent
                        // sees the types while the machine still reports CONNECTING.
                        mParent.onCharacteristicsDiscovered(charTypes);
                        gotoState(new State_CONNECTED(gatt));

                        trackEvent("charsExist");
                        return;
                    }

                    // A false return goes to RECOVERING at once, without waiting for a callback.
                    boolean ok = gatt.discoverServices(refreshGattCache);
                    Log.ve(TAG, ok, ">> GATT discoverServices refresh=" + refreshGattCache, ToString.ok(ok));
                    if (!ok) {
                        gotoState(
                                new State_RECOVERING(gatt,
                                        SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        trackEvent("reqFailed");
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    long seconds = iterateStateTime();
                    // With refresh, poll 10 repeats the request without refresh and sets phase 2,
                    // and poll 20 gives up with BTLE_DISCOVER_SERVICES_TIMEOUT. Without refresh,
                    // only the poll 20 timeout applies.
                    if (seconds >= CONNECTING_TIMEOUT_SEC / 3) {
                        Log.e(TAG, asrt, "TIMEOUT in", this);
                        gotoState(
                                new State_RECOVERING(gatt,
                                        SensorConnectionError.BTLE_DISCOVER_SERVICES_TIMEOUT));
                        trackEvent("timeout20");

                    } else if (refreshGattCache && seconds == CONNECTING_TIMEOUT_SEC / 6) {
                        Log.e(TAG, asrt, "refresh TIMEOUT, revert to normal discovery in", this);
                        boolean ok2 = gatt.discoverServices(false);
                        Log.ve(TAG, ok2, ">> GATT discoverServices refresh=false", ToString.ok(ok2));
                        phase = 2;

                    } else if (seconds % 5 == 0) {
                        Log.v(TAG, asrt, "still discovering...");
                    }
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCONNECTING(gatt));
                    trackEvent("disconnect");
                    break;

                case REQUEST_INTERRUPT:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
                    trackEvent("interrupt");
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case GATT_SERVICES_DISCOVERED:
                    Log.d(TAG, asrt);

                    // args[0] is the Boolean success flag posted by onServicesDiscovered.
                    boolean result = (Boolean) args[0];
                    if (result) {
                        charTypes = gatt.getCharTypes();
                        charTypesSize = charTypes.size();

                        Log.v(TAG, asrt, charTypesSize, "characteristics found in", this);

                        // A successful discovery that finds no characteristics still reaches
                        // CONNECTED, but leaves mustLock.charTypes unchanged and does not call
                        // onCharacteristicsDiscovered.
                        if (charTypesSize > 0) {
                            synchronized (mustLock) {
                                mustLock.charTypes.clear();
                                mustLock.charTypes.addAll(charTypes);
                            }

                            setupReadAndNotifications(gatt, charTypes);

                            mParent.onCharacteristicsDiscovered(charTypes);
                        }

                        gotoState(new State_CONNECTED(gatt));
                        trackEvent("success");

                    } else {
                        gotoState(
                                new State_RECOVERING(gatt,
                                        SensorConnectionError.BTLE_DISCOVER_SERVICES_FAILURE));
                        trackEvent("rspFailed");
                    }
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt,
                                    SensorConnectionError.BTLE_CONNECTION_LOST));
                    trackEvent("disconnected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }

        /**
         * Sends one tracked event keyed by sensor type, with a value built as event-phase-mode.
         * For example, a successful first discovery without refresh gives success-1-normal, and a
         * timeout after the fallback gives timeout20-2-refresh.
         */
        private void trackEvent(String event) {
            String product = "" + mParent.getProductType().getSensorType();
            String refresh = refreshGattCache ? "refresh" : "normal";
            String disc = event + "-" + phase;
            String act = disc + "-" + refresh;

            Log.v(TAG, "trackEvent", act, "in", this);

            List<PairNonNull<String, String>> customValues = new ArrayList<>();
            customValues.add(new PairNonNull<>(product, act));
            Log.trackEvent("BTLE-DiscoverServices", customValues);
        }
    }

    /**
     * Reports the error, tears down the failed client, and waits before restarting the sequence at
     * WAIT_PRE_DISCOVERY. A lost or failed connection is therefore retried without a new connect()
     * call.
     */
    private class State_RECOVERING extends State {

        final BluetoothGattClient deadGatt;

        final int recoveryTimeSec;

        /**
         * The error reaches Parent during construction, with mustLock held, before the old state's
         * exit and this state's entry run.
         */
        State_RECOVERING(BluetoothGattClient deadGatt, SensorConnectionError errorCode) {
            this.deadGatt = deadGatt;

            // After interrupt(), this instance waits 2 polls; later recoveries wait 6, because the
            // value in mustLock is put back here.
            synchronized (mustLock) {
                recoveryTimeSec = mustLock.recoveryTimeSec;
                mustLock.recoveryTimeSec = RECOVERY_TIMEOUT_SEC; // Back to the default
            }

            mParent.onSensorConnectionError(errorCode);
        }

        @Override
        public String toString() {
            return "RECOVERING";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[RECOVERING << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);
                    // Both disconnect and close are called, so the next CONNECTING opens a new
                    // client instead of reusing this one.
                    if (deadGatt != null) {
                        deadGatt.disconnect();
                        deadGatt.close();
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    long seconds = iterateStateTime();
                    if (seconds >= recoveryTimeSec) {
                        Log.v(TAG, asrt, "RECOVERY COMPLETE");
                        gotoState(new State_WAIT_PRE_DISCOVERY());
                    }
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    // The gatt was already closed on entry, so DISCONNECTED receives null.
                    gotoState(new State_DISCONNECTED(null));
                    break;

                // A late disconnect callback, repeated interrupts and discovery hits are ignored
                // while recovering.
                case GATT_DISCONNECTED:
                case REQUEST_INTERRUPT:
                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }

    }

    /**
     * The only state that exposes its gatt, so queued commands are sent only here. A lost link or
     * an interrupt goes to RECOVERING, which reconnects without a new connect().
     */
    private class State_CONNECTED extends State {

        final BluetoothGattClient gatt;

        State_CONNECTED(BluetoothGattClient gatt) {
            this.gatt = gatt;
        }

        @Override
        public String toString() {
            return "CONNECTED";
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        BluetoothGattClient getConnectedGatt() {
            return gatt;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.CONNECTED;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[CONNECTED << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);

                    ProductType productType = mBTLEConnectionParams.getProductType();
                    // Every product that is not an ELEMNT, and the ELEMNT MINI, asks the client
                    // for the 1M PHY on entry.
                    if (!productType.isElemnt() || productType == ProductType.WAHOO_ELEMNT_MINI) {
                        // ELEMNT products other than the MINI keep their current PHY
                        gatt.setPreferredPhy1M();
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    // One is added so the log falls on whole minutes: the 59th POLL gives 60 and
                    // logs connected for 60 sec.
                    long seconds = iterateStateTime() + 1;
                    if (seconds % 60 == 0) {
                        Log.v(TAG, asrt, "connected for", seconds, "sec");
                    }
                    break;

                case DISCOVERY_RESULT_RCVD:
                    break;

                case REQUEST_DISCONNECT:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCONNECTING(gatt));
                    break;

                case REQUEST_INTERRUPT:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt, SensorConnectionError.BTLE_INTERUPTED));
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    gotoState(
                            new State_RECOVERING(gatt,
                                    SensorConnectionError.BTLE_CONNECTION_LOST));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Asks the client to disconnect and waits at most 10 polls for confirmation. Either way
     * DISCONNECTED then closes the client, if there is one. No wake lock is held here.
     */
    private class State_DISCONNECTING extends State {

        final BluetoothGattClient gatt;

        State_DISCONNECTING(BluetoothGattClient gatt) {
            this.gatt = gatt;
        }

        @Override
        public String toString() {
            return "DISCONNECTING";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTING;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[DISCONNECTING << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);
                    if (gatt != null) {
                        gatt.disconnect();
                    }
                    break;

                case STATE_EXIT:
                    break;

                case POLL:
                    long seconds = iterateStateTime();

                    if (seconds >= DISCONNECTING_TIMEOUT_SEC) {
                        Log.e(TAG, asrt, "TIMEOUT");
                        gotoState(new State_DISCONNECTED(gatt));

                    } else if (seconds % 5 == 0) {
                        Log.v(TAG, asrt, "still disconnecting...");
                    }
                    break;

                case GATT_DISCONNECTED:
                    Log.d(TAG, asrt);
                    gotoState(new State_DISCONNECTED(gatt));
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                case DISCOVERY_RESULT_RCVD:
                // Repeated disconnect requests and discovery hits are ignored while the disconnect
                // is in progress.
                case REQUEST_DISCONNECT:
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    /**
     * Final state: it closes any client handed to it and shuts the worker thread down, and no
     * event leads out of it.
     */
    private class State_DISCONNECTED extends State {

        BluetoothGattClient deadGatt;

        State_DISCONNECTED(BluetoothGattClient deadGatt) {
            this.deadGatt = deadGatt;
        }

        @Override
        public String toString() {
            return "DISCONNECTED";
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        SensorConnectionState getSensorConnectionState() {
            return SensorConnectionState.DISCONNECTED;
        }

        @Override
        void handleEvent(Event event, Object... args) {
            String asrt = "[DISCONNECTED << " + event + "]";

            switch (event) {
                case STATE_ENTRY:
                    Log.d(TAG, asrt);
                    if (deadGatt != null) {
                        deadGatt.close();
                        deadGatt = null;
                    }

                    // The stop is delayed 3000 ms so that runnables already queued on the worker
                    // thread still run. These include the DISCONNECTED notification that
                    // handleEvent posts after this entry returns.
                    mWorkerThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWorkerThread.stop();
                        }
                    }, 3000);

                    break;

                case STATE_EXIT:
                    break;

                case DISCOVERY_RESULT_RCVD:
                case REQUEST_DISCONNECT:
                    break;

                case REQUEST_CONNECT:
                case GATT_CONNECTED:
                case GATT_DISCONNECTED:
                case GATT_SERVICES_DISCOVERED:
                case GATT_MTU_RSP_RCVD:
                case GATT_BOND_RSP_RCVD:
                // POLL is unexpected because gotoState stops the poller on entering this state.
                case POLL:
                case REQUEST_INTERRUPT:
                    Log.e(TAG, asrt, "unexpected");
                    break;

                default:
                    Log.assert_(asrt);
                    break;
            }
        }
    }

    private class MustLock {

        /**
         * Starts as the params' device; WAIT_PRE_DISCOVERY replaces it with each discovery hit.
         */
        BluetoothDevice device;

        /**
         * Types from the latest discovery that found any. queueRead and queueWrite check against
         * this set.
         */
        final Set<Integer> charTypes = new HashSet<>();

        MustLock(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Current state, starting at NULL and replaced only in gotoState.
         */
        State state = new State_NULL();

        // Cleared when the next service discovery starts
        boolean charChangeImminent = false;

        /**
         * Polls that the next RECOVERING waits; interrupt() shortens it for one recovery.
         */
        int recoveryTimeSec = RECOVERY_TIMEOUT_SEC;

        /**
         * 0 means no size has been validated yet.
         */
        int validatedMaxPacketSize = 0;
    }

    /**
     * Passes scan hits to the state machine as DISCOVERY_RESULT_RCVD. Only WAIT_PRE_DISCOVERY acts
     * on them; every other state ignores them.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams) {
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceChanged(ConnectionParams connectionParams) {
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
            // Ignore
        }

        @Override
        public String toString() {
            return "DiscoveryListener [" + TAG + "]";
        }

        /**
         * Handles the discovery result that has hit.
         */
        private void handleDiscoveryResult(ConnectionParams params) {
            // Hits that are not BTLE are dropped.
            if (!(params instanceof BTLEConnectionParams)) {
                return;
            }

            final BTLEConnectionParams hitParams = (BTLEConnectionParams) params;

            String ourBtAddr = mBTLEConnectionParams.getBtAddress();

            // A hit matches by Bluetooth address, or, when our product type isWahoo, by an equal
            // advertised name even at a different address. The name match lets a device at another
            // address replace the one in mustLock.
            if (hitParams.getBtAddress().equals(ourBtAddr)) {
                Log.d(TAG, "<< DiscoveryListener handleDiscoveryResult mach match");
                handleEvent(Event.DISCOVERY_RESULT_RCVD, params);
                return;

            } else {
                String ourName = mBTLEConnectionParams.getBtleAdvName();
                String hitName = hitParams.getBtleAdvName();

                if (hitName.equals(ourName) && mBTLEConnectionParams.getProductType().isWahoo()) {
                    Log.d(TAG, "<< DiscoveryListener handleDiscoveryResult name match (wahoo)");
                    handleEvent(Event.DISCOVERY_RESULT_RCVD, params);
                    return;
                }
            }
        }
    };

    /**
     * Turns GATT client callbacks into events or command responses. Connection, service discovery
     * and MTU results become state machine events on the worker thread. Read, write, descriptor
     * and RSSI results go straight to BTLECmdQueue by command id, on the thread that delivers the
     * callback.
     */
    private final BluetoothGattClientCallback mBluetoothGattClientCallback = new BluetoothGattClientCallback() {

        @Override
        public void onConnectionStateChanged(boolean success, final boolean connected) {
            // Only a successful connect is delayed. The listed ELEMNT products get no delay and
            // all other products get getBtleConnectionEventDelayMs; failures and disconnects are
            // posted with a delay of 0.
            int delayMs = 0;
            if (success && connected) {
                ProductType productType = mParent.getProductType();
                switch (productType) {
                    case WAHOO_ELEMNT:
                    case WAHOO_ELEMNT_BOLT:
                    case WAHOO_ELEMNT_RIVAL:
                    case WAHOO_ELEMNT_ROAM:
                    case WAHOO_ELEMNT_ACE:
                        Log.v(TAG, "onConnectionStateChanged disabling connection delay for", productType);
                        break;

                    default:
                        delayMs = mCfg.getBtleConnectionEventDelayMs();
                }
                Log.v(TAG, "<< GATT onConnectionStateChange CONNECTED SUCCESS delaying", delayMs, "ms");
            }
            mWorkerThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.ve(TAG, success, "<< GATT onConnectionStateChanged", ToString.ok(success),
                            "connected=" + connected);
                    // The event depends on connected alone; success affects only the delay and the
                    // logging.
                    if (connected) {
                        handleEvent(Event.GATT_CONNECTED);
                    } else {
                        handleEvent(Event.GATT_DISCONNECTED);
                    }
                }
            }, delayMs);
        }

        @Override
        public void onServicesDiscovered(final boolean success) {
            // success is passed on as the Boolean that DISCOVERING_SERVICES reads from args[0].
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.ve(TAG, success, "<< GATT onServicesDiscovered", ToString.ok(success));

                    handleEvent(Event.GATT_SERVICES_DISCOVERED, success);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final int charType, final byte[] data) {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    mParent.onCharacteristicChanged(charType, data);
                }
            });
        }

        @Override
        public void onCharacteristicRead(boolean success, int charType,
                                         byte[] data) {
            String cmdId = createReadId(charType);
            // Pairs with the READ- id from queueRead; data becomes the response object given to
            // onCmdRspOk.
            BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, data);
        }

        @Override
        public void onCharacteristicWrite(boolean success, int charType) {
            String cmdId = createWriteId(charType);
            // No response data is passed for writes.
            BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, null);
        }

        @Override
        public void onDescriptorWrite(boolean success, int charType, int descriptor) {
            String cmdId = createDescriptorWriteId(charType, descriptor);
            BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, null);
        }

        @Override
        public void onMaxPacketSizeChanged(final boolean success, final int maxPacketSize) {
            // maxPacketSize is only logged; the event carries neither the size nor success.
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.ve(TAG, success, "<< GATT onMaxPacketSizeChanged", ToString.ok(success), maxPacketSize);
                    handleEvent(Event.GATT_MTU_RSP_RCVD);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(boolean success, int rssi) {
            String cmdId = createReadRssiId();
            BTLECmdQueue.onCmdRsp(mBTLEConnectionParams, cmdId, success, rssi);
        }
    };

    /**
     * Queues, for each discovered characteristic, at most one notification or indication setup and
     * at most one read, then one RSSI read for the connection. Called after mustLock.charTypes has
     * been filled, since queueRead rejects unknown types.
     */
    private void setupReadAndNotifications(BluetoothGattClient gatt, Set<Integer> charTypes) {
        ProductType productType = mParent.getProductType();

        // Indication takes precedence when a type requires both indication and notification.
        for (Integer charType : charTypes) {
            // Setup flags: 0 enables indications, 1 enables notifications
            if (BluetoothCharacteristicType.requiresIndicate(charType)) {
                queueSetupNotification(charType, 0);

            } else if (BluetoothCharacteristicType.requiresNotification(charType, productType)) {
                queueSetupNotification(charType, 1);
            }

            // A read is queued only when both the client and the characteristic type allow
            // reading.
            if (gatt.supportsRead(charType) && BluetoothCharacteristicType.supportsRead(charType)) {
                queueRead(charType);
            }
        }

        // Parent receives the signal strength through onReadRemoteRssi once this read succeeds.
        queueReadRssi();
    }
}
