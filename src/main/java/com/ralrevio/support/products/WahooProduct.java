package com.ralrevio.support.products;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Each product has a numeric code. Values between the listed codes, such as 0x0004, have no
 * constant.
 */
public enum WahooProduct {

    APPLICATION(0x0000),
    KICKR(0x0001),
    STAGES_POWER(0x0002),
    RFLKT(0x0003),
    POD_CADENCE(0x0006),
    TICKR(0x0007),      // TICKR  0x00000007
    TICKR_X(0x0008), // TICKR X 0x00000008
    RFLKTPLUS(0x0009), // REFLKT Plus   0x00000009
    TICKR_RUN(0x000a), // TICKR Run     0x0000000a
    BLUE_SC(0x000b),        // BlueSC  0x0000000b
    CAPSTONE(0x000d), // Capstone      0x0000000d
    ECHO(0x000e),           // Echo 0x0000000e
    BOISE(0x000f),          // Boise         0x0000000f
    KICKR_SNAP(0x0010),    // KICKR SNAP    0x00000010
    COREHF_GYM_CONNECT(0x0011),      // GymConnect        0x00000011
    GYM_ID(0x0012),         // GymID              0x00000012
    SPINR_SC(0x0013),       // SPINRSC            0x00000013
    GEMSAFE_GEMSETST(0x0016),      // GEMSAFE GEMSETST   0x00000016
    GEMSAFE(0x0017),        // GEMSAFE    0x00000017
    CYCLE_HUB_SPEED(0x001a),    // CYCLE HUB SPEED    0x0000001a
    GEM_CSAFE_DIAGNOSTIC(0x001b), // GEM CSAFE DIAGNOSTIC 0x0000001b
    ELEMNT(0x001c),         // ELEMNT                         0x0000001c
    GEM_ASSAULT_AIR_BIKE(0x001d),  // GEM Assault Air Bike                    0x0000001d
    ELEMNT_MINI(0x001e), // ELEMNT MINI                         0x0000001e
    ELEMNT_BOLT(0x001f),    // ELEMNTBOLT                         0x0000001f
    KICKR_BIKE(0x0020),    // KICKR BIKE                         0x00000020
    ELEMNT_RIVAL(0x0021); // ELEMNT RIVAL                       0x00000021

    private final int code;

    WahooProduct(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static WahooProduct fromProductType(@NonNull ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR:
                return KICKR;
            case STAGES_POWER:
                return STAGES_POWER;
            case WAHOO_RFLKT:
                return RFLKT;
            case WAHOO_TICKR_FIT:
            case WAHOO_TICKR:
                return TICKR;
            case WAHOO_TICKR_X:
                return TICKR_X;
            case WAHOO_RFLKT_PLUS:
                return RFLKTPLUS;
            case WAHOO_TICKR_RUN:
                return TICKR_RUN;
            case WAHOO_BLUESC:
                return BLUE_SC;
            case MAGELLAN_ECHO:
                return ECHO;
            case MAGELLAN_BOISE:
                return BOISE;
            case WAHOO_KICKR_SNAP:
                return KICKR_SNAP;
            case WAHOO_ELEMNT:
                return ELEMNT;
            case WAHOO_ELEMNT_RIVAL:
                return ELEMNT_RIVAL;
        }
        return null;
    }

}
