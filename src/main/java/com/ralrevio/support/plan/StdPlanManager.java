/*
 * Keeps one plan engine (an anonymous CruxPlanManager subclass) in step with the running app. It
 * selects and deselects training plans, and feeds the engine workout duration and distance deltas,
 * sensor work, FTP and indoor/outdoor power-zone profiles. It relays the engine's events and
 * action values as local broadcasts through the nested Listener. Plan info is written to the
 * session's FIT output around selection changes, skips and some plan events, and workout-step
 * messages are debounced on a private handler. Broadcast listeners are registered in onStart, FTP,
 * profiles and the sensor listener are set up in onAllStarted, and everything is released in
 * onStop.
 */
package com.ralrevio.support.plan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.WorkoutStepMesg;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.crux.CruxToString;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.CruxPlanEventType;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanManager;
import com.ralrevio.crux.plan.CruxPlanManager.CruxPlanManagerSelectPlanCallback;
import com.ralrevio.crux.plan.CruxTriggerType;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutState;
import com.ralrevio.crux.track.CruxWorkoutStateEventType;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.KPlanIdUtils;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;
import java.util.List;

public class StdPlanManager extends StdManager {

    /**
     * Cached shared instance, filled by whichever of get, opt or initForUnitTest first finds or
     * builds one; all three are synchronized on the class.
     */
    private static StdPlanManager sInstance;

    /**
     * @return Shared instance of StdPlanManager
     */
    public static synchronized StdPlanManager get() {
        // A found manager is cached, so later calls skip the StdApp lookup.
        if (sInstance == null) sInstance = StdApp.getManager(StdPlanManager.class);
        return sInstance;
    }

    /**
     * @return Shared instance of StdPlanManager, else null.
     */
    public static synchronized StdPlanManager opt() {
        // When optManager yields null, null is stored and the lookup is simply tried again on the
        // next call.
        if (sInstance == null) sInstance = StdApp.optManager(StdPlanManager.class);
        return sInstance;
    }

