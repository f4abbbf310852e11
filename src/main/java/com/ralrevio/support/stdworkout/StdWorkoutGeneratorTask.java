/*
 * Builds a synthetic workout by stepping a simulated clock from the start to the end instant in
 * fixed deltaMs steps, feeding values from sine-wave and rate-accumulating generators into a
 * StdSessionWorkout, then committing it, finding the single FIT file it produced and decoding it.
 * The lap, pause, resume and session builder calls record event times as offsets from the start in
 * shared maps and sets, which the loop checks on every step, so they must all be made before
 * execSync runs. An AtomicLong holds the simulated clock and is read by the workout's time
 * provider. Protected factory methods supply each generator and can be overridden to change the
 * data, and an optional flag also exports the decoded workout in all formats.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.RateAccumGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.export.Exporter;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates data to build a FIT file.
 */
public class StdWorkoutGeneratorTask extends StdManager.StdRunnable<StdWorkout> {

    private static final String TAG = "StdWorkoutGeneratorTask";

    /**
     * Sentinel stored in prevElev meaning no earlier elevation exists yet; it is tested by
     * equality, so the first step produces no ascent or descent.
     */
    private static final double UNSETD = Double.MAX_VALUE;

    /**
     * Moving-average data types written on each step; each type's getMaPeriodMs selects the window
     * queried from mMovAvgs_AccumWork, and a type is only written once its window yields a
     * non-negative value.
     */
    private static final CruxDataType[] POWER_BIKE_MAS = {CruxDataType.POWER_03S, CruxDataType.POWER_05S, CruxDataType.POWER_20S,
            CruxDataType.POWER_30S, CruxDataType.POWER_60S, CruxDataType.POWER_05M, CruxDataType.POWER_20M, CruxDataType.POWER_30M,
            CruxDataType.POWER_60M
    };

    private final Context mContext;

    private final StdLocation mLocation;

    private final TimeInstant mStartTime;

    private final TimeInstant mEndTime;

    /**
     * Step between samples in ms; it advances both the simulated clock and periodMs and is also
     * passed as the delta duration to every addDelta. It must be positive, otherwise the clock
     * never moves and the loop never ends.
     */
    private final long mDeltaMs;

    /**
     * Keys are offsets in ms from the start time, not absolute times, and the value is the session
     * number handed to liveSession. An event fires only when its key equals periodMs exactly, so a
     * time that is not a multiple of mDeltaMs never fires.
     */
    private final Map<Long, Integer> mSessions = new HashMap<>(); // time, session

    /**
     * Lap, pause and resume times use the same offset keying as mSessions; a set ignores repeats,
     * so registering the same time twice adds one event.
     */
    private final Set<Long> mLaps = new HashSet<>(); // time

    private final Set<Long> mPauses = new HashSet<>(); // time

    private final Set<Long> mResumes = new HashSet<>(); // time

    /**
     * Holds accumulated work, reset by nothing else in this class, so one task instance is meant
     * for a single execSync run; it is seeded with 0.0 on the first step and then fed each step's
     * work delta.
     */
    private final MovAvgSet mMovAvgs_AccumWork = MovAvgSet.fromSeconds(3, 5, 20, 30, 60, 300, 1200, 1800, 3600);

    /**
     * Simulated gear sensor registered on the workout at the start time; its sensor id tags the
     * gear values, and its front and rear gear configs set the gear counts and the ranges of the
     * gear generators.
     */
    private final StdFitSensor mShimanoDi2 = new StdFitSensor() {

        final CruxBikeGearCfg frontGear = new CruxBikeGearCfg(true, 3);
        final CruxBikeGearCfg rearGear = new CruxBikeGearCfg(false, 11);

        @Override
        public int getSensorId() {
            return 12;
        }

        @Override
        public int getAntId() {
            return 1234;
        }

        @Override
        public int getAntSensorType() {
            return 10;
        }

        @Override
        public StdSensorBatteryInfo getStdSensorBatteryInfo() {
            return StdSensorBatteryInfo.UNKNOWN;
        }

        @Override
        public String getDeviceInfo(DeviceInfo.Type type) {
            return null;
        }

        @Override
        public Float getCrankLengthMm() {
            return null;
        }

        @Override
        public HardwareConnectorTypes.NetworkType getPreferredNetworkType() {
            return HardwareConnectorTypes.NetworkType.ANT_SHIMANO;
        }

        @Override
        public ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
            return null;
        }

