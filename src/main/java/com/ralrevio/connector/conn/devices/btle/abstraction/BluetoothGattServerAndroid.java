/*
 * Adapts the Android GATT server to the app's own BluetoothGattServer and
 * BluetoothGattServerCallback abstractions. Each raw platform callback first drops requests with a
 * null device, characteristic, descriptor or UUID, or an unknown type, on the thread that
 * delivered it. It maps UUIDs to integer type codes and then posts the real work to a private
 * handler thread, where the app callback supplies a value and any response goes back through the
 * raw server. Outgoing calls such as adding a service, notifying, PHY requests and closing go
 * straight to the raw server. A map from characteristic type to the created platform
 * characteristic links addCharacteristics to later notifications.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Managed on a dedicated thread
 */
@SuppressWarnings("MissingPermission")
class BluetoothGattServerAndroid implements BluetoothGattServer {

    /**
     * Shared zero-length payload sent whenever the app callback returns null, so sendResponse is
     * never handed a null array.
     */
    private static final byte[] EMPTY = {};

    private static final String TAG = "BluetoothGattServerAndroid";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // FIELDS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    final Map<android.bluetooth.BluetoothDevice, BluetoothDeviceAndroid> mDevices = new HashMap<>();

    private final Context mContext;
    private final BluetoothGattServerCallback mCallback;
    /**
     * Single worker thread on which every app callback runs and every read or write response is
     * sent; it is started only after the raw server has opened.
     */
    private final HandlerThreadPoster mHandlerThread;
    private final android.bluetooth.BluetoothGattServer mRawServer;
    /**
     * Keyed by characteristic type code and holding the exact platform objects added to the
     * service, so a notification updates and sends the same object that was registered.
     */
    private final Map<Integer, BluetoothGattCharacteristic> mRawChars = new Hashtable<>();