    /**
     * Prefers a manager already registered with StdApp and only constructs one directly when none
     * exists, so tests and the app share one instance.
     */
    public static synchronized void initForUnitTest(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdPlanManager.class);
            if (sInstance == null) {
                sInstance = new StdPlanManager(context);
            }
        }
    }

    private static final String TAG = "StdPlanManager";

    /**
     * Scoped by TAG; holds the "launchDate" long and the "todaysPlans" string set that
     * hasPlanBeenRunToday reads.
     */
    private final Prefs mPrefs;

    @NonNull
    private final Handler mWorkoutStepMesgWriteHandler;

    @NonNull
    private final CruxPlanManager mCruxPlanManager;

    @Override
    protected String TAG() {
        return TAG;
    }

    public StdPlanManager(@NonNull Context context) {
        super(context);

        mPrefs = new Prefs(context, TAG);
        mWorkoutStepMesgWriteHandler = new Handler(TAG() + "-WorkoutStepMesgWriteHandler");

        // The stored launch date is the start of the current day; when putLong returns true, the
        // todaysPlans set is removed so hasPlanBeenRunToday starts from an empty set.
        final long midnightMs = TimeInstant.prevMidnight().asMs();
        if (mPrefs.putLong("launchDate", midnightMs)) {
            mPrefs.remove("todaysPlans");
        }

        // Each engine callback first sends the matching local broadcast and then calls this
        // class's overridable hook, so outside listeners are notified before the hook runs.
        mCruxPlanManager = new CruxPlanManager() {

            @Override
            protected void onCruxPlanEvent(@NonNull CruxPlanEventType eventType, int arg) {
                Log.v(TAG, "<< CruxPlanManager onCruxPlanEvent", eventType, arg);
                Listener.notifyEvent(StdPlanManager.this.getContext(), eventType, arg);
                StdPlanManager.this.onCruxPlanEvent(eventType, arg);
            }

            @Override
            protected void onActionValue(int actionType, double actionValue) {
                Listener.notifyActionValue(StdPlanManager.this.getContext(), actionType, actionValue);
                // The numeric and string hooks both end in checkUpdateWorkoutStepMesg, so any new
                // action value schedules a fresh workout-step write.
                StdPlanManager.this.onActionValueNum(actionType, actionValue);
            }

            @Override
            protected void onActionValue(int actionType, @NonNull String actionValue) {
                Listener.notifyActionValue(StdPlanManager.this.getContext(), actionType, actionValue);
                StdPlanManager.this.onActionValue(actionType, actionValue);
            }
        };
    }

    //---------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------

    /**
     * @return True if the given plan is selected
     */
    public boolean isSelected(@NonNull CruxPlanId cruxPlanId) {
        // False when nothing is selected; otherwise the selected plan decides whether the id
        // matches.
        final CruxPlan selectedCruxPlan = getSelectedPlan();
        return selectedCruxPlan != null && selectedCruxPlan.hasId(cruxPlanId);
    }

    /**
     * @return True if any plan is selected
     */
    public boolean isSelected() {
        return getSelectedPlan() != null;
    }

    public boolean isLive() {
        return mCruxPlanManager.isLive();
    }

    @Nullable
    public CruxPlan getSelectedPlan() {
        return mCruxPlanManager.getSelectedPlan();
    }

    public int getScalePercent() {
        return mCruxPlanManager.getScalePercent();
    }

    public int getScalePercent(@NonNull CruxPlanId cruxPlanId) {
        return mCruxPlanManager.getScalePercent(cruxPlanId);
    }

    public int getScalePercent(@NonNull CruxPlan cruxPlan) {
        return mCruxPlanManager.getScalePercent(cruxPlan);
    }

    /**
     * Returns the engine's result; only a true result triggers onSelectedPlanChanged and the
     * SELECTED_PLAN_CHANGED broadcast tagged with intentTag.
     */
    public boolean deselectPlan(@NonNull String intentTag) {
        Log.v(TAG, "deselectPlan intentTag=" + intentTag);

        // Written while the plan is still selected, so the FIT output gets its last progress
        // before it is dropped.
        writeStdPlanInfoToFit("deselectPlan");

        final boolean deselectedCruxPlan = mCruxPlanManager.deselectPlan();
        if (deselectedCruxPlan) {
            // With no plan now selected, this writes the UNSELECTED record once and clears the
            // cached total duration.
            onSelectedPlanChanged();
            Listener.notifySelectedPlanChanged(getContext(), intentTag);
        }
        return deselectedCruxPlan;
    }

    /**
     * Queries the plan with the given id, then selects it
     */
    public void selectPlanAsync(@NonNull final CruxPlanId requestedCruxPlanId,
                                final int requestedScalePercent,
                                @NonNull final String intentTag,
                                @NonNull final CruxPlanManagerSelectPlanCallback selectPlanCallback) {
        Log.v(TAG, ">> KPlanUtils queryCruxPlan in selectPlanAsync", requestedCruxPlanId, requestedScalePercent);
        // Converts the engine id into the cloud plan id that the query needs; selection itself
        // happens in the CruxPlan overload once the query completes.
        KCloudPlan.KPlanId kPlanId = KPlanIdUtils.create(requestedCruxPlanId);
        KPlanUtils.queryCruxPlan(kPlanId, new KPlanUtils.CruxPlanCallback() {
            @Override
            public void onComplete(@Nullable CruxPlan cruxPlan) {
                Log.ve(TAG, cruxPlan != null, "<< KPlanUtils queryCruxPlan onComplete in selectPlanAsync", cruxPlan);

                if (cruxPlan == null) {
                    // A missing plan is reported as result 2. That is non-zero, so callers testing
                    // for 0 see a failure, and the current selection is left unchanged.
                    selectPlanCallback.onComplete(2);
                    return;
                }

                // Passing the loaded plan on means the FIT write, the broadcast and the caller's
                // callback are all handled in the other overload.
                StdPlanManager.this.selectPlanAsync(cruxPlan, requestedScalePercent, intentTag, selectPlanCallback);
            }
        });
    }

    public void selectPlanAsync(@NonNull final CruxPlan cruxPlan,
                                final int requestedScalePercent,
                                @NonNull final String intentTag,
                                @NonNull final CruxPlanManagerSelectPlanCallback selectPlanCallback) {

        // Written before the engine switches, so the FIT output records where the previously
        // selected plan, if any, stood.
        writeStdPlanInfoToFit("selectPlanAsync");

        Log.v(TAG, ">> CruxPlanManager selectPlanAsync in selectPlanAsync", cruxPlan, requestedScalePercent);
        mCruxPlanManager.selectPlanAsync(cruxPlan, requestedScalePercent, new CruxPlanManagerSelectPlanCallback() {
            @Override
            public void onComplete(int result) {
                // Only 0 counts as success. The caller's callback always receives the raw result,
                // whether or not the selection changed.
                final boolean success = result == 0;
                Log.ve(TAG, success, "<< CruxPlanManager selectPlanAsync onComplete in selectPlanAsync", result);

                if (success) {
                    StdPlanManager.this.onSelectedPlanChanged();
                    Listener.notifySelectedPlanChanged(StdPlanManager.this.getContext(), intentTag);
                }
                selectPlanCallback.onComplete(result);
            }
        });
    }

    /**
     * @return true, if scale was set
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean setScalePercent(@NonNull final CruxPlanId id, final int requestedScalePercent) {
        // The PLAN_GRAPH_CHANGED broadcast carries the plan id and is only sent when the engine
        // accepted the new scale.
        final boolean scaleSet = mCruxPlanManager.setScalePercent(id, requestedScalePercent);
        if (scaleSet) {
            Listener.notifyPlanGraphChanged(getContext(), id);
        }
        return scaleSet;
    }

    /**
     * @return plan progress in SEC
     */
    public double getProgressSec() {
        return mCruxPlanManager.getProgressSec();
    }

    public int getIntervalCount() {
        return mCruxPlanManager.getIntervalCount();
    }

    public int getIntervalIndex() {
        return mCruxPlanManager.getIntervalIndex();
    }

    public int getIntervalDurationRemainingSec() {
        // Math.round rounds half up. For example, 1499 ms gives 1.499 and then 1, while 1500 ms
        // gives 2.
        return (int) Math.round(getIntervalDurationRemainingMs() / 1000d);
    }

    public long getIntervalDurationRemainingMs() {
        return mCruxPlanManager.getIntervalDurationRemainingMs();
    }

    public double getIntervalDistanceRemainingM() {
        return mCruxPlanManager.getIntervalDistanceRemainingM();
    }

    /**
     * Plan info is written both before and after the jump, so the FIT output holds the progress on
     * each side of the skip. The step message is then rescheduled for the new interval.
     */
    public void skipToProgressSec(int progressSec) {
        Log.v(TAG, "skipToProgressSec", progressSec);

        writeStdPlanInfoToFit("skipToProgressSec (pre)");
        mCruxPlanManager.skipToProgressSec(progressSec);
        writeStdPlanInfoToFit("skipToProgressSec (post)");

        checkUpdateWorkoutStepMesg();
    }

    public CruxPlanCfg getCruxPlanCfg() {
        return mCruxPlanManager.getCruxPlanCfg();
    }

    public int getCruxPlanProgressType() {
        return mCruxPlanManager.getCruxPlanProgressType();
    }

    // --------------------------------------------------------------------------------------
    // Action values
    // --------------------------------------------------------------------------------------

    /**
     * @return the average/midpoint value
     */
    @Nullable
    public Double getActionValueMidPoint(int actionType) {
        return mCruxPlanManager.getActionValueMidPoint(actionType);
    }

    public double getActionValueNum(int actionType, double defaultValue) {
        return mCruxPlanManager.getActionValueNum(actionType, defaultValue);
    }

    public String getActionValueStr(int actionType) {
        return mCruxPlanManager.getActionValueStr(actionType);
    }

    // --------------------------------------------------------------------------------------
    // Flows 
    // --------------------------------------------------------------------------------------

    private double mLastDurationSec = -1;

    /**
     * Same sentinel as the duration baseline, but set only when the workout reports an accumulated
     * distance.
     */
    private double mLastDistanceM = -1;

    @SuppressWarnings("PointlessArithmeticExpression")
    @Override
    public void onPoll(long nowMs) {
        super.onPoll(nowMs);

        final StdSessionWorkout sessionWorkout = StdSessionManager.get().getLiveWorkout();
        // Clearing both baselines while no workout is live keeps the next workout's first poll
        // from sending the gap between two workouts as one large delta.
        if (sessionWorkout == null) {
            mLastDurationSec = -1;
            mLastDistanceM = -1;
            return;
        }

        final double durationSec = sessionWorkout.getActiveDurationMs() / 1000d;

        if (mLastDurationSec < 0) mLastDurationSec = durationSec;
        double deltaDurationSec = durationSec - mLastDurationSec;
        // A drop in the running total, such as 120 s falling to 10 s, is sent as 0 rather than
        // -110. The baseline still moves to 10 so later deltas are measured from there.
        if (deltaDurationSec < 0) {
            Log.e(TAG, "onPoll negative deltaDurationSec=" + deltaDurationSec);
            deltaDurationSec = 0;
        }

        mCruxPlanManager.setValue(CruxTriggerType.DELTA_DURATION_SEC, deltaDurationSec);
        mLastDurationSec = durationSec;

        final Double distanceInMetersAccumulated = sessionWorkout.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM);
        // If the workout has no accumulated distance, no distance delta is sent and the distance
        // baseline stays where it was.
        if (distanceInMetersAccumulated != null) {
            if (mLastDistanceM < 0) mLastDistanceM = distanceInMetersAccumulated;

            double deltaDistanceM = distanceInMetersAccumulated - mLastDistanceM;
            if (deltaDistanceM < 0) {
                Log.e(TAG, "onPoll negative deltaDistanceM=" + deltaDistanceM);
                deltaDistanceM = 0;
            }

            mCruxPlanManager.setValue(CruxTriggerType.DELTA_DISTANCE_M, deltaDistanceM);
            mLastDistanceM = distanceInMetersAccumulated;
        }

        final CruxPlan cruxPlan = mCruxPlanManager.getSelectedPlan();
        if (cruxPlan != null) {
            final double progressSec = mCruxPlanManager.getProgressSec();
            // Negative progress is not passed on, so onPlanProgress only sees a selected plan with
            // progress of zero or more.
            if (progressSec >= 0) {
                onPlanProgress(cruxPlan, progressSec, mCruxPlanManager.getIntervalIndex());
            }
        }
    }

    /**
     * Also reached after a successful selection; clearing the cached total makes
     * getTotalDurationSec read the newly selected plan's duration.
     */
    protected void onSelectedPlanChanged() {
        Log.v(TAG, "onSelectedPlanChanged");

        writeStdPlanInfoToFit("onSelectedPlanChanged");
        mTotalDurationSec_DoNotUseDirectly = -1;
    }

    /**
     * Only PLAN_INFO and WORKOUT_COMPLETE cause a FIT write; WORKOUT_STARTED is only logged, and
     * any other event type passes through the switch without action.
     */
    protected void onCruxPlanEvent(@NonNull CruxPlanEventType eventType, int arg) {
        switch (eventType) {
            case PLAN_INFO:
                Log.v(TAG, "<< onCruxPlanEvent PLAN_INFO");
                writeStdPlanInfoToFit("PLAN_INFO");
                break;
            case WORKOUT_STARTED:
                Log.v(TAG, "<< onCruxPlanEvent WORKOUT_STARTED");
                break;
            case WORKOUT_COMPLETE:
                Log.v(TAG, "<< onCruxPlanEvent WORKOUT_COMPLETE");
                writeStdPlanInfoToFit("WORKOUT_COMPLETE");
                break;
        }
    }

    /**
     * Empty hook for subclasses. onPoll calls it on every poll while a plan is selected and its
     * progress is not negative.
     */
    protected void onPlanProgress(@NonNull CruxPlan cruxPlan, double progressSec, int intervalIndex) {
    }

    /**
     * The value itself is not used here; the debounced writer reads current values from the engine
     * when it runs.
     */
    protected void onActionValueNum(int actionType, double actionValue) {
        checkUpdateWorkoutStepMesg();
    }

    protected void onActionValue(int actionType, @NonNull String actionValue) {
        checkUpdateWorkoutStepMesg();
    }

    // --------------------------------------------------------------------------------------
    // Workout Integration 
    // --------------------------------------------------------------------------------------

    private boolean mStdPlanInfoUnselectedWritten = true;

    /**
     * Builds a StdPlanInfo from the selected plan. For example, progress 900 s of a 3600 s plan
     * gives 25 percent, and 899.9 s gives 24 because the cast truncates. With no plan selected, it
     * writes UNSELECTED at most once.
     */
    public void writeStdPlanInfoToFit(@NonNull String logTag) {
        final CruxPlan selectedCruxPlan = getSelectedPlan();

        if (selectedCruxPlan == null) {
            if (mStdPlanInfoUnselectedWritten) {
                Log.v(TAG, "writeStdPlanInfoToFit [" + logTag + "] no selectedPlan (skipped)");
            } else {
                Log.v(TAG, "writeStdPlanInfoToFit [" + logTag + "] no selectedPlan");
                writeStdPlanInfoToFit(StdPlanInfo.UNSELECTED);
                mStdPlanInfoUnselectedWritten = true;
            }
            return;
        }

        final double progressSec = getProgressSec();
        final double totalDurationSec = getTotalDurationSec();

        final int progressPct;
        // A total of zero, or the -1 that getTotalDurationSec returns for no plan, gives 0 percent
        // instead of dividing by it.
        if (totalDurationSec > 0) {
            progressPct = (int) ((progressSec * 100) / totalDurationSec);
        } else {
            progressPct = 0;
        }

        final CruxPlanId selectedCruxPlanId = selectedCruxPlan.getCruxPlanId();
        final int cruxPlanProviderSourceCode = selectedCruxPlanId.getProviderType();
        final String cruxPlanProviderId = selectedCruxPlanId.getProviderId();
        final int cruxFitAppClId = selectedCruxPlanId.getFitAppClId();
        // The engine's current biking profile is cloned and handed to StdPlanInfo as a native
        // pointer.
        final long bikingProfileNativePtr = mCruxPlanManager.cloneBikingProfile();
        final boolean scheduledToday = selectedCruxPlan.isScheduledToday();

        final StdPlanInfo planInfo = new StdPlanInfo(cruxPlanProviderSourceCode, cruxPlanProviderId,
                cruxFitAppClId, bikingProfileNativePtr, progressPct, scheduledToday);

        Log.v(TAG, "writeStdPlanInfoToFit [" + logTag + "]", planInfo);

        writeStdPlanInfoToFit(planInfo);
        // Cleared so that the next write made with no plan selected emits a single UNSELECTED
        // record.
        mStdPlanInfoUnselectedWritten = false;
    }

    /**
     * The protected sink that both paths end in, so a subclass can redirect where plan info goes.
     */
    protected void writeStdPlanInfoToFit(@NonNull StdPlanInfo planInfo) {
        StdSessionManager.get().writeStdPlanInfo(planInfo);
    }

    /**
     * Passes profiles straight to the engine, the same call refresh4dp makes once its query
     * finishes.
     */
    void set4dp(@Nullable CruxBoltBikingProfile indoor, @Nullable CruxBoltBikingProfile outdoor) {
        mCruxPlanManager.set4dp(indoor, outdoor);
    }

    /**
     * Holds the last encoded workout-step message. Every read and replacement in this class
     * happens inside synchronized (workoutStepLock), because it is used both by the session START
     * handler and by the write handler's runnable.
     */
    private static class MustLock {
        WorkoutStepMesg workoutStepMesg = new WorkoutStepMesg();
    }

    @NonNull
    private final MustLock workoutStepLock = new MustLock();

    // --------------------------------------------------------------------------------------
    // Power Zone Flows 
    // --------------------------------------------------------------------------------------

    private final StdCloudIdManager.Listener mStdCloudIdManagerListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean userLoggedIn) {
            Log.v(TAG, "<< StdCloudIdManager onCloudIdChanged");
            if (userLoggedIn) refresh4dp("onCloudIdChanged");
        }
    };

    /**
     * After reloading the profiles, it broadcasts PLAN_GRAPH_CHANGED with no plan id.
     */
    private final CloudPowerZoneCfgDao.Listener mCloudBikingProfileDaoListener = new CloudPowerZoneCfgDao.Listener() {
        @Override
        protected void onPowerZoneCfgChanged(int dbId, @Nullable String intentTag) {
            Log.v(TAG, "<< CloudPowerZoneCfgDao onPowerZoneCfgChanged dbId=" + dbId,
                    "intentTag=" + intentTag);

            refresh4dp("onPowerZoneCfgChanged");
            Listener.notifyPlanGraphChanged(StdPlanManager.this.getContext(), null);
        }
    };

    /**
     * Queries the current cloud user's power-zone configs and sorts them by workout location into
     * indoor, outdoor and general. When several configs share a location, the last one wins and an
     * error is logged. A missing indoor or outdoor profile falls back to general, so a list
     * holding only [general, indoor] sends indoor and general as outdoor.
     */
    private void refresh4dp(@NonNull String logTag) {
        Log.v(TAG, "refresh4dp [" + logTag + "]");

        final CloudId cloudUser = CloudId.getCurrent();
        // Without a current cloud id, nothing is queried and the engine keeps whatever profiles it
        // already had.
        if (cloudUser == null) {
            Log.e(TAG, "refresh4dp no cloudId");
            return;
        }

        CloudPowerZoneCfgDao.queryUser(cloudUser, new CloudPowerZoneCfgDao.CloudPowerZoneCfgDaosCallback() {
            @Override
            public void onComplete(@NonNull List<CloudPowerZoneCfgDao> cloudPowerZoneCfgDaos) {
                CruxBoltBikingProfile indoor = null;
                CruxBoltBikingProfile general = null;
                CruxBoltBikingProfile outdoor = null;

                for (CloudPowerZoneCfgDao cloudPowerZoneCfgDao : cloudPowerZoneCfgDaos) {
                    switch (cloudPowerZoneCfgDao.getWorkoutTypeLocation()) {
                        case 0: // indoor
                            if (indoor != null) {
                                Log.e(TAG, "refresh4dp multiple indoor", CruxToString.cruxBoltBikingProfile(indoor),
                                        cloudPowerZoneCfgDao);
                            }
                            indoor = cloudPowerZoneCfgDao.createCruxBoltBikingProfile();
                            break;
                        case 1: // outdoor
                            if (outdoor != null) {
                                Log.e(TAG, "refresh4dp multiple outdoor", CruxToString.cruxBoltBikingProfile(outdoor),
                                        cloudPowerZoneCfgDao);
                            }
                            outdoor = cloudPowerZoneCfgDao.createCruxBoltBikingProfile();
                            break;
                        case 255: // general
                            if (general != null) {
                                Log.e(TAG, "refresh4dp multiple general", general, cloudPowerZoneCfgDao);
                            }
                            general = cloudPowerZoneCfgDao.createCruxBoltBikingProfile();
                            break;
                        default:
                            // ignore other workout type locations
                            break;
                    }
                }

                // If the list has no general entry either, null is passed for that side.
                if (indoor == null) {
                    Log.e(TAG, "refresh4dp no indoor");
                    indoor = general;
                }

                if (outdoor == null) {
                    Log.e(TAG, "refresh4dp no outdoor");
                    outdoor = general;
                }

                Log.v(TAG, "refresh4dp indoor=" + CruxToString.cruxBoltBikingProfile(indoor),
                        "outdoor=" + CruxToString.cruxBoltBikingProfile(outdoor));
                mCruxPlanManager.set4dp(indoor, outdoor);
            }
        });
    }

    // --------------------------------------------------------------------------------------
    // CFG changes
    // --------------------------------------------------------------------------------------

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(@NonNull String intentTag, int userId, @NonNull StdCfgType stdCfgType, @NonNull String value) {
            switch (stdCfgType) {
                case POWER_FTP:
                    mCruxPlanManager.setFtp(StdCfgUser.getFtp());
                    Listener.notifyPlanGraphChanged(StdPlanManager.this.getContext(), null);
                    break;
            }
        }
    };

    // --------------------------------------------------------------------------------------
    // Session Manager listener
    // --------------------------------------------------------------------------------------

    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        @Override
        protected void onSessionEvent(@NonNull StdWorkoutId workoutId, @NonNull StdSessionManager.Event event, @NonNull String intentTag) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", workoutId, event);

            switch (event) {
                case STOP:
                    if (event.isStop()) {
                        // Ending the session deselects the plan, which writes final plan info. The
                        // poll baselines are then cleared for the next workout.
                        StdPlanManager.this.deselectPlan(TAG);

                        mLastDurationSec = -1;
                        mLastDistanceM = -1;
                    }
                    break;
                case START:
                    final CruxPlan cruxPlan = StdPlanManager.this.getSelectedPlan();
                    if (cruxPlan != null) {
                        // Both toKey overloads build "providerType:providerId". For example, type
                        // 3 with id "abc" gives "3:abc", which hasPlanBeenRunToday later looks up.
                        final String key = toKey(cruxPlan.getCruxPlanId());
                        mPrefs.setAdd("todaysPlans", key);

                        synchronized (workoutStepLock) {
                            // Replaced under the lock so the first step encoded in this workout is
                            // compared with an empty message instead of the previous workout's
                            // last step.
                            workoutStepLock.workoutStepMesg = new WorkoutStepMesg();
                        }
                        checkUpdateWorkoutStepMesg();
                    }
                    break;
            }
        }

        @Override
        protected void onWorkoutStateChanged(int fromState, int toState, int eventType) {
            Log.v(TAG, "<< StdSessionManager onWorkoutStateChanged",
                    CruxWorkoutState.toString(fromState), "to", CruxWorkoutState.toString(toState),
                    CruxWorkoutStateEventType.toString(eventType));

            // The engine receives the raw state codes and event type, in the order the session
            // manager reports them.
            mCruxPlanManager.onWorkoutStateChanged(fromState, toState, eventType);
        }
    };

    /**
     * Starts the four broadcast listeners and the test receiver; the sensor data listener is added
     * later, in onAllStarted.
     */
    @Override
    protected void onStart() {
        final Context context = getContext();
        mStdSessionManagerListener.start(context);
        mStdCfgManagerListener.start(context);
        mCloudBikingProfileDaoListener.start(context);
        mStdCloudIdManagerListener.start(context);

        mTestReceiver.start(context);
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();

        // FTP and power-zone profiles are loaded only once all managers have started, and the
        // sensor listener is attached then too.
        mCruxPlanManager.setFtp(StdCfgUser.getFtp());
        refresh4dp("onAllStarted");

        StdSensorManager.get().addStdSensorManagerDataListener(mStdSensorManagerListener);
    }

    @Override
    protected void onStop() {
        // Mirrors onStart and onAllStarted. Clearing the handler stops a pending workout-step
        // write from running after the manager stops.
        StdSensorManager.get().removeStdSensorManagerDataListener(mStdSensorManagerListener);
        mStdSessionManagerListener.stop();
        mStdCfgManagerListener.stop();
        mCloudBikingProfileDaoListener.stop();
        mStdCloudIdManagerListener.stop();

        mTestReceiver.stop();

        mWorkoutStepMesgWriteHandler.removeCallbacksAndMessages(null);
    }

    private final StdSensorManager.StdSensorManagerDataListener mStdSensorManagerListener = new StdSensorManager.StdSensorManagerDataListener() {

        @Override
        public void onDeltaData(int sensorId, @NonNull CruxDataType cruxDataType, long tsMs, long nalVal, long nalMemberVal, double deltaVal) {
            switch (cruxDataType) {
                case WORK:
                    mCruxPlanManager.addDeltaWork(nalMemberVal, deltaVal);
                    break;
                default:
                    break;
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    };

    //---------------------------------------------------------------------
    // Test intent receiver
    //---------------------------------------------------------------------

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.plan.StdPlanManager.";

        static final String GET_STATE = PREFIX + "GET_STATE";

        static final String SELECT_PLAN = PREFIX + "SELECT_PLAN";

        static final String DESELECT_PLAN = PREFIX + "DESELECT_PLAN";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(GET_STATE);
            filter.addAction(SELECT_PLAN);
            filter.addAction(DESELECT_PLAN);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "<< ADB onReceive", action);

            switch (action) {
                case GET_STATE:
                    // The file content comes from this class's toJson, which adds the selected
                    // plan to the base state.
                    StdFileManager.get().writeJsonToAdb("StdPlanManager.STATE.json", StdPlanManager.this, true);
                    return;
                case SELECT_PLAN: {
                    // 255 marks a missing provider type
                    final int providerType = intent.getIntExtra("providerType", 255);
                    final String providerId = intent.getStringExtra("providerId");

                    // Used when the intent has no fitnessAppId extra; the scale likewise defaults
                    // to 100 percent.
                    final int fitAppClId = intent.getIntExtra("fitnessAppId", 14);

                    final int scalePercent = intent.getIntExtra("scale", 100);

                    // Both provider extras are required; otherwise the switch breaks out and the
                    // failure is logged below.
                    if (providerType != 255 && providerId != null) {
                        CruxPlanId cruxPlanId = new CruxPlanId(providerType, providerId, fitAppClId);
                        StdPlanManager.this.selectPlanAsync(cruxPlanId, scalePercent, "ADB", new CruxPlanManagerSelectPlanCallback() {
                            @Override
                            public void onComplete(int result) {
                            }
                        });
                        return;
                    }
                    break;
                }
                case DESELECT_PLAN:
                    StdPlanManager.this.deselectPlan("ADB");
                    return;
            }
            // Reached only by a SELECT_PLAN intent that lacks providerType or providerId, since
            // every other handled path returns early.
            Log.e(TAG, "onReceive", action, "FAILED");
        }
    };

    //---------------------------------------------------------------------
    // JSON support
    //---------------------------------------------------------------------

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean includeTransient) throws IOException {
        // The selected plan is written under the "selectedPlan" key after the base manager's
        // fields.
        super.toJson(writer, includeTransient);
        KPlanUtils.toJson(getSelectedPlan(), "selectedPlan", writer);
    }

    // --------------------------------------------------------------------------------------
    // Graphing
    // --------------------------------------------------------------------------------------

    /**
     * @return target values as {low, mid, high}, or null if there are none
     */
    @Nullable
    public double[] getTargetValues(int actionTypeForProvider, boolean convertForFit) {
        final int speedTarget = CruxPlanActionType.getActionTypeForPrimaryActionType(actionTypeForProvider, true);
        final int cadentGear = CruxPlanActionType.getActionTypeForPrimaryActionType(actionTypeForProvider, false);

        final CruxDataType speedDataType = CruxPlanActionType.getTargetCruxDataType(speedTarget);
        final CruxDataType rpmDataType = CruxPlanActionType.getTargetCruxDataType(cadentGear);

        Double midSpeed = null;
        if (speedDataType != null) {
            midSpeed = mCruxPlanManager.getValue(speedDataType);
            if (convertForFit) {
                midSpeed = StdFitUtils.convertCdtToFitValueForWriting(speedDataType, midSpeed);
            }
        }

        Double midRpm = null;
        if (rpmDataType != null) {
            midRpm = mCruxPlanManager.getValue(rpmDataType);
            if (convertForFit) {
                midRpm = StdFitUtils.convertCdtToFitValueForWriting(rpmDataType, midRpm);
            }
        }

        // With both absent the result is null; with one absent, the other fills all three slots,
        // as in {85, 85, 85}.
        if (midRpm == null && midSpeed == null) return null;
        if (midRpm != null && midSpeed != null) {
            final double midValue = (midRpm + midSpeed) / 2;

            return new double[]{midRpm, midValue, midSpeed};
        }

        if (midRpm != null) {
            return new double[]{midRpm, midRpm, midRpm};
        } else {
            return new double[]{midSpeed, midSpeed, midSpeed};
        }
    }

    /**
     * Lazily caches the selected plan's duration, with -1 as the "not cached" sentinel. With no
     * plan, it returns -1 and leaves the cache untouched. onSelectedPlanChanged clears the cache.
     */
    private double getTotalDurationSec() {
        if (mTotalDurationSec_DoNotUseDirectly != -1) return mTotalDurationSec_DoNotUseDirectly;
        final CruxPlan selectedPlan = getSelectedPlan();
        if (selectedPlan == null) return -1;
        mTotalDurationSec_DoNotUseDirectly = selectedPlan.getDurationSec(true);
        return mTotalDurationSec_DoNotUseDirectly;
    }

    private double mTotalDurationSec_DoNotUseDirectly = -1;

    /**
     * Returns null when there is no primary action type (0), no current interval (negative index)
     * or no exploded interval after the current one; otherwise it returns that next interval's
     * duration.
     */
    public Double getNextIntervalEstimatedDuration() {
        final int primaryActionType = getPrimaryActionType();
        if (primaryActionType == 0) return null;

        final int intervalIndex = getIntervalIndex();
        if (intervalIndex < 0) return null;

        final CruxPlanIntervalEditor nextInterval = getExplodedInterval(intervalIndex + 1);
        if (nextInterval == null) return null;

        return nextInterval.getDurationSec(true);
    }

    @Nullable
    public CruxPlanIntervalEditor getExplodedInterval(int intervalIndex) {
        return mCruxPlanManager.getExplodedInterval(intervalIndex);
    }

    public int getPrimaryActionType() {
        return mCruxPlanManager.getPrimaryActionType();
    }

    /**
     * Returns null when there is no primary action type, no current interval index or no current
     * interval, and false when there is no next interval. Missing values count as
     * -Double.MAX_VALUE and ties count as harder: current 200 with next 250 or 200 is true, and
     * next 150 is false.
     */
    @Nullable
    public Boolean isNextIntervalHarder() {
        final int primaryActionType = getPrimaryActionType();
        if (primaryActionType == 0) return null;

        final int intervalIndex = getIntervalIndex();
        if (intervalIndex < 0) return null;

        final CruxPlanIntervalEditor currentInterval = getExplodedInterval(intervalIndex);
        if (currentInterval == null) return null;

        final CruxPlanIntervalEditor nextInterval = getExplodedInterval(intervalIndex + 1);
        if (nextInterval == null) return false;

        final double nextVal = nextInterval.getActionValueNum(primaryActionType, -Double.MAX_VALUE);
        final double currentVal = currentInterval.getActionValueNum(primaryActionType, -Double.MAX_VALUE);

        return nextVal >= currentVal;
    }

    // --------------------------------------------------------------------------------------
    // Fit Integration 
    // --------------------------------------------------------------------------------------

    private boolean checkUpdateWorkoutStepMesg() {
        // Debounces: each call cancels any pending write and posts a new one for 500 ms later, so
        // a burst of action values produces one message built from the latest engine values.
        // Always returns true.
        mWorkoutStepMesgWriteHandler.removeCallbacksAndMessages(null);
        mWorkoutStepMesgWriteHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final int primaryActionType = getPrimaryActionType();

                final double[] targetValues = getTargetValues(primaryActionType, true);
                // Nothing is encoded when no target value exists for the primary action type.
                if (targetValues == null) return;

                final double low = targetValues[0];
                final double high = targetValues[2];

                final Double remDurFit = StdFitUtils.convertCdtToFitValueForWriting(
                        CruxDataType.PLAN_INTERVAL_DURATION, mCruxPlanManager
                                .getValue(CruxDataType.PLAN_INTERVAL_DURATION));

                final Double remDisFit = StdFitUtils.convertCdtToFitValueForWriting(
                        CruxDataType.PLAN_INTERVAL_DISTANCE, mCruxPlanManager
                                .getValue(CruxDataType.PLAN_INTERVAL_DISTANCE));

                final String intErrs = getActionValueStr(9);
                final String intWarns = getActionValueStr(10);

                // -1 stands for no repeat count when the engine has no value for that action type.
                final double repeatsRem = getActionValueNum(18, -1);

                final long nowMs = TimeInstant.nowMs();
                final Long timestamp = StdFitUtils.toFitDateTime(nowMs).getTimestamp();

                final WorkoutStepMesg workoutStepMesg;

                // Encoding is checked against the last stored message. A non-null result becomes
                // the new stored message and is queued for the session; null leaves both
                // unchanged.
                synchronized (workoutStepLock) {
                    workoutStepMesg = StdFitUtils.checkEncodeWorkoutStepMesg(workoutStepLock.workoutStepMesg,
                            timestamp, primaryActionType, high, low, remDurFit,
                            remDisFit, repeatsRem, intErrs, intWarns);

                    if (workoutStepMesg != null) {
                        workoutStepLock.workoutStepMesg = workoutStepMesg;
                    }
                }

                if (workoutStepMesg != null) {
                    // Queued outside the lock, so the session manager is not called while
                    // workoutStepLock is held.
                    StdSessionManager.get().addMesg(workoutStepMesg);
                }
            }
        }, 500);
        return true;
    }

    // ---------------------------------------------------------------------------------------------

    public boolean hasPlanBeenRunToday(@NonNull KCloudPlan.KPlanId kPlanId) {
        // True only if a session START recorded this plan's "type:id" key since todaysPlans was
        // last cleared by the launch-date check.
        return mPrefs.setContains("todaysPlans", toKey(kPlanId));
    }

    private static String toKey(@NonNull KCloudPlan.KPlanId kPlanId) {
        return kPlanId.getProviderType().getCode() + ":" + kPlanId.getProviderId();
    }

    private static String toKey(@NonNull CruxPlanId cruxPlanId) {
        return cruxPlanId.getProviderType() + ":" + cruxPlanId.getProviderId();
    }

    // ---------------------------------------------------------------------------------------------

    public void setActive(boolean active) {
        Log.v(TAG, "setActive", active);
        mCruxPlanManager.setActive(active);
    }

    /**
     * The same engine entry point onPoll uses for its duration and distance deltas.
     */
    public void setValue(@NonNull CruxTriggerType triggerType, double triggerValue) {
        mCruxPlanManager.setValue(triggerType, triggerValue);
    }

    @NonNull
    public StdValue getValue(@NonNull CruxDefn cruxDefn) {
        final Double dblValue = mCruxPlanManager.getValue(cruxDefn.getCruxDataType());
        if (dblValue == null) {
            return StdValue.NotSourced(cruxDefn);
        } else {
            return StdValue.Known(cruxDefn, TimeInstant.nowMs(), dblValue);
        }
    }

    // ---------------------------------------------------------------------------------------------

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdPlanManager.";

        private static final String SELECTED_PLAN_CHANGED = PREFIX + "SELECTED_PLAN_CHANGED";

        private static final String PLAN_GRAPH_CHANGED = PREFIX + "PLAN_GRAPH_CHANGED";

        private static final String ACTION_VALUE_STR = PREFIX + "ACTION_VALUE_STR";

        private static final String ACTION_VALUE_NUM = PREFIX + "ACTION_VALUE_NUM";

        private static final String EVENT = PREFIX + "EVENT";

        protected void onSelectedPlanChanged(@Nullable String intentTag) {
        }

        protected void onActionValue(int actionType, double actionValue) {
        }

        protected void onActionValue(int actionType, @NonNull String actionValue) {
        }

        protected void onEvent(@NonNull CruxPlanEventType eventType, int arg) {
        }

        protected void onPlanGraphChanged(@Nullable CruxPlanId cruxPlanId) {
        }

        /**
         * Malformed intents are dropped: action values with a missing or 0 actionType, or a null
         * string value, break out to the error log, and an EVENT without an eventType returns
         * silently.
         */
        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case SELECTED_PLAN_CHANGED:
                    onSelectedPlanChanged(intent.getStringExtra("intentTag"));
                    return;
                case PLAN_GRAPH_CHANGED:
                    onPlanGraphChanged(KPlanIdUtils.fromIntent(intent, "planId"));
                    return;
                case ACTION_VALUE_STR: {
                    final int actionType = intent.getIntExtra("actionType", 0);
                    final String actionValue = intent.getStringExtra("actionValue");
                    if (actionType == 0 || actionValue == null) break;
                    onActionValue(actionType, actionValue);
                    return;
                }
                case ACTION_VALUE_NUM: {
                    final int actionType = intent.getIntExtra("actionType", 0);
                    if (actionType == 0) break;
                    // A missing numeric value arrives as 0 once actionType is present.
                    onActionValue(actionType, intent.getDoubleExtra("actionValue", 0));
                    return;
                }
                case EVENT: {
                    // The event type travels as a Serializable enum, matching how notifyEvent puts
                    // it.
                    final CruxPlanEventType cruxPlanEventType = (CruxPlanEventType) intent.getSerializableExtra("eventType");
                    if (cruxPlanEventType == null) return;
                    onEvent(cruxPlanEventType, intent.getIntExtra("arg", 0));
                    return;
                }
            }
            Log.e(TAG, "onReceive", action, "failed");
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SELECTED_PLAN_CHANGED);
            filter.addAction(PLAN_GRAPH_CHANGED);
            filter.addAction(ACTION_VALUE_STR);
            filter.addAction(ACTION_VALUE_NUM);
            filter.addAction(EVENT);
        }

        private static void notifySelectedPlanChanged(@NonNull Context context, @Nullable String intentTag) {
            final Intent intent = new Intent(SELECTED_PLAN_CHANGED);
            // A null tag is simply left out, so onSelectedPlanChanged then receives null.
            if (intentTag != null) intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyPlanGraphChanged(@NonNull Context context, @Nullable CruxPlanId cruxPlanId) {
            final Intent intent = new Intent(PLAN_GRAPH_CHANGED);
            // A null id sends the broadcast without a planId, which is the form used after FTP and
            // power-zone changes.
            if (cruxPlanId != null) KPlanIdUtils.populateIntent(cruxPlanId, intent, "planId");
            sendLocalBroadcast(context, intent);
        }

        private static void notifyActionValue(@NonNull Context context, int actionType, @NonNull String actionValue) {
            final Intent intent = new Intent(ACTION_VALUE_STR);
            intent.putExtra("actionType", actionType);
            intent.putExtra("actionValue", actionValue);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyActionValue(@NonNull Context context, int actionType, double actionValue) {
            final Intent intent = new Intent(ACTION_VALUE_NUM);
            intent.putExtra("actionType", actionType);
            intent.putExtra("actionValue", actionValue);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyEvent(@NonNull Context context, @NonNull CruxPlanEventType eventType, int arg) {
            final Intent intent = new Intent(EVENT);
            intent.putExtra("eventType", eventType);
            intent.putExtra("arg", arg);
            sendLocalBroadcast(context, intent);
        }
    }
}
