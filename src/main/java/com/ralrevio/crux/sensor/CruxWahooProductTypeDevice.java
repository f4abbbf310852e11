package com.ralrevio.crux.sensor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAppType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * For Wahoo Product Type Devices only.
 */

public class CruxWahooProductTypeDevice {
    /**
     * Constants are not declared in numeric order, and several are in hex. A new value must be
     * checked against all of them for collisions.
     */
    public static final int APPLICATION = 0;
    public static final int KICKR = 1;
    public static final int STAGES_POWER = 2;
    public static final int RFLKT = 3;
    public static final int RPM_CADENCE = 6;
    public static final int TICKR = 7;
    public static final int TICKR_X = 8;
    public static final int RFLKT_PLUS = 9;
    public static final int TICKR_RUN = 10;
    public static final int BLUE_SC = 11;
    public static final int CAPSTONE = 13;

    // Elemnt products
    public static final int ELEMNT = 28;
    public static final int ELEMNT_MINI = 30;
    public static final int ELEMNT_BOLT = 31;
    public static final int ELEMNT_ROAM = 37;
    public static final int ELEMNT_RIVAL = 33;

    public static final int KICKR_BIKE = 32;

    // WiFi products
    public static final int WIFI_KICKR = 49;  // kickr
    public static final int WIFI_BIKE = 50; // WiFi kickr bike
    public static final int WIFI_SHIFT = 52; // kickr bike shift
    public static final int WIFI_TREAD = 51; // WiFi treadmill
    public static final int WIFI_MOVE = 56; // WiFi move

    public static final int DIRCON_ETHERNET = 42;

    public static final int KICKR_CLIMB = 34;
    public static final int TICKR_FIT = 35;
    public static final int KICKR_CORE = 40; // KICKR CORE Smart Trainer
    public static final int KICKR_MOVE = 55;
    public static final int KICKR_ROLLR = 46;
    public static final int POWER_PEDALS = 41;
    public static final int RPM_SPEED = 26;
    public static final int WAHOO_HEADWIND = 39;
    public static final int TREADMILL = 45;

    public static final int ELEMNT_GEN2_BOLT = 43;
    public static final int ELEMNT_GEN2_ROAM = 47;
    public static final int ELEMNT_CHARLIE = 48;
    public static final int ELEMNT_GEN3_ACE = 57;
    public static final int KICKR_BIKE_SHIFT = 44;
    public static final int MINI_GPS = 38;

    // kickr snap
    public static final int KICKR_SNAP = 0x10;
    // COREHF gymconnect
    public static final int COREHF_GYM_CONNECT = 0x11;
    // gym id
    public static final int GYM_ID = 0x12;
    // spinr
    public static final int SPINR_SC = 0x13;

    // gemsetST
    public static final int GEMSAFE_GEMSETST = 0x16;

    public static final int GEMSAFE = 0x17;

    // GEM CSafe Diagnostic
    public static final int GEM_CSAFE_DIAGNOSTIC = 0x1b;

    public static final int GEM_ASSAULT_AIR_BIKE = 0x1D;

    // Magellan phones
    public static final int MAGELLAN_ECHO = 0x0E;

    public static final int MAGELLAN_BOISE = 0x0F;
    // GEMNFC GEMSAFE
    public static final int GEMNFC_GEMSAFE = 36;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWahooProductTypeDeviceEnum {
    }

    /**
     * Converts a ProductType to the equivalent device type. A WiFi KICKR BIKE whose other ProductType is a
     * KICKR BIKE SHIFT maps to WIFI_SHIFT.
     *
     * @param associatedProductType the other ProductType of the device
     * @param productType           the ProductType to convert
     * @return the device type, or null if there is none
     */
    public static @Nullable
    Integer fromProductType(@NonNull ProductType associatedProductType, @NonNull ProductType productType) {
        // Only the WiFi bike depends on the associated type; every other product type ignores it
        // and uses the single-argument mapping.
        switch (productType) {
            case WAHOO_KICKR_BIKE_WIFI_ESP:
                if (associatedProductType == ProductType.WAHOO_KICKR_BIKE_SHIFT) {
                    return WIFI_SHIFT;
                } else {
                    return WIFI_BIKE;
                }
            default:
                return fromProductType(productType);
        }
    }

