package com.ralrevio.cruxjni.crux.data_types;

import com.ralrevio.cruxjni.crux.fit.CruxFitStrings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Wahoo Fitness proprietary activity (workout) types.</p>
 */
@SuppressWarnings("all")
public class CruxWorkoutType_
{
    /**
     * Types are plain int constants rather than a Java enum, so the values go straight to the
     * native methods below without conversion.
     */
    public static class CruxWorkoutType
    {
        /**
         * SOURCE retention keeps this annotation out of the class file. It only marks which ints
         * are expected, for lint and readers, and nothing enforces it at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutTypeEnum
        {
        }

        /**
         * Never returns null: a missing native string becomes the literal "NULL". group_to_string
         * and to_fit_workout_name return "" in the same case, so callers must not treat the two
         * results alike.
         */
        public static String toString(@CruxWorkoutTypeEnum int workout_type)
        {
            String str = CruxFitStrings.get_workout_type(workout_type);

            if (str == null) return "NULL";
            else return str;
        }


        /**
         * Codes are not in family order: a type takes the next free code when added, so
         * BIKING_INDOOR_TRAINER (61) and BIKING_INDOOR_VIRTUAL (68) sit apart from the other
         * biking codes. No constant here uses 24, 48 or 50 to 55. The values cross the native
         * boundary, so an existing code must never be renumbered.
         */
        public static final int BIKING = 0;
        public static final int RUNNING = 1;
        public static final int FE = 2;
        public static final int RUNNING_TRACK = 3;
        public static final int RUNNING_TRAIL = 4;
        public static final int RUNNING_TREADMILL = 5;
        public static final int WALKING = 6;
        public static final int WALKING_SPEED = 7;
        public static final int WALKING_NORDIC = 8;
        public static final int WALKING_TREADMILL = 56;
        public static final int HIKING = 9;
        public static final int MOUNTAINEERING = 10;
        public static final int BIKING_CYCLECROSS = 11;
        public static final int BIKING_INDOOR = 12;
        public static final int BIKING_INDOOR_TRAINER = 61;
        public static final int BIKING_INDOOR_VIRTUAL = 68;
        public static final int BIKING_MOUNTAIN = 13;
        public static final int BIKING_RECUMBENT = 14;
        public static final int BIKING_ROAD = 15;
        public static final int BIKING_TRACK = 16;
        public static final int BIKING_MOTOCYCLING = 17;
        public static final int FE_GENERAL = 18;
        public static final int FE_TREADMILL = 19;
        public static final int FE_ELLIPTICAL = 20;
        public static final int FE_BIKE = 21;
        public static final int FE_ROWER = 22;
        public static final int FE_CLIMBER = 23;
        public static final int FE_STEPPER = 57;
        public static final int FE_STEP_MILL = 58;
        public static final int FE_TREAD_CLIMBER = 59;
        public static final int FE_TOTAL_BODY = 60;
        public static final int SWIMMING_LAP = 25;
        public static final int SWIMMING_OPEN_WATER = 26;
        public static final int SNOWBOARDING = 27;
        public static final int SKIING = 28;
        public static final int SKIING_DOWNHILL = 29;
        public static final int SKIINGCROSS_COUNTRY = 30;
        public static final int SKATING = 31;
        public static final int SKATING_ICE = 32;
        public static final int SKATING_INLINE = 33;
        public static final int LONG_BOARDING = 34;
        public static final int SAILING = 35;
        public static final int WINDSURFING = 36;
        public static final int CANOEING = 37;
        public static final int KAYAKING = 38;
        public static final int ROWING = 39;
        public static final int KITEBOARDING = 40;
        public static final int STAND_UP_PADDLE_BOARD = 41;
        public static final int STRENGTH = 42;
        public static final int CARDIO_CLASS = 43;
        public static final int STAIR_CLIMBER = 44;
        public static final int WHEELCHAIR = 45;
        public static final int GOLFING = 46;
        public static final int YOGA = 66;
        public static final int OTHER = 47;
        /**
         * UNKNOWN is 255, the largest unsigned byte value, and lies outside the run of real codes.
         */
        public static final int UNKNOWN = 255;
        public static final int BIKING_INDOOR_CYCLING_CLASS = 49;
        public static final int MENTAL_STRENGTH = 69;
        public static final int MULTISPORT = 62;
        public static final int TRANSITION = 63;
        public static final int BIKING_HANDCYCLING = 70;
        public static final int E_BIKING = 64;
        public static final int TICKR_OFFLINE = 65;
        public static final int RUNNING_RACE = 67;
        public static final int RUNNING_INDOOR_VIRTUAL = 71;

