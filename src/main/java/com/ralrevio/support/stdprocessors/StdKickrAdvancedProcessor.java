/*
 * Drives a trainer's tilt and bike geometry from app-side state, and turns device events into log
 * entries, shared store updates and local broadcasts. Device events reach the processor through a
 * capability listener. Tilt mode and tilt limits are copied into StdKickrStore, and tilt limits
 * also go to the selected KICKR Bike profile. Each poll and each CONNECTED event runs
 * updateKickrState, which reads the store's target tilt and sends it to the device unless the
 * session counts as passive. Two static flags, shared by every instance, gate store-driven control
 * and bypass the passive check.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.kickr.StdKickrClimbBikeType;
import com.ralrevio.support.kickr.StdKickrManager;
import com.ralrevio.support.kickr.StdKickrStore;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.List;

/**
 * Ties one KickrAdvanced capability to the session's shared tilt store, to bike profile dimensions
 * and to per-sensor bike type preferences.
 */
public class StdKickrAdvancedProcessor extends StdProcessor {

    /**
     * The parent reports whether the tilt device is available; updateKickrState sends a target
     * tilt only when this is a non-null true.
     */
    public interface Parent extends StdProcessor.Parent {

        boolean isConnected();

        Boolean isTiltDeviceAvailable();
    }

    /**
     * When true, tilt targets go through StdKickrStore and are applied by updateKickrState on the
     * next poll; when false, setTargetTilt writes straight to the capability and the store is not
     * updated from device events.
     */
    private static boolean sUseStdKickrManagerControl = true;

    /**
     * When true, updateKickrState skips both the product-type mode fallback and the passive check,
     * so it keeps sending target tilt outside a workout.
     */
    private static boolean mOverridePassiveMode = false;

    private final KickrAdvanced mCap;

    private final Prefs mPrefs;

    /**
     * Field initializers run before this body, so both listeners already exist when they are
     * registered and started here.
     */
    public StdKickrAdvancedProcessor(Parent parent, KickrAdvanced capability) {
        super(parent, "StdKickrAdvancedProcessor");
        mCap = capability;
        // Registers the anonymous listener below, whose callbacks log each event and, for tilt,
        // tilt mode and tilt limits, update the shared store.
        mCap.addListener(mListener);

        Context context = getContext();
        // Started here and again on every CONNECTED event, and stopped on any other known
        // connection state.
        mStdKickrBikeManagerListener.start(context);
        mPrefs = new Prefs(context, "StdKickrAdvancedProcessor");
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    //
    // The derived stdKickrBikeType
    //

    public StdKickrClimbBikeType getBikeType() {
        // A type saved for this sensor's id wins over anything the device reports.
        StdKickrClimbBikeType bikeType = getStdKickrClimbBikeTypeFromPrefs();

        if (bikeType != StdKickrClimbBikeType.UNKNOWN)
            return bikeType;

        // Derives a type from the device's hub height and wheelbase, if it has reported them.
        bikeType = determineStdKickrClimbBikeType();

        // Only a recognised standard type is returned as it is, and it is not written to
        // preferences.
        switch (bikeType) {
            case CUSTOM_BIKE:
            case UNKNOWN:
                break;
            default:
                return bikeType;
        }

        // Unknown or custom readings fall back to ROAD_700C, which is saved and pushed to the
        // device so later calls read it from preferences.
        bikeType = StdKickrClimbBikeType.ROAD_700C;

        setBikeType(bikeType);

        return bikeType;
    }

    /**
     * Persists the choice for this sensor first, then sends hub height and wheelbase to the
     * trainer.
     */
    public void setBikeType(StdKickrClimbBikeType bikeType) {
        setStdKickrClimbBikeTypeInPrefs(bikeType);
        // Hub height is scaled by 1000 and truncated, so 0.3405 becomes 340.
        mCap.sendSetHubHeight((int) (1000.0 * bikeType.getHubHeight()));
        mCap.sendSetWheelBase(bikeType.getWheelbase());
    }

    public List<KickrAdvanced.AutoSpindownResult> getAutoSpindownResults() {
        return mCap.getAutoSpindownResults();
    }

    public Integer getHubHeight() {
        return mCap.getHubHeight();
    }

    public Double getTargetTilt() {
        return mCap.getTargetTilt();
    }

    public Double getTilt() {
        return mCap.getTilt();
    }

    public KickrAdvanced.TiltMode getTiltMode() {
        return mCap.getTiltMode();
    }

    public Double getTiltLimitMaximum() {
        return mCap.getTiltLimitMaximum();
    }

    public Double getTiltLimitMinimum() {
        return mCap.getTiltLimitMinimum();
    }

    public Integer getWheelBase() {
        return mCap.getWheelBase();
    }

    /**
     * May return null when the parent cannot tell, and callers treat null as not available.
     */
    public Boolean isDeviceAvailable() {
        return getParent().isTiltDeviceAvailable();
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);

        // States not listed here leave the listener as it is.
        switch (state) {
            case CONNECTED:
                updateKickrState();
                updateKickrBikeState();
                // Before starting the profile listener, the trainer state and the bike's zero tilt
                // offset are pushed once.
                mStdKickrBikeManagerListener.start(getContext());
                break;

            case CONNECTING:
            case DISCONNECTING:
            case DISCONNECTED:
                mStdKickrBikeManagerListener.stop();
                break;
        }
    }

