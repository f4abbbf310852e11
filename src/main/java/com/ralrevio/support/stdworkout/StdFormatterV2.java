/*
 * Turns CruxDataType values into display strings and unit codes by asking a native CruxFormatter,
 * one cached per workout-group key in a SparseArray guarded by formatterLock. Each session fixes
 * the user's metric choices and the current time-zone offset when it is built. It calls
 * allocFormatDefn32 with a data-source code and splits the returned "value:units" string, and the
 * base class then puts the pieces into a "[v] [u]" style pattern. While started, the config
 * listener destroys every cached native formatter when a metric preference changes, so the next
 * lookup rebuilds it with the new settings.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.util.SparseArray;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxUnitsUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.utility.CruxFormatter;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;

import java.util.TimeZone;

/**
 * A {@link StdFormatter} backed by native {@link CruxFormatter} instances, one per workout group.
 */
public class StdFormatterV2 extends StdFormatter {

    private static final String TAG = "StdFormatterV2";

    /**
     * The holder object itself is the lock: every read or write of formatters happens inside
     * synchronized (formatterLock).
     */
    private static class MustLock {

        final SparseArray<MyStdFormatterSession> formatters = new SparseArray<>();

    }

    /**
     * Wraps one native CruxFormatter whose settings are fixed at construction, so new preferences
     * take effect only after clearCachedFormatters drops it and getStdFormatterSession builds a
     * fresh one.
     */
    private class MyStdFormatterSession implements StdFormatterSession {

        final CruxFormatter mCruxFormatter;

        MyStdFormatterSession(int workoutGroup) {
            boolean metric_SpeedDistance = isMetric_SpeedDistance();
            boolean metric_Elevation = isMetric_Elevation();
            boolean metric_Temperature = isMetric_Temperature();
            boolean metric_TyrePressure = isMetric_TyrePressure();
            // Read once here, so a session built before a daylight-saving or time-zone change
            // keeps the old offset until the cache is cleared.
            int tzOffsetSec = getTimeZoneOffsetSec();

            // Formatter options that depend on the workout group
            int groupOption = 0;
            int groupFlag = 0;

            // Groups 1 and 9 set groupFlag, which also switches on the boolean passed as groupFlag
            // != 0. Group 2 sets groupOption instead, and every other group leaves both at 0.
            if (workoutGroup == 1 || workoutGroup == 9) {
                groupFlag = 1;
            } else if (workoutGroup == 2) {
                groupOption = 2;
            }

            mCruxFormatter = CruxFormatter.createWrapper(
                    metric_SpeedDistance,
                    metric_Elevation,
                    metric_Temperature,
                    metric_TyrePressure,
                    groupOption,
                    groupFlag,
                    true,
                    groupFlag != 0,
                    true,
                    0L,
                    tzOffsetSec,
                    "%-I:%M %p", 10000L);
        }

        @Override
        public String format(CruxDataType dataType, double value, int units, String pattern) {
            // The caller's units go to the native formatter, but [u] and [U] are filled from the
            // units it returns, not from the requested ones.
            PairNonNull<String, Integer> pair = getFreshValuePair(CruxDefn.instant(dataType), value, units);
            return StdFormatterV2.this.format(pair.first, pair.second, pattern);
        }

        @Override
        public String format(CruxDataType dataType, double value, String pattern) {
            PairNonNull<String, Integer> pair = getFreshValuePair(CruxDefn.instant(dataType), value, 37);
            return StdFormatterV2.this.format(pair.first, pair.second, pattern);
        }

        @Override
        public PairNonNull<String, Integer> formatAndUnits(CruxDataType dataType, double value, String pattern) {
            // Returns the units code next to the text so a caller can label or convert values to
            // match what was printed.
            PairNonNull<String, Integer> pair = getFreshValuePair(CruxDefn.instant(dataType), value, 37);
            String formatted = StdFormatterV2.this.format(pair.first, pair.second, pattern);
            return new PairNonNull<>(formatted, pair.second);
        }

        @Override
        public String getFreshValueString(CruxDefn defn, double value) {
            int encodedDefn = defn.encode32();
            long phoneTimeMs = 0;
            long displayValue0 = 0;
            int stdDataSource = 1;
            // Uses data source 1 with phone time 0, the same request getFreshValuePair makes. Only
            // the text before the last colon is kept.
            String encoded = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encodedDefn, displayValue0, value, 37);
            return decodeValue(encoded);
        }

