/*
 * Recognises one descriptor code, the client characteristic configuration 0x2902, and builds its
 * UUID. fromUuid reads the same four-digit field as the characteristic mapping and returns UNKNOWN
 * for anything else. isClientConfigDescriptor wraps fromUuid, and getUuid builds the UUID from a
 * code.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class BluetoothDescriptorType {

    private static final String TAG = "BluetoothDescriptorType";

    public static final int UNKNOWN = 0x0000;

    public static final int CLIENT_CHARACTERISTIC_CONFIGURATION = 0x2902;

    @BluetoothDescriptorTypeEnum
    public static int fromUuid(@NonNull UUID uuidUsedInGatt) {
        // Starts at 0, the value of UNKNOWN, so a parse failure ends in default.
        int descriptor = 0;
        try {
            String s = uuidUsedInGatt.toString().substring(4, 8);
            descriptor = Integer.parseInt(s, 16);
        } catch (Exception e) {
            Log.e(TAG, "fromUuid Exception", e);
            e.printStackTrace();
        }
        switch (descriptor) {
            case CLIENT_CHARACTERISTIC_CONFIGURATION:
                return CLIENT_CHARACTERISTIC_CONFIGURATION;
            default:
                return UNKNOWN;
        }
    }
    
    /**
     * Checks only the 16-bit field, so any UUID with 2902 at characters 4 to 7 counts, whatever
     * the rest of it is.
     */
    public static boolean isClientConfigDescriptor(@NonNull UUID uuidUsedInGatt) {
        return fromUuid(uuidUsedInGatt) == CLIENT_CHARACTERISTIC_CONFIGURATION;
    }

    @NonNull
    public static UUID getUuid(@BluetoothDescriptorTypeEnum int descriptor) {
        // Example: 0x2902 gives 00002902-0000-1000-8000-00805f9b34fb, and fromUuid of that UUID
        // returns 0x2902 again.
        return UUID.fromString("0000" + String.format("%04x", descriptor).toUpperCase(LocaleUtils.US) + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Lists both allowed values, so lint can flag other ints passed where this annotation is used.
     */
    @IntDef(flag = false, value = {UNKNOWN,
            CLIENT_CHARACTERISTIC_CONFIGURATION,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothDescriptorTypeEnum {
    }
}
