/*
 * Defines the integer opcode constants 0 through 46 and turns them into readable names. The
 * constants are plain ints rather than a Java enum. The CruxBoltCharConfigOpcodesEnum annotation
 * lets lint flag ints outside the list at compile time, and toString maps each value back to its
 * constant name for logging. A new opcode needs three matching edits: a constant, an entry in the
 * IntDef list and a case in the switch. Without them, lint rejects the value or it prints as
 * UNKNOWN_ plus its number.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharConfigOpcodes {

    /**
     * Values are contiguous from 0 to 46 with no gaps or duplicates. The switch in toString relies
     * on them being distinct, since duplicate case labels would not compile.
     */
    public final static int COMPANION  = 0;
    public final static int BOLT  = 1;
    public final static int SENSOR  = 2;
    /**
     * Several opcodes come in families that share a base name and sit at consecutive values, such
     * as the SEND_DISPLAY_REQ trio at 3, 4 and 5. ROUTE_INFO_REQ, PLAN_ID_REQ and
     * SEND_CRUX_BOLT_PREFS_V2 follow the same pattern.
     */
    public final static int SEND_DISPLAY_REQ  = 3;
    public final static int SEND_DISPLAY_REQ_LAST  = 4;
    public final static int SEND_DISPLAY_REQ_RESPONSE  = 5;
    public final static int GET_DISPLAY  = 6;
    public final static int RESET_DISPLAY  = 7;
    /**
     * UNKNOWN_OP_CODE is an ordinary listed value, so toString(8) returns "UNKNOWN_OP_CODE". That
     * differs from the "UNKNOWN_<n>" text produced for values outside the list.
     */
    public final static int UNKNOWN_OP_CODE  = 8;
    public final static int SEND_UPGRADE_ACTION  = 9;
    public final static int GET_PARTITION_INFO  = 10;
    public final static int MAP_CFG  = 11;
    public final static int MAP_PACK_STATUS  = 12;
    public final static int ROUTE_INFO_REQ  = 13;
    public final static int ROUTE_INFO_REQ_LAST  = 14;
    public final static int ROUTE_INFO_REQ_RESPONSE  = 15;
    public final static int GET_ROUTE_INFO_REQ  = 16;
    public final static int PLAN_ID_REQ  = 17;
    public final static int PLAN_ID_REQ_LAST  = 18;
    public final static int PLAN_ID_REQ_RESPONSE  = 19;
    public final static int GET_PLAN_ID_REQ  = 20;
    /**
     * Most opcodes from 21 on carry a _V2 suffix, interleaved with unsuffixed ones such as
     * PRODUCTION_TEST at 28 and WAKEUP_HINT at 36.
     */
    public final static int SEND_CRUX_BOLT_PREFS_V2  = 21;
    public final static int SEND_CRUX_BOLT_PREFS_V2_LAST  = 22;
    public final static int SEND_CRUX_BOLT_PREFS_V2_RSP  = 23;
    public final static int GET_ALL_BOLT_OWNED_CFG_V2  = 24;
    public final static int GET_SENSOR_CFG_V2  = 25;
    public final static int GET_POIS_V2  = 26;
    public final static int GET_ROUTES_V2  = 27;
    public final static int PRODUCTION_TEST  = 28;
    public final static int WSM_CONNECTION  = 29;
    public final static int PHY_UPDATE  = 30;
    public final static int GET_PLANS_V2  = 31;
    public final static int REQ_REMOTE_PLAN_SYNC_EVENT  = 32;
    public final static int GET_POWER_ZONE_CFGS_V2  = 33;
    public final static int REQ_REMOTE_ROUTE_SYNC_EVENT  = 34;
    public final static int GET_BIKING_PROFILES_V2  = 35;
    public final static int WAKEUP_HINT  = 36;
    public final static int GET_FITNESS_APPS_V2  = 37;
    public final static int GET_WORKOUT_PROFILES_V2  = 38;
    public final static int GET_HEARTRATE_ZONE_CFGS_V2  = 39;
    /**
     * MAP_TILE_PACKS and MAP_TILE_PACKS_LAST form another base-name pair at 40 and 41.
     */
    public final static int MAP_TILE_PACKS  = 40;
    public final static int MAP_TILE_PACKS_LAST  = 41;
    public final static int GET_SEGMENTS_V2  = 42;
    public final static int GET_WORKOUTS_V2  = 43;
    public final static int GET_ALERTS_V2  = 44;
    public final static int GET_FITNESS_PROFILES_V2  = 45;
    public final static int GET_SAVED_LOCATIONS_V2  = 46;

    /**
     * SOURCE retention means the annotation is dropped after compilation, so nothing checks at run
     * time that an int passed to toString is one of these values.
     */
    @IntDef({ COMPANION, BOLT, SENSOR, SEND_DISPLAY_REQ, SEND_DISPLAY_REQ_LAST, SEND_DISPLAY_REQ_RESPONSE, GET_DISPLAY, RESET_DISPLAY, UNKNOWN_OP_CODE, SEND_UPGRADE_ACTION, GET_PARTITION_INFO, MAP_CFG, MAP_PACK_STATUS, ROUTE_INFO_REQ, ROUTE_INFO_REQ_LAST, ROUTE_INFO_REQ_RESPONSE, GET_ROUTE_INFO_REQ, PLAN_ID_REQ, PLAN_ID_REQ_LAST, PLAN_ID_REQ_RESPONSE, GET_PLAN_ID_REQ, SEND_CRUX_BOLT_PREFS_V2, SEND_CRUX_BOLT_PREFS_V2_LAST, SEND_CRUX_BOLT_PREFS_V2_RSP, GET_ALL_BOLT_OWNED_CFG_V2, GET_SENSOR_CFG_V2, GET_POIS_V2, GET_ROUTES_V2, PRODUCTION_TEST, WSM_CONNECTION, PHY_UPDATE, GET_PLANS_V2, REQ_REMOTE_PLAN_SYNC_EVENT, GET_POWER_ZONE_CFGS_V2, REQ_REMOTE_ROUTE_SYNC_EVENT, GET_BIKING_PROFILES_V2, WAKEUP_HINT, GET_FITNESS_APPS_V2, GET_WORKOUT_PROFILES_V2, GET_HEARTRATE_ZONE_CFGS_V2, MAP_TILE_PACKS, MAP_TILE_PACKS_LAST, GET_SEGMENTS_V2, GET_WORKOUTS_V2, GET_ALERTS_V2, GET_FITNESS_PROFILES_V2, GET_SAVED_LOCATIONS_V2 })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltCharConfigOpcodesEnum {
    }

    /**
     * Returns the constant's own name for every listed opcode, so log text matches the identifier
     * in this file.
     */
    @NonNull
    public static String toString(@CruxBoltCharConfigOpcodesEnum int opcode) {
        switch (opcode) {
            case COMPANION: return "COMPANION";
            case BOLT: return "BOLT";
            case SENSOR: return "SENSOR";
            case SEND_DISPLAY_REQ: return "SEND_DISPLAY_REQ";
            case SEND_DISPLAY_REQ_LAST: return "SEND_DISPLAY_REQ_LAST";
            case SEND_DISPLAY_REQ_RESPONSE: return "SEND_DISPLAY_REQ_RESPONSE";
            case GET_DISPLAY: return "GET_DISPLAY";
            case RESET_DISPLAY: return "RESET_DISPLAY";
            case UNKNOWN_OP_CODE: return "UNKNOWN_OP_CODE";
            case SEND_UPGRADE_ACTION: return "SEND_UPGRADE_ACTION";
            case GET_PARTITION_INFO: return "GET_PARTITION_INFO";
            case MAP_CFG: return "MAP_CFG";
            case MAP_PACK_STATUS: return "MAP_PACK_STATUS";
            case ROUTE_INFO_REQ: return "ROUTE_INFO_REQ";
            case ROUTE_INFO_REQ_LAST: return "ROUTE_INFO_REQ_LAST";
            case ROUTE_INFO_REQ_RESPONSE: return "ROUTE_INFO_REQ_RESPONSE";
            case GET_ROUTE_INFO_REQ: return "GET_ROUTE_INFO_REQ";
            case PLAN_ID_REQ: return "PLAN_ID_REQ";
            case PLAN_ID_REQ_LAST: return "PLAN_ID_REQ_LAST";
            case PLAN_ID_REQ_RESPONSE: return "PLAN_ID_REQ_RESPONSE";
            case GET_PLAN_ID_REQ: return "GET_PLAN_ID_REQ";
            case SEND_CRUX_BOLT_PREFS_V2: return "SEND_CRUX_BOLT_PREFS_V2";
            case SEND_CRUX_BOLT_PREFS_V2_LAST: return "SEND_CRUX_BOLT_PREFS_V2_LAST";
            case SEND_CRUX_BOLT_PREFS_V2_RSP: return "SEND_CRUX_BOLT_PREFS_V2_RSP";
            case GET_ALL_BOLT_OWNED_CFG_V2: return "GET_ALL_BOLT_OWNED_CFG_V2";
            case GET_SENSOR_CFG_V2: return "GET_SENSOR_CFG_V2";
            case GET_POIS_V2: return "GET_POIS_V2";
            case GET_ROUTES_V2: return "GET_ROUTES_V2";
            case PRODUCTION_TEST: return "PRODUCTION_TEST";
            case WSM_CONNECTION: return "WSM_CONNECTION";
            case PHY_UPDATE: return "PHY_UPDATE";
            case GET_PLANS_V2: return "GET_PLANS_V2";
            case REQ_REMOTE_PLAN_SYNC_EVENT: return "REQ_REMOTE_PLAN_SYNC_EVENT";
            case GET_POWER_ZONE_CFGS_V2: return "GET_POWER_ZONE_CFGS_V2";
            case REQ_REMOTE_ROUTE_SYNC_EVENT: return "REQ_REMOTE_ROUTE_SYNC_EVENT";
            case GET_BIKING_PROFILES_V2: return "GET_BIKING_PROFILES_V2";
            case WAKEUP_HINT: return "WAKEUP_HINT";
            case GET_FITNESS_APPS_V2: return "GET_FITNESS_APPS_V2";
            case GET_WORKOUT_PROFILES_V2: return "GET_WORKOUT_PROFILES_V2";
            case GET_HEARTRATE_ZONE_CFGS_V2: return "GET_HEARTRATE_ZONE_CFGS_V2";
            case MAP_TILE_PACKS: return "MAP_TILE_PACKS";
            case MAP_TILE_PACKS_LAST: return "MAP_TILE_PACKS_LAST";
            case GET_SEGMENTS_V2: return "GET_SEGMENTS_V2";
            case GET_WORKOUTS_V2: return "GET_WORKOUTS_V2";
            case GET_ALERTS_V2: return "GET_ALERTS_V2";
            case GET_FITNESS_PROFILES_V2: return "GET_FITNESS_PROFILES_V2";
            case GET_SAVED_LOCATIONS_V2: return "GET_SAVED_LOCATIONS_V2";
        }
        // Reached for any value with no case, including negatives. For example, 47 yields
        // "UNKNOWN_47" and -1 yields "UNKNOWN_-1", so the method never returns null.
        return "UNKNOWN_" + opcode;
    }
}
