/*
 * Wraps one biking-profile JSON object from the cloud server and exposes its power values,
 * location type and token through typed getters over the base-class field lookup. fetchAll runs a
 * blocking request on a worker thread and turns each object in the returned array into an instance
 * bound to the same CloudId. When the request or the parsing fails it returns an empty list rather
 * than null.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBikingProfile extends CloudObject {
	
	private final static String TAG = "CloudBikingProfile";

	protected CloudBikingProfile(@NonNull CloudId cloudId, @NonNull JSONObject json) {
		super(cloudId, json);
	}
	
	public int get4dpPower1m() {
		return getInteger("power_1m", 0);
	}

	public int get4dpPower20m() {
		return getInteger("power_20m", 0);
	}

	public int get4dpPower5m() {
		return getInteger("power_5m", 0);
	}

	public int get4dpPower5s() {
		return getInteger("power_5s", 0);
	}
	
	/**
	 * 255 is passed as the fallback here, the same value the DAO's scope columns start at.
	 */
	public int getScopeLocationType() {
		return getInteger("workout_type_location_id", 255);
	}

	/**
	 * The token is the cloud id written as a decimal string, so id 42 yields "42".
	 */
	public String getToken() {
		return "" + getClIdInt();
	}
	
	@Override
	public String toString() {
		return "CloudBikingProfile[user=" + getUserClIdInt() + " id=" + getClIdInt() + " " + getTimeStrFromTimeMs(getUpdateTimeMs()) + "]";
	}
	
	@WorkerThread
	public static @NonNull List<CloudBikingProfile> fetchAll(@NonNull CloudId cloudId) {
		ThreadChecker.assertWorker();
		
		long upTimeMs = TimePeriod.upTimeMs();
		
		CloudUrl url = CloudServerType.getBikingProfilesUrl(cloudId.getCloudServerType());
		
		CloudRequest request = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
		
		NetResult result = request.executeSync();
		if (!result.success()) {
			Log.e(TAG, "fetchAll executeSync FAILED", result);
			return new ArrayList<CloudBikingProfile>();
		}
		
		JSONArray jProfiles = result.getJSONArray();
		if (jProfiles == null) {
			Log.e(TAG, "fetchAll no jProfiles");
			return new ArrayList<CloudBikingProfile>();
		}
		
		List<CloudBikingProfile> bikingProfiles = new ArrayList<CloudBikingProfile>();
		
		// optJSONObject gives null for entries that are not objects, so those are skipped instead
		// of failing the whole list.
		for (int ii=0; ii<jProfiles.length(); ii++) {
			JSONObject jProfile = jProfiles.optJSONObject(ii);	
			if (jProfile != null) {
				bikingProfiles.add(new CloudBikingProfile(cloudId, jProfile));
			}
		}
		
		Log.v(TAG, "fetchAll", bikingProfiles.size(), "bikingProfiles took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms"); 

		return bikingProfiles;
	}

}
