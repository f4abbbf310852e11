/*
 * Runs Bluetooth LE discovery through Android's platform scanner and turns advertisements into
 * discovery callbacks carrying sensor type, device name, RSSI and optional parsed advertising
 * data. The create factory picks a nested variant by SDK level, and its startDiscovery checks the
 * adapter, permissions and location services before registering scan callbacks with the platform
 * scanner. Every result passes a per-name 500 ms throttle (tooSoon) and is then classified by its
 * advertised service UUIDs, or failing that by its device name. The throttle's timestamps and
 * counters live in a single lock object shared by all callbacks, and are reset by the base
 * stopDiscovery, which each variant calls before unregistering its callbacks. A scan failure
 * reporting the scan as already started triggers a stop followed by a fresh start.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface to the android {@link android.bluetooth.le.BluetoothLeScanner} classes.
 */
abstract class BluetoothLeScannerAndroid implements BluetoothLeScanner {

    /**
     * Used by the shared base-class helpers; each nested variant hides it with its own TAG for its
     * own log lines.
     */
    private final static String TAG = "BluetoothLeScannerAndroid";

    private final Context mContext;

    /**
     * Receives every discovery result, both the UUID-classified ones and the name-only ones, for
     * the lifetime of this scanner.
     */
    protected final BluetoothLeScannerCallback mCallback;

    /**
     * Guards the throttle map and counters, which are touched both from platform scan callbacks
     * and from stopDiscovery, so every access goes through synchronized (ML).
     */
    private final MustLock ML = new MustLock();

    /**
     * Private, so only the nested variants can subclass it and create is the only way in from
     * outside.
     */
    private BluetoothLeScannerAndroid(
            Context context,
            BluetoothLeScannerCallback callback
    ) {
        mContext = context;
        mCallback = callback;
    }

    //
    // Android 12+ only
    //

    private static class Sdk31 extends Sdk26 {

        private final static String TAG = "BluetoothLeScannerAndroid.Sdk31";

        private Sdk31(Context context, BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected boolean hasCorrectPermissions(Context context) {
            // Both runtime Bluetooth permissions must be granted; either one missing fails the
            // check before the location check in the parent is even consulted.
            if (!PermissionChecker.has(context, Manifest.permission.BLUETOOTH_SCAN)) return false;
            if (!PermissionChecker.has(context, Manifest.permission.BLUETOOTH_CONNECT)) return false;

            // Also requires fine or coarse location through the parent, so on Android 12+ three
            // conditions must all hold: scan, connect, and at least one location permission.
            return super.hasCorrectPermissions(context);
        }

    }

    //
    // Below Android 12
    //

    private static class Sdk26 extends BluetoothLeScannerAndroid {

        private final static String TAG = "BluetoothLeScannerAndroid.Sdk26";

        private Sdk26(Context context, BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @Override
        public DiscoveryResult.DiscoveryResultCode startDiscovery() {
            Log.d(TAG, "startDiscovery");

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            Context context = getContext();

            // hasCorrectPermissions is overridden by Sdk31, so the same start path checks the
            // stricter Android 12 permission set when running as that subclass.
            if (!hasCorrectPermissions(context)) {
                Log.e(TAG, "startDiscovery insufficient permissions");
                return DiscoveryResultCode.INSUFFICIENT_PERMISSIONS;
            }

            if (!BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(context)) {
                Log.e(TAG(), "startDiscovery location services disabled");
                return DiscoveryResultCode.LOCATION_SERVICES_DISABLED;
            }

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            // Balanced mode trades scan latency against power; the same settings object is shared
            // by both scans started below.
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            ScanSettings scanSettings = scanSettingsBuilder.build();

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG(), "startDiscovery no scanner");
                return DiscoveryResultCode.FAILED;
            }

            try {
                // An empty filter list asks the platform for all advertisements, while the second
                // list restricts results to the known service UUIDs; both callbacks feed the same
                // onScanResult.
                List<ScanFilter> scanFilterNoFilter = new ArrayList<>();

                List<ScanFilter> scanFilterWithFilter = getScanFilter();

                // If the first startScan succeeds and the second throws, the catch returns FAILED
                // while the unfiltered scan stays registered until stopDiscovery unregisters it.
                leScanner.startScan(scanFilterNoFilter, scanSettings, mScanCallbackNoFilter);
                leScanner.startScan(scanFilterWithFilter, scanSettings, mScanCallbackWithFilter);

                return DiscoveryResultCode.SUCCESS;

            } catch (Exception ex) {
                Log.e(TAG(), "startDiscovery Exception", ex);
                ex.printStackTrace();
            }

