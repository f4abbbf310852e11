/*
 * Groups the int constants of the Bolt configuration protocol, namely packet types, partition
 * types, map actions and tile pack states, as nested classes, each with a source-only annotation
 * for marking int parameters. Three native calls return debug names as UTF-8 bytes, and the
 * matching String helpers decode them, returning an empty string when the bytes are null or
 * decoding throws. The static toString methods of the map classes go through those helpers.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltCfg {

    /**
     * Converts the native UTF-8 debug name of a map action to a String; null bytes give an empty
     * string, and any exception is printed and also gives an empty string, so callers never get
     * null.
     */
    public static String crux_bolt_map_action_get_debug_str(int mapAction) {
        try {
            byte[] utf8 = crux_bolt_map_action_get_debug_str_as_bytes(mapAction);
            if (utf8 == null)
                return "";

            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same decoding as the map action helper, for tile pack sync state values.
     */
    public static String crux_bolt_map_tile_pack_sync_state_get_debug_str(int mapTilePackSyncState) {
        try {
            byte[] utf8 = crux_bolt_map_tile_pack_sync_state_get_debug_str_as_bytes(mapTilePackSyncState);
            if (utf8 == null)
                return "";

            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same decoding again, for tile pack state values, including the request values 100 and 101.
     */
    public static String crux_bolt_map_tile_pack_state_get_debug_str(int mapTilePackState) {
        try {
            byte[] utf8 = crux_bolt_map_tile_pack_state_get_debug_str_as_bytes(mapTilePackState);
            if (utf8 == null)
                return "";

            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Raw byte forms behind the helpers above; a null result is treated there as no name.
     */
    public static native byte[] crux_bolt_map_action_get_debug_str_as_bytes(int map_action);
    public static native byte[] crux_bolt_map_tile_pack_sync_state_get_debug_str_as_bytes(int map_tile_pack_sync_state);
    public static native byte[] crux_bolt_map_tile_pack_state_get_debug_str_as_bytes(int map_tile_pack_state);

    public static class CruxBoltPartitionType {
        public static final int APP_DATA_DIR = 0x01;
        public static final int MAPS_DIR     = 0x02;
        /**
         * SOURCE retention keeps the annotation out of the class files, so it only documents or
         * lets tools check int parameters and has no runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPartitionTypeEnum {}
    }

    /**
     * Packet type codes, contiguous from 0x00 to 0x14, with UNKNOWN kept apart at 0xff.
     */
    public static class CruxCodecBtleBoltCfgPacketType {

        public static final int INVALID_OPCODE_RSP           = 0x00; // Unknown request at offset 1
        public static final int SEND_PREFS                   = 0x01;
        public static final int SEND_GET_ALL_BOLT_CFG        = 0x02;
        public static final int SEND_GET_SELECTED_ROUTE      = 0x03;
        public static final int SEND_GET_SELECTED_PLAN       = 0x04;
        public static final int SEND_MAP_ACTION_REQ          = 0x05;
        public static final int SEND_GET_ALL_SENSOR_CFG      = 0x06;
        public static final int SEND_PLAN_ID                 = 0x07;
        public static final int SEND_ROUTE_INFO              = 0x08;
        public static final int SEND_GET_ALL_BOLT_CFG_RSP    = 0x09; // Bulk configuration sent from Bolt up to client
        public static final int SELECT_ROUTE_RSP             = 0x0a;
        public static final int SELECT_PLAN_RSP              = 0x0b;
        public static final int SEND_GET_TABLE_REQ           = 0x0c; // Send a request for a table
        public static final int SEND_GET_TABLE_RSP           = 0x0d; // Response to a table request
        public static final int SEND_MAP_ACTION_RSP          = 0x0e; // Got a map pack action response
        public static final int SEND_MAP_TILE_PACK_EVENT     = 0x0f; // Got a map pack event
        public static final int SEND_GET_PARTITION_INFO_REQ  = 0x10; // Send a request for partition info
        public static final int SEND_GET_PARTITION_INFO_RSP  = 0x11; // Got partition info from Bolt

        public static final int SEND_MAP_TILE_PACKS_EVENT    = 0x12; // Got a set of tile pack IDs with their status

        public static final int SEND_UPGRADE_ACTION_REQ      = 0x13;
        public static final int SEND_UPGRADE_ACTION_RSP      = 0x14;

        /**
         * 0xff sits well above the used range, so new codes can follow 0x14 without clashing with
         * it.
         */
        public static final int UNKNOWN                      = 0xff;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCodecBtleBoltCfgPacketTypeEnum {}
    }

    /**
     * Sync states of a tile pack, 0 to 2; toString gives their native debug name.
     */
    public static class CruxBoltMapTilePackSyncState {
        public static final int NOT_SYNCED       = 0;
        public static final int SYNC_IN_PROGRESS = 1;
        public static final int SYNCED           = 2;
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltMapTilePackSyncStateEnum {}

        //=============================================================================
        // CruxBoltMapTilePackSyncState
        //=============================================================================

        public static String toString(int syncState) {
            // This static toString(int) overloads rather than overrides Object.toString, so it is
            // called on the class with a value.
            String str = crux_bolt_map_tile_pack_sync_state_get_debug_str(syncState);
            return str == null ? "NULL" : str;
        }
    }

    public static class CruxBoltMapTilePackState {
        public static final int NONE    = 0;
        public static final int SAVED   = 1;
        public static final int FAILED  = 2;
        public static final int DOWNLOADING  = 3;
        public static final int QUEUED  = 4;
        public static final int LOADING = 5;

        // Values commonly sent from the app up to the sensor
        public static final int REQUESTED_DOWNLOAD = 100;
        /**
         * Request values start at 100, leaving 6 to 99 unused, so stored states and requests stay
         * distinct.
         */
        public static final int REQUESTED_DELETE   = 101;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltMapTilePackStateEnum {}

        //=============================================================================
        // CruxBoltMapTilePackState
        //=============================================================================

        public static String toString( int state) {
            // Uses the tile pack state helper, which returns an empty string rather than null when
            // no name comes back.
            String str = crux_bolt_map_tile_pack_state_get_debug_str(state);
            return str == null ? "NULL" : str;
        }
    }

    /**
     * Map action codes 0 to 6, named by crux_bolt_map_action_get_debug_str.
     */
    public static class CruxBoltMapAction {
        public static final int GET_ALL_STATUSES      = 0;
        public static final int FINISHED_GET_ALL_STATUSES     = 1;
        public static final int DOWNLOAD              = 2;
        public static final int DELETE                = 3;
        public static final int STATUS                = 4;
        public static final int MAP_PACK_VERSION      = 5;
        public static final int CANCEL_DOWNLOAD       = 6;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltMapActionEnum {}

        //=============================================================================
        // CruxBoltMapAction
        //=============================================================================

        public static String toString( int action) {
            // Uses the map action helper, so the result is never null.
            String str = crux_bolt_map_action_get_debug_str(action);
            return str == null ? "NULL" : str;
        }

    }
}