    @Override
    public void onPoll(long timestamp_ms) {
        super.onPoll(timestamp_ms);
        // Runs the same store-to-device sync on every poll, so store changes reach the trainer
        // within one poll period.
        updateKickrState();
    }

    //
    // Control
    //

    public void setTargetTilt(double targetTilt) {
        // With store control on, the value is only recorded, and updateKickrState sends it later
        // if the session is not passive and tilt is not locked.
        if (sUseStdKickrManagerControl) {
            StdKickrStore.setTargetTilt(Double.valueOf(targetTilt));
        } else {
            mCap.sendSetTargetTilt(targetTilt);
        }
    }

    public void setWheelbase(int wheelbase_mm) {
        mCap.sendSetWheelBase(wheelbase_mm);
    }

    //
    // Diagnostics
    //

    public boolean sendGetDiagnosticsData() {
        return mCap.sendGetDiagnosticsData();
    }

    public Object getDiagnosticsData() {
        return mCap.getDiagnosticsData();
    }

    //
    // Internal
    //

    private final KickrAdvanced.Listener mListener = new KickrAdvanced.Listener() {
        @Override
        public void onHubHeight(int type, Integer hub_height_mm) {
            Log.v(TAG, "<< KickrAdvanced onHubHeight", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    hub_height_mm);
        }

        @Override
        public void onTargetTilt(int type, Double targetTilt) {
            Log.v(TAG, "<< KickrAdvanced onTargetTilt", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    targetTilt);
        }

        @Override
        public void onTilt(int type, Double tilt) {
            Log.v(TAG, "<< KickrAdvanced onTilt", KickrAdvanced.KickrAdvancedEventType.toString(type), tilt);

            if (sUseStdKickrManagerControl) {
                //
                // If updating KickrManager with LOCKED tilt then set it as the climb targetTilt.
                //

                boolean tiltLocked = mCap.getTiltMode() == KickrAdvanced.TiltMode.LOCKED;

                // While tilt is LOCKED, a tilt report with event type 0 becomes the climb target,
                // so the target follows the locked position and later polls resend that same
                // value.
                if (tiltLocked && type == 0) {
                    StdKickrStore.setTargetTilt(tilt);
                }
            }
        }

        @Override
        public void onTiltLimits(int type, Double tiltLimitMax,
                Double tiltLimitMin) {
            Log.v(TAG, "<< KickrAdvanced onTiltLimits", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    tiltLimitMax, tiltLimitMin);

            // Both limits are needed, because the profile update below converts each to float.
            if (tiltLimitMax == null)
                return;

            if (tiltLimitMin == null)
                return;

            if (!sUseStdKickrManagerControl)
                return;

            //
            // Update the KickManager with the tilt limits.
            // Also update the KICKR Bike dimensions with this information.
            //

            boolean isLockedDown = tiltLimitMin == 0 && tiltLimitMax == 0;

            // When both limits are 0 the store keeps its previous limits, but the zeros still go
            // to the bike profile dimensions below.
            if (!isLockedDown) {
                StdKickrStore.setTiltLimitMax(tiltLimitMax);
                StdKickrStore.setTiltLimitMin(tiltLimitMin);
            }

            // Only KICKR Bike products carry per-profile dimensions, and a missing manager,
            // profile or profile id ends the update without writing.
            if (!getProductType().isKickrBike())
                return;

            StdKickrBikeManager kickrBikeManager = StdKickrBikeManager.opt();
            if (kickrBikeManager == null)
                return;

            CruxKickrBikeProfileCfg selectedProfileCfg = kickrBikeManager.getSelectedProfileCfg();
            if (selectedProfileCfg == null) {
                Log.e(TAG, "onTiltLimits no selectedProfileCfg");
                return;
            }

            String selectedProfileCfgId = selectedProfileCfg.getId();
            if (selectedProfileCfgId == null) {
                Log.e(TAG, "onTiltLimits no selectedProfileCfgId");
                return;
            }

            // Writes the limits as floats, minimum first, into the selected profile's dimensions.
            kickrBikeManager.setDimensionsTiltLimits(selectedProfileCfgId,
                    tiltLimitMin.floatValue(), tiltLimitMax.floatValue());
        }

        @Override
        public void onTiltMode(int type, KickrAdvanced.TiltMode tiltMode) {
            Log.v(TAG, "<< KickrAdvanced onTiltMode", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    tiltMode);

            // Any mode other than LOCKED, including UNKNOWN, counts as unlocked in the store.
            boolean tiltLocked = tiltMode == KickrAdvanced.TiltMode.LOCKED;

            if (sUseStdKickrManagerControl) {
                //
                // Update the KickrStore with the tilt mode.
                //

                StdKickrStore.setClimbLocked(tiltLocked);

                // An UNKNOWN mode clears the target, and on the next poll updateKickrState sets it
                // again from the current tilt.
                if (tiltMode == KickrAdvanced.TiltMode.UNKNOWN) {
                    StdKickrStore.setTargetTilt(null);
                }
            }
        }

        @Override
        public void onWheelBase(int type, Integer wheel_base_mm) {
            Log.v(TAG, "<< KickrAdvanced onWheelBase", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    wheel_base_mm);
        }

        @Override
        public void onZeroTiltOffset(int type, Float tiltOffset_deg) {
            Log.v(TAG, "<< KickrAdvanced onZeroTiltOffset", KickrAdvanced.KickrAdvancedEventType.toString(type),
                    tiltOffset_deg);
        }

        @Override
        public void onAutoSpindownResult(int type,
                KickrAdvanced.AutoSpindownResult autoSpindownResult) {
            Log.v(TAG, "<< KickrAdvanced onAutoSpindownResult", KickrAdvanced.KickrAdvancedEventType
                    .toString(type), autoSpindownResult);

            // A null result is dropped, because notifyAutoSpindownResult reads every field of the
            // result.
            if (autoSpindownResult != null)
                Listener.notifyAutoSpindownResult(getContext(), getSensorId(), autoSpindownResult);
        }

        @Override
        public void onDiagnosticDataAvailable() {
            Log.v(TAG, "<< KickrAdvanced onDiagnosticDataAvailable");

            // The broadcast is sent only if the capability already holds diagnostics data, so
            // listeners can fetch it at once.
            if (getDiagnosticsData() != null) {
                Listener.notifyDiagnosticDataAvailable(getContext(), getSensorId());
            }
        }
    };

