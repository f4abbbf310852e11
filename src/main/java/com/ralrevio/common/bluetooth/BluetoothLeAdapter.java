package com.ralrevio.common.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.intents.BluetoothIntentListener.BtleState;

import java.util.HashSet;
import java.util.Set;

/** The device's Bluetooth adapter. */
@SuppressLint("MissingPermission")
public class BluetoothLeAdapter {

    @NonNull
    private final BluetoothAdapter mAdapter;

    private BluetoothLeAdapter(@NonNull BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    /** @return null when the device has no Bluetooth */
    @Nullable
    public static BluetoothLeAdapter getInstance() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? new BluetoothLeAdapter(adapter) : null;
    }

    /** One of the BluetoothAdapter.STATE_ values. */
    public int getState() {
        return mAdapter.getState();
    }

    @NonNull
    public BtleState getBtleState() {
        BtleState state = BtleState.fromCode(getState());
        return state != null ? state : BtleState.UNKNOWN;
    }

    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }

    public boolean isBtEnabled() {
        return isEnabled();
    }

    public boolean isBtleEnabled() {
        return isEnabled();
    }

    @NonNull
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        return devices != null ? new HashSet<>(devices) : new HashSet<BluetoothDevice>();
    }
}
