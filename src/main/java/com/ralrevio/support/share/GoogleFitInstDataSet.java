/*
 * Turns a workout's StdSample stream into Google Fit data points for one GoogleFitInstDataType and
 * spreads them over data sets of at most 1000 points each. For location types it also tracks a
 * latitude/longitude bounding box. GoogleFitInstDataType.createGoogleFitDataSet supplies the first
 * data set. Samples should be fed to addDataPoint in time order, because delta values and segment
 * start times depend on the previous call. getDataSets returns the non-empty sets for insertion,
 * and the bound getters mean something only while hasBounds is true.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdSample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitInstDataSet {
	private static final String TAG = "GoogleFitInstDataSet";
	private final Context mContext;
	/**
	 * Every point is created from this set and is then added to whichever set in the list is
	 * current.
	 */
	private final DataSet mBaseDataSet;
	private final String mFitnessActivity; // activity used for active segments
	/**
	 * Drives the split into sets of 1000 and tells the first activity segment from later ones.
	 */
	private int mDataPointCount = 0;
	private final List<DataSet> mDataSetList = new ArrayList<DataSet>();
	/**
	 * A value of 0 means unset, so a sample at exactly latitude 0 or longitude 0 never enters the
	 * box.
	 */
	private float mLowLat = 0, mLowLon = 0, mHighLat = 0, mHighLon = 0;
	/**
	 * The last absolute value seen; distance subtracts it to get a delta.
	 */
	private float mLastFVal = 0;
	private int mLastIVal = 0;

	public GoogleFitInstDataSet(DataSet baseDataSet, Context context, String fitnessActivity) {
		mBaseDataSet = baseDataSet;
		mDataSetList.add(baseDataSet);
		mContext = context;
		mFitnessActivity = fitnessActivity;
	}

	public void addDataPoint(StdSample dpStdSample, GoogleFitInstDataType dataType) {
		DataPoint dp;
		// A location sample lacking latitude or longitude is dropped without advancing the point
		// count.
		if (dataType.isLocation()) {
			//Test to see if the standard sample contains the correct information
			if (dpStdSample.getValue(dataType.getLatType()) == null || dpStdSample.getValue(dataType.getLonType()) == null) {
				Log.e(TAG, "addDataPoint StdSample is not OK", dataType);
				return;
			}
		}
		long time = dpStdSample.getTimeMs();
		dp = mBaseDataSet.createDataPoint();
		
		if (dataType.isActivitySegment()) {
			Log.v(TAG, "addDataPoint active segment", dataType);
			// the first segment starts at the sample time, later ones one second before it
			long startTime = time;
			// Example: samples at 10000 and 11000 ms give the intervals [10000,10000] and
			// [10000,11000].
			if (mDataPointCount != 0) startTime -= 1000; 
			// Inactive samples are posted as "still", and active ones as the workout's fitness
			// activity.
			String activityType = (dpStdSample.isActive()) ? mFitnessActivity : "still";
			dp.setTimeInterval(startTime, time, TimeUnit.MILLISECONDS);
			dp.setTimestamp(time, TimeUnit.MILLISECONDS);
			dp.getValue(dataType.getDataField()).setActivity(activityType);
		} else {
			
			double dValue = dpStdSample.getValue(dataType.getStdDataType(), 0);
						
			float lastFVal = 0;
			int lastIVal = 0;
			
			// Only DISTANCE is a delta: cumulative values of 150 then 190 post 40. Every other
			// type posts its scaled value as is.
			if (dataType.isDelta()) {
				lastFVal = mLastFVal;
				lastIVal = mLastIVal;
			}
			
			if (dataType.isDistance() || dataType.isLocation()) {// Add Time interval of 1 second and send to google
				dp.setTimeInterval(time - 1000, time, TimeUnit.MILLISECONDS);
			} else {
				dp.setTimestamp(time, TimeUnit.MILLISECONDS);
			}

			if (dataType.isFloat()) {
				// Heart rate and cadence are scaled by 60, so a stored 1.5 posts as 90.
				mLastFVal = (float) dValue * dataType.getMultiplier();
				float fValue = mLastFVal - lastFVal;
				
				if (dataType.isLocation()) {// More than just a normal float value LOCATION
					// For location types fValue holds the latitude, since getStdDataType returns
					// LAT or LAT_GPS; the other location fields default to 0 when absent.
					float lon = Double.valueOf(dpStdSample.getValue(dataType.getLonType(), 0)).floatValue();
					float accuracy = Double.valueOf(dpStdSample.getValue(dataType.getHorAccType(), 0)).floatValue();
					float elevation = Double.valueOf(dpStdSample.getValue(dataType.getElevType(), 0)).floatValue();
					
					// Accuracy is floored at 60: a reading of 12 is posted as 60, and 75 is posted
					// as is.
					if (accuracy < 60) accuracy = 60;

					dp.getValue(Field.FIELD_LATITUDE).setFloat(fValue);
					dp.getValue(Field.FIELD_LONGITUDE).setFloat(lon);
					dp.getValue(Field.FIELD_ACCURACY).setFloat(accuracy);
					dp.getValue(Field.FIELD_ALTITUDE).setFloat(elevation);

					// The first nonzero fix seeds all four bounds, and later fixes only widen
					// them.
					if (fValue != 0 && lon != 0) {// store the high and low
						if (mLowLat == 0) {
							mLowLat = fValue;
							mHighLat = fValue;
							mLowLon = lon;
							mHighLon = lon;
						} else {
							mLowLat = Math.min(fValue, mLowLat);
							mHighLat = Math.max(fValue, mHighLat);
							mLowLon = Math.min(lon, mLowLon);
							mHighLon = Math.max(lon, mHighLon);
						}
					}
				} else {
					// A drop in the cumulative value, such as a counter reset, posts 0 rather than
					// a negative delta.
					if (fValue < 0) fValue = 0;
					dp.getValue(dataType.getDataField()).setFloat(fValue);
				}
			} else {
				mLastIVal = (int) dValue;
				int iValue = mLastIVal - lastIVal;
				iValue = (iValue >= 0) ? iValue : 0;
				dp.getValue(dataType.getDataField()).setInt(iValue);
				Log.v(TAG, "addDataPoint intValue to be added to datapoint", iValue);
			}
		}
		
		// a new data set is started every 1000 data points
		int dataSetId = (int) Math.floor(mDataPointCount / 1000.0);
		DataSet dataSet = mDataSetList.get(dataSetId);
		if (dataSet != null) dataSet.add(dp);
		
		mDataPointCount++;

		// A new set is appended after every 1000th point, so the list always holds a set for the
		// next index.
		if ((mDataPointCount % 1000) == 0) {
			DataSet packDataSet = dataType.createAdditionalDataSet(mContext);
			mDataSetList.add(packDataSet);
		}						
			
		Log.v(TAG, "addDataPoint mDataPointCount", mDataPointCount);
	}

	/**
	 * Builds a new list each call and skips empty sets, such as the one appended right after
	 * exactly 1000 points.
	 */
	public List<DataSet> getDataSets() {
		List<DataSet> dataSetList = new ArrayList<DataSet>();
		
		for (DataSet dataSet : mDataSetList) {
			if (!dataSet.isEmpty()) dataSetList.add(dataSet);
		}
		
		return dataSetList;
	}
	
	public boolean hasBounds() {
		return mLowLat != 0;
	}

	public float getLowLat() {
		return mLowLat;
	}

	public float getLowLon() {
		return mLowLon;
	}

	public float getHighLat() {
		return mHighLat;
	}

	public float getHighLon() {
		return mHighLon;
	}
}
