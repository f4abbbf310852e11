/*
 * Lists the workout summaries sent to Google Fit as one aggregate point per workout and maps each
 * constant to what building that point needs. createGoogleFitDataSet makes a raw DataSource and
 * DataSet for the constant's Google Fit data type and stream name. GoogleFitAggrDataSet then uses
 * getAverageType, getAvgStdDataType, getMinMaxStdDataType, getDataField and getMultiplier to pick
 * and scale the values it reads from the workout. Each mapping is a switch whose default logs an
 * assertion and returns a fallback, reached only by a constant without a case.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

/**
 * GoogleFitAggregateDataTypes
 * 
 * All enum's in this class are used to keep track of data types that are sent to
 * GoogleFit as Aggregate Samples that is such as Last Lat/Lon points that is only
 * one point per workout and summary values such as average.
 *
 */
enum GoogleFitAggrDataType {
	
	CALORIES_EXPENDED,
	DISTANCE_SUMMARY,
	HEART_RATE_SUMMARY,
	LOCATION_BOUND_BOX,
	POWER_SUMMARY,
	SPEED_SUMMARY,
	;
	
	/**
	 * Cached result of values(), so iterating does not allocate a new array on each call.
	 */
	public static GoogleFitAggrDataType[] VALUES = values();
	
	/**
	 * Enum constants are single shared instances, so a value set here is seen by every user of
	 * that constant for the rest of the process.
	 */
	private GoogleFitInstDataType assocInstDataType;
	
	/**
	 * 
	 * @param context
	 * @return GoogleFitAggregate 
	 */
	public GoogleFitAggrDataSet createGoogleFitDataSet(Context context) {
		
		// setAppPackageName(context) ties the source to this app, and TYPE_RAW marks the points as
		// raw data.
		final DataSource dataSource = new DataSource.Builder()
        .setAppPackageName(context)
        .setDataType(getDataType())
        .setStreamName(getStreamName())
        .setType(DataSource.TYPE_RAW)
        .build();
        
		final DataSet baseDataSet = DataSet.create(dataSource);
		
		return new GoogleFitAggrDataSet(baseDataSet); 	
	}

	private GoogleFitAggrDataType(){
		
	}
	/**
	 * 
	 * @return assocInstDataType
	 */
	public GoogleFitInstDataType getAssocInstDataType() {
		return assocInstDataType;
	}
	
	/**
	 * 
	 * @param assocInstDataType
	 */
	public void setAssocInstDataType(GoogleFitInstDataType assocInstDataType) {
		this.assocInstDataType = assocInstDataType;
	}
	/**
	 * getAverageType
	 * 
	 * @return CruxAvgType
	 */
	public CruxAvgType getAverageType(){
		
		// Calories and distance are read as accumulated sums, the rate summaries as accumulated
		// over time, and the bounding box as the last value.
		switch(this){
			case CALORIES_EXPENDED:
			case DISTANCE_SUMMARY:
				return CruxAvgType.ACCUM;
			
			case HEART_RATE_SUMMARY:
			case POWER_SUMMARY:
			case SPEED_SUMMARY:
				return CruxAvgType.ACCUM_OVER_TIME;
			
			case LOCATION_BOUND_BOX:
				return CruxAvgType.LAST;

			default: 
				Log.assert_(name()); 
				return CruxAvgType.AVG; 
		}
	}

	/**
	 * getAvgStdDataType
	 * 
	 * @return CruxDataType
	 */
	public CruxDataType getAvgStdDataType(){
		
		// The rate summaries take their average from an accumulated channel (heart beats, bike
		// work or distance), while their extremes come from the instantaneous channels in
		// getMinMaxStdDataType.
		switch(this){
			case CALORIES_EXPENDED:
				return CruxDataType.CALORIES;
				
			case DISTANCE_SUMMARY:
			case SPEED_SUMMARY:
				return CruxDataType.DISTANCE;
				
			case HEART_RATE_SUMMARY:
				return CruxDataType.HEART_BEATS;
				
			case POWER_SUMMARY:
				return CruxDataType.WORK_BIKE;
				
			case LOCATION_BOUND_BOX:
				return CruxDataType.LAT;
				
			default: 
				Log.assert_(name());
				return CruxDataType.DISTANCE; 
		}
	}

