/*
 * Fakes BLE advertising: starting ignores both URL arguments and reports success to the callback
 * 1000 ms later, while stopping and closing only log.
 */
package com.ralrevio.support.bluetooth.emulator;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiser;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiserCallback;

class StdBluetoothEmulatorLeAdvertiser implements BluetoothLeAdvertiser {

    private static final String TAG = "StdBluetoothEmulatorLeAdvertiser";

    private final Handler mHandler = Handler.main(TAG);

    private final BluetoothLeAdvertiserCallback mCallback;

    public StdBluetoothEmulatorLeAdvertiser(BluetoothLeAdvertiserCallback callback) {
        mCallback = callback;
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
    }

    @Override
    public void startAdvertisingBoltApp(int literatureUrl, int legalInformationUrl) {
        Log.d(TAG, "startAdvertisingBoltApp");
        // Dropping earlier pending posts first means that quick repeated starts produce only the
        // success of the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onStartAdvertisingSuccess();
            }
        }, 1000);
    }

    @Override
    public void stopAdvertising() {
        // Nothing pending is cancelled here, so a success posted by a recent start can still
        // arrive after stop.
        Log.d(TAG, "stopAdvertising");
    }
}
