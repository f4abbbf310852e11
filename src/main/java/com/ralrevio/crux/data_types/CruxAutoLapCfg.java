package com.ralrevio.crux.data_types;

/**
 * Represents the CruxAutoLap configuration (auto lap mode &amp; params).
 */
public class CruxAutoLapCfg {

    /**
     * Mode 0 with both limits zero; createNoAutoLap always returns this one shared instance, which
     * can be shared because every field is final.
     */
    public final static CruxAutoLapCfg OFF = new CruxAutoLapCfg(
            0, 0, 0);

    private final int mCruxAutoLapMode;
    private final int mDurationSec;
    private final int mDistanceM;

    private CruxAutoLapCfg(int cruxAutoLapMode,
                           int durationSec,
                           int distanceM) {
        mCruxAutoLapMode = cruxAutoLapMode;
        mDurationSec = durationSec;
        mDistanceM = distanceM;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // e.g. createDuration(300) prints the mode name followed by "300sec 0m".
        return "CruxAutoLapCfg [" +
                CruxAutoLapMode.toString(mCruxAutoLapMode) +
                " " + mDurationSec + "sec" +
                " " + mDistanceM + "m" +
                "]";
    }

    /**
     * @return The auto lap mode.
     */
    public int getCruxAutoLapMode() {
        return mCruxAutoLapMode;
    }

    /**
     * Only for the distance mode
     *
     * @return The distance in meters at which we'll add a lap (or 0)
     */
    public int getDistanceM() {
        return mDistanceM;
    }

    /**
     * Only for the duration mode
     *
     * @return The duration in seconds at which we'll add a lap (or 0)
     */
    public int getDurationSec() {
        return mDurationSec;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // FACTORIES
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Auto lap is off.
     *
     * @return the cfg.
     */
    public static CruxAutoLapCfg createNoAutoLap() {
        return OFF;
    }

    /**
     * This cfg is used to trigger a new lap at the specified distance from the previous lap (or the start).
     *
     * @param distanceM The distance at which we'll add a lap.
     * @return The cfg.
     */
    public static CruxAutoLapCfg createDistance(int distanceM) {
        // Mode 1 is distance; the unused duration stays 0. distanceM is stored unchecked, so zero
        // or negative values pass through.
        return new CruxAutoLapCfg(1, 0, distanceM);
    }

    /**
     * This cfg is used to trigger a new lap at the specified duration from the previous lap (or the start).
     *
     * @param durationSec The duration in seconds at which we'll add a lap.
     * @return The cfg.
     */
    public static CruxAutoLapCfg createDuration(int durationSec) {
        // Mode 2 is duration; the unused distance stays 0, and durationSec is likewise stored
        // unchecked.
        return new CruxAutoLapCfg(2, durationSec, 0);
    }

}