        @Override
        public String getProductTypeName() {
            return "ShimanoDi2";
        }

        @Override
        public Double getSensorCtfOffsetHz() {
            return null;
        }

        @Override
        public void setFitDeviceIndex(int index) {

        }

        // Any index other than 0 or 1 raises an assertion and still returns the front config, so
        // callers never receive null from this sensor.
        @Override
        public CruxBikeGearCfg getCruxBikeGearCfg(int index) {
            // 0 = front, 1 = rear
            switch (index) {
                case 0:
                    return frontGear;
                case 1:
                    return rearGear;
            }
            Log.assert_(index);
            return frontGear;
        }
    };

    private boolean mExportAllFormats = false;

    private int mCruxWorkoutType = 0;

    /**
     * Only stores the arguments; no generation happens until execSync or onBackground runs, and
     * the event builder calls and setters can be chained in between.
     */
    public StdWorkoutGeneratorTask(String taskName, Context context, StdLocation location, TimeInstant startTime, TimeInstant endTime, long deltaMs) {
        super(taskName);

        mContext = context;
        mLocation = location;
        mStartTime = startTime;
        mEndTime = endTime;
        mDeltaMs = deltaMs;
    }

    /**
     * Generates the workout and stores it on a file.
     *
     * @return the new workout.
     */
    public StdWorkout execSync() {
        // Uptime is captured first so the closing log reports how long the whole generate, commit,
        // decode and export sequence took.
        final long upTimeBefore = TimePeriod.upTimeMs();

        final TimePeriod duration = TimePeriod.between(mStartTime, mEndTime);
        Log.d(TAG, "execSync startTime=" + mStartTime, "endTime=" + mEndTime, "deltaMs=" + mDeltaMs, "duration=" + duration);

        final long totalPeriodMs = duration.asMs();

        final StdDatabase db = StdDatabaseManager.db();
        final File fitFolder = StdFileManager.get().getFitFolder();

        // Without a FIT folder nothing is generated and null is returned, one of the three null
        // results along with a wrong FIT file count and a failed decode.
        if (fitFolder == null) {
            Log.assert_("FS error");
            return null;
        }

        final long startTimeMs = mStartTime.asMs();

        //
        // Create a new live workout
        //

        final StdSessionWorkout.Parent parent = new StdSessionWorkout.Parent() {
            // Fixed settings for the generated workout: zeros count in power and cadence averages,
            // so the clamped zero-cadence stretches lower the averages, heart-rate max and FTP are
            // both 200, and auto-lap is off, so the only laps are those registered through lap.
            @Override
            public Context getContext() {
                return mContext;
            }

            @Override
            public boolean isIncludeZerosInAvgPower() {
                return true;
            }

            @Override
            public boolean isIncludeZerosInAvgCadence() {
                return true;
            }

            @Override
            public int getHrMaxBpm() {
                return 200;
            }

            @Override
            public int getFtp() {
                return 200;
            }

            @Override
            public CruxAutoLapCfg getCruxAutoLapCfg() {
                return CruxAutoLapCfg.OFF;
            }
        };

        // An AtomicLong gives the anonymous time provider a clock it can read while the loop keeps
        // advancing it, since a captured local variable could not be reassigned.
        final AtomicLong absTimeMs = new AtomicLong(startTimeMs);

        final CloudId cloudId = CloudId.getCurrent();
        final StdSessionWorkoutTimeProvider timeProvider = new StdSessionWorkoutTimeProvider() {
            @Override
            public long getTimeMs() {
                return absTimeMs.get();
            }
        };
        final String appToken = StdDeviceIdManager.get().getAppToken();
        final int cruxWahooProductTypeApp = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

        // The workout is given the same start time and fitFolder that the FIT query uses after the
        // loop, so that query depends on these arguments matching; mCruxWorkoutType is read here,
        // so setCruxWorkoutType has to be called before execSync.
        final StdSessionWorkout liveWorkout = new StdSessionWorkout(parent,
                cloudId,
                appToken,
                null,
                startTimeMs,
                mCruxWorkoutType,
                null,
                fitFolder,
                null,
                timeProvider,
                false,
                cruxWahooProductTypeApp);

        //
        // Feed in workout data at required poll intervals
        //

        liveWorkout.addStdFitSensor(startTimeMs, mShimanoDi2, true, false);

        final RateAccumGenerator hrGen = getHeartrateGenerator();

        final RateAccumGenerator speedGen = getSpeedGenerator();

        final RateAccumGenerator powerGen = getPowerGenerator();
        final RateAccumGenerator cadenceGen = getCadenceGenerator();

        final RateAccumGenerator caloriesGen = getCaloriesGenerator();

        final IValueGenerator leftPowerContribGen = getLeftPowerContributionGenerator();

        final IValueGenerator elevationGen = getElevationGenerator();
        final IValueGenerator latGen = getLatitudeGenerator(mLocation);
        final IValueGenerator lonGen = getLongitudeGenerator(mLocation);
        final IValueGenerator horAccGen = getHorAccGenerator();
        final IValueGenerator tempGen = getTemperatureGenerator();
        final IValueGenerator satHemoGen = getSaturatedHemoglobinGenerator();
        final IValueGenerator totHemoGen = getHemoglobinConcentrationGenerator();

        CruxBikeGearCfg ringsCfg = mShimanoDi2.getCruxBikeGearCfg(0);
        CruxBikeGearCfg cogsCfg = mShimanoDi2.getCruxBikeGearCfg(1);
        // A null gear config falls back to a count of 1, which makes the gear generator span 0 to
        // 0 and pins that index at 0; with the sensor's 3 rings and 11 cogs the indexes range from
        // 0 to 2 and from 0 to 10.
        int ringsCnt = ringsCfg != null ? ringsCfg.getCogCount() : 1;
        int cogsCnt = cogsCfg != null ? cogsCfg.getCogCount() : 1;
        final IValueGenerator ringsGen = getGearGen(ringsCnt - 1);
        final IValueGenerator cogsGen = getGearGen(cogsCnt - 1);

        long periodMs = 0;
        double prevElev = UNSETD;

        int cnt = 0;
        // Each pass writes one sample of every data type at absTimeMs, using periodMs, the offset
        // from the start, as the generator input and the event key, so sample times run start,
        // start+delta, and so on while staying below the end time.
        while (absTimeMs.get() < mEndTime.asMs()) {

            if (cnt % 30 == 0) {
                // Progress is logged every 30 steps using integer math, for example periodMs 90000
                // of a 600000 total logs 15.
                Log.v(TAG, "execSync creating", (100 * periodMs) / totalPeriodMs, "%");
            }

            // At most one event is applied per step, checked in the order session, lap, pause,
            // resume; the builder methods reject most collisions, so normally only one of these
            // can match.
            final Integer session = mSessions.get(periodMs);
            if (session != null) {
                Log.d(TAG, "execSync SESSION", periodMs);
                liveWorkout.liveSession(session);
            } else if (mLaps.contains(periodMs)) {
                Log.d(TAG, "execSync LAP", periodMs);
                liveWorkout.liveLap();
            } else if (mPauses.contains(periodMs)) {
                Log.d(TAG, "execSync PAUSE", periodMs);
                liveWorkout.livePause(true);
            } else if (mResumes.contains(periodMs)) {
                Log.d(TAG, "execSync RESUME", periodMs);
                liveWorkout.liveResume(true);
            }

            // Each rate generator is advanced with next before its rate and delta are read, so the
            // instant value and the accumulated delta describe the same step.
            hrGen.next(periodMs);
            liveWorkout.addInstant(0, CruxDataType.HEARTRATE, absTimeMs.get(), hrGen.getRateEps());
            liveWorkout.addDelta(0, CruxDataType.HEART_BEATS, absTimeMs.get(), mDeltaMs, mDeltaMs, hrGen.getDeltaEvents());

            speedGen.next(periodMs);
            // Speed and distance are read once and written both as the generic and the
            // bike-specific types so the two series always agree.
            double speed = (float) speedGen.getRateEps();
            double dist = (float) speedGen.getDeltaEvents();
            liveWorkout.addInstant(0, CruxDataType.SPEED, absTimeMs.get(), speed);
            liveWorkout.addDelta(0, CruxDataType.DISTANCE, absTimeMs.get(), mDeltaMs, mDeltaMs, dist);

            // Unified speed and distance
            liveWorkout.addInstant(0, CruxDataType.SPEED_BIKE, absTimeMs.get(), speed);
            liveWorkout.addDelta(0, CruxDataType.DISTANCE_BIKE, absTimeMs.get(), mDeltaMs, mDeltaMs, dist);

            cadenceGen.next(periodMs);
            float cadence = (float) cadenceGen.getRateEps();
            float revs = (float) cadenceGen.getDeltaEvents();

            // The cadence sine wave dips below zero, so negative stretches are clamped to zero
            // cadence with zero revolutions and appear as coasting.
            if (cadence < 0) {
                cadence = 0;
                revs = 0;
            }

            liveWorkout.addInstant(0, CruxDataType.CADENCE, absTimeMs.get(), cadence);
            liveWorkout.addDelta(0, CruxDataType.REVS, absTimeMs.get(), mDeltaMs, mDeltaMs, revs);

            {
                liveWorkout.addInstant(0, CruxDataType.CADENCE_BIKE, absTimeMs.get(), cadence);
                liveWorkout.addDelta(0, CruxDataType.CRANK_REVS, absTimeMs.get(), mDeltaMs, mDeltaMs, revs);
            }

            powerGen.next(periodMs);

            float leftPowerContrib = (float) leftPowerContribGen.get(periodMs);

            float power = (float) powerGen.getRateEps();
            float pwrDelta = (float) powerGen.getDeltaEvents();

            // Cadence is in revs per second, so it is converted to an angular speed that torque is
            // derived from.
            double rps = AngularSpeed.fromRps(cadence).asRadPerSec();
            // Left and right contributions are percentages that always sum to 100.
            float rightPowerContrib = 100 - leftPowerContrib;

            // Required to calculate accumulated work max averages for power
            liveWorkout.addInstant(0, CruxDataType.POWER, absTimeMs.get(), power);
            liveWorkout.addDelta(0, CruxDataType.WORK, absTimeMs.get(), mDeltaMs, mDeltaMs, pwrDelta);

            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE, absTimeMs.get(), power);
            liveWorkout.addDelta(0, CruxDataType.WORK_BIKE, absTimeMs.get(), mDeltaMs, mDeltaMs, pwrDelta);
            // Torque is skipped while the angular speed is zero, which happens during clamped zero
            // cadence, avoiding a division by zero.
            if (rps > 0) {
                liveWorkout.addInstant(0, CruxDataType.TORQUE_BIKE, absTimeMs.get(), (float) (power / rps));
            }
            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE_LR_BALANCE, absTimeMs.get(), leftPowerContrib);
            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE_LEFT_PERC, absTimeMs.get(), leftPowerContrib);
            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE_RIGHT_PERC, absTimeMs.get(), rightPowerContrib);
            // Each side's power is its share of the total, for example 200 W with a left
            // contribution of 45 gives 90 W left and 110 W right.
            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE_LEFT, absTimeMs.get(), power * leftPowerContrib / 100);
            liveWorkout.addInstant(0, CruxDataType.POWER_BIKE_RIGHT, absTimeMs.get(), power * rightPowerContrib / 100);

            // The first sample seeds the set with a zero value at the start time; later samples
            // add each step's work delta on top.
            if (!mMovAvgs_AccumWork.isInitialised()) {
                mMovAvgs_AccumWork.add(absTimeMs.get(), 0.0);
            } else {
                mMovAvgs_AccumWork.add_Dy(absTimeMs.get(), pwrDelta);
            }

            for (CruxDataType maType : POWER_BIKE_MAS) {
                final int maMs = maType.getMaPeriodMs();
                // The -1.0 default marks a window that cannot yet be answered, so only
                // non-negative results are written and early steps produce no long-window
                // averages.
                float maData = (float) mMovAvgs_AccumWork.getIfFull(CruxAvgType.ACCUM_OVER_TIME, maMs, -1.0);

                if (maData >= 0) {
                    liveWorkout.addInstant(0, maType, absTimeMs.get(), maData);
                }
            }

            double elev = elevationGen.get(periodMs);
            liveWorkout.addInstant(0, CruxDataType.ELEVATION, absTimeMs.get(), elev);

            // Set barometers with dummy value derived from elevation
            liveWorkout.addInstant(0, CruxDataType.ELEVATION_BAROM, absTimeMs.get(), elev);
            // Pressure is a linear function of elevation, for example an elevation of 100 gives
            // 100 * 12 + 101325 = 102525.
            liveWorkout.addInstant(0, CruxDataType.PRESSURE_BAROM, absTimeMs.get(), (float) (elev * 12) + 101325f);

            // The change from the previous step goes to ascent when zero or positive and to
            // descent as a positive amount otherwise, for example 120 then 118 records a descent
            // of 2 on both the plain and barometric types.
            if (prevElev != UNSETD) {
                double ascDesc = elev - prevElev;
                if (ascDesc >= 0) {
                    liveWorkout.addDelta(0, CruxDataType.ASCENT, absTimeMs.get(), mDeltaMs, mDeltaMs, ascDesc);
                    liveWorkout.addDelta(0, CruxDataType.ASCENT_BAROM, absTimeMs.get(), mDeltaMs, mDeltaMs, ascDesc);
                } else {
                    liveWorkout.addDelta(0, CruxDataType.DESCENT, absTimeMs.get(), mDeltaMs, mDeltaMs, -ascDesc);
                    liveWorkout.addDelta(0, CruxDataType.DESCENT_BAROM, absTimeMs.get(), mDeltaMs, mDeltaMs, -ascDesc);
                }
            }

            // Position and accuracy are sampled once and written to both the plain and GPS types,
            // so the two tracks are identical.
            double lat = latGen.get(periodMs);
            double lon = lonGen.get(periodMs);
            double horAcc = horAccGen.get(periodMs);
            liveWorkout.addInstant(0, CruxDataType.LAT, absTimeMs.get(), lat);
            liveWorkout.addInstant(0, CruxDataType.LON, absTimeMs.get(), lon);
            liveWorkout.addInstant(0, CruxDataType.HOR_ACC, absTimeMs.get(), horAcc);
            liveWorkout.addInstant(0, CruxDataType.LAT_GPS, absTimeMs.get(), lat);
            liveWorkout.addInstant(0, CruxDataType.LON_GPS, absTimeMs.get(), lon);
            liveWorkout.addInstant(0, CruxDataType.HOR_ACC_GPS, absTimeMs.get(), horAcc);

            double temp = tempGen.get(periodMs);
            liveWorkout.addInstant(0, CruxDataType.TEMPERATURE, absTimeMs.get(), temp);

            // Calories follow the same next-then-read order as the other rate generators, with a
            // constant rate supplied by getCaloriesGenerator.
            caloriesGen.next(periodMs);
            final double caloriesRate = caloriesGen.getRateEps();
            final double caloriesDelta = caloriesGen.getDeltaEvents();
            liveWorkout.addInstant(0, CruxDataType.CALORIE_RATE, absTimeMs.get(), caloriesRate);
            liveWorkout.addDelta(0, CruxDataType.CALORIES, absTimeMs.get(), mDeltaMs, mDeltaMs, caloriesDelta);

            double satHemo = satHemoGen.get(periodMs);
            liveWorkout.addInstant(0, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, absTimeMs.get(), satHemo);

            double totHemo = totHemoGen.get(periodMs);
            liveWorkout.addInstant(0, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, absTimeMs.get(), totHemo);

            // Shimano DI2
            {
                // Gear values are tagged with the gear sensor's id rather than 0, and the
                // generated indexes are rounded to whole gears while the counts stay fixed.
                final int sensorId = mShimanoDi2.getSensorId();
                liveWorkout.addInstant(sensorId, CruxDataType.GEAR_INDEX_FRONT, absTimeMs.get(), Math.round(ringsGen.get(periodMs)));
                liveWorkout.addInstant(sensorId, CruxDataType.GEAR_COUNT_FRONT, absTimeMs.get(), ringsCnt);
                liveWorkout.addInstant(sensorId, CruxDataType.GEAR_INDEX_REAR, absTimeMs.get(), Math.round(cogsGen.get(periodMs)));
                liveWorkout.addInstant(sensorId, CruxDataType.GEAR_COUNT_REAR, absTimeMs.get(), cogsCnt);
            }

            // The clock and offset advance before onPoll, so each poll sees the end time of the
            // step just written, and prevElev is updated afterwards for the next step's ascent or
            // descent.
            absTimeMs.addAndGet(mDeltaMs);

            periodMs += mDeltaMs;

            cnt++;

            prevElev = elev;

            liveWorkout.onPoll(absTimeMs.get());
        }

        // The workout is ended before commits are enabled, so the final commitAllSync writes the
        // finished workout synchronously before the FIT folder is queried.
        liveWorkout.liveEndWorkout(db.getContext(), true);

        liveWorkout.setCommitEnabled(true);
        liveWorkout.commitAllSync();

        Log.d(TAG, "execSync STOP", absTimeMs.get());

        //
        // Load the fit file
        //

        Log.v(TAG, "execSync checking FIT files...");

        final StdWorkoutId stdWorkoutId = liveWorkout.getStdWorkoutId();

        // The produced FIT file is located by the workout's app token, workout number and start
        // time inside the same folder given to the workout.
        final List<StdFitFile> stdFitFileResults = StdFitFile.query(
                fitFolder,
                stdWorkoutId.getAppToken(),
                stdWorkoutId.getWorkoutNum(), liveWorkout.getStartTimeMs());

        // Exactly one match is required; zero or several results raise an assertion and return
        // null.
        if (stdFitFileResults.size() != 1) {
            Log.assert_("Unexpected number of fit file results " + stdFitFileResults.size());
            return null;
        }

        final StdFitFile fitFile = stdFitFileResults.get(0);

        Log.v(TAG, "execSync loading StdWorkoutFit...");

        final StdWorkoutFit stdWorkout = StdWorkoutFit.decodeSync(fitFile);

        if (stdWorkout == null) {
            Log.assert_("Failed to decode FIT");
            return null;
        }

        //
        // Create additional export files
        //

        if (mExportAllFormats) {

            // The export folder name is the decoded start time formatted as yyyyMMdd_HHmmss_
            // followed by the workout number, so each workout gets its own temporary folder.
            final String folderName = stdWorkout.getStartTime().format("yyyyMMdd_HHmmss_") + stdWorkout.getStdWorkoutId().getWorkoutNum();
            final File dstFolder = StdFileManager.get().getTmpFolder(folderName);

            if (dstFolder != null) {

                Log.v(TAG, "execSync exporting all formats...");

                Exporter.exportAllFormats(stdWorkout, dstFolder);

            } else {
                Log.assert_("FS error");
            }
        }

        Log.d(TAG, "execSync took", TimePeriod.upTimeElapsed(upTimeBefore));

        return stdWorkout;
    }

    /**
     * Must be set before execSync; it only decides whether the decoded workout is also exported
     * after the FIT file is read back.
     */
    public void exportAllFormats(boolean ex) {
        mExportAllFormats = ex;
    }

    /**
     * Rejects a time already used by a session, pause or resume with an assertion and leaves the
     * event sets unchanged; it returns this either way so calls can be chained. Times are offsets
     * from the start and do not check against the workout duration.
     */
    public StdWorkoutGeneratorTask lap(long timeMs) {
        if (mSessions.get(timeMs) != null) {
            Log.assert_("Lap time cannot match a session time");
            return this;
        }

        if (mPauses.contains(timeMs)) {
            Log.assert_("Lap time cannot match a pause time");
            return this;
        }

        if (mResumes.contains(timeMs)) {
            Log.assert_("Lap time cannot match a resume time");
            return this;
        }

        Log.d(TAG, "lap", timeMs);

        mLaps.add(timeMs);
        return this;
    }

    /**
     * Same rules as lap, with pause times checked against sessions, laps and resumes before being
     * stored.
     */
    public StdWorkoutGeneratorTask pause(long timeMs) {
        if (mSessions.get(timeMs) != null) {
            Log.assert_("Pause time cannot match a session time");
            return this;
        }

        if (mLaps.contains(timeMs)) {
            Log.assert_("Pause time cannot match a lap time");
            return this;
        }

        if (mResumes.contains(timeMs)) {
            Log.assert_("Pause time cannot match a resume time");
            return this;
        }

        Log.d(TAG, "pause", timeMs);

        mPauses.add(timeMs);
        return this;
    }

    /**
     * Same rules as lap, with resume times checked against sessions, laps and pauses before being
     * stored.
     */
    public StdWorkoutGeneratorTask resume(long timeMs) {
        if (mSessions.get(timeMs) != null) {
            Log.assert_("Resume time cannot match a session time");
            return this;
        }

        if (mLaps.contains(timeMs)) {
            Log.assert_("Resume time cannot match a lap time");
            return this;
        }

        if (mPauses.contains(timeMs)) {
            Log.assert_("Resume time cannot match a pause time");
            return this;
        }

        Log.d(TAG, "resume", timeMs);

        mResumes.add(timeMs);
        return this;
    }

    /**
     * Uses put, so registering a session at a time already used by a session replaces the earlier
     * session number instead of being rejected.
     */
    public StdWorkoutGeneratorTask session(long timeMs, int session) {
        if (mLaps.contains(timeMs)) {
            Log.assert_("Session time cannot match a lap time");
            return this;
        }

        if (mPauses.contains(timeMs)) {
            Log.assert_("Session time cannot match a pause time");
            return this;
        }

        if (mResumes.contains(timeMs)) {
            Log.assert_("Session time cannot match a resume time");
            return this;
        }

        Log.d(TAG, "session", timeMs);

        mSessions.put(timeMs, session);
        return this;
    }

    /**
     * Set a specific crux workout type to be applied to the generated workout.
     */
    public void setCruxWorkoutType(int cruxWorkoutType) {
        mCruxWorkoutType = cruxWorkoutType;
    }

    @Override
    public String toString() {
        return "StdWorkoutGeneratorTask [" + mStartTime + "]";
    }

    //
    // Modify the source values to tailor data...
    //

    protected RateAccumGenerator getCadenceGenerator() {
        // revs per second
        return new RateAccumGenerator(new SineWaveGenerator(-0.3333333432674408 // -20 rpm
                , 4.166666507720947 // 250 rpm
                , TimeUnit.MINUTES.toMillis(4)));
    }

    /**
     * The constant rate is wrapped in a RateAccumGenerator so calories get both an instant rate
     * and a per-step accumulated delta, like the other rate generators.
     */
    protected RateAccumGenerator getCaloriesGenerator() {
        // constant value y = 0.2
        return new RateAccumGenerator(new IValueGenerator() {
            @Override
            public double get(double tMs) {
                return 0.2;
            }
        });
    }

    protected IValueGenerator getElevationGenerator() {
        return new SineWaveGenerator(10 // min elev
                , 300 // max elev
                , TimeUnit.MINUTES.toMillis(10));
    }

    protected RateAccumGenerator getHeartrateGenerator() {
        // beats per second
        return new RateAccumGenerator(new SineWaveGenerator(0.8333333134651184 // 50 bpm
                , 3.1666667461395264 // 190 bpm
                , TimeUnit.MINUTES.toMillis(20)));
    }

    protected IValueGenerator getHemoglobinConcentrationGenerator() {
        // percentage
        return new SineWaveGenerator(10 // min perc
                , 70 // max perc
                , TimeUnit.MINUTES.toMillis(2));
    }

    protected IValueGenerator getHorAccGenerator() {
        // meters
        return new SineWaveGenerator(30 // min meters
                , 60 // max meters
                , TimeUnit.MINUTES.toMillis(50));
    }

    /**
     * The range starts at the given location's latitude, or at a fixed latitude when no location
     * is given, and spans 0.012 degrees with float rounding from the literal.
     */
    protected IValueGenerator getLatitudeGenerator(StdLocation start) {
        double minLat = start != null ? start.getLatDeg() : -27.465452194213867;
        double maxLat = minLat + .012f;

        // degrees of latitude
        return new SineWaveGenerator(minLat, // min latitude
                maxLat, // max latitude
                TimeUnit.MINUTES.toMillis(10));
    }

    protected IValueGenerator getLeftPowerContributionGenerator() {
        return new SineWaveGenerator(40 // min percent
                , 60 // max percent
                , TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Built like the latitude range but spans 0.030 degrees over a 20 minute period, so latitude
     * and longitude cycle at different rates and the track traces a loop rather than a line.
     */
    protected IValueGenerator getLongitudeGenerator(StdLocation start) {
        double minLon = start != null ? start.getLonDeg() : 153.0784454345703;
        double maxLon = minLon + .030f;

        // degrees of longitude
        return new SineWaveGenerator(minLon, // min lon
                maxLon, // max lon
                TimeUnit.MINUTES.toMillis(20));
    }

    protected RateAccumGenerator getPowerGenerator() {
        // watts
        return new RateAccumGenerator(new SineWaveGenerator(20 // min power
                , 400 // max power
                , TimeUnit.MINUTES.toMillis(30)));
    }

    protected IValueGenerator getSaturatedHemoglobinGenerator() {
        // percentage
        return new SineWaveGenerator(10 // min perc
                , 30 // max perc
                , TimeUnit.MINUTES.toMillis(2));
    }

    protected RateAccumGenerator getSpeedGenerator() {
        // m/s
        return new RateAccumGenerator(new SineWaveGenerator(2 // m/s or 7.2 kph
                , 8.329999923706055 // m/s or 30 kph
                , TimeUnit.MINUTES.toMillis(8)));
    }

    protected IValueGenerator getTemperatureGenerator() {
        // degrees C
        return new SineWaveGenerator(20 // min temp
                , 35 // max temp
                , TimeUnit.MINUTES.toMillis(20));
    }

    /**
     * Delegates to execSync, so running the task or calling execSync directly does the same work
     * and returns the same result, including null on failure.
     */
    @Override
    protected StdWorkout onBackground() {
        return execSync();
    }

    /**
     * The index swings between 0 and maxIndex and is rounded by the caller, for example maxIndex
     * 10 covers the 11 rear cogs as indexes 0 to 10.
     */
    private IValueGenerator getGearGen(int maxIndex) {
        // 5 mins
        return new SineWaveGenerator(0, maxIndex, TimeUnit.MINUTES.toMillis(5));
    }
}
