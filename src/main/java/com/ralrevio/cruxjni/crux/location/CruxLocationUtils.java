/*
 * Stateless static natives for location maths: destination and along-line points,
 * degree-minute-second conversion, grade, bearing and distance, encoders and decoders for numeric
 * fields, and merging of extrema through three handles. Also holds int constants for a position
 * relative to a line.
 */
package com.ralrevio.cruxjni.crux.location;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxLocationUtils {

    /**
     * Returns a long that nothing in this class wraps or releases; the caller decides what to do
     * with it.
     */
    public static native long clone_destination_from_location(double from_lat_deg,
                                                              double from_lon_deg,
                                                              float distance_m,
                                                              float bearing_deg);

    public static native long clone_location_along_line(double line_lat1_deg,
                                                        double line_lon1_deg,
                                                        float line_elevation_1_m,
                                                        double line_lat2_deg,
                                                        double line_lon2_deg,
                                                        float line_elevation_2_m,
                                                        float along_dist_m);

    /**
     * Degrees, minutes and seconds are ints, so fractional seconds cannot be passed; pole is a
     * single char.
     */
    public static native double convert_deg_min_sec_to_deg(int degrees, int minutes, int seconds, char pole);

    public static native float convert_delta_distance_elevation_to_grade_percent(float delta_distance_m, float delta_elevation_m);

    public static native float decode_ascent(int encoded);

    /**
     * Distance is the only field encoded to a long, while the others use int, so pair each encode
     * with the decode for the same field.
     */
    public static native float decode_distance(long encoded);

    public static native float decode_elevation(int encoded);

    public static native float decode_grade(int encoded);

    public static native double decode_lat_lon(int encoded);

    public static native float decode_speed(int encoded);

    public static native int encode_ascent(float ascent_m);

    public static native long encode_distance(float distance_m);

    public static native int encode_elevation(float elevation_m);

    public static native int encode_grade(float grade_percent);

    public static native int encode_lat_lon(double lat_lon_deg);

    public static native int encode_speed(float speed_m_per_s);

    public static native float fix_bearing_360_v2(float bearing_deg);

    public static native float get_bearing_to(double from_lat_deg, double from_lon_deg, double to_lat_deg, double to_lon_deg);

    public static native float get_bearing_to_fit(int from_lat_fit, int from_lon_fit, int to_lat_fit, int to_lon_fit);

    public static native float get_bearing_to_v2(float from_lat_fit, float to_lat_fit);

    public static native float get_distance_between(double lat1_deg, double lon1_deg, double lat2_deg, double lon2_deg);

    public static native long get_distance_between_fit(int lat1_fit, int lon1_fit, int lat2_fit, int lon2_fit);

    /**
     * Takes three handles, the third named as the merged one; the boolean result comes straight
     * from native code.
     */
    public static native boolean merge_extrema(long extrema_borrowed_instance,
                                               long other_extrema_borrowed_instance,
                                               long merged_extrema_borrowed_instance);

    /**
     * Int values 0, 1 and 2 named BEFORE, BETWEEN and AFTER, for where a point lies relative to a
     * line.
     */
    public static class CruxLocationWrtLine {
        public static final int BEFORE = 0;
        public static final int BETWEEN = 1;
        public static final int AFTER = 2;

        /**
         * SOURCE retention drops this annotation at compile time, so it only marks intent and
         * enforces nothing at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLocationWrtLineEnum {
        }
    }
}
