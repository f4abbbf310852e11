/*
 * Builds and caches CruxDefn objects, keyed by the integer ids in CruxDefnType. Each definition
 * comes from one CruxDefn factory call on a CruxDataType, sometimes with an average type, a
 * period, a compare type or a unit. fromString turns a name into an id by scanning
 * CruxDefnType.VALUES. getCruxDefn returns the cached definition for an id and, on a miss, builds
 * it once through createCruxDefn's switch. The only shared state is the static DEFNS cache, and
 * the shown code touches it only inside the class-locked getCruxDefn. Ids the switch does not
 * handle still come back with a definition, from the default branch.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType;
import com.ralrevio.cruxjni.crux.data_types.CruxUnits;

/**
 * Every member is static, so the class works as a namespace around one shared cache and the
 * functions that fill and search it.
 */
public class CruxDefnUtils {

    /**
     * Maps a definition-type id to the CruxDefn built for it. SparseArray takes int keys without
     * boxing but does no locking of its own, so every read and write in this class happens inside
     * the synchronized getCruxDefn. Entries are only ever put here, never removed. The map
     * therefore grows by one entry per distinct id requested, unknown ids included, and keeps that
     * entry while the class stays loaded.
     */
    private static final SparseArray<CruxDefn> DEFNS = new SparseArray<>();

    /**
     * Resolves a name by comparing it with CruxDefnType.toString of each id, in the order of
     * CruxDefnType.VALUES. The comparison is String.equals, so a match must be exact: it is
     * case-sensitive and surrounding whitespace is not trimmed. Nothing is cached, so every call
     * repeats the whole scan, and a name that matches nothing costs one comparison per value.
     */
    public static int fromString(String str) {
        for (int defnType : CruxDefnType.VALUES) {
            // str is the receiver of equals, so a null str throws NullPointerException on the
            // first pass through the loop rather than returning NONE. Only if VALUES were empty
            // would a null str get past this line, because the loop body would then never run.
            if (str.equals(CruxDefnType.toString(defnType))) {
                // The loop returns on the first match. If two ids ever rendered to the same
                // string, the one earlier in VALUES would win, and the later one could not be
                // reached by name at all.
                return defnType;
            }
        }
        // This is the result whenever no CruxDefnType string matches, including an empty string.
        // There is no case for CruxDefnType.NONE in createCruxDefn, so an unmatched name ends up in
        // the default branch there, logged and mapped to the VERT_SPEED fallback.
        return CruxDefnType.NONE;
    }

    /**
     * Returns the definition for defnType, building it on the first request and serving the cached
     * object afterwards. Because the method is static synchronized, it locks on the CruxDefnUtils
     * class object, so concurrent callers asking for the same id get one build and share the
     * resulting instance. createCruxDefn runs while that lock is held, which blocks every other
     * lookup for the length of one build. Any int is accepted, NONE and unmatched ids included,
     * and whatever the switch returns for it is cached under that exact id.
     */
    public synchronized static CruxDefn getCruxDefn(int defnType) {
        // SparseArray.get returns null for a key that was never put, and that null is the only
        // signal of a first request for this id.
        CruxDefn cruxDefn = DEFNS.get(defnType);
        if (cruxDefn == null) {
            // The check above and the put below run under the same lock, so two threads cannot
            // both see a miss for one id and both store. Without synchronized, the later put could
            // replace the earlier object, and the two callers would then hold different instances
            // for the same id.
            cruxDefn = CruxDefnUtils.createCruxDefn(defnType);
            // The key is the requested id, not a canonical one. Alias ids that share a switch
            // branch, and unknown ids that fall to the default branch, each get a separate cache
            // entry.
            DEFNS.put(defnType, cruxDefn);
        }
        return cruxDefn;
    }

    /**
     * Builds a definition with no caching and no locking. Except for DURATION_ACTIVE and POWER_AVG,
     * each call returns a new object, so callers wanting one shared instance per type should use
     * getCruxDefn.
     */
    public static CruxDefn createCruxDefn(int defnType) {

        // Every branch ends in a return, so no case falls through into the next group, and stacked
        // case labels are the only way several ids share one construction. The factory chosen sets
        // the window: instant takes a data type and, in the compare cases, a CruxDataCompareType.
        // overSession, overLap and overWorkout take a data type and a CruxAvgType, and overPeriod
        // adds an explicit CruxPeriodDefn. accumOverSession, accumOverWorkout, maxSession and
        // lastInSession take only a data type, apart from the one accumOverSession call that also
        // passes a unit.
        switch (defnType) {

            // Swim
            case CruxDefnType.SWIM_STROKE_RATE:
                // Only the instant reading uses the SWIM_STROKE_RATE data type. The stroke-rate
                // averages further down are built from SWIM_STROKES instead.
                return CruxDefn.instant(CruxDataType.SWIM_STROKE_RATE);

            // SWIM_STROKES shows a pattern repeated for many metrics in this switch. The session
            // form uses overSession, the interval form overLap, and the last-interval form
            // overPeriod with LAST_LAP, all with the same data type and average type. A new window
            // for an existing metric would normally pick from the same three factories.
            case CruxDefnType.SWIM_STROKES:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM);
            case CruxDefnType.SWIM_STROKES_INTERVAL:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM);
            case CruxDefnType.SWIM_STROKES_LAST_INTERVAL:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            // Pool-length counts accumulate LENGTH_ACTIVE_INDEX with ACCUM over the session, the
            // lap and LAST_LAP. LENGTH_IS_ACTIVE, further down, reads that same data type with
            // LAST over CURRENT_LENGTH.
            case CruxDefnType.SWIM_POOL_LENGTHS:
                return CruxDefn.overSession(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM);
            case CruxDefnType.SWIM_POOL_LENGTHS_INTERVAL:
                return CruxDefn.overLap(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM);
            case CruxDefnType.SWIM_POOL_LENGTHS_LAST_INTERVAL:
                return CruxDefn.overPeriod(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            // Swim distance accumulates its own DISTANCE_SWIM data type. It shares nothing with
            // the DISTANCE data type used by the general distance and speed cases.
            case CruxDefnType.DISTANCE_SWIM:
                return CruxDefn.accumOverSession(CruxDataType.DISTANCE_SWIM);

            // The stroke-rate averages pair SWIM_STROKES with ACCUM_OVER_TIME, not
            // SWIM_STROKE_RATE with AVG. Their values therefore come from the stroke counter and
            // not from the instant rate data type used above.
            case CruxDefnType.SWIM_STROKE_RATE_AVG:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME);

