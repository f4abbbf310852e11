/*
 * Maps each instantaneous workout data type to a Google Fit data type, field and stream name, and
 * to the CruxDataType keys read from samples. Flags on each constant steer GoogleFitInstDataSet:
 * location, delta, float, activity segment and value multiplier. LOCATION and LOCATION_GPS share a
 * Fit type, field and stream name but read plain or GPS sample keys. getSecondaryDataType links
 * LOCATION to LOCATION_GPS, and isPrimary excludes LOCATION_GPS. buildDataSet makes a raw source
 * with an empty set; createGoogleFitDataSet wraps it in a GoogleFitInstDataSet, and
 * createAdditionalDataSet supplies each later set.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;

/**
 * An enumeration of instantaneous data types supported by Google Fit.
 */
@SuppressWarnings("unused")
enum GoogleFitInstDataType { 
 
	  ACTIVITY_SEGMENT
	, CADENCE
	, DISTANCE
	, HEARTRATE
	, LOCATION
	, LOCATION_GPS
	, POWER
	, SPEED
	;  


	/**
	 * Created once, whereas values() returns a new array on every call.
	 */
	public static GoogleFitInstDataType[] VALUES = GoogleFitInstDataType.values();

	/**
	 * Used as the stream name, so both location types write to the "Location" stream.
	 */
	private String getName() {
		switch(this) {
		case DISTANCE: 			return "Distance";
		case HEARTRATE: 		return "HeartRate";
		case LOCATION:
		case LOCATION_GPS: 	return "Location";
		case POWER: 				return "Power";
		case SPEED: 				return "Speed";
		case ACTIVITY_SEGMENT: return "Activity Segment";
		case CADENCE: 			return "Cadence";
		// Every constant has its own case, so the default branches here and below only log through
		// Log.assert_ and return a fallback.
		default:						Log.assert_(this.name());
												return "Nothing";
		}
	}

	private DataType getDataType() {
		switch(this) {
		case DISTANCE: 
			return DataType.TYPE_DISTANCE_DELTA;
		case HEARTRATE: 
			return DataType.TYPE_HEART_RATE_BPM;
		case LOCATION:
		case LOCATION_GPS: 
			return DataType.TYPE_LOCATION_SAMPLE;
		case POWER: 
			return DataType.TYPE_POWER_SAMPLE;
		case SPEED: 
			return DataType.TYPE_SPEED;
		case ACTIVITY_SEGMENT: 
			return DataType.TYPE_ACTIVITY_SEGMENT;
		case CADENCE: 
			return DataType.TYPE_CYCLING_PEDALING_CADENCE;
		default:	
			Log.assert_(this.name());
			return DataType.TYPE_HEART_RATE_BPM;
		}
	}
 
	/**
	 * Only LOCATION has a distinct partner; every other type returns itself.
	 */
	public GoogleFitInstDataType getSecondaryDataType() {
		switch(this) {
		case LOCATION: 			return LOCATION_GPS;
		case DISTANCE:
		case HEARTRATE:
		case LOCATION_GPS:
		case POWER:	
		case SPEED: 
		case ACTIVITY_SEGMENT:
		case CADENCE: 			
		default:						return this;
		}
	}

	/**
	 * The sample key read as the main value; for the two location types this is the latitude key.
	 */
	public CruxDataType getStdDataType() {
		switch(this) {
		case DISTANCE: 			return CruxDataType.DISTANCE; 
		case HEARTRATE:				return CruxDataType.HEARTRATE;
		case LOCATION:            return CruxDataType.LAT;
		case LOCATION_GPS:        return CruxDataType.LAT_GPS;
		case POWER:               return CruxDataType.POWER;
		case SPEED:               return CruxDataType.SPEED;
		case ACTIVITY_SEGMENT:    return CruxDataType.WORKOUT_TYPE;
		case CADENCE:             return CruxDataType.CADENCE;
		default:									Log.assert_(this.name());
																return CruxDataType.HEARTRATE; 
		}
	}

	/**
	 * Both location types report the latitude field, although GoogleFitInstDataSet writes all four
	 * location fields itself.
	 */
	public Field getDataField() {
		switch(this) {
		case DISTANCE: 			return Field.FIELD_DISTANCE; 
		case HEARTRATE:				return Field.FIELD_BPM;
		case LOCATION:            
		case LOCATION_GPS:        return Field.FIELD_LATITUDE;
		case POWER:               return Field.FIELD_WATTS;
		case SPEED:               return Field.FIELD_SPEED;
		case ACTIVITY_SEGMENT:    return Field.FIELD_ACTIVITY;
		case CADENCE:             return Field.FIELD_RPM;
		default:									Log.assert_(this.name());
																return Field.FIELD_BPM; 
		}		
	}

	/**
	 * Only LOCATION_GPS reads GPS keys; every other constant returns the plain key, and the key is
	 * used only for location types.
	 */
	public CruxDataType getLonType() {
		switch(this) {
		case LOCATION_GPS:        return CruxDataType.LON_GPS;
		case DISTANCE: 
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:
		case CADENCE:
		default:									return CruxDataType.LON; 
		}		
	}

