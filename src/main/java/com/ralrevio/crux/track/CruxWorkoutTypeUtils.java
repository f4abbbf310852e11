package com.ralrevio.crux.track;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgUser;

/**
 * Maps Crux workout type codes to resources and external activity names.
 */
public class CruxWorkoutTypeUtils {

    /**
     * Maps a workout type to the colour used for its value in results. The three groups must stay
     * identical to those in getIconBackgroundId so a row's text colour matches its triangle.
     */
    public static int getBackgroundColorId(int workoutType) {
        switch (workoutType) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 56:
            case 64:
            case 71:
                return R.color.results_history_value;

            case 20:
            case 47:
            case 49:
                return R.color.results_orange;

            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 72:
            // 255 is listed so it reaches black without the Log.assert_ report in the default
            // branch.
            case 255:
                return R.color.black;

            default:
                // An unlisted code is reported through Log.assert_ and then gets the same colour
                // as the black group.
                Log.assert_(workoutType);
                return R.color.black;
        }
    }

    /**
     * Uses the same three groups as getBackgroundColorId: 0, 1, 5, 6, 56, 64 and 71 get the bluer
     * triangle, 20, 47 and 49 the orange one, and all other codes the black one.
     */
    public static int getIconBackgroundId(int workoutType) {
        switch (workoutType) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 56:
            case 64:
            case 71:
                return R.drawable.fragment_results_row_triangle_bluer;

            case 20:
            case 47:
            case 49:
                return R.drawable.fragment_results_row_triangle_orange;

            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 72:
            case 255:
                return R.drawable.fragment_results_row_triangle_black;

            default:
                // An unlisted code is reported and then drawn like the black group.
                Log.assert_(workoutType);
                return R.drawable.fragment_results_row_triangle_black;
        }
    }

    /**
     * Returns a Google Fit activity name for a Crux type. Several Crux types share one name; for
     * example 0, 11, 14, 16, 17, 64 and 70 all become "biking".
     */
    public static String getGoogleFitActivityType(int crux_wkt) {

        String fit_wkt;

        switch (crux_wkt) {

            case 0:
            case 11:
            case 14:
            case 16:
            case 17:
            case 64:
            case 70:
                fit_wkt = "biking";
                break;
            case 12:
                fit_wkt = "biking.stationary";
                break;
            case 13:
                fit_wkt = "biking.mountain";
                break;
            case 15:
                fit_wkt = "biking.road";
                break;
            case 21:
                fit_wkt = "biking.utility";
                break;
            case 49:
            case 61:
            case 68:
                fit_wkt = "biking.spinning";
                break;

            case 1:
            case 3:
            case 4:
            case 67:
                fit_wkt = "running";
                break;
            case 5:
            case 71:
                fit_wkt = "running.treadmill";
                break;

            case 6:
                fit_wkt = "walking";
                break;
            case 7:
                fit_wkt = "walking.fitness";
                break;
            case 8:
                fit_wkt = "walking.nordic";
                break;
            case 56:
                fit_wkt = "walking.treadmill";
                break;
            case 9:
            case 10:
                fit_wkt = "hiking";
                break;

            // 19 maps to the plain "treadmill", while 5 and 71 map to "running.treadmill" and 56
            // to "walking.treadmill".
            case 19:
                fit_wkt = "treadmill";
                break;
            case 20:
                fit_wkt = "elliptical";
                break;
            case 22:
                fit_wkt = "ergometer";
                break;
            case 23:
                fit_wkt = "stair_climbing.machine";
                break;

            case 25:
                fit_wkt = "swimming";
                break;
            case 26:
                fit_wkt = "swimming.open_water";
                break;
            case 27:
                fit_wkt = "snowboarding";
                break;
            case 28:
                fit_wkt = "skiing";
                break;
            case 29:
                fit_wkt = "skiing.downhill";
                break;
            case 30:
                fit_wkt = "skiing.cross_country";
                break;
            case 31:
                fit_wkt = "skating";
                break;
            case 32:
                fit_wkt = "ice_skating";
                break;
            case 33:
                fit_wkt = "skating.inline";
                break;
            case 34:
                fit_wkt = "surfing";
                break;
            case 35:
                fit_wkt = "sailing";
                break;
            case 36:
                fit_wkt = "windsurfing";
                break;
            case 38:
                fit_wkt = "kayaking";
                break;
            case 39:
                fit_wkt = "rowing";
                break;
            case 40:
                fit_wkt = "kitesurfing";
                break;
            case 41:
                fit_wkt = "standup_paddleboarding";
                break;
            case 44:
                fit_wkt = "stair_climbing";
                break;
            case 45:
                fit_wkt = "wheelchair";
                break;
            case 46:
                fit_wkt = "golf";
                break;

            // These types have no dedicated activity name and are sent as "other". Listing them
            // keeps them out of the Log.assert_ report in the default branch.
            case 2:
            case 18:
            case 37:
            case 42:
            case 43:
            case 47:
            case 57:
            case 58:
            case 59:
            case 60:
            case 62:
            case 63:
            case 65:
            case 66:
            case 69:
            case 72:
            case 255:
                fit_wkt = "other";
                break;
            // Unknown codes give the same "other" result, but they are also reported.
            default:
                Log.assert_(crux_wkt);
                fit_wkt = "other";
                break;
        }

        return fit_wkt;
    }

    /**
     * Returns the workout icon for a type. Unlike the other lookups, an unknown code falls back to
     * the biking icon, not to an "other" one.
     */
    public static int getIconId(int workoutType) {
        switch (workoutType) {

            // Cycling
            case 0:
            // 72 and 255 show the biking icon even though getStringId names them "other". Only 47
            // gets the "other" icon.
            case 72:
            case 255:
                return R.drawable.ic_workout_biking_white;
            case 15:
                return R.drawable.ic_workout_roadcycling_white;
            case 16:
                return R.drawable.ic_workout_trackcycling_white;
            case 13:
                return R.drawable.ic_workout_mountainbiking_white;
            case 12:
            case 61:
            case 68:
                return R.drawable.ic_workout_indoorcycling_white;
            case 17:
                return R.drawable.ic_workout_motocycling_white;
            case 11:
                return R.drawable.ic_workout_cyclecross_white;
            case 14:
            case 70:
                return R.drawable.ic_workout_recumbentcycling_white;
            case 64:
                return R.drawable.ic_e_bike;
            case 21:
            case 49:
                return R.drawable.ic_workout_indoorbike_white;

            // Running
            case 1:
                return R.drawable.ic_workout_running_white;
            case 3:
                return R.drawable.ic_workout_trackrunning_white;
            case 4:
                return R.drawable.ic_workout_trailrunning_white;
            case 5:
            case 19:
            case 71:
                return R.drawable.ic_workout_treadmill_white;
            case 67:
                return R.drawable.ic_race_running;

            // Walking / Hiking
            case 6:
                return R.drawable.ic_workout_walking_white;
            case 56:
                return R.drawable.ic_workout_treadmillwalking_white;
            case 7:
                return R.drawable.ic_workout_speedwalking_white;
            case 8:
                return R.drawable.ic_workout_nordicwalking_white;
            case 9:
                return R.drawable.ic_workout_hiking_white;
            case 10:
                return R.drawable.ic_workout_mountaineering_white;

            // Swimming
            case 25:
                return R.drawable.ic_workout_swimming_lap_white;
            case 26:
                return R.drawable.ic_workout_swimming_open_water_white;

            // Snow sport
            case 27:
                return R.drawable.ic_workout_snowboard_white;

            case 28:
            case 29:
            case 30:
                return R.drawable.ic_workout_skiing_white;

            case 31:
            case 32:
            case 33:
                return R.drawable.ic_workout_skating_white;

            // Water sport
            case 34:
                return R.drawable.ic_workout_longboarding_white;
            case 35:
                return R.drawable.ic_workout_sailing_white;
            case 36:
                return R.drawable.ic_workout_windsurfing_white;
            case 37:
                return R.drawable.ic_workout_canoeing_white;
            case 38:
                return R.drawable.ic_workout_kayaking_white;
            case 39:
                return R.drawable.ic_workout_rowing_white;
            case 40:
                return R.drawable.ic_workout_kiteboarding_white;
            case 41:
                return R.drawable.ic_workout_paddleboard_white;
            case 45:
                return R.drawable.ic_workout_wheelchair_white;

            // Other sport
            case 46:
                return R.drawable.ic_workout_golfing_white;

            // Indoor workouts
            case 2:
            case 18:
            case 42:
                return R.drawable.ic_workout_strength_white;
            case 43:
                return R.drawable.ic_workout_cardioclass_white;
            case 44:
                return R.drawable.ic_workout_stairclimb_white;
            case 20:
                return R.drawable.ic_workout_elliptical_white;
            case 22:
                return R.drawable.ic_workout_rower_white;
            case 23:
            case 59:
                return R.drawable.ic_workout_treadclimber_white;
            case 57:
                return R.drawable.ic_workout_stepper_white;
            case 58:
                return R.drawable.ic_workout_stepmill_white;
            case 60:
                return R.drawable.ic_workout_totalbody_white;
            case 62:
                return R.drawable.ic_workout_multisport_white;
            case 63:
                return R.drawable.ic_workout_transition_misc;
            case 65:
                return R.drawable.ic_sensor_tickr_x;
            case 66:
                return R.drawable.ic_workout_yoga;
            case 69:
                return R.drawable.ic_workout_mental_strength;

            case 47:
                return R.drawable.ic_workout_other_white;

            // An unknown code is reported and then shown with the biking icon, the same icon as
            // code 0.
            default:
                Log.assert_(workoutType);
                return R.drawable.ic_workout_biking_white;
        }
    }

    /**
     * Returns the Crux unit code used to show speed for a workout type. Every code not classed as
     * run/walk or swim, including unknown ones, ends in the last pair.
     */
    public static int getCruxUnitsForSpeed(int cruxWorkoutType) {
        // Code 47 is looked up as code 0, so it always gets exactly the speed units of code 0,
        // whatever the run/walk and swim checks would say about 47 itself.
        if (cruxWorkoutType == 47) {
            cruxWorkoutType = 0;
        }
        // The user setting is read on every call and not kept here, so a change to it applies from
        // the next call.
        final boolean isMetric = StdCfgUser.isMetric_SpeedDistance();
        // The run/walk check comes before the swim check, so a code that passed both would get the
        // run/walk pair.
        if (CruxWorkoutType_.is_run_or_walk(cruxWorkoutType)) {
            // Each branch returns a pair of Crux unit codes: the first when the user prefers
            // metric speed and distance, the second otherwise.
            return isMetric ? 31 : 32;
        }
        if (CruxWorkoutType_.is_swim(cruxWorkoutType)) {
            return isMetric ? 44 : 45;
        }
        return isMetric ? 13 : 14;
    }

    /**
     * Picks the transition icon. The generic transition icon is also what getIconId returns for
     * code 63.
     */
    public static int getIconTransition(boolean isMultisport,
                                        int multisportType) {
        // When isMultisport is true, multisportType is ignored.
        if (isMultisport) {
            return R.drawable.ic_workout_transition_misc;
        } else {
            // Only a type of exactly 1 selects the T1 icon. 0, 2 or any other value selects T2.
            return multisportType == 1 ? R.drawable.ic_workout_transition_t1 : R.drawable.ic_workout_transition_t2;
        }
    }

    /**
     * ctx is dereferenced directly, so it must not be null.
     */
    public static String getString(Context ctx, int workoutType) {
        return ctx.getString(getStringId(workoutType));
    }

    /**
     * Returns the full display name resource for a type. 47, 72 and 255 share the "other" label,
     * and so does any unknown code after it is reported.
     */
    public static int getStringId(int workoutType) {
        switch (workoutType) {
            case 2:
                return R.string.stdworkouttype_FE;
            case 18:
                return R.string.stdworkouttype_FE_GENERAL;
            case 1:
                return R.string.stdworkouttype_RUNNING;
            case 3:
                return R.string.stdworkouttype_RUNNING_TRACK;
            case 4:
                return R.string.stdworkouttype_RUNNING_TRAIL;
            case 5:
            case 71:
                return R.string.stdworkouttype_RUNNING_TREADMILL;
            case 19:
                return R.string.stdworkouttype_FE_TREADMILL;
            case 0:
                return R.string.stdworkouttype_BIKING;
            case 15:
                return R.string.stdworkouttype_BIKING_ROAD;
            case 16:
                return R.string.stdworkouttype_BIKING_TRACK;
            case 13:
                return R.string.stdworkouttype_BIKING_MOUNTAIN;
            case 12:
                return R.string.stdworkouttype_BIKING_INDOOR;
            case 17:
                return R.string.stdworkouttype_BIKING_MOTOCYCLING;
            case 11:
                return R.string.stdworkouttype_BIKING_CYCLECROSS;
            case 14:
            case 70:
                return R.string.stdworkouttype_BIKING_RECUMBENT;
            case 6:
                return R.string.stdworkouttype_WALKING;
            case 7:
                return R.string.stdworkouttype_WALKING_SPEED;
            case 8:
                return R.string.stdworkouttype_WALKING_NORDIC;
            case 9:
                return R.string.stdworkouttype_HIKING;
            case 10:
                return R.string.stdworkouttype_MOUNTAINEERING;
            case 25:
                return R.string.stdworkouttype_SWIMMING_LAP;
            case 26:
                return R.string.stdworkouttype_SWIMMING_OPEN_WATER;
            case 27:
                return R.string.stdworkouttype_SNOWBOARDING;
            case 28:
                return R.string.stdworkouttype_SKING;
            case 29:
                return R.string.stdworkouttype_SKING_DOWNHILL;
            case 30:
                return R.string.stdworkouttype_SKINGCROSS_COUNTRY;
            case 31:
                return R.string.stdworkouttype_SKATING;
            case 32:
                return R.string.stdworkouttype_SKATING_ICE;
            case 33:
                return R.string.stdworkouttype_SKATING_INLINE;
            case 34:
                return R.string.stdworkouttype_LONG_BOARDING;
            case 35:
                return R.string.stdworkouttype_SAILING;
            case 36:
                return R.string.stdworkouttype_WINDSURFING;
            case 37:
                return R.string.stdworkouttype_CANOEING;
            case 38:
                return R.string.stdworkouttype_KAYAKING;
            case 39:
                return R.string.stdworkouttype_ROWING;
            case 22:
                return R.string.stdworkouttype_FE_ROWER;

            case 40:
                return R.string.stdworkouttype_KITEBOARDING;
            case 41:
                return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;
            // 42 and 69 share the strength label, though getIconId gives them different icons.
            case 42:
            case 69:
                return R.string.workout_type_strength;
            case 43:
                return R.string.stdworkouttype_CARDIO_CLASS;
            case 44:
                return R.string.stdworkouttype_STAIR_CLIMBER;
            case 20:
                return R.string.stdworkouttype_FE_ELLIPTICAL;
            case 45:
                return R.string.stdworkouttype_WHEELCHAIR;

            case 46:
                return R.string.stdworkouttype_GOLFING;
            case 59:
                return R.string.stdworkouttype_FE_TREAD_CLIMBER;
            case 57:
                return R.string.stdworkouttype_FE_STEPPER;
            case 60:
                return R.string.stdworkouttype_FE_TOTAL_BODY;
            case 58:
                return R.string.stdworkouttype_FE_STEP_MILL;
            case 62:
                return R.string.workout_type_multisport;
            case 63:
                return R.string.workout_type_transition;
            case 65:
                return R.string.stdworkouttype_TICKR_OFFLINE;
            case 66:
                return R.string.stdworkouttype_YOGA;

            case 64:
                return R.string.stdworkouttype_E_BIKING;
            case 21:
                return R.string.stdworkouttype_FE_BIKE;
            // 61 uses a product-type string rather than a stdworkouttype one, so its label follows
            // any change to that product string.
            case 61:
                return R.string.product_type_kickr;
            case 23:
                return R.string.stdworkouttype_FE_CLIMBER;
            case 68:
                return R.string.stdworkouttype_BIKING_INDOOR_VIRTUAL;
            case 49:
                return R.string.stdworkouttype_BIKING_INDOOR_CYCLING_CLASS;
            case 56:
                return R.string.stdworkouttype_WALKING_TREADMILL;
            case 67:
                return R.string.workout_type_running_race;

            // Listing these explicitly keeps them out of the Log.assert_ report below.
            case 47:
            case 72:
            case 255:
                return R.string.stdworkouttype_OTHER;

            default:
                Log.assert_(workoutType);
                return R.string.stdworkouttype_OTHER;
        }
    }

    /**
     * ctx is dereferenced directly, so it must not be null.
     */
    public static String getShortTitleString(Context ctx, int workoutType) {
        return ctx.getString(getShortTitleStringId(workoutType));
    }

    /**
     * Returns a short title for a type. Many different types collapse into a few labels, so the
     * result cannot be mapped back to one type.
     */
    public static int getShortTitleStringId(int workoutType) {
        switch (workoutType) {
            // 19, 20 and 59 are also titled Run here, although getStringId gives them their own
            // names.
            case 1:
            case 3:
            case 4:
            case 5:
            case 19:
            case 20:
            case 59:
            case 67:
            case 71:
                return R.string.Run;
            case 0:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
            case 49:
            case 61:
            case 64:
            case 68:
            case 70:
                return R.string.CYCLING;

            // 23, 57 and 58 are titled Walk, and so are 9, 10 and 44 further down. Their Walk
            // cases are split into three groups, so a new Walk type can go into any of them.
            case 6:
            case 7:
            case 8:
            case 23:
            case 56:
            case 57:
            case 58:
                return R.string.Walk;
            case 22:
            case 39:
                return R.string.Row;
            case 25:
            case 26:
                return R.string.Swim;
            case 9:
            case 10:
                return R.string.Walk;

            case 44:
                return R.string.Walk;
            case 62:
                return R.string.workout_type_multisport;
            case 63:
                return R.string.workout_type_transition;

            case 2:
            case 18:
            case 42:
            case 43:
            case 60:
            case 66:
            case 69:
                return R.string.workout;
            case 46:
                return R.string.stdworkouttype_GOLFING;
            case 45:
                return R.string.stdworkouttype_WHEELCHAIR;
            case 27:
                return R.string.stdworkouttype_SNOWBOARDING;
            case 40:
                return R.string.stdworkouttype_KITEBOARDING;
            case 36:
                return R.string.stdworkouttype_WINDSURFING;
            case 35:
                return R.string.stdworkouttype_SAILING;
            case 34:
                return R.string.stdworkouttype_LONG_BOARDING;
            case 31:
            case 32:
            case 33:
                return R.string.stdworkouttype_SKATING;
            case 28:
            case 29:
            case 30:
                return R.string.stdworkouttype_SKING;
            case 38:
                return R.string.stdworkouttype_KAYAKING;
            case 37:
                return R.string.stdworkouttype_CANOEING;
            case 41:
                return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;

            case 65:
                return R.string.stdworkouttype_TICKR_OFFLINE;

            case 47:
            case 72:
            case 255:
                return R.string.stdworkouttype_OTHER;

            // An unknown code is reported and then titled like 47, 72 and 255.
            default:
                Log.assert_(workoutType);
                return R.string.stdworkouttype_OTHER;
        }
    }

}