            return DiscoveryResultCode.FAILED;
        }

        @Override
        public void stopDiscovery() {
            // Clears the throttle state and logs its counters first, so a restart begins with no
            // remembered device names.
            super.stopDiscovery();

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG(), "stopDiscovery no btAdapter");
                return;
            }

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG(), "stopDiscovery no scanner");
                return;
            }

            // Each callback is stopped in its own try so a failure on the unfiltered scan still
            // lets the filtered one be stopped.
            try {
                leScanner.stopScan(mScanCallbackNoFilter);
            } catch (Exception ex) {
                Log.e(TAG(), "stopDiscovery Exception", ex);
                ex.printStackTrace();
            }

            try {
                leScanner.stopScan(mScanCallbackWithFilter);
            } catch (Exception ex) {
                Log.e(TAG(), "stopDiscovery Exception", ex);
                ex.printStackTrace();
            }
        }

        /**
         * Overridable so log lines that call TAG() report the concrete variant's tag.
         */
        protected String TAG() {
            return TAG;
        }

        protected boolean hasCorrectPermissions(Context context) {
            // Either location permission is enough here; Sdk31 adds its Bluetooth permissions on
            // top of this.
            return PermissionChecker.hasAny(context,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        /**
         * The from label only tags log lines with which of the two scans delivered the result. A
         * device that matches both scans is usually seen twice; the per-name throttle drops the
         * second copy when it arrives within 500 ms.
         */
        private void onScanResult(int callbackType, ScanResult result, String from) {

            if (result == null) {
                Log.e(TAG(), "onScanResult no result", from);
                return;
            }

            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) {
                Log.e(TAG(), "onScanResult no scanRecord", result, from);
                return;
            }

            String deviceName = scanRecord.getDeviceName();

            // Advertisements without a name are dropped silently and before the throttle, so they
            // never enter the timestamp map or the counters.
            if (deviceName == null) {
                return;
            }

            // Throttling is keyed on the name alone, so two distinct devices advertising the same
            // name share one 500 ms window.
            if (tooSoon(deviceName)) {
                return;
            }

            // Because the throttle runs first, a result that passes it records its time even if it
            // is then dropped here for having no device.
            BluetoothDevice device = result.getDevice();

            if (device == null) {
                Log.e(TAG(), "onScanResult no device", result, from);
                return;
            }

            int rssi = result.getRssi();

            List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

            // Without service UUIDs the name-only path decides: it reports only if the name maps
            // to a known product type.
            if (serviceUuids == null) {
                Log.v(TAG(), "onScanResult no serviceUuids", deviceName, from);
                onScanResultNameOnly(mCallback, device, deviceName, rssi);
                return;
            }

            // A non-null sensor type means a UUID identified the sensor; null falls back to
            // name-based matching, as does a missing UUID list.
            SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

            if (sensorType == null) {
                onScanResultNameOnly(mCallback, device, deviceName, rssi);
                return;
            }

            // advData stays null when the record has no raw bytes, and the callback receives that
            // null as is.
            BluetoothLeAdvData advData = null;
            byte[] bytes = scanRecord.getBytes();
            if (bytes != null) {
                advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, bytes);
            }

            // Only ALL_MATCHES results are delivered; ScanSettings defaults to that callback type
            // and the settings above do not change it, so the other branches only log.
            switch (callbackType) {
                case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                    Log.v(TAG(), "onScanResult ALL_MATCHES", deviceName, rssi, from);
                    mCallback.onDiscoveryResult(new BluetoothDeviceAndroid(device), sensorType, deviceName, rssi, advData);
                    break;
                case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_MATCH_LOST:
                default:
                    Log.e(TAG(), "onScanResult unexpected callbackType", callbackType, from);
                    break;
            }
        }

        /**
         * Drives the unfiltered scan. Its failure handler restarts discovery as a whole, which
         * also stops and restarts the filtered scan.
         */
        private final ScanCallback mScanCallbackNoFilter = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                // On ALREADY_STARTED the existing registration is torn down and discovery
                // restarted; the result code of that restart is not inspected, and other error
                // codes are only logged.
                if (errorCode == android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    Log.d(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");
                    // stopDiscovery is virtual, so this also resets the throttle state via the
                    // base class before startDiscovery registers both callbacks again.
                    stopDiscovery();
                    startDiscovery();
                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }

            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                Sdk26.this.onScanResult(callbackType, result, "NoFilter");
            }
        };

        /**
         * Delivers results from the UUID-filtered scan; it shares the throttle and classification
         * logic with the unfiltered scan.
         */
        private final ScanCallback mScanCallbackWithFilter = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                Sdk26.this.onScanResult(callbackType, result, "WithFilter");
            }
        };
    }

    /**
     * Runs a single unfiltered scan with inline location-permission checks; results are classified
     * with the same throttle, UUID and name rules as Sdk26.
     */
    private static class Sdk23 extends BluetoothLeScannerAndroid {

        private final static String TAG = "BluetoothLeScannerAndroid.Sdk23";

        private Sdk23(Context context, BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @Override
        public DiscoveryResult.DiscoveryResultCode startDiscovery() {
            Log.d(TAG, "startDiscovery");

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            Context context = getContext();

            // Either location permission suffices; no Bluetooth runtime permissions are checked in
            // this variant.
            if (!PermissionChecker.hasAny(context,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.e(TAG, "startDiscovery insufficient permissions");
                return DiscoveryResultCode.INSUFFICIENT_PERMISSIONS;
            }

            if (!BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(context)) {
                Log.e(TAG, "startDiscovery location services disabled");
                return DiscoveryResultCode.LOCATION_SERVICES_DISABLED;
            }

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            ScanSettings scanSettings = scanSettingsBuilder.build();

            List<ScanFilter> scanFilter = new ArrayList<>();

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG, "startDiscovery no scanner");
                return DiscoveryResultCode.FAILED;
            }

            try {
                leScanner.startScan(scanFilter, scanSettings, mScanCallback);
                return DiscoveryResultCode.SUCCESS;
            } catch (Exception ex) {
                Log.e(TAG, "startDiscovery Exception", ex);
                ex.printStackTrace();
            }

            return DiscoveryResultCode.FAILED;
        }

        @Override
        public void stopDiscovery() {
            super.stopDiscovery();

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG, "stopDiscovery no btAdapter");
                return;
            }

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG, "stopDiscovery no scanner");
                return;
            }

            try {
                leScanner.stopScan(mScanCallback);
            } catch (Exception ex) {
                Log.e(TAG, "stopDiscovery Exception", ex);
                ex.printStackTrace();
            }
        }

        /**
         * A single callback serves both result handling and ALREADY_STARTED recovery for this
         * variant's one scan.
         */
        private final ScanCallback mScanCallback = new ScanCallback() {

            @Override
            public void onScanFailed(int errorCode) {
                if (errorCode == android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    Log.d(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");
                    // Stopping first clears the throttle state and unregisters this callback, so
                    // the following start registers it again from a clean state.
                    stopDiscovery();
                    startDiscovery();
                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }

            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {

                if (result == null) {
                    Log.e(TAG, "onScanResult result null");
                    return;
                }

                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord == null) {
                    Log.e(TAG, "onScanResult scanRecord null", result);
                    return;
                }

                String deviceName = scanRecord.getDeviceName();

                // Unnamed advertisements are dropped before the throttle, so they neither update
                // timestamps nor count.
                if (deviceName == null) {
                    return;
                }

                if (tooSoon(deviceName)) {
                    return;
                }

                BluetoothDevice device = result.getDevice();

                if (device == null) {
                    Log.e(TAG, "onScanResult Device null", result);
                    return;
                }

                int rssi = result.getRssi();

                List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

                // Falls back to matching the device name against known product types, reporting
                // with null advertising data.
                if (serviceUuids == null) {
                    Log.v(TAG, "onScanResult ServiceUuids null", result);
                    onScanResultNameOnly(mCallback, device, deviceName, rssi);
                    return;
                }

                SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

                if (sensorType == null) {
                    onScanResultNameOnly(mCallback, device, deviceName, rssi);
                    return;
                }

                BluetoothLeAdvData advData = null;
                byte[] bytes = scanRecord.getBytes();
                if (bytes != null) {
                    advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, bytes);
                }

                // Only ALL_MATCHES reaches the callback; the other types are logged as unexpected.
                switch (callbackType) {
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                        Log.v(TAG, "onScanResult ALL_MATCHES", deviceName, rssi);
                        mCallback.onDiscoveryResult(
                                new BluetoothDeviceAndroid(device),
                                sensorType, deviceName, rssi, advData);
                        break;
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_MATCH_LOST:
                    default:
                        Log.e(TAG, "onScanResult unexpected callbackType", callbackType);
                        break;
                }
            }
        };

    }

    /**
     * Like Sdk23 but without permission or location-service checks, so startDiscovery can reach
     * startScan with only an enabled adapter.
     */
    private static class Sdk21 extends BluetoothLeScannerAndroid {

        private final static String TAG = "BluetoothLeScannerAndroid.Sdk21";

        private Sdk21(Context context, BluetoothLeScannerCallback callback) {
            super(context, callback);
        }

        @Override
        public DiscoveryResult.DiscoveryResultCode startDiscovery() {
            Log.d(TAG, "startDiscovery");

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG, "startDiscovery no btAdapter");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            // A disabled adapter maps to the same code as a missing one.
            if (!btAdapter.isEnabled()) {
                Log.w(TAG, "startDiscovery not enabled");
                return DiscoveryResultCode.HARDWARE_NOT_ENABLED;
            }

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            ScanSettings scanSettings = scanSettingsBuilder.build();

            List<ScanFilter> scanFilter = new ArrayList<>();

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG, "startDiscovery no scanner");
                return DiscoveryResultCode.FAILED;
            }

            try {
                leScanner.startScan(scanFilter, scanSettings, mScanCallback);
                return DiscoveryResultCode.SUCCESS;
            } catch (Exception ex) {
                Log.e(TAG, "startDiscovery Exception", ex);
                ex.printStackTrace();
            }

            return DiscoveryResultCode.FAILED;
        }

        @Override
        public void stopDiscovery() {
            super.stopDiscovery();

            BluetoothAdapter btAdapter = getBluetoothAdapter();

            if (btAdapter == null) {
                Log.e(TAG, "stopDiscovery no btAdapter");
                return;
            }

            android.bluetooth.le.BluetoothLeScanner leScanner = btAdapter.getBluetoothLeScanner();

            if (leScanner == null) {
                Log.e(TAG, "stopDiscovery no scanner");
                return;
            }

            try {
                leScanner.stopScan(mScanCallback);
            } catch (Exception ex) {
                Log.e(TAG, "stopDiscovery Exception", ex);
                ex.printStackTrace();
            }
        }

        /**
         * Handles results and failures for this variant's single unfiltered scan, with the same
         * throttling and classification steps as the other variants.
         */
        private final ScanCallback mScanCallback = new ScanCallback() {

            @Override
            public void onScanFailed(int errorCode) {
                if (errorCode == android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    Log.d(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode), "restarting");
                    // Restart on ALREADY_STARTED; stopDiscovery clears the throttle map so devices
                    // seen just before are reported again at once.
                    stopDiscovery();
                    startDiscovery();
                } else {
                    Log.e(TAG, "onScanFailed", getScanCallbackErrorCodeStr(errorCode));
                }
            }

            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {

                if (result == null) {
                    Log.e(TAG, "onScanResult result null");
                    return;
                }

                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord == null) {
                    Log.e(TAG, "onScanResult no scanRecord", result);
                    return;
                }

                String deviceName = scanRecord.getDeviceName();

                if (deviceName == null) {
                    return;
                }

                // Same per-name 500 ms throttle as the other variants, applied after the null-name
                // check.
                if (tooSoon(deviceName)) {
                    return;
                }

                BluetoothDevice device = result.getDevice();

                if (device == null) {
                    Log.e(TAG, "onScanResult no device", result);
                    return;
                }

                int rssi = result.getRssi();

                List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

                if (serviceUuids == null) {
                    Log.v(TAG, "onScanResult no serviceUuids", deviceName);
                    onScanResultNameOnly(mCallback, device, deviceName, rssi);
                    return;
                }

                SensorType sensorType = BluetoothLeScanRecord.getSensorTypeFromServiceUuids(serviceUuids);

                if (sensorType == null) {
                    onScanResultNameOnly(mCallback, device, deviceName, rssi);
                    return;
                }

                BluetoothLeAdvData advData = null;
                byte[] bytes = scanRecord.getBytes();
                if (bytes != null) {
                    advData = BluetoothLeScanRecord.getAdvDataFromScanRecord(sensorType, bytes);
                }

                // Results of any other callback type are logged and not passed on.
                switch (callbackType) {
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES:
                        Log.v(TAG, "onScanResult ALL_MATCHES", deviceName, rssi);
                        mCallback.onDiscoveryResult(
                                new BluetoothDeviceAndroid(device),
                                sensorType, deviceName, rssi, advData);
                        break;
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_FIRST_MATCH:
                    case android.bluetooth.le.ScanSettings.CALLBACK_TYPE_MATCH_LOST:
                    default:
                        Log.e(TAG, "onScanResult unexpected callbackType", callbackType);
                        break;
                }
            }
        };

    }

    @Override
    public void stopDiscovery() {
        // Logs how many results passed and how many were throttled since the last reset, then
        // clears the map so it does not keep growing across discovery sessions.
        synchronized (ML) {
            Log.d(TAG, "stopDiscovery passed=" + ML.discoveryResultsPassed, "tooSoon=" + ML.discoveryResultsTooSoon);
            ML.discoveryUpTimes.clear();
            ML.discoveryResultsTooSoon = 0;
            ML.discoveryResultsPassed = 0;
        }
    }

    @Override
    public void close() {
    }

    /**
     * Any exception from the platform lookup is logged and turned into null, which startDiscovery
     * reports as HARDWARE_NOT_ENABLED and stopDiscovery treats as nothing to stop.
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        try {
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ex) {
            Log.e(TAG, "getBluetoothAdapter Exception", ex);
        }
        return null;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Used only for log text; a code not listed, such as 5, becomes "UNKNOWN_5".
     */
    private static String getScanCallbackErrorCodeStr(int errorCode) {
        switch (errorCode) {
            case android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                return "ALREADY_STARTED";
            case android.bluetooth.le.ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                return "APPLICATION_REGISTRATION_FAILED";
            case android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case android.bluetooth.le.ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                return "FEATURE_UNSUPPORTED";
        }
        return "UNKNOWN_" + errorCode;
    }

    // Results for the same device name within 500ms of the last passed one are dropped
    protected boolean tooSoon(String deviceName) {
        // Example: "X" first seen at 1000 ms passes and stores 1000; at 1300 ms the gap is 300, so
        // it is dropped and 1000 is kept; at 1600 ms the gap is 600, so it passes and stores 1600.
        // A device advertising every 300 ms is therefore reported about every 600 ms.
        synchronized (ML) {
            final long upTimeMs = TimePeriod.upTimeMs();

            Long lastUpTime = ML.discoveryUpTimes.get(deviceName);

            // The test is >= 500, so a result exactly 500 ms after the last pass is let through; a
            // dropped result never moves the stored time.
            if ((lastUpTime == null) || ((upTimeMs - lastUpTime) >= 500)) {
                ML.discoveryUpTimes.put(deviceName, upTimeMs);
                ML.discoveryResultsPassed++;
                return false;
            } else {
                ML.discoveryResultsTooSoon++;
                return true;
            }
        }
    }

    /**
     * Builds one filter per value in BluetoothServiceType.VALUES, each matching that service's
     * UUID under the shared mask.
     */
    private static List<ScanFilter> getScanFilter() {
        List<ScanFilter> btScanFilter = new ArrayList<>();

        // Per the platform's mask semantics, only bits set in the mask are compared, so only the
        // 16-bit short-UUID field of the advertised service UUID has to equal the filter's; all
        // other UUID bits are ignored.
        final ParcelUuid mask = ParcelUuid.fromString("0000FFFF-0000-0000-0000-000000000000");

        for (int val : BluetoothServiceType.VALUES) {
            String uuidStr = BluetoothServiceType.getUuidStr(val);

            ScanFilter.Builder scanBuilder = new ScanFilter.Builder();
            scanBuilder.setServiceUuid(ParcelUuid.fromString(uuidStr), mask);

            btScanFilter.add(scanBuilder.build());
        }

        return btScanFilter;
    }

    /**
     * Fallback when service UUIDs are missing or unrecognised: the name alone must resolve to a
     * product type, whose sensor type is reported with no advertising data; unknown names are
     * dropped without logging.
     */
    private static void onScanResultNameOnly(
            BluetoothLeScannerCallback callback,
            BluetoothDevice device,
            String deviceName,
            int rssi
    ) {
        ProductType productType = ProductType.fromName(deviceName);

        if (productType == null) {
            return;
        }

        SensorType sensorType = productType.getSensorType();
        Log.v(TAG, "onScanResultNameOnly", deviceName, rssi);
        callback.onDiscoveryResult(new BluetoothDeviceAndroid(device), sensorType, deviceName, rssi, null);
    }

    public static BluetoothLeScannerAndroid create(
            Context context,
            BluetoothLeScannerCallback callback
    ) {
        // Android 12 (S) and above gets Sdk31 for the added Bluetooth permissions; every lower
        // level gets Sdk26, and no other variant is chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Sdk31(context, callback);
        } else {
            return new Sdk26(context, callback);
        }
    }

    /**
     * Holder for throttle state; its fields have no lock of their own and rely on callers
     * synchronizing on the instance.
     */
    private static class MustLock {

        /**
         * Maps device name to the uptime in milliseconds of its last result that passed the
         * throttle; it gains one entry per distinct name and is emptied only by stopDiscovery.
         */
        final Map<String, Long> discoveryUpTimes = new HashMap<>();
        /**
         * These counters only feed the stopDiscovery log line and are reset there along with the
         * map.
         */
        int discoveryResultsPassed = 0;
        int discoveryResultsTooSoon = 0;
    }

}
