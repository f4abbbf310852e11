/*
 * Holds one workout's summary statistics as ORMLite-mapped columns and returns them as typed
 * values such as Speed, Distance, Rate and Grade. Each setter first passes a label and its raw
 * arguments to the subclass's record hook and then stores them. Two speed setters check the sign
 * first and throw on a negative value, while setGpsSpeeds logs a warning instead. Readers either
 * name a source directly or, through the ...ByType methods, let the subclass's getSpeedType,
 * getCadenceType and getElevationType pick which stored family answers. getAccumData and
 * getRateData wrap those readers in WFData tagged with the source-specific type, and the duration
 * readers use the non-persisted state to decide whether to ask updateTimes to refresh the stored
 * times first.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import android.support.annotation.af;

import com.j256.ormlite.field.DatabaseField;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Grade;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.fitness.data.processing.DataTypes;
import com.ralrevio.fitness.data.processing.WFData;
import com.ralrevio.fitness.db.tables.WorkoutType;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutDao.CadenceType;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutDao.ElevationType;
import com.ralrevio.fitness.managers.migration.uber10.WFWorkoutDao.SpeedType;

/**
 * Subclasses supply the workout type, the three source selectors, the record hook and the time
 * bookkeeping. Every persisted value is a primitive double or long, so a column that was never set
 * reads back as 0, and several presence checks below rely on that.
 */
abstract public class WFWorkoutBase {

    /**
     * isStarted treats PAUSED and ACTIVE the same way, so only STOPPED counts as not started.
     */
    public enum WorkoutState {
        PAUSED,
        ACTIVE,
        STOPPED,
    }

    /**
     * Used only by setGpsSpeeds, to report rejected input.
     */
    private static final Logger2 log = new Logger2("BaseWorkout");

    // NOT PERSISTED
    protected WorkoutState state = WorkoutState.STOPPED;

    /**
     * GPS speeds are stored in metres per second and read back through Speed.fromMps, unlike the
     * bike and power-meter speeds, which are in km/h.
     */
    @DatabaseField(columnName = "GPSSpeedAvg")
    protected double gpsSpeedAvg;
    @DatabaseField(columnName = "GPSSpeedMax")
    protected double gpsSpeedMax;
    @DatabaseField(columnName = "GPSSpeedMin")
    protected double gpsSpeedMin;

    /**
     * bikeSpeedDist is in metres. The bike speeds below are in km/h because bikeSpeed reads them
     * with Speed.fromKph, so callers of setBikeSpeeds must pass km/h.
     */
    @DatabaseField(columnName = "BikeSpeedDist")
    protected double bikeSpeedDist;
    @DatabaseField(columnName = "BikeSpeedAvg")
    protected double bikeSpeedAvg;
    @DatabaseField(columnName = "BikeSpeedMax")
    protected double bikeSpeedMax;
    @DatabaseField(columnName = "BikeSpeedMin")
    protected double bikeSpeedMin;

    /**
     * Written only by updateAverages. averageSpeed is always in metres per second, whichever
     * source getSpeedType selects, and totalDistance is always in metres.
     */
    @DatabaseField(columnName = "AverageSpeed")
    protected double averageSpeed;
    @DatabaseField(columnName = "TotalDistance")
    protected double totalDistance;

    /**
     * Milliseconds since the epoch, turned into a DateTime by startTime().
     */
    @DatabaseField(columnName = "StartTime")
    protected long startTime;

    /**
     * Both are in milliseconds. Active time is not stored; activeDuration derives it as
     * totalDuration minus pausedDuration.
     */
    @DatabaseField(columnName = "PausedDuration")
    protected long pausedDuration;
    @DatabaseField(columnName = "TotalDuration")
    protected long totalDuration;

    /**
     * calories is returned raw by getCalories, while calBurnRate holds a per-second rate that
     * setCalorieBurnRate converts and calBurnRate() wraps again.
     */
    @DatabaseField(columnName = "Calories")
    protected double calories;
    @DatabaseField(columnName = "CalBurnRate")
    protected double calBurnRate;

    /**
     * Stride speeds are in metres per second and strideDist is in metres. strideMax, strideMin and
     * strideAvg are per-minute rates written by setRunCadences and returned as running cadence by
     * stride().
     */
    @DatabaseField(columnName = "StrideSpeedMax")
    protected double strideSpeedMax;
    @DatabaseField(columnName = "StrideSpeedMin")
    protected double strideSpeedMin;
    @DatabaseField(columnName = "StrideSpeedAvg")
    protected double strideSpeedAvg;
    @DatabaseField(columnName = "StrideDist")
    protected double strideDist;
    @DatabaseField(columnName = "StrideMax")
    protected double strideMax;
    @DatabaseField(columnName = "StrideMin")
    protected double strideMin;
    @DatabaseField(columnName = "StrideAvg")
    protected double strideAvg;

    /**
     * Stored in millimetres and read through Distance.fromMillimeters.
     */
    @DatabaseField(columnName = "VerticalOscillationMax")
    protected double verticalOscillationMax;
    @DatabaseField(columnName = "VerticalOscillationMin")
    protected double verticalOscillationMin;
    @DatabaseField(columnName = "VerticalOscillationAvg")
    protected double verticalOscillationAvg;

