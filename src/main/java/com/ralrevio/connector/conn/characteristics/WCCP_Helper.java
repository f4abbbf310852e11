/*
 * Runs a connection confirmation handshake with the device over its connection control point and
 * reports progress to listeners. requestConfirmation takes exclusive mode, stores the request
 * details in MustLock, starts a watchdog and writes the Init request. processPacket then advances
 * one step per response: Init, app UUID, device name, app name, confirm. At each step it checks
 * the device's connection id. Once the device says it awaits the user, the watchdog stops, and a
 * later confirm packet ends the procedure as accepted or rejected. doStateChange records state and
 * error, and on terminal states also stops the watchdog and releases exclusive mode before
 * notifying listeners on the callback handler.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionAppNamePacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionAppUuidPacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionConfirmPacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionDeviceNamePacket;
import com.ralrevio.connector.packets.wccp.WCCPR_ConnectionInitPacket;
import com.ralrevio.connector.packets.wccp.WCCP_ConnectionConfirmPacket;
import com.ralrevio.connector.packets.wccp.WCCP_PingPacket;
import com.ralrevio.connector.packets.wccp.WCCP_ShutdownPacket;
import com.ralrevio.connector.util.Features;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This characteristic Helper runs the confirmed connection procedure with the device.
 */
public class WCCP_Helper extends ControlPointHelper implements ConfirmConnection {

    /**
     * One key is used for the watchdog poller and for requestExclusiveMode and
     * releaseExclusiveMode, tying both to this procedure.
     */
    private static final String EXCLUSIVE_MODE_ID = "WCCP_Helper"; 

    private static final int WATCHDOG_POLL_PERIOD_MS = 1000;

    /**
     * Longest wait allowed for one handshake response; every step that advances resets the poll
     * count, so the limit applies per step, not to the whole procedure.
     */
    private static final int MESSAGE_TIMEOUT_MS = 30000;

    private final CopyOnWriteArraySet<Listener> mListeners;

    /**
     * Monitor guarding all handshake state. processPacket, the watchdog and the getters
     * synchronize on it, and doStateChange can re-enter it from those paths because Java monitors
     * are reentrant.
     */
    private final MustLock lock = new MustLock();

    /**
     * Each poll fails the procedure with TIMEOUT once the count since the last reset passes the
     * limit. It stops itself if it fires while no procedure is running.
     */
    private final RunPoller mWatchDog = RunPoller.main(WATCHDOG_POLL_PERIOD_MS, EXCLUSIVE_MODE_ID, new Runnable() {

        @Override
        public void run() {
            synchronized (lock) {
                if (lock.running()) {
                    // With polls every 1000 ms, a step with no response fails on the first poll
                    // after more than 30000 ms have been counted since the last resetPollCount.
                    if (mWatchDog.getPollCountMs() > MESSAGE_TIMEOUT_MS) {
                        Log.e(TAG, "onPoll TIMEOUT");
                        doStateChange(State.FAILED, Error.TIMEOUT);
                    }
                } else {
                    Log.e(TAG, "onPoll unexpected poll while not running");
                    mWatchDog.stop();
                }
            }
        }
    });

