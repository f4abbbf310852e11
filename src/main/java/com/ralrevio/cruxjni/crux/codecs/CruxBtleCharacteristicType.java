/*
 * Defines BLE characteristic type codes as int constants, each equal to the 16-bit value shown in
 * hex beside it, and declares native functions keyed by those codes. from_uuid maps a UUID string
 * to a code. The other natives take a code and return either a boolean or text as a byte array.
 * The Java helpers decode that text as UTF-8 and fall back to an empty string when the native side
 * returns null or an exception is thrown, so they never hand back null.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * BTLE characteristic type constants.
 */
public class CruxBtleCharacteristicType {
    /**
     * The values range from 0 for UNKNOWN up to 0xFEC3 and are not in numeric order. Most are
     * written in decimal with hex beside them, while the last two groups use hex literals with the
     * decimal in the comment. When adding a value, confirm that both forms agree and that it is
     * not already used.
     */
    public static final int    UNKNOWN           =       0; //     0x0000
    public static final int    BATT_LVL          =   10777; //     0x2A19
    public static final int    HRM               =   10807; //     0x2A37
    public static final int    CSCM              =   10843; //     0x2A5B
    public static final int    RSCM              =   10835; //     0x2A53
    public static final int    CPM               =   10851; //     0x2A63
    public static final int    CPMF              =   10853; //     0x2A65
    public static final int    CPMCP             =   10854; //     0x2A66
    public static final int    FW_REV            =   10790; //     0x2A26
    public static final int    HW_REV            =   10791; //     0x2A27
    public static final int    MODEL             =   10788; //     0x2A24
    public static final int    MANUFACTURER      =   10793; //     0x2A29
    public static final int    SERIAL_NUMBER     =   10789; //     0x2A25
    public static final int    WEIGHT            =   10904; //     0x2A98
    public static final int    INDOOR_BIKE_DATA  =   10962; //     0x2AD2
    public static final int    TREADMILL_DATA    =   10957; //     0x2ACD
    public static final int    FITNESS_MACHINE_FEATURE =   10956; //     0x2ACC
    public static final int    SUPPORTED_POWER_RANGE =   10968; //     0x2AD8
    public static final int    SUPPORTED_RESISTANCE_LEVEL_RANGE =   10966; //     0x2AD6
    public static final int    FITNESS_MACHINE_CONTROL_POINT =   10969; //     0x2AD9
    public static final int    FITNESS_MACHINE_STATUS =   10970; //     0x2ADA
    public static final int    AMS_REMOTE_COMMAND=   33240; //     0x81D8
    public static final int    AMS_ENTITY_UPDATE =   43982; //     0xABCE
    public static final int    AMS_ENTITY_ATTR   =       62348; // 62348  0xF38C
    public static final int    ANCS_CONTROL      =       55539; // 0xD8F3
    public static final int    ANCS_NOTIFICATION_SOURCE =        4621; // 0x120D
    public static final int    ANCS_DATA_SOURCE  =       50921; // 0xC6E9
    public static final int    BATT_PWR_STATE    =   10778; //     0x2A1A
    public static final int    BATT_LVL_STATE    =   10779; //     0x2A1B
    public static final int    WAHOO_FIRMWARE_CP =       57346; //     0xE002
    public static final int    CPM_WAHOO_CP      =       57349; //     0xE005
    public static final int    WAHOO_DFU_PACKET  =       57391; //     0xE02F
    public static final int    WAHOO_DFU_CP      =       57392; //     0xE030
    public static final int    BOLT_WIFI         =       57368; //     0xE018
    public static final int    BOLT_CFG          =       57369; //     0xE019
    public static final int    BOLT_SHARE        =       57370; //     0xE01A
    public static final int    BOLT_WORKOUT      =       57372; //     0xE01C
    public static final int    BOLT_NOTIF        =       57378; //     0xE022
    public static final int    BOLT_SENSOR       =       57379; //     0xE023
    public static final int    BOLT_FILE         =       57398; //     0xE036
    public static final int    WAHOO_ADVANCED_TRAINER_CP =       57399; //     0xE037
    public static final int    WAHOO_HEADWIND_CP =       57400; //     0xE038
    public static final int    WAHOO_BIKE_CP     =       57401; //     0xE039
    public static final int    WAHOO_BIKE_STATUS =       57402; //     0xE03A
    public static final int    WAHOO_SENSOR_DIAG =       57403; //     0xE03B
    public static final int    WAHOO_TREADMILL_DATA =       57405; //     0xE03D
    public static final int    WAHOO_TREADMILL_CP=       57406; //     0xE03E
    public static final int    WAHOO_POWER_PEDALS_CP=       57407; //     0xE03F
    public static final int    WAHOO_TREADMILL_BUTTON =       57408; //     0xE040
    public static final int    WAHOO_TICKRX_CP                         = 57361; // 0xE011
    public static final int    WAHOO_TICKRX_MOTION_MEASUREMENT         = 57360; // 0xE010

