/*
 * Holds the product-type codes as int constants, grouped by a lint-only IntDef annotation; the
 * class has no methods and no state. Its numbering is separate from the app-type constants.
 * ELEMNT_BOLT is 31 here but 1 there, and ELEMNT is 28 here but 0 there. A value taken from one
 * set must therefore not be read using the other set's constants.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class CruxWahooProductType {
    /**
     * Codes 0 to 65 are assigned without gaps, and each has a matching entry in the IntDef list,
     * in the same order.
     */
    public static final int APPLICATION = 0;
    public static final int KICKR = 1;
    public static final int STAGES_POWER = 2;
    public static final int RFLKT = 3;
    public static final int POD = 4;
    public static final int POD_PEDOMETER = 5;
    public static final int POD_CADENCE = 6;
    public static final int TICKR = 7;
    public static final int TICKR_X = 8;
    public static final int RFLKT_PLUS = 9;
    public static final int TICKR_RUN = 10;
    public static final int BLUE_SC = 11;
    public static final int HIVE_PEDOMETER = 12;
    public static final int CAPSTONE = 13;
    public static final int ECHO = 14;
    public static final int BOISE = 15;
    public static final int KICKR_SNAP = 16;
    public static final int COREHF_GYM_CONNECT = 17;
    public static final int GYM_ID = 18;
    public static final int SPINR_SC = 19;
    public static final int KICKR_DESK = 20;
    public static final int GEMSRB0101_DEPRECATED_OCT2015 = 21;
    public static final int GEMSAFE_GEMSETST = 22;
    public static final int GEMSAFE = 23;
    public static final int GEM_RETROFIT = 24;
    public static final int GEM_GYMCONNECT_HCI = 25;
    public static final int CYCLE_HUB_SPEED = 26;
    public static final int GEM_CSAFE_DIAGNOSTIC = 27;
    public static final int ELEMNT = 28;
    public static final int GEM_ASSAULT_AIR_BIKE = 29;
    public static final int ELEMNT_MINI = 30;
    public static final int ELEMNT_BOLT = 31;
    public static final int KICKR_BIKE = 32;
    public static final int ELEMNT_RIVAL = 33;
    public static final int KICKR_CLIMB = 34;
    public static final int TICKR_FIT = 35;
    public static final int GEMNFC_GEMSAFE = 36;
    public static final int ELEMNT_ROAM = 37;
    public static final int ELEMNT_MINI_GPS = 38;
    public static final int KICKR_HEADWIND = 39;
    public static final int KICKR_CORE = 40;
    public static final int POWER_PEDAL = 41;
    public static final int DIRCON_ETHERNET = 42;
    public static final int ELEMNT_BOLT2 = 43;
    public static final int KICKR_BIKE_SHIFT = 44;
    public static final int KICKR_RUN = 45;
    public static final int KICKR_ROLLR = 46;
    public static final int ELEMNT_ROAM2 = 47;
    public static final int ELEMNT_CHARLIE = 48;
    public static final int WIFI_KICKR = 49;
    public static final int WIFI_BIKE = 50;
    public static final int WIFI_KICKR_RUN = 51;
    public static final int WIFI_SHIFT = 52;
    public static final int ROAD_LIGHT = 53;
    public static final int RADAR = 54;
    public static final int KICKR_MOVE = 55;
    public static final int WIFI_MOVE = 56;
    public static final int ELEMNT_ACE = 57;
    public static final int TRACKR_HR = 58;
    public static final int KICKR_BIKE_MOVE = 59;
    public static final int TRACKR_SPEED = 60;
    public static final int TRACKR_CADENCE = 61;
    public static final int KICKR_LATTE = 62;
    public static final int ELEMNT_ROAM3 = 63;
    public static final int ELEMNT_BOLT3 = 64;
    public static final int KICKR_CORE_WIFI = 65;

    /**
     * After 65 the numbering jumps to a second block that runs from 501 to 506. Code that iterates
     * over these values or checks their range cannot assume one contiguous span.
     */
    public static final int SPEEDPLAY_NANO = 501;
    public static final int SPEEDPLAY_ZERO = 502;
    public static final int SPEEDPLAY_COMP = 503;
    public static final int SPEEDPLAY_AERO = 504;
    public static final int RIGHT_SIDE_NON_POWER = 505;     // Speedplay right side pedals which are not power capable
    public static final int KICKR_STEER = 506;
    /**
     * This is a single value far outside both blocks, and it is listed in the IntDef like the
     * rest.
     */
    public static final int EWI_BIKE_SHIFT_EOL_FIXTURE = 60001;
    /**
     * UNKNOWN is the largest code here, unlike the app-type list, where UNKNOWN is 14 in the
     * middle of its range.
     */
    public static final int UNKNOWN = 65535;

    /**
     * SOURCE retention means lint checks annotated parameters against this list only at build
     * time; any int can still be stored or passed at run time. A constant declared above but
     * missing from this list would be flagged wherever it is passed to an annotated parameter.
     */
    @IntDef({APPLICATION, KICKR, STAGES_POWER, RFLKT, POD, POD_PEDOMETER, POD_CADENCE, TICKR, TICKR_X, RFLKT_PLUS, TICKR_RUN, BLUE_SC,
            HIVE_PEDOMETER, CAPSTONE, ECHO, BOISE, KICKR_SNAP, COREHF_GYM_CONNECT, GYM_ID, SPINR_SC, KICKR_DESK,
            GEMSRB0101_DEPRECATED_OCT2015, GEMSAFE_GEMSETST, GEMSAFE, GEM_RETROFIT, GEM_GYMCONNECT_HCI, CYCLE_HUB_SPEED, GEM_CSAFE_DIAGNOSTIC,
            ELEMNT, GEM_ASSAULT_AIR_BIKE, ELEMNT_MINI, ELEMNT_BOLT, KICKR_BIKE, ELEMNT_RIVAL, KICKR_CLIMB, TICKR_FIT,
            GEMNFC_GEMSAFE, ELEMNT_ROAM, ELEMNT_MINI_GPS, KICKR_HEADWIND, KICKR_CORE, POWER_PEDAL, DIRCON_ETHERNET,
            ELEMNT_BOLT2, KICKR_BIKE_SHIFT, KICKR_RUN, KICKR_ROLLR, ELEMNT_ROAM2, ELEMNT_CHARLIE, WIFI_KICKR, WIFI_BIKE,
            WIFI_KICKR_RUN, WIFI_SHIFT, ROAD_LIGHT, RADAR, KICKR_MOVE, WIFI_MOVE, ELEMNT_ACE, TRACKR_HR,
            KICKR_BIKE_MOVE, TRACKR_SPEED, TRACKR_CADENCE, KICKR_LATTE, ELEMNT_ROAM3, ELEMNT_BOLT3, KICKR_CORE_WIFI,
            SPEEDPLAY_NANO, SPEEDPLAY_ZERO, SPEEDPLAY_COMP, SPEEDPLAY_AERO, RIGHT_SIDE_NON_POWER, KICKR_STEER, EWI_BIKE_SHIFT_EOL_FIXTURE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWahooProductTypeEnum {
    }
}
