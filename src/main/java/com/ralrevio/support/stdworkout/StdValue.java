/*
 * Wraps a single reading for a CruxDefn as either Known, with a wall-clock time, an uptime and a
 * number, or Unknown, with one of four reasons. Both are built only through the static factories.
 * CruxDefnValue and getCruxDefnValue convert between these objects and CruxDefnValue by a numeric
 * state. A Known value is fresh while its age is within getMaxFreshAge, and that decides whether
 * formatting uses the fresh or the stale string. Formatting is handed to an IStdValueFormatter,
 * except for Nonsense values, which print a fixed "Er".
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A snapshot of a value for a specific data type ({@link com.ralrevio.crux.track.CruxDataType}) of a specific type (known, waiting, not sourced etc.)
 *
 * Known values are either fresh or stale.
 */
public abstract class StdValue {

    /**
     * Implemented by StdSessionSession, which answers with Nonsense, Known or NotSourced depending
     * on the definition.
     */
    public interface IStdValueProvider {
        StdValue getValue(CruxDefn cruxDefn);
    }

    /**
     * fmtValue calls one method per kind of value: fresh or stale for Known, and not-sourced,
     * no-workout or waiting for Unknown.
     */
    public interface IStdValueFormatter {

        String getFreshValueString(CruxDefn cruxDefn, double value);

        String getNoWorkoutValueString(CruxDefn cruxDefn);

        String getNotSourcedValueString(CruxDefn cruxDefn);

        String getStaleValueString(CruxDefn cruxDefn, double value);

        String getWaitingValueString(CruxDefn cruxDefn);
    }

    /**
     * Immutable.
     */
    public static final class Known extends StdValue {

        /**
         * Wall-clock time of the sample; freshness is measured from this against
         * TimeInstant.nowMs.
         */
        private final long timeMs;

        /**
         * Carried into CruxDefnValue but left out of equals and hashCode.
         */
        private final long upTimeMs;

        private final double value;

        private Known(CruxDefn defn, long timeMs, long upTimeMs, double value) {
            super(defn);
            this.timeMs = timeMs;
            this.upTimeMs = upTimeMs;
            this.value = value;
        }

        @Override
        public Known asKnown(boolean freshOnly) {
            // With freshOnly false a Known returns itself; with true it does so only while fresh.
            return freshOnly && !isFresh() ? null : this;
        }

        @Override
        public String fmtValue(IStdValueFormatter formatter) {
            if (isFresh()) {
                return formatter.getFreshValueString(defn, value);
            } else {
                return formatter.getStaleValueString(defn, value);
            }
        }

        @Override
        public CruxDefnValue getCruxDefnValue() {
            return new CruxDefnValue(getCruxDefn(), timeMs, upTimeMs, value);
        }

        @Override
        public long getTimeMs() {
            return timeMs;
        }

        @Override
        public long getUpTimeMs() {
            return upTimeMs;
        }

        @Override
        public Double getValue() {
            return value;
        }

        @Override
        public boolean isFresh() {
            // Example: a raw defn whose type is not listed in getMaxFreshAge has a 10 s limit, so
            // a value with timeMs t is fresh up to nowMs t + 10,000 and stale at t + 10,001.
            return isFresh(getMaxFreshAge(defn).asMs());
        }

        @Override
        public boolean isFresh(long maxFreshAgeMs) {
            // Freshness is recomputed on each call, so the same immutable object moves from fresh
            // to stale as time passes.
            return TimeInstant.nowMs() - timeMs <= maxFreshAgeMs;
        }

        @Override
        public boolean isKnown() {
            return true;
        }

        @Override
        public boolean isSourced() {
            return true;
        }

        @Override
        public String toString() {
            return "StdValue [" + timeMs + " " + value + ", " + defn + "]";
        }

