/*
 * Exposes a native session record, the widest in this package, through static methods that all
 * take the long handle returned by create. No state is kept in Java: each get_ asks native code
 * for one field, and each set_ hands one value over. The handle must come from create before any
 * accessor is called and goes to destroy at the end. Value types are fixed per field, long for
 * times, totals and counts that may exceed int range and int for the rest, and the getter and
 * setter of a field share one type.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * Instances hold nothing, because every member is a static native method.
 */
public class FitSessionMesg {
    /**
     * Returns the handle for one session record. Each accessor in this class expects a handle
     * produced here, not one from another message class's create.
     */
    public native static long create();
    /**
     * Java keeps no record of destroyed handles, so reusing the long after this call is not caught
     * on the Java side.
     */
    public native static void destroy(long mesg);

    /**
     * avg_cadence and max_cadence are separate int fields. Java neither derives one from the other
     * nor checks that the average stays below the maximum.
     */
    public native static void set_avg_cadence(long mesg, int avg_cadence);
    public native static void set_sport(long mesg, int sport);
    /**
     * Left, right and combined pedal smoothness are three independent int fields. Setting the left
     * and right values does not compute the combined one from Java.
     */
    public native static void set_avg_combined_pedal_smoothness(long mesg, int avg_combined_pedal_smoothness);
    /**
     * timestamp and start_time both travel as long. A caller holding them in int variables would
     * lose any value above 2147483647, for example 3000000000.
     */
    public native static void set_timestamp(long mesg, long timestamp);
    public native static int get_avg_temperature(long mesg);
    public native static int get_avg_lev_motor_power(long mesg);
    /**
     * avg_left_pco and avg_right_pco are int fields with separate setters and getters. The same
     * split holds for the torque effectiveness pair.
     */
    public native static void set_avg_right_pco(long mesg, int avg_right_pco);
    public native static int get_avg_right_pedal_smoothness(long mesg);
    public native static int get_avg_pos_grade(long mesg);
    public native static int get_max_cadence(long mesg);
    public native static void set_max_heart_rate(long mesg, int max_heart_rate);
    public native static void set_avg_right_torque_effectiveness(long mesg, int avg_right_torque_effectiveness);
    /**
     * swim_stroke, like sport and sub_sport, is a bare int here. No enum type guards which codes
     * may be passed.
     */
    public native static int get_swim_stroke(long mesg);
    public native static void set_avg_stance_time(long mesg, int avg_stance_time);
    /**
     * Core temperature comes as min, avg and max int fields, alongside a separate min, avg and max
     * temperature set. The two groups do not share storage on the Java side.
     */
    public native static void set_max_core_temperature(long mesg, int max_core_temperature);
    public native static void set_total_ascent(long mesg, int total_ascent);
    /**
     * message_index is int both ways. Its getter is declared near the end of the class.
     */
    public native static void set_message_index(long mesg, int message_index);
    public native static void set_intensity_factor(long mesg, int intensity_factor);
    public native static void set_min_core_temperature(long mesg, int min_core_temperature);
    public native static void set_avg_vam(long mesg, int avg_vam);
    public native static void set_max_lev_motor_power(long mesg, int max_lev_motor_power);
    /**
     * total_moving_time, total_timer_time and total_elapsed_time are three distinct long fields.
     * Setting one leaves the others untouched from Java's side.
     */
    public native static long get_total_moving_time(long mesg);
    /**
     * trigger is written and read as an int with no Java-side validation.
     */
    public native static void set_trigger(long mesg, int trigger);
    public native static void set_start_position_long(long mesg, int start_position_long);
    public native static void set_normalized_power(long mesg, int normalized_power);
    /**
     * num_laps, first_lap_index and best_lap_index are int fields set independently. Java does not
     * check that best_lap_index lies between first_lap_index and first_lap_index plus num_laps.
     */
    public native static void set_num_laps(long mesg, int num_laps);
    public native static void set_min_heart_rate(long mesg, int min_heart_rate);
    /**
     * pool_length_unit and pool_length are separate int fields, so a caller who changes one
     * decides alone whether the other needs updating.
     */
    public native static void set_pool_length_unit(long mesg, int pool_length_unit);
    public native static int get_left_right_balance(long mesg);
    public native static int get_avg_altitude(long mesg);
    public native static void set_pool_length(long mesg, int pool_length);
    public native static void set_avg_temperature(long mesg, int avg_temperature);
    public native static void set_avg_pos_grade(long mesg, int avg_pos_grade);
    public native static int get_total_descent(long mesg);
    /**
     * total_fractional_cycles is an int that sits beside the long total_cycles. Each has its own
     * accessors, and nothing in Java combines them.
     */
    public native static int get_total_fractional_cycles(long mesg);
    public native static int get_event_type(long mesg);
    public native static void set_avg_neg_vertical_speed(long mesg, int avg_neg_vertical_speed);
    public native static int get_gps_accuracy(long mesg);
    public native static void set_sport_index(long mesg, int sport_index);
    /**
     * total_training_effect and total_anaerobic_training_effect are two int fields with separate
     * setters.
     */
    public native static void set_total_training_effect(long mesg, int total_training_effect);
    public native static void set_avg_stroke_distance(long mesg, int avg_stroke_distance);
    /**
     * num_active_lengths and num_lengths are independent int counts. Java does not enforce that
     * the active count stays at or below the total.
     */
    public native static int get_num_active_lengths(long mesg);
    public native static int get_num_laps(long mesg);
    public native static void set_total_calories(long mesg, int total_calories);
    public native static int get_start_position_long(long mesg);
    public native static int get_avg_neg_grade(long mesg);
    public native static void set_first_lap_index(long mesg, int first_lap_index);
    public native static void set_nec_lat(long mesg, int nec_lat);
    public native static void set_avg_grade(long mesg, int avg_grade);
    public native static int get_swc_long(long mesg);
    public native static void set_avg_neg_grade(long mesg, int avg_neg_grade);
    public native static void set_total_descent(long mesg, int total_descent);
    public native static void set_avg_speed(long mesg, int avg_speed);
    /**
     * avg_stroke_count is long both ways, unlike avg_stroke_distance, which is int.
     */
    public native static long get_avg_stroke_count(long mesg);
    public native static long get_total_cycles(long mesg);
    public native static void set_sub_sport(long mesg, int sub_sport);
    public native static int get_max_pos_grade(long mesg);
    public native static void set_max_cadence(long mesg, int max_cadence);
    public native static void set_avg_heart_rate(long mesg, int avg_heart_rate);
    public native static void set_max_speed(long mesg, int max_speed);
    public native static int get_event_group(long mesg);
    public native static int get_min_altitude(long mesg);
    /**
     * Vertical speed comes as four int fields: avg and max for pos and for neg. Each crosses on
     * its own.
     */
    public native static int get_max_neg_vertical_speed(long mesg);
    public native static void set_total_anaerobic_training_effect(long mesg, int total_anaerobic_training_effect);
    public native static void set_nec_long(long mesg, int nec_long);
    public native static int get_avg_pos_vertical_speed(long mesg);
    public native static int get_max_power(long mesg);
    public native static void set_event_type(long mesg, int event_type);
    /**
     * The lev_battery_consumption, avg_lev_motor_power and max_lev_motor_power fields are int.
     * They are handled exactly like the other per-field accessors.
     */
    public native static void set_lev_battery_consumption(long mesg, int lev_battery_consumption);
    public native static int get_total_fat_calories(long mesg);
    public native static int get_max_temperature(long mesg);
    public native static void set_event_group(long mesg, int event_group);
    public native static int get_avg_left_pedal_smoothness(long mesg);
    public native static int get_avg_heart_rate(long mesg);
    public native static int get_max_altitude(long mesg);
    public native static void set_total_elapsed_time(long mesg, long total_elapsed_time);
    public native static long get_total_work(long mesg);
    public native static int get_swc_lat(long mesg);
    public native static void set_event(long mesg, int event);
    public native static void set_total_fat_calories(long mesg, int total_fat_calories);
    public native static long get_start_time(long mesg);
    public native static int get_avg_right_torque_effectiveness(long mesg);
    public native static int get_max_lev_motor_power(long mesg);
    public native static int get_avg_left_torque_effectiveness(long mesg);
    /**
     * threshold_power is stored alongside normalized_power, intensity_factor and
     * training_stress_score as independent ints. Java computes none of them from the others.
     */
    public native static int get_threshold_power(long mesg);
    public native static void set_avg_right_pedal_smoothness(long mesg, int avg_right_pedal_smoothness);
    public native static void set_max_temperature(long mesg, int max_temperature);
    public native static int get_min_temperature(long mesg);
    public native static void set_swim_stroke(long mesg, int swim_stroke);
    public native static int get_max_neg_grade(long mesg);
    public native static void set_num_active_lengths(long mesg, int num_active_lengths);
    public native static void set_total_fractional_cycles(long mesg, int total_fractional_cycles);
    public native static int get_sub_sport(long mesg);
    public native static void set_avg_core_temperature(long mesg, int avg_core_temperature);
    public native static int get_avg_stance_time(long mesg);
    public native static void set_training_stress_score(long mesg, int training_stress_score);
    public native static long get_total_timer_time(long mesg);
    public native static void set_total_cycles(long mesg, long total_cycles);
    public native static int get_avg_left_pco(long mesg);
    public native static int get_avg_grade(long mesg);
    public native static void set_max_neg_grade(long mesg, int max_neg_grade);
    public native static void set_avg_power(long mesg, int avg_power);
    public native static int get_avg_combined_pedal_smoothness(long mesg);
    public native static void set_num_lengths(long mesg, int num_lengths);
    public native static int get_avg_neg_vertical_speed(long mesg);
    public native static void set_total_timer_time(long mesg, long total_timer_time);
    public native static int get_avg_stroke_distance(long mesg);
    public native static void set_total_distance(long mesg, long total_distance);
    public native static long get_total_distance(long mesg);
    public native static void set_start_time(long mesg, long start_time);
    public native static int get_max_pos_vertical_speed(long mesg);
    public native static int get_sport_index(long mesg);
    public native static int get_max_heart_rate(long mesg);
    public native static int get_avg_right_pco(long mesg);
    public native static void set_avg_altitude(long mesg, int avg_altitude);
    public native static int get_sport(long mesg);
    public native static void set_avg_left_pedal_smoothness(long mesg, int avg_left_pedal_smoothness);
    public native static void set_max_pos_vertical_speed(long mesg, int max_pos_vertical_speed);
    public native static int get_avg_cadence(long mesg);
    public native static int get_avg_core_temperature(long mesg);
    /**
     * avg_lap_time is long both ways, so it shares its widening and narrowing rules with the other
     * time fields.
     */
    public native static long get_avg_lap_time(long mesg);
    public native static int get_avg_power(long mesg);
    public native static int get_avg_speed(long mesg);
    public native static int get_avg_vam(long mesg);
    /**
     * avg_vertical_oscillation and avg_stance_time are int fields with matching setters elsewhere
     * in the class.
     */
    public native static int get_avg_vertical_oscillation(long mesg);
    public native static int get_best_lap_index(long mesg);
    public native static int get_event(long mesg);
    public native static int get_first_lap_index(long mesg);
    public native static int get_intensity_factor(long mesg);
    public native static int get_lev_battery_consumption(long mesg);
    public native static int get_max_core_temperature(long mesg);
    public native static int get_max_speed(long mesg);
    public native static int get_message_index(long mesg);
    public native static int get_min_core_temperature(long mesg);
    public native static int get_min_heart_rate(long mesg);
    public native static int get_nec_lat(long mesg);
    public native static int get_nec_long(long mesg);
    public native static int get_normalized_power(long mesg);
    public native static int get_num_lengths(long mesg);
    public native static int get_pool_length(long mesg);
    public native static int get_pool_length_unit(long mesg);
    public native static int get_start_position_lat(long mesg);
    public native static long get_timestamp(long mesg);
    public native static int get_total_anaerobic_training_effect(long mesg);
    public native static int get_total_ascent(long mesg);
    public native static int get_total_calories(long mesg);
    public native static long get_total_elapsed_time(long mesg);
    public native static int get_total_training_effect(long mesg);
    public native static int get_training_stress_score(long mesg);
    public native static int get_trigger(long mesg);
    /**
     * The setters from here to the end of the class complete the pairs whose getters appear
     * earlier. Removing one leaves that field readable but not writable from Java.
     */
    public native static void set_avg_lap_time(long mesg, long avg_lap_time);
    public native static void set_avg_left_pco(long mesg, int avg_left_pco);
    public native static void set_avg_left_torque_effectiveness(long mesg, int avg_left_torque_effectiveness);
    public native static void set_avg_lev_motor_power(long mesg, int avg_lev_motor_power);
    public native static void set_avg_pos_vertical_speed(long mesg, int avg_pos_vertical_speed);
    public native static void set_avg_stroke_count(long mesg, long avg_stroke_count);
    public native static void set_avg_vertical_oscillation(long mesg, int avg_vertical_oscillation);
    public native static void set_best_lap_index(long mesg, int best_lap_index);
    public native static void set_gps_accuracy(long mesg, int gps_accuracy);
    public native static void set_left_right_balance(long mesg, int left_right_balance);
    public native static void set_max_altitude(long mesg, int max_altitude);
    public native static void set_max_neg_vertical_speed(long mesg, int max_neg_vertical_speed);
    public native static void set_max_pos_grade(long mesg, int max_pos_grade);
    public native static void set_max_power(long mesg, int max_power);
    public native static void set_min_altitude(long mesg, int min_altitude);
    public native static void set_min_temperature(long mesg, int min_temperature);
    public native static void set_start_position_lat(long mesg, int start_position_lat);
    public native static void set_swc_lat(long mesg, int swc_lat);
    public native static void set_swc_long(long mesg, int swc_long);
    public native static void set_threshold_power(long mesg, int threshold_power);
    public native static void set_total_moving_time(long mesg, long total_moving_time);
    /**
     * JNI resolves each of these methods by its full name, so renaming the class, the package or
     * any method breaks its native binding.
     */
    public native static void set_total_work(long mesg, long total_work);
}
