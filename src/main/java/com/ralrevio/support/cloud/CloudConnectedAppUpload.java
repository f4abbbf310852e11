/*
 * Wraps one connected-app upload record from the cloud, with typed getters for attempt count, app
 * id, error, start time, status and workout summary id. fetch makes a blocking worker-thread
 * request for the uploads of one workout summary and hands the returned array to fromJsonArray,
 * which builds one instance per object entry. Failures yield an empty list rather than null.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConnectedAppUpload extends CloudObject {

	private final static String TAG = "CloudConnectedAppUpload";

	protected CloudConnectedAppUpload(@NonNull CloudId cloudId, @NonNull JSONObject json) {
		super(cloudId, json);
	}
	
	public int getAttempts() {
		return getInteger("attempts", 0);
	}

	/**
	 * -1 is passed as the fallback for both id getters, while the text getters other than getError
	 * pass an empty string.
	 */
	public int getConnectedAppId() {
		return getInteger("connected_app_id", -1);
	}
	
	public String getError() {
		return getString("error");
	}
	
	public String getStartTime() {
		return getString("start_time", "");
	}
	
	public String getStatus() {
		return getString("status","");
	}
	
	public int getWorkoutSummaryId() {
		return getInteger("workout_summary_id", -1);
	}


	/**
	 * Builds instances bound to cloudId. getJSONObject throws for an entry that is not an object;
	 * the catch logs it and moves on, so one bad entry does not drop the rest.
	 */
	public static @NonNull List<CloudConnectedAppUpload> fromJsonArray(@NonNull CloudId cloudId, @NonNull JSONArray jArray) {
		List<CloudConnectedAppUpload> connectedAppUploads = new ArrayList<>();

		for (int ii=0; ii<jArray.length(); ii++) {
			try {
				JSONObject jObj = jArray.getJSONObject(ii);
				if (jObj != null) {
					connectedAppUploads.add(new CloudConnectedAppUpload(cloudId, jObj));
				}
			} catch (JSONException e) {
				Log.e(TAG, "fetch JSONException", e);
				e.printStackTrace();
			}
		}
		Log.v(TAG, "fromJsonArray",connectedAppUploads.size(), "connectedAppUploads");

		return connectedAppUploads;
	}

	@WorkerThread
	public static @NonNull List<CloudConnectedAppUpload> fetch(@NonNull CloudId cloudId, int summaryId) {
		ThreadChecker.assertWorker();

		// The summary id goes into the URL, so the response covers only that summary's uploads.
		CloudUrl url = CloudServerType.getConnectedAppSummaryUploadsUrl(summaryId, cloudId.getCloudServerType());
		
		CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
		
		NetResult result = request.executeSync();
		if (!result.success()) {
			Log.e(TAG, "fetch FAILED", result);
			return new ArrayList<CloudConnectedAppUpload>();
		}
		
		JSONArray jArray = result.getJSONArray();
		if (jArray == null) {
			Log.e(TAG, "fetch no jsonArray");
			return new ArrayList<CloudConnectedAppUpload>();
		}
		Log.v(TAG, "fetchAll success", result );

		return fromJsonArray(cloudId, jArray);
	}

	@Override
	public String toString() {
		return "CloudConnectedAppUpload[ attempts=" + getAttempts()
				+ " connAppClId=" + getConnectedAppId()
				+ " err=" + getError()
				+ " start=" + getStartTime()
				+ " status=" + getStatus()
				+ " summClId=" + getWorkoutSummaryId() + "]";
	}

}
