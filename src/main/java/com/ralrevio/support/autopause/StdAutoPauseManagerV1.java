/*
 * Turns speed readings into automatic pause and resume calls on the session manager. On each poll
 * it rebuilds its set of speed processors if the profile's workout type changed. It then polls
 * every processor and merges their verdicts into one tri-state moving flag; a change to true or
 * false calls autoResumeWorkout or autoPauseWorkout. The threshold speed is read lazily from the
 * profile and cached until a relevant config change clears it. When a marker config file exists,
 * each poll also appends a CSV row, and that file is reopened on session start, on a workout type
 * change and on manager restart.
 */
package com.ralrevio.support.autopause;

import android.content.Context;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Automatically pauses/resumes workouts based on speed.
 */
public class StdAutoPauseManagerV1 extends StdAutoPauseManager {

    private static final String TAG = "StdAutoPauseManagerV1";

    /**
     * Instant-value definitions for the speed channels; each processor built in
     * checkCreateProcessors is bound to one of them.
     */
    private static final CruxDefn SPEED_BIKE = CruxDefn.instant(CruxDataType.SPEED_BIKE);
    private static final CruxDefn SPEED_GPS = CruxDefn.instant(CruxDataType.SPEED_GPS);
    private static final CruxDefn SPEED_RUN = CruxDefn.instant(CruxDataType.SPEED_RUN);
    private static final CruxDefn SPEED = CruxDefn.instant(CruxDataType.SPEED);

    //
    // vars
    //

    private final AtomicReference<Float> mAutoPauseSpeedMps = new AtomicReference<>();

    /**
     * Processors read the threshold through this callback rather than keeping their own copy, so
     * they pick up the value reloaded after a config change clears mAutoPauseSpeedMps.
     */
    private final StdAutoPauseProcessor.Parent mStdAutoPauseProcessorParent = new StdAutoPauseProcessor.Parent() {

        @Override
        public float getAutoPauseSpeedMps() {
            return StdAutoPauseManagerV1.this.getAutoPauseSpeedMps();
        }
    };

