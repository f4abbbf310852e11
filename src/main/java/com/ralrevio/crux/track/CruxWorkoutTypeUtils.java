/*
 * Translates an integer workout type code from CruxWorkoutType_ into several outputs: display
 * resources (a text color, a results-row triangle, an icon, a full label and a short label), an
 * activity-name string for an external fitness service, and the unit code for a speed or pace
 * readout. Every method is a static lookup with no shared state. The only input besides the
 * arguments is the user's metric setting, read inside getCruxUnitsForSpeed. Each switch lists its
 * codes explicitly and sends anything unlisted to a default branch that passes the code to
 * Log.assert_ and returns a fallback, so a new workout type needs a case in every switch to get a
 * real mapping. The Context-taking helpers resolve the id returned by their matching Id method.
 */
package com.ralrevio.crux.track;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxUnits;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgUser;

/**
 * Maps Crux workout type codes to resources and external activity names.
 */
public class CruxWorkoutTypeUtils {

    /**
     * Picks a text color resource in three tiers. Seven main run, walk and bike types get
     * results_history_value, FE_ELLIPTICAL, OTHER and BIKING_INDOOR_CYCLING_CLASS get
     * results_orange, and every other listed code gets black. The tiers match getIconBackgroundId
     * case for case, so moving a type between tiers here must be mirrored there, or a row's text
     * color and triangle will disagree.
     */
    public static int getBackgroundColorId(int workoutType) {
        // The switch is on a raw int, so any value outside the known constants still compiles and
        // is routed to default instead of failing.
        switch (workoutType) {
            // Example: RUNNING_TREADMILL falls through these seven labels to the first return and
            // yields results_history_value.
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.WALKING:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                return R.color.results_history_value;

            // The orange tier holds exactly three codes: FE_ELLIPTICAL, OTHER and
            // BIKING_INDOOR_CYCLING_CLASS.
            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
            case CruxWorkoutType_.CruxWorkoutType.OTHER:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
                return R.color.results_orange;

            // The black tier is spelled out even though default returns the same color. Listing a
            // code here keeps it off the Log.assert_ path, which is left for codes this switch
            // does not know.
            case CruxWorkoutType_.CruxWorkoutType.FE:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
            case CruxWorkoutType_.CruxWorkoutType.SKATING:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
            // A bare literal shares this switch with named constants. Java rejects duplicate case
            // labels, so 72 cannot equal any named code listed here, and it is a separate code
            // that gets the same color as UNKNOWN.
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                return R.color.black;

            // Unlisted codes are reported to Log.assert_ with the offending value, and then black
            // is returned as the fallback color.
            default:
                Log.assert_(workoutType);
                return R.color.black;
        }
    }

    /**
     * Returns the results-row triangle drawable, using the same three groups as
     * getBackgroundColorId. The seven main run, walk and bike types get
     * fragment_results_row_triangle_bluer, the three orange-tier types get the orange triangle,
     * and the rest get black.
     */
    public static int getIconBackgroundId(int workoutType) {
        switch (workoutType) {
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.WALKING:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                // Example: E_BIKING falls through to this return and gets
                // fragment_results_row_triangle_bluer.
                return R.drawable.fragment_results_row_triangle_bluer;

            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
            case CruxWorkoutType_.CruxWorkoutType.OTHER:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
                return R.drawable.fragment_results_row_triangle_orange;

            // This black group must list the same codes as the black group in
            // getBackgroundColorId, so that unknown-type handling through Log.assert_ fires in
            // both methods or in neither.
            case CruxWorkoutType_.CruxWorkoutType.FE:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
            case CruxWorkoutType_.CruxWorkoutType.SKATING:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
            // The literal 72 is handled like UNKNOWN here as well, so it never reaches the assert
            // branch.
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                return R.drawable.fragment_results_row_triangle_black;

            // Unlisted codes are reported with their value and still receive the black triangle.
            default:
                Log.assert_(workoutType);
                return R.drawable.fragment_results_row_triangle_black;
        }
    }

