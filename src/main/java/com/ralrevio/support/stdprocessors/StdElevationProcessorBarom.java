/*
 * Derives barometric elevation, grade and vertical speed from a pressure capability, after
 * calibrating the capability's pressure-to-elevation conversion against GPS. Each onPoll first
 * runs a calibration check. The initial check builds a Location from current GPS values; once it
 * has succeeded and a workout is live, the in-workout helper refines the calibration instead. Only
 * after initial calibration are calibrated elevations fed into the base class's smoothing, which
 * calls back into the notify methods here. Static flags shared by every instance gate polling and
 * decide whether the accelerometer listener is registered on start.
 */
package com.ralrevio.support.stdprocessors;

import android.location.Location;

import com.ralrevio.common.datatypes.Pressure;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.connector.conn.characteristics.AccelHelper;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.autopause.StdAutoPauseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StdElevationProcessorBarom extends StdElevationProcessor {

    private static final String sTAG = "StdElevationProcessorBarom";

    /**
     * Last pressure sample whose calibrated elevation was used; each new sample is passed to
     * checkTime together with it to decide whether to process it.
     */
    private PressureCapability.Data mData;

    /**
     * Holds the first GPS-based calibration; its isCalibrated state picks the calibration path in
     * onPoll and decides whether any elevation is produced.
     */
    private final StdBaromCalibHelperInitial mStdBaromCalibHelperInitial = new StdBaromCalibHelperInitial();

    private final Accelerometer.ListenerV2 mAccelerometerListener = new Accelerometer.ListenerV2() {

        // Counts received accelerometer packets for the log.
        final LogCounter mPacketCounter = new LogCounter("StdElevationProcessorBarom-Accel", 250);

        @Override
        public void onAccelerometerData(long sensorId, final float[] fx, final float[] filterXYZ, long packetNumber) {
            mPacketCounter.increment();

            // nanoseconds to milliseconds
            long filterMs = (packetNumber / 1000000L);

            // packetNumber is divided by 1,000,000 as nanoseconds, so 5,000,000,000 becomes 5000
            // ms and the remainder is dropped; the outer handler gets that time and the raw fx
            // values, not filterXYZ.
            StdElevationProcessorBarom.this.onAccelerometerData(filterMs, fx);
        }
    };

    /**
     * Not final, because each successful initial calibration replaces it with a fresh instance.
     */
    private StdBaromCalibHelperInWorkout mStdBaromCalibHelperInWorkout = new StdBaromCalibHelperInWorkout();

    private final PressureCapability mPressureCap;

    // C'tor
    // ------------------------------------------------------------------------------------------------------------------------------------

    public StdElevationProcessorBarom(Parent parent,
                                      PressureCapability mPressureCap) {
        super(parent,
              CruxDataType.ELEVATION_BAROM,
              CruxDataType.GRADE_BAROM,
              CruxDataType.VERT_SPEED_BAROM,
              sTAG);

        this.mPressureCap = mPressureCap;
    }

    // StdProcessor
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case PRESSURE_BAROM:
                // Pressure is served from the capability's latest sample; every other type,
                // including elevation and grade, comes from the base class.
                return getPressure();
            default:
                return super.getValue(defn);
        }
    }

    @Override
    public void onPoll(long pollTimeMs) {
        // When disabled the whole poll is skipped, super.onPoll included, so neither pressure nor
        // derived values are notified.
        if (!StaticCfg.enabled.get()) {
            return;
        }

        boolean isWorkoutLive = ((Parent) getParent()).isWorkoutLive();

        // The in-workout path is used only once initial calibration has succeeded and a workout is
        // live; before that, or outside a workout, the GPS-based initial check runs on every poll.
        if (mStdBaromCalibHelperInitial.isCalibrated() && isWorkoutLive) {
            // In-workout calibration
            onPoll_checkCalibrateInWorkout();
        } else {
            // Initial calibration from GPS data
            onPoll_checkCalibrateInitial();
        }

        // Elevation is produced only after initial calibration; until then only the raw pressure
        // below is notified.
        if (mStdBaromCalibHelperInitial.isCalibrated()) {
            PressureCapability.Data data = mPressureCap.getPressureData();
            if (data != null) {
                if (checkTime(data, mData)) {
                    long dataTimeMs = data.getTimeMs();
                    Double calibratedElev = data.getCalibratedElevationM();
                    if (calibratedElev != null) {
                        smoothSaveAndNotifyElevationData(dataTimeMs, calibratedElev);
                        // mData advances only when a calibrated elevation was actually used.
                        mData = data;
                    }
                }
            }
        }

        // Pressure is fetched again and notified on every enabled poll, whether or not calibration
        // has happened.
        PressureCapability.Data data = mPressureCap.getPressureData();
        if (data != null) {
            checkNotifyInstantData(CruxDataType.PRESSURE_BAROM, data.getTimeMs(), data.getPressureNpM2());
        }

        // The base class poll runs after any new elevation has been fed in by this class.
        super.onPoll(pollTimeMs);
    }

    @Override
    public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event sessionEvent) {
        super.onSessionEvent(stdWorkoutId, sessionEvent);

        // CSV logging of pressure is tied to the session: START turns it on when the feature flag
        // is set, and STOP passes null.
        switch (sessionEvent) {
            case START:
                if (Features.LOG_CSV_PRESSURE.isEnabled()) {
                    String csvFilePath = null;
                    File logFile = StdFileManager.get().getLogFile("PressureCapability.csv", true);
                    // If no log file is available, csvFilePath stays null, the same value that
                    // STOP passes.
                    if (logFile != null) {
                        csvFilePath = logFile.getAbsolutePath();
                    }
                    mPressureCap.enableCsvLogging(csvFilePath);
                }
                break;
            case STOP:
                mPressureCap.enableCsvLogging(null);
                break;
            default:
                break;
        }
    }

    // StdElevationProcessor
    // ------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void notifyAscentDescentData(long startTimeMs, long endTimeMs, double asc, double desc) {
        // The two checks are independent, so one interval's ascent and descent may be sent under
        // both the generic and the barometric types.
        if (isPreferred(CruxDataType.ASCENT)) {
            notifyDeltaData(CruxDataType.ASCENT, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT, startTimeMs, endTimeMs, endTimeMs, desc);
        }

        if (isPreferred(CruxDataType.ASCENT_BAROM)) {
            notifyDeltaData(CruxDataType.ASCENT_BAROM, startTimeMs, endTimeMs, endTimeMs, asc);
            notifyDeltaData(CruxDataType.DESCENT_BAROM, startTimeMs, endTimeMs, endTimeMs, desc);
        }
    }

    @Override
    protected void notifyElevationData(long elevTimeMs, long gradeTimeMs, double elevM) {
        // If the capability has no pressure sample, nothing is notified and an error is logged.
        if (mPressureCap.getPressureData() == null) {
            Log.e(TAG, "notifyElevationData unexpected missing data");
            return;
        }

        checkNotifyInstantData(CruxDataType.ELEVATION, elevTimeMs, elevM);
        checkNotifyInstantData(CruxDataType.ELEVATION_BAROM, elevTimeMs, elevM);
    }

    @Override
    protected void notifyGradeData(long gradeTimeMs, double gradePercent) {
        checkNotifyInstantData(CruxDataType.GRADE, gradeTimeMs, gradePercent);
        checkNotifyInstantData(CruxDataType.GRADE_BAROM, gradeTimeMs, gradePercent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The advanced-grade flag is read only here, so a change to it takes effect at the next
        // start.
        if (StaticCfg.advGradeEnabled.get()) {
            AccelHelper.addPrimaryListener(mAccelerometerListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal runs whether or not the listener was added on start.
        AccelHelper.removePrimaryListener(mAccelerometerListener);
    }

    // StdElevationProcessorBarom
    // ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * @return the latest Pressure data.
     */
    private StdValue getPressure() {
        PressureCapability.Data data = mPressureCap.getPressureData();
        if (data != null) {
            // The Known value carries the sample's own time and its pressure in N/m²; Waiting is
            // returned when the capability has no sample yet.
            return StdValue.Known(Defns.PRESSURE_BAROM, data.getTimeMs(), data.getPressureNpM2());
        }
        return StdValue.Waiting(Defns.PRESSURE_BAROM);
    }

    /**
     * Refines the calibration during a live workout by passing the current GPS elevation, motion
     * state and the latest raw and calibrated pressure readings to the in-workout helper. A
     * missing input ends the check for this poll, and a non-null result is applied to the
     * capability.
     */
    private void onPoll_checkCalibrateInWorkout() {
        PressureCapability.Data barData = mPressureCap.getPressureData();
        if (barData == null) {
            Log.v(TAG, "onPoll_checkCalibrateInWorkout no pressure");
            return;
        }

        Double calibratedElevM = barData.getCalibratedElevationM();
        if (calibratedElevM == null) {
            Log.v(TAG, "onPoll_checkCalibrateInWorkout calibrated elevation");
            return;
        }

        StdValue.Known gpsElevationKnown = StdApp.getValue(Defns.ELEVATION_GPS).asKnown(false);
        if (gpsElevationKnown == null) {
            Log.v(TAG, "onPoll_checkCalibrateInWorkout no gps elevation");
            return;
        }

        // May be null; it is passed to the helper unchanged.
        Boolean isMoving = StdAutoPauseManager.get().isMoving();

        long gpsTimeMs = gpsElevationKnown.getTimeMs();
        Double elevationGpsM = gpsElevationKnown.getValue();

        double barPressureNpM2 = barData.getPressureNpM2();
        // Both the standard elevation and the calibrated elevation from the same sample go to the
        // helper.
        double barElevationM = barData.getStandardElevationM();
        long barTimeMs = barData.getTimeMs();

        StdBaromCalibResult info = mStdBaromCalibHelperInWorkout.checkCalibration(isMoving,
                                                                                  gpsTimeMs,
                                                                                  elevationGpsM,
                                                                                  barTimeMs,
                                                                                  barPressureNpM2,
                                                                                  barElevationM,
                                                                                  calibratedElevM);
        if (info == null) {
            Log.v(TAG, "onPoll_checkCalibrateInWorkout no new calibration info");
            return;
        }

        // The result's elevation and pressure pair is handed to the capability; a false return is
        // only logged.
        if (mPressureCap.calibrateElevation(info.getElevationM(), info.getPressureNpM2())) {
            Log.v(TAG, "onPoll_checkCalibrateInWorkout calibrateElevation OK", info);
        } else {
            Log.e(TAG, "onPoll_checkCalibrateInWorkout calibrateElevation FAILED", info);
        }
    }

    /**
     * Attempts the first calibration from GPS. All five GPS values must be known; otherwise it
     * returns quietly on each poll until they are.
     */
    private void onPoll_checkCalibrateInitial() {
        StdValue.Known gpsHorAccKnown = StdApp.getValue(Defns.HOR_ACC_GPS).asKnown(false);
        StdValue.Known gpsAltKnown = StdApp.getValue(Defns.ELEVATION_GPS).asKnown(false);
        StdValue.Known gpsLatKnown = StdApp.getValue(Defns.LAT_GPS).asKnown(false);
        StdValue.Known gpsLngKnown = StdApp.getValue(Defns.LON_GPS).asKnown(false);
        StdValue.Known gpsSpeedKnown = StdApp.getValue(Defns.SPEED_GPS).asKnown(false);

        if ((gpsLatKnown == null) || (gpsLngKnown == null) || (gpsHorAccKnown == null) || (gpsAltKnown == null)
                || (gpsSpeedKnown == null)) {
            // GPS data not yet available
            return;
        }

        PressureCapability.Data barData = mPressureCap.getPressureData();
        if (barData == null) {
            Log.v(TAG, "onPoll_checkCalibrateInitial no pressure data");
            return;
        }
        // The initial helper takes millibars, converted from N/m²; for example, 101325 N/m² is
        // 1013.25 mbar.
        double barometerMBar = Pressure.NpM2_to_millibar(barData.getPressureNpM2());

        // The Location is assembled from separate GPS values, and its time is taken from the
        // latitude value.
        Location gpsl = new Location("BElevationProcessorBarom");
        gpsl.setTime(gpsLatKnown.getTimeMs());
        gpsl.setLatitude(gpsLatKnown.getValue());
        gpsl.setLongitude(gpsLngKnown.getValue());
        gpsl.setAccuracy(gpsHorAccKnown.getValue().floatValue());
        gpsl.setAltitude(gpsAltKnown.getValue());
        gpsl.setSpeed(gpsSpeedKnown.getValue().floatValue());

        StdBaromCalibResult info = mStdBaromCalibHelperInitial.checkCalibration(gpsl, barometerMBar);
        if (info == null) {
            return;
        }

        if (mPressureCap.calibrateElevation(info.getElevationM(), info.getPressureNpM2())) {
            Log.v(TAG, "onPoll_checkCalibrateInitial calibrateElevation OK", info);
            // A new in-workout helper replaces the old one, so its state starts fresh from this
            // calibration.
            mStdBaromCalibHelperInWorkout = new StdBaromCalibHelperInWorkout();
        } else {
            Log.e(TAG, "onPoll_checkCalibrateInitial calibrateElevation FAILED", info);
        }
    }

    // StaticCfg
    // ------------------------------------------------------------------------------------------------------------------------------------

    /**
     * @return true if advanced grade is enabled; when enabled the accelerometer listener is registered on start.
     */
    public static boolean isAdvGradeEnabled() {
        return StaticCfg.advGradeEnabled.get();
    }

    public static void setAdvGradeEnabled(boolean enabled) {
        Log.v(sTAG, "setAdvGradeEnabled", enabled);
        // The flag is static and shared by all instances; running processors read it only at their
        // next onStart.
        StaticCfg.advGradeEnabled.set(enabled);
    }

    public static boolean isEnabled() {
        return StaticCfg.enabled.get();
    }

    public static void setEnabled(boolean enabled) {
        Log.v(sTAG, "enable", enabled);
        // Takes effect on the next onPoll of every instance, since onPoll checks the flag first.
        StaticCfg.enabled.set(enabled);
    }

    /**
     * AtomicBoolean fields shared by all instances; polling defaults to on and advanced grade to
     * off.
     */
    private static class StaticCfg {
        final static AtomicBoolean enabled = new AtomicBoolean(true);
        final static AtomicBoolean advGradeEnabled = new AtomicBoolean(false);
    }

    public interface Parent extends StdProcessor.Parent {

        /**
         * @return true if a workout is live
         */
        boolean isWorkoutLive();
    }

    /**
     * GPS inputs are read through current definitions, while the pressure value this class serves
     * uses an instant definition.
     */
    private static class Defns {
        static final CruxDefn ELEVATION_GPS = CruxDefn.current(CruxDataType.ELEVATION_GPS);
        static final CruxDefn HOR_ACC_GPS = CruxDefn.current(CruxDataType.HOR_ACC_GPS);
        static final CruxDefn LAT_GPS = CruxDefn.current(CruxDataType.LAT_GPS);
        static final CruxDefn LON_GPS = CruxDefn.current(CruxDataType.LON_GPS);
        static final CruxDefn SPEED_GPS = CruxDefn.current(CruxDataType.SPEED_GPS);

        static final CruxDefn PRESSURE_BAROM = CruxDefn.instant(CruxDataType.PRESSURE_BAROM);
    }
}