            case CruxDefnType.SWIM_STROKE_RATE_INTERVAL_AVG:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.SWIM_STROKE_RATE_LAST_INTERVAL_AVG:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // Every SWOLF id uses SWIM_STROKES with ACCUM_PLUS_TIME. The five differ only in
            // window: the session, the lap, LAST_LAP, LAST_LENGTH and CURRENT_LENGTH.
            case CruxDefnType.SWOLF:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME);

            case CruxDefnType.SWOLF_INTERVAL:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME);
            case CruxDefnType.SWOLF_LAST_INTERVAL:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.LAST_LAP);
            // LAST_LENGTH and CURRENT_LENGTH appear only in this swim block, for SWOLF, active
            // duration, strokes and LENGTH_IS_ACTIVE.
            case CruxDefnType.SWOLF_LAST_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.LAST_LENGTH);
            case CruxDefnType.SWOLF_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.CURRENT_LENGTH);

            // DURATION_SWIM_ACTIVE is reduced with CruxAvgType.LAST, both here for the session and
            // for its lap forms below, not with ACCUM.
            case CruxDefnType.DURATION_SWIM_ACTIVE:
                return CruxDefn.overSession(CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.LAST);

            // Several ids share one definition, e.g. the two DURATION_SWIM_ACTIVE_INTERVAL ids here,
            // DISTANCE_LAP and DISTANCE_INTERVAL, or GRADE and GRADE_SLOPE_BG.
            // Through getCruxDefn each id still gets its own cached object, because the cache is
            // keyed by id. Two alias ids therefore give equal-looking but distinct instances, and
            // an identity comparison between them fails.
            case CruxDefnType.DURATION_SWIM_ACTIVE_INTERVAL:
            case CruxDefnType.DURATION_SWIM_ACTIVE_INTERVAL_LATEST:
                return CruxDefn.overLap(CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.LAST);

            // The idle and active swim durations are separate data types, and both are reduced
            // with LAST over the lap.
            case CruxDefnType.DURATION_SWIM_IDLE_INTERVAL:
                return CruxDefn.overLap(CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.LAST);
            // Although it sits among the swim cases, this id reads the general DURATION_ACTIVE
            // data type with ACCUM over the lap, the same data and average type the per-length
            // active durations below use.
            case CruxDefnType.SWIM_REPEAT_ON:
                return CruxDefn.overLap(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);

            // Per-length active time accumulates DURATION_ACTIVE with ACCUM, while the
            // swim-specific DURATION_SWIM_ACTIVE above uses LAST. The two active-duration data
            // types are therefore reduced differently.
            case CruxDefnType.DURATION_ACTIVE_LAST_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LENGTH);
            case CruxDefnType.DURATION_ACTIVE_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LENGTH);

            // Strokes per length follow the same two length windows as the active-time cases just
            // above, with SWIM_STROKES in place of DURATION_ACTIVE.
            case CruxDefnType.SWIM_STROKES_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LENGTH);
            case CruxDefnType.SWIM_STROKES_LAST_LENGTH:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LENGTH);

            // Uses LAST over CURRENT_LENGTH, whereas the pool-length counts accumulate the same
            // LENGTH_ACTIVE_INDEX data type.
            case CruxDefnType.LENGTH_IS_ACTIVE:
                return CruxDefn.overPeriod(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, CruxPeriodDefn.CURRENT_LENGTH);

            // Climbing
            case CruxDefnType.CLIMB_ASCENT_REMAINING:
                // The climb cases are all instant readings of their own data types. None of them
                // has a session, lap or period variant anywhere in this switch.
                return CruxDefn.instant(CruxDataType.CLIMB_ASCENT_REMAINING);
            case CruxDefnType.CLIMB_DISTANCE_REMAINING:
                return CruxDefn.instant(CruxDataType.CLIMB_DISTANCE_REMAINING);
            case CruxDefnType.CLIMB_DURATION_REMAINING_ESTIMATED:
                return CruxDefn.instant(CruxDataType.CLIMB_DURATION_REMAINING_ESTIMATED);

            // Climb totals, averages and maxima are also built with instant, not with overSession
            // or maxSession, so the reduction belongs to their data types rather than to the
            // factory chosen here.
            case CruxDefnType.CLIMB_ASCENT_TOTAL:
                return CruxDefn.instant(CruxDataType.CLIMB_ASCENT_TOTAL);
            case CruxDefnType.CLIMB_GRADE_AVG:
                return CruxDefn.instant(CruxDataType.CLIMB_GRADE_AVG);
            case CruxDefnType.CLIMB_DURATION_ACTIVE:
                return CruxDefn.instant(CruxDataType.CLIMB_DURATION_ACTIVE);
            case CruxDefnType.CLIMB_ELEVATION_MAX:
                return CruxDefn.instant(CruxDataType.CLIMB_ELEVATION_MAX);

            case CruxDefnType.GRADE:
            case CruxDefnType.GRADE_SLOPE_BG:
                return CruxDefn.instant(CruxDataType.GRADE);

            case CruxDefnType.CLIMB_GRADE_REMAINING:
                return CruxDefn.instant(CruxDataType.CLIMB_GRADE_REMAINING);

            // The route values are instant readings as well. ROUTE_DISTANCE_REMAINING, handled
            // further down, is built the same way.
            case CruxDefnType.ROUTE_ASCENT_REMAINING:
                return CruxDefn.instant(CruxDataType.ROUTE_ASCENT_REMAINING);

            case CruxDefnType.ROUTE_DISTANCE_NEXT_COURSE_POINT:
                return CruxDefn.instant(CruxDataType.ROUTE_DISTANCE_NEXT_COURSE_POINT);

            // TARGET_POWER and TARGET_SPEED read the ROUTE_TARGET data types. The PLAN_TARGET ids
            // further down read separate PLAN_TARGET_*_HI data types.
            case CruxDefnType.TARGET_POWER:
                return CruxDefn.instant(CruxDataType.ROUTE_TARGET_POWER);

            case CruxDefnType.TARGET_SPEED:
                return CruxDefn.instant(CruxDataType.ROUTE_TARGET_SPEED);

            // The grade averages take AVG over GRADE samples, whereas the speed averages below are
            // built from DISTANCE with ACCUM_OVER_TIME.
            case CruxDefnType.GRADE_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.GRADE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.GRADE_AVG:
                return CruxDefn.overSession(CruxDataType.GRADE, CruxAvgType.AVG);
            case CruxDefnType.GRADE_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.GRADE, CruxAvgType.AVG);

            // Calories

            case CruxDefnType.CALORIES:
                // The session calorie total uses accumOverSession, and CALORIES_WORKOUT further
                // down accumulates the same CALORIES data type through accumOverWorkout.
                return CruxDefn.accumOverSession(CruxDataType.CALORIES);
            case CruxDefnType.MECHANICAL_WORK_BIKE_KJ:
                // This is the only accumOverSession call that passes a unit (MECHANICAL_KJOULES).
                return CruxDefn.accumOverSession(CruxDataType.WORK_BIKE, CruxUnits.MECHANICAL_KJOULES);

            // The braces only scope this case body and make no difference to the result.
            case CruxDefnType.CALORIE_RATE: {
                return CruxDefn.instant(CruxDataType.CALORIE_RATE);
            }

            // Distance

            case CruxDefnType.DISTANCE:
                // Plain distance accumulates DISTANCE over the session. The lap and interval ids
                // share one overLap definition of the same data type.
                return CruxDefn.accumOverSession(CruxDataType.DISTANCE);
            case CruxDefnType.DISTANCE_LAP:
            case CruxDefnType.DISTANCE_INTERVAL:
                return CruxDefn.overLap(CruxDataType.DISTANCE, CruxAvgType.ACCUM);

            // Follows the last-lap pattern used throughout: overPeriod with LAST_LAP and the same
            // ACCUM as the lap form.
            case CruxDefnType.DISTANCE_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);
            // The speed averages are built from DISTANCE with ACCUM_OVER_TIME, not from SPEED with
            // AVG. Only SPEED_MAX and SPEED_LAP_MAX below read the SPEED data type for a
            // reduction.
            case CruxDefnType.SPEED_AVG:
                return CruxDefn.overSession(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.SPEED_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);

            // HIGHEST_LAP appears nowhere else in this switch, so this is the one definition built
            // over that period.
            case CruxDefnType.SPEED_BEST_AVG:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.HIGHEST_LAP);

            case CruxDefnType.SPEED_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // Ascent/Descent

            case CruxDefnType.DESCENT:
                // The ascent and descent session totals use accumOverSession, while their lap
                // forms use overLap with ACCUM and their last-lap forms use overPeriod.
                return CruxDefn.accumOverSession(CruxDataType.DESCENT);

            case CruxDefnType.ELEVATION_MIN:
                // This uses overPeriod with CURRENT_SESSION instead of the overSession helper used
                // for TEMPERATURE_MIN. The two are built through different factories.
                return CruxDefn.overPeriod(CruxDataType.ELEVATION, CruxAvgType.MIN, CruxPeriodDefn.CURRENT_SESSION);

            // Ascent mirrors the descent cases: one ACCUM over the lap, one over LAST_LAP, and one
            // accumOverSession total.
            case CruxDefnType.ASCENT_LAP:
                return CruxDefn.overLap(CruxDataType.ASCENT, CruxAvgType.ACCUM);
            case CruxDefnType.ASCENT_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.ASCENT, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.ASCENT:
                return CruxDefn.accumOverSession(CruxDataType.ASCENT);

            case CruxDefnType.DESCENT_LAP:
                return CruxDefn.overLap(CruxDataType.DESCENT, CruxAvgType.ACCUM);
            case CruxDefnType.DESCENT_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.DESCENT, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            // The instant elevation reading. The maximum uses maxSession, while the minimum above
            // goes through overPeriod, and no minSession call appears anywhere in the switch.
            case CruxDefnType.ELEVATION:
                return CruxDefn.instant(CruxDataType.ELEVATION);

            case CruxDefnType.ELEVATION_MAX:
                return CruxDefn.maxSession(CruxDataType.ELEVATION);

            case CruxDefnType.VERT_SPEED:
                return CruxDefn.instant(CruxDataType.VERT_SPEED);

            // Temperature

            case CruxDefnType.TEMPERATURE_MIN:
                return CruxDefn.overSession(CruxDataType.TEMPERATURE, CruxAvgType.MIN);

            // Temperature comes in four forms: MIN and AVG through overSession, MAX through
            // maxSession, and the instant reading below.
            case CruxDefnType.TEMPERATURE_MAX:
                return CruxDefn.maxSession(CruxDataType.TEMPERATURE);

            case CruxDefnType.TEMPERATURE_AVG:
                return CruxDefn.overSession(CruxDataType.TEMPERATURE, CruxAvgType.AVG);

            case CruxDefnType.TEMPERATURE:
                return CruxDefn.instant(CruxDataType.TEMPERATURE);

            // Core body temperature

            case CruxDefnType.CORE_BODY_TEMP:
                // Core body temperature uses overWorkout for its whole-activity AVG, MAX and MIN,
                // where the temperature cases above use overSession and maxSession. Its lap forms
                // use overLap, and it has no LAST_LAP variant.
                return CruxDefn.instant(CruxDataType.CORE_BODY_TEMP);
            case CruxDefnType.AVG_CORE_BODY_TEMP:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG);
            case CruxDefnType.MAX_CORE_BODY_TEMP:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX);
            case CruxDefnType.MIN_CORE_BODY_TEMP:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN);
            case CruxDefnType.CORE_BODY_TEMP_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG);
            case CruxDefnType.CORE_BODY_TEMP_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX);
            case CruxDefnType.CORE_BODY_TEMP_LAP_MIN:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN);

            // Cadence

            case CruxDefnType.CADENCE_AVG:
                // The cadence averages come from REVS with ACCUM_OVER_TIME, while the cadence
                // maxima and the instant value read CADENCE. The average and the maximum of
                // cadence are therefore built from different data types.
                return CruxDefn.overSession(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.CADENCE_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.CADENCE_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // The lap maximum uses overLap with MAX, and the session maximum uses the maxSession
            // factory instead.
            case CruxDefnType.CADENCE_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.CADENCE, CruxAvgType.MAX);

            case CruxDefnType.CADENCE_MAX:
                return CruxDefn.maxSession(CruxDataType.CADENCE);

            case CruxDefnType.CADENCE:
                return CruxDefn.instant(CruxDataType.CADENCE);

            // Heart Rate

            case CruxDefnType.HEARTRATE_PERC:
                // The heart-rate percentage is reduced with LAST over the session and has no lap
                // or average variant here.
                return CruxDefn.overSession(CruxDataType.HEARTRATE_PERC, CruxAvgType.LAST);
            // Each of the five TIZ_HR ids has its own case and its own data type, accumulated over
            // the session. The switch maps ids one by one, not by arithmetic on the id, so each
            // new id needs its own case.
            case CruxDefnType.TIZ_HR1:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR1);
            case CruxDefnType.TIZ_HR2:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR2);
            case CruxDefnType.TIZ_HR3:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR3);
            case CruxDefnType.TIZ_HR4:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR4);
            case CruxDefnType.TIZ_HR5:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR5);

            // The _ZONE_COLOR ids here and in the power block below get the same definition as
            // their base id. Whatever sets them apart is not carried by the CruxDefn built here.
            case CruxDefnType.HEARTRATE:
            case CruxDefnType.HEARTRATE_ZONE_COLOR:
                return CruxDefn.instant(CruxDataType.HEARTRATE);

            case CruxDefnType.HEARTRATE_MAX:
                return CruxDefn.maxSession(CruxDataType.HEARTRATE);

            // The heart-rate averages come from HEART_BEATS with ACCUM_OVER_TIME, while the maxima
            // below read HEARTRATE with MAX. Each interval id is an alias for the matching lap id.
            case CruxDefnType.HEARTRATE_AVG:
                return CruxDefn.overSession(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.HEARTRATE_LAP_AVG:
            case CruxDefnType.HEARTRATE_INTERVAL_AVG:
                return CruxDefn.overLap(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.HEARTRATE_LAST_LAP_AVG:
            case CruxDefnType.HEARTRATE_LAST_INTERVAL_AVG:
                return CruxDefn.overPeriod(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // The lap and interval maxima share one definition, and the last-lap and last-interval
            // maxima share another. Each pair differs only by id.
            case CruxDefnType.HEARTRATE_LAP_MAX:
            case CruxDefnType.HEARTRATE_INTERVAL_MAX:
                return CruxDefn.overLap(CruxDataType.HEARTRATE, CruxAvgType.MAX);
            case CruxDefnType.HEARTRATE_LAST_INTERVAL_MAX:
            case CruxDefnType.HEARTRATE_LAST_LAP_MAX:
                return CruxDefn.overPeriod(CruxDataType.HEARTRATE, CruxAvgType.MAX, CruxPeriodDefn.LAST_LAP);

            // Both the zone and the visual id read HEARTRATE_ZONE with LAST over the session.
            // POWER_ZONE below is built the same way on PWR_ZONE.
            case CruxDefnType.HEARTRATE_ZONE:
            case CruxDefnType.HEARTRATE_TIZ_VISUAL:
                return CruxDefn.overSession(CruxDataType.HEARTRATE_ZONE, CruxAvgType.LAST);

            // Power

            case CruxDefnType.POWER_BIKE:
                // This instant reading uses the POWER data type, whereas POWER_MAX and
                // POWER_LAP_MAX below use POWER_BIKE. The two data types are not interchangeable
                // inside this switch.
                return CruxDefn.instant(CruxDataType.POWER);

            // Power - Bike

            case CruxDefnType.POWER_BIKE_VI:
                // VI, TSS, NP and IF are reduced with LAST over the session rather than with AVG.
                // NP alone also has lap and LAST_LAP forms.
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_VI, CruxAvgType.LAST);

            case CruxDefnType.POWER_BIKE_TSS:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST);
            case CruxDefnType.POWER_BIKE_NP:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
            case CruxDefnType.POWER_BIKE_NP_LAP:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
            case CruxDefnType.POWER_BIKE_NP_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.POWER_BIKE_IF:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST);

            // Left/right balance has the full set of forms: instant, session AVG, lap AVG and
            // LAST_LAP AVG, plus the windowed ids below.
            case CruxDefnType.POWER_BIKE_LR_BALANCE:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_LR_BALANCE);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_AVG:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            // The windowed balance ids use lastInSession, while the windowed TORQUE_BIKE ids below
            // use instant. Their names follow the same pattern, but the two groups are built by
            // different factories.
            case CruxDefnType.POWER_BIKE_LR_BALANCE_03S:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_03S);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_05S:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_05S);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_20S:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_20S);
            case CruxDefnType.POWER_BIKE_LR_BALANCE_30S:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_30S);

            // Every torque-effectiveness id reads the _LEFT data type, while every
            // pedal-smoothness id below reads the _COMBINED one.
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT);
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_AVG:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED);
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_AVG:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            // Torque has an instant reading, windowed instant readings, and AVG over the lap,
            // LAST_LAP and the session. It has no maximum form.
            case CruxDefnType.TORQUE_BIKE:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE);

            case CruxDefnType.TORQUE_BIKE_03S:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_03S);
            case CruxDefnType.TORQUE_BIKE_05S:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_05S);
            case CruxDefnType.TORQUE_BIKE_20S:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_20S);
            case CruxDefnType.TORQUE_BIKE_30S:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_30S);

            case CruxDefnType.TORQUE_BIKE_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG);
            case CruxDefnType.TORQUE_BIKE_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.TORQUE_BIKE_AVG:
                return CruxDefn.overSession(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG);

            // Each windowed power id and its _ZONE_COLOR twin use lastInSession on the matching
            // data type. The _MAX ids just below use maxSession on the same nine data types.
            case CruxDefnType.POWER_03S:
            case CruxDefnType.POWER_03S_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_03S);
            case CruxDefnType.POWER_05S:
            case CruxDefnType.POWER_05S_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_05S);
            case CruxDefnType.POWER_20S:
            case CruxDefnType.POWER_20S_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_20S);
            case CruxDefnType.POWER_30S:
            case CruxDefnType.POWER_30S_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_30S);
            case CruxDefnType.POWER_60S:
            case CruxDefnType.POWER_60S_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_60S);
            case CruxDefnType.POWER_05M:
            case CruxDefnType.POWER_05M_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_05M);
            case CruxDefnType.POWER_20M:
            case CruxDefnType.POWER_20M_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_20M);
            case CruxDefnType.POWER_30M:
            case CruxDefnType.POWER_30M_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_30M);
            case CruxDefnType.POWER_60M:
            case CruxDefnType.POWER_60M_ZONE_COLOR:
                return CruxDefn.lastInSession(CruxDataType.POWER_60M);

            // The session maxima of the windowed power data types. There is no lap maximum for
            // these windows, only POWER_LAP_MAX on POWER_BIKE.
            case CruxDefnType.POWER_03S_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_03S);
            case CruxDefnType.POWER_05S_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_05S);
            case CruxDefnType.POWER_20S_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_20S);
            case CruxDefnType.POWER_30S_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_30S);
            case CruxDefnType.POWER_60S_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_60S);
            case CruxDefnType.POWER_05M_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_05M);
            case CruxDefnType.POWER_20M_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_20M);
            case CruxDefnType.POWER_30M_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_30M);
            case CruxDefnType.POWER_60M_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_60M);

            // The lap and last-lap power averages are built from WORK_BIKE with ACCUM_OVER_TIME.
            // The session average, POWER_AVG, is not built here but returned as the
            // CruxDefn.POWER_BIKE_AVG field.
            case CruxDefnType.POWER_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
            case CruxDefnType.POWER_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // Power-to-weight has the same four-form set as left/right balance: instant, session
            // AVG, lap AVG and LAST_LAP AVG.
            case CruxDefnType.POWER_TO_WEIGHT:
                return CruxDefn.instant(CruxDataType.POWER_TO_WEIGHT);
            case CruxDefnType.POWER_TO_WEIGHT_AVG:
                return CruxDefn.overSession(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG);
            case CruxDefnType.POWER_TO_WEIGHT_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG);
            case CruxDefnType.POWER_TO_WEIGHT_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            // The maximum uses the POWER_BIKE data type, unlike the instant POWER_BIKE case, which
            // reads POWER.
            case CruxDefnType.POWER_MAX:
                return CruxDefn.maxSession(CruxDataType.POWER_BIKE);

            case CruxDefnType.POWER_AVG:
                // The field is returned as it is, so the cache entry for this id holds that same
                // shared reference.
                return CruxDefn.POWER_BIKE_AVG;

            // The lap maximum also uses POWER_BIKE, matching POWER_MAX. The percent-FTP ids that
            // follow take AVG for their lap, last-lap and session forms.
            case CruxDefnType.POWER_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE, CruxAvgType.MAX);
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_LAP:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG);
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.POWER_BIKE_PERCENT_FTP_AVG:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG);
            // The current percent-FTP value and its windowed forms use lastInSession, not instant.
            case CruxDefnType.POWER_BIKE_PERCENT_FTP:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_PERCENT_FTP);
            case CruxDefnType.POWER_BIKE_03S_PERCENT_FTP:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_03S_PERCENT_FTP);
            case CruxDefnType.POWER_BIKE_05S_PERCENT_FTP:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_05S_PERCENT_FTP);
            case CruxDefnType.POWER_BIKE_20S_PERCENT_FTP:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_20S_PERCENT_FTP);
            case CruxDefnType.POWER_BIKE_30S_PERCENT_FTP:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_30S_PERCENT_FTP);

            case CruxDefnType.PIONEER_PM_EFFICIENCY:
                return CruxDefn.instant(CruxDataType.PIONEER_PM_EFFICIENCY);
            case CruxDefnType.PIONEER_PM_EFFICIENCY_AVG:
                return CruxDefn.overSession(CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG);
            case CruxDefnType.PIONEER_PM_EFFICIENCY_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG);

            // Power - Run

            case CruxDefnType.POWER_RUN:
                // The instant run power reading. The run percent-CP ids that follow read their own
                // data types.
                return CruxDefn.instant(CruxDataType.POWER_RUN);

            case CruxDefnType.POWER_RUN_PERCENT_CP:
                return CruxDefn.instant(CruxDataType.POWER_RUN_PERCENT_CP);
            case CruxDefnType.POWER_RUN_PERCENT_CP_AVG:
                return CruxDefn.overLap(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM);
            case CruxDefnType.POWER_RUN_PERCENT_CP_LAP:
                // POWER_RUN_PERCENT_CP_AVG, _LAP and _LAST_LAP all accumulate the run power %CP.
                // They differ only in the window: the lap helper, CURRENT_LAP via overPeriod, and
                // LAST_LAP.
                return CruxDefn.overPeriod(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LAP);
            case CruxDefnType.POWER_RUN_PERCENT_CP_LAST_LAP:
                return CruxDefn.overPeriod(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            // The windowed run percent-CP ids use instant, while the windowed bike percent-FTP ids
            // above use lastInSession.
            case CruxDefnType.POWER_RUN_03S_PERCENT_CP:
                return CruxDefn.instant(CruxDataType.POWER_RUN_03S_PERCENT_CP);
            case CruxDefnType.POWER_RUN_05S_PERCENT_CP:
                return CruxDefn.instant(CruxDataType.POWER_RUN_05S_PERCENT_CP);
            case CruxDefnType.POWER_RUN_20S_PERCENT_CP:
                return CruxDefn.instant(CruxDataType.POWER_RUN_20S_PERCENT_CP);
            case CruxDefnType.POWER_RUN_30S_PERCENT_CP:
                return CruxDefn.instant(CruxDataType.POWER_RUN_30S_PERCENT_CP);

            // Run IF and VI are reduced with LAST over the session, the same form used for the
            // bike IF and VI above.
            case CruxDefnType.POWER_RUN_IF:
                return CruxDefn.overSession(CruxDataType.POWER_RUN_IF, CruxAvgType.LAST);

            case CruxDefnType.POWER_RUN_VI:
                return CruxDefn.overSession(CruxDataType.POWER_RUN_VI, CruxAvgType.LAST);

            // Leg spring stiffness has an instant form only. Running effectiveness below adds a
            // whole-activity average through overWorkout.
            case CruxDefnType.LEG_SPRING_STIFFNESS:
                return CruxDefn.instant(CruxDataType.LEG_SPRING_STIFFNESS);

            case CruxDefnType.RUNNING_EFFECTIVENESS:
                return CruxDefn.instant(CruxDataType.RUNNING_EFFECTIVENESS);
            case CruxDefnType.RUNNING_EFFECTIVENESS_AVG:
                return CruxDefn.overWorkout(CruxDataType.RUNNING_EFFECTIVENESS, CruxAvgType.AVG);

            // The treadmill incline values and the mode flags below are all instant readings of
            // their own data types.
            case CruxDefnType.TREADMILL_INCLINE_UP_DOWN:
                return CruxDefn.instant(CruxDataType.TREADMILL_INCLINE_UP_DOWN);

            case CruxDefnType.TREADMILL_INCLINE_LEFT_RIGHT:
                return CruxDefn.instant(CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT);

            case CruxDefnType.TREADMILL_ESTOP_MODE_ENABLED:
                return CruxDefn.instant(CruxDataType.TREADMILL_ESTOP_MODE_ENABLED);
            case CruxDefnType.TREADMILL_FREE_RUN_MODE_ENABLED:
                return CruxDefn.instant(CruxDataType.TREADMILL_FREE_RUN_MODE_ENABLED);
            case CruxDefnType.TREADMILL_TERRAIN_MODE_ENABLED:
                return CruxDefn.instant(CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED);

            // Power and Speed - Other

            case CruxDefnType.POWER_AIR:
                // Note the swapped word order: POWER_AIR reads AIR_POWER, and POWER_FORM reads
                // FORM_POWER.
                return CruxDefn.instant(CruxDataType.AIR_POWER);

            case CruxDefnType.POWER_FORM:
                return CruxDefn.instant(CruxDataType.FORM_POWER);

            // The compare type is a second argument to instant. SPEED_CMP_LAP_AVG and SPEED_CMP_AVG
            // differ only by lap versus session average, and the same holds for POWER_CMP_LAP_AVG
            // and POWER_CMP_AVG/POWER_KICKR with POWER.
            case CruxDefnType.SPEED_CMP_LAP_AVG:
                return CruxDefn.instant(CruxDataType.SPEED, CruxDataCompareType.LAP_AVG);

            case CruxDefnType.POWER_CMP_LAP_AVG:
                return CruxDefn.instant(CruxDataType.POWER, CruxDataCompareType.LAP_AVG);

            case CruxDefnType.SPEED_CMP_AVG:
                return CruxDefn.instant(CruxDataType.SPEED, CruxDataCompareType.SESSION_AVG);

            case CruxDefnType.POWER_CMP_AVG:
            case CruxDefnType.POWER_KICKR:
                return CruxDefn.instant(CruxDataType.POWER, CruxDataCompareType.SESSION_AVG);

            // The plain instant speed, with no compare type, unlike the two SPEED_CMP cases above.
            case CruxDefnType.SPEED:
                return CruxDefn.instant(CruxDataType.SPEED);

            // The session maximum uses maxSession and the lap maximum overLap with MAX, the same
            // split used for cadence.
            case CruxDefnType.SPEED_MAX:
                return CruxDefn.maxSession(CruxDataType.SPEED);
            case CruxDefnType.SPEED_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.SPEED, CruxAvgType.MAX);

            // Both swim pace ids resolve to an instant reading of the GAP data type. The GAP id
            // itself, just below, uses overSession with LAST.
            case CruxDefnType.SWIM_PACE_AVG:
            case CruxDefnType.SWIM_PACE_INTERVAL_AVG:
                return CruxDefn.instant(CruxDataType.GAP);
            // GAP has LAST over the session for the id itself, then AVG over the session, the lap
            // and LAST_LAP.
            case CruxDefnType.GAP:
                return CruxDefn.overSession(CruxDataType.GAP, CruxAvgType.LAST);
            case CruxDefnType.GAP_AVG:
                return CruxDefn.overSession(CruxDataType.GAP, CruxAvgType.AVG);
            case CruxDefnType.GAP_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.GAP, CruxAvgType.AVG);
            case CruxDefnType.GAP_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.GAP, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            // Position, heading and horizontal accuracy are instant readings with no reductions.
            case CruxDefnType.LAT:
                return CruxDefn.instant(CruxDataType.LAT);
            case CruxDefnType.LON:
                return CruxDefn.instant(CruxDataType.LON);

            case CruxDefnType.HEADING_GPS:
                return CruxDefn.instant(CruxDataType.HEADING_GPS);

            case CruxDefnType.HOR_ACC_GPS:
                return CruxDefn.instant(CruxDataType.HOR_ACC_GPS);

            // The workout type is reduced with LAST over the session rather than read through
            // instant.
            case CruxDefnType.WORKOUT_TYPE:
                return CruxDefn.overSession(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST);

            // The plan targets read only the _HI data types. PLAN_AUTO_TARGET is an alias of
            // PLAN_TARGET_POWER.
            case CruxDefnType.PLAN_TARGET_POWER:
            case CruxDefnType.PLAN_AUTO_TARGET:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_POWER_HI);
            case CruxDefnType.PLAN_TARGET_CADENCE:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_CADENCE_HI);
            case CruxDefnType.PLAN_TARGET_HEARTRATE:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_HEARTRATE_HI);
            // The remaining durations and the interval count are instant readings of the plan data
            // types.
            case CruxDefnType.PLAN_INTERVAL_REMAINING:
                return CruxDefn.instant(CruxDataType.PLAN_INTERVAL_DURATION_REMAINING);
            case CruxDefnType.PLAN_WORKOUT_REMAINING:
                return CruxDefn.instant(CruxDataType.PLAN_WORKOUT_DURATION_REMAINING);
            case CruxDefnType.PLAN_INTERVAL_COUNT:
                return CruxDefn.instant(CruxDataType.PLAN_INTERVAL_COUNT);

            case CruxDefnType.ROUTE_DISTANCE_REMAINING:
                return CruxDefn.instant(CruxDataType.ROUTE_DISTANCE_REMAINING);

            // All three ids read LAP_INDEX with LAST over the session. The index is passed on as
            // stored, with no offset added here.
            case CruxDefnType.LAP_NUMBER:
            case CruxDefnType.INTERVAL_NUMBER:
            case CruxDefnType.SWIM_INTERVAL_COUNT_IN_SESSION:
                return CruxDefn.overSession(CruxDataType.LAP_INDEX, CruxAvgType.LAST);

            // TIME is read with instant, while START_TIME below reads the same data type with
            // FIRST over the session.
            case CruxDefnType.TIME:
                return CruxDefn.instant(CruxDataType.TIME);

            case CruxDefnType.START_TIME:
                return CruxDefn.overSession(CruxDataType.TIME, CruxAvgType.FIRST);

            // The total duration accumulates over the session. The paused duration below is built
            // the same way on its own data type.
            case CruxDefnType.DURATION_TOTAL:
                return CruxDefn.accumOverSession(CruxDataType.DURATION_TOTAL);

            case CruxDefnType.DURATION_ACTIVE:
                // Also a shared field, so every caller of DURATION_ACTIVE holds the same instance,
                // whether or not it went through the cache.
                return CruxDefn.DURATION_ACTIVE;

            // DURATION_ACTIVE_BEST passes LOWEST_LAP, while SPEED_BEST_AVG passes HIGHEST_LAP. For
            // these two BEST ids the period points in opposite directions.
            case CruxDefnType.DURATION_ACTIVE_LAST:
                return CruxDefn.activeTime(CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.DURATION_ACTIVE_BEST:
                return CruxDefn.activeTime(CruxPeriodDefn.LOWEST_LAP);
            case CruxDefnType.DURATION_ACTIVE_LAP:
            case CruxDefnType.DURATION_INTERVAL:
                // DURATION_ACTIVE_LAP and DURATION_INTERVAL use the dedicated lap helper, while
                // DURATION_ACTIVE_LAST and DURATION_ACTIVE_BEST pass an explicit period
                // to activeTime. Keep that distinction when adding further active-time ids.
                return CruxDefn.activeTimeLap();

            case CruxDefnType.DURATION_PAUSED:
                return CruxDefn.accumOverSession(CruxDataType.DURATION_PAUSED);

            // Power time in zone

            case CruxDefnType.TIZ_PWR1:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR1);
            case CruxDefnType.TIZ_PWR2:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR2);
            case CruxDefnType.TIZ_PWR3:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR3);
            case CruxDefnType.TIZ_PWR4:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR4);
            case CruxDefnType.TIZ_PWR5:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR5);
            case CruxDefnType.TIZ_PWR6:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR6);
            case CruxDefnType.TIZ_PWR7:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR7);
            case CruxDefnType.TIZ_PWR8:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR8);

            // Both ids read PWR_ZONE with LAST over the session, the same form as the heart-rate
            // zone ids.
            case CruxDefnType.POWER_ZONE:
            case CruxDefnType.POWER_TIZ_VISUAL:
                return CruxDefn.overSession(CruxDataType.PWR_ZONE, CruxAvgType.LAST);

            // Speed time in zone

            case CruxDefnType.TIZ_SPD1:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD1);
            case CruxDefnType.TIZ_SPD2:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD2);
            case CruxDefnType.TIZ_SPD3:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD3);
            case CruxDefnType.TIZ_SPD4:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD4);
            case CruxDefnType.TIZ_SPD5:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD5);
            case CruxDefnType.TIZ_SPD6:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD6);
            case CruxDefnType.TIZ_SPD7:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD7);

            // Wind

            case CruxDefnType.TIZ_HEADWIND:
                // The headwind and tailwind totals accumulate over the session. The _MAX ids below
                // are built with accumOverSession as well, not with maxSession.
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HEADWIND);
            case CruxDefnType.TIZ_TAILWIND:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_TAILWIND);

            case CruxDefnType.TIZ_HEADWIND_MAX:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HEADWIND_MAX);
            case CruxDefnType.TIZ_TAILWIND_MAX:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_TAILWIND_MAX);

            case CruxDefnType.WIND_ADJUSTED_SPEED:
                return CruxDefn.instant(CruxDataType.WIND_ADJUSTED_SPEED);

            // The wind-adjusted and air-speed averages use overWorkout with AVG.
            case CruxDefnType.WIND_ADJUSTED_SPEED_AVG:
                return CruxDefn.overWorkout(CruxDataType.WIND_ADJUSTED_SPEED, CruxAvgType.AVG);

            case CruxDefnType.WIND_AIR_SPEED:
                return CruxDefn.instant(CruxDataType.WIND_AIR_SPEED);

            case CruxDefnType.WIND_AIR_SPEED_AVG:
                return CruxDefn.overWorkout(CruxDataType.WIND_AIR_SPEED, CruxAvgType.AVG);

            // The TIZ_WIND ids are numbered from 0, while the TIZ_HR and TIZ_PWR ids start at 1.
            case CruxDefnType.TIZ_WIND_0:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_0);

            case CruxDefnType.TIZ_WIND_1:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_1);

            case CruxDefnType.TIZ_WIND_2:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_2);

            case CruxDefnType.TIZ_WIND_3:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_3);

            case CruxDefnType.TIZ_WIND_4:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_4);

            // WIND_ZONE is an instant reading, unlike the heart-rate and power zones, which use
            // overSession with LAST.
            case CruxDefnType.WIND_GRADE_POWER_RATIO:
                return CruxDefn.instant(CruxDataType.WIND_GRADE_POWER_RATIO);
            case CruxDefnType.WIND_SPEED:
                return CruxDefn.instant(CruxDataType.WIND_SPEED);

            case CruxDefnType.WIND_ZONE:
                return CruxDefn.instant(CruxDataType.WIND_ZONE);

            // Cycling - Gear

            case CruxDefnType.GEAR_SELECTION_NUMBER:
            case CruxDefnType.GEAR_SELECTION_NUMBER_WITH_TOTAL:
            case CruxDefnType.GEAR_SELECTION_NUMBER_FRONT:
            case CruxDefnType.GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL:
            case CruxDefnType.GEAR_SELECTION_NUMBER_VISUAL:
            case CruxDefnType.GEAR_SELECTION_RATIO_NUMBER_OF_TEETH:
            case CruxDefnType.GEAR_SELECTION_BATTERY_SHIFTERS:
            case CruxDefnType.GEAR_SELECTION_BATTERY_DERAILLEURS:
                // Eight different ids all resolve to the front gear index, and the two
                // GEAR_SELECTION_NUMBER_REAR ids to the rear. Any difference between these ids is
                // not expressed in the definition built here.
                return CruxDefn.instant(CruxDataType.GEAR_INDEX_FRONT);

            // Only the two REAR ids reach GEAR_INDEX_REAR.
            case CruxDefnType.GEAR_SELECTION_NUMBER_REAR:
            case CruxDefnType.GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL:
                return CruxDefn.instant(CruxDataType.GEAR_INDEX_REAR);

            // Tyre pressure reads only the front data type.
            case CruxDefnType.TYRE_PRESSURE:
                return CruxDefn.instant(CruxDataType.TYRE_PRESSURE_FRONT);

            // The local and remote batteries are instant readings, and so is BATTERY_WATCH further
            // down.
            case CruxDefnType.BATTERY_LOCAL:
                return CruxDefn.instant(CruxDataType.BATTERY_LOCAL);
            case CruxDefnType.BATTERY_REMOTE:
                return CruxDefn.instant(CruxDataType.BATTERY_REMOTE);

            case CruxDefnType.KICKR_LVL:
                return CruxDefn.instant(CruxDataType.KICKR_LVL);
            case CruxDefnType.KICKR_RES:
                return CruxDefn.instant(CruxDataType.KICKR_RES);
            case CruxDefnType.KICKR_ERG:
                return CruxDefn.instant(CruxDataType.KICKR_ERG);

            // Blood Volume

            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION:
                // The muscle-oxygen concentration ids read HEMOGLOBIN_TOTAL_CONCENTRATION. Each
                // has instant, session AVG/MIN/MAX through overSession, and lap AVG/MIN/MAX
                // through overLap, with no maxSession or LAST_LAP form.
                return CruxDefn.instant(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION);
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG);
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG);

            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN);
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN);

            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX);
            case CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX);

            // Blood Oxygen

            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT:
                // The saturation ids repeat the concentration layout above on
                // HEMOGLOBIN_SATURATED_PERCENT.
                return CruxDefn.instant(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT);
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_AVG:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG);
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG);

            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MIN:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN);
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN);
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MAX:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX);
            case CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX);

            // Workout

            case CruxDefnType.GLUCOSE:
                // Glucose is an instant reading only.
                return CruxDefn.instant(CruxDataType.GLUCOSE);

            case CruxDefnType.STRAVA_RELATIVE_EFFORT:
                return CruxDefn.overSession(CruxDataType.RELATIVE_EFFORT, CruxAvgType.LAST);

            // The segment values are all instant readings of their own data types.
            case CruxDefnType.SEGMENT_DURATION_ACTIVE:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_ACTIVE);
            case CruxDefnType.SEGMENT_AHEAD_BEHIND_TIME:
                return CruxDefn.instant(CruxDataType.SEGMENT_AHEAD_BEHIND_TIME);
            case CruxDefnType.SEGMENT_DURATION_TARGET:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_TARGET);
            case CruxDefnType.SEGMENT_DISTANCE_REMAINING:
                return CruxDefn.instant(CruxDataType.SEGMENT_DISTANCE_REMAINING);
            case CruxDefnType.SEGMENT_DURATION_ESTIMATED:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_ESTIMATED);

            case CruxDefnType.DURATION_ACTIVE_WORKOUT:
            case CruxDefnType.DURATION_ACTIVE_LAST_LEG:
            case CruxDefnType.DURATION_ACTIVE_LATEST_TRANSITION:
            case CruxDefnType.DURATION_ACTIVE_PREVIOUS_TRANSITION:
                // Four ids share this overWorkout/ACCUM form of DURATION_TOTAL.
                // DURATION_TOTAL_WORKOUT below reaches the same data type through accumOverWorkout,
                // a different factory, so the two are not interchangeable without checking what
                // each builds.
                return CruxDefn.overWorkout(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM);
            // Accumulates the same CALORIES data type as the session CALORIES case, but through
            // accumOverWorkout.
            case CruxDefnType.CALORIES_WORKOUT:
                return CruxDefn.accumOverWorkout(CruxDataType.CALORIES);
            case CruxDefnType.BATTERY_WATCH:
                return CruxDefn.instant(CruxDataType.BATTERY_WATCH);
            case CruxDefnType.DURATION_TOTAL_WORKOUT:
                // Built with accumOverWorkout rather than the overWorkout(..., ACCUM) used for
                // DURATION_ACTIVE_WORKOUT and its aliases above. Changing one of the two forms does
                // not change the other.
                return CruxDefn.accumOverWorkout(CruxDataType.DURATION_TOTAL);

            // For MA_GCT_MS the average uses overWorkout, the maximum maxSession, and the minimum
            // overSession with MIN. The average and the extremes of one metric are therefore built
            // over different kinds of window.
            case CruxDefnType.MA_GCT_MS:
                return CruxDefn.instant(CruxDataType.MA_GCT_MS);
            case CruxDefnType.MA_GCT_MS_AVG:
                return CruxDefn.overWorkout(CruxDataType.MA_GCT_MS, CruxAvgType.AVG);
            case CruxDefnType.MA_GCT_MS_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.MA_GCT_MS, CruxAvgType.AVG);
            case CruxDefnType.MA_GCT_MS_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.MA_GCT_MS, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.MA_GCT_MS_MAX:
                return CruxDefn.maxSession(CruxDataType.MA_GCT_MS);
            case CruxDefnType.MA_GCT_MS_MIN:
                return CruxDefn.overSession(CruxDataType.MA_GCT_MS, CruxAvgType.MIN);

            // MA_VERT_OCS_CM repeats the MA_GCT_MS layout on its own data type.
            case CruxDefnType.MA_VERT_OCS_CM:
                return CruxDefn.instant(CruxDataType.MA_VERT_OCS_CM);
            case CruxDefnType.MA_VERT_OCS_CM_AVG:
                return CruxDefn.overWorkout(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG);
            case CruxDefnType.MA_VERT_OCS_CM_LAP_AVG:
                return CruxDefn.overLap(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG);
            case CruxDefnType.MA_VERT_OCS_CM_LAST_LAP_AVG:
                return CruxDefn.overPeriod(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case CruxDefnType.MA_VERT_OCS_CM_MAX:
                return CruxDefn.maxSession(CruxDataType.MA_VERT_OCS_CM);
            case CruxDefnType.MA_VERT_OCS_CM_MIN:
                return CruxDefn.overSession(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MIN);

            // LEV

            case CruxDefnType.LEV_TRAVEL_ASSIST_LEVEL:
                // The LEV ids are instant readings of data types whose names differ from the ids,
                // such as LEV_REMAINING_RANGE_M and LEV_BATTERY_0_PERC.
                return CruxDefn.instant(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);
            case CruxDefnType.LEV_REMAINING_RANGE:
                return CruxDefn.instant(CruxDataType.LEV_REMAINING_RANGE_M);
            case CruxDefnType.LEV_BATTERY_PERC:
                return CruxDefn.instant(CruxDataType.LEV_BATTERY_0_PERC);

            // A CruxDefnType id without a case here reaches this branch on every createCruxDefn
            // call. Through getCruxDefn it reaches it once per id, because the fallback is then
            // cached under that id. Log.assert_ is handed the raw id that missed the switch.
            default:
                Log.assert_(defnType);
                // This fallback is built the same way as the VERT_SPEED case (instant VERT_SPEED).
                // A caller cannot tell an unknown type apart from a genuine vertical-speed request
                // by the returned definition alone.
                return CruxDefn.instant(CruxDataType.VERT_SPEED);
        }
    }

}
