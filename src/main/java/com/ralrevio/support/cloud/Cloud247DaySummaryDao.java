/*
 * Stores one user's activity summary for one day as an ORMLite row: a day code, a source marker
 * and the summary encoded as a byte blob. Reads go through getDaySummary, which decodes mRawData
 * once into a cached Crux247DaySummary, or starts an empty one. updateFrom writes into that cached
 * object, so commit must re-encode it into mRawData before the row is persisted through
 * commitInternal. onChanged sends a local CHANGED broadcast carrying the day code, and the nested
 * Listener turns it into on247DaySummaryChanged calls. The static queries find rows by cloud id,
 * by day code, or by day-code range for a user, either synchronously on a worker thread or
 * asynchronously through a callback.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247DataType;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.crux._247.I247DaySummary;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Cloud247DaySummaryDao")
public class Cloud247DaySummaryDao extends CloudDao implements I247DaySummary {
	private static final String TAG = "Cloud247DaySummaryDao";

	public static final String DAY_CODE = "dayCode";
	@DatabaseField(columnName = DAY_CODE)
	private int mDayCode;

	public static final String SOURCE = "source";
	@DatabaseField(columnName = SOURCE)
	private int mSource;

	public static final String RAW_DATA = "rawData";
	@DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = RAW_DATA)
	private byte[] mRawData;

	/**
	 * Cache of the decoded summary; it is not a database column. Only getDaySummary reads or fills
	 * it; other methods call getDaySummary instead.
	 */
	private Crux247DaySummary mDaySummary_DoNotUseDirectly;

	/**
	 * No-argument constructor that ORMLite uses when it loads rows.
	 */
	public Cloud247DaySummaryDao() { // ORMLite
	}

	public Cloud247DaySummaryDao(int dayCode) {
		mDayCode = dayCode;
		// New rows start with source 255 until updateFrom sets it to 0 or 1.
		mSource = 255;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	@Override
	public String getToken() {
		return null;
	}

	@Override
	public int getCruxBoltTableType() {
		return 13;
	}

	@Override
	protected void onChanged(String intentTag) {
		super.onChanged(intentTag);
		// Uses the database's context to broadcast this row's day code, with the tag passed to
		// onChanged.
		Listener.notify247DaySummaryChanged(StdDatabaseManager.db()
				.getContext(), mDayCode, intentTag);
	}

	@Override
	public int getDayCode() {
		return mDayCode;
	}

	@Override
	public int getSource() {
		return mSource;
	}

	@Override
	public void setSource(int source) {
		mSource = source;
	}

	@Override
	public int getDaySeconds() {
		return getDaySummary().getDaySeconds();
	}

	public byte[] getRawData() {
		return mRawData;
	}

	@Override
	public float getTotalValue(int dataType) {
		return getDaySummary().getTotalValue(dataType);
	}

	@Override
	public float getValue(int activityType, int dataType) {
		return getDaySummary().getValue(activityType, dataType);
	}

	@Override
	public String toString() {
		return "Cloud247DaySummaryDao [dayCode=" + getDayCode() + " daySec=" + getDaySeconds() + "]";
	}

	/**
	 * Copies the day seconds and all values from the given summary. A positive cloudId marks the
	 * source as cloud, otherwise as bolt.
	 */
	public void updateFrom(I247DaySummary daySummary, int cloudId, int userCloudId) {
		// A mismatched day code is only reported through Log.assert_; copying still goes ahead.
		if (mDayCode != daySummary.getDayCode()) {
			Log.assert_("Unexpected day code");
		}

		// For example, cloudId 42 stores 42 as the cloud id and sets source 0. A cloudId of 0 or
		// -1 leaves the stored cloud id unchanged and sets source 1.
		if (cloudId > 0) {
			setClId(cloudId);
			mSource = 0;
		} else {
			mSource = 1;
		}

		// A userCloudId of zero or below keeps the existing user cloud id.
		if (userCloudId > 0)
			setUserClId(userCloudId);

		Crux247DaySummary crux247DaySummary = getDaySummary();
		crux247DaySummary.setDaySeconds(daySummary.getDaySeconds());
		// Copies every pair of activity type and data type, including zero values, over the cached
		// summary. The changes stay in memory until commit encodes them.
		for (int activityType : Crux247ActivityType.VALUES) {
			for (int dataType : Crux247DataType.VALUES) {
				float value = daySummary.getValue(activityType, dataType);
				crux247DaySummary.setValue(activityType, dataType, value);
			}
		}
	}

	/**
	 * Lazily decodes the daySummary from the raw data, or creates an empty one
	 */
	private Crux247DaySummary getDaySummary() {
		if (mDaySummary_DoNotUseDirectly == null) {
			// The empty summary for mDayCode is kept when mRawData is null or decode returns null,
			// so this method never returns null.
			mDaySummary_DoNotUseDirectly = new Crux247DaySummary(mDayCode);
			if (mRawData != null) {
				Crux247DaySummary crux247DaySummary = Crux247DaySummary.decode(mRawData);
				if (crux247DaySummary != null)
					mDaySummary_DoNotUseDirectly = crux247DaySummary;
			}
		}
		return mDaySummary_DoNotUseDirectly;
	}

	/**********************************************************************************************
	 * 
	 * Query
	 * 
	 **********************************************************************************************/

	/**
	 * Find a Cloud247DaySummaryDao with the given clid, NULL if cannot be found. <br>
	 * <i>WORKER THREAD ONLY</i>
	 */
	public static Cloud247DaySummaryDao queryCloudId(int _247DaySummaryCloudId) {
		ThreadChecker.assertWorker();

		// Ids of zero or below are rejected with null before any database query runs.
		if (_247DaySummaryCloudId <= 0) {
			Log.e(TAG, "queryCloudId invalid _247DaySummaryCloudId", _247DaySummaryCloudId);
			return null;
		}

		StdDatabase.ColVal clIdColVal = QUERY_CLID(_247DaySummaryCloudId);
		return StdDatabaseManager.db().queryForFirst(Cloud247DaySummaryDao.class, null, clIdColVal);
	}

	/**
	 * Find a Cloud247DaySummaryDao with the given day code, NULL if cannot be found. <br>
	 * <i>WORKER THREAD ONLY</i>
	 */
	public static Cloud247DaySummaryDao queryDayCode(int dayCode, CloudId userId) {
		ThreadChecker.assertWorker();

		// Day code 0 is accepted; only negative codes are rejected.
		if (dayCode < 0) {
			Log.e(TAG, "queryDayCode invalid dayCode", dayCode);
			return null;
		}

		StdDatabase.ColVal dayCodeColVal = new StdDatabase.ColVal(DAY_CODE, dayCode);
		// Adds a condition so only rows belonging to the given user match.
		StdDatabase.ColVal clUserIdColVal = QUERY_USER(userId, false);
		return StdDatabaseManager.db().queryForFirst(Cloud247DaySummaryDao.class, null, dayCodeColVal, clUserIdColVal);
	}

	/**
	 * Query the day summaries between the start and end day codes, sorted by day code. NULL if a
	 * day code is invalid. <br>
	 * <i>WORKER THREAD ONLY</i>
	 */
	public static List<Cloud247DaySummaryDao> queryDayCodeRange(CloudId userId, int startDayCode, int endDayCode) {
		ThreadChecker.assertWorker();

		if ((startDayCode < 0) || (endDayCode < 0)) {
			Log.e(TAG, "queryDayCodeRange invalid start or end day codes", startDayCode, endDayCode);
			return null;
		}

		StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(DAY_CODE, true);
		StdDatabase.ColVal clUserIdColVal = QUERY_USER(userId, false);
		// Returns this user's rows whose day code lies between startDayCode and endDayCode, sorted
		// on DAY_CODE.
		return StdDatabaseManager.db().queryBetween(Cloud247DaySummaryDao.class, sortDefn, DAY_CODE, startDayCode, endDayCode, clUserIdColVal);
	}

	public static void queryDayCodeRange(CloudId userId, int startDayCode, int endDayCode,
			Cloud247DaySummaryDaosCallback cloud247DaySummaryDaosCallback) {
		// Unlike the synchronous overload, invalid input is reported through onComplete with an
		// empty list rather than null. This overload does not check the calling thread.
		if ((startDayCode < 0) || (endDayCode < 0)) {
			Log.e(TAG, "queryDayCodeRange invalid start or end day codes", startDayCode, endDayCode);
			cloud247DaySummaryDaosCallback.onComplete(new ArrayList<Cloud247DaySummaryDao>());
			return;
		}

		StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(DAY_CODE, true);
		StdDatabase.ColVal clUserIdColVal = QUERY_USER(userId, false);
		StdDatabaseManager.get().queryBetween(Cloud247DaySummaryDao.class, TAG, cloud247DaySummaryDaosCallback, sortDefn, DAY_CODE, startDayCode, endDayCode,
				clUserIdColVal);
	}

	/**
	 * Concrete callback type for the asynchronous range query's results.
	 */
	public static class Cloud247DaySummaryDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<Cloud247DaySummaryDao> {
	}

	public boolean commit(long clUserId, String tag) {
		// Encodes the cached summary first so the stored blob includes changes made through
		// updateFrom. Without this step, the previously loaded bytes would be written again.
		mRawData = getDaySummary().encode();
		return super.commitInternal(clUserId, tag, true);
	}

	/**********************************************************************************************
	 * 
	 * Intent Listeners
	 * 
	 **********************************************************************************************/

	public static class Listener extends LocalIntentListener {
		/**
		 * Prefix that namespaces the broadcast action to this class.
		 */
		private static final String PREFIX = "com.ralrevio.support.cloud.Cloud247DaySummaryDao.";

		private static final String DATA_DAY_CODE = "dayCode";

		private static final String DATA_INTENT_TAG = "intentTag";

		private static final String CHANGED = PREFIX + "CHANGED";

		/**
		 * Note that this is sent locally only
		 */
		private static void notify247DaySummaryChanged(Context context, int dayCode, String tag) {
			Intent intent = new Intent(CHANGED);
			intent.putExtra(DATA_DAY_CODE, dayCode);
			intent.putExtra(DATA_INTENT_TAG, tag);
			sendLocalBroadcast(context, intent);
		}

		/**
		 * Called for each valid CHANGED broadcast. The default does nothing; subclasses override
		 * it to react.
		 */
		protected void on247DaySummaryChanged(int dayCode, String intentTag) {
		}

		@Override
		protected final void populateFilter(final IntentFilter intentFilter) {
			intentFilter.addAction(CHANGED);
		}

		@Override
		protected final void onReceive(final String action, final Intent intent) {
			switch (action) {
			case CHANGED:
				// -1 marks a missing day code extra. Such intents, and any other action, fall
				// through to the error log.
				int dayCode = intent.getIntExtra(DATA_DAY_CODE, -1);
				String intentTag = intent.getStringExtra(DATA_INTENT_TAG);
				if (dayCode != -1) {
					on247DaySummaryChanged(dayCode, intentTag);
					return;
				}
			}
			Log.e(TAG, "onReceive", action, "FAILED");
		}

	}

}
