/*
 * Wraps the Android platform advertiser so the phone advertises the BOLT service UUID as a
 * connectable peripheral. startAdvertisingBoltApp builds the settings and data and hands them to
 * the platform together with one shared AdvertiseCallback. The platform reports the start through
 * that callback, and only a success is passed on to the BluetoothLeAdvertiserCallback.
 * stopAdvertising and close hand the same callback object back so the platform can find the
 * advertisement to stop.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.ParcelUuid;

import com.ralrevio.common.log.Log;

/**
 * {@link BluetoothLeAdvertiser} on the Android advertiser: advertises the BOLT service UUID,
 * connectable.
 */
class BluetoothLeAdvertiserAndroid implements BluetoothLeAdvertiser {

    private static final String TAG = "BluetoothLeAdvertiserAndroid";

    private final android.bluetooth.le.BluetoothLeAdvertiser mRawAdvertiser;
    private final BluetoothLeAdvertiserCallback mCallback;

    /**
     * One instance lives as long as this object, because the platform identifies an advertisement
     * by its callback object; stopAdvertising must pass this same instance.
     */
    private final AdvertiseCallback mRawCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.d(TAG, "onStartSuccess");
            mCallback.onStartAdvertisingSuccess();
        }

        @Override
        public void onStartFailure(int errorCode) {
            // A failed start is logged with its error code only, and the wrapper callback is not
            // told.
            Log.e(TAG, "onStartFailure", errorCode);
        }
    };

    BluetoothLeAdvertiserAndroid(android.bluetooth.le.BluetoothLeAdvertiser rawAdvertiser,
                                 BluetoothLeAdvertiserCallback callback) {
        mRawAdvertiser = rawAdvertiser;
        mCallback = callback;
    }

    @Override
    public void startAdvertisingBoltApp(int literatureUrl, int legalInformationUrl) {
        Log.d(TAG, "startAdvertisingBoltApp", literatureUrl, legalInformationUrl);
        // Low latency mode advertises at the highest rate, and connectable lets the BOLT open a
        // GATT connection to the phone.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .build();
        // The advertised UUID is the one that BluetoothLeScanRecord.getSensorType maps to ELEMNT.
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceUuid(new ParcelUuid(BluetoothServiceType.getUuid(BluetoothServiceType.WAHOO_BOLT)))
                .build();
        // The platform throws SecurityException when the app lacks the Bluetooth advertise
        // permission; catching it turns that into a log entry instead of an exception for the
        // caller.
        try {
            mRawAdvertiser.startAdvertising(settings, data, mRawCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "startAdvertisingBoltApp SecurityException", e);
        }
    }

    @Override
    public void stopAdvertising() {
        try {
            mRawAdvertiser.stopAdvertising(mRawCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "stopAdvertising SecurityException", e);
        }
    }

    @Override
    public void close() {
        // Stopping advertising is all the cleanup this object has.
        stopAdvertising();
    }
}
