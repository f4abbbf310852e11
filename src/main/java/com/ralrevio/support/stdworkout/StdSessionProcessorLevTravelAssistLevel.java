/*
 * Turns the travel-assist level readings of one light-electric-vehicle sensor into time spent at
 * each of eight levels. Active readings go into a zone helper whose eight zones run from i to i+1,
 * and inactive readings pause it. Each zone-time delta it reports is forwarded to the parent as
 * TIZ_TAL_1 to TIZ_TAL_8. Before the first forwarded delta, checkInitialize must succeed once: it
 * sends one baseline row per level, 0 if the sensor's manufacturer supports that level and -1 if
 * not. Until the manufacturer and, for some manufacturers, the level count are known,
 * checkInitialize retries on every later delta.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.resources.ApiResources;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdLevProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

/**
 * Instant: CruxDataType.LEV_TRAVEL_ASSIST_LEVEL
 */
public class StdSessionProcessorLevTravelAssistLevel extends StdSessionProcessor {

    private static final String TAG = "StdSessionProcessorLevTravelAssistLevel";

    /**
     * Zone helper for travel-assist levels; its callback both triggers the one-time baseline and
     * forwards zone time.
     */
    private final StdZoneHelper mLevTravelAssistLevelZoneHelper;

    /**
     * Set once the baseline rows have been sent, so they go out once per processor instance.
     */
    private boolean mInitialized = false;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public StdSessionProcessorLevTravelAssistLevel(Parent parent) {
        super(parent);

        // One zone per travel assist level
        ZoneDefn[] zones = new ZoneDefn[8];
        // Zone i covers values from i to i+1, so a reading of 3 falls into zone index 3 and is
        // reported as TIZ_TAL_4.
        for (int i = 0; i < 8; i++) {
            zones[i] = new ZoneDefn(i, i + 1);
        }

        mLevTravelAssistLevelZoneHelper = new StdZoneHelper(true, zones) {
            @Override
            protected void onDeltaZoneTimeMs(int sensorId, int val, long timeMs, long durationS, long deltaTimeMs) {
                // Runs before the delta is forwarded, so on the call where initialization succeeds
                // the baseline rows reach the parent ahead of that first zone-time delta.
                checkInitialize(sensorId, timeMs);
                CruxDataType cdt = getLevTravelAssistLevelZone(val);
                getParent().onNewDelta(sensorId, cdt, timeMs, durationS, durationS, deltaTimeMs);
            }
        };
    }

