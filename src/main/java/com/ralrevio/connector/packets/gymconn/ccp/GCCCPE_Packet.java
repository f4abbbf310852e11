/*
 * Base for control-point event packets. It defines the event code numbers and stores an event code
 * object passed in by subclasses. Its factory reads one unsigned event-code byte from a Decoder
 * and classifies it without building a packet.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gym Connect Control Point Event Packet.
 */
public abstract class GCCCPE_Packet extends GCCCP_Packet {

    private static final String TAG = "GCCCPE_Packet";

    /**
     * Codes fall into two groups: target-setting events 0x01 to 0x05, and indoor bike simulation
     * events 0x1A and 0x1B.
     */
    public static class GCCCP_EventCode {

        // Target Setting Events
        public static final int SPEED_SETTING_ADJUSTED = 0x01;
        public static final int INCLINATION_SETTING_ADJUSTED = 0x02;
        public static final int RESISTANCE_SETTING_ADJUSTED = 0x03;
        public static final int TARGET_POWER_SETTING_ADJUSTED = 0x04;
        public static final int TARGET_HEART_RATE_SETTING_ADJUSTED = 0x05;
        // Indoor Bike Simulation Events
        public static final int INDOOR_BIKE_SIM_CONSTANTS_ADJUSTED = 0x1A;
        public static final int INDOOR_BIKE_SIM_SETTINGS_ADJUSTED = 0x1B;

        /**
         * Source-only marker for ints meant to hold these codes; it is dropped at compile time and
         * does no checking itself.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface GCCCP_EventCodeEnum {
        }
    }

    private final GCCCP_EventCode mEventCode;

    protected GCCCPE_Packet(int opCode, GCCCP_EventCode eventCode) {
        super(opCode);

        mEventCode = eventCode;
    }

    public GCCCP_EventCode getEventCode() {
        return mEventCode;
    }

    public static GCCCPE_Packet create(Decoder decoder) {
        int eventCode = decoder.uint8();
        // Known codes fall through to a debug log and then null. Unknown codes hit an assertion
        // log and also return null, so callers get null on every path.
        switch (eventCode) {
            case GCCCP_EventCode.SPEED_SETTING_ADJUSTED:
            case GCCCP_EventCode.INCLINATION_SETTING_ADJUSTED:
            case GCCCP_EventCode.RESISTANCE_SETTING_ADJUSTED:
            case GCCCP_EventCode.TARGET_POWER_SETTING_ADJUSTED:
            case GCCCP_EventCode.TARGET_HEART_RATE_SETTING_ADJUSTED:
            case GCCCP_EventCode.INDOOR_BIKE_SIM_CONSTANTS_ADJUSTED:
            case GCCCP_EventCode.INDOOR_BIKE_SIM_SETTINGS_ADJUSTED:
                break;
            default:
                Log.assert_(eventCode);
                return null;
        }
        Log.d(TAG, "create eventCode", eventCode, "not yet supported");
        return null;
    }
}