    /**
     * Converts a workout code to a lowercase activity-name string, with subtypes written as
     * parent.subtype, such as biking.road. Many Crux types collapse onto one name. Types without a
     * close counterpart, plus 72, UNKNOWN and any unlisted code, become "other". The value is
     * built in fit_wkt and returned from a single exit at the end.
     */
    public static String getGoogleFitActivityType(int crux_wkt) {

        // This variable has no initial value, so Java's definite-assignment check forces every
        // case, including default, to set it before the return will compile.
        String fit_wkt;

        switch (crux_wkt) {

            // Generic bike types and the less common bike variants, including e-bikes and
            // handcycling, all report plain "biking" without a subtype.
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
                fit_wkt = "biking";
                break;
            // Only BIKING_INDOOR reports biking.stationary. The other indoor bike types are split
            // between biking.utility and biking.spinning below.
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
                fit_wkt = "biking.stationary";
                break;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
                fit_wkt = "biking.mountain";
                break;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
                fit_wkt = "biking.road";
                break;
            // FE_BIKE maps to biking.utility rather than to the stationary or spinning names.
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
                fit_wkt = "biking.utility";
                break;
            // Class, trainer and virtual indoor rides share biking.spinning.
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
                fit_wkt = "biking.spinning";
                break;

            // Track, trail and race runs drop their subtype and report plain "running".
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
                fit_wkt = "running";
                break;
            // Treadmill and virtual indoor runs share running.treadmill. FE_TREADMILL is separate
            // and reports "treadmill" further down.
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                fit_wkt = "running.treadmill";
                break;

            case CruxWorkoutType_.CruxWorkoutType.WALKING:
                fit_wkt = "walking";
                break;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
                fit_wkt = "walking.fitness";
                break;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
                fit_wkt = "walking.nordic";
                break;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
                fit_wkt = "walking.treadmill";
                break;
            // MOUNTAINEERING has no name of its own here and reports "hiking", the same as HIKING.
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
                fit_wkt = "hiking";
                break;

            // FE_TREADMILL reports "treadmill", which is distinct from the running.treadmill used
            // for RUNNING_TREADMILL.
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
                fit_wkt = "treadmill";
                break;
            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
                fit_wkt = "elliptical";
                break;
            // FE_ROWER becomes "ergometer", while outdoor ROWING below becomes "rowing".
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
                fit_wkt = "ergometer";
                break;
            // FE_CLIMBER reports stair_climbing.machine. The non-machine STAIR_CLIMBER reports
            // plain stair_climbing further down.
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
                fit_wkt = "stair_climbing.machine";
                break;

            // SWIMMING_LAP reports the parent name "swimming" rather than a lap subtype. Only open
            // water carries a subtype.
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
                fit_wkt = "swimming";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
                fit_wkt = "swimming.open_water";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
                fit_wkt = "snowboarding";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
                fit_wkt = "skiing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
                fit_wkt = "skiing.downhill";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
                fit_wkt = "skiing.cross_country";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SKATING:
                fit_wkt = "skating";
                break;
            // SKATING_ICE uses ice_skating rather than a skating.* form, unlike SKATING_INLINE
            // just below.
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
                fit_wkt = "ice_skating";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
                fit_wkt = "skating.inline";
                break;
            // LONG_BOARDING is reported as "surfing".
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
                fit_wkt = "surfing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
                fit_wkt = "sailing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
                fit_wkt = "windsurfing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
                fit_wkt = "kayaking";
                break;
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
                fit_wkt = "rowing";
                break;
            // KITEBOARDING is reported as "kitesurfing".
            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
                fit_wkt = "kitesurfing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
                fit_wkt = "standup_paddleboarding";
                break;
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
                fit_wkt = "stair_climbing";
                break;
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
                fit_wkt = "wheelchair";
                break;
            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
                fit_wkt = "golf";
                break;

            // Types with no counterpart in this mapping share "other", including CANOEING, the
            // machine and gym types, MULTISPORT and TRANSITION. The literal 72 and UNKNOWN join
            // them.
            case CruxWorkoutType_.CruxWorkoutType.FE:
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.OTHER:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                fit_wkt = "other";
                break;
            // Unlisted codes are reported to Log.assert_ and then given the same "other" as the
            // explicit group above.
            default:
                Log.assert_(crux_wkt);
                fit_wkt = "other";
                break;
        }

        // The single return sends back whichever name the switch assigned.
        return fit_wkt;
    }

