/*
 * Stores a local workout record as an ORMLite table row holding start time, name, type, duration,
 * token and plan ids. Rows are found by database id, cloud id, workout token or update time. A row
 * is filled either from a local StdPeriodDao or from a server CloudWorkout, and CloudWorkout.send
 * reads it to build the body it posts. Setters report whether a value changed, and
 * updateFrom(CloudWorkout) combines these into one flag. getCrc and toJson cover the same fields
 * of this class, leaving out the token, and the static queries assert a worker thread.
 */
package com.ralrevio.support.cloud;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Model an 'Activity' aka a Workout that the User started, in details that are useful for local query.
 */
@DatabaseTable(tableName = "CloudWorkoutDao")
public class CloudWorkoutDao extends CloudDao implements StdCloudSyncable {

	private static final String TAG = "CloudWorkoutDao";
	
	/**
	 * Must match the column name of mWorkoutToken, since queryWorkoutToken filters on this string.
	 */
	private static final String KEY_WORKOUT_TOKEN = "workoutToken";

	@DatabaseField(columnName = "startTimeMs")
	protected long 	mStartTimeMs;

	@DatabaseField(columnName = "name") 			
	private String 	mName;

	@DatabaseField(columnName = "cruxWorkoutType") 	
	private int 	mCruxWorkoutType;
	
	@DatabaseField(columnName = "totalDurationMs") 
	private long 	mTotalDurationMs;

	@DatabaseField(columnName = "workoutToken")
    private String 	mWorkoutToken;

	@DatabaseField(columnName = "planCloudId") 			
	private int 	mPlanCloudId;

	@DatabaseField(columnName = "planGroupCloudId") 			
	private int 	mPlanGroupCloudId;

	//////////////////////////////////////////////////////////////////////////////////////
	//
	//  Getters
	//
	//////////////////////////////////////////////////////////////////////////////////////

    public boolean commit(long startTimeMs, String resumeCookie) {
        return commitInternal(startTimeMs, resumeCookie, true);
    }

	public int getCruxWorkoutType() {
		return mCruxWorkoutType;
	}

	public String getName() {
		// A null column reads as "", so callers such as CloudWorkout.send never get null.
		return (mName != null) ? mName : "";
	}

	@Override 
	public void toJson(JsonWriter jWriter, boolean inDetail) throws IOException {
		super.toJson(jWriter, inDetail);
		jWriter.put("startTime", CloudObject.getTimeStrFromTimeMs(mStartTimeMs));
		// The type is stored as an int but written as its CruxWorkoutType name rather than the raw
		// number.
		jWriter.put("workoutType", CruxWorkoutType_.CruxWorkoutType.toString(mCruxWorkoutType));
		jWriter.put("name", mName);
		jWriter.put("planClId", mPlanCloudId);
		jWriter.put("planGrpClId", mPlanGroupCloudId);
		jWriter.put("totalDuration", TimePeriod.fromMs(mTotalDurationMs));
	}

	@Override 
	public Crc16 getCrc() {
		// Extends the base CRC with every field of this class except the workout token, so a
		// change to the token alone leaves the CRC unchanged.
		Crc16 crc = super.getCrc();
		crc.addTimeMs(mStartTimeMs);
		crc.add(Integer.valueOf(mCruxWorkoutType));
		crc.add(mName);
		crc.add(Integer.valueOf(mPlanCloudId));
		crc.add(Integer.valueOf(mPlanGroupCloudId));
		crc.add(Long.valueOf(mTotalDurationMs));
		return crc;
	}

	/**
	 * @return the starting time of the Activity
	 */
	public long getStartTimeMs() {
		return mStartTimeMs;
	}    

	@Override
    public String getToken() {
        // The workout token is the token of this syncable; it is "" when none is stored.
        return getWorkoutToken();
    }

    public long getTotalDurationMs() {
		return mTotalDurationMs;
	}

    public String getWorkoutToken() {
        return (mWorkoutToken != null) ? mWorkoutToken : "";
    }

	public boolean setCruxWorkoutType(int cruxWorkoutType) {
		// Each setter assigns unconditionally and returns whether the value differed, which lets
		// updateFrom(CloudWorkout) report any change.
		boolean changed = mCruxWorkoutType != cruxWorkoutType;
		mCruxWorkoutType = cruxWorkoutType;
		return changed;
	}

	public boolean setName(String name) {
		// Objects.equals treats two nulls as equal, but null and "" count as a change.
		boolean changed = !Objects.equals(mName, name);
		mName = name;
		return changed;
	}
	
	public boolean setPlanCloudId(int planCloudId) {
		boolean changed = mPlanCloudId != planCloudId;
		mPlanCloudId = planCloudId;
		return changed;
	}
	
	public boolean setPlanGroupCloudId(int planGroupCloudId) {
		boolean changed = mPlanGroupCloudId != planGroupCloudId;
		mPlanGroupCloudId = planGroupCloudId;
		return changed;
	}
    
	public boolean setStartTimeMs(long startTimeMs) {
		boolean changed = mStartTimeMs != startTimeMs;
		mStartTimeMs = startTimeMs;
		return changed;
	}

