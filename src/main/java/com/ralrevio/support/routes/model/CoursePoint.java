/*
 * Models one route course point (a turn, roundabout or landmark) identified by an integer type
 * code, with a location, a distance along the route and optional instruction, street and exit
 * texts. Instances come from the constructor, from a native route handle through
 * fromCruxRouteCoursePoint, or carry a type chosen by getTypeFromGpxString from a text label.
 * getDisplayValue turns a point into user text by falling back through its own strings and the
 * localized type name from getNameId, then fills a roundabout template for types 11, 25 and 26.
 * Location and distance can be changed after construction; the type and the texts cannot.
 */
package com.ralrevio.support.routes.model;

import android.content.Context;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux_route.CruxRouteCoursePoint;
import com.ralrevio.support.R;

import java.io.IOException;

/**
 * Representation of a Route Course Point e.g. Straight/Left/Summit.
 */
public class CoursePoint implements JsonWriter.IJsonWriter {

    private static final String TAG = "CoursePoint";

    private final String mInstruction;

    private final int mType;

    private GeoLocation mLocation;

    /**
     * Distance along the route in metres, kept as a double but truncated to whole metres by toJson
     * and toString.
     */
    private double mDistanceM;

    private final String mStreetName;

    private final String mExitName;

    public CoursePoint(int type, GeoLocation location, double distanceM, String instruction, String streetName, String exitName) {
        mInstruction = instruction;
        mType = type;
        mLocation = location;
        mDistanceM = distanceM;
        mStreetName = streetName;
        mExitName = exitName;
    }


    /**
     * Roundabout types 11, 25 and 26 join exit and street, so exit "2" and street "High St" give
     * "EXIT 2:High St"; any other type prefers the street name and falls back to the instruction,
     * which may itself be null.
     */
    public String createName() {
    		switch (getType()) {
	        case 11:
	        case 25:
	        case 26:
	        		return "EXIT " +  getExitName() + ":" + getStreetName();
	        	default:
	        		String street = mStreetName;
	        		if (street != null) {
	        			return street;
	        		}
	        		return mInstruction;
    		}
    }

    public String getDisplayValue(Context context) {
    		
    		
    		// Fallback order: instruction, then street name, then the localized type name, then
    		// the bare type number; null and empty strings are skipped alike.
    		String desc = mInstruction;
    		
    		if (desc == null || desc.isEmpty()) {
    			desc = mStreetName;
    			if (desc == null || desc.isEmpty()) {
    				desc = getName(context, mType);
    				if (desc == null || desc.isEmpty()) {
    					desc = "" + mType;
    				}
    			}
    		}
    		

        String text = null;
        switch (mType) {
        // Type 11 picks a template from the exit number: 1 to 3 get their own strings, any other
        // integer (including 0 or negative) gets the "more" string, and a non-numeric exit gets
        // the plain roundabout text; a null or empty exit leaves text null, so the description is
        // returned unchanged.
        case 11 :
			if (mExitName != null && !mExitName.isEmpty()) {
	    			try {
	    				int x = Integer.parseInt(mExitName);
	    				switch (x) {
	    				case 1:
	    					text = context.getString(R.string.route_roundabout_1);
	    					break;
	    				case 2:
	    					text = context.getString(R.string.route_roundabout_2);
	    					break;
	    				case 3:
	    					text = context.getString(R.string.route_roundabout_3);
	    					break;
	    				default:
	    					text = context.getString(R.string.route_roundabout_more);
	    					break;
	    				}
	    				
	    			} catch (NumberFormatException ex) {
	    				// just use default ROUNDABOUT text
	    				text = context.getString(R.string.route_roundabout_text);
	    			}
			} 
			break;
		case 25 :
			text = context.getString(R.string.route_roundabout_right);
			break;
		case 26 :
			text = context.getString(R.string.route_roundabout_left);
			break;
		default:
			break;
		}
    		
        if (text != null) {
	        	// "~" becomes a line break only when the description is short
	        	text = desc.length() > 15 ? text.replace("~", " ") : text.replace("~", "\n");
	        	// {1} receives the description chosen above and {2} the exit name, or nothing when
	        	// it is null; with desc "High St" (7 characters) a "~" in the template becomes a
	        	// newline before these substitutions.
	        	text = text.replace("{1}", desc);
	        	text = text.replace("{2}", mExitName != null ? mExitName : "");
	        	desc = text;
        }
		return desc;

    }

    public double getDistanceM() {
        return mDistanceM;
    }

    public void setDistanceM(double distanceM) {
        mDistanceM = distanceM;
    }

    public String getExitName() {
		return mExitName;
	}

	public String getInstruction() {
        return mInstruction;
    }

    public GeoLocation getLocation() {
        return mLocation;
    }

    public void setLocation(GeoLocation location) {
        mLocation = location;
    }

    @Override
    public void toJson(JsonWriter writer, boolean longversion) throws IOException {
        // The key for the type is "mType", not "type", so readers of this JSON must use that
        // spelling.
        writer.put("distanceM", (int) mDistanceM);
        writer.put("exitName", mExitName);
        writer.put("instruction", mInstruction);
        writer.put("location", mLocation, longversion);
        writer.put("streetName", mStreetName);
        writer.put("mType", mType);
    }

    public String getStreetName() {
		return mStreetName;
	}

