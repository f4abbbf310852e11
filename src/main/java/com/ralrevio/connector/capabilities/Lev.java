/*
 * Reports battery, motor and drive-train error codes as ints and exposes how many travel assist
 * levels are supported. Listeners are told when the error code changes. The code set lives in
 * CruxLevErrorMsgCode.
 */
package com.ralrevio.connector.capabilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Lev extends Capability {

    /**
     * Codes run from 0 to 14, with 0 meaning no error. Codes 1 to 4 cover errors, end of life and
     * overheating, 5 to 8 are warnings, and 9 to 14 are the prefixed controller, battery and motor
     * faults.
     */
    public static class CruxLevErrorMsgCode {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLevErrorMsgCodeEnum {}
            
        public static final int NO_ERROR                    = 0;
        public static final int BATTERY_ERROR               = 1;
        public static final int DRIVE_TRAIN_ERROR           = 2;
        public static final int BATTERY_END_OF_LIFE         = 3;
        public static final int OVERHEATING                 = 4;
        public static final int BATTERY_0_EMPTY_WARNING     = 5;
        public static final int BATTERY_1_EMPTY_WARNING     = 6;
        public static final int BATTERY_OVERHEATING_WARNING = 7;
        public static final int MOTOR_OVERHEATING_WARNING   = 8;
        public static final int SPECIALIZED_HMI_ERROR       = 9;
        public static final int SPECIALIZED_BATTERY_1_ERROR = 10;
        public static final int SPECIALIZED_BATTERY_0_ERROR = 11;
        public static final int SPECIALIZED_BATTERY_NOT_FOUND = 12;
        public static final int SPECIALIZED_MOTOR_ERROR     = 13;
        public static final int SPECIALIZED_MOTOR_NOT_FOUND = 14;
    }
    
    public static interface Listener {

        /**
         * Receives the new code as one of the CruxLevErrorMsgCode values.
         */
        public void onErrorMsgCodeChanged(@CruxLevErrorMsgCode.CruxLevErrorMsgCodeEnum int cruxLevErrorMsgCode);
    }
    
    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    
    public int getNumberTravelAssistLevelsSupported();
}
