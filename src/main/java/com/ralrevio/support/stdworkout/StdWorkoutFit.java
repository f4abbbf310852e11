/*
 * Wraps one FIT workout file. An up-front decode stores the file's whole-workout, session and lap
 * periods, its name and its sample count, while each loop call decodes the samples from the file
 * again. decodeSync runs a first StdFitWorkoutDecoder pass that counts samples and captures the
 * periods in onDecodeComplete. It returns null when decoding fails or when no workout or name
 * comes back. decodeAsync runs that same pass on a background task and gives the result, possibly
 * null, to the listener. setName replaces the decoded name in memory without touching the file.
 */
package com.ralrevio.support.stdworkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmin.fit.DisplayMeasure;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class StdWorkoutFit implements StdWorkout {
    
    private static final String TAG = "StdWorkoutFit";

    /**
     * Populated by initial decode.
     */
    private final @NonNull File mFile;
    private final @NonNull StdPeriod mWorkout;
    private final @NonNull Array<StdPeriod> mSessions;
    private final @NonNull Array<StdPeriod> mLaps;
    /**
     * Number of samples seen by the first pass; loop never delivers more than this.
     */
    private final int mSampleCount;
    
    /**
     * By default the workout name set in the fit file.
     * However this can be overriden by calling setName().
     */
    private @NonNull String mName;

    private StdWorkoutFit(@NonNull File file, 
            @NonNull StdPeriod workout, 
            @NonNull Array<StdPeriod> sessions, 
            @NonNull Array<StdPeriod> laps, 
            String name,
            int sampleCount) {
        mFile = file;
        mWorkout = workout;
        mSessions = sessions;
        mLaps = laps;
        mName = name;
        mSampleCount = sampleCount;
    }

    @Override
    public boolean contains(@NonNull CruxDataType type) {
        // A data type counts as present when the whole-workout period has a FIRST-average value
        // for it.
        return mWorkout.getValue(type, CruxAvgType.FIRST) != null;
    }

    @Override
    public int getWorkoutLapCount() {
        return mLaps.size();
    }

    @Override
    public int getSessionCount() {
        return mSessions.size();
    }

    @Override
    public @NonNull String getName() {
        return mName;
    }
    
    public void setName(@NonNull String name) {
        mName = name;
    }

    @Override
    public int getSampleCount() {
        return mSampleCount;
    }

    @Override
    public @NonNull TimeInstant getStartTime() {
        return TimeInstant.fromMs(getStartTimeMs());
    }

    @Override
    public long getStartTimeMs() {
        return mWorkout.getStartTimeMs();
    }

    @Override
    public @NonNull StdPeriod getLap(int lapNum) {
        // Valid lapNum runs from 0 to getWorkoutLapCount() - 1, in the order the decoder reported
        // the laps.
        return mLaps.get(lapNum);
    }

    @Override
    public @NonNull StdPeriod getSession(int sessionNum) {
        return mSessions.get(sessionNum);
    }

    @Override
    public @NonNull StdPeriod getWorkout() {
        return mWorkout;
    }
    
    @Override
    public @NonNull StdWorkoutId getStdWorkoutId() {
        return mWorkout.getStdWorkoutId();
    }

    @Override
    public int getCruxWorkoutType() {
        return mWorkout.getCruxWorkoutType();
    }

    /**
     * Decodes the file again and feeds each sample to the looper until the looper returns false or
     * sampleNum reaches mSampleCount. The return value is the decoder's success, not whether the
     * looper stopped early.
     */
    @Override
    public boolean loop(final @NonNull StdSample.Looper stdSampleLooper) {
        
        // true until the looper asks to stop
        final AtomicBoolean keepLoopingRef = new AtomicBoolean(true);
        
        final StdFitWorkoutDecoder decoder = new StdFitWorkoutDecoder(mFile) {
            @Override
            protected void onStdSample(int sampleNum, StdSample stdSample) {
                // After a stop the decoder still runs through the rest of the file; later samples
                // are just ignored.
                if (!keepLoopingRef.get()) {
                    return; // stop
                }
                
                // Samples beyond the count recorded by the first pass are never handed to the
                // looper.
                if (sampleNum >= mSampleCount) {
                    return; // stop
                }
                
                final boolean keepLooping = stdSampleLooper.onStdSample(sampleNum, stdSample);
                keepLoopingRef.set(keepLooping);
            }
            
        };
        
        return decoder.decode();
    }
    
    // ====================================================================================
    // Async + Sync version of Initial decode
    
    public interface DecodeListener {
        public void onDecodeComplete(StdWorkoutFit stdWorkout);
    }
    
    /**
     * The listener receives null when decoding fails, and a cancelled task is not told apart from
     * a completed one.
     */
    public static void decodeAsync(final @NonNull StdFitFile stdFitFile, final @NonNull DecodeListener callback) {
        new AsyncTask<Void, Void, StdWorkoutFit>(TAG, "decodeAsync") {

            @Override
            protected StdWorkoutFit onBackground(Void[] voids) {
                return decodeSync(stdFitFile);
            }

            @Override
            protected void onComplete(StdWorkoutFit stdWorkoutFit, boolean wasCancelled) {
                callback.onDecodeComplete(stdWorkoutFit);
            }
        }.start();
    }
    
    /**
     * Passes null and -1, which the three-argument form treats as no app token and no workout
     * number.
     */
    public static @Nullable StdWorkoutFit decodeSync(File file) {
        return decodeSync(file, null, -1);
    }
    
    public static @Nullable StdWorkoutFit decodeSync(@NonNull StdFitFile stdFitFile) {
        return decodeSync(stdFitFile.getFile(), stdFitFile.getAppToken(), stdFitFile.getWorkoutNum());
    }
    
    /**
     * The atomic holders and arrays let the anonymous decoder write results back to this method's
     * locals. A null appToken or a workoutNum of -1 skips the matching decoder setter.
     */
    public static @Nullable StdWorkoutFit decodeSync(File file, String appToken, int workoutNum) {
        Log.d(TAG, "decodeSync", file);
        
        final AtomicReference<StdPeriod> workoutRef = new AtomicReference<>();
        final Array<StdPeriod> sessionsRef = new Array<>();
        final Array<StdPeriod> lapsRef = new Array<>();
        final AtomicReference<String> nameRef = new AtomicReference<>("");
        final AtomicInteger sampleCountRef = new AtomicInteger();
        
        Log.d(TAG, "decodeSync starting initial pass to create StdPeriods");

        final StdFitWorkoutDecoder firstPassDecoder = new StdFitWorkoutDecoder(file) {

            @Override protected void onStdSample(int sampleNum, @NonNull StdSample stdSample) {
                // Counts every sample of this pass; the total becomes mSampleCount.
                sampleCountRef.incrementAndGet();
            }

            @Override protected void onDecodeComplete(@Nullable StdPeriod workout,
                    @NonNull List<StdPeriod> sessions, @NonNull List<StdPeriod> laps,
                    @NonNull List<StdPeriod> extraPeriods, @Nullable String name,
                    @NonNull int[] userLapIndex, @NonNull int[] lapTypes, @NonNull int[] lapTriggers,
                    int swimPoolLength, int swimPoolLengthUnits, @Nullable Float unobstructedYards,
                    DisplayMeasure displayMeasure, @Nullable String serialNumbers) {
                // Only the workout, sessions, laps and name are kept; the other decode results are
                // discarded.
                workoutRef.set(workout);
                sessionsRef.addAll(sessions);
                lapsRef.addAll(laps);
                nameRef.set(name);
            }
        };
        
        if (appToken != null) {
            firstPassDecoder.setAppToken(appToken);
        }
        
        if (workoutNum != -1) {
            firstPassDecoder.setWorkoutNum(workoutNum);
        }
        
        final boolean decodeOk = firstPassDecoder.decode();
        
        final StdPeriod workout = workoutRef.get();
        final String name = nameRef.get();
        
        // nameRef starts as an empty string and becomes null only if the decoder reports a null
        // name, which this check rejects along with a missing workout.
        if (!decodeOk || workout == null || name == null) {
            Log.e(TAG, "decodeSync initial pass FAILED");
            return null;
        }
        
        Log.d(TAG, "decodeSync initial pass OK");
        
        return new StdWorkoutFit(file, workout, sessionsRef, lapsRef, name, sampleCountRef.get());
    }
}
