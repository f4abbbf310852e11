/*
 * Lists the actions a display button can be bound to. A constant built with another constant takes
 * that constant as its alias, and every other constant aliases itself.
 */
package com.ralrevio.support.rflkt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum DisplayButtonFunction {
    
    TOGGLE_BACKLIGHT,
    PAGE_LEFT(TOGGLE_BACKLIGHT),
    PAGE_RIGHT(TOGGLE_BACKLIGHT),
    LAP,
    START_STOP_WORKOUT,
    SKIP_SONG,
    PLAY_PAUSE_SONG(SKIP_SONG),

    hardwarePageRight,
    hardwarePageLeft;

    @Nullable
    public static DisplayButtonFunction fromName(@NonNull String name) {
        try {
            // Any exception is swallowed, such as one for a name that matches no constant, so the
            // method returns null.
            return Enum.valueOf(DisplayButtonFunction.class, name);
        } catch (Exception e) {
        }
        return null;
    }

    private final DisplayButtonFunction alias;

    DisplayButtonFunction() {
        this.alias = this;
    }

    DisplayButtonFunction(DisplayButtonFunction alias) {
        this.alias = alias;
    }

    public DisplayButtonFunction getAlias() {
        return alias;
    }

    public boolean isHardwarePage() {
        return this == hardwarePageRight || this == hardwarePageLeft;
    }
}
