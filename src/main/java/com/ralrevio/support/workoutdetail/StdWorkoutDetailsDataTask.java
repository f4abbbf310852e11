/*
 * Loads one stored workout in the background and turns it into a StdWorkoutDetailsData of line
 * graph data, map paths, segment efforts, heart rate and power zones and swim length data.
 * onBackground picks the FIT file (a supplied modified one first, else the first one queried for
 * the workout), and a StdFitWorkoutDecoder subclass streams samples, segment messages and gear
 * status back into this task as it decodes. Samples are thinned to a per-session and per-workout
 * skip count before they reach the graphs. The decoder's completion callback stores the periods
 * and zone ceilings. The summary values saved for the workout then override the decoded ones, and
 * the result reaches the abstract onComplete, after a Strava activity fetch when the file holds
 * segments.
 */
package com.ralrevio.support.workoutdetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garmin.fit.DisplayMeasure;
import com.github.mikephil.charting.utils.Utils;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Screen;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearStatus;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.segments.StdEffortAchievementType;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.segments.provider.StdEffortProviderType;
import com.ralrevio.support.share.StravaActivity;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;
import com.ralrevio.support.stdworkout.StdDataTypeAvgTypePair;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdFitWorkoutDecoder;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdPeriodGen;
import com.ralrevio.support.stdworkout.StdSample;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses get the finished data through the abstract onComplete, and can adjust it first in
 * onPreComplete, which runs on the background thread.
 */
