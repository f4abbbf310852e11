package com.ralrevio.support.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux._247.Crux247DaySummary;
import com.ralrevio.crux._247.Crux247FitMerger;
import com.ralrevio.crux._247.Crux247Utils;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class Std247Utils extends Crux247Utils {

    private static final String TAG = "Std247Utils";

    /**
     * Create provisional Crux247DaySummary by merging:
     * <ul>
     * <li>Workout Fit Files for the day (if complete)</li>
     * <li>247 Fit Files for the day</li>
     * </ul>
     * 
     * @param dayCode day code local time
     * @param cloudId the cloud id to scan
     * @param dayMinSec - filter for samples at or after this day sec, -1 => no filter
     * @return {@link Crux247DaySummary} representing the day
     */
    @Nullable
    @WorkerThread
    public static Crux247DaySummary createProvisionalDaySummary(int dayCode, @NonNull CloudId cloudId, int dayMinSec) {
        long ts = TimePeriod.upTimeMs();

        Crux247FitMerger merger = new Crux247FitMerger(dayCode);
        int daySummaries = 0;

        // Both counts include only files the merger accepted. If neither source gives one, the
        // result is null.
        daySummaries += register247FitFilesToMerger(merger, dayCode, cloudId);
        daySummaries += registerWorkoutFitFilesToMerger(merger, dayCode, cloudId);

        if (daySummaries == 0) { // nothing to do
            Log.d(TAG, "createProvisionalDaySummary no files");
            return null;
        }

        // -1 means no lower bound on the day seconds.
        if (dayMinSec != -1) {
            merger.setMinDaySec(dayMinSec);
        }

        // A failed merge returns null, the same as having no files.
        if (!merger.merge()) {
            Log.e(TAG, "createProvisionalDaySummary merge FAILED");
            return null;
        }

        Crux247DaySummary cruxDaySummary = merger.cloneDaySummary();

        long timeTaken = TimePeriod.upTimeElapsedMs(ts);
        Log.v(TAG, "createProvisionalDaySummary took", timeTaken, "ms", daySummaries, "files");

        return cruxDaySummary;
    }

    /**
     * Return all of USER's 247 Fit Files for given DAY.
     * 
     * @param dayCode day code local time
     * @param cloudId USER's cloud id
     * @return never null
     */
    @NonNull
    @WorkerThread
    public static List<File> get247FitFiles(int dayCode, @NonNull CloudId cloudId) {

        File _247FitFolderUser = StdFileManager.get().get247FitFolderUser(cloudId);

        if (_247FitFolderUser == null) {
            Log.e(TAG, "get247FitFiles FS error");
            return new ArrayList<>();
        }

        return FileHelper.listFiles(_247FitFolderUser, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Keeps only .fit files whose name parses to the requested day code. Names that
                // fail to parse yield -1.
                return FileHelper.isFit(pathname) && dayCode == getDayCodeFrom247FitFile(pathname);
            }
        });
    }

    /**
     * Day code parsed from the 247 Fit File's name, -1 if it cannot be parsed.
     * 
     * @param f247Fit the 247 Fit File
     */
    public static int getDayCodeFrom247FitFile(@NonNull File f247Fit) {
        return getDayCodeStrFrom247FitFilename(f247Fit.getName());
    }

    public static int getDayCodeStrFrom247FitFilename(@NonNull String f247Fit) {
        // The day code is the number between the first "-" and the first ".", e.g. "x-123.fit"
        // gives 123.
        int idx = f247Fit.indexOf("-");
        if (idx == -1)
            return -1;

        // Number between the first "-" and the first "."

        int startIdx = idx + 1;
        if (startIdx > f247Fit.length())
            return -1;

        int endIdx = f247Fit.indexOf(".");
        if (endIdx == -1)
            return -1;

        String orderStr = f247Fit.substring(startIdx, endIdx);
        Integer order = Convert.toInt(orderStr);
        if (order == null)
            return -1;

        return order;
    }

    @NonNull
    @WorkerThread
    public static List<File> getOld247Files(@NonNull List<File> fit247Files) {
        return getOld247Files(fit247Files, null);
    }

    /**
     * Filter out 247 Fit Files that are old (more than 20 days ago) given the current day code.
     * 
     * @param fit247Files files to filter
     * @param dayCodeNow if null will look it up
     * @return never null
     */
    @NonNull
    @WorkerThread
    public static List<File> getOld247Files(@NonNull List<File> fit247Files, @Nullable Integer dayCodeNow) {
        List<File> old247Files = new ArrayList<>();

        if (dayCodeNow == null) {
            dayCodeNow = Crux247Utils.getDayCodeNow();
        }

        for (File f247Fit : fit247Files) {
            int dayCode = getDayCodeFrom247FitFile(f247Fit);

            if (dayCode == -1)
                continue;

            int daysAgo = dayCodeNow - dayCode;
            // Old means strictly more than 20 days: with today at 100, day 79 is old and day 80 is
            // kept. Unparseable names are never returned.
            if (daysAgo > 20) {
                old247Files.add(f247Fit);
            }
        }

        return old247Files;
    }

    /**
     * register all 247 FIT files for the day
     */
    private static int register247FitFilesToMerger(Crux247FitMerger merger, int dayCode, CloudId cloudId) {
        int nRegistered = 0;
        for (File file : get247FitFiles(dayCode, cloudId)) {
            // 247 files are registered with false and workout files with true.
            boolean result = merger.registerFitFile(file, false);
            Log.ve(TAG, result, "register247FitFilesToMerger registerFitFile", ToString.ok(result), file);
            if (result)
                ++nRegistered;
        }
        return nRegistered;
    }

    /**
     * Register all FIT files for completed workouts which overlap with the day
     */
    private static int registerWorkoutFitFilesToMerger(Crux247FitMerger merger, int dayCode, CloudId cloudId) {
        File fitFolder = StdFileManager.get().getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "registerWorkoutFitFilesToMerger FS error");
            return 0;
        }

        int nRegistered = 0;

        // Query wahoo fit files for the day

        long dayStartTimeMs = getTimeMsFromDayCode(dayCode);
        // The query window is one day from the start of the given day.
        long dayEndTimeMs = dayStartTimeMs + TimePeriod.fromDays(1).asMs();
        List<StdPeriodDao> workouts = StdPeriodDao.queryWorkoutsBetween(cloudId, dayStartTimeMs, dayEndTimeMs, false);

        StdWorkoutTransferStateManager stateManager = StdWorkoutTransferStateManager.get();

        for (StdPeriodDao workout : workouts) {
            StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, workout);

            if (stdFitFile == null) {
                Log.w(TAG, "createProvisionalDaySummary no stdFitFile", workout);
                continue;
            }

            File wahooFitFile = stdFitFile.getFile();
            if (!wahooFitFile.isFile()) {
                Log.w(TAG, "createProvisionalDaySummary no file", wahooFitFile);
                continue;
            }

            // Merge workout fit file if workout is complete

            if (!stateManager.isComplete(workout.getStdWorkoutId())) {
                Log.d(TAG, "createProvisionalDaySummary skipping incomplete workout", workout);
                continue;
            }

            {
                // Reached only when the workout has a FIT file on disk and is complete.
                boolean result = merger.registerFitFile(wahooFitFile, true);
                Log.ve(TAG, result, "createProvisionalDaySummary registerFitFile", ToString.ok(result), wahooFitFile);
                if (result)
                    ++nRegistered;
            }
        }

        return nRegistered;
    }

}
