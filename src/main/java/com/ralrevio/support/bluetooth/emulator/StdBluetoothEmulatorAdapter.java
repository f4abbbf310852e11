/*
 * Emulates a Bluetooth adapter whose state is an int changed by enable(), disable() and broadcast
 * test hooks. enable() and disable() cancel any pending steps and post two delayed state changes
 * on the main handler. Every state change is stored, broadcast with adapter type 2, and passed to
 * each GATT client created through this adapter's devices; clients join that list on connect and
 * leave on close. At most one GATT server is open at a time, and two of the test hooks drive it.
 * Bond, permission and location queries return fixed values.
 */
package com.ralrevio.support.bluetooth.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapter;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClient;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattClientCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServer;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothGattServerCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiser;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvertiserCallback;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScanner;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeScannerCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class StdBluetoothEmulatorAdapter implements BluetoothAdapter {
    private static final String TAG = "StdBluetoothEmulatorAdapter";

    /**
     * Main-thread handler on which enable() and disable() post their delayed state steps.
     */
    private final Handler mHandler = Handler.main("StdBluetoothEmulatorAdapter");

    private final Context mContext;

    /**
     * Clients from connectGattClient on this adapter's devices; each hears every state change and
     * removes itself on close. Copy-on-write lets a client close while a state change is iterating
     * the list.
     */
    private final CopyOnWriteArrayList<StdBluetoothEmulatorGattClient> mGattClients = new CopyOnWriteArrayList<>();

    /**
     * The open GATT server, or null; the BACA test hooks act only while it is set.
     */
    private StdBluetoothEmulatorGattServer mGattServer;

    /**
     * Starts at 2, the value isEnabled() treats as enabled, so the emulator comes up already on.
     */
    private int mAdapterState = 2;

    private String mName = "StdBluetoothEmulatorAdapter";

    public StdBluetoothEmulatorAdapter(Context context) {
        mContext = context;
        // mTestReceiver is already set here though declared below, since field initializers run
        // before the constructor body; the next call broadcasts the starting state.
        mTestReceiver.start(context);
        setBluetoothAdapterState(mAdapterState, true);
    }

    // Test hooks, driven by broadcasts with the actions below
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Actions are this prefix plus a suffix, so a broadcast must use the full string, e.g.
        // PREFIX + "SET_ADAPTER_STATE" with an int extra "adapterState".
        private static final String PREFIX = "com.ralrevio.support.bluetooth.emulator.StdBluetoothEmulatorAdapter.";

        private static final String SET_ADAPTER_STATE = PREFIX + "SET_ADAPTER_STATE";

        private static final String BACA_CONNECT = PREFIX + "BACA_CONNECT";

        private static final String BACA_SEND_PACKET = PREFIX + "BACA_SEND_PACKET";

        @Override
        protected void populateFilter(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(SET_ADAPTER_STATE);
            intentFilter.addAction(BACA_CONNECT);
            intentFilter.addAction(BACA_SEND_PACKET);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< ADB onReceive", action);

            switch (action) {
                case SET_ADAPTER_STATE: {
                    // A missing extra gives state 0; the value is applied and broadcast at once,
                    // with no cancelling of pending enable or disable steps, which can later
                    // replace it.
                    final int adapterState = intent.getIntExtra("adapterState", 0);
                    setBluetoothAdapterState(adapterState, true);
                    return;
                }
                case BACA_CONNECT: {
                    // Without an open server these cases break out to the failure log instead of
                    // returning.
                    if (mGattServer != null) {
                        final int connect = intent.getIntExtra("connect", 0);
                        // Any positive "connect" extra connects; zero, negative or missing
                        // disconnects.
                        mGattServer.connectBaca(connect > 0);
                        return;
                    }
                    break;
                }
                case BACA_SEND_PACKET: {
                    if (mGattServer != null) {
                        final String packet = intent.getStringExtra("packet");
                        mGattServer.sendPacket(packet);
                        return;
                    }
                    break;
                }

            }
            Log.e(TAG, "onReceive action FAILED", action);
        }
    };

    @WorkerThread
    public StdBluetoothEmulatorDevice createBluetoothDevice(ProductType productType) {
        Log.d(TAG, "createBluetoothDevice", productType);
        // Each call returns a new device whose connectGattClient registers the client in
        // mGattClients; the client's close() unregisters it so it stops receiving adapter state
        // changes.
        return new StdBluetoothEmulatorDevice(productType) {
            @Override
            public BluetoothGattClient connectGattClient(Context context,
                                                         android.os.Handler callbackHandler, BluetoothGattClientCallback callback, String name) {
                final StdBluetoothEmulatorGattClient gattClient = new StdBluetoothEmulatorGattClient(
                        context,
                        getProductType(), callback, name) {
                    @Override
                    public void close() {
                        super.close();
                        mGattClients.remove(this);
                    }
                };
                mGattClients.add(gattClient);
                return gattClient;
            }
        };
    }

    @WorkerThread
    @Override
    public BluetoothLeScanner createBluetoothLeScanner(Context context, BluetoothLeScannerCallback callback) {
        Log.d(TAG, "createBluetoothLeScanner");
        // Routes devices found by the scanner back through this adapter so their GATT clients are
        // tracked too.
        return new StdBluetoothEmulatorLeScanner(context, callback) {
            @Override
            protected StdBluetoothEmulatorDevice createBluetoothDevice(ProductType productType) {
                return StdBluetoothEmulatorAdapter.this.createBluetoothDevice(productType);
            }
        };
    }

    @WorkerThread
    @Override
    public BluetoothDevice createBluetoothDevice(String address, int addressType) {
        Log.d(TAG, "createBluetoothDevice", address);
        // The address type is ignored; the product type comes from the address alone.
        return createBluetoothDevice(StdBluetoothEmulatorUtils.getProductType(address));
    }

    @WorkerThread
    @Override
    public BluetoothLeAdvertiser createBluetoothLeAdvertiser(BluetoothLeAdvertiserCallback callback) {
        Log.d(TAG, "createBluetoothLeAdvertiser");
        return new StdBluetoothEmulatorLeAdvertiser(callback);
    }

    @WorkerThread
    @Override
    public boolean disable() {
        Log.d(TAG, "disable in", BluetoothAdapterState.toString(mAdapterState));

        // States 0 and 1 count as already off and return true with nothing scheduled; 2, 3 and 255
        // go on; any other value returns false.
        switch (mAdapterState) {
            case 0:
            case 1:
                return true;
            case 2:
            case 3:
            case 255:
                break;
            default:
                return false;
        }

        // Cancels pending posts first, so steps left from an earlier enable or disable cannot land
        // after these.
        mHandler.removeCallbacksAndMessages(null);

        // Reports state 1 after 100 ms, then state 0 after 1000 ms, each broadcast and passed to
        // the clients.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBluetoothAdapterState(1, true);
            }
        }, 100);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBluetoothAdapterState(0, true);
            }
        }, 1000);

        return true;
    }

    @Override
    public boolean enable(Context context) {
        Log.d(TAG, "enable in", BluetoothAdapterState.toString(mAdapterState));

        // States 2 and 3 count as already on; 0, 1 and 255 go on to state 3 after 100 ms and then
        // 2 after 1000 ms; other values return false.
        switch (mAdapterState) {
            case 2:
            case 3:
                return true;
            case 0:
            case 1:
            case 255:
                break;
            default:
                return false;
        }

        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBluetoothAdapterState(3, true);
            }
        }, 100);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBluetoothAdapterState(2, true);
            }
        }, 1000);

        return true;
    }

    @Override
    public int getBluetoothAdapterState() {
        return mAdapterState;
    }

    @Override
    public int getBluetoothAdapterType() {
        return 2;
    }

    @Override
    public int getBluetoothHardwareState(Context context) {
        // Hardware state is 1 only while the adapter state is 2, else 2.
        return isEnabled(context)
                ? 1
                : 2;
    }

    private Set<BluetoothDevice> getBondedDevices() {
        return new HashSet<>();
    }

    @Override
    public boolean getDiscoveryRequiresBluetoothConnectingInterrupt() {
        return false;
    }

    @Override
    public Set<BluetoothDevice> getConnectedGattDevices(Context context) {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isBondedToiPhone() {
        return false;
    }

    @Override
    public boolean isEnabled(Context context) {
        return mAdapterState == 2;
    }

    @Override
    public boolean isLocationServiceForBtleOk(Context context) {
        return true;
    }

    @Override
    public boolean isNearbyDevicesPermissionForBtleOk(Context context) {
        return true;
    }

    @SuppressWarnings("deprecation")
    @WorkerThread
    @Override
    public BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback) {
        // A second call returns null while a server is open; the close() override clears
        // mGattServer so a later call can open a new one.
        if (mGattServer != null) {
            Log.e(TAG, "openGattServer already open");
            return null;
        } else {
            Log.d(TAG, "openGattServer");
            mGattServer = new StdBluetoothEmulatorGattServer(context, callback) {
                @Override
                public void close() {
                    super.close();
                    mGattServer = null;
                }
            };
            return mGattServer;
        }
    }

    @Override
    public void unbondiPhone() {
    }

    @Override
    public void unbondSensor(ConnectionParamsSet params) {
    }

    @Override
    public boolean setName(String name) {
        Log.d(TAG, "setName", name);
        mName = name;
        return true;
    }

    /**
     * Returns the name of the first non-null bonded device that is not a Dexcom sensor. It returns
     * "" when there is none or that name is null, and always "" while getBondedDevices() is empty.
     */
    @Override
    public String getBluetoothClientName() {
        Iterator<BluetoothDevice> iterator = getBondedDevices().iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            if (device != null) {
                String name = device.getName();
                if (name != null && name.length() == 8 && name.startsWith("Dexcom")) {
                    // Drop Dexcom entries from the bonded list
                    iterator.remove();
                    continue;
                }
                return name == null ? "" : name;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "StdBluetoothEmulatorAdapter []";
    }

    /**
     * Stores the state, broadcasts it with adapter type 2 when sendIntent is true, then passes it
     * to every registered client; every caller here passes true.
     */
    private void setBluetoothAdapterState(int adapterState, boolean sendIntent) {
        Log.d(TAG, "setBluetoothAdapterState", BluetoothAdapterState.toString(adapterState), "sendIntent=" + sendIntent);
        mAdapterState = adapterState;
        if (sendIntent) {
            BluetoothIntentListener.notifyBluetoothAdapterStateChanged(mContext, getBluetoothAdapterType(), mAdapterState);
        }

        for (StdBluetoothEmulatorGattClient gattClient : mGattClients) {
            gattClient.onBluetoothAdapterStateChanged(adapterState);
        }
    }
}
