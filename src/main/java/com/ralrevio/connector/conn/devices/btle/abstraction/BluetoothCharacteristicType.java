/*
 * Turns a GATT characteristic UUID into an int code, then answers questions about that code:
 * whether it may be read, whether it counts as supported, whether it wants indications or
 * notifications, and which short label it logs under. fromUuid is the entry point. It takes the
 * four hex digits after the first four characters of the UUID string and keeps them only if they
 * equal a declared constant; anything else becomes UNKNOWN. The query methods then take that code.
 * The only shared state is the static UUIDS_REPORTED set, which lets the partial-match report for
 * the BOLT_* codes fire at most once per distinct UUID.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.util.Features;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only static members. Codes are plain ints, not an enum, so any int can reach the query
 * methods, and ints not declared here fall to each switch's default or to the statement after it.
 */
public class BluetoothCharacteristicType {

    /**
     * Log tag for the error, tracking and assert calls below.
     */
    private static final String TAG = "BTLECharacteristicType";

    /**
     * Zero is the fallback fromUuid returns for an unparsable or unlisted short id, and it is also
     * a listed case in the switches. For example, supportsRead(UNKNOWN) and isSupported(UNKNOWN)
     * are true, requiresNotification(UNKNOWN) is false and toString(UNKNOWN) is "UNKNOWN".
     */
    public static final int UNKNOWN = 0x0000;

    /**
     * Codes in the 0xE0xx range. fromUuid recognises them by the 16-bit field alone. getWahooUuid
     * builds the full 128-bit form, e.g. 0xE002 becomes A026E002-0A7D-4AB3-97FA-F1500F9FEB8B.
     */
    public static final int WAHOO_FIRMWARE_CP = 0xE002;
    public static final int WAHOO_CONNECTION_CONTROL_POINT = 0xE009;
    public static final int WAHOO_DFU_CP = 0xE030;
    public static final int WAHOO_DFU_PACKET = 0xE02F;
    public static final int WAHOO_TREADMILL_DATA = 0xE03D;
    public static final int WAHOO_TREADMILL_CP = 0xE03E;
    public static final int WAHOO_TREADMILL_BUTTON = 0xE040;
    public static final int WAHOO_POWER_PEDALS_CP = 0xE03F;
    public static final int CPM_WAHOO_CP = 0xE005;

    public static final int FIRMWARE_DEBUG = 0xE004;
    public static final int SCALE_CONTROL_POINT = 0xE003;
    public static final int DISPLAY_CONTROL_POINT = 0xE006;
    public static final int DATA_TRANSFER_CONTROL_POINT = 0xE007;
    public static final int DISPLAY_WAHOO_ENVIRONMENTAL = 0xE00B;

    /**
     * For these seven codes fromUuid also compares the whole UUID with getWahooUuid and reports a
     * mismatch once. supportsRead is false for all seven, and requiresNotification follows
     * Features.isEnabled(16) for them.
     */
    public static final int BOLT_WIFI = 0xE018;
    public static final int BOLT_CFG = 0xE019;
    public static final int BOLT_SHARE = 0xE01A;
    public static final int BOLT_WORKOUT = 0xE01C;
    public static final int BOLT_NOTIF = 0xE022;
    public static final int BOLT_SENSOR = 0xE023;
    public static final int BOLT_FILE = 0xE036;

    public static final int WAHOO_ADVANCED_TRAINER_CP = 0xE037;
    public static final int WAHOO_HEADWIND_CP = 0xE038;
    public static final int WAHOO_BIKE_CP = 0xE039;
    public static final int WAHOO_BIKE_STATUS = 0xE03A;
    public static final int WAHOO_SENSOR_DIAG = 0xE03B;

    public static final int WAHOO_TICKRX_CP = 0xE011;
    public static final int TICKRX_MOTION_ANALYSIS_CUMULATIVE = 0xE00E;
    public static final int WAHOO_TICKRX_MOTION_MEASUREMENT = 0xE010;

