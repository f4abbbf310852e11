/*
 * Tracks the live connections of one owner in a HashSet guarded by mustLock, and creates a
 * connection through requestSensorConnection only when none with equal ConnectionParams exists.
 * Every connection gets the same observer, which removes it on a disconnect request or on a
 * DISCONNECTED or DISCONNECTING state, and forwards discovery calls to the owner's Observer.
 * Readers receive copies taken under the lock, and disconnectAll empties the set before
 * disconnecting each connection outside it.
 */
package com.ralrevio.connector.conn.connections;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SensorConnectionSet {

    private final Log.LogTag TAG;

    private final Context mContext;

    private final Observer mObserver;

    // ////////////////////////////////////////////////////////
    // Variables guarded by mustLock
    // ////////////////////////////////////////////////////////

    private final MustLock mustLock = new MustLock();

    /**
     * The guarded set lives in this instance, which is also the monitor; the set is touched only
     * inside synchronized blocks on it.
     */
    private static class MustLock {

        final Set<SensorConnection> sensorConnections = new HashSet<SensorConnection>();
    }

    /**
     * Supplied by the owner to serve discovery for every connection in the set.
     */
    public interface Observer {

        boolean isDiscovering(NetworkType networkType);

        DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                NetworkType... networkTypes);

        void stopDiscovery(DiscoveryListener discoveryListener);

    }

    public SensorConnectionSet(Context context, String logPrefix, Observer observer) {
        mContext = context;
        mObserver = observer;

        TAG = new Log.LogTag("SensorConnectionSet", logPrefix);
    }

    // ////////////////////////////////////////////////////////////////////////
    // SensorConnection.Observer
    // ////////////////////////////////////////////////////////////////////////

    private final SensorConnection.Observer mSensorConnectionObserver = new SensorConnection.Observer() {

        @Override
        public void onDeviceDisconnectRequested(SensorConnection sensorConnection) {
            Log.d(TAG, "<< onDeviceDisconnectRequested", sensorConnection);
            // Removal happens now, before the device reports its disconnected state; the later
            // state change then finds nothing to remove.
            removeSensorConnection(sensorConnection);
        }

        @Override
        public void onSensorConnectionStateChanged(SensorConnection sensorConnection,
                SensorConnectionState sensorConnectionState) {
            Log.d(TAG, "<< SensorConnection onSensorConnectionStateChanged", sensorConnection,
                    sensorConnectionState);

            // Any other state, including connecting, leaves the connection in the set.
            switch (sensorConnectionState) {
                case DISCONNECTED:
                case DISCONNECTING:
                    removeSensorConnection(sensorConnection);
                    break;

                default:
                    break;

            }
        }

        @Override
        public boolean isDiscovering(NetworkType networkType) {
            return mObserver.isDiscovering(networkType);
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener,
                NetworkType... networkTypes) {
            return mObserver.startDiscovery(discoveryListener, networkTypes);
        }

        @Override
        public void stopDiscovery(DiscoveryListener discoveryListener) {
            mObserver.stopDiscovery(discoveryListener);
        }

    };

    /**
     * Removing twice is harmless: the second call only logs that the connection was already gone.
     */
    private void removeSensorConnection(SensorConnection sensorConnection) {
        synchronized (mustLock) {
            if (mustLock.sensorConnections.remove(sensorConnection)) {
                Log.d(TAG, "removeSensorConnection", sensorConnection);
            } else {
                Log.d(TAG, "removeSensorConnection already removed", sensorConnection);
            }
        }
    }

    /**
     * Linear scan over a copy, matching by ConnectionParams.equals; returns null when nothing
     * matches.
     */
    public SensorConnection getSensorConnection(ConnectionParams params) {
        for (SensorConnection sc : getSensorConnections()) {
            if (sc.getConnectionParams().equals(params)) {
                return sc;
            }
        }

        return null;
    }

    /**
     * Same scan and null result, but matching by id.
     */
    public SensorConnection getSensorConnection(String id) {
        for (SensorConnection sc : getSensorConnections()) {
            if (sc.getId().equals(id)) {
                return sc;
            }
        }

        return null;
    }

    public SensorConnection requestSensorConnection(ConnectionParams connectionParams,
            CruxTrackCfg cruxProfile, int trackStatusPeriod, SensorConnection.Listener listener) {

        Log.d(TAG, "requestSensorConnection", connectionParams);
        SensorConnection sensorConnection;

        // The lock is held across lookup, creation and add, so two concurrent requests with equal
        // params cannot both create a connection; getSensorConnection takes the same lock again,
        // which Java monitors allow on the same thread.
        synchronized (mustLock) {
            sensorConnection = getSensorConnection(connectionParams);
            if (sensorConnection == null) {
                Log.d(TAG, "requestSensorConnection not found, creating");
                // Creating the connection builds and initializes its device while the lock is
                // held.
                sensorConnection = new SensorConnectionImplem(mContext, connectionParams, cruxProfile,
                        trackStatusPeriod, mSensorConnectionObserver, listener);
                mustLock.sensorConnections.add(sensorConnection);
            } else {
                Log.d(TAG, "requestSensorConnection already exists", sensorConnection);
                // An existing connection keeps its original profile and period; only the listener
                // is added, and a null listener adds nothing.
                if (listener != null) {
                    sensorConnection.addListener(listener);
                }
            }
        }

        return sensorConnection;
    }

    public void disconnectAll() {
        Log.d(TAG, "disconnectAll");
        Collection<SensorConnection> scs;
        synchronized (mustLock) {
            // The set is copied and emptied under the lock, then each connection is disconnected
            // outside it; each disconnect calls back into removeSensorConnection, which finds the
            // connection already gone.
            scs = new HashSet<SensorConnection>(mustLock.sensorConnections);
            mustLock.sensorConnections.clear();
        }
        for (SensorConnection sc : scs) {
            sc.disconnect();
        }
    }

    /**
     * Returns a new set on each call, so callers can iterate over it or change it without
     * affecting the stored connections.
     */
    public Collection<SensorConnection> getSensorConnections() {
        synchronized (mustLock) {
            return new HashSet<SensorConnection>(mustLock.sensorConnections);
        }
    }

}
