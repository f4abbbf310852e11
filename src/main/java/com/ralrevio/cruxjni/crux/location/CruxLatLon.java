/*
 * Static native accessors for a latitude and longitude pair held in native memory, reached through
 * the long handle that create returns and every other call takes.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLatLon {

    public static native long create();

    public static native void destroy(long borrowed_instance);

    public static native double get_lat_deg(long borrowed_instance);

    public static native double get_lon_deg(long borrowed_instance);

    public static native void set_lat_deg(long borrowed_instance, double lat_deg);

    public static native void set_lon_deg(long borrowed_instance, double lon_deg);
}