    /**
     * Chooses the workout icon drawable for a type. Unlike the color and triangle methods, the
     * fallback here is the biking icon, not a neutral one. The literal 72 and UNKNOWN also get the
     * biking icon, while OTHER has its own other icon. Most results are _white drawables, but a
     * few types return resources without that suffix, such as ic_e_bike, ic_race_running and
     * ic_workout_yoga.
     */
    public static int getIconId(int workoutType) {
        switch (workoutType) {

            // Cycling
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
            // The literal 72 and UNKNOWN sit in the cycling group, so they show the same icon as
            // BIKING and as the default branch.
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                return R.drawable.ic_workout_biking_white;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
                return R.drawable.ic_workout_roadcycling_white;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
                return R.drawable.ic_workout_trackcycling_white;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
                return R.drawable.ic_workout_mountainbiking_white;
            // All three indoor bike variants share one indoorcycling icon.
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
                return R.drawable.ic_workout_indoorcycling_white;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
                return R.drawable.ic_workout_motocycling_white;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
                return R.drawable.ic_workout_cyclecross_white;
            // Handcycling reuses the recumbent cycling icon. getStringId pairs the same two types
            // for its label.
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
                return R.drawable.ic_workout_recumbentcycling_white;
            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
                return R.drawable.ic_e_bike;
            // FE_BIKE and the indoor cycling class share the indoorbike icon, which is a different
            // drawable from the indoorcycling one above.
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
                return R.drawable.ic_workout_indoorbike_white;

            // Running
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
                return R.drawable.ic_workout_running_white;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
                return R.drawable.ic_workout_trackrunning_white;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
                return R.drawable.ic_workout_trailrunning_white;
            // FE_TREADMILL shares the treadmill icon with running on a treadmill, while
            // WALKING_TREADMILL has its own icon below.
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                return R.drawable.ic_workout_treadmill_white;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
                return R.drawable.ic_race_running;

            // Walking / Hiking
            case CruxWorkoutType_.CruxWorkoutType.WALKING:
                return R.drawable.ic_workout_walking_white;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
                return R.drawable.ic_workout_treadmillwalking_white;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
                return R.drawable.ic_workout_speedwalking_white;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
                return R.drawable.ic_workout_nordicwalking_white;
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
                return R.drawable.ic_workout_hiking_white;
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
                return R.drawable.ic_workout_mountaineering_white;

            // Swimming
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
                return R.drawable.ic_workout_swimming_lap_white;
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
                return R.drawable.ic_workout_swimming_open_water_white;

            // Snow sport
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
                return R.drawable.ic_workout_snowboard_white;

            // All three skiing types share one icon. The three skating types below do the same.
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
                return R.drawable.ic_workout_skiing_white;

            case CruxWorkoutType_.CruxWorkoutType.SKATING:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
                return R.drawable.ic_workout_skating_white;

            // Water sport
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
                return R.drawable.ic_workout_longboarding_white;
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
                return R.drawable.ic_workout_sailing_white;
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
                return R.drawable.ic_workout_windsurfing_white;
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
                return R.drawable.ic_workout_canoeing_white;
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
                return R.drawable.ic_workout_kayaking_white;
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
                return R.drawable.ic_workout_rowing_white;
            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
                return R.drawable.ic_workout_kiteboarding_white;
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
                return R.drawable.ic_workout_paddleboard_white;
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
                return R.drawable.ic_workout_wheelchair_white;

            // Other sport
            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
                return R.drawable.ic_workout_golfing_white;

            // Indoor workouts
            case CruxWorkoutType_.CruxWorkoutType.FE:
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
                return R.drawable.ic_workout_strength_white;
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
                return R.drawable.ic_workout_cardioclass_white;
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
                return R.drawable.ic_workout_stairclimb_white;
            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
                return R.drawable.ic_workout_elliptical_white;
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
                return R.drawable.ic_workout_rower_white;
            // FE_CLIMBER and FE_TREAD_CLIMBER share the treadclimber icon.
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
                return R.drawable.ic_workout_treadclimber_white;
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
                return R.drawable.ic_workout_stepper_white;
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
                return R.drawable.ic_workout_stepmill_white;
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
                return R.drawable.ic_workout_totalbody_white;
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
                return R.drawable.ic_workout_multisport_white;
            // TRANSITION uses the same misc transition drawable that getIconTransition returns
            // when isMultisport is true.
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
                return R.drawable.ic_workout_transition_misc;
            // This case returns a sensor drawable rather than a workout icon.
            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
                return R.drawable.ic_sensor_tickr_x;
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
                return R.drawable.ic_workout_yoga;
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
                return R.drawable.ic_workout_mental_strength;

            case CruxWorkoutType_.CruxWorkoutType.OTHER:
                return R.drawable.ic_workout_other_white;

            // An unlisted code is reported and shown with the biking icon, the same icon as 72 and
            // UNKNOWN.
            default:
                Log.assert_(workoutType);
                return R.drawable.ic_workout_biking_white;
        }
    }

