/*
 * Gives each sensor mounting position a fixed integer code and names it for logs. Codes 0x00 to
 * 0x10 are consecutive and UNKNOWN sits apart at 0xFF. toString is a plain switch with no native
 * call, so it needs nothing loaded before use.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorLocation {

    /**
     * Build-time only, like the other IntDefs here: lint catches a code outside this list at
     * annotated call sites, but nothing checks it at run time.
     */
    @IntDef({
            OTHER,
            TOP_OF_SHOE,
            IN_SHOE,
            HIP,
            FRONT_WHEEL,
            LEFT_CRANK,
            RIGHT_CRANK,
            LEFT_PEDAL,
            RIGHT_PEDAL,
            FRONT_HUB,
            REAR_DROPOUT,
            CHAINSTAY,
            REAR_WHEEL,
            REAR_HUB,
            CHEST,
            SPIDER,
            CHAIN_RING,
            UNKNOWN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxSensorLocationEnum {
    }

    /**
     * 0xFF is the largest value one unsigned byte can hold, which keeps UNKNOWN clear of the
     * consecutive codes below and distinct from OTHER at 0x00.
     */
    public static final int UNKNOWN = 0xFF;

    public static final int OTHER = 0x00;
    public static final int TOP_OF_SHOE = 0x01;
    public static final int IN_SHOE = 0x02;
    public static final int HIP = 0x03;
    public static final int FRONT_WHEEL = 0x04;
    public static final int LEFT_CRANK = 0x05;
    public static final int RIGHT_CRANK = 0x06;
    public static final int LEFT_PEDAL = 0x07;
    public static final int RIGHT_PEDAL = 0x08;
    public static final int FRONT_HUB = 0x09;
    public static final int REAR_DROPOUT = 0x0A;
    public static final int CHAINSTAY = 0x0B;
    public static final int REAR_WHEEL = 0x0C;
    public static final int REAR_HUB = 0x0D;
    public static final int CHEST = 0x0E;
    public static final int SPIDER = 0x0F;
    public static final int CHAIN_RING = 0x10;

    /**
     * Returns the constant's own name; any other int falls to the default, where string
     * concatenation prints it in decimal, so 0x11 gives "UNKNOWN_17" and -1 gives "UNKNOWN_-1". A
     * new constant needs its own case here or it prints in that fallback form.
     */
    public static String toString(@CruxSensorLocationEnum int cruxSensorLocation) {
        switch (cruxSensorLocation) {
            case OTHER:
                return "OTHER";
            case TOP_OF_SHOE:
                return "TOP_OF_SHOE";
            case IN_SHOE:
                return "IN_SHOE";
            case HIP:
                return "HIP";
            case FRONT_WHEEL:
                return "FRONT_WHEEL";
            case LEFT_CRANK:
                return "LEFT_CRANK";
            case RIGHT_CRANK:
                return "RIGHT_CRANK";
            case LEFT_PEDAL:
                return "LEFT_PEDAL";
            case RIGHT_PEDAL:
                return "RIGHT_PEDAL";
            case FRONT_HUB:
                return "FRONT_HUB";
            case REAR_DROPOUT:
                return "REAR_DROPOUT";
            case CHAINSTAY:
                return "CHAINSTAY";
            case REAR_WHEEL:
                return "REAR_WHEEL";
            case REAR_HUB:
                return "REAR_HUB";
            case CHEST:
                return "CHEST";
            case SPIDER:
                return "SPIDER";
            case CHAIN_RING:
                return "CHAIN_RING";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                return "UNKNOWN_" + cruxSensorLocation;
        }
    }

}
