/*
 * Wraps a native object through a long handle and an ownership flag. createWrapper creates the
 * object fresh, and the owned or borrowed factory adopts an existing handle. decodeFile passes the
 * handle and a file path to native code, the value getters each read one entry by a long index,
 * and getValueCount returns a long count. Every getter forwards to a static native in one line, so
 * no decoded data is held in Java. destroy frees only an owned, nonzero handle and zeroes it, so
 * finalize after an explicit destroy does nothing.
 */
package com.ralrevio.cruxjni.crux_cloud.strava.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxStravaCloudResponseDataRouteStreams implements CruxJniObject {

    /**
     * Owned: this wrapper's destroy or finalize will free the handle.
     */
    public static CruxStravaCloudResponseDataRouteStreams createWrapperFromOwnedInstance(long instance) {
        CruxStravaCloudResponseDataRouteStreams wrapperInstance = new CruxStravaCloudResponseDataRouteStreams();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    /**
     * Borrowed: destroy and finalize leave the handle untouched.
     */
    public static CruxStravaCloudResponseDataRouteStreams createWrapperFromBorrowedInstance(long instance) {
        CruxStravaCloudResponseDataRouteStreams wrapperInstance = new CruxStravaCloudResponseDataRouteStreams();
        wrapperInstance.instance_is_owned = false;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    private CruxStravaCloudResponseDataRouteStreams() {
        // Does Nothing
    }

    /**
     * Handing out the raw handle does not transfer ownership, so the value goes stale once an
     * owned wrapper is destroyed or finalized.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxStravaCloudResponseDataRouteStreams createWrapper() {
        CruxStravaCloudResponseDataRouteStreams wrapperInstance = new CruxStravaCloudResponseDataRouteStreams();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = create();
        return wrapperInstance;
    }

    /**
     * The zero check makes repeated calls safe to make, since the first one that frees the handle
     * also clears it.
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

    public void decodeFile(String file_path) {
        decode_file(instance, file_path);
    }

    /**
     * The value index is a long here, unlike the int index of the other response wrappers, and it
     * reaches native code without a bounds check against getValueCount.
     */
    public int getAltitudeFit(long value_index) {
        return get_altitude_fit(instance, value_index);
    }

    /**
     * Distance is the only value getter that returns a long; altitude, lat and lon return ints, so
     * callers must store each in the matching width.
     */
    public long getDistanceFit(long value_index) {
        return get_distance_fit(instance, value_index);
    }

    public int getLatFit(long value_index) {
        return get_lat_fit(instance, value_index);
    }

    public int getLonFit(long value_index) {
        return get_lon_fit(instance, value_index);
    }

    /**
     * The count is a long, matching the width of the value_index the getters take.
     */
    public long getValueCount() {
        return get_value_count(instance);
    }

    // C++ Interface
    public static native long create();
    public static native void destroy(long instance);
    public static native void decode_file(long instance, String file_path);
    public static native int get_altitude_fit(long instance, long value_index);
    public static native long get_distance_fit(long instance, long value_index);
    public static native int get_lat_fit(long instance, long value_index);
    public static native int get_lon_fit(long instance, long value_index);
    public static native long get_value_count(long instance);

    /**
     * Set once by the factory; it decides whether destroy frees instance, which becomes 0 after an
     * owned handle is released.
     */
    private boolean instance_is_owned;
    private long instance;
}
