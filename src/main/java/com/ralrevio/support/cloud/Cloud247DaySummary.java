/*
 * Wraps one daily activity summary that the cloud returns as JSON, and answers the I247DaySummary
 * queries by reading keys of the form activity_datatype, with a missing key read as zero. fetchAll
 * must run on a worker thread. It sends one synchronous request for the user's daily summaries
 * from a start time and turns each element of the returned array into an instance. The source is
 * not stored here: getSource always returns 0 and setSource ignores its argument.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.I247DaySummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cloud247DaySummary extends CloudObject implements I247DaySummary {
	private static final String TAG = "Cloud247DaySummary";

	protected Cloud247DaySummary(CloudId cloudId, JSONObject json) {
		super(cloudId, json);
	}

	@Override
	public int getSource() {
		return 0;
	}

	@Override
	public void setSource(int source) {

	}

	@Override
	public int getDayCode() {
		return getInteger("day_code", 0);
	}

	@Override
	public int getDaySeconds() {
		return getInteger("end_sec_into_day", 0);
	}

	@Override
	public float getTotalValue(int dataType) {
		float ret = 0f;
		// Sums the value for this data type over every activity type in
		// Crux247ActivityType.VALUES. For example, with data type 1, bike_duration_ms 600000 and
		// run_duration_ms 300000, and no other duration keys, the total is 900000.
		for (int activityType : Crux247ActivityType.VALUES) {
			float value = getValue(activityType, dataType);
			// Session count of the out-of-workout activity is not added to the total
			if ((activityType == 5) && (dataType == 0)) value = 0;
			ret += value;
		}
		return ret;
	}

	@Override
	public float getValue(int activityType, int dataType) {
		String activityTypeJsonKey = getActivityTypeJsonKey(activityType);
		String dataTypeJsonKey = getDataTypeJsonKey(dataType);
		// For example, activity 1 and data type 2 give the key "bike_distance_m". getDouble falls
		// back to 0 when that key is absent.
		String jsonKey = activityTypeJsonKey + "_" + dataTypeJsonKey;
		return (float) getDouble(jsonKey, 0);
	}

	@Override
	public String toString() {
		return "Cloud247DaySummary [dayCode=" + getDayCode() + " daySec=" + getDaySeconds() + "]";
	}

	private static String getActivityTypeJsonKey(int activityType) {
		switch (activityType) {
		case 1:
			return "bike";
		case 2:
			return "run";
		case 0:
			return "swim";
		case 3:
			return "gym";
		case 4:
			return "other";
		case 5:
			return "out_of_workout";
		default:
			// An unknown code is reported through Log.assert_ but still yields an "UNKNOWN_n" key,
			// which getValue reads with a default of 0.
			Log.assert_(activityType);
			return "UNKNOWN_" + activityType;
		}
	}

	private static String getDataTypeJsonKey(int dataType) {
		switch (dataType) {
		case 0:
			return "session_count";
		case 1:
			return "duration_ms";
		case 2:
			return "distance_m";
		case 3:
			return "calories";
		case 4:
			return "strides";
		case 5:
			return "beats";
		case 6:
			return "ascent";
		default:
			Log.assert_(dataType);
			return "UNKNOWN_" + dataType;
		}
	}

	/**********************************************************************************************
	 * 
	 * Cloud API methods
	 * 
	 **********************************************************************************************/

	public static List<Cloud247DaySummary> fetchAll(CloudId cloudId,
			long startTime) {
		// Only allowed on a worker thread, because executeSync blocks until the response arrives.
		ThreadChecker.assertWorker();

		CloudUrl cloudUrl = CloudServerType.getUserDailySummariesUrl(
				cloudId.getCloudServerType(), startTime);
		CloudRequest cloudRequest = new CloudRequest(cloudUrl,
				3, cloudId.getAccessToken(), TAG);

		NetResult result = cloudRequest.executeSync();
		JSONArray jsonArray = result.getJSONArray();

		// The request must succeed and the body must be a JSON array. Otherwise the failure is
		// logged and an empty list is returned, so callers never receive null.
		if (result.success() && (jsonArray != null)) {

			List<Cloud247DaySummary> ret = new ArrayList<Cloud247DaySummary>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// A JSONException on one element is logged and only that element is skipped,
					// so later elements are still added.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
						Cloud247DaySummary cloud247DaySummary = new Cloud247DaySummary(
								cloudId, jsonObject);
						ret.add(cloud247DaySummary);
					}
				} catch (JSONException e) {
					Log.e(TAG, "fetchAll JSONException", e);
				}
			}
			Log.v(TAG, "fetchAll", result, ret.size());
			return ret;
		} else {
			Log.e(TAG, "fetchAll executeSync FAILED", result);
			return new ArrayList<Cloud247DaySummary>();
		}
	}

}
