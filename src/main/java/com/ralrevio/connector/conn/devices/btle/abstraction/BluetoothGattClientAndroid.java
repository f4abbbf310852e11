/*
 * Wraps one Android BluetoothGatt connection behind BluetoothGattClient, so callers work with
 * integer characteristic types instead of raw UUIDs. The constructor opens an LE connection whose
 * platform events reach mRawCallback; each handler there turns the status code into a boolean and
 * the UUID into a charType, then forwards the event to BluetoothGattClientCallback. Reads, writes
 * and notification setup look up a lazily built cache of BluetoothGattCharacteristicAndroid
 * wrappers. onServicesDiscovered marks that cache stale, so the next lookup rebuilds it from the
 * gatt's current services. The maximum packet size starts at 20 and changes only through MTU
 * negotiation.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.util.CmdQueue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class BluetoothGattClientAndroid implements BluetoothGattClient {

    private final Log.LogTag TAG;

    private final BluetoothGattClientCallback mCallback;

    /**
     * Starts at 20, which is the default 23-byte ATT MTU minus the 3 header bytes that
     * onMtuChanged also subtracts. Only onMtuChanged changes it, and it ignores results below 20.
     */
    private final AtomicInteger mMaxPacketSize = new AtomicInteger(20);

    /**
     * Optional handler. When it is non-null, connectGatt delivers the platform callbacks on it and
     * writeCharacteristic posts writes to it. The wrappers are also built with noSetValueThread
     * false.
     */
    private final Handler mSetValueThreadSdk27;

    private final BluetoothGatt mRawGatt;

    /**
     * Map from charType to wrapper. Read it only through getChars(), which refills it when it is
     * stale or empty. It is a Hashtable, so each single get, put or clear is synchronized.
     */
    private final Map<Integer, BluetoothGattCharacteristicAndroid> mCharacteristic_DoNotUseDirectly =
            new Hashtable<>();
    /**
     * Starts true so that the first getChars() builds the cache. onServicesDiscovered sets it
     * again, and getChars() clears it atomically as it checks it.
     */
    private final AtomicBoolean mCharacteristicsStale = new AtomicBoolean(true);

    /**
     * Connects immediately with autoConnect false, LE transport and the 1M PHY. An exception from
     * connectGatt and a null gatt both end in a thrown Exception, so any constructed instance
     * holds a non-null mRawGatt.
     */
    public BluetoothGattClientAndroid(Context context,
                                      Handler setValueThreadSdk27, android.bluetooth.BluetoothDevice device,
                                      BluetoothGattClientCallback callback,
                                      String logSuffix) throws Exception {
        TAG = new Log.LogTag("BluetoothGattClientAndroid", logSuffix);
        mCallback = callback;
        mSetValueThreadSdk27 = setValueThreadSdk27;

        BluetoothGatt gatt;

        try {
            // mRawCallback is a field initializer, so it is already set when this constructor body
            // runs, even though it is declared further down.
            gatt = device.connectGatt(context, false, mRawCallback,
                                      android.bluetooth.BluetoothDevice.TRANSPORT_LE,
                                      android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK,
                                      setValueThreadSdk27);
        } catch (Exception ex) {
            Log.e(TAG, "BluetoothGattClientAndroid Exception", ex);
            ex.printStackTrace();
            gatt = null;
        }

        if (gatt == null) {
            Log.e(TAG, "BluetoothGattClientAndroid no gatt");
            throw new Exception("connectGatt FAILED");
        }

        mRawGatt = gatt;
    }

    @Override
    public void close() {
        try {
            Log.v(TAG, ">> GATT close");
            mRawGatt.close();
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT close Exception", ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        try {
            Log.v(TAG, ">> GATT disconnect");
            mRawGatt.disconnect();
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT disconnect Exception", ex);
            ex.printStackTrace();
        }
    }

    @Override
    public boolean discoverServices(boolean refresh) {
        Log.v(TAG, "discoverServices refresh=" + refresh);

        if (refresh) {
            if (refresh()) {
                return true;
            }
            Log.e(TAG, "discoverServices refresh FAILED, revert to discoverServices");
        }

        try {
            boolean ok = mRawGatt.discoverServices();
            Log.ve(TAG, ok, ">> GATT discoverServices", ToString.ok(ok));
            return ok;
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT discoverServices Exception", ex);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public Set<Integer> getCharTypes() {
        return getChars().keySet();
    }

    @Override
    public int getMaxPacketSize() {
        return mMaxPacketSize.get();
    }

    @Override
    public boolean readCharacteristic(int charType) {
        final BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);

        if (rawChar == null) {
            Log.e(TAG, ">> GATT readCharacteristic no char", BluetoothCharacteristicType.toString(charType));
            return false;
        }

        return rawChar.readCharacteristic();
    }

    @Override
    public boolean readRemoteRssi() {
        try {
            boolean ok = mRawGatt.readRemoteRssi();
            Log.ve(TAG, ok, ">> GATT readRemoteRssi", ToString.ok(ok));
            return ok;
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT readRemoteRssi Exception", ex);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean requestMtu(int mtu) {
        try {
            boolean ok = mRawGatt.requestMtu(mtu);
            Log.ve(TAG, ok, ">> GATT requestMtu", mtu, ToString.ok(ok));
            return ok;
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT requestMtu Exception", ex);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean requestBond() {
        try {
            android.bluetooth.BluetoothDevice device = mRawGatt.getDevice();
            if (device != null) {
                boolean ok = device.createBond();
                Log.ve(TAG, ok, ">> GATT requestBond", ToString.ok(ok));
                return ok;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT requestBond Exception", ex);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void setPreferredPhy1M() {
        Log.v(TAG, ">> GATT setPreferredPhy1M");

        try {
            mRawGatt.setPreferredPhy(android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK,
                                     android.bluetooth.BluetoothDevice.PHY_LE_1M_MASK,
                                     android.bluetooth.BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT setPreferredPhy1M Exception", ex);
            ex.printStackTrace();
        }
    }

    @Override
    public CmdQueue.CmdSendResult setupNotification(int charType,
                                                    int notificationType) {
        Log.v(TAG, ">> GATT setupNotification",
                BluetoothCharacteristicType.toString(charType),
                BluetoothNotificationType.toString(notificationType));

        final BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);

        if (rawChar == null) {
            Log.e(TAG, "setupNotification no rawChar", BluetoothCharacteristicType.toString(charType));
            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
        }

        return rawChar.setupNotification(notificationType);
    }

    @Override
    public boolean supportsRead(int charType) {
        final BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);

        if (rawChar == null) {
            Log.e(TAG, "supportsRead no rawChar", BluetoothCharacteristicType.toString(charType));
            return false;
        }

        return rawChar.supportsRead();
    }

    @Override
    public CmdQueue.CmdSendResult writeCharacteristic(int charType, final byte[] data) {
        final BluetoothGattCharacteristicAndroid rawChar = getChars().get(charType);

        if (rawChar == null) {
            Log.e(TAG, ">> GATT writeCharacteristic no rawChar", BluetoothCharacteristicType.toString(charType));
            return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
        }

        if (mSetValueThreadSdk27 != null) {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    rawChar.writeCharacteristic(data);
                }
            });
            return CmdQueue.CmdSendResult.SENT_OK;
        } else {
            return rawChar.writeCharacteristic(data);
        }
    }

    /**
     * getAndSet runs first on every call, so the stale flag is cleared even when a rebuild
     * follows. For example, after onServicesDiscovered sets it, the next call sees true and
     * rebuilds, and later calls return the cache. An empty cache always triggers a rebuild, so
     * calls made before discovery keep retrying.
     */
    private Map<Integer, BluetoothGattCharacteristicAndroid> getChars() {
        if (!mCharacteristicsStale.getAndSet(false) && !mCharacteristic_DoNotUseDirectly.isEmpty()) {
            return mCharacteristic_DoNotUseDirectly;
        }

        Log.v(TAG, "getChars repopulating cached characteristics");

        final List<BluetoothGattService> rawServices = mRawGatt.getServices();

        // The shared cache is left untouched here. It stays empty or stale-but-filled, and an
        // empty cache makes the next call try again.
        if (rawServices == null) {
            Log.w(TAG, "getChars no rawServices");
            return new Hashtable<>();
        }

        // The cache is cleared before refilling, so types that are no longer present disappear.
        mCharacteristic_DoNotUseDirectly.clear();

        // The wrappers use the inverse of this flag, and the same value is passed to every wrapper
        // built in this pass.
        final boolean noSetValueThread = mSetValueThreadSdk27 == null;

        for (BluetoothGattService service : rawServices) {
            final List<BluetoothGattCharacteristic> rawChars = service.getCharacteristics();

            if (rawChars == null)
                continue;

            // Iterates over a copy, so changes to the platform's list during the loop cannot break
            // the iteration.
            for (BluetoothGattCharacteristic rawChar : new ArrayList<>(rawChars)) {
                final UUID uuid = rawChar.getUuid();

                if (uuid == null) {
                    Log.e(TAG, "getChars no charUuid");
                    continue;
                }

                // Zero marks a UUID with no supported type. Such characteristics are skipped and
                // never become reachable through this class.
                final int charType = BluetoothCharacteristicType.fromUuid(uuid);

                if (charType == 0) {
                    Log.v(TAG, "getChars not supported", uuid);
                    continue;
                }

                Log.v(TAG, "getChars", BluetoothCharacteristicType.toString(charType),
                      BluetoothGattCharacteristicAndroid.getCharPropertiesStr(
                              rawChar.getProperties()));

                // The cache is cleared at the start of each rebuild. If the same charType appears
                // twice, for example in two services, the first one seen wins.
                if (mCharacteristic_DoNotUseDirectly.get(charType) == null) {
                    mCharacteristic_DoNotUseDirectly.put(charType,
                                                         new BluetoothGattCharacteristicAndroid(
                                                                 charType, rawChar, mRawGatt,
                                                                 noSetValueThread));
                }
            }
        }

        Log.v(TAG, "getChars", mCharacteristic_DoNotUseDirectly.size(), "characteristics found");

        return mCharacteristic_DoNotUseDirectly;
    }

    /**
     * Calls the gatt's non-public refresh method by reflection. A missing method, an access error
     * or a null return all give false, with exceptions logged.
     */
    private boolean refresh() {
        Boolean ok = null;

        try {
            ok = (Boolean) mRawGatt.getClass()
                                   .getMethod("refresh")
                                   .invoke(mRawGatt);

            if (ok == null) {
                ok = false;
            }

            Log.ve(TAG, ok, ">> GATT refresh", ToString.ok(ok));
        } catch (Exception ex) {
            Log.e(TAG, ">> GATT refresh Exception", ex);
            ex.printStackTrace();
        }

        return ok != null && ok;
    }

    // PRIVATE

    private final BluetoothGattCallback mRawCallback = new BluetoothGattCallback() {
        // Every handler drops events with a null gatt, characteristic or UUID, or with charType 0,
        // without calling mCallback. The value is cloned so the array passed on does not share the
        // characteristic's buffer.
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic rawChar) {
            if (gatt == null || rawChar == null) {
                return;
            }

            final byte[] rawData = rawChar.getValue();

            if (rawData == null) {
                return;
            }

            final byte[] data = rawData.clone();

            final UUID uuid = rawChar.getUuid();
            if (uuid == null)
                return;

            final int charType = BluetoothCharacteristicType.fromUuid(uuid);

            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicChanged charType UNKNOWN", uuid);
                return;
            }

            mCallback.onCharacteristicChanged(charType, data);
        }

        // The data is forwarded even when the status is a failure. The receiver must check ok
        // before trusting it.
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic rawChar,
                                         int statusCode) {
            if (gatt == null || rawChar == null) {
                return;
            }

            final byte[] rawData = rawChar.getValue();

            if (rawData == null) {
                return;
            }

            final byte[] data = rawData.clone();

            final UUID uuid = rawChar.getUuid();
            if (uuid == null)
                return;

            final int charType = BluetoothCharacteristicType.fromUuid(uuid);

            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicRead charType UNKNOWN", uuid);
                return;
            }

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onCharacteristicRead",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            mCallback.onCharacteristicRead(ok, charType, data);
        }

        // Only the success flag and charType are forwarded. The written value is not reported
        // back.
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic rawChar,
                                          int statusCode) {
            if (gatt == null || rawChar == null) {
                return;
            }

            final UUID uuid = rawChar.getUuid();
            if (uuid == null)
                return;

            final int charType = BluetoothCharacteristicType.fromUuid(uuid);

            if (charType == 0) {
                Log.e(TAG, "<< GATT onCharacteristicWrite charType UNKNOWN", uuid);
                return;
            }

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onCharacteristicWrite",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            mCallback.onCharacteristicWrite(ok, charType);
        }

        // ok and connected are derived separately. For example, a link dropped with an error
        // status gives ok false and connected false. Failures here are logged at verbose level
        // only.
        public void onConnectionStateChange(BluetoothGatt gatt, int statusCode,
                                            int newState) {
            if (gatt == null) {
                return;
            }

            final boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.v(TAG, "<< GATT onConnectionStateChange",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode,
                        "connected=" + connected);
            }

            mCallback.onConnectionStateChanged(ok, connected);
        }

        // charType comes from the descriptor's parent characteristic. descriptorType is passed on
        // as fromUuid returns it, with no check for zero.
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor rawDescriptor,
                                      int statusCode) {
            if (gatt == null || rawDescriptor == null) {
                return;
            }

            final BluetoothGattCharacteristic rawChar = rawDescriptor.getCharacteristic();
            if (rawChar == null)
                return;

            final UUID charUuid = rawChar.getUuid();
            if (charUuid == null)
                return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);

            if (charType == 0) {
                Log.v(TAG, "<< GATT onDescriptorWrite charType UNKNOWN", charUuid);
                return;
            }

            final UUID descriptorUuid = rawDescriptor.getUuid();
            if (descriptorUuid == null)
                return;

            final int descriptorType = BluetoothDescriptorType.fromUuid(descriptorUuid);

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onDescriptorWrite",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            mCallback.onDescriptorWrite(ok, charType, descriptorType);
        }

        // The payload is the MTU minus 3. For example, mtu 247 gives 244, and mtu 23 gives 20,
        // which is accepted. mtu 22 gives 19, which is rejected with neither the field nor the
        // callback updated. A failed status still updates both when the size is 20 or more.
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int statusCode) {
            if (gatt == null) {
                return;
            }

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onMtuChanged",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            final int maxPacketSize = mtu - 3;
            Log.v(TAG, "<< GATT onMtuChanged mtu=", mtu, "maxPacketSize=" + maxPacketSize);

            if (maxPacketSize < 20) {
                Log.e(TAG, "<< GATT onMtuChanged too small mtu=" + mtu,
                        "maxPacketSize=" + maxPacketSize);
                return;
            }

            mMaxPacketSize.set(maxPacketSize);
            mCallback.onMaxPacketSizeChanged(ok, maxPacketSize);
        }

        // Only logs. The PHY result never reaches mCallback.
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int statusCode) {
            Log.v(TAG, "<< GATT onPhyUpdate txPhy=" + txPhy, "rxPhy=" + rxPhy);
        }

        // rssi is forwarded together with ok, so on failure the receiver gets whatever value the
        // platform supplied.
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int statusCode) {
            if (gatt == null) {
                return;
            }

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onReadRemoteRssi",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            mCallback.onReadRemoteRssi(ok, rssi);
        }

        // Marks the cache stale even on failure, and does so before notifying. A getChars call
        // made from inside the callback therefore rebuilds from the new service list.
        public void onServicesDiscovered(BluetoothGatt gatt, int statusCode) {
            if (gatt == null) {
                return;
            }

            final boolean ok = statusCode == BluetoothGatt.GATT_SUCCESS;

            if (!ok) {
                Log.e(TAG, "<< GATT onServicesDiscovered",
                        BluetoothGattStrings.getGattStatusStr(statusCode), statusCode);
            }

            mCharacteristicsStale.set(true);
            mCallback.onServicesDiscovered(ok);
        }
    };
}
