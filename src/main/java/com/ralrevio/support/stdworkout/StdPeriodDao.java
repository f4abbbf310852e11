/*
 * Stores one workout or one session summary as a row, using fixed columns for identity, cloud ids,
 * times and flags plus two serialized maps: `custom` for string settings and `values` for numeric
 * stats keyed by data-type and average-type codes. Rows are built by createWorkout or
 * createSession, or filled from an in-memory StdPeriod (populateFromStdPeriod) or from a
 * CloudSummary (updateFrom). They are then written by commitInternal, which stamps the update
 * time, upserts the row, refreshes the static caches of next workout number, last non-deleted
 * workout number and workout count, and sends local broadcasts that Listener subclasses receive.
 * Workouts and sessions share the table and are told apart only by periodTypeCode, so every static
 * query adds a period-type filter. Some queries are synchronous and warn when called off the
 * worker thread; the others deliver results through StdDatabaseManager callbacks.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnUtils;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTimezone;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.plan.CruxPlanId;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.CloudSummary;
import com.ralrevio.support.cloud.CloudSummaryNoteDao;
import com.ralrevio.support.cloud.StdCloudSyncable;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a StdPeriod stored in the database.
 * I.e. a Workout or Session
 */
@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal", "unused"})
@DatabaseTable(tableName = "StdPeriodDao")
public class StdPeriodDao extends StdDao implements StdPeriod, StdValue.IStdValueProvider, StdCloudSyncable {

    // Base tag for static log lines, for the per-instance LogTag built in TAG(), and for the
    // TaskStatsTracker task names in the checkInit methods.
    private static final String sTAG = "StdPeriodDao";

    // Next workout number to hand out, or -1 while not yet loaded. The atomic also serves as the
    // lock that checkInitNextWorkoutNum and getAndIncrementNextWorkoutNum synchronize on.
    private static final AtomicInteger sNextWorkoutNum = new AtomicInteger(-1);
    // Cached workout number of the last non-deleted workout for the device's app token. -1 means
    // not loaded, and 0 means the query found no workout.
    private static final AtomicInteger sLastNonDeletedWorkoutNum = new AtomicInteger(-1);

    // Cached count of workouts for the device's app token, or -1 while not loaded;
    // checkInitWorkoutCount fills it and commitInternal forces a reload.
    private static final AtomicLong sWorkoutCount = new AtomicLong(-1);

    // The deleted column holds 0 or 1 (delete sets 1, undelete sets 0, updateFrom writes 0 or 1),
    // so these equality filters split rows cleanly into live and deleted.
    private static final StdDatabase.ColVal QUERY_NOT_DELETED = new StdDatabase.ColVal(Cols.DELETED, 0);
    private static final StdDatabase.ColVal QUERY_DELETED = new StdDatabase.ColVal(Cols.DELETED, 1);

    // Restricts a query to workout rows; without it, session rows that share the same appToken and
    // workoutNum would also match.
    private static final StdDatabase.ColVal QUERY_WORKOUTS = new StdDatabase.ColVal(Cols.PERIOD_TYPE_CODE, CruxPeriodType.WORKOUT.getCode());

    // Restricts a query to session rows, which carry their workout's appToken and workoutNum plus
    // a sessionIndex.
    private static final StdDatabase.ColVal QUERY_SESSIONS = new StdDatabase.ColVal(Cols.PERIOD_TYPE_CODE, CruxPeriodType.SESSION.getCode());

    // 0 means the row has no user: createWorkout leaves it at 0 for a null CloudId, and
    // queryOrphanedWorkouts selects rows on exactly this 0.
    @DatabaseField(columnName = Cols.USER_CLOUD_ID)
    protected int userClId;

    // 0 is treated as unset: getValue(SUMMARY_CLOUD_ID, LAST) reports null for it, and
    // queryForSummaryClId refuses any value of 0 or below.
    @DatabaseField(columnName = Cols.SUMMARY_CLOUD_ID)
    protected int summaryClId;

    // The column name literal must stay equal to Cols.ELEMNT_HAS_SUMMARY_CLID, because
    // queryWorkoutsNoElemntSummaryClId filters on that constant.
    @DatabaseField(columnName = "elemntHasSummaryCloudId")
    protected boolean elemntHasSummaryClId;

    // Set by commit and commit(atTimeMs) but left alone by commitQuiet; queryUserWorkouts selects
    // rows whose value is strictly greater than its cutoff.
    @DatabaseField(columnName = Cols.UPDATE_TIME_MS)
    protected long updateTimeMs;    // The time these details were updated (as opposed to time of workout)

    // Holds CruxPeriodType.getCode(). getCruxPeriodType and getPeriodType fall back to WORKOUT for
    // a code they cannot resolve.
    @DatabaseField(columnName = Cols.PERIOD_TYPE_CODE)
    protected int periodTypeCode;   // Workout or session

    // Maps to the column named by Cols.APP_TOKEN, which is "deviceId", so queries must use the
    // Cols constants rather than field names.
    @DatabaseField(columnName = Cols.APP_TOKEN)
    protected String appToken;

    // Maps to column "workoutId". Together with appToken it forms the StdWorkoutId that ties a
    // workout row to its session rows.
    @DatabaseField(columnName = Cols.WORKOUT_NUM)
    protected int workoutNum;       // Workout number within a given appToken

    // Also serves as the TIME/FIRST value: getValue and put route that pair here instead of into
    // the values map.
    @DatabaseField(columnName = Cols.START_TIME_MS)
    protected long startTimeMs;     // The time this period started

    // createWorkout stores -1 here; createSession stores the session's index, which querySession
    // matches on.
    @DatabaseField(columnName = Cols.SESSION_INDEX)
    protected int sessionIndex;

    // Both factory methods store -1; populateFromStdPeriod copies the source period's lap index.
    @DatabaseField(columnName = Cols.LAP_INDEX)
    protected int lapIndex;

    // Database column names. Several differ from the Java field names (APP_TOKEN is "deviceId",
    // WORKOUT_NUM is "workoutId", UPDATE_TIME_MS is "lastUpdateTimeMs"), so editing a string here
    // remaps the field to another column.
    private static class Cols {
        static final String USER_CLOUD_ID = "userCloudId";
        static final String DELETED = "deleted";
        static final String UPDATE_TIME_MS = "lastUpdateTimeMs";
        static final String START_TIME_MS = "startTimeMs";
        static final String SUMMARY_CLOUD_ID = "summaryCloudId";
        static final String SESSION_INDEX = "sessionIndex";
        static final String LAP_INDEX = "lapIndex";
        static final String PERIOD_TYPE_CODE = "periodTypeCode";
        static final String APP_TOKEN = "deviceId";
        static final String WORKOUT_NUM = "workoutId";
        private static final String ELEMNT_HAS_SUMMARY_CLID = "elemntHasSummaryCloudId";
    }