    public WCCP_Helper(Observer observer) {
        super(observer, BluetoothCharacteristicType.WAHOO_CONNECTION_CONTROL_POINT,  "WCCP_Helper");
        mListeners = new CopyOnWriteArraySet<Listener>();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public String getAppName() {
        synchronized (lock) {
            return lock.appName;
        }
    }

    @Override
    public UUID getAppUuid() {
        synchronized (lock) {
            return lock.appUuid;
        }
    }

    @Override
    public String getDeviceName() {
        synchronized (lock) {
            return lock.deviceName;
        }
    }

    @Override
    public Error getLastError() {
        synchronized (lock) {
            return lock.error;
        }
    }

    @Override
    public Role getRole() {
        synchronized (lock) {
            return lock.role;
        }
    }

    @Override
    public State getState() {
        synchronized (lock) {
            return lock.state;
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The ConfirmConnection capability is offered as soon as the device connects, before any
        // handshake has run.
        registerCapability(Capability.CapabilityType.ConfirmConnection);
    }

    @Override
    public void processPacket(Packet packet) {
        synchronized (lock) {
            switch (packet.getPacketType()) {

                // The device's final answer after the user decides. It is handled whether or not a
                // procedure is running. A connection id differing from the one saved from the Init
                // response fails the procedure.
                case Packet.PacketType.WCCP_ConnectionConfirmPacket: {
                    WCCP_ConnectionConfirmPacket confirm = (WCCP_ConnectionConfirmPacket) packet;
                    if (confirm.getConnectionId() == lock.connectionId) {
                        WCCP_ConnectionConfirmPacket.Result result = confirm.getResult();
                        Log.d(TAG, "processPacket", packet.getPacketType(), result);
                        if (result == WCCP_ConnectionConfirmPacket.Result.SUCCESS) {
                            // ACCEPTED also makes doStateChange call onUserAccept on each
                            // listener.
                            doStateChange(State.ACCEPTED, null);
                        } else if (result == WCCP_ConnectionConfirmPacket.Result.APP_CONNECTED) {
                            // APP_CONNECTED is ignored
                        } else {
                            // Any other result is a rejection
                            doStateChange(State.REJECTED, null);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packet.getPacketType(), "MISMATCH", lock.connectionId, confirm.getConnectionId());
                        doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                    }
                    break;
                }
                
                case Packet.PacketType.WCCP_PingPacket: 
                    // Pings are answered immediately in any state.
                    executeWriteCommand(WCCP_PingPacket.encodePingRsp(), Packet.PacketType.WCCP_PingPacket);
                    break;

                // The Init response is the only step that takes the connection id from the device
                // rather than checking it. A failed response code ends the procedure with
                // DEVICE_ERROR.
                case Packet.PacketType.WCCPR_ConnectionInitPacket: {
                    if (lock.running()) {
                        WCCPR_ConnectionInitPacket rsp = (WCCPR_ConnectionInitPacket) packet;
                        if (rsp.getRspCode().success()) {
                            lock.connectionId = rsp.getConnectionId();
                            Log.d(TAG, "processPacket saving connectionId", lock.connectionId);
                            // Continue with the connection confirmation process
                            // by setting the app UUID
                            sendSetConnectionAppUuid(lock.connectionId, lock.appUuid);
                            // Each advancing step resets the watchdog count, giving the next
                            // response a fresh timeout window.
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packet.getPacketType(), "FAILED", rsp.getRspCode());
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        // A response arriving while no procedure runs is logged and otherwise
                        // ignored, leaving state untouched.
                        Log.e(TAG, "processPacket", packet.getPacketType(), "UNEXPECTED");
                    }
                    break;
                }

                // The app name is the last field sent, and its response triggers the confirm
                // request. Only the connection id is checked here, not a response code.
                case Packet.PacketType.WCCPR_ConnectionAppNamePacket: {
                    if (lock.running()) {
                        WCCPR_ConnectionAppNamePacket rsp = (WCCPR_ConnectionAppNamePacket) packet;
                        if (rsp.getConnectionId() == lock.connectionId) {
                            // Continue with the connection confirmation process
                            sendConnectionConfirm(lock.connectionId);
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packet.getPacketType(), "MISMATCH", lock.connectionId, rsp.getConnectionId());
                            doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packet.getPacketType(), "UNEXPECTED");
                    }
                    break;
                }               

                // A failed response code ends the procedure with DEVICE_ERROR before the id is
                // compared; otherwise the device name is sent next.
                case Packet.PacketType.WCCPR_ConnectionAppUuidPacket: {
                    if (lock.running()) {
                        WCCPR_ConnectionAppUuidPacket rsp = (WCCPR_ConnectionAppUuidPacket) packet;
                        if (rsp.getRspCode().success()) {
                            if (rsp.getConnectionId() == lock.connectionId) {
                                // Continue with the connection confirmation process
                                // by setting the device name
                                sendSetConnectionDeviceName(lock.connectionId, lock.deviceName);
                                mWatchDog.resetPollCount();
                            } else {
                                Log.e(TAG, "processPacket", packet.getPacketType(), "MISMATCH", lock.connectionId, rsp.getConnectionId());
                                doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                            }
                        } else {
                            Log.e(TAG, "processPacket", packet.getPacketType(), "FAILED", rsp.getRspCode());
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packet.getPacketType(), "UNEXPECTED");
                    }
                    break;
                }

                // Only the connection id is checked before the app name is sent.
                case Packet.PacketType.WCCPR_ConnectionDeviceNamePacket: {
                    if (lock.running()) {
                        WCCPR_ConnectionDeviceNamePacket rsp = (WCCPR_ConnectionDeviceNamePacket) packet;
                        if (rsp.getConnectionId() == lock.connectionId) {
                            // Continue with the connection confirmation process
                            // by setting the app name
                            sendSetConnectionAppName(lock.connectionId, lock.appName);
                            mWatchDog.resetPollCount();
                        } else {
                            Log.e(TAG, "processPacket", packet.getPacketType(), "MISMATCH", lock.connectionId, rsp.getConnectionId());
                            doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packet.getPacketType(), "UNEXPECTED");
                    }
                    break;
                }
                
                case Packet.PacketType.WCCPR_ConnectionConfirmPacket: {
                    if (lock.running()) {
                        // This means the device is waiting for user confirmation of the connection
                        WCCPR_ConnectionConfirmPacket rsp = (WCCPR_ConnectionConfirmPacket) packet;
                        if (rsp.getRspCode().success()) {
                            if (rsp.getConnectionId() == lock.connectionId) {
                                Log.d(TAG, "processPacket", packet.getPacketType(), "waiting for user confirmation");
                                // With the watchdog stopped, this class puts no time limit on the
                                // user's decision. Only a later confirm packet, or the reset in
                                // onDeviceNotConnected, moves the state on.
                                mWatchDog.stop();
                                doStateChange(State.WAITING_USER_CONFIRMATION, null);
                            } else {
                                Log.e(TAG, "processPacket", packet.getPacketType(), "MISMATCH", lock.connectionId, rsp.getConnectionId());
                                doStateChange(State.FAILED, Error.CONNECTION_ID_MISMATCH);
                            }
                        } else {
                            doStateChange(State.FAILED, Error.DEVICE_ERROR);
                        }
                    } else {
                        Log.e(TAG, "processPacket", packet.getPacketType(), "UNEXPECTED");
                    }
                    break;
                }
                
                default:
                    break;
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns true once the Init request has been issued, not when the handshake ends; the outcome
     * arrives through listener callbacks. Exclusive mode must be granted before any state is
     * touched, and the ADMIN role also needs the feature checked below.
     */
    @Override
    public boolean requestConfirmation(Role role, String deviceName, UUID appUuid, String appName) {
        Log.d(TAG,"requestConfirmation", role, deviceName, appUuid, appName);
        
        // Feature 0 is the ADMIN_CONFIRMED_CONNECTION feature
        if (role == Role.ADMIN && !Features.isEnabled(0)) {
            Log.assert_("ADMIN connection require the ADMIN_CONFIRMED_CONNECTION feature to be enabled");
            return false;
        }
        
        Log.d(TAG,"requestConfirmation requesting exclusive mode...");
        
        if (requestExclusiveMode(EXCLUSIVE_MODE_ID, BluetoothCharacteristicType.WAHOO_CONNECTION_CONTROL_POINT)) {
            synchronized (lock) {
                if (lock.running()) {
                    Log.e(TAG, "requestConfirmation procedure already running");
                    return false;
                }
                
                // The details are saved so requestReconfirmation can replay them. The error is
                // cleared so getLastError does not report a previous run's failure.
                lock.role = role;
                lock.deviceName = deviceName;
                lock.appUuid = appUuid;
                lock.appName = appName;
                lock.error = null;
            }
            
            // The state moves to WAITING_SETUP before the watchdog starts and the Init request is
            // written, so an early response is judged against the new state.
            doStateChange(State.WAITING_SETUP, null);
            mWatchDog.start();
            executeWriteCommand(WCCPR_ConnectionInitPacket.encodeRequest(role), Packet.PacketType.WCCPR_ConnectionInitPacket);
            
            return true;

        } else {
            Log.e(TAG, "requestConfirmation failed to obtain exclusive mode");
            return false;
        }
    }

    /**
     * Replays the role, names and UUID last stored by requestConfirmation, and returns false if
     * any of them is missing. The nested call re-enters the lock already held here.
     */
    @Override
    public boolean requestReconfirmation() {
        Log.d(TAG,"requestReconfirmation");
        
        synchronized (lock) {
            if (lock.role == null || lock.deviceName == null || lock.appUuid == null || lock.appName == null) {
                Log.e(TAG,"requestReconfirmation insufficient data", lock.role, lock.deviceName, lock.appUuid, lock.appName);
                return false;
            }
            return requestConfirmation(lock.role,lock.deviceName, lock.appUuid, lock.appName);
        }
    }
    
    /**
     * Writes a shutdown command and returns whether executeWriteCommand reported success; no state
     * or listener is touched.
     */
    public boolean sendShutdown() {
        Log.d(TAG,"sendShutdown");
        
        return executeWriteCommand(WCCP_ShutdownPacket.encodeRequest(), Packet.PacketType.WCCP_ShutdownPacket).success();
    }

    /**
     * Records the new state and error under the lock. For ACCEPTED, FAILED and REJECTED it also
     * stops the watchdog and releases exclusive mode so a new procedure can be requested.
     * Listeners are then notified on the callback handler, outside the lock, using the final
     * copies of state and error. An unlisted enum constant only logs an assertion.
     */
    private void doStateChange(final State state, final Error error) {
        Log.d(TAG,"doStateChange", state, error);
        
        synchronized (lock) {
            lock.error = error;
            lock.state = state;
            
            switch (state) {
                case ACCEPTED:
                case FAILED:
                case REJECTED:
                    mWatchDog.stop();
                    Log.d(TAG,"doStateChange releasing exclusive mode...");
                    releaseExclusiveMode(EXCLUSIVE_MODE_ID);
                    break;
                case READY:
                case WAITING_SETUP:
                case WAITING_USER_CONFIRMATION:
                    // Do nothing
                    break;
                default:
                    Log.assert_("Unexpected enum constant " + state);
                    break;
            }
        }

        // With no listeners nothing is posted, but the state is still recorded above.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onConfirmationProcedureStateChange(state, error);

                    // ACCEPTED gives each listener two callbacks: the state change, then
                    // onUserAccept.
                    if (state == State.ACCEPTED) 
                        listener.onUserAccept();
                }
            }
        }); 
    }
    
