/*
 * Keeps one AvgMinMax per data type, fed either with deltas for accumulating quantities or with
 * instant samples. It answers queries for a data type and averaging type. A lookup tries, in
 * order, the derived VI case, explicit overrides, the accumulated-over-time calculation, and
 * finally the stored AvgMinMax. Zero samples of revolution, cadence, work and power types are
 * dropped unless the parent asks for zeros to be included. All map access happens under mustLock;
 * subclasses supply the active duration and may replace the timestamp source.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.AvgMinMax;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxDefn;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains an {@link AvgMinMax} object for each {@link CruxDataType}.
 *
 * Data is either added as a net delta (eg. distanceM, calorie, work) or as an instant value.
 *
 * If the key {@link CruxDataType} is not found a NOT_SOURCED value will be returned
 */
public abstract class StdDataAvgMinMaxSet implements StdValue.IStdValueProvider, CruxDataTypeProviderPeriod {

    /**
     * Includes the constructor's suffix so that log lines from separate instances can be told
     * apart.
     */
    private final String TAG;

    /**
     * Both settings are read on every add and on every ACCUM_OVER_TIME query, so a change takes
     * effect immediately without any reset.
     */
    public interface Parent {

        boolean isIncludeZerosInAvgPower();

        boolean isIncludeZerosInAvgCadence();

    }

    private final Parent mParent;

    private static class MustLock {
        /**
         * avgMinMaxs has one entry per data type seen so far. overrides holds fixed values that
         * replace computed results for a given pair.
         */
        final Map<CruxDataType, AvgMinMax> avgMinMaxs = new EnumMap<>(CruxDataType.class);
        final Map<StdDataTypeAvgTypePair, Double> overrides = new HashMap<>();
    }

    private final StdDataAvgMinMaxSet.MustLock mustLock = new StdDataAvgMinMaxSet.MustLock();

    public StdDataAvgMinMaxSet(Parent parent, String suffix) {
        mParent = parent;
        TAG = "StdDataAvgMinMaxSet-" + suffix;
    }

    public void addDelta(CruxDataType cruxDataType, long timeMs, long deltaTimeMs, double deltaValue) {
        synchronized (mustLock) {
            AvgMinMax avgMinMax = mustLock.avgMinMaxs.get(cruxDataType);
            // The entry is created before the zero filter runs. So a type whose deltas were all
            // dropped still counts for contains() and for the Waiting checks in getValue.
            if (avgMinMax == null) {
                avgMinMax = new AvgMinMax(0d, 0d);
                mustLock.avgMinMaxs.put(cruxDataType, avgMinMax);
            }

            // A zero delta of a revolution type is dropped when zeros are excluded from average
            // cadence. Likewise, a zero delta of a work type is dropped when zeros are excluded
            // from average power.
            if ((deltaValue == 0) && cruxDataType.isRevs() && !mParent.isIncludeZerosInAvgCadence()) return;
            if ((deltaValue == 0) && cruxDataType.isWork() && !mParent.isIncludeZerosInAvgPower()) return;

            // Adds the elapsed time and the value delta.
            avgMinMax.add_Dx_Dy(deltaTimeMs, deltaValue);
        }
    }

    public void addInstant(CruxDataType cruxDataType, long timeMs, double instantValue) {
        synchronized (mustLock) {
            AvgMinMax avgMinMax = mustLock.avgMinMaxs.get(cruxDataType);
            if (avgMinMax == null) {
                avgMinMax = new AvgMinMax();
                mustLock.avgMinMaxs.put(cruxDataType, avgMinMax);
            }

            // The zero filter applies to instant cadence and power samples under the same two
            // parent settings.
            if ((instantValue == 0) && cruxDataType.isCadence() && !mParent.isIncludeZerosInAvgCadence()) return;
            if ((instantValue == 0) && cruxDataType.isPower() && !mParent.isIncludeZerosInAvgPower()) return;

            avgMinMax.add(timeMs, instantValue);
        }
    }

    public boolean contains(CruxDataType cdt) {
        synchronized (mustLock) {
            return mustLock.avgMinMaxs.containsKey(cdt);
        }
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType cdt = defn.getCruxDataType();
        CruxAvgType cat = defn.getCruxAvgType();
        // NONE is a caller error; an assertion is logged and a Nonsense value is returned.
        if (cat == CruxAvgType.NONE) {
            Log.assert_("Missing cat " + defn);
            return StdValue.Nonsense(defn);
        }

        Double result = getValue(cdt, cat);
        // A known value is stamped with getTimeMs(), which is the query time rather than the
        // sample time.
        if (result != null) return StdValue.Known(defn, getTimeMs(), result);

        // With no value yet, derived power types report Waiting if their base stream has been
        // recorded, and NotSourced otherwise. For example, POWER_BIKE_NP with POWER_BIKE samples
        // but no computed NP gives Waiting.
        switch (cdt) {
            case POWER_BIKE_IF:
            case POWER_BIKE_NP:
            case POWER_BIKE_TSS:
                synchronized (mustLock) {
                    if (mustLock.avgMinMaxs.containsKey(CruxDataType.POWER_BIKE)) return StdValue.Waiting(defn);
                    return StdValue.NotSourced(defn);
                }
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                synchronized (mustLock) {
                    if (mustLock.avgMinMaxs.containsKey(CruxDataType.POWER_BIKE_LR_BALANCE)) return StdValue.Waiting(defn);
                    return StdValue.NotSourced(defn);
                }
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
                synchronized (mustLock) {
                    if (mustLock.avgMinMaxs.containsKey(CruxDataType.POWER_BIKE)) return StdValue.Waiting(defn);
                    return StdValue.NotSourced(defn);
                }
            default:
                return StdValue.NotSourced(defn);
        }
    }

