/*
 * Describes a workout FIT file whose name encodes a GMT start time ("yyyy-MM-dd-HHmmss"), an app
 * token, a workout number and a trailing counter, all separated by dashes. One constructor builds
 * the path from those values through createFitFile. The factory methods parse an existing name
 * instead and return null when it does not match the pattern. The static query methods list a
 * folder, parse each entry and filter by token, number and start-time range, and the queryFirst
 * variants pick one result. Backup, move, header fixing and validation then act on the stored
 * file, and equality depends on that file path alone.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.fit.CruxFitTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents a FIT file.
 */
public class StdFitFile implements JsonWriter.IJsonWriter {

    /**
     * Signals a filename that does not match the pattern; the public factories turn it into a null
     * result.
     */
    private static class NotAFitFilenameException extends Exception {
        NotAFitFilenameException(String msg) {
            super(msg);
        }
    }

    private static final String TAG = "StdFitFile";

    /**
     * One shared formatter fixed to GMT; every use locks on it because SimpleDateFormat keeps
     * mutable state between calls.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HHmmss",
            Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final String mAppToken;

    private final int mWorkoutNum;

    private final TimeInstant mStartTime;

    private final File mFile;

    /**
     * Dashes are rejected because they separate the name fields, and a negative workout number is
     * rejected because query treats negatives as "any".
     */
    public StdFitFile(File folder, String appToken, int workoutNum, TimeInstant time) {
        if (appToken.isEmpty())
            throw new IllegalArgumentException("appToken can't be empty");

        if (appToken.contains("-"))
            throw new IllegalArgumentException("appToken can't contain dashes '" + appToken + "'");

        if (workoutNum < 0)
            throw new IllegalArgumentException("invalid workoutNum " + workoutNum);

        mAppToken = appToken;
        mWorkoutNum = workoutNum;
        mStartTime = time;
        mFile = createFitFile(folder, time.asMs(), appToken, workoutNum);
    }

    /**
     * Fields come from the name of file, but the stored path is modFile, so later file operations
     * act on modFile.
     */
    private StdFitFile(File file, File modFile) throws NotAFitFilenameException {
        // E.g. '2014-08-19-093536-Foo_bar-0-1.fit'

        final String filename = file.getName();

        if (!filename.endsWith(".fit")) {
            throw new NotAFitFilenameException("Incorrect extension " + file);
        }

        final String truncFilename = filename.replaceAll("\\.fit$", "");

        final String[] parts = truncFilename.split("-"); // 'yyyy-MM-dd-HHmmss'

        // The four date fields, token, number and counter give seven parts, e.g.
        // "2014-08-19-093536-Foo_bar-0-1.fit" splits into
        // ["2014","08","19","093536","Foo_bar","0","1"].
        if (parts.length != 7) { // e.g. ["2015", "10", "24", "003212", "MyWorkout", "0", "0"]
            throw new NotAFitFilenameException("Incorrect '-' count " + file);
        }

        // Rejoins the four date fields into the form DATE_FORMAT expects, e.g.
        // "2014-08-19-093536".
        final String stringStartTime = parts[0] + "-" + parts[1] + "-" + parts[2] + "-" + parts[3];

        final TimeInstant startTime;
        synchronized (DATE_FORMAT) {
            startTime = TimeInstant.fromString(DATE_FORMAT, stringStartTime);
            if (startTime == null) {
                throw new NotAFitFilenameException("Incorrect start time " + file);
            }
        }

        // Underscores in the name become spaces in the token, so "Foo_bar" yields "Foo bar".
        final String appToken = parts[4].replace("_", " ");

        final int workoutNum;
        try {
            workoutNum = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromFile invalid workoutNum", parts[5]);
            throw new NotAFitFilenameException("Incorrect workoutNum " + file);
        }

        // We could have validated part[6]

        mAppToken = appToken;
        mWorkoutNum = workoutNum;
        mStartTime = startTime;
        mFile = modFile;
    }

