/*
 * Describes a log file whose name holds its metadata: start time, cloud device id, sensor name,
 * sensor version, description, cloud workout id, log type and file type, joined by '-'. The public
 * constructor builds that name from values, passing the free-text fields through fix so they
 * cannot add separators. fromFile uses the private constructor to parse an existing file's name
 * back into fields, taking the end time from the file's last-modified time. Every format and parse
 * of the shared GMT SimpleDateFormat happens inside a lock on it, because SimpleDateFormat is not
 * thread-safe.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudLogFileDevice {
    @NonNull
    private static final String TAG = "CloudLogFileDevice";

    /**
     * The pattern has no '-', so a formatted start time fills exactly the first name field.
     */
    @NonNull
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US);

    static {
        // GMT keeps names independent of the device time zone, so a parsed name gives back the
        // instant it was built from.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @NonNull
    private final String mSensorName;

    @NonNull
    private final String mSensorVersionStr;

    @NonNull
    private final String mDescription;

    private final int mCloudDeviceId;

    private final TimeInstant mStartTime;

    /**
     * Not final because the parsing constructor assigns it last; it stays null when the public
     * constructor is given no end time.
     */
    private TimeInstant mEndTime;

    @NonNull
    private final File mFile;

    @Nullable
    private String mCloudWorkoutId;

    @Nullable
    private String mLogType;

    public CloudLogFileDevice(@NonNull File dir, @NonNull TimeInstant startTime, @Nullable TimeInstant endTime,
                              int cloudDeviceId, @NonNull String sensorName, @NonNull String sensorVersionStr,
                              @NonNull String description, String cloudWorkoutId, @Nullable String fileTypeStr,
                              String logTypeStr) {
        mStartTime = startTime;
        mEndTime = endTime;

        mCloudDeviceId = cloudDeviceId;
        // Hyphens become spaces so each field stays a single split part, and an empty value
        // becomes "?", which getDescription treats as no description.
        mSensorName = fix(sensorName);
        mSensorVersionStr = fix(sensorVersionStr);
        mDescription = fix(description);
        // Workout id and log type go into the name unchanged, so null appears as the text "null",
        // which the parsing constructor maps back to null.
        mCloudWorkoutId = cloudWorkoutId;
        mLogType = logTypeStr;

        final String startTimeStr;
        final String fileTypeStrFixed;

        synchronized (DATE_FORMAT) {
            startTimeStr = startTime.format(DATE_FORMAT);
            fileTypeStrFixed = (fileTypeStr == null) ? "" : fileTypeStr;
        }
        // Example: id 5, sensor "HR", version "1.2", description "?", workout "abc", log type null
        // and file type "csv" give "<start>-5-HR-1.2-?-abc-null-csv".
        final String fileName = (startTimeStr + "-" + cloudDeviceId +
                "-" + mSensorName + "-" + mSensorVersionStr + "-" + mDescription + "-" + mCloudWorkoutId + "-" + logTypeStr + "-" +
                fileTypeStrFixed);

        mFile = new File(dir, fileName);
    }

    /**
     * Returns null, after logging, when the name has too few fields, an unparseable start time or
     * a non-integer device id.
     */
    @Nullable
    public static CloudLogFileDevice fromFile(@NonNull File file) {
        try {
            return new CloudLogFileDevice(file);
        } catch (NotALogFilenameException e) {
            Log.e(TAG, "fromFile NotALogFilenameException", e);
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            return null;
        }
    }

    private CloudLogFileDevice(@NonNull File file) throws NotALogFilenameException {
        final String fileName = file.getName();
        final String[] arr = splitName(fileName);
        // Only the first seven fields are read. A name built with a null or empty file type ends
        // in '-', and split drops that trailing empty part, leaving exactly seven.
        if (arr.length < 7) {
            throw new NotALogFilenameException("Incorrect '-' count " + arr.length + " " + fileName);
        }
        final String startTimeStrUnchecked = arr[0];
        final String cloudDeviceIdStrUnchecked = arr[1];
        mSensorName = arr[2];
        mSensorVersionStr = arr[3];
        mDescription = arr[4];
        final String cloudWorkoutIdUnchecked = arr[5];
        final String logTypeStr = arr[6];

        final TimeInstant start;
        final TimeInstant end;
        final int cloudDeviceId;

        synchronized (DATE_FORMAT) {
            final TimeInstant tmpStart = TimeInstant.fromString(DATE_FORMAT, startTimeStrUnchecked);
            // A null result from fromString counts as a start time that does not match the
            // pattern.
            if (tmpStart == null) {
                throw new NotALogFilenameException("Incorrect start time " + file);
            }
            start = tmpStart;
            end = TimeInstant.fromMillisecondsSinceRef(file.lastModified());
        }
        try {
            // parseInt accepts a leading '-', which splitName puts back for negative ids.
            cloudDeviceId = Integer.parseInt(cloudDeviceIdStrUnchecked);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromFile invalid cloudDeviceId", cloudDeviceIdStrUnchecked);
            throw new NotALogFilenameException("Incorrect cloudDeviceId " + file);
        }

        mStartTime = start;
        mCloudDeviceId = cloudDeviceId;
        mCloudWorkoutId = cloudWorkoutIdUnchecked.equals("null") ? null : cloudWorkoutIdUnchecked;
        mFile = file;

        // Nothing earlier in this constructor sets the end time, so it comes from the file's
        // last-modified time.
        if (mEndTime == null) {
            mEndTime = end;
        }
        mLogType = logTypeStr.equals("null") ? null : logTypeStr;
    }

    public int getCloudDeviceId() {
        return mCloudDeviceId;
    }

    @Nullable
    public String getCloudWorkoutId() {
        return mCloudWorkoutId;
    }

    @NonNull
    public String getDescription() {
        // Falls back to the file name when the description is empty or is the "?" placeholder
        // written by fix.
        if (mDescription.isEmpty() || mDescription.equals("?")) {
            return getFilename();
        }
        return mDescription;
    }

    @Nullable
    public String getLogType() {
        return mLogType;
    }

    @Nullable
    public String getEndTimeString() {
        synchronized (DATE_FORMAT) {
            return (mEndTime == null) ? null : mEndTime.format(DATE_FORMAT);
        }
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    @NonNull
    public String getFilename() {
        return mFile.getName();
    }

    @NonNull
    public String getSensorName() {
        return mSensorName;
    }

    @NonNull
    public String getSensorVersionStr() {
        return mSensorVersionStr;
    }

    @Nullable
    public TimeInstant getStartTime() {
        return mStartTime;
    }

    public long getStartTimeMs() {
        return mStartTime.asMs();
    }

    @Nullable
    public String getStartTimeString() {
        synchronized (DATE_FORMAT) {
            return mStartTime.format(DATE_FORMAT);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudLogFileDevice [startTimeMs=" + mStartTime + " " + mFile + "]";
    }

    private static class NotALogFilenameException extends Exception {

        NotALogFilenameException(String message) {
            super(message);
        }
    }

    /**
     * Example: "Chest-strap" becomes "Chest strap" and "" becomes "?".
     */
    @NonNull
    private static String fix(@NonNull String str) {
        final String out = str.replace('-', ' ');
        return out.isEmpty() ? "?" : out;
    }

    @NonNull
    private static String[] splitName(@NonNull String fileName) {
        // String.split drops trailing empty strings but keeps inner ones, so a negative id leaves
        // an empty second part.
        final String[] parts = fileName.split("-");
        if (parts.length < 3 || !parts[1].isEmpty()) {
            return parts;
        }
        // A negative cloud device id brings its own '-', so put the sign back on the id.
        final String[] out = new String[parts.length - 1];
        out[0] = parts[0];
        out[1] = "-" + parts[2];
        System.arraycopy(parts, 3, out, 2, parts.length - 3);
        return out;
    }
}