        /**
         * Two Known values match when class, defn, timeMs and value agree; Double.compare treats
         * NaN as equal to NaN and 0.0 as different from -0.0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Known value1 = (Known) o;

            if (timeMs != value1.timeMs) return false;
            return Double.compare(value1.value, value) == 0;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            long temp;
            // Folds the 64-bit time and the value's bit pattern into 32 bits, using the same
            // fields as equals.
            result = 31 * result + (int) (timeMs ^ (timeMs >>> 32));
            temp = Double.doubleToLongBits(value);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public JSONObject toJSON() {
            final JSONObject o = new JSONObject();
            try {
                o.put("cruxDefnType", getCruxDefn().getCruxDataType().getCode());
                o.put("timeMs", timeMs);
                o.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }
    }

    /**
     * Immutable.
     */
    public static final class Unknown extends StdValue {

        /**
         * Selects both the formatter method and the numeric state written by getCruxDefnValue.
         */
        private final UnknownType reason;

        private Unknown(CruxDefn defn, UnknownType reason) {
            super(defn);
            this.reason = reason;
        }

        @Override
        public Known asKnown(boolean freshOnly) {
            return null;
        }

        @Override
        public String fmtValue(IStdValueFormatter formatter) {
            switch (reason) {
            case NONSENSE:
                // A Nonsense value does not consult the formatter.
                return "Er";
            case NOT_SOURCED:
                return formatter.getNotSourcedValueString(getCruxDefn());
            case NO_WORKOUT:
                return formatter.getNoWorkoutValueString(getCruxDefn());
            case WAITING:
                return formatter.getWaitingValueString(getCruxDefn());
            default:
                Log.assert_(reason);
                return "Er";
            }
        }

        @Override
        public CruxDefnValue getCruxDefnValue() {
            // These numbers are the inverse of the mapping in the CruxDefnValue factory, so
            // converting an Unknown and back keeps its reason; NOT_SOURCED and any other reason
            // share state 4.
            int state;
            switch (reason) {
            case NONSENSE:
                state = 3;
                break;
            case NO_WORKOUT:
                state = 2;
                break;
            case WAITING:
                state = 5;
                break;
            case NOT_SOURCED:
            default:
                state = 4;
                break;
            }
            return new CruxDefnValue(defn, state);
        }

        @Override
        public long getTimeMs() {
            return -1;
        }

        @Override
        public long getUpTimeMs() {
            return -1;
        }

        @Override
        public Double getValue() {
            return null;
        }

        @Override
        public boolean isFresh() {
            return false;
        }

        @Override
        public boolean isFresh(long maxAgeMs) {
            return false;
        }

        @Override
        public boolean isKnown() {
            return false;
        }

        @Override
        public boolean isSourced() {
            return false;
        }

        @Override
        public String toString() {
            return "StdValue [" + reason + " " + defn + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Unknown value1 = (Unknown) o;

            return reason == value1.reason;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + reason.hashCode();
            return result;
        }

        @Override
        public JSONObject toJSON() {
            final JSONObject o = new JSONObject();
            try {
                o.put("cruxDefnType", getCruxDefn().getCruxDataType().getCode());
                // Unlike Known, this JSON carries timeMs -1, value 0 and the reason.
                o.put("timeMs", getTimeMs());
                o.put("value", 0);
                o.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }
    }

    private enum UnknownType {
        NO_WORKOUT, NONSENSE, NOT_SOURCED, WAITING
    }

    /**
     * Freshness limits returned by getMaxFreshAge; TIME_PERIOD_INF is Long.MAX_VALUE milliseconds,
     * which no long age can exceed.
     */
    private static final TimePeriod TIME_PERIOD_10S   = TimePeriod.fromSeconds(10.0);
    private static final TimePeriod TIME_PERIOD_5MIN  = TimePeriod.fromMin(5.0);
    private static final TimePeriod TIME_PERIOD_INF   = TimePeriod.fromMs(Long.MAX_VALUE);

    /**
     * Every StdValue has a defn.
     */
    protected final CruxDefn defn;

    protected StdValue(CruxDefn defn) {
        this.defn = defn;
    }

    /**
     * @return the associated value definition.
     */
    public CruxDefn getCruxDefn() {
        return defn;
    }

    /**
     * @return this value's value if known, or defaultValue.
     */
    public double getValue(double defaultValue) {
        Double value = getValue();
        return value != null ? value : defaultValue;
    }

    /**
     * @return true if this value is not fresh for the specified max age.
     */
    public final boolean isStale(TimePeriod maxAge) {
        return !isFresh(maxAge.asMs());
    }

