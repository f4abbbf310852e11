/*
 * Wraps one GATT characteristic and its connection so that a client can read it, subscribe to
 * notifications or indications, and write byte buffers to it. Reads and notification setup act on
 * the received characteristic (Rx). Writes go through a Tx object, which is a separate copy made
 * through a hidden constructor when writeClone is set. If copying fails, or writeClone is not set,
 * Tx is the Rx object itself. Write and notification outcomes are reported as CmdSendResult
 * values, while a read reports only a boolean.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.util.CmdQueue.CmdSendResult;

import java.lang.reflect.Constructor;
import java.util.UUID;

class BluetoothGattCharacteristicAndroid {

    /**
     * Built per instance and includes the characteristic type name, so log lines from different
     * characteristics can be told apart.
     */
    private final String TAG;

    @NonNull
    private final BluetoothGatt mRawGatt;

    @NonNull
    private final BluetoothGattCharacteristic mRawCharRx;

    @NonNull
    private final BluetoothGattCharacteristic mRawCharTx;

    BluetoothGattCharacteristicAndroid(@BluetoothCharacteristicType.BluetoothCharacteristicTypeEnum int charType,
                                       @NonNull BluetoothGattCharacteristic rawChar,
                                       @NonNull BluetoothGatt rawGatt,
                                       boolean writeClone
    ) {
        TAG = "BluetoothGattCharacteristicAndroid-" + BluetoothCharacteristicType.toString(charType);

        mRawGatt = rawGatt;
        mRawCharRx = rawChar;


        if (writeClone) {
            // The copy has its own value and write type, so setting them on Tx for a write leaves
            // the Rx object untouched. A null result falls back to sharing Rx.
            BluetoothGattCharacteristic clone = cloneTxChar(mRawCharRx);
            mRawCharTx = clone != null ? clone : mRawCharRx;
        } else {
            mRawCharTx = mRawCharRx;
        }
    }

    public boolean readCharacteristic() {
        // The result only tells whether the request was accepted; it carries no characteristic
        // data.
        boolean ok = mRawGatt.readCharacteristic(mRawCharRx);
        Log.ve(TAG, ok, ">> GATT readCharacteristic", ToString.ok(ok));
        return ok;
    }

    public CmdSendResult setupNotification(@BluetoothNotificationType.BluetoothNotificationTypeEnum int nt) {
        // The configuration descriptor is looked up on Rx. If it is missing, the result is
        // SEND_FAIL_DONE, which is distinct from the SEND_FAIL returned by the later steps.
        BluetoothGattDescriptor cccd = mRawCharRx.getDescriptor(BluetoothDescriptorType.getUuid(BluetoothDescriptorType.CLIENT_CHARACTERISTIC_CONFIGURATION));
        if (cccd == null) {
            Log.w(TAG, "setupNotification CCCD not found");
            return CmdSendResult.SEND_FAIL_DONE;
        }

        boolean enable;
        byte[] value;
        // NOTIFICATION enables notifications and INDICATION enables indications. Any other value
        // disables both.
        switch (nt) {
            case BluetoothNotificationType.NOTIFICATION:
                enable = true;
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                break;
            case BluetoothNotificationType.INDICATION:
                enable = true;
                value = BluetoothNotificationType.ENABLE_INDICATION_VALUE;
                break;
            default:
                enable = false;
                value = BluetoothNotificationType.DISABLE_NOTIFICATION_VALUE;
                break;
        }

        // Local enabling comes first, then the descriptor value, then the remote write. The first
        // step that fails returns SEND_FAIL, and the later steps are skipped.
        if (!mRawGatt.setCharacteristicNotification(mRawCharRx, enable)) {
            Log.e(TAG, ">> GATT setCharacteristicNotification FAILED");
            return CmdSendResult.SEND_FAIL;
        }

        if (!cccd.setValue(value)) {
            Log.e(TAG, ">> GATT descriptor.setValue() FAILED");
            return CmdSendResult.SEND_FAIL;
        }

        int originalWriteType = mRawCharRx.getWriteType();
        // The write type is forced to default only around the descriptor write. It is restored
        // before ok is checked, so the change is undone even when writeDescriptor fails.
        mRawCharRx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean ok = mRawGatt.writeDescriptor(cccd);
        mRawCharRx.setWriteType(originalWriteType);

        if (!ok) {
            Log.e(TAG, ">> GATT writeDescriptor FAILED");
            return CmdSendResult.SEND_FAIL;
        }

        return CmdSendResult.SENT_OK;
    }

    public boolean supportsRead() {
        int properties = mRawCharRx.getProperties();
        // Tests only the read bit of the Rx properties.
        return (properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0;
    }

    public CmdSendResult writeCharacteristic(@NonNull byte[] buffer) {
        int properties = mRawCharTx.getProperties();

        // When both write bits are set, the acknowledged write wins. If neither is set, the
        // failure is only logged, and the write is still attempted with whatever write type Tx
        // already has.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            mRawCharTx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            mRawCharTx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            Log.e(TAG, "writeCharacteristic FAILED", properties, getCharPropertiesStr(properties));
        }

        // The reflection check below compares getValue() against this exact array by reference, so
        // the buffer must be handed over as is.
        if (!mRawCharTx.setValue(buffer)) { // DO NOT COPY
            Log.e(TAG, ">> GATT writeCharacteristic setValue FAILED");
            return CmdSendResult.SEND_FAIL;
        }

        if (!mRawGatt.writeCharacteristic(mRawCharTx)) {
            Log.e(TAG, ">> GATT writeCharacteristic FAILED");
            return CmdSendResult.SEND_FAIL;
        }


        // Is this call just a reflection? If so return SEND_OK_BUT_REPEAT
        if (mRawCharTx.getValue() != buffer) {
            // The comparison is by reference, not content. If Tx holds a different array after the
            // write was accepted, the result is SEND_OK_BUT_REPEAT rather than a failure.
            Log.e(TAG, ">> GATT writeCharacteristic REFLECTION");
            Log.trackEvent("BTLE-REFLECTION");
            return CmdSendResult.SEND_OK_BUT_REPEAT;
        }

        Log.v(TAG, ">> GATT writeCharacteristic OK", ToString.toSmallString(buffer));
        return CmdSendResult.SENT_OK;
    }

    // ///////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ///////////////////////////////////////////////////////////////////////

    @Nullable
    private BluetoothGattCharacteristic cloneTxChar(@NonNull BluetoothGattCharacteristic gattChar) {
        // Creates a separate copy of the characteristic through its hidden
        // (service, uuid, instanceId, properties, permissions) constructor

        BluetoothGattCharacteristic clonedGattChar = null;

        // These are the values the hidden constructor needs to build an equivalent characteristic
        // under the same service.
        final UUID uuid = gattChar.getUuid();
        final int properties = gattChar.getProperties();
        final int permissions = gattChar.getPermissions();
        final int instanceId = gattChar.getInstanceId();

        Object[] constructorArgs = {gattChar.getService(), uuid, instanceId, properties, permissions};

        try {
            // If the runtime class lacks this constructor signature, or instantiation fails, the
            // exception is logged and null is returned, which makes the constructor share Rx for
            // writes.
            Constructor<?> constructor = gattChar.getClass().getDeclaredConstructor(BluetoothGattService.class, UUID.class, int.class, int.class, int.class);
            constructor.setAccessible(true);
            clonedGattChar = (BluetoothGattCharacteristic) constructor.newInstance(constructorArgs);
            Log.v(TAG, "cloneChar OK");
        } catch (Exception e) {
            Log.e(TAG, "cloneChar", e);
            e.printStackTrace();
        }

        return clonedGattChar;
    }

    /**
     * Appends names in a fixed order and trims the trailing space. For example, READ plus NOTIFY
     * gives "NOTIFY READ", because NOTIFY is tested first, and zero gives an empty string.
     */
    static String getCharPropertiesStr(int properties) {
        StringBuilder sb = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) > 0) sb.append("BROADCAST ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) > 0) sb.append("EXT_PROPS ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) sb.append("INDICATE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) sb.append("NOTIFY ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) sb.append("READ ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) > 0) sb.append("SIGNED_WRITE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) sb.append("WRITE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) sb.append("WRITE_NO_RSP ");
        return sb.toString().trim();
    }

}
