/*
 * Wraps a native pedal-monitor message and reads timestamp, cadence, efficiency, side, torque and
 * per-index tangent and normal values through static native getters. Unlike the sibling wrappers,
 * every getter and the destroy hook first call checkLoadCrux. When it returns false they skip the
 * native call and return a fallback of 0, null or INVALID_ENUM.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooPedalMonitorMesg extends CruxObject implements ICruxFitWahooPedalMonitorMesg {

    private static final String TAG = "CruxFitWahooPedalMonitorMesg";

    @Override
    protected String TAG() {
        return TAG;
    }

    public CruxFitWahooPedalMonitorMesg(long cppObj) {
        initCppObj(cppObj);
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) return;

        crux_free(mCppObj);
    }

    private long cObj() {
        return mCppObj;
    }

    private static native long get_timestamp(long cppObj);

    private static native int get_cadence_rpm(long cppObj);

    private static native int get_efficiency_percent(long cppObj);

    private static native int get_side(long cppObj);

    private static native int get_torque(long cppObj);

    private static native short get_tangent(long cppObj, int index);

    private static native short get_normal(long cppObj, int index);

    @Override
    public long getTimeMs() {
        if (!checkLoadCrux()) return 0;

        return TimeInstant.sec1989_to_ms1970(get_timestamp(cObj()));
    }

    @Override
    public Short getCadenceRpm() {
        if (!checkLoadCrux()) return null;

        return CruxFitValid.uint8(get_cadence_rpm(cObj()));
    }

    @Override
    public Short getEfficiencyPercent() {
        if (!checkLoadCrux()) return null;

        return CruxFitValid.uint8(get_efficiency_percent(cObj()));
    }

    @Override
    public int getSideCode() {
        // Falls back to INVALID_ENUM (0xFF), so an unloaded library reads as an invalid side code.
        if (!checkLoadCrux()) return CruxFitValid.INVALID_ENUM;

        return get_side(cObj());

    }

    @Override
    public Float getTorqueNm() {
        if (!checkLoadCrux()) return null;

        // Raw torque counts steps of 1/256 Nm: 2560 gives 10.0f, and 0xFFFF gives null before any
        // division.
        final Integer torque = CruxFitValid.uint16(get_torque(cObj()));
        if (torque != null) {
            return torque / 256f;
        } else {
            return null;
        }
    }

    @Override
    public Short getTangent(int side) {
        if (!checkLoadCrux()) return null;

        // A null result here comes only from a failed checkLoadCrux; the native short is boxed
        // with no sentinel mapping.
        return get_tangent(cObj(), side);
    }

    @Override
    public Short getNormal(int side) {
        if (!checkLoadCrux()) return null;

        return get_normal(cObj(), side);
    }

    @Override
    public String toString() {
        return "CruxFitWahooPedalMonitorMesg []";
    }

}