    /**
     * Returns true once the write is issued, whatever the write's own result.
     */
    private boolean sendConnectionConfirm(int connectionId) {
        Log.d(TAG,"sendConnectionConfirm");
        executeWriteCommand(WCCPR_ConnectionConfirmPacket.encodeRequest(connectionId), Packet.PacketType.WCCPR_ConnectionConfirmPacket);
        return true;
    }
    
    /**
     * Returns false without writing when encoding yields null; otherwise returns true after
     * issuing the write. The two helpers below follow the same rule.
     */
    private boolean sendSetConnectionAppName(int connectionId, String name) {
        Log.d(TAG,"sendSetConnectionAppName", name);
        byte value[] = WCCPR_ConnectionAppNamePacket.encodeRequest(connectionId, name);
        if (value == null) return false;
        executeWriteCommand(value, Packet.PacketType.WCCPR_ConnectionAppNamePacket);
        return true;
    }
    
    private boolean sendSetConnectionAppUuid(int connectionId, UUID uuid) {
        Log.d(TAG,"sendSetConnectionAppUuid", uuid);
        byte value[] = WCCPR_ConnectionAppUuidPacket.encodeRequest(connectionId, uuid);
        if (value == null) return false;
        executeWriteCommand(value, Packet.PacketType.WCCPR_ConnectionAppUuidPacket);
        return true;
    }
    
