/*
 * Wraps a native per-sample record behind the long handle from create, with set_ and get_ pairs
 * for each field and destroy to finish. Several quantities appear twice, in an int form and a long
 * or differently named form. Each pair is an independent native call, and no Java code converts
 * between them or keeps them in step. Nothing is stored in Java.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitRecordMesg {
    public static native long create();
    public static native void destroy(long p0);
    /**
     * Latitude and longitude pass as signed int, so negative values cross unchanged.
     */
    public static native void set_position_lat(long p0,int p1);
    public static native int get_position_lat(long p0);
    public static native void set_position_long(long p0,int p1);
    public static native int get_position_long(long p0);
    /**
     * altitude is an int, whereas enhanced_altitude further down is a long. Writing one does not
     * change the other in Java.
     */
    public static native void set_altitude(long p0,int p1);
    public static native int get_altitude(long p0);
    public static native void set_heart_rate(long p0,int p1);
    public static native int get_heart_rate(long p0);
    /**
     * cadence, cadence256 and fractional_cadence are three separate int pairs. A caller filling
     * more than one must set each.
     */
    public static native void set_cadence(long p0,int p1);
    public static native int get_cadence(long p0);
    public static native void set_distance(long p0,long p1);
    public static native long get_distance(long p0);
    /**
     * speed is an int, while enhanced_speed is a long. For example, 3000000000 fits only the long
     * form without wrapping negative.
     */
    public static native void set_speed(long p0,int p1);
    public static native int get_speed(long p0);
    public static native void set_power(long p0,int p1);
    public static native int get_power(long p0);
    public static native void set_grade(long p0,int p1);
    public static native int get_grade(long p0);
    public static native void set_resistance(long p0,int p1);
    public static native int get_resistance(long p0);
    public static native void set_time_from_course(long p0,int p1);
    public static native int get_time_from_course(long p0);
    public static native void set_cycle_length(long p0,int p1);
    public static native int get_cycle_length(long p0);
    public static native void set_temperature(long p0,int p1);
    public static native int get_temperature(long p0);
    /**
     * cycles is an int and total_cycles a long. They are separate fields with no link in Java.
     */
    public static native void set_cycles(long p0,int p1);
    public static native int get_cycles(long p0);
    public static native void set_total_cycles(long p0,long p1);
    public static native long get_total_cycles(long p0);
    /**
     * compressed_accumulated_power takes int, but accumulated_power takes long. Java does not
     * expand one into the other.
     */
    public static native void set_compressed_accumulated_power(long p0,int p1);
    public static native int get_compressed_accumulated_power(long p0);
    public static native void set_accumulated_power(long p0,long p1);
    public static native long get_accumulated_power(long p0);
    public static native void set_left_right_balance(long p0,int p1);
    public static native int get_left_right_balance(long p0);
    public static native void set_gps_accuracy(long p0,int p1);
    public static native int get_gps_accuracy(long p0);
    public static native void set_vertical_speed(long p0,int p1);
    public static native int get_vertical_speed(long p0);
    public static native void set_calories(long p0,int p1);
    public static native int get_calories(long p0);
    public static native void set_vertical_oscillation(long p0,int p1);
    public static native int get_vertical_oscillation(long p0);
    public static native void set_stance_time_percent(long p0,int p1);
    public static native int get_stance_time_percent(long p0);
    public static native void set_stance_time(long p0,int p1);
    public static native int get_stance_time(long p0);
    public static native void set_activity_type(long p0,int p1);
    public static native int get_activity_type(long p0);
    /**
     * The per-side torque and smoothness values and the combined smoothness are all independent.
     * The combined value is not derived in Java.
     */
    public static native void set_left_torque_effectiveness(long p0,int p1);
    public static native int get_left_torque_effectiveness(long p0);
    public static native void set_right_torque_effectiveness(long p0,int p1);
    public static native int get_right_torque_effectiveness(long p0);
    public static native void set_left_pedal_smoothness(long p0,int p1);
    public static native int get_left_pedal_smoothness(long p0);
    public static native void set_right_pedal_smoothness(long p0,int p1);
    public static native int get_right_pedal_smoothness(long p0);
    public static native void set_combined_pedal_smoothness(long p0,int p1);
    public static native int get_combined_pedal_smoothness(long p0);
    public static native void set_time128(long p0,int p1);
    public static native int get_time128(long p0);
    public static native void set_stroke_type(long p0,int p1);
    public static native int get_stroke_type(long p0);
    public static native void set_zone(long p0,int p1);
    public static native int get_zone(long p0);
    public static native void set_ball_speed(long p0,int p1);
    public static native int get_ball_speed(long p0);
    public static native void set_cadence256(long p0,int p1);
    public static native int get_cadence256(long p0);
    public static native void set_fractional_cadence(long p0,int p1);
    public static native int get_fractional_cadence(long p0);
    /**
     * The current, minimum and maximum readings for each hemoglobin quantity are separate pairs,
     * and Java does not enforce min <= value <= max.
     */
    public static native void set_total_hemoglobin_conc(long p0,int p1);
    public static native int get_total_hemoglobin_conc(long p0);
    public static native void set_total_hemoglobin_conc_min(long p0,int p1);
    public static native int get_total_hemoglobin_conc_min(long p0);
    public static native void set_total_hemoglobin_conc_max(long p0,int p1);
    public static native int get_total_hemoglobin_conc_max(long p0);
    public static native void set_saturated_hemoglobin_percent(long p0,int p1);
    public static native int get_saturated_hemoglobin_percent(long p0);
    public static native void set_saturated_hemoglobin_percent_min(long p0,int p1);
    public static native int get_saturated_hemoglobin_percent_min(long p0);
    public static native void set_saturated_hemoglobin_percent_max(long p0,int p1);
    public static native int get_saturated_hemoglobin_percent_max(long p0);
    public static native void set_device_index(long p0,int p1);
    public static native int get_device_index(long p0);
    public static native void set_left_pco(long p0,int p1);
    public static native int get_left_pco(long p0);
    public static native void set_right_pco(long p0,int p1);
    public static native int get_right_pco(long p0);
    public static native void set_enhanced_altitude(long p0,long p1);
    public static native long get_enhanced_altitude(long p0);
    public static native void set_enhanced_speed(long p0,long p1);
    public static native long get_enhanced_speed(long p0);
    public static native void set_battery_soc(long p0,int p1);
    public static native int get_battery_soc(long p0);
    public static native void set_motor_power(long p0,int p1);
    public static native int get_motor_power(long p0);
    public static native void set_core_temperature(long p0,int p1);
    public static native int get_core_temperature(long p0);
    /**
     * The timestamp uses long, so values above 2147483647 stay positive.
     */
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
}
