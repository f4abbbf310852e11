/*
 * Wraps a native Crux definition handle for Java callers and holds the integer codes for
 * definition categories and types. An instance stores only a long handle and an ownership flag.
 * Its instance methods pass that handle to static native methods, which do the real work in native
 * code. The static debug-name helpers call the native byte-array methods and decode the result as
 * UTF-8, turning a null result or any exception into an empty string, and the nested toString
 * helpers build on them. The int constants in the two nested classes are what the native calls
 * expect where a parameter carries one of the source-only marker annotations.
 */
package com.ralrevio.cruxjni.crux.data_types;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each object is a thin view over one native handle kept as a long. Encoding, cloning and
 * comparison all go through the static natives with that handle as the first argument, and the
 * class itself contains no native call that frees the handle.
 */
public class CruxDefn implements CruxJniObject {

    // ===== public ==================================================================================

    @Override
    public long getBorrowedInstance() {
        // Hands out the raw handle without any change of ownership. The value is only as valid as
        // the native object behind it, because nothing in this class keeps that object alive.
        return instance;
    }

    /**
     * The only way to get an instance, since the constructor is private. The handle is stored
     * exactly as given with ownership off, so destroy() and finalize() leave it alone. Passing 0
     * gives a wrapper whose instance methods send 0 on to native code.
     */
    public static CruxDefn createWrapperFromBorrowedInstance(long instance) {
        CruxDefn cruxDefn = new CruxDefn();
        cruxDefn.instance = instance;
        // Set explicitly even though false is the field default; this is what keeps destroy() from
        // acting on a handle the wrapper does not own.
        cruxDefn.instance_is_owned = false;
        return cruxDefn;
    }

    /**
     * Private so that every wrapper is built through the factory and gets its handle there; a bare
     * instance would hold handle 0.
     */
    private CruxDefn() {
    }

    /**
     * Acts only when the handle is non-zero and marked owned. In that case it reports through
     * Log.assert_ and zeroes the field, and it releases nothing natively. Wrappers from
     * createWrapperFromBorrowedInstance have the flag false, so for them this call does nothing.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
            // Zeroing the handle makes any later destroy() or finalize() skip this block, so the
            // assert fires at most once per wrapper.
            instance = 0;
        }
    }

    /**
     * ensure resource clean
     */
    @Override
    protected void finalize() throws Throwable {
        // The superclass finalizer runs first and then destroy(). Because destroy() is guarded by
        // the non-zero and owned checks, a collector-driven call on a borrowed wrapper changes
        // nothing.
        super.finalize();
        destroy();
    }

