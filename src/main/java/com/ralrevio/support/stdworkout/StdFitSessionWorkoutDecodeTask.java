/*
 * Decodes a FIT session file on a background AsyncTask and reports the outcome through subclass
 * hooks. The constructor builds the task, and execute() starts it. In the background, a
 * StdFitSessionWorkoutDecoder is run. Its completion callback stores the workout, which
 * onBackground returns, and its progress callbacks are passed on to onImportProgress. When the
 * task ends, the workout, or null if none was reported, goes to onImportComplete.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.support.cloud.CloudId;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public abstract class StdFitSessionWorkoutDecodeTask {

    private static final String TAG = "StdFitSessionWorkoutDecodeTask";

    private final AsyncTask<Void, Integer, StdSessionWorkout> mTask;

    /**
     * @param cloudId         the id of the session
     * @param fitFile         the fit file
     */
    public StdFitSessionWorkoutDecodeTask(String taskName,
                                          final StdSessionWorkout.Parent parent,
                                          final CloudId cloudId,
                                          final File fitFile,
                                          final File fitFileOutdir) {

        mTask = new AsyncTask<Void, Integer, StdSessionWorkout>(taskName, TAG) {
            @Override
            protected StdSessionWorkout onBackground(Void[] params) {

                // The decoder hands back its result through a callback rather than a return value,
                // so the result is held here; get() below sees a workout only if onDecodeComplete
                // stored it before decode() returned.
                final AtomicReference<StdSessionWorkout> stdSessionWorkoutHolder = new AtomicReference<>(null);

                final StdFitSessionWorkoutDecoder stdFitSessionDecoder = new StdFitSessionWorkoutDecoder(
                        parent,
                        cloudId,
                        fitFile,
                        0,
                        fitFileOutdir,
                        false,
                        true) {
                    @Override
                    protected void onDecodeComplete(StdSessionWorkout stdSessionWorkout) {
                        stdSessionWorkoutHolder.set(stdSessionWorkout);
                    }

                    @Override
                    protected void onProgressPercent(int percent) {
                        // publishProgress routes each percent to onProgressUpdate below, which
                        // forwards it to onImportProgress.
                        publishProgress(percent);
                    }
                };

                stdFitSessionDecoder.decode();

                return stdSessionWorkoutHolder.get();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Only the first value is read, since publishProgress is always called with a
                // single percent.
                int percentProgress = progress[0];
                onImportProgress(percentProgress);
            }

            @Override
            protected void onComplete(StdSessionWorkout stdSessionWorkout, boolean isCancelled) {
                // isCancelled is not checked, so onImportComplete runs for a cancelled task too.
                onImportComplete(stdSessionWorkout);
            }
        };
    }

    public void execute() {
        mTask.start();
    }

    /**
     * Called when decoding has finished; the workout may be null.
     */
    protected abstract void onImportComplete(StdSessionWorkout stdSessionWorkout);

    /**
     * Called with the decode progress in percent.
     */
    protected void onImportProgress(int percentComplete) {
        // NOP, override to handle updates
    }
}
