/*
 * Gives static native access to a course point record held behind a long handle: distance,
 * latitude, longitude and type as numbers, plus instruction, street name and exit name text. Text
 * is written as Java Strings but read back as byte arrays. The three String getters decode those
 * bytes as UTF-8, returning an empty string for a null array or any exception.
 */
package com.ralrevio.cruxjni.crux_route;

public class CruxRouteCoursePoint {

	public static native long get_distance_fit(long classRef);

	public static native int get_lat_fit(long classRef);

	public static native int get_lon_fit(long classRef);

	public static native int get_type(long classRef);

	/**
	 * Raw bytes of the instruction; get_instruction decodes them.
	 */
	public static native byte[] get_instruction_as_bytes(long classRef);

	public static native byte[] get_street_name_as_bytes(long classRef);

	public static native byte[] get_exit_name_as_bytes(long classRef);

	public static native void set_distance_fit(long classRef, long distanceFit);
	
    /**
     * The text setters take a String while the matching getters return bytes, so reading text back
     * goes through the decoding helpers below.
     */
    public static native void set_instruction(long classRef, String instruction);

    public static native void set_lat_fit(long classRef, int latFit);
	
    public static native void set_lon_fit(long classRef, int lonFit);

    /**
     * The type is an int code with no check in Java.
     */
    public static native void set_type(long classRef, int type);

    public static native void set_street_name(long classRef, String streetName);

    public static native void set_exit_name(long classRef, String exitName);
    
    public static native long create();

	public static native void destroy(long classRef);

	
	public static String get_instruction(long crux_route_course_point_class_ref) { 
        try {
            final byte[] buf = CruxRouteCoursePoint.get_instruction_as_bytes(crux_route_course_point_class_ref);
            // A null array and empty text both come back as an empty string, so callers cannot
            // tell them apart.
            return (buf == null) ? "" : new String(buf, "UTF-8"); 
        } catch (Exception e) {
            // Failures are printed to standard error and reported as an empty string.
            e.printStackTrace();
            return "";
        }
	}

    public static String get_street_name(long crux_route_course_point_class_ref) { 
        try {
            final byte[] buf = CruxRouteCoursePoint.get_street_name_as_bytes(crux_route_course_point_class_ref);
            return (buf == null) ? "" : new String(buf, "UTF-8"); 
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_exit_name(long crux_route_course_point_class_ref) { 
        try {
            final byte[] buf = CruxRouteCoursePoint.get_exit_name_as_bytes(crux_route_course_point_class_ref);
            return (buf == null) ? "" : new String(buf, "UTF-8"); 
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