    /**
     * Turns the native byte array for a category code into a String. A null array gives an empty
     * string. The UTF-8 decode sits inside the try because the charset-name String constructor
     * declares UnsupportedEncodingException. Any exception, native or decoding, is printed and
     * also mapped to an empty string, so this method never returns null.
     */
    public static String category_get_debug_name(@CruxDefnCategory.CruxDefnCategoryEnum int atomicCategory) {
        try {
            byte[] bytes = category_get_debug_name_as_bytes(atomicCategory);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            // The trace goes to standard error; the caller sees only the empty string and can't
            // tell a failure from an unnamed code.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Has a trailing underscore because a public no-argument clone() returning long would clash
     * with Object.clone(), whose return type is Object. It returns the new handle from the native
     * clone as a raw long rather than a wrapper, so the caller chooses how to wrap it.
     */
    public long clone_() {
        return clone(instance);
    }

    /**
     * Returns the native encoding of this wrapper's handle as a long. encode_values below produces
     * a long from a type code and three further ints instead, without needing any handle.
     */
    public long encode() {
        return encode(instance);
    }

    /**
     * Overloads Object.equals rather than overriding it, because it takes a long. Collections and
     * the default equals(Object) therefore never call it. The argument is another raw handle, for
     * example one read from getBorrowedInstance() of a second wrapper.
     */
    public boolean equals(long other) {
        return equals(instance, other);
    }

    /**
     * Takes the same decoding path as category_get_debug_name, but for type codes. A null array or
     * any exception gives an empty string, never null.
     */
    public static String type_debug_name(@CruxDefnType.CruxDefnTypeEnum int type) {
        try {
            byte[] bytes = type_debug_name_as_bytes(type);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a category code for a type code. Which category each type belongs to is decided in
     * native code, not by the comment groupings inside CruxDefnType.
     */
    public static native int category_from_defn_type(@CruxDefnType.CruxDefnTypeEnum int type);

    /**
     * Raw name bytes for a category, possibly null; category_get_debug_name wraps this and handles
     * both the null case and the decoding.
     */
    public static native byte[] category_get_debug_name_as_bytes(@CruxDefnCategory.CruxDefnCategoryEnum int atomicCategory);

    /**
     * The static overload behind clone_(); it accepts any handle, not just one held by a wrapper.
     */
    public static native long clone(final long arg);

    /**
     * The static form behind encode(); it takes the handle explicitly, so it can be called with a
     * handle that was never wrapped.
     */
    public static native long encode(final long instance);

    /**
     * Builds an encoded long directly from its parts, with no handle needed. The last three
     * parameters share their names with the get_avg_type, get_period_type and
     * get_period_index_code readers below.
     */
    public static native long encode_values(@CruxDefnType.CruxDefnTypeEnum int type,
                                            int avg_type,
                                            int period_type,
                                            int period_index_code);

    // Returns true if this and other represent the same Defn

    public static native boolean equals(long instance,
                                        long other);

    /**
     * Returns a handle for a type code as a plain long. To use the instance methods on it, pass it
     * to createWrapperFromBorrowedInstance.
     */
    public static native long get(@CruxDefnType.CruxDefnTypeEnum int type);

    /**
     * These four readers each take a handle directly and return one int. None of them has an
     * instance-method wrapper in this class, so a wrapper's handle has to be passed in through
     * getBorrowedInstance().
     */
    public static native int get_avg_type(long instance);

    public static native int get_data_type(long instance);

    public static native int get_period_index_code(long instance);

    public static native int get_period_type(long instance);

    /**
     * Raw bytes behind type_debug_name. It may return null, which the wrapper turns into an empty
     * string.
     */
    public static native byte[] type_debug_name_as_bytes(@CruxDefnType.CruxDefnTypeEnum int type);

    // ===== private ==================================================================================

    private long instance;

    /**
     * Checked only by destroy(), together with the handle field above it. The factory sets it to
     * false, and nothing in this class sets it to true.
     */
    private boolean instance_is_owned;

    /**
     * Category codes run contiguously from 0 to 11, unlike the sparse type codes. Category NONE is
     * 0, while CruxDefnType.NONE is 315, so a value from one set must not be passed where the
     * other is expected.
     */
    public static class CruxDefnCategory {
        public static final int NONE = 0;
        public static final int HEART = 1;
        public static final int CADENCE = 2;
        public static final int POWER = 3;
        public static final int GEAR_SELECTION = 4;
        public static final int MUSCLE_OXYGEN = 5;
        public static final int PLANNED_WORKOUT = 6;
        public static final int TYRE_PRESSURE = 7;
        public static final int LEV = 8; // Light Electric Vehicle
        public static final int MULTISPORT = 9;
        public static final int BODY_TEMP = 10;
        public static final int WIND = 11;

        /**
         * Source-retention marker for int parameters that carry category codes. It is dropped at
         * compile time and has no members, so it performs no check; any int still compiles and
         * reaches native code unchanged.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDefnCategoryEnum {
        }

        /**
         * The null branch never fires: category_get_debug_name returns an empty string rather than
         * null for a null array or an exception. Such cases therefore reach the caller as an empty
         * string, not "NULL".
         */
        public static String toString(@CruxDefnCategoryEnum int category) {
            String str = CruxDefn.category_get_debug_name(category);
            return str == null ? "NULL" : str;
        }
    }

    /**
     * Type codes are sparse and not grouped by value. Related names sit together in the source,
     * but their numbers jump; for example SPEED_MAX is 5 while SPEED_MIN is 373. Code must not
     * assume ranges or contiguity within a family, and a new constant needs a value that no
     * existing one uses, or the two names could not be told apart.
     */
    public static class CruxDefnType {
        public static final int SPEED_LAP_AVG = 1;
        public static final int SPEED_AVG = 2;
        public static final int SPEED_LAST_LAP_AVG = 3;
        public static final int SPEED_BEST_AVG = 4;
        public static final int SPEED_MAX = 5;
        public static final int SPEED_LAP_MAX = 6;
        /**
         * Belongs with the speed codes by name only. Its value falls between CADENCE_MIN (372) and
         * DURATION_ACTIVE_LAST_LEG (374).
         */
        public static final int SPEED_MIN = 373;
        // See GAP_*
        // See GRADE_*
        // See SWOLF_*

        public static final int DISTANCE = 10;
        public static final int DISTANCE_LAP = 11;
        /**
         * Numerically this sits next to ASCENT_LAST_LAP (255) and DESCENT_LAST_LAP (256), not next
         * to the other distance codes.
         */
        public static final int DISTANCE_LAST_LAP = 254;
        public static final int DISTANCE_DAY = 308;
        public static final int DISTANCE_SWIM = 366;
        public static final int DISTANCE_INTERVAL = 336;

        /**
         * DURATION_INTERVAL (335), DISTANCE_INTERVAL (336) and this code (337) are consecutive,
         * though they are declared in three separate places.
         */
        public static final int INTERVAL_NUMBER = 337;

        public static final int ROUTE_DISTANCE_REMAINING = 20;
        public static final int ROUTE_DISTANCE_NEXT_COURSE_POINT = 21;
        public static final int ROUTE_ETA = 22;
        public static final int ROUTE_TIME_REMAINING = 23;
        public static final int HEADING_GPS = 24;
        public static final int HOR_ACC_GPS = 25;
        /**
         * LAT and LON are a consecutive pair, 291 and 292, far from the other position codes at 24
         * and 25.
         */
        public static final int LAT = 291;
        public static final int LON = 292;

        public static final int DURATION_TOTAL = 31;
        public static final int DURATION_ACTIVE = 32;
        public static final int DURATION_PAUSED = 33;
        public static final int DURATION_ACTIVE_LAP = 34;
        public static final int DURATION_ACTIVE_LAST = 35;
        public static final int DURATION_ACTIVE_BEST = 36;
        public static final int DURATION_ACTIVE_LENGTH = 328;
        public static final int DURATION_ACTIVE_LAST_LEG = 374;
        public static final int DURATION_ACTIVE_WORKOUT = 371;
        public static final int DURATION_ACTIVE_LAST_LENGTH = 329;
        public static final int DURATION_INTERVAL = 335;
        public static final int DURATION_TOTAL_WORKOUT = 379;
        public static final int DURATION_SWIM_ACTIVE = 345;
        public static final int DURATION_SWIM_ACTIVE_INTERVAL = 346;
        public static final int DURATION_SWIM_IDLE = 347;
        public static final int DURATION_SWIM_IDLE_INTERVAL = 348;
        public static final int DURATION_SWIM_ACTIVE_INTERVAL_LATEST = 370;
        public static final int DURATION_ACTIVE_LATEST_TRANSITION = 375;
        public static final int DURATION_ACTIVE_PREVIOUS_TRANSITION = 376;

        /**
         * The segment codes run 238 to 242 in declaration order, directly after ELEVATION_MIN
         * (237).
         */
        public static final int SEGMENT_DURATION_ACTIVE = 238;
        public static final int SEGMENT_AHEAD_BEHIND_TIME = 239;
        public static final int SEGMENT_DURATION_TARGET = 240;
        public static final int SEGMENT_DISTANCE_REMAINING = 241;
        public static final int SEGMENT_DURATION_ESTIMATED = 242;

        /**
         * The climb codes span 426 to 435 but are declared out of numeric order. 433 within that
         * span is ROUTE_ASCENT_REMAINING, declared separately below.
         */
        public static final int CLIMB_DURATION_ACTIVE = 426;
        public static final int CLIMB_ASCENT_REMAINING = 427;
        public static final int CLIMB_ASCENT_TOTAL = 430;
        public static final int CLIMB_GRADE_REMAINING = 435;
        public static final int CLIMB_DISTANCE_REMAINING = 428;
        public static final int CLIMB_DURATION_REMAINING_ESTIMATED = 429;
        public static final int CLIMB_ELEVATION_MAX = 432;
        public static final int CLIMB_GRADE_AVG = 431;

        /**
         * TIME is 30, one below DURATION_TOTAL (31), while START_TIME is 141, well away from both.
         */
        public static final int TIME = 30;
        public static final int START_TIME = 141;
        public static final int LENGTH_IS_ACTIVE = 327;

        public static final int ROUTE_ASCENT_REMAINING = 433;

        // ========== ELEVATION ==========

        public static final int ASCENT = 40;
        public static final int DESCENT = 41;

        public static final int ASCENT_LAP = 42;
        public static final int DESCENT_LAP = 43;

        public static final int ASCENT_LAST_LAP = 255;
        public static final int DESCENT_LAST_LAP = 256;

        /**
         * Values 257 to 269 hold last-lap and average codes from several families: grade
         * (257–259), power (260–264), torque (265–267), heart rate (268) and cadence (269). A
         * single family's names are therefore split between low and high numbers.
         */
        public static final int GRADE_AVG = 257;
        public static final int GRADE_LAP_AVG = 258;
        public static final int GRADE_LAST_LAP_AVG = 259;
        public static final int GRADE = 44;
        /**
         * Shares the grade prefix, but its value (425) sits just before the climb codes rather
         * than next to GRADE (44).
         */
        public static final int GRADE_SLOPE_BG = 425;

        public static final int ELEVATION = 45;
        public static final int ELEVATION_MAX = 46;

        public static final int ELEVATION_MIN = 237;

        public static final int VERT_SPEED = 47;

        // ========== GAP ==========

        public static final int GAP = 311;
        /**
         * The four GAP codes run 311 to 314 in declaration order.
         */
        public static final int GAP_AVG = 312;
        public static final int GAP_LAP_AVG = 313;
        public static final int GAP_LAST_LAP_AVG = 314;

        // ========== TEMPERATURE ==========

        public static final int TEMPERATURE = 50;
        public static final int TEMPERATURE_MAX = 51;
        public static final int TEMPERATURE_MIN = 52;
        public static final int TEMPERATURE_AVG = 53;

        // ========== TYRE ==========

        public static final int TYRE_PRESSURE = 316;

        // ========== NONE ==========

        public static final int NONE = 315;

        // ========== HEARTRATE ==========

        public static final int HEARTRATE = 70;
        public static final int HEARTRATE_AVG = 71;
        /**
         * The interval heart-rate codes take 338 to 341 and are declared interleaved with the lap
         * codes; HEARTRATE_LAST_LAP_MAX is 342 and follows them.
         */
        public static final int HEARTRATE_INTERVAL_AVG = 338;
        public static final int HEARTRATE_INTERVAL_MAX = 340;
        public static final int HEARTRATE_LAP_AVG = 72;
        public static final int HEARTRATE_LAP_MAX = 74;
        public static final int HEARTRATE_LAST_INTERVAL_AVG = 339;
        public static final int HEARTRATE_LAST_INTERVAL_MAX = 341;
        public static final int HEARTRATE_LAST_LAP_AVG = 268;
        public static final int HEARTRATE_LAST_LAP_MAX = 342;

        public static final int HEARTRATE_MAX = 73;

        public static final int HEARTRATE_ZONE = 75;
        /**
         * Zone-colour codes form one run: 393 for heart rate, then 394 to 402 for the nine power
         * windows from POWER_03S to POWER_60M.
         */
        public static final int HEARTRATE_ZONE_COLOR = 393;
        public static final int HEARTRATE_PERC = 76;
        public static final int HEARTRATE_TIZ_VISUAL = 243;
        /**
         * TIZ_HR1 to TIZ_HR5 are consecutive, so TIZ_HRn is 76 + n; for example TIZ_HR3 is 79.
         */
        public static final int TIZ_HR1 = 77;
        public static final int TIZ_HR2 = 78;
        public static final int TIZ_HR3 = 79;
        public static final int TIZ_HR4 = 80;
        public static final int TIZ_HR5 = 81;

        // ========== CALORIES ==========

        public static final int CALORIES = 90;
        public static final int CALORIES_DAY = 309;
        public static final int CALORIES_WORKOUT = 377;
        /**
         * Sits between CALORIES (90) and POWER_TO_WEIGHT (101); MECHANICAL_WORK_BIKE_KJ takes 91
         * in between.
         */
        public static final int CALORIE_RATE = 92;

        public static final int MECHANICAL_WORK_BIKE_KJ = 91;

        // ========== CADENCE ==========

        public static final int CADENCE = 60;
        public static final int CADENCE_AVG = 61;
        public static final int CADENCE_LAP_AVG = 62;
        public static final int CADENCE_LAST_LAP_AVG = 269;
        public static final int CADENCE_MAX = 63;
        public static final int CADENCE_LAP_MAX = 64;
        /**
         * Declared with the cadence codes, but its value (372) sits beside SPEED_MIN (373).
         */
        public static final int CADENCE_MIN = 372;

        public static final int STRIDES_DAY = 307;

        // ========== POWER ==========

        public static final int POWER_TO_WEIGHT = 101;
        /**
         * Each power family's average, lap and last-lap variants are not consecutive with its base
         * code; POWER_TO_WEIGHT is 101, but its averages are 262 to 264.
         */
        public static final int POWER_TO_WEIGHT_AVG = 262;
        public static final int POWER_TO_WEIGHT_LAP_AVG = 263;
        public static final int POWER_TO_WEIGHT_LAST_LAP_AVG = 264;
        public static final int POWER_AVG = 102;
        public static final int POWER_LAP_AVG = 103;
        public static final int POWER_LAST_LAP_AVG = 260;
        public static final int POWER_MAX = 104;
        public static final int POWER_LAP_MAX = 105;

        public static final int POWER_BIKE_TSS = 106;
        public static final int POWER_BIKE_NP = 107;
        public static final int POWER_BIKE_IF = 108;
        public static final int POWER_BIKE_LR_BALANCE = 109;
        public static final int POWER_BIKE_LR_BALANCE_AVG = 110;
        public static final int POWER_BIKE_LR_BALANCE_LAP_AVG = 111;
        public static final int POWER_BIKE_LR_BALANCE_LAST_LAP_AVG = 261;
        public static final int POWER_BIKE_VI = 310;

        /**
         * The balance windows do not rise with window length: 03S is 112, 05S is 181, 20S is 159
         * and 30S is 160. A value must never be derived from the window.
         */
        public static final int POWER_BIKE_LR_BALANCE_03S = 112;
        public static final int POWER_BIKE_LR_BALANCE_05S = 181;
        public static final int POWER_BIKE_LR_BALANCE_20S = 159;
        public static final int POWER_BIKE_LR_BALANCE_30S = 160;

        /**
         * Smoothness takes 282 to 285 and torque effectiveness 286 to 289, each in base, average,
         * lap and last-lap order, so a variant is its base plus 0 to 3.
         */
        public static final int POWER_BIKE_PEDAL_SMOOTHNESS = 282;
        public static final int POWER_BIKE_PEDAL_SMOOTHNESS_AVG = 283;
        public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG = 284;
        public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG = 285;
        public static final int POWER_BIKE_TORQUE_EFFECTIVENESS = 286;
        public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_AVG = 287;
        public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG = 288;
        public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG = 289;

        public static final int POWER_BIKE_NP_LAP = 272;
        public static final int POWER_BIKE_NP_LAST_LAP = 281;
        /**
         * The percent codes run 273 to 280: four session, lap and last-lap codes, then the 03S,
         * 05S, 20S and 30S windows.
         */
        public static final int POWER_BIKE_PERCENT_FTP = 273;
        public static final int POWER_BIKE_PERCENT_FTP_AVG = 274;
        public static final int POWER_BIKE_PERCENT_FTP_LAP = 275;
        public static final int POWER_BIKE_PERCENT_FTP_LAST_LAP = 276;
        public static final int POWER_BIKE_03S_PERCENT_FTP = 277;
        public static final int POWER_BIKE_05S_PERCENT_FTP = 278;
        public static final int POWER_BIKE_20S_PERCENT_FTP = 279;
        public static final int POWER_BIKE_30S_PERCENT_FTP = 280;

        /**
         * Declared with the run power codes, but its value is 422, not in their 404–414 run.
         */
        public static final int POWER_RUN_RSS = 422;

        public static final int POWER_AIR = 419;
        public static final int POWER_FORM = 420;

        /**
         * The run power codes take 404 to 414 consecutively in declaration order.
         * LEG_SPRING_STIFFNESS (415) and RUNNING_EFFECTIVENESS (416) follow, but
         * RUNNING_EFFECTIVENESS_AVG jumps to 421.
         */
        public static final int POWER_RUN = 404;
        public static final int POWER_RUN_PERCENT_CP = 405;
        public static final int POWER_RUN_PERCENT_CP_AVG = 406;
        public static final int POWER_RUN_PERCENT_CP_LAP = 407;
        public static final int POWER_RUN_PERCENT_CP_LAST_LAP = 408;
        public static final int POWER_RUN_03S_PERCENT_CP = 409;
        public static final int POWER_RUN_05S_PERCENT_CP = 410;
        public static final int POWER_RUN_20S_PERCENT_CP = 411;
        public static final int POWER_RUN_30S_PERCENT_CP = 412;
        public static final int POWER_RUN_IF = 413;
        public static final int POWER_RUN_VI = 414;

        public static final int RUNNING_EFFECTIVENESS = 416;
        public static final int RUNNING_EFFECTIVENESS_AVG = 421;

        public static final int LEG_SPRING_STIFFNESS = 415;

        /**
         * Each of these two six-code families is base, average, lap average, last-lap average,
         * max, min, with consecutive values: 380 to 385 and 386 to 391.
         */
        public static final int MA_GCT_MS = 380;
        public static final int MA_GCT_MS_AVG = 381;
        public static final int MA_GCT_MS_LAP_AVG = 382;
        public static final int MA_GCT_MS_LAST_LAP_AVG = 383;
        public static final int MA_GCT_MS_MAX = 384;
        public static final int MA_GCT_MS_MIN = 385;

        public static final int MA_VERT_OCS_CM = 386;
        public static final int MA_VERT_OCS_CM_AVG = 387;
        public static final int MA_VERT_OCS_CM_LAP_AVG = 388;
        public static final int MA_VERT_OCS_CM_LAST_LAP_AVG = 389;
        public static final int MA_VERT_OCS_CM_MAX = 390;
        public static final int MA_VERT_OCS_CM_MIN = 391;

        /**
         * Unlike most power codes, this base value (392) is high; POWER_KICKR is 177 and the timed
         * windows start at 161.
         */
        public static final int POWER_BIKE = 392;

        /**
         * POWER_ZONE is 244 and the visual code 245, then TIZ_PWRn is 245 + n for n from 1 to 8,
         * for example TIZ_PWR8 is 253.
         */
        public static final int POWER_ZONE = 244;
        public static final int POWER_TIZ_VISUAL = 245;
        public static final int TIZ_PWR1 = 246;
        public static final int TIZ_PWR2 = 247;
        public static final int TIZ_PWR3 = 248;
        public static final int TIZ_PWR4 = 249;
        public static final int TIZ_PWR5 = 250;
        public static final int TIZ_PWR6 = 251;
        public static final int TIZ_PWR7 = 252;
        public static final int TIZ_PWR8 = 253;

        // ========== WIND ==========

        public static final int WIND_ADJUSTED_SPEED = 460;

        /**
         * The wind codes occupy 460 to 475. TIZ_HEADWIND (462), TIZ_TAILWIND (463) and their max
         * forms (464, 465) are declared in a different order from their values.
         */
        public static final int WIND_GRADE_POWER_RATIO = 461;

        public static final int TIZ_HEADWIND = 462;
        public static final int TIZ_HEADWIND_MAX = 464;
        public static final int TIZ_TAILWIND = 463;
        public static final int TIZ_TAILWIND_MAX = 465;

        public static final int WIND_ADJUSTED_SPEED_AVG = 466;
        public static final int WIND_AIR_SPEED = 467;
        public static final int WIND_AIR_SPEED_AVG = 475;

        public static final int WIND_ZONE = 468;

        /**
         * These are zero-based, so TIZ_WIND_n is 470 + n. The gap at 469, between WIND_ZONE and
         * these, is PLAN_AUTO_TARGET.
         */
        public static final int TIZ_WIND_0 = 470;
        public static final int TIZ_WIND_1 = 471;
        public static final int TIZ_WIND_2 = 472;
        public static final int TIZ_WIND_3 = 473;
        public static final int TIZ_WIND_4 = 474;

        public static final int WIND_SPEED = 452;

        /**
         * One-based, so TIZ_SPDn is 452 + n; for example TIZ_SPD7 is 459, directly before
         * WIND_ADJUSTED_SPEED (460).
         */
        public static final int TIZ_SPD1 = 453;
        public static final int TIZ_SPD2 = 454;
        public static final int TIZ_SPD3 = 455;
        public static final int TIZ_SPD4 = 456;
        public static final int TIZ_SPD5 = 457;
        public static final int TIZ_SPD6 = 458;
        public static final int TIZ_SPD7 = 459;

        // ========== BODY_TEMP ==========

        public static final int CORE_BODY_TEMP = 436;
        /**
         * Max and min are declared before the average, but the values are 436 base, 437 average,
         * 438 max and 439 min; the lap forms follow at 440 to 442.
         */
        public static final int MAX_CORE_BODY_TEMP = 438;
        public static final int MIN_CORE_BODY_TEMP = 439;
        public static final int AVG_CORE_BODY_TEMP = 437;

        public static final int CORE_BODY_TEMP_LAP_AVG = 440;
        public static final int CORE_BODY_TEMP_LAP_MAX = 441;
        public static final int CORE_BODY_TEMP_LAP_MIN = 442;

        // ========== TREADMILL ==========

        public static final int TREADMILL_INCLINE_UP_DOWN = 417;
        public static final int TREADMILL_INCLINE_LEFT_RIGHT = 418;

        /**
         * The three mode flags take 449 to 451, after the two gear battery codes at 447 and 448,
         * and far from the incline codes at 417 and 418.
         */
        public static final int TREADMILL_ESTOP_MODE_ENABLED = 449;
        public static final int TREADMILL_FREE_RUN_MODE_ENABLED = 450;
        public static final int TREADMILL_TERRAIN_MODE_ENABLED = 451;

        // ========== GEAR_SELECTION ==========

        public static final int GEAR_SELECTION_NUMBER = 210;
        public static final int GEAR_SELECTION_NUMBER_FRONT = 212;
        public static final int GEAR_SELECTION_NUMBER_REAR = 214;

        /**
         * Plain and with-total codes alternate by value: 210/211 overall, 212/213 front, 214/215
         * rear. Each with-total code is its plain code plus 1.
         */
        public static final int GEAR_SELECTION_NUMBER_WITH_TOTAL = 211;
        public static final int GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL = 213;
        public static final int GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL = 215;

        public static final int GEAR_SELECTION_NUMBER_VISUAL = 216;

        public static final int GEAR_SELECTION_RATIO_NUMBER_OF_TEETH = 217;

        public static final int GEAR_SELECTION_BATTERY_SHIFTERS = 447;
        public static final int GEAR_SELECTION_BATTERY_DERAILLEURS = 448;

        /**
         * The three LEV codes run 367 to 369, between the swim distance (366) and the
         * active-workout duration (371).
         */
        public static final int LEV_TRAVEL_ASSIST_LEVEL = 367;
        public static final int LEV_REMAINING_RANGE = 368;
        public static final int LEV_BATTERY_PERC = 369;

        // ========== MUSCLE_OXYGEN ==========

        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION = 187;
        /**
         * Values for this family run 187 to 193 as base, average, lap average, min, lap min, max,
         * lap max, though max is declared before min. The saturated family below uses the same
         * order at 194 to 200, that is plus 7.
         */
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG = 188;
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG = 189;
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX = 192;
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX = 193;
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN = 190;
        public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN = 191;

        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT = 194;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_AVG = 195;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG = 196;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_MAX = 199;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX = 200;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_MIN = 197;
        public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN = 198;

        /**
         * These lines mix unrelated families; each value has to be read here rather than inferred
         * from its neighbours.
         */
        public static final int LAP_NUMBER = 154;

        public static final int TARGET_POWER = 270;
        public static final int TARGET_SPEED = 271;

        /**
         * The colour variant (423) is far from its base code (130).
         */
        public static final int BATTERY_LOCAL = 130;
        public static final int BATTERY_LOCAL_COLOR = 423;

        public static final int BATTERY_REMOTE = 131;

        public static final int BATTERY_WATCH = 378;

        // ========== ERG ==========
        public static final int KICKR_ERG = 120;
        /**
         * The first three ERG codes are 120 to 122; the cadence, heart-rate and torque variants
         * come much later, at 443 to 445.
         */
        public static final int KICKR_LVL = 121;
        public static final int KICKR_RES = 122;

        public static final int KICKR_CADENCE = 443;
        public static final int KICKR_HEARTRATE = 444;

        public static final int KICKR_TORQUE = 445;

        /**
         * This plain speed code is 201, not grouped with the speed codes at 1 to 6.
         */
        public static final int SPEED = 201;
        public static final int POWER_KICKR = 177;
        // ==============================

        public static final int TORQUE_BIKE = 179;
        /**
         * The torque base is 179, but its averages are 265 to 267 and its windows 182 to 185.
         */
        public static final int TORQUE_BIKE_AVG = 265;
        public static final int TORQUE_BIKE_LAP_AVG = 266;
        public static final int TORQUE_BIKE_LAST_LAP_AVG = 267;

        public static final int TORQUE_BIKE_03S = 182;
        public static final int TORQUE_BIKE_05S = 183;
        public static final int TORQUE_BIKE_20S = 184;
        public static final int TORQUE_BIKE_30S = 185;

        /**
         * The 03S window is unlike the others: its plain and max codes are 180 and 186.
         */
        public static final int POWER_03S = 180;
        public static final int POWER_03S_ZONE_COLOR = 394;
        public static final int POWER_03S_MAX = 186;

        /**
         * From 05S to 60M the plain codes run 161 to 168 and each MAX code is the plain one plus
         * 8; for example POWER_20S 162 gives POWER_20S_MAX 170. The colour codes run 395 to 402 in
         * the same window order.
         */
        public static final int POWER_05S = 161;
        public static final int POWER_05S_ZONE_COLOR = 395;
        public static final int POWER_05S_MAX = 169;

        public static final int POWER_20S = 162;
        public static final int POWER_20S_ZONE_COLOR = 396;
        public static final int POWER_20S_MAX = 170;

        public static final int POWER_30S = 163;
        public static final int POWER_30S_ZONE_COLOR = 397;
        public static final int POWER_30S_MAX = 171;

        public static final int POWER_60S = 164;
        public static final int POWER_60S_ZONE_COLOR = 398;
        public static final int POWER_60S_MAX = 172;

        public static final int POWER_05M = 165;
        public static final int POWER_05M_ZONE_COLOR = 399;
        public static final int POWER_05M_MAX = 173;

        public static final int POWER_20M = 166;
        public static final int POWER_20M_ZONE_COLOR = 400;
        public static final int POWER_20M_MAX = 174;

        public static final int POWER_30M = 167;
        public static final int POWER_30M_ZONE_COLOR = 401;
        public static final int POWER_30M_MAX = 175;

        public static final int POWER_60M = 168;
        public static final int POWER_60M_ZONE_COLOR = 402;
        public static final int POWER_60M_MAX = 176;

        // ========== Pioneer Only ==========

        public static final int POWER_CMP_LAP_AVG = 156;
        /**
         * The four comparison codes run 155 to 158 but alternate between speed and power: speed
         * lap 155, power lap 156, power 157, speed 158.
         */
        public static final int POWER_CMP_AVG = 157;
        public static final int SPEED_CMP_LAP_AVG = 155;
        public static final int SPEED_CMP_AVG = 158;

        // ========== PLANNED_WORKOUT ==========

        public static final int PLAN_TARGET_POWER = 294;
        /**
         * The plan codes 294 to 299 are consecutive, while PLAN_INTERVAL_LENGTH (403),
         * PLAN_TARGET_TORQUE (446) and PLAN_AUTO_TARGET (469) were given much later values.
         */
        public static final int PLAN_TARGET_CADENCE = 295;
        public static final int PLAN_TARGET_HEARTRATE = 296;
        public static final int PLAN_TARGET_TORQUE = 446;
        public static final int PLAN_INTERVAL_REMAINING = 297;
        public static final int PLAN_WORKOUT_REMAINING = 298;
        public static final int PLAN_INTERVAL_COUNT = 299;
        public static final int PLAN_INTERVAL_LENGTH = 403;
        public static final int PLAN_AUTO_TARGET = 469;

        /**
         * At 293, directly before PLAN_TARGET_POWER (294).
         */
        public static final int WORKOUT_TYPE = 293;

        // ========== Pioneer Only ==========

        public static final int PIONEER_PM_EFFICIENCY = 318;
        /**
         * The efficiency codes take 318 to 320, after STRAVA_RELATIVE_EFFORT (317).
         */
        public static final int PIONEER_PM_EFFICIENCY_AVG = 319;
        public static final int PIONEER_PM_EFFICIENCY_LAP_AVG = 320;

        // ========== MULTISPORT ==========

        public static final int SWIM_STROKE_TYPE = 424;

        // ========== TSS ==========

        public static final int STRAVA_SUFFER_SCORE = 290;      // AKA STRAVA_RELATIVE_EFFORT (Relative effort = Suffer Score)

        /**
         * The trailing comments describe this constant and the one above it as the same measure,
         * yet their values differ (290 and 317). A comparison against one of them will never match
         * the other.
         */
        public static final int STRAVA_RELATIVE_EFFORT = 317;   // AKA STRAVA_SUFFER_SCORE (Relative effort = Suffer Score)

        // ========== SWIM ==========

        public static final int SWIM_POOL_LENGTHS = 304;
        /**
         * Pool lengths run 304 to 306 as total, interval and last interval, directly after the
         * stroke codes at 301 to 303.
         */
        public static final int SWIM_POOL_LENGTHS_INTERVAL = 305;
        public static final int SWIM_POOL_LENGTHS_LAST_INTERVAL = 306;

        public static final int SWIM_STROKE_RATE = 300;
        /**
         * The stroke-rate variants are scattered: base 300, averages 332 to 334, then max 343 and
         * interval max 344.
         */
        public static final int SWIM_STROKE_RATE_AVG = 332;
        public static final int SWIM_STROKE_RATE_INTERVAL_AVG = 333;
        public static final int SWIM_STROKE_RATE_INTERVAL_MAX = 344;
        public static final int SWIM_STROKE_RATE_LAST_INTERVAL_AVG = 334;
        public static final int SWIM_STROKE_RATE_MAX = 343;

        public static final int SWIM_STROKES = 301;
        public static final int SWIM_STROKES_INTERVAL = 302;
        public static final int SWIM_STROKES_LAST_INTERVAL = 303;

        /**
         * Length stroke counts are 330 and 331. Per-length counts start at 351 with min 352, max
         * 353, average 354, interval min 355, interval max 356 and interval average 357.
         */
        public static final int SWIM_STROKES_LENGTH = 330;
        public static final int SWIM_STROKES_LAST_LENGTH = 331;
        public static final int SWIM_STROKES_PER_LENGTH = 351;
        public static final int SWIM_STROKES_PER_LENGTH_AVG = 354;
        public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_AVG = 357;
        public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_MAX = 356;
        public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_MIN = 355;
        public static final int SWIM_STROKES_PER_LENGTH_MAX = 353;
        public static final int SWIM_STROKES_PER_LENGTH_MIN = 352;

        /**
         * Each statistic is at a fixed offset from the base: min +1, max +2, average +3, interval
         * min +4, interval max +5, interval average +6. So SWIM_PACE 358 gives
         * SWIM_PACE_INTERVAL_AVG 364.
         */
        public static final int SWIM_PACE = 358;
        public static final int SWIM_PACE_MIN = 359;
        public static final int SWIM_PACE_MAX = 360;
        public static final int SWIM_PACE_AVG = 361;
        public static final int SWIM_PACE_INTERVAL_MIN = 362;
        public static final int SWIM_PACE_INTERVAL_MAX = 363;
        public static final int SWIM_PACE_INTERVAL_AVG = 364;

        /**
         * The session counters sit at 349 and 350, just below the per-length codes, while the
         * repeat code is 365.
         */
        public static final int SWIM_REPEAT_ON = 365;
        public static final int SWIM_ACTIVE_LENGTH_COUNT_IN_SESSION = 350;
        public static final int SWIM_INTERVAL_COUNT_IN_SESSION = 349;

        /**
         * At 476 this is one greater than the largest other type code in this class,
         * WIND_AIR_SPEED_AVG (475).
         */
        public static final int NEXT_VALUE = 476;

        // ========== SWOLF ==========

        public static final int SWOLF = 322;
        /**
         * The SWOLF codes run 322 to 326 in declaration order; GLUCOSE (321) precedes them
         * numerically.
         */
        public static final int SWOLF_INTERVAL = 323;
        public static final int SWOLF_LAST_INTERVAL = 324;
        public static final int SWOLF_LENGTH = 325;
        public static final int SWOLF_LAST_LENGTH = 326;

        // ========== GLUCOSE ==========

        public static final int GLUCOSE = 321;

        /**
         * Ordered by family rather than by value. It starts with NONE (315) and ends with
         * NEXT_VALUE (476), so a position in this array is not a type code; VALUES[0] is 315. Code
         * that needs lookup by value has to search the array or build its own map.
         */
        public static final int[] VALUES = {
                NONE,
                TORQUE_BIKE,
                TORQUE_BIKE_AVG,
                TORQUE_BIKE_LAP_AVG,
                TORQUE_BIKE_LAST_LAP_AVG,
                POWER_KICKR,
                SPEED,
                SPEED_CMP_LAP_AVG,
                SPEED_CMP_AVG,
                SPEED_LAP_AVG,
                SPEED_AVG,
                SPEED_LAST_LAP_AVG,
                SPEED_BEST_AVG,
                SPEED_MAX,
                SPEED_LAP_MAX,
                SPEED_MIN,
                DISTANCE,
                DISTANCE_LAP,
                DISTANCE_LAST_LAP,
                DISTANCE_DAY,
                ROUTE_DISTANCE_REMAINING,
                ROUTE_DISTANCE_NEXT_COURSE_POINT,
                ROUTE_ETA,
                ROUTE_TIME_REMAINING,
                HEADING_GPS,
                HOR_ACC_GPS,
                LAT,
                LON,
                TIME,
                DURATION_TOTAL,
                DURATION_ACTIVE,
                DURATION_PAUSED,
                DURATION_ACTIVE_LAP,
                DURATION_ACTIVE_LAST,
                DURATION_ACTIVE_BEST,
                SEGMENT_DURATION_ACTIVE,
                SEGMENT_AHEAD_BEHIND_TIME,
                SEGMENT_DURATION_TARGET,
                SEGMENT_DISTANCE_REMAINING,
                SEGMENT_DURATION_ESTIMATED,
                CLIMB_DURATION_ACTIVE,
                CLIMB_ASCENT_REMAINING,
                CLIMB_GRADE_REMAINING,
                CLIMB_DISTANCE_REMAINING,
                CLIMB_DURATION_REMAINING_ESTIMATED,
                CLIMB_ASCENT_TOTAL,
                CLIMB_GRADE_AVG,
                CLIMB_ELEVATION_MAX,
                ROUTE_ASCENT_REMAINING,
                ASCENT,
                DESCENT,
                ASCENT_LAP,
                DESCENT_LAP,
                ASCENT_LAST_LAP,
                DESCENT_LAST_LAP,
                GRADE,
                GRADE_AVG,
                GRADE_LAP_AVG,
                GRADE_LAST_LAP_AVG,
                ELEVATION,
                ELEVATION_MAX,
                ELEVATION_MIN,
                VERT_SPEED,
                GAP,
                GAP_AVG,
                GAP_LAP_AVG,
                GAP_LAST_LAP_AVG,
                TEMPERATURE,
                TEMPERATURE_MAX,
                TEMPERATURE_MIN,
                TEMPERATURE_AVG,
                CADENCE,
                CADENCE_AVG,
                CADENCE_LAP_AVG,
                CADENCE_LAST_LAP_AVG,
                CADENCE_MAX,
                CADENCE_LAP_MAX,
                CADENCE_MIN,
                STRIDES_DAY,
                HEARTRATE,
                HEARTRATE_AVG,
                HEARTRATE_LAP_AVG,
                HEARTRATE_LAST_LAP_AVG,
                HEARTRATE_MAX,
                HEARTRATE_LAP_MAX,
                HEARTRATE_LAST_LAP_MAX,
                HEARTRATE_PERC,
                HEARTRATE_ZONE,
                HEARTRATE_TIZ_VISUAL,
                TIZ_HR1,
                TIZ_HR2,
                TIZ_HR3,
                TIZ_HR4,
                TIZ_HR5,
                CALORIES,
                CALORIES_WORKOUT,
                CALORIES_DAY,
                CALORIE_RATE,
                MECHANICAL_WORK_BIKE_KJ,
                POWER_BIKE,
                POWER_CMP_LAP_AVG,
                POWER_CMP_AVG,
                POWER_TO_WEIGHT,
                POWER_TO_WEIGHT_AVG,
                POWER_TO_WEIGHT_LAP_AVG,
                POWER_TO_WEIGHT_LAST_LAP_AVG,
                POWER_AVG,
                POWER_LAP_AVG,
                POWER_LAST_LAP_AVG,
                POWER_MAX,
                POWER_LAP_MAX,
                POWER_BIKE_TSS,
                POWER_BIKE_VI,
                POWER_BIKE_NP,
                POWER_BIKE_NP_LAP,
                POWER_BIKE_NP_LAST_LAP,
                POWER_BIKE_IF,
                POWER_BIKE_LR_BALANCE,
                POWER_BIKE_LR_BALANCE_AVG,
                POWER_BIKE_LR_BALANCE_LAP_AVG,
                POWER_BIKE_LR_BALANCE_LAST_LAP_AVG,
                POWER_BIKE_LR_BALANCE_03S,
                POWER_BIKE_LR_BALANCE_05S,
                POWER_BIKE_LR_BALANCE_20S,
                POWER_BIKE_LR_BALANCE_30S,
                POWER_BIKE_PEDAL_SMOOTHNESS,
                POWER_BIKE_PEDAL_SMOOTHNESS_AVG,
                POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG,
                POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG,
                POWER_BIKE_TORQUE_EFFECTIVENESS,
                POWER_BIKE_TORQUE_EFFECTIVENESS_AVG,
                POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG,
                POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG,
                POWER_BIKE_PERCENT_FTP,
                POWER_BIKE_PERCENT_FTP_AVG,
                POWER_BIKE_PERCENT_FTP_LAP,
                POWER_BIKE_PERCENT_FTP_LAST_LAP,
                POWER_BIKE_03S_PERCENT_FTP,
                POWER_BIKE_05S_PERCENT_FTP,
                POWER_BIKE_20S_PERCENT_FTP,
                POWER_BIKE_30S_PERCENT_FTP,
                POWER_RUN,
                POWER_RUN_PERCENT_CP,
                POWER_RUN_PERCENT_CP_AVG,
                POWER_RUN_PERCENT_CP_LAP,
                POWER_RUN_PERCENT_CP_LAST_LAP,
                POWER_RUN_03S_PERCENT_CP,
                POWER_RUN_05S_PERCENT_CP,
                POWER_RUN_20S_PERCENT_CP,
                POWER_RUN_30S_PERCENT_CP,
                POWER_RUN_IF,
                POWER_RUN_VI,
                POWER_RUN_RSS,
                LEG_SPRING_STIFFNESS,
                RUNNING_EFFECTIVENESS,
                RUNNING_EFFECTIVENESS_AVG,
                POWER_ZONE,
                POWER_TIZ_VISUAL,
                TIZ_PWR1,
                TIZ_PWR2,
                TIZ_PWR3,
                TIZ_PWR4,
                TIZ_PWR5,
                TIZ_PWR6,
                TIZ_PWR7,
                TIZ_PWR8,
                TORQUE_BIKE_03S,
                TORQUE_BIKE_05S,
                TORQUE_BIKE_20S,
                TORQUE_BIKE_30S,
                POWER_03S,
                POWER_05S,
                POWER_20S,
                POWER_30S,
                POWER_60S,
                POWER_05M,
                POWER_20M,
                POWER_30M,
                POWER_60M,
                POWER_03S_MAX,
                POWER_05S_MAX,
                POWER_20S_MAX,
                POWER_30S_MAX,
                POWER_60S_MAX,
                POWER_05M_MAX,
                POWER_20M_MAX,
                POWER_30M_MAX,
                POWER_60M_MAX,
                KICKR_ERG,
                KICKR_LVL,
                KICKR_RES,
                KICKR_CADENCE,
                KICKR_HEARTRATE,
                KICKR_TORQUE,
                TARGET_POWER,
                TARGET_SPEED,
                BATTERY_LOCAL,
                BATTERY_LOCAL_COLOR,
                BATTERY_REMOTE,
                GEAR_SELECTION_NUMBER,
                GEAR_SELECTION_NUMBER_VISUAL,
                GEAR_SELECTION_NUMBER_WITH_TOTAL,
                GEAR_SELECTION_NUMBER_FRONT,
                GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL,
                GEAR_SELECTION_NUMBER_REAR,
                GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL,
                GEAR_SELECTION_RATIO_NUMBER_OF_TEETH,
                GEAR_SELECTION_BATTERY_SHIFTERS,
                GEAR_SELECTION_BATTERY_DERAILLEURS,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX,
                MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX,
                MUSCLE_OXYGEN_SATURATED_PERCENT,
                MUSCLE_OXYGEN_SATURATED_PERCENT_AVG,
                MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG,
                MUSCLE_OXYGEN_SATURATED_PERCENT_MIN,
                MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN,
                MUSCLE_OXYGEN_SATURATED_PERCENT_MAX,
                MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX,
                LAP_NUMBER,
                START_TIME,
                STRAVA_SUFFER_SCORE,
                WORKOUT_TYPE,
                SWIM_STROKE_RATE,
                SWIM_STROKES,
                SWIM_STROKES_INTERVAL,
                SWIM_STROKES_LAST_INTERVAL,
                SWIM_POOL_LENGTHS,
                SWIM_POOL_LENGTHS_INTERVAL,
                SWIM_POOL_LENGTHS_LAST_INTERVAL,
                TYRE_PRESSURE,
                STRAVA_RELATIVE_EFFORT,
                PLAN_TARGET_POWER,
                PLAN_TARGET_CADENCE,
                PLAN_TARGET_HEARTRATE,
                PLAN_TARGET_TORQUE,
                PLAN_INTERVAL_REMAINING,
                PLAN_WORKOUT_REMAINING,
                PLAN_INTERVAL_COUNT,
                PLAN_INTERVAL_LENGTH,
                PIONEER_PM_EFFICIENCY,
                PIONEER_PM_EFFICIENCY_AVG,
                PIONEER_PM_EFFICIENCY_LAP_AVG,
                GLUCOSE,
                SWOLF,
                SWOLF_INTERVAL,
                SWOLF_LAST_INTERVAL,
                SWOLF_LENGTH,
                SWOLF_LAST_LENGTH,
                LENGTH_IS_ACTIVE,
                DURATION_ACTIVE_LENGTH,
                DURATION_ACTIVE_LAST_LENGTH,
                SWIM_STROKES_LENGTH,
                SWIM_STROKES_LAST_LENGTH,
                SWIM_STROKE_RATE_AVG,
                SWIM_STROKE_RATE_INTERVAL_AVG,
                SWIM_STROKE_RATE_LAST_INTERVAL_AVG,
                SWIM_STROKE_RATE_MAX,
                SWIM_STROKE_RATE_INTERVAL_MAX,
                DURATION_SWIM_ACTIVE,
                DURATION_SWIM_ACTIVE_INTERVAL,
                DURATION_SWIM_IDLE,
                DURATION_SWIM_IDLE_INTERVAL,
                SWIM_INTERVAL_COUNT_IN_SESSION,
                SWIM_ACTIVE_LENGTH_COUNT_IN_SESSION,
                DURATION_INTERVAL,
                DISTANCE_INTERVAL,
                INTERVAL_NUMBER,
                HEARTRATE_INTERVAL_AVG,
                HEARTRATE_LAST_INTERVAL_AVG,
                HEARTRATE_INTERVAL_MAX,
                HEARTRATE_LAST_INTERVAL_MAX,
                SWIM_STROKES_PER_LENGTH,
                SWIM_STROKES_PER_LENGTH_MIN,
                SWIM_STROKES_PER_LENGTH_MAX,
                SWIM_STROKES_PER_LENGTH_AVG,
                SWIM_STROKES_PER_LENGTH_INTERVAL_MIN,
                SWIM_STROKES_PER_LENGTH_INTERVAL_MAX,
                SWIM_STROKES_PER_LENGTH_INTERVAL_AVG,
                SWIM_PACE,
                SWIM_PACE_MIN,
                SWIM_PACE_MAX,
                SWIM_PACE_AVG,
                SWIM_PACE_INTERVAL_MIN,
                SWIM_PACE_INTERVAL_MAX,
                SWIM_PACE_INTERVAL_AVG,
                DURATION_SWIM_ACTIVE_INTERVAL_LATEST,
                SWIM_REPEAT_ON,
                DISTANCE_SWIM,
                LEV_TRAVEL_ASSIST_LEVEL,
                LEV_REMAINING_RANGE,
                LEV_BATTERY_PERC,
                DURATION_ACTIVE_WORKOUT,
                DURATION_TOTAL_WORKOUT,
                DURATION_ACTIVE_LAST_LEG,
                DURATION_ACTIVE_LATEST_TRANSITION,
                DURATION_ACTIVE_PREVIOUS_TRANSITION,
                BATTERY_WATCH,
                MA_GCT_MS,
                MA_GCT_MS_AVG,
                MA_GCT_MS_LAP_AVG,
                MA_GCT_MS_LAST_LAP_AVG,
                MA_GCT_MS_MAX,
                MA_GCT_MS_MIN,
                MA_VERT_OCS_CM,
                MA_VERT_OCS_CM_AVG,
                MA_VERT_OCS_CM_LAP_AVG,
                MA_VERT_OCS_CM_LAST_LAP_AVG,
                MA_VERT_OCS_CM_MAX,
                MA_VERT_OCS_CM_MIN,
                HEARTRATE_ZONE_COLOR,
                POWER_03S_ZONE_COLOR,
                POWER_05S_ZONE_COLOR,
                POWER_20S_ZONE_COLOR,
                POWER_30S_ZONE_COLOR,
                POWER_60S_ZONE_COLOR,
                POWER_05M_ZONE_COLOR,
                POWER_20M_ZONE_COLOR,
                POWER_30M_ZONE_COLOR,
                POWER_60M_ZONE_COLOR,
                TREADMILL_INCLINE_UP_DOWN,
                TREADMILL_INCLINE_LEFT_RIGHT,
                TREADMILL_ESTOP_MODE_ENABLED,
                TREADMILL_FREE_RUN_MODE_ENABLED,
                POWER_AIR,
                POWER_FORM,
                SWIM_STROKE_TYPE,
                GRADE_SLOPE_BG,
                CORE_BODY_TEMP,
                AVG_CORE_BODY_TEMP,
                MAX_CORE_BODY_TEMP,
                MIN_CORE_BODY_TEMP,
                CORE_BODY_TEMP_LAP_AVG,
                CORE_BODY_TEMP_LAP_MAX,
                CORE_BODY_TEMP_LAP_MIN,
                TREADMILL_TERRAIN_MODE_ENABLED,
                WIND_SPEED,
                TIZ_SPD1,
                TIZ_SPD2,
                TIZ_SPD3,
                TIZ_SPD4,
                TIZ_SPD5,
                TIZ_SPD6,
                TIZ_SPD7,
                WIND_ADJUSTED_SPEED,
                WIND_GRADE_POWER_RATIO,
                TIZ_HEADWIND,
                TIZ_TAILWIND,
                TIZ_HEADWIND_MAX,
                TIZ_TAILWIND_MAX,
                WIND_ADJUSTED_SPEED_AVG,
                WIND_AIR_SPEED,
                PLAN_AUTO_TARGET,
                WIND_ZONE,
                TIZ_WIND_0,
                TIZ_WIND_1,
                TIZ_WIND_2,
                TIZ_WIND_3,
                TIZ_WIND_4,
                WIND_AIR_SPEED_AVG,
                NEXT_VALUE
        };

        /**
         * The null branch never fires, because type_debug_name returns an empty string instead of
         * null for a null array or an exception. Unknown or failing codes come back as an empty
         * string, not "NULL".
         */
        public static String toString(@CruxDefnType.CruxDefnTypeEnum int type) {
            String str = CruxDefn.type_debug_name(type);
            return str == null ? "NULL" : str;
        }

        /**
         * Source-retention marker for int parameters that carry type codes. It disappears at
         * compile time and performs no check, so any int, including a category code, is accepted.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDefnTypeEnum {
        }
    }
}
