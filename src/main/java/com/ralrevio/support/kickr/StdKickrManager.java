/*
 * Keeps the selected trainer-control mode and its per-mode setpoints in a StdKickrStore and pushes
 * them to each connected sensor that carries a StdKickrProcessor. The public mode setters record
 * the mode and any values given, broadcast a local mode-change intent when the store reports a
 * change, and then most of them call sendSetStateAllSensors. That method filters the sensors and
 * calls sendSetState for each one that passes. Background polling calls the same push again, which
 * resends with force whenever the trainer's mode disagrees or 20 seconds have passed since the
 * last set. Listeners started in onStart and stopped in onStop react to plan actions, weight
 * config changes, capability detection and remote sensor status. In plan mode the trainer mode and
 * its values come from StdPlanManager instead of the store.
 */
package com.ralrevio.support.kickr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.capabilities.Kickr.BikeTrainerMode;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.plan.StdPlanManager;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

/**
 * Implements StdValue.IStdValueProvider so the current mode and the active mode's setpoint can be
 * read as workout values through getValue.
 */
public class StdKickrManager extends StdManager implements StdValue.IStdValueProvider {

    private final static String TAG = "StdKickrManager";

    /**
     * Holds the mode and each mode's parameters; the boolean returned by its setMode decides
     * whether a mode-change broadcast is sent.
     */
    private final StdKickrStore mStore;

    public float getCorrectedTiltSlopeValue(float tiltSlope) {
        // Passes the value through NumberUtils.between with the store's static minimum and maximum
        // tilt-slope limits, then narrows the double result back to float.
        return (float) NumberUtils.between(tiltSlope, StdKickrStore.getMinimumTiltSlopeLimit(), StdKickrStore.getMaximumTiltSlopeLimit());
    }

    public int getErgModePower() {
        return mStore.getErgPower();
    }

    public int getMode() {
        return mStore.getMode();
    }

    public void setMode(BikeTrainerMode mode) {
        Log.v(TAG, "setMode", mode);

        // Each setter is called with null arguments, so only the mode is switched and the stored
        // setpoints are kept. SIM goes to setRouteMode, so it stores ROUTE rather than SIM. Every
        // other value, such as NONE or FTP, falls through to standard mode.
        switch (mode) {
            case ERG:
                setErgMode(null);
                break;
            case RESISTANCE:
                setResistanceMode(null);
                break;
            case SIM:
                setRouteMode(null, null, null, null, null);
                break;
            default:
                setStandardMode(null);
                break;
        }
    }

    public int getResistanceModePercent() {
        return mStore.getResistance();
    }

    public StdKickrSimBikeType getRouteModeBikeType() {
        return mStore.getRouteBikeType();
    }

    public void setRouteModeBikeType(StdKickrSimBikeType bikeType) {
        mStore.setRouteBikeType(bikeType);
    }

    public float getRouteModeGrade() {
        return mStore.getRouteGrade();
    }

    public float getRouteModeRollResisCoef() {
        return mStore.getRouteRollResisCoef();
    }

    public float getRouteModeWindResisCoef() {
        return mStore.getRouteWindResisCoef();
    }

    public float getRouteModeWindSpeed() {
        return mStore.getRouteWindSpeed();
    }

    public StdKickrSimBikeType getSimModeBikeType() {
        return mStore.getSimBikeType();
    }

    public void setSimModeBikeType(StdKickrSimBikeType bikeType) {
        mStore.setSimBikeType(bikeType);
    }

    public float getSimModeGrade() {
        return mStore.getSimGrade();
    }

    public float getSimModeRollResisCoef() {
        return mStore.getSimRollResisCoef();
    }

    public float getSimModeWindResisCoef() {
        return mStore.getSimWindResisCoef();
    }

    public float getSimModeWindSpeed() {
        return mStore.getSimWindSpeed();
    }

    public int getStandardModeLevel() {
        return mStore.getStandardLevel();
    }

    public Double getTargetTilt() {
        // Static store value that may be null; isKickrAdvancedAvailable treats null as "tilt
        // feature not available".
        return StdKickrStore.getTargetTilt();
    }

    public void setTargetTilt(double degrees) {
        StdKickrStore.setTargetTilt(degrees);
    }

    public Double getTiltLimitMaximum() {
        return StdKickrStore.getTiltLimitMax();
    }

