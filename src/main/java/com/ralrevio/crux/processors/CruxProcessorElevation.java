/*
 * Feeds one sample at a time (elapsed time, elevation, speed, distance and absolute time) into a
 * native elevation processor, then turns the five-value array it returns into an immutable result
 * object. Once CSV logging has been started, each call writes the sample as one row. The row ends
 * with either the computed values or an error marker. startCsvLogging must therefore come before
 * calculate for any rows to be written. The native object is created in the constructor and
 * released through onDestroyCppObj.
 */
package com.ralrevio.crux.processors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.CruxObject;

import java.io.File;
import java.io.IOException;

/**
 * Encapsulate the crux_processor_elevation algorithm.
 */
public class CruxProcessorElevation extends CruxObject {

    public CruxProcessorElevation() {
        initCppObj(create_cpp_obj());
    }

    // may return null if result is not available
    @Nullable
    public CruxProcessorElevationResult calculate(long elapsedMs,
                                                  double elevationM,
                                                  double speedMps,
                                                  double distM,
                                                  long absTimeMs) {
        // Input cells are written before the native call so that the row still records the sample
        // when the processor returns no result.
        setCsvCell("absTimeMs", absTimeMs, false);
        setCsvCell("timeMs", elapsedMs, false);
        setCsvCell("elevationM", elevationM, false);
        setCsvCell("speedMps", speedMps, false);
        setCsvCell("distanceM", distM, false);

        double[] calculatedElevation = calculate_elevation(mCppObj, elapsedMs, elevationM, speedMps, distM, absTimeMs);
        // A null array means the native processor produced nothing, so the row is closed with an
        // error marker. The result column is only ever filled on this path.
        if (calculatedElevation == null) {
            setCsvCell("result", "error-in-crux_processor_elevation", true);
            return null;
        }

        double gradeDeg = calculatedElevation[0];
        double vertSpeedMps = calculatedElevation[1];
        // The array order is fixed by the native call. The time delta arrives as a double, and the
        // cast drops any fraction, e.g. 999.7 becomes 999.
        long deltaMs = (long) calculatedElevation[2];
        double deltaAscentM = calculatedElevation[3];
        double deltaDescentM = calculatedElevation[4];

        setCsvCell("gradeDeg", gradeDeg, false);
        setCsvCell("deltaAscentM", deltaAscentM, false);
        setCsvCell("deltaDescentM", deltaDescentM, false);
        // Passing true on this last cell ends the CSV row.
        setCsvCell("vertSpeedMps", vertSpeedMps, true);

        return new CruxProcessorElevationResult(deltaMs, deltaAscentM, deltaDescentM, gradeDeg, vertSpeedMps);
    }

    //-------------------------------------------------------------------------
    // Debug Config
    //-------------------------------------------------------------------------

    @Nullable
    private CsvLogger mCsv;

    public void startCsvLogging(@NonNull File file) {
        // Only one logger exists at a time, so a second call while logging is ignored, even when
        // it names a different file.
        if (mCsv != null) return;
        CsvLogger.Builder builder = new CsvLogger.Builder(file, true);
        builder.addColumn("absTimeMs");
        builder.addColumn("timeMs");
        builder.addColumn("elevationM");
        builder.addColumn("speedMps");
        builder.addColumn("distanceM");
        builder.addColumn("result");
        builder.addColumn("gradeDeg");
        builder.addColumn("deltaAscentM");
        builder.addColumn("deltaDescentM");
        builder.addColumn("vertSpeedMps");
        // Column names must match the header strings that calculate passes to setCsvCell. If
        // building fails, mCsv stays null and logging stays off without any further notice.
        try {
            mCsv = builder.build();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopCsvLogging() {
        if (mCsv == null) return;
        mCsv.close();
        // Clearing the field lets a later startCsvLogging open a new file.
        mCsv = null;
    }

    /**
     * Does nothing while logging is off, so calculate can call it unconditionally.
     */
    private void setCsvCell(@NonNull String header, @NonNull Object value, boolean next) {
        if (mCsv == null) return;
        mCsv.setCell(header, value);
        if (next) {
            mCsv.newLine();
        }
    }

    @NonNull
    @Override
    protected String TAG() {
        return "CruxProcessorElevation";
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //----------------------------------------------------------------------------
    // JNI
    //----------------------------------------------------------------------------

    private native long create_cpp_obj();

    // Returns <gradeDeg, vertSpeedMps, elapsedTimeMs, deltaAscentM, deltaDescentM>
    private native double[] calculate_elevation(long cppObj,
                                                long elapsedMs,
                                                double elevationM,
                                                double speedMps,
                                                double distM,
                                                long absTimeMs);

    private native void destroy_cpp_obj(long cppObj);

    //----------------------------------------------------------------------------
    // INNER CLASSES
    //----------------------------------------------------------------------------

    public static class CruxProcessorElevationResult {

        private final long deltaMs;
        private final double deltaAscentM;
        private final double deltaDescentM;
        private final double gradeDeg;
        private final double vertSpeedMps;

        /**
         * Only calculate builds these, and every field is final, so a result never changes after
         * creation.
         */
        private CruxProcessorElevationResult(long deltaMs, double deltaAscentM, double deltaDescentM, double gradeDeg, double vertSpeedMps) {
            this.gradeDeg = gradeDeg;
            this.vertSpeedMps = vertSpeedMps;
            this.deltaMs = deltaMs;
            this.deltaAscentM = deltaAscentM;
            this.deltaDescentM = deltaDescentM;
        }

        public double getDeltaAscentM() {
            return this.deltaAscentM;
        }

        public double getDeltaDescentM() {
            return this.deltaDescentM;
        }

        public long getDeltaMs() {
            return this.deltaMs;
        }

        public double getGradeDeg() {
            return this.gradeDeg;
        }

        public double getVertSpeedMps() {
            return this.vertSpeedMps;
        }
    }

}
