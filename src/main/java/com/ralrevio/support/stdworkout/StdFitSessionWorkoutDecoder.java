/*
 * Rebuilds a StdSessionWorkout by replaying the messages of a FIT file through the overridden
 * callbacks that super.decode() dispatches. A timer start event creates the workout, and every
 * later event, record, lap and session message drives its live pause, resume, lap and session
 * calls using the file's timestamps rather than wall-clock time. Laps and sessions are only
 * flagged when their messages arrive and are committed by the next record or sport message.
 * Workout type, name, gear and assist state are kept in fields so values seen before the workout
 * exists can still apply to it. The empty protected hooks let subclasses observe each decoded
 * sample and time marker.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearStatus;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorAscent;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdDeviceIdManager;

import java.io.File;

/**
 * StdFitSessionWorkoutDecoder encapsulates common functionality for StdSessionWorkout decoding from a fit file.
 */

public class StdFitSessionWorkoutDecoder extends StdFitMesgDecoder {
    private static final String TAG = "StdFitSessionWorkoutDecoder";

    private final StdSessionWorkout.Parent mStdSessionWorkoutParent;
    private final File mFitFolder;
    private final boolean mCommitAllAfterDecode;
    private final boolean mStopWorkoutAfterDecode;
    private final CloudId mCloudId;

    /**
     * Holds elevation state across samples, so it must see the records in file order for its
     * ascent, descent and vertical speed results to be consistent.
     */
    private final CruxDerivedDataProcessorAscent mCruxDerivedDataProcessorAscent = new CruxDerivedDataProcessorAscent();
    private StdSessionWorkout mWorkout;
    /**
     * 47 is the starting value for both type fields, and getBestWorkoutTypeForWorkout skips a
     * field that still holds it.
     */
    private int mWorkoutTypeFromSportsMesg = 47;
    private int mWorkoutTypeFromWahooIdMesg = 47;
    /**
     * Post-incremented per record that reaches sample creation, so the first sample passed to
     * onStdSample has index 0.
     */
    private int mSampleCount = 0;
    /**
     * Kept so a workout message seen before the timer start still names the workout when
     * onEventMesgTimerStart creates it.
     */
    private String mWorkoutName = null;

    private GearStatus mGearStatusFront;
    private GearStatus mGearStatusRear;
    /**
     * 255 is the starting value, and onRecordMesg writes the level into samples only once an event
     * has set it to something else.
     */
    private int mLevTravelAssistLevel = 255;


    /**
     * Running totals over the whole file, written into every sample by accumulateElevationData
     * even when that sample has no elevation.
     */
    private double mAscentM = 0;
    private double mDescentM = 0;

    /**
     * setTimeMs only moves this forward, so it is the file clock that the workout's time provider
     * reads and that every sample and forwarded message is stamped with.
     */
    private long mTimeMs = -1; // the most recent valid fit mesg time seen - used to ensure time goes forward
    private String mTimeMsReason;

    private long mTotalDurationMs; // total workout duration as seen in the ActivityMesg.TotalTimerTime
    /**
     * Counts messages whose timestamp was earlier than mTimeMs; those timestamps are dropped, not
     * applied.
     */
    private int mOutOfOrderFitMesgs;

    /**
     * The previous record's sample, used to turn accumulator or rate values into deltas for the
     * current record.
     */
    private StdSampleGen mLastStdSample;

    private boolean mSessionPending = false; // if true a session is waiting to be committed to the workout
    private boolean mLapPending = false; // if true a lap is waiting to be committed to the workout
    /**
     * Every session message seen so far, so workout-level overrides can be recomputed from the
     * whole list each time another session arrives.
     */
    private final Array<ICruxFitSessionMesg> mSessionMesgs = new Array<>();