        /**
         * NEXT is one above the highest code in use (71). It is a marker, not a workout type. A
         * new type takes this value, and NEXT then moves up by one.
         */
        public static final int NEXT = 72;                                  // The next workout type to be added

        /**
         * VALUES begins with NEXT, which is not a real workout type, and ends with UNKNOWN, so
         * code that walks this array for selectable types must skip both. Entries are grouped by
         * family rather than sorted by code, and a new type appears here only if added by hand.
         */
        public static final int[] VALUES = {NEXT, BIKING, RUNNING, FE, RUNNING_TRACK, RUNNING_TRAIL, RUNNING_TREADMILL,
                RUNNING_RACE, RUNNING_INDOOR_VIRTUAL, WALKING, WALKING_SPEED, WALKING_NORDIC, WALKING_TREADMILL, HIKING,
                MOUNTAINEERING, BIKING_CYCLECROSS, BIKING_INDOOR, BIKING_INDOOR_TRAINER, BIKING_INDOOR_VIRTUAL,
                BIKING_MOUNTAIN, BIKING_RECUMBENT, BIKING_ROAD, BIKING_TRACK, BIKING_MOTOCYCLING,
                BIKING_INDOOR_CYCLING_CLASS, BIKING_HANDCYCLING, FE_GENERAL, FE_TREADMILL, FE_ELLIPTICAL, FE_BIKE,
                FE_ROWER, FE_CLIMBER, FE_STEPPER, FE_STEP_MILL, FE_TREAD_CLIMBER, FE_TOTAL_BODY, SWIMMING_LAP,
                SWIMMING_OPEN_WATER, SNOWBOARDING, SKIING, SKIING_DOWNHILL, SKIINGCROSS_COUNTRY, SKATING, SKATING_ICE,
                SKATING_INLINE, LONG_BOARDING, SAILING, WINDSURFING, CANOEING, KAYAKING, ROWING, KITEBOARDING,
                STAND_UP_PADDLE_BOARD, STRENGTH, CARDIO_CLASS, STAIR_CLIMBER, YOGA, WHEELCHAIR, GOLFING, OTHER,
                MENTAL_STRENGTH, MULTISPORT, TRANSITION, E_BIKING, TICKR_OFFLINE, UNKNOWN};
    }

    /**
     * Group codes run 0 to 9 with no gaps, plus UNKNOWN at 255. Do not renumber them, because the
     * native group lookups and conversions use the same ints.
     */
    public static class CruxWorkoutTypeGroup
    {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutTypeGroupEnum
        {
        }

        /**
         * A null from the lookup also becomes "NULL" here, not "".
         */
        public static String toString(@CruxWorkoutTypeGroupEnum int workout_type_group)
        {
            String str = CruxFitStrings.get_workout_type_group(workout_type_group);

            if (str == null) return "NULL";
            else return str;
        }

        public static final int BIKING = 0;
        public static final int RUNNING = 1;
        public static final int SWIMMING = 2;
        public static final int WATER_SPORTS = 3;
        public static final int SNOW_SPORTS = 4;
        public static final int SKATING = 5;
        public static final int GYM = 6;
        public static final int OTHER = 7;
        public static final int ELLIPTICAL = 8;
        public static final int WALKING = 9;
        public static final int UNKNOWN = 255;

        /**
         * NEXT is the first free group code and is not a group. A new group takes it, and NEXT
         * moves up by one.
         */
        public static final int NEXT = 10;                          // The next workout type group to be added
    }


    /**
     * Test if a workout_type is valid.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type is valid.
     */
    public static native boolean is_valid(int workout_type);

    /**
     * Test if a workout_type is unknown.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type is unknown.
     */
    public static native boolean is_unknown(int workout_type);

    /**
     * Test if a workout supports pause.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type supports pause.
     */
    public static native boolean supports_pause(int workout_type);

    /**
     * Test if a workout supports plans.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type supports plans.
     */
    public static native boolean supports_plans(int workout_type);

    /**
     * Test if a workout supports routes.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type supports routes.
     */
    public static native boolean supports_routes(int workout_type);

    /**
     * Test if a workout supports Work_rest.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout_type supports Work_rest.
     */
    public static native boolean supports_work_rest(int workout_type);

