package com.ralrevio.crux.track;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

/**
 * Turns integer defn type ids, the same ids fromString returns from CruxDefnType.VALUES, into
 * CruxDefn objects. Each one pairs a data type with how it is aggregated (instant, lap, session,
 * workout or a named period).
 */
public class CruxDefnUtils {

    /**
     * Keyed by defn type id. It is read and written only inside the synchronized getCruxDefn,
     * which is what keeps access to it consistent.
     */
    private static final SparseArray<CruxDefn> DEFNS = new SparseArray<>();

    /**
     * Maps a name back to its defn type id by comparing against CruxDefnType.toString of each
     * known value. The first equal name wins. A null str throws NullPointerException at
     * str.equals, before any comparison.
     */
    public static int fromString(String str) {
        // This is a linear scan that calls toString per value on every lookup. Its cost grows with
        // the number of types, and nothing here caches the result.
        for (int defnType : com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.VALUES) {
            if (str.equals(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.toString(defnType))) {
                return defnType;
            }
        }
        // This is the result whenever no CruxDefnType string matches, including an empty string.
        // There is no case 315 in createCruxDefn, so an unmatched name ends up in the default
        // branch there, logged and mapped to the VERT_SPEED fallback.
        return 315;
    }

    /**
     * Synchronized because SparseArray is not thread-safe and the check-then-put below must be
     * atomic. Without the lock, two threads could each miss, each create a definition, and hand
     * different instances to their callers.
     */
    public synchronized static CruxDefn getCruxDefn(int defnType) {
        CruxDefn cruxDefn = DEFNS.get(defnType);
        // A miss builds the definition once and stores it. Every later call for the same type
        // returns that same instance for the life of the process. Entries are never removed.
        if (cruxDefn == null) {
            cruxDefn = CruxDefnUtils.createCruxDefn(defnType);
            DEFNS.put(defnType, cruxDefn);
        }
        return cruxDefn;
    }

    /**
     * Builds a definition with no caching and no locking. Except for types 32 and 102, each call
     * returns a new object, so callers wanting one shared instance per type should use
     * getCruxDefn.
     */
    public static CruxDefn createCruxDefn(int defnType) {

        // Java rejects duplicate case constants at compile time, so a new type id must not reuse a
        // label already listed under any group. The groups are not in numeric order, so search the
        // whole switch before adding one.
        switch (defnType) {

            // Swim
            case 300:
                return CruxDefn.instant(CruxDataType.SWIM_STROKE_RATE);

            case 301:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM);
            case 302:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM);
            case 303:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            case 304:
                return CruxDefn.overSession(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM);
            case 305:
                return CruxDefn.overLap(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM);
            case 306:
                return CruxDefn.overPeriod(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            case 366:
                return CruxDefn.accumOverSession(CruxDataType.DISTANCE_SWIM);

            case 332:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME);

