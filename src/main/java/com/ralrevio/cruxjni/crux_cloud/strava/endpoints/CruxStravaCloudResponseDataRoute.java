/*
 * Wraps a native object through a long handle and an ownership flag. createWrapper allocates one
 * with the native create, and createWrapperFromOwnedInstance or createWrapperFromBorrowedInstance
 * adopt an existing handle. decodeFile, getRoute and getRouteCount pass the stored handle to the
 * matching static natives and keep no state in Java beyond the handle. destroy releases only an
 * owned, nonzero handle and then zeroes it, so the call from finalize after an explicit destroy
 * does nothing.
 */
package com.ralrevio.cruxjni.crux_cloud.strava.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxStravaCloudResponseDataRoute implements CruxJniObject {

    /**
     * Owned: a later destroy or finalize frees this handle.
     */
    public static CruxStravaCloudResponseDataRoute createWrapperFromOwnedInstance(long instance) {
        CruxStravaCloudResponseDataRoute wrapperInstance = new CruxStravaCloudResponseDataRoute();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    /**
     * Borrowed: destroy and finalize both leave this handle alone.
     */
    public static CruxStravaCloudResponseDataRoute createWrapperFromBorrowedInstance(long instance) {
        CruxStravaCloudResponseDataRoute wrapperInstance = new CruxStravaCloudResponseDataRoute();
        wrapperInstance.instance_is_owned = false;
        wrapperInstance.instance = instance;
        return wrapperInstance;
    }

    private CruxStravaCloudResponseDataRoute() {
        // Does Nothing
    }

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxStravaCloudResponseDataRoute createWrapper() {
        CruxStravaCloudResponseDataRoute wrapperInstance = new CruxStravaCloudResponseDataRoute();
        wrapperInstance.instance_is_owned = true;
        wrapperInstance.instance = create();
        return wrapperInstance;
    }

    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Frees an owned handle that was never passed to destroy; a borrowed or already zeroed handle
     * is skipped.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void decodeFile(String file_path) {
        decode_file(instance, file_path);
    }

    /**
     * Nothing in Java checks index against getRouteCount, and the long comes back exactly as the
     * native returns it, without a wrapper or ownership tracking.
     */
    public long getRoute(int index) {
        return get_route(instance, index);
    }

    public int getRouteCount() {
        return get_route_count(instance);
    }

    // C++ Interface
    public static native long create();
    public static native void destroy(long instance);
    public static native void decode_file(long instance, String file_path);
    public static native long get_route(long instance, int index);
    public static native int get_route_count(long instance);

    /**
     * Read by destroy to decide whether instance is freed; instance becomes 0 once an owned handle
     * is released.
     */
    private boolean instance_is_owned;
    private long instance;
}
