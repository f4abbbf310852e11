/*
 * Turns the stack's discovery requests into start and stop calls on one WFTNPDiscoveryManager, and
 * forwards its device events to the Observer given at construction. refreshDiscoveryState starts
 * discovery when TNP is in the desired set and stops it otherwise. Starting is gated by
 * getHardwareState, which checks the Bluetooth adapter first and then the active network.
 * Discovered params live in the manager, so getDiscoveredConnectionParams and isDiscovering just
 * read its state.
 */
package com.ralrevio.connector.conn.stacks.tnp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothHardwareState;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.Map;
import java.util.Set;

/**
 * Stack for WFTNP devices. Discovery is delegated to a WFTNPDiscoveryManager, which creates a WFTNPConnectionParams
 * for each discovered device. The connection params returned are used to return the found device and then make a
 * connection.
 */
public class WFTNPStack extends Stack {

    private static final String TAG = "WFTNPStack";

    /** Wahoo TNP Bonjour service type - "_wahoo-fitness-tnp._tcp." */
    private static final String WAHOO_TNP_SERVICE = "_wahoo-fitness-tnp._tcp.";

    /**
     * Created once in the constructor and reused across every start and stop, so params found in
     * one session stay in its map into the next.
     */
    private final WFTNPDiscoveryManager mTnpDiscoveryManager;

    public WFTNPStack(Context c, final Observer observer) {
        super(c, observer);
        // The manager calls both overrides while holding its own lock, so these observer callbacks
        // run under that lock and should not block or call back into the manager.
        mTnpDiscoveryManager = new WFTNPDiscoveryManager(c, WAHOO_TNP_SERVICE) {

            @Override
            public void onDeviceDiscovered(ConnectionParams connectionParams) {
                // Each report raises both events for the same params, discovered first and then
                // changed.
                observer.onDeviceDiscovered(connectionParams);
                observer.onDiscoveredDeviceChanged(connectionParams);
            }

            @Override
            public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
                observer.onDiscoveredDeviceLost(connectionParams);
            }
        };
    }

    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> discoveredCps) {
        // Adds to the caller's set without clearing it, so entries the caller already holds are
        // kept.
        mTnpDiscoveryManager.getDiscoveredConnectionParams(discoveredCps);
    }

    @Override
    public HardwareConnectorState getHardwareState() {
        final Context c = getContext();
        // Recomputed on every call from the live adapter and network state; nothing is cached.
        return getHardwareState(c);
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.TNP;
    }

    @Override
    public boolean isDiscovering() {
        return mTnpDiscoveryManager.isDiscovering();
    }

    @Override
    public boolean isEnabled() {
        // True only when the Bluetooth check passes and an active network is connected or
        // connecting.
        return getHardwareState() == HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public void refreshDiscoveryState(final Set<NetworkType> desiredDiscoveryStates,
                                      final Map<NetworkType, DiscoveryResultCode> results) {
        // Only the TNP entry is written to results, and only when TNP is wanted; when it is not,
        // results is left as it was.
        if (desiredDiscoveryStates.contains(NetworkType.TNP)) {
            DiscoveryResultCode drc = startDiscovery();
            results.put(NetworkType.TNP, drc);
        }
        else {
            // stopDiscovery does nothing unless the manager reports it is discovering.
            stopDiscovery();
        }
    }

    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown");
        super.shutdown();
        // Runs after the base shutdown and, unlike stopDiscovery, without checking isDiscovering.
        mTnpDiscoveryManager.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    //------------------------------------------------------------------------
    // Discovery
    //------------------------------------------------------------------------

    private DiscoveryResultCode startDiscovery() {
        final HardwareConnectorState hardwareState = getHardwareState();

        Log.de(TAG, hardwareState.ready(), "startDiscovery", hardwareState);

        DiscoveryResultCode drc;

        switch (hardwareState) {

            case HARDWARE_READY: {
                // SUCCESS means start was called, not that discovery began: start can return early
                // on a null manager or lock, and a failure reported later through the platform
                // callback only clears the manager's discovering flag.
                if (!mTnpDiscoveryManager.isDiscovering()) {
                    mTnpDiscoveryManager.start();
                    drc = DiscoveryResultCode.SUCCESS;
                }
                else {
                    drc = DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
                }
                break;
            }

            // The non-ready hardware states map to result codes of the same name.
            case HARDWARE_NOT_ENABLED:
                drc = DiscoveryResultCode.HARDWARE_NOT_ENABLED;
                break;

            case HARDWARE_NOT_SUPPORTED:
                drc = DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
                break;

            default:
                // Reached by any HardwareConnectorState constant other than the three handled
                // above.
                Log.assert_("startDiscovery unexpected enum constant " + hardwareState);
                drc = DiscoveryResultCode.FAILED;
                break;
        }

        return drc;
    }

    private void stopDiscovery() {
        if (mTnpDiscoveryManager.isDiscovering()) {
            mTnpDiscoveryManager.stop();
        }
    }

    //------------------------------------------------------------------------
    // Hardware State
    //------------------------------------------------------------------------

    public static HardwareConnectorState getHardwareState(Context c) {
        // The current state of the default Bluetooth Adapter
        final int bluetoothHardwareState = BluetoothAdapterFactory.getDefaultAdapter().getBluetoothHardwareState(c);

        // BT_NOT_SUPPORTED, BTLE_NOT_SUPPORTED and UNKNOWN give HARDWARE_NOT_SUPPORTED and
        // BTLE_SUPPORTED_NOT_ENABLED gives HARDWARE_NOT_ENABLED. Any other value falls through to
        // the network check, so the adapter state can block TNP but never make it ready.
        switch (bluetoothHardwareState) {
            case BluetoothHardwareState.BT_NOT_SUPPORTED:
            case BluetoothHardwareState.BTLE_NOT_SUPPORTED:
            case BluetoothHardwareState.UNKNOWN:
                return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;

            case BluetoothHardwareState.BTLE_SUPPORTED_NOT_ENABLED:
                return HardwareConnectorState.HARDWARE_NOT_ENABLED;
        }

        // A missing connectivity service counts as unsupported hardware, not as disabled.
        final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            Log.d(TAG, "getHardwareState not supported");
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }
        else {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Any active network type counts. For example, an enabled adapter with Wi-Fi connected
            // gives HARDWARE_READY, and an enabled adapter with no active network gives
            // HARDWARE_NOT_ENABLED.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                Log.d(TAG, "getHardwareState ready");
                return HardwareConnectorState.HARDWARE_READY;
            }
            else {
                Log.d(TAG, "getHardwareState not enabled");
                return HardwareConnectorState.HARDWARE_NOT_ENABLED;
            }
        }
    }
}
