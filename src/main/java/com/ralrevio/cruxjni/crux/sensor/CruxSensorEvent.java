/*
 * Defines an integer code for each kind of sensor event and turns a code into a readable label
 * through native code. The IntDef lists each code from 0 to 35 once, so lint can flag an int that
 * is not one of them wherever the annotation is used, while at run time any int passes through.
 * toString calls get_debug_string, which calls the native get_debug_string_as_bytes and decodes
 * its bytes as UTF-8. A null array or any Exception becomes an empty string.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorEvent {

    /**
     * SOURCE retention keeps this check to build time only; a new code must be added both here and
     * as a constant below, or lint rejects it at annotated call sites.
     */
    @IntDef({
            CONNECTION_STATE_CHANGED,
            AVAILABILITY_CHANGED,
            SPINDOWN,
            MANUAL_ZERO,
            NEW_CAPABILITY,
            DEVICE_INFO,
            BATTERY,
            CRANK_LENGTH,
            RADAR,
            LEV,
            TRAINER,
            MOXY,
            SHIFTING,
            TICKRX,
            HEADWIND,
            TREADMILL,
            KICKR_BIKE,
            POWER_PEDALS,
            ADVANCED_TRAINER,
            STRYD,
            KICKR_CONFIG,
            FWU,
            BOLT_SENSOR,
            BOLT_NOTIF,
            BOLT_WIFI,
            FIT_DEVICE_INFO_MESG,
            LIGHT,
            BOLT_FILE,
            FACTORY_SPINDOWN,
            GOPRO,
            HID,
            BOLT_CFG,
            SENSOR_MANAGED_FWU,
            BOLT_SYNC,
            BOLT_WORKOUT,
            MAGENE_RADAR,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorEventEnum {
    }

    /**
     * Codes are consecutive from 0 to 35 and each is distinct; the int goes to the native call
     * unchanged, so its label there depends on this same number.
     */
    public static final int CONNECTION_STATE_CHANGED = 0;
    public static final int AVAILABILITY_CHANGED = 1;

    // Generic events
    public static final int SPINDOWN = 2;
    public static final int MANUAL_ZERO = 3;
    public static final int NEW_CAPABILITY = 4;
    public static final int DEVICE_INFO = 5;  // Device Info event
    public static final int BATTERY = 6;  // Battery event

    // Cycling events
    public static final int CRANK_LENGTH = 7;  // New Crank Length event
    public static final int RADAR = 8;
    public static final int LEV = 9;
    public static final int TRAINER = 10;
    public static final int MOXY = 11;

    public static final int SHIFTING = 12;

    public static final int TICKRX = 13;
    public static final int HEADWIND = 14;

    // Treadmill event
    public static final int TREADMILL = 15;

    // KICKR BIKE
    public static final int KICKR_BIKE = 16;

    // power pedals
    public static final int POWER_PEDALS = 17;

    // Advanced Trainer
    public static final int ADVANCED_TRAINER = 18;

    // Stryd Powermeter
    public static final int STRYD = 19;

    // Trainer config message event
    public static final int KICKR_CONFIG = 20;

    // Wahoo firmware upgrade event
    public static final int FWU = 21;

    // bolt sensor event
    public static final int BOLT_SENSOR = 22;

    // bolt wifi notification
    public static final int BOLT_NOTIF = 23;

    // bolt wifi
    public static final int BOLT_WIFI = 24;

    // FIT device info message
    public static final int FIT_DEVICE_INFO_MESG = 25;

    // Light notification
    public static final int LIGHT = 26;

    // Bolt file
    public static final int BOLT_FILE = 27;

    // Factory spindown
    public static final int FACTORY_SPINDOWN = 28;

    // GoPro event
    public static final int GOPRO = 29;

    // HID message
    public static final int HID = 30;

    // Bolt Cfg event
    public static final int BOLT_CFG = 31;

    // Sensor managed firmware upgrade
    public static final int SENSOR_MANAGED_FWU = 32;

    // sync message
    public static final int BOLT_SYNC = 33;

    // workout messages
    public static final int BOLT_WORKOUT = 34;

    public static final int MAGENE_RADAR = 35;

    /**
     * Delegates to get_debug_string, so for a code that yields no label or fails to decode, the
     * caller gets that method's fallback, an empty string.
     */
    public static String toString(@CruxSensorEventEnum int cruxSensorEvent) {
        String ret = get_debug_string(cruxSensorEvent);
        return ret != null ? ret : "NULL";
    }

    @NonNull
    public static String get_debug_string(@CruxSensorEventEnum int cruxSensorEvent) {
        // The String constructor that takes a charset name declares the checked
        // UnsupportedEncodingException, which is why the call sits in a try; the stack trace is
        // printed and an empty string returned so the @NonNull promise holds.
        try {
            byte[] bytes = get_debug_string_as_bytes(cruxSensorEvent);
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Implemented in native code; the int is passed as is and may be any value, and a null result
     * is turned into an empty string by get_debug_string.
     */
    public static native byte[] get_debug_string_as_bytes(@CruxSensorEventEnum int cruxSensorEvent);

}
