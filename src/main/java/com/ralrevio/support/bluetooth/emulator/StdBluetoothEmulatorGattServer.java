/*
 * Plays the peripheral side of a BLE link. One built-in emulated device, mBaca, is reported to the
 * server callback as connecting, enabling indications, having notifications sent and updating its
 * PHY, each after a short delay on mHandler. addCharacteristics records the characteristic types
 * that connectBaca later walks, so it must run before connectBaca or no descriptor writes are
 * posted. Every notification and PHY report names mBaca's address, whatever device the caller
 * passed.
 */
package com.ralrevio.support.bluetooth.emulator;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDeviceAndroid;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClient;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClientCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServer;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServerCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothNotificationType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothServiceType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class StdBluetoothEmulatorGattServer implements BluetoothGattServer {

    private static final String TAG = "StdBluetoothEmulatorGattServer";

    private final Context mContext;
    private final com.ralrevio.common.threading.Handler mHandler;
    private final BluetoothGattServerCallback mCallback;
    /**
     * Copy-on-write, so the loop in connectBaca iterates a snapshot even if addCharacteristics
     * replaces the contents meanwhile.
     */
    private final CopyOnWriteArraySet<Integer> mCharTypes = new CopyOnWriteArraySet<>();
    /**
     * The only device this server ever reports; it is built with product type INTERNAL_PPG.
     */
    private final StdBluetoothEmulatorDevice mBaca = new StdBluetoothEmulatorDevice(ProductType.INTERNAL_PPG) {
        @Override
        public BluetoothGattClient connectGattClient(Context context, Handler handler,
                                                     BluetoothGattClientCallback callback, String tag) {
            return null; // No outgoing connections
        }
    };
    private final RequestIdUint8 mRequestIdUint8 = new RequestIdUint8();

    public StdBluetoothEmulatorGattServer(Context context, BluetoothGattServerCallback callback) {
        mContext = context;
        mCallback = callback;
        mHandler = com.ralrevio.common.threading.Handler.main(TAG);
    }

    @Override
    public boolean addCharacteristics(int serviceType, Set<Integer> charTypes) {
        Log.d(TAG, "addCharacteristics", BluetoothServiceType.toString(serviceType), charTypes.size());

        // Replaces rather than merges: afterwards the set holds exactly charTypes, and serviceType
        // is only logged.
        mCharTypes.clear();
        mCharTypes.addAll(charTypes);

        return true;
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
    }

    @Override
    public boolean notifyCharacteristicChanged(BluetoothDevice ignored, int charType, boolean confirm, byte[] bytes) {
        // The payload, the confirm flag and the target device are ignored; 10 ms later a
        // successful send is reported for mBaca.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onNotificationSent(true, mBaca.getBtAddress());
            }
        }, 10);
        return true;
    }

    void connectBaca(final boolean conn) {
        Log.d(TAG, "connectBaca", conn);

        // The connection change comes at 300 ms and the descriptor writes at 400 ms, so the
        // callback sees the link state first; both are posted when conn is false too.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onConnectionChange(mBaca, conn);
            }
        }, 300);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each recorded type gets one request to enable indications; an empty set sends
                // none.
                for (int charType : mCharTypes) {
                    // 10498 = 0x2902, the client characteristic configuration descriptor
                    mCallback.onDescriptorWriteRequest(charType,
                            10498,
                            BluetoothNotificationType.ENABLE_INDICATION_VALUE);
                }
            }
        }, 400);

    }

    void sendPacket(String type) {
        if (type == null) {
            Log.e(TAG, "sendPacket no packet");
            return;
        }

        Log.v(TAG, "sendPacket", type);

        switch (type) {
            default:
                Log.e(TAG, "sendPacket unexpected packet", type);
                return;
        }
    }

    @Override
    public boolean readPhy(BluetoothDevice device) {
        // Only Android-backed devices are accepted; anything else hits Log.assert_ and returns
        // false with no callback.
        if (device instanceof BluetoothDeviceAndroid) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reports PHY value 1 for both receive and transmit.
                    mCallback.onPhyUpdate(mBaca.getBtAddress(), true, 1, 1);
                }
            }, 10);
            return true;
        } else {
            Log.assert_();
            return false;
        }
    }

    @Override
    public boolean setPhy(BluetoothDevice device, final int rxPhy, final int txPhy) {
        if (device instanceof BluetoothDeviceAndroid) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Echoes the requested rxPhy and txPhy back as the new values and reports them
                    // as successful.
                    mCallback.onPhyUpdate(mBaca.getBtAddress(), true, rxPhy, txPhy);
                }
            }, 10);
            return true;
        } else {
            Log.assert_();
            return false;
        }
    }
}
