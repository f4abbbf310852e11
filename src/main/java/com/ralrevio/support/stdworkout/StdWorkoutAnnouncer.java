/*
 * Speaks workout progress aloud through the text-to-speech manager: short messages when a session
 * starts, pauses, resumes or stops, a summary of each completed lap, and periodic summaries each
 * time the active duration or distance passes a configured interval. Session events reach the
 * private handlers through a listener that onStart starts and onStop stops. The background poll
 * runs checkAnnounceWorkoutData, which compares the live workout's active duration and distance
 * with the next thresholds kept in the lock-guarded MustLock. When a threshold is crossed it reads
 * averages from a custom avg/min/max set attached to the live workout and turns them into English
 * phrases with the static formatters. Subclasses pick the intervals through getTimeCfg and
 * getDistCfg and can switch state and lap announcements off.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.support.R;
import com.ralrevio.support.audio.StdTextToSpeechManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.managers.StdManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Interval announcements happen only if a subclass returns a non-null config from getTimeCfg or
 * getDistCfg, because onWorkoutStart registers the matching avg/min/max set only in that case.
 */
public class StdWorkoutAnnouncer extends StdManager {

    private static final String TAG = "StdWorkoutAnnouncer";

    /**
     * Serves both as the monitor and as the holder of all mutable announcer state; every read and
     * write of its fields happens inside synchronized (ML).
     */
    private final MustLock ML = new MustLock();

    /**
     * Maps session events onto the handlers below; automatic and user pauses share one handler, as
     * do automatic and user resumes.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(@NonNull StdWorkoutId workoutId, @NonNull StdSessionManager.Event event, @NonNull String description) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", workoutId, event, description);
            switch (event) {
                case START:
                    onWorkoutStart();
                    break;
                case LAP:
                    onWorkoutLap();
                    break;
                case PAUSE_AUTO:
                case PAUSE_USER:
                    onWorkoutPause();
                    break;
                case RESUME_AUTO:
                case RESUME_USER:
                    onWorkoutResume();
                    break;
                case STOP:
                    onWorkoutStop();
                    break;
            }
        }
    };

    //------------------------------------------------------------------------------------
    // SUBCLASS API
    //------------------------------------------------------------------------------------

    public enum StdWorkoutAnnouncerTimeCfg {
        /**
         * A SINCE value makes each announcement average only the interval just ended, because
         * checkAnnounceWorkoutData then replaces the avg/min/max set with a fresh one; a WHOLE
         * value keeps one set, so its averages run from workout start.
         */
        ONE_MIN_SINCE, FIVE_MIN_SINCE, TEN_MIN_SINCE, ONE_MIN_WHOLE, FIVE_MIN_WHOLE, TEN_MIN_WHOLE;

        /**
         * Interval length in minutes; checkAnnounceWorkoutData multiplies it by 60000 to get the
         * spacing of the time thresholds.
         */
        public int getDurationMin() {
            switch (this) {
                case ONE_MIN_SINCE:
                case ONE_MIN_WHOLE:
                    return 1;

                case FIVE_MIN_SINCE:
                case FIVE_MIN_WHOLE:
                    return 5;

                case TEN_MIN_SINCE:
                case TEN_MIN_WHOLE:
                    return 10;

                default:
                    Log.e(TAG, "getDurationMin invalid time cfg");
                    return Integer.MAX_VALUE;
            }
        }

        public boolean isSinceLast() {
            switch (this) {
                case ONE_MIN_SINCE:
                case FIVE_MIN_SINCE:
                case TEN_MIN_SINCE:
                    return true;

                case ONE_MIN_WHOLE:
                case FIVE_MIN_WHOLE:
                case TEN_MIN_WHOLE:
                    return false;

                default:
                    Log.e(TAG, "isSinceLast invalid time cfg");
                    return false;
            }
        }

