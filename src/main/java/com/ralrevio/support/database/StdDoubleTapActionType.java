/*
 * Lists the actions a double tap can trigger, each with a stable int code and a display string
 * resource. fromCode maps a stored code back to a constant, and its overload substitutes a caller
 * default when no constant has that code.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

public enum StdDoubleTapActionType {
    START_STOP_WORKOUT(1),
    LAP(2),
    START_STOP_MUSIC(3),
    SKIP_MUSIC(4),
    NONE(0);

    private StdDoubleTapActionType(int code) {
        this.code = code;
    }

    /**
     * values() returns a new array on each call, so the lookup loop scans this single cached copy.
     */
    public static final StdDoubleTapActionType[] VALUES = StdDoubleTapActionType.values();

    public int getCode() {
        return code;
    }

    @NonNull public String getString(@NonNull Context context) { return context.getString(getStringId()); }
    public int getStringId() { switch (this) {
        case START_STOP_WORKOUT:    return R.string.Start_and_Pause_Workout;
        case LAP:                   return R.string.Start_and_Lap_Workout;
        case START_STOP_MUSIC:      return R.string.Start_and_Pause_Music;
        case SKIP_MUSIC:            return R.string.Start_and_Skip_Music;
        case NONE:                  return R.string.Do_Nothing;
        // Every constant has a case above, so this branch is reached only if a constant is added
        // without a string mapping.
        default:                    Log.assert_(this); return 0;
        }
    }

    private final int code;

    @NonNull
    public static StdDoubleTapActionType fromCode(int code, @NonNull StdDoubleTapActionType def) {
        StdDoubleTapActionType result = fromCode(code);
        return result != null ? result : def;
    }

    @Nullable
    public static StdDoubleTapActionType fromCode(int code) {
        // Scans in declaration order and returns the first constant whose code matches, or null
        // when none does.
        for (StdDoubleTapActionType type : VALUES) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
