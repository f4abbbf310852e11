/*
 * Derives wind statistics from two inputs, a signed WIND_SPEED value and a discrete WIND_ZONE
 * value. Wind speed goes through a three-zone helper (tailwind, calm, headwind) whose callback
 * reports tailwind and headwind time and tracks the longest unbroken run of each. Wind zones 0 to
 * 4 go through a separate StdWindZoneHelper that reports time in each as TIZ_WIND_0 to TIZ_WIND_4.
 * Inactive readings pause the matching helper. The run-tracking fields are shared by every call to
 * the speed helper's callback.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Instant: CruxDataType.WIND_SPEED
 * <p>
 * Instant: CruxDataType.WIND_ZONE
 */
public class StdSessionProcessorWind extends StdSessionProcessor {

    private static final String TAG = "StdSessionProcessorWind";

    private final StdZoneHelper windSpeed_ZoneHelper;

    /**
     * Zone index of the current run: -1 before any run, then 0 for tailwind, 1 for calm and 2 for
     * headwind.
     */
    private int windSpeed_CurrentZoneIndex = -1;

    /**
     * Longest tailwind run so far and length of the current one, in milliseconds; the headwind
     * pair below works the same way.
     */
    private long windSpeed_LongestTailwindMs = 0;
    private long windSpeed_CurrentTailwindMs = 0;

    private long windSpeed_LongestHeadwindMs = 0;
    private long windSpeed_CurrentHeadwindMs = 0;

