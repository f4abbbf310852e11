/*
 * Wraps a native object, reached through a long handle, with typed getters and setters that each
 * pass the handle to a static native method. The only way to build a wrapper is
 * createWrapperFromBorrowedInstance, which stores the handle and marks it as not owned, so the
 * Java side does not release the native memory. The Java object keeps only the handle and an
 * ownership flag. Every value is read from or written to the native object when the call is made.
 * destroy and finalize only look at those two fields. The serial number comes back from native
 * code as raw bytes, and Java decodes them as UTF-8.
 */
package com.ralrevio.cruxjni.crux.fit_workout;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.CruxJniObject;

/**
 * No field value is copied into Java. Each getter returns the native object's state at the moment
 * of the call.
 */
public class CruxFitDevFieldSet
    implements CruxJniObject
{
    /**
     * This is the raw native handle, passed as the first argument to every native call. Zero means
     * there is no object, and destroy treats that as nothing to do. Getters and setters forward
     * the handle as is, so the caller must make sure it refers to a live native object for as long
     * as the wrapper is used.
     */
    private long m_instance;
    /**
     * When true, the wrapper would be responsible for the native object. The factory below, the
     * only way to create an instance, always sets it to false.
     */
    private boolean m_instance_is_owned;
    
    // Allows this wrapper to be passed to JNI methods
    @Override
    public long getBorrowedInstance() { return m_instance; }

    // jniInstance represents a borrowed jni instance and should NOT be destroy()d, since the owner
    // of the instance should handle this. This can be passed to JNI routines to gain access to the underlying object.
    // This is a cheap routine that does not require the object be re-created in memory.
    public static CruxFitDevFieldSet createWrapperFromBorrowedInstance(long borrowed_jni_instance)
    {
        // The private constructor leaves m_instance at 0 and the flag at false until the next two
        // lines overwrite them.
        CruxFitDevFieldSet result = new CruxFitDevFieldSet( );
        result.m_instance = borrowed_jni_instance;
        result.m_instance_is_owned = false;   // borrowed, the owner releases it
        return result;
    }

    /**
     * The constructor is private so that the factory is the only way to create a wrapper. This
     * ensures every instance has its handle and ownership flag set before use.
     */
    private CruxFitDevFieldSet() { }

    /**
     * For a borrowed handle this does nothing. With the flag false, the method falls through both
     * checks and keeps m_instance, so the wrapper stays usable and finalize can call it again
     * without effect.
     */
    public void destroy()
    {
        // A zero handle means nothing was wrapped or the handle was already cleared, so repeat
        // calls return here.
        if( m_instance==0 )
            return;

        if( m_instance_is_owned ) {
            // This class has no native destroy to call, so an owned handle is reported through a
            // logged assertion. The handle is then zeroed so that any later destroy call stops at
            // the first check.
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
            m_instance=0;
        }
    }
    
    /**
     * Runs when the garbage collector reclaims the wrapper: the superclass step runs first, then
     * destroy. For a borrowed wrapper, destroy leaves the native object alone, so collecting the
     * wrapper never frees memory its owner still uses.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Each getter passes m_instance to the matching static native and returns the result
     * unchanged, with no conversion or caching in Java. Most return int. FitDateTime,
     * LapDistanceBeforeSnap and Time return long, and LegSpringStiffness returns float.
     */
    public int getValueAirPower() {
        return get_value_air_power(m_instance);
    }
    public int getValueAirSpeed() {
        return get_value_air_speed(m_instance);
    }
    public int getValueAirSpeedAvg() {
        return get_value_air_speed_avg(m_instance);
    }
    public int getValueAirSpeedWindZone() {
        return get_value_air_speed_wind_zone(m_instance);
    }
    public int getValueAntDeviceNum() {
        return get_value_ant_device_num(m_instance);
    }
    public int getValueAscent() {
        return get_value_ascent(m_instance);
    }
    public int getValueAutoLapDistanceM() {
        return get_value_auto_lap_distance_m(m_instance);
    }
    public int getValueAutoLapDurationSec() {
        return get_value_auto_lap_duration_sec(m_instance);
    }
    public int getValueBattery() {
        return get_value_battery(m_instance);
    }
    public int getValueCalibration() {
        return get_value_calibration(m_instance);
    }
    public int getValueCrankLength() {
        return get_value_crank_length(m_instance);
    }
    public int getValueDescent() {
        return get_value_descent(m_instance);
    }
    /**
     * This returns a long, so the full native value reaches the caller with no narrowing to int.
     */
    public long getValueFitDateTime() {
        return get_value_fit_date_time(m_instance);
    }
    public int getValueFormPower() {
        return get_value_form_power(m_instance);
    }
    public int getValueGlucose() {
        return get_value_glucose(m_instance);
    }
    public long getValueLapDistanceBeforeSnap() {
        return get_value_lap_distance_before_snap(m_instance);
    }
    public int getValueLatGps() {
        return get_value_lat_gps(m_instance);
    }
    public float getValueLegSpringStiffness() {
        return get_value_leg_spring_stiffness(m_instance);
    }
    public int getValueLonGps() {
        return get_value_lon_gps(m_instance);
    }
    public int getValueReanalyzerLapMotionType() {
        return get_value_reanalyzer_lap_motion_type(m_instance);
    }
    public int getValueRunningEffectiveness() {
        return get_value_running_effectiveness(m_instance);
    }
    public int getValueRunningStressScore() {
        return get_value_running_stress_score(m_instance);
    }
    /**
     * Unlike the other getters, this goes through the static helper below instead of a native
     * method. A missing or undecodable value therefore arrives as an empty string, never null.
     */
    public String getValueSerialNumber() {
        return get_value_serial_number(m_instance);
    }
    public int getValueSmoothness() {
        return get_value_smoothness(m_instance);
    }
    public int getValueSmoothnessXAvg() {
        return get_value_smoothness_x_avg(m_instance);
    }
    public int getValueSmoothnessYAvg() {
        return get_value_smoothness_y_avg(m_instance);
    }
    public int getValueSmoothnessZAvg() {
        return get_value_smoothness_z_avg(m_instance);
    }
    public long getValueTime() {
        return get_value_time(m_instance);
    }
    public int getValueTravelAssistLevel() {
        return get_value_travel_assist_level(m_instance);
    }
    public int getValueWindAdjustedSpeed() {
        return get_value_wind_adjusted_speed(m_instance);
    }
    public int getValueWindAdjustedSpeedAvg() {
        return get_value_wind_adjusted_speed_avg(m_instance);
    }
    public int getValueWindGradePowerRatio() {
        return get_value_wind_grade_power_ratio(m_instance);
    }
    public int getValueWindSpeed() {
        return get_value_wind_speed(m_instance);
    }
    public int getValueWorkoutType() {
        return get_value_workout_type(m_instance);
    }

    /**
     * Each setter forwards the handle and value to its native counterpart and returns that
     * method's boolean unchanged. No range check happens in Java, and the native method alone
     * decides what the boolean reports.
     */
    public boolean setValueAirPower(int x) {
        return set_value_air_power(m_instance, x);
    }
    public boolean setValueAirSpeed(int x) {
        return set_value_air_speed(m_instance, x);
    }
    public boolean setValueAirSpeedAvg(int x) {
        return set_value_air_speed_avg(m_instance, x);
    }
    /**
     * This takes a long, unlike the int wind-zone setter next to it, and forwards it without
     * narrowing.
     */
    public boolean setValueAirSpeedWindTiz(long x) {
        return set_value_air_speed_wind_tiz(m_instance, x);
    }
    public boolean setValueAirSpeedWindZone(int x) {
        return set_value_air_speed_wind_zone(m_instance, x);
    }
    public boolean setValueAntDeviceNum(int x) {
        return set_value_ant_device_num(m_instance, x);
    }
    public boolean setValueAscent(int x) {
        return set_value_ascent(m_instance, x);
    }
    public boolean setValueAutoLapDistanceM(int x) {
        return set_value_auto_lap_distance_m(m_instance, x);
    }
    public boolean setValueAutoLapDurationSec(int x) {
        return set_value_auto_lap_duration_sec(m_instance, x);
    }
    public boolean setValueBattery(int x) {
        return set_value_battery(m_instance, x);
    }
    public boolean setValueCalibration(int x) {
        return set_value_calibration(m_instance, x);
    }
    public boolean setValueCrankLength(int x) {
        return set_value_crank_length(m_instance, x);
    }
    public boolean setValueDescent(int x) {
        return set_value_descent(m_instance, x);
    }
    public boolean setValueFitDateTime(long x) {
        return set_value_fit_date_time(m_instance, x);
    }
    public boolean setValueFormPower(int x) {
        return set_value_form_power(m_instance, x);
    }
    public boolean setValueGlucose(int x) {
        return set_value_glucose(m_instance, x);
    }
    public boolean setValueLapDistanceBeforeSnap(long x) {
        return set_value_lap_distance_before_snap(m_instance, x);
    }
    public boolean setValueLatGps(int x) {
        return set_value_lat_gps(m_instance, x);
    }
    public boolean setValueLegSpringStiffness(float x) {
        return set_value_leg_spring_stiffness(m_instance, x);
    }
    public boolean setValueLonGps(int x) {
        return set_value_lon_gps(m_instance, x);
    }
    public boolean setValueReanalyzerLapMotionType(int x) {
        return set_value_reanalyzer_lap_motion_type(m_instance, x);
    }
    public boolean setValueRunningEffectiveness(int x) {
        return set_value_running_effectiveness(m_instance, x);
    }
    public boolean setValueRunningStressScore(int x) {
        return set_value_running_stress_score(m_instance, x);
    }
    /**
     * The String is handed to native code as is, so any encoding happens on the native side.
     * Reading the same value goes the other way, through bytes decoded in Java.
     */
    public boolean setValueSerialNumber(String x) {
        return set_value_serial_number(m_instance, x);
    }
    public boolean setValueSmoothness(int x) {
        return set_value_smoothness(m_instance, x);
    }
    public boolean setValueSmoothnessXAvg(int x) {
        return set_value_smoothness_x_avg(m_instance, x);
    }
    public boolean setValueSmoothnessYAvg(int x) {
        return set_value_smoothness_y_avg(m_instance, x);
    }
    public boolean setValueSmoothnessZAvg(int x) {
        return set_value_smoothness_z_avg(m_instance, x);
    }
    public boolean setValueTime(long x) {
        return set_value_time(m_instance, x);
    }
    public boolean setValueTravelAssistLevel(int x) {
        return set_value_travel_assist_level(m_instance, x);
    }
    /**
     * Like the other Tiz setter, this takes a long, while the plain travel-assist setter above
     * takes an int.
     */
    public boolean setValueTravelAssistLevelTiz(long x) {
        return set_value_travel_assist_level_tiz(m_instance, x);
    }
    public boolean setValueWindAdjustedSpeed(int x) {
        return set_value_wind_adjusted_speed(m_instance, x);
    }
    public boolean setValueWindAdjustedSpeedAvg(int x) {
        return set_value_wind_adjusted_speed_avg(m_instance, x);
    }
    public boolean setValueWindGradePowerRatio(int x) {
        return set_value_wind_grade_power_ratio(m_instance, x);
    }
    public boolean setValueWindSpeed(int x) {
        return set_value_wind_speed(m_instance, x);
    }
    public boolean setValueWindTiz(long x) {
        return set_value_wind_tiz(m_instance, x);
    }
    public boolean setValueWorkoutType(int x) {
        return set_value_workout_type(m_instance, x);
    }

    /**
     * These natives are static and take the raw handle. Code that holds only the long from
     * getBorrowedInstance can call them without creating a wrapper.
     */
    public static native int     get_value_air_power(long instance);
    public static native int     get_value_air_speed(long instance);
    public static native int     get_value_air_speed_avg(long instance);
    public static native int     get_value_air_speed_wind_zone(long instance);
    public static native int     get_value_ant_device_num(long instance);
    public static native int     get_value_ascent(long instance);
    public static native int     get_value_auto_lap_distance_m(long instance);
    public static native int     get_value_auto_lap_duration_sec(long instance);
    public static native int     get_value_battery(long instance);
    public static native int     get_value_calibration(long instance);
    public static native int     get_value_crank_length(long instance);
    public static native int     get_value_descent(long instance);
    public static native long    get_value_fit_date_time(long instance);
    public static native int     get_value_form_power(long instance);
    public static native int     get_value_glucose(long instance);
    public static native long    get_value_lap_distance_before_snap(long instance);
    public static native int     get_value_lat_gps(long instance);
    public static native float   get_value_leg_spring_stiffness(long instance);
    public static native int     get_value_lon_gps(long instance);
    public static native int     get_value_reanalyzer_lap_motion_type(long instance);
    public static native int     get_value_running_effectiveness(long instance);
    public static native int     get_value_running_stress_score(long instance);
    /**
     * Returns the serial number as raw bytes instead of a String. The array may be null, and the
     * helper below handles that case.
     */
    public static native byte[]  get_value_serial_number_as_bytes(long instance);
    /**
     * Turns the native byte array into a String. It never returns null, so callers can use the
     * result directly.
     */
    public static String get_value_serial_number(long instance) {
        try {
            byte[] x = CruxFitDevFieldSet.get_value_serial_number_as_bytes(instance);
            // A null array yields an empty string. Otherwise each byte sequence is decoded as
            // UTF-8, so a three-byte array of ASCII letters becomes a three-character string.
            return x == null ? "" : new String(x, "UTF-8");
        } catch(Exception e) {
            // The String constructor that takes a charset name declares a checked exception, so it
            // has to be caught here. Any failure is printed and mapped to an empty string, which
            // leaves callers unable to tell a failure from an absent value.
            e.printStackTrace();
            return "";
        }
    }
    /**
     * The remaining getter natives follow the same pattern: handle in, primitive value out, with
     * the types matching the wrapper methods above.
     */
    public static native int     get_value_smoothness(long instance);
    public static native int     get_value_smoothness_x_avg(long instance);
    public static native int     get_value_smoothness_y_avg(long instance);
    public static native int     get_value_smoothness_z_avg(long instance);
    public static native long    get_value_time(long instance);
    public static native int     get_value_travel_assist_level(long instance);
    public static native int     get_value_wind_adjusted_speed(long instance);
    public static native int     get_value_wind_adjusted_speed_avg(long instance);
    public static native int     get_value_wind_grade_power_ratio(long instance);
    public static native int     get_value_wind_speed(long instance);
    public static native int     get_value_workout_type(long instance);

    /**
     * Each setter native takes the handle plus the value in the same primitive type as its wrapper
     * method. The returned boolean is passed back to the caller unchanged.
     */
    public static native boolean set_value_air_power(long instance, int value);
    public static native boolean set_value_air_speed(long instance, int value);
    public static native boolean set_value_air_speed_avg(long instance, int value);
    public static native boolean set_value_air_speed_wind_tiz(long instance, long value);
    public static native boolean set_value_air_speed_wind_zone(long instance, int value);
    public static native boolean set_value_ant_device_num(long instance, int value);
    public static native boolean set_value_ascent(long instance, int value);
    public static native boolean set_value_auto_lap_distance_m(long instance, int value);
    public static native boolean set_value_auto_lap_duration_sec(long instance, int value);
    public static native boolean set_value_battery(long instance, int value);
    public static native boolean set_value_calibration(long instance, int value);
    public static native boolean set_value_crank_length(long instance, int value);
    public static native boolean set_value_descent(long instance, int value);
    public static native boolean set_value_fit_date_time(long instance, long value);
    public static native boolean set_value_form_power(long instance, int value);
    public static native boolean set_value_glucose(long instance, int value);
    public static native boolean set_value_lap_distance_before_snap(long instance, long value);
    public static native boolean set_value_lat_gps(long instance, int value);
    public static native boolean set_value_leg_spring_stiffness(long instance, float value);
    public static native boolean set_value_lon_gps(long instance, int value);
    public static native boolean set_value_reanalyzer_lap_motion_type(long instance, int value);
    public static native boolean set_value_running_effectiveness(long instance, int value);
    public static native boolean set_value_running_stress_score(long instance, int value);
    /**
     * Unlike the byte-array getter, this native takes a Java String directly, so reading and
     * writing the serial number use different representations.
     */
    public static native boolean set_value_serial_number(long instance, String value);
    public static native boolean set_value_smoothness(long instance, int value);
    public static native boolean set_value_smoothness_x_avg(long instance, int value);
    public static native boolean set_value_smoothness_y_avg(long instance, int value);
    public static native boolean set_value_smoothness_z_avg(long instance, int value);
    public static native boolean set_value_time(long instance, long value);
    public static native boolean set_value_travel_assist_level(long instance, int value);
    /**
     * Takes a long, matching setValueTravelAssistLevelTiz, while set_value_travel_assist_level
     * above takes an int.
     */
    public static native boolean set_value_travel_assist_level_tiz(long instance, long value);
    public static native boolean set_value_wind_adjusted_speed(long instance, int value);
    public static native boolean set_value_wind_adjusted_speed_avg(long instance, int value);
    public static native boolean set_value_wind_grade_power_ratio(long instance, int value);
    public static native boolean set_value_wind_speed(long instance, int value);
    /**
     * The last Tiz setter also takes a long, consistent with the other two.
     */
    public static native boolean set_value_wind_tiz(long instance, long value);
    public static native boolean set_value_workout_type(long instance, int value);

}
