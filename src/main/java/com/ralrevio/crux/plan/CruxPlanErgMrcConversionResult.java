/*
 * Maps integer status codes from converting a plan to ERG/MRC onto named results, with codes 0 to
 * 3 from SUCCESS to NOT_A_PLAN. fromCode finds a constant by scanning VALUES and returns either
 * null or a caller-supplied default for unknown codes.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result of converting Wahoo schema to ERG/MRC.
 *
 * @see com.ralrevio.crux.plan.WahooToErgMrcResult
 * @see com.ralrevio.crux.CruxCppUtils#planErgMrcFromWahooPlan(String, long, int)
 */
public enum CruxPlanErgMrcConversionResult {

    SUCCESS(0),
    FILE_ERROR(1),
    MEMORY_ALLOCATION_FAILED(2),
    NOT_A_PLAN(3),
    ;

    /**
     * Cached copy of values(), so each fromCode lookup scans one array instead of cloning a fresh
     * one.
     */
    @NonNull
    public static final CruxPlanErgMrcConversionResult[] VALUES = CruxPlanErgMrcConversionResult.values();

    private final int code;

    CruxPlanErgMrcConversionResult(int code) {
        this.code = code;
    }

    /**
     * @see #getCode()
     */
    @NonNull
    public static CruxPlanErgMrcConversionResult fromCode(int code, @NonNull CruxPlanErgMrcConversionResult defVal) {
        // Example: fromCode(9, FILE_ERROR) finds no match and returns FILE_ERROR.
        final CruxPlanErgMrcConversionResult result = fromCode(code);
        return result != null ? result : defVal;
    }

    @Nullable
    public static CruxPlanErgMrcConversionResult fromCode(int code) {
        for (CruxPlanErgMrcConversionResult value : VALUES) {
            // Codes are unique, so the first match is the only one.
            if (value.code == code) return value;
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only SUCCESS counts as success; every other code is a failure.
     */
    public boolean success() {
        return this == SUCCESS;
    }
}
