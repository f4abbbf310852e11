package com.ralrevio.crux.utility;

import com.ralrevio.support.R;

/**
 * Maps numeric data-field type codes to Android string resource ids for display labels. Each
 * method returns an R.string id, not text, so callers still resolve it through Resources. The
 * long-name and unit-title lookups are left to CruxDefnResources.
 */
public class CruxDefnTypeUtils {

    /**
     * Delegates unchanged to CruxDefnResources. subType is passed through here but is not used by
     * the short-name lookup below.
     */
    public static String getLongName(int type, int subType) {
        return CruxDefnResources.getLongName(type, subType);
    }

    /**
     * Returns the short label id for a type code. Each unit flag is read only by the groups that
     * have unit-specific labels: isMetric for speed and distance, isMetricAltitude for ascent and
     * descent, isMetricTemp for the ambient temperature group, and isBar only for tyre pressure.
     * Every other code ignores all four flags. For example, type 10 gives bdefn_kilometers when
     * isMetric is true and bdefn_miles when it is false, while type 30 gives bdefn_time_of_day
     * either way. Any code without a case, including the gaps in the numbering such as 7 to 9,
     * falls through to R.string.UNKNOWN and never throws.
     */
    public static int getShortNameId(int type, boolean isMetric, boolean isMetricAltitude, boolean isMetricTemp, boolean isBar) {
        // Several codes share one label through fall-through cases (for example 70 and 393, 120
        // and 270, and the 156, 157, 392 and 404 group). Changing the return of a shared group
        // relabels every code in it, so split a group before giving one code its own string.
        switch (type) {
            case 1:
                return (isMetric) ? R.string.bdefn_kph_lap : R.string.bdefn_mph_lap;
            case 2:
                return (isMetric) ? R.string.bdefn_avg_kph : R.string.bdefn_avg_mph;
            case 3:
                return (isMetric) ? R.string.bdefn_kph_last : R.string.bdefn_mph_last;
            case 4:
                return (isMetric) ? R.string.bdefn_best_lap_kph : R.string.bdefn_best_lap_mph;
            case 5:
                return (isMetric) ? R.string.bdefn_max_kph : R.string.bdefn_max_mph;
            case 6:
                return (isMetric) ? R.string.bdefn_spd_lap_max_kph : R.string.bdefn_spd_lap_max_mph;

            case 10:
                return (isMetric) ? R.string.bdefn_kilometers : R.string.bdefn_miles;
            case 11:
                return (isMetric) ? R.string.bdefn_km_lap : R.string.bdefn_miles_lap;
            case 20:
                return (isMetric) ? R.string.bdefn_nav_dist_remaining_km : R.string.bdefn_nav_dist_remaining_mi;
            case 21:
                return R.string.bdefn_nav_dist_next_turn;
            case 24:
                return R.string.bdefn_nav_gps_heading;
            case 25:
                return R.string.bdefn_nav_gps_accuracy;

            case 30:
                return R.string.bdefn_time_of_day;
            case 31:
                return R.string.bdefn_time_total;
            case 32:
                return R.string.bdefn_time_active;
            case 33:
                return R.string.bdefn_time_paused;
            case 34:
                return R.string.bdefn_lap;
            case 35:
                return R.string.bdefn_time_lap_active_last;
            case 36:
                return R.string.bdefn_time_lap_active_best;

            // Ascent and descent labels follow the altitude flag, not isMetric, so distance and
            // altitude can be shown in different unit systems at the same time.
            case 40:
                return (isMetricAltitude) ? R.string.bdefn_ascent_m : R.string.bdefn_ascent_ft;
            case 41:
                return (isMetricAltitude) ? R.string.bdefn_descent_m : R.string.bdefn_descent_ft;
            case 42:
                return (isMetricAltitude) ? R.string.bdefn_lap_ascent_m : R.string.bdefn_lap_ascent_ft;
            case 43:
                return (isMetricAltitude) ? R.string.bdefn_lap_descent_m : R.string.bdefn_lap_descent_ft;
            case 44:
                return R.string.bdefn_grade;
            case 45:
                return R.string.bdefn_elevation;
            case 46:
                return R.string.bdefn_elevation_max;
            case 47:
                // This code has no unit-flag branch and returns the same id whatever
                // isMetricAltitude is.
                return R.string.bdefn_vertical_spd_m;

            // Only 50 to 53 switch on isMetricTemp. The body temperature codes 436 to 442 below
            // return a single id regardless of the flag.
            case 50:
                return (isMetricTemp) ? R.string.bdefn_temp_c : R.string.bdefn_temp_f;
            case 51:
                return (isMetricTemp) ? R.string.bdefn_temp_max_c : R.string.bdefn_temp_max_f;
            case 52:
                return (isMetricTemp) ? R.string.bdefn_temp_min_c : R.string.bdefn_temp_min_f;
            case 53:
                return (isMetricTemp) ? R.string.bdefn_temp_avg_c : R.string.bdefn_temp_avg_f;

            case 60:
                return R.string.bdefn_rpm;
            case 61:
                return R.string.bdefn_cadence_avg;
            case 62:
                return R.string.bdefn_rpm_lap;
            case 63:
                return R.string.bdefn_cadence_max;
            case 64:
                return R.string.bdefn_cadence_lap_max;

            // 393 reuses the plain heart-rate label, so both codes display identically.
            case 70:
            case 393:
                return R.string.bdefn_bpm;
            case 71:
                return R.string.bdefn_hr_avg;
            case 72:
                return R.string.bdefn_bpm_lap;
            case 73:
                return R.string.bdefn_hr_max;
            case 74:
                return R.string.bdefn_hr_lap_max;
            case 75:
                return R.string.bdefn_hr_zone;
            case 76:
                return R.string.bdefn_hr_percent_max;
            case 77:
                return R.string.bdefn_hr_tiz_1;
            case 78:
                return R.string.bdefn_hr_tiz_2;
            case 79:
                return R.string.bdefn_hr_tiz_3;
            case 80:
                return R.string.bdefn_hr_tiz_4;
            case 81:
                return R.string.bdefn_hr_tiz_5;

            case 90:
                return R.string.bdefn_cal;
            case 91:
                return R.string.bdefn_kjoules;
            case 92:
                return R.string.bdefn_pwr_cal_per_hr;

            case 101:
                return R.string.bdefn_pwr_to_weight;
            case 102:
                return R.string.bdefn_avg_watts;
            case 103:
                return R.string.bdefn_pwr_lap_avg;
            case 104:
                return R.string.bdefn_pwr_max;
            case 105:
                return R.string.bdefn_pwr_lap_max;
            case 106:
                return R.string.bdefn_tss;
            case 107:
                return R.string.bdefn_pwr_normalized;
            case 108:
                return R.string.bdefn_pwr_if;
            case 109:
                return R.string.bdefn_pwr_lr_balance;
            case 110:
                return R.string.bdefn_pwr_lrbal_avg;
            case 111:
                return R.string.bdefn_pwr_lrbal_lap_avg;
            case 112:
                return R.string.bdefn_pwr_lrbal_ma3;
            case 120:
            case 270:
                return R.string.bdefn_kickr_target_pwr;
            case 121:
                return R.string.bdefn_kickr_level;
            case 122:
                return R.string.bdefn_kickr_resistance;

            case 130:
                return R.string.bdefn_battery;
            case 131:
                return R.string.bdefn_battery_phone;
            case 141:
                return R.string.bdefn_info_start_time;
            case 154:
                return R.string.bdefn_info_lap;

            // These three codes share the current-speed label and switch on isMetric, giving
            // bdefn_kph or bdefn_mph.
            case 155:
            case 158:
            case 201:
                return (isMetric) ? R.string.bdefn_kph : R.string.bdefn_mph;
            case 156:
            case 157:
            // 392 and 404 join the plain watts label. The 395 to 402 cases below pair the same way
            // with 161 to 168, one-to-one by averaging window.
            case 392:
            case 404:
                return R.string.bdefn_watts;
            case 159:
                return R.string.bdefn_pwr_lrbal_ma20;
            case 160:
                return R.string.bdefn_pwr_lrbal_ma30;
            case 161:
            case 395:
                return R.string.bdefn_pwr_05s_avg;
            case 162:
            case 396:
                return R.string.bdefn_pwr_20s_avg;
            case 163:
            case 397:
                return R.string.bdefn_pwr_30s_avg;
            case 164:
            case 398:
                return R.string.bdefn_pwr_60s_avg;
            case 165:
            case 399:
                return R.string.bdefn_pwr_05m_avg;
            case 166:
            case 400:
                return R.string.bdefn_pwr_20m_avg;
            case 167:
            case 401:
                return R.string.bdefn_pwr_30m_avg;
            case 168:
            case 402:
                return R.string.bdefn_pwr_60m_avg;
            case 169:
                return R.string.bdefn_pwr_05s_max;
            case 170:
                return R.string.bdefn_pwr_20s_max;
            case 171:
                return R.string.bdefn_pwr_30s_max;
            case 172:
                return R.string.bdefn_pwr_60s_max;
            case 173:
                return R.string.bdefn_pwr_05m_max;
            case 174:
                return R.string.bdefn_pwr_20m_max;
            case 175:
                return R.string.bdefn_pwr_30m_max;
            case 176:
                return R.string.bdefn_pwr_60m_max;
            case 177:
                return R.string.bdefn_pwr_kickr;
            case 179:
                return R.string.bdefn_torque_bike;
            case 180:
            case 394:
                return R.string.bdefn_pwr_03s_avg;
            case 181:
                return R.string.bdefn_pwr_lrbal_ma5;
            case 182:
                return R.string.bdefn_torque_bike_ma3;
            case 183:
                return R.string.bdefn_torque_bike_ma5;
            case 184:
                return R.string.bdefn_torque_bike_ma20;
            case 185:
                return R.string.bdefn_torque_bike_ma30;
            case 186:
                return R.string.bdefn_pwr_03s_max;

            case 187:
                return R.string.bdef_muscle_oxygen_total_concentration;
            // This pair switches on isMetric, not isMetricAltitude, so it follows the distance and
            // speed setting rather than the altitude one.
            case 188:
                return R.string.bdef_muscle_oxygen_total_concentration_avg;
            case 189:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_avg;
            case 190:
                return R.string.bdef_muscle_oxygen_total_concentration_min;
            case 191:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_min;
            case 192:
                return R.string.bdef_muscle_oxygen_total_concentration_max;
            case 193:
                return R.string.bdef_muscle_oxygen_total_concentration_lap_max;
            case 194:
                // Last-lap distance follows isMetric. The last-lap ascent and descent codes on the
                // next cases follow isMetricAltitude, matching the grouping used for 40 to 43.
                return R.string.bdef_muscle_oxygen_saturated_percent;
            case 195:
                return R.string.bdef_muscle_oxygen_saturated_percent_avg;
            case 196:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_avg;
            case 197:
                return R.string.bdef_muscle_oxygen_saturated_percent_min;
            case 198:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_min;
            case 199:
                return R.string.bdef_muscle_oxygen_saturated_percent_max;
            case 200:
                return R.string.bdef_muscle_oxygen_saturated_percent_lap_max;

            case 210:
                return R.string.bdefn_gear_selection_number;
            case 211:
                return R.string.bdefn_gear_selection_number_with_total;
            case 212:
                return R.string.bdefn_gear_selection_number_front;
            case 213:
                return R.string.bdefn_gear_selection_number_front_with_total;
            case 214:
                return R.string.bdefn_gear_selection_number_rear;
            case 215:
                return R.string.bdefn_gear_selection_number_rear_with_total;
            case 216:
                return R.string.bdefn_gear_selection_number_visual;
            case 217:
                return R.string.bdefn_gear_selection_ratio_teeth;

            case 237:
                return R.string.bdefn_elevation_min;
            case 238:
                return R.string.bdefn_SEGMENT;
            case 239:
                return R.string.bdefn_segment_ahead;
            case 240:
                return R.string.bdefn_segment_pr_time;
            case 241:
            case 428:
                return (isMetric) ? R.string.bdefn_togo_m : R.string.bdefn_togo_ft;
            case 242:
                return R.string.bdefn_est_end_time;
            case 243:
                return R.string.bdefn_hr_tiz_visual;
            case 244:
                return R.string.bdefn_pwr_zone;
            case 245:
                return R.string.bdefn_pwr_tiz_visual;
            case 246:
                return R.string.bdefn_pwr_tiz_1;
            case 247:
                return R.string.bdefn_pwr_tiz_2;
            case 248:
                return R.string.bdefn_pwr_tiz_3;
            case 249:
                return R.string.bdefn_pwr_tiz_4;
            case 250:
                return R.string.bdefn_pwr_tiz_5;
            case 251:
                return R.string.bdefn_pwr_tiz_6;
            // This is the only case that reads isBar. The choice is between bar and psi,
            // independent of isMetric.
            case 252:
                return R.string.bdefn_pwr_tiz_7;
            case 253:
                return R.string.bdefn_pwr_tiz_8;
            case 254:
                return (isMetric) ? R.string.bdefn_km_last_lap : R.string.bdefn_miles_last_lap;
            case 255:
                return (isMetricAltitude) ? R.string.bdefn_last_lap_ascent_m : R.string.bdefn_last_lap_ascent_ft;
            case 256:
                return (isMetricAltitude) ? R.string.bdefn_last_lap_descent_m : R.string.bdefn_last_lap_descent_ft;
            case 257:
            // 327 and 328 return the same length label.
            case 431:
                return R.string.bdefn_grade_avg;
            case 258:
                return R.string.bdefn_grade_lap_avg;
            case 259:
                return R.string.bdefn_grade_last_lap_avg;
            case 260:
                return R.string.bdefn_pwr_last_lap_avg;
            case 261:
                return R.string.bdefn_pwr_lrbal_last_lap_avg;
            case 262:
                return R.string.bdefn_pwr_to_weight_avg;
            case 263:
                return R.string.bdefn_pwr_to_weight_lap;
            case 264:
                return R.string.bdefn_pwr_to_weight_last_lap;
            case 265:
                return R.string.bdefn_torque_bike_avg;
            case 266:
                return R.string.bdefn_torque_bike_lap;
            case 267:
                return R.string.bdefn_torque_bike_last_lap;
            case 268:
                return R.string.bdefn_bpm_last_lap;
            case 269:
                return R.string.bdefn_rpm_last_lap;
            case 271:
                return (isMetric) ? R.string.bdefn_target_spd_kph : R.string.bdefn_target_spd_mph;
            case 272:
                return R.string.bdefn_pwr_normalized_lap;
            case 273:
                return R.string.bdefn_pwr_percent_ftp;
            case 274:
                return R.string.bdefn_pwr_percent_ftp_avg;
            case 275:
                return R.string.bdefn_pwr_percent_ftp_lap;
            case 276:
                return R.string.bdefn_pwr_percent_ftp_last_lap;
            case 277:
                return R.string.bdefn_pwr_03s_percent_ftp;
            case 278:
                return R.string.bdefn_pwr_05s_percent_ftp;
            case 279:
                return R.string.bdefn_pwr_20s_percent_ftp;
            case 280:
                return R.string.bdefn_pwr_30s_percent_ftp;
            case 281:
                return R.string.bdefn_pwr_normalized_last_lap;
            case 282:
                return R.string.bdefn_pwr_pedal_smooth;
            case 283:
                return R.string.bdefn_pwr_pedal_smooth_avg;
            case 284:
                return R.string.bdefn_pwr_pedal_smooth_lap;
            case 285:
                return R.string.bdefn_pwr_pedal_smooth_last_lap;
            case 286:
                return R.string.bdefn_torque_effectiveness;
            case 287:
                return R.string.bdefn_torque_effectiveness_avg;
            case 288:
                return R.string.bdefn_torque_effectiveness_lap;
            case 289:
                return R.string.bdefn_torque_effectiveness_last_lap;

            case 291:
                return R.string.bdefn_nav_lat;
            case 292:
                return R.string.bdefn_nav_lon;

            case 293:
                return R.string.bdefn_workout_type;
            case 294:
                return R.string.bdefn_plan_target_power;
            case 295:
                return R.string.bdefn_plan_target_cadence;
            case 296:
                return R.string.bdefn_plan_target_heartrate;
            // 405 and 406 return the same label.
            case 297:
                return R.string.bdefn_plan_interval_duration_remaining_sec;
            case 298:
                return R.string.bdefn_plan_workout_duration_remaining_sec;
            case 299:
                return R.string.bdefn_plan_interval_count;

            case 300:
                return R.string.bdefn_SPM;
            case 301:
                return R.string.bdefn_STROKES;
            case 302:
                return R.string.bdefn_INT_STRKS_10;
            case 303:
                return R.string.bdefn_L_dot_INT_STRKS_11;
            case 304:
                return R.string.bdefn_LENGTHS;
            case 305:
                return R.string.bdefn_INT_LENGTHS_12;
            case 306:
                // Returns the same id as 44. Likewise 432 returns the same id as 46 and 430 the
                // generic ascent label, so these codes are indistinguishable by short name alone.
                return R.string.bdefn_L_dot_INT_LENS_2;

            // 427 and 433 share the remaining-ascent label.
            case 310:
                return R.string.bdefn_vi;
            case 311:
                return R.string.bdefn_gap;
            case 312:
                return R.string.bdefn_gap_avg;
            case 313:
                return R.string.bdefn_gap_lap_avg;
            case 314:
                return R.string.bdefn_gap_last_lap_avg;
            case 316:
                return (isBar) ? R.string.bdefn_tyre_pressure_bar : R.string.bdefn_tyre_pressure_psi;
            case 317:
                return R.string.bdefn_relative_effort;
            case 318:
                return R.string.bdefn_pedal_efficiency;
            case 319:
                return R.string.bdefn_pedal_efficiency_workout;
            case 320:
                return R.string.bdefn_pedal_efficiency_lap;
            case 321:
                return R.string.bdefn_glucose;

            case 322:
                return R.string.bdefn_SWOLF;
            case 323:
                return R.string.bdefn_SWOLF_SET;
            case 324:
                return R.string.bdefn_SWOLF_LAST_SET;
            case 325:
                return R.string.bdefn_SWOLF_LENGTH;
            case 326:
                return R.string.bdefn_SWOLF_LAST_LENGTH;
            case 327:
            case 328:
                return R.string.bdefn_LENGTH;
            case 329:
                return R.string.bdefn_LAST_LENGTH;
            case 330:
                return R.string.bdefn_LENGTH_STROKES;
            case 331:
                return R.string.bdefn_LAST_LENGTH_STROKES;
            case 332:
                return R.string.bdefn_AVG_SPM;
            case 333:
                return R.string.bdefn_SET_SPM;
            case 334:
                return R.string.bdefn_LAST_SET_SPM;
            case 335:
                return R.string.bdefn_SET;
            case 336:
                return (isMetric) ? R.string.bdefn_SET_KM : R.string.bdefn_SET_MI;
            case 337:
                return R.string.bdefn_SET_NO;
            case 338:
                return R.string.bdefn_SET_BPM;
            case 339:
                return R.string.bdefn_LAST_SET_BPM;
            case 340:
                return R.string.bdefn_SET_MAX_HR;
            case 341:
                return R.string.bdefn_LAST_SET_MAX_HR;
            case 342:
                return R.string.bdefn_LAST_LAP_MAX_HR;

            case 367:
                return R.string.bdefn_MODE;
            case 368:
                return (isMetric) ? R.string.bdefn_KM_RANGE : R.string.bdefn_MI_RANGE;
            case 369:
                return R.string.bdefn_battery_lev;

            case 371:
                return R.string.bdefn_DURATION_ACTIVE_WORKOUT;
            case 374:
                return R.string.bdefn_DURATION_ACTIVE_LAST_LEG;
            case 375:
                return R.string.bdefn_DURATION_ACTIVE_LATEST_TRANSITION;
            case 376:
                return R.string.bdefn_DURATION_ACTIVE_PREVIOUS_TRANSITION;
            case 377:
                return R.string.bdefn_CALORIES_WORKOUT;
            case 378:
                return R.string.bdefn_BATTERY_WATCH;
            case 379:
                return R.string.bdefn_DURATION_TOTAL_WORKOUT;

            case 380:
                return R.string.bdefn_MA_GCT_MS;
            case 381:
                return R.string.bdefn_MA_GCT_MS_AVG;
            case 382:
                return R.string.bdefn_MA_GCT_MS_LAP_AVG;
            case 383:
                return R.string.bdefn_MA_GCT_MS_LAST_LAP_AVG;
            case 384:
                return R.string.bdefn_MA_GCT_MS_MAX;
            case 385:
                return R.string.bdefn_MA_GCT_MS_MIN;

            case 386:
                return R.string.bdefn_MA_VERT_OCS_CM;
            case 387:
                return R.string.bdefn_MA_VERT_OCS_CM_AVG;
            case 388:
                return R.string.bdefn_MA_VERT_OCS_CM_LAP_AVG;
            case 389:
                return R.string.bdefn_MA_VERT_OCS_CM_LAST_LAP_AVG;
            case 390:
                return R.string.bdefn_MA_VERT_OCS_CM_MAX;
            case 391:
                return R.string.bdefn_MA_VERT_OCS_CM_MIN;

            case 405:
            case 406:
                return R.string.bdefn_name_POWER_CP;
            case 407:
                return R.string.bdefn_name_POWER_CP_LAP;
            case 408:
                return R.string.bdefn_name_POWER_CP_LAST_LAP;
            case 409:
                return R.string.bdefn_name_POWER_CP_03S;
            case 410:
                return R.string.bdefn_name_POWER_CP_05S;
            case 411:
                return R.string.bdefn_name_POWER_CP_20S;
            case 412:
                return R.string.bdefn_name_POWER_CP_30S;

            case 415:
                return R.string.bdefn_name_LEG_SPRING_STIFFNESS;
            case 416:
                return R.string.bdefn_name_RUNNING_EFFECTIVENESS;

            case 425:
                return R.string.bdefn_grade;
            case 426:
                return R.string.SUMMIT;
            case 427:
            case 433:
                return R.string.bdefn_Ascent_Remaining;
            case 429:
                return R.string.bdefn_est_remaining_time;
            case 430:
                return R.string.bdefn_ascent;
            case 432:
                return R.string.bdefn_elevation_max;
            case 435:
                return R.string.bdefn_Grade_Remaining;

            case 436:
                return R.string.bdefn_BODY_TEMP;
            case 437:
                return R.string.bdefn_AVG_BODY_TEMP;
            case 438:
                return R.string.bdefn_MAX_BODY_TEMP;
            case 439:
                return R.string.bdefn_MIN_BODY_TEMP;
            case 440:
                return R.string.bdefn_BODY_TEMP_LAP_AVG;
            case 441:
                return R.string.bdefn_BODY_TEMP_LAP_MAX;
            case 442:
                return R.string.bdefn_BODY_TEMP_LAP_MIN;

            case 447:
                return R.string.bdefn_gear_selection_battery_shifters;
            case 448:
                return R.string.bdefn_gear_selection_battery_derailleurs;

            case 452:
                return (isMetric) ? R.string.bdefn_wind_speed_kph : R.string.bdefn_wind_speed_mph;
            case 453:
                return R.string.bdefn_spd_tiz_1;
            case 454:
                return R.string.bdefn_spd_tiz_2;
            case 455:
                return R.string.bdefn_spd_tiz_3;
            case 456:
                return R.string.bdefn_spd_tiz_4;
            case 457:
                return R.string.bdefn_spd_tiz_5;
            case 458:
                return R.string.bdefn_spd_tiz_6;
            case 459:
                return R.string.bdefn_spd_tiz_7;
            case 460:
                return (isMetric) ? R.string.bdefn_wind_adjusted_speed_kph : R.string.bdefn_wind_adjusted_speed_mph;
            case 467:
                return (isMetric) ? R.string.bdefn_wind_air_speed_kph : R.string.bdefn_wind_air_speed_mph;
        }
        // Reached for every code not listed above. A newly added type code shows as UNKNOWN until
        // a case is added here, and also in getWorkoutDetailsNameId, which falls back to this
        // method.
        return R.string.UNKNOWN;
    }


