/*
 * Describes one tracked metric as an immutable value: a data type, how it is summarised
 * (CruxAvgType), over which period (CruxPeriodDefn), and an optional compare type and display
 * units. The static factories build instances and fill in a standard period, or NONE with no
 * period for instant readings. instant(cdt) caches one shared object per data type in INSTANTS,
 * which is why that map has to exist before the public constants that call it. encode32 and
 * decode32 pack the data type, avg type and period into one int, and unpack it again, through
 * native methods. Compare type and units are not part of that int. equals and hashCode cover all
 * five fields.
 */
package com.ralrevio.crux.track;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.CruxObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class CruxDefn implements JsonWriter.IJsonWriter {

    /**
     * Native unpacking. decode32 accepts the result only as exactly four ints, in the order: data
     * type, avg type, period type, index code.
     */
    private static native int[] decode_defn32(int encoding);

    /**
     * Native packing, called only from encode32 with the four codes in the same order that
     * decode_defn32 returns them.
     */
    private static native int encode_defn32(int dataType, int avgType, int periodType, int indexCode);

    //===========================================================================================
    // INSTANTS
    //===========================================================================================

    // Must be initialized before the standard CruxDefn constants below, which use instant()
    private static final Map<CruxDataType, CruxDefn> INSTANTS = new EnumMap<>(CruxDataType.class);

    //=======================================================================================
    // Standard CruxDefn -
    // Declared as public static final variables for ease of use
    //=======================================================================================

    public static final CruxDefn ELEVATION = CruxDefn.current(CruxDataType.ELEVATION);
    public static final CruxDefn WORKOUT_DISTANCE = CruxDefn.accumOverWorkout(CruxDataType.DISTANCE);
    public static final CruxDefn DURATION_ACTIVE = CruxDefn.accumOverSession(CruxDataType.DURATION_ACTIVE);
    public static final CruxDefn POWER_BIKE_AVG = CruxDefn.overSession(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
    public static final CruxDefn LAT = CruxDefn.current(CruxDataType.LAT);
    public static final CruxDefn LON = CruxDefn.current(CruxDataType.LON);
    public static final CruxDefn HEADING = CruxDefn.current(CruxDataType.HEADING);
    public static final CruxDefn SESSION_COUNT = CruxDefn.overWorkout(CruxDataType.SESSION_INDEX, CruxAvgType.LAST);
    public static final CruxDefn HOR_ACC_GPS = CruxDefn.current(CruxDataType.HOR_ACC_GPS);

    /**
     * These three are resolved through CruxDefnUtils from an int argument rather than built by a
     * factory here, so their fields depend on that class.
     */
    public static final CruxDefn WORKOUT_TYPE = CruxDefnUtils.getCruxDefn(293);
    public static final CruxDefn DURATION_TOTAL = CruxDefnUtils.getCruxDefn(31);

    public static final CruxDefn DISTANCE = CruxDefnUtils.getCruxDefn(10);

    /**
     * Each instant() call stores its result in INSTANTS, so these constants are the very objects
     * that later instant(cdt) calls return.
     */
    public static final CruxDefn SPEED_BIKE = CruxDefn.instant(CruxDataType.SPEED_BIKE);
    public static final CruxDefn SPEED_GPS = CruxDefn.instant(CruxDataType.SPEED_GPS);
    public static final CruxDefn SPEED_RUN = CruxDefn.instant(CruxDataType.SPEED_RUN);
    public static final CruxDefn SPEED_PWR = CruxDefn.instant(CruxDataType.SPEED_PWR);
    public static final CruxDefn SPEED = CruxDefn.instant(CruxDataType.SPEED);
    public static final CruxDefn ELEVATION_BAROM = CruxDefn.instant(CruxDataType.ELEVATION_BAROM);
    public static final CruxDefn ELEVATION_GPS = CruxDefn.instant(CruxDataType.ELEVATION_GPS);
    public static final CruxDefn ELEVATION_ROUTE = CruxDefn.instant(CruxDataType.ELEVATION_ROUTE);
    public static final CruxDefn GRADE_BAROM = CruxDefn.instant(CruxDataType.GRADE_BAROM);
    public static final CruxDefn GRADE_GPS = CruxDefn.instant(CruxDataType.GRADE_GPS);
    public static final CruxDefn GRADE_ROUTE = CruxDefn.instant(CruxDataType.GRADE_ROUTE);
    public static final CruxDefn GRADE = CruxDefn.instant(CruxDataType.GRADE);
    public static final CruxDefn CADENCE_BIKE = CruxDefn.instant(CruxDataType.CADENCE_BIKE);
    public static final CruxDefn CADENCE_RUN = CruxDefn.instant(CruxDataType.CADENCE_RUN);
    public static final CruxDefn CADENCE = CruxDefn.instant(CruxDataType.CADENCE);
    public static final CruxDefn POWER_BIKE = CruxDefn.instant(CruxDataType.POWER_BIKE);
    public static final CruxDefn POWER_RUN = CruxDefn.instant(CruxDataType.POWER_RUN);
    public static final CruxDefn POWER = CruxDefn.instant(CruxDataType.POWER);
    public static final CruxDefn LAT_GPS = CruxDefn.instant(CruxDataType.LAT_GPS);
    public static final CruxDefn LON_GPS = CruxDefn.instant(CruxDataType.LON_GPS);
    public static final CruxDefn LAT_ROUTE = CruxDefn.instant(CruxDataType.LAT_ROUTE);

    public static final CruxDefn PLAN_INTERVAL_COUNT = CruxDefn.instant(CruxDataType.PLAN_INTERVAL_COUNT);
    public static final CruxDefn PLAN_INTERVAL_INDEX = CruxDefn.instant(CruxDataType.PLAN_INTERVAL_INDEX);
    public static final CruxDefn PLAN_TARGET_POWER_LO = CruxDefn.instant(CruxDataType.PLAN_TARGET_POWER_LO);
    public static final CruxDefn PLAN_TARGET_CADENCE_LO = CruxDefn.instant(CruxDataType.PLAN_TARGET_CADENCE_LO);
    public static final CruxDefn PLAN_TARGET_HEARTRATE_LO = CruxDefn.instant(CruxDataType.PLAN_TARGET_HEARTRATE_LO);
    public static final CruxDefn PLAN_INTERVAL_DISTANCE_REMAINING = CruxDefn.instant(CruxDataType.PLAN_INTERVAL_DISTANCE_REMAINING);
    public static final CruxDefn PLAN_WORKOUT_DISTANCE_REMAINING = CruxDefn.instant(CruxDataType.PLAN_WORKOUT_DISTANCE_REMAINING);
    public static final CruxDefn PLAN_TARGET_RPE_LO = CruxDefn.instant(CruxDataType.PLAN_TARGET_RPE_LOW);
    public static final CruxDefn PLAN_TARGET_RPE_HI = CruxDefn.instant(CruxDataType.PLAN_TARGET_RPE_HIGH);

    public static final CruxDefn KICKR_ERG = CruxDefn.instant(CruxDataType.KICKR_ERG);
    public static final CruxDefn KICKR_LVL = CruxDefn.instant(CruxDataType.KICKR_LVL);
    public static final CruxDefn KICKR_MODE = CruxDefn.instant(CruxDataType.KICKR_MODE);

    public static final CruxDefn TRAVEL_ASSIST_LEVEL = CruxDefn.instant(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL);

    public static final CruxDefn HEARTRATE = CruxDefn.instant(CruxDataType.HEARTRATE);

    public static final CruxDefn CALORIE_RATE = CruxDefn.instant(CruxDataType.CALORIE_RATE);
    public static final CruxDefn CALORIE_RATE_PWR = CruxDefn.instant(CruxDataType.CALORIE_RATE_PWR);
    public static final CruxDefn CALORIE_RATE_HR = CruxDefn.instant(CruxDataType.CALORIE_RATE_HR);

    static {
        // Runs during class initialisation, so it completes before outside callers can reach
        // encode32 or decode32 and the native methods behind them.
        CruxObject.checkLoadCrux();
    }

    //====================================================================================
    // NON STATIC
    //====================================================================================

    private final CruxDataType mCruxDataType;

    /**
     * NONE marks an instant reading; isInstant, toJson and toString all depend on it.
     */
    private final CruxAvgType mCruxAvgType;

    /**
     * Null for the instant factories. encode32 writes a null period as period type 0xFF.
     */
    private final CruxPeriodDefn mPeriod;

    /**
     * Optional display units. Null means none, and is left out of JSON and toString. Units are not
     * carried through encode32.
     */
    private final Integer mUnits;

    /**
     * Null unless built with a compare type. Like units, it is not part of the 32-bit encoding.
     */
    private final CruxDataCompareType mCompareType;

    public CruxDefn(
        CruxDataType cruxDataType,
        CruxDataCompareType compareType,
        CruxAvgType cruxAvgType,
        CruxPeriodDefn period,
        Integer units) {

        // No argument is checked. hashCode and encode32 later dereference the data type and the
        // avg type without a null check, so those two must be non-null.
        mCruxDataType = cruxDataType;
        mCompareType = compareType;
        mCruxAvgType = cruxAvgType;
        mPeriod = period;
        mUnits = units;
    }

    /**
     * Copies the CruxDefn with a new CruxDataType.
     */
    public CruxDefn copy(CruxDataType cruxDataType) {
        // Keeps the same period object and units and changes only the data type. The copy is never
        // added to INSTANTS, even for an instant defn.
        return new CruxDefn(cruxDataType, mCompareType, mCruxAvgType, mPeriod, mUnits);
    }

    public int encode32() {
        // Example: an instant defn has no period, so the native call gets (its data type code,
        // 0xFF, 0xFF, 0x00), because NONE's own code is also 0xFF.
        int cdt = getCruxDataType().getCode();
        int cat = getCruxAvgType().code;
        int pt, ic;
        CruxPeriodDefn period = getPeriod();
        if (period != null) {
            // Only the period's type and index code are encoded, so any two periods that are equal
            // by equals encode the same way.
            CruxPeriodType periodType = period.getStdPeriodType();
            pt = periodType.getCode();
            ic = period.getIndexCode();
        } else {
            pt = 0xFF;
            ic = 0x00;
        }
        return encode_defn32(cdt, cat, pt, ic);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so the class match amounts to an exact type test that also rejects
        // null.
        if ((obj == null) || !(getClass().equals(obj.getClass()))) {
            return false;
        }

        CruxDefn other = (CruxDefn) obj;
        // Enums compare by identity. Period and units use Objects.equals because either may be
        // null.
        if (mCruxAvgType != other.mCruxAvgType) {
            return false;
        }
        if (mCompareType != other.mCompareType) {
            return false;
        }
        if (mCruxDataType != other.mCruxDataType) {
            return false;
        }
        if (!Objects.equals(mPeriod, other.mPeriod)) {
            return false;
        }
        if (!Objects.equals(mUnits, other.mUnits)) {
            return false;
        }
        return true;
    }

    /**
     * @return the CruxDataCompareType for comparing or null if not a comparing
     */
    public CruxDataCompareType getCompareType() {
        return mCompareType;
    }

    public CruxAvgType getCruxAvgType() {
        return mCruxAvgType;
    }

    public CruxDataType getCruxDataType() {
        return mCruxDataType;
    }

    public CruxPeriodDefn getPeriod() {
        return mPeriod;
    }

    /**
     * Returns the same object as getPeriod.
     */
    public CruxPeriodDefn getStdPeriodDefn() {
        return mPeriod;
    }

    /**
     * @return null or units to help display the metric
     */
    public Integer getUnits() {
        return mUnits;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Mixes the same five fields that equals compares, so equal defns hash alike. A null
        // compare type, period or units each counts as 0.
        result = prime * result + mCruxAvgType.hashCode();
        result = prime * result + ((mCompareType != null) ? mCompareType.hashCode() : 0);
        result = prime * result + mCruxDataType.hashCode();
        result = prime * result + ((mPeriod != null) ? mPeriod.hashCode() : 0);
        result = prime * result + ((mUnits != null) ? mUnits.hashCode() : 0);
        return result;
    }

    public boolean isInstant() {
        // Depends only on the avg type, so a defn built with NONE and a non-null period still
        // counts as instant.
        return mCruxAvgType == CruxAvgType.NONE;
    }

    @Override
    public void toJson(JsonWriter writer, boolean bDebug) throws IOException {
        writer.put("cdt", mCruxDataType);
        // Fields holding their default (NONE or null) are omitted, so a reader has to treat a
        // missing key as that default.
        if (mCruxAvgType != CruxAvgType.NONE) {
            writer.put("cat", mCruxAvgType);
        }
        if (mCompareType != null) {
            writer.put("ct", mCompareType);
        }
        if (mPeriod != null) {
            writer.put("period", mPeriod, bDebug);
        }
        if (mUnits != null) {
            writer.put("units", mUnits);
        }
    }

    @Override
    public String toString() {
        String s = "CruxDefn [" + mCruxDataType;
        if (mCruxAvgType != CruxAvgType.NONE) {
            // The period is shown only for non-instant defns. If it is null there, it prints as
            // "null".
            s += " " + mCruxAvgType + " " + mPeriod;
        }
        if (mCompareType != null) {
            s += " compare:" + mCompareType;
        }
        if (mUnits != null) {
            s += " units:" + mUnits;
        }
        s += "]";
        return s;
    }

    //===========================================================================================
    // Factory methods
    //===========================================================================================

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn that accumulates over the current session
     */
    public static CruxDefn accumOverSession(CruxDataType cdt) {
        return new CruxDefn(cdt, null, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_SESSION, null);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn that accumulates over the current session
     */
    public static CruxDefn accumOverSession(CruxDataType cdt, int units) {
        // The int is boxed into the Integer field, so even a units value of 0 counts as set and is
        // shown and serialised, unlike null.
        return new CruxDefn(cdt, null, CruxAvgType.ACCUM, CruxPeriodDefn.CURRENT_SESSION, units);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn that accumulates over the workout
     */
    public static CruxDefn accumOverWorkout(CruxDataType cdt) {
        return new CruxDefn(cdt, null, CruxAvgType.ACCUM, CruxPeriodDefn.WORKOUT, null);
    }

    /**
     * @return a CruxDefn for the DURATION_ACTIVE that accumulates over the given period
     */
    public static CruxDefn activeTime(CruxPeriodDefn period) {
        // Same as overPeriod with DURATION_ACTIVE and ACCUM. activeTimeLap and activeTimeSession
        // below differ only in passing CURRENT_LAP or CURRENT_SESSION.
        return overPeriod(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, period);
    }

    /**
     * @return a CruxDefn for the DURATION_ACTIVE that accumulates over the current lap
     */
    public static CruxDefn activeTimeLap() {
        return overLap(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
    }

    /**
     * @return a CruxDefn for the DURATION_ACTIVE that accumulates over the current session
     */
    public static CruxDefn activeTimeSession() {
        return overSession(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for instant sensor data
     */
    public static CruxDefn current(CruxDataType cdt) {
        // Builds a new, uncached object on each call. It equals instant(cdt) but is not the same
        // instance.
        return new CruxDefn(cdt, null, CruxAvgType.NONE, null, null);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for instant sensor data
     */
    public static CruxDefn currentWithCompare(CruxDataType cdt, CruxDataCompareType compareType) {
        return new CruxDefn(cdt, compareType, CruxAvgType.NONE, null, null);
    }

    public static CruxDefn decode32(int encoding) {
        CruxDefn defn = null;
        // Returns null when the native call gives no array, gives an array whose length is not
        // four, or gives an unknown data type code. An unknown avg type code does not fail; it
        // becomes NONE.
        int[] cvs = decode_defn32(encoding);

        if ((cvs != null) && (cvs.length == 4)) {
            CruxDataType cdt = CruxDataType.fromCode(cvs[0]);
            if (cdt == null) {
                return null;
            }
            CruxAvgType cat = CruxAvgType.fromCode(cvs[1]);
            CruxPeriodType pt;
            int ic = 0;

            int ptc = cvs[2];
            // 0xFF is the no-period marker that encode32 writes, so the stored index code is
            // ignored in that case.
            if (ptc == 0xFF) {
                pt = null;
            } else {
                pt = CruxPeriodType.fromCode(ptc);
                ic = cvs[3];
            }

            // If CruxPeriodType.fromCode yields null for the period type code, the defn simply
            // gets no period rather than failing.
            CruxPeriodDefn period = (pt != null) ? new CruxPeriodDefn(pt, ic) : null;

            // Compare type and units are never encoded, so a decoded defn has both null. It equals
            // the encoded original only if that original had neither.
            defn = new CruxDefn(cdt, null, cat, period, null);
        }
        return defn;
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for instant sensor data
     */
    public static CruxDefn instant(CruxDataType cdt) {
        // Fills INSTANTS lazily, so every call for one data type after the first returns the same
        // object.
        CruxDefn defn = INSTANTS.get(cdt);
        if (defn == null) {
            defn = new CruxDefn(cdt, null, CruxAvgType.NONE, null, null);
            INSTANTS.put(cdt, defn);
        }
        return defn;
    }

    public static CruxDefn instant(CruxDataType cdt, CruxDataCompareType compareType) {
        // Delegates to currentWithCompare, so unlike instant(cdt) the result is neither cached nor
        // taken from INSTANTS.
        return currentWithCompare(cdt, compareType);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for instant sensor data
     */
    public static CruxDefn instant(CruxDataType cdt, int units) {
        // Also uncached. Because the units field is set, the result is never equal to
        // instant(cdt).
        return new CruxDefn(cdt, null, CruxAvgType.NONE, null, units);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for LAST over the current session
     */
    public static CruxDefn lastInSession(CruxDataType cdt) {
        return overPeriod(cdt, CruxAvgType.LAST, CruxPeriodDefn.CURRENT_SESSION);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for LAST over the workout
     */
    public static CruxDefn lastInWorkout(CruxDataType cdt) {
        return overPeriod(cdt, CruxAvgType.LAST, CruxPeriodDefn.WORKOUT);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for MAX over the current session
     */
    public static CruxDefn maxSession(CruxDataType cdt) {
        return overPeriod(cdt, CruxAvgType.MAX, CruxPeriodDefn.CURRENT_SESSION);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the current lap
     */
    public static CruxDefn overLap(CruxDataType cdt, CruxAvgType type) {
        return overPeriod(cdt, type, CruxPeriodDefn.CURRENT_LAP);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the given period
     */
    public static CruxDefn overPeriod(CruxDataType cdt, CruxAvgType type, CruxPeriodDefn period) {
        // The helpers here that take a period, or a fixed lap, session, workout or total period,
        // end in this call or an equivalent constructor call with a null compare type. The period
        // object is kept by reference.
        return new CruxDefn(cdt, null, type, period, null);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the current session
     */
    public static CruxDefn overSession(CruxDataType cdt, CruxAvgType type) {
        return overPeriod(cdt, type, CruxPeriodDefn.CURRENT_SESSION);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the current session
     */
    public static CruxDefn overSession(CruxDataType cdt, CruxAvgType type, int units) {
        return new CruxDefn(cdt, null, type, CruxPeriodDefn.CURRENT_SESSION, units);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the workout
     */
    public static CruxDefn overWorkout(CruxDataType cdt, CruxAvgType type) {
        return overPeriod(cdt, type, CruxPeriodDefn.WORKOUT);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the workout
     */
    public static CruxDefn overWorkout(CruxDataType cdt, CruxAvgType type, int units) {
        return new CruxDefn(cdt, null, type, CruxPeriodDefn.WORKOUT, units);
    }

    /**
     * @param cdt CruxDataType
     * @return a CruxDefn for the given CruxAvgType over the total
     */
    public static CruxDefn total(CruxDataType cdt, CruxAvgType type) {
        // TOTAL has period type TOTAL and index code 0.
        return overPeriod(cdt, type, CruxPeriodDefn.TOTAL);
    }

}
