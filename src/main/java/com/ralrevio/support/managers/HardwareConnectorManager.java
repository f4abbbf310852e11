/*
 * Wraps one HardwareConnector and offers the rest of the app discovery, connection and state
 * queries. It passes its own internal listeners into every connector call, so callers never supply
 * them. Each discovery event becomes a local broadcast that carries only the device id, and
 * subclasses of the nested Listener receive it through their onDeviceDiscovered and
 * onDiscoveredDeviceLost hooks. Connector state changes and sensor connection events are only
 * logged. On an emulator the constructor installs emulator adapters into the Bluetooth and ANT
 * adapter factories before it creates the connector, and get() fetches the shared instance lazily
 * from StdApp.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnector;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.support.ant.emulator.StdAntEmulatorAdapter;
import com.ralrevio.support.bluetooth.emulator.StdBluetoothEmulatorAdapter;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.IOException;
import java.util.Collection;

/**
 * HardwareConnector manager.
 */
public class HardwareConnectorManager extends StdManager {
    
    private static final String TAG = "HardwareConnectorManager";
    
    /**
     * Cached shared instance, filled on the first get() call and read and written only inside that
     * synchronized method.
     */
    private static HardwareConnectorManager sInstance;
    
    //
    // Listeners
    //

    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams) {
            // Only the id crosses into the broadcast, so a receiver that needs the full parameters
            // can look them up with getDiscoveredConnectionParams(String).
            Listener.notifyDeviceDiscovered(getContext(), connectionParams.getId());
        }

        // Changes to an already discovered device are not broadcast; only new and lost devices
        // reach Listener subclasses.
        @Override
        public void onDiscoveredDeviceChanged(ConnectionParams connectionParams) {
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
            Listener.notifyDiscoveredDeviceLost(getContext(), connectionParams.getId());
        }
        
        @Override
        public String toString() {
            // Returns the manager tag, so any log that prints this listener shows which component
            // owns it.
            return TAG;
        }

    };
    
    /**
     * Handed to the connector in the constructor; state changes per network type are logged here
     * and go no further.
     */
    private final HardwareConnector.Listener mHardwareConnectorListener
            = new HardwareConnector.Listener() {

        @Override
        public void onHardwareConnectorStateChanged(HardwareConnectorTypes.NetworkType networkType, 
                HardwareConnectorEnums.HardwareConnectorState hardwareConnectorState) {
            Log.d(TAG, "<< HardwareConnector onHardwareConnectorStateChanged", networkType, hardwareConnectorState);
        }
    };
    
    /**
     * Attached to every connection made through requestSensorConnection; errors are logged at
     * warning level and all other events at verbose level, with nothing forwarded to callers.
     */
    private final SensorConnection.Listener mSensorConnectionListener
            = new SensorConnection.Listener() {

        @Override
        public void onPreDiscoveryResultReceived(SensorConnection sensorConnection,
                ConnectionParams connectionParams) {
            Log.v(TAG, "<< SensorConnection onPreDiscoveryResultReceived", sensorConnection, connectionParams);
        }
        
        @Override
        public void onNewCapabilityDetected(SensorConnection sensorConnection, 
                Capability.CapabilityType capabilityType) {
            Log.v(TAG, "<< SensorConnection onNewCapabilityDetected", sensorConnection, capabilityType);
        }
        
        @Override
        public void onSensorConnectionError(SensorConnection sensorConnection, 
                HardwareConnectorEnums.SensorConnectionError error) {
            Log.w(TAG, "<< SensorConnection onSensorConnectionError", sensorConnection, error);
        }
        
        @Override
        public void onSensorConnectionStateChanged(SensorConnection sensorConnection, 
                HardwareConnectorEnums.SensorConnectionState state) {
            Log.v(TAG, "<< SensorConnection onSensorConnectionStateChanged", sensorConnection, state);
        }

    };
    
    //
    // Member variables
    //
    
    private final HardwareConnector mHardwareConnector;
    
    //
    // Lifecycle
    //
    
    public HardwareConnectorManager(Context context) {
        super(context);
        // The emulator adapters go into the factories before the connector is constructed below,
        // ahead of any use of the connector by this manager.
        if (AppEnv.isEmulator(context)) {
            Log.w(TAG, "HardwareConnectorManager emulator detected");
            BluetoothAdapterFactory.setBluetoothAdapterCustom(new StdBluetoothEmulatorAdapter(context));
            AntAdapterFactory.setAntAdapterCustom(new StdAntEmulatorAdapter(context));
        }
        // Field initializers run before the constructor body, so mHardwareConnectorListener is
        // already non-null when it is passed here.
        mHardwareConnector = new HardwareConnector(context, mHardwareConnectorListener);
    }

    /**
     * Start and stop do nothing, so the connector stays alive for the whole life of the manager.
     */
    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }
    
    //
    // Public API
    //
    
    public boolean disconnectSensor(ConnectionParams connectionParams) {
        Log.d(TAG, "disconnectSensor", connectionParams);
        // A true result means only that disconnect() was called on an existing connection; false
        // means the connector held no connection for these parameters.
        SensorConnection sensorConnection = getSensorConnection(connectionParams);
        if (sensorConnection != null) {
            sensorConnection.disconnect();
            return true;
        } else {
            Log.w(TAG, "disconnectSensor not found", connectionParams);
            return false;
        }
    }
    
    public Collection<ConnectionParams> getDiscoveredConnectionParams() {
        return mHardwareConnector.getDiscoveredConnectionParams();
    }
    
    /**
     * Linear scan over the discovered set that compares ids with equals; the first match wins and
     * null comes back when nothing matches.
     */
    public ConnectionParams getDiscoveredConnectionParams(String deviceId) {
        for (ConnectionParams connectionParams : getDiscoveredConnectionParams()) {
            if (connectionParams.getId().equals(deviceId)) {
                return connectionParams;
            }
        }
        return null;
    }
    
    public HardwareConnector getHardwareConnector() {
        return mHardwareConnector;
    }
    
    public HardwareConnectorEnums.HardwareConnectorState getHardwareConnectorState(HardwareConnectorTypes.NetworkType networkType) {
        return mHardwareConnector.getHardwareConnectorState(networkType);
    }
    
    public SensorConnection getSensorConnection(ConnectionParams connectionParams) {
        return mHardwareConnector.getSensorConnection(connectionParams);
    }

    public Collection<SensorConnection> getSensorConnections() {
        return mHardwareConnector.getSensorConnections();
    }
    
    /**
     * Asks only about the manager's own discovery listener, the one startDiscovery registers; to
     * ask about a different listener, use the three-argument overload.
     */
    public boolean isDiscovering() {
        return mHardwareConnector.isDiscovering(mDiscoveryListener);
    }
    
    public boolean isDiscovering(HardwareConnectorTypes.NetworkType networkType) {
        return mHardwareConnector.isDiscovering(mDiscoveryListener, networkType);
    }
    
    public boolean isDiscovering(DiscoveryListener listener, HardwareConnectorTypes.NetworkType networkType) {
        return mHardwareConnector.isDiscovering(listener, networkType);
    }
    
    public boolean isInitialized() {
        return mHardwareConnector.isInitialized();
    }
    
    /**
     * The connection reports its events to mSensorConnectionListener, so they reach only the log.
     */
    public SensorConnection requestSensorConnection(ConnectionParams connectionParams) {
        Log.d(TAG, "requestSensorConnection", connectionParams);
        return mHardwareConnector.requestSensorConnection(connectionParams, mSensorConnectionListener);
    }
    
    /**
     * The crux track config and priority are forwarded to the connector unchanged.
     */
    public SensorConnection requestSensorConnection(ConnectionParams connectionParams,
            CruxTrackCfg cruxTrackCfg, int priority) {
        Log.d(TAG, "requestSensorConnection", connectionParams);
        return mHardwareConnector.requestSensorConnection(connectionParams, cruxTrackCfg, priority, mSensorConnectionListener);
    }
    
    public DiscoveryResult startDiscovery() {
        Log.d(TAG, "startDiscovery");
        return mHardwareConnector.startDiscovery(mDiscoveryListener);
    }

    public DiscoveryResult startDiscovery(HardwareConnectorTypes.NetworkType... networkTypes) {
        // ToString.obj formats the varargs array for the log; the connector receives the array
        // itself.
        Log.d(TAG, "startDiscovery", ToString.obj(networkTypes));
        return mHardwareConnector.startDiscovery(mDiscoveryListener, networkTypes);
    }
    
    /**
     * Stops this manager's discovery on one network type; the overload without arguments stops it
     * on every type.
     */
    public void stopDiscovery(HardwareConnectorTypes.NetworkType networkType) {
        Log.d(TAG, "stopDiscovery", networkType);
        mHardwareConnector.stopDiscovery(mDiscoveryListener, networkType);
    }
    
    public void stopDiscovery() {
        Log.d(TAG, "stopDiscovery");
        mHardwareConnector.stopDiscovery(mDiscoveryListener);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Being synchronized lets concurrent first callers share one cached reference; if
     * StdApp.getManager returns null, nothing is cached and the lookup repeats on the next call.
     */
    public static synchronized HardwareConnectorManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(HardwareConnectorManager.class);
        }
        return sInstance;
    }
    
    @Override
    public void toJson(JsonWriter writer, boolean includeVersion) throws IOException {
        super.toJson(writer, includeVersion);
        // Base manager fields are written first, then the connector under the key
        // "hardwareConnector" with the same includeVersion flag.
        writer.put("hardwareConnector", mHardwareConnector, includeVersion);
    }
    
    /**
     * Receives the discovery broadcasts this manager posts; subclasses override the two protected
     * hooks, while onReceive and populateFilter are final so the action mapping cannot change.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The prefix keeps these action names from clashing with other local intents.
         */
        private static final String PREFIX = "HardwareConnectorManager.";
        
        private static final String DEVICE_DISCOVERED     = PREFIX + "DEVICE_DISCOVERED";
        private static final String DISCOVERED_DEVICE_LOST = PREFIX + "DISCOVERED_DEVICE_LOST";

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Any other action is ignored. The device id is the first string pulled from the
            // intent, which is the single string that notifyString placed there.
            switch (action) {
                case DEVICE_DISCOVERED:
                    onDeviceDiscovered(extractStrings(intent)[0]);
                    break;
                case DISCOVERED_DEVICE_LOST:
                    onDiscoveredDeviceLost(extractStrings(intent)[0]);
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(DEVICE_DISCOVERED);
            filter.addAction(DISCOVERED_DEVICE_LOST);
        }
        
        /**
         * Private, so within this file only the manager's discovery listener posts these
         * broadcasts.
         */
        private static void notifyDeviceDiscovered(Context context, String deviceId) {
            notifyString(context, DEVICE_DISCOVERED, deviceId);
        }

        private static void notifyDiscoveredDeviceLost(Context context, String deviceId) {
            notifyString(context, DISCOVERED_DEVICE_LOST, deviceId);
        }
        
        protected void onDeviceDiscovered(String deviceId) {
        }
        
        protected void onDiscoveredDeviceLost(String deviceId) {
        }
    }

}