    // String settings keyed by CustomKeys. Integers are stored as decimal text by setCustomInt,
    // track config values as float text, and setCustom with a null value removes the key. The
    // whole map is serialized into one column.
    @DatabaseField(columnName = "custom", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, String> custom;

    // Numeric stats keyed by toKey, e.g. data-type code 10 with average-type code 3 gives key
    // "10:3". The whole map is serialized as one column and rewritten on every commit.
    @DatabaseField(columnName = "values", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, Double> values;

    // Soft-delete flag. isDeleted tests > 0, delete writes 1 and undelete writes 0; the row itself
    // is never removed here.
    @DatabaseField(columnName = "deleted")
    protected int deleted;

    @DatabaseField(columnName = "intervalIndex")
    protected int intervalIndex;

    // Keys used in `custom`. TrackCfgTypeNum is a prefix with the config number appended, e.g.
    // "#TrackCfgTypeNum-" + 81 gives "#TrackCfgTypeNum-81".
    private static class CustomKeys {
        static final String Name = "name";
        static final String Ftp = "#ftp";
        static final String TrackCfgTypeNum = "#TrackCfgTypeNum-";
        static final String RemoteSummaryUpdateTimeSec = "StdCloudWorkoutSyncManager.UpdateTimeSec";
        static final String PrimaryPlan_ProviderType = "PrimaryPlan.ProviderType";
        static final String PrimaryPlan_ProviderId = "PrimaryPlan.ProviderId";
        static final String PrimaryPlan_FitnessAppId = "PrimaryPlan.FitnessAppId";
        static final String PrimaryPlan_WorkoutCloudId = "PrimaryPlan.WorkoutCloudId";
        static final String ProfileName = "ProfileName";
        static final String ConnectedAppIdsToShare = "connectedAppIdsToShare";
    }

    // Set only by updateFrom when a cloud summary turns a live row into a deleted one. The next
    // non-quiet commit of a workout sends the deleted broadcast and clears it; quiet commits leave
    // it pending.
    private boolean mPendingWorkoutDeleted = false;

    // Cached log tag, built on demand by TAG(); setting it to null forces a rebuild with current
    // ids.
    private Log.LogTag TAG;

    // ORMLite creates rows through a no-argument constructor. Both maps are allocated here so that
    // getters, putAll and put work before any load and on rows built in code.
    @SuppressWarnings("WeakerAccess")
    public StdPeriodDao() {
        custom = new HashMap<>();
        values = new HashMap<>();
    }

    // Used only by createWorkout and createSession. It chains to this() so the maps exist before
    // the identity fields are set.
    private StdPeriodDao(@NonNull CruxPeriodType periodType,
                         @NonNull String appToken,
                         int workoutNum,
                         long startTimeMs,
                         int sessionIndex,
                         int lapIndex) {
        this();
        this.periodTypeCode = periodType.getCode();
        this.appToken = appToken;
        this.workoutNum = workoutNum;
        this.startTimeMs = startTimeMs;
        this.sessionIndex = sessionIndex;
        this.lapIndex = lapIndex;
    }

    /**
     * Create a clone of this StdPeriodDao with a new period type, session index or workout number
     *
     * @return Clone
     */
    public StdPeriodDao clone(@Nullable CruxPeriodType periodType,
                              @Nullable Integer sessionIndex,
                              @Nullable Integer workoutNum) {
        // The copy starts from the no-argument constructor, so only the fields assigned below are
        // carried over. Both maps are copied into new HashMaps, so later changes to one object's
        // maps do not show in the other's. A null argument keeps this object's value, e.g.
        // clone(SESSION, 2, null) gives a session at index 2 of the same workout number.
        StdPeriodDao clone = new StdPeriodDao();
        clone.appToken = this.appToken;
        clone.custom.putAll(this.custom);
        clone.deleted = this.deleted;
        clone.lapIndex = this.lapIndex;
        clone.periodTypeCode = null != periodType ? periodType.getCode() : this.periodTypeCode;
        clone.sessionIndex = null != sessionIndex ? sessionIndex : this.sessionIndex;
        clone.startTimeMs = this.startTimeMs;
        clone.summaryClId = this.summaryClId;
        clone.updateTimeMs = this.updateTimeMs;
        clone.userClId = this.userClId;
        clone.values.putAll(this.values);
        clone.workoutNum = null != workoutNum ? workoutNum : this.workoutNum;
        clone.elemntHasSummaryClId = this.elemntHasSummaryClId;
        return clone;
    }

    public StdPeriodDao commit(String reason) {
        // Passing 0 makes commitInternal stamp updateTimeMs with the current time and send the
        // change broadcasts.
        return commitInternal(0L, reason);
    }

    public StdPeriodDao commit(long atTimeMs, String reason) {
        // A positive atTimeMs becomes updateTimeMs as given; 0 or a negative value is replaced by
        // the current time.
        return commitInternal(atTimeMs, reason);
    }

    // Commits without changing updateTimeMs and without notifying listeners
    public StdPeriodDao commitQuiet(String reason) {
        // A null time is what marks the commit as quiet in commitInternal: the update time is kept
        // and no broadcast is sent.
        return commitInternal(null, reason);
    }

    public StdPeriodDao delete(boolean commit, String reason) {
        // A second delete is a no-op: there is no commit and no broadcast, so the caller's reason
        // is only logged.
        if (deleted > 0) {
            Log.e(TAG(), "delete already deleted [" + reason + "]");
            return this;
        }

        Log.d(TAG(), "delete [" + reason + "]");
        // Only the in-memory flag changes here; with commit false the row keeps its stored value
        // until the caller commits.
        deleted = 1;

        if (commit) {
            // For a workout, commit runs first and, on a real update, broadcasts WORKOUT_CHANGED,
            // so listeners get the change and then WORKOUT_DELETED. The count cache is also
            // reloaded inside commit.
            commit(reason);
        }

        // The deleted broadcast is sent for workouts even when commit is false, so listeners may
        // hear of a deletion that is not yet stored.
        if (getCruxPeriodType().isWorkout()) {
            Listener.notifyWorkoutDeleted(StdDatabaseManager.db().getContext(), getStdWorkoutId(), reason);
        }
        return this;
    }

    @Override
    public long getActiveDurationMs() {
        // Reads the ACCUM value for active duration from the values map; a missing stat gives 0,
        // and the cast to long drops any fraction, e.g. 1500.9 gives 1500.
        return (long) getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0.0);
    }

    @Override
    public long getPausedDurationMs() {
        return (long) getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, 0.0);
    }