    public static final int GYMCONN_FE_MEASUREMENT = 0xE01D;
    public static final int GYMCONN_FE_CONTROL_CONTROL_POINT = 0xE028;
    
    public static final int GYMCONN_FE_TYPE = 0xE01F;
    public static final int GYMCONN_FE_PROGRAM_NAME = 0xE01B;
    public static final int GYMCONN_FE_STATE_NAME = 0xE020;

    public static final int GYMCONN_FE_USER_DATA_CONTROL_POINT = 0xE024;
    public static final int GYMCONN_FE_SENSOR_MEASUREMENT_INPUT = 0xE016;
    public static final int GYMCONN_FE_STATE = 0xE01E;
    
    /**
     * Short ids come from characters 4 to 7 of the UUID string. For example,
     * "00002a37-0000-1000-8000-00805f9b34fb" yields "2a37", which parses to 0x2A37, the HRM code.
     */
    public static final int CSCM = 0x2a5b;
    public static final int RSCM = 0x2a53;
    public static final int HRM = 0x2a37;
    public static final int BATT_LVL = 0x2a19; 
    public static final int TEMPERATURE = 0x2a1c;
    public static final int BATT_PWR_STATE = 0x2a1a; 
    public static final int BATT_LVL_STATE = 0x2a1b;
    public static final int GENERAL_APPEARANCE = 0x2A01;
    public static final int GENERAL_PERIPHERAL_PREF_CONN_PARAMS = 0x2A04;
    public static final int INDOOR_BIKE_DATA = 0x2AD2;
    public static final int CPM = 0x2A63; 
    public static final int SENSOR_LOCATION = 0x2a5d; 
    public static final int GENERAL_DEVICE_NAME = 0x2A00; 
    public static final int WEIGHT = 0x2a98; 

    public static final int FW_REV = 0x2A26;
    public static final int HW_REV = 0x2A27;

    // Fitness Machine Service characteristics
    public static final int FITNESS_MACHINE_FEATURE = 0x2ACC;
    public static final int TREADMILL_DATA = 0x2ACD;
    public static final int FITNESS_MACHINE_CONTROL_POINT = 0x2AD9;
    public static final int FITNESS_MACHINE_STATUS = 0x2ADA;
    public static final int SUPPORTED_POWER_RANGE = 0x2AD8;
    public static final int SUPPORTED_RESISTANCE_LEVEL_RANGE = 0X2AD6;

    public static final int CPMF = 0x2A65;
    public static final int CPMCP = 0x2A66;

    public static final int DEVICE_SYSTEM_ID = 0x2A23; 
    public static final int MODEL = 0x2A24;
    public static final int SERIAL_NUMBER = 0x2A25;
    public static final int DEVICE_SOFTWARE_REV = 0x2A28;
    public static final int MANUFACTURER = 0x2A29; 

    public static final int NORDIC_DFU_CONTROL_POINT = 0x1531;
    public static final int NORDIC_DFU_PACKET = 0x1532;

    public static final int ANCS_DATA_SOURCE = 0xC6E9;
    public static final int ANCS_CONTROL = 0xD8F3;
    public static final int ANCS_NOTIFICATION_SOURCE = 0x120D;

    public static final int AMS_ENTITY_ATTR = 0xF38C;
    public static final int AMS_REMOTE_COMMAND = 0x81D8;
    public static final int AMS_ENTITY_UPDATE = 0xABCE;

    public static final int SERVICE_CHANGED = 0x2A05;

    /**
     * These six values are 114 to 119 in decimal, 0x72 being 114 and 0x77 being 119. isSupported,
     * requiresNotification and toString name them by those decimal literals rather than by these
     * constants.
     */
    public static final int GOPRO_COMMAND = 0x72;
    public static final int GOPRO_COMMAND_RSP = 0x73;
    public static final int GOPRO_SETTINGS = 0x74;
    public static final int GOPRO_SETTINGS_RSP = 0x75;
    public static final int GOPRO_QUERY = 0x76;
    public static final int GOPRO_QUERY_RSP = 0x77;