    /**
     * Milliseconds kept as doubles; groundContactTime truncates them to whole milliseconds when it
     * reads them.
     */
    @DatabaseField(columnName = "GroundContactTimeMax")
    protected double groundContactTimeMax;
    @DatabaseField(columnName = "GroundContactTimeMin")
    protected double groundContactTimeMin;
    @DatabaseField(columnName = "GroundContactTimeAvg")
    protected double groundContactTimeAvg;

    @DatabaseField(columnName = "MotionCount")
    protected long motionCount;
    /**
     * Bike cadence in revolutions per minute, as read by cadence() and chosen by cadenceByType for
     * the BIKE cadence type.
     */
    @DatabaseField(columnName = "CadenceAvg")
    protected double cadenceAvg;
    @DatabaseField(columnName = "CadenceMax")
    protected double cadenceMax;
    @DatabaseField(columnName = "CadenceMin")
    protected double cadenceMin;

    @DatabaseField(columnName = "GPSDist")
    protected double gpsDist;// Meters

    /**
     * Beats per minute, returned typed by heartrate() and raw by the getHeartrate... getters.
     */
    @DatabaseField(columnName = "HeartrateAvg")
    protected double heartrateAvg;
    @DatabaseField(columnName = "HeartrateMax")
    protected double heartrateMax;
    @DatabaseField(columnName = "HeartrateMin")
    protected double heartrateMin;

    @DatabaseField(columnName = "PressureMax")
    protected double pressureMax;
    @DatabaseField(columnName = "PressureMin")
    protected double pressureMin;
    @DatabaseField(columnName = "PressureAvg")
    protected double pressureAvg;
    /**
     * Elevations and the two climb totals are in metres. The getElevationType result decides
     * whether the GPS or the device group answers the generic elevation, climb and grade queries.
     */
    @DatabaseField(columnName = "GpsElevationMax")
    protected double gpsElevationMax;
    @DatabaseField(columnName = "GpsElevationMin")
    protected double gpsElevationMin;
    @DatabaseField(columnName = "GpsElevationAvg")
    protected double gpsElevationAvg;
    @DatabaseField(columnName = "DeviceElevationMax")
    protected double deviceElevationMax;
    @DatabaseField(columnName = "DeviceElevationMin")
    protected double deviceElevationMin;
    @DatabaseField(columnName = "DeviceElevationAvg")
    protected double deviceElevationAvg;
    @DatabaseField(columnName = "GpsClimb")
    protected double gpsClimb;
    @DatabaseField(columnName = "DeviceClimb")
    protected double deviceClimb;

    /**
     * Power-meter cadence per minute. pwrDist, just below, is in metres.
     */
    @DatabaseField(columnName = "PwrCadenceMax")
    protected double pwrCadenceMax;
    @DatabaseField(columnName = "PwrCadenceMin")
    protected double pwrCadenceMin;
    @DatabaseField(columnName = "PwrCadenceAvg")
    protected double pwrCadenceAvg;

    @DatabaseField(columnName = "PwrDist")
    protected double pwrDist;

    @DatabaseField(columnName = "PwrPowerMax")
    protected double pwrPowerMax;
    @DatabaseField(columnName = "PwrPowerMin")
    protected double pwrPowerMin;
    @DatabaseField(columnName = "PwrPowerAvg")
    protected double pwrPowerAvg;

    /**
     * Power-meter speeds are in km/h and are read with Speed.fromKph, like the bike speeds.
     */
    @DatabaseField(columnName = "PwrSpeedMax")
    protected double pwrSpeedMax;
    @DatabaseField(columnName = "PwrSpeedMin")
    protected double pwrSpeedMin;
    @DatabaseField(columnName = "PwrSpeedAvg")
    protected double pwrSpeedAvg;

    /**
     * Torque in newton-metres.
     */
    @DatabaseField(columnName = "PwrTorqueMax")
    protected double pwrTorqueMax;
    @DatabaseField(columnName = "PwrTorqueMin")
    protected double pwrTorqueMin;
    @DatabaseField(columnName = "PwrTorqueAvg")
    protected double pwrTorqueAvg;

    /**
     * pwrWork, pwrWSS and pwrNormalizedPower are returned as plain doubles with no unit wrapping.
     */
    @DatabaseField(columnName = "PwrWork")
    protected double pwrWork;

    /**
     * Degrees Celsius, read through Temperature.fromCelsius.
     */
    @DatabaseField(columnName = "TempMax")
    protected double tempMax;
    @DatabaseField(columnName = "TempMin")
    protected double tempMin;
    @DatabaseField(columnName = "TempAvg")
    protected double tempAvg;

    /**
     * Grades are stored as percentages and read through Grade.fromPercent.
     */
    @DatabaseField(columnName = "GpsGradeAvg")
    protected double gpsGradeAvg;
    @DatabaseField(columnName = "GpsGradeMin")
    protected double gpsGradeMin;
    @DatabaseField(columnName = "GpsGradeMax")
    protected double gpsGradeMax;
    @DatabaseField(columnName = "DeviceGradeAvg")
    protected double deviceGradeAvg;
    @DatabaseField(columnName = "DeviceGradeMin")
    protected double deviceGradeMin;
    @DatabaseField(columnName = "DeviceGradeMax")
    protected double deviceGradeMax;

