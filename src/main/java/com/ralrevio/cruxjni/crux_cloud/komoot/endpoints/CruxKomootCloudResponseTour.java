/*
 * Wraps a native tour response behind an object holding its long handle and an ownership flag.
 * decodeFile passes a file path to native code, and the summary, coordinate and direction getters
 * read through the same handle, each returning a long straight from native code.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot.endpoints;

import com.ralrevio.cruxjni.CruxJniObject;

@SuppressWarnings("unused")
public class CruxKomootCloudResponseTour implements CruxJniObject {

    /**
     * Handle given to every native call; 0 after an owned object is destroyed.
     */
    private long instance;
    private boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxKomootCloudResponseTour createWrapperFromOwnedInstance(long instance) {
        CruxKomootCloudResponseTour wrapper = new CruxKomootCloudResponseTour();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Borrowed: destroy and finalize leave the native object to its owner.
     */
    public static CruxKomootCloudResponseTour createWrapperFromBorrowedInstance(long instance) {
        CruxKomootCloudResponseTour wrapper = new CruxKomootCloudResponseTour();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxKomootCloudResponseTour() {
    }

    public static CruxKomootCloudResponseTour createWrapper() {
        CruxKomootCloudResponseTour wrapper = new CruxKomootCloudResponseTour();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only an owned non-zero handle, then zeroes it so finalize cannot free it again.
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

    public void decodeFile(String path) {
        decode_file(instance, path);
    }

    /**
     * idx is passed as a long with no bounds check in Java; getCoordinateCount also returns a
     * long.
     */
    public long getCoordinate(long idx) {
        return get_coordinate(instance, idx);
    }

    public long getCoordinateCount() {
        return get_coordinate_count(instance);
    }

    /**
     * Same as getCoordinate, for directions.
     */
    public long getDirection(long idx) {
        return get_direction(instance, idx);
    }

    public long getDirectionCount() {
        return get_direction_count(instance);
    }

    public long getSummary() {
        return get_summary(instance);
    }

    // Static methods.

    public static native long create();

    public static native void destroy(long instance);

    public static native void decode_file(long instance, String path);

    public static native long get_summary(long instance);

    public static native long get_coordinate_count(long instance);

    public static native long get_coordinate(long instance, long idx);

    public static native long get_direction_count(long instance);

    public static native long get_direction(long instance, long idx);

}
