/*
 * Corrects a product serial number through native code, using the product number and an optional
 * accessory version, and falls back to the given serial when the native library is not loaded.
 */
package com.ralrevio.crux.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxWahooSerialNumberUtils {

    public static String getCorrectedSerialNumber(int productNumber, @NonNull String serialNumber,
            @Nullable String accessoryVersion) {
        if (!CruxObject.checkLoadCrux()) {
            // The input is returned unchanged, so callers always get a usable string when the
            // library is missing.
            return serialNumber;
        }
        return correct_serial_number_wahoo_product(productNumber, serialNumber,
                TextUtils.isEmpty(accessoryVersion) ? null : accessoryVersion);
    }

    private static native String correct_serial_number_wahoo_product(int product_id,
            String serial_string, String hardware_version_string);
}
