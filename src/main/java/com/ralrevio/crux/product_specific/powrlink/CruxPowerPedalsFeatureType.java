/*
 * Int codes for pedal feature types, only AUTO_CALIBRATION (0) and UNKNOWN (255), with a lookup
 * from code to name.
 */
package com.ralrevio.crux.product_specific.powrlink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPowerPedalsFeatureType {

    public static final int AUTO_CALIBRATION = 0;

    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPowerPedalsFeatureTypeEnum {}

    /**
     * Returns "AUTO_CALIBRATION" for 0 and "UNKNOWN" for every other int, 255 included.
     */
    public static String toString(@CruxPowerPedalsFeatureType.CruxPowerPedalsFeatureTypeEnum int featureType) {
        switch (featureType) {
            case AUTO_CALIBRATION:               	return "AUTO_CALIBRATION";

            default:                             	return "UNKNOWN";
        }
    }

}
