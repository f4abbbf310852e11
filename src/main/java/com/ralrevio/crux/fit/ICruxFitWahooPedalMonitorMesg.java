/*
 * A pedal sample with cadence, efficiency, torque and indexed normal and tangent values; only
 * getSideCode and getTimeMs cannot return null.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitWahooPedalMonitorMesg {
    Short getCadenceRpm();

    Short getEfficiencyPercent();

    Short getNormal(int index);

    int getSideCode();

    Short getTangent(int index);

    long getTimeMs();

    Float getTorqueNm();
}