    /**
     * Delegates unchanged to CruxDefnResources. Unlike getShortNameId, the unit text here may
     * depend on subType.
     */
    public static String getUnitTitle(final int type, final int subType,
                                      boolean isMetric, boolean isMetricAltitude, boolean isMetricTemp, boolean isBar) {
        return CruxDefnResources.getUnitTitle(type, subType, isMetric, isMetricAltitude, isMetricTemp, isBar);
    }


    /**
     * Returns the label id used on the workout details screen. Only the peak-power maxima (169 to
     * 176 and 186) and 369 have their own workout_details_ strings. Every other code gets its
     * short name, including UNKNOWN for unlisted codes. For example, 172 gives
     * workout_details_pwr_60s_max, while the 60-second average 164 falls back to
     * bdefn_pwr_60s_avg.
     */
    public static int getWorkoutDetailsNameId(final int type, final boolean isMetric, final boolean isMetricAltitude, final boolean isMetricTemp, final boolean isBar) {
        // None of these overrides depend on the unit flags. The flags are only forwarded to the
        // fallback.
        switch (type) {
            case 186:
                return R.string.workout_details_pwr_03s_max;
            case 169:
                return R.string.workout_details_pwr_05s_max;
            case 170:
                return R.string.workout_details_pwr_20s_max;
            case 171:
                return R.string.workout_details_pwr_30s_max;
            case 172:
                return R.string.workout_details_pwr_60s_max;
            case 173:
                return R.string.workout_details_pwr_05m_max;
            case 174:
                return R.string.workout_details_pwr_20m_max;
            case 175:
                return R.string.workout_details_pwr_30m_max;
            case 176:
                return R.string.workout_details_pwr_60m_max;
            // Replaces the short battery-level label from getShortNameId with a details-specific
            // one for the same code.
            case 369:
                return R.string.workout_details_lev_battery_used;
        }

        // Anything not overridden above must keep a short-name case, or it shows as UNKNOWN on the
        // details screen too.
        return getShortNameId(type, isMetric, isMetricAltitude, isMetricTemp, isBar);
    }
}
