/*
 * Maps one segment row of the "Segment" table through ORMLite: its name, geometry, grades, start
 * geohash, provider key and id, and PR and KOM effort times. populate fills a row from a
 * StravaSegment plus live KOM data and stamps the sync time. commitAsync stores the row, and
 * delete removes it. After a successful write, each broadcasts a local COMMIT intent through the
 * nested Listener, whose onCommit subclasses override. Static helpers look rows up by effort id or
 * by start-geohash prefix near a point. deleteAll removes a provider's rows synced before a given
 * time, together with each row's JSON file. Getters turn null strings into "" and non-positive
 * durations into 0.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.kotlin_common.database.entity.KSegment;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdGeoHashHelper;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.StdCrumbId;
import com.ralrevio.support.segments.provider.StdEffortProviderType;
import com.ralrevio.support.share.StravaLiveSegment;
import com.ralrevio.support.share.StravaSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class definition encapsulates the Segment model used by the StdDatabase.  This class defines the
 * database architecture to represent the Segment data.
 */
@DatabaseTable(tableName = "Segment")
public class StdSegmentDao extends StdDao implements KSegment {

    private static final String TAG = "StdSegmentDao";

    /**
     * These column names are shared by the field annotations and the query helpers below, so
     * renaming one changes both the schema and the queries.
     */
    private static final String SEGMENT_PROVIDER = "provider";
    private static final String SEGMENT_PROVIDER_ID = "uid";
    private static final String SEGMENT_SYNCTIME = "syncTimeMs";
    private static final String SEGMENT_GEOHASH = "geoHash";

    @DatabaseField(columnName = "name")
    protected String mName;
    @DatabaseField(columnName = "city")
    protected String mCity;
    @DatabaseField(columnName = "state")
    private String mState;
    @DatabaseField(columnName = "country")
    private String mCountry;
    @DatabaseField(columnName = "distance")
    protected double mDistanceM;
    @DatabaseField(columnName = "averageGrade")
    protected double mGradeAvgPercent;
    @DatabaseField(columnName = "maximumGrade")
    protected double mGradeMaxPercent;
    @DatabaseField(columnName = "elevationHigh")
    protected double mElevationMaxM;
    @DatabaseField(columnName = "elevationLow")
    protected double mElevationMinM;
    @DatabaseField(columnName = "startLat")
    protected double mStartLatDeg;
    @DatabaseField(columnName = "startLng")
    protected double mStartLonDeg;

    /**
     * Store a spacially related identity for fast searching.
     */
    @DatabaseField(columnName = SEGMENT_GEOHASH)
    protected String mStartGeoHash;

    @DatabaseField(columnName = "endLat")
    protected double mEndLatDeg;
    @DatabaseField(columnName = "endLng")
    protected double mEndLonDeg;
    @DatabaseField(columnName = "climbCat")
    protected int mClimbCategory;
    @DatabaseField(columnName = "polyLine")
    protected String mPolyLine;

    /**
     * Stores the provider's string key; getProviderType converts it back to the numeric type with
     * fromKey.
     */
    @DatabaseField(columnName = SEGMENT_PROVIDER)
    protected String mProviderTypeKey;
    @DatabaseField(columnName = SEGMENT_PROVIDER_ID)
    protected String mProviderId;

    /**
     * populate always resets this to 0.
     */
    @DatabaseField(columnName = "goal")
    protected int mGoalEffortTimeSec;
    @DatabaseField(columnName = "leaderId")
    protected int mKomAthleteId;
    @DatabaseField(columnName = "leaderName")
    protected String mKomAthleteName;
    /**
     * Read back through getAchievementDurationSec, which reports non-positive values as 0.
     */
    @DatabaseField(columnName = "leaderTime")
    protected int mKomEffortTimeSec;
    @DatabaseField(columnName = "prTime")
    protected int mPrEffortTimeSec;
    @DatabaseField(columnName = "prEffortIdStr")
    protected String mPrEffortId;
    @DatabaseField(columnName = "isKOM")
    protected boolean mPrEffortIsKom;
    @DatabaseField(columnName = "prEffortelapsedTime")
    protected int mPrEffortElapsedTimeSec;
    @DatabaseField(columnName = "prEffortDistance")
    protected double mPrEffortDistanceM;
    @DatabaseField(columnName = "prEffortStartDate")
    protected String mPrEffortStartDate;
    @DatabaseField(columnName = "prEffortStartDateLocal")
    protected String mPrEffortStartDateLocal;
    @DatabaseField(columnName = "komEffortIdStr")
    protected String mKomEffortId;
    /**
     * Set to the current time by populate; deleteAll compares it against its cutoff.
     */
    @DatabaseField(columnName = SEGMENT_SYNCTIME)
    protected long mSyncTimeMs;

