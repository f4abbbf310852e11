/*
 * Period kinds whose integer codes do not follow declaration order. fromCode resolves codes
 * through a SparseArray filled once at class load, while toString(int) names raw codes without
 * needing an enum constant.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum CruxPeriodType {

    WORKOUT(7),

    SESSION(0),

    LAP(1),

    TOTAL(4),

    LENGTH(5),

    DAY(6)

    ;

    @NonNull
    public static final CruxPeriodType[] VALUES = CruxPeriodType.values();

    private final int code;

    @NonNull
    private static SparseArray<CruxPeriodType> CODE_LOOKUP = new SparseArray<>();

    CruxPeriodType(int code) {
        this.code = code;
    }

    static {
        for (CruxPeriodType e : VALUES) {
            // Fails class initialisation if two constants share a code, since put would otherwise
            // keep only the later one.
            if (CODE_LOOKUP.indexOfKey(e.code) >= 0)
                throw new AssertionError("Non unique code");
            CODE_LOOKUP.put(e.code, e);
        }
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static CruxPeriodType fromCode(int code) {
        // SparseArray.get returns null for codes with no constant, such as 2 or 3.
        return CODE_LOOKUP.get(code);
    }

    @NonNull
    public static String toString(int code) {
        switch (code) {
            case 0:
                return "SESSION";
            case 1:
                return "LAP";
            // Code 2 has a name here but no enum constant, so fromCode(2) is null while
            // toString(2) gives INTERVAL.
            case 2:
                return "INTERVAL";
            case 4:
                return "TOTAL";
            case 5:
                return "LENGTH";
            case 6:
                return "DAY";
            case 7:
                return "WORKOUT";
            default:
                return "UNKNOWN";
        }
    }

    public boolean isWorkout() {
        return this == WORKOUT;
    }
}
