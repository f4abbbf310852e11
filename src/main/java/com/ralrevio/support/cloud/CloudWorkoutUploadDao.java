/*
 * Stores share-site upload records, one per row of the CloudWorkoutUploadDao table, through
 * ORMLite annotations. Each row is tied to a user, a cloud workout summary id and a local workout
 * token. Rows are built from arguments or copied from a server CloudWorkoutUpload through
 * updateFrom, saved through the commit methods, and found by the static queries. Most queries run
 * synchronously on a worker thread, while queryAll(callback) and queryOrphaned hand their results
 * to a callback. When a row changes, onChanged broadcasts its token and summary id as a local
 * intent, which Listener subclasses receive through onUploadChanged.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase.ColVal;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.ShareSiteUploadState;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "CloudWorkoutUploadDao")
public class CloudWorkoutUploadDao extends CloudDao implements StdCloudSyncable {

	private static final String TAG = "CloudWorkoutUploadDao";

	//
	// ColumnNames
	//

	protected static final String SHARE_SITE_ID = "share_site_id";

	protected static final String SHARE_SITE_WORKOUT_ID = "share_site_workout_id";

	protected static final String START_TIME = "start_time";

	protected static final String STATE = "state";

	protected static final String SUMMARY_CLOUD_ID = "workout_summary_id";

	private static final String UPLOAD_ERROR_TYPE = "upload_error_type";

	private static final String WORKOUT_TOKEN = "workoutToken";

	//
	// ColValues
	//

	private static final ColVal NO_SUMMARY_ID = new ColVal(SUMMARY_CLOUD_ID, 0);

	/**
	 * Used as a state condition by several queries below; it compares against the stored key of
	 * ShareSiteUploadState.UPLOADED.
	 */
	private static final ColVal UPLOADED = new ColVal(STATE, ShareSiteUploadState.UPLOADED.getKey());

	//
	// Data
	//

	@DatabaseField(columnName = SHARE_SITE_ID)
	private int mShareSiteId;

	@DatabaseField(columnName = SHARE_SITE_WORKOUT_ID)
	private String mShareSiteWorkoutId;

	@DatabaseField(columnName = START_TIME)
	protected long mStartTimeMs;

	@DatabaseField(columnName = STATE)
	private String mState;

	@DatabaseField(columnName = SUMMARY_CLOUD_ID)
	protected int mSummaryClId;

	@DatabaseField(columnName = UPLOAD_ERROR_TYPE)
	private int mUploadErrorType;

	/**
	 * Local workout token, used as the fallback lookup key when the summary id is not positive.
	 */
	@DatabaseField(columnName = WORKOUT_TOKEN)
	private String mWorkoutToken;

	public boolean commit(long timestampMs, @NonNull String reason) {
		return commitInternal(timestampMs, reason, true);
	}

	public void commitAsync(long timestampMs, @NonNull String reason) {
		commitAsyncInternal(timestampMs, reason);
	}

	public int getBShareSiteId() {
		return mShareSiteId;
	}

	public void setBShareSiteId(int shareSiteId) {
		mShareSiteId = shareSiteId;
	}

	@NonNull
	public String getShareSiteWorkoutId() {
		// A null column reads as an empty string, so callers can call isEmpty without a null
		// check, as CloudWorkoutUpload.send does.
		return mShareSiteWorkoutId == null ? "" : mShareSiteWorkoutId;
	}

	public void setShareSiteWorkoutId(String shareSiteWorkoutId) {
		mShareSiteWorkoutId = shareSiteWorkoutId;
	}

	public long getStartTimeMs() {
		return mStartTimeMs;
	}

	public void setStartTimeMs(long startTimeMs) {
		mStartTimeMs = startTimeMs;
	}

	@NonNull
	public String getState() {
		return mState == null ? "" : mState;
	}

	public void setState(@NonNull String state) {
		mState = state;
	}

	public int getSummaryClId() {
		return mSummaryClId;
	}

	public int getUploadErrorType() {
		return mUploadErrorType;
	}

	public void setUploadErrorType(int uploadErrorType) {
		mUploadErrorType = uploadErrorType;
	}

	public String getWorkoutToken() {
		return mWorkoutToken;
	}

	public void setWorkoutToken(String workoutToken) {
		mWorkoutToken = workoutToken;
	}

	public void setSummaryClId(int summaryClId) {
		mSummaryClId = summaryClId;
	}

	@Override
	public String toString() {
		return "CloudWorkoutUploadDao[dbId=" + id + " clId=" + mClId + " user=" + mUserClId +
				" summClId=" + mSummaryClId + " shareSiteId=" + mShareSiteId +
				" shareSiteWorkoutId=" + mShareSiteWorkoutId + " state=" + mState + " token=" + mWorkoutToken + "]";
	}

	/**
	 * Copies every server field except the workout token and the upload error type, which keep
	 * their local values.
	 */
	public void updateFrom(@NonNull CloudWorkoutUpload cloudWorkoutUpload) {
		setClId(cloudWorkoutUpload.getClIdInt());
		mUserClId = cloudWorkoutUpload.getUserClIdInt();
		mSummaryClId = cloudWorkoutUpload.getSummaryClId();
		mState = cloudWorkoutUpload.getState();
		mShareSiteId = cloudWorkoutUpload.getBShareSiteId();
		mShareSiteWorkoutId = cloudWorkoutUpload.getShareSiteWorkoutId();
		mStartTimeMs = cloudWorkoutUpload.getStartTimeMs();
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@MainThread
	@Override
	protected void onChanged(@NonNull String reason) {
		super.onChanged(reason);

		// Runs after the base handling; the broadcast carries both the token and the summary id so
		// listeners can match on either, and a row without a token sends a null extra.
		Context context = StdDatabaseManager.db().getContext();
		Listener.notifyUploadChanged(context, mWorkoutToken, mSummaryClId);
	}

	/**
	 * Subclasses override only onUploadChanged; onReceive and populateFilter are final, so
	 * UPLOAD_CHANGED is the only action handled.
	 */
	public static class Listener extends LocalIntentListener {

		private final static String PREFIX = "CloudWorkoutUploadDao.";

		private final static String UPLOAD_CHANGED = PREFIX + "UPLOAD_CHANGED";

		private final static String KEY_CLOUD_WORKOUT_TOKEN = "cloudWorkoutToken";

		private final static String KEY_SUMMARY_CLID = "summaryClId";

		@CallSuper
		@Override
		protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
			switch (action) {
				case UPLOAD_CHANGED:
					// A missing summary id extra arrives as 0, the same value as an unlinked row.
					onUploadChanged(intent.getStringExtra(KEY_CLOUD_WORKOUT_TOKEN), intent.getIntExtra(KEY_SUMMARY_CLID, 0));
					break;
			}
		}

		@Override
		protected final void populateFilter(@NonNull IntentFilter filter) {
			filter.addAction(UPLOAD_CHANGED);
		}

		@MainThread
		private static void notifyUploadChanged(@NonNull Context context, @Nullable String cloudWorkoutToken,
		                                        int summaryClId) {
			Intent intent = new Intent(UPLOAD_CHANGED);
			intent.putExtra(KEY_CLOUD_WORKOUT_TOKEN, cloudWorkoutToken);
			intent.putExtra(KEY_SUMMARY_CLID, summaryClId);
			sendLocalBroadcast(context, intent);
		}

		@MainThread
		protected void onUploadChanged(@Nullable String cloudWorkoutToken, int summaryClId) {

		}

	}

	//
	// CREATE
	//

	@WorkerThread
	public static CloudWorkoutUploadDao create(@NonNull CloudId cloudId) {
		// Only the user id is set; the other fields keep their defaults of 0 or null until set or
		// filled by updateFrom.
		CloudWorkoutUploadDao dao = new CloudWorkoutUploadDao();
		dao.mUserClId = cloudId.getUserClIdInt();
		return dao;
	}

	@WorkerThread
	@Nullable
	public static CloudWorkoutUploadDao create(int userClId, int summaryClId, @NonNull String state,
											   int shareSiteId, @NonNull String shareSiteWorkoutId,
	                                           long startTimeMs, @NonNull StdWorkoutId workoutId) {
		CloudWorkoutUploadDao dao = new CloudWorkoutUploadDao();
		dao.mUserClId = userClId;
		dao.mSummaryClId = summaryClId;
		dao.mState = state;
		dao.mShareSiteId = shareSiteId;
		dao.mShareSiteWorkoutId = shareSiteWorkoutId;
		dao.mStartTimeMs = startTimeMs;
		// Only the cloud workout token is taken from workoutId.
		dao.mWorkoutToken = workoutId.getCloudWorkoutToken();
		return dao;
	}

	//
	// QUERY
	//

	@WorkerThread
	@Nullable
	public static CloudWorkoutUploadDao query(int dbId) {
		ThreadChecker.assertWorker();
		return StdDatabaseManager.db().queryDbId(CloudWorkoutUploadDao.class, dbId);
	}

	@WorkerThread
	@Nullable
	public static List<CloudWorkoutUploadDao> queryAll(int summaryClId, @Nullable String workoutToken) {
		// Tries the summary id first when it is positive, and queries by token only while all is
		// still null; a non-null list from the first query, even an empty one, skips the token
		// query. Returns null when summaryClId is not positive and workoutToken is null.
		List<CloudWorkoutUploadDao> all = null;
		if (summaryClId > 0) {
			ColVal summaryClId_ = new ColVal(SUMMARY_CLOUD_ID, summaryClId);
			all = StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, summaryClId_);
		}
		if (all == null && workoutToken != null) {
			ColVal workoutToken_ = new ColVal(WORKOUT_TOKEN, workoutToken);
			all = StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, workoutToken_);
		}
		return all;
	}

	public static void queryAll(@NonNull CloudWorkoutUploadDaosCallback callback) {
		// Selects rows whose user id is 1 or more, delivered asynchronously to the callback rather
		// than returned.
		ColVal userClId = new ColVal("userCloudId", 1, ColVal.ColValCompareType.ge);
		StdDatabaseManager.get().query(CloudWorkoutUploadDao.class, TAG, callback, null, userClId);
	}

	@WorkerThread
	@Nullable
	public static CloudWorkoutUploadDao queryCloudId(int workoutUploadCloudId, boolean includeUploaded) {
		ThreadChecker.assertWorker();

		// Non-positive ids are rejected before the database is touched.
		if (workoutUploadCloudId <= 0) {
			Log.e(TAG, "queryCloudId invalid workoutUploadCloudId", workoutUploadCloudId);
			return null;
		}

		ColVal clId = QUERY_CLID(workoutUploadCloudId);
		// When includeUploaded is false the UPLOADED state condition is added; when true, null is
		// passed in its place.
		ColVal state = includeUploaded ? null : UPLOADED;
		return StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, clId, state);
	}

	@WorkerThread
	@Nullable
	public static List<CloudWorkoutUploadDao> queryNoSummaryCloudId(@NonNull CloudId cloudId) {
		ThreadChecker.assertWorker();

		ColVal user = QUERY_USER(cloudId, false);

		// Combines three conditions: this user, summary id 0 and the UPLOADED state.
		return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, user, NO_SUMMARY_ID, UPLOADED);
	}

	public static void queryOrphaned(@NonNull CloudWorkoutUploadDaosCallback callback) {
		// Rows with user id 0 and the UPLOADED state, delivered to the callback.
		ColVal userClId = new ColVal("userCloudId", 0);
		StdDatabaseManager.get().query(CloudWorkoutUploadDao.class, TAG, callback, null, userClId, UPLOADED);
	}

	@WorkerThread
	@Nullable
	public static CloudWorkoutUploadDao queryShareSiteId(int summaryClId, @Nullable String workoutToken,
	                                                     @NonNull ShareSiteType shareSiteType) {
		// The share site type is converted to its byte code and widened to int to match the stored
		// column.
		byte bShareSiteId = shareSiteType.sst2bsst().getCode();

		ColVal shareSiteId = new ColVal(SHARE_SITE_ID, (int) bShareSiteId);

		CloudWorkoutUploadDao dao = null;
		// Same two-step lookup as queryAll, except that each step also requires the share site id
		// and returns only the first match.
		if (summaryClId > 0) {
			ColVal summaryClId_ = new ColVal(SUMMARY_CLOUD_ID, summaryClId);
			dao = StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, summaryClId_, shareSiteId);
		}
		if (dao == null && workoutToken != null) {
			ColVal workoutToken_ = new ColVal(WORKOUT_TOKEN, workoutToken);
			dao = StdDatabaseManager.db().queryForFirst(CloudWorkoutUploadDao.class, null, workoutToken_, shareSiteId);
		}
		return dao;
	}

	@WorkerThread
	@NonNull
	public static List<CloudWorkoutUploadDao> querySummaryCloudId(int summaryClId, boolean includeUploaded) {
		ThreadChecker.assertWorker();

		if (summaryClId <= 0) {
			Log.e(TAG, "query no summaryClId", summaryClId);
			// Returns a new empty list, not null, so the NonNull contract holds for invalid ids.
			return new ArrayList<>();
		}

		ColVal summary = new ColVal(SUMMARY_CLOUD_ID, summaryClId);
		ColVal state = includeUploaded ? null : UPLOADED;

		return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, summary, state);
	}

	@WorkerThread
	@NonNull
	public static List<CloudWorkoutUploadDao> queryUploadedUpdatedAfter(@NonNull CloudId cloudId, long updateAfterMs) {
		ThreadChecker.assertWorker();

		ColVal user = QUERY_USER(cloudId, false);

		// Combines user, update time and state, so only rows changed after updateAfterMs are
		// returned.
		ColVal updateAfter = QUERY_UPDATED_AFTER_MS(updateAfterMs);

		return StdDatabaseManager.db().query(CloudWorkoutUploadDao.class, null, user, updateAfter, UPLOADED);
	}

	//
	// StdCloudSyncable
	//

	@Override
	public int getCruxBoltTableType() {
		return 13;
	}

	@Override
	public String getToken() {
		return null;
	}

	public static class CloudWorkoutUploadDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<CloudWorkoutUploadDao> {
	}

	public static class CloudWorkoutUploadDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<CloudWorkoutUploadDao> {
	}
}
