/*
 * Answers value requests for a data definition by sending each one to the manager that owns its
 * data type. getValue splits on averaging type. Instant values come from the clock, the battery,
 * or the kickr, session, effort, route, plan or sensor managers. Averaged values come from the
 * session manager, except a set of zone, power and balance types that fall back to the sensor
 * manager when no session is live.
 */
package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.BatteryHelper;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.kickr.StdKickrManager;
import com.ralrevio.support.plan.StdPlanManager;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.segments.StdEffortManager;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

public class StdDefnRequestRouter implements StdValue.IStdValueProvider {

    /**
     * Held only to read the local battery level.
     */
    private final Context mContext;

    public StdDefnRequestRouter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public final StdValue getValue(CruxDefn defn) {
        // Example: a definition with averaging type NONE goes to getValueInstant; any other
        // averaging type goes to getValuePeriod.
        return (defn.getCruxAvgType() == CruxAvgType.NONE) ? getValueInstant(defn) : getValuePeriod(defn);
    }

    @NonNull
    protected StdValue getValueInstant(CruxDefn defn) {
        switch (defn.getCruxDataType()) {

            case TIME: {
                // The same instant serves as both the sample time and the value, so the reading
                // and its timestamp agree.
                long now = TimeInstant.nowMs();
                return StdValue.Known(defn, now, now);
            }

            case BATTERY_WATCH:
            case BATTERY_REMOTE: {
                // Watch and remote battery levels are never sourced by this router.
                return StdValue.NotSourced(defn);
            }

            case BATTERY_LOCAL: {
                // The int cast drops any fraction, so a reading of 87.6 percent reports 87.
                int batteryPercent = (int) BatteryHelper.getBatteryPercent(mContext);
                return StdValue.Known(defn, TimeInstant.nowMs(), batteryPercent);
            }

            case KICKR_ERG:
            case KICKR_MODE:
            case KICKR_LVL:
            case KICKR_RES: {
                // opt can return null when there is no kickr manager, and the request then yields
                // NotSourced instead of failing; the route case below works the same way.
                StdKickrManager kickrManager = StdKickrManager.opt();
                return (kickrManager != null) ? kickrManager.getValue(defn) : StdValue.NotSourced(defn);
            }

            case WORKOUT_TYPE:
            case WORKOUT_STATE:
                return StdSessionManager.get().getValue(defn);

            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DISTANCE_REMAINING:
            case SEGMENT_DURATION_ESTIMATED:
            case CLIMB_DURATION_ACTIVE:
            case CLIMB_ASCENT_REMAINING:
            case CLIMB_DISTANCE_REMAINING:
            case CLIMB_DURATION_REMAINING_ESTIMATED:
            case CLIMB_ASCENT_TOTAL:
            case CLIMB_GRADE_AVG:
            case CLIMB_GRADE_REMAINING:
            case CLIMB_ELEVATION_MAX:
                return StdEffortManager.get().getValue(defn);

            case ROUTE_TARGET_POWER:
            case ROUTE_TARGET_SPEED:
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case ROUTE_ASCENT_REMAINING: {
                StdRouteManager manager = StdRouteManager.opt();
                return manager != null ? manager.getValue(defn) : StdValue.NotSourced(defn);
            }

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
            case PLAN_TARGET_4DP_TYPE:
                return StdPlanManager.get().getValue(defn);

            // Every other instant type, sensor data among them, is answered by the sensor manager.
            default:
                return StdSensorManager.get().getValue(defn);
        }
    }

    @NonNull
    protected StdValue getValuePeriod(CruxDefn defn) {
        switch (defn.getCruxDataType()) {

            // THESE ARE FROM STDSENSORMANAGER BECAUSE EVERYTHING IS SENSOR BASED BY DEFAULT BUT THEY USE SESSION IF A SESSION IS LIVE
            case HEARTRATE_ZONE:
            case PWR_ZONE:
            case SPD_ZONE:
            case HEARTRATE_PERC:
            case CALORIE_RATE:
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S: {
                // Example: POWER_30S with no live session is answered by the sensor manager; once
                // a session is live, the session manager answers it.
                StdSessionManager std = StdSessionManager.get();
                return std.isLive() ? std.getValue(defn) : StdSensorManager.get().getValue(defn);
            }

            // Every other averaged type comes from the session manager, even when no session is
            // live.
            default:
                return StdSessionManager.get().getValue(defn);
        }
    }

}
