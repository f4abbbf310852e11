/*
 * Decodes a FIT activity file into one workout period holding sessions, laps and swim lengths,
 * plus one sample per record message, and reports the results through protected no-op hooks that
 * subclasses override. The message overrides build shared state while super.decode() runs, and
 * decode() finishes it afterwards. The first timer start event creates the workout and its first
 * session, lap and length. A session, lap or length message writes its totals onto the open period
 * and sets a pending flag; the next record or sport message then opens the following period.
 * setTimeMs keeps a clock that never moves backwards and adds each time step to the active or
 * paused duration of every open period.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DisplayMeasure;
import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearStatus;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorAscent;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.stdprocessors.StdMovAvgSet;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The on...Mesg overrides fill the fields below, and decode() reads them after super.decode()
 * returns. Results reach subclasses only through the empty protected hooks near the end of the
 * class.
 */
public class StdFitWorkoutDecoder extends StdFitMesgDecoder {

    private static final String TAG = "StdFitWorkoutDecoder";

    /**
     * In each list the last entry is the period still open, and handlers reach it with
     * getLastNonNull. Entries are added only through addSession, addLap and addLength, which also
     * number them.
     */
    private final Array<StdPeriodGen>   mSessions                           = new Array<>();
    private final Array<StdPeriodGen>   mLaps                               = new Array<>();
    private final Array<StdPeriodGen>   mLengths                            = new Array<>();

    /**
     * Fed the elevation and speed of each record, it returns per-step ascent, descent and vertical
     * speed.
     */
    private final CruxDerivedDataProcessorAscent mCruxDerivedDataProcessorAscent = new CruxDerivedDataProcessorAscent();
    /**
     * Holds a moving average over the WORK value of each record, one window for each data type in
     * StdPowerMovAvgSet.POWER_MAS.
     */
    private final MovAvgSet mMovAvgSet = StdMovAvgSet.fromCruxDataTypes(StdPowerMovAvgSet.POWER_MAS);

    /**
     * Stays null until the first timer start event, and most message handlers log an error and
     * return while it is null.
     */
    @Nullable private StdPeriodGen      mWorkout;
    /**
     * The previous record's sample, which accumulateRate integrates against; null before the first
     * record.
     */
    @Nullable private StdSampleGen      mLastStdSample;

    /**
     * True between a timer start and a timer stop. setTimeMs uses it to choose active or paused
     * time, onRecordMesg uses it to advance the clock, and each sample carries it as its active
     * flag.
     */
    private boolean                     mIsActive;
    /**
     * Every session message seen so far, because the workout-level overrides and the travel-assist
     * level count are worked out from the whole list.
     */
    private final Array<ICruxFitSessionMesg> mSessionMesgs                  = new Array<>();
    
    /**
     * Keeps 0xFFFF unless a device-info message with device type code 20 arrives; it is passed on
     * to onDecodeComplete.
     */
    int                                 mLevManufacturerCode                = 0xFFFF;

    /**
     * Running sample number passed to onStdSample; the first record gets 0.
     */
    private int                         mSampleCount                        = 0;
    /**
     * Null means not yet known. A device-info descriptor fills it only while it is null, a Wahoo
     * id message overwrites it, and decode turns a remaining null into "".
     */
    private String                      mAppToken                           = null;
    /**
     * -1 means no Wahoo id message supplied a workout number and setWorkoutNum was not called.
     */
    private int                         mWorkoutNum                         = -1;
    private String                      mWorkoutName                        = null;
    /**
     * Each zone array gains one ceiling per zone message, in arrival order, through
     * addValueToArray.
     */
    @Nullable private int[]             mHrZoneCeilings                     = null;
    @Nullable private int[]             mPwrZoneCeilings                    = null;
    @Nullable private int[]             mSpdZoneCeilings                    = null;
    /**
     * 0xFF means no travel-assist event has been seen, and records then leave the level out.
     */
    private int                         mLevTravelAssistLevel               = 0xFF;
    /**
     * Starts at 7 and is recomputed from the session messages each time one arrives while a
     * workout exists.
     */
    private int                         mLevNumberTravelAssistLevelsSupported = 7;
    /**
     * Counts length messages; zero makes decode drop all length periods.
     */
    private int                         mLengthMesgCount;

    @Nullable private DisplayMeasure    mPoolLengthUnit;
    @Nullable private Float             mPoolLengthM;

    @Nullable private String            mProductName;

    @Nullable private StdWorkoutId      mStdWorkoutIdOverride;

    /**
     * Running ascent and descent totals in metres; only active samples add to them.
     */
    private double                      mAscentM                            = 0;
    private double                      mDescentM                           = 0;

    // Tracking
    private long                        mTimeMs                             = -1L;
    /**
     * Set from the activity message and used only for the duration check in decode.
     */
    private long                        mTotalDurationMs;
    /**
     * Label of the caller that last moved the clock, logged when a later timestamp goes backwards.
     */
    private String                      mTimeMsReason;
    /**
     * Number of timestamps rejected by setTimeMs because they were earlier than the clock.
     */
    private int                         mOutOfOrderFitMesgs;

    @Nullable private GearStatus        mGearStatusFront;
    @Nullable private GearStatus        mGearStatusRear;

    /**
     * Set by the session, lap and length handlers and cleared by checkPendingSessionLapLength,
     * which opens the next period of each kind that is pending.
     */
    private boolean                     mSessionPending                     = false;
    private boolean                     mLapPending                         = false;
    private boolean                     mLengthPending                      = false;

    /**
     * Threshold power of the latest session message, or null when that message has none.
     */
    @Nullable private Integer           mFtpFromLastSessionMesg;
    /**
     * Workout type from each source. They start at 47, and getBestWorkoutTypeForWorkout skips any
     * source that still holds 47.
     */
    private int                         mWorkoutTypeFromLastWahooIdMesg     = 47;
    private int                         mWorkoutTypeFromLastSportsMesg      = 47;
    private int                         mWorkoutTypeFromLastSessionMesg     = 47;

    /**
     * Passes false for assumeSameDevice to the base decoder.
     */
    public StdFitWorkoutDecoder(@NonNull File file) {
        super(file, false);
    }

    public StdFitWorkoutDecoder(@NonNull File file, boolean assumeSameDevice) {
        super(file, assumeSameDevice);
    }

