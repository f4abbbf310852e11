package com.ralrevio.connector.conn.stacks.tnp;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.tnp.WFTNPService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class to discover and manage WFTNP devices. Upon discovery a WFTNPConnectionParams is created and added to a map. The
 * connection params returned are used to return the found device and then make a connection.
 * <p>
 * Note:
 * 1) NsdManager.discoverServices begins the discovery on the specified service and registers a
 * NsdManager.DiscoveryListener callback
 * 2) If a matching service is found a WFTNPService is created for the passed NsdServiceInfo and resolved
 * 3) NsdManager.stopServiceDiscovery ends the discovery of services, unregisters the NsdManager.DiscoveryListener
 * callback and the MulticastLock is released
 */
abstract class WFTNPDiscoveryManager {

    private static final String TAG = "WFTNPDiscoveryManager";

    /**
     * All mutable state sits in this holder and is read or written only while synchronized on it.
     * The public methods, the NsdManager callbacks and the polling callbacks all go through it, so
     * they see the same map and flags.
     */
    private static class MustLock { // ML
        /**
         * Keyed by service name. A service found again under the same name replaces the earlier
         * entry, and onServiceLost removes entries by that same name.
         */
        private final Map<String /* service name */, WFTNPConnectionParams>
                discoveredCps = new HashMap<>();

        private NsdManager mNsdManager;
        private String mServiceType;
        private WifiManager mWifiManager;
        private WifiManager.MulticastLock mWifiManagerMulticastLock;
        private boolean mIsDiscovering = false;
    }

    private final MustLock ML = new MustLock();

    /**
     * Construct a new WFTNPDiscoveryManager class with the specified arguments. The client must call start() to
     * acquire the Multicast Lock and initiate the discovery.
     *
     * @param context WFTNPDiscoveryManager
     * @param serviceType the service type of the service to discover.. The service type is the service name as
     * registered with DNS-SD.
     */
    public WFTNPDiscoveryManager(Context context, String serviceType) {
        // Nothing is acquired here; the system services are only looked up. A manager that is
        // never started holds no multicast lock.
        synchronized (ML) {
            ML.mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
            ML.mServiceType = serviceType;
            // The WifiManager comes from the application context, so it does not keep a
            // shorter-lived context such as an Activity.
            ML.mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // No Multicast Lock is this point, acquire it in start()
        }
    }

    /**
     * Adds the discovered WFTNPConnectionParams to the given set
     */
    public void getDiscoveredConnectionParams(Set<ConnectionParams> discoveredCps) {
        // Adds to the caller's set under the lock and never clears it, so entries from other
        // stacks already in the set are kept.
        synchronized (ML) {
            discoveredCps.addAll(this.ML.discoveredCps.values());
        }
    }

    /**
     * @return isDiscovering boolean
     */
    public boolean isDiscovering() {
        synchronized (ML) {
            return this.ML.mIsDiscovering;
        }
    }

