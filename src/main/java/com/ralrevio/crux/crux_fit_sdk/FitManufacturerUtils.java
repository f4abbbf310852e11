package com.ralrevio.crux.crux_fit_sdk;

import com.ralrevio.cruxjni.crux_fit_sdk.FitSdk;

public class FitManufacturerUtils {

    /**
     * @return 65535 if string is null or cannot be determined
     */
    public static int fromString(String str) {
        if (str == null)
            return 65535;

        // Custom cases where the manufacturers string does not match identically to the FitSDK manufacturer
        switch (str) {
            case "Wahoo Fitness":
                return 32;
        }

        // Both sides are lowercased with underscores turned into spaces, so "Foo_Bar" matches "FOO
        // BAR"; the first match in VALUES order wins.
        String strNorm = str.toLowerCase()
                .replaceAll("_", " ");

        for (int vi : FitSdk.FitManufacturer.VALUES) {
            final String agisStrNorm = FitSdk.FitManufacturer.toString(vi).toLowerCase().replaceAll("_", " ");

            if (strNorm.equals(agisStrNorm)) {
                return vi;
            }
        }

        return 65535;
    }

}
