/*
 * Lists the events that can trigger a display page, with lookup by constant name and a split into
 * state triggers (LAP and WORKOUT_STATE) and the rest.
 */
package com.ralrevio.support.rflkt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum DisplayTrigger { 
    
    WORKOUT_START, 
    
    WORKOUT_PAUSE, 
    
    WORKOUT_RESUME, 
    
    WORKOUT_STOP, 
    
    LAP, 
    
    WORKOUT_STATE,
    
    NO_HR_PRESENT, 
    
    HR_PRESENT;

    public static @Nullable DisplayTrigger find(@NonNull String name) {
        // Enum.valueOf throws for an unknown or null name; both are caught and become null, and
        // because names are case-sensitive, find("lap") also returns null.
        try {
            return Enum.valueOf(DisplayTrigger.class, name);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isStateTrigger() {
        switch (this) {
        case WORKOUT_START:
        case WORKOUT_PAUSE:
        case WORKOUT_RESUME:
        case WORKOUT_STOP:
        case NO_HR_PRESENT:
        case HR_PRESENT:
            return false;
        case WORKOUT_STATE:
        case LAP:
            return true;
        }
        throw new AssertionError(name());
    }
    
    
    
}
