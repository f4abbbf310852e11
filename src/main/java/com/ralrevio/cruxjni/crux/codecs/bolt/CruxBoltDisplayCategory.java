/*
 * Lists display category codes as int constants and looks up their debug names and related lists
 * in native code. debug_name fetches a name as UTF-8 bytes from debug_name_as_bytes and decodes
 * it, and toString wraps that for logging. The get_ and debug_all_ methods return nothing
 * themselves. Instead they write into a native object identified by the output handle, which the
 * caller supplies and then reads.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltDisplayCategory {

    public final static int SPEED = 0;
    public final static int DISTANCE = 1;
    public final static int MAP = 2;
    public final static int TIME = 3;
    public final static int CLIMBING = 4;
    public final static int WEATHER = 5;
    public final static int CADENCE = 6;
    public final static int HEART_RATE = 7;
    public final static int CALORIES = 8;
    public final static int POWER = 9;
    public final static int ROUTE_TARGET = 10;
    public final static int KICKR = 11;
    public final static int GEAR_SELECTION = 12;
    public final static int MUSCLE_OXYGEN = 13;
    public final static int BATTERY = 14;
    public final static int WORKOUT = 15;
    public final static int STRAVA = 16;
    public final static int PLANNED_WORKOUTS = 17;
    public final static int TYRE_PRESSURE = 18;
    public final static int POWER_GENERAL = 19;
    public final static int POWER_BALANCE = 20;
    public final static int POWER_AVG_OVER_TIME = 21;
    public final static int POWER_MAX_OVER_TIME = 22;
    public final static int POWER_TORQUE = 23;
    public final static int POWER_ZONES = 24;
    public final static int POWER_FTP = 25;
    public final static int POWER_PEDALING = 26;
    public final static int SWIMMING = 27;
    public final static int LEV = 28;
    public final static int MULTISPORT = 29;
    public final static int RUN_DYNAMICS = 30;
    public final static int RUN_POWER_DYNAMICS = 31;
    /**
     * Values run from 0 to 31 and resume at 33, so there is no constant for 32; NONE sits apart at
     * 255.
     */
    public final static int CLIMBING_GENERAL = 33;
    public final static int CLIMBING_SUMMIT = 34;
    public final static int CORE_BODY_TEMP = 35;
    public final static int WIND = 36;
    public final static int NONE = 255;

    @NonNull
    public static String toString(@CruxBoltDisplayCategoryEnum int category) {
        String name = debug_name(category);
        return (name == null) ? "NULL" : name;
    }


    @NonNull
    public static String debug_name(@CruxBoltDisplayCategoryEnum int category) {
        // The charset-name String constructor declares a checked exception, which is why the try
        // is needed. Malformed byte sequences are replaced rather than thrown, so any bytes from
        // native code still produce a string.
        try {
            byte[] bytes = debug_name_as_bytes(category);
            // A null array from native code becomes an empty string, as does any exception, so
            // callers always get a non-null result.
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static native void debug_all_categories(long output);
    public static native void debug_all_defn_types(int category, long output);
    /**
     * mode, context and the three option ints are passed through unchanged to native code, which
     * fills the output object.
     */
    public static native void get_categories(int mode, long context, int option1, int option2, int option3, long output);
    public static native void get_defn_types(int mode, int category, long context, int option1, int option2, int option3, long output);
    public static native void get_sub_categories(int mode, int category, long context, int option1, int option2, int option3, long output);

    @Nullable
    public static native byte[] debug_name_as_bytes(int category);

    @IntDef({ SPEED, DISTANCE, MAP, TIME, CLIMBING, WEATHER, CADENCE, HEART_RATE, CALORIES, POWER, ROUTE_TARGET, KICKR, GEAR_SELECTION, MUSCLE_OXYGEN, BATTERY, WORKOUT, STRAVA, PLANNED_WORKOUTS, TYRE_PRESSURE, POWER_GENERAL, POWER_BALANCE, POWER_AVG_OVER_TIME, POWER_MAX_OVER_TIME, POWER_TORQUE, POWER_ZONES, POWER_FTP, POWER_PEDALING, SWIMMING, LEV, MULTISPORT, RUN_DYNAMICS, RUN_POWER_DYNAMICS, CLIMBING_GENERAL, CLIMBING_SUMMIT, CORE_BODY_TEMP, WIND, NONE })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltDisplayCategoryEnum {}
}
