/*
 * Translates between the app's workout model and FIT protocol messages in both directions. Reading
 * goes through createStdSample, which copies grouped FIT record values to every alias type in the
 * static groups, and through putOverridesFromSessionMesgs and putOverridesFromPeriodMesgs, which
 * push merged lap or session summaries into a StdDataAvgMinMaxSet. Writing goes through the encode
 * methods: lap and session messages share populatePeriodMesg, and their timestamps pass through
 * toFitDateTime. Internal rates are per second while FIT stores per minute, so values are scaled
 * by 1/60 on the way in and by 60 on the way out. fixHeader derives the data size from the file
 * length, so it runs on a complete file.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.CruxFitMesgs;
import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.CRC;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrvMesg;
import com.garmin.fit.Intensity;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.PeriodMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SourceType;
import com.garmin.fit.Sport;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SrmBikeProfileMesg;
import com.garmin.fit.SubSport;
import com.garmin.fit.TimerTrigger;
import com.garmin.fit.WahooClmMesg;
import com.garmin.fit.WahooIdMesg;
import com.garmin.fit.WahooPedalMonitorMesg;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesg;
import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WktStepTarget;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutStepMesg;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.fit.CruxFitBatteryStatus;
import com.ralrevio.crux.fit.CruxFitValid;
import com.ralrevio.crux.fit.ICruxFitPeriodMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux.fit.CruxFitUtils;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.segments.StdEffort;
import com.ralrevio.support.segments.StdEffortAchievementType;
import com.ralrevio.support.segments.StdEffortId;
import com.ralrevio.support.segments.StdEffortResult;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StdFitUtils {

    /**
     * Factor of 1/60 that turns FIT per-minute values into the per-second units used internally;
     * for example 150 bpm times this factor is 2.5 beats per second. The write path does the
     * inverse by multiplying by 60.0.
     */
    private static final double PER_MIN_TO_PER_SEC = 0.016666666666666666;

    private static final String TAG = "StdFitUtils";

    /**
     * Alias groups. On read, one FIT value is stored under every type in a group, so a consumer
     * that asks for a specific source (GPS, bike, run and so on) still finds it.
     * putOverridesFromPeriodMesgs writes its summary overrides to the same groups, so adding a
     * type to a group changes both paths.
     */
    private static final CruxDataType[] SPEEDS = new CruxDataType[] { //
            CruxDataType.SPEED, //
            CruxDataType.SPEED_GPS, //
            CruxDataType.SPEED_RUN, //
            CruxDataType.SPEED_BIKE, //
            CruxDataType.SPEED_SWIM, //
            CruxDataType.SPEED_PWR //
    };

    /**
     * Distance aliases. In the summary path these receive the merged total under ACCUM and the
     * average speed under ACCUM_OVER_TIME, which populatePeriodMesg later reads back as the
     * average speed.
     */
    private static final CruxDataType[] DISTANCES = new CruxDataType[] { //
            CruxDataType.DISTANCE, //
            CruxDataType.DISTANCE_GPS, //
            CruxDataType.DISTANCE_RUN, //
            CruxDataType.DISTANCE_BIKE, //
            CruxDataType.DISTANCE_SWIM, //
            CruxDataType.DISTANCE_PWR //
    };

    /**
     * Power aliases, paired with WORKS below. Average power is stored as the per-time rate of
     * work, so both groups are filled from the same merged average.
     */
    private static final CruxDataType[] POWERS = new CruxDataType[] { //
            CruxDataType.POWER, //
            CruxDataType.POWER_BIKE, //
    };

    private static final CruxDataType[] WORKS = new CruxDataType[] { //
            CruxDataType.WORK, //
            CruxDataType.WORK_BIKE, //
    };

    /**
     * Elevation aliases, filled from the FIT altitude in metres.
     */
    private static final CruxDataType[] ELEVATIONS = new CruxDataType[] { //
            CruxDataType.ELEVATION, //
            CruxDataType.ELEVATION_BAROM, //
            CruxDataType.ELEVATION_GPS, //
    };

    /**
     * Grade aliases. Values stored under these are in degrees, converted from the FIT percent when
     * reading.
     */
    private static final CruxDataType[] GRADES = new CruxDataType[] { //
            CruxDataType.GRADE, //
            CruxDataType.GRADE_BAROM, //
            CruxDataType.GRADE_GPS, //
    };

    /**
     * Ascent and descent aliases receive only summary totals; createStdSample does not fill them
     * from records.
     */
    private static final CruxDataType[] ASCENTS = new CruxDataType[] { //
            CruxDataType.ASCENT, //
            CruxDataType.ASCENT_BAROM, //
            CruxDataType.ASCENT_GPS, //
    };

    private static final CruxDataType[] DESCENTS = new CruxDataType[] { //
            CruxDataType.DESCENT, //
            CruxDataType.DESCENT_BAROM, //
            CruxDataType.DESCENT_GPS, //
    };

    /**
     * Latitude and longitude aliases; createStdSample fills them only when the record carries both
     * coordinates.
     */
    private static final CruxDataType[] LATS = new CruxDataType[] { //
            CruxDataType.LAT, //
            CruxDataType.LAT_GPS, //
    };

    private static final CruxDataType[] LONS = new CruxDataType[] { //
            CruxDataType.LON, //
            CruxDataType.LON_GPS, //
    };

    /**
     * Horizontal accuracy aliases, filled from the FIT GPS accuracy in metres.
     */
    private static final CruxDataType[] HOR_ACCS = new CruxDataType[] { //
            CruxDataType.HOR_ACC, //
            CruxDataType.HOR_ACC_GPS, //
    };

    /**
     * Builds one internal sample from a decoded FIT record, passing the time, the session and lap
     * counters and the active flag straight to the sample constructor. Standard fields are handed
     * to put whether or not the record has them, while developer fields and core temperature are
     * checked for null first. No state is kept between calls, so each record is converted on its
     * own, and cumulative values such as distance are taken as the record reports them.
     */
    public static StdSampleGen createStdSample(@NonNull ICruxFitRecordMesg record, long timeMs, int sessionCount, int lapCount, boolean active) {
        StdSampleGen sample = new StdSampleGen(timeMs, sessionCount, lapCount, active);

        Integer latFit = record.getPositionLat();
        Integer lonFit = record.getPositionLong();
        // A position is stored only as a pair: a record with a latitude but no longitude sets
        // neither. FIT semicircles are converted to degrees before the values are copied to the
        // aliases.
        if ((latFit != null) && (lonFit != null)) {
            double latDeg = Angle.semi_to_deg(latFit);
            double lonDeg = Angle.semi_to_deg(lonFit);
            for (CruxDataType cdt : LATS) {
                sample.put(cdt, latDeg);
            }
            for (CruxDataType cdt : LONS) {
                sample.put(cdt, lonDeg);
            }
        }

        Short horAccM = record.getGpsAccuracy();
        for (CruxDataType cdt : HOR_ACCS) {
            sample.put(cdt, horAccM);
        }

        // FIT grade is a percent but the internal grade types hold degrees, so the value is
        // converted first. This is the inverse of the degrees-to-percent conversion that
        // encodeRecordMesg applies. A null grade stays null.
        Double gradePercent = convertPercentToDegrees(record.getGrade());
        for (CruxDataType cdt : GRADES) {
            sample.put(cdt, gradePercent);
        }

        Float elevM = record.getAltitude();
        for (CruxDataType cdt : ELEVATIONS) {
            sample.put(cdt, elevM);
        }

        Short heartRateBpm = record.getHeartRate();
        // Heart rate arrives in beats per minute and is passed with the 1/60 factor, so a 150 bpm
        // record corresponds to 2.5 beats per second internally.
        sample.put(CruxDataType.HEARTRATE, heartRateBpm, PER_MIN_TO_PER_SEC);

        // A FIT record has a single cadence field with no sport marker, so the same value goes to
        // the generic, bike and run cadence types, all with the same per-second scaling.
        Short cadence = record.getCadence();
        sample.put(CruxDataType.CADENCE, cadence, PER_MIN_TO_PER_SEC);
        sample.put(CruxDataType.CADENCE_BIKE, cadence, PER_MIN_TO_PER_SEC);
        sample.put(CruxDataType.CADENCE_RUN, cadence, PER_MIN_TO_PER_SEC);

        // Speed is already in metres per second and goes to every speed alias unchanged.
        Float speedMps = record.getSpeed();
        for (CruxDataType cdt : SPEEDS) {
            sample.put(cdt, speedMps);
        }

        // Distance is the cumulative distance in metres as the record states it, copied to every
        // distance alias.
        Float distanceM = record.getDistance();
        for (CruxDataType cdt : DISTANCES) {
            sample.put(cdt, distanceM);
        }

        // MA
        Float vertOscCm = null;
        // FIT vertical oscillation is in millimetres and the internal type is in centimetres; 85
        // mm becomes 8.5 cm. encodeRecordMesg multiplies by 10 to go back.
        Float vertOscMm = record.getVerticalOscillation();
        if (vertOscMm != null) vertOscCm = vertOscMm.floatValue() / 10.0f;
        sample.put(CruxDataType.MA_VERT_OCS_CM, vertOscCm);

        Float stanceTime = record.getStanceTime();
        sample.put(CruxDataType.MA_GCT_MS, stanceTime);

        // Developer fields exist only in files written with them, so these values are stored only
        // when found.
        Integer smoothness = StdFitDevFields.StdFitDevFieldsRecordMesg.SmoothnessData.getSmoothness(record);
        if (smoothness != null) sample.put(CruxDataType.MA_SMOOTHNESS, smoothness);

        Integer powerW = record.getPower();
        for (CruxDataType cdt : POWERS) {
            sample.put(cdt, powerW);
        }

        Short leftRightBalance = record.getLeftRightBalance();
        // Raw balance values from 128 to 254 are remapped to 100 minus (raw minus 128): raw 178
        // gives 50, raw 188 gives 40 and raw 128 gives 100. Null, values below 128 and 255 are
        // stored unchanged. encodeRecordMesg writes balance back without this remapping.
        if ((leftRightBalance != null) && (leftRightBalance.shortValue() >= 128) && (leftRightBalance.shortValue() < 255)) {
            final short balancePercent = (short) (100 - (leftRightBalance.shortValue() - 128));
            leftRightBalance = Short.valueOf(balancePercent);
        }
        sample.put(CruxDataType.POWER_BIKE_LR_BALANCE, leftRightBalance);

        Float combinedPedalSmooth = record.getCombinedPedalSmoothness();
        sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, combinedPedalSmooth);

        Float leftPedalSmooth = record.getLeftPedalSmoothness();
        sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT, leftPedalSmooth);

        Float rightPedalSmooth = record.getRightPedalSmoothness();
        sample.put(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT, rightPedalSmooth);

        Float leftTorqueEffectiveness = record.getLeftTorqueEffectiveness();
        sample.put(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, leftTorqueEffectiveness);

        Float rightTorqueEffectiveness = record.getRightTorqueEffectiveness();
        sample.put(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, rightTorqueEffectiveness);

        Float hemoglobinConc = record.getTotalHemoglobinConc();
        Float hemoglobinSat = record.getSaturatedHemoglobinPercent();
        sample.put(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, hemoglobinConc);
        sample.put(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, hemoglobinSat);

        Byte temperature = record.getTemperature();
        sample.put(CruxDataType.TEMPERATURE, temperature);

        Float soc = record.getBatterySoc();
        sample.put(CruxDataType.BATTERY_LOCAL, soc);

        // Calories are stored as the record's own value, with no conversion.
        Integer calories = record.getCalories();
        sample.put(CruxDataType.CALORIES, calories);

        Float legSpringStiffness = StdFitDevFields.StdFitDevFieldsRecordMesg.LegSpringStiffnessData.getLegSpringStiffness(record);
        if (legSpringStiffness != null) {
            sample.put(CruxDataType.LEG_SPRING_STIFFNESS, legSpringStiffness);
        }

        Integer formPower = StdFitDevFields.StdFitDevFieldsRecordMesg.FormPowerData.getFormPower(record);
        if (formPower != null) {
            sample.put(CruxDataType.FORM_POWER, formPower);
        }

        Integer airPower = StdFitDevFields.StdFitDevFieldsRecordMesg.AirPowerData.getAirPower(record);
        if (airPower != null) {
            sample.put(CruxDataType.AIR_POWER, airPower);
        }

        // Each wind and air getter is called twice, once for the null test and once for the value,
        // so it has to return the same result on both calls.
        if (StdFitDevFields.StdFitDevFieldsRecordMesg.WindSpeedData.getWindSpeedMps(record) != null) {
            sample.put(CruxDataType.WIND_SPEED, StdFitDevFields.StdFitDevFieldsRecordMesg.WindSpeedData.getWindSpeedMps(record));
        }

        if (StdFitDevFields.StdFitDevFieldsRecordMesg.WindAdjustedSpeedData.getWindAdjustedSpeedMps(record) != null) {
            sample.put(CruxDataType.WIND_ADJUSTED_SPEED, StdFitDevFields.StdFitDevFieldsRecordMesg.WindAdjustedSpeedData.getWindAdjustedSpeedMps(record));
        }

        if (StdFitDevFields.StdFitDevFieldsRecordMesg.WindGradePowerRatioData.getWindGradePowerRatio(record) != null) {
            sample.put(CruxDataType.WIND_GRADE_POWER_RATIO, StdFitDevFields.StdFitDevFieldsRecordMesg.WindGradePowerRatioData.getWindGradePowerRatio(record));
        }

        if (StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedData.getAirSpeedMps(record) != null) {
            sample.put(CruxDataType.WIND_AIR_SPEED, StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedData.getAirSpeedMps(record));
        }

        if (StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedWindZoneData.getAirSpeedWindZone(record) != null) {
            sample.put(CruxDataType.WIND_ZONE, StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedWindZoneData.getAirSpeedWindZone(record));
        }

        // Core temperature is stored only when the record has one.
        Float coreTempC = record.getCoreTemperature();
        if (coreTempC != null) {
            sample.put(CruxDataType.CORE_BODY_TEMP, coreTempC);
        }

        return sample;
    }

    @NonNull
    public static ActivityMesg encodeActivityMesg(@NonNull StdPeriod period, long timeZoneOffsetMs) {
        // A missing session index is logged as an error and treated as one session, so the
        // activity message is still produced.
        Double workoutSessionCountD = period.getValue(CruxDataType.SESSION_INDEX);
        if (workoutSessionCountD == null) {
            Log.e(TAG, "encodeActivityMesg no workoutSessionCount");
            workoutSessionCountD = Double.valueOf(1);
        }

        // The end time is start plus total duration, not active duration, so pauses are included.
        // populatePeriodMesg uses the same rule for lap and session timestamps.
        long endTimeMs = period.getStartTimeMs() + period.getTotalDurationMs();
        // The local timestamp is the FIT timestamp value of the end time with timeZoneOffsetMs
        // added as given.
        long localTimestampMs = toFitDateTime(endTimeMs).getTimestamp() + timeZoneOffsetMs;

        ActivityMesg activity = new ActivityMesg();
        activity.setTimestamp(toFitDateTime(endTimeMs));
        activity.setLocalTimestamp(localTimestampMs);
        activity.setNumSessions(workoutSessionCountD.intValue());
        activity.setType(Activity.MANUAL);
        activity.setEvent(Event.ACTIVITY);
        activity.setEventType(EventType.STOP);
        // Timer time here is the total duration in seconds, for example 3,600,000 ms gives 3600.0,
        // whereas laps and sessions use the active duration for their timer time.
        activity.setTotalTimerTime(period.getTotalDurationMs() / 1000.0f);
        return activity;
    }

    /**
     * Builds a device_info message describing one sensor at timeMs. Most optional fields are
     * written only when the sensor reports a value that converts to the FIT field type. Values
     * that fail to convert are mostly logged as warnings and left out, and an unrecognised
     * manufacturer name is also reported as an analytics event. The sensor's battery info is
     * dereferenced without a check, so it must not be null.
     */
    @NonNull
    public static DeviceInfoMesg encodeDeviceInfoMesg(long timeMs, short deviceIndex, @NonNull StdFitSensor sensor) {
        final String productTypeName = sensor.getProductTypeName();
        final int antSensorType = sensor.getAntSensorType();

        Log.v(TAG, "encodeDeviceInfoMesg", timeMs, "deviceIndex=" + deviceIndex, "productTypeName=" + productTypeName, "antSensorType=" + CruxAntSensorTypeUtils.toString(antSensorType));

        DeviceInfoMesg deviceInfo = new DeviceInfoMesg();
        deviceInfo.setTimestamp(toFitDateTime(timeMs));
        deviceInfo.setDeviceIndex(deviceIndex);

        if (antSensorType != 65535) { // If the ANT sensor type is unknown, omit this field.
            // The internal ANT sensor type is mapped to the ANT+ device type number and narrowed
            // to a short.
            short antplusDeviceType = (short) CruxAntSensorTypeUtils.getAntDeviceType(antSensorType);
            deviceInfo.setAntplusDeviceType(antplusDeviceType);
        }

        final String manufacturerName = sensor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
        if (manufacturerName != null) {
            // The manufacturer name is looked up as a FIT manufacturer id; a lookup result of
            // 65535 is handled as no match.
            final int manufacturerId = FitManufacturerUtils.fromString(manufacturerName);
            if (manufacturerId != 65535) {
                Log.v(TAG, "encodeDeviceInfoMesg manufacturer", manufacturerId, manufacturerName);
                deviceInfo.setManufacturer(manufacturerId);
            } else {
                Log.w(TAG, "encodeDeviceInfoMesg manufacturer is not FIT compatible", manufacturerName);
                StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create("ManufacturerNameLookupError", "unrecognizedName", manufacturerName));
            }
        }

        String serialNumber = sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        if (serialNumber != null) {
            // The numeric FIT serial is written only when the conversion yields a positive number.
            // The original string is added as a developer field whenever a serial exists, so a
            // serial that is not numeric is still kept in the file.
            long serialNumL = CruxFitUtils.get_fit_compatible_serial_number(serialNumber);
            if (serialNumL > 0) {
                deviceInfo.setSerialNumber(serialNumL);
            }

            // Extended dev field to retain info if possible
            deviceInfo.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.SerialNumber.create(serialNumber));
        }

        final String modelNumber = sensor.getDeviceInfo(DeviceInfo.Type.MODEL_NUMBER);
        if (modelNumber != null) {
            // A null result from Convert.toInt means the model number cannot be a FIT product
            // number, and it is logged and skipped. Software and hardware revisions below follow
            // the same parse-or-skip pattern with float and short types.
            final Integer modelNumberInt = Convert.toInt(modelNumber);
            if (modelNumberInt != null) {
                Log.v(TAG, "encodeDeviceInfoMesg modelNumber", modelNumberInt);
                deviceInfo.setProduct(modelNumberInt.intValue());
            } else {
                Log.w(TAG, "encodeDeviceInfoMesg modelNumber is not FIT compatible", modelNumber);
            }
        }

        String softwareRevision = sensor.getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
        if (softwareRevision != null) {
            final Float swVersion = Convert.toFloat(softwareRevision);
            if (swVersion != null) {
                Log.v(TAG, "encodeDeviceInfoMesg swVersion", swVersion);
                deviceInfo.setSoftwareVersion(swVersion);
            } else {
                Log.w(TAG, "encodeDeviceInfoMesg swVersion is not FIT compatible", softwareRevision);
            }
        }

        String hardwareRevision = sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
        if (hardwareRevision != null) {
            final Short hwVersion = Convert.toShort(hardwareRevision);
            if (hwVersion != null) {
                Log.v(TAG, "encodeDeviceInfoMesg hwVersion", hwVersion);
                deviceInfo.setHardwareVersion(hwVersion);
            } else {
                Log.w(TAG, "encodeDeviceInfoMesg hwVersion is not FIT compatible", hardwareRevision);
            }
        }

        final StdSensorBatteryInfo stdSensorBatteryInfo = sensor.getStdSensorBatteryInfo();
        final Battery.BatteryLevel batteryLevel = stdSensorBatteryInfo.getBatteryLevel();
        Log.v(TAG, "encodeDeviceInfoMesg batteryLevel", batteryLevel);
        if (batteryLevel != Battery.BatteryLevel.UNKNOWN) { // If the battery level is UNKNOWN, omit this field.
            // The battery level enum is translated to the FIT battery status code; this is written
            // for every network type, unlike voltage and percent.
            int batteryStatus = CruxFitBatteryStatus.fromBatteryLevel(batteryLevel);
            deviceInfo.setBatteryStatus((short) batteryStatus);
        }

        final int antId = sensor.getAntId();
        Log.v(TAG, "encodeDeviceInfoMesg antId", antId);
        // An ANT id of -1 leaves the ANT device number unset.
        if (antId != -1) {
            deviceInfo.setAntDeviceNumber(antId);
        }


        final HardwareConnectorTypes.NetworkType networkType = sensor.getPreferredNetworkType();
        Log.v(TAG, "encodeDeviceInfoMesg networkType", networkType);

        // The source type follows the sensor's preferred network. The three ANT variants become
        // ANT+, TNP becomes Wi-Fi and BTLE becomes Bluetooth Low Energy. Any other network leaves
        // the source type, battery voltage and battery percent unset. Only the ANT branch writes
        // battery voltage.
        switch (networkType) {

            case ANT_SHIMANO:
            case ANT_PIONEER:
            case ANT: {
                deviceInfo.setSourceType(SourceType.ANTPLUS);

                final Float batteryVoltageV = stdSensorBatteryInfo.getBatteryVoltage(); // can be null
                Log.v(TAG, "encodeDeviceInfoMesg batteryVoltage", batteryVoltageV);
                if (batteryVoltageV != null) {
                    deviceInfo.setBatteryVoltage(batteryVoltageV.floatValue());
                }

                final int percent = stdSensorBatteryInfo.getBatteryPercent(); // can be UNKNOWN
                Log.v(TAG, "encodeDeviceInfoMesg percent", percent);
                // The percent is written only within 0 to 100, so an unknown value is dropped; 85
                // is written, while -1 or 255 are not.
                if (percent >= 0 && percent <= 100) {
                    deviceInfo.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.BatteryData.create(percent));
                }
            }
            break;

            case TNP:
            case BTLE: {
                if (networkType == HardwareConnectorTypes.NetworkType.TNP) {
                    deviceInfo.setSourceType(SourceType.WIFI);
                } else {
                    deviceInfo.setSourceType(SourceType.BLUETOOTH_LOW_ENERGY);
                }
                final int percent = stdSensorBatteryInfo.getBatteryPercent(); // can be UNKNOWN
                Log.v(TAG, "encodeDeviceInfoMesg percent", percent);
                if (percent >= 0 && percent <= 100) {
                    deviceInfo.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.BatteryData.create(percent));
                }
            }
            break;

            default:
                break;
        }

        // The product name is set from the sensor's product type name with no null check.
        deviceInfo.setProductName(productTypeName);


        // A manual zero calibration, when present, is recorded as its torque offset in a developer
        // field.
        final ManualZeroCalibration.ManualZeroCalibrationResult manualZeroCalibrationResult = sensor.getManualZeroCalibrationResult();
        Log.v(TAG, "encodeDeviceInfoMesg manualZeroCalibrationResult", manualZeroCalibrationResult);
        if (manualZeroCalibrationResult != null) {
            int torqueOffset = manualZeroCalibrationResult.getTorqueOffset();
            Log.v(TAG, "encodeDeviceInfoMesg torqueOffset", torqueOffset);
            deviceInfo.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CalibrationData.create(torqueOffset));
        }

        // The crank length in millimetres is kept as a developer field only when the sensor has
        // one.
        Float crankLengthMm = sensor.getCrankLengthMm();
        Log.v(TAG, "encodeDeviceInfoMesg crankLengthMm", crankLengthMm);
        if (crankLengthMm != null) {
            deviceInfo.addDeveloperField(StdFitDevFields.StdFitDevFieldsDeviceInfoMesg.CrankLength.create(crankLengthMm));
        }


        return deviceInfo;
    }

    /**
     * A plain event message with only timestamp, event and event type set.
     */
    @NonNull
    public static EventMesg encodeEventMesg(long timestampMs, @NonNull Event event, @NonNull EventType eventType) {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(toFitDateTime(timestampMs));
        eventMesg.setEvent(event);
        eventMesg.setEventType(eventType);
        return eventMesg;
    }

    /**
     * File id for an activity file. The manufacturer is always the fixed value 32, and product and
     * serial number are written only when given.
     */
    @NonNull
    public static FileIdMesg encodeFileIdMesg(long timeMs, Integer unitCode, Long serialNumber) throws FitRuntimeException {
        FileIdMesg fileId = new FileIdMesg();
        fileId.setTimeCreated(toFitDateTime(timeMs));
        fileId.setType(File.ACTIVITY);
        fileId.setManufacturer(32);
        if (unitCode != null) fileId.setProduct(unitCode);
        if (serialNumber != null) fileId.setSerialNumber(serialNumber);
        return fileId;
    }

    /**
     * Gear type 0 marks a front change and 1 a rear change. Any other value leaves event and event
     * type unset but still packs the gear data.
     */
    @NonNull
    public static EventMesg encodeGearChangeEventMesg(long timeMs, int gearType, int frontGearIdx, int frontTeeth, int rearGearIdx, int rearTeeth) {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(toFitDateTime(timeMs));

        switch (gearType) {
            case 0: // front
                eventMesg.setEvent(Event.FRONT_GEAR_CHANGE);
                eventMesg.setEventType(EventType.MARKER);
                break;
            case 1: // rear
                eventMesg.setEvent(Event.REAR_GEAR_CHANGE);
                eventMesg.setEventType(EventType.MARKER);
                break;
        }

        // Gear indices are written 1-based, with 0 meaning unknown; negative teeth counts are written as 0
        frontGearIdx = frontGearIdx >= 0 ? frontGearIdx + 1 : 0;
        rearGearIdx = rearGearIdx >= 0 ? rearGearIdx + 1 : 0;
        frontTeeth = Math.max(frontTeeth, 0x0);
        rearTeeth = Math.max(rearTeeth, 0x0);

        // FIT does not pack geartype into the gear_change_data field
        long front_gear_num_byte = (frontGearIdx & 0xFF) << 16;
        long rear_gear_num_byte = (rearGearIdx & 0xFF) << 0;
        long front_teeth_byte = (frontTeeth & 0xFF) << 24;
        long rear_teeth_byte = (rearTeeth & 0xFF) << 8;
        long gear_change_data = front_teeth_byte | rear_teeth_byte | front_gear_num_byte | rear_gear_num_byte;
        eventMesg.setGearChangeData(gear_change_data);

        return eventMesg;
    }

    /**
     * A travel assist level change is stored as a user marker event, with the level carried in a
     * developer field.
     */
    @NonNull
    public static EventMesg encodeLevTravelAssistLevelEventMesg(long timeMs, int travelAssistLevel) {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(toFitDateTime(timeMs));
        eventMesg.setEvent(Event.USER_MARKER);
        eventMesg.setEventType(EventType.MARKER);

        eventMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsEventMesg.LevTravelAssistLevelData.create(travelAssistLevel));

        return eventMesg;
    }

    /**
     * The lap message is the Crux lap subclass given the LAP event. All of its summary values come
     * from the shared populatePeriodMesg.
     */
    @NonNull
    public static LapMesg encodeLapMesg(@NonNull StdPeriod stdPeriod) throws FitRuntimeException {
        CruxFitMesgs.Lap mesg = new CruxFitMesgs.Lap();
        mesg.setEvent(Event.LAP);
        populatePeriodMesg(stdPeriod, mesg);
        return mesg;
    }

    /**
     * A minimal record with position, altitude and distance; degrees are converted to FIT
     * semicircles.
     */
    @NonNull
    public static RecordMesg encodeRecordMesg(long timeMs, double latDeg, double lonDeg, float elevMeters, float totalDistanceMeters) {
        RecordMesg record = new RecordMesg();
        record.setTimestamp(toFitDateTime(timeMs));
        record.setPositionLat(Angle.deg_to_semi(latDeg));
        record.setPositionLong(Angle.deg_to_semi(lonDeg));
        record.setAltitude(elevMeters);
        record.setDistance(totalDistanceMeters);
        return record;
    }

    /**
     * Converts one instant of live values into a record message, using the paused subclass when
     * not recording so samples taken during a pause stay distinct. Each field is written only when
     * the provider has a value for it. Per-second internal rates are multiplied by 60 for FIT, and
     * heart rate and cadence go through NumberUtils.between with fixed bounds. Several values with
     * no standard record field are added as developer fields.
     */
    @NonNull
    public static RecordMesg encodeRecordMesg(long timeMs, @NonNull CruxDataTypeProviderInstant provider, boolean isRecording) {
        RecordMesg recordMesg;
        boolean latLonSet = false;
        if (isRecording) {
            recordMesg = new RecordMesg();
        } else {
            recordMesg = new PausedRecordMesg();
        }
        recordMesg.setTimestamp(toFitDateTime(timeMs));

        Double latD = provider.getValue(CruxDataType.LAT);
        Double lonD = provider.getValue(CruxDataType.LON);

        if (latD != null && lonD != null) {
            latLonSet = true;
        }

        // GPS accuracy is written only together with a position; an accuracy without latitude and
        // longitude is dropped. toShort rounds it to whole metres.
        if (latLonSet) {
            recordMesg.setPositionLat(Angle.deg_to_semi(latD));
            recordMesg.setPositionLong(Angle.deg_to_semi(lonD));

            Double geoQualityM = provider.getValue(CruxDataType.HOR_ACC_GPS);
            if (geoQualityM != null) {
                recordMesg.setGpsAccuracy(toShort(geoQualityM));
            }
        }

        Double altitudeM = provider.getValue(CruxDataType.ELEVATION);
        if (altitudeM != null) {
            recordMesg.setAltitude(altitudeM.floatValue());
        }

        // The internal grade is in degrees, while FIT record grade is a percent.
        Double gradeDeg = provider.getValue(CruxDataType.GRADE);
        if (gradeDeg != null) {
            recordMesg.setGrade((float) Angle.convertDegreesToPercent(gradeDeg));
        }

        Double distanceM = provider.getValue(CruxDataType.DISTANCE);
        if (distanceM != null) {
            recordMesg.setDistance(distanceM.floatValue());
        }

        // 2.5 beats per second becomes 150 bpm after rounding, then is passed to
        // NumberUtils.between with the bounds 0 and 255.
        Double hrBps = provider.getValue(CruxDataType.HEARTRATE);
        if (hrBps != null) {
            recordMesg.setHeartRate(toShort(hrBps * 60.0, 0, 255));
        }

        Double caloriesKcal = provider.getValue(CruxDataType.CALORIES);
        if (caloriesKcal != null) {
            // Calories are truncated by intValue, not rounded like power.
            recordMesg.setCalories(caloriesKcal.intValue());
        }

        Double cadenceBikeRps = provider.getValue(CruxDataType.CADENCE_BIKE);
        Double cadenceRunSps = provider.getValue(CruxDataType.CADENCE_RUN);
        // Bike cadence takes precedence over run cadence, and only the bike path fills
        // cadenceBikeRpm, so run cadence never triggers the power zeroing below. For example, 1.5
        // revolutions per second is written as 90 rpm.
        Double cadenceBikeRpm = null; // only set for bike cadence
        if (cadenceBikeRps != null) {
            cadenceBikeRpm = cadenceBikeRps * 60.0;
            recordMesg.setCadence(toShort(cadenceBikeRpm, 0, 254));
        } else if (cadenceRunSps != null) {
            recordMesg.setCadence(toShort(cadenceRunSps * 60.0, 0, 254));
        }

        Double speedMps = provider.getValue(CruxDataType.SPEED);
        if (speedMps != null) {
            recordMesg.setSpeed(speedMps.floatValue());
        }

        Double vertOscCm = provider.getValue(CruxDataType.MA_VERT_OCS_CM);
        if (vertOscCm != null) {
            // Converts centimetres back to FIT millimetres; 8.5 cm becomes 85 mm.
            recordMesg.setVerticalOscillation(vertOscCm.floatValue() * 10.0f);
        }

        Double stanceTimeMs = provider.getValue(CruxDataType.MA_GCT_MS);
        if (stanceTimeMs != null) {
            recordMesg.setStanceTime(stanceTimeMs.floatValue());
        }

        // Smoothness, glucose, ascent and descent have no standard record field here, so each is
        // added as a developer field when present.
        Double smoothness = provider.getValue(CruxDataType.MA_SMOOTHNESS);
        if (smoothness != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.SmoothnessData.create(smoothness.floatValue()));
        }

        Double glucose = provider.getValue(CruxDataType.GLUCOSE);
        if (glucose != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.GlucoseData.create(glucose.floatValue()));
        }

        Double ascentM = provider.getValue(CruxDataType.ASCENT);
        if (ascentM != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.AscentData.create(ascentM.floatValue()));
        }

        Double descentM = provider.getValue(CruxDataType.DESCENT);
        if (descentM != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.DescentData.create(descentM.floatValue()));
        }

        // Bike power and all pedal metrics are written only when bike power is present. Balance,
        // smoothness and effectiveness values without power are dropped.
        Double powerWatts = provider.getValue(CruxDataType.POWER_BIKE);
        if (powerWatts != null) {
            // Power is forced to zero when bike cadence is at most 5 rpm and both values come from
            // the same sensor. For example, 40 W at 3 rpm from one power meter is written as 0 W,
            // while 40 W with cadence from a separate sensor is kept.
            if (cadenceBikeRpm != null && cadenceBikeRpm <= 5.0) {
                int powerSensorId = provider.getSensorId(CruxDataType.POWER_BIKE);
                int cadenceSensorId = provider.getSensorId(CruxDataType.CADENCE_BIKE);
                if (powerSensorId == cadenceSensorId) { // Only zero power when power and cadence come from the same sensor
                    Log.v(TAG, "encodeRecordMesg zeroing pwrBikeWatts=" + powerWatts.intValue(), "low cadenceBikeRpm=" + cadenceBikeRpm.intValue(), "sensorId=" + powerSensorId);
                    powerWatts = 0.0;
                }
            }

            recordMesg.setPower(toInt(powerWatts));

            Double lrPercent = provider.getValue(CruxDataType.POWER_BIKE_LR_BALANCE);
            if (lrPercent != null) {
                // Balance is written rounded, with none of the remapping that createStdSample
                // applies when reading.
                recordMesg.setLeftRightBalance(toShort(lrPercent));
            }

            Double pedalCombinedSmoothness = provider.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED);
            if (pedalCombinedSmoothness != null) {
                recordMesg.setCombinedPedalSmoothness(pedalCombinedSmoothness.floatValue());
            }

            Double pedalLeftSmoothness = provider.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT);
            if (pedalLeftSmoothness != null) {
                recordMesg.setLeftPedalSmoothness(pedalLeftSmoothness.floatValue());
            }

            Double pedalRightSmoothness = provider.getValue(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT);
            if (pedalRightSmoothness != null) {
                recordMesg.setRightPedalSmoothness(pedalRightSmoothness.floatValue());
            }

            Double torqueLeftEffectiveness = provider.getValue(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT);
            if (torqueLeftEffectiveness != null) {
                recordMesg.setLeftTorqueEffectiveness(torqueLeftEffectiveness.floatValue());
            }

            Double torqueRightEffectiveness = provider.getValue(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT);
            if (torqueRightEffectiveness != null) {
                recordMesg.setRightTorqueEffectiveness(torqueRightEffectiveness.floatValue());
            }
        }

        Double tHbPercent = provider.getValue(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION);
        Double oHbPercent = provider.getValue(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT);
        if (tHbPercent != null) {
            recordMesg.setTotalHemoglobinConc(tHbPercent.floatValue());
        }
        if (oHbPercent != null) {
            recordMesg.setSaturatedHemoglobinPercent(oHbPercent.floatValue());
        }

        Double temperatureC = provider.getValue(CruxDataType.TEMPERATURE);
        if (temperatureC != null) {
            // Rounded to a whole degree and narrowed to a byte; see toByte for values outside the
            // byte range.
            recordMesg.setTemperature(toByte(temperatureC));
        }

        Double soc = provider.getValue(CruxDataType.BATTERY_LOCAL);
        if (soc != null) {
            recordMesg.setBatterySoc(soc.floatValue());
        }

        // CORE
        Double coreBodyTempC = provider.getValue(CruxDataType.CORE_BODY_TEMP);
        if (coreBodyTempC != null) {
            recordMesg.setCoreTemperature(coreBodyTempC.floatValue());
        }

        // WIND
        Double windSpeed = provider.getValue(CruxDataType.WIND_SPEED);
        // Wind and air values go into developer fields; createStdSample reads the same fields back
        // through the matching getters.
        if (windSpeed != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.WindSpeedData.create(windSpeed.floatValue()));
        }

        Double windAdjustedSpeed = provider.getValue(CruxDataType.WIND_ADJUSTED_SPEED);
        if (windAdjustedSpeed != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.WindAdjustedSpeedData.create(windAdjustedSpeed.floatValue()));
        }

        Double windGradePowerRatio = provider.getValue(CruxDataType.WIND_GRADE_POWER_RATIO);
        if (windGradePowerRatio != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.WindGradePowerRatioData.create(windGradePowerRatio.floatValue()));
        }

        Double airSpeed = provider.getValue(CruxDataType.WIND_AIR_SPEED);
        if (airSpeed != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedData.create(airSpeed.floatValue()));
        }

        Double windZone = provider.getValue(CruxDataType.WIND_ZONE);
        if (windZone != null) {
            recordMesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsRecordMesg.AirSpeedWindZoneData.create(windZone.floatValue()));
        }

        return recordMesg;
    }


    /**
     * Segment lap for one effort. The uuid and name come from the effort, and the start time and
     * end timestamp come from the result. Positions are already in FIT units, so nothing is
     * converted. Timer time is the effort duration in seconds.
     */
    @NonNull
    public static SegmentLapMesg encodeSegmentLapMesg(@NonNull StdEffort stdEffort, @NonNull StdEffortResult stdEffortResult) {
        SegmentLapMesg mesg = new SegmentLapMesg();

        mesg.setUuid(stdEffort.getStdEffortId().getFitId());
        mesg.setName(stdEffort.getName());
        mesg.setStartTime(toFitDateTime(stdEffortResult.getStartTimeMs()));
        mesg.setTimestamp(toFitDateTime(stdEffortResult.getEndTimeMs()));

        mesg.setEvent(Event.LAP);
        mesg.setEventType(EventType.STOP);
        mesg.setTotalTimerTime(stdEffortResult.getDurationMs() / 1000.0f);

        mesg.setStartPositionLat(stdEffortResult.getStartLatFit());
        mesg.setStartPositionLong(stdEffortResult.getStartLonFit());
        mesg.setEndPositionLat(stdEffortResult.getEndLatFit());
        mesg.setEndPositionLong(stdEffortResult.getEndLonFit());

        return mesg;
    }

    /**
     * A leaderboard entry keyed by the segment's FIT id, with the elapsed seconds stored as a
     * float and the type taken from the achievement type.
     */
    @NonNull
    public static WahooSegmentLeaderboardEntryMesg encodeSegmentLeaderboardEntryMesg(@NonNull StdEffortId stdEffortId,
                                                                                     @NonNull StdEffortAchievementType stdEffortAchievementType, int elapsedTimeSec) {
        WahooSegmentLeaderboardEntryMesg mesg = new WahooSegmentLeaderboardEntryMesg();
        mesg.setSegmentUuid(stdEffortId.getFitId());
        mesg.setSegmentTime((float) elapsedTimeSec);
        mesg.setType(stdEffortAchievementType.getSegmentLeaderboardType());
        return mesg;
    }

    /**
     * Builds the session message. The shared period fields are written first, then the
     * session-only fields: sport, lap count, threshold power, stress score, intensity and the
     * developer fields for battery, travel assist, auto lap, workout type and wind.
     */
    @NonNull
    public static SessionMesg encodeSessionMesg(@NonNull StdPeriod stdPeriod) {
        CruxFitMesgs.Session mesg = new CruxFitMesgs.Session();
        mesg.setEvent(Event.SESSION);
        populatePeriodMesg(stdPeriod, mesg);

        final int workoutType = stdPeriod.getCruxWorkoutType();
        final int fitSportCode = CruxWorkoutTypeUtilsV2.getFitSportCode(workoutType);
        final int fitSubSportCode = CruxWorkoutTypeUtilsV2.getFitSubSportCode(workoutType);
        // Codes are narrowed to short before lookup. A code with no matching Sport or SubSport
        // gives null, and cycling or generic is used instead.
        Sport fitSport = Sport.getByValue((short) fitSportCode);
        SubSport fitSubSport = SubSport.getByValue((short) fitSubSportCode);

        mesg.setSport(fitSport != null ? fitSport : Sport.CYCLING);
        mesg.setSubSport(fitSubSport != null ? fitSubSport : SubSport.GENERIC);

        // The lap count is the LAP_INDEX value, 0 when absent, truncated to int.
        final int laps = (int) stdPeriod.getValue(CruxDataType.LAP_INDEX, 0.0);
        mesg.setNumLaps(laps);

        int ftpW = stdPeriod.getFtp();

        // An FTP of -1 means none, and threshold power is then left out.
        if (ftpW != -1) {
            mesg.setThresholdPower(ftpW);
        }

        Double bikeTssD = stdPeriod.getValue(CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST);
        if (bikeTssD != null) {
            mesg.setTrainingStressScore(bikeTssD.floatValue());
        }

        Double bikeIntensityFactorD = stdPeriod.getValue(CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST);
        if (bikeIntensityFactorD != null) {
            mesg.setIntensityFactor(bikeIntensityFactorD.floatValue());
        }


        // Battery consumption averages the two battery channels when both exist, otherwise uses
        // whichever exists. For example, -12 and -8 give -10, which is written as 10.
        Double batLoss0PercentD = stdPeriod.getValue(CruxDataType.LEV_BATTERY_0_PERC, CruxAvgType.ACCUM);
        Double batLoss1PercentD = stdPeriod.getValue(CruxDataType.LEV_BATTERY_1_PERC, CruxAvgType.ACCUM);
        Float totalBatLossPercentF = null;
        if (batLoss0PercentD != null && batLoss1PercentD != null) {
            totalBatLossPercentF = (float) ((batLoss0PercentD + batLoss1PercentD) / 2.0);
        } else if (batLoss0PercentD != null) {
            totalBatLossPercentF = batLoss0PercentD.floatValue();
        } else if (batLoss1PercentD != null) {
            totalBatLossPercentF = batLoss1PercentD.floatValue();
        }
        if (totalBatLossPercentF != null) {
            mesg.setLevBatteryConsumption(Math.abs(totalBatLossPercentF)); // Report battery_utilized as POSITIVE
        }


        // Eight travel assist time-in-zone slots are written by position. A missing or negative
        // slot becomes UINT32_INVALID, so later slots keep their index. The developer field is
        // added only if at least one slot is valid, and values are truncated to whole numbers by
        // longValue.
        List<Double> tizTalDs = new ArrayList<>();
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_1, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_2, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_3, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_4, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_5, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_6, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_7, CruxAvgType.ACCUM));
        tizTalDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAL_8, CruxAvgType.ACCUM));

        long[] tizTalMs = new long[8];
        boolean anyDurationFound = false;
        for (int i = 0; i < tizTalDs.size(); i++) {
            Double d = tizTalDs.get(i);
            if (d != null && d >= 0) {
                tizTalMs[i] = d.longValue();
                anyDurationFound = true;
            } else {
                tizTalMs[i] = Fit.UINT32_INVALID;
            }
        }
        if (anyDurationFound) {
            mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.LevTravelAssistLevelTizData.create(tizTalMs));
        }


        final CruxAutoLapCfg autoLapCfg = stdPeriod.getCruxAutoLapCfg();
        if (autoLapCfg != null) {
            // Mode 1 records the auto-lap distance and mode 2 the auto-lap duration; any other
            // mode adds nothing.
            switch (autoLapCfg.getCruxAutoLapMode()) {
                case 1:
                    mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDistanceMData.create(autoLapCfg.getDistanceM()));
                    break;
                case 2:
                    mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.AutoLapDurationSecData.create(autoLapCfg.getDurationSec()));
                    break;
            }
        }

        // The workout type is always stored, so the exact internal type is kept even when sport
        // falls back to a default.
        mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.create(workoutType));


        // Four wind slots in fixed order: headwind, tailwind, headwind max, tailwind max.
        // Reordering these changes what each slot means in the file. The same invalid-slot rule as
        // the travel assist zones applies.
        List<Double> windDs = new ArrayList<>();
        windDs.add(stdPeriod.getValue(CruxDataType.TIZ_HEADWIND, CruxAvgType.ACCUM));
        windDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAILWIND, CruxAvgType.ACCUM));
        windDs.add(stdPeriod.getValue(CruxDataType.TIZ_HEADWIND_MAX, CruxAvgType.ACCUM));
        windDs.add(stdPeriod.getValue(CruxDataType.TIZ_TAILWIND_MAX, CruxAvgType.ACCUM));

        long[] valuesMs = new long[4];
        boolean anyWindDurationFound = false;
        for (int i = 0; i < windDs.size(); i++) {
            Double d = windDs.get(i);
            if (d != null && d >= 0) {
                valuesMs[i] = d.longValue();
                anyWindDurationFound = true;
            } else {
                valuesMs[i] = Fit.UINT32_INVALID;
            }
        }
        if (anyWindDurationFound) {
            mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.WindTizData.create(valuesMs));
        }


        // The wind-adjusted and air speed averages are added only when present.
        Double windAdjustedSpeed = stdPeriod.getValue(CruxDataType.WIND_ADJUSTED_SPEED, CruxAvgType.AVG);
        if (windAdjustedSpeed != null) {
            mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.WindAdjustedSpeedAvgData.create(windAdjustedSpeed.floatValue()));
        }

        Double airSpeed = stdPeriod.getValue(CruxDataType.WIND_AIR_SPEED, CruxAvgType.AVG);
        if (airSpeed != null) {
            mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedAvgData.create(airSpeed.floatValue()));
        }


        // Five air-speed wind zone slots, filled by position with the same invalid-slot rule.
        List<Double> windZoneDs = new ArrayList<>();
        windZoneDs.add(stdPeriod.getValue(CruxDataType.TIZ_WIND_0, CruxAvgType.ACCUM));
        windZoneDs.add(stdPeriod.getValue(CruxDataType.TIZ_WIND_1, CruxAvgType.ACCUM));
        windZoneDs.add(stdPeriod.getValue(CruxDataType.TIZ_WIND_2, CruxAvgType.ACCUM));
        windZoneDs.add(stdPeriod.getValue(CruxDataType.TIZ_WIND_3, CruxAvgType.ACCUM));
        windZoneDs.add(stdPeriod.getValue(CruxDataType.TIZ_WIND_4, CruxAvgType.ACCUM));

        long[] windZoneDurationMs = new long[5];
        boolean anyWindZoneFound = false;
        for (int i = 0; i < windZoneDs.size(); i++) {
            Double d = windZoneDs.get(i);
            if (d != null && d >= 0) {
                windZoneDurationMs[i] = d.longValue();
                anyWindZoneFound = true;
            } else {
                windZoneDurationMs[i] = Fit.UINT32_INVALID;
            }
        }
        if (anyWindZoneFound) {
            mesg.addDeveloperField(StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedWindTizData.create(windZoneDurationMs));
        }


        return mesg;
    }

    /**
     * Sport message for a workout type, with the same fallback to cycling and generic that the
     * session uses.
     */
    @NonNull
    public static SportMesg encodeSportMesg(int workoutType) throws FitRuntimeException {
        SportMesg sport = new SportMesg();

        final int fitSportCode = CruxWorkoutTypeUtilsV2.getFitSportCode(workoutType);
        final int fitSubSportCode = CruxWorkoutTypeUtilsV2.getFitSubSportCode(workoutType);
        Sport fitSport = Sport.getByValue((short) fitSportCode);
        SubSport fitSubSport = SubSport.getByValue((short) fitSubSportCode);

        sport.setSport(fitSport != null ? fitSport : Sport.CYCLING);
        sport.setSubSport(fitSubSport != null ? fitSubSport : SubSport.GENERIC);
        return sport;
    }

    /**
     * Timer event; the trigger is omitted when it is null or INVALID.
     */
    @NonNull
    public static EventMesg encodeTimerEventMesg(long timestampMs, EventType timerEventType, TimerTrigger timerTrigger) {
        EventMesg eventMesg = new EventMesg();
        eventMesg.setTimestamp(toFitDateTime(timestampMs));
        eventMesg.setEvent(Event.TIMER);
        eventMesg.setEventType(timerEventType);

        if (timerTrigger != null && timerTrigger != TimerTrigger.INVALID) {
            eventMesg.setTimerTrigger(timerTrigger);
        }

        return eventMesg;
    }

    /**
     * Vendor id message carrying the device id, workout id and workout type as given.
     */
    @NonNull
    public static WahooIdMesg encodeWahooIdMesg(@NonNull String deviceId, int workoutId, int stdWorkoutType) throws FitRuntimeException {
        WahooIdMesg wahooId = new WahooIdMesg();
        wahooId.setDeviceId(deviceId);
        wahooId.setWorkoutId(workoutId);
        wahooId.setStdWorkoutType(stdWorkoutType);
        return wahooId;
    }

    /**
     * Workout message. The name is trimmed of surrounding whitespace, so it must not be null.
     */
    @NonNull
    public static WorkoutMesg encodeWorkoutMesg(@NonNull String name) {
        WorkoutMesg mesg = new WorkoutMesg();
        mesg.setWktName(name.trim());
        return mesg;
    }

    /**
     * Bike profile holding the torque calibration stored for sensorId, looked up through
     * StdCfgSensor with a null first argument. The offset is truncated to int and the slope is
     * narrowed to float.
     */
    @NonNull
    public static SrmBikeProfileMesg encodeSrmBikeProfileMesg(int sensorId, short deviceInfoIndex, long timeMs) {
        SrmBikeProfileMesg mesg = new SrmBikeProfileMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));
        mesg.setZeroOffsetHz((int) StdCfgSensor.getCtfOffsetHz(null, sensorId));
        mesg.setReceivedSlopeNmHz((float) StdCfgSensor.getCtfSlopeNmHz(null, sensorId));
        mesg.setDeviceInfoIndex(deviceInfoIndex);
        return mesg;
    }

    /**
     * Copies one pedal monitor reading field for field, narrowing torque to float.
     */
    @NonNull
    public static WahooPedalMonitorMesg encodePedalMonitorMesg(@NonNull PioneerPedalMonitor.Data data) {
        WahooPedalMonitorMesg mesg = new WahooPedalMonitorMesg();
        mesg.setTimestamp(toFitDateTime(data.getTimeMs()));
        mesg.setIsLeft(data.isLeft());
        mesg.setNormals(data.getNormalBytes());
        mesg.setTangents(data.getTangentialBytes());
        mesg.setTorqueNm((float) data.getTorqueNm());
        mesg.setCadenceRpm(data.getCadenceRpm());
        mesg.setEfficiencyPercent(data.getEfficiencyPercent());
        return mesg;
    }

    /**
     * Wraps a raw byte payload with its timestamp and device index.
     */
    @NonNull
    public static WahooClmMesg encodeWahooClmMesg(long timeMs, int deviceIndex, byte[] clmData) {
        WahooClmMesg mesg = new WahooClmMesg();
        mesg.setTimestamp(toFitDateTime(timeMs));
        mesg.setDeviceIndex(deviceIndex);
        mesg.setClmData(clmData);
        return mesg;
    }

    /**
     * HRV message whose RR intervals are set through CruxFitMesgs.setRrIntervals.
     */
    @NonNull
    public static HrvMesg encodeHrvMesgFromRrIntervals(int[] rrIntervals) {
        HrvMesg mesg = new HrvMesg();
        CruxFitMesgs.setRrIntervals(mesg, rrIntervals);
        return mesg;
    }

    /**
     * Rewrites the first 14 bytes of a FIT file in place: a 12-byte header with header size,
     * protocol and profile version, data size and the .FIT tag, followed by its 2-byte CRC. The
     * data size comes from the current file length minus two bytes for a trailing CRC, so the file
     * should already be complete. Returns true on success and false if opening or writing fails; a
     * failure on close is only logged.
     */
    public static boolean fixHeader(java.io.File file) {
        // Create common header for FIT and checksum

        byte[] header = new byte[12];

        // Fill in Header
        header[0] = 14; // Header Size : 14 (12 bytes + 2 bytes CRC)
        header[1] = (byte) Fit.PROTOCOL_VERSION;
        header[2] = (byte) 235; // Profile Version bottom byte
        header[3] = 7; // Profile Version top byte

        // Fit data size excludes the 14 byte header and the 2 byte file CRC
        long dataSize = file.length() - 14 - 2;
        // A file shorter than 16 bytes gives size 0 instead of a negative value. For a 1,016-byte
        // file the size is 1,000, stored little-endian as E8 03 00 00.
        if (dataSize < 0) dataSize = 0;

        header[4] = (byte) (dataSize & 0xFF); // bottom byte
        header[5] = (byte) ((dataSize >> 8) & 0xFF);
        header[6] = (byte) ((dataSize >> 16) & 0xFF);
        header[7] = (byte) ((dataSize >> 24) & 0xFF); // top byte

        // Fit string
        header[8] = '.';
        header[9] = 'F';
        header[10] = 'I';
        header[11] = 'T';

        // Create checksum
        int crc = 0;
        // The header CRC covers only the 12 bytes above, folded byte by byte from a starting value
        // of 0.
        for (int i = 0; i < header.length; ++i) {
            crc = CRC.get16(crc, header[i]);
        }

        RandomAccessFile rw = null;
        try {
            // Opening in rw mode places the write position at offset 0, so the header bytes
            // overwrite the start of the file. For a file of at least 14 bytes the length does not
            // change.
            rw = new RandomAccessFile(file, "rw");

            // Rewrite header with file size included
            for (byte aHeader : header) {
                rw.writeByte(aHeader);
            }

            // Write checksum
            rw.write(crc & 0xFF);
            rw.write((crc >> 8) & 0xFF);

            return true;
        } catch (IOException ex) {
            Log.e(TAG, "fixHeader IOException (work)", ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (rw != null) {
                try {
                    rw.close();
                } catch (IOException ex) {
                    Log.e(TAG, "fixHeader IOException (close)", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Travel Assist is legacy name of Lev
     */
    public static int getNumberTravelAssistLevelsSupported(Array<ICruxFitSessionMesg> sessionMesgs) {
        // Starts at 7 and adds one level for each entry in the merged travel assist time-in-zone
        // map with a non-negative time. With three such entries the result is 10; a null map gives
        // 7.
        int levelCount = 7;
        final Map<CruxDataType, Long> levTravelAssistLevels = StdFitMergeUtils.getLevTravelAssistLevelsTiz(sessionMesgs);
        if (levTravelAssistLevels != null) {
            for (Map.Entry<CruxDataType, Long> entry : levTravelAssistLevels.entrySet()) {
                Long tiz = entry.getValue();
                if (tiz != null && tiz >= 0) {
                    levelCount++;
                }
            }
        }
        return levelCount;
    }

    public static long getTimeMs(DateTime dateTime) {
        // Returns -1 for a null DateTime or a null Date, otherwise Unix milliseconds.
        if (dateTime == null) return -1;
        Date date = dateTime.getDate();
        if (date == null) return -1;
        return date.getTime();
    }

    /**
     * Convenience override for {@link #putOverridesFromSessionMesgs(StdDataAvgMinMaxSet, Array)}
     */
    public static void putOverridesFromSessionMesg(@NonNull final StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull final ICruxFitSessionMesg sessionMesg) {
        // Wraps the single message in a one-element array so the multi-message path does all the
        // work.
        Array<ICruxFitSessionMesg> array = new Array<>();
        array.add(sessionMesg);
        putOverridesFromSessionMesgs(stdDataAvgMinMaxSet, array);
    }

    /**
     * Put a set of overrides from the provided sessionMesgs.
     *
     * @param stdDataAvgMinMaxSet The set which will receive the overrides
     * @param sessionMesgs        The FIT session messages where we extract the override data
     */
    public static void putOverridesFromSessionMesgs(@NonNull final StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull final Array<ICruxFitSessionMesg> sessionMesgs) {

        // Passthrough PeriodMesg overrides
        putOverridesFromPeriodMesgs(stdDataAvgMinMaxSet, sessionMesgs);


        // TRAINING EFFECT
        Float bikeTss = StdFitMergeUtils.getTrainingStressScore(sessionMesgs);
        // Period-level overrides have already been applied by this point, and the session-only
        // values follow. Merged values come from StdFitMergeUtils over every message, and a null
        // result leaves that override unset.
        putOverride(stdDataAvgMinMaxSet, CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST, bikeTss);

        Float bikeIntensityFactor = StdFitMergeUtils.getIntensityFactor(sessionMesgs);
        putOverride(stdDataAvgMinMaxSet, CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST, bikeIntensityFactor);


        // LEV-specific session overrides
        Float levBatteryConsumption = StdFitMergeUtils.getLevBatteryConsumption(sessionMesgs);
        // Merged LEV battery consumption is stored under the first battery channel only, as an
        // accumulated value.
        putOverride(stdDataAvgMinMaxSet, CruxDataType.LEV_BATTERY_0_PERC, CruxAvgType.ACCUM, levBatteryConsumption);

        final Map<CruxDataType, Long> levTravelAssistLevels = StdFitMergeUtils.getLevTravelAssistLevelsTiz(sessionMesgs);
        if (levTravelAssistLevels != null) {
            // Each merged travel assist zone is written under its own data type as accumulated
            // time; null times are skipped.
            for (Map.Entry<CruxDataType, Long> entry : levTravelAssistLevels.entrySet()) {
                CruxDataType cdt = entry.getKey();
                Long tiz = entry.getValue();
                putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, tiz);
            }
        }

        // Wahoo Fitness extensions
        ICruxFitSessionMesg finalSessionMesg = sessionMesgs.getLastNonNull();

        // PMC Summary
        final Integer runningStressScore = StdFitDevFields.StdFitDevFieldsSessionMesg.RunningStressScoreData.getRSS(finalSessionMesg);
        // The running and wind/air developer values are read from the last non-null session only,
        // not merged across sessions like the values above.
        if (runningStressScore != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.POWER_RUN_RSS, CruxAvgType.LAST, runningStressScore);
        }

        final Integer runningEffectiveness = StdFitDevFields.StdFitDevFieldsSessionMesg.RunningEffectivenessData.getRunningEffectiveness(finalSessionMesg);
        if (runningEffectiveness != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.RUNNING_EFFECTIVENESS, CruxAvgType.AVG, runningEffectiveness);
        }

        // WIND
        Integer windAdjustedSpeedAvgMps = StdFitDevFields.StdFitDevFieldsSessionMesg.WindAdjustedSpeedAvgData.getWindAdjustedSpeedAvgMps(finalSessionMesg);
        if (windAdjustedSpeedAvgMps != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.WIND_ADJUSTED_SPEED, CruxAvgType.AVG, windAdjustedSpeedAvgMps);
        }

        final Map<CruxDataType, Long> windTiz = StdFitMergeUtils.getWindTiz(sessionMesgs);
        if (windTiz != null) {
            for (Map.Entry<CruxDataType, Long> entry : windTiz.entrySet()) {
                CruxDataType cdt = entry.getKey();
                Long tiz = entry.getValue();
                putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, tiz);
            }
        }


        // AIR
        Integer airSpeedAvgMps = StdFitDevFields.StdFitDevFieldsSessionMesg.AirSpeedAvgData.getAirSpeedAvgMps(finalSessionMesg);
        if (airSpeedAvgMps != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.WIND_AIR_SPEED, CruxAvgType.AVG, airSpeedAvgMps);
        }

        final Map<CruxDataType, Long> airSpeedWindZones = StdFitMergeUtils.getAirSpeedWindTiz(sessionMesgs);
        if (airSpeedWindZones != null) {
            for (Map.Entry<CruxDataType, Long> entry : airSpeedWindZones.entrySet()) {
                CruxDataType cdt = entry.getKey();
                Long tiz = entry.getValue();
                putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, tiz);
            }
        }


    }

    /**
     * Convenience override for {@link #putOverridesFromPeriodMesgs(StdDataAvgMinMaxSet, Array)}
     */
    public static void putOverridesFromPeriodMesg(@NonNull final StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull final ICruxFitPeriodMesg periodMesg) {
        // Wraps the single message in a one-element array and uses the multi-message path.
        Array<ICruxFitPeriodMesg> array = new Array<>();
        array.add(periodMesg);
        putOverridesFromPeriodMesgs(stdDataAvgMinMaxSet, array);
    }

    /**
     * Put a set of overrides from the provided periodMesgs.
     *
     * @param stdDataAvgMinMaxSet The set which will receive the overrides
     * @param periodMesgs         The FIT period messages where we extract the override data
     */
    public static void putOverridesFromPeriodMesgs(@NonNull final StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull final Array<? extends ICruxFitPeriodMesg> periodMesgs) {


        // Durations

        Long totalDurationMs = StdFitMergeUtils.getDurationTotalMs(periodMesgs);
        // Each summary is merged across all given messages by StdFitMergeUtils and written as an
        // override only when it is not null. The zone overrides are the exception: they write 0
        // for a missing zone. Durations are written as accumulated values.
        Long activeDurationMs = StdFitMergeUtils.getDurationActiveMs(periodMesgs);
        Long pausedDurationMs = StdFitMergeUtils.getDurationPausedMs(periodMesgs);
        putOverride(stdDataAvgMinMaxSet, CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, totalDurationMs);
        putOverride(stdDataAvgMinMaxSet, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, activeDurationMs);
        putOverride(stdDataAvgMinMaxSet, CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, pausedDurationMs);

        // Speeds
        Float speedMpsAvg = StdFitMergeUtils.getAvgSpeed(periodMesgs);
        Float speedMpsMax = StdFitMergeUtils.getMaxSpeed(periodMesgs);
        Float distanceM = StdFitMergeUtils.getTotalDistance(periodMesgs);

        // Average speed is written twice: as AVG of each speed type and as ACCUM_OVER_TIME of each
        // distance type, the rate at which distance accumulates. populatePeriodMesg reads the
        // distance ACCUM_OVER_TIME back as the average speed, so the two paths agree.
        for (CruxDataType cdt : SPEEDS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.AVG, speedMpsAvg);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MAX, speedMpsMax);
        }

        for (CruxDataType cdt : DISTANCES) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM_OVER_TIME, speedMpsAvg);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, distanceM);
        }


        // Cadences
        Short cadenceAvg = StdFitMergeUtils.getAvgCadence(periodMesgs);
        Short runningCadenceAvg = StdFitMergeUtils.getAvgRunningCadence(periodMesgs);

        // Bike cadence wins, and running cadence is used only when there is no bike cadence
        // average. The average also becomes the per-time rate of revolutions, crank revolutions or
        // strides. For example, 90 rpm is stored as 1.5 per second.
        if (cadenceAvg != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE, CruxAvgType.AVG, cadenceAvg, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE_BIKE, CruxAvgType.AVG, cadenceAvg, PER_MIN_TO_PER_SEC);

            Short cadenceMax = StdFitMergeUtils.getMaxCadence(periodMesgs);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE, CruxAvgType.MAX, cadenceMax, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE_BIKE, CruxAvgType.MAX, cadenceMax, PER_MIN_TO_PER_SEC);

            // ACCUM_OVER_TIME
            putOverride(stdDataAvgMinMaxSet, CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, cadenceAvg, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CRANK_REVS, CruxAvgType.ACCUM_OVER_TIME, cadenceAvg, PER_MIN_TO_PER_SEC);
        } else if (runningCadenceAvg != null) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE, CruxAvgType.AVG, runningCadenceAvg, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE_RUN, CruxAvgType.AVG, runningCadenceAvg, PER_MIN_TO_PER_SEC);

            Short runningCadenceMax = StdFitMergeUtils.getMaxRunningCadence(periodMesgs);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE, CruxAvgType.MAX, runningCadenceMax, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.CADENCE_RUN, CruxAvgType.MAX, runningCadenceMax, PER_MIN_TO_PER_SEC);

            // ACCUM_OVER_TIME
            putOverride(stdDataAvgMinMaxSet, CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, runningCadenceAvg, PER_MIN_TO_PER_SEC);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.RUN_STRIDES, CruxAvgType.ACCUM_OVER_TIME, runningCadenceAvg, PER_MIN_TO_PER_SEC);
        }


        // Heart
        Short heartRateMin = StdFitMergeUtils.getMinHeartRate(periodMesgs);
        Short heartRateAvg = StdFitMergeUtils.getAvgHeartRate(periodMesgs);
        Short heartRateMax = StdFitMergeUtils.getMaxHeartRate(periodMesgs);

        // Heart rate summaries are scaled to per second, and the average also feeds the
        // HEART_BEATS accumulation rate that populatePeriodMesg uses for the average.
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEARTRATE, CruxAvgType.MIN, heartRateMin, PER_MIN_TO_PER_SEC);
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEARTRATE, CruxAvgType.AVG, heartRateAvg, PER_MIN_TO_PER_SEC);

        // ACCUM_OVER_TIME - heart beats from the average heart rate
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME, heartRateAvg, PER_MIN_TO_PER_SEC);

        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEARTRATE, CruxAvgType.MAX, heartRateMax, PER_MIN_TO_PER_SEC);


        // Heart rate zones
        int hrZoneCount = StdFitMergeUtils.getNumTimeInHrZone(periodMesgs);
        // Heart rate zones are written only when the merged messages report at least five zones.
        // In that case all ten zone types are written, missing zones are set to 0 and values are
        // multiplied by 1000, so 300 becomes 300,000. populateHrZones divides by 1000 when writing
        // back out.
        if (hrZoneCount >= 5) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR1, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 0), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR2, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 1), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR3, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 2), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR4, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 3), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR5, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 4), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR6, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 5), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR7, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 6), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR8, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 7), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR9, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 8), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_HR10, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInHrZone(periodMesgs, 9), 0, 1000.0);
        }


        // Power
        Integer powerAvg = StdFitMergeUtils.getAvgPower(periodMesgs);
        Integer powerMax = StdFitMergeUtils.getMaxPower(periodMesgs);
        // Work follows the same pairing as distance: average power is stored as the per-time rate
        // of work, and the merged total work as the accumulated value.
        Long workdJ = StdFitMergeUtils.getTotalWork(periodMesgs);

        for (CruxDataType cdt : POWERS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.AVG, powerAvg);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MAX, powerMax);
        }

        for (CruxDataType cdt : WORKS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM_OVER_TIME, powerAvg);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, workdJ);
        }

        // BalanceType percent
        Integer lrBalancePercent = StdFitMergeUtils.getLeftRightBalance(periodMesgs);
        // The balance average is passed through without remapping.
        putOverride(stdDataAvgMinMaxSet, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, lrBalancePercent);

        // Power zones
        int pwrZoneCount = StdFitMergeUtils.getNumTimeInPowerZone(periodMesgs);
        // Power zones need at least six reported zones. Zones 7 and 8 are added only if the count
        // reaches them, and zones 9 and 10 are not written here. Scaling is the same as for heart
        // rate zones.
        if (pwrZoneCount >= 6) {
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR1, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 0), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR2, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 1), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR3, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 2), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR4, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 3), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR5, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 4), 0, 1000.0);
            putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR6, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 5), 0, 1000.0);
            if (pwrZoneCount >= 7) {
                putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR7, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 6), 0, 1000.0);
                if (pwrZoneCount >= 8) {
                    putOverride(stdDataAvgMinMaxSet, CruxDataType.TIZ_PWR8, CruxAvgType.ACCUM, StdFitMergeUtils.getTimeInPowerZone(periodMesgs, 7), 0, 1000.0);
                }
            }
        }

        // Altitude
        Float altitudeMinM = StdFitMergeUtils.getMinAltitude(periodMesgs);
        Float altitudeAvgM = StdFitMergeUtils.getAvgAltitude(periodMesgs);
        Float altitudeMaxM = StdFitMergeUtils.getMaxAltitude(periodMesgs);

        for (CruxDataType cdt : ELEVATIONS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MIN, altitudeMinM);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.AVG, altitudeAvgM);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MAX, altitudeMaxM);
        }

        // Grade
        Float gradeMinD = StdFitMergeUtils.getMaxNegGrade(periodMesgs);
        // The minimum grade comes from the maximum negative grade and the maximum grade from the
        // maximum positive grade.
        Float gradeAvgD = StdFitMergeUtils.getAvgGrade(periodMesgs);
        Float gradeMaxD = StdFitMergeUtils.getMaxPosGrade(periodMesgs);

        for (CruxDataType cdt : GRADES) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MIN, gradeMinD);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.AVG, gradeAvgD);
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.MAX, gradeMaxD);
        }

        // Hemoglobin
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG,
                StdFitMergeUtils.getAvgTotalHemoglobinConc(periodMesgs, 0));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX,
                StdFitMergeUtils.getMaxTotalHemoglobinConc(periodMesgs, 0));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN,
                StdFitMergeUtils.getMinTotalHemoglobinConc(periodMesgs, 0));

        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG,
                StdFitMergeUtils.getAvgSaturatedHemoglobinPercent(periodMesgs, 0));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX,
                StdFitMergeUtils.getMaxSaturatedHemoglobinPercent(periodMesgs, 0));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN,
                StdFitMergeUtils.getMinSaturatedHemoglobinPercent(periodMesgs, 0));

        // Calories
        putOverride(stdDataAvgMinMaxSet, CruxDataType.CALORIES, CruxAvgType.ACCUM, StdFitMergeUtils.getTotalCalories(periodMesgs));

        // NP
        putOverride(stdDataAvgMinMaxSet, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, StdFitMergeUtils.getNormalizedPower(periodMesgs));


        // Temperature
        putOverride(stdDataAvgMinMaxSet, CruxDataType.TEMPERATURE, CruxAvgType.AVG, StdFitMergeUtils.getAvgTemperature(periodMesgs));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.TEMPERATURE, CruxAvgType.MAX, StdFitMergeUtils.getMaxTemperature(periodMesgs));


        // Ascent & descent
        Integer totalAscentM = StdFitMergeUtils.getTotalAscent(periodMesgs);
        // A merged total ascent is copied to every ascent alias, and total descent to every
        // descent alias.
        for (CruxDataType cdt : ASCENTS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, totalAscentM);
        }

        Integer totalDescentM = StdFitMergeUtils.getTotalDescent(periodMesgs);
        for (CruxDataType cdt : DESCENTS) {
            putOverride(stdDataAvgMinMaxSet, cdt, CruxAvgType.ACCUM, totalDescentM);
        }

        // Core temperature
        putOverride(stdDataAvgMinMaxSet, CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG, StdFitMergeUtils.getAvgCoreTemperature(periodMesgs));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN, StdFitMergeUtils.getMinCoreTemperature(periodMesgs));
        putOverride(stdDataAvgMinMaxSet, CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX, StdFitMergeUtils.getMaxCoreTemperature(periodMesgs));

    }

    /**
     * Converts Unix milliseconds to a FIT DateTime in whole seconds. Integer division drops the
     * sub-second part, so 1,999 ms past the FIT epoch becomes 1 second.
     */
    @NonNull
    public static DateTime toFitDateTime(long timeMs) {
        final long timeSec = toFitTimeSec(timeMs);
        return new DateTime(timeSec);
    }

    /**
     * Times before the offset give negative seconds truncated toward zero, so -1,500 ms gives -1.
     */
    private static long toFitTimeSec(long timeMs) {
        // FIT epoch (1989-12-31T00:00:00Z) offset from the Unix epoch
        return (timeMs - CruxFitValid.DATE_TIME_OFFSET) / 1000;
    }

    /**
     * Null-safe wrapper around the percent-to-degrees conversion.
     */
    @Nullable
    private static Double convertPercentToDegrees(@Nullable Float percentF) {
        if (percentF == null) return null;
        return Angle.convertPercentToDegrees(percentF);
    }

    /**
     * Fills the fields that lap and session messages share from a period. Start time and durations
     * give the end timestamp, the start time, the elapsed time (total) and the timer time
     * (active). For 3,600,000 ms total and 3,000,000 ms active, elapsed is 3600 s and timer is
     * 3000 s. Averages come from the ACCUM_OVER_TIME rates of accumulating types, and most groups
     * are written only when every value they need is present.
     */
    private static void populatePeriodMesg(@NonNull StdPeriod stdPeriod, @NonNull PeriodMesg period) {
        period.setEventType(EventType.STOP);

        long startTimeMs = stdPeriod.getStartTimeMs();
        long totalDurationMs = stdPeriod.getTotalDurationMs();
        long lastTimeMs = startTimeMs + totalDurationMs;

        period.setTimestamp(toFitDateTime(lastTimeMs));
        period.setStartTime(toFitDateTime(startTimeMs));

        period.setTotalElapsedTime(totalDurationMs / 1000.0f);
        period.setTotalTimerTime(stdPeriod.getActiveDurationMs() / 1000.0f);


        Double distanceM = stdPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME);
        Double speedMps_MAX = stdPeriod.getValue(CruxDataType.SPEED, CruxAvgType.MAX);

        // Average speed is the distance ACCUM_OVER_TIME rate in metres per second. It is written
        // only together with max speed.
        if (distanceM != null && speedMps_MAX != null) {
            period.setAvgSpeed(distanceM.floatValue());
            period.setMaxSpeed(speedMps_MAX.floatValue());
        }

        // Total distance is always written, 0 when absent.
        period.setTotalDistance((float) stdPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0.0));

        Double cadenceBikeRps_MAX = stdPeriod.getValue(CruxDataType.CADENCE_BIKE, CruxAvgType.MAX);
        Double cadenceRunSps_MAX = stdPeriod.getValue(CruxDataType.CADENCE_RUN, CruxAvgType.MAX);
        // Bike cadence takes precedence. Its average is the crank revolution rate times 60, so 1.5
        // per second becomes 90 rpm. Run cadence uses the stride rate the same way.
        if (cadenceBikeRps_MAX != null) {
            final double cadenceMaxRpm = cadenceBikeRps_MAX * 60.0;

            final double cadenceRps = stdPeriod.getValue(CruxDataType.CRANK_REVS, CruxAvgType.ACCUM_OVER_TIME, 0.0);
            final double cadenceRpm = cadenceRps * 60.0;

            period.setAvgCadence(toShort(cadenceRpm));
            period.setMaxCadence(toShort(cadenceMaxRpm));
        } else if (cadenceRunSps_MAX != null) {
            double runningCadenceMaxSpm = cadenceRunSps_MAX * 60.0;

            double runningCadenceSps = stdPeriod.getValue(CruxDataType.RUN_STRIDES, CruxAvgType.ACCUM_OVER_TIME, 0.0);
            double runningCadenceSpm = runningCadenceSps * 60.0;

            period.setAvgRunningCadence(toShort(runningCadenceSpm));
            period.setMaxRunningCadence(toShort(runningCadenceMaxSpm));
        }

        // Zero heart rates are not written
        Double heartRateBpsMIN = stdPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.MIN);
        Double heartBeatsBps = stdPeriod.getValue(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME);
        Double heartRateBpsMAX = stdPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
        // All three heart rate values must exist; the average is the heart-beat accumulation rate
        // times 60.
        if (heartRateBpsMIN != null && heartBeatsBps != null && heartRateBpsMAX != null) {
            double heartRateBpmMin = heartRateBpsMIN * 60.0;
            double heartRateBpm = heartBeatsBps * 60.0;
            double heartRateBpmMax = heartRateBpsMAX * 60.0;

            if (heartRateBpmMin != 0.0) period.setMinHeartRate(toShort(heartRateBpmMin));
            if (heartRateBpm != 0.0) period.setAvgHeartRate(toShort(heartRateBpm));
            if (heartRateBpmMax != 0.0) period.setMaxHeartRate(toShort(heartRateBpmMax));
        }
        // The zone helpers each write until their first missing zone.
        populateHrZones(stdPeriod, period);
        populateSpdZones(stdPeriod, period);

        Double pwrBikeWork_WS = stdPeriod.getValue(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM_OVER_TIME);
        Double pwrBikeWatts_MAX = stdPeriod.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MAX);
        // Average power is the work accumulation rate in joules per second, which is watts. It is
        // written only together with max power.
        if (pwrBikeWork_WS != null && pwrBikeWatts_MAX != null) {
            period.setAvgPower(toInt(pwrBikeWork_WS));
            period.setMaxPower(toInt(pwrBikeWatts_MAX));
        }

        Double lrBalancePercent = stdPeriod.getValue(CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG);
        if (lrBalancePercent != null) {
            period.setLeftRightBalance(toInt(lrBalancePercent));
        }

        populatePwrZones(stdPeriod, period);

        // Total work is truncated to a whole number by longValue.
        Double work_WS = stdPeriod.getValue(CruxDataType.WORK_BIKE, CruxAvgType.ACCUM);
        if (work_WS != null) {
            period.setTotalWork(work_WS.longValue());
        }

        Double elevationM_MIN = stdPeriod.getValue(CruxDataType.ELEVATION, CruxAvgType.MIN);
        Double elevationM_AVG = stdPeriod.getValue(CruxDataType.ELEVATION, CruxAvgType.AVG);
        Double elevationM_MAX = stdPeriod.getValue(CruxDataType.ELEVATION, CruxAvgType.MAX);
        // Min, avg and max are written only as a complete set. The same all-or-nothing rule
        // applies to grade, hemoglobin, temperature, ascent and descent, and core temperature
        // below.
        if (elevationM_MIN != null && elevationM_AVG != null && elevationM_MAX != null) {
            period.setMinAltitude(elevationM_MIN.floatValue());
            period.setAvgAltitude(elevationM_AVG.floatValue());
            period.setMaxAltitude(elevationM_MAX.floatValue());
        }

        Double gradeDegrees_MIN = stdPeriod.getValue(CruxDataType.GRADE, CruxAvgType.MIN);
        Double gradeDegrees_AVG = stdPeriod.getValue(CruxDataType.GRADE, CruxAvgType.AVG);
        Double gradeDegrees_MAX = stdPeriod.getValue(CruxDataType.GRADE, CruxAvgType.MAX);
        if (gradeDegrees_MIN != null && gradeDegrees_AVG != null && gradeDegrees_MAX != null) {
            // The grade minimum goes to max negative grade and the maximum to max positive grade,
            // written as stored without conversion.
            period.setMaxNegGrade(gradeDegrees_MIN.floatValue());
            period.setAvgGrade(gradeDegrees_AVG.floatValue());
            period.setMaxPosGrade(gradeDegrees_MAX.floatValue());
        }

        Double hemoglobinTotal_AVG = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG);
        Double hemoglobinTotal_MAX = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX);
        Double hemoglobinTotal_MIN = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN);
        if (hemoglobinTotal_AVG != null && hemoglobinTotal_MAX != null && hemoglobinTotal_MIN != null) {
            // Hemoglobin summaries go to sensor slot 0.
            period.setAvgTotalHemoglobinConc(0, hemoglobinTotal_AVG.floatValue());
            period.setMaxTotalHemoglobinConc(0, hemoglobinTotal_MAX.floatValue());
            period.setMinTotalHemoglobinConc(0, hemoglobinTotal_MIN.floatValue());
        }
        Double hemoglobinOxy_AVG = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG);
        Double hemoglobinOxy_MAX = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX);
        Double hemoglobinOxy_MIN = stdPeriod.getValue(CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN);
        if (hemoglobinOxy_AVG != null && hemoglobinOxy_MAX != null && hemoglobinOxy_MIN != null) {
            period.setAvgSaturatedHemoglobinPercent(0, hemoglobinOxy_AVG.floatValue());
            period.setMaxSaturatedHemoglobinPercent(0, hemoglobinOxy_MAX.floatValue());
            period.setMinSaturatedHemoglobinPercent(0, hemoglobinOxy_MIN.floatValue());
        }

        Double caloriesKcal = stdPeriod.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM);
        if (caloriesKcal != null) {
            period.setTotalCalories(toInt(caloriesKcal));
        }

        Double npBikeWatts = stdPeriod.getValue(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST);
        if (npBikeWatts != null) {
            period.setNormalizedPower(toInt(npBikeWatts));
        }

        Double temperatureAvg = stdPeriod.getValue(CruxDataType.TEMPERATURE, CruxAvgType.AVG);
        Double temperatureMax = stdPeriod.getValue(CruxDataType.TEMPERATURE, CruxAvgType.MAX);
        if (temperatureAvg != null && temperatureMax != null) {
            // Temperatures are rounded and narrowed to bytes through toByte.
            period.setAvgTemperature(toByte(temperatureAvg));
            period.setMaxTemperature(toByte(temperatureMax));
        }

        Double ascentM = stdPeriod.getValue(CruxDataType.ASCENT, CruxAvgType.ACCUM);
        Double descentM = stdPeriod.getValue(CruxDataType.DESCENT, CruxAvgType.ACCUM);
        if (ascentM != null && descentM != null) {
            period.setTotalAscent(toInt(ascentM));
            period.setTotalDescent(toInt(descentM));
        }

        // CORE TEMPERATURE

        Double coreBodyTempAvg = stdPeriod.getValue(CruxDataType.CORE_BODY_TEMP, CruxAvgType.AVG);
        Double coreBodyTempMin = stdPeriod.getValue(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MIN);
        Double coreBodyTempMax = stdPeriod.getValue(CruxDataType.CORE_BODY_TEMP, CruxAvgType.MAX);
        if (coreBodyTempMin != null && coreBodyTempMax != null && coreBodyTempAvg != null) {
            period.setAvgCoreTemperature(coreBodyTempAvg.floatValue());
            period.setMinCoreTemperature(coreBodyTempMin.floatValue());
            period.setMaxCoreTemperature(coreBodyTempMax.floatValue());
        }
    }

    /**
     * Writes power zones in order and stops at the first missing one: an absent zone reads as -1,
     * which divides to a negative duration. With the first six zones present and the seventh
     * missing, six zones are written and any later ones are skipped. Stored values are divided by
     * 1000 into seconds.
     */
    private static void populatePwrZones(@NonNull StdPeriod stdPeriod, @NonNull PeriodMesg period) {
        for (int i = 0; i < 10; i++) {
            CruxDataType cdt = CruxDataType.getPwrZone(i);
            float durationS = (float) stdPeriod.getValue(cdt, CruxAvgType.ACCUM, -1.0) / 1000; // Note: Missing pwr zones can be -1
            if (durationS < 0) return;
            period.setTimeInPowerZone(i, durationS);
        }
    }

    /**
     * Same ordered walk and stop rule, for heart rate zones.
     */
    private static void populateHrZones(@NonNull StdPeriod stdPeriod, @NonNull PeriodMesg period) {
        for (int i = 0; i < 10; i++) {
            CruxDataType cdt = CruxDataType.getHrZone(i);
            float durationS = (float) stdPeriod.getValue(cdt, CruxAvgType.ACCUM, -1.0) / 1000; // Note: Missing hr zones can be -1
            if (durationS < 0) return;
            period.setTimeInHrZone(i, durationS);
        }
    }

    /**
     * Same ordered walk and stop rule, for speed zones.
     */
    private static void populateSpdZones(@NonNull StdPeriod stdPeriod, @NonNull PeriodMesg period) {
        for (int i = 0; i < 10; i++) {
            CruxDataType cdt = CruxDataType.getSpdZone(i);
            float durationS = (float) stdPeriod.getValue(cdt, CruxAvgType.ACCUM, -1.0) / 1000; // Note: Missing spd zones can be -1
            if (durationS < 0) return;
            period.setTimeInSpeedZone(i, durationS);
        }
    }

    /**
     * Returns without calling the set when the value is null, so a missing merged summary creates
     * no override.
     */
    private static void putOverride(@NonNull StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull CruxDataType cdt, @NonNull CruxAvgType cat,
                                    @Nullable Number value) {
        if (value == null) return;
        stdDataAvgMinMaxSet.putOverride(cdt, cat, value.doubleValue());
    }

    /**
     * Null-skipping variant that scales the value first; 90 with a factor of 1/60 gives 1.5.
     */
    private static void putOverride(@NonNull StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull CruxDataType cdt, @NonNull CruxAvgType cat,
                                    @Nullable Number value, double multiplier) {
        if (value == null) return;
        stdDataAvgMinMaxSet.putOverride(cdt, cat, value.doubleValue() * multiplier);
    }

    /**
     * This variant never skips. A null value is replaced by def before scaling, so null with def 0
     * and multiplier 1000 writes 0.
     */
    private static void putOverride(@NonNull StdDataAvgMinMaxSet stdDataAvgMinMaxSet, @NonNull CruxDataType cdt, @NonNull CruxAvgType cat,
                                    @Nullable Number value, double def, double multiplier) {
        stdDataAvgMinMaxSet.putOverride(cdt, cat, (value != null ? value.doubleValue() : def) * multiplier);
    }

    /**
     * Rounds to the nearest whole number, then narrows to a byte. Values outside -128 to 127 wrap
     * under Java narrowing, so 130 becomes -126.
     */
    private static byte toByte(double d) {
        long l = Math.round(d);
        return (byte) l;
    }

    /**
     * Rounds half up, so 2.5 gives 3 and -2.5 gives -2, then narrows to int.
     */
    private static int toInt(double d) {
        long l = Math.round(d);
        return (int) l;
    }

    /**
     * Rounds and narrows to short first, then applies the bounds through NumberUtils.between.
     */
    private static short toShort(double d, int min, int max) {
        final short s = StdFitUtils.toShort(d);
        return (short) NumberUtils.between(s, min, max);
    }

    /**
     * Rounds, then narrows to short; values outside the short range wrap the same way as in
     * toByte.
     */
    private static short toShort(double d) {
        long l = Math.round(d);
        return (short) l;
    }

    /**
     * Turns a raw software version number into the float that FIT expects, choosing the rule by
     * fitSoftwareVersion. Codes without a case return the raw value unchanged.
     */
    public static float getFitCompatibleVersion(int fitSoftwareVersion, int swVersionRaw) {
        float swVersionFitCompatible = swVersionRaw;

        switch (fitSoftwareVersion) {
            // These codes divide by 100 as a float.
            case 0:
            case 1:
            case 2:
            case 4:
            case 5: {
                // ex: 230 -> 2.3 ; 250 -> 2.5
                swVersionFitCompatible = swVersionRaw / 100.0f;
            }
            break;

            case 7: {
                // Code 7 first removes 20000000 when the value is above it, then divides by 100 in
                // integer arithmetic, so the fraction is lost: 20000523 becomes 523 and then 5.0.
                if (swVersionRaw > 20000000) {
                    swVersionRaw = swVersionRaw - 20000000;
                }
                swVersionFitCompatible = swVersionRaw / 100;
            }
            break;

            case 35: {
                // Code 35 subtracts 300000 and divides by 100 as a float; 300250 gives 2.5.
                swVersionFitCompatible = (swVersionRaw - 300000) / 100.0f;
            }
            break;
        }

        return swVersionFitCompatible;
    }

    // --------------------------------------------------------------------------------------------------------------------
    // FIT 2.0 PLANNED WORKOUTS
    // --------------------------------------------------------------------------------------------------------------------

    @Nullable
    public static WorkoutStepMesg checkEncodeWorkoutStepMesg(@NonNull WorkoutStepMesg wktStepMesg, long plannedSessionStartTimeMs, int targetCode,
                                                             @Nullable Double targetValueHigh, @Nullable Double targetValueLow,
                                                             @Nullable Double durationTimeMs, @Nullable Double durationDistanceM, double targetIntensity, @Nullable String name, @Nullable String notes) {
        // Works on a new step built from wktStepMesg and compares each given value with what is
        // already there; a setter runs only where they differ. A null result means every given
        // value already matched. When something changes, the message index advances and the
        // planned start time is attached as a developer field.
        WorkoutStepMesg wktStepMesgModified = new WorkoutStepMesg(wktStepMesg);
        boolean anySettersCalled = false;

        // --------------------------------------------------
        // STRINGS
        // --------------------------------------------------

        if (name != null) {
            String oldName = wktStepMesgModified.getWktStepName();
            // A null name keeps the existing one; a name is written when there was none or it
            // differs.
            if (oldName == null || oldName.equals(name) == false) {
                wktStepMesgModified.setWktStepName(name);
                anySettersCalled = true;
            }
        }

        if (notes != null) {
            String oldNotes = wktStepMesgModified.getNotes();
            if (oldNotes == null || oldNotes.equals(notes) == false) {
                // Notes longer than 200 characters are cut to the first 200 before writing. The
                // comparison above uses the untrimmed text.
                if (notes.length() > 200) {
                    Log.v(TAG, "checkEncodeWorkoutStepMesg trimming long notes to 200 chars");
                    notes = notes.substring(0, 200);
                }
                wktStepMesgModified.setNotes(notes);
                anySettersCalled = true;
            }
        }

        // --------------------------------------------------
        // INTENSITY
        // --------------------------------------------------

        if (targetIntensity != -1.0) {
            Intensity i = Intensity.getByValue((short) targetIntensity);
            if (i != null) {
                Intensity oldIntensity = wktStepMesgModified.getIntensity();
                if (oldIntensity == null || oldIntensity.equals(i) == false) {
                    wktStepMesgModified.setIntensity(i);
                    anySettersCalled = true;
                }
            }
        }

        // --------------------------------------------------
        // DURATION TYPE & VALUE
        // --------------------------------------------------

        WktStepDuration oldWktStepDuration = wktStepMesgModified.getDurationType();

        // A time duration takes precedence over a distance when both are given; with neither, the
        // duration type and value stay as they were. The value is truncated by longValue, so
        // 90,500.7 becomes 90,500.
        if (durationTimeMs != null) {
            if (oldWktStepDuration == null || oldWktStepDuration != WktStepDuration.TIME) {
                wktStepMesgModified.setDurationType(WktStepDuration.TIME);
                anySettersCalled = true;
            }

            final Long oldDurationMs = wktStepMesgModified.getDurationValue();
            long newDurationTimeMs = durationTimeMs.longValue();
            if (oldDurationMs == null || oldDurationMs.longValue() != newDurationTimeMs) {
                wktStepMesgModified.setDurationValue(newDurationTimeMs);
                anySettersCalled = true;
            }
        } else if (durationDistanceM != null) {

            if (oldWktStepDuration == null || oldWktStepDuration != WktStepDuration.DISTANCE) {
                wktStepMesgModified.setDurationType(WktStepDuration.DISTANCE);
                anySettersCalled = true;
            }

            final Long oldDurationM = wktStepMesgModified.getDurationValue();
            // A distance uses the same truncation and is written as given, without unit
            // conversion.
            long newDurationM = durationDistanceM.longValue();
            if (oldDurationM == null || oldDurationM.longValue() != newDurationM) {
                wktStepMesgModified.setDurationValue(newDurationM);
                anySettersCalled = true;
            }
        }

        // --------------------------------------------------
        // TARGET
        // --------------------------------------------------

        boolean anySetterCalled = checkSetTargetValueChanged(wktStepMesgModified, targetCode, targetValueHigh, targetValueLow);
        // Target changes are checked after the other fields, and their result joins the same flag.
        anySettersCalled |= anySetterCalled;

        if (anySettersCalled) {
            // --------------------------------------------------
            // MESSAGE_INDEX
            // --------------------------------------------------

            Integer messageIndex = wktStepMesgModified.getMessageIndex();
            // A changed step gets message index 0 if it had none, otherwise its old index plus
            // one.
            if (messageIndex == null) {
                wktStepMesgModified.setMessageIndex(0);
            } else {
                wktStepMesgModified.setMessageIndex(messageIndex + 1);
            }

            // --------------------------------------------------
            // DEV FIELDS
            // --------------------------------------------------

            wktStepMesgModified.addDeveloperField(StdFitDevFields.FitDateTimeData.create(plannedSessionStartTimeMs));
        } else {
            // Nothing differed, so no modified step is returned.
            wktStepMesgModified = null;
        }

        return wktStepMesgModified;
    }

    /**
     * Scales a planned value from internal units to the number written in a workout step. Power
     * adds 1000 (250 W gives 1250). Heart rate goes from per second to per minute and adds 100
     * (2.5 gives 250). Cadence goes from per second to per minute (1.5 gives 90). Interval
     * distance is multiplied by 100 (1000 gives 100,000). Other types pass through, and null stays
     * null.
     */
    @Nullable
    public static Double convertCdtToFitValueForWriting(@NonNull CruxDataType cdtPlanned, @Nullable Double cdtValue) {
        if (cdtValue == null) return null;

        switch (cdtPlanned) {
            // POWER
            case PLAN_TARGET_POWER_HI:
            case PLAN_TARGET_POWER_LO:
                return cdtValue + 1000.0;
            // HEART RATE
            case PLAN_TARGET_HEARTRATE_HI:
            case PLAN_TARGET_HEARTRATE_LO:
                return cdtValue * 60.0 + 100.0;
            // CADENCE
            case PLAN_TARGET_CADENCE_HI:
            case PLAN_TARGET_CADENCE_LO:
                return cdtValue * 60.0;
            case PLAN_INTERVAL_DISTANCE:
                return cdtValue * 100.0;
            default:
                return cdtValue;
        }
    }

    /**
     * @return true if the target type, high value or low value changed.
     */
    private static boolean checkSetTargetValueChanged(@NonNull WorkoutStepMesg wktStepMesg, int targetCode, @Nullable Double targetValueHighD, @Nullable Double targetValueLowD) {
        // Maps the internal target code to a FIT target type, then writes the type and the custom
        // high and low values only where they differ. Codes outside the listed cases return false
        // without touching the step. High and low are truncated to whole numbers before the
        // comparison.
        boolean stepChanged = false;

        // Target type
        WktStepTarget targetType;

        // Several internal codes map to each target type, and only the codes listed here are
        // accepted.
        switch (targetCode) {
            case 22:
            case 23:
                targetType = WktStepTarget.SPEED;
                break;
            case 12:
            case 13:
                targetType = WktStepTarget.HEART_RATE;
                break;
            case 16:
            case 17:
                targetType = WktStepTarget.CADENCE;
                break;
            case 4:
            case 14:
            case 15:
            case 34:
            case 42:
            case 43:
                targetType = WktStepTarget.POWER;
                break;
            default:
                return false;
        }

        WktStepTarget oldTargetType = wktStepMesg.getTargetType();
        if (oldTargetType == null || oldTargetType != targetType) {
            wktStepMesg.setTargetType(targetType);
            stepChanged = true;
        }

        // --------------------------------------------------

        if (targetValueHighD != null) {
            // A null high or low value leaves the stored value as it is; the same holds for low
            // below.
            final Long oldTargetValueHigh = wktStepMesg.getCustomTargetValueHigh();
            final long targetValueHigh = targetValueHighD.longValue();
            if (oldTargetValueHigh == null || oldTargetValueHigh.longValue() != targetValueHigh) {
                wktStepMesg.setCustomTargetValueHigh(targetValueHigh);
                stepChanged = true;
            }
        }

        if (targetValueLowD != null) {
            final Long oldTargetValueLow = wktStepMesg.getCustomTargetValueLow();
            final long targetValueLow = targetValueLowD.longValue();
            if (oldTargetValueLow == null || oldTargetValueLow.longValue() != targetValueLow) {
                wktStepMesg.setCustomTargetValueLow(targetValueLow);
                stepChanged = true;
            }
        }

        return stepChanged;
    }

    // --------------------------------------------------------------------------------------------------------------------
    // INNER TYPES
    // --------------------------------------------------------------------------------------------------------------------

    public interface StdFitMesg {
        /**
         * Returns the FIT message that an implementing object wraps.
         */
        Mesg getMesg();
    }

}
