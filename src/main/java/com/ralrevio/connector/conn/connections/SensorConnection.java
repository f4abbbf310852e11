/*
 * Declares one sensor connection as seen from two sides: an Observer through which the owning set
 * hears of state changes and disconnect requests and serves discovery, and a Listener base class
 * for client device events. The remaining methods expose connection parameters, capability sets,
 * signal strength and the disconnect and interrupt lifecycle. In the implementation shown, these
 * mostly read from or forward to the wrapped BaseDevice, and listener callbacks are posted to a
 * handler rather than called inline.
 */
package com.ralrevio.connector.conn.connections;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

import java.util.Collection;

/**
 * This Interface represents every technology type SensorConnection. This class is delegating the
 * most actions to its corresponding device implementation.
 */
public interface SensorConnection extends JsonWriter.IJsonWriter {

    /**
     * The Observer interface is used to report back to the SensorConnectionSet.
     */
    interface Observer {

        /**
         * The implementation calls this only when the state differs from the last one it reported;
         * the set removes the connection on DISCONNECTED or DISCONNECTING.
         */
        void onSensorConnectionStateChanged(SensorConnection sensorConnection,
                SensorConnectionState sensorConnectionState);

        /**
         * Called right after the device has been told to disconnect, so the set can drop the
         * connection without waiting for a state change.
         */
        void onDeviceDisconnectRequested(SensorConnection sensorConnection);

        /**
         * The three discovery methods let a device reach discovery through its connection and set,
         * which in turn delegate to the set's own observer.
         */
        boolean isDiscovering(NetworkType networkType);

        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                NetworkType... networkTypes);

        void stopDiscovery(DiscoveryListener discoveryListener);

    }

    /**
     * The Listener interface is supplied to classes interested in Sensor based device events.
     */
    abstract class Listener {

        /**
         * Every callback has an empty body, so a subclass overrides only the events it needs.
         */
        public void onPreDiscoveryResultReceived(SensorConnection sensorConnection,
                ConnectionParams connectionParams) {
        }

        public void onSensorConnectionStateChanged(SensorConnection sensorConnection,
                SensorConnectionState sensorConnectionState) {
        }

        public void onNewCapabilityDetected(SensorConnection sensorConnection,
                CapabilityType capabilityType) {
        }

        public void onSensorConnectionError(SensorConnection sensorConnection,
                SensorConnectionError sensorConnectionError) {
        }
    }

    Context getContext();

    /**
     * The implementation asks the device for its live state rather than the cached last reported
     * state.
     */
    HardwareConnectorEnums.SensorConnectionState getConnectionState();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Only CONNECTED counts; connecting or disconnecting states return false.
     */
    boolean isConnected();

    // ////////////////////////////////////////////////////////////////////////
    // ConnectionParams
    // ////////////////////////////////////////////////////////////////////////

    ConnectionParams getConnectionParams();

    NetworkType getNetworkType();

    String getId();

    String getDeviceName();

    ProductType getProductType();

    // ////////////////////////////////////////////////////////////////////////
    // Capabilities
    // ////////////////////////////////////////////////////////////////////////

    Collection<CapabilityType> getCapabilities();

    /**
     * Current types come from the device at this moment, whereas getCapabilities reads the types
     * registered in the ConnectionParams; in the implementation getCurrentCapabilities returns
     * this same collection.
     */
    Collection<CapabilityType> getCurrentCapabilityTypes();

    Collection<CapabilityType> getCurrentCapabilities();

    Capability getCurrentCapability(CapabilityType capabilityType);

    // ////////////////////////////////////////////////////////////////////////
    // Rssi
    // ////////////////////////////////////////////////////////////////////////

    int getRssi();

    /**
     * Forwards a signal-strength request to the device and returns its result; getRssi reads the
     * device's latest value.
     */
    boolean sendGetRssi();

    // ////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // ////////////////////////////////////////////////////////////////////////

    void disconnect();

    /**
     * Unlike disconnect, the implementation only passes the reason to the device and does not
     * notify the observer, so removal from the set depends on a later state change.
     */
    void interrupt(String reason);

    BaseDevice getDevice();

}
