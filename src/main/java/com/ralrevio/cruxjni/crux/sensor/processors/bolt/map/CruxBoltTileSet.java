/*
 * Wraps one native tile-set object behind a long handle, and each instance method forwards the
 * stored handle to a matching static native method. The ownership rules match the other wrappers:
 * createWrapper and createWrapperFromOwnedInstance produce owned handles that are freed once, and
 * borrowed handles are never freed. The set keeps a zoom value, map tile ids as ints and route
 * tile ids as longs, and each list is read by count and index. Two static natives convert
 * coordinates into a tile id without needing any handle.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt.map;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltTileSet implements CruxJniObject {
    
    //-------------------------------------------------------------------------------------------------------------
    // CruxJniObject
    //-------------------------------------------------------------------------------------------------------------

    private long instance;
    /**
     * Only owned wrappers let destroy() free the native object.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxBoltTileSet createWrapperFromOwnedInstance(long instance) {
        CruxBoltTileSet wrapper = new CruxBoltTileSet();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxBoltTileSet createWrapperFromBorrowedInstance(long instance) {
        CruxBoltTileSet wrapper = new CruxBoltTileSet();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltTileSet() {}

    public static CruxBoltTileSet createWrapper() {
        CruxBoltTileSet borrowed = createWrapperFromOwnedInstance(create());
        return borrowed;
    }

    /**
     * Frees once and then zeroes the handle, so the call from finalize() skips the free; borrowed
     * wrappers are never freed.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //-------------------------------------------------------------------------------------------------------------
    // Instance Methods
    //-------------------------------------------------------------------------------------------------------------

    public void addMapTileIdPart(int id_part) {
        // Passes one id part to native code; this class does not combine parts into an id itself.
        add_map_tile_id_part(instance, id_part);
    }

    /**
     * Route tile ids are longs, while map tile ids are ints, so the two lists use different
     * accessor types.
     */
    public void addRouteTileId(long id) {
        add_route_tile_id(instance, id);
    }

    public void addSetZoom(int zoom) {
        add_set_zoom(instance, zoom);
    }

    public boolean containsMapTileId(int tile_id) {
        return contains_map_tile_id(instance, tile_id);
    }

    public int getMapTileCount() {
        return get_map_tile_count(instance);
    }

    /**
     * The index is not checked in Java; getMapTileCount gives the count to bound it.
     */
    public int getMapTileId(int index) {
        return get_map_tile_id(instance, index);
    }

    public int getRouteTileCount() {
        return get_route_tile_count(instance);
    }

    /**
     * Like getMapTileId, this forwards the index unchecked; getRouteTileCount bounds it.
     */
    public long getRouteTileId(int index) {
        return get_route_tile_id(instance, index);
    }

    public int getZoom() {
        return get_zoom(instance);
    }

    //-------------------------------------------------------------------------------------------------------------
    // Native Methods
    //-------------------------------------------------------------------------------------------------------------

    public static native void add_set_zoom(long instance, int zoom);

    public static native int get_zoom(long instance);

    /**
     * Needs no handle and has no instance wrapper, so it is called on the class directly with the
     * two coordinates.
     */
    public static native int get_tile_id_from_location(double latitude, double longitude);

    /**
     * Also handle-free: it maps an x and y pair to an int tile id in native code.
     */
    public static native int get_tile_id_from_xy(int x, int y);

    public static native int get_map_tile_count(long instance);

    public static native int get_map_tile_id(long instance, int index);

    public static native void add_map_tile_id_part(long instance, int id_part);

    public static native boolean contains_map_tile_id(long instance, int tile_id);

    public static native void add_route_tile_id(long instance, long id);

    public static native int get_route_tile_count(long instance);

    public static native long get_route_tile_id(long instance, int index);

    public static native long create();

    public static native void destroy(long instance);
}
