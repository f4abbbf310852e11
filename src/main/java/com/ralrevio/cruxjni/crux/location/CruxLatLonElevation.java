/*
 * Static native accessors for a native latitude, longitude and elevation record, addressed by the
 * long handle that create returns.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLatLonElevation {

    public static native long create();

    public static native void destroy(long borrowed_instance);

    public static native double get_lat_deg(long borrowed_instance);

    public static native double get_lon_deg(long borrowed_instance);

    /**
     * Elevation is passed as a float, while latitude and longitude are doubles, so elevation keeps
     * fewer significant digits.
     */
    public static native float get_elevation_m(long borrowed_instance);

    public static native void set_lat_deg(long borrowed_instance, double lat_deg);

    public static native void set_lon_deg(long borrowed_instance, double lon_deg);

    public static native void set_elevation_m(long borrowed_instance, float elevation_m);
}
