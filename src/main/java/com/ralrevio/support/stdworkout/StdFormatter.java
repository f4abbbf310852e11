package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxUnitsUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * A Utility to format/convert accel/temp/distance/speed from metric to imperial and from m to km/mi/yds, feetInches.
 */
abstract public class StdFormatter extends StdManager {

    /**
     * Used only as the tag for this class's log output.
     */
    private static final String TAG = "StdFormatter";

    /**
     * DecimalFormat is not thread-safe, so these shared instances are only used inside blocks
     * synchronized on themselves (see fmtDouble1 and fmtDouble2).
     */
    private static final DecimalFormat DF1 = new DecimalFormat("0.0");
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    /**
     * A formatter bound to one workout group; callers get one through get(workoutType) or
     * getSession(workoutGroup).
     */
    public interface StdFormatterSession extends StdValue.IStdValueFormatter {

        /**
         * Returns a formatted string.
         * <p>
         * A convenience method for {@link #format(CruxDataType, double, int, String)}, for cases where the units are defined by the cruxDataType.
         * <p>
         * The formatted string value will replace the value tags [v], [u] or [U] in the pattern, with the formatted value, units and upper case units.
         *
         * @param cruxDataType any value.
         * @param value        represent any value.
         * @param pattern      the pattern to apply to the value, e.g. "[v] [u]" etc.
         * @return a formatted string.
         */
        String format(CruxDataType cruxDataType, double value, String pattern);

        /**
         * Returns a formatted string.
         * <p>
         * The formatted string value will replace the value tags [v], [u] or [U] in the pattern, with the formatted value, units and upper case units.
         *
         * @param cruxDataType any value.
         * @param value        represent any value.
         * @param units        the units to format the value in.
         * @param pattern      the pattern to apply to the value, e.g. "[v] [u]" etc.
         * @return a formatted string.
         */
        String format(CruxDataType cruxDataType, double value, int units, String pattern);

        /**
         * Like format(CruxDataType, double, String), but also returns the units code the value was
         * formatted in, so callers can label or compare it.
         */
        PairNonNull<String, Integer> formatAndUnits(CruxDataType dataType, double value, String pattern);

        int getUnits(CruxDataType dataType);

        int getUnits(CruxDefn cruxDefn, int defaultUnits);

        /**
         * @param dataType     the type of value, e.g. AccuHrBpm.
         * @param defaultUnits the default units.
         * @return the preferred units to format the dataType value.
         */
        int getUnits(CruxDataType dataType, int defaultUnits);

        String getUnitsStr(CruxDefn cruxDefn, Boolean abbreviated);

        String getUnitsStr(CruxDataType cruxDataType, Boolean abbreviated);

    }

