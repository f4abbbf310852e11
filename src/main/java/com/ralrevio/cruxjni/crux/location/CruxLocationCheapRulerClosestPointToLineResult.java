/*
 * Static native getters and setters over a native record reached by the long handle from create.
 * The record holds latitude and longitude as doubles, elevation and distance as floats, and an int
 * location relative to a line. No wrapper object holds the handle, so callers must pair create
 * with destroy themselves.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLocationCheapRulerClosestPointToLineResult {

    public static native long create();

    public static native void destroy(long borrowed_instance);

    public static native double get_lat_deg(long borrowed_instance);

    public static native double get_lon_deg(long borrowed_instance);

    public static native float get_elevation_m(long borrowed_instance);

    public static native float get_distance_m(long borrowed_instance);

    public static native int get_location_wrt_line(long borrowed_instance);

    public static native void set_lat_deg(long borrowed_instance, double lat_deg);

    public static native void set_lon_deg(long borrowed_instance, double lon_deg);

    public static native void set_elevation_m(long borrowed_instance, float elevation_m);

    public static native void set_distance_m(long borrowed_instance, float distance_m);

    public static native void set_location_wrt_line(long borrowed_instance, int location_wrt_line);
}
