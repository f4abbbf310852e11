/*
 * Holds the integer packet-type codes for the sensor side of the codec, grouped in a nested class
 * with an IntDef annotation so Android lint can flag a plain int passed where a packet type is
 * expected. The annotation has source retention, so at runtime these are ordinary ints and nothing
 * rejects an out-of-range value.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltSensor {

    /**
     * Codes 0 to 15 are contiguous and UNKNOWN stands apart at 255, so a range check such as value
     * <= OPCODE_NOT_SUPPORTED_RSP leaves it out.
     */
    public static class CruxCodecBtleBoltSensorPacketType {
        /**
         * The IntDef list is in a different order from the numbers and only membership counts, so
         * a new code must be added both as a constant and in this list.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {START_DISCOVERY_REQ, START_DISCOVERY_RSP, STOP_DISCOVERY_REQ, STOP_DISCOVERY_RSP, PAIR_FORGET_REQ, PAIR_FORGET_RSP, GET_ALL_SENSOR_STATUS_REQ, SENSOR_STATUS, ANGI_STATUS_LIST, BROADCAST_REQUEST_REQ, BROADCAST_REQUEST_RSP, SENSOR_MANAGER_STATUS_REQ, SENSOR_MANAGER_STATUS_RSP, REQUEST_MTU_REQ, REQUEST_MTU_RSP, OPCODE_NOT_SUPPORTED_RSP, UNKNOWN})
        public @interface CruxCodecBtleBoltSensorPacketTypeEnum {}

        public static final int START_DISCOVERY_REQ = 0;
        public static final int START_DISCOVERY_RSP = 1;
        public static final int STOP_DISCOVERY_REQ = 2;
        public static final int STOP_DISCOVERY_RSP = 3;
        public static final int GET_ALL_SENSOR_STATUS_REQ = 4;
        public static final int SENSOR_STATUS = 5;
        public static final int ANGI_STATUS_LIST = 6;
        public static final int PAIR_FORGET_REQ = 7;
        public static final int PAIR_FORGET_RSP = 8;
        public static final int SENSOR_MANAGER_STATUS_REQ = 9;
        public static final int SENSOR_MANAGER_STATUS_RSP = 10;
        public static final int BROADCAST_REQUEST_REQ = 11;
        public static final int BROADCAST_REQUEST_RSP = 12;
        public static final int REQUEST_MTU_REQ = 13;
        public static final int REQUEST_MTU_RSP = 14;
        public static final int OPCODE_NOT_SUPPORTED_RSP = 15;
        public static final int UNKNOWN = 255;
    }

}
