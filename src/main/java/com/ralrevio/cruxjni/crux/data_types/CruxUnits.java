package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unit codes are plain ints handed to native calls. They must match the native numbering, not the
 * order of declaration here.
 */
@SuppressWarnings("unused")
public class CruxUnits {
    /**
     * Returns the name as UTF-8 bytes, or null, which debug_string turns into "".
     */
    public static native byte[] debug_string_as_bytes(int unit);

    /**
     * Returns "" when the native side returns null, or when the call or decoding throws. It never
     * returns null.
     */
    public static String debug_string(int unit) {
        try {
            byte[] b = debug_string_as_bytes(unit);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Null. */
    public static final int NONE = 7;

    /** Metabolic calories, metabolic kcal = 1 thermochemistry kcal = 1 food calorie. */
    public static final int METABOLIC_CAL = 0;

    /** Mechanical Joules. */
    public static final int MECHANICAL_JOULES = 1;

    /** Metabolic kJoules. */
    public static final int METABOLIC_KJOULES = 2;

    /** Metabolic calories per hour. Metabolic kcal = 1 thermochemistry kcal = 1 food calorie. */
    public static final int METABOLIC_CAL_PER_HR = 3;

    /** Mechanical Watts. */
    public static final int MECHANICAL_WATTS = 4;

    /** Metabolic kJoules per hour. */
    public static final int METABOLIC_KJOULES_PER_HR = 5;

    /** Acceleration meters per sec per sec. */
    public static final int ACCEL_M_S_S = 9;

    /**
     * Pressure in Newtons per square meter (same as Pascals).
     */
    public static final int PRESSURE_N_M2 = 8;

    /**
     * Pressure in Pounds per Square Inch (same as PSI).
     */
    public static final int PRESSURE_PSI = 40;

    /** Percent. */
    public static final int PERCENT = 10;

    /** Kilometers. */
    public static final int KM = 11;

    /** Kilometers per hour. */
    public static final int KPH = 13;

    /** Miles. */
    public static final int MI = 12;

    /** MIles per hour. */
    public static final int MPH = 14;

    /** Beats per minute. */
    public static final int BPM = 15;

    /** Rotations per minute. */
    public static final int RPM = 16;

    /** Degrees in a circle (360 degrees). */
    public static final int DEGREES = 17;

    /** Centigrade Temperature Units. */
    public static final int TEMP_DEGC = 18;

    /** Fahrenheit Temperature Units. */
    public static final int TEMP_DEGF = 19;

    /** Distance in meters. */
    public static final int METERS = 20;

    /** Distance in feet. */
    public static final int FEET = 21;

    /** Distance in feet per minute. */
    public static final int FEET_PER_MIN = 23;

    /** Meters per minute. */
    public static final int METERS_PER_MIN = 22;

    /** Strides per minute. */
    public static final int STRIDES_PER_MIN = 24;

    /** Nike Fuel Points (cumulative). */
    public static final int NIKE_FUEL_PTS = 25;

    /** Nike Fuel Points per minute. */
    public static final int NIKE_FUEL_PTS_PER_MIN = 26;

    /** Newton-meters. */
    public static final int NEWTON_METERS = 27;

    /** Mechanical kilo Joules. */
    public static final int MECHANICAL_KJOULES = 28;

    /** Grams per decilitre. */
    public static final int GRAMS_PER_DECILITER = 29;

    /** Meters per hour. */
    public static final int METERS_PER_HR = 30;

    /** Minutes per kilometer. */
    public static final int MIN_PER_KM = 31;

    /** Minutes per Mile. */
    public static final int MIN_PER_MI = 32;

    /** Centimeters. */
    public static final int CM = 33;

    /** Kilograms. */
    public static final int KG = 34;

    /** Pounds. */
    public static final int LBS = 35;

    /** Meters per second. */
    public static final int MPS = 36;

    /**
     * Represents an unknown type of measurement.
     */
    public static final int UNKNOWN = 37;

    /** Strides. */
    public static final int STRIDES = 38;

    /** Steps. */
    public static final int STEPS = 39;

    /** Steps per minute. */
    public static final int STEPS_PER_MIN = 41;

    /** Milliseconds. */
    public static final int MILLISECONDS = 42;

    /** mg per deciliter. */
    public static final int MG_PER_DL = 43;

    /** minutes per 100 meters. */
    public static final int MIN_PER_100M = 44;

    /** minutes per 100 yard. */
    public static final int MIN_PER_100YD = 45;

    /** yard. */
    public static final int YD = 46;

    /** strokes per minute. */
    public static final int STROKES_PER_MIN = 47;

    /** strokes. */
    public static final int STROKES = 48;

    /** mg per deciliter per minute. */
    public static final int MG_PER_DL_PER_MIN = 49;

    /** Kilonewtons per meter. */
    public static final int KILONEWTON_PER_METER = 50;

    /** Kilograms per Newton. */
    public static final int KILOGRAMS_PER_NEWTON = 51;

    /** Bar. */
    public static final int PRESSURE_BAR = 52;

    /**
     * Retention is SOURCE, so lint checks this set only at compile time, and any int still reaches
     * the native calls at runtime. A new constant must also be listed here, or lint will flag
     * annotated callers that pass it. Codes are not contiguous: NONE is 7, PRESSURE_PSI is 40
     * between STEPS (39) and STEPS_PER_MIN (41), and no constant has code 6.
     */
    @IntDef({NONE, METABOLIC_CAL, MECHANICAL_JOULES, METABOLIC_KJOULES, METABOLIC_CAL_PER_HR, MECHANICAL_WATTS, METABOLIC_KJOULES_PER_HR, ACCEL_M_S_S, PRESSURE_N_M2,
            PRESSURE_PSI, PERCENT, KM, KPH, MI, MPH, BPM, RPM, DEGREES, TEMP_DEGC, TEMP_DEGF, METERS, FEET, FEET_PER_MIN, METERS_PER_MIN, STRIDES_PER_MIN,
            NIKE_FUEL_PTS, NIKE_FUEL_PTS_PER_MIN, NEWTON_METERS, MECHANICAL_KJOULES, GRAMS_PER_DECILITER, METERS_PER_HR, MIN_PER_KM, MIN_PER_MI,
            CM, KG, LBS, MPS, UNKNOWN, STRIDES, STEPS, STEPS_PER_MIN, MILLISECONDS, MG_PER_DL, MIN_PER_100M, MIN_PER_100YD, YD, STROKES_PER_MIN, STROKES,
            MG_PER_DL_PER_MIN, KILONEWTON_PER_METER, KILOGRAMS_PER_NEWTON, PRESSURE_BAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxUnitsEnum {
    }

    /**
     * debug_string never returns null, so codes the native side cannot name come back as "" rather
     * than "NULL".
     */
    public static String toString(@CruxUnitsEnum int unit) {
        String s = debug_string(unit);
        return s == null ? "NULL" : s;
    }

}
