/*
 * Turns numeric workout readings into display strings and picks the integer units code that goes
 * with each data type, following the user's metric or imperial choices and the workout type. The
 * central step is getValueInfo: called without a value it returns an Integer units code, and
 * called with a value it returns a formatted String. The format, formatAndUnits, getUnits and
 * getValueString methods all go through it. Three session objects each fix one workout type and
 * forward to the outer methods, so callers can format without passing the type each time.
 * Placeholder strings for no-workout, stale, waiting and unsourced readings are chosen per data
 * type alongside the real formatting.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.EnergyConverter;
import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxUnitsUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.R;

/**
 * Relies on inherited members of StdFormatter, such as getContext, the isMetric_ preference checks
 * and the fmtInt, fmtDouble1, fmtDouble2, fmtDistance, fmtSpeed and fmtDuration helpers, for the
 * actual number rendering.
 */
@SuppressWarnings("WeakerAccess")
public class StdFormatterV1 extends StdFormatter {

    private static final String TAG = "StdFormatterV1";

    /**
     * Returned for every data type when a reading has no source, whatever the workout type.
     */
    protected static final String NA_STR = "n/a";

    /**
     * Session view bound to one workout type. Overloads without a workout type argument pass
     * mWorkoutType to the outer formatter, while those taking explicit units or a type of their
     * own use those instead. As an inner class it reaches the enclosing formatter's context and
     * preferences.
     */
    private class StdFormatterSessionV1 implements StdFormatterSession {

        /**
         * Workout type handed to every outer call that needs one; it is set once in the
         * constructor and never changes.
         */
        final int mWorkoutType;

        StdFormatterSessionV1(int workoutType) {
            this.mWorkoutType = workoutType;
        }

        /**
         * Explicit units decide the rendering here, so the session's workout type is not passed
         * on.
         */
        @Override
        public String format(CruxDataType cruxDataType, double value, int units, String unitsSuffix) {
            return StdFormatterV1.this.format(cruxDataType, value, units, unitsSuffix);
        }

        @Override
        public String format(CruxDataType cruxDataType, double value, String unitsSuffix) {
            return StdFormatterV1.this.format(cruxDataType, value, unitsSuffix, mWorkoutType);
        }

        @Override
        public PairNonNull<String, Integer> formatAndUnits(CruxDataType cruxDataType, double value, String unitsSuffix) {
            return StdFormatterV1.this.formatAndUnits(cruxDataType, value, unitsSuffix, mWorkoutType);
        }

        @Override
        public String getFreshValueString(CruxDefn cruxDefn, double value) {
            return StdFormatterV1.this.getFreshValueString(cruxDefn, value, mWorkoutType);
        }

        @Override
        public String getNoWorkoutValueString(CruxDefn cruxDefn) {
            return StdFormatterV1.this.getNoWorkoutValueString(cruxDefn, mWorkoutType);
        }

        @Override
        public String getNotSourcedValueString(CruxDefn cruxDefn) {
            return StdFormatterV1.this.getNotSourcedValueString(cruxDefn);
        }

        @Override
        public String getStaleValueString(CruxDefn cruxDefn, double value) {
            return StdFormatterV1.this.getStaleValueString(cruxDefn, value);
        }

        /**
         * Units come from the session's workout type and are turned into a label by
         * CruxUnitsUtils; alternateUnits is passed through unchanged.
         */
        @Override
        public String getUnitsStr(CruxDataType dataType, Boolean alternateUnits) {
            int units = getUnits(dataType, mWorkoutType);
            return CruxUnitsUtils.getString(StdFormatterV1.this.getContext(), units, alternateUnits);
        }

        @Override
        public String getUnitsStr(CruxDefn cruxDefn, Boolean alternateUnits) {
            int units = getUnits(cruxDefn, mWorkoutType);
            return CruxUnitsUtils.getString(StdFormatterV1.this.getContext(), units, alternateUnits);
        }

        @Override
        public String getWaitingValueString(CruxDefn cruxDefn) {
            return StdFormatterV1.this.getWaitingValueString(cruxDefn);
        }

        @Override
        public int getUnits(CruxDataType cruxDataType) {
            return getUnits(cruxDataType, mWorkoutType);
        }

        /**
         * Calls getValueInfo with a null value, which makes it return the Integer units code
         * rather than a string. Every branch returns an Integer in that mode, so the cast holds.
         */
        @Override
        public int getUnits(CruxDataType cruxDataType, int workoutType) {
            return (Integer) StdFormatterV1.this.getValueInfo(cruxDataType, null, null, workoutType);
        }

        /**
         * Definitions averaged as ACCUM_OVER_TIME use the units of the data type's rate type,
         * matching getValueString, which formats such values with the rate type. If no rate type
         * exists, an assertion is logged and the original type's units are returned.
         */
        @Override
        public int getUnits(CruxDefn cruxDefn, int workoutType) {
            CruxDataType dataType = cruxDefn.getCruxDataType();
            CruxAvgType avgType = cruxDefn.getCruxAvgType();
            if (avgType == CruxAvgType.ACCUM_OVER_TIME) {
                CruxDataType rateType = dataType.getRateType();
                if (rateType != null) {
                    dataType = rateType;
                } else {
                    Log.assert_("getUnits invalid CruxDataType for CruxAvgType.ACCUM_OVER_TIME");
                }
            }
            return getUnits(dataType, workoutType);
        }
    }