    public static final int TACX_FEC_RX = 0xFEC2;
    public static final int TACX_FEC_TX = 0xFEC3;

    public static final int MAGENE_CC02 = 0xCC02;
    public static final int MAGENE_CC03 = 0xCC03;
    public static final int MAGENE_CC04 = 0xCC04;

    /**
     * Full UUIDs that fromUuid has already sent to Log.trackEvent. The set is static, lives as
     * long as the class and is only ever added to. Each distinct mismatching UUID is reported once
     * and adds one entry.
     */
    private static final Set<UUID> UUIDS_REPORTED = new HashSet<>();

    /**
     * Formats the code as at least four hex digits, uppercases them and places them between the
     * fixed prefix and suffix. For example, 0xE036 gives A026E036-0A7D-4AB3-97FA-F1500F9FEB8B.
     * Only codes 0 to 0xFFFF fill the four-digit slot exactly, because %04x pads short values but
     * never truncates long ones.
     */
    @NonNull
    public static UUID getWahooUuid(int characteristic) {
        // Uppercasing uses an explicit locale argument rather than the default one.
        return UUID.fromString("A026" + String.format("%04x", characteristic).toUpperCase(LocaleUtils.US) + 
                "-0A7D-4AB3-97FA-F1500F9FEB8B");
    }

