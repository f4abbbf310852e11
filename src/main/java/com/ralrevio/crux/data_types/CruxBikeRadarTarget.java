/*
 * Reads one bike radar target (threat level, side, range and relative speed) from a native object
 * created from a C handle, and merges a list of targets into a single threat level. The getters
 * query the native object on each call rather than caching values. Nested classes hold the integer
 * codes for threat level and side, with 255 as UNKNOWN in both.
 */
package com.ralrevio.crux.data_types;

import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBikeRadarTarget extends CruxObject {
    private static final String TAG = "CruxBikeRadarTarget";
    private static LogCounter sLogCounter = new LogCounter(TAG, 50);

    public final static float MAX_RANGE_M = 196.875F;

    public CruxBikeRadarTarget(long cObj) {
        // Each construction bumps the shared counter tagged with this class name.
        sLogCounter.increment();

        initCppObj(create_cpp_obj(cObj));
    }

    public float getRangeM() {
        return get_range_m(mCppObj);
    }

    public float getRelSpeedMps() {
        return get_rel_speed_mps(mCppObj);
    }

    public int getSide() {
        return get_side(mCppObj);
    }

    public int getThreatLevel() {
        return get_threat_level(mCppObj);
    }

    /**
     * @param targets to resolve from
     * @return max known threat level (UNKNOWN only if no target has a known level)
     */
    public static int resolveThreatLevel(Array<CruxBikeRadarTarget> targets) {
        // An empty list yields NO_THREAT, while a non-empty list whose targets all report UNKNOWN
        // yields UNKNOWN.
        if (targets.isEmpty()) {
            return CruxBikeRadarTargetThreatLevel.NO_THREAT;
        } else {
            int threatLevel = CruxBikeRadarTargetThreatLevel.UNKNOWN;
            for (CruxBikeRadarTarget target : targets) {
                final int tl = target.getThreatLevel();
                // UNKNOWN is 255, numerically above every known level, so a plain maximum would
                // let it win. Instead it is replaced by the first known level and ignored
                // afterwards. For levels 255, 1, 2 the result goes 255, 1, 2 and ends at
                // VEHICLE_FAST_APPROACH; for 1, 255 it stays 1.
                if (threatLevel == CruxBikeRadarTargetThreatLevel.UNKNOWN) {
                    //  While still UNKNOWN, take any level
                    threatLevel = tl;
                } else if (tl != CruxBikeRadarTargetThreatLevel.UNKNOWN) {
                    if (tl > threatLevel) {
                        threatLevel = tl;
                    }
                }
            }
            return threatLevel;
        }
    }

    //	STRING

    @Override
    public String toString() {
        return "CruxBikeRadarTarget"
                + " [threatLevel=" + getThreatLevel()
                + " side=" + getSide()
                + " rangeM=" + getRangeM()
                + " relSpeedMps=" + getRelSpeedMps()
                + "]";
    }

    //	CPP OBJ LIFECYCLE

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object created in the constructor.
        destroy_cpp_obj(cppObj);
    }

    //  JNI

    private native long create_cpp_obj(long cObj);

    private native void destroy_cpp_obj(long cppObj);

    private native float get_range_m(long cppObj);

    private native float get_rel_speed_mps(long cppObj);

    private native int get_side(long cppObj);

    private native int get_threat_level(long cppObj);

    public static class CruxBikeRadarTargetThreatLevel {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBikeRadarTargetThreatLevelEnum {
        }

        public static final int NO_THREAT = 0;
        public static final int VEHICLE_APPROACH = 1;
        public static final int VEHICLE_FAST_APPROACH = 2;
        public static final int UNKNOWN = 255;
    }

    public static class CruxBikeRadarTargetThreatSide {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRadarTargetThreatSideEnum {
        }

        public static final int BEHIND = 0;
        public static final int RIGHT = 1;
        public static final int LEFT = 2;
        public static final int UNKNOWN = 255;
    }
}