    /**
     * Acquires the multicast lock before registering the listener, so multicast replies can be
     * received once discovery begins. Each early return leaves mIsDiscovering unchanged.
     */
    public void start() {
        Log.d(TAG, "start");

        synchronized (ML) {
            if (ML.mNsdManager == null) {
                Log.e(TAG, "start NsdManager null");
                return;
            }

            if (ML.mWifiManager == null) {
                Log.e(TAG, "start WifiManager null, unable to create Multicast Lock");
                return;
            }

            try {
                ML.mWifiManagerMulticastLock = ML.mWifiManager.createMulticastLock(getClass().getName());

                if (ML.mWifiManagerMulticastLock != null) {
                    // Reference counted, so every acquire needs its own release. stop() releases
                    // once and then drops the reference.
                    ML.mWifiManagerMulticastLock.setReferenceCounted(true);
                    ML.mWifiManagerMulticastLock.acquire();
                }
                else {
                    Log.e(TAG, "WFTNPDiscoveryManager unable to create Multicast Lock");
                    return;
                }

                // register the listener to start the discovery process and the listen for a service
                ML.mNsdManager.discoverServices(ML.mServiceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
                // This is reset to false when discovery stops or fails to start
                ML.mIsDiscovering = true;
            } catch (Exception e) {
                // If creating the lock or registering throws, mIsDiscovering is not set to true
                // here.
                Log.e(TAG, "start", e);
                e.printStackTrace();
                if (ML.mWifiManagerMulticastLock != null && ML.mWifiManagerMulticastLock.isHeld()) {
                    ML.mWifiManagerMulticastLock.release();
                    ML.mWifiManagerMulticastLock = null;
                }
            }
        }
    }

    /**
     * Stops discovery.. calls NsdManager.stopServiceDiscovery, releases the Multicast Lock and stops any polling
     * discovery of the discovered services.
     */
    public void stop() {
        Log.d(TAG, "stop");

        synchronized (ML) {
            // Cleared before the null check, so isDiscovering() reports false even when there is
            // no NsdManager to stop.
            ML.mIsDiscovering = false;

            if (ML.mNsdManager == null) {
                Log.e(TAG, "start NsdManager null");
                return;
            }

            // The same listener instance given to discoverServices must be passed here for
            // NsdManager to match the registration.
            ML.mNsdManager.stopServiceDiscovery(mDiscoveryListener);

            if (ML.mWifiManagerMulticastLock != null) {
                ML.mWifiManagerMulticastLock.release();
                ML.mWifiManagerMulticastLock = null;
            }

            // stop any polling discovery
            for (WFTNPConnectionParams wftnpCP : ML.discoveredCps.values()) {
                if (wftnpCP.getService().isPollingDiscovery()) {
                    wftnpCP.getService().stopPollingDiscovery();
                }
            }
        }
    }

    //************************************************************************
    // Discovery
    //************************************************************************

    private final NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {

        // Each callback only forwards to the outer class, which does its own locking.
        @Override
        public void onDiscoveryStarted(String regType) {
            WFTNPDiscoveryManager.this.onDiscoveryStarted(regType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            WFTNPDiscoveryManager.this.onDiscoveryStopped(serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            WFTNPDiscoveryManager.this.onServiceFound(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            WFTNPDiscoveryManager.this.onServiceLost(serviceInfo);
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            WFTNPDiscoveryManager.this.onStartDiscoveryFailed(serviceType, errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            WFTNPDiscoveryManager.this.onStopDiscoveryFailed(serviceType, errorCode);
        }
    };

    private void onDiscoveryStarted(String serviceType) {
        Log.d(TAG, "onDiscoveryStarted", serviceType);
    }

    private void onDiscoveryStopped(String serviceType) {
        Log.d(TAG, "onDiscoveryStopped: " + serviceType);
        synchronized (ML) {
            // Cleared whether discovery ended through stop() or was ended by the system.
            ML.mIsDiscovering = false;
        }
    }

    private void onServiceFound(NsdServiceInfo serviceInfo) {

        Log.d(TAG, "onServiceFound: " + serviceInfo);

        synchronized (ML) {
            if (ML.mNsdManager == null) {
                Log.e(TAG, "onServiceFound NsdManager null");
                return;
            }

            // found a service, call resolve to determine the host and port
            String recServiceType = serviceInfo.getServiceType();

            // Exact string match against the constructor's type. A type that differs only in case
            // or trailing dot is ignored.
            if (ML.mServiceType.equals(recServiceType)) {
                // create a new TNPService and add to the map
                WFTNPService service = new WFTNPService(serviceInfo) {
                    @Override
                    public void onPollDiscovery(WFTNPConnectionParams connectionParams) {
                        // Holding ML here serializes onDeviceDiscovered with the other state
                        // changes, so subclass callbacks run with the lock held.
                        synchronized (ML) {
                            WFTNPDiscoveryManager.this.onDeviceDiscovered(connectionParams);
                        }
                    }
                };

                // Stored before resolve, so the entry is returned by getDiscoveredConnectionParams
                // even before its host and port are known.
                ML.discoveredCps.put(service.getName(), service.createConnectionParams());

                // this resolve should callback in WFTNPService
                service.resolve(ML.mNsdManager);
            }
            else {
                Log.d(TAG, "onServiceFound services to not match", ML.mServiceType, recServiceType);
            }
        }
    }

    private void onServiceLost(NsdServiceInfo serviceInfo) {
        Log.e(TAG, "onServiceLost: " + serviceInfo);

        synchronized (ML) {
            String key = null;
            for (String deviceKey : ML.discoveredCps.keySet()) {
                if (deviceKey.equals(serviceInfo.getServiceName())) {

                    // The subclass is told before removal, so the params are still in the map
                    // during onDiscoveredDeviceLost.
                    onDiscoveredDeviceLost(ML.discoveredCps.get(deviceKey));

                    key = deviceKey; // must remove from set later outside of the loop
                    break;
                }
            }

            // Removing inside the keySet loop would throw ConcurrentModificationException on the
            // next iteration.
            if (key != null) ML.discoveredCps.remove(key);
        }
    }

    private void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.e(TAG, "onStartDiscoveryFailed: " + serviceType + ", Error code:" + errorCode);

        synchronized (ML) {
            // Clearing the flag lets a later startDiscovery call start() again, since it only
            // starts when not discovering.
            ML.mIsDiscovering = false;
            if (ML.mWifiManagerMulticastLock != null && ML.mWifiManagerMulticastLock.isHeld()) {
                ML.mWifiManagerMulticastLock.release();
                ML.mWifiManagerMulticastLock = null;
            }
        }
    }

    private void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.e(TAG, "onStopDiscoveryFailed: " + serviceType + ", Error code:" + errorCode);
    }

    /**
     * Called with ML held.
     */
    public abstract void onDeviceDiscovered(ConnectionParams connectionParams);

    /**
     * Called with ML held, before the entry leaves the map.
     */
    public abstract void onDiscoveredDeviceLost(ConnectionParams connectionParams);
}
