package com.ralrevio.crux.sensor;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Integer codes for where a sensor is mounted. Codes 0 to 16 run without gaps, but UNKNOWN is 255,
 * so the codes do not form one contiguous range up to UNKNOWN.
 */
public class CruxSensorLocation {

    /** Some other sensor location. */
    public static final int OTHER = 0;

    /** The sensor is on the top of the shoe. */
    public static final int TOP_OF_SHOE = 1;
    
    /** The sensor is in the shoe. */
    public static final int IN_SHOE = 2;

    /** The sensor is at, or near, the hip. */
    public static final int HIP = 3;

    /** The sensor is at, or near, the front wheel. */
    public static final int FRONT_WHEEL = 4;
    
    /** The sensor is at, or near, the left crank. */
    public static final int LEFT_CRANK = 5;

    /** The sensor is at, or near, the right crank. */
    public static final int RIGHT_CRANK = 6;

    /** The sensor is at, or near, the left pedal. */
    public static final int LEFT_PEDAL = 7;

    /** The sensor is at, or near, the right pedal. */
    public static final int RIGHT_PEDAL = 8;

    /** The sensor is at, or near, the front hub. */
    public static final int FRONT_HUB = 9;

    /** The sensor is at, or near, the rear drop-out. */
    public static final int REAR_DROPOUT = 10;

    /** The sensor is at, or near, the chainstay. */
    public static final int CHAINSTAY = 11;

    /** The sensor is at, or near, the rear wheel. */
    public static final int REAR_WHEEL = 12;

    /** The sensor is at, or near, the rear hub. */
    public static final int REAR_HUB = 13;

    /** The sensor is at, or near, the chest. */
    public static final int CHEST = 14;

    /** The sensor is at, or near, the spider. */
    public static final int SPIDER = 15;

    /** The sensor is at, or near, the chain ring. */
    public static final int CHAIN_RING = 16;

    /** The location is unknown. */
    public static final int UNKNOWN = 255; 

    /**
     * Returns the constant's own name for each listed code. Any other int is logged as unexpected
     * and gives "ERR" rather than throwing, so a new constant needs its own case here.
     */
    @NonNull
    public static String toString(@CruxSensorLocationEnum int cruxSensorLocation) {
        switch (cruxSensorLocation) {
            case OTHER:                 return "OTHER";
            case TOP_OF_SHOE:           return "TOP_OF_SHOE";
            case IN_SHOE:               return "IN_SHOE";
            case HIP:                   return "HIP";
            case FRONT_WHEEL:           return "FRONT_WHEEL";
            case LEFT_CRANK:            return "LEFT_CRANK";
            case RIGHT_CRANK:           return "RIGHT_CRANK";
            case LEFT_PEDAL:            return "LEFT_PEDAL";
            case RIGHT_PEDAL:           return "RIGHT_PEDAL";
            case FRONT_HUB:             return "FRONT_HUB";
            case REAR_DROPOUT:          return "REAR_DROPOUT";
            case CHAINSTAY:             return "CHAINSTAY";
            case REAR_WHEEL:            return "REAR_WHEEL";
            case REAR_HUB:              return "REAR_HUB";
            case CHEST:                 return "CHEST";
            case SPIDER:                return "SPIDER";
            case CHAIN_RING:            return "CHAIN_RING";
            case UNKNOWN:               return "UNKNOWN";
            default:
                Logger2.unexpectedCode(cruxSensorLocation);
                return "ERR";
        }
    }

    /**
     * SOURCE retention keeps this list for lint checks only; at runtime any int can still arrive.
     * A new constant must be added to this list as well as to the switch in toString.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            OTHER,
            TOP_OF_SHOE, IN_SHOE, HIP,
            FRONT_WHEEL, LEFT_CRANK, RIGHT_CRANK, LEFT_PEDAL, RIGHT_PEDAL, FRONT_HUB, REAR_DROPOUT, CHAINSTAY, REAR_WHEEL, REAR_HUB, CHEST, SPIDER, CHAIN_RING,
            UNKNOWN
    })
    public @interface CruxSensorLocationEnum {}
}