	public boolean setTotalDurationMs(long durationMs) {
		boolean changed = mTotalDurationMs != durationMs;
		mTotalDurationMs = durationMs;
		return changed;
	}

    public boolean setWorkoutToken(String workoutToken) {
        boolean changed = !Objects.equals(mWorkoutToken, workoutToken);
        mWorkoutToken = workoutToken;
        return changed;
    }    

	@Override 
	public String toString() {
		return "CloudWorkoutDao[dbId=" + id + " ClId=" + mClId + " userClId=" + mUserClId + " " + mWorkoutToken + "]";
	}
	
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //  CloudDao
    //
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onChanged(String msg) {
        super.onChanged(msg);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    //
    //  CloudWorkoutDao
    //
    //////////////////////////////////////////////////////////////////////////////////////
		
	@Override
	public int getCruxBoltTableType() {
		return 13;
	}

	public static CloudWorkoutDao create(CloudId cloudId) {
        // Only the user id is set; other fields keep Java defaults until updateFrom fills them,
        // and getName and getWorkoutToken read null strings as "".
        CloudWorkoutDao cloudWorkoutDao = new CloudWorkoutDao();
        cloudWorkoutDao.mUserClId = cloudId.getUserClIdInt();
        return cloudWorkoutDao;
	}
	
	public static CloudWorkoutDao query(int dbId) {
		ThreadChecker.assertWorker();

		StdDatabase stdDatabase = StdDatabaseManager.db();
		
		return stdDatabase.queryDbId(CloudWorkoutDao.class, dbId);
	}

    public static CloudWorkoutDao queryCloudId(int workoutCloudId) {
		ThreadChecker.assertWorker();

        // Ids of zero or below are rejected without touching the database.
        if (workoutCloudId <= 0) {
            Log.e(TAG, "queryCloudId invalid workoutCloudId", workoutCloudId);
            return null;
        }

        final StdDatabase.ColVal colVal = QUERY_CLID(workoutCloudId);
        return StdDatabaseManager.db().queryForFirst(CloudWorkoutDao.class, null, colVal);
    }

    /**
     * @return the user's CloudWorkoutDaos updated after updatedAtTimeMs
     */
    public static List<CloudWorkoutDao> queryUpdatedAfter(CloudId cloudId, long updatedAtTimeMs) {
        ThreadChecker.assertWorker();

        final StdDatabase.ColVal notDeletedColVal = QUERY_USER(cloudId, false);
        final StdDatabase.ColVal updatedAfterColVal = QUERY_UPDATED_AFTER_MS(updatedAtTimeMs);

        // Both filters are applied together in a single query.
        return StdDatabaseManager.db().query(CloudWorkoutDao.class, null, notDeletedColVal, updatedAfterColVal);
    }

    public static CloudWorkoutDao queryWorkoutToken(String workoutToken) {
        ThreadChecker.assertWorker();

        // Matching is on the exact token string.
        final StdDatabase.ColVal workoutTokenColVal = new StdDatabase.ColVal(KEY_WORKOUT_TOKEN, workoutToken);
        return StdDatabaseManager.db().queryForFirst(CloudWorkoutDao.class, null, workoutTokenColVal);
    }

	/**
     * Updates this CloudWorkoutDao from the relevant StdPeriod details
     */
	public void updateFrom(StdPeriodDao stdPeriod) {
		// Assigns fields directly, except for the name, so unlike the CloudWorkout overload it
		// reports no change. The cloud id is replaced only by a positive plan workout id;
		// otherwise the existing one is kept.
		mStartTimeMs = stdPeriod.getStartTimeMs();
        setName(stdPeriod.getName());
		mTotalDurationMs = stdPeriod.getTotalDurationMs();
        mCruxWorkoutType = stdPeriod.getCruxWorkoutType();
        mWorkoutToken = stdPeriod.getStdWorkoutId().getCloudWorkoutToken();

		int workoutClId = stdPeriod.getPrimaryPlan_WorkoutCloudId();
        if (workoutClId > 0) {
            mClId = workoutClId;
        }
    }

    /**
     * Updates this CloudWorkoutDao from the relevant CloudWorkout details
     * @return true if any value changed
     */
    public boolean updateFrom(CloudWorkout cloudWorkout) {
        boolean changed = false;
        // Using |= still calls every setter after one reports a change, and each setter also
        // assigns; a short-circuiting || would skip the remaining assignments.
        changed |= setClId(cloudWorkout.getClIdInt());
        changed |= setUserClId(cloudWorkout.getUserClIdInt());
        changed |= setStartTimeMs(cloudWorkout.getStartTimeMs());
        changed |= setName(cloudWorkout.getName());
        changed |= setTotalDurationMs(cloudWorkout.getTotalDurationMs());
        changed |= setCruxWorkoutType(cloudWorkout.getCruxWorkoutType());
        changed |= setWorkoutToken(cloudWorkout.getWorkoutToken());
        // A workout without plan ids stores -1 here, the default of the CloudWorkout getters.
        changed |= setPlanGroupCloudId(cloudWorkout.getPlanGroupCloudId());
        changed |= setPlanCloudId(cloudWorkout.getPlanCloudId());
        return changed;
    }
}