    // GOPRO
    public static final int    GOPRO_COMMAND          = 0x0072;    // 114   0x72
    public static final int    GOPRO_COMMAND_RESPONSE = 0x0073;    // 115   0x73
    public static final int    GOPRO_SETTINGS         = 0x0074;    // 116   0x74
    public static final int    GOPRO_SETTINGS_RESPONSE= 0x0075;    // 117   0x75
    public static final int    GOPRO_QUERY            = 0x0076;    // 118   0x76
    public static final int    GOPRO_QUERY_RESPONSE   = 0x0077;    // 119   0x77

    // Other/Misc
    public static final int    MAGENE_CC02            = 0xCC02;    // 52226 0xCC02
    public static final int    MAGENE_CC03            = 0xCC03;    // 52227 0xCC03
    public static final int    MAGENE_CC04            = 0xCC04;    // 52228 0xCC04
    public static final int    TACX_FEC_RX            = 0xFEC2;    // 65218 0xFEC2
    public static final int    TACX_FEC_TX            = 0xFEC3;    // 65219 0xFEC3

    /**
     * SOURCE retention means this annotation has no run-time effect. It marks int parameters meant
     * to hold the codes above, as on toString.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBtleCharacteristicTypeEnum {}

    //-----------------------------------------------------------------------------
    // Native Methods
    //-----------------------------------------------------------------------------

    public static native byte[] clone_uuid_str_as_bytes(int type, boolean with_dashes);

    /**
     * Takes the UUID as a Java String and returns an int code. How an unmatched string is reported
     * is decided on the native side.
     */
    public static native int from_uuid(String uuid);

    public static native byte[] get_debug_string_as_bytes(int type);

    /**
     * These three take any int, and nothing in Java limits the argument to the constants above.
     */
    public static native boolean is_supported(int type);

    public static native boolean requires_indicate(int type);

    public static native boolean requires_notify(int type);

    //-----------------------------------------------------------------------------
    // Java Methods
    //-----------------------------------------------------------------------------

    public static String clone_uuid_str(int type, boolean with_dashes) {
        // A null array from the native call becomes "", and otherwise the bytes are decoded as
        // UTF-8. The catch turns any Exception, including the checked UnsupportedEncodingException
        // from the String constructor, into a printed stack trace and "". Errors such as
        // UnsatisfiedLinkError are not Exceptions and still propagate.
        try {
            byte[] b = clone_uuid_str_as_bytes(type, with_dashes);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_debug_string(int type) {
        // Uses the same null and exception handling as clone_uuid_str, so the result is always a
        // String, possibly empty.
        try {
            byte[] b = get_debug_string_as_bytes(type);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toString(@CruxBtleCharacteristicTypeEnum int type) {
        // get_debug_string already turns a null native result or a decoding failure into "", so a
        // code with no native text comes back as an empty string.
        String debugString = get_debug_string(type);
        return debugString == null ? "NULL" : debugString;
    }

}