    /**
     * Reads the 16-bit field and checks it against the declared codes. A code equal to a declared
     * constant comes back unchanged; anything else becomes UNKNOWN. For example, a short id of
     * 0x2A6E has no case and returns 0. The rest of the UUID is ignored for every code except the
     * BOLT_* group, where a mismatch is still accepted but reported.
     */
    @BluetoothCharacteristicTypeEnum
    public static int fromUuid(@NonNull UUID uuidUsedInGatt) {
        // Starts at UNKNOWN, so if parsing fails the switch lands on the UNKNOWN case and returns
        // 0.
        int characteristic = UNKNOWN;
        try {
            // UUID.toString gives lowercase hex in 8-4-4-4-12 groups, so indices 4 to 7 are the
            // last four digits of the first group. Integer.parseInt with radix 16 accepts the
            // lowercase letters.
            String s = uuidUsedInGatt.toString().substring(4, 8);
            characteristic = Integer.parseInt(s, 16);
        } catch (Exception e) {
            Log.e(TAG, "fromUuid Exception", e);
            e.printStackTrace();
        }
        switch (characteristic) {
            // Bolt characteristics are reported once when only the short id matches
            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
                // UUID.equals compares the 128-bit values, so toString's lowercase digits and
                // getWahooUuid's uppercase ones do not matter. Example:
                // 0000e018-0000-1000-8000-00805f9b34fb yields 0xE018 and differs from
                // A026E018-..., so it is reported the first time but still returned as BOLT_WIFI.
                if (!uuidUsedInGatt.equals(getWahooUuid(characteristic))) {
                    // Checking the set first means both the error log and the tracking event
                    // happen only on the first sighting of each full UUID.
                    if (!UUIDS_REPORTED.contains(uuidUsedInGatt)) {
                        Log.e(TAG, "fromUuid partial Wahoo Char match", uuidUsedInGatt);
                        PairNonNull<String, String> pPartialWahooCharMatchUUID = new PairNonNull<>("partialWahooCharMatchUUID", uuidUsedInGatt.toString());
                        List<PairNonNull<String, String>> clientProperties = new ArrayList<>();
                        clientProperties.add(pPartialWahooCharMatchUUID);
                        Log.trackEvent(TAG, clientProperties);
                        // The UUID is marked only after trackEvent returns. If that call throws,
                        // the UUID stays unmarked and the next lookup reports it again.
                        UUIDS_REPORTED.add(uuidUsedInGatt);
                    }
                }
                // Returned whether or not the full UUID matched; a mismatch only changes what gets
                // logged.
                return characteristic;

            // Each code listed from here down is returned unchanged. UNKNOWN is listed too, so a
            // failed parse exits through this return, not through default.
            case UNKNOWN:
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
            case GENERAL_DEVICE_NAME:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case SERVICE_CHANGED:
            case CPMF:
            case CPMCP:
            case FITNESS_MACHINE_FEATURE:
            case TREADMILL_DATA:
            case ANCS_NOTIFICATION_SOURCE:
            case DEVICE_SYSTEM_ID:
            case MODEL:
            case SERIAL_NUMBER:
            case FW_REV:
            case HW_REV:
            case DEVICE_SOFTWARE_REV:
            case MANUFACTURER:
            case HRM:
            case RSCM:
            case CSCM:
            case SENSOR_LOCATION:
            case CPM:
            case WEIGHT:
            case INDOOR_BIKE_DATA:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case AMS_REMOTE_COMMAND:
            case AMS_ENTITY_UPDATE:
            case ANCS_DATA_SOURCE:
            case ANCS_CONTROL:
            case WAHOO_FIRMWARE_CP:
            case SCALE_CONTROL_POINT:
            case FIRMWARE_DEBUG:
            case CPM_WAHOO_CP:
            case DISPLAY_CONTROL_POINT:
            case DATA_TRANSFER_CONTROL_POINT:
            case WAHOO_CONNECTION_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case WAHOO_TICKRX_MOTION_MEASUREMENT:
            case WAHOO_TICKRX_CP:
            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
            case WAHOO_DFU_PACKET:
            case WAHOO_DFU_CP:
            case WAHOO_ADVANCED_TRAINER_CP:
            case WAHOO_HEADWIND_CP:
            case WAHOO_BIKE_CP:
            case WAHOO_BIKE_STATUS:
            case WAHOO_SENSOR_DIAG:
            case WAHOO_TREADMILL_DATA:
            case WAHOO_TREADMILL_CP:
            case WAHOO_POWER_PEDALS_CP:
            case WAHOO_TREADMILL_BUTTON:
            case AMS_ENTITY_ATTR:
            case TACX_FEC_RX:
            case TACX_FEC_TX:
            case GOPRO_COMMAND:
            case GOPRO_COMMAND_RSP:
            case GOPRO_SETTINGS:
            case GOPRO_SETTINGS_RSP:
            case GOPRO_QUERY:
            case GOPRO_QUERY_RSP:
            case BATT_LVL:
            case BATT_PWR_STATE:
            case BATT_LVL_STATE:
            case TEMPERATURE:
            case SUPPORTED_POWER_RANGE:
            case FITNESS_MACHINE_CONTROL_POINT:
            case FITNESS_MACHINE_STATUS:
            case MAGENE_CC02:
            case MAGENE_CC03:
            case MAGENE_CC04:
                return characteristic;

            default:
                // Whatever is returned is always either a declared constant or UNKNOWN.
                return UNKNOWN;
        }
    }

    /**
     * Returns false only for the seven BOLT_* codes, GENERAL_APPEARANCE and
     * GENERAL_PERIPHERAL_PREF_CONN_PARAMS. Every other int is treated as readable, including
     * UNKNOWN and undeclared values.
     */
    public static boolean supportsRead(@BluetoothCharacteristicTypeEnum int characteristic) {
        switch (characteristic) {
            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
                
            // The BOLT_* cases above have no statements of their own, so they fall through to this
            // shared false.
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
                return false;
            default:
                return true;
        }
    }

