/*
 * Derives moving-average and percent-of-FTP power values from instant and delta samples fed in by
 * a power session. onCruxInstantData and onCruxDeltaData store timestamps, the latest bike power
 * and samples in three MovAvgSets. getValue maps a requested crux type to the matching lookup. All
 * mutable state lives in one MustLock object that every method synchronizes on, so feeding and
 * reading can happen on different threads.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.stdworkout.StdSessionProcessorPower;
import com.ralrevio.support.stdworkout.StdValue;

public class StdPowerMovAvgSet {

    /**
     * These are the nine windows for the work-based power averages, and the array order sets the
     * window order of movAvgSet_AccumWork.
     */
    public static final CruxDataType[] POWER_MAS = {
            CruxDataType.POWER_03S,
            CruxDataType.POWER_05S,
            CruxDataType.POWER_20S,
            CruxDataType.POWER_30S,
            CruxDataType.POWER_60S,
            CruxDataType.POWER_05M,
            CruxDataType.POWER_20M,
            CruxDataType.POWER_30M,
            CruxDataType.POWER_60M,
    };

    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();

        // Any type not listed here gives null.
        switch (cruxDataType) {
            case POWER_BIKE_LR_BALANCE_03S:
            case POWER_BIKE_LR_BALANCE_05S:
            case POWER_BIKE_LR_BALANCE_20S:
            case POWER_BIKE_LR_BALANCE_30S:
                return getValueBalanceMa(cruxDefn);
            case TORQUE_BIKE_03S:
            case TORQUE_BIKE_05S:
            case TORQUE_BIKE_20S:
            case TORQUE_BIKE_30S:
                return getValueTorqueMa(cruxDefn);
            case POWER_BIKE_PERCENT_FTP:
            case POWER_BIKE_03S_PERCENT_FTP:
            case POWER_BIKE_05S_PERCENT_FTP:
            case POWER_BIKE_20S_PERCENT_FTP:
            case POWER_BIKE_30S_PERCENT_FTP:
                return getPercentFtpValue(cruxDefn);
            case POWER_03S:
            case POWER_05S:
            case POWER_20S:
            case POWER_30S:
            case POWER_60S:
            case POWER_05M:
            case POWER_20M:
            case POWER_30M:
            case POWER_60M:
                return getValuePowerMa(cruxDefn);
            case POWER_BIKE:
                synchronized (ML) {
                    // A time of -1 means no bike power sample has arrived yet, so the result is
                    // null rather than a zero reading.
                    return ML.powerBikeTimeMs < 0 ? null : StdValue.Known(cruxDefn, ML.powerBikeTimeMs, ML.powerBike);
                }
            default:
                break;
        }
        return null;
    }

    /**
     * Power averages come from work increments, not from power samples. Each WORK delta is added
     * with its duration, and getValuePowerMa reads the accumulation over time.
     */
    public void onCruxDeltaData(CruxDataType cruxDataType, long deltaMs, double deltaValue) {
        switch (cruxDataType) {
            case WORK:
                synchronized (ML) {
                    ML.movAvgSet_AccumWork.add_Dt_Dy(deltaMs, deltaValue);
                }
                break;
            default:
                break;
        }
    }

    public void onCruxInstantData(long timeMs, CruxDataType cruxDataType, double value) {
        switch (cruxDataType) {
            case POWER_BIKE_LR_BALANCE:
                synchronized (ML) {
                    ML.powerBikeLrBalanceTimeMs = timeMs;
                    ML.movAvgSet_LrBalance.add(timeMs, value);
                }
                break;
            case TORQUE_BIKE:
                synchronized (ML) {
                    ML.torqueBikeTimeMs = timeMs;
                    ML.movAvgSet_Torque.add(timeMs, value);
                }
                break;
            case POWER:
                synchronized (ML) {
                    // POWER only records a timestamp; its value is not kept because the POWER_xx
                    // averages come from WORK deltas.
                    ML.powerTimeMs = timeMs;
                }
                break;
            case POWER_BIKE:
                synchronized (ML) {
                    ML.powerBikeTimeMs = timeMs;
                    ML.powerBike = value;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the three averages but keeps the timestamps and the last bike power.
     */
    public void reset() {
        synchronized (ML) {
            ML.movAvgSet_AccumWork.reset();
            ML.movAvgSet_LrBalance.reset();
            ML.movAvgSet_Torque.reset();
        }
    }

    /**
     * Every field is read and written only inside synchronized (ML) blocks.
     */
    private static class MustLock {
        final MovAvgSet movAvgSet_AccumWork = StdMovAvgSet.fromCruxDataTypes(POWER_MAS);
        final MovAvgSet movAvgSet_LrBalance = StdMovAvgSet.fromCruxDataTypes(StdSessionProcessorPower.POWER_BIKE_LR_BALANCE_MAS);
        /**
         * These seconds match the TORQUE_BIKE 03S to 30S types, because getValueTorqueMa looks a
         * window up by the requested type's period.
         */
        final MovAvgSet movAvgSet_Torque = MovAvgSet.fromSeconds(3, 5, 20, 30); // TORQUE_BIKE_xx

        /**
         * -1 means no sample of that kind has arrived, and the matching getters return null while
         * it holds.
         */
        long torqueBikeTimeMs = -1;
        long powerTimeMs = -1;
        long powerBikeLrBalanceTimeMs = -1;
        long powerBikeTimeMs = -1;
        double powerBike;
    }

    /**
     * These are the sources for percent-of-FTP; the 03S to 30S ones point at the general POWER_xxS
     * averages.
     */
    private static final CruxDefn POWER_BIKE = CruxDefn.instant(CruxDataType.POWER_BIKE);
    private static final CruxDefn POWER_BIKE_03S_DEFN = CruxDefn
            .instant(CruxDataType.POWER_03S);
    private static final CruxDefn POWER_BIKE_05S_DEFN = CruxDefn
            .instant(CruxDataType.POWER_05S);
    private static final CruxDefn POWER_BIKE_20S_DEFN = CruxDefn
            .instant(CruxDataType.POWER_20S);
    private static final CruxDefn POWER_BIKE_30S_DEFN = CruxDefn
            .instant(CruxDataType.POWER_30S);
    private final MustLock ML = new MustLock();

    /**
     * Reads the source through getValue and scales it by the user's FTP, stamped with the source's
     * time. For example, 250 W against an FTP of 200 gives 250 / 200 * 100 = 125 percent.
     */
    private StdValue getPercentFtpValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();

        StdValue srcStdValue;

        switch (cruxDataType) {
            case POWER_BIKE_PERCENT_FTP:
                srcStdValue = getValue(POWER_BIKE);
                break;
            case POWER_BIKE_03S_PERCENT_FTP:
                srcStdValue = getValue(POWER_BIKE_03S_DEFN);
                break;
            case POWER_BIKE_05S_PERCENT_FTP:
                srcStdValue = getValue(POWER_BIKE_05S_DEFN);
                break;
            case POWER_BIKE_20S_PERCENT_FTP:
                srcStdValue = getValue(POWER_BIKE_20S_DEFN);
                break;
            case POWER_BIKE_30S_PERCENT_FTP:
                srcStdValue = getValue(POWER_BIKE_30S_DEFN);
                break;
            default:
                Log.assert_(cruxDataType);
                return null;
        }

        // No data yet gives null, and a source that exists but is not known gives Waiting.
        if (srcStdValue == null)
            return null;

        if (!srcStdValue.isKnown())
            return StdValue.Waiting(cruxDefn);

        Double value = srcStdValue.getValue();
        long timeMs = srcStdValue.getTimeMs();

        double ftp = StdCfgUser.getFtp();

        double percent = value / ftp * 100;

        return StdValue.Known(cruxDefn, timeMs, percent);
    }

    private StdValue getValueBalanceMa(CruxDefn cruxDefn) {

        synchronized (ML) {

            if (ML.powerBikeLrBalanceTimeMs < 0)
                return null;


            CruxDataType cruxDataType = cruxDefn.getCruxDataType();
            int periodMs = cruxDataType.getMaPeriodMs();

            // -1 is the fallback when the window has no value; any negative average is treated the
            // same way and gives null.
            double avg = ML.movAvgSet_LrBalance.get(CruxAvgType.AVG, periodMs, -1);

            if (avg < 0)
                return null;

            return StdValue.Known(cruxDefn, ML.powerBikeLrBalanceTimeMs, avg);
        }
    }

    private StdValue getValueTorqueMa(CruxDefn cruxDefn) {

        synchronized (ML) {

            if (ML.torqueBikeTimeMs < 0)
                return null;

            CruxDataType cruxDataType = cruxDefn.getCruxDataType();
            int periodMs = cruxDataType.getMaPeriodMs();

            double avg = ML.movAvgSet_Torque.get(CruxAvgType.AVG, periodMs, -1);

            if (avg < 0)
                return null;

            return StdValue.Known(cruxDefn, ML.torqueBikeTimeMs, avg);
        }
    }

    private StdValue getValuePowerMa(CruxDefn cruxDefn) {

        synchronized (ML) {

            // The check uses the POWER timestamp, though the average itself comes from WORK
            // deltas, and the result carries that POWER time.
            if (ML.powerTimeMs < 0)
                return null;

            CruxDataType cruxDataType = cruxDefn.getCruxDataType();
            int periodMs = cruxDataType.getMaPeriodMs();

            // Accumulating work over the window's time gives the average power for that window.
            double avg = ML.movAvgSet_AccumWork.get(CruxAvgType.ACCUM_OVER_TIME, periodMs, -1);

            if (avg < 0)
                return null;

            return StdValue.Known(cruxDefn, ML.powerTimeMs, avg);
        }
    }
}
