/*
 * Holds one evaluated result for a CruxDefn: either a value with wall-clock and uptime timestamps,
 * or only a state code when no value is available. The four-argument constructor always gives
 * state 1. The two-argument constructor stores the state it is given with zero times and a zero
 * value. getValue, isKnown and toJson all treat state 1, and only state 1, as carrying a real
 * value.
 */
package com.ralrevio.crux.track;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.datatypes.CruxValueState;

import java.io.IOException;

public class CruxDefnValue implements JsonWriter.IJsonWriter {

    private final CruxDefn mCruxDefn;

    private final int mState;

    private final long mTimeMs;

    private final long mUpTimeMs;

    private final double mValue;

    public CruxDefnValue(CruxDefn cruxDefn,
                         long timeMs,
                         long upTimeMs,
                         double value) {
        mCruxDefn = cruxDefn;
        mTimeMs = timeMs;
        mUpTimeMs = upTimeMs;
        mValue = value;
        mState = 1;
    }

    public CruxDefnValue(CruxDefn cruxDefn,
                         int state) {
        mCruxDefn = cruxDefn;
        mState = state;
        mTimeMs = 0L;
        mUpTimeMs = 0L;
        // Times and value are zero placeholders here. getValue hides the value unless the state is
        // 1.
        mValue = 0d;
    }

    public CruxDefn getCruxDefn() {
        return mCruxDefn;
    }

    /**
     * @return CruxValueState
     */
    public int getState() {
        return mState;
    }

    public long getTimeMs() {
        return mTimeMs;
    }

    public long getUpTimeMs() {
        return mUpTimeMs;
    }

    /**
     * @return value if known is true else defaultValue
     */
    public double getValue(double defaultValue) {
        return isKnown() ? mValue : defaultValue;
    }

    /**
     * @return value if known is true else null
     */
    public Double getValue() {
        return isKnown() ? Double.valueOf(mValue) : null;
    }

    /**
     * @return true if state is known (1)
     */
    public boolean isKnown() {
        return mState == 1;
    }

    @Override
    public void toJson(JsonWriter writer, boolean bDebug) throws IOException {
        writer.put("cdt", mCruxDefn.getCruxDataType());
        CruxAvgType cat = mCruxDefn.getCruxAvgType();
        writer.put("cat", (cat != CruxAvgType.NONE) ? cat.toString() : "INSTANT");
        writer.put("state", CruxValueState.toString(mState));
        // The value is written only for state 1. toString prints it regardless, so a result built
        // without a value shows 0.0.
        if (mState == 1) {
            writer.put("value", Double.valueOf(mValue));
        }
    }

    @Override
    public String toString() {
        return "CruxDefnValue ["
            + mCruxDefn + " " + CruxValueState.toString(mState) + " " + mValue
            + "]";
    }

}
