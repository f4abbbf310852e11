/*
 * Stands in for a BLE GATT client with no radio behind it. Connection, service discovery, MTU and
 * disconnection are reported to the callback after fixed delays posted on mHandler, while reads,
 * writes and notification setup are refused. Construction alone schedules the connected report
 * 1000 ms later, so the caller does not request a connection. The characteristic types on offer
 * come from StdBluetoothEmulatorUtils for the given product type.
 */
package com.ralrevio.support.bluetooth.emulator;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClient;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClientCallback;
import com.ralrevio.connector.util.CmdQueue;

import java.util.HashSet;
import java.util.Set;

public class StdBluetoothEmulatorGattClient implements BluetoothGattClient {

    private final String TAG;

    private final Context mContext;
    private final ProductType mProductType;
    private final Handler mHandler;
    /**
     * Filled once in the constructor from the product type; a product type the utilities do not
     * list leaves it empty.
     */
    private final Set<Integer> mCharTypes;
    private final BluetoothGattClientCallback mCallback;

    public StdBluetoothEmulatorGattClient(Context context,
                                          ProductType productType,
                                          BluetoothGattClientCallback callback,
                                          String tag) {
        mContext = context;
        mProductType = productType;
        mCallback = callback;
        TAG = "StdBluetoothEmulatorGattClient-" + tag;

        mHandler = Handler.main(TAG);
        mCharTypes = StdBluetoothEmulatorUtils.getCharTypes(mProductType);

        // Fake connection
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onConnectionStateChanged(true, true);
            }
        }, 1000);
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
        // Clears the pending posts, so a connect, discovery, MTU or disconnect report that has not
        // yet been delivered does not arrive after close.
        mHandler.removeCallbacksAndMessages(null);
    }

    //
    // BluetoothGattClient
    //

    @Override
    public int getMaxPacketSize() {
        return 20;
    }

    @Override
    public Set<Integer> getCharTypes() {
        // Returns a copy so callers cannot change the set this client was built with.
        return new HashSet<>(mCharTypes);
    }

    @Override
    public boolean requestBond() {
        return true;
    }

    @Override
    public boolean discoverServices(boolean discoverCharacteristics) {
        Log.d(TAG, "discoverServices");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onServicesDiscovered(true);
            }
        }, 1000);
        return true;
    }

    @Override
    public void setPreferredPhy1M() {
        // Ignore
    }

    @Override
    public boolean requestMtu(int mtu) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports success with a packet size of 100, whatever mtu was requested.
                mCallback.onMaxPacketSizeChanged(true, 100);
            }
        }, 1000);
        return true;
    }

    @Override
    public boolean supportsRead(int charType) {
        // No characteristic is readable, and readCharacteristic below refuses every request to
        // match.
        return false;
    }

    @Override
    public boolean readCharacteristic(int charType) {
        return false;
    }

    @Override
    public CmdQueue.CmdSendResult writeCharacteristic(int charType, byte[] packetBytes) {
        // Writes never reach anything: every call returns SEND_FAIL, and setupNotification below
        // behaves the same.
        return CmdQueue.CmdSendResult.SEND_FAIL;
    }

    @Override
    public CmdQueue.CmdSendResult setupNotification(int charType, int updateByte) {
        return CmdQueue.CmdSendResult.SEND_FAIL;
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onConnectionStateChanged(true, false);
            }
        }, 1000);
    }

    public void onBluetoothAdapterStateChanged(int blueToothState) {
        final boolean connected;
        // Only STATE_CONNECTED counts as connected; any other adapter state is reported as
        // disconnected.
        switch (blueToothState) {
            case BluetoothAdapter.STATE_CONNECTED:
                connected = true;
                break;
            default:
                connected = false;
                break;
        }

        Log.d(TAG, "onBluetoothAdapterStateChanged connected=" + connected);

        // Posted with no delay, but still through mHandler, so the callback runs there like the
        // other reports.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onConnectionStateChanged(true, connected);
            }
        });
    }

    //
    // Android
    //

    @Override
    public boolean readRemoteRssi() {
        return false;
    }
}
