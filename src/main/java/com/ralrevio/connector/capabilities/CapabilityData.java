package com.ralrevio.connector.capabilities;

import java.text.DecimalFormat;

/**
 * Base class to all capability data.
 */
public class CapabilityData implements Capability.Data {

    /**
     * Shared by all instances, and DecimalFormat is not synchronized. "#.00" always prints two
     * decimals and drops a lone leading zero: 1.5 gives "1.50" and 0.5 gives ".50".
     */
    protected static final DecimalFormat sDecimalFormat = new DecimalFormat("#.00");

    private final long timeMs;

    /**
     * Creates an instance of {@link CapabilityData}
     * @param timeMs the timestamp when this {@link CapabilityData} was updated
     */
    public CapabilityData(long timeMs) {
        this.timeMs = timeMs;
    }

    /**
     * @return the timestamp when this instance was updated.
     */
    @Override
    public long getTimeMs() {
        return timeMs;
    }
}