    @Override
    public boolean decode() {
        // All workout state is built by the message callbacks during this call; the rest of the
        // method only finishes and checks it.
        boolean ok = super.decode();
        Log.ve(TAG, ok, "decode", ToString.ok(ok));
        if (!ok) {
            // A failed decode still calls onDecodeComplete, with empty lists and default values,
            // so each decode path ends in exactly one completion callback.
            onDecodeComplete(null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "", null, null, null, 0xFFFF, 7, null, null, null);
            return false;
        }

        // The workout is null when the file had no timer start event; no period was built, so this
        // is reported as a failure.
        StdPeriodGen workout = mWorkout;
        if (workout == null) {
            Log.e(TAG, "decode no workout");
            onDecodeComplete(null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "", null, null, null, 0xFFFF, 7, null, null, null);
            return false;
        }

        // An app token is only needed for the workout id. Missing ones are logged, and "" is used
        // so the id can still be built.
        if (mAppToken == null) {
            Log.w(TAG, "decode no appToken was found");
            mAppToken = "";
        }

        if (mWorkoutNum == -1) {
            Log.w(TAG, "decode no workoutNum was found");
        }

        if (mWorkoutName == null) {
            Log.w(TAG, "decode no workoutName was found");
            mWorkoutName = "";
        }

        // FTP is -1 when no session message arrived, or when the last one carried no threshold
        // power.
        int ftp = mFtpFromLastSessionMesg != null ? mFtpFromLastSessionMesg : -1;

        // Sanity checks
        if (workout.getTotalDurationMs() != mTotalDurationMs) {
            Log.e(TAG, "decode TotalDuration mismatch", workout.getTotalDurationMs(), mTotalDurationMs);
        }

        // Heart-rate zones are kept only with exactly five ceilings; for example, six zone
        // messages give length 6 and all HR zones are dropped. Speed zones are not checked.
        if (mHrZoneCeilings != null && mHrZoneCeilings.length != 5) {
            Log.e(TAG, "decode HrZones unexpected length ", mHrZoneCeilings.length);
            mHrZoneCeilings = null;
        }

        // Power zones are kept only with six to eight ceilings, so five or nine drop them all.
        if (mPwrZoneCeilings != null && (mPwrZoneCeilings.length < 6 || mPwrZoneCeilings.length > 8)) {
            Log.e(TAG, "decode PwrZones unexpected length ", mPwrZoneCeilings.length);
            mPwrZoneCeilings = null;
        }

        // An id set through setStdWorkoutIdOverride replaces the one built from the app token and
        // workout number, and it is written to every period.
        StdWorkoutId stdWorkoutId = mStdWorkoutIdOverride != null ? mStdWorkoutIdOverride : new StdWorkoutId(mAppToken, mWorkoutNum);

        workout.setStdWorkoutId(stdWorkoutId);
        workout.setFtp(ftp);
        // Multi-session files get the multisport value here; with one session, the best single
        // source is used.
        int workoutType = getBestWorkoutTypeForWorkout();
        Log.v(TAG, "decode setting workout period workoutType", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
        workout.setCruxWorkoutType(workoutType);

        // A lone session takes the workout's chosen type. Several sessions keep the types set from
        // their own session and sport messages.
        if (mSessions.size() == 1) {
            Log.v(TAG, "decode setting single-session workoutType", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
            mSessions.getLastNonNull().setCruxWorkoutType(workoutType);
        }

        for (StdPeriodGen p : mSessions) {
            p.setStdWorkoutId(stdWorkoutId);
            p.setFtp(ftp);
        }

        for (StdPeriodGen p : mLaps) {
            p.setStdWorkoutId(stdWorkoutId);
        }

        for (StdPeriodGen p : mLengths) {
            p.setStdWorkoutId(stdWorkoutId);
        }

        // In files with no length messages, the length periods only come from the timer start and
        // from pending flags. They are discarded, and LENGTH_INDEX is reset to 0 on every
        // remaining period, because addLength had raised it; for example, the first length alone
        // left the workout at 1.
        if (mLengthMesgCount == 0) {
            Log.v(TAG, "decode cleaning up length for non-swimming fit file");
            mLengths.clear();
            workout.putOverride(CruxDataType.LENGTH_INDEX, CruxAvgType.LAST, 0);
            for (StdPeriodGen p : mSessions) {
                p.putOverride(CruxDataType.LENGTH_INDEX, CruxAvgType.LAST, 0);
            }
            for (StdPeriodGen p : mLaps) {
                p.putOverride(CruxDataType.LENGTH_INDEX, CruxAvgType.LAST, 0);
            }
        }

        // The lists are copied, so later changes to the internal arrays do not reach the receiver.
        onDecodeComplete(workout, new ArrayList<>(mSessions), new ArrayList<>(mLaps), new ArrayList<>(mLengths),
                mWorkoutName, mHrZoneCeilings, mPwrZoneCeilings, mSpdZoneCeilings,
                mLevManufacturerCode, mLevNumberTravelAssistLevelsSupported,
                mPoolLengthM, mPoolLengthUnit, mProductName);
        return true;
    }

    @Nullable
    public GearStatus getGearStatusFront() {
        return mGearStatusFront;
    }

    @Nullable
    public GearStatus getGearStatusRear() {
        return mGearStatusRear;
    }

    /**
     * After decode, the lengths list is empty for a file with no length messages, so any index is
     * then out of range.
     */
    @NonNull
    public StdPeriod getLength(int index) {
        return mLengths.get(index);
    }

    public int getLengthCountInWorkout() {
        return mLengths.size();
    }

    @NonNull 
    public StdPeriod getLap(int index) {
        return mLaps.get(index);
    }

    public int getLapCountInWorkout() { 
        return mLaps.size();
    }

    public int getOutOfOrderFitMesgs() {
        return mOutOfOrderFitMesgs;
    }

    @NonNull
    public StdPeriod getSession(int index) {
        return mSessions.get(index);
    }

    public int getSessionCountInWorkout() { 
        return mSessions.size();
    }

    @Nullable
    public StdPeriodGen getWorkout() {
        return mWorkout;
    }

    /**
     * Call before decode. A Wahoo id message in the file still overwrites this token, and a
     * device-info descriptor is ignored once it is set.
     */
    public void setAppToken(@NonNull String appToken) {
        Log.d(TAG, "setAppToken", appToken);
        mAppToken = appToken;
    }

    /**
     * Takes effect in decode, where it replaces the id built from the app token and workout
     * number.
     */
    public void setStdWorkoutIdOverride(@NonNull StdWorkoutId stdWorkoutId) {
        Log.v(TAG, "setStdWorkoutIdOverride", stdWorkoutId);
        mStdWorkoutIdOverride = stdWorkoutId;
    }

    /**
     * A Wahoo id message in the file overwrites this value.
     */
    public void setWorkoutNum(int workoutNum) {
        mWorkoutNum = workoutNum;
    }

    @Override
    protected void onActivityMesg(@NonNull ICruxFitActivityMesg mesg) {
        Float totalTimerTime = mesg.getTotalTimerTime();
        if (totalTimerTime == null) {
            return;
        }
        
        // Seconds become milliseconds and are truncated; for example, 3600.5 s gives 3600500 ms.
        mTotalDurationMs = (long) (totalTimerTime * 1000);
        Log.v(TAG, "onActivityMesg totalDurationMs", mTotalDurationMs);
    }

    @Override
    protected void onDeviceInfoMesg(@NonNull ICruxFitDeviceInfoMesg mesg) {
        Short deviceIndex = mesg.getDeviceIndex();
        // Only device index 0 supplies the app token, used only while none is set, and the product
        // name, where the last message wins.
        if (deviceIndex != null && deviceIndex == 0) {
            String descriptor = mesg.getDescriptor();
            if (descriptor != null && mAppToken == null) {
                mAppToken = descriptor;
            }
            String productName = mesg.getProductName();
            if (productName != null) {
                mProductName = productName;
            }
        }

        // Every device-info message with device type code 20 overwrites the code, so the last such
        // message wins.
        if (mesg.getAntPlusDeviceTypeCode() == 20) {
            mLevManufacturerCode = mesg.getManufacturerCode();
        }
    }

    @Override
    protected void onEventLevTravelAssistLevelChange(int travelAssistLevel, @NonNull ICruxFitEventMesg mesg) {
        // Stored only, and stamped on each later record sample.
        mLevTravelAssistLevel = travelAssistLevel;
    }

    @Override
    protected void onEventMesgGearChange(int cogType, @NonNull ICruxFitEventMesg mesg) {
        // Uses the decoder clock, not the event's own time. The first gear event of either side
        // also fills the other side from the same message, so both sides are known from then on;
        // cog types other than 0 and 1 are ignored.
        switch (cogType) {
            case 0: // front
                reportGearStatusFront(mesg, mTimeMs);

                if (mGearStatusRear == null) {
                    reportGearStatusRear(mesg, mTimeMs);
                }
                break;
            case 1: // rear
                reportGearStatusRear(mesg, mTimeMs);

                if (mGearStatusFront == null) {
                    reportGearStatusFront(mesg, mTimeMs);
                }
                break;
        }
    }

    @Override
    protected void onEventMesgTimerStart(@NonNull ICruxFitEventMesg mesg) {
        // The clock moves before the periods are created, so the new periods start at this event's
        // time.
        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStart");

        StdPeriodGen workout = mWorkout;
        // A placeholder id; decode overwrites it on every period.
        StdWorkoutId notFitId = new StdWorkoutId("", 0);

        // The first start builds the hierarchy, and the order matters: mWorkout must be set before
        // addSession, addSession runs before addLap, and addLap runs before addLength, because
        // each add reads its parents to number the new period from 0.
        if (workout == null) {
            workout = StdPeriodGen.workout(notFitId, mTimeMs, null, -1);
            mWorkout = workout;

            addSession(StdPeriodGen.session(notFitId, mTimeMs, null, -1, 0));
            addLap(StdPeriodGen.lap(notFitId, mTimeMs, 0, 0));
            addLength(StdPeriodGen.length(notFitId, mTimeMs, 0, 0, 0));

            // Seeds the workout's stroke series with 0 at the start time, as add* do for the new
            // periods.
            workout.add(CruxDataType.SWIM_STROKES, mTimeMs, 0.0);
            
            onWorkoutStart(mTimeMs);
        } else {
            // Trigger code 1 reports the resume as not automatic, and every other code as
            // automatic.
            boolean manualOverride = mesg.getTimerTriggerCode() == 1;
            onWorkoutResume(mTimeMs, !manualOverride);
        }
        
        // From here on, setTimeMs counts time as active and record messages advance the clock.
        mIsActive = true;
    }

    @Override
    protected void onEventMesgTimerStop(@NonNull ICruxFitEventMesg mesg) {
        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStop");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStop no workout");
            return;
        }

        // Later time steps are counted as paused, and record messages stop moving the clock until
        // the next start.
        mIsActive = false;

        boolean manualOverride = mesg.getTimerTriggerCode() == 1;
        // Trigger code 1 reports a non-automatic pause, as in the start handler.
        onWorkoutPause(mTimeMs, !manualOverride);
    }

