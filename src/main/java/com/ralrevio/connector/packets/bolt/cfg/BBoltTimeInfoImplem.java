/*
 * Holds a BOLT's time, its time zone and that zone's offset in seconds, as three values taken from
 * a decoded configuration.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;

import java.util.TimeZone;

/**
 * The time of a BOLT, its time zone and the zone's offset, as decoded from a configuration.
 */
public class BBoltTimeInfoImplem implements BoltCfg.BBoltTimeInfo {

    private final TimeInstant time;
    private final TimeZone timeZone;
    /**
     * The offset is stored as passed rather than computed from timeZone, so it can differ from the
     * zone's own offset at that time.
     */
    private final int timeZoneOffsetSec;

    public BBoltTimeInfoImplem(TimeInstant time, TimeZone timeZone, int timeZoneOffsetSec) {
        this.time = time;
        this.timeZone = timeZone;
        this.timeZoneOffsetSec = timeZoneOffsetSec;
    }

    @Override
    public TimeInstant getTime() {
        return time;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public int getTimeZoneOffsetSec() {
        return timeZoneOffsetSec;
    }

    @Override
    public String toString() {
        // toString calls getID on timeZone, so a null zone makes toString throw.
        return "BBoltTimeInfo [" + time + " " + timeZone.getID() + " offset=" + timeZoneOffsetSec + "]";
    }
}
