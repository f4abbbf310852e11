/*
 * Tracks a rider's live progress through one effort: distance and time into it, how far ahead or
 * behind a chosen achievement time, an estimated total duration, and whether final push applies.
 * onPoll feeds in position and time, and each poll refreshes the ahead/behind figures from a
 * progress tracker. The tracker is loaded in the background when first needed, and constant-speed
 * estimates stand in until it arrives. All mutable state lives in one MustLock object, and every
 * read or write of it synchronizes on that object, including the background load's completion.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.location.StdLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class StdEffortLiveInfoSegment implements JsonWriter.IJsonWriter {

    private static final String TAG = "StdEffortLiveInfo";

    /**
     * Holds every field that changes after construction; touch these only inside synchronized
     * (ML). Nested synchronized calls on the same object are allowed because Java monitors are
     * reentrant.
     */
    private static class MustLock {
        double distanceIntoEffortM;
        long timeMs;
        /**
         * Filled by the progress tracker, one entry per achievement type; an absent entry makes
         * getAheadBehindTimeMs fall back to its speed-based estimate.
         */
        final Map<StdEffortAchievementType, Long> aheadBehindTimesMs = new EnumMap<>(StdEffortAchievementType.class);
        long estEndTimesMs; // 0 if unknown
        StdEffortProgressTracker progressTracker; // null if unknown
        boolean progressTrackerLoading; // true when progressTracker loading
        StdEffortAchievementType selectedAchievementType = null;
    }

    private final MustLock ML;

    private final StdEffort mEffort;

    private final StdLocation mStartLocation;

    private final ReadOnlyArray<StdEffortAchievementType> mAvailableAchievementTypes;

    /**
     * startDistanceM allows starting partway in; the current time starts equal to the start
     * location's time, so elapsed time is zero until the first poll.
     */
    StdEffortLiveInfoSegment(StdEffort effort,
                             StdLocation startLocation,
                             double startDistanceM) {
        mEffort = effort;
        mStartLocation = startLocation;

        ML = new MustLock();
        ML.distanceIntoEffortM = startDistanceM;
        ML.timeMs = startLocation.getTimeMs();

        // Init available achievement types
        final List<StdEffortAchievementType> effortTypes = new ArrayList<>();
        // Keeps only the types for which the effort has a positive duration, in enum order. This
        // keeps the average-speed division below away from zero, and an empty list leaves the
        // selection null.
        for (StdEffortAchievementType achievementType : StdEffortAchievementType.VALUES) {
            if (effort.getAchievementDurationSec(achievementType) > 0) {
                effortTypes.add(achievementType);
            }
        }
        mAvailableAchievementTypes = new ReadOnlyArray<>(effortTypes);

        // Init selected achievement type
        if (!mAvailableAchievementTypes.isEmpty()) {
            ML.selectedAchievementType = mAvailableAchievementTypes.get(0);
        }

    }

    // ================================================================================
    // StdEffort Pass Through
    // ================================================================================

    public StdEffortId getStdEffortId() {
        return mEffort.getStdEffortId();
    }

    // ================================================================================
    // Public
    // ================================================================================

    public double getDistanceIntoEffortM() {
        synchronized (ML) {
            return ML.distanceIntoEffortM;
        }
    }

    public double getDistanceRemainingM() {
        final double effortDistanceM = mEffort.getDistanceM();
        return effortDistanceM - getDistanceIntoEffortM();
    }

    public long getDurationIntoEffortMs() {
        synchronized (ML) {
            final long startTimeMs = getStartLocation().getTimeMs();

            // A time earlier than the start is logged and clamped to zero rather than returned as
            // a negative duration.
            if (ML.timeMs < startTimeMs) {
                Log.e(TAG, "getDurationIntoEffortMs backwards time");
                return 0;
            }

            return ML.timeMs - startTimeMs;
        }
    }

    public StdLocation getStartLocation() {
        return mStartLocation;
    }

    // ================================================================================
    // Implementation
    // ================================================================================

    /**
     * @return +ve is u are ahead, -ve is you are behind
     */
    long getAheadBehindTimeMs() {
        synchronized (ML) {
            if (ML.selectedAchievementType == null) {
                return 0;
            }

            // A value supplied by the tracker takes precedence over the constant-speed estimate
            // below.
            final Long aheadBehindTimeMs = ML.aheadBehindTimesMs.get(ML.selectedAchievementType);
            if (aheadBehindTimeMs != null) {
                return aheadBehindTimeMs;
            }

            // The estimate assumes the achievement holder rode at a constant average speed.
            // Example: a 1000 m effort with a 200 s achievement gives 5 m/s. At 300 m the holder
            // would be 60000 ms in, so after 50000 ms elapsed the result is +10000, meaning ahead.
            final double achievementAvgSpeedMps = getAchievementAvgSpeedMps(ML.selectedAchievementType);
            final double achievementTimeIntoRouteMs = (ML.distanceIntoEffortM / achievementAvgSpeedMps) * 1000d;
            return (long) achievementTimeIntoRouteMs - getDurationIntoEffortMs();
        }
    }

    /**
     *
     * @return the achievement types which have available achievements.
     */
    ReadOnlyArray<StdEffortAchievementType> getAvailableAchievementTypes() {
        return mAvailableAchievementTypes;
    }

    /**
     *
     * return estimated duration to complete the effort.
     */
    long getEstTotalDurationMs() {

        synchronized (ML) {
            // A positive value stored from the progress tracker wins; otherwise the total is
            // extrapolated from the rider's own average speed so far.
            if (ML.estEndTimesMs > 0) {
                return ML.estEndTimesMs;
            }

            final double actualAvgSpeedMps = getActualAvgSpeed().asMps();
            // Without a positive speed there is nothing to extrapolate, so 0 is reported.
            if (actualAvgSpeedMps <= 0) {
                return 0;
            }

            final double effortDistanceRemainingM = getDistanceRemainingM();
            // Example: 400 m covered in 100 s is 4 m/s. That leaves 600 m of a 1000 m effort, or
            // 150000 ms, so the total is 100000 + 150000 = 250000 ms.
            final double timeRemainingMs = effortDistanceRemainingM / actualAvgSpeedMps * 1000d;

            return (long) (getDurationIntoEffortMs() + timeRemainingMs);
        }
    }

    @Override
    public void toJson(JsonWriter writer,
                       boolean deepCopy) throws IOException {
        // The start location is final and is written outside the lock; the mutable fields are
        // written inside it so they form one consistent snapshot.
        writer.put("startLocation", mStartLocation, deepCopy);

        synchronized (ML) {
            for (Map.Entry<StdEffortAchievementType, Long> entry : ML.aheadBehindTimesMs.entrySet()) {
                writer.put("aheadBehindTimesMs-" + entry.getKey(), (Number) entry.getValue());
            }

            writer.put("estEndTimesMs", CloudObject.getTimeStrFromTimeMs(ML.estEndTimesMs));
            writer.put("progressTracker", ML.progressTracker, deepCopy);
            writer.put("progressTrackerLoading", Boolean.valueOf(ML.progressTrackerLoading));
            writer.put("selectedEffortType", ML.selectedAchievementType);
        }
    }

    /**
     *
     * @return the duration of the selected achievement in milliseconds, or 0 if that achievement is N/A or unknown
     */
    long getSelectedAchievementDurationMs() {
        return (long) (getSelectedAchievementDurationSec() * 1000d);
    }

    /**
     *
     * @return duration of achievement in milliseconds
     */
    double getInputAchievementDurationMs(StdEffortAchievementType type) {
        return mEffort.getAchievementDurationSec(type) * 1000d;
    }

    /**
     * @return the type of achievement selected for this effort, or null if no achievement is available.
     */
    StdEffortAchievementType getSelectedAchievementType() {
        synchronized (ML) {
            return ML.selectedAchievementType;
        }
    }

    /**
     * @return the start time of the effort
     */
    long getStartTimeMs() {
        return mStartLocation.getTimeMs();
    }

    // ================================================================================
    // Segment specific
    // ================================================================================

    private double getAchievementAvgSpeedMps(StdEffortAchievementType type) {
        final double distanceM = mEffort.getDistanceM();
        final double durationS = mEffort.getAchievementDurationSec(type);
        // A zero duration means the achievement is unknown, so 0 is returned instead of dividing
        // by zero.
        if (durationS == 0d) {
            return 0d;
        } else {
            return distanceM / durationS;
        }
    }

    /**
     * @return true if in final push mode
     */
    boolean isInFinalPush() {
        if (mEffort.getDistanceM() < 800) { // final push mode doesn't make sense for < 800m efforts
            return false;
        }

        // The static test flag is read once before locking. When it is set, only the last-200 m
        // condition applies and the time condition is skipped.
        final boolean alwaysOnForTesting = sAlwaysShowFinalPushNotif;

        synchronized (ML) {
            final double routeDistanceRemainingM = getDistanceRemainingM();

            if (alwaysOnForTesting) {
                return routeDistanceRemainingM <= 200;
            } else {
                final double aheadBehindTimeMs = getAheadBehindTimeMs();
                // Final push requires being within 200 m of the end and within 2 s either way of
                // the selected achievement. For example, 150 m left and 1500 ms behind qualifies,
                // while 3000 ms behind does not.
                return ((routeDistanceRemainingM <= 200) && (Math.abs(aheadBehindTimeMs) <= 2000));
            }
        }
    }

    void onPoll(long timeMs,
                int crumbType,
                double distanceIntoEffortM) {
        synchronized (ML) {
            // Position and time are stored before recalculating so that the tracker call and
            // getDurationIntoEffortMs see the new values.
            ML.distanceIntoEffortM = distanceIntoEffortM;
            ML.timeMs = timeMs;

            calcAheadBehindTimeMs(crumbType, distanceIntoEffortM);
        }
    }

    private Speed getActualAvgSpeed() {
        synchronized (ML) {
            final double durationIntoEffortMs = getDurationIntoEffortMs();
            final double durationS = durationIntoEffortMs / 1000d;
            return Speed.fromDistance(ML.distanceIntoEffortM, durationS);
        }
    }

    private int getSelectedAchievementDurationSec() {
        final StdEffortAchievementType achievementType = getSelectedAchievementType();
        return achievementType != null ? mEffort.getAchievementDurationSec(achievementType) : 0;
    }

    void selectNextAchievementType() {
        if (mAvailableAchievementTypes.isEmpty()) {
            Log.e(TAG, "selectNextEffortType no goal types supported");
            return;
        }

        synchronized (ML) {
            // Cycles through the available types in order and wraps to the first: with [PR, KOM]
            // and KOM selected, (1 + 1) % 2 = 0 selects PR.
            final int i = (mAvailableAchievementTypes.indexOf(ML.selectedAchievementType) + 1) % mAvailableAchievementTypes.size();
            ML.selectedAchievementType = mAvailableAchievementTypes.get(i);
        }
    }

    private void calcAheadBehindTimeMs(int crumbType,
                                       double distanceIntoEffortM) {
        synchronized (ML) {
            if (crumbType != 3) { // on crumb
                Log.e(TAG, "calcAheadBehindTimeMs not on crumb");
                return;
            }

            // Polls that arrive while the tracker loads keep the previous figures and do not start
            // a second load.
            if (ML.progressTrackerLoading) {
                // Waiting for progressTracker to load
                Log.w(TAG, "calcAheadBehindTimeMs progressTrackerLoading");
                return;
            }

            if (ML.progressTracker != null) {
                final long durationIntoEffortMs = getDurationIntoEffortMs();
                // The tracker fills the per-type map, and its return value is kept as
                // estEndTimesMs, which getEstTotalDurationMs then prefers over its own estimate.
                ML.estEndTimesMs = ML.progressTracker.getAheadBehindTimeMs(durationIntoEffortMs, distanceIntoEffortM, ML.aheadBehindTimesMs);
                return;
            }
            
            // Load the progress tracker on a background thread, a later onPoll() will use it once loaded
            ML.progressTrackerLoading = true;

            // The loading flag set just above, under the same lock, makes later polls skip until
            // onComplete clears it. The load runs off the polling thread because the effort
            // documents it as expensive.
            new AsyncTaskV2<Void, Void, StdEffortProgressTracker>(TAG, "calcAheadBehindTimeMs") {

                @Override
                public StdEffortProgressTracker onBackground(Void[] params) {
                    return mEffort.loadStdEffortProgressTracker();
                }

                @Override
                public void onComplete(StdEffortProgressTracker progressTracker, boolean success) {
                    synchronized (ML) {
                        // The result is stored even when it is null. Clearing the flag under the
                        // lock lets the next on-crumb poll use the tracker, or start another load
                        // if the result was null.
                        ML.progressTracker = progressTracker;
                        ML.progressTrackerLoading = false;
                    }
                }

            }.start();
        }
    }

    // ============================================================================================
    // Testing
    // ============================================================================================

    private static boolean sAlwaysShowFinalPushNotif;

    /**
     * The flag is static, so it applies to every instance, and isInFinalPush reads it on each
     * call.
     */
    public static void setAlwaysShowFinalPushNotif(boolean alwaysShowFinalPushNotif) {
        Log.v(TAG, "setAlwaysShowFinalPushNotif", Boolean.valueOf(alwaysShowFinalPushNotif));
        sAlwaysShowFinalPushNotif = alwaysShowFinalPushNotif;
    }

}
