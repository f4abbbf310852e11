package com.ralrevio.connector.capabilities;

/**
 * Provides use access to the data produced by a sensor.
 */
public interface Accelerometer extends Capability {

    /**
     * Used to handle events raised when data changes on a {@link Accelerometer}
     */
    interface Listener {
        void onAccelerometerData(Accelerometer.Data accelData);
    }


    /**
     * Receives raw axis arrays and a nanosecond uptime per sample instead of a Data object.
     */
    interface ListenerV2 {
        void onAccelerometerData(
                long timeMs, float[] xyzWithGravity, float[] xyzNoGravity, long upTimeNs);
    }

    /**
     * The type of data provided by an {@link Accelerometer}
     */
    interface Data extends Capability.Data {
        /**
         * @return the sensor's up time when this data was updated
         */
        long getUpTimeNs();

        /**
         * @param isIncludingGravity if true, returns the acceleration value recorded along the
         *                           x-axis, with gravity added.
         */
        float getAccelerationX(boolean isIncludingGravity);

        /**
         * @param isIncludingGravity if true, returns the acceleration value recorded along the
         *                           y-axis, with gravity added.
         */
        float getAccelerationY(boolean isIncludingGravity);

        /**
         * @param isIncludingGravity if true, returns the acceleration value recorded along the
         *                           z-axis, with gravity added.
         */
        float getAccelerationZ(boolean isIncludingGravity);
    }

    Data getAccelerometerData();

    /**
     * Fills a caller-supplied array instead of returning a Data object like getAccelerometerData.
     */
    long getAccelerometerDataWithGravity(float[] xyz);

    long getAccelerometerDataNoGravity(float[] xyz);

    /**
     * Adds a listener to the {@link Accelerometer}
     */
    void addListener(Listener listener);

    /**
     * Removes a listener from the {@link Accelerometer}
     */
    void removeListener(Listener listener);

    /**
     * Overloads addListener(Listener) by parameter type. A null argument is ambiguous and must be
     * cast to pick one.
     */
    void addListener(ListenerV2 listener);

    void removeListener(ListenerV2 listener);
}
