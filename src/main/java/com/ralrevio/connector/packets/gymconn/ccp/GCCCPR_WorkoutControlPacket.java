/*
 * Workout control response that keeps the GC control type and translates it to and from the FE
 * workout control enum. encode maps START, PAUSE, RESUME and STOP to op codes 11 to 14, the same
 * op codes that GCCCPR_Packet.create routes here.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.fitequip.FEControl;

public class GCCCPR_WorkoutControlPacket extends GCCCPR_Packet {

    private final int mGCWorkoutControlType;

    public GCCCPR_WorkoutControlPacket(int rspCode, int gcWorkoutControlType) {
        super(PacketType.GCCCPR_WorkoutControlPacket, rspCode);

        mGCWorkoutControlType = gcWorkoutControlType;
    }

    public FEControl.FEWorkoutControlType getFEWorkoutControlType() {
        // An unmatched stored type logs an assertion and falls back to START rather than returning
        // null.
        switch (mGCWorkoutControlType) {
            case GCControl.GCWorkoutControlType.START:
                return FEControl.FEWorkoutControlType.START;
            case GCControl.GCWorkoutControlType.STOP:
                return FEControl.FEWorkoutControlType.STOP;
            case GCControl.GCWorkoutControlType.PAUSE:
                return FEControl.FEWorkoutControlType.PAUSE;
            case GCControl.GCWorkoutControlType.RESUME:
                return FEControl.FEWorkoutControlType.RESUME;
            default:
                Log.assert_(mGCWorkoutControlType);
                return FEControl.FEWorkoutControlType.START;
        }
    }

    // Returns the control point op code for the workout control type
    public static byte encode(FEControl.FEWorkoutControlType feWorkoutControlType) {
        // Unmatched values also fall back to START's op code 11 after an assertion log. A null
        // argument throws before any case is reached, because switching on a null enum fails.
        switch (feWorkoutControlType) {
            case START:
                return 11;
            case PAUSE:
                return 12;
            case RESUME:
                return 13;
            case STOP:
                return 14;
            default:
                Log.assert_(feWorkoutControlType);
                return 11;
        }
    }

    @Override
    public String toString() {
        return "GCCCPR_WorkoutControlPacket [" + mGCWorkoutControlType + "]";
    }
}
