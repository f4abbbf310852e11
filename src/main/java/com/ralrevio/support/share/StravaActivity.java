/*
 * Wraps a Strava activity as JSON from the v3 activities endpoint and exposes its fields through
 * typed getters. fetchSync runs on a worker thread. It gets an access token if none is given, then
 * reuses a copy stored in Prefs while it is no older than maxAgeMs. Otherwise it requests the
 * activity by id, and it stores only remote results, each with a timestamp. One fetchAsync
 * overload wraps fetchSync for a known id; the other first looks up the Strava id recorded for a
 * workout's cloud upload and then calls the first. Segment efforts are parsed on first use and
 * kept in a field.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StravaActivity extends StravaObject {
	
	private static final String TAG = "StravaActivity";
	
	public interface FetchCallback {
		void onComplete(@Nullable StravaActivity activity);
	}

	/**
	 * Null until first requested; after that it holds the parsed list, possibly empty, so the JSON
	 * array is parsed at most once per instance.
	 */
	@Nullable
	private List<StravaSegmentEffort> stravaSegmentEfforts = null;
	
	/**
	 * Private, so instances come only through create, which turns the missing-id exception into a
	 * null result; a record without a numeric id is rejected here.
	 */
	private StravaActivity(JSONObject jsonObject) throws JsonObject.MissingJsonObjectDataException {
		super(jsonObject);
		
		if (queryLong("id") == null)
			throw new JsonObject.MissingJsonObjectDataException("id");
	}

	@Nullable
	public Double getCalories() { return queryDouble("calories"); }

	@Nullable
	public String getDescription() { return queryString("description"); }

	@Nullable
	public Double getDistanceM() { return queryDouble("distance"); }

	/**
	 * Falls back to 0 when the id cannot be read, though the constructor has already required it.
	 */
	public long getId() { return queryLong("id", 0L); }
	
	@Nullable
	public Long getMapId() { return queryLong("map:id"); }
	
	@Nullable
	public String getMapPolyline() { return queryString("map:polyline"); }

	@Nullable
	public String getName() { return queryString("name"); }

	@Nullable
	public TimeInstant getStartTime() { return queryTimeInstant("start_date"); }

	/**
	 * The index must lie from 0 to getStravaSegmentEffortCount() - 1; ArrayList.get throws
	 * IndexOutOfBoundsException outside that range.
	 */
	@Nullable @Keep
	public StravaSegmentEffort getStravaSegmentEffort(int idx) { return getStravaSegmentEfforts().get(idx); }
	
	/**
	 * @return Count of segment efforts
	 */
	@Keep
	public int getStravaSegmentEffortCount() { return getStravaSegmentEfforts().size(); }
	
	/**
	 * Looks the raw type string up in the enum's key table; a missing type or an unknown key both
	 * give null, and the HashMap lookup is case-sensitive, so "Ride" gives RIDE but "ride" gives
	 * null.
	 */
	@Nullable
	public StravaActivityType getType() {
		final String typeStr = getTypeStr();
		if (typeStr != null)
			return StravaActivityType.fromKey(typeStr);
		return null;
	}

	@Nullable
	public String getTypeStr() { return queryString("type"); }
	
	@NonNull
	private List<StravaSegmentEffort> getStravaSegmentEfforts() {
		if (stravaSegmentEfforts != null)
			return stravaSegmentEfforts;
		
		// The list is assigned before parsing, so a missing array still caches an empty list and
		// later calls return at once.
		stravaSegmentEfforts = new ArrayList<>();
		JSONArray jsonArray = queryJSONArray("segment_efforts");
		if (jsonArray == null)
			return stravaSegmentEfforts;
		
		final int length = jsonArray.length();
		// Each element is handled on its own: a JSONException or a null from
		// StravaSegmentEffort.create skips only that element, so the count can be smaller than the
		// array length.
		for (int i=0; i<length; i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					StravaSegmentEffort stravaSegmentEffort = StravaSegmentEffort.create(jsonObject);
					if (stravaSegmentEffort != null)
						stravaSegmentEfforts.add(stravaSegmentEffort);
				}
			} catch (JSONException e) {
				Log.e(TAG, "getStravaSegmentEffort JSONException", e);
			}
		}
		
		return stravaSegmentEfforts;
	}
	
	/**
	 * Runs fetchSync in the AsyncTask's background step and passes its result, possibly null, to
	 * the callback; the success flag is not consulted.
	 */
	public static void fetchAsync(@NonNull final Context context, final long activityId, final @Nullable String accessToken, final long maxAgeMs, final @NonNull FetchCallback callback) {
		new AsyncTask<Void, Void, StravaActivity>(TAG, "fetchAsync") {

			@Override
			protected @Nullable StravaActivity onBackground(@NonNull Void[] params) {
				return fetchSync(context, activityId, accessToken, maxAgeMs);
			}
			
			@Override
			protected void onComplete(@Nullable StravaActivity stravaActivity, boolean success) {
				callback.onComplete(stravaActivity);
			}
			
		}.start();
	}
	
	/**
	 * Resolves the workout to a Strava id in two steps: a database query posted to
	 * StdDatabaseManager finds the STRAVA upload record for the workout's summary id and cloud
	 * token, then onComplete parses the stored share-site id and calls the id-based fetchAsync.
	 * Each early exit reports null to the callback once and returns.
	 */
	public static void fetchAsync(@NonNull final Context context, final @NonNull StdPeriodDao workout, final @Nullable String accessToken, final long maxAgeMs, final @NonNull FetchCallback callback) {
		StdDatabaseManager.get().post(new StdManager.StdRunnable<CloudWorkoutUploadDao>("StravaActivity-fetchAsync") {

			@Override
			protected @Nullable CloudWorkoutUploadDao onBackground() {
				return CloudWorkoutUploadDao.queryShareSiteId(workout.getSummaryClId(), workout.getCloudWorkoutToken(), ShareSiteType.STRAVA);
			}

			@Override
			protected void onComplete(@Nullable CloudWorkoutUploadDao cloudWorkoutUploadDao) {
				if (cloudWorkoutUploadDao == null) {
					Log.w(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync FAILED");
					callback.onComplete(null);
					return;
				} 
				
				Log.d(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync OK", cloudWorkoutUploadDao);
				final String activityIdStr = cloudWorkoutUploadDao.getShareSiteWorkoutId();
				if (activityIdStr.isEmpty()) {
					Log.w(TAG, "<< CloudWorkoutUploadDao onComplete in fetchAsync activityIdStr", activityIdStr);
					callback.onComplete(null);
					return;
				} 
				
				// A null from Convert.toLong ends the lookup with a null result instead of a
				// fetch.
				final Long activityId = Convert.toLong(activityIdStr);
				if (activityId == null) {
					Log.w(TAG, "onComplete in fetchAsync no activityId");
					callback.onComplete(null);
					return;
				} 
				
				Log.d(TAG, "onComplete in fetchAsync found activityId=", activityId);
				
				// Chains to the id-based overload, which starts its own background task, so the
				// callback fires from that task's completion.
				fetchAsync(context, activityId, accessToken, maxAgeMs, callback);
			}
			
		});
	}
	
	/**
	 * Blocks on disk and network; ThreadChecker.assertWorker asserts it is running on a worker
	 * thread.
	 */
	@WorkerThread
	@Nullable
	public static StravaActivity fetchSync(@NonNull Context context, long activityId, @Nullable String accessToken, long maxAgeMs) {
		ThreadChecker.assertWorker();
		
		// A token passed in by the caller is used as is; only a null one triggers
		// refreshSynchronously on a new StravaClient.
		if (accessToken == null) {
			final StravaClient stravaClient = new StravaClient(context);
			stravaClient.refreshSynchronously();
			accessToken = stravaClient.getAccessToken();
		}
		
		if (accessToken == null) {
			Log.e(TAG, "fetchSync no accessToken");
			return null;
		}
		
		final Prefs prefs = getPrefs(context);
		final String key = getKey(activityId);

		// With no stored timestamp storedAtMs is 0, so ageMs equals nowMs and the entry counts as
		// expired. Example: stored at 1,000,000 ms, now 1,600,000 ms and maxAgeMs 300,000 give
		// ageMs 600,000, which exceeds the limit, so a remote fetch follows.
		final long storedAtMs = prefs.getLong(key + "-updatedAt", 0);
		final long nowMs = TimeInstant.nowMs();
		final long ageMs = nowMs - storedAtMs;
		final boolean expired = ageMs > maxAgeMs;
		
		// First check local cache
		JSONObject jsonObject = null;
		boolean fetchedRemotely = false;
		
		// A cached string that fails to parse leaves jsonObject null, so control falls through to
		// the remote fetch.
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
		if (jsonObject == null) {
			Log.d(TAG, "fetchSync performing remote fetch");
			// The id is appended as a decimal path segment; id 42 requests .../activities/42.
			final String urlStr = "https://www.strava.com/api/v3/activities/" + activityId;
			jsonObject = fetchJSONObjectSync(urlStr, accessToken);
			fetchedRemotely = true;
		}
		
		// Both local and remote fetch failed?
		if (jsonObject == null) {
			Log.e(TAG, "fetchSync local and remote fetch failed");
			return null;
		}
		
		Log.d(TAG, "===");
		Log.d(TAG, jsonObject);
		Log.d(TAG, "===");
		
		// The JSON must still carry an id; a remote response without one is neither returned nor
		// cached.
		final StravaActivity stravaActivity = create(jsonObject);
		if (stravaActivity == null) {
			Log.e(TAG, "fetchSync StravaActivity create FAILED");
			return null;
		}
		
		Log.d(TAG, "fetchSync fetch OK", stravaActivity);
		// Only a remote fetch stores the entry and its timestamp, so cache hits do not extend an
		// entry's age.
		if (fetchedRemotely) {
			prefs.putString(key, jsonObject.toString());
			prefs.putLong(key + "-updatedAt", nowMs);
		}
		
		return stravaActivity;
	}
	
	/**
	 * The cache key is the decimal id, and its timestamp sits under the same key with "-updatedAt"
	 * appended, e.g. "42" and "42-updatedAt".
	 */
	public static String getKey(long activityId) { return activityId + ""; }
	
	@Nullable
	private static StravaActivity create(@NonNull JSONObject jsonObject) {
		try {
			return new StravaActivity(jsonObject);
		} catch (JsonObject.MissingJsonObjectDataException e) {
			Log.e(TAG, "create MissingJsonObjectDataException", e);
			e.printStackTrace();
			return null;
		}
	}
	
	@NonNull
	private static Prefs getPrefs(Context context) { return new Prefs(context, TAG); }

	@Override
	public String toString() { return "StravaActivity [" + getId() + "]"; }
	
	/**
	 * Pairs each activity type with a numeric code and the exact type string used in activity
	 * JSON; codes and keys must both be unique, which the static block checks when the class
	 * loads.
	 */
	public enum StravaActivityType {
		RIDE(0, "Ride"),
		KITESURF(1, "Kitesurf"),
		RUN(2, "Run"),
		NORDICSKI(3, "NordicSki"),
		SWIM(4, "Swim"),
		ROCKCLIMBING(5, "RockClimbing"),
		HIKE(6, "Hike"),
		ROLLERSKI(7, "RollerSki"),
		WALK(8, "Walk"),
		ROWING(9, "Rowing"),
		ALPINESKI(10, "AlpineSki"),
		SNOWBOARD(11, "Snowboard"),
		BACKCOUNTRYSKI(12, "BackcountrySki"),
		SNOWSHOE(13, "Snowshoe"),
		CANOEING(14, "Canoeing"),
		STAIRSTEPPER(15, "StairStepper"),
		CROSSFIT(16, "Crossfit"),
		STANDUPPADDLING(17, "StandUpPaddling"),
		EBIKERIDE(18, "EBikeRide"),
		SURFING(19, "Surfing"),
		ELLIPTICAL(20, "Elliptical"),
		VIRTUALRIDE(21, "VirtualRide"),
		ICESKATE(22, "IceSkate"),
		WEIGHTTRAINING(23, "WeightTraining"),
		INLINESKATE(24, "InlineSkate"),
		WINDSURF(25, "Windsurf"),
		KAYAKING(26, "Kayaking"),
		WORKOUT(27, "Workout"),
		YOGA(28, "Yoga");

		/**
		 * values() returns a new array on each call, so this copy saves repeated allocation; it is
		 * public and mutable, so callers must not change it.
		 */
		public static final StravaActivityType[] VALUES = values();

		private static SparseArray<StravaActivityType> CODE_LOOKUP = new SparseArray<>();

		private static Map<String, StravaActivityType> KEY_LOOKUP = new HashMap<>();

		static {
			// A reused code or key throws AssertionError during class initialization, so adding a
			// constant with a duplicate makes the enum fail to load instead of shadowing an entry.
			for (StravaActivityType type : VALUES) {
				if (CODE_LOOKUP.indexOfKey(type.code) >= 0)
					throw new AssertionError("Non unique code " + type.code);
				CODE_LOOKUP.put(type.code, type);

				// HashMap.put returns the previous value for the key, so a non-null result means
				// the key was already taken.
				if (KEY_LOOKUP.put(type.key, type) != null)
					throw new AssertionError("Non unique key");
			}
		}

		private final int code;

		private final String key;

		StravaActivityType(int code, String key) {
			this.code = code;
			this.key = key;
		}

		public int getCode() { return code; }

		public String getKey() { return key; }

		/**
		 * Codes outside the table, such as 29 or -1, give null.
		 */
		@Nullable
		public static StravaActivityType fromCode(int code) { return CODE_LOOKUP.get(code); }

		@Nullable
		public static StravaActivityType fromKey(String key) { return KEY_LOOKUP.get(key); }
	}
}
