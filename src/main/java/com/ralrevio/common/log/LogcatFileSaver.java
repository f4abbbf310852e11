/*
 * Captures the device log into a file by running the logcat command in a child process, with at
 * most one capture active, held in sData. start writes to a timestamped file in the temporary
 * folder and starts the poller; each poll rolls the capture over through restart once the file
 * passes maxMb. stop ends the process, moves the file to the complete folder and hands it to the
 * listener with the tags gathered meanwhile. Shared state is read and changed under the class
 * lock.
 */
package com.ralrevio.common.log;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.threading.Poller;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Writes logcat to a log file
 */
public class LogcatFileSaver {
    private static final String TAG = "LogcatFileSaver";

    //-------------------------------------------------------------------------------------------

    public interface LogcatFileSaverListener {
        /**
         * Called from stop while the class lock is held, with the moved file, the name prefix, the
         * capture start time and the tag set.
         */
        void onLogFileComplete(File logFile, String logPrefix, TimeInstant logTime, Set<String> tags);
    }

    private static LogcatFileSaverListener sLogcatFileSaverListener = null;

    public static synchronized void setLogcatFileSaverListener(LogcatFileSaverListener l) {
        sLogcatFileSaverListener = l;
    }

    //-------------------------------------------------------------------------------------------

    private static Data sData = null;

    /**
     * Everything about the running capture, replaced as a whole by start and cleared by stop;
     * sData is non-null exactly while a capture runs.
     */
    private static class Data {
        final TimeInstant startTime;
        final File tmpLogFolder;
        final File completeLogFolder;
        final String prefix;
        final int maxMb;
        final Process process;
        final File logFile;
        /**
         * Duplicates are ignored, so addTag returns false for a tag already present.
         */
        final CopyOnWriteArraySet<String> tags;

        Data(TimeInstant startTime, File tmpLogFolder, File completeLogFolder, String prefix, int maxMb,
             Process process, File logFile, CopyOnWriteArraySet<String> tags) {
            this.startTime = startTime;
            this.tmpLogFolder = tmpLogFolder;
            this.completeLogFolder = completeLogFolder;
            this.prefix = prefix;
            this.maxMb = maxMb;
            this.process = process;
            this.logFile = logFile;
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "Data [tmpLogFolder=" + tmpLogFolder + " completeLogFolder=" + completeLogFolder + " prefix=" + prefix + " maxMb=" + maxMb + " file=" + logFile + "]";
        }
    }

    private static final Poller sPoller60sec = new Poller(60000, TAG) {
        @Override
        protected void onPoll() {
            synchronized (LogcatFileSaver.class) {
                if (sData == null) {
                    Log.e(TAG, "onPoll unexpected poll while no data");
                    sPoller60sec.stop();

                } else if (!sData.logFile.isFile()) {
                    Log.e(TAG, "onPoll file gone, stopping", sData.logFile);
                    stop();

                } else {
                    // Size in units of 1,000,000 bytes: with maxMb 5, a file of 5,200,000 bytes
                    // gives 5.2 and rolls over; with maxMb 0, any non-empty file rolls over on the
                    // next poll.
                    final double len = sData.logFile.length() / 1000000.0;
                    if (len > sData.maxMb) {
                        Log.d(TAG, "onPoll maxFileSize reached, rollover log");
                        // restart runs while this thread holds the class lock; Java monitors are
                        // reentrant, so the nested stop and start can take it again. A null type
                        // keeps the current name prefix.
                        LogcatFileSaver.restart(null);

                    } else {
                        Log.d(TAG, "onPoll " + len, "of", sData.maxMb, "mb");
                    }

                }
            }
        }
    };

    //-------------------------------------------------------------------------------------------

    /**
     * @return the current log file name, or null when stopped
     */
    public static String getLogFileName() {
        synchronized (LogcatFileSaver.class) {
            final Data data = sData;
            return (data == null) ? null : sData.logFile.getName();
        }
    }

