/*
 * Holds the JSON that describes this app install: device manufacturer, model, app token, fitness
 * app id and version. It posts that JSON to the cloud apps URL. save runs asynchronously:
 * onPreComplete builds a new CloudApp from the response JSON when the request succeeds and passes
 * it, or null, to the caller's callback. onComplete then passes on the same stored field.
 * getCurrent returns the CloudApp held by the app sync manager, if there is one.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.os.Build;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdDeviceIdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CloudApp maps to the cloud apps API <i>(POST)</i>
 */
public class CloudApp extends CloudObject {
	private static final String TAG = "CloudApp";

	private CloudApp(CloudId cloudId, JSONObject json) {
		super(cloudId, json);
	}

	public int getAppProfile() {
		return getInteger("profile", 0);
	}

	public int getLogLevel() {
		// When the server omits log_level, 5 is returned.
		return getInteger("log_level", 5);
	}

	public void save(final CloudObjectCallback<CloudApp> cloudObjectCallback) {
		final CloudId cloudId = getCloudId();

		CloudUrl cloudUrl = CloudServerType.getAppsUrl(getCloudServerType());
		CloudRequest cloudRequest = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);

		JsonObject json = new JsonObject();
		json.put("app", getJson());
		cloudRequest.set(json.getRaw());

		Log.v(TAG, ">> CloudRequest POST in save");
		cloudRequest.executeAsync(new NetResult.NetResultCallback() {
			// Holds the CloudApp parsed in onPreComplete so that onComplete can pass it on. It
			// stays null when the response failed or carried no JSON object.
			CloudApp cloudApp;

			@Override
			public void onPreComplete(NetResult result) {
				JSONObject json = result.getJSONObject();
				boolean success = result.success() && (json != null);

				Log.ve(TAG, success, "<< CloudRequest POST onPreComplete in save", result);
				
				if (success) {
					cloudApp = CloudApp.create(cloudId, json);
					if (cloudObjectCallback != null) cloudObjectCallback.onPreComplete(result, cloudApp);
				} else {
					if (cloudObjectCallback != null) cloudObjectCallback.onPreComplete(result, null);
				}
			}

			@Override
			public void onComplete(NetResult result) {
				Log.ve(TAG, result.success(), "<< CloudRequest POST onComplete in save", result);
				if (cloudObjectCallback != null) cloudObjectCallback.onComplete(result, cloudApp);
			}
		});
	}

	/**********************************************************************************************
	 * 
	 * Cloud API methods
	 * 
	 **********************************************************************************************/

	public static CloudApp create(Context context, CloudId cloudId) {
		// A JSONException while building the fields is logged and null is returned, so callers
		// must check for null.
		try {
			StdDeviceIdManager dim = StdDeviceIdManager.get();
			JSONObject json = new JSONObject();
			json.put("device_manufacturer", Build.MANUFACTURER);
			json.put("device_model", Build.MODEL);
			json.put("app_token", dim.getAppToken());
			json.put("fitness_app_id", dim.getCruxWahooProductTypeApp());
			json.put("version", AppEnv.getVersionName(context));
			return new CloudApp(cloudId, json);
		} catch (JSONException e) {
			Log.e(TAG, "create JSONException", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Private overload that wraps response JSON received from the server, as opposed to the device
	 * fields built by the public create.
	 */
	private static CloudApp create(CloudId cloudId, JSONObject json) {
		return new CloudApp(cloudId, json);
	}
	
	/**
	 * Return the current {@link CloudApp}, or null when there is no sync manager or it has no CloudApp.
	 */
	public static CloudApp getCurrent() {
		StdCloudAppSyncManager cloudAppSyncManager = StdCloudAppSyncManager.opt();
		return (cloudAppSyncManager != null) ? cloudAppSyncManager.getCloudApp() : null;
	}
}
