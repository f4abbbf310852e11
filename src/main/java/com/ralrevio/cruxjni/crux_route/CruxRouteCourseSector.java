/*
 * The record's values mix fit fields with plain units such as seconds, watts and hectograms, so
 * the unit depends on each field's name. create returns the handle and destroy frees it; nothing
 * in Java tracks it between calls.
 */
package com.ralrevio.cruxjni.crux_route;

/**
 * Native accessors for a course sector: distance, duration, grade, speed, power, rider weight and resistance
 * and wind values.
 */
public class CruxRouteCourseSector {

	public static native long get_distance_fit(long classRef);

	/**
	 * Duration is in whole seconds, as an int.
	 */
	public static native int get_duration_sec(long classRef);

    public static native int get_grade_fit(long classRef);

    public static native int get_speed_fit(long classRef);

	public static native int get_power_watts(long classRef);

	/** Weight in hectograms (0.1 kg) */
	public static native int get_weight_hg(long classRef);

	public static native int get_roll_resist_coef_u16(long classRef);

	public static native int get_wind_resist_coef_u16(long classRef);

	/**
	 * Wind direction is kept as a headwind flag, separate from the wind speed value.
	 */
	public static native boolean get_wind_is_headwind(long classRef);

    public static native int get_wind_speed_fit(long classRef);

    public static native void set_distance_fit(long classRef, long distanceFit);

    public static native void set_duration_sec(long classRef, int durationSec);

    public static native void set_grade_fit(long classRef, int gradeFit);

    public static native void set_speed_fit(long classRef, int fit);

    public static native void set_power_watts(long classRef, int powerWatts);

    /**
     * Uses the getter's unit, hectograms, so 75 kg is passed as 750.
     */
    public static native void set_weight_hg(long classRef, int weightHg);

    public static native void set_roll_resist_coef_u16(long classRef, int rollResistCoefU16);

    public static native void set_wind_resist_coef_u16(long classRef, int coefU16);

    public static native void set_wind_is_headwind(long classRef, boolean windIsHeadwind);

    public static native void set_wind_speed_fit(long classRef, int fit);

    /**
     * Returns the handle the accessors take; free it with destroy.
     */
    public static native long create();

	public static native void destroy(long classRef);
}