    /**
     * Hub height takes priority and wheelbase is consulted only when hub height is missing or
     * gives UNKNOWN or CUSTOM_BIKE.
     */
    private StdKickrClimbBikeType determineStdKickrClimbBikeType() {
        StdKickrClimbBikeType bikeType = StdKickrClimbBikeType.UNKNOWN;

        Integer hubHeight = getHubHeight();
        if (hubHeight != null) {
            // The reported integer is divided by 1000 before lookup, so 340 is matched as 0.34.
            bikeType = StdKickrClimbBikeType.fromHubHeight(hubHeight.intValue() / 1000.0f);
        }

        Integer wheelBase = getWheelBase();
        if (wheelBase != null) {
            if (bikeType == StdKickrClimbBikeType.UNKNOWN
                    || bikeType == StdKickrClimbBikeType.CUSTOM_BIKE) {
                bikeType = StdKickrClimbBikeType.fromWheelbase(wheelBase);
            }
        }

        return bikeType;
    }

    /**
     * Preferences are keyed per sensor, so a sensor with id 12 uses the key "bikeType-12", and a
     * missing key reads as UNKNOWN.
     */
    private StdKickrClimbBikeType getStdKickrClimbBikeTypeFromPrefs() {
        String key = "bikeType-" + getSensorId();
        int id = mPrefs.getInt(key, StdKickrClimbBikeType.UNKNOWN.getId());
        return StdKickrClimbBikeType.fromId(id);
    }

