/*
 * Collects the outcome of one cloud workout sync as an analytics event named CloudWorkoutSync.
 * Per-category local and remote counts are kept in fields, and per-category ok flags and result
 * names are kept as event properties. The sync calls one set…Result method per category with a
 * StdCloudWorkoutSyncResult code, which is stored as its text name, and bumps the summary action
 * counters as it handles each summary. setSummariesResult turns those counters into bucket
 * strings, and toJson later writes the counts plus the stored summary push and pull names.
 * Counters should therefore be complete before setSummariesResult, and that call should come
 * before serialization.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_CloudWorkoutSync extends StdAnalyticsEvent implements JsonWriter.IJsonWriter {

    /**
     * Integer result codes for the set…Result methods. The annotation only marks int parameters
     * that should hold one of these values, and its SOURCE retention means the compiler discards
     * it.
     */
    public static class StdCloudWorkoutSyncResult {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudWorkoutSyncResultEnum {
        }

        public static final int SUCCESS = 0;

        public static final int DELETE_FAIL = 1;

        public static final int DELETE_FAIL_IGNORE = 2;

        public static final int ERROR_IGNORED = 3;

        public static final int FAIL = 4;

        public static final int FAIL_IGNORE = 5;

        public static final int FIT_DECODE_FAILED = 6;

        public static final int FIT_DOWNLOAD_FAILED = 7;
        
        public static final int FIT_FAIL = 8;

        public static final int FIT_FAIL_IGNORE = 9;

        public static final int FIT_MISSING = 10;

        public static final int FIT_MISSING_IGNORE = 11;
        
        public static final int LOCAL_PARTICIPANT_MISSING = 12;

        public static final int NETWORK_LOST = 13;

        public static final int PUSH_FAIL = 14;

        public static final int PUSH_FAIL_IGNORE = 15;

        public static final int STD_WORKOUT_ID_MISSING = 16;
        
        public static final int SUMMARY_ID_MISSING = 17;

        /**
         * Maps a code to its constant's name, e.g. 7 becomes "FIT_DOWNLOAD_FAILED". Any value
         * outside 0-17 yields "UNKNOWN" instead of failing.
         */
        public static String getString(@StdCloudWorkoutSyncResultEnum final int result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";
                case DELETE_FAIL:
                    return "DELETE_FAIL";
                case DELETE_FAIL_IGNORE:
                    return "DELETE_FAIL_IGNORE";
                case ERROR_IGNORED:
                    return "ERROR_IGNORED";
                case FAIL:
                    return "FAIL";
                case FAIL_IGNORE:
                    return "FAIL_IGNORE";
                case FIT_DECODE_FAILED:
                    return "FIT_DECODE_FAILED";
                case FIT_DOWNLOAD_FAILED:
                    return "FIT_DOWNLOAD_FAILED";
                case FIT_FAIL:
                    return "FIT_FAIL";
                case FIT_FAIL_IGNORE:
                    return "FIT_FAIL_IGNORE";
                case FIT_MISSING:
                    return "FIT_MISSING";
                case FIT_MISSING_IGNORE:
                    return "FIT_MISSING_IGNORE";
                case LOCAL_PARTICIPANT_MISSING:
                    return "LOCAL_PARTICIPANT_MISSING";
                case NETWORK_LOST:
                    return "NETWORK_LOST";
                case PUSH_FAIL:
                    return "PUSH_FAIL";
                case PUSH_FAIL_IGNORE:
                    return "PUSH_FAIL_IGNORE";
                case STD_WORKOUT_ID_MISSING:
                    return "STD_WORKOUT_ID_MISSING";
                case SUMMARY_ID_MISSING:
                    return "SUMMARY_ID_MISSING";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Local and remote counts per sync category. Each pair is overwritten by the matching
     * set…Result call and written unchanged by toJson.
     */
    private int mLocalWorkoutsCount;

    private int mRemoteWorkoutsCount;

    private int mLocalParticipantsCount;

    private int mRemoteParticipantsCount;

    private int mLocalNotesCount;

    private int mRemoteNotesCount;

    private int mLocalSummariesCount;

    private int mRemoteSummariesCount;

    /**
     * Running tallies of summaries given no action, a pull or a push. They grow only through the
     * increment methods and are never reset in this class.
     */
    private int mSyncActionSummaryNone;

    private int mSyncActionSummaryPull;

    private int mSyncActionSummaryPush;

    private int mLocalUploadsCount;

    private int mRemoteUploadsCount;

    public StdAnalyticsEvent_CloudWorkoutSync() {
        super("CloudWorkoutSync");
    }

    /**
     * Writes five objects in fixed order: workouts, participants, summaries, uploads and notes,
     * each with local and remote counts. Only summaries adds the raw action tallies and the push
     * and pull result names.
     */
    @Override
    public void toJson(JsonWriter jw, boolean isVerbose) throws IOException {
        jw.beginObject("workouts");
        jw.put("local", mLocalWorkoutsCount);
        jw.put("remote", mRemoteWorkoutsCount);
        jw.endObject();

        jw.beginObject("participants");
        jw.put("local", mLocalParticipantsCount);
        jw.put("remote", mRemoteParticipantsCount);
        jw.endObject();

        jw.beginObject("summaries");
        jw.put("local", mLocalSummariesCount);
        jw.put("remote", mRemoteSummariesCount);
        jw.put("pushed", mSyncActionSummaryPush);
        jw.put("pulled", mSyncActionSummaryPull);
        jw.put("none", mSyncActionSummaryNone);
        // Both names are read back from properties stored by setSummariesResult, so they reflect
        // that call's codes.
        jw.put("push", getProperty("summariesPushResult"));
        jw.put("pull", getProperty("summariesPullResult"));
        jw.endObject();

        jw.beginObject("uploads");
        jw.put("local", mLocalUploadsCount);
        jw.put("remote", mRemoteUploadsCount);
        jw.endObject();

        jw.beginObject("notes");
        jw.put("local", mLocalNotesCount);
        jw.put("remote", mRemoteNotesCount);
        jw.endObject();
    }

    /**
     * Called once per summary as its action is chosen. The totals feed both toJson and the buckets
     * built in setSummariesResult.
     */
    public void incrementSummarySyncActionNone() {
        mSyncActionSummaryNone++;
    }

    public void incrementSummarySyncActionPull() {
        mSyncActionSummaryPull++;
    }

    public void incrementSummarySyncActionPush() {
        mSyncActionSummaryPush++;
    }

    /**
     * Stores the note counts and records the flag and the result name, e.g. FAIL gives notesResult
     * "FAIL". A later call replaces the counts.
     */
    public void setNoteResult(boolean ok, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int result, int localCount, int remoteCount) {
        mLocalNotesCount = localCount;
        mRemoteNotesCount = remoteCount;
        putProperty("notesOk", ok);
        putProperty("notesResult", StdCloudWorkoutSyncResult.getString(result));
    }

    public void setParticipantResult(boolean ok, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int result, int localCount, int remoteCount) {
        mLocalParticipantsCount = localCount;
        mRemoteParticipantsCount = remoteCount;
        putProperty("participantsOk", ok);
        putProperty("participantsResult", StdCloudWorkoutSyncResult.getString(result));
    }

    /**
     * Records the overall outcome as allOk, separately from the per-category flags.
     */
    public void setResults(boolean ok) {
        putProperty("allOk", ok);
    }

    /**
     * Besides counts, the flag and both result names, this snapshots the three action tallies as
     * bucket strings at call time. Increments made afterwards appear in toJson's raw numbers but
     * not in these properties.
     */
    public void setSummariesResult(boolean ok, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int pullResult, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int pushResult, int localCount, int remoteCount) {
        mLocalSummariesCount = localCount;
        mRemoteSummariesCount = remoteCount;
        putProperty("summariesOk", ok);
        putProperty("summariesPullResult", StdCloudWorkoutSyncResult.getString(pullResult));
        putProperty("summariesPushResult", StdCloudWorkoutSyncResult.getString(pushResult));
        putProperty("summariesSyncActionNone", getSummaryBuckets(mSyncActionSummaryNone));
        putProperty("summariesSyncActionPull", getSummaryBuckets(mSyncActionSummaryPull));
        putProperty("summariesSyncActionPush", getSummaryBuckets(mSyncActionSummaryPush));
    }

    public void setUploadResult(boolean ok, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int result, int localCount, int remoteCount) {
        mLocalUploadsCount = localCount;
        mRemoteUploadsCount = remoteCount;
        putProperty("uploadsOk", ok);
        putProperty("uploadsResult", StdCloudWorkoutSyncResult.getString(result));
    }

    public void setWorkoutResult(boolean ok, @StdCloudWorkoutSyncResult.StdCloudWorkoutSyncResultEnum int result, int localCount, int remoteCount) {
        mLocalWorkoutsCount = localCount;
        mRemoteWorkoutsCount = remoteCount;
        putProperty("workoutsOk", ok);
        putProperty("workoutsResult", StdCloudWorkoutSyncResult.getString(result));
    }

    /**
     * Maps a count to one of eleven range labels by taking the first upper bound it fits. For
     * example, 7 passes the 5 check and stops at 10, giving "6-10"; 500 gives "251-500"; 501 gives
     * "500+". A negative count also lands in "1".
     */
    private static String getSummaryBuckets(int count) {
        if (count == 0) {
            return "0";
        } else if (count <= 1) {
            return "1";
        } else if (count <= 2) {
            return "2";
        } else if (count <= 5) {
            return "3-5";
        } else if (count <= 10) {
            return "6-10";
        } else if (count <= 25) {
            return "11-25";
        } else if (count <= 50) {
            return "26-50";
        } else if (count <= 100) {
            return "51-100";
        } else if (count <= 250) {
            return "101-250";
        } else if (count <= 500) {
            return "251-500";
        } else {
            return "500+";
        }
    }
}