    /**
     * Unitless values. hasSmoothness treats an average above zero as present, and getRateData uses
     * that check.
     */
    @DatabaseField(columnName = "SmoothnessAvg")
    protected double smoothnessAvg;
    @DatabaseField(columnName = "SmoothnessMin")
    protected double smoothnessMin;
    @DatabaseField(columnName = "SmoothnessMax")
    protected double smoothnessMax;

    @DatabaseField(columnName = "PwrWSS")
    protected double pwrWSS;
    @DatabaseField(columnName = "PwrNormalizedPower")
    protected double pwrNormalizedPower;

    /**
     * Copies the derived speed and distance into their own columns. For example, with speed type
     * BIKE, bikeSpeedAvg 36 and bikeSpeedDist 5000, averageSpeed becomes 10 m/s and totalDistance
     * becomes 5000. With type NONE, both become zero.
     */
    public void updateAverages() {
        averageSpeed = speedByType(DataTypes.Avg.AVG).asMps();
        totalDistance = distance().asMeters();
    }

    @af
    public abstract WorkoutType getWorkoutType();

    /**
     * Every setter calls this with a label and its arguments before it validates or stores
     * anything. The hook therefore sees values that a later sign check rejects.
     */
    protected abstract void record(Object... o);

    /**
     * Drives cadenceByType and the generic CADENCE branch of getRateData.
     */
    @af
    public abstract WFWorkoutDao.CadenceType getCadenceType();

    /**
     * The duration readers expect this to bring totalDuration and pausedDuration up to the given
     * instant, and they call it only in certain states.
     */
    public abstract void updateTimes(DateTime now);

    public abstract TimeUtil getActiveTime();

    public abstract TimeUtil getPausedTime();

    public abstract TimeUtil getTotalTime();

    /**
     * Selects the source for the climb, elevation and grade queries and for the generic CLIMB,
     * ELEVATION and GRADE data types.
     */
    public abstract WFWorkoutDao.ElevationType getElevationType();

    /**
     * Selects the source for speedByType, distance, hasSpeed and the generic DISTANCE and SPEED
     * data types.
     */
    @af
    public abstract WFWorkoutDao.SpeedType getSpeedType();

