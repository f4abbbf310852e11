/*
 * Wraps one native map-pack object behind a long handle and forwards each call to a static native
 * method that takes that handle first. A wrapper comes from one of three factories: createWrapper
 * allocates a new native object and owns it, createWrapperFromOwnedInstance adopts a handle, and
 * createWrapperFromBorrowedInstance only refers to one. destroy() and finalize() free the native
 * object only when the wrapper owns it, then zero the handle. Tile packs are reached by id through
 * getTilePack, and the ids of top-level packs come from getTopTilePackCount and getTopTilePackId.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt.map;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltMapPack implements CruxJniObject {
    
    //-------------------------------------------------------------------------------------------------------------
    // CruxJniObject
    //-------------------------------------------------------------------------------------------------------------

    private long instance;
    /**
     * True only for wrappers built by createWrapperFromOwnedInstance, which includes
     * createWrapper; destroy() frees the native object only when this is true.
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw handle and keeps ownership here, so an owned wrapper must stay reachable and
     * undestroyed while the caller uses the handle.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxBoltMapPack createWrapperFromOwnedInstance(long instance) {
        CruxBoltMapPack wrapper = new CruxBoltMapPack();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * destroy() and finalize() never free this handle, so the real owner must keep the native
     * object alive for as long as this wrapper is used.
     */
    public static CruxBoltMapPack createWrapperFromBorrowedInstance(long instance) {
        CruxBoltMapPack wrapper = new CruxBoltMapPack();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltMapPack() {}

    /**
     * Pairs native create() with owned marking, so the new object is released by destroy() or, if
     * that is never called, by finalize().
     */
    public static CruxBoltMapPack createWrapper() {
        CruxBoltMapPack borrowed = createWrapperFromOwnedInstance(create());
        return borrowed;
    }

    /**
     * Zeroing after the free makes any later call skip the native free, including the call from
     * finalize() after an explicit destroy().
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Frees an owned object only when the garbage collector finalizes the wrapper, so the release
     * time is unpredictable; calling destroy() explicitly frees it at a known point.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //-------------------------------------------------------------------------------------------------------------
    // Instance Methods
    //-------------------------------------------------------------------------------------------------------------

    public long cloneAllTilePackIds() {
        // The long is returned as-is: this class neither wraps nor frees it, so its lifetime is up
        // to the caller.
        return clone_all_tile_pack_ids(instance);
    }

    public long getElemntAvailableSpaceBytes() {
        return get_elemnt_available_space_bytes(instance);
    }

    public int getElemntSyncState() {
        return get_elemnt_sync_state(instance);
    }

    public int getElemntWifiNwCount() {
        return get_elemnt_wifi_nw_count(instance);
    }

    /**
     * Looks a pack up by id, not by position; getTopTilePackId supplies ids for the top-level
     * packs.
     */
    public long getTilePack(long id) {
        return get_tile_pack(instance, id);
    }

    public int getTopTilePackCount() {
        return get_top_tile_pack_count(instance);
    }

    /**
     * The index goes to native code without a Java bounds check; getTopTilePackCount gives the
     * count to bound it.
     */
    public long getTopTilePackId(int index) {
        return get_top_tile_pack_id(instance, index);
    }

    public int getVersion() {
        return get_version(instance);
    }

    public boolean isElemntMapUpgradeRequired() {
        return is_elemnt_map_upgrade_required(instance);
    }

    public boolean isEnhancedMapsSupported() {
        return is_enhanced_maps_supported(instance);
    }

    public boolean isOnBoardRoutingSupported() {
        return is_on_board_routing_supported(instance);
    }

    public boolean isRoutingElevationSupported() {
        return is_routing_elevation_supported(instance);
    }

    /**
     * Fills the existing native object from the path; the boolean from native code is the only
     * result, and nothing here throws on failure.
     */
    public boolean load(String path) {
        return load(instance, path);
    }

    public void setElemntAvailableSpaceBytes(long elemnt_space_bytes) {
        set_elemnt_available_space_bytes(instance, elemnt_space_bytes);
    }

    public void setElemntSyncState(int sync_state) {
        set_elemnt_sync_state(instance, sync_state);
    }

    /**
     * Sends all four status values in one native call, keyed by pack id rather than by a
     * CruxBoltTilePack wrapper.
     */
    public void setElemntTilePackStatuses(long id, long in_progress_map_version, boolean has_route,
                                          int on_board_tile_count) {
        set_elemnt_tile_pack_statuses(instance, id, in_progress_map_version, has_route, on_board_tile_count);
    }

    public void setElemntVersionInfo(int elemnt_gps_ver, long elemnt_max_map_version, int elemnt_flags) {
        set_elemnt_version_info(instance, elemnt_gps_ver, elemnt_max_map_version, elemnt_flags);
    }

    //-------------------------------------------------------------------------------------------------------------
    // Native Methods
    //-------------------------------------------------------------------------------------------------------------

    public static native int get_version(long instance);

    public static native boolean is_enhanced_maps_supported(long instance);

    public static native boolean is_on_board_routing_supported(long instance);

    public static native boolean is_routing_elevation_supported(long instance);

    public static native long get_tile_pack(long instance, long id);

    public static native int get_top_tile_pack_count(long instance);

    public static native long get_top_tile_pack_id(long instance, int index);

    public static native long clone_all_tile_pack_ids(long instance);
    
    /**
     * Returns a new handle that nothing frees yet; createWrapper is the path that ties it to an
     * owned wrapper.
     */
    public static native long create();

    /**
     * Frees the given handle with no zero or ownership check; the instance destroy() adds both
     * guards.
     */
    public static native void destroy(long instance);

    public static native boolean load(long instance, String path);

    public static native void set_elemnt_version_info(long instance,
                                                      int elemnt_gps_ver,
                                                      long elemnt_max_map_version,
                                                      int elemnt_flags);

    public static native void set_elemnt_tile_pack_statuses(long instance, 
                                                            long id,
                                                            long in_progress_map_version,
                                                            boolean has_route,
                                                            int on_board_tile_count);

    public static native void set_elemnt_available_space_bytes(long instance, long elemnt_space_bytes);

    public static native long get_elemnt_available_space_bytes(long instance);

    public static native void set_elemnt_sync_state(long instance, int sync_state);

    public static native int get_elemnt_sync_state(long instance);

    public static native boolean is_elemnt_map_upgrade_required(long instance);

    public static native int get_elemnt_wifi_nw_count(long instance);
    
}
