/*
 * Derives the emulated identity of each product type, namely its address, its advertised name and
 * its characteristic types, and maps an emulated address back to its product type.
 */
package com.ralrevio.support.bluetooth.emulator;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.util.HashSet;
import java.util.Set;

public class StdBluetoothEmulatorUtils {

    private static final String TAG = "StdBluetoothEmulatorUtils";

    public static String getBtAddress(ProductType productType) {
        // The product code becomes the last octet as two upper-case hex digits; for example, code
        // 10 gives ...:0A.
        return String.format("00:00:00:00:00:%02X", productType.getCode());
    }

    public static String getBtAdvName(ProductType productType) {
        switch (productType) {
            case WAHOO_ELEMNT_RIVAL:
                return "ELEMNT RIVAL ABCD01";
            case WAHOO_ELEMNT:
                return "ELEMNT ABCD02";
            // Any other product type logs an error and is named UNKNOWN.
            default:
                Log.e(TAG, "getBtAdvName please add", productType);
                return "UNKNOWN";
        }
    }

    public static Set<Integer> getCharTypes(ProductType productType) {
        Set<Integer> set = new HashSet<>();

        // Both listed product types share the same seven characteristic types; any other type
        // returns an empty set.
        switch (productType) {
            case WAHOO_ELEMNT_RIVAL:
            case WAHOO_ELEMNT:
                set.add(57398);
                set.add(57370);
                set.add(57369);
                set.add(57378);
                set.add(57379);
                set.add(57368);
                set.add(57372);
                break;
        }

        return set;
    }

    /**
     * Inverse of getBtAddress: the sixth parsed byte is looked up as a product code, so ...:0A
     * yields fromCode(10). A missing prefix, a byte count other than six or an unknown code each
     * log an error and fall back to GENERIC_HEARTRATE.
     */
    public static ProductType getProductType(String btAddress) {
        if (!btAddress.startsWith("00:00:00:00:00:")) {
            Log.e(TAG, "getProductType invalid btAddress", btAddress);
            return ProductType.GENERIC_HEARTRATE;
        } else {
            byte[] bytes = Convert.machAddressToBytes(btAddress);

            if (bytes.length != 6) {
                Log.e(TAG, "getProductType invalid btAddress", btAddress);
                return ProductType.GENERIC_HEARTRATE;
            }

            ProductType productType = ProductType.fromCode(bytes[5]);

            if (productType == null) {
                Log.e(TAG, "getProductType invalid btAddress", btAddress);
                return ProductType.GENERIC_HEARTRATE;
            } else {
                return productType;
            }
        }
    }

}