    /**
     * One session per workout family, handed out by getStdFormatterSession. They are built once
     * with the formatter and reused, and carry workout types 1, 26 and 0 respectively into every
     * later call.
     */
    private final StdFormatterSession mStdFormatterSessionRun = new StdFormatterSessionV1(1);
    private final StdFormatterSession mStdFormatterSessionSwim = new StdFormatterSessionV1(26);
    private final StdFormatterSession mStdFormatterSessionDefault = new StdFormatterSessionV1(0);

    public StdFormatterV1(Context context) {
        super(context);
    }

    //*********************************************************************************************
    // PUBLIC API
    //*********************************************************************************************

    /**
     * @return the input cut down to at most one decimal, or none, when it is longer than maxlen
     */
    public String fmtCheckCompactDecimals(String input, int maxlen) {
        // Input without a decimal point is returned untouched, however long it is; a null input
        // throws on contains.
        if (!input.contains(".")) {
            return input;
        } else {
            int len = input.length();

            // Only the single-character input "." reaches this, and it is returned as is.
            if (len <= 1) {
                return input;
            }

            int decimalIdx = input.indexOf(".");

            // Don't count the decimal point unless it is the last character
            if ((input.length() != (decimalIdx + 1))) {
                // For example, "123.456" ends with len 6, while "123." keeps len 4.
                --len;
            }

            if (len <= maxlen) {
                return input;
            }
            // Trace: "123.456" with maxlen 4 has len 6 > 4, decimalIdx 3 and difference 1, so it
            // returns "123.4". "12345.6" with maxlen 4 gives difference -1 and returns "12345".
            // When the point is the last character, a positive difference means len <= maxlen,
            // which has already returned, so decimalIdx + 2 never runs past the end.
            int difference = maxlen - decimalIdx;
            String ret;
            if (difference > 0) {
                int subset = decimalIdx + 2;
                ret = input.substring(0, subset);
            } else {
                ret = input.substring(0, decimalIdx);
            }
            return ret;
        }
    }

    /**
     * Takes a value already in percent and keeps one decimal; fmtGrade converts from degrees
     * before calling this.
     */
    public String fmtGradePerc(double gradePerc) {
        return fmtDouble1(gradePerc);
    }

    public String fmtKickrMode(Kickr.BikeTrainerMode trainerMode) {
        // ERG and FTP labels come from string resources; the other modes use fixed text, and NONE
        // shows "ERR".
        switch (trainerMode) {
            case NONE:
                return "ERR";
            case ERG:
                return getContext().getString(R.string.ERG);
            case FTP:
                return getContext().getString(R.string.FTP);
            case RESISTANCE:
                return "RES";
            case SIM:
                return "SIM";
            case STANDARD:
                return "STD";
        }
        // Reached only for a mode not named in the switch; it logs an assertion and falls back to
        // "STD".
        Log.assert_(trainerMode);
        return "STD";
    }

    public String fmtLatLon(double latLon) {
        // Plain string concatenation gives Java's full double text, with no rounding and no
        // hemisphere letter.
        return "" + latLon;
    }

    public String fmtPercent(double percentage) {
        // Percentages are shown as whole numbers through fmtInt.
        return fmtInt(percentage);
    }

    @Override
    public String format(CruxDataType cruxDataType, double value, String unitsSuffix, int workoutType) {
        // The units are looked up separately from the workout type. The value string and the units
        // then go to the inherited format(String, int, String), which attaches the suffix.
        String valueStr = (String) getValueInfo(cruxDataType, value, null, workoutType);
        int units = getUnits(cruxDataType, workoutType);
        return format(valueStr, units, unitsSuffix);
    }

    @Override
    public String format(CruxDataType cruxDataType, double value, int units, String unitsSuffix) {
        // A null workout type is passed. Branches that still need one, such as distances, fall
        // back to type 0, and DURATION_ACTIVE then always uses fmtDuration.
        String valueStr = (String) getValueInfo(cruxDataType, value, units, null);
        return format(valueStr, units, unitsSuffix);
    }

    /**
     * Works like format with a workout type, but also returns the Integer units code, so the
     * caller gets both from the same getValueInfo lookup.
     */
    public PairNonNull<String, Integer> formatAndUnits(CruxDataType cruxDataType, double value, String unitsSuffix, int workoutType) {
        String valueStr = (String) getValueInfo(cruxDataType, value, null, workoutType);
        // The second call passes a null value, so it yields the units code instead of a string.
        Integer units = (Integer) getValueInfo(cruxDataType, null, null, workoutType);
        String str = format(valueStr, units.intValue(), unitsSuffix);
        return new PairNonNull<>(str, units);
    }

    //*********************************************************************************************
    // PRIVATE HELPERS
    //*********************************************************************************************

    protected String getNotSourcedValueString(CruxDefn cruxDefn) {
        // Unlike the stale and waiting strings, balance types get no two-sided form here.
        return NA_STR;
    }

    @Override
    protected StdFormatterSession getStdFormatterSession(int workoutType) {
        // Workout types 1 and 9 share the run session, 2 gets the swim session, and every other
        // value gets the default session. Because each session carries its own fixed type, a type
        // 9 request is later formatted as type 1, and a type 2 request as type 26.
        switch (workoutType) {
            case 1:
            case 9:
                return mStdFormatterSessionRun;

            case 2:
                return mStdFormatterSessionSwim;

            default:
                return mStdFormatterSessionDefault;
        }
    }

