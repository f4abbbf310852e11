package com.ralrevio.crux.fit;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Device types for standard ANT+ devices.
 */
public class CruxFitAntPlusDeviceType {

    /**
     * Sentinel for an unknown or unset device type; it sits outside the ranges the real types use.
     */
    public final static int INVALID = 0xFF;

    /**
     * All codes fit in one unsigned byte, and each value must stay distinct, or two constants
     * would alias under the IntDef below.
     */
    public final static int ANTFS = 0x01;          // ANT-FS: Generic ANT FS Device (mobile phone, tablet PC, watch, etc.) or a router.
    public final static int BIKE_POWER = 0x0B;     // Power meter
    public final static int ENVIRONMENT_SENSOR_LEGACY = 0x0C;  // Environment sensor, legacy data format
    public final static int MULTI_SPORT_SPEED_DISTANCE = 0x0F; // Multi-sport speed/distance device (cycling, running, fitness equipment, ?) 
    public final static int CONTROL = 0x10;        // Hub based control device (single Hub button being easy to support)
    public final static int FITNESS_EQUIPMENT = 0x11;      // Fitness Equipment controlled by the Heart Rate monitor.
    public final static int BLOOD_PRESSURE = 0x12; // Blood pressure monitor
    public final static int GEOCACHE_NODE = 0x13;  // Infrared tag, could be used by Trekbuddy to tag locations of interest
    public final static int LIGHT_ELECTRIC_VEHICLE = 0x14; // ANT+ Standard
    public final static int ACTIVITY_MONITOR = 0x15;   // Daily Activity Monitor: steps, and similar data
    public final static int CONTINUOUS_GLUCOSE_MONITOR = 0x17; // blood glucose monitor that reports an estimate of the blood glucose level every 5 min.
    public final static int ENV_SENSOR = 0x19;     // Environment sensor, new data format
    public final static int RACQUET = 0x1A;            // Racquet (tennis, racquetball, and squash sports)
    public final static int CONTROL_HUB = 0x1B;        // The control hub has more information available and has a graphical display - for our bike or the TacX trainer
    public final static int PRESSURE_SENSOR_ARRAY = 0x1C;
    /**
     * various kinds of Muscle Oxygen sensors.
     */
    public final static int MUSCLE_OXYGEN = 0x1F;

    public final static int SHIFTING = 0x22;           // Shifting device
    public final static int BIKE_LIGHT_MAIN = 0x23;    // Bicycle Light device that controls other lights paired to it.
    public final static int BIKE_LIGHT_SHARED = 0x24;  // Bicycle light that is connected with main bicycle light
    public final static int EXD = 0x26;
    public final static int BIKE_RADAR = 0x28; // Radar device.  Radars may behave differently than other devices (they often do not respond to Channel IDs, regardless of the search mode specified), so we might have to write Radar-specific code to connect to them

    /**
     * Electronic dropper seatpost or similar, like "rideGoldenSpike"
     */
    public final static int DROPPER_SEATPOST = 0x73;
    /**
     * Electronic suspension tech from Fox: "Live Valve"
     */
    public final static int SUSPENSION = 0x74;

    /**
     * Declaration order is not numeric: WEIGHT_SCALE and HEART_RATE sort before these, so don't
     * rely on neighbours when picking a new code.
     */
    public final static int BIKE_SPEED_CADENCE = 0x79;         // Combined Speed and Cadence
    public final static int BIKE_CADENCE = 0x7A;               // Cadence only sensor; either stand-alone or on a combined sensor.
    public final static int BIKE_SPEED = 0x7B;                 // Speed only sensor; either stand-alone or on a combined sensor.
    public final static int STRIDE_SPEED_DISTANCE = 0x7C;      // Shoe-based device used to measure running speed and distance. Once you’ve performed a short calibration and entered your height, it can measure your speed and distance to a reasonable degree of accuracy without using GPS.
    public final static int WEIGHT_SCALE = 0x77;               // A weight scale used to transmit observed weight (in kg) and bmi (when user height is known)
    public final static int HEART_RATE = 0x78;                 // Generic standard heart rate monitor used to transmit raw HR and HRV

    /**
     * These three codes sit among the standard ones, so check for clashes before adding any new
     * type.
     */
    public final static int TYRE_PRESSURE = 0x30;              // NOT listed in the ANT+ specs
    public final static int CORE_TEMP = 0x7F;                  // NOT listed in the ANT+ specs
    public final static int STRYD = 0xFB;                      // NOT listed in the ANT+ specs

    /**
     * SOURCE retention makes this a lint-only check with nothing enforced at runtime. Every
     * constant above must also be listed here, or lint flags valid uses of it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
            {INVALID,
                    ANTFS, BIKE_POWER, ENVIRONMENT_SENSOR_LEGACY, MULTI_SPORT_SPEED_DISTANCE, CONTROL, FITNESS_EQUIPMENT,
                    BLOOD_PRESSURE, GEOCACHE_NODE, LIGHT_ELECTRIC_VEHICLE, ACTIVITY_MONITOR, CONTINUOUS_GLUCOSE_MONITOR,
                    ENV_SENSOR, RACQUET, CONTROL_HUB, PRESSURE_SENSOR_ARRAY, MUSCLE_OXYGEN, SHIFTING, BIKE_LIGHT_MAIN,
                    BIKE_LIGHT_SHARED, EXD, BIKE_RADAR, DROPPER_SEATPOST, SUSPENSION,
                    BIKE_SPEED_CADENCE, BIKE_CADENCE, BIKE_SPEED, STRIDE_SPEED_DISTANCE, WEIGHT_SCALE, HEART_RATE,
                    STRYD, TYRE_PRESSURE, CORE_TEMP
            })
    public @interface CruxFitAntPlusDeviceTypeEnum {}
}
