/*
 * Runs a background thread that, about every two seconds, writes a small FIT snapshot of the
 * workout's latest session and lap into a folder. start() launches the thread once, and stop()
 * sets a flag that the loop checks at the top of each pass. Each pass encodes into a ".tmp" file
 * and renames it to the final ".fit" name only after a complete write, so finished names never
 * hold partial data. Across passes the thread keeps a file-id counter and the last workout type it
 * wrote, so a sport message appears only when that type changes.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.SportMesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;

import java.io.File;

public class StdFitDeltaBuilderLive {

    private static final String TAG = "StdFitDeltaBuilderLive";

    private final StdSessionWorkout mWorkout;

    private final File mFitDeltaFolder;

    /**
     * Holds the stop flag; stop() writes it and the worker reads it only while holding this
     * object's monitor, so the worker sees the change.
     */
    private static class MustLock {
        boolean stopThread;
    }

    private final MustLock lock = new MustLock();

    public StdFitDeltaBuilderLive(StdSessionWorkout workout, File fitDeltaFolder) {
        mWorkout = workout;
        mFitDeltaFolder = fitDeltaFolder;
    }

    /**
     * Thread.start throws IllegalThreadStateException if called a second time, so one builder runs
     * at most once.
     */
    public void start() {
        Log.d(TAG, "start");
        mThread.start();
    }

    /**
     * The interrupt cuts the sleep short, but the pass still completes before the loop sees the
     * flag, so one more delta may be written after stop().
     */
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (lock) {
            lock.stopThread = true;
        }
        mThread.interrupt();
    }

    private final Thread mThread = new Thread("StdFitDeltaBuilderLive") {

        @Override
        public void run() {
            Log.d(TAG, "run thread started");
            long fitFileId = 0;
            Integer cruxWorkoutType = null;

            while (true) {
                synchronized (lock) {
                    if (lock.stopThread)
                        break;
                }

                try {
                    // Paces the passes; an interrupt only ends this wait early.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }

                final int sessionCount = mWorkout.getSessionCount();
                final StdPeriod session = mWorkout.getSession(sessionCount - 1);

                final int lapCount = mWorkout.getWorkoutLapCount();
                final StdPeriod lap = mWorkout.getLap(lapCount - 1);


                // The folder is checked on every pass; on failure the pass is skipped and retried
                // after the next sleep.
                if (!mFitDeltaFolder.exists()) {
                    if (!mFitDeltaFolder.mkdirs()) {
                        Log.e(TAG, "run mkdirs FAILED", mFitDeltaFolder);
                        continue;
                    }
                }
                if (!mFitDeltaFolder.isDirectory()) {
                    Log.e(TAG, "run not a folder", mFitDeltaFolder);
                    continue;
                }

                final StdWorkoutId stdWorkoutId = mWorkout.getStdWorkoutId();
                final long timeMs = TimeInstant.nowMs();
                // With app token "Foo", workout number 3 and timeMs 1000, the name is
                // "Foo-3-1000.fit".
                final String filename = stdWorkoutId.getAppToken() + "-"
                        + stdWorkoutId.getWorkoutNum() + "-" + timeMs + ".fit";

                // Stale files with the same names are deleted first so the encoder and the rename
                // start clean.
                final File fitFileTmp = new File(mFitDeltaFolder, filename + ".tmp");

                if (fitFileTmp.exists()) {
                    if (!fitFileTmp.delete()) {
                        Log.e(TAG, "run delete FAILED", fitFileTmp);
                        continue;
                    }
                }

                final File fitFileOut = new File(mFitDeltaFolder, filename);

                if (fitFileOut.exists()) {
                    if (!fitFileOut.delete()) {
                        Log.e(TAG, "run delete FAILED", fitFileOut);
                        continue;
                    }
                }

                final SportMesg sportMesg;
                final Integer newCruxWorkoutType = session.getCruxWorkoutType();
                // True on the first pass because the stored type starts as null, and on every pass
                // while the session reports null.
                if (cruxWorkoutType == null || !cruxWorkoutType.equals(newCruxWorkoutType)) {
                    Log.d(TAG, "run CruxWorkoutType changed from", cruxWorkoutType, "to",
                            newCruxWorkoutType);
                    cruxWorkoutType = newCruxWorkoutType;

                    sportMesg = StdFitUtils.encodeSportMesg(cruxWorkoutType);
                } else {
                    sportMesg = null;
                }

                FileEncoder delta = null;
                boolean failed = false;

                try {
                    delta = new FileEncoder(fitFileTmp, Fit.ProtocolVersion.V1_0);

                    // Post-increment gives the first file id 0, the next 1, and so on for the
                    // thread's lifetime.
                    delta.write(StdFitUtils.encodeFileIdMesg(TimeInstant.nowMs(), 0, fitFileId++));

                    // The record uses the same timeMs as the filename, so each name matches its
                    // contents.
                    delta.write(StdFitUtils.encodeRecordMesg(timeMs, session, true));

                    if (sportMesg != null)
                        delta.write(sportMesg);

                    delta.write(StdFitUtils.encodeLapMesg(lap));
                    delta.write(StdFitUtils.encodeSessionMesg(session));

                    delta.close();

                    Log.v(TAG, "run delta written", fitFileTmp, fitFileTmp.length());

                } catch (Exception e) {
                    Log.e(TAG, "run Exception", e);
                    e.printStackTrace();
                    failed = true;
                } finally {
                    // Closes the encoder again if an exception left it open; any error from that
                    // close is ignored.
                    if (delta != null)
                        try {
                            delta.close();
                        } catch (Exception e) {
                        }
                }

                // An incomplete file from a failed pass is removed, not published.
                if (failed) {
                    FileHelper.deleteFile(fitFileTmp);
                    continue;
                }

                // renameTo's result is only logged; if it fails, the ".tmp" file stays behind and
                // the next pass uses a new timestamped name.
                if (fitFileTmp.isFile()) {
                    final boolean success = fitFileTmp.renameTo(fitFileOut);
                    Log.ve(TAG, success, "run renameTo", ToString.ok(success));
                }
            }

            Log.d(TAG, "run thread stopped");
        }
    };

}
