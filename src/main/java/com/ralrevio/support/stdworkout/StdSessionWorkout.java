/*
 * Holds one live workout: it owns the ordered list of sessions, feeds every incoming sensor delta
 * and instant to the workout-wide statistics, the per-sensor processors, an interpolator and an
 * optional FIT file builder, and saves summaries to the database. Sensor data enters through
 * addDelta and addInstant and is routed by whether the last session is active. The processors
 * report derived values back through the same two methods, so derived data follows the same path.
 * The live* methods drive the lifecycle: the constructor starts the workout with one session,
 * pause, resume, lap and session calls change the last session and the FIT stream, and
 * liveEndWorkout closes everything. Commits run only while commit is enabled: the workout summary
 * is saved on the database manager's background thread and the last session is committed alongside
 * it.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Mesg;
import com.garmin.fit.WahooCustomNumMesg;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.CruxToString;
import com.ralrevio.crux.codecs.clm.CruxClmCodec;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltTimezone;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.track.CruxTrackCfg;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsEvent_PollerAccuracy;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.analytics.StdCfgSnapshot;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudSummaryNoteDao;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.plan.StdPlanInfo;
import com.ralrevio.support.routes.StdRouteInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * All data related to a workout.
 */
public class StdSessionWorkout implements StdWorkout, StdValue.IStdValueProvider, StdPeriod,
        StdSessionSession.Parent, JsonWriter.IJsonWriter {

    /**
     * Supplies settings and configuration to the workout. The default methods return empty zone
     * arrays or null, so a parent that overrides only the abstract methods gives no zones and no
     * config values; the constructor then uses its fallbacks (power processor value 75.0, UTC
     * offset 0, no time zone id).
     */
    public interface Parent extends StdDataAvgMinMaxSet.Parent {

        @NonNull
        Context getContext();

        int getFtp();

        int getHrMaxBpm();

        @NonNull
        CruxAutoLapCfg getCruxAutoLapCfg();

        @NonNull
        default ZoneDefn[] getHrZoneDefs() {
            return new ZoneDefn[] {};
        }

        @NonNull
        default ZoneDefn[] getPwrZoneDefs() {
            return new ZoneDefn[] {};
        }

        @NonNull
        default ZoneDefn[] getSpdZoneDefs() {
            return new ZoneDefn[] {};
        }

        /**
         * Looked up by config id and config type; the constructor reads id 0 with several types
         * and skips each one that comes back null.
         */
        @Nullable
        default Number getCruxTrackCfgValueNum(int cfgId, int cfgType) {
            return null;
        }

        @Nullable
        default CruxJniObject getValueObj(int cfgId, int cfgType) {
            return null;
        }

        @Nullable
        default StdCfgSnapshot getCfgSnapshot() {
            return null;
        }

        @Nullable
        default String getCruxTrackCfgValueStr(int cfgId, int cfgType) {
            return null;
        }

    }

    /**
     * Log tag that ends with the workout id, so log lines from different workouts can be told
     * apart.
     */
    @NonNull
    private final String TAG;

    @NonNull
    private final Parent mParent;

    /**
     * General workout info
     */
    @Nullable
    private StdSessionWorkoutTimeProvider mStdSessionWorkoutTimeProvider;

    /**
     * Created only on the first setNote call; while it stays null, commitSync writes no note.
     */
    @Nullable
    private CloudSummaryNoteDao mNote;

    /**
     * Gates commitAllSync, commitLastAsync and commitSync; it can be changed later with
     * setCommitEnabled.
     */
    private boolean mIsCommitEnabled;

    /**
     * Summary record for the whole workout; commitSync fills it from this object and then saves
     * it.
     */
    @NonNull
    private final StdPeriodDao mWorkoutDao;

    @NonNull
    private final StdWorkoutId mStdWorkoutId;

    @Nullable
    private String mWorkoutName;

    /**
     * Never empty after construction, because the constructor adds the first session and the shown
     * code removes none, so getLastSession always finds an element. Iteration works on a snapshot,
     * so the summing loops see a fixed list even while liveSession adds a session.
     */
    @NonNull
    private final List<StdSessionSession> mSessions = new CopyOnWriteArrayList<>();

    @NonNull
    private final StdDataInterpolator mStdDataInterpolator;

    @NonNull
    private final StdSessionProcessorHeartrate mStdSessionProcessorHeartrate;

    @NonNull
    private final StdSessionProcessorWind mStdSessionProcessorWind;

    @NonNull
    private final StdSessionProcessorPower mStdSessionProcessorPower;

    @NonNull
    private final StdSessionProcessorSpeed mStdSessionProcessorSpeed;

    @NonNull
    private final StdSessionNormalizedPowerHelper mStdSessionNormalizedPowerHelper; // TODO move inside StdSessionProcessorPower

    @NonNull
    private final StdSessionProcessorLevTravelAssistLevel mStdSessionProcessorLevTravelAssistLevel;

    /**
     * Callback handed to every processor: derived deltas and instants go back into addDelta and
     * addInstant, so they reach the FIT interpolator, the statistic sets and the last session like
     * raw sensor data.
     */
    @NonNull
    private final StdSessionProcessor.Parent mStdSessionProcessorParent = new StdSessionProcessor.Parent() {
        @Override
        public void onNewDelta(int sensorId, CruxDataType cruxDataType, long timeMs, long deltaMs_sys,
                               long deltaMs_sensor, double deltaEvents) {
            StdSessionWorkout.this.addDelta(sensorId, cruxDataType, timeMs, deltaMs_sys, deltaMs_sensor, deltaEvents);
        }

        @Override
        public void onNewInstant(int sensorId, CruxDataType cruxDataType, long timeMs, double rawVal) {
            StdSessionWorkout.this.addInstant(sensorId, cruxDataType, timeMs, rawVal);
        }
    };

    @NonNull
    private final StdDataAvgMinMaxSet mWorkoutAvgMinMaxSet;

    /**
     * Extra statistic sets registered from outside; adding the same set twice has no effect. They
     * receive data only while active and are all dropped when the workout ends.
     */
    @NonNull
    private final CopyOnWriteArraySet<StdDataAvgMinMaxSet> mCustomAvgMinMaxSets = new CopyOnWriteArraySet<>();

    /**
     * Gets one onPoll per poll and is sent to analytics once, in liveEndWorkout.
     */
    @NonNull
    private final StdAnalyticsEvent_PollerAccuracy mPollerAccuracyEvent = new StdAnalyticsEvent_PollerAccuracy(
            "Workout");

    /**
     * Set together with mStdFitFile only when a FIT folder is given; every FIT write below checks
     * it for null and does nothing without it.
     */
    @Nullable
    private final StdFitBuilder mStdFitBuilder;

    @Nullable
    private final StdFitFile mStdFitFile;

    @Nullable
    private final StdFitDeltaBuilderLive mStdFitDeltaBuilderLive;

    /**
     * Starts as ACTIVE; livePause, liveResume and liveEndWorkout are the only shown methods that
     * change it.
     */
    @NonNull
    private StdSessionWorkoutState mStdSessionWorkoutState = StdSessionWorkoutState.ACTIVE;

    @Nullable
    private final StdCfgSnapshot mCfgSnapshot;

    /**
     * The plan with the highest progress seen so far by writeStdPlanInfo.
     */
    @Nullable
    private StdPlanInfo mPrimaryPlanInfo = null;

    /**
     * Connected app IDs which are stored with the workout for sharing
     */
    @NonNull
    private final List<Integer> mConnectedAppIdsToShare = new CopyOnWriteArrayList<>();

    /**
     * Answers history and location queries by looking values up through this workout's
     * getValue(CruxDefn); onPoll moves it forward in time.
     */
    private final StdValueHistoryHelper mStdValueHistoryHelper = new StdValueHistoryHelper() {
        @Override
        protected @NonNull
        StdValue getValue(@NonNull CruxDefn defn) {
            return StdSessionWorkout.this.getValue(defn);
        }
    };

    // ---------------------------------------
    // Constructor
    // ---------------------------------------

    /**
     * @param cloudId
     *            the cloud id, or null for none.
     * @param appToken
     *            the appToken
     * @param workoutNumOverride
     *            overrides the auto incrementing workout num for this appToken if non null
     * @param workoutType
     *            one of {@link CruxWorkoutType_.CruxWorkoutType}
     * @param workoutName
     *            the workout name, or null
     * @param fitFolder
     *            if non-null, a .fit file will be created for this workout
     * @param fitDeltasFolder
     *            if non-null, live FIT deltas are written for the supported app types
     * @param timeProvider
     *            if null, {@link TimeInstant#nowMs()} is used
     */
    public StdSessionWorkout(@NonNull Parent parent, @Nullable CloudId cloudId, @NonNull String appToken,
                             @Nullable Integer workoutNumOverride,
                             long startTimeMs, int workoutType, @Nullable String workoutName,
                             @Nullable File fitFolder, @Nullable File fitDeltasFolder, @Nullable StdSessionWorkoutTimeProvider timeProvider,
                             boolean isCommitEnabled, int appType) {
        // Local alias for the session list, used when the first session is created below.
        final List<StdSessionSession> sessions = mSessions;

        // Rounds the start down to a whole second, e.g. 1,234,567 ms becomes 1,234,000 ms; the
        // same rounding is applied to the time provider in the mismatch check below.
        startTimeMs = NumberUtils.roundDownTo(startTimeMs, 1000L);

        // An explicit workout number wins; otherwise StdPeriodDao hands out the next number for
        // this app token and increments it.
        if (workoutNumOverride != null)
            mStdWorkoutId = new StdWorkoutId(appToken, workoutNumOverride);
        else
            mStdWorkoutId = new StdWorkoutId(appToken, StdPeriodDao.getAndIncrementNextWorkoutNum(appToken));
        TAG = "StdSessionWorkout-" + mStdWorkoutId;

        mParent = parent;
        mStdSessionWorkoutTimeProvider = timeProvider;
        mIsCommitEnabled = isCommitEnabled;

        final int ftp = parent.getFtp();

        mWorkoutDao = StdPeriodDao.createWorkout(cloudId, mStdWorkoutId, startTimeMs);

        // Time zone index
        final Number timeZoneIdx = parent.getCruxTrackCfgValueNum(0, 81);
        // The config value is an index that CruxBoltTimezone turns into a time zone id; when it is
        // absent the DAO keeps no time zone id.
        if (timeZoneIdx != null) {
            final String timeZoneId = CruxBoltTimezone.get_id(timeZoneIdx.intValue());
            mWorkoutDao.setTimeZoneId(timeZoneId);
        }

        final String profileName = parent.getCruxTrackCfgValueStr(0, 90);
        Log.v(TAG, "StdSessionWorkout profileName=" + profileName);
        mWorkoutDao.setProfileName(profileName);

        mWorkoutName = workoutName;

        final ZoneDefn[] hrZoneDefs = parent.getHrZoneDefs();
        final ZoneDefn[] pwrZoneDefs = parent.getPwrZoneDefs();
        final ZoneDefn[] spdZoneDefs = parent.getSpdZoneDefs();
        final int hrMaxBpm = parent.getHrMaxBpm();

        // The FIT builder field is read each time a value arrives, not when this object is built,
        // so it sees the builder assigned further down. Interpolated values are written to FIT
        // with the interpolated flag set to true.
        mStdDataInterpolator = new StdDataInterpolator(20000L) {
            @Override
            protected void onInterpolatedValue(int sensorId, CruxDataType cruxDataType, long timeMs, double val) {
                if (mStdFitBuilder != null) {
                    // When the left-known flag holds 1, the balance is rewritten before it is
                    // written to FIT: for example a balance of 52 becomes 100 - 52 + 128 = 176.
                    if (cruxDataType == CruxDataType.POWER_BIKE_LR_BALANCE &&
                            StdSessionWorkout.this.getValue(CruxDataType.POWER_BIKE_LR_BALANCE_LEFT_KNOWN, 0) == 1) {
                        val = 100 - val + 128;
                    }
                    mStdFitBuilder.addValue(sensorId, cruxDataType, timeMs, val, true);
                }
            }
        };

        mStdSessionProcessorHeartrate = new StdSessionProcessorHeartrate(mStdSessionProcessorParent,
                hrZoneDefs, hrMaxBpm, workoutType);
        mStdSessionProcessorWind = new StdSessionProcessorWind(mStdSessionProcessorParent);

        final Number powerProcessorCfg = parent.getCruxTrackCfgValueNum(0, 1);
        // With no config value the power processor gets 75.0.
        final double powerProcessorVal = (powerProcessorCfg == null) ? 75.0 : powerProcessorCfg.doubleValue();

        mStdSessionProcessorPower = new StdSessionProcessorPower(mStdSessionProcessorParent,
                pwrZoneDefs, ftp, powerProcessorVal);
        mStdSessionProcessorSpeed = new StdSessionProcessorSpeed(mStdSessionProcessorParent, spdZoneDefs);

        final File normalizedPowerHelperFile;
        // CSV logging for the normalized power helper is on only when the named config file exists
        // on storage; otherwise the helper gets a null file.
        if (StdFileManager.isSdCfgFileExists("cfg_StdSessionBikePowerCalculator_LogToCsv"))
            normalizedPowerHelperFile = StdFileManager.get().getLogFile("StdSessionNormalizedPowerHelper.csv", true);
        else
            normalizedPowerHelperFile = null;
        // Each 30-second moving average of power goes to the session that is current when it is
        // produced, so after liveSession it goes to the new session.
        mStdSessionNormalizedPowerHelper = new StdSessionNormalizedPowerHelper(ftp, normalizedPowerHelperFile) {
            @Override
            protected void onPwrMa30Sec(long timeMs, double rawVal, boolean active) {
                getLastSession().addPwrMa30Sec(timeMs, rawVal, active);
            }
        };

        mStdSessionProcessorLevTravelAssistLevel = new StdSessionProcessorLevTravelAssistLevel(mStdSessionProcessorParent);

        // Workout-wide statistics that take their active duration and clock from this workout,
        // summed over all sessions.
        mWorkoutAvgMinMaxSet = new StdDataAvgMinMaxSet(parent, "workout") {
            @Override
            protected long getActiveDurationMs() {
                return StdSessionWorkout.this.getActiveDurationMs();
            }

            @Override
            protected long getTimeMs() {
                return StdSessionWorkout.this.getTimeMs();
            }
        };

        if (fitFolder != null) {
            Number utcOffsetSec = parent.getCruxTrackCfgValueNum(0, 30);
            // A missing UTC offset is logged as an error and replaced by 0, so the FIT file is
            // still built.
            if (utcOffsetSec == null) {
                Log.e(TAG, "StdSessionWorkout no utcOffsetSec");
                utcOffsetSec = 0;
            }

            mStdFitBuilder = new StdFitBuilder(getTimeMs(), utcOffsetSec.longValue());
            // The FIT file is named from the app token, the workout number and the rounded start
            // time. The workout name comes from the workoutType argument, because the type instant
            // is only added further down.
            mStdFitBuilder.open(mStdFitFile = new StdFitFile(fitFolder, mStdWorkoutId.getAppToken(),
                    mStdWorkoutId.getWorkoutNum(), TimeInstant.fromMs(startTimeMs)));
            mStdFitBuilder.startWorkout(startTimeMs, mStdWorkoutId.getAppToken(), mStdWorkoutId.getWorkoutNum(),
                    workoutType, getName(workoutType));
            mStdFitBuilder.setHrZones(startTimeMs, hrZoneDefs);
            mStdFitBuilder.setPwrZones(startTimeMs, pwrZoneDefs);
            mStdFitBuilder.setSpdZones(startTimeMs, spdZoneDefs);
            // Writes the selected track config values into the FIT stream right after the header
            // and zone messages.
            writeCruxTrackCfgCustomNumMesgs();
        } else {
            mStdFitBuilder = null;
            mStdFitFile = null;
        }

        // Live FIT deltas are produced only when a deltas folder is given and appType is 5 or 2;
        // in all other cases the field stays null.
        if (fitDeltasFolder != null && (appType == 5 || appType == 2)) {
            mStdFitDeltaBuilderLive = new StdFitDeltaBuilderLive(this, fitDeltasFolder);
            mStdFitDeltaBuilderLive.start();
        } else {
            mStdFitDeltaBuilderLive = null;
        }

        // The first session has no previous session and gets index 0, since the list is still
        // empty here.
        sessions.add(new StdSessionSession(this, mStdWorkoutId, startTimeMs, null, sessions.size(), parent.getCruxAutoLapCfg()));

        // Records the workout type as an ordinary instant at the start time, so getCruxWorkoutType
        // can later read it back from the workout statistics.
        addInstant(0, CruxDataType.WORKOUT_TYPE, startTimeMs, workoutType);

        Log.v(TAG, "StdSessionWorkout setting LOCAL workout INCOMPLETE");
        // The transfer state stays incomplete until liveEndWorkout marks it complete.
        StdWorkoutTransferStateManager.get().setTransferStateIncomplete(mStdWorkoutId, 3);

        commitLastAsync("start");

        // A time provider that disagrees with the rounded start time is only logged; the given
        // start time is kept.
        if (mStdSessionWorkoutTimeProvider != null && NumberUtils.roundDownTo(mStdSessionWorkoutTimeProvider.getTimeMs(), 1000L) != startTimeMs)
            Log.e(TAG, "StdSessionWorkout timeProvider/startTimeMs mismatch");

        writeCruxBoltBikingProfile();

        // Read at construction; its events are sent only at the end of a workout that lasted 30
        // minutes or more.
        mCfgSnapshot = parent.getCfgSnapshot();

        LogTable table = new LogTable("Name", "Value");
        table.addRow("appToken", appToken);
        table.addRow("appType", CruxWahooAppType.toString(appType));
        table.addRow("cloudId", cloudId);
        table.addRow("fitDeltasFolder", fitDeltasFolder);
        table.addRow("fitFolder", ToString.path(fitFolder));
        table.addRow("isCommitEnabled", mIsCommitEnabled);
        table.addRow("profileName", profileName);
        table.addRow("startTimeMs", startTimeMs);
        table.addRow("timeZoneIdx", timeZoneIdx);
        table.addRow("workoutName", mWorkoutName);
        table.addRow("workoutNumOverride", workoutNumOverride);
        table.addRow("wt", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
        table.log(TAG, "construct");
    }

    public void addCustomAvgMinMaxSet(@NonNull StdDataAvgMinMaxSet avgMinMaxSetCustom) {
        mCustomAvgMinMaxSets.add(avgMinMaxSetCustom);
        Log.v(TAG, "addCustomAvgMinMaxSet", mCustomAvgMinMaxSets.size(), "remaining");
    }

    public void addDelta(int sensorId, @NonNull CruxDataType myCruxDataType, long timeMs,
                         long deltaMs_sys, long deltaMs_sensor, double deltaEvents) {
        // Negative inputs are logged together with the active state, and processing then carries
        // on with the same values.
        if (deltaEvents < 0 || deltaMs_sys < 0 || deltaMs_sensor < 0)
            Log.e(TAG, "addDelta negatives sensorId=" + sensorId + " accumType=" + myCruxDataType + " timeMs=" + timeMs,
                    "deltaMs_sys=" + deltaMs_sys, "deltaMs_sensor=" + deltaMs_sensor, "deltaEvents=" + deltaEvents,
                    "active=" + isActive());

        final boolean isActive = isActive();
        // While paused, the interpolator gets a delta of 0 events, so the FIT record shows no
        // accumulation during the pause. The last session still receives the real delta below.
        final double deltaEventsForGraph = isActive ? deltaEvents : 0;
        mStdDataInterpolator.add_Dy(sensorId, myCruxDataType, timeMs, deltaEventsForGraph);

        // The statistic sets and the power and heart rate processors count deltas only while the
        // last session is active.
        if (isActive) {
            mWorkoutAvgMinMaxSet.addDelta(myCruxDataType, deltaMs_sys, deltaMs_sensor, deltaEvents);
            for (StdDataAvgMinMaxSet avgMinMaxSet : mCustomAvgMinMaxSets)
                avgMinMaxSet.addDelta(myCruxDataType, deltaMs_sys, deltaMs_sensor, deltaEvents);
            mStdSessionProcessorPower.addDelta(sensorId, myCruxDataType, timeMs, deltaMs_sys, deltaMs_sensor, deltaEvents);
            mStdSessionProcessorHeartrate.addDelta(sensorId, myCruxDataType, timeMs, deltaMs_sys, deltaMs_sensor, deltaEvents);
        }

        getLastSession().addDelta(myCruxDataType, deltaMs_sys, deltaMs_sensor, deltaEvents);
    }

    public void addInstant(int sensorId, @NonNull CruxDataType myCruxDataType, long timeMs, double rawVal) {
        // The three listed types go to FIT as raw values with the interpolated flag false; all
        // other types pass through the interpolator, which writes them later with the flag true.
        switch (myCruxDataType) {
            case GLUCOSE:
            case POWER_BIKE_LR_BALANCE_LEFT_KNOWN:
            case LEV_TRAVEL_ASSIST_LEVEL:
                // Add these disconnected instants verbatim
                if (mStdFitBuilder != null)
                    mStdFitBuilder.addValue(sensorId, myCruxDataType, timeMs, rawVal, false);
                break;
            default:
                // Add these "continuous" instants interpolated
                mStdDataInterpolator.add(sensorId, myCruxDataType, timeMs, rawVal);
                break;
        }

        final boolean isActive = isActive();

        // Statistic sets take instants only while active, but the last session and the processors
        // get every instant along with the active flag.
        if (isActive) {
            mWorkoutAvgMinMaxSet.addInstant(myCruxDataType, timeMs, rawVal);
            for (StdDataAvgMinMaxSet avgMinMaxSet : mCustomAvgMinMaxSets)
                avgMinMaxSet.addInstant(myCruxDataType, timeMs, rawVal);
        }

        getLastSession().addInstant(myCruxDataType, timeMs, rawVal);

        // Each power instant feeds the normalized power helper. Once the helper has data,
        // normalized power, intensity factor and training stress score are pushed into the workout
        // statistics only, not into the custom sets or the session.
        switch (myCruxDataType) {
            case POWER_BIKE:
                mStdSessionNormalizedPowerHelper.addPower(timeMs, isActive, rawVal);
                if (mStdSessionNormalizedPowerHelper.hasData()) {
                    final double np = mStdSessionNormalizedPowerHelper.getNormalizedPower();
                    final double ifc = mStdSessionNormalizedPowerHelper.getIntensityFactor();
                    final double tss = mStdSessionNormalizedPowerHelper.getTrainingStressScore();
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs, np);
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_IF, timeMs, ifc);
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_TSS, timeMs, tss);
                }
                break;
        }

        // TODO Consider using ActiveDataType to avoid some unnecessary instants
        mStdSessionProcessorPower.addInstant(sensorId, myCruxDataType, timeMs, rawVal, isActive);
        mStdSessionProcessorHeartrate.addInstant(sensorId, myCruxDataType, timeMs, rawVal, isActive);
        mStdSessionProcessorWind.addInstant(sensorId, myCruxDataType, timeMs, rawVal, isActive);
        mStdSessionProcessorLevTravelAssistLevel.addInstant(sensorId, myCruxDataType, timeMs, rawVal, isActive);
        mStdSessionProcessorSpeed.addInstant(sensorId, myCruxDataType, timeMs, rawVal, isActive);
    }

    public void addStdFitSensor(long timeMs, @NonNull StdFitSensor stdFitSensor, boolean primary, boolean bundled) {
        if (mStdFitBuilder != null)
            mStdFitBuilder.addStdFitSensor(timeMs, stdFitSensor, primary, bundled);
    }

    /**
     * Unlike commitLastAsync, this saves on the calling thread: first the workout summary, then
     * every session in order. The elapsed time is logged.
     */
    public void commitAllSync() {
        if (!isCommitEnabled()) {
            Log.e(TAG, "commitAllSync unexpected disabled");
            return;
        }
        Log.v(TAG, "commitAllSync");

        final long startTimeMs = TimePeriod.upTimeMs();
        commitSync();
        for (StdSessionSession stdSessionSession : mSessions)
            stdSessionSession.commitAllSync();
        Log.v(TAG, "commitAllSync took", TimePeriod.upTimeElapsedMs(startTimeMs), "ms");
    }

    @Override
    public boolean contains(@NonNull CruxDataType cruxDataType) {
        return mWorkoutAvgMinMaxSet.contains(cruxDataType);
    }

    public void flushAll() {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flushAll();
    }

    /**
     * Both flushes only forward to the FIT builder and do nothing when no FIT file is being built.
     */
    public void flushOld() {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flushOld();
    }

    /**
     * Sums over all sessions, e.g. sessions active for 600,000 ms and 300,000 ms give 900,000 ms.
     */
    @Override
    public long getActiveDurationMs() {
        long activeDurationMs = 0;
        for (StdSessionSession stdSessionSession : mSessions)
            activeDurationMs += stdSessionSession.getActiveDurationMs();
        return activeDurationMs;
    }

    /**
     * Null when no FIT file is being built.
     */
    @Nullable
    public StdMapPath getBufferedLocations(@Nullable GeoLocation lastLocation) {
        return (mStdFitBuilder != null) ? mStdFitBuilder.getBufferedLocations(lastLocation) : null;
    }

    /** The workout's sessions all take their auto lap configuration from the parent. */
    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return mParent.getCruxAutoLapCfg();
    }

    @NonNull
    @Override
    public CruxPeriodType getCruxPeriodType() {
        return CruxPeriodType.WORKOUT;
    }

    /** The whole workout is no single session, lap or length. */
    @Override
    public int getSessionIndex() {
        return -1;
    }

    @Override
    public int getLapIndex() {
        return -1;
    }

    @Override
    public int getLengthIndex() {
        return -1;
    }

    /**
     * The last recorded type is rounded to an int, e.g. 62.0 gives 62.
     */
    @Override
    public int getCruxWorkoutType() {
        // 47 is the fallback workout type when none is known
        final double cruxWorkoutType = getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, 47);
        return (int) Math.round(cruxWorkoutType);
    }

    public int getCruxWorkoutTypeGroup() {
        return CruxWorkoutType_.get_group_from_workout(getCruxWorkoutType());
    }

    @Override
    public int getFtp() {
        return mParent.getFtp();
    }

    /**
     * Builds the full lap list on each call by collecting laps from the sessions in session order,
     * so the index counts across sessions.
     */
    @Override
    public StdPeriod getLap(int index) {
        return getLaps().get(index);
    }

    @Nullable
    public StdSessionLap getLastLap() {
        return getLastSession().getLastLap();
    }

    @Nullable
    public GeoLocation getLastLocation() {
        return mStdValueHistoryHelper.getLastLocation();
    }

    /**
     * The list is never empty, because the constructor adds the first session.
     */
    public StdSessionSession getLastSession() {
        return mSessions.get(mSessions.size() - 1);
    }

    @NonNull
    @Override
    public String getName() {
        return getName(getCruxWorkoutType());
    }

    /**
     * Takes the type from the caller, since the constructor names the FIT file before the
     * workout's type instant is added.
     */
    @NonNull
    private String getName(int workoutType) {
        if (mWorkoutName != null)
            return mWorkoutName;
        else
            return CruxWorkoutTypeUtils.getString(mParent.getContext(), workoutType).toUpperCase(LocaleUtils.getDefault());
    }

    @NonNull
    public Parent getParent() {
        return mParent;
    }

    /**
     * Paused time is whatever is not active: a total of 3,600,000 ms with 3,000,000 ms active
     * gives 600,000 ms paused.
     */
    @Override
    public long getPausedDurationMs() {
        return getTotalDurationMs() - getActiveDurationMs();
    }

    public int getPwrZoneCount() {
        return getPwrZoneDefs().length;
    }

    @NonNull
    public ZoneDefn[] getPwrZoneDefs() {
        return mParent.getPwrZoneDefs();
    }

    @NonNull
    public ZoneDefn[] getHrZoneDefs() {
        return mParent.getHrZoneDefs();
    }

    /**
     * Writes the timing summary and value history, and the FIT path only when a FIT file exists.
     */
    @Override
    public void toJson(@NonNull JsonWriter w, boolean forStorage) throws IOException {
        w.put("startTimeMs", getStartTimeMs());
        w.put("totalDurationMs", getTotalDurationMs());
        w.put("activeDurationMs", getActiveDurationMs());
        w.put("pausedDurationMs", getPausedDurationMs());
        w.put("workoutLapCount", getWorkoutLapCount());
        w.put("history", mStdValueHistoryHelper, forStorage);
        StdFitFile stdFitFile = getStdFitFile();
        if (stdFitFile != null)
            w.put("fitPath", stdFitFile.getFile().getPath());
    }

    /**
     * Per-sample access is not offered at workout level; this asserts and returns 0.
     */
    @Override
    public int getSampleCount() {
        Log.assert_("Not supported");
        return 0;
    }

    @Override
    public StdPeriod getSession(int index) {
        return mSessions.get(index);
    }

    @Override
    public int getSessionCount() {
        return mSessions.size();
    }

    /** The session workout is itself the period of the whole workout. */
    @Override
    public StdPeriod getWorkout() {
        return this;
    }

    @NonNull
    @Override
    public TimeInstant getStartTime() {
        return TimeInstant.fromMs(getStartTimeMs());
    }

    /**
     * The start time comes from the DAO, which holds the whole-second start the constructor
     * rounded to.
     */
    @Override
    public long getStartTimeMs() {
        return mWorkoutDao.getStartTimeMs();
    }

    /**
     * Total laps over all sessions; getValue also returns it for LAP_INDEX.
     */
    @Override
    public int getWorkoutLapCount() {
        int workoutLapCount = 0;
        for (StdSessionSession stdSessionSession : mSessions)
            workoutLapCount += stdSessionSession.getLapCount();
        return workoutLapCount;
    }

    @NonNull
    public StdSessionWorkoutState getState() {
        return mStdSessionWorkoutState;
    }

    @Nullable
    public StdFitFile getStdFitFile() {
        return mStdFitFile;
    }

    @NonNull
    public StdMapPath getStdMapPath() {
        return mStdValueHistoryHelper.getStdMapPath();
    }

    @NonNull
    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    /**
     * @return timeMs based on StdSessionWorkoutTimeProvider, or {@link TimeInstant#nowMs()} if none provided
     */
    @Override
    public final long getTimeMs() {
        final StdSessionWorkoutTimeProvider timeProvider = mStdSessionWorkoutTimeProvider;
        return (timeProvider != null) ? timeProvider.getTimeMs() : TimeInstant.nowMs();
    }

    /**
     * Runs from the start to the end time of the last interval of the last session.
     */
    @Override
    public long getTotalDurationMs() {
        return getEndTimeMs() - getStartTimeMs();
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType) {
        return getValue(cruxDataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, double defaultVal) {
        return getValue(cruxDataType, CruxAvgType.LAST, defaultVal);
    }

    /**
     * Falls back to defaultVal only when the lookup returns null.
     */
    @Override
    public double getValue(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType, double defaultVal) {
        final Double val = getValue(cruxDataType, cruxAvgType);
        return (val != null) ? val : defaultVal;
    }

    @Override
    public @NonNull
    StdValue getValue(@NonNull CruxDefn cruxDefn) {
        final CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        final CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
        final CruxPeriodDefn cruxPeriodDefn = cruxDefn.getStdPeriodDefn();

        // Only definitions for the WORKOUT period with a real averaging type are answered;
        // anything else asserts and returns a Nonsense value.
        if (cruxAvgType == CruxAvgType.NONE || cruxPeriodDefn == null
                || cruxPeriodDefn.getStdPeriodType() != CruxPeriodType.WORKOUT) {
            Log.assert_(cruxDefn);
            return StdValue.Nonsense(cruxDefn);
        }

        switch (cruxDataType) { // Handle simple values
            case DURATION_ACTIVE:
            case DURATION_PAUSED:
            case DURATION_TOTAL:
            case SESSION_INDEX:
            case LAP_INDEX:
            case LENGTH_INDEX:
            case TIME: {
                // Simple values are stamped with the current time. A null lookup, for example TIME
                // with an averaging type other than FIRST or LAST, becomes NotSourced.
                final Double val = getValue(cruxDataType, cruxAvgType);
                return (val != null) ? StdValue.Known(cruxDefn, getTimeMs(), (double) val) : StdValue.NotSourced(cruxDefn);
            }
            default:
                // Handle complex values
                return mWorkoutAvgMinMaxSet.getValue(cruxDefn);
        }
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType cruxDataType, @NonNull CruxAvgType cruxAvgType) {
        switch (cruxDataType) {
            case DURATION_ACTIVE:
                return (double) getActiveDurationMs();
            case DURATION_PAUSED:
                return (double) getPausedDurationMs();
            case DURATION_TOTAL:
                return (double) getTotalDurationMs();
            // Returns the session count rather than a zero-based index, so a workout with two
            // sessions gives 2.0.
            case SESSION_INDEX:
                return (double) mSessions.size();
            case LAP_INDEX:
                return (double) getWorkoutLapCount();
            case LENGTH_INDEX:
                return 0.0; // because workout level
            // FIRST gives the workout start and LAST the current end; any other averaging type has
            // no answer.
            case TIME: {
                if (cruxAvgType == CruxAvgType.FIRST)
                    return (double) getStartTimeMs();
                if (cruxAvgType == CruxAvgType.LAST)
                    return (double) getEndTimeMs();
                return null;
            }
            default:
                return mWorkoutAvgMinMaxSet.getValue(cruxDataType, cruxAvgType);
        }
    }

    public @NonNull
    StdValueHistory getValueHistory(@NonNull StdValueHistoryDefn defn) {
        return mStdValueHistoryHelper.getValueHistory(defn);
    }

    public StdValueHistoryHelper getValueHistoryHelper() {
        return mStdValueHistoryHelper;
    }

    @NonNull
    public StdDataAvgMinMaxSet getWorkoutAvgMinMaxSet() {
        return mWorkoutAvgMinMaxSet;
    }

    /**
     * The workout counts as active exactly when its last session does.
     */
    public boolean isActive() {
        return getLastSession().isActive();
    }

    @Override
    public boolean isCommitEnabled() {
        return mIsCommitEnabled;
    }

    public void setCommitEnabled(boolean isCommitEnabled) {
        Log.v(TAG, "setCommitEnabled", isCommitEnabled);
        mIsCommitEnabled = isCommitEnabled;
    }

    @Override
    public boolean isIncludeZerosInAvgCadence() {
        return mParent.isIncludeZerosInAvgCadence();
    }

    @Override
    public boolean isIncludeZerosInAvgPower() {
        return mParent.isIncludeZerosInAvgPower();
    }

    /**
     * If we are paused - then REMOVE THE FINAL PAUSE PERIOD !!!
     */
    public void liveEndWorkout(@NonNull Context ctx, boolean writeEndWorkout) {
        final long now = getTimeMs();
        Log.d(TAG, "liveEndWorkout", now, "full=" + writeEndWorkout);
        final long endTimeMs = NumberUtils.roundUpTo(now, 1000L);
        getLastSession().endSession(endTimeMs);

        final long fixTimeMs;
        final StdSessionInterval lastInterval = getLastInterval();
        if (lastInterval.isActive()) {
            fixTimeMs = endTimeMs;
        } else {
            final long pausedDurationMs = lastInterval.getPausedDurationMs();
            Log.v(TAG, "liveEndWorkout remove last paused period", pausedDurationMs);
            getLastLap().removeLastInterval();
            fixTimeMs = endTimeMs - pausedDurationMs;
        }

        Log.v(TAG, "liveEndWorkout setting LOCAL workout COMPLETE");
        // The transfer state is marked complete before the final commit, so that commit happens
        // after the change.
        StdWorkoutTransferStateManager.get().setTransferStateComplete(getStdWorkoutId(), 3);

        commitLastAsync("end");

        // The FIT stop message is written only when asked for, but the FIT file is closed either
        // way.
        if (mStdFitBuilder != null) {
            if (writeEndWorkout)
                mStdFitBuilder.stopWorkout(endTimeMs, fixTimeMs, this, getLastSession(), getLastLap());
            mStdFitBuilder.close(ctx);
        }

        if (mStdFitDeltaBuilderLive != null)
            mStdFitDeltaBuilderLive.stop();

        mStdSessionNormalizedPowerHelper.close();

        mStdSessionWorkoutState = StdSessionWorkoutState.COMPLETE;

        mCustomAvgMinMaxSets.clear();

        StdAnalyticsManager.trackEvent(mPollerAccuracyEvent);

        // Duration is measured after the paused interval was removed above. A workout of 1,800,000
        // ms or more sends every snapshot event; shorter workouts send none.
        if (mCfgSnapshot != null) {
            final long durationMs = getTotalDurationMs();
            if (durationMs >= TimeUnit.MINUTES.toMillis(30)) {
                for (StdAnalyticsEvent event : mCfgSnapshot.getEvents())
                    StdAnalyticsManager.trackEvent(event);
            }
        }
    }

    /**
     * User lap
     */
    public void liveLap() {
        // Lap times are rounded down to the second, like pause, resume and session times.
        long now = NumberUtils.roundDownTo(getTimeMs(), 1000L);
        Log.d(TAG, "liveLap", now);
        final StdSessionLap newLap = getLastSession().liveLap(now);
        commitLastAsync("lap");

        if (mStdFitBuilder != null)
            mStdFitBuilder.newLap(now, newLap);
    }

    public void livePause(boolean fromUser) {
        long now = NumberUtils.roundDownTo(getTimeMs(), 1000L);
        Log.d(TAG, "livePause", now);
        getLastSession().livePause(now);
        commitLastAsync("pause");

        if (mStdFitBuilder != null)
            mStdFitBuilder.pauseWorkout(now, fromUser);

        // The state records whether the pause came from the user or happened automatically.
        mStdSessionWorkoutState = fromUser ? StdSessionWorkoutState.PAUSED_USER : StdSessionWorkoutState.PAUSED_AUTO;
    }

    public void liveResume(boolean fromUser) {
        long now = NumberUtils.roundDownTo(getTimeMs(), 1000L);
        Log.d(TAG, "liveResume", now);
        // Resume goes through the last lap, while pause goes through the last session.
        getLastLap().liveResume(now);
        commitLastAsync("resume");

        if (mStdFitBuilder != null)
            mStdFitBuilder.resumeWorkout(now, fromUser);

        mStdSessionWorkoutState = StdSessionWorkoutState.ACTIVE;
    }

    public void liveSession(final int newSessionCruxWorkoutType) {
        Log.v(TAG, "liveSession", CruxWorkoutType_.CruxWorkoutType.toString(newSessionCruxWorkoutType));

        // The new session is created first, so the workout has more than one session when it is
        // set to multisport, and the session type below lands on the new session.
        liveSession();
        // 62 is the multisport workout type
        setCruxWorkoutTypeForWorkout(62);
        setCruxWorkoutTypeForSession(newSessionCruxWorkoutType);
    }

    /**
     * User session (for multi-sport)
     */
    public void liveSession() {
        long now = NumberUtils.roundDownTo(getTimeMs(), 1000L);
        Log.d(TAG, "liveSession", now);
        // The last lap is captured before the session ends so that the FIT session message can
        // refer to it.
        final StdSessionSession lastSession = getLastSession();
        final StdSessionLap lastLap = lastSession.getLastLap();
        lastSession.endSession(now);
        lastSession.commitLastAsync();

        // The new session links to the one just ended and takes the next index, e.g. 1 when one
        // session already exists.
        final StdSessionSession newSession = new StdSessionSession(this, mStdWorkoutId, now,
                lastSession, mSessions.size(), mParent.getCruxAutoLapCfg());
        mSessions.add(newSession);
        commitLastAsync("session");

        if (mStdFitBuilder != null)
            mStdFitBuilder.newSession(now, lastSession, lastLap);
    }

    /**
     * Looping over samples is not offered at workout level; this asserts and returns false.
     */
    @Override
    public boolean loop(@NonNull StdSample.Looper looper) {
        Log.assert_("Not supported");
        return false;
    }

    /**
     * Each poll flushes the FIT buffer up to the poll time and moves the value history and poller
     * statistics forward.
     */
    public void onPoll(long timeMs) {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flush(timeMs);
        mStdValueHistoryHelper.onPoll(timeMs);
        mPollerAccuracyEvent.onPoll();
    }

    public void removeCustomAvgMinMaxSet(@NonNull StdDataAvgMinMaxSet avgMinMaxSetCustom) {
        mCustomAvgMinMaxSets.remove(avgMinMaxSetCustom);
        Log.v(TAG, "removeCustomAvgMinMaxSet", mCustomAvgMinMaxSets.size(), "remaining");
    }

    /**
     * Updates the workout type of the current SESSION.
     */
    public void setCruxWorkoutTypeForSession(final int cruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutTypeForSession", CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));

        // The type is added only to the last session, not to the interpolator or the workout
        // statistics. With a FIT builder it writes a sport message and then writes the biking
        // profile again after it.
        final long now = getTimeMs();
        getLastSession().addInstant(CruxDataType.WORKOUT_TYPE, now, cruxWorkoutType);

        if (mStdFitBuilder != null) {
            mStdFitBuilder.writeSportMesg(now, cruxWorkoutType);

            writeCruxBoltBikingProfile();
        }
    }

    /**
     * Updates the workout type of the current WORKOUT. With more than one session it is always MULTISPORT.
     */
    public void setCruxWorkoutTypeForWorkout(final int cruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutTypeForWorkout", CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType));

        long now = getTimeMs();

        final int newCruxWorkoutType;

        // 62 is the multisport workout type
        if (cruxWorkoutType != 62 && mSessions.size() > 1) {
            Log.w(TAG, "setCruxWorkoutTypeForWorkout replacing",
                    CruxWorkoutType_.CruxWorkoutType.toString(cruxWorkoutType), "with MULTISPORT");
            newCruxWorkoutType = 62;
        } else {
            newCruxWorkoutType = cruxWorkoutType;
        }

        // The type goes straight into the workout statistics, where getCruxWorkoutType reads its
        // LAST value.
        mWorkoutAvgMinMaxSet.addInstant(CruxDataType.WORKOUT_TYPE, now, newCruxWorkoutType);

        if (mStdFitBuilder != null) {
            final String appToken = mStdWorkoutId.getAppToken();
            final int workoutNum = mStdWorkoutId.getWorkoutNum();
            mStdFitBuilder.writeWahooIdMesg(now, appToken, workoutNum, newCruxWorkoutType);
        }
    }

    /**
     * User has edited the workouts note. The CloudSummaryNoteDao is only created when a note is set.
     * 
     * @param title
     *            the note title, left unchanged if null
     */
    public void setNote(@Nullable String title, @Nullable String body) {
        // The title is kept when null is passed, but the body is always replaced, even by null.
        if (mNote == null)
            mNote = new CloudSummaryNoteDao();
        if (title != null)
            mNote.setTitle(title);
        mNote.setBody(body);
    }

    @NonNull
    public StdSessionWorkout setTimeNowProvider(@Nullable StdSessionWorkoutTimeProvider timeNowProvider) {
        mStdSessionWorkoutTimeProvider = timeNowProvider;
        return this;
    }

    /**
     * The new name takes effect in getName at once and reaches the database at the next
     * commitSync. The FIT workout message is dropped when no FIT file is being built.
     */
    public void setWorkoutName(@Nullable String workoutName) {
        Log.v(TAG, "setWorkoutName", workoutName);
        mWorkoutName = workoutName;
        final Mesg mesg = StdFitUtils.encodeWorkoutMesg(workoutName);
        addMesg(getTimeMs(), mesg);
    }

    /**
     * Sets the connected app IDs which are stored with the workout for sharing
     */
    public void setConnectedAppIdsToShare(@Nullable List<Integer> connectedAppIds) {
        // Replaces the whole list; null leaves it empty. The list is saved at the next commitSync.
        mConnectedAppIdsToShare.clear();
        if (connectedAppIds != null)
            mConnectedAppIdsToShare.addAll(connectedAppIds);
    }

    @Override
    public String toString() {
        return "StdSessionWorkout [" + mStdWorkoutId + " " + mStdSessionWorkoutState + "]";
    }

    /**
     * Write the optional plan ID associated with this workout
     */
    public void writeStdPlanInfo(@NonNull StdPlanInfo stdPlanInfo) {
        final Mesg mesg = stdPlanInfo.getMesg();
        // The plan's FIT message is written whenever it exists, whether or not the plan becomes
        // primary.
        if (mesg != null) {
            addMesg(getTimeMs(), mesg);
        }

        final int progressPercent = stdPlanInfo.getProgressPercent();
        // 255 means no valid progress
        if (progressPercent != 255) {
            // Keeps the plan with the highest progress; with equal progress the earlier plan
            // stays, e.g. 40 then 40 keeps the first, 40 then 70 switches to the second.
            if (mPrimaryPlanInfo == null || progressPercent > mPrimaryPlanInfo.getProgressPercent()) {
                mPrimaryPlanInfo = stdPlanInfo;
                mWorkoutDao.setPrimaryPlanInfo(stdPlanInfo.getCruxPlanId(), stdPlanInfo.getWorkoutClId());
            }
        }
    }

    /**
     * Write the optional route ID associated with this workout
     */
    public void writeStdRouteInfo(@NonNull StdRouteInfo stdRouteInfo) {
        final Mesg mesg = stdRouteInfo.getMesg();
        if (mesg != null)
            addMesg(getTimeMs(), mesg);
    }

    /**
     * Does nothing when no FIT file is being built.
     */
    void addMesg(long timeMs, @NonNull Object mesg) {
        if (mStdFitBuilder != null)
            mStdFitBuilder.add(timeMs, mesg);
    }

    void commitLastAsync(@NonNull String reason) {
        if (!isCommitEnabled()) {
            Log.v(TAG, "commitLastAsync disabled");
            return;
        }
        Log.v(TAG, "commitLastAsync", reason);

        // The workout summary is saved on the database manager's background thread, while the last
        // session queues its own commit right after.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>(TAG + "-commitLastAsync") {
            @Override
            protected Void onBackground() {
                StdSessionWorkout.this.commitSync();
                return null;
            }
        });

        getLastSession().commitLastAsync();
    }

    void commitSync() {
        if (!isCommitEnabled()) {
            Log.e(TAG, "commitSync unexpected disabled");
            return;
        }

        // The DAO is filled from this workout's current values; the name overrides it only when
        // set, and the app ids are then attached.
        mWorkoutDao.populateFromStdPeriod(this);

        if (mWorkoutName != null)
            mWorkoutDao.setName(mWorkoutName);

        mWorkoutDao.setConnectedAppIdsToShare(mConnectedAppIdsToShare);

        mWorkoutDao.commit(TAG);

        // The note is committed after the workout and takes the user and database ids from the
        // workout DAO.
        if (mNote != null) {
            mNote.setUserClId(mWorkoutDao.getUserClId());
            mNote.setSummaryDbId(mWorkoutDao.getDbId());
            mNote.commit(-1L, TAG);
        }
    }

    // ---------------------------------------
    // Getters
    // ---------------------------------------

    @NonNull
    Array<StdSessionLap> getLaps() {
        // Collects the laps of every session into one new array in session order.
        @NonNull
        Array<StdSessionLap> laps = new Array<StdSessionLap>();
        for (StdSessionSession stdSessionSession : mSessions)
            stdSessionSession.getLaps(laps);
        return laps;
    }

    @NonNull
    StdSessionInterval getLastInterval() {
        return getLastSession().getLastInterval();
    }

    /**
     * @return shallow copy
     */
    @NonNull
    Array<StdSessionSession> getSessions() {
        return new Array<>(mSessions);
    }

    /**
     * The workout ends where the last interval of the last session ends; liveEndWorkout moves this
     * when it ends the session or removes a paused interval.
     */
    private long getEndTimeMs() {
        return getLastInterval().getEndTimeMs();
    }

    void setEndTimeMs(long timeMs) {
        getLastInterval().setEndTimeMs(timeMs);
    }

    // ---------------------------------------
    // Private
    // ---------------------------------------

    private void writeCruxBoltBikingProfile() {
        CruxBoltBikingProfile bikingProfile = (CruxBoltBikingProfile) mParent.getValueObj(0, 84);

        Log.v(TAG, "writeCruxBoltBikingProfile bikingProfile=", CruxToString.cruxBoltBikingProfile(bikingProfile));

        // With no biking profile nothing is written beyond the log line above.
        if (bikingProfile == null)
            return;

        byte[] bytes = CruxClmCodec.encodeBikingProfile(bikingProfile.getBorrowedInstance());
        // A profile that fails to encode is logged as an error and skipped.
        if (bytes == null) {
            Log.e(TAG, "writeCruxBoltBikingProfile encodeBikingProfile FAILED");
            return;
        }

        final long timeMs = getTimeMs();
        addMesg(timeMs, StdFitUtils.encodeWahooClmMesg(timeMs, 0xFF, bytes));
    }

    /**
     * Writes one custom numeric FIT message with type 0, the config type as subtype and the value
     * as a double; a null value writes nothing.
     */
    private void writeCruxTrackCfgCustomNumMesg(final int cfgType, @Nullable Number cfgValue) {
        if (cfgValue == null) {
            // No CFG data available
            return;
        }
        WahooCustomNumMesg wahooCustomNumMesg = new WahooCustomNumMesg();
        wahooCustomNumMesg.setType(0);
        wahooCustomNumMesg.setSubType(cfgType);
        wahooCustomNumMesg.setValue(cfgValue.doubleValue());

        final long timeMs = getTimeMs();
        addMesg(timeMs, wahooCustomNumMesg);
    }

    private void writeCruxTrackCfgCustomNumMesgs() {
        // Goes through every known config type, but only the types listed below are read. Each
        // group skips its own excluded value, e.g. type 46 holding 255 is not written.
        for (int cfgType : CruxTrackCfg.CruxTrackCfgType.VALUES) {

            // Only selected CFG types are written, each skipping its own invalid values
            Number cfgValue;
            switch (cfgType) {
                case 0:
                case 1:
                case 11:
                case 19:
                case 20:
                case 21:
                case 24:
                case 25:
                case 26:
                case 27:
                case 30:
                case 33:
                case 39:
                case 45:
                case 50:
                case 55:
                case 69:
                case 71:
                case 77:
                case 78:
                case 87:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && cfgValue.floatValue() != Float.MAX_VALUE) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                case 46:
                case 53:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && cfgValue.intValue() != 0xFF) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                case 81:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && (cfgValue.intValue() != 0xFFFF && cfgValue.floatValue() != Float.MAX_VALUE)) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                case 83:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && cfgValue.intValue() != 0xFFFF) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                case 88:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && (cfgValue.intValue() != 0 && cfgValue.floatValue() != Float.MAX_VALUE)) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                case 89:
                    cfgValue = mParent.getCruxTrackCfgValueNum(0, cfgType);
                    if (cfgValue != null && (cfgValue.intValue() != 0xFF && cfgValue.floatValue() != Float.MAX_VALUE)) {
                        writeCruxTrackCfgCustomNumMesg(cfgType, cfgValue);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