            case 333:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME);
            case 334:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            case 322:
                return CruxDefn.overSession(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME);

            case 323:
                return CruxDefn.overLap(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME);
            case 324:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.LAST_LAP);
            case 326:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.LAST_LENGTH);
            case 325:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_PLUS_TIME, CruxPeriodDefn.CURRENT_LENGTH);

            case 345:
                return CruxDefn.overSession(CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.LAST);

            // Several ids share one definition, e.g. 346 and 370 here, 11 and 336, or 44 and 425.
            // Through getCruxDefn each id still gets its own cached object, because the cache is
            // keyed by id. Two alias ids therefore give equal-looking but distinct instances, and
            // an identity comparison between them fails.
            case 346:
            case 370:
                return CruxDefn.overLap(CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.LAST);

            case 348:
                return CruxDefn.overLap(CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.LAST);
            case 365:
                return CruxDefn.overLap(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);

            case 329:
                return CruxDefn.overPeriod(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LENGTH);
            case 328:
                return CruxDefn.overPeriod(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LENGTH);

            case 330:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LENGTH);
            case 331:
                return CruxDefn.overPeriod(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LENGTH);

            case 327:
                return CruxDefn.overPeriod(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, CruxPeriodDefn.CURRENT_LENGTH);

            // Climbing
            case 427:
                return CruxDefn.instant(CruxDataType.CLIMB_ASCENT_REMAINING);
            case 428:
                return CruxDefn.instant(CruxDataType.CLIMB_DISTANCE_REMAINING);
            case 429:
                return CruxDefn.instant(CruxDataType.CLIMB_DURATION_REMAINING_ESTIMATED);

            case 430:
                return CruxDefn.instant(CruxDataType.CLIMB_ASCENT_TOTAL);
            case 431:
                return CruxDefn.instant(CruxDataType.CLIMB_GRADE_AVG);
            case 426:
                return CruxDefn.instant(CruxDataType.CLIMB_DURATION_ACTIVE);
            case 432:
                return CruxDefn.instant(CruxDataType.CLIMB_ELEVATION_MAX);

            case 44:
            case 425:
                return CruxDefn.instant(CruxDataType.GRADE);

            case 435:
                return CruxDefn.instant(CruxDataType.CLIMB_GRADE_REMAINING);

            case 433:
                return CruxDefn.instant(CruxDataType.ROUTE_ASCENT_REMAINING);

            case 21:
                return CruxDefn.instant(CruxDataType.ROUTE_DISTANCE_NEXT_COURSE_POINT);

            case 270:
                return CruxDefn.instant(CruxDataType.ROUTE_TARGET_POWER);

            case 271:
                return CruxDefn.instant(CruxDataType.ROUTE_TARGET_SPEED);

            case 259:
                return CruxDefn.overPeriod(CruxDataType.GRADE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 257:
                return CruxDefn.overSession(CruxDataType.GRADE, CruxAvgType.AVG);
            case 258:
                return CruxDefn.overLap(CruxDataType.GRADE, CruxAvgType.AVG);

            // Calories

            case 90:
                return CruxDefn.accumOverSession(CruxDataType.CALORIES);
            case 91:
                // This is the only accumOverSession call with a second argument. The 28 is passed
                // through unchanged, so its meaning is set by CruxDefn, not here.
                return CruxDefn.accumOverSession(CruxDataType.WORK_BIKE, 28);

            case 92: {
                return CruxDefn.instant(CruxDataType.CALORIE_RATE);
            }

            // Distance

            case 10:
                return CruxDefn.accumOverSession(CruxDataType.DISTANCE);
            case 11:
            case 336:
                return CruxDefn.overLap(CruxDataType.DISTANCE, CruxAvgType.ACCUM);

            case 254:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);
            case 2:
                return CruxDefn.overSession(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);
            case 1:
                return CruxDefn.overLap(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);

            case 4:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.HIGHEST_LAP);

            case 3:
                return CruxDefn.overPeriod(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            // Ascent/Descent

            case 41:
                return CruxDefn.accumOverSession(CruxDataType.DESCENT);

            case 237:
                // This uses overPeriod with CURRENT_SESSION instead of the overSession helper used
                // for temperature minimum (52). The two are built through different factories.
                return CruxDefn.overPeriod(CruxDataType.ELEVATION, CruxAvgType.MIN, CruxPeriodDefn.CURRENT_SESSION);

            case 42:
                return CruxDefn.overLap(CruxDataType.ASCENT, CruxAvgType.ACCUM);
            case 255:
                return CruxDefn.overPeriod(CruxDataType.ASCENT, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);
            case 40:
                return CruxDefn.accumOverSession(CruxDataType.ASCENT);

            case 43:
                return CruxDefn.overLap(CruxDataType.DESCENT, CruxAvgType.ACCUM);
            case 256:
                return CruxDefn.overPeriod(CruxDataType.DESCENT, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            case 45:
                return CruxDefn.instant(CruxDataType.ELEVATION);

            case 46:
                return CruxDefn.maxSession(CruxDataType.ELEVATION);

            case 47:
                return CruxDefn.instant(CruxDataType.VERT_SPEED);

            // Temperature

            case 52:
                return CruxDefn.overSession(CruxDataType.TEMPERATURE, CruxAvgType.MIN);

            case 51:
                return CruxDefn.maxSession(CruxDataType.TEMPERATURE);

            case 53:
                return CruxDefn.overSession(CruxDataType.TEMPERATURE, CruxAvgType.AVG);

            case 50:
                return CruxDefn.instant(CruxDataType.TEMPERATURE);

            // Core body temperature

            case 436:
                return CruxDefn.instant(CruxDataType.CORE_BODY_TEMP);
            case 437:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG);
            case 438:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX);
            case 439:
                return CruxDefn.overWorkout(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN);
            case 440:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG);
            case 441:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX);
            case 442:
                return CruxDefn.overLap(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN);

            // Cadence

            case 61:
                return CruxDefn.overSession(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME);
            case 62:
                return CruxDefn.overLap(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME);
            case 269:
                return CruxDefn.overPeriod(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            case 64:
                return CruxDefn.overLap(CruxDataType.CADENCE, CruxAvgType.MAX);

            case 63:
                return CruxDefn.maxSession(CruxDataType.CADENCE);

            case 60:
                return CruxDefn.instant(CruxDataType.CADENCE);

            // Heart Rate

            case 76:
                return CruxDefn.overSession(CruxDataType.HEARTRATE_PERC, CruxAvgType.LAST);
            case 77:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR1);
            case 78:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR2);
            case 79:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR3);
            case 80:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR4);
            case 81:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HR5);

            case 70:
            case 393:
                return CruxDefn.instant(CruxDataType.HEARTRATE);

            case 73:
                return CruxDefn.maxSession(CruxDataType.HEARTRATE);

            case 71:
                return CruxDefn.overSession(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
            case 72:
            case 338:
                return CruxDefn.overLap(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
            case 268:
            case 339:
                return CruxDefn.overPeriod(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            case 74:
            case 340:
                return CruxDefn.overLap(CruxDataType.HEARTRATE, CruxAvgType.MAX);
            case 341:
            case 342:
                return CruxDefn.overPeriod(CruxDataType.HEARTRATE, CruxAvgType.MAX, CruxPeriodDefn.LAST_LAP);

            case 75:
            case 243:
                return CruxDefn.overSession(CruxDataType.HEARTRATE_ZONE, CruxAvgType.LAST);

            // Power

            case 392:
                return CruxDefn.instant(CruxDataType.POWER);

            // Power - Bike

            case 310:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_VI, CruxAvgType.LAST);

            case 106:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST);
            case 107:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
            case 272:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
            case 281:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, CruxPeriodDefn.LAST_LAP);
            case 108:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST);

            case 109:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_LR_BALANCE);
            case 110:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG);
            case 111:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG);
            case 261:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 112:
                // CURRENT_LENGTH and LAST_LENGTH appear only in the swim and active-duration
                // groups. Every other per-period value in this switch uses a lap, session or
                // workout window.
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_03S);
            case 181:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_05S);
            case 159:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_20S);
            case 160:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_LR_BALANCE_30S);

            case 286:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT);
            case 287:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG);
            case 288:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG);
            case 289:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            case 282:
                return CruxDefn.instant(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED);
            case 283:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG);
            case 284:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG);
            case 285:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            case 179:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE);

            case 182:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_03S);
            case 183:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_05S);
            case 184:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_20S);
            case 185:
                return CruxDefn.instant(CruxDataType.TORQUE_BIKE_30S);

            case 266:
                return CruxDefn.overLap(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG);
            case 267:
                return CruxDefn.overPeriod(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 265:
                return CruxDefn.overSession(CruxDataType.TORQUE_BIKE, CruxAvgType.AVG);

            case 180:
            case 394:
                return CruxDefn.lastInSession(CruxDataType.POWER_03S);
            case 161:
            case 395:
                return CruxDefn.lastInSession(CruxDataType.POWER_05S);
            case 162:
            case 396:
                return CruxDefn.lastInSession(CruxDataType.POWER_20S);
            case 163:
            case 397:
                return CruxDefn.lastInSession(CruxDataType.POWER_30S);
            case 164:
            case 398:
                return CruxDefn.lastInSession(CruxDataType.POWER_60S);
            case 165:
            case 399:
                return CruxDefn.lastInSession(CruxDataType.POWER_05M);
            case 166:
            case 400:
                return CruxDefn.lastInSession(CruxDataType.POWER_20M);
            case 167:
            case 401:
                return CruxDefn.lastInSession(CruxDataType.POWER_30M);
            case 168:
            case 402:
                return CruxDefn.lastInSession(CruxDataType.POWER_60M);

            case 186:
                return CruxDefn.maxSession(CruxDataType.POWER_03S);
            case 169:
                return CruxDefn.maxSession(CruxDataType.POWER_05S);
            case 170:
                return CruxDefn.maxSession(CruxDataType.POWER_20S);
            case 171:
                return CruxDefn.maxSession(CruxDataType.POWER_30S);
            case 172:
                return CruxDefn.maxSession(CruxDataType.POWER_60S);
            case 173:
                return CruxDefn.maxSession(CruxDataType.POWER_05M);
            case 174:
                return CruxDefn.maxSession(CruxDataType.POWER_20M);
            case 175:
                return CruxDefn.maxSession(CruxDataType.POWER_30M);
            case 176:
                return CruxDefn.maxSession(CruxDataType.POWER_60M);

            case 103:
                return CruxDefn.overLap(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
            case 260:
                return CruxDefn.overPeriod(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME, CruxPeriodDefn.LAST_LAP);

            case 101:
                return CruxDefn.instant(CruxDataType.POWER_TO_WEIGHT);
            case 262:
                return CruxDefn.overSession(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG);
            case 263:
                return CruxDefn.overLap(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG);
            case 264:
                return CruxDefn.overPeriod(CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            case 104:
                return CruxDefn.maxSession(CruxDataType.POWER_BIKE);

            case 102:
                // Unlike most branches this returns a shared field rather than building a new
                // definition. Even a direct createCruxDefn call yields the same object every time
                // for this type.
                return CruxDefn.POWER_BIKE_AVG;

            case 105:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE, CruxAvgType.MAX);
            case 275:
                return CruxDefn.overLap(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG);
            case 276:
                return CruxDefn.overPeriod(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 274:
                return CruxDefn.overSession(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG);
            case 273:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_PERCENT_FTP);
            case 277:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_03S_PERCENT_FTP);
            case 278:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_05S_PERCENT_FTP);
            case 279:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_20S_PERCENT_FTP);
            case 280:
                return CruxDefn.lastInSession(CruxDataType.POWER_BIKE_30S_PERCENT_FTP);

            case 318:
                return CruxDefn.instant(CruxDataType.PIONEER_PM_EFFICIENCY);
            case 319:
                return CruxDefn.overSession(CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG);
            case 320:
                return CruxDefn.overLap(CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG);

            // Power - Run

            case 404:
                return CruxDefn.instant(CruxDataType.POWER_RUN);

            case 405:
                return CruxDefn.instant(CruxDataType.POWER_RUN_PERCENT_CP);
            case 406:
                return CruxDefn.overLap(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM);
            case 407:
                // 406 through 408 all accumulate the run power %CP. They differ only in the
                // window: the lap helper, CURRENT_LAP via overPeriod, and LAST_LAP.
                return CruxDefn.overPeriod(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_LAP);
            case 408:
                return CruxDefn.overPeriod(CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.ACCUM, CruxPeriodDefn.LAST_LAP);

            case 409:
                return CruxDefn.instant(CruxDataType.POWER_RUN_03S_PERCENT_CP);
            case 410:
                return CruxDefn.instant(CruxDataType.POWER_RUN_05S_PERCENT_CP);
            case 411:
                return CruxDefn.instant(CruxDataType.POWER_RUN_20S_PERCENT_CP);
            case 412:
                return CruxDefn.instant(CruxDataType.POWER_RUN_30S_PERCENT_CP);

            case 413:
                return CruxDefn.overSession(CruxDataType.POWER_RUN_IF, CruxAvgType.LAST);

            case 414:
                return CruxDefn.overSession(CruxDataType.POWER_RUN_VI, CruxAvgType.LAST);

            case 415:
                return CruxDefn.instant(CruxDataType.LEG_SPRING_STIFFNESS);

            case 416:
                return CruxDefn.instant(CruxDataType.RUNNING_EFFECTIVENESS);
            case 421:
                return CruxDefn.overWorkout(CruxDataType.RUNNING_EFFECTIVENESS, CruxAvgType.AVG);

            case 417:
                return CruxDefn.instant(CruxDataType.TREADMILL_INCLINE_UP_DOWN);

            case 418:
                return CruxDefn.instant(CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT);

            case 449:
                return CruxDefn.instant(CruxDataType.TREADMILL_ESTOP_MODE_ENABLED);
            case 450:
                return CruxDefn.instant(CruxDataType.TREADMILL_FREE_RUN_MODE_ENABLED);
            case 451:
                return CruxDefn.instant(CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED);

            // Power and Speed - Other

            case 419:
                return CruxDefn.instant(CruxDataType.AIR_POWER);

            case 420:
                return CruxDefn.instant(CruxDataType.FORM_POWER);

            // The compare type is a second argument to instant. 155 and 158 differ only by lap
            // versus session average, and the same holds for 156 and 157/177 with POWER.
            case 155:
                return CruxDefn.instant(CruxDataType.SPEED, CruxDataCompareType.LAP_AVG);

            case 156:
                return CruxDefn.instant(CruxDataType.POWER, CruxDataCompareType.LAP_AVG);

            case 158:
                return CruxDefn.instant(CruxDataType.SPEED, CruxDataCompareType.SESSION_AVG);

            case 157:
            case 177:
                return CruxDefn.instant(CruxDataType.POWER, CruxDataCompareType.SESSION_AVG);

            case 201:
                return CruxDefn.instant(CruxDataType.SPEED);

            case 5:
                return CruxDefn.maxSession(CruxDataType.SPEED);
            case 6:
                return CruxDefn.overLap(CruxDataType.SPEED, CruxAvgType.MAX);

            case 361:
            case 364:
                return CruxDefn.instant(CruxDataType.GAP);
            case 311:
                return CruxDefn.overSession(CruxDataType.GAP, CruxAvgType.LAST);
            case 312:
                return CruxDefn.overSession(CruxDataType.GAP, CruxAvgType.AVG);
            case 313:
                return CruxDefn.overLap(CruxDataType.GAP, CruxAvgType.AVG);
            case 314:
                return CruxDefn.overPeriod(CruxDataType.GAP, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);

            case 291:
                return CruxDefn.instant(CruxDataType.LAT);
            case 292:
                return CruxDefn.instant(CruxDataType.LON);

            case 24:
                return CruxDefn.instant(CruxDataType.HEADING_GPS);

            case 25:
                return CruxDefn.instant(CruxDataType.HOR_ACC_GPS);

            case 293:
                return CruxDefn.overSession(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST);

            case 294:
            case 469:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_POWER_HI);
            case 295:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_CADENCE_HI);
            case 296:
                return CruxDefn.instant(CruxDataType.PLAN_TARGET_HEARTRATE_HI);
            case 297:
                return CruxDefn.instant(CruxDataType.PLAN_INTERVAL_DURATION_REMAINING);
            case 298:
                return CruxDefn.instant(CruxDataType.PLAN_WORKOUT_DURATION_REMAINING);
            case 299:
                return CruxDefn.instant(CruxDataType.PLAN_INTERVAL_COUNT);

            case 20:
                return CruxDefn.instant(CruxDataType.ROUTE_DISTANCE_REMAINING);

            case 154:
            case 337:
            case 349:
                return CruxDefn.overSession(CruxDataType.LAP_INDEX, CruxAvgType.LAST);

            case 30:
                return CruxDefn.instant(CruxDataType.TIME);

            case 141:
                return CruxDefn.overSession(CruxDataType.TIME, CruxAvgType.FIRST);

            case 31:
                return CruxDefn.accumOverSession(CruxDataType.DURATION_TOTAL);

            case 32:
                // Also a shared field, so every caller of type 32 holds the same instance, whether
                // or not it went through the cache.
                return CruxDefn.DURATION_ACTIVE;

            case 35:
                // LAST_LAP and LOWEST_LAP select which lap's active time is reported. Both go
                // through activeTime, not through the overPeriod form used for most other last-lap
                // values.
                return CruxDefn.activeTime(CruxPeriodDefn.LAST_LAP);
            case 36:
                return CruxDefn.activeTime(CruxPeriodDefn.LOWEST_LAP);
            case 34:
            case 335:
                // 34 and 335 use the dedicated lap helper, while 35 and 36 pass an explicit period
                // to activeTime. Keep that distinction when adding further active-time ids.
                return CruxDefn.activeTimeLap();

            case 33:
                return CruxDefn.accumOverSession(CruxDataType.DURATION_PAUSED);

            // Power time in zone

            case 246:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR1);
            case 247:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR2);
            case 248:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR3);
            case 249:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR4);
            case 250:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR5);
            case 251:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR6);
            case 252:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR7);
            case 253:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_PWR8);

            case 244:
            case 245:
                return CruxDefn.overSession(CruxDataType.PWR_ZONE, CruxAvgType.LAST);

            // Speed time in zone

            case 453:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD1);
            case 454:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD2);
            case 455:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD3);
            case 456:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD4);
            case 457:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD5);
            case 458:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD6);
            case 459:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_SPD7);

            // Wind

            case 462:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HEADWIND);
            case 463:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_TAILWIND);

            case 464:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_HEADWIND_MAX);
            case 465:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_TAILWIND_MAX);

            case 460:
                return CruxDefn.instant(CruxDataType.WIND_ADJUSTED_SPEED);

            case 466:
                return CruxDefn.overWorkout(CruxDataType.WIND_ADJUSTED_SPEED, CruxAvgType.AVG);

            case 467:
                return CruxDefn.instant(CruxDataType.WIND_AIR_SPEED);

            case 475:
                return CruxDefn.overWorkout(CruxDataType.WIND_AIR_SPEED, CruxAvgType.AVG);

            case 470:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_0);

            case 471:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_1);

            case 472:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_2);

            case 473:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_3);

            case 474:
                return CruxDefn.accumOverSession(CruxDataType.TIZ_WIND_4);

            case 461:
                return CruxDefn.instant(CruxDataType.WIND_GRADE_POWER_RATIO);
            case 452:
                return CruxDefn.instant(CruxDataType.WIND_SPEED);

            case 468:
                return CruxDefn.instant(CruxDataType.WIND_ZONE);

            // Cycling - Gear

            case 210:
            case 211:
            case 212:
            case 213:
            case 216:
            case 217:
            case 447:
            case 448:
                // Eight different ids all resolve to the front gear index, and 214 and 215 to the
                // rear. Any difference between these ids is not expressed in the definition built
                // here.
                return CruxDefn.instant(CruxDataType.GEAR_INDEX_FRONT);

            case 214:
            case 215:
                return CruxDefn.instant(CruxDataType.GEAR_INDEX_REAR);

            case 316:
                return CruxDefn.instant(CruxDataType.TYRE_PRESSURE_FRONT);

            case 130:
                return CruxDefn.instant(CruxDataType.BATTERY_LOCAL);
            case 131:
                return CruxDefn.instant(CruxDataType.BATTERY_REMOTE);

            case 121:
                return CruxDefn.instant(CruxDataType.KICKR_LVL);
            case 122:
                return CruxDefn.instant(CruxDataType.KICKR_RES);
            case 120:
                return CruxDefn.instant(CruxDataType.KICKR_ERG);

            // Blood Volume

            case 187:
                return CruxDefn.instant(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION);
            case 188:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG);
            case 189:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG);

            case 190:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN);
            case 191:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN);

            case 192:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX);
            case 193:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX);

            // Blood Oxygen

            case 194:
                return CruxDefn.instant(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT);
            case 195:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG);
            case 196:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG);

            case 197:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN);
            case 198:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN);
            case 199:
                return CruxDefn.overSession(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX);
            case 200:
                return CruxDefn.overLap(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX);

            // Workout

            case 321:
                return CruxDefn.instant(CruxDataType.GLUCOSE);

            case 317:
                return CruxDefn.overSession(CruxDataType.RELATIVE_EFFORT, CruxAvgType.LAST);

            case 238:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_ACTIVE);
            case 239:
                return CruxDefn.instant(CruxDataType.SEGMENT_AHEAD_BEHIND_TIME);
            case 240:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_TARGET);
            case 241:
                return CruxDefn.instant(CruxDataType.SEGMENT_DISTANCE_REMAINING);
            case 242:
                return CruxDefn.instant(CruxDataType.SEGMENT_DURATION_ESTIMATED);

            case 371:
            case 374:
            case 375:
            case 376:
                // Four ids share this overWorkout/ACCUM form of DURATION_TOTAL. Id 379 below
                // reaches the same data type through accumOverWorkout, a different factory, so the
                // two are not interchangeable without checking what each builds.
                return CruxDefn.overWorkout(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM);
            case 377:
                return CruxDefn.accumOverWorkout(CruxDataType.CALORIES);
            case 378:
                return CruxDefn.instant(CruxDataType.BATTERY_WATCH);
            case 379:
                // Built with accumOverWorkout rather than the overWorkout(..., ACCUM) used for 371
                // and its aliases above. Changing one of the two forms does not change the other.
                return CruxDefn.accumOverWorkout(CruxDataType.DURATION_TOTAL);

            case 380:
                return CruxDefn.instant(CruxDataType.MA_GCT_MS);
            case 381:
                return CruxDefn.overWorkout(CruxDataType.MA_GCT_MS, CruxAvgType.AVG);
            case 382:
                return CruxDefn.overLap(CruxDataType.MA_GCT_MS, CruxAvgType.AVG);
            case 383:
                return CruxDefn.overPeriod(CruxDataType.MA_GCT_MS, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 384:
                return CruxDefn.maxSession(CruxDataType.MA_GCT_MS);
            case 385:
                return CruxDefn.overSession(CruxDataType.MA_GCT_MS, CruxAvgType.MIN);

            case 386:
                return CruxDefn.instant(CruxDataType.MA_VERT_OCS_CM);
            case 387:
                return CruxDefn.overWorkout(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG);
            case 388:
                return CruxDefn.overLap(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG);
            case 389:
                return CruxDefn.overPeriod(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, CruxPeriodDefn.LAST_LAP);
            case 390:
                return CruxDefn.maxSession(CruxDataType.MA_VERT_OCS_CM);
            case 391:
                return CruxDefn.overSession(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MIN);

            // LEV

            case 367:
                return CruxDefn.instant(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);
            case 368:
                return CruxDefn.instant(CruxDataType.LEV_REMAINING_RANGE_M);
            case 369:
                return CruxDefn.instant(CruxDataType.LEV_BATTERY_0_PERC);

            default:
                // Unknown types reach here. The assertion logs the bad id, and the method still
                // returns a definition instead of throwing, so callers always get a non-null
                // result they can use.
                Log.assert_(defnType);
                // This fallback is built the same way as case 47 (instant VERT_SPEED). A caller
                // cannot tell an unknown type apart from a genuine vertical-speed request by the
                // returned definition alone.
                return CruxDefn.instant(CruxDataType.VERT_SPEED);
        }
    }

}