    /**
     * Maps the AVG, MAX and MIN statistics to their stored fields. Any other Avg value throws an
     * AssertionError carrying its name. The per-statistic readers below follow the same pattern.
     */
    public final Rate cadence(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Rate.fromPerMinute(cadenceAvg);
            case MAX:
                return Rate.fromPerMinute(cadenceMax);
            case MIN:
                return Rate.fromPerMinute(cadenceMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    public final Distance bikeDistance() {
        return Distance.fromMeters(bikeSpeedDist);
    }

    /**
     * Reads the stored values as km/h. A stored 36 comes back as a Speed equal to 10 m/s.
     */
    public final Speed bikeSpeed(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Speed.fromKph(bikeSpeedAvg);
            case MAX:
                return Speed.fromKph(bikeSpeedMax);
            case MIN:
                return Speed.fromKph(bikeSpeedMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * The stored value is already per second. For example, 60 set as a per-minute rate was stored
     * as 1.0 and is returned as 1.0 per second.
     */
    public final Rate calBurnRate() {
        return Rate.fromPerSecond(calBurnRate);
    }

    public final double getCalories() {
        return calories;
    }

    public final Distance deviceClimb() {
        return Distance.fromMeters(deviceClimb);
    }

    public final Distance deviceElevation(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Distance.fromMeters(deviceElevationAvg);
            case MAX:
                return Distance.fromMeters(deviceElevationMax);
            case MIN:
                return Distance.fromMeters(deviceElevationMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Reads the stored percentages. A stored 4.5 means a 4.5 percent grade.
     */
    public final Grade deviceGrade(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Grade.fromPercent(deviceGradeAvg);
            case MAX:
                return Grade.fromPercent(deviceGradeMax);
            case MIN:
                return Grade.fromPercent(deviceGradeMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    public final Distance gpsClimb() {
        return Distance.fromMeters(gpsClimb);
    }

    public final Distance gpsDist() {
        return Distance.fromMeters(gpsDist);
    }

    public final Distance gpsElevation(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Distance.fromMeters(gpsElevationAvg);
            case MAX:
                return Distance.fromMeters(gpsElevationMax);
            case MIN:
                return Distance.fromMeters(gpsElevationMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    public final Grade gpsGrade(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Grade.fromPercent(gpsGradeAvg);
            case MAX:
                return Grade.fromPercent(gpsGradeMax);
            case MIN:
                return Grade.fromPercent(gpsGradeMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Reads the stored values as metres per second, with no conversion.
     */
    public final Speed gpsSpeed(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Speed.fromMps(gpsSpeedAvg);
            case MAX:
                return Speed.fromMps(gpsSpeedMax);
            case MIN:
                return Speed.fromMps(gpsSpeedMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * The cast truncates toward zero, so a stored average of 245.9 is returned as 245 ms.
     */
    public final TimeUtil groundContactTime(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return TimeUtil.fromMs((long) groundContactTimeAvg);
            case MAX:
                return TimeUtil.fromMs((long) groundContactTimeMax);
            case MIN:
                return TimeUtil.fromMs((long) groundContactTimeMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    public final Rate heartrate(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Rate.fromPerMinute(heartrateAvg);
            case MAX:
                return Rate.fromPerMinute(heartrateMax);
            case MIN:
                return Rate.fromPerMinute(heartrateMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * These return the same values as heartrate() as raw doubles, with no Rate wrapping.
     */
    public final double getHeartrateAvg() {
        return heartrateAvg;
    }

    public final double getHeartrateMax() {
        return heartrateMax;
    }

    public final double getHeartrateMin() {
        return heartrateMin;
    }

    public final WorkoutState getState() {
        return state;
    }

    /**
     * Refreshes the times only while ACTIVE, then subtracts the paused time from the total time.
     * For example, a total of 600000 ms with 120000 ms paused returns 480000 ms.
     */
    public final TimeUtil activeDuration(DateTime pNow) {
        if (isActive()) {
            updateTimes(pNow);
        }
        return TimeUtil.fromMs(totalDuration - pausedDuration);
    }

    /**
     * Refreshes only while PAUSED. In the ACTIVE and STOPPED states, it returns the stored value
     * as last updated.
     */
    public final TimeUtil pausedDuration(DateTime pNow) {
        if (isPaused()) {
            updateTimes(pNow);
        }
        return TimeUtil.fromMs(pausedDuration);
    }

    /**
     * Refreshes in both PAUSED and ACTIVE states. Once STOPPED, the persisted total is returned as
     * it stands.
     */
    public final TimeUtil totalDuration(DateTime pNow) {
        if (isStarted()) {
            updateTimes(pNow);
        }
        return TimeUtil.fromMs(totalDuration);
    }

    public final long getMotionCount() {
        return motionCount;
    }

    public final Rate pwrCadence(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Rate.fromPerMinute(pwrCadenceAvg);
            case MAX:
                return Rate.fromPerMinute(pwrCadenceMax);
            case MIN:
                return Rate.fromPerMinute(pwrCadenceMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Returns the same result as pwrCadence(AVG). getPwrCadenceMax likewise matches
     * pwrCadence(MAX).
     */
    public final Rate getPwrCadenceAvg() {
        return Rate.fromPerMinute(pwrCadenceAvg);
    }

    public final Rate getPwrCadenceMax() {
        return Rate.fromPerMinute(pwrCadenceMax);
    }

    public final Distance getPwrDist() {
        return Distance.fromMeters(pwrDist);
    }

    /**
     * Power in watts, with no conversion.
     */
    public final Power pwrPower(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Power.fromWatts(pwrPowerAvg);
            case MAX:
                return Power.fromWatts(pwrPowerMax);
            case MIN:
                return Power.fromWatts(pwrPowerMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Unlike its sibling readers, this method is not final, so a subclass may override it.
     */
    public Torque pwrTorque(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Torque.fromNewtonMeters(pwrTorqueAvg);
            case MAX:
                return Torque.fromNewtonMeters(pwrTorqueMax);
            case MIN:
                return Torque.fromNewtonMeters(pwrTorqueMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Reads the stored power-meter speeds as km/h, like bikeSpeed.
     */
    public final Speed pwrSpeed(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Speed.fromKph(pwrSpeedAvg);
            case MAX:
                return Speed.fromKph(pwrSpeedMax);
            case MIN:
                return Speed.fromKph(pwrSpeedMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * These return the same results as pwrSpeed(AVG) and pwrSpeed(MAX).
     */
    public final Speed getPwrSpeedAvg() {
        return Speed.fromKph(pwrSpeedAvg);
    }

    public final Speed getPwrSpeedMax() {
        return Speed.fromKph(pwrSpeedMax);
    }

    public final Torque getPwrTorqueAvg() {
        return Torque.fromNewtonMeters(pwrTorqueAvg);
    }

    public final Torque getPwrTorqueMax() {
        return Torque.fromNewtonMeters(pwrTorqueMax);
    }

    /**
     * Running cadence per minute. These fields are written by setRunCadences, not by any
     * stride-length setter.
     */
    public final Rate stride(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Rate.fromPerMinute(strideAvg);
            case MAX:
                return Rate.fromPerMinute(strideMax);
            case MIN:
                return Rate.fromPerMinute(strideMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    public final Distance getStrideDist() {
        return Distance.fromMeters(strideDist);
    }

    /**
     * Reads the stored values as metres per second, like gpsSpeed.
     */
    public final Speed strideSpeed(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Speed.fromMps(strideSpeedAvg);
            case MAX:
                return Speed.fromMps(strideSpeedMax);
            case MIN:
                return Speed.fromMps(strideSpeedMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Returns the raw stored number, since smoothness has no unit type.
     */
    public final double smoothness(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return smoothnessAvg;
            case MAX:
                return smoothnessMax;
            case MIN:
                return smoothnessMin;
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * Wraps the epoch milliseconds in a DateTime. getStartTime returns the same number raw.
     */
    public final DateTime startTime() {
        return DateTime.fromMs(startTime);
    }

    public final long getStartTime() {
        return startTime;
    }

    /**
     * Reads the stored values as degrees Celsius.
     */
    public final Temperature temp(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Temperature.fromCelsius(tempAvg);
            case MAX:
                return Temperature.fromCelsius(tempMax);
            case MIN:
                return Temperature.fromCelsius(tempMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * BIKE reads the bike cadence fields, RUN reads the stride fields, and NONE returns Rate.ZERO
     * without reading any field.
     */
    public final Rate cadenceByType(DataTypes.Avg avg) {
        CadenceType type = getCadenceType();
        switch (type) {
            case BIKE:
                return cadence(avg);
            case RUN:
                return stride(avg);
            case NONE:
                return Rate.ZERO;
            default:
                throw new AssertionError(type.name());
        }
    }

    // Climb from the workout's elevation source
    public final Distance elevationByType() {
        // NONE returns zero climb rather than throwing, so callers receive zero when the workout
        // has no elevation source.
        ElevationType type = getElevationType();
        switch (type) {
            case DEVICE:
                return deviceClimb();
            case GPS:
                return gpsClimb();
            case NONE:
                return Distance.ZERO;
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * Switches directly on getSpeedType. An unlisted type throws an AssertionError with no
     * message, unlike the other selectors, which include the type name.
     */
    public final Distance distance() {
        switch (getSpeedType()) {
            case BIKE:
                return bikeDistance();
            case GPS:
                return gpsDist();
            case RUN:
                return getStrideDist();
            case NONE:
                return Distance.ZERO;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Same source choice as the climb overload, but it returns the chosen statistic of the
     * elevation itself.
     */
    public final Distance elevationByType(DataTypes.Avg avg) {
        ElevationType type = getElevationType();
        switch (type) {
            case DEVICE:
                return deviceElevation(avg);
            case GPS:
                return gpsElevation(avg);
            case NONE:
                return Distance.ZERO;
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * Grade follows the elevation source, because the device and GPS grades pair with the device
     * and GPS elevations.
     */
    public final Grade gradeByType(DataTypes.Avg avg) {
        ElevationType type = getElevationType();
        switch (type) {
            case DEVICE:
                return deviceGrade(avg);
            case GPS:
                return gpsGrade(avg);
            case NONE:
                return Grade.ZERO;
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * Each branch keeps its own unit. BIKE avg 36 returns 36 km/h, GPS avg 10 returns 10 m/s, and
     * both equal 10 m/s when read with asMps.
     */
    public final Speed speedByType(DataTypes.Avg avg) {
        SpeedType type = getSpeedType();
        switch (type) {
            case BIKE:
                return bikeSpeed(avg);
            case GPS:
                return gpsSpeed(avg);
            case RUN:
                return strideSpeed(avg);
            case NONE:
                return Speed.ZERO;
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * Reads the stored values as millimetres.
     */
    public final Distance verticalOscillation(DataTypes.Avg avg) {
        switch (avg) {
            case AVG:
                return Distance.fromMillimeters(verticalOscillationAvg);
            case MAX:
                return Distance.fromMillimeters(verticalOscillationMax);
            case MIN:
                return Distance.fromMillimeters(verticalOscillationMin);
            default:
                throw new AssertionError(avg.name());
        }
    }

    /**
     * The comparison is strict, so a workout whose stored average is exactly 0, including one that
     * was never set, counts as having no bike speed. The GPS and stride checks below work the same
     * way.
     */
    public final boolean hasBikeSpeed() {
        return bikeSpeedAvg > 0.0;
    }

    public final boolean hasGpsSpeed() {
        return gpsSpeedAvg > 0.0;
    }

    public final boolean hasStrideSpeed() {
        return strideSpeedAvg > 0.0;
    }

    /**
     * Applies the presence check that matches the configured speed source. NONE always returns
     * false.
     */
    public final boolean hasSpeed() {
        SpeedType type = getSpeedType();
        switch (type) {
            case BIKE:
                return hasBikeSpeed();
            case GPS:
                return hasGpsSpeed();
            case RUN:
                return hasStrideSpeed();
            case NONE:
                return false;
            default:
                throw new AssertionError(type.name());
        }
    }

    public final boolean isActive() {
        return state == WorkoutState.ACTIVE;
    }

    /**
     * Returns true for both PAUSED and ACTIVE.
     */
    public final boolean isStarted() {
        return state != WorkoutState.STOPPED;
    }

    public final boolean isPaused() {
        return state == WorkoutState.PAUSED;
    }

    public final boolean isStopped() {
        return state == WorkoutState.STOPPED;
    }

    /**
     * All the three-value setters take their arguments in the order avg, max, min, while the
     * fields are declared in varying orders.
     */
    public final void setBikeCadences(double avg, double max, double min) {
        record("setBikeCadences", avg, max, min);
        cadenceAvg = avg;
        cadenceMax = max;
        cadenceMin = min;
    }

    /**
     * Not final, so a subclass may override it. The value is metres and is what bikeDistance and
     * the BIKE distance path read.
     */
    public void setBikeDistance(double meters) {
        record("setBikeDistanceMeters", meters);
        bikeSpeedDist = meters;
    }

    /**
     * All three values are checked before any field changes, so a negative value leaves the
     * previous speeds intact and throws an AssertionError. NaN passes the check, because a
     * comparison with NaN is false.
     */
    public final void setBikeSpeeds(double avg, double max, double min) {
        record("setBikeSpeeds", avg, max, min);
        checkNonNegative(avg);
        checkNonNegative(max);
        checkNonNegative(min);
        bikeSpeedAvg = avg;
        bikeSpeedMax = max;
        bikeSpeedMin = min;
    }

    /**
     * Converts the rate to per second before storing it. A null rate fails at asPerSecond, after
     * record has already run.
     */
    public final void setCalorieBurnRate(Rate rate) {
        record("setCalorieBurnRate", rate);
        calBurnRate = rate.asPerSecond();
    }

    public final void setCalories(double calories) {
        record("setCalories", calories);
        this.calories = calories;
    }

    /**
     * Metres of climb from the device, read by deviceClimb.
     */
    public final void setDeviceClimb(double climb) {
        record("setDeviceClimbMeteres", climb);
        deviceClimb = climb;
    }

    public final void setDeviceElevations(double avg, double max, double min) {
        record("setDeviceElevations", avg, max, min);
        deviceElevationAvg = avg;
        deviceElevationMax = max;
        deviceElevationMin = min;
    }

    public final void setDeviceGrades(double avg, double max, double min) {
        record("setDeviceGrades", avg, max, min);
        deviceGradeAvg = avg;
        deviceGradeMax = max;
        deviceGradeMin = min;
    }

    public final void setGpsClimb(double climb) {
        record("setGpsClimbMeteres", climb);
        gpsClimb = climb;
    }

    /**
     * Not final, so a subclass may override it. The value is metres.
     */
    public void setGpsDistance(double meters) {
        record("setGpsDistanceMeters", meters);
        gpsDist = meters;
    }

    public final void setGpsElevations(double avg, double max, double min) {
        record("setGpsElevations", avg, max, min);
        gpsElevationAvg = avg;
        gpsElevationMax = max;
        gpsElevationMin = min;
    }

    public final void setGpsGrades(double avg, double max, double min) {
        record("setGpsGrades", avg, max, min);
        gpsGradeAvg = avg;
        gpsGradeMax = max;
        gpsGradeMin = min;
    }

    /**
     * Unlike the bike and run speed setters, this method does not throw. It logs a warning and
     * keeps the previous speeds.
     */
    public final void setGpsSpeeds(double avg, double max, double min) {
        record("setGpsSpeeds", avg, max, min);
        // The negated conjunction also rejects NaN, because every comparison with NaN is false. A
        // call with values 5, NaN, 0 is therefore logged and ignored.
        if (!(avg >= 0.0 && max >= 0.0 && min >= 0.0)) {
            log.warn("setGpsSpeeds negative detected avg", avg, "max", max, "min", min);

        } else {
            gpsSpeedAvg = avg;
            gpsSpeedMax = max;
            gpsSpeedMin = min;
        }
    }

    /**
     * Milliseconds, which groundContactTime later truncates to whole milliseconds.
     */
    public final void setGroundContactTimes(double avg, double max, double min) {
        record("setGroundContactTimes", avg, max, min);
        groundContactTimeAvg = avg;
        groundContactTimeMax = max;
        groundContactTimeMin = min;
    }

    public final void setHeartrates(double avg, double max, double min) {
        record("setHeartrates", avg, max, min);
        heartrateAvg = avg;
        heartrateMax = max;
        heartrateMin = min;
    }

    public final void setMotionCount(long count) {
        record("setMotionCount", count);
        motionCount = count;
    }

    public final void setPressures(double avg, double max, double min) {
        record("setPressures", avg, max, min);
        pressureAvg = avg;
        pressureMax = max;
        pressureMin = min;
    }

    public final void setPwrCadences(double avg, double max, double min) {
        record("setPwrCadences", avg, max, min);
        pwrCadenceAvg = avg;
        pwrCadenceMax = max;
        pwrCadenceMin = min;
    }

    /**
     * Metres, as read by getPwrDist.
     */
    public final void setPwrDistance(double distance) {
        record("setPwrDistance", distance);
        pwrDist = distance;
    }

    public final void setPwrNormalizedPower(double normalizedPower) {
        record("setPwrNormalizedPower", normalizedPower);
        pwrNormalizedPower = normalizedPower;
    }

    public final void setPwrPowers(double avg, double max, double min) {
        record("setPwrPowers", avg, max, min);
        pwrPowerAvg = avg;
        pwrPowerMax = max;
        pwrPowerMin = min;
    }

    /**
     * Expects km/h, and unlike setBikeSpeeds it applies no sign check.
     */
    public final void setPwrSpeeds(double avg, double max, double min) {
        record("setPwrSpeeds", avg, max, min);
        pwrSpeedAvg = avg;
        pwrSpeedMax = max;
        pwrSpeedMin = min;
    }

    public final void setPwrTorques(double avg, double max, double min) {
        record("setPwrTorques", avg, max, min);
        pwrTorqueAvg = avg;
        pwrTorqueMax = max;
        pwrTorqueMin = min;
    }

    /**
     * Fills the stride fields, which stride() returns as running cadence per minute.
     */
    public final void setRunCadences(double avg, double max, double min) {
        record("setRunCadences", avg, max, min);
        strideAvg = avg;
        strideMax = max;
        strideMin = min;
    }

    /**
     * Not final, so a subclass may override it. Metres, as read by getStrideDist and the RUN
     * distance path.
     */
    public void setRunDistance(double distance) {
        record("setRunDistance", distance);
        strideDist = distance;
    }

    /**
     * Expects metres per second. All three values are checked before any field changes, as in
     * setBikeSpeeds.
     */
    public final void setRunSpeeds(double avg, double max, double min) {
        record("setRunSpeeds", avg, max, min);
        checkNonNegative(avg);
        checkNonNegative(max);
        checkNonNegative(min);
        strideSpeedAvg = avg;
        strideSpeedMax = max;
        strideSpeedMin = min;
    }

    public final void setSmoothness(double avg, double max, double min) {
        record("setSmoothness", avg, max, min);
        smoothnessAvg = avg;
        smoothnessMax = max;
        smoothnessMin = min;
    }

    /**
     * Degrees Celsius.
     */
    public final void setTemperatures(double avg, double max, double min) {
        record("setTemperatures", avg, max, min);
        tempAvg = avg;
        tempMax = max;
        tempMin = min;
    }

    /**
     * Millimetres, as read by verticalOscillation.
     */
    public final void setVerticalOscillations(double avg, double max, double min) {
        record("setVerticalOscillations", avg, max, min);
        verticalOscillationAvg = avg;
        verticalOscillationMax = max;
        verticalOscillationMin = min;
    }

    /**
     * The period is always WORKOUT. The three time types pass the current instant, so reading them
     * can trigger updateTimes depending on the state.
     */
    public WFData getAccumData(DataTypes.AccumType type) {
        DataTypes.WorkoutPeriod period = DataTypes.WorkoutPeriod.WORKOUT;
        switch (type) {
            case ACTIVE_TIME:
                return WFData.ofAccum(type, period, activeDuration(DateTime.now()));
            case PAUSE_TIME:
                return WFData.ofAccum(type, period, pausedDuration(DateTime.now()));
            case TOTAL_TIME:
                return WFData.ofAccum(type, period, totalDuration(DateTime.now()));
            // The generic type is resolved to the type of the configured source, so callers see
            // CLIMB_DEVICE or CLIMB_GPS rather than CLIMB. NONE returns notSourced instead of a
            // zero value.
            case CLIMB: {
                ElevationType elevationType = getElevationType();
                switch (elevationType) {
                    case DEVICE:
                        return WFData.ofAccum(DataTypes.AccumType.CLIMB_DEVICE, period, deviceClimb());
                    case GPS:
                        return WFData.ofAccum(DataTypes.AccumType.CLIMB_GPS, period, gpsClimb());
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(elevationType.name());
                }
            }
            // The source-specific types return their own source whatever getElevationType says.
            case CLIMB_DEVICE:
                return WFData.ofAccum(type, period, deviceClimb());
            case CLIMB_GPS:
                return WFData.ofAccum(type, period, gpsClimb());
            // Resolves the same way as CLIMB, using getSpeedType. For example, BIKE yields a
            // DISTANCE_BIKE item holding bikeSpeedDist metres.
            case DISTANCE: {
                SpeedType speedType = getSpeedType();
                switch (speedType) {
                    case BIKE:
                        return WFData.ofAccum(DataTypes.AccumType.DISTANCE_BIKE, period, bikeDistance());
                    case GPS:
                        return WFData.ofAccum(DataTypes.AccumType.DISTANCE_GPS, period, gpsDist());
                    case RUN:
                        return WFData.ofAccum(DataTypes.AccumType.DISTANCE_RUN, period, getStrideDist());
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(speedType.name());
                }
            }
            // The source-specific types return their own source whatever getSpeedType says.
            case DISTANCE_BIKE:
                return WFData.ofAccum(type, period, bikeDistance());
            case DISTANCE_GPS:
                return WFData.ofAccum(type, period, gpsDist());
            case DISTANCE_RUN:
                return WFData.ofAccum(type, period, getStrideDist());
            case NIKE_FUEL:
                throw new AssertionError("Not supported");
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * Builds one statistic for the whole workout. Generic types resolve through the source
     * selectors to a source-specific tag, NONE yields notSourced, and speed and smoothness return
     * stillWaiting while their stored average is not above zero.
     */
    @SuppressWarnings("unchecked")
    public WFData getRateData(DataTypes.RateType rateType, DataTypes.Avg avg) {
        DataTypes.WorkoutPeriod period = DataTypes.WorkoutPeriod.WORKOUT;

        switch (rateType) {
            // CADENCE resolves to CADENCE_BIKE or CADENCE_RUN according to getCadenceType.
            case CADENCE: {
                CadenceType cadenceType = getCadenceType();
                switch (cadenceType) {
                    case BIKE:
                        return WFData.ofAverage(DataTypes.RateType.CADENCE_BIKE, avg, period, cadence(avg));
                    case RUN:
                        return WFData.ofAverage(DataTypes.RateType.CADENCE_RUN, avg, period, stride(avg));
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(cadenceType.name());
                }
            }
            case CADENCE_BIKE:
                return WFData.ofAverage(rateType, avg, period, cadence(avg));
            case CADENCE_RUN:
                return WFData.ofAverage(rateType, avg, period, stride(avg));
            case CALORIE_BURN_RATE:
                throw new AssertionError("todo");
            // ELEVATION and GRADE both follow getElevationType.
            case ELEVATION: {
                ElevationType elevationType = getElevationType();
                switch (elevationType) {
                    case GPS:
                        return WFData.ofAverage(DataTypes.RateType.ELEVATION_GPS, avg, period, gpsElevation(avg));
                    case DEVICE:
                        return WFData.ofAverage(DataTypes.RateType.ELEVATION_DEVICE, avg, period, deviceElevation(avg));
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(elevationType.name());
                }
            }
            case ELEVATION_GPS:
                return WFData.ofAverage(rateType, avg, period, gpsElevation(avg));
            case ELEVATION_DEVICE:
                return WFData.ofAverage(rateType, avg, period, deviceElevation(avg));
            case GRADE: {
                ElevationType elevationType = getElevationType();
                switch (elevationType) {
                    case GPS:
                        return WFData.ofAverage(DataTypes.RateType.GRADE_GPS, avg, period, gpsGrade(avg));
                    case DEVICE:
                        return WFData.ofAverage(DataTypes.RateType.GRADE_DEVICE, avg, period, deviceGrade(avg));
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(elevationType.name());
                }
            }
            case GRADE_GPS:
                return WFData.ofAverage(rateType, avg, period, gpsGrade(avg));
            case GRADE_DEVICE:
                return WFData.ofAverage(rateType, avg, period, deviceGrade(avg));
            // Has no presence check, so an unset heart rate is returned as a zero rate rather than
            // stillWaiting. Temperature, power, vertical oscillation and ground contact time
            // behave the same way.
            case HEART_RATE:
                return WFData.ofAverage(rateType, avg, period, heartrate(avg));
            // The presence check looks only at the stored average. Asking for MAX while the
            // average is 0 therefore still returns stillWaiting.
            case SPEED: {
                SpeedType speedType = getSpeedType();
                switch (speedType) {
                    case BIKE:
                        if (hasBikeSpeed()) {
                            return WFData.ofAverage(DataTypes.RateType.SPEED_BIKE, avg, period, bikeSpeed(avg));
                        } else {
                            return WFData.stillWaiting;
                        }
                    case GPS:
                        if (hasGpsSpeed()) {
                            return WFData.ofAverage(DataTypes.RateType.SPEED_GPS, avg, period, gpsSpeed(avg));
                        } else {
                            return WFData.stillWaiting;
                        }
                    case RUN:
                        if (hasStrideSpeed()) {
                            return WFData.ofAverage(DataTypes.RateType.SPEED_RUN, avg, period, strideSpeed(avg));
                        } else {
                            return WFData.stillWaiting;
                        }
                    case NONE:
                        return WFData.notSourced;
                    default:
                        throw new AssertionError(speedType.name());
                }
            }
            // The explicit speed types are gated by the same presence checks as the generic SPEED
            // branch.
            case SPEED_BIKE:
                if (hasBikeSpeed()) {
                    return WFData.ofAverage(DataTypes.RateType.SPEED_BIKE, avg, period, bikeSpeed(avg));
                } else {
                    return WFData.stillWaiting;
                }
            case SPEED_GPS:
                if (hasGpsSpeed()) {
                    return WFData.ofAverage(DataTypes.RateType.SPEED_GPS, avg, period, gpsSpeed(avg));
                } else {
                    return WFData.stillWaiting;
                }
            case SPEED_RUN:
                if (hasStrideSpeed()) {
                    return WFData.ofAverage(DataTypes.RateType.SPEED_RUN, avg, period, strideSpeed(avg));
                } else {
                    return WFData.stillWaiting;
                }
            case TEMPERATURE:
                return WFData.ofAverage(rateType, avg, period, temp(avg));
            case POWER:
                return WFData.ofAverage(rateType, avg, period, pwrPower(avg));
            // Gated by hasSmoothness, so a smoothness average of exactly 0 returns stillWaiting.
            case SMOOTHNESS:
                if (hasSmoothness()) {
                    return WFData.ofAverage(rateType, avg, period, smoothness(avg));
                } else {
                    return WFData.stillWaiting;
                }
            case VERT_OSC:
                return WFData.ofAverage(rateType, avg, period, verticalOscillation(avg));
            case GCT:
                return WFData.ofAverage(rateType, avg, period, groundContactTime(avg));
            case NIKE_FUEL_RATE:
                throw new AssertionError("Not supported");
            default:
                throw new AssertionError(rateType.name());
        }
    }


    /**
     * Not final, unlike the speed presence checks, so a subclass may override it.
     */
    public boolean hasSmoothness() {
        return smoothnessAvg > 0.0;
    }

    /**
     * A strict less-than comparison, so zero and NaN both pass.
     */
    private static void checkNonNegative(double value) {
        if (value < 0.0) {
            throw new AssertionError("Negative " + value);
        }
    }

    /**
     * pwrWork, pwrWSS and pwrNormalizedPower are returned as stored, with no unit conversion.
     */
    public double getPwrWork() {
        return pwrWork;
    }

    public double getPwrWSS() {
        return pwrWSS;
    }

    public double getPwrNormalizedPower() {
        return pwrNormalizedPower;
    }
}
