/*
 * Wraps a native elevation calculator. The constructor creates a native object and stores its
 * handle through initCppObj. calculate feeds that object one sample of uptime, altitude and
 * distance, then unpacks the five numbers it returns into an immutable result. onDestroyCppObj
 * frees the native object through the inherited mCppObj handle. Each native call is guarded by
 * checkLoadCrux(): when it is false, no native object is made and calculate yields null.
 */
package com.ralrevio.crux.derived_data.processors;

import com.ralrevio.crux.CruxObject;

public class CruxDerivedDataProcessorAscent extends CruxObject {

    private static final String TAG = "CruxDerivedDataProcessorAscent";

    @Override
    protected String TAG() {
        return TAG;
    }

    public static class CruxDerivedDataProcessorAscentResult {
        private final double gradeDeg;
        private final double vertSpeedMps;
        private final long deltaMs;
        private final double deltaAscentM;
        private final double deltaDescentM;

        /**
         * The argument order differs from the native array order: the array holds grade, vertical
         * speed, delta ms, ascent and descent, while this constructor takes delta ms, ascent and
         * descent first.
         */
        private CruxDerivedDataProcessorAscentResult(long deltaMs, double deltaAscentM, double deltaDescentM, double gradeDeg, double vertSpeedMps) {
            this.gradeDeg = gradeDeg;
            this.vertSpeedMps = vertSpeedMps;

            this.deltaMs = deltaMs;
            this.deltaAscentM = deltaAscentM;
            this.deltaDescentM = deltaDescentM;
        }

        public double getDeltaAscentM() {
            return deltaAscentM;
        }

        public double getDeltaDescentM() {
            return deltaDescentM;
        }

        public long getDeltaMs() {
            return deltaMs;
        }

        public double getGradeDeg() {
            return gradeDeg;
        }

        public double getVertSpeedMps() {
            return vertSpeedMps;
        }
    }

    public CruxDerivedDataProcessorAscent() {
        if (checkLoadCrux()) {
            long cppObj = create_c_obj();
            initCppObj(cppObj);
        }
    }

    public CruxDerivedDataProcessorAscentResult calculate(long upTimeMs, double altitudeM, double distanceM) {
        // Null comes back either when checkLoadCrux() is false or when the native call returns
        // null, and both make calculate return null, so callers must check. The array is read at
        // indices 0 to 4, so a shorter array would throw.
        double[] calculatedElevation = checkLoadCrux() ? calculate_elevation(mCppObj, upTimeMs, altitudeM, distanceM) : null;
        if (calculatedElevation == null) {
            return null;
        } else {
            double gradeDeg = calculatedElevation[0];
            double vertSpeedMps = calculatedElevation[1];
            // The native side returns every value as a double, so the cast truncates toward zero;
            // for example, 999.9 becomes 999.
            long deltaMs = (long) calculatedElevation[2];
            double deltaAscentM = calculatedElevation[3];
            double deltaDescentM = calculatedElevation[4];
            return new CruxDerivedDataProcessorAscentResult(deltaMs, deltaAscentM, deltaDescentM, gradeDeg, vertSpeedMps);
        }
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (checkLoadCrux()) {
            destroy_c_obj(cObj());
        }
    }

    private long cObj() {
        return mCppObj;
    }

    private static native long create_c_obj();

    private static native void destroy_c_obj(long cCruxDerivedDataProcessorAscent);

    private static native double[] calculate_elevation(long cCruxDerivedDataProcessorAscent, long upTimeMs, double altitudeM, double distanceM);
}
