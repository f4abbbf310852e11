/*
 * Collects a device's configuration settings into analytics events, one labelled property per
 * setting. Each add method finds the event for its setting id through getEvent, which creates
 * events on first use and caches them in mEvents by group number, so settings in the same group
 * land on the same event. Callers make whichever add calls apply and then read the finished events
 * from getEvents; nothing is sent from here.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.data_types.CruxAutoLapMode;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StdCfgSnapshot {
    /**
     * Keyed by group number, cfgId / 20; since the ids run from 0 to 12, every setting currently
     * falls into group 0.
     */
    final private Map<Integer, StdAnalyticsEvent> mEvents = new HashMap<>();

    /**
     * CruxAutoLapMode turns the raw mode number into readable text before it is stored.
     */
    public void addAutoLapMode(int autoLapMode) {
        getEvent(StdCfgSnapshotCfgType.AUTO_LAP_MODE)
                .putProperty("AutoLap", CruxAutoLapMode.toString(autoLapMode));
    }

    public void addAutoPause(boolean autoPause) {
        getEvent(StdCfgSnapshotCfgType.AUTO_PAUSE)
                .putProperty("AutoPause", autoPause);
    }

    /**
     * The mode is always recorded, but the duration only when mode is 1, and then as a coarse
     * bucket rather than its exact value. Example: mode 1 with duration 12 stores "5-30s", while
     * mode 0 stores no duration at all.
     */
    public void addBacklightCfg(int mode, int duration) {
        getEvent(StdCfgSnapshotCfgType.BACKLIGHT_MODE)
                .putProperty("BacklightMode", BoltCfg.BBacklightCfg.toString(mode));

        // Duration is only reported for backlight mode 1
        if (mode == 1) {
            // Anything below 5, including zero and negative values, falls into "0-4s".
            if (duration < 5) {
                getEvent(StdCfgSnapshotCfgType.BACKLIGHT_DURATION)
                        .putProperty("BacklightDuration", "0-4s");
            } else if (duration == 5) {
                getEvent(StdCfgSnapshotCfgType.BACKLIGHT_DURATION)
                        .putProperty("BacklightDuration", "5s");
            } else if (duration <= 30) {
                getEvent(StdCfgSnapshotCfgType.BACKLIGHT_DURATION)
                        .putProperty("BacklightDuration", "5-30s");
            } else if (duration <= 60) {
                getEvent(StdCfgSnapshotCfgType.BACKLIGHT_DURATION)
                        .putProperty("BacklightDuration", "31-60s");
            } else {
                getEvent(StdCfgSnapshotCfgType.BACKLIGHT_DURATION)
                        .putProperty("BacklightDuration", "+60s");
            }
        }
    }

    public void addIncludeZeros_Cadence(boolean includeZeros) {
        getEvent(StdCfgSnapshotCfgType.INCLUDE_ZEROS_CADENCE)
                .putProperty("IncZeros:Cad", includeZeros);
    }

    public void addIncludeZeros_Power(boolean includeZeros) {
        getEvent(StdCfgSnapshotCfgType.INCLUDE_ZEROS_POWER)
                .putProperty("IncZeros:Pwr", includeZeros);
    }

    public void addLedMode(int ledMode) {
        getEvent(StdCfgSnapshotCfgType.LED_MODE)
                .putProperty("LedMode", CruxBoltCfgBolt_.CruxBoltLedMode.toString(ledMode));
    }

    public void addMetric_Elevation(boolean metricElevation) {
        getEvent(StdCfgSnapshotCfgType.METRIC_ELEVATION)
                .putProperty("Metric:Elev", metricElevation);
    }

    public void addMetric_SpeedDistance(boolean metricSpeedDistance) {
        getEvent(StdCfgSnapshotCfgType.METRIC_SPEED_DISTANCE)
                .putProperty("Metric:Spd", metricSpeedDistance);
    }

    public void addMetric_Temperature(boolean metricTemperature) {
        getEvent(StdCfgSnapshotCfgType.METRIC_TEMPERATURE)
                .putProperty("Metric:Temp", metricTemperature);
    }

    public void addMetric_Weight(boolean metricWeight) {
        getEvent(StdCfgSnapshotCfgType.METRIC_WEIGHT)
                .putProperty("Metric:Weight", metricWeight);
    }

    public void addReadyToRide(boolean readyToRide) {
        getEvent(StdCfgSnapshotCfgType.READY_TO_RIDE)
                .putProperty("ReadyToRide", readyToRide);
    }

    public void addSupersapiensAllowed(boolean supersapiensAllowed) {
        getEvent(StdCfgSnapshotCfgType.SUPERSAPIENS_ALLOWED)
                .putProperty("SupersapiensAllowed", supersapiensAllowed);
    }

    /**
     * Returns the HashMap's live view of its values, so events created later show up in it and
     * their order is not defined.
     */
    public Collection<StdAnalyticsEvent> getEvents() {
        return mEvents.values();
    }

    // Cfg types are grouped into events of 20 each
    private StdAnalyticsEvent getEvent(int cfgId) {
        // Integer division picks the group: ids 0 to 19 give 0 and 20 to 39 give 1, so the event
        // is named "StdCfgSnapshot:0" or "StdCfgSnapshot:1".
        int eventId = cfgId / 20;
        StdAnalyticsEvent event = mEvents.get(eventId);
        // The first use of a group creates and stores its event, and later calls reuse that
        // object, which is how several settings build up on one event.
        if (event == null) {
            event = StdAnalyticsEvent.create("StdCfgSnapshot:" + eventId);
            mEvents.put(eventId, event);
        }
        return event;
    }

    /**
     * Fixed ids for each setting; the value decides which group's event a setting goes to, so
     * changing an id can move its property to another event.
     */
    static class StdCfgSnapshotCfgType {
        public final static int READY_TO_RIDE = 0;
        public final static int AUTO_LAP_MODE = 1;
        public final static int AUTO_PAUSE = 2;
        public final static int METRIC_ELEVATION = 3;
        public final static int METRIC_SPEED_DISTANCE = 4;
        public final static int METRIC_TEMPERATURE = 5;
        public final static int METRIC_WEIGHT = 6;
        public final static int INCLUDE_ZEROS_CADENCE = 7;
        public final static int INCLUDE_ZEROS_POWER = 8;
        public final static int LED_MODE = 9;
        public final static int SUPERSAPIENS_ALLOWED = 10;
        public final static int BACKLIGHT_MODE = 11;
        public final static int BACKLIGHT_DURATION = 12;
    }

}
