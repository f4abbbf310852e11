/*
 * Reports whether the device's GPS receiver is present and switched on, by querying the platform
 * LocationManager, and otherwise acts as a stack that never finds devices. The instance
 * getHardwareState passes the stack's own context to the static check, and isEnabled just asks
 * that state whether it is ready(). The discovery methods add no connection params, report no
 * running discovery, and answer a GPS refresh with SUCCESS without starting anything.
 */
package com.ralrevio.connector.conn.stacks.internal;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPSStack extends Stack {

    private static final String TAG = "GPSStack";

    public GPSStack(Context context, Observer observer) {
        super(context, observer);
    }

    @Override
    public boolean isEnabled() {
        return getHardwareState().ready();
    }

    @NonNull
    @Override
    public HardwareConnectorState getHardwareState() {
        return getHardwareState(getContext());
    }

    /**
     * Static and takes any Context, so GPS state can be checked without a stack. It returns
     * NOT_SUPPORTED when there is no LocationManager, no provider list, or a list without the GPS
     * provider; NOT_ENABLED when the provider exists but is turned off; and READY otherwise.
     */
    @NonNull
    public static HardwareConnectorState getHardwareState(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null)
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;

        List<String> providers = null;

        // A failure here is logged and swallowed, leaving providers null, which then maps to
        // HARDWARE_NOT_SUPPORTED below.
        try {
            providers = locationManager.getAllProviders();
        } catch (Exception e) {
            Log.e(TAG, "getHardwareState Exception", e);
            e.printStackTrace();
        }

        if ((providers != null) && providers.contains(LocationManager.GPS_PROVIDER)) {
            // The provider can be listed yet disabled in the location settings, which is why
            // presence and enabled state are checked separately.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return HardwareConnectorState.HARDWARE_READY;
            } else {
                return HardwareConnectorState.HARDWARE_NOT_ENABLED;
            }
        } else {
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }
    }

    @NonNull
    @Override
    public NetworkType getNetworkType() {
        return NetworkType.GPS;
    }

    @Override
    public void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> availableConns) {
        // Never discovers any devices
    }

    @Override
    public boolean isDiscovering() {
        return false;
    }

    @Override
    public void refreshDiscoveryState(@NonNull Set<NetworkType> discoveryTypes, @NonNull Map<NetworkType, DiscoveryResultCode> results) {
        // SUCCESS is written for GPS whatever discoveryTypes contains, and nothing is started, so
        // isDiscovering stays false.
        results.put(NetworkType.GPS, DiscoveryResultCode.SUCCESS);  // Never discovers any devices
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