    /**
     * Picks the CruxUnits code for a speed readout from the workout type and the user's metric
     * preference. Types accepted by is_run_or_walk get pace per kilometer or per mile, types
     * accepted by is_swim get pace per 100 m or per 100 yd, and every other type gets KPH or MPH.
     * Example: RUNNING for a metric user returns MIN_PER_KM, and the same user on a type that
     * neither predicate accepts gets KPH.
     */
    public static int getCruxUnitsForSpeed(int cruxWorkoutType) {
        // OTHER is swapped for BIKING before classification, so OTHER always receives the units
        // that BIKING would receive. The reassignment changes only the local parameter.
        if (cruxWorkoutType == CruxWorkoutType_.CruxWorkoutType.OTHER) {
            cruxWorkoutType = CruxWorkoutType_.CruxWorkoutType.BIKING;
        }
        // The setting is read once, so all three branches use the same unit system.
        final boolean isMetric = StdCfgUser.isMetric_SpeedDistance();
        // The run/walk test comes first, so a type that both predicates accepted would get
        // run/walk pace units.
        if (CruxWorkoutType_.is_run_or_walk(cruxWorkoutType)) {
            return isMetric ? CruxUnits.MIN_PER_KM : CruxUnits.MIN_PER_MI;
        }
        if (CruxWorkoutType_.is_swim(cruxWorkoutType)) {
            return isMetric ? CruxUnits.MIN_PER_100M : CruxUnits.MIN_PER_100YD;
        }
        // This is the speed fallback for any type rejected by both predicates.
        return isMetric ? CruxUnits.KPH : CruxUnits.MPH;
    }

    /**
     * Returns a transition icon. When isMultisport is true, the generic misc transition drawable
     * is returned and multisportType is ignored. Otherwise, multisportType 1 selects t1 and any
     * other value, such as 0 or 2, selects t2.
     */
    public static int getIconTransition(boolean isMultisport,
                                        int multisportType) {
        if (isMultisport) {
            return R.drawable.ic_workout_transition_misc;
        } else {
            return multisportType == 1 ? R.drawable.ic_workout_transition_t1 : R.drawable.ic_workout_transition_t2;
        }
    }

    /**
     * Resolves the localized full label through getStringId. ctx is dereferenced directly, so a
     * null ctx fails with a NullPointerException. Unknown types come back with the OTHER label.
     */
    public static String getString(Context ctx, int workoutType) {
        return ctx.getString(getStringId(workoutType));
    }