        /**
         * All WHOLE values share one intro string, while each SINCE value has its own, which is
         * spoken just before the averaged metrics.
         */
        @StringRes
        public int getIntroStringId() {
            switch (this) {
                case ONE_MIN_SINCE:
                    return R.string.announce_ONE_MIN_SINCE;

                case ONE_MIN_WHOLE:
                case FIVE_MIN_WHOLE:
                case TEN_MIN_WHOLE:
                    return R.string.announce_WHOLE;

                case FIVE_MIN_SINCE:
                    return R.string.announce_FIVE_MIN_SINCE;

                case TEN_MIN_SINCE:
                    return R.string.announce_TEN_MIN_SINCE;

                default:
                    Log.e(TAG, "getIntroStringId invalid time cfg");
                    return 0;
            }
        }
    }

    public enum StdWorkoutAnnouncerDistCfg {
        HALF_KM_SINCE, ONE_KM_SINCE, FIVE_KM_SINCE,
        HALF_KM_WHOLE, ONE_KM_WHOLE, FIVE_KM_WHOLE,
        HALF_MILE_SINCE, ONE_MILE_SINCE, FIVE_MILE_SINCE,
        HALF_MILE_WHOLE, ONE_MILE_WHOLE, FIVE_MILE_WHOLE;

        /**
         * Interval length in meters; the mile values are converted by Distance and then truncated
         * toward zero by the int cast.
         */
        public int getDistanceM() {
            switch (this) {
                case HALF_KM_SINCE:
                case HALF_KM_WHOLE:
                    return 500;

                case ONE_KM_SINCE:
                case ONE_KM_WHOLE:
                    return 1000;

                case FIVE_KM_SINCE:
                case FIVE_KM_WHOLE:
                    return 5000;

                case HALF_MILE_SINCE:
                case HALF_MILE_WHOLE:
                    return (int) Distance.mi_to_m(0.5);

                case ONE_MILE_SINCE:
                case ONE_MILE_WHOLE:
                    return (int) Distance.mi_to_m(1.0);

                case FIVE_MILE_SINCE:
                case FIVE_MILE_WHOLE:
                    return (int) Distance.mi_to_m(5.0);

                default:
                    Log.e(TAG, "getDistanceM invalid dist cfg");
                    return Integer.MAX_VALUE;
            }
        }

        /**
         * True for the SINCE values, which makes the distance set reset after each distance
         * announcement.
         */
        public boolean isSinceLast() {
            switch (this) {
                case HALF_KM_SINCE:
                case ONE_KM_SINCE:
                case FIVE_KM_SINCE:
                case HALF_MILE_SINCE:
                case ONE_MILE_SINCE:
                case FIVE_MILE_SINCE:
                    return true;

                case HALF_KM_WHOLE:
                case ONE_KM_WHOLE:
                case FIVE_KM_WHOLE:
                case HALF_MILE_WHOLE:
                case ONE_MILE_WHOLE:
                case FIVE_MILE_WHOLE:
                    return false;

                default:
                    Log.e(TAG, "isSinceLast invalid dist cfg");
                    return false;
            }
        }

        /**
         * Chooses the intro spoken before the metrics in a distance announcement; all WHOLE values
         * share one string.
         */
        @StringRes
        public int getIntroStringId() {
            switch (this) {
                case HALF_KM_SINCE:
                    return R.string.announce_HALF_KM_SINCE;

                case ONE_KM_SINCE:
                    return R.string.announce_ONE_KM_SINCE;

                case FIVE_KM_SINCE:
                    return R.string.announce_FIVE_KM_SINCE;

                case HALF_KM_WHOLE:
                case ONE_KM_WHOLE:
                case FIVE_KM_WHOLE:
                case HALF_MILE_WHOLE:
                case ONE_MILE_WHOLE:
                case FIVE_MILE_WHOLE:
                    return R.string.announce_WHOLE;

                case HALF_MILE_SINCE:
                    return R.string.announce_HALF_MILE_SINCE;

                case ONE_MILE_SINCE:
                    return R.string.announce_ONE_MILE_SINCE;

                case FIVE_MILE_SINCE:
                    return R.string.announce_FIVE_MILE_SINCE;

                default:
                    Log.e(TAG, "getIntroStringId invalid dist cfg");
                    return 0;
            }
        }
    }

    public StdWorkoutAnnouncer(@NonNull Context context) {
        super(context);
    }

    /**
     * Default for every workout state; isAnnounceOnStateChange(int) delegates here unless
     * overridden.
     */
    protected boolean isAnnounceOnStateChange() {
        return true;
    }

    /**
     * When false, lap events produce no speech at all.
     */
    protected boolean isAnnounceOnLap() {
        return true;
    }

    /**
     * Configured Distance for announcements.
     */
    protected @Nullable
    StdWorkoutAnnouncerDistCfg getDistCfg() { return null; }

    /**
     * Configured time for announcements.
     */
    protected @Nullable StdWorkoutAnnouncerTimeCfg getTimeCfg() { return null; }

    //------------------------------------------------------------------------------------
    // StdManager Subclass API
    //------------------------------------------------------------------------------------

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The poll is what drives interval announcements; nowUpTimeMs is not used, and
     * checkAnnounceWorkoutData reads its own uptime.
     */
    @Override
    protected void onPollBg(long nowUpTimeMs) {
        checkAnnounceWorkoutData();
    }

    @Override
    protected void onStart() {
        // Registers for session events; without this call no start event arrives, so no
        // avg/min/max sets are registered and no interval announcements follow.
        Context context = getContext();
        mStdSessionManagerListener.start(context);
    }

    @Override
    protected void onStop() {
        mStdSessionManagerListener.stop();
    }

    //------------------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------------------

    private void announceAvgMinMax(@NonNull StdDataAvgMinMaxSet avgMinMaxSet, boolean announceDurationFirst,
                                   @Nullable Double durationMs, @Nullable Double distanceM,
                                   @Nullable String premise, @NonNull String intro) {
        // Spaces out announcements: a call within 30 seconds of the previous one that got through
        // is dropped entirely, lap summaries included. The timestamp is claimed inside the lock
        // before speaking, so two concurrent callers cannot both pass. lastTimeMs starts at 0, so
        // the first call passes as soon as uptime exceeds 30 seconds.
        synchronized (ML) {
            long nowtime = TimePeriod.upTimeMs();
            if ((nowtime - ML.lastTimeMs) < 30000) {
                Log.w(TAG, "announceAvgMinMax too soon since last announcement");
                return;
            }
            ML.lastTimeMs = nowtime;
        }

        // ACCUM_OVER_TIME values are accumulated quantities divided by the set's active time, so
        // distance gives meters per second, beats and revs give per-second rates and work gives
        // watts; a null means that quantity has no value and its phrase is skipped.
        Double speedMps = avgMinMaxSet.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);
        Double heartrateBps = avgMinMaxSet.getValue(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
        Double cadenceRps = avgMinMaxSet.getValue(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME);
        Double powerWatts = avgMinMaxSet.getValue(CruxDataType.WORK, CruxAvgType.ACCUM_OVER_TIME);

        Log.v(TAG, "announceAvgMinMax durationMs", durationMs);
        Log.v(TAG, "announceAvgMinMax distanceM", distanceM);
        Log.v(TAG, "announceAvgMinMax speedMps", speedMps);
        Log.v(TAG, "announceAvgMinMax heartrateBps", heartrateBps);
        Log.v(TAG, "announceAvgMinMax cadenceRps", cadenceRps);
        Log.v(TAG, "announceAvgMinMax powerWatts", powerWatts);

        // Spoken order is premise, then duration and distance in the order the flag picks, then
        // the intro and the metrics; the intro is added only if at least one metric is present.
        List<String> texts = new ArrayList<>();

        if (premise != null) {
            texts.add(premise);
        }

        if (announceDurationFirst) {
            if (durationMs != null) {
                String durationStr = duration(durationMs.longValue());
                texts.add(durationStr);
            }
            if (distanceM != null) {
                String distanceStr = distance(distanceM.doubleValue());
                texts.add(distanceStr);
            }
        } else {
            if (distanceM != null) {
                String distanceStr = distance(distanceM.doubleValue());
                texts.add(distanceStr);
            }
            if (durationMs != null) {
                String durationStr = duration(durationMs.longValue());
                texts.add(durationStr);
            }
        }

        if (speedMps != null || heartrateBps != null || cadenceRps != null || powerWatts != null) {
            texts.add(intro);
            if (speedMps != null) {
                texts.add(speedOrPace(speedMps.doubleValue()));
            }
            if (heartrateBps != null) {
                texts.add(heartrate(heartrateBps.doubleValue()));
            }
            if (cadenceRps != null) {
                texts.add(cadence(cadenceRps.doubleValue()));
            }
            if (powerWatts != null) {
                texts.add(power(powerWatts.doubleValue()));
            }
        }

        // Every piece, the last one included, is followed by ", ", so the speech engine hears a
        // comma between phrases.
        StringBuilder stringBuilder = new StringBuilder();
        for (String text : texts) {
            stringBuilder.append(text).append(", ");
        }

        // Summaries pass false here while the state-change messages pass true.
        StdTextToSpeechManager.get().speak(stringBuilder.toString(), false);
    }

    private void announceLap() {
        // A lap event is handled once the new lap has already been added, so the completed lap is
        // the second-to-last entry; with 3 laps the code reads index 1.
        StdSessionWorkout workout = StdSessionManager.get().getLiveWorkout();
        if (workout == null) {
            Log.e(TAG, "announceLap no workout");
            return;
        }

        Array<StdSessionLap> laps = workout.getLaps();
        int size = laps.size();
        StdSessionLap lap = laps.get(size - 2);
        if (lap == null) {
            Log.e(TAG, "announceLap no lap");
            return;
        }

        // The spoken number counts the completed lap from 1: with 3 laps in the array this gives
        // "Lap 2 complete".
        String lapNum = "Lap " + (size - 1) + " complete";

        String intro = getEnglishString(getContext(), R.string.announce_you_averaged);

        StdDataAvgMinMaxSet avgMinMaxSet = lap.getLapAvgMinMaxSet();

        // ACCUM gives totals for the lap alone, so the lap summary states the lap's active time
        // and distance before its averages.
        Double durationActiveMs = avgMinMaxSet.getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
        Double distanceM = avgMinMaxSet.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);

        announceAvgMinMax(avgMinMaxSet, true, durationActiveMs, distanceM, lapNum, intro);
    }

    /**
     * Runs entirely under the lock so the thresholds, the sets and the rate-limit timestamp stay
     * consistent with each other and with the pause, resume and stop handlers.
     */
    private void checkAnnounceWorkoutData() {
        synchronized (ML) {
            if (ML.timeAvgMinMaxSet == null && ML.distAvgMinMaxSet == null) {
                // Both sets are null before a start event, after a stop, or when neither interval
                // is configured.
                return;  // Not announcing avgMinMax
            }

            long nowUpTime = TimePeriod.upTimeMs();

            Double activeDurationMs = null;
            Double distanceM = null;

            // Without a live workout both values stay null, so neither threshold can be crossed,
            // although a threshold still gets its first value below.
            StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
            if (liveWorkout != null) {
                activeDurationMs = (double) liveWorkout.getActiveDurationMs();
                distanceM = liveWorkout.getValue(CruxDefn.WORKOUT_DISTANCE).getValue();
            } else {
                Log.e(TAG, "checkAnnounceWorkoutData no live workout");
            }

            if (ML.timeAvgMinMaxSet != null) {
                StdWorkoutAnnouncerTimeCfg timeCfg = getTimeCfg();
                if (timeCfg != null) {
                    // Minutes to milliseconds: FIVE_MIN_* gives 5 * 60 * 1000 = 300000.
                    int announceTimePeriodMs = timeCfg.getDurationMin() * 60 * 1000;

                    // -1 marks a threshold not yet set: the first poll after start only sets it to
                    // one period. With FIVE_MIN_SINCE the first announcement comes on the first
                    // poll after active time exceeds 300000 ms, and the threshold then moves to
                    // 600000.
                    if (ML.nextAnnounceTimeMs == -1L) {
                        ML.nextAnnounceTimeMs = announceTimePeriodMs;
                        Log.v(TAG, "checkAnnounceWorkoutData nextAnnounceTimeMs", ML.nextAnnounceTimeMs);

                    } else if (activeDurationMs != null && activeDurationMs > ML.nextAnnounceTimeMs) {
                        // Brings the set's own accumulator up to now so the averages divide by the
                        // time actually elapsed.
                        ML.timeAvgMinMaxSet.durationAccumulator.update(nowUpTime);
                        String intro = getEnglishString(getContext(), timeCfg.getIntroStringId());
                        // The threshold is passed instead of the measured duration, so the spoken
                        // time is the round interval value, for example "Time, 5 minutes".
                        announceAvgMinMax(ML.timeAvgMinMaxSet, true, (double) ML.nextAnnounceTimeMs, distanceM, null, intro);
                        // Swaps in a fresh set so the next interval's averages start from zero.
                        if (timeCfg.isSinceLast()) {
                            registerTimeAvgMinMaxSet();
                        }

                        // The threshold moves by exactly one period per poll, even if the rate
                        // limit dropped the announcement or several periods have gone by, so a
                        // lagging threshold catches up one period per poll.
                        ML.nextAnnounceTimeMs += announceTimePeriodMs;
                        Log.v(TAG, "checkAnnounceWorkoutData nextAnnounceTimeMs", ML.nextAnnounceTimeMs);
                    }
                }
            }

            if (ML.distAvgMinMaxSet != null) {
                StdWorkoutAnnouncerDistCfg distCfg = getDistCfg();
                if (distCfg != null) {
                    int announceDistanceM = distCfg.getDistanceM();

                    // Same scheme for distance: with ONE_KM_* the thresholds are 1000, 2000, 3000
                    // meters. This test uses >= where the time test uses >.
                    if (ML.nextAnnounceDistM == -1L) {
                        ML.nextAnnounceDistM = announceDistanceM;
                        Log.v(TAG, "checkAnnounceWorkoutData nextAnnounceDistM", ML.nextAnnounceDistM);

                    } else if (distanceM != null && distanceM >= ML.nextAnnounceDistM) {
                        ML.distAvgMinMaxSet.durationAccumulator.update(nowUpTime);
                        String intro = getEnglishString(getContext(), distCfg.getIntroStringId());
                        // Distance is spoken first here, and the spoken distance is the threshold
                        // value rather than the measured distance.
                        announceAvgMinMax(ML.distAvgMinMaxSet, false, activeDurationMs, (double) ML.nextAnnounceDistM, null, intro);
                        if (distCfg.isSinceLast()) {
                            registerDistAvgMinMaxSet();
                        }

                        ML.nextAnnounceDistM += announceDistanceM;
                        Log.v(TAG, "checkAnnounceWorkoutData nextAnnounceDistM", ML.nextAnnounceDistM);
                    }
                }
            }
        }
    }

    private void onWorkoutLap() {
        if (isAnnounceOnLap()) {
            announceLap();
        }
    }

    /**
     * Values passed to isAnnounceOnStateChange(int) so an override can allow or suppress each
     * state message on its own.
     */
    public static final int WORKOUT_STARTED = 0;
    public static final int WORKOUT_PAUSED = 1;
    public static final int WORKOUT_STOPPED = 2;
    public static final int WORKOUT_RESUMED = 3;

    @IntDef({WORKOUT_STARTED, WORKOUT_PAUSED, WORKOUT_STOPPED, WORKOUT_RESUMED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkoutState {
    }

    /**
     * Hook for subclasses; the default gives every state the same answer as
     * isAnnounceOnStateChange().
     */
    protected boolean isAnnounceOnStateChange(@WorkoutState int state) {
        return isAnnounceOnStateChange();  // Override if need to control if announcement is made on state
    }

    /**
     * Speaks first, then pauses both set accumulators with one timestamp so the paused time is
     * left out of their active duration and thus out of the averages over time.
     */
    private void onWorkoutPause() {
        if (isAnnounceOnStateChange(WORKOUT_PAUSED)) {
            String msg = getEnglishString(getContext(), R.string.announce_workout_paused);
            StdTextToSpeechManager.get().speak(msg, true);
        }

        synchronized (ML) {
            long now = TimePeriod.upTimeMs();
            if (ML.timeAvgMinMaxSet != null) ML.timeAvgMinMaxSet.durationAccumulator.pause(now);
            if (ML.distAvgMinMaxSet != null) ML.distAvgMinMaxSet.durationAccumulator.pause(now);
        }
    }

    /**
     * Restarts both accumulators at the same instant so the two sets count the same active time.
     */
    private void onWorkoutResume() {
        if (isAnnounceOnStateChange(WORKOUT_RESUMED)) {
            String msg = getEnglishString(getContext(), R.string.announce_workout_resumed);
            StdTextToSpeechManager.get().speak(msg, true);
        }

        synchronized (ML) {
            long now = TimePeriod.upTimeMs();
            if (ML.timeAvgMinMaxSet != null) ML.timeAvgMinMaxSet.durationAccumulator.resume(now);
            if (ML.distAvgMinMaxSet != null) ML.distAvgMinMaxSet.durationAccumulator.resume(now);
        }
    }

    /**
     * Creates the custom sets only for intervals that are configured; the thresholds are still -1
     * here and get their first values on the next poll.
     */
    private void onWorkoutStart() {
        if (isAnnounceOnStateChange(WORKOUT_STARTED)) {
            String msg = getEnglishString(getContext(), R.string.announce_workout_started);
            StdTextToSpeechManager.get().speak(msg, true);
        }

        if (getDistCfg() != null) {
            registerDistAvgMinMaxSet();
        }

        if (getTimeCfg() != null) {
            registerTimeAvgMinMaxSet();
        }
    }

    /**
     * Clearing the sets makes the next poll return early, and resetting the thresholds to -1 makes
     * a later workout start its intervals from the beginning.
     */
    private void onWorkoutStop() {
        if (isAnnounceOnStateChange(WORKOUT_STOPPED)) {
            String msg = getEnglishString(getContext(), R.string.announce_workout_complete);
            StdTextToSpeechManager.get().speak(msg, true);
        }

        synchronized (ML) {
            ML.distAvgMinMaxSet = null;
            ML.timeAvgMinMaxSet = null;
            ML.nextAnnounceTimeMs = -1L;
            ML.nextAnnounceDistM = -1L;
        }
    }

    /**
     * Replaces any earlier distance set on the live workout with a new one whose averages start at
     * zero; logs and does nothing when no workout is live.
     */
    private void registerDistAvgMinMaxSet() {
        StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
        if (liveWorkout == null) {
            Log.e(TAG, "registerDistAvgMinMaxSet no workout");
            return;
        }

        // Create a custom avg min max set that starts integrating at zero
        synchronized (ML) {
            if (ML.distAvgMinMaxSet != null) liveWorkout.removeCustomAvgMinMaxSet(ML.distAvgMinMaxSet);
            ML.distAvgMinMaxSet = new MyStdDataAvgMinMaxSet(liveWorkout.getParent(), "distAvgMinMaxSet");
            liveWorkout.addCustomAvgMinMaxSet(ML.distAvgMinMaxSet);
        }
    }

    /**
     * Same replacement for the time set; it runs at start and after each time announcement for a
     * SINCE config.
     */
    private void registerTimeAvgMinMaxSet() {
        StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
        if (liveWorkout == null) {
            Log.e(TAG, "registerTimeAvgMinMaxSet no workout");
            return;
        }

        // Create a custom avg min max set that starts integrating at zero
        synchronized (ML) {
            if (ML.timeAvgMinMaxSet != null) liveWorkout.removeCustomAvgMinMaxSet(ML.timeAvgMinMaxSet);
            ML.timeAvgMinMaxSet = new MyStdDataAvgMinMaxSet(liveWorkout.getParent(), "timeAvgMinMaxSet");
            liveWorkout.addCustomAvgMinMaxSet(ML.timeAvgMinMaxSet);
        }
    }

    //------------------------------------------------------------------------------------
    // Text To Speech utils
    //------------------------------------------------------------------------------------

    /**
     * Returns a string representing the cadence.<br>
     * Format is "'Cadence, 55 crank revs per minute'" or "'Running cadence, 55 steps per minute'"
     *
     * @param cadenceRps cadence in events per second
     * @return the full string with [INTRO][UNITS]
     */
    protected static String cadence(@NonNull StdValue cadenceRps) {
        // Unwraps the value as a per-second rate and goes through the private double overload.
        return cadence(cadenceRps.getValue().doubleValue());
    }

    /**
     * Returns a string representing the cadence.<br> Format is "'Cadence, 55 crank revs per minute'" or "'Running cadence, 55 steps per minute'"
     *
     * @param cadence based on workout type
     * @return the full string with [INTRO][UNITS]
     */
    protected static String cadence(@NonNull Rate cadence) {
        // The phrase follows the profile's workout type: runs speak steps, everything else crank
        // revs. The rate is truncated to whole events per minute, so 1.5 per second is spoken as
        // 90.
        int workoutType = StdCfgProfile.getWorkoutType(null, null);
        if (CruxWorkoutTypeUtilsV2.isRun(workoutType)) {
            return String.format("Running cadence, %d steps per minute", (int) cadence.asEventsPerMinute());
        } else {
            return String.format("Cadence, %d crank revs per minute", (int) cadence.asEventsPerMinute());
        }
    }

    /**
     * Returns a string representing the distanceM.<br>
     * Format is "'Distance, 500 meters'" or "'Distance, 3.4 miles'"
     *
     * @param distanceM distanceM in meters
     * @return the full string with [INTRO][UNITS]
     */
    protected static String distance(@NonNull StdValue distanceM) {
        return distance(distanceM.getValue().doubleValue());
    }

    /**
     * Returns a string representing the distanceM.<br>
     * Format is "'Distance, 500 meters'" or "'Distance, 3.4 miles'"
     *
     * @param distance distance
     * @return the full string with [INTRO][UNITS].
     */
    protected static String distance(@NonNull Distance distance) {
        String format;

        // The unit follows the user's metric setting; the placeholders in the patterns are filled
        // in by Distance.
        if (StdCfgUser.isMetric_SpeedDistance()) {
            format = distance.formatKm("[KM1-] kilometers", "[M0] meters");
        } else {
            format = distance.format("[MI1-] miles");
        }

        // The prefix is added before the singular fixes so a leading value of exactly 1 has the
        // space those patterns need; "21 kilometers" or "1.5 miles" stay unchanged because the
        // character before the 1 is not a space or the 1 is not followed by a space.
        format = "Distance, " + format;
        format = format.replace(" 1 kilometers", " 1 kilometer");
        format = format.replace(" 1 miles", " 1 mile");

        return format;
    }

    /**
     * Returns a string representing the duration.<br>
     * Format is "'Time, 30 seconds'" or "'Time, 1 minute 10 seconds'" or "'Time, 1 hour 3 minutes 28 seconds'"
     *
     * @param durationMs durationMs in ms.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String duration(@NonNull StdValue durationMs) {
        return duration(durationMs.getValue().longValue());
    }

    /**
     * Returns a string representing the duration.<br>
     * Format is "'Time, 30 seconds'" or "'Time, 1 minute 10 seconds'" or "'Time, 1 hour 3 minutes 28 seconds'"
     *
     * @param durationMs durationMs in ms.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String duration(long durationMs) {
        // Converts raw milliseconds into a TimePeriod so the shared formatting below applies.
        TimePeriod timePeriod = TimePeriod.fromMs(durationMs);
        return duration(timePeriod);
    }

    /**
     * Returns a string representing the duration.<br>
     * Format is "'Time, 30 seconds'" or "'Time, 1 minute 10 seconds'" or "'Time, 1 hour 3 minutes 28 seconds'"
     *
     * @param timePeriod time period
     * @return the full string with [INTRO][UNITS].
     */
    protected static String duration(@NonNull TimePeriod timePeriod) {
        // The TimePeriod formatter receives three patterns of hours, minutes and seconds.
        String format = timePeriod.format(null, null, "[H] hours [m] minutes [s] seconds",
                "[m] minutes [s] seconds", "[s] seconds");

        format = "Time, " + format;

        // Zero parts are dropped: "Time, 1 minutes 0 seconds" becomes "Time, 1 minutes " and then
        // "Time, 1 minute ". The leading space stops " 0 seconds" from matching inside " 10
        // seconds".
        format = format.replaceAll(" 0 seconds", " ");
        format = format.replaceAll(" 0 minutes", " ");

        format = format.replaceAll(" 1 hours", " 1 hour");
        format = format.replaceAll(" 1 minutes", " 1 minute");
        format = format.replaceAll(" 1 seconds", " 1 second");

        // Removes the trailing space left when the final seconds part was dropped.
        return format.trim();
    }

    /**
     * Returns a string representing the heartrate.<br>
     * Format is "Heartrate, 100 BPM"
     *
     * @param heartrateBps in beats per second.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String heartrate(@NonNull StdValue heartrateBps) {
        return heartrate(heartrateBps.getValue().doubleValue());
    }

    /**
     * Returns a string representing the heartrate.<br>
     * Format is "Heartrate, 100 BPM"
     *
     * @param heartrate heartrate
     * @return the full string with [INTRO][UNITS].
     */
    protected static String heartrate(@NonNull Rate heartrate) {
        // Beats per second become whole beats per minute by truncation: 2.5 per second is spoken
        // as 150 BPM.
        return String.format("Heartrate, %d BPM", (int) heartrate.asEventsPerMinute());
    }

    /**
     * Returns a string representing the pace.<br>
     * Format is "Pace, 8 minutes 30 seconds per kilometer"  or "Pace, 9 minutes 12 seconds per mile"
     *
     * @param speed current speed.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String pace(@NonNull Speed speed) {
        // Stays empty when the speed gives no time per unit, in which case only "Pace, " is
        // returned.
        String format = "";

        if (StdCfgUser.isMetric_SpeedDistance()) {
            TimePeriod minutesAndSecondsPerKm = speed.asTimePeriodPerKilometer();
            if (minutesAndSecondsPerKm != null) {
                format = minutesAndSecondsPerKm.format("[M] minutes [s] seconds per kilometer");
            }
        } else {
            TimePeriod minutesAndSecondsPermile = speed.asTimePeriodPerMile();
            if (minutesAndSecondsPermile != null) {
                format = minutesAndSecondsPermile.format("[M] minutes [s] seconds per mile");
            }
        }

        // Drops zero parts and fixes singulars like the duration formatter, but with literal
        // replace and no trim, so a dropped part leaves its surrounding spaces in the text.
        format = "Pace, " + format;
        format = format.replace(" 0 minutes", " ");
        format = format.replace(" 0 seconds", " ");
        format = format.replace(" 1 minutes", " 1 minute");
        format = format.replace(" 1 seconds", " 1 second");

        return format;
    }

    /**
     * Returns a string representing the power.<br>
     * Format is "Power, 200 watts"
     *
     * @param powerWatts in watts.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String power(@NonNull StdValue powerWatts) {
        return power(powerWatts.getValue().doubleValue());
    }

    /**
     * Returns a string representing the power.<br>
     * Format is "Power, 200 watts"
     *
     * @param powerWatts in watts.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String power(@NonNull Power powerWatts) {
        // Truncated to whole watts: 199.9 W is spoken as 199 watts.
        return String.format("Power, %d watts", (int) powerWatts.asWatts());
    }

    /**
     * Returns a string representing the speed.<br> Format is "Speed, 8 kilometers per hour" or "Speed, 7 miles per hour"
     *
     * @param speed current speed.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String speed(@NonNull Speed speed) {
        String format;

        // The unit follows the user's metric setting; the number placeholder is filled in by
        // Speed.
        if (StdCfgUser.isMetric_SpeedDistance()) {
            format = speed.format("[KPH0] kilometers per hour");
        } else {
            format = speed.format("[MPH0] miles per hour");
        }

        format = "Speed, " + format;

        return format;
    }

    /**
     * Returns a string representing the pace for running workouts, otherwise the speed.
     *
     * @param speed current speed.
     * @return the full string with [INTRO][UNITS].
     */
    protected static String speedOrPace(@NonNull Speed speed) {
        // Runs get pace, time per kilometer or mile, and all other workout types get speed.
        int workoutType = StdCfgProfile.getWorkoutType(null, null);
        if (CruxWorkoutTypeUtilsV2.isRun(workoutType)) {
            return pace(speed);
        } else {
            return speed(speed);
        }
    }

    /**
     * The private double overloads wrap raw values read from an avg/min/max set into datatypes;
     * cadence and heart rate arrive as per-second rates.
     */
    private static String cadence(double cadenceRps) {
        return cadence(Rate.fromEventsPerSecond(cadenceRps));
    }

    private static String distance(double distanceM) {
        return distance(Distance.fromM(distanceM));
    }

    private static String heartrate(double heartrateBps) {
        return heartrate(Rate.fromEventsPerSecond(heartrateBps));
    }

    private static String power(double powerWatts) {
        return power(Power.fromWatts(powerWatts));
    }

    private static String speedOrPace(double speedMps) {
        return speedOrPace(Speed.fromMetersPerSecond(speedMps));
    }

    //------------------------------------------------------------------------------------
    // Locale Utils
    //------------------------------------------------------------------------------------

    public static String getEnglishString(@NonNull Context context, @StringRes int resId) {
        // Builds a context whose configuration is a copy of the current one with the US locale, so
        // spoken intros come from English resources whatever the device language, matching the
        // English phrases of the formatters. Falls back to the caller's context if none is
        // created.
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.US);
        Context englishContext = context.createConfigurationContext(configuration);

        return englishContext != null ? englishContext.getString(resId) : context.getString(resId);
    }

    //------------------------------------------------------------------------------------
    // Subclasses
    //------------------------------------------------------------------------------------

    private static class MyStdDataAvgMinMaxSet extends StdDataAvgMinMaxSet {

        /**
         * Logged with the active duration so the time and distance sets can be told apart in the
         * log.
         */
        private final String logTag;

        /**
         * Paused and resumed by the announcer and updated before each interval announcement; it
         * alone supplies this set's active duration.
         */
        final StdDurationAccumulator durationAccumulator;

        public MyStdDataAvgMinMaxSet(@NonNull StdDataAvgMinMaxSet.Parent parent, @NonNull String logTag) {
            super(parent, logTag);
            this.logTag = logTag;
            this.durationAccumulator = new StdDurationAccumulator(true);
        }

        /**
         * Overrides the active duration the base set divides by, so averages over time cover only
         * the time since this set was created, minus paused time.
         */
        @Override
        protected final long getActiveDurationMs() {
            long durationActiveMs = durationAccumulator.getDurationActiveMs();
            Log.v(TAG, "getActiveDurationMs", logTag, durationActiveMs);
            return durationActiveMs;
        }
    }

    /**
     * lastTimeMs is the uptime of the last summary that got through the rate limit; -1 in a
     * threshold means not yet set; a null set means that interval is not being announced.
     */
    private static class MustLock {
        long lastTimeMs;
        long nextAnnounceTimeMs = -1;
        long nextAnnounceDistM = -1;
        MyStdDataAvgMinMaxSet timeAvgMinMaxSet;
        MyStdDataAvgMinMaxSet distAvgMinMaxSet;
    }
}