    /**
     * Get a workout type given a workout type group.
     *
     * @param workout_type_group An integer from the {@link CruxWorkoutTypeGroup} values.
     * @return An integer from the {@link CruxWorkoutType} values.
     */
    public static native int from_workout_type_group(int workout_type_group);

    /**
     * Get a string description of a workout_type_group.
     *
     * @param workout_type_group An integer from the {@link CruxWorkoutTypeGroup} values.
     * @return A string description of a workout_type_group.
     */
    public static String group_to_string(@CruxWorkoutTypeGroup.CruxWorkoutTypeGroupEnum int workout_type_group)
    {
        // The native side returns raw bytes, which are decoded as UTF-8 here. A null result or any
        // exception yields "", so this method never returns null and never throws.
        try
        {
            byte[] bytes = CruxWorkoutType_.group_to_string_as_bytes(workout_type_group);
            // Naming the charset as a string can throw the checked UnsupportedEncodingException,
            // which is one reason for the catch.
            return bytes == null ? "" : new String(bytes, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Raw bytes may be null. Prefer group_to_string, which handles null and decoding.
     */
    public static native byte[] group_to_string_as_bytes(@CruxWorkoutTypeGroup.CruxWorkoutTypeGroupEnum int workout_type_group);

    /**
     * Convert a FIT sport and sub-sport to a {@link CruxWorkoutType}.
     *
     * @param fit_sport    The FIT sport.
     * @param fit_subsport The FIT sub-sport.
     * @return An integer from the {@link CruxWorkoutType} values.
     */
    public static native int from_fit_sports(int fit_sport, int fit_subsport);

    /**
     * Get a string suitable for stuffing into the FIT_SPORT Fit_name field.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return A string suitable for stuffing into the FIT_SPORT Fit_name field.
     */
    public static String to_fit_workout_name(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type)
    {
        // Same contract as group_to_string: the name is decoded as UTF-8, and null or failure
        // yields "".
        try
        {
            byte[] bytes = CruxWorkoutType_.to_fit_workout_name_as_bytes(workout_type);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * May return null. to_fit_workout_name is the wrapper that handles that case.
     */
    public static native byte[] to_fit_workout_name_as_bytes(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    /**
     * Is swimming workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a swimming workout.
     */
    public static native boolean is_swim(int workout_type);

    /**
     * Is water workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a water sports workout.
     */
    public static native boolean is_water_sports(int workout_type);

    /**
     * Is snow workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a snow sports workout.
     */
    public static native boolean is_snow_sports(int workout_type);

    /**
     * Is skating workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a skating workout.
     */
    public static native boolean is_skate(int workout_type);

    /**
     * Is biking workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a biking workout.
     */
    public static native boolean is_bike(int workout_type);

    /**
     * Is running workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a running workout.
     */
    public static native boolean is_run(int workout_type);

    /**
     * Is walking workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a walking workout.
     */
    public static native boolean is_walk(int workout_type);

    /**
     * Is running or walking workout.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is a running or walking workout.
     */
    public static native boolean is_run_or_walk(int workout_type);

    /**
     * Is workout on a treadmill.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if the workout is on a treadmill.
     */
    public static native boolean is_treadmill(int workout_type);

    /**
     * Is workout in the great outdoors.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout is an outdoor activity.
     */
    public static native boolean is_outdoor(int workout_type);

    /**
     * Is workout in the gym.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout is a gym activity.
     */
    public static native boolean is_gym(int workout_type);

    /**
     * Is workout other ie a Crux defined OTHER activity.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout is other.
     */
    public static native boolean is_other(int workout_type);

    /**
     * Is workout valid to use in a single sport profile.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return True if workout is valid as a single sport profile template.
     */
    public static native boolean is_valid_single_sport_profile_template(int workout_type);

    /**
     * Get the workout type group for a workout_type.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return An integer from the {@link CruxWorkoutTypeGroup} values.
     */
    public static native int get_group_from_workout(int workout_type);

    /**
     * Convert a FIT sport and sub-sport to a {@link CruxWorkoutTypeGroup}.
     *
     * @param fit_sport The FIT sport.
     * @param fit_subsport The FIT sub-sport.
     * @return An integer from the {@link CruxWorkoutTypeGroup} values.
     */
    public static native int group_from_fit_sport(int fit_sport, int fit_subsport);

    /**
     * Get the location type for the workout. IE indoor or outdoor or something else.
     *
     * @param workout_type An integer from the {@link CruxWorkoutType} values.
     * @return An integer location type.
     */
    public static native int get_workout_location_type(int workout_type);
}
