/*
 * Maps the muscle-oxygen command identifiers to numeric codes and back, and turns generic session
 * commands (start, stop, lap) into command identifiers. Lookups scan a cached copy of the
 * constants and fall back to UNKNOWN, whose code 0xFFFF lies outside the others (0 to 3).
 */
package com.ralrevio.connector.pages.antplus.muscleoxygen;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.SessionStateControl;

public enum ANTMoxyCommandId {
    
    SET_TIME(0),
    START_SESSION(1),
    STOP_SESSION(2),
    LAP(3),
    UNKNOWN(0xFFFF);
    
    /**
     * Cached once because values() returns a fresh array on every call.
     */
    @NonNull
    private static final ANTMoxyCommandId[] ALL_IDS = ANTMoxyCommandId.values();
    
    private final int code;
    
    private ANTMoxyCommandId(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
    /**
     * First match wins: code 0 gives SET_TIME, and any code other than 0 to 3 gives UNKNOWN.
     */
    @NonNull
    public static ANTMoxyCommandId fromCode(int code) {
        for (ANTMoxyCommandId type : ALL_IDS) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    @NonNull
    public static ANTMoxyCommandId fromSessionCommand(@NonNull SessionStateControl.SessionStateCommandType cmdType) {
        switch (cmdType) {
        case START:
            return START_SESSION;
        case STOP:
            return STOP_SESSION;
        case LAP:
            return LAP;
        }
        
        // Reached only for a command type without a case above. Logger2.assertFail reports its
        // name, and STOP_SESSION is the fallback if that call returns.
        Logger2.assertFail(cmdType.name());
        return STOP_SESSION;
    }
    
}
