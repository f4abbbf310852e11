/*
 * Wraps one native tile-pack object behind a long handle, and each instance method forwards the
 * stored handle to a matching static native method. The ownership rules match the other wrappers:
 * an owned handle is freed once by destroy() or finalize(), and a borrowed handle is never freed.
 * Children and tile sets are reached by count and index or through the last-added accessors.
 * Results of type long are returned raw and are never wrapped here. The name is written as a Java
 * String, but it is read back as raw bytes and decoded to UTF-8 in get_name.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt.map;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltTilePack implements CruxJniObject {
    
    //-------------------------------------------------------------------------------------------------------------
    // CruxJniObject
    //-------------------------------------------------------------------------------------------------------------

    private long instance;
    /**
     * Set only by the factories; it decides whether destroy() may free the native object.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Use this when the caller hands over responsibility for freeing the handle; the wrapper then
     * frees it on destroy() or finalization.
     */
    public static CruxBoltTilePack createWrapperFromOwnedInstance(long instance) {
        CruxBoltTilePack wrapper = new CruxBoltTilePack();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxBoltTilePack createWrapperFromBorrowedInstance(long instance) {
        CruxBoltTilePack wrapper = new CruxBoltTilePack();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltTilePack() {}

    /**
     * Allocates through native create() and owns the result.
     */
    public static CruxBoltTilePack createWrapper() {
        CruxBoltTilePack borrowed = createWrapperFromOwnedInstance(create());
        return borrowed;
    }

    /**
     * Repeat calls are harmless because the handle is zeroed after the first free; borrowed
     * wrappers keep their handle and free nothing.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Frees the object only when the garbage collector finalizes an owned wrapper that was never
     * destroyed explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //-------------------------------------------------------------------------------------------------------------
    // Instance Methods
    //-------------------------------------------------------------------------------------------------------------

    public long addChild() {
        // The long result comes straight from native code and is not wrapped, so whether and how
        // to wrap it is up to the caller.
        return add_child(instance);
    }

    public long addTileSet() {
        return add_tile_set(instance);
    }

    /**
     * As with the other long results, nothing in this class frees this value.
     */
    public long cloneElemntTilePackStatus() {
        return clone_elemnt_tile_pack_status(instance);
    }

    public int getChildCount() {
        return get_child_count(instance);
    }

    /**
     * The index is not checked in Java; getChildCount gives the count to bound it.
     */
    public long getChildId(int index) {
        return get_child_id(instance, index);
    }

    public long getElemntTilePackStatus() {
        return get_elemnt_tile_pack_status(instance);
    }

    public long getId() {
        return get_id(instance);
    }

    public int getInstalledVersion() {
        return get_installed_version(instance);
    }

    public long getLastChild() {
        return get_last_child(instance);
    }

    public long getLastTileSet() {
        return get_last_tile_set(instance);
    }

    /**
     * This class has no setter for this value; only the simple and enhanced map sizes are set
     * directly, through their own setters.
     */
    public long getMapTileSize() {
        return get_map_tile_size(instance);
    }

    public long getMapTileSizeEnhanced() {
        return get_map_tile_size_enhanced(instance);
    }

    public long getMapTileSizeSimple() {
        return get_map_tile_size_simple(instance);
    }

    /**
     * Goes through get_name, so the result is never null.
     */
    public String getName() {
        return get_name(instance);
    }

    /**
     * This class has no setter for this value; only the no-elevation and with-elevation route
     * sizes have setters.
     */
    public long getRouteTileSize() {
        return get_route_tile_size(instance);
    }

    public long getRouteTileSizeNoElevation() {
        return get_route_tile_size_no_elevation(instance);
    }

    public long getRouteTileSizeWithElevation() {
        return get_route_tile_size_with_elevation(instance);
    }

    public long getTileSet(int index) {
        return get_tile_set(instance, index);
    }

    public int getTileSetCount() {
        return get_tile_set_count(instance);
    }

    /**
     * Read-only from Java, since this class has no setter for the total.
     */
    public long getTotalSize() {
        return get_total_size(instance);
    }

    public boolean isLocal() {
        return is_local(instance);
    }

    public boolean isOnBoardRoutingSupported() {
        return is_on_board_routing_supported(instance);
    }

    public void setAllowDownloadAll(boolean allow_download_all) {
        set_allow_download_all(instance, allow_download_all);
    }

    /**
     * Both values go to native code unchanged; the flags are not interpreted in Java.
     */
    public void setElemntTilePackStatus(long in_progress_map_version, long flags) {
        set_elemnt_tile_pack_status(instance, in_progress_map_version, flags);
    }

    /**
     * Sets all three feature switches in one native call, so a caller changing one switch must
     * pass the current values of the other two.
     */
    public void setFeatures(boolean supports_enhanced_maps, boolean supports_routing_nne,
                            boolean supports_routing_wne) {
        set_features(instance, supports_enhanced_maps, supports_routing_nne, supports_routing_wne);
    }

    public void setHidden(boolean hidden) {
        set_hidden(instance, hidden);
    }

    public void setId(long id) {
        set_id(instance, id);
    }

    public void setInstalledVersion(int installed_version) {
        set_installed_version(instance, installed_version);
    }

    public void setMapTileSizeEnhanced(long map_tile_size_enhanced) {
        set_map_tile_size_enhanced(instance, map_tile_size_enhanced);
    }

    public void setMapTileSizeSimple(long map_tile_size_simple) {
        set_map_tile_size_simple(instance, map_tile_size_simple);
    }

    /**
     * Passes the Java String straight to native code, while reading it back goes through the byte
     * decoding in get_name.
     */
    public void setName(String name) {
        set_name(instance, name);
    }

    public void setRouteTileSizeNoElevation(long route_tile_size_no_elevation) {
        set_route_tile_size_no_elevation(instance, route_tile_size_no_elevation);
    }

    public void setRouteTileSizeWithElevation(long route_tile_size_with_elevation) {
        set_route_tile_size_with_elevation(instance, route_tile_size_with_elevation);
    }

    //-------------------------------------------------------------------------------------------------------------
    // Native Methods
    //-------------------------------------------------------------------------------------------------------------

    public static native long get_id(long instance);

    // Decodes the native name bytes as UTF-8; returns "" when missing or undecodable
    public static String get_name(long instance) {
        try {
            byte[] bytes = get_name_as_bytes(instance);
            // Checking for null returns "" without output, instead of letting the String
            // constructor throw and the catch below print a stack trace.
            if (bytes == null) {
                return "";
            }
            // Naming the charset by string makes this constructor declare the checked
            // UnsupportedEncodingException, so the call has to sit inside the try.
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any Exception is printed and turned into "", so callers receive a string and never
            // null from this method.
            e.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_name_as_bytes(long instance);

    public static native boolean is_local(long instance);

    public static native int get_installed_version(long instance);

    public static native long get_map_tile_size(long instance);
    public static native long get_map_tile_size_simple(long instance);
    public static native long get_map_tile_size_enhanced(long instance);

    public static native long get_route_tile_size(long instance);
    public static native long get_route_tile_size_no_elevation(long instance);
    public static native long get_route_tile_size_with_elevation(long instance);

    public static native long get_total_size(long instance);

    public static native boolean is_on_board_routing_supported(long instance);

    public static native int get_child_count(long instance);
    public static native long get_child_id(long instance, int index);

    public static native long get_last_child(long instance);
    public static native long get_last_tile_set(long instance);

    public static native long get_elemnt_tile_pack_status(long instance);

    /**
     * Returns a fresh handle with no wrapper; createWrapper is the path that makes it owned.
     */
    public static native long create();

    /**
     * Frees the handle unconditionally; the instance destroy() is the guarded path.
     */
    public static native void destroy(long instance);

    public static native long add_child(long instance);

    public static native long add_tile_set(long instance);

    public static native long clone_elemnt_tile_pack_status(long instance);

    public static native void set_id(long instance, long id);
    
    public static native void set_name(long instance, String name);
    
    public static native void set_installed_version(long instance, int installed_version);
    
    public static native void set_hidden(long instance, boolean hidden);

    public static native void set_allow_download_all(long instance, boolean allow_download_all);
    
    public static native void set_elemnt_tile_pack_status(long instance, long in_progress_map_version,
                                                          long flags);

    public static native void set_map_tile_size_simple(long instance, long map_tile_size_simple);

    public static native void set_map_tile_size_enhanced(long instance, long map_tile_size_enhanced);

    public static native void set_route_tile_size_no_elevation(long instance, long route_tile_size_no_elevation);

    public static native void set_route_tile_size_with_elevation(long instance, long route_tile_size_with_elevation);

    public static native void set_features(long instance, boolean supports_enhanced_maps,
                               boolean supports_routing_nne, boolean supports_routing_wne);

    /**
     * The index goes to native code unchecked; getTileSetCount bounds it.
     */
    public static native long get_tile_set(long instance, int index);

    public static native int get_tile_set_count(long instance);
    
    
}
