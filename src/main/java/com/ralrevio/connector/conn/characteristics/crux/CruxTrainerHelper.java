/*
 * Adapts a CruxSensor's trainer functions to the Kickr interface. Getters read numbered trainer
 * value slots from the sensor and convert them, by rounding to int or dividing by 100. Setters
 * write one or more slots with trainer_setValue and then commit them with a single
 * trainer_applyValues call, whose result they return. Trainer events arrive through onCruxEvent,
 * and value-change events are passed to the registered listeners on mCallbackHandler. The Kickr
 * capability is registered from onDeviceConnected, after the base class has run its own connection
 * handling.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxTrainerHelper extends CruxHelper implements Kickr {

    /**
     * A copy-on-write set lets notifyTrainerValueChanged iterate on the handler's thread while
     * listeners are added or removed elsewhere. Adding the same listener twice keeps a single
     * entry.
     */
    private final CopyOnWriteArraySet<Kickr.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxTrainerHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxTrainerHelper");
    }

    @Override
    public void addListener(Kickr.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean isFeatureSupported(int feature) {
        return getCruxSensor().trainer_isFeatureSupported(feature);
    }

    @Override
    public boolean isSettingSupported(int setting) {
        return getCruxSensor().trainer_isSettingSupported(setting);
    }

    @Override
    public Kickr.BikeTrainerMode getBikeTrainerMode() {
        // Value type 0: current trainer mode
        float value = getCruxSensor().trainer_getValue(0);
        // Rounding, rather than truncating, keeps a float such as 1.9999 from becoming mode code 1
        // instead of 2. BikeTrainerMode.fromCode then maps the code.
        int mode = (int) Math.round(value);
        return BikeTrainerMode.fromCode(mode);
    }

    @Override
    public boolean isTrainerUnderControl() {
        return getCruxSensor().trainer_isTrainerUnderControl();
    }

    @Override
    public int getErgModePower() {
        float value = getCruxSensor().trainer_getValue(1);
        // Rounded like the mode, so a stored 249.6 reads back as 250 W.
        return (int) Math.round(value);
    }

    @Override
    public int getStandardModeLevel() {
        float value = getCruxSensor().trainer_getValue(3);
        return (int) Math.round(value);
    }

    @Override
    public float getResistanceModeResistance() {
        // Slot 2 holds 100 times the resistance, because sendSetResistanceMode multiplies by 100.
        // A stored 45 therefore reads back as 0.45.
        return getCruxSensor().trainer_getValue(2) / 100;
    }

    @Override
    public float getSimModeGrade() {
        // Slot 7 holds 100 times the grade percent written by sendSetSimModeGrade. A stored 250
        // therefore returns 2.5.
        return getCruxSensor().trainer_getValue(7) / 100;
    }

    @Override
    public float getSimModeRollingResistanceCoefficient() {
        // Slots 8, 4, 5, 6 and 9 are read back unscaled, exactly as the setters below write them.
        return getCruxSensor().trainer_getValue(8);
    }

    @Override
    public float getSimModeWeight() {
        return getCruxSensor().trainer_getValue(4);
    }

    @Override
    public float getSimModeWindResistanceCoefficient() {
        return getCruxSensor().trainer_getValue(5);
    }

    @Override
    public float getSimModeWindSpeed() {
        return getCruxSensor().trainer_getValue(6);
    }

    @Override
    public float getWheelCircumference() {
        return getCruxSensor().trainer_getValue(9);
    }

    @Override
    public boolean sendGetBikeTrainerMode() {
        // Returns true without any sensor call. The current mode is always read directly from slot
        // 0 by getBikeTrainerMode.
        return true;
    }

    @Override
    public boolean sendSetTrainerDataTypeValue(int type, float value) {
        Log.v(TAG, "sendSet type=" + type);

        CruxSensor cruxSensor = getCruxSensor();
        // The value is written as given, with no scaling and no change to mode slot 0. Callers
        // targeting slot 2 or 7 must therefore pass values already multiplied by 100 to match the
        // getters.
        cruxSensor.trainer_setValue(type, value);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetErgMode(int powerWatts) {
        Log.v(TAG, "sendSetErgMode powerWatts=" + powerWatts);

        CruxSensor cruxSensor = getCruxSensor();
        // Slot 0 is written together with the power, so one apply both selects ERG and sets the
        // target. For example, 200 W writes the ERG code to slot 0 and 200 to slot 1.
        cruxSensor.trainer_setValue(0, BikeTrainerMode.ERG.getCode());
        cruxSensor.trainer_setValue(1, powerWatts);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetResistanceMode(float resistance) {
        Log.v(TAG, "sendSetResistanceMode resistance=" + resistance);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.RESISTANCE.getCode());
        // The resistance is scaled by 100 to match getResistanceModeResistance, so 0.45 is stored
        // as 45.
        cruxSensor.trainer_setValue(2, 100 * resistance);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimMode(float weightKg, float crr, float cw) {
        Log.v(TAG, "sendSetSimMode weightKg=" + weightKg,
                "rollingResistanceCoefficient=" + crr,
                "windResistanceCoefficient=" + cw);

        CruxSensor cruxSensor = getCruxSensor();
        // Every SIM setter rewrites slot 0 to SIM, so any one of them also switches the trainer
        // into SIM mode. This setter stages weight, rolling resistance and wind resistance in one
        // apply and leaves grade and wind speed unchanged.
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        cruxSensor.trainer_setValue(4, weightKg);
        cruxSensor.trainer_setValue(8, crr);
        cruxSensor.trainer_setValue(5, cw);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimModeGrade(float gradePercent) {
        Log.v(TAG, "sendSetSimModeGrade grade=" + gradePercent);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        // The grade is scaled by 100 to match getSimModeGrade, so 2.5 % is stored as 250.
        cruxSensor.trainer_setValue(7, 100 * gradePercent);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimModeRollingResistance(float crr) {
        Log.v(TAG, "sendSetSimModeRollingResistance rollingResistanceCoefficient=" + crr);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        cruxSensor.trainer_setValue(8, crr);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimModeWeight(float weightKg) {
        Log.v(TAG, "sendSetSimModeWeight weightKg=" + weightKg);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        cruxSensor.trainer_setValue(4, weightKg);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimModeWindResistance(float cw) {
        Log.v(TAG, "sendSetSimModeWindResistance windResistanceCoefficient=" + cw);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        cruxSensor.trainer_setValue(5, cw);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetSimModeWindSpeed(float windSpeedMps) {
        Log.v(TAG, "sendSetSimModeWindSpeed windSpeedMps=" + windSpeedMps);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.SIM.getCode());
        cruxSensor.trainer_setValue(6, windSpeedMps);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetStandardMode(int level) {
        Log.v(TAG, "sendSetStandardMode level=" + level);

        CruxSensor cruxSensor = getCruxSensor();
        cruxSensor.trainer_setValue(0, BikeTrainerMode.STANDARD.getCode());
        // The int level is stored in a float slot, and getStandardModeLevel rounds it back.
        cruxSensor.trainer_setValue(3, level);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public boolean sendSetWeight(float weightKg) {
        Log.v(TAG, "sendSetWeight weightKg=" + weightKg);

        // Unlike sendSetSimModeWeight, this goes through a dedicated sensor call instead of slot 4
        // and does not touch the mode slot.
        return getCruxSensor().trainer_sendSetWeight(weightKg);
    }

    @Override
    public boolean sendSetWheelCircumference(float wheelCircMm) {
        Log.v(TAG, "sendSetWheelCircumference wheelCircMm=" + wheelCircMm);

        CruxSensor cruxSensor = getCruxSensor();
        // No mode slot is written, so the current trainer mode is kept.
        cruxSensor.trainer_setValue(9, wheelCircMm);
        return cruxSensor.trainer_applyValues();
    }

    @Override
    public void removeListener(Kickr.Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Override CruxHelper
     */

    @Override
    public void onCruxEvent(int eventType, int eventValue, Object eventObject) {
        // The base class sees every event first. Only TRAINER events continue to
        // onCruxSensorTrainerEvent, and other types are ignored here.
        super.onCruxEvent(eventType, eventValue, eventObject);

        switch (eventType) {
            case CruxSensorEvent.TRAINER: {
                onCruxSensorTrainerEvent(eventValue);
                break;
            }
        }
    }

    /**
     * Override CruxHelper
     */

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Override CruxHelper
     */

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // The base connection handling runs before the Kickr capability is registered.
        registerCapability(Capability.CapabilityType.Kickr);
    }

    private void onCruxSensorTrainerEvent(int eventValue) {
        switch (eventValue) {
            // Event value 0 is treated as a value change, and any other trainer event value is
            // ignored.
            case 0:
                Log.v(TAG, "onCruxSensorTrainerEvent VALUE_CHANGED");
                notifyTrainerValueChanged();
                break;
        }
    }

    private void notifyTrainerValueChanged() {
        // No Runnable is posted when nobody is listening.
        if (mListeners.isEmpty())
            return;

        // Listeners are called on mCallbackHandler's thread. The set is iterated when run
        // executes, so the callers are whichever listeners are registered at that moment, not at
        // posting time.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Kickr.Listener listener : mListeners) {
                    listener.onTrainerValueChanged();
                }
            }
        });
    }
}