    /**
     * Same parsing as the two-file constructor, but the parsed file itself is kept as the path.
     */
    private StdFitFile(File file) throws NotAFitFilenameException {
        // E.g. '2014-08-19-093536-Foo_bar-0-1.fit'

        final String filename = file.getName();

        if (!filename.endsWith(".fit")) {
            throw new NotAFitFilenameException("Incorrect extension " + file);
        }

        final String truncFilename = filename.replaceAll("\\.fit$", "");

        final String[] parts = truncFilename.split("-"); // 'yyyy-MM-dd-HHmmss'

        if (parts.length != 7) { // e.g. ["2015", "10", "24", "003212", "MyWorkout", "0", "0"]
            throw new NotAFitFilenameException("Incorrect '-' count " + file);
        }

        final String stringStartTime = parts[0] + "-" + parts[1] + "-" + parts[2] + "-" + parts[3];

        final TimeInstant startTime;
        synchronized (DATE_FORMAT) {
            startTime = TimeInstant.fromString(DATE_FORMAT, stringStartTime);
            if (startTime == null) {
                throw new NotAFitFilenameException("Incorrect start time " + file);
            }
        }

        final String appToken = parts[4].replace("_", " ");

        final int workoutNum;
        try {
            workoutNum = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromFile invalid workoutNum", parts[5]);
            throw new NotAFitFilenameException("Incorrect workoutNum " + file);
        }

        // We could have validated part[6]

        mAppToken = appToken;
        mWorkoutNum = workoutNum;
        mStartTime = startTime;
        mFile = file;
    }

    /**
     * If the fit file has not been backed up then the file is copied to a backup folder
     * 
     * @return the result of the copy, or SUCCESS if it was already backed up
     */
    public FileHelper.Result checkBackup(File thisBackupFolder) {
        // A match needs only the same token and number, so a backup with a different start time
        // still counts as done.
        final StdFitFile backupFitFile = queryBackupFile(thisBackupFolder);

        if (backupFitFile != null && backupFitFile.getFile().isFile()) {
            // It has already been backed up
            Log.v(TAG, "checkBackup already backed up", this);
            return FileHelper.Result.SUCCESS;
        }

        // The backup keeps this file's own name inside the backup folder.
        final File backupFile = new File(thisBackupFolder, mFile.getName());

        final FileHelper.Result result = FileHelper.copy(mFile, backupFile);

        Log.ve(TAG, result.success(), "checkBackup", result, backupFile);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || !getClass().equals(o.getClass()))
            return false;

        final StdFitFile other = (StdFitFile) o;

        // Only the path is compared, consistent with hashCode below.
        if (!mFile.equals(other.mFile))
            return false;