    public static Known Known(CruxDefn defn, long timeMs, double value) {
        // The uptime is taken when this object is created, not when the sample was taken.
        return new Known(defn, timeMs, TimePeriod.upTimeMs(), value);
    }

    public static Known Known(CruxDefn defn, long timeMs, long upTimeMs, double value) {
        return new Known(defn, timeMs, upTimeMs, value);
    }

    public static Unknown Nonsense(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NONSENSE);
    }

    public static Unknown NotSourced(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NOT_SOURCED);
    }

    public static Unknown NoWorkout(CruxDefn defn) {
        return new Unknown(defn, UnknownType.NO_WORKOUT);
    }

    /**
     * Convert from a {@link CruxDefnValue} to either a known or unknown {@link StdValue value}.
     */
    public static StdValue CruxDefnValue(CruxDefnValue cdv) {
        // State 1 is the only known state and needs a non-null value; a null value or an
        // unrecognised state falls back to NotSourced.
        switch (cdv.getState()) {
        case 1:
            Double value = cdv.getValue();
            return value != null ? //
                    Known(cdv.getCruxDefn(), cdv.getTimeMs(), cdv.getUpTimeMs(), value) : //
                    NotSourced(cdv.getCruxDefn());

        case 3:
            return Nonsense(cdv.getCruxDefn());

        case 2:
            return NoWorkout(cdv.getCruxDefn());

        case 4:
            return NotSourced(cdv.getCruxDefn());

        case 5:
            return Waiting(cdv.getCruxDefn());

        default:
            return NotSourced(cdv.getCruxDefn());
        }
    }

    public static Unknown Waiting(CruxDefn defn) {
        return new Unknown(defn, UnknownType.WAITING);
    }

    /**
     * @return a CruxDefnValue representing this value.
     */
    public abstract CruxDefnValue getCruxDefnValue();

    /**
     * @param freshOnly return null for a stale value.
     * @return this as {@link Known}, or null.
     */
    public abstract Known asKnown(boolean freshOnly);

    /**
     * @return is this a known value?
     */
    public abstract boolean isKnown();

    /**
     * @return true if this is a fresh known value.
     */
    public abstract boolean isFresh();

    /**
     * @return true if this is a known value no older than maxAgeMs.
     */
    public abstract boolean isFresh(long maxAgeMs);

    /**
     * @return true if this value is sourced, regardless whether this value is known or not.
     */
    public abstract boolean isSourced();

    /**
     * @return this value's time or -1 if not known.
     */
    public abstract long getTimeMs();

    /**
     * @return this value's upTimeMs or -1 if not known.
     */
    public abstract long getUpTimeMs();

    /**
     * @return this value's value if known or null if not.
     */
    public abstract Double getValue();

    /**
     * @param formatter the formatter to use.
     * @return a string formatted representation of this value.
     */
    public abstract String fmtValue(IStdValueFormatter formatter);

    @Override
    public abstract String toString();

    /**
     * @return the max age of a fresh value of the specified defn.
     */
    public TimePeriod getMaxFreshAge(CruxDefn defn) {

        // Averaged definitions do not go stale; only raw values (avg NONE) are limited by data
        // type.
        if (defn.getCruxAvgType() != CruxAvgType.NONE) {
            return TIME_PERIOD_INF;
        }

        // Example: a raw BATTERY_REMOTE value stays fresh for 5 minutes, the three temperature
        // types without limit, and every other raw type for 10 seconds.
        switch (defn.getCruxDataType()) {
        case BATTERY_REMOTE:
            return TIME_PERIOD_5MIN;
        case TEMPERATURE:
        case CORE_BODY_TEMP:
        case SKIN_TEMP:
            return TIME_PERIOD_INF;
        default:
            return TIME_PERIOD_10S;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StdValue stdValue = (StdValue) o;

        // Subclasses call this first and then compare their own fields; values of different
        // classes never match because of the getClass check.
        return defn.equals(stdValue.defn);
    }

    @Override
    public int hashCode() {
        return defn.hashCode();
    }

    /**
     * @return a JSON representation of this obj
     */
    public JSONObject toJSON() {
        // The base JSON is empty; both subclasses override it.
        return new JSONObject();
    }
}
