/*
 * Turns native byte-array results into Java strings: each public method calls its native
 * counterpart, decodes the bytes as UTF-8, and returns an empty string when native code returns
 * null or an exception is thrown.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxWahooSerialNumberUtils {
    
    public static String correct_serial_number(int productType, String serialNumber, 
                                     String other) {
        byte[] bytes;
        try {
            bytes = correct_serial_number_as_bytes(productType, serialNumber, other);
            if (bytes == null) {
                return "";
            } else {
                return new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static String correct_serial_number_wahoo_product(int productType, String serialNumber, 
                                                   String other) {
        byte[] bytes;
        try {
            // Same null and exception handling as correct_serial_number; only the native call
            // differs.
            bytes = correct_serial_number_wahoo_product_as_bytes(productType, serialNumber, other);
            if (bytes == null) {
                return "";
            } else {
                return new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native byte[] correct_serial_number_as_bytes(int productType, String serialNumber, 
                                            String other);
    
    public static native byte[] correct_serial_number_wahoo_product_as_bytes(int productType, String serialNumber, 
                                                  String other);
    
}
