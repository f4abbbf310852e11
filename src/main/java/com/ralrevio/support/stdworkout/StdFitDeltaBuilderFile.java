/*
 * Decodes a workout FIT file on a background thread, then repeatedly writes the records decoded
 * since the last pass into a new delta FIT file in the delta folder. A pass runs every 2 seconds,
 * or earlier when resume() or stop() interrupts the sleep. Each delta holds a file id message,
 * then the records not older than the last written time, then sport, lap and session messages.
 * Those are the decoded ones, or a lap and session calculated from the decoder's current state.
 * The last written time is kept in Prefs per workout. A file is written as .fit.tmp and renamed to
 * .fit only when the pass succeeds. start() must be called once, before resume() or stop() have
 * any effect.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.garmin.fit.CruxFitMesgs;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SportMesg;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;

import java.io.File;

/**
 * Decodes a std workout FIT file. <br>
 * When resumed, builds a new file containing only the new data (a FIT delta file).
 */
public class StdFitDeltaBuilderFile {

    private static final String TAG = "StdFitDeltaBuilderFile";

    private final StdWorkoutId mStdWorkoutId;

    private final File mFitFile;

    private final File mFitDeltaFolder;

    private final Prefs mPrefs;

    private final StdFitWorkoutDecoder mStdFitWorkoutDecoder;

    /**
     * Filled by the decoder callbacks during decode() and resume() on the builder thread, and
     * emptied at the end of every pass.
     */
    private final Array<ICruxFitRecordMesg> mRecordMesgs = new Array<>();

    /**
     * The three message fields hold the latest real messages from the decoder; they stay null
     * until decoded and are reset after being written, so each one goes into a single delta.
     */
    private ICruxFitSessionMesg mSessionMesg;

    private ICruxFitLapMesg mLapMesg;

    private ICruxFitSportMesg mSportMesg;

    public StdFitDeltaBuilderFile(Context context, StdWorkoutId stdWorkoutId,
            File fitFile, File fitDeltaFolder) {
        mStdWorkoutId = stdWorkoutId;
        mFitFile = fitFile;
        mFitDeltaFolder = fitDeltaFolder;

        mPrefs = new Prefs(context, TAG);

        // The decoder callbacks run on whichever thread calls decode() or resume(), here always
        // mThread, so these fields are only touched by that thread.
        mStdFitWorkoutDecoder = new StdFitWorkoutDecoder(mFitFile, true) {

            @Override
            protected void onLapMesg(ICruxFitLapMesg lapMesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onLapMesg");
                super.onLapMesg(lapMesg);
                mLapMesg = lapMesg;
            }

            @Override
            protected void onRecordMesg(ICruxFitRecordMesg recordMesg, boolean forUs) {
                super.onRecordMesg(recordMesg, forUs);
                mRecordMesgs.add(recordMesg);
            }

            @Override
            protected void onSportMesg(ICruxFitSportMesg sportMesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onSportMesg", sportMesg);
                super.onSportMesg(sportMesg);
                mSportMesg = sportMesg;
            }

            @Override
            protected void onSessionMesg(ICruxFitSessionMesg sessionMesg) {
                Log.d(TAG, "<< StdFitWorkoutDecoder onSessionMesg");
                super.onSessionMesg(sessionMesg);
                mSessionMesg = sessionMesg;
            }

        };
    }

    public File getFitFile() {
        return mFitFile;
    }

    /**
     * Resumes writing records to a new file.
     */
    public void resume() {
        Log.d(TAG, "resume");
        // The interrupt cuts the 2 s sleep short so a pass runs at once; if the thread is not
        // sleeping, the pending interrupt makes its next sleep end immediately.
        mThread.interrupt();
    }

    /**
     * Starts the file generation thread.
     */
    public void start() {
        Log.d(TAG, "start");
        mThread.start();
    }

    /**
     * Stops the file generation thread.
     */
    public void stop() {
        Log.d(TAG, "stop");
        synchronized (ML) {
            // The flag is set under ML, the same lock the loop reads it under, and the interrupt
            // then wakes the sleep so the loop exits after at most one more pass.
            ML.stopThread = true;
        }
        mThread.interrupt();
    }