    public  Double getTiltLimitMinimum() {
        return StdKickrStore.getTiltLimitMin();
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType dataType = defn.getCruxDataType();

        // Read once so that every branch checks the same mode, and KICKR_MODE reports the raw int
        // constant from StdKickrManagerMode.
        final int mode = getMode();

        switch (dataType) {
        case KICKR_ERG:
            // A setpoint is reported as Known only while its own mode is active; otherwise the
            // result is Waiting rather than the stale stored value. For example, the stored erg
            // watts are hidden while the mode is RESISTANCE.
            if (StdKickrManagerMode.isErg(mode)) {
                int ergModePower = getErgModePower();
                return StdValue.Known(defn, TimeInstant.nowMs(), ergModePower);
            } else {
                return StdValue.Waiting(defn);
            }

        case KICKR_MODE:
            return StdValue.Known(defn, TimeInstant.nowMs(), mode);

        case KICKR_LVL:
            if (StdKickrManagerMode.isStd(mode)) {
                int standardModeLevel = getStandardModeLevel();
                return StdValue.Known(defn, TimeInstant.nowMs(), standardModeLevel);
            } else {
                return StdValue.Waiting(defn);
            }

        case KICKR_RES:
            if (StdKickrManagerMode.isRes(mode)) {
                int resistanceModePercent = getResistanceModePercent();
                return StdValue.Known(defn, TimeInstant.nowMs(), resistanceModePercent);
            } else {
                return StdValue.Waiting(defn);
            }

        default:
            // Only the four trainer data types are expected here; any other type is logged as an
            // assertion and reported as not sourced.
            Log.assert_(dataType.name());
            return StdValue.NotSourced(defn);
        }
    }

    public boolean isKickrAdvancedAvailable() {
        // The tilt feature counts as available exactly when a target tilt is stored; the
        // remote-sensor listener clears it to null when the climb accessory disconnects.
        return StdKickrStore.getTargetTilt() != null;
    }

    public Boolean isKickrAdvancedLocked() {
        // Returns a Boolean that may be null; checkSetTargetTilt treats null the same as locked.
        return StdKickrStore.isClimbLocked();
    }

    public boolean isKickrPresent() {
        // Presence comes from the detector, which is refreshed on each onPoll and can be
        // overridden by the test receiver.
        return mStdKickrDetector.isKickrPresent();
    }

    // Bike trainer actions

    public void setErgMode(Integer ergMode) {
        // A null ergMode switches to ERG and keeps the stored power. A non-null value must lie in
        // 0 to 999 inclusive.
        Log.v(TAG, "setErgMode", ergMode);

        // The range check runs before anything is written, so a value such as 1000 is logged and
        // the call returns with the mode and power left unchanged.
        if ((ergMode != null) && ((ergMode < 0) || (ergMode > 999))) {
            Log.es(TAG, "setErgMode invalid erg watts", ergMode);
            return;
        }

        // The broadcast is sent only when the store reports a change, so calling this again in ERG
        // mode does not re-notify listeners.
        if (mStore.setMode(StdKickrManagerMode.ERG)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.ERG);

        }

        if (ergMode != null) {
            mStore.setErgPower(ergMode);
        }

