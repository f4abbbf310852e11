/*
 * Exposes a native segment-lap record through static methods only. create returns a long handle,
 * and every other method takes that handle as its first argument, so all field values live behind
 * the handle and none in a Java object. A caller gets a handle from create, mixes get_ and set_
 * calls on it in any order the fields need, and finally passes it to destroy. No method has a Java
 * body, so the implementing native library must be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * The class declares no fields, so any instance carries nothing; callers go straight to the static
 * methods.
 */
public class FitSegmentLapMesg {
    /**
     * Returns the handle that each accessor below expects. The Java side treats it as an opaque
     * long and never reads into it.
     */
    public native static long create();
    /**
     * Nothing in Java records that a handle was passed here, so the caller must itself stop using
     * that long afterwards and must not pass it here a second time.
     */
    public native static void destroy(long mesg);

    /**
     * message_index is an int in both directions. Its setter appears further down, because getters
     * and setters are declared in no fixed order.
     */
    public native static int get_message_index(long mesg);
    /**
     * Elapsed, timer, moving and active times are long both ways, so a value above
     * Integer.MAX_VALUE, such as 3000000000, can be passed without the wraparound an int parameter
     * would force.
     */
    public native static long get_total_elapsed_time(long mesg);
    public native static long get_total_timer_time(long mesg);
    /**
     * An int argument here widens to long automatically. Storing get_timestamp's long result in an
     * int needs an explicit cast, and that cast keeps only the low 32 bits.
     */
    public native static void set_timestamp(long mesg, long timestamp);
    /**
     * Start and end position fields are signed ints on the Java side, so negative values such as
     * -123456 can be passed and returned. Java applies no scaling or range check to them.
     */
    public native static int get_start_position_lat(long mesg);
    public native static int get_start_position_long(long mesg);
    public native static int get_end_position_lat(long mesg);
    public native static int get_end_position_long(long mesg);
    public native static void set_start_time(long mesg, long start_time);
    public native static void set_min_altitude(long mesg, int min_altitude);
    /**
     * swc_lat, swc_long, nec_lat and nec_long are four more int position fields with the same
     * signed range as the start and end positions.
     */
    public native static int get_swc_long(long mesg);
    public native static int get_avg_speed(long mesg);
    public native static int get_max_cadence(long mesg);
    public native static int get_min_heart_rate(long mesg);
    /**
     * Setters return void, so a write reports no outcome to Java. A caller that needs to confirm a
     * value must read it back through the matching getter.
     */
    public native static void set_message_index(long mesg, int message_index);
    public native static void set_max_heart_rate(long mesg, int max_heart_rate);
    public native static void set_gps_accuracy(long mesg, int gps_accuracy);
    public native static int get_avg_pos_grade(long mesg);
    /**
     * event, event_type, event_group and sport_event are separate int fields, each with its own
     * setter. Java does not keep them consistent with one another.
     */
    public native static int get_event(long mesg);
    public native static int get_total_fat_calories(long mesg);
    public native static int get_max_power(long mesg);
    public native static void set_sport(long mesg, int sport);
    public native static int get_total_descent(long mesg);
    public native static void set_total_calories(long mesg, int total_calories);
    public native static int get_avg_neg_grade(long mesg);
    public native static int get_avg_temperature(long mesg);
    public native static void set_nec_long(long mesg, int nec_long);
    public native static int get_min_altitude(long mesg);
    public native static void set_avg_neg_grade(long mesg, int avg_neg_grade);
    public native static void set_total_descent(long mesg, int total_descent);
    public native static int get_nec_lat(long mesg);
    public native static void set_max_altitude(long mesg, int max_altitude);
    public native static void set_avg_grade(long mesg, int avg_grade);
    public native static void set_swc_long(long mesg, int swc_long);
    /**
     * left_right_balance crosses as a plain int. Any packing of its value is left entirely to
     * native code.
     */
    public native static int get_left_right_balance(long mesg);
    public native static void set_avg_altitude(long mesg, int avg_altitude);
    public native static void set_avg_temperature(long mesg, int avg_temperature);
    public native static void set_wkt_step_index(long mesg, int wkt_step_index);
    public native static int get_avg_grade(long mesg);
    public native static void set_avg_speed(long mesg, int avg_speed);
    public native static void set_event_group(long mesg, int event_group);
    public native static void set_max_speed(long mesg, int max_speed);
    public native static void set_sport_event(long mesg, int sport_event);
    public native static long get_total_moving_time(long mesg);
    public native static int get_avg_power(long mesg);
    public native static int get_event_type(long mesg);
    public native static void set_repetition_num(long mesg, int repetition_num);
    /**
     * total_work, total_distance and total_cycles also use long. Counters such as total_calories,
     * total_ascent and total_descent are int, so on the Java side they top out at 2147483647.
     */
    public native static long get_total_work(long mesg);
    /**
     * The front and rear gear shift counts are independent int fields; setting one does not touch
     * the other from Java.
     */
    public native static int get_front_gear_shift_count(long mesg);
    public native static int get_wkt_step_index(long mesg);
    public native static void set_total_ascent(long mesg, int total_ascent);
    public native static void set_max_pos_grade(long mesg, int max_pos_grade);
    public native static void set_avg_power(long mesg, int avg_power);
    public native static void set_event_type(long mesg, int event_type);
    public native static int get_nec_long(long mesg);
    public native static int get_avg_cadence(long mesg);
    public native static void set_end_position_long(long mesg, int end_position_long);
    public native static void set_end_position_lat(long mesg, int end_position_lat);
    public native static void set_event(long mesg, int event);
    public native static long get_active_time(long mesg);
    public native static int get_max_altitude(long mesg);
    public native static void set_front_gear_shift_count(long mesg, int front_gear_shift_count);
    public native static void set_normalized_power(long mesg, int normalized_power);
    public native static void set_rear_gear_shift_count(long mesg, int rear_gear_shift_count);
    public native static void set_start_position_long(long mesg, int start_position_long);
    public native static void set_max_temperature(long mesg, int max_temperature);
    public native static long get_total_distance(long mesg);
    public native static void set_max_neg_grade(long mesg, int max_neg_grade);
    public native static int get_max_heart_rate(long mesg);
    public native static int get_max_neg_grade(long mesg);
    public native static void set_left_right_balance(long mesg, int left_right_balance);
    public native static int get_max_pos_grade(long mesg);
    public native static int get_gps_accuracy(long mesg);
    public native static long get_total_cycles(long mesg);
    public native static void set_total_moving_time(long mesg, long total_moving_time);
    public native static void set_sub_sport(long mesg, int sub_sport);
    public native static int get_sport(long mesg);
    public native static void set_total_work(long mesg, long total_work);
    public native static long get_start_time(long mesg);
    public native static long get_timestamp(long mesg);
    public native static int get_event_group(long mesg);
    public native static void set_total_fat_calories(long mesg, int total_fat_calories);
    public native static int get_total_calories(long mesg);
    public native static int get_avg_altitude(long mesg);
    public native static int get_avg_heart_rate(long mesg);
    public native static int get_max_speed(long mesg);
    public native static int get_max_temperature(long mesg);
    public native static int get_normalized_power(long mesg);
    public native static int get_rear_gear_shift_count(long mesg);
    public native static int get_repetition_num(long mesg);
    public native static int get_sport_event(long mesg);
    /**
     * get_status returns whatever int native code holds. Java does not validate it or map it to
     * named values.
     */
    public native static int get_status(long mesg);
    public native static int get_sub_sport(long mesg);
    public native static int get_swc_lat(long mesg);
    public native static int get_total_ascent(long mesg);
    public native static void set_active_time(long mesg, long active_time);
    public native static void set_avg_cadence(long mesg, int avg_cadence);
    public native static void set_avg_heart_rate(long mesg, int avg_heart_rate);
    public native static void set_avg_pos_grade(long mesg, int avg_pos_grade);
    public native static void set_max_cadence(long mesg, int max_cadence);
    public native static void set_max_power(long mesg, int max_power);
    public native static void set_min_heart_rate(long mesg, int min_heart_rate);
    public native static void set_nec_lat(long mesg, int nec_lat);
    public native static void set_start_position_lat(long mesg, int start_position_lat);
    public native static void set_status(long mesg, int status);
    public native static void set_swc_lat(long mesg, int swc_lat);
    public native static void set_total_cycles(long mesg, long total_cycles);
    public native static void set_total_distance(long mesg, long total_distance);
    public native static void set_total_elapsed_time(long mesg, long total_elapsed_time);
    /**
     * JNI binds each method by its package, class and method name, so renaming this class or any
     * of its methods breaks the link to the native symbol unless the native side changes with it.
     */
    public native static void set_total_timer_time(long mesg, long total_timer_time);
}
