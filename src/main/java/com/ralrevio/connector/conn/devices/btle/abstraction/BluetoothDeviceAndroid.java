/*
 * Wraps a platform Bluetooth device behind the project's BluetoothDevice interface. Each call is
 * forwarded to the wrapped device, and platform constants are translated into the project's own
 * int values. Most calls catch any exception, log it and return a neutral result instead of
 * throwing: null, false, UNKNOWN or an empty string. Equality and hashing depend only on the
 * wrapped device, so two wrappers around equal devices compare equal. The wrapped device is fixed
 * at construction and is exposed within the package through getRawDevice.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.lang.reflect.Method;
import java.util.Objects;

public class BluetoothDeviceAndroid implements BluetoothDevice {

    private static final String TAG = "BluetoothDeviceAndroid";

    /**
     * Set once and never reassigned. equals, toString, getName and getBluetoothDeviceType
     * dereference it without a guard, so the constructor expects a non-null device.
     */
    private final android.bluetooth.BluetoothDevice mRawDevice;

    public BluetoothDeviceAndroid(android.bluetooth.BluetoothDevice rawDevice) {
        mRawDevice = rawDevice;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class match is required rather than instanceof, so an instance of a subclass
        // never equals a plain wrapper even if both wrap the same device.
        if (getClass() != obj.getClass()) return false;
        BluetoothDeviceAndroid other = (BluetoothDeviceAndroid) obj;
        return mRawDevice.equals(other.mRawDevice);
    }

    @Override
    public int hashCode() {
        // Hashes only the wrapped device, matching what equals compares.
        return Objects.hash(mRawDevice);
    }

    @NonNull
    @Override
    public String toString() {
        final String name = mRawDevice.getName();
        // The platform name can be null, for example before the name is known, so a placeholder
        // keeps the string readable.
        return "BluetoothDeviceAndroid [" + (name == null ? "no-name" : name) + "]";
    }

    @Nullable
    @Override
    public BluetoothGattClient connectGattClient(
            @NonNull Context context,
            @NonNull Handler handler,
            @NonNull BluetoothGattClientCallback callback,
            @NonNull String clientName) {
        try {
            // Any exception thrown while building the client is logged and turned into a null
            // return, so callers must check for null before using the client.
            return new BluetoothGattClientAndroid(context, handler, mRawDevice, callback, clientName);
        } catch (Exception e) {
            Log.e(TAG, "connectGattClient Exception", e);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean createBond() {
        try {
            // An exception is reported as false, the same result as a refused bond request, so
            // callers cannot tell the two apart.
            return mRawDevice.createBond();
        } catch (Exception e) {
            Log.e(TAG, "createBond Exception", e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void removeBond(boolean devicePreSppHfp) {
        try {
            // unpair via the hidden removeBond method
            Method m = mRawDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(mRawDevice, (Object[]) null);
            Log.v(TAG, "removeBond OK");
        } catch (Exception e) {
            Log.e(TAG, "removeBond Exception", e);
            e.printStackTrace();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // GETTERS
    // ///////////////////////////////////////////////////////////////////////

    @BluetoothDeviceBondState.BluetoothDeviceBondStateEnum
    @Override
    public int getBluetoothDeviceBondState() {
        try {
            int state = mRawDevice.getBondState();
            // Any platform value not listed here maps to UNKNOWN, and so does an exception, so
            // callers see one value for both cases.
            switch (state) {
                case android.bluetooth.BluetoothDevice.BOND_BONDED: return BluetoothDeviceBondState.BONDED;
                case android.bluetooth.BluetoothDevice.BOND_NONE: return BluetoothDeviceBondState.NONE;
                case android.bluetooth.BluetoothDevice.BOND_BONDING: return BluetoothDeviceBondState.BONDING;
                default: return BluetoothDeviceBondState.UNKNOWN;
            }

        } catch (Exception e) {
            Log.e(TAG, "getBondState Exception", e);
            e.printStackTrace();
        }
        return BluetoothDeviceBondState.UNKNOWN;
    }

    @Nullable
    @Override
    public String getBtAddress() {
        try {
            String btAddress = mRawDevice.getAddress();
            // Never actually returns null: a null address and a failed lookup both yield an empty
            // string.
            return btAddress == null ? "" : btAddress;
        } catch (Exception e) {
            Log.e(TAG, "getAddress Exception", e);
            e.printStackTrace();
        }
        return "";
    }

    @Nullable
    @Override
    public String getName() {
        // Unlike the other getters there is no try block here, so any exception from the platform
        // call reaches the caller.
        return mRawDevice.getName();
    }

    @Override
    public boolean setBtleAddressType(int btAddressType) { return false; }

    @BluetoothDeviceType.BluetoothDeviceTypeEnum
    @Override
    public int getBluetoothDeviceType() {
        // Classic, LE and dual map to 1, 2 and 3. Any other platform value, including the unknown
        // type, maps to 0.
        switch (mRawDevice.getType()) {
            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return 1;
            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE:
                return 2;
            case android.bluetooth.BluetoothDevice.DEVICE_TYPE_DUAL:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getBtAddressType() {
        // Fixed value, the same for every device.
        return 253;
    }

    // ///////////////////////////////////////////////////////////////////////
    // PACKAGE SCOPED
    // ///////////////////////////////////////////////////////////////////////

    android.bluetooth.BluetoothDevice getRawDevice() {
        // Package scope lets other classes in this package reach the platform object without
        // exposing it through the interface.
        return mRawDevice;
    }

}