    public static boolean start(File tmpLogFolder, File completeLogFolder, String logPrefixApp, String logPrefixType, int maxMb) {
        // Zero passes this check; only negative values are rejected.
        if (maxMb < 0) {
            throw new IllegalArgumentException("maxMb must be positive");
        }
        if (!tmpLogFolder.isDirectory()) {
            Log.e(TAG, "start no tmpLogFolder", tmpLogFolder);
            return false;
        }
        if (!completeLogFolder.isDirectory()) {
            Log.e(TAG, "start no completeLogFolder", completeLogFolder);
            return false;
        }
        if (logPrefixApp == null) {
            Log.e(TAG, "start logPrefixApp is null");
            return false;
        }

        synchronized (LogcatFileSaver.class) {
            // These prefixes are stored before the running check, so even a refused start changes
            // what a later restart uses.
            sLogPrefixApp = logPrefixApp;
            sLogPrefixTag = logPrefixType;
            // A null or empty type leaves just the app prefix; otherwise app "myapp" and type
            // "crash" give "myapp.crash", to which the file name adds the date-time stamp.
            final String logPrefix = (logPrefixType == null || logPrefixType.isEmpty()) ? logPrefixApp : logPrefixApp + "." + logPrefixType;
            if (sData != null) {
                Log.d(TAG, "start already running");
                return false;

            } else {
                final TimeInstant now = TimeInstant.now();
                final String format = "yyyyMMdd.HHmmss";
                final String timestamp = now.format(format);
                final String filename = logPrefix + "." + timestamp + ".txt";
                final File file = new File(tmpLogFolder, filename);
                try {
                    final Runtime runtime = Runtime.getRuntime();
                    // The threadtime format puts the time and the process and thread ids on each
                    // line, and -f makes logcat write straight to the file.
                    final String cmd = "logcat -v threadtime -f " + file.getAbsolutePath() + " skia:S"; // everything except skia
                    Log.d(TAG, "start cmd=", cmd);
                    final Process process = runtime.exec(cmd);
                    if (process == null) {
                        Log.e(TAG, "start Runtime.getRuntime().exec() returned null");
                        return false;

                    } else {
                        final CopyOnWriteArraySet<String> tags = new CopyOnWriteArraySet<>();
                        // sData is set only after the process has started, so a failed exec leaves
                        // the saver stopped.
                        sData = new Data(now, tmpLogFolder, completeLogFolder, logPrefix, maxMb, process, file, tags);
                        sPoller60sec.restart();
                        Log.d(TAG, "start", file);
                        return true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "start IOException", e);
                    return false;
                }
            }
        }
    }

    public static boolean addTag(String tag) {
        synchronized (LogcatFileSaver.class) {
            // Tags are only accepted while a capture runs; they go to the set that stop later
            // hands to the listener.
            if (sData != null) {
                Log.d(TAG, "addTag", tag);
                return sData.tags.add(tag);

            } else {
                Log.e(TAG, "addTag stopped");
                return false;
            }

        }
    }

    public static void stop() {
        synchronized (LogcatFileSaver.class) {
            if (sData == null) {
                Log.d(TAG, "stop already stopped");

            } else {
                // Copied to locals because sData is cleared before the move and the listener call.
                final File tmpFile = sData.logFile;
                if (!sData.completeLogFolder.exists()) {
                    if (!sData.completeLogFolder.mkdirs()) {
                        Log.d(TAG, "stop completeLogFolder does not exist and mkdirs FAILED");
                    }
                }
                final File completeFile = new File(sData.completeLogFolder, tmpFile.getName());
                final String prefix = sData.prefix;
                final TimeInstant startTime = sData.startTime;
                final CopyOnWriteArraySet<String> tags = sData.tags;

                // The logcat process is ended before the file is moved, so it is no longer writing
                // to it.
                sData.process.destroy();
                sData = null;
                sPoller60sec.stop();

                // The file keeps its name in the complete folder; a mkdirs failure above is only
                // logged, and the move is still attempted.
                FileHelper.move(tmpFile, completeFile);

                if (sLogcatFileSaverListener != null) {
                    sLogcatFileSaverListener.onLogFileComplete(completeFile, prefix, startTime, tags);
                }
                Log.d(TAG, "stop");
            }
        }
    }

    //-------------------------------------------------------------------------------------------
    // Logcat save file rollover

    public static boolean restart(String logPrefixType) {
        // Only the folders and maxMb are taken from this snapshot; the prefixes are re-read after
        // stop.
        final Data data;
        synchronized (LogcatFileSaver.class) {
            data = sData;
        }
        if (data == null) {
            Log.e(TAG, "restart cannot restart when stopped");
            return false;
        }

        stop();

        final String logPrefixApp;
        final String logPrefixTag;
        synchronized (LogcatFileSaver.class) {
            // A null type keeps the previous one, which is how the poller's rollover keeps the
            // same name prefix.
            if (logPrefixType != null) {
                sLogPrefixTag = logPrefixType;
            }
            logPrefixApp = sLogPrefixApp;
            logPrefixTag = sLogPrefixTag;
        }

        try {
            final Runtime runtime = Runtime.getRuntime();
            if (runtime != null) {
                // waitFor blocks until the clear finishes, and the finally closes all three
                // process streams and destroys the process even when waiting throws.
                final Process clearProcess = runtime.exec("logcat -c"); // Clears the logcat buffer
                try {
                    clearProcess.waitFor();
                } finally {
                    clearProcess.getInputStream().close();
                    clearProcess.getErrorStream().close();
                    clearProcess.getOutputStream().close();
                    clearProcess.destroy();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "restart IOException", e);
            e.printStackTrace();
        }

        // Reuses the old folders and size limit; the new file gets a fresh timestamp, and the
        // result is whatever start returns.
        return start(data.tmpLogFolder, data.completeLogFolder, logPrefixApp, logPrefixTag, data.maxMb);
    }

    /**
     * Prefixes of the latest start, kept past stop so restart can rebuild the file name.
     */
    private static String sLogPrefixApp = null;
    private static String sLogPrefixTag = null;

}
