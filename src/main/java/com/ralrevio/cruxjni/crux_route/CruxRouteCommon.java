/*
 * Groups the shared route enums as holders of int constants: climb classification, climb detector
 * sensitivity and course point type, each with a source-only marker annotation. It also exposes
 * native helpers for course point types, one that reverses a type and one that derives a type from
 * a Mapbox maneuver type and modifier. A debug-string lookup for classifications decodes the
 * native UTF-8 bytes.
 */
package com.ralrevio.cruxjni.crux_route;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxRouteCommon {

    public static class CruxRouteClimbClassification {
        public static final int SMALL = 0;
        public static final int MEDIUM = 1;
        public static final int LARGE = 2;
        /**
         * NONE comes after the sizes at 3, so an ordering test such as classification >= MEDIUM
         * would treat NONE as larger than LARGE.
         */
        public static final int NONE = 3;
    
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRouteClimbClassificationEnum {
        }
        
        /**
         * Get the string representation of classification
         * 
         * @param classification the classification
         * @return a non null String (maybe empty)
         */
        public static String toString(@CruxRouteCommon.CruxRouteClimbClassification.CruxRouteClimbClassificationEnum int classification) {
            // The helper returns an empty string rather than null, both when the native side gives
            // null and when decoding fails.
            String string = CruxRouteCommon.crux_route_climb_classification_get_debug_string(classification);
            return string == null ? "NULL" : string;
        }

    }
    
    /**
     * Levels run from the most inclusive (0) to the least (2), with UNKNOWN set apart at 0xFF
     * (255).
     */
    public static class CruxRouteClimbDetectorSensitivity {
        public static final int ALL_CLIMBS = 0;
        public static final int MEDIUM_LARGE_CLIMBS = 1;
        public static final int LARGE_CLIMBS = 2;
        public static final int UNKNOWN = 0xFF;
    
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRouteClimbDetectorSensitivityEnum {
        }
    }
    
    /**
     * Turn directions are separate codes, for example RIGHT 2 and LEFT 6. ROUNDABOUT 11 also has
     * directional forms at 25 and 26.
     */
    public static class CruxRouteCoursePointType {
        public static final int OTHER = 0;
        public static final int SLIGHT_RIGHT = 1;
        public static final int RIGHT = 2;
        public static final int SHARP_RIGHT = 3;
        public static final int U_TURN = 4;
        public static final int SLIGHT_LEFT = 5;
        public static final int LEFT = 6;
        public static final int SHARP_LEFT = 7;
        public static final int WAY_POINT = 8;
        public static final int DEPART = 9;
        public static final int ARRIVE = 10;
        public static final int ROUNDABOUT = 11;
        public static final int CONTINUE = 12;
        public static final int WARNING = 13;
        public static final int SUMMIT = 14;
        public static final int VALLEY = 15;
        public static final int WATER = 16;
        public static final int FOOD = 17;
        public static final int FIRST_AID = 18;
        public static final int CLIMB_4TH_CAT = 19;
        public static final int CLIMB_3RD_CAT = 20;
        public static final int CLIMB_2ND_CAT = 21;
        public static final int CLIMB_1ST_CAT = 22;
        public static final int CLIMB_HORS_CAT = 23;
        public static final int SPRINT = 24; 
        public static final int ROUNDABOUT_RIGHT = 25; 
        public static final int ROUNDABOUT_LEFT = 26; 
        public static final int UNKNOWN = 0xFF;
    
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRouteCoursePointTypeEnum {
        }
    }

    
	/**
	 * Maps one course point type code to another in native code. Java applies no range check, so
	 * UNKNOWN (255) or any other int is passed through as is.
	 */
	public static native int reverse_course_point_type(int type);
	
	/**
	 * Passes the maneuver type and modifier strings as given, with no null handling in Java, and
	 * returns an int course point type code.
	 */
	public static native int course_point_type_from_mapbox_maneuver(String type, String modifier);
	
	public static String crux_route_climb_classification_get_debug_string(int classification) {
		try {
			final byte[] _b = crux_route_climb_classification_get_debug_string_as_bytes(classification);
			// A null byte array becomes an empty string.
			return (_b == null) ? "" : new String(_b, "UTF-8");
		} catch (Exception e) {
			// Every failure yields an empty string, so the result is never null.
			e.printStackTrace();
			return "";
		}
	}

	public static native byte[] crux_route_climb_classification_get_debug_string_as_bytes(int classification);
}
