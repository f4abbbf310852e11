/*
 * Wraps a Google Fit DataSet and fills it with whole-workout summary points, one per call.
 * addAggregateDataPoint reads totals, averages, minimums and maximums from the workout's
 * StdPeriod, or a lat/lon bounding box from an instantaneous data set, scales them by the type's
 * multiplier and appends the point. getDataSet then returns the set only if something was added.
 */
package com.ralrevio.support.share;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.util.concurrent.TimeUnit;

/**
 * GoogleFitAggregateData
 */
public class GoogleFitAggrDataSet {
	
	private static final String TAG = "GoogleFitAggrDataSet";
	
	/**
	 * Built by GoogleFitAggrDataType.createGoogleFitDataSet with a DataSource of the matching data
	 * type, so the fields set below must belong to that type.
	 */
	private final DataSet mBaseDataSet;
	
	/**
	 * GoogleFitAggregateData
	 * 
	 * @param baseDataSet
	 */
	public GoogleFitAggrDataSet(DataSet baseDataSet) {
		super();
		this.mBaseDataSet = baseDataSet;
	}

	public void addAggregateDataPoint(StdWorkout workout, GoogleFitAggrDataType dataType, GoogleFitInstDataSet instDataSet){
		
		Log.d(TAG, "addAggregateDataPoint");
		
		Log.v(TAG, "GoogleFitAggrDataType = ", dataType.toString());
		
		// The bounding box needs the instantaneous set's bounds, so with no set or no bounds no
		// point is added; this check also guarantees instDataSet is non-null in the
		// LOCATION_BOUND_BOX case below.
		if(dataType == GoogleFitAggrDataType.LOCATION_BOUND_BOX && !(instDataSet != null && instDataSet.hasBounds())){
			return;
		}
		
		Log.d(TAG, "data is OK");
		
		final float multiplier = dataType.getMultiplier();
		
		Log.v(TAG, "data type multipler = ",  multiplier);
		
		final StdPeriod workoutPeriod = workout.getWorkout();
		final DataPoint dataPoint = mBaseDataSet.createDataPoint();
		// The interval spans the whole workout: a start of 1,000,000 ms and a total duration of
		// 3,600,000 ms give 1,000,000 to 4,600,000 ms.
		dataPoint.setTimeInterval(workout.getStartTimeMs(), workout.getStartTimeMs() + workoutPeriod.getTotalDurationMs(), TimeUnit.MILLISECONDS);
		final float value;
		
		switch (dataType) {
		case CALORIES_EXPENDED:
		case DISTANCE_SUMMARY:
			// Totals use the accumulated value and go into the type's single data field.
			value = (float)workoutPeriod.getValue(dataType.getAvgStdDataType(), dataType.getAverageType(), 0);
			dataPoint.getValue(dataType.getDataField()).setFloat(value * multiplier);
			
			Log.v(TAG, "Calories / Distance value = ", value);
			
			break;
		case HEART_RATE_SUMMARY:
		case POWER_SUMMARY:
		case SPEED_SUMMARY:
			// The average comes from getAvgStdDataType and the extremes from getMinMaxStdDataType
			// with MAX and MIN; all three get the same multiplier.
			value = (float)workoutPeriod.getValue(dataType.getAvgStdDataType(), dataType.getAverageType(), 0);
			final float maxValue = (float)workoutPeriod.getValue(dataType.getMinMaxStdDataType(), CruxAvgType.MAX, 0);
			final float minValue = (float)workoutPeriod.getValue(dataType.getMinMaxStdDataType(), CruxAvgType.MIN, 0);
			dataPoint.getValue(Field.FIELD_AVERAGE).setFloat(value * multiplier);
			dataPoint.getValue(Field.FIELD_MAX).setFloat(maxValue * multiplier);
			dataPoint.getValue(Field.FIELD_MIN).setFloat(minValue * multiplier);
			
			Log.v(TAG, "Average Value = ", value);
			
			Log.v(TAG,"Maximum Value = ",  maxValue);
			
			Log.v(TAG, "Minimum Value = ", minValue);
			
			break;
		case LOCATION_BOUND_BOX:
			// Coordinates are written unscaled, matching this type's multiplier of 1.
			dataPoint.getValue(Field.FIELD_LOW_LATITUDE).setFloat(instDataSet.getLowLat()); 
			dataPoint.getValue(Field.FIELD_LOW_LONGITUDE).setFloat(instDataSet.getLowLon());
			dataPoint.getValue(Field.FIELD_HIGH_LATITUDE).setFloat(instDataSet.getHighLat());
			dataPoint.getValue(Field.FIELD_HIGH_LONGITUDE).setFloat(instDataSet.getHighLon());
			
			Log.v(TAG, "Low Latitiude = ", instDataSet.getLowLat());
			
			Log.v(TAG, "Low Longitude = ", instDataSet.getLowLon());
			
			Log.v(TAG, "High Latitude = ", instDataSet.getHighLat());
			
			Log.v(TAG, "High Longitude = ", instDataSet.getHighLon()); 
			
			break;
		// Every current constant has a case, so only a new constant reaches this; its point would
		// still be added with no values set.
		default:
			// do nothing
			break;
		}

		mBaseDataSet.add(dataPoint);	
	}
	
	/**
	 * getDataSet
	 * 
	 * @return DataSet 
	 */
	public DataSet getDataSet() {
		// Returns null instead of an empty set, so callers must check for null before using it.
		if (!mBaseDataSet.isEmpty()) {
			return mBaseDataSet;
		}
		else {
			return null;
		}
	}
}
