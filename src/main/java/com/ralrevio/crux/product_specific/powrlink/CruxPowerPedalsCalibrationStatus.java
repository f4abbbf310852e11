/*
 * Int codes for a pedal calibration status, 0 to 7 plus 255 for UNKNOWN, with a toString that
 * turns a code into its constant's name.
 */
package com.ralrevio.crux.product_specific.powrlink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxPowerPedalsCalibrationStatus {

    public static final int CALIBRATION_RUNNING = 0;

    public static final int RIGHT_PEDAL_NO_RESPONSE = 1;
    public static final int RIGHT_PEDAL_EXCEEDS_TORQUE = 2;
    public static final int LEFT_PEDAL_EXCEEDS_TORQUE = 3;
    public static final int BOTH_PEDALS_EXCEED_TORQUE = 4;
    public static final int CALIBRATION_CANNOT_PERFORM = 5;
    public static final int LEFT_PEDAL_SAMPLING_ERROR = 6;
    public static final int SUCCESS = 7;

    /**
     * 255 sits apart from the 0 to 7 run, and toString has no case for it, so it returns "UNKNOWN"
     * through the default branch.
     */
    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPowerPedalsCalibrationStatusEnum {}

    /**
     * Maps each listed code to its constant's name. For example, 7 gives "SUCCESS", while any
     * other int, such as 8 or -1, falls to the default.
     */
    public static String toString(@CruxPowerPedalsCalibrationStatus.CruxPowerPedalsCalibrationStatusEnum int status) {
        switch (status) {
            case CALIBRATION_RUNNING:            	return "CALIBRATION_RUNNING";

            case RIGHT_PEDAL_NO_RESPONSE:        	return "RIGHT_PEDAL_NO_RESPONSE";
            case RIGHT_PEDAL_EXCEEDS_TORQUE:     	return "RIGHT_PEDAL_EXCEEDS_TORQUE";
            case LEFT_PEDAL_EXCEEDS_TORQUE:      	return "LEFT_PEDAL_EXCEEDS_TORQUE";
            case BOTH_PEDALS_EXCEED_TORQUE:      	return "BOTH_PEDALS_EXCEED_TORQUE";
            case CALIBRATION_CANNOT_PERFORM:      	return "CALIBRATION_CANNOT_PERFORM";
            case LEFT_PEDAL_SAMPLING_ERROR:      	return "LEFT_PEDAL_SAMPLING_ERROR";
            case SUCCESS:                        	return "SUCCESS";

            default:                             	return "UNKNOWN";
        }
    }

}
