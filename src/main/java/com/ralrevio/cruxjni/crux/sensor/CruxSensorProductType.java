/*
 * Gives each supported sensor product a fixed integer code and sends every lookup about a code to
 * native code. The Java side holds only the constants and three String helpers: toString calls
 * string, and string and clone_log_tag each decode a native byte array as UTF-8. Each of these
 * falls back to an empty string on a null array or an Exception. Conversions to and from other
 * numbering schemes, and the supports_ and is_ predicates, are all native calls, so this class
 * holds no table to update for them.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorProductType {

    /**
     * Lists the constants below, both UNKNOWN values included; lint uses it at build time only, so
     * a constant left out here is rejected at annotated parameters even though it exists.
     */
    @IntDef({
            BEETS_BLU,
            CASIO_STB1000,
            CATEYE_CSC,
            CATEYE_HR,
            CYCLEOPS_POWERCAL,
            CYCLEOPS_POWERTAP,
            KINETIC_IN_RIDE,
            MAGELLAN_BOISE,
            MAGELLAN_ECHO,
            MI_COACH_HRM,
            MIO_GLOBAL_ALPHA,
            NORDIC_DFU_MODE,
            PEAR_HRM,
            POLAR_RUN,
            POWER_BEAM_PRO_BT,
            SCOSCHE_HRM,
            SCOSCHE_SPEED_CADENCE,
            SLEEP_RATE_HR,
            SMART_EASE_HR,
            SPREE_FITNESS_MONITOR,
            STAGES_POWER,
            TACX_SATORI,
            TIMEX_M054,
            VIIIIVA_4IIII,
            WAHOO_BALANCE,
            WAHOO_BLUEHR,
            WAHOO_BLUESC,
            WAHOO_ELEMNT,
            WAHOO_KICKR,
            WAHOO_RFLKT,
            WAHOO_RFLKT_PLUS,
            WAHOO_RPM,
            WAHOO_TICKR,
            WAHOO_TICKR_RUN,
            WAHOO_TICKR_X,
            GENERIC_BIKE_CADENCE,
            GENERIC_BIKE_LIGHT,
            GENERIC_BIKE_POWER,
            GENERIC_BIKE_RADAR,
            GENERIC_BIKE_SPEED,
            GENERIC_BIKE_SPEED_CADENCE,
            GENERIC_FOOTPOD,
            GENERIC_HEARTRATE,
            INTERNAL_ACCELEROMETER,
            INTERNAL_BAROMETER,
            INTERNAL_GPS,
            INTERNAL_HEARTRATE,
            INTERNAL_TEMPERATURE,
            WAHOO_KICKR_SNAP,
            GENERIC_FITNESS_EQUIPMENT,
            SHIMANO_DI2,
            GENERIC_MUSCLE_OXYGEN,
            POLAR_LOOK_KEO,
            POWERTAP_P1_RIGHT,
            POWERTAP_P1_LEFT,
            WAHOO_RPM_SPEED,
            GENERIC_GEAR_SELECTION,
            _2INPOWER,
            WAHOO_ELEMNT_MINI,
            WAHOO_ELEMNT_BOLT,
            WAHOO_DFU,
            POWER2MAX_NG,
            WAHOO_ELEMNT_RIVAL,
            POWERTAP_P1S,
            INTERNAL_HRV,
            WAHOO_TICKR_FIT,
            VIIIIVA_4IIII_PRECISION_PM,
            WAHOO_KICKR_CLIMB,
            ASSIOMA_PM_UNO,
            TACX_NEO,
            GENERIC_TYRE_PRESSURE,
            ELITE_DIRETO,
            WAHOO_HEADWIND,
            WAHOO_KICKR_CORE,
            FITIF_PM,
            PIONEER_PM,
            WAHOO_KICKR_BIKE,
            WAHOO_ELEMNT_ROAM,
            ASSIOMA_PM_LEFT,
            ASSIOMA_PM_RIGHT,
            GARMIN_VECTOR_3,
            WAHOO_KICKR_BIKE_SHIFT,
            WAHOO_DIRCON_ETHERNET,
            INTERNAL_PEDOMETER,
            INTERNAL_ENERGY_ESTIMATOR,
            ANGI,
            GENERIC_LEV,
            WAHOO_POWER_PEDALS_LEFT,
            INTERNAL_PPG,
            WAHOO_POWER_PEDALS_RIGHT,
            INTERNAL_SLEEP,
            STRYD,
            ELEMNT_KING,
            ELEMNT_QUEEN,
            WAHOO_KICKR_ROLLR,
            INTERNAL_RHR,
            WAHOO_KICKR_RUN,
            ANCS,
            INTERNAL_APPLE_WATCH,
            WAHOO_TRACKR_SPEED,
            FOURTH_FRONTIER,
            WAHOO_TRACKR_CADENCE,
            WAHOO_TRACKR_HR,
            WAHOO_BIKE_MOVE_WIFI_ESP,
            WAHOO_BIKE_MOVE,
            WAHOO_ELEMNT_ACE,
            WAHOO_KICKR_CORE_WIFI_ESP,
            WAHOO_BIKE_SHIFT_WIFI_ESP,
            SCHWALBE_AIRMAX,
            POLAR_H10,
            GENERIC_FORCE_VECTOR,
            WAHOO_KICKR_WIFI_ESP,
            WAHOO_KICKR_BIKE_WIFI_ESP,
            WAHOO_TRACKR_RADAR,
            WAHOO_TREAD_WIFI_ESP,
            WAHOO_KICKR_MOVE,
            WAHOO_KICKR_MOVE_ESP,
            GENERIC_CORE_TEMP,
            SHIMANO_92000,
            GARMIN_HRM_DUAL,
            GARMIN_RALLY,
            GARMIN_HRM_PRO,
            GOPRO,
            UNKNOWN,
            UNKNOWN_UINT8,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorProductTypeEnum {
    }

    /**
     * 0xFFFF is the largest unsigned 16-bit value and 0xFF the largest unsigned 8-bit one; both
     * lie above every product code listed below, the highest of which is 0x007B, and UNKNOWN_UINT8
     * is the marker that fits in one byte.
     */
    public static final int UNKNOWN = 0xFFFF;
    public static final int UNKNOWN_UINT8 = 0xFF;

    // Bluetooth Smart sensors:
    public static final int BEETS_BLU = 0x0000;
    public static final int CASIO_STB1000 = 0x0001;
    public static final int CATEYE_CSC = 0x0002;
    public static final int CATEYE_HR = 0x0003;
    public static final int CYCLEOPS_POWERCAL = 0x0004;
    public static final int CYCLEOPS_POWERTAP = 0x0005;
    public static final int KINETIC_IN_RIDE = 0x0006;
    public static final int MAGELLAN_BOISE = 0x0007;
    public static final int MAGELLAN_ECHO = 0x0008;
    public static final int MI_COACH_HRM = 0x0009;
    public static final int MIO_GLOBAL_ALPHA = 0x000A;
    public static final int NORDIC_DFU_MODE = 0x000B;
    public static final int PEAR_HRM = 0x000C;
    public static final int POLAR_RUN = 0x000D;
    public static final int POWER_BEAM_PRO_BT = 0x000E;
    public static final int SCOSCHE_HRM = 0x000F;
    public static final int SCOSCHE_SPEED_CADENCE = 0x0010;
    public static final int SLEEP_RATE_HR = 0x0011;
    public static final int SMART_EASE_HR = 0x0012;
    public static final int SPREE_FITNESS_MONITOR = 0x0013;
    public static final int STAGES_POWER = 0x0014;
    public static final int TACX_SATORI = 0x0015;
    public static final int TIMEX_M054 = 0x0016;
    public static final int VIIIIVA_4IIII = 0x0017;
    public static final int WAHOO_BALANCE = 0x0018;
    public static final int WAHOO_BLUEHR = 0x0019;
    public static final int WAHOO_BLUESC = 0x001A;
    public static final int WAHOO_ELEMNT = 0x001B;
    public static final int WAHOO_KICKR = 0x001C;
    public static final int WAHOO_RFLKT = 0x001D;
    public static final int WAHOO_RFLKT_PLUS = 0x001E;
    public static final int WAHOO_RPM = 0x001F;
    public static final int WAHOO_TICKR = 0x0020;
    public static final int WAHOO_TICKR_RUN = 0x0021;
    public static final int WAHOO_TICKR_X = 0x0022;

    // ANT+ sensors:
    public static final int GENERIC_BIKE_CADENCE = 0x0023;
    public static final int GENERIC_BIKE_LIGHT = 0x0065;
    public static final int GENERIC_BIKE_POWER = 0x0024;
    public static final int GENERIC_BIKE_RADAR = 0x004F;
    public static final int GENERIC_BIKE_SPEED = 0x0025;
    public static final int GENERIC_BIKE_SPEED_CADENCE = 0x0026;
    public static final int GENERIC_FOOTPOD = 0x0027;
    public static final int GENERIC_HEARTRATE = 0x0028;

    // Internal sensors:
    public static final int INTERNAL_ACCELEROMETER = 0x0029;
    public static final int INTERNAL_BAROMETER = 0x002A;
    public static final int INTERNAL_GPS = 0x002B;
    public static final int INTERNAL_HEARTRATE = 0x003E;
    public static final int INTERNAL_TEMPERATURE = 0x002C;

    public static final int WAHOO_KICKR_SNAP = 0x002E;
    public static final int GENERIC_FITNESS_EQUIPMENT = 0x002F;

    public static final int SHIMANO_DI2 = 0x0030;

    public static final int GENERIC_MUSCLE_OXYGEN = 0x0031;

    public static final int POLAR_LOOK_KEO = 0x0036;
    public static final int POWERTAP_P1_RIGHT = 0x0034;
    public static final int POWERTAP_P1_LEFT = 0x0035;
    public static final int WAHOO_RPM_SPEED = 0x0033;

    public static final int GENERIC_GEAR_SELECTION = 0x0032;

    public static final int _2INPOWER = 0x003A;
    public static final int WAHOO_ELEMNT_MINI = 0x0037;
    public static final int WAHOO_ELEMNT_BOLT = 0x0038;
    public static final int WAHOO_DFU = 0x0039;
    public static final int POWER2MAX_NG = 0x003B;
    public static final int WAHOO_ELEMNT_RIVAL = 0x003C;
    public static final int POWERTAP_P1S = 0x003D;
    public static final int INTERNAL_HRV = 0x005F;
    public static final int WAHOO_TICKR_FIT = 0x003F;
    public static final int VIIIIVA_4IIII_PRECISION_PM = 0x0040;
    public static final int WAHOO_KICKR_CLIMB = 0x0041;
    public static final int ASSIOMA_PM_UNO = 0x0042;
    public static final int TACX_NEO = 0x0043;
    public static final int GENERIC_TYRE_PRESSURE = 0x0044;
    public static final int ELITE_DIRETO = 0x0045;
    public static final int WAHOO_HEADWIND = 0x0046;
    public static final int WAHOO_KICKR_CORE = 0x0047;
    public static final int FITIF_PM = 0x0048;
    public static final int PIONEER_PM = 0x0049;
    public static final int WAHOO_KICKR_BIKE = 0x004A;
    public static final int WAHOO_ELEMNT_ROAM = 0x004B;
    public static final int ASSIOMA_PM_LEFT = 0x004C;
    public static final int ASSIOMA_PM_RIGHT = 0x004D;
    public static final int GARMIN_VECTOR_3 = 0x004E;
    public static final int WAHOO_KICKR_BIKE_SHIFT = 0x0059;
    public static final int WAHOO_DIRCON_ETHERNET = 0x0057;
    public static final int INTERNAL_PEDOMETER = 0x0055;
    public static final int INTERNAL_ENERGY_ESTIMATOR = 0x0058;
    public static final int ANGI = 0x0050;
    public static final int GENERIC_LEV = 0x0051;
    public static final int WAHOO_POWER_PEDALS_LEFT = 0x0053;
    public static final int INTERNAL_PPG = 0x0052;
    public static final int WAHOO_POWER_PEDALS_RIGHT = 0x0056;
    public static final int INTERNAL_SLEEP = 0x005D;
    public static final int STRYD = 0x005E;
    public static final int ELEMNT_KING = 0x0078;
    public static final int ELEMNT_QUEEN = 0x0079;
    public static final int WAHOO_KICKR_ROLLR = 0x005A;
    public static final int INTERNAL_RHR = 0x0060;
    public static final int WAHOO_KICKR_RUN = 0x005C;
    /**
     * Takes 0x002D, the value just above INTERNAL_TEMPERATURE.
     */
    public static final int ANCS = 0x002D;
    public static final int INTERNAL_APPLE_WATCH = 0x0077;
    public static final int WAHOO_TRACKR_SPEED = 0x0075;
    public static final int FOURTH_FRONTIER = 0x0074;
    public static final int WAHOO_TRACKR_CADENCE = 0x0076;
    public static final int WAHOO_TRACKR_HR = 0x0072;
    public static final int WAHOO_BIKE_MOVE_WIFI_ESP = 0x0070;
    public static final int WAHOO_BIKE_MOVE = 0x0071;
    public static final int WAHOO_ELEMNT_ACE = 0x006F;
    public static final int WAHOO_KICKR_CORE_WIFI_ESP = 0x007B;
    public static final int WAHOO_BIKE_SHIFT_WIFI_ESP = 0x006C;
    public static final int SCHWALBE_AIRMAX = 0x006D;
    public static final int POLAR_H10 = 0x006E;
    public static final int GENERIC_FORCE_VECTOR = 0x0064;
    public static final int WAHOO_KICKR_WIFI_ESP = 0x0066;
    public static final int WAHOO_KICKR_BIKE_WIFI_ESP = 0x0067;
    public static final int WAHOO_TRACKR_RADAR = 0x007A;
    public static final int WAHOO_TREAD_WIFI_ESP = 0x0068;
    public static final int WAHOO_KICKR_MOVE = 0x0069;
    public static final int WAHOO_KICKR_MOVE_ESP = 0x006A;
    public static final int GENERIC_CORE_TEMP = 0x006B;
    public static final int SHIMANO_92000 = 0x0062;
    public static final int GARMIN_HRM_DUAL = 0x0063;

    public static final int GARMIN_RALLY = 0x0061;
    public static final int GARMIN_HRM_PRO = 0x005B;
    public static final int GOPRO = 0x0073;

    /**
     * Delegates to string, which returns an empty string rather than null when the native lookup
     * yields nothing or decoding fails.
     */
    public static String toString(@CruxSensorProductTypeEnum int cruxSensorProductType) {
        String ret = string(cruxSensorProductType);
        return ret != null ? ret : "NULL";
    }

    /**
     * Builds a tag from a product code and a device id in native code and decodes it as UTF-8. A
     * null array or any Exception raised by the call or the decoding gives an empty string, with
     * the stack trace printed. deviceId is a Java long, so its full 64-bit range reaches the
     * native call.
     */
    public static String clone_log_tag(@CruxSensorProductTypeEnum int productType,
                                       long deviceId) {
        try {
            byte[] bytes = clone_log_tag_as_bytes(productType, deviceId);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public static String string(@CruxSensorProductTypeEnum int productType) {
        try {
            byte[] bytes = string_as_bytes(productType);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Native side of clone_log_tag; go through the wrapper to get its null and decoding handling.
     */
    public static native byte[] clone_log_tag_as_bytes(@CruxSensorProductTypeEnum int productType,
                                                       long deviceId);

    public static native byte[] string_as_bytes(@CruxSensorProductTypeEnum int productType);

    /**
     * Takes and returns a plain int; the return carries no annotation, so lint does not treat the
     * result as one of the listed constants.
     */
    public static native int get_product_type(@CruxSensorProductTypeEnum int productType);

    /**
     * Paired with the reverse conversion two declarations below: this direction takes a listed
     * constant and returns a plain int, while the reverse takes any int and is annotated so that
     * lint treats its result as a listed constant.
     */
    public static native int get_wahoo_product_type(@CruxSensorProductTypeEnum int productType);

    @CruxSensorProductTypeEnum
    public static native int get_product_type_from_wahoo_type(int wahooDeviceType);

    /**
     * Same pairing with the next method: this one returns a plain int, while the next takes any
     * int, and its annotated result is never checked against the list at run time.
     */
    public static native int get_ant_plus_device_type(@CruxSensorProductTypeEnum int productType);

    @CruxSensorProductTypeEnum
    public static native int from_ant_plus_device_type(int productType);

    /**
     * Each supports_ and is_ predicate is a direct native call with no range check in Java, so an
     * int outside the listed codes reaches native code as is.
     */
    public static native boolean supports_cadence(@CruxSensorProductTypeEnum int productType);

    public static native boolean supports_power(@CruxSensorProductTypeEnum int productType);

    public static native boolean supports_power_run(@CruxSensorProductTypeEnum int productType);

    public static native boolean supports_power_bike(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_internal(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_generic(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_tickr(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_trainer(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_wifi_esp(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_kickr_run(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_kickr_bike(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_kickr(@CruxSensorProductTypeEnum int productType);

    public static native boolean is_elemnt(@CruxSensorProductTypeEnum int productType);

    /**
     * Annotated to return a listed product code; it pairs with the next method, which maps the
     * other way.
     */
    @CruxSensorProductTypeEnum
    public static native int get_sensor_type(@CruxSensorProductTypeEnum int productType);

    /**
     * Takes a plain int, so any value can arrive; the result annotation lets lint treat it as a
     * listed constant, but nothing checks that at run time.
     */
    @CruxSensorProductTypeEnum
    public static native int from_ant_sensor_type(int sensorType);

}
