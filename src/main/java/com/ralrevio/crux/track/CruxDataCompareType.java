/*
 * Maps two comparison kinds to fixed integer codes and back, and VALUES holds one shared values()
 * array.
 */
package com.ralrevio.crux.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum CruxDataCompareType {

    LAP_AVG(0),
    SESSION_AVG(1)
    ;

    @NonNull
    public static final CruxDataCompareType[] VALUES = CruxDataCompareType.values();

    private final int code;

    CruxDataCompareType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static CruxDataCompareType fromCode(int code) {
        switch (code) {
            case 0:
                return LAP_AVG;
            case 1:
                return SESSION_AVG;
            // Any code other than 0 or 1, such as 2 or -1, gives null.
            default:
                return null;
        }
    }
}
