/*
 * Static native helpers that convert course-point codes in both directions and load a route from a
 * path, returning its handle.
 */
package com.ralrevio.cruxjni.crux_route;

public class CruxRouteUtils {

    // ////////////////////////////////////////////////////////////////
    // Native Method(s)
    
    public static native int decode_fit_course_point(int course_point);
    
    public static native int encode_fit_course_point(int course_point);

    public static native long load_route(String path);

}