    /**
     * @param stopWorkoutAfterDecode if true, the decoded workout will be stop() right after decode()
     * @param commitAllAfterDecode   if true, the decoded workout will be commitAllSync() right after decode()
     */
    public StdFitSessionWorkoutDecoder(StdSessionWorkout.Parent parent, CloudId cloudId, File fitFile, int cacheWorkoutCount, File fitFolder,
                                       boolean stopWorkoutAfterDecode, boolean commitAllAfterDecode) {
        super(fitFile, false);

        mStdSessionWorkoutParent = parent;
        mCloudId = cloudId;
        mFitFolder = fitFolder;
        mCommitAllAfterDecode = commitAllAfterDecode;
        mStopWorkoutAfterDecode = stopWorkoutAfterDecode;
    }

    @Override
    public synchronized boolean decode() {
        // mWorkout is only set by onEventMesgTimerStart, so a readable file with no timer start
        // event fails below with a null workout.
        boolean okay = super.decode();

        if (!okay) {
            onDecodeComplete(null);
            return false;
        }

        if (mWorkout == null) {
            Log.e(TAG, "decode no workout");
            onDecodeComplete(null);
            return false;
        } else {
            // The workout's own duration comes from its pause and resume handling, while
            // mTotalDurationMs is read from the activity message; a mismatch is only logged and
            // does not fail the decode.
            if (mWorkout.getTotalDurationMs() != mTotalDurationMs) {
                Log.w(TAG, "decode TotalDuration mismatch", mWorkout.getTotalDurationMs(), mTotalDurationMs);
            }
        }

        // Ending must come before the commit so the committed data includes the closed workout.
        if (mStopWorkoutAfterDecode) {
            mWorkout.liveEndWorkout(null, true);
        }

        if (mCommitAllAfterDecode) {
            mWorkout.setCommitEnabled(true);
            mWorkout.commitAllSync();
        }

        // Subclasses get the workout on success; every failure path above calls this with null
        // instead.
        onDecodeComplete(mWorkout);

        return true;
    }

    public synchronized int getOutOfOrderFitMesgs() {
        return mOutOfOrderFitMesgs;
    }

    /**
     * Called if the decode was successful or not.
     *
     * @param workout null if decode failed, otherwise the decoded workout
     */
    protected void onDecodeComplete(StdSessionWorkout workout) {

    }

    /**
     * Called for every decoded StdSample.
     */
    protected void onStdSample(int sampleCount, StdSample stdSample) {

    }

    /**
     * Called when a time marker is set.
     */
    protected void onWorkoutStart(long timeMs) {

    }

    /**
     * Called when a time marker is set.
     */
    protected void onWorkoutStop(long timeMs) {

    }

    /**
     * Called when a time marker is set.
     */
    protected void onWorkoutPause(long timeMs, boolean manual) {

    }

    /**
     * Called when a time marker is set.
     */
    protected void onWorkoutResume(long timeMs, boolean manual) {

    }

    /**
     * Called when a time marker is set at the end of each fit file Lap.
     */
    protected synchronized void onWorkoutLap(long timeMs, StdPeriod stdPeriod) {

    }

    @Override
    protected synchronized void onActivityMesg(ICruxFitActivityMesg activityMesg) {
        Float totalTimerTime = activityMesg.getTotalTimerTime();
        if (totalTimerTime == null) return;

        // Seconds are converted to milliseconds and truncated, for example 3600.5 becomes 3600500.
        mTotalDurationMs = (long) (totalTimerTime * 1000);
        Log.v(TAG, "onActivityMesg totalDurationMs", mTotalDurationMs);
    }

    @Override
    protected synchronized void onDeviceInfoMesg(ICruxFitDeviceInfoMesg deviceInfoMesg) {
        Short deviceIndex = deviceInfoMesg.getDeviceIndex();
        // Messages without an index or with index 0 are not forwarded to the workout; any other
        // index is.
        if (deviceIndex == null || deviceIndex == 0) return;

        forwardFitMesg(deviceInfoMesg);
    }

