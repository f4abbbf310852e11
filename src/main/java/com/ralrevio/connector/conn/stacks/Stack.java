/*
 * Base for a connection stack serving one network type. Subclasses report discovery state and
 * hardware state, while this class owns a SensorConnectionSet that creates, looks up and
 * disconnects sensor connections. Connection requests from callers pass straight to that set. When
 * the set needs discovery, it calls an inner observer that forwards to the Observer given at
 * construction, so discovery is started and stopped by the stack's owner. JSON output stays empty
 * unless a subclass overrides toJson.
 */
package com.ralrevio.connector.conn.stacks;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.SensorConnectionSet;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class Stack implements JsonWriter.IJsonWriter {
    
    //---------------------------------------------------------------------
    // Observer
    
    public interface Observer extends DiscoveryListener {

        public boolean isDiscovering(HardwareConnectorTypes.NetworkType networkType);

        public void onHardwareStateChanged(Stack stack,
                HardwareConnectorEnums.HardwareConnectorState state);

        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                HardwareConnectorTypes.NetworkType... networkTypes);

        public void stopDiscovery(DiscoveryListener discoveryListener);
    }
    
    //---------------------------------------------------------------------
    // Stack
    
    protected final Observer mObserver;
    
    protected final Context mContext;
    
    /**
     * Created once in the constructor, and shared by every connection method below, including both
     * shutdown and disconnectAll.
     */
    private final SensorConnectionSet mSensorConnectionSet;
    
    protected Context getContext() {
        return mContext;
    }

    public Stack(Context context, Observer observer) {
        this.mContext = context;
        this.mObserver = observer;
        
        // TAG() is a subclass method called here before the subclass's own fields are initialized,
        // so it must not depend on them. mSensorConnectionSetObserver is already non-null because
        // this class's field initializers run before the constructor body.
        mSensorConnectionSet = new SensorConnectionSet(mContext, TAG(), mSensorConnectionSetObserver);
    }
    
    //---------------------------------------------------------------------
    // IJsonWriter
    
    @Override
    public void toJson(JsonWriter writer, boolean verbose) throws IOException {
        // Default empty implementation
    }
    
    //---------------------------------------------------------------------
    // Abstracts

    protected abstract String TAG();

    // Refresh the discovery state
    public abstract void refreshDiscoveryState(Set<HardwareConnectorTypes.NetworkType> typesSearching,
            Map<HardwareConnectorTypes.NetworkType, DiscoveryResult.DiscoveryResultCode> typesUnavailable);
    
    // True if the stack is performing a discovery
    public abstract boolean isDiscovering();

    // True if the stack is enabled
    public abstract boolean isEnabled();

    /**
     * Results come back by filling the set the caller passes in, since the method returns nothing.
     */
    public abstract void getDiscoveredConnectionParams(Set<ConnectionParams> connectionParams);
    
    public abstract HardwareConnectorTypes.NetworkType getNetworkType();
    
    public abstract HardwareConnectorEnums.HardwareConnectorState getHardwareState();

    //---------------------------------------------------------------------
    // SensorConnections
    
    public void shutdown() {
        // Does the same as disconnectAll in this class, but a subclass override of one does not
        // change the other.
        Log.d(TAG(), "shutdown");
        mSensorConnectionSet.disconnectAll();
    }
    
    public void disconnectAll() {
        Log.d(TAG(), "disconnectAll");
        mSensorConnectionSet.disconnectAll();
    }

    public SensorConnection requestSensorConnection(ConnectionParams connectionParams,
            CruxTrackCfg trackCfg, SensorConnection.Listener scListener, int flags) {
        Log.d(TAG(), "requestSensorConnection", connectionParams);
        // The argument order changes here: flags moves ahead of the listener when handed to the
        // set.
        return mSensorConnectionSet.requestSensorConnection(connectionParams, trackCfg, flags, scListener);
    }

    public SensorConnection getSensorConnection(String serialNumber) {
        return mSensorConnectionSet.getSensorConnection(serialNumber);
    }

    public SensorConnection getSensorConnection(ConnectionParams connectionParams) {
        return mSensorConnectionSet.getSensorConnection(connectionParams);
    }

    public Collection<SensorConnection> getSensorConnections() {
        return mSensorConnectionSet.getSensorConnections();
    }
    
    //---------------------------------------------------------------------
    // SensorConnectionSet.Observer
    
    private final SensorConnectionSet.Observer mSensorConnectionSetObserver = new SensorConnectionSet.Observer() {

        // These three overrides forward unchanged to mObserver, so the set checks, starts and
        // stops discovery through the stack's owner rather than through the stack itself.
        @Override
        public boolean isDiscovering(HardwareConnectorTypes.NetworkType networkType) {
            return mObserver.isDiscovering(networkType);
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                HardwareConnectorTypes.NetworkType... networkTypes) {
            // The varargs array is passed through as is, so the owner sees exactly the network
            // types the set asked for.
            return mObserver.startDiscovery(discoveryListener, networkTypes);
        }

        @Override
        public void stopDiscovery(DiscoveryListener discoveryListener) {
            mObserver.stopDiscovery(discoveryListener);
        }
        
    };
}