    private void setStdKickrClimbBikeTypeInPrefs(StdKickrClimbBikeType bikeType) {
        String key = "bikeType-" + getSensorId();
        mPrefs.putInt(key, bikeType.getId());
    }

    /**
     * Resends the zero tilt offset when the selected profile changes or a different profile is
     * selected, so the trainer tracks the active fit.
     */
    private final StdKickrBikeManager.Listener mStdKickrBikeManagerListener =
            new StdKickrBikeManager.Listener() {

                @Override
                protected void onBikeProfileChanged(String profileId, boolean isSelected) {
                    Log.v(StdKickrAdvancedProcessor.this.TAG, "<< StdKickrBikeManager onBikeProfileChanged",
                            profileId, isSelected);
                    // Changes to profiles that are not selected are ignored.
                    if (isSelected) {
                        updateKickrBikeState();
                    }
                }

                @Override
                protected void onBikeProfileSelected(String selectedProfileId) {
                    Log.v(StdKickrAdvancedProcessor.this.TAG, "onBikeProfileSelected", selectedProfileId);
                    updateKickrBikeState();
                }
            };

    /**
     * Sets the trainer's zero tilt offset from the selected profile's fit, and does nothing for
     * products that are not a KICKR Bike or when no bike manager exists.
     */
    private void updateKickrBikeState() {
        if (!getProductType().isKickrBike())
            return;

        StdKickrBikeManager kickrBikeManager = StdKickrBikeManager.opt();

        if (kickrBikeManager == null)
            return;

        String selectedProfileId = kickrBikeManager.getSelectedProfileId();
        // A missing selected profile counts as fit not completed, which leads to the 0 offset
        // below.
        boolean isFitCompleted = selectedProfileId != null && kickrBikeManager
                .isBikeFitCompleted(selectedProfileId);
        if (isFitCompleted) {
            CruxKickrBikeDimensions dimensions = kickrBikeManager.getDimensions(selectedProfileId);

            if (dimensions != null) {
                float topTubeOffsetDeltaDeg = dimensions.getTopTubeOffsetDeltaDeg();
                // The top tube offset delta becomes the zero tilt offset, and a failed send is
                // only logged.
                boolean zeroTiltOffsetSent = mCap.sendSetZeroTiltOffset(topTubeOffsetDeltaDeg);
                Log.ve(TAG, zeroTiltOffsetSent, "updateKickrBikeState sendSetZeroTiltOffset",
                        topTubeOffsetDeltaDeg, ToString.ok(zeroTiltOffsetSent));
            } else {
                // With a completed fit but no dimensions, nothing is sent and the trainer keeps
                // its current offset.
                Log.w(TAG, "updateKickrBikeState no dimensions");
            }
        } else {
            // Without a completed fit the offset is reset to 0, so an offset left from an earlier
            // profile is cleared.
            boolean zeroTiltOffsetSent = mCap.sendSetZeroTiltOffset(0f);
            Log.ve(TAG, zeroTiltOffsetSent, "updateKickrBikeState fit not completed, sending 0",
                    ToString.ok(zeroTiltOffsetSent));
        }
    }

