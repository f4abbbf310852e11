/*
 * Supplies a temperature StdValue from a TemperatureCapability for TEMPERATURE requests. The
 * constructor and each onPoll call checkNewData. When the capability has data and the tick is a
 * multiple of 5, checkNewData adds a static offset, applies an optional thermal correction read
 * from a file path, caches the result and notifies it as instant data. The correction settings are
 * static, so all instances share them, and a change takes effect on the next sampled tick. Until a
 * reading is cached, getValue returns a Waiting value.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;

/**
 * Provide StdValue for CruxDataType.TEMPERATURE if the TemperatureCapability is available.
 */
public class StdTemperatureProcessor extends StdProcessor {

    private static final String sTAG = "StdTemperatureProcessor";

    /**
     * Every cached Known value is built with this instant TEMPERATURE definition.
     */
    private static final CruxDefn TEMP_DEFN = CruxDefn.instant(CruxDataType.TEMPERATURE);

    private final TemperatureCapability mCap;

    private TemperatureCapability.Data mData;

    /**
     * Null until the first sampled reading; while null, getValue answers Waiting instead of a
     * value.
     */
    private StdValue.Known mValue;

    public StdTemperatureProcessor(Parent parent, TemperatureCapability cap) {
        super(parent, sTAG);
        mCap = cap;

        // Tick 0 passes the once-per-5-ticks check, so data already present at construction is
        // cached and notified at once.
        checkNewData(0);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Any other data type gets null, because this processor only answers TEMPERATURE.
        if (defn.getCruxDataType() == CruxDataType.TEMPERATURE) {
            return mValue != null ? mValue : StdValue.Waiting(defn);
        } else {
            return null;
        }
    }

    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);

        checkNewData(tick);

        // Periodically log the thermal reading
        if (sThermalTemperaturePath != null && tick % 60 == 0) {
            // Reached on ticks that are multiples of 60, tick 0 included, and only when a thermal
            // path is set; the reading is logged and not applied.
            Log.v(TAG, "onPoll ThermalTemperatureDegC=" + readThermalTemperatureDegC());
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Thermal correction
    // ////////////////////////////////////////////////////////////////////

    private static float sTempCorrectionDegC = 0;

    /**
     * @param val Offset added to every temperature reading.
     */
    public static void setTempCorrectionDegC(float val) {
        Log.d(sTAG, "setTempCorrectionDegC", val);
        // Static, so it applies to every instance; checkNewData adds it before the thermal
        // correction runs.
        sTempCorrectionDegC = val;
    }

    private static String sThermalTemperaturePath = null;
    private static Float sThermalCorrectionActivationTempDegC = null;

    /**
     * Pass the temperature that thermal correction should be activated at.
     *
     * @param path                   If set then a thermal correction adjustment will be calculated using this path
     *                               and threshold.
     * @param activationTempDegC     The temperature at which thermal correction should be activated at.
     */
    public static void setThermalCorrectionParams(String path,
                                                  Float activationTempDegC) {
        Log.d(sTAG, "setThermalCorrectionParams", path, activationTempDegC);
        sThermalTemperaturePath = path;
        // If either value is null, checkCorrectThermalTemperature returns its input unchanged; a
        // path alone still enables the periodic log in onPoll.
        sThermalCorrectionActivationTempDegC = activationTempDegC;
    }

    /**
     * @param temperatureDegC The unadjusted temperature in degrees c.
     * @return A correct temperature (in degrees c) according to the thermal correction params.
     */
    protected float checkCorrectThermalTemperature(float temperatureDegC) {
        if (sThermalTemperaturePath == null || sThermalCorrectionActivationTempDegC == null) {
            // No thermal correction specified
            return temperatureDegC;
        }

        // The file is read again on every call, so each sampled tick sees the current thermal
        // value.
        final Integer thermalTemperatureDegC = readThermalTemperatureDegC();
        if (thermalTemperatureDegC == null) {
            Log.v(TAG, "checkCorrectThermalTemperature readThermalTemperatureDegC FAILED", sThermalTemperaturePath);
            return temperatureDegC;
        }

        // At or below the activation temperature the reading passes through unchanged.
        if (thermalTemperatureDegC <= sThermalCorrectionActivationTempDegC) {
            return temperatureDegC;
        }

        // Ignore non-positive thermal readings
        if (thermalTemperatureDegC <= 0) {
            return temperatureDegC;
        }

        final float thermalDegCAboveThreshold = thermalTemperatureDegC - sThermalCorrectionActivationTempDegC;

        final double coeff = 0.3;

        // Subtracts 0.3 degrees per degree above the threshold: thermal 50, threshold 40 gives 10
        // above, so a reading of 25.0 becomes 25.0 - 3.0 = 22.0.
        return (float) (temperatureDegC - thermalDegCAboveThreshold * coeff);
    }

    /**
     * Returns null when no path is set, the file can't be read or it has no digits; otherwise it
     * parses the first run of characters before any non-digit, so "42 C" gives 42.
     */
    protected Integer readThermalTemperatureDegC() {
        if (sThermalTemperaturePath == null) {
            return null;
        }

        final String thermalTmpC = FileHelper.readString(new File(sThermalTemperaturePath));
        if (thermalTmpC == null) {
            return null;
        }

        // Content made only of non-digits splits into a zero-length array, which the next check
        // catches.
        final String[] split = thermalTmpC.split("\\D+");
        if (split.length == 0) {
            return null;
        }

        return Convert.toInt(split[0]);
    }

    // ////////////////////////////////////////////////////////////////////
    // Private Methods
    // ////////////////////////////////////////////////////////////////////

    private void checkNewData(long tick) {
        // Checks for data before checking the tick, so nothing is cached or notified until the
        // capability reports data.
        TemperatureCapability.Data data;
        data = mCap.getTemperatureData();
        if (data == null) {
            return;
        }

        // Ticks 0, 5, 10 and so on pass; on every other tick existing data is ignored and the
        // cached value stays as it was.
        if (tick % 5 != 0) {
            return;     // Notify once per 5 ticks
        }

        final long timestampMs = TimeInstant.nowMs();
        // The offset is applied first: raw 20.0 with offset 1.5 gives 21.5, and any thermal
        // correction is subtracted from 21.5.
        final float adjustedTemperatureDegC = checkCorrectThermalTemperature((float) data.getTemperature().asDegreesCelsius() + sTempCorrectionDegC);

        // The cached value and the notification share one timestamp and one adjusted temperature.
        mValue = StdValue.Known(TEMP_DEFN, timestampMs, adjustedTemperatureDegC);
        notifyInstantData(CruxDataType.TEMPERATURE, timestampMs, adjustedTemperatureDegC);
        mData = data;
    }

}
