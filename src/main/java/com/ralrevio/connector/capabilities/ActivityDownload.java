/*
 * Declares a download capability for recorded activities. Callers start downloads of one activity
 * summary or a collection of them. Registered listeners receive found activities, per-activity
 * start, progress, details, close and finish events, summary changes, and overall progress and
 * result. The same status can also be polled through the getters. The nested enums decode raw
 * integer codes for why an activity closed and whether it was saved, with a fallback default for
 * unknown codes.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.util.PairNonNull;

import java.util.Collection;
import java.util.List;

public interface ActivityDownload extends Capability {

    /**
     * Codes are explicit rather than ordinal-based, so reordering the constants does not change
     * the decoded values.
     */
    public static enum ActivityCloseReason {
        FORCED(2),
        MODIFIED(3),
        NATURAL(1),
        SHUTDOWN(4),
        UNKNOWN(0);

        @NonNull
        public static final ActivityCloseReason[] VALUES = values();
        private final int code;

        private ActivityCloseReason(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        @NonNull
        public static ActivityCloseReason fromCodeOrDefault(int code, @NonNull ActivityCloseReason defaultValue) {
            ActivityCloseReason item = fromCode(code);
            return item == null ? defaultValue : item;
        }

        @Nullable
        public static ActivityCloseReason fromCode(int code) {
            for (ActivityCloseReason r : VALUES) {
                if (r.code == code) {
                    return r;
                }
            }
            return null;
        }
    }

    public static enum ActivityDownloadResult {
        ACTIVITY_DOWNLOAD_IN_PROGRESS,
        BUSY,
        CONNECTION_ERROR,
        DECODING_ERROR,
        DEVICE_ERROR,
        OUT_OF_SEQUENCE_ERROR,
        SUCCESS,
        SUMMARY_DOWNLOAD_IN_PROGRESS,
        TIMEOUT,
        UNEXPECTED_ACTIVITY,
        UNRECOGNIZED_FORMAT,
        USER_CANCELLED,
        ERROR;

        /**
         * Only SUCCESS counts as success; every other result, including both in-progress states
         * and BUSY, gives false.
         */
        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * Per-activity detail that pairs a non-null list of lap metrics with the summary it belongs
     * to.
     */
    public interface ActivityDetails {
        @NonNull
        List<ActivityMetrics> getLaps();

        @NonNull
        ActivitySummary getSummary();
    }

    public interface ActivityDownloadListener {
        void onActivitiesFound(Collection<ActivitySummary> collection);

        /**
         * Reports the close time of an activity together with its decoded close reason and save
         * outcome.
         */
        void onActivityClosed(TimeInstant dateTime, ActivityCloseReason activityCloseReason, ActivitySaveState activitySaveState);

        void onActivityDetails(ActivitySummary activitySummary, ActivityDetails activityDetails);

        void onActivityFinished(@NonNull ActivitySummary activitySummary, @NonNull ActivityDownloadResult activityDownloadResult);

        void onActivityProgress(ActivitySummary activitySummary, int i, int i2);

        void onActivityStarted(ActivitySummary activitySummary);

        void onBusyChanged(boolean z);

        void onConnectionChanged(boolean z);

        void onProgress(int percent);

        void onResult(ActivityDownloadResult activityDownloadResult);

        void onSummaryChanged(boolean z, @Nullable ActivitySummary activitySummary);

        void onSummaryFinished(boolean z, @Nullable ActivitySummary activitySummary);
    }

    public interface ActivityMetrics {
        int getCount();

        int getIndex();

        long getTimestamp();

        int getHeartrate();

        boolean isValid();
    }

    public interface ActivitySummary {
        @NonNull
        ActivityType getActivityType();

        @Nullable
        Rate getRecord();

        @NonNull
        TimePeriod getSource();

        int getNumber();

        @NonNull
        TimeInstant getDetails();
    }

    /**
     * Save outcome codes: SAVED is 0 and DISCARDED_LENGTH is 1, so fromCodeOrDefault(5, SAVED)
     * yields SAVED.
     */
    public static enum ActivitySaveState {
        DISCARDED_LENGTH(1),
        SAVED(0);

        @NonNull
        public static final ActivitySaveState[] VALUES = values();
        private final int code;

        private ActivitySaveState(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        @NonNull
        public static ActivitySaveState fromCodeOrDefault(int code, @NonNull ActivitySaveState defaultValue) {
            ActivitySaveState item = fromCode(code);
            return item == null ? defaultValue : item;
        }

        @Nullable
        public static ActivitySaveState fromCode(int code) {
            for (ActivitySaveState r : VALUES) {
                if (r.code == code) {
                    return r;
                }
            }
            return null;
        }
    }

    /**
     * Annotated non-null, unlike downloadActivity, whose result may be null.
     */
    @NonNull
    ActivityDownloadResult downloadActivities(Collection<ActivitySummary> collection);

    ActivityDownloadResult downloadActivity(ActivitySummary activitySummary);

    void addListener(ActivityDownloadListener activityDownloadListener);

    @Nullable
    ActivitySummary getActivity();

    int getActivityCount();

    @NonNull
    ActivityDownloadResult getResult();

    /**
     * May be null, so callers must check before reading the pair of integers.
     */
    @Nullable
    PairNonNull<Integer, Integer> getProgress();

    boolean hasSummary();

    boolean isCancelled();

    boolean isPaused();

    boolean isBusy();

    boolean isComplete();

    boolean isDownloading();

    boolean isSummaryAvailable();

    void removeListener(ActivityDownloadListener activityDownloadListener);
}
