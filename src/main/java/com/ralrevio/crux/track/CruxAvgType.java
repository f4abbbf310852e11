/*
 * Lists the ways a tracked value can be summarised, each with a fixed integer code. A static block
 * builds a code-to-constant table once, when the class loads. fromCode uses that table to turn a
 * stored or native code back into a constant.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

public enum CruxAvgType {

    AVG(0x00), MAX(0x01), MIN(0x02), RANGE(0x03), ACCUM(0x04), ACCUM_OVER_TIME(0x05), LAST(0x06), FIRST(0x07), ACCUM_PLUS_TIME(0x08), NONE(0xFF);

    public static final CruxAvgType[] VALUES = values();

    public final int code;

    CruxAvgType(int code) {
        this.code = code;
    }

    //***********************************************************************************************
    // CODE_LOOKUP
    //***********************************************************************************************

    private static final SparseArray<CruxAvgType> CODE_LOOKUP;

    static {
        CODE_LOOKUP = new SparseArray<>();
        for (CruxAvgType type : VALUES) {
            // If two constants shared a code, lookup would be ambiguous, so class loading fails
            // with an AssertionError instead.
            if (CODE_LOOKUP.get(type.code) != null) {
                throw new AssertionError("Non unique code");
            }
            CODE_LOOKUP.put(type.code, type);
        }
    }

    /**
     * @param code int code
     * @return the CruxAvgType with the code or NONE if not found
     */
    public static CruxAvgType fromCode(int code) {
        CruxAvgType type = CODE_LOOKUP.get(code);
        // Unknown codes fall back to NONE, so a caller cannot tell an unknown code from 0xFF.
        return (type != null) ? type : NONE;
    }
}