    /**
     * True for every declared constant, UNKNOWN included, and false for any other int. There is no
     * default, so undeclared ints reach the return after the switch. A new constant must get a
     * case here, or it answers false.
     */
    public static boolean isSupported(@BluetoothCharacteristicTypeEnum int characteristic) {
        switch (characteristic) {
            case UNKNOWN:

            case WAHOO_FIRMWARE_CP:
            case WAHOO_CONNECTION_CONTROL_POINT:
            case WAHOO_DFU_CP:
            case WAHOO_DFU_PACKET:
            case WAHOO_TREADMILL_DATA:
            case WAHOO_TREADMILL_CP:
            case WAHOO_TREADMILL_BUTTON:
            case WAHOO_POWER_PEDALS_CP:
            case CPM_WAHOO_CP:
             
            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
             
            case WAHOO_ADVANCED_TRAINER_CP:
            case WAHOO_HEADWIND_CP:
            case WAHOO_BIKE_CP:
            case WAHOO_BIKE_STATUS:
            case WAHOO_SENSOR_DIAG:
            case WAHOO_TICKRX_MOTION_MEASUREMENT:

             
            case FIRMWARE_DEBUG:
            case SCALE_CONTROL_POINT:
            case DISPLAY_CONTROL_POINT:
            case DATA_TRANSFER_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:
             
            case WAHOO_TICKRX_CP:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
             
            // 114 to 119 are GOPRO_COMMAND (0x72) through GOPRO_QUERY_RSP (0x77). Any change to
            // those constants has to be mirrored in these literals, here and in
            // requiresNotification and toString.
            case 116:  
            case 117:  
            case 118:  
            case 119:  
             
            case 114:  
            case 115:  
             
            case SERVICE_CHANGED:
             
            case TACX_FEC_TX:
            case TACX_FEC_RX:
             
            case HRM:
            case RSCM:
            case CSCM:
            case BATT_LVL:
            case BATT_PWR_STATE:
            case BATT_LVL_STATE:
            case TEMPERATURE:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case DEVICE_SYSTEM_ID:
            case MODEL:
            case SERIAL_NUMBER:
            case FW_REV:
            case HW_REV:
            case DEVICE_SOFTWARE_REV:
            case MANUFACTURER:
            case CPM:
            case CPMF:
            case WEIGHT:
            case CPMCP:
            case SENSOR_LOCATION:
            case GENERAL_DEVICE_NAME:
            case SUPPORTED_POWER_RANGE:

                //GYM CONN
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_STATE_NAME:

            case FITNESS_MACHINE_FEATURE:
            case TREADMILL_DATA:
            case FITNESS_MACHINE_CONTROL_POINT:
            case FITNESS_MACHINE_STATUS:

            case ANCS_CONTROL:
            case ANCS_NOTIFICATION_SOURCE:
            case ANCS_DATA_SOURCE:

            case AMS_ENTITY_ATTR:
            case AMS_REMOTE_COMMAND:
            case AMS_ENTITY_UPDATE:

            case INDOOR_BIKE_DATA:

            case MAGENE_CC02:
            case MAGENE_CC03:
            case MAGENE_CC04:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
                return true;
        }
        // Reached only by ints with no case above.
        return false;
    }

    /**
     * True for exactly three codes. requiresNotification answers false for each of them, so no
     * code gets true from both methods.
     */
    public static boolean requiresIndicate(@BluetoothCharacteristicTypeEnum int characteristic) {
        return characteristic == CPMCP || characteristic == FITNESS_MACHINE_CONTROL_POINT || characteristic == CPM_WAHOO_CP;
    }