    @Override
    public Double getValue(CruxDataType cdt, CruxAvgType cat) {

        synchronized (mustLock) {

            // VI is derived as NP divided by WORK_BIKE accumulated over time. It is null if either
            // value is missing or if work is 0, which avoids a division by zero. The nested calls
            // re-enter mustLock, which Java monitors allow.
            if ((cdt == CruxDataType.POWER_BIKE_VI) && cat == CruxAvgType.LAST) {
                Double work = getValue(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
                Double np = getValue(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
                if ((work != null) && (np != null)) {
                    if (work == 0) return null;
                    return np / work;
                } else {
                    return null;
                }
            }

            StdDataTypeAvgTypePair pair = new StdDataTypeAvgTypePair(cdt, cat);
            // An override wins over stored data for every pair except POWER_BIKE_VI with LAST,
            // which is handled above before overrides are checked.
            Double override = mustLock.overrides.get(pair);
            if (override != null) return override;

            if (cat == CruxAvgType.ACCUM_OVER_TIME) {
                return getValueAccumOverTime(cdt);
            }

            AvgMinMax avgMinMax = mustLock.avgMinMaxs.get(cdt);
            if (avgMinMax == null) return null;
            return avgMinMax.get(cat);
        }
    }

    @Override
    public double getValue(CruxDataType cdt, CruxAvgType cat, double defaultValue) {
        // Returns defaultValue whenever the boxed lookup gives null.
        Double result = getValue(cdt, cat);
        if (result != null) return result.doubleValue();
        return defaultValue;
    }

    //==============================================================================================
    // Initialization
    //==============================================================================================

    public void init(StdDataAvgMinMaxSet source) {
        // Seeds this set with only the last instant sample of each instant-capable type from the
        // source; delta-only types start empty here. The source's lock is held just while reading
        // that sample, never together with this set's lock, because addInstant takes this set's
        // lock separately.
        for (Map.Entry<CruxDataType, AvgMinMax> entry : source.copyAvgMinMaxEntrySet()) {
            CruxDataType cdt = entry.getKey();
            if (cdt.supportsInstant()) {
                AvgMinMax avgMinMax = entry.getValue();
                long lastAbsTimeMs;
                double lastValue;
                synchronized (source.mustLock) {
                    // lastx() is stored as a double and truncated back to absolute milliseconds.
                    lastAbsTimeMs = (long) avgMinMax.lastx();
                    lastValue = avgMinMax.lasty();
                }
                addInstant(cdt, lastAbsTimeMs, lastValue);
            }
        }
    }

    /**
     * A later put for the same pair replaces the earlier value.
     */
    public void putOverride(CruxDataType cdt, CruxAvgType cat, Number value) {
        StdDataTypeAvgTypePair pair = new StdDataTypeAvgTypePair(cdt, cat);
        putOverride(pair, value);
    }

    public void putOverride(StdDataTypeAvgTypePair pair, Number value) {
        synchronized (mustLock) {
            mustLock.overrides.put(pair, value.doubleValue());
        }
    }

    //==============================================================================================
    // Internal
    //==============================================================================================

    protected long getTimeMs() {
        // Defaults to the current time; subclasses may override it.
        return TimeInstant.nowMs();
    }

    /**
     * Returns a snapshot so callers can iterate without holding the lock. The AvgMinMax objects
     * inside are still shared, so reading them needs this set's lock.
     */
    private Set<Map.Entry<CruxDataType, AvgMinMax>> copyAvgMinMaxEntrySet() {
        synchronized (mustLock) {
            return new HashSet<>(mustLock.avgMinMaxs.entrySet());
        }
    }

    /**
     * @return the accumulated value averaged over time, clamped to the min/max of its rate type,
     * or null if there is no data for the type
     */
    private Double getValueAccumOverTime(CruxDataType cdt) {
        synchronized (mustLock) {
            AvgMinMax avgMinMax = mustLock.avgMinMaxs.get(cdt);
            if (avgMinMax == null) return null;

            double lastAccum;
            // When zeros are excluded, the stored deltas do not cover all the active time, so the
            // no-argument accumAvg() is used. Otherwise the total is averaged over
            // getActiveDurationMs().
            if (cdt.isRevs() && !mParent.isIncludeZerosInAvgCadence()) {
                lastAccum = avgMinMax.accumAvg();
            } else if (cdt.isWork() && !mParent.isIncludeZerosInAvgPower()) {
                lastAccum = avgMinMax.accumAvg();
            } else {
                long activeDurationMs = getActiveDurationMs();
                lastAccum = avgMinMax.accumAvg(activeDurationMs);
            }

            // The result is clamped to the range recorded for the matching rate type, with
            // lastAccum passed as the fallback to min() and max(). For example, a computed 250
            // with rate samples between 100 and 240 gives 240.
            CruxDataType rateCdt = cdt.getRateType();
            if (rateCdt != null) {
                AvgMinMax rateAvgMinMax = mustLock.avgMinMaxs.get(rateCdt);
                if (rateAvgMinMax != null) {
                    double min = rateAvgMinMax.min(lastAccum);
                    lastAccum = Math.max(lastAccum, min);
                    double max = rateAvgMinMax.max(lastAccum);
                    lastAccum = Math.min(lastAccum, max);
                }
            } else {
                // A type with no rate type is only logged; its unclamped value is still returned.
                Log.e(TAG, "getValue unexpected ACCUM_OVER_TIME for non-accum type", cdt);
            }

            return lastAccum;
        }
    }

    protected abstract long getActiveDurationMs();
}