    @Override
    public long getTotalDurationMs() {
        return (long) getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, 0.0);
    }

    @Override
    public @Nullable
    CruxAutoLapCfg getCruxAutoLapCfg() {
        return null;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        // When the code cannot be resolved, the error is logged and WORKOUT is returned, so switch
        // statements on the result always get a usable type.
        CruxPeriodType periodType = CruxPeriodType.fromCode(this.periodTypeCode);
        if (null == periodType) {
            Log.e(TAG(), "getCruxPeriodType bad periodTypeCode", periodTypeCode);
            return CruxPeriodType.WORKOUT;
        }
        return periodType;
    }

    @Override
    public int getCruxWorkoutType() {
        // -1 is the sentinel for a missing stat. In that case the error is logged and 0 is
        // returned, so callers never see -1.
        int cruxWorkoutType = (int) getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, -1);
        if (cruxWorkoutType != -1) {
            return cruxWorkoutType;
        } else {
            Log.e(TAG(), "getCruxWorkoutType WORKOUT_TYPE not found", cruxWorkoutType);
            return 0;
        }
    }

    @Override
    public int getFtp() {
        // Returns -1 when no FTP is stored or the stored text is not a plain integer, because
        // getCustomInt falls back to the default in both cases.
        return getCustomInt(CustomKeys.Ftp, -1);
    }

    public StdPeriodDao setFtp(int ftp) {
        setCustomInt(CustomKeys.Ftp, ftp);
        return this;
    }

    @Override
    public int getLapIndex() {
        return lapIndex;
    }

    @Override
    public int getLengthIndex() {
        // Lengths are not tracked for these rows, so this always logs and returns 0.
        Log.e(TAG(), "getLengthIndex not supported");
        return 0;
    }

    @Nullable
    @Override
    public String getName() {
        // Returns null when no name was ever set or it was cleared with setName(null).
        return getCustom(CustomKeys.Name);
    }

    public StdPeriodDao setName(String name) {
        return setCustom(CustomKeys.Name, name);
    }

    public CruxPeriodType getPeriodType() {
        // Same resolution as getCruxPeriodType, but an unknown code goes to Log.assert_ instead of
        // an error log. getToken uses this variant.
        CruxPeriodType cruxPeriodType = CruxPeriodType.fromCode(this.periodTypeCode);
        if (null == cruxPeriodType) {
            Log.assert_(this.periodTypeCode);
            return CruxPeriodType.WORKOUT;
        }
        return cruxPeriodType;
    }

    public int getPrimaryPlan_WorkoutCloudId() {
        // Only setPrimaryPlanInfo writes this key, and it skips the write when it is given the
        // unset cloud workout id.
        return getCustomInt(CustomKeys.PrimaryPlan_WorkoutCloudId, 0); // 0 means not set
    }

    public int getRemoteSummaryUpdateTimeSec() {
        // -1 means no remote summary update time has been recorded.
        return getCustomInt(CustomKeys.RemoteSummaryUpdateTimeSec, -1);
    }

    public void setProfileName(String profileName) {
        setCustom(CustomKeys.ProfileName, profileName);
    }

    @Nullable
    public String getProfileName() {
        return getCustom(CustomKeys.ProfileName);
    }

    public void setRemoteSummaryUpdateTimeSec(int seconds) {
        setCustomInt(CustomKeys.RemoteSummaryUpdateTimeSec, seconds);
    }

    @Override
    public int getSessionIndex() {
        return sessionIndex;
    }

    public TimeInstant getStartTime() {
        return TimeInstant.fromMs(startTimeMs);
    }

    @Override
    public long getStartTimeMs() {
        return startTimeMs;
    }

    @Nullable
    public StdFitFile getStdFitFile() {
        // Returns null when the file manager has no FIT folder; otherwise it asks StdFitFile for
        // the first file in that folder that matches this period.
        File fitFolder = StdFileManager.get().getFitFolder();
        if (null == fitFolder) {
            return null;
        }
        return StdFitFile.queryFirst(fitFolder, this);
    }

    @NonNull
    @Override
    public StdWorkoutId getStdWorkoutId() {
        // A null appToken becomes an empty string, so the id object is always built, and rows
        // without a token map to ("", workoutNum).
        return new StdWorkoutId(null != appToken ? appToken : "", workoutNum);
    }

    public int getSummaryClId() {
        return summaryClId;
    }

    public int getFitnessAppId() {
        // Three sources are tried in order: the stored track config value, then a value derived
        // from appToken, then 14 when there is no token. A stored float is truncated by intValue.
        Float fitnessAppId = getTrackCfgTypeNum(27); // fitness app id track cfg
        if (null != fitnessAppId) {
            return fitnessAppId.intValue();
        }

        // Try to return a valid appId assuming workout was recorded in an app
        if (null != appToken) {
            return CruxWahooAppTypeUtils.fromAppToken(appToken);
        }

        return 14;
    }

    public void setFitnessAppId(int fitnessAppId) {
        setTrackCfgTypeNum(27, fitnessAppId);
    }

    public String getTimeZoneId() {
        // Returns null when no index was stored; otherwise the stored float text is converted back
        // to an int index and looked up in CruxBoltTimezone.
        Float timeZoneIdx = getTrackCfgTypeNum(81); // time zone index track cfg
        if (null == timeZoneIdx) {
            return null;
        }
        String timeZoneId = CruxBoltTimezone.get_id(timeZoneIdx.intValue());
        // An index the timezone table cannot resolve comes back as an empty id, which is reported
        // as null instead of being returned.
        if (timeZoneId.isEmpty()) {
            Log.e(TAG(), "getTimeZoneId no timeZoneId for idx=" + timeZoneIdx);
            return null;
        }
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        Log.v(TAG(), "setTimeZoneId", timeZoneId);
        // A null id or an index of 65535 returns early, leaving any previously stored timezone
        // index unchanged.
        if (null == timeZoneId) {
            Log.e(TAG(), "setTimeZone no timeZone");
            return;
        }
        int timeZoneIdx = CruxBoltTimezone.get_index(timeZoneId);
        if (timeZoneIdx == 65535) { // invalid index
            Log.e(TAG(), "setTimeZoneId no timeZoneIdx for id=" + timeZoneId);
            return;
        }

        // The int index is widened to float and stored as text, e.g. index 12 becomes "12.0",
        // which getTimeZoneId reads back as 12.
        setTrackCfgTypeNum(81, timeZoneIdx);
    }

    @Override
    public String getToken() {
        // Only workouts have a token, formed as appToken + ":" + workoutNum, e.g. token X with
        // number 7 gives "X:7"; sessions return null. A null appToken yields the text "null" by
        // Java string concatenation.
        switch (getPeriodType()) {
            case WORKOUT:
                return appToken + ":" + workoutNum;
            default:
                return null;
        }
    }

    @Nullable
    public Float getTrackCfgTypeNum(int trackCfgTypeNum) {
        // Values are stored under the prefixed key as text, so the lookup needs the same prefix
        // that setTrackCfgTypeNum used.
        String value = getCustom(CustomKeys.TrackCfgTypeNum + trackCfgTypeNum);
        if (value != null) {
            return Convert.toFloat(value);
        }
        return null;
    }

    public StdWorkoutTransferStateManager.StdWorkoutTransferState getTransferStateCloud() {
        return getTransferState(2);
    }

    public StdWorkoutTransferStateManager.StdWorkoutTransferState getTransferState(int transferType) {
        // Transfer state is held by StdWorkoutTransferStateManager under this row's StdWorkoutId,
        // not in this row.
        return StdWorkoutTransferStateManager.get().getTransferState(getStdWorkoutId(), transferType);
    }

    @Override
    public long getUpdateTimeMs() {
        return updateTimeMs;
    }

    @Override
    public @Nullable
    Double getValue(CruxDataType cruxDataType) {
        // The single-argument form always reads the LAST average type and returns null when the
        // stat is missing.
        return getValue(cruxDataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(CruxDataType cruxDataType, double defaultValue) {
        return getValue(cruxDataType, CruxAvgType.LAST, defaultValue);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // Both parts of the definition are needed, because a stat is keyed by its data type and
        // its average type together.
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();

        // A definition whose average type is NONE cannot form a key, so it is reported as not
        // sourced instead of being looked up.
        if (cruxAvgType == CruxAvgType.NONE) {
            Log.e(TAG(), "getValue requires cat");
            return StdValue.NotSourced(cruxDefn);
        }

        Double dbl = getValue(cruxDataType, cruxAvgType);
        if (null == dbl) {
            return StdValue.NotSourced(cruxDefn);
        }

        // The Known value is stamped with the current time, not with the time the stat was
        // recorded.
        return StdValue.Known(cruxDefn, TimeInstant.nowMs(), dbl);
    }

    @Override
    public Double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType) {
        // These two pairs are served from columns, not from the map, mirroring the routing in put;
        // any change here needs the same change there.
        if (cruxDataType == CruxDataType.TIME && cruxAvgType == CruxAvgType.FIRST) {
            return (double) startTimeMs;
        }

        if (cruxDataType == CruxDataType.SUMMARY_CLOUD_ID && cruxAvgType == CruxAvgType.LAST) {
            // A summaryClId of 0 means unset and is reported as null, so callers cannot tell
            // "unset" from "missing".
            return summaryClId == 0 ? null : (double) summaryClId;
        }

        String key = toKey(cruxDataType, cruxAvgType);
        return values.get(key);
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType, double defaultValue) {
        // Any pair that is absent, including an unset summary cloud id, yields the given default
        // instead of null.
        Double dbl = getValue(cruxDataType, cruxAvgType);
        if (null != dbl) {
            return dbl;
        }
        return defaultValue;
    }

    @Override
    public boolean isDeleted() {
        // Any positive value counts as deleted, not just 1.
        return deleted > 0;
    }

    public StdPeriodDao populateFromStdPeriod(@NonNull StdPeriod stdPeriod) {
        // Uses the source period's own StdWorkoutId. The private overload lets commitStdPeriodDaos
        // pass the id explicitly.
        return populateFromStdPeriod(stdPeriod, stdPeriod.getStdWorkoutId());
    }

    public StdPeriodDao put(CruxDataType cruxDataType, CruxAvgType cruxAvgType, double value) {
        // TIME/FIRST is cast to long into startTimeMs and SUMMARY_CLOUD_ID/LAST is cast to int
        // into summaryClId, both dropping any fraction. Every other pair goes into the values map,
        // replacing any earlier value for that key.
        if (cruxDataType == CruxDataType.TIME && cruxAvgType == CruxAvgType.FIRST) {
            startTimeMs = (long) value;
        } else if (cruxDataType == CruxDataType.SUMMARY_CLOUD_ID && cruxAvgType == CruxAvgType.LAST) {
            summaryClId = (int) value;
        } else {
            String key = toKey(cruxDataType, cruxAvgType);
            values.put(key, value);
        }
        return this;
    }

    /**
     * Make sure a CloudSummaryNoteDao instance exists and return it
     */
    public CloudSummaryNoteDao queryOrCreateNote() {
        // The note is looked up by this row's database id. A new note gets its user id, summary
        // cloud id and summary db id from this row, and nothing here stores it.
        int dbId = getDbId();
        CloudSummaryNoteDao rVal = CloudSummaryNoteDao.queryForSummaryDbId(dbId);
        if (null == rVal) {
            rVal = new CloudSummaryNoteDao();
            rVal.setUserClId(getUserCloudId());
            rVal.setSummaryClId(getSummaryClId());
            rVal.setSummaryDbId(getDbId());
        }
        return rVal;
    }

    public String getCloudWorkoutToken() {
        return getStdWorkoutId().getCloudWorkoutToken();
    }

    public List<Integer> getConnectedAppIdsToShare() {
        // The stored form is ids joined by comma and space, e.g. [3, 12] is stored as "3, 12" and
        // read back as [3, 12]. Entries that Convert.toInt returns null for are dropped, and null
        // means the key was never set.
        String connectedAppIds = getCustom(CustomKeys.ConnectedAppIdsToShare);
        if (null == connectedAppIds) {
            return null;
        } else {
            List<String> ids = new ArrayList<>(Arrays.asList(connectedAppIds.split(", ")));
            List<Integer> intIds = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                Integer connectedInt = Convert.toInt(ids.get(i));
                if (connectedInt != null) {
                    intIds.add(connectedInt);
                }
            }
            return intIds;
        }
    }

    public StdPeriodDao setConnectedAppIdsToShare(List<Integer> ids) {
        // ids must not be null. An empty list stores an empty string and does not remove the key.
        StringBuilder connectedAppIds = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                connectedAppIds.append(", ");
            }
            connectedAppIds.append(ids.get(i));
        }
        return setCustom(CustomKeys.ConnectedAppIdsToShare, connectedAppIds.toString());
    }

    public void refresh() {
        // Reloads this object's fields from its stored row, replacing any uncommitted in-memory
        // changes.
        StdDatabaseManager.db().refresh(this);
    }

    public void removeCustom(String key) {
        // Takes the full key as stored, so removing a track config value needs the
        // "#TrackCfgTypeNum-" prefix.
        custom.remove(key);
    }

    public int getUserCloudId() {
        // Returns the same field as getUserClId; both names are kept for callers.
        return userClId;
    }

    public int getUserClId() {
        return userClId;
    }

    public boolean getElemntHasSummaryClId() {
        return elemntHasSummaryClId;
    }

    public boolean setElemntHasSummaryClId(boolean elemntHasSummaryClId) {
        // Returns true only when the flag actually changed; the new value is assigned either way
        // and is not committed.
        boolean rVal = this.elemntHasSummaryClId != elemntHasSummaryClId;
        this.elemntHasSummaryClId = elemntHasSummaryClId;
        return rVal;
    }

    public void setPrimaryPlanInfo(@NonNull CruxPlanId cruxPlanId, long cloudWorkoutId) {
        // The provider type and fitness app id are stored as integer text and the provider id as a
        // string, the same way as other custom keys.
        setCustomInt(CustomKeys.PrimaryPlan_ProviderType, cruxPlanId.getProviderType());
        setCustom(CustomKeys.PrimaryPlan_ProviderId, cruxPlanId.getProviderId());
        setCustomInt(CustomKeys.PrimaryPlan_FitnessAppId, cruxPlanId.getFitnessAppId());

        // The (int) cast keeps the low 32 bits, so the stored value is the id reinterpreted as a
        // signed int.
        if (cloudWorkoutId != 4294967295L) { // unset cloud workout id
            setCustomInt(CustomKeys.PrimaryPlan_WorkoutCloudId, (int) cloudWorkoutId);
        }
    }

    public void setStdWorkoutType(int workoutType) {
        // Stored under WORKOUT_TYPE/LAST in values, which is where getCruxWorkoutType and
        // queryBackToStartWorkout read it back.
        Log.v(TAG(), "setCruxWorkoutType", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
        put(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, workoutType);
    }

    public void setSummaryClId(int summaryClId) {
        // Only the field changes; a TAG already built keeps the old clId until it is rebuilt.
        Log.v(TAG(), "setSummaryClId", summaryClId);
        this.summaryClId = summaryClId;
    }

    public void setTrackCfgTypeNum(int trackCfgTypeNum, @SuppressWarnings("SameParameterValue") float value) {
        // The float is appended to an empty string, so 5 is stored as "5.0"; reading it back must
        // go through getTrackCfgTypeNum, because getCustomInt would fail to parse it.
        setCustom(CustomKeys.TrackCfgTypeNum + trackCfgTypeNum, value + "");
    }

    public boolean setUserClId(int userCloudId) {
        Log.v(TAG(), "setUserClId", userCloudId);
        // Returns true only when the value changed, so callers can skip a commit when it did not.
        boolean rVal = this.userClId != userCloudId;
        this.userClId = userCloudId;
        return rVal;
    }

    // True if something changed
    public boolean setUserCloudId(int userCloudId) {
        return setUserClId(userCloudId);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean forMd5) throws IOException {
        // The base fields are written first. Identity, times, workout type and the custom map are
        // added only for workouts, while the four totals are written for every period type with 0
        // when missing. forMd5 is passed only to the superclass.
        super.toJson(writer, forMd5);
        switch (getCruxPeriodType()) {
            case WORKOUT:
                writer.put("appToken", appToken);
                writer.put("workoutNum", workoutNum);
                writer.put("startTimeMs", startTimeMs);
                writer.put("startTime", CloudObject.getTimeStrFromTimeMs(startTimeMs));
                writer.put("updateTimeMs", updateTimeMs);
                writer.put("updateTime", CloudObject.getTimeStrFromTimeMs(updateTimeMs));

                writer.put("workoutType", CruxWorkoutType_.CruxWorkoutType.toString(getCruxWorkoutType()));
                writer.put("custom", custom);

                break;
            default:
                break;
        }

        writer.put("durationTotalMs", Double.valueOf(getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, 0)));
        writer.put("durationActiveMs", Double.valueOf(getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0)));
        writer.put("durationPausedMs", Double.valueOf(getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, 0)));
        writer.put("distanceM", Double.valueOf(getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0)));
    }

    @Override
    public String toString() {
        // Logging an instance prints its cached tag, e.g. the WO: or SES: label built in TAG().
        return TAG().toString();
    }

    public StdPeriodDao undelete(boolean commit, String reason) {
        // Undeleting a live row only logs an error. No broadcast is sent; on commit, the count
        // cache is reloaded by commitInternal's update branch.
        if (deleted == 0) {
            Log.e(TAG(), "undelete not deleted [" + reason + "]");
            return this;
        }

        Log.d(TAG(), "undelete [" + reason + "]");
        deleted = 0;

        if (commit) {
            commit(reason);
        }
        return this;
    }

    public void updateFrom(@NonNull CloudSummary summary) {
        // Only fields supplied by the summary are overwritten, and nothing is committed; the
        // caller must commit to store the result and fire any pending deleted broadcast.
        this.summaryClId = summary.getClIdInt();

        this.userClId = summary.getUserClIdInt();

        startTimeMs = summary.getStartTimeMs();

        // Both flags are first normalized to 0 or 1. Only a change from live to deleted sets
        // mPendingWorkoutDeleted; a change from deleted to live clears the flag without any
        // notice.
        int oldDeletedVal = this.deleted > 0 ? 1 : 0;
        int newDeletedVal = summary.isDeleted() ? 1 : 0;
        this.deleted = newDeletedVal;
        if ((oldDeletedVal == 0) && (newDeletedVal == 1)) {
            mPendingWorkoutDeleted = true;
        }

        {
            // The fitness app id is always overwritten. setTimeZoneId ignores a null or unknown
            // id, so the previous timezone index survives in that case.
            setFitnessAppId(summary.getFitnessAppId());

            String timeZoneId = summary.getTimeZoneId();
            setTimeZoneId(timeZoneId);
        }

        {
            String name = summary.getName();
            // A summary without a name keeps the stored name; a non-null name replaces it even if
            // one is already set.
            if (name != null) {
                setName(name);
            }
        }

        {
            // Summary stat totals and averages, keyed by crux defn id

            {
                // Each block below follows the same steps: read one summary field, and if it is
                // present, fetch a CruxDefn by a fixed id and store the value under that
                // definition's data type and average type. A definition whose average type is NONE
                // is skipped. Here the Integer is unboxed and widened to double by put.
                Integer number = summary.getInteger("workout_type_id");
                if (null != number) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(293);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, number);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("ascent_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(40);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("cadence_avg");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(61);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        // The summary value is divided by 60 before storing, e.g. 90 is stored as
                        // 1.5.
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl / 60);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("calories_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(90);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("distance_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(10);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("duration_active_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(32);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        // Scaled by 1000 before storing, e.g. 42.5 is stored as 42500.0.
                        put(cruxDefn.getCruxDataType(), cruxAvgType, 1000 * dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("duration_paused_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(33);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        // Same scaling by 1000 as the other duration fields, e.g. 12 is stored as
                        // 12000.0.
                        put(cruxDefn.getCruxDataType(), cruxAvgType, 1000 * dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("duration_total_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(31);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        // Scaled by 1000 like the other durations, e.g. 3600 is stored as
                        // 3600000.0.
                        put(cruxDefn.getCruxDataType(), cruxAvgType, 1000 * dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("heart_rate_avg");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(71);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        // Divided by 60 like the cadence average, e.g. 120 is stored as 2.0.
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl / 60);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("power_avg");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(102);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("power_bike_np_last");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(107);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("power_bike_tss_last");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(106);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("speed_avg");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(2);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }

            {
                Double dbl = summary.getDouble("work_accum");
                if (null != dbl) {
                    CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(91);
                    CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
                    if (cruxAvgType != CruxAvgType.NONE) {
                        put(cruxDefn.getCruxDataType(), cruxAvgType, dbl);
                    }
                }
            }
        }

        // Rebuild the log tag, the summaryClId may have changed
        TAG = null;
    }

    // The tag is built once and then reused. Its label depends on the period type at the time it
    // is built, e.g. "WO:" + workout id + " clId=42" for a workout or "SES:" + workout id + ":" +
    // session index for a session; reset TAG to null to rebuild it.
    private Log.LogTag TAG() {
        if (null == TAG) {
            switch (getCruxPeriodType()) {
                case WORKOUT:
                    TAG = new Log.LogTag(sTAG, "WO:" + getStdWorkoutId() + " clId=" + summaryClId);
                    break;
                case SESSION:
                    TAG = new Log.LogTag(sTAG, "SES:" + getStdWorkoutId() + ":" + sessionIndex);
                    break;
                default:
                    TAG = new Log.LogTag(sTAG, CruxPeriodType.toString(periodTypeCode));
            }
        }

        return TAG;
    }

    // atTimeMs: null for a quiet commit, 0 or less for now, otherwise the update time
    private StdPeriodDao commitInternal(@Nullable Long atTimeMs, String reason) {
        // Commits must run on a worker thread; query methods only warn, but this one asserts.
        ThreadChecker.assertWorker();
        // Uptime is captured before any work so the elapsed time logged at the end covers the
        // whole commit.
        long fromMs = TimePeriod.upTimeMs();

        StdDatabase db = StdDatabaseManager.db();
        if (null != atTimeMs) {
            if (atTimeMs > 0) {
                updateTimeMs = atTimeMs;
                Log.v(TAG(), "commit updateTimeMs=" + updateTimeMs, reason);
            } else {
                updateTimeMs = TimeInstant.nowMs();
                Log.v(TAG(), "commit now=" + updateTimeMs, reason);
            }
        } else {
            Log.v(TAG(), "commit quiet=" + updateTimeMs, reason);
        }

        // The result code is checked with isChanged and then switched on, with 0 for a created row
        // and 1 for an updated row. A write that changes nothing skips all cache updates and
        // broadcasts.
        int changed = db.createOrUpdateWithResult(this);

        if (StdDatabase.StdDatabaseCreateOrUpdateResult.isChanged(changed)) {
            CruxPeriodType cruxPeriodType = getCruxPeriodType();
            switch (cruxPeriodType) {
                case WORKOUT:
                    switch (changed) {
                        case 0: // created
                            // A new workout row raises both the count and possibly the last
                            // non-deleted number, so both caches are forced to reload.
                            // sNextWorkoutNum is not touched, because numbers are handed out in
                            // advance by getAndIncrementNextWorkoutNum.
                            checkInitWorkoutCount(true);
                            checkInitLastNonDeletedWorkoutNum(true);
                            // A quiet commit that creates a workout is logged as an error, because
                            // no listener will hear about the new row.
                            if (null == atTimeMs) {
                                Log.e(TAG(), "commit quiet commit on a newly CREATED");
                            }
                            break;
                        case 1: // updated
                            // Deleting or undeleting an existing workout changes the non-deleted
                            // count, so that cache is reloaded. Deleting may also retire the last
                            // non-deleted number, so that cache is reloaded too.
                            checkInitWorkoutCount(true);
                            // Reloading the last number only for deleted rows covers the case
                            // where the deleted row was the last one; undeleting leaves that cache
                            // as it is.
                            if (isDeleted()) {
                                checkInitLastNonDeletedWorkoutNum(true); // Force
                            }
                            break;
                    }

                    // Quiet commits send neither broadcast, and mPendingWorkoutDeleted stays set
                    // until a later non-quiet commit.
                    if (null != atTimeMs) {
                        if (mPendingWorkoutDeleted) { // set in updateFrom
                            // Listeners receive WORKOUT_DELETED before the WORKOUT_CHANGED sent
                            // just below.
                            Listener.notifyWorkoutDeleted(db.getContext(), getStdWorkoutId(), reason);
                            mPendingWorkoutDeleted = false;
                        }

                        Listener.notifyWorkoutChanged(db.getContext(), getStdWorkoutId(), reason);
                    }

                    break;
                case SESSION:
                    // Session commits touch none of the workout caches; a non-quiet change sends
                    // only SESSION_CHANGED with the workout id and session index.
                    if (null != atTimeMs) {
                        Listener.notifySessionChanged(db.getContext(), getStdWorkoutId(), getSessionIndex());
                    }
                    break;
            }
        }

        // Measured with uptime, so changes to the wall clock during the commit do not distort the
        // logged duration.
        long elapsed = TimePeriod.upTimeElapsedMs(fromMs);
        Log.v(TAG(), "commit took", elapsed, "ms");
        return this;
    }

    private String getCustom(String key) {
        // Returns the raw stored text, or null when the key is absent.
        return custom.get(key);
    }

    @SuppressWarnings("SameParameterValue")
    private boolean getCustomBool(String key, boolean defaultVal) {
        // The default is encoded as 0 or 1 and only the value 1 reads as true, e.g. a stored "2"
        // gives false. A missing or unparsable value falls back to the default.
        int defaultInt = defaultVal ? 1 : 0;
        int intVal = getCustomInt(key, defaultInt);
        return intVal == 1;
    }

    private int getCustomInt(String key, int defaultVal) {
        // Integer.parseInt is strict, so float text such as "27.0" written by setTrackCfgTypeNum
        // fails here and the default is returned after an error log.
        String sVal = custom.get(key);
        if (sVal != null) {
            try {
                return Integer.parseInt(sVal);
            } catch (NumberFormatException e) {
                Log.e(TAG(), "getCustomInt NumberFormatException", key, sVal, e);
                return defaultVal;
            }
        }

        return defaultVal;
    }

    @NonNull
    private StdPeriodDao populateFromStdPeriod(@NonNull StdPeriod stdPeriod,
                                               @NonNull StdWorkoutId stdWorkoutId) {

        // The period type and the stats come from stdPeriod, but appToken and workoutNum come from
        // the given id, so a period can be stored under another workout's identity.
        CruxPeriodType cruxPeriodType = stdPeriod.getCruxPeriodType();

        periodTypeCode = cruxPeriodType.getCode();

        appToken = stdWorkoutId.getAppToken();
        workoutNum = stdWorkoutId.getWorkoutNum();
        {
            startTimeMs = stdPeriod.getStartTimeMs();
            sessionIndex = stdPeriod.getSessionIndex();
            lapIndex = stdPeriod.getLapIndex();
        }

        // Populate values
        values.clear();
        // The values map is cleared first, so a stat missing from the source is removed here
        // instead of keeping its old value. Each pair is routed through put, so a pair for
        // TIME/FIRST or SUMMARY_CLOUD_ID/LAST would overwrite those columns.
        for (StdDataTypeAvgTypePair pair : StdDataTypeAvgTypePair.VALUES) {
            Double dbl = stdPeriod.getValue(pair.cdt, pair.cat);
            if (null != dbl) {
                put(pair.cdt, pair.cat, dbl);
            }
        }

        // Only workouts take the extra fields. The workout type and FTP are always overwritten,
        // even with 0 or -1, while the name is filled only when none is stored yet.
        if (cruxPeriodType.isWorkout()) {
            setStdWorkoutType(stdPeriod.getCruxWorkoutType());

            {
                setFtp(stdPeriod.getFtp());
                setNameIfUnset(stdPeriod.getName());
            }
        }

        return this;
    }

    private void setNameIfUnset(@Nullable String name) {
        // A non-empty stored name always wins, and a null or empty new name never replaces
        // anything; every rejected case is logged instead.
        String oldName = getName();
        boolean newNameOK = name != null && !name.isEmpty();
        if ((oldName == null || oldName.isEmpty()) && newNameOK) {
            setName(name);
        } else {
            Log.v(sTAG, "setNameIfUnset cannot set to [" + name + "] its already set to [" + oldName + "]");
        }
    }

    private StdPeriodDao setCustom(String key, String value) {
        // A null value removes the key instead of storing a null, so getCustom returns null for it
        // as it would for a key never set.
        if (value != null) {
            custom.put(key, value);
        } else {
            removeCustom(key);
        }

        return this;
    }

    private StdPeriodDao setCustomInt(String key, int val) {
        // Stored as decimal text, e.g. -1 becomes "-1", which getCustomInt parses back exactly.
        custom.put(key, "" + val);
        return this;
    }

    // Locking on the atomic stops two threads from both running the query when the cache is
    // unloaded. force reloads even a cached value.
    public static void checkInitLastNonDeletedWorkoutNum(boolean force) {
        long startMs = TimePeriod.upTimeMs();

        synchronized (sLastNonDeletedWorkoutNum) {
            if (force || (sLastNonDeletedWorkoutNum.get() == -1)) {
                // The database work is bracketed by registerTask and
                // deregisterTaskWithElapsedTimes under the same task name, so the tracker sees it
                // as one timed async task.
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitLastNonDeletedWorkoutNum");

                // Uses the device's own app token and excludes deleted rows; the value comes from
                // the last row by id, and 0 is stored when there is none.
                Integer workoutId = queryLastWorkoutNum(StdDeviceIdManager.get().getAppToken(), false);
                if (null != workoutId) {
                    sLastNonDeletedWorkoutNum.set(workoutId);
                } else {
                    sLastNonDeletedWorkoutNum.set(0);
                }
                long elapsedMs = TimePeriod.upTimeElapsedMs(startMs);
                Log.v(sTAG, "checkInitLastNonDeletedWorkoutNum", sLastNonDeletedWorkoutNum.get(), "took", elapsedMs, "ms");

                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitLastNonDeletedWorkoutNum", elapsedMs, elapsedMs);
            }
        }
    }

    // The cache holds a single value whatever the appToken: once loaded, later calls with another
    // token reuse it unless force is set.
    public static void checkInitNextWorkoutNum(@NonNull String appToken, boolean force) {
        long startMs = TimePeriod.upTimeMs();

        synchronized (sNextWorkoutNum) {
            if (force || (sNextWorkoutNum.get() == -1)) {
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitLastWorkoutNum");

                // Deleted rows are included, so numbers of deleted workouts are not handed out
                // again; e.g. a last number of 41 gives 42, and an empty table gives 1.
                Integer workoutId = queryLastWorkoutNum(appToken, true);
                if (null != workoutId) {
                    sNextWorkoutNum.set(workoutId + 1);
                } else {
                    sNextWorkoutNum.set(1);
                }
                long elapsedMs = TimePeriod.upTimeElapsedMs(startMs);
                Log.v(sTAG, "checkInitNextWorkoutNum", sNextWorkoutNum.get(), "took", elapsedMs, "ms");

                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitLastWorkoutNum", elapsedMs, elapsedMs);
            }
        }
    }

    // Locking on the atomic makes the check and the reload a single step for getWorkoutCount
    // callers.
    public static void checkInitWorkoutCount(boolean force) {
        long startMs = TimePeriod.upTimeMs();
        synchronized (sWorkoutCount) {
            if (force || (sWorkoutCount.get() == -1)) {
                TaskStatsTracker.ASYNC.registerTask(sTAG, sTAG + "-checkInitWorkoutCount");
                // Only non-deleted workouts for the device's app token are counted. commitInternal
                // forces a reload when a workout row is created or updated.
                long count = queryWorkoutCount(StdDeviceIdManager.get().getAppToken(), false);
                sWorkoutCount.set(count);
                long elapsedMs = TimePeriod.upTimeElapsedMs(startMs);
                Log.v(sTAG, "checkInitWorkoutCount", count, "took", elapsedMs, "ms");
                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(sTAG + "-checkInitWorkoutCount", elapsedMs, elapsedMs);
            }
        }
    }

    // First upserts the workout row, then one row per session, each found by identity or newly
    // created and then committed with atTimeMs, where 0 means now. Session rows already in the
    // table that are beyond getSessionCount are left unchanged.
    public static void commitStdPeriodDaos(@NonNull StdWorkoutId stdWorkoutId,
                                           @NonNull StdWorkout stdWorkout,
                                           long atTimeMs,
                                           String reason) {
        Log.v(sTAG, "commitStdPeriodDaos", stdWorkoutId);

        String appToken = stdWorkoutId.getAppToken();
        int workoutNum = stdWorkoutId.getWorkoutNum();

        // Store workout
        {
            StdPeriod stdWorkoutPeriod = stdWorkout.getWorkout();
            // This lookup has no deleted filter, so a deleted workout is found and repopulated.
            // populateFromStdPeriod does not touch the flag, so the row stays deleted.
            StdPeriodDao stdPeriodDao = queryWorkout(appToken, workoutNum);

            if (null != stdPeriodDao) {
                Log.d(sTAG, "commitStdPeriodDaos workout found", stdPeriodDao);
                stdPeriodDao.populateFromStdPeriod(stdWorkoutPeriod, stdWorkoutId);
            } else {
                // Creates a StdPeriodDao that must be committed
                stdPeriodDao = new StdPeriodDao();
                stdPeriodDao.populateFromStdPeriod(stdWorkoutPeriod, stdWorkoutId);
                Log.d(sTAG, "commitStdPeriodDaos creating new workout", stdPeriodDao);
            }

            stdPeriodDao.commit(atTimeMs, reason);
        }

        // Store sessions
        int sessionCount = stdWorkout.getSessionCount();
        for (int sessionIndex = 0; sessionIndex < sessionCount; sessionIndex++) {
            StdPeriod stdSessionPeriod = stdWorkout.getSession(sessionIndex);
            // Sessions are matched by the session period's own index, not by the loop counter.
            StdPeriodDao stdPeriodDao = querySession(appToken, workoutNum, stdSessionPeriod.getSessionIndex());

            if (null != stdPeriodDao) {
                Log.d(sTAG, "commitStdPeriodDaos session found", stdPeriodDao);
                stdPeriodDao.populateFromStdPeriod(stdSessionPeriod, stdWorkoutId);
            } else {
                // Creates a StdPeriodDao that must be committed
                stdPeriodDao = new StdPeriodDao();
                stdPeriodDao.populateFromStdPeriod(stdSessionPeriod, stdWorkoutId);
                Log.d(sTAG, "commitStdPeriodDaos creating new session", stdPeriodDao);
            }

            stdPeriodDao.commit(atTimeMs, reason);
        }
    }

    public static StdPeriodDao createSession(@NonNull StdWorkoutId stdWorkoutId,
                                             long startTimeMs,
                                             int sessionIndex) {
        // The session is not stored here; the caller must commit it, which then sends
        // SESSION_CHANGED.
        StdPeriodDao session = new StdPeriodDao(CruxPeriodType.SESSION,
                stdWorkoutId.getAppToken(),
                stdWorkoutId.getWorkoutNum(),
                startTimeMs,
                sessionIndex,
                -1);
        Log.d(sTAG, "createSession", session);
        return session;
    }

    public static StdPeriodDao createWorkout(CloudId cloudId, StdWorkoutId stdWorkoutId, long startTimeMs) {
        return createWorkout(cloudId, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), startTimeMs);
    }

    public static StdPeriodDao createWorkout(CloudId cloudId, @NonNull String appToken, int workoutNum, long startTimeMs) {
        // A null CloudId becomes user 0, which the next overload leaves unset.
        return createWorkout(null != cloudId ? cloudId.getUserClIdInt() : 0, appToken, workoutNum, startTimeMs);
    }

    public static StdPeriodDao createWorkout(int userClId, @NonNull String appToken, int workoutNum, long startTimeMs) {
        // An empty token is reported through Log.assert_; a workout identified by an empty token
        // could not be told apart from one whose appToken is null.
        if (appToken.isEmpty()) {
            Log.assert_("createWorkout no appToken");
        }

        // Workouts carry -1 for both session and lap index; the row is not stored until committed.
        StdPeriodDao workout = new StdPeriodDao(CruxPeriodType.WORKOUT,
                appToken,
                workoutNum,
                startTimeMs,
                -1,
                -1);
        Log.d(sTAG, "createWorkout userClId=" + userClId, workout);
        // 0 already means no user, so the setter is skipped and its log line is avoided.
        if (0 != userClId) {
            workout.setUserClId(userClId);
        }
        return workout;
    }

    // Get the workout number and increment for next call
    public static int getAndIncrementNextWorkoutNum(@NonNull String appToken) {
        // Holding the same monitor that checkInitNextWorkoutNum locks (Java monitors are
        // reentrant) makes load-and-increment one atomic step, e.g. a cache of 42 returns 42 and
        // the next call returns 43.
        synchronized (sNextWorkoutNum) {
            checkInitNextWorkoutNum(appToken, false);
            return sNextWorkoutNum.getAndIncrement();
        }
    }

    // May return 0 if none found
    public static int getLastNonDeletedWorkoutNum() {
        // Loads the cache on first use under the same lock, so the value read is never the -1
        // placeholder.
        synchronized (sLastNonDeletedWorkoutNum) {
            checkInitLastNonDeletedWorkoutNum(false);
            return sLastNonDeletedWorkoutNum.get();
        }
    }

    @NonNull
    public static StdWorkoutTransferStateManager.UISummaryState getUISummaryState(StdWorkoutId stdWorkoutId) {
        return StdWorkoutTransferStateManager.get().getUISummaryState(stdWorkoutId);
    }

    public static long getWorkoutCount() {
        // Loads on first use under the cache's lock; after that it returns the cached count until
        // a commit forces a reload.
        synchronized (sWorkoutCount) {
            checkInitWorkoutCount(false);
            return sWorkoutCount.get();
        }
    }

    // Queries
    public static StdPeriodDao query(int sDbId) {
        // Unlike the other synchronous queries, this one asserts the worker thread instead of only
        // warning.
        ThreadChecker.assertWorker();
        return StdDatabaseManager.db().queryDbId(StdPeriodDao.class, sDbId);
    }

    private static StdDatabase.ColVal QUERY_USER_CLOUD_ID(CloudId userCloudId) {
        // A null CloudId or a null user id both become 0, so these queries then match rows that
        // have no user.
        Integer userClId = userCloudId != null ? userCloudId.getUserClIdInt() : null;
        if (null == userClId) userClId = 0;
        return new StdDatabase.ColVal(Cols.USER_CLOUD_ID, userClId);
    }

    public static @Nullable
    StdPeriodDao queryBackToStartWorkout(@NonNull String stdAppToken) {
        // Scans today's workouts for this token, from the previous midnight to Long.MAX_VALUE, in
        // start-time sort order, and returns the first one whose workout type is outdoor. No
        // deleted filter is applied.
        ThreadChecker.warnWorker(sTAG, "queryBackToStartWorkout");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);

        // Only workouts started since the previous midnight
        TimeInstant prevMidnight = TimeInstant.prevMidnight();
        long prevMidnightMs = prevMidnight.asMs();

        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        List<StdPeriodDao> stdPeriodDaos = StdDatabaseManager.db().queryBetween(StdPeriodDao.class,
                sortDefn,
                Cols.START_TIME_MS, prevMidnightMs, Long.MAX_VALUE,
                workoutCol, appTokenCol);

        for (StdPeriodDao stdPeriodDao : stdPeriodDaos) {
            int cruxWorkoutType = stdPeriodDao.getCruxWorkoutType();
            if (CruxWorkoutTypeUtilsV2.isOutdoor(cruxWorkoutType)) {
                //noinspection UnnecessaryLocalVariable
                StdPeriodDao backToStartWorkout = stdPeriodDao;
                return backToStartWorkout;
            }
        }

        return null;
    }

    public static List<StdPeriodDao> queryDeletedWorkouts(@NonNull String stdAppToken) {
        // Synchronous form, run on the calling thread; results are unsorted because no SortDefn is
        // given.
        ThreadChecker.warnWorker(sTAG, "queryDeletedWorkouts");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = QUERY_DELETED;

        return StdDatabaseManager.db().query(StdPeriodDao.class,
                null,
                workoutCol, appTokenCol, deletedCol);
    }

    public static void queryDeletedWorkouts(@NonNull String stdAppToken,
                                            StdPeriodDaosCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = QUERY_DELETED;

        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                workoutCol, appTokenCol, deletedCol);
    }

    public static @Nullable
    StdPeriodDao queryForSummaryClId(int summaryClId) {
        ThreadChecker.warnWorker(sTAG, "queryForSummaryClId");

        // 0 means unset and negatives are never valid ids, so the query is skipped and null is
        // returned.
        if (summaryClId <= 0) {
            Log.e(sTAG, "queryWorkoutCloudId invalid summaryClId", summaryClId);
            return null;
        }

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal cId = new StdDatabase.ColVal(Cols.SUMMARY_CLOUD_ID, summaryClId);
        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class,
                null,
                workoutCol, cId);
    }

    public static @Nullable
    StdPeriodDao queryForSummaryDbId(int summaryDbId) {
        ThreadChecker.warnWorker(sTAG, "queryForSummaryDbId");

        if (summaryDbId <= 0) {
            Log.e(sTAG, "queryWorkoutCloudId invalid summaryDbId", summaryDbId);
            return null;
        }

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        // Matches the row's own "id" column, so summaryDbId is this table's row id and not a cloud
        // id.
        StdDatabase.ColVal summaryDbIdCol = new StdDatabase.ColVal("id", summaryDbId);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class,
                null,
                workoutCol, summaryDbIdCol);
    }

    // Delivers the workout row with the highest id, so the newest-inserted row wins and not the
    // one with the latest start time.
    public static void queryLastWorkout(
            @NonNull String stdAppToken,
            boolean includeDeleted,
            StdPeriodDaoCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn("id", true);   // Will favor the auto increment column

        StdDatabaseManager.get().queryForLast(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, appTokenCol, deletedCol);
    }

    // Used by checkInitNextWorkoutNum and checkInitLastNonDeletedWorkoutNum
    public static @Nullable
    Integer queryLastWorkoutNum(@NonNull String stdAppToken, boolean includeDeleted) {
        ThreadChecker.warnWorker(sTAG, "queryLastWorkoutNum");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn("id", true);   // Will favor the auto increment column

        StdPeriodDao stdPeriodDao = StdDatabaseManager.db().queryForLast(StdPeriodDao.class,
                sortDefn,
                workoutCol, appTokenCol, deletedCol);

        // Returns the workoutNum of the last-inserted matching row, which is not necessarily the
        // largest workoutNum; null when nothing matches.
        return null != stdPeriodDao ? stdPeriodDao.getStdWorkoutId().getWorkoutNum() : null;
    }

    // Same filters as queryLastWorkout, but the last row by start time is chosen instead of by id.
    public static void queryMostRecentWorkout(
            @NonNull String stdAppToken,
            boolean includeDeleted,
            StdPeriodDaoCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, true);

        StdDatabaseManager.get().queryForLast(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, appTokenCol, deletedCol);
    }

    // Matches workouts of every app token whose user id is 0, deleted ones included.
    public static void queryOrphanedWorkouts(
            StdPeriodDaosCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal orphanedCol = new StdDatabase.ColVal(Cols.USER_CLOUD_ID, 0);

        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                workoutCol, orphanedCol);
    }

    public static @Nullable
    StdPeriodDao querySession(@NonNull String appToken,
                              int workoutNum,
                              int sessionIndex) {
        // Sessions are matched on the full identity (app token, workout number and session index)
        // and the first match is returned.
        ThreadChecker.warnWorker(sTAG, "querySession");

        StdDatabase.ColVal sessionCol = QUERY_SESSIONS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, appToken);
        StdDatabase.ColVal workoutNumberCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, workoutNum);
        StdDatabase.ColVal sessionIndexCol = new StdDatabase.ColVal(Cols.SESSION_INDEX, sessionIndex);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class,
                null,
                sessionCol, appTokenCol, workoutNumberCol, sessionIndexCol);
    }

    // Returns all session rows of one workout, unsorted and with no deleted filter.
    public static List<StdPeriodDao> querySessions(StdWorkoutId stdWorkoutId) {
        return querySessions(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    public static List<StdPeriodDao> querySessions(@NonNull String stdAppToken, int workoutNum) {
        ThreadChecker.warnWorker(sTAG, "querySessions");

        StdDatabase.ColVal sessionCol = QUERY_SESSIONS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal workoutCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, workoutNum);

        List<StdPeriodDao> stdPeriodDaos = StdDatabaseManager.db().query(StdPeriodDao.class,
                null,
                sessionCol, appTokenCol, workoutCol);

        return stdPeriodDaos;
    }

    public static @Nullable
    List<StdPeriodDao> querySessions() {
        // Returns sessions of every workout and token, with no filter other than period type.
        ThreadChecker.warnWorker(sTAG, "querySessions");

        StdDatabase.ColVal sessionCol = QUERY_SESSIONS;

        List<StdPeriodDao> stdPeriodDaos = StdDatabaseManager.db().query(StdPeriodDao.class,
                null,
                sessionCol);

        return stdPeriodDaos;
    }

    public static void querySessions(StdDatabaseManager.StdDatabaseResultsCallback<StdPeriodDao> stdPeriodDaoCallback) {
        // Asynchronous form of the all-sessions query, delivering the list through the generic
        // results callback.
        StdDatabase.ColVal sessionCol = QUERY_SESSIONS;
        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                sessionCol);
    }

    // Workouts of the user updated after updatedAfterMs
    public static @NonNull
    List<StdPeriodDao> queryUserWorkouts(@NonNull CloudId userCloudId, long updatedAfterMs) {
        // The cutoff is strict, so rows updated exactly at updatedAfterMs are excluded. No deleted
        // filter is applied, so deletions updated after the cutoff come back too.
        ThreadChecker.warnWorker(sTAG, "queryUserWorkouts");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal userCol = QUERY_USER_CLOUD_ID(userCloudId);
        StdDatabase.ColVal lastSyncCol = new StdDatabase.ColVal(Cols.UPDATE_TIME_MS, updatedAfterMs, StdDatabase.ColVal.ColValCompareType.gt);

        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        return StdDatabaseManager.db().query(StdPeriodDao.class,
                sortDefn,
                workoutCol, userCol, lastSyncCol);
    }

    public static @Nullable
    StdPeriodDao queryWorkout(@NonNull StdWorkoutId stdWorkoutId) {
        // Matches on identity only, with no deleted filter, so deleted workouts are returned as
        // well.
        return queryWorkout(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    public static void queryWorkout(@NonNull StdWorkoutId stdWorkoutId, StdPeriodDaoCallback stdPeriodDaoCallback) {

        // Asynchronous identity lookup; like the synchronous form, it returns deleted rows too.
        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdWorkoutId.getAppToken());
        StdDatabase.ColVal workoutNumCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, stdWorkoutId.getWorkoutNum());

        StdDatabaseManager.get().queryForFirst(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                workoutCol, appTokenCol, workoutNumCol);
    }

    public static void queryWorkout(@NonNull StdWorkoutId stdWorkoutId,
                                    boolean includeDeleted,
                                    StdPeriodDaoCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdWorkoutId.getAppToken());
        StdDatabase.ColVal workoutNumCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, stdWorkoutId.getWorkoutNum());
        // A null filter is passed when deleted rows are wanted, in the same way as the other
        // includeDeleted queries.
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        StdDatabaseManager.get().queryForFirst(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                workoutCol, appTokenCol, workoutNumCol, deletedCol);
    }

    public static @Nullable
    StdPeriodDao queryWorkout(@NonNull String stdAppToken, int workoutNum) {
        // Shared by commitStdPeriodDaos to find an existing row before deciding whether to create
        // a new one.
        ThreadChecker.warnWorker(sTAG, "queryWorkout");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal workoutNumCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, workoutNum);

        return StdDatabaseManager.db().queryForFirst(StdPeriodDao.class,
                null,
                workoutCol, appTokenCol, workoutNumCol);
    }

    public static void queryWorkout(@NonNull String stdAppToken, int workoutNum, StdPeriodDaoCallback stdPeriodDaoCallback) {
        ThreadChecker.warnWorker(sTAG, "queryWorkout");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal workoutNumCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, workoutNum);

        StdDatabaseManager.get().queryForFirst(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                null,
                workoutCol, appTokenCol, workoutNumCol);
    }

    // Counts workout rows for one token; checkInitWorkoutCount calls this with includeDeleted
    // false to fill the cache.
    public static long queryWorkoutCount(@NonNull String stdAppToken, boolean includeDeleted) {
        ThreadChecker.warnWorker(sTAG, "queryWorkoutCount");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        return StdDatabaseManager.db().queryCount(StdPeriodDao.class,
                workoutCol, appTokenCol, deletedCol);
    }

    // Query all workout summaries for a given stdAppToken
    public static List<StdPeriodDao> queryWorkouts(@NonNull String stdAppToken, boolean includeDeleted) {
        // Synchronous and unsorted; a null filter in place of the deleted filter includes deleted
        // rows.
        ThreadChecker.warnWorker(sTAG, "queryWorkouts");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;

        return StdDatabaseManager.db().query(StdPeriodDao.class,
                null,
                workoutCol, appTokenCol, deletedCol);
    }

    public static @Nullable
    List<StdPeriodDao> queryWorkouts() {
        // Every workout of every token, deleted ones included.
        ThreadChecker.warnWorker(sTAG, "queryWorkouts");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;

        return StdDatabaseManager.db().query(StdPeriodDao.class,
                null,
                workoutCol);
    }

    // Normally delivers at most one row per identity, as a list sorted by start time.
    public static void queryWorkouts(@NonNull String stdAppToken, int workoutNum, StdPeriodDaosCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal workoutNumCol = new StdDatabase.ColVal(Cols.WORKOUT_NUM, workoutNum);
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, appTokenCol, workoutNumCol);
    }

    // Live workouts of every token with workoutNum of 0 or more, so rows with a negative number
    // are left out.
    public static void queryWorkouts(StdPeriodDaosCallback stdPeriodDaoCallback) {

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal deletedCol = QUERY_NOT_DELETED;

        StdDatabase.ColVal workoutId = new StdDatabase.ColVal(Cols.WORKOUT_NUM, 0, StdDatabase.ColVal.ColValCompareType.ge);
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, deletedCol, workoutId);
    }

    // Same filters as the query above, further limited to one user; a null CloudId lists the rows
    // that have no user.
    public static void queryWorkoutsForList(CloudId userCloudId, StdPeriodDaosCallback stdPeriodDaoCallback) {
        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal deletedCol = QUERY_NOT_DELETED;
        StdDatabase.ColVal userCloudIdColVal = QUERY_USER_CLOUD_ID(userCloudId);
        StdDatabase.ColVal workoutId = new StdDatabase.ColVal(Cols.WORKOUT_NUM, 0, StdDatabase.ColVal.ColValCompareType.ge);
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        StdDatabaseManager.get().query(
                StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, deletedCol, userCloudIdColVal, workoutId);
    }

    // Selects workouts that already have a summary cloud id (1 or more) but whose
    // elemntHasSummaryClId flag is still false.
    public static void queryWorkoutsNoElemntSummaryClId(@NonNull String stdAppToken, StdPeriodDaosCallback stdPeriodDaoCallback) {
        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal appTokenCol = new StdDatabase.ColVal(Cols.APP_TOKEN, stdAppToken);
        StdDatabase.ColVal summaryClIdCol = new StdDatabase.ColVal(Cols.SUMMARY_CLOUD_ID, 1, StdDatabase.ColVal.ColValCompareType.ge);
        StdDatabase.ColVal elemntHasSummaryClIdCol = new StdDatabase.ColVal(Cols.ELEMNT_HAS_SUMMARY_CLID, false);
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, false);

        StdDatabaseManager.get().query(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                workoutCol, appTokenCol, summaryClIdCol, elemntHasSummaryClIdCol);
    }

    public static void queryWorkoutsBetween(long startTimeMs, long endTimeMs,
                                            boolean includeDeleted,
                                            StdPeriodDaosCallback stdPeriodDaoCallback) {

        // Applies no token or user filter, only the start-time range and the optional deleted
        // filter.
        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, true);

        StdDatabaseManager.get().queryBetween(StdPeriodDao.class,
                sTAG,
                stdPeriodDaoCallback,
                sortDefn,
                Cols.START_TIME_MS, startTimeMs, endTimeMs,
                workoutCol, deletedCol);
    }

    public static @NonNull
    List<StdPeriodDao> queryWorkoutsBetween(@NonNull CloudId userCloudId,
                                            long startTimeMs,
                                            long endTimeMs,
                                            boolean includeDeleted) {
        // Same range query as the callback form, but synchronous and limited to one user.
        ThreadChecker.warnWorker(sTAG, "queryWorkoutsBetween");

        StdDatabase.ColVal workoutCol = QUERY_WORKOUTS;
        StdDatabase.ColVal userCloudIdCol = QUERY_USER_CLOUD_ID(userCloudId);
        StdDatabase.ColVal deletedCol = includeDeleted ? null : QUERY_NOT_DELETED;
        StdDatabase.SortDefn sortDefn = new StdDatabase.SortDefn(Cols.START_TIME_MS, true);

        return StdDatabaseManager.db().queryBetween(StdPeriodDao.class,
                sortDefn,
                Cols.START_TIME_MS, startTimeMs, endTimeMs,
                workoutCol, userCloudIdCol, deletedCol);
    }

    private static String toKey(CruxDataType cruxDataType, CruxAvgType cruxAvgType) {
        // Keys combine the data-type code and the average-type code with a colon, so the same data
        // type under two average types gives two separate entries.
        return cruxDataType.getCode() + ":" + cruxAvgType.code;
    }

    // Receives the three local broadcasts this class sends. Subclasses override the empty hooks,
    // while the filter and the dispatch are final so every subclass gets the same actions and
    // extras.
    public static class Listener extends LocalIntentListener {

        /**
         * All action names share this prefix so they stay distinct from actions sent by other
         * senders.
         */
        private static final String PREFIX = "StdPeriodDao.";
        private static final String WORKOUT_CHANGED = PREFIX + "WORKOUT_CHANGED";
        private static final String WORKOUT_DELETED = PREFIX + "WORKOUT_DELETED";
        private static final String SESSION_CHANGED = PREFIX + "SESSION_CHANGED";

        @SuppressWarnings("EmptyMethod")
        protected void onWorkoutChanged(@NonNull StdWorkoutId stdWorkoutId, String reason) {
        }

        @SuppressWarnings("EmptyMethod")
        protected void onWorkoutDeleted(@NonNull StdWorkoutId stdWorkoutId, String reason) {
        }

        @SuppressWarnings("EmptyMethod")
        protected void onSessionChanged(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(WORKOUT_CHANGED);
            filter.addAction(SESSION_CHANGED);
            filter.addAction(WORKOUT_DELETED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // Every action carries the workout id under "stdWorkoutId"; an intent without a
            // readable id is logged and dropped before any hook is called.
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromIntent(intent, "stdWorkoutId");
            if (null == stdWorkoutId) {
                Log.e(sTAG, "onReceive invalid stdWorkoutId");
                return;
            }

            switch (action) {
                case WORKOUT_CHANGED: {
                    // The commit or delete reason travels in the "intentTag" extra and may be
                    // null.
                    String reason = intent.getStringExtra("intentTag");
                    onWorkoutChanged(stdWorkoutId, reason);
                    break;
                }
                case WORKOUT_DELETED: {
                    String reason = intent.getStringExtra("intentTag");
                    onWorkoutDeleted(stdWorkoutId, reason);
                    break;
                }
                case SESSION_CHANGED: {
                    // -1 is passed to the hook when the intent carries no session index.
                    int sessionIndex = intent.getIntExtra("sessionIndex", -1);
                    onSessionChanged(stdWorkoutId, sessionIndex);
                    break;
                }
            }
        }

        /**
         * Writes the same extra names that onReceive reads; if they change on one side, they must
         * change on the other.
         */
        private static void notifyWorkoutChanged(Context context,
                                                 @NonNull
                                                         StdWorkoutId stdWorkoutId,
                                                 String reason) {
            Intent intent = new Intent(WORKOUT_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Called from delete and from commitInternal when updateFrom left a pending deletion.
         */
        private static void notifyWorkoutDeleted(Context context,
                                                 @NonNull
                                                         StdWorkoutId stdWorkoutId,
                                                 String reason) {
            Intent intent = new Intent(WORKOUT_DELETED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }

        /**
         * The session index goes in as an int extra, which onReceive reads with -1 as its
         * fallback.
         */
        private static void notifySessionChanged(Context context,
                                                 @NonNull StdWorkoutId stdWorkoutId,
                                                 int sessionIndex) {
            Intent intent = new Intent(SESSION_CHANGED);
            stdWorkoutId.populateIntent(intent, "stdWorkoutId");
            intent.putExtra("sessionIndex", sessionIndex);
            sendLocalBroadcast(context, intent);
        }

    }

    // Typed callback for the asynchronous queries that deliver a list of rows.
    public static class StdPeriodDaosCallback extends StdDatabaseManager.StdDatabaseResultsCallback<StdPeriodDao> {
    }

    // Typed callback for the asynchronous queries that deliver a single row, or none.
    public static class StdPeriodDaoCallback extends StdDatabaseManager.StdDatabaseResultCallback<StdPeriodDao> {
    }
}
