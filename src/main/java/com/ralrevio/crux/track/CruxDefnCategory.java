/*
 * Puts every CruxDefnType into one of a few categories, using NONE for types that belong to none
 * of them. fromDefn holds the whole mapping in one switch, and contains and fromDefnArray both go
 * through it, so moving a case changes the category for every caller at once. A CruxDefnType that
 * has no case falls out of the switch, is logged by name and is treated as NONE, so a new type is
 * only grouped once a case is added for it.
 */
package com.ralrevio.crux.track;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.util.EnumSet;
import java.util.Set;

/**
 * NONE is returned both for types listed explicitly under no category and for types missing from
 * the switch, so the result alone can't tell these two apart.
 */
public enum CruxDefnCategory {
    HEART,
    CADENCE,
    POWER,
    GEAR_SELECTION,
    MUSCLE_OXYGEN, 
    PLANNED_WORKOUT,
    TYRE_PRESSURE, 
    NONE;
    
    /**
     * True when fromDefn puts the type in this category; for example POWER.contains(TORQUE_BIKE)
     * and NONE.contains(SPEED) are true, while HEART.contains(CADENCE) is false.
     */
    public boolean contains(@NonNull CruxDefnType cruxDefnType) {
        return fromDefn(cruxDefnType) == this;
    }
    
    @NonNull
    public static Set<CruxDefnCategory> fromDefnArray(@NonNull Set<CruxDefnType> cruxDefnTypes) {
        // An EnumSet keeps one entry per category however many input types share it, and iterates
        // in declaration order; for example {SPEED, CADENCE, CADENCE_MAX} gives {CADENCE, NONE},
        // and an empty input gives an empty set.
        Set<CruxDefnCategory> cruxDefnCategories = EnumSet.noneOf(CruxDefnCategory.class);
        for (CruxDefnType cruxDefnType : cruxDefnTypes) {
            // NONE is added like any other category, so the result holds NONE whenever at least
            // one input type maps to it.
            cruxDefnCategories.add(fromDefn(cruxDefnType));
        }
        return cruxDefnCategories;
    }
    