    //
    // Thread
    //

    private static class MustLock {
        /**
         * Guarded by ML; written by stop() and read at the top of each loop pass.
         */
        boolean stopThread;
    }

    private final MustLock ML = new MustLock();

    private final Thread mThread = new Thread(TAG) {

        @Override
        public void run() {
            Log.d(TAG, "run thread started");

            // The first full decode fills mRecordMesgs and the message fields, and these go into
            // the first delta.
            mStdFitWorkoutDecoder.decode();

            final String appToken = mStdWorkoutId.getAppToken();
            final int workoutNum = mStdWorkoutId.getWorkoutNum();

            // One key per workout, e.g. token "abc" and workout 3 give "lastTimeMs-abc:3", so
            // builders for different workouts keep separate progress.
            final String key = "lastTimeMs-" + appToken + ":" + workoutNum;

            // Passed to each file id message and increased once per delta file, counting from 0
            // for each builder.
            long idx = 0;

            while (true) {
                synchronized (ML) {
                    if (ML.stopThread) {
                        break; // Exit loop
                    }
                }
                try {
                    // An interrupt only shortens the wait; stopping is decided by the flag check
                    // at the top of the loop.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                if (!mFitDeltaFolder.exists() && !mFitDeltaFolder.mkdirs()) {
                    Log.e(TAG, "run mkdirs FAILED", mFitDeltaFolder);
                    continue;
                }
                if (!mFitDeltaFolder.isDirectory()) {
                    Log.e(TAG, "run not a folder", mFitDeltaFolder);
                    continue;
                }

                // The current time in the name gives each delta its own name, e.g. "abc-3-1700"
                // plus ".fit.tmp".
                final String nameWithoutExt = appToken + "-" + workoutNum + "-" + TimeInstant.nowMs();
                final File fileTmp = new File(mFitDeltaFolder, nameWithoutExt + ".fit.tmp");

                if (fileTmp.exists() && !fileTmp.delete()) { // Delete before starting new file
                    Log.e(TAG, "run delete FAILED", fileTmp);
                    continue;
                }

                // Appends to mRecordMesgs whatever the decoder has read since its last decode or
                // resume.
                mStdFitWorkoutDecoder.resume(); // Will append new data to recordMesgs

                if (mRecordMesgs.isEmpty()) { // Nothing new
                    continue;
                }

                Log.d(TAG, "run resume yielded", mRecordMesgs.size(), "records");

                FileEncoder fe = null;
                boolean failed = false;

                try {
                    long lastTimeMs = mPrefs.getLong(key, 0);

                    int skipped = 0;

                    for (ICruxFitRecordMesg recordMesg : mRecordMesgs) {
                        final long timeMs = recordMesg.getTimeMs();
                        // Only records strictly older than lastTimeMs are skipped, e.g. with
                        // lastTimeMs 1000, records at 900, 1000 and 1100 write 1000 and 1100 and
                        // leave lastTimeMs at 1100.
                        if (timeMs < lastTimeMs) {
                            skipped++;
                        } else {
                            // The encoder and file are made only when the first record is kept, so
                            // a pass where every record is skipped creates no file and nothing is
                            // renamed.
                            if (fe == null) {
                                fe = new FileEncoder(fileTmp, Fit.ProtocolVersion.V1_0);
                                final long uid = TimeInstant.nowMs();
                                final int pid = 0;

                                fe.write(StdFitUtils.encodeFileIdMesg(uid, pid, idx++));
                            }

                            recordMesg.clearDeveloperFields();
                            fe.write((Mesg) recordMesg);
                            lastTimeMs = timeMs;
                        }
                    }

                    if (skipped > 0) {
                        Log.d(TAG, "run", skipped, "record messages already processed");
                    }

                    // Sport, lap and session messages go after all the records, and only into a
                    // file that already has records.
                    if (fe != null) { // write any real session, lap & sport messages at the end of the file
                        if (mSportMesg != null) {
                            // A sport message that is not a SportMesg is reported through the
                            // assert and not written.
                            if (mSportMesg instanceof SportMesg) {
                                Mesg mesg = (Mesg) mSportMesg;
                                CruxFitMesgs.clearDeveloperFields(mesg);
                                fe.write(mesg);
                            } else {
                                Log.assert_("Unexpected mSportMesg");
                            }
                        }

                        if (mLapMesg != null) {
                            Log.d(TAG, "run writing real lap");
                            Mesg mesg = (Mesg) mLapMesg;
                            CruxFitMesgs.clearDeveloperFields(mesg);
                            fe.write(mesg);
                        }

                        if (mSessionMesg != null) {
                            Log.d(TAG, "run writing real session");
                            Mesg mesg = (Mesg) mSessionMesg;
                            CruxFitMesgs.clearDeveloperFields(mesg);
                            fe.write(mesg);
                        }

                        final StdPeriodGen stdWorkout = mStdFitWorkoutDecoder.getWorkout();

                        if (stdWorkout != null) {
                            final int numLaps = mStdFitWorkoutDecoder.getLapCountInWorkout();

                            // With no real lap message, the decoder's last lap is encoded instead,
                            // so an ongoing workout still gets a lap summary in each delta.
                            if (mLapMesg == null) { // workout ongoing
                                final StdPeriod stdLap = mStdFitWorkoutDecoder.getLap(numLaps - 1);
                                if (stdLap != null) {
                                    final LapMesg calcdLapMesg = StdFitUtils.encodeLapMesg(stdLap);
                                    CruxFitMesgs.clearDeveloperFields(calcdLapMesg);
                                    fe.write(calcdLapMesg);
                                }
                            }

                            // In the same way, an ongoing workout gets a session summary
                            // calculated from the decoder's workout.
                            if (mSessionMesg == null) { // workout ongoing
                                final SessionMesg calcdSessionMesg = StdFitUtils.encodeSessionMesg(stdWorkout);
                                CruxFitMesgs.clearDeveloperFields(calcdSessionMesg);
                                fe.write(calcdSessionMesg);
                            }
                        }

                        // No longer need real messages if written at end of file
                        mLapMesg = null;
                        mSessionMesg = null;
                        mSportMesg = null;

                        // Close the file
                        fe.close();
                    }

                    // Saved once the delta is complete, so a new builder for the same workout skips
                    // records already sent but not those of a failed pass. If nothing was written,
                    // the value is unchanged.
                    mPrefs.putLong(key, lastTimeMs);

                    Log.d(TAG, "run delta written", fileTmp, fileTmp.length());
                } catch (Exception e) {
                    Log.e(TAG, "run Exception", e);
                    e.printStackTrace();
                    failed = true;
                } finally { // Always close the file, even on exception
                    if (fe != null) {
                        try {
                            fe.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // An incomplete file from a failed pass is removed, not published.
                if (failed) {
                    FileHelper.deleteFile(fileTmp);
                }
                // A pass that wrote no records leaves no temp file, so isFile() is false and
                // nothing is renamed.
                if (!failed && fileTmp.isFile()) {
                    final File newFile = new File(mFitDeltaFolder, nameWithoutExt + ".fit");
                    // Any old file with the target name is removed first, because File.renameTo
                    // does not reliably replace an existing file.
                    if (newFile.exists()) {
                        if (!newFile.delete()) {
                            Log.w(TAG, "run delete FAILED", newFile);
                        }
                    }
                    final boolean ok = fileTmp.renameTo(newFile);
                    Log.ve(TAG, ok, "run renameTo", ToString.ok(ok));
                }
                // Cleared after every pass, failed or not, so the next pass holds only what the
                // next resume() adds.
                mRecordMesgs.clear();
            }

            // The decoder is closed only after the loop has ended, once stop() has set the flag.
            mStdFitWorkoutDecoder.close();

            Log.d(TAG, "run thread stopped");
        }
    };
}
