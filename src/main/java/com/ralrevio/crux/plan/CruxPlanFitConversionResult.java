/*
 * Maps integer status codes from converting a plan to FIT onto named results, with codes 0 to 2.
 * Unlike the ERG/MRC result, code 2 here is NOT_A_PLAN, so codes must not be carried between the
 * two enums.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result of converting Wahoo schema to FIT.
 *
 * @see com.ralrevio.crux.plan.WahooToFitResult
 * @see com.ralrevio.crux.CruxCppUtils#planFitFromWahooPlan(String, long, int)
 */
public enum CruxPlanFitConversionResult {

    SUCCESS(0),
    FILE_ERROR(1),
    NOT_A_PLAN(2),
    ;

    /**
     * Cached copy of values(), so fromCode avoids cloning an array on every lookup.
     */
    @NonNull
    public static final CruxPlanFitConversionResult[] VALUES = CruxPlanFitConversionResult.values();

    private final int code;

    CruxPlanFitConversionResult(int code) {
        this.code = code;
    }

    /**
     * @see #getCode()
     */
    @NonNull
    public static CruxPlanFitConversionResult fromCode(int code, @NonNull CruxPlanFitConversionResult defVal) {
        // Example: fromCode(5, NOT_A_PLAN) finds no match and returns NOT_A_PLAN.
        final CruxPlanFitConversionResult result = fromCode(code);
        return result != null ? result : defVal;
    }

    @Nullable
    public static CruxPlanFitConversionResult fromCode(int code) {
        for (CruxPlanFitConversionResult value : VALUES) {
            // Linear scan over three constants; unknown codes fall through to null.
            if (value.code == code) return value;
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only SUCCESS returns true.
     */
    public boolean success() {
        return this == SUCCESS;
    }
}