    private void updateKickrState() {
        //
        // Called during onPoll() and in onConnect.
        //

        StdKickrManager manager = StdKickrManager.opt();
        // The manager check comes before the control flag check, so without a manager nothing is
        // done whatever the flag says.
        if (manager == null) {
            Log.v(TAG, "updateKickrState no kickrManager");
            return;
        }

        if (!sUseStdKickrManagerControl) {
            Log.v(TAG, "updateKickrState not using KickrManager");
            return;
        }

        // This mode is a local copy, so the overrides below affect only this decision and not the
        // manager.
        int managerMode = manager.getMode();

        if (!mOverridePassiveMode) {

            StdSessionManager sessionManager = StdSessionManager.get();
            // For the product types checked below, a missing workout forces mode 0 before the
            // passive check.
            int wahooProductType = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

            //
            // Some app product types fall back to mode 0 when not in a workout.
            //

            if (wahooProductType == 7) {
                // For type 7, an imminent session also keeps the manager's mode.
                if (!sessionManager.isImminent() && sessionManager.getWorkoutState() == null) {
                    managerMode = 0;
                }
            }

            // For types 18 and 31 only the workout state counts, so an imminent session without a
            // workout still forces mode 0.
            if (wahooProductType == 18
                    || wahooProductType == 31) {
                if (sessionManager.getWorkoutState() == null) {
                    managerMode = 0;
                }
            }

            // A passive mode clears the target and sends nothing, so leaving passive mode later
            // starts again from the current tilt.
            if (StdKickrManager.StdKickrManagerMode.isPassive(managerMode)) {
                StdKickrStore.setTargetTilt(null);
                return;
            }
        }

        //
        // Default the target tilt to the current tilt.
        //

        if (StdKickrStore.getTargetTilt() == null) {
            // Seeds the target from the measured tilt, which may itself be null before the device
            // reports one.
            StdKickrStore.setTargetTilt(mCap.getTilt());
        }

        Double climbTargetTilt = StdKickrStore.getTargetTilt();

        Log.d(TAG, "updateKickrState climbTargetTilt= " + climbTargetTilt);

        // The target is sent only while the device is reported available, tilt is not LOCKED and a
        // target exists, and it is resent on each poll while these hold.
        Boolean tiltDeviceAvailable = isDeviceAvailable();
        if (tiltDeviceAvailable != null && tiltDeviceAvailable
                && mCap.getTiltMode() != KickrAdvanced.TiltMode.LOCKED
                && climbTargetTilt != null) {
            mCap.sendSetTargetTilt(climbTargetTilt);
        }
    }

    /**
     * Lets updateKickrState send control while in passive mode.
     */
    public static void startPassiveModeOverride() {
        // The flag is static, so the override applies to every instance until
        // stopPassiveModeOverride is called.
        mOverridePassiveMode = true;
    }

    public static void stopPassiveModeOverride() {
        mOverridePassiveMode = false;
    }

    /**
     * These two switch the static control flag for every instance, and turning it off also stops
     * tilt events and tilt limits from updating the store.
     */
    public static void useStdKickrManagerControl() {
        sUseStdKickrManagerControl = true;
    }

    public static void blockStdKickrManagerControl() {
        sUseStdKickrManagerControl = false;
    }

    /**
     * The processor supplies no values, returning null for every message type.
     */
    @Override
    public StdValue getValue(CruxDefn msgType) {
        return null;
    }

    /**
     * Receives the two local broadcasts this processor sends and turns the intent extras back into
     * typed callbacks.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdKickrAdvancedProcessor.";

        private static final String AUTO_SPIN_DOWN_RESULT = PREFIX + "AUTO_SPIN_DOWN_RESULT";

        private static final String DIAGNOSTIC_DATA_AVAILABLE = PREFIX + "DIAGNOSTIC_DATA_AVAILABLE";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(AUTO_SPIN_DOWN_RESULT);
            filter.addAction(DIAGNOSTIC_DATA_AVAILABLE);
        }

        /**
         * Extend this class and override any subset of the following methods.
         */

