/*
 * Abstract base that turns subclass-supplied elevation readings, accelerometer samples and the
 * app's current speed into elevation, grade and vertical-speed values. Subclasses push raw
 * elevation through smoothSaveAndNotifyElevationData, which smooths and stores it, and push
 * accelerometer samples to a native ascent processor via onAccelerometerData. Each poll feeds the
 * latest smoothed elevation and speed to that processor. When it reports a positive time delta,
 * grade and vertical speed are stored and the subclass hooks are called. Session start and stop
 * open and close an optional per-workout CSV log guarded by ML, which is registered for upload
 * once closed.
 */
package com.ralrevio.support.stdprocessors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.derived_data.processors.CruxDerivedDataProcessorAscentV2;
import com.ralrevio.cruxjni.crux.derived_data.processors.CruxDerivedDataProcessorAscentV2Result;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;

public abstract class StdElevationProcessor extends StdProcessor {

    /**
     * Speed is read from StdApp on each poll instead of being tracked by this processor.
     */
    private static final CruxDefn SPEED_DEFN = CruxDefn.current(CruxDataType.SPEED);

    /**
     * Pairs an instant definition with its latest known value; val stays null until the first
     * value is computed.
     */
    private static class DefnVal {
        final CruxDefn defn;
        StdValue.Known val;

        DefnVal(CruxDataType cdt) {
            defn = CruxDefn.instant(cdt);
        }

        CruxDataType getStdDataType() {
            return defn.getCruxDataType();
        }
    }

    /**
     * Smoother applied to every raw elevation before it is stored or passed on.
     */
    private final Exp mElevM_Smoother = Exp.createStd();

    /**
     * ML guards only the CSV logger, which session events, polling and accelerometer callbacks all
     * touch.
     */
    private final MustLock ML = new MustLock();
    private static class MustLock {
        CsvLogger csv;
    }

    private final CruxDerivedDataProcessorAscentV2 mCruxDerivedDataProcessorAscentV2;

    private final DefnVal mElev;

    private final DefnVal mGrade;

    private final DefnVal mVertSpd;

    /**
     * Sentinel meaning no elevation seen yet, so the first sample gets a delta of 0.
     */
    private long mLastElevTimeMs = Long.MIN_VALUE;

    public StdElevationProcessor(@NonNull Parent parent, @NonNull CruxDataType ele, @NonNull CruxDataType gra, @NonNull CruxDataType spd, @NonNull String tag) {
        super(parent, tag);
        mElev = new DefnVal(ele);
        mGrade = new DefnVal(gra);
        mVertSpd = new DefnVal(spd);
        mCruxDerivedDataProcessorAscentV2 = CruxDerivedDataProcessorAscentV2.createWrapper(0);
    }

    @Nullable
    @Override
    public StdValue getValue(@NonNull CruxDefn def) {
        final CruxDataType cdt = def.getCruxDataType();
        // Matches both the generic data type and the subclass-specific one. It returns Waiting
        // until a value exists, and null for types this processor does not handle.
        if (cdt == CruxDataType.ELEVATION || cdt == mElev.getStdDataType()) {
            return (mElev.val != null) ? mElev.val : StdValue.Waiting(def);
        }  else if (cdt == CruxDataType.GRADE || cdt == mGrade.getStdDataType()) {
            return (mGrade.val != null) ? mGrade.val : StdValue.Waiting(def);
        } else  if (cdt == CruxDataType.VERT_SPEED || cdt == mVertSpd.getStdDataType()) {
            return (mVertSpd.val != null) ? mVertSpd.val : StdValue.Waiting(def);
        } else {
            return null;
        }
    }

    @Override
    public void onPoll(long nowMs) {
        // The superclass poll runs first, then the grade, climb and vertical-speed step.
        super.onPoll(nowMs);
        onPoll_calculateGradeClimbVertSpeed();
    }