        // The push happens even when the mode is unchanged, because the power may have changed.
        sendSetStateAllSensors("setErgMode");
    }

    public void setPassiveMode(String reason) {
        // Nothing is pushed to sensors here, because sendSetState returns early in passive mode.
        // The trainer keeps whatever it was last told, and reason is only logged.
        Log.v(TAG, "setPassiveMode", reason);

        if (mStore.setMode(StdKickrManagerMode.PASSIVE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.PASSIVE);
        }
    }

    public void setPlanMode() {
        // The actual plan-driven state reaches the trainer on the next background poll or plan
        // action, because this method does not push.
        Log.v(TAG, "setPlanMode");

        if (mStore.setMode(StdKickrManagerMode.PLAN)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.PLAN);
        }
    }

    public void setResistanceMode(Integer resisMode) {
        Log.v(TAG, "setResistanceMode", resisMode);

        // Resistance is a percent from 0 to 100 inclusive; out-of-range values are rejected before
        // the mode changes.
        if ((resisMode != null) && ((resisMode < 0) || (resisMode > 100))) {
            Log.es(TAG, "setResistanceMode invalid resistance percent", resisMode);
            return;
        }

        if (mStore.setMode(StdKickrManagerMode.RESISTANCE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.RESISTANCE);
        }

        if (resisMode != null) {
            mStore.setResistance(resisMode);
        }

        sendSetStateAllSensors("setResistanceMode");
    }

    /**
     * Each null coefficient keeps its stored route value, while weightKg is stored even when null.
     * A null weight makes sendSetState fall back to the user's configured weight.
     */
    public void setRouteMode(Number routeRollResisCoef, Number routeWindResisCoef, Number routeGrade, Number routeWindSpeed, Number weightKg) {
        Log.v(TAG, "setRouteMode roll=" + routeRollResisCoef, "wind=" + routeWindResisCoef, "grade=" + routeGrade);

        if (mStore.setMode(StdKickrManagerMode.ROUTE)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.ROUTE);
        }

        if (routeRollResisCoef != null) {
            mStore.setRouteRollResisCoef(routeRollResisCoef.floatValue());
        }

        if (routeWindResisCoef != null) {
            mStore.setRouteWindResisCoef(routeWindResisCoef.floatValue());
        }

        if (routeWindSpeed != null) {
            mStore.setRouteWindSpeed(routeWindSpeed.floatValue());
        }

        // Setting a grade also requests a tilt through checkSetTargetTilt. For example, a grade of
        // 0.04 gives a tilt of 4.0 degrees, which is written only if the tilt feature is available
        // and unlocked.
        if (routeGrade != null) {
            mStore.setRouteGrade(routeGrade.floatValue());
            checkSetTargetTilt(gradeToTilt(routeGrade.doubleValue()));
        }

        // Unconditional, so calling this with a null weight clears any weight passed by an earlier
        // route or sim call.
        mStore.setWeight(weightKg);

        sendSetStateAllSensors("setRouteMode");
    }

    /**
     * Mirrors setRouteMode but writes the separate SIM field set, so route and sim parameters do
     * not overwrite each other.
     */
    public void setSimMode(Float simRollResisCoef, Float simWindResisCoef, Float simGrade, Float simWindSpeed, Float weightKg) {
        Log.v(TAG, "setSimMode roll=" + simRollResisCoef, "wind=" + simWindResisCoef, "grade=" + simGrade);

        if (mStore.setMode(StdKickrManagerMode.SIM)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.SIM);
        }

        if (simRollResisCoef != null) {
            mStore.setSimRollResisCoef(simRollResisCoef);
        }

        if (simWindResisCoef != null) {
            mStore.setSimWindResisCoef(simWindResisCoef);
        }

        if (simWindSpeed != null) {
            mStore.setSimWindSpeed(simWindSpeed);
        }

        if (simGrade != null) {
            mStore.setSimGrade(simGrade);
            checkSetTargetTilt(gradeToTilt(simGrade.floatValue()));
        }

        mStore.setWeight(weightKg);

        sendSetStateAllSensors("setSimMode");
    }

    public void setStandardMode(Integer stdLevel) {
        Log.v(TAG, "setStandardMode", stdLevel);

        // Standard level must be 0 to 9 inclusive; for example, 10 is logged and ignored.
        if ((stdLevel != null) && ((stdLevel < 0) || (stdLevel > 9))) {
            Log.es(TAG, "setStandardMode invalid standard level", stdLevel);
            return;
        }

        if (mStore.setMode(StdKickrManagerMode.STANDARD)) {
            Listener.notifyKickrModeChanged(getContext(), StdKickrManagerMode.STANDARD);

        }

        if (stdLevel != null) {
            mStore.setStandardLevel(stdLevel);
        }

        sendSetStateAllSensors("setStandardMode");
    }

    @Override
    public void toJson(JsonWriter writer, boolean alwaysWrite) throws IOException {
        super.toJson(writer, alwaysWrite);
        // Adds the store and the detector state to the base manager's JSON dump.
        writer.put("store", mStore, alwaysWrite);
        writer.put("detector", mStdKickrDetector, alwaysWrite);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    // StdManager methods

    public StdKickrManager(Context context) {
        super(context);
        // The store is built here from the context, after the field initializers for the listeners
        // and detector have run.
        mStore = new StdKickrStore(context);

        // The config file is checked only once, at construction; creating it later has no effect
        // until the manager is constructed again.
        if (StdFileManager.isSdCfgFileExists("cfg_StdKickrManager_forceKickrAnt")) {
            ConnectionParamsSet.setForceKickrAnt(true);
        }
    }

    @Override
    protected void onPollBg(long pollTime) {
        super.onPollBg(pollTime);

        // Resends state on every background poll. sendSetState decides whether the send is forced,
        // so this poll is what enforces the 20 second refresh.
        sendSetStateAllSensors("onPollBg");
    }

    @Override
    public void onPoll(long pollTime) {
        super.onPoll(pollTime);

        // The detector update can trigger onKickrPresenceChanged, which broadcasts the presence
        // change.
        mStdKickrDetector.update();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        final Context context = getContext();

        mStdPlanManagerListener.start(context);
        mStdRemoteSensorProcessorListener.start(context);
        mTestReceiver.start(context);
        mStdCfgManagerListener.start(context);
        mStdSensorListener.start(context);

        // Weight is pushed once at start; after that, only a weight config change or a newly
        // detected trainer capability pushes it again.
        sendSetWeightAllSensors("onStart");
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        // Stops the same five listeners started in onStart, keeping start and stop paired.
        mStdPlanManagerListener.stop();
        mStdRemoteSensorProcessorListener.stop();
        mTestReceiver.stop();
        mStdCfgManagerListener.stop();
        mStdSensorListener.stop();
    }

    // Listener

    public static class Listener extends LocalIntentListener {
        private final static String PREFIX = "StdKickrManager.";

        private final static String KICKR_PRESENCE_CHANGED = PREFIX + "KICKR_PRESENCE_CHANGED";
        private final static String KICKR_MODE_CHANGED = PREFIX + "KICKR_MODE_CHANGED";

        protected void onKickrPresenceChanged(boolean isPresent) {
        }

        protected void onKickrModeChanged(int mode) {
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            if (action.equals(KICKR_PRESENCE_CHANGED)) {
                final boolean[] data = extractBooleans(intent);
                // Presence is carried as a boolean-array extra, and its first element is the flag.
                onKickrPresenceChanged(data[0]);

            } else if (action.equals(KICKR_MODE_CHANGED)) {
                // -1 marks a missing extra; valid modes run from 0 to 6, so it cannot collide with
                // a real mode.
                int mode = intent.getIntExtra("mode", -1);
                if (mode != -1) {
                    onKickrModeChanged(mode);
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(KICKR_PRESENCE_CHANGED);
            filter.addAction(KICKR_MODE_CHANGED);
        }

        /**
         * Private, so only the enclosing manager can announce presence or mode changes.
         */
        private static void notifyKickrPresenceChanged(Context context, boolean isPresent) {
            Intent intent = createBooleanIntent(KICKR_PRESENCE_CHANGED, isPresent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyKickrModeChanged(Context context, int mode) {
            Intent intent = new Intent(KICKR_MODE_CHANGED);
            intent.putExtra("mode", mode);
            sendLocalBroadcast(context, intent);
        }
    }

    // StdKickrManagerMode

    public static class StdKickrManagerMode {
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdKickrManagerModeEnum {}

        @StdKickrManagerModeEnum
        public static final int PASSIVE = 0;

        @StdKickrManagerModeEnum
        public static final int STANDARD = 1;

        @StdKickrManagerModeEnum
        public static final int ERG = 2;

        @StdKickrManagerModeEnum
        public static final int ROUTE = 3;

        @StdKickrManagerModeEnum
        public static final int RESISTANCE = 4;

        @StdKickrManagerModeEnum
        public static final int PLAN = 5;

        @StdKickrManagerModeEnum
        public static final int SIM = 6;

        public static boolean isErg(@StdKickrManagerModeEnum int mode) {
            return mode == ERG;
        }

        public static boolean isPassive(@StdKickrManagerModeEnum int mode) {
            return mode == PASSIVE;
        }

        public static boolean isRes(@StdKickrManagerModeEnum int mode) {
            return mode == RESISTANCE;
        }

        public static boolean isRoute(@StdKickrManagerModeEnum int mode) {
            return mode == ROUTE;
        }

        public static boolean isStd(@StdKickrManagerModeEnum int mode) {
            return mode == STANDARD;
        }

    }

    /**
     * Writes the tilt only when a target tilt already exists and the lock state is known to be
     * false; a null lock state blocks the write.
     */
    private void checkSetTargetTilt(double targetTiltDegrees) {
        final Boolean isKickrAdvancedLocked = isKickrAdvancedLocked();

        if (isKickrAdvancedAvailable() && (isKickrAdvancedLocked != null) && (isKickrAdvancedLocked == false)) {
            StdKickrStore.setTargetTilt(targetTiltDegrees);
        }
    }

    /**
     * Pushes the current KICKR manager mode to a connected KICKR.
     */
    private void sendSetState(StdKickrProcessor stdKickrProcessor, String reason, boolean forcePassive) {
        // Bracketed reason appended to each log line so the caller that triggered a push can be
        // traced.
        final String id = "[" + reason + "]";

        final int mode;

        // forcePassive overrides the stored mode for this push only; the store is left untouched.
        if (forcePassive) {
            mode = StdKickrManagerMode.PASSIVE;
        } else {
            mode = mStore.getMode();
        }

        boolean force;

        // In passive mode nothing is sent, so the trainer keeps its last commanded state.
        if (StdKickrManagerMode.isPassive(mode)) {
            // Do nothing
            Log.v(TAG, "sendSetState BikeTrainerMode.PASSIVE passive mode, nothing to do", id);
            return;
        }

        // For PLAN, this asks the plan manager, so storeMode is the plan's trainer mode rather
        // than a fixed mapping.
        final BikeTrainerMode storeMode = getBikeTrainerMode(mode);
        final BikeTrainerMode bleMode = stdKickrProcessor.getBikeTrainerMode();

        // A missing or different trainer-reported mode forces the command so the trainer is
        // brought back in line.
        if ((bleMode == null) || (bleMode != storeMode)) {
            // BLE mode doesn't match store mode
            force = true;
            Log.v(TAG, "sendSetState force mode change", mode, bleMode, id);
        } else {
            force = false;
        }

        // Even when the modes match, a command is forced once 20000 ms of uptime have passed since
        // the processor's last set. For example, a set 25 s ago gives force true, while one 5 s
        // ago leaves force false.
        if (!force && TimePeriod.upTimeHasElapsed(stdKickrProcessor.getLastSetStateTimeMs(), 20000)) {
            // It's been > 20s since we last set the KICKR mode
            force = true;
            Log.v(TAG, "sendSetState force time period elapsed", id);
        }

        switch (mode) {
        case StdKickrManagerMode.ROUTE:
            float rollResisCoef = mStore.getRouteRollResisCoef();
            float windResisCoef = mStore.getRouteWindResisCoef();
            float grade = mStore.getRouteGrade();
            float windSpeed = mStore.getRouteWindSpeed();
            // A stored null weight falls back to the user's configured weight, narrowed to float.
            Float weightKg = mStore.getWeight();
            if (weightKg == null) {
                weightKg = (float) StdCfgUser.getWeightKg();
            }

            stdKickrProcessor.sendSetSimMode(rollResisCoef, windResisCoef, grade, windSpeed, weightKg, force);
            break;
        case StdKickrManagerMode.SIM:
            rollResisCoef = mStore.getSimRollResisCoef();
            windResisCoef = mStore.getSimWindResisCoef();
            grade = mStore.getSimGrade();
            windSpeed = mStore.getSimWindSpeed();
            weightKg = mStore.getWeight();
            if (weightKg == null) {
                weightKg = (float) StdCfgUser.getWeightKg();
            }

            stdKickrProcessor.sendSetSimMode(rollResisCoef, windResisCoef, grade, windSpeed, weightKg, force);
            break;
        case StdKickrManagerMode.ERG:
            int ergWatts = mStore.getErgPower();
            stdKickrProcessor.sendSetErgMode(ergWatts, force);
            break;
        case StdKickrManagerMode.STANDARD:
            int standardLevel = mStore.getStandardLevel();
            stdKickrProcessor.sendSetStandardMode(standardLevel, force);
            break;
        case StdKickrManagerMode.RESISTANCE:
            int resisPercent = mStore.getResistance();
            stdKickrProcessor.sendSetResistanceMode(resisPercent, force);
            break;
        // Dispatches on the plan-derived trainer mode. NONE sends standard level 1, and ERG and
        // STANDARD send the plan's current value. If that value is missing, only an error is
        // logged and nothing is sent.
        case StdKickrManagerMode.PLAN:
            // Get the kickr mode from the plan manager
            StdPlanManager stdPlanManager = StdPlanManager.get();

            switch (storeMode) {
            case NONE:
                stdKickrProcessor.sendSetStandardMode(1, force);
                break;
            case ERG:
                StdValue.Known ergValue = stdPlanManager.getValue(CruxDefn.KICKR_ERG).asKnown(false);
                if (ergValue != null) {
                    stdKickrProcessor.sendSetErgMode(ergValue.getValue().intValue(), force);
                } else {
                    Log.e(TAG, "sendSetState PLAN unexpected missing erg");
                }
                break;
            case STANDARD:
                StdValue.Known levelValue = stdPlanManager.getValue(CruxDefn.KICKR_LVL).asKnown(false);
                if (levelValue != null) {
                    stdKickrProcessor.sendSetStandardMode(levelValue.getValue().intValue(), force);
                } else {
                    Log.e(TAG, "sendSetState PLAN unexpected missing level");
                }
                break;
            // These trainer modes are not acted on under a plan; they are logged and nothing is
            // sent.
            case SIM:
            case FTP:
            case RESISTANCE:
                Log.e(TAG, "sendSetState PLAN unexpected mode", storeMode);
                break;
            }
            break;
        }
    }

    private void sendSetStateAllSensors(String reason) {
        // Computed once per pass, so every sensor in the pass sees the same passive decision.
        final boolean forcePassive = isForcePassive();

        // Attempt to send to ALL connected KICKRs
        final Collection<StdSensor> stdsensors = StdSensorManager.get().getSensors();

        // Each sensor must pass, in order, four checks: it has a trainer processor, it is
        // connected, it matches the preferred trainer sensor, and no spindown is running. A sensor
        // that fails any check is skipped, and only the missing-processor case is skipped without
        // a log line.
        for (StdSensor stdSensor : stdsensors) {
            final int sensorId = stdSensor.getSensorId();

            final StdKickrProcessor stdKickrProcessor = stdSensor.getProcessor(StdKickrProcessor.class);
            if (stdKickrProcessor == null) {
                continue;
            }

            if (!stdSensor.isConnected()) {
                Log.w(TAG, "sendSetState not connected", stdSensor, reason);
                continue;
            }

            final int trainerId = StdCfgProfile.getPreferredSensorIdTrainerControl(null, null);

            // A negative preferred id means no preference, so every connected trainer is driven. A
            // non-negative id limits the push to that one sensor.
            if ((trainerId >= 0) && (trainerId != sensorId)) {
                Log.w(TAG, "sendSetState not configured", stdSensor, reason);
                continue;
            }

            final StdSpinDownProcessor stdSpinDownProcessor = stdSensor.getProcessor(StdSpinDownProcessor.class);
            // Mode commands are held back while a spindown runs so that they do not interfere with
            // it; the next poll resends once it ends.
            if ((stdSpinDownProcessor != null) && stdSpinDownProcessor.isSpindownInProgress()) {
                Log.v(TAG, "sendSetState spindown in progress", stdSensor, reason);
                continue;
            }

            sendSetState(stdKickrProcessor, reason, forcePassive);
        }
    }

    /**
     * Called on {@link #onStart()}, when the user weight changes and when a KICKR capability is detected.
     * <p>
     * Pushes the current user weight to the KICKRs.
     */
    private void sendSetWeightAllSensors(String reason) {
        // The configured weight is read once and sent to every sensor that has a trainer
        // processor; unlike the state push, this loop does not check the connection.
        final double weightKg = StdCfgUser.getWeightKg();

        for (StdSensor stdSensor : StdSensorManager.get().getSensors()) {
            StdKickrProcessor stdKickrProcessor = stdSensor.getProcessor(StdKickrProcessor.class);
            if (stdKickrProcessor == null) {
                continue;
            }

            stdKickrProcessor.sendSetWeight(weightKg, reason);
        }
    }

    // Helpers

    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String profileId, int sensorId, StdCfgType cfgType, String value) {
            super.onCfgChanged(profileId, sensorId, cfgType, value);

            // Only the WEIGHT_HG config type triggers a weight push; other config changes pass to
            // the base handler only.
            if (cfgType == StdCfgType.WEIGHT_HG) {
                sendSetWeightAllSensors("onCfgChanged");
            }
        }
    };

    private final StdKickrDetector mStdKickrDetector = new StdKickrDetector() {
        @Override
        protected void onKickrPresenceChanged(boolean isPresent) {
            Log.v(TAG, "onKickrPresenceChanged", isPresent);
            // Turns the detector's presence change into a local broadcast on the manager's
            // context.
            Listener.notifyKickrPresenceChanged(StdKickrManager.this.getContext(), isPresent);
        }
    };

    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {

        @Override
        protected void onCapabilityDetected(int sensorId, CapabilityType capabilityType) {
            // Reacts only to the Kickr capability, and only when the sensor's own product type
            // matches and it is connected. It then pushes weight to all trainers, not just this
            // one.
            if (capabilityType != CapabilityType.Kickr) {
                return;
            }
            // Set Kickr Weight when KickrCapability is detected
            StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
            if (stdSensor == null) {
                return;
            }
            ProductType productType = stdSensor.getProductType();
            if (productType.isKickr(false) && stdSensor.getConnectionState().isConnected()) {
                sendSetWeightAllSensors("onCapabilityDetected");
            }
        }
    };

    private final StdPlanManager.Listener mStdPlanManagerListener = new StdPlanManager.Listener() {

        @Override
        protected void onActionValue(int actionType, double value) {
            // Only the listed plan action codes cause a resend to the trainer; any other action
            // type is ignored.
            switch (actionType) {
            // Plan actions that affect trainer control
            case 2:
            case 4:
            case 31:
            case 34:
            case 14:
            case 15:
                Log.v(TAG, "<< StdPlanManager onActionValue", CruxPlanActionType.toString(actionType), value);
                sendSetStateAllSensors("onActionValue");
                break;
            }
        }

        @Override
        protected void onSelectedPlanChanged(String planId) {
            // Selecting a plan switches to plan mode; when no plan is selected the current mode is
            // left as it is.
            CruxPlan selectedPlan = StdPlanManager.get().getSelectedPlan();
            if (selectedPlan != null) {
                Log.v(TAG, "<< StdPlanManager onSelectedPlanChanged", selectedPlan, "[" + planId + "]");
                setPlanMode();
            }
        }
    };

    private final StdRemoteSensorProcessor.Listener mStdRemoteSensorProcessorListener = new StdRemoteSensorProcessor.Listener() {

        @Override
        protected void onSensorStatus(int sensorId, CruxBoltSensorId cruxSensorId) {

            // Looks up the host sensor and then the remote accessory reported on it; either lookup
            // returning null ends the handling.
            final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
            if (stdSensor == null) {
                return;
            }

            final StdRemoteSensor stdRemoteSensor = stdSensor.findRemoteSensor(cruxSensorId);
            if (stdRemoteSensor == null) {
                return;
            }

            // A connected climb accessory marks the host sensor as having one. On disconnect the
            // target tilt is cleared, which makes isKickrAdvancedAvailable return false and blocks
            // later tilt writes.
            if (stdRemoteSensor.getProductType() == ProductType.WAHOO_KICKR_CLIMB) {
                if (stdRemoteSensor.getConnectionState().isConnected()) {
                    StdCfgSensor.setHasClimb(null, sensorId, stdSensor.getProductType());
                } else {
                    // reset target tilt when kickr climb is disconnected/disconnecting.
                    StdKickrStore.setTargetTilt(null);
                }
            }

            // A connected WAHOO_DIRCON_ETHERNET remote is recorded against the host sensor in the
            // same way; its disconnect is not handled here.
            if (stdRemoteSensor.getProductType() == ProductType.WAHOO_DIRCON_ETHERNET && 
                stdRemoteSensor.getConnectionState().isConnected()) {
                StdCfgSensor.setHasDircon(null, sensorId, stdSensor.getProductType());
            }
        }
    };

    /**
     * Global-intent receiver that drives the setters directly. Missing extras become null through
     * sentinels: -1 for the int extras, -1f for roll and wind, and -2.0 for grade. A sentinel
     * value itself therefore cannot be sent as a real setting.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        private static final String PREFIX = "com.ralrevio.support.kickr.StdKickrManager.";

        private final static String ERG = PREFIX + "ERG";
        private final static String RES = PREFIX + "RES";
        private final static String STD = PREFIX + "STD";

        private final static String SIM = PREFIX + "SIM";

        private final static String PRESENT = PREFIX + "PRESENT";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
            case ERG:
                // For example, an ERG intent without "watts" passes null, so the mode switches to
                // ERG and the stored power is kept.
                Integer ergWatts = intent.getIntExtra("watts", -1);
                ergWatts = ergWatts != -1 ? ergWatts : null;
                setErgMode(ergWatts);
                break;
            case RES:
                Integer resPercent = intent.getIntExtra("percent", -1);
                resPercent = resPercent != -1 ? resPercent : null;
                setResistanceMode(resPercent);
                break;
            case STD:
                Integer stdLevel = intent.getIntExtra("level", -1);
                stdLevel = stdLevel != -1 ? stdLevel : null;
                setStandardMode(stdLevel);
                break;

            case SIM:
                Float rollResisCoef = intent.getFloatExtra("roll", -1f);
                rollResisCoef = rollResisCoef != -1f ? rollResisCoef : null;
                
                Float windResisCoef = intent.getFloatExtra("wind", -1f);
                windResisCoef = windResisCoef != -1f ? windResisCoef : null;
                
                Double grade = intent.getDoubleExtra("grade", -2.0);
                grade = grade != -2.0 ? grade : null;
                
                // The SIM action goes through setRouteMode, so it stores ROUTE mode and the route
                // fields, with wind speed and weight left null.
                setRouteMode(rollResisCoef, windResisCoef, grade, null, null);
                break;
            case PRESENT:
                // Only an int extra of exactly 1 sets presence; any other value or a missing extra
                // sets the override to false.
                boolean isPresent = intent.getIntExtra("present", 0) == 1;
                mStdKickrDetector.setPresenceOverride(isPresent);
                break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(ERG);
            filter.addAction(RES);
            filter.addAction(STD);

            filter.addAction(SIM);

            filter.addAction(PRESENT);
        }
    };

    /**
     * Maps the stored mode to the trainer-level mode. PLAN reads the KICKR_MODE value from the
     * plan manager and decodes it with BikeTrainerMode.fromCode; a missing value or an unknown
     * code gives NONE, which sendSetState turns into standard level 1.
     */
    private static BikeTrainerMode getBikeTrainerMode(int mode) {
        switch (mode) {
        case StdKickrManagerMode.PASSIVE:
            return BikeTrainerMode.NONE;

        case StdKickrManagerMode.STANDARD:
            return BikeTrainerMode.STANDARD;

        case StdKickrManagerMode.ERG:
            return BikeTrainerMode.ERG;

        case StdKickrManagerMode.ROUTE:
        case StdKickrManagerMode.SIM:
            return BikeTrainerMode.SIM;

        case StdKickrManagerMode.RESISTANCE:
            return BikeTrainerMode.RESISTANCE;

        case StdKickrManagerMode.PLAN:
            // Get the kickr mode from the plan manager
            StdPlanManager stdPlanManager = StdPlanManager.get();

            StdValue.Known modevalue = stdPlanManager.getValue(CruxDefn.KICKR_MODE).asKnown(false);

            if (modevalue == null) {
                Log.v(TAG, "getBikeTrainerMode no mode in plan manager");
                return BikeTrainerMode.NONE;
            }

            final int modeCode = modevalue.getValue().intValue();

            BikeTrainerMode bikeTrainerMode = BikeTrainerMode.fromCode(modeCode);

            if (bikeTrainerMode == null) {
                Log.e(TAG, "getBikeTrainerMode invalid modeCode from plan manager", modeCode);
                return BikeTrainerMode.NONE;
            } else {
                return bikeTrainerMode;
            }

        default:
            // Reached only for an int outside the seven constants; it is logged as an assertion
            // and treated as NONE.
            Log.assert_(mode);
            return BikeTrainerMode.NONE;
        }
    };

    private static double gradeToTilt(double grade) {
        // Pure scaling by 100; for example, 0.025 becomes 2.5.
        return grade * 100;
    }

    private static boolean isForcePassive() {
        // Passive unless a workout is active (or imminent, for product type 7)
        switch (StdDeviceIdManager.get().getCruxWahooProductTypeApp()) {
        case 7:
            StdSessionManager stdSessionManager = StdSessionManager.get();
            return !(stdSessionManager.isImminent() || stdSessionManager.getWorkoutState() != null);

        case 18:
        case 31:
            return StdSessionManager.get().getWorkoutState() != null ? false : true;

        default:
            return false;
        }
    }

    /**
     * @return the single instance of StdKickrManager.
     */
    public static synchronized StdKickrManager get() {
        // Lazily caches the manager from StdApp; the synchronized method keeps the check and
        // assignment atomic.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdKickrManager.class);
        }
        return sInstance;
    }

    /**
     * @return the single instance of StdKickrManager (if exists).
     */
    public static synchronized StdKickrManager opt() {
        if (sInstance == null) {
            // optManager may give null; a null result is not cached, so a later call looks it up
            // again.
            sInstance = StdApp.optManager(StdKickrManager.class);
        }
        return sInstance;
    }

    /**
     * Shared by get and opt and only written inside those synchronized static methods.
     */
    private static StdKickrManager sInstance;

}