    /**
     * Maps a type to its full label resource. Most types have a matching stdworkouttype_ resource,
     * but some share one: treadmill and virtual indoor runs, recumbent and handcycling, strength
     * and mental strength, and OTHER with 72 and UNKNOWN. A few labels come from other resource
     * groups, including workout_type_* strings and a product-type string for
     * BIKING_INDOOR_TRAINER.
     */
    public static int getStringId(int workoutType) {
        switch (workoutType) {
            case CruxWorkoutType_.CruxWorkoutType.FE:
                return R.string.stdworkouttype_FE;
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
                return R.string.stdworkouttype_FE_GENERAL;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
                return R.string.stdworkouttype_RUNNING;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
                return R.string.stdworkouttype_RUNNING_TRACK;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
                return R.string.stdworkouttype_RUNNING_TRAIL;
            // The virtual indoor run is labelled as a treadmill run, which matches its icon and
            // its running.treadmill activity name.
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                return R.string.stdworkouttype_RUNNING_TREADMILL;
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
                return R.string.stdworkouttype_FE_TREADMILL;
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
                return R.string.stdworkouttype_BIKING;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
                return R.string.stdworkouttype_BIKING_ROAD;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
                return R.string.stdworkouttype_BIKING_TRACK;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
                return R.string.stdworkouttype_BIKING_MOUNTAIN;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
                return R.string.stdworkouttype_BIKING_INDOOR;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
                return R.string.stdworkouttype_BIKING_MOTOCYCLING;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
                return R.string.stdworkouttype_BIKING_CYCLECROSS;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
                return R.string.stdworkouttype_BIKING_RECUMBENT;
            case CruxWorkoutType_.CruxWorkoutType.WALKING:
                return R.string.stdworkouttype_WALKING;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
                return R.string.stdworkouttype_WALKING_SPEED;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
                return R.string.stdworkouttype_WALKING_NORDIC;
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
                return R.string.stdworkouttype_HIKING;
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
                return R.string.stdworkouttype_MOUNTAINEERING;
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
                return R.string.stdworkouttype_SWIMMING_LAP;
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
                return R.string.stdworkouttype_SWIMMING_OPEN_WATER;
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
                return R.string.stdworkouttype_SNOWBOARDING;
            // The skiing resource ids use the spelling SKING rather than the SKIING used by the
            // constants, so references here must keep that spelling.
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
                return R.string.stdworkouttype_SKING;
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
                return R.string.stdworkouttype_SKING_DOWNHILL;
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
                return R.string.stdworkouttype_SKINGCROSS_COUNTRY;
            case CruxWorkoutType_.CruxWorkoutType.SKATING:
                return R.string.stdworkouttype_SKATING;
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
                return R.string.stdworkouttype_SKATING_ICE;
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
                return R.string.stdworkouttype_SKATING_INLINE;
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
                return R.string.stdworkouttype_LONG_BOARDING;
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
                return R.string.stdworkouttype_SAILING;
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
                return R.string.stdworkouttype_WINDSURFING;
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
                return R.string.stdworkouttype_CANOEING;
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
                return R.string.stdworkouttype_KAYAKING;
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
                return R.string.stdworkouttype_ROWING;
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
                return R.string.stdworkouttype_FE_ROWER;

            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
                return R.string.stdworkouttype_KITEBOARDING;
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
                return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
            // MENTAL_STRENGTH has no label of its own and shows the same workout_type_strength
            // text as STRENGTH.
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
                return R.string.workout_type_strength;
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
                return R.string.stdworkouttype_CARDIO_CLASS;
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
                return R.string.stdworkouttype_STAIR_CLIMBER;
            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
                return R.string.stdworkouttype_FE_ELLIPTICAL;
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
                return R.string.stdworkouttype_WHEELCHAIR;

            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
                return R.string.stdworkouttype_GOLFING;
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
                return R.string.stdworkouttype_FE_TREAD_CLIMBER;
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
                return R.string.stdworkouttype_FE_STEPPER;
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
                return R.string.stdworkouttype_FE_TOTAL_BODY;
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
                return R.string.stdworkouttype_FE_STEP_MILL;
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
                return R.string.workout_type_multisport;
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
                return R.string.workout_type_transition;
            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
                return R.string.stdworkouttype_TICKR_OFFLINE;
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
                return R.string.stdworkouttype_YOGA;

            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
                return R.string.stdworkouttype_E_BIKING;
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
                return R.string.stdworkouttype_FE_BIKE;
            // This type takes its label from a product-type string resource instead of a
            // stdworkouttype_ entry.
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
                return R.string.product_type_kickr;
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
                return R.string.stdworkouttype_FE_CLIMBER;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
                return R.string.stdworkouttype_BIKING_INDOOR_VIRTUAL;
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
                return R.string.stdworkouttype_BIKING_INDOOR_CYCLING_CLASS;
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
                return R.string.stdworkouttype_WALKING_TREADMILL;
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
                return R.string.workout_type_running_race;

            // OTHER, the literal 72 and UNKNOWN all read the OTHER label, the same one the default
            // branch returns.
            case CruxWorkoutType_.CruxWorkoutType.OTHER:
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                return R.string.stdworkouttype_OTHER;

            // An unlisted code is reported with its value and still gets the OTHER label, so
            // getString has a valid id to resolve.
            default:
                Log.assert_(workoutType);
                return R.string.stdworkouttype_OTHER;
        }
    }