    StdFormatter(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Returns a string representation of the given accel value.
     *
     * @return accel string, e.g. -0.3 (g)
     */
    public String fmtAccel(double value) {
        return fmtDouble1(value);
    }

    /**
     * Returns a string representation of the given distance value. Automatically chooses the appropriate units based on user's preferences.
     *
     * @param ms              the distance as ms
     * @param allowSmallUnits true to use m/feet for distances under 1000 m/feet, false to always use km/mi.
     * @param pattern         the pattern to apply to the value, e.g. "[v] [u]" etc.
     * @return distance string, e.g. "2.7 mi".
     */
    public String fmtDistance(double ms, boolean allowSmallUnits, String pattern) {
        // Units come from the value itself, so 999 m and 1000 m can get different units when small
        // units are allowed.
        int units = getDistanceUnits(ms, allowSmallUnits);
        return format(fmtDistance(ms, units), units, pattern);
    }

    /**
     * Returns a string representation of the given distance value.
     *
     * @param ms      the distance as ms
     * @param units   the preferred units
     * @param pattern the pattern to apply to the value, e.g. "[v] [u]" etc.
     * @return distance string, e.g. 12.8
     */
    public String fmtDistance(double ms, int units, String pattern) {
        return format(fmtDistance(ms, units), units, pattern);
    }

    /**
     * Returns the distance string without units
     */
    public String fmtDistance(double ms, int preferredUnits) {
        // The codes converted with m_to_km and m_to_mi keep two decimals; all others are rounded
        // to whole numbers. An unknown code is logged and the raw metres are rounded.
        switch (preferredUnits) {
            case 20:
                return fmtInt(ms);
            case 11:
                return fmtDouble2(Distance.m_to_km(ms));
            case 12:
                return fmtDouble2(Distance.m_to_mi(ms));
            case 21:
                return fmtInt(Distance.m_to_ft(ms));
            case 46:
                return fmtInt(Distance.m_to_yds(ms));
            case 33:
                return fmtInt(Distance.m_to_cm(ms));
            default:
                Log.e(TAG, "fmtDistance invalid units", preferredUnits);
                return fmtInt(ms);
        }
    }

    public String fmtDistanceFeetInches(double ms) {
        // Rounding to whole inches before the split keeps inches in 0..11, e.g. 1.8 m = 70.87 in
        // -> 71 -> 5'11". Negative input gives negative parts, since / and % truncate toward zero.
        int totalInches = (int) Math.round(Distance.m_to_in(ms));
        int feet = totalInches / 12;
        int inches = totalInches % 12;
        // The US locale keeps the digits ASCII whatever the device locale is.
        return String.format(LocaleUtils.US, "%d'%d\"", feet, inches);
    }

    public String fmtDob(TimeInstant dob, int format) {
        return dob.format(format, null);
    }

    public String fmtDuration(long ms) {
        // Rounds to the nearest whole second before formatting, e.g. 59,600 ms -> 60,000 ms and
        // 1,499 ms -> 1,000 ms.
        long roundedMs = 1000L * Math.round((double) ms / 1000d);
        return TimePeriod.fromMs(roundedMs).format(null, null, "[H]:[mm]:[ss]", "[mm]:[ss]", "[mm]:[ss]");
    }

    public String fmtIf(double value) {
        return fmtDouble2(value);
    }

    /**
     * Returns a string representation of the given speed value.
     *
     * @param mps   is the speed as meters/second.
     * @param units is the units (e.g. UNITS_kph) to apply the conversion.
     * @return speed string without units.
     */
    public String fmtSpeed(double mps, int units) {
        switch (units) {
            case 13:
                return fmtDouble1(Speed.mps_to_kph(mps));
            case 14:
                return fmtDouble1(Speed.mps_to_mph(mps));
            case 45:
                // Converts the speed to yards per second before taking the per-100 pace; the
                // seconds are then scaled to ms for fmtDuration.
                return fmtDuration((long) (1000 * Speed.convertToSecondsPer100(Distance.m_to_yds(mps))));
            case 44:
                return fmtDuration((long) (1000 * Speed.convertToSecondsPer100(mps)));
            case 31:
                // A near-zero speed (below 0.01 m/s) shows "--" instead of a pace.
                if (mps < 0.01) {
                    return "--";
                }
                // Minutes are scaled to ms at 60 * 1000 per minute, e.g. 5.0 min -> 300,000 ms.
                return fmtDuration((long) (60 * 1000 * Speed.convertMetersPerSecondToMinutesPerKilometer(mps, 99.0)));
            case 32:
                if (mps < 0.01) {
                    return "--";
                }
                return fmtDuration((long) (60 * 1000 * Speed.convertMetersPerSecondToMinutesPerMile(mps, 99.0)));
            case 22:
                // These give per-minute and per-hour rates of the m/s value, rounded to whole
                // numbers, e.g. 5 m/s -> 300 and 18000.
                return fmtInt(60 * mps);
            case 30:
                return fmtInt(3600 * mps);
            case 23:
                return fmtInt(Distance.m_to_ft(60 * mps));
        }
        // An unknown code is logged and the raw m/s value is shown with one decimal.
        Log.e(TAG, "fmtSpeed invalid units", units);
        return fmtDouble1(mps);
    }

    /**
     * Returns a formatted string representation of the given speed value.
     *
     * @param mps     is the speed as meters/second.
     * @param units   is the units (e.g. UNITS_kph) to apply the conversion.
     * @param pattern the pattern that indicates how the value should be formatted, e.g. "[v]km/hr" etc.
     * @return formatted speed string.
     * @see #format(String, int, String)
     */
    public String fmtSpeed(double mps, int units, String pattern) {
        return format(fmtSpeed(mps, units), units, pattern);
    }

    public String fmtTScore(double value) {
        return fmtInt(value);
    }

    public String fmtTemp(double celcius, int units) {
        // Only two codes are converted; any other is logged and the Celsius value is shown
        // rounded.
        switch (units) {
            case 18:
                return fmtInt(celcius);
            case 19:
                return fmtInt(Temperature.convertDegreesCelsiusToFahrenheit(celcius));
        }
        Log.e(TAG, "fmtTemp invalid units", units);
        return fmtInt(celcius);
    }

    public String fmtTss(double value) {
        return fmtInt(value);
    }

    /**
     * Returns a string representation of the weight value in the given units.
     *
     * @param kg    the weight as kg.
     * @param units is the units (e.g. UNITS_kg) to apply the conversion.
     * @return weight string without units.
     */
    public String fmtWeight(double kg, int units) {
        // Only two codes are converted; any other is logged and the kg value is shown rounded.
        switch (units) {
            case 34:
                return fmtInt(kg);
            case 35:
                return fmtInt(Weight.kg_to_lbs(kg));
        }
        Log.e(TAG, "fmtWeight invalid units", units);
        return fmtInt(kg);
    }

    /**
     * Returns a formatted string representation of the given weight value.
     *
     * @param kg      is the weight as kg.
     * @param units   is the units (e.g. UNITS_kg) to apply the conversion.
     * @param pattern the pattern that indicates how the value should be formatted, e.g. "[v] [u]" etc.
     * @return formatted weight string.
     * @see #format(String, int, String)
     */
    public String fmtWeight(double kg, int units, String pattern) {
        return format(fmtWeight(kg, units), units, pattern);
    }

    /**
     * Formats the selected gear as a 1-based index, followed by the cog tooth count when a cfg is provided.
     *
     * @return the formatted gear, or "" when there is no value
     */
    public String formatKickrBikeSelectedGear(CruxKickrBikeProfileCfg cfg, StdValue gear, boolean isFront) {
        // Both a null StdValue and one without a value give an empty string.
        if (gear == null) return "";
        Double gearIndex = gear.getValue();
        if (gearIndex == null) return "";
        if (cfg != null) {
            // The index is 0-based and truncated by intValue; it is looked up as-is and shown plus
            // one, e.g. index 2 with a 17-tooth cog -> "3(17T)".
            int cogToothCount = cfg.getGearCfg(isFront).getCogToothCount(gearIndex.intValue());
            return String.format(Locale.getDefault(), "%d(%dT)", gearIndex.intValue() + 1, cogToothCount);
        }
        return String.format(Locale.getDefault(), "%d", gearIndex.intValue() + 1);
    }

    /**
     * Return the prefered units to format a distance value.
     *
     * @param ms              a distance value
     * @param allowSmallUnits whether small units (e.g. ft) may be used for distances under 1000 of them, else big units (e.g. mi)
     * @return either UNITS_km or UNITS_mi or UNITS_m or UNITS_ft
     */
    public int getDistanceUnits(double ms, boolean allowSmallUnits) {
        // Written as !(x >= 1000) so that a NaN distance also takes the small-unit branch when
        // small units are allowed.
        if (isMetric_SpeedDistance()) {
            return (allowSmallUnits && !(ms >= 1000)) ? 20 : 11;
        } else {
            // The imperial threshold is 1000 feet, not 1000 m: 304 m (997 ft) stays in feet, while
            // 305 m (about 1001 ft) switches to miles.
            double feet = Distance.m_to_ft(ms);
            return (allowSmallUnits && !(feet >= 1000)) ? 21 : 12;
        }
    }

    public String getUnitsStr(int workoutType, CruxDefn stdDefn, Boolean abbreviated) {
        return getStdFormatterSession(CruxWorkoutType_.get_group_from_workout(workoutType)).getUnitsStr(stdDefn, abbreviated);
    }

    abstract public String format(CruxDataType cruxDataType, double value, int units, String pattern);

    abstract public String format(CruxDataType cruxDataType, double value, String pattern, int workoutType);

    /**
     * Returns the session for the given key; get(int) and getSession pass a workout group here.
     */
    protected abstract StdFormatterSession getStdFormatterSession(int workoutType);

    @Override
    protected void onStart() {
        // Do nothing
    }

    @Override
    protected void onStop() {
        // Do nothing
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // PROTECTED
    // //////////////////////////////////////////////////////////////////////////////////////////////

    protected String format(String valueString, int units, String pattern) {
        // Every [v], [u] and [U] tag is replaced, not just the first. Case is changed in the US
        // locale so that locale-specific rules, such as the Turkish dotted i, don't alter the
        // units text.
        String unitsStr = CruxUnitsUtils.getString(getContext(), units);
        return pattern.replace("[v]", valueString)
                .replace("[u]", unitsStr.toLowerCase(LocaleUtils.US))
                .replace("[U]", unitsStr.toUpperCase(LocaleUtils.US));
    }

    protected String getUserTimeFormat() {
        return StdCfgUser.getTimeFormat();
    }

    protected boolean isMetric_Elevation() {
        return StdCfgUser.isMetric_Elevation();
    }

    protected boolean isMetric_SpeedDistance() {
        return StdCfgUser.isMetric_SpeedDistance();
    }

    protected boolean isMetric_Temperature() {
        return StdCfgUser.isMetric_Temperature();
    }

    protected boolean isMetric_TyrePressure() {
        return StdCfgUser.isMetric_TyrePressure();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC
    // //////////////////////////////////////////////////////////////////////////////////////////////

    private static StdFormatter sInstance;

    /**
     * Maps the workout type to its group first, so all types in one group share a session.
     */
    public static synchronized StdFormatterSession get(int workoutType) {
        int workoutGroup = CruxWorkoutType_.get_group_from_workout(workoutType);
        return StdFormatter.get().getStdFormatterSession(workoutGroup);
    }

    /**
     * The argument must already be a group; it is used as-is.
     */
    public static synchronized StdFormatterSession getSession(int workoutGroup) {
        return StdFormatter.get().getStdFormatterSession(workoutGroup);
    }

    /**
     * @return the StdFormatter singleton.
     */
    public static synchronized StdFormatter get() {
        // Fetched lazily from StdApp on first use; synchronized so that concurrent first calls see
        // one instance.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdFormatter.class);
        }
        return sInstance;
    }

    public static synchronized void initForUnitTest(Context context) {
        // Keeps any existing instance. Otherwise it uses a registered manager if there is one, and
        // else builds a StdFormatterV1 with the given context.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdFormatter.class);
            if (sInstance == null) {
                sInstance = new StdFormatterV1(context);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC UTILS
    // //////////////////////////////////////////////////////////////////////////////////////////////

    static public String fmtDouble1(double value) {
        synchronized (DF1) {
            // The regex turns a rounded negative zero into plain "0.0", e.g. -0.04 -> "-0.0" ->
            // "0.0".
            return DF1.format(value).replaceAll("^-0\\.0$", "0.0");
        }
    }

    static public String fmtDouble2(double value) {
        synchronized (DF2) {
            // The regex turns a rounded negative zero into plain "0.00", e.g. -0.004 -> "-0.00" ->
            // "0.00".
            return DF2.format(value).replaceAll("^-0\\.00$", "0.00");
        }
    }

    static public String fmtInt(double value) {
        // Math.round rounds halves up, e.g. 2.5 -> "3" and -2.5 -> "-2".
        return "" + (int) Math.round(value);
    }

    /**
     * Returns an integer as a string with e.g. 3 sig figs, e.g. 3140 -> 3.1k
     */
    static public String fmtInt(double value, int sigFigs) {
        String str = fmtInt(value);

        int len = str.length();
        // The minus sign is not counted as a digit.
        if (str.startsWith("-")) len--;

        // Values under 4 digits, or with fewer digits than sigFigs, stay whole; others become
        // thousands with one decimal, e.g. 3140 -> "3.1k" and 12345 -> "12.3k". A value of 999.6
        // rounds to 1000 and becomes "1.0k".
        if ((len < 4) || (len < sigFigs)) {
            return str;
        } else {
            return fmtDouble1(value / 1000) + "k";
        }
    }
}