    /**
     * Sorts declared codes into a true group and a false group, with two cases that depend on
     * outside state: the BOLT_* group follows Features.isEnabled(16), and
     * WAHOO_CONNECTION_CONTROL_POINT depends on the product type. productType is read for that one
     * case only. Every declared constant has a case, so default is reached only by an undeclared
     * int.
     */
    public static boolean requiresNotification(@BluetoothCharacteristicTypeEnum int characteristic, @NonNull ProductType productType) {
        switch (characteristic) {
                // Bolt
            case BOLT_WIFI:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_NOTIF:
            case BOLT_SENSOR:
            case BOLT_FILE:
                return Features.isEnabled(16);

            case WAHOO_CONNECTION_CONTROL_POINT:
                // Returns true for that one ProductType value and false for every other.
                return productType == ProductType.TIMEX_M054;

            case WAHOO_FIRMWARE_CP:
            case WAHOO_DFU_CP:
            case WAHOO_DFU_PACKET:
            case WAHOO_TREADMILL_DATA:
            case WAHOO_TREADMILL_CP:
            case WAHOO_TREADMILL_BUTTON:
            case WAHOO_POWER_PEDALS_CP:
            case WAHOO_ADVANCED_TRAINER_CP:
            case WAHOO_HEADWIND_CP:
            case WAHOO_BIKE_CP:
            case WAHOO_BIKE_STATUS:
            case WAHOO_SENSOR_DIAG:
            case WAHOO_TICKRX_MOTION_MEASUREMENT:
            case DISPLAY_CONTROL_POINT:
            case DATA_TRANSFER_CONTROL_POINT:
            case DISPLAY_WAHOO_ENVIRONMENTAL:
            case WAHOO_TICKRX_CP:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            // Of the GoPro codes, the odd ones (115, 117 and 119, the *_RSP constants) answer
            // true. 114, 116 and 118 are in the false group below.
            case 115:  // GoPro
            case 117:  // GoPro
            case TEMPERATURE:
            case 119:  // GoPro
            case CPM:
            case CSCM:
            case HRM:
            case RSCM:
            case FITNESS_MACHINE_STATUS:
            case INDOOR_BIKE_DATA:
            case TREADMILL_DATA:
            case TACX_FEC_RX:
            // MAGENE_CC02 and MAGENE_CC03 answer true, while MAGENE_CC04 is in the false group. In
            // the same way, TACX_FEC_RX is true and TACX_FEC_TX is false.
            case MAGENE_CC02:
            case MAGENE_CC03:
                return true;

                // These use indications
            case CPMCP:
            // The three codes that requiresIndicate accepts all answer false here.
            case FITNESS_MACHINE_CONTROL_POINT:
            case CPM_WAHOO_CP:

            case ANCS_CONTROL:
            case ANCS_DATA_SOURCE:
            case ANCS_NOTIFICATION_SOURCE:

            case AMS_ENTITY_ATTR:
            case AMS_REMOTE_COMMAND:
            case AMS_ENTITY_UPDATE:

            case MAGENE_CC04:
            case FIRMWARE_DEBUG:
            case SCALE_CONTROL_POINT:
            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
            case GYMCONN_FE_CONTROL_CONTROL_POINT:
            case WEIGHT:
            case TACX_FEC_TX:
            case BATT_LVL_STATE:
            case BATT_PWR_STATE:
            case BATT_LVL:

            case 114: // GoPro
            case 116: // GoPro
            case 118: // GoPro
            case UNKNOWN:
            case SENSOR_LOCATION:
            case DEVICE_SYSTEM_ID:
            case HW_REV:
            case FW_REV:
            case DEVICE_SOFTWARE_REV:
            case MANUFACTURER:
            case MODEL:
            case SERIAL_NUMBER:
            case GENERAL_DEVICE_NAME:
            case GENERAL_APPEARANCE:
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
            case SUPPORTED_POWER_RANGE:
            case FITNESS_MACHINE_FEATURE:
            case CPMF:
            case SERVICE_CHANGED:
                return false;

            default:
                // Log.assert_ receives the raw value, and the method still returns false.
                Log.assert_(characteristic);
                return false;
        }
    }