	/**
	 * getDataField
	 * 
	 * @return Field 
	 */
	public Field getDataField(){
		
		// GoogleFitAggrDataSet writes through this field only for calories and distance; the
		// summary types set FIELD_AVERAGE, FIELD_MAX and FIELD_MIN directly, and the bounding box
		// sets its four corner fields.
		switch(this){
		case CALORIES_EXPENDED:
			return Field.FIELD_CALORIES;
		case DISTANCE_SUMMARY:
			return Field.FIELD_DISTANCE;
		case HEART_RATE_SUMMARY:
			return Field.FIELD_BPM;
		case POWER_SUMMARY:
			return Field.FIELD_WATTS;
		case SPEED_SUMMARY:
			return Field.FIELD_SPEED;
		case LOCATION_BOUND_BOX:
			return Field.FIELD_LOW_LATITUDE;
		default: 
			Log.assert_(name());
			return Field.FIELD_SPEED; 
	}
	}
	
	/**
	 * getMinMaxStdDataType
	 * 
	 * @return CruxDataType 
	 */
	public CruxDataType getMinMaxStdDataType(){
		
		// GoogleFitAggrDataSet reads min and max only for the heart rate, power and speed
		// summaries; the other entries are not used there.
		switch(this){
		case CALORIES_EXPENDED:
			return CruxDataType.CALORIES;
		case DISTANCE_SUMMARY:
			return CruxDataType.DISTANCE;
		case HEART_RATE_SUMMARY:
			return CruxDataType.HEARTRATE;
		case POWER_SUMMARY:
			return CruxDataType.POWER;
		case SPEED_SUMMARY:
			return CruxDataType.SPEED;
		case LOCATION_BOUND_BOX:
			return CruxDataType.LAT;
		default: 
			Log.assert_(name());
			return CruxDataType.DISTANCE; 
	}
	}
	
	/**
	 * getMultiplier
	 * 
	 * @return float multipler
	 */
	public float getMultiplier(){
		
		// HEART_RATE_SUMMARY values are scaled by 60, so 2.5 becomes 150; all others pass unchanged,
		// speeds staying in m/s as Google Fit expects.
		switch(this){
		case CALORIES_EXPENDED:
		case DISTANCE_SUMMARY:
		case POWER_SUMMARY:
		case LOCATION_BOUND_BOX:
			return (float) 1.0;
		case HEART_RATE_SUMMARY:
			return (float) 60.0;
		case SPEED_SUMMARY:
			return (float) 1.0;
		default: 
			Log.assert_(name());
			return (float) 1; 
	}
	}
	
	/**
	 * hasInstPartner
	 * 
	 * @return boolean
	 */
	public boolean hasInstPartner(){
		
		// Only CALORIES_EXPENDED returns false; every other constant, and any added later, falls
		// to the default and returns true.
		switch(this){
		case CALORIES_EXPENDED:
			return false;
		default: 
			return true; 
	}
	}
	
	/**
	 * getDataType
	 *  
	 * @return DataType 
	 */
	private DataType getDataType(){
		
		// Calories and distance use the plain expended and delta types, while the others use
		// aggregate summary types whose average, min, max or bounding box fields get filled in.
		switch(this){
		case CALORIES_EXPENDED:
			return DataType.TYPE_CALORIES_EXPENDED;
		case DISTANCE_SUMMARY:
			return DataType.TYPE_DISTANCE_DELTA;
		case HEART_RATE_SUMMARY:
			return DataType.AGGREGATE_HEART_RATE_SUMMARY;
		case POWER_SUMMARY:
			return DataType.AGGREGATE_POWER_SUMMARY;
		case SPEED_SUMMARY:
			return DataType.AGGREGATE_SPEED_SUMMARY;
		case LOCATION_BOUND_BOX:
			return DataType.AGGREGATE_LOCATION_BOUNDING_BOX;
		default: 
			Log.assert_(name());
			return DataType.TYPE_DISTANCE_DELTA; 
	}
	}
	
	/**
	 * getStreamName
	 * 
	 * @return String stream name
	 */
	private String getStreamName(){
		
		// The stream name, with the data type and app package, identifies the DataSource, so each
		// constant gets its own name.
		switch(this){
		case CALORIES_EXPENDED:
			return "Calories Expended";
		case DISTANCE_SUMMARY:
			return "Distance Summary";
		case HEART_RATE_SUMMARY:
			return "HeartRate Summary";
		case POWER_SUMMARY:
			return "Power Summary";
		case SPEED_SUMMARY:
			return "Speed Summary";
		case LOCATION_BOUND_BOX:
			return "Location Bounding Box";
		default: 
			Log.assert_(name());
			return "Nothing"; 
	}
	}
	
}