    @Override
    protected synchronized void onEventMesgGearChange(int frontOrRear, ICruxFitEventMesg eventMesg) {
        switch (frontOrRear) {
            case 0: {
                Short gearNumber = eventMesg.getFrontGearNum();
                if (gearNumber == null) {
                    Log.e(TAG, "onEventMesgGearChange missing gearNumber", frontOrRear);
                } else {
                    // For example a rear gear number of 3 gives index 2, and if a previous rear
                    // status had a count of 5 the new count stays 5, so the count is the highest
                    // gear number seen on that side.
                    int gearIndex = gearNumber - 1; // FIT spec is index from 1, STD is index from 0
                    int gearCount = gearNumber;

                    if (mGearStatusFront != null) { // bend the spec
                        gearCount = Math.max(gearCount, mGearStatusFront.getCogCount());
                    }

                    mGearStatusFront = new GearStatus(frontOrRear, gearIndex, gearCount);
                }
                break;
            }
            case 1: {
                Short gearNumber = eventMesg.getRearGearNum();
                if (gearNumber == null) {
                    Log.e(TAG, "onEventMesgGearChange missing gearNumber", frontOrRear);
                } else {
                    int gearIndex = gearNumber - 1; // FIT spec is index from 1, STD is index from 0
                    int gearCount = gearNumber;

                    if (mGearStatusRear != null) { // bend the spec
                        gearCount = Math.max(gearCount, mGearStatusRear.getCogCount());
                    }

                    mGearStatusRear = new GearStatus(frontOrRear, gearIndex, gearCount);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected synchronized void onEventLevTravelAssistLevelChange(int levTravelAssistLevel, ICruxFitEventMesg levTravelAssistLevelEventMesg) {
        mLevTravelAssistLevel = levTravelAssistLevel;
    }

    @Override
    protected synchronized void onEventMesgTimerStart(ICruxFitEventMesg eventMesg) {
        Log.d(TAG, "onEventMesgTimerStart");

        // The time is updated before the workout exists so the workout is created with this
        // event's timestamp as its start.
        setTimeMs(eventMesg.getTimeMs(), "onEventMesgTimerStart");

        if (mWorkout == null) {
            Log.d(TAG, "onEventMesgTimerStart start workout");

            // The workout reads time through this provider, taking the decoder lock, so its notion
            // of now follows the timestamps replayed from the file.
            StdSessionWorkoutTimeProvider timeSource = new StdSessionWorkoutTimeProvider() {
                @Override
                public long getTimeMs() {
                    synchronized (StdFitSessionWorkoutDecoder.this) {
                        return mTimeMs;
                    }
                }
            };

            // With no workout yet the session count is 0, so this picks from the WahooId and sport
            // types gathered so far.
            int bestCruxWorkoutType = getBestWorkoutTypeForWorkout();

            final StdDeviceIdManager stdDeviceManager = StdDeviceIdManager.get();
            String appToken = stdDeviceManager.getAppToken();
            int appType = stdDeviceManager.getWahooAppType();

            boolean liveTrainer = false;

            mWorkout = new StdSessionWorkout(mStdSessionWorkoutParent, mCloudId, appToken, null, mTimeMs, bestCruxWorkoutType,
                    mWorkoutName, mFitFolder, null, timeSource, liveTrainer, appType);
            onWorkoutStart(mTimeMs);

        } else {
            Log.d(TAG, "onEventMesgTimerStart resume workout");

            int timerTriggerCode = eventMesg.getTimerTriggerCode();
            boolean manual = timerTriggerCode != 1; // 1 == "auto"
            mWorkout.liveResume(manual);
            onWorkoutResume(mTimeMs, manual);
        }
    }

    @Override
    protected synchronized void onEventMesgTimerStop(ICruxFitEventMesg eventMesg) {
        Log.d(TAG, "onEventMesgTimerStop is a pause");

        setTimeMs(eventMesg.getTimeMs(), "onEventMesgTimerStop");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStop no workout");
            return;
        }

        int timerTriggerCode = eventMesg.getTimerTriggerCode();
        boolean manual = timerTriggerCode != 1; // 1 == "auto"
        // Pauses use the same trigger rule as resume: any code other than 1 is treated as manual.
        mWorkout.livePause(manual);
        onWorkoutPause(mTimeMs, manual);
    }

    @Override
    protected synchronized void onEventMesgTimerStopAll(ICruxFitEventMesg eventMesg) {
        Log.d(TAG, "onEventMesgTimerStopAll is a stop");

        setTimeMs(eventMesg.getTimeMs(), "onEventMesgTimerStopAll");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStopAll no workout");
            return;
        }

        // Stop-all only notifies subclasses; the workout itself is ended in decode when
        // mStopWorkoutAfterDecode is set.
        onWorkoutStop(mTimeMs);
    }

    @Override
    protected synchronized void onLapMesg(ICruxFitLapMesg lapMesg) {
        Log.v(TAG, "onLapMesg");
        setTimeMs(lapMesg.getTimeMs(), "onLapMesg");

        if (mWorkout == null) {
            Log.e(TAG, "onLapMesg no workout");
            return;
        }

        // The lap message closes the current last lap, so its overrides are written before
        // checkPendingSessionLap starts a new lap.
        final StdSessionLap stdSessionLap = mWorkout.getLastLap();

        StdFitUtils.putOverridesFromPeriodMesg(stdSessionLap.getLapAvgMinMaxSet(), lapMesg);

        // the lap is committed to the workout by checkPendingSessionLap()
        mLapPending = true;

        onWorkoutLap(mTimeMs, stdSessionLap);
    }

    @Override
    protected synchronized void onRecordMesg(ICruxFitRecordMesg recordMesg, boolean activeRecord) {
        // Inactive records do not advance the clock, so they are stamped with the time of the
        // latest active message.
        if (activeRecord) setTimeMs(recordMesg.getTimeMs(), "onRecordMesg");

        if (mWorkout == null) {
            Log.e(TAG, "onRecordMesg no workout");
            return;
        }

        if (mWorkout.isActive() != activeRecord) {
            Log.w(TAG, "onRecordMesg active mismatch sample=", activeRecord);
        }

        // Commits any lap or session closed by earlier messages before this record's data is
        // added, so the record belongs to the next period.
        checkPendingSessionLap();

        final int sampleIndex = mSampleCount++;
        // Gear, assist level, elevation and calorie values are added to this sample from decoder
        // state before its values are passed to the workout.
        final StdSampleGen stdSample = StdFitUtils.createStdSample(recordMesg, mTimeMs, 0, 0, activeRecord);

        if (mGearStatusFront != null) {
            stdSample.put(CruxDataType.GEAR_INDEX_FRONT, mGearStatusFront.getCogIndex());
            stdSample.put(CruxDataType.GEAR_COUNT_FRONT, mGearStatusFront.getCogCount());
        }

        if (mGearStatusRear != null) {
            stdSample.put(CruxDataType.GEAR_INDEX_REAR, mGearStatusRear.getCogIndex());
            stdSample.put(CruxDataType.GEAR_COUNT_REAR, mGearStatusRear.getCogCount());
        }

        if (mLevTravelAssistLevel != 255) {
            stdSample.put(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, mLevTravelAssistLevel);
        }

        accumulateElevationData(stdSample);

        // For example a record with 120 calories and no calorie rate gets a rate of 0.0, so the
        // rate branch below can still derive a calorie delta.
        if (stdSample.getValue(CruxDataType.CALORIES) != null && stdSample.getValue(CruxDataType.CALORIE_RATE) == null) {
            // CALORIES without CALORIE_RATE, add a zero rate
            stdSample.put(CruxDataType.CALORIE_RATE, 0.0);
        }

        for (CruxDataType cruxDataType : stdSample.getCruxDataTypes()) {
            Double sampleValue = stdSample.getValue(cruxDataType);
            if (sampleValue == null) {
                Log.e(TAG, "onRecordMesg no value", cruxDataType);
                continue;
            }

            // Rates are added as instants and also produce the delta for their accumulator type;
            // accumulator types themselves are skipped below so they are not counted twice.
            if (cruxDataType.isRate()) {
                mWorkout.addInstant(0, cruxDataType, mTimeMs, sampleValue);

                CruxDataType accumCruxDataTye = cruxDataType.getAccumType();
                if (accumCruxDataTye == null) {
                    Log.e(TAG, "onRecordMesg missing accumType for", cruxDataType);
                    continue;
                } else {
                    if (mLastStdSample == null) continue; // definitely the first sample, we need accum data from the previous sample

                    long deltaMs = mTimeMs - mLastStdSample.getTimeMs();
                    // Deltas are only taken across gaps from 0 to 10000 ms; a larger gap, such as
                    // across a pause, adds no accumulated value for that step.
                    if (deltaMs < 0 || deltaMs > 10000) {
                        Log.w(TAG, "onRecordMesg invalid deltaMs, skip accum", deltaMs);
                        continue;
                    }

                    Double sampleAccumValue = stdSample.getValue(accumCruxDataTye);
                    Double accumDelta;
                    if (sampleAccumValue != null) {
                        // ideal -> the fit file contains an accum and a rate, use the accum to ensure we don't introduce rounding errors

                        final Double lastSampleAccumValue = mLastStdSample.getValue(accumCruxDataTye);
                        if (lastSampleAccumValue == null) {
                            continue; // abort this accum, possibly the first accum we've seen
                        } else {
                            // For example a distance accumulator of 1000 now and 990 on the
                            // previous sample gives a delta of 10 over deltaMs.
                            accumDelta = sampleAccumValue - lastSampleAccumValue;
                        }
                    } else {
                        // no accum available in the fit file, so we will create from the rate
                        Double lastSampleRateValue = mLastStdSample.getValue(cruxDataType);
                        if (lastSampleRateValue == null) {
                            continue;
                        } else {
                            // Without an accumulator in the file the delta is derived from this
                            // and the previous rate over deltaMs.
                            accumDelta = Rate.getEventsOverPeriod(sampleValue, lastSampleRateValue, deltaMs);
                        }
                    }

                    mWorkout.addDelta(0, accumCruxDataTye, mTimeMs, deltaMs, deltaMs, accumDelta);
                }
            } else if (cruxDataType.isAccum()) {
                // do nothing - handled in a Rate above
            } else {
                mWorkout.addInstant(0, cruxDataType, mTimeMs, sampleValue);
            }
        }

        onStdSample(sampleIndex, stdSample);

        // Set even when values were skipped above, so the next record always compares against this
        // one.
        mLastStdSample = stdSample;

        // Lets the workout advance its live state to the file time of this record.
        mWorkout.onPoll(mTimeMs);
    }

    @Override
    protected synchronized void onSegmentLapMesg(ICruxFitSegmentLapMesg fitMesg) {
        forwardFitMesg(fitMesg);
    }

    @Override
    protected synchronized void onSessionMesg(ICruxFitSessionMesg sessionMesg) {
        Log.v(TAG, "onSessionMesg");
        setTimeMs(sessionMesg.getTimeMs(), "onSessionMesg");

        // Added before the overrides below so the workout-level set includes this session.
        mSessionMesgs.add(sessionMesg);

        Integer workoutTypeFromSessionDevField = StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.getWorkoutType(sessionMesg);

        if (workoutTypeFromSessionDevField != null) {
            Log.d(TAG, "onSessionMesg (from dev field)", CruxWorkoutType_.CruxWorkoutType.toString(workoutTypeFromSessionDevField));
        } else {
            Log.d(TAG, "onSessionMesg (from sports)", CruxWorkoutType_.CruxWorkoutType.toString(CruxWorkoutTypeUtilsV2.fromFitSport(sessionMesg.getSportCode(), sessionMesg.getSubSportCode())));
        }

        // The threshold power in the session message is logged and not applied to the workout.
        Log.d(TAG, "onSessionMesg ignoring ftp", sessionMesg.getThresholdPower());

        // the session is committed to the workout by checkPendingSessionLap()
        if (mWorkout != null) {
            StdFitUtils.putOverridesFromSessionMesg(mWorkout.getLastSession().getSessionAvgMinMaxSet(), sessionMesg);
            StdFitUtils.putOverridesFromSessionMesgs(mWorkout.getWorkoutAvgMinMaxSet(), mSessionMesgs);
            // Commit is deferred to checkPendingSessionLap, which uses liveSession instead of
            // liveLap when both flags are set.
            mSessionPending = true;
        } else {
            Log.e(TAG, "onSessionMesg mWorkout null");
        }

    }

    @Override
    protected synchronized void onSportMesg(ICruxFitSportMesg sportMesg) {
        if (mWorkout == null) {
            Log.e(TAG, "onSportMesg no workout");
            // Stored so the type can shape the workout chosen when the timer start event arrives.
            mWorkoutTypeFromSportsMesg = CruxWorkoutTypeUtilsV2.fromFitSport(sportMesg.getSportCode(), sportMesg.getSubSportCode());
            return;
        }

        // A sport message starts a new session, so the pending lap or session from the previous
        // one must be committed before the new type is set.
        checkPendingSessionLap();

        mWorkoutTypeFromSportsMesg = CruxWorkoutTypeUtilsV2.fromFitSport(sportMesg.getSportCode(), sportMesg.getSubSportCode());
        int bestWorkoutType = getBestWorkoutTypeForWorkout();
        Log.v(TAG, "onSportMesg", CruxWorkoutType_.CruxWorkoutType.toString(mWorkoutTypeFromSportsMesg), "workout=" + CruxWorkoutType_.CruxWorkoutType.toString(bestWorkoutType));
        if (mWorkout != null) {
            mWorkout.setCruxWorkoutTypeForWorkout(bestWorkoutType);
            // The session gets the sport type directly, while the workout gets the combined choice
            // from getBestWorkoutTypeForWorkout.
            mWorkout.setCruxWorkoutTypeForSession(mWorkoutTypeFromSportsMesg);
        } else {
            Log.w(TAG, "onSportMesg no workout");
        }
    }

    @Override
    protected synchronized void onWahooIdMesg(ICruxFitWahooIdMesg wahooIdMesg) {
        Integer stdWorkoutTypeCode = wahooIdMesg.getStdWorkoutType();

        if (stdWorkoutTypeCode != null) {
            // This type takes priority over the sport type when the workout type is chosen.
            mWorkoutTypeFromWahooIdMesg = stdWorkoutTypeCode;
            int bestWorkoutType = getBestWorkoutTypeForWorkout();
            Log.v(TAG, "onWahooIdMesg", CruxWorkoutType_.CruxWorkoutType.toString(stdWorkoutTypeCode), "workout=" + CruxWorkoutType_.CruxWorkoutType.toString(bestWorkoutType));

            if (mWorkout != null) {
                mWorkout.setCruxWorkoutTypeForWorkout(bestWorkoutType);
            } else {
                Log.w(TAG, "onWahooIdMesg no workout");
            }
        } else {
            Log.e(TAG, "onWahooIdMesg missing stdWorkoutTypeCode");
        }
    }

    @Override
    protected synchronized void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg fitMesg) {
        forwardFitMesg(fitMesg);
    }

    @Override
    protected synchronized void onWorkoutMesg(ICruxFitWorkoutMesg workoutMesg) {
        String wkName = workoutMesg.getWktName();
        if (wkName == null || wkName.isEmpty()) {
            Log.e(TAG, "onWorkoutMesg invalid wkName=", wkName);
            return;
        }

        Log.v(TAG, "onWorkoutMesg wkName=", wkName);

        // Trimmed name is kept even if the workout does not exist yet, for use when it is created.
        mWorkoutName = wkName.trim();
        if (mWorkout != null) mWorkout.setWorkoutName(mWorkoutName);
    }

    /**
     * Accumulate Ascent and Descent into the StdSampleGen, and add the vertical speed when available.
     */
    private synchronized void accumulateElevationData(StdSampleGen stdSampleGen) {
        Double elevationM = stdSampleGen.getValue(CruxDataType.ELEVATION);
        Double speedMps = stdSampleGen.getValue(CruxDataType.SPEED);
        if (elevationM != null && speedMps != null) {
            long timeMs = stdSampleGen.getTimeMs();
            CruxDerivedDataProcessorAscent.CruxDerivedDataProcessorAscentResult result = mCruxDerivedDataProcessorAscent.calculate(timeMs, elevationM, speedMps);
            if (result != null) {
                double deltaAscentM;
                double deltaDescentM;

                // Inactive samples still feed the processor so its state follows the elevation,
                // but they add nothing to the totals.
                if (stdSampleGen.isActive()) {
                    deltaAscentM = result.getDeltaAscentM();
                    deltaDescentM = result.getDeltaDescentM();
                } else {
                    deltaAscentM = 0;
                    deltaDescentM = 0;
                }

                mAscentM += deltaAscentM;
                mDescentM += deltaDescentM;

                // Vertical speed is only written when the processor returned a result for a sample
                // with both elevation and speed.
                stdSampleGen.put(CruxDataType.VERT_SPEED, result.getVertSpeedMps());
            }
        }

        // For example with totals of 12.5 m up and 3 m down, a sample without elevation still
        // carries 12.5 and 3.
        stdSampleGen.put(CruxDataType.ASCENT, mAscentM);
        stdSampleGen.put(CruxDataType.DESCENT, mDescentM);
    }

    /**
     * Commit a pending session (or else a pending lap) to the workout.
     */
    private synchronized void checkPendingSessionLap() {
        if (mWorkout == null) {
            Log.e(TAG, "checkPendingSessionLap no workout");
            return;
        }

        // A session close implies a lap close, so only liveSession is called when both are
        // pending.
        if (mSessionPending) {
            mWorkout.liveSession();

            if (!mLapPending) {
                // in the good case mSessionPending comes with a mLapPending
                Log.w(TAG, "checkPendingSessionLap mSessionPending without a mLapPending");
            }
        } else if (mLapPending) {
            mWorkout.liveLap();
        }

        // Both flags are cleared together so one lap or session message is committed at most once.
        mSessionPending = false;
        mLapPending = false;
    }

    private synchronized void forwardFitMesg(Object mesg) {
        if (mWorkout == null) {
            Log.e(TAG, "forwardFitMesg no workout", mesg);
            return;
        }
        // Forwarded messages are stamped with the latest file time, not their own timestamp.
        mWorkout.addMesg(mTimeMs, mesg);
    }

    private synchronized void setTimeMs(Long timeMs, String reason) {
        if (timeMs == null) {
            Log.e(TAG, "setTimeMs no timeMs");
            return;
        }

        // The first valid timestamp initializes the clock, giving a delta of 0.
        if (mTimeMs == -1) {
            mTimeMs = timeMs;
        }

        long delta = timeMs - mTimeMs;
        // For example with mTimeMs 5000 and a message at 4000 the delta is -1000, the counter
        // rises and mTimeMs stays 5000.
        if (delta < 0) {
            Log.w(TAG, "setTimeMs backwards time " + timeMs + " " + mTimeMs, delta, reason, mTimeMsReason);
            mOutOfOrderFitMesgs++;
        } else {
            mTimeMs = timeMs;
            mTimeMsReason = reason;
        }
    }

    /**
     * More than one session gives 62, otherwise the WahooId type, then the sport type, unless they are 47.
     */
    private int getBestWorkoutTypeForWorkout() {
        // Worked examples: with two sessions the result is 62; with one session, a WahooId type of
        // 47 and a sport type of 7, it is 7; with both still 47 it is 0.
        int sessionCount = 0;
        if (mWorkout != null) sessionCount = mWorkout.getSessionCount();

        if (sessionCount > 1) return 62;

        if (mWorkoutTypeFromWahooIdMesg != 47) return mWorkoutTypeFromWahooIdMesg;

        if (mWorkoutTypeFromSportsMesg != 47) return mWorkoutTypeFromSportsMesg;

        return 0;
    }

}