    private final StdWindZoneHelper air_WindZoneHelper;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public StdSessionProcessorWind(Parent parent) {
        super(parent);

        {
            // Positive values count as headwind and negative ones as tailwind, with a narrow band
            // around zero treated as calm.
            ZoneDefn zone_head = new ZoneDefn(0.01d, Double.MAX_VALUE);                 // HEADWIND
            ZoneDefn zone_calm = new ZoneDefn(-0.01d, 0.01d);                         // CALM
            ZoneDefn zone_tail = new ZoneDefn(-Double.MAX_VALUE, -0.01d);               // TAILWIND

            // The array order sets the indexes the callback receives: 0 tailwind, 1 calm, 2
            // headwind.
            windSpeed_ZoneHelper = new StdZoneHelper(false, new ZoneDefn[]{zone_tail, zone_calm, zone_head}) {

                @Override
                protected void onDeltaZoneTimeMs(int sensorId, int val, long timeMs, long durationS,
                                                 long deltaTimeMs) {
                    switch (val) {
                        case 0:  // TAILWIND
                            getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAILWIND, timeMs, durationS, durationS, deltaTimeMs);

                            // Zero-length deltas leave the run state unchanged, so they neither
                            // start nor extend a run.
                            if (deltaTimeMs != 0) {
                                // A switch into tailwind starts a new run and clears the headwind
                                // run.
                                if (windSpeed_CurrentZoneIndex != 0) {
                                    windSpeed_CurrentZoneIndex = 0;
                                    windSpeed_CurrentTailwindMs = deltaTimeMs; // First contiguous entry
                                    windSpeed_CurrentHeadwindMs = 0; // First contiguous entry

                                    // Only on the very first tailwind run is a max delta sent on
                                    // entry; later runs send one only once they reach the stored
                                    // longest.
                                    if (windSpeed_LongestTailwindMs == 0) {
                                        // First contiguous entry
                                        getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAILWIND_MAX, timeMs, durationS, durationS, deltaTimeMs);
                                        windSpeed_LongestTailwindMs = deltaTimeMs;
                                    }
                                } else {
                                    // Example: a stored longest of 3000 ms and a new run of 1000,
                                    // 1000 and 1500 ms sends nothing until the third delta brings
                                    // the run to 3500 ms. That third delta's 1500 ms is then sent
                                    // and 3500 becomes the longest.
                                    windSpeed_CurrentTailwindMs += deltaTimeMs; // Another contiguous entry
                                    if (windSpeed_CurrentTailwindMs >= windSpeed_LongestTailwindMs) {
                                        windSpeed_LongestTailwindMs = windSpeed_CurrentTailwindMs;
                                        getParent().onNewDelta(sensorId, CruxDataType.TIZ_TAILWIND_MAX, timeMs, durationS, durationS, deltaTimeMs);
                                    }
                                }
                            }
                            break;

                        // Calm sends no time delta; it only ends any tailwind or headwind run.
                        case 1: // CALM
                            if (deltaTimeMs != 0) {
                                if (windSpeed_CurrentZoneIndex != 1) {
                                    windSpeed_CurrentZoneIndex = 1;
                                    windSpeed_CurrentTailwindMs = 0; //  First contiguous entry
                                    windSpeed_CurrentHeadwindMs = 0; //  First contiguous entry
                                }
                            }
                            break;
                        case 2: // HEADWIND
                            // Mirrors the tailwind case, using the headwind fields and data types.
                            getParent().onNewDelta(sensorId, CruxDataType.TIZ_HEADWIND, timeMs, durationS, durationS, deltaTimeMs);

                            if (deltaTimeMs != 0) {
                                if (windSpeed_CurrentZoneIndex != 2) {
                                    windSpeed_CurrentZoneIndex = 2;
                                    windSpeed_CurrentTailwindMs = 0; //  First contiguous entry
                                    windSpeed_CurrentHeadwindMs = deltaTimeMs; //  First contiguous entry

                                    if (windSpeed_LongestHeadwindMs == 0) {
                                        // First contiguous entry
                                        getParent().onNewDelta(sensorId, CruxDataType.TIZ_HEADWIND_MAX, timeMs, durationS, durationS, deltaTimeMs);
                                        windSpeed_LongestHeadwindMs = deltaTimeMs;
                                    }
                                } else {
                                    windSpeed_CurrentHeadwindMs += deltaTimeMs; // Another contiguous entry
                                    if (windSpeed_CurrentHeadwindMs >= windSpeed_LongestHeadwindMs) {
                                        windSpeed_LongestHeadwindMs = windSpeed_CurrentHeadwindMs;
                                        getParent().onNewDelta(sensorId, CruxDataType.TIZ_HEADWIND_MAX, timeMs, durationS, durationS, deltaTimeMs);
                                    }
                                }
                            }
                            break;
                    }
                }
            };
        }

        {
            // Helper for the discrete wind zones; the current zone index is not reported.
            air_WindZoneHelper = new StdWindZoneHelper() {
                @Override
                protected void onZoneIndex(int sensorId, long timeMs, int zone) {
                    // Don't care
                }

                @Override
                protected void onDeltaZoneTimeMs(int sensorId, int zone, long timeMs, long durationS, long deltaTimeMs) {
                    CruxDataType cdt;

                    switch (zone) {
                        case 0:
                            cdt = CruxDataType.TIZ_WIND_0;
                            break;
                        case 1:
                            cdt = CruxDataType.TIZ_WIND_1;
                            break;
                        case 2:
                            cdt = CruxDataType.TIZ_WIND_2;
                            break;
                        case 3:
                            cdt = CruxDataType.TIZ_WIND_3;
                            break;
                        case 4:
                            cdt = CruxDataType.TIZ_WIND_4;
                            break;
                        // Zone 255 logs a warning and then falls through to default, so like any
                        // unknown zone it sends nothing.
                        case 255:
                            Log.w(TAG, "<< onDeltaZoneTimeMs - unknown zone", zone);
                        default:
                            cdt = null;
                            break;
                    }

                    if (cdt != null) {
                        getParent().onNewDelta(sensorId, cdt, timeMs, durationS, durationS, deltaTimeMs);
                    }
                }
            };
        }
    }

    public void addInstant(int sensorId, CruxDataType cdt, long timeMs, double value, boolean isActive) {
        switch (cdt) {
            case WIND_SPEED:
                addWindSpeed(sensorId, timeMs, isActive, value);
                break;

            case WIND_ZONE:
                // The value is cast to int, which truncates a fractional zone value, for example
                // 2.7 to 2.
                addWindZone(sensorId, timeMs, isActive, (int) value);
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void addWindSpeed(int sensorId, long timeMs, boolean isActive, double value) {
        if (isActive) {
            windSpeed_ZoneHelper.addValue(sensorId, timeMs, value);
        } else {
            windSpeed_ZoneHelper.pause();
        }
    }

    /**
     * Only zones 0 to 4 reach the helper; 255 and any other value are logged and dropped, while
     * inactive readings pause the helper whatever the zone.
     */
    private void addWindZone(int sensorId, long timeMs, boolean isActive, int zone) {
        if (isActive) {
            switch (zone) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    air_WindZoneHelper.addValue(sensorId, timeMs, zone);
                    break;
                case 255:
                default:
                    Log.w(TAG, "addWindZone - unknown/invalid wind zone", zone);
                    break;
            }
        } else {
            air_WindZoneHelper.pause();
        }
    }

}
