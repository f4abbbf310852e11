/*
 * Implements the adapter contract over one platform android.bluetooth.BluetoothAdapter, held for
 * the object's lifetime. Nearly every platform call is wrapped in try/catch, so a failure is
 * logged and becomes a fallback value (null, false, an empty set, a stub device or UNKNOWN)
 * instead of propagating. Platform devices are wrapped in BluetoothDeviceAndroid before they leave
 * the class. The bonded-device queries share one filter: a bonded device whose name is eight
 * characters long and starts with a fixed prefix counts as a sensor and is dropped, and the
 * remaining devices are treated as phones by the bonding and client-name methods.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothAdapterAndroid implements BluetoothAdapter {
    private static final String TAG = "BluetoothAdapterAndroid";

    /**
     * Platform adapter that the delegating methods call; it is assigned once in the constructor
     * and never replaced.
     */
    private final android.bluetooth.BluetoothAdapter mRawAdapter;

    /* =========================================================================================== */

    public BluetoothAdapterAndroid(@NonNull android.bluetooth.BluetoothAdapter rawAdapter) {
        mRawAdapter = rawAdapter;
    }

    /* =========================================================================================== */

    @Override
    public int getBluetoothAdapterType() {
        return BluetoothAdapterType.ANDROID;
    }

    @NonNull
    public BluetoothDevice createBluetoothDevice(String address,
            @BluetoothAddressType.BluetoothAddressTypeEnum int addressType) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // below turns that into a stub device, so callers always receive a non-null device.
            android.bluetooth.BluetoothDevice rawBluetoothDevice = mRawAdapter.getRemoteDevice(address);

            // A null result also falls back to a stub that carries the requested address, which
            // keeps the @NonNull promise.
            if (rawBluetoothDevice == null) {
                Log.e(TAG, "createBluetoothDevice getRemoteDevice FAILED");
                return new BluetoothDeviceStub(address);
            }

            return new BluetoothDeviceAndroid(rawBluetoothDevice);
        } catch (Exception e) {
            Log.e(TAG, "getRemoteDevice Exception", e);
            e.printStackTrace();
            return new BluetoothDeviceStub(address);
        }

    }

    @NonNull
    @WorkerThread
    public BluetoothLeScanner createBluetoothLeScanner(Context context, BluetoothLeScannerCallback callback) {
        // Delegates entirely to the scanner's factory method, with no try/catch here, unlike the
        // other creators in this class.
        return BluetoothLeScannerAndroid.create(context, callback);
    }

    @Nullable
    @UiThread
    public BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback) {

        try {
            // The platform returns null here when Bluetooth is off or advertising is unsupported,
            // and that becomes a null result for the caller.
            android.bluetooth.le.BluetoothLeAdvertiser rawBluetoothLeAdvertiser =
                    mRawAdapter.getBluetoothLeAdvertiser();

            if (rawBluetoothLeAdvertiser == null) {
                Log.e(TAG, "getBluetoothLeAdvertiser no rawBluetoothLeAdvertiser");
                return null;
            }

            return new BluetoothLeAdvertiserAndroid(rawBluetoothLeAdvertiser, callback);
        } catch (Exception e) {
            Log.e(TAG, "getBluetoothLeAdvertiser Exception", e);
            e.printStackTrace();
            return null;
        }

    }

    @Nullable
    @WorkerThread
    public BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {

        try {
            // Any exception from the GATT server wrapper's constructor is logged and becomes null,
            // so callers must null-check the result.
            return new BluetoothGattServerAndroid(context, callback);
        } catch (Exception e) {
            Log.e(TAG, "openGattServer Exception", e);
            e.printStackTrace();
            return null;
        }

    }

    /* =========================================================================================== */

    @Nullable
    public String getName() {
        try {
            return mRawAdapter.getName();
        } catch (Exception e) {
            Log.e(TAG, "getName Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public boolean setName(String name) {
        try {
            return mRawAdapter.setName(name);
        } catch (Exception e) {
            Log.e(TAG, "setName Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
        return false;
    }

    /* =========================================================================================== */

    @Override
    public int getBluetoothHardwareState(Context context) {
        // Returns BTLE_NOT_SUPPORTED when the device has no BLE feature or the check throws.
        // Otherwise it returns BTLE_SUPPORTED_ENABLED if enabled and BTLE_SUPPORTED_NOT_ENABLED if
        // not. No other value comes back.
        try {
            // The feature check comes first, so hardware without BLE reports not supported
            // whatever the adapter's enabled flag says.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                return BluetoothHardwareState.BTLE_NOT_SUPPORTED;

            // isEnabled returns false when BLUETOOTH_CONNECT is missing on API 31+, so a missing
            // permission shows up here as BTLE_SUPPORTED_NOT_ENABLED.
            if (isEnabled(context))
                return BluetoothHardwareState.BTLE_SUPPORTED_ENABLED;
            else
                return BluetoothHardwareState.BTLE_SUPPORTED_NOT_ENABLED;
        } catch (Exception e) {
            Log.e(TAG, "getBluetoothHardwareStatus Exception", e);
            return BluetoothHardwareState.BTLE_NOT_SUPPORTED;
        }
    }

    public int getBluetoothAdapterState() {
        try {
            int rawState = mRawAdapter.getState();
            // An unrecognized raw value gets an assertion log in fromRawState and yields UNKNOWN;
            // an exception yields UNKNOWN too.
            return BluetoothAdapterState.fromRawState(rawState);
        } catch (Exception e) {
            Log.e(TAG, "getState Exception", e);
            e.printStackTrace();
            return BluetoothAdapterState.UNKNOWN;
        }
    }

    @NonNull
    public Set<BluetoothDevice> getConnectedGattDevices(Context context) {
        // Checking enablement first also returns an empty set when BLUETOOTH_CONNECT is missing on
        // API 31+, before any platform query runs.
        if (!isEnabled(context))
            return new HashSet<>();

        BluetoothManager btManager = getBluetoothManager(context);

        if (btManager == null) {
            Log.e(TAG, "getConnectedGattDevices no btManager");
            return new HashSet<>();
        }

        // Returns only devices connected over the GATT profile. This call has no try/catch, so its
        // exceptions reach the caller.
        List<android.bluetooth.BluetoothDevice> rawDevices =
                btManager.getConnectedDevices(android.bluetooth.BluetoothProfile.GATT);

        if (rawDevices == null)
            return new HashSet<>();

        Set<BluetoothDevice> deviceSet = new HashSet<>();

        // Each platform device gets a new wrapper; whether duplicates collapse in the set depends
        // on BluetoothDeviceAndroid's equals and hashCode.
        for (android.bluetooth.BluetoothDevice rawDevice : rawDevices)
            deviceSet.add(new BluetoothDeviceAndroid(rawDevice));

        return deviceSet;
    }

    public boolean isBondedToiPhone() {
        // True when at least one bonded device passes the sensor-name filter, counting devices
        // whose name is null.
        return !getBondediPhones().isEmpty();
    }

    /**
     * Returns the name of the first non-null bonded device that does not match the sensor name
     * pattern (see getBondediPhones), in HashSet iteration order, which is
     * unspecified. Returns "" when there is none or its name is null.
     */
    public @NonNull String getBluetoothClientName() {
        Iterator<BluetoothDevice> i = getBondedDevices().iterator();
        while (i.hasNext()) {
            BluetoothDevice sensorBluetoothDevice = i.next();
            if (sensorBluetoothDevice != null) {
                String device_name = sensorBluetoothDevice.getName();
                // Example: a name made of the prefix plus two more characters is 8 long and is
                // skipped; the prefix plus three characters is 9 long and its name is returned.
                if (device_name != null && device_name.length() == 8 && device_name.startsWith("Dexcom")) {
                    // Removes the entry only from the freshly built copy, so the device stays
                    // bonded and is just skipped here.
                    i.remove();
                    continue;
                }

                return device_name != null ? device_name : "";
            }
        }
        return "";
    }


    public boolean isEnabled(Context context) {
        try {
            // On API 31 and later, querying the adapter needs the runtime BLUETOOTH_CONNECT
            // permission; without it this reports disabled instead of letting a SecurityException
            // escape.
            if (Build.VERSION.SDK_INT >= 31 && !PermissionChecker.has(context, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                Log.e(TAG, "isEnabled missing permission BLUETOOTH_CONNECT");
                return false;
            }

            return mRawAdapter.isEnabled();
        } catch (Exception e) {
            Log.e(TAG, "isEnabled Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    public boolean enable(Context context) {
        try {
            // Applies the same permission gate as isEnabled, but fails without writing a log line.
            if (Build.VERSION.SDK_INT >= 31 && !PermissionChecker.has(context, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                return false;
            }
            // The platform's enable returns true when turning on has started, not when the adapter
            // is already on; follow getBluetoothAdapterState to see it finish.
            return mRawAdapter.enable();
        } catch (Exception e) {
            Log.e(TAG, "enable Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    public boolean disable() {
        try {
            // No permission gate here; on API 31+ a missing permission surfaces as an exception,
            // which the catch turns into false.
            return mRawAdapter.disable();
        } catch (Exception e) {
            Log.e(TAG, "disable Exception", e);
            e.printStackTrace();
            return false;
        }
    }

    /* =========================================================================================== */

    @Override
    public void unbondiPhone() {
        Log.v(TAG, "unbondiPhone");

        // Unbonds every bonded device that passes the sensor-name filter, including devices with
        // null names.
        Set<BluetoothDevice> iphones = getBondediPhones();
        for (BluetoothDevice iphone : iphones) {
            Log.i(TAG, "unbondAndReboot removeBond", iphone);
            iphone.removeBond(true);
        }
    }

    @Override
    public void unbondSensor(ConnectionParamsSet cps) {
        Log.v(TAG, "unbondSensor", cps);
        // Only BTLE connection params carry a Bluetooth device; params of other kinds are skipped
        // without any action.
        for (ConnectionParams cp : cps.getConnectionParams()) {
            if (cp instanceof BTLEConnectionParams) {
                BluetoothDevice bluetoothDevice = ((BTLEConnectionParams) cp).getBluetoothDevice();
                bluetoothDevice.removeBond(false);
            }
        }
    }

    /* =========================================================================================== */

    @Override
    public boolean isNearbyDevicesPermissionForBtleOk(Context context) {
        // Before API 31 the Bluetooth permissions are granted at install time, so this check
        // passes.
        if (Build.VERSION.SDK_INT >= 31) {
            return PermissionChecker.has(context, android.Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            return true;
        }
    }

    @Override
    public boolean isLocationServiceForBtleOk(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            Log.e(TAG, "isLocationServiceForBtleOk no LocationManager");
            return false;
        }

        // Either GPS or network location being on is enough. Each provider check has its own try
        // block, so a GPS failure still lets the network provider be checked.
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isLocationServiceForBtleOk Exception (GPS)", e);
            e.printStackTrace();
        }

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isLocationServiceForBtleOk Exception (NETWORK)", e);
            e.printStackTrace();
        }

        return false;
    }

    /* =========================================================================================== */

    private BluetoothManager getBluetoothManager(Context context) {
        // May return null; getConnectedGattDevices checks for that before using it.
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private Set<BluetoothDevice> getBondedDevices() {
        try {
            // Builds a new set of wrappers, so callers may remove entries without touching the
            // platform's bonded list.
            Set<android.bluetooth.BluetoothDevice> devices = mRawAdapter.getBondedDevices();
            if (devices == null)
                return new HashSet<>();

            Set<BluetoothDevice> bluetoothDevices = new HashSet<>();

            for (android.bluetooth.BluetoothDevice device : devices)
                bluetoothDevices.add(new BluetoothDeviceAndroid(device));

            return bluetoothDevices;
        } catch (Exception e) {
            Log.e(TAG, "getBondedDevices Exception", e);
            e.printStackTrace();
            return new HashSet<>();
        }
    }

    private Set<BluetoothDevice> getBondediPhones() {
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        Iterator<BluetoothDevice> i = bondedDevices.iterator();
        while (i.hasNext()) {
            BluetoothDevice sensorBluetoothDevice = i.next();

            if (sensorBluetoothDevice == null)
                continue;

            String device_name = sensorBluetoothDevice.getName();
            // Filters the fresh set in place through its iterator. Null entries and devices with
            // null names stay in the set and so count as phones.
            if (device_name != null && device_name.length() == 8 && device_name.startsWith("Dexcom"))
                i.remove();
        }
        return bondedDevices;
    }
}
