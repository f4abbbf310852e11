/*
 * Lists the plan provider kinds, each with a fixed integer code, and converts codes back to
 * constants.
 */
package com.ralrevio.crux.plan;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Defines all included CruxPlan providers.
 */
public enum CruxPlanProviderType {

    BUILT_IN_TESTS(0),

    TRAINING_PEAKS(1),

    TODAYS_PLAN(2),

    SD_FOLDER(3),

    SKY(4),

    WAHOO(5),

    ;

    @NonNull
    public final static CruxPlanProviderType[] VALUES = values();

    private final int code;

    CruxPlanProviderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public static CruxPlanProviderType fromCode(int code, @NonNull CruxPlanProviderType def) {
        CruxPlanProviderType rval = fromCode(code);
        return rval == null ? def : rval;
    }

    @Nullable
    public static CruxPlanProviderType fromCode(int code) {
        // Scans the cached VALUES array in order and returns the first constant whose code
        // matches, or null when none does.
        for (CruxPlanProviderType pt : CruxPlanProviderType.VALUES) {
            if (pt.code == code) {
                return pt;
            }
        }
        return null;
    }
}
