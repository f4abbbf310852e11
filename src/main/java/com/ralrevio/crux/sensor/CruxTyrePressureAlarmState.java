/*
 * Defines the integer codes for a tyre pressure alarm state and turns each one into its constant
 * name. The IntDef annotation has SOURCE retention, so lint can check that only these four codes
 * are passed, but nothing checks them at run time.
 */
package com.ralrevio.crux.sensor;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxTyrePressureAlarmState {    

    public static final int OK = 0;
    
    public static final int HIGH = 1;
    
    public static final int LOW = 2;
    
    public static final int UNKNOWN = 3;
    
    @NonNull
    public static String toString(@CruxTyrePressureAlarmStateEnum int tyrePressureAlarmState) {
        switch (tyrePressureAlarmState) {
            case OK:            return "OK";
            case HIGH:          return "HIGH";
            case LOW:           return "LOW";
            case UNKNOWN:       return "UNKNOWN";
            // An int outside the four codes can still arrive at run time; it is reported to
            // Logger2 and gives "ERR" instead of throwing.
            default:
                Logger2.unexpectedCode(tyrePressureAlarmState);
                return "ERR";
        }
    }
    
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        OK, HIGH, LOW, UNKNOWN
    })
    public @interface CruxTyrePressureAlarmStateEnum {}
}
