/*
 * Wraps the authenticated athlete's profile JSON from the Strava v3 athlete endpoint, with typed
 * getters and a few derived flags. fetchSync refreshes the client's tokens. It then serves a Prefs
 * copy keyed by the refresh token while that copy is no older than maxAgeMs, and otherwise fetches
 * remotely and stores the response with a timestamp. fetchAsync runs fetchSync in the background.
 * getCachedStravaAthlete reads the stored copy with no age check and no network call.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StravaAthlete extends StravaObject {
	
	private static final String TAG = "StravaAthlete";

	public interface StravaAthleteCallback {
		void onComplete(@Nullable StravaAthlete stravaAthlete);
	}

	private StravaAthlete(JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
		super(jsonObject);
		
		if (queryLong("id") == null)
			throw new JsonObject.MissingJsonObjectDataException("id");
	}

	@Nullable
	public Integer getAthleteType() { return queryInt("athlete_type"); }

	@Nullable
	public String getCity() { return queryString("city"); }

	@Nullable
	public String getCountry() { return queryString("country"); }

	@Nullable
	public TimeInstant getCreatedAt() { return queryTimeInstant("created_at"); }

	@Nullable
	public String getDatePreference() { return queryString("date_preference"); }

	@Nullable
	public String getEmail() { return queryString("email"); }

	@Nullable
	public String getFirstName() { return queryString("firstname"); }

	@Nullable @Keep
	public Integer getFollowerCount() { return queryInt("follower_count"); }

	@Nullable @Keep
	public Integer getFriendCount() { return queryInt("friend_count"); }

	@Nullable
	public Integer getFtp() { return queryInt("ftp"); }

	/**
	 * Built as a string from the numeric id, so 1234 becomes "1234"; it falls back to "0" only if
	 * the id cannot be read, which the constructor rules out.
	 */
	@NonNull
	public String getId() { return queryLong("id", 0L) + ""; }

	@Nullable
	public String getLastName() { return queryString("lastname"); }

	@Nullable
	public String getMeasurementPreference() { return queryString("measurement_preference"); }

	@Nullable @Keep
	public String getProfilePicMediumUrl() { return queryString("profile_medium"); }

	@Nullable @Keep
	public String getProfilePicUrl() { return queryString("profile"); }

	@Nullable
	public String getSex() { return queryString("sex"); }

	@Nullable @Keep
	public String getState() { return queryString("state"); }

	@Nullable
	public TimeInstant getUpdatedAt() { return queryTimeInstant("updated_at"); }

	@Nullable
	public Integer getWeightKg() { return queryInt("weight"); }
	
	/**
	 * A missing sex counts as male; only a present value other than "M" returns false.
	 */
	@Keep
	public boolean isMale() {
		final String sex = getSex();
		return sex == null || sex.equals("M");
	}

	/**
	 * A missing preference counts as not metric; any present value other than "feet" counts as
	 * metric.
	 */
	@Keep
	public boolean isMetric() {
		final String measurementPreference = getMeasurementPreference();
		return measurementPreference != null && !measurementPreference.equals("feet");
	}

	@Nullable @Keep
	public Boolean isPremium() { return queryBool("premium"); }

	@Keep
	public boolean isPremium(boolean defaultVal) {
		final Boolean isPremium = isPremium();
		return isPremium != null ? isPremium : defaultVal;
	}
	
	/**
	 * True if either the premium or the summit flag is true; a missing flag counts as false.
	 */
	public boolean isSegmentsAllowed() {
		return isPremium(false) || isSummit(false);
	}

	@Nullable @Keep
	public Boolean isSummit() { return queryBool("summit"); }

	@Keep
	public boolean isSummit(boolean defaultVal) {
		final Boolean isSummit = isSummit();
		return isSummit != null ? isSummit : defaultVal;
	}

	@Override
	public String toString() {
		return "StravaAthlete [isPremium=" + isPremium() + " isSummit=" + isSummit() + "]"; 
	}

	public static void fetchAsync(@NonNull final Context context, final long maxAgeMs, final @NonNull StravaAthleteCallback callback) {
		new AsyncTaskV2<Void, Void, StravaAthlete>(TAG, "fetchAsync") {

			@Override
			public @Nullable StravaAthlete onBackground(@NonNull Void[] params) {
				return fetchSync(context, maxAgeMs);
			}
			
			@Override
			public void onComplete(@Nullable StravaAthlete stravaAthlete, boolean success) {
				callback.onComplete(stravaAthlete);
			}
			
		}.start();
	}

	@WorkerThread
	@Nullable
	public static StravaAthlete fetchSync(@NonNull Context context, long maxAgeMs) {
		// The refresh runs on every call, even when a cached athlete is returned afterwards.
		final StravaClient stravaClient = new StravaClient(context);
		
		// Force token refresh now so it's up to date
		stravaClient.refreshSynchronously();
		
		final String accessToken = stravaClient.getAccessToken();
		final String refreshToken = stravaClient.getRefreshToken();
		
		if (accessToken == null || refreshToken == null) {
			Log.e(TAG, "fetchSync needed token is null", accessToken == null, refreshToken == null);
			return null;
		}
			
		final Prefs prefs = getPrefs(context);
		// The refresh token doubles as the cache key, so an entry is found only while that token
		// stays the same; a different token starts with no cached copy.
		final String key = refreshToken;

		// A missing timestamp reads as 0, which makes ageMs equal nowMs and the entry expired.
		final long storedAtMs = prefs.getLong(key + "-updatedAt", 0);
		final long nowMs = TimeInstant.nowMs();
		final long ageMs = nowMs - storedAtMs;
		final boolean expired = ageMs > maxAgeMs;
		
		// First check local cache
		JSONObject jsonObject = null;
		
		if (prefs.contains(key) && !expired) {
			Log.d(TAG, "fetchSync performing local fetch");
			
			final String jsonStr = prefs.getString(key, "");
			try {
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				Log.e(TAG, "fetchSync local fetch JSONException", e);
			}
		}

		// If not in local cache fetch remotely
		final boolean fetchedRemotely = jsonObject == null;
		// fetchedRemotely is fixed before the request, so it is also true when the remote call
		// fails; that case returns null before anything is stored.
		if (fetchedRemotely) {
			Log.d(TAG, "fetchSync performing remote fetch");
			final String urlStr = "https://www.strava.com/api/v3/athlete";
			jsonObject = fetchJSONObjectSync(urlStr, accessToken);
		}
		
		// Both local and remote fetch failed?
		if (jsonObject == null) {
			Log.e(TAG, "fetchSync local and remote fetch failed");
			return null;
		}
		
		// A response without an id is neither returned nor stored, and its JSON is logged at error
		// level.
		final StravaAthlete stravaAthlete = create(jsonObject);
		if (stravaAthlete == null) {
			Log.e(TAG, "fetchSync StravaAthlete create FAILED");
			Log.e(TAG, "===");
			Log.e(TAG, jsonObject);
			Log.e(TAG, "===");
			return null;
		}
		
		Log.d(TAG, "fetchSync fetch OK", stravaAthlete);
		// Only a remote fetch stores the entry, so a cache hit keeps its original age.
		if (fetchedRemotely) {
			prefs.putString(key, jsonObject.toString());
			prefs.putLong(key + "-updatedAt", nowMs);
		}
		
		return stravaAthlete;
	}
	
	/**
	 * Reads the athlete stored under the current refresh token without an age check or token
	 * refresh, so it can return data older than any maxAgeMs given to fetchSync; no token, no
	 * entry, bad JSON or a missing id gives null.
	 */
	@Nullable
	public static StravaAthlete getCachedStravaAthlete(@NonNull Context context) {
		final StravaClient stravaClient = new StravaClient(context);
		final String refreshToken = stravaClient.getRefreshToken();
		
		if (refreshToken == null) {
			Log.e(TAG, "fetchSync no refreshToken");
			return null;
		}
		
		final Prefs prefs = getPrefs(context);
		
		if (!prefs.contains(refreshToken)) {
			return null;
		}
			
		final String jsonStr = prefs.getString(refreshToken, "");
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			return create(jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, "fetchLocalJSONException", e);
			return null;
		}
	}
	
	@Nullable
	private static StravaAthlete create(@NonNull JSONObject jsonObject) {
		try {
			return new StravaAthlete(jsonObject);
		} catch (JsonObject.MissingJsonObjectDataException e) {
			Log.e(TAG, "create MissingJsonObjectDataException", e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A new Prefs is built on each call, named by this class's TAG.
	 */
	@NonNull
	private static Prefs getPrefs(Context context) { return new Prefs(context, TAG); }
}
