/*
 * Maps an int field type, matched against the CruxDefnType constants, to an int id from R.string
 * for its name, choosing the unit variant of that id from caller-supplied flags. Long names and
 * unit titles are not worked out here but handed straight to CruxDefnResources, while short names
 * and workout-details names come from local switch tables. getWorkoutDetailsNameId overrides ten
 * types and sends every other type to getShortNameId with the same flags, so both methods end at
 * the same R.string.UNKNOWN fallback. The class keeps no fields, and no method needs another to be
 * called first.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType;
import com.ralrevio.support.R;

/**
 * Every method is static and the class holds no fields, so each result comes from the arguments
 * alone or from what CruxDefnResources returns for them.
 */
public class CruxDefnTypeUtils {

    /**
     * Returns whatever CruxDefnResources.getLongName gives for the pair. subType is passed on
     * here, while getShortNameId takes no subType, so the short-name id is fixed by type alone.
     */
    public static String getLongName(int type, int subType) {
        return CruxDefnResources.getLongName(type, subType);
    }

    /**
     * Returns the short-name id for a type. Each flag governs only its own group. isMetric picks
     * the speed, distance, range and several remaining-distance variants. isMetricAltitude picks
     * only the six ascent and descent cases. isMetricTemp picks only the four TEMPERATURE cases.
     * isBar picks only TYRE_PRESSURE. A case that does not test a flag returns the same id
     * whatever that flag holds.
     */
    public static int getShortNameId(int type, boolean isMetric, boolean isMetricAltitude, boolean isMetricTemp, boolean isBar) {
        // Case labels must be compile-time constants, so each CruxDefnType value used here is a
        // constant int. A label whose value equals one already present is a compile error, which
        // keeps each type mapped at most once in this switch.
        switch (type) {
            // These six speed cases test only isMetric. SPEED_AVG gives bdefn_avg_kph when it is
            // true and bdefn_avg_mph when it is false, whatever the other three flags hold. Plain
            // SPEED is handled further down, stacked with two other labels.
            case CruxDefnType.SPEED_LAP_AVG:
                return (isMetric) ? R.string.bdefn_kph_lap : R.string.bdefn_mph_lap;
            case CruxDefnType.SPEED_AVG:
                return (isMetric) ? R.string.bdefn_avg_kph : R.string.bdefn_avg_mph;
            case CruxDefnType.SPEED_LAST_LAP_AVG:
                return (isMetric) ? R.string.bdefn_kph_last : R.string.bdefn_mph_last;
            case CruxDefnType.SPEED_BEST_AVG:
                return (isMetric) ? R.string.bdefn_best_lap_kph : R.string.bdefn_best_lap_mph;
            case CruxDefnType.SPEED_MAX:
                return (isMetric) ? R.string.bdefn_max_kph : R.string.bdefn_max_mph;
            case CruxDefnType.SPEED_LAP_MAX:
                return (isMetric) ? R.string.bdefn_spd_lap_max_kph : R.string.bdefn_spd_lap_max_mph;

            // Distance reads the same isMetric flag as speed, not isMetricAltitude.
            // ROUTE_DISTANCE_REMAINING picks its km or mi id, while the next three cases return
            // one id for either setting.
            case CruxDefnType.DISTANCE:
                return (isMetric) ? R.string.bdefn_kilometers : R.string.bdefn_miles;
            case CruxDefnType.DISTANCE_LAP:
                return (isMetric) ? R.string.bdefn_km_lap : R.string.bdefn_miles_lap;
            case CruxDefnType.ROUTE_DISTANCE_REMAINING:
                return (isMetric) ? R.string.bdefn_nav_dist_remaining_km : R.string.bdefn_nav_dist_remaining_mi;
            case CruxDefnType.ROUTE_DISTANCE_NEXT_COURSE_POINT:
                return R.string.bdefn_nav_dist_next_turn;
            case CruxDefnType.HEADING_GPS:
                return R.string.bdefn_nav_gps_heading;
            case CruxDefnType.HOR_ACC_GPS:
                return R.string.bdefn_nav_gps_accuracy;

            // Time and duration ids never depend on a flag: each of these seven cases returns one
            // fixed id.
            case CruxDefnType.TIME:
                return R.string.bdefn_time_of_day;
            case CruxDefnType.DURATION_TOTAL:
                return R.string.bdefn_time_total;
            case CruxDefnType.DURATION_ACTIVE:
                return R.string.bdefn_time_active;
            case CruxDefnType.DURATION_PAUSED:
                return R.string.bdefn_time_paused;
            case CruxDefnType.DURATION_ACTIVE_LAP:
                return R.string.bdefn_lap;
            case CruxDefnType.DURATION_ACTIVE_LAST:
                return R.string.bdefn_time_lap_active_last;
            case CruxDefnType.DURATION_ACTIVE_BEST:
                return R.string.bdefn_time_lap_active_best;

            // Ascent and descent read isMetricAltitude rather than isMetric. A call with isMetric
            // true and isMetricAltitude false gives bdefn_ascent_ft for ASCENT, while SPEED in the
            // same call would give bdefn_kph.
            case CruxDefnType.ASCENT:
                return (isMetricAltitude) ? R.string.bdefn_ascent_m : R.string.bdefn_ascent_ft;
            case CruxDefnType.DESCENT:
                return (isMetricAltitude) ? R.string.bdefn_descent_m : R.string.bdefn_descent_ft;
            case CruxDefnType.ASCENT_LAP:
                return (isMetricAltitude) ? R.string.bdefn_lap_ascent_m : R.string.bdefn_lap_ascent_ft;
            case CruxDefnType.DESCENT_LAP:
                return (isMetricAltitude) ? R.string.bdefn_lap_descent_m : R.string.bdefn_lap_descent_ft;
            // GRADE, ELEVATION, ELEVATION_MAX and VERT_SPEED each return one id with no flag test.
            // The altitude flag is read only by the four ascent and descent cases above and the
            // two last-lap ones further down.
            case CruxDefnType.GRADE:
                return R.string.bdefn_grade;
            case CruxDefnType.ELEVATION:
                return R.string.bdefn_elevation;
            case CruxDefnType.ELEVATION_MAX:
                return R.string.bdefn_elevation_max;
            case CruxDefnType.VERT_SPEED:
                return R.string.bdefn_vertical_spd_m;

            // isMetricTemp is read only in these four cases. For TEMPERATURE_MAX, true gives
            // bdefn_temp_max_c and false gives bdefn_temp_max_f. The core body temperature cases
            // near the end return fixed ids and never read it.
            case CruxDefnType.TEMPERATURE:
                return (isMetricTemp) ? R.string.bdefn_temp_c : R.string.bdefn_temp_f;
            case CruxDefnType.TEMPERATURE_MAX:
                return (isMetricTemp) ? R.string.bdefn_temp_max_c : R.string.bdefn_temp_max_f;
            case CruxDefnType.TEMPERATURE_MIN:
                return (isMetricTemp) ? R.string.bdefn_temp_min_c : R.string.bdefn_temp_min_f;
            case CruxDefnType.TEMPERATURE_AVG:
                return (isMetricTemp) ? R.string.bdefn_temp_avg_c : R.string.bdefn_temp_avg_f;

            // Cadence ids are flag-free. The last-lap average sits further down with the other
            // last-lap entries, and it uses the rpm naming of CADENCE_LAP_AVG.
            case CruxDefnType.CADENCE:
                return R.string.bdefn_rpm;
            case CruxDefnType.CADENCE_AVG:
                return R.string.bdefn_cadence_avg;
            case CruxDefnType.CADENCE_LAP_AVG:
                return R.string.bdefn_rpm_lap;
            case CruxDefnType.CADENCE_MAX:
                return R.string.bdefn_cadence_max;
            case CruxDefnType.CADENCE_LAP_MAX:
                return R.string.bdefn_cadence_lap_max;

            // Stacked labels fall through to one return, so HEARTRATE and HEARTRATE_ZONE_COLOR
            // both give bdefn_bpm. A label added between them without its own return would join
            // that group.
            case CruxDefnType.HEARTRATE:
            case CruxDefnType.HEARTRATE_ZONE_COLOR:
                return R.string.bdefn_bpm;
            case CruxDefnType.HEARTRATE_AVG:
                return R.string.bdefn_hr_avg;
            case CruxDefnType.HEARTRATE_LAP_AVG:
                return R.string.bdefn_bpm_lap;
            case CruxDefnType.HEARTRATE_MAX:
                return R.string.bdefn_hr_max;
            case CruxDefnType.HEARTRATE_LAP_MAX:
                return R.string.bdefn_hr_lap_max;
            case CruxDefnType.HEARTRATE_ZONE:
                return R.string.bdefn_hr_zone;
            case CruxDefnType.HEARTRATE_PERC:
                return R.string.bdefn_hr_percent_max;
            // The five TIZ_HR cases map one-to-one to ids numbered _1 to _5. The TIZ_PWR group
            // further down runs to _8 and the TIZ_SPD group to _7, so the numbering range differs
            // per family.
            case CruxDefnType.TIZ_HR1:
                return R.string.bdefn_hr_tiz_1;
            case CruxDefnType.TIZ_HR2:
                return R.string.bdefn_hr_tiz_2;
            case CruxDefnType.TIZ_HR3:
                return R.string.bdefn_hr_tiz_3;
            case CruxDefnType.TIZ_HR4:
                return R.string.bdefn_hr_tiz_4;
            case CruxDefnType.TIZ_HR5:
                return R.string.bdefn_hr_tiz_5;

            // No flag applies to these three entries. CALORIES_WORKOUT near the end returns its
            // own id, separate from bdefn_cal.
            case CruxDefnType.CALORIES:
                return R.string.bdefn_cal;
            case CruxDefnType.MECHANICAL_WORK_BIKE_KJ:
                return R.string.bdefn_kjoules;
            case CruxDefnType.CALORIE_RATE:
                return R.string.bdefn_pwr_cal_per_hr;

            // Power ids never read a flag. That includes POWER_TO_WEIGHT, whose id is the same
            // whether isMetric is true or false.
            case CruxDefnType.POWER_TO_WEIGHT:
                return R.string.bdefn_pwr_to_weight;
            case CruxDefnType.POWER_AVG:
                return R.string.bdefn_avg_watts;
            case CruxDefnType.POWER_LAP_AVG:
                return R.string.bdefn_pwr_lap_avg;
            case CruxDefnType.POWER_MAX:
                return R.string.bdefn_pwr_max;
            case CruxDefnType.POWER_LAP_MAX:
                return R.string.bdefn_pwr_lap_max;
            case CruxDefnType.POWER_BIKE_TSS:
                return R.string.bdefn_tss;
            case CruxDefnType.POWER_BIKE_NP:
                return R.string.bdefn_pwr_normalized;
            case CruxDefnType.POWER_BIKE_IF:
                return R.string.bdefn_pwr_if;
            case CruxDefnType.POWER_BIKE_LR_BALANCE:
                return R.string.bdefn_pwr_lr_balance;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_AVG:
                return R.string.bdefn_pwr_lrbal_avg;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_LAP_AVG:
                return R.string.bdefn_pwr_lrbal_lap_avg;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_03S:
                return R.string.bdefn_pwr_lrbal_ma3;
            // The two stacked labels here share one id, so the short name cannot tell them apart.
            // The next two cases each return an id of their own.
            case CruxDefnType.KICKR_ERG:
            case CruxDefnType.TARGET_POWER:
                return R.string.bdefn_kickr_target_pwr;
            case CruxDefnType.KICKR_LVL:
                return R.string.bdefn_kickr_level;
            case CruxDefnType.KICKR_RES:
                return R.string.bdefn_kickr_resistance;

            // These two battery cases are separate from BATTERY_WATCH, the GEAR_SELECTION_BATTERY
            // cases and LEV_BATTERY_PERC, which return their own ids further down.
            case CruxDefnType.BATTERY_LOCAL:
                return R.string.bdefn_battery;
            case CruxDefnType.BATTERY_REMOTE:
                return R.string.bdefn_battery_phone;
            case CruxDefnType.START_TIME:
                return R.string.bdefn_info_start_time;
            case CruxDefnType.LAP_NUMBER:
                return R.string.bdefn_info_lap;

            // Three speed types share the plain kph or mph id, chosen by isMetric. SPEED_CMP_AVG
            // with isMetric false returns bdefn_mph, the same as SPEED.
            case CruxDefnType.SPEED_CMP_LAP_AVG:
            case CruxDefnType.SPEED_CMP_AVG:
            case CruxDefnType.SPEED:
                return (isMetric) ? R.string.bdefn_kph : R.string.bdefn_mph;
            // Four power types collapse to bdefn_watts with no flag test, so POWER_RUN and
            // POWER_BIKE get the same short name.
            case CruxDefnType.POWER_CMP_LAP_AVG:
            case CruxDefnType.POWER_CMP_AVG:
            case CruxDefnType.POWER_BIKE:
            case CruxDefnType.POWER_RUN:
                return R.string.bdefn_watts;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_20S:
                return R.string.bdefn_pwr_lrbal_ma20;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_30S:
                return R.string.bdefn_pwr_lrbal_ma30;
            // Each window pair below maps the plain type and its ZONE_COLOR twin to one id.
            // POWER_20S and POWER_20S_ZONE_COLOR both give bdefn_pwr_20s_avg, while the _MAX types
            // get ids of their own.
            case CruxDefnType.POWER_05S:
            case CruxDefnType.POWER_05S_ZONE_COLOR:
                return R.string.bdefn_pwr_05s_avg;
            case CruxDefnType.POWER_20S:
            case CruxDefnType.POWER_20S_ZONE_COLOR:
                return R.string.bdefn_pwr_20s_avg;
            case CruxDefnType.POWER_30S:
            case CruxDefnType.POWER_30S_ZONE_COLOR:
                return R.string.bdefn_pwr_30s_avg;
            case CruxDefnType.POWER_60S:
            case CruxDefnType.POWER_60S_ZONE_COLOR:
                return R.string.bdefn_pwr_60s_avg;
            case CruxDefnType.POWER_05M:
            case CruxDefnType.POWER_05M_ZONE_COLOR:
                return R.string.bdefn_pwr_05m_avg;
            case CruxDefnType.POWER_20M:
            case CruxDefnType.POWER_20M_ZONE_COLOR:
                return R.string.bdefn_pwr_20m_avg;
            case CruxDefnType.POWER_30M:
            case CruxDefnType.POWER_30M_ZONE_COLOR:
                return R.string.bdefn_pwr_30m_avg;
            case CruxDefnType.POWER_60M:
            case CruxDefnType.POWER_60M_ZONE_COLOR:
                return R.string.bdefn_pwr_60m_avg;
            // These eight _MAX cases and POWER_03S_MAX further down are the nine power types that
            // getWorkoutDetailsNameId answers with its own ids. A change to their ids here does
            // not reach the workout-details name for them.
            case CruxDefnType.POWER_05S_MAX:
                return R.string.bdefn_pwr_05s_max;
            case CruxDefnType.POWER_20S_MAX:
                return R.string.bdefn_pwr_20s_max;
            case CruxDefnType.POWER_30S_MAX:
                return R.string.bdefn_pwr_30s_max;
            case CruxDefnType.POWER_60S_MAX:
                return R.string.bdefn_pwr_60s_max;
            case CruxDefnType.POWER_05M_MAX:
                return R.string.bdefn_pwr_05m_max;
            case CruxDefnType.POWER_20M_MAX:
                return R.string.bdefn_pwr_20m_max;
            case CruxDefnType.POWER_30M_MAX:
                return R.string.bdefn_pwr_30m_max;
            case CruxDefnType.POWER_60M_MAX:
                return R.string.bdefn_pwr_60m_max;
            case CruxDefnType.POWER_KICKR:
                return R.string.bdefn_pwr_kickr;
            case CruxDefnType.TORQUE_BIKE:
                return R.string.bdefn_torque_bike;
            // The _03S entries sit apart from the other window sizes. The order of cases in a
            // switch does not change which return is taken, because each label is matched by
            // value.
            case CruxDefnType.POWER_03S:
            case CruxDefnType.POWER_03S_ZONE_COLOR:
                return R.string.bdefn_pwr_03s_avg;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_05S:
                return R.string.bdefn_pwr_lrbal_ma5;
            case CruxDefnType.TORQUE_BIKE_03S:
                return R.string.bdefn_torque_bike_ma3;
            case CruxDefnType.TORQUE_BIKE_05S:
                return R.string.bdefn_torque_bike_ma5;
            case CruxDefnType.TORQUE_BIKE_20S:
                return R.string.bdefn_torque_bike_ma20;
            case CruxDefnType.TORQUE_BIKE_30S:
                return R.string.bdefn_torque_bike_ma30;
            case CruxDefnType.POWER_03S_MAX:
                return R.string.bdefn_pwr_03s_max;

            // Muscle oxygen ids use the bdef_ prefix instead of bdefn_, so a search for bdefn_ ids
            // misses these fourteen. Each type maps one-to-one to the id of matching name, and
            // none reads a flag.
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION:
                return R.string.bdef_muscle_oxygen_total_concentration;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG:
                return R.string.bdef_muscle_oxygen_total_concentration_avg;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_avg;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN:
                return R.string.bdef_muscle_oxygen_total_concentration_min;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_min;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX:
                return R.string.bdef_muscle_oxygen_total_concentration_max;
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_max;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT:
                return R.string.bdef_muscle_oxygen_saturated_percent;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_AVG:
                return R.string.bdef_muscle_oxygen_saturated_percent_avg;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_avg;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MIN:
                return R.string.bdef_muscle_oxygen_saturated_percent_min;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_min;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MAX:
                return R.string.bdef_muscle_oxygen_saturated_percent_max;
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_max;

            // Gear selection ids have no unit flag. The plain and with-total variants of each
            // position are separate ids.
            case CruxDefnType.GEAR_SELECTION_NUMBER:
                return R.string.bdefn_gear_selection_number;
            case CruxDefnType.GEAR_SELECTION_NUMBER_WITH_TOTAL:
                return R.string.bdefn_gear_selection_number_with_total;
            case CruxDefnType.GEAR_SELECTION_NUMBER_FRONT:
                return R.string.bdefn_gear_selection_number_front;
            case CruxDefnType.GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL:
                return R.string.bdefn_gear_selection_number_front_with_total;
            case CruxDefnType.GEAR_SELECTION_NUMBER_REAR:
                return R.string.bdefn_gear_selection_number_rear;
            case CruxDefnType.GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL:
                return R.string.bdefn_gear_selection_number_rear_with_total;
            case CruxDefnType.GEAR_SELECTION_NUMBER_VISUAL:
                return R.string.bdefn_gear_selection_number_visual;
            case CruxDefnType.GEAR_SELECTION_RATIO_NUMBER_OF_TEETH:
                return R.string.bdefn_gear_selection_ratio_teeth;

            // ELEVATION_MIN sits apart from ELEVATION and ELEVATION_MAX and, like them, returns
            // one id whatever isMetricAltitude holds.
            case CruxDefnType.ELEVATION_MIN:
                return R.string.bdefn_elevation_min;
            case CruxDefnType.SEGMENT_DURATION_ACTIVE:
                return R.string.bdefn_SEGMENT;
            case CruxDefnType.SEGMENT_AHEAD_BEHIND_TIME:
                return R.string.bdefn_segment_ahead;
            case CruxDefnType.SEGMENT_DURATION_TARGET:
                return R.string.bdefn_segment_pr_time;
            // SEGMENT_DISTANCE_REMAINING and CLIMB_DISTANCE_REMAINING share one pair of ids. They
            // choose between _m and _ft with isMetric, not isMetricAltitude.
            case CruxDefnType.SEGMENT_DISTANCE_REMAINING:
            case CruxDefnType.CLIMB_DISTANCE_REMAINING:
                return (isMetric) ? R.string.bdefn_togo_m : R.string.bdefn_togo_ft;
            case CruxDefnType.SEGMENT_DURATION_ESTIMATED:
                return R.string.bdefn_est_end_time;
            case CruxDefnType.HEARTRATE_TIZ_VISUAL:
                return R.string.bdefn_hr_tiz_visual;
            case CruxDefnType.POWER_ZONE:
                return R.string.bdefn_pwr_zone;
            case CruxDefnType.POWER_TIZ_VISUAL:
                return R.string.bdefn_pwr_tiz_visual;
            // The eight TIZ_PWR cases map to ids numbered _1 to _8, one id each, with no flag.
            case CruxDefnType.TIZ_PWR1:
                return R.string.bdefn_pwr_tiz_1;
            case CruxDefnType.TIZ_PWR2:
                return R.string.bdefn_pwr_tiz_2;
            case CruxDefnType.TIZ_PWR3:
                return R.string.bdefn_pwr_tiz_3;
            case CruxDefnType.TIZ_PWR4:
                return R.string.bdefn_pwr_tiz_4;
            case CruxDefnType.TIZ_PWR5:
                return R.string.bdefn_pwr_tiz_5;
            case CruxDefnType.TIZ_PWR6:
                return R.string.bdefn_pwr_tiz_6;
            case CruxDefnType.TIZ_PWR7:
                return R.string.bdefn_pwr_tiz_7;
            case CruxDefnType.TIZ_PWR8:
                return R.string.bdefn_pwr_tiz_8;
            // Last-lap distance follows isMetric, and last-lap ascent and descent follow
            // isMetricAltitude, matching their whole-activity and lap counterparts above.
            case CruxDefnType.DISTANCE_LAST_LAP:
                return (isMetric) ? R.string.bdefn_km_last_lap : R.string.bdefn_miles_last_lap;
            case CruxDefnType.ASCENT_LAST_LAP:
                return (isMetricAltitude) ? R.string.bdefn_last_lap_ascent_m : R.string.bdefn_last_lap_ascent_ft;
            case CruxDefnType.DESCENT_LAST_LAP:
                return (isMetricAltitude) ? R.string.bdefn_last_lap_descent_m : R.string.bdefn_last_lap_descent_ft;
            // GRADE_AVG and CLIMB_GRADE_AVG fall through to bdefn_grade_avg, so both show the same
            // short name.
            case CruxDefnType.GRADE_AVG:
            case CruxDefnType.CLIMB_GRADE_AVG:
                return R.string.bdefn_grade_avg;
            case CruxDefnType.GRADE_LAP_AVG:
                return R.string.bdefn_grade_lap_avg;
            case CruxDefnType.GRADE_LAST_LAP_AVG:
                return R.string.bdefn_grade_last_lap_avg;
            case CruxDefnType.POWER_LAST_LAP_AVG:
                return R.string.bdefn_pwr_last_lap_avg;
            case CruxDefnType.POWER_BIKE_LR_BALANCE_LAST_LAP_AVG:
                return R.string.bdefn_pwr_lrbal_last_lap_avg;
            case CruxDefnType.POWER_TO_WEIGHT_AVG:
                return R.string.bdefn_pwr_to_weight_avg;
            case CruxDefnType.POWER_TO_WEIGHT_LAP_AVG:
                return R.string.bdefn_pwr_to_weight_lap;
            case CruxDefnType.POWER_TO_WEIGHT_LAST_LAP_AVG:
                return R.string.bdefn_pwr_to_weight_last_lap;
            case CruxDefnType.TORQUE_BIKE_AVG:
                return R.string.bdefn_torque_bike_avg;
            case CruxDefnType.TORQUE_BIKE_LAP_AVG:
                return R.string.bdefn_torque_bike_lap;
            case CruxDefnType.TORQUE_BIKE_LAST_LAP_AVG:
                return R.string.bdefn_torque_bike_last_lap;
            case CruxDefnType.HEARTRATE_LAST_LAP_AVG:
                return R.string.bdefn_bpm_last_lap;
            case CruxDefnType.CADENCE_LAST_LAP_AVG:
                return R.string.bdefn_rpm_last_lap;
            // TARGET_SPEED reads isMetric, whereas TARGET_POWER above returns a fixed id.
            case CruxDefnType.TARGET_SPEED:
                return (isMetric) ? R.string.bdefn_target_spd_kph : R.string.bdefn_target_spd_mph;
            case CruxDefnType.POWER_BIKE_NP_LAP:
                return R.string.bdefn_pwr_normalized_lap;
            // Each POWER_BIKE PERCENT_FTP type, including the average, gets its own id with no
            // flag. The run types further down follow a different rule: POWER_RUN_PERCENT_CP and
            // its average share one id.
            case CruxDefnType.POWER_BIKE_PERCENT_FTP:
                return R.string.bdefn_pwr_percent_ftp;
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_AVG:
                return R.string.bdefn_pwr_percent_ftp_avg;
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_LAP:
                return R.string.bdefn_pwr_percent_ftp_lap;
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_LAST_LAP:
                return R.string.bdefn_pwr_percent_ftp_last_lap;
            case CruxDefnType.POWER_BIKE_03S_PERCENT_FTP:
                return R.string.bdefn_pwr_03s_percent_ftp;
            case CruxDefnType.POWER_BIKE_05S_PERCENT_FTP:
                return R.string.bdefn_pwr_05s_percent_ftp;
            case CruxDefnType.POWER_BIKE_20S_PERCENT_FTP:
                return R.string.bdefn_pwr_20s_percent_ftp;
            case CruxDefnType.POWER_BIKE_30S_PERCENT_FTP:
                return R.string.bdefn_pwr_30s_percent_ftp;
            case CruxDefnType.POWER_BIKE_NP_LAST_LAP:
                return R.string.bdefn_pwr_normalized_last_lap;
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS:
                return R.string.bdefn_pwr_pedal_smooth;
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_AVG:
                return R.string.bdefn_pwr_pedal_smooth_avg;
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG:
                return R.string.bdefn_pwr_pedal_smooth_lap;
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG:
                return R.string.bdefn_pwr_pedal_smooth_last_lap;
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS:
                return R.string.bdefn_torque_effectiveness;
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_AVG:
                return R.string.bdefn_torque_effectiveness_avg;
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG:
                return R.string.bdefn_torque_effectiveness_lap;
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG:
                return R.string.bdefn_torque_effectiveness_last_lap;

            // LAT and LON return fixed ids, and no parameter selects a coordinate format.
            case CruxDefnType.LAT:
                return R.string.bdefn_nav_lat;
            case CruxDefnType.LON:
                return R.string.bdefn_nav_lon;

            // Planned-workout entries return fixed ids. The two remaining-time cases use ids
            // ending in _sec whatever the flags hold.
            case CruxDefnType.WORKOUT_TYPE:
                return R.string.bdefn_workout_type;
            case CruxDefnType.PLAN_TARGET_POWER:
                return R.string.bdefn_plan_target_power;
            case CruxDefnType.PLAN_TARGET_CADENCE:
                return R.string.bdefn_plan_target_cadence;
            case CruxDefnType.PLAN_TARGET_HEARTRATE:
                return R.string.bdefn_plan_target_heartrate;
            case CruxDefnType.PLAN_INTERVAL_REMAINING:
                return R.string.bdefn_plan_interval_duration_remaining_sec;
            case CruxDefnType.PLAN_WORKOUT_REMAINING:
                return R.string.bdefn_plan_workout_duration_remaining_sec;
            case CruxDefnType.PLAN_INTERVAL_COUNT:
                return R.string.bdefn_plan_interval_count;

            // Swim stroke and length ids use upper-case resource names, some with numeric
            // suffixes. Those numbers are part of the names and are not computed from the type.
            case CruxDefnType.SWIM_STROKE_RATE:
                return R.string.bdefn_SPM;
            case CruxDefnType.SWIM_STROKES:
                return R.string.bdefn_STROKES;
            case CruxDefnType.SWIM_STROKES_INTERVAL:
                return R.string.bdefn_INT_STRKS_10;
            case CruxDefnType.SWIM_STROKES_LAST_INTERVAL:
                return R.string.bdefn_L_dot_INT_STRKS_11;
            case CruxDefnType.SWIM_POOL_LENGTHS:
                return R.string.bdefn_LENGTHS;
            case CruxDefnType.SWIM_POOL_LENGTHS_INTERVAL:
                return R.string.bdefn_INT_LENGTHS_12;
            case CruxDefnType.SWIM_POOL_LENGTHS_LAST_INTERVAL:
                return R.string.bdefn_L_dot_INT_LENS_2;

            case CruxDefnType.POWER_BIKE_VI:
                return R.string.bdefn_vi;
            case CruxDefnType.GAP:
                return R.string.bdefn_gap;
            case CruxDefnType.GAP_AVG:
                return R.string.bdefn_gap_avg;
            case CruxDefnType.GAP_LAP_AVG:
                return R.string.bdefn_gap_lap_avg;
            case CruxDefnType.GAP_LAST_LAP_AVG:
                return R.string.bdefn_gap_last_lap_avg;
            // TYRE_PRESSURE is the only case in this method that reads isBar: true gives
            // bdefn_tyre_pressure_bar, and false gives bdefn_tyre_pressure_psi.
            case CruxDefnType.TYRE_PRESSURE:
                return (isBar) ? R.string.bdefn_tyre_pressure_bar : R.string.bdefn_tyre_pressure_psi;
            case CruxDefnType.STRAVA_RELATIVE_EFFORT:
                return R.string.bdefn_relative_effort;
            case CruxDefnType.PIONEER_PM_EFFICIENCY:
                return R.string.bdefn_pedal_efficiency;
            case CruxDefnType.PIONEER_PM_EFFICIENCY_AVG:
                return R.string.bdefn_pedal_efficiency_workout;
            case CruxDefnType.PIONEER_PM_EFFICIENCY_LAP_AVG:
                return R.string.bdefn_pedal_efficiency_lap;
            case CruxDefnType.GLUCOSE:
                return R.string.bdefn_glucose;

            // The five SWOLF types each return a separate id with no flag test.
            case CruxDefnType.SWOLF:
                return R.string.bdefn_SWOLF;
            case CruxDefnType.SWOLF_INTERVAL:
                return R.string.bdefn_SWOLF_SET;
            case CruxDefnType.SWOLF_LAST_INTERVAL:
                return R.string.bdefn_SWOLF_LAST_SET;
            case CruxDefnType.SWOLF_LENGTH:
                return R.string.bdefn_SWOLF_LENGTH;
            case CruxDefnType.SWOLF_LAST_LENGTH:
                return R.string.bdefn_SWOLF_LAST_LENGTH;
            // LENGTH_IS_ACTIVE and DURATION_ACTIVE_LENGTH fall through to bdefn_LENGTH, so both
            // show the same short name.
            case CruxDefnType.LENGTH_IS_ACTIVE:
            case CruxDefnType.DURATION_ACTIVE_LENGTH:
                return R.string.bdefn_LENGTH;
            case CruxDefnType.DURATION_ACTIVE_LAST_LENGTH:
                return R.string.bdefn_LAST_LENGTH;
            case CruxDefnType.SWIM_STROKES_LENGTH:
                return R.string.bdefn_LENGTH_STROKES;
            case CruxDefnType.SWIM_STROKES_LAST_LENGTH:
                return R.string.bdefn_LAST_LENGTH_STROKES;
            case CruxDefnType.SWIM_STROKE_RATE_AVG:
                return R.string.bdefn_AVG_SPM;
            case CruxDefnType.SWIM_STROKE_RATE_INTERVAL_AVG:
                return R.string.bdefn_SET_SPM;
            case CruxDefnType.SWIM_STROKE_RATE_LAST_INTERVAL_AVG:
                return R.string.bdefn_LAST_SET_SPM;
            // Of the interval cases, only DISTANCE_INTERVAL reads a flag: isMetric chooses between
            // bdefn_SET_KM and bdefn_SET_MI.
            case CruxDefnType.DURATION_INTERVAL:
                return R.string.bdefn_SET;
            case CruxDefnType.DISTANCE_INTERVAL:
                return (isMetric) ? R.string.bdefn_SET_KM : R.string.bdefn_SET_MI;
            case CruxDefnType.INTERVAL_NUMBER:
                return R.string.bdefn_SET_NO;
            case CruxDefnType.HEARTRATE_INTERVAL_AVG:
                return R.string.bdefn_SET_BPM;
            case CruxDefnType.HEARTRATE_LAST_INTERVAL_AVG:
                return R.string.bdefn_LAST_SET_BPM;
            case CruxDefnType.HEARTRATE_INTERVAL_MAX:
                return R.string.bdefn_SET_MAX_HR;
            case CruxDefnType.HEARTRATE_LAST_INTERVAL_MAX:
                return R.string.bdefn_LAST_SET_MAX_HR;
            // HEARTRATE_LAST_LAP_MAX is listed among the interval cases but maps to a last-lap id.
            // It follows the upper-case naming of this block rather than the lower-case heart-rate
            // ids above.
            case CruxDefnType.HEARTRATE_LAST_LAP_MAX:
                return R.string.bdefn_LAST_LAP_MAX_HR;

            // Of the three LEV cases, only LEV_REMAINING_RANGE reads isMetric, choosing between
            // bdefn_KM_RANGE and bdefn_MI_RANGE.
            case CruxDefnType.LEV_TRAVEL_ASSIST_LEVEL:
                return R.string.bdefn_MODE;
            case CruxDefnType.LEV_REMAINING_RANGE:
                return (isMetric) ? R.string.bdefn_KM_RANGE : R.string.bdefn_MI_RANGE;
            case CruxDefnType.LEV_BATTERY_PERC:
                return R.string.bdefn_battery_lev;

            // Workout-wide entries return ids that carry the same name as the type constant, with
            // no flag.
            case CruxDefnType.DURATION_ACTIVE_WORKOUT:
                return R.string.bdefn_DURATION_ACTIVE_WORKOUT;
            case CruxDefnType.DURATION_ACTIVE_LAST_LEG:
                return R.string.bdefn_DURATION_ACTIVE_LAST_LEG;
            case CruxDefnType.DURATION_ACTIVE_LATEST_TRANSITION:
                return R.string.bdefn_DURATION_ACTIVE_LATEST_TRANSITION;
            case CruxDefnType.DURATION_ACTIVE_PREVIOUS_TRANSITION:
                return R.string.bdefn_DURATION_ACTIVE_PREVIOUS_TRANSITION;
            case CruxDefnType.CALORIES_WORKOUT:
                return R.string.bdefn_CALORIES_WORKOUT;
            case CruxDefnType.BATTERY_WATCH:
                return R.string.bdefn_BATTERY_WATCH;
            case CruxDefnType.DURATION_TOTAL_WORKOUT:
                return R.string.bdefn_DURATION_TOTAL_WORKOUT;

            // The MA_GCT_MS family has six cases, each mapped to the id of the same name. The
            // suffix is fixed in the ids, and no flag changes it.
            case CruxDefnType.MA_GCT_MS:
                return R.string.bdefn_MA_GCT_MS;
            case CruxDefnType.MA_GCT_MS_AVG:
                return R.string.bdefn_MA_GCT_MS_AVG;
            case CruxDefnType.MA_GCT_MS_LAP_AVG:
                return R.string.bdefn_MA_GCT_MS_LAP_AVG;
            case CruxDefnType.MA_GCT_MS_LAST_LAP_AVG:
                return R.string.bdefn_MA_GCT_MS_LAST_LAP_AVG;
            case CruxDefnType.MA_GCT_MS_MAX:
                return R.string.bdefn_MA_GCT_MS_MAX;
            case CruxDefnType.MA_GCT_MS_MIN:
                return R.string.bdefn_MA_GCT_MS_MIN;

            // The MA_VERT_OCS_CM family has the same six-case shape as the family above, and its
            // ids likewise ignore every flag.
            case CruxDefnType.MA_VERT_OCS_CM:
                return R.string.bdefn_MA_VERT_OCS_CM;
            case CruxDefnType.MA_VERT_OCS_CM_AVG:
                return R.string.bdefn_MA_VERT_OCS_CM_AVG;
            case CruxDefnType.MA_VERT_OCS_CM_LAP_AVG:
                return R.string.bdefn_MA_VERT_OCS_CM_LAP_AVG;
            case CruxDefnType.MA_VERT_OCS_CM_LAST_LAP_AVG:
                return R.string.bdefn_MA_VERT_OCS_CM_LAST_LAP_AVG;
            case CruxDefnType.MA_VERT_OCS_CM_MAX:
                return R.string.bdefn_MA_VERT_OCS_CM_MAX;
            case CruxDefnType.MA_VERT_OCS_CM_MIN:
                return R.string.bdefn_MA_VERT_OCS_CM_MIN;

            // POWER_RUN_PERCENT_CP and POWER_RUN_PERCENT_CP_AVG fall through to one id. The
            // matching bike types above give their average a separate id.
            case CruxDefnType.POWER_RUN_PERCENT_CP:
            case CruxDefnType.POWER_RUN_PERCENT_CP_AVG:
                return R.string.bdefn_name_POWER_CP;
            case CruxDefnType.POWER_RUN_PERCENT_CP_LAP:
                return R.string.bdefn_name_POWER_CP_LAP;
            case CruxDefnType.POWER_RUN_PERCENT_CP_LAST_LAP:
                return R.string.bdefn_name_POWER_CP_LAST_LAP;
            case CruxDefnType.POWER_RUN_03S_PERCENT_CP:
                return R.string.bdefn_name_POWER_CP_03S;
            case CruxDefnType.POWER_RUN_05S_PERCENT_CP:
                return R.string.bdefn_name_POWER_CP_05S;
            case CruxDefnType.POWER_RUN_20S_PERCENT_CP:
                return R.string.bdefn_name_POWER_CP_20S;
            case CruxDefnType.POWER_RUN_30S_PERCENT_CP:
                return R.string.bdefn_name_POWER_CP_30S;

            case CruxDefnType.LEG_SPRING_STIFFNESS:
                return R.string.bdefn_name_LEG_SPRING_STIFFNESS;
            case CruxDefnType.RUNNING_EFFECTIVENESS:
                return R.string.bdefn_name_RUNNING_EFFECTIVENESS;

            // GRADE_SLOPE_BG reuses bdefn_grade, so it shows the same short name as GRADE.
            case CruxDefnType.GRADE_SLOPE_BG:
                return R.string.bdefn_grade;
            // CLIMB_DURATION_ACTIVE returns R.string.SUMMIT, an id without the bdefn_ prefix.
            case CruxDefnType.CLIMB_DURATION_ACTIVE:
                return R.string.SUMMIT;
            // Climb and route ascent remaining share one id and read no flag. ASCENT and the lap
            // ascent types, by contrast, read isMetricAltitude.
            case CruxDefnType.CLIMB_ASCENT_REMAINING:
            case CruxDefnType.ROUTE_ASCENT_REMAINING:
                return R.string.bdefn_Ascent_Remaining;
            case CruxDefnType.CLIMB_DURATION_REMAINING_ESTIMATED:
                return R.string.bdefn_est_remaining_time;
            case CruxDefnType.CLIMB_ASCENT_TOTAL:
                return R.string.bdefn_ascent;
            // CLIMB_ELEVATION_MAX reuses bdefn_elevation_max, the same id ELEVATION_MAX returns.
            case CruxDefnType.CLIMB_ELEVATION_MAX:
                return R.string.bdefn_elevation_max;
            case CruxDefnType.CLIMB_GRADE_REMAINING:
                return R.string.bdefn_Grade_Remaining;

            // The seven core body temperature cases return fixed ids, and isMetricTemp is not read
            // for them.
            case CruxDefnType.CORE_BODY_TEMP:
                return R.string.bdefn_BODY_TEMP;
            case CruxDefnType.AVG_CORE_BODY_TEMP:
                return R.string.bdefn_AVG_BODY_TEMP;
            case CruxDefnType.MAX_CORE_BODY_TEMP:
                return R.string.bdefn_MAX_BODY_TEMP;
            case CruxDefnType.MIN_CORE_BODY_TEMP:
                return R.string.bdefn_MIN_BODY_TEMP;
            case CruxDefnType.CORE_BODY_TEMP_LAP_AVG:
                return R.string.bdefn_BODY_TEMP_LAP_AVG;
            case CruxDefnType.CORE_BODY_TEMP_LAP_MAX:
                return R.string.bdefn_BODY_TEMP_LAP_MAX;
            case CruxDefnType.CORE_BODY_TEMP_LAP_MIN:
                return R.string.bdefn_BODY_TEMP_LAP_MIN;

            case CruxDefnType.GEAR_SELECTION_BATTERY_SHIFTERS:
                return R.string.bdefn_gear_selection_battery_shifters;
            case CruxDefnType.GEAR_SELECTION_BATTERY_DERAILLEURS:
                return R.string.bdefn_gear_selection_battery_derailleurs;

            // Wind speed reads isMetric like the other speed entries, giving bdefn_wind_speed_kph
            // or bdefn_wind_speed_mph.
            case CruxDefnType.WIND_SPEED:
                return (isMetric) ? R.string.bdefn_wind_speed_kph : R.string.bdefn_wind_speed_mph;
            // The seven TIZ_SPD cases map to ids numbered _1 to _7 with no flag, although the
            // family sits among speed types that do read isMetric.
            case CruxDefnType.TIZ_SPD1:
                return R.string.bdefn_spd_tiz_1;
            case CruxDefnType.TIZ_SPD2:
                return R.string.bdefn_spd_tiz_2;
            case CruxDefnType.TIZ_SPD3:
                return R.string.bdefn_spd_tiz_3;
            case CruxDefnType.TIZ_SPD4:
                return R.string.bdefn_spd_tiz_4;
            case CruxDefnType.TIZ_SPD5:
                return R.string.bdefn_spd_tiz_5;
            case CruxDefnType.TIZ_SPD6:
                return R.string.bdefn_spd_tiz_6;
            case CruxDefnType.TIZ_SPD7:
                return R.string.bdefn_spd_tiz_7;
            // Wind-adjusted and air speed each pick a kph or mph id from isMetric, the last
            // flag-dependent cases in the switch.
            case CruxDefnType.WIND_ADJUSTED_SPEED:
                return (isMetric) ? R.string.bdefn_wind_adjusted_speed_kph : R.string.bdefn_wind_adjusted_speed_mph;
            case CruxDefnType.WIND_AIR_SPEED:
                return (isMetric) ? R.string.bdefn_wind_air_speed_kph : R.string.bdefn_wind_air_speed_mph;
        }
        // Reached by any type without a case, including values that match no CruxDefnType
        // constant. No exception is thrown, so callers must treat UNKNOWN as the not-found result.
        return R.string.UNKNOWN;
    }