    /**
     * Resolves the short title through getShortTitleStringId with the same Context requirement as
     * getString.
     */
    public static String getShortTitleString(Context ctx, int workoutType) {
        return ctx.getString(getShortTitleStringId(workoutType));
    }

    /**
     * Maps a type to a short category title, much coarser than getStringId. Run-like and some
     * machine types give Run, all bike types give CYCLING, walking, climbing and stepping types
     * give Walk, rowing gives Row, swims give Swim, and gym-style types give the generic workout
     * string. Snow, board, paddle and similar sports keep their full stdworkouttype_ label, and
     * the skating and skiing variants collapse to their parent label.
     */
    public static int getShortTitleStringId(int workoutType) {
        switch (workoutType) {
            // FE_ELLIPTICAL and FE_TREAD_CLIMBER are grouped with the runs here, so their short
            // title is Run even though their full labels differ.
            case CruxWorkoutType_.CruxWorkoutType.RUNNING:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TRAIL:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_ELLIPTICAL:
            case CruxWorkoutType_.CruxWorkoutType.FE_TREAD_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_RACE:
            case CruxWorkoutType_.CruxWorkoutType.RUNNING_INDOOR_VIRTUAL:
                return R.string.Run;
            // Every bike type, including e-bike, handcycling and the indoor variants, shares the
            // CYCLING short title.
            case CruxWorkoutType_.CruxWorkoutType.BIKING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_CYCLECROSS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOUNTAIN:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_RECUMBENT:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_ROAD:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_TRACK:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_MOTOCYCLING:
            case CruxWorkoutType_.CruxWorkoutType.FE_BIKE:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_CYCLING_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_TRAINER:
            case CruxWorkoutType_.CruxWorkoutType.E_BIKING:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_INDOOR_VIRTUAL:
            case CruxWorkoutType_.CruxWorkoutType.BIKING_HANDCYCLING:
                return R.string.CYCLING;

            // FE_CLIMBER, FE_STEPPER and FE_STEP_MILL join the walking group. R.string.Walk is
            // also returned by two later groups, so changing this title also changes hiking,
            // mountaineering and stair climber.
            case CruxWorkoutType_.CruxWorkoutType.WALKING:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_SPEED:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_NORDIC:
            case CruxWorkoutType_.CruxWorkoutType.FE_CLIMBER:
            case CruxWorkoutType_.CruxWorkoutType.WALKING_TREADMILL:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEPPER:
            case CruxWorkoutType_.CruxWorkoutType.FE_STEP_MILL:
                return R.string.Walk;
            case CruxWorkoutType_.CruxWorkoutType.FE_ROWER:
            case CruxWorkoutType_.CruxWorkoutType.ROWING:
                return R.string.Row;
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_LAP:
            case CruxWorkoutType_.CruxWorkoutType.SWIMMING_OPEN_WATER:
                return R.string.Swim;
            case CruxWorkoutType_.CruxWorkoutType.HIKING:
            case CruxWorkoutType_.CruxWorkoutType.MOUNTAINEERING:
                return R.string.Walk;

            // STAIR_CLIMBER gets Walk from its own case, separate from FE_CLIMBER, which gets Walk
            // from the earlier walking group.
            case CruxWorkoutType_.CruxWorkoutType.STAIR_CLIMBER:
                return R.string.Walk;
            case CruxWorkoutType_.CruxWorkoutType.MULTISPORT:
                return R.string.workout_type_multisport;
            case CruxWorkoutType_.CruxWorkoutType.TRANSITION:
                return R.string.workout_type_transition;

            // Gym and class types, including YOGA and MENTAL_STRENGTH, fall back to the generic
            // workout title rather than their own names.
            case CruxWorkoutType_.CruxWorkoutType.FE:
            case CruxWorkoutType_.CruxWorkoutType.FE_GENERAL:
            case CruxWorkoutType_.CruxWorkoutType.STRENGTH:
            case CruxWorkoutType_.CruxWorkoutType.CARDIO_CLASS:
            case CruxWorkoutType_.CruxWorkoutType.FE_TOTAL_BODY:
            case CruxWorkoutType_.CruxWorkoutType.YOGA:
            case CruxWorkoutType_.CruxWorkoutType.MENTAL_STRENGTH:
                return R.string.workout;
            // From here on, these types reuse the same stdworkouttype_ resource as their full
            // label, so their short and full titles are identical.
            case CruxWorkoutType_.CruxWorkoutType.GOLFING:
                return R.string.stdworkouttype_GOLFING;
            case CruxWorkoutType_.CruxWorkoutType.WHEELCHAIR:
                return R.string.stdworkouttype_WHEELCHAIR;
            case CruxWorkoutType_.CruxWorkoutType.SNOWBOARDING:
                return R.string.stdworkouttype_SNOWBOARDING;
            case CruxWorkoutType_.CruxWorkoutType.KITEBOARDING:
                return R.string.stdworkouttype_KITEBOARDING;
            case CruxWorkoutType_.CruxWorkoutType.WINDSURFING:
                return R.string.stdworkouttype_WINDSURFING;
            case CruxWorkoutType_.CruxWorkoutType.SAILING:
                return R.string.stdworkouttype_SAILING;
            case CruxWorkoutType_.CruxWorkoutType.LONG_BOARDING:
                return R.string.stdworkouttype_LONG_BOARDING;
            // All skating variants collapse to the parent skating title. The skiing variants below
            // collapse the same way.
            case CruxWorkoutType_.CruxWorkoutType.SKATING:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_ICE:
            case CruxWorkoutType_.CruxWorkoutType.SKATING_INLINE:
                return R.string.stdworkouttype_SKATING;
            case CruxWorkoutType_.CruxWorkoutType.SKIING:
            case CruxWorkoutType_.CruxWorkoutType.SKIING_DOWNHILL:
            case CruxWorkoutType_.CruxWorkoutType.SKIINGCROSS_COUNTRY:
                return R.string.stdworkouttype_SKING;
            case CruxWorkoutType_.CruxWorkoutType.KAYAKING:
                return R.string.stdworkouttype_KAYAKING;
            case CruxWorkoutType_.CruxWorkoutType.CANOEING:
                return R.string.stdworkouttype_CANOEING;
            case CruxWorkoutType_.CruxWorkoutType.STAND_UP_PADDLE_BOARD:
                return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;

            case CruxWorkoutType_.CruxWorkoutType.TICKR_OFFLINE:
                return R.string.stdworkouttype_TICKR_OFFLINE;

            // OTHER, the literal 72 and UNKNOWN share the OTHER title.
            case CruxWorkoutType_.CruxWorkoutType.OTHER:
            case 72:
            case CruxWorkoutType_.CruxWorkoutType.UNKNOWN:
                return R.string.stdworkouttype_OTHER;

            // An unlisted code is reported to Log.assert_ and then titled OTHER, matching the
            // fallback in getStringId.
            default:
                Log.assert_(workoutType);
                return R.string.stdworkouttype_OTHER;
        }
    }

}