    public StdSegmentDao() {
        // Required for ORMLite
    }

    /**
     * Sets only the identity; every other column keeps its Java default until populate runs.
     */
    public StdSegmentDao(StdEffortId effortId) {
        mProviderTypeKey = StdEffortProviderType.getKey(effortId.getProviderType());
        mProviderId = effortId.getProviderId();
    }

    /**
     * Store this instance into the database.
     */
    public void commitAsync() {

        // The write runs in the database manager's background runnable, so this method returns
        // before the row is stored.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>(TAG + "-commitAsync") {

            @Override
            protected Void onBackground() {
                StdDatabase database = StdDatabaseManager.db();

                // Listeners are notified only when createOrUpdate reports success, so they never
                // see a COMMIT for a failed write.
                if (database.createOrUpdate(StdSegmentDao.this)) {
                    Listener.notifyCommit(database.getContext(), getStdEffortId());
                }
                return null;
            }
        });
    }

    @Override
    public float getDistanceM() {
        // Narrowed to float to match the KSegment getter, so some precision of the stored double
        // is lost.
        return (float) mDistanceM;
    }

    public boolean delete(StdDatabase database) {
        Log.v(TAG, "delete");
        boolean ok = database.delete(this);

        // A deletion also broadcasts COMMIT, so listeners re-read the row and find it gone.
        if (ok) {
            Listener.notifyCommit(database.getContext(), getStdEffortId());
        }
        return ok;
    }

    public StdEffortId getStdEffortId() {
        // Built fresh on each call from the stored provider key and id.
        return new StdEffortId(getProviderType(), getProviderId());
    }

    public int getAchievementDurationSec(StdEffortAchievementType type) {
        int durationSec = 0;
        switch (type) {
            case KOM:
                durationSec = mKomEffortTimeSec;
                break;
            case PR:
                durationSec = mPrEffortTimeSec;
                break;
            default:
                break;
        }

        // Types other than KOM and PR fall to the default branch and give 0; negative stored times
        // are also reported as 0.
        return durationSec > 0 ? durationSec : 0;
    }

    public StdEffortAchievementType getAchievementTypeToBeat() {
        // PR wins over KOM, the same rule StdEffortSegment applies.
        if (getAchievementDurationSec(StdEffortAchievementType.PR) > 0)
            return StdEffortAchievementType.PR;
        else if (getAchievementDurationSec(StdEffortAchievementType.KOM) > 0)
            return StdEffortAchievementType.KOM;
        return null;
    }

    public List<StdEffortAchievementType> getAvailableAchievementTypes() {
        List<StdEffortAchievementType> list = new ArrayList<>();
        // Same filter as StdEffortSegment: only types with a positive duration are listed, in
        // VALUES order.
        for (StdEffortAchievementType type : StdEffortAchievementType.VALUES) {
            if (getAchievementDurationSec(type) > 0)
                list.add(type);
        }
        return list;
    }

    @Override
    public int getKomDurationSec() {
        return getAchievementDurationSec(StdEffortAchievementType.KOM);
    }

    @Override
    public int getPrDurationSec() {
        return getAchievementDurationSec(StdEffortAchievementType.PR);
    }

    public int getLastDurationSec() {
        return getAchievementDurationSec(StdEffortAchievementType.LAST);
    }

    @Override
    public String getToken() {
        // Uses the numeric provider type, not the key; for example, type 1 and id "123" give
        // "1:123".
        return getProviderType() + ":" + getProviderId();
    }

    @Override
    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getPolyLine() {
        return (mPolyLine == null) ? "" : mPolyLine;
    }

    @Override
    public String getProviderId() {
        return (mProviderId == null) ? "" : mProviderId;
    }

    public int getProviderType() {
        return StdEffortProviderType.fromKey(mProviderTypeKey);
    }

    public String getProviderTypeKey() {
        return (mProviderTypeKey == null) ? "" : mProviderTypeKey;
    }

    public String getStartGeoHash() {
        // A null value means the row was never populated; the assertion is logged and "" is
        // returned, which matches no geohash prefix in queryNear.
        if (mStartGeoHash != null) {
            return mStartGeoHash;
        }
        Log.assert_("geoHash null");
        return "";
    }

    @Override
    public double getStartLatDeg() {
        return mStartLatDeg;
    }

    @Override
    public double getStartLonDeg() {
        return mStartLonDeg;
    }

    public String getState() {
        return (mState == null) ? "" : mState;
    }

    public StdCrumbId getStdCrumbId() {
        return StdCrumbId.fromStdEffortId(getStdEffortId());
    }

    public void populate(StravaSegment stravaSegment, StravaLiveSegment liveExtra) {
        // The arguments are fallbacks for missing values; for example, a segment without a climb
        // category is stored as -1.
        mName = stravaSegment.getName("Strava Segment");
        mDistanceM = stravaSegment.getDistanceM(0);
        mGradeAvgPercent = stravaSegment.getGradeAvgPercent(0);
        mGradeMaxPercent = stravaSegment.getGradeMaxPercent(0);
        mElevationMaxM = stravaSegment.getElevationMaxM(0);
        mElevationMinM = stravaSegment.getElevationMinM(0);
        mStartLatDeg = stravaSegment.getStartLatDeg(0);
        mStartLonDeg = stravaSegment.getStartLonDeg(0);
        // Recomputed from the start coordinates so queryNear can find the row; it must change
        // whenever they do.
        mStartGeoHash = StdGeoHashHelper.encodeHash(mStartLatDeg, mStartLonDeg);
        mEndLatDeg = stravaSegment.getEndLatDeg(0);
        mEndLonDeg = stravaSegment.getEndLonDeg(0);
        mClimbCategory = stravaSegment.getClimbCategory(-1);
        mCity = stravaSegment.getCity();
        mState = stravaSegment.getState();
        mCountry = stravaSegment.getCountry();
        mPrEffortTimeSec = stravaSegment.getPrEffortTimeSec(0);
        mPrEffortId = stravaSegment.getPrEffortId();
        mPrEffortElapsedTimeSec = stravaSegment.getPrEffortElapsedTime(0);
        mPrEffortDistanceM = stravaSegment.getPrEffortDistance(0);
        mPrEffortStartDate = stravaSegment.getPrEffortStartDate("");
        mPrEffortStartDateLocal = stravaSegment.getPrEffortStartDateLocal("");
        mPrEffortIsKom = stravaSegment.isPrEffortKom();
        mGoalEffortTimeSec = 0;
        mPolyLine = stravaSegment.getMapPolyline("");
        // KOM name and time come from liveExtra rather than stravaSegment, so liveExtra must be
        // non-null.
        mKomAthleteName = liveExtra.getKomAthleteName();
        mKomEffortTimeSec = liveExtra.getKomTimeSec();
        // Stamping the sync time marks the row as fresh, so a later deleteAll with an earlier
        // cutoff keeps it.
        mSyncTimeMs = TimeInstant.nowMs();
    }

    @Override
    public void toJson(JsonWriter jsonWriter, boolean addUi) throws IOException {
        // The base class writes its fields first, and the segment fields follow in the same
        // object.
        super.toJson(jsonWriter, addUi);

        jsonWriter.put("distanceM", getDistanceM());
        jsonWriter.put("achievementDurationSec-KOM", getAchievementDurationSec(StdEffortAchievementType.KOM));
        jsonWriter.put("achievementDurationSec-PR", getAchievementDurationSec(StdEffortAchievementType.PR));
        jsonWriter.put("achievementDurationSec-LAST", getAchievementDurationSec(StdEffortAchievementType.LAST));
        jsonWriter.put("name", getName());
        jsonWriter.put("providerId", getProviderId());
        jsonWriter.put("providerType", StdEffortProviderType.getKey(getProviderType()));
        jsonWriter.put("startLatDeg", getStartLatDeg());
        jsonWriter.put("startLonDeg", getStartLonDeg());

        jsonWriter.put("effortId", getStdEffortId(), addUi);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Object
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // Reads the raw fields, so a null name or id prints as "null" instead of "".
        return TAG + " [" + mName + " " + mProviderId + "]";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = TAG + ".";

        /**
         * The action string is "StdSegmentDao.COMMIT", which is used both to send and to filter.
         */
        private static final String COMMIT = PREFIX + "COMMIT";

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Receiver
        //////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected void onReceive(String action, Intent intent) {
            // Other actions are ignored, and a COMMIT whose extras yield no effort id is dropped
            // before reaching onCommit.
            if (action.equals(COMMIT)) {
                StdEffortId effortId = StdEffortId.fromIntent(intent);
                if (effortId == null) {
                    return;
                }
                onCommit(effortId);

            }

        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Registers only COMMIT, so onReceive sees no other action from this filter.
            filter.addAction(COMMIT);

        }

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Sender
        //////////////////////////////////////////////////////////////////////////////////////////////

        private static void notifyCommit(Context context, StdEffortId effortId) {
            Intent intent = new Intent(COMMIT);
            // The effort id travels as intent extras and is read back by StdEffortId.fromIntent in
            // onReceive.
            effortId.populateIntent(intent);

            sendLocalBroadcast(context, intent);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Event Handlers
        //////////////////////////////////////////////////////////////////////////////////////////////


        protected void onCommit(StdEffortId effortId) {
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // StdSegmentDaosCallback
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Inner class to aid in the implementation of a StdSegmentDao database query.
     */
    public static class StdSegmentDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<StdSegmentDao> {

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Static helper method to delete all of the StdSegmentDao entries for the supplied providerType
     * and before the TimeInstant feedBeforeTime.
     */
    public static void deleteAll(int providerType,
                                 TimeInstant feedBeforeTime,
                                 String debugTag) {
        // Rows are matched by the provider's string key, as stored in the provider column.
        String providerTypeToDelete = StdEffortProviderType.getKey(providerType);

        StdDatabase.ColVal providerColVal = new StdDatabase.ColVal(SEGMENT_PROVIDER, providerTypeToDelete);

        StdDatabase.ColVal syncTimeColVal = null;
        if (feedBeforeTime != null) {
            // Subtracting 1 with a less-or-equal match makes the cutoff exclusive; a cutoff of
            // 1000 ms matches sync times up to 999. When feedBeforeTime is null, no sync-time
            // condition is built.
            syncTimeColVal = new StdDatabase.ColVal(SEGMENT_SYNCTIME, feedBeforeTime.asMs() - 1,
                    StdDatabase.ColVal.ColValCompareType.le);
        }

        Log.v(TAG, ">> StdSegmentDao query in deleteAll");

        // The query runs asynchronously; the deletions happen in onPreComplete for each matched
        // row.
        StdDatabaseManager.get().query(StdSegmentDao.class,
                TAG,
                new StdSegmentDaosCallback() {
                    @Override
                    public void onPreComplete(List<StdSegmentDao> stdSegmentDaos) {

                        Log.v(TAG, "<< StdSegmentDao query onPreComplete in deleteAll", stdSegmentDaos.size());

                        StdDatabase database = StdDatabaseManager.db();

                        for (StdSegmentDao seg : stdSegmentDaos) {

                            // The JSON crumb file is removed first, by provider id, then the row.
                            // Each result is only logged, so one failure does not stop the rest.
                            boolean jsonOK = StravaLiveSegment.deleteJsonFile(seg.getStdEffortId().getProviderId());
                            Log.ve(TAG, jsonOK, "deleteAll StravaLiveSegment.delete", ToString.ok(jsonOK), seg);

                            // delete also broadcasts COMMIT, so one notification goes out per
                            // removed row.
                            boolean ok = seg.delete(database);
                            Log.ve(TAG, ok, "deleteAll DB delete", ToString.ok(ok), seg);
                        }

                    }
                },
                null,
                providerColVal, syncTimeColVal
        );
    }

    /**
     * Query the StdSegmentDao for the supplied effortId.  Perform a synchronous query after setting up
     * a query predicate
     */
    @Deprecated
    public static StdSegmentDao query(StdEffortId segmentId) {
        // A blocking lookup of the single row with this provider key and id.
        String providerKey = StdEffortProviderType.getKey(segmentId.getProviderType());

        StdDatabase.ColVal typeCVal = new StdDatabase.ColVal(SEGMENT_PROVIDER, providerKey);
        StdDatabase.ColVal idCVal = new StdDatabase.ColVal(SEGMENT_PROVIDER_ID, segmentId.getProviderId());

        return StdDatabaseManager.db().queryUnique(StdSegmentDao.class, null, typeCVal, idCVal);
    }

    public static List<StdSegmentDao> queryNear(double latitude, double longitude, double radiusM) {
        // The queries below run synchronously on the database, so the caller must be a worker
        // thread.
        ThreadChecker.assertWorker();

        List<StdSegmentDao> daos = new ArrayList<>();

        // Each covering hash is used as a LIKE prefix on the start geohash. Results from all
        // hashes are appended without removing duplicates and without checking the actual distance
        // against radiusM.
        for (String hash : StdGeoHashHelper.hashesToCoverArea(latitude, longitude, radiusM)) {
            StdDatabase.ColVal geoHashCVal = new StdDatabase.ColVal(SEGMENT_GEOHASH, hash + "%",
                    StdDatabase.ColVal.ColValCompareType.like);
            daos.addAll(StdDatabaseManager.db().query(StdSegmentDao.class, null, geoHashCVal));
        }

        return daos;
    }

}