    private String fmt4dpType(double d) {
        // The cast truncates, so 2.9 maps to 2 and gives "5MIN". A code of 255 gives "NONE", and
        // any unlisted code gives "ERR".
        int type = (int) d;
        switch (type) {
            case 0:
                return "5SEC";
            case 1:
                return "1MIN";
            case 2:
                return "5MIN";
            case 3:
                return "20MIN";
            case 255:
                return "NONE";
            default:
                return "ERR";
        }
    }

    /**
     * Shows a split as "a/b", where b is 100 minus the given value. For example, 52 gives
     * fmtInt(52) + "/" + fmtInt(48). For multiples of 0.5, the right side is cast to int first, so
     * 47.5 puts 52 on the right.
     */
    private String fmtBalance(double power) {
        if (power % 0.5 == 0) {
            return (fmtInt(power) + '/' + fmtInt((int) (100.0 - power)));
        } else {
            return (fmtInt(power) + '/' + fmtInt(100.0 - power));
        }
    }

    private String fmtBbZone(int bbZone) {
        // Only codes 0 and 1 have labels; any other code gives an empty string.
        if (bbZone == 0) {
            return "Burn";
        } else if (bbZone == 1) {
            return "Burst";
        } else {
            return "";
        }
    }

    private String fmtDurationDeciSec(long ms) {
        // The same minutes, two-digit seconds and sub-second pattern is passed for both pattern
        // slots of TimePeriod.format.
        return TimePeriod.fromMs(ms).format(null, null, null, "[m]:[ss].[x]", "[m]:[ss].[x]");
    }

    private String fmtGpsHeading(double heading) {
        // After normalising with Angle.fix360, the code tests eight 45-degree sectors centred on
        // the compass points. For example, 100 falls in [67.5, 112.5) and gives the east
        // abbreviation. North covers both ends: at or above 337.5 and below 22.5.
        heading = Angle.fix360(heading);

        if ((heading >= 22.5) && (heading < 67.5)) {
            return getContext().getString(R.string.compass_northeast_abbreviation);
        } else if ((heading >= 67.5) && (heading < 112.5)) {
            return getContext().getString(R.string.compass_east_abbreviation);
        } else if ((heading >= 112.5) && (heading < 157.5)) {
            return getContext().getString(R.string.compass_southeast_abbreviation);
        } else if ((heading >= 157.5) && (heading < 202.5)) {
            return getContext().getString(R.string.compass_south_abbreviation);
        } else if ((heading >= 202.5) && (heading < 247.5)) {
            return getContext().getString(R.string.compass_southwest_abbreviation);
        } else if ((heading >= 247.5) && (heading < 292.5)) {
            return getContext().getString(R.string.compass_west_abbreviation);
        } else if ((heading >= 292.5) && (heading < 337.5)) {
            return getContext().getString(R.string.compass_northwest_abbreviation);
        } else if ((heading >= 337.5) || (heading < 22.5)) {
            return getContext().getString(R.string.compass_north_abbreviation);
        }
        // Every real number matches one of the ranges above, so this is reached only when all
        // comparisons fail, as with NaN. It logs the value and shows north.
        Log.assert_(heading);
        return getContext().getString(R.string.compass_north_abbreviation);
    }

    private String fmtGrade(double gradePerc) {
        // The incoming value is converted by Angle.convertDegreesToPercent before the one-decimal
        // formatting in fmtGradePerc.
        gradePerc = Angle.convertDegreesToPercent(gradePerc);
        return fmtGradePerc(gradePerc);
    }

    private String fmtPressure(double pressureNpm2, int units) {
        // Units 40 go through Pressure.NpM2_to_psi and are rounded to a whole number. Units 52 go
        // through NpM2_to_bar and keep one decimal. Units 8 round the input unchanged. Unknown
        // units log an error and also round the unchanged input.
        switch (units) {
            case 40:
                pressureNpm2 = Pressure.NpM2_to_psi(pressureNpm2);
                return "" + (int) Math.round(pressureNpm2);

            case 52:
                pressureNpm2 = Pressure.NpM2_to_bar(pressureNpm2);
                return fmtDouble1(pressureNpm2);

            case 8:
                return "" + (int) Math.round(pressureNpm2);

            default:
                Log.e(TAG, "fmtPressure invalid units", units);
                return "" + (int) Math.round(pressureNpm2);
        }
    }

    private String fmtPwr(double power, int units) {
        // Units 4 show the value as given, while 5 and 3 show it after the matching
        // EnergyConverter conversion. Unknown units log an error and show the value unconverted.
        switch (units) {
            case 4:
                return fmtInt(power);

            case 5:
                return fmtInt(EnergyConverter.mechWatts_to_metabolicKjoulesPerHr(power));

            case 3:
                return fmtInt(EnergyConverter.mechWatts_to_CalPerHr(power));

            default:
                Log.e(TAG, "fmtPwr invalid units", units);
                return fmtInt(power);
        }
    }

    private String fmtStartTime(TimeInstant timestamp) {
        return timestamp.format(Integer.valueOf(1), Integer.valueOf(3));
    }

    private String fmtTempWithTenths(double temperatureC, int units) {
        // Both known units keep one decimal. Units 19 apply the Celsius-to-Fahrenheit conversion
        // first, so 20.0 becomes 68.0. Unknown units log an error and show the input as given.
        switch (units) {
            case 18:
                return fmtDouble1(temperatureC);

            case 19:
                return fmtDouble1(Temperature.convertDegreesCelsiusToFahrenheit(temperatureC));

            default:
                Log.e(TAG, "fmtTemp invalid units", units);
                return fmtDouble1(temperatureC);
        }
    }

