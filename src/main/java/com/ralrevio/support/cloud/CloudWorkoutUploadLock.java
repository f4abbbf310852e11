/*
 * Asks the cloud for an upload lock on a workout summary for one share site, then wraps the reply.
 * The reply says whether the lock was granted and may carry the linked workout upload record.
 * deleteSync removes the lock for a summary.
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

public class CloudWorkoutUploadLock extends CloudObject {

	private static final String TAG = "CloudWorkoutUploadLock";

	//
	// Keys
	//

	protected static final String LOCK_GRANTED = "lock_granted";

	protected static final String WORKOUT_UPLOAD = "workout_upload";

	//
	// CONSTRUCTOR
	//

	protected CloudWorkoutUploadLock(@NonNull CloudId cloudId, @NonNull JSONObject rsp) {
		super(cloudId, rsp);
	}

	//
	// public getters
	//

	public boolean getLockGranted() {
		// A reply without the flag reads as not granted.
		return getBoolean(LOCK_GRANTED, false);
	}

	@Nullable
	public CloudWorkoutUpload getWorkoutUpload() {
		// Returns null when the reply has no workout_upload object; otherwise the nested object is
		// wrapped with this lock's CloudId.
		JSONObject workoutUpload = queryJSONObject(WORKOUT_UPLOAD);

		return workoutUpload == null ? null : new CloudWorkoutUpload(getCloudId(), workoutUpload);
	}

	@Override
	public String toString() {
		return "CloudWorkoutUploadLock[clId=" + getClIdInt() + "]";
	}

	//
	// Static Route
	//

	public static void deleteSync(@NonNull CloudId cloudId, int summaryCloudWorkoutId) {
		// Results are only logged and nothing is returned, so callers cannot tell whether the
		// delete succeeded.
		Log.d(TAG, "deleteSync", cloudId.getUserClIdInt());

		CloudUrl url = CloudServerType.getWorkoutUploadLockDeleteUrl(summaryCloudWorkoutId, cloudId.getCloudServerType());

		CloudRequest request = new CloudRequest(url, 2, cloudId.getAccessToken(), TAG);

		// Runs synchronously, blocking the calling thread until the reply arrives.
		NetResult res = request.executeSync();

		if (!res.success()) {
			Log.e(TAG, "deleteSync send FAILED", res);
			return;
		}

		JSONObject rspJson = res.getJSONObject();

		if (rspJson == null) {
			Log.e(TAG, "deleteSync send no rspJson");
			return;
		}

		Log.d(TAG, "deleteSync rsp", rspJson.optString("success"));
	}

	@WorkerThread
	@Nullable
	public static CloudWorkoutUploadLock fetch(@NonNull CloudId cloudId, int summaryCloudId, int bShareSiteId) {
		ThreadChecker.assertWorker();

		Log.d(TAG, "fetch", summaryCloudId, bShareSiteId);

		JsonObject req = new JsonObject();
		// The request body ends up as {"workout_upload_lock": {"share_site_id": id}}.
		req.put("share_site_id", bShareSiteId);

		CloudUrl url = CloudServerType.getWorkoutUploadLockUrl(summaryCloudId, cloudId.getCloudServerType());

		CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
		request.set("workout_upload_lock", req.getRaw());

		NetResult res = request.executeSync();

		// Null for a failed request or a reply without a JSON body; a granted or refused lock both
		// come back as an object, to be read with getLockGranted.
		if (!res.success()) {
			Log.e(TAG, "send sync FAILED", res);
			return null;
		}

		JSONObject rspJson = res.getJSONObject();

		if (rspJson == null) {
			Log.e(TAG, "send no rspJson");
			return null;
		}

		return new CloudWorkoutUploadLock(cloudId, rspJson);
	}

}
