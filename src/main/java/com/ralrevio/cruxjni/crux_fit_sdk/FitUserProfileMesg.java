/*
 * Exposes a native user-profile record whose every field crosses as an int, through a long handle
 * returned by create and later passed to destroy. Each field has its own get_ and set_ pair, and
 * Java applies no validation or unit handling, so whatever a setter receives goes to native code
 * unchanged.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

/**
 * All members are static native methods; an instance of this class holds nothing.
 */
public class FitUserProfileMesg {
    public native static long create();
    public native static void destroy(long mesg);

    /**
     * local_id and message_index are separate int fields, each read and written independently.
     */
    public native static void set_local_id(long mesg, int local_id);
    public native static int get_local_id(long mesg);
    /**
     * weight and height are plain ints with their setters declared elsewhere in the class. Any
     * scaling of these values is outside the Java side.
     */
    public native static int get_weight(long mesg);
    public native static void set_speed_setting(long mesg, int speed_setting);
    public native static int get_speed_setting(long mesg);
    /**
     * The running, biking and general default max heart rate fields are three independent ints.
     * resting_heart_rate is a fourth, and Java does not check it against them.
     */
    public native static void set_default_max_running_heart_rate(long mesg, int default_max_running_heart_rate);
    public native static void set_height(long mesg, int height);
    public native static void set_default_max_biking_heart_rate(long mesg, int default_max_biking_heart_rate);
    public native static int get_default_max_biking_heart_rate(long mesg);
    /**
     * The *_setting fields (height, weight, speed, dist, power, temperature, elev, hr and
     * position) are separate ints. Java does not restrict them to any set of codes.
     */
    public native static void set_height_setting(long mesg, int height_setting);
    public native static int get_height_setting(long mesg);
    public native static void set_resting_heart_rate(long mesg, int resting_heart_rate);
    public native static int get_dist_setting(long mesg);
    /**
     * gender, age, language and activity_class are bare ints with no Java-side enum or range
     * check.
     */
    public native static void set_gender(long mesg, int gender);
    public native static int get_power_setting(long mesg);
    public native static int get_resting_heart_rate(long mesg);
    public native static void set_elev_setting(long mesg, int elev_setting);
    public native static void set_temperature_setting(long mesg, int temperature_setting);
    public native static int get_gender(long mesg);
    public native static void set_hr_setting(long mesg, int hr_setting);
    public native static int get_temperature_setting(long mesg);
    public native static void set_age(long mesg, int age);
    public native static void set_message_index(long mesg, int message_index);
    public native static void set_power_setting(long mesg, int power_setting);
    public native static void set_dist_setting(long mesg, int dist_setting);
    public native static void set_position_setting(long mesg, int position_setting);
    public native static int get_elev_setting(long mesg);
    public native static void set_language(long mesg, int language);
    public native static int get_message_index(long mesg);
    public native static int get_position_setting(long mesg);
    public native static void set_activity_class(long mesg, int activity_class);
    public native static void set_default_max_heart_rate(long mesg, int default_max_heart_rate);
    public native static int get_hr_setting(long mesg);
    public native static int get_default_max_heart_rate(long mesg);
    public native static int get_language(long mesg);
    public native static int get_activity_class(long mesg);
    public native static void set_weight_setting(long mesg, int weight_setting);
    public native static int get_default_max_running_heart_rate(long mesg);
    public native static int get_age(long mesg);
    public native static int get_weight_setting(long mesg);
    public native static void set_weight(long mesg, int weight);
    public native static int get_height(long mesg);
}