    /**
     * Converts a ProductType to the equivalent device type.
     *
     * @param productType the ProductType to convert
     * @return the device type, or null if there is none
     */
    public static @Nullable
    Integer fromProductType(@NonNull ProductType productType) {
        // Switching on a null enum throws NullPointerException, so productType must be non-null.
        switch (productType) {

            case WAHOO_KICKR_CORE:
                return KICKR_CORE;
            case WAHOO_KICKR:
                return KICKR;
            case WAHOO_KICKR_MOVE:
                return KICKR_MOVE;
            case WAHOO_RFLKT:
                return RFLKT;
            case WAHOO_HEADWIND:
                return WAHOO_HEADWIND;
            case WAHOO_RPM:
                return RPM_CADENCE;
            case WAHOO_RPM_SPEED:
                return RPM_SPEED;
            case WAHOO_TICKR:
                return TICKR;
            case WAHOO_TICKR_X:
                return TICKR_X;
            case WAHOO_RFLKT_PLUS:
                return RFLKT_PLUS;
            case WAHOO_TICKR_RUN:
                return TICKR_RUN;
            case WAHOO_BLUESC:
                return BLUE_SC;
            case MAGELLAN_ECHO:
                return MAGELLAN_ECHO;
            case MAGELLAN_BOISE:
                return MAGELLAN_BOISE;
            case WAHOO_KICKR_SNAP:
                return KICKR_SNAP;

            // Elemnt products
            case WAHOO_ELEMNT:
                return ELEMNT;
            case WAHOO_ELEMNT_ROAM:
                return ELEMNT_ROAM;
            case WAHOO_ELEMNT_BOLT:
                return ELEMNT_BOLT;
            case WAHOO_ELEMNT_MINI:
                return ELEMNT_MINI;
            case WAHOO_ELEMNT_RIVAL:
                return ELEMNT_RIVAL;

            case WAHOO_TREADMILL:
                return TREADMILL;

            case WAHOO_KICKR_BIKE:
                return KICKR_BIKE;
            case WAHOO_KICKR_BIKE_SHIFT:
                return KICKR_BIKE_SHIFT;
            case WAHOO_KICKR_CLIMB:
                return KICKR_CLIMB;
            case WAHOO_KICKR_ROLLR:
                return KICKR_ROLLR;
            case WAHOO_TICKR_FIT:
                return TICKR_FIT;
            // Both pedal sides map to the same device type, so that mapping cannot be reversed to
            // a side.
            case WAHOO_POWER_PEDALS_LEFT:
                return POWER_PEDALS;
            case WAHOO_POWER_PEDALS_RIGHT:
                return POWER_PEDALS;
            case WAHOO_DIRCON_ETHERNET:
                return DIRCON_ETHERNET;

                // WiFi
            case WAHOO_KICKR_WIFI_ESP:
                return WIFI_KICKR;
            case WAHOO_KICKR_BIKE_WIFI_ESP:
                return WIFI_BIKE;
            case WAHOO_TREAD_WIFI_ESP:
                return WIFI_TREAD;
            case WAHOO_KICKR_MOVE_ESP:
                return WIFI_MOVE;
        }
        // Product types without a case return null, so callers must handle null.
        return null;
    }

    /**
     * App types ROAM_1_1 and ROAM_2 both give ELEMNT_GEN2_ROAM. Unknown values are logged and
     * return APPLICATION (0). ELEMNT_GEN2_BOLT, ELEMNT_GEN2_ROAM and ELEMNT_GEN3_ACE are reached
     * only through this method and fromBoltType, never from a ProductType.
     */
    public static int fromBoltAppType(int appType) {
        switch (appType) {
            case CruxBoltAppType_.CruxBoltAppType.ELEMNT:
                return ELEMNT;
            case CruxBoltAppType_.CruxBoltAppType.BOLT:
                return ELEMNT_BOLT;
            case CruxBoltAppType_.CruxBoltAppType.ROAM:
                return ELEMNT_ROAM;
            case CruxBoltAppType_.CruxBoltAppType.BOLT_2:
                return ELEMNT_GEN2_BOLT;
            case CruxBoltAppType_.CruxBoltAppType.ROAM_1_1:
            case CruxBoltAppType_.CruxBoltAppType.ROAM_2:
                return ELEMNT_GEN2_ROAM;
            case CruxBoltAppType_.CruxBoltAppType.ACE:
                return ELEMNT_GEN3_ACE;

            default:
                Logger2.unexpected("fromBoltappType unhandled", appType);
                return APPLICATION;
        }
    }

    /**
     * This numbering differs from fromBoltAppType: code 2 is MINI here, giving ELEMNT_MINI, but ROAM
     * there, giving ELEMNT_ROAM. Both ROAM and ROAM_1_1 give ELEMNT_ROAM, and unknown values are
     * logged and return APPLICATION.
     */
    public static int fromBoltType(int boltType) {
        switch (boltType) {
            case CruxBoltType.ELEMNT:
                return ELEMNT;
            case CruxBoltType.MINI:
                return ELEMNT_MINI;
            case CruxBoltType.RIVAL:
                return ELEMNT_RIVAL;
            case CruxBoltType.BOLT:
                return ELEMNT_BOLT;
            case CruxBoltType.ROAM:
                return ELEMNT_ROAM;
            case CruxBoltType.ROAM_1_1:
                return ELEMNT_ROAM;
            case CruxBoltType.BOLT_2:
                return ELEMNT_GEN2_BOLT;
            case CruxBoltType.ROAM_2:
                return ELEMNT_GEN2_ROAM;
            case CruxBoltType.ACE:
                return ELEMNT_GEN3_ACE;
            default:
                Logger2.unexpected("fromBoltType unhandled", boltType);
                return APPLICATION;
        }
    }
}
