/*
 * Immutable point on a plan graph, holding a progress time in seconds, an action value and a type
 * number.
 */
package com.ralrevio.crux.plan;

public class CruxPlanGraphPoint {
    private final double mProgressSec;
    private final double mActionValue;
    private final int m4dpType;

    /**
     * Without an explicit type the point stores 255, which get4dpType then returns.
     */
    public CruxPlanGraphPoint(double progressSec, double actionValue) {
        mProgressSec = progressSec;
        mActionValue = actionValue;
        m4dpType = 255;
    }

    public CruxPlanGraphPoint(double progressSec, double actionValue, int type4dp) {
        mProgressSec = progressSec;
        mActionValue = actionValue;
        m4dpType = type4dp;
    }

    public int get4dpType() {
        return m4dpType;
    }

    public double getActionValue() {
        return mActionValue;
    }

    public double getProgressSec() {
        return mProgressSec;
    }
}
