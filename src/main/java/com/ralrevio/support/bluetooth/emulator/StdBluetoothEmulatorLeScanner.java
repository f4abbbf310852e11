/*
 * Fakes BLE scanning. While discovery runs, a poller repeatedly reports each emulated device to
 * the callback with the fixed value -50, as though it were heard again on every pass. A subclass
 * decides, through createBluetoothDevice, which device object stands for each product type.
 * startDiscovery starts the poller and returns SUCCESS; stopDiscovery and close both stop it.
 */
package com.ralrevio.support.bluetooth.emulator;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanner;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScannerCallback;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;

public abstract class StdBluetoothEmulatorLeScanner implements BluetoothLeScanner {

    private static final String TAG = "StdBluetoothEmulatorLeScanner";

    private final Context mContext;
    private final BluetoothLeScannerCallback mCallback;

    /**
     * Built in a field initializer, which runs before a subclass constructor body, so
     * createBluetoothDevice must not depend on the subclass's own fields. Two devices are listed,
     * one per product type.
     */
    private final StdBluetoothEmulatorDevice[] mStdBluetoothEmulatorDevices = new StdBluetoothEmulatorDevice[] {
            createBluetoothDevice(ProductType.WAHOO_ELEMNT_RIVAL),
            createBluetoothDevice(ProductType.WAHOO_ELEMNT)
    };
    private static BTLEConnectionParams getBTLEConnectionParams(ProductType productType) {
        String btAddress = StdBluetoothEmulatorUtils.getBtAddress(productType);
        BluetoothDevice android = BluetoothAdapterFactory.getDefaultAdapter().createBluetoothDevice(btAddress, 253);
        HardwareConnectorTypes.SensorType sensorType = productType.getSensorType();
        return new BTLEConnectionParams(android, sensorType);
    }

    private final Poller mPoller = new Poller(1000, TAG) {
        @Override
        protected void onPoll() {
            for (StdBluetoothEmulatorDevice emuSensorDetails : mStdBluetoothEmulatorDevices) {
                // The name and sensor type come from the device itself; the trailing argument is
                // always null.
                mCallback.onDiscoveryResult(emuSensorDetails, emuSensorDetails.getSensorType(), emuSensorDetails.getName(), -50, null);
            }
        }
    };

    protected abstract StdBluetoothEmulatorDevice createBluetoothDevice(ProductType productType);

    public StdBluetoothEmulatorLeScanner(Context context, BluetoothLeScannerCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
        mPoller.stop();
    }

    @Override
    public DiscoveryResult.DiscoveryResultCode startDiscovery() {
        Log.d(TAG, "startDiscovery");
        // Success is returned unconditionally; results arrive later from the poller.
        mPoller.start();
        return DiscoveryResult.DiscoveryResultCode.SUCCESS;
    }

    @Override
    public void stopDiscovery() {
        Log.d(TAG, "stopDiscovery");
        mPoller.stop();
    }
}