    @Override
    public void onSessionEvent(@NonNull StdWorkoutId id, @NonNull StdSessionManager.Event type) {
        switch (type) {
            case START:
                // The file name drops the class-name fragment from the tag. Example: tag
                // "XStdElevationProcessor" in workout 7 gives "WO.7.X.csv".
                final String tag1 = TAG.tag.replaceAll("StdElevationProcessor", "");
                checkStartCsvLogging("WO." + id.getWorkoutNum() + "." + tag1 + ".csv");
                break;
            case STOP:
                stopCsvLogging();
                break;
        }
    }

    //
    // Subclass processes elevation data and calls-in with elevation values
    //

    protected final void onAccelerometerData(long timeMs, @NonNull float[] values) {
        // values must hold at least three entries; a shorter array throws.
        final float x = values[0];
        final float y = values[1];
        final float z = values[2];

        //
        // Pass the data to the native processor
        //

        mCruxDerivedDataProcessorAscentV2.addAccelerometerData(timeMs, x, y, z);

        //
        // Log the accelerometer data
        //

        synchronized (ML) {
            // Accelerometer rows fill only the timing and axis columns and are interleaved with
            // the per-poll rows.
            if (ML.csv != null) {
                ML.csv.setCell("upTimeMs", timeMs);
                ML.csv.setCell("x", x);
                ML.csv.setCell("y", y);
                ML.csv.setCell("z", z);
                ML.csv.newLine();
            }
        }
    }

    protected final void smoothSaveAndNotifyElevationData(long timeMs, double elevM) {
        final double smoothedElevM = mElevM_Smoother.add(elevM);

        mElev.val = StdValue.Known(mElev.defn, timeMs, smoothedElevM);

        // Example: samples at 1000 ms and 1250 ms give deltas of 0 and 250.
        if (mLastElevTimeMs == Long.MIN_VALUE) mLastElevTimeMs = timeMs;
        final long deltaMs = timeMs - mLastElevTimeMs;
        mLastElevTimeMs = timeMs;

        notifyElevationData(timeMs, deltaMs, smoothedElevM);
    }

    /**
     * Logging stays off when it is already on, the feature flag is disabled, no temp file is
     * available or the build fails.
     */
    private void checkStartCsvLogging(@NonNull String filename) {
        synchronized (ML) {
            if (ML.csv != null) {
                Log.w(TAG, "checkStartCsvLogging already logging");
                return;
            }

            if (!Features.LOG_CSV_ADV_GRADE.isEnabled()) {
                Log.v(TAG, "checkStartCsvLogging disabled");
                return;
            }

            final File csvFile = StdFileManager.get().getTmpFile(TAG.tag, filename);

            if (csvFile == null) {
                Log.e(TAG, "checkStartCsvLogging no csFile");
                return;
            }

            Log.v(TAG, "checkStartCsvLogging", csvFile);

            final CsvLogger.Builder csv_builder = new CsvLogger.Builder(csvFile, false);

            // These column names match those later passed to setCell in the poll and accelerometer
            // paths.
            csv_builder.addColumn("timeMs");
            csv_builder.addColumn("upTimeMs");
            csv_builder.addColumn("elevationM");
            csv_builder.addColumn("speedMps");

            csv_builder.addColumn("deltaAscentM_v2");
            csv_builder.addColumn("deltaDescentM_v2");
            csv_builder.addColumn("gradeDeg_v2");
            csv_builder.addColumn("vertSpeedMps_v2");
            csv_builder.addColumn("deltaMs_v2");

            csv_builder.addColumn("x");
            csv_builder.addColumn("y");
            csv_builder.addColumn("z");

            try {
                ML.csv = csv_builder.build();
            } catch (IOException e) {
                Log.e(TAG, "checkStartCsvLogging IOException", e);
                e.printStackTrace();
            }
        }
    }

