package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.connector.packets.Packet;

/**
 * Gym Connect Control Point packet. Requests start with an op code: 1 get control features,
 * 10 reset, 11 to 14 workout start, pause, resume and stop, 21 to 29 (odd) set speed, incline,
 * resistance, target power and target heart rate, 71 and 73 set the indoor bike simulation
 * settings and constants, 101 to 105 and 125 get the ranges of those values.
 */
public abstract class GCCCP_Packet extends Packet {

    protected GCCCP_Packet(int packetType) {
        super(packetType);
    }

    public static class GCCCP_OpCode {
        public static String toString(int opCode) {
            return "GCCCP_OpCode_" + (opCode & 0xFF);
        }
    }

    /**
     * The controls an op code names.
     */
    public static class GCControl {

        /** Workout controls, as {@link GCCCPR_WorkoutControlPacket} maps them. */
        public static class GCWorkoutControlType {
            public static final int START = 0;
            public static final int STOP = 1;
            public static final int PAUSE = 2;
            public static final int RESUME = 3;

            public static int fromOpCode(int opCode) {
                switch (opCode) {
                    case 12:
                        return PAUSE;
                    case 13:
                        return RESUME;
                    case 14:
                        return STOP;
                    default:
                        return START;
                }
            }
        }

        /** The values the set op codes set, as {@link GCCCPR_SetValuePacket} maps them. */
        public static class GCSettingControlType {
            public static final int SPEED = 21;
            public static final int INCLINE = 23;
            public static final int RESISTANCE = 25;
            public static final int TARGET_POWER = 27;
            public static final int TARGET_HEART_RATE = 29;
            public static final int INDOOR_BIKE_SIM_SETTINGS = 71;
            public static final int INDOOR_BIKE_SIM_CONSTANTS = 73;

            /** The setting types are the op codes that set them. */
            public static int fromOpCode(int opCode) {
                return opCode;
            }
        }
    }
}
