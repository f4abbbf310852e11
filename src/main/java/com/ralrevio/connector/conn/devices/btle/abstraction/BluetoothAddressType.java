/*
 * Integer codes for Bluetooth LE address kinds, used to annotate the address-type argument of
 * createBluetoothDevice, plus a name lookup for logging. The four low codes run public, random
 * static, resolvable private and non-resolvable private, and the higher codes are markers outside
 * that range.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothAddressType {

    /**
     * UNKNOWN is not listed in the IntDef, so lint flags it as an annotated address type even
     * though toString names it.
     */
    @IntDef({PUBLIC_ADDRESS, RANDOM_STATIC_ADDRESS, PRIVATE_RESOLVABLE_ADDRESS, PRIVATE_NONRESOLVABLE_ADDRESS,
            ANONYMOUS, ERROR, NOT_REQUIRED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothAddressTypeEnum {}

    public static final int PUBLIC_ADDRESS = 0;

    public static final int RANDOM_STATIC_ADDRESS = 1;
    public static final int PRIVATE_RESOLVABLE_ADDRESS = 2;
    public static final int PRIVATE_NONRESOLVABLE_ADDRESS = 3;
    public static final int ANONYMOUS = 127;

    public static final int UNKNOWN = 253;
    public static final int NOT_REQUIRED = 254;
    public static final int ERROR = 255;

    public static String toString(int addressType) {
        switch (addressType) {

            case PUBLIC_ADDRESS:
                return "PUBLIC_ADDRESS";
            case RANDOM_STATIC_ADDRESS:
                return "RANDOM_STATIC_ADDRESS";
            case PRIVATE_RESOLVABLE_ADDRESS:
                return "PRIVATE_RESOLVABLE_ADDRESS";
            case PRIVATE_NONRESOLVABLE_ADDRESS:
                return "PRIVATE_NONRESOLVABLE_ADDRESS";
            case ANONYMOUS:
                return "ANONYMOUS";

            case UNKNOWN:
                return "UNKNOWN";
            case NOT_REQUIRED:
                return "NOT_REQUIRED";
            case ERROR:
                return "ERROR";

            default:
                // Unlike BluetoothAdapterState, the assertion gets a message string. Example: 9
                // logs "Invalid addressType: 9" and returns "UNKNOWN_9".
                Log.assert_("Invalid addressType: " + addressType);
                return "UNKNOWN_" + addressType;
        }
    }
}