        protected void onAutoSpindownResult(int sensorId, final KickrAdvanced.AutoSpindownResult result) {
        }

        protected void onDiagnosticDataAvailable(int sensorId) {
        }

        /**
         * Both actions need a sensorId extra, and an intent without one, read as -1, is dropped
         * without a callback.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {

            switch (action) {
                case DIAGNOSTIC_DATA_AVAILABLE:
                    int sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;
                    onDiagnosticDataAvailable(sensorId);
                    break;

                case AUTO_SPIN_DOWN_RESULT:
                    sensorId = intent.getIntExtra("sensorId", -1);
                    if (sensorId == -1)
                        return;

                    // Each extra is read with a sentinel default, Long.MIN_VALUE, Float.MIN_VALUE
                    // or -1, and a value equal to its sentinel is taken as missing, so the
                    // callback is skipped.
                    final long timestamp_msSinceRef = intent
                            .getLongExtra("timestamp_msSinceRef", Long.MIN_VALUE);
                    if (timestamp_msSinceRef == Long.MIN_VALUE)
                        return;

                    final float spindown_time_ms =
                            intent.getFloatExtra("spindown_time_ms", Float.MIN_VALUE);
                    if (spindown_time_ms == Float.MIN_VALUE)
                        return;

                    final float covariance_matrix =
                            intent.getFloatExtra("covariance_matrix", Float.MIN_VALUE);
                    if (covariance_matrix == Float.MIN_VALUE)
                        return;

                    final float temperature_c =
                            intent.getFloatExtra("temperature_c", Float.MIN_VALUE);
                    if (temperature_c == Float.MIN_VALUE)
                        return;

                    final int trainer_mode_code = intent.getIntExtra("trainer_mode_code", -1);
                    if (trainer_mode_code == -1)
                        return;

                    // The rebuilt result captures the final locals, and its timestamp and trainer
                    // mode are built from the stored millis and code only when its getters are
                    // called.
                    onAutoSpindownResult(sensorId, new KickrAdvanced.AutoSpindownResult() {
                        @Override
                        public float getCovarianceMatrix() {
                            return covariance_matrix;
                        }

                        @Override
                        public float getSpindownTimeMs() {
                            return spindown_time_ms;
                        }

                        @Override
                        public float getTemperatureC() {
                            return temperature_c;
                        }

                        @Override
                        public TimeInstant getTimestamp() {
                            return TimeInstant.fromMs(timestamp_msSinceRef);
                        }

                        @Override
                        public Kickr.BikeTrainerMode getTrainerMode() {
                            return Kickr.BikeTrainerMode.fromCode(trainer_mode_code);
                        }
                    });

                    break;
            }
        }

        /**
         * Carries only the sensor id, so receivers must ask the processor for the data itself.
         */
        public static void notifyDiagnosticDataAvailable(Context ctx, int sensorId) {
            Intent intent = new Intent(DIAGNOSTIC_DATA_AVAILABLE);
            intent.putExtra("sensorId", sensorId);
            sendLocalBroadcast(ctx, intent);
        }

        /**
         * Flattens the result into primitive extras, and the timestamp and trainer mode are
         * dereferenced here, so both must be non-null.
         */
        private static void notifyAutoSpindownResult(Context ctx, int sensorId,
                KickrAdvanced.AutoSpindownResult result) {
            Intent intent = new Intent(AUTO_SPIN_DOWN_RESULT);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("covariance_matrix", result.getCovarianceMatrix());
            intent.putExtra("temperature_c", result.getTemperatureC());
            intent.putExtra("spindown_time_ms", result.getSpindownTimeMs());
            // The timestamp is stored as milliseconds since the reference and rebuilt with
            // TimeInstant.fromMs on receipt.
            intent.putExtra("timestamp_msSinceRef", result.getTimestamp().asMillisecondsSinceRef());
            intent.putExtra("trainer_mode_code", result.getTrainerMode().getCode());
            sendLocalBroadcast(ctx, intent);
        }
    }
}