	/**
	 * Checked together with the longitude key before a location sample is accepted.
	 */
	public CruxDataType getLatType() {
		switch(this) {
		case LOCATION_GPS:        return CruxDataType.LAT_GPS;
		case DISTANCE: 
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:
		case CADENCE:
		default:									return CruxDataType.LAT; 
		}		
	}

	/**
	 * Read as the horizontal accuracy, which GoogleFitInstDataSet floors at 60.
	 */
	public CruxDataType getHorAccType() {
		switch(this) {
		case LOCATION_GPS:        return CruxDataType.HOR_ACC_GPS;
		case DISTANCE: 
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:
		case CADENCE: 
		default:									return CruxDataType.HOR_ACC; 
		}		
	}
	
	public CruxDataType getElevType() {
		switch(this) {
		case LOCATION_GPS:        return CruxDataType.ELEVATION_GPS;
		case DISTANCE: 
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:    
		case CADENCE:
		default:									return CruxDataType.ELEVATION;
		}
	}

	/**
	 * False only for LOCATION_GPS, which is reached through LOCATION's secondary type.
	 */
	public boolean isPrimary() {
		switch(this) {
		case DISTANCE: 			
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:    
		case CADENCE: 					return true;
		case LOCATION_GPS:        
		default:									return false;
		}
	}
	
	/**
	 * ACTIVITY_SEGMENT is the one non-float type, and it takes the segment branch in
	 * GoogleFitInstDataSet.
	 */
	public boolean isFloat() {
		switch(this) {
		case DISTANCE: 			
		case HEARTRATE:       		
		case LOCATION:
		case POWER:               
		case SPEED:               
		case CADENCE: 
		case LOCATION_GPS:        return true;
		case ACTIVITY_SEGMENT:    
		default:									return false;
		}
	}

	public boolean isLocation() {
		switch(this) {
		case LOCATION_GPS:        
		case LOCATION:							return true;			
		case DISTANCE: 			
		case HEARTRATE:       		
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:    
		case CADENCE:
		default:									return false;
		}
	}
	
	public boolean isDistance() {
		switch(this) {
		case DISTANCE:							return true;			
		case HEARTRATE:       		
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:    
		case CADENCE:
		case LOCATION:
		case LOCATION_GPS:        
		default:									return false;
		}
	}

	public boolean isActivitySegment() {
		switch(this) {
		case ACTIVITY_SEGMENT:		return true;			
		case HEARTRATE:       		
		case POWER:               
		case SPEED:               
		case CADENCE:
		case LOCATION:
		case LOCATION_GPS:        
		case DISTANCE: 			
		default:									return false;
		}
	}

	/**
	 * Case order does not matter in a switch, so HEARTRATE and CADENCE still get 60 although they
	 * follow default.
	 */
	public float getMultiplier() {
		switch(this) {
		case DISTANCE: 			
		case LOCATION:
		case LOCATION_GPS:        
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:
		default:									return 1.0f;
		case HEARTRATE:       		
		case CADENCE: 						return 60.0f;
		}
	}

	/**
	 * Only DISTANCE is posted as the difference from the previous sample.
	 */
	public boolean isDelta() {
		switch(this) {
		case DISTANCE: 			return true;			
		case HEARTRATE:       		
		case POWER:               
		case SPEED:               
		case ACTIVITY_SEGMENT:    
		case CADENCE:
		case LOCATION:
		case LOCATION_GPS:        
		default:									return false;
		}
	}

	/**
	 * Returns null for ACTIVITY_SEGMENT and CADENCE, so callers must handle a missing summary
	 * type.
	 */
	public GoogleFitAggrDataType getAggrDataType() {
		switch(this) {
		case DISTANCE: 			return GoogleFitAggrDataType.DISTANCE_SUMMARY;
		case HEARTRATE:				return GoogleFitAggrDataType.HEART_RATE_SUMMARY;
		case LOCATION:            return GoogleFitAggrDataType.LOCATION_BOUND_BOX;
		case LOCATION_GPS:				return GoogleFitAggrDataType.LOCATION_BOUND_BOX;
		case POWER:               return GoogleFitAggrDataType.POWER_SUMMARY;
		case SPEED:               return GoogleFitAggrDataType.SPEED_SUMMARY;
		case ACTIVITY_SEGMENT:    
		case CADENCE: 						
		default:									return null;
		}		
	}

	/**
	 * The data set built here becomes the first entry of the wrapper's list.
	 */
	public GoogleFitInstDataSet createGoogleFitDataSet(Context context, String fitnessActivity) {
		return new GoogleFitInstDataSet(buildDataSet(context), context, fitnessActivity);
	}

 	/**
 	 * Built with the same source settings as the first set, so later sets share its stream.
 	 */
 	public DataSet createAdditionalDataSet(Context context) {
		return buildDataSet(context);
	}

	/**
	 * Creates a raw source for this app and returns an empty data set for it.
	 */
	private DataSet buildDataSet(Context context) {
    DataSource.Builder builder = new DataSource.Builder();
    builder.setAppPackageName(context);
    builder.setDataType(getDataType());
    builder.setStreamName(getName());
    builder.setType(DataSource.TYPE_RAW);
    return DataSet.create(builder.build());
	}
}