	public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "CoursePoint [" + mType + " [" + mInstruction + "|" + mStreetName + "|" + mExitName + "] " + mLocation + " " + (int)mDistanceM + "m]";
    }

    /**
     * The argument is a native handle read only through the static accessors; coordinates go
     * through Angle.semi_to_deg and distance through Distance.fit_to_m before building the point,
     * and the location's third field is left null.
     */
    public static CoursePoint fromCruxRouteCoursePoint(long cruxRouteCoursePoint) {

        int type = CruxRouteCoursePoint.get_type(cruxRouteCoursePoint);
        double lat = Angle.semi_to_deg(CruxRouteCoursePoint.get_lat_fit(cruxRouteCoursePoint));
        double lon = Angle.semi_to_deg(CruxRouteCoursePoint.get_lon_fit(cruxRouteCoursePoint));
        double distM = Distance.fit_to_m(CruxRouteCoursePoint.get_distance_fit(cruxRouteCoursePoint));
        String instruction = CruxRouteCoursePoint.get_instruction(cruxRouteCoursePoint);
        String streetName = CruxRouteCoursePoint.get_street_name(cruxRouteCoursePoint);
        String exitName = CruxRouteCoursePoint.get_exit_name(cruxRouteCoursePoint);

        final GeoLocation geoLocation = new GeoLocation(lat, lon, null);
        final CoursePoint coursePoint = new CoursePoint(type, geoLocation, distM, instruction, streetName, exitName);
        return coursePoint;
    }
    
    public static String getName(Context context, int type) {
    		return context.getString(getNameId(type));
    }

    /**
     * Maps a type code to a string resource id; 11, 25 and 26 all share the roundabout name, so
     * getDisplayValue tells them apart only through its templates.
     */
    public static int getNameId(int type) {
        switch (type) {
        case 0 : 
        	return R.string.route_course_other;
        case 1 : 
        	return R.string.route_course_slight_right;
        case 2 : 
        	return R.string.route_course_right;
        case 3 : 
        	return R.string.route_course_sharp_right;
        case 4 :
        	return R.string.route_course_u_turn;
        case 5 : 
        	return R.string.route_course_slight_left;
        case 6 : 
        	return R.string.route_course_left;
        case 7 : 
        	return R.string.route_course_sharp_left;
        case 8 : 
        	return R.string.route_course_way_point;
        case 9 : 
        	return R.string.route_course_depart;
        case 10 : 
        	return R.string.route_course_arrive;
        case 11 :
        case 25 :
        case 26 :
        	return R.string.route_course_roundabout;
        case 12 : 
        	return R.string.route_course_continue;
        case 13 : 
        	return R.string.route_course_warning;
        case 14 : 
        	return R.string.route_course_summit;
        case 15 : 
        	return R.string.route_course_vally;
        case 16 : 
        	return R.string.route_course_water;
        case 17 : 
        	return R.string.route_course_food;
        case 18 : 
        	return R.string.route_course_first_aid;
        case 19 : 
        	return R.string.route_course_climb_4th_cat;
        case 20 : 
        	return R.string.route_course_climb_3rd_cat;
        case 21 : 
        	return R.string.route_course_climb_2nd_cat;
        case 22 : 
        	return R.string.route_course_climb_1st_cat;
        case 23 : 
        	return R.string.route_course_climb_hors_cat;
        case 24 : 
        	return R.string.route_course_spint;
        default:
            // Unknown codes are reported through Log.assert_ and then fall back to the "other"
            // name, as code 0 does.
            Log.assert_(type);
            return R.string.route_course_other;
        }
    }
    
    /**
     * Matching ignores case, so "summit" and "SUMMIT" both give 14; the argument must not be null,
     * since equalsIgnoreCase is called on it. Only these sixteen labels are recognized, so codes
     * such as 1, 3, 4 or 11 never come from here.
     */
    public static int getTypeFromGpxString(String type) {
        if (type.equalsIgnoreCase("Generic")) {
            return 0;
        } else if (type.equalsIgnoreCase("Summit")) {
            return 14;
        } else if (type.equalsIgnoreCase("Valley")) {
            return 15;
        } else if (type.equalsIgnoreCase("Water")) {
            return 16;
        } else if (type.equalsIgnoreCase("Food")) {
            return 17;
        } else if (type.equalsIgnoreCase("Danger")) {
            return 13;
        } else if (type.equalsIgnoreCase("Left")) {
            return 6;
        } else if (type.equalsIgnoreCase("Right")) {
            return 2;
        } else if (type.equalsIgnoreCase("Straight")) {
            return 12;
        } else if (type.equalsIgnoreCase("First Aid")) {
            return 18;
        } else if (type.equalsIgnoreCase("4th Category")) {
            return 19;
        } else if (type.equalsIgnoreCase("3rd Category")) {
            return 20;
        } else if (type.equalsIgnoreCase("2nd Category")) {
            return 21;
        } else if (type.equalsIgnoreCase("1st Category")) {
            return 22;
        } else if (type.equalsIgnoreCase("Hors Category")) {
            return 23;
        } else if (type.equalsIgnoreCase("Sprint")) {
        	    return 24;
        }

        // An unrecognized label is logged and treated like "Generic", so the caller cannot tell
        // the two apart from the return value.
        Log.w(TAG, "typeFromString unknown type", type);
        return 0;
    }


	
}
