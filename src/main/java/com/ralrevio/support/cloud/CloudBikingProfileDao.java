/*
 * Keeps a local database row for one biking profile and moves its values between three forms: the
 * cloud JSON object, the device-side CruxBoltBikingProfile wrapper, and JSON output. Each setter
 * reports whether it changed the stored value, and the updateFrom methods OR those results so a
 * caller can tell whether anything differs before committing. When the base class signals a
 * change, onChanged sends a local broadcast that Listener subclasses receive with the row's dbId.
 * The static queries come in two forms: blocking ones for worker threads, and ones that go through
 * the database manager and report to a callback.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

@DatabaseTable(tableName = "CloudBikingProfileDao")
public class CloudBikingProfileDao extends CloudDao {

	private static final String TAG = "CloudBikingProfileDao";
	
	public static class CloudBikingProfileDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudBikingProfileDao> {}
	public static class CloudBikingProfileDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudBikingProfileDao> {}
	
	/**
	 * Column names used in where clauses; each must match the columnName of its DatabaseField.
	 */
	private static class Keys {
		static final String token = "token";
		static final String isDeleted = "isDeleted";
		static final String locationType = "scopeLocationType";
	}

	@DatabaseField(columnName = "4dpPower1m")
	private int m4dpPower1m;
	
	@DatabaseField(columnName = "4dpPower20m")
	private int m4dpPower20m;
	
	@DatabaseField(columnName = "4dpPower5m")
	private int m4dpPower5m;
	
	@DatabaseField(columnName = "4dpPower5s")
	private int m4dpPower5s;
	
	@DatabaseField(columnName = "scopeOriginatorType")
	private int mScopeOriginatorType = 255;
	
	/**
	 * Starts at 255 until a value is copied in, the same fallback CloudBikingProfile passes when
	 * reading the JSON.
	 */
	@DatabaseField(columnName = "scopeLocationType")
	private int mScopeLocationType = 255;
	
	@DatabaseField(columnName = "scopeWorkoutType")
	private int mScopeWorkoutType = 255;
	
	@DatabaseField(columnName = "token")
	private String mToken;
	
	/**
	 * Stored as an int, 1 for deleted and 0 otherwise; isDeleted and setDeleted convert to and
	 * from boolean.
	 */
	@DatabaseField(columnName = "isDeleted")
	private int mIsDeleted = 0;
	
	/**
	 * Blocking commit that passes true to the base-class commit, while commitAsync hands the work
	 * to the base class's asynchronous path.
	 */
	public boolean commit(long updateTimeMs, @NonNull String tag) {
		return commitInternal(updateTimeMs, tag, true);
	}
	
	public void commitAsync(long updateTimeMs, @NonNull String tag) {
		commitAsyncInternal(updateTimeMs, tag);
	}
	
	/**
	 * Builds a fresh device-side wrapper and copies the power values, ids, deleted flag, location
	 * type, token and update time into it, the reverse of updateFrom(CruxBoltBikingProfile).
	 */
	@NonNull
	public CruxBoltBikingProfile createCruxBoltBikingProfile() {
		CruxBoltBikingProfile mCruxBoltBikingProfile = CruxBoltBikingProfile.createWrapper();
		mCruxBoltBikingProfile.set4dpPower1m(get4dpPower1m());
		mCruxBoltBikingProfile.set4dpPower20m(get4dpPower20m());
		mCruxBoltBikingProfile.set4dpPower5m(get4dpPower5m());
		mCruxBoltBikingProfile.set4dpPower5s(get4dpPower5s());
		mCruxBoltBikingProfile.setCloudId(getClIdInt());
		mCruxBoltBikingProfile.setCloudUserId(getUserClIdInt());
		mCruxBoltBikingProfile.setDeleted(isDeleted());
		mCruxBoltBikingProfile.setScopeLocationType(getScopeLocationType());
		mCruxBoltBikingProfile.setToken(getToken(""));
		mCruxBoltBikingProfile.setUpdateAbsTimeMs(getUpdateTimeMs());
		return mCruxBoltBikingProfile;
	}
	
	public int get4dpPower1m() {
		return m4dpPower1m;
	}
	
	public int get4dpPower20m() {
		return m4dpPower20m;
	}
	
	public int get4dpPower5m() {
		return m4dpPower5m;
	}
	
	public int get4dpPower5s() {
		return m4dpPower5s;
	}

	/**
	 * Extends the base checksum with the four power values and the location type, so a change to
	 * any of them changes the CRC; the token and deleted flag are not added here.
	 */
	@Override
	@NonNull
	public Crc16 getCrc() {
		Crc16 crc = super.getCrc();
		crc.add(get4dpPower1m());
		crc.add(get4dpPower20m());
		crc.add(get4dpPower5m());
		crc.add(get4dpPower5s());
		crc.add(getScopeLocationType());
		return crc;
	}

	public int getScopeLocationType() {
		return mScopeLocationType;
	}

	@Override
	@NonNull
	public String getToken() {
		return mToken;
	}

	@Override
	public boolean isDeleted() {
		return mIsDeleted != 0;
	}
	
	/**
	 * Each setter stores the new value and returns true only if it differed, e.g. stored 250 with
	 * new 250 gives false, new 260 gives true.
	 */
	public boolean set4dpPower1m(int the4dpPower1m) {
		boolean changed = m4dpPower1m != the4dpPower1m;
		m4dpPower1m = the4dpPower1m;
		return changed;
	}
	
	public boolean set4dpPower20m(int the4dpPower20m) {
		boolean changed = m4dpPower20m != the4dpPower20m;
		this.m4dpPower20m = the4dpPower20m;
		return changed;
	}
	
	public boolean set4dpPower5m(int the4dpPower5m) {
		boolean changed = m4dpPower5m != the4dpPower5m;
		this.m4dpPower5m = the4dpPower5m;
		return changed;
	}
	
	public boolean set4dpPower5s(int the4dpPower5s) {
		boolean changed = m4dpPower5s != the4dpPower5s;
		this.m4dpPower5s = the4dpPower5s;
		return changed;
	}
	
	/**
	 * Converts the boolean to the stored 1 or 0 before comparing, so setting true on a row holding
	 * 1 reports no change.
	 */
	public boolean setDeleted(boolean isDeleted) {
		Log.v(TAG, this, "setDeleted", isDeleted);
		boolean changed = mIsDeleted != (isDeleted ? 1 : 0);
		mIsDeleted  = isDeleted ? 1 : 0;
		return changed;
	}
	
	public boolean setScopeLocationType(int theScopeLocationType) {
		boolean changed = mScopeLocationType != theScopeLocationType;
		mScopeLocationType = theScopeLocationType;
		return changed;
	}

	/**
	 * Objects.equals treats two nulls as equal and a null against a string as a change.
	 */
	public boolean setToken(@NonNull String token) {
		boolean changed = !Objects.equals(mToken, token);
		mToken = token;
		return changed;
	}
	
	/**
	 * Appends this class's fields after the base-class output; the key names are not the database
	 * column names, e.g. ScopeLocationType.
	 */
	@Override
	public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
		super.toJson(writer, verbose);
		writer.put("4dpPower1m", get4dpPower1m());
		writer.put("4dpPower20m", get4dpPower20m());
		writer.put("4dpPower5m", get4dpPower5m());
		writer.put("4dpPower5s", get4dpPower5s());
		writer.put("ScopeLocationType", getScopeLocationType());
	}

	@Override
	public String toString() {
		return "CloudBikingProfileDao [user=" + getUserClIdInt() + " id=" + getClIdInt() + " " + CloudObject.getTimeStrFromTimeMs(getUpdateTimeMs()) + "]";
	}
	
	/**
	 * Copies every field from the device wrapper; |= rather than || makes every setter run even
	 * after an earlier one has reported a change.
	 */
	public boolean updateFrom(@NonNull CruxBoltBikingProfile cruxBoltBikingProfile) {
		boolean changed = false;

		changed |= set4dpPower1m(cruxBoltBikingProfile.get4dpPower1m());
		changed |= set4dpPower20m(cruxBoltBikingProfile.get4dpPower20m());
		changed |= set4dpPower5m(cruxBoltBikingProfile.get4dpPower5m());
		changed |= set4dpPower5s(cruxBoltBikingProfile.get4dpPower5s());
		
		// The wrapper's ids are cast down to the int that the base-class setters take.
		changed |= setClId((int) cruxBoltBikingProfile.getCloudId());
		changed |= setUserClId((int) cruxBoltBikingProfile.getCloudUserId());
		changed |= setDeleted(cruxBoltBikingProfile.isDeleted());
		changed |= setScopeLocationType(cruxBoltBikingProfile.getScopeLocationType());
		changed |= setToken(cruxBoltBikingProfile.getToken());
		changed |= setUpdateTimeMs(cruxBoltBikingProfile.getUpdateAbsTimeMs());

		return changed;
	}

	/**
	 * Copies a server profile into this row. The user id comes from the CloudId the profile was
	 * fetched with, not from the JSON, and the row is marked not deleted because the server still
	 * returned it.
	 */
	public boolean updateFrom(@NonNull CloudBikingProfile cloudBikingProfile) {
		boolean changed = false;

		changed |= set4dpPower1m(cloudBikingProfile.get4dpPower1m());
		changed |= set4dpPower20m(cloudBikingProfile.get4dpPower20m());
		changed |= set4dpPower5m(cloudBikingProfile.get4dpPower5m());
		changed |= set4dpPower5s(cloudBikingProfile.get4dpPower5s());
		changed |= setClId(cloudBikingProfile.getClIdInt());
		changed |= setUserClId(cloudBikingProfile.getCloudId().getUserClIdInt());
		changed |= setDeleted(false);
		changed |= setScopeLocationType(cloudBikingProfile.getScopeLocationType());
		// The token is the profile's cloud id as a string, so queryForToken can later find this
		// row by it.
		changed |= setToken(cloudBikingProfile.getToken());
		changed |= setUpdateTimeMs(cloudBikingProfile.getUpdateTimeMs());
		
		return changed;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	/**
	 * Runs the base-class handling first, then broadcasts this row's dbId with the same tag so
	 * listeners can reload it.
	 */
	@Override
	protected void onChanged(String intentTag) {
		super.onChanged(intentTag);
		
		Context context = StdDatabaseManager.db().getContext();
		int dbId = getDbId();
		Listener.notifyChanged(context, dbId, intentTag);
	}
	
	@WorkerThread
	public static @Nullable CloudBikingProfileDao queryDbId(int dbId) {
		ThreadChecker.assertWorker();
		return StdDatabaseManager.db().queryDbId(CloudBikingProfileDao.class, dbId);
	}
	
	/**
	 * Callback form of the dbId lookup; the manager runs the query and reports through callback.
	 */
	public static void    queryDbId(int dbId, @NonNull CloudBikingProfileDaoCallback callback) {
		StdDatabaseManager.get().queryDbId(CloudBikingProfileDao.class, TAG, dbId, callback);
	}
	
	/**
	 * Selects this user's rows updated after updatedAfterMs; unlike the other user queries, it
	 * passes true as the second QUERY_USER argument.
	 */
	public static void queryForBtleSync(@NonNull CloudId cloudId, long updatedAfterMs, @NonNull CloudBikingProfileDaosCallback callback) {
		ColVal whereClause = QUERY_USER(cloudId, true);
		ColVal whereClause2 = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
		StdDatabaseManager.get().query(CloudBikingProfileDao.class, TAG, callback, null, whereClause, whereClause2);
	}
	
	/**
	 * Maps the workout type to its location type and returns the first of this user's rows with
	 * that location type, or null when none matches.
	 */
	@WorkerThread
	public static @Nullable CloudBikingProfileDao queryForWorkoutType(@NonNull CloudId cloudId, int workoutType) {
		int locationType = CruxWorkoutType_.get_workout_location_type(workoutType);

		ColVal whereClause = QUERY_USER(cloudId, false);
		ColVal whereClause2 = new ColVal(Keys.locationType, locationType);
		
		return StdDatabaseManager.db().queryForFirst(CloudBikingProfileDao.class, null, whereClause, whereClause2);
	}
	
	/**
	 * Finds the first row whose token column equals token; since tokens are cloud ids as strings,
	 * this is in effect a lookup by cloud id.
	 */
	public static void    queryForToken(@NonNull String token, @NonNull CloudBikingProfileDaoCallback callback) {
		ColVal whereClause = new ColVal(Keys.token, token);
		StdDatabaseManager.get().queryForFirst(CloudBikingProfileDao.class, TAG, callback, null, whereClause);
	}
	
	@WorkerThread
	public static @Nullable CloudBikingProfileDao queryForToken(@NonNull String token) {
		ThreadChecker.assertWorker();
		ColVal whereClause = new ColVal(Keys.token, token);
		return StdDatabaseManager.db().queryForFirst(CloudBikingProfileDao.class, null, whereClause);
	}
	
	public static void queryUpdatedAfter(long updatedAfterMs, @NonNull CloudBikingProfileDaosCallback callback) {
		ColVal whereClause = QUERY_UPDATED_AFTER_MS(updatedAfterMs);
		StdDatabaseManager.get().query(CloudBikingProfileDao.class, TAG, callback, null, whereClause);
	}
	
	/**
	 * Blocking form that returns this user's rows directly; assertWorker checks that it runs on a
	 * worker thread.
	 */
	@WorkerThread
	public static @NonNull List<CloudBikingProfileDao> queryUser(@NonNull CloudId cloudId) {
		ThreadChecker.assertWorker();
		ColVal whereClause = QUERY_USER(cloudId, false);
		return StdDatabaseManager.db().query(CloudBikingProfileDao.class, null, whereClause);
	}
	
	public static void    queryUser(@NonNull CloudId cloudId, @NonNull CloudBikingProfileDaosCallback callback) {
		ColVal whereClause = QUERY_USER(cloudId, false);
		StdDatabaseManager.get().query(CloudBikingProfileDao.class, TAG, callback, null, whereClause);
	}

	/**
	 * Receives the local CHANGED broadcasts sent by onChanged; subclasses override onChanged(int,
	 * String) to react.
	 */
	public static class Listener extends LocalIntentListener {
		private final static String PREFIX = "CloudBikingProfileDao.";
		private final static String CHANGED = PREFIX + "CHANGED";

		@Override
		protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
			switch (action) {
				case CHANGED:
					// -1 marks a missing dbId extra; such an intent, like any unknown action,
					// falls through to the error log.
					int dbId = intent.getIntExtra("dbId", -1);
					if (dbId != -1) {
						String intentTag = intent.getStringExtra("intentTag");
						onChanged(dbId, intentTag);
						return;
					}
					break;
			}
			Log.e(TAG, "onReceive action FAILED", action);
		}

		@Override
		protected final void populateFilter(@NonNull IntentFilter intentFilter) {
			intentFilter.addAction(CHANGED);
		}

		/**
		 * Does nothing by default; override to handle a change to the row with this dbId.
		 */
		protected void onChanged(int dbId, @Nullable String intentTag) {
		}

		/**
		 * Private, but the enclosing DAO's onChanged can still call it; the extra names must match
		 * those read in onReceive.
		 */
		private static void notifyChanged(@NonNull Context context, int dbId, @Nullable String intentTag) {
			Intent intent = new Intent(CHANGED);
			intent.putExtra("dbId", dbId);
			intent.putExtra("intentTag", intentTag);
			sendLocalBroadcast(context, intent);
		}

	}
	
	/**
	 * Returns the device table type used for biking profiles.
	 */
	@Override
	public int getCruxBoltTableType() {
		return CruxBoltTableType.BIKING_PROFILES;
	}
	
}
