/*
 * Supplies a fixed speed as a SpeedProvider: each getSpeedData call pairs the constructor's speed
 * with the current time, and listener registration is accepted but has no effect.
 */
package com.ralrevio.support.calibration;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.SpeedProvider;

public class TreadmillSpeedProvider implements SpeedProvider {
    private final float speedMps;

    public TreadmillSpeedProvider(float speedMps) {
        this.speedMps = speedMps;
    }

    @Override
    public Data getSpeedData() {
        return new Data(TimeInstant.nowMs(), speedMps);
    }

    @Override
    public void addListener(Listener listener) {

    }

    @Override
    public void removeListener(Listener listener) {

    }
}
