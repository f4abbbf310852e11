/*
 * Posts one share-site upload record for a workout summary to the cloud and wraps the JSON reply,
 * reading its share-site, summary, start time and state fields back out.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import org.json.JSONObject;

public class CloudWorkoutUpload extends CloudObject implements StdCloudSyncable {
	private static final String TAG = "CloudWorkoutUpload";

	protected CloudWorkoutUpload(@NonNull CloudId cloudId, @NonNull JSONObject rsp) {
		super(cloudId, rsp);
	}

	public int getBShareSiteId() {
		// A missing field falls back to 0 here and in getSummaryClId, and to an empty string in
		// the string getters.
		return getInteger("share_site_id", 0);
	}

	public int getSummaryClId() {
		return getInteger("workout_summary_id", 0);
	}

	@NonNull
	public String getShareSiteWorkoutId() {
		return getString("share_site_workout_id", "");
	}

	public long getStartTimeMs() {
		return getTimeInstantMs("start_time");
	}

	@Nullable
	public String getState() {
		return getString("state", "");
	}

	@Override
	public String toString() {
		return "CloudWorkoutUpload[clId=" + getClIdInt() + "]";
	}

	@WorkerThread
	@Nullable
	public static CloudWorkoutUpload send(@NonNull CloudId cloudId, @NonNull CloudWorkoutUploadDao dao) {
		ThreadChecker.assertWorker();

		JsonObject req = new JsonObject();
		req.put("state", dao.getState());
		// Epoch milliseconds are sent as a time string, not as a number.
		req.put("start_time", getTimeStrFromTimeMs(dao.getStartTimeMs()));
		req.put("share_site_id", dao.getBShareSiteId());

		String shareSiteWorkoutId = dao.getShareSiteWorkoutId();
		// An empty id is left out of the request rather than sent as an empty string.
		if (!shareSiteWorkoutId.isEmpty()) {
			req.put("share_site_workout_id", shareSiteWorkoutId);
		}

		CloudUrl url = CloudServerType.getWorkoutUploadUrl(dao.getSummaryClId(), cloudId.getCloudServerType());

		CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
		// All fields are nested under a workout_upload object in the request body.
		request.set("workout_upload", req.getRaw());

		NetResult res = request.executeSync();

		// Null both for a failed request and, below, for a reply without a JSON body.
		if (!res.success()) {
			Log.e(TAG, "send sync FAILED", res);
			return null;
		}

		JSONObject rspJson = res.getJSONObject();

		if (rspJson == null) {
			Log.e(TAG, "send no rspJson");
			return null;
		}

		return new CloudWorkoutUpload(cloudId, rspJson);
	}
}
