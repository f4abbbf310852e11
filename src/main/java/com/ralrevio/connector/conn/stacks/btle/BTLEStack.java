/*
 * Runs Bluetooth LE device discovery over a BluetoothLeScanner and keeps the set of currently
 * discovered devices as BTLEConnectionParams. startDiscovery starts the scanner, creates a
 * DiscoveryHelper and, unless feature 15 is enabled, starts a one-second poller. The poller stops
 * and restarts the scanner in a 20-poll cycle, drops entries whose RSSI has gone stale and can
 * fold connected GATT devices into the results. Scanner callbacks go to onDiscoveryResult, which
 * merges them into the set and reports new, changed and lost devices through the helper to the
 * observer. All shared discovery state lives in ML and is read and written only while holding ML's
 * monitor; stopDiscovery clears the helper and stops both scanner and poller.
 */
package com.ralrevio.connector.conn.stacks.btle;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothHardwareState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanner;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScannerCallback;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;
import com.ralrevio.connector.util.Features;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BTLEStack extends Stack {
    
    private static final String TAG = "BTLEStack";
    
    // Discovery
    private static final long DISCOVERY_CYCLE_ACTIVE_POLLS = 18; // 18 Seconds
    /**
     * The poller runs every 1000 ms, so one poll is about one second; 18 active plus 2 sleeping
     * polls make a 20-poll cycle.
     */
    private static final long DISCOVERY_CYCLE_SLEEP_POLLS = 2; // 2 Seconds
    
    /**
     * Compared with getRssiAgeMs on every poll: an entry last updated 19,999 ms ago is kept, one
     * at 20,000 ms or more is removed and reported lost.
     */
    private static final long MAX_DISCOVERED_DEVICE_RSSI_AGE_MS = 20_000;
    
    /**
     * Only used when feature 16 is enabled: connected GATT devices are checked on the first poll
     * and then on every 15th poll after that.
     */
    private static final int CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC = 15;
    
    /**
     * Serves as both the lock and the holder of the state it guards; every read or write of its
     * fields in this class happens inside synchronized (ML).
     */
    private final MustLock ML = new MustLock();
    
    /**
     * Created once in the constructor with mBTLEStackScannerParent as its callback; start and stop
     * calls are made from startDiscovery, stopDiscovery and the poller.
     */
    private final BluetoothLeScanner mBTLEStackScanner;
    
    public BTLEStack(Context context, Observer observer) {
        super(context, observer);
        mBluetoothIntentListener.start(context);
        // Field initializers run before this constructor body, so mBluetoothIntentListener and
        // mBTLEStackScannerParent are already set here even though they are declared further down.
        mBTLEStackScanner = BluetoothAdapterFactory.getDefaultAdapter().createBluetoothLeScanner(context, mBTLEStackScannerParent);
    }
    
    /**
     * Adds to the caller's set without clearing it, copying a snapshot taken under the lock.
     */
    @Override
    public void getDiscoveredConnectionParams(Set<ConnectionParams> cps) {
        // Report the ConnectionParams of the discovered BTLE devices
        synchronized (ML) {
            cps.addAll(ML.discoveredCps);
        }
    }
    
    @Override
    public HardwareConnectorState getHardwareState() {
        // The adapter reports an integer state; BT_NOT_SUPPORTED, BTLE_NOT_SUPPORTED and UNKNOWN
        // are treated as not supported, and unlisted codes are logged and treated the same way.
        int hwState = BluetoothAdapterFactory.getDefaultAdapter().getBluetoothHardwareState(mContext);
        switch (hwState) {
        case BluetoothHardwareState.BTLE_SUPPORTED_ENABLED:
            return HardwareConnectorState.HARDWARE_READY;
        case BluetoothHardwareState.BTLE_SUPPORTED_NOT_ENABLED:
            return HardwareConnectorState.HARDWARE_NOT_ENABLED;
        case BluetoothHardwareState.BT_NOT_SUPPORTED:
        case BluetoothHardwareState.BTLE_NOT_SUPPORTED:
        case BluetoothHardwareState.UNKNOWN:
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        default:
            // Unlisted codes are passed to the assert log as the raw integer.
            Log.assert_(hwState);
            return HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
        }
    }
    
    @Override
    public NetworkType getNetworkType() {
        return NetworkType.BTLE;
    }
    
    /**
     * Only connections whose device is a BTLEDevice are interrupted; any other device type is left
     * untouched.
     */
    public void interuptAll(String reason) {
        Log.d(TAG, "interuptAll", reason);
        
        for (SensorConnection sensorConnection : getSensorConnections()) {
            BaseDevice btleDevice = sensorConnection.getDevice();
            if (btleDevice instanceof BTLEDevice) {
                btleDevice.interrupt(reason);
            }
        }
    }
    
    @Override
    public boolean isDiscovering() {
        // A non-null discoveryHelper is the single flag for "discovering"; start and stop set and
        // clear it.
        synchronized (ML) {
            return ML.discoveryHelper != null;
        }
    }
    
    @Override
    public boolean isEnabled() {
        return getHardwareState().ready();
    }
    
    /**
     * The result code is recorded only on the start branch; a repeated request while discovery is
     * already running stores DISCOVERY_ALREADY_IN_PROGRESS.
     */
    @Override
    public void refreshDiscoveryState(Set<NetworkType> activityDiscoveryNeeds, Map<NetworkType, DiscoveryResultCode> currentDiscoveryCodes) {
        if (activityDiscoveryNeeds.contains(NetworkType.BTLE)) {
            DiscoveryResultCode discoveryResultCode = startDiscovery();
            currentDiscoveryCodes.put(NetworkType.BTLE, discoveryResultCode);
        } else {
            stopDiscovery();
        }
    }
    
    @Override
    public void shutdown() {
        Log.d(TAG, "shutdown");
        
        super.shutdown();
        
        // The intent listener is stopped before discovery so no adapter-state callback can call
        // stopDiscovery or interuptAll during teardown.
        mBluetoothIntentListener.stop();
        stopDiscovery();
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    private static class MustLock {
        
        /**
         * Devices currently considered visible; cleared on each successful startDiscovery, pruned
         * by the poller when RSSI goes stale.
         */
        final Set<BTLEConnectionParams> discoveredCps = new HashSet<>();
        
        /**
         * Gets every params object that onDiscoveryResult creates; unlike discoveredCps it is
         * neither cleared on restart nor pruned.
         */
        final Set<BTLEConnectionParams> discoveredCpsHistory = new HashSet<>();
        
        /**
         * Non-null only while discovery is active; onDiscoveryResult and the poller drop their
         * work when it is null.
         */
        DiscoveryHelper discoveryHelper;
        
        /**
         * Starts at the period so the first eligible poll runs the connected-device check at once;
         * stopDiscovery restores this value.
         */
        int secSinceLastConnectedDeviceDiscoveryCheck = CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC;
        
    }
    
    /**
     * Receives the discovery results reported by the BluetoothLeScanner.
     */
    private final BluetoothLeScannerCallback mBTLEStackScannerParent = new BluetoothLeScannerCallback() {
        
        // Results that arrive while not discovering are logged and discarded by onDiscoveryResult.
        @Override
        public void onDiscoveryResult(BluetoothDevice device, SensorType sensorType, String name, int rssi, BluetoothLeAdvData advData) {
            BTLEStack.this.onDiscoveryResult(device, sensorType, name, rssi, advData);
        }
    };
    
    /**
     * Implements a device discovery cycle. When discovery is active the BluetoothLeScanner will report discovered devices. An active period of 18 polls is
     * followed by an inactive period of 2 polls, so discovery is re-started every 20 polls.
     */
    private final RunPoller mDiscoveryPoller = RunPoller.main(1000, "BTLEStack.Discovery", new Runnable() {
        
        @Override
        public void run() {
            
            synchronized (ML) {
                // Guards against a poll that runs after stopDiscovery has cleared the helper but
                // before the poller has stopped.
                if (ML.discoveryHelper == null) {
                    Log.e(TAG, "onDiscoveryPoll unexpected poll while NOT discovering");
                    return;
                }
                
                // Discovery cycle.
                //
                // First 18 seconds report on devices as they are discovered.
                //
                // Next 2 seconds no discovery.

                long pollNum = mDiscoveryPoller.getPollCount();
                
                // sleep for 2 seconds.
                if (pollNum == DISCOVERY_CYCLE_ACTIVE_POLLS) { 
                    // At poll 18 the scanner is stopped; it stays stopped until the count reaches
                    // 20, while the staleness check below keeps running.
                    Log.d(TAG, "onDiscoveryPoll discovery sleeping");
                    mBTLEStackScanner.stopDiscovery();
                }
                else if (pollNum == (DISCOVERY_CYCLE_ACTIVE_POLLS + DISCOVERY_CYCLE_SLEEP_POLLS)) { // (18 + 2) = 20 seconds.
                    // The restart result is only logged; discoveryHelper stays set even if the
                    // scanner failed to start, and the poll count is reset to begin a new cycle.
                    DiscoveryResultCode discoveryResultCode = mBTLEStackScanner.startDiscovery(); // Complete the discovery cycle.
                    Log.de(TAG, discoveryResultCode.success(), "onDiscoveryPoll startDiscovery", discoveryResultCode);
                    mDiscoveryPoller.resetPollCount(); // Restart the discovery cycle, and start the 18 sec active period.
                }

                // Validate any previously discovered devices, freshness of RSSI etc.
                for (Iterator<BTLEConnectionParams> iterator = ML.discoveredCps.iterator(); iterator.hasNext();) {
                    // Removal goes through the iterator so the set can shrink while it is being
                    // walked.
                    BTLEConnectionParams discoveredCp = iterator.next();
                    long rssiAgeMs = discoveredCp.getRssiAgeMs();
                    if (rssiAgeMs >= MAX_DISCOVERED_DEVICE_RSSI_AGE_MS) {
                        Log.w(TAG, "onDiscoveryPoll discovered device lost", discoveredCp);
                        
                        // RSSI is zeroed before the lost notification is posted, so the listener
                        // receives the object with an RSSI of 0.
                        discoveredCp.setRssi(0);
                        
                        iterator.remove();
                        ML.discoveryHelper.notifyDiscoveredDeviceLost(discoveredCp);
                    }
                }

                if (Features.isEnabled(16)) {
                    // Check for any connected devices that may have not been discovered
                    if (++ML.secSinceLastConnectedDeviceDiscoveryCheck >= CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC) {
                        ML.secSinceLastConnectedDeviceDiscoveryCheck = 0;
                        
                        // Each connected device goes through onConnectedDeviceResult, which calls
                        // onDiscoveryResult and takes the ML monitor again; Java monitors are
                        // reentrant, so this holding thread does not block.
                        for (BluetoothDevice connectedDevice : BluetoothAdapterFactory.getDefaultAdapter().getConnectedGattDevices(mContext)) {
                            onConnectedDeviceResult(connectedDevice);
                        }
                    }
                }
            }
        }
    });
    
    private final BluetoothIntentListener mBluetoothIntentListener = new BluetoothIntentListener() {
        
        /**
         * Is called when the BT adapter enabled state changes.
         **/
        @Override
        protected void onBluetoothAdapterStateChanged(int newState, int prevState) {
            Log.v(TAG, "<< BluetoothIntentListener onBluetoothAdapterStateChanged", BluetoothAdapterState.toString(prevState), "to", BluetoothAdapterState.toString(newState));

            // On DISABLING, discovery is stopped and BTLE devices are interrupted before the
            // observer hears of the new state; the observer is notified on every transition with a
            // freshly read hardware state.
            if (newState == BluetoothAdapterState.DISABLING) {
                stopDiscovery();
                interuptAll("BTLEStack BluetoothAdapter.DISABLING");
            }
            
            mObserver.onHardwareStateChanged(BTLEStack.this, getHardwareState());
        }
        
    };
    
    /**
     * Entries match only when both the lowercased address and the name are equal (Objects.equals,
     * so two null names match); the same address with a different name becomes a separate entry.
     * The US locale keeps lowercasing independent of the device locale.
     */
    protected void onDiscoveryResult(BluetoothDevice device, SensorType sensorType, String name, int rssi, BluetoothLeAdvData advData) {
        synchronized (ML) {
            if (ML.discoveryHelper == null) {
                Log.w(TAG, "onDiscoveryResult rcvd while not discovering");
            } else {
                String btAddr = device.getBtAddress().toLowerCase(LocaleUtils.US);
                BTLEConnectionParams existingDiscoveredCp = null;
                
                // Find the matching discovered cp
                for (BTLEConnectionParams discoveredCp : ML.discoveredCps) {
                    BluetoothDevice discoveredBluetoothDevice = discoveredCp.getBluetoothDevice();
                    
                    String discoveredName = discoveredBluetoothDevice.getName();
                    String discoveredBtAddr = discoveredBluetoothDevice.getBtAddress().toLowerCase(LocaleUtils.US);
                    
                    if (Objects.equals(btAddr, discoveredBtAddr) && Objects.equals(name, discoveredName)) {
                        existingDiscoveredCp = discoveredCp;
                        break;
                    }
                }
                
                if (existingDiscoveredCp != null) {
                    // Seen this device before - just update the RSSI and advData
                    boolean changed = false;
                    // Non-short-circuit |= runs every setter, so RSSI, address type and adv data
                    // are all applied even after an earlier setter has already reported a change.
                    changed |= existingDiscoveredCp.setRssi(rssi);
                    changed |= existingDiscoveredCp.setAddressType(device.getBtAddressType());
                    // A null advData, as from the connected-device path, keeps the adv data
                    // already stored.
                    if (advData != null)
                        changed |= existingDiscoveredCp.setBluetoothLeAdvData(advData);
                    Log.v(TAG, "onDiscoveryResult existing", existingDiscoveredCp, "changed=" + changed);
                    
                    // Only notify the changed callback if something has actually changed
                    if (changed)
                        ML.discoveryHelper.notifyDiscoveredDeviceChanged(existingDiscoveredCp);
                    
                } else {
                    // Not seen this before - add to discovered
                    existingDiscoveredCp = new BTLEConnectionParams(name, device, sensorType);
                    // A new entry receives the same RSSI, address type and optional adv data as an
                    // update, then is added before the discovered notification is posted.
                    existingDiscoveredCp.setRssi(rssi);
                    existingDiscoveredCp.setAddressType(device.getBtAddressType());
                    if (advData != null)
                        existingDiscoveredCp.setBluetoothLeAdvData(advData);
                    Log.d(TAG, "onDiscoveryResult new", existingDiscoveredCp);
                    
                    ML.discoveredCps.add(existingDiscoveredCp);
                    
                    // The notification is posted to the helper's handler, so the listener runs
                    // later and outside the ML lock.
                    ML.discoveryHelper.notifyDeviceDiscovered(existingDiscoveredCp);

                    ML.discoveredCpsHistory.add(existingDiscoveredCp);
                }
            }
        }
    }
    
    /**
     * Process the result of checking each connected device and attempt to discover it just like a self advertising device.
     */
    private void onConnectedDeviceResult(BluetoothDevice connectedDevice) {
        // Device type 2 is the only type accepted; after that the name must be non-null, map to a
        // ProductType and pass isElemnt.
        if (connectedDevice.getBluetoothDeviceType() != 2)  // only interested in LE capable devices
            return;
        
        String name = connectedDevice.getName();
        if (name == null)       // must have a name
            return;
        
        ProductType productType = ProductType.fromName(connectedDevice.getName());
        if (productType == null)
            return;
        
        if (!productType.isElemnt())    // only interested in elemnts
            return;
        
        SensorType sensorType = productType.getSensorType();
        
        // Reported with RSSI 0 and no adv data, so an existing entry for the same address and name
        // keeps its stored adv data.
        Log.v(TAG, "onConnectedDeviceResult", name, connectedDevice, sensorType, productType);
        
        // Treat this as if it was self advertised (no RSSI, no AdvData)
        onDiscoveryResult(connectedDevice, sensorType, name, 0, null);
    }
    
    private DiscoveryResultCode startDiscovery() {
        // Connecting connections are interrupted before the hardware state or the in-progress flag
        // is checked, so this happens even when discovery then does not start.
        if (BluetoothAdapterFactory.getDefaultAdapter().getDiscoveryRequiresBluetoothConnectingInterrupt()) {
            // Interrupt any connecting connections before discovering
            for (SensorConnection sensorConnection : getSensorConnections()) {
                if (sensorConnection.getConnectionState() == SensorConnectionState.CONNECTING) {
                    sensorConnection.interrupt("interruptConnectingForDiscovery");
                }
            }
        }
        
        HardwareConnectorState hardwareState = getHardwareState();
        Log.de(TAG, hardwareState.ready(), "startDiscovery", hardwareState);
        
        DiscoveryResultCode discoveryResultCode;
        
        switch (hardwareState) {
        
        case HARDWARE_READY:
            synchronized (ML) {
                // An active discovery returns at once, leaving the scanner, poller and discovered
                // set untouched.
                if (ML.discoveryHelper != null) {
                    DiscoveryResultCode result = DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
                    Log.v(TAG, "startDiscovery DISCOVERY_ALREADY_IN_PROGRESS");
                    return result;
                }
            }
            
            // start discovery
            discoveryResultCode = mBTLEStackScanner.startDiscovery();
            // On success the old set is cleared and seeded with already-connected connections, so
            // the listener is told about them even if they do not advertise. The cast relies on
            // connections of this stack carrying BTLEConnectionParams.
            if (discoveryResultCode.success()) {
                Log.d(TAG, "startDiscoveryInternal OK");
                synchronized (ML) {
                    ML.discoveredCps.clear();
                    ML.discoveryHelper = new DiscoveryHelper(mObserver);
                    for (SensorConnection sensorConnection : getSensorConnections()) {
                        if (sensorConnection.isConnected()) {
                            // may need to report any connected remote peripherals
                            ConnectionParams cp = sensorConnection.getConnectionParams();
                            ML.discoveryHelper.notifyDeviceDiscovered(cp);
                            
                            ML.discoveredCps.add((BTLEConnectionParams) cp);
                        }
                    }
                }
                
                // With feature 15 enabled no poller runs: the scanner stays on, and stale-entry
                // pruning and connected-device checks do not happen.
                if (!Features.isEnabled(15)) {
                    // Start the 20 second discovery cycle.
                    mDiscoveryPoller.start();
                }
                
            } else {
                // discoveryHelper stays null, so isDiscovering reports false and later scanner
                // results are discarded.
                Log.e(TAG, "startDiscoveryInternal FAILED");
            }
            
            break;
            
        case HARDWARE_NOT_ENABLED:
            discoveryResultCode = DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            break;
        case HARDWARE_NOT_SUPPORTED:
            discoveryResultCode = DiscoveryResultCode.HARDWARE_NOT_SUPPORTED;
            break;
        default:
            Log.assert_("startDiscoveryInternal unexpected enum constant " + hardwareState);
            discoveryResultCode = DiscoveryResultCode.FAILED;
            break;
        }
        
        return discoveryResultCode;
    }
    
    /**
     * Safe to call repeatedly: the scanner is stopped only if discovery was active, but the poller
     * is stopped every time. The helper is cleared first, so late scanner callbacks and polls see
     * null and do nothing.
     */
    private void stopDiscovery() {
        boolean stop = false;
        
        synchronized (ML) {
            if (ML.discoveryHelper != null)
                stop = true;
            ML.discoveryHelper = null;
            
            // force next poll to check for any connected devices
            ML.secSinceLastConnectedDeviceDiscoveryCheck = CONNECTED_DEVICE_DISCOVERY_CHECK_PERIOD_SEC;
        }
        
        if (stop) {
            Log.d(TAG, "stopDiscovery");
            mBTLEStackScanner.stopDiscovery();
        } else {
            Log.d(TAG, "stopDiscovery already stopped");
        }
        
        // stop discovery poll cycle
        mDiscoveryPoller.stop();
    }
    
    /**
     * Posts each listener callback to a main-thread handler, so discovery events reach the
     * DiscoveryListener (here the stack's observer) outside the ML lock.
     */
    private static class DiscoveryHelper {
        
        private final DiscoveryListener mListener;
        
        private final com.ralrevio.common.threading.Handler mCallbackHandler;
        
        public DiscoveryHelper(DiscoveryListener listener) {
            mListener = listener;
            mCallbackHandler = Handler.main("DiscoveryHelper");
        }
        
        public void notifyDeviceDiscovered(final ConnectionParams cp) {
            // Of the three notifiers, only this one rejects a null cp, and it throws at call time
            // rather than on the handler thread.
            if (cp == null)
                throw new IllegalArgumentException();
            
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDeviceDiscovered(cp);
                }
            });
        }
        
        public void notifyDiscoveredDeviceLost(final ConnectionParams cp) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDiscoveredDeviceLost(cp);
                }
            });
        }
        
        public void notifyDiscoveredDeviceChanged(final BTLEConnectionParams cp) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDiscoveredDeviceChanged(cp);
                }
            });
        }
    }
}