    @NonNull
    public static CruxDefnCategory fromDefn(@NonNull CruxDefnType cruxDefnType) {
        // Switching on a null enum throws NullPointerException, so the NonNull contract on the
        // argument must hold here.
        switch (cruxDefnType) {
            case CADENCE:
            case CADENCE_AVG:
            case CADENCE_LAP_AVG:
            case CADENCE_LAST_LAP_AVG:
            case CADENCE_LAP_MAX:
            case CADENCE_MAX:
                return CADENCE;
            
            case HEARTRATE:
            case HEARTRATE_AVG:
            case HEARTRATE_LAP_AVG:
            case HEARTRATE_LAST_LAP_AVG:
            case HEARTRATE_LAP_MAX:
            case HEARTRATE_MAX:
            case HEARTRATE_PERC:
            case HEARTRATE_ZONE:
            case HEARTRATE_TIZ_VISUAL:
            // CALORIES and CALORIE_RATE are grouped with heart rate rather than getting a category
            // of their own.
            case CALORIES:
            case CALORIE_RATE: 
                return HEART;

            case POWER_03S:
            case POWER_03S_MAX:
            case POWER_05S:
            case POWER_05S_MAX:
            case POWER_20S:
            case POWER_20S_MAX:
            case POWER_30S:
            case POWER_30S_MAX:
            case POWER_60S:
            case POWER_60S_MAX:
            case POWER_05M:
            case POWER_05M_MAX:
            case POWER_20M:
            case POWER_20M_MAX:
            case POWER_30M:
            case POWER_30M_MAX:
            case POWER_60M:
            case POWER_60M_MAX:
            case POWER_AVG:
            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_AVG:
            case POWER_BIKE_LR_BALANCE_LAP_AVG:
            case POWER_BIKE_LR_BALANCE_LAST_LAP_AVG:
            case POWER_BIKE_PEDAL_SMOOTHNESS:
            case POWER_BIKE_PEDAL_SMOOTHNESS_AVG:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG:
            case POWER_BIKE_TORQUE_EFFECTIVENESS:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_AVG:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG:
            case POWER_CMP_AVG:
            case POWER_CMP_LAP_AVG:
            case POWER_BIKE_IF:
            // POWER_KICKR counts as a power type, while KICKR_ERG, KICKR_LVL and KICKR_RES further
            // down fall under NONE.
            case POWER_KICKR:
            case POWER_LAP_AVG:
            case POWER_LAP_MAX:
            case POWER_LAST_LAP_AVG:
            case POWER_MAX:
            case POWER_BIKE_NP:
            case POWER_BIKE_NP_LAP:
            case POWER_BIKE_NP_LAST_LAP:
            case POWER_TO_WEIGHT:
            case POWER_TO_WEIGHT_AVG:
            case POWER_TO_WEIGHT_LAP_AVG:
            case POWER_TO_WEIGHT_LAST_LAP_AVG:
            case POWER_BIKE_TSS:
            case POWER_BIKE_VI:
            case TORQUE_BIKE:
            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_AVG:
            case TORQUE_BIKE_LAP_AVG:
            case TORQUE_BIKE_LAST_LAP_AVG:
            case MECHANICAL_WORK_BIKE:
            // POWER_ZONE and POWER_TIZ_VISUAL belong to POWER, but the per-zone TIZ_PWR1 to
            // TIZ_PWR8 types are listed under NONE.
            case POWER_ZONE:            
            case POWER_TIZ_VISUAL:
            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_PERCENT_FTP_AVG:
            case POWER_BIKE_PERCENT_FTP_LAP:
            case POWER_BIKE_PERCENT_FTP_LAST_LAP:
                return POWER;

            case GEAR_SELECTION_NUMBER:
            case GEAR_SELECTION_NUMBER_WITH_TOTAL:
            case GEAR_SELECTION_NUMBER_VISUAL:
            case GEAR_SELECTION_RATIO_NUMBER_OF_TEETH:
            case GEAR_SELECTION_NUMBER_FRONT:
            case GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL:
            case GEAR_SELECTION_NUMBER_REAR:
            case GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL:
                return GEAR_SELECTION;

            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG:
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX:
            case MUSCLE_OXYGEN_SATURATED_PERCENT:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_MIN:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_AVG:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_MAX:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG:
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX:
                return MUSCLE_OXYGEN;

            case PLAN_INTERVAL_REMAINING:
            case PLAN_INTERVAL_COUNT:
            case PLAN_WORKOUT_REMAINING:
            // Plan targets for cadence, heart rate and power stay in PLANNED_WORKOUT rather than
            // CADENCE, HEART or POWER, and ROUTE_TARGET_POWER further down is NONE.
            case PLAN_TARGET_CADENCE:
            case PLAN_TARGET_HEARTRATE:
            case PLAN_TARGET_POWER:
                return PLANNED_WORKOUT;
                
            // The one tyre pressure type maps to its own category, the only category with a single
            // member.
            case TYRE_PRESSURE:
                return TYRE_PRESSURE;
                
            // These types are listed on purpose so they return NONE without triggering the
            // unexpected-name log after the switch.
            case ASCENT:
            case ASCENT_LAP:
            case ASCENT_LAST_LAP:
            case BATTERY_LOCAL:
            case BATTERY_REMOTE:
            case DESCENT:
            case DESCENT_LAP:
            case DESCENT_LAST_LAP:
            case DISTANCE:
            case DISTANCE_LAP:
            case DISTANCE_LAST_LAP:
            case DURATION_ACTIVE:
            case DURATION_ACTIVE_BEST:
            case DURATION_ACTIVE_LAP:
            case DURATION_ACTIVE_LAST:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DURATION_ESTIMATED: 
            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_DISTANCE_REMAINING:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case DURATION_PAUSED:
            case DURATION_TOTAL:
            case ELEVATION:
            case ELEVATION_MAX:
            case ELEVATION_MIN:
            case GRADE:
            case GRADE_AVG:
            case GRADE_LAP_AVG:
            case GRADE_LAST_LAP_AVG:
            case HEADING_GPS:
            case HOR_ACC_GPS:
            case KICKR_ERG:
            case KICKR_LVL:
            case KICKR_RES:
            case ROUTE_TARGET_POWER:
            case ROUTE_TARGET_SPEED:
            case LAP_NUMBER:
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case SPEED:
            case SPEED_AVG:
            case SPEED_BEST_AVG:
            case SPEED_CMP_AVG:
            case SPEED_CMP_LAP_AVG:
            case SPEED_LAP_AVG:
            case SPEED_LAP_MAX:
            case SPEED_LAST_LAP_AVG:
            case SPEED_MAX:
            case GAP:
            case GAP_AVG:
            case GAP_LAP_AVG:
            case GAP_LAST_LAP_AVG:
            case START_TIME:
            case TEMPERATURE:
            case TEMPERATURE_AVG:
            case TEMPERATURE_MAX:
            case TEMPERATURE_MIN:
            case TIME:
            case TIZ_HR1:
            case TIZ_HR2:
            case TIZ_HR3:
            case TIZ_HR4:
            case TIZ_HR5:
            case TIZ_PWR1:
            case TIZ_PWR2:
            case TIZ_PWR3:
            case TIZ_PWR4:
            case TIZ_PWR5:
            case TIZ_PWR6:
            case TIZ_PWR7:
            case TIZ_PWR8:
            case VERT_SPEED:
            case RELATIVE_EFFORT:
            case LAT:
            case LON:
            case WORKOUT_TYPE:
                return NONE;
        }
        // Reached only by a constant with no case above, since every case group returns; its name
        // is logged and it drops out of every real category.
        Logger2.unexpectedName(cruxDefnType.name());
        return NONE;
    }
}
