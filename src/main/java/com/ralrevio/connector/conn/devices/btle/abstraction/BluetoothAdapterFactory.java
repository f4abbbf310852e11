/*
 * Hands out the process-wide adapter: on the first call that finds a platform adapter, it wraps
 * that adapter and caches the result. When the platform has no adapter, the shared stub is
 * returned but not cached, so later calls try the platform lookup again. A custom adapter set
 * through the setter replaces the cached one and is returned from then on; setting null brings
 * back the lazy lookup.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.common.log.Log;

public class BluetoothAdapterFactory {
    private static final String TAG = "BluetoothAdapterFactory";

    private static final BluetoothAdapter sBluetoothAdapterStub = new BluetoothAdapterStub();

    private static BluetoothAdapter sBluetoothAdapter = null;

    public static BluetoothAdapter getDefaultAdapter() {
        if (sBluetoothAdapter != null)
            return sBluetoothAdapter;

        android.bluetooth.BluetoothAdapter rawAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();

        if (rawAdapter == null) {
            Log.e(TAG, "getDefaultAdapter no android.bluetooth.BluetoothAdapter");
            return sBluetoothAdapterStub;
        }

        Log.v(TAG, "getDefaultAdapter creating android.bluetooth.BluetoothAdapter");
        sBluetoothAdapter = new BluetoothAdapterAndroid(rawAdapter);
        return sBluetoothAdapter;
    }

    public static void setBluetoothAdapterCustom(BluetoothAdapter adapter) {
        Log.v(TAG, "setBluetoothAdapterCustom", adapter);
        sBluetoothAdapter = adapter;
    }
}
