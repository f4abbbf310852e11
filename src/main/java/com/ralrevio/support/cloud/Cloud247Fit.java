/*
 * Uploads one daily FIT file to the cloud and returns the NetResult of a single synchronous
 * request. The file's bytes become a base64 data URI, which is placed with the filename and day
 * code inside a "user_daily_file" JSON object. send must run on a worker thread because
 * executeSync blocks.
 */
package com.ralrevio.support.cloud;

import android.util.Base64;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;

import java.io.File;

public class Cloud247Fit extends CloudObject {
	private static final String TAG = "Cloud247Fit";

	protected Cloud247Fit(CloudId cloudId) {
		super(cloudId);
	}

	/**********************************************************************************************
	 * 
	 * Cloud API methods
	 * 
	 **********************************************************************************************/

	/**
	 * <i>WORKER THREAD ONLY</i>
	 */
	public static NetResult send(CloudId cloudId, File clFile, int dayCode) {
		ThreadChecker.assertWorker();

		String filename = clFile.getName();

		byte[] bytes = FileHelper.readBytes(clFile);
		// NO_WRAP keeps the base64 text on a single line, so no newline characters end up inside
		// the data URI string.
		String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

		final JsonObject jsonFile = new JsonObject();
		jsonFile.put("file", "data:application/vnd.fit;base64," + base64);
		jsonFile.put("filename", filename);
		jsonFile.put("day_code", dayCode);
		
		JsonObject jsonOuter = new JsonObject();
		jsonOuter.put("user_daily_file", jsonFile.getRaw());
		String json = jsonOuter.getRaw().toString();

		CloudUrl cloudUrl = CloudServerType.getUserDailyFileUrl(cloudId.getCloudServerType());
		CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
		cloudRequest.set(json);
		return cloudRequest.executeSync();
	}
}
