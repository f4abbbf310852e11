/*
 * Exposes trainer configuration and calibration status by reading and writing numbered slots of
 * the native KICKR_CONFIG processor that belongs to the CruxSensor. Each working method first
 * fetches that processor's handle through getKickrConfigProcessorPtr and, when there is none, logs
 * an error and returns a fallback value. Getters translate a KickrFeature or CalibrationType into
 * a slot index, read the float slot with get_value and map the raw number to a Boolean, Double,
 * Integer or status int. Setters stage a value with set_value and then commit it with
 * apply_values. Listener sets are filled by callers and emptied by clearListeners, and
 * onDeviceConnected registers both capabilities.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrDeviceInfo;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorKickrConfig;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements two capability interfaces at once, so one instance serves both KickrCfg and
 * CalibrationStatus callers on the same native processor.
 */
public class CruxKickrConfigHelper extends CruxHelper
        implements KickrCfg, CalibrationStatus {

    /**
     * There are two separate listener sets, one per interface, because addListener and
     * removeListener are overloaded by listener type. Copy-on-write sets let callers add or remove
     * on any thread while another thread iterates, and adding the same listener twice keeps a
     * single entry.
     */
    private final CopyOnWriteArraySet<CalibrationStatus.Listener> mCalibrationStatusListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<KickrCfg.Listener> mKickrCfgListeners = new CopyOnWriteArraySet<>();

    /**
     * Passes the sensor, observer and a fixed name string to CruxHelper. No processor handle is
     * cached here; it is looked up again on every call.
     */
    public CruxKickrConfigHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxKickrConfigHelper");
    }

    // PUBLIC

    @Override
    public void addListener(CalibrationStatus.Listener listener) {
        mCalibrationStatusListeners.add(listener);
    }

    @Override
    public void addListener(KickrCfg.Listener listener) {
        mKickrCfgListeners.add(listener);
    }

    @Override
    public KickrDeviceInfo getDeviceInfo() {
        // Returns null unconditionally, so any caller must treat device info as absent.
        return null;
    }

    @Override
    public Double getBrakeStrengthFactor() {
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "getBrakeStrengthFactor KickrConfig processor is null");
            return null;
        }

        // Reads the slot as a float. The next line treats -1 as no value and returns null; any
        // other reading is widened, so 1.25f comes back as 1.25.
        float brakeStrengthFactor = CruxSensorProcessorKickrConfig.get_value(processor, CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.BRAKE_STRENGTH_FACTOR);
        return brakeStrengthFactor == -1 ? null : (double)brakeStrengthFactor;
    }

    @Override
    public Integer getExternalAntDeviceId() {
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "getExternalAntDeviceId KickrConfig processor is null");
            return null;
        }

        // The slot is stored as a float and truncated to int before the -1 check, so a reading of
        // 4321.0f gives 4321 and -1.0f gives null.
        int externalAntDeviceId = (int)CruxSensorProcessorKickrConfig.get_value(processor, CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.EXTERNAL_ANT_DEVICE_ID);
        return externalAntDeviceId == -1 ? null : externalAntDeviceId;
    }

    @Override
    public Boolean isKickrFeatureEnabled(KickrFeature kickrFeature) {
        // Returns a three-valued answer. It gives false when the processor is missing or the
        // feature has no slot, true or false for the two known status codes, and null for any
        // other slot value.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "isKickrFeatureEnabled KickrConfig processor is null");
            return false;
        }

        int cruxProcessorIndex;

        // Maps each feature to its FEATURE_ENABLED slot. The same seven cases appear in
        // getKickrFeatureStatus and sendSetKickrFeatureEnabled, so a new feature must be added to
        // all three switches for reads and writes to agree.
        switch (kickrFeature) {
            case ERG_MODE_SPEED_SIMULATION: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION; break;
            case SIMULATE_SPEED_FROM_DOWNHILL: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL; break;
            case POWER_FROM_STRAIN_GAUGE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE; break;
            case ERG_MODE_POWER_SMOOTHING: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING; break;
            case HIGH_SPEED_DATA: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_HIGH_SPEED_DATA; break;
            case CONSUME_ANT_CADENCE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_CONSUME_ANT_CADENCE; break;
            case REGULATE_POWER_FROM_ANT: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_REGULATE_POWER_FROM_ANT; break;
            default:
                Log.e(TAG, "isSupported unsupported kickr feature", kickrFeature);
                return false;
        }

        // The float slot is truncated to int before matching, so only the exact ENABLED or
        // NOT_ENABLED codes give true or false; any other code falls to default and returns null.
        final int value = (int)CruxSensorProcessorKickrConfig.get_value(processor, cruxProcessorIndex);
        switch (value) {
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.ENABLED:
                return true;
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.NOT_ENABLED:
                return false;
            default:
                return null;
        }
    }

    @Override
    public int getKickrFeatureStatus(KickrFeature kickrFeature) {
        // Unlike isKickrFeatureEnabled, this returns the status code itself and uses UNKNOWN for a
        // missing processor or a feature without a slot, instead of collapsing those cases into
        // false.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "getKickrFeatureStatus KickrConfig processor is null");
            return CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.UNKNOWN;
        }

        int cruxProcessorIndex;

        switch (kickrFeature) {
            case ERG_MODE_SPEED_SIMULATION: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION; break;
            case SIMULATE_SPEED_FROM_DOWNHILL: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL; break;
            case POWER_FROM_STRAIN_GAUGE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE; break;
            case ERG_MODE_POWER_SMOOTHING: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING; break;
            case HIGH_SPEED_DATA: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_HIGH_SPEED_DATA; break;
            case CONSUME_ANT_CADENCE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_CONSUME_ANT_CADENCE; break;
            case REGULATE_POWER_FROM_ANT: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_REGULATE_POWER_FROM_ANT; break;
            default:
                Log.e(TAG, "getKickrFeatureStatus unsupported kickr feature", kickrFeature);
                return CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.UNKNOWN;
        }

        // Returns the raw slot value, so callers see the FeatureEnabledStatus encoding directly. 0
        // also comes back when there is no processor or the feature has no slot.
        return (int)CruxSensorProcessorKickrConfig.get_value(processor, cruxProcessorIndex);
    }

    @Override
    public Boolean isRequired(CalibrationType calibrationType) {
        // Follows the same three-valued pattern as isKickrFeatureEnabled, but over the IS_REQUIRED
        // slots. It gives false when the processor is missing or the type has no slot, true or
        // false for REQUIRED or NOT_REQUIRED, and null otherwise.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "isRequired KickrConfig processor is null");
            return false;
        }

        int cruxProcessorIndex;

        // Each CalibrationType has a matching IS_REQUIRED slot here and an IS_SUPPORTED slot in
        // isSupported, so the two switches must list the same types.
        switch (calibrationType) {
            case WHEEL_CIRCUMFERENCE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_WHEEL_CIRCUMFERENCE; break;
            case SYSTEM_DRAG_SPINDOWN: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_SYSTEM_DRAG_SPINDOWN; break;
            case BRAKE_STRENGTH_SPINDOWN: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_BRAKE_STRENGTH_SPINDOWN; break;
            case MANUAL_ZERO: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_MANUAL_ZERO; break;
            case FACTORY_CALIBRATION: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_FACTORY_CALIBRATION; break;
            case SLOPE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_SLOPE; break;
            case TEMPERATURE_SLOPE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_REQUIRED_TEMPERATURE_SLOPE; break;
            default:
                Log.e(TAG, "isSupported unsupported calibration type", calibrationType);
                return false;
        }

        // Truncated to int and matched against the CalibrationRequiredStatus codes; anything else
        // returns null.
        final int value = (int)CruxSensorProcessorKickrConfig.get_value(processor, cruxProcessorIndex);
        switch (value) {
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigCalibrationRequiredStatus.REQUIRED:
                return true;
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigCalibrationRequiredStatus.NOT_REQUIRED:
                return false;
            default:
                return null;
        }
    }

    @Override
    public boolean isRequired(CalibrationType calibrationType, boolean defaultValue) {
        // Only a null answer is replaced by defaultValue. A missing processor already yields false
        // from isRequired, so with defaultValue true the result is still false. An unrecognised
        // status code with defaultValue true gives true.
        Boolean b = isRequired(calibrationType);
        return b != null ? b : defaultValue;
    }

    @Override
    public Boolean isSupported(CalibrationType calibrationType) {
        // Reads the IS_SUPPORTED slots with the same fallbacks as isRequired: false for a missing
        // processor or an unlisted type, and null for a code that is neither SUPPORTED nor
        // NOT_SUPPORTED.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "isSupported KickrConfig processor is null");
            return false;
        }

        int cruxProcessorIndex;

        switch (calibrationType) {
            case WHEEL_CIRCUMFERENCE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_WHEEL_CIRCUMFERENCE; break;
            case SYSTEM_DRAG_SPINDOWN: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_SYSTEM_DRAG_SPINDOWN; break;
            case BRAKE_STRENGTH_SPINDOWN: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_BRAKE_STRENGTH_SPINDOWN; break;
            case MANUAL_ZERO: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_MANUAL_ZERO; break;
            case FACTORY_CALIBRATION: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_FACTORY_CALIBRATION; break;
            case SLOPE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_SLOPE; break;
            case TEMPERATURE_SLOPE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.IS_SUPPORTED_TEMPERATURE_SLOPE; break;
            default:
                Log.e(TAG, "isSupported unsupported calibration type", calibrationType);
                return false;
        }

        final int value = (int)CruxSensorProcessorKickrConfig.get_value(processor, cruxProcessorIndex);

        switch (value) {
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigCalibrationSupportedStatus.SUPPORTED:
                return true;
            case CruxSensorProcessorKickrConfig.CruxSensorKickrConfigCalibrationSupportedStatus.NOT_SUPPORTED:
                return false;
            default:
                return null;
        }
    }

    @Override
    public boolean isSupported(CalibrationType calibrationType, boolean defaultValue) {
        // As in the isRequired overload, defaultValue replaces only null, not the false returned
        // when the processor is missing.
        Boolean b = isSupported(calibrationType);
        return b != null ? b : defaultValue;
    }

    @Override
    public void removeListener(CalibrationStatus.Listener listener) {
        mCalibrationStatusListeners.remove(listener);
    }

    @Override
    public void removeListener(KickrCfg.Listener listener) {
        mKickrCfgListeners.remove(listener);
    }

    @Override
    public boolean sendAssignDeviceInfo(long msb, long lsb) {
        return false;
    }

    @Override
    public boolean sendGetBrakeStrengthFactor() {
        // The native request's outcome is not checked, so true only means a processor was found
        // and the call was made.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "sendGetBrakeStrengthFactor KickrConfig processor is null");
            return false;
        }

        CruxSensorProcessorKickrConfig.send_get_brake_strength_factor(processor);
        return true;
    }

    @Override
    public boolean sendGetCalibrationStatus() {
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "sendGetCalibrationStatus KickrConfig processor is null");
            return false;
        }

        // As with the brake strength request, true only means the processor exists and the request
        // call was made.
        CruxSensorProcessorKickrConfig.send_get_calibration_status(processor);
        return true;
    }

    @Override
    public void sendGetDeviceInfo() {
    }

    @Override
    public boolean sendGetExternalAntDeviceId() {
        return false;
    }

    @Override
    public boolean sendGetKickrFeatureEnabled(KickrFeature defaultKickrFeature) {
        return false;
    }

    @Override
    public boolean sendRebootRequest() {
        return false;
    }

    @Override
    public boolean sendSetBrakeStrengthFactor(double brakeStrengthFactor) {
        // The double argument is narrowed to float when it is staged into the slot.
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "sendSetBrakeStrengthFactor KickrConfig processor is null");
            return false;
        }

        // Stages BRAKE_STRENGTH_FACTOR, then applies it stamped with the current uptime. The method
        // returns whatever apply_values reports.
        CruxSensorProcessorKickrConfig.set_value(processor, CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.BRAKE_STRENGTH_FACTOR, (float)brakeStrengthFactor);

        return CruxSensorProcessorKickrConfig.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public boolean sendSetExternalAntDeviceId(int extAntDevId) {
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "sendSetExternalAntDeviceId KickrConfig processor is null");
            return false;
        }

        // The int device id is staged in the same float slot that getExternalAntDeviceId truncates
        // back to int. It is then committed with apply_values, stamped with the uptime in
        // milliseconds.
        CruxSensorProcessorKickrConfig.set_value(processor, CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.EXTERNAL_ANT_DEVICE_ID, extAntDevId);

        return CruxSensorProcessorKickrConfig.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public boolean sendSetKickrFeatureEnabled(KickrFeature kickrFeature, boolean enabled) {
        Long processor = getKickrConfigProcessorPtr();

        if (processor == null) {
            Log.e(TAG, "sendSetKickrFeatureEnabled KickrConfig processor is null");
            return false;
        }

        // A boxed Integer is used so that a feature missing from the switch leaves it null. The
        // method then returns false below without logging, and no default assignment is needed.
        Integer cruxProcessorIndex = null;

        switch (kickrFeature) {
            case ERG_MODE_SPEED_SIMULATION: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_SPEED_SIMULATION; break;
            case SIMULATE_SPEED_FROM_DOWNHILL: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_SIMULATE_SPEED_FROM_DOWNHILL; break;
            case POWER_FROM_STRAIN_GAUGE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_POWER_FROM_STRAIN_GAUGE; break;
            case ERG_MODE_POWER_SMOOTHING: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_ERG_MODE_POWER_SMOOTHING; break;
            case HIGH_SPEED_DATA: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_HIGH_SPEED_DATA; break;
            case CONSUME_ANT_CADENCE: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_CONSUME_ANT_CADENCE; break;
            case REGULATE_POWER_FROM_ANT: cruxProcessorIndex = CruxSensorProcessorKickrConfig.CruxSensorKickrConfigDataType.FEATURE_ENABLED_REGULATE_POWER_FROM_ANT; break;
            default: break;
        }

        if (cruxProcessorIndex == null) {
            return false;
        }

        // The boolean is written as the ENABLED or NOT_ENABLED status code, the same codes that
        // isKickrFeatureEnabled turns back into true or false.
        CruxSensorProcessorKickrConfig.set_value(
                processor,
                cruxProcessorIndex,
                enabled ? CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.ENABLED : CruxSensorProcessorKickrConfig.CruxSensorKickrConfigFeatureEnabledStatus.NOT_ENABLED);

        // Returns what apply_values reports; the outcome of the staging call is not looked at.
        return CruxSensorProcessorKickrConfig.apply_values(processor, TimePeriod.upTimeMs());
    }

    // CruxHelper

    @Override
    protected void clearListeners() {
        // Empties both listener sets, since this one helper carries listeners for two
        // capabilities.
        mCalibrationStatusListeners.clear();
        mKickrCfgListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        // Runs the base connect handling first, then registers both capability types this helper
        // implements.
        super.onDeviceConnected();

        Log.e(TAG, "onDeviceConnected: CalibrationStatus, KickrCfg");

        registerCapability(Capability.CapabilityType.CalibrationStatus);
        registerCapability(Capability.CapabilityType.KickrCfg);
    }

    // PRIVATE

    private Long getKickrConfigProcessorPtr() {
        // A zero handle means the sensor has no KICKR_CONFIG processor. It is turned into null so
        // every caller checks it before passing it to a native call.
        long processor = getCruxSensor().getProcessor(CruxSensorProcessorType.KICKR_CONFIG);

        if (processor == 0) {
            return null;
        } else {
            return processor;
        }
    }
}
