/*
 * Gives Java access to a lap record that lives in native memory, using only static JNI methods, so
 * the class itself holds no state. The caller gets a long handle from create, passes it as the
 * first argument to each set_ and get_ pair, and hands it to destroy when finished. The Java side
 * never checks the handle. Each getter returns the same Java type its setter accepts, so a value
 * can be written and read back without a cast. Calling any method before the native library that
 * implements them is loaded throws UnsatisfiedLinkError.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitLapMesg {
    /**
     * Returns the handle that every other method here takes as p0. Nothing in this class keeps the
     * handle or calls destroy, so the caller must hold on to it and release it.
     */
    public static native long create();
    /**
     * Java passes the long by value, so the caller's copy keeps its old number after this call.
     * The caller has to stop passing that number to the accessors from here on.
     */
    public static native void destroy(long p0);
    public static native void set_event(long p0,int p1);
    public static native int get_event(long p0);
    public static native void set_event_type(long p0,int p1);
    public static native int get_event_type(long p0);
    /**
     * Start time goes through long rather than int, so a value above Integer.MAX_VALUE, such as
     * 3000000000, arrives intact. Forced into an int, the same value would wrap to -1294967296.
     */
    public static native void set_start_time(long p0,long p1);
    public static native long get_start_time(long p0);
    /**
     * All four position accessors carry a signed int, so negative coordinates pass through
     * unchanged. Java applies no range check or scaling to them.
     */
    public static native void set_start_position_lat(long p0,int p1);
    public static native int get_start_position_lat(long p0);
    public static native void set_start_position_long(long p0,int p1);
    public static native int get_start_position_long(long p0);
    public static native void set_end_position_lat(long p0,int p1);
    public static native int get_end_position_lat(long p0);
    public static native void set_end_position_long(long p0,int p1);
    public static native int get_end_position_long(long p0);
    /**
     * Elapsed time, timer time, distance and cycles all use long, like start_time. The Java side
     * hands the number straight to the native call and back with no conversion.
     */
    public static native void set_total_elapsed_time(long p0,long p1);
    public static native long get_total_elapsed_time(long p0);
    public static native void set_total_timer_time(long p0,long p1);
    public static native long get_total_timer_time(long p0);
    public static native void set_total_distance(long p0,long p1);
    public static native long get_total_distance(long p0);
    public static native void set_total_cycles(long p0,long p1);
    public static native long get_total_cycles(long p0);
    /**
     * The calorie, speed, heart-rate, cadence and power pairs that follow all use int. Because
     * Java's int is signed, a native value above 2147483647 could not come back through these
     * getters as a positive number.
     */
    public static native void set_total_calories(long p0,int p1);
    public static native int get_total_calories(long p0);
    public static native void set_total_fat_calories(long p0,int p1);
    public static native int get_total_fat_calories(long p0);
    public static native void set_avg_speed(long p0,int p1);
    public static native int get_avg_speed(long p0);
    public static native void set_max_speed(long p0,int p1);
    public static native int get_max_speed(long p0);
    public static native void set_avg_heart_rate(long p0,int p1);
    public static native int get_avg_heart_rate(long p0);
    public static native void set_max_heart_rate(long p0,int p1);
    public static native int get_max_heart_rate(long p0);
    public static native void set_avg_cadence(long p0,int p1);
    public static native int get_avg_cadence(long p0);
    public static native void set_max_cadence(long p0,int p1);
    public static native int get_max_cadence(long p0);
    public static native void set_avg_power(long p0,int p1);
    public static native int get_avg_power(long p0);
    public static native void set_max_power(long p0,int p1);
    public static native int get_max_power(long p0);
    public static native void set_total_ascent(long p0,int p1);
    public static native int get_total_ascent(long p0);
    public static native void set_total_descent(long p0,int p1);
    public static native int get_total_descent(long p0);
    /**
     * Intensity, lap_trigger, sport and event_group travel as plain int codes, as event and
     * event_type do above. This class defines no constants for them, so callers supply raw
     * numbers.
     */
    public static native void set_intensity(long p0,int p1);
    public static native int get_intensity(long p0);
    public static native void set_lap_trigger(long p0,int p1);
    public static native int get_lap_trigger(long p0);
    public static native void set_sport(long p0,int p1);
    public static native int get_sport(long p0);
    public static native void set_event_group(long p0,int p1);
    public static native int get_event_group(long p0);
    public static native void set_num_lengths(long p0,int p1);
    public static native int get_num_lengths(long p0);
    public static native void set_normalized_power(long p0,int p1);
    public static native int get_normalized_power(long p0);
    public static native void set_left_right_balance(long p0,int p1);
    public static native int get_left_right_balance(long p0);
    /**
     * first_length_index, num_lengths and num_active_lengths are separate pairs. Nothing in Java
     * keeps them consistent with each other.
     */
    public static native void set_first_length_index(long p0,int p1);
    public static native int get_first_length_index(long p0);
    public static native void set_avg_stroke_distance(long p0,int p1);
    public static native int get_avg_stroke_distance(long p0);
    public static native void set_swim_stroke(long p0,int p1);
    public static native int get_swim_stroke(long p0);
    public static native void set_sub_sport(long p0,int p1);
    public static native int get_sub_sport(long p0);
    public static native void set_num_active_lengths(long p0,int p1);
    public static native int get_num_active_lengths(long p0);
    /**
     * total_work is a long, unlike its int neighbours, so it can hold values past 2147483647
     * without wrapping.
     */
    public static native void set_total_work(long p0,long p1);
    public static native long get_total_work(long p0);
    public static native void set_avg_altitude(long p0,int p1);
    public static native int get_avg_altitude(long p0);
    public static native void set_max_altitude(long p0,int p1);
    public static native int get_max_altitude(long p0);
    public static native void set_gps_accuracy(long p0,int p1);
    public static native int get_gps_accuracy(long p0);
    /**
     * Average grade, positive and negative average grade, and the two maxima are five separate
     * pairs. Java derives none of them from another, so each must be set on its own.
     */
    public static native void set_avg_grade(long p0,int p1);
    public static native int get_avg_grade(long p0);
    public static native void set_avg_pos_grade(long p0,int p1);
    public static native int get_avg_pos_grade(long p0);
    public static native void set_avg_neg_grade(long p0,int p1);
    public static native int get_avg_neg_grade(long p0);
    public static native void set_max_pos_grade(long p0,int p1);
    public static native int get_max_pos_grade(long p0);
    public static native void set_max_neg_grade(long p0,int p1);
    public static native int get_max_neg_grade(long p0);
    /**
     * Min, avg and max temperature are independent calls. Java does not enforce min <= avg <= max,
     * so whatever order the caller writes is what the native side receives.
     */
    public static native void set_avg_temperature(long p0,int p1);
    public static native int get_avg_temperature(long p0);
    public static native void set_max_temperature(long p0,int p1);
    public static native int get_max_temperature(long p0);
    public static native void set_min_temperature(long p0,int p1);
    public static native int get_min_temperature(long p0);
    public static native void set_total_moving_time(long p0,long p1);
    public static native long get_total_moving_time(long p0);
    /**
     * The four vertical-speed pairs split average and maximum by sign into separate ints. A caller
     * wanting both directions must set both fields.
     */
    public static native void set_avg_pos_vertical_speed(long p0,int p1);
    public static native int get_avg_pos_vertical_speed(long p0);
    public static native void set_avg_neg_vertical_speed(long p0,int p1);
    public static native int get_avg_neg_vertical_speed(long p0);
    public static native void set_max_pos_vertical_speed(long p0,int p1);
    public static native int get_max_pos_vertical_speed(long p0);
    public static native void set_max_neg_vertical_speed(long p0,int p1);
    public static native int get_max_neg_vertical_speed(long p0);
    public static native void set_repetition_num(long p0,int p1);
    public static native int get_repetition_num(long p0);
    public static native void set_min_altitude(long p0,int p1);
    public static native int get_min_altitude(long p0);
    public static native void set_min_heart_rate(long p0,int p1);
    public static native int get_min_heart_rate(long p0);
    public static native void set_wkt_step_index(long p0,int p1);
    public static native int get_wkt_step_index(long p0);
    public static native void set_opponent_score(long p0,int p1);
    public static native int get_opponent_score(long p0);
    public static native void set_avg_vertical_oscillation(long p0,int p1);
    public static native int get_avg_vertical_oscillation(long p0);
    public static native void set_avg_stance_time_percent(long p0,int p1);
    public static native int get_avg_stance_time_percent(long p0);
    public static native void set_avg_stance_time(long p0,int p1);
    public static native int get_avg_stance_time(long p0);
    public static native void set_player_score(long p0,int p1);
    public static native int get_player_score(long p0);
    public static native void set_message_index(long p0,int p1);
    public static native int get_message_index(long p0);
    /**
     * total_fractional_cycles is an int, separate from the long total_cycles above. Java does not
     * combine the two.
     */
    public static native void set_total_fractional_cycles(long p0,int p1);
    public static native int get_total_fractional_cycles(long p0);
    /**
     * The timestamp uses long for the same reason start_time does, so large values stay positive.
     */
    public static native void set_timestamp(long p0,long p1);
    public static native long get_timestamp(long p0);
    /**
     * The left, right and combined torque-effectiveness and pedal-smoothness values are all set
     * independently. The combined value is not computed from the per-side ones in Java.
     */
    public static native void set_avg_left_torque_effectiveness(long p0,int p1);
    public static native int get_avg_left_torque_effectiveness(long p0);
    public static native void set_avg_right_torque_effectiveness(long p0,int p1);
    public static native int get_avg_right_torque_effectiveness(long p0);
    public static native void set_avg_left_pedal_smoothness(long p0,int p1);
    public static native int get_avg_left_pedal_smoothness(long p0);
    public static native void set_avg_right_pedal_smoothness(long p0,int p1);
    public static native int get_avg_right_pedal_smoothness(long p0);
    public static native void set_avg_combined_pedal_smoothness(long p0,int p1);
    public static native int get_avg_combined_pedal_smoothness(long p0);
    /**
     * The fractional cadence pairs are separate from avg_cadence and max_cadence. Writing one
     * leaves the other untouched on the Java side.
     */
    public static native void set_avg_fractional_cadence(long p0,int p1);
    public static native int get_avg_fractional_cadence(long p0);
    public static native void set_max_fractional_cadence(long p0,int p1);
    public static native int get_max_fractional_cadence(long p0);
    public static native void set_avg_core_temperature(long p0,int p1);
    public static native int get_avg_core_temperature(long p0);
    public static native void set_min_core_temperature(long p0,int p1);
    public static native int get_min_core_temperature(long p0);
    public static native void set_max_core_temperature(long p0,int p1);
    public static native int get_max_core_temperature(long p0);
    public static native void set_avg_left_pco(long p0,int p1);
    public static native int get_avg_left_pco(long p0);
    public static native void set_avg_right_pco(long p0,int p1);
    public static native int get_avg_right_pco(long p0);
    /**
     * time_standing is a long, while stand_count is an int. They are not linked by any Java code.
     */
    public static native void set_time_standing(long p0,long p1);
    public static native long get_time_standing(long p0);
    public static native void set_stand_count(long p0,int p1);
    public static native int get_stand_count(long p0);
    public static native void set_avg_vam(long p0,int p1);
    public static native int get_avg_vam(long p0);
    public static native void set_lev_battery_consumption(long p0,int p1);
    public static native int get_lev_battery_consumption(long p0);
}