        @Override
        public String getNoWorkoutValueString(CruxDefn defn) {
            int encodedDefn = defn.encode32();
            long phoneTimeMs = 0;
            long displayValue0 = 0;
            double value0 = 0;
            int stdDataSource = 2;
            // Differs from getNotSourcedValueString only in the data-source code (2 versus 4). The
            // value passed is 0 because no reading is supplied.
            String encoded = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encodedDefn, displayValue0, value0, 37);
            return decodeValue(encoded);
        }

        @Override
        public String getNotSourcedValueString(CruxDefn defn) {
            int encodedDefn = defn.encode32();
            long phoneTimeMs = 0;
            long displayValue0 = 0;
            double value0 = 0;
            int stdDataSource = 4;
            String encoded = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encodedDefn, displayValue0, value0, 37);
            return decodeValue(encoded);
        }

        @Override
        public String getStaleValueString(CruxDefn defn, double value) {
            int encoded = defn.encode32();
            long phoneTimeMs = 1000000L; // non-zero time so the value is formatted as stale
            long displayValue = 0;
            int stdDataSource = 1;
            // This is the same request as getFreshValueString except for the phone time, so any
            // difference in the text comes from that timestamp.
            String formatted = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encoded, displayValue, value, 37);
            return decodeValue(formatted);
        }

        @Override
        public String getUnitsStr(CruxDefn defn, Boolean abbreviated) {
            int encoded = defn.encode32();
            long phoneTimeMs = 0;
            double value = 0;
            long displayValue = 0;
            int stdDataSource = 1;
            String formatted = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encoded, displayValue, value, 37);
            // The formatted value is discarded. The call only reads which units the formatter
            // would choose, and that code is then mapped to a localized label.
            int units = decodeUnits(formatted);
            return CruxUnitsUtils.getString(getContext(), units, abbreviated);
        }

        @Override
        public String getUnitsStr(CruxDataType cruxDataType, Boolean abbreviated) {
            int units = getUnits(cruxDataType);
            return CruxUnitsUtils.getString(getContext(), units, abbreviated);
        }

        @Override
        public String getWaitingValueString(CruxDefn defn) {
            long nowMs = TimePeriod.upTimeMs();
            int encodedDefn = defn.encode32();
            int stdDataSource = 5;
            // Current uptime is passed both as the phone time and as the display value, while the
            // value itself is 0.
            String encoded = mCruxFormatter.allocFormatDefn32(stdDataSource, nowMs, encodedDefn, nowMs, 0, 37);
            return decodeValue(encoded);
        }

        @Override
        public int getUnits(CruxDataType cruxDataType) {
            int encoded = CruxDefn.instant(cruxDataType).encode32();
            long phoneTimeMs = 0;
            long displayValue = 0;
            double value = 0;
            int stdDataSource = 1;
            // Formats a dummy 0 only to learn which units the formatter picks for this type under
            // the session's metric settings. A null reply gives 7.
            String formatted = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encoded, displayValue, value, 37);
            return decodeUnits(formatted);
        }

        @Override
        public int getUnits(CruxDefn cruxDefn, int defaultUnits) {
            int encoded = cruxDefn.encode32();
            long phoneTimeMs = 0;
            long displayValue = 0;
            double value = 0;
            int stdDataSource = 1;
            // defaultUnits is not consulted. The result is the decoded units, or 7 when the native
            // call returns null.
            String formatted = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encoded, displayValue, value, 37);
            return decodeUnits(formatted);
        }

        @Override
        public int getUnits(CruxDataType cruxDataType, int defaultUnits) {
            return getUnits(cruxDataType);
        }

        PairNonNull<String, Integer> getFreshValuePair(CruxDefn defn, double value, int units) {
            int encodedDefn = defn.encode32();
            long phoneTimeMs = 0;
            long displayValue = 0;
            int stdDataSource = 1;
            // Unlike the other calls, this one forwards the caller's units instead of 37.
            String encoded = mCruxFormatter.allocFormatDefn32(stdDataSource, phoneTimeMs, encodedDefn, displayValue, value, units);
            return decodePair(encoded);
        }

    }

    private final MustLock formatterLock = new MustLock();

    /**
     * Only the five metric-preference types invalidate sessions. Other config changes leave the
     * cached formatters in place.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onCfgChanged(String ns, int keyClientValue, StdCfgType type, String jsonStr) {
            switch (type) {
                case METRIC_ELEVATION:
                case METRIC_SPEED_DISTANCE:
                case METRIC_TEMPERATURE:
                case METRIC_TYRE_PRESSURE:
                case METRIC_WEIGHT:
                    clearCachedFormatters("onCfgChanged-" + type);
                    break;
            }
        }
    };

    public StdFormatterV2(Context context) {
        super(context);
    }

    @Override
    public String format(CruxDataType cruxDataType, double value, String pattern, int workoutType) {
        // The lock is held across both lookup and formatting, so clearCachedFormatters cannot
        // destroy this native formatter in the middle of the call.
        synchronized (formatterLock) {
            StdFormatterSession session = getStdFormatterSession(CruxWorkoutType_.get_group_from_workout(workoutType));
            return session.format(cruxDataType, value, pattern);
        }
    }

    @Override
    public String format(CruxDataType cruxDataType, double value, int units, String pattern) {
        synchronized (formatterLock) {
            // Always uses the session keyed 0, whatever workout the value came from.
            return getStdFormatterSession(0).format(cruxDataType, value, units, pattern);
        }
    }

    @Override
    protected StdFormatterSession getStdFormatterSession(int workoutType) {
        synchronized (formatterLock) {
            // Creates and caches one session per key on first use. The parameter is used as given;
            // the static get(int) passes the result of get_group_from_workout.
            MyStdFormatterSession formatter = formatterLock.formatters.get(workoutType);
            if (formatter == null) {
                formatter = new MyStdFormatterSession(workoutType);
                formatterLock.formatters.put(workoutType, formatter);
            }
            return formatter;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Until the listener is started, preference changes go unseen and cached sessions keep
        // their old unit settings.
        mStdCfgManagerListener.start(getContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStdCfgManagerListener.stop();
    }

    private void clearCachedFormatters(String clientTag) {
        Log.v(TAG, "clearCachedFormatters [" + clientTag + "]");
        synchronized (formatterLock) {
            for (int i = 0; i < formatterLock.formatters.size(); i++) {
                MyStdFormatterSession formatter = formatterLock.formatters.valueAt(i);
                if (formatter != null) {
                    // destroy is called on each native formatter before the array is cleared, so
                    // each wrapper is released rather than simply dropped.
                    formatter.mCruxFormatter.destroy();
                }
            }
            formatterLock.formatters.clear();
        }
    }

    // Decoders for the formatter's "value:units" strings

    private static PairNonNull<String, Integer> decodePair(String encoded) {
        if (encoded == null) {
            Log.e(TAG, "decodePair no encoded");
            return new PairNonNull<>("", 7);
        }
        // Splits at the last colon, so a value containing colons stays whole: "1:05:30:31" gives
        // the value "1:05:30" and units parsed from "31".
        int comma = encoded.lastIndexOf(":");
        String value = encoded.substring(0, comma);
        String unitsStr = encoded.substring(comma + 1).trim();
        int units = Convert.toInt(unitsStr, 37);
        return new PairNonNull<>(value, units);
    }

    private static int decodeUnits(String encoded) {
        if (encoded == null) {
            Log.e(TAG, "decodeUnits no encoded");
            return 7;
        }
        // With no colon, lastIndexOf returns -1, so substring(0) parses the whole string as units.
        int comma = encoded.lastIndexOf(":");
        String unitsStr = encoded.substring(comma + 1).trim();
        return Convert.toInt(unitsStr, 37);
    }

    private static String decodeValue(String encoded) {
        if (encoded == null) {
            Log.e(TAG, "decodeValue no decodeValue");
            return "";
        }
        int comma = encoded.lastIndexOf(":");
        // A reply without a colon yields an empty string rather than the whole reply.
        if (comma == -1) {
            Log.e(TAG, "decodeValue invalid index of \':\'");
            return "";
        }
        return encoded.substring(0, comma);
    }

    private static int getTimeZoneOffsetSec() {
        final TimeZone timeZone = TimeZone.getDefault();
        TimeInstant timeInstant = TimeInstant.now();
        long timeNowMs = timeInstant.asMs();
        // getOffset at the current instant includes daylight saving. For example, UTC+5:30 gives
        // 19800000 ms, which is returned as 19800.
        int timeZoneOffsetMs = timeZone.getOffset(timeNowMs);
        return (timeZoneOffsetMs / 1000);
    }

}