    @Override
    protected void onEventMesgTimerStopAll(@NonNull ICruxFitEventMesg mesg) {
        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStopAll");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStopAll no workout");
            return;
        }

        // Unlike a plain stop, this leaves mIsActive unchanged.
        onWorkoutStop(mTimeMs);
    }

    @Override
    protected void onHrZoneMesg(@NonNull ICruxFitHrZoneMesg mesg) {
        Short highBpm = mesg.getHighBpm();
        if (highBpm != null) {
            // Each zone message appends one ceiling, so the array length equals the number of zone
            // messages with a high value.
            mHrZoneCeilings = addValueToArray(mHrZoneCeilings, highBpm);
        }
    }

    @Override
    protected void onLapMesg(@NonNull ICruxFitLapMesg mesg) {
        Log.v(TAG, "onLapMesg");
        // The clock moves first, so the closing lap's duration runs up to the lap message's time.
        setTimeMs(mesg.getTimeMs(), "onLapMesg");

        StdPeriodGen workout = mWorkout;
        if (workout == null) {
            Log.e(TAG, "onLapMesg no workout");
            return;
        }

        // The lap message closes the open lap by writing its totals onto it. The next lap is
        // opened later by checkPendingSessionLapLength, when a record or sport message arrives.
        StdPeriodGen lap = mLaps.getLastNonNull();
        StdFitUtils.putOverridesFromPeriodMesg(lap.getStdDataAvgMinMaxSet(), mesg);

        Integer swimStrokeType = mesg.getSwimStrokeType();
        if (swimStrokeType != null) {
            lap.putOverride(CruxDataType.SWIM_STROKE_TYPE, CruxAvgType.LAST, swimStrokeType);
        }

        mLapPending = true;
        onWorkoutLap(mTimeMs, lap);
    }

    @Override
    protected void onLengthMesg(@NonNull ICruxFitLengthMesg mesg) {
        Log.v(TAG, "onLengthMesg");
        // The clock moves first, so the closing length includes the time up to this message.
        setTimeMs(mesg.getTimeMs(), "onLengthMesg");

        StdPeriodGen workout = mWorkout;
        if (workout == null) {
            Log.e(TAG, "onLengthMesg no workout");
            return;
        }
        
        StdPeriodGen session = mSessions.getLastNonNull();
        StdPeriodGen lap = mLaps.getLastNonNull();
        StdPeriodGen length = mLengths.getLastNonNull();

        // The workout, session and lap each keep running totals of swim time and strokes, raised
        // once per length.
        StdPeriodGen[] parents = new StdPeriodGen[] {workout, session, lap};

        // Length type code 1 is treated as a swimming length and every other code as idle time at
        // the wall.
        boolean isSwimLength = mesg.getLengthTypeCode() == 1;
        length.putOverride(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, isSwimLength ? 1 : 0);

        Integer swimStrokeType = mesg.getSwimStrokeType();
        if (swimStrokeType != null) {
            length.putOverride(CruxDataType.SWIM_STROKE_TYPE, CruxAvgType.LAST, swimStrokeType);
            lap.putOverride(CruxDataType.SWIM_STROKE_TYPE, CruxAvgType.LAST, swimStrokeType);
        }

        Float totalElapsedTime = mesg.getTotalElapsedTime();
        if (totalElapsedTime != null) {
            // For example, 32.4 s becomes 32400 ms, written as both the total and the active
            // duration of the length.
            long durationMs = (long) (totalElapsedTime * 1000); // sec to ms
            length.putOverride(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, durationMs);
            length.putOverride(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, durationMs);

            if (isSwimLength) {
                length.putOverride(CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, durationMs);
                for (StdPeriodGen p : parents) {
                    // Raises the parent's running total by this length; a lap holding 60000 ms of
                    // swim time gets 92400 ms after a 32400 ms length.
                    putOverrideDeltaAccum(p, CruxDataType.DURATION_SWIM_ACTIVE, durationMs);
                }
            }
            else {
                length.putOverride(CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.ACCUM, durationMs);
                for (StdPeriodGen p : parents) {
                    putOverrideDeltaAccum(p, CruxDataType.DURATION_SWIM_IDLE, durationMs);
                }
            }
        } else {
            Log.e(TAG, "onLengthMesg no lengthDurationSec");
        }

        Short avgSwimmingCadence = mesg.getAvgSwimmingCadence();
        if (avgSwimmingCadence != null) {
            // Strokes per minute become strokes per second; for example, 30 becomes 0.5.
            double lengthSwimStrokeRate = avgSwimmingCadence / 60d;
            length.putOverride(CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, lengthSwimStrokeRate);
            length.putOverride(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME,lengthSwimStrokeRate);
        }

        Integer totalStrokes = mesg.getTotalStrokes();
        if (totalStrokes != null) {
            // Only swimming lengths add their strokes to the parents, so idle lengths never raise
            // the parent stroke totals.
            length.putOverride(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, totalStrokes);

            if (isSwimLength) {
                for (StdPeriodGen p : parents) {
                    putOverrideDeltaAccum(p, CruxDataType.SWIM_STROKES, totalStrokes);
                }
            }
        }

        Float avgSpeed = mesg.getAvgSpeed();
        if (avgSpeed != null) {
            // One average speed gives the length's speed and its distance, the latter as an
            // accumulation over time.
            length.putOverride(CruxDataType.SPEED, CruxAvgType.AVG, avgSpeed);
            length.putOverride(CruxDataType.SPEED_SWIM, CruxAvgType.AVG, avgSpeed);
            length.putOverride(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, avgSpeed);
            length.putOverride(CruxDataType.DISTANCE_SWIM, CruxAvgType.ACCUM_OVER_TIME, avgSpeed);
        }

        mLengthPending = true;
        // A non-zero count keeps the length periods when decode finishes.
        mLengthMesgCount++;
        onWorkoutLength(mTimeMs, length);
    }

    @Override
    protected void onPowerZoneMesg(@NonNull ICruxFitPowerZoneMesg mesg) {
        Integer highValue = mesg.getHighValue();
        if (highValue != null) {
            mPwrZoneCeilings = addValueToArray(mPwrZoneCeilings, highValue);
        }
    }

    @Override
    protected void onRecordMesg(@NonNull ICruxFitRecordMesg mesg, boolean recordCadEvent) {
        if (mIsActive) {
            // Paused records do not move the clock, so they take the time of the last accepted
            // timestamp.
            setTimeMs(mesg.getTimeMs(), "onRecordMesg");
        }

        StdPeriodGen workout = mWorkout;
        if (workout == null) {
            Log.e(TAG, "onRecordMesg no workout");
            return;
        }
        
        boolean recordActive = mesg.isActive();
        
        // A record whose active flag differs from the timer state is only logged; the record's own
        // flag still decides below whether it joins the periods.
        if (mIsActive != recordActive) {
            Log.w(TAG, "onRecordMesg active mismatch workout", mIsActive, "sample", recordActive);
        }

        // Pending periods are opened before the sample is built, so the sample carries the new
        // session and lap indices.
        checkPendingSessionLapLength();

        StdPeriodGen session = mSessions.getLastNonNull();
        StdPeriodGen lap = mLaps.getLastNonNull();

        StdSampleGen stdSampleGen = StdFitUtils.createStdSample(mesg, mTimeMs, session.getSessionIndex(), lap.getLapIndex(), mIsActive);
        
        // The latest gear, sent after each gear change, is stamped on every later record.
        if (mGearStatusFront != null) {
            stdSampleGen.put(CruxDataType.GEAR_INDEX_FRONT, (int) mGearStatusFront.getCogIndex());
            stdSampleGen.put(CruxDataType.GEAR_COUNT_FRONT, (int) mGearStatusFront.getCogCount());
        }
        if (mGearStatusRear != null) {
            stdSampleGen.put(CruxDataType.GEAR_INDEX_REAR, (int) mGearStatusRear.getCogIndex());
            stdSampleGen.put(CruxDataType.GEAR_COUNT_REAR, (int) mGearStatusRear.getCogCount());
        }
        if (mLevTravelAssistLevel != 0xFF) {
            stdSampleGen.put(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, mLevTravelAssistLevel);
        }
        
        // Each pair integrates a rate into its running total between this record and the last one;
        // the last sample must still be the previous record here.
        accumulateRate(CruxDataType.HEARTRATE, mLastStdSample, stdSampleGen);

        accumulateRate(CruxDataType.CADENCE, mLastStdSample, stdSampleGen);
        accumulateRate(CruxDataType.CADENCE_BIKE, mLastStdSample, stdSampleGen);

        accumulateRate(CruxDataType.POWER, mLastStdSample, stdSampleGen);
        accumulateRate(CruxDataType.POWER_BIKE, mLastStdSample, stdSampleGen);

        // Elevation runs before the power averages; they share no data, but both write into the
        // sample.
        accumulateElevationData(stdSampleGen);
        updatePowerAvgs(stdSampleGen);

        // Only records flagged active feed the period statistics, yet every record is still passed
        // to onStdSample.
        if (recordActive) {
            workout.add(stdSampleGen);
            session.add(stdSampleGen);
            lap.add(stdSampleGen);
        }

        // Post-increment gives the first record index 0.
        onStdSample(mSampleCount++, stdSampleGen);
        mLastStdSample = stdSampleGen;
    }

    @Override
    protected void onSessionMesg(@NonNull ICruxFitSessionMesg mesg) {
        setTimeMs(mesg.getTimeMs(), "onSessionMesg");

        // Kept before the workout check, so the workout-level overrides below include every
        // session message, even ones that arrived before the workout existed.
        mSessionMesgs.add(mesg);

        int workoutType;
        // A workout type in the developer field takes precedence; otherwise it is mapped from the
        // sport and sub-sport codes.
        Integer stdWorkoutTypeDevField = StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.getWorkoutType(mesg);
        if (stdWorkoutTypeDevField != null) { // Preferred WorkoutTypeData dev field
            workoutType = stdWorkoutTypeDevField;
            Log.d(TAG, "onSessionMesg (from dev field)", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
        } else {
            workoutType = CruxWorkoutTypeUtilsV2.fromFitSport(mesg.getSportCode(), mesg.getSubSportCode());
            Log.d(TAG, "onSessionMesg (from sports)", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));
        }
        mWorkoutTypeFromLastSessionMesg = workoutType;
        // This FTP can become null if the latest session message has no threshold power, which
        // makes decode use -1 and later sessions use 200.
        mFtpFromLastSessionMesg = mesg.getThresholdPower();

        // Pool length and unit come from the latest session message and are set to null when it
        // has none.
        mPoolLengthM = mesg.getPoolLength();
        Short poolLengthUnit = mesg.getPoolLengthUnitCode();
        if (poolLengthUnit != null) {
            mPoolLengthUnit = DisplayMeasure.getByValue(poolLengthUnit);
        } else {
            mPoolLengthUnit = null;
        }

        StdPeriodGen workout = mWorkout;
        if (workout != null) {
            StdPeriodGen session = mSessions.getLastNonNull();

            session.setCruxWorkoutType(workoutType);

            StdFitUtils.putOverridesFromSessionMesg(session.getStdDataAvgMinMaxSet(), mesg);
            // The workout's totals are rebuilt from all session messages so far, not added one
            // message at a time.
            StdFitUtils.putOverridesFromSessionMesgs(workout.getStdDataAvgMinMaxSet(), mSessionMesgs);
            mLevNumberTravelAssistLevelsSupported = StdFitUtils.getNumberTravelAssistLevelsSupported(mSessionMesgs);

            // the next session is created when the next record or sport mesg arrives
            mSessionPending = true;
        } else {
            Log.e(TAG, "onSessionMesg mWorkout null"); 
        }
    }

    @Override
    protected void onSpeedZoneMesg(@NonNull ICruxFitSpeedZoneMesg mesg) {
        Float highValue = mesg.getHighValue();
        if (highValue != null) {
            int highValueInt = highValue.intValue();
            // The speed ceiling is truncated to an integer; for example, 5.9 becomes 5.
            mSpdZoneCeilings = addValueToArray(mSpdZoneCeilings, highValueInt);
        }
    }

    @Override
    protected void onSportMesg(@NonNull ICruxFitSportMesg mesg) {
        StdPeriodGen workout = mWorkout;
        if (workout == null) {
            Log.e(TAG, "onSportMesg no workout");
            return;
        }
        
        // Pending periods open first, so this sport's type lands on the session opened after the
        // previous session message.
        checkPendingSessionLapLength();

        int workoutType = CruxWorkoutTypeUtilsV2.fromFitSport(mesg.getSportCode(), mesg.getSubSportCode());
        mWorkoutTypeFromLastSportsMesg = workoutType;

        Log.v(TAG, "onSportMesg", CruxWorkoutType_.CruxWorkoutType.toString(workoutType));

        mSessions.getLastNonNull().setCruxWorkoutType(workoutType);
    }

    @Override
    protected void onWahooIdMesg(@NonNull ICruxFitWahooIdMesg mesg) {

        String deviceId = mesg.getDeviceId();
        if (deviceId != null) {
            Log.v(TAG, "onWahooIdMesg appToken", deviceId);
            // Unlike a device-info descriptor, this overwrites any token that is already set,
            // including one from setAppToken.
            mAppToken = deviceId;
        } else {
            Log.e(TAG, "onWahooIdMesg missing appToken");
        }

        Integer workoutId = mesg.getWorkoutId();
        if (workoutId != null) {
            Log.v(TAG, "onWahooIdMesg workoutNum", workoutId);
            mWorkoutNum = workoutId;
        } else {
            Log.e(TAG, "onWahooIdMesg missing workoutNum");
        }

        Integer stdWorkoutType = mesg.getStdWorkoutType();
        if (stdWorkoutType != null) {
            mWorkoutTypeFromLastWahooIdMesg = stdWorkoutType;
            Log.v(TAG, "onWahooIdMesg", CruxWorkoutType_.CruxWorkoutType.toString(stdWorkoutType));
        } else {
            Log.e(TAG, "onWahooIdMesg missing stdWorkoutTypeCode");
        }
    }

    @Override
    protected void onWorkoutMesg(@NonNull ICruxFitWorkoutMesg mesg) {
        String wkName = mesg.getWktName();
        // Only a null or empty name is rejected. A whitespace-only name is kept and becomes ""
        // after trimming.
        if (wkName == null || wkName.isEmpty()) {
            Log.e(TAG, "onWorkoutMesg invalid wkName=", wkName);
            return;
        }
        
        Log.v(TAG, "onWorkoutMesg wkName=", wkName);
        mWorkoutName = wkName.trim();
        
        // If the workout does not exist yet, the name reaches the receiver only as the workoutName
        // argument of onDecodeComplete; decode does not set it on the workout.
        if (mWorkout != null) {
            mWorkout.setName(mWorkoutName);
        }
    }

    private void accumulateElevationData(StdSampleGen sample) {
        // Ascent needs both elevation and speed. Without them the sample still gets the unchanged
        // running totals.
        Double elevation = sample.getValue(CruxDataType.ELEVATION);
        Double speed = sample.getValue(CruxDataType.SPEED);
        if (elevation != null && speed != null) {
            long timeMs = sample.getTimeMs();
            CruxDerivedDataProcessorAscent.CruxDerivedDataProcessorAscentResult result = mCruxDerivedDataProcessorAscent.calculate(timeMs, elevation, speed);
            if (result != null) {
                double deltaAscentM, deltaDescentM;
                
                // Paused samples still go through the processor, so its state continues, but they
                // add no ascent or descent.
                if (sample.isActive()) {
                    deltaAscentM = result.getDeltaAscentM();
                    deltaDescentM = result.getDeltaDescentM();
                } else {
                    deltaAscentM = deltaDescentM = 0;
                }
                mAscentM += deltaAscentM;
                mDescentM += deltaDescentM;
                
                sample.put(CruxDataType.VERT_SPEED, result.getVertSpeedMps());
            }
        }
        
        sample.put(CruxDataType.ASCENT, mAscentM);
        sample.put(CruxDataType.DESCENT, mDescentM);
    }

    /**
     * Adds a lap and increments the lap counters of the workout and current session.
     */
    private void addLap(@NonNull StdPeriodGen stdPeriodGen) {
        mLaps.add(stdPeriodGen);

        // Raises the workout's and session's lap counters by one; with two laps so far the workout
        // counter goes from 2 to 3 and the new lap gets index 2. mWorkout and a session must
        // exist.
        double workoutLapIndex = putOverrideDeltaLast(mWorkout, CruxDataType.LAP_INDEX, 1);
        double sessionLapIndex = putOverrideDeltaLast(mSessions.getLastNonNull(), CruxDataType.LAP_INDEX, 1);
        
        stdPeriodGen.putOverride(CruxDataType.LAP_INDEX, CruxAvgType.LAST, workoutLapIndex - 1); // first lap has index 0
        stdPeriodGen.putOverride(CruxDataType.SESSION_INDEX, CruxAvgType.LAST, sessionLapIndex - 1);

        // Starts the lap's stroke series at 0 at the current clock time.
        stdPeriodGen.add(CruxDataType.SWIM_STROKES, mTimeMs, 0);
    }

    private void addLength(@NonNull StdPeriodGen stdPeriodGen) {
        mLengths.add(stdPeriodGen);

        // Raises the length counters of the workout, session and lap, so a session and a lap must
        // already exist. For example, the first length takes each counter from 0 to 1 and gets
        // index 0.
        double workoutLengthIndex = putOverrideDeltaLast(mWorkout, CruxDataType.LENGTH_INDEX, 1);
        double sessionLengthIndex = putOverrideDeltaLast(mSessions.getLastNonNull(), CruxDataType.LENGTH_INDEX, 1);
        double lapLengthIndex = putOverrideDeltaLast(mLaps.getLastNonNull(), CruxDataType.LENGTH_INDEX, 1);

        stdPeriodGen.putOverride(CruxDataType.LENGTH_INDEX, CruxAvgType.LAST, workoutLengthIndex - 1); // first length has index 0
        stdPeriodGen.putOverride(CruxDataType.SESSION_INDEX, CruxAvgType.LAST, sessionLengthIndex - 1);
        stdPeriodGen.putOverride(CruxDataType.LAP_INDEX, CruxAvgType.LAST, lapLengthIndex - 1);

        stdPeriodGen.add(CruxDataType.SWIM_STROKES, mTimeMs, 0);
    }

    /**
     * Adds a session and increments the session counter of the workout.
     */
    private void addSession(@NonNull StdPeriodGen stdPeriodGen) {
        mSessions.add(stdPeriodGen);

        // The workout's session counter goes up by one; the first session takes it from 0 to 1 and
        // gets index 0.
        double workoutSessionIndex = putOverrideDeltaLast(mWorkout, CruxDataType.SESSION_INDEX, 1);

        stdPeriodGen.putOverride(CruxDataType.SESSION_INDEX, CruxAvgType.LAST, workoutSessionIndex - 1); // first session has index 0
        
        stdPeriodGen.add(CruxDataType.SWIM_STROKES, mTimeMs, 0);
    }

    /** 
     * Creates the periods announced by pending session, lap and length messages.
     */
    private void checkPendingSessionLapLength() {
        // A pending session opens a session, a lap and a length, and a pending lap opens a lap and
        // a length, so each kind opens once per call. A session message usually comes after lap
        // and length messages, so all three flags are set and this single call opens one of each.
        if (mSessionPending) {
            newSessionOrLap(true);
            newLength();
            if (!mLapPending) {
                Log.w(TAG, "onRecordMesg mSessionPending without a mLapPending");
            }
        }
        else if (mLapPending) {
            newSessionOrLap(false);
            newLength();
            if (!mLengthPending) {
                Log.w(TAG, "onRecordMesg mLapPending without a mLengthPending");
            }
        } 
        else if (mLengthPending) { 
            newLength();
        }
        
        // All flags are cleared whichever case ran, so one set of messages never opens periods
        // twice.
        mSessionPending = false;
        mLapPending = false;
        mLengthPending = false;
    }

    private int getBestWorkoutTypeForWorkout() {

        // More than one session returns 62, which the log labels MULTISPORT. Otherwise the Wahoo
        // id type is used, then the last sport message's type, then the last session message's
        // type, and 0 when all still hold 47.
        if (mSessions.size() > 1) {
            Log.v(TAG, "getBestWorkoutTypeForWorkout MULTISPORT");
            return 62;
        }

        if (mWorkoutTypeFromLastWahooIdMesg != 47) {
            Log.v(TAG, "getBestWorkoutTypeForWorkout from WahooIdMesg", CruxWorkoutType_.CruxWorkoutType.toString(mWorkoutTypeFromLastWahooIdMesg));
            return mWorkoutTypeFromLastWahooIdMesg;
        }

        if (mWorkoutTypeFromLastSportsMesg != 47) {
            Log.v(TAG, "getBestWorkoutTypeForWorkout from SportsMesg", CruxWorkoutType_.CruxWorkoutType.toString(mWorkoutTypeFromLastSportsMesg));
            return mWorkoutTypeFromLastSportsMesg;
        }

        if (mWorkoutTypeFromLastSessionMesg != 47) {
            Log.v(TAG, "getBestWorkoutTypeForWorkout from SessionMesg", CruxWorkoutType_.CruxWorkoutType.toString(mWorkoutTypeFromLastSessionMesg));
            return mWorkoutTypeFromLastSessionMesg;
        }

        return 0;
    }

    private void newSessionOrLap(boolean newSession) {
        StdPeriodGen session = mSessions.getLastNonNull();
        StdPeriodGen lap = mLaps.getLastNonNull();

        int sessionIndex = session.getSessionIndex();
        int lapIndex = lap.getLapIndex();
        
        // These indices go to the factories, though addSession and addLap then overwrite them from
        // the parents' counters.
        sessionIndex++;
        lapIndex++;
        
        StdWorkoutId notFitId = new StdWorkoutId("", 0);
        
        if (newSession) {
            // A new session inherits the previous session's workout type, and its FTP falls back
            // to 200 when no threshold power is known.
            int workoutType = session.getCruxWorkoutType();
            int ftp;
            if (mFtpFromLastSessionMesg != null) {
                ftp = mFtpFromLastSessionMesg;
            } else {
                ftp = 200;
            }

            StdPeriodGen nextSession = StdPeriodGen.session(notFitId, mTimeMs, workoutType, ftp, sessionIndex);
            addSession(nextSession);

            // The index is read back from the newly added session, so the new lap points to it.
            sessionIndex = mSessions.getLastNonNull().getSessionIndex();
        }
        
        StdPeriodGen newLap = StdPeriodGen.lap(notFitId, mTimeMs, sessionIndex, lapIndex);
        addLap(newLap);
    }

    private void newLength() {
        StdPeriodGen session = mSessions.getLastNonNull();
        StdPeriodGen lap = mLaps.getLastNonNull();
        // getLast rather than getLastNonNull, so this also works when no length exists yet, and
        // numbering starts from 0.
        StdPeriodGen lastLength = mLengths.getLast();

        int sessionIndex = session.getSessionIndex();
        int lapIndex = lap.getLapIndex();
        int lengthIndex = 0;

        if (lastLength != null) {
            lengthIndex = lastLength.getLengthIndex();
        }

        // The pre-increment makes the next length's index one more than the last one; addLength
        // then overwrites it with the counter value.
        StdPeriodGen newLength = StdPeriodGen.length(new StdWorkoutId("", 0), mTimeMs, sessionIndex, lapIndex, ++lengthIndex);
        addLength(newLength);
    }

    private void reportGearStatusFront(@NonNull ICruxFitEventMesg mesg, long timeMs) {
        Short gearNumber = mesg.getFrontGearNum();
        Short teeth = mesg.getFrontGear();

        if (gearNumber == null || teeth == null) {
            Log.e(TAG, "onEventMesgGearChange missing gearNumber FRONT");
        } else {
            // FIT gear numbers start at 1 and cog indices at 0, so gear 1 becomes cog 0. The first
            // GearStatus argument is 0 for the front.
            short cogIndex = (short) (gearNumber - 1);
            GearStatus gearStatus = new GearStatus(0, cogIndex, teeth);
            mGearStatusFront = gearStatus;

            onGearStatus(timeMs, gearStatus);
        }
    }

    private void reportGearStatusRear(@NonNull ICruxFitEventMesg mesg, long timeMs) {
        Short gearNumber = mesg.getRearGearNum();
        Short teeth = mesg.getRearGear();
        if (gearNumber == null || teeth == null) {
            Log.e(TAG, "onEventMesgGearChange missing gearNumber REAR");
        } else {
            short cogIndex = (short) (gearNumber - 1);
            // The first GearStatus argument is 1 for the rear, matching the cog type used by
            // onEventMesgGearChange.
            GearStatus gearStatus = new GearStatus(1, cogIndex, teeth);
            mGearStatusRear = gearStatus;

            onGearStatus(timeMs, gearStatus);
        }
    }

    private void setTimeMs(@Nullable Long timeMs, @NonNull String reason) {
        if (timeMs == null) {
            Log.e(TAG, "setTimeMs no timeMs");
            return;
        }

        // The first timestamp only sets up the clock, so it adds a zero time step.
        if (mTimeMs == -1) {
            mTimeMs = timeMs;
        }

        long deltaTimeMs = timeMs - mTimeMs;
        // An earlier timestamp is counted and ignored, and the clock and all durations stay as
        // they were.
        if (deltaTimeMs < 0) {
            Log.w(TAG, "setTimeMs backwards time " + timeMs + " " + mTimeMs, deltaTimeMs, reason, mTimeMsReason);
            mOutOfOrderFitMesgs++;
            return;
        }

        mTimeMs = timeMs;
        mTimeMsReason = reason;

        StdPeriodGen workout = mWorkout;
        if (workout != null) {
            StdPeriodGen session = mSessions.getLastNonNull();
            StdPeriodGen lap = mLaps.getLastNonNull();
            StdPeriodGen length = mLengths.getLast();

            // The time step goes to the first duration argument while the timer runs and to the
            // second while it is paused. For example, with the clock at 10000 and a message at
            // 11500, 1500 ms goes to the workout, session, lap and open length.
            if (mIsActive) {
                workout.addDurations(deltaTimeMs, 0L);
                session.addDurations(deltaTimeMs, 0L);
                lap.addDurations(deltaTimeMs, 0L);
                if (length != null) {
                    length.addDurations(deltaTimeMs, 0L);
                }
            }
            else {
                workout.addDurations(0L, deltaTimeMs);
                session.addDurations(0L, deltaTimeMs);
                lap.addDurations(0L, deltaTimeMs);
                if (length != null) {
                    length.addDurations(0L, deltaTimeMs);
                }
            }
        }
    }

    private void updatePowerAvgs(StdSampleGen sample) {

        // The moving averages are built from the sample's WORK value, and records without one
        // leave the sample unchanged.
        Double power = sample.getValue(CruxDataType.WORK);
        if (power == null) {
            return;
        }

        long timeMs = sample.getTimeMs();
        mMovAvgSet.add(timeMs, power);

        for (CruxDataType dataType : StdPowerMovAvgSet.POWER_MAS) {
            long maPeriodMs = dataType.getMaPeriodMs();
            // Each window's value is -1 until enough time has been collected to fill it, and that
            // -1 is written into the sample.
            double value = mMovAvgSet.getIfFull(CruxAvgType.ACCUM_OVER_TIME, maPeriodMs, -1);
            sample.put(dataType, value);
        }
    }

    /**
     * Called once at the end of decode, with null workout, empty lists and default values when
     * decoding fails.
     */
    protected void onDecodeComplete(StdPeriod workout, List<StdPeriod> sessions, List<StdPeriod> laps, List<StdPeriod> lengths,
                                    String workoutName,
                                    @Nullable int[] hrZoneCeilings, 
                                    @Nullable int[] pwrZoneCeilings, 
                                    @Nullable int[] spdZoneCeilings, 
                                    int levManufacturerCode,
                                    int levNumberTravelAssistLevelsSupported,
                                    Float poolLengthM,
                                    @Nullable DisplayMeasure poolLengthUnit,
                                    @Nullable String productName) {}

    protected void onGearStatus(long timeMs, GearStatus gearStatus) {}
    
    /**
     * i is the running record number, starting at 0.
     */
    protected void onStdSample(int i, @NonNull StdSample stdSample) {}

    /**
     * autoPause is false only when the stop event had trigger code 1.
     */
    protected void onWorkoutPause(long timeMs, boolean autoPause) {}

    protected void onWorkoutResume(long timeMs, boolean autoResume) {}

    protected void onWorkoutStart(long timeMs) {}

    protected void onWorkoutStop(long timeMs) {}

    protected void onWorkoutLap(long timeMs, @NonNull StdPeriod lap) {}
    
    protected void onWorkoutLength(long timeMs, @NonNull StdPeriodGen stdPeriodGen) {}

    private static void accumulateRate(@NonNull CruxDataType rateType,
                                       @Nullable StdSampleGen lastSample,
                                       @NonNull StdSampleGen sample) {
        // Only rate types that have an accumulated counterpart are accepted; any other type is a
        // caller error and throws.
        CruxDataType accumType = rateType.getAccumType();
        if (accumType == null) {
            throw new IllegalArgumentException("Not a rate type " + rateType.name());
        }

        if (lastSample == null) {
            return; // nothing to accumulate - do not set value
        }

        // A total already present in the record is kept as it is.
        if (sample.getValue(accumType) != null) {
            return; // accumulated total is already set
        }

        Double lastRate = lastSample.getValue(rateType);
        Double rate = sample.getValue(rateType);

        if (lastRate == null || rate == null) {
            return; // nothing to accumulate - do not set value
        }

        Double lastAccum = lastSample.getValue(accumType);
        // A previous sample with no total is given 0, so the totals start from the first pair of
        // samples that both have the rate.
        if (lastAccum == null) {
            lastAccum = 0.0;
            lastSample.put(accumType, lastAccum);
        }

        double deltaAccum;

        // Paused samples carry the total forward unchanged. Active ones add the count that
        // Rate.getEventsOverPeriod derives from both rates and the gap in milliseconds.
        if (sample.isActive()) {
            double deltaTimeMs = sample.getTimeMs() - lastSample.getTimeMs();
            deltaAccum = Rate.getEventsOverPeriod(rate, lastRate, deltaTimeMs);
        }
        else {
            deltaAccum = 0.0;
        }

        double accumVal = lastAccum + deltaAccum;
        sample.put(accumType, accumVal);
    }
    
    @NonNull
    private static int[] addValueToArray(@Nullable int[] array, int value) {
        int[] out;

        // Builds a copy one element longer and adds the value at the end; for example, [120, 140]
        // with 160 gives [120, 140, 160], and null gives [160].
        if (array == null) {
            out = new int[] {value};
        } else {
            int index = array.length;
            out = new int[index + 1];
            System.arraycopy(array, 0, out, 0, array.length);
            out[index] = value;
        }

        return out;
    }

    private static double putOverrideDeltaLast(@NonNull StdPeriodGen stdPeriodGen, @NonNull CruxDataType type, double delta) {
        // Reads the LAST value, treating a missing one as 0, adds the delta and writes the result
        // back; a first call with delta 1 stores and returns 1.
        double curValue = stdPeriodGen.getValue(type, CruxAvgType.LAST, 0);
        double newValue = curValue + delta;
        stdPeriodGen.putOverride(type, CruxAvgType.LAST, newValue);
        return newValue;
    }

    private static double putOverrideDeltaAccum(@NonNull StdPeriodGen stdPeriodGen, @NonNull CruxDataType type, double delta) {
        // The same as putOverrideDeltaLast, but for the ACCUM value, so swim durations and stroke
        // counts build up across lengths.
        double curValue = stdPeriodGen.getValue(type, CruxAvgType.ACCUM, 0);
        double newValue = curValue + delta;
        stdPeriodGen.putOverride(type, CruxAvgType.ACCUM, newValue);
        return newValue;
    }
}