    private String fmtTime(TimeInstant timeInstant) {
        // The pattern comes from the user's time format preference in the base class.
        return timeInstant.format(getUserTimeFormat());
    }

    private String fmtTorque(double d) {
        return fmtDouble1(d);
    }

    private String fmtVi(double d) {
        // Keeps two decimals, unlike torque, which keeps one.
        return fmtDouble2(d);
    }

    private String fmtWork(double workJ, int units) {
        // Units 1 show the raw joules, and 28 divides by 1000, so 250000 gives fmtInt(250.0).
        // Units 0 convert with mechJoules_to_Cal. Units 2 convert with
        // mechJoules_to_metabolicJoules and then divide by 1000. Unknown units log an error and
        // show the raw joules.
        switch (units) {
            case 1:
                return fmtInt(workJ);

            case 28:
                return fmtInt(workJ / 1000);

            case 0:
                return fmtInt(EnergyConverter.mechJoules_to_Cal(workJ));

            case 2:
                return fmtInt(EnergyConverter.mechJoules_to_metabolicJoules(workJ) / 1000);

            default:
                Log.e(TAG, "fmtWork invalid units", units);
                return fmtInt(workJ);
        }
    }

    private String fmtZone(double zone) {
        // Zones arrive zero-based and are shown one-based after rounding: 0 gives "1", and 2.4
        // gives "3".
        return "" + (int) Math.round(zone + 1.0);
    }

    private int getCadenceUnits(int workoutType) {
        // Run or walk types, as judged by CruxWorkoutType_.is_run_or_walk, get 41; type 26 gets
        // 47; everything else gets 16. The cadence branch of getValueInfo scales by 120 for 41 and
        // by 60 for 16.
        if (CruxWorkoutType_.is_run_or_walk(workoutType)) {
            return 41;

        } else if (workoutType == 26) {
            return 47;

        } else {
            return 16;
        }
    }

    private String getFreshValueString(CruxDefn cruxDefn, double value, int workoutType) {
        // Passes the definition's own units through getValueString, including the ACCUM_OVER_TIME
        // rate-type switch.
        return getValueString(cruxDefn, value, workoutType); // No special treatment here
    }

    private String getNoWorkoutValueString(CruxDefn cruxDefn, int workoutType) {
        CruxDataType dataType = cruxDefn.getCruxDataType();

        // Before a workout starts, pedal metrics and core temperature show "--" and balance types
        // show "--/--". Every other type is formatted as the value 0.0 with the definition's
        // units.
        switch (dataType) {
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT:
                return "--";

            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return "--/--";

            case CORE_BODY_TEMP:
                return "--";

            default:
                break;
        }

        return getValueString(cruxDefn, 0.0, workoutType);
    }

    private int getSpeedUnits(int workoutType) {
        // The metric preference and the workout family together decide the code. Run or walk is
        // tested before swim, and each family, plus the general case, has a metric and an imperial
        // code.
        boolean metric = isMetric_SpeedDistance();

        if (CruxWorkoutType_.is_run_or_walk(workoutType)) {
            return metric ? 31 : 32;

        } else if (CruxWorkoutType_.is_swim(workoutType)) {
            return metric ? 44 : 45;

        } else {
            return metric ? 13 : 14;
        }
    }

    private String getStaleValueString(CruxDefn cruxDefn, double value) {
        // The value is ignored and only the data type decides. Balance types get "--/--" to keep
        // their two-sided shape, and the rest get "--".
        switch (cruxDefn.getCruxDataType()) {
            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return "--/--";

            default:
                return "--";
        }
    }

    private int getUnits(CruxDataType dataType, int workoutType) {
        // Same null-value lookup as the session's getUnits, returning the Integer code.
        return (Integer) getValueInfo(dataType, null, null, workoutType);
    }

    private int getUnits(CruxDefn cruxDefn, int workoutType) {
        // Repeats the steps of StdFormatterSessionV1.getUnits(CruxDefn, int), so both must change
        // together to keep session and outer lookups in step.
        CruxDataType dataType = cruxDefn.getCruxDataType();
        CruxAvgType avgType = cruxDefn.getCruxAvgType();
        if (avgType == CruxAvgType.ACCUM_OVER_TIME) {
            CruxDataType rateType = dataType.getRateType();
            if (rateType != null) {
                dataType = rateType;
            } else {
                Log.assert_("getUnits invalid CruxDataType for CruxAvgType.ACCUM_OVER_TIME");
            }
        }
        return getUnits(dataType, workoutType);
    }