    /**
     * Passes all six arguments unchanged, in the same order, to CruxDefnResources.getUnitTitle.
     * The four booleans are positional here and in the other two methods, so swapping two at a
     * call site still compiles but selects a different unit variant.
     */
    public static String getUnitTitle(final int type, final int subType,
                                      boolean isMetric, boolean isMetricAltitude, boolean isMetricTemp, boolean isBar) {
        return CruxDefnResources.getUnitTitle(type, subType, isMetric, isMetricAltitude, isMetricTemp, isBar);
    }


    /**
     * Returns the workout-details name id. Ten types get a dedicated workout_details_ id, and
     * every other type gets getShortNameId's answer for the same flags. POWER_20S_MAX gives
     * workout_details_pwr_20s_max, while SPEED with isMetric false falls through to bdefn_mph, and
     * an unmapped type ends at R.string.UNKNOWN.
     */
    public static int getWorkoutDetailsNameId(final int type, final boolean isMetric, final boolean isMetricAltitude, final boolean isMetricTemp, final boolean isBar) {
        // No flag is read inside this switch. The flags matter only for the fallback call after
        // it.
        switch (type) {
            // These nine power cases cover the same _MAX types that getShortNameId maps to
            // bdefn_pwr_*_max ids. Here each gets its workout_details_ id instead.
            case CruxDefnType.POWER_03S_MAX:
                return R.string.workout_details_pwr_03s_max;
            case CruxDefnType.POWER_05S_MAX:
                return R.string.workout_details_pwr_05s_max;
            case CruxDefnType.POWER_20S_MAX:
                return R.string.workout_details_pwr_20s_max;
            case CruxDefnType.POWER_30S_MAX:
                return R.string.workout_details_pwr_30s_max;
            case CruxDefnType.POWER_60S_MAX:
                return R.string.workout_details_pwr_60s_max;
            case CruxDefnType.POWER_05M_MAX:
                return R.string.workout_details_pwr_05m_max;
            case CruxDefnType.POWER_20M_MAX:
                return R.string.workout_details_pwr_20m_max;
            case CruxDefnType.POWER_30M_MAX:
                return R.string.workout_details_pwr_30m_max;
            case CruxDefnType.POWER_60M_MAX:
                return R.string.workout_details_pwr_60m_max;
            // LEV_BATTERY_PERC is the only override outside the power family. It replaces the
            // bdefn_battery_lev id that getShortNameId would return for this type.
            case CruxDefnType.LEV_BATTERY_PERC:
                return R.string.workout_details_lev_battery_used;
        }

        // With no default branch, every unmatched type falls out of the switch to this call, while
        // the override cases return before it is reached.
        return getShortNameId(type, isMetric, isMetricAltitude, isMetricTemp, isBar);
    }
}
