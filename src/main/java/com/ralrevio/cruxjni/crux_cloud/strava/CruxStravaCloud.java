/*
 * Groups integer code tables for activity types, route types and route sub-types with static
 * native functions that translate between strings and codes. The string and date-time natives turn
 * a String into an int code or a long, and the get_workout_type natives take those codes as plain
 * ints and return another int. Each nested class pairs its constants with an annotation retained
 * only in source. The native parameters name that annotation only inside comments, so any int is
 * accepted and nothing checks it against the constants.
 */
package com.ralrevio.cruxjni.crux_cloud.strava;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxStravaCloud {

    /**
     * Activity codes are plain ints. UNKNOWN (0xFF) lies outside the 0x00 to 0x24 range used by
     * the named values.
     */
    public static class CruxStravaCloudActivityType {

        static public final int UNKNOWN = 0xFF;

        static public final int RIDE = 0x00;
        static public final int KITE_SURF = 0x01;
        static public final int RUN = 0x02;
        static public final int NORDIC_SKI = 0x03;
        static public final int SWIM = 0x04;
        static public final int ROCK_CLIMBING = 0x05;
        static public final int HIKE = 0x06;
        static public final int ROLLER_SKI = 0x07;
        static public final int WALK = 0x08;
        static public final int ROWING = 0x09;
        static public final int ALPINE_SKI = 0x0A;
        static public final int SNOWBOARD = 0x0B;
        static public final int BACK_COUNTRY_SKI = 0x0C;
        static public final int SNOWSHOE = 0x0D;
        static public final int CANOEING = 0x0E;
        static public final int STAIR_STEPPER = 0x0F;
        static public final int CROSSFIT = 0x10;
        static public final int STANDUP_PADDLING = 0x11;
        static public final int EBIKE_RIDE = 0x12;
        static public final int SURFING = 0x13;
        static public final int ELLIPTICAL = 0x14;
        static public final int VIRTUAL_RIDE = 0x15;
        static public final int ICE_SKATE = 0x16;
        static public final int WEIGHT_TRAINING = 0x17;
        static public final int INLINES_KATE = 0x18;
        static public final int WIND_SURF = 0x19;
        static public final int KAYAKING = 0x1A;
        static public final int WORKOUT = 0x1B;
        static public final int GOLF = 0x1C;
        /**
         * YOGA has the highest code, 0x24, and sits out of numeric order because 0x1D to 0x23
         * follow it. The next unused code is therefore 0x25, not one past the value on the line
         * above.
         */
        static public final int YOGA = 0x24;
        static public final int HAND_CYCLE = 0x1D;
        static public final int HAND_SAIL = 0x1E;
        static public final int SKATEBOARD = 0x1F;
        static public final int SOCCER = 0x20;
        static public final int VELO_MOBILE = 0x21;
        static public final int VIRTUAL_RUN = 0x22;
        static public final int WHEELCHAIR = 0x23;

        /**
         * With SOURCE retention the compiler discards the annotation, so it leaves no trace at run
         * time and enforces nothing.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaCloudActivityTypeEnum {}
    }

    /**
     * Unlike the activity table, route types reserve 0 for UNSET, so the first named kind is 1;
     * UNKNOWN keeps 0xFF as in the other tables.
     */
    public static class CruxStravaCloudRouteType {

        static public final int UNKNOWN = 0xFF;

        static public final  int UNSET = 0;
        static public final int CYCLING = 1;
        static public final int RUNNING = 2;
        static public final int WALKING = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaCloudRouteTypeEnum {}
    }

    /**
     * Sub-types follow the same layout as route types: UNSET is 0, the named kinds are 1 to 5, and
     * UNKNOWN is 0xFF.
     */
    public static class CruxStravaCloudRouteSubType {

        static public final int UNKNOWN = 0xFF;
        static public final int UNSET = 0;

        static public final int ROAD = 1;
        static public final int MTB = 2;
        static public final int CROSS = 3;
        static public final int TRAIL = 4;
        static public final int MIXED = 5;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaCloudRouteSubTypeEnum {}
    }

    /**
     * The int result is not range-checked on the Java side.
     */
    public static native int get_activity_type_from_string(
            String s);

    public static native int get_stream_series_type_from_string(
            String s);

    /**
     * Returns a long computed natively from the string; no parsing happens in Java.
     */
    public static native long get_abs_time_from_date_time_str(
            String s);

    /**
     * The parameter comment ties this int to CruxStravaCloudActivityType, but any int compiles.
     */
    public static native int get_workout_type_from_activity_type(
            int activity_type /* @CruxStravaCloudActivityTypeEnum */);

    public static native int get_workout_type_from_route_type(
            int route_type /* @CruxStravaCloudRouteTypeEnum */);

    /**
     * Takes both route codes at once, whereas each of the two methods below takes only a sub-type
     * for a single route kind.
     */
    public static native int get_workout_type_from_route_type_v2(
        int route_type,  /* @CruxStravaCloudRouteTypeEnum */
        int route_sub_type /* @CruxStravaCloudRouteSubTypeEnum */ );

    public static native int get_workout_type_from_cycling_route_with_sub_type(
            int route_sub_type /* @CruxStravaCloudRouteSubTypeEnum */);

    public static native int get_workout_type_from_running_route_with_sub_type(
            int route_sub_type /* @CruxStravaCloudRouteSubTypeEnum */);
}
