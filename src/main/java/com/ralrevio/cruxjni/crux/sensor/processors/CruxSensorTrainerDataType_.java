/*
 * Integer constants for trainer data types, feature types, setting types and support states, with
 * text names for data types supplied by native code. The data type holder's toString calls
 * get_debug_string, which calls the native get_debug_string_as_bytes and decodes the bytes as
 * UTF-8. Calling either before the native library is loaded throws UnsatisfiedLinkError, which is
 * an Error and so passes through the catch of Exception below.
 */
package com.ralrevio.cruxjni.crux.sensor.processors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxSensorTrainerDataType_ {

  /**
   * Returns the name as UTF-8 text. A null array from native code gives "", and any Exception
   * while decoding is printed and also gives "", so an empty result does not tell a failure apart
   * from an empty name.
   */
  public static String get_debug_string(@CruxSensorTrainerDataType.CruxSensorTrainerDataTypeEnum int type) {
    try {
      byte[] str = get_debug_string_as_bytes(type);
      return str == null ? "" : new String(str, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Data types run from 0 to 12. LENGTH is 13, one past the highest, which equals the number of
   * data types.
   */
  public static class CruxSensorTrainerDataType {
    public static final int MODE = 0;
    public static final int ERG_MODE_POWER_WATTS = 1;
    public static final int RES_MODE_RES_PERC = 2;
    public static final int LEVEL_MODE_LEVEL = 3;
    public static final int SIM_MODE_WEIGHT_KG = 4;
    public static final int SIM_MODE_WIND_RESIS_COEF = 5;
    public static final int SIM_MODE_WIND_SPEED_MPS = 6;
    public static final int SIM_MODE_GRADE_PERC = 7;
    public static final int SIM_MODE_ROLL_RESIS_COEF = 8;
    public static final int SIM_MODE_WHEEL_CIRC_MM = 9;
    public static final int CADENCE_MODE_CADENCE_RPM = 10;
    public static final int HEARTRATE_MODE_HEARTRATE_BPM = 11;
    public static final int TORQUE_MODE_TORQUE_NM = 12;
    public static final int LENGTH = 13;

    /**
     * Delegates to get_debug_string, so the text comes from native code rather than from the
     * constant names declared here.
     */
    public static String toString(@CruxSensorTrainerDataTypeEnum int type) {
      String str = CruxSensorTrainerDataType_.get_debug_string(type);
      if (str == null) {
        return "NULL";
      } else {
        return str;
      }
    }
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTrainerDataTypeEnum {}
  
  }

  /**
   * Feature values 0 to 16, none skipped. AVERAGE_SPEED and CADENCE hold 0 and 1 even though they
   * are declared last.
   */
  public static class CruxSensorTrainerFeatureType {
    public static final int TOTAL_DISTANCE = 2;
    public static final int INCLINATION = 3;
    public static final int ELEVATION_GAIN = 4;
    public static final int PACE = 5;
    public static final int STEP_COUNT = 6;
    public static final int RESISTANCE_LEVEL = 7;
    public static final int STRIDE_COUNT = 8;
    public static final int EXPANDED_ENERGY = 9;
    public static final int HR_MEASUREMENT = 10;
    public static final int ELAPSED_TIME = 11;
    public static final int FTMS_SERVICE_SPEC = 12;
    public static final int REMAINING_TIME = 13;
    public static final int POWER_MEASUREMENT = 14;
    public static final int FORCE_ON_BELT_POWER_OUTPUT = 15;
    public static final int USER_DATA_RETENTION = 16;
    public static final int AVERAGE_SPEED = 0;
    public static final int CADENCE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTrainerFeatureTypeEnum {}
  
  }

  /**
   * Setting types 0 to 16, each with its own value.
   */
  public static class CruxSensorTrainerSettingType {
    public static final int TARGET_SPEED = 0;
    public static final int TARGET_INCLINATION = 1;
    public static final int TARGET_RESISTANCE = 2;
    public static final int TARGET_POWER = 3;
    public static final int TARGET_HEART_RATE = 4;
    public static final int TARGET_EXPANDED_ENERGY = 5;
    public static final int TARGET_STEP_NUMBER = 6;
    public static final int TARGET_STRIDE_NUMBER = 7;
    public static final int TARGET_DISTANCE = 8;
    public static final int TARGET_TRAINING_TIME = 9;
    public static final int TARGET_TIME_TWO_HR_ZONES = 10;
    public static final int TARGET_TIME_THREE_HR_ZONES = 11;
    public static final int TARGET_TIME_FIVE_HR_ZONES = 12;
    public static final int BIKE_SIM_PARAMS = 13;
    public static final int WHEEL_CIRCUMFERENCE = 14;
    public static final int SPINDOWN = 15;
    public static final int TARGET_CADENCE = 16;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTrainerSettingTypeEnum {}
  
  }

  /**
   * UNKNOWN is 255, not 2, so a support check must compare against SUPPORTED rather than treat any
   * non-zero value as supported.
   */
  public static class CruxSensorTrainerSupportType {
    public static final int UNSUPPORTED = 0;
    public static final int SUPPORTED = 1;
    public static final int UNKNOWN = 255;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorTrainerSupportTypeEnum {}
  
  }

  /**
   * Implemented in the loaded native library. Returns the UTF-8 bytes of the type's name, or null,
   * which get_debug_string turns into "".
   */
  public static native byte[] get_debug_string_as_bytes(@CruxSensorTrainerDataType.CruxSensorTrainerDataTypeEnum int type);

}
