/*
 * Wraps one BaseDevice, built by a factory from the connection parameters, and relays its events.
 * State changes are deduplicated under a lock, then posted to the listeners on a handler and
 * reported directly to the parent observer. Errors, new capabilities and pre-discovery results are
 * only posted to the listeners, while discovery calls pass to the parent. Queries forward to the
 * device or its ConnectionParams, and once a disconnected state has been delivered the listener
 * set is emptied.
 */
package com.ralrevio.connector.conn.connections;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.BaseDeviceFactory;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SensorConnectionImplem implements SensorConnection {

    /**
     * The instance is both the monitor and the holder of the field it guards; lastConnectionState
     * is read and written only inside synchronized blocks on it.
     */
    private static class MustLock {

        // Current state of this SensorConnection
        SensorConnectionState lastConnectionState = SensorConnectionState.DISCONNECTED;

    }

    private final Log.LogTag TAG;

    private final MustLock mustLock = new MustLock();

    private final Context mContext;

    /**
     * Every listener callback is posted here and run later by this handler, never inline within
     * the device callback.
     */
    private final Handler mCallbackHandler = Handler.main("SensorConnection");

    /**
     * Receives state changes and disconnect requests, and serves discovery requests on the
     * device's behalf.
     */
    private final Observer mParent; // SensorConnectionSet

    private final BaseDevice mDevice;

    // Listeners
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    /**
     * Order matters: the parent and the first listener are set before the device is built, and
     * mDevice is assigned before init, so callbacks fired during init can reach the listeners, the
     * parent and getDevice. The mBaseDeviceObserver field is declared further down, but as an
     * instance initializer it is already set when this body runs.
     */
    public SensorConnectionImplem(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxProfile, int trackStatusPeriod,
            Observer parent, Listener listener) {
        TAG = new Log.LogTag("SensorConnection", connectionParams.getLogPrefix());
        mContext = context;
        mParent = parent;

        // A null listener is skipped; more listeners can be added later through addListener.
        if (listener != null) {
            addListener(listener);
        }

        mDevice = BaseDeviceFactory.create(context, connectionParams, cruxProfile, trackStatusPeriod, mBaseDeviceObserver);
        mDevice.init();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    // ////////////////////////////////////////////////////////////
    // BaseDevice.Observer
    // ////////////////////////////////////////////////////////////

    private final BaseDevice.Observer mBaseDeviceObserver = new BaseDevice.Observer() {
        @Override
        public void onDeviceConnectionStateChanged(BaseDevice device,
                final SensorConnectionState newState) {
            Log.v(TAG, "<< BaseDevice onDeviceConnectionStateChanged", device, newState);

            // Compare and set happen under the lock, but the callbacks run after it is released,
            // so listener and parent code never runs while holding it. A repeated state, such as
            // DISCONNECTED reported while already DISCONNECTED, produces no callbacks.
            boolean update = false;
            synchronized (mustLock) {
                if (mustLock.lastConnectionState != newState) {
                    Log.v(TAG, "onDeviceConnectionStateChanged from", mustLock.lastConnectionState,
                            "to", newState);
                    mustLock.lastConnectionState = newState;
                    update = true;
                }
            }

            if (update) {
                // The runnable captures newState, so listeners see the value from this call even
                // if a newer state has been stored since.
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inform the clients
                        for (Listener listener : mListeners) {
                            listener.onSensorConnectionStateChanged(
                                    SensorConnectionImplem.this,
                                    newState
                            );
                        }

                        // Cleanup if disconnected
                        if (newState.isDisconnected()) {
                            // Clearing happens after the loop in the same runnable, so each
                            // listener still receives the disconnected state; after that, clients
                            // must add themselves again.
                            Log.v(TAG, "onDeviceConnectionStateChanged disconnected, clearing "
                                    + "listeners");
                            mListeners.clear();
                        }
                    }
                });

                // The parent is told directly on the reporting thread, not through the handler, so
                // the set can drop this connection before the listeners have been notified.
                mParent.onSensorConnectionStateChanged(SensorConnectionImplem.this, newState);
            }
        }

        @Override
        public void onDeviceError(BaseDevice device, final SensorConnectionError sensorConnectionError) {
            // Errors are not deduplicated and do not change the cached state; each one is posted
            // to the listeners.
            Log.w(TAG, "<< BaseDevice onDeviceError", sensorConnectionError);

            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onSensorConnectionError(SensorConnectionImplem.this,
                                sensorConnectionError);
                    }
                }
            });
        }

        @Override
        public void onNewCapabilityDetected(BaseDevice device, final CapabilityType capabilityType) {
            Log.v(TAG, "<< BaseDevice onNewCapabilityDetected", capabilityType);
            // The type is recorded in the ConnectionParams, the source getCapabilities reads from,
            // before the listeners are notified.
            getConnectionParams().registerCapability(mContext, capabilityType);

            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onNewCapabilityDetected(SensorConnectionImplem.this, capabilityType);
                    }
                }
            });
        }

        @Override
        public void onPreDiscoveryResultReceived(BaseDevice device, final ConnectionParams params) {
            Log.v(TAG, "<< BaseDevice onPreDiscoveryResultReceived", device, params);

            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : mListeners) {
                        listener.onPreDiscoveryResultReceived(SensorConnectionImplem.this, params);
                    }
                }
            });
        }

        @Override
        public boolean isDiscovering(NetworkType netType) {
            // The three discovery methods pass straight to the parent set, with no locking or
            // posting.
            return mParent.isDiscovering(netType);
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                NetworkType... netTypes) {
            return mParent.startDiscovery(discoveryListener, netTypes);
        }

        @Override
        public void stopDiscovery(DiscoveryListener discoveryListener) {
            mParent.stopDiscovery(discoveryListener);
        }

    };

    // ////////////////////////////////////////////////////////////
    // SensorConnection
    // ////////////////////////////////////////////////////////////

    @Override
    public SensorConnectionState getConnectionState() {
        // Reads the device's live state, which can differ from the cached lastConnectionState
        // until the device's callback has run.
        return getDevice().getConnectionState();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return getDevice().getConnectionState() == SensorConnectionState.CONNECTED;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ConnectionParams
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public ConnectionParams getConnectionParams() {
        // Parameters are not stored here; each accessor below goes through the device, so it
        // reflects whatever the device holds.
        return getDevice().getConnectionParams();
    }

    @Override
    public NetworkType getNetworkType() {
        return getConnectionParams().getNetworkType();
    }

    @Override
    public String getId() {
        return getConnectionParams().getId();
    }

    @Override
    public String getDeviceName() {
        return getConnectionParams().getName();
    }

    @Override
    public ProductType getProductType() {
        return getDevice().getProductType();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Capabilities
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public Collection<CapabilityType> getCapabilities() {
        // Reads the capability types registered in the ConnectionParams, which needs the context.
        return getConnectionParams().getCapabilities(mContext);
    }

    @Override
    public Collection<CapabilityType> getCurrentCapabilityTypes() {
        return getDevice().getCurrentCapabilityTypes();
    }

    @Override
    public Collection<CapabilityType> getCurrentCapabilities() {
        // Same result as getCurrentCapabilityTypes.
        return getCurrentCapabilityTypes();
    }

    @Override
    public Capability getCurrentCapability(CapabilityType capabilityType) {
        return getDevice().getCurrentCapability(capabilityType);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Rssi
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public int getRssi() {
        return getDevice().getRssi();
    }

    @Override
    public boolean sendGetRssi() {
        return mDevice.sendGetRssi();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public void disconnect() {
        Log.v(TAG, "disconnect");

        // The device is told first, then the parent removes this connection at once; a later
        // DISCONNECTED state from the device then finds it already removed.
        mDevice.disconnect();
        mParent.onDeviceDisconnectRequested(this);
    }

    @Override
    public void interrupt(String reason) {
        Log.v(TAG, "interrupt", reason);

        // Does not notify the parent; removal waits for the device to report a disconnected state.
        mDevice.interrupt(reason);
    }

    @Override
    public void toJson(JsonWriter jsonWriter, boolean sensorData) throws IOException {
        jsonWriter.put("tag", TAG.toString());
        jsonWriter.put("device", mDevice, sensorData);

        // The reported state is the cached value from the last state change, read under the lock
        // because device callbacks write it.
        synchronized (mustLock) {
            jsonWriter.put("connectionState", mustLock.lastConnectionState);
        }
    }

    @Override
    public BaseDevice getDevice() {
        return mDevice;
    }

    @Override
    public String toString() {
        // The name comes from the device's ConnectionParams.
        return "SensorConnection [name=" + getDeviceName() + "]";
    }

}