    /**
     * Raw platform listener passed to openGattServer; each handler copies what it needs into final
     * locals before posting, since the posted Runnable runs later on the worker thread.
     */
    private final android.bluetooth.BluetoothGattServerCallback mRawCallback = new android.bluetooth.BluetoothGattServerCallback() {

        @Override
        public void onCharacteristicReadRequest(
                final android.bluetooth.BluetoothDevice rawDevice,
                final int requestId,
                final int offset,
                final BluetoothGattCharacteristic characteristic) {
            // A request lacking a device or characteristic is dropped without any response.
            if (rawDevice == null) return;
            if (characteristic == null) return;

            UUID charUuid = characteristic.getUuid();
            if (charUuid == null) return;

            // A type code of 0 means the UUID is not one this layer knows; such requests are
            // logged and left unanswered.
            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onCharacteristicReadRequest charType UNKNOWN", charUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    if (characteristic.getUuid() == null) return;

                    // The app supplies the whole value for the characteristic type; the requesting
                    // device is not passed to it.
                    byte[] tmpValue = mCallback.onCharacteristicReadRequest(charType);

                    if (tmpValue == null) {
                        tmpValue = EMPTY;
                    }

                    final byte[] responseValue = tmpValue;

                    // Status 0 is BluetoothGatt.GATT_SUCCESS, so every answered read reports
                    // success, with the received offset echoed back.
                    if (!mRawServer.sendResponse(rawDevice, requestId, 0, offset, responseValue)) {
                        Log.e(TAG, ">> SVR sendResponse FAILED");
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWriteRequest(
                final android.bluetooth.BluetoothDevice rawDevice,
                final int requestId,
                final BluetoothGattCharacteristic characteristic,
                final boolean preparedWrite,
                final boolean responseNeeded,
                final int offset,
                final byte[] value) {
            if (rawDevice == null) return;
            if (characteristic == null) return;

            // A null payload is dropped before any type lookup, so the app never sees a null
            // value.
            if (value == null) return;

            // The posted work keeps its own copy, independent of whatever later happens to the
            // array passed in.
            final byte[] dataClone = value.clone();

            UUID charUuid = characteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onCharacteristicWriteRequest charType UNKNOWN", charUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    byte[] responseValue =
                            mCallback.onCharacteristicWriteRequest(charType, dataClone);

                    // When the client wrote without requesting a response, the app is still called
                    // but its return value is discarded.
                    if (responseNeeded) {
                        final byte[] tmpValue = responseValue == null ? EMPTY : responseValue;
                        if (!mRawServer.sendResponse(rawDevice, requestId, 0, offset, tmpValue)) {
                            Log.e(TAG, ">> SVR sendResponse FAILED");
                        }
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final android.bluetooth.BluetoothDevice rawDevice, int status, final int newState) {
            if (rawDevice == null) return;

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    // getDevice runs here on the worker thread, so within this class the device
                    // map is touched only from that thread.
                    BluetoothDeviceAndroid device = getDevice(rawDevice);
                    // The status argument is not consulted; any newState other than
                    // STATE_CONNECTED, such as STATE_DISCONNECTING, is reported as
                    // connected=false.
                    boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
                    mCallback.onConnectionChange(device, connected);
                }
            });
        }

        @Override
        public void onDescriptorReadRequest(
                final android.bluetooth.BluetoothDevice rawDevice,
                final int requestId,
                final int offset,
                final BluetoothGattDescriptor descriptor) {
            if (rawDevice == null) return;
            if (descriptor == null) return;

            // Descriptor requests are routed by the type of the characteristic that owns the
            // descriptor plus the descriptor's own type, and both must be known codes.
            final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (characteristic == null) return;

            UUID charUuid = characteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onDescriptorReadRequest charType UNKNOWN", charUuid);
                return;
            }

            UUID descriptorUuid = descriptor.getUuid();
            if (descriptorUuid == null) return;

            final int descriptorType = BluetoothDescriptorType.fromUuid(descriptorUuid);
            if (descriptorType == 0) {
                Log.e(TAG, "onDescriptorReadRequest descriptorType UNKNOWN", descriptorUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    byte[] tmpValue =
                            mCallback.onDescriptorReadRequest(charType, descriptorType);

                    if (tmpValue == null) {
                        Log.w(TAG, "onDescriptorReadRequest no descriptorValue");
                        tmpValue = EMPTY;
                    }

                    final byte[] descriptorValue = tmpValue;

                    if (!mRawServer.sendResponse(rawDevice, requestId, 0, offset, descriptorValue)) {
                        Log.e(TAG, ">> SVR sendResponse FAILED");
                    }
                }
            });
        }

        @Override
        public void onDescriptorWriteRequest(
                final android.bluetooth.BluetoothDevice rawDevice,
                final int requestId,
                final BluetoothGattDescriptor descriptor,
                final boolean preparedWrite,
                final boolean responseNeeded,
                final int offset,
                final byte[] value) {
            if (rawDevice == null) return;
            if (descriptor == null) return;
            if (value == null) return;

            final byte[] dataClone = value.clone();

            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (characteristic == null) return;

            UUID charUuid = characteristic.getUuid();
            if (charUuid == null) return;

            final int charType = BluetoothCharacteristicType.fromUuid(charUuid);
            if (charType == 0) {
                Log.e(TAG, "onDescriptorReadRequest charType UNKNOWN", charUuid);
                return;
            }

            UUID descriptorUuid = descriptor.getUuid();
            if (descriptorUuid == null) return;

            final int descriptorType = BluetoothDescriptorType.fromUuid(descriptorUuid);
            if (descriptorType == 0) {
                Log.e(TAG, "onDescriptorWriteRequest descriptorType UNKNOWN", descriptorUuid);
                return;
            }

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    byte[] descriptorValue =
                            mCallback.onDescriptorWriteRequest(charType, descriptorType, dataClone);

                    // As with characteristic writes, the app's result is sent only when the client
                    // asked for a response, with null replaced by the empty payload.
                    if (responseNeeded) {
                        if (descriptorValue == null) {
                            Log.w(TAG, "onDescriptorReadRequest no descriptorValue");
                            descriptorValue = EMPTY;
                        }
                        if (!mRawServer.sendResponse(rawDevice, requestId, 0, offset, descriptorValue)) {
                            Log.e(TAG, ">> SVR sendResponse FAILED");
                        }
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(android.bluetooth.BluetoothDevice device, final int mtu) {
            if (device == null) return;

            // The device is reported to the app by address only, unlike connection changes, which
            // pass the wrapped device.
            final String btAddress = device.getAddress();
            if (btAddress == null) return;

            // The ATT header takes 3 bytes of each packet, so the usable payload is the MTU minus
            // 3; for example, an MTU of 23 gives 20 and an MTU of 247 gives 244.
            final int maxPacketSize = mtu - 3;
            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onMaxPacketSizeChanged(btAddress, maxPacketSize);
                }
            });

        }

        @Override
        public void onNotificationSent(final android.bluetooth.BluetoothDevice rawDevice, final int status) {
            if (rawDevice == null) return;

            mHandlerThread.post(new Runnable() {
                @Override
                public void run() {
                    // Failed notifications are logged with a readable status but still forwarded
                    // with success false, so the app learns the outcome of each send.
                    final boolean success = status == android.bluetooth.BluetoothGatt.GATT_SUCCESS;
                    if (!success) {
                        Log.w(TAG,
                                "<< BluetoothGattServerCallback onNotificationSent",
                                rawDevice,
                                BluetoothGattStrings.getGattStatusStr(status),
                                status);
                    }

                    // The address is read on the worker thread; if it is null, nothing is
                    // forwarded to the app.
                    String btAddress = rawDevice.getAddress();
                    if (btAddress == null) {
                        Log.e(TAG, "<< BluetoothGattServerCallback onNotificationSent no btAddress", rawDevice);
                        return;
                    }

                    mCallback.onNotificationSent(success, btAddress);
                }
            });
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONTRUCTOR
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public BluetoothGattServerAndroid(Context context, BluetoothGattServerCallback callback) throws Exception {
        mCallback = callback;
        // The thread object is created before the server is opened but started only at the end, so
        // a failed open leaves it unstarted.
        mHandlerThread = new HandlerThreadPoster(TAG);

        android.bluetooth.BluetoothGattServer gatt = null;

        // Any exception from getting the manager or opening the server is only logged here; it and
        // a missing manager both leave gatt null and end in the single exception below.
        try {
            BluetoothManager btManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (btManager != null) {
                gatt = btManager.openGattServer(context, mRawCallback);
            } else {
                Log.e(TAG, "BluetoothGattServerAndroid no btManager");
            }
        } catch (Exception e) {
            Log.e(TAG, "BluetoothGattServerAndroid Exception", e);
            e.printStackTrace();
        }

        // Construction fails rather than leaving an object without a raw server, so a constructed
        // instance always holds the opened server until close.
        if (gatt == null) {
            Log.e(TAG, "BluetoothGattServerAndroid no gatt");
            throw new Exception("openGattServer FAILED");
        }

        mHandlerThread.start();
        mRawServer = gatt;
        // mContext is used only by readPhy and setPhy for their permission check.
        mContext = context;
    }

    /**
     * Builds one characteristic for a type code with fixed property and permission flags plus one
     * descriptor; each call returns new objects, so repeated calls never share state.
     */
    private BluetoothGattCharacteristic createBluetoothGattSvrCharBoltApp(
            int charType) {
        UUID uuid = BluetoothCharacteristicType.getWahooUuid(charType);
        BluetoothGattCharacteristic svrChar =
                new BluetoothGattCharacteristic(uuid, 0x14, 0x11);

        // 0x2902: client characteristic configuration descriptor
        BluetoothGattDescriptor descr =
                new BluetoothGattDescriptor(
                        BluetoothDescriptorType.getUuid(0x2902),
                        0x11);

        svrChar.addDescriptor(descr);

        return svrChar;
    }

    @Override
    public boolean addCharacteristics(int serviceType, Set<Integer> charTypes) {

        // A second call only warns; entries for the same type codes are overwritten and others are
        // kept.
        if (!mRawChars.isEmpty()) {
            Log.w(TAG, "addCharacteristics rawChars already exist");
        }

        UUID svcUuid = BluetoothServiceType.getUuid(serviceType);

        // Service type 0 is BluetoothGattService.SERVICE_TYPE_PRIMARY.
        final BluetoothGattService btService =
                new BluetoothGattService(svcUuid, 0);

        for (Integer charType : charTypes) {
            BluetoothGattCharacteristic svrChar =
                    createBluetoothGattSvrCharBoltApp(charType);

            // The result only sets the log level; the characteristic is stored in mRawChars below
            // either way.
            boolean added = btService.addCharacteristic(svrChar);

            Log.ve(TAG,
                    added,
                    "addCharacteristic",
                    BluetoothCharacteristicType.toString(charType),
                    ToString.ok(added));

            mRawChars.put(charType, svrChar);
        }

        // Only the addService result is returned; an empty set of types still adds a service with
        // no characteristics.
        boolean ok = mRawServer.addService(btService);
        Log.v(TAG, ">> SVR addCharacteristics");
        return ok;
    }

    @Override
    public void close() {
        Log.v(TAG, ">> SVR clearServices");

        // Each teardown step has its own try, so an exception while clearing services does not
        // stop the server from being closed or the thread from being stopped.
        try {
            mRawServer.clearServices();
        } catch (Exception e) {
            Log.e(TAG, ">> SVR close Exception", e);
            e.printStackTrace();
        }

        // After this, notifyCharacteristicChanged returns false for every type until
        // addCharacteristics runs again.
        mRawChars.clear();

        try {
            Log.v(TAG, ">> SVR close");
            mRawServer.close();
        } catch (Exception e) {
            Log.e(TAG, ">> SVR close Exception", e);
            e.printStackTrace();
        }

        Log.v(TAG, ">> SVR stop thread");
        mHandlerThread.stop();
    }

    @Override
    public boolean notifyCharacteristicChanged(BluetoothDevice device, int charType, boolean confirm, byte[] value) {
        // Only types registered by addCharacteristics can be notified; a type that was absent from
        // the set passed there returns false here.
        BluetoothGattCharacteristic rawChar = mRawChars.get(charType);

        if (rawChar == null) {
            Log.e(TAG, ">> SVR notifyCharacteristicChanged no rawChar", BluetoothCharacteristicType.toString(charType));
            return false;
        }

        // Only this layer's BluetoothDeviceAndroid wrapper carries the raw platform device; any
        // other implementation trips the assertion below and returns false.
        if (device instanceof BluetoothDeviceAndroid) {
            android.bluetooth.BluetoothDevice rawDevice = ((BluetoothDeviceAndroid)device).getRawDevice();
            boolean ok = false;

            // The value is stored on the characteristic first because this form of
            // notifyCharacteristicChanged sends the characteristic's current value; confirm true
            // asks for an indication, false for a plain notification.
            if (rawChar.setValue(value)) {
                try {
                    // A thrown exception is swallowed and reported as false, the same as a refused
                    // notification.
                    ok = mRawServer.notifyCharacteristicChanged(rawDevice, rawChar, confirm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.ve(TAG, ok, ">> SVR notifyCharacteristicChanged", ToString.ok(ok));

                return ok;
            }

            Log.e(TAG, ">> SVR notifyCharacteristicChanged setValue FAILED", ToString.toSmallString(value));
            return false;
        }

        Log.assert_();
        return false;
    }

    @Override
    public boolean readPhy(BluetoothDevice device) {
        if (device instanceof BluetoothDeviceAndroid) {

            if (mRawServer != null && device instanceof BluetoothDeviceAndroid) {
                // Without BLUETOOTH_CONNECT granted, this returns false without calling the
                // platform.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                // True means only that the request was issued; the PHY values themselves are not
                // returned by this method.
                mRawServer.readPhy(((BluetoothDeviceAndroid)device).getRawDevice());
                return true;
            }

            return false;
        }

        Log.assert_();
        return false;
    }

    @Override
    public boolean setPhy(BluetoothDevice device, int txPhy, int rxPhy) {
        if (device instanceof BluetoothDeviceAndroid) {
            // Same permission rule as readPhy: without BLUETOOTH_CONNECT the request is not made
            // and false is returned.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // txPhy and rxPhy go to the platform unchanged; true means the request was issued, not
            // that the link now uses those PHYs.
            mRawServer.setPreferredPhy(((BluetoothDeviceAndroid)device).getRawDevice(), txPhy, rxPhy, 0);
            return true;
        }

        Log.assert_();
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // HELPERS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private BluetoothDeviceAndroid getDevice(android.bluetooth.BluetoothDevice rawDevice) {
        // Returns the cached wrapper, so every event for one platform device yields the same
        // BluetoothDeviceAndroid; keys compare by BluetoothDevice equality, entries are added on
        // first use, and this class never removes them, even on disconnect.
        BluetoothDeviceAndroid device = mDevices.get(rawDevice);

        if (device == null) {
            device = new BluetoothDeviceAndroid(rawDevice);
            mDevices.put(rawDevice, device);
            Log.v(TAG, "getDevice creating",
                    device,
                    "devices=",
                    mDevices.size());
        }

        return device;
    }

}
