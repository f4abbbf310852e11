/*
 * Describes an app log file whose name carries a prefix, a GMT start time and a set of tags, and
 * parses such names back. The public constructor builds the name as
 * prefix-yyyyMMdd_HHmmss-tags-.extension, replacing '-' in the prefix and tags with spaces so the
 * name still splits into the same parts. fromFile reverses this and returns null for any name that
 * does not fit. One shared date format serves both directions and is locked on each use, because
 * SimpleDateFormat is not safe to share between threads.
 */
package com.ralrevio.support.cloud;

import android.text.TextUtils;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

public class CloudLogFileApp {

    private static final String TAG = "CloudLogFileApp";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final File mFile;

    private final TimeInstant mStartTime;

    private final String mPrefix;

    private final CopyOnWriteArraySet<String> mTags;

    private TimeInstant mEndTime;

    public CloudLogFileApp(File dir, String prefix, TimeInstant startTime, TimeInstant endTime, String extension, Set<String> tags) {
        mStartTime = startTime;
        mEndTime = endTime;
        mPrefix = fix(prefix);

        if (tags != null)
            mTags = fix(tags);
        else
            mTags = new CopyOnWriteArraySet<String>();

        final String dateText;

        synchronized (DATE_FORMAT) {
            dateText = mStartTime.format(DATE_FORMAT);
        }

        String tagsString = getSerializedTags();

        // With no tags this field becomes "_", which the parsing constructor reads as no tags;
        // prefix "my-app", no tags and extension "log" give "my app-<time>-_-.log".
        if (tagsString.isEmpty())
            tagsString = "_";

        final String filename = mPrefix + "-" + dateText + "-" + tagsString + "-." + extension;

        mFile = new File(dir, filename);
    }

    private CloudLogFileApp(File file) throws NotALogFilenameException {

        final String filename = file.getName();
        // A name built by the public constructor splits into four parts, the last being "." plus
        // the extension; only the first three are read.
        final String[] parts = filename.split("-");

        if (parts.length < 3) {
            throw new NotALogFilenameException("Incorrect '-' count " + parts.length + " " + filename);
        }

        mPrefix = parts[0];
        final String dateStr = parts[1];
        final String tagStr = parts[2];

        mTags = new CopyOnWriteArraySet<>();
        // Besides "_", a tag field of "?" is also read as no tags.
        if (tagStr.equals("?") || tagStr.equals("_")) {
            // no tags
        } else {
            String[] split = TextUtils.split(tagStr, ",");
            for (String str : split) {
                String tag = str.trim();
                if (!tag.isEmpty()) {
                    mTags.add(tag);
                }
            }
        }


        final TimeInstant startTime;
        final TimeInstant endTime;

        synchronized (DATE_FORMAT) {
            startTime = TimeInstant.fromString(DATE_FORMAT, dateStr);

            if (startTime == null)
                throw new NotALogFilenameException("Incorrect start time " + file);

            // The end time comes from the file's last-modified time; mEndTime has not been set yet
            // in this constructor, so the check below always takes this value.
            endTime = TimeInstant.fromMs(file.lastModified());
        }

        mStartTime = startTime;
        if (mEndTime == null)
            mEndTime = endTime;
        mFile = file;
    }

    public String getDescription() {
        final String tags = getSerializedTags();
        return tags.isEmpty() ? getFilename() : tags;
    }

    private static String fix(String str) {
        final String out = str.replace('-', ' ');
        // An empty string becomes "_", so that no field of a built name is left empty.
        return out.isEmpty() ? "_" : out;
    }

    private static CopyOnWriteArraySet<String> fix(Set<String> strs) {
        CopyOnWriteArraySet<String> out = new CopyOnWriteArraySet<>();
        for (String str : strs)
            out.add(fix(str));
        return out;
    }

    public String getEndTimeString() {
        if (mEndTime == null) {
            return null;
        }

        synchronized (DATE_FORMAT) {
            return mEndTime.format(DATE_FORMAT);
        }

    }

    public File getFile() {
        return mFile;
    }

    public String getFilename() {
        return mFile.getName();
    }

    public String getSerializedTags() {
        final String serializedTags = TextUtils.join(",", getTags());
        return serializedTags == null ? "" : serializedTags;
    }

    public TimeInstant getStartTime() {
        return mStartTime;
    }

    public String getStartTimeString() {
        synchronized (DATE_FORMAT) {
            return mStartTime.format(DATE_FORMAT);
        }
    }

    public long getStartTimeMs() {
        return mStartTime.asMs();
    }

    public Set<String> getTags() {
        return mTags;
    }

    public String toString() {
        return "CloudLogFileApp [" + mStartTime + " " + mFile + "]";
    }

    private static class NotALogFilenameException extends Exception {
        NotALogFilenameException(String str) {
            super(str);
        }
    }

    public static CloudLogFileApp fromFile(File a_file) {
        try {
            return new CloudLogFileApp(a_file);
        } catch (NotALogFilenameException e) {
            Log.e(TAG, "fromFile NotALogFilenameException", e);
            e.printStackTrace();
            return null;
        }
    }

}
