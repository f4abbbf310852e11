/*
 * A mutable sample built in code. The constructor seeds activity flags and the session and lap
 * indices, put adds further values, and the getters read everything back from one EnumMap of
 * floats. Activity is held as DURATION_ACTIVE and DURATION_PAUSED flags of 1 or 0, which isActive
 * reads and StdPeriodGen.add skips.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxDataType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public class StdSampleGen implements StdSample {

    private final long mTimeMs;

    @NonNull
    private final Map<CruxDataType, Float> mValues = new EnumMap<>(CruxDataType.class);

    /* package */  StdSampleGen(long timeMs, int sessionIndex, int lapIndex, boolean isActive) {
        mTimeMs = timeMs;
        // An active sample stores ACTIVE=1 and PAUSED=0, and a paused sample stores the reverse.
        mValues.put(CruxDataType.DURATION_ACTIVE, isActive ? 1.0f : 0.0f);
        mValues.put(CruxDataType.DURATION_PAUSED, isActive ? 0.0f : 1.0f);
        mValues.put(CruxDataType.SESSION_INDEX, (float) sessionIndex);
        mValues.put(CruxDataType.LAP_INDEX, (float) lapIndex);
    }

    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType) {
        Float value = mValues.get(cruxDataType);
        return value != null ? (double) value : null;
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, double defaultValue) {
        Double value = getValue(cruxDataType);
        return value != null ? value : defaultValue;
    }

    @Override
    public int getLapIndex() {
        // Seeded in the constructor, so the lookup has a value; the float is truncated back to
        // int.
        return (int) (float) mValues.get(CruxDataType.LAP_INDEX);
    }

    @Override
    public int getSessionIndex() {
        return (int) (float) mValues.get(CruxDataType.SESSION_INDEX);
    }

    @Override
    public long getTimeMs() {
        return mTimeMs;
    }

    @Override
    public boolean isActive() {
        // Reads the flag seeded in the constructor. A later put of a positive value under
        // DURATION_ACTIVE would also count as active.
        return mValues.get(CruxDataType.DURATION_ACTIVE) > 0;
    }

    @NonNull
    @Override
    public Set<CruxDataType> getCruxDataTypes() {
        return mValues.keySet();
    }

    public void put(@NonNull CruxDataType cruxDataType,
                    @Nullable Number value,
                    double multiplier) {
        // A null value is ignored, leaving any earlier value for that type in place. For example,
        // value 2 with multiplier 1000 stores 2000.
        if (value != null) {
            put(cruxDataType, value.doubleValue() * multiplier);
        }
    }

    /* package */ void put(@NonNull CruxDataType cruxDataType, double value) {

        // TIME is refused because every value is stored as float, which can't hold a millisecond
        // epoch time; the sample's time is kept in mTimeMs instead.
        if (cruxDataType == CruxDataType.TIME) {
            throw new IllegalArgumentException("TIME does not fit in float");
        }

        mValues.put(cruxDataType, (float) value);
    }

    public void put(@NonNull CruxDataType cruxDataType, @Nullable Number value) {
        put(cruxDataType, value, 1.0);
    }

    @Override
    public String toString() {
        return "StdSampleGen [timeMs=" + mTimeMs + " values=" + mValues.size() + "]";
    }
}