    /**
     * Returns the value string - if V is null then just return the units
     */
    private Object getValueInfo(CruxDataType cruxDataType, Double v, Integer units, Integer workoutType) {
        // A null v selects units-only mode. Each branch returns its Integer code before v is
        // unboxed, so no branch dereferences the null.
        final boolean wantUnitsOnly = v == null;
        final int defaultWorkoutType = 0; // BIKING

        // Missing both only logs an assertion and execution continues. Branches that need a
        // workout type then substitute defaultWorkoutType, and DURATION_ACTIVE uses fmtDuration.
        if ((units == null) && (workoutType == null)) {
            Log.assert_("units or workoutType must be specified");
        }

        // Wind speed is shown as a magnitude, so a negative reading loses its sign before the
        // speed branch formats it.
        if ((cruxDataType == CruxDataType.WIND_SPEED) && (v != null)) {
            v = Math.abs(v);
        }

        // Caller units override a branch's default only where the branch reads units. Percentages,
        // durations, torque, calories and the route distances ignore the units argument.
        switch (cruxDataType) {
            // Body temperatures keep tenths through fmtTempWithTenths, while TEMPERATURE goes
            // through the inherited fmtTemp.
            case CORE_BODY_TEMP:
            case SKIN_TEMP: {
                if (isMetric_Temperature()) {
                    if (wantUnitsOnly) return 18;
                    return fmtTempWithTenths(v, units == null ? 18 : units);
                } else {
                    if (wantUnitsOnly) return 19;
                    return fmtTempWithTenths(v, units == null ? 19 : units);
                }
            }

            case WORKOUT_STATE:
            case WORKOUT_TYPE: {
                if (wantUnitsOnly) return 7;
                return "" + v.intValue();
            }

            case ACCEL_X:
            case ACCEL_Y:
            case ACCEL_Z:
                return wantUnitsOnly ? 9 : fmtAccel(v);

            case PRESSURE_BAROM:
                return wantUnitsOnly ? 8 : fmtPressure(v, units == null ? 8 : units);

            // The ERG target is handled like a power reading, including the power unit conversions
            // in fmtPwr.
            case KICKR_ERG:
                return wantUnitsOnly ? 4 : fmtPwr(v, units == null ? 4 : units);

            case KICKR_LVL:
                return wantUnitsOnly ? 7 : fmtInt(v);

            case KICKR_MODE: {
                if (wantUnitsOnly) return 7;
                // The stored mode code is rounded before lookup. An unknown code gives null and is
                // shown as NONE, which displays "ERR".
                Kickr.BikeTrainerMode btm = Kickr.BikeTrainerMode.fromCode((int) Math.round(v));
                if (btm != null)
                    return fmtKickrMode(btm);
                else
                    return fmtKickrMode(Kickr.BikeTrainerMode.NONE);
            }

            case KICKR_RES:
            case HEARTRATE_PERC:
            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
            case POWER_RUN_PERCENT_CP:
            case POWER_RUN_03S_PERCENT_CP:
            case POWER_RUN_05S_PERCENT_CP:
            case POWER_RUN_20S_PERCENT_CP:
            case POWER_RUN_30S_PERCENT_CP:
            case BATTERY_LOCAL:
            case BATTERY_REMOTE:
            case BATTERY_WATCH:
            case POWER_BIKE_LEFT_PERC:
            case POWER_BIKE_RIGHT_PERC:
            case LEV_BATTERY_0_PERC:
            case LEV_BATTERY_1_PERC:
            case TREADMILL_INCLINE_UP_DOWN:
            case TREADMILL_INCLINE_LEFT_RIGHT: {
                return wantUnitsOnly ? 10 : fmtPercent(v);
            }

            // The value is taken as one side's share, and fmtBalance derives the other side as 100
            // minus it.
            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S: {
                return wantUnitsOnly ? 10 : fmtBalance(v);
            }

            case DISTANCE:
            case DISTANCE_BIKE:
            case DISTANCE_RUN:
            case DISTANCE_GPS:
            case DISTANCE_PWR:
            case LEV_REMAINING_RANGE_M:
            case DISTANCE_SWIM: {
                // Distance units follow the workout type, which defaults to 0 when none is given.
                // Swim types get their own metric and imperial codes, and all others get the
                // general ones.
                if (workoutType == null) {
                    workoutType = defaultWorkoutType;
                }
                if (CruxWorkoutType_.is_swim(workoutType)) {
                    if (isMetric_SpeedDistance()) {
                        return wantUnitsOnly ? 20 : fmtDistance(v, units == null ? 20 : units);
                    } else {
                        return wantUnitsOnly ? 46 : fmtDistance(v, units == null ? 46 : units);
                    }
                }

                if (isMetric_SpeedDistance()) {
                    return wantUnitsOnly ? 11 : fmtDistance(v, units == null ? 11 : units);
                } else {
                    return wantUnitsOnly ? 12 : fmtDistance(v, units == null ? 12 : units);
                }
            }

            case DURATION_ACTIVE: {
                if (wantUnitsOnly) {
                    return 7;
                }
                // Only run or walk types switch to the sub-second form, and only below 10 minutes
                // (600000 ms). For example, 65400 ms uses fmtDurationDeciSec, while 600000 ms, any
                // non-run type or a null type uses fmtDuration.
                if (workoutType != null && CruxWorkoutType_.is_run_or_walk(workoutType)) {
                    if (v.longValue() >= (10 * 60 * 1000)) {
                        return fmtDuration(v.longValue());
                    } else {
                        return fmtDurationDeciSec(v.longValue());
                    }
                } else {
                    return fmtDuration(v.longValue());
                }
            }
            // Each of these is truncated to a long by longValue and shown through fmtDuration with
            // units 7, whatever units the caller passed.
            case DURATION_PAUSED:
            case DURATION_TOTAL:
            case DURATION_SWIM_ACTIVE:
            case DURATION_SWIM_IDLE:
            case SEGMENT_DURATION_ACTIVE:
            case SEGMENT_AHEAD_BEHIND_TIME:
            case SEGMENT_DURATION_TARGET:
            case SEGMENT_DURATION_ESTIMATED:
            case CLIMB_DURATION_ACTIVE:
            case CLIMB_DURATION_REMAINING_ESTIMATED:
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
            case TIZ_TAL_1:
            case TIZ_TAL_2:
            case TIZ_TAL_3:
            case TIZ_TAL_4:
            case TIZ_TAL_5:
            case TIZ_TAL_6:
            case TIZ_TAL_7:
            case TIZ_TAL_8:
            case PLAN_INTERVAL_DURATION_REMAINING:
            case PLAN_INTERVAL_DURATION:
            case PLAN_WORKOUT_DURATION_REMAINING:
            case PLAN_WORKOUT_DURATION:
            case TIZ_HEADWIND:
            case TIZ_TAILWIND:
            case TIZ_HEADWIND_MAX:
            case TIZ_TAILWIND_MAX:
            case TIZ_WIND_0:
            case TIZ_WIND_1:
            case TIZ_WIND_2:
            case TIZ_WIND_3:
            case TIZ_WIND_4: {
                return wantUnitsOnly ? 7 : fmtDuration(v.longValue());
            }

            // Units-only mode returns the short-distance code, but the value switches to the
            // long-distance code at 1000. In metric, 1500 is formatted with 11 and 800 with 20.
            // The imperial test compares Distance.m_to_ft(v) to 1000 and picks 12 or 21. Caller
            // units are ignored here.
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
            case ROUTE_DISTANCE_REMAINING:
            case SEGMENT_DISTANCE_REMAINING:
            case CLIMB_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DISTANCE_REMAINING:
            case PLAN_INTERVAL_DISTANCE:
            case PLAN_WORKOUT_DISTANCE_REMAINING:
            case PLAN_WORKOUT_DISTANCE: {
                if (isMetric_SpeedDistance()) {
                    if (wantUnitsOnly) return 20;
                    if (v >= 1000) {
                        return fmtDistance(v, 11);
                    } else {
                        return fmtDistance(v, 20);
                    }
                } else {
                    if (wantUnitsOnly) return 21;
                    if (Distance.m_to_ft(v) >= 1000) {
                        return fmtDistance(v, 12);
                    } else {
                        return fmtDistance(v, 21);
                    }
                }
            }

            // These indexes are shown as stored, while gear and plan interval indexes below are
            // shifted by one.
            case SESSION_INDEX:
            case LAP_INDEX:
            case LENGTH_INDEX: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }

            // Zero-based indexes are shown one-based, so 0 gives fmtInt(1.0).
            case GEAR_INDEX_FRONT:
            case GEAR_INDEX_REAR:
            case PLAN_INTERVAL_INDEX: {
                return wantUnitsOnly ? 7 : fmtInt(v + 1.0);
            }

            case GEAR_COUNT_FRONT:
            case GEAR_COUNT_REAR:
            case LENGTH_ACTIVE_INDEX:
            case LENGTH_IDLE_INDEX:
            case PLAN_INTERVAL_COUNT: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }

            // With no caller units the default is 28, so fmtWork shows the joules divided by 1000.
            case WORK:
            case WORK_BIKE:
            case WORK_RUN: {
                return wantUnitsOnly ? 28 : fmtWork(v, units == null ? 28 : units);
            }

            case POWER:
            case POWER_BIKE:
            case POWER_RUN:
            case POWER_BIKE_LEFT:
            case POWER_BIKE_RIGHT:
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
            case ROUTE_TARGET_POWER:
            case PLAN_TARGET_POWER_LO:
            case PLAN_TARGET_POWER_HI:
            case FORM_POWER:
            case AIR_POWER: {
                return wantUnitsOnly ? 4 : fmtPwr(v, units == null ? 4 : units);
            }

            // One decimal through fmtTorque; caller units are ignored.
            case TORQUE_BIKE:
            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S: {
                return wantUnitsOnly ? 27 : fmtTorque(v);
            }

            case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
            case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED:
            case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT:
            case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT: {
                return wantUnitsOnly ? 10 : fmtPercent(v);
            }

            case CADENCE:
            case CADENCE_RUN:
            case CADENCE_BIKE:
            case PLAN_TARGET_CADENCE_LO:
            case PLAN_TARGET_CADENCE_HI: {
                // Without a value, a missing workout type is logged and replaced by the default
                // before the cadence units are looked up.
                if (wantUnitsOnly) {
                    if (workoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType, "units assuming workoutType BIKING");
                        workoutType = defaultWorkoutType;
                    }
                    return getCadenceUnits(workoutType);
                }