        return true;
    }

    public boolean fixHeader() {
        return StdFitUtils.fixHeader(mFile);
    }

    public String getAppToken() {
        return mAppToken;
    }

    public File getFile() {
        return mFile;
    }

    public String getName() {
        return mFile.getName();
    }

    /**
     * 
     * @return the start time of the workout.
     */
    public TimeInstant getStartTime() {
        return mStartTime;
    }

    public long getStartTimeMs() {
        return mStartTime.asMs();
    }

    public StdWorkoutId getStdWorkoutId() {
        return new StdWorkoutId(mAppToken, mWorkoutNum);
    }

    public int getWorkoutNum() {
        return mWorkoutNum;
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }

    /**
     * Moves the FIT file to the destination folder.
     * 
     * @return true if the FIT file was already at the destination or successfully moved
     */
    public boolean moveTo(File destinationFolder) {
        final File destinationFile = new File(destinationFolder, getName());

        // An existing destination counts as success without a move, and the source is left where
        // it is.
        if (destinationFile.exists())
            return true;

        final FileHelper.Result result = FileHelper.move(getFile(), destinationFile);
        return result.success();
    }

    public StdFitFile queryBackupFile(File backupFolder) {
        return queryFirst(backupFolder, mAppToken, mWorkoutNum);
    }

    @Override
    public void toJson(JsonWriter writer, boolean includeExtraDebugInfo) throws IOException {
        writer.put("appToken", mAppToken);
        writer.put("file", mFile.getPath());
        writer.putTimeMs("startTime", mStartTime.asMs());
        writer.put("workoutNum", mWorkoutNum);
    }

    @Override
    public String toString() {
        return "StdFitFile [" + mAppToken + ":" + mWorkoutNum + " " + mStartTime + " " + mFile + "]";
    }

    /**
     * The trailing counter is always 0; with startTimeMs 0, token "Foo" and number 3, the result
     * is "1970-01-01-000000-Foo-3-0.fit".
     */
    public static File createFitFile(File parent, long startTimeMs, String appToken, int workoutNum) {
        // EG '2014-08-19-093536-Foo_bar-0-0.fit'
        try {
            synchronized (DATE_FORMAT) {
                return new File(parent, DATE_FORMAT.format(new Date(startTimeMs)) + "-" + appToken
                        + "-" + workoutNum + "-0.fit");
            }
        } catch (Exception e) {
            Log.assert_("constructor threw", e, startTimeMs);
            // If formatting throws, a fixed-date name keeps the same field layout so it still
            // parses.
            return new File(parent, "2000-01-01-000000-" + appToken + "-" + workoutNum + "-0.fit");
        }
    }

    public static StdFitFile fromFile(File file) {
        try {
            return new StdFitFile(file);
        } catch (NotAFitFilenameException e) {
            return null;
        }
    }

    public static StdFitFile fromModifiedFile(File file, File modFile) {
        try {
            return new StdFitFile(file, modFile);
        } catch (NotAFitFilenameException e) {
            return null;
        }
    }

    /**
     * Passing -1 for both time bounds disables the time filter.
     */
    public static List<StdFitFile> query(File folder, String appToken, int workoutNum) {
        return query(folder, appToken, workoutNum, -1, -1);
    }

    public static List<StdFitFile> query(File folder, String appToken, int workoutNum, long time) {
        // Using the same value for both bounds matches only files whose start time equals it to
        // the millisecond.
        return query(folder, appToken, workoutNum, time, time);
    }

    public static List<StdFitFile> query(File folder, String appToken, int workoutNum,
            long fromTime, long toTime) {

        // listFiles returns null when the folder is not a readable directory; that case yields an
        // empty list.
        final File[] files = folder.listFiles();
        if (files == null) {
            Log.w(TAG, "query folder.list() returned null");
            return new Array<StdFitFile>();
        }

        final List<StdFitFile> result = new ArrayList<StdFitFile>();
        for (File file : files) {
            // Entries that fail to parse are skipped silently.
            final StdFitFile fitFile = StdFitFile.fromFile(file);
            if (fitFile == null)
                continue;

            // A null token, a negative number or a negative bound disables that filter; both time
            // bounds are inclusive.
            if (appToken != null && !appToken.equals(fitFile.mAppToken)) // then not a match
                continue;

            if (workoutNum >= 0 && workoutNum != fitFile.mWorkoutNum) // then not a match
                continue;

            if (fromTime >= 0 && fitFile.mStartTime.asMs() < fromTime) // then not a match
                continue;

            if (toTime >= 0 && fitFile.mStartTime.asMs() > toTime) // then not a match
                continue;

            // It's a match
            result.add(fitFile);
        }
        return result;
    }

    public static StdFitFile queryFirst(File folder, String appToken, int workoutNum) {
        final List<StdFitFile> fitFiles = StdFitFile.query(folder, appToken, workoutNum);

        // listFiles gives no defined order, so with several matches "first" is whichever the
        // listing returned first.
        switch (fitFiles.size()) {
            case 0:
                return null;

            case 1:
                return fitFiles.get(0);

            default:
                Log.w(TAG, "queryFirst " + fitFiles.size() + " results found, using first", folder,
                        appToken, workoutNum);
                return fitFiles.get(0);
        }
    }

    public static StdFitFile queryFirst(File folder, StdWorkoutId stdWorkoutId) {
        return queryFirst(folder, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());
    }

    public static StdFitFile queryFirst(File folder, StdPeriod period) {
        final StdWorkoutId swId = period.getStdWorkoutId();
        final String srcAppToken = swId.getAppToken();
        final int workoutNum = swId.getWorkoutNum();
        // The file is looked for first at the exact path its start time would give, which avoids
        // listing the folder.
        final File possibleFile = StdFitFile.createFitFile(folder, period.getStartTimeMs(),
                srcAppToken, workoutNum);
        if (possibleFile.isFile()) {
            try {
                return new StdFitFile(possibleFile);
            } catch (NotAFitFilenameException e) {
                Log.e(TAG, "queryFirst NotAFitFilenameException", e);
                e.printStackTrace();
            }
        }
        // Else couldn't find file in the expected location - maybe the time has changed

        final StdFitFile foundFitFile = StdFitFile.queryFirst(folder, swId.getAppToken(),
                swId.getWorkoutNum());

        Log.v(TAG, "queryFirst FIT not found, searching", period, "found", foundFitFile);

        return foundFitFile;
    }

    public static int validateSync(StdFitFile fitFile) {
        final CruxFitTool tool = new CruxFitTool();
        // Returns the tool's result for this file unchanged.
        return tool.validateFitFileSync(fitFile.getFile(), 4);
    }

}