    /**
     * Maps each declared code to a short label, which often differs from the constant name. For
     * example, WAHOO_TICKRX_MOTION_MEASUREMENT gives "MA_MEAS", SERIAL_NUMBER gives "SN" and
     * CPM_WAHOO_CP gives "CPM_WCP".
     */
    @NonNull
    public static String toString(@BluetoothCharacteristicTypeEnum int characteristic) {
        switch (characteristic) {
            case WAHOO_FIRMWARE_CP:
                return "FW_CP";
            case UNKNOWN:
                return "UNKNOWN";
            case CSCM:
                return "CSC_MEAS";
            case RSCM:
                return "RSC_MEAS";
            case HRM:
                return "HR_MEAS";
            case BATT_LVL:
                return "BATT_LEV";
            case TEMPERATURE:
                return "TEMPERATURE";
            case BATT_PWR_STATE:
                return "BATT_PWR_STATE";
            case BATT_LVL_STATE:
                return "BATT_LEV_STATE";
            case GENERAL_APPEARANCE:
                return "GEN_APPEARANCE";
            case INDOOR_BIKE_DATA:
                return "INDOOR_BIKE_DATA";
            case GENERAL_PERIPHERAL_PREF_CONN_PARAMS:
                return "GEN_PERIPH_PREF_CP";
            case CPM:
                return "CPM_MEAS";
            case CPMF:
                return "CPM_FEATURE";
            case CPMCP:
                return "CPM_CP";
            case WEIGHT:
                return "WEIGHT";
            case GENERAL_DEVICE_NAME:
                return "GEN_DEVICE_NAME";
            case SENSOR_LOCATION:
                return "SENSOR_LOC";
            case SERVICE_CHANGED:
                return "SERVICE_CHANGED";

            case DEVICE_SYSTEM_ID:
                return "SYS_ID";
            case HW_REV:
                return "HW_REV";
            case FW_REV:
                return "FW_REV";
            case DEVICE_SOFTWARE_REV:
                return "SW_REV";
            case MANUFACTURER:
                return "MANUF_NAME";
            case MODEL:
                return "MODEL_NUMBER";
            case SERIAL_NUMBER:
                return "SN";

            case NORDIC_DFU_CONTROL_POINT:
                return "NORDIC_DFU_CP";
            case NORDIC_DFU_PACKET:
                return "NORDIC_DFU_PACKET";

            case WAHOO_CONNECTION_CONTROL_POINT:
                return "WAHOO_CONN_CP";
            case WAHOO_DFU_CP:
                return "WAHOO_DFU_CP";
            case WAHOO_DFU_PACKET:
                return "WAHOO_DFU_PACKET";
            case WAHOO_TREADMILL_DATA:
                return "WAHOO_TREADMILL_DATA";
            case WAHOO_TREADMILL_CP:
                return "WAHOO_TREADMILL_CP";
            case WAHOO_TREADMILL_BUTTON:
                return "WAHOO_TREADMILL_BUTTON";
            case WAHOO_POWER_PEDALS_CP:
                return "WAHOO_POWER_PEDALS_CP";
            case CPM_WAHOO_CP:
                return "CPM_WCP";

            case FIRMWARE_DEBUG:
                return "FW_DEBUG";
            case SCALE_CONTROL_POINT:
                return "SCALE_CP";
            case DISPLAY_CONTROL_POINT:
                return "DISP_CP";
            case DISPLAY_WAHOO_ENVIRONMENTAL:
                return "DISP_WAHOO_ENV";
            case DATA_TRANSFER_CONTROL_POINT:
                return "DATA_TRANSFER_CP";

            case BOLT_WIFI:
                return "BWIFI";
            case BOLT_CFG:
                return "BCFG";
            case BOLT_SHARE:
                return "BSHARE";
            case BOLT_WORKOUT:
                return "BWORKOUT";
            case BOLT_NOTIF:
                return "BNOTIF";
            case BOLT_SENSOR:
                return "BSENSOR";
            case BOLT_FILE:
                return "BFILE";

            case WAHOO_ADVANCED_TRAINER_CP:
                return "WAHOO_ADV_TRAINER_CP";
            case WAHOO_HEADWIND_CP:
                return "WAHOO_HEADWIND_CP";
            case WAHOO_BIKE_CP:
                return "WAHOO_BIKE_CP";
            case WAHOO_BIKE_STATUS:
                return "WAHOO_BIKE_STATUS";
            case WAHOO_SENSOR_DIAG:
                return "WAHOO_SENSOR_DIAG";
            case WAHOO_TICKRX_MOTION_MEASUREMENT:
                return "MA_MEAS";

            case WAHOO_TICKRX_CP:
                return "TICKRX_CP";
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
                return "TICKRX_MA_CUM";

            case GYMCONN_FE_MEASUREMENT:
                return "GYMCONN_FE_MEAS";

            case GYMCONN_FE_TYPE:
                return "GYMCONN_FE_TYPE";

            case GYMCONN_FE_PROGRAM_NAME:
                return "GYMCONN_FE_PROGRAM_NAME";

            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
                return "GYMCONN_FE_USER_DATA_CP";

            case GYMCONN_FE_SENSOR_MEASUREMENT_INPUT:
                return "GYMCONN_FE_SENSOR_MEAS_INPUT";

            case GYMCONN_FE_STATE:
                return "GYMCONN_FE_STATE";

            case GYMCONN_FE_CONTROL_CONTROL_POINT:
                return "GYMCONN_FE_CP";

            case GYMCONN_FE_STATE_NAME:
                return "GYMCONN_FE_STATE_NAME";

            case FITNESS_MACHINE_FEATURE:
                return "FTMS_FEATURE";
            case TREADMILL_DATA:
                return "TREADMILL_DATA";
            case FITNESS_MACHINE_CONTROL_POINT:
                return "FTMS_CP";
            case FITNESS_MACHINE_STATUS:
                return "FTMS_STATUS";
            case SUPPORTED_POWER_RANGE:
                return "SUPPORTED_POWER_RANGE";

            case ANCS_CONTROL:
                return "ANCS_CP";
            case ANCS_DATA_SOURCE:
                return "ANCS_DATA";
            case ANCS_NOTIFICATION_SOURCE:
                return "ANCS_HEADER";

            case AMS_ENTITY_ATTR:
                return "AMS_ENTITY_ATTR";
            case AMS_REMOTE_COMMAND:
                return "AMS_REMOTE_CMD";
            case SUPPORTED_RESISTANCE_LEVEL_RANGE:
                return "SUPPORTED_RESIS_LVL_RANGE";
            case AMS_ENTITY_UPDATE:
                return "AMS_ENTITY_UPDATE";

            // Literals 114 to 119 match the six GOPRO_* constants in declaration order.
            case 114:
                return "GOPRO_CMD";
            case 115:
                return "GOPRO_CMD_RSP";
            case 116:
                return "GOPRO_SET";
            case 117:
                return "GOPRO_SET_RSP";
            case 118:
                return "GOPRO_QRY";
            case 119:
                return "GOPRO_QRY_RSP";

            case TACX_FEC_RX:
                return "TACX_FEC_RX";
            case TACX_FEC_TX:
                return "TACX_FEC_TX";

            case MAGENE_CC02:
                return "MAGENE_CC02";
            case MAGENE_CC03:
                return "MAGENE_CC03";
            case MAGENE_CC04:
                return "MAGENE_CC04";

            default:
                // An undeclared int triggers Log.assert_ and is then formatted as UNKNOWN_ plus
                // its decimal value. For example, 0x1234 gives "UNKNOWN_4660", which never equals
                // the plain "UNKNOWN" returned for 0.
                Log.assert_(characteristic);
                return "UNKNOWN_" + characteristic;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothCharacteristicTypeEnum {
    }

}
