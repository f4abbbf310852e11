/*
 * Lists the app-type codes as int constants and converts them to and from other forms. Nice names,
 * code names, a product-type int and a mapping from a fitness app id all come from native methods.
 * The methods that return bytes are wrapped so the bytes decode as UTF-8 and any failure yields an
 * empty string. toString, by contrast, is pure Java and returns the constant's identifier text, so
 * it works without the native library. No state is shared between calls.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxWahooAppType {

    /**
     * Codes 0 to 14 run without gaps; 15 is not assigned, and the numbering resumes at 16.
     */
    public static final int ELEMNT = 0;
    public static final int ELEMNT_BOLT = 1;
    public static final int ELEMNT_MINI = 2;
    public static final int ELEMNT_RIVAL = 3;
    public static final int ELEMNT_ROAM = 4;
    public static final int BACA = 5;
    public static final int BICA = 6;
    public static final int UBERDROID = 7;
    public static final int UBER = 8;
    public static final int RUNFITDROID = 9;
    public static final int RUNFIT = 10;
    public static final int _7MWDROID = 11;
    public static final int _7MW = 12;
    public static final int UTILDROID = 13;
    /**
     * UNKNOWN is an ordinary code, 14, placed inside the numbered range rather than after its last
     * value.
     */
    public static final int UNKNOWN = 14;
    public static final int TICKR = 16;
    public static final int SYSTM_IOS = 17;
    public static final int SYSTM_ANDROID = 18;
    public static final int SYSTM_WEB = 19;
    public static final int SYSTM_MACOS = 20;
    public static final int SYSTM_WINDOWS = 21;
    public static final int RGT_IOS = 22;
    public static final int RGT_ANDROID = 23;
    public static final int RGT_WINDOWS = 24;
    public static final int RGT_MACOS = 25;
    public static final int RGT_TVOS = 26;
    public static final int RGT_CONTROLLER_IOS = 27;
    public static final int RGT_CONTROLLER_ANDROID = 28;
    public static final int RGT_WEB = 29;
    public static final int WAHOO_APP_IOS = 30;
    public static final int WAHOO_APP_ANDROID = 31;
    public static final int WAHOO_APP_MACOS = 32;
    public static final int PLAYRDEMO_IOS = 33;
    public static final int PLAYRDEMO_ANDROID = 34;
    public static final int ELEMNT_ACE = 35;
    public static final int APPLE_WATCH = 36;
    public static final int APPLE_TV = 37;
    public static final int WORKOUT_BUILDER = 38;
    public static final int PLAYRDEMO_WEB = 39;

    /**
     * Every constant must appear in this list for lint to accept it where the annotation is used;
     * a constant added above but left out here would be flagged at those call sites. Retention is
     * SOURCE, so nothing is checked at run time.
     */
    @IntDef({ELEMNT, ELEMNT_BOLT, ELEMNT_MINI, ELEMNT_RIVAL, ELEMNT_ROAM, BACA, BICA, UBERDROID, UBER, RUNFITDROID, RUNFIT, _7MWDROID,
            _7MW, UTILDROID, UNKNOWN, TICKR, SYSTM_IOS, SYSTM_ANDROID, SYSTM_WEB, SYSTM_MACOS, SYSTM_WINDOWS, RGT_IOS, RGT_ANDROID, RGT_WINDOWS, RGT_MACOS,
            RGT_TVOS, RGT_CONTROLLER_IOS, RGT_CONTROLLER_ANDROID, RGT_WEB, WAHOO_APP_IOS, WAHOO_APP_ANDROID, WAHOO_APP_MACOS, PLAYRDEMO_IOS,
            PLAYRDEMO_ANDROID, ELEMNT_ACE, APPLE_WATCH, APPLE_TV, WORKOUT_BUILDER, PLAYRDEMO_WEB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWahooAppTypeEnum {
    }

    /**
     * Takes a Java String directly and returns an int, so there is no UTF-8 decoding step on this
     * side.
     */
    public static native int from_nice_name(String s);

    public static native byte[] get_nice_name_as_bytes(int i);

    /**
     * For example, a null array from native code gives "" and never null.
     */
    public static String get_nice_name(int i) {
        try {
            byte[] b = get_nice_name_as_bytes(i);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes and returns plain ints, so no decoding or exception wrapping applies, and the native
     * result is passed through unchanged.
     */
    public static native int get_wahoo_product_type(int i);

    public static native byte[] get_code_name_as_bytes(int i);

    /**
     * Same pattern as get_nice_name: the bytes are decoded as UTF-8, and a null result or any
     * Exception gives "".
     */
    public static String get_code_name(int i) {
        try {
            byte[] b = get_code_name_as_bytes(i);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ====   Map from other systems
    public static native int from_fitness_app_id(int fitness_app_id);


    /**
     * @return Name of the app type constant.
     */
    public static String toString(@CruxWahooAppTypeEnum int type) {
        // Each case returns, so there is no fall-through and no break is needed. The cases follow
        // the order in which the constants are declared.
        switch (type) {
            case ELEMNT:
                return "ELEMNT";
            case ELEMNT_BOLT:
                return "ELEMNT_BOLT";
            case ELEMNT_MINI:
                return "ELEMNT_MINI";
            case ELEMNT_RIVAL:
                return "ELEMNT_RIVAL";
            case ELEMNT_ROAM:
                return "ELEMNT_ROAM";
            case BACA:
                return "BACA";
            case BICA:
                return "BICA";
            case UBERDROID:
                return "UBERDROID";
            case UBER:
                return "UBER";
            case RUNFITDROID:
                return "RUNFITDROID";
            case RUNFIT:
                return "RUNFIT";
            case _7MWDROID:
                return "_7MWDROID";
            case _7MW:
                return "_7MW";
            case UTILDROID:
                return "UTILDROID";
            // The defined UNKNOWN code, 14, gives plain "UNKNOWN" with no numeric suffix, unlike
            // the fallback below.
            case UNKNOWN:
                return "UNKNOWN";
            case TICKR:
                return "TICKR";

            case SYSTM_IOS:
                return "SYSTM_IOS";
            case SYSTM_ANDROID:
                return "SYSTM_ANDROID";
            case SYSTM_WEB:
                return "SYSTM_WEB";
            case SYSTM_MACOS:
                return "SYSTM_MACOS";
            case SYSTM_WINDOWS:
                return "SYSTM_WINDOWS";
            case RGT_IOS:
                return "RGT_IOS";
            case RGT_ANDROID:
                return "RGT_ANDROID";
            case RGT_WINDOWS:
                return "RGT_WINDOWS";
            case RGT_MACOS:
                return "RGT_MACOS";
            case RGT_TVOS:
                return "RGT_TVOS";
            case RGT_CONTROLLER_IOS:
                return "RGT_CONTROLLER_IOS";
            case RGT_CONTROLLER_ANDROID:
                return "RGT_CONTROLLER_ANDROID";
            case RGT_WEB:
                return "RGT_WEB";
            case WAHOO_APP_IOS:
                return "WAHOO_APP_IOS";
            case WAHOO_APP_ANDROID:
                return "WAHOO_APP_ANDROID";
            case WAHOO_APP_MACOS:
                return "WAHOO_APP_MACOS";
            case PLAYRDEMO_IOS:
                return "PLAYRDEMO_IOS";
            case PLAYRDEMO_ANDROID:
                return "PLAYRDEMO_ANDROID";
            case ELEMNT_ACE:
                return "ELEMNT_ACE";
            case APPLE_WATCH:
                return "APPLE_WATCH";
            case APPLE_TV:
                return "APPLE_TV";
            case WORKOUT_BUILDER:
                return "WORKOUT_BUILDER";
            case PLAYRDEMO_WEB:
                return "PLAYRDEMO_WEB";
        }
        // Any int without a case lands here. For example, 15, which has no constant, yields
        // "UNKNOWN_15", and -1 yields "UNKNOWN_-1".
        return "UNKNOWN_" + type;
    }
}