                // With a value, caller units win; otherwise they come from the workout type,
                // defaulting in the same logged way.
                if (units == null) {
                    if (workoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType, "value assuming workoutType BIKING");
                        workoutType = defaultWorkoutType;
                    }
                    units = getCadenceUnits(workoutType);
                }

                // Units 16 and 24 multiply by 60, and 41 by 120, so 1.5 gives fmtInt(90.0) or
                // fmtInt(180.0). Any other code logs a warning and uses 60.
                switch (units) {
                    case 16:
                    case 24:
                        return fmtInt(v * 60.0);

                    case 41:
                        return fmtInt(v * 2 * 60.0);

                    default:
                        Log.w(TAG, "getValueInfo unexpected units", cruxDataType, units);
                        return fmtInt(v * 60.0);
                }
            }

            case CALORIES:
            case CALORIES_HR:
            case CALORIES_PWR: {
                // Calorie totals are shown unscaled with units 0, whatever units the caller
                // passed.
                if (wantUnitsOnly) return 0;
                return fmtInt(v);
            }

            case HEART_BEATS:
            case CRANK_REVS:
            case RUN_STRIDES:
            case REVS: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }
            case POWER_BIKE_NP: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }
            case POWER_TO_WEIGHT: {
                return wantUnitsOnly ? 7 : fmtDouble1(v);
            }
            case POWER_BIKE_TSS:
            case POWER_RUN_RSS: {
                return wantUnitsOnly ? 7 : fmtTss(v);
            }
            case POWER_BIKE_VI:
            case POWER_RUN_VI: {
                return wantUnitsOnly ? 7 : fmtVi(v);
            }
            case POWER_BIKE_IF:
            case POWER_RUN_IF: {
                return wantUnitsOnly ? 7 : fmtIf(v);
            }
            // Ascent and descent follow the elevation preference, not the speed/distance one used
            // for distances.
            case ASCENT:
            case DESCENT:
            case ASCENT_GPS:
            case DESCENT_GPS:
            case ASCENT_BAROM:
            case DESCENT_BAROM:
            case ASCENT_ROUTE:
            case DESCENT_ROUTE:
            case CLIMB_ASCENT_REMAINING:
            case CLIMB_ASCENT_TOTAL:
            case ROUTE_ASCENT_REMAINING: {
                if (isMetric_Elevation()) {
                    return wantUnitsOnly ? 20 : fmtDistance(v, units == null ? 20 : units);
                } else {
                    return wantUnitsOnly ? 21 : fmtDistance(v, units == null ? 21 : units);
                }
            }

            case GAP:
            case SPEED:
            case SPEED_BIKE:
            case SPEED_GPS:
            case SPEED_RUN:
            case SPEED_SWIM:
            case SPEED_PWR:
            case ROUTE_TARGET_SPEED:
            case WIND_SPEED:
            case WIND_AIR_SPEED:
            case WIND_ADJUSTED_SPEED: {
                // Follows the same defaulting pattern as cadence: a missing workout type is logged
                // and replaced by defaultWorkoutType. Caller units override the workout-based
                // speed units.
                if (wantUnitsOnly) {
                    if (workoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType, "units assuming workoutType BIKING");
                        workoutType = defaultWorkoutType;
                    }
                    return getSpeedUnits(workoutType);
                }

                if (units == null) {
                    if (workoutType == null) {
                        Log.w(TAG, "getValueInfo", cruxDataType, "value assuming workoutType BIKING");
                        workoutType = defaultWorkoutType;
                    }
                    units = getSpeedUnits(workoutType);
                }

                // fmtSpeed receives the units code, so any unit conversion happens there.
                return fmtSpeed(v, units);
            }
            case WIND_ZONE: {
                return wantUnitsOnly ? 7 : fmtZone(v);
            }
            case WIND_GRADE_POWER_RATIO: {
                return wantUnitsOnly ? 7 : fmtDouble2(v);
            }

            case SWIM_STROKE_RATE: {
                // Scaled by 60 like heart rate, so 0.5 gives fmtInt(30.0).
                return wantUnitsOnly ? 47 : fmtInt(v * 60.0);
            }

            case SWIM_STROKES: {
                return wantUnitsOnly ? 48 : fmtInt(v);
            }

            case VERT_SPEED:
            case VERT_SPEED_BAROM:
            case VERT_SPEED_GPS:
            case VERT_SPEED_ROUTE: {
                return wantUnitsOnly ? 30 : fmtSpeed(v, units == null ? 30 : units);
            }
            case HEARTRATE:
            case PLAN_TARGET_HEARTRATE_LO:
            case PLAN_TARGET_HEARTRATE_HI: {
                // Scaled by 60, so 2.5 gives fmtInt(150.0).
                return wantUnitsOnly ? 15 : fmtInt(v * 60.0);
            }

            case GLUCOSE_RATE: {
                return wantUnitsOnly ? 49 : fmtInt(v * 60.0);
            }
            case CALORIE_RATE:
            case CALORIE_RATE_HR:
            case CALORIE_RATE_PWR: {
                // Scaled by 3600, so 0.1 gives fmtInt(360.0).
                return wantUnitsOnly ? 3 : fmtInt(v * 3600.0);
            }

            case GRADE:
            case GRADE_BAROM:
            case GRADE_GPS:
            case GRADE_ROUTE:
            case CLIMB_GRADE_AVG:
            case CLIMB_GRADE_REMAINING: {
                // The value is converted from degrees to percent inside fmtGrade, and units 7 are
                // reported.
                return wantUnitsOnly ? 7 : fmtGrade(v);
            }

            case ELEVATION:
            case ELEVATION_GPS:
            case ELEVATION_BAROM:
            case ELEVATION_ROUTE:
            case CLIMB_ELEVATION_MAX: {
                // Elevations follow the elevation preference, the same as ascent and descent.
                if (isMetric_Elevation()) {
                    return wantUnitsOnly ? 20 : fmtDistance(v, units == null ? 20 : units);
                } else {
                    return wantUnitsOnly ? 21 : fmtDistance(v, units == null ? 21 : units);
                }
            }

            case HOR_ACC:
            case HOR_ACC_GPS:
            case HOR_ACC_ROUTE: {
                // Horizontal accuracy follows the speed/distance preference, unlike elevation.
                if (isMetric_SpeedDistance()) {
                    return wantUnitsOnly ? 20 : fmtDistance(v, units == null ? 20 : units);
                } else {
                    return wantUnitsOnly ? 21 : fmtDistance(v, units == null ? 21 : units);
                }
            }

            case TEMPERATURE: {
                // Uses the inherited fmtTemp, unlike the body temperatures, which keep tenths.
                if (isMetric_Temperature()) {
                    if (wantUnitsOnly) return 18;
                    return fmtTemp(v, units == null ? 18 : units);
                } else {
                    if (wantUnitsOnly) return 19;
                    return fmtTemp(v, units == null ? 19 : units);
                }
            }

            case TYRE_PRESSURE_FRONT:
            case TYRE_PRESSURE_REAR: {
                // Tyre pressure has its own preference. Metric picks 52, which fmtPressure shows
                // through the bar conversion with one decimal. Otherwise 40, shown through the psi
                // conversion and rounded.
                if (isMetric_TyrePressure()) {
                    if (wantUnitsOnly) return 52;
                    return fmtPressure(v, units == null ? 52 : units);
                } else {
                    if (wantUnitsOnly) return 40;
                    return fmtPressure(v, units == null ? 40 : units);
                }
            }

            case TYRE_PRESSURE_FRONT_OK:
            case TYRE_PRESSURE_REAR_OK: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }

            case TIME: {
                // The value is truncated to a long and read by TimeInstant.fromMs before the
                // user's time format is applied.
                return wantUnitsOnly ? 7 : fmtTime(TimeInstant.fromMs(v.longValue()));
            }

            case LAT:
            case LON:
            case LAT_GPS:
            case LON_GPS:
            case LAT_ROUTE:
            case LON_ROUTE: {
                return wantUnitsOnly ? 17 : fmtLatLon(v);
            }
            case HEADING:
            case HEADING_GPS:
            case HEADING_ROUTE: {
                // Headings share units 17 with latitude and longitude, but are shown as compass
                // abbreviations.
                return wantUnitsOnly ? 17 : fmtGpsHeading(v);
            }

            case MA_SMOOTHNESS:
            case MA_SMOOTHNESS_X:
            case MA_SMOOTHNESS_Y:
            case MA_SMOOTHNESS_Z: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }

            case MA_VERT_OCS_CM: {
                return wantUnitsOnly ? 33 : fmtDouble1(v);
            }

            case MA_GCT_MS: {
                return wantUnitsOnly ? 42 : fmtInt(v);
            }

            case BB_ZONE: {
                // The code is rounded first: 0 gives "Burn", 1 gives "Burst", and anything else an
                // empty string.
                return wantUnitsOnly ? 7 : fmtBbZone((int) Math.round(v));
            }

            case HEMOGLOBIN_SATURATED_PERCENT: {
                return wantUnitsOnly ? 10 : fmtDouble1(v);
            }

            case HEMOGLOBIN_TOTAL_CONCENTRATION: {
                return wantUnitsOnly ? 29 : fmtDouble2(v);
            }
            case HEARTRATE_ZONE:
            case PWR_ZONE:
            case SPD_ZONE: {
                // Each zone is rounded and shown one-based by fmtZone.
                return wantUnitsOnly ? 7 : fmtZone(v);
            }
            case PIONEER_PM_EFFICIENCY: {
                return wantUnitsOnly ? 10 : fmtPercent(v);
            }
            case GLUCOSE: {
                return wantUnitsOnly ? 43 : fmtInt(v);
            }
            case LEV_TRAVEL_ASSIST_LEVEL:
            case SUMMARY_CLOUD_ID:
            case SWIM_STROKE_TYPE:
            case RELATIVE_EFFORT:
            case POWER_BIKE_LR_BALANCE_LEFT_KNOWN:
            case TREADMILL_FREE_RUN_MODE_ENABLED:
            case TREADMILL_TERRAIN_MODE_ENABLED:
            case TREADMILL_ESTOP_MODE_ENABLED: {
                return wantUnitsOnly ? 7 : fmtInt(v);
            }

            case PLAN_TARGET_4DP_TYPE: {
                // The code is truncated and mapped to a fixed label by fmt4dpType.
                return wantUnitsOnly ? 7 : fmt4dpType(v);
            }

            case LEG_SPRING_STIFFNESS: {
                return wantUnitsOnly ? 50 : fmtDouble2(v);
            }

            case RUNNING_EFFECTIVENESS: {
                return wantUnitsOnly ? 51 : fmtInt(v);
            }
        }

        // Reached only for data types with no case above. The assertion is logged, and the value
        // is still shown as a whole number with units 7.
        Log.assert_(cruxDataType);
        return wantUnitsOnly ? 7 : fmtInt(v);
    }

    /**
     * Formats a defined field. ACCUM_OVER_TIME definitions are shown with their data type's rate
     * type, and the definition's own units are passed so that branches reading units use them
     * instead of the preference defaults.
     */
    private String getValueString(CruxDefn cruxDefn, double value, int workoutType) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();

        if (cruxAvgType == CruxAvgType.ACCUM_OVER_TIME) {// use it's rate type
            CruxDataType ratedDataType = cruxDataType.getRateType();
            if (ratedDataType != null) {
                cruxDataType = ratedDataType;
            } else {
                Log.assert_("getValueInfo invalid CruxDataType " + cruxDataType + " for ACCUM_OVER_TIME");
            }
        }

        // The workout type here is a non-null boxed int, so the both-missing assertion in
        // getValueInfo never fires from this call.
        return (String) getValueInfo(cruxDataType, value, cruxDefn.getUnits(), workoutType);
    }

    private String getWaitingValueString(CruxDefn cruxDefn) {
        // Same choice as the stale string, decided by data type alone: balance types get "--/--"
        // and the rest get "--".
        switch (cruxDefn.getCruxDataType()) {
            case POWER_BIKE_LR_BALANCE:
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return "--/--";

            default:
                return "--";
        }
    }
}
