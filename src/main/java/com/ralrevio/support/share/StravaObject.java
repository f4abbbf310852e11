/*
 * Base class for JSON-backed Strava API objects. It hands the JSONObject to the JsonObject query
 * helpers, reads time fields as ISO 8601, and can fetch one JSON object synchronously with an
 * access token.
 */
package com.ralrevio.support.share;

import android.util.Pair;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.io.JsonObjectOrArray;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class StravaObject extends JsonObject {

	protected StravaObject(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected TimeInstant queryTimeInstant(String query) {
		return queryTimeInstant_ISO8601(query);
	}

	public static JSONObject fetchJSONObjectSync(String url, String access_token) {
		Pair<HttpURLConnection, JsonObjectOrArray> pair = new StravaGetJSONTask(url, access_token).fetchSync();
		// Returns null when the fetch task yields no parsed body.
		if (pair.second == null) {
			return null;
		} else {
			return pair.second.getJSONObject();
		}
	}
}
