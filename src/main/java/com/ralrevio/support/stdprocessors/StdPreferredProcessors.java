/*
 * Chooses, for each group of related data types, the one registered processor whose values should
 * be used, and recomputes those choices during polling. Processors enter and leave a shared list
 * through register and unregister, and each change only sets a refresh flag. onPoll runs refresh
 * when that flag is set or when the poll count is a multiple of ten. refresh asks
 * findBestProcessor for each group and stores or removes the winner in a map, which getPreferred
 * and isPreferred read after mapping a data type to its group. A config listener, active between
 * onStart and onStop, sets the flag when a preferred-sensor setting changes; all mutable state
 * lives in one object that every access synchronizes on.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public class StdPreferredProcessors extends StdManager {

    private static final String TAG = "StdPreferredProcessors";

    @SuppressWarnings("UnusedDeclaration")
    private enum StdDataGroup {

        ACCEL(CruxDataType.ACCEL_X),
        CADENCE(CruxDataType.CADENCE),
        CADENCE_BIKE(CruxDataType.CADENCE_BIKE),
        CADENCE_RUN(CruxDataType.CADENCE_RUN),
        CALORIES(CruxDataType.CALORIE_RATE),
        CALORIES_PWR(CruxDataType.CALORIE_RATE_PWR),
        CALORIES_HR(CruxDataType.CALORIE_RATE_HR),
        ELEVATION(CruxDataType.ELEVATION),
        ELEVATION_GPS(CruxDataType.ELEVATION_GPS),
        ELEVATION_ROUTE(CruxDataType.ELEVATION_ROUTE),
        PRESSURE_BAROM(CruxDataType.PRESSURE_BAROM),
        HEART(CruxDataType.HEARTRATE),
        LOCATION(CruxDataType.LAT),
        LOCATION_GPS(CruxDataType.LAT_GPS),
        LOCATION_ROUTE(CruxDataType.LAT_ROUTE),
        POWER(CruxDataType.POWER),
        POWER_BIKE(CruxDataType.POWER_BIKE),
        POWER_RUN(CruxDataType.POWER_RUN),
        SPEED(CruxDataType.SPEED),
        SPEED_BIKE(CruxDataType.SPEED_BIKE),
        SPEED_GPS(CruxDataType.SPEED_GPS),
        SPEED_RUN(CruxDataType.SPEED_RUN),
        TEMPERATURE(CruxDataType.TEMPERATURE),
        CORE_BODY_TEMP(CruxDataType.CORE_BODY_TEMP),

        TYRE_PRESSURE_FRONT(CruxDataType.TYRE_PRESSURE_FRONT),
        TYRE_PRESSURE_REAR(CruxDataType.TYRE_PRESSURE_REAR),

        // Motion sensor ///////////////////////////////////////////////////////////////////
        MOTION(CruxDataType.MA_GCT_MS),

        // Hemoglobin sensor ///////////////////////////////////////////////////////////////////
        HEMOGLOBIN_CONCENTRATION(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION),
        HEMOGLOBIN_SATURATION(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT),

        // Gear ///////////////////////////////////////////////////////////////////
        GEAR_FRONT(CruxDataType.GEAR_INDEX_FRONT),
        GEAR_REAR(CruxDataType.GEAR_INDEX_REAR),
        GRADE(CruxDataType.GRADE),

        LEV(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL),

        BODY_TEMPERATURE(CruxDataType.CORE_BODY_TEMP),
        TREADMILL(CruxDataType.TREADMILL_INCLINE_UP_DOWN),
        ;

        /**
         * Cached once because values() returns a fresh array on each call, and refresh walks every
         * group on each run.
         */
        final static StdDataGroup[] VALUES = StdDataGroup.values();

        /**
         * Read by findBestProcessor for HEART and for every group without its own case, through
         * CruxDefn.instant.
         */
        final CruxDataType mPrimaryCruxDataType;

        StdDataGroup(CruxDataType primaryCruxDataType) {
            this.mPrimaryCruxDataType = primaryCruxDataType;
        }

        CruxDataType getPrimaryCruxDataType() {
            return mPrimaryCruxDataType;
        }

        /**
         * Maps derived types such as counts, zones, time-in-zone buckets and averaged windows to
         * the group whose processor produces them. For example, POWER_20S and TORQUE_BIKE both
         * give POWER_BIKE, so getPreferred on either returns the bike-power processor. Types with
         * no group log an assertion and fall back to ACCEL so that callers always receive a group.
         * A null argument throws NullPointerException, because Java switches on enums dereference
         * their operand.
         */
        static StdDataGroup fromCruxDataType(CruxDataType cdt) {
            switch (cdt) {
                case ACCEL_X:
                case ACCEL_Y:
                case ACCEL_Z:
                    return ACCEL;

                case GRADE:
                case GRADE_GPS:
                case GRADE_BAROM:
                case GRADE_ROUTE:
                    return GRADE;

                case ASCENT:
                case DESCENT:
                case ELEVATION:
                case VERT_SPEED:
                    return ELEVATION;

                case ASCENT_ROUTE:
                case DESCENT_ROUTE:
                case ELEVATION_ROUTE:
                case VERT_SPEED_ROUTE:
                    return ELEVATION_ROUTE;

                case ASCENT_BAROM:
                case DESCENT_BAROM:
                case ELEVATION_BAROM:
                case VERT_SPEED_BAROM:
                case PRESSURE_BAROM:
                    // Barometric ascent, descent, elevation and vertical speed map to
                    // PRESSURE_BAROM, not to ELEVATION, so they follow whichever processor is
                    // chosen for the pressure group.
                    return PRESSURE_BAROM;

                case ASCENT_GPS:
                case DESCENT_GPS:
                case ELEVATION_GPS:
                case VERT_SPEED_GPS:
                    return ELEVATION_GPS;

                case CADENCE:
                case REVS:
                    return CADENCE;

                case CADENCE_BIKE:
                case CRANK_REVS:
                    return CADENCE_BIKE;

                case CADENCE_RUN:
                case RUN_STRIDES:
                    return CADENCE_RUN;

                case CALORIES:
                case CALORIE_RATE:
                    return CALORIES;

                case CALORIES_HR:
                case CALORIE_RATE_HR:
                    return CALORIES_HR;

                case CALORIES_PWR:
                case CALORIE_RATE_PWR:
                    return CALORIES_PWR;

                // Gear ///////////////////////////////////////////////////////////////////
                case GEAR_INDEX_FRONT:
                case GEAR_COUNT_FRONT:
                    return GEAR_FRONT;
                case GEAR_INDEX_REAR:
                case GEAR_COUNT_REAR:
                    return GEAR_REAR;

                // Motion Sensor ///////////////////////////////////////////////////////////
                case MA_GCT_MS:
                case MA_SMOOTHNESS:
                case MA_SMOOTHNESS_X:
                case MA_SMOOTHNESS_Y:
                case MA_SMOOTHNESS_Z:
                case MA_VERT_OCS_CM:
                    return MOTION;

                // SPEED ///////////////////////////////////////////////////////////
                case SPEED:
                case DISTANCE:
                case SPD_ZONE:
                case GAP:
                case TIZ_SPD1:
                case TIZ_SPD2:
                case TIZ_SPD3:
                case TIZ_SPD4:
                case TIZ_SPD5:
                case TIZ_SPD6:
                case TIZ_SPD7:
                case TIZ_SPD8:
                case TIZ_SPD9:
                case TIZ_SPD10:
                    return SPEED;

                case SPEED_BIKE:
                case DISTANCE_BIKE:
                    return SPEED_BIKE;

                case SPEED_GPS:
                case DISTANCE_GPS:
                    return SPEED_GPS;

                case SPEED_RUN:
                case DISTANCE_RUN:
                    return SPEED_RUN;

                // POWER ///////////////////////////////////////////////////////////
                case POWER:
                case POWER_TO_WEIGHT:
                case WORK:
                case PWR_ZONE:
                case TIZ_PWR1:
                case TIZ_PWR2:
                case TIZ_PWR3:
                case TIZ_PWR4:
                case TIZ_PWR5:
                case TIZ_PWR6:
                case TIZ_PWR7:
                case TIZ_PWR8:
                case TIZ_PWR9:
                case TIZ_PWR10:
                case PIONEER_PM_EFFICIENCY:
                    return POWER;

                case POWER_BIKE:
                case POWER_03S:
                case POWER_05S:
                case POWER_20S:
                case POWER_30S:
                case POWER_60S:
                case POWER_05M:
                case POWER_20M:
                case POWER_30M:
                case POWER_60M:
                case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
                case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
                case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
                case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
                case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
                case POWER_BIKE_LEFT:
                case POWER_BIKE_LEFT_PERC:
                case POWER_BIKE_LR_BALANCE:
                case POWER_BIKE_LR_BALANCE_LEFT_KNOWN:
                case POWER_BIKE_LR_BALANCE_03S:
                case POWER_BIKE_LR_BALANCE_05S:
                case POWER_BIKE_LR_BALANCE_20S:
                case POWER_BIKE_LR_BALANCE_30S:
                case POWER_BIKE_RIGHT:
                case POWER_BIKE_RIGHT_PERC:
                case POWER_BIKE_NP:
                case POWER_BIKE_IF:
                case POWER_BIKE_TSS:
                case POWER_BIKE_VI:
                case POWER_BIKE_PERCENT_FTP:
                case POWER_BIKE_03S_PERCENT_FTP:
                case POWER_BIKE_05S_PERCENT_FTP:
                case POWER_BIKE_20S_PERCENT_FTP:
                case POWER_BIKE_30S_PERCENT_FTP:
                case TORQUE_BIKE:
                case TORQUE_BIKE_03S:
                case TORQUE_BIKE_05S:
                case TORQUE_BIKE_20S:
                case TORQUE_BIKE_30S:
                case WORK_BIKE:
                case POWER_RUN_RSS:
                // Speed and distance derived from power are grouped with bike power, so they come
                // from the same processor as POWER_BIKE.
                case SPEED_PWR:
                case DISTANCE_PWR:
                    return POWER_BIKE;

                case POWER_RUN:
                case WORK_RUN:
                case POWER_RUN_PERCENT_CP:
                case POWER_RUN_03S_PERCENT_CP:
                case POWER_RUN_05S_PERCENT_CP:
                case POWER_RUN_20S_PERCENT_CP:
                case POWER_RUN_30S_PERCENT_CP:

                case LEG_SPRING_STIFFNESS:
                case RUNNING_EFFECTIVENESS:
                case FORM_POWER:
                case AIR_POWER:
                    return POWER_RUN;

                // HEARTRATE ///////////////////////////////////////////////////////////
                case HEARTRATE:
                case HEART_BEATS:
                case TIZ_HR1:
                case TIZ_HR2:
                case TIZ_HR3:
                case TIZ_HR4:
                case TIZ_HR5:
                case TIZ_HR6:
                case TIZ_HR7:
                case TIZ_HR8:
                case TIZ_HR9:
                case TIZ_HR10:
                case TIZ_HR_BURN:
                case TIZ_HR_BURST:
                case BB_ZONE:
                case HEARTRATE_ZONE:
                case HEARTRATE_PERC:
                    return HEART;

                case TEMPERATURE:
                    return TEMPERATURE;

                case CORE_BODY_TEMP:
                case SKIN_TEMP:
                    return CORE_BODY_TEMP;

                // HEMOGLOBIN ///////////////////////////////////////////////////////////
                case HEMOGLOBIN_SATURATED_PERCENT:
                    return HEMOGLOBIN_SATURATION;

                case HEMOGLOBIN_TOTAL_CONCENTRATION:
                    return HEMOGLOBIN_CONCENTRATION;

                ///////////////////////////////////////////////////////////////////
                case TYRE_PRESSURE_FRONT:
                case TYRE_PRESSURE_FRONT_OK:
                    return TYRE_PRESSURE_FRONT;
                case TYRE_PRESSURE_REAR:
                case TYRE_PRESSURE_REAR_OK:
                    return TYRE_PRESSURE_REAR;

                case LEV_TRAVEL_ASSIST_LEVEL:
                case LEV_REMAINING_RANGE_M:
                case LEV_BATTERY_0_PERC:
                case LEV_BATTERY_1_PERC:
                    return LEV;

                case TREADMILL_INCLINE_LEFT_RIGHT:
                case TREADMILL_INCLINE_UP_DOWN:
                case TREADMILL_ESTOP_MODE_ENABLED:
                case TREADMILL_FREE_RUN_MODE_ENABLED:
                case TREADMILL_TERRAIN_MODE_ENABLED:
                    return TREADMILL;

                // location ///////////////////////////////////////////////////////////////
                case LAT:
                case LON:
                case HOR_ACC:
                case HEADING:
                    return LOCATION;
                case LAT_GPS:
                case LON_GPS:
                case HOR_ACC_GPS:
                case HEADING_GPS:
                    return LOCATION_GPS;
                case LAT_ROUTE:
                case LON_ROUTE:
                case HOR_ACC_ROUTE:
                case HEADING_ROUTE:
                    return LOCATION_ROUTE;

                ///////////////////////////////////////////////////////////////////
                case DURATION_ACTIVE:
                case DURATION_SWIM_ACTIVE:
                case DURATION_SWIM_IDLE:
                case SEGMENT_DURATION_ACTIVE:
                case SEGMENT_DURATION_ESTIMATED:
                case SEGMENT_DURATION_TARGET:
                case SEGMENT_AHEAD_BEHIND_TIME:
                case SEGMENT_DISTANCE_REMAINING:
                case CLIMB_DURATION_ACTIVE:
                case CLIMB_ASCENT_REMAINING:
                case CLIMB_DISTANCE_REMAINING:
                case CLIMB_DURATION_REMAINING_ESTIMATED:

                case ROUTE_TARGET_POWER:
                case ROUTE_TARGET_SPEED:
                case ROUTE_DISTANCE_NEXT_COURSE_POINT:
                case ROUTE_DISTANCE_REMAINING:
                case DURATION_PAUSED:
                case DURATION_TOTAL:
                case SESSION_INDEX:
                case LAP_INDEX:
                case LENGTH_INDEX:
                case TIME:
                case BATTERY_LOCAL:
                case BATTERY_REMOTE:
                case BATTERY_WATCH:
                case KICKR_ERG:
                case KICKR_LVL:
                case KICKR_RES:
                case KICKR_MODE:
                case WORKOUT_TYPE:
                case WORKOUT_STATE:

                case RELATIVE_EFFORT:

                case PLAN_TARGET_POWER_LO:
                case PLAN_TARGET_POWER_HI:
                case PLAN_TARGET_CADENCE_LO:
                case PLAN_TARGET_CADENCE_HI:
                case PLAN_TARGET_HEARTRATE_LO:
                case PLAN_TARGET_HEARTRATE_HI:
                case PLAN_TARGET_RPE_LOW:
                case PLAN_TARGET_RPE_HIGH:
                case PLAN_INTERVAL_DURATION_REMAINING:
                case PLAN_INTERVAL_DURATION:
                case PLAN_INTERVAL_DISTANCE_REMAINING:
                case PLAN_INTERVAL_DISTANCE:

                case PLAN_WORKOUT_DURATION_REMAINING:
                case PLAN_WORKOUT_DURATION:
                case PLAN_WORKOUT_DISTANCE:
                case PLAN_WORKOUT_DISTANCE_REMAINING:

                case PLAN_INTERVAL_INDEX:
                case PLAN_INTERVAL_COUNT:
                case LENGTH_ACTIVE_INDEX:
                case SWIM_STROKE_RATE:
                case SWIM_STROKES:
                case LENGTH_IDLE_INDEX:
                case GLUCOSE:
                case TIZ_TAL_1:
                case TIZ_TAL_2:
                case TIZ_TAL_3:
                case TIZ_TAL_4:
                case TIZ_TAL_5:
                case TIZ_TAL_6:
                case TIZ_TAL_7:
                case TIZ_TAL_8:

                case SPEED_SWIM:
                case DISTANCE_SWIM:

                case SUMMARY_CLOUD_ID:
                case GLUCOSE_RATE:
                case PLAN_TARGET_4DP_TYPE:
                case SWIM_STROKE_TYPE:

                case ROUTE_ASCENT_REMAINING:
                case POWER_RUN_IF:
                case POWER_RUN_VI:
                case CLIMB_ASCENT_TOTAL:
                case CLIMB_GRADE_AVG:
                case CLIMB_GRADE_REMAINING:
                case CLIMB_ELEVATION_MAX:
                case WIND_SPEED:
                case WIND_AIR_SPEED:
                case WIND_ADJUSTED_SPEED:
                case WIND_GRADE_POWER_RATIO:
                case TIZ_HEADWIND:
                case TIZ_TAILWIND:
                case TIZ_HEADWIND_MAX:
                case TIZ_TAILWIND_MAX:
                case WIND_ZONE:
                case TIZ_WIND_0:
                case TIZ_WIND_1:
                case TIZ_WIND_2:
                case TIZ_WIND_3:
                case TIZ_WIND_4:
                    // These types have no processor group yet; the assertion is logged, and ACCEL
                    // is returned so that getPreferred still performs a map lookup instead of
                    // failing.
                    Log.assert_(cdt + " not available from a preferred processor (yet)");
                    return ACCEL;
            }

            // Reached for any data type not listed above, since the switch has no default branch.
            Log.assert_(cdt);
            return ACCEL;
        }
    }

    /**
     * Holds every piece of mutable state, so one lock guards it all; each read and write
     * synchronizes on the single ML instance.
     */
    private static class MustLock {

        /**
         * Set by refreshSoon and cleared by onPoll once refresh has run. Many requests between two
         * polls therefore collapse into one refresh.
         */
        boolean refreshNeeded;

        /**
         * Has no entry for a group when no processor qualified in the last refresh. EnumMap
         * iterates in enum declaration order, which fixes the key order that toJson writes.
         */
        final Map<StdDataGroup, StdProcessor> preferredProcessors = new EnumMap<StdDataGroup, StdProcessor>(StdDataGroup.class);

        /**
         * Newest first, because register inserts at index 0. findBestProcessor scans in this
         * order, so among equally good candidates for the same definition, the most recently
         * registered processor wins.
         */
        final Array<StdProcessor> allProcessors = new Array<StdProcessor>();

    }

    private final MustLock ML = new MustLock();

    /**
     * Reacts only to preferred-sensor-id settings and ignores every other config type. It never
     * refreshes directly; it only flags a refresh that happens on the next poll.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String profileGuid, int profileVersion, StdCfgType cfgType, String sValue) {
            switch (cfgType) {
                case PREFERRED_SENSOR_ID_CADENCE:
                case PREFERRED_SENSOR_ID_BIKE_LIGHT:
                case PREFERRED_SENSOR_ID_HEARTRATE:
                case PREFERRED_SENSOR_ID_POWER:
                case PREFERRED_SENSOR_ID_SPEED:
                case PREFERRED_SENSOR_ID_TRAINER_CONTROL:
                    refreshSoon(cfgType + "-changed");
                    break;
                default:
                    break;
            }
        }
    };

    public StdPreferredProcessors(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    protected String TAG() {
        return TAG;
    }

    //////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        // The listener receives config changes only between this start and the stop in onStop.
        mStdCfgManagerListener.start(getContext());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mStdCfgManagerListener.stop();
    }

    //////////////////////////////////////////////////////////////
    // API
    //////////////////////////////////////////////////////////////

    public StdProcessor getPreferred(CruxDataType cdt) {
        // Mapping to a group touches no shared state, so it runs before taking the lock. The
        // result is null when the last refresh found no processor for that group.
        StdDataGroup cdg = StdDataGroup.fromCruxDataType(cdt);
        synchronized (ML) {
            return ML.preferredProcessors.get(cdg);
        }
    }

    /**
     * pr must be non-null because it is dereferenced. The result is false when no processor is
     * preferred for the group, since equals(null) returns false under the equals contract.
     */
    public boolean isPreferred(CruxDataType cdt, StdProcessor pr) {
        StdProcessor preferred = getPreferred(cdt);
        return pr.equals(preferred);
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        synchronized (ML) {
            // Refreshes on request, and also every tenth poll as a safety net. With pollCount 20
            // it refreshes even when no flag is set; with 23 and no flag it does nothing. The lock
            // stays held across refresh and the flag reset, so a refreshSoon from another thread
            // waits and then sets the flag again for the next poll, instead of being lost.
            if (ML.refreshNeeded || (pollCount % 10) == 0) {
                refresh();
                ML.refreshNeeded = false;
            }
        }
    }

    /**
     * Only records the request; the preferred map stays as it is until the next onPoll.
     */
    public void refreshSoon(String reason) {
        Log.v(TAG, "refreshSoon [" + reason + "]");
        synchronized (ML) {
            ML.refreshNeeded = true;
        }
    }

    public void register(StdProcessor processor) {
        synchronized (ML) {
            // Registering the same processor twice is ignored, so the list holds no duplicates.
            if (ML.allProcessors.contains(processor)) {
                return;
            }
            Log.d(TAG, "register", processor);
            // Front insertion gives the newest processor priority over older ones with the same
            // value state for the same definition.
            ML.allProcessors.add(0, processor);
            // Called while ML is already held; Java monitors are reentrant, so the nested
            // synchronized in refreshSoon does not block.
            refreshSoon("register-" + toString(processor));
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean deep) throws IOException {
        super.toJson(writer, deep);

        // Writes one "preferred" object mapping each group name to the sensor id and short name of
        // its processor. Groups without a processor are absent, not written as "-".
        synchronized (ML) {
            writer.beginObject("preferred");

            for (Map.Entry<StdDataGroup, StdProcessor> group : ML.preferredProcessors.entrySet()) {
                StdDataGroup cdg = group.getKey();
                StdProcessor processor = group.getValue();

                writer.put(cdg.name(), toString(processor));
            }

            writer.endObject();
        }
    }

    public void unregister(StdProcessor processor) {
        synchronized (ML) {
            // Only the registration list changes here. getPreferred may keep returning the removed
            // processor until the next poll runs refresh.
            if (ML.allProcessors.remove(processor)) {
                Log.d(TAG, "unregister", processor, "removed");
                refreshSoon("unregister-" + toString(processor));
            } else {
                Log.e(TAG, "unregister", processor, "not found");
            }
        }
    }

    //////////////////////////////////////////////////////////////
    // INTERNAL
    //////////////////////////////////////////////////////////////

    @SuppressWarnings("deprecation")
    private StdProcessor findBestProcessor(StdDataGroup cdg, Array<StdProcessor> processors, int profileId, int workoutType) {
        // Chooses, per group, the candidate definitions in priority order and, where relevant, the
        // preferred sensor id from the given profile; -1 means no preferred sensor. Outdoor SPEED
        // tries SPEED_BIKE, then SPEED_GPS, SPEED_RUN and SPEED. Indoor SPEED puts SPEED_PWR first
        // and leaves out GPS speed.
        switch (cdg) {
            case SPEED: {
                int prefSensorIdSpeed = StdCfgProfile.getPreferredSensorIdSpeed(null, profileId);

                boolean outdoor = CruxWorkoutType_.is_outdoor(workoutType);

                if (outdoor) {
                    return findBestProcessor(cdg, processors, prefSensorIdSpeed, CruxDefn.SPEED_BIKE, CruxDefn.SPEED_GPS,
                            CruxDefn.SPEED_RUN, CruxDefn.SPEED);
                } else {
                    return findBestProcessor(cdg, processors, prefSensorIdSpeed, CruxDefn.SPEED_PWR, CruxDefn.SPEED_BIKE,
                            CruxDefn.SPEED_RUN, CruxDefn.SPEED);
                }
            }
            case CADENCE: {
                int prefSensorIdCadence = StdCfgProfile.getPreferredSensorIdCadence(null, profileId);
                return findBestProcessor(cdg, processors, prefSensorIdCadence, CruxDefn.CADENCE_BIKE, CruxDefn.CADENCE_RUN,
                        CruxDefn.CADENCE);
            }
            case POWER: {
                int prefSensorIdPower = StdCfgProfile.getPreferredSensorIdPower(null, profileId);
                return findBestProcessor(cdg, processors, prefSensorIdPower, CruxDefn.POWER_BIKE, CruxDefn.POWER);
            }
            case LOCATION: {
                boolean outdoor = CruxWorkoutType_.is_outdoor(workoutType);
                if (outdoor) {
                    return findBestProcessor(cdg, processors, -1, CruxDefn.LAT_GPS);
                } else {
                    return findBestProcessor(cdg, processors, -1, CruxDefn.LAT_ROUTE);
                }
            }
            case CALORIES: {
                // Bike workouts rank power-based calorie rate first and honour the preferred power
                // sensor; all other workout types rank heart-rate-based calories first and honour
                // the preferred heart-rate sensor.
                if (CruxWorkoutType_.is_bike(workoutType)) {
                    int prefSensorIdPower = StdCfgProfile.getPreferredSensorIdPower(null, profileId);
                    return findBestProcessor(cdg, processors, prefSensorIdPower, CruxDefn.CALORIE_RATE_PWR, CruxDefn.CALORIE_RATE_HR,
                            CruxDefn.CALORIE_RATE);
                } else {
                    int prefSensorIdHR = StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId);
                    return findBestProcessor(cdg, processors, prefSensorIdHR, CruxDefn.CALORIE_RATE_HR, CruxDefn.CALORIE_RATE_PWR,
                            CruxDefn.CALORIE_RATE);
                }
            }
            case ELEVATION: {
                boolean outdoor = CruxWorkoutType_.is_outdoor(workoutType);
                if (outdoor) {
                    // Outdoors with barometric elevation enabled, the first barometric elevation
                    // processor in the list is returned whatever the state of its values, even
                    // before it has produced any. The ranked search below runs only when none is
                    // registered or the feature is off.
                    if (StdElevationProcessorBarom.isEnabled()) {
                        for (StdProcessor processor : processors) {
                            if (processor instanceof StdElevationProcessorBarom) {
                                return processor; // Pre-empt all barometer
                            }
                        }
                    }
                    return findBestProcessor(cdg, processors, -1, CruxDefn.ELEVATION_BAROM, CruxDefn.ELEVATION_GPS,
                            CruxDefn.ELEVATION);
                } else {
                    return findBestProcessor(cdg, processors, -1, CruxDefn.ELEVATION_ROUTE, CruxDefn.ELEVATION);
                }
            }
            case GRADE: {
                boolean outdoor = CruxWorkoutType_.is_outdoor(workoutType);
                if (outdoor) {
                    // Same barometer pre-emption as ELEVATION, so grade and elevation come from
                    // the same barometric processor when it is present.
                    if (StdElevationProcessorBarom.isEnabled()) {
                        for (StdProcessor processor : processors) {
                            if (processor instanceof StdElevationProcessorBarom) {
                                return processor; // Pre-empt all barometer
                            }
                        }
                    }
                    return findBestProcessor(cdg, processors, -1, CruxDefn.GRADE_BAROM, CruxDefn.GRADE_GPS, CruxDefn.GRADE);
                } else {
                    return findBestProcessor(cdg, processors, -1, CruxDefn.GRADE_ROUTE, CruxDefn.GRADE);
                }
            }
            case HEART: {
                int prefSensorIdHR = StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId);
                // Uses only the instant heart-rate definition, but unlike the default branch it
                // lets the profile's preferred heart-rate sensor win.
                return findBestProcessor(cdg, processors, prefSensorIdHR, CruxDefn.instant(cdg.getPrimaryCruxDataType()));
            }
            case POWER_BIKE: {
                int prefSensorIdPower = StdCfgProfile.getPreferredSensorIdPower(null, profileId);
                return findBestProcessor(cdg, processors, prefSensorIdPower, CruxDefn.POWER_BIKE);
            }
            case POWER_RUN: {
                int prefSensorIdPower = StdCfgProfile.getPreferredSensorIdPower(null, profileId);
                // Run power falls back to generic POWER values, whereas bike power accepts only
                // POWER_BIKE.
                return findBestProcessor(cdg, processors, prefSensorIdPower, CruxDefn.POWER_RUN, CruxDefn.POWER);
            }
            default:
                // Every other group searches only the instant definition of its primary type, with
                // no sensor preference. For example, TEMPERATURE picks the first processor with a
                // fresh TEMPERATURE value.
                return findBestProcessor(cdg, processors, -1, CruxDefn.instant(cdg.getPrimaryCruxDataType()));
        }
    }

    private void refresh() {
        // Profile id and workout type are read once per refresh, so every group is ranked against
        // the same settings.
        int selectedProfileId = StdCfgProfile.getSelectedProfileId(null);
        int estimatedWorkoutType = StdCfgProfile.getWorkoutType(null, null);

        LogTable logTable = new LogTable("CDT", "Owner", "OldOwner");

        synchronized (ML) {
            // Visits every group, including those no processor serves, so groups whose processor
            // has gone are removed from the map.
            for (StdDataGroup cdg : StdDataGroup.VALUES) {
                StdProcessor processor = findBestProcessor(cdg, ML.allProcessors, selectedProfileId, estimatedWorkoutType);

                StdProcessor oldProcessor;

                if (processor != null) {
                    // put and remove both return the previous mapping, which the change log below
                    // uses.
                    oldProcessor = ML.preferredProcessors.put(cdg, processor);
                } else {
                    oldProcessor = ML.preferredProcessors.remove(cdg);
                }

                // An unchanged choice clears the old value, so the table's OldOwner column shows
                // "-" for it and names a processor only when ownership moved.
                if (Objects.equals(processor, oldProcessor)) {
                    oldProcessor = null;
                }

                // Groups that neither have nor had a processor are left out, which keeps the table
                // to groups that matter.
                if ((processor != null) || (oldProcessor != null)) {
                    logTable.addRow(cdg, toString(processor), toString(oldProcessor));
                }
            }
        }

        logTable.sort().log(TAG, "refresh");
    }

    /**
     * Scans definitions in the order given, and for each one every processor in list order. Two
     * cases return at once: a fresh value when there is no preferred sensor, or a fresh value from
     * the preferred sensor. Otherwise it remembers the first fresh, first known and first sourced
     * match, and after the full scan returns them in that order, or null. Example, with cdfs
     * POWER_BIKE then POWER and preferred sensor 7: processor A (sensor 3) has a fresh POWER_BIKE
     * value, and B (sensor 7) has only a fresh POWER value. A becomes the fresh candidate, then B
     * is returned when POWER is scanned.
     */
    private static StdProcessor findBestProcessor(StdDataGroup cdg, Array<StdProcessor> processors, int preferredSensorId,
            CruxDefn... cdfs) {
        final String prefix = "findBestProcessor [" + cdg + "]";

        StdProcessor freshPreferred = null;
        StdProcessor freshCandidate = null;
        StdProcessor knownCandidate = null;
        StdProcessor sourcedCandidate = null;

        for (CruxDefn cdf : cdfs) {
            for (StdProcessor processor : processors) {
                // A null value means the processor does not provide this definition, and it is not
                // counted at all.
                StdValue value = processor.getValue(cdf);
                if (value != null) {
                    // Idle fitness equipment is skipped even when its value is fresh, so an idle
                    // trainer or treadmill cannot hold a group.
                    if ((processor instanceof StdCruxCapabilityProcessor) && ((StdCruxCapabilityProcessor) processor).isIdleFitnessEquipment()) {
                        Log.v(TAG, prefix, "ignore idle", toString(processor));
                        continue;
                    }

                    if (value.isFresh()) {
                        // With no preferred sensor, the first fresh value ends the search, so
                        // definition priority and then registration order decide.
                        if (preferredSensorId < 0) {
                            Log.v(TAG, prefix, "using fresh", toString(processor), toString(value), "prefSensorId=" + preferredSensorId);
                            return processor;
                        }

                        if (preferredSensorId == processor.getSensorId()) {
                            freshPreferred = processor;
                            Log.v(TAG, prefix, "using fresh", toString(processor), toString(value), "prefSensorId=" + preferredSensorId);
                            return freshPreferred;
                        }

                        // Only the first fresh value seen is kept. Because tiers are compared
                        // after the whole scan, a fresh value from a lower-priority definition
                        // still beats a known value from a higher-priority one.
                        if (freshCandidate == null) {
                            freshCandidate = processor;
                        }

                        Log.v(TAG, prefix, "fresh candidate", toString(processor), toString(value));

                    } else if (value.isKnown()) {
                        if (knownCandidate == null) {
                            knownCandidate = processor;
                        }
                        Log.v(TAG, prefix, "known candidate", toString(processor), toString(value));

                    } else if (value.isSourced()) {
                        if (sourcedCandidate == null) {
                            sourcedCandidate = processor;
                        }
                        Log.v(TAG, prefix, "sourced candidate", toString(processor), toString(value));
                    }
                }
            }
        }

        if (freshCandidate != null) {
            Log.v(TAG, prefix, "using fresh", toString(freshCandidate));
            return freshCandidate;
        }

        if (knownCandidate != null) {
            Log.v(TAG, prefix, "using known", toString(knownCandidate));
            return knownCandidate;
        }

        if (sourcedCandidate != null) {
            Log.v(TAG, prefix, "using sourced", toString(sourcedCandidate));
            return sourcedCandidate;
        }

        return null;
    }

    private static String toString(StdProcessor processor) {
        // Builds a short log label of the form sensorId:name with "Std", "Processor" and
        // "Capability" removed, or "-" for null. A processor with sensor id 5 whose toString is
        // "StdHrCapabilityProcessor" becomes "5:Hr". replaceAll takes a regex, and these words
        // contain no special characters.
        return processor != null ? ((processor.getSensorId() + ":" + processor).replaceAll("Std", "").replaceAll("Processor", "")
                .replaceAll("Capability", "")) : "-";
    }

    /**
     * Formats a value as [TYPE=number] for verbose logs, and returns "null" for a missing value.
     */
    private static String toString(StdValue value) {
        if (value == null) {
            return "null";
        } else {

            Double dValue = value.getValue();
            // The cast truncates toward zero, so 142.7 prints as 142. Java maps NaN to 0 and
            // clamps values beyond the int range; a null reading prints as "null".
            Object oValue = (dValue != null) ? (int) (dValue + 0) : "null";

            @SuppressWarnings("UnnecessaryLocalVariable")
            String sValue = "[" + value.getCruxDefn().getCruxDataType()
                    + "="
                    + oValue
                    + "]";
            return sValue;
        }
    }

    //////////////////////////////////////////////////////////////
    // Static Stuff
    //////////////////////////////////////////////////////////////

    private static StdPreferredProcessors sInstance;

    /**
     * Fetches the app-managed instance on first use and caches it. Class-level synchronization
     * keeps concurrent first calls from racing on the cache.
     */
    public static synchronized StdPreferredProcessors get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPreferredProcessors.class);
        }
        return sInstance;
    }

    public static synchronized void initForUnitTest(Context context) {
        // Keeps an existing instance, prefers one already managed by StdApp, and only when neither
        // exists constructs one directly from the given context.
        if (sInstance == null && (sInstance = StdApp.optManager(StdPreferredProcessors.class)) == null) {
            sInstance = new StdPreferredProcessors(context);
        }
    }

}
