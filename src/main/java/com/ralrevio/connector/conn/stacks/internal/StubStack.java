/*
 * Placeholder stack for whatever network type it is constructed with. It is never enabled, always
 * reports HARDWARE_NOT_SUPPORTED, discovers nothing, and answers every connection request with
 * null after logging an error.
 */
package com.ralrevio.connector.conn.stacks.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.crux.track.CruxTrackCfg;

import java.util.Map;
import java.util.Set;

public class StubStack extends Stack {
    
    private static final String TAG = "StubStack";

    /**
     * Returned unchanged by getNetworkType, which lets this one class stand in for any network
     * type.
     */
    private final NetworkType mNetworkType;

    public StubStack(Context context, NetworkType networkType, Observer observer) {
        super(context, observer);

        mNetworkType = networkType;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @NonNull
    @Override
    public HardwareConnectorState getHardwareState() {
        return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
    }

    @NonNull
    @Override
    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    @Override
    public void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> availableConns) {

    }

    @Override
    public boolean isDiscovering() {
        return false;
    }

    /**
     * Writes nothing into results, so callers get no entry for this stack's type, not even a
     * failure code.
     */
    @Override
    public void refreshDiscoveryState(@NonNull Set<NetworkType> discoveryTypes, @NonNull Map<NetworkType, DiscoveryResultCode> results) {

    }

    /**
     * Returns null on every call, whatever the params, destination or attempt number.
     */
    @Override
    public SensorConnection requestSensorConnection(@NonNull ConnectionParams connectionParams, @NonNull CruxTrackCfg destination, @NonNull SensorConnection.Listener cb, int attempt) {
        Log.e(TAG, "requestSensorConnection STUB");
        return null;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
