/*
 * Turns a bike power stream into moving averages, percent-of-FTP values, power-to-weight values,
 * power-zone time and left/right balance averages, all sent to the parent. WORK deltas feed an
 * accumulating set of moving averages, one per window in StdPowerMovAvgSet.POWER_MAS. Only the
 * 3-second average drives the power zone helper, which reports zone time and the current PWR_ZONE.
 * Instantaneous POWER_BIKE values give percent FTP and watts per kilogram directly, and inactive
 * ones pause the zone helper. Balance values are averaged separately over four windows.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.stdprocessors.StdMovAvgSet;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;

/**
 * Instant: CruxDataType.POWER_BIKE
 * <p>
 * Instant: CruxDataType.POWER_BIKE_LR_BALANCE
 * <p>
 * Delta: CruxDataType.WORK
 */
public class StdSessionProcessorPower extends StdSessionProcessor {

    public static final CruxDataType[] POWER_BIKE_LR_BALANCE_MAS = new CruxDataType[]{
            CruxDataType.POWER_BIKE_LR_BALANCE_03S, CruxDataType.POWER_BIKE_LR_BALANCE_05S,
            CruxDataType.POWER_BIKE_LR_BALANCE_20S, CruxDataType.POWER_BIKE_LR_BALANCE_30S};

    public static final CruxDataType[] TORQUE_BIKE_MAS = new CruxDataType[]{
            CruxDataType.TORQUE_BIKE_03S, CruxDataType.TORQUE_BIKE_05S,
            CruxDataType.TORQUE_BIKE_20S, CruxDataType.TORQUE_BIKE_30S};

    /**
     * Collects work against elapsed time; accumulated work divided by time over a window is the
     * average power for that window.
     */
    private final MovAvgSet mMovAvgSet_AccumWork;

    /**
     * Plain moving averages of the left/right balance, one per entry in POWER_BIKE_LR_BALANCE_MAS.
     */
    private final MovAvgSet mMovAvgSet_LrBalance;

    /**
     * Power zone helper, fed with the 3-second average rather than raw power.
     */
    private final StdZoneHelper mStdZoneHelperPwrWatts;

    private final double mFtp;

    private final double mWeightKg;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public StdSessionProcessorPower(Parent parent, ZoneDefn[] zoneDefns, double ftp,
                                    double weightKg) {
        super(parent);

        mMovAvgSet_AccumWork = StdMovAvgSet.fromCruxDataTypes(StdPowerMovAvgSet.POWER_MAS);

        mMovAvgSet_LrBalance = StdMovAvgSet.fromCruxDataTypes(POWER_BIKE_LR_BALANCE_MAS);

        mStdZoneHelperPwrWatts = new StdZoneHelper(true, zoneDefns) {
            @Override
            protected void onDeltaZoneTimeMs(int sensorId, int val, long timeMs, long durationS, long deltaTimeMs) {
                CruxDataType cdt = CruxDataType.getPwrZone(val);
                getParent().onNewDelta(sensorId, cdt, timeMs, durationS, durationS, deltaTimeMs);
            }

            @Override
            protected void onZoneIndex(int sensorId, long timeMs, int zone) {
                getParent().onNewInstant(sensorId, CruxDataType.PWR_ZONE, timeMs, zone);
            }
        };

        mFtp = ftp;
        mWeightKg = weightKg;
    }

    /**
     * Only WORK deltas are used. After each one, every power window whose average getIfFull can
     * supply is sent as an instant.
     */
    public void addDelta(int sensorId, CruxDataType cdt, long timeMs, long masS, long elapsedS, double vK) {
        switch (cdt) {
            case WORK:
                mMovAvgSet_AccumWork.add_Dt_Dy(elapsedS, vK);

                Parent parent = getParent();

                for (CruxDataType mas : StdPowerMovAvgSet.POWER_MAS) {
                    // getIfFull returns the -1 default until the window has enough data, so short
                    // windows start reporting before long ones.
                    double avg = mMovAvgSet_AccumWork.getIfFull(CruxAvgType.ACCUM_OVER_TIME, mas.getMaPeriodMs(), -1);
                    if (avg < 0) {
                        continue;
                    }

                    parent.onNewInstant(sensorId, mas, timeMs, avg);

                    // Only the 3-second average feeds zone time; every window also gets a
                    // percent-of-FTP value, for example 250 W with an FTP of 200 gives 125.
                    switch (mas) {
                        case POWER_03S:
                            mStdZoneHelperPwrWatts.addValue(sensorId, timeMs, avg);
                            parent.onNewInstant(sensorId, CruxDataType.POWER_BIKE_03S_PERCENT_FTP,
                                    timeMs, 100 * avg / mFtp);
                            break;
                        case POWER_05S:
                            parent.onNewInstant(sensorId, CruxDataType.POWER_BIKE_05S_PERCENT_FTP,
                                    timeMs, 100 * avg / mFtp);
                            break;
                        case POWER_20S:
                            parent.onNewInstant(sensorId, CruxDataType.POWER_BIKE_20S_PERCENT_FTP,
                                    timeMs, 100 * avg / mFtp);
                            break;
                        case POWER_30S:
                            parent.onNewInstant(sensorId, CruxDataType.POWER_BIKE_30S_PERCENT_FTP,
                                    timeMs, 100 * avg / mFtp);
                            break;
                    }
                }
                break;
        }
    }

    public void addInstant(int sensorId, CruxDataType cdt, long timeMs, double value, boolean isActive) {
        switch (cdt) {
            case POWER_BIKE:
                if (isActive) {
                    Parent parent = getParent();
                    // Example: 300 W with an FTP of 250 gives 120 percent, and with 75 kg gives
                    // 4.0 W/kg.
                    parent.onNewInstant(sensorId, CruxDataType.POWER_BIKE_PERCENT_FTP, timeMs, 100 * value / mFtp);
                    parent.onNewInstant(sensorId, CruxDataType.POWER_TO_WEIGHT, timeMs, value / mWeightKg);
                } else {
                    // Pauses zone timing while power is inactive; zone time is resumed by the
                    // 3-second averages in addDelta.
                    mStdZoneHelperPwrWatts.pause();
                }
                break;
            case POWER_BIKE_LR_BALANCE:
                // Negative balance values are dropped before they reach the average.
                if (!isActive || value < 0) {
                    return; // Not interested in inactive or negative values
                }
                mMovAvgSet_LrBalance.add(timeMs, value);

                Parent parent = getParent();
                for (CruxDataType mas : POWER_BIKE_LR_BALANCE_MAS) {
                    // As with power, windows not yet full return -1 and are skipped.
                    double avg = mMovAvgSet_LrBalance.getIfFull(CruxAvgType.AVG,
                            mas.getMaPeriodMs(), -1);
                    if (avg < 0) {
                        continue;
                    }
                    parent.onNewInstant(sensorId, mas, timeMs, avg);
                }
                break;
        }
    }
}