    private void onPoll_calculateGradeClimbVertSpeed() {
        // Nothing is computed until the subclass has supplied an elevation.
        if (mElev.val == null)
            return;
        final float elevationM = mElev.val.getValue().floatValue();

        final float speedMps = getSpeedMps();

        // -1 from getSpeedMps signals no known speed, so the step is skipped; any other negative
        // speed is skipped too.
        if (speedMps < 0)
            return;

        // Wall-clock time stamps the published values, while uptime drives the native processor
        // and the log.
        final long timeMs = TimeInstant.nowMs();
        final long upTimeMs = TimePeriod.upTimeMs();

        double deltaAscentM = 0;
        double deltaDescentM = 0;
        double gradeDeg = 0;
        double vertSpeedMps = 0;
        long deltaMs = 0;

        synchronized (ML) {
            if (ML.csv != null) {
                ML.csv.setCell("timeMs", timeMs);
                ML.csv.setCell("upTimeMs", upTimeMs);
                ML.csv.setCell("elevationM", elevationM);
                ML.csv.setCell("speedMps", speedMps);
            }

            //
            // Pass the elevation and speed to the native processor
            //

            final long results = mCruxDerivedDataProcessorAscentV2.calculate(upTimeMs, elevationM, speedMps);

            // The native call runs while ML is held. A zero result means no output this poll,
            // leaving every delta at 0.
            if (results != 0) {
                deltaAscentM = CruxDerivedDataProcessorAscentV2Result.get_delta_ascent_m(results);
                deltaDescentM = CruxDerivedDataProcessorAscentV2Result.get_delta_descent_m(results);
                gradeDeg = CruxDerivedDataProcessorAscentV2Result.get_grade_deg(results);
                vertSpeedMps = CruxDerivedDataProcessorAscentV2Result.get_vert_speed_mps(results);
                deltaMs = CruxDerivedDataProcessorAscentV2Result.get_delta_ms(results);

                if (ML.csv != null) {
                    ML.csv.setCell("deltaAscentM_v2", deltaAscentM);
                    ML.csv.setCell("deltaDescentM_v2", deltaDescentM);
                    ML.csv.setCell("gradeDeg_v2", gradeDeg);
                    ML.csv.setCell("vertSpeedMps_v2", vertSpeedMps);
                    ML.csv.setCell("deltaMs_v2", deltaMs);
                }
            }

            // A row is closed on every poll that gets this far, so elevation and speed are logged
            // even without a native result.
            if (ML.csv != null) {
                ML.csv.newLine();
            }
        }

        // Values are published only when the native processor reports elapsed time, which never
        // happens when no result came back.
        if (deltaMs > 0) {
            mGrade.val = StdValue.Known(mGrade.defn, timeMs, gradeDeg);
            mVertSpd.val = StdValue.Known(mVertSpd.defn, timeMs, vertSpeedMps);

            notifyGradeData(timeMs, gradeDeg);
            notifyAscentDescentData(timeMs, deltaMs, deltaAscentM, deltaDescentM);
        }
    }

    /**
     * The logger is detached under the lock and closed outside it, so other threads have stopped
     * writing before close.
     */
    private void stopCsvLogging() {
        final CsvLogger csv;

        synchronized (ML) {
            csv = ML.csv;
            ML.csv = null;
        }

        if (csv == null) {
            Log.v(TAG, "stopCsvLogging not logging");
            return;
        }

        csv.close();

        final File file = csv.getFile();

        Log.v(TAG, "stopCsvLogging", file);

        final StdCloudLogSyncManagerApp lsm = StdCloudLogSyncManagerApp.opt();

        if (lsm != null) {
            // The upload name is the file name with the ".csv" pattern stripped, e.g. "WO.7.X.csv"
            // becomes "WO.7.X".
            lsm.registerLogUpload(file, file.getName().replaceAll(".csv", ""));
        }
    }

    //
    // Processing
    //

    private static float getSpeedMps() {
        final StdValue speedStd = StdApp.getValue(SPEED_DEFN);
        final StdValue.Known speedKnown = speedStd.asKnown(false);
        if (speedKnown == null) {
            return -1;
        } else {
            return speedKnown.getValue().floatValue();
        }
    }

    //
    // Sub-class listener
    //

    protected abstract void notifyElevationData(long timeMs, long deltaMs, double elevationM);
    /**
     * Grade is passed only from a poll with a positive native delta, stamped with wall-clock time.
     */
    protected abstract void notifyGradeData(long timeMs, double gradeDeg);
    /**
     * Ascent and descent are per-interval deltas covering deltaMs, not running totals.
     */
    protected abstract void notifyAscentDescentData(long timeMs, long deltaMs, double deltaAscentM, double deltaDescentM);

}
