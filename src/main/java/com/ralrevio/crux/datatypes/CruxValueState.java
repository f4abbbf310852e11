/*
 * An enum of value states, each holding a fixed int code, with a sparse-array lookup built once at
 * class initialization so that a code maps back to its constant.
 */
package com.ralrevio.crux.datatypes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

/**
 * Indicates the state of a value.
 */
public enum CruxValueState {

    KNOWN(1),

    NO_WORKOUT(2),

    NONSENSE(3),

    NOT_SOURCED(4),

    WAITING(5);

    @NonNull
    public static final CruxValueState[] VALUES = values();

    @NonNull
    private static SparseArray<CruxValueState> CODE_LOOKUP = new SparseArray<>();

    static {
        // If two constants share a code, the AssertionError stops class initialization, so a
        // duplicate is caught on first use rather than giving an ambiguous lookup.
        for (CruxValueState bt : VALUES) {
            if (CODE_LOOKUP.indexOfKey(bt.code) >= 0)
                throw new AssertionError("Non unique code " + bt.code); //$NON-NLS-1$

            CODE_LOOKUP.put(bt.code, bt);
        }
    }

    private final int code;

    CruxValueState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static CruxValueState fromCode(int code) {
        // Returns null for any code not listed, such as 0 or 6.
        return CODE_LOOKUP.get(code);
    }

    /** The name of the state with this code, or the code itself when none has it. */
    @NonNull
    public static String toString(int code) {
        CruxValueState state = fromCode(code);
        return state != null ? state.name() : String.valueOf(code);
    }

}