    /**
     * Copy-on-write, so the loops in onPoll, checkUpdateMovingStatus and the CSV code iterate a
     * snapshot; a rebuild by checkCreateProcessors during a loop cannot throw
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<StdAutoPauseProcessor> mStdAutoPauseProcessors = new CopyOnWriteArrayList<>();

    /**
     * Lock and holder for the state read by isMoving and the CSV writer; the processor list and
     * mWorkoutType are not guarded by it.
     */
    private final MustLock ML = new MustLock();

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event event, String eventStr) {
            // CSV logs follow the session: START opens a file for the current workout type (only
            // if the marker file exists) and STOP closes it.
            switch (event) {
                case START:
                    checkStartCsvLogging(null);
                    break;
                case STOP:
                    checkStopCsvLogging();
                    break;
                default:
                    break;
            }
        }
    };

    // Initial value never matches a configured workout type, so processors get created on first poll
    private int mWorkoutType = 255;

    // Set when onStop closed an open CSV log, so onStart opens it again
    private boolean mCsvLoggingStoppedOnStop = false;

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onCfgChanged(String cfgKey, int cfgIndex, StdCfgType cfgType, String cfgVal) {
            switch (cfgType) {
                case PROFILE_ID:
                case WORKOUT_PROFILE_CLOUD_ID:
                case WORKOUT_TYPE:
                // Any of these can change the workout type or the threshold, so processors are
                // rebuilt if the type differs and the cached speed is dropped; the next
                // getAutoPauseSpeedMps call reloads it from the profile.
                case AUTO_PAUSE_SPEED:
                    Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(cfgKey, cfgIndex, cfgType, cfgVal));
                    checkCreateProcessors();
                    mAutoPauseSpeedMps.set(null);
                    break;
                default:
                    break;
            }
        }
    };

    public StdAutoPauseManagerV1(Context ctx) {
        super(ctx);
    }

    //
    // StdAutoPauseManager
    //

    @Override
    public Boolean isMoving() {
        synchronized (ML) {
            return ML.isMoving;
        }
    }

    /**
     * Order matters: processors must match the current type before polling, their fresh verdicts
     * are merged after polling, and the CSV row is written last so it records this poll's merged
     * flag.
     */
    @Override
    public void onPoll(long now) {
        super.onPoll(now);

        checkCreateProcessors();
        for (StdAutoPauseProcessor processor : mStdAutoPauseProcessors) {
            processor.onPoll(now);
        }
        checkUpdateMovingStatus();

        checkWriteCsvLogging();
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        Context ctx = getContext();
        mStdCfgManagerListener.start(ctx);
        mStdSessionManagerListener.start(ctx);
        // Reopens the log only if onStop closed one; a manager stopped with no log open stays
        // without one.
        if (mCsvLoggingStoppedOnStop) {
            mCsvLoggingStoppedOnStop = false;
            checkStartCsvLogging(null);
        }
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        mStdCfgManagerListener.stop();
        mStdSessionManagerListener.stop();
        // Remembers whether a log was open so onStart can reopen it; the reopened file is named
        // after the workout type current at restart.
        mCsvLoggingStoppedOnStop = checkStopCsvLogging();
    }

    //
    // StdManager
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // StdAutoPauseManagerV1
    //

    private void checkCreateProcessors() {
        int workoutType = StdCfgProfile.getWorkoutType(null, null);
        // An unchanged type keeps the existing processors and their state; only the first poll or
        // a type change gets past here.
        if (mWorkoutType == workoutType) {
            return;
        }

        String workoutTypeStr = CruxWorkoutType_.CruxWorkoutType.toString(workoutType);
        Log.v(TAG, "checkCreateProcessors workoutType changed", CruxWorkoutType_.CruxWorkoutType.toString(mWorkoutType), "to", workoutTypeStr);

        mWorkoutType = workoutType;
        // Dropping the old processors discards their moving state; until the new ones decide,
        // checkUpdateMovingStatus yields null.
        mStdAutoPauseProcessors.clear();

        // Following the log messages, types logged as outdoor get a second processor on GPS speed
        // beside the sensor channel, indoor ones use the sensor channel alone, and any unlisted
        // type falls back to the generic SPEED channel.
        switch (workoutType) {
            case 12:
            case 61:
            case 68:
                Log.v(TAG, "checkCreateProcessors indoor bike, no gps", workoutTypeStr);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_BIKE));
                break;
            case 0:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 49:
            case 70:
                Log.v(TAG, "checkCreateProcessors outdoor bike, using gps", workoutTypeStr);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_BIKE));
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_GPS));
                break;
            case 5:
            case 71:
                Log.v(TAG, "checkCreateProcessors indoor run, no gps", workoutTypeStr);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_RUN));
                break;
            case 1:
            case 3:
            case 4:
            case 67:
                Log.v(TAG, "checkCreateProcessors outdoor run, using gps", workoutTypeStr);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_RUN));
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED_GPS));
                break;
            default:
                Log.v(TAG, "checkCreateProcessors", workoutTypeStr);
                mStdAutoPauseProcessors.add(new StdAutoPauseProcessorBike(mStdAutoPauseProcessorParent, SPEED));
                break;
        }

        // CSV columns come from the processors, so an open log is closed and reopened with the new
        // header; the type is passed in to avoid reading the profile again.
        if (checkStopCsvLogging()) {
            checkStartCsvLogging(workoutType);
        }
    }

    private void checkStartCsvLogging(Integer workoutType) {
        // CSV logging is opt-in: without this marker config file nothing is opened and
        // checkWriteCsvLogging does nothing.
        if (!StdFileManager.isSdCfgFileExists("cfg_" + TAG + "_LogToCsv")) {
            return;
        }

        if (workoutType == null) {
            workoutType = StdCfgProfile.getWorkoutType(null, null);
        }

        Log.v(TAG, "checkStartCsvLogging");
        // The name is StdAutoPauseManagerV1.<type name>.csv, so each workout type gets its own
        // file.
        String fileName = TAG + "." + CruxWorkoutType_.CruxWorkoutType.toString(workoutType) + ".csv";

        File logFile = StdFileManager.get().getLogFile(fileName, true);
        if (logFile == null) {
            Log.e(TAG, "checkStartCsvLogging no file");
            return;
        }

        CsvLogger.Builder builder = new CsvLogger.Builder(logFile, false);

        builder.addColumn("RefSpdMps");
        builder.addColumn("IsMoving");

        // Per-processor columns follow the two fixed ones in list order, the same order
        // populateCsvData fills them.
        for (StdAutoPauseProcessor processor : mStdAutoPauseProcessors) {
            processor.populateCsvHeader(builder);
        }

        synchronized (ML) {
            try {
                ML.csvLogger = builder.build();
            } catch (IOException e) {
                Log.e(TAG, "checkStartCsvLogging IOException", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether a log was open, which callers use to decide whether to reopen one.
     */
    private boolean checkStopCsvLogging() {
        synchronized (ML) {
            if (ML.csvLogger == null) {
                return false;
            }

            Log.v(TAG, "checkStopCsvLogging");
            ML.csvLogger.close();
            ML.csvLogger = null;
            return true;
        }
    }

    private void checkUpdateMovingStatus() {
        // A processor sure of motion wins over one sure of rest: if bike speed says stopped but
        // GPS says moving, the result is true. Only when no processor is sure either way does the
        // flag become null.
        for (StdAutoPauseProcessor processor : mStdAutoPauseProcessors) {
            if (processor.isDefinitelyMoving()) {
                setMoving(true);
                return;
            }
        }

        for (StdAutoPauseProcessor processor : mStdAutoPauseProcessors) {
            if (processor.isDefinitelyNotMoving()) {
                setMoving(false);
                return;
            }
        }

        setMoving(null);
    }

    private void checkWriteCsvLogging() {
        synchronized (ML) {
            if (ML.csvLogger == null) {
                return;
            }

            // isMoving locks ML again; Java monitors are reentrant, so this does not block.
            Boolean isMoving = isMoving();
            ML.csvLogger.setCell("RefSpdMps", getAutoPauseSpeedMps());
            // Null is written as an empty cell, true as Y and false as N.
            ML.csvLogger.setCell("IsMoving", isMoving == null ? "" : (isMoving ? "Y" : "N"));

            for (StdAutoPauseProcessor processor : mStdAutoPauseProcessors) {
                processor.populateCsvData(ML.csvLogger);
            }

            ML.csvLogger.newLine();
        }
    }

    private float getAutoPauseSpeedMps() {
        Float autoPauseSpeedMps = mAutoPauseSpeedMps.get();
        // Null means not loaded yet or cleared by a config change; the profile value is then
        // cached until the next relevant change.
        if (autoPauseSpeedMps == null) {
            autoPauseSpeedMps = StdCfgProfile.getAutoPauseSpeedMps(null, null);
            mAutoPauseSpeedMps.set(autoPauseSpeedMps);
            // Logged in whole kph: for example 1.0 m/s is 3.6 kph, which the int cast truncates to
            // 3.
            Log.v(TAG, "getAutoPauseSpeedMps autoPauseSpeedKph=" + (int) Speed.mps_to_kph(autoPauseSpeedMps), "kph");
        }
        return autoPauseSpeedMps;
    }

    private void setMoving(Boolean isMoving) {
        synchronized (ML) {
            // Objects.equals handles null, so a repeated value does nothing and the session is
            // only told about transitions.
            if (Objects.equals(isMoving, ML.isMoving)) {
                return;
            }

            Log.v(TAG, "setMoving changed from", ML.isMoving, "to", isMoving);

            ML.isMoving = isMoving;
        }

        // The session call runs after the lock block; a change to null only clears the flag and
        // leaves the workout paused or running as it was.
        if (isMoving == null) {
            // Do nothing
        } else if (isMoving) {
            Log.v(TAG, "setMoving autoResumeWorkout");
            StdSessionManager.get().autoResumeWorkout();
        } else {
            Log.v(TAG, "setMoving autoPauseWorkout");
            StdSessionManager.get().autoPauseWorkout();
        }
    }

    //
    // MustLock
    //

    private static class MustLock {

        /**
         * Starts null, so the first definite verdict always counts as a change and triggers a
         * pause or resume.
         */
        Boolean isMoving = null;

        CsvLogger csvLogger;

    }

}
