package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Running dynamics measured by a motion sensor: step rate, motion power per axis, ground contact
 * time and vertical oscillation.
 */
public interface RunMotion extends Capability {

    interface Data extends Capability.Data {
        TimePeriod getAvgGroundContactTime();

        Distance getAvgVerticalOscillation();

        long getMotionCount();

        TimeInstant getMotionDeviceTime();

        double getMotionPowerX();

        double getMotionPowerY();

        double getMotionPowerZ();

        Rate getStepRate();
    }

    interface Listener {
        void onRunMotionData(Data data);

        void onRunMotionDataReset();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return the latest data, or null before the first or after a reset
     */
    Data getRunMotionData();

    void resetRunMotionData();
}
