package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Counts the motions of a device in the X counting activity, with the time spent moving and in
 * the correct and incorrect position.
 */
public interface XMotion extends Capability {

    /**
     * How the device is held; the code is the one sent by the device.
     */
    enum DeviceOrientation {
        UNKNOWN(0),
        CORRECT(1),
        INCORRECT(2);

        private final int code;

        DeviceOrientation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the orientation with this code, UNKNOWN if none has it */
        public static DeviceOrientation fromCode(int code) {
            for (DeviceOrientation o : values()) {
                if (o.code == code) return o;
            }
            return UNKNOWN;
        }
    }

    interface Data extends Capability.Data {
        /** @return null if the device does not send it */
        TimePeriod getAccumCorrectPosTime();

        /** @return null if the device does not send it */
        TimePeriod getAccumIncorrectPosTime();

        long getAccumMotionCount();

        /** @return null if the device does not send it */
        TimePeriod getAccumMovingTime();

        DeviceOrientation getDeviceOrientation();

        TimeInstant getLastMotionDeviceTime();
    }

    interface Listener {
        void onXMotionData(Data data);

        void onXMotionDataReset();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Data getXMotionData();

    void resetXMotionData();
}