    /**
     * Only LEV_TRAVEL_ASSIST_LEVEL is handled; any other data type passed here is silently
     * ignored.
     */
    public void addInstant(int sensorId, CruxDataType cdt, long timeMs, double value, boolean isActive) {
        switch (cdt) {
            case LEV_TRAVEL_ASSIST_LEVEL:
                addLevTravelAssistLevelValue(sensorId, timeMs, isActive, value);
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void addLevTravelAssistLevelValue(int sensorId, long timeMs, boolean isActive, double value) {
        Log.v(TAG, "addLevTravelAssistLevelValue", sensorId, timeMs, " " + isActive + " " + value);

        // Inactive readings pause the helper instead of adding a value.
        if (isActive) {
            mLevTravelAssistLevelZoneHelper.addValue(sensorId, timeMs, value);
        } else {
            mLevTravelAssistLevelZoneHelper.pause();
        }
    }

    /**
     * Reads the manufacturer name from the sensor's device-info processor and converts it to a FIT
     * manufacturer ID. It asks whether each of levels 0 to 7 is supported and sends one baseline
     * delta per level. Each early return leaves mInitialized false, so the whole check runs again
     * on the next zone delta.
     */
    private void checkInitialize(int sensorId, long timeMs) {
        if (mInitialized) {
            return; // Already initialized
        }

        // The sensor manager may not yet hold this sensor; in that case initialization is
        // deferred.
        StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId, true);
        if (stdSensor == null) {
            return; // Have not detected the manufacturer yet - Try again later
        }

        StdDeviceInfoProcessor stdDeviceInfoProcessor = stdSensor.getProcessor(StdDeviceInfoProcessor.class);
        String manufacturerStr = (stdDeviceInfoProcessor != null)
                ? stdDeviceInfoProcessor.getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME)
                : null;

        if (manufacturerStr == null) {
            return; // Have not detected the manufacturer yet - Try again later
        }

        // The name is mapped to the numeric manufacturer ID that ApiResources uses to decide level
        // support.
        final int antPlusManufacturer = FitManufacturerUtils.fromString(manufacturerStr);

        // 0xFF serves as the "level count unknown" value; for other manufacturers it is passed on
        // unchanged to the support check.
        int numberLevelsSupported = 0xFF;

        // For these manufacturers the level count is read from the sensor
        if ((antPlusManufacturer == 63)
                || (antPlusManufacturer == 65535)) {

            // A missing LEV processor also yields 0xFF, which leads to the retry below.
            StdLevProcessor stdLevProcessor = stdSensor.getProcessor(StdLevProcessor.class);
            numberLevelsSupported = (stdLevProcessor != null)
                    ? stdLevProcessor.getNumberTravelAssistLevelsSupported()
                    : 0xFF;

            // The level count for these manufacturers has not arrived yet, so initialization waits
            // rather than judge support on an unknown count.
            if (numberLevelsSupported == 0xFF) {
                Log.e(TAG, "checkInitialize don't know the numberTravelLevelsSupported yet for",
                        antPlusManufacturer);
                return; // Level count not known yet - Try again later
            }
        }

        // Set before the rows are sent, so calls made after this point return at once.
        mInitialized = true;

        Log.v(TAG, "checkInitialize adding supported levels for antPlusManufacturer=" , antPlusManufacturer,
                " which supports number levels", numberLevelsSupported);

        {
            // Level 0 starts with zero time (overridden below if unsupported)
            double value0_0 = 0;
            // The same pattern repeats for levels 0 to 7, with level n reported as TIZ_TAL_(n+1),
            // sent with zero duration at the current time.
            boolean supported0 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    0, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 0 Supported", supported0);
            if (!supported0) {
                value0_0 = -1; // Not supported - No Data
            }

            // A 0 marks a level as supported with no time yet; -1 marks it as having no data.
            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_1, timeMs, 0, 0, value0_0);
        }
        {
            // Level 1 starts with zero time (overridden below if unsupported)
            double value10 = 0;

            boolean supported1 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    1, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 1 Supported", supported1);
            if (!supported1) {
                value10 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_2, timeMs, 0, 0, value10);
        }
        {
            // Level 2 starts with zero time (overridden below if unsupported)
            double value30 = 0;

            boolean supported2 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    2, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 2 Supported", supported2);
            if (!supported2) {
                value30 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_3, timeMs, 0, 0, value30);
        }
        {
            // Level 3 starts with zero time (overridden below if unsupported)
            double value50 = 0;

            boolean supported3 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    3, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 3 Supported", supported3);
            if (!supported3) {
                value50 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_4, timeMs, 0, 0, value50);
        }
        {
            // Level 4 starts with zero time (overridden below if unsupported)
            double value70 = 0;

            boolean supported4 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    4, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 4 Supported", supported4);
            if (!supported4) {
                value70 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_5, timeMs, 0, 0, value70);
        }
        {
            // Level 5 starts with zero time (overridden below if unsupported)
            double value90 = 0;

            boolean supported5 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    5, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 5 Supported", supported5);
            if (!supported5) {
                value90 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_6, timeMs, 0, 0, value90);
        }
        {
            // Level 6 starts with zero time (overridden below if unsupported)
            double value110 = 0;

            boolean supported6 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    6, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 6 Supported", supported6);
            if (!supported6) {
                value110 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_7, timeMs, 0, 0, value110);
        }
        {
            // Level 7 starts with zero time (overridden below if unsupported)
            double value130 = 0;

            boolean supported7 = ApiResources.supportsLevTravelAssistLevel(antPlusManufacturer,
                    7, numberLevelsSupported);
            Log.v(TAG, "initialize isLevel 7 Supported", supported7);
            if (!supported7) {
                value130 = -1; // Not supported - No Data
            }

            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAL_8, timeMs, 0, 0, value130);
        }
    }

    /**
     * Converts a zero-based zone index into its travel-assist data type, for example 0 to
     * TIZ_TAL_1 and 7 to TIZ_TAL_8.
     */
    public static CruxDataType getLevTravelAssistLevelZone(int zone) {
        switch (zone) {
            case 0:
                return CruxDataType.TIZ_TAL_1;
            case 1:
                return CruxDataType.TIZ_TAL_2;
            case 2:
                return CruxDataType.TIZ_TAL_3;
            case 3:
                return CruxDataType.TIZ_TAL_4;
            case 4:
                return CruxDataType.TIZ_TAL_5;
            case 5:
                return CruxDataType.TIZ_TAL_6;
            case 6:
                return CruxDataType.TIZ_TAL_7;
            case 7:
                return CruxDataType.TIZ_TAL_8;
            // An index outside 0 to 7 triggers an assertion log and falls back to TIZ_TAL_1, so
            // the caller still gets a usable type.
            default:
                Log.assert_("" + zone);
                return CruxDataType.TIZ_TAL_1;
        }
    }

}