    private boolean sendSetConnectionDeviceName(int connectionId, String name) {
        Log.d(TAG,"sendSetConnectionDeviceName", name);
        byte value[] = WCCPR_ConnectionDeviceNamePacket.encodeRequest(connectionId, name);
        if (value == null) return false;
        executeWriteCommand(value, Packet.PacketType.WCCPR_ConnectionDeviceNamePacket);
        return true;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * On connection loss the state goes straight to READY without a listener callback. The saved
     * connection id and request details are kept, so requestReconfirmation can reuse them later.
     */
    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();

        synchronized (lock) {
            Log.d(TAG, "onDeviceNotConnected resetting confirmed state due to connection loss");
            lock.state = State.READY;
        }
    }

    /**
     * Holds all handshake state; its fields are read and written only inside synchronized(lock).
     */
    private static class MustLock {

        /**
         * Stays -1 until an Init response supplies the device's id; later responses and confirm
         * packets must match it. A new run does not reset it.
         */
        int connectionId = -1;

        State state = State.READY;

        Error error;

        Role role;

        String deviceName;

        UUID appUuid;

        String appName;

        /**
         * Whether a procedure counts as running comes from State.isBusy(). The packet handlers and
         * the watchdog use this to decide whether to act.
         */
        boolean running() {
            return state.isBusy();
        }
    }
}
