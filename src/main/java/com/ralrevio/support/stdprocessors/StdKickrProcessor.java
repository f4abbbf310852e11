/*
 * Drives a trainer capability's control modes (ERG power, resistance, simulation and standard
 * level), along with rider weight and wheel circumference. Each sendSet*Mode compares the
 * requested values with those mCap currently reports. It sends only when something changed, unless
 * forceControlMode is set, and stores the uptime of each successful send in mLastSetStateTimeMs.
 * Wheel circumference is sent at construction and again whenever the config manager reports a
 * WHEEL_CIRC_MM change; that config listener runs between onStart and onStop. toJson writes the
 * mode values that mCap currently reports.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;

public class StdKickrProcessor extends StdProcessor {

    private final Kickr mCap;

    /**
     * onTrainerValueChanged has no body, so value changes from the trainer trigger nothing here.
     */
    private final Kickr.Listener mListener = new Kickr.Listener() {

        @Override
        public void onTrainerValueChanged() {
        }
    };

    private final StdCfgManager.Listener mCfgListener = new StdCfgManager.Listener() {

        @Override
        protected void onSensorCfgChanged(String sensorKey, int sensorId, StdSensorCfgType cfgType, String value) {
            // Only the config type is checked, not the sensor key or id. The passed value is only
            // logged, and sendSetWheelCircumference reads the circumference again from
            // StdCfgSensor.
            if (cfgType == StdSensorCfgType.WHEEL_CIRC_MM) {
                Log.v(StdKickrProcessor.this.TAG, "<< CFG onSensorCfgChanged", StdCfgUtils.getStr(sensorKey, sensorId, cfgType, value));
                sendSetWheelCircumference();
            }
        }
    };

    /**
     * Holds the uptime in ms of the last successful mode send. It stays 0 until one succeeds, and
     * failed sends leave it unchanged.
     */
    private long mLastSetStateTimeMs;

    public StdKickrProcessor(Parent parent, Kickr cap) {
        super(parent, "StdKickrProcessor");

        mCap = cap;

        mCap.addListener(mListener);

        // The circumference is sent here directly because the config listener starts only in
        // onStart.
        sendSetWheelCircumference();
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    //
    // SPECIFIC API
    //

    public Kickr.BikeTrainerMode getBikeTrainerMode() {
        return mCap.getBikeTrainerMode();
    }

    public long getLastSetStateTimeMs() {
        return mLastSetStateTimeMs;
    }

    public boolean isFeatureSupported(int bikeTrainerSupportedFeature) {
        return mCap.isFeatureSupported(bikeTrainerSupportedFeature);
    }

    public boolean isSettingSupported(int bikeTrainerSupportedSpinDownTestFeature) {
        return mCap.isSettingSupported(bikeTrainerSupportedSpinDownTestFeature);
    }

    public boolean isTrainerUnderControl() {
        return mCap.isTrainerUnderControl();
    }

    /**
     * Set ERG mode
     *
     * @param powerWatts       watts
     * @param forceControlMode force control mode
     */
    public void sendSetErgMode(int powerWatts, boolean forceControlMode) {
        // A change in target turns the call into a forced send. For example, with 200 W current
        // and 200 W requested, nothing is sent; a request of 210 W is sent.
        if (!forceControlMode) {
            final int curErgPowerWatts = mCap.getErgModePower();
            if (curErgPowerWatts != powerWatts) {
                Log.v(TAG, "sendSetErgMode erg changed", curErgPowerWatts, powerWatts);
                forceControlMode = true;
            }
        }
        if (forceControlMode) {
            final boolean success = mCap.sendSetErgMode(powerWatts);
            Log.ve(TAG, success, "sendSetErgMode sendSetErgMode", powerWatts, ToString.ok(success));
            if (success) {
                mLastSetStateTimeMs = TimePeriod.upTimeMs();
            }
        }
    }

    /**
     * Set resistance mode
     *
     * @param percent          percent
     * @param forceControlMode force control mode
     */
    public void sendSetResistanceMode(int percent, boolean forceControlMode) {
        if (!forceControlMode) {
            final float curResMode = mCap.getResistanceModeResistance();
            // mCap reports resistance as a fraction, which is scaled to a truncated percent. For
            // example, 0.456 becomes 45, so a request of 45 is skipped and a request of 46 is
            // sent.
            final int curPercent = (int) (curResMode * 100);
            if (curPercent != percent) {
                Log.v(TAG, "sendSetResistanceMode res changed", curPercent, percent);
                forceControlMode = true;
            }
        }
        if (forceControlMode) {
            // The percent is converted back to a fraction for the device, so 50 is sent as 0.5.
            final boolean success = mCap.sendSetResistanceMode(percent / 100f);
            Log.ve(TAG, success, "sendSetResistanceMode sendSetResistanceMode", percent,
                    ToString.ok(success));
            if (success) {
                mLastSetStateTimeMs = TimePeriod.upTimeMs();
            }
        }
    }

    /**
     * Set sim mode
     *
     * @param rcc              rolling resistance coefficient
     * @param c                wind resistance coefficient
     * @param g                grade as a fraction
     * @param w                wind speed in m/s
     * @param weightKg         cyclist weight kg
     * @param forceControlMode force control mode
     */
    public void sendSetSimMode(float rcc, float c, float g, float w, Float weightKg,
            boolean forceControlMode) {
        // Three separate messages can go out: the combined weight, rolling and wind-coefficient
        // message, wind speed, and grade. Each has its own flag, so when not forced only the
        // changed parts are sent.
        boolean needToSendREQW = forceControlMode;
        boolean needToSendWindSpeed = forceControlMode;
        boolean needToSendGrade = forceControlMode;

        if (!forceControlMode) {
            float curSimMode_kg = mCap.getSimModeWeight();
            float curSimMode_Rcc = mCap.getSimModeRollingResistanceCoefficient();
            float curSimMode_C = mCap.getSimModeWindResistanceCoefficient();

            // The else-if chain logs only the first differing value, but any difference resends
            // all three together in one message.
            if (rcc != curSimMode_Rcc) {
                Log.v(TAG, "sendSetSimMode roll changed", curSimMode_Rcc, rcc);
                needToSendREQW = true;
            } else if (c != curSimMode_C) {
                Log.v(TAG, "sendSetSimMode wind changed", curSimMode_C, c);
                needToSendREQW = true;
            } else if (weightKg != curSimMode_kg) {
                Log.v(TAG, "sendSetSimMode weight changed", curSimMode_kg, weightKg);
                needToSendREQW = true;
            }
        }

        if (!forceControlMode) {
            final float curWindSpeedMPS = mCap.getSimModeWindSpeed();
            if (w != curWindSpeedMPS) {
                Log.v(TAG, "sendSetSimMode wind speed changed", curWindSpeedMPS, w);
                needToSendWindSpeed = true;
            }
        }

        if (!forceControlMode) {
            float curSimMode_G = mCap.getSimModeGrade();
            if (g != curSimMode_G) {
                Log.v(TAG, "sendSetSimMode grade changed", curSimMode_G, g);
                needToSendGrade = true;
            }
        }

        // These flags start true so that a message that is not sent does not block the timestamp
        // update below.
        boolean sendSetSimGrade = true;
        boolean sendSetSimWindSpeed = true;
        boolean sentSetSimReqW = true;

        if (needToSendREQW) {
            sentSetSimReqW = mCap.sendSetSimMode(weightKg, rcc, c);
            Log.ve(TAG, sentSetSimReqW, "sendSetSimMode sendSetSimMode kg=" + weightKg
                            + " Rcc=" + rcc + " C=" + c,
                    ToString.ok(sentSetSimReqW));
        }

        if (needToSendWindSpeed) {
            sendSetSimWindSpeed = mCap.sendSetSimModeWindSpeed(w);
            Log.ve(TAG, sendSetSimWindSpeed, "sendSetSimMode sendSetSimModeWindSpeed " + w,
                    ToString.ok(sendSetSimWindSpeed));
        }

        if (needToSendGrade) {
            sendSetSimGrade = mCap.sendSetSimModeGrade(g);
            // g is a fraction and is logged as a percent, so 0.05 shows as 5.0%.
            Log.ve(TAG, sendSetSimGrade, "sendSetSimMode sendSetSimModeGrade " + (g * 100) + "%",
                    ToString.ok(sendSetSimGrade));
        }

        // The timestamp updates only if at least one message was sent and every message sent
        // succeeded. For example, if only the grade changed and its send fails, the timestamp
        // stays unchanged.
        if ((needToSendREQW || needToSendGrade || needToSendWindSpeed) &&
                sentSetSimReqW && sendSetSimGrade && sendSetSimWindSpeed) {
            mLastSetStateTimeMs = TimePeriod.upTimeMs();
        }
    }

    /**
     * Set standard mode
     *
     * @param percent          standard mode level
     * @param forceControlMode force control mode
     */
    public void sendSetStandardMode(int percent, boolean forceControlMode) {
        if (!forceControlMode) {
            final int curStandardMode = mCap.getStandardModeLevel();
            // The standard level is compared as an int with no scaling, unlike resistance.
            if (curStandardMode != percent) {
                Log.v(TAG, "sendSetStandardMode lev changed", curStandardMode, percent);
                forceControlMode = true;
            }
        }
        if (forceControlMode) {
            final boolean success = mCap.sendSetStandardMode(percent);
            Log.ve(TAG, success, "sendSetStandardMode sendSetStandardMode", percent,
                    ToString.ok(success));
            if (success) {
                mLastSetStateTimeMs = TimePeriod.upTimeMs();
            }
        }
    }

    /**
     * @param weightKg cyclist weight kg
     * @param note     if setting auto please tag note
     * @return true if successfully sent request value to kickr
     */
    public boolean sendSetWeight(double weightKg, String note) {
        // note is only logged. The weight is narrowed to float, and this send does not update
        // mLastSetStateTimeMs.
        Log.v(TAG, "sendSetWeight", weightKg, "[" + note + "]");
        return mCap.sendSetWeight((float) weightKg);
    }

    @Override
    public void toJson(JsonWriter jw, boolean withDetails) throws IOException {
        super.toJson(jw, withDetails);

        // These values are read live from mCap, not taken from the last requested values.
        jw.put("mode", mCap.getBikeTrainerMode());
        jw.put("ergPwr", mCap.getErgModePower());
        jw.put("resis", Float.valueOf(mCap.getResistanceModeResistance()));
        jw.put("simGrade", Float.valueOf(mCap.getSimModeGrade()));
        jw.put("simRollCoef", Float.valueOf(mCap.getSimModeRollingResistanceCoefficient()));
        jw.put("simWeightKg", Float.valueOf(mCap.getSimModeWeight()));
        jw.put("simWindCoef", Float.valueOf(mCap.getSimModeWindResistanceCoefficient()));
        jw.put("simWindSpdMps", Float.valueOf(mCap.getSimModeWindSpeed()));
        jw.put("stdLevel", mCap.getStandardModeLevel());
        jw.put("wheelCirc", Float.valueOf(mCap.getWheelCircumference()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The config listener is started here and stopped in onStop, so circumference changes are
        // followed only while the processor is started.
        mCfgListener.start(getContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCfgListener.stop();
    }

    //
    // PRIVATE
    //

    private void sendSetWheelCircumference() {
        // The circumference is looked up in metres for this processor's sensor id and product
        // type, with a null key, and converted to mm before sending. For example, 2.105 m is sent
        // as 2105 mm.
        final double wheelCircMM = Distance.m_to_mm(StdCfgSensor.getWheelCircM(null, getSensorId(), getProductType()));
        Log.v(TAG, "sendSetWheelCircumference", wheelCircMM, "mm");
        mCap.sendSetWheelCircumference((float) wheelCircMM);
    }
}
