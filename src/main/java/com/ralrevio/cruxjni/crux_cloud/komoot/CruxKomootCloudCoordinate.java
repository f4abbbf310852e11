/*
 * Static native bindings for a native coordinate record addressed by the long handle that create
 * returns; each getter and setter takes that handle and reads or writes one int field.
 */
package com.ralrevio.cruxjni.crux_cloud.komoot;

public class CruxKomootCloudCoordinate {

    // Static methods.

    public static native long create();

    /**
     * No Java wrapper tracks the handle, so the caller passes it here to free it.
     */
    public static native void destroy(long instance);

    // Getters/Setters.

    public static native int get_lat_fit(long instance);

    public static native void set_lat_fit(long instance, int lat_fit);

    public static native int get_lon_fit(long instance);

    public static native void set_lon_fit(long instance, int lon_fit);

    public static native int get_elevation_fit(long instance);

    public static native void set_elevation_fit(long instance, int elevation_fit);

}