public abstract class StdWorkoutDetailsDataTask extends
        AsyncTask<Void, Void, StdWorkoutDetailsData> {

    private static final String TAG = "StdWorkoutDetailsDataTask";

    /**
     * With this false, paused samples still extend the map paths in the decoder callback but are
     * not forwarded to the line graphs.
     */
    private final boolean mShowPausedSamples = false;

    private final Context mContext;

    private final StdPeriodDao mWorkoutDao;

    /**
     * Target number of graph points, used as the divisor in getGraphSampleSkipCount.
     */
    private final int mSampleCount;

    /**
     * One graph per session, indexed by the session index of the samples; an entry is appended
     * when a sample carries an index equal to the current size.
     */
    private final List<StdWorkoutDetailsDataLineGraph> mLineGraphSessionData = new Array<>();

    /**
     * Built only for multi-sport workouts and stays null otherwise.
     */
    private StdWorkoutDetailsDataLineGraph mLineGraphWorkoutData;

    private final StdMapPath.Builder mStdMapPathBuilder = new StdMapPath.Builder();

    /**
     * Filled from segment lap messages whose effort id has provider type 0.
     */
    private final List<StdWorkoutDetailsDataSegment> mSegmentsData = new ArrayList<>();

    /**
     * Times in whole seconds keyed by effort id; a later entry for the same id replaces the
     * earlier one.
     */
    private final Map<StdEffortId, Integer> mSegmentPrEffortTimesSec = new HashMap<>();

    private final Map<StdEffortId, Integer> mSegmentKomEffortTimesSec = new HashMap<>();

    private final Map<StdEffortId, Integer> mSegmentGoalEffortTimesSec = new HashMap<>();

    /**
     * One builder per lap, indexed by lap index and appended when a sample's lap index equals the
     * current size, so laps are expected to start at 0 and arrive in order.
     */
    private final List<StdMapPath.Builder> mStdMapPathLapsBuilder = new ArrayList<>();

    /**
     * Heart rate and power zone ceilings taken from the decoder's completion callback; they stay
     * null if decoding never completes.
     */
    private int[] mHrZoneCeils = null;

    private int[] mPwrZoneCeils = null;

    private StdPeriodGen mWorkout = null; // The entire workout

    private final List<StdPeriod> mLengths = new ArrayList<>();

    private final List<StdPeriod> mLaps = new ArrayList<>();

    private final List<StdPeriod> mSessions = new ArrayList<>();

    private Float mPoolLengthM = null;

    private DisplayMeasure mPoolLengthUnit;

    private String mProductName = null;

    /**
     * Running counters of samples seen, used with the skip counts to keep every n-th sample; the
     * session counter is reset when a new session starts.
     */
    private int mStdSampleCountWorkout = 0;

    private int mStdSampleCountSession = 0;

    /**
     * Minimum of 1, so the modulo checks in onStdSample never divide by zero.
     */
    private final long mGraphSampleSkipWorkout;

    /**
     * Starts as the workout skip, is replaced by the session 0 value in onBackground and again
     * each time a new session begins.
     */
    private long mGraphSampleSkipSession;

    /**
     * When set, onBackground decodes this file instead of querying the stored one.
     */
    private StdFitFile mModifiedWorkoutFile;

    ///////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Decodes the given modified workout file instead of the one stored for the workout.
     */
    public StdWorkoutDetailsDataTask(@NonNull String serviceTag, @NonNull Context context, @NonNull StdPeriodDao workoutDao, @NonNull StdFitFile modifiedWorkoutFile) {
        // The three-argument constructor does all setup, including the skip counts; only the file
        // override is added here.
        this(serviceTag, context, workoutDao);
        mModifiedWorkoutFile = modifiedWorkoutFile;
    }

    public StdWorkoutDetailsDataTask(@NonNull String serviceTag, @NonNull Context context, @NonNull StdPeriodDao workoutDao) {
        super(serviceTag, TAG);

        mContext = context;
        mWorkoutDao = workoutDao;

        // For workout types 25 and 3 the target is one point per second of active time, which
        // makes the skip count come out as 1; other types get a third of the screen width, e.g.
        // 1080 pixels gives 360 points.
        if (mWorkoutDao.getCruxWorkoutType() == 25 ||
                mWorkoutDao.getCruxWorkoutType() == 3){
            mSampleCount = (int) (workoutDao.getActiveDurationMs() / 1000L);
        } else {
            mSampleCount = Screen.getWidthPixels(context) / 3;
        }

        // Must come after mSampleCount is assigned, because getGraphSampleSkipCount divides by it.
        mGraphSampleSkipWorkout = getGraphSampleSkipCount(workoutDao);
        mGraphSampleSkipSession = mGraphSampleSkipWorkout;
    }


    /**
     * Initialises the charting library's Utils with the context before the task starts, then
     * returns this so the call can be chained.
     */
    public StdWorkoutDetailsDataTask start(Context context) {
        Utils.init(context);
        super.start();
        return this;
    }

    @Override
    protected final StdWorkoutDetailsData onBackground(Void[] voids) {
        final long methodStartMs = TimePeriod.upTimeMs();

        StdFitFile stdFitFile = null;

        // Without a FIT folder no file can be located, so the task ends with a null result.
        final File fitFolder = StdFileManager.get().getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "onBackground getFitFolder returned null");
            return null;
        }

        // Prefer the modified workout file to the one from the DB
        if (mModifiedWorkoutFile != null){
            stdFitFile = mModifiedWorkoutFile;
        } else {
            stdFitFile = StdFitFile.queryFirst(fitFolder, mWorkoutDao);
        }
        if (stdFitFile == null) {
            Log.e(TAG, "onBackground no stdFitFile", mWorkoutDao, fitFolder);
            return null;
        }

        // Session 0 is looked up here so the first session's graph uses its own active duration
        // rather than the whole workout's.
        final StdPeriodDao sessionDao = StdPeriodDao.querySession(mWorkoutDao.getStdWorkoutId().getAppToken(), mWorkoutDao.getStdWorkoutId().getWorkoutNum(), 0);
        if (sessionDao != null) {
            mGraphSampleSkipSession = getGraphSampleSkipCount(sessionDao);
        }

        // Lets the anonymous decoder reach this task's private methods and fields, whose names
        // clash with the decoder's own callbacks.
        final StdWorkoutDetailsDataTask self = this;

        final File workoutFitFile = stdFitFile.getFile();
        final StdFitWorkoutDecoder decoder = new StdFitWorkoutDecoder(workoutFitFile) {
            @Override
            protected void onStdSample(int sessionIndex, StdSample stdSample) {
                // Every sample, active or paused, feeds the workout and lap map paths before the
                // paused check.
                int lapIndex = stdSample.getLapIndex();

                // Set up one map path per lap

                if (lapIndex == mStdMapPathLapsBuilder.size())
                    mStdMapPathLapsBuilder.add(new StdMapPath.Builder());

                // Add lat/lon to current lap's map path and workout's map path

                Double latDegs = stdSample.getValue(CruxDataType.LAT);
                Double lonDegs = stdSample.getValue(CruxDataType.LON);
                if (latDegs != null && lonDegs != null) {
                    // Only points with both latitude and longitude are added, to both the lap path
                    // and the whole workout path.
                    StdMapPath.Builder lapPathBuilder = mStdMapPathLapsBuilder.get(lapIndex);
                    if (lapPathBuilder!=null)
                        lapPathBuilder.add(latDegs, lonDegs);
                    mStdMapPathBuilder.add(latDegs, lonDegs);
                }

                // Only active samples go on to graph thinning in the outer onStdSample.
                if (!stdSample.isActive()) {
                    // If this is a paused sample we don't want to process it
                    if (mShowPausedSamples) {
                        self.onStdSample(stdSample);
                    }

                } else {
                    self.onStdSample(stdSample);
                }
            }

            @Override
            protected void onWahooSegmentLeaderboardEntryMesg(@NonNull ICruxFitWahooSegmentLeaderboardEntryMesg segmentLeaderboardEntryMesg) {
                self.onWahooSegmentLeaderboardEntryMesg(segmentLeaderboardEntryMesg);
            }

            @Override
            protected void onSegmentLapMesg(@NonNull ICruxFitSegmentLapMesg segmentLapMesg) {
                self.onSegmentLapMesg(segmentLapMesg);
            }

            @Override
            protected void onGearStatus(long timestamp, @NonNull GearStatus gearStatus) {
                Log.v(TAG, "onGearStatus", timestamp, gearStatus);
                // Gear changes are attached to the most recently created session graph, which
                // relies on a session graph having been created by an earlier sample.
                StdWorkoutDetailsDataLineGraph graphData = mLineGraphSessionData.get(mLineGraphSessionData.size() - 1);
                if (graphData != null) {
                    graphData.addGearData(timestamp, gearStatus);
                }
            }

            @Override
            protected void onDecodeComplete(@NonNull StdPeriod workout, @NonNull List<StdPeriod> sessions, @NonNull List<StdPeriod> laps, @NonNull List<StdPeriod> lengths, @Nullable String product,
                    int[] hrZoneCeils, int[] pwrZoneCeils, int[] speedZoneCeils, int slalomMarkerIntervalDistCm, int slalomMarkerCount,
                    @Nullable Float poolLengthM, @Nullable DisplayMeasure poolLengthUnit, @Nullable String productName) {
                super.onDecodeComplete(workout, sessions, laps, lengths, product, hrZoneCeils, pwrZoneCeils, speedZoneCeils, slalomMarkerIntervalDistCm, slalomMarkerCount, poolLengthM, poolLengthUnit, productName);
                // mWorkout is set before the graph loop because getAvgPowerData reads it and
                // returns null while it is unset.
                self.mWorkout = (StdPeriodGen) workout;
                mSessions.addAll(sessions);
                mLaps.addAll(laps);
                mLengths.addAll(lengths);

                Log.v(TAG, "Total number of lengths: " + lengths.size());

                // Each session graph receives the same power curve and slalom marker settings.
                for (StdWorkoutDetailsDataLineGraph graphData : mLineGraphSessionData) {
                    graphData.onDecodeComplete(self.getAvgPowerData(), slalomMarkerIntervalDistCm, slalomMarkerCount);
                }

                self.mHrZoneCeils = hrZoneCeils;
                self.mPwrZoneCeils = pwrZoneCeils;

                self.mPoolLengthM = poolLengthM;
                self.mPoolLengthUnit = poolLengthUnit;

                self.mProductName = productName;

                // Swim data is added only after mLengths is filled and the session graphs exist,
                // because processSwimmingData looks up graphs by each length's session index.
                if (!mLengths.isEmpty()) {
                    self.processSwimmingData();
                }

            }
        };

        // Makes the decoded periods carry this workout's id, including when a modified file is
        // decoded.
        decoder.setStdWorkoutIdOverride(mWorkoutDao.getStdWorkoutId());
        decoder.decode();

        // A null workout means the decoder never reached onDecodeComplete, so there is nothing to
        // return.
        if (mWorkout == null) {
            Log.e(TAG, "onBackground no workout");
            return null;
        }

        // We populate the workout StdPeriod with all the data we have in the StdPeriodDao

        for (StdDataTypeAvgTypePair dtav : StdDataTypeAvgTypePair.VALUES) {
            // Each data and average type pair with a value saved in the DAO overrides the decoded
            // value; pairs without one keep what the decoder computed.
            Double val = mWorkoutDao.getValue(dtav.cdt, dtav.cat);
            if (val != null) {
                mWorkout.putOverride(dtav.cdt, dtav.cat, val);
            }
        }

        StdMapPath workoutMap = mStdMapPathBuilder.build();

        Log.d(TAG, "onBackground took", TimePeriod.upTimeElapsedMs(methodStartMs), "ms");

        StdWorkoutDetailsData detailsData = new StdWorkoutDetailsData(
                mWorkout,
                mLaps,
                mLengths,
                mSessions,
                mLineGraphSessionData,
                mLineGraphWorkoutData,
                workoutMap,
                mStdMapPathLapsBuilder,
                mSegmentsData,
                mSegmentKomEffortTimesSec,
                mSegmentPrEffortTimesSec,
                mSegmentGoalEffortTimesSec,
                getHrZoneDefs(),
                getPwrZoneDefs(),
                mPoolLengthM,
                mPoolLengthUnit,
                mProductName);

        // Runs on the background thread before the result is handed to onComplete.
        onPreComplete(detailsData);
        return detailsData;
    }

    @Override
    protected void onComplete(final StdWorkoutDetailsData detailsData, boolean cancelled) {
        // Only when the file holds segments is the Strava activity fetched; the abstract
        // onComplete is then called from the fetch callback, with or without an activity.
        if ((detailsData != null) && (detailsData.getFitSegments().size() > 0)) {
            Log.d(TAG, ">> StravaActivity fetchAsync in onComplete");

            StravaActivity.fetchAsync(mContext, mWorkoutDao, null, Long.MAX_VALUE, new StravaActivity.FetchCallback() {
                @Override
                public void onComplete(@Nullable StravaActivity stravaActivity) {
                    Log.d(TAG, "<< StravaActivity onComplete in onComplete", stravaActivity);
                    if (stravaActivity != null) {
                        detailsData.setStravaActivity(stravaActivity);
                    }
                    // Qualified with the outer class so the call reaches the task's abstract
                    // onComplete, not the callback's own method.
                    StdWorkoutDetailsDataTask.this.onComplete(detailsData);
                }
            });
        } else {
            onComplete(detailsData);
        }
    }

    // Subclasses can override this to make modifications to the StdWorkoutDetailsData before onComplete()
    protected void onPreComplete(StdWorkoutDetailsData detailsData) {
        // Do nothing
    }

    /**
     * Receives the final data, which is null when the folder, file or decoded workout was missing.
     */
    protected abstract void onComplete(StdWorkoutDetailsData detailsData);

    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Could return null if there is no PWR vector data.
     */
    @Nullable
    private Map<Long, Float> getAvgPowerData() {
        // Builds a map from period length in ms to power value, kept in insertion order by
        // LinkedHashMap; it returns null when there is no workout or no maximum power.
        Map<Long, Float> mapOfPower = null;
        if (mWorkout == null) {
            Log.d(TAG, "getAvgPowerData workout null");
            return null;
        }

        Double max = mWorkout.getValue(CruxDataType.POWER, CruxAvgType.MAX);

        if (max == null) {
            Log.d(TAG, "getAvgPowerData no power data");
            return null;
        } 

        mapOfPower = new LinkedHashMap<>();
        // Key 1 holds the peak power, e.g. a 600 W maximum gives 1 -> 600.0.
        mapOfPower.put(1L, max.floatValue());

        for (CruxDataType cdt : StdPowerMovAvgSet.POWER_MAS) {
            Double maMax = mWorkout.getValue(cdt, CruxAvgType.MAX);
            // The loop stops at the first moving average with no value or a value of -1, so later
            // periods are left out even if they have values.
            if (maMax == null || maMax == -1.0) {
                break;
            }
            mapOfPower.put((long) cdt.getMaPeriodMs(), maMax.floatValue());
        }

        // The last entry is keyed by the total duration and holds the work accumulated over time,
        // or 0 when that is missing.
        mapOfPower.put(
                mWorkout.getTotalDurationMs(),
                (float) mWorkout.getValue(CruxDataType.WORK, CruxAvgType.ACCUM_OVER_TIME, 0d));

        return mapOfPower;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private long getGraphSampleSkipCount(@NonNull StdPeriodDao stdPeriodDao) {
        // Active duration converted to seconds, e.g. 3,600,000 ms gives 3600.
        long sampleCount = stdPeriodDao.getActiveDurationMs() / 1000L;
        // Divides the seconds by the target point count, e.g. 3600 / 360 gives a skip of 10; a
        // zero target and any result below 1 both give 1.
        long sampleSkip = (mSampleCount == 0) ? 1L : sampleCount / mSampleCount;
        return  sampleSkip >= 1L ? sampleSkip : 1L;
    }

    @Nullable
    private ZoneDefn[] getHrZoneDefs() {
        ZoneDefn[] zoneDefns;
        if (mHrZoneCeils == null) {
            zoneDefns = null;
        } else {
            // Expects at least five ceilings; zone 1 runs from 0 to the first ceiling and each
            // later zone from the previous ceiling to the next.
            zoneDefns = new ZoneDefn[]{
                    new ZoneDefn(0, mHrZoneCeils[0]),
                    new ZoneDefn(mHrZoneCeils[0], mHrZoneCeils[1]),
                    new ZoneDefn(mHrZoneCeils[1], mHrZoneCeils[2]),
                    new ZoneDefn(mHrZoneCeils[2], mHrZoneCeils[3]),
                    new ZoneDefn(mHrZoneCeils[3], mHrZoneCeils[4])
            };
        }
        return zoneDefns;
    }

    @Nullable
    private ZoneDefn[] getPwrZoneDefs() {

        if (mPwrZoneCeils == null) {
            Log.e(TAG,"getPwrZoneDefs, power zone ceils null");
            return null;
        }

        if (mPwrZoneCeils.length == 0) {
            Log.e(TAG,"getPwrZoneDefs, power zone ceils length zero");
            return null;
        }

        // One zone per ceiling, e.g. ceilings {150, 200, 250} give zones 0-150, 150-200 and
        // 200-250; a null or empty array gives null.
        ZoneDefn[] defns = new ZoneDefn[mPwrZoneCeils.length];
        defns[0] = new ZoneDefn(0, mPwrZoneCeils[0]);

        for (int i = 1; i < defns.length; i++) {
            defns[i] = new ZoneDefn(mPwrZoneCeils[i - 1], mPwrZoneCeils[i]);
        }

        return defns;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void onSegmentLapMesg(@NonNull ICruxFitSegmentLapMesg segmentLapMesg) {
        Log.d(TAG, "onSegmentLapMesg", segmentLapMesg);

        String uuid = segmentLapMesg.getUuid();
        if (uuid == null) {
            Log.e(TAG, "onSegmentLapMesg no uuid");
            return;
        }

        // A uuid that StdEffortId cannot parse drops the message.
        final StdEffortId effortId = StdEffortId.fromFitId(uuid);
        if (effortId == null) {
            Log.e(TAG, "onSegmentLapMesg invalid uuid", uuid);
            return;
        }

        int providerType = effortId.getProviderType();
        // Only efforts with provider type 0 are kept; every other provider type is logged and
        // ignored.
        switch (providerType) {

            case 0:
                break;

            default: {
                Log.v(TAG, "onSegmentLapMesg ignoring", StdEffortProviderType.getKey(providerType));
                return;
            }
        }

        String name = segmentLapMesg.getName();
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "onSegmentLapMesg no name", name, uuid);
            return;
        }

        Float timeSecF = segmentLapMesg.getTotalTimerTime();
        if (timeSecF == null) {
            Log.e(TAG, "onSegmentLapMesg no timeSec", name, uuid);
            return;
        }

        Long startTimeMsL = segmentLapMesg.getStartTimeMs();
        if (startTimeMsL == null) {
            Log.e(TAG, "onSegmentLapMesg no startTimeMs", name, uuid);
            return;
        }

        // The timer time is rounded to whole seconds, e.g. 83.6 becomes 84.
        int timeSec = Math.round(timeSecF);
        long startTimeMs = startTimeMsL;

        mSegmentsData.add(new StdWorkoutDetailsDataSegment(effortId, name, startTimeMs, timeSec));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void onStdSample(@NonNull StdSample stdSample) {

        // Add to appropriate line graph data

        if (mGraphSampleSkipSession != 0) {

            // Post-increment means the first sample after a reset (count 0) is always kept; with a
            // skip of 10, samples 0, 10, 20 and so on reach the session graph.
            if (mStdSampleCountSession++ % mGraphSampleSkipSession == 0) {

                int sessionIndex = stdSample.getSessionIndex();

                // A new session is recognised only when a kept sample's session index equals the
                // number of graphs.
                if (sessionIndex == mLineGraphSessionData.size()) { // First obs of session

                    mLineGraphSessionData.add(new StdWorkoutDetailsDataLineGraph());
                    StdPeriodDao sessionData = StdPeriodDao.querySession(mWorkoutDao.getStdWorkoutId().getAppToken(), mWorkoutDao.getStdWorkoutId().getWorkoutNum(), sessionIndex);
                    // The new session's skip comes from its own DAO, falling back to the workout
                    // skip when no session record is found, and the counter restarts so the next
                    // sample is kept too.
                    mGraphSampleSkipSession = (sessionData != null) ? getGraphSampleSkipCount(sessionData) : mGraphSampleSkipWorkout;
                    mStdSampleCountSession = 0;
                }

                StdWorkoutDetailsDataLineGraph graphData = mLineGraphSessionData.get(sessionIndex);
                if (graphData != null) {
                    graphData.addStdSample(stdSample, true, mContext);
                }
            }
        }

        if (mGraphSampleSkipWorkout != 0) {

            // Uses its own counter and skip, independent of the session thinning above.
            if (mStdSampleCountWorkout++ % mGraphSampleSkipWorkout == 0) {

                // If this is a multi-sport activity
                if ((CruxWorkoutTypeUtilsV2.isMultiSport(mWorkoutDao.getCruxWorkoutType()))) {

                    // Create a line graph for the whole workout
                    if (mLineGraphWorkoutData == null) {
                        mLineGraphWorkoutData = new StdWorkoutDetailsDataLineGraph();
                    }

                    mLineGraphWorkoutData.addStdSample(stdSample, false, mContext);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void onWahooSegmentLeaderboardEntryMesg(@NonNull ICruxFitWahooSegmentLeaderboardEntryMesg segmentLeaderboardEntryMesg) {
        Log.d(TAG, "onWahooSegmentLeaderboardEntryMesg", segmentLeaderboardEntryMesg);

        String effortIdStr = segmentLeaderboardEntryMesg.getSegmentUuid();
        if (effortIdStr == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg no uuid");
            return;
        }

        final StdEffortId effortId = StdEffortId.fromFitId(effortIdStr);
        if (effortId == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg invalid uuid", effortIdStr);
            return;
        }

        Float timeSecF = segmentLeaderboardEntryMesg.getSegmentTime();
        if (timeSecF == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg no effortTimeSec");
            return;
        }

        int rawType = segmentLeaderboardEntryMesg.getSegmentLeaderboardType();
        // Leaderboard types that do not map to an achievement type are logged and dropped.
        StdEffortAchievementType type = StdEffortAchievementType.fromSegmentLeaderboardType(rawType);
        if (type == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg invalid rawType", rawType);
            return;
        }

        int timeSec = Math.round(timeSecF);

        // Only KOM and PR times are recorded; any other achievement type is parsed but not stored.
        switch (type) {
            case KOM:
                mSegmentKomEffortTimesSec.put(effortId, timeSec);
                break;

            case PR:
                mSegmentPrEffortTimesSec.put(effortId, timeSec);
                break;

            default:
                break;
        }

        Log.d(TAG, "onWahooSegmentLeaderboardEntryMesg", type, timeSecF);
    }

    /**
     * Adds the stroke rate and average speed of each length to the line graph of its session.
     */
    private void processSwimmingData() {

        // Null entries are logged and skipped, so one bad length does not stop the rest.
        for (int i = 0; i < mLengths.size(); i++) {
            StdPeriod length = mLengths.get(i);
            if (length == null){
                Log.w(TAG, "processSwimmingData expected length but found null");
            }else {
                int sessionIndex = length.getSessionIndex();
                long startTimeMs  = length.getStartTimeMs();

                double avgSpeedMpS = length.getValue(CruxDataType.SPEED, CruxAvgType.AVG, 0.0);
                // The stroke value accumulated over time is multiplied by 60 for a per-minute
                // rate, e.g. 0.5 becomes 30 strokes per minute.
                double strokesPerMin = length.getValue(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME, 0.0) * 60;

                // The graph is chosen by the length's session index, so lengths land in the graph
                // of the session they belong to.
                StdWorkoutDetailsDataLineGraph lineGraph = mLineGraphSessionData.get(sessionIndex);
                if (lineGraph == null){
                    Log.w(TAG, "processSwimmingData expected graphData but found null");
                }else{
                    lineGraph.addSwimmingData(startTimeMs, (float) strokesPerMin, (float) avgSpeedMpS);
                }
            }
        }
    }
}
